// Stand-in for the Mapbox Maps SDK (not served): Web Mercator screen projection of the map's camera.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory.MercatorProjection;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    /**
     * Uses only the camera's target and zoom; the SDK's projection also applies bearing and tilt.
     */
    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition c = map.getCameraPosition();
        double x = MercatorProjection.x(latLng.getLongitude(), c.zoom) - MercatorProjection.x(c.target.getLongitude(), c.zoom);
        double y = MercatorProjection.y(latLng.getLatitude(), c.zoom) - MercatorProjection.y(c.target.getLatitude(), c.zoom);
        return new PointF((float) (map.getWidth() / 2.0 + x), (float) (map.getHeight() / 2.0 + y));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition c = map.getCameraPosition();
        double x = MercatorProjection.x(c.target.getLongitude(), c.zoom) + point.x - map.getWidth() / 2.0;
        double y = MercatorProjection.y(c.target.getLatitude(), c.zoom) + point.y - map.getHeight() / 2.0;
        return new LatLng(MercatorProjection.lat(y, c.zoom), MercatorProjection.lon(x, c.zoom));
    }
}
