package com.eldenia.survey;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.branches.JMTBranches;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the survey, stakeout and control settings as public mutable fields that callers read
 * directly. restoreSettings fills them from preferences, an ini file, or both.
 */
public class SurveySettings {

    /**
     * Either argument may be null. Preferences are read first and the ini file second, so for
     * every key the ini file also reads, the ini value wins. With both arguments null, only the
     * branch checks at the end change anything. Fields that neither source touches keep their
     * current values.
     */
    public boolean restoreSettings(Context ctx, File inifile) {

        if (ctx != null) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);

            // A missing key falls back to "POINT". Any mapping of the string is left to
            // setSurveyButtonAsString.
            setSurveyButtonAsString(p.getString("SurveySettings.SurveyButton", "POINT"));

            _isFileLogging = p.getBoolean("SurveySettings.FileLogging.IsFileLogging", _isFileLogging);
            _isLogBaseCorrection = p.getBoolean("SurveySettings.FileLogging.IsLogBaseCorrections", _isLogBaseCorrection);
            _isWriteEventsInNewForm = p.getBoolean("SurveySettings.WriteEventsInNewFormat", false);
            _fileName = p.getString("SurveySettings.FileLogging.FileName", _fileName);
            // Preferences store this as a float and it is widened back to double. Only about 7
            // significant digits survive, so 1.2345678901 comes back as about 1.2345679. The same
            // applies to every getFloat read into a double field below.
            _FileLoggingRate = p.getFloat("SurveySettings.FileLogging.FileLoggingRate", (float) _FileLoggingRate);

            _pointName = p.getString("SurveySettings.Naming.PointName", _pointName);
            _pointDescription = p.getString("SurveySettings.Naming.PointDescription", _pointDescription);
            _pointCode = p.getString("SurveySettings.Naming.PointCode", _pointCode);
            // The stored code is read and then replaced by an empty string, so after a restore the
            // point code is always empty.
            _pointCode = "";

            // base
            _antennaID_base = p.getString("SurveySettings.Base.BaseAntennaID", _antennaID_base);
            _antennaHeight_base = p.getFloat("SurveySettings.Base.BaseAntennaHeight", (float) _antennaHeight_base);
            // Only a stored 0 gives VERTICAL. Any other integer gives SLANT.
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
            // The default is the current filter encoded as 0, 1 or 2, so a missing key leaves
            // _useEpochs as it is.
            int prevMode = _useEpochs == EpochFilter.FIXED_ONLY ? 0 : _useEpochs == EpochFilter.FLOAT_DGPS ? 1 : 2;
            prevMode = p.getInt("SurveySettings.Survey.EpochFilter", prevMode);
            // A stored value outside 0..2 matches no branch, and _useEpochs keeps its previous
            // value.
            if (prevMode == 2) _useEpochs = EpochFilter.ALL;
            else if (prevMode == 1) _useEpochs = EpochFilter.FLOAT_DGPS;
            else if (prevMode == 0) _useEpochs = EpochFilter.FIXED_ONLY;

            // These filter values default to 0.0 rather than to the current field value. A missing
            // key therefore resets them.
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
            _maximumCorrectedTiltAngle = (float) p.getFloat("SurveySettings.Survey.MaximumCorrectedTiltAngle", _maximumCorrectedTiltAngle);
            _maximumUncorrectedTiltAngle = (float) p.getFloat("SurveySettings.Survey.MaximumUncorrectedTiltAngle", _maximumUncorrectedTiltAngle);
            _isShowCompassLevels = p.getBoolean("SurveySettings.Survey.ShowCompassLevels", _isShowCompassLevels);
            _isShowV6Engines = p.getBoolean("SurveySettings.Survey.ShowV6Engines", _isShowV6Engines);

