package com.eldenia.survey;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_pe2;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.rtpk.RTPKResult;
import com.eldenia.rtpk.SolutionType;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.storage.TSStation;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.NtripServer;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.map.MapItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SurveyModel extends T implements MapCurrentPositionListener, SensorEventListener
{
	public static enum SurveyInfoMode
	{
		SURVEY_STARTING, SURVEY_STOPPING, SURVEY, SURVEY_CONFIRMATION, STAKEOUT_CONFIRMATION;
	}

	public static enum ESurveyMode
	{
		ESM_STOPPED, ESM_STARTED
	}

	// ---------------------------------------- Singleton
	public static volatile SurveyModel _instance = null;

	/**
	 * Lazily creates the shared instance. Synchronized so concurrent first calls cannot build two.
	 */
	public static synchronized SurveyModel getInstance()
	{
		if (_instance == null) _instance = new SurveyModel();

		return _instance;
	}

	/**
	 * The next getInstance builds a new model. References obtained earlier keep pointing at the
	 * old one.
	 */
	public static synchronized void freeInstance()
	{
		_instance = null;
	}

	// ---------------------------- Fields
	public ESurveyMode _survey_status = ESurveyMode.ESM_STOPPED;
	public SurveyInfoMode _survey_info_mode = SurveyInfoMode.SURVEY;
	public boolean _isInResetRTK = false;

	public ArrayList<File> _mediaNames = new ArrayList<File>();

	public Context _context;

	public RTKBase _base;
	public TSStation _ts_base;

	public Handler _h;
	public Handler _h2;
	public Handler _h3;
	public Handler _h4;
	public Handler _h5;

	public Date _beginTime;
	public Date _endTime;

	public float mGravity[];
	public float mGeomagnetic[];
	public SensorManager _SensorManager = null;

	public Sensor _magneticField;
	public Sensor _accelerometer;
	public float mOrientation[];

	public ResultListener _listener;

	public ResultListener _listener2;

	public RCVServer _rcv_server;
	public ServerSettings _rcv_settings = null;
	public Thread _rcv_t = null;

	public LevelQ _levelQ;

	public NtripClient _ntrip_client;
	public NetHubClient _nethub_client;
	public NtripServer _ntrip_server;

	public ServerSettings _serversettings = null;
	public Thread _t = null;
	public Handler _handlerNtrip = null;
	public ServerSettings _settingsNetHub = null;
	public Thread _tNetHub = null;
	public ServerSettings _settingsNtripServer = null;
	public Thread _tNtripServer = null;

	public ResultListener _sessionInfoResultListener;

	public int _reconnectNtripAttempt = 0;

	// session info
	public String _sessionInfo;
	public String _hybridRTKFileName;

	public final int AVERAGE_COUNT = 15;

	public ResultListener _updateElevationMaskNameListener;
	public ResultListener _updateRecieverFileNameListener;

	public EpochAverager _result_position;
	public EpochAverager _result_position_imu;
	public EpochAverager _result_position_hybridrtk;
	public TSEpoch _result_position_rtpk;

	// Lift & Tilt
	public Coordinate _lastIMURefPosition;
	public boolean _isLT_Start = false;
	public boolean _isLT_ReadyStart = false;
	public boolean _isLT_Stop = false;
	public long _lastAutoStartTime = 0;
	public long _lastAutoStartingRingtoneTime = 0;
	public SurveyStatusChangeListener _surveyStatusChangeListener = null;
	public Thread _liftTiltThread;
	public boolean _isLiftAndTiltAllEpochsCollectedSoundPlayed;
	public boolean _isLiftAndTiltAnyEpochCollectedSoundPlayed;

	public double _time = 0;

	public ReceiverMessage_pe2 _prevpE2;
	public String _mutexCurrentTrajectory = "";
	public boolean _isGGA = false;
	public Coordinate _previous_point_coordinate;

	public boolean _isSurveyThreadWork = false;

	public boolean _isLiftAndTiltActivated = false;

	public ArrayList<ReceiverFileInfo> _log_files;
	public Thread _surveyingThread;

	public boolean _stopLiftAndTiltThread = false;

	public MapItem _lastSurveyedObject = null;

	public Handler _surveyStatusChangeHandler;

	public boolean _isRun = false;

	public boolean _isRoverMoved = false;
	public boolean _isRoverMoveInformed = false;

	public boolean _isNtripNethubRcvLog = false;
	public boolean _isNtripServerRcvLog = false;

	public boolean _isRTCM3CSReset = false;

	public boolean _ts_measure_command_sent = false;
	public boolean _ts_measure_recceived = false;

	public long _lastSavedRemotePointTime = 0;

	// RTPK
	public long _lastRTPKCheckTime = 0;
	public long _lastRTPKEpochCount = 0;
	public long _RTPKEpochCount = 0;
	public boolean _isRTPKStart = false;
	public int _RTPKJobNumber = -2;
	/**
	 * Built with new String for the same reason: lock identity must not be shared with an interned
	 * literal.
	 */
	public String _RTPKStringMutex = new String("RTPK");
	public String _RTPKString;
	public String _RTPKErrorString;
	public String _RTPKStatus = "";
	public String _RTPKFileName = "rtpk";
	public int _RTPKError = 0;
	public int _RTPKSolutionType = 0;
	/**
	 * A separate instance from _RTPKStringMutex, so the two locks never alias even though both are
	 * strings.
	 */
	public String _RTPKResultMutex = new String("RTPK2");
	public SolutionType _rtpk_solution;

	public boolean _isIMUScriptIsSent = false;
	public double _lastIMUAntennaHeight = 0;
	public boolean _isInStoppingSurvey = false;
	public byte _imuLastError = 0;
	public Date _lastReadRTKBaseParameters = null;

	public Date _lastEpochErrorSoundTime;
	public String _lastEpochErrorStr;

	public SurveySettings.SurveyType _stype;

	public boolean _isReadingFileList = false;
	public ArrayList<EpochAverager> _verifyGroups = new ArrayList<EpochAverager>();

	// ring buffers of the last AVERAGE_COUNT values
	public double[] _average_velocity = new double[15];
	public double[] _average_inclination_x = new double[15];
	public double[] _average_inclination_y = new double[15];
	public int _average_index = 0;

	public SurveyTrajectory _current_trajectory = null;

	// ---------------------------------------- Constructor
	public SurveyModel()
	{
		super("survey");
		// A fresh String is created so this lock object is distinct from the interned "" literal,
		// which any other code could also synchronize on.
		_mutexCurrentTrajectory = new String("");

		_isRoverMoved = false;
		_isRTCM3CSReset = false;
		_isRoverMoveInformed = false;
		_isInResetRTK = false;

		// Captured once at construction. A later change of the default locale is not reflected.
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

	public double _RTPK_RTK_Distance;
	public int _elevation_mask;

	public boolean _RTPKRunByStopButton;

	public RTPKResult _RTPKResult;
	public RTPKResult _RTPKLastResult;
	public boolean _isResultReady;
	public boolean _hybridRTKReadySoundPlayed = false;

	public boolean _isReconnectNtripServer;

	public boolean _isReconnectNtrip;

	public boolean _isReconnectNetHub;
	public boolean _isReconnectRCV;

	public int _RTCM3CSResetCount = -1;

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

	public void doStartSurvey(Context context, final ResultListener listener)
	{
		
		_context = context;
		_listener = listener;
	
		// Created only once, so it binds to the Looper of the thread that first calls
		// doStartSurvey. All later results are posted there, whatever thread makes later calls.
		if (_h4 == null) _h4 = new Handler();

		// The start sequence runs off the calling thread. The caller learns the outcome only
		// through _listener, called on _h4's thread, and every failure returns early with exactly
		// one resultError.
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				final SurveySettings ss = SurveySettings.getInstance();

				boolean is_ok = computeStartAndStopTimes(ss._surveyType);
				if (is_ok == false)
				{
					_h4.post(new Runnable()
					{
						public void run()
						{
							// The callbacks read the _listener field, not the parameter, so a
							// later doStartSurvey call replaces who receives this result.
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

					// Too little free receiver memory aborts before any file is opened.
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
							// Real-time types program no stop or close session and, at the check
							// below, write no start events.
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
								// STATIC programs the receiver to close the file. Every type not
								// matched above programs a stop point instead.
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

							// Short-circuit order matters: writeStartEvents is called only for
							// non-real-time types.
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

					// Reached only when logging was requested and the file was started
					// successfully.
					writeSurveyInfoNotes();
				}

				// Runs whether or not file logging is on, after any file setup has succeeded.
				if(ss._surveyType == SurveySettings.SurveyType.RTK){
					readRTKBaseParameters();
					checkRTCM3CS();
				}
				
				_h4.post(new Runnable()
				{
					public void run()
					{
						// resultOK is posted before the info mode is reset on this background
						// thread. A handler running on _h4's thread may still see the previous
						// mode. Failure paths never reset it.
						if (_listener != null) _listener.resultOK("");
					}
				});

				setSurveyInfoModeSurvey();
			}
		});

		t.start();

	}

}
