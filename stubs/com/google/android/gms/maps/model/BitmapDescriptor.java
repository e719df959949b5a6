// Stand-in for the Google Maps SDK for Android (Play services, not served): an icon: a resource id, a bitmap or a file path.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    public final int resourceId;
    public final android.graphics.Bitmap bitmap;
    public final String path;

    public BitmapDescriptor(int resourceId, android.graphics.Bitmap bitmap, String path) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.path = path;
    }
}
