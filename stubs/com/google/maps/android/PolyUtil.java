// Stand-in for android-maps-utils (its AAR needs the real Play services maps classes, which are not served): polyline geometry.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class PolyUtil {
    static final double EARTH_RADIUS = 6371009;

    /** True when the point lies within tolerance metres of a segment of the polyline (local plane). */
    public static boolean isLocationOnPath(LatLng point, List<LatLng> polyline, boolean geodesic, double tolerance) {
        if (polyline == null || polyline.isEmpty()) return false;
        double cos = Math.cos(Math.toRadians(point.latitude));
        double prevX = 0, prevY = 0;
        for (int i = 0; i < polyline.size(); i++) {
            LatLng p = polyline.get(i);
            double x = Math.toRadians(p.longitude - point.longitude) * cos * EARTH_RADIUS;
            double y = Math.toRadians(p.latitude - point.latitude) * EARTH_RADIUS;
            double d;
            if (i == 0) {
                d = Math.hypot(x, y);
            } else {
                double dx = x - prevX, dy = y - prevY, len2 = dx * dx + dy * dy;
                double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(prevX * dx + prevY * dy) / len2));
                d = Math.hypot(prevX + t * dx, prevY + t * dy);
            }
            if (d <= tolerance) return true;
            prevX = x;
            prevY = y;
        }
        return false;
    }

    public static boolean isLocationOnPath(LatLng point, List<LatLng> polyline, boolean geodesic) {
        return isLocationOnPath(point, polyline, geodesic, 0.1);
    }
}
