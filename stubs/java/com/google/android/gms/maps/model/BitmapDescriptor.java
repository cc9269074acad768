// Stand-in for the Google Maps SDK's BitmapDescriptor (com.google.android.gms:play-services-maps); this is a stand-in, not the library.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
