// Stand-in for the Facebook SDK's CallbackManager (com.facebook.android:facebook-core); this is a stand-in, not
// the library. It hands an activity result to the callback registered for its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** What a request code's result is handed to (the login manager registers one). */
    interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /** Stand-in only: how LoginManager registers its callback with a manager made by Factory. */
    void registerCallback(int requestCode, Callback callback);

    class Factory {
        public static CallbackManager create() {
            // Callbacks are looked up only in this manager's own map; the real SDK's manager also
            // tries callbacks registered statically when none is found.
            Map<Integer, Callback> callbacks = new HashMap<>();
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Callback callback = callbacks.get(requestCode);
                    return callback != null && callback.onActivityResult(resultCode, data);
                }

                @Override
                public void registerCallback(int requestCode, Callback callback) {
                    callbacks.put(requestCode, callback);
                }
            };
        }
    }
}
