/*
 * Hosts an OpenGL map view and a text canvas view inflated from one layout, and forwards map
 * operations (points, complex items, zoom, selection, snapping, stakeout, location) to them. Most
 * methods fetch the OpenGL view through getMapView, which first applies any point list that the
 * single-list setPoints deferred, then call that view and often the text view with the same
 * arguments, doing nothing when no view exists. Stakeout settings and the click listener are also
 * kept in fields, so onCreateView can hand them to a view inflated later. Grip dragging runs
 * through onTouch, which turns screen positions into map coordinates, snaps them and writes the
 * result back into the grip's margins. Database observer callbacks are moved onto the UI thread
 * before they touch the views.
 */
package com.eldenia.map.opengl;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.levels.DrawLevels;
import com.eldenia.map.BaseAction;
import com.eldenia.map.GripManager;
import com.eldenia.map.GripPoint;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.MapValues;
import com.eldenia.map.PolyAction;
import com.eldenia.map.R;
import com.eldenia.map.ScrArea;
import com.eldenia.map.ScrLine;
import com.eldenia.map.SelectionRunnable;
import com.eldenia.map.SideGripPoint;
import com.eldenia.map.SnapPoint;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.TextAction;
import com.eldenia.map.TouchReactor;
import com.eldenia.map.google.ColorButton;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapObserver.JobDbObserver;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TriangleMesh;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.GeoPoint;

/**
 * Because onCreate retains the instance, these fields outlive configuration changes while
 * onCreateView inflates new views, which is why stored state is re-applied there.
 */
