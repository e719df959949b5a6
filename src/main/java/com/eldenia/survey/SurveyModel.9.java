package com.eldenia.survey;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.util.Log;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverModel.SurveyingDevice;
import com.eldenia.communication.TSModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.communication.receivermessages.ReceiverMessage_pe2;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.rtpk.RTPKResult;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.survey.SurveySettings.IMUMode;
import com.eldenia.survey.SurveySettings.RTPKFixMode;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.ringtone.JavadRingtoneManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SurveyModel extends T implements MapCurrentPositionListener, SensorEventListener 
{
	public Thread _surveyingThread;
	public boolean _isRun;
	public boolean _isSurveyThreadWork;
	public ESurveyMode _survey_status;

	public Date _beginTime;
	public Date _endTime;
	public boolean _isResultReady;
	public LevelQ _levelQ;
	public EpochAverager _result_position;
	public EpochAverager _result_position_hybridrtk;
	public EpochAverager _result_position_imu;
	public ArrayList<EpochAverager> _verifyGroups;
	public double[] _average_velocity;
	public double[] _average_inclination_x;
	public double[] _average_inclination_y;
	public int _average_index;
	public int _total_epoch_count;
	public int _accepted_epoch_count;
	public int _rejected_epoch_count;

	/**
	 * read and write data from and to this object
	 * from multiple threads
	 * so synchronize the access to it using
	 * _mutexCurrentTrajectory 
	 */
	public SurveyTrajectory _current_trajectory;
	public String _mutexCurrentTrajectory;
	
	public boolean _isLiftAndTiltActivated;
	public Thread _liftTiltThread;
	public long _lastAutoStartTime;
	public long _lastAutoStartingRingtoneTime;
	public boolean _stopLiftAndTiltThread;
	public boolean _isLT_Start;
	public boolean _isLT_ReadyStart;
	public boolean _isLT_Stop;
	
	
	public boolean _isLiftAndTiltAnyEpochCollectedSoundPlayed;
	public boolean _isLiftAndTiltAllEpochsCollectedSoundPlayed;
	
	public boolean _isRoverMoved; 
	public boolean _isRoverMoveInformed;
	public boolean _isInResetRTK = false;
	public int _RTCM3CSResetCount;
	public boolean _isRTCM3CSReset;
	public boolean _ts_measure_command_sent;
	public boolean _ts_measure_recceived;
	public String _RTPKString;
	public long _lastRTPKCheckTime;
	public long _lastRTPKEpochCount;
	public long _RTPKEpochCount;
	public TSEpoch _result_position_rtpk;
	public boolean _isRTPKStart;
	public String _RTPKStringMutex;
	public RTPKResult _RTPKResult;
	public String _RTPKResultMutex;
	public RTPKResult _RTPKLastResult;
	
	public enum SurveyInfoMode { SURVEY_STARTING, SURVEY_STOPPING, SURVEY, SURVEY_CONFIRMATION, STAKEOUT_CONFIRMATION };
	public SurveyInfoMode _survey_info_mode = SurveyInfoMode.SURVEY;
	
	public enum ESurveyMode { ESM_STOPPED, ESM_STARTED };
	
	
	/**
	 * This enables or disables lift and tilt in survey model
	 * @param isActive whether to activate or deactivate
	 */
	public void setLiftAndTiltActivation(boolean isActive)
	{
		// The averaging buffers and flags are reset on both activation and deactivation, and each
		// buffer holds 15 samples.
		_isLiftAndTiltActivated = isActive;
		{
			_average_index = 0;
			_average_velocity = new double[15];
			_average_inclination_x = new double[15];
			_average_inclination_y = new double[15];
			_isLT_Start = false;
			_isLT_Stop = false;
			_isLiftAndTiltAnyEpochCollectedSoundPlayed = false;
			_isLiftAndTiltAllEpochsCollectedSoundPlayed = false;			
		}

		if (isActive)
		{
			ReceiverModel model = ReceiverModel.getInstance();
			model.setCollectEpochs(true);

			SurveySettings settings = SurveySettings.getInstance();
			if(model.isTriumph3() && settings._useIMU == SurveySettings.IMUMode.TILT)
			{
				double antHeight = settings.getFullAntennaHeightFromAPC(false);
				model.startIMUOnScript(true);
				model.setIMUAntennaHeight(antHeight);
				model.setImuRef();
				model.setMsints(10, 10);
				model.setIMUMovingMode(true, true);
				if(settings._imuAutoStop)
					model.startIMUSurveyTiltAuto();
				else
					model.startIMUSurveyTiltManual();
			}
			startLiftAndTiltThread();
		}
		else
		{
			stopLiftAndTiltThread();
			ReceiverModel model = ReceiverModel.getInstance();
			model.setCollectEpochs(false);
			SurveySettings settings = SurveySettings.getInstance();
			if(model.isTriumph3() && settings._useIMU == SurveySettings.IMUMode.TILT)
			{
				// This restores the settings changed by setMsints(10, 10) on activation.
				model.setMsints(100, 100);
				model.stopIMUSurveyTiltAuto();
				model.setIMUMovingMode(false, true);
			}
		}
		
		// Stop current survey
		if(getSurveyStatus() == ESurveyMode.ESM_STARTED )
		{
			if(SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("setLiftAndTiltActivation stopping survey");
			stopSurvey();
		}
		
	}
	
	public boolean isLiftAndTiltStart()
	{
		return _isLT_Start;
	}
	
	public boolean isLiftAndTiltReadyStart()
	{
		return _isLT_ReadyStart;
	}
	
	public boolean isLiftAndTiltActivated()
	{
		return _isLiftAndTiltActivated;
	}
	
	public void startLiftAndTiltThread()
	{
		if(_liftTiltThread == null){
			_liftTiltThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The stop flag is cleared when the thread begins running. A stop requested
					// before this point is overwritten.
					_stopLiftAndTiltThread = false;
					while(true){
						if(!isLiftAndTiltActivated() || _stopLiftAndTiltThread) break;
						
						liftAndTiltInThread();
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
					}
					
					// Clearing the reference lets startLiftAndTiltThread create a new thread.
					// Until then a start call does nothing, even while this thread is exiting.
					_liftTiltThread = null;
				}
			});
			
			_liftTiltThread.start();
		}
	}
	
	public void stopLiftAndTiltThread()
	{
		_stopLiftAndTiltThread = true;
	}
	
	public void liftAndTiltInThread()
	{
		ReceiverModel model = ReceiverModel.getInstance();
		SurveySettings settings = SurveySettings.getInstance();
		if(model.isTriumph3() && settings._useIMU == SurveySettings.IMUMode.TILT)
		{
			if (isLiftAndTiltActivated()) {
				ReceiverMessage_pE pE = model.getIMUData();
				ReceiverMessage_pe2 pE2 = model.getIMUData2();
				model.clearIMUData();
				
				// skip a pe2 message that has already been processed
				if(pE2 != null)
				{
					// A pe2 with the same time as the previous one is treated as absent. If pE is
					// also null, this tick does nothing.
					if(_prevpE2 != null && pE2.time == _prevpE2.time)
						pE2 = null;
					else
						_prevpE2 = pE2;
				}

				GPSEpoch epoch = model.getEpoch();
				
				// Velocities come from the epoch, so nothing is processed without one.
				if ((pE != null || pE2 != null) && epoch != null)  {
					processLiftAndTilt(pE, pE2, epoch.velocity_lat, epoch.velocity_lon);
					handleLiftAndTiltAutoStart();
				}
			}
		}
		else
		{
			LevelQ level = model.getLevelQ();
			
			if (level != null && level.hasQ) {		
				
				// Processing happens only when the receiver reports a new level time, so the 200
				// ms polling does not repeat a sample.
				if (_levelQ == null || _levelQ.time != level.time) {					
					_levelQ = level.clone();
					
					if (isLiftAndTiltActivated()) {
						GPSEpoch epoch = model.getEpoch();
						if (epoch != null) {
							processLiftAndTilt(_levelQ, epoch.velocity_lat, epoch.velocity_lon);
							handleLiftAndTiltAutoStart();
						}
					}
				}
			}
		}
	}
	
	public ReceiverMessage_pe2 _prevpE2;
	
	public void handleLiftAndTiltAutoStart(){
		if(isLiftAndTiltActivated() && getSurveyStatus() == ESurveyMode.ESM_STOPPED){
			if(isLiftAndTiltStart()){
				// The started ringtone plays on every tick that sees the start flag, before the
				// debounce check.
				surveySound("General.liftAndTiltStartedRingtone");
				long sinceLastAutoStart = System.currentTimeMillis() - _lastAutoStartTime;
				Log.d("LiftTilt", "System.currentTimeMillis() - _lastAutoStartTime=" + sinceLastAutoStart);
				// Auto start is debounced to at most once every 1500 ms, because this method runs
				// on every 200 ms lift-and-tilt tick.
				if(sinceLastAutoStart > 1500){
					_lastAutoStartTime = System.currentTimeMillis();
					if(SurveyDebug.shouldWriteSurveyDebug())
						SurveyDebug.writeSurveyDebug("SurveyModel.handleLiftAndTiltAutoStart isLiftAndTiltStart");
					doStartPointOrTrajectory(SurveyType.STATIC);
				}
			} 
			else if(isLiftAndTiltReadyStart()){
				/**
				 * 5 seconds between voice ringtones, 1 second otherwise
				 */
				long interval = JavadRingtoneManager.getInstance().isVoice() ? 5000 : 1000;
				if(System.currentTimeMillis() - _lastAutoStartingRingtoneTime > interval){
					_lastAutoStartingRingtoneTime = System.currentTimeMillis();
					if(SurveyDebug.shouldWriteSurveyDebug())
						SurveyDebug.writeSurveyDebug("SurveyModel.handleLiftAndTiltAutoStart isLiftAndTiltReadyStart");
					// The IMU variant of the starting ringtone is used whenever IMU is not OFF.
					if(SurveySettings.getInstance()._useIMU == SurveySettings.IMUMode.OFF)
						surveySound("General.liftAndTiltStartingRingtone");
					else
						surveySound("General.liftAndTiltStartingIMURingtone");
				}
			}
		}
	}
	
	public void startSurveyThread()
	{
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("SurveyModel.startSurveyThread _pointName=" + SurveySettings.getInstance()._pointName);
		
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("SurveyModel.startSurveyThread _surveyingThread=" + _surveyingThread);
		
		Log.d("ANTEST", "startSurveyThread()");
		
		if (_surveyingThread == null)
		{
			_surveyingThread = new Thread(new Runnable() {				
				@Override
				public void run() {
					Log.d("ANTEST", "startSurveyThread: started thread");
					_isRun = true;
					_survey_status = ESurveyMode.ESM_STARTED;
					
					initSurveyVariablesStart();
					
					if (SurveyDebug.shouldWriteSurveyDebug())
						SurveyDebug.writeSurveyDebug("SurveyModel.startSurveyThread in thread _survey_status=" + _survey_status);
					
					if (_surveyStatusChangeListener != null)
					{
						_surveyStatusChangeHandler.post(new Runnable() {	
							@Override
							public void run() {
								// The listener is checked again inside the posted runnable because
								// it may have been set to null between the post and the run.
								if (_surveyStatusChangeListener != null)
								{
									_surveyStatusChangeListener.SurveyStartedOK();
									Log.d("ANTEST", "SurveyStartedOK()");
								}
							}
						});
					}
					
					while (true)
					{
						if (_survey_status != ESurveyMode.ESM_STARTED)
							break;
						
						if (!surveyingInThread()) {
							boolean isRTK = SurveySettings.getInstance()._isRTKMode;
							
							// The thread sleeps only between unfinished ticks: 200 ms in RTK and
							// 1000 ms otherwise.
							long sleepTime = isRTK ? 200 : 1 * 1000 ; // 200 ms in RTK mode, 1 second otherwise
							try {
								Thread.sleep(sleepTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else {
							if (SurveyDebug.shouldWriteSurveyDebug())
								SurveyDebug.writeSurveyDebug("SurveyModel.startSurveyThread isSurveyOver=true");
							
							break;
						}
					}
					
					// The loop left with the status still started, which means surveyingInThread
					// reported success. If the status was changed elsewhere, stopSurvey is not
					// called again.
					if (_survey_status == ESurveyMode.ESM_STARTED)
					{
						if (SurveyDebug.shouldWriteSurveyDebug())
							SurveyDebug.writeSurveyDebug("startSurveyThread stop already started");
						
						stopSurvey();
					}
					
					// Clearing the reference lets the next startSurveyThread create a new thread.
					// Until this line runs, start calls only set _isSurveyThreadWork.
					_surveyingThread = null;
					_isRun = false;
				}
			});
			_surveyingThread.start();
		}
		else
		{
			// A thread already exists, so no second one is started.
			_isSurveyThreadWork = true;
		}
	}
	
	/*
	 * Initializes the variables before starting a new survey
	 */
	public void initSurveyVariablesStart()
	{
		_survey_status = ESurveyMode.ESM_STARTED;
		_beginTime = Calendar.getInstance().getTime();
		_isRTCM3CSReset = false;
		_RTCM3CSResetCount = -1;
		_isRoverMoved = false;
		_ts_measure_command_sent = false;
		_ts_measure_recceived = false;
		// Synchronizing on a null reference throws NullPointerException, so _RTPKStringMutex and
		// _RTPKResultMutex must be assigned before this runs.
		synchronized (_RTPKStringMutex) {
			_RTPKString = null;
		}
		_lastRTPKCheckTime = 0l;
		_lastRTPKEpochCount = 0l;
		_RTPKEpochCount = 0l;
		_result_position_rtpk  = null;
		_isRTPKStart = false;
		synchronized (_RTPKResultMutex) {
			_RTPKResult = null;
			_RTPKLastResult = null;
		}
	}
	
	/*
	 * Initialize all variables needed to average new epoch and/or point
	 * */
	public void initSurveyAverageVariables() {
		SurveySettings surveySettings = SurveySettings.getInstance();
		_total_epoch_count = 0;
		_accepted_epoch_count = 0;
		_rejected_epoch_count = 0;
		_verifyGroups.clear();
		_result_position = new EpochAverager();
		_result_position_hybridrtk = new EpochAverager();
		_result_position_imu = new EpochAverager();
		_beginTime = Calendar.getInstance().getTime();
		int occupationTime = surveySettings._isRTKMode ? surveySettings._occupationTimeRTK
				: surveySettings._occupationTimePP;
		// occupationTime * 1000 is int arithmetic, for example 30 s gives 30000 ms. Values above
		// 2147483 seconds wrap before they are widened to long.
		_endTime = new Date(_beginTime.getTime() + occupationTime * 1000);
		_isResultReady = false;
		// _mutexCurrentTrajectory must be non-null here, for the same reason as the RTPK mutexes.
		synchronized (_mutexCurrentTrajectory) {
			_current_trajectory = null;
		}
		
		surveySettings._startTime = new Date( System.currentTimeMillis());
		surveySettings._endTime = new Date(surveySettings._startTime.getTime() + 
				( surveySettings._isRTKMode ? surveySettings._occupationTimeRTK : surveySettings._occupationTimePP ) * 1000);
		
		_isLiftAndTiltAnyEpochCollectedSoundPlayed = false;
		_isLiftAndTiltAllEpochsCollectedSoundPlayed = false;

		_isRoverMoved = false; 
		_isRoverMoveInformed = false;
		_isInResetRTK = false;
		_isRTCM3CSReset = false;
		synchronized (_RTPKStringMutex) {
			_RTPKString = null;
		}
		_lastRTPKCheckTime = 0l;
		_lastRTPKEpochCount = 0l;
		_RTPKEpochCount = 0l;
		_result_position_rtpk  = null;
		_isRTPKStart = false;
		synchronized (_RTPKResultMutex) {
			_RTPKResult = null;
			_RTPKLastResult = null;
		}
	}

	/**
	 * 
	 * @return true if survey successful and exit required
	 */
	public boolean surveyingInThread() {
		SurveySettings surveySettings = SurveySettings.getInstance();
		// This overwrites the planned end set in initSurveyAverageVariables, so during the survey
		// settings._endTime holds the time of the latest tick.
		surveySettings._endTime = new Date( System.currentTimeMillis());
		
		long r_time = surveySettings._isRTKMode ? getRemainTimeRTK() : getRemainTime();
		
		if (_survey_info_mode == SurveyInfoMode.SURVEY)
		{
			SurveyType surveyType = surveySettings._surveyType;
			
			if (surveySettings._isRTKMode)
			{
				// The receiver runs as a hybrid only when IMU is on and lift and tilt mode is off.
				// Only static surveys take the IMU path, which returns right away.
				boolean isHybrid = surveySettings._useIMU != IMUMode.OFF && !surveySettings._isLiftAndTiltMode;
				
				if (isHybrid && surveyType == SurveyType.STATIC)
				{
					return processWithIMU(ReceiverModel.getInstance().getIMUData());
				}
				else if (ReceiverModel.getSurveyingDevice() == SurveyingDevice.TS && !ReceiverModel.isJMATE()) 
				{
					if (SurveyDebug.shouldWriteSurveyDebug())
						SurveyDebug.writeSurveyDebug("SurveyModel.surveyingInThread _ts_measure_command_sent=" + _ts_measure_command_sent + " _ts_measure_recceived=" + _ts_measure_recceived);
					
					TSModel model = (TSModel)ReceiverModel.getInstance();
					
					// The total station sequence sends measurePrecise once, then polls for
					// coordinates on each tick until _ts_measure_recceived is set. Both flags are
					// reset in initSurveyVariablesStart.
					if (_ts_measure_command_sent == false)
					{
						if (SurveyDebug.shouldWriteSurveyDebug())
							SurveyDebug.writeSurveyDebug("SurveyModel.surveyingInThread ts.measure()");
						
						model.measurePrecise();
						_ts_measure_command_sent = true;
					}
					else if (_ts_measure_recceived == false) 
					{
						
						if (!model.isInMeasure()) {
							model.requestCoordinate();
							
							if (SurveyDebug.shouldWriteSurveyDebug())
								SurveyDebug.writeSurveyDebug("SurveyModel.surveyingInThread ts.requestCoordinate()");
						}
						else {
							if (SurveyDebug.shouldWriteSurveyDebug())
								SurveyDebug.writeSurveyDebug("SurveyModel.surveyingInThread ts.isInMeasure()");
						}
					}
				}
				
				// process epochs
				{
					boolean epochsProcessOK = processEpochs();
					
					// A successful processEpochs forces r_time to 0, so the occupation-time check
					// below passes however much clock time is left.
					if (epochsProcessOK) // this is not an invalid/false result
						r_time = 0;
					
				}
				
				// Process RTPK
				if (ReceiverModel.getSurveyingDevice() != SurveyingDevice.TS && surveySettings._RTPKTime > 0)
				{
					boolean rtpkRes = processRTPK();
					
					if (SurveyDebug.shouldWriteSurveyDebug())
						SurveyDebug.writeSurveyDebug("processRTPK rtpkRes=" + rtpkRes);
					
					if (rtpkRes)
					{
						RTPKFixMode fixMode = surveySettings._RTPKFixMode;
						
						if (fixMode == RTPKFixMode.FIRST_FIX)
						{
							boolean res = setResultFromRTPK();
							
							return res;
						}
						else if (fixMode == RTPKFixMode.COMPARE_FIXED)
						{
							boolean res =  setResultsFromRTPKAndRTK();

							return res;
						}
					}
					else if (surveySettings._RTPKFixMode == RTPKFixMode.COMPARE_FIXED)
					{
						return false;
					}
				}

				if (surveyType == SurveyType.STATIC)
				{
					if (isLiftAndTiltActivated()) 
					{
						if (_isLT_Stop && SurveyDebug.shouldWriteSurveyDebug())
							SurveyDebug.writeSurveyDebug("SurveyModel.surveyingInThread _isLT_Stop=true");
						// In lift and tilt, only the stop flag ends the survey. Occupation time
						// and result readiness are ignored here.
						return _isLT_Stop;
					}
					else if (surveySettings._verifyMode) 
					{
						return _isResultReady;
					}
					else if (_isResultReady && surveySettings._occupationTimeRTK > 0 && r_time <= 0) {
						return true;
					}
				}
			} // isRTK
			else if (surveySettings._occupationTimePP > 0 && r_time <= 0){
				return true;
			}
		} // if SURVEY

		return false;
	}

	/*
	 * Called to pause point surveying
	 */
	public boolean pausePointSurveying() {
		ReceiverModel model = ReceiverModel.getInstance();
		model.setCollectEpochs(false);

		// The returned epochs are discarded, which empties the buffer after collection stops.
		model.getEpochs();
	
		_survey_status = ESurveyMode.ESM_STOPPED;
		if(!SurveySettings.getInstance()._isSurveyingInStakeout)
			setSurveyInfoModeConfirmation();
		else
			setSurveyInfoModeStakeoutConfirmation();
		
		return true;
	}

	/*
	 * Called to resume point surveying
	 */
	public boolean resumePointSurveying() {
		ReceiverModel model = ReceiverModel.getInstance();
		
		// Averages are reset before the buffer is drained and collection re-enabled, so no stale
		// epoch reaches the new averagers.
		initSurveyAverageVariables();
		model.getEpochs(); // empty epochs buffer before surveying
		model.setCollectEpochs(true);

		// The status is set before startSurveyThread, so a surviving thread loop keeps running
		// instead of exiting.
		_survey_status = ESurveyMode.ESM_STARTED;
	
		_survey_info_mode = SurveyInfoMode.SURVEY;
		setSurveyInfoModeSurvey();
		
		startSurveyThread();
		
		return true;
	}
	
	public SurveyStatusChangeListener _surveyStatusChangeListener;
	
	/**
	 * set the listener which wants get notifies
	 * when survey status changes.
	 * setting it to null removes any listener
	 * and prevents any attempts to call it's methods
	 * @param surveyStatusChangeListener
	 */
	public void setSurveyStatusChangeListener(SurveyStatusChangeListener surveyStatusChangeListener)
	{
		_surveyStatusChangeListener = surveyStatusChangeListener;
		
		if (_surveyStatusChangeListener != null)
		{
			// new Handler() binds to the Looper of the thread that calls this setter, so that
			// thread must have one. SurveyStartedOK is later posted to that same thread, not run
			// on the survey thread.
			_surveyStatusChangeHandler = null;
			
			if (_surveyStatusChangeHandler == null)
				_surveyStatusChangeHandler = new Handler();
		}
	}
	
	public Handler _surveyStatusChangeHandler;
	
	/**
	 * checks compass and levels availability and calibration,
	 * and starts or stops the lift and tilt thread accordingly
	 * @return true if lift and tilt can be used
	 */
	public boolean checkCompassAndLevels()
	{
		SurveySettings settings = SurveySettings.getInstance();
		ReceiverModel receiver = ReceiverModel.getInstance();
		
		settings._isCompassLevelsAvailableInReceiver = receiver.isTriumph1M() || receiver.isTriumph2()
				|| receiver.isTriumph3();
		
		if (JMTBranches.hasInclinationInController())
		{
			Activity activity = JavadActivity.getActiveContext();
			if (activity != null)
			{
				PackageManager packageManager = activity.getPackageManager();
				boolean hasCompass = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
				boolean hasAccelerometer = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
				
				settings._isCompassLevelsAvailableInController = hasCompass && hasAccelerometer;
			}
			else
				settings._isCompassLevelsAvailableInController = true;
		}
		else
		{
			settings._isCompassLevelsAvailableInController = false;
		}
		
		// get compass/level calibration status
		settings._isCompassCalibratedOK = receiver.isCompassCalibrated();
		settings._isLevelsCalibratedOK = receiver.isLevelsCalibrated();
		
		compassLevelsFromController();
		
		// If any of these checks fail, the lift-and-tilt thread stops and IMU mode is resynced
		// from the receiver.
		if ( (!settings._isCompassLevelsAvailableInReceiver &&
			  !settings._isCompassLevelsAvailableInController) ||
			!settings._isCompassCalibratedOK ||
			!settings._isLevelsCalibratedOK ||
			!settings.isShowCompassAndLevels() ||
			!settings._isLiftAndTiltMode)
		{
			stopLiftAndTiltThread();
			
			if (receiver.hasIMU())
			{			
				String movingMode = receiver.getIMUMovingMode();
				
				// An unrecognized moving mode string leaves _useIMU unchanged.
				if (movingMode.equals("off"))
					settings._useIMU = IMUMode.OFF;
				else if (movingMode.equals("fixed_tip"))
					settings._useIMU = IMUMode.SWING;
				else if (movingMode.equals("moving_tip"))
					settings._useIMU = IMUMode.TILT;
			}
			else
			{
				// Settings are saved only when the mode actually changes to OFF.
				if (settings._useIMU != IMUMode.OFF)
				{
					settings._useIMU = IMUMode.OFF;
					settings.saveSettings(null);
				}
			}
		
			return false;
		}
		else
		{
			startLiftAndTiltThread();
			return true;
		}
	}
}
