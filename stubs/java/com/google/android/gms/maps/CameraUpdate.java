// Stand-in for the Google Maps SDK's CameraUpdate (com.google.android.gms:play-services-maps); this is a stand-in, not the library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
