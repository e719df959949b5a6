/*
 * Runs point, trajectory, stakeout and remote total-station surveys as one shared singleton. A
 * start method programs the receiver on worker threads, then startSurveyThread polls
 * surveyingInThread, which drains buffered epochs through processEpoch into EpochAverager results
 * and decides when the occupation, verification, IMU or RTPK conditions are met. On completion,
 * stopSurvey and stopSurvey2 either pause for a confirmation screen or go through
 * stopPointSurveying, storePointAndNext and storePoint into JobDB. The same object keeps the NTRIP
 * client, NetHub, NTRIP server and RCV server reconnect loops, the lift-and-tilt polling thread,
 * screen status texts and audio navigation sounds. Most state sits in public fields shared by
 * these threads and the UI, and listener results return through Handlers created on the calling
 * thread.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverModel.SurveyingDevice;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.communication.SurveyInfoNotes;
import com.eldenia.communication.TSModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.communication.receivermessages.ReceiverMessage_pe2;
import com.eldenia.communication.rtcm3cs.RTCM3CSExtractor;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.BLH2XYZ;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jmate.JMateAppSettings;
import com.eldenia.jmate.gui.JMateSurveyActivity;
import com.eldenia.rtpk.RTPKResult;
import com.eldenia.rtpk.SolutionType;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.MediaFileInfo;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.storage.TSMeasurement;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.TSStation;
import com.eldenia.survey.SurveySettings.IMUMode;
import com.eldenia.survey.SurveySettings.RTPKFixMode;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.NtripServer;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.ntripclient.Statistic;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.communication.UtilsEpoch;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.ringtone.JavadRingtoneManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Survey state shared between the calling thread and the background threads started by the survey
 * methods.
 *
 * Holds the state of one point survey (status, accepted epochs, RTPK progress, current RTK base)
 * and drives stopping it. Listener callbacks are always posted through _surveyStatusChangeHandler,
 * so that handler must be set whenever _surveyStatusChangeListener is.
 *
 * Holds the correction links (NTRIP client, NetHub client, NTRIP server, RCV server) and the
 * survey result point and trajectory. Each link runs on its own reconnecting thread, and at most
 * one thread per link runs at a time.
 *
 * Holds the state of a survey session that drives the survey screen: epoch counts, averaged and
 * RTPK results, pending media and the RTK base.
 */
public class SurveyModel extends T implements MapCurrentPositionListener, SensorEventListener
{
	/**
	 * Selects what updateSurveyingInfoTexts and getSurveyStatusString show. It also gates
	 * surveyingInThread, which only processes epochs in SURVEY. The two confirmation values are
	 * set by pausePointSurveying; while one is active, a later stopSurvey2 call skips the
	 * confirmation screen and stores the pending point.
	 */
	public static enum SurveyInfoMode
	{
		SURVEY_STARTING, SURVEY_STOPPING, SURVEY, SURVEY_CONFIRMATION, STAKEOUT_CONFIRMATION;
	}

	/**
	 * ESM_STARTED is set by startSurveyThread, initSurveyVariablesStart and resumePointSurveying.
	 * ESM_STOPPED is set by stopSurvey, stopPointSurveying and pausePointSurveying. The survey
	 * thread's loop leaves as soon as the value is no longer ESM_STARTED.
	 */
	public static enum ESurveyMode
	{
		ESM_STOPPED, ESM_STARTED
	}

	/**
	 * Result of getSessionInfo, rebuilt from the notes the receiver keeps. The three flags mirror
	 * the stopAndGo values "yes", "rtkbase" and "rtkrover" that writeSurveyInfoNotes writes. info
	 * stays empty when no running session is recognised.
	 */
	public class SessionInfo
	{
		public boolean isSNG=false;
		public boolean isRTKBase=false;
		public boolean isRTKRover=false;
		public String info="";
	}

    /**
     * Outcome of storing a point. HYBRID_RTK means the point was stored and carries a hybrid RTK
     * file name. DUPLICATE comes from the duplicate checks under the COMPARE strategy or an
     * unlisted one. stopSurvey2 plays a different ringtone for OK, HYBRID_RTK and the two
     * failures.
     */
    public enum EStorePointResult {
        OK,
        HYBRID_RTK,
        DUPLICATE,
        ERROR
    }

	// ---------------------------------------- Singleton
	public static volatile SurveyModel _instance = null;

	/**
	 * Creates the model lazily under the class lock, so concurrent first callers share one
	 * instance. After freeInstance, the next call builds a fresh model whose fields are all back
	 * at their initial values.
	 */
	public static synchronized SurveyModel getInstance()
	{
		if (_instance == null) _instance = new SurveyModel();

		return _instance;
	}

	/**
	 * Drops the shared instance without stopping its threads or links; callers that need them
	 * stopped call stopBackgroundServices first.
	 */
	public static synchronized void freeInstance()
	{
		_instance = null;
	}

	// ---------------------------- Fields
	public ESurveyMode _survey_status = ESurveyMode.ESM_STOPPED;
	/**
	 * Current display and flow mode. SURVEY is the only mode in which surveyingInThread evaluates
	 * epochs.
	 */
	public SurveyInfoMode _survey_info_mode = SurveyInfoMode.SURVEY;
	/**
	 * True between verification groups after processEpoch has sent resetRTK. While it is set, the
	 * status texts show the reset message instead of epoch counts.
	 */
	public boolean _isInResetRTK = false;

	/**
	 * Media files recorded during the current survey. ManageAndAttachPhotos renames them to the
	 * point name, attaches them to the stored object and then empties the list.
	 */
	public ArrayList<File> _mediaNames = new ArrayList<File>();

	/**
	 * Context of the last doStartSurvey call.
	 */
	public Context _context;

	/**
	 * RTK base of the current rover session. It is set by readRTKBaseParameters or
	 * setDataFromRTPKResult and copied into every stored survey point and trajectory.
	 */
	public RTKBase _base;
	/**
	 * Total-station station copied into stored TS points as their base.
	 */
	public TSStation _ts_base;

	/**
	 * Handlers for the update methods, each created on the thread that calls its method so results
	 * are posted back there: _h for updateRecieverFileName, _h2 for updateElevationMask, _h3 for
	 * analyzeSessionInfo and _h4 for doStartSurvey.
	 */
	public Handler _h;
	public Handler _h2;
	public Handler _h3;
	public Handler _h4;
	// ! Handler used to transfer information to GUI from background thread
	public Handler _h5;

	/**
	 * Start and end times written into stored points and trajectories. processEpoch moves _endTime
	 * forward on every accepted trajectory epoch.
	 */
	public Date _beginTime;
	public Date _endTime;

	/**
	 * Latest accelerometer and magnetic values from the controller sensors. onSensorChanged needs
	 * both before it can compute an orientation.
	 */
	public float mGravity[];
	public float mGeomagnetic[];
	public SensorManager _SensorManager = null;

	public Sensor _magneticField;
	public Sensor _accelerometer;
	public float mOrientation[];

	/**
	 * Listener for doStartSurvey; its callbacks run on _h4.
	 */
	public ResultListener _listener;

	/** Result listener. */
	public ResultListener _listener2;

	/**
	 * RCV server link: the server object, its settings and the reconnect thread. A non-null _rcv_t
	 * blocks a second startRCVServer.
	 */
	public RCVServer _rcv_server;
	public ServerSettings _rcv_settings = null;
	public Thread _rcv_t = null;

	/**
	 * Last LevelQ sample handled by the lift-and-tilt thread. Its time stamp is used to skip
	 * samples that were already processed.
	 */
	public LevelQ _levelQ;

	public NtripClient _ntrip_client;
	public NetHubClient _nethub_client;
	public NtripServer _ntrip_server;

	public ServerSettings _serversettings = null;
	/**
	 * NTRIP client reconnect thread. While it is non-null, startNtrip refuses to start another
	 * one. The loop keeps running only while this field still refers to it, so stopNtrip setting
	 * it to null ends the old loop.
	 */
	public Thread _t = null;
	/**
	 * Handler passed to each NtripClient the loop creates; stopNtrip clears it.
	 */
	public Handler _handlerNtrip = null;
	public ServerSettings _settingsNetHub = null;
	public Thread _tNetHub = null;
	public ServerSettings _settingsNtripServer = null;
	public Thread _tNtripServer = null;

	public ResultListener _sessionInfoResultListener;

	/**
	 * Consecutive NTRIP runs that lasted under 10 seconds. Once it passes 5, the loop stops
	 * reconnecting.
	 */
	public int _reconnectNtripAttempt = 0; // Used to stop reconnection functionality.

	// session info
	public String _sessionInfo;
	/**
	 * Name of receiver file B started for hybrid RTK or RTPK. An empty string means no such file
	 * is open, which also makes isHybridRTKOn return false.
	 */
	public String _hybridRTKFileName;

	/**
	 * The ring buffers and the lift-and-tilt loops below use the literal 15 rather than this
	 * field, so changing the window size means changing both.
	 */
	public final int AVERAGE_COUNT = 15;

	/**
	 * Listeners of updateElevationMask and updateRecieverFileName. Each is read when the result is
	 * posted, so the listener set by the latest call receives it.
	 */
	public ResultListener _updateElevationMaskNameListener;
	public ResultListener _updateRecieverFileNameListener;

	/** Averaged position of the accepted epochs. */
	public EpochAverager _result_position;
	/**
	 * Collects every raw epoch while an IMU survey runs. processWithIMU takes its average as the
	 * template epoch into which the IMU-reported position is written.
	 */
	public EpochAverager _result_position_imu;
	/**
	 * Collects every STATIC RTK epoch before filtering while hybrid RTK or RTPK is on. It is the
	 * fallback stored position when no real-time result exists, and the template for the RTPK
	 * epoch.
	 */
	public EpochAverager _result_position_hybridrtk;
	// result of rtpk
	public TSEpoch _result_position_rtpk;

	// Lift & Tilt
	// last position the IMU reference was set from, null if not set
	public Coordinate _lastIMURefPosition;
	/**
	 * Lift-and-tilt state from processLiftAndTilt. _isLT_ReadyStart plays the "get ready" sound,
	 * _isLT_Start triggers an automatic survey start, and _isLT_Stop ends a running survey.
	 */
	public boolean _isLT_Start = false;
	public boolean _isLT_ReadyStart = false;
	public boolean _isLT_Stop = false;
	/**
	 * Wall-clock times of the last automatic start and the last "ready" sound. They space out
	 * repeats in handleLiftAndTiltAutoStart.
	 */
	public long _lastAutoStartTime = 0;
	public long _lastAutoStartingRingtoneTime = 0;
	/**
	 * Receiver of survey start, stop and error events. Every call to it is posted through
	 * _surveyStatusChangeHandler and re-checks the field for null first.
	 */
	public SurveyStatusChangeListener _surveyStatusChangeListener = null;
	/**
	 * Lift-and-tilt polling thread. It sets this field back to null when its loop ends, so
	 * startLiftAndTiltThread can start a new one.
	 */
	public Thread _liftTiltThread;
	/**
	 * One-shot flags so each lift-and-tilt collection sound plays once per survey. The reset
	 * methods and setLiftAndTiltActivation clear them.
	 */
	public boolean _isLiftAndTiltAllEpochsCollectedSoundPlayed;
	public boolean _isLiftAndTiltAnyEpochCollectedSoundPlayed;

	public double _time = 0;

	/**
	 * Last pe2 IMU message processed. A following message with the same time is dropped as already
	 * seen.
	 */
	public ReceiverMessage_pe2 _prevpE2;
	/**
	 * Lock for _current_trajectory. The constructor replaces the literal with a new String so this
	 * lock is a distinct object.
	 */
	public String _mutexCurrentTrajectory = "";
	public boolean _isGGA = false;
	/**
	 * Coordinate of the last stored point, converted to the CWS grid by storePoint.
	 */
	public Coordinate _previous_point_coordinate;

	/**
	 * Set when startSurveyThread is called while a survey thread already exists.
	 */
	public boolean _isSurveyThreadWork = false;

	public boolean _isLiftAndTiltActivated = false;

	/**
	 * Receiver file list read by updateRecieverFileName to generate the next file name.
	 */
	public ArrayList<ReceiverFileInfo> _log_files;
	/**
	 * Survey polling thread. It is null when no survey loop runs, because the thread clears this
	 * field as it ends.
	 */
	public Thread _surveyingThread;

	/**
	 * Asks the lift-and-tilt thread to leave its loop on its next pass.
	 */
	public boolean _stopLiftAndTiltThread = false;

	/**
	 * Last stored point or trajectory. getLastSurveyedObject re-checks it against the job
	 * database.
	 */
	public MapItem _lastSurveyedObject = null;

	/**
	 * Handler that every listener notification goes through; see setSurveyStatusChangeListener.
	 */
	public Handler _surveyStatusChangeHandler;

	/**
	 * True while the survey thread's run method executes.
	 */
	public boolean _isRun = false;

	/**
	 * _isRoverMoved is raised by processEpoch when the averaged epochs spread more than 0.25.
	 * _isRoverMoveInformed stops further checks until the next survey.
	 */
	public boolean _isRoverMoved = false;
	public boolean _isRoverMoveInformed = false;

	/**
	 * Whether new correction link clients start logging their traffic. The first flag covers the
	 * NTRIP, NetHub and RCV links, the second the NTRIP server.
	 */
	public boolean _isNtripNethubRcvLog = false;
	public boolean _isNtripServerRcvLog = false;

	/**
	 * Raised by checkRTCM3CSResetCount when the receiver's RTCM3 reset counter changes during a
	 * survey. It stays set until rtcm3CSResetInformed or a reset method clears it.
	 */
	public boolean _isRTCM3CSReset = false;

	/**
	 * Total-station measuring state for surveyingInThread. processEpoch marks a measurement as
	 * received and allows the next measure command.
	 */
	public boolean _ts_measure_command_sent = false;
	public boolean _ts_measure_recceived = false;

	/**
	 * Time of the last total-station epoch processed.
	 */
	public long _lastSavedRemotePointTime = 0;

	// RTPK
	public long _lastRTPKCheckTime = 0;
	/**
	 * Epoch counts for RTPK. processRTPK starts a job once the receiver's count has grown by more
	 * than _RTPKTime since _lastRTPKEpochCount.
	 */
	public long _lastRTPKEpochCount = 0;
	public long _RTPKEpochCount = 0;
	/**
	 * True while an RTPK job started by processRTPK is still running on the receiver.
	 */
	public boolean _isRTPKStart = false;
	/**
	 * RTPK job number; -2 means not read yet. updateSurveyingInfoTexts fetches it when it is -2,
	 * and startRTPKProcess results below -1 mean the job did not start.
	 */
	public int _RTPKJobNumber = -2;
	/**
	 * Lock for _RTPKString, created with new String so it is not shared with any other "RTPK"
	 * literal.
	 */
	public String _RTPKStringMutex = new String("RTPK");
	/**
	 * Raw RTPK report downloaded from the receiver. prepareSurveyPoint copies it into each stored
	 * point.
	 */
	public String _RTPKString;
	/**
	 * RTPK error number and text. processRTPK uses 101 for an unaccepted solution type and
	 * setResultsFromRTPKAndRTK uses 102 for a distance mismatch; the status text treats values
	 * under 100 as receiver errors.
	 */
	public String _RTPKErrorString;
	/**
	 * Receiver RTPK state string, such as "idle", as last read.
	 */
	public String _RTPKStatus = "";
	/**
	 * Receiver file name for RTPK processing, kept equal to _hybridRTKFileName when the hybrid
	 * file is started.
	 */
	public String _RTPKFileName = "rtpk";
	public int _RTPKError = 0;
	/**
	 * Solution type of the last RTPK report: 1, 3 with ambiguities, or 4 with fixed results.
	 */
	public int _RTPKSolutionType = 0;
	/**
	 * Lock for _RTPKResult and _RTPKLastResult.
	 */
	public String _RTPKResultMutex = new String("RTPK2");
	/**
	 * Copy of the solution section of the last RTPK result that was applied.
	 */
	public SolutionType _rtpk_solution;

	/**
	 * True once the IMU start script has been sent; initAfterConnection clears it so a new
	 * connection sends it again.
	 */
	public boolean _isIMUScriptIsSent = false;
	/**
	 * Antenna height last sent to the IMU. It is sent again only when the new height differs by
	 * more than 0.0001.
	 */
	public double _lastIMUAntennaHeight = 0;
	/**
	 * Re-entry guard for stopSurvey.
	 */
	public boolean _isInStoppingSurvey = false;
	/**
	 * Error code from the last IMU message that reported the error status.
	 */
	public byte _imuLastError = 0;
	/**
	 * When set, readRTKBaseParameters returns false within 1.5 seconds of this time.
	 */
	public Date _lastReadRTKBaseParameters = null;

	/**
	 * Time and sound key of the last epoch-rejection sound. processEpoch uses them to avoid
	 * repeating one rejection sound too often.
	 */
	public Date _lastEpochErrorSoundTime;
	public String _lastEpochErrorStr;

	/**
	 * Survey type of the survey being started by doStartPointOrTrajectory.
	 */
	public SurveySettings.SurveyType _stype;

	/**
	 * True while updateRecieverFileName's worker reads the receiver file list. A second call made
	 * meanwhile only replaces the listener.
	 */
	public boolean _isReadingFileList = false;
	/**
	 * The last element is the group currently being filled.
	 *
	 * Used to calculate average position for verified points.
	 */
	public ArrayList<EpochAverager> _verifyGroups = new ArrayList<EpochAverager>();

	// ring buffers of the last AVERAGE_COUNT values
	public double[] _average_velocity = new double[15];
	public double[] _average_inclination_x = new double[15];
	public double[] _average_inclination_y = new double[15];
	/**
	 * Samples added since lift-and-tilt was activated. A sample goes into slot index % 15, and
	 * averages are only used after more than 15 samples.
	 */
	public int _average_index = 0;

	/**
	 * read and write data from and to this object
	 * from multiple threads
	 * so synchronize the access to it using
	 * _mutexCurrentTrajectory
	 */
	public SurveyTrajectory _current_trajectory = null;

	// ---------------------------------------- Constructor
	public SurveyModel()
	{
		super("survey");
		// A distinct String instance, so synchronizing on it cannot collide with other code that
		// locks the interned "" literal.
		_mutexCurrentTrajectory = new String("");

		_isRoverMoved = false;
		_isRTCM3CSReset = false;
		_isRoverMoveInformed = false;
		_isInResetRTK = false;

		// Device language captured at construction.
		_language = Locale.getDefault().getLanguage();
	}

	// -----------------------------------------

	public ESurveyMode getSurveyStatus()
	{
		return _survey_status;
	}

	public SurveyInfoMode getSurveyInfoModeSurvey()
	{
		return _survey_info_mode;
	}

	/**
	 * Horizontal distance between the RTK and RTPK results from the last comparison.
	 * setResultFromRTPK sets it to 0.
	 */
	public double _RTPK_RTK_Distance;
	/**
	 * Elevation mask read by updateElevationMask.
	 */
	public int _elevation_mask;

	/**
	 * True when stopSurvey2 started RTPK itself because no RTPK result existed yet.
	 * doStartPointOrTrajectory clears it.
	 */
	public boolean _RTPKRunByStopButton;

	/**
	 * _RTPKResult holds the parsed report while processRTPK works on it; _RTPKLastResult keeps the
	 * last consumed report for the epoch counts in setResultFromRTPK.
	 */
	public RTPKResult _RTPKResult;
	public RTPKResult _RTPKLastResult;
	/**
	 * Whether a result exists that may be stored. It is set by processEpoch, processWithIMU, the
	 * RTPK setters and storeTrajectoryStart.
	 */
	public boolean _isResultReady;
	/**
	 * Ensures the hybrid RTK ready sound plays once per survey.
	 */
	public boolean _hybridRTKReadySoundPlayed = false;

	/**
	 * Loop flags of the link threads. Clearing one lets its reconnect loop end after the current
	 * run.
	 */
	public boolean _isReconnectNtripServer;

	public boolean _isReconnectNtrip;

	public boolean _isReconnectNetHub;
	public boolean _isReconnectRCV;

	/**
	 * Receiver RTCM3 reset counter seen at the last check; -1 means not read yet during this
	 * survey.
	 */
	public int _RTCM3CSResetCount = -1;

	/**
	 * Epoch counters shown on screen and stored with the point. The verification logic moves
	 * epochs between accepted and rejected, and setResultFromRTPK overwrites them from the RTPK
	 * report.
	 */
	public int _total_epoch_count = 0;
	public int _accepted_epoch_count = 0;
	public int _rejected_epoch_count = 0;

	public String _language;

	public void setSurveyInfoModeSurvey()
	{
		_survey_info_mode = SurveyInfoMode.SURVEY;
	}

	public void setSurveyInfoModeStartingSurvey()
	{
		_survey_info_mode = SurveyInfoMode.SURVEY_STARTING;
	}

	public void setSurveyInfoModeStoppingSurvey()
	{
		_survey_info_mode = SurveyInfoMode.SURVEY_STOPPING;
	}

	public void setSurveyInfoModeConfirmation()
	{
		_survey_info_mode = SurveyInfoMode.SURVEY_CONFIRMATION;
	}

	public void setSurveyInfoModeStakeoutConfirmation()
	{
		_survey_info_mode = SurveyInfoMode.STAKEOUT_CONFIRMATION;
	}

