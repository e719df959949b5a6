/*
 * Shows a CAD drawing as a map: it opens the underlay drawing file named in the shared preferences
 * through the native TeighaDWGJni calls, copies job points, trajectories, complex shapes and a
 * triangle surface into that drawing, and turns touches into pan, pinch zoom, rotation, selection
 * and snapping for the active action. Most native drawing calls are queued with mView.queueEvent,
 * and popups and redraws of the overlay view go back to the UI thread through runOnUiThread.
 * Coordinates are converted to the current coordinate system first and reach native code as east,
 * north, height. The visible region is saved to the listener on pause and restored on resume. The
 * lists m_points, m_complex and selectedObjects are shared by snapping, selection and
 * highlighting.
 */
package com.eldenia.map.teigha;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.eldenia.cs.CS;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseAction;
import com.eldenia.map.CogoIntersection;
import com.eldenia.map.GripPoint;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.MapValues;
import com.eldenia.map.R;
import com.eldenia.map.SelectionRunnable;
import com.eldenia.map.SnapPoint;
import com.eldenia.map.StakePosition;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.TouchReactor;
import com.eldenia.map.TouchableWrapper;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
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
import com.opendesign.android.CadLayer;
import com.opendesign.android.TeighaDWGJni;
import com.opendesign.android.TeighaDwgView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One fragment carries the map, location, stakeout, touch and job-database observer roles. Each
 * role writes to the same native drawing and to the same lists and view fields.
 */
public class JavadTeighaMapFragment extends Fragment implements MapComponent,MapLocationServices,StakeoutComponent, TouchReactor,View.OnTouchListener, JobDbObserver
{
    /**
     * When this is non-null, taps and touch-downs feed snapped coordinates to it instead of
     * selecting items. selectAtPoint2 and the tap branch of onTouch run only while it is null.
     */
    public BaseAction activeAction = null;
    /**
     * Sent as the first argument of setStakeoutInfo; setStakeoutMode(false) sends -2 without
     * changing this field.
     */
    public int _stakeoutType = 0;
    /**
     * Stakeout point and line ends are stored after conversion to the current system (see
     * setStakePosition and setStakeLine), so updateStakeoutInfo can pass them unchanged.
     */
    public Coordinate _stakeoutPoint;
    public Coordinate _stakeoutLine1;
    public Coordinate _stakeoutLine2;

    /**
     * Corners of the current surface triangle, built by latLngForTrianglePoint from m_triangles.
     * They are null when no valid triangle is selected and are then sent as NaN.
     */
    public Coordinate _current_triangle_p1;
    public Coordinate _current_triangle_p2;
    public Coordinate _current_triangle_p3;

    /**
     * Complex items toggled into selection. updateComplex draws any member in gray, so the list
     * must be changed before that item is redrawn.
     */
    public ArrayList<ComplexMapItem> selectedObjects = new ArrayList<ComplexMapItem>();
    public TeighaDwgView mView;
    /**
     * Holds the points and trajectories passed through updateItem, and snap and pointSnap search
     * it. clearMap sets it to null, updateItem recreates it, and setPoints ignores new data while
     * it is non-empty.
     */
    public List<MapItem> m_points = new ArrayList<MapItem>();
    /**
     * Complex items that have been drawn. The selection methods require it to be non-null, and
     * some also require it non-empty, yet they iterate the listener's list rather than this one.
     */
    public List<ComplexMapItem> m_complex = new ArrayList<ComplexMapItem>();

    /**
     * Index of the current surface triangle; -1 means none. setCurrentSurfaceTriangle updates the
     * corners only when the index changes.
     */
    public int _current_triangle = -1;
    public TriangleMesh m_triangles;

    /**
     * Label flags, set together by setDrawTexts.
     */
    public boolean _drawNames = true;
    public boolean _drawCodes = false;
    public boolean _drawHeights = false;

    public MapItemClickListener _map_item_click_listener;

    /**
     * The listener set here takes precedence over the activity when an info popup is clicked.
     */
    @Override
    public void setMapItemClickListener(MapItemClickListener input)
    {
        _map_item_click_listener = input;
    }

    public Timer _timer;
    public Handler _timerEpochHandler;

