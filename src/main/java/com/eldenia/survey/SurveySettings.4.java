package com.eldenia.survey;

import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.SurveyDebug;
import java.util.ArrayList;

/**
 * Mutable holder for survey, stakeout and logging preferences. Fields are public and read or
 * written directly by callers; settingsToTextForIni turns the current values into INI-style text.
 */
public class SurveySettings {

    public boolean _isCodeRequired;
    public int _RTPKTime;
    public RTPKFixMode _RTPKFixMode;
    public boolean _offset_right;

    public String _ts_prism = "";
    public double _ts_hi = 0;
    public double _ts_hr = 0;
    public double _ts_hr_const = 0;
    public boolean _trajectoryAsPoints = false;
    public boolean _isShowCompassLevels = false;
    public boolean _isRejectEpochsByLevels = false;
    public boolean _isShowV6Engines = true;
    public double _target_line_distance = 0d;
    public double _target_line_azimuth = 0d;
    public double _target_line_slope = 0d;
    public SelectedPoint _target_line1 = null;
    public SelectedPoint _target_line2 = null;
    public boolean _hasOffsets = true;
    public double _target_line_along = 0;
    public double _target_line_accross = 0;
    public boolean _isAutoTargetMode = false;
    public NorthType _stakeoutOrientation = NorthType.NORTH_UP;
    public AzimuthType _stakeoutAzimuthType = AzimuthType.GEODETIC;
    public CourseSource _stakeoutCourseSource = CourseSource.VELOCITY;
    public boolean _isAutoApplyStakeout = false;
    public boolean _isAudioStakeoutEnabled = false;
    public boolean _isConfirmPointSurvey = false;
    public boolean _isConfirmPointStakeout = true;
    public StakeoutInfoDetails _stakeoutInfoDetails;
    public NE_AlongAcross _dnde_alongacross;
    public boolean _stakeoutViewPlusMinus;
    public int _stakeoutInfoTextSize;
    public int _stakeoutInfoTextLabels;
    public ReceiverWorkThread.CSFromVRS _isUseCSFromVRS;
    public boolean _is5HzMode;
    public boolean _verifyMode;
    public int _verifyNumberOfEpochsInGroup;
    public int _verifyNumberOfGroups;
    public double _verifyGroupTolerance;
    public double _verifyTolerance;
    public boolean _isLiftAndTiltMode;
    public boolean _isMultiRTKMode;
    public int _minimalNumberOfRTKEngines;
    public boolean _isDetectBaseMovement;
    public boolean _isDetectRoverMovement;
    public double _hybridRTKTime;
    public boolean _isKeepDescriptionsAfterSurvey;
    public IMUMode _useIMU;
    public SurveyControlOrientation _surveyControlOrientation;
    public int _surveyButtonColor;
    public StakeoutLineMethod _stakeoutLineMethod = StakeoutLineMethod.TWO_POINTS;
    public boolean _showNameView;
    public boolean _showDescriptionView;
    public boolean _expandDescriptionView;
    public boolean _showCodeView;
    public boolean _showMoreSurveyControls;
    public boolean _showAditionalView;
    public boolean _translucentControls;
    public boolean _surveyStakeoutOnMap;
    public boolean _isHandleGestures;
    public boolean _debugIMU;
    public boolean _startStopRawFileIMU;
    public boolean _imuAutoStop;
    public int _additionalIndexesOnScreen;
    public ArrayList<String> _additionalViewIndexes;
    public boolean _isLockScreenEnabled;
    public boolean _useVoiceCommands;
    public boolean _isFileLogging;
    public boolean _isLogBaseCorrection;
    public boolean _isWriteEventsInNewForm;
    public String _fileName;
    public String _pointName;
    public String _pointDescription;
    public String _antennaID_base;
    public double _antennaHeight_base;
    public AntennaHeightType _antennaHeightType_base;
    public double _antennaVerticalHeightOffset_base;
    public boolean _antennaUseVerticalHeightOffset_base;
    public String _antennaID_rover;
    public double _antennaHeight_rover;
    public AntennaHeightType _antennaHeightType_rover;
    public double _antennaVerticalHeightOffset_rover;
    public boolean _antennaUseVerticalHeightOffset_rover;
    public double _FileLoggingRate;
    public int _occupationTimePP;
    public int _occupationTimeRTK;
    public EpochFilter _useEpochs;
    public EpochFilter _useEpochsForLongDistanceStakeout;
    public String _pointCode;
    public double _rejectHRMS;
    public double _rejectVRMS;
    public double _rejectPDOP;
    public double _heightFilterHeight;
    public double _heightFilterHeightCWS;
    public double _heightFilterRange;
    public float _trajectoryLengthFilter;
    public boolean _isAntennaSet_base;
    public boolean _isAntennaSet_rover;
    public boolean _isUseCompassLevelsReceiver;
    public boolean _isUseCompassLevelsController;
    public boolean _isDoPositionCorrectionByLevels;
    public float _maximumCorrectedTiltAngle;
    public float _maximumUncorrectedTiltAngle;
    public SelectedPoint _target;
    public SelectedPoint _target_point;
    public String _target_surface_name_prefix;
    public boolean _isUseBluetoothRemoteControl;
    public boolean _isUseKeyboardForSurvey;
    public String[] _lastAntennas;

