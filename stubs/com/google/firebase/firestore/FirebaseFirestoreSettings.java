// Stands in for Cloud Firestore's FirebaseFirestoreSettings (com.google.firebase:firebase-firestore),
// which no package registry here serves: client settings, which the in-memory FirebaseFirestore
// has no use for.
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {

    public static class Builder {

        public Builder setPersistenceEnabled(boolean enabled) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
