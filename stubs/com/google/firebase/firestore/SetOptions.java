// Stands in for Cloud Firestore's SetOptions (com.google.firebase:firebase-firestore), which no
// package registry here serves: whether a write merges into the in-memory document.
package com.google.firebase.firestore;

public class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
