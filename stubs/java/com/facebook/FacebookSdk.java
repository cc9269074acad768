// Stand-in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core); this is a stand-in, not the
// library. It only keeps the context and application id it is given.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;
    private static String applicationId;

    public static synchronized void sdkInitialize(Context context) {
        // Keeps only the context; the real SDK also reads the application id from the manifest
        // here.
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
