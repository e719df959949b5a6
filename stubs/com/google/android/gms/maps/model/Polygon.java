// Stand-in for the Google Maps SDK for Android (Play services, not served): a polygon added to a map.
package com.google.android.gms.maps.model;

public class Polygon {
    final java.util.List<Object> owner;
    final String id;
    java.util.List<LatLng> points;
    int strokeColor, fillColor;
    float strokeWidth, zIndex;
    boolean visible, clickable;
    Object tag;

    public Polygon(java.util.List<Object> owner, String id, PolygonOptions o) {
        this.owner = owner; this.id = id;
        points = new java.util.ArrayList<>(o.points); strokeColor = o.strokeColor; fillColor = o.fillColor;
        strokeWidth = o.strokeWidth; zIndex = o.zIndex; visible = o.visible; clickable = o.clickable;
    }

    public String getId() { return id; }
    public java.util.List<LatLng> getPoints() { return new java.util.ArrayList<>(points); }
    public void setPoints(java.util.List<LatLng> p) { points = new java.util.ArrayList<>(p); }
    /**
     * Holes are discarded; the SDK keeps them and cuts them out of the filled area.
     */
    public void setHoles(java.util.List<? extends java.util.List<LatLng>> h) { }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int c) { strokeColor = c; }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int c) { fillColor = c; }
    public float getStrokeWidth() { return strokeWidth; }
    public void setStrokeWidth(float w) { strokeWidth = w; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }
    public void setZIndex(float z) { zIndex = z; }
    public void setClickable(boolean c) { clickable = c; }
    public Object getTag() { return tag; }
    public void setTag(Object t) { tag = t; }
    public void remove() { owner.remove(this); }
}
