// Stand-in for the Google Maps SDK for Android (Play services, not served): a camera change, worked out against the map's camera and view size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    public abstract CameraPosition apply(CameraPosition current, int width, int height);
}
