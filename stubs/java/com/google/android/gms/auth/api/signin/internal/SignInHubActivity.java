// Stand-in for Google Play services' SignInHubActivity (com.google.android.gms:play-services-auth); this is a
// stand-in, not the library. Google's account chooser: here it returns the sign-in intent as the result.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns its own intent at once; no account chooser is shown.
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
