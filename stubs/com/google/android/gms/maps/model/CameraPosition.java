// Stand-in for the Google Maps SDK for Android (Play services, not served): the camera: target, zoom, tilt and bearing.
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    /**
     * Takes any values; the SDK rejects a null target or a tilt outside 0 to 90 and normalises
     * bearing into 0 to 360.
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom, 0, 0);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(CameraPosition c) {
        return new Builder(c);
    }

    public static final class Builder {
        LatLng target = new LatLng(0, 0);
        float zoom, tilt, bearing;

        public Builder() {
        }

        public Builder(CameraPosition c) {
            target = c.target; zoom = c.zoom; tilt = c.tilt; bearing = c.bearing;
        }

        public Builder target(LatLng t) { target = t; return this; }
        public Builder zoom(float z) { zoom = z; return this; }
        public Builder tilt(float t) { tilt = t; return this; }
        public Builder bearing(float b) { bearing = b; return this; }
        public CameraPosition build() { return new CameraPosition(target, zoom, tilt, bearing); }
    }
}