public class JavadOpenGLMapFragment extends Fragment implements
        MapComponent, MapLocationServices, TouchReactor, View.OnTouchListener,
        MapListener, StakeoutComponent, JobDbObserver, IWindowDrawUpdater {

    /**
     * Null until onCreateView finds a view with id drawopengl, and null for good if the layout
     * lacks it; every forwarding method reads it through getMapView and skips work when it is
     * null.
     */
    public DrawMapOpenGL _mView;
    /**
     * Also assigned into _mView._drawMapTexts, so the OpenGL view can reach the text view
     * directly.
     */
    public DrawMapTexts _mViewTexts;

    /**
     * Set only by the single-list setPoints while no view exists; getMapView consumes it once,
     * together with the four _init fields below, and then clears them all.
     */
    public boolean _shouldInitMapView = false;
    public List<MapItem> _initPoints;
    public List<ComplexMapItem> _initMapComplex;
    public TriangleMesh _initTriangles;
    /**
     * In this class it is only ever assigned null, so the deferred single-list call reaches the
     * views with a null completion.
     */
    public Runnable _initCompletition;
    /**
     * This and the stakeout fields below mirror the latest setter calls, so onCreateView can push
     * them into a view created after those calls.
     */
    public boolean _isStakeuout = false;
    public int _stakeoutType;
    public Coordinate _target;
    public Coordinate _target_c1;
    public Coordinate _target_c2;
    public boolean _target_show_second;
    public MapItemClickListener _map_item_click_listener;
    /**
     * Holds the most recent deferred four-argument setPoints call; onStart runs it once and clears
     * it.
     */
    public Runnable initCompletion = null;
    /**
     * Created in onCreateView and handed to both views as the same instance; setConvertAndFormat
     * dereferences it, so that method needs onCreateView to have run first.
     */
    public DrawWindowParams _drawWindowParams;
    /**
     * Read by updateColorButton; null or empty makes the color button show MapValues.currentColor
     * instead of a selection color.
     */
    public ArrayList<ComplexMapItem> selectedObjects;

    /**
     * At construction _mView is still null, so this call reaches getMapView, gets null and returns
     * without touching a view.
     */
    public JavadOpenGLMapFragment() {
        showCurrentLocation(true);
    }

    /**
     * Translates str through the hosting JavadActivity; when detached or hosted by any other
     * activity type the input is returned unchanged.
     */
    public String __(String str) {
        Activity act = getActivity();
        if (act == null)
            return str;
        if (act instanceof JavadActivity)
            return ((JavadActivity) act).__(str);
        return str;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fresh params object is made for every inflation and given to both views, so they
        // always share one instance.
        _drawWindowParams = new DrawWindowParams(ConvertAndFormat.getInstance());
        View layout = inflater.inflate(R.layout.canvas_texts_layout, container,
                false);

        // findViewById returns null when the layout has no such id; the text view is then skipped
        // and _mViewTexts keeps its old value.
        DrawMapTexts drawCanvas = (DrawMapTexts) layout
                .findViewById(R.id.drawcanvas);

        if (drawCanvas != null) {
            _mViewTexts = drawCanvas;
            _mViewTexts.setMapComponent(this);
            _mViewTexts.setInvalidateWindow(this);
            _mViewTexts.setDrawWindowParams(_drawWindowParams);
        }
        // _mView is assigned even when this lookup yields null, so the forwarding methods then
        // treat the map as absent.
        DrawMapOpenGL drawOpenGL = (DrawMapOpenGL) layout
                .findViewById(R.id.drawopengl);
        _mView = drawOpenGL;

        if (drawOpenGL != null) {
            // Linked first; this may hand over null if the drawcanvas lookup failed.
            drawOpenGL._drawMapTexts = _mViewTexts;
            // Replays state the setters stored while no view existed, so stakeout mode, target,
            // line and click listener survive a view being recreated.
            drawOpenGL.setStakeoutMode(_isStakeuout);
            drawOpenGL.setStakeTargetType(_stakeoutType);
            drawOpenGL.setStakePosition(_target);
            drawOpenGL.setStakeLine(_target_c1, _target_c2, _target_show_second);
            drawOpenGL.setMapComponent(this);
            drawOpenGL.setMapItemClickListener(_map_item_click_listener);
            drawOpenGL.setInvalidateWindow(this);
            drawOpenGL.setDrawWindowParams(_drawWindowParams);
        }
        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object alive across activity recreation; fields such as the stakeout
        // state therefore persist while views are rebuilt.
        setRetainInstance(true);
    }

    /**
     * Apart from returning _mView, this lazily applies the point list parked by the single-list
     * setPoints. Example: setPoints(list) with no view sets the flag; once a view exists, the next
     * call to any forwarding method, say zoomIn, goes through here, sends list with null complex
     * items, triangles and completion to both views, and clears the flag so it is applied once
     * only.
     */
    public DrawMapOpenGL getMapView() {
        if (_mView == null)
            return null;
        if (_mView != null && _shouldInitMapView) {
            _mView.setPoints(_initPoints, _initMapComplex, _initTriangles,
                    _initCompletition);
            _mViewTexts.setPoints(_initPoints, _initMapComplex, _initTriangles,
                    _initCompletition);
            _shouldInitMapView = false;
            _initPoints = null;
            _initMapComplex = null;
            _initTriangles = null;
            _initCompletition = null;
        }
        return _mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs the four-argument setPoints deferred while no view existed; by onStart onCreateView
        // has normally run, so the replayed call reaches the views.
        if (initCompletion != null) {
            initCompletion.run();
        }
        // Cleared after running so the same deferred call is not repeated on the next start.
        initCompletion = null;

        // The zoom buttons belong to the activity's layout, so a detached fragment has nothing to
        // wire.
        if (getActivity() == null)
            return;

        // Listeners are set again on every start; each replaces the previous one, so repeated
        // starts do not stack them.
        ImageView btnPlus = (ImageView) getActivity().findViewById(
                R.id.plusButton);
        if (btnPlus != null) {
            btnPlus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JavadOpenGLMapFragment.this.zoomIn();
                }
            });
        }
        ImageView btnMinus = (ImageView) getActivity().findViewById(
                R.id.minusButton);
        if (btnMinus != null) {
            btnMinus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JavadOpenGLMapFragment.this.zoomOut();
                }
            });
        }
        // Brings button images, status view and color button in line with the action active at
        // start.
        updateInterface();
    }

    /**
     * Calls both redraw methods of the OpenGL view, then invalidates the text overlay; either view
     * may be absent.
     */
    @Override
    public void invalidateAll() {
        if (_mView != null) {
            _mView.invalidate2();
            _mView.invalidateDrawView();
        }
        if (_mViewTexts != null) {
            _mViewTexts.invalidate();
        }
    }

    /**
     * Marks the button of the active action with its selbtn_ image and gives every other tool
     * button its plain image. The line and area branches also hide statusView; the line, poly and
     * text branches show a hint toast, which needs the activity to be a JavadActivity. With no
     * view, getActiveAction returns null and the last branch resets all images.
     */
    public void updateInterface() {
        if (getActivity() == null)
            return;

        BaseAction action = getActiveAction();
        // Branches are tested in order line, area, poly, text, so an action matching more than one
        // of these types takes the first.
        if (action instanceof ScrLine) {
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton))
                        .setImageResource(R.drawable.selbtn_measline);
            if (getActivity().findViewById(R.id.polyButton) != null)

                ((ImageView) getActivity().findViewById(R.id.polyButton))
                        .setImageResource(R.drawable.btn_poly);
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton))
                        .setImageResource(R.drawable.btn_measarea);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton))
                        .setImageResource(R.drawable.btn_text);
            if (getActivity().findViewById(R.id.statusView) != null)
                getActivity().findViewById(R.id.statusView).setVisibility(
                        View.INVISIBLE);
            ((JavadActivity) getActivity())
                    .showToastLong("Pick points on map to measure distance");
        } else if (action instanceof ScrArea) {
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton))
                        .setImageResource(R.drawable.selbtn_measarea);
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton))
                        .setImageResource(R.drawable.btn_measline);

            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton))
                        .setImageResource(R.drawable.btn_poly);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton))
                        .setImageResource(R.drawable.btn_text);
            if (getActivity().findViewById(R.id.statusView) != null)
                getActivity().findViewById(R.id.statusView).setVisibility(
                        View.INVISIBLE);
        } else if (action instanceof PolyAction) {
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton))
                        .setImageResource(R.drawable.selbtn_poly);
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton))
                        .setImageResource(R.drawable.btn_measarea);
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton))
                        .setImageResource(R.drawable.btn_measline);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton))
                        .setImageResource(R.drawable.btn_text);
            ((JavadActivity) getActivity())
                    .showToastLong("Pick points on map to add line");
        } else if (action instanceof TextAction) {
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton))
                        .setImageResource(R.drawable.btn_poly);
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton))
                        .setImageResource(R.drawable.btn_measarea);
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton))
                        .setImageResource(R.drawable.btn_measline);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton))
                        .setImageResource(R.drawable.selbtn_text);

            ((JavadActivity) getActivity())
                    .showToastLong("Pick points on map to add text");

        } else {
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton))
                        .setImageResource(R.drawable.btn_measline);
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton))
                        .setImageResource(R.drawable.btn_measarea);
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton))
                        .setImageResource(R.drawable.btn_poly);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton))
                        .setImageResource(R.drawable.btn_text);
        }

        // Runs for every action: line, poly and area buttons are always made visible and the info
        // button is removed from the layout with GONE.
        if (getActivity().findViewById(R.id.lineButton) != null)
            ((ImageView) getActivity().findViewById(R.id.lineButton))
                    .setVisibility(View.VISIBLE);
        if (getActivity().findViewById(R.id.polyButton) != null)
            ((ImageView) getActivity().findViewById(R.id.polyButton))
                    .setVisibility(View.VISIBLE);
        if (getActivity().findViewById(R.id.areaButton) != null)
            ((ImageView) getActivity().findViewById(R.id.areaButton))
                    .setVisibility(View.VISIBLE);
        if (getActivity().findViewById(R.id.infoButton) != null)
            getActivity().findViewById(R.id.infoButton).setVisibility(
                    View.GONE);
        // Relies on getActivity() being non-null, which the check at the top of this method
        // already ensures.
        updateColorButton();
    }

    // Shows the common color of the selection, 0 if the selected objects differ.
    public final void updateColorButton() {
        // Example: colors [A, A, B] start as A, the loop finds B at index 2 and sets 0; a single
        // selected object gives its own color and the loop is skipped.
        int color = 0;
        if (selectedObjects != null && selectedObjects.size() > 0) {
            color = selectedObjects.get(0).getColor();
            if (selectedObjects.size() > 1) {
                for (int i = 1; i < selectedObjects.size(); i++) {
                    if (color != selectedObjects.get(i).getColor()) {
                        color = 0;
                        break;
                    }
                }
            }
        } else
            color = MapValues.currentColor;
        // Unlike updateInterface, this does not check getActivity() itself, so callers need an
        // attached activity.
        ColorButton colorButton = (ColorButton) getActivity().findViewById(
                R.id.colorButton);
        if (colorButton != null)
            colorButton.setColor(color);
    }

    /**
     * The text view is updated only when the OpenGL view exists; otherwise both are filled later
     * by getMapView from the parked list.
     */
    @Override
    public void setPoints(List<MapItem> points) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null) {
            mapView.setPoints(points);
            if (_mViewTexts != null)
                _mViewTexts.setPoints(points);
        } else {
            // A second call before any view exists overwrites the first list, and the complex
            // items, triangles and completion are reset to null.
            _shouldInitMapView = true;
            _initPoints = points;
            _initMapComplex = null;
            _initTriangles = null;
            _initCompletition = null;
        }
    }

    /**
     * Unlike the single-list overload, this defers through initCompletion, which only onStart
     * runs, not through the getMapView flag.
     */
    @Override
    public void setPoints(final List<MapItem> points,
                          final List<ComplexMapItem> mapcomplex, final TriangleMesh triangles,
                          final Runnable completion) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null) {
            mapView.setPoints(points, mapcomplex, triangles, completion);
            // The text view gets a null completion, so completion is passed only to the OpenGL
            // view's setPoints.
            if (_mViewTexts != null)
                _mViewTexts.setPoints(points, mapcomplex, triangles, null);
        } else {
            // While no view exists, only the latest deferred call is kept and earlier calls are
            // replaced. onStart runs it once, and it then re-enters this method.
            initCompletion = new Runnable() {

                @Override
                public void run() {
                    setPoints(points, mapcomplex, triangles, completion);
                }
            };
        }
    }

    /**
     * Each view is checked on its own, so the text view is updated even when the OpenGL view is
     * missing.
     */
    @Override
    public void deletePoint(MapItem point) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.deletePoint(point);
        if (_mViewTexts != null)
            _mViewTexts.deletePoint(point);
    }

    @Override
    public void updateItem(MapItem item) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.updateItem(item);
        if (_mViewTexts != null)
            _mViewTexts.updateItem(item);
    }

    /**
     * Complex items are forwarded only to the OpenGL view here; the text view is not told.
     */
    @Override
    public void updateComplex(ComplexMapItem cObject) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.updateComplex(cObject);
    }

    @Override
    public void removeComplex(ComplexMapItem cObject) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.removeComplex(cObject);
    }

    @Override
    public void setMapListener(MapEventListener component) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.setMapListener(component);
    }

    /**
     * The text view's size takes priority; the OpenGL view is asked only without one, and 1.0 is
     * the fallback when neither exists.
     */
    @Override
    public double getTextSize() {
        if (_mViewTexts != null)
            return _mViewTexts.getTextSize();
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            return mapView.getTextSize();
        return 1.0f;
    }

    /**
     * point is dereferenced only when at least one view exists, and getCoordinateClone is called
     * separately for each view.
     */
    @Override
    public void zoomTo(MapItem point) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.zoomTo(point.getCoordinateClone());
        if (_mViewTexts != null) {
            Coordinate coord = point.getCoordinateClone();
            _mViewTexts.zoomTo(coord);
        }
    }

    @Override
    public void zoomTo(ArrayList<PointMapItem> points) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.zoomToPoints(points);
        if (_mViewTexts != null)
            _mViewTexts.zoomToPoints(points);
    }

    @Override
    public void zoomAllPoints() {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.zoomAllPoints();
        if (_mViewTexts != null)
            _mViewTexts.zoomAllPoints();
    }

    @Override
    public void zoomAll() {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.zoomAll();
        if (_mViewTexts != null)
            _mViewTexts.zoomAll();
    }

    @Override
    public void zoomIn() {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.zoomIn();
        if (_mViewTexts != null)
            _mViewTexts.zoomIn();
    }

    /**
     * Unlike zoomIn, this also calls invalidateAll after both views have zoomed.
     */
    @Override
    public void zoomOut() {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.zoomOut();
        if (_mViewTexts != null)
            _mViewTexts.zoomOut();
        invalidateAll();
    }

    /**
     * Needs an attached activity for the dialog builder; item labels go through __ for
     * translation.
     */
    @Override
    public void zoomMenu() {
        CharSequence[] list = {__("Zoom All Points"),
                __("Zoom All With Location")};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(__("Select Zoom"));
        builder.setItems(list, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The indices follow the order of list: 0 zooms to all points, 1 to all points
                // with the location.
                if (which == 0) {
                    zoomAllPoints();
                } else if (which == 1) {
                    zoomAll();
                }
            }
        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    @Override
    public void setActiveAction(BaseAction action) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.setActiveAction(action);
    }

    @Override
    public BaseAction getActiveAction() {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            return mapView.getActiveAction();
        return null;
    }

    /**
     * The color is kept in the static MapValues.currentColor, so every instance and
     * updateColorButton see the same value.
     */
    @Override
    public int getCurrentColor() {
        return MapValues.currentColor;
    }

    @Override
    public void setCurrentColor(int color) {
        MapValues.currentColor = color;
    }

    @Override
    public List<?> getSelectedObjects() {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            return mapView.getSelectedObjects();
        return null;
    }

    /**
     * The flag is stored after forwarding, so onCreateView can apply it to a view inflated later.
     */
    @Override
    public void setStakeoutMode(boolean isStakeuout) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.setStakeoutMode(isStakeuout);
        this._isStakeuout = isStakeuout;
    }

    @Override
    public void setConvertAndFormat(ConvertAndFormat cws) {
        _drawWindowParams.setConvertAndFormat(cws);
    }

    /**
     * Accepts a Coordinate, a PointMapItem or an IGeoPoint; any other type, including null,
     * returns null. An IGeoPoint becomes a WGS84 coordinate with height 0.
     */
    @Override
    public Point convertToScreen(Object c) {
        Coordinate coord = null;
        if (c instanceof Coordinate) {
            coord = ((Coordinate) c).clone();
        } else if (c instanceof PointMapItem) {
            coord = ((PointMapItem) c).getCoordinateClone();
        } else if (c instanceof IGeoPoint) {
            IGeoPoint gp = (IGeoPoint) c;
            coord = Coordinate.WGS84Coordinate(gp.getLatitude(),
                    gp.getLongitude(), 0.0f);
        }
        if (coord == null)
            return null;
        Point scrPnt = null;
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null) {

            // Its return value is not used; the projection below receives coord itself.
            ConvertAndFormat.getInstance().toCWSGrid(coord);

            Point3f coords = mapView.convertCoordinateToScreenWithOGL(coord);
            // The int casts truncate toward zero, e.g. 12.9 becomes 12 and -0.5 becomes 0; a null
            // projection leaves the result null.
            if (coords != null)
                scrPnt = new Point((int) coords.x, (int) coords.y);
        }
        return scrPnt;
    }

    /**
     * Returns null with no view; scrPoint is dereferenced only when a view exists.
     */
    @Override
    public Coordinate convertToMap(Point scrPoint) {
        Coordinate coord = null;

        DrawMapOpenGL mapView = getMapView();
        if (mapView != null) {
            ConvertAndFormat.getInstance();
            coord = mapView.convertScreenToCoordinate(scrPoint.x, scrPoint.y);
        }
        return coord;
    }

    @Override
    public float getMapScale() {

        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            return mapView.getMapScale();
        return 0.0f;
    }

    /**
     * The tolerance passed to GripManager's alignment and intersection snapping shrinks as the
     * scale grows. Example: scale 0 gives 20 / 1 = 20, scale 3 gives 20 / 8 = 2.5; with no view
     * getMapScale returns 0, so the result is 20.
     */
    @Override
    public double getSnapSize() {
        return 20.0 / Math.pow(2, getMapScale());
    }

    /**
     * Reads the view's drawing cache, shrinks the copy to fit 100 by 100 and writes it as PNG. Any
     * exception while copying or scaling is swallowed and leaves snaphshot null, so no file is
     * written.
     */
    @Override
    public void createSnapshot(String filePath) {
        GLSurfaceView mapView = getMapView();
        if (mapView != null) {
            mapView.setDrawingCacheEnabled(true);
            Bitmap snaphshot = null;
            try {
                snaphshot = Bitmap.createBitmap(mapView.getDrawingCache());
                snaphshot = scaleDown(snaphshot, 100, false);
            } catch (Exception e) {
            }
            // Runs whether or not the capture succeeded, so the drawing cache is always switched
            // off again.
            mapView.setDrawingCacheEnabled(false);

            if (snaphshot != null) {
                FileOutputStream stream;
                try {
                    stream = new FileOutputStream(filePath);
                    // PNG is lossless, so Android ignores the quality value 90 for this format.
                    snaphshot.compress(Bitmap.CompressFormat.PNG, 90, stream);
                    stream.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scales by one ratio so the longer side matches maxImageSize and the aspect ratio stays.
     * Example: 400 by 200 with 100 gives ratio min(0.25, 0.5) = 0.25, so 100 by 50; a smaller 50
     * by 20 gives ratio 2 and is enlarged to 100 by 40.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        // Returns null for a null bitmap or a zero side, which also keeps the divisions below from
        // dividing by zero.
        if (realImage == null || realImage.getWidth() == 0
                || realImage.getHeight() == 0)
            return null;
        float ratio = Math.min(maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width, height,
                filter);
    }

    public SnapPoint getSnapPoint() {

        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            return mapView.getSnapPoint();
        return null;
    }

    @Override
    public Coordinate snap(Coordinate mapPoint) {

        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            return mapView.snap(mapPoint);
        return null;
    }

    @Override
    public void showSnapPoint(float x, float y) {

        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.showSnapPoint(x, y);
    }

    @Override
    public void hideSnapPoint() {

        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.hideSnapPoint();
    }

    @Override
    public void selectAtPoint(Coordinate position, SelectionRunnable runnable) {
    }

    /**
     * Selects through the OpenGL view only; returns null with no view or, as far as this code
     * goes, whatever that view returns for no hit.
     */
    @Override
    public ComplexMapItem selectAtPoint(Coordinate position) {

        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            return mapView.selectComplexAtPoint(position);
        return null;
    }

    @Override
    public void addToSelection(ComplexMapItem item) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.addToSelection(item);

    }

    @Override
    public void moveGripToPosition(GripPoint grip, Coordinate c) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.moveGripToPosition(grip, c);
    }

    @Override
    public void setDrawTexts(boolean drawNames, boolean drawCodes,
                             boolean drawHeights) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.setDrawTexts(drawNames, drawCodes, drawHeights);
    }

    @Override
    public void moveToCurrentLocation() {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.moveToCurrentLocation();
    }

    @Override
    public void showCurrentLocation(boolean bEnabled) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.showCurrentLocation(bEnabled);
    }

    @Override
    public void setNorthDirection(float angle) {
    }

    /**
     * The inclinations arrive in radians and are converted to degrees before being handed to the
     * level view in the activity's layout.
     */
    @Override
    public void setLevels(LevelQ q) {
        if (getActivity() == null)
            return;
        DrawLevels levels = (DrawLevels) getActivity().findViewById(
                R.id.levelView);
        if (levels == null)
            return;
        levels.setLevels(DEG2RAD.Rad2Deg(q.getInclinationX()),
                DEG2RAD.Rad2Deg(q.getInclinationY()));
        levels.invalidate();
    }

    @Override
    public void showLevels(boolean bShow) {
        if (getActivity() == null)
            return;
        DrawLevels levels = (DrawLevels) getActivity().findViewById(
                R.id.levelView);
        // INVISIBLE hides the level view but keeps its space in the layout.
        if (levels != null && bShow)
            levels.setVisibility(View.VISIBLE);
        else if (levels != null)
            levels.setVisibility(View.INVISIBLE);
    }

    /**
     * Silently does nothing when detached or when the activity has no levelView.
     */
    @Override
    public void setLevelsSettings(boolean bCalibrated, boolean isCorrect,
                                  boolean isReject, boolean isLiftAndTilt, double maximumAngle) {
        if (getActivity() == null)
            return;
        DrawLevels levels = (DrawLevels) getActivity().findViewById(
                R.id.levelView);
        if (levels != null) {
            levels.setIsCalibrated(bCalibrated);
            levels.setCorrectMode(isCorrect, isReject, isLiftAndTilt);
            levels.setMaximumAngle(maximumAngle);
        }
    }

    @Override
    public void setPositionAndDirection(double latitude, double longitude,
                                        double angle) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.setPositionAndDirection(latitude, longitude, angle);
    }

    @Override
    public void setTsPositionAndDirection(double latitude, double longitude,
                                          double angle, boolean visible, double targetLat,
                                          double targetLon, boolean targetLineVisibility) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.setTsPositionAndDirection(latitude, longitude, angle,
                    visible, targetLat, targetLon, targetLineVisibility);
    }

    @Override
    public void setLocationHidden(LocationVisibility setLocationHidden) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.setLocationHidden(setLocationHidden);
    }

    @Override
    public void setPositionTracking(int value) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.setPositionTracking(value);
    }

    @Override
    public int getPositionTracking() {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            return mapView.getPositionTracking();
        return 0;
    }

    /**
     * Stored before forwarding, so onCreateView can pass the listener to a view inflated after
     * this call.
     */
    @Override
    public void setMapItemClickListener(MapItemClickListener listener) {
        _map_item_click_listener = listener;
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.setMapItemClickListener(listener);
    }

    /**
     * The finger position at ACTION_DOWN, in the grip view's own coordinates. getX and getY are
     * relative to the view, and the view moves with its margins, so each move measures the offset
     * from this grab point.
     */
    public float sx;

    public float sy = 0;

    // Drags a grip view, snapping it to nearby points, alignment lines or intersections.
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Assumes the grip sits in a FrameLayout; its margins place the grip on screen.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v
                .getLayoutParams();
        DrawMapOpenGL mapView = getMapView();
        // Without a map view the event is not consumed, so no move or up events follow for this
        // gesture.
        if (mapView == null)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                v.setLayoutParams(layoutParams);
                sx = event.getX();
                sy = event.getY();
                // Dragging a point grip hides the side grips; ACTION_UP shows them again.
                if (!(v instanceof SideGripPoint))
                    GripManager.hideSideGrips();
                break;
            case MotionEvent.ACTION_MOVE:
                // Adding the finger's shift relative to the grab point moves the view with the
                // finger. Example: topMargin 200, sy 10, event y 25 gives topMargin 215.
                layoutParams.topMargin = (int) (layoutParams.topMargin
                        + event.getY() - sy);
                layoutParams.leftMargin = (int) (layoutParams.leftMargin
                        + event.getX() - sx);

                v.setLayoutParams(layoutParams);
                // The grip's centre is used; e.g. leftMargin 100 and width 40 give screen x 120.
                Coordinate mapPoint = convertToMap(new Point(
                        layoutParams.leftMargin + v.getWidth() / 2,
                        layoutParams.topMargin + v.getHeight() / 2));

                Coordinate snapped = mapView.snap(mapPoint);

                Point scrPnt = null;
                // A PointMapItem is checked before a plain Coordinate, and its coordinate is
                // projected.
                if (snapped instanceof PointMapItem) {
                    scrPnt = convertToScreen(((PointMapItem) snapped)
                            .getCoordinateClone());
                } else if (snapped instanceof Coordinate) {
                    scrPnt = convertToScreen(snapped);
                }
                // A successful point snap shows the snap marker there and re-centres the grip on
                // it.
                if (scrPnt != null) {
                    mapView._snapPoint.X = scrPnt.x;
                    mapView._snapPoint.Y = scrPnt.y;
                    mapView._snapPoint.Visible = true;
                    mapView.invalidateDrawView();
                    layoutParams.topMargin = scrPnt.y - (v.getHeight() / 2);
                    layoutParams.leftMargin = scrPnt.x - (v.getWidth() / 2);
                    v.setLayoutParams(layoutParams);
                } else {
                    // No point snap: try to align the drag position with the extension points of
                    // this grip within getSnapSize.
                    mapView._snapPoint.Visible = false;
                    Coordinate snappped = mapPoint.clone();

                    GripPoint grip = (GripPoint) v;
                    ArrayList<Coordinate> extensionPoints = GripManager
                            .getExtensionPoints(grip);
                    int typeAligned = GripManager.alignPoint(grip.getCoordinate(),
                            snappped, extensionPoints, getSnapSize());
                    // A result above -1 means an alignment was found; the grip is then re-centred
                    // on snappped and that becomes the position used.
                    if (typeAligned > -1) {
                        // Passing a GeoPoint takes the IGeoPoint branch of convertToScreen, which
                        // sets the height to 0.
                        scrPnt = convertToScreen(new GeoPoint(snappped.lat(),
                                snappped.lon()));
                        layoutParams.topMargin = scrPnt.y - (v.getHeight() / 2);
                        layoutParams.leftMargin = scrPnt.x - (v.getWidth() / 2);
                        v.setLayoutParams(layoutParams);
                        snapped = snappped;
                    }

                    mapView.invalidateDrawView();
                }
                v.invalidate();

                if (snapped instanceof PointMapItem) {
                    ((PointMapItem) snapped).getCoordinateClone();
                }
                // A side grip always moves to the unsnapped mapPoint; point and alignment snapping
                // only affect where its view is drawn.
                if (v instanceof SideGripPoint) {
                    mapView.moveSideGripToPosition((SideGripPoint) v, mapPoint);
                    mapView.invalidate();
                } else {
                    GripPoint grip = (GripPoint) v;

                    // Intersection snapping is tried only when no point snap is showing, using the
                    // complex item under the finger.
                    if (!mapView._snapPoint.Visible) {
                        Coordinate cpnt = GripManager.snapToIntersection(grip,
                                mapView.selectComplexAtPoint(mapPoint),
                                mapPoint.clone(), getSnapSize());
                        if (cpnt != null) {
                            scrPnt = convertToScreen(cpnt);
                            mapView._snapPoint.X = scrPnt.x;
                            mapView._snapPoint.Y = scrPnt.y;
                            mapView._snapPoint.Visible = true;
                            mapView.invalidateDrawView();
                            snapped = cpnt;
                            layoutParams.topMargin = scrPnt.y
                                    - (v.getHeight() / 2);
                            layoutParams.leftMargin = scrPnt.x
                                    - (v.getWidth() / 2);

                            v.setLayoutParams(layoutParams);
                        }
                    }
                    // snapped is null when nothing matched, and then the raw mapPoint is used.
                    moveGripToPosition(grip,
                            (snapped != null) ? snapped.clone() : mapPoint);
                    mapView.invalidate();
                }
                break;
            // On release the new position is committed: a side grip commits both grips it joins
            // and shows all grips again; any other grip commits its own position, hides the snap
            // marker and shows the side grips again.
            case MotionEvent.ACTION_UP:
                if (v instanceof SideGripPoint) {
                    SideGripPoint side = (SideGripPoint) v;
                    mapView.setGripPosition(side.firstGrip);
                    mapView.setGripPosition(side.secondGrip);
                    GripManager.showSideGrips(this);
                    GripManager.showPointGrips(this);

                    mapView.invalidateDrawView();
                } else {
                    if (v instanceof GripPoint) {

                        mapView.setGripPosition((GripPoint) v);
                    }

                    mapView._snapPoint.Visible = false;
                    GripManager.showSideGrips(this);
                    mapView.invalidateDrawView();
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            default:
                break;
        }
        // Every action is consumed once a map view exists, so this listener keeps receiving the
        // move and up events of the gesture.
        return true;
    }

    /**
     * runOnUiThread runs at once when already on the UI thread and posts otherwise; a null item or
     * detached fragment drops the update.
     */
    @Override
    public void updateDbItem(final MapItem item) {
        if (getActivity() != null && item != null)
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    updateItem(item);
                }
            });
    }

    /**
     * Same threading rule as updateDbItem; removal reaches both views through deletePoint.
     */
    @Override
    public void removeDbItem(final MapItem item) {
        if (getActivity() != null && item != null)
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    deletePoint(item);
                }
            });
    }

    @Override
    public boolean supportsArcAction() {
        return false;
    }

    /**
     * Only the OpenGL view handles complex items, through removeComplex.
     */
    @Override
    public void removeDbComplex(final ComplexMapItem item) {
        if (getActivity() != null && item != null)
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    removeComplex(item);
                }
            });
    }

    /**
     * The stakeout setters below forward when a view exists and always store the value for
     * onCreateView.
     */
    @Override
    public void setStakeTargetType(int stakeoutType) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.setStakeTargetType(stakeoutType);
        _stakeoutType = stakeoutType;
    }

    @Override
    public void setStakePosition(Coordinate c) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.setStakePosition(c);
        _target = c;
    }

    @Override
    public void setStakeLine(Coordinate c1, Coordinate c2, boolean showSecond) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.setStakeLine(c1, c2, showSecond);
        _target_c1 = c1;
        _target_c2 = c2;
        _target_show_second = showSecond;
    }

    /**
     * Forwarded only; with no view the request is dropped and not stored.
     */
    @Override
    public void zoomTarget() {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.zoomTarget();
    }

    @Override
    public void setCurrentSurfaceTriangle(int current_triangle) {
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.setCurrentSurfaceTriangle(current_triangle);
    }

    /**
     * A GLSurfaceView must be told of the host's pause and resume so it can stop and restart its
     * render thread.
     */
    public void onPause() {
        super.onPause();
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.onPause();
    }

    public void onResume() {
        super.onResume();
        DrawMapOpenGL mapView = getMapView();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onTouchDown(float x, float y) {

    }

    @Override
    public void onTouchMove() {

    }

    @Override
    public void onTouchUp(float x, float y) {

    }

    @Override
    public boolean onScroll(ScrollEvent e) {
        return false;
    }

    @Override
    public boolean onZoom(ZoomEvent e) {
        return false;
    }

}
