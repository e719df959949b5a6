package com.eldenia.survey;
import android.hardware.GeomagneticField;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.cs.Coordinate;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.StakeoutInfo;
import com.eldenia.storage.TSStation;
import com.eldenia.utils.ReceiverFileInfo;
import java.util.ArrayList;
import java.util.Date;

/**
 * Survey and stakeout settings together with live session state, kept as public mutable fields.
 * The constructor assigns defaults first and then calls restoreSettings. Only _instance is
 * volatile, so a write to any other field on one thread has no guarantee of being seen by another
 * thread.
 */
public class SurveySettings
{
	public enum SurveyType {OFF, STATIC, TRAJECTORY, STOP_AND_GO, RTK, BASE_RTK, REMOTE_TS}
	public enum SurveyButton{OFF, POINT, TRAJECTORY, OFFSET_OFF_LINE, OFFSET_ALONG_LINE, OFFSET_INTERSECTION, OFFSET_TRAVERSE, OFFSET_PERPENDICULAR, FAST_TRAJECTORY, STAKEOUT_POINT, STAKEOUT_LINE, STAKEOUT_SURFACE};
	public enum StoreSurvveyResult{SURVEY, OFFSET_P1, OFFSET_P2};
	
	public enum AntennaHeightType {VERTICAL, SLANT};
	public enum AzimuthType {MAGNETIC, GEODETIC};

	public enum EpochFilter {FIXED_ONLY, FLOAT_DGPS, ALL}

	public enum StakeoutInfoDetails {ALL, ALONG_ACROSS_ONLY};
	public enum NE_AlongAcross {dNdE, ALONG_ACROSS}

	public enum DuplicatePointStrategy
	{
		STOP, REWRITE,
		AVERAGE, COMPARE
	};

	public enum ShowSatelliteVarians
	{
		ShowSatsWithPlus, ShowSatsWithMinus, ShowSatsTotal, ShowAllSystems
	};

	public enum IMUMode {OFF, SWING, TILT};
	
    public enum SurveyControlOrientation {SURVEY_ON_TOP, SURVEY_ON_BOTTOM};

	public enum StakeoutLineMethod {TWO_POINTS, POINT_AND_AZIMUTH};
	public enum StakeoutLineHeightComputationMethod {INTERPOLATION, P1, P2, AVERAGE};
	 
	public ArrayList<String> _additionalViewIndexes, _codes, _descriptions;
	public int _additionalIndexesOnScreen;
	// Only one instance of _instance
	public volatile static SurveySettings _instance = null;

	public boolean _isSurveyingInStakeout;
	public boolean _isSNGMode;
	public IMUMode _useIMU;
	
	/* Stakeout */
	public Coordinate _stakeoutAutoMagnetCoordinate;
	public String _target_surface_name_prefix;
	public double _heightFilterHeightCWS;
	public StakeoutInfo _stakedOut;
	public String _pointCode;
	public String _pointDescription;
	
	public FeatureCodeFeatureValue[] _pointFeatureCodeValues; 

	public double _surfaceH = 0.0;
	public double _target_line_along = 0.0;
	public double _target_line_accross = 0.0;
	public double _target_line_step = 1.0;
	public String _target_line_name_prefix = "";
	public boolean _target_line_station_naming = true;
	
	public boolean _isAutoTargetMode = false;
	
	public ArrayList<SelectedPoint> _nearestPoints;
	public Coordinate _offset_p1;
	public Coordinate _offset_p2;
	
	public double _target_line_distance = 0.0;
	public double _target_line_azimuth = 0.0;
	public double _target_line_slope = 0.0;
	public Coordinate _ts_station_position_wgs84 = null;
	public Coordinate _ts_station_position_cws = null;
	public SelectedPoint _reference_point;
	
	public NorthType _stakeoutOrientation = NorthType.NORTH_UP; // NORTH_UP, COURSE_UP or SUN_UP
	public AzimuthType _stakeoutAzimuthType = AzimuthType.GEODETIC; // MAGNETIC or GEODETIC
	public CourseSource _stakeoutCourseSource = CourseSource.VELOCITY;
	public boolean _isAutoApplyStakeout = false;
	
