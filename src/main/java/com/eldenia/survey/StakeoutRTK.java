/*
 * Drives a stakeout screen that guides the user from the current GNSS or total-station position to
 * a target point, line or surface, using a bull's-eye view, distance and direction texts, map
 * markers and audio cues. onResume wires the buttons and sensors and creates a 500 ms Timer whose
 * ticks call updateTableAndDraw. That method takes the latest epoch through getEpoch,
 * computeDttAndCoordinates, isFilterOK, optional averaging and computeStakeoutData, then updates
 * the texts, scale, map and audio. Targets are chosen through sub-activities that return to
 * onActivityResult, through map dialogs and through the next and nearest buttons, which all write
 * the shared SurveySettings singleton and then refresh the map and the DrawStakeout view.
 * Surveying a staked point goes through startSurveyButtonPressed, the SurveyModel callbacks and a
 * 1 s timer. closeActivity must run before the screen goes away, to cancel timers, stop a running
 * survey and unregister the sensor listener.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import com.eldenia.cogomath.SolarMath;
import com.eldenia.cogomath.StakeoutMath;
import com.eldenia.cogomath.StakeoutTaskResult;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.TSModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jmate.communication.JMateMeasurement;
import com.eldenia.jmate.communication.JMateModel;
import com.eldenia.levels.DrawLevels;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.teigha.JavadTeighaMapFragment;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.StakeoutInfo;
import com.eldenia.storage.SurfaceTriangles;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.gui.PointsFragment;
import com.eldenia.survey.old.StakeoutActivity;
import com.eldenia.utils.CoordinateFormat;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ScreenSizeUtils;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapLayers;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TrajectoryMapItem;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs inside the host activity passed to the constructor and reaches views through findViewById
 * and the activity through _activity. It listens to the accelerometer and magnetometer, to survey
 * status changes, to course-up toggles from the bull's-eye view and to the coordinate picker
 * dialog. All stakeout choices (mode, target, line, scale, magnet and averaging flags) live in the
 * SurveySettings singleton rather than in this object, so other screens see the same state.
 */
