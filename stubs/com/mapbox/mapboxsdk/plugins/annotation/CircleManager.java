// Stand-in for the Mapbox annotation plugin (not served): circle annotations; the app only builds and clears it.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

public class CircleManager extends AnnotationManager<Object> {
    public CircleManager(MapView mapView, MapboxMap map, Style style) {
        super(mapView, map, style);
    }
}
