// Stand-in for the Google Maps SDK for Android (Play services, not served): options of a polyline.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    final java.util.List<LatLng> points = new java.util.ArrayList<>();
    java.util.List<PatternItem> pattern;
    int color = 0xff000000;
    float width = 10, zIndex;
    boolean visible = true, geodesic, clickable;

    public PolylineOptions add(LatLng p) { points.add(p); return this; }
    public PolylineOptions add(LatLng... ps) { for (LatLng p : ps) points.add(p); return this; }
    public PolylineOptions addAll(Iterable<LatLng> ps) { for (LatLng p : ps) points.add(p); return this; }
    public PolylineOptions color(int c) { color = c; return this; }
    public PolylineOptions width(float w) { width = w; return this; }
    public PolylineOptions zIndex(float z) { zIndex = z; return this; }
    public PolylineOptions visible(boolean v) { visible = v; return this; }
    public PolylineOptions geodesic(boolean g) { geodesic = g; return this; }
    public PolylineOptions clickable(boolean c) { clickable = c; return this; }
    public PolylineOptions pattern(java.util.List<PatternItem> p) { pattern = p; return this; }
    public java.util.List<LatLng> getPoints() { return points; }
    public int getColor() { return color; }
    public float getWidth() { return width; }
    public boolean isVisible() { return visible; }
}
