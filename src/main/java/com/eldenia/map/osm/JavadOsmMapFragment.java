/*
 * Hosts an osmdroid MapView that draws survey data and lets the user measure, draw and edit it on
 * the map. setPoints is the main entry point: it rebuilds every overlay from the point items,
 * complex objects and triangle mesh it receives. It fills pointMap and objectMap so that
 * updateItem, updateComplex, deletePoint, removeComplex and moveGripToPosition can later find and
 * replace the overlay for a given item. Taps go through onTouchDown, onTouchMove and onTouchUp,
 * which either select objects or feed snapped and aligned coordinates into the active BaseAction,
 * while grip views on the drawView layer are dragged through onTouch. Coordinates pass between the
 * project system and WGS84 through the ConvertAndFormat singleton before any screen projection,
 * and most methods look up the MapView by id on each call and return quietly when the activity or
 * view is gone.
 */
package com.eldenia.map.osm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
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
import com.eldenia.map.PolyAction;
import com.eldenia.map.R;
import com.eldenia.map.ScrArea;
import com.eldenia.map.ScrLine;
import com.eldenia.map.SelectionRunnable;
import com.eldenia.map.SideGripPoint;
import com.eldenia.map.SnapLine;
import com.eldenia.map.SnapPoint;
import com.eldenia.map.TextAction;
import com.eldenia.map.TouchReactor;
import com.eldenia.map.google.ColorButton;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.__;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.AreaMapItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapObserver.JobDbObserver;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TrajectoryMapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.MBTilesFileArchive;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.IconOverlay;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.infowindow.BasicInfoWindow;
import org.osmdroid.views.overlay.mylocation.DirectedLocationOverlay;
import org.osmdroid.wms.WMSEndpoint;
import org.osmdroid.wms.WMSLayer;
import org.osmdroid.wms.WMSParser;
import org.osmdroid.wms.WMSTileSource;

/**
 * Acts as MapComponent and MapLocationServices for the host screen, as TouchReactor and
 * View.OnTouchListener for map taps and grip drags, as MapListener for scroll and zoom redraws,
 * and as JobDbObserver for database change callbacks.
 */
@SuppressLint({"ClickableViewAccessibility", "InflateParams", "NewApi"})
public class JavadOsmMapFragment extends Fragment implements MapComponent, MapLocationServices, TouchReactor, View.OnTouchListener, MapListener, JobDbObserver {

    // The north direction is accepted and ignored; map rotation is driven instead by
    // setPositionAndDirection when position tracking is 2.
    @Override
    public void setNorthDirection(float deg) {

    }

    // Passes text to the host activity's own __ method when that activity is a JavadActivity; with
    // no activity attached, or any other activity type, text comes back unchanged. zoomMenu uses
    // it for its dialog labels.
    public String __(String text) {
        Activity act = getActivity();
        if (act == null)
            return text;
        if (act instanceof JavadActivity)
            return ((JavadActivity) act).__(text);

        return text;
    }

    // Screen-space snap marker state (X, Y, Visible), written by onTouchDown, onTouch and
    // showSnapPoint and exposed through getSnapPoint.
    public SnapPoint snapPoint = new SnapPoint();
    // Alignment guide state, filled by showAlignmentLine with a base, an end and a reference
    // screen point and cleared again one second later.
    public SnapLine snapLine = new SnapLine();

    // Starts with current-location display enabled; at this point showCurrentLocation only sets
    // the flag, because there is no timer yet to cancel.
    public JavadOsmMapFragment() {
        showCurrentLocation(true);
    }

    // Four steps run before the layout is inflated: register file extensions for offline tile
    // archives, empty the osmmap folder, copy the underlay file chosen in preferences into it, and
    // point osmdroid's configuration at that folder. Only then is the MapView configured with
    // multitouch, mouse-wheel zoom, the tile source at index tileSource and a start zoom of 5.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Files ending in .mbtiles open as MBTilesFileArchive and files ending in .sqlitedb open
        // as JustinFileArchive whenever osmdroid meets them.
        ArchiveFileFactory.registerArchiveFileProvider(MBTilesFileArchive.class, "mbtiles");
        ArchiveFileFactory.registerArchiveFileProvider(JustinFileArchive.class, "sqlitedb");

