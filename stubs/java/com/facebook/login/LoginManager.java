// Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-login); this is a stand-in, not the
// library. Logging in starts the FacebookActivity stand-in for a result, carrying the Facebook account of this
// device and a new access token; the result, handed to the CallbackManager, reaches the registered callback
// (RESULT_CANCELED: onCancel; a result without a token: onError).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {
    /** The request code Facebook's login uses (CallbackManagerImpl.RequestCodeOffset.Login). */
    public static final int REQUEST_CODE = 0xface;
    private static LoginManager instance;
    private final String userId = String.valueOf(100000000000000L + (long) (Math.random() * 1e14));

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra("access_token") == null) {
                callback.onError(new FacebookException("Unexpected call to LoginManager.onActivityResult"));
            } else {
                AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"),
                        data.getStringExtra("name"), data.getStringExtra("email"));
                AccessToken.setCurrentAccessToken(token);
                // Every requested permission counts as granted; the real SDK reports only those
                // the user allowed.
                callback.onSuccess(new LoginResult(token, new HashSet<>(data.getStringArrayListExtra("permissions"))));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // A random 32-character token made on the device, with a fixed name and email, takes the
        // place of one Facebook's servers would issue.
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putExtra("access_token", UUID.randomUUID().toString().replace("-", ""))
                .putExtra("user_id", userId)
                .putExtra("name", "Facebook User")
                .putExtra("email", "fb" + userId + "@facebook.example")
                .putStringArrayListExtra("permissions", new java.util.ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        // Clears only the token; the real logOut also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
