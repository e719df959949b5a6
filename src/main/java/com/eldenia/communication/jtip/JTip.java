/*
 * Controls a Bluetooth magnetometer tip through one shared instance: it keeps its settings in an
 * ini file, reads calibrated measures and updates its firmware. The constructor sets defaults and
 * then loads the settings file, and every setter writes the whole file again. startCommunication
 * must run first, because it creates the worker thread that every measure and command goes
 * through; disconnect stops it. A command is handed to the worker, and the caller then waits on
 * the returned item for the answer. A firmware upload runs three stages in order: sending pages,
 * comparing checksums and sending the copy command.
 */
package com.eldenia.communication.jtip;

import android.util.Log;

import com.eldenia.communication.BluetoothConnectedDevice;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The settings fields are public; only the setters, setValues, setAddressAndName and
 * setCalibrations write them back to disk at once.
 */
public class JTip extends BluetoothConnectedDevice {
    /**
     * Stored on disk as BYVALUE, BYCHANGE or BYDIFFERENCE, not under the enum constant names.
     */
    public enum SoundType {
        SOUND_BY_VALUE,
        SOUND_BY_CHANGE,
        SOUND_BY_DIFFERENCE
    }
    public enum MagneticSource {
        MAG1,
        MAG2,
        MAG2_PLUS_MAG1,
        MAG2_MINUS_MAG1
    }

    /**
     * Z makes getNormilizedMeasure zero x and y and turn z into a percentage of the calibrated z
     * range.
     */
    public enum AxisMode {
        Z,
        XYZ1,
        XYZ2
    }

    public String _name;
    public String _address;
    public MagneticSource _magneticSource;
    public AxisMode _axisMode;
    /**
     * The five values from _gain to _noToneLessThan live in the [Values] section; this class only
     * stores, returns and saves them.
     */
    public double _gain;
    public double _0Mag;
    public double _minMag;
    public double _maxMag;
    public double _noToneLessThan;
    public SoundType _soundType;
    /**
     * Both calibrations stay null until the settings file is loaded or setCalibrations runs;
     * getNormilizedMeasure applies one only when it is non-null and isCalibrated says so.
     */
    public SmartTipCalibrationData _calibrationMag1;
    public SmartTipCalibrationData _calibrationMag2;
    /**
     * Null until startCommunication and again after disconnect; each method that uses it checks
     * for null first.
     */
    public JTipWorkingThread _threadWork;

    //region SINGLETON
    public volatile static JTip _instance;

    /**
     * A null argument throws NullPointerException in the switch rather than reaching default.
     */
    public static String soundTypeToString(SoundType v) {
        switch (v) {
            case SOUND_BY_VALUE:
                return "BYVALUE";
            case SOUND_BY_CHANGE:
                return "BYCHANGE";
            case SOUND_BY_DIFFERENCE:
                return "BYDIFFERENCE";
            default:
                return "";
        }
    }

    /**
     * Null or unknown text gives SOUND_BY_CHANGE. loadSettingsFromIniFile passes "" as its
     * default, so a file without this key gives BYCHANGE, not the constructor's SOUND_BY_VALUE.
     */
    public static SoundType soundTypeFromString(String v) {
        if(v!=null) {
            if(v.equals("BYVALUE"))
                return SoundType.SOUND_BY_VALUE;
            if(v.equals("BYCHANGE"))
                return SoundType.SOUND_BY_CHANGE;
            if(v.equals("BYDIFFERENCE"))
                return SoundType.SOUND_BY_DIFFERENCE;
        }
        return SoundType.SOUND_BY_CHANGE;
    }

    public static String magneticSourceToString(MagneticSource v) {
        switch (v) {
            case MAG1:
                return "MAG1";
            case MAG2:
                return "MAG2";
            case MAG2_PLUS_MAG1:
                return "MAG2_PLUS_MAG1";
            case MAG2_MINUS_MAG1:
                return "MAG2_MINUS_MAG1";
            default:
                return "";
        }
    }

