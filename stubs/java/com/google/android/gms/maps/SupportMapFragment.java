// Stand-in for the Google Maps SDK's SupportMapFragment (com.google.android.gms:play-services-maps); this is a stand-in, not the library.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** A blank view instead of the map; a tap on it reaches the GoogleMap as a map click. */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View blank = new View(inflater.getContext());
        blank.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                map.click(event.getX() - v.getWidth() / 2f, event.getY() - v.getHeight() / 2f);
            }
            return true;
        });
        return blank;
    }

    /** The map is "ready" on the main thread after the caller returns, as with the real map. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Accepts calls from any thread, while the real getMapAsync must be called on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
