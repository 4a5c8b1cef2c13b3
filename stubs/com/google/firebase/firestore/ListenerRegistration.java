// Stands in for Cloud Firestore's ListenerRegistration (com.google.firebase:firebase-firestore),
// which no package registry here serves: removes a snapshot listener of the in-memory
// FirebaseFirestore.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
