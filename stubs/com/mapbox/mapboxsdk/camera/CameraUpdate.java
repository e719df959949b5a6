// Stand-in for the Mapbox Maps SDK (not served): turns the current camera and the view size into a new camera.
package com.mapbox.mapboxsdk.camera;

public interface CameraUpdate {
    CameraPosition getCameraPosition(CameraPosition current, int width, int height);
}
