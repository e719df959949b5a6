// Stand-in for the Google Maps SDK for Android (Play services, not served): makes CameraUpdates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition p) {
        return new CameraUpdate() {
            public CameraPosition apply(CameraPosition c, int w, int h) { return p; }
        };
    }

    public static CameraUpdate newLatLng(final LatLng t) {
        return new CameraUpdate() {
            public CameraPosition apply(CameraPosition c, int w, int h) { return new CameraPosition(t, c.zoom, c.tilt, c.bearing); }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng t, final float zoom) {
        return new CameraUpdate() {
            public CameraPosition apply(CameraPosition c, int w, int h) { return new CameraPosition(t, zoom, c.tilt, c.bearing); }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            public CameraPosition apply(CameraPosition c, int w, int h) { return new CameraPosition(c.target, zoom, c.tilt, c.bearing); }
        };
    }

    /**
     * The sum is not clamped, so zoomIn and zoomOut can leave 2 to 21; the SDK keeps the zoom
     * within the map's min and max.
     */
    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            public CameraPosition apply(CameraPosition c, int w, int h) { return new CameraPosition(c.target, c.zoom + amount, c.tilt, c.bearing); }
        };
    }

    public static CameraUpdate zoomIn() { return zoomBy(1); }

    public static CameraUpdate zoomOut() { return zoomBy(-1); }

    public static CameraUpdate newLatLngBounds(LatLngBounds b, int padding) {
        return newLatLngBounds(b, 0, 0, padding);
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds b, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            public CameraPosition apply(CameraPosition c, int w, int h) {
                int vw = Math.max(1, (width > 0 ? width : w) - 2 * padding), vh = Math.max(1, (height > 0 ? height : h) - 2 * padding);
                // Longitudes are not wrapped, so bounds crossing the 180th meridian give a
                // negative width and zoom 21; the SDK handles such bounds.
                double x0 = Projection.worldX(b.southwest.longitude), x1 = Projection.worldX(b.northeast.longitude);
                double y0 = Projection.worldY(b.northeast.latitude), y1 = Projection.worldY(b.southwest.latitude);
                double zx = Math.log(vw / Math.max(1e-9, (x1 - x0) * 256)) / Math.log(2);
                double zy = Math.log(vh / Math.max(1e-9, (y1 - y0) * 256)) / Math.log(2);
                float zoom = (float) Math.max(2, Math.min(21, Math.min(zx, zy)));
                return new CameraPosition(b.getCenter(), zoom, c.tilt, c.bearing);
            }
        };
    }
}
