/*
 * Keeps the default device id and a language code in the app's SharedPreferences file named after
 * the package. One instance, holding the application context, is shared by the process; writes use
 * apply, so later reads see them at once while disk storage happens in the background.
 */
package com.meldazo.lock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class CurrentDeviceStore {

    private static final String DEFAULT_DEVICE = "DEFAULT_DEVICE";
    private static final String LANGUAGE_CODE = "LANGUAGE_CODE";

    private static CurrentDeviceStore instance;
    private SharedPreferences preferences;

    private CurrentDeviceStore(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The first call needs a non-null context or throws IllegalStateException; later calls ignore
     * the argument, so null is allowed.
     */
    public static CurrentDeviceStore getInstance(Context context) {
        if (instance == null) {
            if (context != null) {
                instance = new CurrentDeviceStore(context.getApplicationContext());
            } else {
                throw new IllegalStateException(CurrentDeviceStore.class.getSimpleName() + " is not initialized, call getInstance(Context) with a VALID Context first.");
            }
        }

        return instance;
    }

    public String getDefaultDeviceId() {
        return preferences.getString(DEFAULT_DEVICE, null);
    }

    public void setDefaultDeviceId(String deviceId) {
        Log.d("setDefaultDeviceId", "deviceId: " + deviceId);
        preferences.edit().putString(DEFAULT_DEVICE, deviceId).apply();
    }

    public void clearDefaultDeviceId() {
        // Storing null through the editor removes the key, so getDefaultDeviceId returns null
        // afterwards.
        setDefaultDeviceId(null);
    }


    public void setLanguageCode(String languageCode) {
        preferences.edit().putString(LANGUAGE_CODE, languageCode).apply();
    }

    public String getLanguageCode() {
        return preferences.getString(LANGUAGE_CODE, null);
    }
}
