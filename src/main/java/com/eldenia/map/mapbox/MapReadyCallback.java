/*
 * Sets up a Mapbox map once it is ready and restores the fragment's drawing state onto it.
 * onMapReady picks a base style from the fragment's map type and then loads it. Everything else
 * runs in the style-loaded callback: it adds a remote raster overlay, replaces the fragment's
 * circle, symbol, line and location managers, and redraws stored points, complex objects and
 * triangle outlines. It then zooms to the listener's region and finally runs the completion. Work
 * in the callback is written into shared fields of the fragment, and later fragment methods rely
 * on them.
 */
package com.eldenia.map.mapbox;

import android.graphics.Color;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.TriangleMesh;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.CircleManager;
import com.mapbox.mapboxsdk.plugins.annotation.Line;
import com.mapbox.mapboxsdk.plugins.annotation.LineManager;
import com.mapbox.mapboxsdk.plugins.annotation.LineOptions;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.sources.RasterSource;
import com.mapbox.mapboxsdk.style.sources.TileSet;

import java.util.ArrayList;
import java.util.List;

class MapReadyCallback implements OnMapReadyCallback {

    private final MapBoxFragment mapFragment;
    private final TriangleMesh triangles;
    private final Runnable completion;

    public MapReadyCallback(final MapBoxFragment mapFragment, final TriangleMesh triangles, final Runnable completion) {
        this.mapFragment = mapFragment;
        this.triangles = triangles;
        this.completion = completion;
    }
    @Override
    public void onMapReady(final MapboxMap mapboxMap) {

        // Outdoors is the default; "SATELLITE" and "HYBRID" replace it, and any other value keeps
        // the default.
        String style = "mapbox://styles/mapbox/outdoors-v11";
        if (mapFragment._mapType.equals("SATELLITE")) {
            style = "mapbox://styles/mapbox/satellite-v9";
        }
        if (mapFragment._mapType.equals("HYBRID")) {
            style = "mapbox://styles/mapbox/satellite-streets-v11";
        }

        // Loading is asynchronous, so the managers and overlays are only built once this style
        // exists; building them against an older style would tie them to layers that are being
        // replaced.
        mapboxMap.setStyle(style, new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(final Style style) {
                mapboxMap.getUiSettings().setRotateGesturesEnabled(false);
                mapFragment.mapStyle = style;

                // The tile URL takes each tile's EPSG:3857 bounding box and returns a 1024-pixel
                // image, matching the tile size given to the source.
                style.addSource(new RasterSource("web-map-source", new TileSet("tileset", "https://pkk.rosreestr.ru/arcgis/rest/services/PKK6/Cadastre/MapServer/export?dpi=96&format=PNG32&bbox={bbox-epsg-3857}&bboxSR=102100&imageSR=102100&size=1024%2C1024&transparent=true&f=image"), 1024));
                // When the style has this road layer, the overlay goes beneath it so roads stay
                // visible; styles without it get the overlay stacked on top.
                if (style.getLayer("tunnel-street-minor-low") != null) {
                    style.addLayerBelow(new RasterLayer("web-map-layer", "web-map-source"),"tunnel-street-minor-low");
                } else {
                    style.addLayer(new RasterLayer("web-map-layer", "web-map-source"));
                }

                // Annotations from a previous style are removed before the manager is replaced, so
                // the old manager's symbols do not linger.
                if (mapFragment.circleManager != null)
                    mapFragment.circleManager.deleteAll();
                mapFragment.circleManager = new CircleManager(mapFragment.mMapView, mapboxMap, style);

                if (mapFragment.symbolManager != null)
                    mapFragment.symbolManager.deleteAll();
                if (mapFragment.symbolManager2 != null)
                    mapFragment.symbolManager2.deleteAll();
                // The item map is cleared here because its entries point at symbols of the
                // managers deleted just above; updateItems below refills it against the new
                // managers.
                mapFragment.itemMap.clear();
                mapFragment.symbolManager = new SymbolManager(mapFragment.mMapView, mapboxMap, style);
                mapFragment.symbolManager.setIconAllowOverlap(true);
                mapFragment.symbolManager.setIconIgnorePlacement(true);
                mapFragment.symbolManager2 = new SymbolManager(mapFragment.mMapView, mapboxMap, style);
                mapFragment.symbolManager2.setIconAllowOverlap(true);
                mapFragment.symbolManager2.setTextAllowOverlap(true);
                mapFragment.symbolManager2.setIconIgnorePlacement(true);

                if (mapFragment.complexManager != null)
                    mapFragment.complexManager.deleteAll();
                mapFragment.complexManager = new LineManager(mapFragment.mMapView, mapboxMap, style);

                // The map is stored before the idle listener and the item updates, which may reach
                // the fragment's map field; each camera stop triggers invalidateDrawView.
                mapFragment.map = mapboxMap;
                mapFragment.map.addOnCameraIdleListener(new MapboxMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        mapFragment.invalidateDrawView();
                    }
                });

                // Points are redrawn only after both symbol managers exist, because drawing them
                // needs the new managers.
                if (mapFragment.mPoints != null)
                    mapFragment.updateItems(mapFragment.mPoints);

                if (mapFragment.locationManager != null)
                    mapFragment.locationManager.deleteAll();
                mapFragment.locationManager = new SymbolManager(mapFragment.mMapView, mapboxMap, style);
                mapFragment.locationManager.setIconAllowOverlap(true);
                mapFragment.locationManager.setIconRotationAlignment(Property.ICON_ROTATION_ALIGNMENT_MAP);

                if (mapFragment.location != null)
                    mapFragment.locationManager.delete(mapFragment.location);

                // Complex objects are redrawn after complexManager has been recreated, so they
                // land on the new style.
                if (mapFragment.mComplexObjects != null)
                    mapFragment.updateComplexArray(mapFragment.mComplexObjects);

                if (triangles != null) {
                    mapFragment.m_triangles = triangles;
                    final ConvertAndFormat cwsutils = com.eldenia.cws.ConvertAndFormat.getInstance();
                    // Each triangle yields nine doubles, three per vertex, read at c*3; each
                    // vertex is converted from the current coordinate system to WGS84 latitude and
                    // longitude.
                    for (int i = 0; i < mapFragment.m_triangles.getNumberOfTriangles(); i++) {
                        double[] coordinates = mapFragment.m_triangles.getCoordinatesForTriangle(i);
                        List<LatLng> latlngs = new ArrayList<LatLng>();
                        for (int c = 0; c < 3; c++) {
                            Coordinate coordinate = new Coordinate(cwsutils.getCWS().csid, coordinates[c * 3 + 0], coordinates[c * 3 + 1], coordinates[c * 3 + 2]);
                            // A vertex that fails conversion, or that LatLng rejects, is dropped,
                            // so a triangle may end up with fewer than three points.
                            if (cwsutils.toWGS84(coordinate)) {
                                try {
                                    latlngs.add(new LatLng(coordinate.lat(), coordinate.lon()));
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // A triangle with no converted vertex draws nothing.
                        if (latlngs.isEmpty()) {
                            continue;
                        }
                        // Repeating the first point closes the outline; with vertices A, B and C
                        // the line runs A-B-C-A.
                        latlngs.add(latlngs.get(0));
                        // The int color is turned into the string form that withLineColor takes.
                        String finalColor = PropertyFactory.lineColor(Color.LTGRAY).value;

                        Line line = mapFragment.complexManager.create((new LineOptions())
                                .withLatLngs(latlngs)
                                .withLineColor(finalColor));
                    }

                }

                // A fresh stakeout line manager is built for each new style.
                mapFragment.stakeoutManager = new LineManager(mapFragment.mMapView, mapboxMap, style);
                // A failure while zooming to the listener's region is printed and ignored, so
                // setup still reaches the completion.
                if (mapFragment.mListener != null && mapFragment.mListener.getMapRegion() != null) {
                    try {

                        MapRegion region = mapFragment.mListener.getMapRegion();
                        mapFragment.zoomToBounds(region.north, region.east, region.south, region.west);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The completion runs last, once all managers and overlays for this style are in
                // place.
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }
}
