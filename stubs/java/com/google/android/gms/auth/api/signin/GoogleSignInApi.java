// Stand-in for Google Play services' GoogleSignInApi (com.google.android.gms:play-services-auth); this is a
// stand-in, not the library. The sign-in intent starts the SignInHubActivity stand-in, which returns it as the
// result; it carries the Google account of this device and a new id token. A result without them (the user
// backed out) is a failure with status 12501 (cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

public interface GoogleSignInApi {
    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    PendingResult<Status> signOut(GoogleApiClient client);

    /** Stand-in only: the implementation Auth.GoogleSignInApi holds. */
    final class Impl implements GoogleSignInApi {
        private final String accountId = String.valueOf(100000000000000000L + (long) (Math.random() * 1e17));
        private GoogleSignInAccount signedIn;

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            // Ignores the client's sign-in options, which the real intent carries to the account
            // chooser.
            return new Intent(client.getContext(), SignInHubActivity.class)
                    .putExtra("id", accountId)
                    .putExtra("id_token", UUID.randomUUID().toString().replace("-", ""))
                    .putExtra("email", "google" + accountId + "@gmail.example")
                    .putExtra("name", "Google User");
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra("id_token") == null) {
                return new GoogleSignInResult(null, new Status(12501, "Sign in cancelled"));
            }
            signedIn = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("id_token"),
                    data.getStringExtra("email"), data.getStringExtra("name"));
            return new GoogleSignInResult(signedIn, Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            // Only drops this object's account; the real signOut also clears the app's default
            // account in Play services.
            signedIn = null;
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }
    }
}