    /**
     * Builds the whole INI text with sections in a fixed order. Enum settings are written as small
     * integer codes, and each mapping tests for one or two named values and sends every other
     * value, null included, to the remaining code. Most flags are written as 1 or 0, but
     * IsFileLogBaseCorrections, WriteEventsInNewForm, KeepDescriptionAfterSurvey, HasOffsets and
     * SurveyStakeoutOnMap are concatenated booleans and come out as "true" or "false". Doubles use
     * Java's default formatting, so 1 becomes "1.0" and 0.0001 becomes "1.0E-4". Key names,
     * including spellings such as "Titl", "Stakeou" and the "Aditional" field, are the stored
     * format: renaming a key writes text that earlier files do not contain.
     */
    public String settingsToTextForIni() {
        String result = "";
        String sURLS = "";
        int k = 1;
        // _additionalViewIndexes must be non-null here or the loop throws. Null and empty entries
        // are skipped and the numbering stays contiguous, so ["a", "", "b"] gives "1=a\n2=b\n".
        // Every written entry ends with its own newline.
        for (String item : _additionalViewIndexes) {
            if (item != null && item.length() > 0) {
                sURLS += k + "=" + item + "\n";
                ++k;
            }
        }
        // The first section has no leading newline, so the text opens directly with the [Settings]
        // header. Later sections start with "\n\n" to close the previous key line and leave one
        // blank line.
        result += "[Settings]\n" + "SurveyButton=" + getSurveyButtonAsString() +
                "\nShowSatelliteVariant=" + getShowSatelliteVariantIndex();

            // A null file name is written as an empty value instead of the text "null".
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

            // Occupation times, verify counts, RTPKTime and MinimalNumberOfRTKEngines are written
            // as plain ints.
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

            // Each key guards every link of its chain, so a null target, data source, name or
            // coordinate writes an empty value and the key set stays the same. X holds the
            // northing n(), Y the easting e() and Z the height h(). The three target sections
            // below use the same layout.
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

            // Unlike [Target], [TargetLine1] and [TargetLine2], this section writes no
            // TargetCoordinateEpoch key.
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

            result	+="\n\n[Stakeout]\n"+
                    "TargetModeAuto="+(_isAutoTargetMode?1:0)+
                    "\nNorthType="+((_stakeoutOrientation==NorthType.NORTH_UP)?1:0)+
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

            // UseCSFromVRS writes 1 only for RTCM3. The reference frame and RTCM3 CSID come from
            // the ConvertAndFormat singleton, not from this object. Each getter is called twice,
            // once for the null check and once for the guid.
            result	+="\n\n[CSFromVRS]\n"+
                    "UseCSFromVRS="+((_isUseCSFromVRS==ReceiverWorkThread.CSFromVRS.RTCM3) ? 1 : 0)+
                    "\nReferenceFrame="+(ConvertAndFormat.getInstance().getReferenceFrame()!=null ? ConvertAndFormat.getInstance().getReferenceFrame().guid : "")+
                    "\nRTCM3CSID="+(ConvertAndFormat.getInstance().getRTCM3CSID()!=null ? ConvertAndFormat.getInstance().getRTCM3CSID().guid : "");

            // Always writes exactly five keys. Slots beyond the array length, or every slot when
            // the array is null, get empty values, and entries past the fifth are not written.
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

            // sURLS already ends each entry with a newline, and CountOnScreen adds one of its own,
            // so the text ends in a newline even when the list is empty.
            result	+="\n\n[AdditionalViews]\n"+
                    "CountOnScreen="+_additionalIndexesOnScreen+"\n"+sURLS;

            // A single leading newline is used here because the previous section already ends with
            // one. This still leaves exactly one blank line. The values come from SurveyDebug's
            // state, not from fields of this object.
            result	+="\n[DebugSurvey]\n"+
                    "isOn="+(SurveyDebug.shouldWriteSurveyDebug() ? 1:0)+
                    "\nLevel="+SurveyDebug.getSurveyDebugLevel();

            // The header's newline is written before the first key, which gives the same shape as
            // the other sections.
            result	+="\n\n[Control]"+
                    "\nUseBluetoothRemoteControl="+(this._isUseBluetoothRemoteControl ? "1" : "0")+
                    "\nUseKeyboardForSurvey="+(this._isUseKeyboardForSurvey ? "1" : "0")+
                    "\nUseVoiceCommands="+(this._useVoiceCommands ? "1" : "0")+
                    "\nUseVolumeButtonToLockScreenTouch="+(this._isLockScreenEnabled ? "1" : "0");

            // The text ends with the last key line plus two blank lines.
            result	+="\n\n\n";

            return result;
    }
}
