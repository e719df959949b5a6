package com.eldenia.survey;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Survey and stakeout settings, stored in shared preferences and in INI style files.
 */
public class  SurveySettings {

    /**
     * Written only inside synchronized methods; volatile lets unsynchronized reads of the field
     * see the latest instance.
     */
    public static volatile SurveySettings _instance;

    public String               _pointName;
    public String               _pointDescription;
    public String               _pointCode;
    public String               _antennaID_base;
    public double               _antennaHeight_base;
    public double               _antennaVerticalHeightOffset_base;
    public boolean              _antennaUseVerticalHeightOffset_base;

    public String               _antennaID_rover;
    public double               _antennaHeight_rover;
    public AntennaHeightType    _antennaHeightType_rover;
    public double               _antennaVerticalHeightOffset_rover;
    public boolean              _antennaUseVerticalHeightOffset_rover;

    public boolean              _isShowCompassLevels = false;
    public boolean              _isRejectEpochsByLevels = false;
    public boolean              _isShowV6Engines = true;

    public boolean              _isUseCompassLevelsReceiver;
    public boolean              _isUseCompassLevelsController;
    public boolean              _isDoPositionCorrectionByLevels;

    public float                _maximumCorrectedTiltAngle;
    public float                _maximumUncorrectedTiltAngle;


    public boolean              _isFileLogging;
    public boolean              _isLogBaseCorrection;
    public String               _fileName;
    public double               _FileLoggingRate;
    public boolean              _isWriteEventsInNewForm;

    public boolean              _verifyMode;
    public int                  _verifyNumberOfEpochsInGroup;
    public int                  _verifyNumberOfGroups;
    public double               _verifyGroupTolerance;
    public double               _verifyTolerance;

    public int                  _occupationTimeRTK;
    public int                  _occupationTimePP;
    public EpochFilter          _useEpochs;                     // epoch type for single point RTK solution
    public EpochFilter          _useEpochsForLongDistanceStakeout;                     // epoch type for long distance stakeout
    public double               _rejectPDOP;
    public double               _rejectHRMS;
    public double               _rejectVRMS;

    public double               _heightFilterHeightCWS;
    public double               _heightFilterHeight;
    public double               _heightFilterRange;             // range for height filter
    public float                _trajectoryLengthFilter;
    public boolean              _isLiftAndTiltMode;             // whether survey mode is lift/tilt
    public boolean              _isMultiRTKMode;
    public int                  _minimalNumberOfRTKEngines;
    public boolean              _debugIMU;
    public boolean              _isLockScreenEnabled;
    public boolean              _useVoiceCommands;
    public boolean              _isUseBluetoothRemoteControl;   // whether to use remote control bluetooth
    public boolean              _isUseKeyboardForSurvey;
    public int                  _RTPKTime;
    public RTPKFixMode          _RTPKFixMode;
    public boolean              _isConfirmPointSurvey = false;

    public boolean              _is5HzMode;
    public boolean              _isAutoTargetMode = false;
    /**
     * These initializers are the defaults until restoreSettings or a style file replaces them.
     */
    public NorthType            _stakeoutOrientation = NorthType.NORTH_UP;
    public AzimuthType          _stakeoutAzimuthType = AzimuthType.GEODETIC;
    public CourseSource         _stakeoutCourseSource = CourseSource.VELOCITY;
    public boolean              _isAutoApplyStakeout = false;
    public boolean              _isAudioStakeoutEnabled = false;
    public boolean              _isConfirmPointStakeout = true;
    public StakeoutInfoDetails  _stakeoutInfoDetails;
    public boolean              _stakeoutViewPlusMinus;
    public int                  _stakeoutInfoTextSize;
    public int                  _stakeoutInfoTextLabels;
    public NE_AlongAcross       _dnde_alongacross;

    /** Stakeout line definition - two points or point and azimuth */
    public StakeoutLineMethod   _stakeoutLineMethod = StakeoutLineMethod.TWO_POINTS;

    public boolean              _offset_right;                  // Offset to the right (true) or left side (false)

    public boolean _isDetectBaseMovement;
    public boolean _isDetectRoverMovement;
    public double _hybridRTKTime;

