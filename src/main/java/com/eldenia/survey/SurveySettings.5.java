package com.eldenia.survey;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.communication.LevelQ;

import java.io.File;
import java.util.ArrayList;

public class SurveySettings {


    //Epoch and correction filter
    public enum EpochFilter {
        FIXED_ONLY, FLOAT_DGPS, ALL
    }

    public enum AntennaHeightType {VERTICAL, SLANT}

    public String _pointName;

    public String _antennaID_base;
    public double _antennaHeight_base;
    public AntennaHeightType _antennaHeightType_base;
    public boolean _antennaUseVerticalHeightOffset_base;

    public String _antennaID_rover;
    public double _antennaHeight_rover;
    public AntennaHeightType _antennaHeightType_rover;
    public boolean _antennaUseVerticalHeightOffset_rover;

    public double _FileLoggingRate;
    public boolean _verifyMode;

    public int _occupationTimePP;
    public int _occupationTimeRTK;

    public EpochFilter _useEpochs;
    public EpochFilter _useEpochsForLongDistanceStakeout;

    public double _rejectHRMS;
    public double _rejectVRMS;
    public double _rejectPDOP;

    public double _hybridRTKTime;
    public int _RTPKTime;

    public boolean _useHeightFilter = false;
    public double _heightFilterHeight;
    public double _heightFilterRange;

    public boolean _isUseCompassLevelsReceiver;
    public boolean _isUseCompassLevelsController;
    public boolean _isShowCompassLevels = false;
    public boolean _isRejectEpochsByLevels = false;
    public float _maximumUncorrectedTiltAngle;
    public float _maximumCorrectedTiltAngle;
    public boolean _isDoPositionCorrectionByLevels;
    public boolean _isShowV6Engines = true;

    public File NewSurveySettingsFile(){
        return new File(FileFunctions.getSettingsFolder(), "SurveySettings.ini");
    }

    public String styleName;

