// Stand-in for Firebase Auth's FacebookAuthProvider (com.google.firebase:firebase-auth); this is a stand-in, not the library.
// The access token is looked up among the tokens the Facebook SDK stand-in issued, as Facebook's server would.
package com.google.firebase.auth;

import com.facebook.AccessToken;

public class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    public static AuthCredential getCredential(String accessToken) {
        AccessToken token = AccessToken.forToken(accessToken);
        if (token == null) {
            return new AuthCredential(PROVIDER_ID, null, accessToken, null, null);
        }
        return new AuthCredential(PROVIDER_ID, token.getUserId(), accessToken, token.getName(), token.getEmail());
    }
}
