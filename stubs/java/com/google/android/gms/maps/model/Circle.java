// Stand-in for the Google Maps SDK's Circle (com.google.android.gms:play-services-maps); this is a stand-in, not the library.
package com.google.android.gms.maps.model;

public final class Circle {
    private LatLng center;
    private double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    /**
     * Only stores the value, where the real Circle redraws on the map.
     */
    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
