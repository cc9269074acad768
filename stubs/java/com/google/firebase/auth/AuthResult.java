// Stand-in for Firebase Auth's AuthResult (com.google.firebase:firebase-auth); this is a stand-in, not the library.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
