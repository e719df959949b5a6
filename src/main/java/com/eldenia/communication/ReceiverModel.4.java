package com.eldenia.communication;

import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;

public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements
        DeviceConnectionListener, ReadCoordinateSystemInfoListener,
        CommunicationInterface, MapCurrentPositionListener {

    public ReceiverWorkThread _threadReceiverWork;
    /**
     * Last message set chosen by the enable/disable methods below; set on every call, even when
     * the receiver then reports an error.
     */
    private EEnableMessages _enableMessagesAfterReconnect;

    public enum EEnableMessages {
        EM_NOTHING,
        EM_SATELLITES,
        EM_MESSAGES_STATUS_BAR,
        EM_MESSAGES_STATUS_BAR_VRS,
        EM_MESSAGES_STAKEOUT,
        EM_MESSAGES_STAKEOUT_VRS,
        EM_CALIBRATION,
        EM_GGA,
        EM_SC,
        EM_QUATTRO
    }

    public class CommandAnswer {
        public String answer;
        public boolean isError;

        public CommandAnswer(String answer, boolean isError) {
            this.answer = answer;
            this.isError = isError;
        }
    }

    public class ReceiverCommand {
        public String command;
        public String prefix;

        public ReceiverCommand(String command, String prefix) {
            this.command = command;
            this.prefix = prefix;
        }
    }

    /**
     * Fields whose query fails or returns an empty answer keep the defaults of a new
     * NtripParameters.
     */
    public NtripParameters getNtripParameters() {
        NtripParameters ntrip = new NtripParameters();

        CommandAnswer commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrip/addr", "NTRIPADDR");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntrip.ipAddress = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrip/name", "NTRIPNAME");
        // The single ipAddress field holds either an IP or a host name, so a non-empty name, read
        // second, replaces the address read above.
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntrip.ipAddress = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrip/port", "NTRIPPORT");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntrip.networkPort = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrip/mountpt", "NTRIPMOUNTPT");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntrip.mountPoint = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrip/user", "NTRIPUSER");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntrip.login = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrip/passwd", "NTRIPPASSWD");
        if(!commandAnswer.isError && (commandAnswer.answer != null) && (commandAnswer.answer.length() > 0)) ntrip.password = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrip/nmea", "NTRIPNMEA");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntrip.gga = commandAnswer.answer;

        return ntrip;
    }
    /**
     * Every set command is sent even after an earlier one fails. The result is true only when all
     * seven succeed.
     */
    public boolean setNtripParameters(NtripParameters ntrip) {
        if(ntrip == null) return false;

        CommandAnswer answerip, answername;
        // Only one of addr and name is filled. The other is cleared so the receiver uses the one
        // given.
        if(ntrip.isIP()){
            answerip = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/addr,\""+ntrip.ipAddress+"\"", "SETNTRIPADDR");
            answername = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/name,\"\"", "SETNTRIPNAME");
        }else {
            answerip = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/addr,\"0.0.0.0\"", "SETNTRIPADDR");
            answername = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/name,\""+ntrip.ipAddress+"\"", "SETNTRIPNAME");
        }
        // Port and nmea values are sent without quotes, unlike the string fields.
        CommandAnswer answerport = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/port,"+ntrip.networkPort, "SETNTRIPPORT");
        CommandAnswer answermount = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/mountpt,\""+ntrip.mountPoint+"\"", "SETNTRIPMOUNTPT");
        CommandAnswer answerlogin = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/user,\""+ntrip.login+"\"", "SETNTRIPUSER");
        CommandAnswer answerpassword = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/passwd,\""+ntrip.password+"\"", "SETNTRIPPASSWD");
        CommandAnswer answergga = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/nmea,"+ntrip.gga, "SETNTRIPNMEA");
        if (!answerip.isError && !answername.isError && !answerport.isError && !answermount.isError && !answerlogin.isError && !answerpassword.isError && !answergga.isError)
            return true;

        return false;
    }

    /**
     * Strips every double quote in the answer, not only enclosing ones, and changes the returned
     * object in place. Error answers are stripped too.
     */
    public CommandAnswer sendCommandAndReceiveAnswerWithoutQuotas(String command, String prefix) {
        CommandAnswer ret = sendCommandAndReceiveAnswer(command, prefix);
        if(ret.answer != null && ret.answer.length() > 0) ret.answer = ret.answer.replace("\"", "");
        return ret;
    }

    /**
     * Same pattern as getNtripParameters: an unset field keeps its default, and a non-empty name
     * overrides addr.
     */
    public RCVParameters getRCVParameters() {
        RCVParameters ret = new RCVParameters();

        CommandAnswer commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/addr", "RCVADDR");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ret.ipAddress = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/name", "RCVNAME");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ret.ipAddress = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/port", "RCVPORT");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ret.networkPort = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/login", "RCVLOGIN");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ret.login = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/passwd", "RCVPASSWD");
        if(!commandAnswer.isError && (commandAnswer.answer != null) && (commandAnswer.answer.length() > 0)) ret.password = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/raw", "RCVRAW");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ret.raw = commandAnswer.answer;

        return ret;
    }

    /**
     * The raw value goes unquoted. The final id clear is sent but its answer does not affect the
     * result.
     */
    public boolean setRCVParameters(RCVParameters rcv) {
        if(rcv == null) return false;

        CommandAnswer answerip, answername;
        if(rcv.isIP()){
            answerip = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/addr,\""+rcv.ipAddress+"\"", "SETRCVADDR");
            answername = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/name,\"\"", "SETRCVNAME");
        }else {
            answerip = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/addr,\"\"", "SETRCVADDR");
            answername = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/name,\""+rcv.ipAddress+"\"", "SETRCVNAME");
        }
        CommandAnswer answerport = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/port,"+rcv.networkPort, "SETRCVPORT");
        CommandAnswer answerlogin = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/login,\""+rcv.login+"\"", "SETRCVLOGIN");
        CommandAnswer answerpassword = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/passwd,\""+rcv.password+"\"", "SETRCVPASSWD");
        CommandAnswer answerraw = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/raw,"+rcv.raw, "SETRCVRAW");
        sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/id,\"\"", "SETRCVID");
        if (!answerip.isError && !answername.isError && !answerport.isError && !answerlogin.isError && !answerpassword.isError && !answerraw.isError)
            return true;

        return false;
    }

    /**
     * Unlike NTRIP client and RCV, addr and name go to separate fields here.
     */
    public NtripServerParameters getNtripServerParameters() {
        NtripServerParameters ntripserver = new NtripServerParameters();

        CommandAnswer commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrips/addr", "NTSADDR");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntripserver._address = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrips/name", "NTSNAME");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntripserver._name = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrips/port", "NTSPORT");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntripserver._port = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrips/user", "NTSLOGIN");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntripserver._user = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrips/passwd", "NTSPASSWD");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntripserver._password = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrips/mountpt", "NTSMOUNTPT");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntripserver._mount_point = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrips/host", "NTSHOST");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntripserver._host = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrips/ver", "NTSVER");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntripserver._protocol_version = commandAnswer.answer;

        return ntripserver;
    }

    /**
     * All eight commands are always sent; any single error makes the result false.
     */
    public boolean setNtripServerParameters(NtripServerParameters ntripserver) {
        if(ntripserver == null) return false;

        CommandAnswer answeraddress = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/addr,\""+ntripserver._address+"\"", "SETNTSADDR");
        CommandAnswer answername = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/name,\""+ntripserver._name+"\"", "SETNTSNAME");
        CommandAnswer answerport = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/port,"+ntripserver._port, "SETNTSPORT");
        CommandAnswer answeruser = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/user,\""+ntripserver._user+"\"", "SETNTSUSER");
        CommandAnswer answerpassword = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/passwd,\""+ntripserver._password+"\"", "SETNTSPASSWD");
        CommandAnswer answermountpount = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/mountpt,\""+ntripserver._mount_point+"\"", "SETNTSMOUNTPT");
        CommandAnswer answerhost = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/host,\""+ntripserver._host+"\"", "SETNTSHOST");
        CommandAnswer answerversion = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/ver,"+ntripserver._protocol_version, "SETNTSVER");
        if (!answeraddress.isError && !answername.isError && !answerport.isError && !answeruser.isError && !answerpassword.isError && !answermountpount.isError && !answerhost.isError && !answerversion.isError)
            return true;

        return false;
    }

    public boolean enableSatellites(){
        // Clears the flag and resets the reconnect state first, so both are set again right after.
        disableSatellites();

        if (_threadReceiverWork != null) {
            _threadReceiverWork._isSatsMessageEnabled = true;
        }

        _enableMessagesAfterReconnect = EEnableMessages.EM_SATELLITES;

        CommandAnswer commandAnswer;

        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

        // Only a failure of the SI fallback aborts. The answer to NN is ignored.
        commandAnswer = sendCommandAndReceiveAnswer("em,,jps/SX", "SX");
        if (commandAnswer.isError) {   //có nghĩa là receiver cũ nên không sử dụng jps/SX
            commandAnswer = sendCommandAndReceiveAnswer("em,,jps/SI", "SI");
            sendCommandAndReceiveAnswer("em,,jps/NN", "NN");
            if(commandAnswer.isError) return false;
        }

        SatsMsgOut satsMsgOut = new SatsMsgOut();
        // These messages are queued with the placeholder prefix "1" and go out in the single batch
        // below.
        for(String currentMsg : satsMsgOut.outMsgsInvisible()){
            commands.add(new ReceiverCommand("em,,"+currentMsg,"1"));
        }

        if(isDuo()) {
            // The term list carries one entry per antenna: two for Duo, four for Quattro.
            commands.add(new ReceiverCommand("set,/par/out/ant/cur/term,{y,y}","AN1"));
            commands.add(new ReceiverCommand("em,,jps/AN","AN2"));
        }

        if(isQuattro()){
            commands.add(new ReceiverCommand("set,/par/out/ant/cur/term,{y,y,y,y}","AN1"));
            commands.add(new ReceiverCommand("em,,jps/AN","AN"));
        }

        commands.add(new ReceiverCommand("em,,jps/AZ","AZ"));
        commands.add(new ReceiverCommand("em,,jps/EL","EL"));
        commands.add(new ReceiverCommand("em,,jps/EC","EC"));
        commands.add(new ReceiverCommand("em,,jps/E1","E1"));
        commands.add(new ReceiverCommand("em,,jps/E2","E2"));
        commands.add(new ReceiverCommand("em,,jps/E3","E3"));
        commands.add(new ReceiverCommand("em,,jps/E4","E4"));
        commands.add(new ReceiverCommand("em,,jps/E5","E5"));
        commands.add(new ReceiverCommand("em,,jps/El","El"));
        commands.add(new ReceiverCommand("em,,jps/SS","SS"));

        // The batch is sent as a whole. On the first error the method returns false, but the other
        // commands were already sent.
        ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "OUTSATS");
        for(CommandAndAnswer answer : answers){
            if (answer.isError) {
                return false;
            }
        }
        return true;
    }
    /**
     * Only the GS/NS and ES/WS/QS/CS answers decide the result. Every other disable answer is
     * ignored.
     */
    public boolean disableSatellites() {

        if (_threadReceiverWork != null) {
            _threadReceiverWork._isSatsMessageEnabled = false;
        }

        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;

        CommandAnswer commandAnswer;
        boolean flag = true;

        // SX/SI/NN and AN are disabled only on Duo or Quattro units.
        if(isQuattro() || isDuo()) {
            commandAnswer = sendCommandAndReceiveAnswer("dm,,jps/SX", "DISABSLE_SATX");
            if (commandAnswer.isError) {   //có nghĩa là receiver cũ nên không sử dụng jps/SX
                sendCommandAndReceiveAnswer("dm,,jps/SI", "DISABSLE_SATI1");
                sendCommandAndReceiveAnswer("dm,,jps/NN", "DISABSLE_SATI2");
            }
            sendCommandAndReceiveAnswer("dm,,jps/AN", "DISABSLE_SATA");
        }

        CommandAnswer answerGps = sendCommandAndReceiveAnswer("dm,,jps/{GS,NS}", "DISABSLE_SAT1");
        CommandAnswer answerOther = sendCommandAndReceiveAnswer("dm,,jps/{ES,WS,QS,CS}", "DISABSLE_SAT2");

        sendCommandAndReceiveAnswer("dm,,jps/{gs,ns,es,ws,qs}", "DISABSLE_SAT3");

        sendCommandAndReceiveAnswer("dm,,jps/{AZ,EL,EC,E1,E2,E3,E4,E5,SS}", "DISABSLE_SAT4");

        sendCommandAndReceiveAnswer("dm,,jps/El", "DISABSLE_SAT1");

        // succeeds when at least one of the two main groups was disabled
        if (answerGps.isError && answerOther.isError)
            flag = false;

        return flag;
    }


    public boolean enableSC() {
        _enableMessagesAfterReconnect = EEnableMessages.EM_SC;

        CommandAnswer commandAnswer;
        boolean flag = true;
        // Spoof mode is switched on before "dm" stops all output. Only jps/sc is enabled again
        // after that.
        commandAnswer = sendCommandAndReceiveAnswer("set,raw/spoofmode,1", "ENABLE_SC");
        // A failed step only clears the flag. The remaining commands are still sent.
        if (commandAnswer.isError)
            flag = false;
        sendCommandAndReceiveAnswer("dm", "DISABLE_ALL");
        commandAnswer = sendCommandAndReceiveAnswer("em,,jps/sc", "EM_SC");
        if (commandAnswer.isError)
            flag = false;
        return flag;
    }
    /**
     * Reverse order of enableSC: stop the message first, then switch spoof mode off.
     */
    public boolean disableSC(){
        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;

        CommandAnswer commandAnswer;
        boolean flag = true;
        commandAnswer = sendCommandAndReceiveAnswer("dm,,jps/sc", "DM_SC");
        if (commandAnswer.isError)
            flag = false;
        commandAnswer = sendCommandAndReceiveAnswer("set,raw/spoofmode,0", "DISABLE_SC");
        if (commandAnswer.isError)
            flag = false;
        return flag;
    }

