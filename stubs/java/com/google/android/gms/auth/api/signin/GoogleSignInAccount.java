// Stand-in for Google Play services' GoogleSignInAccount (com.google.android.gms:play-services-auth); this is a
// stand-in, not the library. The id tokens this process issued are kept, so the Firebase Auth stand-in can tell
// whose a token is, as Google's server would.
package com.google.android.gms.auth.api.signin;

import java.util.HashMap;
import java.util.Map;

public class GoogleSignInAccount {
    private static final Map<String, GoogleSignInAccount> issued = new HashMap<>();
    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String idToken, String email, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        synchronized (issued) {
            issued.put(idToken, this);
        }
    }

    /** Stand-in only: the account an id token was issued to, or null. */
    public static GoogleSignInAccount forIdToken(String idToken) {
        synchronized (issued) {
            return issued.get(idToken);
        }
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        // This token and the email are given whatever the options asked for; the real account
        // returns null for each unless requestIdToken or requestEmail was set.
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
