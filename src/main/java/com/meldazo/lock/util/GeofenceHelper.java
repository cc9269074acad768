/*
 * Turns an AutoUnlockSetting into a single-fence GeofencingRequest, supplies the broadcast
 * PendingIntent that sends its transitions to GeofenceBroadcastReceiver, and picks a map zoom for
 * showing the same circle.
 */
package com.meldazo.lock.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.meldazo.lock.model.AutoUnlockSetting;
import com.meldazo.lock.receiver.GeofenceBroadcastReceiver;

/**
 * Builds the auto-unlock geofence of one lock and the PendingIntent the geofence answers to.
 */
public class GeofenceHelper {

    /**
     * The request id is accountId%deviceId, which GeofenceService splits on '%'. Only entering
     * the area matters, and a phone already inside when it is added counts as entering.
     */
    public static GeofencingRequest buildGeofence(String accountId, AutoUnlockSetting setting) {
        // The radius is narrowed to float for the builder, and the fence never expires, so it
        // stays registered until it is removed.
        Geofence geofence = new Geofence.Builder()
                .setRequestId(accountId + "%" + setting.getDevice_id())
                .setCircularRegion(setting.getLatitude(), setting.getLongitude(), (float) setting.getRadius())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build();
        return new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofence(geofence)
                .build();
    }

    /**
     * The same request code gives the same PendingIntent, so removing with it matches the one
     * added.
     */
    public static PendingIntent createPendingIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        // FLAG_UPDATE_CURRENT reuses the pending intent for a request code instead of making a
        // second one.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The zoom at which the circle's diameter takes about half of a 400-pixel-wide map
     * (156543 m per pixel at zoom 0): 200 m gives about 16.3, 500 m about 14.9.
     */
    public static float radiusToZoom(double radius) {
        // The 100 comes from the target: a diameter of 2r over 200 pixels is r/100 meters per
        // pixel, and the zoom is log2 of the zoom-0 scale divided by that. A radius of 0 gives
        // positive infinity.
        return (float) (Math.log(156543.03392 * 100 / radius) / Math.log(2));
    }
}
