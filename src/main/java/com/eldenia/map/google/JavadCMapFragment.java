/*
 * Displays survey data on a Google Maps view held in a fragment. Points and areas are shown
 * through a ClusterManager. Lines, polygons, arcs, text and circles (ComplexMapItem) are drawn as
 * map shapes tracked in complexMap, and triangle meshes and trajectories are drawn as polylines.
 * setPoints loads a data set once the map is ready, and clearMap must run before another set can
 * replace a non-empty one. Taps are turned into coordinates for the active BaseAction, snapping to
 * nearby points and vertices. Grip views dragged over the map move vertices of the selected
 * objects and report each change through the MapEventListener, while hidden placeholder markers
 * are moved, rotated and shown by the location setters.
 */
package com.eldenia.map.google;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.levels.DrawLevels;
import com.eldenia.map.BaseAction;
import com.eldenia.map.CogoIntersection;
import com.eldenia.map.GripManager;
import com.eldenia.map.GripPoint;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.MapValues;
import com.eldenia.map.ObjectIndexPair;
import com.eldenia.map.R;
import com.eldenia.map.SelectionRunnable;
import com.eldenia.map.SideGripPoint;
import com.eldenia.map.SnapPoint;
import com.eldenia.map.TouchReactor;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.map.AreaMapItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.map.MapCurrentPositionProvider;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapObserver.JobDbObserver;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TrajectoryMapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.osmdroid.views.MapView;

/**
 * Acts as its own camera, touch and rangefinder listener. Touches on grip views arrive in onTouch,
 * while map-level taps come through the TouchReactor callbacks onTouchDown, onTouchMove and
 * onTouchUp.
 */
