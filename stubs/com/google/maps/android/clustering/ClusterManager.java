// Stand-in for android-maps-utils (its AAR needs the real Play services maps classes, which are not served): keeps the items, groups those near each other on screen into clusters and has
// the renderer put markers for them on the map.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> { boolean onClusterClick(Cluster<T> cluster); }
    public interface OnClusterItemClickListener<T extends ClusterItem> { boolean onClusterItemClick(T item); }
    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> { void onClusterInfoWindowClick(Cluster<T> cluster); }
    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> { void onClusterItemInfoWindowClick(T item); }

    public final GoogleMap _map;
    public final MarkerManager _markerManager;
    public final MarkerManager.Collection _markers;
    public final MarkerManager.Collection _clusterMarkers;
    public final List<T> _items = new ArrayList<>();
    public DefaultClusterRenderer<T> _renderer;
    public OnClusterClickListener<T> _clusterClick;
    public OnClusterItemClickListener<T> _itemClick;
    public OnClusterItemInfoWindowClickListener<T> _itemInfoClick;

    public ClusterManager(Context context, GoogleMap map) {
        _map = map;
        _markerManager = new MarkerManager(map);
        _markers = _markerManager.newCollection();
        _clusterMarkers = _markerManager.newCollection();
        _renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public MarkerManager.Collection getMarkerCollection() { return _markers; }
    public MarkerManager.Collection getClusterMarkerCollection() { return _clusterMarkers; }
    public MarkerManager getMarkerManager() { return _markerManager; }
    public DefaultClusterRenderer<T> getRenderer() { return _renderer; }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        _renderer = renderer;
        renderer.setOnClusterClickListener(_clusterClick);
        renderer.setOnClusterItemClickListener(_itemClick);
        renderer.setOnClusterItemInfoWindowClickListener(_itemInfoClick);
        cluster();
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> l) { _clusterClick = l; _renderer.setOnClusterClickListener(l); }
    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> l) { _itemClick = l; _renderer.setOnClusterItemClickListener(l); }
    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> l) { _itemInfoClick = l; _renderer.setOnClusterItemInfoWindowClickListener(l); }

    public void addItem(T item) { _items.add(item); }
    public void addItems(Collection<T> items) { _items.addAll(items); }
    public void removeItem(T item) { _items.remove(item); }
    public void removeItems(Collection<T> items) { _items.removeAll(items); }
    public void clearItems() { _items.clear(); }
    public Collection<T> getItems() { return new ArrayList<>(_items); }

    /** Groups the items and lets the renderer show them. */
    public void cluster() {
        // Clustering and rendering run at once on the calling thread here, whereas
        // android-maps-utils clusters on a background thread and renders afterwards.
        _renderer.render(new ArrayList<>(_items));
    }

    @Override
    public void onCameraIdle() {
        // Re-clusters on every idle camera, whereas android-maps-utils with its default algorithm
        // re-clusters only when the zoom has changed.
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return _markerManager.onMarkerClick(marker) || _renderer.onMarkerClick(marker);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        _markerManager.onInfoWindowClick(marker);
    }
}