    /**
     * Unknown or null text falls back to MAG1, so a settings file without this key gives MAG1 and
     * not the constructor's MAG2_PLUS_MAG1.
     */
    public static MagneticSource magneticSourceFromString(String v) {
        if(v!=null) {
            if(v.equals("MAG1"))
                return MagneticSource.MAG1;
            if(v.equals("MAG2"))
                return MagneticSource.MAG2;
            if(v.equals("MAG2_PLUS_MAG1"))
                return MagneticSource.MAG2_PLUS_MAG1;
            if(v.equals("MAG2_MINUS_MAG1"))
                return MagneticSource.MAG2_MINUS_MAG1;
        }
        return MagneticSource.MAG1;
    }

    /**
     * The defaults must be set before loadSettingsFromIniFile, because it uses the current numeric
     * fields as fallbacks for missing keys. Because this constructor reads the file, the first
     * getInstance call does disk I/O.
     */
    public JTip() {
        super();
        _soundType = SoundType.SOUND_BY_VALUE;
        _gain = 1.0;
        _0Mag = 100.0;
        _minMag = 90.0;
        _maxMag = 107.0;
        _magneticSource = MagneticSource.MAG2_PLUS_MAG1;
        _axisMode = AxisMode.XYZ1;
        _noToneLessThan = 0.0;
        loadSettingsFromIniFile();
    }

    public static String axisModeToString(AxisMode v) {
        switch (v) {
            case Z:
                return "Z";
            case XYZ1:
                return "XYZ1";
            case XYZ2:
                return "XYZ2";
            default:
                return "";
        }
    }

