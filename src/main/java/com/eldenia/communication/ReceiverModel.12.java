package com.eldenia.communication;
import android.location.LocationManager;
import com.eldenia.communication.rtcm3cs.RTCM3CSData;
import com.eldenia.communication.rtcm3cs.RTCM3CSExtractor;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.communication.UtilsEpoch;
import com.eldenia.utils.map.MapCurrentPositionListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReceiverModel extends EthernetOrBluetoothConnectedDevice  implements DeviceConnectionListener, ReadCoordinateSystemInfoListener, CommunicationInterface, MapCurrentPositionListener {
    public int _oaf_index;
    private boolean _isOAFForJMT;
    public class ReceiverCommand{
        public String command, prefix;

        public ReceiverCommand(String _command, String _prefix) {
            command = _command;
            prefix = _prefix;
        }
    }

    public class CommandAnswer{
        public String answer;
        public boolean isError;

        public CommandAnswer(String answer, boolean isError) {
            this.answer = answer;
            this.isError = isError;
        }
    }

    public ArrayList<OAFItem> getOAFForOptions(String[] options) {
        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
        for(String option : options){
            commands.add(new ReceiverCommand("print,/par/opts/" + option + ":on", option));
        }
        ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "OAFs");
        ArrayList<OAFItem> oafitems = new ArrayList<OAFItem>();
        for(CommandAndAnswer an : answers) {
            if(!an.isError)
                oafitems.add(new OAFItem(an._answer));
        }
        return oafitems;
    }

    public String setOAFs(String[] oaf_commands) {
        if(oaf_commands == null || oaf_commands.length == 0) return "no options";


        _oaf_index = 1;


        // The first command is sent alone as a probe. If it fails, nothing else is sent and its
        // answer is returned with a trailing space. On success it is sent again as part of the
        // full batch below.
        CommandAnswer first_answer = sendCommandAndReceiveAnswer(formOAFCommand(oaf_commands[0]).command, "OAF0");
        if(first_answer.isError) {
            return first_answer.answer + " ";
        }

        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
        for(String cmd : oaf_commands){
            commands.add(formOAFCommand(cmd));
        }
        ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "INFO", 3500);

        // collect the commands that failed so they can be retried once
        ArrayList<ReceiverCommand> failed_commands = new ArrayList<ReceiverCommand>();
        for(int ans = 0; ans < answers.size(); ans++) {
            CommandAndAnswer an = answers.get(ans);
            if(!an.isError){
                continue;
            }
            for(ReceiverCommand cmd : commands) {
                // Failed answers are matched back to commands by prefix. Only the first command
                // with that prefix is retried, so duplicate prefixes are retried once.
                if(an._prefix.equals(cmd.prefix)) {
                    failed_commands.add(new ReceiverCommand(cmd.command, cmd.prefix));
                    break;
                }
            }
        }

        if(failed_commands.size() > 0) {
            // With 100 or more failures the count is returned and no retry is made.
            if(failed_commands.size() >= 100)
                return failed_commands.size() + " options were not installed!";

            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }

            // Only the commands that failed are resent, after a 300 ms pause. Prefixes that fail
            // again are listed comma-separated. An empty return means every option was accepted,
            // and "no options" means the input was null or empty.
            answers = sendCommandsAndReceiveAnswers(failed_commands.toArray(new ReceiverCommand[0]), "INFO2", 3000);
            String str = "";
            for(int ans = 0; ans < answers.size(); ans++) {
                CommandAndAnswer an = answers.get(ans);
                if(!an.isError){
                    continue;
                }
                if(str.length() > 0) {
                    str += ",";
                }
                str += an._prefix;
            }
            if(str.length() > 0) {
                return "Some options were not installed:\n" + str;
            }
        }

        return "";
    }

    // An OAF line may carry its option name before the last '%', followed by the actual command
    public ReceiverCommand formOAFCommand(String oaf_command) {
        int percent_index = oaf_command.lastIndexOf("%");
        if(percent_index != -1) {
            // The name is taken from index 1 up to two characters before the last '%', and the
            // command is everything after it. For "xABCy%set,a,b" the name is "ABC" and the
            // command "set,a,b". A '%' at index 0 or 1 makes substring throw.
            String oaf_name = oaf_command.substring(1, percent_index - 1);
            String actual_command = oaf_command.substring(percent_index + 1);
            return new ReceiverCommand(actual_command, oaf_name);
        }
        // A line without '%' gets a generated prefix "OPT_n" and advances _oaf_index. After
        // setOAFs resets it to 1, three such lines are first named OPT_2, OPT_3 and OPT_4, because
        // the probe at the start of setOAFs has already used OPT_1.
        return new ReceiverCommand(oaf_command, "OPT_" + (_oaf_index++));
    }

    private OAFCheckListener _oafCheckListener;
    private int _oafExperationDays;
    private int  _oafExperationDate;
    public void checkOAF() {
        // 100000 means no option that can expire was found, so isOAFExpired stays false. Before
        // the first checkOAF the field is 0, so isOAFExpired reports true.
        _oafExperationDays = 100000;
        _oafExperationDate = 0;
        String[] option_names = new String[]{"AUTH", "_GPS", "_GLO", "_GAL", "LAT1", "LON1", "LAT2", "LON2"};
        boolean found = false;
        int min_days = 0;
        for(OAFItem item : getOAFForOptions(option_names)){
            boolean allowed_option = false;
            for(String allowed : option_names){
                if(item.title != null && item.title.equals(allowed)){
                    allowed_option = true;
                    break;
                }
            }
            // An item with a null title never matches a name and is skipped here, so the title
            // comparison below cannot see null.
            if(!allowed_option || item.isObsolete()){
                continue;
            }
            if(item.canExpire()) {
                int days_till_expiration = item.daysTillExperation();
                // The soonest-expiring option decides both the day count and the stored date. The
                // listener is told only when at least one option can expire.
                if(!found || days_till_expiration < min_days){
                    _oafExperationDate = item.date;
                    min_days = days_till_expiration;
                    found = true;
                }
            }
            if(item.title.equals("AUTH")){
                // Bit 128 (0x80) of the AUTH "cur" value marks the JMT flag.
                _isOAFForJMT = (item.cur & 128) != 0;
            }
        }
        if(found) {
            _oafExperationDays = min_days;
            if(_oafCheckListener != null)
                _oafCheckListener.oafChecked(min_days);
        }
    }

    public void setOAFCheckListener(OAFCheckListener listener) {
        _oafCheckListener = listener;
    }

    public boolean isOAFExpired() {
        return _oafExperationDays <= 10;
    }



    public int getOafExperationDays() { return _oafExperationDays; }
    public int getOafExperationDate() { return _oafExperationDate; }


    public boolean isOAFForJMT() {
        CommandAnswer an = sendCommandAndReceiveAnswer("print,/par/opts/AUTH/cur", "JMTAUTH");
        if(an.isError) return false;

        try {
            // The cached flag changes only when the receiver returns a number. An error or an
            // unparsable answer returns false and leaves the flag as it was.
            int int_cur = Integer.parseInt(an.answer);
            _isOAFForJMT = (int_cur & 128) != 0;
            return _isOAFForJMT;
        } catch (NumberFormatException ignored) {
        }
        return false;
    }


    public boolean clearNVRAM(CleanNVRAMTimeListener listener) {
        // Receiver info is read before the NVRAM init command is sent.
        ReceiverInfo info = getReceiverInfo();

        if(sendCommandAndReceiveAnswer("init,/dev/nvm/a", "CLEARNVRAM").isError)
            return false;

        // The clear time is saved only after the init command succeeded and only when the receiver
        // has a non-empty Id.
        if(info != null && info.Id != null && info.Id.length() > 0) {
            setLastClearNVRAMTime(info.Id);
        }

        Date beginTime = new Date();
        // The loop waits up to 10 × 3 s, about 30 s. The listener is asked before each sleep, so
        // its first call sees about 0 ms, and returning false stops the wait early. The reconnect
        // happens either way.
        for(int i = 0; i < 10; i++) {
            Date currentTime = new Date();
            long timeInMillis = currentTime.getTime() - beginTime.getTime();

            if(listener != null && !listener.waitingTime(timeInMillis)){
                break;
            }

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        reconnect(_listener);

        return true;
    }

    public boolean setLastClearNVRAMTime(String serial) {
        File lastCleanNVRAM = getLastClearNVRAMFile();
        if(lastCleanNVRAM == null) return false;

        SimpleDateFormat dateFormat = getLastClearNVRAMDateFormat();
        Date date = new Date();
        String filedate = dateFormat.format(date);

        IniFile ini = new IniFile();
        // The existing file is read first so that entries for other serials are kept. One key per
        // serial lives under ClearNVRAMTimes.
        ini.readIniFile(lastCleanNVRAM);
        ini.setValue("ClearNVRAMTimes", serial, filedate);
        return ini.saveIniFile(lastCleanNVRAM, ini.getString());
    }

    public Date getLastClearNVRAMTime(String serial) {
        File lastCleanNVRAM = getLastClearNVRAMFile();
        if(lastCleanNVRAM == null || !lastCleanNVRAM.exists()) return null;

        IniFile ini = new IniFile();
        ini.readIniFile(lastCleanNVRAM);

        // A missing entry gives a string that fails to parse, so the result is null after a
        // printed stack trace.
        String filedate = ini.extractIniValue("ClearNVRAMTimes", serial, "");
        SimpleDateFormat dateFormat = getLastClearNVRAMDateFormat();

        try {
            Date date = dateFormat.parse(filedate);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public File getLastClearNVRAMFile() {
        File settingsFolder = FileFunctions.getSettingsFolder();
        if(settingsFolder == null) return null;

        File lastCleanNVRAM = new File(settingsFolder, "LastCleanNVRAM.ini");
        return lastCleanNVRAM;
    }

    public SimpleDateFormat getLastClearNVRAMDateFormat() {
        // Writer and reader share this pattern. Changing it makes entries already stored
        // unreadable. It uses the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
        return dateFormat;
    }



    public boolean initReceiver() {
        if(sendCommandAndReceiveAnswer("init,/par/", "INITPAR").isError)
            return false;

        try {
            // The receiver gets 11 s after the parameter init before the connection is reopened.
            Thread.sleep(11000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        reconnect(null);
        return true;
    }

    @Override
    public String getCoordinateSystemInfo() {
        String command = "print,/par/rtcm3/rover/transform:on";
        CommandAnswer res = sendCommandAndReceiveAnswer(command, "CSINFO");
        if(res.isError)
            return "";

        RTCM3CSData data = RTCM3CSExtractor.ParseCSFromReceiver(res.answer);
        // This requires _threadReceiverWork to be set. The parsed system is handed to it as well
        // as returned as text.
        _threadReceiverWork.setRTCM3CSData(data);
        return res.answer;
    }

    public String getCoordinateSystemName() {
        String command = "print,/par/rtcm3/rover/transform:on";
        CommandAnswer res = sendCommandAndReceiveAnswer(command, "CSINFO");
        if(res.isError)
            return "";

        return RTCM3CSExtractor.ParseCSNameFromReceiver(res.answer);
    }


    public boolean resetPreviousRTKBaseParameters() {
        String command = "set,/par/pos/pd/ref/clean,on";
        CommandAnswer res = sendCommandAndReceiveAnswer(command, "RESET");
        return !res.isError;
    }

    public ReceiverWorkThread _threadReceiverWork;
    public void setLocationManager(LocationManager locationManager) {
        if(_threadReceiverWork != null)
            _threadReceiverWork.setLocationManager(locationManager);
    }

    public LocationManager getLocationManager() {
        if(_threadReceiverWork != null)
            return _threadReceiverWork.getLocationManager();
        return null;
    }

    public boolean setDynamicMode(boolean isKinematic) {
        // The value is written as a double, so the command ends in ",1.0" for kinematic and ",0.0"
        // otherwise.
        double value = 0.0;
        if(isKinematic) {
            value = 1.0;
        }
        CommandAnswer an = sendCommandAndReceiveAnswer("set,/par/pos/pd/dyn," + value, "SETDYN");
        return !an.isError;
    }

    public float getDynamicMode() {
        CommandAnswer an = sendCommandAndReceiveAnswer("print,/par/pos/pd/dyn", "GETDYN");
        // -1 means an error answer or a non-numeric one.
        if(an.isError) return -1.0f;
        try {
            float dyn = Float.parseFloat(an.answer);
            return dyn;
        } catch (NumberFormatException ignored) {
        }
        return -1.0f;
    }


    public boolean setSleepMode() {
        // Triumph3 and Omega are powered off instead of put to sleep. In both cases the link is
        // then closed, since the receiver stops answering.
        if(isTriumph3() || isOmega()){
            if(sendCommandAndReceiveAnswer("set,/par/power,off", "OFF").isError)
                return false;
        }else{
            if(sendCommandAndReceiveAnswer("set,/par/sleep,on", "SLEEP").isError)
                return false;
        }
        disconnect(true);
        return true;
    }

    public boolean resetRTKEngine(int index) {
        CommandAnswer an = sendCommandAndReceiveAnswer("set,/par/pos/pd/resetonly/" + index + ",y", "RESETENGINE");
        return !an.isError;
    }

    public boolean resetRTK() {
        CommandAnswer an = sendCommandAndReceiveAnswer("set,/par/pos/pd/reset,y", "RESETRTK");
        return !an.isError;
    }

    public boolean resetTracking() {
        boolean success = true;
        // All three commands are always sent, even after a failure. The result is false if any of
        // them failed.
        if(sendCommandAndReceiveAnswer("set,/par/lock/gps/sat,n", "RESETT1").isError)
            success = false;

        if(sendCommandAndReceiveAnswer("set,/par/lock/gps/sat,y", "RESETT3").isError)
            success = false;

        CommandAnswer an = sendCommandAndReceiveAnswer("set,/par/pos/pd/reset,y", "RESETT5");
        if(an.isError || !success)
            return false;

        return true;
    }

    public int getUHFInternalMessageCount(char letter) {
        CommandAnswer an = sendCommandAndReceiveAnswer("print,/par/modem/" + letter
                + "/uhf/inf/link/tx/cnt/frame", "UHFFRAME");
        // -1 means an error answer or a non-integer one.
        if(an.isError) return -1;

        try {
            int n = Integer.parseInt(an.answer.trim());
            return n;
        } catch (NumberFormatException ignored) {
        }
        return -1;
    }


    public boolean hasCurrentEpoch() {
        return _status == EConnectionStatus.CS_WORKED;
    }

    @Override
    public UtilsEpoch getCurrentEpoch() {
        if(_status != EConnectionStatus.CS_WORKED) {
            return null;
        }
        GPSEpoch rec_epoch = this.getEpoch();
        if(rec_epoch == null)
            return null;
        UtilsEpoch epoch = new UtilsEpoch();
        epoch.hasCoordinate = rec_epoch.hasCoordinate;
        epoch.latitude = rec_epoch.latitude;
        epoch.longitude = rec_epoch.longitude;
        epoch.altitude = rec_epoch.altitude;
        epoch.hasNEH = rec_epoch.hasNEH;
        epoch.n = rec_epoch.n;
        epoch.e = rec_epoch.e;
        epoch.h = rec_epoch.h;
        epoch.solutionType = rec_epoch.solution_type;
        // The receiver's levelq is preferred over the controller's. The array is cloned so the
        // returned epoch does not share it with the receiver epoch.
        epoch.levelq = rec_epoch.levelq_receiver != null ?
                rec_epoch.levelq_receiver.clone(): (rec_epoch.levelq_controller != null ?
                rec_epoch.levelq_controller.clone(): null);
        epoch.velocity_lat = rec_epoch.velocity_lat;
        epoch.velocity_lon = rec_epoch.velocity_lon;
        epoch.numGPS = rec_epoch.number_of_GPS;
        epoch.numGLONASS = rec_epoch.number_of_GLONASS;
        epoch.numberOfRTKEngines = rec_epoch.numberOfRTKEngines;
        return epoch;
    }


    public boolean clearAllFiles() {
        if(sendCommandAndReceiveAnswer("init,/dev/blk/a", "CLEARALLFILES").isError)
            return false;

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean isShowDeletedFiles() {
        CommandAnswer an = sendCommandAndReceiveAnswer("print,/par/dev/blk/a/removed", "ISSHOWDELETED");
        return !an.isError && an.answer.equals("on");

    }

    public boolean setShowDeletedFiles(boolean showDeletedFiles) {
        if(sendCommandAndReceiveAnswer("set,/par/dev/blk/a/removed," + (showDeletedFiles ? "on" : "off"), "SHOWDELETED").isError)
            return false;

        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean wrapBaseCorrectionIntoReceiverFile(String base_correction_port_src) {
        // A source containing "cur/term" is wrapped by routing the RTCM3 rover output into the
        // file. Any other port is echoed into the file with ewrap on.
        if(base_correction_port_src.indexOf("cur/term") == -1) {
            if (sendCommandAndReceiveAnswer("set," + base_correction_port_src + "/ewrap,on", "WRAP_CORS1").isError)
                return false;

            if (sendCommandAndReceiveAnswer("set," + base_correction_port_src + "/echo,/cur/file/a", "WRAP_CORS2").isError)
                return false;
        }
        else {
            if (sendCommandAndReceiveAnswer("set,/par/rtcm3/rover/out/port,/cur/file/a", "WRAP_CORS3").isError)
                return false;
        }
        return true;
    }

    public boolean dontWrapBaseCorrectionIntoReceiverFile(String base_correction_port_src) {
        // All three commands are sent whatever their results, so every route is switched off. The
        // first error then decides the result.
        CommandAnswer res1 = sendCommandAndReceiveAnswer("set," + base_correction_port_src + "/ewrap,off", "WRAP_OFF_CORS1");
        CommandAnswer res2 = sendCommandAndReceiveAnswer("set," + base_correction_port_src + "/echo,/dev/null", "WRAP_OFF_CORS2");
        CommandAnswer res3 = sendCommandAndReceiveAnswer("set,/par/rtcm3/rover/out/port,/dev/null", "WRAP_OFF_CORS3");

        if(res1.isError)
            return false;

        if(res2.isError)
            return false;

        if(res3.isError)
            return false;

        return true;
    }

    public boolean canWrapBaseCorrectionIntoReceiverFile(){
        // This only checks that the parameter can be read, not its value.
        CommandAnswer res1 = sendCommandAndReceiveAnswer("print,/par/rtcm3/rover/out/port", "CHECK_WRAP_CORS3");
        if(res1.isError)
            return false;

        return true;
    }

    public String getCommandAnswer(String cmd) {
        CommandAnswer res1 = sendCommandAndReceiveAnswer(cmd, "COMMAND");
        // The answer text is returned even when it is an error.
        return res1.answer;
    }

    public boolean setCommandAnswer(String cmd, String prefix) {
        CommandAnswer res1 = sendCommandAndReceiveAnswer(cmd, prefix);
        return !res1.isError;
    }

    public CorrectionSourceData getCorrectionSourceBase() {
        CorrectionSourceData ret = new CorrectionSourceData();

        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
        commands.add(new ReceiverCommand("print,/par/modem/b/mode", "MODEM_B"));
        commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));

        if(isTriumph1() || isTriumph1M() || isSigma() || isOmega() || isTriumph3()){
            commands.add(new ReceiverCommand("print,/par/modem/c/mode", "MODEM_C"));
            if(isOmega() || isTriumph3()){
                commands.add(new ReceiverCommand("print,/par/modem/a/mode", "MODEM_A"));
                commands.add(new ReceiverCommand("print,/par/out/dev/mdm/a:on", "PORTMDMA"));
            }else {
                commands.add(new ReceiverCommand("print,/par/out/dev/ser/c:on", "PORTSERC"));
            }
            if(isTriumph1() || isTriumph1M()) {
                commands.add(new ReceiverCommand("print,/par/out/dev/ser/d:on", "PORTSERD"));
            }
            if(!isTriumph3() && !isOmega()) {
                commands.add(new ReceiverCommand("print,/par/out/dev/ser/b:on", "PORTSERB"));
            }
        }
        boolean is_blt = false;
        boolean is_serb = false;
        boolean is_serc = false;
        boolean is_serd = false;
        boolean is_mdma =false;
        ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "BASESTART");
        String modemb = "";
        String modemc = "";
        String modema = "";
        for(CommandAndAnswer ans : answers) {
            // Empty output answers count as "not enabled", the same as errors.
            if(ans.isError || isEmptyOutputMessages(ans._answer)){
                continue;
            }
            if(ans._prefix.equals("MODEM_B")) {
                modemb = ans._answer;
            } else if(ans._prefix.equals("MODEM_C")) {
                modemc = ans._answer;
            } else if(ans._prefix.equals("MODEM_A")) {
                modema = ans._answer;
            } else if(ans._prefix.equals("PORTBLTBOUT")) {
                is_blt = true;
            } else if(ans._prefix.equals("PORTSERB")) {
                is_serb = true;
            } else if(ans._prefix.equals("PORTSERC")) {
                is_serc = true;
            } else if(ans._prefix.equals("PORTSERD")) {
                is_serd = true;
            } else if(ans._prefix.equals("PORTMDMA")) {
                is_mdma= true;
            }
        }
        if(!is_blt && !is_serb && !is_serc && !is_serd && !is_mdma){
            return ret;
        }
        ret.isBase = true;
        ret.modem = " ";
        // The checks run in order and later ones overwrite port and modem. The effective priority
        // is mdm/a, ser/d, ser/c, ser/b, then blt/b. " " means no active modem was found for the
        // chosen port.
        if(is_blt){
            ret.port = "blt/b";

            if(modemb.length() > 0 && !modemb.equals("off")) {
                ret.modem = "b";
            }
        }
        if(is_serb){
            ret.port = "ser/b";

            if(modemb.length() > 0 && !modemb.equals("off")) {
                ret.modem = "b";
            }
        }
        if(is_serc){
            ret.port = "ser/c";

            if(modemc.length() > 0 && !modemc.equals("off")) {
                ret.modem = "c";
            }
        }
        if(is_serd){
            ret.port = "ser/d";

            // ser/d reports the modem C mode, not a modem D.
            if(modemc.length() > 0 && !modemc.equals("off")) {
                ret.modem = "c";
            }
        }
        if(is_mdma){
            ret.port = "mdm/a";

            if(modema.length() > 0 && !modema.equals("off")) {
                ret.modem = "a";
            }
        }


        // an active modem C takes precedence over modem B
        String result = modemb;
        if(modemc.length() > 0 && !modemc.equals("off")) {
            result = modemc;
        }
        if(isOmega() || isTriumph3()){
            // On Omega and Triumph3, modem A is used only when neither B nor C is active.
            if(result.length() == 0 || result.equals("off")) {
                result = modema;
            }
        }
        if(result.equals("uhf")){
            ret.source = CorrectionSourceData.CorrectionSource.UHFRADIO;
        }else if(result.equals("fh")){
            ret.source = CorrectionSourceData.CorrectionSource.FHRADIO;
        }else if(result.equals("gprs")){
            ret.source = CorrectionSourceData.CorrectionSource.GPRS;
        }else if(result.equals("master") || result.equals("slave")){
            ret.source = CorrectionSourceData.CorrectionSource.GSM;
        }else if(is_serb || is_serc || is_blt){
            ret.source = CorrectionSourceData.CorrectionSource.GENERIC_RADIO;
        }else{
            ret.isBase = false;
        }

        return ret;
    }
}
