// Stand-in for the Google Maps SDK for Android (Play services, not served): the map object. It keeps the camera and the shapes added to it and answers
// camera and projection questions; it draws nothing (there is no renderer here).
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraMoveStartedListener { int REASON_GESTURE = 1; void onCameraMoveStarted(int reason); }
    public interface OnCameraMoveCanceledListener { void onCameraMoveCanceled(); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface SnapshotReadyCallback { void onSnapshotReady(Bitmap snapshot); }
    public interface CancelableCallback { void onFinish(); void onCancel(); }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    public final List<Object> _objects = new ArrayList<>();
    public CameraPosition _camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    public int _width = 480, _height = 800;
    public int _mapType = MAP_TYPE_NORMAL;
    public final UiSettings _uiSettings = new UiSettings();
    public OnCameraMoveListener _onCameraMove;
    public OnCameraIdleListener _onCameraIdle;
    public OnCameraChangeListener _onCameraChange;
    public OnMapClickListener _onMapClick;
    public OnMarkerClickListener _onMarkerClick;
    public OnInfoWindowClickListener _onInfoWindowClick;
    public InfoWindowAdapter _infoWindowAdapter;
    int _nextId;

    public void setViewSize(int width, int height) {
        if (width > 0 && height > 0) { _width = width; _height = height; }
    }

    String nextId(String kind) { return kind + (_nextId++); }

    public CameraPosition getCameraPosition() { return _camera; }

    public void moveCamera(CameraUpdate update) {
        _camera = update.apply(_camera, _width, _height);
        if (_onCameraMove != null) _onCameraMove.onCameraMove();
        if (_onCameraChange != null) _onCameraChange.onCameraChange(_camera);
        if (_onCameraIdle != null) _onCameraIdle.onCameraIdle();
    }

    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    /**
     * Moves at once and calls onFinish before returning, where the SDK animates and calls onFinish
     * when the animation ends.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    /**
     * durationMs is ignored.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) { animateCamera(update, callback); }

    public void stopAnimation() { }

    public Projection getProjection() { return new Projection(_camera, _width, _height); }

    public float getMaxZoomLevel() { return 21.0f; }

    public float getMinZoomLevel() { return 2.0f; }

    public Marker addMarker(MarkerOptions o) { Marker m = new Marker(_objects, nextId("m"), o); _objects.add(m); return m; }

    public Polyline addPolyline(PolylineOptions o) { Polyline p = new Polyline(_objects, nextId("pl"), o); _objects.add(p); return p; }

    public Polygon addPolygon(PolygonOptions o) { Polygon p = new Polygon(_objects, nextId("pg"), o); _objects.add(p); return p; }

    public Circle addCircle(CircleOptions o) { Circle c = new Circle(_objects, nextId("c"), o); _objects.add(c); return c; }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions o) { GroundOverlay g = new GroundOverlay(_objects, nextId("go"), o); _objects.add(g); return g; }

    public void clear() { _objects.clear(); }

    public int getMapType() { return _mapType; }

    public void setMapType(int type) { _mapType = type; }

    /**
     * Any non-null style counts as parsed; the SDK returns false when it finds problems in the
     * style.
     */
    public boolean setMapStyle(MapStyleOptions style) { return style != null; }

    public UiSettings getUiSettings() { return _uiSettings; }

    public void setMyLocationEnabled(boolean enabled) { }

    /**
     * Padding is ignored; in the SDK it shifts the camera centre and the projection.
     */
    public void setPadding(int left, int top, int right, int bottom) { }

    public void setIndoorEnabled(boolean enabled) { }

    public void setBuildingsEnabled(boolean enabled) { }

    public void setTrafficEnabled(boolean enabled) { }

    public void setOnCameraMoveListener(OnCameraMoveListener l) { _onCameraMove = l; }

    /**
     * Dropped: move-started, move-canceled and long-click listeners are never called here.
     */
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener l) { }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener l) { }

    public void setOnCameraIdleListener(OnCameraIdleListener l) { _onCameraIdle = l; }

    public void setOnCameraChangeListener(OnCameraChangeListener l) { _onCameraChange = l; }

    public void setOnMapClickListener(OnMapClickListener l) { _onMapClick = l; }

    public void setOnMapLongClickListener(OnMapLongClickListener l) { }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { _onMarkerClick = l; }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { _onInfoWindowClick = l; }

    public void setInfoWindowAdapter(InfoWindowAdapter a) { _infoWindowAdapter = a; }

    /**
     * Called at once; the SDK waits until the map has finished rendering.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback c) { if (c != null) c.onMapLoaded(); }

    public void snapshot(SnapshotReadyCallback c) {
        // A blank bitmap of the view size, not an image of the map as in the SDK.
        if (c != null) c.onSnapshotReady(Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888));
    }
}
