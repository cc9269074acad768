// Stand-in for Play services location's LocationServices (com.google.android.gms:play-services-location); this is a stand-in, not the library.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
