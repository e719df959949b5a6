// Stand-in for the Mapbox Maps SDK (not served): keeps the camera and the style, projects with Web Mercator
// over the size of its MapView and calls the camera-idle listeners after each camera change; it draws nothing.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapboxMap {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<OnCameraIdleListener> idleListeners = new ArrayList<OnCameraIdleListener>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0);
    private Style style;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    int getWidth() {
        return mapView.getWidth() > 0 ? mapView.getWidth() : 512;
    }

    int getHeight() {
        return mapView.getHeight() > 0 ? mapView.getHeight() : 512;
    }

    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        style = new Style(uri);
        // Called at once with the new style, where the SDK calls it only after the style has
        // loaded.
        if (callback != null)
            callback.onStyleLoaded(style);
    }

    public Style getStyle() {
        return style;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition(cameraPosition, getWidth(), getHeight());
        for (OnCameraIdleListener l : new ArrayList<OnCameraIdleListener>(idleListeners))
            l.onCameraIdle();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once, unlike the SDK, which animates over time and reports idle when the
        // animation ends.
        moveCamera(update);
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.add(listener);
    }
}