	/**
	 * Starts a logging session on a worker thread. It computes times, then, if file logging is
	 * set, checks free memory, starts the receiver file, programs a stop by survey type and writes
	 * start events and notes. For RTK it reads the base and CS. Each failure posts one resultError
	 * through _h4 and returns before the later steps; success posts resultOK.
	 */
	public void doStartSurvey(Context context, final ResultListener listener)
	{
		
		_context = context;
		_listener = listener;
	
		// Created only on the first call, so results always go to the thread that first called
		// this method.
		if (_h4 == null) _h4 = new Handler();

		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				final SurveySettings ss = SurveySettings.getInstance();

				// Fails only for a STATIC post-processing survey whose receiver session time
				// cannot be read.
				boolean is_ok = computeStartAndStopTimes(ss._surveyType);
				if (is_ok == false)
				{
					_h4.post(new Runnable()
					{
						public void run()
						{
							if (_listener != null) _listener.resultError(R.string.cant_program_session);
						}
					});
					return;
				}

				// if file logging is set then start file logging
				if (ss._isFileLogging == true && ss._fileName != null && ss._fileName.length() > 0)
				{
					ReceiverModel rm = ReceiverModel.getInstance();
					long mem_available = rm.getFreeMemory();

					// Refuses to start when getFreeMemory reports less than 1024, before any file
					// is opened.
					if (mem_available < 1024)
					{
						_h4.post(new Runnable()
						{
							public void run()
							{
								if (_listener != null) _listener.resultError(R.string.not_enough_memory);
							}
						});
						return;
					}
					else
					{
						boolean fs = rm.startReceiverFile(ss._fileName, ss._FileLoggingRate);
						if (fs == true)
						{
							// Real-time types have no planned end, so no session is programmed for
							// them. They also skip the start events below.
							boolean isRealTime = (ss._surveyType == SurveySettings.SurveyType.STOP_AND_GO) || (ss._surveyType == SurveySettings.SurveyType.RTK)   || (ss._surveyType == SurveySettings.SurveyType.BASE_RTK);
							if (isRealTime)
							{
								// do not stop at first point
							}
							else if (ss._surveyType == SurveySettings.SurveyType.TRAJECTORY)
							{
								// no stop point for a trajectory
							}
							else if (ss._surveyType == SurveySettings.SurveyType.STATIC)
							{
								// STATIC logging closes the file at _endsessiontime, which
								// computeStartAndStopTimes set from the receiver clock plus the
								// occupation time.
								boolean answer = programSessionToCloseFile();
								if (answer == false)
								{
									_h4.post(new Runnable()
									{
										public void run()
										{
											if (_listener != null) _listener.resultError(R.string.cant_start_surveying);
										}
									});
									return;
								}
							}
							else
							{
								// Other timed types program the receiver to stop the point at the
								// same end time, under the current point name.
								boolean answer = programSessionToStopPoint();
								if (answer == false)
								{
									_h4.post(new Runnable()
									{
										public void run()
										{
											if (_listener != null) _listener.resultError(R.string.cant_start_surveying);
										}
									});
									return;
								}
							}

							if (isRealTime == false && writeStartEvents(ss._surveyType) == false)
							{
								_h4.post(new Runnable()
								{
									public void run()
									{
										if (_listener != null) _listener.resultError(R.string.cant_start_surveying);
									}
								});
								return;
							}
						}
						else
						{
							_h4.post(new Runnable()
							{
								public void run()
								{
									if (_listener != null) _listener.resultError(R.string.cant_create_file);
								}
							});
							return;
						}
					}

					// Notes are written only when file logging actually started, so getSessionInfo
					// can later recognise this session.
					writeSurveyInfoNotes();
				}

				// The results of these two calls are not checked here; the RTK rover simply
				// continues with whatever base was found.
				if(ss._surveyType == SurveySettings.SurveyType.RTK){
					readRTKBaseParameters();
					checkRTCM3CS();
				}
				
				_h4.post(new Runnable()
				{
					public void run()
					{
						if (_listener != null) _listener.resultOK("");
					}
				});

				setSurveyInfoModeSurvey();
			}
		});

		t.start();

	}

    /**
     * Single-argument start, used by the lift-and-tilt auto start. It starts two independent
     * threads. The first resets values, configures epoch collection and the IMU, and starts the
     * survey thread, or handles a one-epoch remote survey. The second computes times, programs the
     * session, opens the hybrid RTK file, writes start events, and reads the base and CS. Nothing
     * orders the two threads, and errors reach the listener as SurveyStartingError.
     */
    public void doStartPointOrTrajectory(final SurveySettings.SurveyType surveytype) {
        Log.d("ANTEST", "doStartPointOrTrajectory");
        _stype = surveytype;
        SurveySettings sett = SurveySettings.getInstance();
        sett._isSurveyingInStakeout=false;
        // Every notification below is posted through this handler, so it must exist before the
        // threads start; it is created on the caller's thread.
        if (_surveyStatusChangeHandler==null)
            _surveyStatusChangeHandler=new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("ANTEST", "doStartPointOrTrajectory thread");
                if (_surveyStatusChangeListener != null)
                {
                    _surveyStatusChangeHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            // Reads the field once into a local so that a listener cleared between
                            // the check and the call is never invoked on null.
                            SurveyStatusChangeListener listener=_surveyStatusChangeListener;

                            if (listener != null)
                                listener.SurveyStarting();
                        }
                    });
                }

                if (SurveyDebug.shouldWriteSurveyDebug()) {
                    SurveyDebug.writeSurveyDebug("doStartPointOrTrajectory surveytype="+_stype);
                    SurveyDebug.writeSurveyDebug("doStartPointOrTrajectory name=" + SurveySettings.getInstance()._pointName);
                }

                // Clears counts and averagers before any epoch of this survey is collected.
                resetSurveyValues();


                SurveySettings sett = SurveySettings.getInstance();
                sett._surveyType=_stype;

                ReceiverModel rcvr=ReceiverModel.getInstance();
                if (sett._isRTKMode) {
                    // Dynamic mode is on only for trajectories.
                    rcvr.setDynamicMode(sett._surveyType == SurveyType.TRAJECTORY);
                    // Drains the receiver's epoch buffer so epochs from before the start are not
                    // averaged.
                    rcvr.getEpochs();
                    if (sett._surveyType == SurveyType.STATIC || sett._surveyType == SurveyType.TRAJECTORY) {
                        if (sett._surveyType == SurveyType.TRAJECTORY && sett._isFastSurvey) {
                            rcvr.enableMessagesForFastTrajectory();
                        } else if (sett._is5HzMode) {
                            rcvr.enableMessagesForSurvey(sett._is5HzMode);
                        }
                        rcvr.setCollectEpochs(true);
                        if (sett._surveyType == SurveyType.TRAJECTORY && !sett._trajectoryAsPoints) {
                            storeTrajectoryStart();
                        }

                        // The IMU script is sent once per connection, and initAfterConnection
                        // clears the flag. Tilt mode uses message intervals of 10 and swing of 20,
                        // and the reference position is forgotten so a new one is set below.
                        if (sett._useIMU != IMUMode.OFF) {
                            if (!_isIMUScriptIsSent) {
                                boolean isTiltMode = (sett._useIMU == IMUMode.TILT);
                                rcvr.startIMUOnScript(isTiltMode);
                                if (isTiltMode) {
                                    rcvr.setMsints(10, 10);
                                } else {
                                    rcvr.setMsints(20, 20);
                                }
                                _isIMUScriptIsSent = true;
                                _lastIMURefPosition = null;
                                rcvr.setIMUAutoStopMode(sett._imuAutoStop);
                                rcvr.setIMUMovingMode(true, sett._useIMU == IMUMode.TILT);
                            }
                            if (!sett._isLiftAndTiltMode) {
                                // Avoids sending the height again when it changed by 0.1 mm or
                                // less.
                                double h = sett.getFullAntennaHeightFromAPC(false);
                                if (Math.abs(h - _lastIMUAntennaHeight) > 0.0001) {
                                    rcvr.setIMUAntennaHeight(h);
                                    _lastIMUAntennaHeight = h;
                                }

                                // set the reference position from current position
                                boolean checkFix = true;
                                // checkFix stays true, and the no-fix error is reported, when
                                // there is no epoch or setImuRef fails. It becomes false when the
                                // reference is kept or set, or the position cannot be converted to
                                // the CWS grid. With _debugIMU the whole check is skipped.
                                if (!sett._debugIMU) {
                                    GPSEpoch ep = getEpoch();
                                    if (ep != null) {
                                        Coordinate pos = ep.getCoordinateClone();
                                        if ((pos != null) && (ConvertAndFormat.getInstance().toCWSGrid(pos))) {

                                            boolean doSet = true;
                                            if (_lastIMURefPosition != null) {

                                                double deltaNorth = Math.abs(pos.n() - _lastIMURefPosition.n());
                                                double deltaEast = Math.abs(pos.e() - _lastIMURefPosition.e());
                                                // keep the reference unless moved 30 meters or more
                                                // in horizontal direction
                                                if ((deltaNorth < 30) && (deltaEast < 30)) {
                                                    // The old IMU reference is kept while both the north
                                                    // and east offsets are under 30. For example, moving
                                                    // 20 north and 40 east sets a new reference, while
                                                    // 20 and 25 keeps the old one.
                                                    doSet = false;
                                                }
                                            }
                                            if (doSet) {
                                                boolean isReferenceSet = rcvr.setImuRef();
                                                if (isReferenceSet) {
                                                    _lastIMURefPosition = pos;
                                                    checkFix = false;
                                                }
                                                if (SurveyDebug.shouldWriteSurveyDebug()) {
                                                    SurveyDebug.writeSurveyDebug("setImuRef sent.");
                                                }
                                            } else {
                                                checkFix = false;
                                            }
                                        } else {
                                            checkFix = false;
                                        }
                                    }
                                    if (checkFix) {
                                        if (_surveyStatusChangeListener != null) {
                                            _surveyStatusChangeHandler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (_surveyStatusChangeListener != null)
                                                        _surveyStatusChangeListener.SurveyStartingError(R.string.no_fix_to_set_reference);
                                                }
                                            });
                                        }
                                    }
                                }

                                // start the IMU survey
                                if (sett._useIMU == IMUMode.SWING) {
                                    // Picks one of four IMU survey starts from the swing or tilt
                                    // mode and the auto-stop setting.
                                    if (sett._imuAutoStop) {
                                        rcvr.startIMUSurveySwingAuto();
                                    } else {
                                        rcvr.startIMUSurveySwingManual();
                                    }
                                } else {
                                    if (sett._imuAutoStop) {
                                        rcvr.startIMUSurveyTiltAuto();
                                    } else {
                                        rcvr.startIMUSurveyTiltManual();
                                    }
                                }
                            }

                        }
                    } else if (!isLiftAndTiltActivated()) {
                        // Types other than STATIC and TRAJECTORY stop epoch collection, unless
                        // lift and tilt is active, because that needs collection running.
                        rcvr.setCollectEpochs(false);
                    }

                }
                Log.d("ANTEST", "after setDynamicMode doStartPointOrTrajectory thread");
                // Lets stopSurvey2 start RTPK from the stop button again for this survey.
                _RTPKRunByStopButton = false;

                Log.d("ANTEST", "doStartPointOrTrajectory is over");
                if (sett._surveyType != SurveyType.REMOTE_TS) {
                    // Remote TS surveys skip this polling thread and use only the single epoch
                    // handled below.
                    startSurveyThread();
                } else {
                    // if we are doing remote survey the single epoch is enough
                    initSurveyVariablesStart();

                    // One epoch is enough for a remote total-station point. The survey is marked
                    // started, the epoch is processed, and the store type is set to SURVEY so
                    // stopSurvey stores the point at once. If no epoch is available, nothing
                    // further happens here.
                    final GPSEpoch ep = getEpoch();
                    if (ep != null) {
                        processEpoch(ep);

                        sett._storeSurveyType = SurveySettings.StoreSurvveyResult.SURVEY;
                        if (SurveyDebug.shouldWriteSurveyDebug()) {
                            SurveyDebug.writeSurveyDebug("doStartPointOrTrajectory remote survey is over");
                        }

                        stopSurvey();

                        // finished with remote survey
                    }
                }
            }


        });
        t.start();

        Thread t2 = new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d("ANTEST", "doStartPointOrTrajectory thread before computeStartAndStop");
                SurveySettings sett = SurveySettings.getInstance();

                // Runs in parallel with the thread above. A failed time read is reported and ends
                // only this thread.
                if (!computeStartAndStopTimes(_stype)) {
                    if (_surveyStatusChangeListener != null) {
                        _surveyStatusChangeHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (_surveyStatusChangeListener != null)
                                    _surveyStatusChangeListener.SurveyStartingError(R.string.cant_read_receivertime_to_program);

                            }
                        });
                    }
                    return;
                }

                // The steps below program the GNSS receiver, so other surveying devices skip them.
                if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER) {
                    Log.d("ANTEST", "after computeStartAndStopTimes doStartPointOrTrajectory thread");

                    if (!sett._isRTKMode) {
                        // Only post-processing occupations longer than 180 seconds get a
                        // receiver-side stop point.
                        if (sett._occupationTimePP > 180) {
                            if (!programSessionToStopPoint()) {
                                if (_surveyStatusChangeListener != null) {
                                    _surveyStatusChangeHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (_surveyStatusChangeListener != null)
                                                _surveyStatusChangeListener.SurveyStartingError(R.string.cant_program_session);

                                        }
                                    });
                                }
                                return;
                            }
                        }

                    }
                    Log.d("ANTEST", "after programSessionToStopPoint doStartPointOrTrajectory thread");

                    if (sett._isRTKMode) {
                        if (_stype == SurveyType.STATIC) {
                            // A positive hybrid RTK or RTPK time opens receiver file B under a
                            // job-and-point name. If the file cannot be started, the name is
                            // emptied, which keeps isHybridRTKOn false. RTPK uses the same file
                            // name.
                            if ((sett._hybridRTKTime > 0.0) || (sett._RTPKTime > 0)) {

                                _hybridRTKFileName = fileNameForHybridRTK();
                                _hybridRTKReadySoundPlayed = false;
                                if (!ReceiverModel.getInstance().startReceiverFileB(_hybridRTKFileName, sett._FileLoggingRate)) {
                                    _hybridRTKFileName = "";
                                }
                                _RTPKFileName = _hybridRTKFileName;

                            }

                        }
                    }
                    Log.d("ANTEST", "after startReceiverFileB doStartPointOrTrajectory thread");

                    //TODO - make sure start FileB before it
                    if (!writeStartEvents(_stype)) {
                        if (_surveyStatusChangeListener != null) {
                            _surveyStatusChangeHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (_surveyStatusChangeListener != null)
                                        _surveyStatusChangeListener.SurveyStartingError(R.string.cant_start_surveying);

                                }
                            });
                        }
                    }

                    Log.d("ANTEST", "after writeStartEvents doStartPointOrTrajectory thread");

                    boolean readbase = true;
                    int rtcm3cs_retcode = 0;
                    if (sett._isRTKMode) {
                        readbase = readRTKBaseParameters();
                        ConvertAndFormat con = ConvertAndFormat.getInstance();
                        CSGUID cs = con.getReferenceFrame();
                        // The CS name check only applies when the job's reference frame comes from
                        // RTCM3.
                        if ((cs != null) && (cs.isRTCM3())) {
                            rtcm3cs_retcode = checkRTCM3CS();
                        }
                    }

                    if (!readbase) {
                        if (_surveyStatusChangeListener != null) {
                            _surveyStatusChangeHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (_surveyStatusChangeListener != null)
                                        _surveyStatusChangeListener.SurveyStartingError(R.string.cant_read_rtk_base);

                                }
                            });
                        }
                    }
                    final int rc = rtcm3cs_retcode;
                    // A return code of 1 selects the first mismatch message and any other non-zero
                    // code the second.
                    if (rtcm3cs_retcode != 0) {
                        if (_surveyStatusChangeListener != null) {
                            _surveyStatusChangeHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (_surveyStatusChangeListener != null)
                                        _surveyStatusChangeListener.SurveyStartingError((rc == 1) ? R.string.rtcm3cs_mismatch : R.string.rtcm3cs_mismatch2);

                                }
                            });
                        }
                    }
                    Log.d("ANTEST", "after readRTKBaseParameters doStartPointOrTrajectory thread");
                }
            }

        });
        t2.start();

    }

    /**
     * Takes the receiver's latest epoch and, for a total-station epoch, fills its grid coordinates
     * from the measured angles and distance.
     */
    public GPSEpoch getEpoch() {
        GPSEpoch ep = ReceiverModel.getInstance().getEpoch();
        handleTSEpoch(ep);
        return ep;
    }

    /**
     * Converts a total-station measurement into station-relative grid coordinates. This only
     * happens when the epoch has no NEH, has angles and distance, a station position is set, and
     * dtype is 1. With d = dist and the zenith angle za: vertical = d·cos(za) and horizontal =
     * d·sin(za); N and E move by horizontal·cos(ha) and horizontal·sin(ha). For example, d = 100,
     * za = 90°, ha = 0 gives N + 100, E unchanged, and H = station H + _ts_hi − (_ts_hr +
     * _ts_hr_const). Solution type 4 is the value the other code paths give a fixed result.
     */
    public void handleTSEpoch(GPSEpoch ep) {
        if ((ep != null) && (ep instanceof TSEpoch)) {
            TSEpoch tsep = (TSEpoch) ep;
            SurveySettings sett = SurveySettings.getInstance();
            if (!ep.hasNEH) {
                if (tsep.hasHAVAD) {
                    if (sett._ts_station_position_cws != null) {
                        double za = tsep.getZA();
                        double ha = tsep.ha;
                        double dist = 0;
                        if (tsep.dtype == 1) {
                            dist = tsep.d;
                            double vdist = dist * Math.cos(DEG2RAD.Deg2Rad(za));
                            double hdist = dist * Math.sin(DEG2RAD.Deg2Rad(za));
                            double n = sett._ts_station_position_cws.n() + hdist * Math.cos(DEG2RAD.Deg2Rad(ha));
                            double e = sett._ts_station_position_cws.e() + hdist * Math.sin(DEG2RAD.Deg2Rad(ha));
                            double h = sett._ts_station_position_cws.h() + vdist + sett._ts_hi - (sett._ts_hr + sett._ts_hr_const);
                            tsep.setNEH(n, e, h, sett._ts_station_position_cws.csid);
                            tsep.solution_type = 4;
                        }
                    }
                }
            }

        }
    }

    /**
     * Starts a point or trajectory survey and reports the result to the listener.
     *
     * @param surveytype   Survey type.
     * @param listener     Result listener.
     * @param isInStakeout Whether the survey is done from stakeout.
     */
    public void doStartPointOrTrajectory(final SurveySettings.SurveyType surveytype, ResultListener listener, final boolean isInStakeout) {
        // Three-argument start used by the survey and stakeout screens. It resets the averages on
        // the caller's thread, then one worker thread runs the steps in order and reports through
        // _listener2 on a new _h5. Every failure returns after posting its error, except an
        // unreadable RTK base, which is reported while the start continues.
        Log.d("ANTEST", "doStartPointOrTrajectory");

        setSurveyInfoModeStartingSurvey();
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("doStartPointOrTrajectory surveytype="+surveytype);
        }

        SurveySettings sett = SurveySettings.getInstance();
        sett._isSurveyingInStakeout=isInStakeout;

        _stype = surveytype;
        initSurveyAverageVariables();
        _listener2 = listener;
        // A new handler on each call, so results go to the thread of the latest caller.
        _h5 = new Handler();

        Thread t = new Thread(new Runnable() {
            public void run() {
                Log.d("ANTEST", "doStartPointOrTrajectory in thread");

                SurveySettings sett = SurveySettings.getInstance();

                if (!computeStartAndStopTimes(_stype)) {
                    _h5.post(new Runnable() {

                        @Override
                        public void run() {
                            _listener2.resultError(R.string.cant_read_receivertime_to_program);
                        }
                    });
                    return;
                }

                Log.d("ANTEST", "after computeStart doStartPointOrTrajectory in thread ");

                if (!sett._isRTKMode) {
                    if (sett._occupationTimePP > 180) {
                        // Same rule as the single-argument start: a stop point is programmed only
                        // for post-processing occupations over 180 seconds.
                        if (!programSessionToStopPoint()) {
                            _h5.post(new Runnable() {

                                @Override
                                public void run() {
                                    _listener2.resultError(R.string.cant_program_session);
                                }
                            });
                            return;
                        }
                    }

                }

                Log.d("ANTEST", "after programSession doStartPointOrTrajectory in thread ");

                if (sett._isRTKMode && _stype == SurveyType.STATIC) {
                    // A positive hybrid RTK or RTPK time opens receiver file B; if it fails, the
                    // name stays empty and hybrid RTK is off for this point.
                    if ((sett._hybridRTKTime > 0.0) || (sett._RTPKTime > 0)) {

                        _hybridRTKFileName = fileNameForHybridRTK();
                        _hybridRTKReadySoundPlayed = false;
                        if (!ReceiverModel.getInstance().startReceiverFileB(_hybridRTKFileName, sett._FileLoggingRate)) {
                            _hybridRTKFileName = "";
                        }
                        _RTPKFileName = _hybridRTKFileName;
                    }

                }
                Log.d("ANTEST", "after hibridRTK doStartPointOrTrajectory in thread ");

                //TODO - make sure start FileB before it	
                if (!writeStartEvents(_stype)) {
                    _h5.post(new Runnable() {

                        @Override
                        public void run() {
                            _listener2.resultError(R.string.cant_start_surveying);
                        }
                    });
                    return;
                }
                ReceiverModel rcvr = ReceiverModel.getInstance();

                // The survey type is set only after the session and start events succeeded, so a
                // failed start leaves the previous type in place.
                sett._surveyType = _stype;
                if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER) {
                    Log.d("ANTEST", "after writeEvents doStartPointOrTrajectory in thread ");

                    boolean readbase = true;
                    if (sett._isRTKMode)
                        readbase = readRTKBaseParameters();

                    Log.d("ANTEST", "after readRTKBase parameters doStartPointOrTrajectory in thread ");

                    if (sett._isRTKMode) {
                        // Dynamic mode is on only for trajectories. Fast trajectories get their
                        // own message set, and 5 Hz mode enables faster survey messages.
                        rcvr.setDynamicMode(sett._surveyType == SurveyType.TRAJECTORY);
                        if ((sett._surveyType == SurveyType.STATIC) || (sett._surveyType == SurveyType.TRAJECTORY)) {
                            if ((sett._surveyType == SurveyType.TRAJECTORY) && sett._isFastSurvey) {
                                rcvr.enableMessagesForFastTrajectory();
                            } else if (sett._is5HzMode) {
                                rcvr.enableMessagesForSurvey(sett._is5HzMode);
                            }
                        } else if (!isLiftAndTiltActivated()) {
                            rcvr.setCollectEpochs(false);
                        }


                    }

                    if (!readbase) {
                        _h5.post(new Runnable() {

                            @Override
                            public void run() {
                                _listener2.resultError(R.string.cant_read_rtk_base);
                            }
                        });
                    }
                }

                if (sett._isRTKMode) {
                    // Turns collection on and then drains older buffered epochs, so averaging
                    // starts with fresh epochs.
                    rcvr.setCollectEpochs(true);
                    rcvr.getEpochs();
                }
                if (sett._surveyType == SurveyType.TRAJECTORY) {
                    // The trajectory start record must exist before epochs arrive, because
                    // storeTrajectoryEpoch adds vertices to it.
                    storeTrajectoryStart();
                }

                Log.d("ANTEST", "after base doStartPointOrTrajectory in thread ");

                // Switching to SURVEY before starting the thread matters, because
                // surveyingInThread ignores epochs in any other mode.
                setSurveyInfoModeSurvey();
                startSurveyThread();
                Log.d("ANTEST", "after set mode doStartPointOrTrajectory in thread ");

                _h5.post(new Runnable() {

                    @Override
                    public void run() {
                        _listener2.resultOK("");
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Stops the RTK rover survey.
     *
     * @param listener Result listener
     */
    public void doStopRTKSurvey(ResultListener listener) {
        // Ends an RTK rover session. Setting the type to OFF before writing the notes records the
        // session as finished ("no") in the receiver. The method stops NTRIP and leaves AIM, stops
        // RTK, and closes files B and the log when file logging is on. resultOK is posted even
        // after a file error was posted, so a listener may receive both.
        setSurveyInfoModeStoppingSurvey();

        _listener2 = listener;
        _h5 = new Handler();

        Thread t = new Thread(new Runnable() {
            public void run() {
                SurveySettings sett = SurveySettings.getInstance();
                sett._surveyType = SurveySettings.SurveyType.OFF;

                writeSurveyInfoNotes();
                
                stopNtrip();

                ReceiverModel rcvr = ReceiverModel.getInstance();

                rcvr.stopRTK();

                rcvr.setDynamicMode(true);
                // Clears the rover movement and CS reset flags so the next session starts without
                // stale warnings.
                _isRoverMoveInformed = false;
                _isRoverMoved = false;
                _isRTCM3CSReset = false;
                if (!isLiftAndTiltActivated()) {

                    // Keeps epoch collection running when lift and tilt needs it.
                    rcvr.setCollectEpochs(false);
                }

                if (sett._isFileLogging && (sett._fileName != null) && (sett._fileName.length() > 0)) {
                    // File B is stopped before the main log file; only the result of stopping the
                    // main file is checked.
                    rcvr.stopReceiverFileB();
                    if (!rcvr.stopReceiverFile()) {
                        _h5.post(new Runnable() {

                            @Override
                            public void run() {
                                _listener2.resultError(R.string.string_cant_stop_receiver_file);
                            }
                        });
                    }
                }
                _h5.post(new Runnable() {

                    @Override
                    public void run() {
                        _listener2.resultOK("");
                    }
                });

                setSurveyInfoModeSurvey();
            }
        });
        t.start();

    }

    /**
     * Writes the session description that getSessionInfo later reads back. stopAndGo encodes the
     * type as "rtkbase", "rtkrover", "yes" or "no", and surveyMode is "Static" only for STATIC.
     * The logging rate is cut to 5 characters (0.33333334 becomes "0.333") and the antenna height
     * to 8. Slant heights are marked "s". BASE_RTK sessions record the base antenna instead of the
     * rover antenna.
     */
    public void writeSurveyInfoNotes()
    {
        SurveyInfoNotes notes = new SurveyInfoNotes();

        SurveySettings settings = SurveySettings.getInstance();
        notes.fileName = settings._fileName;

        notes.stopAndGo = (settings._surveyType == SurveySettings.SurveyType.BASE_RTK) ? "rtkbase" : ((settings._surveyType == SurveySettings.SurveyType.RTK) ? "rtkrover" : (settings._surveyType == SurveySettings.SurveyType.STOP_AND_GO) ? "yes" : "no");
        notes.surveyMode = (settings._surveyType == SurveySettings.SurveyType.STATIC) ? "Static" : "";
        notes.pointName = settings._pointName;
        notes.loggingRate = "" + settings._FileLoggingRate;
        if (notes.loggingRate.length() > 5)
            notes.loggingRate = notes.loggingRate.substring(0, 5);
        notes.occupationTime = "" + (settings._isRTKMode ? settings._occupationTimeRTK : settings._occupationTimePP);
        notes.startTime = settings._startsessiontime;
        notes.endTime = settings._endsessiontime;

        boolean base = settings._surveyType == SurveySettings.SurveyType.BASE_RTK;

        notes.antennaID = settings.getAntennaID(base);
        notes.antennaHgt = "" + settings.getAntennaHeight(base);
        if (notes.antennaHgt.length() > 8)
            notes.antennaHgt = notes.antennaHgt.substring(0, 8);
        notes.antennaHgtType = (settings.getAntennaHeightType(base) == SurveySettings.AntennaHeightType.SLANT) ? "s" : "";

        ReceiverModel.getInstance().setNotes(notes);
    }

    /**
     * Drains all buffered epochs, but only for STATIC and TRAJECTORY. It checks the RTCM3 reset
     * counter first. It returns true at the first epoch that completes the survey, so later epochs
     * of that batch are dropped with the drained buffer.
     */
    public boolean processEpochs()
    {
        ArrayList<GPSEpoch> epochs = ReceiverModel.getInstance().getEpochs();

        if (epochs == null || epochs.size() == 0)
            return false;

        if (SurveySettings.getInstance()._surveyType != SurveySettings.SurveyType.STATIC && SurveySettings.getInstance()._surveyType != SurveySettings.SurveyType.TRAJECTORY)
            return false;

        checkRTCM3CSResetCount();
        for (GPSEpoch epoch : epochs)
        {
            if (processEpoch(epoch))
                return true;
        }

        return false;
    }

    /**
     * Handles one IMU message during an IMU survey. It first averages every buffered raw epoch
     * into _result_position_imu. It returns true for status 1 (Error), after recording the error,
     * and for status 8 (Fixed); any other status or a null message returns false. On Fixed it
     * parses the comma-separated IMU status line: at least 7 fields are needed, and with an RTCM3
     * frame at least 27.
     */
    public boolean processWithIMU(ReceiverMessage_pE pE)
    {
        ReceiverModel model = ReceiverModel.getInstance();

        ArrayList<GPSEpoch> epochs = model.getEpochs();

        if (epochs != null && epochs.size() > 0)
        {
            for (GPSEpoch epoch : epochs)
            {
                _result_position_imu.average(epoch);
            }
        }

        if (pE == null || pE.status != 8)
        {
            if (pE != null)
            {
                if (pE.status == 1)
                {
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("processWithIMU: imu.error=" + pE.error);
                    _imuLastError = pE.error;
                    return true;
                }
            }
            return false;
        }

        String imuStatus = model.getIMUDataStatus();
        String[] imuStatusArray = (imuStatus!=null?imuStatus.split("\\,"):null);
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("processWithIMU: status=" + imuStatus);
        GPSEpoch epoch = new GPSEpoch();
        if (SurveyDebug.shouldWriteSurveyDebug() && imuStatusArray != null)
            SurveyDebug.writeSurveyDebug("processWithIMU: fixed. imuStatusArray.length=" + imuStatusArray.length);
        if (imuStatusArray != null && imuStatusArray.length > 6)
        {
            // The averaged raw epoch is the template, so fields not written below keep their
            // averaged values.
            epoch = _result_position_imu.getResultPosition();

            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("processWithIMU: fixed. result="+epoch);
            if (epoch!=null)
            {
                if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("processWithIMU: fixed. _settings._refframe="+(_serversettings != null ?_serversettings._refframe : "nulls"));
                // With an RTCM3 reference frame the receiver's grid fields 24 to 26 are used.
                // Otherwise fields 1 to 3 give latitude, longitude and height.
                if (_serversettings != null && (_serversettings._refframe != null && _serversettings._refframe.isRTCM3()))
                {
                    if (imuStatusArray.length > 26)
                    {
                        // The receiver sends latitude and longitude in radians; they are converted
                        // to degrees.
                        double lat = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[1]));
                        double lon = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[2]));
                        double alt = stringToDouble(imuStatusArray[3]);

                        String datum = imuStatusArray[15].trim();
                        double latloc = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[16]));
                        double lonloc = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[17]));
                        double altloc = stringToDouble(imuStatusArray[18]);
                        if (SurveyDebug.shouldWriteSurveyDebug())
                            SurveyDebug.writeSurveyDebug("processWithIMU: fixed. datum="+datum+", latloc="+latloc+",lonloc="+lonloc+",altloc="+altloc);

                        String geoidundulationFlag = imuStatusArray[19].trim();
                        double geoidUnd = stringToDouble(imuStatusArray[20]);
                        if (SurveyDebug.shouldWriteSurveyDebug())
                            SurveyDebug.writeSurveyDebug("processWithIMU: fixed. geoidundulationFlag="+geoidundulationFlag+", geoidUnd="+geoidUnd);
                        double geoidundulation = 0.0;
                        // Any geoid flag other than "N" applies the undulation in field 20.
                        if (!geoidundulationFlag.equals("N"))
                        {
                            geoidundulation = geoidUnd;
                        }


                        String gridCSFlag = imuStatusArray[21].trim();
                        String projection = imuStatusArray[22].trim();
                        int gridZone = (int)stringToDouble(imuStatusArray[23]);
                        if (SurveyDebug.shouldWriteSurveyDebug())
                            SurveyDebug.writeSurveyDebug("processWithIMU: fixed. gridCSFlag="+gridCSFlag+", projection="+projection+",gridZone="+gridZone);
                        double n = stringToDouble(imuStatusArray[24]);
                        double e = stringToDouble(imuStatusArray[25]);
                        double h = stringToDouble(imuStatusArray[26]);

                        if (SurveyDebug.shouldWriteSurveyDebug())
                            SurveyDebug.writeSurveyDebug("processWithIMU: fixed. n="+n+", e="+e+",h="+h);
                        // Grid coordinates are used only when flag 21 is "V" and both N and E are
                        // non-zero. Otherwise the epoch keeps its averaged values and solution
                        // type.
                        if (gridCSFlag.equals("V"))
                        {
                            if (Math.abs(n) > 0.0001 && Math.abs(e) > 0.0001)
                            {
                                // The grid height is reduced by the undulation; for example, h =
                                // 105.2 with an undulation of 30.1 gives 75.1.
                                double alt_nme = h-geoidundulation;

                                CSGUID rcs = ConvertAndFormat.getInstance().getRTCM3CSID();
                                // The result takes the RTCM3 CS id when it is set and is not
                                // itself an RTCM3 placeholder; otherwise it takes the job's CWS.
                                CSGUID resultcs = (rcs==null || rcs.isNull() || rcs.isRTCM3()) ? ConvertAndFormat.getInstance().getCWS().csid:rcs;

                                epoch.setNEH(n,e,alt_nme, resultcs);
                                epoch.setLatLonHgt2(lat,lon,alt);
                                epoch.geoidUnd = geoidundulation;
                                epoch.solution_type = 4;
                            }
                        }
                    }

                }
                else
                {
                    double lat = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[1]));
                    double lon = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[2]));
                    double alt = stringToDouble(imuStatusArray[3]);
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("processWithIMU: fixed. lat="+lat+", lon="+lon+", alt="+alt);

                    epoch.setLatLonHgt(lat,lon,alt);
                    epoch.hasNEH = false;
                    epoch.solution_type = 4;
                }

                // Fields 4 and 5 are the horizontal and vertical RMS. Unparsable text becomes NaN
                // through stringToDouble.
                epoch.rms_h = stringToDouble(imuStatusArray[4]);
                epoch.rms_v = stringToDouble(imuStatusArray[5]);

                if (epoch.solution_type == 4)
                {
                    // After averaging, the averager's coordinate is overwritten with the IMU
                    // position, so the reported result is the IMU result and not the mean.
                    _result_position.average(epoch);

                    _result_position.setCoordinate(epoch.getCoordinate());

                    // In swing mode the count comes from field 6, rounded half up ("11.6" gives
                    // 12). In tilt mode it is the number of results averaged.
                    if (SurveySettings.getInstance()._useIMU == SurveySettings.IMUMode.SWING)
                        _accepted_epoch_count = (int) (stringToDouble(imuStatusArray[6]) + 0.5);
                    else if (SurveySettings.getInstance()._useIMU == SurveySettings.IMUMode.TILT)
                        _accepted_epoch_count = _result_position.size();
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("processWithIMU _accepted_epoch_count=" + _accepted_epoch_count);

                    GPSEpoch res = _result_position.getResultPosition();
                    Coordinate resC = res.getCoordinate();
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("processWithIMU: fixed. resC lat="+resC.lat()+", lon="+resC.lon()+", alt="+resC.alt());
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("processWithIMU: fixed. _accepted_epoch_count="+_accepted_epoch_count);
                    getInstance()._isResultReady = _result_position._isResultReady;
                }
            }
        }
        return true;
    }

    /**
     * Converts an IMU status code into a localized label; codes outside 0 to 9 are shown as plain
     * numbers. Other code here relies on 1 meaning an error and 8 a fixed position.
     */
    public String imuStatusToString(byte imustatus)
    {
        switch (imustatus)
        {
            case 0:
                return __("Off");
            case 1:
                return __("Error");
            case 2:
                return __("Waiting for slave");
            case 3:
                return __("Waiting for motion...");
            case 4:
                return __("Moving");
            case 5:
                return __("Stopped");
            case 6:
                return __("Ready to count");
            case 7:
                return __("Counting...");
            case 8:
                return __("Fixed");
            case 9:
                return __("Do not move!");
            default:
                return "" + imustatus;
        }
    }

    /**
     * Converts an IMU error code into a localized explanation; 0 gives an empty string and
     * unlisted codes give "Unknown".
     */
    public String imuErrorToString(byte imuerror)
    {
        switch (imuerror)
        {
            case 0:
                return "";
            case 1:
                return __("Start undefined");
            case 2:
                return __("Not enough time for data collection");
            case 3:
                return __("Not enough data collected");
            case 4:
                return __("Data length is not enough");
            case 5:
                return __("No Position");
            case 6:
                return __("No Fixed Position");
            case 7:
                return __("No Reference");
            case 8:
                return __("No ENU Data");
            case 9:
                return __("No Gyroscope Data");
            case 10:
                return __("Unable to minimize");
            case 11:
                return __("Pole end moved");
            case 12:
                return __("Inconsistent motion");
            case 13:
                return __("Incorrect pos/msint parameter");
            case 14:
                return __("No velocity");
            case 15:
                return __("Command available in imu/mode fixed_tip");
            case 16:
                return __("Integration time exceeded");
            case 17:
                return __("Motion not detected before stop");
            case 18:
                return __("Disabled when auto_count is on");
            case 19:
                return __("Uncalibrated accelerometer or gyroscope");
            default:
                return __("Unknown");
        }
    }

    /**
     * Parses a receiver number and accepts a comma as decimal separator ("1,25" gives 1.25). Null,
     * empty or unparsable text gives NaN, which then flows into any coordinate built from it.
     */
    public double stringToDouble(String value)
    {
        if (value == null || value.length() == 0)
            return Double.NaN;
        double result = Double.NaN;
        try
        {
            result = Double.parseDouble(value.replace(',', '.'));
        } catch (NumberFormatException e)
        {
        }

        return result;
    }

    /**
     * Watches the receiver's RTCM3 reset counter. The first check after a reset (stored count -1)
     * just records the counter, re-reads CS info if needed and clears the flag. Later, any change
     * raises _isRTCM3CSReset and re-reads CS info. For example, -1 then 3 records 3 quietly, and 4
     * afterwards raises the flag.
     */
    public void checkRTCM3CSResetCount()
    {
        ReceiverModel model = ReceiverModel.getInstance();
        int resetcount = model.getRTCM3ResetCount();

        if (_RTCM3CSResetCount != -1)
        {
            if (resetcount != _RTCM3CSResetCount)
            {
                _isRTCM3CSReset = true;
                _RTCM3CSResetCount = resetcount;
                model.getCoordinateSystemInfo();
            }
        }
        else
        {
            if (_RTCM3CSResetCount != resetcount)
            {
                model.getCoordinateSystemInfo();
                _RTCM3CSResetCount = resetcount;
            }
            _isRTCM3CSReset = false;
        }

    }

    public void surveySound(String type)
    {
        JavadRingtoneManager.getInstance().playSettingsRingtone(type);
    }

    /**
     * Lift-and-tilt detection from the receiver's tilt sensor. The speed is the length of the two
     * velocity components. Current values and 15-sample running averages are compared with
     * thresholds: ready when the current speed is under 1.5 and both tilts under 5°; start when
     * the averages meet the same limits; stop when the average speed is over 1.5 or a tilt
     * sample's magnitude is over 15°. For example, averages of 0.4, 2° and −1° set start.
     */
    public boolean processLiftAndTilt(LevelQ q, double velvisppos, double velpppos)
    {
        double velocity = Math.sqrt((velvisppos*velvisppos+velpppos*velpppos));

        // The speed is stored before the sensor check, but the index only advances when tilt data
        // exists, so without tilt data the same slot is overwritten next time.
        _average_velocity[_average_index % 15] = velocity;

        boolean result = (q != null && q.hasQ);
        if (!result)
            return false;

        double inclination_x = RAD2DEG(q.getInclinationX());
        double inclination_y = RAD2DEG(q.getInclinationY());

        _average_inclination_x[_average_index % 15] = inclination_x;
        _average_inclination_y[_average_index % 15] = inclination_y;

        _average_index++;

        // not enough samples collected yet for the running averages
        if (_average_index <= 15)
        {
            // Until 16 samples exist the averages would include empty slots, so all three states
            // are held false.
            _isLT_ReadyStart = false;
            _isLT_Start = false;
            _isLT_Stop = false;
            return false;
        }

        double velocity_avg = _average_velocity[0];
        for (int i = 1; i < 15; i++)
        {
            velocity_avg += _average_velocity[i];
        }
        velocity_avg /= 15;

        double inclination_x_avg = _average_inclination_x[0];
        double inclination_x_maxabs = 0;
        for (int i = 1; i < 15; i++)
        {
            inclination_x_avg += _average_inclination_x[i];
            if (Math.abs(_average_inclination_x[i]) > inclination_x_maxabs)
                inclination_x_maxabs = Math.abs(_average_inclination_x[i]);
        }
        inclination_x_avg /= 15;

        double inclination_y_avg = _average_inclination_y[0];
        double inclination_y_maxabs = 0;
        for (int i = 1; i < 15; i++)
        {
            inclination_y_avg += _average_inclination_y[i];
            if (Math.abs(_average_inclination_y[i]) > inclination_y_maxabs)
                inclination_y_maxabs = Math.abs(_average_inclination_y[i]);
        }
        inclination_y_avg /= 15;

        boolean isReadyStartNow = Math.abs(velocity) < 1.5 && Math.abs(inclination_x) < 5.0 && Math.abs(inclination_y) < 5.0;
        boolean isStartNow = Math.abs(velocity_avg) < 1.5 && Math.abs(inclination_x_avg) < 5.0 && Math.abs(inclination_y_avg) < 5.0;
        boolean isStopNow = Math.abs(velocity_avg) > 1.5 || Math.abs(inclination_x_maxabs) > 15.0 || Math.abs(inclination_y_maxabs) > 15.0;

        // While stopped, only the ready and start states follow the measurements, and start clears
        // ready so the "get ready" sound stops. While surveying, only the stop state is evaluated.
        if (_survey_status == ESurveyMode.ESM_STOPPED)
        {
            if (isReadyStartNow != _isLT_ReadyStart)
            {
                _isLT_ReadyStart = isReadyStartNow;
            }
            if (isStartNow != _isLT_Start)
            {
                _isLT_Start = isStartNow;
                if (_isLT_Start)
                    _isLT_ReadyStart = false;
            }
            _isLT_Stop = false;
        }
        else
        {
            _isLT_ReadyStart = false;
            _isLT_Start = false;
            if (isStopNow != _isLT_Stop)
            {
                _isLT_Stop = isStopNow;
            }

        }
        return result;
    }

    /**
     * IMU-based lift and tilt, using the receiver's IMU status codes. While stopped, Stopped,
     * Ready to count and Counting (5, 6, 7) mean ready, and Fixed (8) means start. While
     * surveying, Fixed feeds processWithIMU, and statuses 1, 3, 4, 5, 6 or 7 raise stop. It always
     * returns true, and it never advances _average_index.
     */
    public boolean processLiftAndTilt(ReceiverMessage_pE pE, ReceiverMessage_pe2 pe2, double velvisppos, double velpppos)
    {
        double velocity = Math.sqrt((velvisppos*velvisppos+velpppos*velpppos));

        _average_velocity[_average_index % 15] = velocity;
        if (pe2 != null && SurveyDebug.shouldWriteSurveyDebug())
        {
            SurveyDebug.writeSurveyDebug("IMU: pe2.error="+pe2.error);
        }

        if (_survey_status == ESurveyMode.ESM_STOPPED)
        {
            if (pE!=null)
            {
                if (SurveyDebug.shouldWriteSurveyDebug())
                {
                    SurveyDebug.writeSurveyDebug("IMU. STOPPED: pE.status="+pE.status);
                }
                boolean isReadyStartNow = pE.status == 6 || pE.status == 5 || pE.status == 7;
                boolean isStartNow = (pE.status == 8);
                if (isReadyStartNow != _isLT_ReadyStart)
                {
                    _isLT_ReadyStart = isReadyStartNow;
                }

                if (isStartNow != _isLT_Start)
                {
                    _isLT_Start = isStartNow;
                    if (_isLT_Start)
                        _isLT_ReadyStart = false;
                }
                _isLT_Stop = false;
            }
        }
        else
        {

            if (pE!=null)
            {
                if (SurveyDebug.shouldWriteSurveyDebug())
                    SurveyDebug.writeSurveyDebug("IMU. SURVEYING: pE.status="+pE.status);
                if (pE.status == 8)
                    processWithIMU(pE);

                boolean isStartNow = pE.status == 6 || pE.status == 5 || pE.status == 7;
                if (isStartNow || (pE.status == 1) || (pE.status == 4) || pE.status == 3)
                {
                    _isLT_ReadyStart = false;
                    _isLT_Start = false;
                    _isLT_Stop = true;
                    if (SurveyDebug.shouldWriteSurveyDebug())
                    SurveyDebug.writeSurveyDebug("IMU. SURVEYING: _isLT_Stop = true");
                }
            }

        }

        return true;
    }
	
	/**
	 * process epoch
	 * @param epoch epoch to process 
	 * @return false if epoch is rejected or survey goes on and true if averaging is done
	 */	
	public boolean processEpoch(GPSEpoch epoch)
	{
		// Rules for one epoch. Post-processing accepts every epoch and STATIC ends once accepted ≥
		// _occupationTimePP (300 s means 300 epochs). In RTK the epoch passes checkEpoch, then
		// trajectory, verification or plain averaging decides completion. RTPK comparison and lift
		// and tilt can override the result. The return value drives whether the survey thread
		// stops.
		if(epoch==null)
			return false;

		// Runs the same total-station conversion as getEpoch, so epochs handed straight in also
		// get grid coordinates.
		handleTSEpoch(epoch);
		
		if(epoch instanceof TSEpoch) 
		{
			TSEpoch tse=(TSEpoch)epoch;
			this._lastSavedRemotePointTime=tse.time;
		}
		
		// Receiving an epoch completes a total-station measuring cycle, so surveyingInThread sends
		// the next measure command.
		_ts_measure_command_sent=false;
		_ts_measure_recceived=true;
		SurveySettings ss=SurveySettings.getInstance();
		
		this._total_epoch_count++;
		
		if(ss._isRTKMode==false)
		{
			this._accepted_epoch_count++;
			_isResultReady=true;
			
			boolean isEnoughOccupationTime=(this._accepted_epoch_count>=ss._occupationTimePP);
				
			if(ss._surveyType==SurveyType.STATIC && isEnoughOccupationTime)
			{
				surveySound("General.completeRingtone");
				return true;
			}
			else
				surveySound("General.acceptEpochRingtone");
				
			return false;
		}
		
		if(SurveyDebug.shouldWriteSurveyDebug()) 
		{	 
			SurveyDebug.writeSurveyDebug("epoch.solution_type="+epoch.solution_type);
		}
			
		//Obtain RTPK parameters for results calculation
		if(ss._surveyType==SurveyType.STATIC) 
		{
			// Every STATIC RTK epoch feeds the hybrid averager before filtering, so hybrid RTK and
			// RTPK have a position even when real-time epochs are rejected.
			boolean hybridRTKOn=isHybridRTKOn();
			if(hybridRTKOn ||ss._RTPKTime>0)
			{
				_result_position_hybridrtk.average(epoch);

				//if not yet complete sound
				if(hybridRTKOn && !_hybridRTKReadySoundPlayed)
				{
					// Time since _beginTime in whole seconds. For example, starting 120 s ago with
					// a hybrid time of 90 plays the ready sound once.
					int occuSeconds=0;
					
					if(_beginTime!=null)
						occuSeconds=(int)(new Date().getTime()-_beginTime.getTime())/1000;
	
					if(occuSeconds>=ss._hybridRTKTime)
					{
						surveySound("General.hybridRTKReady");
						_hybridRTKReadySoundPlayed=true;
					}
				}
			}
		}
		
		// A non-null result means the epoch is rejected, and the string is the sound key played
		// for that reason.
		String epochErrorStr=ss.checkEpoch(epoch,0);

		if(SurveyDebug.shouldWriteSurveyDebug()) 
		{	 
			SurveyDebug.writeSurveyDebug("SurveyModel.processEpoch"+" epochErrorStr="+epochErrorStr);
		}

		if(epochErrorStr!=null)
		{
			// A new rejection reason plays at once. The same reason repeats only after more than
			// 15 s; for example, played at 0 s, skipped at 8 s, played again at 16 s.
			boolean playSoundBecauseOk=false;
			
			if(_lastEpochErrorStr!=null && epochErrorStr.equals(_lastEpochErrorStr)) 
			{
				// do nothing
			}
			else
			{
				playSoundBecauseOk=true;
			}
			
			Date playSoundBecauseOkCurrentTime=new Date();
			long msBetweenLastSounds=10000;
			
			if(_lastEpochErrorSoundTime!=null)
				msBetweenLastSounds=Math.abs(playSoundBecauseOkCurrentTime.getTime()-_lastEpochErrorSoundTime.getTime());
				
			if(msBetweenLastSounds>15000)
				playSoundBecauseOk=true;
			
			//play same sound every 15 sec
			if(playSoundBecauseOk)
			{
				_lastEpochErrorStr=epochErrorStr;
				surveySound(epochErrorStr);
				_lastEpochErrorSoundTime=playSoundBecauseOkCurrentTime;
			}
			
			
			this._rejected_epoch_count++;
			if(SurveyDebug.shouldWriteSurveyDebug()) 
			{	 
				SurveyDebug.writeSurveyDebug("rejected"+" by "+epochErrorStr+" _rejected_epoch_count="+_rejected_epoch_count);
			}
			return false;
		}

		this._accepted_epoch_count++;
		
		SurveyType surveyType=ss._surveyType;
		
		// Types other than STATIC and REMOTE_TS never complete here. Only trajectories do work
		// with the epoch, and every other type just counts it.
		if(surveyType!=SurveyType.STATIC && surveyType!=SurveyType.REMOTE_TS) 
		{
			if(surveyType == SurveyType.TRAJECTORY)
			{
				// The trajectory end time follows the last accepted epoch.
				Calendar c = Calendar.getInstance();
				if (c != null) {
					_endTime = c.getTime();
				} else {
					long now = System.currentTimeMillis();
					_endTime = new Date(now);
				}
				// In trajectory-as-points mode each accepted epoch becomes its own point with the
				// next name. The reset empties the averager and counters so the next point starts
				// from one epoch, and the listener is told the point name changed.
				if (ss._trajectoryAsPoints) {
					if(_result_position!=null)
						_result_position.average(epoch);
					
					storePointAndNext();
					resetSurveyValues();
					
					if(_surveyStatusChangeListener!=null)
					{
						_surveyStatusChangeHandler.post(new Runnable() {
				            @Override
				            public void run() {
				               if(_surveyStatusChangeListener!=null)
				            	   _surveyStatusChangeListener.SurveyNameUpdated();
				            }
				        });
					}
					
				}
				else
				{
					storeTrajectoryEpoch(epoch);
				}
				surveySound("General.acceptEpochRingtone");
			}
			return false;
		}

		
		if(SurveyDebug.shouldWriteSurveyDebug()) 
		{	 
			SurveyDebug.writeSurveyDebug("processEpoch"+" # "+this._accepted_epoch_count);
		}
		
		ReceiverModel.SurveyingDevice receiverModel=ReceiverModel.getSurveyingDevice();
		
		boolean isTSMode = (receiverModel==ReceiverModel.SurveyingDevice.TS);
		boolean isGNSSMode = (receiverModel==ReceiverModel.SurveyingDevice.GNSS_RECEIVER);

		boolean isJMATE=ReceiverModel.isJMATE();
		
		boolean ret;
		
		// Verification splits the occupation into groups separated by RTK resets. Each group must
		// agree internally and all group means must agree with each other.
		if(ss._verifyMode && !isTSMode)
		{
			//skip epochs after RTK reset between verify groups
			if(ss._verifyNumberOfEpochsToSkipBetweenGroups>0)
			{
				// Epochs right after the RTK reset are dropped, and the count taken above is
				// undone so they appear nowhere.
				ss._verifyNumberOfEpochsToSkipBetweenGroups--;
				this._accepted_epoch_count--;
				return false;
			}
			
			_isInResetRTK=false;
			_isResultReady=false;
			
			if(_verifyGroups.isEmpty())
			{
				EpochAverager firstGroup=new EpochAverager();
				firstGroup.setShouldStoreEpochs(true);
				_verifyGroups.add(firstGroup);
			}
			
			EpochAverager group=_verifyGroups.get(_verifyGroups.size()-1);
			
			// A group fills up to _verifyNumberOfEpochsInGroup epochs. The epoch arriving when the
			// group is full triggers the check and is not added.
			if(group.size()<ss._verifyNumberOfEpochsInGroup)
			{
				group.average(epoch);
				ret=false;
			}
			else
			{
				GPSEpoch groupResult=group.getResultPosition();
				ConvertAndFormat cvt=ConvertAndFormat.getInstance();
				Coordinate groupCoord=groupResult.getCoordinate();
				cvt.toCWSGrid(groupCoord);
				
				//every epoch of the group must be within tolerance of the group average
				boolean isGroupAccepted=true;
				// Each stored epoch must lie within the tolerance in N and E and within three
				// times the tolerance in height. With 0.02, an offset of dn 0.015 and dalt 0.05
				// passes and de 0.025 fails. A failure removes the group and moves its epochs from
				// accepted to rejected.
				for(GPSEpoch groupEpoch : group.getEpochs())
				{
					Coordinate c=groupEpoch.getCoordinate();
					cvt.toCWSGrid(c);
					
					double dn=Math.abs(c.n()-groupCoord.n());
					double de=Math.abs(c.e()-groupCoord.e());
					double dalt=Math.abs(c.alt()-groupCoord.alt());
					double tolerance=ss._verifyGroupTolerance;
					
					if(dn>tolerance || de>tolerance || dalt>tolerance*3.0)
					{
						int groupSize=group.size();
						_verifyGroups.remove(_verifyGroups.size()-1);
						surveySound("General.rejectEpochByVerifyRingtone");
						this._accepted_epoch_count-=groupSize;
						this._rejected_epoch_count+=groupSize;
						isGroupAccepted=false;
						break;
					}
				}
				
				ret=false;
				
				if(isGroupAccepted)
				{
					if(_verifyGroups.size()<ss._verifyNumberOfGroups)
					{
						//start next group after RTK reset
						EpochAverager nextGroup=new EpochAverager();
						// The triggering epoch was counted but not averaged, so the count is
						// undone. Then an RTK reset starts an independent group and the next 3
						// epochs are skipped.
						nextGroup.setShouldStoreEpochs(true);
						this._accepted_epoch_count--;
						_verifyGroups.add(nextGroup);
						ReceiverModel.getInstance().resetRTK();
						ss._verifyNumberOfEpochsToSkipBetweenGroups=3;
						_isInResetRTK=true;
					}
					else
					{
						// The final result averages the group means, so each group weighs one
						// whatever its size. Each mean must then agree with the total within
						// _verifyTolerance, with three times that in height. A failure discards
						// all groups, zeroes the accepted count and adds their epochs to rejected.
						_result_position=new EpochAverager();
						_result_position.setShouldStoreEpochs(true);
						
						int groupsEpochCount=0;
						for(EpochAverager verifyGroup : _verifyGroups)
						{
							TSEpoch verifyGroupResult=verifyGroup.getResultPosition();
							_result_position.average(verifyGroupResult);
							groupsEpochCount+=verifyGroup.size();
						}
						
						Coordinate resultCoord=_result_position.getResultPosition().getCoordinate();
						cvt.toCWSGrid(resultCoord);
						
						//every group average must be within tolerance of the total average
						boolean areGroupsAccepted=true;
						for(EpochAverager verifyGroup : _verifyGroups)
						{
							Coordinate c=verifyGroup.getResultPosition().getCoordinate();
							cvt.toCWSGrid(c);
							
							double dn=Math.abs(c.n()-resultCoord.n());
							double de=Math.abs(c.e()-resultCoord.e());
							double dalt=Math.abs(c.alt()-resultCoord.alt());
							double tolerance=ss._verifyTolerance;
							
							if(dn>tolerance || de>tolerance || dalt>tolerance*3.0)
							{
								_verifyGroups.clear();
								surveySound("General.rejectEpochByVerifyRingtone");
								this._accepted_epoch_count=0;
								this._rejected_epoch_count+=groupsEpochCount;
								areGroupsAccepted=false;
								break;
							}
						}
						
						if(areGroupsAccepted)
						{
							_isResultReady=true;
							ret=true;
						}
					}
				}
			}
		}
		else
		{
			// Outside verification any accepted epoch makes the average storable.
			_isResultReady=true;
			
			if(SurveyDebug.shouldWriteSurveyDebug()) 
			{
				SurveyDebug.writeSurveyDebug("epoch sol.type="+epoch.solution_type);
				SurveyDebug.writeSurveyDebug(String.format(Locale.US,"epoch hrms=%1$.4f vrms=%2$.4f",epoch.rms_h,epoch.rms_v));
			}
			
			_result_position.average(epoch);
		
			if(SurveyDebug.shouldWriteSurveyDebug()) 
			{	
				Coordinate c=_result_position._result_position.getCoordinateLatLon();
				if(c!=null)
				{
					SurveyDebug.writeSurveyDebug("result averaged="+
												 c.lat()+","+c.lon()+","+c.alt());
				}
			}
			
			if(isGNSSMode || isJMATE)
			{	
				// A GNSS or JMATE survey completes when accepted ≥ _occupationTimeRTK (10
				// completes on the 10th). A value of 0 or below never completes here and waits for
				// a manual stop.
				if(ss._occupationTimeRTK>0 && this._accepted_epoch_count>=ss._occupationTimeRTK) 
					ret=true;
				else
					ret=false;
				
				// Movement is only judged with fixed-only epochs and detection on. A spread over
				// 0.25 raises the flag until the user has been informed.
				if(ss.isDetectRoverMovement() && ss._useEpochs==SurveySettings.EpochFilter.FIXED_ONLY)
				{
					if(_isRoverMoveInformed==false)
					{
						double max_movement=_result_position.getMaxMovement();
						if(!Double.isNaN(max_movement) && max_movement>0.25)
						{
							_isRoverMoved=true;
						}
					}
				}
				
				//if lift and tilt activated 
				if(isLiftAndTiltActivated() && this._accepted_epoch_count>=0 && !_isLiftAndTiltAnyEpochCollectedSoundPlayed)
				{
					// The counter was just incremented, so this sound plays on the first accepted
					// epoch of each activation.
					surveySound("General.liftAndTiltAnyEpochColected");
					_isLiftAndTiltAnyEpochCollectedSoundPlayed=true;
				}
				
				if(isLiftAndTiltActivated() && ret && !_isLiftAndTiltAllEpochsCollectedSoundPlayed)
				{
					surveySound("General.liftAndTiltAllEpochsColected");
					_isLiftAndTiltAllEpochsCollectedSoundPlayed=true;
				}
			}
			else
			{	
				// Any other device, such as a total station, completes on its first accepted
				// epoch.
				if(this._accepted_epoch_count>0)
					ret=true;
				else
					ret=false;
			}
		}
	
		//compare results against RTPK fixed results
		if(!isTSMode && (ss._RTPKTime>0 && ss._RTPKFixMode==SurveySettings.RTPKFixMode.COMPARE_FIXED))
		{
			// In COMPARE_FIXED mode completion also needs an RTPK result that agrees with the RTK
			// result.
			if(ret)
				ret=setResultsFromRTPKAndRTK();
		}
		
		//for LiftAndTilt the outcome is given by _isLT_Stop
		if(isLiftAndTiltActivated()) 
		{
			// With lift and tilt active, the pole-movement stop state alone decides completion,
			// overriding both the occupation and the RTPK checks.
			ret=_isLT_Stop;
		}
				
		if(SurveyDebug.shouldWriteSurveyDebug()) 
		{	 
			SurveyDebug.writeSurveyDebug("isSurveyOver="+ret);
		}
		
		if(ret)
		{
			return ret;
		}
		
		// Completed epochs get no accept sound; their completion sound is played when the survey
		// stops.
		surveySound("General.acceptEpochRingtone");

		
		return false;
	}
	
	/**
	 * update receiver file name 
	 */
	public void updateRecieverFileName(ResultListener rl)
	{
		// The listener is stored before the busy check, so a call made while a read runs gets that
		// read's result, because the posted code reads the field when it runs.
		_updateRecieverFileNameListener=rl;	
		
		if(_isReadingFileList) {
			return ;
		}
		
		_h= new Handler();
		(new Thread(new Runnable() { 
			public void run()
			{
				SurveySettings ss=SurveySettings.getInstance();
				ReceiverModel receiver=ReceiverModel.getInstance();
				
				// The file list is read, and the next free name generated, only when a file with
				// the current name already exists. Otherwise the current name is reported
				// unchanged.
				if(receiver.isFileExist(ss._fileName)) 
				{
					_isReadingFileList=true;
					
					String[] files_list=receiver.getListOfFiles();
					_log_files=receiver.getFileListInfo(files_list);
					
					ss.setReceiverFilesAndGenerateNextFileName(_log_files);
				}
				//callback ok
				
				_h.post(new Runnable() {
		            @Override
		            public void run() {
		            	String currentFileName=SurveySettings.getInstance()._fileName;
		            	// The busy flag is cleared on the handler's thread just before the
		            	// listener runs.
		            	_isReadingFileList=false;
		 			   if(_updateRecieverFileNameListener!=null)
		 				  _updateRecieverFileNameListener.resultOK(currentFileName);
		            }
		        });
			}}
		)).start();
	}

	/**
	 * update elevation mask 
	 */
	public void updateElevationMask(ResultListener rl)
	{
		// Reads the elevation mask off the calling thread and reports it as text through _h2.
		_updateElevationMaskNameListener=rl;	
		
		_h2= new Handler();
		(new Thread(new Runnable() { 
			public void run()
			{
				_elevation_mask=ReceiverModel.getInstance().getElevationMask();
				
				//callback ok
				_h2.post(new Runnable() {
		            @Override
		            public void run() {
		 			   if(_updateElevationMaskNameListener!=null)
		 				   _updateElevationMaskNameListener.resultOK(""+_elevation_mask);
		            }
		        });
			}}
		)).start();
	}
	
	/**
	 * update antenna button text 
	 */
	public void updateAntennaButton(boolean antennaCase,Button btn,View.OnClickListener listener)
	{
		// Sets the button text to antenna name, height and height type, for example
		// "Unknown\n1.500 vert." followed by " +" and the vertical offset when offsets are shown.
		// The name is "Unknown" when the antenna database has no entry for the ID.
		SurveySettings ss=SurveySettings.getInstance();
		ss.updateAntennaHeight(antennaCase);
		
		ConvertAndFormat cvt=ConvertAndFormat.getInstance();
		String hs=cvt.heightToStringWithUnits(ss.getAntennaHeight(antennaCase));
		
		AntennaDB adb=AntennaDB.getInstance();
		
		AntennaParameters ap=adb.getParametersForAntenna(ss.getAntennaID(antennaCase));
		
		String name="Unknown";
		if(ap!=null)
			name=ap.name;
		
		boolean antennaVertical=(ss.getAntennaHeightType(antennaCase)==SurveySettings.AntennaHeightType.VERTICAL);
		
		String text=name+"\n"+hs+" "+__(antennaVertical?"vert.":"slant");
		
		if(antennaVertical && cvt.isShowAntennaVerticalOffsets())
		{
			String vo=cvt.heightToStringWithUnits(ss.getAntenaVerticalHeightOffset(antennaCase));
			text=text+" +"+vo;
		}
		
		btn.setText(text);
		
		if(listener!=null)
			btn.setOnClickListener(listener);
}
	public void analyzeSessionInfo(ResultListener rl)
	{
		// Runs getSessionInfo on a worker thread, because it queries the receiver, and posts the
		// info text through _h3.
		_sessionInfoResultListener=rl;	
		
		_h3= new Handler();
		(new Thread(new Runnable() { 
			public void run()
			{
				_sessionInfo=getSessionInfo().info;
				
				//callback ok
				_h3.post(new Runnable() {
		            @Override
		            public void run() {
		 			   if(_sessionInfoResultListener!=null)
		 				   _sessionInfoResultListener.resultOK(_sessionInfo);
		            }
		        });
			}}
		)).start();
	}
	/**
	 * Rebuilds a session the receiver may still be running from its stored notes. A base session
	 * returns at once with its info text. Settings are restored, and _isInSession set, only when
	 * the receiver's current log file matches the notes' file name and surveyMode is not empty.
	 * Otherwise info stays empty or describes plain logging.
	 */
	public SessionInfo getSessionInfo()
	{
		SurveySettings ss=SurveySettings.getInstance();
		// Cleared first, so it is true only when the matching session below is recognised.
		ss._isInSession=false;
				
		ReceiverModel sm=ReceiverModel.getInstance();
		
		SessionInfo sio=new SessionInfo();
		
		SurveyInfoNotes sin=sm.readNotes();
		
		if(sin!=null && sin.stopAndGo!=null)
		{
			sio.isSNG=sin.stopAndGo.equals("yes");
			sio.isRTKBase=sin.stopAndGo.equals("rtkbase");
			sio.isRTKRover=sin.stopAndGo.equals("rtkrover");
			
			String point_name="";
			if(sio.isSNG || sio.isRTKBase || sio.isRTKRover)
			{
				point_name=sin.pointName;
			}
			
			if(sio.isRTKBase)
			{			
				sio.info=String.format(__("RTK Base %s is working..."),new Object[]{point_name});
				return sio;
			}
			
			//logging file in progress
			String log_file_name=sm.getReceiverLogFileName();
			if(log_file_name!=null && log_file_name.length()>0)
			{				
				String info_file=String.format(__("Logging to file %s is in progress!"),new Object[]{log_file_name});
				
				String file_name_notes=sin.fileName;
				 
				if(file_name_notes!=null && file_name_notes.length()>0)
				{
					if(sin.surveyMode!=null && sin.surveyMode.length()>0)
					{
						if(sin.fileName.equals(log_file_name))
						{
							ss._isInSession=true;
		
							if(sio.isSNG)
							{
								info_file=String.format(__("Stop&Go logging to file %1$s is in progress!"),new Object[]{log_file_name});
								ss._surveyType=SurveyType.STOP_AND_GO;
							}
							else if(sin.surveyMode.equals("Trajectory")) 
							{
								info_file=String.format(__("Trajectory %1$s logging to file %2$s is in progress!"),new Object[]{point_name,log_file_name});
								ss._surveyType=SurveyType.TRAJECTORY;
							}
							else
							{
								// Static sessions restore the post-processing occupation time and
								// show the time left. If the receiver clock is already past the
								// end, the text shows the time elapsed since the end, marked as
								// overwriting.
								int occupationTime=0;
								try {
									occupationTime=Integer.parseInt(sin.occupationTime);
									ss._occupationTimePP=occupationTime;
								} catch (NumberFormatException e) {
									occupationTime=0;
								}
								
								String t_end=sin.endTime;
								String t_now=sm.getSessionCurrentTime();
															
								long ti_end=SurveyInfoNotes.parseSessionTime(t_end);
								long ti_now=SurveyInfoNotes.parseSessionTime(t_now);
								
								String info_str;
								long remaining;
								if(ti_now>ti_end)
								{
									remaining=ti_now-ti_end;
									info_str=this.timeFormatted(remaining);
									
									info_file=String.format(__("Static %1$s logging to file %2$s is in progress!\n%3$s overwriting!"),
											new Object[]{point_name,log_file_name,info_str});
								}
								else
								{
									remaining=ti_end-ti_now;
									info_str=this.timeFormatted(remaining);
									
									info_file=String.format(__("Static %1$s logging to file %2$s is in progress!\n%3$s remain"),
											new Object[]{point_name,log_file_name,info_str});
								}
								
								// Rebuilds the local end time from the receiver's remaining
								// seconds; for example, 600 s left gives now + 600 s. The start is
								// the end minus the occupation time, so the elapsed and remaining
								// displays continue the original session.
								Date d=new Date(System.currentTimeMillis()+(ti_end-ti_now)*1000);
								
								ss._endTime=d;
								
								int acceptedEpochCount=ss._isRTKMode?ss._occupationTimeRTK:ss._occupationTimePP;
								
								ss._startTime=new Date(ss._endTime.getTime()-acceptedEpochCount*1000L);
								
								ss._surveyType=SurveyType.STATIC;
							}
												
							// Restores the logging rate and antenna from the notes. A number that
							// cannot be parsed skips the rest of this block but keeps the values
							// set above.
							try {
								ss._FileLoggingRate=Float.parseFloat(sin.loggingRate);
								String antennaID=sin.antennaID;
								
								double antennaHeight=Double.parseDouble(sin.antennaHgt.trim().replace(',', '.'));
								SurveySettings.AntennaHeightType antennaHeightType=(sin.antennaHgtType.equals("s") ? SurveySettings.AntennaHeightType.SLANT : 
																							 SurveySettings.AntennaHeightType.VERTICAL);
			
								AntennaDB adb=AntennaDB.getInstance();
								AntennaParameters antparms=adb.getParametersForAntenna(antennaID);
								
								double verticalOffset=0;
								if(antparms!=null)
									verticalOffset=antparms.verticalOffset;
								
								ss.setAntenna(sio.isRTKBase,antennaID, antennaHeight, antennaHeightType, verticalOffset, ss.getAntenaUseVerticalHeightOffset(sio.isRTKBase));
							} catch (NumberFormatException exc) {
								exc.printStackTrace();
							}
							
							ss._fileName=log_file_name;
							sio.info=info_file;
						}
					}
				}
			}
		}
		
		return sio;
	}
	
	/**
	 * Formats a duration in seconds. 45 gives "45seconds", 125 gives "2min. 5sec.", any value with
	 * one hour gives "1hour" plus minutes (3725 gives "1hour 02mins"), and 7384 gives "02:03:04".
	 * The localized patterns come from __().
	 */
	public String timeFormatted(long s)
	{
		String formatted;
		
		// Time is in seconds
		int seconds = (int) s % 60;
		int minutes = (int) (s / 60) % 60;
        int hours   = (int) s / 3600;
        
        if(hours==0 && minutes==0)
        	formatted = String.format(__("%02dseconds"), seconds);
        else
        	if(hours==1)
				 formatted = String.format(__("1hour %02dmins"), minutes);
			else
				if(hours==0)
        			formatted = String.format(__("%1$dmin. %2$dsec."),minutes,seconds);
				else
					formatted = String.format(Locale.US, "%02d:%02d:%02d", hours,minutes,seconds);

		return formatted;
	}

    /**
     * Milliseconds since SurveySettings._startTime. It needs that time to be set, which
     * computeStartAndStopTimes, initSurveyAverageVariables and resetSurveyValues do.
     */
    public long getTimeDifference()
    {
        SurveySettings settings = SurveySettings.getInstance();
        Date startTime = settings._startTime;
        long diffInMiliSeconds = (new Date(System.currentTimeMillis())).getTime() - startTime.getTime();
        return diffInMiliSeconds;
    }

    /**
     * An occupation time of -1 means the survey runs until stopped manually.
     */
    public boolean isOccupationTimeUntillStoppedManually()
    {
        SurveySettings settings = SurveySettings.getInstance();
        int occupationTime = settings._isRTKMode ? settings._occupationTimeRTK : settings._occupationTimePP;
        if(occupationTime == -1)
            return true;
        return false;
    }

    /**
     * Wall-clock milliseconds left in the occupation, negative once past. For example, 60 s with
     * 45 s elapsed gives 15000.
     */
    public long getRemainTime()
    {
        long diffInMiliSeconds = getTimeDifference();
        SurveySettings settings = SurveySettings.getInstance();
        int occupationTimeInSeconds = settings._isRTKMode ? settings._occupationTimeRTK : settings._occupationTimePP;
        return occupationTimeInSeconds * 1000 - diffInMiliSeconds;
    }

    /**
     * Time left in RTK mode, in milliseconds, counted from accepted epochs rather than the clock.
     * An epoch counts 1000 ms, or 200 ms in 5 Hz mode. Plain occupation is seconds × 1000 minus
     * accepted × epoch time; verification is groups × epochs per group × epoch time minus the
     * same. For example, 3 × 10 at 1 Hz with 12 accepted gives 18000. RTK type returns 1, so
     * surveyingInThread never ends on time.
     */
    public long getRemainTimeRTK()
    {
        SurveySettings settings = SurveySettings.getInstance();
        if (settings._surveyType == SurveySettings.SurveyType.RTK)
        {
            return 1;
        }
        int occupationTimeSeconds = settings._isRTKMode ? settings._occupationTimeRTK : settings._occupationTimePP;
        int epoch_time_msec = 1000;
        if(settings._is5HzMode)
            epoch_time_msec = 200;
        if(settings._verifyMode)
        {
            occupationTimeSeconds = settings._verifyNumberOfGroups*settings._verifyNumberOfEpochsInGroup;
            occupationTimeSeconds *= epoch_time_msec;
        }
        else
        {
            occupationTimeSeconds *= 1000;
        }

        occupationTimeSeconds -= _accepted_epoch_count*epoch_time_msec;
        return occupationTimeSeconds;
    }

    /**
     * Builds "D days H hours M minutes S seconds" from resource strings, leaving out leading zero
     * units but keeping zeros after the first non-zero one. For example, 3605000 ms gives "1 hours
     * 0 minutes 5 seconds ". Negative input, zero or a null context give an empty string.
     */
    public String getTimeDifferenceString(Context context, long diffInMSec)
    {
        String diffStr = "";
        if (diffInMSec < 0)
            return "";

        long diffInSeconds = diffInMSec / 1000;
        long seconds = diffInSeconds % 60;
        long minutes = (diffInSeconds / 60) % 60;
        long hours = (diffInSeconds / 3600) % 24;
        long days = diffInSeconds / 86400;

        if (context != null)
        {
            String seconds_literal = context.getString(R.string.seconds);
            String minutes_literal = context.getString(R.string.minutes);
            String hours_literal = context.getString(R.string.hours);
            String days_literal = context.getString(R.string.days);
            String day_and_hour = "";
            if (days > 0)
            {
                day_and_hour = String.valueOf(days) + " " + days_literal + " ";
            }
            if (hours > 0 || days > 0)
            {
                day_and_hour += String.valueOf(hours) + " " + hours_literal + " ";
            }
            if (minutes > 0 || hours > 0 || days > 0)
            {
                day_and_hour += String.valueOf(minutes) + " " + minutes_literal + " ";
            }
            diffStr = day_and_hour;

            if(seconds > 0 || minutes > 0 || hours > 0 || days > 0)
            {
                diffStr += String.valueOf(seconds) + " " + seconds_literal + " ";
            }
        }

        return diffStr;
    }

    /**
     * Shows an occupation time in its largest whole unit. 3600 gives the "hour" string, 7200 gives
     * "2" joined to the hours string, 60 gives "minute", 300 gives "5" plus minutes, and 90 gives
     * "90 seconds". 0 passes the hours test and gives "0" plus hours.
     */
    public String formatTime(Context context, int occsec)
    {
        if(context == null)
            return "";
        if(occsec == 3600)
            return context.getString(R.string.hour);
        if(occsec % 3600 == 0)
        {
            return occsec / 3600 + context.getString(R.string.hours);
        }
        if(occsec == 60)
            return context.getString(R.string.minute);
        if(occsec % 60 == 0)
        {
            return occsec / 60 + context.getString(R.string.minutes);
        }
        return String.format(Locale.getDefault(), "%d %s", occsec, context.getString(R.string.seconds));
    }

    /**
     * Sets wall-clock start and end times from the active occupation time. Only a STATIC
     * post-processing survey also reads the receiver clock, which gives session strings used to
     * program the receiver. That read fails on a null or non-positive time; every other case
     * returns true with empty session strings.
     */
    public boolean computeStartAndStopTimes(SurveyType surveyType) {
        SurveySettings settings = SurveySettings.getInstance();
        int occupTimeSeconds = 0;
        if(settings._isRTKMode)
            occupTimeSeconds = settings._occupationTimeRTK;
        else
            occupTimeSeconds = settings._occupationTimePP;

        settings._startTime = new Date(System.currentTimeMillis());
        settings._endTime = new Date(settings._startTime.getTime() + occupTimeSeconds*1000);

        settings._startsessiontime = "";
        settings._endsessiontime = "";

        if (surveyType == SurveyType.STATIC)
        {
            if (settings._isRTKMode == false)
            {
                settings._startsessiontime = ReceiverModel.getInstance().getSessionCurrentTime();
                if(settings._startsessiontime == null)
                    return false;
                long st = SurveyInfoNotes.parseSessionTime(settings._startsessiontime);
                if(st <= 0)
                    return false;
                st += occupTimeSeconds;
                settings._endsessiontime = SurveyInfoNotes.formSessionTimeString(st);
            }
        }

        return true;
    }

    /**
     * Programs the receiver to close its file at _endsessiontime, so it must follow
     * computeStartAndStopTimes.
     */
    public boolean programSessionToCloseFile() {
        SurveySettings settings = SurveySettings.getInstance();
        return ReceiverModel.getInstance().sessionStopFileAtTime(settings._endsessiontime);
    }

    /**
     * Programs the receiver to end the current point at _endsessiontime.
     */
    public boolean programSessionToStopPoint() {
        SurveySettings settings = SurveySettings.getInstance();
        String pointName = SurveySettings.getInstance()._pointName;
        return ReceiverModel.getInstance().sessionStopPointAtTime(settings._endsessiontime, pointName);
    }

    public boolean programSessionToClear() {
        return ReceiverModel.getInstance().sessionClear();
    }

    /**
     * Writes the receiver's start events. The point name is included only when the current
     * settings type is STOP_AND_GO or RTK. In the new format a slant height is written as "1.500s"
     * and a vertical one as "1.500+0.060" when the offset exceeds 1 mm. The old format converts
     * slant to vertical through the antenna database (NaN becomes 0) or adds the offset, giving
     * "1.560". Codes are written as "CODE,feature=value,..."; feature values are left out when
     * there is no code.
     */
    public boolean writeStartEvents(SurveyType type) {
        ReceiverModel receiver = ReceiverModel.getInstance();
        SurveySettings settings = SurveySettings.getInstance();

        String pointName = settings._surveyType == SurveyType.STOP_AND_GO || settings._surveyType == SurveyType.RTK ?
                settings._pointName : null;
        boolean isStatic = type == SurveyType.STATIC;
        String antennaID = settings.getAntennaID(false);
        double antennNoneHeight = settings.getAntennaHeight(false);
        double verticalHeightOffset = settings.getAntenaVerticalHeightOffset(false);
        boolean isSlant = settings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT;
        String antennaHeightRover;
        if(settings.isWriteEventsInNewFormat())
        {
            if(isSlant)
                antennaHeightRover = String.format(Locale.US, "%.3f", antennNoneHeight) + "s";
            else
            if(Math.abs(verticalHeightOffset) > 0.001)
                antennaHeightRover = String.format(Locale.US, "%1$.3f+%2$.3f", antennNoneHeight, verticalHeightOffset);
            else
                antennaHeightRover = String.format(Locale.US, "%.3f", antennNoneHeight);
        }
        else
        {
            if (isSlant) {
                //get parameters height from antennna id
                AntennaParameters antennaParameters = AntennaDB.getInstance().getParametersForAntenna(antennaID);
                if (antennaParameters != null)
                    antennNoneHeight = antennaParameters.computeVerticalFromSlant(antennNoneHeight);
                if (Double.isNaN(antennNoneHeight)) {
                    antennNoneHeight = 0.0;
                }
            }
            else
            {
                antennNoneHeight += verticalHeightOffset;
            }
            antennaHeightRover = String.format(Locale.US, "%.3f", antennNoneHeight);
        }

        String codes = "";
        if(settings._pointCode != null)
        {
            codes += settings._pointCode;
            if(settings._pointFeatureCodeValues != null && settings._pointFeatureCodeValues.length > 0)
            {
                for(FeatureCodeFeatureValue val : settings._pointFeatureCodeValues)
                {
                    codes += "," + val.feature + "=" + val.value;
                }
            }
        }

        return receiver.writeStartEvents(isStatic, antennaID, antennaHeightRover, pointName, settings._pointDescription, codes);
    }

    /**
     * Reads the base parameters from the receiver and takes the matching base from the job,
     * storing it there if it is new.
     */
    public boolean readRTKBaseParameters()
    {
        // Skip if read less than 1.5 seconds ago.
        if (_lastReadRTKBaseParameters != null && (new Date()).getTime() - _lastReadRTKBaseParameters.getTime() < 1500)
            return false;
        // Builds a base from the rover's current base parameters. When it has a position and a
        // GUID different from the held base, the job's base with a GUID built from its coordinates
        // is reused, or the new base is stored, and the result is true. Otherwise the result is
        // true only while some base is already held.
        RoverRTKBaseParameters roverRTKParameters = ReceiverModel.getInstance().getRoverRTKBaseParameters();
        RTKBase l_base = new RTKBase(roverRTKParameters);
        if (l_base.hasPosition)
        {
            BaseGUID l_parameters_guid = l_base.guid;
            if (l_parameters_guid != null)
            {
                if (_base == null || _base.guid == null || !_base.guid.equals(l_parameters_guid) || _base.hasPosition == false)
                {
                    JobDB jobDB = JobDB.getInstance();
                    RTKBase baseFromDB = jobDB.findRTKBaseByGUID(new BaseGUID(l_base.latitude, l_base.longitude, l_base.altitude));
                    if (baseFromDB != null)
                    {
                        _base = baseFromDB;
                    }
                    else {
                        _base = l_base;
                        jobDB.storeRTKBase(l_base);
                    }
                    return true;
                }
            }
        }
        if (_base != null)
            return true;
        return false;
    }


    /**
     * Check CS string from receiver and current from job.
     * @return 2 if the job uses an RTCM3 reference frame and the receiver's CS name differs from it, else 0.
     */
    public int checkRTCM3CS() {
        // Compares the receiver's RTCM3 CS name with the job's RTCM3 CS id after removing "[VRS]"
        // and trimming, so "ETRS89 [VRS]" matches "ETRS89". The raw receiver string is stored
        // either way, and an empty receiver name counts as a match.
        ConvertAndFormat cnvFrm = ConvertAndFormat.getInstance();
        if (cnvFrm.getReferenceFrame() != null && cnvFrm.getReferenceFrame().isRTCM3()) {
            ReceiverModel receiverModel = ReceiverModel.getInstance();
            String strFromRec = receiverModel.getCoordinateSystemInfo();
            cnvFrm.setRTCM3CSInfo(strFromRec);
            String s1 = RTCM3CSExtractor.ParseCSNameFromReceiver(strFromRec);
            if(s1 != null && s1.length() != 0)
            {
                String s2t = "";
                if(cnvFrm.getRTCM3CSID() != null)
                    s2t = cnvFrm.getRTCM3CSID().toString();
                String s2 = "";
                if(s2t != null)
                    s2 = s2t.replace("[VRS]", "").trim();
                if(!(s1.replace("[VRS]", "").trim().equals(s2)))
                    return 2; //error
            }
        }
        return 0;
    }

    /**
     * Clears the current base and, unless surveying with a total station, resets the receiver's
     * previous base parameters and RTK.
     */
    public boolean resetPreviousRTKBaseParameters()
    {
        // Forces a fresh RTCM3 counter read and a new base lookup in the next survey.
        _RTCM3CSResetCount = -1;
        _isRTCM3CSReset = false;

        _base = null;
        if(ReceiverModel.getSurveyingDevice() != ReceiverModel.SurveyingDevice.TS)
        {
            ReceiverModel receiver = ReceiverModel.getInstance();
            boolean ok = receiver.resetPreviousRTKBaseParameters();
            // resetRTK is evaluated first, so both receiver resets are always sent. The result is
            // true only if both succeed.
            ok = receiver.resetRTK() && ok;
            return ok;
        }
        return true;
    }

    /**
     * Entry point for stopping. A call arriving while a stop is in progress clears the guard and
     * returns without stopping again. The status is set to stopped after stopSurvey2 returns,
     * including when it paused for a confirmation.
     */
    public void stopSurvey ()
    {
        if (_isInStoppingSurvey)
        {
            _isInStoppingSurvey = false;
            return;
        }
        _isInStoppingSurvey = true;
        stopSurvey2();
        _survey_status = ESurveyMode.ESM_STOPPED;
        _isInStoppingSurvey = false;
    }

    /**
     * Finishes or pauses the survey. It notifies stopping, may start RTPK, waits for the IMU
     * result, and decides whether data exists. It then reports already stopped or no data, or
     * pauses for RTPK, confirmation, compare or cut-fill screens. Otherwise it stores through
     * stopPointSurveying, plays the matching sound, resets the type and notifies stopped.
     */
    public void stopSurvey2() {
        SurveySettings settings = SurveySettings.getInstance();
        if(SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey settings._pointName=" + settings._pointName);

        boolean surveyConfirmation = _survey_info_mode == SurveyInfoMode.SURVEY_CONFIRMATION;
        boolean stakeoutConfirmation = _survey_info_mode == SurveyInfoMode.STAKEOUT_CONFIRMATION;

        if(!surveyConfirmation && !stakeoutConfirmation && !surveyConfirmation)
            setSurveyInfoModeStoppingSurvey();

        if(_surveyStatusChangeListener != null) {
            _surveyStatusChangeHandler.post(new Runnable() {
                @Override
                public void run() {
                    SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                    if(listener != null)
                        listener.SurveyStopping();
                }
            });
        }

        // If compare mode has no RTPK position yet, RTPK is started here. The epoch count is reset
        // only when no job is running, so a job can start at once.
        if(!_RTPKRunByStopButton && settings._RTPKTime > 0 && settings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED) {
            if (_result_position_rtpk == null
                    || (!_result_position_rtpk.isHasBLHCoordinate() && !_result_position_rtpk.isHasNEHCoordinate())) {
                // no RTPK result yet: run RTPK from the stop button
                _RTPKRunByStopButton = true;
                if(!_isRTPKStart)
                    _lastRTPKEpochCount = 0;
                processRTPK();
            }
        }

        // STATIC and remote surveys need a ready averaged result to be storable; other types
        // always are.
        boolean storeEnabled = settings._surveyType == SurveyType.STATIC || settings._surveyType == SurveySettings.SurveyType.REMOTE_TS ? hasCurrentEpoch() : true;

        boolean useIMU = settings._useIMU != SurveySettings.IMUMode.OFF && !settings._isLiftAndTiltMode;
        // Without a result, an IMU survey may still be finishing. A manual survey is told to stop,
        // then the IMU status is polled up to 200 times at 50 ms (10 s) until processWithIMU
        // reports Fixed or an error.
        if (useIMU && !storeEnabled)
        {
            ReceiverModel receiverModel = ReceiverModel.getInstance();
            if (!settings._imuAutoStop)
            {
                ReceiverModel.getInstance().stopIMUSurveySwingManual();
                if(SurveyDebug.shouldWriteSurveyDebug())
                    SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey stopIMUSurveySwingManual sent");
            }
            //Get imu messages and check for event
            for(int i=0; i<200; i++) {
                if(processWithIMU(receiverModel.getIMUData())) {
                    if(SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey processWithIMU returns true");
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // Re-evaluated for STATIC only; every other type becomes storable.
            storeEnabled = settings._surveyType == SurveySettings.SurveyType.STATIC ? hasCurrentEpoch() : true;
        }
        if(useIMU && !settings._isLiftAndTiltMode && !settings._debugIMU)
        {
            ReceiverModel.getInstance().stopIMUMessages();
        }
        if(SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey hasData=" + storeEnabled);

        // In compare mode, an RTK result without an RTPK result is not yet storable, so no
        // completion sound plays.
        if(settings._RTPKTime > 0 && settings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED && hasCurrentEpoch() && !hasCurrentRTPKEpoch())
        {
            storeEnabled = false;
        }

        if(storeEnabled)
            surveySound("General.completeRingtone");

        // A second stop outside the confirmation modes is reported as an error. In the
        // confirmation modes the status is already stopped, and continuing stores the paused
        // point.
        if(getSurveyStatus() == ESurveyMode.ESM_STOPPED && !surveyConfirmation && !stakeoutConfirmation) {
            if (_surveyStatusChangeListener != null) {
                _surveyStatusChangeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                        if (listener != null)
                            listener.SurveyStoppingError(R.string.error_survey_already_stopped);
                    }
                });
            }
            setSurveyInfoModeSurvey();
            return;
        }

        if(SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey hasCurrentEpoch=" + hasCurrentEpoch());

        if (settings._isRTKMode && settings._surveyType == SurveyType.STATIC)
        {
            // An RTK STATIC survey without an RTK result stops without storing. The message says
            // whether hybrid RTK data is ready, verification is unfinished, or there is no data,
            // with an IMU error in IMU mode.
            if(!hasCurrentEpoch())
            {
                stopPointSurveying(false);
                if (_surveyStatusChangeListener != null) {
                    _surveyStatusChangeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (_surveyStatusChangeListener != null) {
                                if (isHybridRTKReady()) {
                                    _surveyStatusChangeListener.SurveyStoppingError(R.string.hibrid_rtk_data_collected);
                                } else if(settings._verifyMode && isVerifyIntermediateResultReady()) {
                                    _surveyStatusChangeListener.SurveyStoppingError(R.string.verify_in_not_finished);
                                } else {
                                    if (settings._useIMU == SurveySettings.IMUMode.OFF)
                                        _surveyStatusChangeListener.SurveyStoppingError(R.string.error_no_data_collected);
                                    else
                                        _surveyStatusChangeListener.SurveyStoppingError(R.string.imu_error);
                                }
                            }
                        }
                    });
                }
                setSurveyInfoModeSurvey();
                return;
            }
            else
            if(settings._RTPKTime > 0 && settings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED && hasCurrentEpoch() && !hasCurrentRTPKEpoch())
            {
                // The RTK result exists but RTPK has not agreed yet, so the survey pauses in
                // confirmation mode instead of storing.
                pausePointSurveying();
                if (_surveyStatusChangeListener != null) {
                    _surveyStatusChangeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                            if (listener != null) {
                                listener.SurveyStoppingError(R.string.rtk_only_data_collected);
                            }
                        }
                    });
                }
                return;
            }
        }

        if (settings._isRTKMode && settings._surveyType == SurveyType.TRAJECTORY)
        {
            // The trajectory check looks at the vertices held in _current_trajectory.
            if(!hasCurrentTrajectoryEpoch())
            {
                stopPointSurveying(false);
                if (_surveyStatusChangeListener != null) {
                    _surveyStatusChangeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                            if (listener != null) {
                                listener.SurveyStoppingError(R.string.error_no_data_collected);
                            }
                        }
                    });
                }
                setSurveyInfoModeSurvey();
                return;
            }
        }

        // Which confirmation applies: point confirmation for RTK survey points, stakeout
        // confirmation for stakeout points, or comparison for survey points.
        // _isClearConfirmPointSurvey makes point confirmation a one-time setting.
        boolean confirmPointSurvey =  !settings._isSurveyingInStakeout && settings._surveyType == SurveyType.STATIC && settings._isRTKMode && settings._isConfirmPointSurvey;
        boolean confirmPointStakeout =  settings._isSurveyingInStakeout && settings._surveyType == SurveyType.STATIC && settings._isConfirmPointStakeout;
        boolean compare =  !settings._isSurveyingInStakeout && settings._surveyType == SurveyType.STATIC &&  settings._isConfirmCompare;
        if(settings._isClearConfirmPointSurvey)
            settings._isConfirmPointSurvey = false;

        if((confirmPointSurvey && !surveyConfirmation) || (confirmPointStakeout  && !stakeoutConfirmation) || (compare && !surveyConfirmation )) {

            // The first stop pauses and opens the matching screen with its own request code. A
            // later stop made in the confirmation mode skips this block and stores the point.
            pausePointSurveying();
            if (_surveyStatusChangeListener != null) {
                _surveyStatusChangeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                        if (listener != null)
                            listener.SurveyStoppedOK();
                    }
                });
            }

            Activity activity = JavadActivity.getActiveContext();
            if(activity != null)
            {
                if(!settings._isSurveyingInStakeout)
                {
                    if(compare == false) {
                        Intent intent = new Intent(activity, ConfirmPointSurveyActivity.class);
                        activity.startActivityForResult(intent, 22);
                    } else{
                        Intent intent = new Intent(activity, ComparePointsActivity.class);
                        intent.putExtra("CompareWith", settings._pointName);
                        activity.startActivityForResult(intent, 221);
                    }
                }
                else
                {
                    Intent intent = new Intent(activity, StakeoutCutFillActivity.class);
                    activity.startActivityForResult(intent, 23);
                }
            }
            return;
        }

        EStorePointResult isOK = EStorePointResult.OK;

        // Save point in surveying settings class
        if (settings._storeSurveyType == SurveySettings.StoreSurvveyResult.SURVEY)
        {
            isOK = stopPointSurveying(true);
        }
        else
        {
            isOK = stopPointSurveying(false);
        }

        if(SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey isOK=" + isOK);

        if (isOK == EStorePointResult.OK)
        {
            surveySound("General.storedOKRingtone");
        }
        else
        if (isOK == EStorePointResult.HYBRID_RTK)
        {
            surveySound("General.storedHybridRTKRingtone");
        }
        else {
            surveySound("General.storedErrorRingtone");
            if (_surveyStatusChangeListener != null) {
                final EStorePointResult error_result = isOK;
                _surveyStatusChangeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                        if (listener != null)
                            listener.SurveyStartingError(error_result == EStorePointResult.DUPLICATE ? R.string.duplicate_store_point : R.string.error_store_point);
                    }
                });
            }
        }

        {
            // Returns the type to the idle real-time type, so the next point starts from RTK or
            // stop-and-go.
            settings._surveyType = settings._isRTKMode ? SurveyType.RTK : SurveyType.STOP_AND_GO;
        }
        setSurveyInfoModeSurvey();

        if (_surveyStatusChangeListener != null) {
            _surveyStatusChangeHandler.post(new Runnable() {
                @Override
                public void run() {
                    SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                    if (listener != null)
                        listener.SurveyStoppedOK();
                }
            });
        }
    }

    /**
     * This code is shared between the Survey scenario and the Stake out scenario.
     */
    public EStorePointResult stopPointSurveying(boolean storePoint) {
        // Stops collecting and drains the buffer. For a GNSS receiver it writes stop events (with
        // the marker name in stop-and-go or RTK) and clears the programmed session, then closes
        // the hybrid or RTPK file. In RTK mode a ready result is stored by type or as a stakeout
        // point, and the type returns to RTK. Stop-and-go only advances the point name.
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.stopPointSurveying: isStore=" + storePoint);
        SurveySettings settings = SurveySettings.getInstance();
        ReceiverModel receiver = ReceiverModel.getInstance();
        boolean isStakeout = settings._isSurveyingInStakeout;
        boolean isTS = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;

        if (!isLiftAndTiltActivated())
            receiver.setCollectEpochs(false);

        receiver.getEpochs();
        if (!isTS) {
            if (receiver.isWorking()) {
                boolean writeStopEvents = settings._isSNGMode || settings._isRTKMode;
                String markerName = writeStopEvents ? settings._pointName : null;
                receiver.writeStopEvents(markerName);
                receiver.setDynamicMode(true);
                programSessionToClear();
            }
            if (isHybridRTKOn() || isRTPKOn()) {
                receiver.stopReceiverFileB();
                // The hybrid file is deleted when a real-time result exists or hybrid data is not
                // ready. It is kept only when hybrid RTK alone provides the position.
                if (hasCurrentEpoch() || !isHybridRTKReady())
                    deleteHybridRTKFile();
            }
        }
        _endTime = new Date(System.currentTimeMillis());
        settings._endTime = new Date(System.currentTimeMillis());
        _survey_status = ESurveyMode.ESM_STOPPED;
        EStorePointResult result = EStorePointResult.OK;

        if (settings._isRTKMode) {
            if (_isResultReady && storePoint) {
                if (!isStakeout) {
                    SurveySettings.SurveyType surveyType = settings._surveyType;
                    if (surveyType == SurveySettings.SurveyType.STATIC
                            || surveyType == SurveySettings.SurveyType.REMOTE_TS) {
                        result = storePointAndNext();
                    } else if (surveyType == SurveySettings.SurveyType.TRAJECTORY) {
                        // Fast or 5 Hz trajectories switch the survey messages back to their
                        // normal rate.
                        if (settings._isFastSurvey || settings._is5HzMode)
                            receiver.enableMessagesForSurvey(false);
                        if (!settings._trajectoryAsPoints)
                            if (!storeTrajectoryEnd())
                                result = EStorePointResult.ERROR;
                        settings._pointName = SurveySettings.generateNextSiteName(settings._pointName);
                        if (! settings._isKeepDescriptionsAfterSurvey)
                            settings._pointDescription = "";
                        settings._previousTrajectoryVertex = null;
                    }
                } else {
                    if (!storeStakeout())
                        result = EStorePointResult.ERROR;
                }
            }
            settings._surveyType = SurveySettings.SurveyType.RTK;
        }
        else if (settings._isSNGMode) {
            settings._pointName = NameGenerator.generateNextName(settings._pointName);
            if (! settings._isKeepDescriptionsAfterSurvey)
                settings._pointDescription = "";
            settings._surveyType = SurveySettings.SurveyType.STOP_AND_GO;
        }
        return result;
    }

    /**
     * This code is shared between the Survey scenario and the Remote TS scenario.
     */
    public EStorePointResult storePointAndNext() {
        // Checks for a duplicate name, stores the point, and on any result but ERROR advances to
        // the next point name and clears the description unless it is kept. A duplicate returns
        // before storing and keeps the name.
        boolean isTS = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.storePointAndNext isTS=" + isTS);
        EStorePointResult result = isTS
            ? checkDuplicateTSPoint()
            : checkDuplicateSurveyPoint();
        if (result != EStorePointResult.OK)
            return result;

        EStorePointResult res = storePoint(isTS);
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.storePointAndNext isOK=" + res);
        SurveySettings settings = SurveySettings.getInstance();
        if (res != EStorePointResult.ERROR) {
            settings._pointName = SurveySettings.generateNextSiteName(settings._pointName);
            if (! settings._isKeepDescriptionsAfterSurvey)
                settings._pointDescription = "";
        }
        return res;
    }

    /**
     * Handles an existing point with the current name. COMPARE and unlisted strategies report
     * DUPLICATE. AVERAGE folds the old position into the current result and deletes the old point
     * only when that succeeds. REWRITE deletes it. In each case the new point is then stored under
     * the same name.
     */
    public EStorePointResult checkDuplicateSurveyPoint() {
        JobDB db = JobDB.getInstance();
        SurveySettings settings = SurveySettings.getInstance();
        SurveyObject so = db.findSurveyPoint(settings._pointName);
        if (so != null) {
            switch (settings._duplicatePointStrategy) {
                case COMPARE:
                    return EStorePointResult.DUPLICATE;
                case AVERAGE:
                    if (so instanceof SurveyPoint) {
                        SurveyPoint sp = (SurveyPoint)so;
                        GPSEpoch epoch = sp.position;
                        if (_result_position.average2(epoch)) {
                            db.deleteSurveyPoint(so);
                        }
                    }
                    break;
                case REWRITE:
                    db.deleteSurveyPoint(so);
                    break;
                default:
                    return EStorePointResult.DUPLICATE;
            }
        }
        return EStorePointResult.OK;
    }

    /**
     * Same strategies for total-station points. AVERAGE rebuilds an epoch from the stored grid
     * coordinate and measurement, averages it in and deletes the old point. A stored point without
     * a coordinate is left untouched.
     */
    public EStorePointResult checkDuplicateTSPoint() {
        JobDB db = JobDB.getInstance();
        SurveySettings settings = SurveySettings.getInstance();
        TSPoint so = db.findTSPoint(settings._pointName);
        if (SurveyDebug.shouldWriteSurveyDebug())
        SurveyDebug.writeSurveyDebug("SurveyModel.checkDuplicateTSPoint so="+so);
        if (so != null) {
            switch (settings._duplicatePointStrategy) {
                case COMPARE:
                    return EStorePointResult.DUPLICATE;
                case AVERAGE:
                    Coordinate coordinate = so.getCoordinate();
                    if (coordinate != null) {
                        TSEpoch epoch = new TSEpoch();
                        epoch.setNEH(
                                coordinate.n(),
                                coordinate.e(),
                                coordinate.h(),
                                coordinate.csid);
                        TSMeasurement m = so.measurement;
                        if (m != null && m.hasHAVAD) {
                            epoch.setHAZAD(m.ha, m.za, m.distance, m.distance_type);
                        }
                        _result_position.average2(epoch);
                        db.deleteTSPoint(so);
                    }
                    break;
                case REWRITE:
                    db.deleteTSPoint(so);
                    break;
                default:
                    return EStorePointResult.DUPLICATE;
            }
        }
        return EStorePointResult.OK;
    }

    /**
     * Names a staked-out point after its target, or the surface design point. "_st" is added when
     * a point with that name already has coordinates in its data source, so "P12" becomes "P12_st"
     * before JobDB picks the next free name.
     */
    public String generateStakeoutSurveyPointName() {
        JobDB db = JobDB.getInstance();
        SurveySettings settings = SurveySettings.getInstance();
        SelectedPoint os = settings.isSurfaceStakeout() ?
            settings.getStakedOut().design : settings.getTarget();
        if (os == null)
            return "";

        String name = os.name;
        if (settings.isPointStakeout()) {
            SelectPointDataSource ds = os.dataSource;
            SelectedPoint existingPoint = ds != null ?
                    db.findSelectedPoint(os.name, SelectPointDataSource.typeToString(ds.type)) :
                    null;
            if (existingPoint != null && existingPoint.cooordinate != null) {
                // A point with this name already has coordinates
                name = os.name + "_st";
            }
        }
        return db.generateNextPointName(name);
    }

    /**
     * Stores the staked-out position under a stakeout name. The point name and description are
     * swapped in temporarily, and the job's last point name is restored, so normal survey
     * numbering is unaffected. The stakeout record is saved and the next target is selected even
     * if storing the point failed.
     */
    public boolean storeStakeout() {
        boolean result = false;
        if (_accepted_epoch_count != 0 && _result_position != null) {
            JobDB db = JobDB.getInstance();
            SurveySettings settings = SurveySettings.getInstance();
            SelectedPoint target = settings.isSurfaceStakeout() ?
                settings.getStakedOut().design : settings.getTarget();
            if (target == null)
                return false;
            String lastPointName = db.getLastPointName();
            String pointDescription = settings._pointDescription;
            String oldPointName = settings._pointName;
            String stakedOutPointName = generateStakeoutSurveyPointName();
            settings._pointName = stakedOutPointName;
            settings._pointDescription = "";
            boolean isTS = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
            EStorePointResult surveyResult = storePoint(isTS);
            db.setLastPointName(lastPointName);
            settings._pointDescription = pointDescription;
            if (surveyResult != EStorePointResult.ERROR) {
                // newly created point
                String srcType = !isTS ?
                    SelectPointDataSource.typeToString(SelectPointDataSource.DataSourceType.SURVEY) :
                    SelectPointDataSource.typeToString(SelectPointDataSource.DataSourceType.TS);
                settings._stakedOut.survey = db.findSelectedPoint(stakedOutPointName, srcType);
            }
            settings._pointName = oldPointName;
            db.storeStakeout(settings._stakedOut);
            settings.nextTarget();
            result = surveyResult != EStorePointResult.ERROR;
        }
        return result;
    }

    /**
     * Averaged result, or null before any result is ready. With lift and tilt the last epoch is
     * left out of the average.
     */
    public TSEpoch getResultPosition() {
        TSEpoch position = null;
        if (_result_position != null && _result_position.isResultReady())
            position = _result_position.getResultPosition();

        if (isLiftAndTiltActivated()) {
            position = _result_position != null && _result_position.isResultReady() ?
                    _result_position.getResultPositionWithoutLastEpoch() : null;
        }
        return position;
    }

    /**
     * Builds the point to store. When no real-time result exists, a ready hybrid RTK average is
     * used instead. In verification mode a position within 0.00001° of both zero latitude and zero
     * longitude is refused. Times are formatted in a fixed US locale, and the RTPK report is
     * copied under its lock.
     */
    public SurveyPoint prepareSurveyPoint() {

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("StorePoint:_accepted_epoch_count=" + _accepted_epoch_count);
        SurveySettings settings = SurveySettings.getInstance();
        GPSEpoch position = getResultPosition();
        // use the hybrid rtk result if it's ready and there was no real-time data.
        if (position == null) {
            if (!isHybridRTKReady())
                return null;

            position = _result_position_hybridrtk != null && _result_position_hybridrtk.isResultReady() ?
                    _result_position_hybridrtk.getResultPosition() : null;
            if (position == null)
                return null;
        }
        if (settings._verifyMode) {
            Coordinate coordinate = position.getCoordinate();
            if (Math.abs(coordinate.lat()) < 0.00001 && Math.abs(coordinate.lon()) < 0.00001)
                return null;
        }

        SurveyPoint sp = new SurveyPoint();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String starttime = "";
        String endtime = "";
        if (_beginTime != null)
            starttime = sdf.format(_beginTime);
        if (_endTime != null)
            endtime = sdf.format(_endTime);

        sp.base = _base;
        sp.name = settings._pointName;
        sp.description = settings._pointDescription;
        sp.code = settings._pointCode;
        sp.featurecodevalues = settings._pointFeatureCodeValues;
        sp.position = position.clone();
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            Coordinate coordinate = sp.position.getCoordinate();
            if (coordinate != null)
                SurveyDebug.writeSurveyDebug("StorePoint:position=" + coordinate.lat() + "," + coordinate.lon() + "," + coordinate.alt());
        }
        sp.antenna_id = settings.getAntennaID(false);
        sp.antenna_height = settings.getAntennaHeight(false);
        sp.isAntennaHeightSlant = settings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT;
        sp.antenna_vertical_offset = settings.getAntenaVerticalHeightOffset(false);
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            String verticalOffset = !sp.isAntennaHeightSlant ?
                    String.format(Locale.US, "+%.4f", sp.antenna_vertical_offset) :
                    "";
            SurveyDebug.writeSurveyDebug("StorePoint:Antenna=" + sp.antenna_id + " " + String.format("%.4f", sp.antenna_height) +
                    " " + (sp.isAntennaHeightSlant ? "s" : "v") + " " + verticalOffset);
        }
        sp.starttime = starttime;
        sp.endtime = endtime;
        sp.total_epoch_count = _total_epoch_count;
        sp.accepted_epoch_count = _accepted_epoch_count;
        sp.rejected_epoch_count = _rejected_epoch_count;
        sp.hybridRTKFilename = _hybridRTKFileName;
        sp.hybridRTKStatus = 0;
        synchronized (_RTPKStringMutex) {
            sp.RTPK = _RTPKString != null ? new String(_RTPKString) : null;
        }
        return sp;
    }
    /**
     * Builds a total-station point from the averaged result. Its coordinate is converted to the
     * CWS, and its measurement records angles, distance, heights, times and epoch counts. The
     * station name comes from the current station, or is empty.
     */
    public TSPoint prepareTSPoint() {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("StorePoint:_accepted_epoch_count=" + _accepted_epoch_count);
        SurveySettings settings = SurveySettings.getInstance();
        TSEpoch position = getResultPosition();
        if (position == null)
            return null;

        TSPoint sp = new TSPoint();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String starttime = "";
        String endtime = "";
        if (_beginTime != null)
            starttime = sdf.format(_beginTime);
        if (_endTime != null)
            endtime = sdf.format(_endTime);

        sp.base = _ts_base;
        sp.name = settings._pointName;
        sp.description = settings._pointDescription;
        sp.code = settings._pointCode;
        sp.featurecodevalues = settings._pointFeatureCodeValues;
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        Coordinate coordinate = position.getCoordinate();
        if (coordinate != null && caf.toCWS(coordinate))
            sp.setCoordinates(coordinate);
        if (sp.measurement == null)
            sp.measurement = new TSMeasurement();
        TSMeasurement measurement = sp.measurement;
        measurement.fromPoint = settings._ts_station != null ? settings._ts_station.name : "";
        measurement.toPoint = sp.name;

        if (position.hasHAVAD) {
            measurement.hasHAVAD = true;
            measurement.ha = position.ha;
            measurement.za = position.za;
            measurement.distance = position.d;
            measurement.distance_type = position.dtype;
            measurement.circle = position.circle;
            measurement.hrms = position.rms_h;
            measurement.vrms = position.rms_v;
            measurement.temp = 0;
            measurement.Krefl = 0;
        }
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            coordinate = position.getCoordinateNEH();
            if(coordinate != null)
                SurveyDebug.writeSurveyDebug("StorePoint:position=" + coordinate.n() + "," + coordinate.e() + "," + coordinate.h());
        }
        measurement.instrument_height = settings._ts_hi;
        measurement.mark_height = settings._ts_hr;
        measurement.mark_height_offset = settings._ts_hr_const;
        measurement.starttime = starttime;
        measurement.endtime = endtime;
        measurement.epoch_total = _total_epoch_count;
        measurement.epoch_accepted = _accepted_epoch_count;
        measurement.epoch_rejected = _rejected_epoch_count;
        sp.time = starttime;
        return sp;
    }

    /**
     * Stores the prepared point and remembers it, with its CWS grid coordinate, as the last
     * surveyed object. A stored survey point that carries a hybrid RTK file name reports
     * HYBRID_RTK instead of OK.
     */
    public EStorePointResult storePoint(boolean isTS) {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.storePoint isTS=" + isTS);
        if (!isTS) {
            SurveyPoint sp = prepareSurveyPoint();
            if (sp == null)
                return EStorePointResult.ERROR;
            EStorePointResult result = EStorePointResult.ERROR;
            if (JobDB.getInstance().storeSurveyPoint(sp)) {
                result = EStorePointResult.OK;
            }
            if (result == EStorePointResult.OK &&
                    sp.hybridRTKFilename != null && sp.hybridRTKFilename.length() > 0) {
                result = EStorePointResult.HYBRID_RTK;
            }

            _lastSurveyedObject = sp;
            _previous_point_coordinate = sp.getCoordinate();

            ConvertAndFormat caf = ConvertAndFormat.getInstance();
            if (_previous_point_coordinate != null) {
                caf.toCWSGrid(_previous_point_coordinate);
            }
            return result;
        } else {
            TSPoint sp = prepareTSPoint();
            if (sp == null)
                return EStorePointResult.ERROR;
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("SurveyModel.storePoint point="+sp);
            EStorePointResult result = EStorePointResult.ERROR;
            if (JobDB.getInstance().storeTSPoint(sp)) {
                result = EStorePointResult.OK;
            }
            _lastSurveyedObject = sp;
            _previous_point_coordinate = sp.getCoordinate();

            ConvertAndFormat caf = ConvertAndFormat.getInstance();
            if (_previous_point_coordinate != null) {
                caf.toCWSGrid(_previous_point_coordinate);
            }
            return result;
        }
    }


    /**
     * Opens a trajectory record in the job and, on success, makes it the current trajectory that
     * fast epochs are added to. Trajectories stored as points need no record, so that case returns
     * true.
     */
    public boolean storeTrajectoryStart() {
        SurveySettings settings = SurveySettings.getInstance();
        if(settings._trajectoryAsPoints)
            return true;

        SurveyTrajectory st = new SurveyTrajectory();
        settings._previousTrajectoryVertex = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        String starttime = "";
        if (_beginTime != null)
            starttime = sdf.format(_beginTime);

        st.base = _base;
        st.name = settings._pointName;
        st.description = settings._pointDescription;
        st.code = settings._pointCode;
        st.featurecodevalues = settings._pointFeatureCodeValues;
        st.antenna_id = settings.getAntennaID(false);
        st.antenna_height = settings.getAntennaHeight(false);
        st.isAntennaHeightSlant = settings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT;
        st.starttime = starttime;

        boolean res = JobDB.getInstance().storeTrajectoryStart(st);
        _isResultReady = res;
        if(res) {
            synchronized (_mutexCurrentTrajectory) {
                _current_trajectory = st;
            }
        }
        _lastSurveyedObject = st;
        return res;
    }

    /**
     * Adds one trajectory epoch. Fast surveys only collect it in memory, and storeTrajectoryEnd
     * writes them later. Trajectory-as-points stores a point. Otherwise the epoch goes to the job,
     * and a trajectory without a base gets the current one, or a base read is attempted.
     */
    public boolean storeTrajectoryEpoch(GPSEpoch e) {

        if(e == null)
            return false;

        SurveySettings settings = SurveySettings.getInstance();

        if(settings._isFastSurvey) {
            synchronized (_mutexCurrentTrajectory) {
                if (_current_trajectory != null)
                    _current_trajectory.addVertex(e);
            }
            return true;
        }

        if(settings._trajectoryAsPoints)
            return storePointAndNext() == EStorePointResult.OK;

        JobDB db = JobDB.getInstance();

        boolean res = db.storeTrajectoryEpoch(e);

        SurveyTrajectory obj = db.getLastTrajectory();
        if(obj != null && obj.base == null) {
            if (_base != null)
                db.updateTrajectoryRTKBase(obj, _base);
            else
                readRTKBaseParameters();
        }

        return res;
    }

    /**
     * Closes the current trajectory. Fast-survey vertices are taken and written in one batch,
     * media are attached to the record, and the end is stored. The result is false if either write
     * failed.
     */
    public boolean storeTrajectoryEnd() {
        SurveySettings settings = SurveySettings.getInstance();

        if(settings._trajectoryAsPoints)
            return true;

        JobDB db = JobDB.getInstance();

        boolean isOK = true;

        if(settings._isFastSurvey) {
            if (_current_trajectory != null && _current_trajectory.hasVertexes()) {
                synchronized (_mutexCurrentTrajectory) {
                    ArrayList<GPSEpoch> vertexes = _current_trajectory.getImmutableVertexes();
                    _current_trajectory = null;
                    isOK = db.storeTrajectoryEpochs(vertexes);
                }
            }
        }
        synchronized (_mutexCurrentTrajectory) {
            _current_trajectory = null;
        }
        SurveyObject obj = db.getLastTrajectory();
        if (obj != null && obj.dbid > 0) {
            ManageAndAttachPhotos(obj.dbid);
        }
        boolean res = db.storeTrajectoryEnd();
        if(!res)
            isOK = false;
        _lastSurveyedObject = obj;
        return isOK;
    }

	// /////////////////////////////////////////////////////////////////
	// /////////////////////////////NTRIP CLIENT////////////////////////////////
	public boolean startNtrip(final ServerSettings settings, Handler h) {
		// Starts the NTRIP client loop unless one is registered. Each pass drops the old client
		// and may switch the receiver into AIM with the rover correction type and port. It then
		// runs a new client until it returns and waits 5 s. After more than 5 consecutive runs
		// shorter than 10 s it stops reconnecting, but _t stays set until stopNtrip.
		if (_t != null) {
			return false;
		}
		_handlerNtrip = h;
		Log.d("startNtrip", "1. _handlerNtrip=" + _handlerNtrip);
		_serversettings = settings;
		_isReconnectNtrip = true;
		_reconnectNtripAttempt = 0;
		_t = new Thread(new Runnable() {

			@Override
			public void run() {
				while (_isReconnectNtrip && _t == Thread.currentThread()) {
					if (_reconnectNtripAttempt > 5) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
						_isReconnectNtrip = false;
						continue;
					}
					clearNtrip();

					if (_serversettings == null || _serversettings._protocol == null) {
						break;
					}

					ReceiverModel rm = ReceiverModel.getInstance();
					String roverCorrections = "";
					ServerSettings.EProtocol protocol = _serversettings._protocol;
					if (protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP
							&& _serversettings._ntrip != null) {
						roverCorrections = _serversettings._ntrip._rover_corrections_type;
					}
					if (protocol == ServerSettings.EProtocol.PROTOCOL_RCV
							&& _serversettings._rcv != null) {
						roverCorrections = _serversettings._rcv._rover_corrections_type;
					}
					// Base-side protocols take the rover correction type from the NTRIP or RCV
					// settings chosen by the RCV base client type.
					if (protocol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE
							|| protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE
							|| protocol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE) {
						if (settings._rcvbase != null
								&& settings._rcvbase._client_type != RCVBaseSettings.ClientType.OFF) {
							RCVBaseSettings.ClientType clientType = settings._rcvbase._client_type;
							if (clientType == RCVBaseSettings.ClientType.NTRIP) {
								roverCorrections = _serversettings._ntrip._rover_corrections_type;
							} else if (clientType == RCVBaseSettings.ClientType.RCV) {
								roverCorrections = _serversettings._rcv._rover_corrections_type;
							}
						}

					}

					if (roverCorrections != null && roverCorrections.length() > 0) {
						String port = ReceiverModel
								.AIMPortToString(_serversettings._aimport);
						roverCorrections = RTKBaseParameters.convertToCorrectionForRover(roverCorrections);
						// Without a configured port the TCP client port is used; otherwise the
						// port name gets the "dev/" prefix.
						if ((port == null) || (port.length() == 0)) {
							port = "dev/tcpcl/a";
						} else {
							port = "dev" + "/" + port;
						}

						// Triumph-3 and Omega receivers take the TCP client port instead of serial port B
						if ((rm.isTriumph3() || rm.isOmega())	&& port.equals("dev/ser/b")) {
							// For receivers reporting isTriumph3 or isOmega, serial port B is
							// replaced by the TCP client port.
							port = "dev/tcpcl/a";
						}

						rm.enterAIM(roverCorrections, port);
					}

					Log.d("startNtrip", "2. _handlerNtrip=" + _handlerNtrip);
					_ntrip_client = new NtripClient(_serversettings,
							ReceiverModel.getInstance(), _handlerNtrip);
					// Log rover/base data communications
					if (_isNtripNethubRcvLog) {
						_ntrip_client.startLog();
					}

					Date startTime = new Date();
					if (settings._maxWorkTimeHours > 0) {
						// Converts the work limit to an end time; for example, 2.5 hours gives now
						// + 9000000 ms. 0 means no limit.
						long t = (long) (settings._maxWorkTimeHours * 1000.0 * 3600.0);
						long endWorkTime = System.currentTimeMillis() + t;
						_ntrip_client.setEndWorkingTime(endWorkTime);
					} else {
						_ntrip_client.setEndWorkingTime(0);
					}
					_ntrip_client.runNtrip();
					// it works less then 10 sec, might be error
					// we will have maximum 6 attempts to restart it.
					Date currentTime = new Date();

					// A run shorter than 10 s counts as a failed attempt, and a longer run resets
					// the count. Six quick failures in a row end reconnecting.
					if (currentTime.getTime() - startTime.getTime() < 10000) {
						_reconnectNtripAttempt++;
					} else {
						_reconnectNtripAttempt = 0;
					}
					if (_isReconnectNtrip) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		_t.start();
		return true;
	}

	/**
	 * Restarts with the last settings, returning false while the old loop is still registered or
	 * the start throws.
	 */
	public boolean restartNtrip(Handler h) {
		try {
			return startNtrip(_serversettings, h);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Stops and drops the current client; exceptions from stopping are logged and ignored.
	 */
	public boolean clearNtrip() {
		if (_ntrip_client != null) {
			try {
				_ntrip_client.stopNtrip();
			} catch (Exception e) {
				e.printStackTrace();
			}
			_ntrip_client = null;
		}
		return true;
	}

	/**
	 * Clears the reconnect flag before stopping the client, so the loop does not start a new one.
	 * It clears _t so startNtrip can start again, and takes the receiver out of AIM.
	 */
	public boolean stopNtrip() {
		_isReconnectNtrip = false;
		_reconnectNtripAttempt = 0;
		clearNtrip();
		_t = null;
		_handlerNtrip = null;
		return ReceiverModel.getInstance().exitAIM();
	}

	/**
	 * Link getters report "disconnected", unknown or empty values while no client exists.
	 */
	public NtripClient.ENtripStatus getNtripStatus() {
		if (_ntrip_client == null) {
			return NtripClient.ENtripStatus.ENS_DISCONNECTED;
		}
		return _ntrip_client.status();
	}

	public ServerSettings.EProtocol getNtripProtocol() {
		if (_ntrip_client == null || _ntrip_client.getServerSettings() == null) {
			return ServerSettings.EProtocol.PROTOCOL_UNKNWON;
		}
		return _ntrip_client.getServerSettings()._protocol;
	}

	public String getNtripError() {
		if (_ntrip_client == null) {
			return "";
		}
		return _ntrip_client.getError();
	}

	public Statistic getNtripStatistic() {
		if (_ntrip_client == null) {
			return null;
		}
		return _ntrip_client.getStatistic();
	}

	/**
	 * The address comes from the NTRIP or RCV settings by protocol; other protocols give an empty
	 * string.
	 */
	public String getNtripServerAddress() {
		if (_ntrip_client == null || _ntrip_client.getServerSettings() == null) {
			return "";
		}
		if (_ntrip_client.getServerSettings()._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP) {
			if (_ntrip_client.getServerSettings()._ntrip == null) {
				return "";
			}
			return _ntrip_client.getServerSettings()._ntrip._address;
		} else if (_ntrip_client.getServerSettings()._protocol == ServerSettings.EProtocol.PROTOCOL_RCV) {
			if (_ntrip_client.getServerSettings()._rcv == null) {
				return "";
			}
			return _ntrip_client.getServerSettings()._rcv._address;
		}
		return "";
	}

	public String getNtripServerPort() {
		if (_ntrip_client == null || _ntrip_client.getServerSettings() == null) {
			return "";
		}
		if (_ntrip_client.getServerSettings()._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP) {
			if (_ntrip_client.getServerSettings()._ntrip == null) {
				return "";
			}
			return _ntrip_client.getServerSettings()._ntrip._port + "";
		} else if (_ntrip_client.getServerSettings()._protocol == ServerSettings.EProtocol.PROTOCOL_RCV) {
			if (_ntrip_client.getServerSettings()._rcv == null) {
				return "";
			}
			return "" + _ntrip_client.getServerSettings()._rcv._port;
		}
		return "";
	}

	public String getNtripServerMountPoint() {
		if (_ntrip_client == null || _ntrip_client.getServerSettings() == null) {
			return "";
		}
		if (_ntrip_client.getServerSettings()._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP) {
			if (_ntrip_client.getServerSettings()._ntrip == null) {
				return "";
			}
			return _ntrip_client.getServerSettings()._ntrip._mount_point;
		}
		return "";
	}

	// ///////////////////////////////////////////////////////////////////
	// ///////////////////////////Nethub CLIENT////////////////////////////////
	public boolean startNetHub(ServerSettings settings) {
		// NetHub reconnect loop. It runs a fresh client, waits 5 s and repeats until stopNetHub
		// clears the flag; it has no attempt limit.
		if (_tNetHub != null) {
			return false;
		}
		_settingsNetHub = settings;
		_isReconnectNetHub = true;
		_tNetHub = new Thread(new Runnable() {

			@Override
			public void run() {
				while (_isReconnectNetHub) {
					clearNetHub();
					_nethub_client = new NetHubClient(_settingsNetHub,
							ReceiverModel.getInstance());
					if (_isNtripNethubRcvLog) {
						_nethub_client.startLog();
					}
					_nethub_client.runNetHub();
					if (_isReconnectNetHub) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		_tNetHub.start();
		return true;
	}

	public boolean restartNetHub() {
		return startNetHub(_settingsNetHub);
	}

	public boolean clearNetHub() {
		if (_nethub_client != null) {
			_nethub_client.stopNetHub();
			_nethub_client = null;
		}
		return true;
	}

	public boolean stopNetHub() {
		_isReconnectNetHub = false;
		clearNetHub();
		_tNetHub = null;
		return true;
	}

	public NetHubClient.ENtripStatus getNetHubStatus() {
		if (_nethub_client == null) {
			return NetHubClient.ENtripStatus.ENS_DISCONNECTED;
		}
		return _nethub_client.status();
	}

	// //////////////////////////////////////////////////////////////////////
	// //////////////////////////NTRIP Server////////////////////////////////
	public boolean startNtripServer(ServerSettings settings) {
		// NTRIP server reconnect loop with the same 5 s restart. A second start is refused while
		// the thread reference is set.
		if (_tNtripServer != null) {
			return false;
		}
		_settingsNtripServer = settings;
		_isReconnectNtripServer = true;

		if (_tNtripServer != null) {
			stopNtripServer();
		}
		_tNtripServer = new Thread(new Runnable() {

			@Override
			public void run() {
				while (_isReconnectNtripServer) {
					clearNtripServer();
					_ntrip_server = new NtripServer(_settingsNtripServer,
							ReceiverModel.getInstance());
					if (_isNtripServerRcvLog) {
						_ntrip_server.startLog();
					}
					_ntrip_server.runNtripServer();
					if (_isReconnectNtripServer) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		_tNtripServer.start();
		return true;
	}

	public boolean clearNtripServer() {
		if (_ntrip_server != null) {
			_ntrip_server.stopNtripServer();
			_ntrip_server = null;
		}
		return true;
	}

	public boolean stopNtripServer() {
		_isReconnectNtripServer = false;
		clearNtripServer();
		_tNtripServer = null;
		return true;
	}

	public NtripServer.ENtripStatus getNtripServerStatus() {
		if (_ntrip_server == null) {
			return NtripServer.ENtripStatus.ENS_DISCONNECTED;
		}
		return _ntrip_server.status();
	}

	// //////////////////////////////////////////////////////////////////////
	// //////////////////////////RCV Server////////////////////////////////
	public boolean startRCVServer(ServerSettings settings) {
		// RCV server reconnect loop; stopRCVServer ends it after the current run.
		if (_rcv_t != null) {
			return false;
		}
		_rcv_settings = settings;
		_isReconnectRCV = true;
		_rcv_t = new Thread(new Runnable() {

			@Override
			public void run() {
				while (_isReconnectRCV) {
					clearRCVServer();
					_rcv_server = new RCVServer(_rcv_settings,
							ReceiverModel.getInstance());
					if (_isNtripNethubRcvLog) {
						_rcv_server.startLog();
					}
					_rcv_server.runRCVServer();
					if (_isReconnectRCV) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		_rcv_t.start();
		return true;
	}

	public boolean restartRCVServer() {
		return startRCVServer(_rcv_settings);
	}

	public boolean clearRCVServer() {
		if (_rcv_server != null) {
			_rcv_server.stopRCVServer();
			_rcv_server = null;
		}
		return true;
	}

	public boolean stopRCVServer() {
		_isReconnectRCV = false;
		clearRCVServer();
		_rcv_t = null;
		return true;
	}

	public RCVServer.ERCVServerStatus getRCVServerStatus() {
		if (_rcv_server == null) {
			return RCVServer.ERCVServerStatus.ERS_DISCONNECTED;
		}
		return _rcv_server.status();
	}

	// //////////////////////////////////////////////////////////////////////
	// //////////////////////////Logging Options////////////////////////////////
	public boolean isNtripNethubRCVLogginOn() {
		return _isNtripNethubRcvLog;
	}

	/**
	 * Turns logging on for the running link clients and for clients created later. Every client is
	 * started even after a failure, and the result reports whether the calls up to the first
	 * failure succeeded.
	 */
	public boolean startNtripNethubRCVLoggin() {
		_isNtripNethubRcvLog = true;
		boolean result = true;
		if (_ntrip_client != null) {
			result = _ntrip_client.startLog();
		}
		if (_nethub_client != null) {
			if (result) {
				result = _nethub_client.startLog();
			} else {
				_nethub_client.startLog();
			}
		}
		if (_rcv_server != null) {
			if (result) {
				result = _rcv_server.startLog();
			} else {
				_rcv_server.startLog();
			}
		}
		return result;
	}

	/**
	 * Turns logging off on every running link and for clients created later.
	 */
	public boolean stopNtripNethubRCVLoggin() {
		_isNtripNethubRcvLog = false;
		if (_ntrip_client != null) {
			_ntrip_client.stopLog();
		}
		if (_nethub_client != null) {
			_nethub_client.stopLog();
		}
		if (_rcv_server != null) {
			_rcv_server.stopLog();
		}
		return true;
	}

	// //////////////////////////////////////////////////////////////////////
	// //////////////////////////RESULT POINT////////////////////////////////
	public void setOffsetResultPosition(Coordinate coord) {
		// Puts an externally computed coordinate into the result, creating the averager if needed,
		// and marks it storable.
		if (_result_position == null) {
			_result_position = new EpochAverager();
		}
		_result_position.setCoordinate(coord);
		_isResultReady = true;
	}

	public GPSEpoch getResultGpsEpoch() {
		if (_result_position == null) {
			return null;
		}
		return _result_position.getResultPosition();
	}

	// //////////////////////////////////////////////////////////////////////
	// //////////////////////////Trajectory Result////////////////////////////////
	public GPSEpoch getTrajectoryResultGpsEpoch() {
		// Last vertex of the current trajectory, or null before the first one.
		if (_current_trajectory == null || !_current_trajectory.hasVertexes()) {
			return null;
		}
		return _current_trajectory.getVertex(_current_trajectory.getVertexCount() - 1);
	}

    // returns true if survey session was ended
    public boolean updateSurveyingInfoTexts(Context context,
                                            TextView textTime,
                                            TextView textEpochs,
                                            TextView textCoords,
                                            boolean isScreenSmall,
                                            boolean isScreenMiddle) {

        // Fills the survey screen's texts for the current mode. In RTK it shows the result, the
        // trajectory's last vertex, or the live epoch before the start, in the CWS. A STATIC
        // survey shows elapsed time and accepted/maximum/rejected epochs, or remaining time in
        // post-processing, plus IMU and RTPK lines. The count without RTK is elapsed time divided
        // by the logging rate; for example, 65 s at a 1 s rate gives 65.
        SurveySettings ss = SurveySettings.getInstance();
        ss._endTime = new java.util.Date(System.currentTimeMillis());

        long elapsed = getTimeDifference();


        long remain = 0;
        if (ss._isRTKMode) {
            remain = getRemainTimeRTK();
        } else {
            remain = getRemainTime();
        }

        double loggingRate = 0;
        if (ss._isRTKMode) {
            loggingRate = SurveySettings.getInstance()._PortLoggingRate;
        } else {
            loggingRate = SurveySettings.getInstance()._FileLoggingRate;
        }
        int count = 0;
        if (loggingRate > 0) {
            count = (int)(((double)elapsed) / (loggingRate * 1000));
        }

        // calculate imu status string
        String imustring = getIMUStatusString();

        if (_survey_info_mode == SurveyInfoMode.SURVEY) {
            SurveySettings.SurveyType st = ss._surveyType;
            boolean started = (getSurveyStatus() == ESurveyMode.ESM_STARTED);

            if (ss._isRTKMode) {
                count = _accepted_epoch_count;
                // show RTK result coordinates
                Coordinate ct = null;
                GPSEpoch ret;
                if (started) {
                    if (st == SurveySettings.SurveyType.TRAJECTORY) {
                        ret = getTrajectoryResultGpsEpoch();
                    } else {
                        ret = getResultGpsEpoch();
                    }
                } else {
                    ret = getEpoch();
                }
                if (textCoords != null) {
                    ConvertAndFormat cf = ConvertAndFormat.getInstance();
                    // Only epochs with a solution type above 0 give coordinates; otherwise the
                    // field is cleared.
                    if (ret != null && ret.solution_type > 0) {
                        ct = ret.getCoordinate();
                        if (ct != null) {
                            cf.toCWS(ct);
                        }
                    }
                    String text = "";
                    if (ct != null) {
                        String[] coords = cf.coordinateToStrings(ct);
                        CS cs = CSFavorites.getInstance().findCSFavorite(ct.csid);
                        if (cs != null) {
                            String[] shortNames = cf.getShortCoordinateNamesForType(cs.type);
                            // Geodetic coordinates are shown without axis labels, while grid
                            // coordinates get the short axis names.
                            if (cs.type == CS.CSType.GEODETIC) {
                                text = coords[0] + "  " + coords[1] + "  " + coords[2];
                            } else {
                                text = shortNames[0] + ":" + coords[0] + "  " + shortNames[1] + ":" + coords[1] + "  " + shortNames[2] + ":" + coords[2];
                            }
                        }
                    }
                    textCoords.setText(text);
                }
            }

            if (started) {
                if (st == SurveySettings.SurveyType.TRAJECTORY) {
                    String elapsed_string = getTimeDifferenceString(context, elapsed);

                    String elapsed_label = context.getString(R.string.elapsed_time);
                    if (textTime != null) {
                        textTime.setText(elapsed_label + " " + elapsed_string);
                    }

                    if (textEpochs != null) {
                        String trajectory_string = count + " " + context.getString(R.string.epochs_collected2);
                        textEpochs.setText(trajectory_string);
                    }

                } else if (st == SurveySettings.SurveyType.STATIC) {

                    String s = "";
                    if (ReceiverModel.getSurveyingDevice() != ReceiverModel.SurveyingDevice.TS) {
                        if (ss._isRTKMode) {
                            String elapsed_string = getTimeDifferenceString(context, elapsed);

                            String epochs = "";
                            String elapsed_label = "";
                            if (context != null) {
                                elapsed_label = context.getString(R.string.elapsed_time);
                            }
                            if (textTime != null) {
                                textTime.setText(elapsed_label + " " + elapsed_string);
                            } else {
                                epochs = elapsed_label + " " + elapsed_string + "\n";
                            }

                            boolean use_imu = ss._useIMU != SurveySettings.IMUMode.OFF;
                            if (!use_imu) {
                                // With a limit, the maximum is the occupation time, or groups ×
                                // epochs per group in verification mode. Lift and tilt shows
                                // counts without a limit.
                                if ((ss._occupationTimeRTK > 0 || ss._verifyMode) && !isLiftAndTiltActivated()) {
                                    int max_count = ss._occupationTimeRTK;
                                    if (ss._verifyMode) {
                                        max_count = ss._verifyNumberOfEpochsInGroup * ss._verifyNumberOfGroups;
                                    }

                                    if (ss._verifyMode && _isInResetRTK) {
                                        s = "" + context.getString(R.string.string_epochs_reset);
                                    } else if (isScreenSmall || isScreenMiddle) {
                                        s = "" + String.format(context.getString(R.string.string_epochs_format), count, max_count, _rejected_epoch_count);
                                    } else {
                                        String rejected = context.getString(R.string.epochs_rejected);
                                        if (isScreenMiddle) {
                                            if (_rejected_epoch_count >= 10 || count >= 10) {
                                                rejected = context.getString(R.string.epochs_reject_shorter);
                                            }
                                        }
                                        s = epochs + "" + count + " / " + max_count + " " + context.getString(R.string.epochs_collected2) + " (" + _rejected_epoch_count + " " + rejected + ")";
                                    }
                                } else {

                                    if (isScreenSmall || isScreenMiddle) {
                                        s = "" + String.format(context.getString(R.string.string_epochs_without_limit), count, _rejected_epoch_count);
                                    } else {
                                        String rejected = context.getString(_rejected_epoch_count < 100 ? R.string.epochs_rejected : R.string.epochs_reject);

                                        s = epochs + "" + count + " " + context.getString(R.string.epochs_collected2) + " (" + _rejected_epoch_count + " " + rejected + ")";
                                    }
                                }
                            }
                        } else {
                            String remain_string = getTimeDifferenceString(context, remain);

                            String epochs = "";
                            String remain_label = "";
                            if (context != null) {
                                remain_label = context.getString(R.string.remain);
                            }

                            if (textTime != null) {
                                textTime.setText(remain_label + " " + remain_string);
                            } else {
                                epochs = remain_label + " " + remain_string + "\n";
                            }

                            if (context != null) {
                                epochs += count + " " + context.getString(R.string.epochs_collected2);
                            } else {
                                epochs += count + " ";
                            }
                            s = epochs;
                        }

                        if (ss._useIMU != SurveySettings.IMUMode.OFF) {
                            if (s.endsWith("\n") && imustring != null && imustring.length() > 0) {
                                s += "\n";
                            }
                            s += imustring;
                        }

                        // RTPK line: the job number, the receiver state and, when idle, OK with
                        // the solution type, "er:" with a receiver error under 100, or the error
                        // text for the app's own codes.
                        if (ss._RTPKTime > 0) {
                            s += "\nRTPK";
                            if (_RTPKJobNumber == -2) {
                                _RTPKJobNumber = ReceiverModel.getInstance().getRTPKJobNumber();
                            }
                            s += " j:" + _RTPKJobNumber + " ";
                            s +=  _RTPKStatus ;
                            if (_RTPKStatus != null) {
                                if (_RTPKStatus.equals("idle")) {
                                    s += " ";

                                    if (_RTPKError == 0) {
                                        String postfix = GPSEpoch.solutionTypeToString(_RTPKSolutionType);
                                        s += __("OK") + " " + postfix;
                                    } else if (_RTPKError < 100) {
                                        s += __("er:") + _RTPKError;
                                        if (_RTPKErrorString != null && _RTPKErrorString.length() > 0) {
                                            s += " " + _RTPKErrorString;
                                        }
                                    } else {
                                        s += _RTPKErrorString != null ? _RTPKErrorString : "";
                                    }
                                }
                            }
                            if (_RTPKStatus != null && _RTPKStatus.equals("iddle")) {
                                if (_RTPKError > 0) {
                                    s += " Er:" + _RTPKError + " " + _RTPKErrorString;
                                }
                            }
                        }
                    }
                    if (s != null) {
                        if (textEpochs != null) {
                            textEpochs.setText(s);
                        }
                    }
                }

                boolean stopped = !started;
                if (stopped) {
                    if (SurveyDebug.shouldWriteSurveyDebug()) {
                        SurveyDebug.writeSurveyDebug("updateSurveyInfoTexts: isStopped=" + stopped);
                    }
                    Log.d("SURVEY", "Survey stopped");
                }
                return stopped;
            } else {
                if (textTime != null) {
                    textTime.setText("");
                }

                String s = "";
                // Before the start only tilt IMU status is shown, and in lift-and-tilt mode only
                // once that mode is activated.
                if (ss._useIMU == SurveySettings.IMUMode.TILT) {
                    boolean show_imu = false;
                    if (!ss._isLiftAndTiltMode) {
                        show_imu = true;
                    } else {
                        if (isLiftAndTiltActivated()) {
                            show_imu = true;
                        }
                    }
                    if (show_imu) {
                        s += imustring;
                    }
                }
                if (textEpochs != null) {
                    textEpochs.setText(s);
                }
            }
        } else if (_survey_info_mode == SurveyInfoMode.SURVEY_STARTING) {
            String msg = __("Survey is starting...");
            if (textTime != null) {
                textTime.setText(msg);
                if (textEpochs != null) {
                    textEpochs.setText("");
                }
            } else {
                if (textEpochs != null) {
                    textEpochs.setText(msg);
                }
            }

            // Silences any ringtone while the survey is starting.
            JavadRingtoneManager.getInstance().stopPlayingRingtone();

            if (textEpochs != null) {
                textEpochs.setText("");
            }

        } else if (_survey_info_mode == SurveyInfoMode.SURVEY_STOPPING) {
            String msg = __("Survey is stopping...");

            String s = "";

            if (ss._useIMU == SurveySettings.IMUMode.TILT) {
                boolean show_imu = false;
                if (!ss._isLiftAndTiltMode) {
                    show_imu = true;
                } else {
                    if (isLiftAndTiltActivated()) {
                        show_imu = true;
                    }
                }
                if (show_imu) {
                    s += imustring;
                }
            }

            if (textTime != null) {
                textTime.setText(msg);
                if (textEpochs != null) {
                    textEpochs.setText(s);
                }
            } else {
                if (textEpochs != null) {
                    textEpochs.setText(msg);
                }
            }

        }

        return false;
    }


    /**
     * IMU status for the screen. In manual mode, Moving (4) shows "Collect data", or "Stopping
     * survey" while stopping. An error shows its text, except error 7 (No Reference) before any
     * reference is set, which shows just "IMU".
     */
    public String getIMUStatusString() {
        SurveySettings ss = SurveySettings.getInstance();

        if (ss._useIMU != SurveySettings.IMUMode.OFF) {
            ReceiverMessage_pE pe = ReceiverModel.getInstance().getIMUData();
            if (pe != null) {
                String plus = imuStatusToString(pe.status);

                if (!ss._imuAutoStop && pe.status == 4 ) {
                    if (_survey_info_mode == SurveyInfoMode.SURVEY_STOPPING) {
                        plus = __("Stopping survey");
                    } else {
                        plus = __("Collect data");
                    }
                }

                if (pe.status == 1) {
                    String error = imuErrorToString(pe.error);
                    String s = __("IMU Error") + ":" + error;
                    if (pe.error == 7) {
                        if (_lastIMURefPosition == null) {
                            s = "IMU";
                        }
                    }
                    return s;
                }


                return "IMU " + plus;
            }
        }
        return "";
    }


    /**
     * Progress percent of an RTK occupation; for example, 7 of 20 epochs gives 35. It is 0 when
     * stopped, in lift-and-tilt mode, or without an occupation limit.
     */
    public float getSurveyingPercent() {
        if (getSurveyStatus() == ESurveyMode.ESM_STARTED) {
            SurveySettings ss = SurveySettings.getInstance();
            if (!ss._isLiftAndTiltMode) {
                if (ss._verifyMode) {
                    int max_count = ss._verifyNumberOfEpochsInGroup * ss._verifyNumberOfGroups;
                    return ((float) _accepted_epoch_count) * 100 / max_count;
                }

                if (ss._occupationTimeRTK > 0) {
                    return ((float) _accepted_epoch_count) * 100 / ss._occupationTimeRTK;
                }
            }
        }
        return 0;
    }

    public int getAcceptedEpochCount() {
        return _accepted_epoch_count;
    }

    /**
     * Maximum epochs: groups × epochs per group in verification, else the RTK occupation time.
     */
    public int getMaxEpochCount() {
        SurveySettings ss = SurveySettings.getInstance();
        if (ss._verifyMode) {
            return ss._verifyNumberOfEpochsInGroup * ss._verifyNumberOfGroups;
        }

        return ss._occupationTimeRTK;
    }

    /**
     * One-line version of the survey screen texts, for compact displays. num_epochs_is_short picks
     * the short format.
     */
    public String getSurveyStatusString(Context context, boolean num_epochs_is_short) {
        SurveySettings ss = SurveySettings.getInstance();
        ss._endTime = new java.util.Date(System.currentTimeMillis());

        long elapsed = getTimeDifference();
        long remain = 0;
        if (ss._isRTKMode) {
            remain = getRemainTimeRTK();
        } else {
            remain = getRemainTime();
        }

        double loggingRate = 0;
        if (ss._isRTKMode) {
            loggingRate = SurveySettings.getInstance()._PortLoggingRate;
        } else {
            loggingRate = SurveySettings.getInstance()._FileLoggingRate;
        }
        int count = 0;
        if (loggingRate > 0) {
            count = (int)(((double)elapsed) / (loggingRate * 1000));
        }

        String out = "";

        if (_survey_info_mode == SurveyInfoMode.SURVEY) {
            SurveySettings.SurveyType st = ss._surveyType;
            boolean started = (getSurveyStatus() == ESurveyMode.ESM_STARTED);

            if (ss._isRTKMode) {
                count = _accepted_epoch_count;
            }

            if (started) {
                if (st == SurveySettings.SurveyType.TRAJECTORY) {
                    String trajectory_string = count + " " + context.getString(R.string.epochs_collected2);
                    // now convert elapsed time
                    if (!num_epochs_is_short) {
                        String elapsed_string = getTimeDifferenceString(context, elapsed);
                        trajectory_string += " " + elapsed_string;
                    }
                    out = trajectory_string;
                } else if (st == SurveySettings.SurveyType.STATIC) {
                    if (ss._isRTKMode) {
                        String elapsed_string = getTimeDifferenceString(context, elapsed);

                        String epochs = "";
                        String elapsed_label = "";
                        if (context != null) {
                            elapsed_label = context.getString(R.string.elapsed_time);
                        }
                        epochs = elapsed_label + " " + elapsed_string;

                        int max_count = ss._isRTKMode ? ss._occupationTimeRTK : ss._occupationTimePP;
                        if ((max_count > 0 || ss._verifyMode) && !isLiftAndTiltActivated()) {
                            if (ss._verifyMode) {
                                int max_epochs = ss._verifyNumberOfEpochsInGroup * ss._verifyNumberOfGroups;
                                if (_isInResetRTK) {
                                    out = context.getString(R.string.string_epochs_reset);
                                } else if (num_epochs_is_short) {
                                    out = String.format(context.getString(R.string.string_epochs_format), count, max_epochs, _rejected_epoch_count);
                                } else {
                                    out = epochs + "" + count + " / " + max_epochs + " " + context.getString(R.string.epochs_collected2) + " (" + _rejected_epoch_count + " " + context.getString(R.string.epochs_rejected) + ")";
                                }
                            } else {

                                if (num_epochs_is_short) {
                                    out = String.format(context.getString(R.string.string_epochs_format), count, max_count, _rejected_epoch_count);
                                } else {
                                    out = epochs + "" + count + " / " + max_count + " " + context.getString(R.string.epochs_collected2) + " (" + _rejected_epoch_count + " " + context.getString(R.string.epochs_rejected) + ")";
                                }
                            }
                        } else {
                            if (num_epochs_is_short) {
                                out = String.format(context.getString(R.string.string_epochs_without_limit), count, _rejected_epoch_count);
                            } else {
                                out = epochs + "" + count + " " + context.getString(R.string.epochs_collected2) + " (" + _rejected_epoch_count + " " + context.getString(R.string.epochs_rejected) + ")";
                            }
                        }
                    } else {
                        String remain_string = getTimeDifferenceString(context, remain);

                        String epochs = "";
                        String remain_label = "";
                        if (context != null) {
                            remain_label = context.getString(R.string.remain);
                        }

                        epochs = remain_label + " " + remain_string;

                        if (context != null) {
                            epochs += "" +  count + " " + context.getString(R.string.epochs_collected2);
                        } else {
                            epochs += "" +  count + " ";
                        }
                        out = epochs;
                    }
                }
            }
        } else if (_survey_info_mode == SurveyInfoMode.SURVEY_STARTING) {
            String msg = __("Survey is starting...");
            out = msg;
        } else if (_survey_info_mode == SurveyInfoMode.SURVEY_STOPPING) {
            String msg = __("Survey is stopping...");
            out = msg;
        }

        return out;
    }

    /**
     * Attaches the media recorded for this survey to the job object nid. A file whose name does
     * not yet start with the point name and "_" has its first "name_" prefix replaced, so
     * "P7_img1.jpg" for point P8 becomes "P8_img1.jpg". It is stored with an image, audio or
     * unknown type by extension, keeping the old file if renaming fails. Files already carrying
     * the prefix are neither renamed nor stored. The list is emptied whenever it had entries.
     */
    public void ManageAndAttachPhotos(long nid) {
        if (_mediaNames != null) {
            if (_mediaNames.size() > 0) {
                if (nid > 0) {
                    java.util.Iterator<File> i = _mediaNames.iterator();
                    JobDB db = JobDB.getInstance();
                    while (i.hasNext()) {
                        File f = i.next();
                        if (f != null && f.exists()) {
                            if (!f.getName().startsWith(SurveySettings.getInstance()._pointName  + "_")) {
                                // rename file
                                String[] names = f.getName().split("_");
                                File fNew = new File(f.getParentFile(), f.getName().replaceFirst(Pattern.quote(names[0] + "_"), Matcher.quoteReplacement(SurveySettings.getInstance()._pointName + "_")));
                                // rename
                                if (!f.renameTo(fNew)) {
                                    fNew = f;
                                }

                                // store into database
                                MediaFileInfo mf = new MediaFileInfo();
                                mf.filename = fNew.getAbsolutePath();
                                mf.pointid = (int)nid;
                                mf.pointtype = 0;
                                String filename = fNew.getName();

                                String s = filename.toLowerCase(java.util.Locale.getDefault());
                                mf.mediaType = MediaFileInfo.MediaType.UNKNOWN;
                                if (s.endsWith(".jpg") || s.endsWith(".png")) {
                                    mf.mediaType = MediaFileInfo.MediaType.IMAGE;
                                } else if (s.endsWith(".wav") || s.endsWith(".3g")) {
                                    mf.mediaType = MediaFileInfo.MediaType.AUDIO;
                                }
                                db.storeMedia(mf);
                            }
                        }
                    }
                }
                _mediaNames.clear();
            }
        }
    }

    /**
     * Queues a media file for ManageAndAttachPhotos.
     */
    public void addMedia(File name) {
        if (_mediaNames == null) {
            _mediaNames = new ArrayList<File>();
        }
        _mediaNames.add(name);
    }


    /**
     * True once an epoch was accepted and RTPK produced a coordinate.
     */
    public boolean hasCurrentRTPKEpoch() {
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("SurveyModel.hasCurrentRTPKEpoch _accepted_epoch_count=" + _accepted_epoch_count + " _result_position=" + _result_position);
        }
        {
            if (_accepted_epoch_count > 0 && _result_position_rtpk != null) {
                Coordinate ret = _result_position_rtpk.getCoordinate();
                if (ret != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True once an epoch was accepted and the averager reports a ready result; stopSurvey2 uses it
     * to decide whether anything can be stored.
     */
    public boolean hasCurrentEpoch() {
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("SurveyModel.hasCurrentEpoch _accepted_epoch_count=" + _accepted_epoch_count + " _result_position=" + _result_position);
        }
        {
            if (_accepted_epoch_count > 0 && _result_position != null) {
                if (_result_position.isResultReady()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public UtilsEpoch getCurrentEpoch() {
        GPSEpoch gpsepoch = null;

        gpsepoch = getResultGpsEpoch();

        if (_accepted_epoch_count != 0 && gpsepoch != null) {
            // convert to epoch
            UtilsEpoch epoch = new UtilsEpoch();
            {
                Coordinate ct = gpsepoch.getCoordinate();
                ConvertAndFormat cf = ConvertAndFormat.getInstance();
                cf.toWGS84(ct);
                epoch.latitude = ct.lat();
                epoch.longitude = ct.lon();
                epoch.altitude = ct.alt();
                epoch.solutionType = gpsepoch.solution_type;
                epoch.levelq = SurveySettings.getInstance().isUseCompassAndLevelsFromController() ? gpsepoch.levelq_controller : gpsepoch.levelq_receiver;
                epoch.velocity_lat = gpsepoch.velocity_lat;
                epoch.velocity_lon = gpsepoch.velocity_lon;
                epoch.velocity_h = gpsepoch.velocity_h;
            }
            return epoch;
        }

        return null;
    }


    /**
     * True only when the current in-memory trajectory has vertices.
     */
    public boolean hasCurrentTrajectoryEpoch() {
        if (_current_trajectory != null) {
            return _current_trajectory.hasVertexes();
        }

        return false;
    }


    @Override
    public boolean enableMessagesForStatusBarWithPreviousMessages() {
        return ReceiverModel.getInstance().enableMessagesForStatusBarWithPreviousMessages();
    }

    public RTKBase getRTKBase() {
        return _base;
    }
	
	
	/**
	 * This enables or disables lift and tilt in survey model
	 * @param isActive whether to activate or deactivate
	 */
	public void setLiftAndTiltActivation(boolean isActive)
	{
		// Switches lift and tilt on or off. The running averages and one-shot sounds reset either
		// way. On, it keeps epochs collecting, starts the tilt IMU for receivers reporting
		// isTriumph3, and starts the polling thread. Off, it stops them. A running survey is
		// stopped in both cases.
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
		// Only one polling thread exists. It calls liftAndTiltInThread every 200 ms until lift and
		// tilt is deactivated or stopLiftAndTiltThread is called, then clears its own reference.
		if(_liftTiltThread == null){
			_liftTiltThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The stop flag is reset when the thread begins running.
					_stopLiftAndTiltThread = false;
					while(true){
						if(!isLiftAndTiltActivated() || _stopLiftAndTiltThread) break;
						
						liftAndTiltInThread();
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
					}
					
					_liftTiltThread = null;
				}
			});
			
			_liftTiltThread.start();
		}
	}
	
	public void stopLiftAndTiltThread()
	{
		// Takes effect on the thread's next pass, within about 200 ms.
		_stopLiftAndTiltThread = true;
	}
	
	public void liftAndTiltInThread()
	{
		// One lift-and-tilt pass. With the tilt IMU it reads and clears the IMU messages, dropping
		// a pe2 already seen. Otherwise it uses a LevelQ sample only when its time differs from
		// the last one. Either path needs a current epoch for the velocity.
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
					if(_prevpE2 != null && pE2.time == _prevpE2.time)
						pE2 = null;
					else
						_prevpE2 = pE2;
				}

				GPSEpoch epoch = model.getEpoch();
				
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
	
	/**
	 * While stopped and activated, a start state plays the start sound on every pass but starts a
	 * STATIC survey at most once per 1.5 s. A ready state repeats its sound every 5 s with voice
	 * ringtones and every 1 s otherwise.
	 */
	public void handleLiftAndTiltAutoStart(){
		if(isLiftAndTiltActivated() && getSurveyStatus() == ESurveyMode.ESM_STOPPED){
			if(isLiftAndTiltStart()){
				surveySound("General.liftAndTiltStartedRingtone");
				long sinceLastAutoStart = System.currentTimeMillis() - _lastAutoStartTime;
				Log.d("LiftTilt", "System.currentTimeMillis() - _lastAutoStartTime=" + sinceLastAutoStart);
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
					if(SurveySettings.getInstance()._useIMU == SurveySettings.IMUMode.OFF)
						surveySound("General.liftAndTiltStartingRingtone");
					else
						surveySound("General.liftAndTiltStartingIMURingtone");
				}
			}
		}
	}
	
	/**
	 * Starts the polling thread unless one exists. It marks the survey started, notifies the
	 * listener, and calls surveyingInThread every 200 ms in RTK or 1 s otherwise until that
	 * reports completion or the status leaves STARTED. A completed survey still marked started is
	 * stopped from this thread.
	 */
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
					
					if (_survey_status == ESurveyMode.ESM_STARTED)
					{
						if (SurveyDebug.shouldWriteSurveyDebug())
							SurveyDebug.writeSurveyDebug("startSurveyThread stop already started");
						
						stopSurvey();
					}
					
					_surveyingThread = null;
					_isRun = false;
				}
			});
			_surveyingThread.start();
		}
		else
		{
			_isSurveyThreadWork = true;
		}
	}
	
	/*
	 * Initializes the variables before starting a new survey
	 */
	public void initSurveyVariablesStart()
	{
		// Clears start-time and RTPK state without touching the counts or averagers, which callers
		// reset separately.
		_survey_status = ESurveyMode.ESM_STARTED;
		_beginTime = Calendar.getInstance().getTime();
		_isRTCM3CSReset = false;
		_RTCM3CSResetCount = -1;
		_isRoverMoved = false;
		_ts_measure_command_sent = false;
		_ts_measure_recceived = false;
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
		// Clears the counts, averagers, verification groups, trajectory and RTPK state, and sets
		// start and end times from the active occupation time. Used before a survey or a resumed
		// survey begins.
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
		_endTime = new Date(_beginTime.getTime() + occupationTime * 1000);
		_isResultReady = false;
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
		// One polling step. It returns true when the survey should stop. An IMU STATIC survey
		// defers entirely to processWithIMU. A total station is asked to measure and then for
		// coordinates. Buffered epochs are processed, and finishing them sets the remaining time
		// to 0. RTPK may decide the result, and STATIC completes on lift and tilt, verification,
		// or the occupation.
		SurveySettings surveySettings = SurveySettings.getInstance();
		surveySettings._endTime = new Date( System.currentTimeMillis());
		
		long r_time = surveySettings._isRTKMode ? getRemainTimeRTK() : getRemainTime();
		
		if (_survey_info_mode == SurveyInfoMode.SURVEY)
		{
			SurveyType surveyType = surveySettings._surveyType;
			
			if (surveySettings._isRTKMode)
			{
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
					
					// A completed epoch batch counts as no time left for the checks below.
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
						
						// FIRST_FIX takes RTPK's result alone. COMPARE_FIXED needs it to agree
						// with RTK. Without a new RTPK result, COMPARE_FIXED returns false here,
						// so nothing below can complete the survey.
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
				// Post-processing completes on wall-clock time.
				return true;
			}
		} // if SURVEY

		return false;
	}

	/*
	 * Called to pause point surveying
	 */
	public boolean pausePointSurveying() {
		// Holds the survey for a confirmation screen. It stops collection, drains the buffer and
		// marks the survey stopped, keeping the result for storing. The mode records whether the
		// pause came from a survey or a stakeout.
		ReceiverModel model = ReceiverModel.getInstance();
		model.setCollectEpochs(false);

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
		// Restarts a paused survey from scratch. It resets the averages, drains old epochs before
		// collection restarts, and starts a new polling thread.
		ReceiverModel model = ReceiverModel.getInstance();
		
		initSurveyAverageVariables();
		model.getEpochs(); // empty epochs buffer before surveying
		model.setCollectEpochs(true);

		_survey_status = ESurveyMode.ESM_STARTED;
	
		_survey_info_mode = SurveyInfoMode.SURVEY;
		setSurveyInfoModeSurvey();
		
		startSurveyThread();
		
		return true;
	}
	
	/**
	 * set the listener which wants get notifies
	 * when survey status changes.
	 * setting it to null removes any listener
	 * and prevents any attempts to call it's methods
	 * @param surveyStatusChangeListener
	 */
	public void setSurveyStatusChangeListener(SurveyStatusChangeListener surveyStatusChangeListener)
	{
		// A non-null listener always gets a new handler on the calling thread, so notifications
		// reach the thread that registered it. Setting null keeps the old handler.
		_surveyStatusChangeListener = surveyStatusChangeListener;
		
		if (_surveyStatusChangeListener != null)
		{
			_surveyStatusChangeHandler = null;
			
			if (_surveyStatusChangeHandler == null)
				_surveyStatusChangeHandler = new Handler();
		}
	}
	
	/**
	 * checks compass and levels availability and calibration,
	 * and starts or stops the lift and tilt thread accordingly
	 * @return true if lift and tilt can be used
	 */
	public boolean checkCompassAndLevels()
	{
		// Records which compass and level sources exist and whether they are calibrated, and
		// registers the controller sensors as configured. Without an available, calibrated, shown
		// source in lift-and-tilt mode, it stops the lift-and-tilt thread and syncs _useIMU from
		// the receiver's IMU mode, or forces it off (and saves) when there is no IMU. Otherwise it
		// starts the thread.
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
				
				// The receiver's moving-mode strings map to the app's IMU modes; an unrecognised
				// string leaves the setting unchanged.
				if (movingMode.equals("off"))
					settings._useIMU = IMUMode.OFF;
				else if (movingMode.equals("fixed_tip"))
					settings._useIMU = IMUMode.SWING;
				else if (movingMode.equals("moving_tip"))
					settings._useIMU = IMUMode.TILT;
			}
			else
			{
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
		
	
	/**
	 * Returns the last surveyed object only while a point or TS point with its name still exists
	 * in the job; otherwise it forgets it.
	 */
	public MapItem getLastSurveyedObject(){
		JobDB db = JobDB.getInstance();
		if(_lastSurveyedObject!=null){
			if(_lastSurveyedObject instanceof SurveyObject){
				if(db.findSurveyPoint(_lastSurveyedObject.getName())!=null){
					return _lastSurveyedObject;
				}
			}
			if(_lastSurveyedObject instanceof TSPoint){
				if(db.findTSPoint(_lastSurveyedObject.getName())!=null){
					return _lastSurveyedObject;
				}
			}
			_lastSurveyedObject = null;
		}
		
		
		return _lastSurveyedObject;
	}	
	
	public void resetSurveyValues(){
		
		
		_total_epoch_count = 0;
		_accepted_epoch_count = 0;
		_rejected_epoch_count = 0;
		_verifyGroups.clear();
		_result_position = new EpochAverager();
		_result_position_hybridrtk = new EpochAverager();
		_result_position_imu = new EpochAverager();
		_result_position_rtpk = null;
		
		synchronized (_RTPKStringMutex) {
			_RTPKString = null;	
		}
		_lastRTPKCheckTime = 0;
		_lastRTPKEpochCount = 0;
		_RTPKEpochCount = 0;
		_isRTPKStart = false;
		synchronized (_RTPKResultMutex) {
			_RTPKResult = null;
			_RTPKLastResult = null;
		}
		
		Calendar cal = Calendar.getInstance();
		_beginTime = cal.getTime();
		_endTime= cal.getTime();
		_isResultReady = false;
		_isRoverMoved = false;
		_isRoverMoveInformed = false;
		_isInResetRTK = false;
		synchronized (_mutexCurrentTrajectory) {
			_current_trajectory =  null;
		}	
		
		SurveySettings ss = SurveySettings.getInstance();
		int occTime = ss._isRTKMode?ss._occupationTimeRTK:ss._occupationTimePP;
		ss._startTime = new Date(System.currentTimeMillis());
		ss._endTime = new Date(ss._startTime.getTime()+occTime*1000);
		
		_isLiftAndTiltAnyEpochCollectedSoundPlayed = false;
		_isLiftAndTiltAllEpochsCollectedSoundPlayed = false;
		
	}
	
	public boolean isSurveyingThreadRun(){
		return _surveyingThread!=null;
	}
	
	public boolean isRoverMoved(){
		return _isRoverMoved;
	}
	
	/**
	 * Acknowledging the warning stops further movement checks for this survey and clears the
	 * recorded spread.
	 */
	public void roverMovementInformed(){
		_isRoverMoveInformed = true;
		_result_position.clearMovement();
	}
	
	public boolean isInformedOnRoverMoved(){
		return _isRoverMoveInformed;
	}
	
	public boolean isRTCM3CSReset(){
		return _isRTCM3CSReset;
	}
	
	public void rtcm3CSResetInformed(){
		_isRTCM3CSReset = false;
	}
	
	/**
	 * Ends all correction links, the survey and the lift-and-tilt thread.
	 */
	public void stopBackgroundServices(){
		stopNtrip();
		stopRCVServer();
		stopNtripServer();
		stopNetHub();
		stopSurvey();	
		stopLiftAndTiltThread();
	}		
	/**
	 * Builds the hybrid file name "job_point" from sanitized names. If both fit in 32 characters
	 * together, each is capped at 16; otherwise the job name is cut to 9 and the point name to 22.
	 * For example, job "Site A" and point "P1" give "Site_A_P1".
	 */
	public String fileNameForHybridRTK(){
		JobDB db = JobDB.getInstance();
		SurveySettings ss = SurveySettings.getInstance();

		String jobName = db.getJobName();
		String pointName = ss._pointName;

		String jobNameFileName = correctNameForFileName(jobName);
		String pointNameFileName = correctNameForFileName(pointName);

		if (jobNameFileName.length() + pointNameFileName.length() <= 32) {			
			if (pointNameFileName.length() > 16)
				pointNameFileName = pointNameFileName.substring(0, 16);
			if (jobNameFileName.length() > 16)
				jobNameFileName = jobNameFileName.substring(0, 16);
		} else {
			if (pointNameFileName.length() > 22)
				pointNameFileName = pointNameFileName.substring(0, 22);
			if (jobNameFileName.length() > 9)
				jobNameFileName = jobNameFileName.substring(0, 9);
		}
		return jobNameFileName + "_" + pointNameFileName;
	}
	
	/**
	 * Replaces each character outside digits, ASCII letters, two further Unicode letter ranges and
	 * "-.+$@" with "_", everywhere it occurs; "A/B C" becomes "A_B_C".
	 */
	public String correctNameForFileName(String name) {
		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z')
					|| (ch >= 'a' && ch <= 'z') || (ch >= '\u0410' && ch <= '\u042f')
					|| (ch >= '\u0430' && ch <= '\u044f') || ch == '-' || ch == '.'
					|| ch == '+' || ch == '$' || ch == '@') {
				// allowed character, kept as is
			} else {
				name = name.replace(ch, '_');
			}
		}
		return name;
	}
	
	/**
	 * Milliseconds since _beginTime, or 0 before any survey.
	 */
	public long getSurveyigTimeMills(){
		if(_beginTime==null){
			return 0;
		}
		Date endTime = new Date();
		return endTime.getTime()-_beginTime.getTime();
	}

	
	/**
	 * Hybrid RTK runs only with a positive hybrid time and a receiver file that actually started.
	 */
	public boolean isHybridRTKOn(){
		SurveySettings ss = SurveySettings.getInstance();
		if(_hybridRTKFileName==null||_hybridRTKFileName.length()<=0||ss._hybridRTKTime<=0.){
			return false;
		}
		return true;
	}
	
	/**
	 * Ready when the survey has run at least the hybrid time, in seconds, and the hybrid averager
	 * has a result.
	 */
	public boolean isHybridRTKReady(){
		SurveySettings ss = SurveySettings.getInstance();
		if(ss._hybridRTKTime<=0.){
			return false;
		}
		boolean isEnoughTime = (getSurveyigTimeMills()/1000)>=ss._hybridRTKTime;
		boolean isEnoughData = _result_position_hybridrtk.isResultReady();
	
		return isEnoughTime&&isEnoughData;
	}
	
	/**
	 * Deletes the receiver file if one is named and always clears the name.
	 */
	public boolean deleteHybridRTKFile(){
		boolean res = false;
		if(_hybridRTKFileName!=null&&_hybridRTKFileName.length()>0){
			ReceiverModel rm = ReceiverModel.getInstance();
			res = rm.deleteReceiverFile(_hybridRTKFileName);		
		}
		_hybridRTKFileName = "";
		return res;
	}
	
	/**
	 * Stores the current point as a hybrid RTK point and clears the file name, so
	 * stopPointSurveying will not delete it.
	 */
	public void saveHybridRTKFile(){
		storePointAndNext();
		SurveySettings ss = SurveySettings.getInstance();
		if(!ss._isKeepDescriptionsAfterSurvey){
			ss._pointDescription = "";
		}
		_hybridRTKFileName = "";
	}
	
	public boolean isRTPKOn(){
		SurveySettings ss = SurveySettings.getInstance();
		if(ss._RTPKTime<=0){
			return false;
		}
		return true;
	}
	
	/**
	 * Two-state RTPK driver. While idle, it checks every _RTPKTime/5 seconds, for example every 12
	 * s with 60. It starts a receiver job once more than _RTPKTime epochs arrived since the last
	 * job and the receiver is "idle". While running, a higher receiver job number means the job
	 * finished. The report is then downloaded and parsed from JSON, and an accepted result is
	 * applied. The method returns true only when a new result was applied.
	 */
	public boolean processRTPK(){
		boolean isChanged = false;
		SurveySettings ss = SurveySettings.getInstance();
		
		if(_isRTPKStart){
			ReceiverModel rm = ReceiverModel.getInstance();
			int jobNumber = rm.getRTPKJobNumber();
			if(jobNumber>_RTPKJobNumber){
				_isRTPKStart = false;
				_RTPKError = rm.getRTPKError();	
				if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("RTPK Error="+_RTPKError);
				synchronized (_RTPKStringMutex) {
					_RTPKString = rm.downloadRTPKLastFile(ss._RTPKRemoveFiles);	
					if(SurveyDebug.shouldWriteSurveyDebug()){
						SurveyDebug.writeSurveyDebug("RTPK String Begin");
					}
					if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug(_RTPKString);
					if(SurveyDebug.shouldWriteSurveyDebug()){
						SurveyDebug.writeSurveyDebug("End of RTPK String");
					}
					// The receiver's "no last report" answer counts as an empty report.
					if(_RTPKString!=null&&_RTPKString.equals("no last report")){
						_RTPKString = "";
					}					
					if(_RTPKString!=null&&_RTPKString.length() >0){
						try{
							Gson gson = new GsonBuilder().create();
							synchronized (_RTPKResultMutex) {
								_RTPKResult = gson.fromJson(_RTPKString, RTPKResult.class);				
								_RTPKErrorString = _RTPKResult==null?"":_RTPKResult.ERR==null?"":_RTPKResult.ERR;
								if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("_RTPKErrorString="+_RTPKErrorString);
								if(_RTPKResult!=null&&_RTPKResult.Solution!=null){
									// Fixed results give solution type 4, ambiguous ones 3 and
									// others 1. A type the epoch filter would reject discards the
									// result with error 101.
									boolean isFixed = _RTPKResult.Solution.NumFixed>0; 
									boolean isAmb = _RTPKResult.Solution.NumAmbig>0;
									int solType = 1;
									if(isAmb){
										solType = 3;
									}
									if(isFixed){
										solType = 4;
									}	
									_RTPKSolutionType = solType; 
									boolean ok = ss.isEpochOkBySolutionType(solType);
									if(!ok){
										_RTPKError = 101;
										_RTPKErrorString = GPSEpoch.solutionTypeToString(solType)+" "+__("Bad Sol.");
										_RTPKResult = null;
									}
								}else{
									_RTPKResult = null;
								}
								
							}
						}catch (Exception ex) {
							if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("_RTPK exception="+ex.getLocalizedMessage());
							synchronized (_RTPKResultMutex) {
								_RTPKResult = null;	
							}
						}
					}
				}				
				synchronized (_RTPKResultMutex) {
					if(_RTPKResult!=null){
						_RTPKErrorString = _RTPKResult==null?"":_RTPKResult.ERR;	
						// A result is applied only with Result 0 and an error under 250 or equal
						// to 255. It is kept as the last result either way.
						if(_RTPKResult.Result==0&&(_RTPKError<250||_RTPKError==255)){
							isChanged = setDataFromRTPKResult(_RTPKResult);
						}	
						_RTPKLastResult = _RTPKResult;
						_RTPKResult = null;					
					}
				}
			}else{
				_RTPKStatus = rm.getRTPKState();
				if(SurveyDebug.shouldWriteSurveyDebug()){
					SurveyDebug.writeSurveyDebug("_RTPKStatus="+_RTPKStatus);
				}
			}
		}else{
			if(System.currentTimeMillis()-_lastRTPKCheckTime > (ss._RTPKTime*1000/5)){
				ReceiverModel rm = ReceiverModel.getInstance();
				_lastRTPKCheckTime = System.currentTimeMillis();
				_RTPKEpochCount = rm.getRTPKEpochCount();
				if(_RTPKEpochCount-_lastRTPKEpochCount>ss._RTPKTime){
					_lastRTPKEpochCount = _RTPKEpochCount;
					_RTPKStatus = rm.getRTPKState();
					if(SurveyDebug.shouldWriteSurveyDebug()){
						SurveyDebug.writeSurveyDebug("_RTPKStatus="+_RTPKStatus);
					}
					if(_RTPKStatus.equals("idle")){
						_RTPKJobNumber = rm.startRTPKProcess();
						if(_RTPKJobNumber<-1){
							_isRTPKStart = false;
						}else{	
							_isRTPKStart = true;
						}
					}
				}					
			}
		}
		
		return isChanged;
	}
	
	/**
	 * Turns an RTPK report into _result_position_rtpk and the current base. The base ARP position
	 * becomes the base, which is rejected when all coordinates are under 1e-6, and is found or
	 * stored in the job. The rover is base ARP + (DX, DY, DZ), lowered by the rover antenna
	 * height, which is converted from slant when HeightType is 1. The epoch is cloned from the
	 * hybrid averager. It returns false without BaseInfo, Solution or RoverInfo.
	 */
	public boolean setDataFromRTPKResult(RTPKResult result){
		
		if(result.BaseInfo==null){
			return false;
		}		
				
		RTKBase base = new RTKBase();
		base.antennaHeight = result.BaseInfo.AntennaHeight;
		base.antennaHeightType = 0;
		if(Math.abs(result.BaseInfo.ARPX)<1e-6&&Math.abs(result.BaseInfo.ARPY)<1e-6&&Math.abs(result.BaseInfo.ARPZ)<1e-6){
			return false;
		}
		double[] blh = BLH2XYZ.XYZ_To_BLH(result.BaseInfo.ARPX, result.BaseInfo.ARPY, result.BaseInfo.ARPZ);
		base.latitude = DEG2RAD.Rad2Deg(blh[0]);
		base.longitude = DEG2RAD.Rad2Deg(blh[1]);
		base.altitude = blh[2];
		base.guid = new BaseGUID(base.latitude,base.longitude,base.altitude);
		base.antennaID = result.BaseInfo.AntennaDescriptor;
		base.antennaSerial = result.BaseInfo.AntennaSN;
		
		JobDB db =JobDB.getInstance();
		
		RTKBase res = db.findRTKBaseByGUID(base.guid);
		if(res == null){
			if(db.storeRTKBase(base)){
				res = db.findRTKBaseByGUID(base.guid);
			}
		}
		if(res != null){
			_base = res;
		}else{
			_base = _base;
		}		
		
		if(result.Solution==null){
			return false;
		}
		
		double cx = result.BaseInfo.ARPX + result.Solution.DX;
		double cy = result.BaseInfo.ARPY + result.Solution.DY;
		double cz = result.BaseInfo.ARPZ + result.Solution.DZ;
		
		AntennaDB antennaDB = AntennaDB.getInstance();			
		if(result.RoverInfo==null){
			return false;
		}
		AntennaParameters baseAntennaParams = antennaDB.getParametersForAntenna(result.BaseInfo.AntennaDescriptor);
		AntennaParameters roverAntennaParams = antennaDB.getParametersForAntenna(result.RoverInfo.AntennaDescriptor);
		
		double roverAntennaHeight = result.RoverInfo.AntennaHeight;
		double sh = result.RoverInfo.HeightType==1&&roverAntennaParams!=null?roverAntennaParams.computeVerticalFromSlant(roverAntennaHeight):roverAntennaHeight;
		//...And convert them to BLH
		blh = BLH2XYZ.XYZ_To_BLH(cx, cy, cz);
		
		blh[2] -= sh;
		
		double baseArpH = result.BaseInfo.AntennaHeight;
				
		TSEpoch epoch = _result_position_hybridrtk.getResultPosition().clone();
		
		TSEpoch epochHybrid = _result_position.getResultPosition().clone();
		
		epoch.setLatLonHgt(DEG2RAD.Rad2Deg(blh[0]), DEG2RAD.Rad2Deg(blh[1]),blh[2]);
		
		SolutionType solInfo = result.Solution;
		boolean isFixed = false;
		boolean isAmb = false;				
		if(solInfo!=null){
			isFixed = solInfo.NumFixed>0;
			isAmb = solInfo.NumAmbig>0;
		}

		if (isFixed){
			epoch.solution_type = 4;
		}else if (isAmb){
			epoch.solution_type = 3;
		}else{
			epoch.solution_type = 1;
		}
		// The vertical RMS is taken as 1.5 times the solution RMS; 0.010 gives 0.015.
		epoch.rms_v=(epoch.rms_h=solInfo.Rms)*1.5;		
				
		// When the report has projected target coordinates, they also set the epoch's grid
		// position. ENU[1] is north and ENU[0] east, and the height is lowered by the antenna
		// height. It uses the RTCM3 CS id unless that is missing or an RTCM3 placeholder, then the
		// CWS.
		if(solInfo.CoordinatesARP!=null&&solInfo.CoordinatesARP.Target!=null&&solInfo.CoordinatesARP.Target.ENU!=null&&solInfo.CoordinatesARP.Target.ENU.length>=3&&
				solInfo.CoordinatesARP.Target.Projection!=null&&solInfo.CoordinatesARP.Target.Projection.length()>0&&
				!result.Solution.CoordinatesARP.Target.Projection.equals("NONE")){
			ConvertAndFormat baseConverter= ConvertAndFormat.getInstance();
			CSGUID csID = baseConverter.getCWS().csid;
			
			CSGUID targetCSID = null;
			
			if(baseConverter.getRTCM3CSID()!=null&&!baseConverter.getRTCM3CSID().isNull()) {
				targetCSID = baseConverter.getRTCM3CSID();
				if(targetCSID.isRTCM3()){
					targetCSID = csID;
				}
			} else {
				targetCSID=csID;
			}
			
			
			epoch.setNEH(result.Solution.CoordinatesARP.Target.ENU[1], result.Solution.CoordinatesARP.Target.ENU[0], result.Solution.CoordinatesARP.Target.ENU[2]-sh, targetCSID);
		}				
		
		epoch.corrMatrixXX = result.Solution.SX;
		epoch.corrMatrixXY = result.Solution.CXY;
		epoch.corrMatrixXZ = result.Solution.CXZ;
		epoch.corrMatrixXT = result.Solution.CXZ;
		
		epoch.corrMatrixYY = result.Solution.SY;
		epoch.corrMatrixYZ = result.Solution.CYZ;
		epoch.corrMatrixYT = result.Solution.CXZ;
		
		epoch.corrMatrixZZ = result.Solution.SZ;
		epoch.corrMatrixZT = result.Solution.SZ;
		
		// Satellite counts are read by index from SatCountBySys, and missing entries become 0.
		epoch.number_of_GPS = result.Solution.SatCountBySys.length>0?result.Solution.SatCountBySys[0]:0;
		epoch.number_of_GLONASS = result.Solution.SatCountBySys.length>1?result.Solution.SatCountBySys[1]:0;
		epoch.number_of_GAL = result.Solution.SatCountBySys.length>2?result.Solution.SatCountBySys[2]:0;
		epoch.number_of_QZSS = result.Solution.SatCountBySys.length>3?result.Solution.SatCountBySys[3]:0;
		epoch.number_of_BDU = result.Solution.SatCountBySys.length>4?result.Solution.SatCountBySys[4]:0;
				
	
				
	
		_rtpk_solution = solInfo!=null?solInfo.clone():null;
		_result_position_rtpk = epoch;
		if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("_RTPK setDataFromRTPKResult _result_position_rtpk = res"+epoch);
		if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("_RTPK setDataFromRTPKResult _rtpk_solution = result.Solution="+result.Solution);
		if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("_RTPK setDataFromRTPKResult _rtpk_solution = "+_rtpk_solution);
			
						
		return true;
	}
	
	/**
	 * RTK result is ready when the averager has one and, with an occupation limit, enough epochs
	 * were accepted.
	 */
	public boolean isRTKResultReady(){
		if(_result_position !=null &&_result_position.getResultPosition()!=null&&_result_position._isResultReady){
			SurveySettings ss = SurveySettings.getInstance();
			if(ss._occupationTimeRTK<=0){
				return true;
			}else{
				return _accepted_epoch_count>=ss._occupationTimeRTK;
			}
		}
		return false;
	}
	
	/**
	 * An RTPK result exists only after setDataFromRTPKResult set both the epoch and the solution.
	 */
	public boolean isRTPKResultReady(){
		if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("isRTPKResultReady: _result_position_rtpk="+_result_position_rtpk);
		if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("isRTPKResultReady: _rtpk_solution="+_rtpk_solution);
		return _result_position_rtpk!=null&&_rtpk_solution!=null;
	}
	
	/**
	 * Uses the RTPK position as the result. The counters come from the last report: for example,
	 * 120 epochs with 110 fixed gives 110 accepted and 10 rejected. Without a report, all epochs
	 * of the solution count as accepted.
	 */
	public boolean setResultFromRTPK(){
		if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("setResultFromRTPK");
		if(!isRTPKResultReady()){
			if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("setResultFromRTPK returns false");
			return false;
		}
		if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("setResultFromRTPK: isRTPKResultReady");
		if(_result_position==null){
			_result_position = new EpochAverager();
		}
		_result_position.average2(_result_position_rtpk);		
		_RTPK_RTK_Distance = 0;	
		synchronized (_RTPKResultMutex) {
			if(_RTPKLastResult!=null&&_RTPKLastResult.Solution!=null){
				_total_epoch_count = _RTPKLastResult.Solution.EpochCount;
				_accepted_epoch_count = _RTPKLastResult.Solution.NumFixed;
				_rejected_epoch_count = _total_epoch_count - _accepted_epoch_count;
			}else{
				_total_epoch_count = _accepted_epoch_count = _rtpk_solution.EpochCount;
				_rejected_epoch_count = 0;
			}
		}
		_isResultReady = true;
		return true;
	}
	
	/**
	 * Accepts the point only when the RTK and RTPK grid positions are closer than 0.15
	 * horizontally; the RTPK position is then averaged in. For example, dN 0.09 and dE 0.12 give
	 * exactly 0.15, which fails: the survey values reset and error 102 shows the distance. A
	 * failed conversion returns false without resetting.
	 */
	public boolean setResultsFromRTPKAndRTK(){
		if(!isRTPKResultReady()){
			return false;
		}
		if(!isRTKResultReady()){
			return false;
		}
		Coordinate rtkCoord = _result_position!=null&&_result_position.getResultPosition()!=null?_result_position.getResultPosition().getCoordinateClone():null;
		Coordinate rtpkCoord = _result_position_rtpk!=null?_result_position_rtpk.getCoordinateClone():null;
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		
		if(rtkCoord!=null&&rtpkCoord!=null&&caf.toCWSGrid(rtkCoord)&&caf.toCWSGrid(rtpkCoord)){
			double dN = rtkCoord.n()-rtpkCoord.n();
			double dE = rtkCoord.e()-rtpkCoord.e();
			double dist = Math.sqrt(dN*dN+dE*dE);
			_RTPK_RTK_Distance = dist;
			if(dist<0.15){
				_result_position.average2(_result_position_rtpk);				
				_RTPKErrorString = null;
				return true;
			}else{
				resetSurveyValues();
				_RTPKError = 102;
				_RTPKErrorString = __("D:")+caf.distanceToStringWithUnits(dist);
			}
		}else{
			return false;
		}	
		return false;
	}
	
	/**
	 * Progress toward the next RTPK job; for example, 30 new epochs with _RTPKTime 60 gives 50.
	 */
	public float getRTPKPercent(){
		float current = (float) (_RTPKEpochCount-_lastRTPKEpochCount);
		SurveySettings ss = SurveySettings.getInstance();
		if(ss._RTPKTime<=0){
			return 0.f;
		}else{
			return current*100.f/(float) ss._RTPKTime;
		}
	}
	
	/**
	 * Picks one navigation sound. Within _hereDistance it is "here". Entering or leaving the
	 * bull's eye plays once per crossing. Otherwise the angle, shifted once into range (370 gives
	 * 10, −30 gives 330), selects forward (over 315 or under 45), left, back or right. Exactly 45,
	 * 135, 225 or 315 select nothing.
	 */
	public void updateAudioNavigationDataForPoint(double angleOffsetDegrees, double tardiness) {
		SurveySettings surveySettings = SurveySettings.getInstance();
		
		surveySettings._audioNavigationSound = null;
    	String languageSuffix = getLanguageSuffix();
    	
    	if(tardiness < surveySettings._hereDistance) {
    		surveySettings._audioNavigationSound = "General.navigationHere" + languageSuffix;
    	} else if(surveySettings._isBullEyeIn && !surveySettings._wasInBullEyeIn) {
    		surveySettings._wasInBullEyeIn = true;
    		surveySettings._audioNavigationSound = "General.navigationBulleyeIn" + languageSuffix;
    	} else if(!surveySettings._isBullEyeIn && surveySettings._wasInBullEyeIn) {
    		surveySettings._wasInBullEyeIn = false;
    		surveySettings._audioNavigationSound = "General.navigationBulleyeOut" + languageSuffix;
    	} else {
    		// Bring the angle into the 0..360 range
    		if(angleOffsetDegrees > 360) {
    			angleOffsetDegrees -= 360;
    		}
    		if(angleOffsetDegrees < 0) {
    			angleOffsetDegrees += 360;
    		}    		   		
    		if((angleOffsetDegrees > 315) || (angleOffsetDegrees < 45)) {
    			surveySettings._audioNavigationSound = "General.navigationForward" + languageSuffix;
    		} else if ((angleOffsetDegrees > 45) && (angleOffsetDegrees < 135)) {
    			surveySettings._audioNavigationSound = "General.navigationLeft" + languageSuffix;
    		} else if ((angleOffsetDegrees > 135) && (angleOffsetDegrees < 225)) {
    			surveySettings._audioNavigationSound = "General.navigationBack" + languageSuffix;
    		} else if ((angleOffsetDegrees > 225) && (angleOffsetDegrees < 315)) {
    			surveySettings._audioNavigationSound = "General.navigationRight" + languageSuffix;
    		}    		
    	}			
	}
	
	/**
	 * Line navigation: the bull's eye gives "here". A cross-line offset over 0.5 gives left for
	 * positive values and right otherwise. Then an along-line offset over 2 gives forward or back;
	 * anything else plays nothing.
	 */
	public void updateAudioNavigationDataForLine(double alongLine, double acrossLine) {
		SurveySettings surveySettings = SurveySettings.getInstance();
		
		surveySettings._audioNavigationSound = null;
    	String languageSuffix = getLanguageSuffix();
    	
    	if(surveySettings._isBullEyeIn) {
    		surveySettings._audioNavigationSound = "General.navigationHere" + languageSuffix;
    	} else if(Math.abs(acrossLine) > 0.5) {
    		if(acrossLine > 0) {
    			surveySettings._audioNavigationSound = "General.navigationLeft" + languageSuffix;
    		} else {
    			surveySettings._audioNavigationSound = "General.navigationRight" + languageSuffix;
    		}
    	} else if( Math.abs(alongLine) > 2.0 && (Math.abs(acrossLine) < 0.5)) {
			if(alongLine > 0) {
				surveySettings._audioNavigationSound = "General.navigationForward" + languageSuffix;
			} else {
				surveySettings._audioNavigationSound = "General.navigationBack" + languageSuffix;
			}
		}
	}
	
	/**
	 * Surface navigation: within _hereDistance plays OK, a positive height difference plays "up"
	 * and a negative one "down".
	 */
	public void updateAudioNavigationDataForSurface(double deltaH) {
		SurveySettings surveySettings = SurveySettings.getInstance();
		
		surveySettings._audioNavigationSound = null;
    	String languageSuffix = getLanguageSuffix();
    	
    	// The "here" comparison uses the absolute value of deltaH.
    	if(Math.abs(deltaH) < surveySettings._hereDistance) {
    		surveySettings._audioNavigationSound = "General.navigationOK" + languageSuffix;
    	} else if(deltaH > 0 ) {
    		surveySettings._audioNavigationSound = "General.navigationUp" + languageSuffix;
    	} else {
    		surveySettings._audioNavigationSound = "General.navigationDown" + languageSuffix;
    	}
	}
	
	/*
	 * Plays the current navigation sound; the same sound is not
	 * repeated more often than every 3 seconds.
	 */
	public void audioNavigation() {
		// The same sound is held back for 3 s after it played. A "here" sound plays once until
		// another sound has played in between. The timer and previous sound are updated even when
		// nothing plays.
		SurveySettings surveySettings = SurveySettings.getInstance();
		
		// Do not play the same sound more often than every 3 seconds:
		if(surveySettings._audioNavigationSoundPrevious != null && surveySettings._audioNavigationSoundPrevious.equals(surveySettings._audioNavigationSound)
				&& (System.currentTimeMillis()-surveySettings._lastAudioNavigationTime)<3000) 
			return;
		
		surveySettings._lastAudioNavigationTime=System.currentTimeMillis();
		surveySettings._audioNavigationSoundPrevious = surveySettings._audioNavigationSound;
		
		
		if(surveySettings._audioNavigationSound != null && (surveySettings._audioNavigationSound.length()>0)) {
			if(surveySettings._audioNavigationSound.indexOf("General.navigationHere")!=-1) {
				if(!surveySettings._audioNavigationTherePlayed) {
					surveySound(surveySettings._audioNavigationSound);
					surveySettings._audioNavigationTherePlayed = true;
				} 
			} else {
				surveySettings._audioNavigationTherePlayed=false;
				surveySound(surveySettings._audioNavigationSound);
			}
		}
	}
	
	/**
	 * True when the first verification group has a ready average.
	 */
	public boolean isVerifyIntermediateResultReady() {
		if(_verifyGroups.size() > 0) {
			EpochAverager group = _verifyGroups.get(0);
			return group.isResultReady();
		}
		return false;
	}
	
	/**
	 * We accept in average all epochs from all sequence of positions
	 */
	public void averageVerifyPositions() {
		// Adds every stored epoch of every verification group to the result and to the accepted
		// count, instead of averaging the group means.
		if(_result_position == null)
			_result_position = new EpochAverager();
		
		Iterator<EpochAverager> gi = _verifyGroups.iterator();
		EpochAverager group;
		while(gi.hasNext()) {
			group = gi.next();
			Iterator<GPSEpoch> ei = group.getEpochs().iterator();
			GPSEpoch epoch;
			while(ei.hasNext()) {
				epoch = ei.next();
				_accepted_epoch_count++;
				_result_position.average(epoch);
			}
		}
	}
	
	/**
	 * Height difference of the position from the job's surface triangles.
	 */
	public double computeSurfaceDH(Coordinate position) {
		JobDB jobDB = JobDB.getInstance();
		
		return jobDB.getSurfaceTriangles().computeSurfaceDH(position);
	}
	
	/**
	 * Index of the surface triangle the position is in, or -1 without a surface.
	 */
	public int getCurrentSurfaceTriangle() {
		JobDB jobDB = JobDB.getInstance();
		
		if(jobDB.getSurfaceTriangles() != null) {
			return jobDB.getSurfaceTriangles().getCurrentSurfaceTriangle();
		} else {
			return -1;
		}
	}
	
	/**
	 * Registers or removes the controller's sensors to match the setting and their availability.
	 */
	public void compassLevelsFromController() {
		SurveySettings surveySettings = SurveySettings.getInstance();
		if (surveySettings.isUseCompassAndLevelsFromController() && surveySettings.isCompassAndLevelsAvailableInController()) {
			registerCompassLevelsFromController();	
		} else {
			unregisterCompassLevelsFromController();	
		}		
	}
	
	/**
	 * Registers the accelerometer and magnetometer with the active activity's sensor service. Each
	 * is registered only while its field is null, so repeated calls do not register it twice.
	 */
	public void registerCompassLevelsFromController() {
		Activity context = JavadActivity.getActiveContext();
	    if (context != null) {
	    	
	    	_SensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	    	if (_SensorManager != null) {
	    	
			    if (_accelerometer == null) {
			        _accelerometer = _SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			        _SensorManager.registerListener(this, _accelerometer, SensorManager.SENSOR_DELAY_UI);
			    }
			    if (_magneticField == null) {
			        _magneticField = _SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			        _SensorManager.registerListener(this, _magneticField, SensorManager.SENSOR_DELAY_UI);
			    }
	    	}
	    } 
	}		
	
	/**
	 * Removes this listener from every sensor and clears the sensors, so a later registration
	 * starts again.
	 */
	public void unregisterCompassLevelsFromController() {
		if (_SensorManager != null) {
			if (_SensorManager != null) {
				_SensorManager.unregisterListener(this);
				_SensorManager.unregisterListener(this);
				_accelerometer = null;
				_magneticField = null;
			}
			_SensorManager = null;
		}		
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Keeps the latest accelerometer and magnetometer values. Once both exist, it computes the
	 * rotation matrix and from it the azimuth, pitch and roll in radians, and passes them to the
	 * receiver model as doubles.
	 */
	public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = event.values;
        }

        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = event.values;
        }
        if (mGravity != null && mGeomagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
            	
            	if (mOrientation == null) {
            		mOrientation = new float[3];
            	}
                SensorManager.getOrientation(R, mOrientation);
                
                if (mOrientation != null && mOrientation.length == 3) {
                	double[] orientation = new double[3];
                	
                	orientation[0] = mOrientation[0];
                	orientation[1] = mOrientation[1];
                	orientation[2] = mOrientation[2];
                	
                	ReceiverModel.getInstance().setOrientation(orientation);                                    
                }                          
            }
        }  
	}
	
	
	/**
	 * Sets the total-station station from "N,E,H[,HI]" text in the CWS. It stores the position in
	 * the CWS and, when conversion works, in WGS84. It looks up the job station at those
	 * coordinates and takes the instrument height from the fourth field.
	 */
	public void setTSStation(String parameters) {
	  if(parameters==null)
	      return;
	  
	  SurveySettings surveySettings = SurveySettings.getInstance();
	  String [] fileds = parameters.split("\\,");
	  // three coordinate values, optionally followed by the instrument height
	  if(fileds!=null && fileds.length>=3) {
	    ConvertAndFormat c = ConvertAndFormat.getInstance();
	    String[] posCWS = new String[3];
	    posCWS[0]=fileds[0];
	    posCWS[1]=fileds[1];
	    posCWS[2]=fileds[2];
	    
	    Coordinate current_position_cws = c.stringsToCoordinate(posCWS, c.getCWS().csid);
	    surveySettings._ts_station_position_cws = current_position_cws.clone();
	    Coordinate current_position_wgs84 = current_position_cws.clone();
	    if(c.toWGS84(current_position_wgs84))
	      surveySettings._ts_station_position_wgs84 = current_position_wgs84;
	    surveySettings._ts_station=JobDB.getInstance().findTSStationByCoordinate(surveySettings._ts_station_position_cws.n(),surveySettings._ts_station_position_cws.e(),surveySettings._ts_station_position_cws.h());
	    
	  }
	  if(fileds!=null && fileds.length>=4) {
	    ConvertAndFormat c = ConvertAndFormat.getInstance();
	    surveySettings._ts_hi=c.stringToHeight(fileds[3]);	
	  }
	}
	
	
	/**
	 * Takes one total-station measurement. The JMATE device opens its own survey screen and
	 * returns null. Otherwise it sends a precise or fast measurement, then requests coordinates
	 * every second for up to 30 s. It returns the first total-station epoch, or null on timeout.
	 */
	public TSEpoch measureTS(boolean isPrecise){
	    if(SurveyDebug.shouldWriteSurveyDebug())
	        SurveyDebug.writeSurveyDebug("SurveyModel.measureTS");
	    
		if(ReceiverModel.isJMATE()){
			Activity context=JavadActivity.getActiveContext();
			if(context==null)
				return null;
			JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
			
			
			JMateAppSettings.getInstance().name = SurveySettings.getInstance()._pointName;
      
			context.startActivityForResult(new Intent(context, JMateSurveyActivity.class), 227);
			
			return null;
		} else {
			TSModel itsm = (TSModel)ReceiverModel.getInstance();
			
	        if(!ReceiverModel.isS910())
	        	itsm.clearEpoch(); 
	        
	        boolean isMeasured;
	        
	        if (isPrecise) {
	        	isMeasured = itsm.measurePrecise();
	        } else {
	        	isMeasured = itsm.measureFast();
	        }        
	          
	        if(SurveyDebug.shouldWriteSurveyDebug())
	        	SurveyDebug.writeSurveyDebug("StartStationQuickActivity.measureTS isMeasured="+isMeasured);
	        
	        long start=System.currentTimeMillis();
	        
	        while(System.currentTimeMillis()-start < 30000){
	        
	        boolean isCoordReq = itsm.requestCoordinate();
	        	
	        if(SurveyDebug.shouldWriteSurveyDebug())
	        	SurveyDebug.writeSurveyDebug("StartStationQuickActivity.measureTS isCoordReq="+isCoordReq);
	        
			SurveyModel sm = SurveyModel.getInstance();
			GPSEpoch epoch = sm.getEpoch();
			if(epoch!=null && (epoch instanceof TSEpoch)){
				sm._lastSavedRemotePointTime = epoch.time;
				TSEpoch epochts = (TSEpoch)epoch;
				if(SurveyDebug.shouldWriteSurveyDebug())
	        			SurveyDebug.writeSurveyDebug("StartStationQuickActivity.measureTS epochts.hasHAVAD="+epochts.hasHAVAD);	
		        
				return epochts;
			} else {
				
				if(SurveyDebug.shouldWriteSurveyDebug())
		        	SurveyDebug.writeSurveyDebug("StartStationQuickActivity.measureTS epoch="+epoch);
		        
			}
			
			try {
				Thread.sleep(1000);
			} catch(InterruptedException ie) {
				
			}
	        }
	    } 
		return null;
		
	}
	
	/**
	 * After a new connection the IMU script, antenna height and reference are sent again, and the
	 * RTCM3 reset flag is cleared.
	 */
	public void initAfterConnection() {
		_isIMUScriptIsSent = false;
		_lastIMUAntennaHeight = 0;
		_lastIMURefPosition = null;
		_isRTCM3CSReset=false;
	}
	
	public void clearIMUPosition() {
		_lastIMURefPosition = null;
	}

	public void playSoundBullEyeIn() {
	}

	public void playSoundBullEyeOut() {
	}
	
	/**
	 * Converts radians to degrees; π/2 gives 90.
	 */
	public double RAD2DEG(double rad) {
		return 180*rad/Math.PI;
	}
	
	/**
	 * Suffix added to the navigation sound keys; always "En".
	 */
	public String getLanguageSuffix() {
	    return "En";
	  }
}
