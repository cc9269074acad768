// Stand-in for Firebase Auth's AuthCredential (com.google.firebase:firebase-auth); this is a stand-in, not the library.
// It carries the provider id and what that provider signs in with (email and password, or a provider token).
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String idOrEmail;
    final String secret;
    final String displayName;
    final String email;

    AuthCredential(String provider, String idOrEmail, String secret, String displayName, String email) {
        this.provider = provider;
        this.idOrEmail = idOrEmail;
        this.secret = secret;
        this.displayName = displayName;
        this.email = email;
    }

    public String getProvider() {
        return provider;
    }
}
