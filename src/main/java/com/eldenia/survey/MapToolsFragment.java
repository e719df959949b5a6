/*
 * Drives the map toolbar over the survey and stakeout pages: onResume wires the toolbar buttons,
 * popups let the user pick a drawing or COGO action, a color or a location mode, and the chosen
 * BaseAction is installed on the map component found under R.id.map. Each action gets a Runnable
 * that it runs after a pick. The Runnable writes vertices to JobDB, refreshes the map item and
 * fills the StatusView with values and tappable positions whose callbacks recompute coordinates.
 * updateInterface is the shared refresh: it sets toolbar icons, visibility and animated positions
 * from the active action and the selection, then redraws the overlay and the color button. onTouch
 * drags grip views with snapping and shows the move length, bearing and area, while the static
 * show flags filter what resetPoints hands to the map.
 */
package com.eldenia.survey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.eldenia.catalog.Catalogs;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseAction;
import com.eldenia.map.CircleAction;
import com.eldenia.map.CogoCircles;
import com.eldenia.map.CogoIntersection;
import com.eldenia.map.CogoOffset;
import com.eldenia.map.CogoTraverse;
import com.eldenia.map.GripManager;
import com.eldenia.map.GripPoint;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.PolyAction;
import com.eldenia.map.ScrArea;
import com.eldenia.map.ScrLine;
import com.eldenia.map.ScrPos;
import com.eldenia.map.SelectionRunnable;
import com.eldenia.map.SideGripPoint;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.TextAction;
import com.eldenia.map.google.AddLineAction;
import com.eldenia.map.google.ColorButton;
import com.eldenia.photoaudio.image1.ColorView;
import com.eldenia.map.google.ColorsPopup;
import com.eldenia.map.google.InputPopup;
import com.eldenia.map.google.LineInfoActivity;
import com.eldenia.map.google.LineInfoPreferenceFragment;
import com.eldenia.map.google.StatusView;
import com.eldenia.map.teigha.JavadTeighaMapFragment;
import com.eldenia.selectpoint.SelectionListActivity;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSPointReference;
import com.eldenia.storage.VSVertex;
import com.eldenia.storage.gui.DesignPointActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.ScreenSizeUtils;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Map buttons for the survey/stakeout pages.
 */

@SuppressWarnings("UnusedReturnValue")
public class MapToolsFragment extends FromActivityFragment implements UpdateMapAfterUserInteraction, View.OnTouchListener {

    /**
     * These flags are static, so every instance and every screen shares them. resetPoints reads
     * them each time it runs to decide which point lists reach the map, so a change only appears
     * after the next resetPoints call.
     */
    static public boolean showTSPoints = true;
    static public boolean showSurveyPoints = true;
    static public boolean showRTKBasesPoints = true;
    static public boolean showDesignPoints = true;
    static public boolean showCatalogPoints = true;
    static public boolean showComplexObjects = true;
    /**
     * Only takes effect while surface stakeout is on. resetPoints checks isSurfaceStakeout before
     * it reads this flag, so turning it on in any other mode shows no triangles.
     */
    static public boolean showSurfaceTriangles = true;
    static public boolean showLocalizationPoints = true;
    /**
     * Written by the location popup listener from the tapped button. The map's own tracking mode
     * is set separately through setPositionTracking, so both must be changed together to stay in
     * step.
     */
    public int locTrackType = 0; // 0- position, 1 - location, 2- track loc

    /**
     * Finger position inside the grip view, recorded on ACTION_DOWN. onTouch subtracts it from
     * later events so the grip keeps the same offset under the finger instead of jumping its
     * corner to the touch point.
     */
    public float sx, sy = 0;
    /**
     * Chooses the readout onTouch builds while a grip is dragged. MOVE_GRIP_POLAR, the default,
     * shows move length, bearing and polygon area. MOVE_LINE_POLAR shows segment length and
     * bearing, and only for a grip that sits on a single line.
     */
    public GripManager.DragGripStatusMode gripStatus = GripManager.DragGripStatusMode.MOVE_GRIP_POLAR;

    /**
     * Kept as a field so the swatch click listener can dismiss the popup that showColorsPopup
     * opened.
     */
    public ColorsPopup popup;
    /**
     * Shared by showActionPopup and showLocationPopup. Each show replaces the reference, and each
     * click listener dismisses whatever popup the field holds at click time.
     */
    public PopupWindow actionPopup;
    /**
     * Optional hook that hides and shows the survey or stakeout controls and the status bar. Every
     * use checks it for null; setHideSurveyStakeoutToDraw sets it.
     */
    public UpdateSurveyStakeoutControlsToDraw _surveyStakeoutHider;
    /**
     * Receives the stake target built when the position tool's Stake button is tapped. When it is
     * null, that tap only clears the action.
     */
    public SetTargetInterface _setTargetInterface;

    @Override
    public void onCreate(Bundle state) {
        // Must run before the orientation is changed, because the base fragment setup comes first.
        super.onCreate(state);
        // Resets the stakeout orientation to NORTH_UP each time the fragment is created. A
        // COURSE_UP orientation chosen earlier through the location popup therefore does not
        // survive recreation.
        SurveySettings.getInstance().setStakeoutOrientation(SurveySettings.NorthType.NORTH_UP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout variant follows where the survey controls sit. updateInterface reads the same
        // setting to start the button column 250 dp down when the controls are on top, or 40 dp
        // down otherwise.
        boolean onTop = (SurveySettings.getInstance()._surveyControlOrientation == SurveySettings.SurveyControlOrientation.SURVEY_ON_TOP);
        View layout = inflater.inflate(onTop ? R.layout.layout_map_tools_top : R.layout.layout_map_tools_bottom, container, false);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs first so the location button's visibility and click listener reflect whether the
        // receiver has a current epoch before the layout pass below positions it.
        updatePositionButton();

        // All listeners below are bound to views looked up in the activity rather than in this
        // fragment's view. They are bound again on every resume, which replaces the previous
        // listeners.
        Activity activity = getActivity();

        activity.findViewById(R.id.colorButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is placed 800 px left of the display's right edge, 300 px down. On a
                // 1920 px wide display the anchor x is 1120; showColorsPopup then adds its offset
                // of 30 to give 1150.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                showColorsPopup(v, getActivity(), new Point(size.x - 800, 300));
            }
        });

