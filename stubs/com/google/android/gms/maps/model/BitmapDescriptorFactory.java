// Stand-in for the Google Maps SDK for Android (Play services, not served): makes BitmapDescriptors.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;
    public static final float HUE_GREEN = 120.0f;
    public static final float HUE_BLUE = 240.0f;

    public static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor(resourceId, null, null); }
    public static BitmapDescriptor fromBitmap(android.graphics.Bitmap image) { return new BitmapDescriptor(0, image, null); }
    public static BitmapDescriptor fromPath(String absolutePath) { return new BitmapDescriptor(0, null, absolutePath); }
    public static BitmapDescriptor defaultMarker() { return new BitmapDescriptor(0, null, null); }
    /**
     * The hue is ignored, so a tinted default marker equals the plain default here.
     */
    public static BitmapDescriptor defaultMarker(float hue) { return new BitmapDescriptor(0, null, null); }
}
