// Stand-in for the Google Maps SDK for Android (Play services, not served): a polyline added to a map.
package com.google.android.gms.maps.model;

public class Polyline {
    final java.util.List<Object> owner;
    final String id;
    java.util.List<LatLng> points;
    java.util.List<PatternItem> pattern;
    int color;
    float width, zIndex;
    boolean visible, clickable, geodesic;
    Object tag;

    public Polyline(java.util.List<Object> owner, String id, PolylineOptions o) {
        this.owner = owner; this.id = id;
        points = new java.util.ArrayList<>(o.points); pattern = o.pattern; color = o.color; width = o.width;
        zIndex = o.zIndex; visible = o.visible; clickable = o.clickable; geodesic = o.geodesic;
    }

    public String getId() { return id; }
    public java.util.List<LatLng> getPoints() { return new java.util.ArrayList<>(points); }
    public void setPoints(java.util.List<LatLng> p) { points = new java.util.ArrayList<>(p); }
    public int getColor() { return color; }
    public void setColor(int c) { color = c; }
    public float getWidth() { return width; }
    public void setWidth(float w) { width = w; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float z) { zIndex = z; }
    public void setClickable(boolean c) { clickable = c; }
    public boolean isClickable() { return clickable; }
    public void setGeodesic(boolean g) { geodesic = g; }
    public void setPattern(java.util.List<PatternItem> p) { pattern = p; }
    public java.util.List<PatternItem> getPattern() { return pattern; }
    public Object getTag() { return tag; }
    public void setTag(Object t) { tag = t; }
    /**
     * Removing here only drops this object from the owner list given to the constructor; in the
     * SDK, remove takes the polyline off its map.
     */
    public void remove() { owner.remove(this); }
}
