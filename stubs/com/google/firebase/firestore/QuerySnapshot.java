// Stands in for Cloud Firestore's QuerySnapshot (com.google.firebase:firebase-firestore), which no
// package registry here serves: the documents of a collection of the in-memory FirebaseFirestore.
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }
}