        File osmmapfolder = new File(FileFunctions.getAppFolder(), "osmmap");
        // Only plain files are deleted; subfolders of osmmap and their contents are kept.
        if (osmmapfolder.exists()) {
            // delete all files in it
            File files[] = osmmapfolder.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile())
                    files[i].delete();
            }
        }

        // copy file
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // "123" is the default returned when the preference was never set, and it means no
        // underlay. A set path is copied only if that file exists, and the copy keeps the file's
        // name inside osmmap.
        String jsonFile = prefs != null ? prefs.getString("General.tileUnderlay", "123") : null;
        if (jsonFile != null && !jsonFile.equals("123")) {
            File jfile = new File(jsonFile);
            if (jfile.exists()) {
                File to = new File(osmmapfolder, jfile.getName());
                FileFunctions.copyFile(jfile, to);
            }
        }

        // load/initialize the osmdroid configuration
        if (org.osmdroid.config.Configuration.getInstance() != null) {
            org.osmdroid.config.Configuration.getInstance().setUserAgentValue("com.eldenia.javadtools");
            org.osmdroid.config.Configuration.getInstance().setOsmdroidBasePath(osmmapfolder);
        }

        View view = inflater.inflate(R.layout.osm_layout, container, false);

        final MapView mMapView = view.findViewById(R.id.osmmap);

        if (mMapView != null) {
            mMapView.setMultiTouchControls(true);

            // Handles pointer scroll events. Wheel down (negative vertical axis) zooms out around
            // the current center; wheel up first animates to the point under the pointer and then
            // zooms in. All other generic events return false and pass on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                mMapView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
                    @Override
                    public boolean onGenericMotion(View v, MotionEvent event) {
                        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                                if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                                    mMapView.getController().zoomOut();
                                } else {
                                    IGeoPoint current = mMapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
                                    mMapView.getController().animateTo(current);
                                    mMapView.getController().zoomIn();
                                }
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
            // tileSource indexes osmdroid's built-in source list; an index at or past the list
            // size keeps the MapView's default source.
            final List<ITileSource> sources = TileSourceFactory.getTileSources();

            if (tileSource < sources.size())
                mMapView.setTileSource(sources.get(tileSource));

            // The map starts at zoom 5, and this fragment is registered so that onScroll and
            // onZoom redraw the grip and snap layer whenever the map moves.
            mMapView.getController().setZoom(5);
            mMapView.addMapListener(this);

            // The built-in zoom buttons stay off here; onStart turns them on and also wires the
            // layout's own plus and minus buttons.
            mMapView.setBuiltInZoomControls(false);

        }

        return view;
    }

    // Index into TileSourceFactory.getTileSources(), read by onCreateView and changed by
    // setMapBackground; 0 is the first built-in source.
    public int tileSource = 0;

    // Records index i and, when the map view exists, switches it to that built-in source. Passing
    // the current index does nothing. Because the assignment comes before the activity check, a
    // value set before the view exists is picked up later by onCreateView. An index at or past the
    // list size is stored but leaves the displayed source unchanged.
    public void setMapBackground(int i) {
        // do not reset current tile source
        if (i == tileSource) return;

        tileSource = i;
        if (getActivity() == null)
            return;

        MapView osmMap = (MapView) getActivity().findViewById(R.id.osmmap);
        if (osmMap == null) return;

        String[] BaseUrl = new String[]{"https://pkk5.rosreestr.ru/arcgis/rest/services/BaseMaps/BaseMap/MapServer/tile/"};
        final ITileSource MAXAR_IMAGERY = new OnlineTileSourceBase("OSM_2016", 0, 18, 256, "", BaseUrl) {
            @Override
            public String getTileURLString(long pMapTileIndex) {
                return getBaseUrl() + MapTileIndex.getZoom(pMapTileIndex) + "/" + MapTileIndex.getY(pMapTileIndex)
                        + "/" + MapTileIndex.getX(pMapTileIndex);
            }
        };

        final List<ITileSource> sources = TileSourceFactory.getTileSources();

        if (sources != null && tileSource < sources.size())
            osmMap.setTileSource(sources.get(tileSource));

    }

    // Checks the osmmap folder against the underlay preference again, then wires the activity's
    // map buttons: a button that cycles tile sources, plus and minus zoom buttons, and a final
    // refresh of the tool buttons through updateInterface. Because the views are looked up on the
    // activity, this must run after the fragment's layout is attached.
    @Override
    public void onStart() {
        super.onStart();

        File osmmapfolder = new File(FileFunctions.getAppFolder(), "osmmap");
        // copy file
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String jsonFile = prefs != null ? prefs.getString("General.tileUnderlay", "123") : null;

        // Unlike onCreateView, an empty string also counts as no underlay here, and a copy that
        // already exists is not overwritten. With no underlay set, the folder's plain files are
        // deleted.
        if (jsonFile != null && !jsonFile.equals("123") && !jsonFile.equals("")) {
            File jfile = new File(jsonFile);
            File to = new File(osmmapfolder, jfile.getName());
            boolean bExist = to.exists();
            if (!bExist && jfile.exists())
                FileFunctions.copyFile(jfile, to);
        } else {
            // delete all files in it
            File files[] = osmmapfolder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile())
                        files[i].delete();
                }
            }
        }

        if (getActivity() == null)
            return;

        // The map is made clickable and given an empty click listener; the marker tap handler in
        // setPoints calls performClick on it while an action is active.
        final MapView osmMap = (MapView) getActivity().findViewById(R.id.osmmap);
        if (osmMap != null) osmMap.setClickable(true);
        if (osmMap != null)
            osmMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        if (osmMap != null)
            osmMap.setBuiltInZoomControls(true);

        final ImageButton imageButton = (ImageButton) getActivity().findViewById(R.id.imageButton1);

        if (imageButton != null) {
            imageButton.setImageResource(R.drawable.sat_icon);

            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (osmMap == null) return;

                    final List<ITileSource> sources = TileSourceFactory.getTileSources();

                    // switch to the next tile source, wrapping around at the end
                    int index = sources.indexOf(osmMap.getTileProvider().getTileSource()) + 1;
                    // Worked example with three sources: from index 1 the next index is 2 and the
                    // button shows map_icon; from index 2 the next would be 3, which equals the
                    // size, so it wraps to 0 and shows sat_icon. A current source missing from the
                    // list gives indexOf -1, so cycling restarts at index 0.
                    if (index == sources.size()) {
                        index = 0;
                        imageButton.setImageResource(R.drawable.sat_icon);
                    } else {
                        imageButton.setImageResource(R.drawable.map_icon);
                    }

                    if (osmMap != null)
                        osmMap.setTileSource(sources.get(index));
                }
            });
        }

        final ImageView zoomInButton = (ImageView) getActivity().findViewById(R.id.plusButton);
        if (zoomInButton != null) {
            zoomInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (osmMap != null)
                        osmMap.getController().zoomIn();
                }
            });
        }

        final ImageView zoomOutButton = (ImageView) getActivity().findViewById(R.id.minusButton);
        if (zoomOutButton != null) {
            zoomOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (osmMap != null)
                        osmMap.getController().zoomOut();
                }
            });
        }


        // Sets the tool button images and visibility to match whatever action is active when the
        // fragment starts.
        updateInterface();

    }

    // For each grip that GripManager returns for the current selection, places a 60 by 60 pixel
    // view on the drawView layer. The view is centered on the grip's screen position by setting
    // both margins to the screen point minus 30. A grip that already has a parent, or is marked
    // GONE, is not added again. Every grip still gets the "maptools" fragment as its touch
    // listener when that fragment exists, so that fragment must implement View.OnTouchListener.
    public final void updateGrips() {

        if (getActivity() == null)
            return;

        final int iGrip = 60;
        ArrayList<GripPoint> grips = GripManager.getGripPoints(selectedObjects, getActivity());

        for (GripPoint grip : grips) {
            FrameLayout drawView = (FrameLayout) getActivity().findViewById(R.id.drawView);
            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(iGrip, iGrip);
            Coordinate coord = grip instanceof SideGripPoint ? ((SideGripPoint) grip).getCoordinate().clone() : grip.getCoordinate().clone();
            ConvertAndFormat.getInstance().toWGS84(coord);
            Point scrPoint = convertToScreen(coord);
            lparams.leftMargin = scrPoint.x - iGrip / 2;
            lparams.topMargin = scrPoint.y - iGrip / 2;

            if (grip.getParent() == null && grip.getVisibility() != View.GONE && drawView != null)
                drawView.addView(grip, lparams);

            Fragment mapToolbar = getActivity().getSupportFragmentManager().findFragmentByTag("maptools");
            if (mapToolbar != null)
                grip.setOnTouchListener((View.OnTouchListener) mapToolbar);
        }
    }

    public SnapPoint getSnapPoint() {
        return snapPoint;
    }

    public SnapLine getSnapLine() {
        return snapLine;
    }

    // Shows a single color on the color button: the color shared by every selected object, 0 when
    // any two selected objects differ, or MapValues.currentColor when nothing is selected.
    // Example: selected colors red, red, blue stop the loop at the third object and show 0.
    public final void updateColorButton() {
        int val = MapValues.currentColor;
        // set color from first selected object
        if (selectedObjects != null && selectedObjects.size() > 0) {
            val = selectedObjects.get(0).getColor();

            if (selectedObjects.size() > 1)
                for (int i = 1; i < selectedObjects.size(); i++) {
                    if (val != selectedObjects.get(i).getColor()) {
                        val = 0;
                        break;
                    }
                }
        }

        // getActivity is not checked at this point, so this method is only usable while the
        // fragment is attached.
        ColorButton btn = (ColorButton) getActivity().findViewById(R.id.colorButton);
        if (btn != null)
            btn.setColor(val);
    }

    // Redraws the drawView layer that holds grips and the snap marker, makes sure it is visible,
    // and has GripManager place point and side grips again. Scroll, zoom, touch and timer
    // callbacks all route their redraws through here.
    public void invalidateDrawView() {
        if (getActivity() == null)
            return;

        final View drawView = getActivity().findViewById(R.id.drawView);
        if (drawView != null) {
            drawView.invalidate();
            drawView.setVisibility(View.VISIBLE);
        }

        GripManager.showPointGrips(this);
        GripManager.showSideGrips(this);
    }

    // Highlights the tool button matching the active action's type (ScrLine, ScrArea, PolyAction
    // or TextAction) with its selbtn_ image and resets the other three to plain images; with no
    // matching action, all four are plain. ScrLine and ScrArea hide statusView; ScrLine,
    // PolyAction and TextAction show a hint toast, which needs a JavadActivity host. The line,
    // poly and area buttons are then made visible, infoButton is hidden and the color button is
    // refreshed.
    public void updateInterface() {
        if (getActivity() == null)
            return;

        if (activeAction instanceof ScrLine) {
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton)).setImageResource(R.drawable.selbtn_measline);
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.btn_poly);
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton)).setImageResource(R.drawable.btn_measarea);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton)).setImageResource(R.drawable.btn_text);

            if (getActivity().findViewById(R.id.statusView) != null)
                getActivity().findViewById(R.id.statusView).setVisibility(View.INVISIBLE);
            ((JavadActivity) getActivity()).showToastLong("Pick points on map to measure distance");
        } else if (activeAction instanceof ScrArea) {
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton)).setImageResource(R.drawable.selbtn_measarea);
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton)).setImageResource(R.drawable.btn_measline);
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.btn_poly);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton)).setImageResource(R.drawable.btn_text);

            if (getActivity().findViewById(R.id.statusView) != null)
                getActivity().findViewById(R.id.statusView).setVisibility(View.INVISIBLE);
        } else if (activeAction instanceof PolyAction) {
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_poly);
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton)).setImageResource(R.drawable.btn_measarea);
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton)).setImageResource(R.drawable.btn_measline);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton)).setImageResource(R.drawable.btn_text);
            ((JavadActivity) getActivity()).showToastLong("Pick points on map to add line");
        } else if (activeAction instanceof TextAction) {
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.btn_poly);
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton)).setImageResource(R.drawable.btn_measarea);
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton)).setImageResource(R.drawable.btn_measline);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton)).setImageResource(R.drawable.selbtn_text);

            ((JavadActivity) getActivity()).showToastLong("Pick points on map to add text");
        } else {
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton)).setImageResource(R.drawable.btn_measline);
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton)).setImageResource(R.drawable.btn_measarea);
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.btn_poly);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton)).setImageResource(R.drawable.btn_text);
        }

        if (getActivity().findViewById(R.id.lineButton) != null)
            ((ImageView) getActivity().findViewById(R.id.lineButton)).setVisibility(View.VISIBLE);
        if (getActivity().findViewById(R.id.polyButton) != null)
            ((ImageView) getActivity().findViewById(R.id.polyButton)).setVisibility(View.VISIBLE);
        if (getActivity().findViewById(R.id.areaButton) != null)
            ((ImageView) getActivity().findViewById(R.id.areaButton)).setVisibility(View.VISIBLE);
        if (getActivity().findViewById(R.id.infoButton) != null)
            getActivity().findViewById(R.id.infoButton).setVisibility(View.GONE);

        updateColorButton();
    }

    // syncronized with mPoints
    @Override
    public void updateComplex(ComplexMapItem mapObject) {
        // Rebuilds the one overlay for mapObject. The old overlay stored in objectMap is removed
        // first, so calling this again for the same object replaces its drawing instead of
        // doubling it. The drawing follows getType(): 1 polyline, 2 unfilled polygon, 5 chain of
        // three-point arcs, 3 rotated text bitmap, 4 circle. Selected objects draw in gray instead
        // of their own color. Other cases add no new overlay.
        if (getActivity() == null)
            return;

        // remove old points
        MapView osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

        if (osmMap != null && objectMap != null && objectMap.get(mapObject) != null) {
            osmMap.getOverlayManager().remove((Overlay) objectMap.get(mapObject));
        }

        ArrayList<PointMapItem> dataPoints = mapObject.getVertices();
        ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();

        // A vertex with a nonzero database id takes the current position of the mPoints entry with
        // the same id, so the drawing follows edits made to that linked point; when mPoints holds
        // no such entry, the vertex is left out. Vertices with id 0 use their own coordinate.
        for (int idx = 0; idx < dataPoints.size(); idx++) {
            PointMapItem item = dataPoints.get(idx);
            if (item != null && item.getDbId() != 0 && mPoints != null) {
                for (int i = 0; i < mPoints.size(); i++) {
                    MapItem pnt = mPoints.get(i);
                    if (pnt != null & pnt.getDbId() == item.getDbId() && pnt instanceof PointMapItem) {
                        Coordinate coord = getWGSCoordinate((PointMapItem) pnt);
                        geoPoints.add(new GeoPoint(coord.lat(), coord.lon()));
                        break;
                    }
                }
            } else if (item != null) {
                Coordinate coord = getWGSCoordinate(item);
                geoPoints.add(new GeoPoint(coord.lat(), coord.lon()));
            }
        }

        // draw line
        if (mapObject.getVertices().size() > 1 && mapObject.getType() == 1) {
            Polyline line = new Polyline();
            line.setSubDescription(Polyline.class.getCanonicalName());

            line.setWidth(5f);

            line.setPoints(geoPoints);

            if (selectedObjects != null && selectedObjects.contains(mapObject))
                line.setColor(Color.GRAY);
            else
                line.setColor(mapObject.getColor());

            if (objectMap != null) objectMap.put(mapObject, line);

            // may be invalid
            if (osmMap != null) {
                osmMap.getOverlayManager().add(line);
                osmMap.invalidate();
            }
        } else if (mapObject.getVertices().size() > 1 && mapObject.getType() == 2) {
            Polygon poly = new Polygon();
            poly.setSubDescription(Polyline.class.getCanonicalName());
            poly.setFillColor(Color.TRANSPARENT);
            poly.setStrokeWidth(3f);

            poly.setPoints(geoPoints);

            if (selectedObjects != null && selectedObjects.contains(mapObject))
                poly.setStrokeColor(Color.GRAY);
            else
                poly.setStrokeColor(mapObject.getColor());

            if (objectMap != null) objectMap.put(mapObject, poly);

            // may be invalid
            if (osmMap != null) {
                osmMap.getOverlayManager().add(poly);
                osmMap.invalidate();
            }
        } else if (mapObject.getVertices().size() > 1 && mapObject.getType() == 5) {
            // The division is already integer division: five vertices give two arcs, through
            // vertices 0-1-2 and 2-3-4, while four vertices give one arc and the last vertex is
            // not drawn. geoPoints is cleared because the arc samples replace the plain vertex
            // list.
            int glyphCount = (int) Math.floor((mapObject.getVertices().size() - 1) / 2);

            geoPoints.clear();
            for (int glyphIdx = 0; glyphIdx < glyphCount; glyphIdx++) {
                PointMapItem point1 = mapObject.getVertices().get(glyphIdx * 2);
                PointMapItem point2 = mapObject.getVertices().get(glyphIdx * 2 + 1);
                PointMapItem point3 = mapObject.getVertices().get(glyphIdx * 2 + 2);
                // convert
                Coordinate c1 = getWGSCoordinate(point1);
                Coordinate c2 = getWGSCoordinate(point2);
                Coordinate c3 = getWGSCoordinate(point3);
                // count arc
                double[] pt1 = new double[]{c1.c[0], c1.c[1]};
                double[] pt2 = new double[]{c3.c[0], c3.c[1]};
                double[] midPt = new double[]{c2.c[0], c2.c[1]};
                // From the start c1, the middle c2 and the end c3, in projected components c[0]
                // and c[1], CoGoMath yields a bulge and then a center; the sampling loop below
                // uses only the center and the swept angle derived from the bulge.
                double bulge = CoGoMath.countArcBulge(pt1, pt2, midPt);
                double[] arcCenter = CoGoMath.countArcCenter(new double[]{c1.c[0], c1.c[1]}, new double[]{c3.c[0], c3.c[1]}, bulge);

                // count arc start point relative to center
                double angle = CoGoMath.countArcAngle(bulge);
                // The arc is cut into steps of about 0.1 radian, with at least one step. Example:
                // a swept angle of 1.57 (a quarter circle) gives 15 segments and 16 sample points,
                // each about 0.105 radian further round.
                int segments = Math.max(1, (int) Math.abs((angle) / 0.1));
                double dE = c1.c[0] - arcCenter[0];
                double dN = c1.c[1] - arcCenter[1];
                for (int idx = 0; idx < segments + 1; idx++) {
                    double alpha = idx * angle / (double) segments;

                    // rotate point calc relative to global coordinate system
                    double ptE = arcCenter[0] + dN * Math.sin(alpha) + dE * Math.cos(alpha);
                    double ptN = arcCenter[1] + dN * Math.cos(alpha) - dE * Math.sin(alpha);

                    GeoPoint mapPoint = new GeoPoint(ptE, ptN);
                    geoPoints.add(mapPoint);

                }
            }


            // draw line
            Polyline line = new Polyline();
            line.setSubDescription(Polyline.class.getCanonicalName());

            line.setWidth(5f);

            // An IllegalArgumentException from setPoints is printed; the line is still colored,
            // stored and added.
            try {
                line.setPoints(geoPoints);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }

            if (selectedObjects != null && selectedObjects.contains(mapObject))
                line.setColor(Color.GRAY);
            else
                line.setColor(mapObject.getColor());

            if (objectMap != null)
                objectMap.put(mapObject, line);

            // may be invalid
            if (osmMap != null) {
                osmMap.getOverlayManager().add(line);
                osmMap.invalidate();
            }

        } else if (mapObject.getName().equals("") == false && mapObject.getVertices().size() == 1 && mapObject.getType() == 3) {
            Bitmap bitmap = null;
            // selected
            if (selectedObjects != null && selectedObjects.contains(mapObject))
                bitmap = getTextImage(mapObject, Color.GRAY);
            else
                bitmap = getTextImage(mapObject, mapObject.getColor());

            if (getActivity() != null) {
                BitmapOverlay textOverlay = new BitmapOverlay(geoPoints.get(0), mapObject.getLineWidth(), new BitmapDrawable(getActivity().getResources(), bitmap));

                // getAngle holds radians, and the overlay bearing takes degrees with the sign
                // flipped, so an angle of pi/2 becomes a bearing of -90.
                textOverlay.setBearing((float) (-mapObject.getAngle() * 180.0 / Math.PI));
                if (objectMap != null)
                    objectMap.put(mapObject, textOverlay);
                // may be invalid
                if (osmMap != null)
                    osmMap.getOverlayManager().add(textOverlay);
            }
        } else if (mapObject.getType() == 4) {
            // Type 4 is a circle: the center is the first vertex, converted to the CWS grid, and
            // the radius is the value stored in getAngle().
            Polyline line = new Polyline();
            line.setWidth(5f);

            if (selectedObjects != null && selectedObjects.contains(mapObject))
                line.setColor(Color.GRAY);
            else
                line.setColor(mapObject.getColor());

            if (mapObject.getVertices().size() > 0) {
                ArrayList<GeoPoint> pntList1 = new ArrayList<GeoPoint>();

                PointMapItem point = mapObject.getVertices().get(0);

                Coordinate firstMapPoint = point.getCoordinateClone();
                Coordinate mapPoint = point.getCoordinateClone();
                ConvertAndFormat.getInstance().toCWSGrid(firstMapPoint);
                ConvertAndFormat.getInstance().toCWSGrid(mapPoint);

                double radius = mapObject.getAngle();
                // draw circle segments
                for (int idx = 0; idx < 21; idx++) {
                    // mapPoint is converted back to the grid on each pass because the previous
                    // pass left it in WGS84; its three components are then overwritten from the
                    // center.
                    ConvertAndFormat.getInstance().toCWSGrid(mapPoint);
                    mapPoint.c[0] = firstMapPoint.c[0] + radius * Math.cos(Math.PI / 10 * idx);
                    mapPoint.c[1] = firstMapPoint.c[1] + radius * Math.sin(Math.PI / 10 * idx);
                    mapPoint.c[2] = firstMapPoint.c[2];

                    ConvertAndFormat.getInstance().toWGS84(mapPoint);
                    pntList1.add(new GeoPoint(mapPoint.lat(), mapPoint.lon()));
                }

                line.setPoints(pntList1);
            }

            if (objectMap != null)
                objectMap.put(mapObject, line);

            // may be invalid
            if (osmMap != null) {
                osmMap.getOverlayManager().add(line);
                osmMap.invalidate();
            }
        }

    }

    // Turns a pixel position on the map view into a WGS84 coordinate with height 0, using the
    // current projection. Returns null when the activity or the map view is gone.
    @Override
    public Coordinate convertToMap(Point point) {

        if (getActivity() == null) return null;

        MapView osmMap = (MapView) getActivity().findViewById(R.id.osmmap);
        if (osmMap == null) return null;

        IGeoPoint mapPoint = osmMap.getProjection().fromPixels(point.x, point.y);
        return Coordinate.WGS84Coordinate(mapPoint.getLatitude(), mapPoint.getLongitude(), 0);
    }

    // Projects a WGS84 GeoPoint to map-view pixels, or returns null when there is no map. Java
    // picks this overload for GeoPoint arguments, while Coordinate and other objects go to
    // convertToScreen(Object).
    public Point convertToScreen(GeoPoint point) {
        if (getActivity() == null) return null;

        MapView drawView = (MapView) getActivity().findViewById(R.id.osmmap);
        if (drawView == null) return null;


        return drawView.getProjection().toPixels(point, null);
    }


    // Toggles mItem in selectedObjects and redraws it through updateComplex, so its gray or normal
    // color follows. Passing null clears the whole selection, redrawing each removed object, then
    // notifies the host activity (which must implement UpdateMapAfterUserInteraction) and
    // refreshes grips. The toggle path does neither of those last two.
    @Override
    public void addToSelection(ComplexMapItem mItem) {
        if (selectedObjects == null)
            selectedObjects = new ArrayList<ComplexMapItem>();

        if (mItem == null) {
            // Walking from the end keeps the remaining indices valid while items are removed, and
            // each object leaves the list before updateComplex so it is redrawn in its own color.
            for (int idx = selectedObjects.size() - 1; idx >= 0; idx--) {
                final ComplexMapItem mapItem = selectedObjects.get(idx);
                selectedObjects.remove(idx);

                updateComplex(mapItem);
            }
            ((UpdateMapAfterUserInteraction) getActivity()).onUpdateMapAfterUserInteraction();
            updateGrips();
            return;
        }


        if (selectedObjects.contains(mItem)) {
            selectedObjects.remove(mItem);

            updateComplex(mItem);
        } else {
            selectedObjects.add(mItem);

            updateComplex(mItem);
        }
    }

    // Currently selected objects in selection order; null until the first addToSelection call. The
    // first entry sets the color button's value.
    public ArrayList<ComplexMapItem> selectedObjects;

    // Scales by the horizontal dpi over 160, so on a 320 dpi screen 10 dp gives 20 px. Needs an
    // attached activity.
    public int dpToPx(int dp) {
        return Math.round(dp * (getActivity().getResources().getDisplayMetrics().xdpi / 160.0F));
    }

    // Tries to line mapPoint up with basePoint and returns the adjusted copy, or null when no rule
    // applies. Screen space comes first: if the two screen x positions differ by less than 10 dp,
    // the copy takes the base's c[1]; otherwise, if the y positions do, it takes the base's c[0].
    // Only after that, and only when reference directions are given, GripManager.alignPoint is
    // asked with snapSizeDeg 20, and a match index is passed to direction.s.
    public Object align(Coordinate mapPoint,
                        Coordinate basePoint,
                        List<Coordinate> refDirections,
                        __<Integer> direction) {

        double snapSize = dpToPx(10);
        Point scrPoint = convertToScreen(mapPoint);
        Point scrBasePoint = convertToScreen(basePoint);

        Coordinate newCoord = mapPoint.clone();
        // snap X/Y to axis
        if (Math.abs(scrPoint.x - scrBasePoint.x) < snapSize) {
            newCoord.c[1] = basePoint.c[1];
            return newCoord;
        }
        if (Math.abs(scrPoint.y - scrBasePoint.y) < snapSize) {
            newCoord.c[0] = basePoint.c[0];
            return newCoord;
        }

        if (refDirections != null && refDirections.size() > 0) {
            double snapSizeDeg = 20;

            int align = GripManager.alignPoint(this,
                    basePoint,
                    newCoord,
                    refDirections,
                    snapSizeDeg);

            if (align > -1) {
                direction.s(align);
                return newCoord;
            }
        }

        return null;
    }

    // Finds what a map point should snap to: first a point marker within the tolerance, then a
    // vertex of a complex object. Returns the PointMapItem, a Coordinate, or null, and never snaps
    // during a CogoIntersection action. The tolerance is 10 dp divided by 2 to the zoom level,
    // compared with raw latitude and longitude differences: 20 px at zoom 15 gives 20/32768, about
    // 0.0006 degrees. The scan returns null once 100 ms have passed since the call began.
    public Object snap(GeoPoint mapPoint) {


        if (getActiveAction() != null && getActiveAction() instanceof CogoIntersection)
            return null;

        final long now = Calendar.getInstance().getTimeInMillis();

        double res;
        MapView osmMap = null;
        if (getActivity() != null)
            osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

        if (osmMap == null)
            return null;

        double zoom = osmMap.getZoomLevelDouble();

        double snapSize = dpToPx(10);
        res = snapSize / Math.pow(2, zoom);

        if (pointOverlay == null) {
            return snapToComplexObject(mapPoint, res);
        }

        if (Calendar.getInstance().getTimeInMillis() - now > 100)
            return null;

        int count = pointOverlay.size();
        for (int idx = 0; idx < count; idx++) {

            OverlayItem pItem = pointOverlay.getItem(idx);

            if (pItem instanceof MapOverlayItem) {
                MapOverlayItem poItem = (MapOverlayItem) pItem;

                double northDiff = Math.abs(mapPoint.getLatitude() - poItem.getPoint().getLatitude());
                double eastDiff = Math.abs(mapPoint.getLongitude() - poItem.getPoint().getLongitude());
                if (northDiff < res && eastDiff < res)
                    return poItem.pointItem;
            }

            if (Calendar.getInstance().getTimeInMillis() - now > 100)
                return null;
        }

        if (Calendar.getInstance().getTimeInMillis() - now > 100)
            return null;

        return snapToComplexObject(mapPoint, res);
    }

    // Returns the WGS84 position of the first vertex lying within snapLimit degrees of point in
    // both latitude and longitude. Only objects whose overlay bounds contain the point are
    // searched, and vertices whose WGS84 conversion fails are skipped. Returns null when objectMap
    // is null, when nothing matches, or when the scan has run for more than 100 ms.
    public Coordinate snapToComplexObject(GeoPoint point, double snapLimit) {
        if (objectMap == null)
            return null;

        long now = Calendar.getInstance().getTimeInMillis();
        ArrayList<ComplexMapItem> overlayContainsPoint = new ArrayList<ComplexMapItem>();

        for (ComplexMapItem mapItem : objectMap.keySet()) {

            if (mapItem == null)
                continue;

            Object overlay = objectMap.get(mapItem);
            if (overlay instanceof Overlay == false ||
                    !((Overlay) overlay).getBounds().contains(point))
                continue;

            overlayContainsPoint.add(mapItem);
            for (PointMapItem vertex : mapItem.getVertices()) {

                Coordinate res = vertex.getCoordinateClone();
                if (res != null) {
                    Coordinate wgs84 = res.clone();
                    if (ConvertAndFormat.getInstance().toWGS84(wgs84)) {
                        double northDiff = Math.abs(point.getLatitude() - wgs84.lat());
                        double eastDiff = Math.abs(point.getLongitude() - wgs84.lon());
                        if (northDiff < snapLimit && eastDiff < snapLimit)
                            return getWGSCoordinate(vertex);
                    }
                }

                if (Calendar.getInstance().getTimeInMillis() - now > 100)
                    return null;
            }

        }

        return null;
    }

    // Converts a clone of the project coordinate to WGS84 and hit-tests it with the GeoPoint
    // overload.
    @Override
    public ComplexMapItem selectAtPoint(Coordinate coord) {

        Coordinate wgsCoord = coord.clone();
        ConvertAndFormat.getInstance().toWGS84(wgsCoord);

        GeoPoint point = new GeoPoint(wgsCoord.lat(), wgsCoord.lon());
        return selectAtPoint(point);
    }

    // Returns the first object in mComplexObjects order that the point hits, or null. Non-circle
    // objects are tested with PolyUtil.isLocationOnPath along their vertex path. The tolerance in
    // meters is 2,000,000 divided by 2 to the zoom level, about 1953 m at zoom 10 and 61 m at zoom
    // 15, so selection gets tighter as the user zooms in.
    public ComplexMapItem selectAtPoint(GeoPoint point) {
        if (mComplexObjects == null)
            return null;

        for (ComplexMapItem mapObject : mComplexObjects) {
            ArrayList<PointMapItem> dataPoints = mapObject.getVertices();
            ArrayList<LatLng> googlePoints = new ArrayList<LatLng>();

            if (dataPoints != null) {
                for (PointMapItem mapPoint : dataPoints) {

                    Coordinate wgsCoord = getWGSCoordinate(mapPoint);
                    googlePoints.add(new LatLng(wgsCoord.lat(), wgsCoord.lon()));
                }
            }

            // selected
            boolean selected = false;
            MapView osmMap = null;
            if (getActivity() != null)
                osmMap = (MapView) getActivity().findViewById(R.id.osmmap);
            if (osmMap != null) {
                double res = 2000000 / Math.pow(2, osmMap.getZoomLevelDouble());

                // Circles (type 4) use a different tolerance: 50 times the meter value divided by
                // 6371009, compared, doubled, with raw degree differences. At zoom 10 that is
                // about 0.0153, so a tap within about 0.031 of the center, or of any drawn circle
                // sample, selects the circle. Circles with zero radius, or a radius below that
                // tolerance, are skipped.
                if (mapObject.getType() == 4 && googlePoints.size() > 0) {
                    double snapSize = 50;
                    res = snapSize * res / (6371009.);

                    double radius = mapObject.getAngle();
                    if (radius == 0 || radius < res)
                        continue;

                    LatLng centerPoint = googlePoints.get(0);
                    double radiusLat = mapObject.getAngle();
                    double northDiff = Math.abs(point.getLatitude() - centerPoint.latitude);
                    double eastDiff = Math.abs(point.getLongitude() - centerPoint.longitude);
                    if (northDiff < res * 2 && eastDiff < res * 2)
                        return mapObject;

                    Object polyRef = objectMap.get(mapObject);
                    if (polyRef instanceof Polyline) {
                        // check if contains
                        Polyline poly = (Polyline) polyRef;
                        for (int glyphIdx = 0; glyphIdx < poly.getPoints().size(); glyphIdx++) {
                            northDiff = Math.abs(point.getLatitude() - poly.getPoints().get(glyphIdx).getLatitude());
                            eastDiff = Math.abs(point.getLongitude() - poly.getPoints().get(glyphIdx).getLongitude());
                            if (northDiff < res * 2 && eastDiff < res * 2)
                                return mapObject;
                        }
                    }

                } else
                    selected = PolyUtil.isLocationOnPath(
                            new LatLng(point.getLatitude(), point.getLongitude()), googlePoints, false, res);

            }

            if (selected)
                return mapObject;
        }

        return null;
    }

    // Marks the gesture as a drag, so the next onTouchUp only clears the flag instead of selecting
    // or adding a point, and hides the snap marker.
    @Override
    public void onTouchMove() {

        isMoving = true;

        snapPoint.Visible = false;

        invalidateDrawView();

    }

    // Bounds are exclusive. The vertical range is one view height measured downward from the view's
    // top edge.
    public static boolean isPointInsideView(double x, double y, View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        // point is inside view bounds
        return ((x > viewX && x < (viewX + view.getMeasuredWidth())) &&
                (y > viewY && y < (viewY + view.getMeasuredHeight())));
    }

    // Handles the end of a tap. After a drag it only clears the drag flag. Without an active
    // action, an open info window is closed when the tap falls outside it, and handling stops
    // there either way; otherwise the object under the tap is selected, grips are refreshed and
    // the host is notified. With an action, the tap is snapped or aligned and the result is added
    // to the action through one of the branches below.
    @Override
    public void onTouchUp(float screenX, float screenY) {
        snapPoint.Visible = false;

        if (isMoving) {
            isMoving = false;

            return;
        }

        if (getActiveAction() == null) {
            if (infoWindow != null && infoWindow.isOpen()) {
                // The tap is in the map's pixels; isPointInsideView takes screen pixels.
                int mapLocation[] = new int[2];
                infoWindow.getMapView().getLocationOnScreen(mapLocation);
                if (!isPointInsideView(screenX + mapLocation[0], screenY + mapLocation[1], infoWindow.getView()))
                    infoWindow.close();
                return;
            }

            selectAtPoint(screenX, screenY);

            updateGrips();

            if (getActivity() instanceof UpdateMapAfterUserInteraction)
                ((UpdateMapAfterUserInteraction) getActivity()).onUpdateMapAfterUserInteraction();

            return;
        }

        MapView osmMap = null;
        if (getActivity() != null)
            osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

        if (osmMap == null) return;

        // update map
        GeoPoint actualPoint = (GeoPoint) osmMap.getProjection().fromPixels((int) screenX, (int) screenY);
        Object snapObject = snap(actualPoint);

        // A snapped point marker is added at its current WGS84 position.
        if (snapObject != null && snapObject instanceof PointMapItem) {

            Coordinate item = getWGSCoordinate(((PointMapItem) snapObject));
            activeAction.addCoordinate(item);

        } else if (snapObject != null && snapObject instanceof Coordinate) {

            // set intersection angle if available
            if (activeAction instanceof PolyAction &&
                    ((PolyAction) activeAction).coordinateCount() > 1 &&
                    ((PolyAction) activeAction).getSnapMode() != 1
            ) {
                // This runs when a complex-object vertex was snapped while a polyline with at
                // least two points is being drawn and the snap mode is not 1. The previous vertex
                // may first be moved onto the intersection of the last segment's line with a line
                // aligned through the snapped vertex; the snapped vertex itself is added
                // afterwards.
                PolyAction action = (PolyAction) activeAction;

                int count = action.coordinateCount();
                Coordinate basePoint = action.getCoordinateAt(count - 1).clone();
                Coordinate refPoint = action.getCoordinateAt(count - 2).clone();

                Coordinate alignPoint = ((Coordinate) snapObject).clone();
                ConvertAndFormat.getInstance().toCWS(alignPoint);

                __<Integer> direction = new __<>(-1);
                Object alignObject = align(basePoint,
                        alignPoint,
                        null,
                        direction);

                if (alignObject != null && alignObject instanceof Coordinate) {

                    Coordinate _alignPoint = (Coordinate) alignObject;
                    ConvertAndFormat.getInstance().toCWS(alignPoint);
                    ConvertAndFormat.getInstance().toCWS(_alignPoint);

                    ConvertAndFormat.getInstance().toCWS(basePoint);
                    ConvertAndFormat.getInstance().toCWS(refPoint);

                    // Both pairs of points are passed in CWS; a null result leaves the previous
                    // vertex where it was.
                    Coordinate intersect = CoGoMath.IntersectionOfTwoLinesTask(alignPoint, _alignPoint, basePoint, refPoint);
                    if (intersect != null) {
                        action.modifyCoordinateAt(intersect, action.coordinateCount() - 1);
                    }
                }

            }

            // A PolyAction receives the snapped vertex with mode 1; any other action gets its
            // latitude and longitude as a new WGS84 coordinate with height 0.
            if (activeAction instanceof PolyAction)
                ((PolyAction) activeAction).addCoordinate((Coordinate) snapObject, 1);
            else {
                Coordinate coord = (Coordinate) snapObject;
                activeAction.addCoordinate(Coordinate.WGS84Coordinate(coord.lat(), coord.lon(), 0));
            }

        } else if (activeAction instanceof PolyAction && ((PolyAction) activeAction).coordinateCount() > 1) {
            // With no snap and two or more vertices drawn, the tap and the last two vertices are
            // converted to CWS. align then tries the screen axes through the last vertex and,
            // unless the last segment has length 0, also the direction through the second-to-last
            // vertex.
            PolyAction action = (PolyAction) activeAction;

            // snap
            int count = action.coordinateCount();
            Coordinate basePoint = action.getCoordinateAt(count - 1);
            Coordinate refPoint = action.getCoordinateAt(count - 2);

            Coordinate alignPoint = Coordinate.WGS84Coordinate(actualPoint.getLatitude(), actualPoint.getLongitude(), 0);
            ConvertAndFormat.getInstance().toCWS(basePoint);
            ConvertAndFormat.getInstance().toCWS(refPoint);
            ConvertAndFormat.getInstance().toCWS(alignPoint);

            __<Integer> direction = new __<>(-1);
            Object alignObject;
            if (((PolyAction) activeAction).getLastLength() == 0)
                alignObject = align(alignPoint,
                        basePoint,
                        null,
                        direction);
            else alignObject = align(alignPoint,
                    basePoint,
                    Arrays.asList(refPoint),
                    direction);

            if (alignObject != null && alignObject instanceof Coordinate) {
                // show lines, add coordinate from align

                Coordinate coord = (Coordinate) alignObject;
                Point scrPoint = convertToScreen(basePoint);
                Point scrAlign = convertToScreen(alignObject);

                // A -1 from direction.g(), the value it was created with, draws a two-point guide
                // and adds the vertex with mode 2. Any other value also runs the guide to the
                // reference point and adds with mode 3. With no alignment, the plain CWS tap point
                // is added.
                if (direction.g().intValue() == -1) {
                    showAlignmentLine(scrPoint.x, scrPoint.y, scrAlign.x, scrAlign.y);

                    ((PolyAction) activeAction).addCoordinate(coord, 2);
                } else {
                    Point scrRef = convertToScreen(refPoint);

                    showAlignmentLine(scrPoint.x, scrPoint.y, scrAlign.x, scrAlign.y, scrRef.x, scrRef.y);
                    ((PolyAction) activeAction).addCoordinate(coord, 3);
                }

            } else activeAction.addCoordinate(alignPoint);

        } else if (activeAction instanceof PolyAction && ((PolyAction) activeAction).coordinateCount() > 0) {

            // With a single vertex there is no previous segment, so only align's screen-axis test
            // can apply; a match adds the vertex with mode 2.
            PolyAction action = (PolyAction) activeAction;

            // snap
            Coordinate basePoint = action.getLastCoordinate();

            Coordinate alignPoint = Coordinate.WGS84Coordinate(actualPoint.getLatitude(), actualPoint.getLongitude(), 0);
            ConvertAndFormat.getInstance().toCWS(basePoint);
            ConvertAndFormat.getInstance().toCWS(alignPoint);

            __<Integer> direction = new __<>(-1);
            Object alignObject = align(alignPoint,
                    basePoint,
                    null,
                    direction);

            if (alignObject != null && alignObject instanceof Coordinate) {
                // show lines, add coordinate from align

                Coordinate coord = (Coordinate) alignObject;
                Point scrPoint = convertToScreen(basePoint);
                Point scrAlign = convertToScreen(alignObject);

                showAlignmentLine(scrPoint.x, scrPoint.y, scrAlign.x, scrAlign.y);

                ((PolyAction) activeAction).addCoordinate(coord, 2);
            } else activeAction.addCoordinate(alignPoint);

        } else activeAction.addCoordinate(Coordinate.WGS84Coordinate(actualPoint.getLatitude(), actualPoint.getLongitude(), 0));

        // Every adding branch ends with this redraw, so the action's new state and any guide line
        // show at once.
        invalidateDrawView();


    }

    // Hit-tests a screen tap. If any marker's drawable bounds contain the tap, or a marker has no
    // drawable at all, the selection is left unchanged. Otherwise the complex object under the
    // tap, or null (which clears the selection), goes to addToSelection, and the map redraw is
    // posted to the UI thread.
    public final void selectAtPoint(float screenX, float screenY) {
        MapView osmMap = null;
        if (getActivity() != null)
            osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

        if (osmMap == null)
            return;

        Projection proj = osmMap.getProjection();
        GeoPoint actualPoint = (GeoPoint) proj.fromPixels((int) screenX, (int) screenY);
        Point scrPoint = new Point();

        Projection pj1 = osmMap.getProjection();

        // a tap on a point marker does not change the selection
        if (pointOverlay != null && pointOverlay.size() > 0)
            for (int mapIdx = 0; mapIdx < pointOverlay.size(); mapIdx++) {

                OverlayItem overlayItem = pointOverlay.getItem(mapIdx);

                Drawable image = overlayItem.getMarker(0);
                if (image != null) {
                    Rect rect = image.getBounds();
                    boolean contains = rect.contains((int) screenX, (int) screenY);
                    if (contains)
                        return;
                } else return;
            }

        ComplexMapItem mapObject = selectAtPoint(new GeoPoint(actualPoint.getLatitude(), actualPoint.getLongitude()));

        addToSelection(mapObject);

        final MapView mapView = osmMap;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (mapView != null)
                    mapView.invalidate();
            }
        });

    }

    // Starts a new gesture by clearing the drag flag. With an active action it shows the snap
    // marker at whatever snap finds under the finger, so the user sees the target before the
    // release adds the point.
    @Override
    public void onTouchDown(float screenX, float screenY) {

        isMoving = false;

        if (activeAction == null) return;

        Coordinate tapPoint = convertToMap(new Point((int) screenX, (int) screenY));

        ConvertAndFormat.getInstance().toWGS84(tapPoint);

        Object snapPoint = snap(new GeoPoint(tapPoint.lat(), tapPoint.lon()));

        Point scrPoint = null;

        if (snapPoint != null && snapPoint instanceof PointMapItem) {
            scrPoint = convertToScreen(getWGSCoordinate((PointMapItem) snapPoint));
        } else if (snapPoint != null && snapPoint instanceof Coordinate) {
            scrPoint = convertToScreen((Coordinate) snapPoint);
        }

        // show snap
        if (scrPoint != null) {
            this.snapPoint.X = scrPoint.x;
            this.snapPoint.Y = scrPoint.y;
            this.snapPoint.Visible = true;

            invalidateDrawView();
        }


    }

    // Receives the saved map region in onPause and vertex edits from grip drags; setPoints reads
    // its region back to restore the view.
    public MapEventListener mListener;

    @Override
    public void setMapListener(MapEventListener listener) {
        mListener = listener;
    }

    // Enables or disables the location marker, which keeps its position and overlay slot. Before
    // the first setPositionAndDirection call there is no marker, and only the redraw happens.
    @Override
    public void setLocationHidden(final LocationVisibility vis) {
        MapView osmMap = null;
        if (getActivity() != null)
            osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

        if (vis == LocationVisibility.HIDDEN) {
            if (_locMarker != null)
                _locMarker.setEnabled(false);
        } else {
            if (_locMarker != null)
                _locMarker.setEnabled(true);
        }

        if (osmMap != null)
            osmMap.invalidate();
    }

    // Animates the map center to the item without changing the zoom: points use their position,
    // trajectories their first vertex (skipped if conversion fails), and areas and complex objects
    // their mean coordinate. Type tests run in that order, so an item matching several types is
    // handled by the first.
    @Override
    public void zoomTo(MapItem object) {
        MapView osmMap = null;
        if (getActivity() != null)
            osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

        if (osmMap == null) return;

        if (object instanceof PointMapItem) {
            Coordinate coord = getWGSCoordinate((PointMapItem) object);
            osmMap.getController().animateTo(new GeoPoint(coord.lat(), coord.lon()));
        } else if (object instanceof TrajectoryMapItem) {

            TrajectoryMapItem trajectory = (TrajectoryMapItem) object;
            if (trajectory.getVertexCount() > 0) {
                Coordinate coord = trajectory.getVertexCoordinateClone(0);
                if (coord != null && ConvertAndFormat.getInstance().toWGS84(coord))
                    osmMap.getController().animateTo(new GeoPoint(coord.lat(), coord.lon()));
            }
        } else if (object instanceof AreaMapItem) {
            AreaMapItem area = (AreaMapItem) object;
            if (area != null && area.getMeanCoordinate() != null) {
                Coordinate coord = area.getMeanCoordinate().clone();
                ConvertAndFormat.getInstance().toWGS84(coord);
                double lat = coord.lat();
                double lon = coord.lon();
                osmMap.getController().animateTo(new GeoPoint(lat, lon));
            }
        } else if (object instanceof ComplexMapItem) {
            ComplexMapItem area = (ComplexMapItem) object;
            if (area != null && area.getMeanCoordinate() != null) {
                Coordinate coord = area.getMeanCoordinate().clone();
                ConvertAndFormat.getInstance().toWGS84(coord);
                double lat = coord.lat();
                double lon = coord.lon();
                osmMap.getController().animateTo(new GeoPoint(lat, lon));
            }
        }

    }

    // Clones the item's coordinate and converts it to WGS84; used wherever a PointMapItem must be
    // projected or compared with map positions.
    public Coordinate getWGSCoordinate(PointMapItem mapObject) {
        Coordinate coord = mapObject.getCoordinateClone();
        ConvertAndFormat.getInstance().toWGS84(coord);
        return coord;
    }

    // Fits the view to the bounding box of the given points, padded on each side by 10% of its
    // height and width. Example: latitudes 10 to 12 give a north edge of 12.2 and a south edge of
    // 9.8. One point, or identical points, make a zero-size box, so the zoom is then fixed at 17.
    @Override
    public void zoomTo(ArrayList<PointMapItem> data) {
        // Zoom to geo points
        if (data == null) return;

        if (data.size() == 0) return;

        Coordinate coord = getWGSCoordinate(data.get(0));
        double minLat = coord.lat();
        double maxLat = minLat;
        double minLon = coord.lon();
        double maxLon = minLon;
        for (int i = 1; i < data.size(); i++) {
            coord = getWGSCoordinate(data.get(i));
            if (minLat > coord.lat()) minLat = coord.lat();
            if (maxLat < coord.lat()) maxLat = coord.lat();
            if (minLon > coord.lon()) minLon = coord.lon();
            if (maxLon < coord.lon()) maxLon = coord.lon();
        }

        double dN = maxLat - minLat;
        double dE = maxLon - minLon;
        double epsilon = 0.1;

        zoomToBounds(maxLat + epsilon * dN, minLon - epsilon * dE, minLat - epsilon * dN, maxLon + epsilon * dE);

        if (dN == 0 && dE == 0) {
            MapView osmMap = null;
            if (getActivity() != null)
                osmMap = (MapView) getActivity().findViewById(R.id.osmmap);
            if (osmMap != null)
                osmMap.getController().setZoom(17.);
        }
    }

    @Override
    public void setPoints(List<MapItem> points) {
        // Shorthand that passes no complex objects, no mesh and no completion block, which also
        // applies the saved map region when mListener has one.
        setPoints(points, null, null, null);
    }

    // Drops the data lists and mesh, empties both item maps and removes every overlay, including
    // the location marker and scale bar. setPositionAndDirection later sees its marker missing
    // from the overlays and creates a new one.
    public final void clearMap() {
        mPoints = null;
        mComplexObjects = null;
        m_triangles = null;

        if (pointMap != null)
            pointMap.clear();
        if (objectMap != null)
            objectMap.clear();

        MapView osmMap = null;
        if (getActivity() != null)
            osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

        if (osmMap != null)
            osmMap.getOverlays().clear();
    }

    // Triangle mesh from the last setPoints call, drawn as light-gray closed outlines and included
    // by zoomAll; null when there is none.
    public TriangleMesh m_triangles;

    // Reads the WMS url and layer name from preferences, fetches the server's capabilities on a
    // background thread, and then adds a tile overlay for the named layer beneath all other
    // overlays on the UI thread. Only the part of the url before the first '?' is kept, and a
    // GetCapabilities 1.1.1 query is appended. When the name matches no layer, the first layer is
    // used. Network and parse errors are printed and end the attempt.
    public void connectToWmsServer() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String mapurl = prefs != null ? prefs.getString("General.wmsSourceUrl", "") : "";
        String layerId = prefs != null ? prefs.getString("General.wmsLayer", "") : "";

        String baseUrl = "";
        String[] items = mapurl.split("\\?");

        if (items.length > 0)
            baseUrl = items[0] + "?VERSION=1.1.1&REQUEST=GetCapabilities&SERVICE=WMS&";

        if (mapurl.isEmpty() == false && baseUrl.isEmpty() == false) {
            final String finalWmsPath = baseUrl;
            final String wmsLayer = layerId;

            // A single-thread executor runs the one request; calling shutdown right after
            // submitting lets that task finish and then releases the thread.
            final ExecutorService service = Executors.newSingleThreadExecutor();
            service.execute(new Runnable() {
                @Override
                public void run() {
                    WMSEndpoint endpoint = null;
                    HttpURLConnection connection = null;
                    InputStream is = null;
                    try {
                        connection = (HttpURLConnection) new URL(finalWmsPath).openConnection();
                        is = connection.getInputStream();
                        endpoint = WMSParser.parse(is);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        if (connection != null)
                            connection.disconnect();
                    }

                    if (endpoint == null) {
                        return;
                    }

                    final WMSEndpoint finalWmsEndpoint = endpoint;

                    // The fragment may have detached while the request ran, so the activity is
                    // checked again here and once more inside the UI task.
                    final Activity activity = getActivity();
                    if (activity == null)
                        return;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (finalWmsEndpoint == null || getActivity() == null)
                                return;

                            int layerIndex = 0;
                            for (int i = 0; i < finalWmsEndpoint.getLayers().size(); i++) {
                                if (wmsLayer.equals(finalWmsEndpoint.getLayers().get(i).getName())) {
                                    layerIndex = i;
                                    break;
                                }
                            }

                            final WMSLayer layer = finalWmsEndpoint.getLayers().get(layerIndex);
                            final WMSTileSource wmsSource = WMSTileSource.createFrom(finalWmsEndpoint, layer);
                            MapTileProviderArray provider = new MapTileProviderBasic(getActivity().getApplicationContext());
                            provider.setTileSource(wmsSource);
                            TilesOverlay overlay = new TilesOverlay(provider, getActivity().getBaseContext());
                            overlay.setLoadingBackgroundColor(Color.TRANSPARENT);


                            MapView osmMap = null;
                            if (getActivity() != null)
                                osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

                            // Index 0 places the WMS tiles under every other overlay, so points
                            // and lines stay drawn on top.
                            osmMap.getOverlays().add(0, overlay);

                        }
                    });
                }
            });
            service.shutdown();
        }
    }

    // When the map view does not exist yet, the whole call is stored in mapReadyBlock and replayed
    // from onResume. Otherwise every overlay is cleared and rebuilt in drawing order: scale bar,
    // complex objects, triangles, then a new marker overlay on top, with WMS tiles inserted at the
    // bottom when they arrive. All-null input clears the map. The view then moves to the saved
    // region or fits all points, and completionBlock runs last.
    @Override
    public void setPoints(List<MapItem> _pointsList, final List<ComplexMapItem> mapcomplex, TriangleMesh triangles, final Runnable completionBlock) {

        final MapView osmMap = getActivity() != null ? (MapView) getActivity().findViewById(R.id.osmmap) : null;

        if (osmMap == null) {
            final List<MapItem> points = _pointsList;
            final TriangleMesh finalTriangles = triangles;
            mapReadyBlock = new Runnable() {
                @Override
                public void run() {
                    setPoints(points, mapcomplex, finalTriangles, completionBlock);
                }
            };

            return;
        }

        osmMap.getOverlayManager().clear();

        // The WMS overlay is requested again on every setPoints call, because the clear above
        // removed any earlier one.
        connectToWmsServer();
        // The scale bar was removed by the clear too, so it is added back first, below the data
        // overlays.
        if (mScaleBarOverlay != null)
            osmMap.getOverlays().add(mScaleBarOverlay);

        if (_pointsList == null && mapcomplex == null && triangles == null) {
            clearMap();
            return;
        }

        // A null point list with non-null objects returns here, after the reset, leaving the map
        // empty while the old data fields stay as they were.
        if (_pointsList == null) return;

        // Zoom-to-all below applies only to a first load, where the previous list was null or
        // empty.
        boolean hadNoPoints = mPoints == null || mPoints.size() == 0;
        mPoints = _pointsList;

        mComplexObjects = mapcomplex;

        // remove old objects
        if (objectMap != null)
            objectMap.clear();
        // objectMap starts empty so that updateComplex finds no stale overlays to remove; the old
        // overlays were already dropped by the clear above.
        objectMap = new HashMap<ComplexMapItem, Object>();

        // draw complex objects
        if (mComplexObjects != null && mComplexObjects.size() > 0 && mapcomplex != null) {
            for (int i = 0; i < mapcomplex.size(); i++) {
                updateComplex(mapcomplex.get(i));
            }
        }

        _current_triangle = -1;
        m_triangles = triangles;
        if (triangles != null) {

            ConvertAndFormat convert = ConvertAndFormat.getInstance();

            // Each triangle is packed as 9 doubles, x y z for each of its three corners in the
            // current CWS system; the first corner is appended again to close the outline.
            for (int index = 0; index < m_triangles.getNumberOfTriangles(); index++) {
                double[] triarray = m_triangles.getCoordinatesForTriangle(index);
                ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
                for (int i = 0; i < 3; i++) {
                    Coordinate tripoint = new Coordinate(convert.getCWS().csid,
                            triarray[i * 3 + 0], triarray[i * 3 + 1], triarray[i * 3 + 2]);

                    convert.toWGS84(tripoint);
                    geoPoints.add(new GeoPoint(tripoint.lat(), tripoint.lon()));
                }
                geoPoints.add(geoPoints.get(0));

                Polyline line = new Polyline();
                line.setSubDescription(Polyline.class.getCanonicalName());

                line.setWidth(5f);

                line.setPoints(geoPoints);

                line.setColor(Color.LTGRAY);

                // may be invalid
                if (osmMap.getOverlayManager() != null)
                    osmMap.getOverlayManager().add(line);
            }
        }

        scaleMap = true;
        if (hadNoPoints) scaleMap = true;
        else scaleMap = false;

        if (mPoints == null) mPoints = new ArrayList<MapItem>();

        // draw points
        pointOverlay = new MapItemCollectionOverlay<OverlayItem>(new ArrayList<OverlayItem>(),
                new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

                    // While an action is active, a marker tap is consumed and passed to the map as
                    // a click, so markers open no windows during drawing. Otherwise one shared
                    // OSMInfoWindow is reused and opened on the item, and the map centers on it. A
                    // tap on the window sends the item to the explicit MapItemClickListener or,
                    // failing that, to an activity that implements the interface.
                    @Override
                    public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                        if (activeAction != null) {
                            if (osmMap != null)
                                osmMap.performClick();
                            return true;
                        }
                        if (infoWindow == null) {
                            infoWindow = new OSMInfoWindow(R.layout.bonuspack_bubble, osmMap);
                        } else {
                            infoWindow.close();
                        }
                        infoWindow.open(item, (GeoPoint) item.getPoint(), 0, 0);

                        // map follow current window
                        if (osmMap != null)
                            osmMap.getController().animateTo(item.getPoint());

                        // monitor infoWindow click
                        infoWindow.getView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (item instanceof MapOverlayItem) {
                                    infoWindow.close();
                                    if (_map_item_click_listener != null)
                                        _map_item_click_listener.onMapItemWindowClick(((MapOverlayItem) item).pointItem);
                                    else if (getActivity() instanceof MapItemClickListener) {
                                        ((MapItemClickListener) (getActivity())).onMapItemWindowClick(((MapOverlayItem) item).pointItem);
                                    }
                                }
                            }
                        });

                        return true;
                    }

                    @Override
                    public boolean onItemLongPress(final int index, final OverlayItem item) {
                        ((JavadActivity) getActivity()).showToastLong(
                                "Item '" + item.getTitle() + "' (index=" + index + ") got long pressed");
                        // Long press only shows a toast with the item's title and index, and
                        // returns false so the press is not consumed.
                        return false;
                    }
                }, getActivity());

        ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();

        // remove old points
        if (pointMap != null)
            pointMap.clear();
        // pointMap pairs each MapItem with its overlay object, either a MapOverlayItem marker or a
        // trajectory Polyline, so updateItem and deletePoint can replace or remove it. It must
        // exist before the loop below, because updateItem skips points when it is null.
        pointMap = new HashMap<MapItem, Object>();

        for (MapItem mapPoint : _pointsList) {
            updateItem(mapPoint);
        }

        // The marker overlay is added last, so markers draw above lines, polygons and triangles.
        osmMap.getOverlays().add(pointOverlay);

        // A saved map region wins over zoom-to-all, but only when no completionBlock was passed;
        // otherwise scaleMap decides, so later reloads keep the user's current view.
        if (completionBlock == null && mListener != null && mListener.getMapRegion() != null) {
            try {
                MapRegion reg = mListener.getMapRegion();
                zoomToBounds(reg.north, reg.east, reg.south, reg.west);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (scaleMap)
            zoomAllPoints();

        osmMap.invalidate();

        // call completion block
        if (completionBlock != null)
            completionBlock.run();

    }

    // Renders the object's name at text size 100 into a bitmap as wide as the measured text. The
    // height reuses the measured width of "yY", and the baseline sits at 80% of it: if "yY"
    // measures 110 px, the bitmap is 110 px high with the baseline at 88.
    public final Bitmap getTextImage(ComplexMapItem obj, int color) {
        Paint paint = new Paint();
        paint.setTextSize(100);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        float height = paint.measureText("yY"); // measure height of char without considering left/right bearing
        float width = paint.measureText(obj.getName()); // measure width of text

        Bitmap image = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.save();
        canvas.drawText(
                obj.getName(),
                0,
                (float) (height * 0.8),
                paint);
        canvas.restore();

        return image;
    }

    // Last box computed by zoomAllPoints, read later by the UI task that method posts.
    public BoundingBox box;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // Zooms to the smaller of the box's latitude and longitude spans, used for both axes, then
    // centers on the box. Example: a 2 by 0.5 degree box zooms as if it were 0.5 by 0.5. isMoving
    // is raised during the camera change and cleared afterwards.
    public void zoomToBounds(double north, double east, double south, double west) {

        BoundingBox box = new BoundingBox(north, west, south, east);

        MapView osmMap = null;
        if (getActivity() != null)
            osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

        if (osmMap == null) return;

        isMoving = true;

        double span = java.lang.Math.min(box.getLatitudeSpan(), box.getLongitudeSpan());
        osmMap.getController().zoomToSpan(span, span);
        osmMap.getController().setCenter(box.getCenter());

        isMoving = false;
    }

    // Fits and centers the view on the bounding box of geoPoints, running on the UI thread. One
    // point, or identical points, get a fixed 0.01 degree span. Null or empty input does nothing,
    // and exceptions from building the box are printed.
    public void zoomAllPoints(ArrayList<GeoPoint> geoPoints) {

        if (geoPoints == null || geoPoints.size() <= 0)
            return;

        try {
            box = BoundingBox.fromGeoPoints(geoPoints);

            if (box == null) return;

            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        MapView osmMap = (MapView) getActivity().findViewById(R.id.osmmap);
                        if (osmMap != null) {
                            isMoving = true;

                            // A zero-size box cannot be fitted, so a small fixed span is used
                            // around the single position.
                            if (box.getLatitudeSpan() == 0 && box.getLongitudeSpan() == 0)
                                osmMap.getController().zoomToSpan(0.01d, 0.01d);
                            else
                                osmMap.getController().zoomToSpan(box.getLatitudeSpan(), box.getLongitudeSpan());

                            // getCenterWithDateLine is used so that a box crossing the 180th
                            // meridian is still centered between its edges.
                            osmMap.getController().animateTo(box.getCenterWithDateLine());
                            osmMap.invalidate();

                            isMoving = false;
                        }

                    }
                });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // Removes the marker for point from the marker overlay and redraws the map. Items not in
    // pointMap are ignored, and the pointMap entry itself remains, so the zoom methods still count
    // the item.
    @Override
    public void deletePoint(MapItem point) {
        if (pointMap != null && pointMap.containsKey(point)) {
            Object overlayItem = pointMap.get(point);
            if (pointOverlay != null && overlayItem != null)
                pointOverlay.removeItem((OverlayItem) overlayItem);
        }

        MapView osmMap = null;
        if (getActivity() != null)
            osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

        if (osmMap != null)
            osmMap.invalidate();
    }


    // Marker overlay for points and areas, replaced on every setPoints call; snap and
    // selectAtPoint(float, float) scan its items.
    public MapItemCollectionOverlay<OverlayItem> pointOverlay;
    // True when the latest setPoints call should fit all points; it is set only when the map
    // previously had no points.
    public boolean scaleMap;

    // Point items from the last setPoints call; updateComplex looks up linked vertices here by
    // database id.
    public List<MapItem> mPoints = null;
    // Complex objects from the last setPoints call; selectAtPoint and zoomAll iterate over them,
    // while objectMap holds their drawings.
    public List<ComplexMapItem> mComplexObjects = null;
    public boolean showCurrentPosition = true;

    public ScaleBarOverlay mScaleBarOverlay;

    // A setPoints call that arrived before the map view existed; onResume runs it once and then
    // clears it.
    public Runnable mapReadyBlock = null;

    // Timer cancelled by showCurrentLocation(false) and onPause; onPause also clears
    // _timerEpochHandler.
    public Timer _timer;
    public Handler _timerEpochHandler;

    // Location marker created on first use by setPositionAndDirection and toggled by
    // setLocationHidden.
    public DirectedLocationOverlay _locMarker;

    // Replays a setPoints call deferred while the map view was missing, then clears it so it runs
    // only once.
    @Override
    public void onResume() {
        super.onResume();

        if (mapReadyBlock != null) {
            mapReadyBlock.run();
            mapReadyBlock = null;
        }

    }

    // Captures the map view through its drawing cache, scales the image so its longer side is 100
    // px and writes it as PNG to path. Nothing is written without an activity, a map or a cached
    // bitmap, and write errors are printed.
    @Override
    public void createSnapshot(String path) {
        if (getActivity() == null) return;

        View map = getActivity().findViewById(R.id.osmmap);
        if (map == null) return;

        ((MapView) map).setDrawingCacheEnabled(true);
        ((MapView) map).buildDrawingCache();

        int maxSize = 100; // 100px size
        Bitmap bitmap = scaleDown(((MapView) map).getDrawingCache(), maxSize, false);

        ((MapView) map).setDrawingCacheEnabled(false);

        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    // Scales by one ratio so that both sides fit within maxImageSize, keeping the aspect ratio.
    // Example: a 1080 by 1920 image with a maximum of 100 gets ratio about 0.052 and becomes 56 by
    // 100. Images smaller than the maximum are scaled up. Returns null for a null or zero-sized
    // image.
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {

        if (realImage == null || realImage.getWidth() == 0 || realImage.getHeight() == 0)
            return null;

        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width,
                height, filter);
    }

    // Stored by setConvertAndFormat; the conversions in this class call
    // ConvertAndFormat.getInstance() instead.
    public ConvertAndFormat _cws;

    @Override
    public void setConvertAndFormat(ConvertAndFormat cws) {
        _cws = cws;
    }

    @Override
    public void setMapItemClickListener(MapItemClickListener listener) {
        _map_item_click_listener = listener;
    }

    // Passes the X and Y inclinations, converted from radians to degrees, to the levelView display
    // and redraws it.
    @Override
    public void setLevels(LevelQ levels) {

        if (getActivity() == null) return;

        DrawLevels levelsView = (DrawLevels) getActivity().findViewById(R.id.levelView);
        if (levelsView == null) return;

        levelsView.setLevels(DEG2RAD.Rad2Deg(levels.getInclinationX()), DEG2RAD.Rad2Deg(levels.getInclinationY()));
        levelsView.invalidate();
    }

    @Override
    public void showLevels(boolean show) {

        if (getActivity() == null) return;

        DrawLevels levels = (DrawLevels) getActivity().findViewById(R.id.levelView);

        if (levels != null && show)
            levels.setVisibility(View.VISIBLE);
        else if (levels != null) {
            levels.setVisibility(View.INVISIBLE);
        }
    }

    // Forwards calibration state, correction-mode flags and the maximum angle to levelView when it
    // exists.
    @Override
    public void setLevelsSettings(boolean isCalibrated, boolean inCorrectMode, boolean isCorrectionRejected, boolean isLiftAndTiltAllowed, double maxAngle) {

        if (getActivity() == null) return;

        DrawLevels levels = (DrawLevels) getActivity().findViewById(R.id.levelView);
        if (levels != null) {
            levels.setIsCalibrated(isCalibrated);
            levels.setCorrectMode(inCorrectMode, isCorrectionRejected, isLiftAndTiltAllowed);
            levels.setMaximumAngle(maxAngle);
        }
    }

    // Single info window reused for every marker tap; onTouchUp closes it when a tap lands outside
    // its view.
    public OSMInfoWindow infoWindow;
    public MapItemClickListener _map_item_click_listener;

    // Takes the object's overlay off the map; the objectMap entry stays.
    @Override
    public void removeComplex(ComplexMapItem mapObject) {
        // remove old points
        MapView osmMap = null;
        if (getActivity() != null)
            osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

        if (osmMap != null && objectMap != null && objectMap.get(mapObject) != null) {
            osmMap.getOverlayManager().remove((Overlay) objectMap.get(mapObject));
        }

    }

    // Drawing for each complex object: a Polyline, a Polygon or a BitmapOverlay. It is rebuilt on
    // each setPoints call and read by snapping, selection and grip moves.
    public Map<ComplexMapItem, Object> objectMap = null;
    public Map<MapItem, Object> pointMap = null;

    // Creates or refreshes the map drawing for one item. A trajectory becomes a green geodesic
    // polyline whose points are replaced on later updates, skipping vertices that fail WGS84
    // conversion. Points and areas become markers in pointOverlay. A point's old marker is removed
    // before the new one is added, using <code>.png from the code images folder when that file
    // exists and the item's drawable resource otherwise.
    @Override
    public void updateItem(final MapItem item) {
        if (item instanceof TrajectoryMapItem) {
            TrajectoryMapItem traj = (TrajectoryMapItem) item;

            // update trajectory
            MapView osmMap;
            if (pointMap != null && pointMap.containsKey(item)) {
                Polyline line = (Polyline) pointMap.get(item);

                // An existing trajectory that now has no vertices keeps its previous line.
                if (traj.getVertexCount() > 0) {
                    List<GeoPoint> pointsList = new ArrayList<GeoPoint>();

                    for (int i = 0; i < traj.getVertexCount(); i++) {
                        Coordinate coord = traj.getVertexCoordinateClone(i);
                        if (coord != null && ConvertAndFormat.getInstance().toWGS84(coord) == true)
                            pointsList.add(new GeoPoint(coord.lat(), coord.lon()));
                    }

                    line.setPoints(pointsList);
                }
            } else {
                //  create polyline, if item doesn't exist
                osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

                if (traj.getVertexCount() > 0) {
                    List<GeoPoint> pointsList = new ArrayList<GeoPoint>();

                    for (int i = 0; i < traj.getVertexCount(); i++) {
                        Coordinate coord = traj.getVertexCoordinateClone(i);
                        if (coord != null && ConvertAndFormat.getInstance().toWGS84(coord) == true)
                            pointsList.add(new GeoPoint(coord.lat(), coord.lon()));
                    }

                    Polyline line = new Polyline();
                    line.setSubDescription(Polyline.class.getCanonicalName());

                    line.setPoints(pointsList);

                    line.setColor(Color.GREEN);
                    line.setGeodesic(true);


                    BasicInfoWindow _poly = new BasicInfoWindow(R.layout.bonuspack_bubble, osmMap);
                    View poly = _poly.getView();

                    poly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((JavadActivity) getActivity()).showToastLong(item.getName());
                        }
                    });

                    // track moved & deleted points
                    pointMap.put(item, line);
                    if (osmMap != null)
                        osmMap.getOverlayManager().add(line);

                }
            }

            osmMap = (MapView) getActivity().findViewById(R.id.osmmap);
            if (osmMap != null)
                osmMap.invalidate();

        } else if (item instanceof PointMapItem) {
            if (pointMap == null)
                return;

            if (pointMap.containsKey(item)) {
                MapOverlayItem oldItem = (MapOverlayItem) pointMap.get(item);
                if (pointOverlay != null && oldItem != null)
                    try {
                        pointOverlay.removeItem(oldItem);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            }

            // update point
            Coordinate wgsCoord = null;
            Drawable dablePoint = null;

            PointMapItem pItem = (PointMapItem) item;

            wgsCoord = getWGSCoordinate(pItem);
            MapOverlayItem olItem = new MapOverlayItem(
                    pItem.getName(), null, new GeoPoint(wgsCoord.lat(), wgsCoord.lon()));
            olItem.pointItem = pItem;

            File pointImageFile = null;
            if (pItem.getCode() != null && !pItem.getCode().isEmpty())
                pointImageFile = new File(FileFunctions.getCodeImagesFolder(), pItem.getCode() + ".png");

            if (pointImageFile != null && pointImageFile.exists()) {
                dablePoint = Drawable.createFromPath(pointImageFile.getAbsolutePath());
                olItem.setMarker(dablePoint);
                olItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
            } else {

                // Without a context, the new point marker is neither added nor recorded, although
                // the old one was already removed above.
                if (getContext() == null) return;

                int resId = pItem.getDrawableImage();

                if (resId != 0) {
                    if (getContext() != null) {
                        dablePoint = getResources().getDrawable(resId);
                        olItem.setMarker(dablePoint);
                        olItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                    }
                } else {
                    Log.d("OSMMap", "pnt=" + pItem);
                }
            }

            pointOverlay.addItem(olItem);

            if (pointMap != null)
                pointMap.put(pItem, olItem);

        } else if (item instanceof AreaMapItem) {
            AreaMapItem aItem = (AreaMapItem) item;

            // Areas whose mean coordinate is missing or NaN, or that convert to a latitude or
            // longitude of exactly 0, get no marker.
            Coordinate mean3DCoord = aItem.getMeanCoordinate();
            if (mean3DCoord == null ||
                    Double.isNaN(mean3DCoord.lat()) ||
                    Double.isNaN(mean3DCoord.lon()))
                ; // ignore invalid coordinates

            else {
                Coordinate wgsCoord = mean3DCoord.clone();
                if (ConvertAndFormat.getInstance().toWGS84(wgsCoord) == true &&
                        wgsCoord.lat() != 0 && wgsCoord.lon() != 0) {

                    MapOverlayItem olItem = new MapOverlayItem(
                            aItem.getName(), null, new GeoPoint(wgsCoord.lat(), wgsCoord.lon()));
                    olItem.pointItem = (MapItem) aItem;

                    int resId = aItem.getDrawableImage();

                    if (resId != 0) {
                        if (getContext() != null) {
                            Drawable dablePoint = getResources().getDrawable(resId);
                            olItem.setMarker(dablePoint);
                            olItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                        }
                    } else {
                        Log.d("OSMMap", "pnt=" + aItem);
                    }

                    pointOverlay.addItem(olItem);

                    if (pointMap != null)
                        pointMap.put((MapItem) aItem, olItem);
                }
            }
        }
    }

    // Database observer callbacks may arrive on other threads, so each posts its work to the UI
    // thread; runOnUiThread runs it at once when already on that thread.
    @Override
    public void removeDbItem(final MapItem item) {
        if (getActivity() == null || item == null) return;

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                deletePoint(item);
            }
        });
    }

    @Override
    public void updateDbItem(final MapItem mapPoint) {
        if (getActivity() == null || mapPoint == null) return;

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                updateItem(mapPoint);
            }
        });
    }

    @Override
    public void removeDbComplex(final ComplexMapItem mapObject) {
        if (getActivity() == null || mapObject == null) return;

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                removeComplex(mapObject);
            }
        });
    }

    // Sets the tool that taps feed; null returns taps to selection. Buttons are not refreshed
    // here; updateInterface does that.
    @Override
    public void setActiveAction(BaseAction action) {
        activeAction = action;
    }

    public BaseAction activeAction = null;

    @Override
    public BaseAction getActiveAction() {
        return activeAction;
    }

    @Override
    public List<?> getSelectedObjects() {
        return selectedObjects;
    }

    // Callback-based selection is accepted and does nothing here.
    @Override
    public void selectAtPoint(Coordinate point, SelectionRunnable runnable) {

    }

    // Label drawing options are accepted and ignored by this map.
    @Override
    public void setDrawTexts(boolean drawNames, boolean drawCodes, boolean drawHeights) {

    }

    // Stakeout mode is accepted and ignored by this map.
    @Override
    public void setStakeoutMode(boolean isStakeout) {

    }

    // Gathers every drawn position: trajectory vertices and point and area positions from
    // pointMap, all complex-object vertices and all mesh corners. It then fits the view through
    // zoomAllPoints(list). Unlike zoomAllPoints(), areas are not filtered here, and each area in
    // pointMap must have a mean coordinate.
    @Override
    public void zoomAll() {
        ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();

        if (pointMap != null) {
            Set<MapItem> keys = pointMap.keySet();
            if (keys != null) {
                for (Object mapObject : keys) {
                    if (mapObject instanceof TrajectoryMapItem) {
                        TrajectoryMapItem trajectory = (TrajectoryMapItem) mapObject;
                        if (trajectory.getVertexCount() > 0) {
                            for (int i = 0; i < trajectory.getVertexCount(); i++) {
                                Coordinate vertCoord = trajectory.getVertexCoordinateClone(i);
                                if (vertCoord != null && ConvertAndFormat.getInstance().toWGS84(vertCoord))
                                    geoPoints.add(new GeoPoint(vertCoord.lat(), vertCoord.lon()));
                            }
                        }
                    } else if (mapObject instanceof PointMapItem) {
                        Coordinate coord = getWGSCoordinate((PointMapItem) mapObject);
                        geoPoints.add(new GeoPoint(coord.lat(), coord.lon()));

                    } else if (mapObject instanceof AreaMapItem) {
                        Coordinate area = ((AreaMapItem) mapObject).getMeanCoordinate().clone();
                        ConvertAndFormat.getInstance().toWGS84(area);
                        geoPoints.add(new GeoPoint(area.lat(), area.lon()));
                    }
                }
            }
        }

        if (mComplexObjects != null) {
            for (Object mapPoint : mComplexObjects) {
                if (mapPoint instanceof ComplexMapItem == false)
                    continue;
                ArrayList<PointMapItem> vertexes = ((ComplexMapItem) mapPoint).getVertices();

                if (vertexes == null) continue;

                for (PointMapItem mapObject : vertexes) {
                    Coordinate wgsCoord = getWGSCoordinate(mapObject);
                    if (wgsCoord != null)
                        geoPoints.add(new GeoPoint(wgsCoord.lat(), wgsCoord.lon()));
                }
            }
        }

        if (m_triangles != null) {
            for (int index = 0; index < m_triangles.getNumberOfTriangles(); index++) {
                for (int i = 0; i < 3; i++) {

                    GeoPoint pos = latLngForTrianglePoint(index, i);

                    if (pos != null)
                        geoPoints.add(pos);
                }
            }
        }

        if (geoPoints.size() > 0)
            zoomAllPoints(geoPoints);
    }

    // Returns 40000 divided by 2 to the zoom level, for example 9.77 at zoom 12, halving with each
    // zoom step; returns 1 without a map.
    @Override
    public double getTextSize() {
        double size = 1;
        MapView mapView = null;
        if (getActivity() != null)
            mapView = (MapView) getActivity().findViewById(R.id.osmmap);
        if (mapView != null)
            size = 40000 / Math.pow(2, mapView.getZoomLevelDouble());
        return size;
    }

    // Returns the zoom level itself, or 1 without a map; getSnapSize builds on this value.
    @Override
    public float getMapScale() {
        MapView mapView = null;
        if (getActivity() != null)
            mapView = (MapView) getActivity().findViewById(R.id.osmmap);

        if (mapView != null)
            return (float) mapView.getZoomLevelDouble();

        return 1;
    }

    @Override
    public void zoomIn() {
        if (getActivity() == null) return;
        View view = getActivity().findViewById(R.id.osmmap);
        if (view == null) return;
        ((MapView) view).getController().zoomIn();
    }

    @Override
    public void zoomOut() {
        if (getActivity() == null) return;
        View view = getActivity().findViewById(R.id.osmmap);
        if (view == null) return;

        ((MapView) view).getController().zoomOut();
    }

    // Reads corner pointWithIdx (0 to 2) of a triangle from its 9-double packing at offset 3 times
    // the index, and converts it from CWS to WGS84. Returns null for no mesh, an out-of-range
    // triangle or a failed conversion.
    public GeoPoint latLngForTrianglePoint(int triangleIndex, int pointWithIdx) {
        if (m_triangles == null)
            return null;

        if (triangleIndex < 0 || triangleIndex >= m_triangles.getNumberOfTriangles())
            return null;

        ConvertAndFormat convert = ConvertAndFormat.getInstance();

        double[] triarray = m_triangles.getCoordinatesForTriangle(triangleIndex);
        Coordinate tripoint = new Coordinate(convert.getCWS().csid,
                triarray[pointWithIdx * 3 + 0], triarray[pointWithIdx * 3 + 1], triarray[pointWithIdx * 3 + 2]);
        if (convert.toWGS84(tripoint) == false)
            return null;

        return new GeoPoint(tripoint.lat(), tripoint.lon());
    }

    public int _current_triangle = -1;

    // Fits the view to the items in pointMap only. Area markers count only when their conversion
    // succeeds, they are not at 0,0 and their latitude lies strictly between -85 and 85, inside
    // the Web Mercator range. An empty result leaves the view unchanged.
    @Override
    public void zoomAllPoints() {
        ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();

        if (pointMap != null) {
            Set<MapItem> keys = pointMap.keySet();
            for (Object mapObject : keys) {
                if (mapObject instanceof TrajectoryMapItem) {
                    TrajectoryMapItem trajectory = (TrajectoryMapItem) mapObject;

                    if (trajectory.getVertexCount() > 0) {
                        for (int i = 0; i < trajectory.getVertexCount(); i++) {
                            Coordinate vertCoord = trajectory.getVertexCoordinateClone(i);
                            if (vertCoord != null && ConvertAndFormat.getInstance().toWGS84(vertCoord))
                                geoPoints.add(new GeoPoint(vertCoord.lat(), vertCoord.lon()));
                        }
                    }
                } else if (mapObject instanceof PointMapItem) {
                    Coordinate coord = getWGSCoordinate((PointMapItem) mapObject);
                    geoPoints.add(new GeoPoint(coord.lat(), coord.lon()));
                } else if (mapObject instanceof AreaMapItem) {

                    Coordinate coord = ((AreaMapItem) mapObject).getMeanCoordinate();
                    if (coord != null) {
                        Coordinate wgsCoord = coord.clone();

                        if (ConvertAndFormat.getInstance().toWGS84(wgsCoord) == true &&
                                (wgsCoord.lat() != 0 || wgsCoord.lon() != 0) &&
                                (wgsCoord.lat() > -85 && wgsCoord.lat() < 85)
                        )
                            geoPoints.add(new GeoPoint(wgsCoord.lat(), wgsCoord.lon()));
                    }
                }
            }
        }

        zoomAllPoints(geoPoints);
    }

    // Offers two zoom choices: the first runs zoomAllPoints and the second runs zoomAll.
    @Override
    public void zoomMenu() {

        CharSequence[] lineTools = {__("Zoom All Points"), __("Zoom All With Location")};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(__("Select Zoom"));
        builder.setItems(lineTools, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    zoomAllPoints();
                } else if (item == 1) {
                    zoomAll();
                }
            }
        });
        builder.create().show();
    }

    // Stores the flag; turning display off cancels and purges the timer when one exists.
    @Override
    public void showCurrentLocation(boolean enabled) {
        showCurrentPosition = enabled;

        if (enabled == false) {
            if (_timer != null) {
                _timer.cancel();
                _timer.purge();
            }
        }
    }

    public Bitmap bmpPos = null;
    public Bitmap bmpPosDir = null;

    public ArrayList<Float> directionValues = new ArrayList<>();

    // Moves the location marker to latitude and longitude. A numeric angle shows the directional
    // arrow at that bearing, and NaN shows the plain position icon. The marker is reused while it
    // is still on the map, or when there is no map; otherwise a new one is created and added, for
    // example after setPoints or clearMap emptied the overlays. Tracking mode 1 recenters on the
    // position, and mode 2 also rotates the map; both are skipped while isMoving is set.
    @Override
    public void setPositionAndDirection(double latitude, double longitude, double angle) {

        double averageAngle = Double.NaN;

        if (Double.isNaN(angle) == false) {
            // calculate average angle
            directionValues.add((float) angle);
            averageAngle = CoGoMath.getMeanAngle(directionValues);
        }

        // The mean is taken right after appending, before the head is removed here; appending and
        // then removing keeps the list at its earlier size.
        if (directionValues.size() > 0)
            directionValues.remove(0);

        MapView osmMap = null;
        if (getActivity() != null)
            osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

        // The two icons are decoded once and cached in bmpPos and bmpPosDir.
        if (bmpPos == null)
            bmpPos = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.loc_pos);
        if (bmpPosDir == null)
            bmpPosDir = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.loc_posdir);

        if (_locMarker != null && (osmMap == null || osmMap.getOverlayManager().contains(_locMarker))) {

            if (Double.isNaN(angle))
                _locMarker.setDirectionArrow(bmpPos);
            else _locMarker.setDirectionArrow(bmpPosDir);

            _locMarker.setLocation(new GeoPoint(latitude, longitude));
            _locMarker.setEnabled(true);
            if (!Double.isNaN(averageAngle))
                _locMarker.setBearing((float) averageAngle);

            if (osmMap != null && osmMap.getController() != null) {

                // map follows location
                if (mPositionTracking == 2) {
                    // Mode 2 sets the map orientation to the negated bearing, or 0 while there is
                    // no heading; a duration of 0 moves the camera at once.
                    double bearing = Double.isNaN(averageAngle) ? 0 : -(float) averageAngle;
                    if (isMoving == false)
                        osmMap.getController().animateTo(_locMarker.getLocation(), osmMap.getZoomLevelDouble(), 0l, (float) bearing);

                } else if (mPositionTracking == 1) {  // map follows current location
                    if (isMoving == false)
                        osmMap.getController().animateTo(_locMarker.getLocation(), osmMap.getZoomLevelDouble(), 0l, 0f);
                }
            }

        } else {
            try {
                Activity mContext = getActivity();
                _locMarker = new DirectedLocationOverlay(mContext);
                if (Double.isNaN(angle))
                    _locMarker.setDirectionArrow(bmpPos);
                else _locMarker.setDirectionArrow(bmpPosDir);

                _locMarker.setLocation(new GeoPoint(latitude, longitude));
                _locMarker.setEnabled(true);
                if (!Double.isNaN(averageAngle))
                    _locMarker.setBearing((float) averageAngle);

                osmMap.getOverlays().add(_locMarker);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (osmMap != null)
            osmMap.invalidate();
    }

    public IconOverlay _tsLocationMarker;
    public Polyline _tsTargetPoly;

    // Draws a second position marker with a fixed icon and a dark-gray line from it to the target
    // point, whose visibility follows targetLineVisibility. With visible false only a redraw
    // happens, and anything already on the map stays as it was. The marker and the line are each
    // recreated when they are missing from the overlays.
    @Override
    public void setTsPositionAndDirection(double latitude, double longitude, double angle, boolean visible, double targetLat, double targetLon, boolean targetLineVisibility) {

        MapView osmMap = null;
        if (getActivity() != null)
            osmMap = (MapView) getActivity().findViewById(R.id.osmmap);
        if (visible == false) {
            if (osmMap != null)
                osmMap.invalidate();
            return;
        }

        if (_tsLocationMarker == null || (osmMap != null && !osmMap.getOverlayManager().contains(_tsLocationMarker))) {
            try {
                Activity mContext = getActivity();
                Drawable navigationMarker = getResources().getDrawable(R.drawable.ic_jmate_1);
                _tsLocationMarker = new IconOverlay(new GeoPoint(latitude, longitude), navigationMarker);
                osmMap.getOverlays().add(_tsLocationMarker);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (_tsLocationMarker != null) {
            _tsLocationMarker.moveTo(new GeoPoint(latitude, longitude), osmMap);
            _tsLocationMarker.setEnabled(true);
        }

        if (_tsTargetPoly == null || !osmMap.getOverlayManager().contains(_tsTargetPoly)) {
            _tsTargetPoly = new Polyline();

            _tsTargetPoly.setColor(Color.DKGRAY);
            _tsTargetPoly.setWidth(5f);
            osmMap.getOverlays().add(_tsTargetPoly);
        }

        if (_tsTargetPoly != null) {
            // The line always starts at the marker's current position, so it follows the marker on
            // each call.
            _tsTargetPoly.setPoints(Arrays.asList((GeoPoint) _tsLocationMarker.getPosition(), new GeoPoint(targetLat, targetLon)));
            _tsTargetPoly.setVisible(targetLineVisibility);
            _tsTargetPoly.setEnabled(targetLineVisibility);
        }

        if (osmMap != null)
            osmMap.invalidate();
    }

    @Override
    public int getPositionTracking() {
        return mPositionTracking;
    }

    // Position tracking mode: setPositionAndDirection follows the position in mode 1 and follows
    // and rotates in mode 2; 0 leaves the camera alone.
    public int mPositionTracking = 0;

    // Switching to mode 0 animates the map back to orientation 0 over 500 ms, keeping the center
    // and the zoom.
    @Override
    public void setPositionTracking(int tracking) {
        mPositionTracking = tracking;

        MapView osmMap = null;
        if (getActivity() != null)
            osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

        if (mPositionTracking == 0 && osmMap != null) {
            osmMap.getController().animateTo(osmMap.getMapCenter(), osmMap.getZoomLevelDouble(), 500l, 0f);
        }
    }

    // Saves the visible bounds to the listener as a MapRegion, which setPoints later uses to
    // restore the view, and stops the timer.
    @Override
    public void onPause() {
        super.onPause();

        if (mListener != null) {
            MapView osmMap = null;
            if (getActivity() != null)
                osmMap = (MapView) getActivity().findViewById(R.id.osmmap);
            if (osmMap != null) {
                BoundingBox box = osmMap.getBoundingBox();
                mListener.setMapRegion(new MapRegion(box.getLatNorth(), box.getLonWest(), box.getLatSouth(), box.getLonEast()));
            }
        }

        _timerEpochHandler = null;
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    // Centers without animation on the first available of these: the enabled location marker, the
    // target end of a visible target line, or the enabled second position marker. When none is
    // available, nothing moves.
    @Override
    public void moveToCurrentLocation() {
        MapView osmMap = null;
        if (getActivity() != null)
            osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

        if (osmMap == null) return;

        if (_locMarker != null && _locMarker.isEnabled()) {
            isMoving = true;
            osmMap.getController().setCenter(_locMarker.getLocation());
            isMoving = false;
        } else if (_tsTargetPoly != null && _tsTargetPoly.isVisible() &&
                _tsTargetPoly.getPoints() != null && _tsTargetPoly.getPoints().size() > 1) {
            isMoving = true;
            osmMap.getController().setCenter(_tsTargetPoly.getPoints().get(1));
            isMoving = false;
        } else if (_tsLocationMarker != null && _tsLocationMarker.isEnabled()) {
            isMoving = true;
            osmMap.getController().setCenter(_tsLocationMarker.getPosition());
            isMoving = false;
        }

    }


    public OkHttpClient client = new OkHttpClient();
    // True between onTouchMove and the next onTouchUp, and during programmatic camera moves; it
    // stops onTouchUp from adding points and setPositionAndDirection from moving the camera.
    public boolean isMoving = false;

    // touch start position of a dragged grip
    public float sx;
    public float sy = 0.0F;

    // Accepts a Coordinate in any system, a PointMapItem or an IGeoPoint, converts it to WGS84 and
    // projects it to map-view pixels. Other types, or no map, give null.
    @Override
    public Point convertToScreen(Object mapPoint) {

        Coordinate coord = null;

        if (mapPoint instanceof Coordinate)
            coord = ((Coordinate) mapPoint).clone();
        else if (mapPoint instanceof PointMapItem)
            coord = ((PointMapItem) mapPoint).getCoordinateClone();
        else if (mapPoint instanceof IGeoPoint)
            coord = Coordinate.WGS84Coordinate(((IGeoPoint) mapPoint).getLatitude(), ((IGeoPoint) mapPoint).getLongitude(), 0);

        if (coord == null) return null;

        ConvertAndFormat.getInstance().toWGS84(coord);

        MapView osmMap = null;
        if (getActivity() != null)
            osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

        if (osmMap != null) {
            return osmMap.getProjection().toPixels(new GeoPoint(coord.lat(), coord.lon()), null);
        }

        return null;
    }

    // Drags a grip view. DOWN records the touch point inside the view and hides side grips unless
    // a side grip was grabbed. MOVE shifts the view by the finger's offset, then snaps to a snap
    // target, otherwise to alignment with neighbouring sides, otherwise (for point grips) to an
    // intersection, and moves the edited drawing. UP writes the final position through
    // setGripPosition and shows the grips again. Always returns true so the view keeps receiving
    // the gesture.
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        MapView osmMap = null;
        if (getActivity() != null)
            osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

        if (osmMap == null) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                v.setLayoutParams(lp);

                sx = event.getX();
                sy = event.getY();

                // hide side grips
                if (! (v instanceof SideGripPoint))
                    GripManager.hideSideGrips();

                break;
            case MotionEvent.ACTION_UP:

                // snap
                if (v instanceof SideGripPoint) {
                    SideGripPoint sideGrip = (SideGripPoint) v;

                    // snap algorithm triggers move event
                    setGripPosition(sideGrip.firstGrip);
                    setGripPosition(sideGrip.secondGrip);

                    GripManager.showSideGrips(this);
                    GripManager.showPointGrips(this);

                    invalidateDrawView();

                }
                else {

                    setGripPosition((GripPoint)v);

                    // remove snap point, may be invalid
                    snapPoint.Visible = false;

                    GripManager.showSideGrips(this);

                    invalidateDrawView();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: touched at (30, 30) inside the view with the finger now at (34, 25),
                // the view moves 4 px right and 5 px up, keeping the same spot under the finger.
                lp.topMargin = (int) (lp.topMargin + event.getY() - sy);
                lp.leftMargin = (int) (lp.leftMargin + event.getX() - sx);

                v.setLayoutParams(lp);

                // snap
                Coordinate mapPoint = convertToMap(new Point(lp.leftMargin + v.getWidth() / 2, lp.topMargin + v.getHeight() / 2));
                ConvertAndFormat.getInstance().toWGS84(mapPoint);
                GeoPoint googlePoint = new GeoPoint(mapPoint.lat(), mapPoint.lon());

                // Snapping uses the grip's center, not the raw finger position.
                Object snapObject = snap(googlePoint);
                Point scrPoint = null;

                if (snapObject instanceof PointMapItem) {
                    scrPoint = convertToScreen(getWGSCoordinate((PointMapItem) snapObject));
                } else if (snapObject instanceof Coordinate) {
                    scrPoint = convertToScreen((Coordinate) snapObject);
                }

                if (scrPoint != null) {
                    // updatePoint
                    this.snapPoint.X = scrPoint.x;
                    this.snapPoint.Y = scrPoint.y;
                    this.snapPoint.Visible = true;

                    invalidateDrawView();

                    // A snap hit recenters the grip on the snapped screen point.
                    lp.topMargin = scrPoint.y - v.getHeight() / 2;
                    lp.leftMargin = scrPoint.x - v.getWidth() / 2;
                    v.setLayoutParams(lp);

                } else {
                    snapPoint.Visible = false;

                    // check alignment with the neighbouring sides
                    Coordinate basePoint = Coordinate.WGS84Coordinate(googlePoint.getLatitude(), googlePoint.getLongitude(), 0);

                    GripPoint gripPoint = (GripPoint) v;

                    ArrayList<Coordinate> refDirections = GripManager.getExtensionPoints(gripPoint);

                    // The code then uses basePoint as the aligned position when alignPoint reports
                    // a match, recentering the grip on it.
                    int align = GripManager.alignPoint(gripPoint.getCoordinate(), basePoint, refDirections, getSnapSize());
                    if (align > -1) {
                        scrPoint = convertToScreen(new GeoPoint(basePoint.lat(), basePoint.lon()));

                        lp.topMargin = scrPoint.y - v.getHeight() / 2;
                        lp.leftMargin = scrPoint.x - v.getWidth() / 2;
                        v.setLayoutParams(lp);

                        snapObject = basePoint;
                    }

                    // kill alignment line
                    invalidateDrawView();
                }

                v.invalidate();

                // update outline side
                if (snapObject instanceof PointMapItem) {
                    Coordinate c = getWGSCoordinate((PointMapItem) snapObject);
                    googlePoint = new GeoPoint(c.lat(), c.lon());
                } else if (snapObject instanceof Coordinate) {
                    Coordinate c = (Coordinate) snapObject;
                    googlePoint = new GeoPoint(c.lat(), c.lon());
                }

                // A side grip moves a whole edge through moveSideGripToPosition; a point grip
                // moves one vertex through moveGripToPosition.
                if (v instanceof SideGripPoint) {
                    moveSideGripToPosition((SideGripPoint) v, googlePoint.getLatitude(), googlePoint.getLongitude());

                    osmMap.invalidate();

                } else {
                    GripPoint gripPoint = (GripPoint) v;

                    // Intersection snapping is tried only when no snap target was shown, using the
                    // complex object found under the grip's position.
                    if (snapPoint.Visible == false) {
                        Coordinate closestPoint = GripManager.snapToIntersection(gripPoint,
                                selectAtPoint(googlePoint),
                                Coordinate.WGS84Coordinate(googlePoint.getLatitude(), googlePoint.getLongitude(), 0), getSnapSize());

                        if (closestPoint != null) {
                            scrPoint = convertToScreen(closestPoint);

                            // updatePoint
                            this.snapPoint.X = scrPoint.x;
                            this.snapPoint.Y = scrPoint.y;
                            this.snapPoint.Visible = true;

                            invalidateDrawView();

                            lp.topMargin = scrPoint.y - v.getHeight() / 2;
                            lp.leftMargin = scrPoint.x - v.getWidth() / 2;
                            v.setLayoutParams(lp);

                            snapObject = closestPoint;
                        }
                    }

                    if (snapObject != null && snapObject instanceof Coordinate) {
                        Coordinate c = (Coordinate) snapObject;
                        googlePoint = new GeoPoint(c.lat(), c.lon());
                    }

                    moveGripToPosition(gripPoint, Coordinate.WGS84Coordinate(googlePoint.getLatitude(), googlePoint.getLongitude(), 0));

                    osmMap.invalidate();
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }

        return true;
    }

    // Returns 20 divided by 2 to the map zoom, for example 20/32768, about 0.00061, at zoom 15; it
    // halves with each zoom step.
    @Override
    public double getSnapSize() {
        double scale = getMapScale();
        double size = 20.;
        return size / Math.pow(2, scale);
    }

    // Reads the grip's center from its margins, converts it to WGS84 and reports it through
    // mListener.modifyComplexObjectVertex as the new value of every vertex the grip owns, with the
    // WGS84 system id, latitude, longitude and height 0. Nothing is written when mListener is
    // null.
    public final void setGripPosition(GripPoint gripPoint) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) gripPoint.getLayoutParams();
        if (lp == null) return;

        Coordinate googlePoint = convertToMap(new Point(lp.leftMargin + gripPoint.getWidth() / 2, lp.topMargin + gripPoint.getHeight() / 2));
        ConvertAndFormat.getInstance().toWGS84(googlePoint);

        GeoPoint mapPoint = new GeoPoint(googlePoint.lat(), googlePoint.lon());

        // save position to complex object
        for (ObjectIndexPair pair : gripPoint.objectIndexPairs) {
            ComplexMapItem object = (ComplexMapItem) pair.object;
            if (mListener != null)
                mListener.modifyComplexObjectVertex(object, pair.index, CSGUID.WGS84GUID(), mapPoint.getLatitude(), mapPoint.getLongitude(), 0);
        }
    }

    // Shifts an edge sideways so that it passes through lat and lon. For each end grip it takes
    // the first extension point that is neither end of the edge, which gives the neighbouring
    // vertices; either may stay null. The four points go to CoGoMath.getParalelAtOffset, and its
    // first two results become the new positions of the two end grips.
    public final void moveSideGripToPosition(SideGripPoint sideGrip, double lat, double lon) {

        LatLng firstLine = null;
        LatLng firstSecondLine = null;
        ArrayList<Coordinate> pointsOfFirstExtensions = GripManager.getExtensionPoints(sideGrip.firstGrip);
        for (Coordinate coord : pointsOfFirstExtensions) {
            if (coord != sideGrip.secondGrip.coordinate && coord != sideGrip.firstGrip.coordinate) {
                Coordinate c = coord.clone();
                ConvertAndFormat.getInstance().toWGS84(c);
                firstLine = new LatLng(c.lat(), c.lon());

                break;
            }
        }

        ArrayList<Coordinate> pointsOfSecondExtensions = GripManager.getExtensionPoints(sideGrip.secondGrip);
        for (Coordinate coord : pointsOfSecondExtensions) {
            if (coord != sideGrip.secondGrip.coordinate && coord != sideGrip.firstGrip.coordinate) {
                Coordinate c = coord.clone();
                ConvertAndFormat.getInstance().toWGS84(c);
                firstSecondLine = new LatLng(c.lat(), c.lon());

                break;
            }
        }

        Coordinate anextPt = null;
        Coordinate bnextPt = null;

        if (firstLine != null)
            anextPt = Coordinate.WGS84Coordinate(firstLine.latitude, firstLine.longitude, 0);

        if (firstSecondLine != null)
            bnextPt = Coordinate.WGS84Coordinate(firstSecondLine.latitude, firstSecondLine.longitude, 0);

        // CALCULATE PARALEL COORDINATES
        Coordinate[] points = new Coordinate[4];
        points[0] = anextPt;
        points[1] = sideGrip.firstGrip.coordinate.getCoordinateClone();
        points[2] = sideGrip.secondGrip.coordinate.getCoordinateClone();
        points[3] = bnextPt;

        ConvertAndFormat.getInstance().toWGS84(points[1]);
        ConvertAndFormat.getInstance().toWGS84(points[2]);

        double y2 = points[2].lat();
        double y1 = points[1].lat();

        double x2 = points[2].lon();
        double x1 = points[1].lon();

        Coordinate mapPoint = Coordinate.WGS84Coordinate(lat, lon, 0);
        points = CoGoMath.getParalelAtOffset(points, mapPoint);

        // move to pos
        moveGripToPosition(sideGrip.firstGrip, Coordinate.WGS84Coordinate(points[0].lat(), points[0].lon(), 0));

        moveGripToPosition(sideGrip.secondGrip, Coordinate.WGS84Coordinate(points[1].lat(), points[1].lon(), 0));

    }

    // Moves the grip view onto coord and updates the drawing of each object the grip belongs to.
    // For lines, polygons and text, the point at pair.index is replaced in the overlay only; arc
    // chains (type 5) are written through mListener and then redrawn completely. Data for the
    // other types is written on release by setGripPosition.
    @Override
    public void moveGripToPosition(GripPoint gripPoint, Coordinate coord) {

        MapView osmMap = null;
        if (getActivity() != null)
            osmMap = (MapView) getActivity().findViewById(R.id.osmmap);

        if (osmMap == null)
            return;

        Coordinate wgs84 = coord.clone();
        ConvertAndFormat.getInstance().toWGS84(wgs84);
        Point scrPoint = convertToScreen(wgs84);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) gripPoint.getLayoutParams();
        if (lp != null) {
            lp.topMargin = scrPoint.y - gripPoint.getHeight() / 2;
            lp.leftMargin = scrPoint.x - gripPoint.getWidth() / 2;
            gripPoint.setLayoutParams(lp);
        }

        if (gripPoint.objectIndexPairs != null && gripPoint.objectIndexPairs.size() > 0) {
            for (ObjectIndexPair pair : gripPoint.objectIndexPairs) {
                ComplexMapItem object = (ComplexMapItem) pair.object;

                ArrayList<PointMapItem> dataPoints = object.getVertices();
                ArrayList<GeoPoint> mapPoints = new ArrayList<GeoPoint>();

                if (objectMap == null) return;

                Object graphics = objectMap.get(object);

                // update complex object
                if (graphics instanceof Polyline && object.getType() == 1) {
                    Polyline Polyline = (Polyline) graphics;
                    mapPoints.addAll(Polyline.getPoints());
                } else if (graphics instanceof Polygon && object.getType() == 2) {
                    Polygon poly = (Polygon) graphics;
                    mapPoints.addAll(poly.getPoints());
                } else if (graphics instanceof Polyline && object.getType() == 5) {
                    Polyline line = (Polyline) graphics;

                    int startIdx = (int) Math.floor(pair.index / 2);
                    int centerIdx = (pair.index % 2);

                    PointMapItem point1 = object.getVertices().get(pair.index);

                    mListener.modifyComplexObjectVertex(object, pair.index, coord.csid.guid, coord.n(), coord.e(), coord.h());
                    // refresh arc polyline
                    updateComplex(object);

                } else if (graphics instanceof BitmapOverlay) {
                    IGeoPoint pt = ((BitmapOverlay) graphics).getPosition();
                    GeoPoint point = new GeoPoint(pt.getLatitude(), pt.getLongitude());
                    mapPoints.add(point);
                }


                // Only an index that exists in the gathered point list is replaced; for circles
                // nothing is gathered, so their drawing stays unchanged.
                if (mapPoints.size() > pair.index) {
                    GeoPoint nextPoint = new GeoPoint(wgs84.lat(), wgs84.lon());

                    mapPoints.set(pair.index, nextPoint);

                    if (graphics instanceof Polyline)
                        ((Polyline) graphics).setPoints(mapPoints);
                    else if (graphics instanceof Polygon)
                        ((Polygon) graphics).setPoints(mapPoints);
                    else if (graphics instanceof BitmapOverlay)
                        ((BitmapOverlay) graphics).setPosition(mapPoints.get(pair.index));
                }
            }

        }

        osmMap.invalidate();
    }

    // Snaps a coordinate given in any system and returns the WGS84 result, or null when nothing is
    // close enough.
    @Override
    public Coordinate snap(Coordinate mapPoint) {
        Coordinate wgsCoord = mapPoint.clone();
        ConvertAndFormat.getInstance().toWGS84(wgsCoord);
        Object snapObject = snap(new GeoPoint(wgsCoord.lat(), wgsCoord.lon()));
        if (snapObject instanceof PointMapItem)
            return getWGSCoordinate((PointMapItem) snapObject);
        if (snapObject instanceof Coordinate)
            return (Coordinate) snapObject;
        return null;
    }

    // Shows the snap marker at x and y and hides it one second later from a one-shot timer thread,
    // switching to the UI thread for the change; this method itself triggers no redraw.
    @Override
    public void showSnapPoint(float x, float y) {
        snapPoint.X = x;
        snapPoint.Y = y;
        snapPoint.Visible = true;

        // hide the snap point after a second
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        snapPoint.Visible = false;
                    }
                });
            }
        }, 1000L);
    }

    // The reference point is set equal to the base, so the guide is a single segment. The line is
    // hidden and the layer redrawn after one second; each call starts its own timer, so an earlier
    // timer can hide a newer line.
    public void showAlignmentLine(float baseX, float baseY, float x, float y) {
        snapLine.X = x;
        snapLine.Y = y;
        snapLine.baseX = baseX;
        snapLine.baseY = baseY;
        snapLine.refX = baseX;
        snapLine.refY = baseY;
        snapLine.Visible = true;

        // hide the alignment line after a second
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        snapLine.Visible = false;
                        invalidateDrawView();
                    }
                });
            }
        }, 1000L);
    }

    // Three-point guide from the base to the aligned point and to the reference point; it is
    // hidden after one second, like the two-point form.
    public void showAlignmentLine(float baseX, float baseY, float x, float y, float refX, float refY) {
        snapLine.X = x;
        snapLine.Y = y;
        snapLine.baseX = baseX;
        snapLine.baseY = baseY;
        snapLine.refX = refX;
        snapLine.refY = refY;
        snapLine.Visible = true;

        // hide the alignment line after a second
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        snapLine.Visible = false;
                        invalidateDrawView();
                    }
                });
            }
        }, 1000L);
    }

    // Clears the snap marker flag without redrawing.
    @Override
    public void hideSnapPoint() {
        snapPoint.Visible = false;
    }

    // Posts a redraw of the grip layer so grips follow the map, and returns false so the event
    // still reaches other listeners.
    @Override
    public boolean onScroll(ScrollEvent event) {
        if (getActivity() == null) return false;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidateDrawView();
            }
        });
        return false;
    }

    // Same as onScroll for zoom changes: grips are repositioned on the next redraw, and the event
    // is not consumed.
    @Override
    public boolean onZoom(ZoomEvent event) {
        if (getActivity() == null) return false;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidateDrawView();
            }
        });
        return false;
    }

    // The current drawing color lives in the shared static MapValues.currentColor, so every map
    // component sees the same value.
    @Override
    public int getCurrentColor() {
        return MapValues.currentColor;
    }

    @Override
    public void setCurrentColor(int color) {
        MapValues.currentColor = color;
    }

    // Arc drawing actions are reported as unsupported by this map.
    @Override
    public boolean supportsArcAction() {
        return false;
    }

}