            // Stakeout
            _isAutoTargetMode = p.getBoolean("SurveySettings.Stakeout.AutoTargetMode", _isAutoTargetMode);
            int nt = p.getInt("SurveySettings.Stakeout.NorthType", 0);
            // 0 gives NORTH_UP, 1 gives COURSE_UP, and any other value gives SUN_UP. The ini
            // branch below maps this key differently.
            _stakeoutOrientation = nt == 0 ? NorthType.NORTH_UP : (nt == 1 ? NorthType.COURSE_UP : NorthType.SUN_UP);
            // The default encodes the current value as GEODETIC=1, otherwise 0. Only a stored 1
            // gives GEODETIC; every other value gives MAGNETIC.
            _stakeoutAzimuthType = p.getInt("SurveySettings.Stakeout.AzimuthType", _stakeoutAzimuthType == AzimuthType.GEODETIC ? 1 : 0) != 1 ? AzimuthType.MAGNETIC : AzimuthType.GEODETIC;

            // The current course source is encoded as the default, so a missing key round-trips it
            // through CourseSourceToInt and IntToCourseSource.
            _stakeoutCourseSource = IntToCourseSource(p.getInt("SurveySettings.Stakeout.CourseSource", CourseSourceToInt(_stakeoutCourseSource)));

            _isAutoApplyStakeout = p.getBoolean("SurveySettings.Stakeout.AutoApplyStakeout", _isAutoApplyStakeout);
            _isConfirmPointStakeout = p.getBoolean("SurveySettings.Stakeout.ConfirmPointStakeout", _isConfirmPointStakeout);
            _isConfirmPointSurvey = p.getBoolean("SurveySettings.Survey.ConfirmPointSurvey", _isConfirmPointSurvey);
            _isAudioStakeoutEnabled = p.getBoolean("SurveySettings.Stakeout.AudioStakeout", _isAudioStakeoutEnabled);

            // A missing key defaults to 1, which is FLOAT_DGPS. A value outside 0..2 leaves the
            // field unchanged.
            int prevMode2 = p.getInt("SurveySettings.Stakeout.EpochFilterForLongDistance", 1);
            if (prevMode2 == 2) _useEpochsForLongDistanceStakeout = EpochFilter.ALL;
            else if (prevMode2 == 1) _useEpochsForLongDistanceStakeout = EpochFilter.FLOAT_DGPS;
            else if (prevMode2 == 0) _useEpochsForLongDistanceStakeout = EpochFilter.FIXED_ONLY;

            _is5HzMode = p.getBoolean("SurveySettings.Survey.FiveHzMode", false);
            // Derived, not stored. This is the reciprocal of the rate: 5 Hz gives 1/5 = 0.2,
            // otherwise 1.0. It must be recomputed whenever _is5HzMode changes.
            this._PortLoggingRate = _is5HzMode ? 0.2 : 1.0;

            _verifyMode = p.getBoolean("SurveySettings.Survey.IsVerifyMode", false);
            _verifyNumberOfEpochsInGroup = p.getInt("SurveySettings.Survey.NumberOfEpochsInGroup", 10);
            _verifyNumberOfGroups = p.getInt("SurveySettings.Survey.NumberOfGroups", 3);
            this._verifyGroupTolerance = p.getFloat("SurveySettings.Survey.VerifyGroupTolerance", 0.05f);
            _verifyTolerance = p.getFloat("SurveySettings.Survey.VerifyTolerance", 0.05f);

            this._isLiftAndTiltMode = p.getBoolean("SurveySettings.Survey.LiftAndTiltMode", false);

            this._stakeoutLineMethod = p.getInt("SurveySettings.Stakeout.LineTargetMethod", 0) == 1 ? StakeoutLineMethod.POINT_AND_AZIMUTH : StakeoutLineMethod.TWO_POINTS;
            // The raw index goes through the setter, which owns the mapping to a mode.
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
            // The default encodes dNdE as 1 and otherwise 2. Only a stored 2 gives ALONG_ACROSS;
            // anything else gives dNdE.
            _dnde_alongacross = p.getInt("SurveySettings.Stakeout.DNDEAlongAcross", _dnde_alongacross == NE_AlongAcross.dNdE ? 1 : 2) == 2 ? NE_AlongAcross.ALONG_ACROSS : NE_AlongAcross.dNdE;
            _stakeoutInfoTextSize = p.getInt("SurveySettings.Stakeout.InfoTextSize", _stakeoutInfoTextSize);
            _stakeoutInfoTextLabels = p.getInt("SurveySettings.Stakeout.InfoTextLabels", _stakeoutInfoTextLabels);