    /**
     * Runs after the underlay file has been opened: it closes the progress dialog if one exists,
     * loads the drawing into the view, starts routing touches to this fragment and turns the
     * location display on.
     */
    public Handler mPdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            if (mPd != null)
                mPd.dismiss();
            if (mView!=null)
            {
                mView.onLoad();
                // onLoad is followed by a second null check before the view is used again;
                // onDestroy sets mView to null.
                if (mView==null)
                    return;
                mView.setOnTouchListener(JavadTeighaMapFragment.this);
                showCurrentLocation(true);

            }
        }
    };

    /**
     * Set once the underlay drawing has been opened, so onResume loads it into the view again.
     */
    public boolean fileOpened = false;
    /**
     * 0 idle, 1 one-finger pan, 2 pinch, 3 set by a double tap. The same value is passed to
     * mView.setDragMode.
     */
    public int mTouchMode = 0;
    /**
     * Raw screen position of the first finger at ACTION_DOWN; pan offsets are measured from it.
     */
    public PointF mTouchStart = new PointF();
    public PointF mTouchMid = new PointF();
    /**
     * Finger spacing at the last scale step. Each move scales by the new spacing divided by this
     * value, which is then replaced.
     */
    public float mTouchOldDist = 1.0f;
    /**
     * Angle in degrees between the first two pointers at the last rotate step.
     */
    public float mTouchOldRot = 0.0f;
    public ProgressDialog mPd;
    public PopupWindow infoPopup;
    /**
     * Positions of the first two pointers, recorded at the second finger down. A non-null value is
     * required before a three-finger move may rotate.
     */
    public float[] mTouchLastEvent = null;
    /**
     * Time of the last single-finger down, used for double-tap detection. It is -1 after a double
     * tap, so a third quick tap starts a new pan.
     */
    public long mTouchLastTime = -1;
    public MapEventListener mListener;
    /**
     * Set by onTouchMove and cleared by onTouchDown. While it is true, a lift is treated as the
     * end of a drag rather than a tap.
     */
    public boolean isMoving = false;
    public boolean showCurrentPosition = true;
    /**
     * Last received position in WGS84 latitude and longitude, stored before conversion.
     */
    public double currentLocLatitude;
    public double currentLocLongitude;
    /**
     * Converter set through setConvertAndFormat; when it is null, getConvertAndFormat falls back
     * to the shared instance.
     */
    public ConvertAndFormat _cws;

    /**
     * Translates a UI string key through the hosting JavadActivity. The key comes back unchanged
     * when the fragment is detached or hosted by any other activity.
     */
    public String __(String key) {
        Activity mActivity = this.getActivity();
        if (mActivity == null) {
            return key;
        }
        if (mActivity instanceof JavadActivity) {
            JavadActivity activity = (JavadActivity) mActivity;
            return activity.__(key);
        }
        return key;
    }

    /**
     * Returns the drawing view built in onCreate rather than inflating a layout. The touch
     * listener is attached here only when a progress dialog exists and is no longer showing;
     * otherwise mPdHandler attaches it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mPd!=null && !mPd.isShowing())
        {
            if (mView != null) {
                mView.setOnTouchListener(this);

            }
        }
        return this.mView;
    }

    /**
     * Path of the underlay drawing as read from the preferences, or the "123" default when none is
     * configured.
     */
    public String getFileName() {
        return mFile;
    }

    public String mFile;

    /**
     * Prepares the files the native drawing code reads from the app folder, creates the view,
     * starts the native library and opens the configured underlay file.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Copy the annotation font and the init data file from the resources to the app folder.
        File mFolder = FileFunctions.getAppFolder();
        // When no app folder is available the copy is skipped. Files that already exist are never
        // overwritten.
        if (mFolder!=null)
        {
            File fontFile = new File(mFolder, "txt.shx");
            if (!fontFile.exists())
                FileFunctions.copyRawFileToUserFolder(this.getActivity(), R.raw.txt, fontFile, false);

            File dataFile = new File(mFolder, "adinit.dat");
            if (!dataFile.exists())
                FileFunctions.copyRawFileToUserFolder(this.getActivity(), R.raw.adinit, dataFile, false);

        }

        // The view is created before TeighaDWGJni.init and before any file is opened, so the
        // handler and onResume always find a view to load into.
        mView = new TeighaDwgView(getActivity());

        TeighaDWGJni.init();
        // A retained fragment survives activity recreation, so the native drawing and the view
        // fields are kept across configuration changes.
        setRetainInstance(true);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (sharedPref==null)
            return;
        // "123" is the default used when the preference is missing; together with the exists check
        // below, it keeps open from being called without a file.
        mFile = sharedPref.getString("General.dwgUnderlay", "123");
        String sval=mFile;
        File f = new File(sval);

        if (!mFile.equals("123") && f.exists())

        {
            // Opening is posted to the UI thread. Once open returns, the handler message loads the
            // view and attaches the touch listener.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TeighaDWGJni.open(mFile);
                    fileOpened = true;

                    mPdHandler.sendEmptyMessage(0);

                }
            });

        }

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Resumes rendering, reloads an opened drawing, then restores the region that onPause saved
     * through the listener and regenerates the view on its render queue.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mView != null) {
            mView.onResume();
            if (fileOpened) {
                mView.onLoad();
            }

            mView.invalidate();

        }
        if (mListener != null) {
            MapRegion mapRegion = mListener.getMapRegion();
            if (mapRegion !=null) {
                // The region was stored as north, east, south, west in WGS84 and is passed back in
                // that order.
                zoomToBounds(mapRegion.north, mapRegion.east, mapRegion.south, mapRegion.west);
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        TeighaDWGJni.viewRegen();
                    }
                });

            }
        }

        if(null!=mView)
        {
            mView.getParent();

        }
    }

    /**
     * Converts the first (north, east) and second (south, west) WGS84 corners to the current
     * system, then passes the first corner's northing, the second's easting, the second's northing
     * and the first's easting. c[0] holds northing and c[1] easting after conversion.
     */
    public final void zoomToBounds(double north, double east, double south, double west) {
        ConvertAndFormat cws = this.getConvertAndFormat();
        Coordinate topLeft = Coordinate.WGS84Coordinate(north, east, 0);
        cws.toCWS(topLeft);
        Coordinate bottomRight = Coordinate.WGS84Coordinate(south, west, 0);
        cws.toCWS(bottomRight);
        TeighaDWGJni.zoomToBounds(topLeft.c[0], bottomRight.c[1], bottomRight.c[0], topLeft.c[1]);

    }


    /**
     * Scales the view by the factor on the render queue; factors above 1 zoom in and below 1 zoom
     * out. The drag mode is set to the pinch value and then back to idle after scaling.
     */
    public void zoom(final float scaleCoef)
    {
        if (mView==null)
            return;

        mView.queueEvent(new Runnable() {
            @Override
            public void run() {

                TeighaDWGJni.viewScale(scaleCoef);
                mView.setDragMode(2);
                mView.setDragMode(0);
            }
        });
    }

    /**
     * Saves the visible region before rendering pauses, but only while the view is visible and the
     * listener is set.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mView != null)
        {
            if ( mView.getVisibility() == android.view.View.VISIBLE ) {

                // Save the currently visible rectangle so that it can be restored on resume

                double[] point1 = TeighaDWGJni.convertPointToWorld(0,0);
                // Screen corners (0,0) and (width,height) are turned into world east, north,
                // height. A NaN east value means no valid transform yet, so nothing is saved.
                double[] point2 = TeighaDWGJni.convertPointToWorld(mView.getWidth(), mView.getHeight());
                if (!Double.isNaN(point1[0]) && !Double.isNaN(point2[0]))
                {
                    if (mListener!=null)
                    {
                        ConvertAndFormat cws = this.getConvertAndFormat();
                        // World results come back as east, north, height, while Coordinate takes
                        // north before east, hence the index order [1], [0], [2].
                        Coordinate topLeft=new Coordinate(cws.getCWS().csid,point1[1],point1[0],point1[2]);
                        Coordinate bottomRight=new Coordinate(cws.getCWS().csid, point2[1],point2[0],point2[2]);
                        cws.toWGS84(topLeft);
                        cws.toWGS84(bottomRight);

                        if (mListener!=null)
                        {
                             // The region is stored as north = top-left latitude, east =
                             // bottom-right longitude, south = bottom-right latitude and west =
                             // top-left longitude.
                             mListener.setMapRegion(new MapRegion(topLeft.lat(),bottomRight.lon(),bottomRight.lat(),topLeft.lon()));
                        }
                    }
                }
            }

            mView.onPause();
        }
    }

    /**
     * Timers are stopped only when the activity is finishing. The view, the native drawing and the
     * library are torn down on every destroy, and mView is set to null so later callbacks skip
     * their work.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (getActivity().isFinishing()) {
            if(_timerEpochHandler!=null) {
                _timerEpochHandler = null;
            }
            if(_timer!=null) {
                _timer.cancel();
                _timer = null;
            }
        }
        if (mView != null) {
            mView.onDestroy();
        }
        mView = null;
        TeighaDWGJni.close();
        TeighaDWGJni.finit();
    }

    /**
     * Distance in pixels between the first two pointers; the event must have at least two.
     * Example: pointers at (0,0) and (30,40) give 50.
     */
    public final float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Sets the point to the midpoint of the first two pointers, for example (10,20) and (30,60)
     * give (20,40).
     */
    public final void midPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Angle of the line from pointer 1 to pointer 0, in degrees from -180 to 180 through atan2.
     * Example: a difference of (10,10) gives 45.
     */
    public final float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Touch state machine for the drawing view: one finger pans, two fingers pinch, three fingers
     * also rotate, a quick double tap zooms, and a short tap selects or feeds the active action.
     */
    @Override
    public boolean onTouch(View view, final MotionEvent event) {

        Log.i("DWG", "onTouch started");
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                long currentTime = System.currentTimeMillis();
                mTouchStart.set(event.getRawX(), event.getRawY());
                // A second down within 250 ms while idle counts as a double tap, and only if the
                // view can rotate. Example: downs at 1000 and 1200 ms differ by 200, so the second
                // one is a double tap.
                if ((currentTime - mTouchLastTime < 250) && (mTouchMode == 0)
                        && TeighaDWGJni.viewCanRotate()) {
                    // Do a double click
                    if ((event.getPointerCount() == 1)
                            && (getActiveAction() == null)) {
                        if (mView != null) {
                            mView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    TeighaDWGJni.viewScale(2.0f);
                                }
                            });
                        }
                    }

                    mTouchMode = 3;
                    mView.setDragMode(3);
                    mTouchLastTime = -1;
                } else {
                    // Any other down starts a pan and records its time for the next double-tap
                    // check.
                    mTouchMode = 1;
                    mView.setDragMode(1);
                    mTouchLastTime = currentTime;
                }
                // Rotation data is cleared so that a later rotate must start from a fresh
                // second-finger down.
                mTouchLastEvent = null;
                break;
            }
            // A second finger switches to pinch only when the fingers are more than 10 px apart;
            // closer fingers leave the mode unchanged. The pointer positions and starting angle
            // are recorded either way.
            case MotionEvent.ACTION_POINTER_DOWN: {
                mTouchOldDist = spacing(event);
                if (mTouchOldDist > 10.0f) {
                    midPoint(mTouchMid, event);
                    mTouchMode = 2;
                    mView.setDragMode(2);
                }
                mTouchLastEvent = new float[4];
                mTouchLastEvent[0] = event.getX(0);
                mTouchLastEvent[1] = event.getX(1);
                mTouchLastEvent[2] = event.getY(0);
                mTouchLastEvent[3] = event.getY(1);
                mTouchOldRot = rotation(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                switch (mTouchMode) {
                    case 1: {
                        Log.i("Action", "Translate");
                        // The offset is measured in raw screen pixels from the first down. Offsets
                        // up to 3 dp on both axes do not move the preview, and ACTION_UP uses the
                        // same limit to tell a tap from a pan.
                        float tx = event.getRawX() - mTouchStart.x;
                        float ty = event.getRawY() - mTouchStart.y;
                        if ((Math.abs(tx) > dpToPx(3)) || (Math.abs(ty) > dpToPx(3))) {
                            if (mView != null) {
                                mView.setTranslation(tx, ty);
                            }
                        }

                        break;
                    }
                    case 2: {
                        // Each step scales by the ratio to the previous spacing, so the steps
                        // multiply. Example: 100 to 120 px gives 1.2, then 120 to 150 gives 1.25,
                        // 1.5 in total. Steps with a spacing of 10 px or less are skipped.
                        float newDist = spacing(event);
                        if (Math.abs(newDist) > 10f) {
                            float scale = newDist / mTouchOldDist;
                            Log.i("Action", "Scale");
                            TeighaDWGJni.viewScale(scale);
                            mTouchOldDist = newDist;
                        }
                        // Rotation needs exactly three pointers and a recorded second-finger down.
                        // The angle change since the last step is converted to radians and applied
                        // only when the view allows rotation.
                        if ((null != mTouchLastEvent) && (event.getPointerCount() == 3)) {
                            float newRot = rotation(event);
                            float r = newRot - mTouchOldRot;
                            Log.i("Action", "Rotate");
                            if(TeighaDWGJni.viewCanRotate()) {
                                TeighaDWGJni.viewRotate((float) Math.toRadians(r));
                            }
                            mTouchOldRot = newRot;
                        }
                        break;
                    }
                }

                // Every move redraws the overlay view and consumes the event.
                invalidateDrawView();

                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (mView == null) {
                    return false;
                }
                // The preview offset accumulated during the pan is read back from the view. Beyond
                // 3 dp it is committed to the native view, then the preview offset is reset and a
                // frame is rendered on the render queue.
                float tx = mView.getTx();
                float ty = mView.getTy();
                if ((Math.abs(tx) > dpToPx(3)) || (Math.abs(ty) > dpToPx(3))) {
                    TeighaDWGJni.viewTranslate(tx, ty);
                    mView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            mView.setTranslation(0, 0);
                            TeighaDWGJni.renderFrame();
                        }
                    });
                }
                else
                {
                    // A short tap with no drag and no active action selects. The raw screen
                    // position is made relative to the view by subtracting the view's on-screen
                    // location.
                    if (!isMoving && getActiveAction() == null) {
                        FrameLayout layout = (FrameLayout) getActivity().findViewById(R.id.maplayout);
                        if (layout != null && !(layout instanceof TouchableWrapper)) {
                            // If not moving, then it's a select.
                            int layoutOffset[] = new int[2];
                            mView.getLocationOnScreen(layoutOffset);
                            selectAtPoint2(event.getRawX() - layoutOffset[0], event.getRawY() - layoutOffset[1]);
                        }
                    } else if (!isMoving) {

                        // With a StakePosition action, the tapped world point is snapped on the
                        // render queue and the result is added on the UI thread. Snapped items
                        // also flash the snap marker at their screen position.
                        final BaseAction action = getActiveAction();
                        if (action != null && action instanceof StakePosition) {
                            int layoutOffset[] = new int[2];
                            mView.getLocationOnScreen(layoutOffset);
                            final double[] pos = TeighaDWGJni.convertPointToWorld((int)(event.getRawX() - layoutOffset[0]), (int)(event.getRawY() - layoutOffset[1]));
                            final double sc = TeighaDWGJni.getScale();

                            mView.queueEvent(new Runnable() {
                                @Override
                                public void run() {

                                    final Object obj = snap(pos[0], pos[1], pos[2], sc);

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ConvertAndFormat cws = getConvertAndFormat();
                                            if (obj != null && obj instanceof PointMapItem) {
                                                PointMapItem item = null;
                                                item = (PointMapItem) obj;
                                                Coordinate c = item.getCoordinateClone();
                                                cws.toCWS(c);
                                                ((StakePosition)action).addCoordinate(c);
                                                Point p = convertToScreen(c);
                                                if (null != p) {
                                                    showSnapPoint(p.x, p.y);
                                                }
                                            } else {
                                                if ((obj!=null) && (obj instanceof Coordinate)) {
                                                    Coordinate mapPt=((Coordinate)(obj)).clone();
                                                    cws.toCWS(mapPt);
                                                    ((StakePosition)action).addCoordinate(mapPt);
                                                    Point p = convertToScreen((Coordinate)(obj));
                                                    if (null != p) {
                                                        showSnapPoint(p.x, p.y);
                                                    }
                                                } else {
                                                    // With no snap result, the tapped world position is
                                                    // wrapped as north, east, height in the current
                                                    // system's id before it is added.
                                                    Coordinate c = new Coordinate(cws.getCWS().csid,
                                                            pos[1], pos[0], pos[2]);
                                                    cws.toCWS(c);
                                                    ((StakePosition)action).addCoordinate(c);
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
                // falls through to reset the touch state
            }
            // Lifting any finger, or completing ACTION_UP through the fall-through, returns to
            // idle. Lifting one finger of a pinch does not resume panning.
            case MotionEvent.ACTION_POINTER_UP: {
                mTouchMode = 0;
                mView.setDragMode(0);

                mTouchLastEvent = null;
                break;
            }
            default: {
                return true;
            }
        }
        return true;
    }

    /**
     * Converts dp to pixels using the horizontal dpi divided by the default density of 160.
     * Example: an xdpi of 320 gives a factor of 2, so 3 dp becomes 6 px.
     */
    public int dpToPx(int dp) {
        float density = getActivity().getResources().getDisplayMetrics().xdpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * density);
    }

    /**
     * Marks the gesture as a drag so the following onTouchUp does not act as a tap, and hides the
     * snap marker.
     */
    @Override
    public void onTouchMove() {
        isMoving = true;
        snapPoint.Visible = false;
        invalidateDrawView();
    }

    /**
     * Ends a touch given in view coordinates. After a drag it only redraws. With no active action
     * it selects and tells an UpdateMapAfterUserInteraction activity. Otherwise it snaps the point
     * on the render queue and adds the result to the active action on the UI thread.
     */
    @Override
    public void onTouchUp(final float x, final float y) {
        snapPoint.Visible = false;

        Log.i("DWG", "onTouchUp started");
        if (isMoving) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidateDrawView();
                }
            });
            return;
        }
        if (getActiveAction() == null) {
            if (!isMoving) {
                selectAtPoint2(x, y);
                if ((getActivity() instanceof UpdateMapAfterUserInteraction)) {
                    ((UpdateMapAfterUserInteraction) getActivity()).onUpdateMapAfterUserInteraction();
                }
            }
            return;
        }

        if (mView != null) {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The conversion and scale are read on the render queue, the same place every
                    // other queued native call runs.
                    final double[] pos = TeighaDWGJni.convertPointToWorld(x, y);
                    final double sc = TeighaDWGJni.getScale();
                    Log.i("DWG", "onTouchUp jni calls complete");
                    final Object obj = snap(pos[0], pos[1], pos[2], sc);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConvertAndFormat cws = getConvertAndFormat();
                            // A snapped point item is cloned and converted to the current system.
                            // A snapped Coordinate is passed as returned, and a plain tap point is
                            // built from the world position.
                            if (obj != null && obj instanceof PointMapItem) {
                                PointMapItem item = (PointMapItem) obj;

                                Coordinate c = item.getCoordinateClone();
                                cws.toCWS(c);
                                if (activeAction != null) {
                                    activeAction.addCoordinate(c);
                                }
                                invalidateDrawView();
                            } else {
                                if ((obj!=null) && (obj instanceof Coordinate)) {
                                    if (activeAction != null) {
                                        activeAction.addCoordinate((Coordinate)obj);
                                    }
                                    invalidateDrawView();
                                } else {
                                    Coordinate c = new Coordinate(cws.getCWS().csid,
                                            pos[1], pos[0], pos[2]);
                                    if (activeAction != null) {
                                        activeAction.addCoordinate(c);
                                    }
                                    invalidateDrawView();
                                }
                            }
                        }
                    });
                }
            });
        }
        Log.i("DWG", "onTouchUp ended");
    }

    /**
     * Finds what a world position (east, north) snaps to, searching in this order: point items in
     * m_points, vertices of complex items, then geometry in the drawing. The first match in list
     * order wins, not the nearest one. During a CogoIntersection action nothing snaps.
     */
    public final Object snap(double east, double north, double alt, double snapDistance) {

        BaseAction action = getActiveAction();

        if (action != null && (getActiveAction() instanceof CogoIntersection)) {
            // so that we don't snap to objects when doing cogo intersections.
            return null;
        }

        // Start time for a 100 ms budget. If the list searches take longer, the drawing snap below
        // is skipped.
        long mils = Calendar.getInstance().getTimeInMillis();

        if (m_points == null) {
            return null;
        }

        for (int i = 0; i < m_points.size(); i++) {
            if (m_points.get(i) instanceof PointMapItem) {
                PointMapItem item = (PointMapItem) m_points.get(i);
                Coordinate c = item.getCoordinateClone();
                getConvertAndFormat().toCWS(c);

                double distanceY = Math.abs(c.c[0] - north);
                double distanceX = Math.abs(c.c[1] - east);
                // The window is a square of half-width 20 × scale, not a circle. Example: scale
                // 0.05 gives 1.0, so a point 0.6 north and 0.9 east away matches, while one 1.2
                // east away does not.
                double threshold = 20 * snapDistance;
                if (distanceY < threshold && distanceX < threshold) {
                    return item;
                }
            }
        }
        Object obj = snapToComplexObject(east, north, alt, snapDistance);
        if (obj != null) {
            return obj;
        }

        if (Calendar.getInstance().getTimeInMillis() - mils > 100)
        {
            return null;
        }
        // Asks the drawing for a snap point near the position. A missing or short result, or a NaN
        // first value, means none was found.
        double[] point = TeighaDWGJni.layoutSnap(east, north, alt);

        if (point != null && point.length > 1 && !Double.isNaN(point[0]))
        {
            // The drawing returns east, north, height, reordered here into a north-first
            // Coordinate in the current system.
            return new Coordinate(getConvertAndFormat().getCWS().csid,point[1], point[0], point[2]);
        }
        return null;
    }

    // Snaps to point objects only.
    public Object pointSnap(double east, double north, double alt, double snapDistance) {
        if (m_points == null) {
            return null;
        }

        for (int i = 0; i < m_points.size(); i++) {
            if (m_points.get(i) instanceof PointMapItem)
            {
                PointMapItem item = (PointMapItem) m_points.get(i);
                Coordinate c = item.getCoordinateClone();
                getConvertAndFormat().toCWS(c);
                double distanceY = Math.abs(c.c[0] - north);
                double distanceX = Math.abs(c.c[1] - east);
                double threshold = 20 * snapDistance;
                if (distanceY < threshold && distanceX < threshold) {
                    return item;
                }
            }
        }
        return null;
    }

    //a function to extract points from complex objects for snapping

    public Object snapToComplexObject(double east, double north, double alt, double snapDistance) {

        long mils = Calendar.getInstance().getTimeInMillis();
        if (mListener == null) {
            return null;
        }
        try {
            List<ComplexMapItem> complexItemList = mListener.getComplexItems();
            if (complexItemList == null) {
                return null;
            }
            for (ComplexMapItem complexItem : complexItemList) {
                if (complexItem == null || complexItem.getVertices() == null)
                    continue;
                for (PointMapItem vertex : complexItem.getVertices()) {
                    if (vertex == null)
                        continue;
                    Coordinate c = vertex.getCoordinateClone();
                    getConvertAndFormat().toCWS(c);

                    double threshold = 20 * snapDistance;
                    double distanceY = Math.abs(north - c.c[0]);
                    double distanceX = Math.abs(east - c.c[1]);
                    if (distanceY < threshold && distanceX < threshold) {
                        return vertex;
                    }
                    if (Calendar.getInstance().getTimeInMillis() - mils > 100)
                        return null;
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Handles a tap at view coordinates with no active action. A point item hit opens its info
     * popup, a complex item hit toggles its selection, and a miss clears the whole selection.
     */
    public final void selectAtPoint2(final float x, final float y)
    {

        double[] pos = TeighaDWGJni.convertPointToWorld(x, y);
        final double sc = TeighaDWGJni.getScale();
        // The tap is converted to world east, north, height, and the current scale sets the snap
        // window for pointSnap.
        final Object obj = pointSnap(pos[0], pos[1], pos[2], sc);
        if (null!=obj && obj instanceof PointMapItem)
        {
            Coordinate c = ((PointMapItem) obj).getCoordinateClone();

            // The popup is built on the UI thread from the item's name and coordinate.
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showInfoPopup((PointMapItem)obj, getActivity(), new Point((int)x, (int)y));
                }
            });

        }
        if (null==obj) {
            ComplexMapItem complexObject = selectComplexAtPoint(x, y);
            if (complexObject != null) {
                Log.d("123", String.format("Selected %n", complexObject.getVertices().size()));
                if (selectedObjects == null) {
                    selectedObjects = new ArrayList<ComplexMapItem>();
                }
                if (selectedObjects.contains(complexObject)) {
                    selectedObjects.remove(complexObject);
                } else {
                    selectedObjects.add(complexObject);
                }
                updateComplex(complexObject);
            } else {
                // A copy is made so the list can be cleared before redrawing. updateComplex checks
                // selectedObjects, so each former member is then drawn in its own color instead of
                // gray.
                ArrayList<ComplexMapItem> tempList = new ArrayList<ComplexMapItem>(selectedObjects);
                selectedObjects.clear();
                for (ComplexMapItem o : tempList) {
                    updateComplex(o);
                }
                tempList.clear();
            }
        }
    }
    /**
     * Returns the first complex item from the listener's list that lies near a view point, or
     * null. A labelled single-vertex item is tested as a point, type 4 as a circle, and everything
     * else as a path.
     */
    public ComplexMapItem selectComplexAtPoint(float x, float y) {

        if (mListener == null)
            return null;
        if (m_complex == null || m_complex.size() == 0) {
            return null;
        }
        // The current scale sets the point window (80 × scale) and the path tolerance (50 × scale,
        // passed to PolyUtil in meters).
        double selectionDistance = TeighaDWGJni.getScale();
        List<ComplexMapItem> complexItemList = mListener.getComplexItems();
        if (complexItemList == null) {
            return null;
        }
        double pos[] = TeighaDWGJni.convertPointToWorld(x,y);
        ConvertAndFormat cws = this.getConvertAndFormat();
        double[] point1 = TeighaDWGJni.convertPointToWorld(0,0);
        double[] point2 = {Double.NaN, Double.NaN, Double.NaN};
        if (mView != null)
            point2 = TeighaDWGJni.convertPointToWorld(mView.getWidth(), mView.getHeight());
        // Falls back to 1.0 when the screen corners cannot be converted. Otherwise it is the
        // smaller side, in degrees, of the visible region in WGS84; the circle test uses 3000
        // times it. Example: a view 0.01° tall and 0.02° wide gives 0.01, so the circle tolerance
        // is 30.
        double latlng2WgsDistance = 1.0;
        if (!Double.isNaN(point1[0]) && !Double.isNaN(point2[0]))
        {
            if (mListener!=null)
            {
                Coordinate topLeft=new Coordinate(cws.getCWS().csid,point1[1],point1[0],point1[2]);
                Coordinate bottomRight=new Coordinate(cws.getCWS().csid, point2[1],point2[0],point2[2]);
                cws.toWGS84(topLeft);
                cws.toWGS84(bottomRight);


                latlng2WgsDistance = Math.min(
                        (Math.abs(topLeft.lat()-bottomRight.lat())),
                        (Math.abs(topLeft.lon()-bottomRight.lon())));
            }
        }


        for (ComplexMapItem complexItem : complexItemList) {
            if (complexItem.getVertices() == null) {
                continue;
            }

            // Each complex map item might be a point, so we'll have
            // the following options:
            // IF it's only one point, we'll consider it as a point map item
            // Otherwise, if it has a radius, we'll consider it as
            // a circle area map item.
            // Otherwise, we'll consider it as a linear map item.
            if (complexItem.getVertices().size() == 1 && !(complexItem.getName().equals(""))) {
                // This is a point map item
                Coordinate m_current_position = complexItem.getVertices().get(0).getCoordinateClone();
                getConvertAndFormat().toCWS(m_current_position);
                // The tap position is in world east, north order, so pos[1] is compared with the
                // item's first coordinate and pos[0] with its second. The window is a square of
                // half-width 80 × scale.
                double distanceY = Math.abs(m_current_position.lat() - pos[1]);
                double distanceX = Math.abs(m_current_position.lon() - pos[0]);
                if (distanceY < selectionDistance * 80
                        && distanceX < selectionDistance * 80) {
                    return complexItem;
                }
            } else if ((complexItem.getType() == 4) // Circle or arc
                    && complexItem.getVertices().size() > 0) // at least one
            // vertex
            {
                // getAngle serves as the circle radius here. Circles whose radius is below 80 ×
                // scale are skipped.
                if (complexItem.getAngle() < (selectionDistance * 80)) {
                    continue;
                }
                Coordinate radiusPoint = complexItem.getVertices().get(0)
                        .getCoordinateClone();
                ConvertAndFormat.getInstance().toCWS(
                        radiusPoint);

                double dbDistance = complexItem.getAngle();
                double deltaX = pos[1] - radiusPoint.c[0];
                double deltaY = pos[0] - radiusPoint.c[1];
                // Distance from the centre in current-system units. In a geographic system it is
                // multiplied by 111139 to turn degrees into meters before being compared with the
                // radius.
                double mouseDistance = Math.sqrt(deltaX * deltaX + deltaY
                        * deltaY);
                if (ConvertAndFormat.getInstance()
                        .isGeographicalCS(radiusPoint.csid)) {
                    mouseDistance *= 111139;
                }

                // A tap counts as a hit near the circumference or anywhere inside the tolerance
                // from the centre. Example: radius 100, tolerance 30 and distance 80 give |80 −
                // 100| = 20 < 30, so it is a hit.
                if (Math.abs(mouseDistance - dbDistance) < 3000 * latlng2WgsDistance) {
                    return complexItem;
                }
                if (mouseDistance < 3000 * latlng2WgsDistance) {
                    return complexItem;
                }
            } else {
                // The tap point and every vertex go to WGS84 so that PolyUtil.isLocationOnPath can
                // test the open polyline with a tolerance in meters.
                Coordinate vertex = new Coordinate(cws.getCWS().csid,
                        pos[1], pos[0], pos[2]);
                cws.toWGS84(vertex);

                ArrayList<PointMapItem> vertices = complexItem.getVertices();
                ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
                for (PointMapItem item : vertices) {
                    Coordinate latLng = item.getCoordinateClone();
                    cws.toWGS84(latLng);

                    latLngs.add(new LatLng(
                            latLng.lat(), latLng.lon()));
                }
                if (PolyUtil.isLocationOnPath(new LatLng(
                                vertex.lat(), vertex.lon()), latLngs, false,
                        selectionDistance * 50))
                {
                    return complexItem;
                }
            }
        }

        return null;
    }


    /**
     * Starts a touch at view coordinates. It always clears the drag flag. With an active action it
     * snaps the point on the render queue and shows the snap marker at the snapped screen
     * position.
     */
    @Override
    public void onTouchDown(final float x,
                            final float y) {

        Log.i("DWG", "onTouchDown started");
        isMoving = false;
        if (getActiveAction() == null) {
            return;
        }

        final double[] pos = TeighaDWGJni.convertPointToWorld(x, y);
        final double sc = TeighaDWGJni.getScale();
        // A null conversion hides the marker and stops here.
        if (pos == null) {
            snapPoint.Visible = false;
            invalidateDrawView();
            return;
        }

        if (mView == null) {
            return;
        }

        mView.queueEvent(new Runnable() {
            @Override
            public void run() {

                final Object obj = snap(pos[0], pos[1], pos[2], sc);

                final double p[];
                if (obj!=null && obj instanceof PointMapItem)
                {
                    PointMapItem item = (PointMapItem) obj;
                    Coordinate c = item.getCoordinateClone();
                    getConvertAndFormat().toCWS(c);

                    // A snapped point item is converted to the current system and projected to
                    // device pixels, with native code taking east, north, height. When nothing
                    // snaps, p stays null and the marker is left as it is.
                    p = TeighaDWGJni.convertPointToDevice(c.c[1], c.c[0],c.c[2]);
                } else {
                    if ((obj != null) && (obj instanceof Coordinate)) {
                        p = TeighaDWGJni.convertPointToDevice(((Coordinate)obj).c[1], ((Coordinate)obj).c[0], ((Coordinate)obj).c[2]);
                    } else {
                        p = null;
                    }
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("DWG", "onTouchDown jni calls complete");
                        if (p != null) {
                            showSnapPoint((float) p[0], (float) p[1]);
                        }

                        invalidateDrawView();
                    }
                });

            }
        });
    }


    /**
     * Projects a Coordinate or PointMapItem to screen pixels. Any other object gives null. The
     * height is passed as 0, and the fractions of the result are dropped by the int casts.
     */
    @Override
    public Point convertToScreen(Object on) {
        Coordinate c = null;
        if (on instanceof Coordinate) {
            c = ((Coordinate)on).clone();
        } else if (on instanceof PointMapItem) {
            c = ((PointMapItem)on).getCoordinateClone();
        }
        if (c == null) {
            return null;
        }
        ConvertAndFormat.getInstance().toCWS(c);
        double[] p = TeighaDWGJni.convertPointToDevice(c.c[1], c.c[0], 0);
        return new Point((int)p[0], (int)p[1]);
    }

    /**
     * Inverse of convertToScreen: a screen point becomes a north, east, height Coordinate in the
     * current system, using the shared converter's system id.
     */
    @Override
    public Coordinate convertToMap(Point p) {
        double pt[] = TeighaDWGJni.convertPointToWorld((float)p.x, (float)p.y);
        return new Coordinate(ConvertAndFormat.getInstance().getCWS().csid, pt[1], pt[0], pt[2]);
    }

    @Override
    public float getMapScale() {
        return (float)TeighaDWGJni.getScale();
    }

    /**
     * The same half-width of the square window that snap and pointSnap use. Example: scale 0.05
     * gives 1.0.
     */
    @Override
    public double getSnapSize() {
        double selectionDistance = TeighaDWGJni.getScale();

        return 20 * selectionDistance;
    }

    /**
     * Snaps a coordinate in any system to a point item only. It returns a clone of the item's
     * stored coordinate, which may be in another system, or null when no point item is within the
     * window.
     */
    @Override
    public Coordinate snap(Coordinate c) {
        // Only snaps to a point map item, not to a coordinate.
        Coordinate c2 = c.clone();
        ConvertAndFormat.getInstance().toCWS(c2);

        double scale = TeighaDWGJni.getScale();
        Object snap = pointSnap(c2.c[1], c2.c[0], c2.c[2], scale);
        if (snap != null && snap instanceof PointMapItem) {
            PointMapItem p = (PointMapItem)snap;
            return p.getCoordinateClone();
        }

        return null;
    }

    /**
     * Wires the activity's plus and minus buttons, when present, to zoom by 1.5 and 0.667, roughly
     * inverse steps (1.5 × 0.667 ≈ 1.0005).
     */
    @Override
    public void onStart() {

        super.onStart();
        if (getActivity().findViewById(R.id.plusButton) != null) {
            ((ImageView) getActivity().findViewById(R.id.plusButton))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            zoom(1.5f);

                        }
                    });
        }
        if (getActivity().findViewById(R.id.minusButton) != null) {
            ((ImageView) getActivity().findViewById(R.id.minusButton))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            zoom(0.667f);

                        }
                    });
        }
    }

    @Override
    public void zoomIn() {

        zoom(1.5f);
    }

    @Override
    public void zoomOut() {

        zoom(0.667f);
    }

    /**
     * Offers four zoom choices, handled by index: 0 fits all points, 1 fits the drawing, 2 fits
     * everything including the location, and 3 regenerates the view. Native calls run on the
     * render queue, and redraws return to the UI thread.
     */
    @Override
    public void zoomMenu()
    {

        if (mView == null)
            return;
        if (getActivity() == null)
            return;
        CharSequence types[] = new CharSequence[] {__("Zoom All Points"), __("Zoom All CAD"), __("Zoom All With Location"), __("Regen All")};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(__("Select Zoom"));

        builder.setItems(types, new DialogInterface.OnClickListener() {
            // The 'which' argument contains the index position
            // of the selected item
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (mView == null)
                    return;
                if (which == 0) {
                    zoomAllPoints();
                }
                else if (which == 1) {
                    mView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            TeighaDWGJni.zoomDrawing();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mView != null) {
                                        mView.invalidate();
                                    }
                                }
                            });

                        }
                    });
                } else if (which == 2)
                {
                    mView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            TeighaDWGJni.zoomAll();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mView != null) {
                                        mView.invalidate();
                                    }
                                }
                            });

                        }
                    });
                } else if (which == 3) {
                    mView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            TeighaDWGJni.viewRegen();
                        }
                    });
                }
            }
        });
        builder.create().show();
    }

    /**
     * Stores the flag. Disabling cancels and purges the timer when one exists; enabling starts
     * nothing here.
     */
    @Override
    public void showCurrentLocation(boolean bEnabled) {

        showCurrentPosition = bEnabled;

        if ((_timer != null)&&(!bEnabled)) {
            _timer.cancel();
            _timer.purge();
        }
    }

    /**
     * Moves the location marker. The WGS84 position is stored, converted to the current system and
     * sent as east, north, height. With tracking mode 1 the view is also centred on it.
     */
    @Override
    public void setPositionAndDirection(double lat, double lon, final double angle) {

        currentLocLatitude=lat;
        currentLocLongitude=lon;

        ConvertAndFormat cws = this.getConvertAndFormat();
        final Coordinate c = Coordinate.WGS84Coordinate(lat, lon, 0);
        cws.toCWS(c);

        if (mView != null) {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // A NaN angle is passed through unchanged. Any other angle in degrees is
                    // negated and converted to radians, so 90 becomes −π/2.
                    if (Double.isNaN(angle)) {
                        TeighaDWGJni.setLocationMarker(true, c.c[1], c.c[0], c.c[2],angle);
                    } else {
                        TeighaDWGJni.setLocationMarker(true, c.c[1], c.c[0], c.c[2],-angle*Math.PI/180.0);
                    }
                    if (mPositionTracking == 1) {
                        TeighaDWGJni.moveToCurrentLocation();
                    }
                }
            });
        }
        invalidateDrawView();

    }
    /**
     * Places a two-point marker. Both WGS84 points are converted to the current system and sent as
     * east, north, height, together with the visibility and line flags.
     */
    @Override
    public void setTsPositionAndDirection(double lat1, double lon1, final double angle, final boolean visible, double lat2, double lon2, final boolean pLine) {

        ConvertAndFormat cws = this.getConvertAndFormat();
        final Coordinate c1 = Coordinate.WGS84Coordinate(lat1, lon1, 0);
        final Coordinate c2 = Coordinate.WGS84Coordinate(lat2, lon2, 0);
        cws.toCWS(c1);
        cws.toCWS(c2);

        if (mView != null) {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    TeighaDWGJni.setTsLocationMarker(visible, c1.c[1], c1.c[0], c1.c[2], c2.c[1], c2.c[0], c2.c[2], pLine);
                }
            });
        }

    }

    /**
     * Redraws the activity's overlay view with id drawView and makes it visible. The snap marker
     * is drawn there, so every marker change calls this. Does nothing when detached or when the
     * view is absent.
     */
    public void invalidateDrawView() {

        if (getActivity() == null)
            return;
        View v = getActivity().findViewById(R.id.drawView);
        if (v != null) {
            v.invalidate();
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends one item to the native drawing and records it in m_points. Point items send id, name,
     * east, north, height and their database type. Trajectories send flat east, north, height
     * triples with type 6; two vertices give six values. Other item types are ignored.
     */
    @Override
    public void updateItem(final MapItem item) {

        final ConvertAndFormat cws = getConvertAndFormat();
        if (item instanceof PointMapItem) {
            final PointMapItem p = (PointMapItem) item;
            Coordinate c = p.getCoordinateClone();
            cws.toCWS(c);
            final double[] coords = new double[3];
            coords[0] = c.c[1];
            coords[1] = c.c[0];
            coords[2] = c.c[2];
            if (mView != null) {
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        TeighaDWGJni.updateItem(p.getDbId(), p.getName(), coords, p.getDbType());
                    }
                });
            }

            if (m_points == null) {
                m_points = new ArrayList<MapItem>();
            }

            // contains keeps an item from being listed twice when it is updated again.
            if (!m_points.contains(item)) {
                m_points.add(item);
            }

        } else if (item instanceof TrajectoryMapItem) {
            final TrajectoryMapItem p = (TrajectoryMapItem) item;
            // An empty trajectory is not sent but is still recorded in m_points below.
            if (p.getVertexCount() > 0) {
                final double[] coords = new double[p.getVertexCount() * 3];
                for (int i = 0; i < p.getVertexCount(); i++) {
                    Coordinate c = p.getVertexCoordinateClone(i);
                    cws.toCWS(c);
                    coords[i * 3 + 0] = c.c[1];
                    coords[i * 3 + 1] = c.c[0];
                    coords[i * 3 + 2] = c.c[2];
                }
                if (mView != null) {
                    mView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            TeighaDWGJni.updateItem(item.getDbId(), item.getName(),coords,6);
                        }
                    });
                }
            }
            if (m_points == null)
                m_points = new ArrayList<MapItem>();
            if (!m_points.contains(item))
                m_points.add(item);
        }
    }

    @Override
    public void setPoints(List<MapItem> points) {

        setPoints(points, null,null,null);
    }

    /**
     * Drops the point, complex and triangle lists and clears all native graphics. Because m_points
     * becomes null, the next setPoints call is accepted again.
     */
    public void clearMap()

    {
        if (m_points!=null)
            m_points=null;
        if (m_complex!=null)
            m_complex=null;
        m_triangles=null;
        TeighaDWGJni.clearGraphics();
    }

    /**
     * Loads a full data set. Three null arguments clear the map. A non-empty m_points ignores the
     * whole call, completion included. Native updates are queued, so completion runs before they
     * are drawn.
     */
    @Override
    public void setPoints(List<MapItem> points, List<ComplexMapItem> complex,
                          TriangleMesh triangles, Runnable completion) {

        if (points == null && complex == null && triangles == null) {
            clearMap();
            return;
        }

        if (m_points!=null && m_points.size()!=0)
        {
            return;
        }
        // The native drawing is told whether the current system is geographic before any item is
        // sent.
        TeighaDWGJni.setCsType(ConvertAndFormat.getInstance().getCWS().isGeographical());
        m_triangles = triangles;
        ConvertAndFormat cws = getConvertAndFormat();

        if (points != null) {
            for (MapItem item : points) {
                updateItem(item);
            }
        }

        if (complex != null) {
            for (ComplexMapItem item : complex) {
                updateComplex(item);
            }
        }

        if (triangles != null) {
            int[] intcolor = { Color.red(Color.LTGRAY), Color.green(Color.LTGRAY),
                    Color.blue(Color.LTGRAY) };
            // Each triangle is drawn as a closed polyline with ids from 10000 upwards, in light
            // gray. Triangles with fewer than nine coordinates are skipped.
            for (int i = 0; i < triangles.getNumberOfTriangles(); i++) {
                double[] triangle = triangles.getCoordinatesForTriangle(i);
                if (triangle == null || triangle.length < 9) {
                    continue;
                }
                // Twelve values: the three corners followed by the first corner again, so triangle
                // (A, B, C) becomes A, B, C, A.
                double[] rectCoord = new double[12];
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        rectCoord[(j * 3) + k] = triangle[(j * 3) + k];
                    }
                }
                // Add first point again, to connect it
                rectCoord[9] = rectCoord[0];
                rectCoord[9 + 1] = rectCoord[0 + 1];
                rectCoord[9 + 2] = rectCoord[0 + 2];

                TeighaDWGJni.addPoly(i + 10000, rectCoord, intcolor);
            }

        }

        if (completion!=null)
            completion.run();

    }

    /**
     * Removes a point or trajectory from the drawing on the render queue and from m_points.
     * Nothing happens once the view is gone.
     */
    @Override
    public void deletePoint(final MapItem point) {

        if (mView != null) {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    TeighaDWGJni.removePoint(point.getDbId(), point.getDbType());
                }
            });
            if (m_points != null)
                m_points.remove(point);
            mView.invalidate();
        }
    }

    @Override
    public void setMapListener(MapEventListener listener) {

        mListener = listener;
    }

    /**
     * Centres on a point item after converting it to the current system, then regenerates the
     * view. Other item types are ignored.
     */
    @Override
    public void zoomTo(MapItem item) {

        if (item instanceof PointMapItem) {
            PointMapItem aPointItem = (PointMapItem) item;
            Coordinate point1 = aPointItem.getCoordinateClone();

            ConvertAndFormat.getInstance().toCWS(point1);
            TeighaDWGJni.moveToLocation(point1.c[1], point1.c[0], point1.c[2]);
            if (mView != null) {
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        TeighaDWGJni.viewRegen();
                    }
                });
            }
        }
    }

    /**
     * Fits the view to point items. After the loop latN holds the smallest and latS the largest
     * latitude, lonW the smallest and lonE the largest longitude. They go to zoomToBounds as latS,
     * lonW, latN, lonE. Example: latitudes 10 and 12 with longitudes 20 and 21 give
     * zoomToBounds(12, 20, 10, 21).
     */
    @Override
    public void zoomTo(ArrayList<PointMapItem> items) {

        if (items != null && items.size() != 0)
        {

            Coordinate p1 = items.get(0).getCoordinateClone();
            ConvertAndFormat cws = ConvertAndFormat.getInstance();
            cws.toWGS84(p1);
            double latN=p1.lat();
            double latS=latN;
            double lonE=p1.lon();
            double lonW=lonE;
            for (int i = 1; i < items.size(); i++) {
                p1 = items.get(i).getCoordinateClone();
                cws.toWGS84(p1);
                if (latN > p1.lat())
                    latN= p1.lat();
                if (latS<p1.lat())
                    latS=p1.lat();
                if (lonW>p1.lon())
                    lonW=p1.lon();
                if (lonE<p1.lon())
                    lonE=p1.lon();
            }
            zoomToBounds(latS, lonW, latN, lonE);

        }
    }

    @Override
    public int getPositionTracking() {
        return mPositionTracking;
    }

    @Override
    public BaseAction getActiveAction() {
        return activeAction;
    }

    @Override
    public void setActiveAction(BaseAction action) {
        activeAction = action;
    }

    /**
     * The color lives in static MapValues, so every map component sees the same value.
     */
    @Override
    public int getCurrentColor() {
        return MapValues.currentColor;
    }

    @Override
    public void setCurrentColor(int currentColor) {
        MapValues.currentColor = currentColor;
    }

    /**
     * Redraws a complex item, gray when it is in selectedObjects and in its own color otherwise.
     */
    @Override
    public void updateComplex(ComplexMapItem cObject) {

        if (selectedObjects == null) {
            selectedObjects = new ArrayList<ComplexMapItem>();
        }

        if (selectedObjects.contains(cObject))
            updateComplex(cObject, true);
        else
            updateComplex(cObject, false);

    }

    /**
     * Draws a complex item by type and tracks it in m_complex. Vertices are flattened as east,
     * north, height in the current system, and the color is split into red, green and blue.
     */
    public void updateComplex(final ComplexMapItem cObject, boolean selected) {

        final ConvertAndFormat cws = getConvertAndFormat();
        double[] coords = new double[cObject.getVertices().size() * 3];
        for (int j = 0; j < cObject.getVertices().size(); j++) {
            Coordinate item =
                    cObject.getVertices().get(j).getCoordinateClone();
            cws.toCWS(item);
            coords[j * 3 + 0] = item.c[1];
            coords[j * 3 + 1] = item.c[0];
            coords[j * 3 + 2] = item.c[2];
        }
        int color = cObject.getColor();
        if (selected) {
            color = Color.GRAY;
        }

        final int[] colors = { Color.red(color), Color.green(color),
                Color.blue(color) };

        // Types 1 and 2 are sent with radius 0 and an empty label.
        if (cObject.getType() == 1 || cObject.getType() == 2) // Line or
        // polygon
        {
            if (mView != null) {
                final double[] coords1 = coords;
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        TeighaDWGJni.updateComplex((int) cObject.getDbId(), coords1,
                                colors, 0, "");
                    }
                });
            }

        } else if (cObject.getType() == 4) // Circle
        {
            // Circles are drawn only with a centre vertex and a positive radius. In a geographical
            // system the radius is converted to the current system.
            if (cObject.getVertices() != null
                    && cObject.getVertices().size() > 0 && cObject.getAngle() > 0) {

                PointMapItem item = cObject.getVertices().get(0);
                final double radius = cObject.getAngle();
                Coordinate c1 = item.getCoordinateClone();
                if (ConvertAndFormat.getInstance().isGeographicalCS(c1.csid)) {

                    // Two copies of the centre go to grid coordinates. One is moved north by the
                    // radius, both return to the current system, and their distance becomes the
                    // radius in that system's units.
                    Coordinate aPoint1=c1.clone();
                    Coordinate aPoint2=c1.clone();
                    ConvertAndFormat.getInstance().toCWSGrid(aPoint1);
                    ConvertAndFormat.getInstance().toCWSGrid(aPoint2);
                    aPoint1.c[0]+=radius;
                    ConvertAndFormat.getInstance().toCWS(aPoint1);
                    ConvertAndFormat.getInstance().toCWS(aPoint2);
                    final double newRadius=Math.sqrt((aPoint1.c[0]-aPoint2.c[0])*(aPoint1.c[0]-aPoint2.c[0])+(aPoint1.c[1]-aPoint2.c[1])*(aPoint1.c[1]-aPoint2.c[1]));
                    if (mView != null) {
                        final double[] coords1 = coords;
                        mView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                TeighaDWGJni.updateComplex((int) cObject.getDbId(),
                                        coords1, colors, newRadius,
                                        "circle");
                            }
                        });
                    }

                }
                else {

                    // In a non-geographic system the stored radius is passed unchanged.
                    if (mView != null) {
                        final double[] coords1 = coords;
                        mView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                TeighaDWGJni.updateComplex((int) cObject.getDbId(),
                                        coords1, colors, radius, "circle");
                            }
                        });
                    }
                }
            }
        } else if (cObject.getType() == 5) { // Arc
            if (mView != null) {
                final double[] coords1 = coords;
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        TeighaDWGJni.updateComplex((int) cObject.getDbId(),
                                coords1, colors, 0, "arc");
                    }
                });
            } else if (cObject.getVertices().size() == 1 && !cObject.getName().equals("")) {
                // This is a point map item
                // show it with a label

                double lineWidth = cObject.getLineWidth();

                PointMapItem item =
                        cObject.getVertices().get(0);
                Coordinate c1 = item.getCoordinateClone();
                c1.setAlt(c1.alt() + lineWidth);
                cws.toWGS84(c1);
                c1.c[0] += lineWidth ;
                cws.toCWS(c1);

                double zOffset = Math.abs(coords[1] - c1.n());

                final double zOffset1 = zOffset/1000.0;

                if (mView != null) {
                    mView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            TeighaDWGJni.updateComplex((int) cObject.getDbId(),
                                    coords, colors,zOffset1,
                                    cObject.getName());
                        }
                    });
                }
            }
        }

        // A frame render is queued after any update. Items of types other than 1, 2, 4 and 5 are
        // not drawn but are still tracked below.
        if (mView!=null)
        {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    TeighaDWGJni.renderFrame();
                }
            });

        }


        if (m_complex == null) {
            m_complex = new ArrayList<ComplexMapItem>();
        }
        if (!m_complex.contains(cObject))
            m_complex.add(cObject);
    }

    /**
     * Returns the live selection list, not a copy.
     */
    @Override
    public List<?> getSelectedObjects() {
        return selectedObjects;
    }

    /**
     * Removes the item from the native drawing at once and queues a render. m_complex and
     * selectedObjects keep the item.
     */
    @Override
    public void removeComplex(ComplexMapItem cObject) {

        TeighaDWGJni.removeComplex(cObject.getDbId());
        if (mView != null) {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    TeighaDWGJni.renderFrame();
                }
            });
        }
    }

    /**
     * Centres on the location marker, then regenerates the view on the render queue.
     */
    @Override
    public void moveToCurrentLocation() {
        TeighaDWGJni.moveToCurrentLocation();
        if (mView != null) {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    TeighaDWGJni.viewRegen();
                }
            });
        }
    }

    /**
     * Stores the stakeout type and resends all stakeout data with it.
     */
    @Override
    public void setStakeTargetType(int message)
    {

        _stakeoutType = message;
        updateStakeoutInfo();
    }
    @Override
    public void zoomTarget()
    {
        if (mView == null)
            return;
        mView.queueEvent(new Runnable() {
            @Override
            public void run()
            {
                TeighaDWGJni.zoomToTarget();
            }
        });
    }


    /**
     * Builds corner pointIndex (0 to 2) of a mesh triangle as a Coordinate in the current system's
     * id. The mesh values are used as stored, in the mesh's own order. Example: triangle 3, corner
     * 2 reads values 6, 7 and 8 of that triangle. Out-of-range triangles or a missing mesh give
     * null.
     */
    public Coordinate latLngForTrianglePoint(int triangle, int pointIndex)
    {

        if (m_triangles == null) {
            return null;
        }

        if (triangle < 0) {
            return null;
        }
        if (triangle >= m_triangles.getNumberOfTriangles()) {
            return null;
        }

        ConvertAndFormat cws = ConvertAndFormat.getInstance();

        double[] coords = m_triangles.getCoordinatesForTriangle(triangle);
        return new Coordinate(cws.getCWS().csid, coords[(pointIndex * 3) + 0],
                coords[(pointIndex * 3) + 1], coords[(pointIndex * 3) + 2]);
    }
    /**
     * Updates the stakeout triangle only when the index changes. An index of -1 or out of range
     * leaves all three corners null, and they are then sent as NaN.
     */
    @Override
    public void setCurrentSurfaceTriangle(int message)
    {

        if (message!=_current_triangle)
        {
            _current_triangle = message;

            _current_triangle_p1=latLngForTrianglePoint(_current_triangle,0);
            _current_triangle_p2=latLngForTrianglePoint(_current_triangle,1);
            _current_triangle_p3=latLngForTrianglePoint(_current_triangle,2);
            updateStakeoutInfo();


        }
    }

    /**
     * Stores a converted clone, so the caller's coordinate is not changed; null clears the target.
     * The stakeout data is resent either way.
     */
    @Override
    public void setStakePosition(Coordinate c) {

        if (c!=null){
            _stakeoutPoint=c.clone();
            ConvertAndFormat.getInstance().toCWS(_stakeoutPoint);
        }
        else {
            _stakeoutPoint=null;
        }


        updateStakeoutInfo();
    }

    /**
     * Stores converted clones of both line ends, null for a missing end, and resends the stakeout
     * data.
     */
    @Override
    public void setStakeLine(Coordinate start, Coordinate end, boolean showTarget)
    {

        _stakeoutLine1=(start!=null)?start.clone():null;
        _stakeoutLine2=(end!=null)? end.clone():null;
        if (_stakeoutLine1!=null)
            ConvertAndFormat.getInstance().toCWS(_stakeoutLine1);
        if (_stakeoutLine2!=null)
            ConvertAndFormat.getInstance().toCWS(_stakeoutLine2);
        updateStakeoutInfo();
    }

    /**
     * Packs six triples into 18 values: stakeout point, line start, line end and triangle corners
     * 1 to 3. Each triple is taken in the Coordinate's lat, lon, alt order, and a missing one
     * becomes three NaN. Example: only a point set gives values 0 to 2 filled and 3 to 17 NaN.
     */
    public void updateStakeoutInfo()
    {
        final double[] params = new double[18];
        if (_stakeoutPoint!=null)
        {
            params[0] = (_stakeoutPoint.lat());
            params[1] = (_stakeoutPoint.lon());
            params[2] = (_stakeoutPoint.alt());
        }
        else
        {
            params[0] = Double.NaN;
            params[1] = Double.NaN;
            params[2] = Double.NaN;
        }

        if (_stakeoutLine1!=null)
        {
            params[3] = (_stakeoutLine1.lat());
            params[4] = (_stakeoutLine1.lon());
            params[5] = (_stakeoutLine1.alt());
        }
        else
        {
            params[3] = Double.NaN;
            params[4] = Double.NaN;
            params[5] = Double.NaN;
        }

        if (_stakeoutLine2!=null)
        {
            params[6] = (_stakeoutLine2.lat());
            params[7] = (_stakeoutLine2.lon());
            params[8] = (_stakeoutLine2.alt());
        }
        else
        {
            params[6] = Double.NaN;
            params[7] = Double.NaN;
            params[8] = Double.NaN;
        }
        if (_current_triangle_p1!=null)
        {
            params[9] = (_current_triangle_p1.lat());
            params[10] = (_current_triangle_p1.lon());
            params[11] = (_current_triangle_p1.alt());
        }
        else
        {
            params[9] = Double.NaN;
            params[10] = Double.NaN;
            params[11] = Double.NaN;
        }
        if (_current_triangle_p2!=null)
        {
            params[12] = (_current_triangle_p2.lat());
            params[13] = (_current_triangle_p2.lon());
            params[14] = (_current_triangle_p2.alt());
        }
        else
        {
            params[12] = Double.NaN;
            params[13] = Double.NaN;
            params[14] = Double.NaN;
        }
        if (_current_triangle_p3!=null)
        {
            params[15] = (_current_triangle_p3.lat());
            params[16] = (_current_triangle_p3.lon());
            params[17] = (_current_triangle_p3.alt());
        }
        else
        {
            params[15] = Double.NaN;
            params[16] = Double.NaN;
            params[17] = Double.NaN;
        }

        if (mView != null) {
            mView.queueEvent(new Runnable() {
                @Override
                public void run()
                {
                    double[] a=params;
                    TeighaDWGJni.setStakeoutInfo(_stakeoutType, a);

                }
            });
        }
    }
    /**
     * The scale times 50000. Example: scale 0.002 gives 100.
     */
    @Override
    public double getTextSize() {
        return TeighaDWGJni.getScale() * 1000 * 50;
    }

    @Override
    public void setLevels(LevelQ lQ)
    {

    }

    @Override
    public void showLevels(boolean show)
    {

    }

    @Override
    public void setNorthDirection(float angle)
    {

    }

    /**
     * Shows the snap marker at screen pixels and hides it again after 1000 ms. Each call uses a
     * new one-shot Timer that cancels itself; the hide step posts to the UI thread and is skipped
     * once the fragment is detached.
     */
    @Override
    public void showSnapPoint(float x, float y) {

        snapPoint.X = x;
        snapPoint.Y = y;
        snapPoint.Visible = true;

        invalidateDrawView();
        final Timer hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                hideTimer.cancel();
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        snapPoint.Visible = false;
                        invalidateDrawView();
                    }
                });
            }
        }, 1000);
    }

    @Override
    public void hideSnapPoint()
    {

    }

    @Override
    public void moveGripToPosition(GripPoint gp, Coordinate c)
    {

    }

    //Function to show popup window when point is selected
    public final void showInfoPopup(final MapItem obj, final Activity context, Point p) {

        Resources r = getResources();

        if (infoPopup != null && infoPopup.isShowing()) {
            return;
        }

        // The size is 200 × 100 dp, converted to pixels with the display metrics.
        int infoPopupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, r.getDisplayMetrics());
        int infoPopupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, r.getDisplayMetrics());

        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.calckeys);
        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.map_popup, viewGroup);
        infoPopup = new PopupWindow(context);
        infoPopup.setContentView(popupView);
        infoPopup.setWidth(infoPopupWidth);
        infoPopup.setHeight(infoPopupHeight);
        infoPopup.setFocusable(true);
        infoPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        infoPopup.showAtLocation(popupView, Gravity.NO_GRAVITY, p.x + 30, p.y + 30);

        // Set the title of the popup window
        TextView title = ((TextView) popupView.findViewById(R.id.title));
        title.setText(obj.getName());
        Coordinate c = null;
        if (obj instanceof PointMapItem) {
            final PointMapItem pm = (PointMapItem) obj;
            c = pm.getCoordinateClone();
            ConvertAndFormat.getInstance().toCWS(c);
        } else if (obj instanceof AreaMapItem) {
            AreaMapItem am = (AreaMapItem) obj;
            c = am.getMeanCoordinate().clone();
            ConvertAndFormat.getInstance().toCWS(c);
        } else {
            return;
        }

        ConvertAndFormat cws = null;
        String snippetLat = "";
        String snippetLon = "";
        String snippetHeight = "";

        if (obj instanceof TrajectoryMapItem)
        {
            TrajectoryMapItem trajectory = (TrajectoryMapItem) obj;

            // Set the lat value
            ((TextView) popupView.findViewById(R.id.snippetLat)).setText(__("Trajectory"));

            //Set lon
            snippetLon = String.format(__("Contains %d points"), trajectory.getVertexCount());
            ((TextView) popupView.findViewById(R.id.snippetLon)).setText(snippetLon);

            //Set height
            TextView heightView = (TextView) popupView.findViewById(R.id.snippetHeight);
            ConvertAndFormat cws1 = this.getConvertAndFormat();
            // A trajectory's length is the sum of grid distances between consecutive vertices.
            // Pairs that are missing or fail conversion are skipped. Example: (0,0), (3,4), (3,10)
            // give 5 + 6 = 11.
            if (trajectory.getVertexCount() > 1)
            {
                double totalLength = 0;
                for (int i=0; i < trajectory.getVertexCount()-1; i++)
                {
                    Coordinate c1 = trajectory.getVertexCoordinateClone(i);
                    Coordinate c2 = trajectory.getVertexCoordinateClone(i+1);
                    if ((c1 == null) || (c2 == null))
                        continue;

                    c1 = c1.clone();
                    c2 = c2.clone();

                    if (cws1.toCWSGrid(c1) && cws1.toCWSGrid(c2))
                    {
                        double northDiff = c1.n()-c2.n();
                        double eastDiff = c1.e()-c2.e();
                        double dist = Math.sqrt(northDiff*northDiff+eastDiff*eastDiff);

                        totalLength = totalLength+dist;
                    }
                }

                try {

                    String dist = cws1.heightToStringWithUnits(totalLength);
                    snippetHeight = String.format(__("Length: %s"), dist);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                heightView.setText(snippetHeight);
            }
            else
            {
                heightView.setText("");
            }

        }
        else
        {
            cws = this.getConvertAndFormat();
            cws.toCWS(c);

            final String[] coordinates = cws.coordinateToStrings(c);

            // Coordinate labels come from the favorite coordinate system that matches the item's
            // system id when there is one, and from the current system otherwise.
            CS csFavorite = null;

            if (c.csid!=null)
                csFavorite = CSFavorites.getInstance().findCSFavorite(c.csid);

            String[] coordinateStrings;

            if (csFavorite != null) {
                coordinateStrings = cws.getShortCoordinateNamesForType(csFavorite.type);
            }
            else
            {
                coordinateStrings = cws.getCWSShortCoordinateNames();
            }


            // Set the lat value
            ((TextView) popupView.findViewById(R.id.snippetLat)).setText(String.format("%s: %s", coordinateStrings[0], coordinates[0]));
            // Set the lon value
            ((TextView) popupView.findViewById(R.id.snippetLon)).setText(String.format("%s: %s", coordinateStrings[1], coordinates[1]));
            // Set the height value
            ((TextView) popupView.findViewById(R.id.snippetHeight)).setText(String.format("%s: %s", coordinateStrings[2], coordinates[2]));

        }
        popupView.setClickable(true);

        // A click goes to the listener set on this fragment, else to a MapItemClickListener
        // activity, and then closes the popup.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_map_item_click_listener != null) {
                    _map_item_click_listener.onMapItemWindowClick(obj);
                } else {
                    if (getActivity() instanceof MapItemClickListener) {
                        ((MapItemClickListener) getActivity()).onMapItemWindowClick(obj);
                    }
                }
                infoPopup.dismiss();
            }
        });

    }

    /**
     * Position and visibility of the snap marker. They are shared with whatever draws it through
     * getSnapPoint and are changed on the UI thread.
     */
    public SnapPoint snapPoint = new SnapPoint();
    public SnapPoint getSnapPoint() {
        return snapPoint;
    }

    /**
     * Fits the view to all points on the render queue, then redraws on the UI thread if the view
     * still exists.
     */
    @Override
    public void zoomAllPoints()
    {

        if (mView==null)
            return;

        mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                TeighaDWGJni.zoomToPoints();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mView!=null)
                            mView.invalidate();
                    }});

            }
        });

    }
    @Override
    public void zoomAll()
    {
        if (mView==null)
            return;
        mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                TeighaDWGJni.zoomAll();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mView!=null)
                            mView.invalidate();
                    }});

            }
        });
    }


    @Override
    public void setLevelsSettings(boolean IsItForCalibration, boolean AppleCorrection, boolean RejectHeights, boolean LiftAndTilt, double TiltAngle)
    {

    }

    /**
     * Only HIDDEN has an effect: it removes the location marker. The next setPositionAndDirection
     * shows it again.
     */
    @Override
    public void setLocationHidden(LocationVisibility vis)
    {
        if (vis==LocationVisibility.HIDDEN)
        {
            if (mView != null) {
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run()
                    {
                        TeighaDWGJni.setLocationMarker(false, 0, 0, 0, 0);
                    }
                });
            }
        }
    }

    //Tracking functionality
    public int mPositionTracking = 0;
    @Override
    public void setPositionTracking(int message)
    {
        mPositionTracking = message;
        if (message == 0) {
            moveToCurrentLocation();
        }

    }

    /**
     * Job database changes go straight to the same update, delete and remove paths used by direct
     * callers.
     */
    @Override
    public void updateDbItem(final MapItem item) {
        updateItem(item);
    }

    @Override
    public void removeDbItem(MapItem item)
    {
        deletePoint(item);
    }

    @Override
    public void removeDbComplex(ComplexMapItem item) {
        removeComplex(item);
    }

    /**
     * Tests a map coordinate, in any system, against the listener's complex items with the same
     * point, circle and path rules as selectComplexAtPoint. The first hit goes to the runnable. It
     * returns without any call when the listener, runnable or m_complex is missing.
     */
    @Override
    public void selectAtPoint(final Coordinate point, final SelectionRunnable runnable) {

        ConvertAndFormat cws = ConvertAndFormat.getInstance();


        final Coordinate point1 = point.clone();
        // The coordinate is converted once to the current system. Its first value is compared with
        // each item's northing and its second with the easting.
        cws.toCWS(point1);

        if (mListener == null)
            return;
        if (runnable == null)
            return;

        if (m_complex == null) {
            return;
        }

        double selectionDistance = TeighaDWGJni.getScale();
        List<ComplexMapItem> complexItemList = mListener.getComplexItems();
        if (complexItemList == null) {
            return;
        }

        double[] realPoint1 = TeighaDWGJni.convertPointToWorld(0,0);
        double[] realPoint2 = {Double.NaN, Double.NaN, Double.NaN};
        if (mView != null)
            realPoint2 = TeighaDWGJni.convertPointToWorld(mView.getWidth(), mView.getHeight());
        double latlng2WgsDistance = 1.0;
        if (!Double.isNaN(realPoint1[0]) && !Double.isNaN(realPoint2[0]))
        {
            if (mListener!=null)
            {
                Coordinate topLeft=new Coordinate(cws.getCWS().csid,realPoint1[1],realPoint1[0],realPoint1[2]);
                Coordinate bottomRight=new Coordinate(cws.getCWS().csid, realPoint2[1],realPoint2[0],realPoint2[2]);
                cws.toWGS84(topLeft);
                cws.toWGS84(bottomRight);

                latlng2WgsDistance = Math.min(
                        (Math.abs(topLeft.lat()-bottomRight.lat())),
                        (Math.abs(topLeft.lon()-bottomRight.lon())));
            }
        }

        for (ComplexMapItem complexItem : complexItemList) {
            if (complexItem.getVertices() == null) {
                continue;
            }

            // Each complex map item might be a point, so we'll have
            // the following options:
            // IF it's only one point, we'll consider it as a point map item
            // Otherwise, if it has a radius, we'll consider it as
            // a circle area map item.
            // Otherwise, we'll consider it as a linear map item.
            if (complexItem.getVertices().size() == 1 && !(complexItem.getName().equals(""))) {
                // This is a point map item
                final Coordinate m_current_position = complexItem.getVertices().get(0).getCoordinateClone();
                getConvertAndFormat().toCWS(m_current_position);



                double distanceY = Math.abs(m_current_position.lat() - point1.lat());
                double distanceX = Math.abs(m_current_position.lon() - point1.lon());
                if (distanceY < selectionDistance * 80
                        && distanceX < selectionDistance * 80) {
                    runnable.run(complexItem);
                    return;
                }
            } else if ((complexItem.getType() == 4) // Circle or arc
                    && complexItem.getVertices().size() > 0) // at least one
            // vertex
            {

                if (complexItem.getAngle() < (selectionDistance * 80)) {
                    continue;
                }
                Coordinate radiusPoint = complexItem.getVertices().get(0)
                        .getCoordinateClone();
                ConvertAndFormat.getInstance().toCWS(
                        radiusPoint);

                double dbDistance = complexItem.getAngle();
                double deltaX = point1.c[0]
                        - radiusPoint.c[0];
                double deltaY = point1.c[1]
                        - radiusPoint.c[1];
                double mouseDistance = Math.sqrt(deltaX * deltaX + deltaY
                        * deltaY);
                if (ConvertAndFormat.getInstance()
                        .isGeographicalCS(radiusPoint.csid)) {
                    mouseDistance *= 111139;
                }

                if (Math.abs(mouseDistance - dbDistance) < 3000 * latlng2WgsDistance) {
                    runnable.run(complexItem);
                    return;
                }
                if (mouseDistance < 3000 * latlng2WgsDistance) {
                    runnable.run(complexItem);
                    return;
                }
            } else {
                Coordinate vertex = new Coordinate(cws.getCWS().csid,
                        point1.c[0], point1.c[1], point1.c[2]);
                cws.toWGS84(vertex);

                ArrayList<PointMapItem> vertices = complexItem.getVertices();
                ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
                for (PointMapItem item : vertices) {
                    Coordinate latLng = item.getCoordinateClone();
                    cws.toWGS84(latLng);

                    latLngs.add(new LatLng(
                            latLng.lat(), latLng.lon()));
                }
                if (PolyUtil.isLocationOnPath(new LatLng(
                                vertex.lat(), vertex.lon()), latLngs, false,
                        selectionDistance * 50)) {

                    runnable.run(complexItem);
                    return;
                }
            }
        }

        // When nothing was hit and a CogoIntersection is active, the drawing is asked for a line
        // at the converted point. The runnable gets that data only when it is non-empty.
        final BaseAction action = getActiveAction();
        if (action != null) {
            if (getActiveAction() instanceof CogoIntersection) {
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        double[] data = TeighaDWGJni.selectLine(
                                point1.c[1], point1.c[0],
                                point1.c[2]
                        );
                        if (data.length > 0) {
                            runnable.run(data);
                        }
                    }
                });
                return;
            }
        }
    }

    /**
     * Synchronous form of the selection above. It returns the first hit or null and needs a
     * non-empty m_complex. No line is requested from the drawing on a miss.
     */
    @Override
    public ComplexMapItem selectAtPoint(final Coordinate point)
    {

        ConvertAndFormat cws = ConvertAndFormat.getInstance();
        final Coordinate point1 = point.clone();
        cws.toCWS(point1);

        if (mListener == null) return null;
        if (m_complex == null) return null;
        if (m_complex.size() == 0) return null;

        double selectionDistance = TeighaDWGJni.getScale();
        List<ComplexMapItem> complexItemList = mListener.getComplexItems();
        if (complexItemList == null) return null;

        double[] realPoint1 = TeighaDWGJni.convertPointToWorld(0,0);
        double[] realPoint2 = {Double.NaN, Double.NaN, Double.NaN};
        if (mView != null)
            realPoint2 = TeighaDWGJni.convertPointToWorld(mView.getWidth(), mView.getHeight());
        double latlng2WgsDistance = 1.0;
        if (!Double.isNaN(realPoint1[0]) && !Double.isNaN(realPoint2[0])) {
            if (mListener!=null)
            {
                Coordinate topLeft = new Coordinate(cws.getCWS().csid,realPoint1[1],realPoint1[0],realPoint1[2]);
                Coordinate bottomRight = new Coordinate(cws.getCWS().csid, realPoint2[1],realPoint2[0],realPoint2[2]);
                cws.toWGS84(topLeft);
                cws.toWGS84(bottomRight);

                latlng2WgsDistance = Math.min(
                        (Math.abs(topLeft.lat()-bottomRight.lat())),
                        (Math.abs(topLeft.lon()-bottomRight.lon())));
            }
        }

        for (ComplexMapItem complexItem : complexItemList) {
            if (complexItem.getVertices() == null) continue;

            // Each complex map item might be a point, so we'll have
            // the following options:
            // IF it's only one point, we'll consider it as a point map item
            // Otherwise, if it has a radius, we'll consider it as
            // a circle area map item.
            // Otherwise, we'll consider it as a linear map item.
            if (complexItem.getVertices().size() == 1 && !(complexItem.getName().equals(""))) {
                // This is a point map item
                Coordinate m_current_position = complexItem.getVertices().get(0).getCoordinateClone();
                getConvertAndFormat().toCWS(m_current_position);


                double distanceY = Math.abs(m_current_position.lat() - point1.lat());
                double distanceX = Math.abs(m_current_position.lon() - point1.lon());
                if (distanceY < selectionDistance * 80
                        && distanceX < selectionDistance * 80) {

                    return complexItem;
                }
            } else if ((complexItem.getType() == 4) // Circle or arc
                    && complexItem.getVertices().size() > 0) // at least one vertex
            {
                if (complexItem.getAngle() < (selectionDistance * 80)) continue;
                Coordinate radiusPoint = complexItem.getVertices().get(0).getCoordinateClone();
                ConvertAndFormat.getInstance().toCWS(radiusPoint);

                double dbDistance = complexItem.getAngle();
                double deltaX = point1.c[0] - radiusPoint.c[0];
                double deltaY = point1.c[1] - radiusPoint.c[1];
                double mouseDistance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                if (ConvertAndFormat.getInstance().isGeographicalCS(radiusPoint.csid)) {
                    mouseDistance *= 111139;
                }

                if (Math.abs(mouseDistance - dbDistance) < 3000 * latlng2WgsDistance) {

                    return complexItem;
                }
                if (mouseDistance < 3000 * latlng2WgsDistance) {

                    return complexItem;
                }
            } else {
                Coordinate vertex = new Coordinate(cws.getCWS().csid, point1.c[0], point1.c[1], point1.c[2]);
                cws.toWGS84(vertex);

                ArrayList<PointMapItem> vertices = complexItem.getVertices();
                ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
                for (PointMapItem item : vertices) {
                    Coordinate latLng = item.getCoordinateClone();
                    cws.toWGS84(latLng);

                    latLngs.add(new LatLng(latLng.lat(), latLng.lon()));
                }
                if (PolyUtil.isLocationOnPath(new LatLng( vertex.lat(), vertex.lon()), latLngs, false, selectionDistance * 50)) {

                    return complexItem;
                }
            }
        }
        final BaseAction action = getActiveAction();
        if (action != null) {
            if (getActiveAction() instanceof CogoIntersection) {
            }
        }
        return null;
    }

    /**
     * Toggles an item in or out of selection and redraws it, gray while it is selected. Null is
     * ignored.
     */
    @Override
    public void addToSelection(ComplexMapItem mapItem) {

        if (mapItem != null) {
            Log.d("123", String.format("Selected %n", mapItem.getVertices().size()));
            if (selectedObjects == null) {
                selectedObjects = new ArrayList<ComplexMapItem>();
            }
            if (selectedObjects.contains(mapItem)) {
                selectedObjects.remove(mapItem);
            } else {
                selectedObjects.add(mapItem);
            }

            updateComplex(mapItem);

        }
    }

    @Override
    public void setDrawTexts(boolean drawNames, boolean drawCodes, boolean drawHeights) {

        _drawNames = drawNames;
        _drawCodes = drawCodes;
        _drawHeights = drawHeights;
    }

    @Override
    public boolean supportsArcAction() {
        return true;
    }

    /**
     * Leaving stakeout mode sends type -2 with no data on the render queue. Entering it sends
     * nothing here.
     */
    @Override
    public void setStakeoutMode(boolean isitforstakeout)
    {
        if (isitforstakeout==false)
        {
            if (mView!=null)
            {
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        double[] a=new double[0];
                        TeighaDWGJni.setStakeoutInfo (-2, a);

                    }
                });
            }
        }

    }
    /**
     * Opening the stream creates the file or truncates it. The stream is closed in finally whether
     * or not it opened, and failures are only logged.
     */
    @Override
    public void createSnapshot(String filename)
    {
        if (mView==null)
            return;
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(filename);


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

    @Override
    public void setConvertAndFormat(ConvertAndFormat cws) {
        _cws = cws;
    }

    /**
     * Methods that call ConvertAndFormat.getInstance() directly use the shared converter even when
     * one has been set here.
     */
    public ConvertAndFormat getConvertAndFormat() {
        if (_cws != null) {
            return _cws;
        }
        return ConvertAndFormat.getInstance();
    }

    /**
     * Switches a drawing layer on or off by its handle at once, then queues a frame render. mView
     * must be non-null.
     */
    public void updateCadLayer(CadLayer cadLayer)
    {
        final Boolean b= cadLayer.isOff();
        TeighaDWGJni.setLayer(cadLayer.getHandle(),b);

        mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                TeighaDWGJni.renderFrame();
            }
        });

    }
}
