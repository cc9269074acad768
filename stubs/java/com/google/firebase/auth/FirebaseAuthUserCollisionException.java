// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException (com.google.firebase:firebase-auth); this is a stand-in, not the library.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