    /** Name of INI file (without extension) */
    public String styleName;

    /**
     * Persisted values come from CourseSourceToInt, not from ordinal(), so adding a constant here
     * does not shift stored codes unless that mapping changes.
     */
    public enum CourseSource
    {
        NOTHING,
        VELOCITY,
        COMPASS,
        VELOCITY_AND_COMPASS,
        ANDROID
    };

    public enum AzimuthType
    {
        MAGNETIC,
        GEODETIC
    }

    public enum NorthType
    {
        NORTH_UP,
        COURSE_UP,
        SUN_UP
    };

    public enum StakeoutLineMethod
    {
        TWO_POINTS,
        POINT_AND_AZIMUTH
    };


    /**
     * Every constant has a case, so -1 is reached only if a constant is added without one; a null
     * argument throws NullPointerException at the switch.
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
     * This is the inverse of CourseSourceToInt for 0..4; any other value, including -1, becomes
     * NOTHING.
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
        // Unknown codes fall back to NOTHING rather than throwing.
        return CourseSource.NOTHING;
    }

    /**
     * Lazily creates one shared instance; the lock makes concurrent first calls see the same
     * object.
     */
    public static synchronized SurveySettings getInstance() {
        if (_instance == null) {
            _instance = new SurveySettings();
        }
        return _instance;
    }

    /**
     * The next getInstance call builds a fresh object with field defaults, not the previously
     * loaded values.
     */
    public static synchronized void freeInstance() {
        _instance = null;
    }

    /** Enumerate predefined INI styles - returns file name without extension */
    public static String[] predefinedStyleNames(Context context){
        String[] list = FileFunctions.enumerateFilesInAsset(context,"surveysettings");
        // An empty asset list is returned as is.
        if(list.length==0) return list;
        String[] res=new String[list.length];
        // For example, "Rover.ini" becomes "Rover". replace removes every ".ini" in the name, not
        // only the suffix.
        for(int i=0;i<list.length;i++)
            res[i]=list[i].replace(".ini","");
        return res;
    }


