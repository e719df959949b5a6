package com.eldenia.survey;

import android.content.Context;
import android.hardware.GeomagneticField;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;

public class SurveySettings {
    public enum TSSurveyMeasurementType {		/* TS measurement types */
        ANGLES_AND_COORDINATES, /*!< \zh_CN测量角度和坐标*/ //!< measure angles and coordinates
        ANGLES_ONLY,		    /*!< \zh_CN只测量角度*/ //!< measure angles only
        COORDINATES_ONLY,	    /*!< \zh_CN只测量坐标*/ //!< measure coordinates only
    };


    // if true the TS icon is shown rotated
    public boolean _ts_rotate_icon = false;

    // TS station position, used to compute the course from TS epochs
    public Coordinate _ts_station_position_cws = null;

    // survey and stakeout options
    public TSSurveyMeasurementType _ts_measurement_type = TSSurveyMeasurementType.ANGLES_AND_COORDINATES;


    public boolean _is5HzMode;


    /**
     * Filled in lazily by computeCourseDeg. Nothing in this class clears it.
     */
    public GeomagneticField _gf;

    public boolean _debugIMU;
    public boolean _imuAutoStop;
    public boolean _isAveragMode;
    public boolean _isAveraging;
    public EpochAverager _averager;
    /**
     * Null until createNewAverager runs. computeCourseDeg dereferences it whenever _isAveragMode
     * is set.
     */
    public CourseAverager _courseAverager;

    public int _occupationTimeRTK;




    public float _trajectoryLengthFilter;

    public float _maximumCorrectedTiltAngle;
    public float _maximumUncorrectedTiltAngle;


    public boolean _isUseKeyboardForSurvey;

    public boolean _isScreenLocked;


    public boolean isUseKeyboardForSurvey() {
        return _isUseKeyboardForSurvey;
    }

    public void setUseKeyboardForSurvey(boolean value) {
        _isUseKeyboardForSurvey = value;
    }


    /**
     * Reads _isLockScreenEnabled, which only enables the option. The current lock state is
     * _isScreenLocked.
     */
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
        // Copies only the fields listed here. Other fields keep this instance's values, for
        // example the satellite variant, the duplicate point strategy, the line height method, the
        // TS options, gestures, the keyboard, lock screen and voice command settings.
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