    /**
     * An empty styleName is replaced in the field itself, not only for this call, and ".ini" is
     * appended when it is missing.
     */
    public File SurveySettingsStyleFile(){
        if (styleName == null || styleName.length()==0)
            styleName = "Default Settings";
        String fileName = styleName;
        if (!fileName.endsWith(".ini"))
            fileName += ".ini";
        return new File(FileFunctions.getSurveySettingsFolder(), fileName);
    }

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
        // replace removes every ".ini" in the name, not only a trailing one.
        styleName = lastSurveySettingName.replace(".ini", "");
    }

    /**
     * This writes the same section and key that loadLastSurveySettingsFileName reads. An empty
     * name is stored as "Default Settings". The return value is the result of saving the text
     * file.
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


    //Files
    public String _fileName;
    public ArrayList<ReceiverFileInfo> _receiverFiles;

    public enum ReceiverFileCheck {OK, EMPTY, TOO_LONG, WRONG_CHAR}

    /**
     * With a non-empty list, the newest entry by filetime seeds the name; otherwise the seed is
     * "log2". The seed is then advanced until no receiver file has that name, and the result
     * becomes both the file name and the point name.
     */
    public void setReceiverFilesAndGenerateNextFileName(ArrayList<ReceiverFileInfo> receiverFiles) {

        String filename = "log2";

        if (receiverFiles != null && receiverFiles.size() > 0) {
            _receiverFiles = receiverFiles;

            ReceiverFileInfo lastInfo = null;
            for (ReceiverFileInfo fi : _receiverFiles) {
                if (fi == null)
                    continue;
                if (lastInfo == null)
                    lastInfo = fi;
                if (lastInfo != null && fi.filetime.compareTo(lastInfo.filetime) > 0)
                    lastInfo = fi;
            }
            filename = lastInfo.filename;
        }

        while (isReceiverFileExist(filename))
            filename = generateNextFileName(filename);

        _fileName = filename;
        _pointName = filename;
    }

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
     * The limit of 31 characters and this forbidden set are shared with correctFileName, so both
     * must be changed together.
     */
    public ReceiverFileCheck isReceiverFileNameCorrect(String filename) {
        if (filename == null || filename.length() == 0)
            return ReceiverFileCheck.EMPTY;

        if (filename.length() > 31)
            return ReceiverFileCheck.TOO_LONG;

        for (int i=0; i<" ,{}()@&\"/\\:<>".length();++i){
            if (filename.indexOf(" ,{}()@&\"/\\:<>".charAt(i))!=-1)
                return ReceiverFileCheck.WRONG_CHAR;
        }

        return ReceiverFileCheck.OK;
    }

    /**
     * The filename must not be null. The name is cut to 31 characters and each character from the
     * forbidden set becomes '_', so "a b:c" becomes "a_b_c". The result passes
     * isReceiverFileNameCorrect unless it is empty.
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
     * The generated name goes through correctFileName, so growth from NameGenerator cannot push it
     * past 31 characters.
     */
    public static String generateNextFileName(String lastName) {


        if (lastName == null || lastName.length() == 0)
            return "log";

        lastName = NameGenerator.generateNextName(lastName);

        lastName = correctFileName(lastName);

        return lastName;
    }

    /**
     * An empty name gives "1". Total-station devices use the TS naming in JobDB, and every other
     * device uses the general point naming.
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
     * Out-of-range positions give an empty string instead of throwing.
     */
    public String antennaIdByPosition(int position) {
        String[] ids = antennaIDs();
        return (position >= 0 && position < ids.length) ? ids[position] : "";
    }

    public int getLogginRatePosition() {
        return findIndexForDoubleValue(_FileLoggingRate, loggingRates());
    }

    /**
     * The maximum rate is static, so it is shared by every instance and selects the list that
     * loggingRates returns.
     */
    public static int _maxLogRateHz = 1;
    public static void setMaxLogRate(int maxLogRateHz){
        _maxLogRateHz = maxLogRateHz;
    }

    /**
     * Each list starts at the interval 1/_maxLogRateHz seconds, so 100 Hz gives 0.01 and 20 Hz
     * gives 0.05. A maximum rate not listed here falls back to the 1 Hz list. Most literals are
     * floats widened to double, so 0.02f becomes about 0.0199999996.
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
     * NaN signals an out-of-range position, and setLoggingRateByPosition then leaves the rate
     * unchanged.
     */
    public double getLoggingRateByPosition(int position) {
        double[] rates = loggingRates();
        return (position >= 0 && position < rates.length) ? rates[position] : Double.NaN;
    }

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
     * Values are in seconds, for example 2 * 3600 = 7200. The stored setting is the value, while
     * the UI works with its index, so reordering entries changes which position is shown.
     */
    public static int[] occupationTimesPP() {
        return new int[]{60, 120, 180, 300, 600, 900, 1200, 1800, 2700, 3600, 2 * 3600, 3 * 3600, 4 * 3600, 5 * 3600, 6 * 3600, 8 * 3600, 10 * 3600, 12 * 3600, 15 * 3600, 18 * 3600, 24 * 3600, 36 * 3600, 48 * 3600, -1};
    }

    public static int[] occupationTimesRTK() {
        return new int[]{-1, 1, 2, 3, 5, 10, 15, 20, 30, 45, 60, 100, 120, 180, 200, 300, 500};
    }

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

    public int getHybridRTKTimePosition() {
        return findIndexForDoubleValue(_hybridRTKTime, hybridRTKTimes());
    }

    /**
     * Values are in seconds and the list is not sorted. 10, 30 and 60 come after 7200, so
     * positions do not follow duration order.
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

    public static int[] RTPKTimes() {
        return new int[]{-1, 10, 20, 30, 60, 90, 120, 150, 180, 240};
    }

    /**
     * An out-of-range position gives -1, the same value as position 0.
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
     * Verify mode overrides the chosen filter and accepts only type 4. FLOAT_DGPS accepts types
     * above 1, and ALL accepts types above 0, so type 0 is always rejected.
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
     * An epoch passes if either the general filter or the stakeout filter accepts it, so this
     * check is never stricter than isEpochOkBySolutionType.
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
     * A threshold below 1e-3 disables the check. Otherwise the value must be strictly below it.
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
     * Thresholds below 1e-2 disable the check. The two values are combined as sqrt(a*a + b*b), so
     * 3 and 4 give 5, and that passes only if the limit is above 5.
     */
    public boolean isEpochOkByPDOP(double dov1, double dov2) {

        if (_rejectPDOP >= 1e-2) {
            return Math.sqrt(dov1 * dov1 + dov2 * dov2) < _rejectPDOP;
        }

        return true;
    }

    /**
     * The accepted band is open. For height 100 and range 0.5, only heights strictly between 99.5
     * and 100.5 pass.
     */
    public boolean isEpochOkByHeightFilter(double height) {
        if (_useHeightFilter) {

            return Math.abs(_heightFilterHeight - height) < _heightFilterRange;
        }

        return true;
    }

    public int getUseEpochPosition() {

        if (_useEpochs == EpochFilter.FIXED_ONLY)
            return 0;

        if (_useEpochs == EpochFilter.FLOAT_DGPS)
            return 1;

        return 2;
    }

    /**
     * Positions 0, 1 and 2 mirror getUseEpochPosition. Any other position selects ALL.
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

    public float _trajectoryLengthFilter;

    public double getTrajectoryLengthFilter() {
        return _trajectoryLengthFilter;
    }

    /**
     * The value is stored as a float, so precision beyond float is lost on the way back.
     */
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
     * Controller levels are used whenever that flag is set, whatever the receiver flag says. An
     * epoch without level data is accepted.
     */
    public boolean isEpochOkByTilt(GPSEpoch epoch) {

        LevelQ lq = isUseCompassAndLevelsFromController() ? epoch.levelq_controller : epoch.levelq_receiver;

        if (lq == null || lq.hasQ == false)
            return true;

        double angleRad = lq.getMaxInclination();
        double angleDeg = DEG2RAD.Rad2Deg(Math.abs(angleRad));
        // With position correction on, an epoch whose |maxW| exceeds 1.1 is rejected before the
        // angle is compared. The tilt limits are in degrees and the comparison is strict.
        if (_isDoPositionCorrectionByLevels && Math.abs(lq.maxW) > 1.1)
            return false;
        else if (_isDoPositionCorrectionByLevels)
            return angleDeg < _maximumCorrectedTiltAngle;
        else
            return angleDeg < _maximumUncorrectedTiltAngle;
    }

    /**
     * This is a substring match, not equality, so the first array entry that contains the value
     * wins. With no match the result is 0.
     */
    public static int findIndexForStringValue(String value, String[] array) {

        for (int i = 0; i < array.length; ++i) {
            if (array[i].indexOf(value) >= 0)
                return i;
        }
        return 0;
    }

    /**
     * The 1e-3 tolerance lets a stored rate match a float-widened table entry, for example
     * 0.0199999996 against 0.02. With no match the result is 0, the first entry.
     */
    public static int findIndexForDoubleValue(double value, double[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (Math.abs(array[i] - value) < 1e-3)
                return i;
        }
        return 0;
    }

    /**
     * An unknown stored value maps to index 0, which is 60 s for the PP list and -1 for the RTK
     * list.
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
}
