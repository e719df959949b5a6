// Stand-in for the Google Maps SDK for Android (Play services, not served): options of a polygon.
package com.google.android.gms.maps.model;

public final class PolygonOptions {
    final java.util.List<LatLng> points = new java.util.ArrayList<>();
    int strokeColor = 0xff000000, fillColor;
    float strokeWidth = 10, zIndex;
    boolean visible = true, clickable, geodesic;

    public PolygonOptions add(LatLng p) { points.add(p); return this; }
    public PolygonOptions add(LatLng... ps) { for (LatLng p : ps) points.add(p); return this; }
    public PolygonOptions addAll(Iterable<LatLng> ps) { for (LatLng p : ps) points.add(p); return this; }
    /**
     * Holes are dropped here, unlike the Maps SDK, which cuts each added hole out of the polygon's
     * fill.
     */
    public PolygonOptions addHole(Iterable<LatLng> ps) { return this; }
    public PolygonOptions strokeColor(int c) { strokeColor = c; return this; }
    public PolygonOptions fillColor(int c) { fillColor = c; return this; }
    public PolygonOptions strokeWidth(float w) { strokeWidth = w; return this; }
    public PolygonOptions zIndex(float z) { zIndex = z; return this; }
    public PolygonOptions visible(boolean v) { visible = v; return this; }
    public PolygonOptions clickable(boolean c) { clickable = c; return this; }
    public PolygonOptions geodesic(boolean g) { geodesic = g; return this; }
    public java.util.List<LatLng> getPoints() { return points; }
}
