/*
 * Hosts a DrawMap canvas in a fragment and exposes it through the map, location, stakeout and
 * touch interfaces. Most calls look the view up with getMapView and are forwarded only when it
 * exists. Calls that arrive before the view exists are handled in three ways: stakeout settings
 * and the click listener go into fields that onCreateView applies, a plain point list waits in the
 * _init fields until the next getMapView call that finds the view, and a full load waits in
 * initCompletion until onStart. onStart and updateInterface wire the zoom buttons and recolor the
 * tool buttons for the active action. onTouch drags grip views across the canvas, snapping them to
 * points, extension points or intersections, and commits the position on release.
 */
package com.eldenia.map.canvas;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.GeoPoint;

public class JavadCanvasMapFragment extends Fragment implements
        MapComponent, MapLocationServices, TouchReactor, View.OnTouchListener,
        MapListener, StakeoutComponent, JobDbObserver {

    /**
     * Set by setPoints(List) when no canvas exists. The next getMapView call that finds the canvas
     * loads the four _init fields into it and then clears them, so the pending list is loaded
     * once.
     */
    public boolean _shouldInitMapView = false;
    public List<MapItem> _initPoints;
    public List<ComplexMapItem> _initMapComplex;
    public TriangleMesh _initTriangles;
    public Runnable _initCompletition;
    /**
     * _isStakeuout through _target_show_second hold the last stakeout settings so onCreateView can
     * apply them to a newly inflated canvas. The stakeout setters update them whether or not a
     * canvas is present.
     */
    public boolean _isStakeuout = false;
    public int _stakeoutType;
    public Coordinate _target;
    public Coordinate _target_c1;
    public Coordinate _target_c2;
    public boolean _target_show_second;
    /**
     * Kept for the same reason: setMapItemClickListener stores it here, and onCreateView hands it
     * to a canvas created later.
     */
    public MapItemClickListener _map_item_click_listener;

    /**
     * A deferred full load from the four-argument setPoints. onStart runs it at most once and then
     * clears it.
     */
    public Runnable initCompletion = null;

    /**
     * Translates a UI string through the hosting JavadActivity. When the fragment is detached, or
     * the host is another kind of activity, the input is returned unchanged.
     */
    public String __(String str) {
        FragmentActivity sa = this.getActivity();
        if (sa == null)
            return str;

        return (sa instanceof JavadActivity) ? ((JavadActivity) sa).__(str)
                : str;
    }

    public JavadCanvasMapFragment() {
        this.showCurrentLocation(true);
    }

    @Override
    public View onCreateView(final LayoutInflater localLayoutInflater,
                             final ViewGroup viewGroup, final Bundle bundle) {

        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        final View localView = localLayoutInflater.inflate(
                R.layout.canvas_layout, viewGroup, false);
        DrawMap mapview = (DrawMap) localView.findViewById(R.id.drawcanvas);
        // Pushes the stored stakeout state and listener into the new canvas. A layout without
        // drawcanvas receives none of it.
        if (mapview != null) {
            mapview.setStakeoutMode(_isStakeuout);
            mapview.setStakeTargetType(_stakeoutType);
            mapview.setStakePosition(_target);
            mapview.setStakeLine(_target_c1, _target_c2, _target_show_second);
            mapview.setMapComponent(this);
            mapview.setMapItemClickListener(this._map_item_click_listener);
        }
        return localView;
    }

    /**
     * Finds the canvas in the hosting activity on every call instead of caching it, so it yields
     * null while detached. A pending point list is loaded here by the first call that finds the
     * canvas, and the pending state is reset so the list is loaded only once.
     */
    public DrawMap getMapView() {
        Activity sa = this.getActivity();
        if (sa == null)
            return null;
        DrawMap mapview = (DrawMap) sa
                .findViewById(R.id.drawcanvas);
        if (mapview != null && _shouldInitMapView) {
            mapview.setPoints(_initPoints, _initMapComplex, _initTriangles,
                    _initCompletition);
            _shouldInitMapView = false;
            _initPoints = null;
            _initMapComplex = null;
            _initTriangles = null;
            _initCompletition = null;
        }
        return mapview;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs the deferred load at most once and then drops it. The runnable calls setPoints
        // again, which forwards to the canvas if getMapView now finds it.
        if (initCompletion != null) {
            initCompletion.run();
        }
        initCompletion = null;

        Activity sa = getActivity();
        if (sa == null)
            return;

        // The zoom buttons look the canvas up on each click, so a click can also trigger a pending
        // load in getMapView. A button missing from the layout is left unwired.
        ImageView imgv = (ImageView) sa.findViewById(R.id.plusButton);
        if (imgv != null) {
            imgv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    DrawMap mapview = getMapView();
                    if (mapview != null) {
                        mapview.zoomIn();
                    }
                }

            });
        }

        imgv = (ImageView) sa.findViewById(R.id.minusButton);
        if (imgv != null) {
            imgv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    DrawMap mapview = getMapView();
                    if (mapview != null) {
                        mapview.zoomOut();
                    }
                }

            });
        }

        updateInterface();
    }

    /**
     * Shows the active action in the toolbar: its button gets the selected drawable and the other
     * three get the plain one. No action, or an action of any other type, resets all four. Each
     * view is looked up and skipped if the layout lacks it.
     */
    public void updateInterface() {
        Activity sa = getActivity();
        if (sa == null)
            return;

        BaseAction cact = getActiveAction();
        // Distance measuring also hides the status view and prompts with a toast.
        if (cact instanceof ScrLine) {
            if (getActivity().findViewById(R.id.lineButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.lineButton);
                img.setImageResource(R.drawable.selbtn_measline);
            }
            if (getActivity().findViewById(R.id.polyButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.polyButton);
                img.setImageResource(R.drawable.btn_poly);
            }
            if (getActivity().findViewById(R.id.areaButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.areaButton);
                img.setImageResource(R.drawable.btn_measarea);
            }
            if (getActivity().findViewById(R.id.textButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.textButton);
                img.setImageResource(R.drawable.btn_text);
            }
            if (getActivity().findViewById(R.id.statusView) != null) {
                View stv = getActivity().findViewById(R.id.statusView);
                stv.setVisibility(View.INVISIBLE);
            }
            ((JavadActivity) getActivity())
                    .showToastLong("Pick points on map to measure distance");
        } else if (cact instanceof ScrArea) {
            if (getActivity().findViewById(R.id.areaButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.areaButton);
                img.setImageResource(R.drawable.selbtn_measarea);
            }
            if (getActivity().findViewById(R.id.lineButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.lineButton);
                img.setImageResource(R.drawable.btn_measline);
            }
            if (getActivity().findViewById(R.id.polyButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.polyButton);
                img.setImageResource(R.drawable.btn_poly);
            }
            if (getActivity().findViewById(R.id.textButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.textButton);
                img.setImageResource(R.drawable.btn_text);
            }
            if (getActivity().findViewById(R.id.statusView) != null) {
                View stv = getActivity().findViewById(R.id.statusView);
                stv.setVisibility(View.INVISIBLE);
            }
        } else if (cact instanceof PolyAction) {
            if (getActivity().findViewById(R.id.polyButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.polyButton);
                img.setImageResource(R.drawable.selbtn_poly);
            }
            if (getActivity().findViewById(R.id.areaButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.areaButton);
                img.setImageResource(R.drawable.btn_measarea);
            }
            if (getActivity().findViewById(R.id.lineButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.lineButton);
                img.setImageResource(R.drawable.btn_measline);
            }
            if (getActivity().findViewById(R.id.textButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.textButton);
                img.setImageResource(R.drawable.btn_text);
            }
            ((JavadActivity) getActivity())
                    .showToastLong("Pick points on map to add line");
        } else if (cact instanceof TextAction) {
            if (getActivity().findViewById(R.id.polyButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.polyButton);
                img.setImageResource(R.drawable.btn_poly);
            }
            if (getActivity().findViewById(R.id.areaButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.areaButton);
                img.setImageResource(R.drawable.btn_measarea);
            }
            if (getActivity().findViewById(R.id.lineButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.lineButton);
                img.setImageResource(R.drawable.btn_measline);
            }
            if (getActivity().findViewById(R.id.textButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.textButton);
                img.setImageResource(R.drawable.selbtn_text);
            }
            ((JavadActivity) getActivity())
                    .showToastLong("Pick points on map to add text");
        } else {
            if (getActivity().findViewById(R.id.lineButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.lineButton);
                img.setImageResource(R.drawable.btn_measline);
            }
            if (getActivity().findViewById(R.id.areaButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.areaButton);
                img.setImageResource(R.drawable.btn_measarea);
            }
            if (getActivity().findViewById(R.id.polyButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.polyButton);
                img.setImageResource(R.drawable.btn_poly);
            }
            if (getActivity().findViewById(R.id.textButton) != null) {
                ImageView img = (ImageView) getActivity().findViewById(
                        R.id.textButton);
                img.setImageResource(R.drawable.btn_text);
            }
        }

        // Whatever the action, the line, poly and area buttons end up visible and the info button
        // gone. The text button's visibility is left as it was.
        if (getActivity().findViewById(R.id.lineButton) != null) {
            ImageView img = (ImageView) getActivity().findViewById(
                    R.id.lineButton);
            img.setVisibility(View.VISIBLE);
        }
        if (getActivity().findViewById(R.id.polyButton) != null) {
            ImageView img = (ImageView) getActivity().findViewById(
                    R.id.polyButton);
            img.setVisibility(View.VISIBLE);
        }
        if (getActivity().findViewById(R.id.areaButton) != null) {
            ImageView img = (ImageView) getActivity().findViewById(
                    R.id.areaButton);
            img.setVisibility(View.VISIBLE);
        }
        if (getActivity().findViewById(R.id.infoButton) != null) {
            View stv = getActivity().findViewById(R.id.infoButton);
            stv.setVisibility(View.GONE);
        }
        updateColorButton();
    }

    /**
     * Read by updateColorButton to choose the swatch color. This class only reads it.
     */
    public ArrayList<ComplexMapItem> selectedObjects;

    /**
     * Shows the color shared by every selected object, or the current drawing color when the
     * selection is null or empty. Mixed colors give Color.TRANSPARENT: for red, red, blue the loop
     * finds blue at index 2 and stops. A single selected object shows its own color.
     */
    public final void updateColorButton() {
        int sc = Color.TRANSPARENT;
        if (selectedObjects == null || selectedObjects.size() <= 0) {
            sc = MapValues.currentColor;
        } else {
            sc = selectedObjects.get(0).getColor();
            if (selectedObjects.size() > 1) {
                for (int i = 1; i < selectedObjects.size(); i++) {
                    if (sc != selectedObjects.get(i).getColor()) {
                        sc = Color.TRANSPARENT;
                        break;
                    }
                }
            }
        }
        ColorButton btn = (ColorButton) getActivity().findViewById(
                R.id.colorButton);
        if (btn != null)
            btn.setColor(sc);
    }

    /**
     * With no canvas, the list is parked in the _init fields with no complex items, mesh or
     * completion, and getMapView loads it later. A newer list replaces one that is still pending.
     */
    @Override
    public void setPoints(final List<MapItem> points) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.setPoints(points);
        } else {
            _shouldInitMapView = true;
            _initPoints = points;
            _initMapComplex = null;
            _initTriangles = null;
            _initCompletition = null;
        }
    }

    /**
     * When the view does not exist yet, the load is wrapped into initCompletion, and onStart runs
     * it. A later deferred call replaces an earlier one that has not run yet.
     */
    @Override
    public void setPoints(final List<MapItem> points,
                          final List<ComplexMapItem> mapcomplex, final TriangleMesh triangles,
                          final Runnable completion) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.setPoints(points, mapcomplex, triangles, completion);
        } else {
            initCompletion = new Runnable() {
                @Override
                public void run() {
                    setPoints(points, mapcomplex, triangles, completion);
                }
            };
        }
    }

    /**
     * This and the other forwarding operations are dropped, not queued, when getMapView finds no
     * canvas.
     */
    @Override
    public void deletePoint(MapItem item) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.deletePoint(item);
        }
    }

    @Override
    public void updateItem(MapItem item) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.updateItem(item);
        }
    }

    @Override
    public void updateComplex(ComplexMapItem cObject) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.updateComplex(cObject);
        }
    }

    @Override
    public void removeComplex(ComplexMapItem cObject) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.removeComplex(cObject);
        }
    }

    @Override
    public void setMapListener(MapEventListener mcb) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.setMapListener(mcb);
        }
    }

    /**
     * Falls back to 1.0 when there is no canvas.
     */
    @Override
    public double getTextSize() {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            return mapview.getTextSize();
        }
        return 1.0;
    }

    /**
     * Scroll and zoom events are not consumed. Returning false leaves them to other listeners.
     */
    @Override
    public boolean onScroll(ScrollEvent event) {
        return false;
    }

    @Override
    public boolean onZoom(ZoomEvent event) {
        return false;
    }

    @Override
    public boolean supportsArcAction() {
        return false;
    }

    @Override
    public void selectAtPoint(Coordinate position, SelectionRunnable callback) {

    }

    /**
     * Item indexes follow the array order: 0 zooms to all points, and 1 zooms to all points
     * including the location.
     */
    @Override
    public void zoomMenu() {
        final CharSequence[] items = {__("Zoom All Points"),
                __("Zoom All With Location")};

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle(__("Select Zoom"));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int item) {
                if (item == 0) {
                    zoomAllPoints();
                } else if (item == 1) {
                    zoomAll();
                }
            }

        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void setNorthDirection(float dir) {
    }

    /**
     * The toolbar does not change here. It reflects the new action only when updateInterface runs.
     */
    @Override
    public void setActiveAction(BaseAction act) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.setActiveAction(act);
        }
    }

    @Override
    public BaseAction getActiveAction() {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            return mapview.getActiveAction();
        }
        return null;
    }

    /**
     * The color lives in the static MapValues.currentColor, so every reader of that field shares
     * it, rather than it being held per fragment.
     */
    @Override
    public int getCurrentColor() {
        return MapValues.currentColor;
    }

    @Override
    public void setCurrentColor(int newColor) {
        MapValues.currentColor = newColor;
    }

    /**
     * Null when there is no canvas, which is distinct from an empty selection.
     */
    @Override
    public List<?> getSelectedObjects() {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            return mapview.getSelectedObjects();
        }
        return null;
    }

    /**
     * Stored even without a canvas, so onCreateView can apply it later.
     */
    @Override
    public void setStakeoutMode(boolean smode) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.setStakeoutMode(smode);
        }
        _isStakeuout = smode;
    }

    @Override
    public void setConvertAndFormat(ConvertAndFormat cws) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.setConvertAndFormat(cws);
        }

    }

    /**
     * Accepts a Coordinate, a PointMapItem or an osmdroid IGeoPoint. Any other type, or a missing
     * canvas, gives null. An IGeoPoint becomes a WGS84 coordinate with height 0. Each input is
     * copied first, so toCWSGrid below is applied to the copy and not to the caller's object.
     */
    @Override
    public Point convertToScreen(Object obj) {
        Point scr = null;
        Coordinate c = null;
        if (obj instanceof Coordinate) {
            c = ((Coordinate) obj).clone();
        } else if (obj instanceof PointMapItem) {
            c = ((PointMapItem) obj).getCoordinateClone();
        } else if (obj instanceof IGeoPoint) {
            IGeoPoint geo = (IGeoPoint) obj;
            c = Coordinate.WGS84Coordinate(geo.getLatitude(),
                    geo.getLongitude(), 0.0);
        }
        if (c == null)
            return scr;

        DrawMap mapview = getMapView();
        if (mapview != null) {
            ConvertAndFormat.getInstance().toCWSGrid(c);
            PointF fp = mapview.convertCoordinateToScreen(c);
            // The float screen point is truncated toward zero, so an x of 12.9 becomes 12.
            scr = new Point((int) fp.x, (int) fp.y);
        }
        return scr;
    }

    /**
     * Null when the canvas is missing. Otherwise the canvas maps the pixel position to a
     * coordinate.
     */
    @Override
    public Coordinate convertToMap(Point scrPoint) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            ConvertAndFormat.getInstance();
            return mapview.convertScreenToCoordinate(scrPoint.x,
                    scrPoint.y);
        }
        return null;
    }

    @Override
    public float getMapScale() {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            return (float) mapview.getMapScale();
        }
        return 0;
    }

    /**
     * The tolerance halves with each step of map scale: 20 divided by 2 to the power of the scale.
     * Scale 3 gives 20 / 8 = 2.5. Scale 0, which is also the value when there is no canvas, gives
     * 20.
     */
    @Override
    public double getSnapSize() {
        float scale = getMapScale();
        double rate = Math.pow(2, scale);
        return ((double) 20) / rate;
    }

    /**
     * Captures the canvas through its drawing cache, shrinks it to fit a 100-pixel box and writes
     * it as a PNG to fname. Any exception while copying or scaling leaves bitmap null, so nothing
     * is written. A file that cannot be opened is logged and skipped. The cache is switched off
     * again whether or not the copy succeeded.
     */
    @Override
    public void createSnapshot(final String fname) {
        View v1 = getMapView();

        Bitmap bitmap = null;
        if (v1 != null) {
            v1.setDrawingCacheEnabled(true);
            try {
                Bitmap orgimg = Bitmap.createBitmap(v1.getDrawingCache());
                bitmap = scaleDown(orgimg, 100, false);
            } catch (Exception ignored) {
            }
            v1.setDrawingCacheEnabled(false);
        }

        if (bitmap != null) {
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(fname);
                // PNG is lossless, so the quality value 90 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Scales so that the longer side equals maxImageSize and the aspect ratio is kept. With
     * 800x600 and 100, the ratio is min(0.125, 0.167) = 0.125, giving 100x75. Smaller images are
     * enlarged the same way: 50x40 becomes 100x80. Null or zero-sized input returns null before
     * any division happens.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        if (realImage == null)
            return null;
        if (realImage.getWidth() == 0 || realImage.getHeight() == 0)
            return null;

        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        // filter chooses bilinear filtering in createScaledBitmap.
        return Bitmap.createScaledBitmap(realImage, width, height,
                filter);
    }

    public SnapPoint getSnapPoint() {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            return mapview.getSnapPoint();
        }
        return null;
    }

    /**
     * Null when there is no canvas.
     */
    @Override
    public Coordinate snap(Coordinate mapPoint) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            return mapview.snap(mapPoint);
        }
        return null;
    }

    @Override
    public void showSnapPoint(float x, float y) {

        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.showSnapPoint(x, y);
        }
    }

    @Override
    public void hideSnapPoint() {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.hideSnapPoint();
        }
    }

    @Override
    public ComplexMapItem selectAtPoint(Coordinate position) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            return mapview.selectComplexAtPoint(position);
        }
        return null;
    }

    @Override
    public void addToSelection(ComplexMapItem cObject) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.addToSelection(cObject);
        }
    }

    @Override
    public void moveGripToPosition(GripPoint grip, Coordinate znew) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.moveGripToPosition(grip, znew);
        }
    }

    @Override
    public void setDrawTexts(final boolean isDrawTexts,
                             final boolean isDrawCodes, final boolean isDrawHeights) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.setDrawTexts(isDrawTexts, isDrawCodes, isDrawHeights);
        }
    }

    @Override
    public void moveToCurrentLocation() {
        DrawMap mapview = this.getMapView();
        if (mapview != null) {
            mapview.moveToCurrentLocation();
        }
    }

    @Override
    public void showCurrentLocation(boolean bEnabled) {
        DrawMap mapview = this.getMapView();
        if (mapview != null) {
            mapview.showCurrentLocation(bEnabled);
        }
    }

    /**
     * Shows the instrument tilt on the level view: both inclinations go through DEG2RAD.Rad2Deg,
     * then the view is redrawn. Does nothing when detached or when the layout has no level view.
     */
    @Override
    public void setLevels(LevelQ lvls) {
        Activity sa = this.getActivity();
        if (sa == null)
            return;

        DrawLevels lvv = (DrawLevels) sa.findViewById(R.id.levelView);
        if (lvv == null)
            return;
        lvv.setLevels(DEG2RAD.Rad2Deg(lvls.getInclinationX()), DEG2RAD.Rad2Deg(lvls.getInclinationY()));
        lvv.invalidate();
    }

    /**
     * INVISIBLE hides the level view but keeps its space in the layout.
     */
    @Override
    public void showLevels(boolean isShow) {
        Activity sa = this.getActivity();
        if (sa == null)
            return;

        DrawLevels lvv = (DrawLevels) sa.findViewById(R.id.levelView);
        if (lvv != null && isShow) {
            lvv.setVisibility(View.VISIBLE);
        } else if (lvv != null) {
            lvv.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void setLevelsSettings(boolean isCalibrated, boolean onCorrect,
                                  boolean auto_reject, boolean liftAndTilt, double maximumAngle) {
        Activity sa = this.getActivity();
        if (sa == null)
            return;

        DrawLevels lvv = (DrawLevels) sa.findViewById(R.id.levelView);
        if (lvv != null) {
            lvv.setIsCalibrated(isCalibrated);
            lvv.setCorrectMode(onCorrect, auto_reject, liftAndTilt);
            lvv.setMaximumAngle(maximumAngle);
        }
    }

    @Override
    public void setPositionAndDirection(double lat, double lon, double directon) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.setPositionAndDirection(lat, lon, directon);
        }
    }

    @Override
    public void setTsPositionAndDirection(double tlat, double tlon, double tdir,
                                          boolean isLock, double lat, double lon,
                                          boolean isShowDir) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.setTsPositionAndDirection(tlat, tlon, tdir, isLock, lat,
                    lon, isShowDir);
        }
    }

    @Override
    public void setLocationHidden(LocationVisibility hide) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.setLocationHidden(hide);
        }

    }

    @Override
    public void setPositionTracking(int type) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.setPositionTracking(type);
        }
    }

    /**
     * Falls back to 0 when there is no canvas.
     */
    @Override
    public int getPositionTracking() {
        int type = 0;
        DrawMap mapview = getMapView();
        if (mapview != null) {
            type = mapview.getPositionTracking();
        }
        return type;
    }

    /**
     * The listener is also kept in the field, so a canvas created later by onCreateView receives
     * it.
     */
    @Override
    public void setMapItemClickListener(MapItemClickListener mic) {
        this._map_item_click_listener = mic;
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.setMapItemClickListener(mic);
        }
    }

    /**
     * The finger position inside the dragged view, recorded at ACTION_DOWN. ACTION_MOVE adds the
     * finger's offset from this point to the view's margins.
     */
    public float sx, sy;

    /**
     * Drags a grip view over the canvas. Returns false only when there is no canvas. Every other
     * event, whether or not it is handled, is consumed.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) v
                .getLayoutParams();

        DrawMap mapview = this.getMapView();
        if (mapview == null)
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reapplies the unchanged layout parameters and records where inside the view the
                // finger landed. Touching anything other than a side grip hides the side grips
                // during the drag.
                v.setLayoutParams(lparams);

                sx = event.getX();
                sy = event.getY();

                if (!(v instanceof SideGripPoint)) {
                    GripManager.hideSideGrips();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Event coordinates are relative to the view, which moves with the finger, so the
                // difference from sx and sy is the step since the last move. With sx 20 and a new
                // x of 27, the left margin grows by 7.
                lparams.topMargin = (int) (lparams.topMargin + event.getY() - sy);
                lparams.leftMargin = (int) (lparams.leftMargin + event.getX()
                        - sx);

                v.setLayoutParams(lparams);

                // The map point under the view's center is the one that gets snapped and moved.
                Coordinate znew = convertToMap(new Point(lparams.leftMargin
                        + v.getWidth() / 2, lparams.topMargin +
                        v.getHeight() / 2));

                // First choice is the canvas snap. A hit shows the snap marker there and recenters
                // the grip on it.
                Coordinate czno = mapview.snap(znew);
                Point cscr = null;
                if (czno instanceof PointMapItem) {
                    cscr = convertToScreen(((PointMapItem) czno)
                            .getCoordinateClone());
                } else if ((czno instanceof Coordinate)) {
                    cscr = convertToScreen(czno);
                }

                if (cscr != null) {
                    mapview._snapPoint.X = cscr.x;
                    mapview._snapPoint.Y = cscr.y;
                    mapview._snapPoint.Visible = true;
                    mapview.invalidateDrawView();

                    lparams.topMargin = cscr.y - v.getHeight() / 2;
                    lparams.leftMargin = cscr.x - v.getWidth() / 2;

                    v.setLayoutParams(lparams);
                } else {
                    mapview._snapPoint.Visible = false;
                    Coordinate zno = znew.clone();
                    ArrayList<Coordinate> exsc = GripManager
                            .getExtensionPoints((GripPoint) v);
                    if (GripManager.alignPoint(((GripPoint) v).getCoordinate(),
                            zno, exsc, getSnapSize()) > -1) {
                        // The aligned point is turned into a GeoPoint from its lat and lon, so
                        // convertToScreen takes its IGeoPoint branch.
                        Point zp1 = convertToScreen(new GeoPoint(zno.lat(), zno
                                .lon()));

                        lparams.topMargin = zp1.y - v.getHeight() / 2;
                        lparams.leftMargin = zp1.x - v.getWidth() / 2;

                        v.setLayoutParams(lparams);
                        czno = zno;
                    }

                    mapview.invalidateDrawView();
                }
                v.invalidate();

                if (czno instanceof PointMapItem) {
                    ((PointMapItem) czno).getCoordinateClone();
                }

                // A side grip is moved with the raw, unsnapped coordinate.
                if (v instanceof SideGripPoint) {
                    mapview.moveSideGripToPosition((SideGripPoint) v, znew);
                    mapview.invalidate();
                } else {
                    GripPoint grip = (GripPoint) v;

                    // A point grip with no snap marker gets one more try: the intersection with
                    // the complex item at the raw point, within the snap size. A hit shows the
                    // marker, recenters the grip and replaces czno.
                    if (!mapview._snapPoint.Visible) {
                        // try find intersection with any complex item
                        Coordinate zsnap = GripManager.snapToIntersection(grip,
                                mapview.selectComplexAtPoint(znew), znew.clone(), getSnapSize());
                        if (zsnap != null) {
                            Point zp = convertToScreen(zsnap);
                            mapview._snapPoint.X = zp.x;
                            mapview._snapPoint.Y = zp.y;
                            mapview._snapPoint.Visible = true;
                            mapview.invalidateDrawView();

                            lparams.topMargin = zp.y - v.getHeight() / 2;
                            lparams.leftMargin = zp.x - v.getWidth() / 2;

                            v.setLayoutParams(lparams);
                            czno = zsnap;
                        }
                    }
                    // Moves to the best snapped coordinate, or to the raw one when no snap
                    // applied. The snapped coordinate is cloned so the grip receives its own copy.
                    moveGripToPosition(grip, czno != null ? czno.clone() : znew);
                    mapview.invalidate();
                }

                break;
            // On release the dragged position is committed and the snap marker is hidden. A side
            // grip commits both grips it joins and brings back both side and point grips. Any
            // other grip brings back only the side grips.
            case MotionEvent.ACTION_UP:
                if (v instanceof SideGripPoint) {
                    SideGripPoint sideGrip = (SideGripPoint) v;
                    mapview.setGripPosition(sideGrip.firstGrip);
                    mapview.setGripPosition(sideGrip.secondGrip);
                    mapview._snapPoint.Visible = false;
                    GripManager.showSideGrips(this);
                    GripManager.showPointGrips(this);
                    mapview.invalidateDrawView();

                } else {
                    if (v instanceof GripPoint) {
                        mapview.setGripPosition((GripPoint) v);
                    }
                    mapview._snapPoint.Visible = false;
                    GripManager.showSideGrips(this);
                    mapview.invalidateDrawView();

                }
                break;
        }
        return true;
    }

    /**
     * Stakeout setters store their values even without a canvas, so onCreateView can apply them
     * later.
     */
    @Override
    public void setStakeTargetType(int type) {
        DrawMap mapview = this.getMapView();
        if (mapview != null) {
            mapview.setStakeTargetType(type);
        }
        _stakeoutType = type;
    }

    @Override
    public void setStakePosition(Coordinate cg) {
        DrawMap mapview = this.getMapView();
        if (mapview != null) {
            mapview.setStakePosition(cg);
        }
        _target = cg;
    }

    @Override
    public void setStakeLine(Coordinate c1, Coordinate c2,
                             boolean doShowSecond) {
        DrawMap mapview = this.getMapView();
        if (mapview != null) {
            mapview.setStakeLine(c1, c2, doShowSecond);
        }
        _target_c1 = c1;
        _target_c2 = c2;
        _target_show_second = doShowSecond;
    }

    @Override
    public void zoomTarget() {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.zoomTarget();
        }
    }

    /**
     * Zooms on a copy of the item's coordinate.
     */
    @Override
    public void zoomTo(MapItem item) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.zoomTo(item.getCoordinateClone());
        }
    }

    @Override
    public void zoomTo(ArrayList<PointMapItem> items) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.zoomToPoints(items);
        }

    }

    @Override
    public void zoomAllPoints() {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.zoomAllPoints();
        }
    }

    @Override
    public void zoomAll() {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.zoomAll();
        }
    }

    @Override
    public void zoomIn() {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.zoomIn();
        }
    }

    @Override
    public void zoomOut() {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.zoomOut();
        }
    }

    @Override
    public void setCurrentSurfaceTriangle(int current_triangle) {
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.setCurrentSurfaceTriangle(current_triangle);
        }
    }

    @Override
    public void onTouchDown(float sx, float sy) {
    }

    @Override
    public void onTouchMove() {
    }

    @Override
    public void onTouchUp(float sx, float sy) {
    }

    /**
     * Passes the pause on to the canvas after the fragment's own handling.
     */
    @Override
    public void onPause() {
        super.onPause();
        DrawMap mapview = getMapView();
        if (mapview != null) {
            mapview.onPause();
        }
    }

    /**
     * Each database callback posts its work with runOnUiThread, which runs it immediately on the
     * UI thread or queues it when called from another thread. A detached fragment or a null item
     * is ignored.
     */
    @Override
    public void updateDbItem(final MapItem item) {
        if (getActivity() != null && item != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateItem(item);
                }

            });
        }
    }

    /**
     * Removal goes through deletePoint on the UI thread, with the same null checks.
     */
    @Override
    public void removeDbItem(final MapItem item) {
        if (getActivity() != null && item != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    deletePoint(item);
                }

            });
        }
    }

    /**
     * Complex items are removed through removeComplex in the same way.
     */
    @Override
    public void removeDbComplex(final ComplexMapItem item) {
        if (getActivity() != null && item != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    removeComplex(item);
                }

            });
        }
    }

}
