// Stand-in for the Mapbox annotation plugin (com.mapbox.mapboxsdk.plugins.annotation, not served): keeps the
// annotations made through a manager on one style, with ids, until they are deleted.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.List;

public abstract class AnnotationManager<T> {
    protected final MapView mapView;
    protected final MapboxMap map;
    protected final Style style;
    protected final List<T> annotations = new ArrayList<T>();
    protected long nextId = 0;

    AnnotationManager(MapView mapView, MapboxMap map, Style style) {
        this.mapView = mapView;
        this.map = map;
        this.style = style;
    }

    protected T add(T annotation) {
        annotations.add(annotation);
        return annotation;
    }

    public void delete(T annotation) {
        annotations.remove(annotation);
    }

    public void deleteAll() {
        annotations.clear();
    }

    public List<T> getAnnotations() {
        return annotations;
    }
}
