/*
 * Holds the app's survey and stakeout configuration as one mutable object, normally reached
 * through the lazily created singleton from getInstance. It persists that object in Android shared
 * preferences and in INI text: a global SurveySettings.ini plus one file per named style.
 * restoreSettings reads preferences first and lets the INI file override them, then switches off
 * IMU, voice and RTPK options that the JMTBranches flags do not allow. saveSettings writes
 * preferences and the same INI text to both the global file and the style file. The class also
 * filters incoming epochs (checkEpoch returns a ringtone key naming the first failed test, or
 * null), chooses and advances stakeout targets from job, catalog or total-station point lists,
 * builds line targets, computes the displayed course and picks text colours over the map; several
 * of these methods act on the shared instance rather than on this object.
 */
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
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import com.eldenia.cogomath.StakeoutMath;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.TSModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.DescriptionInfo;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TSPoint;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapSettings;
import java.io.File;
import java.io.FilenameFilter;
import java.util.List;
import java.util.Locale;

public class SurveySettings
{
	public enum SurveyType {OFF, STATIC, TRAJECTORY, STOP_AND_GO, RTK, BASE_RTK, REMOTE_TS}
	/**
	 * Current survey or stakeout action, persisted by name through getSurveyButtonAsString and
	 * setSurveyButtonAsString, so renaming a constant breaks stored settings unless both switch
	 * tables change with it. The three STAKEOUT_ values drive isStakeout and the point, line and
	 * surface branches of the target methods.
	 */
	public enum SurveyButton{OFF, POINT, TRAJECTORY, OFFSET_OFF_LINE, OFFSET_ALONG_LINE, OFFSET_INTERSECTION, OFFSET_TRAVERSE, OFFSET_PERPENDICULAR, FAST_TRAJECTORY, STAKEOUT_POINT, STAKEOUT_LINE, STAKEOUT_SURFACE};
	public enum StoreSurvveyResult{SURVEY, OFFSET_P1, OFFSET_P2};
	
	/**
	 * Stored as 0 for VERTICAL and 1 for SLANT in both preferences and INI; any other stored
	 * integer reads back as SLANT.
	 */
	public enum AntennaHeightType {VERTICAL, SLANT};
	/**
	 * Encoded as 1 for GEODETIC and 0 for MAGNETIC. With MAGNETIC, computeCourseDeg adds the local
	 * magnetic declination to the course unless the surveying device is a total station.
	 */
	public enum AzimuthType {MAGNETIC, GEODETIC};

	/**
	 * Saved as 0, 1, 2 in declaration order for both the single-point filter and the long-distance
	 * filter; on restore an unknown code leaves the current value unchanged.
	 * isEpochOkBySolutionType turns them into solution-type tests: FIXED_ONLY accepts only type 4,
	 * FLOAT_DGPS any type above 1, ALL any type above 0.
	 */
	public enum EpochFilter
	{
		FIXED_ONLY,                 // filter only Fixed Integer
		FLOAT_DGPS,                 // filter only - float and DPGS
		ALL                         // include all epochs
	};

	/**
	 * Encoded as 0 for ALL and 1 for ALONG_ACROSS_ONLY; any nonzero stored code reads back as
	 * ALONG_ACROSS_ONLY.
	 */
	public enum StakeoutInfoDetails {ALL, ALONG_ACROSS_ONLY};
	/**
	 * Encoded as 1 for dNdE and 2 for ALONG_ACROSS in both stores; any stored value other than 2
	 * reads back as dNdE.
	 */
	public enum NE_AlongAcross {dNdE, ALONG_ACROSS}

	/**
	 * Only the STOP default and setDuplicatePointStrategy touch this here; saveSettings writes it
	 * to neither preferences nor the INI file.
	 */
	public enum DuplicatePointStrategy
	{
		STOP, REWRITE,
		AVERAGE, COMPARE
	};

	/**
	 * Chooses the format produced by showSatelliteNumbers; persisted as indices 1 to 4 in
	 * declaration order, and any other index falls back to ShowSatsWithPlus.
	 */
	public enum ShowSatelliteVarians {
 		/*
		 * This type of indication GPS+GLONASS+others e.g 8+4+8
		 * This is the default option
		 */
		ShowSatsWithPlus,

	 	/*
		 * This type of indication is total-value derived from the number of
		 * systems where satellites are used (number of systems + 3)
		 */
		ShowSatsWithMinus,

	 	/*
		 * This type means that only total number will be shown e.g. 20
		 */
		ShowSatsTotal,

	 	/*
		 * This type means that all systems will be shown, which may result too
		 * long labels
		 */
		ShowAllSystems
	}

	/**
	 * Persisted in [SurveyIMU] as UseIMU 0, 1, 2 for OFF, SWING, TILT; restoreSettings forces OFF
	 * when JMTBranches.hasIMU() is false.
	 */
	public enum IMUMode {OFF, SWING, TILT};
	
    /**
     * Written to INI as TOP or BOTTOM; any stored text other than exactly TOP reads back as
     * SURVEY_ON_BOTTOM.
     */
    public enum SurveyControlOrientation {SURVEY_ON_TOP, SURVEY_ON_BOTTOM};

	/**
	 * Encoded as 0 for TWO_POINTS and 1 for POINT_AND_AZIMUTH. With POINT_AND_AZIMUTH,
	 * setLineTargetBySettings rebuilds the second line point from _target_line1 and the distance,
	 * azimuth and slope fields before offsetting.
	 */
	public enum StakeoutLineMethod {TWO_POINTS, POINT_AND_AZIMUTH};
	/**
	 * Chooses the height given to a line stakeout target after StakeoutMath.OffsetTask has run.
	 * INTERPOLATION keeps the height OffsetTask produced, P1 and P2 copy one end point's height,
	 * and AVERAGE takes their mean. Stored as indices 0 to 3.
	 */
	public enum StakeoutLineHeightComputationMethod {INTERPOLATION, P1, P2, AVERAGE};
	 
	/**
	 * _additionalViewIndexes is rebuilt from [AdditionalViews] on each INI restore and written
	 * back numbered from 1. _codes and _descriptions are caches that getCodes and getDescriptions
	 * fill lazily from JobDB, and that checkAndAddCode and checkAndAddDescription extend.
	 */
	public ArrayList<String> _additionalViewIndexes, _codes, _descriptions;
	/**
	 * Read from AdditionalViews CountOnScreen, default 6, and written back unchanged.
	 */
	public int _additionalIndexesOnScreen;
	// Only one instance of _instance
	public volatile static SurveySettings _instance = null;

	/**
	 * Set true by setStakedOut whenever a stakeout result is stored.
	 */
	public boolean _isSurveyingInStakeout;
	public boolean _isSNGMode;
	/**
	 * Set by restoreSettings from [SurveyIMU] UseIMU; forced to OFF whenever JMTBranches.hasIMU()
	 * is false, whatever was stored.
	 */
	public IMUMode _useIMU;
	
	/* Stakeout */
	public Coordinate _stakeoutAutoMagnetCoordinate;
	/**
	 * Prefix for the names that getNearestTargetName builds in surface stakeout; a null prefix is
	 * treated as empty.
	 */
	public String _target_surface_name_prefix;
	/**
	 * Persisted in both stores alongside _heightFilterHeight, but isEpochOkByHeightFilter compares
	 * heights only with _heightFilterHeight.
	 */
	public double _heightFilterHeightCWS;
	/**
	 * Last stakeout result; setStakedOut stores it and raises _isSurveyingInStakeout at the same
	 * time.
	 */
	public StakeoutInfo _stakedOut;
	/**
	 * checkAndAddCode sets this on the shared instance to the part of a code before any comma.
	 */
	public String _pointCode;
	public String _pointDescription;
	
	public FeatureCodeFeatureValue[] _pointFeatureCodeValues; 

	public double _surfaceH = 0.0;
	/**
	 * Along-line chainage of the line target. nextTarget and nearestTarget add _target_line_step
	 * to it, and targetLinePrefixName formats it as hundreds plus a remainder.
	 */
	public double _target_line_along = 0.0;
	/**
	 * Across-line offset of the line target; targetLinePrefixName names negative values L and
	 * positive values R, and leaves values within 1e-5 of zero out of the name.
	 */
	public double _target_line_accross = 0.0;
	/**
	 * Chainage increment used by nextTarget, nearestTarget and the name previews; checkIsNewJob
	 * resets it to 1.0 when the job changes.
	 */
	public double _target_line_step = 1.0;
	public String _target_line_name_prefix = "";
	public boolean _target_line_station_naming = true; // false means offset naming
	
	/**
	 * Persisted as Stakeout TargetModeAuto in INI and as AutoTargetMode in preferences.
	 */
	public boolean _isAutoTargetMode = false;
	
	/**
	 * Candidate list read by findNearestPointTargetAuto. findNearestPoints builds lists of this
	 * kind, and dropMagnetCoordinates clears this field on the shared instance.
	 */
	public ArrayList<SelectedPoint> _nearestPoints;
	public Coordinate _offset_p1;
	public Coordinate _offset_p2;
	
	/**
	 * Point-and-azimuth line parameters used by setPointAndAzimuthT2: distance in grid units
	 * (values not above 1.0 fall back to 100), azimuth in degrees clockwise from grid north, and
	 * slope in percent.
	 */
	public double _target_line_distance = 0.0;
	public double _target_line_azimuth = 0.0;
	public double _target_line_slope = 0.0;
	public Coordinate _ts_station_position_wgs84 = null;
	// TS station position, used to compute the course from TS epochs
	public Coordinate _ts_station_position_cws = null;
	public SelectedPoint _reference_point;
	
	/**
	 * Encoded as 0/1/2 for NORTH_UP/COURSE_UP/SUN_UP in preferences but as 1/0/2 in the INI file,
	 * where COURSE_UP is 0. Each reader must keep its own mapping.
	 */
	public NorthType _stakeoutOrientation = NorthType.NORTH_UP; // NORTH_UP, COURSE_UP or SUN_UP
	public AzimuthType _stakeoutAzimuthType = AzimuthType.GEODETIC; // MAGNETIC or GEODETIC
	/**
	 * Chooses which GPSEpoch course getter computeCourseDeg uses; stored through
	 * CourseSourceToInt, so the codes stay 0 to 4 whatever the enum order.
	 */
	public CourseSource _stakeoutCourseSource = CourseSource.VELOCITY;
	public boolean _isAutoApplyStakeout = false;
	
	/**
	 * Receiver's maximum logging rate in hertz, shared by all instances. The lower it is, the
	 * shorter the list of intervals loggingRates returns; any value other than 100, 50, 20, 10, 5
	 * or 2 gives the 1 Hz list.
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
	/**
	 * Point target kept apart from _target; written to the [PointTarget] INI section and cleared
	 * by checkIsNewJob.
	 */
	public SelectedPoint _target_point;
	/**
	 * End points of a stakeout line. On a total-station device setTarget replaces both with the
	 * target and a STATION point, and setPointAndAzimuthT2 replaces _target_line2 with a computed
	 * point.
	 */
	public SelectedPoint _target_line1 = null;
	public SelectedPoint _target_line2 = null;
	/** Stakeout line definition - two points or point and azimuth */
	public StakeoutLineMethod _stakeoutLineMethod = StakeoutLineMethod.TWO_POINTS;
	public StakeoutLineHeightComputationMethod _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.INTERPOLATION;
	public StakeoutInfoDetails _stakeoutInfoDetails;
	public NE_AlongAcross _dnde_alongacross;
	public boolean _stakeoutViewPlusMinus;
	public int _stakeoutInfoTextSize, _stakeoutInfoTextLabels;
	
	// Auto magnet
	public boolean _stakeoutAutoMagnet;
	/**
	 * Holds the same value as the literal radius 50 in findNearestPoints; that method does not
	 * read this field.
	 */
	public final double _stakeoutAutoMagnetArea = 50.0;
	public double _stakeoutAutoMagnetChangeDistanceTolerance;
	
	// offsets
	public boolean _hasOffsets = true; // if false not well defined stakeout line
	public int _offset_type;
	public double _offset_distance1;
	public double _offset_distance2;
	public boolean _offset_right; // Offset to the right (true) or left side (false)
	
	public double _scaleForStakeout = 10.0;
	
	/**
	 * Separation threshold for checkEpoch. An SEPOffset at or above it takes the long-distance
	 * path, which uses the long-distance epoch filter and skips the RMS and PDOP tests. Defaults
	 * to 6.0.
	 */
	public double _longDistanceDTT;
	/**
	 * Drives _PortLoggingRate on restore: true gives 0.2 and false gives 1.0.
	 */
	public boolean _is5HzMode;
	
	/**
	 * When true, isEpochOkBySolutionType accepts only solution type 4, whatever _useEpochs says.
	 */
	public boolean _verifyMode;

	/**
	 * Verify-mode grouping parameters; copied by setSettingsFromSetting and stored in both stores.
	 * The skip count is the exception: it is not written to the INI file, and an INI restore
	 * resets it to 0.
	 */
	public int _verifyNumberOfEpochsInGroup;
	public int _verifyNumberOfGroups;
	public double _verifyGroupTolerance;
	public double _verifyTolerance;
	public int _verifyNumberOfEpochsToSkipBetweenGroups;
	
	public boolean _isLiftAndTiltMode; // whether survey mode is lift/tilt
	public boolean _isFastSurvey;
	/**
	 * With this on, checkEpoch also requires a fixed epoch under FIXED_ONLY to come from at least
	 * _minimalNumberOfRTKEngines engines.
	 */
	public boolean _isMultiRTKMode;
	
	/**
	 * Minimum engine count for the multi-RTK test in checkEpoch; 0 lets every fixed epoch pass it.
	 */
	public int _minimalNumberOfRTKEngines;
	public boolean _isDetectBaseMovement;
	public boolean _isDetectRoverMovement;
	
	/**
	 * Seconds, chosen from hybridRTKTimes; -1.0 is both the first entry of that list and the
	 * default.
	 */
	public double _hybridRTKTime;
	public boolean _isKeepDescriptionsAfterSurvey;
	public SurveyControlOrientation _surveyControlOrientation;
	public int _surveyButtonColor;
	
	/**
	 * Visibility and layout flags of the survey controls, read from and written to the
	 * [SurveyControls] INI section. _translucentControls and _surveyStakeoutOnMap also steer
	 * getTextColor and getBackgroundColor.
	 */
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

	/**
	 * Course averaging flags used by computeCourseDeg. With _isAveragMode on, the reported course
	 * is the averager's result, and new samples go in only while _isAveraging is true.
	 */
	public boolean _isAveragMode;
	public boolean _isAveraging;
	/**
	 * Seconds taken from RTPKTimes, where -1 means off; restoreSettings forces -1 when the build
	 * has no RTPK support.
	 */
	public int _RTPKTime;
	public RTPKFixMode _RTPKFixMode;
	public boolean _RTPKRemoveFiles;

	public enum RTPKFixMode {FIRST_FIX, COMPARE_FIXED};

	/* Survey */
	public boolean _isInSession;
	public SurveyType _surveyType;
	/**
	 * Current action button; isPointStakeout, isLineStakeout, isSurfaceStakeout and checkEpoch's
	 * trajectory test all read this one field.
	 */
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
	
	/**
	 * Receiver log file name; defaults to log, and setReceiverFilesAndGenerateNextFileName
	 * replaces it with a name not already on the receiver.
	 */
	public String _fileName;
	public String _antennaID_base, _antennaID_rover;
	public double _antennaHeight_base, _antennaHeight_rover;
	public AntennaHeightType  _antennaHeightType_base, _antennaHeightType_rover;
	public double _antennaVerticalHeightOffset_base, _antennaVerticalHeightOffset_rover;
	public boolean _antennaUseVerticalHeightOffset_base, _antennaUseVerticalHeightOffset_rover;
	
	/**
	 * Intervals in seconds. The file logging interval is chosen from loggingRates, and the port
	 * logging interval is derived from _is5HzMode as 0.2 or 1.0.
	 */
	public double _PortLoggingRate, _FileLoggingRate;
	/**
	 * Static occupation time in seconds, chosen from occupationTimesPP; default 3600.
	 */
	public int _occupationTimePP;
	/**
	 * RTK occupation time, chosen from occupationTimesRTK, whose first entry is -1; default 10.
	 */
	public int _occupationTimeRTK;
	
	/**
	 * Stored through CourseSourceToInt and IntToCourseSource as codes 0 to 4, not through
	 * ordinal().
	 */
	public enum CourseSource{NOTHING, VELOCITY, COMPASS, VELOCITY_AND_COMPASS, ANDROID};
	/**
	 * The preference and INI encodings differ; see _stakeoutOrientation.
	 */
	public enum NorthType{NORTH_UP, COURSE_UP, SUN_UP};
	
	// all raw files available on receiver and selected
	public ArrayList<ReceiverFileInfo> _receiverFiles;
	public Date _startTime;
	public Date _endTime;
	
	public EpochFilter _useEpochs; // epoch type for single point RTK solution
	public EpochFilter _useEpochsForLongDistanceStakeout; // epoch type for long distance stakeout
	
	/**
	 * Rejection thresholds. An RMS value below 1e-3 or a PDOP value below 1e-2 turns that test
	 * off, so the default 0.0 leaves all three tests off.
	 */
	public double _rejectHRMS;
	public double _rejectVRMS;
	public double _rejectPDOP;
	
	/**
	 * Gates isEpochOkByHeightFilter; neither store reads or writes this flag.
	 */
	public boolean _useHeightFilter = false;
	public double _heightFilterHeight;
	/**
	 * An epoch passes only when its height lies strictly within this distance of
	 * _heightFilterHeight.
	 */
	public double _heightFilterRange; // range for height filter
	
	/**
	 * Minimum horizontal grid spacing between accepted trajectory vertices; a value of 1e-6 or
	 * less disables the spacing test in checkEpoch.
	 */
	public float _trajectoryLengthFilter;
	// Trajectory vertexes as points
	public boolean _trajectoryAsPoints = false;
	/**
	 * Last accepted trajectory vertex in grid coordinates, kept between checkEpoch calls; while it
	 * is null, the next trajectory epoch seeds a new run.
	 */
	public Coordinate _previousTrajectoryVertex;
	
	/**
	 * True once the base antenna has been set.
	 */
	public boolean _isAntennaSet_base;
	/**
	 * Set true by setAntenna together with the base flag's counterpart; written to INI as
	 * RoverIsAntennaSet.
	 */
	public boolean _isAntennaSet_rover;
	public boolean _isReconfigureRTKRover;
	public boolean _enableRTKBaseConfigurationInSruvey;

	/* Remote TS */
	public enum TSSurveyMeasurementType {		/* TS measurement types */
		ANGLES_AND_COORDINATES, /*!< \zh_CN测量角度和坐标*/ //!< measure angles and coordinates
		ANGLES_ONLY,		    /*!< \zh_CN只测量角度*/ //!< measure angles only
		COORDINATES_ONLY,	    /*!< \zh_CN只测量坐标*/ //!< measure coordinates only
	};

	public TSStation _ts_station;
	
	/**
	 * Total-station prism name and heights; preferences supply them first, and the [TSSurvey] INI
	 * section then overrides them.
	 */
	public String _ts_prism="";
	public double _ts_hi=0.0;
	public double _ts_hr=0.0;
	public double _ts_hr_const=0.0;
	public Coordinate _ts_last_position=null;
	
	public boolean _ts_enable_remote_survey = false;
	// if true the TS icon is shown rotated
	public boolean _ts_rotate_icon = false;
	public TSSurveyMeasurementType _ts_measurement_type = TSSurveyMeasurementType.ANGLES_AND_COORDINATES;
	
	/**
	 * Magnetic field model that computeCourseDeg caches on first use, built from that epoch's
	 * position and the time then; it is not rebuilt as the receiver moves or time passes.
	 */
	public GeomagneticField _gf;
	/**
	 * Created by createNewAverager. computeCourseDeg calls the course averager whenever averaging
	 * mode is on, so it must exist before _isAveragMode is set.
	 */
	public EpochAverager _averager;
	public CourseAverager _courseAverager;

	/* Compass/Levels */
	public boolean _isUseCompassLevelsReceiver;
	/**
	 * Chooses which levels record isEpochOkByTilt inspects: the controller's when true, otherwise
	 * the receiver's. updateAntennaHeight also passes it to ReceiverModel.
	 */
	public boolean _isUseCompassLevelsController;
	/**
	 * When true, isEpochOkByTilt applies the corrected tilt limit and rejects epochs whose maxW
	 * magnitude is above 1.1; updateAntennaHeight never applies it to the base.
	 */
	public boolean _isDoPositionCorrectionByLevels;
	public boolean _isUseBluetoothRemoteControl; // whether to use remote control bluetooth
	public boolean _isUseKeyboardForSurvey;
	
	public boolean _isShowCompassLevels = false;
	public boolean _isRejectEpochsByLevels = false;
	/**
	 * Availability and calibration flags. isCompassAndLevelsAvailableAndCalibratedOK needs one
	 * source available and both calibrations OK before checkEpoch applies the tilt test.
	 */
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
	
	/**
	 * Degree limits used by isEpochOkByTilt, with defaults 20 corrected and 5 uncorrected; the INI
	 * file stores them truncated to whole degrees.
	 */
	public float _maximumCorrectedTiltAngle;
	public float _maximumUncorrectedTiltAngle;
	
	public boolean _isInGyroCalibration = false;
	public boolean _isShowV6Engines = true;
	/** Name of INI file (without extension) */
	public String styleName;
	
	/**
	 * Coordinate-system source for VRS data. INI code 1 means RTCM3 and any other code WGS84;
	 * updateReferenceFrameAndNadtoWGS also sets it from the current reference frame.
	 */
	public ReceiverWorkThread.CSFromVRS _isUseCSFromVRS;