	/**
	 * Static, so one rate is shared by every instance rather than kept per settings object.
	 */
	public static int _maxLogRateHz = 1;
	
	public boolean _playBullEyeIn = false, _playBullEyeOut = false, _wasInBullEyeIn, _isBullEyeIn;
	public double _hereDistance = 0.5;
	public boolean _isAudioStakeoutEnabled = false, _audioNavigationTherePlayed = false;
	public String _audioNavigationSound, _audioNavigationSoundPrevious;
	public long _lastAudioNavigationTime = 0L;
	
	// confirmation dialog when the point is done, e.g. survey
	public boolean _isConfirmPointSurvey = false, _isConfirmPointStakeout = true, _isConfirmCompare = false, _isClearConfirmPointSurvey = false;
	
	public String _currentLoggingFileName;
	
	//Stakeout information
	public SelectedPoint _target;
	public SelectedPoint _target_point;
	public SelectedPoint _target_line1 = null;
	public SelectedPoint _target_line2 = null;
	public StakeoutLineMethod _stakeoutLineMethod = StakeoutLineMethod.TWO_POINTS;
	public StakeoutLineHeightComputationMethod _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.INTERPOLATION;
	public StakeoutInfoDetails _stakeoutInfoDetails;
	public NE_AlongAcross _dnde_alongacross;
	public boolean _stakeoutViewPlusMinus;
	public int _stakeoutInfoTextSize, _stakeoutInfoTextLabels;
	
	// Auto magnet
	public boolean _stakeoutAutoMagnet;
	/**
	 * Final and set at declaration, so neither the constructor nor restoreSettings can change it.
	 * Every instance uses 50.0.
	 */
	public final double _stakeoutAutoMagnetArea = 50.0;
	public double _stakeoutAutoMagnetChangeDistanceTolerance;
	
	// offsets
	public boolean _hasOffsets = true;
	public int _offset_type;
	public double _offset_distance1;
	public double _offset_distance2;
	public boolean _offset_right;
	
	public double _scaleForStakeout = 10.0;
	
	public double _longDistanceDTT;
	public boolean _is5HzMode;
	
	public boolean _verifyMode;

	public int _verifyNumberOfEpochsInGroup;
	public int _verifyNumberOfGroups;
	public double _verifyGroupTolerance;
	public double _verifyTolerance;
	public int _verifyNumberOfEpochsToSkipBetweenGroups;
	
	public boolean _isLiftAndTiltMode;
	public boolean _isFastSurvey;
	public boolean _isMultiRTKMode;
	
	public int _minimalNumberOfRTKEngines;
	public boolean _isDetectBaseMovement;
	public boolean _isDetectRoverMovement;
	
	public double _hybridRTKTime;
	public boolean _isKeepDescriptionsAfterSurvey;
	public SurveyControlOrientation _surveyControlOrientation;
	public int _surveyButtonColor;
	
	public boolean _showNameView, _showDescriptionView, _expandDescriptionView, _showCodeView, _showMoreSurveyControls, _showAditionalView, _translucentControls, _surveyStakeoutOnMap, _isHandleGestures;
	public boolean _surveyStakeoutOnMapPrev, _restoreSurveyStakeoutOnMapPrev;


    public boolean _debugIMU;
    public boolean _startStopRawFileIMU;
    public boolean _imuAutoStop;

	public boolean _isLockScreenEnabled;
	public boolean _isScreenLocked;
	public DuplicatePointStrategy _duplicatePointStrategy;
	public ShowSatelliteVarians _showSatelliteVariant;
	
	public boolean _useVoiceCommands;
	public boolean _isVoiceCommandsToStart, _isVoiceCommandsToStop;

	public boolean _isCodeRequired;

	public boolean _isAveragMode;
	public boolean _isAveraging;
	public int _RTPKTime;
	public RTPKFixMode _RTPKFixMode;
	public boolean _RTPKRemoveFiles;

	public enum RTPKFixMode {FIRST_FIX, COMPARE_FIXED};

