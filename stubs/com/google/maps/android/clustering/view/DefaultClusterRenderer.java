// Stand-in for android-maps-utils (its AAR needs the real Play services maps classes, which are not served): puts one marker per item, or one per cluster of items that lie within 100 pixels
// of each other on screen when shouldRenderAsCluster says so.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class DefaultClusterRenderer<T extends ClusterItem> {
    public final GoogleMap _map;
    public final ClusterManager<T> _clusterManager;
    public final HashMap<Marker, T> _itemOfMarker = new HashMap<>();
    public final HashMap<Marker, Cluster<T>> _clusterOfMarker = new HashMap<>();
    public ClusterManager.OnClusterClickListener<T> _clusterClick;
    public ClusterManager.OnClusterItemClickListener<T> _itemClick;
    public ClusterManager.OnClusterItemInfoWindowClickListener<T> _itemInfoClick;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        _map = map;
        _clusterManager = clusterManager;
    }

    public static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        public final LatLng _center;
        public final List<T> _items = new ArrayList<>();

        public StaticCluster(LatLng center) { _center = center; }
        public LatLng getPosition() { return _center; }
        public Collection<T> getItems() { return _items; }
        public int getSize() { return _items.size(); }
    }

    public void setOnClusterClickListener(ClusterManager.OnClusterClickListener<T> l) { _clusterClick = l; }
    public void setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener<T> l) { _itemClick = l; }
    public void setOnClusterItemInfoWindowClickListener(ClusterManager.OnClusterItemInfoWindowClickListener<T> l) { _itemInfoClick = l; }

    public boolean shouldRenderAsCluster(Cluster<T> cluster) { return cluster.getSize() > 4; }

    public void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) { }

    /**
     * Empty here, so cluster markers keep the default pin with the count as title, whereas in
     * android-maps-utils this hook sets an icon showing the cluster's size.
     */
    public void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) { }

    public void onClusterItemRendered(T clusterItem, Marker marker) { }

    public Marker getMarker(T item) {
        for (java.util.Map.Entry<Marker, T> e : _itemOfMarker.entrySet())
            if (e.getValue() == item) return e.getKey();
        return null;
    }

    public T getClusterItem(Marker marker) { return _itemOfMarker.get(marker); }

    public void render(List<T> items) {
        // All markers are dropped and added anew on every render, whereas android-maps-utils keeps
        // markers that persist between renders and animates the ones that move.
        _clusterManager.getMarkerCollection().clear();
        _clusterManager.getClusterMarkerCollection().clear();
        _itemOfMarker.clear();
        _clusterOfMarker.clear();
        Projection projection = _map.getProjection();
        List<StaticCluster<T>> clusters = new ArrayList<>();
        List<Point> centers = new ArrayList<>();
        for (T item : items) {
            if (item.getPosition() == null) continue;
            Point p = projection.toScreenLocation(item.getPosition());
            StaticCluster<T> found = null;
            // Items are taken in list order, and each joins the first cluster whose starting item
            // lies less than 100 screen pixels away on both axes, whereas the library measures
            // this distance in world coordinates.
            for (int i = 0; i < clusters.size() && found == null; i++)
                if (Math.abs(centers.get(i).x - p.x) < 100 && Math.abs(centers.get(i).y - p.y) < 100) found = clusters.get(i);
            if (found == null) {
                found = new StaticCluster<T>(item.getPosition());
                clusters.add(found);
                centers.add(p);
            }
            found._items.add(item);
        }
        for (StaticCluster<T> c : clusters) {
            if (shouldRenderAsCluster(c)) {
                MarkerOptions o = new MarkerOptions().position(c.getPosition()).title(String.valueOf(c.getSize()));
                onBeforeClusterRendered(c, o);
                _clusterOfMarker.put(_clusterManager.getClusterMarkerCollection().addMarker(o), c);
            } else {
                for (T item : c._items) {
                    MarkerOptions o = new MarkerOptions().position(item.getPosition()).title(item.getTitle()).snippet(item.getSnippet());
                    onBeforeClusterItemRendered(item, o);
                    Marker m = _clusterManager.getMarkerCollection().addMarker(o);
                    _itemOfMarker.put(m, item);
                    onClusterItemRendered(item, m);
                }
            }
        }
    }

    public boolean onMarkerClick(Marker marker) {
        T item = _itemOfMarker.get(marker);
        if (item != null) return _itemClick != null && _itemClick.onClusterItemClick(item);
        Cluster<T> c = _clusterOfMarker.get(marker);
        return c != null && _clusterClick != null && _clusterClick.onClusterClick(c);
    }
}
