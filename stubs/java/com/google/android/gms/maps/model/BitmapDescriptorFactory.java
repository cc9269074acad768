// Stand-in for the Google Maps SDK's BitmapDescriptorFactory (com.google.android.gms:play-services-maps); this is a stand-in, not the library.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
