// Stand-in for Play services location's GeofencingRequest (com.google.android.gms:play-services-location); this is a stand-in, not the library.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/** The geofences to add and whether one the phone is already inside triggers ENTER at once. */
public class GeofencingRequest {
    public static final int INITIAL_TRIGGER_ENTER = 1;

    final List<Geofence> geofences;
    final int initialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        this.geofences = geofences;
        this.initialTrigger = initialTrigger;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();
        /**
         * Defaults to 0, so no initial ENTER; the real builder defaults to ENTER and DWELL.
         */
        private int initialTrigger;

        public Builder setInitialTrigger(int initialTrigger) {
            this.initialTrigger = initialTrigger;
            return this;
        }

        public Builder addGeofence(Geofence geofence) {
            geofences.add(geofence);
            return this;
        }

        public GeofencingRequest build() {
            return new GeofencingRequest(new ArrayList<>(geofences), initialTrigger);
        }
    }
}