public class JavadCMapFragment extends SupportMapFragment implements GoogleMap.OnCameraMoveListener,
        RangefinderListener, View.OnTouchListener, MapComponent, MapLocationServices,
        TouchReactor, JobDbObserver {

    /**
     * Chooses what the status bar shows while a point grip is dragged. MOVE_GRIP_POLAR shows the
     * move distance, angle and resulting area. MOVE_LINE_POLAR shows the length and bearing of the
     * grip's segment, but only for single-line grips.
     */
    public GripManager.DragGripStatusMode gripStatus = GripManager.DragGripStatusMode.MOVE_GRIP_POLAR;
    /**
     * Complex objects currently selected. updateComplex draws every member in grey instead of its
     * own colour, and addToSelection toggles membership.
     */
    public ArrayList<ComplexMapItem> selectedObjects = new ArrayList<ComplexMapItem>();
    /**
     * Complex objects from the last setPoints call. They are scanned in list order by
     * selectAtPoint, snapToComplexObject and zoomAll.
     */
    public List<ComplexMapItem> m_complexObjects;
    /**
     * Points and areas from the last setPoints call. While this list is non-null and non-empty,
     * setPoints refuses a new set.
     */
    public List<MapItem> mPoints;
    /**
     * Links each complex object to the one Polyline, Polygon, GroundOverlay or Circle drawn for
     * it, so that later updates move that shape instead of adding another.
     */
    public Map<ComplexMapItem, Object> complexMap = new HashMap<>();
    /**
     * Records which icon locMarker was built with: -1 before any build, 1 for the directional icon
     * and 0 for the plain one. setCurrentLocationAsync compares it with the incoming direction to
     * decide whether to rebuild.
     */
    public int _isLocMarkerWithDirection = -1;

    // Markers used for showing current position
    public Polyline tsPoly = null;
    /**
     * Current-position marker. It is created hidden at (0,0) by refreshStakeoutMarkers and moved
     * by setCurrentLocationAsync.
     */
    public Marker locMarker;
    /**
     * Marker drawn at the first position passed to setTsLocationAsync, with an icon rasterized by
     * getBitmap.
     */
    public Marker tsMarker;
    /**
     * Marker drawn at the target position of setTsLocationAsync, which is the far end of tsPoly.
     */
    public Marker tsPosMarker;
    /**
     * Last direction applied to locMarker, in degrees; NaN means there is none. Its default is
     * 0.0, so the first refreshStakeoutMarkers builds the directional icon.
     */
    public double m_direction;
    /**
     * Direction samples passed to getMeanAngle by setPositionAndDirection. The oldest entry is
     * removed on each position update.
     */
    public ArrayList<Double> directionValues = new ArrayList<Double>();

    /**
     * Coordinates next to the dragged grip, captured on ACTION_DOWN. During ACTION_MOVE they are
     * used to lock the grip onto an axis.
     */
    public ArrayList<Coordinate> extensionPoints;
    /**
     * Camera bearing reapplied by zoomAll and moveToCurrentLocation. setNorthDirection stores it
     * as the negated angle.
     */
    public float m_bearing = 0.0F;
    public boolean isLevelsCalibrated = false;
    public boolean isLevelsEnabled = false;
    public boolean useLevels = false;
    public LatLng alignedPoint = null;

    /**
     * Wraps a point or an area as a cluster item. Its WGS84 position is resolved once, at
     * construction, so later edits to the item do not move it until the cluster items are rebuilt.
     */
    public class ClusterMapItem implements ClusterItem {

        public LatLng ll;
        public MapItem m;

        public ClusterMapItem(PointMapItem mi)
        {
            Coordinate coordinate = null;
            // The position stays null when the item is null or its coordinate cannot be converted
            // to WGS84. Callers such as addPointsToClusters check the conversion before they build
            // one.
            if (mi!=null)
            coordinate=getWGSCoordinate(mi);
            ll = (coordinate != null ? new LatLng(coordinate.lat(), coordinate.lon()) : null);
            m = mi;
        }

        public ClusterMapItem(AreaMapItem mi)
        {
            Coordinate coordinate = null;
            // Areas are placed at their mean coordinate, converted to WGS84.
            if (mi!=null)
            coordinate=getWGSCoordinate(mi);
            ll = (coordinate != null ? new LatLng(coordinate.lat(), coordinate.lon()) : null);
            m = mi;
        }

        @Override
        public LatLng getPosition() {
            return ll;
        }

        @Override
        public String getTitle() {
            // Falls back to an empty title so the cluster renderer never receives null for a
            // wrapper without an item.
            if(m!=null)
                return m.getName();
            else
                return "";
        }

        @Override
        public String getSnippet() {
            // The item's code serves as the snippet text.
            if(m!=null)
                return m.getCode();
            else
                return "";
        }

        public MapItem getMapItem(){
            return m;
        }
    }

    /**
     * A running centroid of nearby positions, with the number of positions merged into it.
     * computeMostPointCenter uses it to find the densest group of items.
     */
    public class ClusterUra{
        public double lat;
        public double lon;
        public int count;
        public ClusterUra(double latitude, double longitude)
        {
            lat = latitude;
            lon=longitude;
            count=1;
        }

        /**
         * Returns the squared distance in degrees, with no square root, so thresholds must be
         * squared values. For example, from (0,0) to (3,4) it gives 25.
         */
        public double distance(double latitude, double longitude)
        {
            return (lat-latitude)*(lat-latitude) + (lon-longitude)*(lon-longitude);
        }

        public void include(double latitude, double longitude)
        {
            // The count is increased first, so that average divides by the new count. For example,
            // a centroid at (0,0) with count 1 that includes (2,4) ends at count 2 and position
            // (1,2).
            count++;
            lat = average(lat,count,latitude);
            lon = average(lon,count,longitude);
        }

        public double average(double val, int count, double newVal)
        {
            // Updates an incremental mean: the old mean is weighted by count-1 and the new value
            // by 1. For example, val 1, count 3 and newVal 4 give (2+4)/3 = 2.
            return (val*(count-1)+newVal)/count;
        }
    }

    /**
     * Cluster item for the first and last vertex of a trajectory. updateItem creates these and
     * keeps them in itemMap. When an action is active, clicking one feeds its position to the
     * action as a WGS84 coordinate with zero height.
     */
    public class MapVertex implements ClusterItem {
        public LatLng mPosition;

        public MapVertex(LatLng position) {
            this.mPosition = position;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String getSnippet() {
            return "";
        }
    }

    public boolean disableClusters = false;

    /**
     * Calls cluster() right away so the renderer runs shouldRenderAsCluster again with the new
     * flag. Before the map is ready there is no manager, and only the flag is stored.
     */
    public void setDisableClusters(boolean bDisable)
    {
        disableClusters = bDisable;
        if(clusterManager!=null)
            clusterManager.cluster();
    }
    public boolean isClustersDisabled()
    {
        return disableClusters;
    }


    /**
     * Screen position and visibility of the snap indicator. This class writes only X, Y and
     * Visible, then invalidates the draw view so the indicator is repainted.
     */
    public SnapPoint snapPoint = new SnapPoint();


    /**
     * Requested background type. When the map is not ready, setMapType stores only this value, and
     * onMapReady applies it later.
     */
    public int _backgroundType = GoogleMap.MAP_TYPE_NORMAL;
    /**
     * Set by zoomAll(null) when no map exists yet. The setPoints map callback clears it and runs
     * zoomAll exactly once.
     */
    public boolean _needZoomAll = false;
    /**
     * When true, the first setPoints after a clear moves the camera to the saved region, or to a
     * default zoom.
     */
    public boolean _isNeedFinalZoomToBounds = true;


    /**
     * Receives vertex edits and the visible region on pause, and supplies that region back to
     * setPoints. Several drag paths call it without a null check.
     */
    public MapEventListener mComplexListner;
    /**
     * Assigned in the map-ready callbacks. It is null until the map is ready, and getMap returns
     * it unchanged.
     */
    public GoogleMap mMap = null;

    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * While this is non-null, taps add coordinates to the action instead of selecting objects, and
     * map marker clicks are consumed.
     */
    public BaseAction activeAction = null;
    /**
     * Reset to -1 whenever setPoints loads a new data set.
     */
    public int _current_triangle = -1;
    /**
     * The point found by the last call to snap. It is null when the snap landed on a complex
     * vertex or on nothing. onTouchUp and grip release use it to link a vertex to that point's
     * record.
     */
    public MapItem pointReference;

    public int mPositionTracking = 0;


    //showCurrentPosition property defines whether to show the current location
    public boolean showCurrentPosition = true;

    public JavadCMapFragment() {
        showCurrentPosition = true;
    }


    @Override
    public void showLevels(boolean bShow) {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        DrawLevels levelView = activity.findViewById(R.id.levelView);

        if (levelView != null && bShow) {
            levelView.setVisibility(View.VISIBLE);
        } else if (levelView != null) {
            levelView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setLevelsSettings(boolean bCalibrated, boolean bTiltCorrection, boolean bRejectLargeTilt, boolean bLiftAndTilt, double maxAngle) {
        // Forwards calibration and tilt settings to the level view when it is present in the
        // activity layout.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        DrawLevels levelView = activity.findViewById(R.id.levelView);
        if (levelView != null) {
            levelView.setIsCalibrated(bCalibrated);
            levelView.setCorrectMode(bTiltCorrection, bRejectLargeTilt, bLiftAndTilt);
            levelView.setMaximumAngle(maxAngle);
        }
    }

    /**
     * Cleared and cancelled in onPause.
     */
    public Handler _timerEpochHandler;
    public Timer _timer;

    /**
     * Created by initClusterManager once a map exists. It stays null before then, so callers check
     * for it or create it on demand.
     */
    public ClusterManager<ClusterItem> clusterManager;
    /**
     * For each trajectory, holds the list of its drawn polyline and endpoint MapVertex items.
     * updateItem removes and rebuilds that list, and addPointsToClusters puts the endpoints back
     * after it clears the manager.
     */
    public Map<MapItem, Object> itemMap;
    public TriangleMesh m_triangles;
    /**
     * Outline polylines of the current triangle mesh. They are removed when setPoints loads a new
     * set.
     */
    public ArrayList<Polyline> _triangle_polylines;

    /**
     * Translates text through the hosting activity. It returns the input unchanged while the
     * fragment is not attached.
     */
    public String __(String en)
    {
        JavadActivity javadActivity = (JavadActivity) getActivity();
        if ( javadActivity != null )
        {
            return javadActivity.__( en );
        }

        return en;
    }

    /**
     * Builds the cluster manager for a ready map and installs camera, marker and info-window
     * listeners on that map. The map-level setters replace earlier listeners, so only the last
     * manager created receives the events.
     */
    public void initClusterManager(GoogleMap map) {

        clusterManager = new ClusterManager<ClusterItem>(this.getActivity(), map);

        // When the camera stops, clusters are recomputed for the new view, the touch-move flag is
        // cleared and the overlay is redrawn.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                clusterManager.onCameraIdle();
                isMoving = false;
                invalidateDrawView();
            }
        });
        // During camera movement only the overlay view is redrawn; reclustering waits for the
        // camera to stop.
        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                invalidateDrawView();
            }
        });
        map.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
                isMoving = false;
                invalidateDrawView();
            }
        });
        // With an active action, the item's position goes to that action, and returning true stops
        // the default info window. Without an action, returning false leaves the click to default
        // handling.
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ClusterItem>() {
            @Override
            public boolean onClusterItemClick(ClusterItem item) {
                chosenMarker = item;
                if(activeAction!=null)
                {
                    if (chosenMarker instanceof PointMapItem) {
                        PointMapItem pointMapItem = (PointMapItem) chosenMarker;
                        Coordinate coordinate = getWGSCoordinate(pointMapItem);
                        if (coordinate != null) {
                            activeAction.addCoordinate(coordinate);
                            // Line actions also receive the item itself, so the new vertex can
                            // refer to the clicked item instead of holding a copied coordinate.
                            if (activeAction instanceof AddLineAction && item instanceof MapItem) {
                                ((AddLineAction) activeAction).addCoordinateWithReference(coordinate, (MapItem) item);
                            }
                            invalidateDrawView();
                        }
                    }
                    else if (chosenMarker instanceof MapVertex) {
                        MapVertex mapVertex = (MapVertex) chosenMarker;
                        LatLng latLng = mapVertex.getPosition();
                        Coordinate coordinate = Coordinate.WGS84Coordinate(latLng.latitude, latLng.longitude, 0);
                        activeAction.addCoordinate(coordinate);
                        invalidateDrawView();
                    }

                    return true;
                }
                return false;
            }
        });

        if (clusterManager != null) {
            clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<ClusterItem>() {
                @Override
                public boolean onClusterClick(Cluster<ClusterItem> cluster) {
                    // Stores the clicked cluster. Returning false leaves the click to the
                    // manager's default handling.
                    chosenCluster = cluster;
                    return false;
                }
            });
        }
        // While an action is active every marker click is consumed, so no info window opens during
        // drawing. Otherwise the manager dispatches the click to the item or cluster listeners
        // above.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (activeAction != null) {
                    return true;
                }
                if (clusterManager != null) {
                    return clusterManager.onMarkerClick(marker);
                }
                return false;
            }
        });

        if (clusterManager != null) {
            clusterManager.setRenderer(new OwnIconRendered(getActivity(), map, clusterManager));
        }

        if (clusterManager != null) {
            // Cluster markers get their info-window content from PopupAdapter. The map-level
            // adapter and click listener go through the marker manager, so the collection's
            // handlers below receive the events.
            clusterManager.getMarkerCollection().setInfoWindowAdapter(new PopupAdapter(getActivity().getLayoutInflater()));

            map.setInfoWindowAdapter(clusterManager.getMarkerManager());
            map.setOnInfoWindowClickListener(clusterManager);

            // Resolves chosenMarker, set by the item click, into a MapItem. A listener set through
            // setMapItemClickListener takes priority over an activity that implements the
            // interface.
            clusterManager.getMarkerCollection().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    MapItem mapItem = null;
                    if (chosenMarker instanceof ClusterMapItem) {
                        mapItem = ((ClusterMapItem) chosenMarker).getMapItem();
                    } else if (chosenMarker instanceof MapItem) {
                        mapItem = (MapItem) chosenMarker;
                    } else {
                        return;
                    }
                    marker.hideInfoWindow();

                    if (_map_item_click_listener != null) {
                        _map_item_click_listener.onMapItemWindowClick(mapItem);
                    } else if (getActivity() instanceof MapItemClickListener) {
                        ((MapItemClickListener) getActivity()).onMapItemWindowClick(mapItem);
                    }
                }
            });
        }
    }

    /**
     * Builds the info-window body from chosenMarker rather than from the marker passed in. It
     * therefore shows the item whose click set chosenMarker just before the window opened.
     */
    public class PopupAdapter implements GoogleMap.InfoWindowAdapter {

        public LayoutInflater mInflater = null;

        public PopupAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // A new view is inflated for each window. It is not reused.
            View popup = mInflater.inflate(R.layout.map_popup, null);

            MapItem mapItem = null;
            if (chosenMarker instanceof ClusterMapItem) {
                mapItem = ((ClusterMapItem) chosenMarker).getMapItem();
            } else if (chosenMarker instanceof MapItem) {
                mapItem = (MapItem) chosenMarker;
            }

            // Returning null makes the map fall back to its default info-window contents.
            if (mapItem == null) {
                return null;
            }

            String name;
            Coordinate coordinate;
            String code = null;
            String comment = null;

            // Points supply their own coordinate, code and comment. Every other item is described
            // by the marker position, and only areas get a title.
            if (mapItem instanceof PointMapItem) {
                PointMapItem point = (PointMapItem) mapItem;
                name = point.getName();
                coordinate = getWGSCoordinate(point);
                code = point.getCode();
                comment = point.getComment();
            } else {
                // areas and other items are described by the marker position
                LatLng position = marker.getPosition();
                coordinate = Coordinate.WGS84Coordinate(position.latitude, position.longitude, 0.0);
                if (mapItem instanceof AreaMapItem) {
                    name = mapItem.getName();
                } else {
                    name = "";
                }
            }

            ((TextView) popup.findViewById(R.id.title)).setText(name);

            // Converts to the current coordinate system. The first three formatted strings then
            // fill the three coordinate rows in order.
            if (coordinate != null) {
                ConvertAndFormat convertAndFormat = getConvertAndFormat();
                convertAndFormat.toCWS(coordinate);
                String[] values = convertAndFormat.coordinateToStrings(coordinate);

                CS cs = null;
                if (coordinate.csid != null) {
                    cs = CSFavorites.getInstance().findCSFavorite(coordinate.csid);
                }
                if (cs != null) {
                    convertAndFormat.getShortCoordinateNamesForType(cs.type);
                } else {
                    convertAndFormat.getCWSShortCoordinateNames();
                }

                ((TextView) popup.findViewById(R.id.snippetLat)).setText(String.format("%s", values[0]));
                ((TextView) popup.findViewById(R.id.snippetLon)).setText(String.format("%s", values[1]));
                ((TextView) popup.findViewById(R.id.snippetHeight)).setText(String.format("%s", values[2]));
            }

            // The code row is hidden when the item has no code, so the popup does not show an
            // empty label.
            TextView codeView = (TextView) popup.findViewById(R.id.snippetCode);
            if (code != null && code.length() > 0) {
                codeView.setVisibility(View.VISIBLE);
                codeView.setText(String.format("%s: %s", __("Code"), code));
            } else {
                codeView.setVisibility(View.GONE);
            }

            TextView descriptionView = (TextView) popup.findViewById(R.id.snippetDescription);
            if (comment != null && comment.length() > 0) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(String.format("%s: %s", __("Descr."), comment));
            } else {
                descriptionView.setVisibility(View.GONE);
            }

            popup.setClickable(true);
            return popup;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame and lets getInfoContents fill it.
            return null;
        }
    }

    /**
     * Cluster renderer that chooses marker icons and decides when a group of items is drawn as one
     * cluster.
     */
    public class OwnIconRendered extends DefaultClusterRenderer<ClusterItem> {

        public GoogleMap mMap;
        public OwnIconRendered(Context context, GoogleMap map,
                               ClusterManager<ClusterItem> clusterManager) {
            super(context, map, clusterManager);
            mMap = map;
        }

        @Override
        public void setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener<ClusterItem> listener) {
            super.setOnClusterItemClickListener(listener);
        }
        @Override
        public void setOnClusterItemInfoWindowClickListener(ClusterManager.OnClusterItemInfoWindowClickListener<ClusterItem> listener) {
            super.setOnClusterItemInfoWindowClickListener(listener);
        }

        @Override
        public boolean shouldRenderAsCluster(Cluster<ClusterItem> cluster) {
            // Clustering is off when no points are loaded, or when the caller disabled it and
            // fewer than 1000 points exist. For example, 1500 points still cluster with
            // disableClusters true.
            if (mPoints == null || (mPoints.size()<1000 && disableClusters))
                return false;
            try {
                if (mMap!=null && mMap.getCameraPosition() !=null){
                    float zoom = mMap.getCameraPosition().zoom;
                    float max = mMap.getMaxZoomLevel();
                    mMap.getCameraPosition();
                    // At the maximum zoom level nothing clusters, so every item can be reached.
                    // Otherwise a group needs more than 20 items; 21 items form a cluster and 20
                    // are drawn one by one.
                    if (mMap.getCameraPosition().zoom == mMap.getMaxZoomLevel()) {
                        return false;
                    }
                    return cluster.getSize() > 20;
                }
            } catch (Exception e) {
                // Any failure while reading the camera falls back to the plain size rule.
                return cluster.getSize() > 20;
            }

            return cluster.getSize() > 20; //minimum cluster size of 20
        }

        @Override
        public void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions markerOptions) {

            // Icon order: a PNG named after the item code in the code images folder, then the
            // item's drawable resource (0 means none), then only a title. Icons are centred on the
            // position.
            if (item instanceof MapItem) {
                MapItem mapItem = (MapItem) item;

                File codeFile = null;
                if ((mapItem.getCode() != null) && (!mapItem.getCode().isEmpty())) {
                    codeFile = new File(FileFunctions.getCodeImagesFolder(), mapItem.getCode() + ".png");
                }
                //code icon
                int codeIconResource = mapItem.getDrawableImage();

                if (codeFile != null && codeFile.exists()) {
                    markerOptions.icon(BitmapDescriptorFactory.fromPath(codeFile.getAbsolutePath()))
                            .anchor(0.5f, 0.5f);
                } else if (codeIconResource != 0) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(codeIconResource))
                            .anchor(0.5f, 0.5f);
                }else{
                    markerOptions.title(mapItem.getName());
                }

            }
            // ClusterMapItem wrappers go through the same icon choice for their wrapped item.
            // Every other item, such as the MapVertex trajectory endpoints, gets the trajectory
            // point icon.
            if (item instanceof ClusterMapItem) {
                MapItem mapItem = ((ClusterMapItem) item).getMapItem();
                File codeFile = null;
                if ((mapItem.getCode()!=null) && (!mapItem.getCode().isEmpty()) ) {
                    codeFile = new File(FileFunctions.getCodeImagesFolder(), mapItem.getCode() + ".png");
                }
                //code icon
                int codeIconResource = mapItem.getDrawableImage();

                if (codeFile != null && codeFile.exists()) {
                    markerOptions.icon(BitmapDescriptorFactory.fromPath(codeFile.getAbsolutePath()))
                            .anchor(0.5f, 0.5f);
                } else if (codeIconResource != 0) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(codeIconResource))
                            .anchor(0.5f, 0.5f);
                }else{
                    markerOptions.title(mapItem.getName());
                }

            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.point_trajectory))
                        .anchor(0.5f, 0.5f);
            }
        }
    }

    /**
     * The last cluster clicked, set by the cluster click listener.
     */
    public Cluster<ClusterItem> chosenCluster;
    /**
     * The last cluster item clicked. PopupAdapter and the info-window click handler read it.
     */
    public ClusterItem chosenMarker;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                // The map is kept at once, so helpers that call getMap work for the rest of this
                // callback.
                mMap = map;

                // Rotate gestures are off; the camera bearing changes only through m_bearing.
                map.getUiSettings().setRotateGesturesEnabled(false);

                // The dark theme switches the map to the raw style resource so the map matches the
                // rest of the screen.
                if (ThemeUtils.isBlackTheme()) {
                    if (getActivity() != null) {
                        MapStyleOptions styleOptions = MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_map);
                        map.setMapStyle(styleOptions);
                    }
                }

                // Parses the major version before the first dot of the installed package
                // "com.google.android.gms". For example, "14.8.49" gives 14, which is below 15,
                // and a long toast is shown. Any failure here, including a missing package, is
                // swallowed.
                try {
                    if (Integer.valueOf(getActivity().getPackageManager()
                            .getPackageInfo( "com.google.android.gms", 0 ).versionName.split("\\.")[0]) < 15 )
                    {
                        ((JavadActivity)getActivity()).showToastLong("Update Google GMS Services to new version!");
                    }
                    Log.i("Tag","Using Map Version: "+getActivity()
                            .getPackageManager()
                            .getPackageInfo("com.google.android.gms", 0).versionName );
                } catch (Exception exc) { }


                // Applies a background type that setMapType stored before the map existed.
                if ( getMap().getMapType() != _backgroundType )
                {
                    setMapType( _backgroundType );
                }

                // Creates the hidden position and target markers on the new map.
                refreshStakeoutMarkers();

                if (map == null) {
                    return;
                }

                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // The cluster manager is created only once, on the first ready map.
                if (clusterManager == null) {
                    initClusterManager(map);
                }

                // The built-in zoom controls are disabled; zooming uses the plus and minus buttons
                // wired in onResume.
                map.getUiSettings().setZoomControlsEnabled(false);
                moveZoomControlToLeft();

                ImageButton imageButton = (ImageButton) activity.findViewById(R.id.imageButton1);
                if (imageButton != null) {
                    imageButton.setImageResource(R.drawable.sat_icon);
                    // Toggles between normal and satellite maps. The button shows the icon of the
                    // type it will switch to.
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getMap() == null) {
                                return;
                            }
                            if (getMap().getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                                getMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                ((ImageButton) v).setImageResource(R.drawable.map_icon);
                            } else {
                                getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                ((ImageButton) v).setImageResource(R.drawable.sat_icon);
                            }
                        }
                    });
                }
                View btn = activity.findViewById(R.id.infoButton);
                if (btn != null) {
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The info screen opens only when exactly one object is selected. The
                            // object is handed over through a static field of the preference
                            // fragment before the activity starts.
                            if (getSelectedObjects().size() != 1) {
                                return;
                            }
                            if (getSelectedObjects().get(0) instanceof ComplexMapItem) {
                                if (complexMap != null) {
                                    complexMap.get(selectedObjects.get(0));
                                    ObjectInfoPreferenceFragment.complexObject = selectedObjects.get(0);

                                    Intent intent = new Intent(getActivity(), ObjectInfoActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                }



                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {
                        Log.d("Pas", String.format("%f;%f ", point.latitude, point.longitude));
                        // A plain map tap selects the complex object under it, or clears the whole
                        // selection when selectAtPoint finds nothing, because addToSelection
                        // treats null that way. While an action is active, taps go through
                        // onTouchUp instead.
                        if (activeAction == null) {
                            ComplexMapItem selectedItem = selectAtPoint(new LatLng(point.latitude, point.longitude));
                            addToSelection(selectedItem);
                        }
                    }
                });
            }
        });
    }

    public int dpToPx(int dp) {
        // Density is derived from the horizontal physical dpi against the default density of 160.
        // For example, xdpi 320 gives 2.0, so dpToPx(18) returns 36.
        float density = getActivity().getResources()
                .getDisplayMetrics()
                .xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * density);
    }

    //Move the zoom control to left
    public void moveZoomControlToLeft(){
        // Finds the child with id 0x1 in the map's view. The move is applied only when that child
        // uses RelativeLayout parameters.
        View zoomControls = getView().findViewById(0x1);

        if (zoomControls!= null && zoomControls.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomControls.getLayoutParams();

            // Both right and bottom rules are removed before left and top are added. A view with
            // both left and right rules set would be stretched between them.
            params.removeRule( RelativeLayout.ALIGN_PARENT_RIGHT );
            params.removeRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
            params.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
            params.addRule( RelativeLayout.ALIGN_PARENT_TOP );
            int k[] = params.getRules();
            // The gap is 10dp in pixels, and the margins are multiples of it. At a density of 2,
            // gap is 20px, giving margins of 200 left and right, 360 top and 20 bottom.
            int gap=(int) TypedValue.applyDimension(
                             TypedValue.COMPLEX_UNIT_DIP, 10,getResources().getDisplayMetrics()
            );

            params.setMargins(gap*10,gap*18,gap*10,gap);

            zoomControls.setLayoutParams(params);
        }
    }

    @Override
    public void onStart() {
        // Asks the shared position listener to resend earlier status messages once the fragment
        // becomes visible.
        super.onStart();
        MapCurrentPositionListener listener = MapCurrentPositionProvider.getCurrentPositionListener();
        if (listener != null) {
            listener.enableMessagesForStatusBarWithPreviousMessages();
        }
    }

    /**
     * Rebuilds the three position markers and the dotted target line as hidden placeholders at
     * (0,0). Every earlier instance is removed first. The location setters later move, rotate and
     * show them.
     */
    public void refreshStakeoutMarkers() {

        if (getMap() == null) {
            return;
        }

        if (locMarker != null) {
            locMarker.remove();
        }

        if (getMap() != null) {
            // The directional icon is chosen while a direction is known. _isLocMarkerWithDirection
            // records the choice so setCurrentLocationAsync can tell when a rebuild is needed.
            if (!Double.isNaN(m_direction)) {
                locMarker = getMap().addMarker(
                        new MarkerOptions().position(new LatLng(0.0, 0.0)).flat(true)
                                .visible(false)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_posdir))
                                .anchor(0.5f, 0.5f).rotation((float) m_direction));
                _isLocMarkerWithDirection = 1;

            } else {
                locMarker = getMap().addMarker(
                        new MarkerOptions().position(new LatLng(0.0, 0.0)).flat(true)
                                .visible(false)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_pos))
                                .anchor(0.5f, 0.5f));
                _isLocMarkerWithDirection = 0;
            }
        }

        // The old line and markers are removed from the map before new ones are added; otherwise
        // they would stay drawn without a reference.
        if (tsPoly != null) {
            tsPoly.remove();
            tsPoly = null;
        }

        if (tsMarker != null) {
            tsMarker.remove();
            tsMarker = null;
        }

        if (tsMarker == null) {
            Bitmap b = getBitmap (R.drawable.ic_jmate_1);
            tsMarker = getMap().addMarker(
                    new MarkerOptions().position(new LatLng(0.0, 0.0)).flat(true)
                            .icon(BitmapDescriptorFactory.fromBitmap (b))
                            .anchor(0.5f, 0.5f).visible(false));
            if (!Double.isNaN(m_direction)) {
                tsMarker.setRotation((float) m_direction);
            }
        }

        if (tsPosMarker != null) {
            tsPosMarker.remove();
            tsPosMarker = null;
        }

        if (tsPosMarker == null) {
            tsPosMarker = getMap().addMarker(
                    new MarkerOptions().position(new LatLng(0.0, 0.0)).flat(true)
                            .visible(false)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.loc_current2)).anchor(0.5f, 0.5f));
        }

        if (tsPoly == null) {
            tsPoly = getMap().addPolyline(
                    new PolylineOptions()
                            .add(new LatLng(0.0, 0.0), new LatLng(0.0, 0.0))
                            .width(5).visible(false).color(Color.DKGRAY));

            // Dotted pattern: a 5px gap followed by a dot. A failure while setting the pattern
            // leaves the line solid.
            try {
                Dot dot = new Dot();
                List<PatternItem> pattern = Arrays.asList(new Gap(5), dot);
                tsPoly.setPattern(pattern);
            } catch (Exception e) {
                // ignore
            }
        }

    }

    @Override
    public void setPositionAndDirection(double lat, double lon, double direction) {

        double mean = Double.NaN;

        if (!Double.isNaN(direction)) {
            // When the list holds only the new value, the mean is that direction normalized into
            // (-180, 180]. For example, 270 becomes -90.
            directionValues.add(direction);
            mean = getMeanAngle(directionValues);
        }

        // Drops the oldest sample on every call.
        if (directionValues.size() > 0) {
            directionValues.remove(0);
        }

        // No position is applied until refreshStakeoutMarkers has created locMarker.
        if (locMarker != null) {
            setCurrentLocationAsync(new LatLng(lat, lon), mean);
        }
    }

    @Override
    public void setTsPositionAndDirection(double lat, double lon,
                                          double direction, boolean showTsLocation, double poslat,
                                          double poslon, boolean showPositionLocation) {

        // A NaN direction becomes a rotation of 0.
        double max = 0;

        if (!Double.isNaN(direction)) {
            max = direction;
        }

        // Trims the shared direction samples as in setPositionAndDirection.
        if (directionValues.size() > 0) {
            directionValues.remove(0);
        }

        setTsLocationAsync(new LatLng(lat, lon), new LatLng(poslat, poslon),
                max, showTsLocation, showPositionLocation);

        // Forces a redraw after the marker update has been scheduled.
        getView().invalidate();
    }

    @Override
    public void setLocationHidden(LocationVisibility visiblity) {
        // Only the HIDDEN state hides the marker; every other visibility value shows it.
        if (locMarker != null) {
            locMarker.setVisible(visiblity != LocationVisibility.HIDDEN);
        }
    }

    // Returns the average angle
    public double getMeanAngle(ArrayList<Double> angles) {
        // Computes a circular mean from summed sines and cosines. For example, 350 and 10 average
        // to 0 rather than 180. An empty list divides 0 by 0 and returns NaN.
        double sumSin = 0;
        double sumCos = 0;
        for (double a : angles) {
            sumCos = sumCos + Math.cos(Math.toRadians(a));
            sumSin = sumSin + Math.sin(Math.toRadians(a));
        }
        double avgSin = sumSin / angles.size();
        double avgCos = sumCos / angles.size();
        return Math.toDegrees(Math.atan2(avgSin, avgCos));
    }

    /**
     * Runs on the ready map: moves locMarker to pos and rotates it to avg. m_direction keeps the
     * last applied angle.
     */
    public void setCurrentLocationAsync(final LatLng pos, final double avg) {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                if (locMarker == null) {
                    return;
                }

                // Rebuilds the markers when the presence of a direction no longer matches the icon
                // locMarker was built with.
                if ((!Double.isNaN(avg) && _isLocMarkerWithDirection == 0)
                        || (Double.isNaN(avg) && _isLocMarkerWithDirection == 1)) {
                    refreshStakeoutMarkers();
                }

                // Checked again after the possible rebuild, before the marker is used.
                if (locMarker == null) {
                    return;
                }

                // Updating the current position marker on UI thread
                locMarker.setPosition(pos);
                CameraPosition cameraPosition = map.getCameraPosition();
                Projection proj = map.getProjection();
                Point markerPoint = proj.toScreenLocation(locMarker
                        .getPosition());

                // The screen centre is half the far-right x and half the near-left y of the
                // visible region. For example, corners at x 1080 and y 1920 give (540, 960).
                int screenWidth = 0;
                int screenHeight = 0;
                VisibleRegion vr = map.getProjection().getVisibleRegion();
                Point farRight = map.getProjection().toScreenLocation(vr.farRight);
                Point nearLeft = map.getProjection().toScreenLocation(vr.nearLeft);

                screenWidth = farRight.x / 2;
                screenHeight = nearLeft.y / 2;

                Point centerPoint = new Point(screenWidth, screenHeight);

                // Offset from the marker to the screen centre. The y difference is negated so that
                // up is positive.
                float diffPointX = (float) centerPoint.x - markerPoint.x;
                float diffPointY = -(float) centerPoint.y + markerPoint.y;

                if (!Double.isNaN(avg)) {
                    // The change between the previous and the new direction, in radians, which
                    // rotates the centre offset about the marker.
                    double newAngle = ((m_direction - avg) * Math.PI) / 180.0;

                    int rotatePointX = (int) (diffPointX * Math.cos(newAngle) - diffPointY
                            * Math.sin(newAngle));
                    int rotatePointY = (int) (diffPointX * Math.sin(newAngle) + diffPointY
                            * Math.cos(newAngle));

                    int newLocMarkerX = markerPoint.x + rotatePointX;
                    int newLocMarkerY = markerPoint.y - rotatePointY;

                    LatLng centerLocation = proj.fromScreenLocation(new Point(
                            newLocMarkerX, newLocMarkerY));

                    WindowManager wm = (WindowManager) getActivity()
                            .getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);

                    // Stores the new direction and turns the flat marker to it.
                    m_direction = avg;
                    if (!Double.isNaN(m_direction)) {
                        locMarker.setRotation((float) m_direction);
                    }

                } else {

                    // With no direction, the stored angle becomes NaN, so the next
                    // refreshStakeoutMarkers builds the plain icon.
                    m_direction = Double.NaN;

                }
            }
        });
    }

    /**
     * Rasterizes a drawable at its intrinsic size into an ARGB bitmap for use as a marker icon.
     * Drawables without an intrinsic size report -1, which Bitmap.createBitmap rejects.
     */
    public Bitmap getBitmap(int drawableRes) {
        Drawable drawable = getResources().getDrawable(drawableRes);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Runs on the ready map: shows, moves and rotates tsMarker at pos, the target marker at
     * target, and the dotted line between them. bShowTarget controls the line and the target
     * marker separately from tsMarker.
     */
    public void setTsLocationAsync(final LatLng pos, final LatLng target,
                                   final double direction, final boolean bShowMarker,
                                   final boolean bShowTarget) {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // With bShowMarker false, the marker, the target marker and the line are all
                // hidden, and nothing is moved.
                if (!bShowMarker) {

                    if (tsMarker != null && !bShowMarker) {
                        tsMarker.setVisible(bShowMarker);
                    }

                    if (tsPosMarker != null && !bShowMarker) {
                        tsPosMarker.setVisible(bShowMarker);
                    }

                    if (tsPoly != null && !bShowMarker) {
                        tsPoly.setVisible(bShowMarker);
                    }

                    return;
                }

                // Creates tsMarker when it is missing; otherwise moves and shows it. A NaN
                // direction leaves the previous rotation in place.
                if (tsMarker == null) {
                    Bitmap b = getBitmap (R.drawable.ic_jmate_1);
                    tsMarker = getMap().addMarker(
                            new MarkerOptions().position(pos).flat(true)
                                    .visible(bShowMarker).icon(BitmapDescriptorFactory.fromBitmap(b))
                                    .anchor(0.5f, 0.5f).rotation((float) direction));
                } else {
                    tsMarker.setPosition(pos);
                    tsMarker.setVisible(bShowMarker);
                    if (!Double.isNaN(direction)) {
                        tsMarker.setRotation((float) direction);
                    }
                }

                // A newly created target marker starts at (0,0) and moves to the target only on
                // the next call.
                if (tsPosMarker == null) {
                    tsPosMarker = getMap()
                            .addMarker(
                                    new MarkerOptions().position(new LatLng(0, 0))
                                            .flat(true)
                                            .visible(bShowTarget)
                                            .icon(BitmapDescriptorFactory
                                                    .fromResource(R.drawable.loc_pos))
                                            .anchor(0.5f, 0.5f));
                } else {
                    tsPosMarker.setPosition(target);
                    tsPosMarker.setVisible(bShowTarget);
                }

                // The line runs from pos to target. A newly created line starts with both ends at
                // (0,0), as the target marker does.
                if (tsPoly == null) {
                    tsPoly = getMap()
                            .addPolyline(
                                    new PolylineOptions()
                                            .add(new LatLng(0, 0), new LatLng(0, 0))
                                            .width(5).visible(bShowTarget).color(Color.DKGRAY));

                    try {
                        Dot dot = new Dot();
                        List<PatternItem> pattern = Arrays.asList(new Gap(5), dot);
                        tsPoly.setPattern(pattern);
                    } catch (Exception e) {
                        // ignore
                    }

                } else {

                    tsPoly.setPoints(Arrays.asList(pos, target));
                    tsPoly.setVisible(bShowTarget);

                }

                if (tsPosMarker == null) {
                    tsPosMarker = getMap().addMarker(
                            new MarkerOptions().position(new LatLng(0, 0)).flat(true)
                                    .visible(bShowTarget)
                                    .icon(BitmapDescriptorFactory.fromResource (R.drawable.loc_pos))
                                    .anchor(0.5f, 0.5f));
                } else {
                    tsPosMarker.setPosition(target);
                    tsPosMarker.setVisible(bShowTarget);
                }

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mComplexListner != null && getMap() != null) {
            Projection projection = getMap().getProjection();
            if (projection != null && projection.getVisibleRegion() != null) {
                LatLng northeast = projection.getVisibleRegion().farLeft;
                LatLng southwest = projection.getVisibleRegion().nearRight;
                if (northeast != null && southwest != null) {
                    mComplexListner.setMapRegion(new MapRegion(northeast.latitude,
                            southwest.longitude, southwest.latitude, northeast.longitude));
                }
            }
        }

        _timerEpochHandler = null;
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }

    }

    /**
     * Moves the camera to a box padded by 18dp. Swapped edges are reordered first, so callers may
     * pass the corners in either order.
     */
    public void zoomToBounds(double north, double east, double south, double west) {
        double tmp;
        if (south > north) {
            tmp = south;
            south = north;
            north = tmp;
        }

        if (west > east) {
            tmp = west;
            west = east;
            east = tmp;
        }

        // Spans under 0.001 degrees are widened by 0.001 on each side so the box never collapses.
        // For example, north 10.0002 and south 10.0 become 10.0012 and 9.9992.
        if (north - south < 0.001) {
            north += 0.001;
            south -= 0.001;
        }

        if (east - west < 0.001) {
            east += 0.001;
            west -= 0.001;
        }

        final LatLngBounds bounds = new LatLngBounds(new LatLng(south, west),
                new LatLng(north, east));

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                try {
                    // Camera failures, such as a map view that has not been laid out yet, are
                    // printed and ignored.
                    getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, dpToPx(18)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds the WGS84 position of every convertible point and initialized area to builder and
     * returns how many were added. With centralPoint set, only items within a squared degree
     * distance of 400, which is a 20-degree radius, are counted.
     */
    public int computeBounds(LatLngBounds.Builder builder, LatLng centralPoint) {
        int numberOfElements = 0;

        if (mPoints == null) {
            return numberOfElements;
        }

        for (Object mapObject : mPoints) {
            if (mapObject instanceof PointMapItem) {
                Coordinate coordinate = getWGSCoordinate((PointMapItem) mapObject);
                if (coordinate == null) {
                    continue;
                }

                LatLng latLng = new LatLng(coordinate.lat(), coordinate.lon());

                if (centralPoint != null) {
                    double dl1 = coordinate.lat() - centralPoint.latitude;
                    double dl2 = coordinate.lon() - centralPoint.longitude;
                    if (dl1*dl1 + dl2*dl2 > 400.0) {
                        continue;
                    }
                }
                builder.include(latLng);
                numberOfElements++;
            } else {
                if (mapObject instanceof AreaMapItem) {
                    AreaMapItem ami = (AreaMapItem) mapObject;
                    if (!ami.isInit()) {
                        continue;
                    }

                    Coordinate coordinate = ami.getMeanCoordinate();
                    if (coordinate == null) {
                        continue;
                    }

                    Coordinate coordinatewgs = coordinate.clone();
                    if (!ConvertAndFormat.getInstance().toWGS84(coordinatewgs)) {
                        continue;
                    }
                    LatLng latLng = new LatLng(coordinatewgs.lat(), coordinatewgs.lon());

                    // Areas converted to exactly (0,0) are treated as unset and are skipped.
                    if (latLng.latitude == 0.0 && latLng.longitude == 0.0) {
                        continue;
                    }

                    if (centralPoint != null) {
                        double dl1 = latLng.latitude - centralPoint.latitude;
                        double dl2 = latLng.longitude - centralPoint.longitude;
                        if (dl1*dl1 + dl2*dl2 > 400.0) {
                            continue;
                        }
                    }
                    builder.include(latLng);
                    numberOfElements++;
                }
            }
        }

        return numberOfElements;
    }

    /**
     * Greedily groups item positions into running centroids and returns the centre of the group
     * with the most members. Returns NaN,NaN when no points are loaded.
     */
    public LatLng computeMostPointCenter() {
        if (mPoints == null) {
            return new LatLng(Double.NaN, Double.NaN);
        }

        ArrayList<ClusterUra> ure = new ArrayList<>();

        for (Object mapObject : mPoints) {
            double lat = Double.NaN, lon = Double.NaN;

            if (mapObject instanceof PointMapItem) {
                Coordinate coordinate = getWGSCoordinate((PointMapItem) mapObject);
                if (coordinate != null) {
                    lat = coordinate.lat();
                    lon = coordinate.lon();
                }
            } else {
                if (mapObject instanceof AreaMapItem) {
                    AreaMapItem ami = (AreaMapItem) mapObject;
                    if (!ami.isInit()) {
                        continue;
                    }

                    Coordinate coordinate = ami.getMeanCoordinate();
                    if (coordinate == null) {
                        continue;
                    }

                    Coordinate coordinatewgs = coordinate.clone();
                    if (ConvertAndFormat.getInstance().toWGS84(coordinatewgs)) {
                        lat = coordinatewgs.lat();
                        lon = coordinatewgs.lon();
                    }
                }
            }

            if (Double.isNaN(lat) || Double.isNaN(lon)) {
                continue;
            }

            ClusterUra ura = null;
            // A position joins the nearest centroid within a squared distance of 20 degrees². For
            // example, (0,0) joins (3,1), since 9+1 = 10, but starts a new group against (5,0),
            // since 25 ≥ 20.
            double distance = 20.0;

            for (ClusterUra ura1 : ure) {
                double dist = ura1.distance(lat, lon);

                if (dist < distance) {
                    distance = dist;
                    ura = ura1;
                }
            }

            if (ura == null || distance >= 100.0) {
                ura = new ClusterUra(lat, lon);
                ure.add(ura);
            } else {
                ura.include(lat, lon);
            }
        }

        // The first group with the highest count wins a tie, because the comparison is strict.
        ClusterUra maxcluster = ure.get(0);
        for (ClusterUra ura1 : ure) {
            if (ura1.count > maxcluster.count) {
                maxcluster = ura1;
            }
        }

        return new LatLng(maxcluster.lat, maxcluster.lon);
    }

    /**
     * Fits the camera to the loaded points and areas, keeping m_bearing. Without a map it only
     * marks the zoom as pending for setPoints.
     */
    public void zoomAll(GoogleMap map) {

        if (map == null) {
            _needZoomAll = true;
            return;
        }

        if (mPoints == null) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int numberOfElements = computeBounds(builder, null);

        // A single item only recentres the camera and keeps the current zoom, since bounds around
        // one position have no size to fit.
        if (numberOfElements == 1) {
            try {

                LatLngBounds bounds = builder.build();

                LatLng latlng = bounds.getCenter();
                map.moveCamera(CameraUpdateFactory.newLatLng(latlng));
                if (getMap() != null) {
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition
                            .builder(getMap().getCameraPosition()).bearing(m_bearing).build()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (numberOfElements > 1) {

            try {
                LatLngBounds bounds = builder.build();
                double latdif = bounds.northeast.latitude - bounds.southwest.latitude;
                double londif = bounds.northeast.longitude - bounds.southwest.longitude;
                // When the bounds span more than 20 degrees, they are limited to the items around
                // the densest group, so far-off stray positions do not zoom the view out to the
                // whole world.
                if (Math.abs(latdif) > 20.0 || Math.abs(londif) > 20.0) {
                    // restrict the bounds to the area with the most points
                    LatLng latlng = computeMostPointCenter();
                    LatLngBounds.Builder centralBuilder = new LatLngBounds.Builder();
                    numberOfElements = computeBounds(centralBuilder, latlng);
                    if (numberOfElements > 0) {
                        bounds = centralBuilder.build();
                    }
                    latdif = bounds.northeast.latitude - bounds.southwest.latitude;
                    londif = bounds.northeast.longitude - bounds.southwest.longitude;
                }

                // Spans under 1e-5 degrees, such as collinear points, are widened to 2e-5 around
                // their middle, so the fit still has a box to work with.
                if (Math.abs(latdif) < 1.0E-5 || Math.abs(londif) < 1.0E-5) {
                    double latmid = (bounds.northeast.latitude + bounds.southwest.latitude) / 2.0;
                    double lonmid = (bounds.northeast.longitude + bounds.southwest.longitude) / 2.0;
                    double south = Math.abs(latdif) < 1.0E-5 ? latmid - 1.0E-5 : bounds.southwest.latitude;
                    double north = Math.abs(latdif) < 1.0E-5 ? latmid + 1.0E-5 : bounds.northeast.latitude;
                    double west = Math.abs(londif) < 1.0E-5 ? lonmid - 1.0E-5 : bounds.southwest.longitude;
                    double east = Math.abs(londif) < 1.0E-5 ? lonmid + 1.0E-5 : bounds.northeast.longitude;
                    bounds = new LatLngBounds(new LatLng(south, west),
                            new LatLng(north, east));
                }

                if (getMap() != null) {

                    // Fits with 10px padding, then reapplies the stored bearing, then reclusters
                    // at once instead of waiting for the camera to stop.
                    getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                    CameraPosition cameraPosition = CameraPosition
                            .builder(getMap().getCameraPosition()).bearing(m_bearing).build();
                    getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    if (clusterManager != null) {
                        clusterManager.onCameraIdle();
                    }
                    invalidateDrawView();
                }
            } catch (Exception e) {

            }

        }

    }

    // --------------- from MapComponent

    @Override
    public void setPoints(List<MapItem> mapPoints) {
        // Loads only points, without complex objects, triangles or a completion callback.
        setPoints(mapPoints, null, null, null);
    }

    /**
     * Empties every loaded collection and clears the whole map. Because clear() also removes the
     * position markers and line, their references are dropped and hidden placeholders are rebuilt.
     */
    public void clearMap() {
        if (mPoints != null) {
            mPoints.clear();
        }

        if (getMap() != null) {
            getMap().clear();
        }

        locMarker = null;
        tsMarker = null;
        tsPoly = null;
        tsPosMarker = null;
        mPoints = null;
        m_complexObjects = null;
        m_triangles = null;
        refreshStakeoutMarkers();
    }

    @Override
    public void setPoints(List<MapItem> mapPoints,
                          List<ComplexMapItem> mapObjects, final TriangleMesh triangles, final Runnable run) {

        // All three inputs null is the request to clear.
        if (mapPoints == null && mapObjects == null && triangles == null) {
            clearMap();
            return;
        }

        if (mPoints != null && mPoints.size() > 0) {
            return;
        }

        // The camera moves only on the first load after a clear, because a leftover empty list
        // counts as loaded.
        boolean zoomToBounds = (mPoints == null) && _isNeedFinalZoomToBounds;

        mPoints = mapPoints;

        // Trajectory shapes are tracked again from scratch for this set.
        itemMap = new HashMap<>();

        m_triangles = triangles;
        _current_triangle = -1;

        m_complexObjects = mapObjects;

        final boolean zoomBounds = zoomToBounds;
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                mMap = map;

                // Removes the Polyline, Polygon, GroundOverlay and Circle shapes drawn for the previous set
                // before the new ones are built. addComplexObjectsToMap then replaces the map
                // itself.
                if (complexMap != null) {
                    for (Object mapObject : complexMap.values()) {
                        if (mapObject instanceof Polyline) {
                            Polyline polyline = (Polyline) mapObject;
                            polyline.remove();
                        } else if (mapObject instanceof Polygon) {
                            ((Polygon) mapObject).remove();
                        } else if (mapObject instanceof GroundOverlay) {
                            GroundOverlay groundOverlay = (GroundOverlay) mapObject;
                            groundOverlay.remove();
                        } else if (mapObject instanceof Circle) {
                            Circle circle = (Circle) mapObject;
                            circle.remove();
                        }
                    }
                    complexMap.clear();
                }

                // Mesh outlines from the previous set are removed before new ones are drawn.
                if (_triangle_polylines != null) {
                    for (Polyline polyline : _triangle_polylines) {
                        polyline.remove();
                    }
                    _triangle_polylines.clear();
                }

                // Points and areas become cluster items first. Trajectories are drawn next, adding
                // their endpoints, and a single cluster pass then follows.
                if (mPoints != null) {
                    addPointsToClusters();

                    for (Object mapObject : mPoints) {
                        if (mapObject instanceof TrajectoryMapItem) {
                            updateItem((TrajectoryMapItem) mapObject);
                        }
                    }

                    if (clusterManager != null) {
                        clusterManager.cluster();
                    }
                }

                addComplexObjectsToMap(map);
                if (m_triangles != null) {
                    addTrianglesToMap(map);
                }

                // Camera order: a pending zoomAll first, then the region the listener saved, then
                // zoom 13 around either the current camera target or the position marker. The
                // marker is used only when it is more than 0.1 degrees away from (0,0).
                if (_needZoomAll == true) {
                    _needZoomAll = false; // execute only once
                    zoomAll(map);
                } else if (zoomBounds == true) {

                    MapRegion bbox = null;
                    if (mComplexListner != null) {
                        bbox = mComplexListner.getMapRegion();
                    }
                    if (bbox != null) {
                        try {
                            zoomToBounds(bbox.north, bbox.east, bbox.south, bbox.west);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (zoomBounds == true) {
                        if (locMarker == null) {
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    map.getCameraPosition().target, 13.0f));
                        } else if (locMarker != null) {
                            LatLng curPos = locMarker.getPosition();
                            if ((Math.abs(curPos.latitude) > 0.1 || Math.abs(curPos.longitude) > 0.1)) {
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                        curPos, 13.0f));
                            }
                        }
                    }
                }

                // The callback runs after all shapes are drawn and the camera has moved.
                if (run != null) {
                    run.run();
                }

            }
        });

    }

    /**
     * Clears every cluster item and adds all points plus the areas with a usable mean position,
     * and re-adds the trajectory endpoints recorded in itemMap.
     * Areas exactly at (0,0) are left out as unset.
     */
    public void addPointsToClusters()
    {

        // Creates the manager on demand when the map is already known. Without a map nothing is
        // added.
        if (clusterManager == null) {
            if (mMap != null)
                initClusterManager(mMap);
        }

        if (clusterManager != null) {

            // Clears all items first, so each call rebuilds the full set. Calling it twice does
            // not produce duplicates.
            clusterManager.clearItems();

            ArrayList<ClusterItem> clusterList = new ArrayList<ClusterItem>();
            if (mPoints != null) {
                for (MapItem mapItem : mPoints) {
                    if (mapItem instanceof PointMapItem) {
                        PointMapItem point = (PointMapItem) mapItem;
                        Coordinate coord = getWGSCoordinate(point);
                        if (coord != null) {
                            clusterList.add(new ClusterMapItem(point));
                        }
                    } else  if (mapItem instanceof AreaMapItem) {
                        AreaMapItem area = (AreaMapItem) mapItem;
                        Coordinate coord = getWGSCoordinate(area);
                        if (coord != null) {
                            ClusterMapItem item = new ClusterMapItem(area);
                            if (!((item.getPosition().latitude == 0.0) && (item.getPosition().longitude == 0.0))) {
                                clusterList.add(item);
                            }
                        }
                    }
                }
            }

            // Trajectory endpoints live in itemMap and would be lost by the clear above, so they
            // are added back.
            if (itemMap != null) {
                for (Object entry : itemMap.values()) {
                    if (entry instanceof List) {
                        for (Object mapObject : (List) entry) {
                            if (mapObject instanceof MapVertex) {
                                clusterList.add((MapVertex) mapObject);
                            }
                        }
                    }
                }
            }

            if (clusterList.size() > 0)
                clusterManager.addItems(clusterList);
        }
    }
    /**
     * Adds, without clearing, the areas that are not trajectories. An area is skipped when its
     * mean coordinate is exactly (0,0) in its stored system, or when it fails WGS84 conversion.
     */
    public void addAreasToClusters()
    {
        if (clusterManager == null) {
            if (mMap != null)
                initClusterManager(mMap);
        }

        if (clusterManager != null)
        {
            ArrayList<ClusterItem> clusterList = new ArrayList<ClusterItem>();

            if (mPoints != null) {
                for (MapItem mapItem : mPoints) {
                    if (mapItem instanceof AreaMapItem && !(mapItem instanceof TrajectoryMapItem) ) {
                        AreaMapItem area = (AreaMapItem) mapItem;

                        Coordinate coord = area.getMeanCoordinate();
                        if (coord != null && !(coord.lat()==0.0 && coord.lon()==0.0)) {
                            coord = getWGSCoordinate(area);
                            if (coord != null) {
                                clusterList.add(new ClusterMapItem(area));
                            }
                        }
                    }
                }
            }

            if (clusterList.size() > 0)
                clusterManager.addItems(clusterList);
        }
    }
    /**
     * Starts a new shape map and draws the complex objects. From 500 objects on, only every n-th
     * object is drawn, where n = size/500. For example, 1200 objects give a step of 2, so 600 are
     * drawn.
     */
    public void addComplexObjectsToMap(GoogleMap map) {
        if (complexMap != null)
            complexMap.clear();
        complexMap = new HashMap<>();
        if (m_complexObjects != null && m_complexObjects.size() > 0) {
            int deci = 1;
            if (m_complexObjects.size()>=500)
                deci=m_complexObjects.size()/500;
            for (int i = 0; i < m_complexObjects.size(); i += deci)
                updateComplex(m_complexObjects.get(i));
        }
    }

    /**
     * Draws each triangle as a closed light-grey polyline. From 500 triangles on, the same
     * size/500 step thins them out.
     */
    public void addTrianglesToMap(GoogleMap map) {
        if (m_triangles != null) {
            ConvertAndFormat cws = ConvertAndFormat.getInstance();

            _triangle_polylines = new ArrayList<>();
            if (m_triangles != null) {
                int deci = 1;
                if (m_triangles.getNumberOfTriangles()>=500)
                    deci=m_triangles.getNumberOfTriangles()/500;
                for (int i = 0; i < m_triangles.getNumberOfTriangles(); i += deci)
                {
                    ArrayList<LatLng> polyPoints = new ArrayList<>();
                    double pnts[] =  m_triangles.getCoordinatesForTriangle(i);
                    // Each triangle needs 9 values, x, y and z for each corner in the current
                    // system. A corner that fails conversion stops the loop, leaving fewer than
                    // three points, and that triangle is skipped.
                    if (pnts != null && pnts.length == 9) {
                        for (int j = 0; j < 3; j++) {
                            Coordinate coord = new Coordinate(cws.getCWS().csid, pnts[j*3], pnts[j*3+1], pnts[j*3+2]);
                            if (!cws.toWGS84(coord)) {
                                break;
                            }

                            polyPoints.add(new LatLng(coord.lat(), coord.lon()));
                        }
                    }

                    if (polyPoints.size() == 3) {
                        // The first corner is repeated so the polyline closes.
                        polyPoints.add(polyPoints.get(0));

                        PolylineOptions options = new PolylineOptions();
                        options.width(5).color(Color.LTGRAY);
                        options.addAll(polyPoints);
                        Polyline polygon = map.addPolyline(options);
                        _triangle_polylines.add(polygon);
                    }

                }
            }
        }
    }

    @Override
    public void updateComplex(final ComplexMapItem mapObject) {
        if (mapObject == null) {
            return;
        }
        GoogleMap map = getMap();
        if (map == null) {
            return;
        }
        if (complexMap == null) {
            complexMap = new HashMap<ComplexMapItem, Object>();
        }

        if (!complexMap.containsKey(mapObject)) {

            // A vertex with a database id takes its position from the loaded point with that id,
            // so the shape follows edits to that point. Vertices without an id use their own
            // coordinate. Vertices that cannot be resolved or converted are left out.
            ArrayList<PointMapItem> vertices = mapObject.getVertices();
            ArrayList<LatLng> verticeList = new ArrayList<>();
            for (PointMapItem vertex : vertices) {
                if (vertex.getDbId() != 0) {
                    for (int i = 0; i < mPoints.size(); i++) {
                        if (mPoints.get(i).getDbId() == vertex.getDbId()
                                && mPoints.get(i) instanceof PointMapItem) {
                            PointMapItem point = (PointMapItem) mPoints.get(i);
                            Coordinate coord = getWGSCoordinate(point);
                            if (coord != null) {
                                verticeList.add(new LatLng(coord.lat(), coord.lon()));
                            }
                            break;
                        }
                    }
                } else {
                    Coordinate coord = getWGSCoordinate(vertex);
                    if (coord != null) {
                        verticeList.add(new LatLng(coord.lat(), coord.lon()));
                    }
                }

            }

            // type 1: polyline
            if (mapObject.getVertices().size() > 1
                    && mapObject.getType() == 1) {

                // Selected lines are drawn grey. Others use the object's colour.
                PolylineOptions options = new PolylineOptions();
                options.addAll(verticeList);
                options.width(5);
                if (selectedObjects != null && selectedObjects.contains(mapObject)) {
                    options.color(Color.GRAY);
                } else {
                    options.color(mapObject.getColor());
                }
                Polyline polyline = map.addPolyline(options);
                complexMap.put(mapObject, polyline);

            // type 2: polygon
            } else if (mapObject.getVertices().size() > 1
                    && mapObject.getType() == 2) {
                // A polygon has a stroke only; the transparent fill keeps the map underneath
                // visible.
                if (verticeList.size() > 0) {
                    PolygonOptions options = new PolygonOptions();
                    options.addAll(verticeList);
                    options.strokeWidth(3);

                    if (selectedObjects != null && selectedObjects.contains(mapObject)) {
                        options.strokeColor(Color.GRAY);
                    } else {
                        options.strokeColor(mapObject.getColor());
                    }

                    options.fillColor(Color.TRANSPARENT);
                    Polygon polygon = map.addPolygon(options);
                    complexMap.put(mapObject, polygon);
                }
            // type 5: arcs through three vertices each
            } else if (mapObject.getVertices().size() > 2
                    && mapObject.getType() == 5) {

                // Vertices are read as start, middle and end triples that share end points. For
                // example, 5 vertices give arcs (0,1,2) and (2,3,4); 4 vertices give one arc, and
                // the last vertex is not used.
                int arcs = (int)Math.floor((mapObject.getVertices().size()-1)/2);
                verticeList.clear();
                for (int i = 0; i < arcs; i++) {
                    PointMapItem pointMapItem_v1 = mapObject.getVertices().get(i*2);
                    PointMapItem pointMapItem_v2 = mapObject.getVertices().get(i*2+1);
                    PointMapItem pointMapItem_v3 = mapObject.getVertices().get(i*2+2);

                    Coordinate coord_v1 = getWGSCoordinate(pointMapItem_v1);
                    Coordinate coord_v2 = getWGSCoordinate(pointMapItem_v2);
                    Coordinate coord_v3 = getWGSCoordinate(pointMapItem_v3);

                    // calc bulge
                    final double bonusRadius = CoGoMath.countArcBulge(
                            new double[]{coord_v1.c[0], coord_v1.c[1]},
                            new double[]{coord_v3.c[0], coord_v3.c[1]},
                            new double[]{coord_v2.c[0], coord_v2.c[1]});

                    // calc center
                    double[] center = CoGoMath.countArcCenter(
                            new double[]{coord_v1.c[0], coord_v1.c[1]},
                            new double[]{coord_v3.c[0], coord_v3.c[1]},
                            bonusRadius);

                    // The arc is split into steps of about 0.1 radian, with at least one. For
                    // example, a sweep of 1.57 gives 15 steps and 16 points.
                    double alpha = CoGoMath.countArcAngle(bonusRadius);
                    int numOfPoints = Math.max(1, (int) Math.abs( (alpha)/(0.1) ));

                    // The offset of the first vertex from the arc centre. Each step rotates this
                    // offset by a growing angle.
                    double diffPoint[] = new double[2];
                    diffPoint[0] = coord_v1.c[0] - center[0];
                    diffPoint[1] = coord_v1.c[1] - center[1];

                    // Step 0 returns the first vertex, and the last step reaches the full sweep
                    // alpha. Points of consecutive arcs are joined into a single polyline.
                    for (int l = 0; l < numOfPoints + 1; l++) {
                        double ang = 1.0* l * alpha / numOfPoints;

                        double resNorth = center[0] + diffPoint[1]*Math.sin(ang) + diffPoint[0]*Math.cos(ang);
                        double resEast = center[1] + diffPoint[1]*Math.cos(ang) - diffPoint[0]*Math.sin(ang);
                        verticeList.add(new LatLng(resNorth, resEast));
                    }
                }

                PolylineOptions options = new PolylineOptions();
                options.addAll(verticeList);
                options.width(5);
                if (selectedObjects != null && selectedObjects.contains(mapObject)) {
                    options.color(Color.GRAY);
                } else {
                    options.color(mapObject.getColor());
                }
                Polyline polyline = map.addPolyline(options);
                complexMap.put(mapObject, polyline);

            // type 3: text
            } else if ( mapObject.getName().equals("") == false
                    && mapObject.getVertices().size() == 1
                    && verticeList.size() > 0
                    && mapObject.getType() == 3) {

                // The text becomes a ground overlay whose width in metres is the bitmap width
                // times the object's line width, so the text scales with the map.
                if (verticeList.size() > 0) {

                    Bitmap bm;
                    if (selectedObjects != null
                            && selectedObjects.contains(mapObject)) {

                        bm = getTextImage(mapObject, Color.GRAY);
                    } else {
                        bm = getTextImage(mapObject, mapObject.getColor());
                    }

                    GroundOverlayOptions options = new GroundOverlayOptions()
                            .image(BitmapDescriptorFactory.fromBitmap(bm))
                            .position(verticeList.get(0), bm.getWidth()*mapObject.getLineWidth());
                    GroundOverlay groundOverlay = map.addGroundOverlay(options);
                    complexMap.put(mapObject, groundOverlay);
                }
            // type 4: circle, the radius is stored as the angle
            } else if (mapObject.getType() == 4) {
                CircleOptions circleOptions = new CircleOptions();
                // A circle is drawn only when it has a centre vertex and a positive radius.
                if (verticeList.size() > 0 && mapObject.getAngle()>0.0) {
                    LatLng latLng = verticeList.get(0);
                    circleOptions
                            .radius(mapObject.getAngle())
                            .center(latLng);

                    if (selectedObjects != null && selectedObjects.contains(mapObject)) {
                        circleOptions.strokeColor(Color.GRAY);
                    } else {
                        circleOptions.strokeColor(mapObject.getColor());
                    }
                    circleOptions.strokeWidth(5);

                    Circle circle = map.addCircle(circleOptions);
                    complexMap.put(mapObject, circle);
                }
            }
        } else {

            // An object already drawn keeps its shape. Only points, colour, image or centre are
            // changed, so the shape is never added to the map a second time.
            Object shape = complexMap.get(mapObject);
            if (shape != null
                    && shape instanceof Polyline
                    && mapObject.getType() == 5) {

                // Arcs are rebuilt in full, as in the creation branch, because moving one vertex
                // changes the whole curve.
                ArrayList<LatLng> verticeList = new ArrayList<>();
                int arcs = (int)Math.floor((mapObject.getVertices().size()-1)/2);
                for (int i = 0; i < arcs; i++) {
                    PointMapItem pointMapItem_v1 = mapObject.getVertices().get(i*2);
                    PointMapItem pointMapItem_v2 = mapObject.getVertices().get(i*2+1);
                    PointMapItem pointMapItem_v3 = mapObject.getVertices().get(i*2+2);

                    Coordinate coord_v1 = getWGSCoordinate(pointMapItem_v1);
                    Coordinate coord_v2 = getWGSCoordinate(pointMapItem_v2);
                    Coordinate coord_v3 = getWGSCoordinate(pointMapItem_v3);

                    // calc bulge
                    final double bonusRadius = CoGoMath.countArcBulge(
                            new double[]{coord_v1.c[0], coord_v1.c[1]},
                            new double[]{coord_v3.c[0], coord_v3.c[1]},
                            new double[]{coord_v2.c[0], coord_v2.c[1]});

                    // calc center
                    double[] center = CoGoMath.countArcCenter(
                            new double[]{coord_v1.c[0], coord_v1.c[1]},
                            new double[]{coord_v3.c[0], coord_v3.c[1]},
                            bonusRadius);

                    double alpha = CoGoMath.countArcAngle(bonusRadius);
                    int numOfPoints = Math.max(1, (int) Math.abs( (alpha)/(0.1) ));

                    double diffPoint[] = new double[2];
                    diffPoint[0] = coord_v1.c[0] - center[0];
                    diffPoint[1] = coord_v1.c[1] - center[1];

                    for (int l = 0; l < numOfPoints + 1; l++) {
                        double ang = 1.0* l * alpha / numOfPoints;

                        double resNorth = center[0] + diffPoint[1]*Math.sin(ang) + diffPoint[0]*Math.cos(ang);
                        double resEast = center[1] + diffPoint[1]*Math.cos(ang) - diffPoint[0]*Math.sin(ang);
                        verticeList.add(new LatLng(resNorth, resEast));
                    }
                }

                Polyline polyline = (Polyline) shape;
                if (selectedObjects != null && selectedObjects.contains(mapObject)) {
                    polyline.setColor(Color.GRAY);
                } else {
                    polyline.setColor(mapObject.getColor());
                }
                polyline.setPoints(verticeList);

            } else if (shape != null && shape instanceof Polyline) {
                // Lines are recomputed from the current vertices with the same id lookup as at
                // creation.
                Polyline polyline = (Polyline) shape;
                ArrayList<PointMapItem> vertices = mapObject.getVertices();
                ArrayList<LatLng> verticeList = new ArrayList<>();
                for (int i = 0; i < vertices.size(); i++) {
                    PointMapItem vertex = vertices.get(i);

                    if (vertex.getDbId() != 0) {
                        for (int j = 0; j < mPoints.size(); j++) {
                            if (mPoints.get(j).getDbId() == vertex.getDbId()
                                    && mPoints.get(j) instanceof PointMapItem) {
                                PointMapItem point = (PointMapItem) mPoints
                                        .get(j);
                                Coordinate coord = getWGSCoordinate(point);
                                if (coord != null) {
                                    verticeList.add(new LatLng(coord.lat(), coord
                                            .lon()));
                                }
                                break;
                            }
                        }
                    } else {
                        Coordinate coord = getWGSCoordinate(vertex);
                        if (coord != null) {
                            verticeList.add(new LatLng(coord.lat(), coord.lon()));
                        }
                    }
                }

                if (selectedObjects != null
                        && selectedObjects.contains(mapObject)) {
                    polyline.setColor(Color.GRAY);
                } else {
                    polyline.setColor(mapObject.getColor());
                }
                polyline.setPoints(verticeList);

            } else if (shape != null && shape instanceof Polygon) {

                // Polygons are updated the same way, but the id lookup runs only while a point
                // list is loaded.
                Polygon polygon = (Polygon) shape;
                ArrayList<PointMapItem> vertices = mapObject.getVertices();
                ArrayList<LatLng> verticeList = new ArrayList<>();
                for (PointMapItem vertex : vertices) {
                    if (vertex.getDbId() != 0 && mPoints != null) {
                        for (int i = 0; i < mPoints.size(); i++) {
                            if (mPoints.get(i).getDbId() == vertex.getDbId()
                                    && mPoints.get(i) instanceof PointMapItem) {
                                PointMapItem point = (PointMapItem) mPoints
                                        .get(i);
                                Coordinate coord = getWGSCoordinate(point);
                                if (coord != null) {
                                    verticeList.add(new LatLng(coord.lat(), coord
                                            .lon()));
                                }
                                break;
                            }
                        }
                    } else {
                        Coordinate coord = getWGSCoordinate(vertex);
                        if (coord != null) {
                            verticeList.add(new LatLng(coord.lat(), coord.lon()));
                        }
                    }
                }

                if (selectedObjects != null
                        && selectedObjects.contains(mapObject)) {
                    polygon.setStrokeColor(Color.GRAY);
                } else {
                    polygon.setStrokeColor(mapObject.getColor());
                }
                polygon.setPoints(verticeList);
            } else if (shape != null && shape instanceof GroundOverlay) {
                GroundOverlay groundOverlay = (GroundOverlay) shape;

                // Returns without changes when there is no first vertex or it cannot be converted.
                // The text image and position stay as they were, and the overlay width is never
                // recomputed.
                if (mapObject.getVertices() == null
                        || mapObject.getVertices().size() <= 0
                        || mapObject.getVertices().get(0) == null) {
                    return;
                }

                Coordinate pointOnMap = mapObject.getVertices().get(0).getCoordinateClone();
                if (pointOnMap == null || !ConvertAndFormat.getInstance().toWGS84(pointOnMap)) {
                    return;
                }

                LatLng position = new LatLng(pointOnMap.lat(), pointOnMap.lon());

                Bitmap bm;
                if (selectedObjects != null
                        && selectedObjects.contains(mapObject)) {
                    bm = getTextImage(mapObject, Color.GRAY);
                } else {
                    bm = getTextImage(mapObject, mapObject.getColor());
                }

                groundOverlay.setImage(BitmapDescriptorFactory.fromBitmap(bm));
                groundOverlay.setPosition(position);
            } else if (shape != null && shape instanceof Circle) {

                Circle circle = (Circle) shape;
                ArrayList<PointMapItem> vertices = mapObject.getVertices();

                // The circle changes only while it has a vertex and a non-zero radius; otherwise
                // it stays as last drawn.
                if (vertices.size() > 0 && mapObject.getAngle() != 0.0) {
                    PointMapItem point = vertices.get(0);
                    Coordinate pointOnMap = getWGSCoordinate(point);
                    if (pointOnMap != null) {
                        circle.setRadius(mapObject.getAngle());
                        circle.setCenter(new LatLng(pointOnMap.lat(), pointOnMap.lon()));

                        if (selectedObjects != null
                                && selectedObjects.contains(mapObject)) {
                            circle.setStrokeColor(Color.GRAY);
                        } else {
                            circle.setStrokeColor(mapObject.getColor());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void removeComplex(ComplexMapItem mapObject) {

        if (getMap() == null) {
            return;
        }

        Object map = complexMap.get(mapObject);

        if (map instanceof Polygon) {
            ((Polygon) map).remove();
        }

        if (map instanceof Polyline) {
            Polyline pline = (Polyline) complexMap.get(mapObject);
            if (pline != null) {
                pline.remove();
            }
        } else {
            if (map instanceof GroundOverlay) {
                GroundOverlay goverlay = (GroundOverlay) complexMap.get(mapObject);
                if (goverlay != null) {
                    goverlay.remove();
                }
            } else {
                if (map instanceof Circle) {
                    Circle circle = (Circle) complexMap.get(mapObject);
                    if (circle != null) {
                        circle.remove();
                    }
                }
            }
        }
        // The entry is dropped even when no known shape type matched.
        complexMap.remove(mapObject);
    }

    public void setMapType(int mapType) {
        // Without a map only the type is stored; onMapReady applies it later.
        if ( getMap() == null )
        {
            _backgroundType = mapType;
            return;
        }

        getMap().setMapType( mapType );
        _backgroundType = mapType;
    }

    @Override
    public void updateDbItem(final MapItem mapItem) {
        if ( getActivity() == null || mapItem == null ) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateItem(mapItem);
            }
        });
    }

    @Override
    public void removeDbItem(final MapItem mapItem) {
        if ( getActivity() == null || mapItem == null ) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deletePoint(mapItem);
            }
        });
    }

    @Override
    public void removeDbComplex(final ComplexMapItem co) {
        if ( getActivity() == null || co == null ) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeComplex(co);
            }
        });
    }

    @Override
    public void updateItem(MapItem mapItem) {

        if (mapItem == null) {
            return;
        }

        // Map shapes and cluster items are changed only on the main thread, so calls from other
        // threads return at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        if (mapItem instanceof TrajectoryMapItem) {

            // The old polyline and endpoint cluster items of this trajectory are removed before it
            // is drawn again.
            if (itemMap.containsKey(mapItem)) {
                List polylines = (List) itemMap.get(mapItem);
                if (polylines != null) {
                    for (Object mapObject : polylines) {
                        if (mapObject instanceof MapVertex) {
                            MapVertex mapVertex = (MapVertex) mapObject;
                            clusterManager.removeItem(mapVertex);
                        } else if (mapObject instanceof Polyline) {
                            Polyline polyline = (Polyline) mapObject;
                            polyline.remove();
                        }
                    }
                }
            }

            TrajectoryMapItem trajectoryMapItem = (TrajectoryMapItem) mapItem;

            List newPolylines = new ArrayList();

            if (trajectoryMapItem.getVertexCount() > 0) {
                ArrayList<LatLng> polyPoints = new ArrayList<>();
                // Vertices that are missing or fail WGS84 conversion are skipped, so the line
                // joins the remaining ones.
                for (int i = 0; i < trajectoryMapItem.getVertexCount(); i++) {
                    Coordinate coord = trajectoryMapItem.getVertexCoordinateClone(i);

                    if (coord == null
                            || !ConvertAndFormat.getInstance().toWGS84(coord)) {
                        continue;
                    }

                    polyPoints.add(new LatLng(coord.lat(), coord.lon()));
                }

                if (getMap() != null) {
                    PolylineOptions options = new PolylineOptions();
                    options.addAll(polyPoints);
                    // Trajectories use a fixed ARGB colour and a width of 5.
                    options.width(5).color(0xFF006400);
                    Polyline polyline = getMap().addPolyline(options);
                    newPolylines.add(polyline);
                }

                // The first and last vertices become clickable cluster items. A trajectory with
                // one vertex gets a single endpoint.
                if (polyPoints.size() > 0) {
                    MapVertex mapVertex = new MapVertex(polyPoints.get(0));

                    if (clusterManager != null) {
                        clusterManager.addItem(mapVertex);
                        newPolylines.add(mapVertex);
                    }
                }

                if (polyPoints.size() > 1) {
                    MapVertex mapVertex = new MapVertex(polyPoints.get(polyPoints.size() - 1));

                    if (clusterManager != null) {
                        clusterManager.addItem(mapVertex);
                        newPolylines.add(mapVertex);
                    }
                }

            }

            // The new shapes are recorded even when the list is empty, so the next update has
            // nothing stale to remove.
            itemMap.put(mapItem, newPolylines);
            if (clusterManager != null) {
                clusterManager.cluster();
            }
        } else if (mapItem instanceof PointMapItem) {
            // A point already in the list is not added again. A new point triggers a full rebuild
            // of the cluster items.
            if (mPoints != null && !mPoints.contains(mapItem)) {
                mPoints.add(mapItem);
                addPointsToClusters();
                if (clusterManager != null) {
                    clusterManager.cluster();
                }
            }
        }
    }

    /**
     * Draws the object's name into a bitmap at text size 100, in the given colour. An empty name
     * measures 0 wide, which Bitmap.createBitmap rejects, so the type-3 creation branch only runs
     * for named objects.
     */
    public Bitmap getTextImage(ComplexMapItem mapObject, int color) {

        Paint tempPaint = new Paint();
        float mTextSize = 100;
        tempPaint.setTextSize(mTextSize);
        tempPaint.setColor(color);
        tempPaint.setStyle(Paint.Style.FILL);
        // The bitmap height is the measured advance width of "yY", which is used as the line
        // height.
        float nameHeight = tempPaint.measureText("yY");

        String name = mapObject.getName();
        int width = (int) (tempPaint.measureText(name));
        Bitmap textBitmap = Bitmap.createBitmap(width, (int) nameHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        // The baseline sits at 80% of that height, leaving room below it for descenders.
        canvas.drawText(name, 0, (float)(nameHeight * 0.8), tempPaint);

        return textBitmap;
    }

    @Override
    public void zoomTo(final MapItem mapItem) {
        LatLng dblatlng;
        if (mapItem instanceof PointMapItem) {
            Coordinate coordinate = getWGSCoordinate((PointMapItem) mapItem);
            if (coordinate != null) {
                dblatlng = new LatLng(coordinate.lat(), coordinate.lon());
            } else {
                dblatlng = new LatLng(0, 0);
            }

        } else {
            if (mapItem instanceof AreaMapItem) {
                AreaMapItem ami = (AreaMapItem) mapItem;
                Coordinate coordinate = ami.getMeanCoordinate();
                if (coordinate != null) {
                    coordinate = coordinate.clone();
                    if (ConvertAndFormat.getInstance().toWGS84(coordinate)) {
                        dblatlng = new LatLng(coordinate.lat(), coordinate.lon());
                    } else {
                        dblatlng = new LatLng(0, 0);
                    }
                } else {
                    dblatlng = new LatLng(0, 0);
                }
            } else {
                dblatlng = new LatLng(0, 0);
            }
        }

        final LatLng mPosition = dblatlng;

        if (dblatlng.latitude == 0.0 && dblatlng.longitude == 0.0) {
            getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap map) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            mPosition, 2.0f));

                }
            });
        } else {
            getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap map) {

                    // A known position only recentres the camera; the current zoom is kept.
                    getMap().moveCamera((CameraUpdateFactory.newLatLng(mPosition)));
                }
            });
        }

    }

    @Override
    public void zoomTo(ArrayList<PointMapItem> mapObjects) {
        if (mapObjects == null || mapObjects.size() == 0) {
            return;
        }

        Coordinate coordinate = null;
        // The box is seeded with the first point that converts. If every point fails, nothing
        // happens.
        for (PointMapItem pmi : mapObjects) {
            coordinate = getWGSCoordinate(pmi);
            if (coordinate != null) {
                break;
            }
        }

        if (coordinate == null) {
            return;
        }

        double minx = coordinate.lat(), maxx = coordinate.lat();
        double miny = coordinate.lon(), maxy = coordinate.lon();

        // Starting at index 1 never loses a point. Index 0 is either the seed or failed
        // conversion, and a later seed is only compared with itself.
        for (int i = 1; i < mapObjects.size(); i++) {
            coordinate = getWGSCoordinate(mapObjects.get(i));
            if (coordinate == null) {
                continue;
            }
            minx = minx > coordinate.lat() ? coordinate.lat() : minx;
            maxx = maxx < coordinate.lat() ? coordinate.lat() : maxx;
            miny = miny > coordinate.lon() ? coordinate.lon() : miny;
            maxy = maxy < coordinate.lon() ? coordinate.lon() : maxy;
        }

        double sx = (maxx - minx);
        double sy = (maxy - miny);

        // Adds a 10% margin. zoomToBounds reorders its west and east arguments, so passing the
        // longitude minimum as east still works. For example, latitudes 10..12 and longitudes
        // 20..24 give north 12.2, south 9.8, west 19.6 and east 24.4.
        sx *= 0.1;
        sy *= 0.1;
        zoomToBounds(maxx + sx, miny - sy, minx - sx, maxy + sy);

        // For a single position the box has no size, so the zoom of the osmdroid map view is set
        // to 17, if that view is in the layout.
        if (sx == 0 && sy == 0) {
            MapView mapView = getActivity() != null ? (MapView) getActivity()
                    .findViewById(R.id.osmmap) : null;
            if (mapView != null && mapView.getController() != null) {
                mapView.getController().setZoom(17.0);
            }
        }

    }

    @Override
    public ComplexMapItem selectAtPoint(Coordinate coord) {

        Coordinate wgsCoord = coord.clone();
        ConvertAndFormat.getInstance().toWGS84(wgsCoord);
        LatLng latLng = new LatLng(wgsCoord.lat(), wgsCoord.lon());

        return selectAtPoint(latLng);
    }

    @Override
    public void addToSelection(ComplexMapItem mItem) {
        if (selectedObjects == null) {
            selectedObjects = new ArrayList<ComplexMapItem>();
        }

        if (mItem == null) {
            // Walks backwards so each removal leaves the remaining indices valid. Each object is
            // redrawn after its removal, so it gets back its own colour.
            for (int i = selectedObjects.size()-1; i >= 0 ; i--) {
                ComplexMapItem selItem = selectedObjects.get(i);
                selectedObjects.remove(i);
                updateComplex(selItem);
            }

            ((UpdateMapAfterUserInteraction)getActivity()).onUpdateMapAfterUserInteraction();

            // Refreshes the grips, which now belong to an empty selection. The activity is
            // notified just before, and is cast without a check.
            updateGrips();
            return;
        }

        // Each object is redrawn after the list changes, so updateComplex sees its new selection
        // state.
        if (selectedObjects.contains(mItem)) {
            selectedObjects.remove(mItem);
            updateComplex(mItem);
        } else {
            selectedObjects.add(mItem);
            updateComplex(mItem);
        }

        updateGrips();
    }

    /**
     * Places a 60px grip view over each grip coordinate of the selected objects and wires it to
     * the map tools fragment's touch listener. Side grips are shown afterwards.
     */
    public final void updateGrips() {
        ArrayList<GripPoint> gripPoints = GripManager.getGripPoints(
                selectedObjects, getActivity());

        for (GripPoint g : gripPoints) {
            if (g == null) {
                continue;
            }

            FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.drawView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(60, 60);

            Coordinate wgsCoord = null;
            if (g instanceof SideGripPoint) {
                wgsCoord = ((SideGripPoint)g).getCoordinate().clone();
            } else {
                wgsCoord = g.getCoordinate().clone();
            }
            ConvertAndFormat.getInstance().toWGS84(wgsCoord);

            LatLng dblatlng = new LatLng(wgsCoord.lat(), wgsCoord.lon());
            Projection projection = getMap().getProjection();
            Point point = projection.toScreenLocation(dblatlng);

            // The 60px grip is offset by 30px, so its centre lies on the projected coordinate.
            params.leftMargin = point.x - 30;
            params.topMargin = point.y - 30;

            // A grip is added only when it has no parent yet and is not GONE. Grips already on
            // screen are left where they are.
            if (g.getParent() == null && g.getVisibility() != View.GONE) {
                frameLayout.addView(g, params);
            }

            // Dragging is handled by the fragment tagged "maptools", when one is present.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("maptools");
            if (fragment != null) {
                g.setOnTouchListener((View.OnTouchListener) fragment);
            }
        }

        GripManager.showSideGrips(this);
    }

    /**
     * Returns the first complex object within tap tolerance of latLng, in list order, or null. The
     * tolerance is 2,000,000/2^zoom, so zoom 15 gives about 61 and zoom 20 about 1.9.
     */
    public ComplexMapItem selectAtPoint(LatLng latLng) {
        if (m_complexObjects == null) {
            return null;
        }

        double zoneDiameterConst = 1.0;
        if (getMap() != null) {
            double group_coef = 2000000.0 / Math.pow(2.0, getMap().getCameraPosition().zoom);
            zoneDiameterConst = group_coef;
        }

        for (ComplexMapItem mapObject : m_complexObjects) {
            // Circles are hit near either their ring or their centre. The distance is measured in
            // grid units of the current system and compared with the stored radius.
            if ( (mapObject.getType() == 4) && (mapObject.getVertices().size()>0) ) {
                // circle: the radius is stored as the angle
                double angle = mapObject.getAngle();

                PointMapItem v1 = mapObject.getVertices().get(0);
                Coordinate coord1 = getWGSCoordinate(v1);
                Coordinate coord2 = Coordinate.WGS84Coordinate(latLng.latitude,latLng.longitude,0);

                ConvertAndFormat.getInstance().toCWSGrid(coord1);
                ConvertAndFormat.getInstance().toCWSGrid(coord2);

                double dx = coord1.c[0]-coord2.c[0];
                double dy= coord1.c[1]-coord2.c[1];
                // Distance from the circle center
                double radius=Math.sqrt(dx*dx+dy*dy);
                if (Math.abs(radius-angle)<zoneDiameterConst || (radius < zoneDiameterConst)){
                    return mapObject;
                }
            }

            // Every object, circles included, is also tested as a path through its vertices. The
            // library treats the tolerance as metres, and the path is left open, not closed into a
            // ring.
            ArrayList<PointMapItem> vertices = mapObject.getVertices();
            ArrayList<LatLng> verticeList = new ArrayList<>();
            for (PointMapItem vertex : vertices) {
                Coordinate coord = getWGSCoordinate(vertex);
                if (coord != null) {
                    verticeList.add(new LatLng(coord.lat(), coord.lon()));
                }
            }

            // Decide if the point is on the path.
            boolean stat = PolyUtil.isLocationOnPath(latLng, verticeList,
                    false, zoneDiameterConst);

            if (stat == true) {
                Log.d("Complex", String.valueOf(mapObject.getDbId()));
                return mapObject;
            }
        }

        return null;
    }

    /**
     * Returns the first vertex of any complex object within a square of ±20/2^zoom degrees around
     * mapPos. Unlike the point branch of snap, it returns the vertex's own coordinate clone in its
     * stored system, not WGS84.
     */
    public Coordinate snapToComplexObject(LatLng mapPos) {
        if (m_complexObjects == null) {
            return null;
        }

        double zoneDiameterConst = 1.0;
        if (getMap() != null) {
            double group_coef = 20.0 / Math.pow(2.0, getMap().getCameraPosition().zoom);
            zoneDiameterConst = group_coef;
        }

        for (ComplexMapItem mapObject : m_complexObjects) {
            for (PointMapItem vertex : mapObject.getVertices()) {

                Coordinate point = vertex.getCoordinateClone();
                if (point == null ) {
                    continue;
                }
                if (ConvertAndFormat.getInstance().toWGS84(point) == false) {
                    continue;
                }
                double dlat = Math.abs(mapPos.latitude - point.lat());
                double dlon = Math.abs(mapPos.longitude - point.lon());

                // A square test on latitude and longitude separately; no true distance is
                // computed.
                if ((dlat < zoneDiameterConst) && (dlon < zoneDiameterConst)) {
                    return vertex.getCoordinateClone();
                }
            }
        }

        return null;
    }

    /**
     * Finds the snap target for a map position: loaded points first, then vertices of complex
     * objects. It also sets pointReference when a point was hit.
     */
    public Coordinate snap(LatLng mapPos) {

        // A null position snaps to WGS84 (0,0,0) rather than returning null.
        if (mapPos == null) {
            return Coordinate.WGS84Coordinate(0.0, 0.0, 0.0);
        }

        // The intersection action does its own picking, so snapping is turned off while it is
        // active.
        if (this.getActiveAction() != null && this.getActiveAction() instanceof CogoIntersection) {
            return null;
        }

        // Cleared first, so a snap to a complex vertex or to nothing leaves no stale reference.
        pointReference = null;

        double zoneDiameterConst = 1.0;
        if (getMap() != null) {
            // The snap tolerance is 20/2^zoom degrees. For example, zoom 15 gives about 0.00061
            // degrees and zoom 10 about 0.0195.
            double group_coef = 20.0 / Math.pow(2.0, getMap().getCameraPosition().zoom);
            zoneDiameterConst = group_coef;

        }

        if (mPoints != null) {
            for (MapItem mapItem : mPoints) {
                if (mapItem == null || !(mapItem instanceof PointMapItem)) {
                    continue;
                }

                PointMapItem point = (PointMapItem) mapItem;
                Coordinate wgsCoord = getWGSCoordinate(point);
                if (wgsCoord == null) {
                    continue;
                }

                double dlat = Math.abs(mapPos.latitude - wgsCoord.lat());
                double dlon = Math.abs(mapPos.longitude - wgsCoord.lon());
                // The first point in list order inside the square wins, even if a later point is
                // closer.
                if ((dlat < zoneDiameterConst) && (dlon < zoneDiameterConst)) {
                    pointReference = point;
                    return wgsCoord;
                }
            }
        }

        // With no point hit, falls back to complex vertices, which return null when nothing is
        // near.
        return snapToComplexObject(mapPos);
    }

    @Override
    public void setMapItemClickListener(MapItemClickListener _item_click_listener) {
        // This listener takes priority over an activity listener when an info window is clicked.
        this._map_item_click_listener = _item_click_listener;
    }

    @Override
    public void setMapListener(
            MapEventListener mMapListner) {
        mComplexListner = mMapListner;

    }

    public MapItemClickListener _map_item_click_listener;
    public MapItem _point_to_delete;
    @Override
    public void deletePoint(MapItem pointtodelete) {
        if (pointtodelete == null) {
            return;
        }
        _point_to_delete = pointtodelete;

        getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap map) {
                if (_point_to_delete != null && mPoints != null) {
                    // Removal matches by equals, and only the first equal entry is removed.
                    mPoints.remove(_point_to_delete);
                }
                clusterManager.clearItems();
                if (mPoints != null) {
                    addPointsToClusters();
                }
                clusterManager.cluster();
            }
        });
    }

    @Override
    public void setNorthDirection(float angle) {
        if (!Double.isNaN(angle)) {
            m_bearing = (-angle);
        }
    }

    /**
     * Redraws the overlay view that paints the snap point and grips, and makes sure it is visible.
     */
    public void invalidateDrawView() {
        if (getActivity() == null) {
            return;
        }

        View mView = getActivity().findViewById(R.id.drawView);
        if (mView != null) {
            mView.invalidate();
            mView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public BaseAction getActiveAction() {
        return this.activeAction;
    }

    @Override
    public void setActiveAction(BaseAction action) {
        this.activeAction = action;
    }

    @Override
    public int getCurrentColor() {
        // The drawing colour is a static value, shared by every map component.
        return MapValues.currentColor;
    }

    @Override
    public void setCurrentColor(int currentColor) {
        MapValues.currentColor = currentColor;
    }

    public SnapPoint getSnapPoint() {
        return snapPoint;
    }

    // touch position at the start of a grip drag
    public float sx;
    public float sy = 0.0F;

    @Override
    public void onCameraMove() {
        if (getMap() != null) {
            getMap().getCameraPosition();
            clusterManager.onCameraIdle();
            GripManager.showPointGrips(this);
            GripManager.showSideGrips(this);
        }

        invalidateDrawView();
    }

    /**
     * Applies a measured length to the last segment of the line being drawn.
     */
    @Override
    public boolean arrivedNewData(DATATYPE datatype, float value) {
        if (datatype == DATATYPE.LENGTH) {
            if (this.activeAction instanceof AddLineAction) {
                AddLineAction distanceAction = (AddLineAction) activeAction;
                distanceAction.setLastSegmentLength(value);
                Coordinate lastPoint = distanceAction.getLastCoordinate();
                // Sends the updated last vertex, with its coordinate system, to the listener, so
                // the stored object gets the measured length. Returning false tells the sender the
                // data was not consumed.
                mComplexListner.modifyComplexObjectVertex(distanceAction.mapObject,
                        distanceAction.getVertices().size() - 1,
                        lastPoint.csid.guid, lastPoint.lat(), lastPoint.lon(), lastPoint.alt());
            }
        }
        return false;
    }

    /**
     * Set by onTouchMove, and cleared on touch down and when the camera stops or its move is
     * cancelled. It separates a tap, which adds a point on touch up, from a pan, which adds
     * nothing.
     */
    public boolean isMoving = false;

    @Override
    public void onTouchDown(float x, float y) {

        if (getActiveAction() == null) {
            return;
        }

        isMoving = false;

        if ( getMap() != null )
        {
            LatLng latLng = getMap().getProjection().fromScreenLocation(new Point((int) x, (int) y));
            Coordinate coordOnMap = snap(latLng);

            if (coordOnMap != null) {
                // The indicator is drawn at the snapped position, not the raw touch position.
                Point point = getMap().getProjection().toScreenLocation(new LatLng(coordOnMap.lat(), coordOnMap.lon()));
                snapPoint.X = point.x;
                snapPoint.Y = point.y;
                snapPoint.Visible = true;
                invalidateDrawView();
            } else {
                snapPoint.Visible = false;
                invalidateDrawView();
            }
        }
    }

    public boolean isMoving() {
        return isMoving;
    }

    @Override
    public void onTouchUp(float x, float y) {
        snapPoint.Visible = false;
        invalidateDrawView();

        if (getActiveAction() == null) {
            return;
        }

        if (isMoving) {
            return;
        }

        if ( getMap() == null )
        {
            return;
        }

        LatLng latLng = getMap().getProjection().fromScreenLocation(new Point((int) x, (int) y));
        Coordinate coordOnMap = snap(latLng);

        // A snapped point that came from a loaded point is passed to line actions as a reference
        // to that point. Other actions receive only the coordinate.
        if (pointReference != null && coordOnMap != null) {
            if (getActiveAction() instanceof AddLineAction) {
                ((AddLineAction) activeAction).addCoordinateWithReference(coordOnMap, pointReference);
            } else {
                getActiveAction().addCoordinate(coordOnMap);
            }
            invalidateDrawView();
        } else {
            if (coordOnMap != null) {
                getActiveAction().addCoordinate(coordOnMap);
                invalidateDrawView();
            } else {
                // Without a snap, the tap becomes a WGS84 coordinate with zero height.
                Coordinate coord = Coordinate.WGS84Coordinate(latLng.latitude, latLng.longitude, 0.0);
                getActiveAction().addCoordinate(coord);
                invalidateDrawView();
            }
        }

        // While a line is being drawn, the status view offers an editable coordinate for the last
        // vertex, and edits are sent to the listener.
        if (getActiveAction() instanceof AddLineAction) {

            AddLineAction distanceAction = (AddLineAction) activeAction;

            StatusView statusView = (StatusView) getActivity()
                    .findViewById(R.id.statusView);
            statusView.setStatusString((AddLineAction) activeAction, new StatusView.CoordinateRunnable() {
                @Override
                public void run(Coordinate coord) {
                    AddLineAction distanceAction = (AddLineAction) activeAction;
                    mComplexListner.modifyComplexObjectVertex(distanceAction.mapObject,
                            distanceAction.getVertices().size() - 1, coord.csid.guid,
                            coord.lat(), coord.lon(), coord.alt());
                }
            });

            if (complexMap != null && activeAction != null) {
                // The action's polyline is registered as the object's shape, so later updates and
                // grip moves change this line instead of drawing a second one.
                complexMap.put(distanceAction.mapObject, distanceAction.poly);
            }
        }
    }

    @Override
    public void onTouchMove()
    {
        // Marks the gesture as a drag so onTouchUp adds no point, and hides the grips while the
        // map pans.
        isMoving = true;

        snapPoint.Visible = false;
        invalidateDrawView();

        GripManager.hidePointGrips();
        GripManager.hideSideGrips();
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        Coordinate coordOnMap = null;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setLayoutParams(lParams);
                // The start position is in the grip's own coordinates. Moves are measured against
                // it, since the view itself travels with the finger.
                sx = motionEvent.getX();
                sy = motionEvent.getY();

                // Side grips stay visible only while a side grip itself is dragged.
                if (!(view instanceof SideGripPoint)) {
                    GripManager.hideSideGrips();
                }

                // Neighbouring coordinates of the grip are captured once per drag, for axis
                // alignment.
                extensionPoints = GripManager.getExtensionPoints((GripPoint) view);

                break;
            case MotionEvent.ACTION_UP:
                // A side grip writes both of its end grips, because the whole edge was moved in
                // parallel.
                if (view instanceof SideGripPoint) {
                    SideGripPoint sideGripPoint = (SideGripPoint) view;
                    setGripPosition(sideGripPoint.firstGrip);

                    setGripPosition(sideGripPoint.secondGrip);
                    snapPoint.Visible = false;

                    GripManager.showSideGrips(this);
                    GripManager.showPointGrips(this);

                    invalidateDrawView();

                } else {
                    // When the last snap hit a loaded point, the vertex is linked to that point's
                    // record. Otherwise it stores the grip's screen position as WGS84.
                    if (pointReference != null) {
                        setGripPosition((GripPoint) view, pointReference);
                    } else {
                        setGripPosition((GripPoint) view);
                    }

                    snapPoint.Visible = false;

                    GripManager.showSideGrips(this);

                    invalidateDrawView();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // follow the finger
                lParams.topMargin = (int) (lParams.topMargin + motionEvent.getY() - sy);
                // Margins move by the distance from the start position. Because the view moves
                // with them, each event applies only the change since the previous one.
                lParams.leftMargin = (int) (lParams.leftMargin + motionEvent.getX() - sx);
                view.setLayoutParams(lParams);

                if (getMap() == null) {
                    return true;
                }
                // The grip's centre is the position that is snapped and reported.
                int xMap = lParams.leftMargin + (view.getWidth() / 2);
                int yMap = lParams.topMargin + (view.getHeight() / 2);
                LatLng dblatlng = getMap().getProjection().fromScreenLocation(new Point(xMap, yMap));

                coordOnMap = snap(dblatlng);

                // On a snap the grip jumps so its centre sits on the snap target.
                if (coordOnMap != null) {
                    Point point = getMap().getProjection().toScreenLocation(new LatLng(coordOnMap.lat(), coordOnMap.lon()));
                    snapPoint.X = point.x;
                    snapPoint.Y = point.y;
                    snapPoint.Visible = true;
                    invalidateDrawView();

                    lParams.topMargin = point.y - (view.getHeight() / 2);
                    lParams.leftMargin = point.x - (view.getWidth() / 2);
                    view.setLayoutParams(lParams);
                } else {
                    snapPoint.Visible = false;

                    Coordinate dpCoord = Coordinate.WGS84Coordinate(dblatlng.latitude,
                            dblatlng.longitude, 0.0);

                    // Without a snap, the grip may lock onto an axis through the extension points.
                    // When alignPoint reports a match, dpCoord is used as the aligned position,
                    // and the grip jumps there.
                    double zoneDiameterConst = 1.0;
                    if (getMap() != null) {
                        double group_coef = 20.0 / Math.pow(2.0, getMap().getCameraPosition().zoom);
                        zoneDiameterConst = group_coef;
                    }

                    // Try to lock position to some axe
                    int alignId = GripManager.alignPoint(((GripPoint) view).getCoordinate(),dpCoord, extensionPoints, zoneDiameterConst);
                    if (alignId > -1) {
                        Point point = getMap().getProjection().toScreenLocation(new LatLng(dpCoord.lat(), dpCoord.lon()));
                        lParams.topMargin = point.y - (view.getHeight() / 2);
                        lParams.leftMargin = point.x - (view.getWidth() / 2);
                        view.setLayoutParams(lParams);

                        coordOnMap = dpCoord;
                    }

                    invalidateDrawView();
                }

                // Side grip: the edge between its two end grips is moved in parallel through the
                // finger, keeping its direction. Status shows the offset distance and the new
                // area.
                if (view instanceof SideGripPoint) {
                    SideGripPoint sgp = (SideGripPoint) view;

                    LatLng poly1_v2 = null;

                    // For each end, the first extension coordinate that is neither end grip is
                    // used as the neighbouring vertex. The comparison is by reference, so only the
                    // same Coordinate objects are skipped.
                    ArrayList<Coordinate> arr1 = GripManager.getExtensionPoints(sgp.firstGrip);
                    for (Coordinate extensionCoordinate : arr1) {
                        if ((extensionCoordinate
                                == sgp.secondGrip.coordinate)
                                || (extensionCoordinate
                                == sgp.firstGrip.coordinate)) {
                            continue;
                        }

                        Coordinate pt = (extensionCoordinate.clone());
                        ConvertAndFormat.getInstance().toWGS84(pt);
                        if (pt != null) {
                            poly1_v2 = new LatLng(pt.lat(), pt.lon());
                        } else {
                            poly1_v2 = new LatLng(0.0, 0.0);
                        }
                        break;
                    }

                    LatLng poly2_v2 = null;

                    ArrayList<Coordinate> arr2 = GripManager.getExtensionPoints(sgp.secondGrip);
                    for (Coordinate extensionCoordinate : arr2) {
                        if ((extensionCoordinate
                                == sgp.secondGrip.coordinate)
                                || (extensionCoordinate
                                == sgp.firstGrip.coordinate)) {
                            continue;
                        }

                        Coordinate pt = extensionCoordinate.clone();
                        ConvertAndFormat.getInstance().toWGS84(pt);
                        if (pt != null) {
                            poly2_v2 = new LatLng(pt.lat(), pt.lon());
                        } else {
                            poly2_v2 = new LatLng(0.0, 0.0);
                        }
                        break;
                    }

                    Coordinate poly1_v2_w = null;
                    if (poly1_v2 != null) {
                        poly1_v2_w = Coordinate.WGS84Coordinate(poly1_v2.latitude, poly1_v2.longitude, 0);
                    }

                    Coordinate poly2_v2_w = null;
                    if (poly2_v2 != null) {
                        poly2_v2_w = Coordinate.WGS84Coordinate(poly2_v2.latitude, poly2_v2.longitude, 0);
                    }

                    Coordinate poly1_v1_cws = sgp.firstGrip.coordinate.getCoordinateClone();
                    Coordinate poly1_v3_cws = sgp.secondGrip.coordinate.getCoordinateClone();

                    ConvertAndFormat.getInstance().toWGS84(poly1_v1_cws);
                    ConvertAndFormat.getInstance().toWGS84(poly1_v3_cws);

                    // Order: neighbour of the first end, first end, second end, neighbour of the
                    // second end. getParalelAtOffset needs this order to slide the two ends along
                    // their neighbouring edges.
                    Coordinate poly[] = new Coordinate[]{poly1_v2_w, poly1_v1_cws, poly1_v3_cws, poly2_v2_w};

                    double dx_p = poly1_v3_cws.lat() - poly1_v1_cws.lat();
                    double dy_p = poly1_v3_cws.lon() - poly1_v1_cws.lon();

                    // A snapped or aligned position replaces the raw finger position for the
                    // parallel offset.
                    if (coordOnMap != null) {
                        dblatlng = new LatLng(coordOnMap.lat(), coordOnMap.lon());
                    }

                    Coordinate paralelMovePoint = Coordinate.WGS84Coordinate(dblatlng.latitude, dblatlng.longitude, 0.0);
                    Coordinate[] paralelPoints = CoGoMath.getParalelAtOffset(poly, paralelMovePoint);
                    Coordinate p1 = Coordinate.WGS84Coordinate(paralelPoints[0].lat(), paralelPoints[0].lon(), 0.0);
                    Coordinate p2 = Coordinate.WGS84Coordinate(paralelPoints[1].lat(), paralelPoints[1].lon(), 0.0);

                    moveGripToPosition(sgp.firstGrip, Coordinate.WGS84Coordinate(p1.lat(), p1.lon(), 0.0));
                    moveGripToPosition(sgp.secondGrip, Coordinate.WGS84Coordinate(p2.lat(), p2.lon(), 0.0));

                    StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);

                    // Builds the object's outline with the two moved ends replaced, so the area
                    // shown matches the drag before anything is saved.
                    ArrayList pntList = new ArrayList();

                    if (sgp != null &&
                            sgp.firstGrip != null &&
                            sgp.firstGrip.objectIndexPairs != null) {
                        for (int i = 0; i < ((ComplexMapItem) sgp.firstGrip.objectIndexPairs.get(0).object).getVertices().size(); i++) {
                            PointMapItem pointMapItem = ((ComplexMapItem) sgp.firstGrip.objectIndexPairs.get(0).object).getVertices().get(i);

                            if (i == sgp.firstGrip.objectIndexPairs.get(0).index) {
                                pntList.add(Coordinate.WGS84Coordinate(paralelPoints[0].lat(), paralelPoints[0].lon(), 0.0));
                            } else {
                                if (i == sgp.secondGrip.objectIndexPairs.get(0).index) {
                                    pntList.add(Coordinate.WGS84Coordinate(paralelPoints[1].lat(), paralelPoints[1].lon(), 0.0));
                                } else {
                                    Coordinate coord = getWGSCoordinate(pointMapItem);
                                    if (coord != null) {
                                        pntList.add(coord);
                                    }
                                }
                            }
                        }
                    }

                    ConvertAndFormat convertAndFormat = this.getConvertAndFormat();

                    double area_cws=CoGoMath.getArea(pntList);
                    String areaText = convertAndFormat.areaToString(area_cws);

                    // The offset shown is the distance from the finger to the line through the
                    // original edge ends.
                    double dist_p = CoGoMath.getDistanceToVector(poly1_v1_cws, poly1_v3_cws, Coordinate.WGS84Coordinate(dblatlng.latitude, dblatlng.longitude, 0.0));
                    String distanceText = convertAndFormat.heightToStringWithUnits(dist_p);

                    // Fields are label, distance, label, area. The callback acts only on index 3,
                    // the area, so typing a target area moves the edge to reach it.
                    statusView.setStatusStrings(Arrays.asList(__("Paralel Move:"), distanceText, " " + __("Area:"), areaText), new StatusView.ParamRunnable() {
                        @Override
                        public void run(int param, String value) {
                            if (param != 2+1)
                                return;

                            ConvertAndFormat convertAndFormat = JavadCMapFragment.this.getConvertAndFormat();

                            Coordinate r_a = sgp.firstGrip.coordinate.getCoordinateClone();
                            Coordinate r_b = sgp.secondGrip.coordinate.getCoordinateClone();

                            // Works in grid coordinates so the area difference is computed in
                            // planar units.
                            convertAndFormat.toCWSGrid(r_a);
                            convertAndFormat.toCWSGrid(r_b);

                            Coordinate poly1_v2_w = null;

                            ArrayList<Coordinate> arr1 = GripManager.getExtensionPoints(sgp.firstGrip);
                            for (Coordinate extensionCoordinate : arr1) {
                                if ((extensionCoordinate
                                        == sgp.secondGrip.coordinate)
                                        || (extensionCoordinate
                                        == sgp.firstGrip.coordinate)) {
                                    continue;
                                }

                                Coordinate pt = (extensionCoordinate.clone());
                                ConvertAndFormat.getInstance().toWGS84(pt);
                                if (pt != null) {
                                    convertAndFormat.toCWSGrid(pt);
                                } else {
                                    pt = Coordinate.WGS84Coordinate(0.0, 0.0, 0.0);
                                }
                                poly1_v2_w = pt;
                                break;
                            }

                            Coordinate poly2_v2_w = null;

                            ArrayList<Coordinate> arr2 = GripManager.getExtensionPoints(sgp.secondGrip);
                            for (Coordinate extensionCoordinate : arr2) {
                                if ((extensionCoordinate
                                        == sgp.secondGrip.coordinate)
                                        || (extensionCoordinate
                                        == sgp.firstGrip.coordinate)) {
                                    continue;
                                }

                                Coordinate pt = extensionCoordinate.clone();
                                ConvertAndFormat.getInstance().toWGS84(pt);
                                if (pt != null) {
                                    convertAndFormat.toCWSGrid(pt);
                                } else {
                                    pt = Coordinate.WGS84Coordinate(0.0, 0.0, 0.0);
                                }
                                poly2_v2_w = pt;
                                break;
                            }

                            Coordinate poly[] = new Coordinate[]{poly1_v2_w, r_a, r_b, poly2_v2_w};

                            // Moves the edge by the difference from the current area. For example,
                            // 1200 now and 1500 typed asks for an edge placed to add 300.
                            double currentArea = CoGoMath.getArea(pntList);
                            double targetArea = Double.parseDouble(value);

                            Coordinate[] arr = CoGoMath.getParalelForArea(poly, targetArea - currentArea);
                            convertAndFormat.toWGS84(arr[0]);
                            convertAndFormat.toWGS84(arr[1]);

                            // The outline list is rebuilt with the new edge ends before the final
                            // area is computed.
                            pntList.clear();

                            if (sgp != null &&
                                    sgp.firstGrip != null &&
                                    sgp.firstGrip.objectIndexPairs != null) {
                                for (int i = 0; i < ((ComplexMapItem) sgp.firstGrip.objectIndexPairs.get(0).object).getVertices().size(); i++) {
                                    PointMapItem pointMapItem = ((ComplexMapItem) sgp.firstGrip.objectIndexPairs.get(0).object).getVertices().get(i);

                                    if (i == sgp.firstGrip.objectIndexPairs.get(0).index) {
                                        pntList.add(arr[0]);
                                    } else {
                                        if (i == sgp.secondGrip.objectIndexPairs.get(0).index) {
                                            pntList.add(arr[1]);
                                        } else {
                                            Coordinate coord = getWGSCoordinate(pointMapItem);
                                            if (coord != null) {
                                                pntList.add(coord);
                                            }
                                        }
                                    }
                                }
                            }

                            double area_cws=CoGoMath.getArea(pntList);
                            moveGripToPosition(sgp.firstGrip, Coordinate.WGS84Coordinate(arr[0].lat(), arr[0].lon(), 0.0));
                            moveGripToPosition(sgp.secondGrip, Coordinate.WGS84Coordinate(arr[1].lat(), arr[1].lon(), 0.0));

                            // The grip positions are written to the listener only after both grips
                            // have moved on screen.
                            setGripPosition(sgp.firstGrip);
                            setGripPosition(sgp.secondGrip);
                            GripManager.showSideGrips(JavadCMapFragment.this);
                        }
                    });

                    statusView.setVisibility(View.VISIBLE);

                } else {

                    // Point grip: it may also snap to an intersection with the object under the
                    // finger. The vertex then moves and the status line is updated.
                    GripPoint gp = (GripPoint) view;

                    // Intersection snapping is tried only when no point or vertex snap took place.
                    if (!snapPoint.Visible) {
                        ComplexMapItem selectedItem = selectAtPoint(dblatlng);
                        double zoneDiameterConst = 1.0;
                        if (getMap() != null) {
                            double group_coef = 20.0 / Math.pow(2.0, getMap().getCameraPosition().zoom);
                            zoneDiameterConst = group_coef;
                        }

                        Coordinate intersection = GripManager.snapToIntersection(gp, selectedItem, Coordinate.WGS84Coordinate(dblatlng.latitude, dblatlng.longitude, 0.0), zoneDiameterConst);
                        if (intersection != null) {
                            coordOnMap = intersection;
                            Point point = getMap().getProjection().toScreenLocation(new LatLng(coordOnMap.lat(), coordOnMap.lon()));
                            snapPoint.X = point.x;
                            snapPoint.Y = point.y;
                            snapPoint.Visible = true;
                            invalidateDrawView();

                            lParams.topMargin = point.y - (view.getHeight() / 2);
                            lParams.leftMargin = point.x - (view.getWidth() / 2);
                            view.setLayoutParams(lParams);
                        }
                    }

                    if (coordOnMap != null) {
                        dblatlng = new LatLng(coordOnMap.lat(), coordOnMap.lon());
                    }

                    // The drawn shape follows the grip live. The listener is only told on
                    // ACTION_UP.
                    moveGripToPosition(gp, Coordinate.WGS84Coordinate(dblatlng.latitude, dblatlng.longitude, 0.0));

                    StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);
                    ConvertAndFormat cwsView = ConvertAndFormat.getInstance();

                    if (gripStatus == GripManager.DragGripStatusMode.MOVE_LINE_POLAR && gp.isSingleLineGrip()) {
                        if (gp.objectIndexPairs != null) {
                            int ind_f = gp.objectIndexPairs.get(0).index;

                            Coordinate f, s;

                            // The segment shown ends at the grip's vertex when it has a previous
                            // one. The first vertex uses the segment to the second vertex.
                            if (ind_f > 0) {
                                PointMapItem first = ((ComplexMapItem) gp.objectIndexPairs.get(0).object).getVertices().get(ind_f-1);
                                PointMapItem second = ((ComplexMapItem) gp.objectIndexPairs.get(0).object).getVertices().get(ind_f);

                                f = first.getCoordinateClone();
                                s = second.getCoordinateClone();
                                ConvertAndFormat.getInstance().toCWSGrid(f);
                                ConvertAndFormat.getInstance().toCWSGrid(s);
                            } else {
                                PointMapItem first = ((ComplexMapItem) gp.objectIndexPairs.get(0).object).getVertices().get(ind_f);
                                PointMapItem second = ((ComplexMapItem) gp.objectIndexPairs.get(0).object).getVertices().get(ind_f+1);

                                f = first.getCoordinateClone();
                                s = second.getCoordinateClone();
                                ConvertAndFormat.getInstance().toCWSGrid(f);
                                ConvertAndFormat.getInstance().toCWSGrid(s);
                            }

                            double distance = CoGoMath.distanceBetween(f.n(), f.e(), s.n(), s.e());
                            String distanceText = cwsView.heightToStringWithUnits(distance);

                            double angle = CoGoMath.InverseTaskBearing(f,s);

                            // The bearing is converted from radians to degrees. For example, π/2
                            // shows as 90.000.
                            angle = 180.0 * angle / Math.PI;

                            String angleText = String.format(Locale.US, "%.3f", angle);

                            statusView.setStatusStringsWithButtons(Arrays.asList(__("Line:"), distanceText, __("Angle:"), angleText, ""), Arrays.asList(1, 3), new StatusView.ParamRunnable() {
                                @Override
                                public void run(int param, String value) {
                                    // editing the line values is not supported
                                    if (value.equals("")) {
                                        return;
                                    }
                                }
                            });

                        }
                    } else if (gripStatus == GripManager.DragGripStatusMode.MOVE_GRIP_POLAR) {
                        // Area of the outline with the grip's vertex replaced by the finger
                        // position.
                        ArrayList pntList = new ArrayList();

                        if (gp.objectIndexPairs != null) {
                            for (int i = 0; i < ((ComplexMapItem) gp.objectIndexPairs.get(0).object).getVertices().size(); i++) {
                                PointMapItem pointMapItem = ((ComplexMapItem) gp.objectIndexPairs.get(0).object).getVertices().get(i);

                                if (i == gp.objectIndexPairs.get(0).index) {
                                    pntList.add(Coordinate.WGS84Coordinate(dblatlng.latitude, dblatlng.longitude, 0.0));
                                } else {
                                    Coordinate coord = getWGSCoordinate(pointMapItem);
                                    if (coord != null) {
                                        pntList.add(coord);
                                    }
                                }
                            }
                        }

                        // Distance and bearing are measured from the grip's stored coordinate to
                        // the current position, so they describe the whole move.
                        final Coordinate first = gp.getCoordinate().clone();
                        cwsView.toCWS(first);
                        final Coordinate third = Coordinate.WGS84Coordinate(dblatlng.latitude, dblatlng.longitude, 0.0);
                        cwsView.toCWS(third);

                        double area = CoGoMath.getArea(pntList);
                        String areaText = cwsView.areaToStringWithUnits(area);

                        double distance = CoGoMath.distanceBetween(first.n(), first.e(), third.n(), third.e());
                        String distanceText = cwsView.heightToStringWithUnits(distance);

                        double angle = CoGoMath.InverseTaskBearing(first, third);

                        angle = 180.0 * angle / Math.PI;

                        String angleText = String.format(Locale.US, "%.3f", angle);

                        statusView.setStatusStringsWithButtons(Arrays.asList(__("Move:"), distanceText, __("Angle:"), angleText, __("Area:"), areaText), Arrays.asList(1, 3), new StatusView.ParamRunnable() {
                            @Override
                            public void run(int param, String value) {
                                // Typed values: index 1 sets a new distance at the current
                                // bearing, and index 3 sets a new bearing at the current distance.
                                // In both cases the result is written to the listener at once.
                                if (value.equals("")) {
                                    return;
                                }

                                Coordinate f = first.clone();
                                Coordinate t = gp.getCoordinate().clone();

                                ConvertAndFormat.getInstance().toCWSGrid(first);
                                ConvertAndFormat.getInstance().toCWS(f);
                                ConvertAndFormat.getInstance().toCWS(t);

                                double angle = CoGoMath.InverseTaskBearing(f, t);
                                double distance = CoGoMath.InverseTaskDistance(f, t);

                                if (param == 1) {
                                    Coordinate st = CoGoMath.DirectTask(f, angle, 0d, Double.valueOf(value), 0.0);
                                    // Keeps the original height, since DirectTask is given a zero
                                    // height offset.
                                    st.c[2] = t.c[2];
                                    moveGripToPosition(gp, st);
                                    setGripPosition(gp);

                                } else {
                                    if (param == 3) {
                                        // The angle is typed in degrees. For example, 45 becomes
                                        // π/4 radians.
                                        double angle2 = Math.PI * (Double.valueOf(value) / 180.0d);
                                        Coordinate st = CoGoMath.DirectTask(f, angle2, 0d, distance, 0.0);
                                        moveGripToPosition(gp, st);
                                        setGripPosition(gp);
                                    }
                                }
                            }
                        });
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Links each vertex behind the grip to the database record of pointReference, using its type
     * and id, instead of storing a coordinate.
     */
    public void setGripPosition(GripPoint g, MapItem mapItem) {
        if (g == null) {
            return;
        }

        if (g.objectIndexPairs == null) {
            return;
        }

        for (ObjectIndexPair oi : g.objectIndexPairs) {
            ComplexMapItem co = (ComplexMapItem) oi.object;
            mComplexListner.modifyComplexObjectVertex(co, oi.index, pointReference.getDbType(), pointReference.getDbId());
        }
    }

    /**
     * Converts the grip's on-screen centre back to a map position and stores it as WGS84 with zero
     * height, for every object vertex the grip controls.
     */
    public void setGripPosition(GripPoint g) {
        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) g.getLayoutParams();

        if (lParams == null) {
            return;
        }

        if (getMap() == null) {
            return;
        }

        int xMap = lParams.leftMargin + (g.getWidth() / 2);
        int yMap = lParams.topMargin + (g.getHeight() / 2);
        LatLng dblatlng = getMap().getProjection().fromScreenLocation(new Point(xMap, yMap));

        if (g.objectIndexPairs == null) {
            return;
        }

        for (ObjectIndexPair oi : g.objectIndexPairs) {
            ComplexMapItem co = (ComplexMapItem) oi.object;

            if (mComplexListner != null) {
                mComplexListner.modifyComplexObjectVertex(co, oi.index, CSGUID.WGS84GUID(), dblatlng.latitude, dblatlng.longitude, 0.0);
            }
        }
    }

    @Override
    public void moveGripToPosition(GripPoint g, Coordinate coord) {
        if (getMap() == null) {
            return;
        }

        Coordinate dpCoord = (coord.clone());
        ConvertAndFormat.getInstance().toWGS84(dpCoord);

        Point point = getMap().getProjection().toScreenLocation(new LatLng(dpCoord.lat(), dpCoord.lon()));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)g.getLayoutParams();
        if (params != null) {
            params.topMargin = point.y - (g.getHeight() / 2);
            params.leftMargin = point.x - (g.getWidth() / 2);
            g.setLayoutParams(params);
        }

        if (g.objectIndexPairs == null) {
            return;
        }

        for (ObjectIndexPair oi : g.objectIndexPairs) {
            ComplexMapItem co = (ComplexMapItem) oi.object;

            ArrayList<PointMapItem> vrts = co.getVertices();
            ArrayList<LatLng> verticeList = new ArrayList<>();

            Object geom = complexMap.get(co);

            // Lines and polygons are edited from their drawn points, so vertices that were skipped
            // when drawing shift the index.
            if (geom instanceof Polyline && co.getType() == 1) {
                verticeList.addAll(((Polyline)geom).getPoints());
            } else if (geom instanceof Polygon && co.getType() == 2) {
                verticeList.addAll(((Polygon)geom).getPoints());
            } else if (geom instanceof Polyline && co.getType() == 5) {
                // arcs are rebuilt from the modified vertex
                Polyline pline = (Polyline) geom;

                int arcs = (int) Math.floor(oi.index/2);
                int pos = oi.index%2;
                PointMapItem pi = co.getVertices().get(oi.index);
                // Arcs are written to the listener and redrawn in full, because one vertex changes
                // the whole curve.
                mComplexListner.modifyComplexObjectVertex(co, oi.index,
                        coord.csid.guid,
                        coord.n(), coord.e(), coord.h());
                updateComplex(co);

            } else if (geom instanceof GroundOverlay) {
                GroundOverlay groundOverlay = (GroundOverlay) geom;
                verticeList.add(groundOverlay.getPosition());
            } else if (geom instanceof Circle) {
                Circle circle = (Circle) geom;
                verticeList.add(circle.getCenter());
            }

            // Text overlays and circles hold a single point, so only index 0 moves them.
            if(verticeList.size() > oi.index) {
                LatLng val = verticeList.get(oi.index);

                verticeList.set(oi.index, new LatLng(dpCoord.lat(), dpCoord.lon()));

                if (geom instanceof Polyline && co.getType() == 1) {
                    Polyline polyline = (Polyline) geom;
                    polyline.setPoints(verticeList);
                }
                if (geom instanceof Polygon && co.getType() == 2) {
                    Polygon polygon = (Polygon) geom;
                    polygon.setPoints(verticeList);
                } else if (geom instanceof Polyline && co.getType() == 5) {
                    // arcs were already updated above
                } else if (geom instanceof GroundOverlay) {
                    GroundOverlay groundoverlay = (GroundOverlay) geom;
                    groundoverlay.setPosition(verticeList.get(oi.index));
                } else if (geom instanceof Circle && co.getVertices().size() == 1) {
                    Circle circle = (Circle)geom;
                    circle.setCenter(verticeList.get(oi.index));
                }

            }
        }
    }

    @Override
    public void setLevels(LevelQ levelQ) {
        if (getActivity() == null) {
            return;
        }
        final DrawLevels levelsDraw = (DrawLevels) getActivity().findViewById(R.id.levelView);
        if (levelsDraw == null) {
            return;
        }
        if (levelQ != null) {
            if (levelQ.hasQ) {
                levelsDraw.setLevels(DEG2RAD.Rad2Deg(levelQ.getInclinationX()),
                        DEG2RAD.Rad2Deg(levelQ.getInclinationY()));
                levelsDraw.invalidate();
            }
        }
    }

    @Override
    public void showCurrentLocation(boolean bEnabled) {
        showCurrentPosition = bEnabled;
    }

    @Override
    public Coordinate convertToMap(Point pnt) {
        if ( getMap() == null )
        {
            return null;
        }

        LatLng latLng = getMap().getProjection().fromScreenLocation(pnt);

        return Coordinate.WGS84Coordinate( latLng.latitude, latLng.longitude, 0.0 );
    }

    @Override
    public Point convertToScreen(Object obj)
    {

        Coordinate coordinate = null;
        if (obj instanceof Coordinate) {
            coordinate = (Coordinate) obj;
        } else if (obj instanceof PointMapItem) {
            PointMapItem point = (PointMapItem) obj;
            coordinate = point.getCoordinateClone();
        }

        if (coordinate == null) {
            return null;
        }

        // The coordinate is copied before conversion so the caller's object is not changed.
        coordinate = coordinate.clone();

        ConvertAndFormat.getInstance().toWGS84(coordinate);
        LatLng dblatlng = new LatLng(coordinate.lat(), coordinate.lon());

        Point point = null;
        if (getMap() != null
                && getMap().getProjection() != null) {
            point = getMap().getProjection().toScreenLocation(dblatlng);
        } else {
            // Without a map or projection, returns (0,0) rather than null.
            point = new Point();
        }

        return point;
    }

    @Override
    public float getMapScale() {

        if ( getMap() == null )
        {
            return 1.0f;
        }

        return getMap().getCameraPosition().zoom;
    }

    @Override
    public double getSnapSize() {
        double zoneDiameterConst = 1.0;

        if (getMap() != null) {
            double group_coef = 20.0 / Math.pow(2.0, getMap().getCameraPosition().zoom);
            zoneDiameterConst = group_coef;
        }

        return zoneDiameterConst;
    }

    @Override
    public Coordinate snap(Coordinate givenPoint) {

        Coordinate coord = givenPoint.clone();

        ConvertAndFormat.getInstance().toWGS84(coord);
        LatLng latLng = new LatLng(coord.lat(), coord.lon());
        return snap(latLng);
    }

    @Override
    public void showSnapPoint(float x, float y) {
        snapPoint.X = x;
        snapPoint.Y = y;
        snapPoint.Visible = true;
        invalidateDrawView();
    }

    @Override
    public void hideSnapPoint() {
        snapPoint.Visible = false;
        invalidateDrawView();
    }

    @Override
    public void selectAtPoint(Coordinate pnt, SelectionRunnable run) {
    }

    @Override
    public boolean supportsArcAction() {
        return false;
    }

    @Override
    public void setDrawTexts(boolean drawName, boolean drawCode, boolean drawDescription) {
    }

    @Override
    public void setPositionTracking(int value) {
    }

    @Override
    public int getPositionTracking() {
        return 0;
    }

    @Override
    public List<?> getSelectedObjects() {
        if (selectedObjects == null) {
            selectedObjects = new ArrayList<ComplexMapItem>();
        }
        return selectedObjects;
    }

    /**
     * A WGS84 copy of the point's coordinate. Returns null when the item has none or the
     * conversion fails.
     */
    public Coordinate getWGSCoordinate(PointMapItem mapItem) {
        Coordinate coordinate = mapItem.getCoordinateClone();

        if (coordinate == null) {
            return null;
        }

        ConvertAndFormat cws = ConvertAndFormat.getInstance();
        if (!cws.toWGS84(coordinate)) {
            return null;
        }

        return coordinate;
    }

    /**
     * A WGS84 copy of the area's mean coordinate, with the same null results.
     */
    public Coordinate getWGSCoordinate(AreaMapItem poly) {
        Coordinate coordinate = poly.getMeanCoordinate();

        if (coordinate == null) {
            return null;
        }

        coordinate = coordinate.clone();

        ConvertAndFormat cws = ConvertAndFormat.getInstance();
        if (!cws.toWGS84(coordinate)) {
            return null;
        }

        return coordinate;
    }

    @Override
    public void moveToCurrentLocation() {
        getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap map) {

                if (locMarker != null && getMap() != null
                        && (Math.abs(locMarker.getPosition().latitude) > 0.1
                        || Math.abs(locMarker.getPosition().longitude) > 0.1)) {
                    final CameraPosition cp = getMap().getCameraPosition();
                    CameraPosition cp2 = new CameraPosition.Builder(cp)
                            .target(locMarker.getPosition())
                            .bearing(m_bearing).build();
                    getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cp2));
                } else if (tsPoly != null && tsPoly.isVisible() && tsPoly.getPoints() != null
                        && tsPoly.getPoints().size() > 1) {
                    List<LatLng> pnts = tsPoly.getPoints();
                    final CameraPosition cp = getMap().getCameraPosition();
                    CameraPosition cp2 = new CameraPosition.Builder(cp)
                            .target(pnts.get(1))
                            .bearing(0f).build();
                    getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cp2));
                } else if (tsMarker != null && getMap() != null) {
                    final CameraPosition cp = getMap().getCameraPosition();
                    CameraPosition cp2 = new CameraPosition.Builder(cp)
                            .target(tsMarker.getPosition()).bearing(0)
                            .build();
                    getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cp2));
                }
            }
        });

    }

    @Override
    public double getTextSize() {
        if ( getMap() == null )
        {
            return 1.0;
        }

        return 20000.0 / Math.pow(2.0, getMap().getCameraPosition().zoom);

    }


    @Override
    public void zoomAll()
    {
         ArrayList<PointMapItem> pointList = new ArrayList<>();

        if ( mPoints != null )
        {
            for ( MapItem item: mPoints)
            {
                if ( item instanceof PointMapItem )
                {
                    pointList.add( (PointMapItem) item );
                }
            }
        }

        if ( m_complexObjects != null )
        {
            for ( ComplexMapItem item: m_complexObjects)
            {
                if ( item.getVertices() != null) {
                    pointList.addAll(item.getVertices());
                }
            }
        }
        zoomTo(pointList);
    }
    @Override
    public void zoomAllPoints()
    {
        zoomAll( getMap() );
    }

    @Override
    public void onResume() {
        super.onResume();

        getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap map) {
                if (mapReadyBlock != null) {
                    mapReadyBlock.run();
                    moveZoomControlToLeft();
                    mapReadyBlock = null;
                }

            }
        });

        if(getActivity().findViewById(R.id.plusButton)!=null) {
            ((ImageView) getActivity().findViewById(R.id.plusButton))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Zooms in by one level around the current camera.
                            getMap().animateCamera(CameraUpdateFactory.zoomTo(getMap().getCameraPosition().zoom + 1));
                        }
                    });
        }
        if(getActivity().findViewById(R.id.minusButton) != null) {
            ((ImageView) getActivity().findViewById(R.id.minusButton))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getMap().animateCamera(CameraUpdateFactory.zoomTo(getMap().getCameraPosition().zoom - 1));
                        }
                    });
        }
    }

    /**
     * Only stored; nothing else in this class reads it.
     */
    public boolean _isStakeoutMode = false;
    @Override
    public void setStakeoutMode(boolean isStakeuout)
    {
        _isStakeoutMode = isStakeuout;
    }

    @Override
    public void zoomIn(){
        getMap().animateCamera(CameraUpdateFactory.zoomTo(getMap().getCameraPosition().zoom + 1));
    }

    @Override
    public void zoomOut(){
        getMap().animateCamera(CameraUpdateFactory.zoomTo(getMap().getCameraPosition().zoom - 1));
    }

    @Override
    public void zoomMenu() {

        final CharSequence[] items = {__("Zoom All Points"), __("Zoom All With Location")};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(__("Select Zoom"));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0)
                    zoomAllPoints();
                else if(item == 1)
                    zoomAll();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Formatter injected by setConvertAndFormat. getConvertAndFormat prefers it over the shared
     * instance.
     */
    public ConvertAndFormat _cws;
    @Override
    public void setConvertAndFormat(ConvertAndFormat cws)
    {
        _cws = cws;
    }
    public ConvertAndFormat getConvertAndFormat(){
        if(_cws!=null)
            return _cws;
        return ConvertAndFormat.getInstance();
    }

    /**
     * Work to run once the map is ready after the next resume.
     */
    public Runnable mapReadyBlock = null;

    /**
     * Scales the image so its longer side equals maxImageSize, keeping the aspect ratio. For
     * example, 400x200 to 100 gives 100x50, and 50x50 to 100 is enlarged to 100x100. A zero-sized
     * image returns null.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        if ( realImage.getWidth() == 0 || realImage.getHeight() == 0 ) {
            return null;
        }

        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width,
                height, filter);
    }


    @Override
    public void createSnapshot(final String filePath )
    {

        final GoogleMap map = getMap();
        if (map != null)
        {
            // This replaces any earlier map-loaded callback on the map.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    // You can now safely call snapshot()
                    map.snapshot(new GoogleMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap bitmap) {
                            // Write image to disk

                            int imageWidth = 100;

                            // The longer side of the snapshot becomes 100px.
                            Bitmap scaledImage = scaleDown(bitmap, imageWidth, false);

                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(filePath);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            if ((scaledImage != null) && (out != null)) {
                                // PNG is lossless, so the quality value 90 has no effect. Nothing
                                // is written when the file could not be opened.
                                scaledImage.compress(Bitmap.CompressFormat.PNG, 90, out);
                            }
                            // The stream is closed even when nothing was compressed into it.
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }
    }
}