	/**
	 * Sets every field to its default, then learns the last used style name and restores from the
	 * global SurveySettings.ini. No Context is available here, so preferences are not read.
	 */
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
		// A null argument yields the fixed name log without consulting NameGenerator.
		_fileName = generateNextFileName(null);
		// A null argument yields 1, so JobDB and ReceiverModel are not queried during
		// construction.
		_pointName = generateNextSiteName(null);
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
		// Starts empty so that isReceiverFileExist can iterate before any receiver listing
		// arrives.
		_receiverFiles = new ArrayList<>();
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
		// Default limits in degrees, used by isEpochOkByTilt when nothing is restored.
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
		styleName = "Default Settings";
		// Must run before the restore so that styleName is known; SurveySettingsStyleFile and
		// saveSettings depend on it later.
		loadLastSurveySettingsFileName();
		// Restores from the global file, not the style file; getSurveySettingsForStyle layers a
		// style file on top of this afterwards.
		restoreSettings(null, NewSurveySettingsFile());
	}

    /**
     * Result of isReceiverFileNameCorrect: EMPTY for null or empty, TOO_LONG above 31 characters,
     * WRONG_CHAR for any forbidden character, OK otherwise.
     */
    public enum ReceiverFileCheck {OK, EMPTY, TOO_LONG, WRONG_CHAR}


    /**
     * Maps each constant to a fixed storage code 0 to 4 that does not depend on declaration order;
     * the -1 fallback reads back as NOTHING through IntToCourseSource.
     */
    public static int CourseSourceToInt(CourseSource cs)
    {
        switch (cs)
        {
            case NOTHING:
                return 0;
            case VELOCITY:
                return 1;
            case COMPASS:
                return 2;
            case VELOCITY_AND_COMPASS:
                return 3;
            case ANDROID:
                return 4;
        }
        return -1;
    }

    /**
     * Inverse of CourseSourceToInt; any code outside 0 to 4 gives NOTHING.
     */
    public static CourseSource IntToCourseSource(int cs)
    {
        switch (cs)
        {
            case 0:
                return CourseSource.NOTHING;
            case 1:
                return CourseSource.VELOCITY;
            case 2:
                return CourseSource.COMPASS;
            case 3:
                return CourseSource.VELOCITY_AND_COMPASS;
            case 4:
                return CourseSource.ANDROID;
        }
        return CourseSource.NOTHING;
    }

    /**
     * Creates the shared instance on the first call. The constructor then reads files, so the
     * first call does file I/O. The method is synchronized so two threads cannot build two
     * instances.
     */
    public static synchronized SurveySettings getInstance() {
        if (_instance == null) {
            _instance = new SurveySettings();
        }
        return _instance;
    }

    /**
     * Drops the shared instance; the next getInstance builds a fresh one and reloads from disk,
     * losing any field changes that were not saved.
     */
    public static synchronized void freeInstance() {
        _instance = null;
    }

    /** Enumerate predefined INI styles - returns file name without extension */
    public static String[] predefinedStyleNames(Context context){
        // Asset names come back with their extension; replace strips every .ini occurrence from
        // each one to give a style name.
        String[] list = FileFunctions.enumerateFilesInAsset(context,"surveysettings");
        if(list.length==0) return list;
        String[] res=new String[list.length];
        for(int i=0;i<list.length;i++)
            res[i]=list[i].replace(".ini","");
        return res;
    }


    /**
     * Renames leftover .ini.ini files to .ini (deleting them if the .ini already exists),
     * then copies missing default SurveySettings INI files from assets.
     */
    public static void checkAndCopyStandartSurveySettings(Context context) {
        // Without a settings folder nothing can be fixed or copied, so the method returns.
        File folder=FileFunctions.getSurveySettingsFolder();
        if(folder==null)
            return;
        // Fix up .ini.ini files
        String[] files=folder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name!=null && name.endsWith(".ini.ini");
            }
        });
        // The fix-up runs before the copy, so a renamed file counts as present and the asset copy
        // does not overwrite it. When both name.ini.ini and name.ini exist, the doubled file is
        // deleted and the single-extension file is kept.
        if(files!=null){
            for(String file:files){
                File f1=new File(folder,file);
                File f2=new File(folder,file.replace(".ini.ini",".ini"));
                if(f1.exists()){
                    if(f2.exists())
                        f1.delete();
                    else
                        f1.renameTo(f2);
                }
            }
        }

        // Only missing files are copied, so style files the user has edited are not overwritten
        // here.
        String[] list=FileFunctions.enumerateFilesInAsset(context,"surveysettings");
        for (String file : list) {
            File f = new File(folder, file);
            if (!f.exists())
                FileFunctions.copyFileFromAssets(context, "surveysettings/" + file, f);
        }
    }

    /** Enumerate ini-files and strip extension */
    public static String[] enumerateSurveyStyles(){
        // Lists style names in the survey settings folder by stripping .ini; returns null if the
        // folder cannot be listed.
        File folder=FileFunctions.getSurveySettingsFolder();
        String[] files=folder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".ini");
            }
        });
        if(files!=null){
            for(int i=0;i<files.length;i++)
                files[i]=files[i].replace(".ini","");

        }
        return files;
    }

    /** Returns settings loaded from given style (INI filename without extension) */
    public static SurveySettings getSurveySettingsForStyle(String filename){
        // Accepts a style name with or without the .ini extension.
        if(filename!=null && filename.endsWith(".ini")) filename=filename.replace(".ini","");
        // The constructor has already restored the global SurveySettings.ini. The style file read
        // next overrides the keys it holds, and any field it leaves untouched keeps the global
        // value. The result is a separate object, not the shared instance.
        SurveySettings ss =new SurveySettings();
        ss.styleName=filename;
        ss.restoreSettings(null,ss.SurveySettingsStyleFile());
        return ss;
    }


    /**
     * Writes this instance to preferences when context is not null, records styleName as the last
     * used style, and writes the same INI text to the global SurveySettings.ini and to the style
     * file. Returns true only if both INI writes succeed; neither the preference commit nor the
     * last-style write affects the result.
     */
    public boolean saveSettings(Context context) {
        if (context != null) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = p.edit();
            // Buttons
            editor.putString("SurveySettings.SurveyButton", getSurveyButtonAsString());
            // Logging
            editor.putString("SurveySettings.pointName", _pointName);
            editor.putBoolean("SurveySettings.FileLogging.IsFileLogging", _isFileLogging);
            editor.putBoolean("SurveySettings.FileLogging.IsLogBaseCorrections",_isLogBaseCorrection);
            editor.putString("SurveySettings.FileLogging.FileName", _fileName);
            editor.putBoolean("SurveySettings.WriteEventsInNewFormat",_isWriteEventsInNewForm);
            editor.putFloat("SurveySettings.FileLogging.FileLoggingRate", (float)_FileLoggingRate);

            // Naming
            editor.putString("SurveySettings.Naming.PointName", _pointName);
            editor.putString("SurveySettings.Naming.PointDescription", _pointDescription);
            editor.putString("SurveySettings.Naming.PointCode", _pointCode);

            // Base
            editor.putString("SurveySettings.Base.BaseAntennaID", _antennaID_base);
            editor.putFloat("SurveySettings.Base.BaseAntennaHeight", (float)_antennaHeight_base);
            // 0 for VERTICAL and 1 for SLANT, matching the reader in restoreSettings.
            editor.putInt("SurveySettings.Base.BaseAntennaHeightType", _antennaHeightType_base == AntennaHeightType.VERTICAL ? 0 : 1);
            editor.putFloat("SurveySettings.Base.BaseAntennaVerticalHeightOffset", (float)_antennaVerticalHeightOffset_base);
            editor.putBoolean("SurveySettings.Base.BaseAntennaUseVerticalHeightOffset", _antennaUseVerticalHeightOffset_base);

            // Rover
            editor.putString("SurveySettings.Rover.RoverAntennaID", _antennaID_rover);
            editor.putFloat("SurveySettings.Rover.RoverAntennaHeight", (float)_antennaHeight_rover);
            editor.putInt("SurveySettings.Rover.RoverAntennaHeightType", _antennaHeightType_rover == AntennaHeightType.VERTICAL ? 0 : 1);
            editor.putFloat("SurveySettings.Rover.RoverAntennaVerticalHeightOffset", (float)_antennaVerticalHeightOffset_rover);
            editor.putBoolean("SurveySettings.Rover.RoverAntennaUseVerticalHeightOffset",_antennaUseVerticalHeightOffset_rover);

            // Survey
            editor.putInt("SurveySettings.Survey.OccupationTimeRTK", _occupationTimeRTK);
            editor.putInt("SurveySettings.Survey.OccupationTimePP", _occupationTimePP);
            // 0/1/2 for FIXED_ONLY/FLOAT_DGPS/ALL.
            editor.putInt("SurveySettings.Survey.EpochFilter", (_useEpochs == EpochFilter.FIXED_ONLY ) ? 0 : (_useEpochs == EpochFilter.FLOAT_DGPS) ? 1 : 2);
            editor.putFloat("SurveySettings.Survey.TrajectoryLengthFilter", _trajectoryLengthFilter);
            editor.putFloat("SurveySettings.Survey.RejectHRMS", (float)_rejectHRMS);
            editor.putFloat("SurveySettings.Survey.RejectVRMS", (float)_rejectVRMS);
            editor.putFloat("SurveySettings.Survey.RejectPDOP", (float)_rejectPDOP);
            editor.putFloat("SurveySettings.Survey.HeightFilterHeightCWS", (float)_heightFilterHeightCWS);
            editor.putFloat("SurveySettings.Survey.HeightFilterHeight", (float)_heightFilterHeight);
            editor.putFloat("SurveySettings.Survey.HeightFilterRange", (float)_heightFilterRange);
            editor.putBoolean("SurveySettings.Survey.CompassAndLevelsReceiver", _isUseCompassLevelsReceiver);
            editor.putBoolean("SurveySettings.Survey.CompassAndLevelsController", _isUseCompassLevelsController);
            editor.putBoolean("SurveySettings.Survey.CorrectByLevels", _isDoPositionCorrectionByLevels);
            editor.putBoolean("SurveySettings.Survey.RejectByLevels", _isRejectEpochsByLevels);
            editor.putFloat("SurveySettings.Survey.MaximumCorrectedTiltAngle", _maximumCorrectedTiltAngle);
            editor.putFloat("SurveySettings.Survey.MaximumUncorrectedTiltAngle", _maximumUncorrectedTiltAngle);
            editor.putBoolean("SurveySettings.Survey.ShowCompassLevels", _isShowCompassLevels);
            editor.putBoolean("SurveySettings.Survey.ShowV6Engines", _isShowV6Engines);
            // Stakeout
            editor.putBoolean("SurveySettings.Stakeout.AutoTargetMode", _isAutoTargetMode);
            // Preference codes are 0 NORTH_UP, 1 COURSE_UP and 2 SUN_UP; the INI writer uses a
            // different mapping.
            editor.putInt("SurveySettings.Stakeout.NorthType", (_stakeoutOrientation == NorthType.NORTH_UP) ? 0 : (_stakeoutOrientation == NorthType.COURSE_UP) ? 1 : 2 );
            editor.putInt("SurveySettings.Stakeout.AzimuthType", (_stakeoutAzimuthType == AzimuthType.GEODETIC) ? 1 : 0 );
            editor.putInt("SurveySettings.Stakeout.CourseSource", CourseSourceToInt(_stakeoutCourseSource));
            editor.putBoolean("SurveySettings.Stakeout.AutoApplyStakeout", _isAutoApplyStakeout);
            editor.putBoolean("SurveySettings.Stakeout.ConfirmPointStakeout", _isConfirmPointStakeout);
            editor.putBoolean("SurveySettings.Stakeout.AudioStakeout", _isAudioStakeoutEnabled);
            editor.putBoolean("SurveySettings.Survey.ConfirmPointSurvey", _isConfirmPointSurvey);
            editor.putBoolean("SurveySettings.Survey.FiveHzMode", _is5HzMode);
            editor.putInt("SurveySettings.Stakeout.LineTargetMethod", (_stakeoutLineMethod == StakeoutLineMethod.POINT_AND_AZIMUTH) ? 1 : 0);
            editor.putInt("SurveySettings.Stakeout.LineHeightMethod", getStakeoutLineHeightComputationModeIndex());
            // Debug & Advanced
            editor.putBoolean("SurveySettings.Survey.IsVerifyMode", _verifyMode);
            editor.putInt("SurveySettings.Survey.NumberOfEpochsInGroup", _verifyNumberOfEpochsInGroup);
            editor.putInt("SurveySettings.Survey.NumberOfGroups", _verifyNumberOfGroups);
            editor.putFloat("SurveySettings.Survey.VerifyGroupTolerance", (float)_verifyGroupTolerance);
            editor.putFloat("SurveySettings.Survey.VerifyTolerance", (float)_verifyTolerance);
            editor.putBoolean("SurveySettings.Survey.LiftAndTiltMode",_isLiftAndTiltMode);
            editor.putBoolean("SurveySettings.Survey.MultiRTKMode",_isMultiRTKMode);
            editor.putInt("SurveySettings.Survey.MinimalNumberOfRTKEngines",_minimalNumberOfRTKEngines);
            editor.putBoolean("SurveySettings.Survey.DetectRoverMovement",_isDetectRoverMovement);
            editor.putBoolean("SurveySettings.Survey.DetectBaseMovement",_isDetectBaseMovement);
            editor.putFloat("SurveySettings.Survey.HybridRTKTime",(float)_hybridRTKTime);
            editor.putBoolean("SurveySettings.Survey.KeepDescriptionsAfterSurvey", false);
            editor.putBoolean("SurveySettings.Survey.LeftRight", _offset_right);

            editor.putInt("SurveySettings.Stakeout.InfoDetails", (_stakeoutInfoDetails == StakeoutInfoDetails.ALL)? 0 : 1);
            editor.putBoolean("SurveySettings.Stakeout.ViewLineStakeouWithSigns",_stakeoutViewPlusMinus);
            editor.putInt("SurveySettings.Stakeout.InfoTextSize",_stakeoutInfoTextSize);
            editor.putInt("SurveySettings.Stakeout.InfoTextLabels",_stakeoutInfoTextLabels);
            // 1 for dNdE and 2 for ALONG_ACROSS.
            editor.putInt("SurveySettings.Stakeout.DNDEAlongAcross",(_dnde_alongacross == NE_AlongAcross.dNdE) ? 1 : 2 );
            editor.putInt("SurveySettings.Stakeout.EpochFilterForLongDistance", (_useEpochsForLongDistanceStakeout == EpochFilter.FIXED_ONLY)? 0 : (_useEpochsForLongDistanceStakeout == EpochFilter.FLOAT_DGPS)? 1 : 2);

            editor.putBoolean("SurveySettings.Survey.DebugIMU",_debugIMU);
            editor.putInt("SurveySettings.Survey.RTPKTime", _RTPKTime);
            editor.putInt("SurveySettings.Survey.RTPKFixMode", (_RTPKFixMode == RTPKFixMode.COMPARE_FIXED) ? 1 : 0);
            editor.putBoolean("SurveySettings.UseBluetoothRemoteControlControlForSurvey", _isUseBluetoothRemoteControl);
            editor.putBoolean("SurveySettings.UseKeyboardControlForSurvey", _isUseKeyboardForSurvey);
            editor.putBoolean("SurveySettings.UseVolumeButtonToLockScreenTouch", _isLockScreenEnabled);
            editor.putBoolean("SurveySettings.UseVoiceCommands", _useVoiceCommands);
            editor.putInt("SurveySettings.ShowSatelliteVariant", getShowSatelliteVariantIndex());
            // commit writes synchronously, so preferences are stored before the INI files are
            // written.
            editor.commit();
        }
        //Save current style
        String txt=settingsToTextForIni();
        // An empty style name falls back to Default Settings so that the style file and the
        // last-style record get a real name. styleName is not part of the INI text, so this step
        // does not change the content built above.
        if(styleName==null || styleName.length()==0)
            styleName="Default Settings";
        // Records the style so that the next constructor run reloads its name.
        saveLastSurveySettingsFileName();

        // Both files receive the same text, so after a successful save the global file and the
        // style file match.
        boolean res1= TextFile.saveTextFile(NewSurveySettingsFile(),txt);
        boolean res2= TextFile.saveTextFile(SurveySettingsStyleFile(), txt);
        return res1 && res2;
    }


    /**
     * Loads settings in two layers: preferences from ctx if one is given, then the INI file if one
     * is given, whose values override the preference values for the same fields. Many INI reads
     * fall back to fixed defaults rather than to the current value, so a missing key resets that
     * field. Finally IMU, voice commands and RTPK are switched off when the JMTBranches flags say
     * the build lacks them. Always returns true.
     */
    public boolean restoreSettings(Context ctx, File inifile) {

        if (ctx != null) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);

            // A missing key gives POINT; an unknown name leaves _surveyButton unchanged.
            setSurveyButtonAsString(p.getString("SurveySettings.SurveyButton", "POINT"));

            _isFileLogging = p.getBoolean("SurveySettings.FileLogging.IsFileLogging", _isFileLogging);
            _isLogBaseCorrection = p.getBoolean("SurveySettings.FileLogging.IsLogBaseCorrections", _isLogBaseCorrection);
            _isWriteEventsInNewForm = p.getBoolean("SurveySettings.WriteEventsInNewFormat", false);
            _fileName = p.getString("SurveySettings.FileLogging.FileName", _fileName);
            _FileLoggingRate = p.getFloat("SurveySettings.FileLogging.FileLoggingRate", (float) _FileLoggingRate);

            _pointName = p.getString("SurveySettings.Naming.PointName", _pointName);
            _pointDescription = p.getString("SurveySettings.Naming.PointDescription", _pointDescription);
            _pointCode = p.getString("SurveySettings.Naming.PointCode", _pointCode);
            _pointCode = "";

            // base
            _antennaID_base = p.getString("SurveySettings.Base.BaseAntennaID", _antennaID_base);
            _antennaHeight_base = p.getFloat("SurveySettings.Base.BaseAntennaHeight", (float) _antennaHeight_base);
            // 0 reads as VERTICAL and anything else as SLANT; a missing key gives VERTICAL rather
            // than the current value.
            _antennaHeightType_base = p.getInt("SurveySettings.Base.BaseAntennaHeightType", 0) == 0 ? AntennaHeightType.VERTICAL : AntennaHeightType.SLANT;
            _antennaVerticalHeightOffset_base = p.getFloat("SurveySettings.Base.BaseAntennaVerticalHeightOffset", (float) _antennaVerticalHeightOffset_base);
            _antennaUseVerticalHeightOffset_base = p.getBoolean("SurveySettings.Base.BaseAntennaUseVerticalHeightOffset", true);

            // rover
            _antennaID_rover = p.getString("SurveySettings.Rover.RoverAntennaID", _antennaID_rover);
            _antennaHeight_rover = p.getFloat("SurveySettings.Rover.RoverAntennaHeight", (float) _antennaHeight_rover);
            _antennaHeightType_rover = p.getInt("SurveySettings.Rover.RoverAntennaHeightType", 0) == 0 ? AntennaHeightType.VERTICAL : AntennaHeightType.SLANT;
            _antennaVerticalHeightOffset_rover = p.getFloat("SurveySettings.Rover.RoverAntennaVerticalHeightOffset", (float) _antennaVerticalHeightOffset_rover);
            _antennaUseVerticalHeightOffset_rover = p.getBoolean("SurveySettings.Rover.RoverAntennaUseVerticalHeightOffset", true);

            // Survey
            _occupationTimeRTK = p.getInt("SurveySettings.Survey.OccupationTimeRTK", _occupationTimeRTK);
            _occupationTimePP = p.getInt("SurveySettings.Survey.OccupationTimePP", _occupationTimePP);
            // The current filter is encoded as the fallback, so a missing key keeps it; an unknown
            // code also leaves _useEpochs unchanged.
            int prevMode = _useEpochs == EpochFilter.FIXED_ONLY ? 0 : _useEpochs == EpochFilter.FLOAT_DGPS ? 1 : 2;
            prevMode = p.getInt("SurveySettings.Survey.EpochFilter", prevMode);
            if (prevMode == 2) _useEpochs = EpochFilter.ALL;
            else if (prevMode == 1) _useEpochs = EpochFilter.FLOAT_DGPS;
            else if (prevMode == 0) _useEpochs = EpochFilter.FIXED_ONLY;

            _trajectoryLengthFilter = p.getFloat("SurveySettings.Survey.TrajectoryLengthFilter", 0.0f);
            _rejectHRMS = p.getFloat("SurveySettings.Survey.RejectHRMS", 0.0f);
            _rejectVRMS = p.getFloat("SurveySettings.Survey.RejectVRMS", 0.0f);
            _rejectPDOP = p.getFloat("SurveySettings.Survey.RejectPDOP", 0.0f);
            _heightFilterHeight = p.getFloat("SurveySettings.Survey.HeightFilterHeight", 0.0f);
            _heightFilterHeightCWS = p.getFloat("SurveySettings.Survey.HeightFilterHeightCWS", 0.0f);
            _heightFilterRange = p.getFloat("SurveySettings.Survey.HeightFilterRange", 0.0f);
            _isUseCompassLevelsReceiver = p.getBoolean("SurveySettings.Survey.CompassAndLevelsReceiver", _isUseCompassLevelsReceiver);
            _isUseCompassLevelsController = p.getBoolean("SurveySettings.Survey.CompassAndLevelsController", _isUseCompassLevelsController);
            _isDoPositionCorrectionByLevels = p.getBoolean("SurveySettings.Survey.CorrectByLevels", _isDoPositionCorrectionByLevels);
            _isRejectEpochsByLevels = p.getBoolean("SurveySettings.Survey.RejectByLevels", _isRejectEpochsByLevels);
            _maximumCorrectedTiltAngle = p.getFloat("SurveySettings.Survey.MaximumCorrectedTiltAngle", _maximumCorrectedTiltAngle);
            _maximumUncorrectedTiltAngle = p.getFloat("SurveySettings.Survey.MaximumUncorrectedTiltAngle", _maximumUncorrectedTiltAngle);
            _isShowCompassLevels = p.getBoolean("SurveySettings.Survey.ShowCompassLevels", _isShowCompassLevels);
            _isShowV6Engines = p.getBoolean("SurveySettings.Survey.ShowV6Engines", _isShowV6Engines);

            // Stakeout
            _isAutoTargetMode = p.getBoolean("SurveySettings.Stakeout.AutoTargetMode", _isAutoTargetMode);
            int nt = p.getInt("SurveySettings.Stakeout.NorthType", 0);
            _stakeoutOrientation = nt == 0 ? NorthType.NORTH_UP : (nt == 1 ? NorthType.COURSE_UP : NorthType.SUN_UP);
            // A missing key keeps the current type; any stored value other than 1 gives MAGNETIC.
            _stakeoutAzimuthType = p.getInt("SurveySettings.Stakeout.AzimuthType", _stakeoutAzimuthType == AzimuthType.GEODETIC ? 1 : 0) != 1 ? AzimuthType.MAGNETIC : AzimuthType.GEODETIC;

            _stakeoutCourseSource = IntToCourseSource(p.getInt("SurveySettings.Stakeout.CourseSource", CourseSourceToInt(_stakeoutCourseSource)));

            _isAutoApplyStakeout = p.getBoolean("SurveySettings.Stakeout.AutoApplyStakeout", _isAutoApplyStakeout);
            _isConfirmPointStakeout = p.getBoolean("SurveySettings.Stakeout.ConfirmPointStakeout", _isConfirmPointStakeout);
            _isConfirmPointSurvey = p.getBoolean("SurveySettings.Survey.ConfirmPointSurvey", _isConfirmPointSurvey);
            _isAudioStakeoutEnabled = p.getBoolean("SurveySettings.Stakeout.AudioStakeout", _isAudioStakeoutEnabled);

            // A missing key gives 1, which is FLOAT_DGPS; codes outside 0 to 2 leave the field
            // unchanged.
            int prevMode2 = p.getInt("SurveySettings.Stakeout.EpochFilterForLongDistance", 1);
            if (prevMode2 == 2) _useEpochsForLongDistanceStakeout = EpochFilter.ALL;
            else if (prevMode2 == 1) _useEpochsForLongDistanceStakeout = EpochFilter.FLOAT_DGPS;
            else if (prevMode2 == 0) _useEpochsForLongDistanceStakeout = EpochFilter.FIXED_ONLY;

            _is5HzMode = p.getBoolean("SurveySettings.Survey.FiveHzMode", false);
            // The port interval follows the 5 Hz flag: 0.2 s when it is on, 1.0 s otherwise.
            this._PortLoggingRate = _is5HzMode ? 0.2 : 1.0;

            _verifyMode = p.getBoolean("SurveySettings.Survey.IsVerifyMode", false);
            _verifyNumberOfEpochsInGroup = p.getInt("SurveySettings.Survey.NumberOfEpochsInGroup", 10);
            _verifyNumberOfGroups = p.getInt("SurveySettings.Survey.NumberOfGroups", 3);
            this._verifyGroupTolerance = p.getFloat("SurveySettings.Survey.VerifyGroupTolerance", 0.05f);
            _verifyTolerance = p.getFloat("SurveySettings.Survey.VerifyTolerance", 0.05f);

            this._isLiftAndTiltMode = p.getBoolean("SurveySettings.Survey.LiftAndTiltMode", false);

            this._stakeoutLineMethod = p.getInt("SurveySettings.Stakeout.LineTargetMethod", 0) == 1 ? StakeoutLineMethod.POINT_AND_AZIMUTH : StakeoutLineMethod.TWO_POINTS;
            // Indices outside 0 to 3 leave the current height method unchanged.
            this.setStakeoutLineHeightComputationModeIndex(p.getInt("SurveySettings.Stakeout.LineHeightMethod", 0));

            _isMultiRTKMode = p.getBoolean("SurveySettings.Survey.MultiRTKMode", _isMultiRTKMode);
            _minimalNumberOfRTKEngines = p.getInt("SurveySettings.Survey.MinimalNumberOfRTKEngines", _minimalNumberOfRTKEngines);
            this._isDetectBaseMovement = p.getBoolean("SurveySettings.Survey.DetectBaseMovement", _isDetectBaseMovement);
            this._isDetectRoverMovement = p.getBoolean("SurveySettings.Survey.DetectRoverMovement", _isDetectRoverMovement);
            _hybridRTKTime = p.getFloat("SurveySettings.Survey.HybridRTKTime", (float) _hybridRTKTime);
            _isKeepDescriptionsAfterSurvey = p.getBoolean("SurveySettings.Survey.KeepDescriptionsAfterSurvey", _isKeepDescriptionsAfterSurvey);
            _offset_right = p.getBoolean("SurveySettings.Survey.LeftRight", true);


            _stakeoutInfoDetails = p.getInt("SurveySettings.Stakeout.InfoDetails", 0) == 0 ? StakeoutInfoDetails.ALL : StakeoutInfoDetails.ALONG_ACROSS_ONLY;

            _stakeoutViewPlusMinus = p.getBoolean("SurveySettings.Stakeout.ViewLineStakeouWithSigns", _stakeoutViewPlusMinus);
            // The current value is encoded as the fallback (1 for dNdE, 2 for ALONG_ACROSS), so a
            // missing key keeps it.
            _dnde_alongacross = p.getInt("SurveySettings.Stakeout.DNDEAlongAcross", _dnde_alongacross == NE_AlongAcross.dNdE ? 1 : 2) == 2 ? NE_AlongAcross.ALONG_ACROSS : NE_AlongAcross.dNdE;
            _stakeoutInfoTextSize = p.getInt("SurveySettings.Stakeout.InfoTextSize", _stakeoutInfoTextSize);
            _stakeoutInfoTextLabels = p.getInt("SurveySettings.Stakeout.InfoTextLabels", _stakeoutInfoTextLabels);

            // IMU
            _debugIMU = p.getBoolean("SurveySettings.Survey.DebugIMU", false);
            _RTPKTime = p.getInt("SurveySettings.Survey.RTPKTime", -1);
            _RTPKFixMode = p.getInt("SurveySettings.Survey.RTPKFixMode", 0) == 1 ? RTPKFixMode.COMPARE_FIXED : RTPKFixMode.FIRST_FIX;

            _isUseBluetoothRemoteControl = p.getBoolean("SurveySettings.UseBluetoothRemoteControlControlForSurvey", false);
            _isUseKeyboardForSurvey = p.getBoolean("SurveySettings.UseKeyboardControlForSurvey", false);
            _useVoiceCommands = p.getBoolean("SurveySettings.UseVoiceCommands", false);
            _isLockScreenEnabled = p.getBoolean("SurveySettings.UseVolumeButtonToLockScreenTouch", false);

            // A missing key gives index 1, which is ShowSatsWithPlus.
            this.setShowSatelliteVariantIndex(p.getInt("SurveySettings.ShowSatelliteVariant",  1));
            this._ts_prism = p.getString("SurveySettings.TS.Prism","");
            this._ts_hi = (double)p.getFloat("SurveySettings.TS.HI",0.0f);
            this._ts_hr = (double)p.getFloat("SurveySettings.TS.HR",0.0f);
            this._ts_hr_const = (double)p.getFloat("SurveySettings.TS.HR_Const",0.0f);
        }

        // INI values applied from here on override whatever preferences supplied above.
        if (inifile != null) {

            IniFile ini = new IniFile();
            ini.readIniFile(inifile);

            ini.extractIniValue("Settings", "SurveyType", "STATIC");
            String surveyButton = ini.extractIniValue("Settings", "SurveyButton", "POINT");
            this.setSurveyButtonAsString(surveyButton);

            this._isFileLogging = ini.extractIniValueBool("FileLogging", "IsFileLogging", true);
            this._isWriteEventsInNewForm = ini.extractIniValueBool("FileLogging", "WriteEventsInNewForm", false);
            // A missing key gives an empty file name, replacing the log default.
            this._fileName = ini.extractIniValue("FileLogging", "FileName", "");
            this._FileLoggingRate = ini.extractIniValueDouble("FileLogging","FileLoggingRate",1.0);
            this._isLogBaseCorrection = ini.extractIniValueBool("FileLogging","IsFileLogBaseCorrections",false);

            // Defaults to 1 when the key is absent.
            this._pointName = ini.extractIniValue("Naming", "PointName", "1");
            this._pointDescription = ini.extractIniValue("Naming", "PointDescription", "");
            this._pointCode = ini.extractIniValue("Naming", "PointCode", "");
            _pointCode = "";

            this._antennaID_base = ini.extractIniValue("Base", "BaseAntennaID", "");
            this._antennaHeight_base = ini.extractIniValueDouble("Base", "BaseAntennaHeight", 2.0);
            this._antennaHeightType_base = ini.extractIniValueInt("Base", "BaseAntennaHeightType", 0) == 0 ? AntennaHeightType.VERTICAL : AntennaHeightType.SLANT;
            // The INI key is BaseVerticalHeightOffset, unlike the preference key, and it must
            // match what settingsToTextForIni writes.
            this._antennaVerticalHeightOffset_base = ini.extractIniValueDouble("Base", "BaseVerticalHeightOffset", _antennaVerticalHeightOffset_base);
            this._antennaUseVerticalHeightOffset_base = ini.extractIniValueBool("Base", "BaseUseVerticalHeightOffset", true);

            this._antennaID_rover = ini.extractIniValue("Rover", "RoverAntennaID", "");
            this._antennaHeight_rover = ini.extractIniValueDouble("Rover", "RoverAntennaHeight", 2.0);
            this._antennaHeightType_rover = ini.extractIniValueInt("Rover", "RoverAntennaHeightType", 0) == 0 ? AntennaHeightType.VERTICAL : AntennaHeightType.SLANT;
            this._antennaVerticalHeightOffset_rover = ini.extractIniValueDouble("Rover", "RoverVerticalHeightOffset", _antennaVerticalHeightOffset_rover);
            this._antennaUseVerticalHeightOffset_rover = ini.extractIniValueBool("Rover", "RoverUseVerticalHeightOffset", true);

            this._occupationTimeRTK = ini.extractIniValueInt("Survey", "OccupationTimeRTK", 10);
            this._occupationTimePP = ini.extractIniValueInt("Survey", "OccupationTimePP", 3600);

            // A missing key gives 0, which is FIXED_ONLY; unknown codes leave _useEpochs
            // unchanged.
            int prevMode = ini.extractIniValueInt("Survey", "EpochFilter", 0);
            if (prevMode == 2) this._useEpochs = EpochFilter.ALL;
            else if (prevMode == 1) this._useEpochs = EpochFilter.FLOAT_DGPS;
            else if (prevMode == 0) this._useEpochs = EpochFilter.FIXED_ONLY;

            this._trajectoryLengthFilter = (float) ini.extractIniValueDouble("Survey", "TrajectoryLengthFilter", 0.0);
            this._trajectoryAsPoints = ini.extractIniValueBool("Survey", "TrajectoryVertexesAsPoints", _trajectoryAsPoints);

            // The float casts round these thresholds to single precision before they go into
            // double fields.
            this._rejectHRMS = (float) ini.extractIniValueDouble("Survey", "RejectHRMS", 0.0);
            this._rejectVRMS = (float) ini.extractIniValueDouble("Survey", "RejectVRMS", 0.0);
            this._rejectPDOP = (float) ini.extractIniValueDouble("Survey", "RejectPDOP", 0.0);
            this._heightFilterHeight = ini.extractIniValueDouble("Survey", "HeightFilterHeight", 0.0);
            this._heightFilterHeightCWS = ini.extractIniValueDouble("Survey", "HeightFilterHeightCWS", 0.0);
            this._heightFilterRange = ini.extractIniValueDouble("Survey", "HeightFilterRange", 0.0);
            this._isUseCompassLevelsReceiver = ini.extractIniValueBool("Survey", "CompassLevelsFromReceiver", false);
            this._isUseCompassLevelsController = ini.extractIniValueBool("Survey", "CompassLevelsFromController", false);
            this._isDoPositionCorrectionByLevels = ini.extractIniValueBool("Survey", "CorrectByLevels", false);
            this._isRejectEpochsByLevels = ini.extractIniValueBool("Survey", "RejectByLevels", false);
            // The TitlAngle key spelling must match settingsToTextForIni exactly; the writer
            // stores whole degrees.
            this._maximumCorrectedTiltAngle = (float) ini.extractIniValueDouble("Survey", "MaximumCorrectedTitlAngle", 20.0);
            this._maximumUncorrectedTiltAngle = (float) ini.extractIniValueDouble("Survey", "MaximumUncorrectedTitlAngle", 5.0);

            this._isShowCompassLevels = ini.extractIniValueBool("Survey", "ShowCompass", false);
            this._isShowV6Engines = ini.extractIniValueBool("Survey", "ShowV6Engines", true);

            this._isCodeRequired = ini.extractIniValueBool("Survey", "IsCodeRequired", false);

            this._stakeoutLineMethod = ini.extractIniValueInt("LineTarget", "LineTargetMethod", 0) == 1 ? StakeoutLineMethod.POINT_AND_AZIMUTH : StakeoutLineMethod.TWO_POINTS;
            this.setStakeoutLineHeightComputationModeIndex(ini.extractIniValueInt("LineTarget", "LineHeightMethod", 0));
            this._target_line_distance = ini.extractIniValueDouble("LineTarget", "Distance", 0.0);
            this._target_line_azimuth = ini.extractIniValueDouble("LineTarget", "Azimuth", 0.0);
            this._target_line_slope = ini.extractIniValueDouble("LineTarget", "Slope", 0.0);

            this._hasOffsets = ini.extractIniValueBool("LineTarget", "HasOffsets", true);

            this._target_line_accross = ini.extractIniValueDouble("LineTarget", "Across", 0.0);
            this._target_line_along = ini.extractIniValueDouble("LineTarget", "Along", 0.0);

            this._target_surface_name_prefix = ini.extractIniValue("SurfaceTarget", "NamePrefix", "");


            // A missing key gives 1, which is FLOAT_DGPS.
            prevMode = ini.extractIniValueInt("Stakeout", "EpochFilterForLongDistanceStakeout", 1);
            if (prevMode == 2) this._useEpochsForLongDistanceStakeout = EpochFilter.ALL;
            else if (prevMode == 1) this._useEpochsForLongDistanceStakeout = EpochFilter.FLOAT_DGPS;
            else if (prevMode == 0) this._useEpochsForLongDistanceStakeout = EpochFilter.FIXED_ONLY;

            this._isAutoTargetMode = ini.extractIniValueBool("Stakeout", "TargetModeAuto", false);
            // Here 1 gives NORTH_UP, 2 gives SUN_UP and every other value gives COURSE_UP.
            int northType = ini.extractIniValueInt("Stakeout", "NorthType", 0);
            this._stakeoutOrientation = northType == 1 ? NorthType.NORTH_UP : (northType == 2 ? NorthType.SUN_UP : NorthType.COURSE_UP);
            // A missing key gives 0, which is MAGNETIC.
            this._stakeoutAzimuthType = ini.extractIniValueInt("Stakeout", "AzimuthType", 0) == 1 ? AzimuthType.GEODETIC : AzimuthType.MAGNETIC;
            // A missing key keeps the current course source.
            this._stakeoutCourseSource = IntToCourseSource(ini.extractIniValueInt("Stakeout", "CourseSource", CourseSourceToInt(_stakeoutCourseSource)));
            this._isAutoApplyStakeout = ini.extractIniValueBool("Stakeout", "AutoApplyStakeout", false);
            this._isAudioStakeoutEnabled = ini.extractIniValueBool("Stakeout", "AudioStakeout", false);
            this._isConfirmPointStakeout = ini.extractIniValueBool("Stakeout", "ConfirmPointStakeout", true);
            this._isConfirmPointSurvey = ini.extractIniValueBool("Survey", "ConfirmPointSurvey", false);

            this._is5HzMode = ini.extractIniValueBool("Survey", "FiveHzMode", false);
            this._PortLoggingRate = _is5HzMode ? 0.2 : 1.0;

            this._verifyMode = ini.extractIniValueBool("Survey", "Verify", false);
            this._verifyNumberOfEpochsInGroup = ini.extractIniValueInt("Survey", "VerifyNumberOfEpochsInGroup", 10);
            this._verifyNumberOfGroups = ini.extractIniValueInt("Survey", "VerifyNumberOfGroups", 3);
            this._verifyGroupTolerance = ini.extractIniValueDouble("Survey", "VerifyGroupTolerance", 0.05);
            this._verifyTolerance = ini.extractIniValueDouble("Survey", "VerifyTolerance", 0.05);
            this._verifyNumberOfEpochsToSkipBetweenGroups = 0;


            this._isLiftAndTiltMode = ini.extractIniValueBool("Survey", "LiftAndTiltMode", false);

            // CS FROM VRS
            this._isUseCSFromVRS = ini.extractIniValueInt("CSFromVRS", "UseCSFromVRS", _isUseCSFromVRS == ReceiverWorkThread.CSFromVRS.RTCM3 ? 1 : 0) == 1 ? ReceiverWorkThread.CSFromVRS.RTCM3 : ReceiverWorkThread.CSFromVRS.WGS84;

            // MULTI RTK
            this._isMultiRTKMode = ini.extractIniValueBool("Survey", "MultiRTKMode", false);
            this._minimalNumberOfRTKEngines = ini.extractIniValueInt("Survey", "MinimalNumberOfRTKEngines", _minimalNumberOfRTKEngines);

            this._isDetectRoverMovement = ini.extractIniValueBool("Survey", "IsDetectRoverMovement", false);
            this._isDetectBaseMovement = ini.extractIniValueBool("Survey", "IsDetectBaseMovement", false);
            this._hybridRTKTime = ini.extractIniValueDouble("Survey", "HybridRTKTime", this._hybridRTKTime);

            this._RTPKTime = ini.extractIniValueInt("Survey", "RTPKTime", this._RTPKTime);
            this._RTPKFixMode = ini.extractIniValueInt("Survey", "RTPKFixMode", this._RTPKFixMode == RTPKFixMode.COMPARE_FIXED ? 1 : 0) == 1 ? RTPKFixMode.COMPARE_FIXED : RTPKFixMode.FIRST_FIX;

            this._isKeepDescriptionsAfterSurvey = ini.extractIniValueBool("Survey", "KeepDescriptionAfterSurvey", this._isKeepDescriptionsAfterSurvey);
            this._offset_right = ini.extractIniValueBool("Survey", "LeftRight", this._offset_right);

            // The five most recent antenna strings, under keys 1 to 5; missing keys become empty
            // strings. saveLastAntenna later adds new entries at index 0.
            _lastAntennas = new String[5];
            _lastAntennas[0] = ini.extractIniValue("Antennas", "1", "");
            _lastAntennas[1] = ini.extractIniValue("Antennas", "2", "");
            _lastAntennas[2] = ini.extractIniValue("Antennas", "3", "");
            _lastAntennas[3] = ini.extractIniValue("Antennas", "4", "");
            _lastAntennas[4] = ini.extractIniValue("Antennas", "5", "");

            this._surveyStakeoutOnMap = ini.extractIniValueBool("SurveyControls", "SurveyStakeoutOnMap", true);

            // Only the exact text TOP selects the top layout; anything else, including lower case,
            // gives the bottom layout.
            String str = ini.extractIniValue("SurveyControls", "SurveyControlOrientation", "BOTTOM");
            if (str.equals("TOP")) _surveyControlOrientation = SurveyControlOrientation.SURVEY_ON_TOP;
            else _surveyControlOrientation = SurveyControlOrientation.SURVEY_ON_BOTTOM;

            this._translucentControls = ini.extractIniValueBool("SurveyControls", "TranslucentControls", true);

            this._surveyButtonColor = ini.extractIniValueInt("SurveyControls", "SurveyButtonColor", 0);

            this._showNameView = ini.extractIniValueBool("SurveyControls", "ShowName", true);
            this._showDescriptionView = ini.extractIniValueBool("SurveyControls", "ShowDescription", true);
            this._expandDescriptionView = ini.extractIniValueBool("SurveyControls", "ExpandDescription", true);
            this._showCodeView = ini.extractIniValueBool("SurveyControls", "ShowCode", true);
            this._showMoreSurveyControls = ini.extractIniValueBool("SurveyControls", "ShowMoreSurveyControls", true);
            this._showAditionalView = ini.extractIniValueBool("SurveyControls", "ShowAdditionalViews", true);
            this._isHandleGestures = ini.extractIniValueBool("SurveyControls", "HandleGestures", true);

            this._additionalViewIndexes = new ArrayList<String>();
            // Keys "0".."15" are read in order, so at most 16 entries come back. Empty or missing
            // keys are skipped, which compacts the list. For example, keys 0, 3 and 7 give a list
            // of three with their order kept.
            for (int ix = 0; ix <= 15; ix++) {
                String idx = ini.extractIniValue("AdditionalViews", "" + ix, "");
                if (idx != null && idx.length() > 0) this._additionalViewIndexes.add(idx);
            }


            this._additionalIndexesOnScreen = ini.extractIniValueInt("AdditionalViews", "CountOnScreen", 6);

            this._stakeoutInfoDetails = ini.extractIniValueInt("Stakeout", "InfoDetails", 0) == 0 ? StakeoutInfoDetails.ALL : StakeoutInfoDetails.ALONG_ACROSS_ONLY;
            this._stakeoutInfoTextSize = ini.extractIniValueInt("Stakeout", "InfoTextSize", _stakeoutInfoTextSize);
            this._stakeoutInfoTextLabels = ini.extractIniValueInt("Stakeout", "InfoTextLabels", _stakeoutInfoTextLabels);
            this._stakeoutViewPlusMinus = ini.extractIniValueBool("Stakeout", "StakeouWithPlusMinus", _stakeoutViewPlusMinus);
            _dnde_alongacross = ini.extractIniValueInt("Stakeout", "DNDEAlongAcross", _dnde_alongacross == NE_AlongAcross.dNdE ? 1 : 2) == 2 ? NE_AlongAcross.ALONG_ACROSS : NE_AlongAcross.dNdE;

            // These calls set SurveyDebug's static state, so restoring any instance changes debug
            // output globally.
            SurveyDebug.setShouldWriteSurveyDebug(ini.extractIniValueBool("DebugSurvey", "isOn", false));
            SurveyDebug.setSurveyDebugLevel(ini.extractIniValueInt("DebugSurvey", "Level", SurveyDebug.getSurveyDebugLevel()));

            // 2 gives TILT, 1 gives SWING, and any other value gives OFF.
            int iv = ini.extractIniValueInt("SurveyIMU", "UseIMU", 0);
            _useIMU = iv == 2 ? IMUMode.TILT : (iv == 1 ? IMUMode.SWING : IMUMode.OFF);
            this._debugIMU = ini.extractIniValueBool("SurveyIMU", "DebugIMU", false);
            this._startStopRawFileIMU = ini.extractIniValueBool("SurveyIMU", "StartStopRawFile", false);
            this._imuAutoStop = ini.extractIniValueBool("SurveyIMU", "AutoStopIMU", true);

            this._isUseBluetoothRemoteControl = ini.extractIniValueBool("Control", "UseBluetoothRemoteControl", false);
            this._isUseKeyboardForSurvey = ini.extractIniValueBool("Control", "UseKeyboardForSurvey", false);
            this._useVoiceCommands = ini.extractIniValueBool("Control", "UseVoiceCommands", false);
            this._isLockScreenEnabled = ini.extractIniValueBool("Control", "UseVolumeButtonToLockScreenTouch", false);

            _ts_hi = ini.extractIniValueDouble("TSSurvey", "HI", 0.0);
            _ts_prism = ini.extractIniValue("TSSurvey", "Prism", "");
            _ts_hr = ini.extractIniValueDouble("TSSurvey", "HR", 0.0);
            _ts_hr_const = ini.extractIniValueDouble("TSSurvey", "HR_Const", 0.0);
            _ts_rotate_icon = ini.extractIniValueBool("TSSurvey", "RotateIcon", false);

            // Keeps the current variant when the key is absent.
            this.setShowSatelliteVariantIndex(ini.extractIniValueInt("Settings", "ShowSatelliteVariant", this.getShowSatelliteVariantIndex()));

        }
        // Feature gating runs after both layers, so no stored value can enable IMU, voice commands
        // or RTPK in a build without them.
        if (!JMTBranches.hasIMU()){
            this._useIMU = IMUMode.OFF;
            this._debugIMU = false;
        }
        if (!JMTBranches.hasVOICECONTROL()){
            this._useVoiceCommands = false;
        }
        if (!JMTBranches.hasRTPK()){
            this._RTPKTime = -1; // RTPK disabled
        }

        return true;
    }

    /**
     * Builds the whole INI document by string concatenation, one section per group, in the layout
     * restoreSettings reads back. Flags are written partly as 1/0 and partly as true/false, most
     * null strings become empty text, and target sections write empty values for absent parts. The
     * reference frame and debug sections come from the ConvertAndFormat and SurveyDebug
     * singletons.
     */
    public String settingsToTextForIni() {
        String result = "";
        String sURLS = "";
        // Additional view entries are numbered from 1, and empty or null entries are skipped, so
        // the list [a, "", b] is written as 1=a and 2=b.
        int k = 1;
        for (String item : _additionalViewIndexes) {
            if (item != null && item.length() > 0) {
                sURLS += k + "=" + item + "\n";
                ++k;
            }
        }
        result += "[Settings]\n" + "SurveyButton=" + getSurveyButtonAsString() +
                "\nShowSatelliteVariant=" + getShowSatelliteVariantIndex();

            result	    += "\n\n[FileLogging]\n"+
                    "IsFileLogging="+((_isFileLogging)?1:0)+
                    "\nFileName="+(_fileName!=null?_fileName:"")+
                    "\nFileLoggingRate="+_FileLoggingRate+
                    "\nIsFileLogBaseCorrections="+_isLogBaseCorrection+
                    "\nWriteEventsInNewForm="+_isWriteEventsInNewForm;

            result += "\n\n[Naming]\n"+
                    "PointName="+(_pointName!=null?_pointName:"")+
                    "\nPointDescription="+_pointDescription+
                    "\nPointCode="+(_pointCode!=null?_pointCode:"");

            result	+="\n\n[Base]\n"+
                    "BaseIsAntennaSet="+(_isAntennaSet_base?1:0)+
                    "\nBaseAntennaID="+(_antennaID_base!=null?_antennaID_base:"")+
                    "\nBaseAntennaHeight="+_antennaHeight_base+
                    "\nBaseAntennaHeightType="+((_antennaHeightType_base==AntennaHeightType.VERTICAL)?0:1)+
                    "\nBaseVerticalHeightOffset="+_antennaVerticalHeightOffset_base+
                    "\nBaseUseVerticalHeightOffset="+(_antennaUseVerticalHeightOffset_base?"1":"0");

            result	+="\n\n[Rover]\n"+
                    "RoverIsAntennaSet="+(_isAntennaSet_rover?1:0)+
                    "\nRoverAntennaID="+(_antennaID_rover!=null?_antennaID_rover:"")+
                    "\nRoverAntennaHeight="+_antennaHeight_rover+
                    "\nRoverAntennaHeightType="+((_antennaHeightType_rover==AntennaHeightType.VERTICAL)?0:1)+
                    "\nRoverVerticalHeightOffset="+_antennaVerticalHeightOffset_rover+
                    "\nRoverUseVerticalHeightOffset="+(_antennaUseVerticalHeightOffset_rover?"1":"0");

            // Survey section. The tilt limits are cast to int, so 7.9 degrees is saved as 7 and
            // reads back as 7.0.
            result	+="\n\n[Survey]\n"+
                    "OccupationTimeRTK="+(_occupationTimeRTK)+
                    "\nOccupationTimePP="+(_occupationTimePP)+
                    "\nEpochFilter="+(_useEpochs==EpochFilter.FIXED_ONLY ? 0 : ((_useEpochs==EpochFilter.FLOAT_DGPS) ? 1 : 2))+
                    "\nTrajectoryLengthFilter="+_trajectoryLengthFilter+
                    "\nTrajectoryVertexesAsPoints="+(_trajectoryAsPoints?1:0)+
                    "\nRejectHRMS="+_rejectHRMS+
                    "\nRejectVRMS="+_rejectVRMS+
                    "\nRejectPDOP="+_rejectPDOP+
                    "\nHeightFilterHeight="+_heightFilterHeight+
                    "\nHeightFilterHeightCWS="+_heightFilterHeightCWS+
                    "\nHeightFilterRange="+_heightFilterRange+
                    "\nCompassLevelsFromReceiver="+(_isUseCompassLevelsReceiver?1:0)+
                    "\nCompassLevelsFromController="+(_isUseCompassLevelsController?1:0)+
                    "\nCorrectByLevels="+(_isDoPositionCorrectionByLevels?1:0)+
                    "\nRejectByLevels="+(_isRejectEpochsByLevels?1:0)+
                    "\nMaximumCorrectedTitlAngle="+((int)_maximumCorrectedTiltAngle)+
                    "\nMaximumUncorrectedTitlAngle="+((int)_maximumUncorrectedTiltAngle)+
                    "\nShowCompass="+(_isShowCompassLevels?1:0)+
                    "\nShowV6Engines="+(_isShowV6Engines?1:0)+
                    "\nConfirmPointSurvey="+(_isConfirmPointSurvey?1:0)+
                    "\nFiveHzMode="+(_is5HzMode?1:0)+
                    "\nVerify="+(_verifyMode?1:0)+
                    "\nVerifyNumberOfEpochsInGroup="+_verifyNumberOfEpochsInGroup+
                    "\nVerifyNumberOfGroups="+_verifyNumberOfGroups+
                    "\nVerifyGroupTolerance="+_verifyGroupTolerance+
                    "\nVerifyTolerance="+_verifyTolerance+
                    "\nLiftAndTiltMode="+(_isLiftAndTiltMode?1:0)+
                    "\nMultiRTKMode="+(_isMultiRTKMode?1:0)+
                    "\nMinimalNumberOfRTKEngines="+_minimalNumberOfRTKEngines+
                    "\nIsDetectRoverMovement="+(_isDetectRoverMovement?1:0)+
                    "\nIsDetectBaseMovement="+(_isDetectBaseMovement?1:0)+
                    "\nHybridRTKTime="+_hybridRTKTime+
                    "\nRTPKTime="+_RTPKTime+
                    "\nRTPKFixMode="+((_RTPKFixMode==RTPKFixMode.COMPARE_FIXED)?1:0)+
                    "\nKeepDescriptionAfterSurvey="+_isKeepDescriptionsAfterSurvey+
                    "\nLeftRight="+(_offset_right?"1":"0")+
                    "\nIsCodeRequired="+(_isCodeRequired?"1":"0");

            result	+="\n\n[SurveyIMU]\n"+
                    "UseIMU="+((_useIMU==IMUMode.TILT)?"2":((_useIMU==IMUMode.SWING)?"1":"0"))+
                    "\nDebugIMU="+(_debugIMU?"1":"0")+
                    "\nStartStopRawFile="+(_startStopRawFileIMU ? "1":"0")+
                    "\nAutoStopIMU="+(_imuAutoStop ? "1":"0");

            result	+="\n\n[TSSurvey]\n"+
                    "HI="+_ts_hi+
                    "\nPrism="+_ts_prism+
                    "\nHR="+_ts_hr+
                    "\nHR_Const="+_ts_hr_const;

            // [Target] describes _target. CoordinateX, Y and Z carry n, e and h, and each field is
            // empty when the target, its data source or its coordinate is missing.
            result	+="\n\n[Target]\n"+
                    "TargetDataSourceType="+((_target!=null && _target.dataSource!=null) ? SelectPointDataSource.typeToString(_target.dataSource.type) : "")+
                    "\nTargetDataSourceName="+((_target!=null && _target.dataSource!=null && _target.dataSource.name!=null) ? _target.dataSource.name : "")+
                    "\nTargetName="+((_target!=null && _target.name!=null) ? _target.name : "")+
                    "\nTargetCode="+((_target!=null && _target.code!=null) ? _target.code : "")+
                    "\nTargetDescription="+((_target!=null && _target.description!=null) ? _target.description : "")+
                    "\nTargetCoordinateX="+((_target!=null && _target.cooordinate!=null) ? _target.cooordinate.n() : "")+
                    "\nTargetCoordinateY="+((_target!=null && _target.cooordinate!=null) ? _target.cooordinate.e() : "")+
                    "\nTargetCoordinateZ="+((_target!=null && _target.cooordinate!=null) ? _target.cooordinate.h() : "")+
                    "\nTargetCoordinateEpoch="+((_target!=null && _target.cooordinate!=null) ? _target.cooordinate.time() : "")+
                    "\nTargetCoordinateCSID="+((_target!=null && _target.cooordinate!=null && _target.cooordinate.csid!=null) ? _target.cooordinate.csid.toString() : "");

            // Same layout as [Target], but for _target_point and without an epoch entry.
            result	+="\n\n[PointTarget]\n"+
                    "TargetDataSourceType="+((_target_point!=null && _target_point.dataSource!=null) ? SelectPointDataSource.typeToString(_target_point.dataSource.type) : "")+
                    "\nTargetDataSourceName="+((_target_point!=null && _target_point.dataSource!=null && _target_point.dataSource.name!=null) ? _target_point.dataSource.name : "")+
                    "\nTargetName="+((_target_point!=null && _target_point.name!=null) ? _target_point.name : "")+
                    "\nTargetCode="+((_target_point!=null && _target_point.code!=null) ? _target_point.code : "")+
                    "\nTargetDescription="+((_target_point!=null && _target_point.description!=null) ? _target_point.description : "")+
                    "\nTargetCoordinateX="+((_target_point!=null && _target_point.cooordinate!=null) ? _target_point.cooordinate.n() : "")+
                    "\nTargetCoordinateY="+((_target_point!=null && _target_point.cooordinate!=null) ? _target_point.cooordinate.e() : "")+
                    "\nTargetCoordinateZ="+((_target_point!=null && _target_point.cooordinate!=null) ? _target_point.cooordinate.h() : "")+
                    "\nTargetCoordinateCSID="+((_target_point!=null && _target_point.cooordinate!=null && _target_point.cooordinate.csid!=null) ? _target_point.cooordinate.csid.toString() : "");

            result	+="\n\n[TargetLine1]\n"+
                    "TargetDataSourceType="+((_target_line1!=null && _target_line1.dataSource!=null) ? SelectPointDataSource.typeToString(_target_line1.dataSource.type) : "")+
                    "\nTargetDataSourceName="+((_target_line1!=null && _target_line1.dataSource!=null && _target_line1.dataSource.name!=null) ? _target_line1.dataSource.name : "")+
                    "\nTargetName="+((_target_line1!=null && _target_line1.name!=null) ? _target_line1.name : "")+
                    "\nTargetCode="+((_target_line1!=null && _target_line1.code!=null) ? _target_line1.code : "")+
                    "\nTargetDescription="+((_target_line1!=null && _target_line1.description!=null) ? _target_line1.description : "")+
                    "\nTargetCoordinateX="+((_target_line1!=null && _target_line1.cooordinate!=null) ? _target_line1.cooordinate.n() : "")+
                    "\nTargetCoordinateY="+((_target_line1!=null && _target_line1.cooordinate!=null) ? _target_line1.cooordinate.e() : "")+
                    "\nTargetCoordinateZ="+((_target_line1!=null && _target_line1.cooordinate!=null) ? _target_line1.cooordinate.h() : "")+
                    "\nTargetCoordinateEpoch="+((_target_line1!=null && _target_line1.cooordinate!=null) ? _target_line1.cooordinate.time() : "")+
                    "\nTargetCoordinateCSID="+((_target_line1!=null && _target_line1.cooordinate!=null && _target_line1.cooordinate.csid!=null) ? _target_line1.cooordinate.csid.toString() : "");

            result	+="\n\n[TargetLine2]\n"+
                    "TargetDataSourceType="+((_target_line2!=null && _target_line2.dataSource!=null) ? SelectPointDataSource.typeToString(_target_line2.dataSource.type) : "")+
                    "\nTargetDataSourceName="+((_target_line2!=null && _target_line2.dataSource!=null && _target_line2.dataSource.name!=null) ? _target_line2.dataSource.name : "")+
                    "\nTargetName="+((_target_line2!=null && _target_line2.name!=null) ? _target_line2.name : "")+
                    "\nTargetCode="+((_target_line2!=null && _target_line2.code!=null) ? _target_line2.code : "")+
                    "\nTargetDescription="+((_target_line2!=null && _target_line2.description!=null) ? _target_line2.description : "")+
                    "\nTargetCoordinateX="+((_target_line2!=null && _target_line2.cooordinate!=null) ? _target_line2.cooordinate.n() : "")+
                    "\nTargetCoordinateY="+((_target_line2!=null && _target_line2.cooordinate!=null) ? _target_line2.cooordinate.e() : "")+
                    "\nTargetCoordinateZ="+((_target_line2!=null && _target_line2.cooordinate!=null) ? _target_line2.cooordinate.h() : "")+
                    "\nTargetCoordinateEpoch="+((_target_line2!=null && _target_line2.cooordinate!=null) ? _target_line2.cooordinate.time() : "")+
                    "\nTargetCoordinateCSID="+((_target_line2!=null && _target_line2.cooordinate!=null && _target_line2.cooordinate.csid!=null) ? _target_line2.cooordinate.csid.toString() : "");

            result	+="\n\n[LineTarget]\n"+
                    "LineTargetMethod="+((_stakeoutLineMethod==StakeoutLineMethod.POINT_AND_AZIMUTH)?1:0)+
                    "\nLineHeightMethod="+getStakeoutLineHeightComputationModeIndex()+
                    "\nDistance="+_target_line_distance+
                    "\nAzimuth="+_target_line_azimuth+
                    "\nSlope="+_target_line_slope+
                    "\nHasOffsets="+_hasOffsets+
                    "\nAlong="+_target_line_along+
                    "\nAcross="+_target_line_accross;

            result	+="\n\n[SurfaceTarget]\n"+
                    "NamePrefix="+(_target_surface_name_prefix!=null?_target_surface_name_prefix:"");

            // INI NorthType codes are NORTH_UP 1, SUN_UP 2 and COURSE_UP 0, matching the INI
            // reader rather than the preference codes.
            result	+="\n\n[Stakeout]\n"+
                    "TargetModeAuto="+(_isAutoTargetMode?1:0)+
                    "\nNorthType="+((_stakeoutOrientation==NorthType.NORTH_UP)?1:(_stakeoutOrientation==NorthType.SUN_UP)?2:0)+
                    "\nAzimuthType="+((_stakeoutAzimuthType==AzimuthType.GEODETIC)?1:0)+
                    "\nCourseSource="+(CourseSourceToInt(_stakeoutCourseSource))+
                    "\nAutoApplyStakeout="+(_isAutoApplyStakeout?1:0)+
                    "\nConfirmPointStakeout="+(_isConfirmPointStakeout?1:0)+
                    "\nAudioStakeout="+ (_isAudioStakeoutEnabled ? 1:0)+
                    "\nInfoDetails="+((_stakeoutInfoDetails==StakeoutInfoDetails.ALL)?0:1)+
                    "\nInfoTextSize="+_stakeoutInfoTextSize+
                    "\nInfoTextLabels="+_stakeoutInfoTextLabels+
                    "\nStakeouWithPlusMinus="+(_stakeoutViewPlusMinus?1:0)+
                    "\nDNDEAlongAcross="+((_dnde_alongacross==NE_AlongAcross.ALONG_ACROSS)?2:1)+
                    "\nEpochFilterForLongDistanceStakeout="+(_useEpochsForLongDistanceStakeout==EpochFilter.FIXED_ONLY ? 0 : ((_useEpochsForLongDistanceStakeout==EpochFilter.FLOAT_DGPS) ? 1 : 2));

            // The GUIDs of the current reference frame and of the RTCM3 coordinate system come
            // from ConvertAndFormat; each is empty when unset.
            result	+="\n\n[CSFromVRS]\n"+
                    "UseCSFromVRS="+((_isUseCSFromVRS==ReceiverWorkThread.CSFromVRS.RTCM3) ? 1 : 0)+
                    "\nReferenceFrame="+(ConvertAndFormat.getInstance().getReferenceFrame()!=null ? ConvertAndFormat.getInstance().getReferenceFrame().guid : "")+
                    "\nRTCM3CSID="+(ConvertAndFormat.getInstance().getRTCM3CSID()!=null ? ConvertAndFormat.getInstance().getRTCM3CSID().guid : "");

            // Indices past the array length are written empty, so a missing or short _lastAntennas
            // still produces all five keys.
            result	+="\n\n[Antennas]\n"+
                    "1="+((_lastAntennas!=null && _lastAntennas.length>=1) ? _lastAntennas[0] : "")+
                    "\n2="+((_lastAntennas!=null && _lastAntennas.length>=2) ? _lastAntennas[1] : "")+
                    "\n3="+((_lastAntennas!=null && _lastAntennas.length>=3) ? _lastAntennas[2] : "")+
                    "\n4="+((_lastAntennas!=null && _lastAntennas.length>=4) ? _lastAntennas[3] : "")+
                    "\n5="+((_lastAntennas!=null && _lastAntennas.length>=5) ? _lastAntennas[4] : "");

            result	+="\n\n[SurveyControls]\n"+
                    "SurveyStakeoutOnMap="+_surveyStakeoutOnMap+
                    "\nSurveyControlOrientation="+((_surveyControlOrientation==SurveyControlOrientation.SURVEY_ON_TOP) ? "TOP" : "BOTTOM")+
                    "\nSurveyButtonColor="+_surveyButtonColor+
                    "\nTranslucentControls="+((_translucentControls==true) ? 1 : 0)+
                    "\nShowName="+((_showNameView==true) ? 1 : 0)+
                    "\nShowDescription="+((_showDescriptionView==true) ? 1 : 0)+
                    "\nExpandDescription="+((_expandDescriptionView==true) ? 1 : 0)+
                    "\nShowCode="+((_showCodeView==true) ? 1 : 0)+
                    "\nHandleGestures="+((_isHandleGestures==true) ? 1 : 0)+
                    "\nShowMoreSurveyControls="+(_showMoreSurveyControls ? 1 : 0)+
                    "\nShowAdditionalViews="+(_showAditionalView ? 1:0)+
                    "";

            // sURLS already ends each entry with a newline, so the next section header follows one
            // more line break.
            result	+="\n\n[AdditionalViews]\n"+
                    "CountOnScreen="+_additionalIndexesOnScreen+"\n"+sURLS;

            result	+="\n[DebugSurvey]\n"+
                    "isOn="+(SurveyDebug.shouldWriteSurveyDebug() ? 1:0)+
                    "\nLevel="+SurveyDebug.getSurveyDebugLevel();

            result	+="\n\n[Control]"+
                    "\nUseBluetoothRemoteControl="+(this._isUseBluetoothRemoteControl ? "1" : "0")+
                    "\nUseKeyboardForSurvey="+(this._isUseKeyboardForSurvey ? "1" : "0")+
                    "\nUseVoiceCommands="+(this._useVoiceCommands ? "1" : "0")+
                    "\nUseVolumeButtonToLockScreenTouch="+(this._isLockScreenEnabled ? "1" : "0");

            result	+="\n\n\n";

            return result;
    }

    /**
     * Global settings file in the settings folder; the constructor loads it and every saveSettings
     * rewrites it.
     */
    public File NewSurveySettingsFile(){
        return new File(FileFunctions.getSettingsFolder(), "SurveySettings.ini");
    }

    /**
     * Resolves the current style's INI file in the survey settings folder. As a side effect it
     * defaults styleName to Default Settings, and it appends .ini when the name lacks it.
     */
    public File SurveySettingsStyleFile(){
        if (styleName == null || styleName.length()==0)
            styleName = "Default Settings";
        String fileName = styleName;
        if (!fileName.endsWith(".ini"))
            fileName += ".ini";
        return new File(FileFunctions.getSurveySettingsFolder(), fileName);
    }

    /**
     * Reads LastSurveySettingName from LastSurveySettingName.ini into styleName, stripping .ini.
     * Falls back to Default Settings when the file or key is missing or empty.
     */
    public void loadLastSurveySettingsFileName(){

        final File settingsFile = new File(FileFunctions.getSettingsFolder(), "LastSurveySettingName.ini");
        String lastSurveySettingName = "";
        if (settingsFile.exists()){

            IniFile iniFile = new IniFile();
            iniFile.readIniFile(settingsFile);
            lastSurveySettingName = iniFile.extractIniValue("Settings", "LastSurveySettingName", "");
        }
        if (lastSurveySettingName == null || lastSurveySettingName.length()==0)
            lastSurveySettingName = "Default Settings";
        styleName = lastSurveySettingName.replace(".ini", "");
    }

    /**
     * Normalises styleName (default name, .ini removed) and writes it as the only key of
     * LastSurveySettingName.ini; returns the result of the write.
     */
    public boolean saveLastSurveySettingsFileName(){
        if (styleName == null || styleName.length()==0)
            styleName = "Default Settings";

        if (styleName.endsWith(".ini"))
            styleName = styleName.replace(".ini","");

        final File settingsFile = new File(FileFunctions.getSettingsFolder(), "LastSurveySettingName.ini");
        String text = "[Settings]\n"+
                "LastSurveySettingName=" + styleName + "\n"+
                "\n";

        return TextFile.saveTextFile(settingsFile, text);
    }

    /**
     * Stores the receiver's file list and derives the next free log name from the newest file: the
     * name of the entry with the latest filetime is advanced by generateNextFileName until it
     * matches no file on the list. With a null or empty list, the previous list is kept and the
     * search starts from log2. The result becomes both _fileName and _pointName.
     */
    public void setReceiverFilesAndGenerateNextFileName(ArrayList<ReceiverFileInfo> receiverFiles) {

        String filename = "log2";

        // Only a nonempty list replaces _receiverFiles; otherwise the old list stays in use for
        // the existence check below.
        if (receiverFiles != null && receiverFiles.size() > 0) {
            _receiverFiles = receiverFiles;

            ReceiverFileInfo lastInfo = null;
            for (ReceiverFileInfo fi : _receiverFiles) {
                if (fi == null)
                    continue;
                if (lastInfo == null)
                    lastInfo = fi;
                // Only a strictly later time replaces the candidate, so among equal times the
                // first entry wins.
                if (lastInfo != null && fi.filetime.compareTo(lastInfo.filetime) > 0)
                    lastInfo = fi;
            }
            filename = lastInfo.filename;
        }

        // Each step applies NameGenerator and then correctFileName. The loop ends once the name is
        // free, so a name that is already free is used unchanged.
        while (isReceiverFileExist(filename))
            filename = generateNextFileName(filename);

        _fileName = filename;
        _pointName = filename;
    }

    /**
     * Exact, case-sensitive match against _receiverFiles; entries with null names never match.
     */
    public boolean isReceiverFileExist(String filename) {
        if (filename == null)
            return false;

        for (ReceiverFileInfo fi : _receiverFiles) {
            if (fi != null && fi.filename != null && fi.filename.equals(filename))
                return true;
        }
        return false;
    }

    /**
     * Checks the rules that correctFileName enforces: nonempty, at most 31 characters, and none of
     * the listed separator and punctuation characters.
     */
    public ReceiverFileCheck isReceiverFileNameCorrect(String filename) {
        if (filename == null || filename.length() == 0)
            return ReceiverFileCheck.EMPTY;

        if (filename.length() > 31)
            return ReceiverFileCheck.TOO_LONG;

        // Each forbidden character is looked up in turn, and the first one found ends the check.
        for (int i=0; i<" ,{}()@&\"/\\:<>".length();++i){
            if (filename.indexOf(" ,{}()@&\"/\\:<>".charAt(i))!=-1)
                return ReceiverFileCheck.WRONG_CHAR;
        }

        return ReceiverFileCheck.OK;
    }

    /**
     * Truncates to 31 characters, then replaces every forbidden character with an underscore, so
     * my file:1 becomes my_file_1. The argument must not be null.
     */
    public static String correctFileName(String filename) {
        if(filename.length() > 31)
            filename = filename.substring(0, 31);

        for (int i=0; i<" ,{}()@&\"/\\:<>".length();++i){
            if (filename.indexOf(" ,{}()@&\"/\\:<>".charAt(i))!=-1)
                filename = filename.replace(" ,{}()@&\"/\\:<>".charAt(i), '_');
        }

        return filename;
    }

    /**
     * Null or empty input starts a new series at log. Otherwise NameGenerator advances the name,
     * and correctFileName makes it acceptable to the receiver, possibly cutting it to 31
     * characters.
     */
    public static String generateNextFileName(String lastName) {


        if (lastName == null || lastName.length() == 0)
            return "log";

        lastName = NameGenerator.generateNextName(lastName);

        lastName = correctFileName(lastName);

        return lastName;
    }

    /**
     * Null or empty input gives 1. Otherwise JobDB produces the next point name, using its
     * total-station variant when the surveying device is a total station.
     */
    public static String generateNextSiteName(String lastName) {

        if (lastName == null || lastName.length() == 0)
            return "1";

        boolean suffix_is_TS = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
        JobDB jobDB = JobDB.getInstance();
        String siteName;
        if(suffix_is_TS)
            siteName = jobDB.generateNextTSPointNameForAdd(lastName);
        else
            siteName = jobDB.generateNextPointName(lastName);

        return siteName;
    }

    /**
     * Position of the stored antenna ID in antennaIDs(), found by substring match; 0 when it is
     * not found.
     */
    public int getAntennaIDPosition(boolean isBaseAntenna) {
        if (isBaseAntenna)
            return findIndexForStringValue(_antennaID_base, antennaIDs());
        else
            return findIndexForStringValue(_antennaID_rover, antennaIDs());
    }

    public static String[] antennaIDs() {
        AntennaDB antennaDB = AntennaDB.getInstance();
        return antennaDB.getAntennaIds();
    }

    public static String[] antennaNames() {
        AntennaDB antennaDB = AntennaDB.getInstance();
        return antennaDB.getAntennaNames();
    }

    /**
     * An out-of-range position gives an empty ID rather than an exception.
     */
    public String antennaIdByPosition(int position) {
        String[] ids = antennaIDs();
        return (position >= 0 && position < ids.length) ? ids[position] : "";
    }

    /**
     * Finds the stored interval in the current loggingRates list; returns 0 when the interval is
     * not on the list, for example after _maxLogRateHz was lowered.
     */
    public int getLogginRatePosition() {
        return findIndexForDoubleValue(_FileLoggingRate, loggingRates());
    }
    public static void setMaxLogRate(int maxLogRateHz){
        _maxLogRateHz = maxLogRateHz;
    }

    /**
     * Logging intervals in seconds for a picker, shortest first. The list starts at
     * 1/_maxLogRateHz and always ends with 1, 5, 10, 15, 30 and 60; for example 5 Hz gives 0.2 to
     * 60. Most entries are float literals widened to double, so 0.2f is not exactly 0.2, which is
     * why findIndexForDoubleValue compares with a 1e-3 tolerance.
     */
    public static double[] loggingRates() {
        if (_maxLogRateHz == 100)
            return new double[]{0.01, 0.02f, 0.05f, 0.1f, 0.2f, 0.5f, 1.0f, 5.0f, 10.0f, 15.0f, 30.0f, 60.0f};
        if (_maxLogRateHz == 50)
            return new double[]{0.02f, 0.05f, 0.1f, 0.2f, 0.5f, 1.0f, 5.0f, 10.0f, 15.0f, 30.0f, 60.0f};
        if (_maxLogRateHz == 20)
            return new double[]{0.05f, 0.1f, 0.2f, 0.5f, 1.0f, 5.0f, 10.0f, 15.0f, 30.0f, 60.0f};
        if (_maxLogRateHz == 10)
            return new double[]{0.1f, 0.2f, 0.5f, 1.0f, 5.0f, 10.0f, 15.0f, 30.0f, 60.0f};
        if (_maxLogRateHz == 5)
            return new double[]{0.2f, 0.5f, 1.0f, 5.0f, 10.0f, 15.0f, 30.0f, 60.0f};
        if (_maxLogRateHz == 2)
            return new double[]{0.5f, 1.0f, 5.0f, 10.0f, 15.0f, 30.0f, 60.0f};

        return new double[]{1.0f, 5.0f, 10.0f, 15.0f, 30.0f, 60.0f};

    }

    /**
     * NaN marks an out-of-range position; setLoggingRateByPosition relies on it.
     */
    public double getLoggingRateByPosition(int position) {
        double[] rates = loggingRates();
        return (position >= 0 && position < rates.length) ? rates[position] : Double.NaN;
    }

    /**
     * Stores the interval at position and returns true; an out-of-range position leaves the rate
     * unchanged and returns false.
     */
    public boolean setLoggingRateByPosition(int position) {
        double loggingRate = getLoggingRateByPosition(position);
        if (!Double.isNaN(loggingRate)) {
            _FileLoggingRate = loggingRate;
            return true;
        }

        return false;
    }

    public int getOccupationTimePositionRTK() {
        return findIndexForIntValue(_occupationTimeRTK, occupationTimesRTK());
    }

    public int getOccupationTimePositionPP() {
        return findIndexForIntValue(_occupationTimePP, occupationTimesPP());
    }

    /**
     * Occupation times in seconds, from 60 s up to 48 h, with -1 as the last entry.
     */
    public static int[] occupationTimesPP() {
        return new int[]{60, 120, 180, 300, 600, 900, 1200, 1800, 2700, 3600, 2 * 3600, 3 * 3600, 4 * 3600, 5 * 3600, 6 * 3600, 8 * 3600, 10 * 3600, 12 * 3600, 15 * 3600, 18 * 3600, 24 * 3600, 36 * 3600, 48 * 3600, -1};
    }

    /**
     * RTK occupation choices, with -1 first; the chosen value is stored as it is.
     */
    public static int[] occupationTimesRTK() {
        return new int[]{-1, 1, 2, 3, 5, 10, 15, 20, 30, 45, 60, 100, 120, 180, 200, 300, 500};
    }

    /**
     * An out-of-range position leaves the value unchanged and returns false.
     */
    public boolean setOccupationRTKTimeByPosition(int position) {
        int[] occTimes = occupationTimesRTK();
        if (position >= 0 && position < occTimes.length) {
            _occupationTimeRTK = occTimes[position];
            return true;
        }

        return false;
    }

    public boolean setOccupationPPTimeByPosition(int position) {
        int occTime[] = occupationTimesPP();

        if (position >= 0 && position < occTime.length) {
            _occupationTimePP = occTime[position];
            return true;
        }

        return false;
    }

    /**
     * Finds _hybridRTKTime in hybridRTKTimes with a 1e-3 tolerance; returns 0, the -1 entry, when
     * it is absent.
     */
    public int getHybridRTKTimePosition() {
        return findIndexForDoubleValue(_hybridRTKTime, hybridRTKTimes());
    }

    /**
     * Times in seconds: -1 first, then 5 to 120 minutes, then 10, 30 and 60 seconds appended at
     * the end. The list is not sorted, so positions must not be assumed to grow with time.
     */
    public static double[] hybridRTKTimes() {
        return new double[]{-1.0, 5.0 * 60, 7.0 * 60, 10 * 60, 15 * 60, 20 * 60, 25 * 60, 30 * 60, 45 * 60, 60 * 60, 120 * 60, 10.0, 30.0, 60.0};
    }

    public double getHybridRTKTimeByPosition(int position) {
        double[] times = hybridRTKTimes();
        return (position >= 0 && position < times.length) ? times[position] : Double.NaN;
    }

    public boolean setHybridRTKTimeByPosition(int position) {

        double hybridRTKTime = getHybridRTKTimeByPosition(position);
        if (!Double.isNaN(hybridRTKTime)) {
            _hybridRTKTime = hybridRTKTime;
            return true;
        }

        return false;
    }

    public int getRTPKTimePosition() {
        return findIndexForIntValue(_RTPKTime, RTPKTimes());
    }

    /**
     * RTPK durations in seconds, led by -1, the value restoreSettings uses when RTPK is disabled.
     */
    public static int[] RTPKTimes() {
        return new int[]{-1, 10, 20, 30, 60, 90, 120, 150, 180, 240};
    }

    /**
     * An out-of-range position gives -1.
     */
    public int getRTPKTimeByPosition(int position) {
        int[] rptTimes = RTPKTimes();
        return (position >= 0 && position < rptTimes.length) ? rptTimes[position] : -1;
    }

    public boolean setRTPKTimeByPosition(int position) {
        int rptTime = getRTPKTimeByPosition(position);
        if (!Double.isNaN(rptTime)) {
            _RTPKTime = rptTime;
            return true;
        }

        return false;
    }

    /**
     * Accepts an epoch by its solution type code. Verify mode and FIXED_ONLY accept only 4,
     * FLOAT_DGPS accepts any code above 1, and ALL any code above 0. For example, code 2 passes
     * under FLOAT_DGPS and ALL but not under FIXED_ONLY.
     */
    public boolean isEpochOkBySolutionType(int epoch_solution_type) {

        if (_verifyMode == true)
            return epoch_solution_type == 4;

        if (_useEpochs == EpochFilter.FIXED_ONLY) {

            return epoch_solution_type == 4;
        } else if (_useEpochs == EpochFilter.FLOAT_DGPS) {

            return epoch_solution_type > 1;
        } else {

            return epoch_solution_type > 0;
        }
    }

    /**
     * Passes an epoch if either the normal filter or the long-distance filter accepts it, so the
     * result is never stricter than isEpochOkBySolutionType. With FIXED_ONLY and a long-distance
     * FLOAT_DGPS filter, code 2 passes here although it fails the normal test.
     */
    public boolean isEpochOkBySolutionTypeLongDistanceStakeout(int epoch_solution_type) {

        if (isEpochOkBySolutionType(epoch_solution_type))
            return true;

        if (_useEpochsForLongDistanceStakeout == EpochFilter.FIXED_ONLY) {
            return epoch_solution_type == 4;
        } else if (_useEpochsForLongDistanceStakeout == EpochFilter.FLOAT_DGPS) {
            return epoch_solution_type > 1;
        } else {
            return epoch_solution_type > 0;
        }
    }

    /**
     * A threshold below 1e-3, including the default 0, disables the test. Otherwise hrms must be
     * strictly below the limit, so 0.020 fails a limit of 0.020.
     */
    public boolean isEpochOkByHRMS(double hrms) {

        if (_rejectHRMS >= 1e-3) {
            return hrms < _rejectHRMS;
        }

        return true;
    }

    public boolean isEpochOkByVRMS(double vrms) {

        if (_rejectVRMS >= 1e-3) {
            return vrms < _rejectVRMS;
        }

        return true;
    }

    /**
     * Combines the two dilution values as sqrt(dov1^2 + dov2^2); checkEpoch passes hdop and vdop.
     * Values 0.9 and 1.2 give 1.5, which fails a limit of 1.5. A limit below 0.01 disables the
     * test.
     */
    public boolean isEpochOkByPDOP(double dov1, double dov2) {

        if (_rejectPDOP >= 1e-2) {
            return Math.sqrt(dov1 * dov1 + dov2 * dov2) < _rejectPDOP;
        }

        return true;
    }

    /**
     * With the filter on, the height must lie strictly within _heightFilterRange of
     * _heightFilterHeight: with 100 and 10, a height of 108 passes and 111 fails.
     */
    public boolean isEpochOkByHeightFilter(double height) {
        if (_useHeightFilter) {

            return Math.abs(_heightFilterHeight - height) < _heightFilterRange;
        }

        return true;
    }

    /**
     * Uses the same 0/1/2 codes as storage.
     */
    public int getUseEpochPosition() {

        if (_useEpochs == EpochFilter.FIXED_ONLY)
            return 0;

        if (_useEpochs == EpochFilter.FLOAT_DGPS)
            return 1;

        return 2;
    }

    /**
     * Any position other than 0 or 1 selects ALL, so the call always succeeds.
     */
    public boolean setUseEpochByPosition(int position) {

        if (position == 0) {
            _useEpochs = EpochFilter.FIXED_ONLY;
        } else if (position == 1) {
            _useEpochs = EpochFilter.FLOAT_DGPS;
        } else {
            _useEpochs = EpochFilter.ALL;
        }

        return true;
    }

    public int getUseEpochForLongDistanceStakeoutByPosition() {

        if (_useEpochsForLongDistanceStakeout == EpochFilter.FIXED_ONLY)
            return 0;

        if (_useEpochsForLongDistanceStakeout == EpochFilter.FLOAT_DGPS)
            return 1;

        return 2;
    }

    public boolean setUseEpochForLongDistanceStakeoutByPosition(int position) {

        if (position == 0) {
            _useEpochsForLongDistanceStakeout = EpochFilter.FIXED_ONLY;
        } else if (position == 1) {
            _useEpochsForLongDistanceStakeout = EpochFilter.FLOAT_DGPS;
        } else {
            _useEpochsForLongDistanceStakeout = EpochFilter.ALL;
        }

        return true;
    }

    public double getTrajectoryLengthFilter() {
        return _trajectoryLengthFilter;
    }

    public void setTrajectoryLengthFilter(double trajectoryLengthFilter) {
        _trajectoryLengthFilter = (float) trajectoryLengthFilter;
    }

    public boolean isUseCompassAndLevelsFromReceiver() {
        return _isUseCompassLevelsReceiver;
    }

    public boolean isUseCompassAndLevelsFromController() {
        return _isUseCompassLevelsController;
    }

    public void setUseCompassAndLevelsFromReceiver(boolean isUseCompassLevelsReceiver) {
        _isUseCompassLevelsReceiver = isUseCompassLevelsReceiver;
    }

    public void setUseCompassAndLevelsFromController(boolean isUseCompassLevelsController) {
        _isUseCompassLevelsController = isUseCompassLevelsController;
    }

    public boolean isShowV6Engines() {
        return _isShowV6Engines;
    }

    public void setShowV6Engines(boolean isShowV6Engines) {
        _isShowV6Engines = isShowV6Engines;
    }

    public boolean isShowCompassAndLevels() {
        return _isShowCompassLevels;
    }

    public void setShowCompassAndLevels(boolean isShowCompassLevels) {
        _isShowCompassLevels = isShowCompassLevels;
    }

    public boolean getDoPositionCorrectionByLevels() {
        return _isDoPositionCorrectionByLevels;
    }

    public void setDoPositionCorrectionByLevels(boolean isDoCorrectionByLevels) {
        _isDoPositionCorrectionByLevels = isDoCorrectionByLevels;
    }

    public void setRejectEpochsByLevels(boolean isRejectEpochsByLevels) {
        _isRejectEpochsByLevels = isRejectEpochsByLevels;
    }

    public boolean isRejectEpochsByLevel() {
        return _isRejectEpochsByLevels;
    }

    public double getMaximumUncorrectedTiltAngle() {
        return _maximumUncorrectedTiltAngle;
    }

    public double getMaximumCorrectedTiltAngle() {
        return _maximumCorrectedTiltAngle;
    }

    public void setMaximumCorrectedTiltAngle(float angleDegrees) {
        _maximumCorrectedTiltAngle = angleDegrees;
    }

    public void setMaximumUncorrectedTiltAngle(float angleDegrees) {
        _maximumUncorrectedTiltAngle = angleDegrees;
    }

    /**
     * Picks the controller or receiver levels record according to the controller flag; an epoch
     * without a usable record passes. With position correction on, epochs with maxW magnitude
     * above 1.1 fail, and the others need a tilt below the corrected limit; without correction the
     * uncorrected limit applies. With the defaults, a 7 degree tilt passes with correction (under
     * 20) and fails without it (over 5).
     */
    public boolean isEpochOkByTilt(GPSEpoch epoch) {

        LevelQ lq = isUseCompassAndLevelsFromController() ? epoch.levelq_controller : epoch.levelq_receiver;

        if (lq == null || lq.hasQ == false)
            return true;

        double angleRad = lq.getMaxInclination();
        // The inclination is converted from radians and made positive before it is compared with
        // the degree limits.
        double angleDeg = DEG2RAD.Rad2Deg(Math.abs(angleRad));
        if (_isDoPositionCorrectionByLevels && Math.abs(lq.maxW) > 1.1)
            return false;
        else if (_isDoPositionCorrectionByLevels)
            return angleDeg < _maximumCorrectedTiltAngle;
        else
            return angleDeg < _maximumUncorrectedTiltAngle;
    }

    /**
     * Returns the first index whose entry contains value as a substring, or 0 when none does, so
     * an unknown value silently selects the first entry.
     */
    public static int findIndexForStringValue(String value, String[] array) {

        for (int i = 0; i < array.length; ++i) {
            if (array[i].indexOf(value) >= 0)
                return i;
        }
        return 0;
    }

    /**
     * The 1e-3 tolerance absorbs float-to-double widening: 0.2f held in a double is about
     * 0.2000000030 and still matches 0.2. Returns 0 when no entry is close enough.
     */
    public static int findIndexForDoubleValue(double value, double[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (Math.abs(array[i] - value) < 1e-3)
                return i;
        }
        return 0;
    }

    /**
     * Exact match; returns 0 when the value is absent.
     */
    public static int findIndexForIntValue(int value, int[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == value)
                return i;
        }
        return 0;
    }

    public String getAntennaID(boolean baseID){
        return baseID ? _antennaID_base : _antennaID_rover;
    }

    public double getAntennaHeight(boolean baseID){
        return baseID ? _antennaHeight_base : _antennaHeight_rover;
    }

    public AntennaHeightType getAntennaHeightType(boolean baseID){
        return baseID ? _antennaHeightType_base : _antennaHeightType_rover;
    }

    public boolean getAntenaUseVerticalHeightOffset(boolean baseID){
        return baseID ? _antennaUseVerticalHeightOffset_base : _antennaUseVerticalHeightOffset_rover;
    }

    /**
     * Pushes the full antenna height to ReceiverModel, using 0 when it cannot be computed, and
     * sets level-based correction and the levels source there. The base never gets level
     * correction.
     */
    public void updateAntennaHeight(boolean isBase) {
        double fullAntennaHeightFromAPC = getFullAntennaHeightFromAPC(isBase);

        if (Double.isNaN(fullAntennaHeightFromAPC)) {
            fullAntennaHeightFromAPC = 0.0;
        }

        ReceiverModel receiverModel = ReceiverModel.getInstance();
        receiverModel.setAntennaHeight(fullAntennaHeightFromAPC);

        receiverModel.setDoPositionCorrectionByLevels(isBase ? false : _isDoPositionCorrectionByLevels);
        receiverModel.setUseCompassLevelsFromController(_isUseCompassLevelsController);
    }

    /**
     * Returns the configured vertical offset only when its use flag is set; returns 0 when the
     * flag is off or the offset is NaN.
     */
    public double getAntenaVerticalHeightOffset(boolean isBase) {
        boolean offsetUsed = getAntenaUseVerticalHeightOffset(isBase);
        if (offsetUsed) {
            double offset = isBase ? _antennaVerticalHeightOffset_base : _antennaVerticalHeightOffset_rover;
            return Double.isNaN(offset) ? 0 : offset;
        } else
            return 0;
    }

    /**
     * Forces the vertical height offset to be used for the base antenna.
     */
    public void setUseVerticalOffsetBase() {
        _antennaUseVerticalHeightOffset_base = true;
    }

    /**
     * Replaces every parameter of the chosen antenna, pushes the resulting height to
     * ReceiverModel, marks the antenna as set and adds it to the recent-antennas list.
     * updateAntennaHeight runs after the fields change, so it sees the new values.
     */
    public void setAntenna(boolean base, String antennaID, double height, AntennaHeightType heightType, double verticalHeightOffset, boolean isUseVerticalOffset) {
        if (base) {
            _antennaID_base = antennaID;
            _antennaHeight_base = height;
            _antennaHeightType_base = heightType;
            _antennaVerticalHeightOffset_base = verticalHeightOffset;
            _antennaUseVerticalHeightOffset_base = isUseVerticalOffset;
            updateAntennaHeight(base);
            _isAntennaSet_base = true;
        } else {
            _antennaID_rover = antennaID;
            _antennaHeight_rover = height;
            _antennaHeightType_rover = heightType;
            _antennaVerticalHeightOffset_rover = verticalHeightOffset;
            _antennaUseVerticalHeightOffset_rover = isUseVerticalOffset;
            updateAntennaHeight(base);
            _isAntennaSet_rover = true;
        }
        AntennaData data = new AntennaData(antennaID, height, heightType == SurveySettings.AntennaHeightType.SLANT, verticalHeightOffset);
        saveLastAntenna(data);
    }

    /**
     * Keeps a five-entry most-recent list of antenna strings. A new string goes to index 0 and the
     * others move down one, dropping the last: [A,B,C,D,E] plus F gives [F,A,B,C,D]. A string
     * already present leaves the order unchanged.
     */
    public void saveLastAntenna(AntennaData antennaData) {
        String sAnt = ConvertAndFormat.getInstance().antennaToString(antennaData);


        // A missing or short array is replaced with five empty strings, discarding any shorter
        // contents.
        if (_lastAntennas == null || _lastAntennas.length < 5) {
            _lastAntennas = new String[]{"", "", "", "", ""};
        }

        boolean isExist = false;
        for (String str : _lastAntennas) {
            if (str != null && str.equals(sAnt)) {
                isExist = true;
                break;
            }
        }

        if (!isExist) {
            // Shifting runs from the end backwards, so each entry is copied before it is
            // overwritten.
            for (int i = _lastAntennas.length - 2; i >= 0; i--) {
                _lastAntennas[i + 1] = _lastAntennas[i];
            }
            _lastAntennas[0] = sAnt;
        }
    }

    /**
     * Acts only on a total-station device for which ReceiverModel.isJMATE() is false. Index 0
     * surveys angles and coordinates, 1 angles only, 2 coordinates only.
     */
    public void updateTSMeasurementType() {
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS && !ReceiverModel.isJMATE()) {
            TSModel tsModel = (TSModel) ReceiverModel.getInstance();
            tsModel.setSurveyAngles(getTSSurveyMeasurementTypeIndex() == 0 || getTSSurveyMeasurementTypeIndex() == 1);
            tsModel.setSurveyCoordinates(getTSSurveyMeasurementTypeIndex() == 0 || getTSSurveyMeasurementTypeIndex() == 2);
        }
    }

    /**
     * Starts from the entered height and, when AntennaDB knows the antenna, converts it to a full
     * height using the vertical offset. Slant heights are converted only when params accept them
     * through isOKSlant; vertical heights are always converted. An unknown antenna or a rejected
     * slant keeps the raw height, and NaN becomes 0.
     */
    public double getFullAntennaHeightFromAPC(boolean isBase) {
        double antennaHeight = isBase ? _antennaHeight_base : _antennaHeight_rover;
        String antennaId = isBase ? _antennaID_base : _antennaID_rover;
        AntennaParameters params = AntennaDB.getInstance().getParametersForAntenna(antennaId);
        boolean isSlant = (isBase ? _antennaHeightType_base : _antennaHeightType_rover) == AntennaHeightType.SLANT;
        double vertHeightOffset = getAntenaVerticalHeightOffset(isBase);

        if (isSlant) {
            if (params != null && params.isOKSlant(antennaHeight))
                antennaHeight = params.computeFullHeightFromSlant(antennaHeight, vertHeightOffset);
        } else {
            if (params != null)
                antennaHeight = params.computeFullHeightFromVertical(antennaHeight, vertHeightOffset);
        }

        if (Double.isNaN(antennaHeight)) {
            antennaHeight = 0.0;
        }
        return antennaHeight;
    }

    /**
     * Clears both converters on ReceiverModel before reconfiguring, so no converter from a
     * previous frame survives. An RTCM3 frame installs ConvertAndFormat as the coordinate-to-WGS84
     * converter. Any other nonnull frame records WGS84 and may install it as the WGS84-to-NAD83
     * converter. The CWS converter is set in every case.
     */
    public void updateReferenceFrameAndNadtoWGS() {
        //set NULL to reset first
        ReceiverModel model = ReceiverModel.getInstance();
        model.setCoordinateToWGS84Convertor(null);
        model.setWgs84ToNad83Converter(null);

        ConvertAndFormat format = ConvertAndFormat.getInstance();
        CSGUID cs = format.getReferenceFrame();
        //If we have NULL cs then leave all WGS84
        if (cs != null && !cs.isNull()) {
            if (cs.isRTCM3()) {
                _isUseCSFromVRS = ReceiverWorkThread.CSFromVRS.RTCM3;
                //Set converter only for initial coordinates receiving by rtcm3
                model.setCoordinateToWGS84Convertor(format);
            } else {
                _isUseCSFromVRS = ReceiverWorkThread.CSFromVRS.WGS84;
                //set position by rcv as WGS84 and then convert by transferable to nad83 for user
                if (!cs.equals("CSG_WGS_84"))
                    model.setWgs84ToNad83Converter(format);
            }
        }
        model.setToCWSConverter(format);
    }

    public SelectedPoint getTarget() {
        return _target;
    }

    public void setTarget(SelectedPoint target) {
        this._target = target;
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) {
            this._target_line1 = _target;
            this._target_line2 = new SelectedPoint();
            this._target_line2.name = "STATION";
            this._target_line2.cooordinate = _ts_station_position_cws;
        }
    }

    public StakeoutInfo getStakedOut() {
        return _stakedOut;
    }

    public void setStakedOut(StakeoutInfo stakedOut) {
        this._stakedOut = stakedOut;
        _isSurveyingInStakeout = true;
    }

    /**
     * Finds the point that follows the current target in its source list and has no stakeout
     * record yet. The list is scanned for the target's name and then forward from that point;
     * CATALOG simply takes the next entry without checking stakeouts. Without a target data
     * source, the first design point is returned. Returns null when no later candidate exists;
     * fillSelectedPointData converts the chosen coordinate to the grid.
     */
    public SelectedPoint findNextPointTarget() {
        SelectedPoint newTarget = new SelectedPoint();
        JobDB db = JobDB.getInstance();

        if (_target != null && _target.dataSource != null) {
            SelectPointDataSource dataSource = _target.dataSource;
            String pointName = _target.name;
            SelectPointDataSource.DataSourceType srcType = dataSource.type;
            newTarget.dataSource = dataSource;

            if (srcType == SelectPointDataSource.DataSourceType.SURVEY) {
                List<SurveyObject> points = db.getSurveyPoints();
                if (points.size() > 0) {
                    for (int i = 0; i < points.size(); ++i) {
                        SurveyObject obj = points.get(i);
                        // Only point objects count, both when matching the current name and when
                        // choosing the successor.
                        if (obj.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
                            if (obj.name.equals(pointName)) {
                                for (int j = i + 1; j < points.size(); ++j) {
                                    SurveyObject objNext = points.get(j);
                                    if (objNext != null && objNext.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
                                        SurveyPoint sp = (SurveyPoint) objNext;

                                        if (db.findStakeoutForSurveyPoint(sp.name) == null) {
                                            fillSelectedPointData(newTarget, sp, sp.getCoordinate());
                                            return newTarget;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (srcType == SelectPointDataSource.DataSourceType.DESIGN) {
                List<DesignPoint> points = db.getDesignPoints();
                if (points != null && points.size() > 0) {
                    for (int i = 0; i < points.size(); ++i) {
                        DesignPoint obj = points.get(i);
                        if (obj.name.equals(pointName)) {
                            for (int j = i + 1; j < points.size(); ++j) {
                                DesignPoint objNext = points.get(j);
                                if (objNext != null) {
                                    // Design successors are checked by name against DESIGN
                                    // stakeout records, and the first unstaked one wins.
                                    StakeoutInfo stInfo = db.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.DESIGN, objNext.name);
                                    if (stInfo == null) {
                                        fillSelectedPointData(newTarget, objNext, objNext.getCoordinate());
                                        return newTarget;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (srcType == SelectPointDataSource.DataSourceType.TS) {
                List<TSPoint> points = db.getTSPoints();
                if (points.size() > 0) {
                    for (int i = 0; i < points.size(); ++i) {
                        TSPoint obj = points.get(i);
                        if (obj.name.equals(pointName)) {
                            for (int j = i + 1; j < points.size(); ++j) {
                                TSPoint objNext = points.get(j);
                                StakeoutInfo stInfo = db.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.TS, objNext.name);
                                if (stInfo == null) {
                                    fillSelectedPointData(newTarget, objNext, objNext.getCoordinate());
                                    return newTarget;
                                }
                            }
                        }
                    }
                }
            } else if (srcType == SelectPointDataSource.DataSourceType.CATALOG) {
                List<CatalogPoint> points = Catalogs.getInstance().getCatalogPoints();
                if (points.size() > 0) {
                    // The loop stops one short of the end so that the following entry always
                    // exists; the last catalog point has no successor.
                    for (int i = 0; i < points.size() - 1; ++i) {
                        CatalogPoint obj = points.get(i);
                        if (obj.name.equals(pointName)) {
                            CatalogPoint objNext = points.get(i + 1);
                            fillSelectedPointData(newTarget, objNext, objNext.getCoordinate());
                            return newTarget;
                        }
                    }
                }
            }
        } else {
            // With no data source yet, the search starts from the first design point, whether or
            // not it has been staked out.
            List<DesignPoint> points = db.getDesignPoints();
            if (points.size() > 0) {
                DesignPoint sp = points.get(0);
                newTarget.dataSource = new SelectPointDataSource("DESIGN", SelectPointDataSource.DataSourceType.DESIGN);
                fillSelectedPointData(newTarget, sp, sp.getCoordinate());
                return newTarget;
            }
        }
        return null;
    }

    /**
     * Linear search for the point nearest to magnetCoordinate by horizontal grid distance,
     * skipping points that have a stakeout record in SURVEY, DESIGN or TS sources.
     * magnetCoordinate is compared directly with grid n and e values, so it must already be in the
     * grid. Points that fail grid conversion are skipped, and on equal distance the earlier point
     * wins. Returns null when the list is unavailable or no point qualifies.
     */
    public SelectedPoint findNearestPointTarget(Coordinate magnetCoordinate) {
        SelectedPoint newTarget = new SelectedPoint();
        JobDB db = JobDB.getInstance();
        SelectPointDataSource.DataSourceType srcType = null;

        srcType = _target != null && _target.dataSource != null ? _target.dataSource.type : SelectPointDataSource.DataSourceType.DESIGN;
        newTarget.dataSource = new SelectPointDataSource(SelectPointDataSource.typeToString(srcType), srcType);
        double stakeoutDistance = 0.0;

        List<ListItem> list = getPointsForStakeout();
        if (list == null)
            return null;

        ConvertAndFormat format = ConvertAndFormat.getInstance();
        ListItem nearestPoint = null;
        Coordinate nearestPointCoord = null;
        for (int i = 0; i < list.size(); ++i) {
            ListItem srcObj = list.get(i);
            if (srcObj != null) {
                StakeoutInfo stInfo = null;
                if (srcType == SelectPointDataSource.DataSourceType.SURVEY) {
                    String pointID = srcObj.getName();
                    stInfo = db.findStakeoutForSurveyPoint(pointID);
                } else if (srcType == SelectPointDataSource.DataSourceType.DESIGN) {
                    stInfo = db.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.DESIGN, srcObj.getName());
                } else if (srcType == SelectPointDataSource.DataSourceType.TS) {
                    stInfo = db.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.TS, srcObj.getName());
                }
                // Points with a stakeout or without coordinates are skipped; the clone keeps the
                // list item's own coordinate unconverted.
                if (stInfo == null && srcObj.getCoordinateClone() != null) {
                    Coordinate cwsPointCoord = srcObj.getCoordinateClone();
                    if (format.toCWSGrid(cwsPointCoord)) {
                        double dx = cwsPointCoord.n() - magnetCoordinate.n();
                        double dy = cwsPointCoord.e() - magnetCoordinate.e();
                        double distance = Math.sqrt(dx * dx + dy * dy);

                        // The nearestPoint null check seeds the search with the first candidate,
                        // because stakeoutDistance starts at 0.
                        if (distance < stakeoutDistance || nearestPoint == null) {
                            nearestPoint = srcObj;
                            nearestPointCoord = cwsPointCoord;
                            stakeoutDistance = distance;
                        }
                    }
                }
            }
        }

        if (nearestPoint != null && nearestPointCoord != null) {
            fillSelectedPointData(newTarget, nearestPoint, nearestPointCoord);
            return newTarget;
        }
        return null;
    }

    /**
     * Collects every unstaked point within 50 grid units of magnetCoordinate, each with its own
     * grid copy of the coordinate; TS points are not checked for stakeouts here. If more than 100
     * points are found, those beyond 25 are dropped, so 140 found with 60 inside 25 leaves 60.
     */
    public ArrayList<SelectedPoint> findNearestPoints(Coordinate magnetCoordinate) {
        ArrayList<SelectedPoint> points = new ArrayList<SelectedPoint>();
        SelectPointDataSource.DataSourceType srcType = null;

        srcType = _target != null && _target.dataSource != null ? _target.dataSource.type : SelectPointDataSource.DataSourceType.DESIGN;
        SelectPointDataSource selectPointDataSource = new SelectPointDataSource(SelectPointDataSource.typeToString(srcType), srcType);
        List<ListItem> list = getPointsForStakeout();
        if (list == null)
            return points;
        JobDB db = JobDB.getInstance();
        ConvertAndFormat format = ConvertAndFormat.getInstance();

        for (int i = 0; i < list.size(); ++i) {
            ListItem srcObj = list.get(i);
            if (srcObj != null) {
                StakeoutInfo stInfo = null;
                if (srcType == SelectPointDataSource.DataSourceType.SURVEY) {
                    String pointID = srcObj.getName();
                    stInfo = db.findStakeoutForSurveyPoint(pointID);
                } else if (srcType == SelectPointDataSource.DataSourceType.DESIGN) {
                    stInfo = db.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.DESIGN, srcObj.getName());
                }
                if (stInfo == null && srcObj.getCoordinateClone() != null) {
                    Coordinate cwsPointCoord = srcObj.getCoordinateClone();
                    if (format.toCWSGrid(cwsPointCoord)) {
                        double dx = cwsPointCoord.n() - magnetCoordinate.n();
                        double dy = cwsPointCoord.e() - magnetCoordinate.e();
                        double distance = Math.sqrt(dx * dx + dy * dy);

                        // Hard-coded radius of 50 grid units, the same value as
                        // _stakeoutAutoMagnetArea.
                        if (distance < 50) {
                            SelectedPoint selectedPoint = new SelectedPoint();
                            selectedPoint.dataSource = selectPointDataSource;
                            fillSelectedPointData(selectedPoint, srcObj, cwsPointCoord);
                            points.add(selectedPoint);
                        }
                    }
                }
            }
        }

        //filter for sizes 25 meters
        if (points.size() > 100) {
            for (int i = 0; i < points.size(); ++i) {
                SelectedPoint point = points.get(i);
                Coordinate cpointCoord = point.cooordinate;
                double dx = cpointCoord.n() - magnetCoordinate.n();
                double dy = cpointCoord.e() - magnetCoordinate.e();
                double distance = Math.sqrt(dx * dx + dy * dy);
                if (distance > 25) {
                    // Decrementing i after the removal makes the loop examine the element that
                    // shifted into this slot.
                    points.remove(i);
                    i--;
                }
            }
        }
        return points;
    }

    /**
     * Picks the closest of the cached _nearestPoints without querying JobDB. Returns null if the
     * cache is null or empty.
     */
    public SelectedPoint findNearestPointTargetAuto(Coordinate magnetCoordinate) {
        ArrayList<SelectedPoint> points = _nearestPoints;
        if (points == null)
            return null;

        ConvertAndFormat format = ConvertAndFormat.getInstance();
        SelectedPoint nearestPoint = null;
        double distanceNearest = 0;
        for (int i = 0; i < points.size(); ++i) {
            SelectedPoint selectedPoint = points.get(i);
            if (selectedPoint != null) {
                Coordinate cwsPointCoord = selectedPoint.cooordinate;
                // toCWSGrid converts the cached coordinate in place; a point whose conversion
                // fails is left out of this search.
                if (cwsPointCoord != null && format.toCWSGrid(cwsPointCoord)) {
                    double dx = cwsPointCoord.n() - magnetCoordinate.n();
                    double dy = cwsPointCoord.e() - magnetCoordinate.e();
                    double distance = Math.sqrt(dx * dx + dy * dy);

                    if (distance < distanceNearest || nearestPoint == null) {
                        nearestPoint = selectedPoint;
                        distanceNearest = distance;
                    }
                }
            }
        }
        return nearestPoint;
    }

    /**
     * Acts on the shared instance, not necessarily on this one. It resets the magnet position to a
     * zero WGS84 coordinate and drops the cached nearby points, so findNearestPointTargetAuto
     * returns null until they are rebuilt.
     */
    public void dropMagnetCoordinates() {
        SurveySettings settings = SurveySettings.getInstance();
        settings._stakeoutAutoMagnetCoordinate = Coordinate.WGS84Coordinate(0, 0, 0);
        settings._nearestPoints = null;
    }

	/**
	 * Returns the point list of the current target's source type as ListItems, using DESIGN when
	 * no target source is set.
	 */
	public List<ListItem> getPointsForStakeout()
	{
		JobDB jobdb = JobDB.getInstance();
		
		SelectPointDataSource.DataSourceType type = SelectPointDataSource.DataSourceType.DESIGN;
		
		//prefer type from current target.
		if( _target != null && _target.dataSource != null )
			type = _target.dataSource.type;
		
		List<ListItem> points = null;
		
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		
		// Any source type not handled below leaves points null, which the callers treat as having
		// no candidates.
		if( type == SelectPointDataSource.DataSourceType.SURVEY )
			points = ListConverter.convertToListItemArrayList(jobdb.getSurveyPoints());
		else if( type == SelectPointDataSource.DataSourceType.DESIGN )
			points = ListConverter.convertToListItemArrayList(jobdb.getDesignPoints());
		else if( type == SelectPointDataSource.DataSourceType.TS )
			points = ListConverter.convertToListItemArrayList(jobdb.getTSPoints());
		else if( type == SelectPointDataSource.DataSourceType.RTKBASE )
			points = ListConverter.convertToListItemArrayList(jobdb.getRTKBases());
		else if( type == SelectPointDataSource.DataSourceType.CATALOG )
			points = ListConverter.convertToListItemArrayList(Catalogs.getInstance().getCatalogPoints());
		
		return points;
	}
	/**
	 * Copies name, description and code from nextp and stores a grid copy of crd, leaving crd
	 * itself unchanged; a null crd gives an empty Coordinate.
	 */
	public void fillSelectedPointData(SelectedPoint point, ListItem nextp, Coordinate crd)
	{
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		
		point.name = nextp.getName();
		if( crd != null )
		{
			Coordinate tmp = crd.clone();
			cf.toCWSGrid(tmp);
			point.cooordinate = tmp;
		}
		else
			point.cooordinate = new Coordinate();
		
		point.description = nextp.getComment();
		point.code = nextp.getCode();
		
	}
	/**
	 * Builds a target from a list item and makes it current through setTarget. The item's DB type
	 * picks the source: 1 and 6 give SURVEY, 3 CATALOG, 4 TS, 5 RTKBASE, and anything else DESIGN.
	 * A null item does nothing.
	 */
	public void setNextTarget(ListItem nextp, Coordinate crd)
	{
		if( nextp == null )
			return;

		SelectedPoint point = new SelectedPoint();
		
		SelectPointDataSource.DataSourceType type = SelectPointDataSource.DataSourceType.DESIGN;

		// assign new data source type
		switch( nextp.getDbType())
		{
			case 1: // DBType.Survey
				type = SelectPointDataSource.DataSourceType.SURVEY;
				break;
				
			case 3: // DBType.Catalog
				type = SelectPointDataSource.DataSourceType.CATALOG;
				break;
				
			case 4: // DBType.TS:
				type = SelectPointDataSource.DataSourceType.TS;
				break;
				
			case 5: // DBType.RTKBase:
				type = SelectPointDataSource.DataSourceType.RTKBASE;
				break;
				
			case 6: // DBType.MappingPoint
				type = SelectPointDataSource.DataSourceType.SURVEY;
				break;
		}

		// The data source is normally named by the type's string form; catalog points use the
		// current catalog name instead.
		String val = SelectPointDataSource.typeToString(type);
		//current catalog name as data source.
		if( nextp instanceof CatalogPoint )
			val = Catalogs.getInstance().getCurrentCatalogName();
		
		point.dataSource = new SelectPointDataSource( val, type);
		point.selected = nextp.isSelected();
		
		ConvertAndFormat cf = ConvertAndFormat.getInstance();

		point.name = nextp.getName();

		if( crd != null )
		{
			Coordinate tmp = crd.clone();
			cf.toCWSGrid( tmp );
			point.cooordinate = tmp;
		}
		else
			point.cooordinate = new Coordinate();

		point.description = nextp.getComment();
		point.code = nextp.getCode();
		
		setTarget(point);
	}
	
	/**
	 * Without offsets the line is named after its end points as P1-P2, or is empty when either end
	 * is incomplete; with offsets the station-style name from targetLinePrefixName is used.
	 */
	public String targetLineNameBySettings() {
		if( !_hasOffsets )
		{
			if( _target_line1 == null || _target_line1.name == null || _target_line2 == null || _target_line2.name == null )
				return "";
			
			return _target_line1.name+"-"+_target_line2.name;
		}
		
		return targetLinePrefixName();
	}
	
	/**
	 * Formats the chainage as hundreds, a sign, and the remainder padded to six characters with
	 * three decimals, followed by the side and size of any across offset. Along 1234.5 with across
	 * -2.25 gives 12+34.500L2.250; along -250.1 with across 0 gives 2-50.100; along 5.25 gives
	 * 0+05.250.
	 */
	public String targetLinePrefixName() {
		String offAstr = "";
		if( Math.abs(_target_line_accross) > 0.00001 )
		{
			// A negative across offset is named L and a positive one R, followed by its size with
			// three decimals.
			int offAPrefix = (int) (_target_line_accross < 0.0?'L':'R');
			offAstr = String.format(Locale.US, "%c%.3f", 
					(char)offAPrefix,
					Math.abs(_target_line_accross));
		}
		
		double otffA = _target_line_along;
		int s = (int) '+';
		if( otffA < 0 )
		{
			otffA = -otffA;
			s = (int) '-';
		}
		
		// Integer division into hundreds: 1234.5 gives 12 and leaves a remainder of 34.5.
		int offAStat = (int) (otffA / 100.0);
		double offStrSub = offAStat * 100;

		return String.format(Locale.US, "%d%c%06.3f%s", offAStat, (char)s, otffA-offStrSub, offAstr);
	}
	/**
	 * Rebuilds _target for line stakeout. It sets the name from the settings and, for the
	 * point-and-azimuth method, regenerates the second end point. If both ends have coordinates,
	 * it offsets a copy of end 1 by the along and across distances and sets the height by the
	 * chosen method. When an end is missing, only the name changes.
	 */
	public void setLineTargetBySettings()
	{
		if( _target == null )
			_target = new SelectedPoint();
		
		String name = targetLineNameBySettings();
		_target.name = name;
		
		// The second point is regenerated first, so the offset below uses the azimuth-derived end.
		if( _stakeoutLineMethod == StakeoutLineMethod.POINT_AND_AZIMUTH )
			setPointAndAzimuthT2();

		if( _target_line1 == null )
			return;
		
		if( _target_line2 == null )
			return;
		
		if( _target_line1.cooordinate == null )
			return;
		
		if( _target_line2.cooordinate == null )
			return;
		
		// The clone gives OffsetTask a coordinate in the right system to write into, without
		// changing end 1.
		_target.cooordinate = _target_line1.cooordinate.clone();
		
		StakeoutMath.OffsetTask(_target_line1.cooordinate, _target_line2.cooordinate,
				_target_line_along, _target_line_accross, _target.cooordinate);
		
		// INTERPOLATION leaves the height that OffsetTask produced.
		if( _stakeoutLineHeightComputationMethod == StakeoutLineHeightComputationMethod.P1 )
			_target.cooordinate.setH(_target_line1.cooordinate.h());
		else if( _stakeoutLineHeightComputationMethod == StakeoutLineHeightComputationMethod.P2 )
			_target.cooordinate.setH(_target_line2.cooordinate.h());
		else if( _stakeoutLineHeightComputationMethod == StakeoutLineHeightComputationMethod.AVERAGE )
			_target.cooordinate.setH((_target_line1.cooordinate.h()+_target_line2.cooordinate.h())/2.0);
	}

	/**
	 * Derives the second line point from the first and the azimuth settings. A distance not above
	 * 1.0, including NaN, is replaced by 100. North grows with cos and east with sin of the
	 * azimuth, so the azimuth runs clockwise from grid north, and slope is a percent rise: azimuth
	 * 90, distance 50 and slope 2 give practically the same north, east plus 50 and height plus 1.
	 * The new point is named after the first with _T appended.
	 */
	public void setPointAndAzimuthT2() {
		if( _stakeoutLineMethod != StakeoutLineMethod.POINT_AND_AZIMUTH )
			return;
		
		if( _target_line1 == null || _target_line1.cooordinate == null )
			return;
		
		//set distance.
		double dist = _target_line_distance;
		if( !(dist > 1.0) )
			dist = 100.0;//default distance.
		
		double azF = DEG2RAD.Deg2Rad(_target_line_azimuth);
		
		SelectedPoint p2 = new SelectedPoint();
		p2.name = _target_line1.name+"_T";
		
		Coordinate c1 = _target_line1.cooordinate.clone();
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		// The first point is converted to the grid on a copy, so the stored coordinate keeps its
		// own system.
		cf.toCWSGrid(c1);
		
		double n2 = c1.n() + dist * Math.cos(azF);
		double e2 = c1.e() + dist * Math.sin(azF);
		double h2 = c1.h() + dist * (_target_line_slope/100.0);
		Coordinate c2 = new Coordinate(c1.csid, n2, e2, h2);
		
		p2.cooordinate = c2;
		
		_target_line2 = p2;
	}

	
	/**
	 * Surface stakeout, and line stakeout without offsets, have no next target; every other mode
	 * reports true, even when findNextPointTarget would find nothing.
	 */
	public boolean hasNextTarget()
	{
		if( isSurfaceStakeout() )
			return false;
		
		if( isLineStakeout() && !_hasOffsets )
			return false;
		
		return true;
	}
	
	/**
	 * Previews the name of the next target without changing state. For points it runs the
	 * next-point search; for lines it adds the step to the chainage, builds the name and restores
	 * the chainage. Returns empty when there is nothing to preview.
	 */
	public String getNextTargetName()
	{
		String curName = "";
		
		if( isPointStakeout() )
		{
			SelectedPoint point = findNextPointTarget();
			if( point != null )
				return point.name;
		}
		else if( isLineStakeout() )
		{
			// The chainage is saved and restored, so the preview leaves it as it was.
			double save = _target_line_along;
			_target_line_along += _target_line_step;
			curName = targetLineNameBySettings();
			_target_line_along = save;
		}
		
		return curName;
	}
	/**
	 * Previews the target name for src: the nearest unstaked point, the next line station, or, for
	 * surfaces, the prefix followed by src north and east as raw numbers.
	 */
	public String getNearestTargetName(Coordinate src)
	{
		if( isPointStakeout() )
		{
			SelectedPoint point = findNearestPointTarget(src);
			if( point != null )
				return point.name;
		}
		else if( isLineStakeout() )
		{
			double save = _target_line_along;
			_target_line_along += _target_line_step;
			String name = targetLineNameBySettings();
			_target_line_along = save;
			return name;
		}
		else if( isSurfaceStakeout() )
		{
			String prefix = "";
			if( _target_surface_name_prefix != null )
				prefix = _target_surface_name_prefix;
			return prefix+"N:"+src.n()+"E:"+src.e();
		}
		
		return "";
	}

	/**
	 * Advances to the next target. Point mode sets the next unstaked point, line mode moves the
	 * chainage by one step and rebuilds the line target, and surface mode clears the target.
	 * Returns true only when a new point or line target was set.
	 */
	public boolean nextTarget()
	{
		if( isPointStakeout() )
		{
			SelectedPoint point = findNextPointTarget();
			if( point != null )
			{
				setTarget(point);
				return true;
			}
		}
		else if( isLineStakeout() )
		{
			// The step is added before rebuilding, so each call moves the target one step along
			// the line.
			_target_line_along += _target_line_step ;
			
			setLineTargetBySettings();
			
			return true;
		}
		else if( isSurfaceStakeout() )
		{
			setTarget(null);
		}
		
		return false;
	}

	/**
	 * Like nextTarget, except that point mode uses the point nearest to src and returns false when
	 * that point is already the current target by name, so repeated calls do not reset the target.
	 */
	public boolean nearestTarget(Coordinate src)
	{
		if( isPointStakeout() )
		{
			SelectedPoint point = findNearestPointTarget(src);
			if( point != null )
			{
				// A matching name means the nearest point is already the target, so nothing
				// changes.
				if( _target != null && _target.name != null && _target.name.equals(point.name) )
					return false;

				setTarget(point);
				return true;
			}
		}
		else if( isLineStakeout() )
		{
			_target_line_along += _target_line_step ;
			
			setLineTargetBySettings();
			
			return true;
		}
		else if( isSurfaceStakeout() )
		{
			_target = null;
		}
		
		return false;
	}
	/**
	 * Variant of nearestTarget that works from the cached _nearestPoints; only point stakeout is
	 * handled, and an unchanged nearest point returns false.
	 */
	public boolean nearestTargetAuto(Coordinate src)
	{
		if( isPointStakeout() )
		{
			SelectedPoint point = findNearestPointTargetAuto(src);
			if( point != null )
			{
				if( _target != null && _target.name != null && _target.name.equals(point.name) )
					return false;

				setTarget(point);
				
				return true;
			}
		}
		return false;
	}
	
	public boolean isWriteEventsInNewFormat() {

		return _isWriteEventsInNewForm;
	}
	public void setWriteEventsInNewFormat(boolean checked) {
		
		_isWriteEventsInNewForm = checked;
	}
	
	public void setFastSurvey(boolean b) {
		
		_isFastSurvey = b;
	}
	/**
	 * Loaded from JobDB on first use and kept afterwards; later changes in the job are not picked
	 * up unless _codes is cleared.
	 */
	public ArrayList<String> getCodes() {
		
		if( _codes == null )
			_codes = readCodes();
		
		return _codes;
	}
	public ArrayList<String> getDescriptions() {

		if( _descriptions == null )
			_descriptions = readPreviousDescriptions();
		
		return _descriptions;
	}
	
	/**
	 * Collects the job's last descriptions, trimmed and without blank ones; duplicates are kept as
	 * stored.
	 */
	public ArrayList<String> readPreviousDescriptions() {
		
		ArrayList<String> descriptions;

		descriptions = new ArrayList<String>();
		
		JobDB jdb = JobDB.getInstance();
		
		DescriptionInfo[] dlist = jdb.getLastDescriptions();
		if( dlist != null )
		{
			for(DescriptionInfo s : dlist)
			{
				// The trimmed text is stored, so "  wall " is added as "wall".
				if( s.text.trim().length() > 0 )
					descriptions.add(s.text.trim());
			}
		}
		
		return descriptions;
	}

	public ArrayList<String> readCodes() {
		
		ArrayList<String> codes;
		codes = new ArrayList<String>();
		
		JobDB jdb = JobDB.getInstance();
		for(FeatureCode s : jdb.getCodes())
			codes.add(s.name);
		
		return codes;
	}

	/**
	 * Adds comment to the cached description list if it is not there yet, and makes it the shared
	 * instance's current description. Returns true only when the description was new. comment must
	 * not be null.
	 */
	public boolean checkAndAddDescription(String comment) {
		
		if( _descriptions == null )
			_descriptions = readPreviousDescriptions();

		if( _descriptions == null )
			return false;

		int indx = -1;
		// Exact, case-sensitive comparison.
		for(int i = 0; i < _descriptions.size(); i++)
		{
			String cur = _descriptions.get(i);
			if( comment.equals(cur))
			{
				indx = i;
				break;
			}
		}
		
		if( indx == -1 )
		{
			_descriptions.add(comment);
			savePreviousDescriptions();
		}
		
		// The description is set on the shared instance even when this is a different object.
		SurveySettings ss = SurveySettings.getInstance();
		ss._pointDescription = comment;

		return indx == -1;
	}

	/**
	 * Adds a code to the cached code list if it is new, makes it the shared instance's current
	 * point code, and returns true only when it was new. Null or empty input returns false without
	 * changing anything.
	 */
	public boolean checkAndAddCode(String comment) {

		if( comment == null || comment.length() == 0 )
			return false;

		if( _codes == null )
			_codes = readCodes();

		if( _codes == null )
			return false;
		
		// Only the part before the first comma is kept, so TREE,OAK becomes TREE.
		if( comment.indexOf(",") != -1 )
		{
			comment.substring(comment.indexOf(",")+1);
			comment = comment.substring(0, comment.indexOf(","));
		}
		
		int indx = -1;
		for(int i = 0; i < _codes.size(); i++)
		{
			String cur = _codes.get(i);
			if( comment.equals(cur))
			{
				indx = i;
				break;
			}
		}
		
		if( indx == -1 )
		{
			_codes.add(comment);
			savePreviousCode();
		}

		SurveySettings ss = SurveySettings.getInstance();
		ss._pointCode = comment;
		
		return indx == -1;
		
	}

	public boolean isDetectRoverMovement()
	{
		return _isDetectRoverMovement;
	}
	public boolean isDetectBaseMovement()
	{
		return _isDetectBaseMovement;
	}
	public void setIsDetectRoverMovement(boolean value)
	{
		_isDetectRoverMovement = value;
	}
	public void setIsDetectBaseMovement(boolean value)
	{
		_isDetectBaseMovement = value;
	}
	
	/**
	 * Runs the epoch acceptance tests in order and returns the ringtone key of the first failure,
	 * or null when the epoch is accepted; a null epoch fails as a solution-type rejection.
	 * SEPOffset, compared with _longDistanceDTT, selects the long-distance or the normal checks.
	 * In trajectory mode the call also updates _previousTrajectoryVertex, so calls have side
	 * effects and their order matters.
	 */
	public String checkEpoch(GPSEpoch epoch, double SEPOffset)
	{
		String ringtoneFileFullName = "General.rejectEpochBySolutionTypeRingtone";

		if( epoch == null )
			return "General.rejectEpochBySolutionTypeRingtone";
		
		boolean longDistance = _surveyButton == SurveyButton.STAKEOUT_POINT || 
				_surveyButton == SurveyButton.STAKEOUT_LINE || 
				_surveyButton == SurveyButton.STAKEOUT_SURFACE;

		// At or beyond _longDistanceDTT the long-distance rules apply; with the 6.0 default, an
		// SEPOffset of 6.0 or 10 takes the long-distance branch.
		longDistance = !(SEPOffset < _longDistanceDTT);

		boolean isOkSolution = true, isOkMultiRTK = true;
		if( longDistance )
		{
			isOkSolution = isEpochOkBySolutionTypeLongDistanceStakeout(epoch.solution_type);
		}
		else//close distance.
		{
			isOkSolution = isEpochOkBySolutionType(epoch.solution_type);
			
			// The engine-count test applies only at close distance, to fixed epochs under
			// FIXED_ONLY; with _minimalNumberOfRTKEngines 3, a fixed epoch from 2 engines is
			// rejected.
			if( epoch.solution_type == 4 && _isMultiRTKMode && _useEpochs == EpochFilter.FIXED_ONLY )
				isOkMultiRTK = epoch.numberOfRTKEngines >= _minimalNumberOfRTKEngines;
		}

		if( !isOkSolution || !isOkMultiRTK )
		{
			if( !isOkSolution )
			{
				if( SurveyDebug.shouldWriteSurveyDebug() )
					SurveyDebug.writeSurveyDebug("epoch rejected by solution type.");
				
				// A separate tone distinguishes solution-type rejections under the relaxed filters
				// from those under FIXED_ONLY.
				if( _useEpochs != EpochFilter.FIXED_ONLY)
					ringtoneFileFullName = "General.rejectEpochBySolutionType2Ringtone";
			}
			else
			{
				if( SurveyDebug.shouldWriteSurveyDebug() )
					SurveyDebug.writeSurveyDebug("epoch rejected by min rtk engines");
				ringtoneFileFullName = "General.rejectEpochByMultiRTKRingtone";
			}
			
			return ringtoneFileFullName;
		}

		// RMS and PDOP limits apply only at close distance, and the first failing limit decides
		// the tone.
		if( SEPOffset < _longDistanceDTT )
		{
			if( !isEpochOkByHRMS(epoch.rms_h) )
			{
				ringtoneFileFullName = "General.rejectEpochByHRMSRingtone";
				return ringtoneFileFullName;
			}
	
			if( !isEpochOkByVRMS(epoch.rms_v)  )
			{
				ringtoneFileFullName = "General.rejectEpochByVRMSRingtone";
				return ringtoneFileFullName;
			}
	
			if( !isEpochOkByPDOP(epoch.hdop, epoch.vdop) )
			{
				ringtoneFileFullName = "General.rejectEpochByPDOPRingtone";
				return ringtoneFileFullName;
			}
		}

		Coordinate c = epoch.getCoordinate();
		
		// an epoch without a coordinate is rejected by the height filter too
		if( c == null || !isEpochOkByHeightFilter(c.alt()) )
		{
			ringtoneFileFullName = "General.rejectEpochByHeightFilterRingtone";
			return ringtoneFileFullName;
		}
	
		// Tilt rejection applies only when it is enabled and a levels source is available with
		// compass and levels both calibrated; otherwise tilt is not checked at all.
		if( isRejectEpochsByLevel() )
		{
			if( isCompassAndLevelsAvailableAndCalibratedOK() )
			{
				if( !isEpochOkByTilt(epoch) )
				{
					if( SurveyDebug.shouldWriteSurveyDebug() )
						SurveyDebug.writeSurveyDebug("epoch rejected by tilt");
					ringtoneFileFullName = "General.rejectEpochByTiltRingtone";
					return ringtoneFileFullName;
				}
			}
		}
		
		if( _surveyButton == SurveyButton.TRAJECTORY )
		{
			boolean isCloseByDistance = false;
			// Spacing test: the first epoch seeds the vertex, and later epochs must lie farther
			// than the filter from the last accepted vertex. With a filter of 2.0, an epoch 1.5
			// away is rejected, and one 2.5 away is accepted and becomes the new vertex.
			if( _trajectoryLengthFilter > 1e-6 )
			{
				ConvertAndFormat cf = ConvertAndFormat.getInstance();
				Coordinate tmp = epoch.getCoordinate();
				cf.toCWSGrid(tmp);
				
				if( _previousTrajectoryVertex == null )
					_previousTrajectoryVertex = tmp;
				else
				{
					double dN = _previousTrajectoryVertex.n() - tmp.n(); 
					double dE = _previousTrajectoryVertex.e() - tmp.e(); 
					
					// The distance must be strictly greater: an epoch exactly at the filter
					// distance counts as close and is rejected.
					if( Math.sqrt(dN*dN+dE*dE) > _trajectoryLengthFilter )
						_previousTrajectoryVertex = tmp; 
					else
						isCloseByDistance = true;
				}
			}
			if( isCloseByDistance )
			{
				ringtoneFileFullName = "General.rejectEpochByDistanceRingtone";
				return ringtoneFileFullName;
			}
			
		}
		
		return null;
	}
	

	public boolean isCompassAndLevelsAvailableInReceiver()
	{
		return _isCompassLevelsAvailableInReceiver;
	}
	
	public boolean isCompassAndLevelsAvailableInController()
	{
		return _isCompassLevelsAvailableInController; 
	}

	/**
	 * True only if the receiver or the controller has compass and levels and both calibrations
	 * have succeeded.
	 */
	public boolean isCompassAndLevelsAvailableAndCalibratedOK()
	{
		if((_isCompassLevelsAvailableInReceiver || _isCompassLevelsAvailableInController) && _isCompassCalibratedOK && _isLevelsCalibratedOK)
			return true;
		return false;
	}
	
	public boolean isCompassCalibratedOK()
	{
		return _isCompassCalibratedOK;
	}

	public boolean isLevelsCalibratedOK()
	{
		return _isLevelsCalibratedOK;
	}

	public void setIsKeepDescriptionAfterSurvey(boolean value) {
		_isKeepDescriptionsAfterSurvey = value;

	}

	public boolean isKeepDescriptionAfterSurvey() {
		return _isKeepDescriptionsAfterSurvey;
	}

	/**
	 * Threshold choices for the HRMS and VRMS pickers. 0.0 comes first and means off, and the
	 * increasing order is what the position lookups rely on.
	 */
	public double[] rejectByHRMSValues() {
		return new double[] { 0.0, 0.005, 0.010, 0.015, 0.020, 0.030, 0.040, 0.050,
				0.070, 0.100, 0.150, 0.300, 0.500, 1.0, 2.0, 3.0, 5.0, 10.0 };
	}

	public double[] rejectByVRMSValues() {
		return rejectByHRMSValues();
	}

	/**
	 * PDOP threshold choices, 0.0 first meaning off, in the increasing order that
	 * getRejectPDOPPosition relies on.
	 */
	public double[] rejectByPDOPValues() {
		return new double[] { 0.0, 1.3, 1.5, 1.7, 2.0,
				2.3, 2.5, 2.7, 3.0, 3.3, 3.5,
				3.7, 4.0, 5, 7, 10, 15, 20, 25, 30 };
	}

	public void setRejectHRMSByPosition(int position) {
		double[] values = rejectByHRMSValues();
		if (position >= 0 && position < values.length)
		{
			_rejectHRMS = values[position];
		}

	}

	/**
	 * Finds i with values[i] <= v < values[i+1], so a stored 0.012 maps to position 2 (0.010).
	 * Values at or above the last entry, or below the first, give 0.
	 */
	public int getRejectHRMSPosition() {
		double v = _rejectHRMS;
		double[] values = rejectByHRMSValues();
		for(int i=0;i<values.length-1;i++)
			if(v>=values[i] && v<values[i+1])
				return i;
		return 0; // default
	}

	public double getRejectHRMS() {
		return _rejectHRMS;
	}
	
	public void setRejectVRMSByPosition(int position) {
		double[] values = rejectByVRMSValues();
		if (position >= 0 && position < values.length)
		{
			_rejectVRMS = values[position];
		}
	}
	
	/**
	 * Same interval lookup as getRejectHRMSPosition, applied to the VRMS list.
	 */
	public int getRejectVRMSPosition() {
		double v = _rejectVRMS;
		double[] values = rejectByVRMSValues();
		for(int i=0;i<values.length-1;i++)
			if(v>=values[i] && v<values[i+1])
				return i;
		return 0; // default
	}

	public double getRejectVRMS() {
		return _rejectVRMS;
	}
	
	public void setRejectPDOPByPosition(int position) {
		double[] values = rejectByPDOPValues();
		if (position >= 0 && position < values.length)
		{
			_rejectPDOP = values[position];
		}

	}

	/**
	 * Same interval lookup, applied to the PDOP list.
	 */
	public int getRejectPDOPPosition() {
		double v = _rejectPDOP;
		double[] values = rejectByPDOPValues();
		for(int i=0;i<values.length-1;i++)
			if(v>=values[i] && v<values[i+1])
				return i;
		return 0; // default
	}

	public double getRejectPDOP() {
		return _rejectPDOP;
	}

	public String[] getLastAntennas() {
		return _lastAntennas;
	}

	public StakeoutInfoDetails getStakeoutInfoDetails() {
		return _stakeoutInfoDetails;
	}

	public void setStakeoutInfoDetails(StakeoutInfoDetails details) {
		_stakeoutInfoDetails = details;
	}

	public int getStakeoutInfoTextSize() {
		return _stakeoutInfoTextSize;
	}

	public void setStakeoutInfoTextSize(int s) {
		_stakeoutInfoTextSize = s;
	}

	public int getStakeoutInfoTextLabels() {
		return _stakeoutInfoTextLabels;
	}

	public void setStakeoutInfoTextLabels(int s) {
		_stakeoutInfoTextLabels = s;
	}

	public NE_AlongAcross getDNDEAlongAccross() {
		return _dnde_alongacross;
	}

	public void setDNDEAlongAccross(NE_AlongAcross value) {
		_dnde_alongacross = value;
	}

	public ArrayList<String> getAdditionalViewIndexes() {
		return _additionalViewIndexes;
	}

	/**
	 * When s differs from the stored job name, or no name is stored, clears all point and line
	 * targets and resets the line stakeout parameters to their defaults, then saves so that the
	 * reset persists.
	 */
	public void checkIsNewJob(String s, Context context) {
		if ((_jobName == null || !_jobName.equals(s))) {

			_target = null;
			_target_point = null;

			_stakeoutLineMethod = StakeoutLineMethod.TWO_POINTS;
			_stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.INTERPOLATION;
			_target_line_distance = 0.0;
			_target_line_azimuth = 0.0;
			_target_line_slope = 0.0;

			_target_line1 = null;
			_target_line2 = null;

			// Offset for stake out
			_hasOffsets = true;
			_target_line_along = 0.0;
			_target_line_accross = 0.0;
			_target_line_step = 1.0;
			_target_line_name_prefix = "";
			_target_line_station_naming = true; // offset naming is false

			saveSettings(context); // persist the reset values
			
		}
	}
	
	// 0-point, 1-line, 2-surface
	public int getStakeoutModeAsInt() {
		if(isSurfaceStakeout())
			return 2;
		if(isLineStakeout())
			return 1;
		if(isPointStakeout())
			return 0;
		return -1; 
	}

	public void setPointStakeoutMode(){
		_surveyButton = SurveyButton.STAKEOUT_POINT;
	}
	
	public void setLineStakeoutMode(){
		_surveyButton = SurveyButton.STAKEOUT_LINE;

	}
	
	public void setSurfaceStakeoutMode(){
		_surveyButton = SurveyButton.STAKEOUT_SURFACE;

	}
	
	/**
	 * The returned names equal the enum constant names; any case the switch misses falls back to
	 * OFF.
	 */
	public String getSurveyButtonAsString() {
		switch (_surveyButton) {
		case OFF:
			return "OFF";
		case POINT:
			return "POINT";
		case TRAJECTORY:
			return "TRAJECTORY";
		case OFFSET_OFF_LINE:
			return "OFFSET_OFF_LINE";
		case OFFSET_ALONG_LINE:
			return "OFFSET_ALONG_LINE";
		case OFFSET_INTERSECTION:
			return "OFFSET_INTERSECTION";
		case OFFSET_TRAVERSE:
			return "OFFSET_TRAVERSE";
		case OFFSET_PERPENDICULAR:
			return "OFFSET_PERPENDICULAR";
		case FAST_TRAJECTORY:
			return "FAST_TRAJECTORY";
		case STAKEOUT_POINT:
			return "STAKEOUT_POINT";
		case STAKEOUT_LINE:
			return "STAKEOUT_LINE";
		case STAKEOUT_SURFACE:
			return "STAKEOUT_SURFACE";
		}

		return "OFF";
	}

	/**
	 * Case-insensitive lookup by constant name; null, empty or unknown names leave _surveyButton
	 * unchanged.
	 */
	public void setSurveyButtonAsString(String s) {
		if (s == null || s.length() == 0)
			return;
		s = s.toUpperCase();
		if (s.equals("OFF"))
			_surveyButton = SurveyButton.OFF;
		else if (s.equals("POINT"))
			_surveyButton = SurveyButton.POINT;
		else if (s.equals("TRAJECTORY"))
			_surveyButton = SurveyButton.TRAJECTORY;
		else if (s.equals("OFFSET_OFF_LINE"))
			_surveyButton = SurveyButton.OFFSET_OFF_LINE;
		else if (s.equals("OFFSET_ALONG_LINE"))
			_surveyButton = SurveyButton.OFFSET_ALONG_LINE;
		else if (s.equals("OFFSET_INTERSECTION"))
			_surveyButton = SurveyButton.OFFSET_INTERSECTION;
		else if (s.equals("OFFSET_TRAVERSE"))
			_surveyButton = SurveyButton.OFFSET_TRAVERSE;
		else if (s.equals("OFFSET_PERPENDICULAR"))
			_surveyButton = SurveyButton.OFFSET_PERPENDICULAR;
		else if (s.equals("FAST_TRAJECTORY"))
			_surveyButton = SurveyButton.FAST_TRAJECTORY;
		else if (s.equals("STAKEOUT_POINT"))
			_surveyButton = SurveyButton.STAKEOUT_POINT;
		else if (s.equals("STAKEOUT_LINE"))
			_surveyButton = SurveyButton.STAKEOUT_LINE;
		else if (s.equals("STAKEOUT_SURFACE"))
			_surveyButton = SurveyButton.STAKEOUT_SURFACE;
	}
	
	public boolean isStakeout() {
		return (_surveyButton == SurveyButton.STAKEOUT_POINT 
				|| _surveyButton == SurveyButton.STAKEOUT_LINE 
				|| _surveyButton == SurveyButton.STAKEOUT_SURFACE);
	}
	
	public boolean isPointStakeout() {
		return (_surveyButton == SurveyButton.STAKEOUT_POINT);
	}
	public boolean isLineStakeout() {
		return (_surveyButton == SurveyButton.STAKEOUT_LINE);
	}
	public boolean isSurfaceStakeout() {
		return (_surveyButton == SurveyButton.STAKEOUT_SURFACE);
	}

	/**
	 * Repairs the debug flag in preferences. If the stored value is not a boolean, getBoolean
	 * throws ClassCastException and the key is rewritten with the current SurveyDebug flag. The
	 * level key is removed in every case.
	 */
	public void fixDebugSurveyIntBoolean(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// an older version may have stored this key as an int
		try {
			sharedPreferences.getBoolean("SurveySettings.DebugSurvey",
					false);
		} catch (ClassCastException cce) {
			SharedPreferences.Editor e = sharedPreferences.edit();
			e.putBoolean("SurveySettings.DebugSurvey",
					SurveyDebug.shouldWriteSurveyDebug());
			e.commit();
		}

		SharedPreferences.Editor e = sharedPreferences.edit();
		e.remove("SurveySettings.DebugSurveyLevel");
		e.commit();
	}

	// horizontal grid distance from the epoch position to the current target
	public double getDtt(GPSEpoch pe) {
		// Returns 0 for a null epoch, an epoch without coordinates, a failed grid conversion, or a
		// missing target coordinate.
		if (pe == null) {
			return 0;
		}
		// The target is read from the shared instance, not from this object.
		SurveySettings ss = SurveySettings.getInstance();
		if (!pe.isHasBLHCoordinate() && !pe.isHasNEHCoordinate()) {
			return 0;
		}
		Coordinate into = pe.getCoordinate();
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		if(caf.toCWSGrid(into)){
			if (ss._target != null && ss._target.cooordinate != null) {			
				// Cloned so that the stored target coordinate is not converted in place.
				Coordinate dtt = ss._target.cooordinate.clone();
				caf.toCWSGrid(dtt);
				double dn = dtt.n() - into.n();
				double de = dtt.e() - into.e();
				return Math.sqrt(dn * dn + de * de);
			}
		}
		return 0;
	}

	/**
	 * Makes the first design point without a stakeout record the target through setNextTarget;
	 * does nothing when there are no design points or all of them are staked out.
	 */
	public void setFirstDesignPointToTarget(){
		JobDB db = JobDB.getInstance();
		List<DesignPoint> points = db.getDesignPoints();
		if (points != null) {
			if (points.size() > 0) {
				for (DesignPoint pt : points) {
					if(db.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.DESIGN, pt.getName()) == null){
						setNextTarget(pt, pt.getCoordinate());
						return;
					}
				}
			}
		}
	}
	/**
	 * Trajectory and fast trajectory continue from the last trajectory name, and other buttons
	 * from the last point name; a total-station device uses JobDB's TS name generator.
	 */
	public void generateNextPointOrTrajectoryName() {
		JobDB db = JobDB.getInstance();
		boolean isTSMode = (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS);
		if (_surveyButton == SurveyButton.TRAJECTORY || _surveyButton == SurveyButton.FAST_TRAJECTORY) {
			_pointName = isTSMode? db.generateNextTSPointNameForAdd(db.getLastTrajectoryName()):
					db.generateNextPointName(db.getLastTrajectoryName());
		} else {
			_pointName = isTSMode? db.generateNextTSPointNameForAdd(db.getLastPointName()):
				db.generateNextPointName(db.getLastPointName());
		}

	}
	/******************************
	 * Drawing Colors
	 ******************************/
	
	public int getTextColor() {
        // Theme default is black text, or white on the dark theme. Only translucent controls shown
        // over the map pick their contrast from the map background, provider by provider.
        int color = Color.BLACK; // default
		if(ThemeUtils.isBlackTheme())
			color = Color.WHITE;
		// Without translucent controls, or with survey and stakeout off the map, the theme default
		// stays.
		if(_translucentControls)
		{
			if (_surveyStakeoutOnMap == true) 
			{
				MapSettings m = MapSettings.getInstance();
				// Background types for this provider: MAP follows the theme, SATELLITE and HYBRID
				// get white, REFIEF gets black, and other types keep the theme default.
				if (m.getMapProvider() == MapSettings.MapProvider.GOOGLE) 
				{
					if (m.getGoogleMapBackgroundType() == MapSettings.GoogleMapBackground.MAP) {
						if (ThemeUtils.isBlackTheme()) {
							color = Color.WHITE;
						} else {
							color = Color.BLACK;
						}
					}
					if (m.getGoogleMapBackgroundType() == MapSettings.GoogleMapBackground.SATELLITE
							|| m.getGoogleMapBackgroundType() == MapSettings.GoogleMapBackground.HYBRID) {
						color = Color.WHITE;
					}
					if (m.getGoogleMapBackgroundType() == MapSettings.GoogleMapBackground.REFIEF) {
						color = Color.BLACK;
					}
				} else if (m.getMapProvider() == MapSettings.MapProvider.OSM) {
					// Background type 4 gets white text, every other type black.
					if (m.getOsmMapBackgroundType() != 4) {
						color = Color.BLACK;
					} else {
						color = Color.WHITE;
					}
				} else if (m.getMapProvider() == MapSettings.MapProvider.DXF) {
					// Drawing background: black or unset gives white text, white gives black,
					// light gray white, and dark gray black. Any other colour gets its RGB
					// complement unless that complement is near gray. A background of
					// rgb(200,30,30) gives (55,225,225); a background of (120,128,130) gives
					// (135,127,125), whose channels differ by under 20, so black is used instead.
					int dxfolor = m.getDwgBackgroundColor();
					if (dxfolor == 0xff000000 || dxfolor == 0) {
						color = Color.WHITE; // background is black or not set
												// use white
					} else if (dxfolor == 0xffffffff || dxfolor == Color.WHITE) {
						color = Color.BLACK; // background is white use black
												// color
					} else if (dxfolor == Color.LTGRAY) {
						color = Color.WHITE; // use white color for all texts
					} else if (dxfolor == Color.DKGRAY) {
						color = Color.BLACK; // use black color for all texts
					} else {
						// use complementary color of dxfolor
						color = Color.rgb(255 - Color.red(dxfolor), 255 - Color.green(dxfolor), 255 - Color.blue(dxfolor));
						// if complementary color is also close to gray use
						// black instead
						if (Math.abs(Color.red(color) - Color.green(color)) < 20 && Math.abs(Color.blue(color) - Color.green(color)) < 20
								&& Math.abs(Color.red(color) - Color.blue(color)) < 20) {
							color = Color.BLACK;
						}
					}
				}
			} //_surveyStakeoutOnMap==true
			
		}//_translucentControls
	
		return color;	
	}

	/**
	 * Returns getTextColor unless it equals the background colour with alpha forced opaque; then
	 * it falls back to the theme's light primary colour, or to rgb(40,90,40) when no context is
	 * active. With translucent controls, the background compares as black on the dark theme and as
	 * white on the light theme.
	 */
	public int getTextColor2() {
		int cc = getTextColor();
		int bc = getBackgroundColor();
		if (cc == Color.rgb(Color.red(bc), Color.green(bc), Color.blue(bc))) {
			if (JavadActivity.getActiveContext() != null) {
				cc = ContextCompat.getColor(JavadActivity.getActiveContext(), com.eldenia.utils.R.color.primaryColorLight);
			} else {
				cc = Color.rgb(40, 90, 40);
			}
		}
		return cc;
	}

	/**
	 * Opaque theme colour, replaced by a transparent colour when the controls are translucent.
	 */
	public int getBackgroundColor(){
		int color = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE; 		
        MapSettings.getInstance();
		if(_translucentControls)
		{
		    color = TRANSPARENT();
		}

		return color;
	}

	/**
	 * Both results are fully transparent. The dark theme's colour has black RGB and the light
	 * theme's white RGB, which is what getTextColor2 compares against.
	 */
	public int TRANSPARENT() {
		int color;
		if(ThemeUtils.isBlackTheme())
		{
			color = Color.TRANSPARENT;
		}
		else
		{
			color = Color.argb(0x00, 0xff, 0xff, 0xff);
		}
		return color;
	}

	public void setStakeoutOrientation(NorthType northType){
		_stakeoutOrientation = northType;
	}

	public NorthType getStakeoutOrientation(){
		return _stakeoutOrientation;
	}

	// *****************Bluetooth Remote Control**********************
	public boolean isUseBluetoothRemoteControl() {
		return _isUseBluetoothRemoteControl;
	}

	public void setUseBluetoothRemoteControl(boolean value) {
		_isUseBluetoothRemoteControl = value;
	}
	//*****************************************************************


    public boolean isUseKeyboardForSurvey() {
        return _isUseKeyboardForSurvey;
    }

    public void setUseKeyboardForSurvey(boolean value) {
        _isUseKeyboardForSurvey = value;
    }


    public boolean iUseVolumeButtonToLockScreenTouch() {
        return _isLockScreenEnabled;
    }

    public void setUseVolumeButtonToLockScreenTouch(boolean value) {
        _isLockScreenEnabled = value;
    }

    public boolean isScreenLocked() {
        return _isScreenLocked;
    }

    public void lockScreen() {
        _isScreenLocked = true;
    }

    public void unlockScreen() {
        _isScreenLocked = false;
    }


    // copies settings from another instance and saves them
    public void setSettingsFromSetting(SurveySettings settings, Context context) {
        // Copies only the style name, epoch filter, trajectory, levels, stakeout orientation and
        // confirmation, 5 Hz, verify, multi-RTK, movement, hybrid, IMU and RTPK settings.
        // Antennas, logging, naming and UI fields keep this instance's values. The save at the end
        // writes the result to preferences and to the copied style's file.
        styleName = settings.styleName;
        _occupationTimeRTK = settings._occupationTimeRTK;
        _useEpochs = settings._useEpochs;
        _trajectoryLengthFilter = settings._trajectoryLengthFilter;

        _isUseCompassLevelsReceiver = settings._isUseCompassLevelsReceiver;
        _isUseCompassLevelsController = settings._isUseCompassLevelsController;
        _isDoPositionCorrectionByLevels = settings._isDoPositionCorrectionByLevels;
        _isRejectEpochsByLevels = settings._isRejectEpochsByLevels;
        _maximumCorrectedTiltAngle = settings._maximumCorrectedTiltAngle;
        _maximumUncorrectedTiltAngle = settings._maximumUncorrectedTiltAngle;

        _isLiftAndTiltMode = settings._isLiftAndTiltMode;


        _stakeoutOrientation = settings._stakeoutOrientation;
        _stakeoutAzimuthType = settings._stakeoutAzimuthType;
        _stakeoutCourseSource = settings._stakeoutCourseSource;
        _isAudioStakeoutEnabled = settings._isAudioStakeoutEnabled;
        _isConfirmPointStakeout = settings._isConfirmPointStakeout;
        _isConfirmPointSurvey = settings._isConfirmPointSurvey;

        _is5HzMode = settings._is5HzMode;

        _verifyMode = settings._verifyMode;
        _verifyNumberOfEpochsInGroup = settings._verifyNumberOfEpochsInGroup;
        _verifyNumberOfGroups = settings._verifyNumberOfGroups;
        _verifyGroupTolerance = settings._verifyGroupTolerance;
        _verifyTolerance = settings._verifyTolerance;
        _verifyNumberOfEpochsToSkipBetweenGroups = settings._verifyNumberOfEpochsToSkipBetweenGroups;

        _isMultiRTKMode = settings._isMultiRTKMode;
        _minimalNumberOfRTKEngines = settings._minimalNumberOfRTKEngines;

        _isDetectBaseMovement = settings._isDetectBaseMovement;
        _isDetectRoverMovement = settings._isDetectRoverMovement;
        _hybridRTKTime = settings._hybridRTKTime;

        // settings related to IMU
        _useIMU = settings._useIMU;
        _debugIMU = settings._debugIMU;
        _imuAutoStop = settings._imuAutoStop;

        // RTPK settings
        _RTPKTime = settings._RTPKTime;
        _RTPKFixMode = settings._RTPKFixMode;

        saveSettings(context);
    }


    /**
     * Index 0 to 3 in declaration order, used as the stored code.
     */
    public int getStakeoutLineHeightComputationModeIndex() {
        int mode = 0;
        switch (_stakeoutLineHeightComputationMethod) {
            case INTERPOLATION:
                mode = 0;
                break;
            case P1:
                mode = 1;
                break;
            case P2:
                mode = 2;
                break;
            case AVERAGE:
                mode = 3;
                break;
        }
        return mode;
    }

    /**
     * Codes outside 0 to 3 leave the method unchanged.
     */
    public void setStakeoutLineHeightComputationModeIndex(int mode) {
        if (mode == 0)
            _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.INTERPOLATION;
        else if (mode == 1)
            _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.P1;
        else if (mode == 2)
            _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.P2;
        else if (mode == 3)
            _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.AVERAGE;
    }


    // Hybrid RTK and Movement
    public boolean isMultiRTKMode() {
        return _isMultiRTKMode;
    }

    public void setMultiRTKMode(boolean enabled) {
        _isMultiRTKMode = enabled;
    }


    public void setDuplicatePointStrategy(DuplicatePointStrategy strategy) {
        _duplicatePointStrategy = strategy;
    }


    public boolean isHandleGestures() {
        return _isHandleGestures;
    }

    public void setIsHandleGestures(boolean is) {
        _isHandleGestures = is;
    }

    /**
     * Stored codes are 1 to 4; 1 also serves as the fallback.
     */
    public int getShowSatelliteVariantIndex() {
        int index = 1;
        if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsWithPlus)
            index = 1;
        else if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsWithMinus)
            index = 2;
        else if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsTotal)
            index = 3;
        else if (_showSatelliteVariant == ShowSatelliteVarians.ShowAllSystems)
            index = 4;

        return index;
    }

    public void setShowSatelliteVariantIndex(int index) {
        if (index == 1)
            _showSatelliteVariant = ShowSatelliteVarians.ShowSatsWithPlus;
        else if (index == 2)
            _showSatelliteVariant = ShowSatelliteVarians.ShowSatsWithMinus;
        else if (index == 3)
            _showSatelliteVariant = ShowSatelliteVarians.ShowSatsTotal;
        else if (index == 4)
            _showSatelliteVariant = ShowSatelliteVarians.ShowAllSystems;
        else
            _showSatelliteVariant = ShowSatelliteVarians.ShowSatsWithPlus;
    }

    /**
     * Formats satellite counts for the chosen variant; epoch must not be null. With GPS 8, GLONASS
     * 4, GAL 5 and BDU 3, the plus variant gives 8+4+8, minus gives 20-7 (20 satellites in 4
     * systems, 4 plus 3), total gives 20, and all systems gives 8+4+5+3. QZSS, SBAS and IRNSS are
     * added as one more + term when present.
     */
    public String showSatelliteNumbers(GPSEpoch epoch) {
        String str = "";
        if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsWithPlus) {
            int other = 0;
            other += epoch.number_of_GAL;
            other += epoch.number_of_BDU;
            other += epoch.number_of_QZSS;
            other += epoch.number_of_SBAS;
            other += epoch.number_of_IRNSS;

            String numberOfOther = "";
            if (other > 0)
                numberOfOther = "+" + other;

            str = epoch.number_of_GPS + "+" + epoch.number_of_GLONASS + numberOfOther;
        } else if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsWithMinus) {
            int total = 0;
            int number = 0;
            total += epoch.number_of_GPS;
            if (epoch.number_of_GPS > 0)
                number++;
            total += epoch.number_of_GLONASS;
            if (epoch.number_of_GLONASS > 0)
                number++;
            total += epoch.number_of_GAL;
            if (epoch.number_of_GAL > 0)
                number++;
            total += epoch.number_of_BDU;
            if (epoch.number_of_BDU > 0)
                number++;
            total += epoch.number_of_QZSS;
            if (epoch.number_of_QZSS > 0)
                number++;
            total += epoch.number_of_SBAS;
            if (epoch.number_of_SBAS > 0)
                number++;
            total += epoch.number_of_IRNSS;
            if (epoch.number_of_IRNSS > 0)
                number++;

            int other = 0;

            if (number > 0 && total > 0) {
                // The figure is the number of systems in use plus 3, as the enum's description
                // says.
                other = number + 4 - 1;
            }

            str = "" + total;
            if (other > 0) {
                String numberOfOther = "-" + other;
                str += numberOfOther;
            }
        } else if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsTotal) {
            int total = 0;
            total += epoch.number_of_GPS;
            total += epoch.number_of_GLONASS;
            total += epoch.number_of_GAL;
            total += epoch.number_of_BDU;
            total += epoch.number_of_QZSS;
            total += epoch.number_of_SBAS;
            total += epoch.number_of_IRNSS;

            str = "" + total;
        } else if (_showSatelliteVariant == ShowSatelliteVarians.ShowAllSystems) {
            int other = 0;
            other += epoch.number_of_QZSS;
            other += epoch.number_of_SBAS;
            other += epoch.number_of_IRNSS;

            String numberOfOther = "";
            if (other > 0)
                numberOfOther = "+" + other;

            str = epoch.number_of_GPS + "+" + epoch.number_of_GLONASS + "+" + epoch.number_of_GAL + "+" + epoch.number_of_BDU + numberOfOther;
        }

        return str;
    }


    // The method returns "true" if the TS icon
    // must be rotated
    public boolean canRotateTSIcon() {
        return _ts_rotate_icon;
    }


    // survey and stakeout options
    public int getTSSurveyMeasurementTypeIndex() {

        // 0 means angles and coordinates, 1 angles only, and 2 coordinates only;
        // updateTSMeasurementType turns these into TSModel flags.
        int index = 0;
        if (_ts_measurement_type == TSSurveyMeasurementType.COORDINATES_ONLY)
            index = 2;
        else if (_ts_measurement_type == TSSurveyMeasurementType.ANGLES_ONLY)
            index = 1;
        else
            index = 0;

        return index;
    }

    /**
     * 2 and 1 select the single-measurement types; any other value selects both.
     */
    public void setTSSurveyMeasurementTypeIndex(int value) {
        if (value == 2)
            _ts_measurement_type = TSSurveyMeasurementType.COORDINATES_ONLY;
        else if (value == 1)
            _ts_measurement_type = TSSurveyMeasurementType.ANGLES_ONLY;
        else
            _ts_measurement_type = TSSurveyMeasurementType.ANGLES_AND_COORDINATES;
    }


    // returns the course in degrees in the range 0..360, or NaN if it is unknown
    public double computeCourseDeg(GPSEpoch epoch) {

        // Course source, azimuth type and station position are read from the shared instance, but
        // _gf, _isAveragMode and the averagers come from this object.
        SurveySettings currentSettings = SurveySettings.getInstance();


        double courseDeg = Double.NaN;
        if (epoch != null) {
            // VELOCITY_AND_COMPASS tries velocity first and uses the compass only when velocity
            // gives NaN; NOTHING leaves the course NaN.
            switch (currentSettings._stakeoutCourseSource) {
                case VELOCITY:
                    courseDeg = epoch.getCourseDegReceiverVelocity();
                    break;
                case COMPASS:
                    courseDeg = epoch.getCourseDegReceiverCompass();
                    break;
                case VELOCITY_AND_COMPASS:
                    courseDeg = epoch.getCourseDegReceiverVelocity();
                    if (Double.isNaN(courseDeg)) {
                        courseDeg = epoch.getCourseDegReceiverCompass();
                    }
                    break;
                case ANDROID:
                    courseDeg = epoch.getCourseDegController();
                    break;
                case NOTHING:
                    break;
                default:
                    break;
            }
            // For a total-station epoch with no course, the direction from the station to the
            // measured point is used. atan2(dE, dN) gives degrees clockwise from grid north, so 10
            // north and 10 east give 45.
            if (Double.isNaN(courseDeg)
                    && epoch instanceof TSEpoch) {
                GPSEpoch gpsEpoch = epoch;
                if (gpsEpoch.hasNEH
                        && currentSettings._ts_station_position_cws != null) {
                    // course from the TS station to the measured point
                    Coordinate coord = gpsEpoch.getCoordinate();
                    double dN = coord.n() - currentSettings._ts_station_position_cws.n();
                    double dE = coord.e() - currentSettings._ts_station_position_cws.e();

                    courseDeg = DEG2RAD.Rad2Deg(Math.atan2(dE, dN));
                }
            }
        }
        if (!Double.isNaN(courseDeg)) {

            // A magnetic azimuth is applied only for devices other than total stations.
            if (currentSettings._stakeoutAzimuthType == AzimuthType.MAGNETIC && !(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS)) {
                // The field model is built once, from the first epoch that converts to WGS84 and
                // the current time, and then reused. If that conversion fails, no declination is
                // added this time and the next call tries again. getDeclination returns degrees,
                // added to the course before wrapping.
                if (_gf == null) {
                    Coordinate coordinate = epoch.getCoordinate();
                    if (coordinate != null && ConvertAndFormat.getInstance().toWGS84(coordinate)) {
                        _gf = new GeomagneticField((float) coordinate.lat(),
                                (float) coordinate.lon(),
                                (float) coordinate.alt(),
                                System
                                        .currentTimeMillis());
                    }
                }
                if (_gf != null) {
                    // add magnetic declination
                    double d = (double) _gf.getDeclination();

                    courseDeg += d;
                }
            }


            // In averaging mode the reported course is the averager's result, and new values are
            // fed in only while _isAveraging is on. _courseAverager must exist by then; see
            // createNewAverager.
            if (_isAveragMode) {
                if (_isAveraging)
                    _courseAverager.average(courseDeg);
                courseDeg = _courseAverager.getResultCourse();
            }

            // Wraps the course into 0 to 360 inclusive: -10 gives 350, 370 gives 10, and exactly
            // 360 stays 360.
            while (courseDeg < 0.0)
                courseDeg += 360.;
            while (courseDeg > 360.)
                courseDeg -= 360.;

        }
        return courseDeg;
    }


    /**
     * Replaces both averagers, discarding earlier samples; call it before turning averaging mode
     * on.
     */
    public void createNewAverager() {

        _averager = new EpochAverager();
        _courseAverager = new CourseAverager();


    }


    // check if PrevCode must be saved or must not be saved
    public boolean savePreviousCode() {
        return true;
    }


    // check if PrevDesc must be saved or must not be saved
    public boolean savePreviousDescriptions() {
        return true;
    }

    public boolean isUseVoiceCommands() {
        return _useVoiceCommands;
    }

    public void setUseVoiceCommands(boolean use) {
        this._useVoiceCommands = use;
    }

}
