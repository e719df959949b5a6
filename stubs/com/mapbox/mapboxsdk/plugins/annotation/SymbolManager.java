// Stand-in for the Mapbox annotation plugin (not served): makes and keeps symbol annotations and the
// placement switches set on it.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

public class SymbolManager extends AnnotationManager<Symbol> {
    private boolean iconAllowOverlap;
    private boolean iconIgnorePlacement;
    private boolean textAllowOverlap;
    private String iconRotationAlignment;

    public SymbolManager(MapView mapView, MapboxMap map, Style style) {
        super(mapView, map, style);
    }

    public Symbol create(SymbolOptions options) {
        return add(new Symbol(nextId++, options));
    }

    /**
     * Empty here; in the plugin, update pushes the symbol's changed properties to the map, which
     * this stub never draws.
     */
    public void update(Symbol symbol) {
    }

    public void setIconAllowOverlap(boolean value) {
        iconAllowOverlap = value;
    }

    public void setIconIgnorePlacement(boolean value) {
        iconIgnorePlacement = value;
    }

    public void setTextAllowOverlap(boolean value) {
        textAllowOverlap = value;
    }

    public void setIconRotationAlignment(String value) {
        iconRotationAlignment = value;
    }
}