// <latitude> = {N,S}ngdmmsss.sss|f   example N13d23m59.873s
// <longitude>= {W,E}nhdmmsss.sss|f   example W88d00m59.873s
    public double parseBaseCoordinate(String strCoord, char chrNegative) {
        // The first character is taken as the direction letter and skipped. Degrees and minutes
        // must be integers, seconds may have a fraction.
        double dir, dtmp, mtmp, stmp;
        try {
            // Example: "N13d23m59.873s" with chrNegative 'S' gives 13 + 23/60 + 59.873/3600 ≈
            // 13.399965.
            dir = ((strCoord.charAt(0) == chrNegative) ? -1. : 1.);
            // 'd' must exist and come after the direction letter, otherwise NaN.
            if (strCoord.indexOf('d') <= 0) return Double.NaN;
            dtmp  = Integer.parseInt(strCoord.substring(1, strCoord.indexOf('d')));
            // Minutes and seconds are optional: "N13d" gives 13.0.
            mtmp = (strCoord.indexOf('m') > 0 ? Integer.parseInt(strCoord.substring(strCoord.indexOf('d') + 1,strCoord.indexOf('m'))) : 0.0);
            stmp = (strCoord.indexOf('s') > 0 ? Double.parseDouble(strCoord.substring(strCoord.indexOf('m') + 1, strCoord.indexOf('s'))) : 0.0);
        } catch (java.lang.NumberFormatException ex) {
            ex.printStackTrace();
            return Double.NaN;
        }
        return (dir * (dtmp + mtmp / 60. + stmp / 3600.));
    }
    /**
     * Builds the "{W84,lat,lon,alt}" string in the same d/m/s form parseBaseCoordinate reads.
     * Degrees and minutes come out as whole numbers.
     */
    public String formBaseCoordString(double latitude, double longitude, double altitude) {
        int deg, min;
        double rest, sec;

        String longitudeStr, latitudeStr;
        // The sign becomes the letter and the magnitude is used below. Zero counts as E/N.
        longitudeStr = (longitude < 0f ? "W" : "E");
        latitudeStr = (latitude < 0f ? "S" : "N");
        if (latitude < 0) latitude = -latitude;
        if (longitude < 0) longitude = -longitude;

        deg = (int)latitude;
        rest = latitude - deg;
        // Example: 13.399965 gives deg 13, rest 0.399965, min 23, sec ≈ 59.87.
        min = (int) (rest * 60);
        // Seconds are concatenated with Double's default text form, so they may carry many digits.
        sec = (rest - (double)min / 60) * 3600;
        latitudeStr += deg + "d" + min + "m" + sec + "s";
        deg = (int)longitude;
        rest = longitude - deg;
        min = (int) (rest * 60);
        sec = (rest - (double)min / 60) * 3600;
        longitudeStr += deg + "d" + min + "m" + sec + "s";
        return "{W84," + latitudeStr + "," + longitudeStr + "," + altitude + "}";
    }
}
