package com.eldenia.communication;

import com.eldenia.communication.receivermessages.ReceiverMessage;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Each receiver query pairs a text command with a prefix. The getters report failure as false, -1,
 * "" or null rather than throwing.
 */
public class ReceiverModel
        extends EthernetOrBluetoothConnectedDevice
        implements DeviceConnectionListener,
        ReadCoordinateSystemInfoListener,
        CommunicationInterface,
        MapCurrentPositionListener {

    public ReceiverWorkThread _threadReceiverWork;

    public boolean _enableNtripData;

    public String _last_aim_port = "dev/tcpcl/a";

    /**
     * A non-null value makes the calibration checks fall back to true when the controller has
     * inclination.
     */
    public double[] _prevOrientation0;

    private EEnableMessages _enableMessagesAfterReconnect;


    /**
     * OPTIONS marks an error answer whose text contains "option".
     */
    public enum ECommandResult {
        OK, ERROR, OPTIONS,
    }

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
        EM_QUATTRO,
    }

    public boolean enableMessagesForCalibration() {
        // The disable call resets _enableMessagesAfterReconnect to EM_NOTHING, so EM_CALIBRATION
        // must be assigned after it. On models other than Triumph2, Triumph1M or Triumph3 the
        // field stays EM_CALIBRATION even though the method returns false.
        disableMessagesForCalibration();
        _enableMessagesAfterReconnect = EEnableMessages.EM_CALIBRATION;
        if (isTriumph2() || isTriumph1M() || isTriumph3()) {
            String command = "em,,jps/{RT,RD,MR,EE}:0.1";
            String prefix = "EMC1";
            CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
            return !answer.isError;
        }
        return false;
    }

    public boolean disableMessagesForCalibration() {
        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;
        String command = "dm,,jps/{RT,RD,EE}";
        String prefix = "DMC1";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (isTriumph2() || isTriumph1M() || isTriumph3()) {
            command = "dm,,jps/MR";
            prefix = "DMC2";
            sendCommandAndReceiveAnswer(command, prefix);
        }
        // The result reflects only the first command. The answer to the MR disable is ignored.
        return !answer.isError;
    }

    public void setEnableNtripData(boolean enableNtripData) {
        _enableNtripData = enableNtripData;
    }

    public boolean sendNtripData(byte[] cData, char cport, FileOutputStream fos) {
        // False is returned when there is no work thread or NTRIP forwarding is disabled.
        if ((_threadReceiverWork != null) && _enableNtripData) {
            byte[] cBufferToSend = wrapSourceData(cData, cport);
            boolean result = false;
            if (_threadReceiverWork != null) {
                result = _threadReceiverWork.writeExternal(cBufferToSend);
            }
            // A failure writing to fos is only printed. The return value reflects the write to the
            // work thread alone.
            if (fos != null) {
                try {
                    fos.write(cBufferToSend);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        } else {
            return false;
        }
    }

    // Wraps the data into framed packets of at most 128 data bytes each, addressed to the given port.
    public byte[] wrapSourceData(byte[] cData, char cport) {
        final int maxDataLen = 128;

        byte[] cBufferToSend = null;

        int cSize = cData.length;
        // Empty input skips the loop, so the method returns null rather than an empty array.
        for (int i = 0; i < cSize; i += maxDataLen) {
            int len = cSize - i;
            if (len > maxDataLen) {
                len = maxDataLen;
            }
            // The length field counts the data bytes plus 1 plus 2, matching the single port
            // character and the two checksum hex digits. For example, a 300-byte input gives
            // chunks of 128, 128 and 44 bytes, with headers ">>083", ">>083" and ">>02F".
            int packetLength = len + 1 + 2;
            byte[] cHeader = String.format(">>%03X%c", packetLength, cport).getBytes();
            byte[] cBuffer = addFromArray(cHeader, cData, i, len);
            // The checksum covers the header and data only. It is appended afterwards as two
            // uppercase hex digits and a newline.
            int checksum = ReceiverMessage.computeCheckSum(cBuffer, cBuffer.length);
            byte[] cChecksum = String.format("%02X\n", checksum).getBytes();
            cBuffer = combineArrays(cBuffer, cChecksum);

            if (cBufferToSend != null) {
                cBufferToSend = combineArrays(cBufferToSend, cBuffer);
            } else {
                cBufferToSend = cBuffer;
            }
        }
        return cBufferToSend;
    }

    public byte[] combineArrays(byte[] first, byte[] second) {
        byte[] newArr = new byte[first.length + second.length];
        System.arraycopy(first, 0, newArr, 0, first.length);
        System.arraycopy(second, 0, newArr, first.length, second.length);
        return newArr;
    }

    /**
     * Copies len bytes of addArr starting at startPos after source. A range beyond addArr throws.
     */
    public byte[] addFromArray(byte[] source, byte[] addArr, int startPos, int len) {
        int combineLen = source.length + len;
        byte[] newArr = new byte[combineLen];
        System.arraycopy(source, 0, newArr, 0, source.length);
        System.arraycopy(addArr, startPos, newArr, source.length, len);
        return newArr;
    }

    public byte ComputeChecksum(byte[] cBuffer, int cStart, int cLen) {
        byte cCheckSum = 0;
        for (; cLen > 0; cLen--) {
            // cStart and cLen are parameter copies, so the caller's values are unchanged. Each
            // byte is XORed with the running sum after RotLeft, and the result gets one more
            // RotLeft.
            cCheckSum = (byte) (cBuffer[cStart++] ^ RotLeft(cCheckSum));
        }
        return RotLeft(cCheckSum);
    }

    public class ReceiverCommand {
        public String command;
        public String prefix;

        public ReceiverCommand(String command, String prefix) {
            this.command = command;
            this.prefix = prefix;
        }
    }

    public class CommandAnswer {
        public String answer;
        public boolean isError;

        public CommandAnswer(String answer, boolean isError) {
            this.answer = answer;
            this.isError = isError;
        }
    }

    public boolean enterAIM(String cortype, String aimport) {
        // The port is recorded before any command is sent, so exitAIM uses it even when entry
        // fails. It is written without a leading slash because "/par/" is prepended.
        _last_aim_port = aimport;
        ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(new ReceiverCommand[] {

                new ReceiverCommand("set,/par/cur/term/jps/0,{nscmd,37,n,\"\"}", "AIM1"),

                new ReceiverCommand("set,/par/cur/term/jps/1,{" + cortype + ",-1,y,/" + aimport + "}", "AIM2"),

                new ReceiverCommand("set,/par/cur/term/jps/2,{none,-1,n,\"\"}", "AIM3"),

                new ReceiverCommand("set,/par/" + aimport + "/imode," + cortype, "AIM4"),

                new ReceiverCommand("set,/par/cur/term/imode,jps", "AIM5") },

                "AIM");

        // Any single failed step makes the whole entry fail. Steps after a failure have still been
        // sent.
        for (CommandAndAnswer answer : answers) {
            if (answer.isError) {
                return false;
            }
        }
        return true;
    }

    public boolean exitAIM() {
        // Both commands are always sent. The result is true only if both succeed.
        CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/cur/term/imode,cmd", "AIM_EXIT");
        CommandAnswer answer1 = sendCommandAndReceiveAnswer("set,/par/" + _last_aim_port + "/imode,cmd", "DM0");
        return !answer.isError && !answer1.isError;
    }

    public void stopRTK() {

        // Message output is disabled on each port before the TCP client, AIM and modems are
        // switched off. The ports' input modes are returned to cmd last. No step's result is
        // checked.
        dm("/dev/blt/b");
        dm("/dev/ser/a");

        if (!isTriumph3()) {
            dm("/dev/ser/b");
        }

        if (isTriumph1()) {
            dm("/dev/ser/c");
            dm("/dev/ser/d");
        } else if (isSigma()) {
            dm("/dev/ser/c");
        } else if (isOmega() || isTriumph3()) {
            dm("/dev/mdm/a");
        }
        dm("/dev/tcpcl/a");

        setTCPClientMode("off");

        exitAIM();

        if (isOmega() || isTriumph3()) {
            setPortMode("modem/a", "off");
        }
        setPortMode("modem/b", "off");
        if (isTriumph1()) {
            boolean needChangeMode = true;
            // On Triumph1 with no Bluetooth device, modem c is left alone when it is already in
            // gprs, off or cdma mode.
            if (_lastBluetoothDevice == null) {
                String modemMode = getModemMode('c');
                if (modemMode.equals("gprs") ||
                        modemMode.equals("off") ||
                        modemMode.equals("cdma")) {
                    needChangeMode = false;
                }
            }
            if (needChangeMode) {
                setPortMode("modem/c", "off");
            }

            setPortMode("modem/d", "off");
        }

        setPortInputMode("dev/tcpcl/a", "cmd");
        setPortInputMode("dev/blt/b", "cmd");
        setPortInputMode("dev/ser/a", "cmd");

        if (!isTriumph3()) {
            setPortInputMode("dev/ser/b", "cmd");
        }

        if (isTriumph1()) {
            setPortInputMode("dev/ser/c", "cmd");
            setPortInputMode("dev/ser/d", "cmd");
        } else if (isSigma()) {
            setPortInputMode("dev/ser/c", "cmd");
        } else if (isOmega() || isTriumph3()) {
            setPortInputMode("dev/mdm/a", "cmd");
        }

    }

    public void setAntennaHeight(double antennaHeightAPC) {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setAntennaHeight(antennaHeightAPC);
        }
    }

    public boolean _previsUseCompassLevelsFromController;

    public void setUseCompassLevelsFromController(boolean prevIsUseCompassLevelsFromController) {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setUseCompassLevelsFromController(prevIsUseCompassLevelsFromController);
        }
        // The flag is recorded even when there is no work thread to pass it to.
        _previsUseCompassLevelsFromController = prevIsUseCompassLevelsFromController;
    }

    public boolean _previsDoPositionCorrectionByLevels;

    public void setDoPositionCorrectionByLevels(boolean doPositionCorrectionByLevels) {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setDoPositionCorrectionByLevels(doPositionCorrectionByLevels);
        }
        // The flag is recorded even when there is no work thread to pass it to.
        _previsDoPositionCorrectionByLevels = doPositionCorrectionByLevels;
    }

    public boolean isCompassLevelsOAFAvailable() {
        String command = "print,/par/opts/EDEV/cur";
        String prefix = "EDEV";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            return false;
        }
        int res;
        try {
            res = Integer.parseInt(answer.answer.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        // Both bit 1 and bit 2 must be set. For example, 3 or 7 gives true, while 1 or 2 gives
        // false. A non-numeric answer gives false.
        return (res & 1) != 0 && (res & 2) != 0;
    }

    public boolean isCompassAndLevelsAvailable() {
        // Availability is probed by actually setting the declination parameter, so a successful
        // check changes the receiver setting.
        String command = "set,/par/dev/compass/declin,yes";
        String prefix = "COMPASS2";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        return !answer.isError;
    }

    public boolean isCompassAvailable() {
        // Triumph3 reports false without sending anything.
        if (isTriumph3()) {
            return false;
        }
        return isCompassAndLevelsAvailable();
    }

    public boolean isCompassCalibrated() {
        String command = "print,/par/dev/compass/calibr/result";
        String prefix = "COMPASS_OK";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (!answer.isError && answer.answer.equals("y")) {
            return true;
        } else {
            // If the receiver does not confirm calibration, the method falls back to true when the
            // controller has inclination and a previous orientation was stored.
            return JMTBranches.hasInclinationInController() && (_prevOrientation0 != null);
        }
    }

    public boolean isLevelsCalibrated() {
        String command = "print,/par/dev/accel/calib/result";
        String prefix = "LEVELS_OK";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (!answer.isError && answer.answer.equals("y")) {
            return true;
        } else {
            return JMTBranches.hasInclinationInController() && (_prevOrientation0 != null);
        }
    }

    public ECommandResult startCompassCalibration() {
        {
            String command = "set,/par/dev/compass/init,y";
            String prefix = "CALIB_COMPASS_1";
            CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
            if (answer.isError) {
                // An error answer mentioning "option" is reported as OPTIONS. Any other error is
                // reported as ERROR.
                if (answer.answer.contains("option")) {
                    return ECommandResult.OPTIONS;
                } else {
                    return ECommandResult.ERROR;
                }
            }
        }
        {
            String command = "set,/par/dev/compass/varnb,30";
            String prefix = "CALIB_COMPASS_2";
            // The answer to the sample-count setting is ignored. Only the init and calibr steps
            // can fail the method.
            sendCommandAndReceiveAnswer(command, prefix);
        }
        {
            String command = "set,/par/dev/compass/calibr,y";
            String prefix = "CALIB_COMPASS_3";
            CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
            if (answer.isError) {
                if (answer.answer.contains("option")) {
                    return ECommandResult.OPTIONS;
                } else {
                    return ECommandResult.ERROR;
                }
            }
        }
        return ECommandResult.OK;
    }

    public int getCompassCalibrationProgress() {
        // Returns -1 on an error answer or a non-numeric answer. The answer is parsed without
        // trimming.
        int res = -1;
        String command = "print,/par/dev/compass/calibr/progr";
        String prefix = "CALIB_COMPASS";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            return -1;
        }
        try {
            res = Integer.parseInt(answer.answer);
        } catch (NumberFormatException e) {
            res = -1;
        }
        return res;
    }

    public boolean getCompassCalibrationProgress50() {
        String command = "print,/par/dev/compass/calibr/iscollected";
        String prefix = "CALIB_COMPASS_50";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            return false;
        }
        // Only an exact "y" counts. Errors give false.
        return answer.answer.equals("y");
    }

    public boolean getCompassCalibrationProgress100() {
        String command = "print,/par/dev/compass/calibr/ischecked";
        String prefix = "CALIB_COMPASS_100";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            return false;
        }
        return answer.answer.equals("y");
    }

    public double[] getCompassCalibrationParameters() {
        String command = "print,/par/dev/compass/calib/prm";
        String prefix = "CALIB_COMPASS_CHECK_PAR";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            return null;
        }
        // The braces are stripped and the text is split on commas. Anything other than exactly 10
        // fields yields null. A field that does not parse becomes NaN in its slot rather than
        // failing the whole result.
        String[] str = answer.answer.trim().replace("{", "").replace("}", "").split("\\,");
        if (str == null || str.length != 10) {
            return null;
        }
        double res[] = new double[str.length];
        for (int i = 0; i < str.length; i++) {
            res[i] = stringToDouble(str[i]);
        }
        return res;
    }

    /**
     * Returns NaN for null or for text that is not a number, so callers check with Double.isNaN.
     */
    public double stringToDouble(String str) {
        if (str == null) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public boolean saveCompassCalibration() {
        String command = "set,/par/dev/compass/save,yes";
        String prefix = "CALIB_COMPASS_100";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        return !answer.isError;
    }

    public boolean isGyroscopeCalibrated() {
        String command = "print,/par/imu/calib/state";
        String prefix = "GYRO";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            if (answer.isError) {
                return false;
            }
        }
        if (!answer.answer.equals("ready")) {
            return false;
        }

        String str = getGyroCalibration();
        // An empty answer or an all-zero offset triple counts as not calibrated, even when the
        // state is "ready".
        if (str.length() == 0 || str.equals("{0.000,0.000,0.000}")) {
            return false;
        }

        return true;

    }

    public boolean startGyroCalibration() {
        boolean res = setMsints(10, 10);

        String command = "set,imu/calib/epochs,500";
        String prefix = "CALIB_GYRO_PREP";
        sendCommandAndReceiveAnswer(command, prefix);

        command = "set,imu/mode,calib,on";
        prefix = "CALIB_GYRU";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);

        return !answer.isError || (res && !answer.isError);
    }

    public String getGyroCalibration() {
        String command = "print,imu/goffs/data";
        String prefix = "CALIB_Data";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);

        if (answer.isError) {
            return "";
        } else {
            return answer.answer.trim();
        }
    }

    public double getGyroCalibrationProgress() {
        String command = "print,/par/imu/calib/progress";
        String prefix = "CALIB_Prg";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            return -1;
        }
        try {
            String answer_stripb = answer.answer.replace("{", "");
            String answer_stripe = answer_stripb.replace("}", "");
            String answer_strip = answer_stripe.trim();
            // The answer is expected as "{a,b}" and the result is 100*b/a. For example,
            // "{500,125}" gives 25.0. If a is 0 the result is Infinity or NaN. An error gives -1,
            // and a malformed answer gives 0.0.
            String[] args = answer_strip.split("\\,");
            if (args != null && args.length >= 2) {
                double i0 = Double.parseDouble(args[0]);
                double i1 = Double.parseDouble(args[1]);
                return (100.0 * i1) / i0;
            }
        } catch (NumberFormatException e) {
        }
        return 0.0;
    }

    public String getIMUCalibrationStatus() {
        String command = "print,/par/imu/calib/state";
        String prefix = "IMU_State";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);

        if (answer.isError) {
            return "";
        } else {
            return answer.answer;
        }

    }

    public ECommandResult startLevelsCalibration(int edge) {
        // Edges are numbered 1 to 6 here, but the receiver uses 0 to 5, so the command carries
        // edge - 1.
        if (edge < 1 || edge > 6) {
            return ECommandResult.ERROR;
        }
        if (edge == 1) {
            String command = "print,/par/dev/accel/calib/result";
            String prefix = "CALIB_LEVEL_INIT";
            CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
            // The accelerometer is re-initialised only when starting edge 1 and the receiver does
            // not already report "y". The init answer is ignored.
            if (answer.isError || !answer.answer.trim().equals("y")) {
                command = "set,/par/dev/accel/init,y";
                prefix = "CALIB_LEVEL_INIT";
                sendCommandAndReceiveAnswer(command, prefix);
            }
        }
        {
            String command = "set,/par/dev/accel/calibr," + (edge - 1) + ",y";
            String prefix = "CALIB_LEVEL_EDGE" + edge;
            CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
            if (answer.isError) {
                if (answer.answer.contains("option")) {
                    return ECommandResult.OPTIONS;
                } else {
                    return ECommandResult.ERROR;
                }
            }
        }
        return ECommandResult.OK;
    }

    public int getLevelsCalibrationProgress(int edge) {
        int res = -1;
        if (edge < 1 || edge > 6) {
            return -1;
        }
        String command = "print,/par/dev/accel/calibr/progr/" + (edge - 1);
        String prefix = "CALIB_LEVELS" + edge;
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            return -1;
        }
        try {
            res = Integer.parseInt(answer.answer);
        } catch (NumberFormatException e) {
            res = -1;
        }
        return res;
    }

    public int getLevelsOrientationEdge() {
        int res = -1;
        String command = "print,/par/dev/accel/calibr/orient";
        String prefix = "CALIB_LEVELS_EDGE";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            return -1;
        }
        try {
            res = Integer.parseInt(answer.answer);
        } catch (NumberFormatException e) {
            res = -1;
        }
        // The receiver's 0-based edge is converted to 1-based, so 2 becomes 3. Negative values,
        // including the -1 error, pass through unchanged.
        if (res >= 0) {
            res++;
        }
        return res;
    }

    public boolean saveLevelsCalibration() {
        String command = "set,/par/dev/accel/save,y";
        String prefix = "CALIB_LEVEL_SAVE";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        return !answer.isError;

    }

    public boolean clearLevelsOffsets(ProgressListener listener) {
        {
            String command = "set,/par/dev/accel/pcalibr,y";
            String prefix = "CALIB_LEVEL_OFFSET_ST";
            CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
            if (answer.isError) {
                return false;
            }
        }
        long startTime = System.currentTimeMillis();
        int percent = 0;
        // This loop blocks the caller, polling every 300 ms for up to 40 s. An interrupt only cuts
        // one wait short.
        while (true) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }

            String command = "print,/par/dev/accel/calibp/progr";
            String prefix = "CALIB_LEVEL_OFFSET_PR";
            CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
            if (answer.isError) {
                return false;
            }
            String str = answer.answer.trim();
            try {
                // An unparsable answer keeps the last parsed percent. The listener still receives
                // the raw string.
                percent = Integer.parseInt(str);
            } catch (NumberFormatException e) {
            }
            if (listener != null) {
                listener.percent(str);
            }
            long delta = System.currentTimeMillis() - startTime;
            // Reaching the time limit is not itself a failure. The final result query decides the
            // outcome.
            if (percent >= 100 || delta >= 40 * 1000) {
                break;
            }
        }
        {
            String command = "print,/par/dev/accel/calibp/result";
            String prefix = "CALIB_LEVEL_OFFSET_END";
            CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
            if (answer.isError || !answer.answer.trim().equals("y")) {
                return false;
            }
        }
        if (listener != null) {
            listener.percent("100");
        }
        return true;
    }

    public String[] getInfo() {
        System.currentTimeMillis();

        ReceiverCommand[] commands = new ReceiverCommand[] {
                new ReceiverCommand("print,/par/rcv/vendor", "ABOUT_VENDOR"),

                new ReceiverCommand("print,/par/rcv/model", "ABOUT_MODEL"),

                new ReceiverCommand("print,/par/rcv/sn", "ABOUT_SN"),

                new ReceiverCommand("print,/par/rcv/id", "ABOUT_ID"),

                new ReceiverCommand("print,rcv/ver/board", "ABOUT_RV"),

                new ReceiverCommand("print,rcv/ver/hw", "ABOUT_HW"),

                new ReceiverCommand("print,/par/rcv/ver/main", "ABOUT_FW"),

                new ReceiverCommand("print,/par/rcv/ver/boot", "ABOUT_BL"),

                new ReceiverCommand("print,rcv/mem", "ABOUT_MEM"),

                new ReceiverCommand("print,/par/dev/blk/a/size", "ABOUT_MSIZE"),

                new ReceiverCommand("print,/par/dev/blk/a/free", "ABOUT_FREE"),

                new ReceiverCommand("print,/par/cpu/frq", "ABOUT_FREQ"),

                new ReceiverCommand("print,/par/dev/thermo/out", "ABOUT_TEMP"),

                new ReceiverCommand("print,/par/rcv/uptime", "ABOUT_RBOOT"),

                new ReceiverCommand("print,/par/pwr/board", "ABOUT_POWER"),

                new ReceiverCommand("print,/par/pwr/ext", "ABOUT_POWER2"),

                new ReceiverCommand("print,/par/net/stat/if/eth0/addr", "IP_ETH0"),

                new ReceiverCommand("print,/par/net/stat/if/wlan0/addr", "IP_WLAN0"),

                new ReceiverCommand("print,/par/net/stat/if/ppp0/addr", "IP_PPP0"),

                new ReceiverCommand("print,/par/ant/curinp", "CURINP"),

                new ReceiverCommand("print,/par/ant/dc", "EXTANT"),

                new ReceiverCommand("print,/cur/term", "TERM"),

        };
        ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands, "START");
        String[] res = new String[commands.length];
        // Each res[i] corresponds to commands[i], so callers rely on this command order. Failed
        // queries give "". If fewer answers arrive than commands, the trailing entries stay null.
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).isError) {
                res[i] = "";
            } else {
                res[i] = answers.get(i)._answer;
            }
        }
        return res;
    }

}
