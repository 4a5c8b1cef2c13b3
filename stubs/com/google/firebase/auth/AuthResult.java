// Stands in for Firebase Authentication's AuthResult (com.google.firebase:firebase-auth), which no
// package registry here serves: the result of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {
}
