// Stand-in for the Google Maps SDK for Android (Play services, not served): a marker added to a map.
package com.google.android.gms.maps.model;

public class Marker {
    final java.util.List<Object> owner;
    final String id;
    LatLng position;
    BitmapDescriptor icon;
    String title, snippet;
    boolean visible, infoWindowShown, flat, draggable;
    float rotation, zIndex, alpha;
    Object tag;

    public Marker(java.util.List<Object> owner, String id, MarkerOptions o) {
        this.owner = owner; this.id = id;
        position = o.position; icon = o.icon; title = o.title; snippet = o.snippet; visible = o.visible;
        flat = o.flat; draggable = o.draggable; rotation = o.rotation; zIndex = o.zIndex; alpha = o.alpha;
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng p) { position = p; }
    public void setIcon(BitmapDescriptor i) { icon = i; }
    public String getTitle() { return title; }
    public void setTitle(String t) { title = t; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String s) { snippet = s; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }
    /**
     * Anchors are dropped, including the one from MarkerOptions, which the constructor does not
     * copy; the SDK uses them to place the icon.
     */
    public void setAnchor(float u, float v) { }
    public void setInfoWindowAnchor(float u, float v) { }
    public void setFlat(boolean f) { flat = f; }
    public boolean isFlat() { return flat; }
    public void setDraggable(boolean d) { draggable = d; }
    public boolean isDraggable() { return draggable; }
    public float getRotation() { return rotation; }
    public void setRotation(float r) { rotation = r; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float z) { zIndex = z; }
    public float getAlpha() { return alpha; }
    public void setAlpha(float a) { alpha = a; }
    public Object getTag() { return tag; }
    public void setTag(Object t) { tag = t; }
    public void showInfoWindow() { infoWindowShown = true; }
    public void hideInfoWindow() { infoWindowShown = false; }
    public boolean isInfoWindowShown() { return infoWindowShown; }
    public void remove() { owner.remove(this); }
}
