// Stand-in for the Mapbox Maps SDK (not served): camera moves in Web Mercator (512 px tiles as Mapbox GL).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            public CameraPosition getCameraPosition(CameraPosition c, int w, int h) {
                return new CameraPosition(target, c.zoom, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final double zoom) {
        return new CameraUpdate() {
            public CameraPosition getCameraPosition(CameraPosition c, int w, int h) {
                return new CameraPosition(target, zoom, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomBy(final double amount) {
        return new CameraUpdate() {
            public CameraPosition getCameraPosition(CameraPosition c, int w, int h) {
                // Zoom is held to 0..22 in this stub, whereas the Mapbox SDK holds it to the map's
                // minimum and maximum zoom, 0 and 25.5 by default.
                return new CameraPosition(c.target, Math.max(0, Math.min(22, c.zoom + amount)), c.bearing);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    /** The largest zoom at which the box, plus padding on each side, fits the view. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            public CameraPosition getCameraPosition(CameraPosition c, int w, int h) {
                double x1 = MercatorProjection.x(bounds.longitudeWest, 0), x2 = MercatorProjection.x(bounds.longitudeEast, 0);
                double y1 = MercatorProjection.y(bounds.latitudeNorth, 0), y2 = MercatorProjection.y(bounds.latitudeSouth, 0);
                double zx = Math.log(Math.max(1, w - 2 * padding) / Math.max(1e-9, x2 - x1)) / Math.log(2);
                double zy = Math.log(Math.max(1, h - 2 * padding) / Math.max(1e-9, y2 - y1)) / Math.log(2);
                // The fitted zoom is likewise capped at 22 rather than at the SDK's limits.
                double zoom = Math.max(0, Math.min(22, Math.min(zx, zy)));
                return new CameraPosition(bounds.getCenter(), zoom, c.bearing);
            }
        };
    }

    /** Web Mercator pixel coordinates of the whole world at a zoom. */
    public static class MercatorProjection {
        public static double x(double lon, double zoom) {
            return (lon + 180.0) / 360.0 * 512.0 * Math.pow(2, zoom);
        }

        public static double y(double lat, double zoom) {
            double s = Math.sin(Math.toRadians(lat));
            return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 512.0 * Math.pow(2, zoom);
        }

        public static double lon(double x, double zoom) {
            return x / (512.0 * Math.pow(2, zoom)) * 360.0 - 180.0;
        }

        public static double lat(double y, double zoom) {
            double n = Math.PI - 2.0 * Math.PI * y / (512.0 * Math.pow(2, zoom));
            return Math.toDegrees(Math.atan(Math.sinh(n)));
        }
    }
}
