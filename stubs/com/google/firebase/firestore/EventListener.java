// Stands in for Cloud Firestore's EventListener (com.google.firebase:firebase-firestore), which no
// package registry here serves: hears snapshots of the in-memory FirebaseFirestore.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
