// Stand-in for Firebase Auth's EmailAuthProvider (com.google.firebase:firebase-auth); this is a stand-in, not the library.
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static final String PROVIDER_ID = "password";

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(PROVIDER_ID, email, password, null, email);
    }
}
