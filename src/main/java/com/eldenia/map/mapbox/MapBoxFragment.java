/*
 * Draws survey data on a Mapbox map view and serves as the app's map, location and stakeout
 * component. Data setters always store their lists in the fields, while the drawing helpers check
 * their annotation manager for null and return early, so data given before the map is ready is
 * kept for the next full rebuild. Point symbols are rebuilt from mPoints on every change, and
 * itemMap links each symbol back to its item. Every coordinate reaches the map through toLatLng,
 * and screen hit tests compare pixel positions taken from the map projection.
 */
package com.eldenia.map.mapbox;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseAction;
import com.eldenia.map.GripPoint;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.MapValues;
import com.eldenia.map.R;
import com.eldenia.map.SelectionRunnable;
import com.eldenia.map.SnapPoint;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.CircleManager;
import com.mapbox.mapboxsdk.plugins.annotation.Line;
import com.mapbox.mapboxsdk.plugins.annotation.LineManager;
import com.mapbox.mapboxsdk.plugins.annotation.LineOptions;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map fragment on the Mapbox map: job points as symbols, complex objects and the mesh as lines,
 * the current position as a rotated symbol and the stakeout line. MapReadyCallback rebuilds the
 * annotation managers after each style load.
 */
public class MapBoxFragment extends Fragment implements MapComponent, MapLocationServices, StakeoutComponent {

    public String _mapType = "MAP";
    public MapView mMapView;
    public MapboxMap map;
    public Style mapStyle;
    public CircleManager circleManager;
    public SymbolManager symbolManager;
    public SymbolManager symbolManager2;
    public SymbolManager locationManager;
    public LineManager complexManager;
    public LineManager stakeoutManager;
    /**
     * Holds only the symbols drawn by the latest updateItems; it is cleared together with the
     * symbols.
     */
    public HashMap<Symbol, MapItem> itemMap = new HashMap<Symbol, MapItem>();
    /**
     * The current-position symbol; replaced on each position update and null while the location is
     * hidden.
     */
    public Symbol location;
    public List<MapItem> mPoints;
    public List<ComplexMapItem> mComplexObjects;
    public TriangleMesh m_triangles;
    public MapEventListener mListener;

    public BaseAction _activeAction;
    public SnapPoint _snapPoint = new SnapPoint();
    public ArrayList<ComplexMapItem> _selectedObjects = new ArrayList<ComplexMapItem>();
    public MapItemClickListener _mapItemClickListener;
    public boolean _drawNames = true, _drawCodes = false, _drawHeights = false;
    public boolean _showLocation = true;
    /**
     * Any value above zero makes each position update move the camera onto the new position.
     */
    public int _positionTracking = 0;
    /**
     * Last position that formed a valid LatLng; the stake line and zoomTarget start from it.
     */
    public LatLng _position;
    /**
     * Stakeout target; while null no position-to-target line is drawn.
     */
    public Coordinate _target;
    public Line _stakeLine;
    /**
     * The line drawn by setStakeLine, kept so the next call can delete it before drawing a new
     * one.
     */
    private Line _fromToLine;

    /**
     * Translates through the host when it is a JavadActivity; detached or with another host, the
     * text is returned unchanged.
     */
    public String __(String str) {
        Activity act = getActivity();
        return (act instanceof JavadActivity) ? ((JavadActivity) act).__(str) : str;
    }

    /** "MAP", "SATELLITE" or "HYBRID" (MapSettings.MapBoxMapBackground2String). */
    public void setMapBackground(String mapType) {
        _mapType = mapType;
        // Before the view exists only the type is stored; onCreateView makes the first map
        // request.
        if (mMapView != null)
            mMapView.getMapAsync(new MapReadyCallback(this, m_triangles, null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map view is made in code and gets the saved state; each lifecycle method below
        // forwards its step to it, guarded against a view that was never created.
        mMapView = new MapView(getActivity());
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(new MapReadyCallback(this, m_triangles, null));
        return mMapView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMapView != null)
            mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null)
            mMapView.onResume();
    }

    @Override
    public void onPause() {
        // On the way down the map view is told before the fragment's own super call.
        if (mMapView != null)
            mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (mMapView != null)
            mMapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (mMapView != null)
            mMapView.onDestroy();
        super.onDestroyView();
    }

    /** Redraws the overlay layer (R.id.drawView) of the host activity. */
    public void invalidateDrawView() {
        if (getActivity() == null)
            return;
        View dv = getActivity().findViewById(R.id.drawView);
        if (dv != null)
            dv.invalidate();
    }

