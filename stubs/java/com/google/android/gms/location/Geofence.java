// Stand-in for Play services location's Geofence (com.google.android.gms:play-services-location); this is a stand-in, not the library.
package com.google.android.gms.location;

/** A circular area with a request id; GeofencingClient watches it, GeofencingEvent hands it back. */
public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude, longitude;
        private float radius;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            // Ignores the duration, so geofences here never expire; the real builder keeps it.
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            // Builds with no checks; the real builder throws when the request id, region,
            // expiration or transition types are unset.
            return new Area(requestId, latitude, longitude, radius, transitionTypes);
        }
    }

    /** The built geofence: what GeofencingClient needs to tell inside from outside. */
    final class Area implements Geofence {
        final String requestId;
        final double latitude, longitude;
        final float radius;
        final int transitionTypes;

        Area(String requestId, double latitude, double longitude, float radius, int transitionTypes) {
            this.requestId = requestId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.transitionTypes = transitionTypes;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }

        boolean contains(android.location.Location location) {
            float[] distance = new float[1];
            android.location.Location.distanceBetween(latitude, longitude,
                    location.getLatitude(), location.getLongitude(), distance);
            return distance[0] <= radius;
        }
    }
}
