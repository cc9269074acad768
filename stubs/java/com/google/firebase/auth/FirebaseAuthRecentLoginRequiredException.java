// Stand-in for Firebase Auth's FirebaseAuthRecentLoginRequiredException (com.google.firebase:firebase-auth); this is a stand-in, not the library.
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthInvalidUserException {
    public FirebaseAuthRecentLoginRequiredException(String errorCode, String message) {
        super(errorCode, message);
    }
}