	/* Survey */
	public boolean _isInSession;
	public SurveyType _surveyType;
	public SurveyButton _surveyButton;
	public StoreSurvveyResult _storeSurveyType = StoreSurvveyResult.SURVEY;
	public boolean _isRTKMode = true;

	public boolean _isFileLogging;
	
	public boolean _isLogBaseCorrection;
	
	public boolean _isWriteEventsInNewForm;
	public String _pointName;
	public String _jobName;

	public String[] _lastAntennas;
	public String _startsessiontime, _endsessiontime;
	
	public String _fileName;
	public String _antennaID_base, _antennaID_rover;
	public double _antennaHeight_base, _antennaHeight_rover;
	public AntennaHeightType  _antennaHeightType_base, _antennaHeightType_rover;
	public double _antennaVerticalHeightOffset_base, _antennaVerticalHeightOffset_rover;
	public boolean _antennaUseVerticalHeightOffset_base, _antennaUseVerticalHeightOffset_rover;
	
	public double _PortLoggingRate, _FileLoggingRate;
	public int _occupationTimePP;
	public int _occupationTimeRTK;
	
	public enum CourseSource{NOTHING, VELOCITY, COMPASS, VELOCITY_AND_COMPASS, ANDROID};
	public enum NorthType{NORTH_UP, COURSE_UP, SUN_UP};
	
	// all raw files available on receiver and selected
	public ArrayList<ReceiverFileInfo> _receiverFiles;
	public Date _startTime;
	public Date _endTime;
	
	public EpochFilter _useEpochs;
	public EpochFilter _useEpochsForLongDistanceStakeout;
	
	public double _rejectHRMS;
	public double _rejectVRMS;
	public double _rejectPDOP;
	
	public boolean _useHeightFilter = false;
	public double _heightFilterHeight;
	public double _heightFilterRange;
	
	public float _trajectoryLengthFilter;
	public boolean _trajectoryAsPoints = false;
	public Coordinate _previousTrajectoryVertex;
	
	public boolean _isAntennaSet_base;
	public boolean _isAntennaSet_rover;
	public boolean _isReconfigureRTKRover;
	public boolean _enableRTKBaseConfigurationInSruvey;

	/* Remote TS */
	public enum TSSurveyMeasurementType {ANGLES_AND_COORDINATES, ANGLES_ONLY, COORDINATES_ONLY};

	public TSStation _ts_station;
	
	public String _ts_prism="";
	public double _ts_hi=0.0;
	public double _ts_hr=0.0;
	public double _ts_hr_const=0.0;
	public Coordinate _ts_last_position=null;
	
	public boolean _ts_enable_remote_survey = false;
	public boolean _ts_rotate_icon = false;
	public TSSurveyMeasurementType _ts_measurement_type = TSSurveyMeasurementType.ANGLES_AND_COORDINATES;
	
	public GeomagneticField _gf;
	public EpochAverager _averager;
	public CourseAverager _courseAverager;

	/* Compass/Levels */
	public boolean _isUseCompassLevelsReceiver;
	public boolean _isUseCompassLevelsController;
	public boolean _isDoPositionCorrectionByLevels;
	public boolean _isUseBluetoothRemoteControl;
	public boolean _isUseKeyboardForSurvey;
	
	public boolean _isShowCompassLevels = false;
	public boolean _isRejectEpochsByLevels = false;
	public boolean _isCompassLevelsAvailableInReceiver = false;
	public boolean _isCompassLevelsAvailableInController = false;
	public boolean _isCompassCalibratedOK = false;
	public boolean _isLevelsCalibratedOK = false;
	
	public boolean _isInCompassCalibration = false;
	public boolean _isCompassCalibration15Asked = false;
	public boolean _isCompassCalibration30Asked = false;
	public boolean _isCompassCalibration50Asked = false;
	public boolean _isCompassCalibration65Asked = false;
	public boolean _isCompassCalibration80Asked = false;
	public boolean _isCompassCalibration100Asked = false;
	public int _compassCurrentImage = 0;
	