    /**
     * Renames leftover .ini.ini files to .ini (deleting them if the .ini already exists),
     * then copies missing default SurveySettings INI files from assets.
     */
    public static void checkAndCopyStandartSurveySettings(Context context) {
        // Without a settings folder nothing is fixed up or copied.
        File folder=FileFunctions.getSurveySettingsFolder();
        if(folder==null)
            return;
        // Fix up .ini.ini files
        String[] files=folder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Only names ending in the doubled extension are picked up; plain .ini files are
                // left alone.
                boolean res=name!=null && name.endsWith(".ini.ini");
                return res;
            }
        });
        if(files!=null){
            for(String file:files){
                File f1=new File(folder,file);
                // For example, "Base.ini.ini" maps to "Base.ini".
                File f2=new File(folder,file.replace(".ini.ini",".ini"));
                if(f1.exists()){
                    // When both names exist, the existing .ini is kept and the doubled copy is
                    // deleted; otherwise the doubled file takes the plain name.
                    if(f2.exists())
                        f1.delete();
                    else
                        f1.renameTo(f2);
                }
            }
        }

        // This runs after the .ini.ini fix-up, so a renamed file already counts as present and is
        // not overwritten by its asset copy.
        String[] list=FileFunctions.enumerateFilesInAsset(context,"surveysettings");
        for (String file : list) {
            File f = new File(folder, file);
            // Existing files are never overwritten, so a style edited on the device keeps its
            // edits; only missing defaults are restored.
            if (!f.exists())
                FileFunctions.copyFileFromAssets(context, "surveysettings/" + file, f);
        }
    }

    /** Enumerate ini-files and strip extension */
    public static String[] enumerateSurveyStyles(){
        File folder=FileFunctions.getSurveySettingsFolder();
        String[] files=folder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".ini");
            }
        });
        // File.list returns null when the folder cannot be listed, and that null is returned to
        // the caller.
        if(files!=null){
            for(int i=0;i<files.length;i++)
                files[i]=files[i].replace(".ini","");

        }
        return files;
    }

    /** Returns settings loaded from given style (INI filename without extension) */
    public static SurveySettings getSurveySettingsForStyle(String filename){
        // Both "X" and "X.ini" are accepted; a null name is passed through unchanged.
        if(filename!=null && filename.endsWith(".ini")) filename=filename.replace(".ini","");
        // This builds a separate object, so loading a style does not change the shared instance.
        SurveySettings ss =new SurveySettings();
        ss.styleName=filename;
        ss.restoreSettings(null,ss.SurveySettingsStyleFile());
        return ss;
    }


    public boolean saveSettings(Context context) {
        // With a null context the preferences are skipped, but the INI files below are still
        // written.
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
            // SharedPreferences has no double type, so the value is narrowed to float; for example
            // 0.1 is stored as roughly 0.100000001.
            editor.putFloat("SurveySettings.FileLogging.FileLoggingRate", (float)_FileLoggingRate);

            // Naming
            editor.putString("SurveySettings.Naming.PointName", _pointName);
            editor.putString("SurveySettings.Naming.PointName", _pointDescription);
            editor.putString("SurveySettings.Naming.PointCode", _pointCode);

            // Base
            editor.putString("SurveySettings.Base.BaseAntennaID", _antennaID_base);
            editor.putFloat("SurveySettings.Base.BaseAntennaHeight", (float)_antennaHeight_base);
            editor.putInt("SurveySettings.Base.BaseAntennaHeightType", _antennaHeightType_rover == AntennaHeightType.VERTICAL ? 0 : 1);
            editor.putFloat("SurveySettings.Base.BaseAntennaVerticalHeightOffset", (float)_antennaVerticalHeightOffset_base);
            editor.putBoolean("SurveySettings.Base.BaseAntennaUseVerticalHeightOffset", _antennaUseVerticalHeightOffset_base);

            // Rover
            editor.putString("SurveySettings.Rover.RoverAntennaID", _antennaID_rover);
            editor.putFloat("SurveySettings.Rover.RoverAntennaHeight", (float)_antennaHeight_rover);
            // VERTICAL is stored as 0 and any other type as 1.
            editor.putInt("SurveySettings.Rover.RoverAntennaHeightType", _antennaHeightType_rover == AntennaHeightType.VERTICAL ? 0 : 1);
            editor.putFloat("SurveySettings.Rover.RoverAntennaVerticalHeightOffset", (float)_antennaVerticalHeightOffset_rover);
            editor.putBoolean("SurveySettings.Rover.RoverAntennaUseVerticalHeightOffset",_antennaUseVerticalHeightOffset_rover);

            // Survey
            editor.putInt("SurveySettings.Survey.OccupationTimeRTK", _occupationTimeRTK);
            editor.putInt("SurveySettings.Survey.OccupationTimePP", _occupationTimePP);
            // Stored codes are FIXED_ONLY=0, FLOAT_DGPS=1 and 2 for anything else, so ALL reads
            // back as 2; any reader must use the same mapping.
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
            // Stored codes are NORTH_UP=0, COURSE_UP=1 and 2 for SUN_UP.
            editor.putInt("SurveySettings.Stakeout.NorthType", (_stakeoutOrientation == NorthType.NORTH_UP) ? 0 : (_stakeoutOrientation == NorthType.COURSE_UP) ? 1 : 2 );
            // This code does not follow declaration order: GEODETIC is stored as 1 and MAGNETIC as
            // 0.
            editor.putInt("SurveySettings.Stakeout.AzimuthType", (_stakeoutAzimuthType == AzimuthType.GEODETIC) ? 1 : 0 );
            editor.putInt("SurveySettings.Stakeout.CourseSource", CourseSourceToInt(_stakeoutCourseSource));
            editor.putBoolean("SurveySettings.Stakeout.AutoApplyStakeout", _isAutoApplyStakeout);
            editor.putBoolean("SurveySettings.Stakeout.ConfirmPointStakeout", _isConfirmPointStakeout);
            editor.putBoolean("SurveySettings.Stakeout.AudioStakeout", _isAudioStakeoutEnabled);
            editor.putBoolean("SurveySettings.Survey.ConfirmPointSurvey", _isConfirmPointSurvey);
            editor.putBoolean("SurveySettings.Survey.FiveHzMode", _is5HzMode);
            // POINT_AND_AZIMUTH is stored as 1 and TWO_POINTS as 0.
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
            // This key is always written as false, whatever the current state.
            editor.putBoolean("SurveySettings.Survey.KeepDescriptionsAfterSurvey", false);
            editor.putBoolean("SurveySettings.Survey.LeftRight", _offset_right);

            // ALL is stored as 0 and any other value as 1.
            editor.putInt("SurveySettings.Stakeout.InfoDetails", (_stakeoutInfoDetails == StakeoutInfoDetails.ALL)? 0 : 1);
            editor.putBoolean("SurveySettings.Stakeout.ViewLineStakeouWithSigns",_stakeoutViewPlusMinus);
            editor.putInt("SurveySettings.Stakeout.InfoTextSize",_stakeoutInfoTextSize);
            editor.putInt("SurveySettings.Stakeout.InfoTextLabels",_stakeoutInfoTextLabels);
            // This code starts at 1: dNdE is stored as 1 and ALONG_ACROSS as 2, never 0.
            editor.putInt("SurveySettings.Stakeout.DNDEAlongAcross",(_dnde_alongacross == NE_AlongAcross.dNdE) ? 1 : 2 );
            editor.putInt("SurveySettings.Stakeout.EpochFilterForLongDistance", (_useEpochsForLongDistanceStakeout == EpochFilter.FIXED_ONLY)? 0 : (_useEpochsForLongDistanceStakeout == EpochFilter.FLOAT_DGPS)? 1 : 2);

            editor.putBoolean("SurveySettings.Survey.DebugIMU",_debugIMU);
            editor.putInt("SurveySettings.Survey.RTPKTime", _RTPKTime);
            // COMPARE_FIXED is stored as 1 and FIRST_FIX as 0.
            editor.putInt("SurveySettings.Survey.RTPKFixMode", (_RTPKFixMode == RTPKFixMode.COMPARE_FIXED) ? 1 : 0);
            editor.putBoolean("SurveySettings.UseBluetoothRemoteControlControlForSurvey", _isUseBluetoothRemoteControl);
            editor.putBoolean("SurveySettings.UseKeyboardControlForSurvey", _isUseKeyboardForSurvey);
            editor.putBoolean("SurveySettings.UseVolumeButtonToLockScreenTouch", _isLockScreenEnabled);
            editor.putBoolean("SurveySettings.UseVoiceCommands", _useVoiceCommands);
            editor.putInt("SurveySettings.ShowSatelliteVariant", getShowSatelliteVariantIndex());
            // commit writes synchronously and blocks the calling thread until the preferences are
            // on disk.
            editor.commit();
        }
        //Save current style
        String txt=settingsToTextForIni();
        // A null or empty style name falls back to "Default Settings" before the style file path
        // is built.
        if(styleName==null || styleName.length()==0)
            styleName="Default Settings";
        saveLastSurveySettingsFileName();

        // Both files are always written, because each call runs before the && is evaluated; the
        // result is true only when both saves succeed.
        boolean res1= TextFile.saveTextFile(NewSurveySettingsFile(),txt);
        boolean res2= TextFile.saveTextFile(SurveySettingsStyleFile(), txt);
        return res1 && res2;
    }


    public enum NE_AlongAcross
    {
        dNdE ,
        ALONG_ACROSS
    };

    /**
     * Persisted as 0 for VERTICAL and 1 for SLANT, so keep that mapping if constants are added.
     */
    public enum AntennaHeightType {
        VERTICAL,
        SLANT
    };

    /**
     * Persisted as 0, 1 and 2 in this order by explicit comparisons, not by ordinal().
     */
    public enum EpochFilter
    {
        FIXED_ONLY,                 // filter only Fixed Integer
        FLOAT_DGPS,                 // filter only - float and DPGS
        ALL                         // include all epochs
    };

    public enum StakeoutInfoDetails
    {
        ALL ,
        ALONG_ACROSS_ONLY
    }

    public enum RTPKFixMode
    {
        FIRST_FIX ,
        COMPARE_FIXED
    }

}
