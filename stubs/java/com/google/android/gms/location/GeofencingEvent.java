// Stand-in for Play services location's GeofencingEvent (com.google.android.gms:play-services-location); this is a stand-in, not the library.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Reads back what GeofencingClient put into the PendingIntent it sent. */
public class GeofencingEvent {
    static final String EXTRA_ERROR = "geofence_error";
    static final String EXTRA_TRANSITION = "geofence_transition";
    static final String EXTRA_IDS = "geofence_ids";
    static final String EXTRA_REGIONS = "geofence_regions";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR, -1);
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        String[] ids = intent.getStringArrayExtra(EXTRA_IDS);
        double[] regions = intent.getDoubleArrayExtra(EXTRA_REGIONS);
        for (int i = 0; ids != null && i < ids.length; i++) {
            triggeringGeofences.add(new Geofence.Builder().setRequestId(ids[i])
                    .setCircularRegion(regions[3 * i], regions[3 * i + 1], (float) regions[3 * i + 2])
                    .setTransitionTypes(transition).build());
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        // A null intent throws here; the real fromIntent returns null for it.
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