	public int _levelsCurrentEdge = 0;
	public boolean _isLevelsBeforeCalibration = false;
	public boolean _isInLevelsCalibration = false;
	public boolean _isLevelsCalibration15Asked = false;
	public boolean _isLevelsCalibration100Asked = false;
	
	public float _maximumCorrectedTiltAngle;
	public float _maximumUncorrectedTiltAngle;
	
	public boolean _isInGyroCalibration = false;
	public boolean _isShowV6Engines = true;
	public String styleName;
	
	public ReceiverWorkThread.CSFromVRS _isUseCSFromVRS;

	public SurveySettings()
	{
		_stakeoutInfoDetails = StakeoutInfoDetails.ALL;
		_dnde_alongacross = NE_AlongAcross.dNdE;
		_stakeoutViewPlusMinus = false;
		_stakeoutInfoTextSize = 0;
		_stakeoutInfoTextLabels = 0;
		_stakeoutAutoMagnet = false;
		_stakeoutAutoMagnetChangeDistanceTolerance = 0.5;
		_offset_type = 0;
		_offset_distance1 = 0.0;
		_offset_distance2 = 0.0;
		_offset_right = true;
		_longDistanceDTT = 6.0;
		_isUseCSFromVRS = ReceiverWorkThread.CSFromVRS.WGS84;
		_is5HzMode = false;
		_verifyMode = false;
		_verifyNumberOfEpochsInGroup = 10;
		_verifyNumberOfGroups = 3;
		_verifyGroupTolerance = 0.05;
		_verifyTolerance = 0.05;
		_verifyNumberOfEpochsToSkipBetweenGroups = 0;
		_isLiftAndTiltMode = false;
		_isFastSurvey = false;
		_isMultiRTKMode = false;
		_minimalNumberOfRTKEngines = 0;
		_isDetectBaseMovement = false;
		_isDetectRoverMovement = false;
		_hybridRTKTime = -1.0;
		_isKeepDescriptionsAfterSurvey = false;
		_surveyControlOrientation = SurveyControlOrientation.SURVEY_ON_BOTTOM;
		_surveyButtonColor = 0;
		_showNameView = true;
		_showDescriptionView = true;
		_expandDescriptionView = true;
		_showCodeView = true;
		_showMoreSurveyControls = true;
		_showAditionalView = true;
		_translucentControls = true;
		_surveyStakeoutOnMap = true;
		_isHandleGestures = true;
		_surveyStakeoutOnMapPrev = true;
		_restoreSurveyStakeoutOnMapPrev = false;
		_debugIMU = false;
		_startStopRawFileIMU = false;
		_imuAutoStop = true;
		_isLockScreenEnabled = false;
		_isScreenLocked = false;
		_duplicatePointStrategy = DuplicatePointStrategy.STOP;
		_showSatelliteVariant = ShowSatelliteVarians.ShowSatsWithPlus;
		_useVoiceCommands = false;
		_isVoiceCommandsToStart = false;
		_isVoiceCommandsToStop = false;
		_isCodeRequired = false;
		_isAveragMode = false;
		_isAveraging = false;
		_RTPKTime = -1;
		_RTPKFixMode = RTPKFixMode.FIRST_FIX;
		_RTPKRemoveFiles = true;
		_isInSession = false;
		_surveyType = SurveyType.STATIC;
		_surveyButton = SurveyButton.POINT;
		_isFileLogging = true;
		_isLogBaseCorrection = false;
		_isWriteEventsInNewForm = false;
		_fileName = generateNextFileName(null);
		_pointName = generateNextSiteName(null);
		// Antenna IDs are fixed width: the model name is padded with spaces to 16 characters and
		// the radome code fills the last 4. Keep the padding when editing either ID.
		_antennaID_base = "JAVTRIUMPH_2A   NONE";
		_antennaHeight_base = 2.0;
		_antennaHeightType_base = AntennaHeightType.SLANT;
		_antennaVerticalHeightOffset_base = 0.025;
		_antennaUseVerticalHeightOffset_base = true;
		_antennaID_rover = "JAV_TRIUMPH-1   NONE";
		_antennaHeight_rover = 2.0;
		_antennaHeightType_rover = AntennaHeightType.VERTICAL;
		_antennaVerticalHeightOffset_rover = 0.182;
		_antennaUseVerticalHeightOffset_rover = true;
		_ts_hr = 0.0;
		_ts_hr_const = 0.0;
		_PortLoggingRate = 1.0;
		_FileLoggingRate = 5.0;
		_occupationTimePP = 3600;
		_occupationTimeRTK = 10;
		// Only this list is created here. The other ArrayList fields and _pointFeatureCodeValues
		// are never assigned in this class and start null.
		_receiverFiles = new ArrayList<>();
		// Both times start at millisecond zero rather than null, so they can be read and compared
		// before a session sets them.
		_startTime = new Date(0L);
		_endTime = new Date(0L);
		_useEpochs = EpochFilter.FIXED_ONLY;
		_useEpochsForLongDistanceStakeout = EpochFilter.FLOAT_DGPS;
		_rejectHRMS = 0.0;
		_rejectVRMS = 0.0;
		_rejectPDOP = 0.0;
		_useHeightFilter = false;
		_heightFilterHeight = 0.0;
		_heightFilterRange = 10.0;
		_trajectoryLengthFilter = 0.0F;
		_trajectoryAsPoints = false;
		_previousTrajectoryVertex = null;
		_isAntennaSet_base = false;
		_isAntennaSet_rover = false;
		_isReconfigureRTKRover = true;
		_isShowCompassLevels = false;
		_isUseCompassLevelsReceiver = false;
		_isUseCompassLevelsController = false;
		_isDoPositionCorrectionByLevels = false;
		// Set through the setters rather than by direct assignment, so any check or side effect
		// the setters apply also covers these defaults.
		setMaximumCorrectedTiltAngle(20.0F);
		setMaximumUncorrectedTiltAngle(5.0F);
		_isInCompassCalibration = false;
		_isCompassCalibration15Asked = false;
		_isCompassCalibration30Asked = false;
		_isCompassCalibration50Asked = false;
		_isCompassCalibration65Asked = false;
		_isCompassCalibration80Asked = false;
		_isCompassCalibration100Asked = false;
		_levelsCurrentEdge = 0;
		_isInLevelsCalibration = false;
		_isLevelsCalibration15Asked = false;
		_isLevelsCalibration100Asked = false;
		_isHandleGestures = true;
		_isShowV6Engines = true;
		_isUseCSFromVRS = ReceiverWorkThread.CSFromVRS.WGS84;
		_is5HzMode = false;
		_verifyMode = false;
		_verifyNumberOfGroups = 3;
		_verifyNumberOfEpochsInGroup = 10;
		_verifyGroupTolerance = 0.05;
		_verifyTolerance = 0.05;
		_verifyNumberOfEpochsToSkipBetweenGroups = 0;
		_isLiftAndTiltMode = false;
		_isMultiRTKMode = false;
		_minimalNumberOfRTKEngines = 0;
		_isDetectBaseMovement = false;
		_isDetectRoverMovement = false;
		_hybridRTKTime = -1.0;
		_isKeepDescriptionsAfterSurvey = false;
		_offset_right = true;
		_stakeoutInfoTextSize = 0;
		_stakeoutInfoTextLabels = 0;
		_stakeoutInfoDetails = StakeoutInfoDetails.ALL;
		_stakeoutViewPlusMinus = false;
		_isUseBluetoothRemoteControl = false;
		_isUseKeyboardForSurvey = false;
		_useVoiceCommands = false;
		_isLockScreenEnabled = false;
		_isScreenLocked = false;
		_showSatelliteVariant = ShowSatelliteVarians.ShowSatsWithPlus;
		_isCodeRequired = false;
		// Labels the defaults assembled above. The restore call comes after this, so a restored
		// style name would replace it.
		styleName = "Default Settings";
		// This comes before the restore call, so any file name it records is already set when
		// restoring starts.
		loadLastSurveySettingsFileName();
		// This runs after every default above has been assigned, so any field it restores replaces
		// that default. A default assignment moved below this call would overwrite the restored
		// value instead.
		restoreSettings(null, NewSurveySettingsFile());
	}

}
