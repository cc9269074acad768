// Stand-in for Firebase Auth's GoogleAuthProvider (com.google.firebase:firebase-auth); this is a stand-in, not the library.
// The id token is looked up among the accounts the Google sign-in stand-in signed in, as Google's server would.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        GoogleSignInAccount account = GoogleSignInAccount.forIdToken(idToken);
        if (account == null) {
            return new AuthCredential(PROVIDER_ID, null, idToken, null, null);
        }
        return new AuthCredential(PROVIDER_ID, account.getId(), idToken, account.getDisplayName(), account.getEmail());
    }
}
