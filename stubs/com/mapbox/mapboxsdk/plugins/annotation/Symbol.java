// Stand-in for the Mapbox annotation plugin (not served): a symbol (icon and text) annotation.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Symbol {
    private final long id;
    private LatLng latLng;
    private String textField;
    private String iconImage;
    private Float iconRotate;

    Symbol(long id, SymbolOptions o) {
        this.id = id;
        latLng = o.latLng;
        textField = o.textField;
        iconImage = o.iconImage;
        iconRotate = o.iconRotate;
    }

    public long getId() {
        return id;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * No manager update call is needed here; the plugin shows a changed symbol only after
     * SymbolManager.update.
     */
    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getTextField() {
        return textField;
    }

    public String getIconImage() {
        return iconImage;
    }

    public Float getIconRotate() {
        return iconRotate;
    }

    public void setIconRotate(Float iconRotate) {
        this.iconRotate = iconRotate;
    }
}
