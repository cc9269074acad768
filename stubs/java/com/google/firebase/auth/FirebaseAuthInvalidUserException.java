// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException (com.google.firebase:firebase-auth); this is a stand-in, not the library.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