        activity.findViewById(R.id.polyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button both starts and cancels: with an action active, a tap drops it
                // and restores the idle toolbar; with none, it opens the action chooser.
                MapComponent mapFragment = getMapFragment();

                if (mapFragment.getActiveAction() != null) {
                    mapFragment.setActiveAction(null);
                    updateInterface(true);
                    invalidateDrawView();
                } else {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    showActionPopup(v, getActivity(), new Point(size.x - 800, 300));
                }
            }
        });

        // A long press opens the location-mode popup 500 px left of the right edge, 400 px down.
        // Returning true marks the long press as consumed, so the click listener set in
        // updatePositionButton does not also fire.
        activity.findViewById(R.id.locButton).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MapComponent mapFragment = getMapFragment();
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                showLocationPopup(v, getActivity(), new Point(size.x - 500, 400));
                return true;
            }
        });

        activity.findViewById(R.id.undoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapComponent mapFragment = getMapFragment();

                // Undo only acts on a polyline or arc in progress and on an area measurement.
                // Every other action is left untouched.
                if (mapFragment == null)
                    return;
                if (mapFragment.getActiveAction() != null) {
                    if (mapFragment.getActiveAction() instanceof PolyAction) {
                        PolyAction polyAction = (PolyAction) mapFragment.getActiveAction();
                        // Removes the newest vertex from JobDB first, then refreshes the map item
                        // from it, then drops the action's own coordinate, so the stored object
                        // and the action stay in step. With three vertices, index 2 is removed. An
                        // empty list is ignored.
                        if (polyAction.mapObject.getVertices().size() > 0) {
                            JobDB.getInstance().removeComplexObjectVertex(polyAction.mapObject, polyAction.mapObject.getVertices().size() - 1);
                            mapFragment.updateComplex(polyAction.mapObject);
                            polyAction.removeCoordinate();

                            ((StatusView) getActivity().findViewById(R.id.statusView)).setStatusString("Segment Removed");

                            invalidateDrawView();
                        }
                    } else if (mapFragment.getActiveAction() instanceof ScrArea) {
                        // Area measurement is never written to JobDB, so undo only trims the
                        // in-memory coordinate list and redraws.
                        ScrArea areaAction = (ScrArea) mapFragment.getActiveAction();
                        areaAction.removeLastCoordinate();

                        invalidateDrawView();
                    }
                }
            }
        });

        // findViewById returns null when the inflated layout lacks the id, so the zoom buttons are
        // bound only when present.
        if (getActivity().findViewById(R.id.plusButton) != null) {
            getActivity().findViewById(R.id.plusButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapComponent mapFragment = getMapFragment();
                    mapFragment.zoomIn();
                }
            });
        }

        if (getActivity().findViewById(R.id.minusButton) != null) {
            getActivity().findViewById(R.id.minusButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapComponent mapFragment = getMapFragment();
                    mapFragment.zoomOut();
                }
            });

        }

        getActivity().findViewById(R.id.delButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapComponent mapFragment = getMapFragment();
                // A null selection list ends the handler before anything is deleted.
                if (mapFragment.getSelectedObjects() == null)
                    return;
                // Each selected object is cast to ComplexMapItem, removed from the job database
                // and removed from the map.
                for (Object obj : mapFragment.getSelectedObjects()) {
                    JobDB.getInstance().removeComplexObject((ComplexMapItem) obj);
                    mapFragment.removeComplex((ComplexMapItem) obj);
                    GripManager.getGripPoints(null, getActivity());
                }
                // The selection is cleared after the loop, so the following updateInterface finds
                // no selection and hides the delete and color buttons again.
                updateColorButton();
                mapFragment.getSelectedObjects().clear();
                updateInterface(true);
            }
        });

        // Passing false lays out the toolbar without hiding or showing the survey and stakeout
        // controls on resume.
        updateInterface(false);

        // Configures the tilt-level overlay from the current settings. setLevelsForMapFragment
        // does nothing when the map lacks location services.
        setLevelsForMapFragment(getMapFragment());

    }

    /**
     * Shows the location button only while the receiver has a current epoch, and hides it
     * otherwise. The click listener is rebound on every call.
     */
    public void updatePositionButton() {
        View view = getActivity().findViewById(R.id.locButton);
        if (view != null) {
            if (ReceiverModel.getInstance().hasCurrentEpoch()) {
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the fragment directly instead of through getMapFragment,
                        // because this handler needs the MapLocationServices interface, not
                        // MapComponent.
                        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.map);

                        if (fragment instanceof MapLocationServices) {
                            MapLocationServices mapFragment = (MapLocationServices) fragment;
                            // A tap while any tracking mode is on, meaning a value above 0,
                            // switches tracking off and refreshes the button icon. With tracking
                            // off, the tap recenters the map on the current location instead.
                            if (mapFragment.getPositionTracking() > 0) {
                                mapFragment.setPositionTracking(0);
                                updateInterface(false);
                            } else {
                                mapFragment.moveToCurrentLocation();
                            }
                        }
                    }
                });
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public MapComponent getMapFragment() {
        // Returns null both when the fragment is detached from its activity and when the fragment
        // under R.id.map does not implement MapComponent.
        if (getActivity() == null)
            return null;

        Fragment mapFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment instanceof MapComponent) {
            return (MapComponent) mapFragment;
        } else
            return null;
    }

    /**
     * Accepts any object so callers can pass the map fragment without casting. Only a
     * MapLocationServices instance is configured; anything else, including null, is ignored.
     */
    public void setLevelsForMapFragment(Object mapFragment) {

        if (mapFragment instanceof MapLocationServices) {

            MapLocationServices mapFrg = (MapLocationServices) mapFragment;

            ReceiverModel receiverModel = ReceiverModel.getInstance();
            SurveySettings surveySettings = SurveySettings.getInstance();
            SurveyModel surveyModel = SurveyModel.getInstance();

            // Levels are usable when at least one source is both available and chosen. Example:
            // the receiver has levels but the user chose the controller, and the controller has
            // none, so the result is false and the overlay is hidden.
            boolean isCompassLevelsAvailable =
                    (surveySettings.isCompassAndLevelsAvailableInReceiver() && surveySettings.isUseCompassAndLevelsFromReceiver()) ||
                            (surveySettings.isCompassAndLevelsAvailableInController() && surveySettings.isUseCompassAndLevelsFromController());

            if (isCompassLevelsAvailable && surveySettings.isShowCompassAndLevels()) {
                boolean isLevelsCalibrated = receiverModel.isLevelsCalibrated();
                boolean isDoPositionCorrectionByLevels = surveySettings._isDoPositionCorrectionByLevels;
                // With position correction by levels enabled, the larger corrected tilt limit
                // applies; otherwise the uncorrected limit applies.
                double maximumTiltAngle = isDoPositionCorrectionByLevels ?
                        surveySettings.getMaximumCorrectedTiltAngle() : surveySettings.getMaximumUncorrectedTiltAngle();

                mapFrg.setLevelsSettings(isLevelsCalibrated, isDoPositionCorrectionByLevels,
                        surveySettings.isRejectEpochsByLevel(), surveyModel.isLiftAndTiltActivated(), maximumTiltAngle);
                mapFrg.showLevels(true);
            } else {
                mapFrg.showLevels(false);
            }
        }
    }

    /**
     * Creates a circle complex object in JobDB up front with the current color, then installs a
     * CircleAction whose Runnable runs after each pick. With is3p true, mode 1 is set both right
     * after installation and again on every pick.
     */
    public void drawCircle(final boolean is3p) {
        final MapComponent mapFragment = getMapFragment();
        // The object exists in JobDB before any point is picked, so cancelling the action leaves
        // this record behind with no vertices.
        ComplexMapItem circleComplex = JobDB.getInstance().addComplexObject("", "", "", mapFragment.getCurrentColor(), VSComplexObject.CO_CIRCLE_INT);

        mapFragment.setActiveAction(new CircleAction(mapFragment, circleComplex, mapFragment.getCurrentColor(), new Runnable() {
            @Override
            public void run() {
                // update the last coordinate added
                final MapComponent mapFragment = getMapFragment();

                // The Runnable can fire after the action was replaced or the fragment detached.
                // These guards make it do nothing in that case instead of touching a stale action.
                if (mapFragment == null || mapFragment.getActiveAction() == null || getActivity() == null)
                    return;

                if (!(mapFragment.getActiveAction() instanceof CircleAction))
                    return;

                final CircleAction action = (CircleAction) mapFragment.getActiveAction();

                if (is3p) {
                    action.setCircleActionMode(1);
                }

                Coordinate coord = action.getLastCoordinate();
                MapItem mapItem = action.getLastMapItem();

                VSComplexObject mapObject = (VSComplexObject) action.mapObject;
                // Every pick is appended as a vertex. When the pick landed on an existing map
                // item, the vertex also keeps a reference to that item's database type and id.
                VSVertex vertex = new VSVertex(coord);
                // if we have a map item
                if (mapItem != null) {
                    vertex.point = new VSPointReference(mapItem.getDbType(), mapItem.getDbId());
                }

                if (mapObject.vertices != null) {
                    mapObject.vertices.add(vertex);
                }


                // get the center from Circle Action and set the radius to the map object parameter
                double radius = action.getRadius();
                Coordinate center = action.getCenter();

                // Once the action reports a positive radius and a center, vertex 0 is replaced by
                // the center and the radius goes into parameter. Picking A then B gives [A], then
                // [A, B], then [center, B]. Only at this point is the object written back to
                // JobDB.
                if (radius > 0 && center != null) {
                    mapObject.parameter = radius;
                    if (mapObject.vertices.size() > 0) {
                        // remove the first one (it was the center)
                        mapObject.vertices.remove(0);
                    }
                    // reinsert the new center in the vertices
                    mapObject.vertices.add(0, new VSVertex(center));

                    JobDB.getInstance().updateComplexObject(mapObject.dbid, mapObject, true, false);
                }

                // StatusView and map updates go through runOnUiThread. It runs the block at once
                // when already on the UI thread and queues it otherwise.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final MapComponent mapFragment = getMapFragment();
                        StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);

                        // Shows the label "Radius:", the current radius to three decimals and an
                        // empty slot. Only position 1, the radius value, is offered as a button.
                        statusView.setStatusStringsWithButtons(Arrays.asList(__("Radius:"), String.format("%.3f", action.getRadius()), ""), Arrays.asList(1), new StatusView.ParamRunnable() {
                            public void run(int button, String value) {
                                MapComponent mFragment = getMapFragment();

                                // A typed radius is ignored when it is blank, when no center
                                // exists yet, or when stringToHeight returns NaN for text it
                                // cannot parse.
                                if (button == 1 && value != null && value.trim().length() > 0) {
                                    // grab vertex array from polygon
                                    // modify
                                    // send change to JobDB
                                    if (action.getCenter() == null)
                                        return;

                                    CircleAction circleAction = action;
                                    VSComplexObject _mapObject = (VSComplexObject) circleAction.mapObject;
                                    Coordinate center = circleAction.getCenter();

                                    double radius = ConvertAndFormat.getInstance().stringToHeight(value);
                                    if (Double.isNaN(radius))
                                        return;

                                    action.setRadius(radius);
                                    _mapObject.parameter = radius;

                                    // Vertex 0 is replaced by the center again. If the center is
                                    // then the only vertex, a rim point is added due east at the
                                    // radius: a center at E 1000 with radius 5 gives a rim vertex
                                    // at E 1005. The object thus always keeps two vertices.
                                    if (_mapObject.vertices.size() > 0) {
                                        _mapObject.vertices.remove(0);
                                    }
                                    _mapObject.vertices.add(0, new VSVertex(center));
                                    if (_mapObject.vertices.size() == 1) {
                                        Coordinate crd = center.clone();
                                        crd.setE(crd.e() + radius);
                                        VSVertex vrtx = new VSVertex(crd);
                                        _mapObject.vertices.add(vrtx);
                                    }

                                    JobDB.getInstance().updateComplexObject(_mapObject.dbid, _mapObject, true, false);

                                    mFragment.updateComplex(action.mapObject);
                                } else if (button == 2) {

                                    statusView.setStatusString("Tap 3 Point For Circle");

                                    action.setCircleActionMode(1);
                                    if (action.getRadius() > 0 && action.getCenter() != null) {

                                        CircleAction circleAction = action;
                                        VSComplexObject _mapObject = (VSComplexObject) circleAction.mapObject;
                                        _mapObject.parameter = circleAction.getRadius();

                                        JobDB.getInstance().updateComplexObject(_mapObject.dbid, _mapObject, true, false);

                                        mFragment.updateComplex(action.mapObject);
                                    }
                                }

                            }

                        });

                        // Redraws the circle after the status line is set, so the map shows the
                        // vertex list as updated by this pick.
                        mapFragment.updateComplex(action.mapObject);
                    }
                });
            }
        }));


        // Reads back the action just installed, so mode 1 is in place before the first pick and
        // not only after it.
        CircleAction action = (CircleAction) mapFragment.getActiveAction();

        if (is3p) {
            action.setCircleActionMode(1);
        }

    }

    /**
     * Creates an arc or polyline complex object in JobDB. The third argument is "arc" for arcs and
     * empty for polylines. It then installs a PolyAction whose Runnable stores each pick and shows
     * the last segment's length and angle.
     */
    public void drawPoly(boolean isArc) {
        final MapComponent mapFragment = getMapFragment();

        ComplexMapItem polyComplex;
        if (isArc) {
            polyComplex = JobDB.getInstance().addComplexObject("", "", "arc", mapFragment.getCurrentColor(), VSComplexObject.CO_ARC_INT);
        } else {
            polyComplex = JobDB.getInstance().addComplexObject("", "", "", mapFragment.getCurrentColor(), VSComplexObject.CO_POLYLINE_INT);
        }

        mapFragment.setActiveAction(new PolyAction(mapFragment, polyComplex, mapFragment.getCurrentColor(), new Runnable() {
            @Override
            public void run() {
                // update the last coordinate added

                final MapComponent mapFragment = getMapFragment();

                if (mapFragment == null || mapFragment.getActiveAction() == null || getActivity() == null)
                    return;

                if (!(mapFragment.getActiveAction() instanceof PolyAction))
                    return;

                final PolyAction polyAction = (PolyAction) mapFragment.getActiveAction();
                Coordinate coord = polyAction.getLastCoordinate();
                MapItem mapItem = polyAction.getLastMapItem();

                // A pick that snapped to a map item is stored as a reference to that item.
                // Otherwise the coordinate is stored in its own coordinate system, with WGS84
                // assumed when csid is null.
                if (mapItem != null) {
                    JobDB.getInstance().addComplexObjectVertex(polyAction.mapObject, mapItem.getDbType(), mapItem.getDbId());
                } else {
                    if (coord.csid == null || coord.csid.equals(Coordinate.WGS84GUID()))
                        JobDB.getInstance().addComplexObjectVertex(polyAction.mapObject, Coordinate.WGS84GUID().guid, coord.lat(), coord.lon(), coord.alt());
                    else
                        JobDB.getInstance().addComplexObjectVertex(polyAction.mapObject, coord.csid.guid, coord.lat(), coord.lon(), coord.alt());

                    // update the previous item
                    if (polyAction.coordinateCount() > 1) {
                        Coordinate prevcoord = polyAction.getCoordinateAt(polyAction.coordinateCount() - 2);
                        JobDB.getInstance().modifyComplexObjectVertex(polyAction.mapObject, polyAction.coordinateCount() - 2, prevcoord.csid != null ? prevcoord.csid.guid : Coordinate.WGS84GUID().guid, prevcoord.lat(), prevcoord.lon(), prevcoord.alt());
                    }
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final MapComponent mapFragment = getMapFragment();
                        mapFragment.updateComplex(polyAction.mapObject);

                        StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);

                        PolyAction activeAction = (PolyAction) mapFragment.getActiveAction();
                        double dist = 0, bearing = 0;
                        String distStr = "", bearingStr = "";

                        // Needs at least two stored vertices. The readout always describes the
                        // newest segment, running from the second-to-last vertex to the last.
                        if (polyAction != null && polyAction.mapObject != null && polyAction.mapObject.getVertices() != null && polyAction.mapObject.getVertices().size() > 1) {
                            Coordinate coord = polyAction.mapObject.getVertices().get(polyAction.mapObject.getVertices().size() - 2).getCoordinateClone();
                            Coordinate trgcoord = polyAction.mapObject.getVertices().get(polyAction.mapObject.getVertices().size() - 1).getCoordinateClone();

                            // A geographic working system is converted to its grid, and any other
                            // to the working system itself, so bearing and distance are computed
                            // on grid values rather than on latitude and longitude.
                            if (ConvertAndFormat.getInstance().getCWS().isGeographical()) {
                                ConvertAndFormat.getInstance().toCWSGrid(coord);
                                ConvertAndFormat.getInstance().toCWSGrid(trgcoord);
                            } else {
                                ConvertAndFormat.getInstance().toCWS(coord);
                                ConvertAndFormat.getInstance().toCWS(trgcoord);
                            }

                            bearing = CoGoMath.InverseTaskBearing(coord, trgcoord);
                            dist = CoGoMath.InverseTaskDistance(coord, trgcoord);

                            distStr = ConvertAndFormat.getInstance().heightToString(dist);

                            String angleSymbolStr = __(" \u2220 ");

                            // In snap mode 3 with at least three vertices, the label becomes " @ "
                            // and the angle becomes relative to the previous segment: the new
                            // bearing minus the previous segment's bearing. A previous bearing of
                            // 90° and a new one of 120° show 30.000.
                            if (polyAction.getSnapMode() == 3) {
                                if (polyAction.mapObject.getVertices().size() > 2) {
                                    angleSymbolStr = __(" @ ");
                                    Coordinate coord2 = polyAction.mapObject.getVertices().get(polyAction.mapObject.getVertices().size() - 3).getCoordinateClone();
                                    if (ConvertAndFormat.getInstance().getCWS().isGeographical())
                                        ConvertAndFormat.getInstance().toCWSGrid(coord2);
                                    else
                                        ConvertAndFormat.getInstance().toCWS(coord2);

                                    bearing = bearing - CoGoMath.InverseTaskBearing(coord2, coord);
                                }
                            }

                            // Converts radians to degrees with a US locale so the decimal mark is
                            // always a dot. π/2 becomes "90.000".
                            bearingStr = String.format(Locale.US, "%.3f", bearing * 180 / Math.PI);

                            // Positions 1, 3 and 4 are the tappable entries: 1 holds the length, 3
                            // the angle and 4 the Point label. The callback branches on the same
                            // three numbers.
                            statusView.setStatusStringsWithButtons(Arrays.asList(__("Hor.Length:"), distStr, angleSymbolStr, bearingStr, "Point"), Arrays.asList(1, 3, 4), new StatusView.ParamRunnable() {
                                public void run(int button, String value) {
                                    final MapComponent mapFragment = getMapFragment();

                                    // Values are recomputed from the current vertices at tap time
                                    // rather than captured when the status was shown, so an edit
                                    // always acts on the newest segment even after further picks.
                                    if (polyAction == null || polyAction.mapObject == null || polyAction.mapObject.getVertices().size() <= 1)
                                        return;
                                    final Coordinate coord = polyAction.mapObject.getVertices().get(polyAction.mapObject.getVertices().size() - 2).getCoordinateClone();
                                    final Coordinate trgcoord = polyAction.mapObject.getVertices().get(polyAction.mapObject.getVertices().size() - 1).getCoordinateClone();
                                    double snapbearing = 0;

                                    // The base for a typed angle is 0, which means an absolute
                                    // bearing. In snap mode 3 with a prior segment, it is that
                                    // segment's bearing, so the typed value is an angle relative
                                    // to it.
                                    if (polyAction.getSnapMode() == 3) {
                                        if (polyAction.mapObject.getVertices().size() > 2) {

                                            Coordinate coord2 = polyAction.mapObject.getVertices().get(polyAction.mapObject.getVertices().size() - 3).getCoordinateClone();
                                            if (ConvertAndFormat.getInstance().getCWS().isGeographical())
                                                ConvertAndFormat.getInstance().toCWSGrid(coord2);
                                            else
                                                ConvertAndFormat.getInstance().toCWS(coord2);

                                            snapbearing = CoGoMath.InverseTaskBearing(coord2, coord);
                                        }
                                    }

                                    if (ConvertAndFormat.getInstance().getCWS().isGeographical()) {
                                        ConvertAndFormat.getInstance().toCWSGrid(coord);
                                        ConvertAndFormat.getInstance().toCWSGrid(trgcoord);
                                    } else {
                                        ConvertAndFormat.getInstance().toCWS(coord);
                                        ConvertAndFormat.getInstance().toCWS(trgcoord);
                                    }

                                    double bearing = CoGoMath.InverseTaskBearing(coord, trgcoord);
                                    double dist = CoGoMath.InverseTaskDistance(coord, trgcoord);

                                    if (button == 1) {
                                        // An empty entry is ignored.
                                        if (value.equals("")) return;

                                        // Button 1 keeps the segment's bearing and moves the end
                                        // point to the typed distance from the start, copying the
                                        // old end's height. A 5-unit segment with 10 typed moves
                                        // its end to 10 units out along the same line.
                                        double brln = bearing;
                                        double newdist = ConvertAndFormat.getInstance().stringToHeight(value);
                                        Coordinate newcoord = CoGoMath.DirectTask(coord, brln, 0, newdist, 0);
                                        newcoord.c[2] = trgcoord.c[2];
                                        ConvertAndFormat.getInstance().toCWS(newcoord);
                                        // JobDB and the action's coordinate list are both updated
                                        // at the last index, so undo and later picks see the moved
                                        // end point.
                                        JobDB.getInstance().modifyComplexObjectVertex(polyAction.mapObject, polyAction.mapObject.getVertices().size() - 1, newcoord.csid.guid, newcoord.lat(), newcoord.lon(), newcoord.alt());
                                        polyAction.modifyCoordinateAt(newcoord, polyAction.coordinateCount() - 1);

                                        mapFragment.updateComplex(polyAction.mapObject);
                                    } else if (button == 3) {
                                        if (value.equals("")) return;

                                        // The typed angle is read in degrees, converted to radians
                                        // and added to snapbearing. The end point is then placed
                                        // at the unchanged length along the new bearing.
                                        double brln = snapbearing + DEG2RAD.Deg2Rad(ConvertAndFormat.getInstance().stringToAngle(value));
                                        Coordinate newcoord = CoGoMath.DirectTask(coord, brln, 0, dist, 0);
                                        ConvertAndFormat.getInstance().toCWS(newcoord);
                                        JobDB.getInstance().modifyComplexObjectVertex(polyAction.mapObject, polyAction.mapObject.getVertices().size() - 1, newcoord.csid.guid, newcoord.lat(), newcoord.lon(), newcoord.alt());
                                        polyAction.modifyCoordinateAt(newcoord, polyAction.coordinateCount() - 1);

                                        mapFragment.updateComplex(polyAction.mapObject);
                                    } else if (button == 4) {
                                        // Button 4 stores the segment's end as a new job point,
                                        // named by generateNextDesignPointNameForAdd, after
                                        // converting a copy to the working system.
                                        String name = JobDB.getInstance().generateNextDesignPointNameForAdd("");
                                        Coordinate pntCoord = trgcoord.clone();
                                        ConvertAndFormat.getInstance().toCWS(pntCoord);

                                        JobDB.getInstance().addToJob(name, "", "", pntCoord);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }));

        // Switches the toolbar to the line-drawing layout and hides the survey or stakeout
        // controls.
        updateInterface(true);
    }

    /**
     * Dispatches a tap in the action popup by view id. Each branch installs one action on the map,
     * or starts drawing through drawPoly or drawCircle, and sets its first prompt. An unknown id
     * does nothing.
     */
    public void actionButtonClick(final int id) {
        MapComponent mapFragment = getMapFragment();

        if (id == R.id.textButton) {
            // The text tool: after a pick, the Runnable asks for text on the UI thread and, on OK,
            // creates a text object anchored at the picked coordinate.
            mapFragment.setActiveAction(new TextAction(new Runnable() {
                @Override
                public void run() {
                    // ask for the text and add it at the picked position
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInputPopup(new InputPopup.InputRunnable() {
                                @Override
                                public void run(String s) {
                                    final MapComponent mapFragment = getMapFragment();

                                    TextAction action = (TextAction) mapFragment.getActiveAction();
                                    // Returns when the action was cleared while the input dialog
                                    // was open.
                                    if (action == null) return;

                                    ComplexMapItem textNode = null;
                                    double textSize = mapFragment.getTextSize();

                                    Coordinate textPos = action.getLastCoordinate();

                                    // For a pick outside WGS84, the map text size is turned into a
                                    // longitude span. A copy shifted east by the size and the pick
                                    // itself are both converted to WGS84, and their longitude
                                    // difference becomes the stored size. The anchor is stored in
                                    // WGS84 as well.
                                    if (textPos.csid != null && !textPos.csid.equals(Coordinate.WGS84GUID())) {
                                        Coordinate textPos2 = textPos.clone();
                                        textPos2.setLon(textPos2.lon() + textSize);
                                        ConvertAndFormat.getInstance().toWGS84(textPos2);
                                        Coordinate textPos1 = textPos.clone();
                                        ConvertAndFormat.getInstance().toWGS84(textPos1);

                                        textNode = JobDB.getInstance().addTextComplexObject(s, (float) Math.abs(textPos2.lon() - textPos1.lon()), mapFragment.getCurrentColor());
                                        JobDB.getInstance().addComplexObjectVertex(textNode, textPos1.csid.guid, textPos1.lat(), textPos1.lon(), textPos1.alt());
                                    } else {
                                        // A WGS84 pick uses the map text size unchanged and stores
                                        // the pick as given.
                                        textNode = JobDB.getInstance().addTextComplexObject(s, (float) textSize, mapFragment.getCurrentColor());
                                        JobDB.getInstance().addComplexObjectVertex(textNode, textPos.csid.guid, textPos.lat(), textPos.lon(), textPos.alt());
                                    }

                                    // Clears the action after one text is stored, so each tap of
                                    // the text tool places a single label.
                                    mapFragment.setActiveAction(null);
                                    mapFragment.updateComplex(textNode);

                                    updateInterface(true);
                                }
                            });
                        }
                    });
                }
            }));
            updateInterface(true);
        } else if (id == R.id.polyButton) {
            drawPoly(false);
        } else if (id == R.id.circleEntButton || id == R.id.circle3EntButton) {
            // circle3EntButton gives is3p true, the three-point mode; circleEntButton gives the
            // two-point mode.
            drawCircle(id != R.id.circleEntButton);
            StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);
            if (id == R.id.circleEntButton)
                statusView.setStatusString(__("Pick 2 points to define circle"));
            else
                statusView.setStatusString(__("Pick 3 points to define circle"));
        } else if (id == R.id.arcButton) {
            drawPoly(true);
            StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);
            statusView.setStatusString(__("Pick points on map to draw arc"));
        } else if (id == R.id.areaButton) {
            // The area tool: after each pick, the Runnable shows area and perimeter with a More
            // button. More opens a dialog offering Edit, Create Node Points and Close.
            mapFragment.setActiveAction(new ScrArea(mapFragment, new Runnable() {
                @Override
                public void run() {

                    final MapComponent mapFragment = getMapFragment();
                    if (mapFragment == null) return;

                    final StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);
                    final ScrArea act = (ScrArea) mapFragment.getActiveAction();

                    statusView.setStatusStringsWithButtons(Arrays.asList(String.format(__("Selected Area: %s Perimeter: %s"), act.getAreaString(), act.getPerimeterString()), __("More")), Arrays.asList(1), new StatusView.ParamRunnable() {
                        public void run(int button, String value) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                            dialogBuilder.setTitle(String.format(__("What to do with selected area?")));

                            List<CharSequence> l = new ArrayList<>(Arrays.asList(__("Edit"), __("Create Node Points"), __("Close")));

                            dialogBuilder.setItems(l.toArray(new CharSequence[l.size()]), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (i == 0) {
                                        // Edit passes the area's coordinates to
                                        // SelectionListActivity through its static field before
                                        // starting it with request code 49. The list is shared
                                        // without a copy.
                                        Intent intent = new Intent(getActivity(), SelectionListActivity.class);
                                        SelectionListActivity.resultArray = castToObjectArrayList(act.getCoordinates());
                                        startActivityForResult(intent, 49);
                                    }
                                    if (i == 1) {
                                        // Create Node Points asks for a name prefix and stores one
                                        // design point per area vertex.
                                        showInputNamePopup(new InputPopup.InputRunnable() {
                                            @Override
                                            public void run(String name) {
                                                ArrayList<Coordinate> coords = act.getCoordinates();
                                                for (int k = 0; k < coords.size(); k++) {
                                                    // Bumps the name with NameGenerator until no design
                                                    // point uses it. The name carries across iterations,
                                                    // so each later vertex starts from the last used
                                                    // name, finds it taken and moves on to the next free
                                                    // one.
                                                    while (true) {
                                                        if (JobDB.getInstance().findDesignPoint(name) != null) {
                                                            name = NameGenerator.generateNextName(name);
                                                        } else break;
                                                    }
                                                    DesignPoint designPoint = new DesignPoint();
                                                    designPoint.name = name;
                                                    Coordinate coord = coords.get(k).clone();
                                                    ConvertAndFormat.getInstance().toWGS84(coord);
                                                    designPoint.setCoordinates(coords.get(k));
                                                    JobDB.getInstance().storeDesignPoint(designPoint);
                                                    // Runs after each stored point, so the map reloads
                                                    // all point lists once per vertex.
                                                    resetPoints();
                                                }
                                            }
                                        });
                                    }
                                }
                            });

                            AlertDialog modeDialog = dialogBuilder.create();
                            modeDialog.show();
                        }

                    });
                }
            }));

            // Switches the toolbar to the area layout and redraws so the empty measurement overlay
            // appears at once.
            updateInterface(true);
            invalidateDrawView();
        } else if (id == R.id.posButton) {
            // The position tool: after a pick, the Runnable shows the picked coordinate in the
            // working system, with a button that either stakes the point or adds it as a design
            // point.
            mapFragment.setActiveAction(new ScrPos(mapFragment, getActivity(), new Runnable() {
                @Override
                public void run() {

                    final MapComponent mapFragment = getMapFragment();
                    if (mapFragment == null) return;

                    final StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);
                    final ScrPos act = (ScrPos) mapFragment.getActiveAction();

                    final Coordinate coord = act.getPosition().clone();
                    ConvertAndFormat.getInstance().toCWS(coord);

                    String addDesign = __("Add design");

                    // The button reads "Stake" only while point stakeout is active and the
                    // receiver has a current epoch; otherwise it reads "Add design".
                    if (SurveySettings.getInstance().isPointStakeout() && ReceiverModel.getInstance().hasCurrentEpoch()) // stake point check
                    {
                        addDesign = __("Stake");
                    }

                    List<String> coordStrings = Arrays.asList(String.format(__("%1$.3f : %2$.3f"),
                            coord.lat(), coord.lon()), addDesign);
                    // The height is shown as a third value only when the picked height is
                    // non-zero.
                    if (act.getPosition().c[2] != 0) {

                        coordStrings = Arrays.asList(String.format(__("%1$.3f : %2$.3f : %3$.3f"),
                                coord.lat(), coord.lon(), coord.alt()), addDesign);
                    }

                    statusView.setStatusStringsWithButtons(
                            coordStrings,
                            Arrays.asList(1), new StatusView.ParamRunnable() {
                                public void run(int button, String value) {
                                    SurveySettings setup = SurveySettings.getInstance();
                                    MapComponent mFragment = getMapFragment();

                                    // The stake condition is checked again at tap time, since the
                                    // stakeout mode or the epoch may have changed after the status
                                    // line was built. If it no longer holds, the tap falls through
                                    // to adding a design point.
                                    if (button == 1 && setup != null && setup.isPointStakeout() && ReceiverModel.getInstance().hasCurrentEpoch()) {
                                        String[] coords = ConvertAndFormat.getInstance().coordinateToStrings(coord.clone());

                                        SelectedPoint stkPoint = new SelectedPoint();
                                        stkPoint.cooordinate = coord;
                                        // The name joins the formatted values with no separator:
                                        // with coordinate strings 100 and 200 it reads N:100E:200.
                                        stkPoint.name = "N:" + coords[0] + "E:" + coords[1];
                                        stkPoint.code = "";
                                        stkPoint.description = "";
                                        stkPoint.dataSource = new SelectPointDataSource("DESIGN", SelectPointDataSource.DataSourceType.DESIGN);

                                        if (_setTargetInterface != null) {
                                            _setTargetInterface.setTargetFromMap(stkPoint);
                                        }
                                        mFragment.setActiveAction(null);
                                        updateInterface(true);
                                    } else if (button == 1) {
                                        Intent intent = new Intent(getActivity(), DesignPointActivity.class);
                                        intent.putExtra("PointType", "design");
                                        intent.putExtra("IsNewPoint", true);
                                        intent.putExtra("InitX", coord.lat());
                                        intent.putExtra("InitY", coord.lon());
                                        intent.putExtra("InitZ", coord.alt());
                                        // Opens the design point editor prefilled with the picked
                                        // coordinate, using request code 45.
                                        startActivityForResult(intent, 45);
                                    }
                                }
                            });
                }
            }));
        } else if (id == R.id.lineButton) {
            // The line tool: after each pick, the Runnable shows the horizontal length text from
            // the action, with a More button.
            mapFragment.setActiveAction(new ScrLine(mapFragment, getActivity(), new Runnable() {
                @Override
                public void run() {

                    final MapComponent mapFragment = getMapFragment();
                    if (mapFragment == null) return;

                    // Returns early when no status view can be found, so a pick in a layout
                    // without one only updates the line.
                    if (findViewById(R.id.statusView) == null) return;
                    final StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);
                    final ScrLine act = (ScrLine) mapFragment.getActiveAction();

                    List<String> statusString = Arrays.asList(String.format(__("Horizontal Length: %s"), act.textString), __("More"));

                    if (statusView != null) {

                        statusView.setStatusStringsWithButtons(statusString, Arrays.asList(1), new StatusView.ParamRunnable() {
                            public void run(int button, String value) {

                                if (button == 1) {
                                    Intent intent = new Intent(getActivity(), LineInfoActivity.class);
                                    // More hands the live action to LineInfoPreferenceFragment
                                    // through its static field before starting LineInfoActivity.
                                    LineInfoPreferenceFragment.lineObject = act;
                                    startActivity(intent);
                                }
                            }

                        });
                    }
                }
            }));
        } else if (id == R.id.traverseButton) {
            // The traverse tool: until two points are picked, the Runnable only prompts. After
            // that it offers a distance, an angle and Add Design, and computes a point continuing
            // from the last picked segment.
            mapFragment.setActiveAction(new CogoTraverse(mapFragment, getActivity(), new Runnable() {
                @Override
                public void run() {

                    final MapComponent mapFragment = getMapFragment();
                    if (mapFragment == null) return;

                    final CogoTraverse act = (CogoTraverse) mapFragment.getActiveAction();

                    final StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);
                    // Fewer than two line coordinates means the base segment is not complete yet,
                    // so only the prompt is shown.
                    if ((act.getLineCoordinates() == null) || (act.getLineCoordinates().length <= 1)) {
                        statusView.setStatusString(__("Pick 2 Points On Map"));
                        return;
                    }
                    Coordinate coord = act.getLineCoordinates()[act.getLineCoordinates().length - 1];
                    Coordinate coord2 = act.getLineCoordinates()[act.getLineCoordinates().length - 2];

                    List<String> statusStrings = Arrays.asList(String.format(__("Pick Point:")));

                    statusView.setStatusStringsWithButtons(Arrays.asList(__("Traverse:"), "0.0", __("Angle:"), "0.0", __("Add Design")), Arrays.asList(1, 3, 4), new StatusView.ParamRunnable() {
                        public void run(int button, String value) {

                            // Button 4 opens the design point editor with the computed traverse
                            // point in the working system. It does nothing until a point has been
                            // computed.
                            if (button == 4) {

                                Coordinate trgcoord = null;

                                if (act != null && act.getTraverseCoord() != null) {
                                    trgcoord = act.getTraverseCoord().clone();
                                }

                                if (trgcoord != null) {
                                    Coordinate addPoint = trgcoord;
                                    ConvertAndFormat.getInstance().toCWS(addPoint);

                                    Intent intent = new Intent(getActivity(), DesignPointActivity.class);
                                    intent.putExtra("PointType", "design");
                                    intent.putExtra("IsNewPoint", true);
                                    intent.putExtra("InitX", addPoint.lat());
                                    intent.putExtra("InitY", addPoint.lon());
                                    intent.putExtra("InitZ", addPoint.alt());
                                    startActivityForResult(intent, 45);
                                }
                            }

                            // An empty value stops here. This also applies after button 4, which
                            // passes through this check.
                            if (value.equals("")) return;
                            if (button == 1 || button == 3) {
                                double dist = 0, rot = 0;
                                // Both fields are read from the status strings whichever one was
                                // edited, so changing the distance keeps the angle and changing
                                // the angle keeps the distance. An empty field counts as 0.
                                ArrayList<String> strings = statusView.getStatusStrings();
                                if (strings.size() > 3) {

                                    ConvertAndFormat capf = ConvertAndFormat.getInstance();
                                    dist = !strings.get(1).equals("") ? capf.stringToHeight(strings.get(1)) : 0;
                                    // The angle is typed in degrees and converted to radians: 90
                                    // becomes π/2.
                                    rot = !strings.get(3).equals("") ? (capf.stringToAngle(strings.get(3)) / 180 * Math.PI) : 0;

                                    if (Double.isNaN(dist) || Double.isNaN(rot))
                                        return;

                                    // The new point starts at the last picked point, heading along
                                    // the last segment's bearing plus the rotation, for the given
                                    // distance. With a segment heading 0°, an angle of 90 and a
                                    // distance of 10, the result lies 10 units from the last point
                                    // at 90°.
                                    Coordinate[] coords = act.getLineCoordinates();
                                    Coordinate c = coords[coords.length - 1].clone();
                                    Coordinate c2 = coords[coords.length - 2].clone();
                                    ConvertAndFormat.getInstance().toCWSGrid(c);
                                    ConvertAndFormat.getInstance().toCWSGrid(c2);
                                    double bearing = CoGoMath.InverseTaskBearing(c2, c);
                                    Coordinate result = CoGoMath.DirectTask(c, bearing + rot, 0, dist, 0);

                                    // Storing the result lets the overlay draw it and lets Add
                                    // Design pick it up.
                                    act.setTarverseCoord(result);
                                    invalidateDrawView();
                                }
                            }
                        }
                    });
                }
            }));
            StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);
            // First prompt, shown before any pick.
            statusView.setStatusString(__("Pick 2 Points On Map"));
        } else if (id == R.id.circleButton) {
            StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);
            statusView.setStatusString(__("Pick 2 Points of circle centers"));
            // The two-distance tool: two picked centers plus two typed radii give circle
            // intersections, and the first intersection can be added as a design point.
            mapFragment.setActiveAction(new CogoCircles(mapFragment, getActivity(), new Runnable() {
                @Override
                public void run() {

                    final MapComponent mapFragment = getMapFragment();
                    if (mapFragment == null) return;

                    final CogoCircles act = (CogoCircles) mapFragment.getActiveAction();

                    final StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);
                    // Once exactly one intersection exists, later picks leave the status line
                    // untouched.
                    if ((act.getIntersectionCoord() != null) && (act.getIntersectionCoord().length == 1)) {
                        return;
                    }
                    // Without two centers there is nothing to ask for yet.
                    if ((act.getBaseCoordinates() == null) || (act.getBaseCoordinates().length <= 1)) {
                        return;
                    }

                    statusView.setStatusStringsWithButtons(Arrays.asList(__("Radius 1:"), "0.0", __("Radius 2:"), "0.0"), Arrays.asList(1, 3), new StatusView.ParamRunnable() {
                        public void run(int button, String value) {
                            if (value.equals("")) return;
                            if (button == 1 || button == 3) {
                                // Both radii are read at each edit. An empty or unparsable field
                                // leaves that radius unchanged.
                                ArrayList<String> strings = statusView.getStatusStrings();

                                ConvertAndFormat capf = ConvertAndFormat.getInstance();
                                if (!strings.get(1).equals("")) {
                                    double val = capf.stringToHeight(strings.get(1));
                                    if (!Double.isNaN(val)) {
                                        act.setRadius1(val);
                                    }
                                }
                                if (!strings.get(3).equals("")) {
                                    double val = capf.stringToHeight(strings.get(3));
                                    if (!Double.isNaN(val)) {
                                        act.setRadius2(val);
                                    }
                                }
                                checkForIntersection(act, statusView);
                            }
                        }
                    });
                }

                // When any intersection exists, replaces the radius entry with an Add design
                // button that always uses the first intersection. It redraws in every case so new
                // results show.
                private void checkForIntersection(final CogoCircles act, final StatusView statusView) {
                    if ((act.getIntersectionCoord() != null) && (act.getIntersectionCoord().length > 0)) {

                        statusView.setStatusStringsWithButtons(Arrays.asList(__("Select side"), __("Add design")), Arrays.asList(1), new StatusView.ParamRunnable() {
                            public void run(int button, String value) {

                                if ((act.getIntersectionCoord() == null) || (act.getIntersectionCoord().length <= 0))
                                    return;
                                Coordinate coord = act.getIntersectionCoord()[0].clone();
                                if (coord == null)
                                    return;

                                ConvertAndFormat.getInstance().toCWS(coord);

                                Intent intent = new Intent(getActivity(), DesignPointActivity.class);
                                intent.putExtra("PointType", "design");
                                intent.putExtra("IsNewPoint", true);
                                intent.putExtra("InitX", coord.lat());
                                intent.putExtra("InitY", coord.lon());
                                intent.putExtra("InitZ", coord.alt());
                                // Uses request code 0 for the design point editor.
                                startActivityForResult(intent, 0);
                            }
                        });
                    }
                    invalidateDrawView();
                }

            }));
        } else if (id == R.id.offsetButton) {
            StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);
            statusView.setStatusString(__("Pick 2 points of baseline"));
            // The offset tool: two picked baseline points, then typed along and offset distances
            // give a point relative to the baseline.
            mapFragment.setActiveAction(new CogoOffset(mapFragment, getActivity(), new Runnable() {
                @Override
                public void run() {

                    final MapComponent mapFragment = getMapFragment();
                    if (mapFragment == null) return;

                    final CogoOffset act = (CogoOffset) mapFragment.getActiveAction();

                    final StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);
                    // Once exactly one offset point exists, later picks leave the status line
                    // untouched.
                    if ((act.getOffsetCoord() != null) && (act.getOffsetCoord().length == 1)) {
                        return;
                    }
                    if ((act.getLineCoordinates() == null) || (act.getLineCoordinates().length <= 1)) {
                        return;
                    }

                    Coordinate coord = act.getLineCoordinates()[0].clone();
                    Coordinate coord2 = act.getLineCoordinates()[1].clone();

                    ConvertAndFormat.getInstance().toCWSGrid(coord);
                    ConvertAndFormat.getInstance().toCWSGrid(coord2);

                    // The along field starts at the baseline length, taken on grid values and
                    // shown to three decimals: base points 3 and 4 units apart show 5.000.
                    double dist = CoGoMath.distanceBetween(coord.lat(), coord.lon(), coord2.lat(), coord2.lon());
                    statusView.setStatusStringsWithButtons(Arrays.asList(__("Along:"), String.format("%1$.3f", dist), __("Offset:"), "0.0", __("Add Design")), Arrays.asList(1, 3, 4), new StatusView.ParamRunnable() {
                        public void run(int button, String value) {

                            if (button == 4) {

                                // Add Design acts only when exactly one offset point exists.
                                if ((act.getOffsetCoord() == null) || (act.getOffsetCoord().length != 1))
                                    return;

                                if ((act.getOffsetCoord() == null) || (act.getOffsetCoord().length <= 0))
                                    return;
                                Coordinate coord = act.getOffsetCoord()[0].clone();
                                if (coord == null)
                                    return;

                                ConvertAndFormat.getInstance().toCWS(coord);

                                Intent intent = new Intent(getActivity(), DesignPointActivity.class);
                                intent.putExtra("PointType", "design");
                                intent.putExtra("IsNewPoint", true);
                                intent.putExtra("InitX", coord.lat());
                                intent.putExtra("InitY", coord.lon());
                                intent.putExtra("InitZ", coord.alt());
                                startActivityForResult(intent, 0);
                            }

                            if (value.equals("")) return;
                            if (button == 1 || button == 3) {

                                ArrayList<String> strings = statusView.getStatusStrings();

                                ConvertAndFormat capf = ConvertAndFormat.getInstance();

                                // Button 1 sets the along distance and keeps the current offset;
                                // button 3 sets the offset and keeps the current along distance.
                                // NaN input is ignored.
                                if (button == 1) {
                                    double val = capf.stringToHeight(value);
                                    if (!Double.isNaN(val)) {
                                        act.setCogoValues(val, act.getOffset());
                                    }
                                } else {
                                    double val = capf.stringToHeight(value);
                                    if (!Double.isNaN(val)) {
                                        act.setCogoValues(act.getAlong(), val);
                                    }
                                }

                                checkForButton(act, statusView);
                            }
                        }
                    });
                }

                // When the action yields more than one offset point, shows Select side and Add
                // design. Add design uses the first point and opens the editor without waiting for
                // a result.
                private void checkForButton(final CogoOffset act, final StatusView statusView) {
                    if ((act.getOffsetCoord() != null) && (act.getOffsetCoord().length > 1)) {

                        statusView.setStatusStringsWithButtons(Arrays.asList(__("Select side"), __("Add design")), Arrays.asList(1), new StatusView.ParamRunnable() {
                            public void run(int button, String value) {
                                if ((act.getOffsetCoord() == null) || (act.getOffsetCoord().length <= 0))
                                    return;
                                Coordinate coord = act.getOffsetCoord()[0].clone();
                                if (coord == null)
                                    return;

                                ConvertAndFormat.getInstance().toCWS(coord);

                                Intent intent = new Intent(getActivity(), DesignPointActivity.class);
                                intent.putExtra("PointType", "design");
                                intent.putExtra("IsNewPoint", true);
                                intent.putExtra("InitX", coord.lat());
                                intent.putExtra("InitY", coord.lon());
                                intent.putExtra("InitZ", coord.alt());
                                startActivity(intent);

                            }
                        });
                    }
                    invalidateDrawView();
                }

            }));
        } else if (id == R.id.intersectionButton) {
            StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);
            statusView.setStatusString(__("Select at least 2 lines to compute intersections"));
            // The intersection tool: picks add lines to the map's selection, and once lines are
            // selected the action computes their intersections. A later pick that selects nothing
            // chooses one intersection to add as a design point.
            mapFragment.setActiveAction(new CogoIntersection(mapFragment, getActivity(), new Runnable() {
                @Override
                public void run() {

                    final MapComponent mFragment = getMapFragment();
                    if (mFragment == null) return;

                    final CogoIntersection act = (CogoIntersection) mFragment.getActiveAction();

                    final StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);
                    // pick an item
                    ComplexMapItem item = null;

                    // The Teigha map selects asynchronously through a callback, so this branch
                    // handles the whole pick inside that callback and returns.
                    if (mFragment instanceof JavadTeighaMapFragment) {
                        statusView.setStatusString("Select at least 2 lines to compute intersections");

                        if ((mFragment.getSelectedObjects() == null) || (mFragment.getSelectedObjects().size() < 2)) {
                            mFragment.selectAtPoint(act.getLastPosition(), new SelectionRunnable() {
                                public void run(Object object) {
                                    //
                                    // add the new selected item to the selectedObjects member
                                    // and update the items label
                                    //
                                    if (object != null && object instanceof double[]) {
                                        // A raw selection arrives as a flat array of triples. Each
                                        // triple becomes a vertex in the current working system,
                                        // with the first two values swapped: [10, 20, 5] becomes
                                        // Coordinate(csid, 20, 10, 5).
                                        double[] selected = (double[]) object;
                                        CSGUID csid = ConvertAndFormat.getInstance().getCWS().csid;
                                        VSComplexObject complexObject = new VSComplexObject();
                                        for (int k = 0; k < selected.length / 3; k++) {
                                            Coordinate coord = new Coordinate(csid, selected[3 * k + 1], selected[3 * k + 0], selected[3 * k + 2]);
                                            VSVertex vertex = new VSVertex(coord);
                                            complexObject.addVertex(vertex);
                                        }
                                        mFragment.addToSelection(complexObject);
                                    } else if (object != null) {
                                        ComplexMapItem complex = (ComplexMapItem) object;
                                        mFragment.addToSelection(complex);
                                    }

                                    // Intersections are recomputed over the whole selection every
                                    // time it grows.
                                    if (mFragment.getSelectedObjects() != null && mFragment.getSelectedObjects().size() > 0) {
                                        // compute the intersection point and
                                        // offer to store if button added
                                        act.findIntersections(mFragment.getSelectedObjects().toArray(new ComplexMapItem[mFragment.getSelectedObjects().size()]));
                                    }
                                }
                            });
                        }
                        return;
                    }

                    // Other maps select synchronously, and only while fewer than two objects are
                    // selected. Once two are selected, picks go to choosing an intersection.
                    if ((mFragment.getSelectedObjects() == null) || (mFragment.getSelectedObjects().size() < 2)) {
                        statusView.setStatusString("Select at least 2 lines to compute intersections");

                        item = mFragment.selectAtPoint(act.getLastPosition());
                    }
                    if (item != null) {
                        //
                        // add the new selected item to the selectedObjects member
                        // and update the items label
                        //
                        mFragment.addToSelection(item);
                    } else {
                        // no item:
                        // update the label and draw the intersection point if available
                        if (act.getLastPosition() != null) {
                            // With no new item, the pick chooses the nearest computed
                            // intersection.
                            act.selectIntersectionPoint(act.getLastPosition());
                        }
                        if (act.getSelectedIntersection() != null) {
                            // add it to the status view...
                            statusView.setStatusStringsWithButtons(Arrays.asList(__("Pick To select intersection"), __("Add Design")), Arrays.asList(1), new StatusView.ParamRunnable() {
                                public void run(int button, String value) {
                                    // clicked the add point label...
                                    if ((act.getSelectedIntersection() != null)) {
                                        Coordinate coord = act.getSelectedIntersection().clone();
                                        if (coord == null)
                                            return;

                                        ConvertAndFormat.getInstance().toCWS(coord);

                                        Intent intent = new Intent(getActivity(), DesignPointActivity.class);
                                        intent.putExtra("PointType", "design");
                                        intent.putExtra("IsNewPoint", true);
                                        intent.putExtra("InitX", coord.lat());
                                        intent.putExtra("InitY", coord.lon());
                                        intent.putExtra("InitZ", coord.alt());
                                        startActivityForResult(intent, 0);
                                    }

                                }
                            });
                        } else {
                            statusView.setStatusString("Pick to intersection point");
                        }
                    }


                    // Recomputes over the full selection after every pick, so the drawn
                    // intersections always match the current selection.
                    if (mFragment.getSelectedObjects() != null && mFragment.getSelectedObjects().size() > 0) {
                        // compute the intersection point and
                        // offer to add point
                        act.findIntersections(mFragment.getSelectedObjects().toArray(new ComplexMapItem[mFragment.getSelectedObjects().size()]));
                    }
                }

            }));

        }
    }

    /**
     * Forces the drawing overlay to redraw and makes it visible, then shows point and side grips
     * again for the current selection.
     */
    public void invalidateDrawView() {
        MapComponent mapFragment = getMapFragment();
        View drawView = getActivity().findViewById(R.id.drawView);
        if (drawView != null) {
            drawView.invalidate();
            drawView.setVisibility(View.VISIBLE);
        }
        GripManager.showPointGrips(mapFragment);
        GripManager.showSideGrips(mapFragment);

    }

    public float dp2Px(float dpValue) {
        // Uses the system display density and truncates to a whole pixel: at density 2.625, 45 dp
        // gives 118.125, which becomes 118.
        float px = (int) (dpValue * Resources.getSystem().getDisplayMetrics().density);
        return px;
    }

    /**
     * Lays out the toolbar from the active action or, with none, from the selection. It sets the
     * action button's icon and each button's visibility and animated y position, handles
     * landscape, optionally hides the survey or stakeout controls, updates the location icon, then
     * redraws and refreshes the color button.
     */
    public void updateInterface(boolean setStakeoutInterface) {
        MapComponent mapFragment = getMapFragment();
        if (mapFragment != null && getActivity() != null) {
            float lastY;
            boolean isLndScape = ScreenSizeUtils.isScreenLandscape(getActivity());
            float Ypix;
            boolean isMiddle = ScreenSizeUtils.isMiddleScreen(getActivity());

            // One button step is 45 dp on middle-size screens and 55 dp otherwise.
            Ypix = isMiddle ? 45 : 55;

            float Ygap = getActivity().findViewById(R.id.polyButton).getY();
            SurveySettings.SurveyControlOrientation orientation = SurveySettings.getInstance()._surveyControlOrientation;
            // Every button's y is pnl1 plus a whole number of steps. With controls at the bottom,
            // a 55 dp step and density 2, pnl1 is 80 px and the second row is 80 + 220 = 300 px.
            float pnl1 = orientation == SurveySettings.SurveyControlOrientation.SURVEY_ON_TOP ? dp2Px(250) : dp2Px(40);

            // Ytop is two button steps, in dp.
            float Ytop = Ypix * 2;
            float padding = dp2Px(Ytop);
            // Each action branch shows the action's selected icon on polyButton and keeps its
            // normal icon in the tag. The final else restores that icon when no action is active.
            if (mapFragment.getActiveAction() instanceof ScrLine) {

                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_measline);
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_measline);
                if (_surveyStakeoutHider != null)
                    _surveyStakeoutHider.hideStatusBarOnly();
                showToast(__("Pick points on map to measure distance"));

                // A fixed order of rows per branch; lastY records the plus button's row so
                // landscape mode can line the minus button up beside it.
                getActivity().findViewById(R.id.locButton).animate().y(pnl1 + dp2Px(Ypix));
                getActivity().findViewById(R.id.plusButton).animate().y(pnl1 + dp2Px(Ytop));
                lastY = pnl1 + dp2Px(Ytop);
                getActivity().findViewById(R.id.minusButton).animate().y(pnl1 + dp2Px(Ypix * 3));
                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.INVISIBLE);

                getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);

            } else if (mapFragment.getActiveAction() instanceof ScrArea) {

                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_measarea);
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_measarea);
                if (_surveyStakeoutHider != null)
                    _surveyStakeoutHider.hideStatusBarOnly();
                showToast(__("Pick points on map to measure area"));

                getActivity().findViewById(R.id.locButton).animate().y(pnl1 + dp2Px(Ypix));
                getActivity().findViewById(R.id.undoButton).animate().y(pnl1 + dp2Px(Ytop));
                getActivity().findViewById(R.id.plusButton).animate().y(pnl1 + dp2Px(Ypix * 3));
                lastY = pnl1 + dp2Px(Ypix * 3);
                getActivity().findViewById(R.id.minusButton).animate().y(pnl1 + dp2Px(Ypix * 4));
                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.INVISIBLE);

                getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.VISIBLE);

            } else if (mapFragment.getActiveAction() instanceof ScrPos) {

                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_pos);
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_pos);
                if (_surveyStakeoutHider != null)
                    _surveyStakeoutHider.hideStatusBarOnly();
                showToast(__("Pick point on map.."));

                getActivity().findViewById(R.id.locButton).animate().y(pnl1 + dp2Px(Ypix));
                getActivity().findViewById(R.id.plusButton).animate().y(pnl1 + dp2Px(Ytop));
                lastY = pnl1 + dp2Px(Ytop);
                getActivity().findViewById(R.id.minusButton).animate().y(pnl1 + dp2Px(Ypix * 3));
                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.INVISIBLE);

                getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);

            } else if (mapFragment.getActiveAction() instanceof CogoTraverse) {
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_trav);
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_trav);
                if (_surveyStakeoutHider != null)
                    _surveyStakeoutHider.hideStatusBarOnly();
                showToast(__("Traverse Cogo task.."));


                getActivity().findViewById(R.id.locButton).animate().y(pnl1 + dp2Px(Ypix));
                getActivity().findViewById(R.id.plusButton).animate().y(pnl1 + dp2Px(Ytop));
                lastY = pnl1 + dp2Px(Ytop);
                getActivity().findViewById(R.id.minusButton).animate().y(pnl1 + dp2Px(Ypix * 3));
                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.INVISIBLE);

                getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);

            } else if (mapFragment.getActiveAction() instanceof CogoCircles) {
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_cint);
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_cint);
                if (_surveyStakeoutHider != null)
                    _surveyStakeoutHider.hideStatusBarOnly();
                showToast(__("Cogo 2-Distance task.."));

                getActivity().findViewById(R.id.locButton).animate().y(pnl1 + dp2Px(Ypix));
                getActivity().findViewById(R.id.plusButton).animate().y(pnl1 + dp2Px(Ytop));
                lastY = pnl1 + dp2Px(Ytop);
                getActivity().findViewById(R.id.minusButton).animate().y(pnl1 + dp2Px(Ypix * 3));
                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.INVISIBLE);

                getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);

            } else if (mapFragment.getActiveAction() instanceof CogoIntersection) {
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_intersec);
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_intersec);
                if (_surveyStakeoutHider != null)
                    _surveyStakeoutHider.hideStatusBarOnly();
                showToast(__("Intersection task.."));

                getActivity().findViewById(R.id.locButton).animate().y(pnl1 + dp2Px(Ypix));
                getActivity().findViewById(R.id.plusButton).animate().y(pnl1 + dp2Px(Ytop));
                lastY = pnl1 + dp2Px(Ytop);
                getActivity().findViewById(R.id.minusButton).animate().y(pnl1 + dp2Px(Ypix * 3));
                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.INVISIBLE);

                getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);

            } else if (mapFragment.getActiveAction() instanceof CogoOffset) {
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_perp);
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_perp);
                if (_surveyStakeoutHider != null)
                    _surveyStakeoutHider.hideStatusBarOnly();
                showToast(__("Cogo Offset Task.."));

                getActivity().findViewById(R.id.locButton).animate().y(pnl1 + dp2Px(Ypix));
                getActivity().findViewById(R.id.plusButton).animate().y(pnl1 + dp2Px(Ytop));
                lastY = pnl1 + dp2Px(Ytop);
                getActivity().findViewById(R.id.minusButton).animate().y(pnl1 + dp2Px(Ypix * 3));
                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.INVISIBLE);

                getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);

            } else if (mapFragment.getActiveAction() instanceof CircleAction) {
                // Mode 0 shows the two-point circle icon; any other mode shows the three-point
                // one.
                if (((CircleAction) mapFragment.getActiveAction()).circleActionMode() == 0) {
                    ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_circle);
                    ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_circle);
                } else {
                    ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_circle_3p);
                    ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_circle_3p);
                }
                if (_surveyStakeoutHider != null)
                    _surveyStakeoutHider.hideStatusBarOnly();
                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.VISIBLE);

                getActivity().findViewById(R.id.colorBtnView).animate().y((pnl1 + dp2Px(Ypix)));
                getActivity().findViewById(R.id.locButton).animate().y(pnl1 + dp2Px(Ypix * 2));
                getActivity().findViewById(R.id.plusButton).animate().y((pnl1 + dp2Px(Ypix * 3)));
                lastY = pnl1 + dp2Px(Ypix * 3);
                getActivity().findViewById(R.id.minusButton).animate().y(pnl1 + dp2Px(Ypix * 4));

                getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);

            } else if (mapFragment.getActiveAction() instanceof AddLineAction ||
                    mapFragment.getActiveAction() instanceof PolyAction) {
                // The arc icon is chosen from the object's stored type, so arcs and polylines
                // share this branch.
                if (((PolyAction) mapFragment.getActiveAction()).mapObject.getType() == VSComplexObject.CO_ARC_INT) {
                    ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_arc);
                    ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_arc);
                } else {
                    ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_poly);
                    ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_poly);
                }

                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.VISIBLE);
                if (_surveyStakeoutHider != null)
                    _surveyStakeoutHider.hideStatusBarOnly();
                showToast(__("Pick points on map to add line"));

                getActivity().findViewById(R.id.colorBtnView).animate().y(pnl1 + dp2Px(Ypix));
                getActivity().findViewById(R.id.undoButton).animate().y((pnl1 + dp2Px(Ypix * 2)));
                getActivity().findViewById(R.id.locButton).animate().y(pnl1 + dp2Px(Ypix * 3));
                lastY = pnl1 + dp2Px(Ypix * 4);
                getActivity().findViewById(R.id.plusButton).animate().y(pnl1 + dp2Px(Ypix * 4));
                getActivity().findViewById(R.id.minusButton).animate().y(pnl1 + dp2Px(Ypix * 5));

            } else if (mapFragment.getActiveAction() instanceof TextAction) {
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_text);
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_text);

                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);
                if (_surveyStakeoutHider != null)
                    _surveyStakeoutHider.hideStatusBarOnly();
                showToast(__("Pick points on map to add text"));

                getActivity().findViewById(R.id.colorBtnView).animate().y(pnl1 + dp2Px(Ypix));
                getActivity().findViewById(R.id.locButton).animate().y(pnl1 + dp2Px(Ypix * 2));
                getActivity().findViewById(R.id.plusButton).animate().y(pnl1 + dp2Px(Ypix * 3));
                lastY = pnl1 + dp2Px(Ypix * 3);
                getActivity().findViewById(R.id.minusButton).animate().y(pnl1 + dp2Px(Ypix * 4));

            } else {
                ImageView icon = ((ImageView) getActivity().findViewById(R.id.polyButton));
                // A tag of 0 means the icon has already been restored. Resetting the tag to 0
                // makes the restore happen only once.
                if (icon != null && icon.getTag() != null && ((Integer) icon.getTag()).intValue() != 0) {
                    icon.setImageResource(((Integer) icon.getTag()).intValue());
                    icon.setTag(Integer.valueOf(0));
                }
                if (_surveyStakeoutHider != null)
                    _surveyStakeoutHider.showStatusBarOnly();

                // With no action active, the status line is hidden.
                View status = getActivity().findViewById(R.id.statusView);
                if (status != null) {
                    status.setVisibility(View.INVISIBLE);
                }

                // When objects are selected, the delete and color buttons join the column, pushing
                // the location and zoom buttons down one or two rows.
                List itemArr = mapFragment.getSelectedObjects();
                if (itemArr != null && itemArr.size() > 0) {
                    getActivity().findViewById(R.id.delButton).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.colorBtnView).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);

                    getActivity().findViewById(R.id.polyButton).animate().y(pnl1);
                    getActivity().findViewById(R.id.colorBtnView).animate().y(pnl1 + dp2Px(Ypix));
                    getActivity().findViewById(R.id.delButton).animate().y(pnl1 + dp2Px(Ypix * 2));
                    getActivity().findViewById(R.id.locButton).animate().y(pnl1 + dp2Px(Ypix * 3));
                    getActivity().findViewById(R.id.plusButton).animate().y(pnl1 + dp2Px(Ypix * 4));
                    lastY = pnl1 + dp2Px(Ypix * 4);
                    getActivity().findViewById(R.id.minusButton).animate().y(pnl1 + dp2Px(Ypix * 5));
                } else {
                    getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);
                    getActivity().findViewById(R.id.colorBtnView).setVisibility(View.INVISIBLE);
                    getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);

                    getActivity().findViewById(R.id.polyButton).animate().y(pnl1);
                    getActivity().findViewById(R.id.locButton).animate().y(pnl1 + dp2Px(Ypix));
                    getActivity().findViewById(R.id.plusButton).animate().y(pnl1 + dp2Px(Ypix * 2));
                    lastY = pnl1 + dp2Px(Ypix * 2);
                    getActivity().findViewById(R.id.minusButton).animate().y(pnl1 + dp2Px(Ypix * 3));
                }
            }

            // In landscape the minus button moves up to the plus button's row and one step left,
            // so the two zoom buttons sit side by side.
            if (isLndScape) {
                View minusBtn = getActivity().findViewById(R.id.minusButton);
                View plusBtn = getActivity().findViewById(R.id.plusButton);
                if (plusBtn != null && minusBtn != null) {
                    minusBtn.animate().y(lastY);
                    minusBtn.animate().translationX(-dp2Px(Ypix));
                }
            }

            BaseAction actions = mapFragment.getActiveAction();

            // Hides the survey or stakeout controls while any action is active and shows them
            // again when none is, but only when the caller asks for it.
            if (_surveyStakeoutHider != null && setStakeoutInterface)
                _surveyStakeoutHider.hideSurveyStakeoutControlsToDraw(actions != null);
        }

        // Location icon per tracking mode: 2 shows the selected icon upright, 1 shows the selected
        // icon turned 30°, and anything else shows the normal icon turned 30°.
        MapLocationServices mapFragm = getMapFragment() instanceof MapLocationServices ? ((MapLocationServices) getMapFragment()) : null;

        if (mapFragm != null) {
            int positionTracking = mapFragm.getPositionTracking();
            if (positionTracking == 2) {
                getActivity().findViewById(R.id.locButton).animate().rotation(0);
                ((ImageView) getActivity().findViewById(R.id.locButton)).setImageResource(R.drawable.selbtn_azimuth);
            } else if (positionTracking == 1) {
                getActivity().findViewById(R.id.locButton).animate().rotation(30);
                ((ImageView) getActivity().findViewById(R.id.locButton)).setImageResource(R.drawable.selbtn_azimuth);
            } else {
                getActivity().findViewById(R.id.locButton).animate().rotation(30);
                ((ImageView) getActivity().findViewById(R.id.locButton)).setImageResource(R.drawable.btn_azimuth);
            }
        }
        // These buttons are looked up through the fragment's own helper, and each one found is
        // forced visible. The area button is always removed from layout.
        View textBtn = findViewById(R.id.textButton);
        if (textBtn != null)
            textBtn.setVisibility(View.VISIBLE);
        View infoBtn = findViewById(R.id.infoButton);
        if (infoBtn != null)
            infoBtn.setVisibility(View.VISIBLE);
        View colorBtn = findViewById(R.id.colorButton);
        if (colorBtn != null)
            colorBtn.setVisibility(View.VISIBLE);
        View polyBtn = findViewById(R.id.polyButton);
        if (polyBtn != null)
            polyBtn.setVisibility(View.VISIBLE);
        View lineBtn = findViewById(R.id.lineButton);
        if (lineBtn != null)
            lineBtn.setVisibility(View.VISIBLE);
        View areaBtn = findViewById(R.id.areaButton);
        if (areaBtn != null)
            areaBtn.setVisibility(View.GONE);

        // Runs after every layout pass so grips and the overlay match the new state.
        invalidateDrawView();

        updateColorButton();
    }

    public final void showActionPopup(final View button, final Activity context, Point p) {
        // The popup is 305 × 185 dp. At density 2 that is 610 × 370 px.
        float w = 305;
        float h = 185;
        Resources r = getResources();
        int pixels_w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, r.getDisplayMetrics());
        int pixels_h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, r.getDisplayMetrics());

        int popupWidth = pixels_w;
        int popupHeight = pixels_h;

        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.calckeys);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.map_actions, viewGroup);
        actionPopup = new ColorsPopup(context);
        actionPopup.setContentView(layout);

        actionPopup.setWidth(popupWidth);
        actionPopup.setHeight(popupHeight);
        actionPopup.setFocusable(true);
        int OFFSET_X = 30;
        int OFFSET_Y = 30;
        // Drawn at the given point plus 30 px on each axis, with no gravity, so the coordinates
        // are absolute on screen.
        actionPopup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);

        // Each tap toggles the tapped icon, dismisses the popup, dispatches the id through
        // actionButtonClick, then redraws and refreshes the toolbar.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                ImageView selectedImage = (ImageView) v;
                selectedImage.setSelected(!selectedImage.isSelected());
                actionPopup.dismiss();

                int id = selectedImage.getId();

                actionButtonClick(id);

                invalidateDrawView();

                updateInterface(true);
            }
        };


        layout.findViewById(R.id.lineButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.areaButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.posButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.polyButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.traverseButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.circleButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.textButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.offsetButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.circleEntButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.arcButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.circle3EntButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.intersectionButton).setOnClickListener(onClickListener);

    }

    /**
     * The popup starts 250 dp wide. It shrinks to 190 dp when neither point nor line stakeout is
     * active, because zoom-to-target is hidden, and loses 60 dp more on the Teigha map, where
     * track mode is hidden. Both together give 130 dp.
     */
    public final void showLocationPopup(final View button, final Activity context, Point p) {
        float w = 250;
        float h = 65;

        MapComponent mapFragment = getMapFragment();

        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.calckeys);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.map_loc_type, viewGroup);

        boolean isStakeout = SurveySettings.getInstance().isPointStakeout() || SurveySettings.getInstance().isLineStakeout();

        if (!isStakeout) {
            w = 190;
            layout.findViewById(R.id.zoomTargetButton).setVisibility(View.GONE);
        }
        if (mapFragment instanceof JavadTeighaMapFragment) {
            layout.findViewById(R.id.trackLocButton).setVisibility(View.GONE);
            w -= 60;
        }

        Resources r = getResources();
        int pixels_w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, r.getDisplayMetrics());
        int pixels_h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, r.getDisplayMetrics());

        int popupWidth = pixels_w;
        int popupHeight = pixels_h;

        actionPopup = new PopupWindow(context);
        actionPopup.setContentView(layout);
        actionPopup.setWidth(popupWidth);
        actionPopup.setHeight(popupHeight);
        actionPopup.setFocusable(true);
        int OFFSET_X = 30;
        int OFFSET_Y = 30;
        actionPopup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                ImageView selectedImage = (ImageView) v;
                selectedImage.setSelected(!selectedImage.isSelected());

                // Records which of the three location modes was tapped. Zoom-all and
                // zoom-to-target do not change this value.
                if (selectedImage.getId() == R.id.posButton)
                    locTrackType = 0;
                else if (selectedImage.getId() == R.id.locButton)
                    locTrackType = 1;
                else if (selectedImage.getId() == R.id.trackLocButton)
                    locTrackType = 2;

                else if (selectedImage.getId() == R.id.zoomAllButton) {
                    getMapFragment().zoomAll();
                } else if (selectedImage.getId() == R.id.zoomTargetButton) {
                    // Zoom-to-target is visible only during stakeout, and the map is cast to
                    // StakeoutComponent here.
                    StakeoutComponent mapFragment = (StakeoutComponent) getMapFragment();
                    SurveySettings.getInstance();
                    mapFragment.zoomTarget();
                }

                actionPopup.dismiss();

                // Only the three location buttons change tracking and orientation. The position
                // button also recenters the map, and only track mode switches the stakeout view to
                // COURSE_UP.
                MapLocationServices mapFragment = (MapLocationServices) getMapFragment();
                SurveySettings surveySettings = SurveySettings.getInstance();
                if (selectedImage.getId() == R.id.posButton)    // straight north
                {
                    mapFragment.setPositionTracking(0);
                    mapFragment.moveToCurrentLocation();
                    surveySettings.setStakeoutOrientation(SurveySettings.NorthType.NORTH_UP);
                } else if (selectedImage.getId() == R.id.trackLocButton) {
                    mapFragment.setPositionTracking(2);
                    surveySettings.setStakeoutOrientation(SurveySettings.NorthType.COURSE_UP);
                } else if (selectedImage.getId() == R.id.locButton) {
                    mapFragment.setPositionTracking(1);
                    surveySettings.setStakeoutOrientation(SurveySettings.NorthType.NORTH_UP);
                }

                updateInterface(true);
            }
        };

        layout.findViewById(R.id.locButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.posButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.trackLocButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.zoomAllButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.zoomTargetButton).setOnClickListener(onClickListener);
    }

    public final void showColorsPopup(final View button, final Activity context, Point p) {
        // The popup is 300 × 175 dp, converted to pixels with the app's display metrics.
        float w = 300;
        float h = 175;
        Resources r = getResources();
        int pixels_w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, r.getDisplayMetrics());
        int pixels_h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, r.getDisplayMetrics());

        int popupWidth = pixels_w;
        int popupHeight = pixels_h;

        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.calckeys);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.map_colors, viewGroup);
        popup = new ColorsPopup(context);
        popup.setContentView(layout);

        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);
        popup.setFocusable(true);
        int OFFSET_X = 30;
        int OFFSET_Y = 30;
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                ColorView selectedImage = (ColorView) v;
                selectedImage.setSelected(!selectedImage.isSelected());

                // Where a chosen color goes: a polyline in progress is recolored in JobDB, and the
                // action and current color follow. A circle in progress only recolors its object.
                // Otherwise every selected object is recolored, or, with nothing selected, the
                // current color for new drawings changes.
                MapComponent mapFragment = getMapFragment();
                if (mapFragment.getActiveAction() instanceof PolyAction) {
                    PolyAction polyAction = (PolyAction) mapFragment.getActiveAction();

                    if (polyAction.mapObject != null) {

                        JobDB.getInstance().modifyComplexObject(polyAction.mapObject, selectedImage.getColor());

                        mapFragment.updateComplex(polyAction.mapObject);
                    }
                    polyAction.setColor(selectedImage.getColor());
                    mapFragment.setCurrentColor(selectedImage.getColor());
                } else if (mapFragment.getActiveAction() instanceof CircleAction) {
                    CircleAction circleAction = (CircleAction) mapFragment.getActiveAction();

                    if (circleAction.mapObject != null) {

                        JobDB.getInstance().modifyComplexObject(circleAction.mapObject, selectedImage.getColor());

                        mapFragment.updateComplex(circleAction.mapObject);
                    }
                } else {
                    if (mapFragment.getSelectedObjects() != null && mapFragment.getSelectedObjects().size() > 0) {
                        for (Object complex : mapFragment.getSelectedObjects())
                            JobDB.getInstance().modifyComplexObject((ComplexMapItem) complex, selectedImage.getColor());
                    } else
                        mapFragment.setCurrentColor(selectedImage.getColor());
                }
                updateColorButton();

                // The popup closes after any swatch tap, so one color is applied per opening.
                popup.dismiss();
            }
        };

        ((ColorView) layout.findViewById(R.id.redButton)).setColor(Color.RED);
        ((ColorView) layout.findViewById(R.id.blueButton)).setColor(Color.BLUE);
        ((ColorView) layout.findViewById(R.id.greenButton)).setColor(Color.GREEN);
        ((ColorView) layout.findViewById(R.id.magentaButton)).setColor(Color.MAGENTA);
        ((ColorView) layout.findViewById(R.id.cyanButton)).setColor(Color.CYAN);
        ((ColorView) layout.findViewById(R.id.yellowButton)).setColor(Color.YELLOW);
        ((ColorView) layout.findViewById(R.id.whiteButton)).setColor(Color.WHITE);
        ((ColorView) layout.findViewById(R.id.blackButton)).setColor(Color.BLACK);

        layout.findViewById(R.id.redButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.blueButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.greenButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.magentaButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.cyanButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.yellowButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.whiteButton).setOnClickListener(onClickListener);
        layout.findViewById(R.id.blackButton).setOnClickListener(onClickListener);

        // Preselects the swatch matching the color button. A mixed selection shows color 0, which
        // matches no case, so no swatch starts selected.
        ColorButton colorButton = (ColorButton) getActivity().findViewById(R.id.colorButton);
        int color = colorButton.getColor();
        switch (color) {
            case Color.BLACK:
                ((ColorView) layout.findViewById(R.id.blackButton)).setSelected(true);
                break;
            case Color.BLUE:
                ((ColorView) layout.findViewById(R.id.blueButton)).setSelected(true);
                break;
            case Color.GREEN:
                ((ColorView) layout.findViewById(R.id.greenButton)).setSelected(true);
                break;
            case Color.CYAN:
                ((ColorView) layout.findViewById(R.id.cyanButton)).setSelected(true);
                break;
            case Color.RED:
                ((ColorView) layout.findViewById(R.id.redButton)).setSelected(true);
                break;
            case Color.MAGENTA:
                ((ColorView) layout.findViewById(R.id.magentaButton)).setSelected(true);
                break;
            case Color.YELLOW:
                ((ColorView) layout.findViewById(R.id.yellowButton)).setSelected(true);
                break;
            case Color.WHITE:
                ((ColorView) layout.findViewById(R.id.whiteButton)).setSelected(true);
                break;

        }
    }

    /**
     * Shows the current drawing color when nothing is selected. Otherwise it shows the shared
     * color of all selected objects, or 0 when they differ: a selection of red, red and blue shows
     * 0.
     */
    public final void updateColorButton() {
        MapComponent mapFragment = getMapFragment();

        if (mapFragment == null)
            return;

        int color;

        if (mapFragment.getSelectedObjects() == null || mapFragment.getSelectedObjects().size() <= 0) {
            color = mapFragment.getCurrentColor();
        } else {
            color = ((ComplexMapItem) mapFragment.getSelectedObjects().get(0)).getColor();

            if (mapFragment.getSelectedObjects().size() > 1) {
                for (int k = 1; k < mapFragment.getSelectedObjects().size(); k++) {
                    if (color != ((ComplexMapItem) mapFragment.getSelectedObjects().get(k)).getColor()) {
                        color = 0;
                        break;
                    }
                }
            }
        }

        ColorButton colorButton = (ColorButton) getActivity().findViewById(R.id.colorButton);
        if (colorButton != null)
            colorButton.setColor(color);
    }

    /**
     * Modal text prompt that cannot be dismissed by tapping outside it. OK runs the completion
     * only for non-empty text; Cancel and empty text do nothing.
     */
    @SuppressLint("InflateParams")
    public final void showInputPopup(final InputPopup.InputRunnable completion) {

        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.text_input, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(__("OK"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (completion != null && userInput != null && !userInput.getText().toString().equals(""))
                                    completion.run(userInput.getText().toString());
                            }
                        })
                .setNegativeButton(__("Cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The same prompt as showInputPopup, but the label asks for the prefix of the first point
     * name.
     */
    @SuppressLint("InflateParams")
    public final void showInputNamePopup(final InputPopup.InputRunnable completion) {

        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.text_input, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setView(promptsView);

        TextView text = (TextView) promptsView.findViewById(R.id.textView1);
        text.setText(__("Input prefix for first point:"));

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(__("OK"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (completion != null && userInput != null && !userInput.getText().toString().equals(""))
                                    completion.run(userInput.getText().toString());
                            }
                        })
                .setNegativeButton(__("Cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void resetPoints() {
        final MapComponent mapFragment = getMapFragment();
        // instanceof is also false for null, so this returns when no map component is attached.
        if (!(mapFragment instanceof MapComponent)) return;

        ArrayList<MapItem> surveyList = new ArrayList<>();

        // Builds one combined list of point items from each group whose static show flag is on.
        // The order of the groups fixes their order in the list given to the map.
        if (MapToolsFragment.showSurveyPoints)
            surveyList.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getSurveyPoints()));
        if (MapToolsFragment.showDesignPoints)
            surveyList.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getDesignPoints()));
        if (MapToolsFragment.showTSPoints)
            surveyList.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getTSPoints()));
        if (MapToolsFragment.showRTKBasesPoints)
            surveyList.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getRTKBases()));
        if (MapToolsFragment.showCatalogPoints)
            surveyList.addAll(ListConverter.convertToMapItemArrayList(Catalogs.getInstance().getCatalogPoints()));
        if (MapToolsFragment.showLocalizationPoints)
            surveyList.addAll(ListConverter.convertToMapItemArrayList(MapHandler.getLocalizationPoints()));

        JobDB db = JobDB.getInstance();

        List complexList = null;

        if (MapToolsFragment.showComplexObjects)
            complexList = db.getComplexItems();

        TriangleMesh triangleMesh = null;
        // Triangles are loaded only during surface stakeout and only when their flag is on;
        // otherwise null is passed.
        if (SurveySettings.getInstance().isSurfaceStakeout()) {
            if (MapToolsFragment.showSurfaceTriangles)
                triangleMesh = db.getSurfaceTriangleMesh();
        }

        // Sets JobDB as the map's listener before the points are handed over.
        mapFragment.setMapListener(db);

        mapFragment.setPoints(surveyList, complexList, triangleMesh, null);

        MapSettings settings = MapSettings.getInstance();
        mapFragment.setDrawTexts(settings.isDrawTextNames(), settings.isDrawTextCodes(), settings.isDrawTextHeights());
        // Resets the map rotation to north and re-applies the level settings after every reload.
        mapFragment.setNorthDirection(0);
        setLevelsForMapFragment(mapFragment);
    }

    @Override
    public void onUpdateMapAfterUserInteraction() {
        // Any map interaction by the user triggers a full toolbar refresh, including hiding or
        // showing the survey controls.
        updateInterface(true);
    }

    @Override
    public void onStartUserMoveAction() {
    }

    /**
     * Attached to grip views. A drag moves the grip with snapping, shows a live readout in the
     * status view, and on release writes the new position through GripManager. Every event is
     * reported as handled.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view
                .getLayoutParams();

        // The grip's corner that follows the finger: its margins plus the finger's move since
        // ACTION_DOWN (sx, sy). A margin of 100, a touch down at 12 and a move to 20 give x = 108.
        int y = (int) (layoutParams.topMargin + motionEvent.getY() - sy);
        int x = (int) (layoutParams.leftMargin + motionEvent.getX() - sx);

        // Returns false when there is no map, so the event is not marked handled.
        final MapComponent map = getMapFragment();
        if (map == null) return false;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setLayoutParams(layoutParams);
                sx = motionEvent.getX();
                sy = motionEvent.getY();

                // Dragging a point grip hides the side grips until release; dragging a side grip
                // keeps them visible.
                if (!(view instanceof SideGripPoint))
                    GripManager.hideSideGrips();
                break;
            case MotionEvent.ACTION_UP:
                // update the position of the grip here
                if (view instanceof SideGripPoint) {
                    SideGripPoint s = (SideGripPoint) view;
                    GripManager.setGripPosition(s.firstGrip, map, JobDB.getInstance());
                    GripManager.setGripPosition(s.secondGrip, map, JobDB.getInstance());

                    GripManager.showSideGrips(map);
                    GripManager.showPointGrips(map);
                    invalidateDrawView();
                } else {
                    // A point grip commits its own position and clears the snap marker left from
                    // the drag.
                    GripManager.setGripPosition((GripPoint) view, map, JobDB.getInstance());

                    map.hideSnapPoint();

                    GripManager.showSideGrips(map);
                    invalidateDrawView();

                }
                break;
            case MotionEvent.ACTION_MOVE:
                View content = view;
                int widthPix = view.getWidth();

                // The grip's center on screen is its top-left corner plus half its size.
                // Converting that to map coordinates gives the target c.
                Coordinate c = map.convertToMap(new Point(x + widthPix / 2, y + content.getHeight() / 2));

                // Snapping to map objects comes first. When it finds nothing, the grip tries to
                // align with extension lines, and a non-negative result from alignPoint keeps c as
                // the target.
                Coordinate snapPtExt = map.snap(c);
                Coordinate snapPnt = snapPtExt;

                Point snapPt = null;
                if (snapPtExt != null) {
                    snapPt = map.convertToScreen(snapPtExt);
                }

                if (snapPt != null) {
                    map.showSnapPoint(snapPt.x, snapPt.y);
                } else {
                    map.hideSnapPoint();
                    GripPoint pnt = (GripPoint) view;

                    ArrayList<Coordinate> extPoints = GripManager.getExtensionPoints(pnt);

                    int snapped = GripManager.alignPoint(map, pnt.getCoordinate(), c, extPoints, map.getSnapSize());
                    if (snapped > -1)
                        snapPnt = c;
                }

                final GripPoint grip = (GripPoint) view;

                // When no snap marker was found, the intersection of the grip with the item under
                // c is tried next. A match there takes priority over the alignment result.
                if (snapPt == null) {
                    ComplexMapItem item = map.selectAtPoint(c);
                    Coordinate closest = GripManager.snapToIntersection(grip, item, c, map.getSnapSize());
                    if (closest != null) {
                        snapPt = map.convertToScreen(closest);
                        map.showSnapPoint(snapPt.x, snapPt.y);

                        snapPnt = closest;
                    }
                }

                if (snapPnt != null) {
                    c = snapPnt;
                }

                // Moves the grip on screen only; JobDB is written on ACTION_UP.
                map.moveGripToPosition(grip, c);

                if (_surveyStakeoutHider != null)
                    _surveyStakeoutHider.hideStatusBarOnly();

                // have move options
                StatusView statusView = (StatusView) getActivity().findViewById(com.eldenia.map.R.id.statusView);

                ConvertAndFormat capf = ConvertAndFormat.getInstance();
                // Line readout for a grip on a single line: the length and bearing of the segment
                // it sits on.
                if (gripStatus == GripManager.DragGripStatusMode.MOVE_LINE_POLAR && grip.isSingleLineGrip()) {
                    int insIdx = grip.objectIndexPairs.get(0).index;

                    Coordinate coord2 = null;
                    Coordinate coord = null;
                    // The segment is taken from vertices index − 1 and index, or from 0 and 1 when
                    // the index is 0. Index 3 gives vertices 2 and 3.
                    if (insIdx > 0) {
                        PointMapItem prevPnt = ((ComplexMapItem) grip.objectIndexPairs.get(0).object).getVertices().get(insIdx - 1);
                        PointMapItem nextPnt = ((ComplexMapItem) grip.objectIndexPairs.get(0).object).getVertices().get(insIdx);

                        coord = prevPnt.getCoordinateClone();
                        coord2 = nextPnt.getCoordinateClone();
                        coord2 = coord2.clone();
                    } else {
                        PointMapItem prevPnt = ((ComplexMapItem) grip.objectIndexPairs.get(0).object).getVertices().get(insIdx);
                        PointMapItem nextPnt = ((ComplexMapItem) grip.objectIndexPairs.get(0).object).getVertices().get(insIdx + 1);

                        coord = prevPnt.getCoordinateClone();
                        coord2 = nextPnt.getCoordinateClone();
                    }
                    double dist = CoGoMath.distanceBetween(coord.n(), coord.e(), coord2.n(), coord2.e());

                    String instring = capf.heightToStringWithUnits(dist);
                    double ang = CoGoMath.InverseTaskBearing(coord, coord2);
                    // Bearing in radians converted to degrees with a US locale.
                    String dstring = String.format(Locale.US, "%.3f", ang * 180 / Math.PI);

                    statusView.setStatusStringsWithButtons(Arrays.asList(__("Line:"), instring,
                            __("Angle:"), dstring, ""), Arrays.asList(1, 3), new StatusView.ParamRunnable() {
                        public void run(int button, String value) {
                            if (value.equals("")) return;
                        }
                    });
                } else if (gripStatus == GripManager.DragGripStatusMode.MOVE_GRIP_POLAR) {
                    // Area readout: a polygon of the object's vertices with the dragged vertex
                    // replaced by c, all in grid values. Vertices that fail grid conversion are
                    // left out of the area.
                    ArrayList<Coordinate> polycoords = new ArrayList<>();

                    // A grip with no owning object cannot give an area, so the event is reported
                    // as unhandled.
                    if (grip.objectIndexPairs == null)
                        return false;

                    for (int k = 0; k < ((ComplexMapItem) grip.objectIndexPairs.get(0).object).getVertices().size(); k++) {
                        PointMapItem pnt = ((ComplexMapItem) grip.objectIndexPairs.get(0).object).getVertices().get(k);
                        if (k == grip.objectIndexPairs.get(0).index) {
                            Coordinate cnp = c.clone();
                            ConvertAndFormat.getInstance().toCWSGrid(cnp);
                            polycoords.add(cnp);
                        } else {
                            Coordinate cp = pnt.getCoordinateClone();
                            if (cp != null) {
                                if (ConvertAndFormat.getInstance().toCWSGrid(cp))
                                    polycoords.add(cp);
                            }
                        }
                    }

                    // The move is measured from the grip's stored coordinate to the current
                    // target, both in grid values.
                    final Coordinate startcrd = grip.getCoordinate().clone();
                    capf.toCWSGrid(startcrd);
                    Coordinate endcrd = c.clone();
                    capf.toCWSGrid(endcrd);

                    String areaString = capf.areaToStringWithUnits(CoGoMath.getArea(polycoords));

                    double dist = CoGoMath.distanceBetween(startcrd.n(), startcrd.e(), endcrd.n(), endcrd.e());
                    String instring = capf.heightToStringWithUnits(dist);

                    double ang = CoGoMath.InverseTaskBearing(startcrd, endcrd);
                    String dstring = String.format(Locale.US, "%.3f", ang * 180 / Math.PI);

                    statusView.setStatusStringsWithButtons(Arrays.asList(__("Move:"), instring,
                            __("Angle:"), dstring, __("Area:"), areaString), Arrays.asList(1, 3), new StatusView.ParamRunnable() {
                        public void run(int button, String value) {
                            if (value.equals("")) return;
                            Coordinate fromcrd = startcrd.clone();
                            // Button 1 keeps the direction from the start to the grip's current
                            // coordinate and moves the grip to the typed distance, keeping its
                            // height. It then commits the move to JobDB.
                            if (button == 1) {
                                ConvertAndFormat capf = ConvertAndFormat.getInstance();
                                Coordinate crd = grip.coordinate.getCoordinateClone();

                                capf.toCWSGrid(startcrd);
                                capf.toCWS(fromcrd);
                                capf.toCWS(crd);

                                double brln = CoGoMath.InverseTaskBearing(fromcrd, crd);
                                double dist = CoGoMath.InverseTaskDistance(fromcrd, crd);

                                double sdist = capf.stringToHeight(value);
                                if (Double.isNaN(sdist)) return;

                                Coordinate newcrd = CoGoMath.DirectTask(fromcrd, brln, 0, sdist, 0);
                                newcrd.c[2] = crd.c[2];

                                map.moveGripToPosition(grip, newcrd);
                                GripManager.setGripPosition(grip, map, JobDB.getInstance());
                            } else if (button == 3) {
                                ConvertAndFormat capf = ConvertAndFormat.getInstance();
                                Coordinate crd = grip.coordinate.getCoordinateClone();

                                capf.toCWSGrid(startcrd);
                                capf.toCWS(fromcrd);
                                capf.toCWS(crd);

                                double brln = CoGoMath.InverseTaskBearing(fromcrd, crd);
                                double dist = CoGoMath.InverseTaskDistance(fromcrd, crd);

                                double sang = capf.stringToAngle(value);
                                if (Double.isNaN(sang)) return;

                                sang = sang / 180 * Math.PI;
                                Coordinate newcrd = CoGoMath.DirectTask(fromcrd, sang, 0, dist, 0);

                                map.moveGripToPosition(grip, newcrd);
                                GripManager.setGripPosition(grip, map, JobDB.getInstance());
                            }
                        }
                    });
                }
                break;
        }
        // Every grip event is consumed, so views below the grip never receive the drag.
        return true;
    }

    public void setHideSurveyStakeoutToDraw(UpdateSurveyStakeoutControlsToDraw surveyStakeoutHider) {
        // Set by the host screen, which supplies the hook for hiding and showing its own controls.
        _surveyStakeoutHider = surveyStakeoutHider;
    }

    public void setSetTargetInterface(SetTargetInterface setTargetInterface) {
        // Set by the host screen to receive stake targets picked on the map.
        this._setTargetInterface = setTargetInterface;
    }

    /**
     * Returns the same list object seen as a list of Object, with no copy. Anything added through
     * the returned reference lands in the original Coordinate list, so readers that expect only
     * coordinates can then fail on a cast.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<Object> castToObjectArrayList(ArrayList<Coordinate> arr) {
        return (ArrayList<Object>) (ArrayList<?>) arr;
    }


}
