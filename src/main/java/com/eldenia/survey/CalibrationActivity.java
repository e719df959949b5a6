/*
 * Runs a calibration screen for compass, levels and gyroscope. Live orientation comes either from
 * a connected receiver through the ReceiverModel singleton or from the phone's own accelerometer
 * and magnetometer. onResume builds the compass and levels drawings, wires every button and starts
 * a 500 ms timer. That timer's ticks run on the UI thread, poll calibration progress and redraw
 * the live azimuth and tilt. Run state, such as the levels side being calibrated and which
 * progress milestones have already fired, lives in the SurveySettings singleton, so a run in
 * progress is redrawn when the screen is rebuilt on resume. Compass and levels starts disable the
 * buttons and call disableMessagesForCalibration, and their finish paths undo both; closeActivity
 * stops the timer and the sensors.
 */
package com.eldenia.survey;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ProgressListener;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.compass.DrawCompass2;
import com.eldenia.levels.DrawLevels;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.communication.LevelQ;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to the phone sensors itself: onSensorChanged keeps _orientation current, and the timer
 * tick reads it whenever _source is ANDROID.
 */
public class CalibrationActivity extends JavadActivity implements SensorEventListener {

	/**
	 * Looked up only while still null, so each sensor is fetched once and reused across resumes;
	 * onResume registers this activity for both and closeActivity unregisters it.
	 */
	public Sensor							_accelerometer;
	public Sensor							_magneticField;
	public DrawCompass2						_drawCompass;
	public DrawLevels						_drawLevels;
	public boolean							_isLandscape;
	/**
	 * Milliseconds of timer overrun still to be worked off; the tick adds any work time beyond its
	 * 500 ms slot here and then skips ticks until this is back to zero.
	 */
	public int								_time;
	public Timer							_timer;
	/**
	 * _timerHandler is created on the UI thread in onResume and is how timer runs reach that
	 * thread. _hST is rebuilt on each offset-clear click and receives that click's progress and
	 * finish messages.
	 */
	public Handler							_timerHandler, _hST;
	public SensorManager					_SensorManager;
	/**
	 * Set by the update...Status methods from the latest check. The tick draws live azimuth and
	 * tilt only while the compass or levels flag is true, and the azimuth button is enabled only
	 * by the compass flag.
	 */
	public boolean							_isCompassCalibratedOK = false;
	public boolean							_isLevelsCalibratedOK = false;
	public boolean							_isGyroCalibratedOK = false;
	/**
	 * Counts consecutive -1 progress readings in a levels run; any other reading resets it, and
	 * each run start clears it.
	 */
	public int								_error_count = 0;
	/**
	 * The azimuth button cycles this through GRID, MAGNETIC and ANDROID. Only MAGNETIC changes
	 * which heading updateCompassAndLevels reads.
	 */
	public AzimuthMode						_azimuth_mode = AzimuthMode.GRID;
	/**
	 * Chooses where live orientation comes from: the receiver's epoch, or an epoch built from the
	 * phone sensors on each tick.
	 */
	public Source							_source = Source.RECEIVER;
	public int								_phase = 0;
	/**
	 * Makes the compass button a two-step control: a click while false prepares, a click while
	 * true starts, and each click flips it.
	 */
	public boolean							_isCompassCalibrationPrepared = false;
	/**
	 * Read on every resume; the source radio group is shown only when both are true.
	 */
	public boolean							_isFromReceiver = false, _isFromController = false;
	/**
	 * _orientation holds azimuth, pitch and roll in radians as SensorManager.getOrientation writes
	 * them, allocated on the first successful reading. _orientation0 is the reference subtracted
	 * from pitch and roll, loaded from the receiver on resume and replaced when offsets are
	 * cleared.
	 */
	public float[]							_orientation = null, _orientation0 = null;
	/**
	 * Results of the three offset-clearing steps; the finish message reports success when any one
	 * of them is true.
	 */
	public boolean							_clearOffsetRes1 = false, _clearOffsetRes2 = false, _clearOffsetRes3 = false;
	/**
	 * Latest epoch drawn by updateCompassAndLevels, which does nothing while this is null.
	 */
	public GPSEpoch							_epoch;
	/**
	 * Latest accelerometer and magnetometer values; both must have arrived before a rotation
	 * matrix is computed.
	 */
	public float[]							mGravity;
	public float[]							mGeomagnetic;

	/**
	 * The constant order matches the button's cycle, which wraps from ANDROID back to GRID.
	 */
	public enum AzimuthMode {
	    GRID,
	    MAGNETIC,
	    ANDROID;
	}

	public enum Source {
	    RECEIVER,
	    ANDROID;
	}
	
