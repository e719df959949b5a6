// Stand-in for android-maps-utils (its AAR needs the real Play services maps classes, which are not served): markers grouped in collections, each with its own listeners.
package com.google.maps.android;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarkerManager implements GoogleMap.InfoWindowAdapter, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    public final GoogleMap _map;
    public final HashMap<Marker, Collection> _owner = new HashMap<>();

    public MarkerManager(GoogleMap map) {
        _map = map;
    }

    public Collection newCollection() {
        return new Collection();
    }

    public class Collection {
        public final List<Marker> _markers = new ArrayList<>();
        public GoogleMap.InfoWindowAdapter _adapter;
        public GoogleMap.OnInfoWindowClickListener _infoClick;
        public GoogleMap.OnMarkerClickListener _markerClick;

        public Marker addMarker(MarkerOptions o) {
            Marker m = _map.addMarker(o);
            _markers.add(m);
            _owner.put(m, this);
            return m;
        }

        /**
         * Unlike android-maps-utils, which acts only if the marker is in this collection, this
         * stub takes any marker off the map and out of the owner table, so a marker from another
         * collection stays listed there.
         */
        public boolean remove(Marker m) {
            m.remove();
            _owner.remove(m);
            return _markers.remove(m);
        }

        public void clear() {
            for (Marker m : new ArrayList<>(_markers)) remove(m);
        }

        public java.util.Collection<Marker> getMarkers() { return new ArrayList<>(_markers); }
        public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter a) { _adapter = a; }
        public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener l) { _infoClick = l; }
        public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener l) { _markerClick = l; }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        Collection c = _owner.get(marker);
        return c != null && c._adapter != null ? c._adapter.getInfoWindow(marker) : null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        Collection c = _owner.get(marker);
        return c != null && c._adapter != null ? c._adapter.getInfoContents(marker) : null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Collection c = _owner.get(marker);
        return c != null && c._markerClick != null && c._markerClick.onMarkerClick(marker);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Collection c = _owner.get(marker);
        if (c != null && c._infoClick != null) c._infoClick.onInfoWindowClick(marker);
    }
}
