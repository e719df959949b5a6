/*
 * Stands in for a GNSS receiver so the app can run without hardware. It registers itself as the
 * shared ReceiverModel and reads a station coordinate and a parameter-file name from emulator.ini.
 * It loads that parameter file into a flat map of slash-separated keys and answers "set" and
 * "print" commands from the map instead of a device. Connect calls report success at once without
 * a real link. The work thread builds a synthetic position epoch instead of reading bytes: it
 * jitters the station coordinate, which is replaced by the phone's last known fix when one exists,
 * and fills in random satellite counts, DOP and RMS values.
 */
package com.eldenia.communication;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Only the settings map, the station coordinate and the GPS helper are kept here; connection
 * state, sockets and the epoch buffer come from ReceiverModel.
 */
public class EmulatorModel extends ReceiverModel{
    /**
     * Name of the receiver parameter file inside the settings folder, taken from the Device
     * section of emulator.ini.
     */
    public String _deviceFile;
    public GPSPosition _gps;
    /**
     * Flat map from paths such as "/par/pos/mode/cur" to raw text values. It is synchronized
     * because the work thread reads it through getSetting while command calls write it.
     */
    public Map<String,String> _settings;

    /**
     * Station position that epochs are jittered around. The work thread overwrites it in place
     * with each device fix, so the last fix persists even after location stops being available.
     */
    public Coordinate _coordinate;

    /**
     * Checks the shared ReceiverModel instance as well as creating one. If another subclass is
     * registered, that instance is freed and a new emulator is registered before the cast.
     */
    public static synchronized EmulatorModel getInstance(){
        if(_instance==null) {
            setSurveyingDevice(new EmulatorModel(),SurveyingDevice.GNSS_RECEIVER,"EMULATOR");
        }
        ReceiverModel model = ReceiverModel.getInstance();
        if (!(model instanceof EmulatorModel)){
                ReceiverModel.freeInstance();
                setSurveyingDevice(new EmulatorModel(), SurveyingDevice.GNSS_RECEIVER, "EMULATOR");
                model = ReceiverModel.getInstance();
        }
        return (EmulatorModel)model;
    }

    public EmulatorModel(){
        super();
        // Must run before loadReceiverSettings, because that method builds its file path from
        // _deviceFile.
        loadEmulatorSettings();
        loadReceiverSettings();
        // If there is no active context, getSystemService fails inside the helper's try block, so
        // canGetLocation stays false and epochs use only the ini coordinate.
        _gps = new GPSPosition(JavadActivity.getActiveContext());
    }

    /**
     * On first use, copies the default parameter file from the app assets into the settings
     * folder, when a context is available to read them. The map is recreated on every call, so
     * values written by earlier "set" commands are discarded.
     */
    public boolean loadReceiverSettings(){
        File file = new File(FileFunctions.getSettingsFolder(),_deviceFile);
        if(!file.exists() && JavadActivity.getActiveContext()!=null){
            FileFunctions.copyFileFromAssets(JavadActivity.getActiveContext(),"receiveremulators/"+_deviceFile,file);
        }
        String settingsString = fileToString(file);
        // Strips the first character and the last two characters of the joined text. A string of
        // two characters or fewer is parsed unchanged.
        if (settingsString.length()>2){
            settingsString = settingsString.substring(1,settingsString.length()-2);
        }
        _settings = Collections.synchronizedMap(new HashMap<String,String>());
        parseReceiverSettings(settingsString);
        return true;
    }