    /**
     * All view wiring is left to onResume, so it is redone each time the screen comes back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_calibrate);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.calibrate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        return super.onOptionsItemSelected(aItem);
    }

	/**
	 * Rebuilds the whole screen on every resume: new drawing views, fresh click listeners, a new
	 * refresh timer and sensor registration. Calibration run state is read back from
	 * SurveySettings, so a run in progress is shown as it was.
	 */
	@Override
    public void onResume() {
    	super.onResume();

    	//получим данные с экрана
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The views get two thirds of each screen side less a margin, and the smaller result sizes
        // both drawings. For 1080 by 1920 pixels, h is 1280 - 70 = 1210 and w is 720 - 60 = 660,
        // so dim is 660 and _isLandscape is false; for 1920 by 1080, h is 650 and w is 1220, so
        // dim is 650 and landscape is true.
        int h = metrics.heightPixels*2/3 - 70;
        int w = metrics.widthPixels*2/3 - 60;
        int dim = h<w?h:w;
        _isLandscape = h<w;
        
        final SurveySettings settings = SurveySettings.getInstance();
        final ReceiverModel receiver = ReceiverModel.getInstance();
        final boolean isTriumph2 = receiver.isTriumph2();
        final boolean isTriumph3 = receiver.isTriumph3();
        final boolean isTriumph1M = receiver.isTriumph1M();
        final boolean hasCompassLevelsFromOAF = receiver.isCompassLevelsOAFAvailable();
        // Receiver compass and levels count as available only when both receiver checks pass.
        _isFromReceiver = receiver.isCompassAndLevelsAvailable() && hasCompassLevelsFromOAF;
        _isFromController = JMTBranches.hasInclinationInController();

        View layout = findViewById(R.id.layoutSource);
        // With both sources available the user picks one; each radio click switches _source and
        // reruns the status check, which also resets the progress views for that source.
        if (_isFromReceiver && _isFromController) {
        	layout.setVisibility(View.VISIBLE);
        	final RadioButton rbR = (RadioButton)findViewById(R.id.radioFromReceiver);
        	final RadioButton rbC = (RadioButton)findViewById(R.id.radioFromController);
        	rbR.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_source = Source.RECEIVER;
					compassLevelsCalibrationStatus();
				}});
        	rbC.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					_source = Source.ANDROID;
					compassLevelsCalibrationStatus();
				}});
        } else {
        	// With one source available it is forced; with neither, _source keeps its current
        	// value, which is RECEIVER on a first resume.
        	layout.setVisibility(View.GONE);
        	if (_isFromReceiver) {
        		_source = Source.RECEIVER;
        	} else if (_isFromController) {
        		_source = Source.ANDROID;
        	}
        }
        
        //--- store active steps ---
        if (ReceiverModel.getInstance().isTriumph3()) {
            // Model-dependent controls: the isTriumph3 branch hides the compass status and
            // buttons, the isTriumph2 or isTriumph1M branch hides the gyroscope button and status,
            // and any other model hides both groups. Each lookup is null-checked so a missing view
            // is skipped.
            if(findViewById(R.id.textCompassStatus) != null)
                findViewById(R.id.textCompassStatus).setVisibility(View.GONE);
            if(findViewById(R.id.layoutCompassButtons) != null)
                findViewById(R.id.layoutCompassButtons).setVisibility(View.GONE);
        } else {
        	if (ReceiverModel.getInstance().isTriumph2() || isTriumph1M) {
        		if (findViewById(R.id.btnGyroCalibration) != null)
                    findViewById(R.id.btnGyroCalibration).setVisibility(View.GONE);
        		if (findViewById(R.id.textGyroStatus) != null)
                    findViewById(R.id.textGyroStatus).setVisibility(View.GONE);
        	} else {
	            if(findViewById(R.id.textCompassStatus) != null)
	                findViewById(R.id.textCompassStatus).setVisibility(View.GONE);
	            if(findViewById(R.id.layoutCompassButtons) != null)
	                findViewById(R.id.layoutCompassButtons).setVisibility(View.GONE);
	            if(findViewById(R.id.textGyroStatus) != null)
	                findViewById(R.id.textGyroStatus).setVisibility(View.GONE);
	            if(findViewById(R.id.btnGyroCalibration) != null)
	                findViewById(R.id.btnGyroCalibration).setVisibility(View.GONE);
        	}
        }

        //--- draw compass ---
        LinearLayout layoutCompass = (LinearLayout) findViewById(R.id.layoutCompass);
        // A previous resume leaves its view attached; removing it first keeps a single compass in
        // the layout.
        if (_drawCompass != null) { //remove old compass
        	layoutCompass.removeView(_drawCompass);
        	_drawCompass = null;
        }
    	// The drawing type follows isTriumph3, then isTriumph2, and falls back to TRIUMPH1M for
    	// every other model; the levels drawing below makes the same choice.
    	_drawCompass = new DrawCompass2(this, dim, (isTriumph3?DrawCompass2.ReceiverType.TRIUMPH3:(isTriumph2?DrawCompass2.ReceiverType.TRIUMPH2:DrawCompass2.ReceiverType.TRIUMPH1M)));
    	_drawCompass.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);
        // For the other models the compass view is built but not attached, so later calls on
        // _drawCompass still have an object to act on without it being shown.
        if (ReceiverModel.getInstance().isTriumph2() || ReceiverModel.getInstance().isTriumph1M()) {
        	layoutCompass.addView(_drawCompass);
        }
        layoutCompass.invalidate(); //redraw compass
        
        //Set the Current Image for Compass Rotation
        _drawCompass.setIsInCalibration(settings._isInCompassCalibration);
        // Restores the rotation picture of a compass run still in progress, as the tick's
        // milestone steps stored it.
        if(settings._isInCompassCalibration){
            _drawCompass.setRotateImage(settings._compassCurrentImage);
        }
        
        //--- draw levels ---
        LinearLayout layoutLevels = (LinearLayout) findViewById(R.id.layoutLevels);
        // Same replacement as for the compass, done here with removeViewInLayout.
        if (_drawLevels != null) { //remove old levels
        	layoutLevels.removeViewInLayout(_drawLevels);
        	_drawLevels = null;
        }
    	_drawLevels = new DrawLevels(this, dim, (isTriumph3?DrawLevels.ReceiverType.TRIUMPH3:(isTriumph2?DrawLevels.ReceiverType.TRIUMPH2:DrawLevels.ReceiverType.TRIUMPH1M)), false);
    	_drawLevels.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);
    	_drawLevels.setCorrectMode(true, false, false);
    	layoutLevels.addView(_drawLevels);
        layoutLevels.invalidate(); //redraw levels

        //Set the Current Image for levels
        _drawLevels.setBeforeCalibration(settings._isLevelsBeforeCalibration, settings._levelsCurrentEdge);
        // Restores the side picture and in-run state from SurveySettings so an unfinished levels
        // run is drawn as before.
        _drawLevels.setIsInCalibration(settings._isInLevelsCalibration);

        //--- progress bar init ---
        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBarLevels);
        // Set directly here, unlike enableLevelsCalibrationProgress, which leaves the bar hidden
        // in landscape.
        bar.setVisibility(settings._isInLevelsCalibration ? View.VISIBLE : View.GONE);

        // Runs before the buttons are wired; it reads calibration flags, sets the status texts and
        // may ask whether to recalibrate.
        compassLevelsCalibrationStatus();

    	//--- compass calibration button ---
        Button btn = (Button) findViewById(R.id.btnCompassCalibrate);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// A click after preparation starts the run. The flag is cleared even when the
                	// receiver refuses to start, so the next click prepares again. onResume does
                	// not reset the flag, so a prepared state outlives a resume.
                	if (_isCompassCalibrationPrepared) {
                	    startCompassCalibration();
                        _isCompassCalibrationPrepared = false;
                	} else {
                	    prepareCompassCalibration();
                	    _isCompassCalibrationPrepared = true;
                	}
                }

            });
            setCompassCalibrationStartButton();
        }

    	//--- levels calibration button ---
        btn = (Button)findViewById(R.id.btnLevelsCalibrate);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final SurveySettings settings = SurveySettings.getInstance();
                    // _levelsCurrentEdge is 0 when idle and 1 to 6 for the side being calibrated;
                    // any value outside 0..6 is treated as idle.
                    if (settings._levelsCurrentEdge < 0
                            || settings._levelsCurrentEdge > 6) {
                        settings._levelsCurrentEdge = 0;
                    }
                    // From idle the first click only selects side 1 and shows its picture; the run
                    // itself starts on the next click, which takes the else branch.
                    if (settings._levelsCurrentEdge == 0) {
                        //set the first side
                        settings._levelsCurrentEdge = 1;
                        settings._isLevelsBeforeCalibration = true;
                        _drawLevels.setBeforeCalibration(true, 1);
                        TextView tView = (TextView) findViewById(R.id.textLevelsStatus);
                        tView.setTextColor(colorNormal());
                        tView.setText(__("Set receiver this side up for level calibration"));
                        Button btn = (Button) findViewById(R.id.btnLevelsCalibrate);
                        // Landscape buttons are vertical, so the label is stacked one character
                        // per line by convertToVerticalText.
                        if (_isLandscape) { //vertical buttons
                            String text = String.format(__("Start Side %d Calibration"), settings._levelsCurrentEdge);
                            btn.setText(CalibrationActivity.this.convertToVerticalText(text));
                        } else {
                            btn.setText(String.format(__("Start\nSide %d\nCalibration"), settings._levelsCurrentEdge));
                        }
                    } else {
                        //start calibration
                        ReceiverModel receiver = ReceiverModel.getInstance();
                        // Starts the run for the side already selected. A refusal returns early,
                        // leaving the side, its picture and the enabled buttons as they were for
                        // another try.
                        ReceiverModel.ECommandResult res = receiver.startLevelsCalibration(settings._levelsCurrentEdge);

                        if (res == ReceiverModel.ECommandResult.ERROR) {
                            Toast.makeText(CalibrationActivity.this, __("Can't start levels calibration!"), Toast.LENGTH_LONG).show();
                            playErrorSound();
                            return;
                        } else if (res == ReceiverModel.ECommandResult.OPTIONS) {
                            Toast.makeText(CalibrationActivity.this, __("Can't start levels calibration!\nDisabled by OAF options!"), Toast.LENGTH_LONG).show();
                            playErrorSound();
                            return;
                        }

                        // Clearing both milestone flags lets the tick's 15 % side check and 100 %
                        // step fire once again for this side.
                        receiver.disableMessagesForCalibration();
                        settings._isInLevelsCalibration = true;
                        settings._isLevelsCalibration15Asked = false;
                        settings._isLevelsCalibration100Asked = false;
                        _drawLevels.setIsInCalibration(true);

                        _error_count = 0;
                        TextView tView = (TextView) findViewById(R.id.textLevelsStatus);
                        tView.setText(__("Levels Calibration ..."));
                        tView.setTextColor(colorNormal());

                        // All four buttons stay disabled until finishLevelsCalibration enables
                        // them again.
                        enableCalibrationButtons(false);
                        enableLevelsCalibrationProgress(settings._isInLevelsCalibration);
                        playTickSound();
                    }
                }
            });
            // Landscape on small or middle screens gets the shorter label resource; in all other
            // cases the layout's own text stays.
            if (_isLandscape) //vertical buttons
                if (isSmallScreen() || isMiddleScreen()) //small/middle screen - smaller text
                    btn.setText(R.string.start_levels_calibration_land_small);
        }

    	//--- gyroscopy calibration button ---
        btn = (Button)findViewById(R.id.btnGyroCalibration);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final long begin = System.currentTimeMillis();
                    // Polling starts whether or not startGyroCalibration returned true; only the
                    // toast depends on that result.
                    if (ReceiverModel.getInstance().startGyroCalibration()) {
                        showToastShort(__("Gyroscopy calibration started"));
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.getTimeInMillis();
                    ProgressBar bar = (ProgressBar) findViewById(R.id.progressBarGyro);
                    if (bar != null) {
                        bar.setVisibility(View.VISIBLE);
                        bar.setProgress(0);
                    }
                    // Polls once per second, the first run at once; each run moves to the UI
                    // thread to read the status and update the views.
                    final Timer timer2 = new Timer();
                    timer2.schedule(new TimerTask() {
                        // Set when a terminal status is seen, so any runnable already queued on
                        // the UI thread returns at once.
                        public boolean isCanceled = false;

                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCanceled)
                                        return;
                                    ReceiverModel receiver = ReceiverModel.getInstance();
                                    String res = receiver.getIMUCalibrationStatus();
                                    // "ready", "aborted", "error" and the empty status all end
                                    // polling; for the empty status the dialog title stays empty.
                                    if (res.equals("ready") || res.equals("aborted") || res.equals("error") || res.equals("")) {
                                        final long end = System.currentTimeMillis();
                                        isCanceled = true;
                                        // Both the task and its Timer are cancelled, so no further
                                        // runs are scheduled.
                                        cancel();
                                        timer2.cancel();
                                        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBarGyro);
                                        bar.setVisibility(View.INVISIBLE);
                                        // Once polling ends, the status line is refreshed from the
                                        // receiver and a dialog shows the calibration data it
                                        // returns.
                                        final boolean ok = receiver.isGyroscopeCalibrated();
                                        updateGyroCalibrationStatus(ok);
                                        String data = receiver.getGyroCalibration();
                                        String title = "";
                                        if (res.equals("ready")) {
                                            title = __("Calibration is succesfully finished.");
                                        } else if (res.equals("aborted")) {
                                            title = __("Calibration is aborted.");
                                        } else if (res.equals("error")) {
                                            title = __("Calibration error.");
                                        }
                                        AlertDialog.Builder b = new AlertDialog.Builder(CalibrationActivity.this);
                                        b.setTitle(title);
                                        b.setMessage(__("Data:") + data);
                                        b.setPositiveButton(__("OK"), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int item) {
                                                dialog.dismiss();
                                            }
                                        });
                                        b.show();
                                    }
                                    //gyroscopy progressbar
                                    double pos = receiver.getGyroCalibrationProgress();
                                    ProgressBar bar = (ProgressBar) findViewById(R.id.progressBarGyro);
                                    bar.setProgress((int) pos);
                                }
                            });
                        }
                    }, 0, 1000);
                }
            });
        }
    	// Pairs with disableMessagesForCalibration, which compass and levels starts call; their
    	// finish paths call this again, and closeActivity disables.
    	receiver.enableMessagesForCalibration();

    	//--- init colorschemata and animation for calibrations ---
        _time = 0;
    	// Refresh loop: a Timer fires every 500 ms and each run posts the real work to the UI
    	// thread through _timerHandler, so every view update in the tick happens there.
    	_timer = new Timer();
    	_timerHandler = new Handler();
    	_timer.schedule(new TimerTask() {
    		@Override
    		public void run() {
    			// Read once into a local, so a null written by closeActivity between the check and
    			// the post cannot be dereferenced.
    			Handler handler = _timerHandler;
    			if (handler == null) return;
    			handler.post(new Runnable() {
    				@Override
    				public void run() {
    				    // While _time holds an overrun the tick does no work. Each skipped tick
    				    // takes 500 ms off it, down to zero, and normal ticks then resume.
    				    if (_time > 0) {
        				    _time = _time - 500;
        				    if (_time < 0) {
        				        _time = 0;
        				    }
        				    return;
    				    }
    					// Start of the tick's work, used at the end to measure overrun.
    					long time = System.currentTimeMillis();

    					ReceiverModel receiver = ReceiverModel.getInstance();
    		            SurveySettings settings = SurveySettings.getInstance();

                        //update receiver info
    		            if (settings._isInCompassCalibration) {
    		            	// Compass run: progress is a percentage, and the drawing turns by per
    		            	// * 360 / 100 degrees in integer arithmetic, so 15 % gives 54 and 33 %
    		            	// gives 118.
    		            	int per = receiver.getCompassCalibrationProgress();
    		            	_drawCompass.setAngle(per * 360 / 100);
    		            	_drawCompass.invalidate();
        		            TextView text = (TextView) findViewById(R.id.textCompassStatus);
        		            String strText = _isLandscape? __("Calibration progress is ") + per + "%" : __("Compass Calibration progress is ") + per + "%";
        		            text.setText(strText);
                            ProgressBar bar = (ProgressBar) findViewById(R.id.progressBarCompass);
                            bar.setProgress(per);
        		            // Milestones at 15, 30, 50, 65 and 80 % each fire once per run,
        		            // guarded by flags in SurveySettings, and switch the rotation picture
        		            // through 2, 3, 1, 2 and 3. If progress jumps from 10 to 35 between
        		            // ticks, both 15 and 30 fire in the same tick and picture 3 is left
        		            // showing.
        		            if (per >= 15 && !settings._isCompassCalibration15Asked) {
        		            	settings._isCompassCalibration15Asked = true;
        		                settings._compassCurrentImage = 2;
        		            	_drawCompass.setRotateImage(2);
        		        		playTickSound();
        		            }
        		            if (per >= 30 && !settings._isCompassCalibration30Asked) {
        		            	settings._isCompassCalibration30Asked = true;
        		                settings._compassCurrentImage = 3;
        		            	_drawCompass.setRotateImage(3);
        		        		playTickSound();
        		            }
        		            // At 50 % the receiver's midway result decides the run: a false result
        		            // ends it as an error, and picture 1 is still set afterwards.
        		            if (per >= 50 && !settings._isCompassCalibration50Asked) {
        		            	settings._isCompassCalibration50Asked = true;
        		            	if (!receiver.getCompassCalibrationProgress50()) {
                                    finishCompassCalibration(false, __("Calibration error!"), colorError());
                        			playErrorSound();        		            		
        		            	}
                                settings._compassCurrentImage = 1;
                            	_drawCompass.setRotateImage(1);
        		            }
        		            if (per >= 65 && !settings._isCompassCalibration65Asked) {
        		            	settings._isCompassCalibration65Asked = true;
        		                settings._compassCurrentImage = 2;
        		            	_drawCompass.setRotateImage(2);
        		        		playTickSound();
        		            }
        		            if (per >= 80 && !settings._isCompassCalibration80Asked) {
        		            	settings._isCompassCalibration80Asked = true;
        		                settings._compassCurrentImage = 3;
        		            	_drawCompass.setRotateImage(3);
        		        		playTickSound();
        		            }
        		            // 100 is matched exactly. The run succeeds only when the final check
        		            // passes and exactly ten parameters come back; any other outcome ends
        		            // it as an error.
        		            if (per == 100 && !settings._isCompassCalibration100Asked) {
        		            	settings._isCompassCalibration100Asked = true;
        		            	boolean res1 = receiver.getCompassCalibrationProgress100();
                                double[] p = receiver.getCompassCalibrationParameters();
                                if (res1 && p != null && p.length == 10) {
            	                    finishCompassCalibration(true, __("Calibration is over"), colorNormal());
                        			playFinishSound();
            	                    // p1, p4 and p6, the diagonal of the shown table, get the
            	                    // alternate colour when they differ from 1 by more than 0.23:
            	                    // 1.25 is flagged, 0.80 is not.
            	                    String color = !isBlackTheme() ? "#2FDF2F" : "#F0FFF0";
                                    String color1 = color;
                                    String color2 = color;
                                    String color3 = color;
                                    if (Math.abs(p[0]-1) > 0.23) color1 = "#FF2727";
                                    if (Math.abs(p[3]-1) > 0.23) color2 = "#FF2727";
                                    if (Math.abs(p[5]-1) > 0.23) color3 = "#FF2727";
                                    // Format arguments 1 to 10 are the parameters, printed with
                                    // four decimals, and 11 to 13 the three colours; Locale.US
                                    // keeps a dot as the decimal mark whatever the device locale.
                                    String info =
                                        String.format(java.util.Locale.US, "<html><body>" + __("Calibration matrix is")
                                        + "<br><table><tr><td>p1=<font color='%11$s'>%1$.4f</font></td><td>p2=%2$.4f</td><td>p3=%3$.4f</td></tr>"
                                        + "<tr><td> </td><td>p4=<font color='%12$s'>%4$.4f</font></td><td>p5=%5$.4f</td></tr>"
                                        + "<tr><td> </td><td> </td><td>p6=<font color='%13$s'>%6$.4f</font></td></tr></table>"
                                        + "p7=%7$.4f,  p8=%8$.4f<br>p9=%9$.4f, p10=%10$.4f</body></html>",
                                        p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], color1, color2, color3);
                                    AlertDialog.Builder b = new AlertDialog.Builder(CalibrationActivity.this);
                                    b.setTitle(__("Calibration is over"));
                                    WebView view = new WebView(CalibrationActivity.this);
                                    view.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
                                    b.setView(view);
                                    // Not cancelable, so the dialog ends only through Apply and
                                    // Save, which calls saveCompassCalibration, or Cancel, which
                                    // only plays the error sound.
                                    b.setCancelable(false);
                                    b.setPositiveButton(__("Apply and Save"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            ReceiverModel receiver = ReceiverModel.getInstance();
                                            receiver.saveCompassCalibration();
                                            playFinishSound();
                                        }
                                    });
                                    b.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            playErrorSound();
                                        }
                                    });
                                    b.show();
                                } else {
                                    finishCompassCalibration(false, __("Calibration error!"), colorError());
                        			playErrorSound();
                                }
        		            }
    		            } else if (settings._isInLevelsCalibration) {
                            // Levels run: reads progress for the side in _levelsCurrentEdge, with
                            // -1 handled as a failed reading.
                            int pos = receiver.getLevelsCalibrationProgress(settings._levelsCurrentEdge);
                            TextView tView = (TextView) findViewById(R.id.textLevelsStatus);
                            String text = _isLandscape? __("Side %1$d calibration %2$d%%") : __("Side %1$d calibration progress is %2$d%%");
                            tView.setText(String.format(text, settings._levelsCurrentEdge, pos));
                            ProgressBar bar = (ProgressBar) findViewById(R.id.progressBarLevels);
                            bar.setProgress(pos);
                            if (pos == -1) {
                                // The post-increment compares 0, 1, 2, 3 and then 4 against 3, so
                                // four consecutive -1 readings are tolerated and the fifth ends
                                // the run. The side picture is set again after finishing so the
                                // same side can be retried.
                                if ( _error_count++ > 3) {
                                    finishLevelsCalibration(__("Calibration Error!"), colorError());
                                    settings._isLevelsBeforeCalibration = true;
                                    _drawLevels.setBeforeCalibration(true, settings._levelsCurrentEdge);
                                    playErrorSound();
                                }
                            } else {
                                _error_count = 0;
                            }
                            // Once progress passes 15 % the side the receiver senses is compared
                            // with the expected one, once per run; a mismatch ends the run and
                            // shows that side's picture again.
                            if (pos > 15 && !settings._isLevelsCalibration15Asked) {
                                settings._isLevelsCalibration15Asked = true;
                                int edge = receiver.getLevelsOrientationEdge();
                                if (edge != settings._levelsCurrentEdge) {
                                    finishLevelsCalibration(__("Wrong side!\nSet receiver up as in the picture"), colorError());
                                    settings._isLevelsBeforeCalibration = true;
                                    _drawLevels.setBeforeCalibration(true, settings._levelsCurrentEdge);
                                    playErrorSound();
                                }
                            }
                            // A completed side advances _levelsCurrentEdge. When side 6 finishes
                            // it becomes 7, which saves the levels calibration, refreshes the
                            // status and returns to idle 0; sides 1 to 5 instead relabel the
                            // button for the next side, Start Side 4 after side 3.
                            if (pos == 100 && !settings._isLevelsCalibration100Asked) {
                                settings._isLevelsCalibration100Asked = true;
                                settings._levelsCurrentEdge = settings._levelsCurrentEdge + 1;
                                Button btn = (Button) findViewById(R.id.btnLevelsCalibrate);
                                if (settings._levelsCurrentEdge > 6) { //last calibration
                                    receiver.saveLevelsCalibration();
                                    if (_isLandscape) {
                                        btn.setText(CalibrationActivity.this.convertToVerticalText(__("Start Levels Calibration")));
                                    } else {
                                        btn.setText(__("Start\nLevels\nCalibration"));
                                    }
                                    finishLevelsCalibration(__("Calibration is finished OK"), colorOK());
                                    boolean ok = receiver.isLevelsCalibrated();
                                    updateLevelsCalibrationStatus(ok);
                                    playFinishSound();
                                    settings._levelsCurrentEdge = 0;
                                    settings._isLevelsBeforeCalibration = false;
                                } else {
                                    if (_isLandscape) {
                                        String sText = String.format(__("Start Side %d Calibration"), settings._levelsCurrentEdge);
                                        btn.setText(CalibrationActivity.this.convertToVerticalText(sText));
                                    } else {
                                        btn.setText(String.format(__("Start\nSide %d\nCalibration"), settings._levelsCurrentEdge));
                                    }
                                    // Uses the counter minus one because it was already advanced;
                                    // after side 3 it reports side 3.
                                    String text2 = String.format(__("Side %d is calibrated OK"), settings._levelsCurrentEdge-1) + "\n" + __("Switch to next side");
                                    finishLevelsCalibration(text2, colorOK());
                                    // Set after finishLevelsCalibration, which clears it, so the
                                    // next side's picture shows while the screen waits for the
                                    // next click.
                                    settings._isLevelsBeforeCalibration = true;
                                    _drawLevels.setBeforeCalibration(true, settings._levelsCurrentEdge);
                                    playTickSound();
                                }
                            }
                        }
						
						// update compass
                    	if (_isCompassCalibratedOK || _isLevelsCalibratedOK) {
                    		if (_source == Source.RECEIVER) {
                    		    _epoch = receiver.getEpoch();
                    		} else if (_source == Source.ANDROID) {
                    			// A new epoch is built each tick; until the sensors give a first
                    			// orientation, its levelq_controller is not assigned here.
                    			_epoch = new GPSEpoch();
                    			if (_orientation != null && _orientation.length == 3) {
    								double azimuth = _orientation[0];
    								double pitch = _orientation[1];
    								double roll = _orientation[2];
    								// Pitch and roll become relative to the stored reference while
    								// the heading is used as measured; all three stay in radians,
    								// as getOrientation gives them.
    								if (_orientation0 != null && _orientation0.length == 3) {
    									azimuth = azimuth - 0; // azimuth offset is not applied
    									pitch = pitch - _orientation0[1];
        								roll = roll - _orientation0[2];
    								}
    								_epoch.levelq_controller = new LevelQ(azimuth, pitch, roll, System.currentTimeMillis()); 
                    			}
                    		}
                    		updateCompassAndLevels();
                    	}
						// Overrun is the work time beyond the 500 ms slot. Work that takes 1700 ms
						// adds 1200 to _time; the next three ticks bring it to 700, 200 and 0
						// while doing nothing, and the fourth works again.
						long delta = (System.currentTimeMillis() - time - 500);
                    	if (delta > 0) {
                            Log.d("CALIBRATE", "dt=" + delta);
                            _time += delta;
                    	}
    				}
    			});
    		}
    	}, 0, 500);
        
        //--- angle (magnetic/grid) button ---
        btn = (Button)findViewById(R.id.btnAzimuth); 
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// After a change the button label and the drawing update at once instead of
                	// waiting for the next tick.
                	if (_azimuth_mode == AzimuthMode.GRID) {
                		_azimuth_mode = AzimuthMode.MAGNETIC;
                	} else if (_azimuth_mode == AzimuthMode.MAGNETIC) {
                		_azimuth_mode = AzimuthMode.ANDROID;
                	} else if (_azimuth_mode == AzimuthMode.ANDROID) {
                		_azimuth_mode = AzimuthMode.GRID;
                	}
                	updateAzimuthTypeButton();
                	updateCompassAndLevels();
                }
            });
        }

        //--- levels offset button ---
        btn = (Button)findViewById(R.id.btnLevelsOffsets);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Up to three independent clears run: IMU offsets when the receiver has an
                    // IMU, the phone's reference orientation when inclination comes from the
                    // controller, and the receiver levels offsets on a background thread.
                    _clearOffsetRes1 = false;
                    if (receiver.hasIMU())
                    	_clearOffsetRes1 = receiver.clearIMUOffsets();
                    _clearOffsetRes2 = false;
                    // The current phone orientation becomes the zero for pitch and roll. It is
                    // sent to the receiver and kept in a new array filled element by element, so
                    // later sensor updates do not change it.
                    if (JMTBranches.hasInclinationInController()) {
                    	if (_orientation != null && _orientation.length == 3) { 
                            double[] xy = new double[]{_orientation[0], _orientation[1], _orientation[2]};
                            _clearOffsetRes2 = receiver.setOrientation0(xy);
                            _orientation0 = new float[3];
                            for (int i = 0; i < 3; i++) {
                            	_orientation0[i] = _orientation[i];
                            }
                    	}
                    }
                    // Shows the levels progress bar in portrait and hides the offsets button until
                    // the finish message arrives.
                    enableLevelsCalibrationProgress(true);
                    // Created in this click on the UI thread, so messages from the worker thread
                    // are handled there: what 1 carries a percentage string, what 0 the final
                    // text.
                    _hST = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                        	if (msg.what == 1) { //progress update
                                ProgressBar bar = (ProgressBar) findViewById(R.id.progressBarLevels);
                            	int p = 0;
                            	try {
                                	// A percentage that does not parse as an integer is shown as
                                	// 0.
                                	p = Integer.parseInt((String) msg.obj);
                            	} catch (NumberFormatException ex) {
                            		p = 0;
                            	}
                            	bar.setProgress(p);
                        	}
                        	if (msg.what == 0) { //finish
                        		enableLevelsCalibrationProgress(false);
                                String text = (String) msg.obj;
                                Toast.makeText(CalibrationActivity.this, text, Toast.LENGTH_LONG).show();
                        	}
                        }
					};
					(new Thread(){
						// The receiver clear runs on its own thread, and each percentage it
						// reports is forwarded to _hST as a what 1 message.
						@Override
						public void run() {
				            ReceiverModel receiver = ReceiverModel.getInstance();
				            _clearOffsetRes3 = false;
				            if (receiver.isCompassAndLevelsAvailable()) {
					            _clearOffsetRes3 = receiver.clearLevelsOffsets(new ProgressListener() {
									@Override
									public void percent(final String strPercent) {
										Message.obtain(_hST, 1, strPercent).sendToTarget();
									}
				    			});
				            }
                            // _clearOffsetRes1 and _clearOffsetRes2 were set on the UI thread
                            // before this thread started; success is reported when any of the
                            // three clears returned true.
                            String txt = __(_clearOffsetRes1 || _clearOffsetRes2 || _clearOffsetRes3 ? 
                            		"Level Offsets are cleared" : "Levels Offset Clearing Error!");
                            Message.obtain(_hST, 0, txt).sendToTarget();
                        }}).start();
                }
            });
        }
        
        // Loads the stored reference; anything other than exactly three values clears it, and
        // pitch and roll are then used without adjustment.
        double[] d = receiver.getOrientation0();
        if (d == null || d.length != 3) {
        	_orientation0 = null;
        } else {
        	_orientation0 = new float[3];
        	_orientation0[0] = (float) d[0];
        	_orientation0[1] = (float) d[1];
        	_orientation0[2] = (float) d[2];
        }

    	// Registers this activity for both sensors at SENSOR_DELAY_UI rate; readings arrive in
    	// onSensorChanged.
    	_SensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
    	if (_SensorManager != null) {
        	if (_accelerometer == null) {
                _accelerometer = _SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        	}
        	if (_magneticField == null) {
                _magneticField = _SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        	}
            // Register this class as a listener for the accelerometer sensor
        	_SensorManager.registerListener(this, _accelerometer, SensorManager.SENSOR_DELAY_UI);
            // ...and the magnetic field sensor
        	_SensorManager.registerListener(this, _magneticField, SensorManager.SENSOR_DELAY_UI);
    	}
    }

	/**
	 * Reads compass, levels and gyroscope calibration flags for the current _source, resets the
	 * progress views and updates the three status lines. For ANDROID, compass and levels count as
	 * calibrated when the phone has those sensor features, the gyroscope is always false, and all
	 * progress views are switched off.
	 */
	public void compassLevelsCalibrationStatus() {
		final ReceiverModel receiver = ReceiverModel.getInstance();
        //--- store flags ---
        final SurveySettings settings = SurveySettings.getInstance();
        boolean isCompassCalibrated = false;
        boolean isLevelsCalibrated = false;
        boolean isGyroscopyCalibrated = false;
        if (_source == Source.RECEIVER) {
            isCompassCalibrated = receiver.isCompassCalibrated();
            isLevelsCalibrated = receiver.isLevelsCalibrated();
            isGyroscopyCalibrated = receiver.isGyroscopeCalibrated();
			enableCompassCalibrationProgress(settings._isInCompassCalibration);
			enableLevelsCalibrationProgress(settings._isInLevelsCalibration);
			enableGyroCalibrationProgress(settings._isInGyroCalibration);
        } else if (_source == Source.ANDROID) {
            PackageManager manager = getPackageManager();
            isCompassCalibrated = manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
            isLevelsCalibrated = manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
			enableCompassCalibrationProgress(false);
			enableLevelsCalibrationProgress(false);
			enableGyroCalibrationProgress(false);
        }
        updateCompassCalibrationStatus(isCompassCalibrated);
        updateLevelsCalibrationStatus(isLevelsCalibrated);
        updateGyroCalibrationStatus(isGyroscopyCalibrated);

        // On the isTriumph3 model with gyroscope and levels both calibrated, the user is asked
        // whether to recalibrate; Cancel closes the screen. Because onResume and both source radio
        // buttons call this method, the question can come up on each of them.
        if (receiver.isTriumph3() && isGyroscopyCalibrated && isLevelsCalibrated) { //all calibrations ok yet
            AlertDialog.Builder b = new AlertDialog.Builder(CalibrationActivity.this);
            b.setTitle(__("Warning"));
            b.setMessage(__("Your device is calibrated OK.") + "\n" + __("Do realy you want to recalibrate?"));
            b.setPositiveButton(__("Calibrate anyway"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
                }
            });
            b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
                    CalibrationActivity.this.finish();
                }
            });
            b.show();
        }
	}

    /**
     * Landscape on small or middle screens uses the shorter start label; every other case uses the
     * normal one.
     */
    public void setCompassCalibrationStartButton() {
        Button btn = (Button)findViewById(R.id.btnCompassCalibrate);
        if (btn != null) {
            if (_isLandscape) { //vertical buttons
                if (isSmallScreen() || isMiddleScreen()) //small/middle screen - smaller text
                    btn.setText(R.string.start_compass_calibration_land_small);
                else
                    btn.setText(R.string.start_compass_calibration);
            } else
                btn.setText(R.string.start_compass_calibration);
        }

    }

    /**
     * First step of the two-click compass flow: all buttons are disabled, then the compass button
     * alone is enabled again so the second click can start the run.
     */
    public void prepareCompassCalibration() {
        enableCalibrationButtons(false);
        TextView text = (TextView) findViewById(R.id.textCompassStatus);
        text.setText(R.string.compass_calibration_prepared);
        Button btn = (Button) findViewById(R.id.btnCompassCalibrate);
        btn.setEnabled(true);
        setCompassCalibrationStartButton();
        _drawCompass.setIsBeforeCalibration();
    }

    /**
     * A rejected start shows a toast and re-enables the buttons. Otherwise all milestone flags are reset,
     * so every prompt fires again in this run.
     */
    public void startCompassCalibration() {
        ReceiverModel receiver = ReceiverModel.getInstance();
        ReceiverModel.ECommandResult res = receiver.startCompassCalibration();

        if (res == ReceiverModel.ECommandResult.ERROR) {
            Toast.makeText(this, __("Can't start compass calibration!"), Toast.LENGTH_LONG).show();
            enableCalibrationButtons(true);
            return;
        } else if (res == ReceiverModel.ECommandResult.OPTIONS) {
            Toast.makeText(this, __("Can't start compass calibration!\nDisabled by OAF options!"), Toast.LENGTH_LONG).show();
            enableCalibrationButtons(true);
            return;
        }

        // Reached only after the receiver accepted the start.
        receiver.disableMessagesForCalibration();

        final SurveySettings settings = SurveySettings.getInstance();
        // The drawing restarts at angle 0 with picture 1, marked calibrated and in calibration,
        // before the first tick redraws it.
        _drawCompass.setAngle(0);
        _drawCompass.setIsCalibrated(true);
        _drawCompass.setIsInCalibration(true);
        settings._compassCurrentImage = 1;
        _drawCompass.setRotateImage(1);
        // With this flag set the timer tick polls compass progress, and the levels branch is
        // skipped.
        settings._isInCompassCalibration = true;
        settings._isCompassCalibration15Asked = false;
        settings._isCompassCalibration30Asked = false;
        settings._isCompassCalibration50Asked = false;
        settings._isCompassCalibration65Asked = false;
        settings._isCompassCalibration80Asked = false;
        settings._isCompassCalibration100Asked = false;

        TextView tView = (TextView) findViewById(R.id.textCompassStatus);
        tView.setText(__("Compass Calibration ..."));
        tView.setTextColor(colorNormal());

        enableCalibrationButtons(false);
        enableCompassCalibrationProgress(settings._isInCompassCalibration);
        playTickSound();
    }

    /**
     * Puts every character on its own line for vertical landscape buttons: "Ab c" becomes A, b, a
     * space and c on four lines, and an empty string stays empty.
     */
    public String convertToVerticalText(String aText) {
        char[] chars = aText.toCharArray();
        String res = "";
        boolean isFirst = true;
        for (char elem : chars) {
            if (!isFirst)
                res += "\n";
            else
                isFirst = false;
            res += elem;
        }
        return res;
    }

	/**
	 * Tear-down matching onResume: stops the receiver calibration messages, the timer and the
	 * sensor listener, then has SurveyModel read compass and levels again.
	 */
	@Override
	public void closeActivity() {
        ReceiverModel.getInstance().disableMessagesForCalibration();
        if (_timer != null) {
	        _timer.cancel();
	        _timer = null;
        }
        // Clearing the handler makes a timer run already under way post nothing.
        _timerHandler = null;
        _epoch = null;
        if (_SensorManager != null) {
        	if (_SensorManager != null) {
	        	_SensorManager.unregisterListener(this);
	        	_SensorManager.unregisterListener(this);
        	}
        	_SensorManager = null;
        }
        //reload receiver calibrations to use it in Survey screen
        SurveyModel.getInstance().checkCompassAndLevels();
	}

	public int colorError() {
		return Color.RED;
	}

	/**
	 * Status colours follow the theme; colorError is the same in both.
	 */
	public int colorNormal() {
		return isBlackTheme() ? Color.WHITE : Color.BLACK;
	}

	public int colorOK() {
		return isBlackTheme() ? Color.WHITE : Color.rgb(0, 32, 0);
	}

	/**
	 * The button is active only while the compass calibration is good, and its label names the
	 * current azimuth mode; otherwise it is blanked and disabled.
	 */
	public void updateAzimuthTypeButton() {
    	Button btn = (Button)findViewById(R.id.btnAzimuth);
    	if (_isCompassCalibratedOK) {
    		int resid = R.string.grid_azimuth;
    		switch (_azimuth_mode) {
    		case GRID:
	    		resid = R.string.grid_azimuth;
	    		break;
    		case MAGNETIC:
	    		resid = R.string.magnetic_azimuth;
	    		break;
    		case ANDROID:
	    		resid = R.string.android_azimuth;
	    		break;
    		}
    		String title = getString(resid);
	    	btn.setEnabled(true);
	    	btn.setText(title);
    	} else {
	    	btn.setEnabled(false);
	    	btn.setText("");
    	}
	}

	/**
	 * Degrees from radians: π gives 180, and 0.5 gives about 28.65.
	 */
	public double RAD2DEG(double radian) { // Radian to Degree
		return (radian) * 180 / Math.PI;
	}

	/**
	 * Draws the latest epoch. isUseCompassAndLevelsFromController picks the controller or the
	 * receiver set of values throughout, and nothing is drawn unless that set's LevelQ is present
	 * with hasQ true.
	 */
	public void updateCompassAndLevels() {
		if (_epoch == null) return;
        final SurveySettings settings = SurveySettings.getInstance();
        boolean isVehicle = settings.isUseCompassAndLevelsFromController();
        LevelQ q = isVehicle ? _epoch.levelq_controller : _epoch.levelq_receiver;

        if (q != null && q.hasQ) { //has Q - Levels and Compass are available
            if (_isCompassCalibratedOK) {
            	double azimuth = isVehicle ? _epoch.getCompassTrueController() : _epoch.getCompassTrueReceiver();
                // Only MAGNETIC reads the magnetic heading; GRID and ANDROID both show the true
                // heading.
                if (_azimuth_mode == AzimuthMode.MAGNETIC) {
                	azimuth = isVehicle ? _epoch.getCompassMagneticController() : _epoch.getCompassMagneticReceiver();
                } 
                // Wraps the radians once into 0 to 2π: -0.5 becomes 5.783, shown as 331.4°. Only
                // one turn is added or removed, so only inputs within one turn of that range are
                // brought into it.
                if (azimuth < 0) azimuth += 2 * Math.PI;
                if (azimuth > 2 * Math.PI) azimuth -= 2 * Math.PI;
                azimuth = RAD2DEG(azimuth);
            	_drawCompass.setAngle(azimuth);
            	_drawCompass.invalidate();

            	TextView tView = (TextView) findViewById(R.id.textAzimuth);
                if (tView != null) {
                	tView.setText(String.format(java.util.Locale.US, "%.1f\u00B0", azimuth));
                }
            }
            // Tilt is drawn in degrees; the text takes two lines in portrait and one in landscape.
            if (_isLevelsCalibratedOK) {
            	final double x = RAD2DEG(isVehicle ? _epoch.getInclinationXController() : _epoch.getInclinationXReceiver());
            	final double y = RAD2DEG(isVehicle ? _epoch.getInclinationYController() : _epoch.getInclinationYReceiver());
            	_drawLevels.setLevels(x, y);
            	_drawLevels.invalidate();
                TextView tView = (TextView) findViewById(R.id.textLevelOffsets);
                if (tView != null) {
                    DecimalFormat df = new DecimalFormat("#0.0");
                    String s = !_isLandscape ? "X:" + df.format(x) + "\u00B0\nY:" + df.format(y) + "\u00B0" : "X:" + df.format(x) + "\u00B0" + "  Y:" + df.format(y) + "\u00B0";
                    tView.setText(s);
                }
            } else {
                // Without a good levels calibration the offsets button label is blanked.
                Button butt = (Button) findViewById(R.id.btnLevelsOffsets);
                if (butt != null) {
                    butt.setText("");
                }
            }
        }
	}

	/**
	 * Records the compass status, sets the status text and colour, passes the flag to the drawing
	 * and refreshes the azimuth button, which depends on it.
	 */
	public void updateCompassCalibrationStatus(boolean isOk) {
    	_isCompassCalibratedOK = isOk;
        TextView view = (TextView)findViewById(R.id.textCompassStatus);
        view.setText(_isCompassCalibratedOK ? R.string.compass_status_ok : R.string.compass_status_error);
        view.setTextColor(_isCompassCalibratedOK ? colorOK() : colorError());
        _drawCompass.setIsCalibrated(_isCompassCalibratedOK);
    	updateAzimuthTypeButton();
	}

	/**
	 * Enables or disables all four action buttons together; each lookup is used without a null
	 * check, so the layout must hold all four.
	 */
	public void enableCalibrationButtons(boolean aIsEnable) {
        Button btnComp = (Button)findViewById(R.id.btnCompassCalibrate);
        Button btnLevel = (Button)findViewById(R.id.btnLevelsCalibrate);
        btnComp.setEnabled(aIsEnable);
        btnLevel.setEnabled(aIsEnable);
        ((Button)findViewById(R.id.btnAzimuth)).setEnabled(aIsEnable);
        ((Button)findViewById(R.id.btnLevelsOffsets)).setEnabled(aIsEnable);
	}

	/**
	 * During a compass run the azimuth text and mode button give way to a progress bar from 0 to
	 * 100, reset to 0; otherwise the reverse.
	 */
	public void enableCompassCalibrationProgress(boolean isCalibration) {
        TextView textAzimuth = (TextView)findViewById(R.id.textAzimuth);
        Button btnAzimuth = (Button)findViewById(R.id.btnAzimuth); 
        ProgressBar progress = (ProgressBar) findViewById(R.id.progressBarCompass);
        if (isCalibration) {
        	textAzimuth.setVisibility(View.GONE);
        	btnAzimuth.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            progress.setMax(100);
        	progress.setProgress(0);
        } else {
        	progress.setVisibility(View.GONE);
        	textAzimuth.setVisibility(View.VISIBLE);
        	btnAzimuth.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Ends a compass run on any outcome: shows the text in the given colour, clears the in-run
	 * flag so ticks stop polling compass progress, re-enables buttons, records isOk as the status
	 * and restores the azimuth views and calibration messages.
	 */
	public void finishCompassCalibration(boolean isOk, String text, int colorId) {
        TextView tView = (TextView)findViewById(R.id.textCompassStatus);
        tView.setText(text);
        tView.setTextColor(colorId);
		SurveySettings.getInstance()._isInCompassCalibration = false;
        _drawCompass.setIsInCalibration(false);
        enableCalibrationButtons(true);
        ReceiverModel receiver = ReceiverModel.getInstance();
        updateCompassCalibrationStatus(isOk);
        enableCompassCalibrationProgress(false);
        receiver.enableMessagesForCalibration();
	}

	/**
	 * The shorter strings are used only in landscape on small or middle screens.
	 */
	public void updateLevelsCalibrationStatus(boolean isOk) {
    	_isLevelsCalibratedOK = isOk;
        TextView view = (TextView)findViewById(R.id.textLevelsStatus);
        int strId = R.string.levels_status_ok;
        int strErrorId = R.string.levels_status_error;
        if (_isLandscape) { //vertical text (shorter levels error text)
            if (isSmallScreen() || isMiddleScreen()) //small/middle screen - smaller text
                strId = R.string.levels_status_ok_small;
            if (isSmallScreen() || isMiddleScreen()) //small/middle screen - smaller text
                strErrorId = R.string.levels_status_error_small;
        }
        view.setText(_isLevelsCalibratedOK ? strId : strErrorId);
        view.setTextColor(_isLevelsCalibratedOK ? colorOK() : colorError());
		_drawLevels.setIsCalibrated(_isLevelsCalibratedOK);
	}

	/**
	 * In landscape the progress bar is never shown here and the offsets button is not brought
	 * back; the offset text reappears in both orientations.
	 */
	public void enableLevelsCalibrationProgress(boolean isCalibration) {
        TextView textLevel = (TextView)findViewById(R.id.textLevelOffsets);
        Button btnLevel = (Button)findViewById(R.id.btnLevelsOffsets);
        ProgressBar progress = (ProgressBar) findViewById(R.id.progressBarLevels);
        if (isCalibration) {
        	textLevel.setVisibility(View.GONE);
        	btnLevel.setVisibility(View.GONE);
        	if (!_isLandscape) {
                progress.setVisibility(View.VISIBLE);
        	}
        } else {
        	textLevel.setVisibility(View.VISIBLE);
        	progress.setVisibility(View.GONE);
        	if (!_isLandscape) {
            	btnLevel.setVisibility(View.VISIBLE);
        	}
        }
	}

	/**
	 * Common end of every levels run: clears the in-run and side-prompt state, hides the side
	 * picture by passing -1, and re-enables buttons and calibration messages. Callers that want a
	 * side picture afterwards set it again after this call.
	 */
	public void finishLevelsCalibration(String text, int colorId) {
        TextView tView = (TextView)findViewById(R.id.textLevelsStatus);
        tView.setText(text);
        tView.setTextColor(colorId);
		final SurveySettings settings = SurveySettings.getInstance();
        settings._isInLevelsCalibration = false;
        settings._isLevelsBeforeCalibration = false;
        _drawLevels.setBeforeCalibration(false, -1);
		_drawLevels.setIsInCalibration(false);
        enableCalibrationButtons(true);
        enableLevelsCalibrationProgress(false);
        ReceiverModel.getInstance().enableMessagesForCalibration();
	}

	/**
	 * Same layout rules as the levels status, applied to the gyroscope line.
	 */
	public void updateGyroCalibrationStatus(boolean isOk) {
    	_isGyroCalibratedOK = isOk;
        TextView view = (TextView)findViewById(R.id.textGyroStatus);
        int strId = R.string.gyro_status_ok;
        int strErrorId = R.string.gyro_status_error;
        if (_isLandscape) { //vertical text (shorter gyroscope error text)
            if (isSmallScreen() || isMiddleScreen()) //small/middle screen - smaller text
                strId = R.string.gyro_status_ok_small;
            if (isSmallScreen() || isMiddleScreen()) //small/middle screen - smaller text
                strErrorId = R.string.gyro_status_error_small;
        }
        view.setText(_isGyroCalibratedOK ? strId : strErrorId);
        view.setTextColor(_isGyroCalibratedOK ? colorOK() : colorError());
	}

	/**
	 * The progress bar appears only in portrait; the status text is hidden during a run in both
	 * orientations.
	 */
	public void enableGyroCalibrationProgress(boolean isCalibration) {
        TextView textGyro = (TextView)findViewById(R.id.textGyroStatus);
        ProgressBar progress = (ProgressBar) findViewById(R.id.progressBarGyro);
        if (isCalibration) {
        	textGyro.setVisibility(View.GONE);
        	if (!_isLandscape) {
	            progress.setVisibility(View.VISIBLE);
        	}
        } else {
        	textGyro.setVisibility(View.VISIBLE);
        	progress.setVisibility(View.GONE);
        }
	}

	public void playTickSound() {
		playSound(R.raw.epoch_collected);
	}
	
	public void playFinishSound() {
		playSound(R.raw.result_ok);
	}
	
	public void playErrorSound() {
		playSound(R.raw.reject_solutiontype);
	}
	
	/**
	 * A player is created per sound and released in its completion callback, so overlapping sounds
	 * each get their own player.
	 */
	public void playSound(int aResourceId) {
		MediaPlayer player = MediaPlayer.create(this, aResourceId);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Keeps the latest reading of each sensor and, once both exist, recomputes _orientation as
	 * azimuth, pitch and roll in radians.
	 */
	@Override
	public void onSensorChanged(SensorEvent el) {
        if(el.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
        	mGravity = el.values;
        }
        if(el.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
        	mGeomagnetic = el.values;
        }
        if (mGravity == null || mGeomagnetic == null) return;
        	
        float[] mRotationMatrix = new float[9];
        float[] mInclinationMatrix = new float[9];
        // When getRotationMatrix returns false, _orientation keeps its previous values.
        boolean success = SensorManager.getRotationMatrix(mRotationMatrix, mInclinationMatrix, mGravity, mGeomagnetic);
		if (success) {
	        if (_orientation == null)
	        	_orientation = new float[3];
			SensorManager.getOrientation(mRotationMatrix, _orientation);
		}
	}
}
