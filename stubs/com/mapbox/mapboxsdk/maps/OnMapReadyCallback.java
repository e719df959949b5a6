// Stand-in for the Mapbox Maps SDK (not served): called once the map object exists.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