    /**
     * Keeps only lines that contain two '%' characters and appends the trimmed text after the
     * second one, with no separator. For example, "%id%{a=1}" contributes "{a=1}". A missing file
     * gives "", and a read error keeps whatever was read before it.
     */
    public String fileToString(File file){
        StringBuffer res = new StringBuffer();
        BufferedReader reader = null;
        if (file.exists()) {
            try {
                reader = new BufferedReader(new FileReader(file));
                String tempString;
                while ((tempString = reader.readLine()) != null) {
                    int i0 = tempString.indexOf('%');
                    if (i0 == -1) continue;
                    i0++;
                    int i1 = tempString.indexOf('%',i0);
                    if (i1 == -1) continue;
                    i1++;
                    res.append(tempString.substring(i1).trim());
                }
            } catch (IOException e) {

            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return res.toString();
    }

    /**
     * Walks the text once, treating key as a stack of path levels. Each '=' pushes the name before
     * it, while ',' and a closing '}' store the pending value and pop one level. For example,
     * "pos={mode={cur=pd}}" stores "/pos/mode/cur" -> "pd". A '/' inside a name is held as '\' so
     * that popping at the last '/' never splits the name, and it is restored when the key is
     * stored.
     */
    public void parseReceiverSettings(String parameters){
        String key = "";
        int startIndex = 0;
        for (int i =0; i<parameters.length(); i++){
            char c=parameters.charAt(i);
            switch(c){
                case '=':
                    key = key +"/" + parameters.substring(startIndex,i).replace("/","\\");
                    startIndex = i + 1;
                    break;
                // A '{' either opens a block of named children, which is simply entered, or starts
                // a plain value such as "{1,2}". A plain value is stored whole, braces included,
                // under the current key.
                case '{': boolean isChild = false;
                    startIndex = i + 1;
                    int levelCount = 1;
                    int j = startIndex;
                    // find the matching closing brace, unless the block contains named children
                    for (; j < parameters.length(); j++){
                        if (parameters.charAt(j) == '='){
                            isChild = true;
                            break;
                        }
                        else if (parameters.charAt(j) == '{'){
                            levelCount ++;
                        }
                        else if (parameters.charAt(j) == '}'){
                            levelCount --;
                            if (levelCount == 0){
                                    break;
                            }
                        }
                    }
                    // A '=' met before the matching brace means the block holds named children.
                    // The block is entered by restarting the value start just after the '{'.
                    if (isChild){
                        break;
                    }
                    j++;
                    String value = parameters.substring(i,j);
                    _settings.put(key.replace("\\","/"),value);
                    int index = key.lastIndexOf('/');
                    if (index >= 0)
                        key = key.substring(0,index);
                    else key = "";
                    // i now points just past the closing brace. The loop increment then also skips
                    // the character after it, and startIndex is left at that skipped character.
                    i = j;
                    startIndex = i;
                    continue;

                // When '}' follows another '}', the inner block has already stored its value, so
                // only the key level is popped.
                case '}': if (parameters.charAt(i-1)!='}'){
                        String some = parameters.substring(startIndex,i);
                        _settings.put(key.replace("\\","/"),some);
                    }
                    int index2 = key.lastIndexOf('/');
                    if (index2 >= 0)
                        key = key.substring(0,index2);
                    else key = "";
                    break;
                // A value ends at a comma. After a block's '}', the comma stores nothing and only
                // pops the key.
                case ',': if (parameters.charAt(i-1)!='}'){
                    String some = parameters.substring(startIndex,i);
                    _settings.put(key.replace("\\","/"),some);
                }
                    int index3 = key.lastIndexOf('/');
                    if (index3 >= 0)
                        key = key.substring(0,index3);
                    else key = "";
                    break;
                default:
                    continue;
            }
            startIndex = i + 1;
        }
    }

    /**
     * The coordinate is read as comma-separated "lat,lon,alt". For example, "55,37,100" gives lat
     * 55, lon 37 and alt 100. Each part that fails to parse stays 0, and a value without exactly
     * three parts gives 0,0,0.
     */
    public boolean loadEmulatorSettings(){
        String stVal;
        IniFile iniFile = new IniFile();
        iniFile.readIniFile(settingsEmulatorFileName());
        {
// [Файл настроек приемника]
            _deviceFile = iniFile.extractIniValue("Device", "Device", "Parameters_TRIUMPH1.txt");
// [Станция]
            stVal = iniFile.extractIniValue("Station", "Coordinate", "55,37,100");
            String coo[] = stVal.split("\\,");
            double lat = 0, lon = 0, alt = 0;
            if (coo.length == 3) {
                try {
                    lat = Double.parseDouble(coo[0]);
                } catch (NumberFormatException e) {
                }
                try {
                    lon = Double.parseDouble(coo[1]);
                } catch (NumberFormatException e) {
                }
                try {
                    alt = Double.parseDouble(coo[2]);
                } catch (NumberFormatException e) {
                }
            }
            _coordinate = new com.eldenia.cs.Coordinate(Coordinate.WGS84GUID(), lat, lon, alt);
        }
        return true;
    }

    public File settingsEmulatorFileName(){
        return new File(FileFunctions.getSettingsFolder(),"emulator.ini");
    }


    /**
     * Lets the base class record the device and listener, then reports a completed connection with
     * a null socket, so no Bluetooth link is opened.
     */
    @Override
    public boolean connectToBluetooth(BluetoothDevice device, DeviceConnectionListener deviceConnectionListener){
        super.connectToBluetooth(device,deviceConnectionListener);
        connectedOK((BluetoothSocket)null);
        return true;
    }
    /**
     * Same pattern as the Bluetooth path. The listener receives a prompt first, then the
     * connection completes without any network I/O.
     */
    @Override
    public boolean connectToEthernet(ReceiverInfo receiverInfo, DeviceConnectionListener deviceConnectionListener){
        if (deviceConnectionListener != null){
            deviceConnectionListener.connectionPrompt("Starting connection...");
        }
        super.connectToEthernet(receiverInfo, deviceConnectionListener);
        connectedOK((BluetoothSocket)null);
        return true;
    }

    /**
     * Reports success without starting any connect thread.
     */
    @Override
    public boolean startBluetoothConnectThread(BluetoothDevice device) {
        return true;
    }

    @Override
    public boolean startEthernetConnectThread(ReceiverInfo receiverInfo) {
        return true;
    }

    /**
     * Always true, so socket checks pass even though no socket exists.
     */
    @Override
    public boolean checkSockets(){
        return true;
    }

    /**
     * All three branches build the same emulator thread. The last one passes the null Bluetooth
     * socket. The thread's run never reads from its socket, so either argument works.
     */
    @Override
    public WorkThread createWorkingThread(){
        if (_socketBluetooth != null) {
            _threadReceiverWork = new EmulatorWorkThread(_socketBluetooth,_device_data_listener);
            _threadReceiverWork.setPriority(Thread.NORM_PRIORITY);
        }
        else if (_socketEthernet != null){
            _threadReceiverWork = new EmulatorWorkThread(_socketEthernet,_device_data_listener);
            _threadReceiverWork.setPriority(Thread.NORM_PRIORITY);
        }
        else {
            _threadReceiverWork = new EmulatorWorkThread(_socketBluetooth,_device_data_listener);
            _threadReceiverWork.setPriority(Thread.NORM_PRIORITY);
        }
        return _threadReceiverWork;
    }

    /**
     * Returns an empty list when the model is not in the worked state, has no work thread, or gets
     * null commands. Null entries in the array are skipped and produce no answer, so the result
     * can be shorter than the input.
     */
    @Override
    public ArrayList<CommandAndAnswer> sendCommandsAndReceiveAnswers(ReceiverCommand[] commands, String beginPrefix, int wait_time_max){
        ArrayList<CommandAndAnswer> res = new ArrayList<>();
        if(_status != EthernetOrBluetoothConnectedDevice.EConnectionStatus.CS_WORKED || _threadReceiverWork==null || commands == null){
            for(CommandAndAnswer t :res){
                t.isError = true;
            }
            return res;
        }
        int count = 0;
        for (ReceiverCommand command: commands){
            if (command != null) {
                CommandAnswer cmdA = sendCommandAndReceiveAnswer(command.command, command.prefix, wait_time_max);
                if(cmdA!=null){
                    CommandAndAnswer cmdAA= new CommandAndAnswer(command.prefix);
                    cmdAA.isError = cmdA.isError;
                    cmdAA._answer = cmdA.answer;
                    cmdAA._endTime = System.currentTimeMillis();
                    res.add(cmdAA);
                }
                // The check happens before the increment, so the 200 ms pause comes after every
                // 22nd non-null command, and then the count restarts at 0.
                if (count++ > 20){
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ignored) { }
                    count = 0;
                }
            }
        }
        return res;
    }


    /**
     * Answers from the settings map without any device I/O. Verbs other than "set" and "print"
     * return an empty answer marked as an error.
     */
    @Override
    public CommandAnswer sendCommandAndReceiveAnswer(String cmd, String prefix,int wait_time_max){
        String _answer;
        boolean isError;
        // Splitting on commas means a value containing a comma keeps only its first part. For
        // example, "set,a,1,2" stores "1".
        String[] commandParts = cmd.split("\\,");
        if(commandParts==null || commandParts.length<=0){
            _answer="{2,,wrong 1st parameter}";
            isError=true;
        } else{
            _answer="";
            isError=true;
            if(commandParts[0].equals("set")) {
                String key = commandParts[1];
                // Short keys are placed under "/par/". For example, "pos/mode/cur" becomes
                // "/par/pos/mode/cur", the key the work thread reads. Keys starting with "cur/" or
                // "/par" are used unchanged.
                if (!(key.indexOf("cur/") == 0 || key.indexOf("/par") == 0)) key = "/par/" +key;
                if(commandParts.length>2) {
                    _settings.put(key, commandParts[2]);
                    // A successful "set" is acknowledged by echoing the caller's prefix between
                    // '%' characters.
                    _answer = "%" + prefix + "%";
                    isError=false;
                } else{
                    _answer="{2,,wrong 2nd parameter}";
                    isError=true;
                }
            }
            if(commandParts[0].equals("print")) {
                _answer="{2,,wrong 1st parameter}";
                isError=true;
                // Only the form "print,key" is accepted. Any other part count, or a key that is
                // not in the map, keeps the "wrong 1st parameter" error answer.
                if(commandParts.length==2) {
                    String key = commandParts[1];
                    if (!(key.indexOf("cur/") == 0 || key.indexOf("/par") == 0)) key = "/par/" +key;
                    // A trailing ":on" is dropped, so "print,x:on" reads the same entry as
                    // "print,x".
                    if (key.endsWith(":on")){
                        key = key.substring(0, key.length() - 3);
                    }
                    if(_settings.containsKey(key)) {
                        _answer = _settings.get(key);
                        isError=false;
                    }
                }
            }

        }
        return new CommandAnswer(_answer,isError);
    }

    /**
     * Returns null for a missing key. The work thread uses this to read the positioning mode.
     */
    public String getSetting(String key){
        if(_settings.containsKey(key))
            return _settings.get(key);
        else return null;
    }

    /**
     * Supplies the phone's own position to the emulator. onLocationChanged does nothing, so values
     * come only from getLastKnownLocation at the moment getLocation is called.
     */
    public final class GPSPosition implements LocationListener {
        public final Context mContext;

        // flag for GPS status
        public boolean isGPSEnabled = false;

        // flag for network status
        public boolean isNetworkEnabled = false;

        // flag for any provider being available
        public boolean canGetLocation = false;

        public Location location; // location
        public double latitude; // latitude
        public double longitude; // longitude

        // Declaring a Location Manager
        public LocationManager locationManager;

        public GPSPosition(Context context) {
            this.mContext = context;
            getLocation();
        }

        /**
         * canGetLocation is set true once a provider is enabled and is never reset here. Because
         * the GPS branch runs last and clears location first, the result is the GPS last-known fix
         * when GPS is enabled, even if that fix is null and a network fix existed. A null result
         * means no fix, and any exception leaves location unchanged.
         */
        @SuppressLint("MissingPermission")
        public Location getLocation() {
            try {
                locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

                // getting GPS status
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                Log.v("isGPSEnabled", "=" + isGPSEnabled);

                // getting network status
                isNetworkEnabled = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                Log.v("isNetworkEnabled", "=" + isNetworkEnabled);

                if (isGPSEnabled || isNetworkEnabled) {
                    this.canGetLocation = true;
                    if (isNetworkEnabled) {
                        location = null;
                        // The listener is registered on the main looper with 1 ms and 1 m
                        // thresholds. This repeats on every call, since the work thread calls
                        // getLocation for each epoch.
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                1,
                                1, this, Looper.getMainLooper());
                        Log.d("Network", "Network");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }

                    if (isGPSEnabled) {
                        location = null;
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                1,
                                1, this, Looper.getMainLooper());
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return location;
        }

        public boolean canGetLocation() {
            return this.canGetLocation;
        }

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    /**
     * Replaces socket reading with locally generated epochs. writeInternal returns false, so
     * nothing is ever sent.
     */
    public class EmulatorWorkThread extends ReceiverWorkThread{
        public EmulatorWorkThread(BluetoothSocket sock, DeviceDataListener _device_data_listener){
            super(sock,_device_data_listener);
        }
        public EmulatorWorkThread(MySocketClient sock, DeviceDataListener _device_data_listener){
            super(sock,_device_data_listener);
        }

        @Override
        public boolean writeInternal(byte[] bytes){
            return false;
        }

        /**
         * Returns a value in [min, max), because Math.random is below 1.
         */
        public double getRandomNumberDouble(double min, double max) {
            return ((Math.random() * (max - min)) + min);
        }

        /**
         * The cast truncates, so max is never returned. For example, getRandomNumber(5, 7) yields
         * only 5 or 6, and getRandomNumber(0, 3) yields 0 to 2.
         */
        public int getRandomNumber(int min,int max) {
            return (int) ((Math.random() * (max - min)) + min);
        }

        @Override
        public void run(){
            initValues();
            long now = System.currentTimeMillis();
            _isRun=true;
            // Runs until reset. Each pass either builds an epoch, once more than 500 ms have
            // passed since the last one, or sleeps 300 ms. With 300 ms steps, epochs come about
            // every 600 ms.
            while (!_isReset) {
                if(!_paused){
                    if((System.currentTimeMillis() - now) > 500){
                        synchronized (_currecnt_epoch_mutex) {
                            _epoch_current = new GPSEpoch();
                            String modeCur = EmulatorModel.this.getSetting("/par/pos/mode/cur");
                            // The mode is "pd" only when the settings map holds that exact value
                            // at "/par/pos/mode/cur", for example after "set,pos/mode/cur,pd".
                            boolean modePD = modeCur!=null && modeCur.equals("pd");
                            // Jitter half-widths: in "pd" mode, ±0.00001 degrees for lat/lon and
                            // ±0.001 for height; otherwise ±0.0001 degrees and ±0.1.
                            double factor = modePD?0.00001:0.0001;
                            double factorhgt = modePD?0.001:0.1;

                            if (_gps != null){
                                if (_gps.canGetLocation()){
                                    Location loc = _gps.getLocation();
                                    if (loc != null){
                                        EmulatorModel.this._coordinate.setLat(loc.getLatitude());
                                        EmulatorModel.this._coordinate.setLon(loc.getLongitude());
                                        // Location.getAltitude returns 0.0 when the fix has no
                                        // altitude, which replaces the ini height.
                                        EmulatorModel.this._coordinate.setAlt(loc.getAltitude());
                                    }
                                }
                            }
                            _epoch_current.setLatLonHgt(
                                    getRandomNumberDouble(_coordinate.lat()-factor, _coordinate.lat()+factor),
                                    getRandomNumberDouble(_coordinate.lon()-factor, _coordinate.lon()+factor),
                                    getRandomNumberDouble(_coordinate.alt()-factorhgt, _coordinate.alt()+factorhgt)
                            );
                            // The solution type and the RMS range both follow the mode.
                            _epoch_current.solution_type = modePD?4:1;
                            _epoch_current.number_of_GPS = getRandomNumber(5, 7);
                            _epoch_current.number_of_GLONASS = getRandomNumber(2, 3);
                            _epoch_current.number_of_GAL = getRandomNumber(0, 3);
                            _epoch_current.number_of_BDU = getRandomNumber(5, 8);
                            Calendar calendar = Calendar.getInstance();
                            _epoch_current.date_year = calendar.get(Calendar.YEAR);
                            // Calendar months are zero-based, so 1 is added to get the usual
                            // numbering from 1 to 12.
                            _epoch_current.date_month= calendar.get(Calendar.MONTH)+1;
                            _epoch_current.date_day= calendar.get(Calendar.DAY_OF_MONTH);
                            _epoch_current.time= calendar.getTimeInMillis();
                            _epoch_current.hdop = getRandomNumberDouble(0.1,3.0);
                            _epoch_current.vdop = getRandomNumberDouble(0.1,3.0);
                            _epoch_current.tdop = getRandomNumberDouble(0.1,3.0);
                            _epoch_current.rms_h = modePD?getRandomNumberDouble(0.001,0.1):getRandomNumberDouble(0.01,1.0);
                            // The vertical RMS is the horizontal value times a factor in [1.1,
                            // 2.0), so it is always larger.
                            _epoch_current.rms_v = _epoch_current.rms_h*getRandomNumberDouble(1.1,2.0);
                            _epoch_current.refFrame = CSGUID.WGS84GUID();
                        }
                        // Runs after the epoch mutex is released, once the whole epoch has been
                        // filled in.
                        finishEpoch();
                        now = System.currentTimeMillis();
                    } else try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Called only after the loop ends on reset. _isRun is cleared last.
            threadIsClosing();
            _isRun = false;
        }
    }
}