    /**
     * Unknown or null text gives XYZ1, which matches the constructor default.
     */
    public static AxisMode axisModeFromString(String v) {
        if(v!=null) {
            if(v.equals("Z"))
                return AxisMode.Z;
            if(v.equals("XYZ1"))
                return AxisMode.XYZ1;
            if(v.equals("XYZ2"))
                return AxisMode.XYZ2;

        }
        return AxisMode.XYZ1;
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls build a single
     * JTip.
     */
    public static synchronized JTip getInstance(){
        if(null==_instance){
            _instance = new JTip();
        }
        return _instance ;
    }

    /**
     * After this runs, the next getInstance builds a new object and reads the settings file again.
     */
    public static synchronized void freeInstance(){
        if(_instance!=null)
            _instance.disconnect();
        _instance = null;
    }

    /**
     * Intentionally empty: connection messages from the base class are dropped.
     */
    @Override
    public void connectionPrompt(String msg) {

    }

    //endregion

    //region Settings
    public File settingsFile() {
        // loadSettingsFromIniFile and saveSettingsToIniFile both use this path.
        return new File(FileFunctions.getSettingsFolder(), "JTip.ini");
    }

    /**
     * Returns the result of writing the whole settings file.
     */
    public boolean setAddressAndName(String address, String name) {
        _address = address;
        _name = name;
        return saveSettingsToIniFile();
    }

    /**
     * Returns early without a file, so the constructor defaults stay. Otherwise both calibration
     * objects are always created, and any missing key becomes NaN.
     */
    public void loadSettingsFromIniFile() {
        File f = settingsFile();
        if(!f.exists())
            return;
        IniFile iniFile = new com.eldenia.utils.IniFile();
        iniFile.readIniFile(f);
        _address = iniFile.extractIniValue("General", "Address", "");
        _name = iniFile.extractIniValue("General", "Name", "");
        _magneticSource = JTip.magneticSourceFromString(iniFile.extractIniValue("Source", "MagneticSource", "MAG1"));
        _axisMode = JTip.axisModeFromString(iniFile.extractIniValue("Source", "AxisMode", "XYZ1"));
        _soundType = soundTypeFromString(iniFile.extractIniValue("SoundType", "SoundType", ""));
        _gain = iniFile.extractIniValueDouble("Values", "gain", _gain);
        _0Mag = iniFile.extractIniValueDouble("Values","0Mag", _0Mag);
        _minMag = iniFile.extractIniValueDouble("Values","minMag", _minMag);
        _maxMag = iniFile.extractIniValueDouble("Values","maxMag", _maxMag);
        _noToneLessThan = iniFile.extractIniValueDouble("Values","noToneLess", _noToneLessThan);
        _calibrationMag1 = extractCalibration(iniFile, "Calibration1");
        _calibrationMag2 = extractCalibration(iniFile, "Calibration2");
    }

    /**
     * The key names match extractCalibration, so saving and reloading restores the same values. It
     * expects _bias to be at least 1x3 and _mat at least 3x3.
     */
    public String calibrationToString(String sectionName, SmartTipCalibrationData v) {
        String s = "[" + sectionName + "]\n";
        s += "biasx=" + v._bias[0][0]  +"\n";
        s += "biasy=" + v._bias[0][1]  +"\n";
        s += "biasz=" + v._bias[0][2]  +"\n";
        s += "mat00=" + v._mat[0][0] + "\n";
        s += "mat01=" + v._mat[0][1] + "\n";
        s += "mat02=" + v._mat[0][2] + "\n";
        s += "mat10=" + v._mat[1][0] + "\n";
        s += "mat11=" + v._mat[1][1] + "\n";
        s += "mat12=" + v._mat[1][2] + "\n";
        s += "mat20=" + v._mat[2][0] + "\n";
        s += "mat21=" + v._mat[2][1] + "\n";
        s += "mat22=" + v._mat[2][2] + "\n";

        s += "minx=" + v._minx + "\n";
        s += "maxx=" + v._maxx + "\n";
        s += "miny=" + v._miny + "\n";
        s += "maxy=" + v._maxy + "\n";
        s += "minz=" + v._minz + "\n";
        s += "maxz=" + v._maxz + "\n";
        s += "\n";
        return s;
    }

    /**
     * Each missing key becomes NaN; whether the result counts as usable is left to isCalibrated.
     */
    public SmartTipCalibrationData extractCalibration(IniFile iniFile, String sectionName) {
        SmartTipCalibrationData v = new SmartTipCalibrationData();
        v._bias = new double[1][3];
        v._bias[0] = new double[3];
        v._bias[0][0] = iniFile.extractIniValueDouble(sectionName, "biasx",Double.NaN );
        v._bias[0][1] = iniFile.extractIniValueDouble(sectionName, "biasy",Double.NaN );
        v._bias[0][2] = iniFile.extractIniValueDouble(sectionName, "biasz",Double.NaN );

        v._mat = new double[3][3];
        v._mat[0] = new double[3];
        v._mat[1] = new double[3];
        v._mat[2] = new double[3];

        v._mat[0][0] = iniFile.extractIniValueDouble(sectionName, "mat00",Double.NaN );
        v._mat[0][1] = iniFile.extractIniValueDouble(sectionName, "mat01",Double.NaN );
        v._mat[0][2] = iniFile.extractIniValueDouble(sectionName, "mat02",Double.NaN );

        v._mat[1][0] = iniFile.extractIniValueDouble(sectionName, "mat10",Double.NaN );
        v._mat[1][1] = iniFile.extractIniValueDouble(sectionName, "mat11",Double.NaN );
        v._mat[1][2] = iniFile.extractIniValueDouble(sectionName, "mat12",Double.NaN );

        v._mat[2][0] = iniFile.extractIniValueDouble(sectionName, "mat20",Double.NaN );
        v._mat[2][1] = iniFile.extractIniValueDouble(sectionName, "mat21",Double.NaN );
        v._mat[2][2] = iniFile.extractIniValueDouble(sectionName, "mat22",Double.NaN );

        v._minx = iniFile.extractIniValueDouble(sectionName, "minx",Double.NaN );
        v._maxx = iniFile.extractIniValueDouble(sectionName, "maxx",Double.NaN );
        v._miny = iniFile.extractIniValueDouble(sectionName, "miny",Double.NaN );
        v._maxy = iniFile.extractIniValueDouble(sectionName, "maxy",Double.NaN );
        v._minz = iniFile.extractIniValueDouble(sectionName, "minz",Double.NaN );
        v._maxz = iniFile.extractIniValueDouble(sectionName, "maxz",Double.NaN );
        return v;
    }

    /**
     * Rewrites the whole file each time. A null calibration is left out, and on the next load its
     * section then yields an object full of NaN.
     */
    public boolean saveSettingsToIniFile() {
        File f = settingsFile();
        String s = "";
        s += "[General]\n";
        s += "Address=" + _address + "\n";
        s += "Name=" + _name + "\n";
        s += "\n";
        s += "[SoundType]\n";
        s += "SoundType=" + soundTypeToString(_soundType) + "\n";
        s += "\n";
        s += "[Source]\n";
        s += "MagneticSource=" + JTip.magneticSourceToString(_magneticSource) + "\n";
        s += "AxisMode=" + JTip.axisModeToString(_axisMode) + "\n";
        s += "\n";
        s += "[Values]\n";
        s += "gain=" + _gain + "\n";
        s += "0Mag=" + _0Mag + "\n";
        s += "minMag=" + _minMag + "\n";
        s += "maxMag=" + _maxMag + "\n";
        s += "noToneLess=" + _noToneLessThan + "\n";
        s += "\n";
        if(_calibrationMag1!=null)
            s += calibrationToString("Calibration1", _calibrationMag1);
        if(_calibrationMag2!=null)
            s += calibrationToString("Calibration2", _calibrationMag2);
        return TextFile.saveTextFile(f, s);
    }

    /**
     * The result of the save is ignored.
     */
    public void setCalibrations(SmartTipCalibrationData calibrationMag1, SmartTipCalibrationData calibrationMag2) {
        _calibrationMag1 = calibrationMag1;
        _calibrationMag2 = calibrationMag2;
        saveSettingsToIniFile();
    }
    //endregion

    @Override
    public boolean startCommunication() {
        // The worker is built on the streams left by super.startCommunication, and it is started
        // whatever that call returns.
        boolean result = super.startCommunication();
        _threadWork = new JTipWorkingThread(_inStream, _outStream);
        _threadWork.start();
        return result;
    }

    @Override
    public void disconnect() {
        // The base connection is closed first; after that the worker is asked to stop and dropped,
        // so a repeated call skips the thread step.
        super.disconnect();
        if(_threadWork!=null) {
            _threadWork.tryToStop();
            _threadWork = null;
        }
    }

    /**
     * Null when there is no worker or the worker has no measure.
     */
    public MeasureMessage getMeasure() {
        if(_threadWork!=null) {
            return _threadWork.getMeasure();
        }
        return null;
    }

    public MeasureMessage getNormilizedMeasure() {
        if(_threadWork!=null) {
            MeasureMessage ret = _threadWork.getMeasure();
            if(ret!=null) {
                // The raw z values are kept because the calibration steps below overwrite the mag
                // fields, while Z mode scales the raw, uncorrected z.
                double z1 = ret.mag1_z;
                double z2 = ret.mag2_z;
                // Subtracts the bias and then multiplies the row vector by the 3x3 matrix. For
                // example, raw (10,20,30) with bias (1,2,3) gives (9,18,27), which the identity
                // matrix leaves as it is.
                if(_calibrationMag1!=null && _calibrationMag1.isCalibrated()) {
                    double[][] d = new double[1][3];
                    d[0] = new double[3];
                    d[0][0] = ret.mag1_x;
                    d[0][0] -= _calibrationMag1._bias[0][0];
                    d[0][1] = ret.mag1_y;
                    d[0][1] -= _calibrationMag1._bias[0][1];
                    d[0][2] = ret.mag1_z;
                    d[0][2] -= _calibrationMag1._bias[0][2];

                    // multiplyMatrix2 returns null only on a shape mismatch, and in that case the
                    // raw values stay in ret.
                    d = multiplyMatrix2(d, _calibrationMag1._mat);

                    if(d!=null) {
                        // Casting to short drops the fraction, so 12.9 becomes 12.
                        ret.mag1_x = ((short) d[0][0]);
                        ret.mag1_y = ((short) d[0][1]);
                        ret.mag1_z = ((short) d[0][2]);
                    }
                }
                // Same bias-then-matrix correction, for the second sensor.
                if(_calibrationMag2!=null && _calibrationMag2.isCalibrated()) {
                    double[][] d = new double[1][3];
                    d[0] = new double[3];
                    d[0][0] = ret.mag2_x;
                    d[0][0] -= _calibrationMag2._bias[0][0];
                    d[0][1] = ret.mag2_y;
                    d[0][1] -= _calibrationMag2._bias[0][1];
                    d[0][2] = ret.mag2_z;
                    d[0][2] -= _calibrationMag2._bias[0][2];
                    d = multiplyMatrix2(d, _calibrationMag2._mat);
                    if(d!=null) {
                        ret.mag2_x = ((short) d[0][0]);
                        ret.mag2_y = ((short) d[0][1]);
                        ret.mag2_z = ((short) d[0][2]);
                    }
                }
                // With minz 100, maxz 300 and raw z 200, z becomes 100*(200-100)/200 = 50. A range
                // smaller than 1e-7 gives 0.
                if(_axisMode == AxisMode.Z) {
                    if(_calibrationMag1!=null && _calibrationMag1.isCalibrated()) {
                        ret.mag1_x = ((short)0);
                        ret.mag1_y = ((short)0);
                        double diff = _calibrationMag1._maxz - _calibrationMag1._minz;
                        double z = 0;
                        if(Math.abs(diff) > 0.0000001) {
                            z = (100 * (z1 - _calibrationMag1._minz)) / diff;
                        }
                        ret.mag1_z = (short)z;
                    }
                    if(_calibrationMag2!=null && _calibrationMag2.isCalibrated()) {
                        ret.mag2_x = ((short)0);
                        ret.mag2_y = ((short)0);
                        double diff = _calibrationMag2._maxz - _calibrationMag2._minz;
                        double z = 0;
                        if(Math.abs(diff) > 0.0000001) {
                            z = (100 * (z2 - _calibrationMag2._minz)) / diff;
                        }
                        ret.mag2_z = (short)z;
                    }
                }
            }
            return ret;
        }
        return null;
    }

    /**
     * Accepts only 0 through 7 and sends it as parameter id 1.
     */
    public boolean setSencivity(short s) {
        if (s < 0 || s > 7)
           return false;
        return setParam((short)(1 & 0xFF), s);
    }

    /**
     * Waits 1500 ms and returns 0 on an error flag, a null answer or fewer than two bytes.
     */
    public int getVersion() {
        SmartTipCommandAnswer answer = sendCommandAndReceiveAnswer(new CmdGetVersion(), 1500);
        if (!answer.isError && answer.answer != null && answer.answer.length >= 2) {
            // Two answer bytes, high byte first, e.g. {1, 2} gives 258. The low byte is read
            // unsigned, so {1, 0x85} gives 256 + 133 = 389.
            return answer.answer[0] * 256 + (answer.answer[1] & 0xFF);
        }

        return 0;
    }

    /**
     * Without a worker this returns false, because the empty answer is flagged as an error.
     */
    public boolean setParam(short id, short val) {
        CmdSetParam cmd = new CmdSetParam(id, val);
        SmartTipCommandAnswer answer = sendCommandAndReceiveAnswer(cmd, 1000);

        return !answer.isError;
    }

    /**
     * The worker queues the command and returns an item; this thread then blocks on that item for
     * up to waittime ms. The early returns give null data with the error flag set.
     */
    public SmartTipCommandAnswer sendCommandAndReceiveAnswer(SmartTipCommand cmd, int waittime) {
        SmartTipCommandAnswer empty = new SmartTipCommandAnswer(null, true);
        if(_threadWork==null)
            return empty;
        SmartTipCommandAndAnswer item = _threadWork.sendCommandAndReceiverAnswer(cmd, waittime);
        if(item==null)
           return empty;


        // wait for answer
        synchronized(item) {
            try {
                // Returns when the worker notifies, or when waittime expires. Either way, the
                // answer is built from whatever the item holds at that moment.
                item.wait(waittime);
            } catch (InterruptedException e) {
                // An interrupt is only printed; the answer is still built from the item.
                e.printStackTrace();
            }
            return new SmartTipCommandAnswer(item._answer_data, item.isError);
        }
    }


    /**
     * Standard product of an n×m matrix and an m×p matrix, giving n×p; null when A's column count
     * differs from B's row count. Both arrays must be non-empty. For example, [1,2,3] times the
     * identity gives [1,2,3].
     */
    public double[][] multiplyMatrix2(double[][] A, double[][] B) {
        int aRows = A.length;
        int aColumns = A[0].length;
        int bRows = B.length;
        int bColumns = B[0].length;

        if (aColumns != bRows) {
            return null;
        }

        double[][] C = new double[aRows][bColumns];
        for (int i = 0; i < aRows; i++) {
            for (int j = 0; j < bColumns; j++) {
                C[i][j] = 0.00000;
            }
        }

        for (int i = 0; i < aRows; i++) { // aRow
            for (int j = 0; j < bColumns; j++) { // bColumn
                for (int k = 0; k < aColumns; k++) { // aColumn
                    C[i][j] += A[i][k] * B[k][j];
                }
            }
        }

        return C;
    }


    /**
     * Returns false at once for a missing file, without calling loadFinish.
     */
    public boolean uploadSmartTipFirmware(File file, SmartTipFirmwareUpdateListener listener) {
        boolean ret = false;
        if(!file.exists())
            return false;
        int len = (int) file.length();
        BufferedInputStream bf = null;
        byte[] buf = new byte[2048];
        int totaltransfered = 0;
        try {
            bf = new BufferedInputStream(new FileInputStream(file));
            int address = 0;

            if(listener!=null) {
                listener.loadProgress(1);
                listener.loadMessage("Firmware loading...");
            }

            int totalsents = 0;
            do {
                // Each read fills up to 2048 bytes; the rest of the buffer is zeroed so a short
                // last page carries no leftover bytes.
                int z = bf.read(buf);
                if((z>0)) {
                    int x;
                    for(x = z; x<2048; x++) {
                        buf[x] = 0;
                    }
                    totalsents += z;
                    totaltransfered = totalsents;
                    boolean isok = false;
                    // send the page, up to 5 attempts
                    for(x=0; x<5; x++) {
                        SmartTipCommandAnswer ans = sendCommandAndReceiveAnswer(new CmdWritePage(buf, address), 2000);
                        if(ans!=null && ans.answer!=null && ans.answer.length>0 && ans.answer[0]<100) {
                            address += z;
                            isok = true;
                            break;
                        }
                    }
                    // A page that fails all five attempts ends the upload, and totaltransfered
                    // then stays short of len.
                    if(!isok) {
                        break;
                    }
                    if(listener!=null) {
                        int w = 0;
                        // For example, 4096 bytes sent of a 10000-byte file gives 40.
                        if(len>0)
                            w = (100 * totalsents) / len;
                        listener.loadProgress(w);
                    }
                } else
                    break;
            }  while(true);
        } catch (IOException ie) {

        }

        if(bf!=null){
            try {
                bf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Verification runs only when every byte of the file was acknowledged.
        if(len>0 && len==totaltransfered) {
            boolean isok = false;
            byte[] bytes = readAllFile(file);
            if(bytes!=null && bytes.length==len) {
                // The local checksum covers the whole file, while the device is asked to checksum
                // len bytes. The first non-null answer decides the match.
                int checksumm = flashCheckSumm(bytes, bytes.length);
                for(int y=0; y<5; y++) {
                    SmartTipCommandAnswer ans = sendCommandAndReceiveAnswer(new CmdCalcFirmwareCheckSum(len), 2000);
                    if(ans!=null && ans.answer != null) {
                        bytes = ans.answer;
                        // The device's checksum is read from the first four answer bytes, in
                        // little-endian order.
                        int devicechecksumm = byteArrayToInt(bytes, 0);
                        Log.d("SMARTTIP", "checksum1=" + checksumm);
                        Log.d("SMARTTIP", "checksum2=" + devicechecksumm);
                        isok = checksumm==devicechecksumm;
                        Log.d("SMARTTIP", "result=" + isok);
                        break;
                    }
                }
                // The copy command is sent only when the checksums match; any non-null answer
                // counts as success.
                if(isok) {
                    int x;
                    for(x=0; x<5; x++) {
                        SmartTipCommandAnswer ans = sendCommandAndReceiveAnswer(new CmdCopyFirmware(len), 2000);
                        if(ans!=null && ans.answer != null) {
                            Log.d("SMARTTIP", "CmdCopyFirmware returns=" + ans.answer);
                            ret = true;
                            break;
                        }
                    }
                }
                // True only when the checksums matched and the copy command was answered.
                ret = isok && ret;
            }
        }
        // The listener receives the final result on every path after the file-existence check.
        if(listener!=null) {
            listener.loadFinish(ret);
        }
        return ret;
    }

    /**
     * Sizes the array to the file length and fills it with a single read. Bytes that read does not
     * fill stay zero, and on an error the array is still returned.
     */
    public byte[] readAllFile(File file) {
        byte[] ret = new byte[(int) file.length()];
        BufferedInputStream bf = null;
        try {
            bf = new BufferedInputStream(new FileInputStream(file));
            bf.read(ret);
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        if(bf!=null){
            try {
                bf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * XORs the data as little-endian 32-bit words and ignores the last len % 4 bytes. For example,
     * bytes 01 00 00 00 02 00 00 00 give 1 XOR 2 = 3.
     */
    public int flashCheckSumm(byte[] data, int len) {
        int checkSum = 0;
        int val32 = 0xFFFFFFFF;
        int x = len / 4;

        int x1 = 0;
        for (x1=0; x1<x; x1++) {
            int z = byteArrayToInt(data, x1*4);
            z &= val32;
            checkSum ^= z;
            checkSum &= val32;
        }
        return checkSum;
    }

    /**
     * Reads four bytes from start_position in little-endian order: {0x78,0x56,0x34,0x12} gives
     * 0x12345678.
     */
    public int byteArrayToInt(byte[] b, int start_position)
    {
        byte[] buf = new byte[4];
        System.arraycopy(b, start_position, buf, 0, 4);
        return ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Without a worker, there is no data.
     */
    public boolean isNoData() {
        if (_threadWork != null) {
            return _threadWork.isNoData();
        }
        return true;
    }

    public String getName() {
        return _name;
    }

    public MagneticSource getSource() {
        return _magneticSource;
    }

    /**
     * Saves the whole settings file right away; setAxisMode and setSoundType do the same.
     */
    public void setSource(MagneticSource source) {
        _magneticSource = source;
        saveSettingsToIniFile();
    }

    public AxisMode getAxisMode() {
        return _axisMode;
    }

    public void setAxisMode(AxisMode axisMode) {
        _axisMode = axisMode;
        saveSettingsToIniFile();
    }

    public SoundType getSoundType() {
        return _soundType;
    }

    public void setSoundType(SoundType soundType) {
        _soundType = soundType;
        saveSettingsToIniFile();
    }

    public double getGain() {
        return _gain;
    }

    public double get0Mag() {
        return _0Mag;
    }

    public double getMinMag() {
        return _minMag;
    }

    public double getMaxMag() {
        return _maxMag;
    }


    public double getNoToneLessThan() {
        return _noToneLessThan;
    }

    /**
     * All five values are set first and saved in a single file write.
     */
    public void setValues(double gain, double _0mag, double minmag, double maxmag, double noToneLessThan) {
        this._gain = gain;
        this._0Mag = _0mag;
        this._minMag = minmag;
        this._maxMag = maxmag;
        this._noToneLessThan = noToneLessThan;
        saveSettingsToIniFile();
    }
}
