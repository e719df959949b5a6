// Stand-in for the Mapbox annotation plugin (not served): makes and keeps line annotations.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

public class LineManager extends AnnotationManager<Line> {
    public LineManager(MapView mapView, MapboxMap map, Style style) {
        super(mapView, map, style);
    }

    public Line create(LineOptions options) {
        return add(new Line(nextId++, options.latLngs, options.lineColor));
    }
}