            // IMU
            _debugIMU = p.getBoolean("SurveySettings.Survey.DebugIMU", false);
            // -1 is the value used below to disable RTPK, so a missing key leaves RTPK disabled.
            _RTPKTime = p.getInt("SurveySettings.Survey.RTPKTime", -1);
            _RTPKFixMode = p.getInt("SurveySettings.Survey.RTPKFixMode", 0) == 1 ? RTPKFixMode.COMPARE_FIXED : RTPKFixMode.FIRST_FIX;

            _isUseBluetoothRemoteControl = p.getBoolean("SurveySettings.UseBluetoothRemoteControlControlForSurvey", false);
            _isUseKeyboardForSurvey = p.getBoolean("SurveySettings.UseKeyboardControlForSurvey", false);
            _useVoiceCommands = p.getBoolean("SurveySettings.UseVoiceCommands", false);
            _isLockScreenEnabled = p.getBoolean("SurveySettings.UseVolumeButtonToLockScreenTouch", false);

            // Defaults to index 1. The setter handles the mapping of the index.
            this.setShowSatelliteVariantIndex(p.getInt("SurveySettings.ShowSatelliteVariant",  1));
            this._ts_prism = p.getString("SurveySettings.TS.Prism","");
            this._ts_hi = (double)p.getFloat("SurveySettings.TS.HI",0.0f);
            this._ts_hr = (double)p.getFloat("SurveySettings.TS.HR",0.0f);
            this._ts_hr_const = (double)p.getFloat("SurveySettings.TS.HR_Const",0.0f);
        }

        // Many defaults here are fixed constants rather than current values. A key missing from
        // the file therefore overwrites what preferences just set. For example, IsFileLogging
        // becomes true and PointName becomes "1".
        if (inifile != null) {

            IniFile ini = new IniFile();
            ini.readIniFile(inifile);

            ini.extractIniValue("Settings", "SurveyType", "STATIC");
            String surveyButton = ini.extractIniValue("Settings", "SurveyButton", "POINT");
            this.setSurveyButtonAsString(surveyButton);

            this._isFileLogging = ini.extractIniValueBool("FileLogging", "IsFileLogging", true);
            this._isWriteEventsInNewForm = ini.extractIniValueBool("FileLogging", "WriteEventsInNewForm", false);
            this._fileName = ini.extractIniValue("FileLogging", "FileName", "");
            this._FileLoggingRate = ini.extractIniValueDouble("FileLogging","FileLoggingRate",1.0);
            this._isLogBaseCorrection = ini.extractIniValueBool("FileLogging","IsFileLogBaseCorrections",false);

            this._pointName = ini.extractIniValue("Naming", "PointName", "1");
            this._pointDescription = ini.extractIniValue("Naming", "PointDescription", "");
            this._pointCode = ini.extractIniValue("Naming", "PointCode", "");
            _pointCode = "";

            this._antennaID_base = ini.extractIniValue("Base", "BaseAntennaID", "");
            this._antennaHeight_base = ini.extractIniValueDouble("Base", "BaseAntennaHeight", 2.0);
            this._antennaHeightType_base = ini.extractIniValueInt("Base", "BaseAntennaHeightType", 0) == 0 ? AntennaHeightType.VERTICAL : AntennaHeightType.SLANT;
            // The ini key names are not the same strings as the preference keys. Here the ini key
            // is BaseVerticalHeightOffset, while the preference key is
            // BaseAntennaVerticalHeightOffset. Renaming either stops files written with the old
            // name from being read.
            this._antennaVerticalHeightOffset_base = ini.extractIniValueDouble("Base", "BaseVerticalHeightOffset", _antennaVerticalHeightOffset_base);
            this._antennaUseVerticalHeightOffset_base = ini.extractIniValueBool("Base", "BaseUseVerticalHeightOffset", true);

            this._antennaID_rover = ini.extractIniValue("Rover", "RoverAntennaID", "");
            this._antennaHeight_rover = ini.extractIniValueDouble("Rover", "RoverAntennaHeight", 2.0);
            this._antennaHeightType_rover = ini.extractIniValueInt("Rover", "RoverAntennaHeightType", 0) == 0 ? AntennaHeightType.VERTICAL : AntennaHeightType.SLANT;
            this._antennaVerticalHeightOffset_rover = ini.extractIniValueDouble("Rover", "RoverVerticalHeightOffset", _antennaVerticalHeightOffset_rover);
            this._antennaUseVerticalHeightOffset_rover = ini.extractIniValueBool("Rover", "RoverUseVerticalHeightOffset", true);

            this._occupationTimeRTK = ini.extractIniValueInt("Survey", "OccupationTimeRTK", 10);
            // Defaults are 10 for RTK and 3600 for PP.
            this._occupationTimePP = ini.extractIniValueInt("Survey", "OccupationTimePP", 3600);

            // The default is 0, which is FIXED_ONLY. It is not the current filter, unlike the
            // preferences read.
            int prevMode = ini.extractIniValueInt("Survey", "EpochFilter", 0);
            if (prevMode == 2) this._useEpochs = EpochFilter.ALL;
            else if (prevMode == 1) this._useEpochs = EpochFilter.FLOAT_DGPS;
            else if (prevMode == 0) this._useEpochs = EpochFilter.FIXED_ONLY;

            this._trajectoryLengthFilter = (float) ini.extractIniValueDouble("Survey", "TrajectoryLengthFilter", 0.0);
            this._trajectoryAsPoints = ini.extractIniValueBool("Survey", "TrajectoryVertexesAsPoints", _trajectoryAsPoints);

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
            // The key text must stay exactly as written. Otherwise existing ini files lose this
            // value and it falls back to 20.0, or to 5.0 on the next line.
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


            prevMode = ini.extractIniValueInt("Stakeout", "EpochFilterForLongDistanceStakeout", 1);
            if (prevMode == 2) this._useEpochsForLongDistanceStakeout = EpochFilter.ALL;
            else if (prevMode == 1) this._useEpochsForLongDistanceStakeout = EpochFilter.FLOAT_DGPS;
            else if (prevMode == 0) this._useEpochsForLongDistanceStakeout = EpochFilter.FIXED_ONLY;

            this._isAutoTargetMode = ini.extractIniValueBool("Stakeout", "TargetModeAuto", false);
            // Here only 1 gives NORTH_UP and every other value gives COURSE_UP, so SUN_UP cannot
            // come from an ini file.
            this._stakeoutOrientation = ini.extractIniValueInt("Stakeout", "NorthType", 0) == 1 ? NorthType.NORTH_UP : NorthType.COURSE_UP;
            // Only a stored 1 gives GEODETIC. The default 0 gives MAGNETIC.
            this._stakeoutAzimuthType = ini.extractIniValueInt("Stakeout", "AzimuthType", 0) == 1 ? AzimuthType.GEODETIC : AzimuthType.MAGNETIC;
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
            // This value is not read from the file. Every ini restore resets it to 0.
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

            // A new five-slot array replaces any previous one. Keys "1".."5" map to indexes 0..4,
            // and a missing key leaves "".
            _lastAntennas = new String[5];
            _lastAntennas[0] = ini.extractIniValue("Antennas", "1", "");
            _lastAntennas[1] = ini.extractIniValue("Antennas", "2", "");
            _lastAntennas[2] = ini.extractIniValue("Antennas", "3", "");
            _lastAntennas[3] = ini.extractIniValue("Antennas", "4", "");
            _lastAntennas[4] = ini.extractIniValue("Antennas", "5", "");

            this._surveyStakeoutOnMap = ini.extractIniValueBool("SurveyControls", "SurveyStakeoutOnMap", true);

            String str = ini.extractIniValue("SurveyControls", "SurveyControlOrientation", "BOTTOM");
            // Only the exact, case-sensitive string "TOP" puts controls on top. Anything else,
            // including a missing key, gives SURVEY_ON_BOTTOM.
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

            // The list is rebuilt from scratch each time.
            this._additionalViewIndexes = new ArrayList<String>();
            // Keys "0".."14" are read in order, so at most 15 entries come back. Empty or missing
            // keys are skipped, which compacts the list. For example, keys 0, 3 and 7 give a list
            // of three with their order kept.
            for (int ix = 0; ix < 15; ix++) {
                String idx = ini.extractIniValue("AdditionalViews", "" + ix, "");
                if (idx != null && idx.length() > 0) this._additionalViewIndexes.add(idx);
            }


            // Defaults to 6.
            this._additionalIndexesOnScreen = ini.extractIniValueInt("AdditionalViews", "CountOnScreen", 6);

            this._stakeoutInfoDetails = ini.extractIniValueInt("Stakeout", "InfoDetails", 0) == 0 ? StakeoutInfoDetails.ALL : StakeoutInfoDetails.ALONG_ACROSS_ONLY;
            this._stakeoutInfoTextSize = ini.extractIniValueInt("Stakeout", "InfoTextSize", _stakeoutInfoTextSize);
            this._stakeoutInfoTextLabels = ini.extractIniValueInt("Stakeout", "InfoTextLabels", _stakeoutInfoTextLabels);
            this._stakeoutViewPlusMinus = ini.extractIniValueBool("Stakeout", "StakeouWithPlusMinus", _stakeoutViewPlusMinus);
            _dnde_alongacross = ini.extractIniValueInt("Stakeout", "DNDEAlongAcross", _dnde_alongacross == NE_AlongAcross.dNdE ? 1 : 2) == 2 ? NE_AlongAcross.ALONG_ACROSS : NE_AlongAcross.dNdE;

            // SurveyDebug state is static, so this changes debug output for the whole process, not
            // just this object.
            SurveyDebug.setShouldWriteSurveyDebug(ini.extractIniValueBool("DebugSurvey", "isOn", false));
            // The default is the current level, so a missing key keeps it.
            SurveyDebug.setSurveyDebugLevel(ini.extractIniValueInt("DebugSurvey", "Level", SurveyDebug.getSurveyDebugLevel()));

            int iv = ini.extractIniValueInt("SurveyIMU", "UseIMU", 0);
            // 2 gives TILT, 1 gives SWING, and any other value gives OFF.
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

            this.setShowSatelliteVariantIndex(ini.extractIniValueInt("Settings", "ShowSatelliteVariant", this.getShowSatelliteVariantIndex()));

        }
        // These checks run after both sources, even when both are null, so stored settings can
        // never enable a feature the branch lacks.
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

        // Always returns true. Failures inside IniFile are not reported here.
        return true;
    }


    /**
     * Stored as 1 for COMPARE_FIXED. Any other stored integer reads back as FIRST_FIX.
     */
    public enum RTPKFixMode {
        FIRST_FIX, COMPARE_FIXED}


    public AntennaHeightType _antennaHeightType_base;
    public double _antennaHeight_base;
    public String _antennaID_base;
    public double _antennaVerticalHeightOffset_base;
    public boolean _antennaUseVerticalHeightOffset_base;
    public AntennaHeightType _antennaHeightType_rover;
    public double _antennaHeight_rover;
    public String _antennaID_rover;
    public double _antennaVerticalHeightOffset_rover;
    public boolean _antennaUseVerticalHeightOffset_rover;
    // Survey
    public String _pointName;
    public String _pointDescription;
    public String _pointCode;
    /**
     * Derived from _is5HzMode: 0.2 when it is set, else 1.0.
     */
    public double _PortLoggingRate;
    public double _FileLoggingRate;

    // survey time
    public int _occupationTimeRTK;
    public int _occupationTimePP;

    public boolean _verifyMode;
    public int _verifyNumberOfEpochsInGroup;
    public int _verifyNumberOfGroups;
    public double _verifyGroupTolerance;
    public double _verifyTolerance;
    public int _verifyNumberOfEpochsToSkipBetweenGroups;

    // logging
    public boolean _isFileLogging;
    public String _fileName;
    public boolean _isLogBaseCorrection;
    public boolean _isWriteEventsInNewForm;

    // 5Hz
    public boolean _is5HzMode;
    public boolean _isLiftAndTiltMode;

    public float _trajectoryLengthFilter;

    // Sigma filter
    public double _rejectHRMS;
    public double _rejectVRMS;
    public double _rejectPDOP;

    // Height filter
    public double _heightFilterHeight;
    public double _heightFilterHeightCWS;
    public double _heightFilterRange;

    public boolean _isShowCompassLevels = false;
    public boolean _isShowV6Engines = true;

    public boolean _isUseCompassLevelsReceiver;
    public boolean _isUseCompassLevelsController;
    public boolean _isDoPositionCorrectionByLevels;
    public boolean _isRejectEpochsByLevels = false;

    public float _maximumCorrectedTiltAngle;
    public float _maximumUncorrectedTiltAngle;

    public boolean _isCodeRequired;

    // RTK
    public ReceiverWorkThread.CSFromVRS _isUseCSFromVRS;
    public boolean _isMultiRTKMode;
    public int _minimalNumberOfRTKEngines;
    public boolean _isDetectBaseMovement;
    public boolean _isDetectRoverMovement;
    public double _hybridRTKTime;

    // RTPK time
    public int _RTPKTime;
    public RTPKFixMode _RTPKFixMode;

    // epochs
    public EpochFilter _useEpochs;
    public EpochFilter _useEpochsForLongDistanceStakeout;

    public boolean _isKeepDescriptionsAfterSurvey;
    public boolean _offset_right;

    // Survey Controls Layout
    public SurveyControlOrientation _surveyControlOrientation;
    public int _surveyButtonColor;
    public boolean _showNameView;
    public boolean _showDescriptionView;
    public boolean _expandDescriptionView;
    public boolean _showCodeView;
    public boolean _showMoreSurveyControls;
    public boolean _showAditionalView;
    public boolean _translucentControls;
    public boolean _isHandleGestures;
    /**
     * Holds at most 15 non-empty entries. It is replaced only when an ini file is read.
     */
    public ArrayList<String> _additionalViewIndexes;
    public int _additionalIndexesOnScreen;

    // Stakeout
    public boolean _isAutoTargetMode = false;

    public NorthType _stakeoutOrientation = NorthType.NORTH_UP;

    public AzimuthType _stakeoutAzimuthType = AzimuthType.GEODETIC;

    public boolean _isAutoApplyStakeout = false;

    public CourseSource _stakeoutCourseSource = CourseSource.VELOCITY;

    public boolean _isAudioStakeoutEnabled = false;
    public boolean _isConfirmPointSurvey = false;
    public boolean _isConfirmPointStakeout = true;

    public StakeoutInfoDetails _stakeoutInfoDetails;
    public int _stakeoutInfoTextSize;
    public int _stakeoutInfoTextLabels;
    public NE_AlongAcross _dnde_alongacross;
    public boolean _stakeoutViewPlusMinus;
    public boolean _surveyStakeoutOnMap;

    // imu
    public IMUMode _useIMU;
    public boolean _debugIMU;
    public boolean _startStopRawFileIMU;
    public boolean _imuAutoStop;

    public boolean _isLockScreenEnabled;
    public boolean _useVoiceCommands;
    public boolean _isUseBluetoothRemoteControl;
    public boolean _isUseKeyboardForSurvey;

    // LINE TARGET
    public StakeoutLineMethod _stakeoutLineMethod = StakeoutLineMethod.TWO_POINTS;
    public double _target_line_distance = 0.0;
    public double _target_line_azimuth = 0.0;
    public double _target_line_slope = 0.0;
    public boolean _hasOffsets = true;
    public double _target_line_along = 0.0;
    public double _target_line_accross = 0.0;

    // SURFACE TARGET

    public String _target_surface_name_prefix;

    // ANTENNAS
    public String[] _lastAntennas;

    // Trajectory vertexes as points
    public boolean _trajectoryAsPoints = false;

    public String _ts_prism = "";
    public double _ts_hi = 0.0;
    public double _ts_hr = 0.0;
    public double _ts_hr_const = 0.0;
    public boolean _ts_rotate_icon = false;
}
