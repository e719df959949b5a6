// Stand-in for the Google Maps SDK for Android (Play services, not served): options of an image laid on the map.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    BitmapDescriptor image;
    LatLngBounds bounds;
    float transparency, zIndex, bearing;
    boolean visible = true;

    public GroundOverlayOptions image(BitmapDescriptor i) { image = i; return this; }
    LatLng position;
    float width;

    public GroundOverlayOptions position(LatLng p, float w) { position = p; width = w; return this; }
    public GroundOverlayOptions positionFromBounds(LatLngBounds b) { bounds = b; return this; }
    public GroundOverlayOptions transparency(float t) { transparency = t; return this; }
    public GroundOverlayOptions zIndex(float z) { zIndex = z; return this; }
    public GroundOverlayOptions bearing(float b) { bearing = b; return this; }
    public GroundOverlayOptions visible(boolean v) { visible = v; return this; }
}
