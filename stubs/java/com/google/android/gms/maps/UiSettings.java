// Stand-in for the Google Maps SDK's UiSettings (com.google.android.gms:play-services-maps); this is a stand-in, not the library.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean mapToolbarEnabled = true;

    /**
     * Only records the flag; no toolbar is shown or hidden.
     */
    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
