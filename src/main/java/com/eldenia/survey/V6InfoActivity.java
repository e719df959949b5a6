/*
 * Shows live compass, level and multi-engine RTK panels, picked by boolean intent extras, plus a
 * multi-RTK checkbox and a minimum-engine spinner. onResume empties the container layout and
 * builds only the panels that the extras ask for and the receiver supports. It then starts a 200
 * ms timer for compass and levels and a 1000 ms timer for the V6 panel. Timer threads only post to
 * main-thread handlers, which call updateCompassAndLevels and updateV6 to push receiver data into
 * the views. onPause runs closeActivity, which cancels both timers, drops the handlers and turns
 * off the RTK info messages enabled in onResume.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.compass.DrawCompass2;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.levels.DrawLevels;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.communication.LevelQ;

import java.util.Timer;
import java.util.TimerTask;

public class V6InfoActivity extends JavadActivity {

	public Handler _timerHandlerV6;
	public Timer   _timerV6;
	public Handler _timerHandler;

	public Handler _elapsedTimeHandler;

	public Timer _timerCompassLevels;

	public DrawCompass2 _drawCompass;
	public DrawLevels _drawLevels;
	public boolean _isLandscape;
	public DrawV6 _drawV6;

	public enum AzimuthMode {
		GRID, MAGNETIC, ANDROID
	};

	public AzimuthMode _azimuth_mode = AzimuthMode.GRID;
	public int distance_to_set = 0;

	public boolean _isSwitchingIntoSubView = false;

	public int _screenWidth = 1;
	public boolean _isSmallScreen;
	public int _liftAndTiltStartCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_v6_info);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Panel cell sizes are taken from 80% of the display width, so 1080 px gives 864.
		_screenWidth = (int) (0.8 * displaymetrics.widthPixels);
		// The screen counts as small if either dimension is below 900 px, and this later shrinks
		// the V6 panel height by 10%.
		_isSmallScreen = displaymetrics.widthPixels < 900 || displaymetrics.heightPixels < 900;

	}

	@Override
	public void onResume() {
		super.onResume();

		boolean showCompass = false;
		boolean showLevels = false;
		boolean showV6 = false;

		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutLevelCompass);
		if( layout != null ) {
			// Views and draw references are rebuilt on every resume, so coming back from a pause
			// doesn't stack duplicate panels.
			layout.removeAllViews();

			_drawLevels = null;
			_drawCompass = null;
			_drawV6 = null;

			Intent intent = getIntent();
			showCompass = intent.getBooleanExtra("showCompass", false);
			showLevels = intent.getBooleanExtra("showLevels", false);
			showV6 = intent.getBooleanExtra("showV6", false);

			if (showV6) {
				setTitle(__("RTK V6"));
			} else if (showCompass && showLevels) {
				setTitle(__("Compass / Levels"));
			}

			SurveySettings settings = SurveySettings.getInstance();
			SurveyModel model = SurveyModel.getInstance();

			// compass & levels
			boolean isDrawCompassAndLevel = false;

			// Compass and levels need one of these two receiver models and both calibrations to be
			// OK.
			if (ReceiverModel.getInstance().isTriumph1M() || ReceiverModel.getInstance().isTriumph2()) {
				if (settings._isCompassCalibratedOK && settings._isLevelsCalibratedOK)
					isDrawCompassAndLevel = true;
			}
			if (isDrawCompassAndLevel && (showCompass || showLevels)) {
				int cellSize = _screenWidth;
				// The width is split between two cells, or three when the V6 panel is also shown,
				// so 864 px gives 432 or 288.
				if (!showV6) {
					cellSize /= 2;
				} else {
					cellSize /= 3;
				}

				if (showCompass && isDrawCompassAndLevel) {
					_drawCompass = new DrawCompass2(this, cellSize, (
							ReceiverModel.getInstance().isTriumph3() ? DrawCompass2.ReceiverType.TRIUMPH3 :
							(ReceiverModel.getInstance().isTriumph2() ? DrawCompass2.ReceiverType.TRIUMPH2 :
								DrawCompass2.ReceiverType.TRIUMPH1M)
							));
					_drawCompass.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);
					_drawCompass.setIsCalibrated(settings._isCompassCalibratedOK);
					layout.addView(_drawCompass);
				}

				if (showLevels) {
					_drawLevels = new DrawLevels(this, cellSize,ReceiverModel.getInstance().isTriumph2() ? DrawLevels.ReceiverType.TRIUMPH2: DrawLevels.ReceiverType.TRIUMPH1M, false);
					_drawLevels.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);
					_drawLevels.setIsCalibrated(settings.isLevelsCalibratedOK());
					// The tilt limit depends on whether positions are corrected by levels.
					_drawLevels.setMaximumAngle(settings._isDoPositionCorrectionByLevels ? settings._maximumCorrectedTiltAngle : settings._maximumUncorrectedTiltAngle);
					_drawLevels.setCorrectMode(settings._isDoPositionCorrectionByLevels, settings.isRejectEpochsByLevel(), model.isLiftAndTiltActivated());
					layout.addView(_drawLevels);
				}

				// periodically update these draw classes
				_time = 0;

				// _time holds milliseconds of ticks still to skip, and it is reset so the first
				// tick runs.
				_timerCompassLevels = new Timer();
				_isLandscape = false;
				_timerHandler = new Handler();
				_timerCompassLevels.schedule(new TimerTask() {
					public void run() {

						Handler handler = _timerHandler;
						if( handler != null )
							handler.post(new Runnable() {
								public void run() {

									// While an earlier update has overrun, each 200 ms tick only
									// pays down 200 ms of that debt. For example, an update taking
									// 650 ms leaves dt 450, so three ticks are skipped (450, 250,
									// 50) before the next update.
									if (_time > 0) {
										_time -= 200;
										if (_time < 0)
											_time = 0;
										return;
									}

									long start = System.currentTimeMillis();
									ReceiverModel model = ReceiverModel.getInstance();

									LevelQ lq = model.getLevelQ();
									if (lq != null) {
										// && binds tighter than ||, so the first sample is always
										// taken and later ones only when the time is new and hasQ
										// is set. This keeps repeated samples from being redrawn
										// or fed to lift-and-tilt again.
										if ( _levelQ == null || _levelQ.time != lq.time && lq.hasQ) {
											_levelQ = lq;

											updateCompassAndLevels(lq);

											SurveyModel surveyModel = SurveyModel.getInstance();
											if (surveyModel.isLiftAndTiltActivated()) {
												GPSEpoch epoch = model.getEpoch();
												// Lift-and-tilt uses the current level sample with
												// the epoch's latitude and longitude velocities, and
												// is skipped while no epoch exists.
												if( epoch != null )
													surveyModel.processLiftAndTilt(_levelQ, epoch.velocity_lat, epoch.velocity_lon);
											}
										}
									}


									long dt = System.currentTimeMillis() - start - 200;
									if (dt > 0) {
										Log.d("CALIBRATE", "dt=" + dt);
										_time += dt;
									}

								}

							});
					}
				}, 0, 200);
			}

			// Multi RTK - V6
			boolean isV6Enabled = false;
			ReceiverModel receiverModel = ReceiverModel.getInstance();
			ReceiverModel.V6State v6State = receiverModel.isV6Enabled();

			if( v6State == ReceiverModel.V6State.V6_403_OK || v6State == ReceiverModel.V6State.V6_OK || v6State == ReceiverModel.V6State.V4_OK )
				isV6Enabled = true;

			int nEngine = receiverModel.getMultiRTKNumberOfEngines(true);

			// The V6 panel appears when it is requested and either a V6 or V4 state is OK or at
			// least one multi-RTK engine is reported.
			if( (isV6Enabled || nEngine >= 1) && showV6 )
			{
				boolean isV6_4036 = v6State == ReceiverModel.V6State.V6_403_OK;
				// Advanced messages are used when V6 is enabled or several engines run, and the
				// last flag is the opposite of this.
				boolean isV6Advanced = isV6Enabled || nEngine > 1;
				receiverModel.enableRTKInfoMessages2(isV6_4036, isV6Advanced, !isV6Advanced);

				int sizeV6v = 300;

				// The panel height starts at 300 px, becomes 450 with the 403 state, and is
				// multiplied by 0.9 on small screens (405 or 270). The compound assignment
				// truncates to int.
				if( isV6_4036 )
					sizeV6v *= 1.5;

				if( _isSmallScreen ) {
					sizeV6v *= 0.9;
				}


				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				// The V6 panel uses nearly the full width, 40 px less, unlike the compass and
				// level cells.
				int sizeV6h = displaymetrics.widthPixels - 40;

				_drawV6 = new DrawV6(this, sizeV6h, sizeV6v, true, false, null);
				if( isV6_4036 )
				{
					String v6_priorities = receiverModel.getAllEnginePriorities();
					// Splits the brace-delimited list on "}," and then strips the remaining
					// braces, so "{a},{b}" becomes ["a", "b"].
					String[] parts = v6_priorities.split("\\},");

					for( int i = 0; i < parts.length; ++i )
					{
						parts[i] = parts[i].replace("{", "");
						parts[i] = parts[i].replace("}", "");
					}

					_drawV6.setEnginePriorites(parts);
				}

				_drawV6.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);
				layout.addView(_drawV6);
				layout.invalidate();

				// periodically update these draw classes
				_timeV6 = 0;
				_timerV6 = new Timer();
				_isLandscape = false;
				_timerHandlerV6 = new Handler();
				_timerV6.schedule(new TimerTask() {
					public void run() {
						Handler handler = _timerHandlerV6;
						if( handler != null )
							handler.post(new Runnable() {
								public void run() {
									// Same overrun throttle as the 200 ms timer, in 1000 ms steps.
									if (_timeV6 > 0) {
										_timeV6 -= 1000;
										if (_timeV6 < 0)
											_timeV6 = 0;
										return;
									}

									long start = System.currentTimeMillis();
									updateV6();
									long dt = System.currentTimeMillis() - start - 1000;
									if (dt > 0) {
										Log.d("update V6", "dt=" + dt);
										_timeV6 += dt;
									}
								}

							});
					}
				}, 0, 1000);
			}
		}

		layout.invalidate();


		SurveySettings settings = SurveySettings.getInstance();
		ReceiverModel receiver = ReceiverModel.getInstance();

		CheckBox checkBox = (CheckBox) findViewById(R.id.checkboxMultiRTK);
		if (checkBox != null) {

			boolean isEnable = false;

			// The checkbox state follows the receiver's V6 state, not the saved multi-RTK setting.
			ReceiverModel.V6State state = receiver.isV6Enabled();
			if( state == ReceiverModel.V6State.V6_403_OK )
				isEnable =true;
			else if( state == ReceiverModel.V6State.V4_OK )
				isEnable = true;
			else if( state == ReceiverModel.V6State.V6_OK )
				isEnable = true;

			settings.isMultiRTKMode();
			boolean isChecked = isEnable;
			checkBox.setChecked(isChecked);

			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) findViewById(R.id.checkboxMultiRTK);
					SurveySettings settings = SurveySettings.getInstance();
					ReceiverModel receiver = ReceiverModel.getInstance();
					// A click writes the new state to both the settings and the receiver.
					settings.setMultiRTKMode(checkBox.isChecked());
					receiver.setMultiRTK(checkBox.isChecked());
				}

			});

		}

		Spinner spinner = (Spinner) findViewById(R.id.spinnerMultiRTKEngines);
		if (spinner != null) {
			// Spinner positions start at 0 while the engine minimum starts at 1, so position 0
			// means one engine.
			spinner.setSelection(settings._minimalNumberOfRTKEngines - 1);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> spinner, View container,
										   int position, long id) {
					SurveySettings settings = SurveySettings.getInstance();
					settings._minimalNumberOfRTKEngines = 1 + position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}


	}

	/**
	 * _time and _timeV6 hold milliseconds of overrun still to skip, and are only changed by
	 * handler runnables on the main thread.
	 */
	public int _time;
	public int _timeV6;
	/**
	 * Holds the last level sample accepted, used to ignore repeats.
	 */
	public LevelQ _levelQ;

	/**
	 * Converts radian readings to degrees and pushes them into whichever panels exist. The compass
	 * uses the true heading unless the mode is MAGNETIC, so GRID and ANDROID both show the true
	 * heading. Each panel updates only when its calibration flag is OK.
	 */
	public void updateCompassAndLevels(LevelQ levelQ) {
		SurveySettings settings = SurveySettings.getInstance();

		if (settings._isCompassCalibratedOK && levelQ != null) {
			double cmpDeg = DEG2RAD.Rad2Deg(levelQ.getCompassTrue());

			if (_azimuth_mode == AzimuthMode.MAGNETIC) {
				cmpDeg = DEG2RAD.Rad2Deg(levelQ.getCompassMagnetic());
			}

			if( _drawCompass != null ) {
				_drawCompass.setAngle(cmpDeg);
				_drawCompass.invalidate();
			}
		}

		if (settings._isLevelsCalibratedOK && levelQ != null) {
			double angleX = DEG2RAD.Rad2Deg(levelQ.getInclinationX());
			double angleY = DEG2RAD.Rad2Deg(levelQ.getInclinationY());

			if( _drawLevels != null ) {
				_drawLevels.setLevels(angleX, angleY);
				_drawLevels.invalidate();
			}
		}
	}


	public void updateV6()
	{
		// Does nothing unless onResume built the V6 panel.
		if(  _drawV6 != null ) {
			ReceiverModel model = ReceiverModel.getInstance();
			ReceiverMessage_mu.MultiEngineState[] v6Info = model.getV6Info();
			byte[] enginesData = model.getV6InfoEngineDatas();

			GPSEpoch epoch = model.getEpoch();

			// Solution type 0 is passed while no epoch is available.
			_drawV6.setV6Info( v6Info, epoch != null ? epoch.solution_type : 0, enginesData );
			_drawV6.invalidate();
		}
	}

	@Override
	public void closeActivity() {

		// Nulling the handlers means a timer task that is already running finds no handler and
		// posts nothing.
		_elapsedTimeHandler = null;

		if (_timerCompassLevels != null) {
			_timerCompassLevels.cancel();
			_timerCompassLevels = null;
		}
		_timerHandler = null;

		if (_timerV6 != null) {
			_timerV6.cancel();
			_timerV6 = null;
		}
		_timerHandlerV6 = null;

		ReceiverModel model = ReceiverModel.getInstance();
		// Undoes the enableRTKInfoMessages2 call made in onResume.
		model.disableRTKInfoMessages2();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Teardown runs on every pause, and onResume rebuilds the timers and panels.
		closeActivity();
	}
}
