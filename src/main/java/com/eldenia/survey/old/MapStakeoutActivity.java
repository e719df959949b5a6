/*
 * Runs the map screen of a stakeout. It draws job points, drawings and surface triangles on one of
 * several map fragments, marks the stake target, and guides the user toward it with distances,
 * cut/fill values and sounds. The target and the stakeout mode live in the shared SurveySettings
 * singleton, and the handlers that change them then push the new target to the map fragment. While
 * the screen is resumed, a one-second timer posts to the UI thread, which reads the receiver's
 * latest epoch and runs processEpoch. processEpoch refreshes the text panel through updateText,
 * moves the position marker and feeds the levels. onPause stops the timer and sensors, and
 * onResume restarts them, rebuilding the fragment when needed.
 */
package com.eldenia.survey.old;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.eldenia.cogomath.StakeoutMath;
import com.eldenia.cogomath.StakeoutTaskResult;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.StakePosition;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.map.google.StakeoutCMapFragment;
import com.eldenia.map.osm.StakeoutOsmMapFragment;
import com.eldenia.map.teigha.JavadTeighaMapFragment;
import com.eldenia.map.yandexv3.JavadY3MapFragment;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.survey.ActivityWithMapAndImport;
import com.eldenia.survey.CoordsPickerDialog;
import com.eldenia.survey.R;
import com.eldenia.survey.StakeoutLineTargetActivity;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.CoordinateFormat;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.dialogs.ListMultiChooserDialog;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TrajectoryMapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.eldenia.utils.ringtone.JavadRingtoneManager;
import com.opendesign.android.TeighaDWGJni;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own sensor listener, coordinate-picker listener and map item click listener. The
 * last two set the stake target in SurveySettings, while sensor readings only update _azimuth.
 */
public class MapStakeoutActivity extends ActivityWithMapAndImport implements SensorEventListener, CoordsPickerDialog.CoordsPickerListener, MapItemClickListener {

    /**
     * Layer visibility flags, kept static so choices made in the layers dialog survive a
     * recreation of this activity within the same process. resetPointsAndMarkers reads them to
     * decide which lists go to the map.
     */
    public static boolean showSurveyPoints = true;
    public static boolean showDesignPoints = true;
    public static boolean showComplexObjects = true;
    public static boolean showSurfaceTriangles = true;

    /**
     * Text color for the value labels, and the color that values outside tolerance fall back to.
     * setMapFragment picks white on a black theme or for the Teigha fragment, and black otherwise.
     */
    public int _defaultColor = Color.WHITE;

    /**
     * Backlog in milliseconds used by the epoch timer. While it is positive, each tick only
     * subtracts 1000 and skips processing, so a slow processEpoch is not run again back to back.
     */
    public long _time;
    public StatusBarUpdater _status_bar_updater;
    /**
     * Handler created on the UI thread in onResume. The timer thread posts through it, and onPause
     * sets it to null so that ticks already in flight stop posting.
     */
    public Handler _timerEpochHandler;
    public Timer _timer;
    /**
     * Localization rotation in radians, read in onCreate. resetPointsAndMarkers turns it into
     * degrees for the Google map bearing.
     */
    public double localizationRotation;

    public SensorManager mSensorManager;
    public Sensor mAccelerometer;
    public Sensor mMagneticField;

    /**
     * Latest accelerometer and magnetometer readings; the azimuth is computed only once both have
     * arrived.
     */
    public float[] mGravity;
    public float[] mGeomagnetic;
    /**
     * When false, the next resetPointsAndMarkers leaves the stake marker alone. That call resets
     * the flag to true, so the skip lasts a single refresh.
     */
    public boolean setTarget = true;

    /**
     * Filled by setLevelsForMapFragment from the settings; updateCompassAndLevels draws levels
     * only when all three are true.
     */
    public boolean isLevelsEnabled = false;
    public boolean isLevelsCalibrated = false;
    public boolean isShowLevels = false;
	/**
	 * Phone azimuth in radians from SensorManager.getOrientation, in the range -π to π.
	 */
	public float _azimuth = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The superclass takes the layout id. Nothing here touches views; they are looked up later
        // in setMapFragment and onResume.
        super.onCreate(savedInstanceState, R.layout.activity_map_stakeout);

        // Keeps the display awake while this window is shown, so the guidance stays visible
        // without touching the device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        localizationRotation = 0;
        ConvertAndFormat cws = ConvertAndFormat.getInstance();
        // Rotation is read only when the working CS carries a localization project. extractXMLTag
        // yields NaN when the key is missing, and the rotation then stays 0.
        if (cws.getCWS().xml.indexOf("<LOCALIZATION_PROJECT") != -1)
            localizationRotation = extractXMLTag(cws.getCWS().xml,"NAME=\"ROTATION\" VALUE=\"");
        // A NaN caused by a missing closing quote is also caught here; an unparsable number
        // already comes back from extractXMLTag as 0.
        if (Double.isNaN(localizationRotation))
            localizationRotation = 0;