public class StakeoutRTK extends BaseSurveyStakeoutFromActivity implements SensorEventListener,
        SurveyStatusChangeListener, OnCourseUpChangeListener, CoordsPickerDialog.CoordsPickerListener
{
    /**
     * Static flag set in onResume and cleared in closeActivity. isActive() exposes it, so other
     * code can ask whether a stakeout screen is live without holding a reference to it.
     */
    public static boolean _isActive = false;
    /**
     * Fixed view id given to the DrawStakeout instance, so that createDrawStakeout can find an
     * earlier instance in the layout and remove it before adding a new one.
     */
    public static int drawId = 1005;

    /**
     * Passed inverted to setSimpleMode in onResume.
     */
    public boolean dMode = false;

    public int _error_count = 0;
    public int _phase = 0;

    public SensorManager _SensorManager;
    public Sensor _accelerometer;
    public Sensor _magnetometer;
    /**
     * Latest accelerometer and magnetometer readings. onSensorChanged needs both arrays before it
     * can compute an azimuth.
     */
    public float[] mGravity;
    public float[] mGeomagnetic;
    public GeomagneticField _gf = null;
    /**
     * Device heading in degrees from the phone sensors. It is converted from getOrientation's
     * radians, so it lies in -180..180.
     */
    public double _azimuth;

    /**
     * Bull's-eye view, rebuilt by createDrawStakeout. It stays null while the bull's-eye is turned
     * off, so every use of it is guarded.
     */
    public DrawStakeout _drawStakeout;
    public boolean _isUseDrawStakeout;
    /**
     * Set in onResume and again in createDrawStakeout by comparing two thirds of the display
     * height and width. In landscape, updateTextCoordinate puts coordinate names and values in
     * separate views.
     */
    public boolean _isLandscape;
    public boolean _isSmallScreen = false;
    public boolean _isMiddleScreen = false;

    /**
     * One-second timer that runs only while a survey is in progress (see startDoSurvey).
     * SurveyStoppedOK and closeActivity cancel it and set it to null.
     */
    public Timer _elapsedTimeTimer;
    public Handler _elapsedTimeHandler;

    /**
     * _timer calls updateTableAndDraw every 500 ms through _timerHandler. _time is a backlog in
     * milliseconds that makes later ticks skip their work after a slow update.
     */
    public Timer _timer;
    public Handler _timerHandler;
    public int _time;

    /**
     * Status bar icon updater. onResume connects it and closeActivity disconnects it.
     */
    public StatusBarUpdater _status_bar_updater;

    /**
     * Lock object for updateTableAndDraw. It is built with new String, so it is a distinct object
     * and not the interned empty literal that unrelated code could also lock on. onResume replaces
     * it with a fresh instance.
     */
    public String _updateTableAndDrawMutex = new String("");

    /**
     * While false, setTextErrors overwrites the value texts with --- in grey instead of only
     * greying the values it already shows.
     */
    public boolean _hadTextData = false;
    /**
     * Set by closeActivity before it stops a running survey, so that SurveyStoppedOK does not
     * restore the stakeout controls on a screen that is closing.
     */
    public boolean _isInCloseActivity;

    /**
     * CWS grid coordinate of the target at the time _pointsAround was last gathered. setScale
     * gathers the points again only when the target has moved more than 2 units from it.
     */
    public Coordinate _ct;
    public ArrayList<SelectedPoint> _pointsAround; //Points shown around the target in the bull's eye view

    public boolean setTarget = true;

    /**
     * Icon currently shown on the average button, recorded by setTextAndImageForAverageButton.
     * average() compares against it so the button is redrawn only when the progress icon changes.
     */
    public int _averageButtonIconId = 0;

    /**
     * Result of computeDttAndCoordinates: the plan distance to the target plus the same epoch
     * position as a CWS grid copy and a WGS84 copy. NaN and null stay in place when the epoch is
     * missing or a conversion fails.
     */
    public class DttAndCoordinates
    {
        public double dtt = Double.NaN;
        public Coordinate ccws = null;
        public Coordinate cwgs84 = null;

        public DttAndCoordinates()
        {
        }
    };

    /**
     * Values for one update, filled by computeStakeoutData and read by setTextsStakeout,
     * updateScaleInDrawStakeout and audioStakeout. Every field starts as NaN and stays NaN when it
     * cannot be computed, for example when there is no course or no target. Readers test
     * Double.isNaN before using a field.
     */
    public class StakeoutData
    {
        public double dtt = Double.NaN;
        public double ntt = Double.NaN;
        public double ett = Double.NaN;
        public double cttDeg = Double.NaN;
        public double dH = Double.NaN;
        public double along = Double.NaN;
        public double across = Double.NaN;
        public double difAlong = Double.NaN;
        public double difAcross = Double.NaN;
        /**
         * Target offset relative to the current course. ahead_back is positive when the target
         * lies in front; left_right is positive when it lies to the left.
         */
        public double ahead_back = Double.NaN;
        public double left_right = Double.NaN;
        public double courseDeg = Double.NaN;
        /**
         * Course minus bearing to the target, wrapped into 0..360 degrees.
         */
        public double dC = Double.NaN;
    };


    /**
     * When true, the generic action button takes the place of the survey button, a survey press
     * always starts a survey, and setTargetName writes a single-line title.
     */
    public boolean _isActionInsteadofSurvey;

    /**
     * Only stores the flags. Views, sensors and timers are set up later in onResume and
     * createDrawStakeout, so nothing here touches the layout.
     */
    public StakeoutRTK(JavadActivity activity, boolean dMode, boolean isUseDrawStakeout, boolean isActionInsteadofSurvey) {
        super(activity);

        this.dMode = dMode;
        _isUseDrawStakeout = isUseDrawStakeout;
        _isActionInsteadofSurvey = isActionInsteadofSurvey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Together with _prevErrorSound, throttles the filter-error sound in isFilterOK.
     */
    public long _prevErrorSoundTime = 0;
    public String _prevErrorSound;

    /**
     * Rebuilds all wiring each time the screen comes back: status bar, orientation, bull's-eye,
     * button listeners, text sizes and labels, sensors, survey listener and levels view. Buttons
     * that open sub-screens set _isSwitchingIntoSubView; on the return it makes this method skip
     * the compass check and the MultiRTK sync, and it is cleared at the end.
     */
    @Override
    public void onResume() {
        super.onResume();

        _isActive = true;
        _isInCloseActivity = false;

        // connect to the status bar icons
        _status_bar_updater = StatusBarUpdater.getInstance();
        _status_bar_updater.connectToActivity(_activity, null);

        SurveySettings settings = SurveySettings.getInstance();

        // A new lock object on each resume, so a run still holding the old lock does not block the
        // next one.
        _updateTableAndDrawMutex = new String("");

        DisplayMetrics metrics = new DisplayMetrics();
        _activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Landscape when two thirds of the width exceeds two thirds of the height. The +40 on both
        // sides does not change the result. Example 1280x800: 533+40 < 853+40, so landscape.
        _isLandscape = (((metrics.heightPixels * 2 / 3) + 40) < ((metrics.widthPixels * 2 / 3) + 40));

        _isSmallScreen = ScreenSizeUtils.isSmallScreen(_activity);
        _isMiddleScreen = ScreenSizeUtils.isMiddleScreen(_activity);

        // Rebuild the bull's-eye before showing or hiding its layout. createDrawStakeout also
        // starts the update timer and wires the zoom buttons, so it must run on every resume.
        createDrawStakeout();
        if(_isUseDrawStakeout)
            showBullEye();
        else
            hideBullEye();

        _hadTextData = false;


        ReceiverModel.SurveyingDevice surveyingDevice = ReceiverModel.getSurveyingDevice();
        // With a total station as the surveying device, remote TS surveying is switched on in
        // settings and on the model, which is cast to TSModel on that basis.
        if(surveyingDevice == ReceiverModel.SurveyingDevice.TS)
        {
            settings._ts_enable_remote_survey = true;

            ((TSModel)ReceiverModel.getInstance()).setRemoteTSSurveying(true);
        }

        Button buttonTargetType = (Button)findViewById(R.id.buttonTargetType);
        if(buttonTargetType != null)
        {
            setTargetTypeText();
            // Toggles between point and line stakeout. Before switching to line mode, the current
            // point target is cloned into _target_point; switching back restores it from there, so
            // the chosen point survives a trip through line mode.
            buttonTargetType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _isSwitchingIntoSubView = true;

                    SurveySettings settings = SurveySettings.getInstance();

                    if(settings.isPointStakeout())
                    {
                        if(settings.getTarget() != null)
                            settings._target_point = settings.getTarget().clone();
                        settings.setLineStakeoutMode();
                        settings.setLineTargetBySettings();
                    }
                    else
                    {
                        settings.setPointStakeoutMode();
                        if(settings._target_point != null)
                            settings.setTarget(settings._target_point.clone());
                    }

                    // Passing the same button as both new and previous type reruns the refresh
                    // chain for the new mode without changing the survey type.
                    surveyTypeChanged(settings._surveyButton, settings._surveyButton);
                }
            });
        }

        SurveySettings.SurveyButton surveyButton = settings._surveyButton;
        // Applies the stored survey type to labels, table rows and the map target on every resume.
        surveyTypeChanged(surveyButton, surveyButton);

        View buttonSelectPoint = getButtonSelectPoint();
        if(buttonSelectPoint != null)
        {
            // Opens the target picker for the current mode with the request code onActivityResult
            // expects: 325 for a point, 321 for a line, 322 for a surface.
            buttonSelectPoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _isSwitchingIntoSubView = true;

                    SurveySettings settings = SurveySettings.getInstance();

                    if(settings.isPointStakeout()) {
                        SelectPoint2Activity.setProjectAndIP(null, null);

                        Intent intent = new Intent(_activity, SelectPointActivityIdenticalPoints.class);
                        intent.putExtra("SelectOnly", "yes");
                        intent.putExtra("SelectType", "design");
                        // The extras ask the picker to select design points only, to preselect the
                        // current target and to work in the current CWS. --- stands for "no
                        // target".
                        intent.putExtra("PointName", settings.getTarget() != null ? settings.getTarget().name : "");
                        intent.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());

                        intent.putExtra("SelectedPointName", settings.getTarget() != null ? settings.getTarget().name : "---");
                        intent.putExtra("SelectMode", "TARGET");

                        boolean isDXFMap = (MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.DXF);

                        // With a DXF map provider, the picker is told not to initialise its own
                        // map.
                        if (isDXFMap)
                            intent.putExtra("InitMap", false);

                        _activity.startActivityForResult(intent, 325);
                    }
                    else if(settings.isLineStakeout())
                    {
                        Intent intent = new Intent(_activity, StakeoutLineTargetActivity.class);
                        boolean isDXFMap = (MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.DXF);
                        if(isDXFMap)
                            intent.putExtra("InitMap", false);
                        _activity.startActivityForResult(intent, 321);
                    }
                    else if(settings.isSurfaceStakeout())
                    {
                        Intent intent = new Intent(_activity, StakeoutSurfaceTargetActivity.class);
                        _activity.startActivityForResult(intent, 322);
                    }
                }
            });
        }

        setStakeoutTextAppearance();
        setStakeoutTextLabels();

        updateSurveyingInformation();


        View buttonNext = getNextButton();
        if(buttonNext != null)
        {
            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextTarget();
                }
            });
        }

        View buttonNearest = getNearestButton();
        if(buttonNearest != null)
        {
            buttonNearest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nearestTarget();
                }
            });

            buttonNearest.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showNearestModeMenu();

                    return false;
                }
            });
        }

        // Applies the current magnet setting to the next and select buttons. In magnet mode it
        // also picks the nearest target right away.
        updateControlsForNearest();


        surveyingDevice = ReceiverModel.getSurveyingDevice();
        View buttonAverage = getAverageButton();
        if(buttonAverage instanceof FloatingActionButton)
        {
            FloatingActionButton averageButton = (FloatingActionButton)buttonAverage;

            // For a total station this button measures instead of averaging. With JMATE it aims at
            // the current target, passing the stored TS point when the target came from TS data;
            // otherwise it triggers one TS measurement and redraws. For GNSS it only starts or
            // stops averaging, and only when average mode is on.
            averageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS)
                    {
                        if(ReceiverModel.isJMATE())
                        {
                            SurveySettings settings = SurveySettings.getInstance();

                            if(settings.getTarget() != null && settings.getTarget().cooordinate != null)
                            {
                                TSPoint tspoint = null;
                                if(settings.getTarget().dataSource.type == SelectPointDataSource.DataSourceType.TS)
                                    tspoint = JobDB.getInstance().findTSPoint(settings.getTarget().name);

                                makeJMateStakeout(settings.getTarget().cooordinate, tspoint);
                            }
                            else
                            {
                                _activity.showToastLong(__("No target!"));
                            }
                            return;
                        }

                        SurveyModel.getInstance().measureTS(false);
                        updateTableAndDraw();
                        return;
                    }

                    SurveySettings settings = SurveySettings.getInstance();
                    if(settings._isAveragMode)
                        startAverage();
                }
            });

            averageButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showAverageModeMenu();

                    return false;
                }
            });
        }

        // A total station shows the measure icon and label from the start.
        if(buttonAverage != null && ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS)
        {
            setTextAndImageForAverageButton(R.drawable.ic_remeasure_white, getString(R.string.string_menu_measure));
        }


        View buttonMenu = getMenuButton();
        if(buttonMenu != null)
        {
            buttonMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOffsetMenu2();
                }
            });
        }

        View buttonSurvey = getSurveyButton();
        if(buttonSurvey != null)
        {
            buttonSurvey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    surveyButtonPressed();
                }
            });
        }

        // dMode true means the screen is not in simple mode.
        setSimpleMode(!dMode);

        setAdditionalInfoViews();

        View layoutAntennaSettings = findViewById(R.id.layoutAntennaSettings);
        if(layoutAntennaSettings != null)
        {
            layoutAntennaSettings.setVisibility(settings._showMoreSurveyControls ? View.VISIBLE : View.GONE);
        }

        // Get an instance of the SensorManager
        _SensorManager = (SensorManager)_activity.getSystemService(Context.SENSOR_SERVICE);

        // Find the sensors we need
        _accelerometer = _SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        _magnetometer = _SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors feed onSensorChanged at UI rate. closeActivity unregisters them.
        _SensorManager.registerListener(this, _accelerometer, SensorManager.SENSOR_DELAY_UI);
        _SensorManager.registerListener(this, _magnetometer, SensorManager.SENSOR_DELAY_UI);

        SurveyModel instance = SurveyModel.getInstance();
        // Makes this screen receive survey start and stop callbacks such as SurveyStoppedOK.
        instance.setSurveyStatusChangeListener(this);

        updateActionButton();

        // The compass and level check runs only on a fresh entry, not on a return from a
        // sub-screen.
        if(!_isSwitchingIntoSubView)
            instance.checkCompassAndLevels();

        boolean isMultiRTK = settings.isMultiRTKMode();
        // On a fresh entry, the receiver's MultiRTK state is read and copied into settings.
        // Settings are saved only when the stored value differs.
        if(!_isSwitchingIntoSubView)
        {
            ReceiverModel receiver = ReceiverModel.getInstance();
            isMultiRTK = receiver.isMultiRTKOn();
            if(settings.isMultiRTKMode() != isMultiRTK)
            {
                settings.setMultiRTKMode(isMultiRTK);
                settings.saveSettings(_activity);
            }
        }

        DrawLevels drawLevels = (DrawLevels)findViewById(R.id.levelView);
        if(drawLevels != null)
        {
            // A view with id buttonActionFab marks the map layout. There the levels view is
            // transparent so the map shows through; otherwise it takes the theme background.
            boolean isMapMode = findViewById(R.id.buttonActionFab) != null;
            // The levels view is shown only when a compass and level source is enabled and both
            // are available and calibrated.
            boolean isVisible = (settings.isUseCompassAndLevelsFromReceiver() || settings.isUseCompassAndLevelsFromController()) && settings.isCompassAndLevelsAvailableAndCalibratedOK();
            drawLevels.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            drawLevels.setBackgroundColor(isMapMode ? Color.TRANSPARENT : (isBlackTheme() ? Color.BLACK : Color.WHITE));
            drawLevels.setMapMode(isMapMode);
            drawLevels.setIsCalibrated(settings.isLevelsCalibratedOK() && settings.isCompassCalibratedOK());
        }

        // Forgets the last magnet position, so automagentStakeoutTarget searches for the nearest
        // target on the first position update.
        settings.dropMagnetCoordinates();

        checkAntennaAndReceiverMatch();

        checkDelayMode(true);

        // Cleared last, so every check above saw the value set by the button that opened the
        // sub-screen.
        _isSwitchingIntoSubView = false;
    }

    @Override
    public void surveyButtonPressed()
    {
        if(SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("StakeoutRTK: surveyButtonPressed");
        if(_isActionInsteadofSurvey)
            startSurveyButtonPressed();
        else
        {
            SurveySettings settings = SurveySettings.getInstance();
            if(settings._isAveragMode)
                startAverage();
            else
                startSurveyButtonPressed();
        }
    }


    @Override
    public boolean showOffsetMenu2()
    {
        View anchorView = getActionButton();
        View buttonMenu = getMenuButton();
        PopupMenu popupMenu = new PopupMenu(_activity, anchorView);

        boolean isSmallScreen = isSmallScreen();

        // PopupMenu hides item icons by default. This looks up the private mPopup helper by
        // reflection and calls setForceShowIcon(true) on it. If the field or method is missing,
        // the exception is printed and the menu shows without icons.
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popupMenu.inflate(R.menu.offsets2_with_stakeout);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onMenuItemClickAction(item);
                return true;
            }
        });

        popupMenu.show();

        return true;
    }

    @Override
    public void onMenuItemClickAction(MenuItem item) {

        SurveySettings settings = SurveySettings.getInstance();

        SurveySettings.SurveyButton prevSurveyType = settings._surveyButton;
        SurveySettings.SurveyButton newSurveyType = SurveySettings.SurveyButton.OFF;


        int offset_type = 0;
        if (item.getItemId() == R.id.offsetPoint || item.getItemId() == R.id.offsetTrajectory || item.getItemId() == R.id.offsetFastTrajectory) {

            if (item.getItemId() == R.id.offsetPoint) {
                newSurveyType = SurveySettings.SurveyButton.POINT;
            } else if (item.getItemId() == R.id.offsetTrajectory) {
                newSurveyType = SurveySettings.SurveyButton.TRAJECTORY;
            } else if (item.getItemId() == R.id.offsetFastTrajectory) {
                newSurveyType = SurveySettings.SurveyButton.FAST_TRAJECTORY;
            }

            offset_type = 0;
            settings._offset_p1 = null;
            settings._offset_p2 = null;

        } else if (item.getItemId() == R.id.offsetStakeoutPoint || item.getItemId() == R.id.offsetStakeoutLine || item.getItemId() == R.id.offsetStakeoutSurface) {

            if (item.getItemId() == R.id.offsetStakeoutPoint) {
                newSurveyType = SurveySettings.SurveyButton.STAKEOUT_POINT;
            } else if (item.getItemId() == R.id.offsetStakeoutLine) {
                newSurveyType = SurveySettings.SurveyButton.STAKEOUT_LINE;
            } else if (item.getItemId() == R.id.offsetStakeoutSurface) {
                newSurveyType = SurveySettings.SurveyButton.STAKEOUT_SURFACE;
            }

            offset_type = 0;
            settings._offset_p1 = null;
            settings._offset_p2 = null;

        } else if (item.getItemId() == R.id.offsetOffLine) {
            newSurveyType = SurveySettings.SurveyButton.OFFSET_OFF_LINE;
            offset_type = 1;
        } else if (item.getItemId() == R.id.offsetAlongLine) {
            newSurveyType = SurveySettings.SurveyButton.OFFSET_ALONG_LINE;
            offset_type = 2;
        } else if (item.getItemId() == R.id.offsetIntersection) {
            newSurveyType = SurveySettings.SurveyButton.OFFSET_INTERSECTION;
            offset_type = 3;
        } else if (item.getItemId() == R.id.offsetTraverse) {
            newSurveyType = SurveySettings.SurveyButton.OFFSET_TRAVERSE;
            offset_type = 4;
        } else if (item.getItemId() == R.id.offsetPerpendicular) {
            newSurveyType = SurveySettings.SurveyButton.OFFSET_PERPENDICULAR;
            offset_type = 5;
        }

        if (item.getItemId() == R.id.offsetOffLine ||
                item.getItemId() == R.id.offsetAlongLine ||
                item.getItemId() == R.id.offsetIntersection ||
                item.getItemId() == R.id.offsetTraverse ||
                item.getItemId() == R.id.offsetPerpendicular) {

            settings._surveyButton = newSurveyType;

            settings._offset_type = offset_type;
            settings._offset_p1 = null;
            settings._offset_p2 = null;
        }
        else
        {
            settings._surveyButton = newSurveyType;

            settings._offset_type = 0;
            settings._offset_p1 = null;
            settings._offset_p2 = null;
        }

        // When the host activity listens for survey type changes, it receives the event so it can
        // refresh its own views; otherwise this object handles it.
        if (_activity != null && _activity instanceof OnSurveyTypeChangeListener)
            ((OnSurveyTypeChangeListener)_activity).surveyTypeChanged(newSurveyType, prevSurveyType);
        else
            surveyTypeChanged(newSurveyType, prevSurveyType);
    }

    @Override
    public void surveyTypeChanged(SurveySettings.SurveyButton surveyType, SurveySettings.SurveyButton prevSurveyType)
    {
        if(surveyType != SurveySettings.SurveyButton.STAKEOUT_SURFACE)
        {
            setTargetTypeText();
            setTargetName();

            setTargetForFragment();
        }
        else
        {
            setTargetName();
        }


        updateValuesForStakeoutTask();

        SurveySettings settings = SurveySettings.getInstance();
        settings.saveSettings(_activity);

        updateActionButton();
    }


    /**
     * Menu for the average button; a total station gets its own menu. Every choice first creates a
     * new averager, then sets the mode flag and icon. averageOn and reMeasure turn average mode
     * on; averageOff and stakeSurvey turn it off.
     */
    public void showAverageModeMenu() {

        View anchorView = getAverageButton();
        PopupMenu popupMenu = new PopupMenu(_activity, anchorView);
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReceiverModel.SurveyingDevice surveyingDevice = ReceiverModel.getSurveyingDevice();

        popupMenu.inflate(surveyingDevice == ReceiverModel.SurveyingDevice.TS ? R.menu.average_ts_mode : R.menu.average_mode);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                SurveySettings settings = SurveySettings.getInstance();
                settings.createNewAverager();

                int resid = R.drawable.average_off_small_white;
                String text = getResources().getString(R.string.text_average);

                if (item.getItemId() == R.id.averageOn) {
                    settings._isAveragMode = true;
                    resid = R.drawable.average_small_white;
                    text = getResources().getString(R.string.text_average_on);
                } else if (item.getItemId() == R.id.averageOff) {
                    settings._isAveragMode = false;
                    resid = R.drawable.average_off_small_white;
                    text = getResources().getString(R.string.text_average_off);
                }
                else if (item.getItemId() == R.id.reMeasure) {
                    settings._isAveragMode = true;
                    resid = R.drawable.ic_remeasure_white;
                    text = getResources().getString(R.string.string_menu_measure);
                }
                else if (item.getItemId() == R.id.stakeSurvey) {
                    settings._isAveragMode = false;
                    resid = R.drawable.ic_stakeout_survey_white;
                    text = getResources().getString(R.string.string_menu_survey);
                }

                FloatingActionButton buttonAverage = (FloatingActionButton)getAverageButton();
                buttonAverage.setImageResource(resid);

                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Turns magnet mode on or off. Both choices clear the stored magnet coordinates, so the next
     * position update counts as a move and picks a nearest target afresh.
     */
    public void showNearestModeMenu() {

        View anchorView = getNearestButton();
        PopupMenu popupMenu = new PopupMenu(_activity, anchorView);
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popupMenu.inflate(R.menu.nearest_mode);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                SurveySettings settings = SurveySettings.getInstance();
                settings.dropMagnetCoordinates();
                settings._stakeoutAutoMagnetCoordinate = null;


                if (item.getItemId() == R.id.nearestMagnetOn) {
                    settings._stakeoutAutoMagnet = true;
                } else if (item.getItemId() == R.id.nearestMagnetOff) {
                    settings._stakeoutAutoMagnet = false;
                }

                updateControlsForNearest();

                return true;
            }
        });
        popupMenu.show();
    }




    /**
     * Container for the bull's-eye view: layoutBulleye when the layout has one, otherwise
     * layoutStakeout.
     */
    public ViewGroup getBullEyeLayout()
    {
        ViewGroup layoutBulleye = (ViewGroup)findViewById(R.id.layoutBulleye);
        if(layoutBulleye == null)
        {
            layoutBulleye = (ViewGroup)findViewById(R.id.layoutStakeout);
        }

        return layoutBulleye;
    }

    /**
     * Removes any existing bull's-eye view and, when the bull's-eye is enabled, builds a new one
     * sized to the screen and preloaded with mode, target, line and orientation. It also starts
     * the update timer once and wires the zoom and expand buttons. It runs on every resume and
     * whenever the bull's-eye is switched on.
     */
    public void createDrawStakeout()
    {
        SurveySettings settings = SurveySettings.getInstance();

        ViewGroup layoutBulleye = getBullEyeLayout();

        // The field can be null while an older view is still in the layout; finding that view by
        // drawId lets it be removed.
        if(_drawStakeout == null && findViewById(drawId) != null)
        {
            View view = findViewById(drawId);

            if(view instanceof DrawStakeout)
                _drawStakeout = (DrawStakeout)view;
        }

        if(_drawStakeout != null)
        {
            // Detaches the listener so the old view cannot call back after it is removed.
            _drawStakeout.setOnCourseUpChangeListener(null);
            layoutBulleye.removeView(_drawStakeout);
            _drawStakeout = null;
        }

        if(_isUseDrawStakeout)
        {

            DisplayMetrics metrics = new DisplayMetrics();
            if(_activity != null)
                _activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The default size is two thirds of the smaller screen side. Example 1080x1920 px:
            // min(720, 1280) = 720 px.
            int height = metrics.heightPixels * 2 / 3;
            int width = metrics.widthPixels * 2 / 3;

            _isLandscape = (height < width);

            int size = height < width ? height : width;

            // With a stakeout table beside it, the view takes the width left after the table and a
            // margin of one twentieth of the two-thirds width, capped at the two-thirds height in
            // landscape. Example 1920x1080 px with a 600 px table: width 1280, d 64, listw 1256;
            // landscape and 1256 > 720, so size 720. getWidth returns 0 until the table has been
            // laid out.
            if(findViewById(R.id.tableStakeoutTexts) != null)
            {
                View tableDTT = findViewById(R.id.tableStakeoutTexts);
                ImageButton buttonZoomPlus = (ImageButton)findViewById(R.id.buttonZoomPlus);

                int w = tableDTT.getWidth();
                int d = width / 20;

                int listw = metrics.widthPixels - w - d;

                if(_isLandscape && listw > height)
                    size = height;
                else
                    size = listw;
            }

            _isSmallScreen = ScreenSizeUtils.isSmallScreen(_activity);
            _isMiddleScreen = ScreenSizeUtils.isMiddleScreen(_activity);

            _drawStakeout = new DrawStakeout(_activity, size);
            _drawStakeout.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);

            _drawStakeout.setStakeoutMode(settings.isSurfaceStakeout() ? DrawStakeout.DrawStakeoutMode.SURFACE_STAKEOUT : (settings.isLineStakeout() ? DrawStakeout.DrawStakeoutMode.LINE_STAKEOUT : DrawStakeout.DrawStakeoutMode.POINT_STAKEOUT));
            _drawStakeout.setTarget(settings.getTarget());
            _drawStakeout.setTargetLine(settings.getTarget(), settings._target_line1, settings._target_line2);

            _drawStakeout.setCourseUp(settings._stakeoutOrientation);

            _drawStakeout.setOnCourseUpChangeListener(this);

            _drawStakeout.setId(drawId);
            layoutBulleye.addView(_drawStakeout);

            _drawStakeout.invalidate();
        }

        // Created only once per object. closeActivity cancels it and sets it to null, so a later
        // call starts a new one.
        if(_timer == null)
        {
            _timer = new Timer();
            _timerHandler = new Handler();

            _time = 0;
            // Ticks every 500 ms on the Timer's thread. The work is posted to _timerHandler, so
            // views are touched on the thread that created the Handler. Setting _timerHandler to
            // null in closeActivity makes pending ticks do nothing.
            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(_timerHandler != null){
                        _timerHandler.post(new Runnable() {
                            public void run() {
                                // Skips ticks to pay back a slow update. Example: an update that
                                // took 1300 ms sets _time to 800. The next tick lowers it to 300,
                                // the following one to 0 (clamped from -200), and the third tick
                                // updates again.
                                if(_time > 0)
                                {
                                    _time -= 500;
                                    if(_time < 0)
                                        _time = 0;
                                    return;
                                }

                                long tstart = System.currentTimeMillis();

                                // Checked again because closeActivity may have run between posting
                                // and running.
                                if(_timerHandler != null)
                                    updateTableAndDraw();

                                long tend = System.currentTimeMillis();
                                long dt = (tend - tstart);

                                // Only the time beyond the 500 ms period is added to the backlog.
                                long int_time = 500;
                                if(dt > int_time)
                                {
                                    _time += (int)(dt - int_time);
                                }
                            }
                        });
                    }
                }
            }, 0 ,500);
        }


        ImageButton buttonZoomPlus = (ImageButton)findViewById(R.id.buttonZoomPlus);
        if(buttonZoomPlus != null)
        {
            // Zoom in: the range shrinks by a factor of 1.5, for example from 12 to 8, and the
            // scale switches to manual mode.
            buttonZoomPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    double scale = SurveySettings.getInstance()._scaleForStakeout;
                    scale /= 1.5;

                    setScaleZoom(scale, false);
                }
            });
        }

        ImageButton buttonZoomMinus = (ImageButton)findViewById(R.id.buttonZoomMinus);
        if(buttonZoomMinus != null)
        {
            // Zoom out: the range grows by a factor of 1.5, for example from 12 to 18, in manual
            // mode.
            buttonZoomMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    double scale = SurveySettings.getInstance()._scaleForStakeout;
                    scale *= 1.5;

                    setScaleZoom(scale, false);
                }
            });
        }

        ImageButton buttonZoomTarget = (ImageButton)findViewById(R.id.buttonZoomTarget);
        if(buttonZoomTarget != null)
        {
            // Returns to auto scale at the current range; updateScaleInDrawStakeout then adapts
            // the range to the distance.
            buttonZoomTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    SurveySettings settings = SurveySettings.getInstance();
                    double scale = settings._scaleForStakeout;

                    setScaleZoom(scale, true);
                }
            });

            // Applies the stored scale and mode whenever the view is rebuilt.
            double scale = settings._scaleForStakeout;
            boolean isAuto = settings._isAutoTargetMode;
            setScaleZoom(scale, isAuto);
        }

        ImageButton bExpand = (ImageButton)findViewById(R.id.buttonExpand);
        if(bExpand != null)
        {
            // Opens the full stakeout dialog; its result comes back as request 320.
            bExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if(_activity != null)
                    {
                        Intent intent = new Intent(_activity, StakeoutActivity.class);
                        intent.putExtra("DialogMode", true);
                        startActivityForResult(intent, 320);
                    }
                }
            });
        }
    }


    /**
     * Shows receiver or controller tilt on the map and moves the levels view over the current
     * position. It does this only when compass and levels are shown, a source is enabled and
     * available, both are calibrated, and an epoch exists.
     */
    public void updateCompassAndLevels(MapLocationServices mapl, MapComponent mapc, GPSEpoch epoch, Coordinate cwgs84)
    {
        SurveySettings settings = SurveySettings.getInstance();

        boolean showCompassAndLevels = settings.isShowCompassAndLevels();
        boolean isCompassOK = ((settings.isCompassAndLevelsAvailableInReceiver() && settings.isUseCompassAndLevelsFromReceiver()) || (settings.isCompassAndLevelsAvailableInController() && settings.isUseCompassAndLevelsFromController()));
        boolean isCalibrated = settings.isLevelsCalibratedOK() && settings.isCompassCalibratedOK();
        boolean showCompass = isCalibrated && isCompassOK;
        if(showCompass && showCompassAndLevels && epoch != null)
        {
            LevelQ levelq = null;

            // Controller levels are used when that source is chosen, receiver levels otherwise.
            // Level data without hasQ is not passed to the map.
            if(settings.isUseCompassAndLevelsFromController())
                levelq = epoch.levelq_controller;
            else
                levelq = epoch.levelq_receiver;

            if(levelq != null && levelq.hasQ && mapl != null)
            {
                mapl.setLevels(levelq);
            }

            DrawLevels drawLevels = (DrawLevels)findViewById(R.id.levelView);
            if(drawLevels != null)
            {
                if(cwgs84 != null && mapc != null)
                {
                    // Centres the levels view on the position's screen point by offsetting it by
                    // half its own size.
                    Point p = mapc.convertToScreen(cwgs84);

                    drawLevels.setX(p.x - drawLevels.getWidth() / 2);
                    drawLevels.setY(p.y - drawLevels.getHeight() / 2);
                }
            }
        }
    }

    /**
     * Visibility comes from _isUseDrawStakeout rather than from the method, so the flag must be
     * set first, as setUseDrawStakeout does.
     */
    public void showBullEye()
    {
        ViewGroup layoutBullEye = (ViewGroup)findViewById(R.id.layoutStakeout);
        if (layoutBullEye != null) {
            layoutBullEye.setVisibility(_isUseDrawStakeout ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * As in showBullEye, the flag alone decides the visibility.
     */
    public void hideBullEye()
    {
        ViewGroup layoutBullEye = (ViewGroup)findViewById(R.id.layoutStakeout);
        if (layoutBullEye != null)
        {
            layoutBullEye.setVisibility(_isUseDrawStakeout ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Handles the toolbar items and returns true for each handled item. The average toggle falls
     * through to false after it has acted.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_average) {
            SurveySettings settings = SurveySettings.getInstance();
            // Toggling average mode creates a fresh averager and makes _isAveraging follow the
            // mode, so turning the mode on starts collecting at once.
            settings._isAveragMode = !settings._isAveragMode;
            settings.createNewAverager();

            if(settings._isAveragMode)
                settings._isAveraging = true;
            else
                settings._isAveraging = false;

            item.setIcon(settings._isAveragMode ? R.drawable.icon_event_pressed : R.drawable.button_average);

            int id = getStakeoutIcon();

            id = settings._isAveragMode ? R.drawable.average_small_white : getStakeoutIcon();

            // Small and middle screens use the short averaging label.
            int averid = !isSmallScreen() && !isMiddleScreen() ? R.string.text_averaging : R.string.text_averaging_small;

            // A total station shows measure and survey icons and the measure label instead of the
            // averaging ones.
            if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS)
            {
                id = settings._isAveragMode ? R.drawable.ic_remeasure_white : R.drawable.ic_stakeout_survey_white;
                averid = R.string.string_menu_measure;
            }

            setTextAndImageForAverageButton(id, getResources().getString(settings._isAveragMode ? averid : R.string.text_survey));
        }
        else if (item.getItemId() == android.R.id.home)
        {
            // Home asks for confirmation before closing while a survey runs.
            checkSurveyOnClose();
            return true;
        }
        else if (item.getItemId() == R.id.stakeout_settings)
        {
            startActivity(new Intent(_activity, StakeoutSettingsActivity2.class));
            return true;
        }
        else if (item.getItemId() == R.id.point_list)
        {
            SurveySettings settings = SurveySettings.getInstance();

            SelectPoint2Activity.setProjectAndIP(null, null);

            Intent intent = new Intent(_activity, SelectPointActivityIdenticalPoints.class);
            intent.putExtra("SelectOnly", "yes");
            intent.putExtra("SelectType", "design");
            intent.putExtra("PointName", settings.getTarget() != null ? settings.getTarget().name : "");
            intent.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());

            intent.putExtra("SelectedPointName", settings.getTarget() != null ? settings.getTarget().name : "---");
            intent.putExtra("SelectMode", "TARGET");

            // From this menu the picker is always told not to start its own map.
            intent.putExtra("InitMap", false);

            startActivityForResult(intent, 325);

            return true;
        }
        else if (item.getItemId() == R.id.stakeout_new_point)
        {
            SurveySettings settings = SurveySettings.getInstance();
            SelectedPoint sp = settings.getTarget();

            Coordinate coord = null;
            if(sp != null)
                coord = sp.cooordinate;

            try {

                CoordsPickerDialog coordsPickerDialog = new CoordsPickerDialog(this);
                coordsPickerDialog.setInitialCoordinate(coord);

                coordsPickerDialog.show(_activity.getSupportFragmentManager(), "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;

        }
        else if (item.getItemId() == R.id.stakeout_line)
        {
            Intent intent = new Intent(_activity, StakeoutLineTargetActivity.class);

            Fragment f = _activity.getSupportFragmentManager().findFragmentById(R.id.map);
            // When the map fragment is of this type, the line picker is told not to start its own
            // map.
            boolean isTeighaMap = f instanceof JavadTeighaMapFragment;
            if(isTeighaMap)
                intent.putExtra("InitMap", false);
            startActivityForResult(intent, 321);

            return true;
        }
        else if (item.getItemId() == R.id.stakeout_surface)
        {
            Intent intent = new Intent(_activity, StakeoutSurfaceTargetActivity.class);

            Fragment f = _activity.getSupportFragmentManager().findFragmentById(R.id.map);
            boolean isTeighaMap = f instanceof JavadTeighaMapFragment;
            if(isTeighaMap)
                intent.putExtra("InitMap", false);
            startActivityForResult(intent, 322);

            return true;
        }
        else if (item.getItemId() == R.id.stakeout_next_target)
        {
            SurveySettings settings = SurveySettings.getInstance();
            // Moves to the next target and updates the map position and the Next label, or reports
            // that there is none.
            if(settings.hasNextTarget())
            {
                settings.nextTarget();

                setStakePosition();

                setNextTargetName();
            }
            else
            {
                Toast.makeText(_activity, R.string.no_next_target, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        else if (item.getItemId() == R.id.stakeout_eye)
        {
            // Toggles the bull's-eye display; the view is built on demand when none exists yet.
            setUseDrawStakeout(!isUseDrawStakeout());

            if(_drawStakeout == null)
                createDrawStakeout();

            return true;
        }

        return false;
    }

    /**
     * Dispatches results by request code: 325 point picker, 321 line target, 322 surface target,
     * 320 stakeout dialog, 23 survey result. For 325, 321 and 322, a canceled result is passed on
     * to the host with setResult.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if(requestCode == 325)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // The picker hands its choice back through a static getter, not through the
                // intent.
                SelectedPoint sp = SelectPoint2Activity.getSelectedPoint();
                setTargetFromMap(sp);
            }
            if(resultCode == Activity.RESULT_CANCELED)
            {
                _activity.setResult(resultCode);
            }

            return;
        }

        // Line target: the target and both line points are converted to CWS grid in place. Line
        // mode is applied only when every non-null conversion succeeds; otherwise a toast shows
        // and the result is set to canceled.
        if(requestCode == 321)
        {
            SurveySettings settings = SurveySettings.getInstance();

            Coordinate cwstarget = null;
            if(settings.getTarget() != null)
                cwstarget = settings.getTarget().cooordinate;

            Coordinate cws1 = null;
            if(settings._target_line1 != null)
                cws1 = settings._target_line1.cooordinate;

            Coordinate cws2 = null;
            if(settings._target_line2 != null)
                cws2 = settings._target_line2.cooordinate;


            boolean isConvertOK = true;

            boolean isConvertWGSOK = true;
            if(cwstarget != null)
                isConvertWGSOK = ConvertAndFormat.getInstance().toCWSGrid(cwstarget);

            boolean isConvertWGSOK1 = true;
            if(cws1 != null)
                isConvertWGSOK1 = ConvertAndFormat.getInstance().toCWSGrid(cws1);

            boolean isConvertWGSOK2 = true;
            if(cws2 != null)
                isConvertWGSOK2 = ConvertAndFormat.getInstance().toCWSGrid(cws2);

            isConvertOK = isConvertOK && isConvertWGSOK && isConvertWGSOK1 && isConvertWGSOK2;

            if(isConvertOK)
            {
                if(settings.getTarget() != null)
                    settings.getTarget().cooordinate = cwstarget;
                if(settings._target_line1 != null)
                    settings._target_line1.cooordinate = cws1;
                if(settings._target_line2 != null)
                    settings._target_line2.cooordinate = cws2;

                settings.setLineStakeoutMode();

                updateValuesForStakeoutTask();

                if(_drawStakeout != null)
                {
                    _drawStakeout.setTargetLine(settings.getTarget(), settings._target_line1, settings._target_line2);
                    _drawStakeout.invalidate();
                }

                setScale(settings._scaleForStakeout);

                // With a map present, the new target and line are pushed to it and the rows are
                // refreshed again.
                if(getMapComponent() != null)
                {
                    setTargetForFragment();
                    updateValuesForStakeoutTask();
                }

                _activity.setResult(resultCode);
            }
            else
            {
                showToast(__("Can't convert coordinate to CWS!"));
                _activity.setResult(Activity.RESULT_CANCELED);
            }

            if(resultCode == Activity.RESULT_CANCELED)
            {
                _activity.setResult(resultCode);
            }
        }
        else if(requestCode == 322)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                SurveySettings settings = SurveySettings.getInstance();
                // Surface target chosen: the point target is cleared. Resetting the TS time lets
                // the next epoch through getEpoch at once.
                settings.setTarget(null);
                settings.saveSettings(null);

                _lastUpdateTSPositionTime = 0;
            }

            if(resultCode == Activity.RESULT_CANCELED)
            {
                _activity.setResult(resultCode);
            }

        }
        else if(requestCode == 320)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                SurveySettings settings = SurveySettings.getInstance();
                SelectedPoint sp = settings.getTarget();
                if(sp != null)
                {
                    // Request 320: after the dialog the current target is put back on the map. For
                    // a total station in point mode (mode 0), the map shows type 1 with a line
                    // from the station to the target instead.
                    Coordinate wgs84 = sp.cooordinate.clone();
                    boolean isOK = ConvertAndFormat.getInstance().toWGS84(wgs84);
                    if(isOK)
                    {
                        MapComponent fragment = getMapComponent();
                        if(fragment != null && fragment instanceof StakeoutComponent)
                        {
                            StakeoutComponent stakeoutComponent = (StakeoutComponent)fragment;

                            settings = SurveySettings.getInstance();
                            stakeoutComponent.setStakeTargetType(settings.getStakeoutModeAsInt());
                            stakeoutComponent.setStakePosition(sp.cooordinate);

                            ReceiverModel.SurveyingDevice surveyingDevice = ReceiverModel.getSurveyingDevice();
                            if(surveyingDevice == ReceiverModel.SurveyingDevice.TS && settings.getStakeoutModeAsInt() == 0)
                            {
                                stakeoutComponent.setStakeTargetType(1);

                                Coordinate csstation = settings._ts_station_position_cws;
                                if(csstation != null)
                                    stakeoutComponent.setStakeLine(csstation, sp.cooordinate, true);
                            }
                        }
                    }
                }
            }
        }
        else if(requestCode == 23)
        {
            // Request 23: OK stops the survey, canceled brings the stakeout controls back, and
            // RESULT_FIRST_USER resumes point surveying.
            SurveyModel instance = SurveyModel.getInstance();

            if(resultCode == Activity.RESULT_OK)
            {
                if(SurveyDebug.shouldWriteSurveyDebug())
                    SurveyDebug.writeSurveyDebug("before stopSurvey StakeoutRTK requestCode == STAKEOUT");
                instance.stopSurvey();
            }
            else if(resultCode == Activity.RESULT_CANCELED)
            {
                restoreStakeoutControls();
            }
            else if(resultCode == Activity.RESULT_FIRST_USER)
            {
                instance.resumePointSurveying();
            }
        }
    }

    /**
     * Closing while the survey status is ESM_STARTED asks first. Stop and Close runs
     * closeActivity, which stops the survey, and then finishes the activity; Cancel keeps the
     * screen open.
     */
    public void checkSurveyOnClose()
    {
        SurveyModel surveyModel = SurveyModel.getInstance();
        SurveyModel.ESurveyMode surveyStatus = surveyModel.getSurveyStatus();

        boolean isSurveying = surveyStatus == SurveyModel.ESurveyMode.ESM_STARTED;

        if(isSurveying)
        {
            AlertDialog.Builder adb = new AlertDialog.Builder(_activity);
            adb.setTitle(__("Surveying is on"));
            adb.setMessage(__("Surveying is in progress. Do you want to stop the survey to close the window?"));
            adb.setPositiveButton(__("Stop and Close"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    closeActivity();
                    if(_activity != null)
                        _activity.finish();
                }
            });
            adb.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });
            adb.show();
        }
        else
        {
            closeActivity();
            if(_activity != null)
                _activity.finish();
        }
    }

    /**
     * Toggles averaging. Starting creates a new averager and shows the yellow icon; stopping shows
     * the white one. average() adds epochs and ends the run on each update.
     */
    public void startAverage()
    {
        int averid = R.drawable.average_small_white;

        SurveySettings settings = SurveySettings.getInstance();
        String text = "";

        if(settings._isAveraging)
        {
            settings._isAveraging = false;
            text = getResources().getString(R.string.text_average);
            setTextAndImageForAverageButton(averid, text);
        }
        else
        {
            settings._isAveraging = true;
            settings.createNewAverager();
            int averagingid = !isSmallScreen() && !isMiddleScreen() ? R.string.text_averaging : R.string.text_averaging_small;
            text = getResources().getString(averagingid);
            averid = R.drawable.average_small_yellow;
            setTextAndImageForAverageButton(averid, text);
        }
    }

    /**
     * Starts or stops surveying the staked position. Point and line stakeout need a target and
     * surface stakeout needs the position inside a surface triangle; otherwise a toast shows and
     * the method returns. A press while a survey runs stops it. Otherwise the design point is
     * prepared and recorded through setStakedOut, the controls are hidden, and a static survey is
     * requested; startDoSurvey runs on success.
     */
    public void startSurveyButtonPressed()
    {
        if(SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("before stopSurvey StakeoutRTK startSurveyButtonPressed");

        SurveySettings settings = SurveySettings.getInstance();
        SurveyModel surveyModel = SurveyModel.getInstance();

        SelectedPoint sp = null;

        if(!settings.isSurfaceStakeout())
        {
            sp = settings.getTarget();
            if(sp == null)
            {
                String strWarn = __("Target is not selected!");
                showToast(strWarn);
                return;
            }
        }
        else
        {
            if (surveyModel.getCurrentSurfaceTriangle() == -1)
            {
                String strWarn = __("Out of surface!");
                showToast(strWarn);
                return;
            }
        }

        SurveyModel.ESurveyMode surveyStatus = surveyModel.getSurveyStatus();

        boolean isSurveying = surveyStatus == SurveyModel.ESurveyMode.ESM_STARTED;

        if(isSurveying)
        {
            if(SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("before stopSurvey StakeoutRTK surveyStatus != ESM_STARTED");
            surveyModel.stopSurvey();

            return;
        }

        // Line stakeout without offsets: the along and across values of the current position on
        // the line are stored, and the target is renamed to the line name, "_" and the prefix, so
        // the surveyed point is named after the line.
        if(settings.isLineStakeout() && !settings._hasOffsets)
        {
            ReceiverModel receiver = ReceiverModel.getInstance();
            GPSEpoch epoch = surveyModel.getEpoch();

            if(epoch != null && (epoch.isHasBLHCoordinate() || epoch.isHasNEHCoordinate()))
            {
                ConvertAndFormat cf = ConvertAndFormat.getInstance();
                Coordinate c = epoch.getCoordinateClone();
                cf.toCWSGrid(c);

                StakeoutTaskResult res = StakeoutMath.StakeoutTask(settings._target_line1.cooordinate, settings._target_line2.cooordinate, c);
                settings._target_line_along = res.along;
                settings._target_line_accross = res.across;

                String lineprefix = settings.targetLineNameBySettings() + "_" + settings.targetLinePrefixName();

                String surveyPointName = lineprefix;

                SelectedPoint sel = settings.getTarget();

                sel.name = surveyPointName;
            }
        }

        // Surface stakeout: the design point is the current plan position at the surface height, H
        // + dH. Example: H 50.000 and dH -0.320 give 49.680, which is stored in _surfaceH and
        // written into the name.
        if(settings.isSurfaceStakeout())
        {
            ReceiverModel receiver = ReceiverModel.getInstance();
            GPSEpoch epoch = surveyModel.getEpoch();

            if(epoch != null && (epoch.isHasBLHCoordinate() || epoch.isHasNEHCoordinate()))
            {
                ConvertAndFormat cf = ConvertAndFormat.getInstance();
                Coordinate c = epoch.getCoordinateClone();
                cf.toCWSGrid(c);

                double dH = surveyModel.computeSurfaceDH(c);

                c.c[2] += dH;

                settings._surfaceH = c.c[2];

                String surveyPointName = settings._target_surface_name_prefix;
                if(surveyPointName == null)
                    surveyPointName = "";

                // Locale.US keeps a dot as the decimal separator. Example: N 100, E 200, H 49.68
                // gives N:100.000,E:200.000,H:49.680, appended to the prefix.
                String strPointName = String.format(Locale.US, "N:%1$.3f,E:%2$.3f,H:%3$.3f", c.n(), c.e(), c.h());

                surveyPointName += strPointName;

                sp = new SelectedPoint();

                JobDB idb = JobDB.getInstance();
                SurfaceTriangles st = idb.getSurfaceTriangles();

                File f = null;
                if(st != null)
                    f = st.getSurfaceFileName();
                String name = "";
                if(f != null)
                    name = f.getName();
                // The data source is named after the surface file, or empty when there is none.
                SelectPointDataSource dataSource = new SelectPointDataSource(name, SelectPointDataSource.DataSourceType.SURVEY);

                sp.dataSource = dataSource;
                sp.cooordinate = c;
                sp.name = surveyPointName;
            }
        }

        // In point and line modes sp is the target. In surface mode it stays null when the epoch
        // has no position.
        StakeoutInfo info = new StakeoutInfo();
        info.design = sp;

        settings.setStakedOut(info);

        hideStakeoutControls();
        // The survey button reads Stop while the survey is starting or running.
        setTextAndImageForSurveyButton(getStakeoutIcon(), __("Stop") + "\n\n");
        surveyModel.setSurveyInfoModeStartingSurvey();
        updateSurveyingInfoTexts();

        // On success this moves on to startDoSurvey. On error it shows the error string and
        // restores the controls, except for cant_read_rtk_base, which leaves them hidden.
        surveyModel.doStartPointOrTrajectory(SurveySettings.SurveyType.STATIC, new ResultListener() {
            @Override
            public void resultOK(String x) {
                startDoSurvey();
            }

            @Override
            public void resultError(int error) {

                String x = "Error";
                if(_activity != null)
                    x = _activity.getString(error);

                showToast(x);

                if(error != R.string.cant_read_rtk_base)
                    restoreStakeoutControls();
            }
        }, true);
    }

    /**
     * Switches the info text to survey mode and, unless 5 Hz mode is on, enables survey messages.
     * It then starts a 1 s timer that refreshes the info text and stops the survey when
     * updateSurveyingInfoTexts reports the run is over. SurveyStoppedOK cancels that timer.
     */
    public void startDoSurvey()
    {
        SurveyModel surveyModel = SurveyModel.getInstance();
        surveyModel.setSurveyInfoModeSurvey();
        updateSurveyingInfoTexts();

        ReceiverModel receiver = ReceiverModel.getInstance();

        SurveySettings settings = SurveySettings.getInstance();
        boolean is5Hz = settings._is5HzMode;
        // Passes is5Hz, which is always false inside this branch.
        if(!is5Hz)
            receiver.enableMessagesForSurvey(is5Hz);

        _elapsedTimeTimer = new Timer();
        _elapsedTimeHandler = new Handler();
        _elapsedTimeTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Posted so the text update runs on the Handler's thread. A handler set to null
                // makes the tick do nothing.
                if(_elapsedTimeHandler != null){
                    _elapsedTimeHandler.post(new Runnable() {
                        public void run() {
                            if(updateSurveyingInfoTexts()) {
                                SurveyModel instance = SurveyModel.getInstance();
                                if (SurveyDebug.shouldWriteSurveyDebug())
                                    SurveyDebug.writeSurveyDebug("before stopSurvey StakeoutRTK updateSurveyingInfoTexts returns isOver");
                                instance.stopSurvey();
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    @Override
    public void SurveyStarting()
    {

    }

    @Override
    public void SurveyStartingError(int errorstrid) {

        // A start error shows its message and then runs the stop path, so timers and controls are
        // reset.
        String strError = getString(errorstrid);
        showToast(strError);

        SurveyStoppedOK();
    }

    @Override
    public void SurveyStartedOK()
    {

    }

    @Override
    public void SurveyNameUpdated()
    {
        // Shows the updated point name in the site-name field when the layout has one.
        SurveySettings settings = SurveySettings.getInstance();
        EditText editSiteName = (EditText)findViewById(R.id.editSiteName);
        if(editSiteName != null)
            editSiteName.setText(settings._pointName);
    }


    @Override
    public void SurveyStopping()
    {

    }

    @Override
    public void SurveyStoppingError(int errorstrid)
    {
        // After a stop error, the stakeout message set is enabled again.
        String strError = getString(errorstrid);
        showToast(strError);

        restoreStakeoutMessages();
    }

    /**
     * Cleans up after a survey: cancels the elapsed-time timer, refreshes the last surveyed item
     * on the map and, unless a confirmation step is showing, restores the stakeout messages.
     * Controls are restored only when the screen is not closing. The stored point target is also
     * refreshed on the map when it has a database id above 0.
     */
    @Override
    public void SurveyStoppedOK()
    {
        SurveyModel instance = SurveyModel.getInstance();

        if(_elapsedTimeTimer != null)
        {
            _elapsedTimeTimer.cancel();
            _elapsedTimeTimer = null;
        }
        _elapsedTimeHandler = null;

        final MapItem mi = SurveyModel.getInstance().getLastSurveyedObject();

        final MapComponent fragment = getMapComponent();
        if(mi != null && fragment != null){
            fragment.updateItem(mi);
        }

        // During SURVEY_CONFIRMATION or STAKEOUT_CONFIRMATION the controls and messages stay as
        // they are.
        if(instance.getSurveyInfoModeSurvey() == SurveyModel.SurveyInfoMode.SURVEY_CONFIRMATION || instance.getSurveyInfoModeSurvey() == SurveyModel.SurveyInfoMode.STAKEOUT_CONFIRMATION)
        {
        }
        else
        {
            if(!_isInCloseActivity)
            {
                updateActionButton();
                instance.setSurveyInfoModeStoppingSurvey();
                updateSurveyingInfoTexts();
                restoreStakeoutControls();
            }

            restoreStakeoutMessages();
        }

        if(fragment != null){
            if(instance.getLastSurveyedObject() != null)
                fragment.updateItem(instance.getLastSurveyedObject());

            SelectedPoint sp = SurveySettings.getInstance()._target_point;

            if(sp != null && sp.uniqueId > 0)
            {
                MapItem mp = JobDB.getInstance().getItemByTypeId(sp);
                if(mp != null)
                    fragment.updateItem(mp);
            }
        }
    }

    public void restoreStakeoutMessages()
    {
        // Enables the receiver's stakeout messages, passing _isUseCSFromVRS. In 5 Hz mode messages
        // are left as they are.
        SurveySettings settings = SurveySettings.getInstance();

        ReceiverModel receiver = ReceiverModel.getInstance();

        if(!settings._is5HzMode)
            receiver.enableMessagesForStakeout(settings._isUseCSFromVRS);
    }

    public void setTargetTypeText()
    {
        SurveySettings settings = SurveySettings.getInstance();

        Button buttonTargetType = (Button)findViewById(R.id.buttonTargetType);
        if(buttonTargetType != null)
        {
            // Small screens get the short labels.
            if(_isSmallScreen)
            {
                if(settings.isSurfaceStakeout())
                    buttonTargetType.setText(R.string.target_surface_small);
                else if(settings.isLineStakeout())
                    buttonTargetType.setText(R.string.target_line_small);
                else if(settings.isPointStakeout())
                    buttonTargetType.setText(R.string.target_point_small);
            }
            else
            {
                if(settings.isSurfaceStakeout())
                    buttonTargetType.setText(R.string.target_surface);
                else if(settings.isLineStakeout())
                    buttonTargetType.setText(R.string.target_line);
                else if(settings.isPointStakeout())
                    buttonTargetType.setText(R.string.target_point);
            }
        }
    }

    /**
     * Builds the select-point button text for the current mode. In point and line modes it then
     * refreshes the Next and Nearest labels.
     */
    public void setTargetName()
    {
        Button buttonSelectPoint = getButtonSelectPoint();

        SurveySettings settings = SurveySettings.getInstance();

        // Point and line modes with no target, or a target without a data source, fall back to the
        // first design point.
        if(!settings.isSurfaceStakeout() && (settings.getTarget() == null || settings.getTarget().dataSource == null))
            settings.setFirstDesignPointToTarget();

        String name = "";
        String dataSourceName = "";

        if(settings.getTarget() != null && settings.getTarget().dataSource != null)
            SelectPointDataSource.typeToString(settings.getTarget().dataSource.type);

        String titleName = "Stakeout";
        if(settings.isSurfaceStakeout())
            titleName = __("Stakeout Surface");
        else if(settings.isLineStakeout())
            titleName = __("Stakeout Line");
        else
            titleName = __("Stakeout Point");

        if(settings.isSurfaceStakeout())
        {
            JobDB idb = JobDB.getInstance();
            SurfaceTriangles st = idb.getSurfaceTriangles();

            File f = st.getSurfaceFileName();

            if(f != null)
            {
                name = f.getName();
            }
        }
        else if(settings.isPointStakeout())
        {
            name = "---";
            if(settings.getTarget() != null)
                name = settings.getTarget().name;
            if(settings.getTarget() != null && settings.getTarget().dataSource != null)
                dataSourceName = SelectPointDataSource.typeToString(settings.getTarget().dataSource.type);
        }
        else
        {
            // Line mode: with offsets, the target name fills the source slot. The line is named
            // either as start point plus azimuth, or as "start - end" when both names are
            // non-empty.
            dataSourceName = "";

            if(settings._hasOffsets)
            {
                dataSourceName = "---";
                if(settings.getTarget() != null)
                    dataSourceName = settings.getTarget().name;
            }

            if(settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.POINT_AND_AZIMUTH && settings._target_line1 != null && settings._target_line1.name != null && settings._target_line1.name.length() > 0)
            {
                ConvertAndFormat cf = ConvertAndFormat.getInstance();

                name = settings._target_line1.name + "  " + cf.angleToStringUpToSec(settings._target_line_azimuth);
            }
            else if(settings._target_line1 != null && settings._target_line1.name != null && settings._target_line1.name.length() > 0 && settings._target_line2 != null && settings._target_line2.name != null && settings._target_line2.name.length() > 0)
            {
                name = settings._target_line1.name + " - " + settings._target_line2.name;
            }
        }

        if(buttonSelectPoint != null)
        {
            if(_isActionInsteadofSurvey)
            {
                // Adds the source in brackets only to a real name; for example P12 with source
                // label X gives "P12 (X)".
                if(name != null && name.length() > 0 && !name.equals("---") && dataSourceName != null && dataSourceName.length() > 0)
                    name = name + " (" + dataSourceName + ")";
                if(_isActionInsteadofSurvey)
                    buttonSelectPoint.setText(titleName + "\t" + name);
                else
                    buttonSelectPoint.setText(titleName + "\n" + name);
            }
            else
                buttonSelectPoint.setText(dataSourceName + "\n" + name);
        }

        if(!settings.isSurfaceStakeout())
        {
            setNextTargetName();

            updateNearestTargetName();
        }
    }

    /**
     * Next label: names longer than 10 characters are cut, so BOUNDARY_POINT_7 becomes
     * BOUNDARY_P.... A Button gets Next above the name; a FAB gets a bitmap of the icon and the
     * name.
     */
    public void setNextTargetName()
    {
        View buttonNext = getNextButton();

        SurveySettings settings = SurveySettings.getInstance();

        String nextTargetName = settings.getNextTargetName();

        if(nextTargetName.length() > 10)
            nextTargetName = nextTargetName.substring(0, 10) + "...";

        String strNext = "";
        if(_activity != null)
            strNext = _activity.getString(R.string.text_next);

        if(buttonNext instanceof Button)
            ((Button)buttonNext).setText(strNext + "\n" + nextTargetName);
        else if(buttonNext instanceof FloatingActionButton)
            setTextAndImageToFloatingActionButton((FloatingActionButton)buttonNext, R.drawable.next_small_white, nextTargetName);
    }

    /**
     * Does nothing in surface mode. In magnet mode, Next and Select are hidden and disabled
     * because the target follows the position, and nearestTarget runs once right away. The nearest
     * button then shows the current target name, cut at 10 characters, with the auto icon in
     * magnet mode.
     */
    public void updateControlsForNearest()
    {
        SurveySettings settings = SurveySettings.getInstance();
        if(settings.isSurfaceStakeout())
            return;

        View buttonNext = getNextButton();
        if(buttonNext != null)
        {
            buttonNext.setEnabled(!settings._stakeoutAutoMagnet);

            buttonNext.setVisibility(settings._stakeoutAutoMagnet ? View.GONE : View.VISIBLE);
        }

        View buttonSelectPoint = getButtonSelectPoint();
        if(buttonSelectPoint != null)
        {
            buttonSelectPoint.setEnabled(!settings._stakeoutAutoMagnet);

            buttonSelectPoint.setVisibility(settings._stakeoutAutoMagnet ? View.GONE : View.VISIBLE);
        }

        if(settings._stakeoutAutoMagnet)
            nearestTarget();

        String nearestTargetName = "";
        if(settings.getTarget() != null)
            nearestTargetName = settings.getTarget().name;

        if(nearestTargetName.length() > 10)
            nearestTargetName = nearestTargetName.substring(0, 10) + "...";

        String strNext = "";
        if(_activity != null)
            strNext = _activity.getString(R.string.text_nearest);

        View buttonNextNearest = getNearestButton();
        if(buttonNextNearest instanceof Button)
            setTextAndImageForButton((Button)buttonNextNearest, settings._stakeoutAutoMagnet ? R.drawable.ic_nearest_auto : 0, strNext + "\n" + nearestTargetName);
        else if(buttonNextNearest instanceof FloatingActionButton)
            setTextAndImageToFloatingActionButton((FloatingActionButton)buttonNextNearest, settings._stakeoutAutoMagnet ? R.drawable.ic_nearest_auto : R.drawable.next_small_white, nearestTargetName);
    }

    /**
     * Shows the name of the target nearest the current position, or an empty label when the
     * receiver is not working, there is no coordinate or the CWS conversion fails. Unlike
     * updateControlsForNearest, it does not change the target.
     */
    public void updateNearestTargetName()
    {
        String nearestTargetName = "";

        View buttonNextNearest = getNearestButton();

        SurveySettings settings = SurveySettings.getInstance();

        ReceiverModel receiver = ReceiverModel.getInstance();
        SurveyModel instance = SurveyModel.getInstance();
        GPSEpoch epoch = instance.getEpoch();

        if(receiver.isWorking() && epoch != null && (epoch.isHasBLHCoordinate() || epoch.isHasNEHCoordinate()))
        {
            ConvertAndFormat cf = ConvertAndFormat.getInstance();
            Coordinate ccws = epoch.getCoordinateClone();
            boolean isOK = cf.toCWSGrid(ccws);
            if(isOK)
                nearestTargetName = settings.getNearestTargetName(ccws);

        }

        String strNext = "";
        if(_activity != null)
            strNext = _activity.getString(R.string.text_nearest);

        if(buttonNextNearest instanceof Button)
            setTextAndImageForButton((Button)buttonNextNearest, settings._stakeoutAutoMagnet ? R.drawable.ic_nearest_auto : 0, strNext + "\n" + nearestTargetName);
        else if(buttonNextNearest instanceof FloatingActionButton)
            setTextAndImageToFloatingActionButton((FloatingActionButton)buttonNextNearest, settings._stakeoutAutoMagnet ? R.drawable.ic_nearest_auto : R.drawable.next_small_white, nearestTargetName);
    }

    /**
     * The id is stored first so average() can skip redraws while the icon is unchanged. A FAB
     * receives only the icon; the text is dropped.
     */
    public void setTextAndImageForAverageButton(int id, String text)
    {
        _averageButtonIconId = id;

        View buttonAverage = getAverageButton();

        if(buttonAverage instanceof Button)
            setTextAndImageForButton((Button)buttonAverage, id, text);
        else if(buttonAverage instanceof FloatingActionButton)
            ((FloatingActionButton)buttonAverage).setImageResource(id);
    }

    /**
     * Does nothing in the action layout, where the survey button is shared with other actions.
     */
    public void setTextAndImageForSurveyButton(int id, String text)
    {
        if(_isActionInsteadofSurvey)
            return;

        View buttonSurvey = getSurveyButton();

        if(buttonSurvey instanceof Button)
            setTextAndImageForButton((Button)buttonSurvey, id, text);
        else if(buttonSurvey instanceof FloatingActionButton)
            setTextAndImageToFloatingActionButton((FloatingActionButton)buttonSurvey, id, text);
    }

    public void setTextAndImageForButton(Button btn, int id, String text)
    {
        if(btn == null)
            return;

        // An id of 0 removes the left drawable. Negative ids leave the drawable unchanged, and a
        // null text leaves the text unchanged.
        if(id >= 0)
        {
            btn.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
        }

        if(text != null)
            btn.setText(text);
    }

    /**
     * A FAB cannot show text, so the icon and the text are drawn together into one bitmap with 70
     * px white text.
     */
    public void setTextAndImageToFloatingActionButton(FloatingActionButton fab, int id, String text)
    {
        if(fab == null)
            return;

        Bitmap myBitmap = textAsBitmap(id, text, 70, 0xFFFFFFFF);
        fab.setImageBitmap(myBitmap);
    }

    /**
     * Draws the icon at the top and the text below it, both centred. The width is the wider of
     * text and icon; the height is the text height plus the icon height. Example: 120 px of text
     * and a 96 px icon give a 120 px wide image with the icon at x 12. Without a decodable icon
     * the image holds only the text.
     */
    public Bitmap textAsBitmap(int id, String text, float textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int widthi = (int) (paint.measureText(text) + 0.0f); // round
        int heighti = (int) (baseline + paint.descent() + 0.0f);

        Bitmap dr = BitmapFactory.decodeResource(getResources(), id);
        int width = widthi;
        if (dr != null && dr.getWidth() > widthi) {
            width = dr.getWidth();
        }
        int iconHeight = dr != null ? dr.getHeight() : 0;

        Bitmap image = Bitmap.createBitmap(width, heighti + iconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        if (dr != null) {
            canvas.drawBitmap(dr, (width - dr.getWidth()) / 2, 0, paint);
        }

        // text is centered horizontally below the icon
        float xPos = (width - widthi) / 2;

        canvas.drawText(text, xPos, iconHeight + baseline, paint);

        return image;
    }


    /**
     * Called by DrawStakeout when the user switches orientation. The labels change, and the map
     * follows the course only in COURSE_UP.
     */
    @Override
    public void courseUpChanged()
    {
        setStakeoutTextLabels();

        MapLocationServices fragment = getMapLocationServices();
        if(fragment != null)
        {
            SurveySettings settings = SurveySettings.getInstance();

            // 2 - track with course, 0 - no tracking
            if(settings.getStakeoutOrientation() == SurveySettings.NorthType.COURSE_UP)
                fragment.setPositionTracking(2);
            else
                fragment.setPositionTracking(0);
        }
    }


    /**
     * Moves to the next target in the list; confirmNextTarget reports the result.
     */
    public void nextTarget()
    {
        SurveySettings settings = SurveySettings.getInstance();
        boolean res = settings.nextTarget();

        confirmNextTarget(res);
    }

    /**
     * Selects the target nearest the current CWS grid position. Without a working receiver or a
     * coordinate it shows a toast; a failed conversion returns silently.
     */
    public void nearestTarget()
    {
        ReceiverModel receiver = ReceiverModel.getInstance();
        SurveyModel instance = SurveyModel.getInstance();
        GPSEpoch epoch = instance.getEpoch();

        if(!receiver.isWorking() || epoch == null || (!epoch.isHasBLHCoordinate() && !epoch.isHasNEHCoordinate()))
        {
            showToast(__("No current position!"));
            return;
        }

        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        Coordinate ccws = epoch.getCoordinateClone();
        boolean isOK = cf.toCWSGrid(ccws);

        if(!isOK)
            return;

        SurveySettings settings = SurveySettings.getInstance();
        boolean res = settings.nearestTarget(ccws);

        confirmNextTarget(res);
    }

    /**
     * After a successful change that leaves a named target, this updates the bull's-eye for point
     * or line mode, the button names, the map and the stake position. It then shows a toast,
     * offers a JMATE aim and resets the TS time so the next epoch is used at once. Otherwise it
     * reports that all targets are staked out, except in magnet mode.
     */
    public void confirmNextTarget(boolean res)
    {
        SurveySettings settings = SurveySettings.getInstance();

        SelectedPoint sp = settings.getTarget();
        if(res && sp != null && sp.name != null)
        {
            String text = "";
            String name = sp.name;
            if(name == null)
                name = "";

            if(settings.isPointStakeout())
            {
                if(_drawStakeout != null)
                {
                    _drawStakeout.setTarget(sp);
                    _drawStakeout.invalidate();
                }

                String str = __("Point %s selected");
                text = String.format(str, name);
            }
            else if(settings.isLineStakeout())
            {
                if(_drawStakeout != null)
                {
                    _drawStakeout.setTargetLine(settings.getTarget(), settings._target_line1, settings._target_line2);
                    _drawStakeout.invalidate();
                }

                String str = __("Target %s selected");
                text = String.format(str, name);
            }

            setTargetName();
            setTargetForFragment();
            setStakePosition();
            showToast(text);

            aimToTarget();

            _lastUpdateTSPositionTime = 0;
        }
        else
        {
            if(!settings._stakeoutAutoMagnet)
                showToast(__("All targets have staked out"));
        }
    }

    /**
     * Acts only with a JMATE device and a target, and asks before turning the instrument. The
     * target is read again when the button is clicked, since it may change while the dialog is
     * open.
     */
    public void aimToTarget()
    {
        SurveySettings settings = SurveySettings.getInstance();
        if(ReceiverModel.isJMATE() && settings.getTarget() != null)
        {
            AlertDialog.Builder adb = new AlertDialog.Builder(_activity);
            adb.setTitle(__("Aim to target"));
            adb.setMessage(String.format(__("Do you want to aim JMATE to %s"), settings.getTarget().name));
            adb.setPositiveButton(__("Aim"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    SurveySettings settings = SurveySettings.getInstance();
                    if(settings.getTarget() != null)
                        makeJMateStakeout(settings.getTarget().cooordinate, null);
                }
            });
            adb.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            adb.show();
        }
    }

    @Override
    public boolean updateSurveyingInfoTexts()
    {
        // Delegates to SurveyModel. A true result means the survey run is over, which the 1 s
        // timer uses to stop the survey.
        SurveyModel instance = SurveyModel.getInstance();

        TextView textInfo = (TextView)findViewById(R.id.textSurveyInfo);

        return instance.updateSurveyingInfoTexts(_activity, null, textInfo, null, _isSmallScreen, _isMiddleScreen);
    }

    /**
     * While surveying, the zoom buttons and bull's-eye are hidden and the survey info text is
     * shown. restoreStakeoutControls reverses this and clears the text.
     */
    public void hideStakeoutControls()
    {
        ImageButton buttonZoomPlus = (ImageButton)findViewById(R.id.buttonZoomPlus);
        ImageButton buttonZoomMinus = (ImageButton)findViewById(R.id.buttonZoomMinus);
        ImageButton buttonZoomTarget = (ImageButton)findViewById(R.id.buttonZoomTarget);

        if(buttonZoomPlus != null)
            buttonZoomPlus.setVisibility(View.GONE);
        if(buttonZoomMinus != null)
            buttonZoomMinus.setVisibility(View.GONE);
        if(buttonZoomTarget != null)
            buttonZoomTarget.setVisibility(View.GONE);

        View layoutBulleye = _drawStakeout;
        if(layoutBulleye != null)
            layoutBulleye.setVisibility(View.GONE);

        TextView textInfo = (TextView)findViewById(R.id.textSurveyInfo);
        if(textInfo != null)
            textInfo.setVisibility(View.VISIBLE);
    }

    public void restoreStakeoutControls()
    {
        ImageButton buttonZoomPlus = (ImageButton)findViewById(R.id.buttonZoomPlus);
        ImageButton buttonZoomMinus = (ImageButton)findViewById(R.id.buttonZoomMinus);
        ImageButton buttonZoomTarget = (ImageButton)findViewById(R.id.buttonZoomTarget);

        if(buttonZoomPlus != null)
            buttonZoomPlus.setVisibility(View.VISIBLE);
        if(buttonZoomMinus != null)
            buttonZoomMinus.setVisibility(View.VISIBLE);
        if(buttonZoomTarget != null)
            buttonZoomTarget.setVisibility(View.VISIBLE);

        View layoutBulleye = _drawStakeout;
        if(layoutBulleye != null)
            layoutBulleye.setVisibility(View.VISIBLE);

        TextView textInfo = (TextView)findViewById(R.id.textSurveyInfo);
        if(textInfo != null)
        {
            textInfo.setText("");
            textInfo.setVisibility(View.GONE);
        }

        updateActionButton();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int arg1) {
    }

    /**
     * Keeps the latest accelerometer and magnetometer values. Once both exist, it turns them into
     * a rotation matrix and an orientation and stores the heading in degrees. When the matrix
     * cannot be computed, _azimuth keeps its previous value.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            mGravity = event.values;
        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
        {
            mGeomagnetic = event.values;
        }

        if (mGravity != null && mGeomagnetic != null)
        {
            float[] mat = new float[9];

            if (SensorManager.getRotationMatrix(mat, new float[9], mGravity, mGeomagnetic)) {

                // Compute the three orientation angles based on the most recent readings from
                // the device's accelerometer and magnetometer.
                float values[] = new float[3];
                SensorManager.getOrientation(mat, values);


                _azimuth = DEG2RAD.Rad2Deg(values[0]);
            }
        }
    }

    /**
     * Stores the auto flag and shades the buttons to show it: in auto mode plus and minus are
     * light grey and target is grey, in manual mode the reverse. It then applies the scale and
     * redraws right away.
     */
    public void setScaleZoom(double scale, boolean isAutoscale)
    {
        SurveySettings settings = SurveySettings.getInstance();
        settings._isAutoTargetMode = isAutoscale;

        ImageButton buttonZoomPlus = (ImageButton)findViewById(R.id.buttonZoomPlus);
        ImageButton buttonZoomMinus = (ImageButton)findViewById(R.id.buttonZoomMinus);
        ImageButton buttonZoomTarget = (ImageButton)findViewById(R.id.buttonZoomTarget);

        buttonZoomPlus.setBackgroundColor(isAutoscale ? Color.LTGRAY : Color.GRAY);
        buttonZoomMinus.setBackgroundColor(isAutoscale ? Color.LTGRAY : Color.GRAY);
        buttonZoomTarget.setBackgroundColor(isAutoscale ? Color.GRAY : Color.LTGRAY);

        setScale(scale);
        updateTableAndDraw();
    }

    /**
     * Rounds a positive x to the nearest multiple of 10^power by adding half a step and
     * truncating. Example: x 3.7 at power 0 gives (3.7 + 0.5) / 1 = 4.2, truncated to 4.
     */
    public double roundToPower(double x, int power)
    {
        double p = Math.pow(10, power);
        double round = ((int)((x + (p / 2)) / p));
        return round * p;
    }

    /**
     * Picks a round value for the quarter-range label. It tries steps from 0.01 up to 10^9, keeps
     * the coarsest rounding within 20% of x, and stops at the first step whose error is larger.
     * Example 3.7: 3.70, 3.7, then 4 (error 0.3 < 0.74), then 0 at step 10 (error 3.7), so the
     * result is 4. Values of 0.1 or less are returned unchanged.
     */
    public double round(double x)
    {
        if(x > 0.1)
        {
            double d = x;

            for(int i = -2; i < 10; i++)
            {
                double roundX = roundToPower(x, i);

                double eps = Math.abs(x - roundX);

                if(eps < x * 0.2)
                {
                    d = roundX;
                }
                else
                {
                    return d;
                }
            }

            return d;
        }
        else
            return x;
    }

    /**
     * Sets the bull's-eye range and its ring labels: full scale, half scale and a rounded quarter.
     * Example: scale 10 gives 5 and round(2.5) = 2.5. Values under 0.1 are raised to 0.1. It also
     * refreshes the nearby points drawn around the target.
     */
    public void setScale(double scale)
    {
        if(scale < 0.1)
            scale = 0.1;

        double scale2 = scale / 2;
        double scale4 = round(scale / 4);

        Log.e("TEST", "scale=" + scale + " scale4=" + scale4);

        SurveySettings settings = SurveySettings.getInstance();
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        settings._scaleForStakeout = scale;

        if(_drawStakeout != null)
        {
            String scaleStr = cf.heightToStringWithUnits(scale);
            String scale2Str = cf.heightToStringWithUnits(scale2);
            String scale4Str = cf.heightToStringWithUnits(scale4);

            if(_drawStakeout != null)
                _drawStakeout.setScales(scale, scale2, scale4, scaleStr, scale2Str, scale4Str);

            SelectedPoint sp = settings.getTarget();
            if(sp != null)
            {
                Coordinate c = settings.getTarget().cooordinate;
                boolean isUpdating = c != null;
                // Nearby points are gathered again only when there is no cached centre or the
                // target has moved more than 2 grid units from it (squared distance over 4), so
                // the job is not scanned on every tick.
                if(c != null && _ct != null)
                {
                    Coordinate ccws = c.clone();
                    cf.toCWSGrid(ccws);

                    double dn = ccws.n() - _ct.n();
                    double de = ccws.e() - _ct.e();

                    double dist2 = dn * dn + de * de;
                    if(!(dist2 > 2.0 * 2.0))
                        isUpdating = false;
                }

                if(isUpdating)
                {
                    _pointsAround = getJobPointsAround(c, scale, sp);
                    _ct = c.clone();
                    cf.toCWSGrid(_ct);
                }

                if(_drawStakeout != null)
                    _drawStakeout.setPoints(_pointsAround);
            }
            else
            {
                if(_drawStakeout != null)
                    _drawStakeout.setPoints(null);
            }

            View layoutBulleye = _drawStakeout;
            if(layoutBulleye != null)
                _drawStakeout.invalidate();
        }
    }

    /**
     * Collects points near ct from each layer the map shows: survey, catalog, design and TS
     * points, up to six per layer, skipping any point equal to the target. Each coordinate goes
     * through the CWS grid conversion before the distance test. A point is kept when dn² + de² is
     * below scale / 2; for example, scale 8 keeps points whose squared distance is under 4, that
     * is within 2 units.
     */
    public ArrayList<SelectedPoint> getJobPointsAround(Coordinate ct, double scale, SelectedPoint target)
    {
        JobDB jobdb = JobDB.getInstance();
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        ArrayList<SelectedPoint> points = new ArrayList<SelectedPoint>();

        MapSettings mapSettings = MapSettings.getInstance();
        MapLayers mapLayers = mapSettings.getMapLayers();

        int pointscount = 0;
        if(mapLayers.showSurveyPoints)
        {
            List<SurveyObject> sopoints = jobdb.getSurveyPoints();
            if(sopoints != null)
            {
                for(SurveyObject so: sopoints)
                {
                    if(so instanceof SurveyPoint)
                    {
                        SurveyPoint sp = (SurveyPoint)so;
                        Coordinate c = sp.getCoordinate();

                        if(c != null && cf.toCWSGrid(c) && ct != null)
                        {
                            double dn = c.n() - ct.n();
                            double de = c.e() - ct.e();

                            double dist2 = dn * dn + de * de;
                            if(dist2 < scale / 2.)
                            {
                                SelectedPoint sel = new SelectedPoint();
                                sel.dataSource = new SelectPointDataSource("Survey", SelectPointDataSource.DataSourceType.SURVEY);
                                sel.cooordinate = c;
                                sel.name = sp.name;

                                if(!sel.equals(target))
                                {
                                    points.add(sel);

                                    pointscount++;
                                    // The count is checked after adding, so the sixth match ends
                                    // the loop for this layer.
                                    if(pointscount > 5)
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }

        pointscount = 0;
        if(mapLayers.showCatalogPoints)
        {
            List<CatalogPoint> catpoints = Catalogs.getInstance().getCatalogPoints();
            if(catpoints != null)
            {
                for(int i = 0; i < catpoints.size(); i++)
                {
                    CatalogPoint sp = catpoints.get(i);
                    Coordinate c = sp.getCoordinate().clone();

                    if(c != null && cf.toCWSGrid(c) && ct != null)
                    {
                        double dn = c.n() - ct.n();
                        double de = c.e() - ct.e();

                        double dist2 = dn * dn + de * de;
                        if(dist2 < scale / 2.)
                        {
                            SelectedPoint sel = new SelectedPoint();
                            sel.dataSource = new SelectPointDataSource("Catalog", SelectPointDataSource.DataSourceType.CATALOG);
                            sel.cooordinate = c;
                            sel.name = sp.name;

                            if(!sel.equals(target))
                            {
                                points.add(sel);

                                pointscount++;
                                if(pointscount > 5)
                                    break;
                            }
                        }
                    }
                }
            }
        }

        pointscount = 0;
        if(mapLayers.showDesignPoints)
        {
            List<DesignPoint> dspoints = jobdb.getDesignPoints();
            if(dspoints != null)
            {
                for(int i = 0; i < dspoints.size(); i++)
                {
                    DesignPoint dp = dspoints.get(i);
                    Coordinate c = dp.getCoordinate().clone();

                    if(c != null && cf.toCWSGrid(c) && ct != null)
                    {
                        double dn = c.n() - ct.n();
                        double de = c.e() - ct.e();

                        double dist2 = dn * dn + de * de;
                        if(dist2 < scale / 2.)
                        {
                            SelectedPoint sel = new SelectedPoint();
                            sel.dataSource = new SelectPointDataSource("Design", SelectPointDataSource.DataSourceType.DESIGN);
                            sel.cooordinate = c;
                            sel.name = dp.name;

                            if(!sel.equals(target))
                            {
                                points.add(sel);

                                pointscount++;
                                if(pointscount > 5)
                                    break;
                            }
                        }
                    }
                }
            }
        }

        pointscount = 0;
        if(mapLayers.showTSPoints)
        {
            List<TSPoint> tspoints = jobdb.getTSPoints();
            if(tspoints != null)
            {
                for(int i = 0; i < tspoints.size(); i++)
                {
                    TSPoint tp = tspoints.get(i);
                    Coordinate c = tp.getCoordinate().clone();

                    if(c != null && cf.toCWSGrid(c) && ct != null)
                    {
                        double dn = c.n() - ct.n();
                        double de = c.e() - ct.e();

                        double dist2 = dn * dn + de * de;
                        if(dist2 < scale / 2.)
                        {
                            SelectedPoint sel = new SelectedPoint();
                            sel.dataSource = new SelectPointDataSource("TS Points", SelectPointDataSource.DataSourceType.TS);
                            sel.cooordinate = c;
                            sel.name = tp.name;

                            if(!sel.equals(target))
                            {
                                points.add(sel);

                                pointscount++;
                                if(pointscount > 5)
                                    break;
                            }
                        }
                    }
                }
            }
        }

        return points;
    }


    /**
     * Runs on each 500 ms tick and after zoom changes. It takes the epoch and filters it,
     * optionally replaces it with the averaged position, and updates course, compass and
     * coordinate texts. It then either marks the position as unusable or draws position, target
     * and stakeout values and plays audio cues. Runs are serialised on _updateTableAndDrawMutex.
     */
    public void updateTableAndDraw() {
        synchronized (_updateTableAndDrawMutex) {
            GPSEpoch epoch = getEpoch();
            // getEpoch returns null when there is no epoch or, for a total station, when the epoch
            // is not newer; nothing on screen changes then.
            if(epoch == null)
                return;

            DttAndCoordinates dttAndCoordinates = computeDttAndCoordinates(epoch);

            double dtt = dttAndCoordinates.dtt;
            Coordinate ccws = dttAndCoordinates.ccws;
            Coordinate cwgs84 = dttAndCoordinates.cwgs84;

            boolean isFilterOK = isFilterOK(epoch, dtt);

            SurveySettings settings = SurveySettings.getInstance();
            // While averaging, the display follows the averaged position, which counts as valid
            // only once the averager's result is ready.
            if (settings._isAveragMode && isFilterOK)
            {
                average(epoch);

                epoch = settings._averager.getResultPosition();
                isFilterOK = settings._averager.isResultReady();

                if(epoch != null && (epoch.isHasBLHCoordinate() || epoch.isHasNEHCoordinate()))
                {
                    dttAndCoordinates = computeDttAndCoordinates(epoch);

                    dtt = dttAndCoordinates.dtt;
                    ccws = dttAndCoordinates.ccws;
                    cwgs84 = dttAndCoordinates.cwgs84;
                }
            }

            double courseDeg = settings.computeCourseDeg(epoch);
            boolean hasCourse = !Double.isNaN(courseDeg);

            updateTextCourse(courseDeg);

            setCompassAndLevelsOnMap(epoch, cwgs84, courseDeg);

            updateTextCoordinate(ccws);

            // The map position is marked WRONG and the texts are greyed only when the epoch fails
            // the filter and there is also no course. A failed filter with a course still goes on
            // to draw.
            if(!isFilterOK && !hasCourse)
            {
                MapLocationServices fragment = getMapLocationServices();
                if(fragment != null)
                {
                    if(cwgs84 != null)
                        fragment.setPositionAndDirection(cwgs84.lat(), cwgs84.lon(), courseDeg);
                    fragment.setLocationHidden(MapLocationServices.LocationVisibility.WRONG);
                }

                setTextErrors(false, hasCourse);
            }
            else
            {
                if (ccws != null) { //Draw all

                    // The order matters: the map step may move a line target to the point computed
                    // from the position, and magnet mode may switch targets, before the distances
                    // are computed.
                    updatePositionAndTargetOnMap(ccws, cwgs84, epoch.solution_type, courseDeg);

                    automagentStakeoutTarget(ccws);

                    StakeoutData data = new StakeoutData();
                    data.dtt = dtt;
                    data.courseDeg = courseDeg;
                    computeStakeoutData(data, ccws);

                    setTextsStakeout(data);

                    updateScaleInDrawStakeout(data);

                    audioStakeout(data);

                }
            }
        }
    }

    public void updateTextCoordinate(Coordinate ccws)
    {
        // Landscape puts coordinate names and values in separate views; portrait writes
        // "name:value" in one view. At least three strings are needed from each formatter.
        if(ccws != null)
        {
            TextView textCoordinateN = (TextView)findViewById(R.id.textCoordinateN);
            TextView textCoordinateE = (TextView)findViewById(R.id.textCoordinateE);
            TextView textCoordinateH = (TextView)findViewById(R.id.textCoordinateH);

            ConvertAndFormat cf = ConvertAndFormat.getInstance();
            String coords[] = cf.coordinateToStrings(ccws);
            String coordnames[] = cf.getShortCoordinateNamesForCS(ccws.csid);

            if(coords != null && coords.length >= 3 && coordnames != null && coordnames.length >= 3)
            {
                if(_isLandscape)
                {
                    TextView textN = (TextView)findViewById(R.id.textN);
                    TextView textE = (TextView)findViewById(R.id.textE);
                    TextView textH = (TextView)findViewById(R.id.textH);

                    if(textN != null)
                        textN.setText(coordnames[0]);
                    if(textE != null)
                        textE.setText(coordnames[1]);
                    if(textH != null)
                        textH.setText(coordnames[2]);

                    if(textCoordinateN != null)
                        textCoordinateN.setText(coords[0]);
                    if(textCoordinateE != null)
                        textCoordinateE.setText(coords[1]);
                    if(textCoordinateH != null)
                        textCoordinateH.setText(coords[2]);
                }
                else
                {
                    if(textCoordinateN != null)
                        textCoordinateN.setText(coordnames[0] + ":" + coords[0]);
                    if(textCoordinateE != null)
                        textCoordinateE.setText(coordnames[1] + ":" + coords[1]);
                    if(textCoordinateH != null)
                        textCoordinateH.setText(coordnames[2] + ":" + coords[2]);
                }
            }
        }
    }


    /**
     * Time of the last TS epoch that getEpoch let through. Setting it to 0 forces the next epoch
     * through, which target changes rely on.
     */
    public long _lastUpdateTSPositionTime = 0;

    /**
     * For a total station, an epoch is used only when its time is at least 0.1 newer than the last
     * one used, so repeated epochs do not redraw. Example: last 100.00 and current 100.05 returns
     * null. A null TS epoch gives dtime 0 and also returns null.
     */
    public GPSEpoch getEpoch()
    {
        SurveyModel instance = SurveyModel.getInstance();
        GPSEpoch epoch = instance.getEpoch();

        if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS)
        {
            double dtime = epoch != null ? epoch.time - _lastUpdateTSPositionTime : 0;
            if(dtime < 0.1)
                return null;
            _lastUpdateTSPositionTime = epoch.time;
        }

        return epoch;
    }

    /**
     * Converts the epoch position into CWS grid and WGS84 copies and computes the plan distance to
     * the target in grid. Example: target N 105 E 204 and position N 102 E 200 give dn 3, de 4,
     * dtt 5. If either conversion fails, both coordinates are null and dtt stays NaN.
     */
    public DttAndCoordinates computeDttAndCoordinates(GPSEpoch epoch)
    {
        DttAndCoordinates res = new DttAndCoordinates();

        if(epoch != null)
        {
            ConvertAndFormat cf = ConvertAndFormat.getInstance();
            Coordinate cwgs84 = epoch.getCoordinateClone();
            Coordinate ccws = epoch.getCoordinateClone();
            boolean isOKcws = cf.toCWSGrid(ccws);
            boolean isOKwgs84 = cf.toWGS84(cwgs84);

            if(isOKcws && isOKwgs84)
            {
                SurveySettings settings = SurveySettings.getInstance();

                Coordinate ctarget = null;
                if(settings.getTarget() != null)
                    ctarget = settings.getTarget().cooordinate;
                double dtt = Double.NaN;
                if(ctarget != null && ccws != null)
                {
                    double dn = ctarget.n() - ccws.n();
                    double de = ctarget.e() - ccws.e();

                    dtt = Math.sqrt(dn * dn + de * de);
                }

                res.dtt = dtt;
                res.ccws = ccws;
                res.cwgs84 = cwgs84;
            }
            else
            {
                res.ccws = null;
                res.cwgs84 = null;
            }
        }

        return res;
    }

    /**
     * While averaging is on, adds one epoch to the averager and updates the progress icon. With
     * _occupationTimeRTK as the epoch count, percent = 100 - size*100/count; for example, count 10
     * and 3 held epochs give 70 and the _70 icon. The run ends once more than count epochs are
     * held (11 for count 10), restoring the white icon. A count of 0 or less averages without end
     * and without icon changes.
     */
    public void average(GPSEpoch epoch)
    {
        SurveySettings settings = SurveySettings.getInstance();

        if(settings._isAveraging)
        {
            int nepochsAverage = settings._occupationTimeRTK;
            if(settings._occupationTimeRTK > 0)
            {
                int percent = 0;

                if(nepochsAverage > 0)
                {
                    int nepoch = settings._averager.size();

                    percent = 100 - (nepoch * 100) / nepochsAverage;
                }

                int id = R.drawable.average_small_yellow;
                if(percent >= 90)
                    id = R.drawable.average_small_yellow_90;
                else if(percent >= 70)
                    id = R.drawable.average_small_yellow_70;
                else if(percent >= 50)
                    id = R.drawable.average_small_yellow_50;
                else if(percent >= 30)
                    id = R.drawable.average_small_yellow_30;
                else if(percent >= 10)
                    id = R.drawable.average_small_yellow_10;
                else
                    id = R.drawable.average_small_white;

                String strText = "";
                boolean isUpdateButton = false;
                // The button is redrawn only when the icon differs from the one already shown.
                if(_averageButtonIconId != id)
                {
                    strText = getResources().getString(R.string.text_averaging);
                    isUpdateButton = true;
                }

                if(settings._averager.size() > nepochsAverage)
                {
                    settings._isAveraging = false;

                    id = R.drawable.average_small_white;
                    strText = getResources().getString(R.string.text_average);
                    isUpdateButton = true;
                }

                if(isUpdateButton)
                    setTextAndImageForAverageButton(id, strText);
            }

            if(settings._isAveraging)
            {
                settings._averager.average(epoch);
            }
        }
    }

    /**
     * checkEpoch returns a non-empty error text when the epoch fails the settings' quality checks,
     * and that text also selects the warning sound. The sound plays when the error differs from
     * the last one or 20 s have passed since it last played, so a lasting error does not sound on
     * every tick. A null epoch always fails.
     */
    public boolean isFilterOK(GPSEpoch epoch, double dtt)
    {
        boolean isFilterOK = epoch != null;

        SurveySettings settings = SurveySettings.getInstance();

        String strErr = settings.checkEpoch(epoch, dtt);

        if(strErr != null && strErr.length() > 0)
        {
            isFilterOK = false;

            if(_prevErrorSound == null || !strErr.equals(_prevErrorSound) || (System.currentTimeMillis() - _prevErrorSoundTime) > 1000 * 20)
            {
                JavadRingtoneManager soundsManager = JavadRingtoneManager.getInstance();
                soundsManager.playSettingsRingtone(strErr);

                _prevErrorSound = strErr;
                _prevErrorSoundTime = System.currentTimeMillis();
            }
        }

        return isFilterOK;
    }

    public void setCompassAndLevelsOnMap(GPSEpoch epoch, Coordinate cwgs84, double courseDeg)
    {
        MapLocationServices fragment = getMapLocationServices();
        if(fragment == null)
            fragment = null;


        // With a course, the map's compass and levels are updated. The bull's-eye gets the course
        // in radians, or NaN to draw none.
        if (fragment != null && !Double.isNaN(courseDeg))
        {
            updateCompassAndLevels(fragment, getMapComponent(), epoch, cwgs84);
        }

        if(_drawStakeout != null && _isUseDrawStakeout)
        {
            if(!Double.isNaN(courseDeg))
            {
                double courseToSet = DEG2RAD.Deg2Rad(courseDeg);
                _drawStakeout.setCourse(courseToSet);
            }
            else
                _drawStakeout.setCourse(Double.NaN);

            _drawStakeout.invalidate();
        }
    }

    /**
     * For a two-point line without offsets, the target coordinate is replaced by the point
     * StakeoutreRefrenceTask computes from the position, the line and the height computation side
     * setting, so distances are measured to that point. The bull's-eye then gets the position, fix
     * type and sun direction. The map shows a GNSS position directly and a TS position through
     * showTSPositionAndDirectionOnMap.
     */
    public void updatePositionAndTargetOnMap(Coordinate ccws, Coordinate cwgs84, int solution_type, double courseDeg)
    {
        SurveySettings settings = SurveySettings.getInstance();
        ConvertAndFormat convert = ConvertAndFormat.getInstance();

        boolean isLineStakeout = settings.isLineStakeout();

        if(isLineStakeout && !settings._hasOffsets && settings._target_line1 != null && settings._target_line2 != null)
        {
            Coordinate p1 = ccws.clone();
            Coordinate p2 = ccws.clone();

            int side = settings.getStakeoutLineHeightComputationModeIndex();
            boolean isComputedOK = StakeoutMath.StakeoutreRefrenceTask(settings._target_line1.cooordinate, settings._target_line2.cooordinate, p1, side, p2);
            if(isComputedOK)
            {
                settings.getTarget().cooordinate = p2;
                if(_isUseDrawStakeout && _drawStakeout != null)
                    _drawStakeout.setTarget(settings.getTarget());
            }
        }

        if(_isUseDrawStakeout && _drawStakeout != null)
        {
            _drawStakeout.setPosition(solution_type, ccws);

            double azimuthDeg = Double.NaN;
            double elevationDeg = Double.NaN;

            // Sun azimuth and elevation at the position, converted from radians; both stay NaN
            // when not available.
            double arr[] = SolarMath.getCurrentAzimuthAndElevation(cwgs84.lat(), cwgs84.lon());
            if(arr != null && arr.length > 1)
            {
                azimuthDeg = DEG2RAD.Rad2Deg(arr[0]);
                elevationDeg = DEG2RAD.Rad2Deg(arr[1]);
            }

            _drawStakeout.setSunAzimuthAndElevation(azimuthDeg, elevationDeg);

            _drawStakeout.invalidate();
        }

        MapLocationServices fragment = getMapLocationServices();
        if(fragment != null)
        {
            ReceiverModel.SurveyingDevice surveyingDevice = ReceiverModel.getSurveyingDevice();
            if(surveyingDevice == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
            {
                fragment.setPositionAndDirection(cwgs84.lat(), cwgs84.lon(), courseDeg);
                fragment.setLocationHidden(MapLocationServices.LocationVisibility.VISIBLE);
            }
            else
            {
                showTSPositionAndDirectionOnMap();
            }
        }
    }

    /**
     * Fills data from the current position. In point and line modes with a target, it computes
     * north and east offsets, plan distance, bearing and height difference, and with a course also
     * ahead/back, left/right and course error. In line mode or with a total station, it adds along
     * and across on the line and their distance from the values stored when surveying started.
     * Surface mode fills only dH from the surface.
     */
    public void computeStakeoutData(StakeoutData data, Coordinate ccws)
    {
        boolean hasCourse = !Double.isNaN(data.courseDeg);

        double courseDeg = data.courseDeg;

        SurveySettings settings = SurveySettings.getInstance();

        Coordinate ctarget = null;
        Coordinate ccwsComputed = null;

        ConvertAndFormat cf = ConvertAndFormat.getInstance();


        if(!settings.isSurfaceStakeout())
        {
            if(ccws != null)
            {
                ccwsComputed = ccws.clone();
                cf.toCWSGrid(ccwsComputed);
            }

            if(settings.getTarget() != null)
            {
                ctarget = settings.getTarget().cooordinate;
                boolean isTargetOK = false;

                if(ctarget != null)
                {
                    ctarget = ctarget.clone();
                    cf.toCWSGrid(ctarget);
                    isTargetOK = true;
                }

                if(isTargetOK)
                {
                    data.ntt = ctarget.n() - ccwsComputed.n();
                    data.ett = ctarget.e() - ccwsComputed.e();

                    if(hasCourse)
                    {
                        double courseRad = DEG2RAD.Deg2Rad(courseDeg);
                        // Projects the offset onto the course: ahead_back = cos c·ntt + sin c·ett
                        // and left_right = sin c·ntt − cos c·ett. Example: course 0 with the
                        // target 3 north and 2 east gives ahead 3 and left_right −2, shown as 2 to
                        // the right.
                        data.ahead_back = Math.cos(courseRad) * data.ntt ;
                        data.ahead_back += Math.sin(courseRad) * data.ett;

                        data.left_right = Math.sin(courseRad) * data.ntt ;
                        data.left_right -= Math.cos(courseRad) * data.ett;
                    }

                    data.dH = ctarget.h() - ccwsComputed.h();

                    data.dtt = Math.sqrt(data.ntt * data.ntt + data.ett * data.ett);

                    // Bearing measured clockwise from north as atan2(ett, ntt); for example, ntt 0
                    // and ett 5 give 90°.
                    double ctt = Math.atan2(data.ett, data.ntt);

                    ReceiverModel.SurveyingDevice surveyingDevice = ReceiverModel.getSurveyingDevice();
                    // With a total station and a known station position, the bearing is taken from
                    // the station to the target instead.
                    if(surveyingDevice == ReceiverModel.SurveyingDevice.TS && settings._ts_station_position_cws != null)
                    {
                        double ntt = ctarget.n() - settings._ts_station_position_cws.n();
                        double ett = ctarget.e() - settings._ts_station_position_cws.e();

                        ctt = Math.atan2(ett, ntt);
                    }

                    double cttDeg = DEG2RAD.Rad2Deg(ctt);
                    // Wraps into 0..360; for example, −30 becomes 330.
                    if(cttDeg < 0)
                        cttDeg += 360.0;
                    if(cttDeg > 360)
                        cttDeg -= 360.0;

                    data.cttDeg = cttDeg;

                    double dC = Double.NaN;
                    if(hasCourse)
                    {
                        // Course minus bearing, wrapped into 0..360. Example: course 10 and
                        // bearing 350 give −340 + 360 = 20.
                        dC = courseDeg - cttDeg;

                        if(dC < 0)
                            dC += 360;
                        if(dC > 360)
                            dC -= 360;
                    }

                    data.dC = dC;

                    if(settings.isLineStakeout() || ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS)
                    {
                        if(settings._target_line1 != null && settings._target_line1.cooordinate != null && settings._target_line2 != null && settings._target_line2.cooordinate != null)
                        {
                            StakeoutTaskResult res = StakeoutMath.StakeoutTask(settings._target_line1.cooordinate, settings._target_line2.cooordinate, ccwsComputed);
                            data.along = res.along;
                            data.across = res.across;

                            data.difAlong = Math.abs(settings._target_line_along - data.along);
                            data.difAcross = Math.abs(settings._target_line_accross - data.across);
                        }
                    }
                }
            }
        }
        else
        {
            ccwsComputed = ccws.clone();
            double dH = SurveyModel.getInstance().computeSurfaceDH(ccwsComputed);
            data.dH = dH;
        }
    }

    /**
     * In auto mode, the range S changes when the distance leaves the band from S/4·1.05 to
     * S/2·0.95. Inside the band the new range is dtt·4·0.94; beyond it, dtt·2·1.06, which puts the
     * distance back in the band. Example S 10: dtt 6 exceeds 4.75 and gives 12.72, whose band
     * 3.34..6.04 holds 6. Manual mode only tracks crossings of S/4. Each crossing sets a sound
     * flag for audioStakeout.
     */
    public void updateScaleInDrawStakeout(StakeoutData data)
    {
        SurveySettings settings = SurveySettings.getInstance();
        SurveyModel instance = SurveyModel.getInstance();

        if(!settings.isSurfaceStakeout() && !Double.isNaN(data.dtt))
        {
            double dtt = data.dtt;

            if(settings._isAutoTargetMode)
            {
                double currentScale = settings._scaleForStakeout;
                double innerLimit = currentScale / 4. * 1.05;
                if (dtt > currentScale / 2. * 0.95 || dtt < innerLimit)
                {
                    double scale;
                    if (dtt < innerLimit)
                    {
                        scale = dtt * 4. * 0.94;

                        settings._isBullEyeIn = true;
                        settings._playBullEyeIn = true;
                    }
                    else
                    {
                        scale = dtt * 2.0 * 1.06;

                        settings._isBullEyeIn = false;
                        settings._playBullEyeOut = true;
                    }

                    setScale(scale);
                }
            }
            else
            {
                boolean isBullEyeIn = dtt < settings._scaleForStakeout / 4.;
                if(isBullEyeIn)
                {
                    if(!settings._isBullEyeIn)
                    {
                        settings._isBullEyeIn = true;
                        settings._playBullEyeIn = true;
                    }
                }
                else
                {
                    if(settings._isBullEyeIn)
                    {
                        settings._isBullEyeIn = false;
                        settings._playBullEyeOut = true;
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless audio stakeout is on. It plays and clears pending bull's-eye in and out
     * sounds, then feeds the guidance for the mode: along and across for a line, course error and
     * distance for a point, dH for a surface. When the value the mode needs is NaN, it returns
     * without calling audioNavigation.
     */
    public void audioStakeout(StakeoutData data)
    {
        SurveySettings settings = SurveySettings.getInstance();
        if(!settings._isAudioStakeoutEnabled)
            return;

        SurveyModel instance = SurveyModel.getInstance();

        if(!settings.isSurfaceStakeout())
        {
            if(settings._playBullEyeIn)
            {
                instance.playSoundBullEyeIn();
                settings._playBullEyeIn = false;
            }
            if(settings._playBullEyeOut)
            {
                instance.playSoundBullEyeOut();
                settings._playBullEyeOut = false;
            }
        }

        if(settings.isLineStakeout())
        {
            if(Double.isNaN(data.across))
                return;
            instance.updateAudioNavigationDataForLine(data.along, data.across);
        }
        else if(settings.isPointStakeout())
        {
            if(Double.isNaN(data.dC))
                return;

            instance.updateAudioNavigationDataForPoint(data.dC, data.dtt);
        }
        else if(settings.isSurfaceStakeout())
        {
            if(Double.isNaN(data.dH))
                return;

            instance.updateAudioNavigationDataForSurface(data.dH);
        }

        instance.audioNavigation();
    }

    /**
     * Magnet mode in point stakeout searches again for the nearest target when no search has been
     * made yet or the position has moved more than _stakeoutAutoMagnetChangeDistanceTolerance
     * since the last search. Example with tolerance 1: moving 0.6 keeps the target, moving 1.2
     * searches again and may switch targets.
     */
    public void automagentStakeoutTarget(Coordinate ccws)
    {
        SurveySettings settings = SurveySettings.getInstance();
        if(ccws == null || !settings.isPointStakeout() || !settings._stakeoutAutoMagnet)
            return;

        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        Coordinate cwscomp = ccws.clone();

        if(!cf.toCWSGrid(cwscomp))
            return;

        boolean isUpdate = (settings._stakeoutAutoMagnetCoordinate == null);

        if(settings._stakeoutAutoMagnetCoordinate != null)
        {
            double dn = settings._stakeoutAutoMagnetCoordinate.n() - cwscomp.n();
            double de = settings._stakeoutAutoMagnetCoordinate.e() - cwscomp.e();

            double dtt = Math.sqrt(dn * dn + de * de);
            isUpdate = dtt > settings._stakeoutAutoMagnetChangeDistanceTolerance;
        }

        if(isUpdate)
        {
            settings._stakeoutAutoMagnetCoordinate = cwscomp;
            settings._nearestPoints = settings.findNearestPoints(cwscomp);

            boolean res = settings.nearestTargetAuto(cwscomp);

            if(res)
                confirmNextTarget(res);
        }
    }

    public void updateTextCourse(double courseDeg)
    {
        if(!Double.isNaN(courseDeg))
        {
            // GNSS shows whole degrees; a total station shows the angle down to seconds.
            int courseDegInt = (int)courseDeg;

            // write to courseValue
            TextView textCourseValue = (TextView)findViewById(R.id.textCourseValue);
            ReceiverModel.SurveyingDevice surveyingDevice = ReceiverModel.getSurveyingDevice();
            if(surveyingDevice == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
                textCourseValue.setText(CoordinateFormat.angleIntegerToString(courseDegInt));
            else
                textCourseValue.setText(ConvertAndFormat.getInstance().angleToStringUpToSec(courseDeg));
        }
    }

    /**
     * Writes the values from data into whichever stakeout text views the layout has. Point and
     * line modes show bearing, distance and either north/east or ahead/left offsets; line mode or
     * a total station adds along and across. Surface mode shows cut or fill in the bull's-eye and
     * the current triangle on the map. The cut/fill text follows in any mode, and values within
     * tolerance turn green.
     */
    public void setTextsStakeout(StakeoutData data)
    {
        TextView textDTTValue = (TextView)findViewById(R.id.textDTTValue);
        TextView textCTTValue = (TextView)findViewById(R.id.textCTTValue);
        TextView textNTTTitle = (TextView)findViewById(R.id.textNTTTitle);
        TextView textNTTValue = (TextView)findViewById(R.id.textNTTValue);
        TextView textETTValue = (TextView)findViewById(R.id.textETTValue);
        TextView textETTTitle = (TextView)findViewById(R.id.textETTTitle);
        TextView textCutFillValue = (TextView)findViewById(R.id.textCutFillValue);
        TextView textCutFill = (TextView)findViewById(R.id.textCutFill);

        TextView textAlongValue = (TextView)findViewById(R.id.textAlongValue);
        TextView textAlong = (TextView)findViewById(R.id.textAlong);
        TextView textAcrossValue = (TextView)findViewById(R.id.textAcrossValue);
        TextView textAcross = (TextView)findViewById(R.id.textAcross);

        TextView textCoordinateN = (TextView)findViewById(R.id.textCoordinateN);
        TextView textCoordinateE = (TextView)findViewById(R.id.textCoordinateE);
        TextView textCoordinateH = (TextView)findViewById(R.id.textCoordinateH);

        TextView textCourseValue = (TextView)findViewById(R.id.textCourseValue);

        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        SurveySettings settings = SurveySettings.getInstance();

        double cttDeg = data.cttDeg;
        double dtt = data.dtt;
        double ntt = data.ntt;
        double ett = data.ett;
        double courseDeg = data.courseDeg;
        boolean hasCourse = !Double.isNaN(courseDeg);
        boolean hasDTT = !Double.isNaN(dtt);
        boolean hasDC = !Double.isNaN(data.dC);
        boolean hasDH = !Double.isNaN(data.dH);
        double dH = data.dH;

        int colorBlack = colorNormal();
        int colorGreen = colorOK();

        // Label style 1 selects the sign variants of the strings.
        boolean isReadingTextLabels = (settings.getStakeoutInfoTextLabels() == 1);

        // Plus/minus mode shows signed values under fixed labels. Otherwise absolute values are
        // shown with direction labels such as north and south.
        boolean isPlusMinus = settings._stakeoutViewPlusMinus;

        boolean isPointStakeout = settings.isPointStakeout();
        boolean isLineStakeout = settings.isLineStakeout();
        boolean isSurfaceStakeout = settings.isSurfaceStakeout();

        boolean isTS = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
        if(!isSurfaceStakeout)
        {

            boolean isAllDetails = settings.getStakeoutInfoDetails() == SurveySettings.StakeoutInfoDetails.ALL;

            SurveySettings.NE_AlongAcross nEalongAccross = settings.getDNDEAlongAccross();

            if(isAllDetails || isPointStakeout)
            {
                if(textCTTValue != null)
                {
                    if(!Double.isNaN(cttDeg))
                    {
                        if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
                            textCTTValue.setText(CoordinateFormat.angleIntegerToString((int)cttDeg));
                        else
                            textCTTValue.setText(cf.angleToStringUpToSec(cttDeg));
                    }
                }

                // Course and bearing turn green when they differ by less than 15° the shorter way
                // round. Example: course 10 and bearing 350 differ by 20, so they keep the normal
                // colour.
                if(hasDC)
                {
                    double dC = Math.abs(courseDeg - cttDeg);
                    if(dC > 180)
                        dC = 360 - dC;

                    if(textCTTValue != null)
                        textCTTValue.setTextColor((dC < 15) ? colorGreen : colorBlack);
                    if(textCourseValue != null)
                        textCourseValue.setTextColor((dC < 15) ? colorGreen : colorBlack);
                } else
                {
                    if(textCTTValue != null)
                        textCTTValue.setTextColor(colorBlack);
                    if(textCourseValue != null)
                        textCourseValue.setTextColor(colorBlack);
                }
            }

            if(isAllDetails || isPointStakeout)
            {
                if(hasDTT)
                {
                    if(textDTTValue != null)
                    {
                        textDTTValue.setText(cf.heightToStringWithUnits(dtt));
                        // Distance turns green below 0.100.
                        textDTTValue.setTextColor((Math.abs(dtt) < 0.100) ? colorGreen : colorBlack);
                    }

                    // Read as (point mode and not a total station) or all details. A total station
                    // in point mode therefore shows only distance and bearing unless all details
                    // are on.
                    if(isPointStakeout && !isTS || isAllDetails)
                    {
                        if(nEalongAccross == SurveySettings.NE_AlongAcross.dNdE)
                        {
                            if(isPlusMinus)
                            {
                                if(textNTTValue != null)
                                    textNTTValue.setText(cf.heightToStringWithUnits(ntt));
                                if(textETTValue != null)
                                    textETTValue.setText(cf.heightToStringWithUnits(ett));
                            }
                            else
                            {
                                if(textNTTValue != null)
                                    textNTTValue.setText(cf.heightToStringWithUnits(Math.abs(ntt)));
                                if(textETTValue != null)
                                    textETTValue.setText(cf.heightToStringWithUnits(Math.abs(ett)));
                            }

                            if(textNTTTitle != null)
                            {
                                if(isPlusMinus)
                                    textNTTTitle.setText(isReadingTextLabels ?  R.string.text_ntt_sign : R.string.text_ntt);
                                else
                                    textNTTTitle.setText(isReadingTextLabels ? (ntt > 0 ? R.string.text_ntt_sign : R.string.text_stt_sign) : (ntt > 0 ? R.string.text_ntt : R.string.text_stt));
                            }

                            if(textETTTitle != null)
                            {
                                if(isPlusMinus)
                                    textETTTitle.setText(isReadingTextLabels ? R.string.text_ett_sign : R.string.text_ett);
                                else
                                    textETTTitle.setText(isReadingTextLabels ? (ett > 0 ? R.string.text_ett_sign : R.string.text_wtt_sign) : (ett > 0 ? R.string.text_ett : R.string.text_wtt));
                            }

                            if(textNTTValue != null)
                                textNTTValue.setTextColor((Math.abs(ntt) < 0.100) ? colorGreen : colorBlack);
                            if(textETTValue != null)
                                textETTValue.setTextColor((Math.abs(ett) < 0.100) ? colorGreen : colorBlack);
                        }
                        else if(nEalongAccross == SurveySettings.NE_AlongAcross.ALONG_ACROSS)
                        {
                            if(isPlusMinus)
                            {
                                if(isReadingTextLabels)
                                    textNTTTitle.setText(R.string.text_along_sign);
                                else
                                    textNTTTitle.setText(R.string.text_along);
                                if(isReadingTextLabels)
                                    textETTTitle.setText(R.string.text_across_sign);
                                else
                                    textETTTitle.setText(R.string.text_across);
                            }
                            else
                            {
                                // Forward when ahead_back > 0, left when left_right > 0.
                                if(isReadingTextLabels)
                                    textNTTTitle.setText(data.ahead_back > 0 ? R.string.text_forward_sign : R.string.text_backward_sign);
                                else
                                    textNTTTitle.setText(data.ahead_back > 0 ? R.string.text_forward : R.string.text_backward);
                                if(isReadingTextLabels)
                                    textETTTitle.setText(data.left_right > 0 ? R.string.text_left_sign : R.string.text_right_sign);
                                else
                                    textETTTitle.setText(data.left_right > 0 ? R.string.text_left : R.string.text_right);
                            }

                            if(hasCourse)
                            {
                                if(isPlusMinus)
                                {
                                    if(textNTTValue != null)
                                        textNTTValue.setText(cf.heightToStringWithUnits(data.ahead_back));
                                    if(textETTValue != null)
                                        textETTValue.setText(cf.heightToStringWithUnits(data.left_right));
                                }
                                else
                                {
                                    if(textNTTValue != null)
                                        textNTTValue.setText(cf.heightToStringWithUnits(Math.abs(data.ahead_back)));
                                    if(textETTValue != null)
                                        textETTValue.setText(cf.heightToStringWithUnits(Math.abs(data.left_right)));
                                }

                                // The colour here follows the north and east offsets, with the
                                // same 0.100 limit.
                                if(textNTTValue != null)
                                    textNTTValue.setTextColor((Math.abs(ntt) < 0.100) ? colorGreen : colorBlack);
                                if(textETTValue != null)
                                    textETTValue.setTextColor((Math.abs(ett) < 0.100) ? colorGreen : colorBlack);

                            }
                            else
                            {
                                // Without a course, ahead and left cannot be computed, so
                                // placeholders are shown.
                                if(textNTTValue != null)
                                    textNTTValue.setText(R.string.text_textview);
                                if(textETTValue != null)
                                    textETTValue.setText(R.string.text_textview);
                                if(textNTTValue != null)
                                    textNTTValue.setTextColor(colorBlack);
                                if(textETTValue != null)
                                    textETTValue.setTextColor(colorBlack);
                            }
                        }
                    }
                }
                else
                {
                    if(textDTTValue != null)
                    {
                        textDTTValue.setText("---");
                        textDTTValue.setTextColor(Color.LTGRAY);
                    }
                    if(textNTTValue != null)
                    {
                        textNTTValue.setText("---");
                        textNTTValue.setTextColor(Color.LTGRAY);
                    }
                    if(textETTValue != null)
                    {
                        textETTValue.setText("---");
                        textETTValue.setTextColor(Color.LTGRAY);
                    }
                }
            }

            boolean hasAlong = !Double.isNaN(data.along);
            boolean hasAcross = !Double.isNaN(data.across);
            // Along and across are shown in line mode or with a total station. Without signs,
            // across > 0 is labelled right and along > 0 forward.
            if(isLineStakeout || isTS)
            {
                if(hasAlong && hasAcross)
                {
                    double along = data.along;
                    double across = data.across;
                    if(isPlusMinus)
                    {
                        if(textAlongValue != null)
                            textAlongValue.setText(cf.heightToStringWithUnits(along));
                        if(textAcrossValue != null)
                            textAcrossValue.setText(cf.heightToStringWithUnits(across));

                        if(isReadingTextLabels)
                        {
                            if(textAlong != null)
                                textAlong.setText(R.string.text_along_sign);
                            if(textAcross != null)
                                textAcross.setText(R.string.text_across_sign);
                        }
                        else
                        {
                            if(textAlong != null)
                                textAlong.setText(R.string.text_along);
                            if(textAcross != null)
                                textAcross.setText(R.string.text_across);
                        }
                    }
                    else
                    {
                        if(textAlongValue != null)
                            textAlongValue.setText(cf.heightToStringWithUnits(Math.abs(along)));
                        if(textAcrossValue != null)
                            textAcrossValue.setText(cf.heightToStringWithUnits(Math.abs(data.across)));

                        if(isReadingTextLabels)
                        {
                            if(textAlong != null)
                                textAlong.setText(along > 0 ? R.string.text_forward_sign : R.string.text_backward_sign);
                            if(textAcross != null)
                                textAcross.setText(across > 0 ? R.string.text_right_sign : R.string.text_left_sign);
                        }
                        else
                        {
                            if(textAlong != null)
                                textAlong.setText(along > 0 ? R.string.text_forward : R.string.text_backward);
                            if(textAcross != null)
                                textAcross.setText(across > 0 ? R.string.text_right : R.string.text_left);
                        }
                    }

                    // Green when within 0.15 of the along and across values stored when surveying
                    // started.
                    if(!Double.isNaN(data.difAlong) && !Double.isNaN(data.difAcross))
                    {
                        if(textAlongValue != null)
                            textAlongValue.setTextColor(Math.abs(data.difAlong) < 0.15 ? colorGreen : colorBlack);
                        if(textAcrossValue != null)
                            textAcrossValue.setTextColor(Math.abs(data.difAcross) < 0.15 ? colorGreen : colorBlack);
                    }
                }
                else
                {
                    if(textAlongValue != null)
                        textAlongValue.setText("---");
                    if(textAcrossValue != null)
                        textAcrossValue.setText("---");

                    if(textAlongValue != null)
                        textAlongValue.setTextColor(Color.LTGRAY);
                    if(textAcrossValue != null)
                        textAcrossValue.setTextColor(Color.LTGRAY);
                }
            }

        }
        else
        {
            // Surface mode: dH > 0 is fill, otherwise cut. The value is green within 0.15 and red
            // beyond, drawn in the bull's-eye.
            if(_isUseDrawStakeout)
            {
                double dh = dH;

                String stri = "";
                String textA = "";
                int colorValue = Color.LTGRAY;
                if(hasDH)
                {
                    if(settings.getStakeoutInfoTextLabels() == 0)
                        textA = getString(dh > 0 ? R.string.text_fill : R.string.text_cut);
                    else
                        textA = getString(dh > 0 ? R.string.text_fill_sign : R.string.text_cut_sign);

                    double dif = Math.abs(dh);
                    stri = cf.heightToStringWithUnits(dif);

                    if(Math.abs(dh) < .15)
                        colorValue = Color.GREEN;
                    else
                        colorValue = Color.RED;
                }
                else
                {
                    stri = "---";
                }

                if(_drawStakeout != null)
                {
                    _drawStakeout.setDH(dh, stri, textA, colorValue);
                    _drawStakeout.invalidate();
                }
            }

            MapComponent fragment = getMapComponent();
            if(fragment != null && fragment instanceof StakeoutComponent)
            {
                StakeoutComponent stakeoutComponent = (StakeoutComponent)fragment;

                SurveyModel instance = SurveyModel.getInstance();

                // The map highlights the surface triangle under the position.
                stakeoutComponent.setCurrentSurfaceTriangle(instance.getCurrentSurfaceTriangle());
            }
        }

        // The cut/fill text is updated in every mode where the layout has it.
        if(textCutFill != null)
        {
            if(hasDH)
            {
                int textA = R.string.text_fill;
                if(settings.getStakeoutInfoTextLabels() == 0)
                    textA = dH > 0 ? R.string.text_fill : R.string.text_cut;
                else
                    textA = dH > 0 ? R.string.text_fill_sign : R.string.text_cut_sign;

                textCutFill.setText(textA);

                double dif = Math.abs(dH);
                String stri = cf.heightToStringWithUnits(dif);

                textCutFillValue.setText(stri);
                textCutFillValue.setTextColor(Math.abs(dH) < .15 ? colorGreen : colorBlack);
            }
            else
            {
                textCutFillValue.setText("---");
            }
        }
    }

    /**
     * Shown when the position is unusable. The value texts turn light grey, and while _hadTextData
     * is false they are also set to --- in grey. The DTT, NTT and ETT values are touched only with
     * all details on. The course reads --- when there is no course, and the bull's-eye is told it
     * has no position data.
     */
    public void setTextErrors(boolean hasDTT, boolean hasCourse)
    {
        TextView textDTTValue = (TextView)findViewById(R.id.textDTTValue);
        TextView textCTTValue = (TextView)findViewById(R.id.textCTTValue);
        TextView textNTTValue = (TextView)findViewById(R.id.textNTTValue);
        TextView textETTValue = (TextView)findViewById(R.id.textETTValue);
        TextView textCutFillValue = (TextView)findViewById(R.id.textCutFillValue);
        TextView textCutFill = (TextView)findViewById(R.id.textCutFill);

        TextView textAlongValue = (TextView)findViewById(R.id.textAlongValue);
        TextView textAlong = (TextView)findViewById(R.id.textAlong);
        TextView textAcrossValue = (TextView)findViewById(R.id.textAcrossValue);
        TextView textAcross = (TextView)findViewById(R.id.textAcross);

        TextView textCoordinateN = (TextView)findViewById(R.id.textCoordinateN);
        TextView textCoordinateE = (TextView)findViewById(R.id.textCoordinateE);
        TextView textCoordinateH = (TextView)findViewById(R.id.textCoordinateH);

        TextView textCourseValue = (TextView)findViewById(R.id.textCourseValue);

        SurveySettings settings = SurveySettings.getInstance();
        boolean isAllDetails = settings.getStakeoutInfoDetails() == SurveySettings.StakeoutInfoDetails.ALL;

        if(isAllDetails)
        {
            if(textDTTValue != null)
            textDTTValue.setTextColor(Color.LTGRAY);
            if(textNTTValue != null)
            textNTTValue.setTextColor(Color.LTGRAY);
            if(textETTValue != null)
            textETTValue.setTextColor(Color.LTGRAY);
        }
        if(textCutFillValue != null)
        textCutFillValue.setTextColor(Color.LTGRAY);
        if(textAlongValue != null)
        textAlongValue.setTextColor(Color.LTGRAY);
        if(textAcrossValue != null)
        textAcrossValue.setTextColor(Color.LTGRAY);
        if(textCoordinateN != null)
        textCoordinateN.setTextColor(Color.LTGRAY);
        if(textCoordinateE != null)
        textCoordinateE.setTextColor(Color.LTGRAY);
        if(textCoordinateH != null)
        textCoordinateH.setTextColor(Color.LTGRAY);

        if(!_hadTextData)
        {
            if(isAllDetails)
            {
                if(textDTTValue != null)
                textDTTValue.setText("---");
                if(textCTTValue != null)
                textCTTValue.setText("---");
                if(textNTTValue != null)
                textNTTValue.setText("---");
                if(textETTValue != null)
                textETTValue.setText("---");
            }
            if(textCutFillValue != null)
            textCutFillValue.setText("---");
            if(textAlongValue != null)
            textAlongValue.setText("---");
            if(textAcrossValue != null)
            textAcrossValue.setText("---");

            if(isAllDetails)
            {
                if(textDTTValue != null)
                textDTTValue.setTextColor(Color.GRAY);
                if(textNTTValue != null)
                textNTTValue.setTextColor(Color.GRAY);
                if(textETTValue != null)
                textETTValue.setTextColor(Color.GRAY);
            }
            if(textCutFillValue != null)
            textCutFillValue.setTextColor(Color.GRAY);
            if(textAlongValue != null)
            textAlongValue.setTextColor(Color.GRAY);
            if(textAcrossValue != null)
            textAcrossValue.setTextColor(Color.GRAY);

            if(textCoordinateN != null)
            textCoordinateN.setTextColor(Color.GRAY);
            if(textCoordinateE != null)
            textCoordinateE.setTextColor(Color.GRAY);
            if(textCoordinateH != null)
            textCoordinateH.setTextColor(Color.GRAY);
        }

        if(!hasCourse)
        {
            textCourseValue.setText("---");
        }

        if(_drawStakeout != null)
        {
            _drawStakeout.setNoPositionData();
            _drawStakeout.invalidate();
        }
    }

    /**
     * Must run before the screen goes away. It clears _isActive, cancels the elapsed, update and
     * white-box timers and drops their handlers so queued ticks do nothing, disconnects the status
     * bar and asks it to re-enable messages, stops a running survey and unregisters the sensors.
     */
    public void closeActivity()
    {
        _isActive = false;

        if(_elapsedTimeTimer != null)
        {
            _elapsedTimeTimer.cancel();
            _elapsedTimeTimer = null;
        }
        _elapsedTimeHandler = null;

        _timerHandler = null;
        if(_timer != null)
        {
            _timer.cancel();
            _timer = null;
        }

        if(_updateWhiteBoxTimer != null)
        {
            _updateWhiteBoxTimer.cancel();
            _updateWhiteBoxTimer = null;
        }
        _updateWhiteBoxTimeHandler = null;

        if(_status_bar_updater != null)
        {
            _status_bar_updater.disconnectFromActivity();
            _status_bar_updater.setNeedReenableMessages(true);
            _status_bar_updater = null;
        }

        SurveyModel instance = SurveyModel.getInstance();

        // Set before stopSurvey so SurveyStoppedOK does not restore controls on a closing screen.
        _isInCloseActivity = true;
        SurveyModel.ESurveyMode surveyStatus = instance.getSurveyStatus();
        if (surveyStatus == SurveyModel.ESurveyMode.ESM_STARTED) {
            if(SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("before stopSurvey StakeoutRTK surveyStatus again != STARTED");
            instance.stopSurvey();
        }

        if (_SensorManager != null) {
            _SensorManager.unregisterListener(this, _accelerometer);
            _SensorManager.unregisterListener(this, _magnetometer);
        }

        instance.setSurveyStatusChangeListener(this);
    }

    public int colorNormal()
    {
        return isBlackTheme() ? Color.WHITE : Color.BLACK;
    }

    /**
     * Green for values within tolerance: light green (228, 255, 228) on the black theme, dark
     * green (0, 98, 0) otherwise.
     */
    public int colorOK()
    {
        int b = isBlackTheme() ? 228 : 0;
        int g = isBlackTheme() ? 255 : 98;
        int r = isBlackTheme() ? 228 : 0;

        return Color.rgb(r, g, b);
    }

    public View getSurveyButton()
    {
        // In the action layout, the action button stands in for the survey button.
        if(_isActionInsteadofSurvey)
            return getActionButton();

        return findViewById(R.id.buttonSurvey);
    }

    public Button getButtonSelectPoint()
    {
        return (Button)findViewById(R.id.buttonSelectPoint);
    }

    public static boolean isActive()
    {
        return _isActive;
    }

    public boolean isUseDrawStakeout() {
        return _isUseDrawStakeout;
    }

    public void setUseDrawStakeout(boolean isUseDrawStakeout) {
        // Does nothing when the value is unchanged; otherwise it shows or hides the layout.
        // Building the view is left to createDrawStakeout.
        if (isUseDrawStakeout == _isUseDrawStakeout)
            return;

        _isUseDrawStakeout = isUseDrawStakeout;

        if (isUseDrawStakeout) {
            showBullEye();
        } else {
            hideBullEye();
        }
    }

    /**
     * Pushes the target, and in line mode the line, to a map that supports stakeout. It returns
     * false only when such a map exists but the target has no coordinate, and true otherwise,
     * including when there is no stakeout map. A total station in point mode (mode 0) shows type 1
     * with a line from the station to the target.
     */
    public boolean setTargetForFragment()
    {
        MapComponent fragment = getMapComponent();
        if(fragment != null && fragment instanceof StakeoutComponent)
        {
            StakeoutComponent stakeoutComponent = (StakeoutComponent)fragment;

            SurveySettings settings = SurveySettings.getInstance();

            SelectedPoint cws = settings.getTarget();

            SelectedPoint cwslineStart = settings._target_line1;
            SelectedPoint cwslineEnd = settings._target_line2;

            boolean isTwopoints = settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.TWO_POINTS;

            if(cws != null && cws.cooordinate != null)
            {
                ConvertAndFormat cf = ConvertAndFormat.getInstance();
                Coordinate wgs84 = cws.cooordinate.clone();

                cf.toWGS84(wgs84);

                stakeoutComponent.setStakeTargetType(settings.getStakeoutModeAsInt());
                stakeoutComponent.setStakePosition(cws.cooordinate.clone());

                ReceiverModel.SurveyingDevice surveyingDevice = ReceiverModel.getSurveyingDevice();
                if(surveyingDevice == ReceiverModel.SurveyingDevice.TS && settings.getStakeoutModeAsInt() == 0)
                {
                    stakeoutComponent.setStakeTargetType(1);

                    if(settings._ts_station_position_cws != null)
                    {
                        Coordinate c1 = settings._ts_station_position_cws;
                        Coordinate c2 = cws.cooordinate;
                        if(c1 != null && c2 != null)
                            stakeoutComponent.setStakeLine(c1, c2, true);
                    }
                }

                if(settings.isLineStakeout())
                {
                    // The line end points are converted into WGS84 copies. The line is sent only
                    // when all conversions succeed, with isTwopoints telling the map whether the
                    // line is defined by two points.
                    if(cwslineStart != null && cwslineEnd != null && cwslineStart.cooordinate != null && cwslineEnd.cooordinate != null)
                    {
                        Coordinate wgs84lineStart = cwslineStart.cooordinate.clone();
                        Coordinate wgs84lineEnd = cwslineEnd.cooordinate.clone();

                        boolean isOK = cf.toWGS84(wgs84);
                        isOK = isOK && cf.toWGS84(wgs84lineStart);
                        isOK = isOK && cf.toWGS84(wgs84lineEnd);

                        if(isOK)
                        {
                            stakeoutComponent.setStakeLine(wgs84lineStart, wgs84lineEnd, isTwopoints);
                        }
                    }
                }
                return true;
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the table rows for the mode. Point mode shows distance and bearing, north/east unless
     * a total station without all details, and along/across only for a total station. Line mode
     * shows along/across and the other rows only with all details. Surface mode hides all of them.
     * It then sets up the Next and Nearest buttons.
     */
    public void updateValuesForStakeoutTask()
    {
        View tableRowLineAlongAcross = findViewById(R.id.tableRowLineAlongAcross);
        View tableRowLineAlong = findViewById(R.id.tableRowLineAlong);
        View tableRowLineAcross = findViewById(R.id.tableRowLineAcross);
        View tableRowLineDTT = findViewById(R.id.tableRowLineDTT);
        View tableRowLineCTT = findViewById(R.id.tableRowLineCTT);
        View tableRowLineNTT = findViewById(R.id.tableRowLineNTT);
        View tableRowLineETT = findViewById(R.id.tableRowLineETT);


        SurveySettings settings = SurveySettings.getInstance();

        boolean isPointStakeout = settings.isPointStakeout();
        boolean isLineStakeout = settings.isLineStakeout();
        boolean isSurfaceStakeout = settings.isSurfaceStakeout();
        boolean isAllDetails = settings.getStakeoutInfoDetails() == SurveySettings.StakeoutInfoDetails.ALL;

        if (isPointStakeout) {
            boolean isTS = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;

            if (tableRowLineAlongAcross != null) tableRowLineAlongAcross.setVisibility(isTS ? View.VISIBLE : View.GONE);
            if (tableRowLineAlong != null) tableRowLineAlong.setVisibility(isTS ? View.VISIBLE : View.GONE);
            if (tableRowLineAcross != null) tableRowLineAcross.setVisibility(isTS ? View.VISIBLE : View.GONE);
            if (tableRowLineDTT != null) tableRowLineDTT.setVisibility(View.VISIBLE);
            if (tableRowLineCTT != null) tableRowLineCTT.setVisibility(View.VISIBLE);
            if (tableRowLineNTT != null) tableRowLineNTT.setVisibility(isTS && !isAllDetails ? View.GONE : View.VISIBLE);
            if (tableRowLineETT != null) tableRowLineETT.setVisibility(isTS && !isAllDetails ? View.GONE : View.VISIBLE);
        }
        else if (isLineStakeout)
        {
            if (tableRowLineAlongAcross != null) tableRowLineAlongAcross.setVisibility(View.VISIBLE);
            if (tableRowLineAlong != null) tableRowLineAlong.setVisibility(View.VISIBLE);
            if (tableRowLineAcross != null) tableRowLineAcross.setVisibility(View.VISIBLE);
            if (tableRowLineDTT != null) tableRowLineDTT.setVisibility(isAllDetails ? View.VISIBLE : View.GONE);
            if (tableRowLineCTT != null) tableRowLineCTT.setVisibility(isAllDetails ? View.VISIBLE : View.GONE);
            if (tableRowLineNTT != null) tableRowLineNTT.setVisibility(isAllDetails ? View.VISIBLE : View.GONE);
            if (tableRowLineETT != null) tableRowLineETT.setVisibility(isAllDetails ? View.VISIBLE : View.GONE);
        }
        else if (isSurfaceStakeout)
        {
            if (tableRowLineAlongAcross != null) tableRowLineAlongAcross.setVisibility(View.GONE);
            if (tableRowLineAlong != null) tableRowLineAlong.setVisibility(View.GONE);
            if (tableRowLineAcross != null) tableRowLineAcross.setVisibility(View.GONE);
            if (tableRowLineDTT != null) tableRowLineDTT.setVisibility(View.GONE);
            if (tableRowLineCTT != null) tableRowLineCTT.setVisibility(View.GONE);
            if (tableRowLineNTT != null) tableRowLineNTT.setVisibility(View.GONE);
            if (tableRowLineETT != null) tableRowLineETT.setVisibility(View.GONE);

        }

        View buttonNext = getNextButton();
        View buttonNextNearest = getNearestButton();

        if(settings.isSurfaceStakeout())
        {
            if(buttonNext != null)
            {
                buttonNext.setVisibility(View.GONE);
                buttonNext.setEnabled(false);
            }
            if(buttonNextNearest != null)
            {
                buttonNextNearest.setVisibility(View.GONE);
                buttonNextNearest.setEnabled(false);
            }
        }
        else if(settings.isLineStakeout())
        {
            if(buttonNext != null)
            {
                buttonNext.setEnabled(settings._hasOffsets);
                buttonNext.setVisibility(settings._hasOffsets ? View.VISIBLE : View.GONE);
            }
            if(buttonNextNearest != null)
            {
                buttonNextNearest.setEnabled(false);
                buttonNextNearest.setVisibility(View.GONE);
            }
        }

        // These later lines set the final state: Next is visible in every mode but surface,
        // Nearest only in point mode, and Next is enabled only when there is a next target.
        if(buttonNext != null)
        {
            buttonNext.setVisibility(settings.isSurfaceStakeout() ? View.GONE : View.VISIBLE);
        }

        if(buttonNextNearest != null)
        {
            buttonNextNearest.setVisibility(settings.isPointStakeout() ? View.VISIBLE : View.GONE);
        }

        if(buttonNext != null)
        {
            if(settings.hasNextTarget())
                buttonNext.setEnabled(true);
            else
                buttonNext.setEnabled(false);
        }
    }


    /**
     * Scales the stakeout texts from the size of textCoordinateN, which the layout must contain,
     * using the text size setting: 0 divides by 1.2, 1 keeps the size, 2 divides by 1.5, 3
     * multiplies by 1.2, 4 divides by 1.7, and other values keep the size. Example: 30 px with
     * setting 2 gives 20 px. Sizes are set in pixels, matching getTextSize.
     */
    public void setStakeoutTextAppearance()
    {
        SurveySettings settings = SurveySettings.getInstance();

        int ids[] = new int[] {
                R.id.textView1,

                R.id.textDTTValue,
                R.id.textDTT,
                R.id.textDTTValue,
                R.id.textDTTTitle,
                R.id.textDTTValue,

                R.id.textAlong,
                R.id.textAlongValue,
                R.id.textAcross,
                R.id.textAcrossValue,

                R.id.textNTTTitle,
                R.id.textNTTValue,
                R.id.textETTTitle,
                R.id.textETTValue,
                R.id.textCutFill,
                R.id.textCutFillValue,

                R.id.textCTTTitle,
                R.id.textCTTValue,

                R.id.textView3,
                R.id.textCTTValue,

                R.id.textView12,
                R.id.textCourseValue,
                R.id.textCourse,
                R.id.textCourseValue
        };

        TextView textCoordinateN = (TextView)findViewById(R.id.textCoordinateN);
        float size = textCoordinateN.getTextSize();

        int textSize = settings.getStakeoutInfoTextSize();

        switch (textSize)
        {
            case 0:
                size /= 1.2f;
                break;
            case 1:
                size *= 1.0f;
                break;
            case 2:
                size /= 1.5f;
                break;
            case 3:
                size *= 1.2f;
                break;
            case 4:
                size /= 1.7f;
                break;
        }

        for(int i = 0; i < ids.length; i++)
        {
            TextView textView = (TextView)findViewById(ids[i]);
            if(textView != null)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }



    /**
     * ids lists label/value pairs. Each even index i is a label and gets entry i/2 from labels, or
     * from labels_sign when sign labels are chosen. Example: i 6 is textAlong and gets entry 3,
     * the along label. Both arrays must stay at half the length of ids.
     */
    public void setStakeoutTextLabels()
    {
        SurveySettings settings = SurveySettings.getInstance();

        int along = R.string.text_along;
        int across = R.string.text_across;
        int alongsign = R.string.text_along_sign;
        int acrosssign = R.string.text_across_sign;
        // Without plus/minus, the along and across labels read forward and left.
        if(!settings._stakeoutViewPlusMinus)
        {
            along = R.string.text_forward;
            across = R.string.text_left;
            alongsign = R.string.text_forward_sign;
            acrosssign = R.string.text_left_sign;
        }



        int ids[] = new int[] {
                R.id.textView1,

                R.id.textDTTValue,
                R.id.textDTT,
                R.id.textDTTValue,
                R.id.textDTTTitle,
                R.id.textDTTValue,

                R.id.textAlong,
                R.id.textAlongValue,
                R.id.textAcross,
                R.id.textAcrossValue,

                R.id.textNTTTitle,
                R.id.textNTTValue,
                R.id.textETTTitle,
                R.id.textETTValue,
                R.id.textCutFill,
                R.id.textCutFillValue,

                R.id.textCTTTitle,
                R.id.textCTTValue,

                R.id.textView3,
                R.id.textCTTValue,

                R.id.textView12,
                R.id.textCourseValue,
                R.id.textCourse,
                R.id.textCourseValue
        };


        int labels[] = new int[] {
                R.string.text_dtt,
                R.string.text_dtt,
                R.string.text_dtt,
                along,
                across,

                R.string.text_ntt,
                R.string.text_ett,
                R.string.text_cut,
                R.string.text_ctt,
                R.string.text_ctt,
                R.string.text_course,
                R.string.text_course
        };


        int labels_sign[] = new int[] {
                R.string.text_dtt_sign,
                R.string.text_dtt_sign,
                R.string.text_dtt_sign,
                alongsign,
                acrosssign,

                R.string.text_ntt_sign,
                R.string.text_ett_sign,
                R.string.text_cut_sign,
                R.string.text_ctt_sign,
                R.string.text_ctt_sign,
                R.string.text_course_sign,
                R.string.text_course_sign
        };




        int arr[] = labels;
        if(settings.getStakeoutInfoTextLabels() != 0)
        {
            arr = labels_sign;
        }

        for(int i = 0; i < ids.length; i++)
        {
            TextView textView = (TextView)findViewById(ids[i]);
            if(textView != null)
            {
                if(i % 2 == 0)
                {
                    int index = i / 2;
                    String addedText = getString(arr[index]);
                    textView.setText(arr[index]);
                }
            }
        }
    }

    /**
     * Shows the current target on a stakeout map when its WGS84 conversion succeeds. A total
     * station in point mode gets type 1 and a line from the station to the target.
     */
    public void setStakePosition()
    {
        SurveySettings settings = SurveySettings.getInstance();
        SelectedPoint cws = SurveySettings.getInstance().getTarget();
        if(cws != null)
        {

            Coordinate wgs84 = cws.cooordinate.clone();
            boolean isOK = ConvertAndFormat.getInstance().toWGS84(wgs84);
            if(isOK)
            {
                MapComponent fragment = getMapComponent();
                if(fragment != null && fragment instanceof StakeoutComponent)
                {
                    StakeoutComponent stakeoutComponent = (StakeoutComponent)fragment;

                    stakeoutComponent.setStakeTargetType(settings.getStakeoutModeAsInt());
                    stakeoutComponent.setStakePosition(cws.cooordinate);

                    ReceiverModel.SurveyingDevice surveyingDevice = ReceiverModel.getSurveyingDevice();
                    if(surveyingDevice == ReceiverModel.SurveyingDevice.TS && settings.getStakeoutModeAsInt() == 0)
                    {
                        stakeoutComponent.setStakeTargetType(1);

                        Coordinate csstation = settings._ts_station_position_cws;

                        if(csstation != null && cws.cooordinate != null)
                            stakeoutComponent.setStakeLine(csstation, cws.cooordinate, true);
                    }
                }
            }
        }
    }

    /**
     * Prefers the average FAB and falls back to the action button.
     */
    public View getAverageButton()
    {
        View v;

        v = findViewById(R.id.buttonAverageFab);
        if(v != null)
            return v;

        v = getActionButton();
        if(v != null)
            return v;

        return null;
    }
    public View getNextButton()
    {
        return findViewById(R.id.buttonNext);
    }

    public View getNearestButton()
    {
        return findViewById(R.id.buttonNextNearest);
    }

    /**
     * Picks the icon for the survey button: line and surface have their own icons, and every other
     * type uses the point icon.
     */
    public int getStakeoutIcon()
    {
        SurveySettings settings = SurveySettings.getInstance();
        int id = R.drawable.target_small_white;
        if(settings._surveyButton == SurveySettings.SurveyButton.STAKEOUT_LINE)
            id = R.drawable.target_line_small_white;
        else if(settings._surveyButton == SurveySettings.SurveyButton.STAKEOUT_SURFACE)
            id = R.drawable.target_surface_small_white;

        return id;
    }

    public String getNextTargetName()
    {
        SurveySettings settings = SurveySettings.getInstance();

        String name = settings.getNextTargetName();

        String strNext = __("next ");

        return strNext + name;
    }


    public final void setSimpleMode(boolean isSimpleMode)
    {
    }


    @Override
    public void viewOffsetSurveyControls(boolean isOffsetControlVisible)
    {
    }

    /**
     * Turns the JMATE toward point c from the station. The horizontal angle is the grid azimuth
     * from station to c minus the instrument zero h0; the vertical angle comes from the height
     * difference over the plan distance. The angles go to the device in whole arcseconds, or in
     * the units convertAnglesToDevice returns, and setEdmState(true) follows. Returns false
     * without a station position, otherwise moveAbsolute's result.
     */
    public boolean makeJMateStakeout(Coordinate c, TSPoint point)
    {
        SurveySettings settings = SurveySettings.getInstance();
        if (settings._ts_station_position_cws == null)
            return false;

        JMateModel tsmodel = (JMateModel)ReceiverModel.getInstance();

        double ntt = c.n() - settings._ts_station_position_cws.n();
        double ett = c.e() - settings._ts_station_position_cws.e();

        // atan2 gives −180..180°; for example, ntt −1 and ett 1 give 135°.
        double angleInRadians = Math.atan2(ett, ntt);
        double azimuthDegrees = (angleInRadians * 180.0 / Math.PI);

        double h0 = tsmodel.getH0Deg();

        // subtract the instrument zero first, then whole turns
        do
        {
            azimuthDegrees -= h0;
            h0 = 360.0;
        }
        while (azimuthDegrees > 360.0);

        while (azimuthDegrees < 0)
            azimuthDegrees += 360.0;


        double angl = -0.018330805282751557;

        // The height difference is the target height plus _ts_hr and _ts_hr_const, minus the
        // station height plus _ts_hi, with 0.025 added.
        double h1 = settings._ts_hr + settings._ts_hr_const;
        double h2 = c.h();
        double h3 = settings._ts_station_position_cws.h();
        double h4 = settings._ts_hi;
        double hDev = (h2 + h1) - (h3 + h4);
        hDev += 0.025;

        double dist = Math.sqrt(ntt * ntt + ett * ett);

        // Elevation angle in radians; for example, hDev 1 over a distance of 100 gives about 0.01.
        double angle = Math.atan2(hDev, dist);


        double below = (angle - angl);

        double vaangle = below * 180.0 / Math.PI;

        if(point != null && point.measurement != null)
        {
            point.getHA();
            point.getVA();
        }

        boolean res = true;

        JMateMeasurement measurement = new JMateMeasurement();
        measurement.HA_Deg = azimuthDegrees;
        measurement.VA_Deg = vaangle;
        measurement.SD_M = dist;

        // Fallback conversion from degrees to arcseconds; for example, 290° becomes 1,044,000.
        double ha = azimuthDegrees * 3600;
        double va = vaangle * 3600;


        boolean isOK = tsmodel.convertAnglesToDevice(measurement);
        if (isOK == true) {
            ha = measurement.horAngleSeconds;
            va = measurement.vertAngleSeconds;
        }

        // Truncated to whole units before the move.
        int ihor = (int) ha;
        int ivert = (int) va;

        res = tsmodel.moveAbsolute(JMateModel.Precision.PRECISE_MOVE, ihor, ivert);
        tsmodel.setEdmState(true);

        return res;
    }

    /**
     * Trajectories are ignored. For other items a list offers: view or edit, stake as a point,
     * stake a line from the current target to this point, open directions to its latitude and
     * longitude through an ACTION_VIEW intent, delete, and close, which only dismisses the list.
     */
    @Override
    public void onMapItemWindowClick(final MapItem mi)
    {
        if(mi instanceof TrajectoryMapItem)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);

        String str = __("What to do with point %1$s?");

        String msg = String.format(str, mi.getName());

        builder.setTitle(msg);

        SurveySettings.getInstance().isStakeout();

        String items[] = new String[] {
                __("View/Edit"),
                __("Stake"),
                __("Stake Line"),
                __("Create Route"),
                __("Delete"),
                __("Close")
        };


        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                SurveySettings settings = SurveySettings.getInstance();

                if (which == 0 && mi instanceof ListItem) {
                    PointsFragment.editPoint(_activity, (ListItem) mi);
                }
                else if (which == 1 && mi instanceof PointMapItem)
                {

                    PointMapItem pmi = (PointMapItem) mi;

                    // Stake: the point is converted to CWS grid, tagged with its source type and
                    // made the point target.
                    settings.setPointStakeoutMode();

                    SelectedPoint tmpitem = new SelectedPoint();
                    tmpitem.name = pmi.getName();
                    Coordinate c = pmi.getCoordinateClone();
                    ConvertAndFormat.getInstance().toCWSGrid(c);
                    tmpitem.cooordinate = c;
                    if(mi instanceof DesignPoint)
                        tmpitem.dataSource = new SelectPointDataSource(__("Design Points"), SelectPointDataSource.DataSourceType.DESIGN);
                    else if(mi instanceof SurveyPoint)
                        tmpitem.dataSource = new SelectPointDataSource(__("Surveyed Points"), SelectPointDataSource.DataSourceType.SURVEY);
                    else if(mi instanceof TSPoint)
                        tmpitem.dataSource = new SelectPointDataSource(__("TS Points"), SelectPointDataSource.DataSourceType.TS);
                    else if(mi instanceof RTKBase)
                        tmpitem.dataSource = new SelectPointDataSource(__("RTKBase Points"), SelectPointDataSource.DataSourceType.RTKBASE);


                    setTargetFromMap(tmpitem);
                    updateTargetOnMapAndStakeout();
                }
                else if (which == 2 && mi instanceof PointMapItem)
                {
                    PointMapItem pmi = (PointMapItem) mi;

                    settings.setLineStakeoutMode();

                    SelectedPoint tmpline2 = new SelectedPoint();
                    tmpline2.name = pmi.getName();
                    Coordinate c = pmi.getCoordinateClone();
                    ConvertAndFormat.getInstance().toCWSGrid(c);
                    tmpline2.cooordinate = c;
                    if(mi instanceof DesignPoint)
                        tmpline2.dataSource = new SelectPointDataSource(__("Design Points"), SelectPointDataSource.DataSourceType.DESIGN);
                    else if(mi instanceof SurveyPoint)
                        tmpline2.dataSource = new SelectPointDataSource(__("Surveyed Points"), SelectPointDataSource.DataSourceType.SURVEY);

                    // Stake Line: the current target becomes the line start and this point the
                    // line end, using the two-point method.
                    settings._target_line1 = settings.getTarget();
                    settings._target_line2 = tmpline2;
                    settings._stakeoutLineMethod = SurveySettings.StakeoutLineMethod.TWO_POINTS;
                    settings._surveyButton = SurveySettings.SurveyButton.STAKEOUT_LINE;

                    surveyTypeChanged(settings._surveyButton, SurveySettings.SurveyButton.POINT);

                    updateTargetOnMapAndStakeout();
                }
                else if (which == 3)
                {
                    PointMapItem pmi = (PointMapItem) mi;

                    Coordinate c = pmi.getCoordinateClone();
                    ConvertAndFormat.getInstance().toWGS84(c);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=" + c.lat() + "," + c.lon()));
                    startActivity(intent);
                }
                else if (which == 4)
                {
                    deleteMapItem(mi);
                }
            }
        });

        builder.show();
    }

    @Override
    public void onDialogPositiveClick(CoordsPickerDialog dialog)
    {
        // Makes a picked coordinate the point target, provided all three conversions succeed. A
        // design point named N:…_E:… with three decimals is reused when one with that name exists;
        // otherwise a new one is stored with the CWS coordinates. The target itself uses the grid
        // copy. Example: N 1234.5678, E 987.6543 gives N:1234.568_E:987.654 with the untranslated
        // format.
        Coordinate pos = dialog.getCoordinate();
        if(pos == null)
            return;

        Coordinate pos_cws = pos.clone();
        Coordinate pos_cws_grid = pos.clone();
        Coordinate pos_wgs84 = pos.clone();

        if(!ConvertAndFormat.getInstance().toCWSGrid(pos_cws_grid) || !ConvertAndFormat.getInstance().toCWS(pos_cws) || !ConvertAndFormat.getInstance().toWGS84(pos_wgs84))
            return;

        JobDB job = JobDB.getInstance();

        String pointName = String.format(Locale.US, __("N:%1$.3f_E:%2$.3f"), pos.n(), pos.e());

        DesignPoint cp = job.findDesignPoint(pointName);
        if(cp == null)
        {
            cp = new DesignPoint();
            cp.name = pointName;
            cp.setCoordinates(pos_cws);

            job.storeDesignPoint(cp);
        }

        SelectedPoint sp = new SelectedPoint();
        sp.cooordinate = pos_cws_grid;
        sp.name = cp.name;
        sp.dataSource = new SelectPointDataSource("DESIGN", SelectPointDataSource.DataSourceType.DESIGN);

        SurveySettings settings = SurveySettings.getInstance();
        settings.setTarget(sp);
        settings.setPointStakeoutMode();

        updateTargetOnMapAndStakeout();
    }


    public void updateTargetOnMapAndStakeout()
    {
        // Shows the target on a stakeout map, then refreshes the type text, name and table rows.
        SurveySettings settings = SurveySettings.getInstance();
        SelectedPoint sp = settings.getTarget();
        if(sp != null && sp.cooordinate != null)
        {
            Coordinate wgs84 = sp.cooordinate.clone();
            boolean isOK = ConvertAndFormat.getInstance().toWGS84(wgs84);
            if(isOK)
            {
                MapComponent fragment = getMapComponent();
                if(fragment != null && fragment instanceof StakeoutComponent)
                {
                    StakeoutComponent stakeoutComponent = (StakeoutComponent)fragment;

                    stakeoutComponent.setStakeTargetType(settings.getStakeoutModeAsInt());
                    stakeoutComponent.setStakePosition(sp.cooordinate);

                    ReceiverModel.SurveyingDevice surveyingDevice = ReceiverModel.getSurveyingDevice();
                    if(surveyingDevice == ReceiverModel.SurveyingDevice.TS && settings.getStakeoutModeAsInt() == 0)
                    {
                        stakeoutComponent.setStakeTargetType(1);
                        stakeoutComponent.setStakeLine(settings._ts_station_position_cws, sp.cooordinate, true);
                    }
                }
            }
        }

        updateControlValuesForStakeoutTargetMode();
    }

    /**
     * Makes sp the point target. Its coordinate is converted to CWS grid and written back into sp,
     * point mode is set if needed, settings are saved, the TS time is reset, and the bull's-eye,
     * map and scale are updated. The map also gets the WGS84 position. A JMATE aim is offered only
     * when both the target and the map update succeed; a null sp or coordinate shows an error.
     */
    public void setTargetFromMap(SelectedPoint sp)
    {
        boolean isStakeMapOK = false;
        boolean isTargetOK = false;

        if(sp != null && sp.cooordinate != null)
        {
            Coordinate cws = sp.cooordinate.clone();
            boolean isOK = ConvertAndFormat.getInstance().toCWSGrid(cws);
            if(isOK)
            {
                sp.cooordinate = cws;

                SurveySettings settings = SurveySettings.getInstance();
                settings.setTarget(sp);

                if(!settings.isPointStakeout())
                {
                    settings.setPointStakeoutMode();
                    surveyTypeChanged(settings._surveyButton, SurveySettings.SurveyButton.POINT);
                    updateValuesForStakeoutTask();
                }

                settings.saveSettings(_activity);
                _lastUpdateTSPositionTime = 0;
                if(_drawStakeout != null)
                {
                    _drawStakeout.setTarget(sp);
                    _drawStakeout.invalidate();
                }
                if(getMapComponent() != null)
                {
                    setTargetForFragment();
                    setStakePosition();
                    updateValuesForStakeoutTask();
                }

                setScale(settings._scaleForStakeout);

                isTargetOK = true;
            }
            else
            {
                String errorStr = __("Can't convert coordinate to CWS!");
                showToast(errorStr);
            }

            MapComponent fragment = getMapComponent();
            if(fragment != null && fragment instanceof StakeoutComponent)
            {
                StakeoutComponent stakeoutComponent = (StakeoutComponent)fragment;

                Coordinate wgs84 = sp.cooordinate.clone();
                isOK = ConvertAndFormat.getInstance().toWGS84(wgs84);
                if(isOK)
                {
                    SurveySettings settings = SurveySettings.getInstance();
                    stakeoutComponent.setStakeTargetType(settings.getStakeoutModeAsInt());
                    stakeoutComponent.setStakePosition(wgs84.clone());
                    isStakeMapOK = true;

                    ReceiverModel.SurveyingDevice surveyingDevice = ReceiverModel.getSurveyingDevice();
                    if(surveyingDevice == ReceiverModel.SurveyingDevice.TS && settings.getStakeoutModeAsInt() == 0)
                    {
                        stakeoutComponent.setStakeTargetType(1);

                        Coordinate csstation = settings._ts_station_position_cws;

                        if(csstation != null)
                            stakeoutComponent.setStakeLine(csstation, cws.clone(), true);
                    }
                }
                else
                {
                    String errorStr = __("Can't convert coordinate to WGS84!");
                    showToast(errorStr);
                }
            }

            if(isTargetOK && isStakeMapOK)
            {
                aimToTarget();
            }
        }
        else
        {
            String errorStr = __("Wrong selected position!");
            showToast(errorStr);
        }
    }

    /**
     * Refreshes the target type text, name and table rows after a target change.
     */
    public void updateControlValuesForStakeoutTargetMode()
    {
        setTargetTypeText();
        setTargetName();

        updateValuesForStakeoutTask();
    }
}
