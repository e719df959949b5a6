// Stand-in for the Google Maps SDK for Android (Play services, not served): an image laid on the map.
package com.google.android.gms.maps.model;

public class GroundOverlay {
    final java.util.List<Object> owner;
    final String id;
    BitmapDescriptor image;
    LatLngBounds bounds;
    float transparency, zIndex, bearing;
    boolean visible;
    Object tag;

    public GroundOverlay(java.util.List<Object> owner, String id, GroundOverlayOptions o) {
        this.owner = owner; this.id = id;
        image = o.image; bounds = o.bounds; transparency = o.transparency; zIndex = o.zIndex; bearing = o.bearing; visible = o.visible;
        position = o.position; width = o.width;
    }

    LatLng position;
    float width;

    public String getId() { return id; }
    public LatLng getPosition() { return position != null ? position : (bounds != null ? bounds.getCenter() : null); }
    public void setPosition(LatLng p) { position = p; }
    public float getWidth() { return width; }
    public void setImage(BitmapDescriptor i) { image = i; }
    public LatLngBounds getBounds() { return bounds; }
    /**
     * Only replaces bounds: a position set earlier still wins in getPosition and width stays
     * unchanged, unlike the SDK, which repositions the overlay to fit the bounds.
     */
    public void setPositionFromBounds(LatLngBounds b) { bounds = b; }
    public float getTransparency() { return transparency; }
    public void setTransparency(float t) { transparency = t; }
    public void setZIndex(float z) { zIndex = z; }
    public void setBearing(float b) { bearing = b; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }
    public Object getTag() { return tag; }
    public void setTag(Object t) { tag = t; }
    public void remove() { owner.remove(this); }
}
