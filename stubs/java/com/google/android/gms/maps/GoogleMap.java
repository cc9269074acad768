// Stand-in for the Google Maps SDK's GoogleMap (com.google.android.gms:play-services-maps); this is a stand-in, not the library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws nothing: keeps the markers, circles and camera it is given, and turns a tap on the blank
 * view (pixels from its centre) into a LatLng around the camera target at the camera's zoom.
 */
public class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stores the flag; the real map throws SecurityException without location permission.
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom);
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once; the real map animates the camera over time.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    void click(float dxPixels, float dyPixels) {
        // Web Mercator ground resolution at the camera's latitude and zoom (a 256-pixel world tile)
        double latitude = camera.target.latitude;
        double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, camera.zoom);
        double metresPerDegree = 111320.0;
        LatLng point = new LatLng(latitude - dyPixels * metresPerPixel / metresPerDegree,
                camera.target.longitude + dxPixels * metresPerPixel
                        / (metresPerDegree * Math.cos(Math.toRadians(latitude))));
        // Taps never go to the marker listener; on the real map a tap on a marker goes there
        // instead of to the map listener.
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }
}
