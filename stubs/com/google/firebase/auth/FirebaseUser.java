// Stands in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth), which
// no package registry here serves: the signed-in user of the stand-in FirebaseAuth.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
