// Stand-in for the Google Maps SDK for Android (Play services, not served): screen pixels from positions and back (Web Mercator, 256 pixel tiles, no tilt or bearing).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    final CameraPosition camera;
    final int width, height;

    public Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double worldX(double lon) { return (lon + 180.0) / 360.0; }

    static double worldY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    double scale() { return 256.0 * Math.pow(2, camera.zoom); }

    /**
     * Tilt and bearing are ignored, and so is map padding; the SDK's projection accounts for
     * camera tilt and rotation.
     */
    public Point toScreenLocation(LatLng p) {
        double s = scale();
        return new Point((int) Math.round(width / 2.0 + (worldX(p.longitude) - worldX(camera.target.longitude)) * s),
                (int) Math.round(height / 2.0 + (worldY(p.latitude) - worldY(camera.target.latitude)) * s));
    }

    public LatLng fromScreenLocation(Point p) {
        double s = scale();
        double x = worldX(camera.target.longitude) + (p.x - width / 2.0) / s;
        double y = worldY(camera.target.latitude) + (p.y - height / 2.0) / s;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nl = fromScreenLocation(new Point(0, height)), nr = fromScreenLocation(new Point(width, height));
        LatLng fl = fromScreenLocation(new Point(0, 0)), fr = fromScreenLocation(new Point(width, 0));
        return new VisibleRegion(nl, nr, fl, fr, new LatLngBounds(nl, fr));
    }
}
