/*
 * Turns a geofencing error code into a message string from the app's resources.
 */
package com.meldazo.lock.service;

import android.content.Context;
import android.content.res.Resources;

import com.meldazo.lock.R;

public class GeofenceErrorMessages {

    public static String getErrorMessage(Context context, int errorCode) {
        Resources mResources = context.getResources();
        // Codes 1000, 1001 and 1002 each get their own string; every other code, 0 included, gets
        // the unknown-error string.
        switch (errorCode) {
            case 1000:
                return mResources.getString(R.string.geofence_not_available);
            case 1001:
                return mResources.getString(R.string.geofence_too_many_geofences);
            case 1002:
                return mResources.getString(R.string.geofence_too_many_pending_intents);
            default:
                return mResources.getString(R.string.unknown_geofence_error);
        }
    }
}
