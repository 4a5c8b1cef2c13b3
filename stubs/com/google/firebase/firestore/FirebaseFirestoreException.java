// Stands in for Cloud Firestore's FirebaseFirestoreException (com.google.firebase:firebase-firestore),
// which no package registry here serves: a failed operation of the in-memory FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {

    public enum Code {
        NOT_FOUND
    }

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
    }
}
