// Stand-in for the Facebook SDK's AccessToken (com.facebook.android:facebook-core); this is a stand-in, not the
// library. The tokens this process issued are kept, so the Firebase Auth stand-in can tell whose a token is, as
// Facebook's server would.
package com.facebook;

import java.util.HashMap;
import java.util.Map;

public final class AccessToken {
    private static final Map<String, AccessToken> issued = new HashMap<>();
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final String name;
    private final String email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
        synchronized (issued) {
            issued.put(token, this);
        }
    }

    public static AccessToken forToken(String token) {
        synchronized (issued) {
            return issued.get(token);
        }
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // The token is only held in memory here, whereas the Facebook SDK also caches the current
        // token across launches and tells AccessTokenTracker listeners of the change.
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /** Stand-in only: the profile name and email Facebook gives with the token. */
    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED user:" + userId + "}";
    }
}
