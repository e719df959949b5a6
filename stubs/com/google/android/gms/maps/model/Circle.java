// Stand-in for the Google Maps SDK for Android (Play services, not served): a circle added to a map.
package com.google.android.gms.maps.model;

public class Circle {
    final java.util.List<Object> owner;
    final String id;
    LatLng center;
    double radius;
    int strokeColor, fillColor;
    float strokeWidth, zIndex;
    boolean visible;
    Object tag;

    public Circle(java.util.List<Object> owner, String id, CircleOptions o) {
        this.owner = owner; this.id = id;
        center = o.center; radius = o.radius; strokeColor = o.strokeColor; fillColor = o.fillColor;
        strokeWidth = o.strokeWidth; zIndex = o.zIndex; visible = o.visible;
    }

    public String getId() { return id; }
    public LatLng getCenter() { return center; }
    public void setCenter(LatLng c) { center = c; }
    public double getRadius() { return radius; }
    public void setRadius(double r) { radius = r; }
    /**
     * Unlike the Maps SDK's Circle, stroke colour, fill colour, stroke width and z-index have
     * setters here but no getters.
     */
    public void setStrokeColor(int c) { strokeColor = c; }
    public void setFillColor(int c) { fillColor = c; }
    public void setStrokeWidth(float w) { strokeWidth = w; }
    public void setZIndex(float z) { zIndex = z; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }
    public Object getTag() { return tag; }
    public void setTag(Object t) { tag = t; }
    public void remove() { owner.remove(this); }
}
