// Stand-in for the Google Maps SDK for Android (Play services, not served): the map's gesture and control switches.
package com.google.android.gms.maps;

/**
 * The switches are only stored and nothing here reads them, whereas in the SDK they turn the map's
 * gestures and controls on and off.
 */
public final class UiSettings {
    public boolean zoomControls = true, compass = true, myLocationButton = true, rotateGestures = true, tiltGestures = true,
            zoomGestures = true, scrollGestures = true, mapToolbar = true, indoorLevelPicker = true;

    public void setZoomControlsEnabled(boolean b) { zoomControls = b; }
    public void setCompassEnabled(boolean b) { compass = b; }
    public void setMyLocationButtonEnabled(boolean b) { myLocationButton = b; }
    public void setRotateGesturesEnabled(boolean b) { rotateGestures = b; }
    public void setTiltGesturesEnabled(boolean b) { tiltGestures = b; }
    public void setZoomGesturesEnabled(boolean b) { zoomGestures = b; }
    public void setScrollGesturesEnabled(boolean b) { scrollGestures = b; }
    public void setAllGesturesEnabled(boolean b) { rotateGestures = tiltGestures = zoomGestures = scrollGestures = b; }
    public void setMapToolbarEnabled(boolean b) { mapToolbar = b; }
    public void setIndoorLevelPickerEnabled(boolean b) { indoorLevelPicker = b; }
    public boolean isZoomControlsEnabled() { return zoomControls; }
    public boolean isCompassEnabled() { return compass; }
    public boolean isRotateGesturesEnabled() { return rotateGestures; }
    public boolean isScrollGesturesEnabled() { return scrollGestures; }
    public boolean isZoomGesturesEnabled() { return zoomGestures; }
}
