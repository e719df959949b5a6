// Stand-in for the Mapbox annotation plugin (not served): a line annotation.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

public class Line {
    private final long id;
    private List<LatLng> latLngs;
    private String lineColor;

    Line(long id, List<LatLng> latLngs, String lineColor) {
        this.id = id;
        // Keeps the given list itself, so later edits to it show here; the plugin copies the
        // points into a geometry.
        this.latLngs = latLngs;
        this.lineColor = lineColor;
    }

    public long getId() {
        return id;
    }

    public List<LatLng> getLatLngs() {
        return latLngs;
    }

    public void setLatLngs(List<LatLng> latLngs) {
        this.latLngs = latLngs;
    }

    public String getLineColor() {
        return lineColor;
    }
}
