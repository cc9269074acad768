// Stand-in for the Google Maps SDK's Marker (com.google.android.gms:play-services-maps); this is a stand-in, not the library.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    /**
     * Only stores the position; nothing moves on screen.
     */
    public void setPosition(LatLng latLng) {
        position = latLng;
    }
}