    public LatLng toLatLng(Coordinate c) {
        // The conversion works on a clone so the caller's coordinate is never changed.
        Coordinate w = c.clone();
        if (!ConvertAndFormat.getInstance().toWGS84(w))
            return null;
        try {
            // An IllegalArgumentException from the LatLng constructor, e.g. for a latitude beyond
            // ±90, gives null just like a failed conversion, and callers then skip the item.
            return new LatLng(w.lat(), w.lon());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Puts every point of the list on the map as a symbol labelled by the chosen texts. */
    public void updateItems(List<MapItem> points) {
        if (symbolManager == null)
            return;
        // Every call deletes and recreates all symbols, so itemMap is cleared with them to stay in
        // step.
        symbolManager.deleteAll();
        itemMap.clear();
        for (MapItem item : points) {
            // Only point items become symbols; other items and points whose conversion fails are
            // skipped.
            if (!(item instanceof PointMapItem))
                continue;
            LatLng ll = toLatLng(item.getCoordinateClone());
            if (ll == null)
                continue;
            Symbol s = symbolManager.create(new SymbolOptions().withLatLng(ll).withTextField(labelOf(item)));
            itemMap.put(s, item);
        }
    }

    public String labelOf(MapItem item) {
        StringBuilder sb = new StringBuilder();
        // Parts are joined with newlines only between non-empty parts: with names and heights on,
        // "P1" becomes "P1", a newline, then its height text; with a null name and the code "TREE"
        // the label is just "TREE".
        if (_drawNames && item.getName() != null)
            sb.append(item.getName());
        if (_drawCodes && item.getCode() != null && item.getCode().length() > 0)
            sb.append(sb.length() > 0 ? "\n" : "").append(item.getCode());
        if (_drawHeights)
            sb.append(sb.length() > 0 ? "\n" : "").append(ConvertAndFormat.getInstance().heightToStringWithUnits(item.getCoordinateClone().h()));
        return sb.toString();
    }

    /** Draws the complex objects as lines in their colours; polygons are closed. */
    public void updateComplexArray(List<ComplexMapItem> complexObjects) {
        if (complexManager == null)
            return;
        // Does not clear earlier lines; redrawComplex deletes them before calling this.
        for (ComplexMapItem item : complexObjects) {
            List<LatLng> latlngs = new ArrayList<LatLng>();
            for (PointMapItem v : item.getVertices()) {
                LatLng ll = toLatLng(v.getCoordinateClone());
                if (ll != null)
                    latlngs.add(ll);
            }
            // An object with fewer than two convertible vertices cannot form a line and is
            // skipped.
            if (latlngs.size() < 2)
                continue;
            // Type 2 is closed by repeating the first vertex, so A, B, C is drawn as A, B, C, A.
            if (item.getType() == 2)
                latlngs.add(latlngs.get(0));
            // PropertyFactory.lineColor turns the int colour into the colour string that
            // LineOptions takes.
            complexManager.create(new LineOptions().withLatLngs(latlngs)
                    .withLineColor(PropertyFactory.lineColor(item.getColor()).value));
        }
    }

    public void zoomToBounds(double north, double east, double south, double west) {
        if (map == null)
            return;
        // The two corners span the box, and the camera keeps 40 px of padding around it.
        LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(north, east)).include(new LatLng(south, west)).build();
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
    }

    /** ZOOM **/
    public void zoomToItems(List<? extends MapItem> items) {
        if (map == null || items == null)
            return;
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        LatLng first = null;
        int n = 0;
        for (MapItem item : items) {
            LatLng ll = toLatLng(item.getCoordinateClone());
            if (ll != null) {
                b.include(ll);
                if (first == null)
                    first = ll;
                n++;
            }
        }
        // One point has no extent, so the camera centres on it at zoom 18; with two or more it
        // frames their bounds; with none the camera stays put.
        if (n == 1)
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(first, 18));
        else if (n > 1)
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 40));
    }

    @Override
    public void zoomAllPoints() {
        zoomToItems(mPoints);
    }

    @Override
    public void zoomAll() {
        // Combines the points with every vertex of every complex object into one list to frame.
        List<MapItem> all = new ArrayList<MapItem>();
        if (mPoints != null)
            all.addAll(mPoints);
        if (mComplexObjects != null)
            for (ComplexMapItem c : mComplexObjects)
                all.addAll(c.getVertices());
        zoomToItems(all);
    }

    @Override
    public void zoomIn() {
        if (map != null)
            map.animateCamera(CameraUpdateFactory.zoomIn());
    }

    @Override
    public void zoomOut() {
        if (map != null)
            map.animateCamera(CameraUpdateFactory.zoomOut());
    }

    @Override
    public void zoomTo(MapItem pm) {
        LatLng ll = toLatLng(pm.getCoordinateClone());
        if (map != null && ll != null)
            map.moveCamera(CameraUpdateFactory.newLatLng(ll));
    }

    @Override
    public void zoomTo(ArrayList<PointMapItem> pm) {
        zoomToItems(pm);
    }

    @Override
    public void zoomMenu() {
        CharSequence[] items = {__("Zoom All Points"), __("Zoom All With Location")};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(__("Select Zoom"));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The index follows the order of the items array above.
                if (which == 0)
                    zoomAllPoints();
                else if (which == 1)
                    zoomAll();
            }
        });
        builder.create().show();
    }

    /** DATA **/
    @Override
    public void setPoints(List<MapItem> showOnMap) {
        mPoints = showOnMap;
        // The list is stored even when null, and later updateItem and deletePoint calls then
        // return early.
        if (showOnMap != null)
            updateItems(showOnMap);
    }

    @Override
    public void setPoints(List<MapItem> showOnMap, List<ComplexMapItem> complexItems, TriangleMesh aplus, Runnable runnable) {
        mPoints = showOnMap;
        mComplexObjects = complexItems;
        // The mesh is kept so a later background change passes it to the new callback.
        m_triangles = aplus;
        // MapReadyCallback places them on a fresh style and then runs the completion.
        if (mMapView != null)
            mMapView.getMapAsync(new MapReadyCallback(this, aplus, runnable));
    }

    @Override
    public void updateItem(MapItem pm) {
        if (mPoints == null)
            return;
        // Items match on both database id and type; a match is replaced in place, anything else is
        // appended, e.g. the same id with another type adds a second entry. The whole symbol set
        // is then rebuilt.
        boolean isAdd = true;
        for (int i = 0; i < mPoints.size(); i++) {
            if (mPoints.get(i).getDbId() == pm.getDbId() && mPoints.get(i).getDbType() == pm.getDbType()) {
                mPoints.set(i, pm);
                isAdd = false;
                break;
            }
        }
        if (isAdd)
            mPoints.add(pm);
        updateItems(mPoints);
    }

    @Override
    public void deletePoint(MapItem pm) {
        if (mPoints == null)
            return;
        // Only the first matching item is removed.
        for (int i = 0; i < mPoints.size(); i++) {
            if (mPoints.get(i).getDbId() == pm.getDbId() && mPoints.get(i).getDbType() == pm.getDbType()) {
                mPoints.remove(i);
                break;
            }
        }
        updateItems(mPoints);
    }

    public void redrawComplex() {
        if (complexManager != null && mComplexObjects != null) {
            complexManager.deleteAll();
            updateComplexArray(mComplexObjects);
        }
    }

    @Override
    public void updateComplex(ComplexMapItem complex) {
        // The argument is not used; all objects are redrawn from mComplexObjects.
        redrawComplex();
    }

    @Override
    public void removeComplex(ComplexMapItem complex) {
        if (mComplexObjects != null)
            mComplexObjects.remove(complex);
        // The object also leaves the selection, so no selected object remains after it is removed.
        _selectedObjects.remove(complex);
        redrawComplex();
    }

    @Override
    public void setMapListener(MapEventListener mapBridgeListener) {
        mListener = mapBridgeListener;
    }

    @Override
    public void setConvertAndFormat(ConvertAndFormat convertAndFormat) {
    }

    @Override
    public void setDrawTexts(boolean drawPoints, boolean drawTexts, boolean drawDimensions) {
        // The three flags map to name, code and height lines of the labels, which are rebuilt at
        // once.
        _drawNames = drawPoints;
        _drawCodes = drawTexts;
        _drawHeights = drawDimensions;
        if (mPoints != null)
            updateItems(mPoints);
    }

    @Override
    public double getTextSize() {
        // Halves with each zoom level: at zoom 10 it is 40000 / 1024, about 39.06.
        return 40000.0 / Math.pow(2, getMapScale());
    }

    /** COORDINATES **/
    @Override
    public Point convertToScreen(Object coordinate) {
        if (map == null || !(coordinate instanceof Coordinate))
            return null;
        LatLng ll = toLatLng((Coordinate) coordinate);
        if (ll == null)
            return null;
        PointF p = map.getProjection().toScreenLocation(ll);
        // Screen coordinates are truncated to whole pixels.
        return new Point((int) p.x, (int) p.y);
    }

    @Override
    public Coordinate convertToMap(Point p) {
        if (map == null)
            return null;
        LatLng ll = map.getProjection().fromScreenLocation(new PointF(p.x, p.y));
        // The height is 0 because a screen point gives only a horizontal position.
        return Coordinate.WGS84Coordinate(ll.getLatitude(), ll.getLongitude(), 0);
    }

    @Override
    public float getMapScale() {
        return map == null ? 0 : (float) map.getCameraPosition().zoom;
    }

    @Override
    public double getSnapSize() {
        // At zoom 10 this is 20 / 1024, about 0.0195.
        return 20.0 / Math.pow(2, getMapScale());
    }

    /** The nearest point shown within 35 px of the coordinate on screen, or null. */
    @Override
    public Coordinate snap(Coordinate cc) {
        Point p0 = convertToScreen(cc);
        if (p0 == null || mPoints == null)
            return null;
        Coordinate best = null;
        // Squared distances avoid a square root: 35 px gives 1225, so a point 20 px across and 30
        // px down (400 + 900 = 1300) is not snapped. With <=, a later point at the same distance
        // wins.
        double bestD = 35 * 35;
        for (MapItem item : mPoints) {
            Point p = convertToScreen(item.getCoordinateClone());
            if (p == null)
                continue;
            double d = (p.x - p0.x) * (p.x - p0.x) + (p.y - p0.y) * (p.y - p0.y);
            if (d <= bestD) {
                bestD = d;
                best = item.getCoordinateClone();
            }
        }
        return best;
    }

    @Override
    public void hideSnapPoint() {
        _snapPoint.Visible = false;
        invalidateDrawView();
    }

    @Override
    public void showSnapPoint(float x, float y) {
        _snapPoint.X = x;
        _snapPoint.Y = y;
        _snapPoint.Visible = true;
        invalidateDrawView();
    }

    public SnapPoint getSnapPoint() {
        return _snapPoint;
    }

    /** SELECTION AND ACTIONS **/
    @Override
    public BaseAction getActiveAction() {
        return _activeAction;
    }

    @Override
    public void setActiveAction(BaseAction ba) {
        _activeAction = ba;
        invalidateDrawView();
    }

    @Override
    public List<?> getSelectedObjects() {
        return _selectedObjects;
    }

    /** The first complex object with a vertex within 35 px of the coordinate on screen. */
    @Override
    public ComplexMapItem selectAtPoint(Coordinate startPoint) {
        Point p0 = convertToScreen(startPoint);
        if (p0 == null || mComplexObjects == null)
            return null;
        for (ComplexMapItem item : mComplexObjects) {
            for (PointMapItem v : item.getVertices()) {
                Point p = convertToScreen(v.getCoordinateClone());
                // A square box test, unlike the circle in snap: a vertex 30 px across and 30 px
                // down, about 42 px away, still selects the object. The first hit in list order is
                // returned.
                if (p != null && Math.abs(p.x - p0.x) <= 35 && Math.abs(p.y - p0.y) <= 35)
                    return item;
            }
        }
        return null;
    }

    @Override
    public void selectAtPoint(Coordinate coordinate, SelectionRunnable runnable) {
    }

    @Override
    public void addToSelection(ComplexMapItem complexItem) {
        // Toggles: a selected object is removed, an unselected one added.
        if (_selectedObjects.contains(complexItem))
            _selectedObjects.remove(complexItem);
        else
            _selectedObjects.add(complexItem);
        invalidateDrawView();
    }

    @Override
    public void moveGripToPosition(GripPoint dragGrip, Coordinate coordinate) {
    }

    @Override
    public int getCurrentColor() {
        // The colour lives in a static field, so every user of MapValues shares it.
        return MapValues.currentColor;
    }

    @Override
    public void setCurrentColor(int color) {
        MapValues.currentColor = color;
    }

    @Override
    public boolean supportsArcAction() {
        return false;
    }

    @Override
    public void setNorthDirection(float direction) {
    }

    @Override
    public void createSnapshot(String s) {
        // Before layout the view has no size, so no file is written.
        if (mMapView == null || mMapView.getWidth() == 0 || mMapView.getHeight() == 0)
            return;
        Bitmap b = Bitmap.createBitmap(mMapView.getWidth(), mMapView.getHeight(), Bitmap.Config.ARGB_8888);
        mMapView.draw(new android.graphics.Canvas(b));
        try {
            FileOutputStream out = new FileOutputStream(s);
            try {
                // PNG is lossless, so the quality value 90 has no effect on the output.
                b.compress(Bitmap.CompressFormat.PNG, 90, out);
            } finally {
                // The inner finally closes the stream even if compress throws; the outer catch
                // only logs open, write and close failures.
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setStakeoutMode(boolean enabled) {
        // Disabling clears every stakeout line; enabling draws nothing until the next position or
        // target update.
        if (!enabled && stakeoutManager != null)
            stakeoutManager.deleteAll();
    }

    /** LOCATION **/
    @Override
    public void setPositionAndDirection(double lat, double lon, double angle) {
        try {
            // An invalid latitude or longitude ends the call here, leaving the previous position
            // and marker as they were.
            _position = new LatLng(lat, lon);
        } catch (IllegalArgumentException e) {
            return;
        }
        if (locationManager != null) {
            // The old marker is deleted before a new one is made, so at most one location marker
            // exists.
            if (location != null)
                locationManager.delete(location);
            // A NaN heading is drawn as 0 degrees of rotation.
            location = _showLocation ? locationManager.create(new SymbolOptions().withLatLng(_position)
                    .withIconRotate(Double.isNaN(angle) ? 0f : (float) angle)) : null;
        }
        if (_positionTracking > 0)
            moveToCurrentLocation();
        // The stake line follows every accepted position update.
        updateStakeLine();
    }

    @Override
    public void setTsPositionAndDirection(double east, double north, double h, boolean isValidh, double roverDir, double speed, boolean isEast) {
        // Without a valid height the location marker is hidden instead of moved.
        if (isValidh)
            setPositionAndDirection(east, north, h);
        else
            setLocationHidden(LocationVisibility.HIDDEN);
    }

    @Override
    public void setMapItemClickListener(MapItemClickListener listener) {
        _mapItemClickListener = listener;
    }

    @Override
    public void moveToCurrentLocation() {
        if (map != null && _position != null)
            map.moveCamera(CameraUpdateFactory.newLatLng(_position));
    }

    @Override
    public void setLocationHidden(LocationVisibility hidden) {
        // Any value other than HIDDEN shows the location; hiding deletes the marker now, while
        // showing again waits for the next position update.
        _showLocation = hidden != LocationVisibility.HIDDEN;
        if (!_showLocation && locationManager != null && location != null) {
            locationManager.delete(location);
            location = null;
        }
    }

    @Override
    public void setLevels(LevelQ levels) {
    }

    @Override
    public void showLevels(boolean show) {
    }

    @Override
    public void setLevelsSettings(boolean a, boolean b, boolean c, boolean d, double e) {
    }

    @Override
    public void setPositionTracking(int nPositionTracking) {
        _positionTracking = nPositionTracking;
    }

    @Override
    public int getPositionTracking() {
        return _positionTracking;
    }

    @Override
    public void showCurrentLocation(boolean show) {
        setLocationHidden(show ? LocationVisibility.VISIBLE : LocationVisibility.HIDDEN);
    }

    /** STAKEOUT: a line from the position to the target. **/
    public void updateStakeLine() {
        if (stakeoutManager == null)
            return;
        // deleteAll removes everything in this manager, including a line drawn by setStakeLine;
        // the position-to-target line is redrawn only when both ends are known.
        stakeoutManager.deleteAll();
        LatLng t = _target == null ? null : toLatLng(_target);
        if (t != null && _position != null) {
            List<LatLng> l = new ArrayList<LatLng>();
            l.add(_position);
            l.add(t);
            _stakeLine = stakeoutManager.create(new LineOptions().withLatLngs(l).withLineColor("red"));
        }
    }

    @Override
    public void setStakePosition(Coordinate pos) {
        _target = pos;
        updateStakeLine();
    }

    @Override
    public void setCurrentSurfaceTriangle(int t) {
    }

    @Override
    public void setStakeLine(Coordinate from, Coordinate to, boolean r) {
        // The boolean argument is not used.
        if (stakeoutManager == null || from == null || to == null)
            return;
        LatLng a = toLatLng(from), b = toLatLng(to);
        if (a == null || b == null)
            return;
        List<LatLng> l = new ArrayList<LatLng>();
        l.add(a);
        l.add(b);
        if (_fromToLine != null)
            stakeoutManager.delete(_fromToLine);
        _fromToLine = stakeoutManager.create(new LineOptions().withLatLngs(l).withLineColor("red"));
    }

    @Override
    public void setStakeTargetType(int targetType) {
    }

    @Override
    public void zoomTarget() {
        // Frames both the position and the target with 40 px of padding; without either, or with a
        // target that cannot be converted, the camera stays put.
        if (map != null && _position != null && _target != null) {
            LatLng t = toLatLng(_target);
            if (t != null)
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(_position).include(t).build(), 40));
        }
    }
}
