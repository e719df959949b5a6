// Stand-in for the Mapbox Maps SDK (not served): a map style holding the sources and layers added to it;
// the style URI is kept, nothing is downloaded.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.List;

public class Style {
    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private final String uri;
    private final List<Source> sources = new ArrayList<Source>();
    private final List<Layer> layers = new ArrayList<Layer>();

    public Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addSource(Source source) {
        sources.add(source);
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    public void addLayerBelow(Layer layer, String below) {
        Layer other = getLayer(below);
        layers.add(other == null ? layers.size() : layers.indexOf(other), layer);
    }

    public Layer getLayer(String id) {
        for (Layer l : layers)
            if (l.getId().equals(id))
                return l;
        return null;
    }

    public List<Layer> getLayers() {
        return layers;
    }
}
