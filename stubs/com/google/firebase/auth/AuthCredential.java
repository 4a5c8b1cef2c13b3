// Stands in for Firebase Authentication's AuthCredential (com.google.firebase:firebase-auth), which
// no package registry here serves: the tokens a sign-in is made with.
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONObject;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }

    /**
     * The "email" claim of the id token (a JWT: header.payload.signature), or null.
     */
    String email() {
        try {
            String payload = idToken.split("\\.")[1];
            byte[] json = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return new JSONObject(new String(json, "UTF-8")).optString("email", null);
        } catch (Exception e) {
            return null;
        }
    }
}
