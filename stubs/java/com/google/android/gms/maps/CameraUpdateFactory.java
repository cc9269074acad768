// Stand-in for the Google Maps SDK's CameraUpdateFactory (com.google.android.gms:play-services-maps); this is a stand-in, not the library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
