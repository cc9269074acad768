// Stand-in for the Facebook SDK's FacebookActivity (com.facebook.android:facebook-common); this is a stand-in,
// not the library. The Facebook login screen: here it signs in at once and returns the login to the caller.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns its own intent at once, with no login screen shown.
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