        // Both sensors are fetched once here, registered in onResume and unregistered in onPause.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        SurveyModel surveyModel = SurveyModel.getInstance();
        surveyModel.checkCompassAndLevels();
    }

    /**
     * Builds the map fragment for the configured provider, wires the location and pick-position
     * buttons, and applies the text colors and the choice of detail titles. DXF goes to the Teigha
     * fragment only when that library is loaded. Otherwise DXF, like any provider other than
     * Google or Yandex, falls through to the OSM fragment.
     */
    @Override
    public void setMapFragment() {
        MapSettings.MapProvider mp = MapSettings.getInstance().getMapProvider();

        boolean isDXF = mp == MapSettings.MapProvider.DXF;

        // The theme decides the text color first; the Teigha branch below overrides it with white.
        if (MapStakeoutActivity.this.isBlackTheme())
            _defaultColor = Color.WHITE;// set color - for texts
        else
            _defaultColor = Color.BLACK;


        // A Teigha fragment is created only when the current one is not already a Teigha fragment,
        // so repeated calls from onResume keep the existing fragment instead of replacing it.
        if (isDXF && TeighaDWGJni.loadedLibrary == TeighaDWGJni.LIBRARY.TEIGHA) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment ff = fm.findFragmentById(R.id.map);
            if (!(ff instanceof JavadTeighaMapFragment)) {
                JavadTeighaMapFragment mf = new JavadTeighaMapFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.map, mf).commit();
                TeighaDWGJni.setColorMode(MapSettings.getInstance().getDwgColorMode());
                // The screen scale handed to the native library is the pixel size of 1 dp, as
                // computed by dpToPx.
                TeighaDWGJni.setScreenScale(dpToPx(1));
                findViewById(R.id.imageButton1).setVisibility(View.GONE);
            }
            _defaultColor = Color.WHITE;
        } else if (mp == MapSettings.MapProvider.GOOGLE) {
            StakeoutCMapFragment f = new StakeoutCMapFragment(false);
            getSupportFragmentManager().beginTransaction().replace(R.id.map, f).commit();
        } else if (mp == MapSettings.MapProvider.YANDEX) {
            JavadY3MapFragment f = new JavadY3MapFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.map, f).commit();
        } else {
            StakeoutOsmMapFragment f = new StakeoutOsmMapFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.map, f).commit();
        }

        // Commits the replace synchronously, so setTargetForFragment and the button listeners
        // below find the new fragment through findFragmentById rather than the old one.
        getSupportFragmentManager().executePendingTransactions();
        setTargetForFragment();

        // The location button recenters the map on the current position, but only for fragments
        // that implement MapLocationServices; other fragments ignore the tap.
        View b = findViewById(R.id.locButton);
        if (b != null)
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm =
                            getSupportFragmentManager();
                    Fragment ff = fm.findFragmentById(R.id.map);
                    if (ff instanceof MapLocationServices) {
                        MapLocationServices f = (MapLocationServices) ff;
                        f.moveToCurrentLocation();
                    }
                }

            });
        // The position button toggles a pick-on-map action. The first tap arms a StakePosition
        // action and shows the selected icon, and a second tap while armed cancels it. When the
        // action completes, its runnable makes the picked coordinate the point target through
        // setTarget and disarms the button.
        b = findViewById(R.id.posButton);
        if (b != null) {
            final ImageView bpos = (ImageView) b;
            bpos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MapComponent mFragment = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);
                    if (mFragment.getActiveAction() != null) {
                        mFragment.setActiveAction(null);
                        bpos.setImageResource(R.drawable.btn_pos);
                    } else {
                        showToastLong(__("Select point on map to stake it"));
                        mFragment.setActiveAction(new StakePosition(new Runnable() {
                            @Override
                            public void run() {
                                StakePosition sp = (StakePosition) mFragment.getActiveAction();
                                Coordinate c = sp.getPosition();
                                // A null position means nothing was picked; the action is still
                                // cleared and the icon reset.
                                if (c != null) {
                                    setTarget(c);
                                }
                                mFragment.setActiveAction(null);
                                bpos.setImageResource(R.drawable.btn_pos);
                            }
                        }));
                        bpos.setImageResource(R.drawable.selbtn_pos);
                    }
                }
            });
        }

        // These labels get the default color. A missing id yields null and is skipped, so a layout
        // without some of these views still works.
        int[] colorTextIDs = new int[]{R.id.tvFirstComponent, R.id.tvSecondComponent,
                R.id.tvThirdComponent, R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4,
                R.id.textView5, R.id.textView6, R.id.textView7, R.id.textView8,
                R.id.textView9, R.id.textView10,
                R.id.textView11, R.id.textView12,

                R.id.textView01, R.id.textView02,
                R.id.textView03, R.id.textView04,};

        //Set All TextFields (that I need to change color):
        for (int c : colorTextIDs) {
            TextView tv = (TextView) findViewById(c);
            if (tv != null)
                tv.setTextColor(_defaultColor);// set color - for texts
        }

        // With any StakeoutInfoDetails value other than ALL, the detail titles and values are
        // blanked; updateText also writes those values only when ALL is set.
        boolean showAll = SurveySettings.getInstance().getStakeoutInfoDetails() == SurveySettings.StakeoutInfoDetails.ALL;

        TextView tv1 = (TextView) findViewById(R.id.textView3);
        TextView tv2 = (TextView) findViewById(R.id.textView5);
        TextView tv3 = (TextView) findViewById(R.id.textNTTTitle);
        TextView tv4 = (TextView) findViewById(R.id.textETTTitle);
        TextView tv5 = (TextView) findViewById(R.id.textView4);
        TextView tv6 = (TextView) findViewById(R.id.textView6);
        TextView tv7 = (TextView) findViewById(R.id.textNTTValue);
        TextView tv8 = (TextView) findViewById(R.id.textETTValue);

        if (!showAll) {
            tv1.setText("");
            tv2.setText("");
            tv3.setText("");
            tv4.setText("");
            tv5.setText("");
            tv6.setText("");
            tv7.setText("");
            tv8.setText("");
        } else {
            //Set titles of the detailed values:
            tv1.setText(R.string.text_dtt_map);
            tv2.setText(R.string.text_ctt_map);
            tv3.setText(R.string.text_ntt_map);
            tv4.setText(R.string.text_ett_map);
        }

    }

    /**
     * Converts dp to pixels from the horizontal physical dpi rather than the density bucket, with
     * density = xdpi / 160. For example, xdpi 320 gives density 2.0 and dpToPx(1) returns 2, while
     * xdpi 400 gives 2.5 and dpToPx(1) rounds 2.5 to 3.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * density);
    }

    /**
     * Restarts the status bar updater, the sensors and the once-per-second epoch timer, and
     * refreshes markers. When StakeoutActivity is active, this returns right after the superclass
     * call and leaves the timer and sensors off; onPause copes with that because it checks the
     * timer for null.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Forbid returning to Map
        if (StakeoutActivity.isActive()) {
            return;
        }

        _status_bar_updater = StatusBarUpdater.getInstance();
        _status_bar_updater.connectToActivity(this, null);


        Fragment f = getSupportFragmentManager().findFragmentById(R.id.map);

        // The fragment is rebuilt when it is missing or is not one of the three stakeout map
        // types. A Teigha fragment also passes this test; setMapFragment then keeps it and only
        // rewires buttons and texts.
        if (f == null
                || ((!(f instanceof StakeoutCMapFragment))
                && (!(f instanceof JavadY3MapFragment))
                && (!(f instanceof StakeoutOsmMapFragment)))

                ) {
            setMapFragment();
        }

        // Both sensors report into onSensorChanged at the normal rate until onPause unregisters
        // the listener.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mMagneticField, SensorManager.SENSOR_DELAY_NORMAL);

        // Shows or hides the line-only labels to match the current mode in SurveySettings.
        updateControlValuesForStakeoutTargetMode();

        @SuppressWarnings("unused")
        final ReceiverModel _receiver = ReceiverModel.getInstance();

        // Pushes the current job points, layers, level settings and target to the fragment on
        // every resume.
        resetPointsAndMarkers();

        // On the Teigha fragment the position texts are drawn gray.
        if (getSupportFragmentManager().findFragmentById(R.id.map) instanceof JavadTeighaMapFragment) {
            setTextFontColor(Color.GRAY);
        }

        //Tracking ReceiverModel

        _time = 0;
        // The timer runs on its own thread every 1000 ms, starting at once. The work is posted to
        // this handler so that views are touched only on the UI thread.
        _timerEpochHandler = new Handler();
        _timer = new Timer();
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (_timerEpochHandler != null)
                    _timerEpochHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // While a backlog remains, the tick only pays it off in 1000 ms steps,
                            // clamped at 0.
                            if (_time > 0) {
                                _time -= 1000;
                                if (_time < 0)
                                    _time = 0;
                                return;
                            }

                            long t = System.currentTimeMillis();

                            final com.eldenia.communication.ReceiverModel receiver = com.eldenia.communication.ReceiverModel.getInstance();

                            // Epochs are read only while the receiver is working; otherwise the
                            // tick does nothing and the marker keeps its last state.
                            if (receiver.isWorking()) {

                                com.eldenia.communication.GPSEpoch epoch = receiver.getEpoch();

                                Log.d("Stakeout", "processEpoch");
                                processEpoch(epoch);
                            }

                            // Any processing time beyond the 1000 ms period is added to the
                            // backlog. Example: if processing takes 2500 ms, t becomes 1500. The
                            // next tick lowers the backlog to 500, the one after brings it to 0,
                            // and the third tick processes again.
                            t = System.currentTimeMillis() - t - 1000;
                            if (t > 0) {
                                Log.d("Process Epoch", "dt=" + t);
                                _time += t;
                            }
                        }
                    });
            }

        }, 0, 1000);

        // Sets the location button listener again with the same behavior as in setMapFragment, so
        // it is in place even when setMapFragment was not called on this resume.
        View b = findViewById(R.id.locButton);
        if (b != null)
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm =
                            getSupportFragmentManager();
                    Fragment ff = fm.findFragmentById(R.id.map);
                    if (ff instanceof MapLocationServices) {
                        MapLocationServices f = (MapLocationServices) ff;
                        f.moveToCurrentLocation();
                    }
                }

            });
    }

    /**
     * The next-target item is titled with the next target's name when SurveySettings has one, and
     * removed from the menu otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean res = super.onCreateOptionsMenu(menu, R.menu.map_stakeout);
        if (res) {
            if (SurveySettings.getInstance().hasNextTarget()) {
                MenuItem item = menu.findItem(R.id.stakeout_next_target);
                if (item != null) {
                    item.setTitle(getNextTargetName());
                }
            } else {
                menu.removeItem(R.id.stakeout_next_target);
            }
        }
        return res;
    }

    /**
     * The title is the string returned by __ for "next " followed by the next target's name.
     */
    public String getNextTargetName() {
        SurveySettings ss = SurveySettings.getInstance();
        return __("next ") + ss.getNextTargetName();
    }

    /**
     * Runs each time the menu is shown. If a next target now exists and the item was removed
     * earlier, it is added back with its icon at order 1. Its title always follows the current
     * next target.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (SurveySettings.getInstance().hasNextTarget()) {
            int nextTargetId = R.id.stakeout_next_target;
            MenuItem item = menu.findItem(nextTargetId);
            if (item == null) {
                item = menu.add(Menu.NONE, nextTargetId, 1, R.string.string_next_target);
                item.setIcon(R.drawable.next_line_target);        //to show image
            }
            item.setTitle(getNextTargetName());
        } else {
            menu.removeItem(R.id.stakeout_next_target);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Dispatches menu actions. Point list, line stakeout and the stakeout view are started for
     * results with request codes 225, 221 and 220, which onActivityResult matches; the other items
     * open screens or dialogs directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.stakeout_settings) {
            Intent intent = new Intent(this, com.eldenia.survey.StakeoutSettingsActivity2.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.point_list) {
            SurveySettings st = SurveySettings.getInstance();

            SelectPoint2Activity.setProjectAndIP(null, null);
            Intent intent = new Intent(MapStakeoutActivity.this, SelectPointActivityIdenticalPoints.class);
            // The chooser opens in select-only mode over design points, with the working CS id and
            // the current target's name preselected. When there is no target, the name is empty or
            // "---".
            intent.putExtra("SelectOnly", "yes");
            intent.putExtra("SelectType", "design"); //point or line
            intent.putExtra("PointName", st.getTarget() != null ? st.getTarget().name : "");
            intent.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
            intent.putExtra("SelectedPointName", st
                    .getTarget() != null ? st.getTarget().name : "---");
            intent.putExtra("SelectMode", "TARGET");
            intent.putExtra("InitMap", false);


            startActivityForResult(intent, 225);
            return true;
        } else if (item.getItemId() == R.id.stakeout_new_point) {
            // The coordinate dialog starts from the current target's coordinate, or from none when
            // there is no target. Confirmation arrives in onDialogPositiveClick.
            SurveySettings st = SurveySettings.getInstance();
            SelectedPoint sp = st.getTarget();
            Coordinate c = sp != null ? sp.cooordinate : null;

            CoordsPickerDialog d = new CoordsPickerDialog(this);
			d.setInitialCoordinate(c);
			d.show(getSupportFragmentManager(), "");

			return true;
		} else if (item.getItemId() == R.id.stakeout_line) {
			Intent intent = new Intent(this, StakeoutLineTargetActivity.class);

            // The line picker gets InitMap=false only while the Teigha fragment is shown.
            if (getSupportFragmentManager().findFragmentById(R.id.map) instanceof JavadTeighaMapFragment) {
                intent.putExtra("InitMap", false);
            }
            startActivityForResult(intent, 221);
			return true;

		} else if (item.getItemId() == R.id.stakeout_next_target) {
			// Advances SurveySettings to its next target and moves the map marker there; the
			// stakeout mode is left as it is.
			SurveySettings ss = SurveySettings.getInstance();
			ss.nextTarget();
			setStakePosition();
			return true;
		} else if (item.getItemId() == R.id.stakeout_eye) {
			// StakeoutActivity opens in dialog mode. While it is active, onResume here returns
			// early, and its result (code 220) refreshes the marker.
			Intent intent = new Intent(this, StakeoutActivity.class);
			intent.putExtra("DialogMode", true);
			startActivityForResult(intent, 220);
			return true;
		} else if (item.getItemId() == R.id.action_map_provider) {
			showMapProviderActivity();
			return true;
		} else if (item.getItemId() == R.id.action_import) {
			showImportActivity(this);
			return true;
		} else if (item.getItemId() == R.id.action_layers) {
			// Rows of the layers dialog map to the flags by index: 0 survey points, 1 design
			// points, 2 drawings, 3 surface triangles. The list holds the rows to show as checked.
			ArrayList<Integer> list = new ArrayList<Integer>();

			if (showSurveyPoints) list.add(0);
			if (showDesignPoints) list.add(1);
			if (showComplexObjects) list.add(2);
			if (showSurfaceTriangles) list.add(3);

			ListMultiChooserDialog ld = new ListMultiChooserDialog(
					Arrays.asList("Survey Points", "Design Points", "Drawings", "Surface Triagles"),
					list,
					new ListMultiChooserDialog.ParamRunnable() {

						@Override
						public void run(final int row, final boolean isChecked) {
							// Each toggle updates one static flag and redraws at once through
							// resetPointsAndMarkers.
							if (row == 0) {
								showSurveyPoints = isChecked;
							} else if (row == 1) {
								showDesignPoints = isChecked;
							} else if (row == 2) {
								showComplexObjects = isChecked;
							} else if (row == 3) {
								showSurfaceTriangles = isChecked;
							}


							resetPointsAndMarkers();
						}
					}
			);

			ld.show(getSupportFragmentManager(), "");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	//---------------------------------------------------------------------------------------------
	//


	public void setLevelsForMapFragment(Object ff) {
		// Only fragments that implement MapLocationServices can show levels. Anything else,
		// including null, is ignored, and the three level flags keep their previous values.
		if (!(ff instanceof MapLocationServices))
			return;

		MapLocationServices map = (MapLocationServices) ff;
		//Support Levels

		ReceiverModel receiver = ReceiverModel.getInstance();

		SurveySettings st = SurveySettings.getInstance();
		SurveyModel surveyModel = SurveyModel.getInstance();

		// Levels come from the receiver or, by setting, from the controller. They count as
		// calibrated only when both the levels and the compass are calibrated, and these flags
		// also gate updateCompassAndLevels on each epoch.
		isLevelsEnabled = st.isCompassAndLevelsAvailableInReceiver() || st.isUseCompassAndLevelsFromController();
		isLevelsCalibrated = st.isLevelsCalibratedOK() && st.isCompassCalibratedOK();
		isShowLevels = st.isShowCompassAndLevels();

		if (isLevelsEnabled && isShowLevels) {
			// The tilt limit depends on position correction by levels: the corrected limit applies
			// when correction is on, the uncorrected one otherwise.
			double maximum_tilt_angle;
			if (st.getDoPositionCorrectionByLevels()) {
				maximum_tilt_angle = st.getMaximumCorrectedTiltAngle();
			} else {
				maximum_tilt_angle = st.getMaximumUncorrectedTiltAngle();
			}

			map.setLevelsSettings(
					isLevelsCalibrated,
					st.getDoPositionCorrectionByLevels(),
					st.isRejectEpochsByLevel(),
					surveyModel.isLiftAndTiltActivated(),
					maximum_tilt_angle);

			map.showLevels(true);
		} else {
			map.showLevels(false);
		}
	}

    /**
     * Pushes the visible layers, level settings and target marker to the current map fragment. The
     * Google fragment has its own branch because its marker and position work must wait until the
     * map is ready. Other MapComponent fragments are updated synchronously, and a fragment of
     * neither kind is left alone.
     */
    @Override
    public void resetPointsAndMarkers() {
        if (getSupportFragmentManager().findFragmentById(R.id.map) instanceof StakeoutCMapFragment) {
            final StakeoutCMapFragment mapFragment = (StakeoutCMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);


            JobDB jobDB = JobDB.getInstance();

            ArrayList<MapItem> l = new ArrayList<MapItem>();
            // Survey points come before design points in the list, and each list is added only
            // when its layer is on.
            if (showSurveyPoints) l.addAll(ListConverter.convertToMapItemArrayList(jobDB.getSurveyPoints()));
            if (showDesignPoints) l.addAll(ListConverter.convertToMapItemArrayList(jobDB.getDesignPoints()));
            setLevelsForMapFragment(mapFragment);

            mapFragment.setMapListener(jobDB);
            // Drawings are passed only when their layer is on. Triangles are passed only when
            // surface stakeout is active and the triangle layer is on; otherwise null is passed.
            mapFragment.setPoints(
                    l,
                    showComplexObjects ? jobDB.getComplexItems() : null,
                    SurveySettings.getInstance().isSurfaceStakeout() && showSurfaceTriangles ? jobDB
                            .getSurfaceTriangleMesh() : null, null);

            MapSettings mapSet = MapSettings.getInstance();

            mapFragment.setDrawTexts(mapSet.isDrawTextNames(), mapSet.isDrawTextCodes(), mapSet.isDrawTextHeights());
            mapFragment.setMapItemClickListener(this);
            // Everything that needs the GoogleMap runs in this callback, which the fragment
            // invokes once the map exists.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap arg0) {
                    Log.d("Stakeout", "mapFragment.getMapAsync");

                    mapFragment.refreshStakeoutMarkers();

                    // Radians to degrees: a rotation of 0.5 gives 0.5 × 180 / π ≈ 28.65° of
                    // bearing.
                    mapFragment.setBearingAngle(localizationRotation * 180 / Math.PI);

                    SelectedPoint sp = SurveySettings.getInstance().getTarget();

                    if (sp != null) {
                        Coordinate c = sp.cooordinate;
                        if (c != null && setTarget) {
                            // The target is cloned before the WGS84 conversion so the grid
                            // coordinate stored in SurveySettings stays unchanged. The marker is
                            // set only when the conversion succeeds.
                            c = c.clone();
                            if (ConvertAndFormat.getInstance().toWGS84(c))
                                mapFragment.setStakePosition(c.lat(), c.lon());
                        }
                    }

                    setTarget = true;

                    //Load Receiver location if it is available:
                    final com.eldenia.communication.ReceiverModel receiver = com.eldenia.communication.ReceiverModel.getInstance();

                    com.eldenia.communication.GPSEpoch epoch = receiver.getEpoch();

                    if (epoch != null) {
                        SurveySettings st = SurveySettings.getInstance();

                        // The last epoch is drawn only if it passes the settings checks, meaning
                        // checkEpoch returns null. Otherwise the alarm named by the result is
                        // played and no position is drawn. The direction is drawn as 0 here;
                        // processEpoch supplies the course later.
                        String alarm = st.checkEpoch(epoch, st.getDtt(epoch));
                        if (alarm == null) {
                            //Checks passed

                            Coordinate c = epoch.getCoordinate();


                            if (c != null && ConvertAndFormat.getInstance().toWGS84(c)) {
                                double lat = c.lat();
                                double lon = c.lon();
                                double angleDeg = 0;

                                mapFragment.setPositionAndDirection(lat, lon, angleDeg);
                            }


                        } else {
                            JavadRingtoneManager.getInstance().playSettingsRingtone(alarm);
                        }
                    }


                }
            });

        } else if (getSupportFragmentManager().findFragmentById(R.id.map) instanceof MapComponent) {
            // Same sequence as the Google branch, but run at once with no map-ready callback.
            MapComponent mapFragment = (MapComponent) getSupportFragmentManager()
                    .findFragmentById(R.id.map);

            JobDB jobDB = JobDB.getInstance();

            ArrayList<MapItem> list = new ArrayList<MapItem>();
            if (showSurveyPoints) list.addAll(ListConverter.convertToMapItemArrayList(jobDB.getSurveyPoints()));
            if (showDesignPoints) list.addAll(ListConverter.convertToMapItemArrayList(jobDB.getDesignPoints()));
            setLevelsForMapFragment(mapFragment);

            List complexItems = showComplexObjects ? jobDB.getComplexItems() : null;
            TriangleMesh surfaceTriangles =
                    SurveySettings.getInstance().isSurfaceStakeout() && showSurfaceTriangles ? jobDB
                            .getSurfaceTriangleMesh() : null;

            mapFragment.setMapListener(jobDB);
            mapFragment.setPoints(
                    list,
                    complexItems,
                    surfaceTriangles, null);

            MapSettings mapSet = MapSettings.getInstance();

            mapFragment.setDrawTexts(mapSet.isDrawTextNames(), mapSet.isDrawTextCodes(), mapSet.isDrawTextHeights());

            // Only StakeoutComponent fragments get a target marker. In point use, the WGS84
            // conversion of a clone serves as the check, and the marker receives the coordinate
            // kept in SurveySettings.
            if (mapFragment instanceof StakeoutComponent) {
                SelectedPoint sp = SurveySettings.getInstance().getTarget();

                if (sp != null) {
                    Coordinate c = sp.cooordinate;
                    if (c != null && setTarget) {
                        c = c.clone();
                        if (ConvertAndFormat.getInstance().toWGS84(c))
                            ((StakeoutComponent) mapFragment).setStakePosition(sp.cooordinate);
                    }
                }

                // In line mode the marker type follows the stakeout mode, the target marker is set
                // from an unconverted clone, and the line between the two line points is added.
                if (SurveySettings.getInstance().isLineStakeout()) {
                    ((StakeoutComponent) mapFragment).setStakeTargetType(SurveySettings.getInstance().getStakeoutModeAsInt());

                    if (sp != null) {
                        Coordinate c = sp.cooordinate;
                        if (c != null) {
                            c = c.clone();
                            ((StakeoutComponent) mapFragment).setStakePosition(c);

                            SelectedPoint sp1 = SurveySettings.getInstance()._target_line1;
                            SelectedPoint sp2 = SurveySettings.getInstance()._target_line2;
                            ConvertAndFormat cws = ConvertAndFormat.getInstance();
                            if (sp1 != null && sp2 != null) {
                                Coordinate c1 = sp1.cooordinate;
                                if (c1 != null) {
                                    Coordinate c2 = sp2.cooordinate;
                                    if (c2 != null) {
                                        c1 = c1.clone();
                                        c2 = c2.clone();

                                        // The line is drawn only when the target and both line
                                        // ends convert to WGS84. Working on clones keeps the
                                        // stored grid values intact.
                                        if (cws.toWGS84(c)
                                                && cws.toWGS84(c1)
                                                && cws.toWGS84(c2))
                                            ((StakeoutComponent) mapFragment).setStakeLine(
                                                    c1,
                                                    c2,
                                                    true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            setTarget = true;
        }
    }

    /**
     * Handles the three request codes started from the menu. Code 225 is tested in its own if, so
     * its result also reaches the final else and is passed to the superclass, as are unknown
     * codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 225) {
            if (resultCode == RESULT_OK) {

                // The chooser's choice is read from SelectPoint2Activity and converted to
                // working-CS grid in place. If the conversion fails, nothing changes apart from a
                // toast.
                SelectedPoint point = SelectPoint2Activity.getSelectedPoint();
                Coordinate c = point.cooordinate;
                if (!ConvertAndFormat.getInstance().toCWSGrid(c)) {
                    showToastLong(__("Can't convert coordinates!"));
                } else {
                    point.cooordinate = c;
                    // Point mode is set before the target, and then the fragment, marker and
                    // labels are updated, so the map and the text panel match the new mode.
                    SurveySettings st = SurveySettings.getInstance();
                    st.setPointStakeoutMode();
                    st.setTarget(point);
                    setTargetForFragment();
                    setStakePosition();
                    updateControlValuesForStakeoutTargetMode();
                }
            }
        }

        if (requestCode == 221) {
            if (resultCode == RESULT_OK) {
                SurveySettings st = SurveySettings.getInstance();
                // Line mode is set here, and setTargetForFragment reads the target and the line
                // ends from SurveySettings. A false result, which occurs for example when no
                // target coordinate exists, is reported as a conversion failure.
                st.setLineStakeoutMode();

                if (!setTargetForFragment()) {
                    Toast.makeText(MapStakeoutActivity.this, __("Can't convert coordinates!"), Toast.LENGTH_LONG).show();
                }

                updateControlValuesForStakeoutTargetMode();
            }
        } else if (requestCode == 220) {
            if (resultCode == RESULT_OK) {

                //Refresh stake position
                SurveySettings st = SurveySettings.getInstance();
                // On return from the stakeout view, the marker is refreshed from the current
                // target. The target must carry a coordinate, since it is cloned without a check.
                // For a total station in mode 0, the marker becomes type 1 with a line from the
                // station position to the target.
                SelectedPoint sp = st.getTarget();
                if (sp != null) {
                    Coordinate c = sp.cooordinate;
                    c = c.clone();

                    if (ConvertAndFormat.getInstance().toWGS84(c)) {

                        FragmentManager fm =
                                getSupportFragmentManager();
                        Fragment ff = fm.findFragmentById(R.id.map);
                        if (ff instanceof StakeoutComponent) {
                            StakeoutComponent f = (StakeoutComponent) ff;
                            f.setStakeTargetType(st.getStakeoutModeAsInt());
                            f.setStakePosition(sp.cooordinate);

                            if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS && SurveySettings.getInstance().getStakeoutModeAsInt() == 0) {
                                f.setStakeTargetType(1);
                                f.setStakeLine(st._ts_station_position_cws, sp.cooordinate, true);
                            }
                        }
                    }
                }
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Makes a picked map position the point target: an unnamed target with a design data source,
     * point mode, the labels updated, the settings saved, and then the fragment updated. Unlike
     * setTarget2, it switches the mode and saves the settings.
     */
    public void setTarget(Coordinate c) {

        SurveySettings st = SurveySettings.getInstance();
        SelectedPoint p = new SelectedPoint();
        p.cooordinate = c;
        p.name = "";
        p.dataSource = new SelectPointDataSource("DESIGN",
                SelectPointDataSource.DataSourceType.DESIGN);
        st.setTarget(p);
        st.setPointStakeoutMode();

        updateControlValuesForStakeoutTargetMode();


        st.saveSettings(this);
        setTargetForFragment();
    }

    /**
     * Moves the current target to a new coordinate while keeping its name and code; the mode is
     * left unchanged and the settings are not saved. processEpoch calls it with the reference
     * point computed from the stake line. A target must already exist, because its name and code
     * are read without a null check.
     */
    public void setTarget2(Coordinate c) {

        SurveySettings st = SurveySettings.getInstance();
        SelectedPoint p = new SelectedPoint();
        p.cooordinate = c;
        p.name = st.getTarget().name;
        p.code = st.getTarget().code;
        p.dataSource = new SelectPointDataSource("DESIGN",
                SelectPointDataSource.DataSourceType.DESIGN);
        st.setTarget(p);

        updateTargetReferenceForFragment();
    }

	//---------------------------------------------------------------------------------------------------------------------
	//General

	public boolean setTargetForFragment() {
		// Returns false when there is no fragment manager, no fragment, or no target with a
		// coordinate. Returns true after updating a StakeoutComponent, and also true for a
		// fragment that cannot show a target, since there is nothing to update.
		if (getSupportFragmentManager() == null)
			return false;

		FragmentManager fm =
				getSupportFragmentManager();
		Fragment ff = fm.findFragmentById(R.id.map);
		if (ff == null)
			return false;

		if (ff instanceof StakeoutComponent) {
			StakeoutComponent f = (StakeoutComponent) ff;

			SurveySettings st = SurveySettings.getInstance();
			SelectedPoint sp = st.getTarget();

			SelectedPoint sp1 = st._target_line1;
			SelectedPoint sp2 = st._target_line2;

			if (sp != null) {
				Coordinate c = sp.cooordinate;
				if (c != null) {
					ConvertAndFormat cf = ConvertAndFormat.getInstance();
					c = c.clone();
					cf.toWGS84(c);

					// The marker type follows the stakeout mode as an int. For a total station in
					// mode 0, it is switched to type 1 and a line from the station position to the
					// target is added.
					f.setStakeTargetType(st.getStakeoutModeAsInt());
					f.setStakePosition(sp.cooordinate);

					if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS && SurveySettings.getInstance().getStakeoutModeAsInt() == 0) {
						f.setStakeTargetType(1);
						f.setStakeLine(st._ts_station_position_cws, sp.cooordinate, true);
					}

					if (st.isLineStakeout() && sp1 != null && sp2 != null) {
						Coordinate c1 = sp1.cooordinate;
						if (c1 != null) {
							Coordinate c2 = sp2.cooordinate;
							if (c2 != null) {
								c1 = c1.clone();
								c2 = c2.clone();

								// The target line is drawn only when the target and both line ends
								// convert to WGS84 on their clones; the line itself receives the
								// stored coordinates.
								if (cf.toWGS84(c)
										&& cf.toWGS84(c1)
										&& cf.toWGS84(c2))
									f.setStakeLine(
											sp1.cooordinate,
											sp2.cooordinate,
											true);
							}
						}
					}

					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Moves only the marker, leaving the marker type and any line as they are, and returns the
	 * same values as setTargetForFragment for the same cases. setTarget2 uses it while the target
	 * follows the user along the stake line.
	 */
	public boolean updateTargetReferenceForFragment() {
		if (getSupportFragmentManager() == null)
			return false;

		FragmentManager fm =
				getSupportFragmentManager();
		Fragment ff = fm.findFragmentById(R.id.map);
		if (ff == null)
			return false;

		if (ff instanceof StakeoutComponent) {
			StakeoutComponent f = (StakeoutComponent) ff;

			SurveySettings st = SurveySettings.getInstance();
			SelectedPoint sp = st.getTarget();

			if (sp != null) {
				Coordinate c = sp.cooordinate;
				if (c != null) {
					ConvertAndFormat cf = ConvertAndFormat.getInstance();
					c = c.clone();
					cf.toWGS84(c);


					f.setStakePosition(sp.cooordinate);

					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return true;
		}
	}


	//---------------------------------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------------------------------
	//4)Other Events



    @Override
    public void onPause() {
        // Undoes onResume. The handler is dropped before the timer is cancelled, so a tick already
        // running cannot post more work. Then the sensors and the status bar updater are released.
        super.onPause();

        _timerEpochHandler = null;
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }

        mSensorManager.unregisterListener(this);
        mSensorManager.unregisterListener(this);


        if (_status_bar_updater != null)
            _status_bar_updater.disconnectFromActivity();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Keeps the last reading of each sensor and, once both exist, derives the device azimuth from
     * a rotation matrix. getRotationMatrix returns false, for example in free fall, and _azimuth
     * then keeps its previous value.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = event.values;

        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            mGeomagnetic = event.values;

        if (mGravity != null && mGeomagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                // at this point, orientation contains the azimuth(direction), pitch and roll values.
                _azimuth = orientation[0]; // orientation contains: azimuth, pitch and roll
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

	//---------------------------------------------------------------------------------------------------------------------
	// 2) Controls - screen labels


	// Change control visibility depending on stakeout mode
	public void updateControlValuesForStakeoutTargetMode() {
		// The four along/across labels are visible only in line stakeout and gone in every other
		// mode.
		TextView tvValue3 = (TextView) findViewById(R.id.textView01);
		TextView tvValue4 = (TextView) findViewById(R.id.textView02);
		TextView tvValue5 = (TextView) findViewById(R.id.textView03);
		TextView tvValue6 = (TextView) findViewById(R.id.textView04);


		SurveySettings st = SurveySettings.getInstance();
		boolean isPoint = st.isPointStakeout();
		boolean isLine = st.isLineStakeout();

		tvValue3.setVisibility(isLine ? View.VISIBLE : View.GONE);
		tvValue4.setVisibility(isLine ? View.VISIBLE : View.GONE);
		tvValue5.setVisibility(isLine ? View.VISIBLE : View.GONE);
		tvValue6.setVisibility(isLine ? View.VISIBLE : View.GONE);
	}

    /**
     * Reads a numeric attribute from the CS XML by plain text search; the number runs from the end
     * of key up to the next double quote. Example: the key NAME="ROTATION" VALUE=" followed by
     * 0,25" yields "0,25", which parses as 0.25 once the comma becomes a dot. A missing key or
     * closing quote gives NaN, and text that does not parse gives 0.
     */
    public double extractXMLTag(String jcsxml, String key) {
        int start_pos = jcsxml.indexOf(key);
        if (start_pos == -1)
            return Double.NaN;

        int end_pos = jcsxml.indexOf('"', start_pos + key.length());

        if (end_pos == -1)
            return Double.NaN;

        String s = jcsxml.substring(start_pos + key.length(), end_pos).trim();
        try {
            return Double.parseDouble(s.replace(",", "."));
        } catch (NumberFormatException e) {

            return 0;
        }
    }

	//---------------------------------------------------------------------------------------------------------------------
	//Process epochs

    public void processEpoch(GPSEpoch epoch) {
        // Called on the UI thread for each processed timer tick; a null epoch leaves the screen
        // unchanged.
        if (epoch == null)
            return;

        SurveySettings st = SurveySettings.getInstance();

        double angleDeg = st.computeCourseDeg(epoch);

        // updateText writes "---" into the course label, so the course must be written after it,
        // as the next lines do.
        updateText();
        TextView tvCourseGS = (TextView) findViewById(R.id.textView12);
        tvCourseGS.setText(CoordinateFormat.angleIntegerToString((int) angleDeg));

        FragmentManager fm =
                getSupportFragmentManager();
        Fragment ff = fm.findFragmentById(R.id.map);
        if (ff instanceof MapLocationServices) {
            MapLocationServices f = (MapLocationServices) ff;

            //Show alarm
            String alarm = st.checkEpoch(epoch, st.getDtt(epoch));
            boolean goodEpoch = true;
            if (alarm != null && alarm.length() > 0) {
                goodEpoch = false;
                JavadRingtoneManager.getInstance().playSettingsRingtone(alarm);
            }

            if (goodEpoch) {
                //Show stake line current reference point
                if (st.isLineStakeout() && !st._hasOffsets) {
                    Coordinate c = epoch.getCoordinate();
                    if (c != null) {
                        ConvertAndFormat.getInstance().toCWSGrid(c);
                        Coordinate cur_coord = c.clone();
                        Coordinate cur_proj = c.clone();
                        boolean res = StakeoutMath.StakeoutreRefrenceTask(
                                st._target_line1.cooordinate,
                                st._target_line2.cooordinate,
                                cur_coord,
                                st.getStakeoutLineHeightComputationModeIndex(),
                                cur_proj);
                        if (res) {
                            setTarget2(cur_proj);
                        }
                    }
                }

                Coordinate c = epoch.getCoordinate();

                // The marker gets the course computed at the top, and the location is made visible
                // for each good epoch that converts to WGS84.
                if (c != null && ConvertAndFormat.getInstance().toWGS84(c)) {
                    double lat = c.lat();
                    double lon = c.lon();

                    f.setPositionAndDirection(lat, lon, angleDeg);


                    f.setLocationHidden(MapLocationServices.LocationVisibility.VISIBLE);
                }
            } else {
                f.setLocationHidden(MapLocationServices.LocationVisibility.WRONG);
            }

            // Level data is forwarded even for a bad epoch, so the levels keep updating while the
            // position is flagged.
            updateCompassAndLevels(f, epoch);
        }

    }

    /**
     * Forwards the epoch's level data to the map, taken from the controller or the receiver
     * according to the settings. Nothing happens unless setLevelsForMapFragment last found levels
     * enabled, calibrated and shown. Nothing happens either when the chosen data is missing or its
     * hasQ is false.
     */
    public void updateCompassAndLevels(MapLocationServices f, GPSEpoch epoch) {
        //Support Compass and Levels
        if (!isLevelsCalibrated || !isLevelsEnabled || !isShowLevels)
            return;


        if (epoch != null) {
            LevelQ levelQ;
            SurveySettings st = SurveySettings.getInstance();
            if (st.isUseCompassAndLevelsFromController()) {
                levelQ = epoch.levelq_controller;
            } else {
                levelQ = epoch.levelq_receiver;
            }

            if (levelQ != null && levelQ.hasQ) {
                f.setLevels(levelQ);
            }
        }
    }

    //---------------------------------------------------------------------------------------------------------------------


    public final void updateText() {

        // Fills the text panel from the receiver's latest epoch. It writes the current grid
        // coordinates and then, when a target exists, the offsets, azimuth, cut/fill and line
        // along/across values, and it drives the proximity sounds and audio guidance. Without an
        // epoch, a coordinate, a successful conversion and a target, valsProcessed stays false and
        // the value fields show "---" in gray.
        TextView tv1 = (TextView) findViewById(R.id.textView01);
        TextView tv2 = (TextView) findViewById(R.id.textView02);
        TextView tv3 = (TextView) findViewById(R.id.textView03);
        TextView tv4 = (TextView) findViewById(R.id.textView04);
        TextView tvValue5 = (TextView) findViewById(R.id.textView1);
        TextView tvValue6 = (TextView) findViewById(R.id.textView2);
        TextView tvValue7 = (TextView) findViewById(R.id.textView4);
        TextView tvValue8 = (TextView) findViewById(R.id.textView6);
        TextView tvValue9 = (TextView) findViewById(R.id.textView8);
        TextView tvValueA = (TextView) findViewById(R.id.textView10);
        TextView tvValueB = (TextView) findViewById(R.id.textView12);

        TextView tv01 = (TextView) findViewById(R.id.tvFirstComponent);
        TextView tv02 = (TextView) findViewById(R.id.tvSecondComponent);
        TextView tv03 = (TextView) findViewById(R.id.tvThirdComponent);

        SurveySettings st = SurveySettings.getInstance();
        SurveyModel surveyModel = SurveyModel.getInstance();
        ReceiverModel receiver = ReceiverModel.getInstance();


        boolean showAdvancedData =
                st.getStakeoutInfoDetails() == SurveySettings.StakeoutInfoDetails.ALL;


        GPSEpoch epoch = receiver.getEpoch();

        boolean valsProcessed = false;
        if (epoch != null) {
            // present usual data


            double angleDeg = st.computeCourseDeg(epoch);


            Coordinate cur = epoch.getCoordinate();
            if (cur != null) {
                ConvertAndFormat cws = ConvertAndFormat.getInstance();
                // A failed conversion skips everything below, leaving valsProcessed false.
                if (!cws.toCWSGrid(cur)) {
                    // can't convert, error in CS description
                } else {
                    String coor_strings[] = cws.coordinateToStrings(cur);
                    String coor_names[] = cws.getShortCoordinateNamesForCS(cur.csid);

                    // Labels are written as name:value, for example "N:1234.567" for the short
                    // name N and the string 1234.567. They are set only when at least three
                    // strings and three names exist.
                    if (coor_strings != null && coor_strings.length >= 3
                            && coor_names != null && coor_names.length >= 3) {
                        if (coor_strings.length > 0 && coor_names.length > 0)
                            tv01.setText(String
                                    .format("%s:%s", coor_names[0], coor_strings[0]));
                        if (coor_strings.length > 1 && coor_names.length > 1)
                            tv02.setText(String
                                    .format("%s:%s", coor_names[1], coor_strings[1]));
                        if (coor_strings.length > 2 && coor_names.length > 2)
                            tv03.setText(String
                                    .format("%s:%s", coor_names[2], coor_strings[2]));
                    }

                    if (st.getTarget() != null && st.getTarget().cooordinate != null) {
                        // The target is cloned before conversion so the stored target stays
                        // unchanged. Differences are target minus current, so a positive ntt means
                        // the target has the larger northing.
                        Coordinate target_cws = st.getTarget().cooordinate.clone();
                        cws.toCWSGrid(target_cws);

                        double ntt = target_cws.n()
                                - cur.n();//Distance to Target
                        double ett = target_cws.e()
                                - cur.e();//Distance to Target
                        double htt = target_cws.h()
                                - cur.h();//Distance to Target
                        double dtt = Math.sqrt(ntt * ntt + ett * ett);

                        // atan2(ett, ntt) measures the azimuth clockwise from grid north. Example:
                        // ntt = -3 and ett = 4 give dtt = 5 and 126.87°, shown as 126. ntt = 3 and
                        // ett = -4 give -53.13°, which becomes 306.87 and is shown as 306.
                        double aTrgt = (Math.atan2(ett, ntt));
                        aTrgt = DEG2RAD.Rad2Deg(aTrgt);
                        if (aTrgt < 0) aTrgt = 360 + aTrgt;
                        if (aTrgt > 360) aTrgt = aTrgt - 360;
                        int azimuthToTarget = (int) aTrgt;

                        // Detail values appear only with StakeoutInfoDetails ALL. The horizontal
                        // distance and both offsets turn green when within 0.1 of zero.
                        if (showAdvancedData) {
                            tvValue8.setText(CoordinateFormat.angleIntegerToString(azimuthToTarget));
                            tvValue7.setText(cws.heightToStringWithUnits(dtt));
                            tvValue7.setTextColor(Math.abs(dtt) < 0.1 ? Color.GREEN
                                    : _defaultColor);// set color - for texts
                            tvValue9.setText(cws.heightToStringWithUnits(ntt));
                            tvValueA.setText(cws.heightToStringWithUnits(ett));
                            tvValue9.setTextColor(Math.abs(ntt) < 0.1 ? Color.GREEN
                                    : _defaultColor);// set color - for texts
                            tvValueA.setTextColor(Math.abs(ett) < 0.1 ? Color.GREEN
                                    : _defaultColor);// set color - for texts
                        }

                        double ctt = Double.NaN;
                        double dtt_line = Double.NaN;

                        //Stake for line
                        boolean isLine = false;
                        if (st.isLineStakeout()) {
                            SelectedPoint sp1 = st._target_line1;
                            SelectedPoint sp2 = st._target_line2;
                            if (sp1 != null && sp2 != null) {
                                Coordinate c1 = sp1.cooordinate;
                                if (c1 != null) {
                                    Coordinate c2 = sp2.cooordinate;
                                    if (c2 != null) {
                                        // ctt takes res.along and dtt_line takes res.across. With
                                        // full detail, absolute values are shown and the sign
                                        // picks the word: positive along reads forward and
                                        // negative backward, positive across reads right and
                                        // negative left. Otherwise the signed values are shown
                                        // under along/across titles.
                                        StakeoutTaskResult res = StakeoutMath.StakeoutTask(
                                                sp1.cooordinate, sp2.cooordinate, cur);

                                        dtt_line = res.across;
                                        ctt = res.along;

                                        isLine = true;
                                        if (showAdvancedData) {
                                            String str = cws.heightToStringWithUnits(Math.abs(ctt));//Distance to Target
                                            tv2.setText(str);
                                            tv1.setText(ctt > 0 ? R.string.text_forward
                                                    : R.string.text_backward);

                                            tv4.setText(cws.heightToStringWithUnits(Math
                                                    .abs(dtt_line)));
                                            tv3.setText(dtt_line > 0 ? R.string.text_right
                                                    : R.string.text_left);
                                        } else {
                                            tv1.setText(R.string.text_along);
                                            tv2.setText(cws.heightToStringWithUnits(ctt));

                                            tv3.setText(R.string.text_across);
                                            tv4.setText(cws.heightToStringWithUnits(dtt_line));
                                        }
                                        // Each value turns green when within 0.15 of the requested
                                        // along or across offset from the settings, not of zero.
                                        // Example: with _target_line_along at 2.0, an along of 1.9
                                        // is green and 1.8 is not.
                                        tv2.setTextColor(Math.abs(ctt - st._target_line_along) < 0.15 ? Color.GREEN
                                                : _defaultColor); // set color - for texts
                                        tv4.setTextColor(Math.abs(dtt_line
                                                - st._target_line_accross) < 0.15 ? Color.GREEN
                                                : _defaultColor); // set color - for texts
                                    }
                                }
                            }
                        }

                        // A positive htt means the target is higher than the current point and is
                        // shown as fill; zero or negative shows cut. The height turns green when
                        // within 0.15.
                        tvValue5.setText(htt > 0 ? R.string.text_fill : R.string.text_cut);
                        tvValue6.setText(cws.heightToStringWithUnits(Math.abs(htt)));
                        tvValue6.setTextColor(Math.abs(htt) < 0.15 ? Color.GREEN
                                : _defaultColor); // set color - for texts

                        if (st._isAutoTargetMode) {
                            // In auto target mode the stakeout scale is the distance plus 10%; for
                            // example, 20 gives 22.
                            st._scaleForStakeout = dtt + 0.1 * dtt;
                        }
                        if (dtt > 0.95 * st._hereDistance
                                || dtt < 1.05 * st._hereDistance) {
                            // The in-zone flag changes only when dtt crosses _hereDistance, so the
                            // in and out sounds each play once per crossing. A dtt exactly equal
                            // to _hereDistance changes nothing.
                            if (dtt < st._hereDistance
                                    && !st._isBullEyeIn) {
                                st._isBullEyeIn = true;
                                surveyModel.playSoundBullEyeIn();

                            } else if (dtt > st._hereDistance
                                    && st._isBullEyeIn) {
                                st._isBullEyeIn = false;
                                surveyModel.playSoundBullEyeOut();
                            }
                        }


                        // Audio guidance gets along/across data only in line mode with a computed
                        // line. audioNavigation is still called on every update in every mode
                        // while audio is enabled.
                        if (st._isAudioStakeoutEnabled) {
                            if (st.isLineStakeout()) {
                                if (isLine) {
                                    surveyModel.updateAudioNavigationDataForLine(ctt, dtt_line);
                                }
                            } else if (st.isPointStakeout()) {
                            } else if (st.isSurfaceStakeout()) {
                            }

                            surveyModel.audioNavigation();
                        }

                        valsProcessed = true;
                    }
                }
            }
        }

        // Placeholders and gray replace values that would otherwise remain from the last good
        // epoch. Titles such as fill/cut and forward/right keep their last text.
        if (!valsProcessed) {
            if (showAdvancedData) {
                tvValue8.setText("---");
                tvValue7.setText("---");

                tvValue9.setText("---");
                tvValueA.setText("---");
            }

            tvValue6.setText("---");

            tv2.setText("---");
            tv4.setText("---");

            if (showAdvancedData) {
                tvValue7.setTextColor(Color.GRAY);// set color - for texts
                tvValue9.setTextColor(Color.GRAY);// set color - for texts
                tvValueA.setTextColor(Color.GRAY);// set color - for texts
            }

            tvValue6.setTextColor(Color.GRAY);// set color - for texts
            tv2.setTextColor(Color.GRAY);// set color - for texts
            tv4.setTextColor(Color.GRAY);// set color - for texts
        }
        tvValueB.setText("---");
    }

    /**
     * Turns a coordinate from the picker into a point target backed by a design point. Three
     * clones serve as the working-CS grid coordinate (the target), the working-CS coordinate (the
     * stored design point) and the WGS84 coordinate (the marker). If any conversion fails, nothing
     * changes.
     */
    @Override
    public void onDialogPositiveClick(CoordsPickerDialog dialog) {
        Coordinate c = dialog.getCoordinate();


        if (c == null) {
            return;
        }

        Coordinate c_cws = c.clone();
        Coordinate c_cws_local = c.clone();
        Coordinate c_wgs84 = c.clone();

        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        if (!cf.toCWSGrid(c_cws_local)
                || !cf.toCWS(c_cws)
                || !cf.toWGS84(c_wgs84)) {
            return;
        }

        JobDB db = JobDB.getInstance();

        // The design point name is built from the picked northing and easting with three decimals
        // in US number format. With the format as written, N 1234.5 and E 987.654321 give
        // "N:1234.500_E:987.654".
        final String COORDATE_NAME_FORMAT = "N:%1$.3f_E:%2$.3f";
		String designPointName = String.format(Locale.US,
				__(COORDATE_NAME_FORMAT), c.n(), c.e());

        // An existing design point with that name is reused, so picking the same coordinate twice
        // stores no second point; a reused point keeps its stored coordinates.
        DesignPoint dp = db.findDesignPoint(designPointName);
        if (dp == null) {
            dp = new DesignPoint();
            dp.name = designPointName;
            dp.setCoordinates(c_cws);
            db.storeDesignPoint(dp);
        }


        SelectedPoint p = new SelectedPoint();
        p.cooordinate = c_cws_local;
        p.name = dp.name;
        p.dataSource = new SelectPointDataSource("DESIGN",
                SelectPointDataSource.DataSourceType.DESIGN);

        SurveySettings st = SurveySettings.getInstance();
        st.setTarget(p);
        st.setPointStakeoutMode();

        updateControlValuesForStakeoutTargetMode();


        st.saveSettings(this);
        SelectedPoint sp = st.getTarget();
        if (sp != null && sp.cooordinate != null) {
            // Point mode was just set, so the marker type is set to 0 directly. For a total
            // station it is again replaced by a line from the station to the target.
            if (ConvertAndFormat.getInstance().toWGS84(c_wgs84)) {
                FragmentManager fm =
                        getSupportFragmentManager();
                Fragment ff = fm.findFragmentById(R.id.map);
                if (ff instanceof StakeoutComponent) {
                    StakeoutComponent f = (StakeoutComponent) ff;

                    f.setStakeTargetType(0);
                    f.setStakePosition(c_wgs84);

                    if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS && SurveySettings.getInstance().getStakeoutModeAsInt() == 0) {
                        f.setStakeTargetType(1);
                        f.setStakeLine(st._ts_station_position_cws, sp.cooordinate, true);
                    }
                }
            }
        }
    }


    //---------------------------------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------------------------------


    @Override
    public void onMapItemWindowClick(final MapItem point) {
        // Trajectory items get no dialog. For other items, choosing Stake makes a point item the
        // point target: a clone of its coordinate is converted to working CS and given a data
        // source by kind. An item that is neither a design nor a survey point gets no data source.
        // The map fragment is cast to StakeoutComponent without a check.
        if (point instanceof TrajectoryMapItem)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(String.format(__("What to do with point %1$s?"), point.getName()));
        builder.setItems(new String[]{__("Stake"), __("Close")},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            if (point instanceof PointMapItem) {
                                PointMapItem pmi = (PointMapItem) point;
                                SurveySettings st = SurveySettings.getInstance();
                                st.setPointStakeoutMode();

                                SelectedPoint sp = new SelectedPoint();
                                sp.name = pmi.getName();
                                Coordinate c1 = pmi.getCoordinateClone();
                                ConvertAndFormat.getInstance().toCWS(c1);
                                sp.cooordinate = c1;
                                if (point instanceof DesignPoint)
                                    sp.dataSource = new SelectPointDataSource(
                                            __("Design Points"), SelectPointDataSource.DataSourceType.DESIGN);
                                else if (point instanceof SurveyPoint)
                                    sp.dataSource = new SelectPointDataSource(
                                            __("Surveyed Points"), SelectPointDataSource.DataSourceType.SURVEY);

                                st.setTarget(sp);


                                StakeoutComponent sf = (StakeoutComponent) getSupportFragmentManager()
                                        .findFragmentById(R.id.map);

                                sf.setStakeTargetType(st.getStakeoutModeAsInt());
                                sf.setStakePosition(c1);

                                if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS && SurveySettings.getInstance().getStakeoutModeAsInt() == 0) {
                                    sf.setStakeTargetType(1);
                                    sf.setStakeLine(st._ts_station_position_cws, c1, true);
                                }

                                updateControlValuesForStakeoutTargetMode();
                            }
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Moves the marker to the current target and sets its type from the mode, without the line and
     * total-station handling of setTargetForFragment. The target must have a coordinate, since it
     * is cloned without a check. Nothing happens if the WGS84 conversion fails or the fragment is
     * not a StakeoutComponent.
     */
    public void setStakePosition() {
        SurveySettings st = SurveySettings.getInstance();
        SelectedPoint sp = SurveySettings.getInstance().getTarget();
        if (sp != null) {
            Coordinate c = sp.cooordinate.clone();
            if (ConvertAndFormat.getInstance().toWGS84(c)) {
                FragmentManager fm =
                        getSupportFragmentManager();
                Fragment ff = fm.findFragmentById(R.id.map);
                if (ff instanceof StakeoutComponent) {
                    StakeoutComponent f = (StakeoutComponent) ff;
                    f.setStakeTargetType(st.getStakeoutModeAsInt());
                    f.setStakePosition(c);
                }
            }
        }
    }

    /**
     * Recolors TextViews inside layoutPosition at two levels: its direct children and the children
     * of child groups; deeper TextViews keep their color. Nothing happens if the layout lacks that
     * group.
     */
    public void setTextFontColor(int color) {
        //Set text color of the position views and their direct children:
        ViewGroup group = (ViewGroup) findViewById(R.id.layoutPosition);
        if (group == null)
            return;

        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);          // set color - for texts
            } else if (child instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++) {
                    View child2 = ((ViewGroup) child).getChildAt(j);
                    if (child2 instanceof TextView) {
                        ((TextView) child2).setTextColor(color); // set color - for texts
                    }
                }
            }
        }

    }




}