        // Saves last, so the stored state contains every copied value.
        saveSettings(context);
    }



    public StakeoutLineHeightComputationMethod _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.INTERPOLATION;


    /**
     * The index is 0..3 in enum order. A null method would throw on the switch. The field starts
     * as INTERPOLATION to avoid that.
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

    public void setStakeoutLineHeightComputationModeIndex(int mode) {
        // Indexes outside 0..3 leave the current method unchanged.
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

    // gesture support
    public boolean _isHandleGestures;


    public boolean isHandleGestures() {
        return _isHandleGestures;
    }

    public void setIsHandleGestures(boolean is) {
        _isHandleGestures = is;
    }

    /**
     * Indexes are 1-based. A null or unmatched variant reports 1.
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
        // Any index outside 1..4 falls back to ShowSatsWithPlus.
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
     * Builds the satellite label for the selected variant. When _showSatelliteVariant matches none
     * of the four variants, including null, the result is an empty string.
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

            // Example: GPS 8, GLONASS 4, Galileo 5, BeiDou 3 gives "8+4+8". When the other systems
            // sum to 0, the label is just "8+4".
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
                // Shows the total and, after a minus, the number of systems in use plus three.
                // Example: GPS 8, GLONASS 4, everything else 0 gives total 12 and two systems, so
                // the label is "12-5". When every count is zero, only "0" is shown.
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

            // GPS, GLONASS, Galileo and BeiDou always appear, even when zero. QZSS, SBAS and IRNSS
            // are added as a single "+n" only when their sum is positive. Example: "8+4+5+3+2".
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

        int index = 0;
        // 0 means angles and coordinates, 1 means angles only, 2 means coordinates only. The
        // setter below uses the same mapping.
        if (_ts_measurement_type == TSSurveyMeasurementType.COORDINATES_ONLY)
            index = 2;
        else if (_ts_measurement_type == TSSurveyMeasurementType.ANGLES_ONLY)
            index = 1;
        else
            index = 0;

        return index;
    }

    public void setTSSurveyMeasurementTypeIndex(int value) {
        // Any value other than 1 or 2 selects ANGLES_AND_COORDINATES.
        if (value == 2)
            _ts_measurement_type = TSSurveyMeasurementType.COORDINATES_ONLY;
        else if (value == 1)
            _ts_measurement_type = TSSurveyMeasurementType.ANGLES_ONLY;
        else
            _ts_measurement_type = TSSurveyMeasurementType.ANGLES_AND_COORDINATES;
    }


    // returns the course in degrees in the range 0..360, or NaN if it is unknown
    public double computeCourseDeg(GPSEpoch epoch) {

        // The course source, the azimuth type and the TS station come from the shared instance.
        // _gf, the averaging flags and _courseAverager come from this object.
        SurveySettings currentSettings = SurveySettings.getInstance();


        double courseDeg = Double.NaN;
        if (epoch != null) {
            switch (currentSettings._stakeoutCourseSource) {
                case VELOCITY:
                    courseDeg = epoch.getCourseDegReceiverVelocity();
                    break;
                case COMPASS:
                    courseDeg = epoch.getCourseDegReceiverCompass();
                    break;
                // Velocity is preferred. The compass is used only when velocity gives NaN.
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
            // Last fallback, for TS epochs only: the bearing from the station to the measured
            // point. It needs both a NEH coordinate and a known station position.
            if (Double.isNaN(courseDeg)
                    && epoch instanceof TSEpoch) {
                GPSEpoch gpsEpoch = epoch;
                if (gpsEpoch.hasNEH
                        && currentSettings._ts_station_position_cws != null) {
                    // course from the TS station to the measured point
                    Coordinate coord = gpsEpoch.getCoordinate();
                    double dN = coord.n() - currentSettings._ts_station_position_cws.n();
                    double dE = coord.e() - currentSettings._ts_station_position_cws.e();

                    // atan2(dE, dN) measures clockwise from north in the range -180..180. Example:
                    // dN 0, dE 10 gives 90. Negative values are wrapped into 0..360 below.
                    courseDeg = DEG2RAD.Rad2Deg(Math.atan2(dE, dN));
                }
            }
        }
        if (!Double.isNaN(courseDeg)) {

            // Declination is applied only for receivers, never when the surveying device is a TS.
            if (currentSettings._stakeoutAzimuthType == AzimuthType.MAGNETIC && !(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS)) {
                // The field model is built once, from the first position that converts to WGS84,
                // and then cached. Later calls reuse it even if the position moves. If the
                // conversion fails, no declination is added and the build is retried on the next
                // call.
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


            // In averaging mode the returned value is the averager's result, not this epoch's
            // course. New courses are fed in only while _isAveraging is true. _courseAverager must
            // already exist, so createNewAverager has to run first.
            if (_isAveragMode) {
                if (_isAveraging)
                    _courseAverager.average(courseDeg);
                courseDeg = _courseAverager.getResultCourse();
            }

            // Wraps into 0..360. Example: -30 becomes 330 and 370 becomes 10. Exactly 360 is kept
            // as is.
            while (courseDeg < 0.0)
                courseDeg += 360.;
            while (courseDeg > 360.)
                courseDeg -= 360.;

        }
        return courseDeg;
    }


    /**
     * Replaces both averagers, so any values averaged so far are discarded.
     */
    public void createNewAverager() {

        _averager = new EpochAverager();
        _courseAverager = new CourseAverager();


    }


    // check if PrevCode must be saved or must not be saved
    public boolean savePreviousCode() {
        // Always true, whatever the settings.
        return true;
    }


    // check if PrevDesc must be saved or must not be saved
    public boolean savePreviousDescriptions() {
        // Always true, whatever the settings.
        return true;
    }


    public boolean _isConfirmPointSurvey = false;


    public boolean _verifyMode;
    public int _verifyNumberOfEpochsInGroup;
    public int _verifyNumberOfGroups;
    public double _verifyGroupTolerance;
    public double _verifyTolerance;
    public int _verifyNumberOfEpochsToSkipBetweenGroups;


    public boolean _isConfirmPointStakeout = true;

    public enum DuplicatePointStrategy {
        STOP, REWRITE, AVERAGE, COMPARE
    }

    public IMUMode _useIMU;


    public DuplicatePointStrategy _duplicatePointStrategy;


    public enum IMUMode {
        OFF, SWING, TILT
    }

    public enum StakeoutLineMethod {
        TWO_POINTS, POINT_AND_AZIMUTH
    }

    /**
     * The getter and setter for the line height index map these constants to 0..3 explicitly. A
     * new constant needs both of them updated.
     */
    public enum StakeoutLineHeightComputationMethod {
        INTERPOLATION, P1, P2, AVERAGE
    }

    ;


    public enum EpochFilter {
        FIXED_ONLY, FLOAT_DGPS, ALL
    }

    public enum NorthType {
        NORTH_UP, COURSE_UP, SUN_UP
    }



    public NorthType _stakeoutOrientation = NorthType.NORTH_UP;

    public enum AzimuthType {
        MAGNETIC, GEODETIC
    }



    public AzimuthType _stakeoutAzimuthType = AzimuthType.GEODETIC;

    public enum CourseSource {
        NOTHING, VELOCITY, COMPASS, VELOCITY_AND_COMPASS, ANDROID
    }

    public enum ReceiverFileCheck {
        OK, EMPTY, TOO_LONG, WRONG_CHAR
    }


    public enum StakeoutInfoDetails {
        ALL, ALONG_ACROSS_ONLY
    }

    public enum SurveyControlOrientation {
        SURVEY_ON_TOP, SURVEY_ON_BOTTOM
    }

    public enum NE_AlongAcross {
        dNdE, ALONG_ACROSS
    }

    public CourseSource _stakeoutCourseSource = CourseSource.VELOCITY;


    // audio stakeout
    public boolean _isAudioStakeoutEnabled = false;


    public enum AntennaHeightType {
        VERTICAL, SLANT
    }

    public enum StoreSurvveyResult {SURVEY, OFFSET_P1, OFFSET_P2}

    ;

    public enum SurveyButton {OFF, POINT, TRAJECTORY, OFFSET_OFF_LINE, OFFSET_ALONG_LINE, OFFSET_INTERSECTION, OFFSET_TRAVERSE, OFFSET_PERPENDICULAR, FAST_TRAJECTORY, STAKEOUT_POINT, STAKEOUT_LINE, STAKEOUT_SURFACE;}

    public enum SurveyType {OFF, STATIC, TRAJECTORY, STOP_AND_GO, RTK, BASE_RTK, REMOTE_TS}

    public boolean _isLiftAndTiltMode;

    public boolean _isMultiRTKMode;
    public int _minimalNumberOfRTKEngines;
    public boolean _isDetectBaseMovement;
    public boolean _isDetectRoverMovement;
    public double _hybridRTKTime;

    public ShowSatelliteVarians _showSatelliteVariant;

    public int _RTPKTime;

    public enum RTPKFixMode {
        FIRST_FIX, COMPARE_FIXED
    }

    public RTPKFixMode _RTPKFixMode;

    public EpochFilter _useEpochs;

    public boolean _isUseCompassLevelsController;
    public boolean _isUseCompassLevelsReceiver;
    public boolean _isDoPositionCorrectionByLevels;
    public boolean _isRejectEpochsByLevels = false;


    public boolean _isLockScreenEnabled;

    public boolean _useVoiceCommands;

    public boolean isUseVoiceCommands() {
        return _useVoiceCommands;
    }

    public void setUseVoiceCommands(boolean use) {
        this._useVoiceCommands = use;
    }











    public String styleName;
















    /**
     * The index getter and setter map these variants to 1..4 explicitly, not by ordinal.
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

}
