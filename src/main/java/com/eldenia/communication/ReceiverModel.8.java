package com.eldenia.communication;
import android.util.Log;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;

/**
 * this class implements main model with receiver commands
 */
public class ReceiverModel extends EthernetOrBluetoothConnectedDevice
        implements DeviceConnectionListener, ReadCoordinateSystemInfoListener, CommunicationInterface,
        MapCurrentPositionListener {
    public String _receiver_model;
    public String _receiver_board;

    /**
     * Tri-state: -1 means not checked yet, 0 means absent, 1 means present.
     */
    public int _hasIMU;
    private boolean _useIMU;
    private boolean _is5Hz;
    public int _hasIMUTilt;

    public class CommandAnswer {
        public String answer;
        public boolean isError;
        public CommandAnswer(String answer, boolean isError) {
            this.answer = answer;
            this.isError = isError;
        }

    }

    public ReceiverWorkThread _threadReceiverWork;

    public static enum EEnableMessages {
        EM_NOTHING, EM_SATELLITES, EM_MESSAGES_STATUS_BAR, EM_MESSAGES_STATUS_BAR_VRS,
        EM_MESSAGES_STAKEOUT, EM_MESSAGES_STAKEOUT_VRS, EM_CALIBRATION, EM_GGA, EM_SC, EM_QUATTRO
    }

    private EEnableMessages _enableMessagesAfterReconnect;

    /**
     * command data class
     */
    public class ReceiverCommand {
        /**
         * The prefix labels the command in a batch. The enable methods compare it when deciding
         * whether an error counts.
         */
        public String command;
        public String prefix;

        public ReceiverCommand(String command, String prefix) {
            this.command = command;
            this.prefix = prefix;
        }
    }

    /**
     * this method reads modem info
     */
    public boolean getFHInfo(FHModemParameters fh, char modemVersion) {
        boolean ret = false;
        fh.clearInfo();
        String model_cmd = "print,/par/modem/" + modemVersion + "/mode";
        CommandAnswer model_answer = sendCommandAndReceiveAnswerWithoutQuotas(model_cmd, "MODEMINFO_MODEGET");
        if (!model_answer.isError) {
            // The fh modem info is read only in fh or auto mode. Any other mode is switched to fh
            // for the read and written back afterwards.
            boolean isFirstSet = !(model_answer.answer.equals("fh") || model_answer.answer.equals("auto"));
            if (isFirstSet) {
                String cmd = "set,/par/modem/" + modemVersion + "/mode,fh";
                CommandAnswer modeSetAnswer = sendCommandAndReceiveAnswerWithoutQuotas(cmd, "MODEMINFO_MODESET1");
                if (modeSetAnswer.isError) {
                    // If switching to fh fails, the method returns before any info is read and
                    // sends no restore.
                    return false;
                }
            }
            long time = System.currentTimeMillis();
            // Polls for up to 15000 ms. Each pass that still sees "unknown" sleeps 500 ms, so
            // there are at most about 30 passes plus command time. An interrupt during the sleep
            // is swallowed and polling goes on.
            while (System.currentTimeMillis() - time < 15000) {
                fh.info.model = readModemInfo("print,/par/modem/" + modemVersion + "/fh/inf/model", "MODEMINFO_MODEL");
                // A null or empty model ends polling at once with false. Only the literal
                // "unknown" leads to a retry.
                if (fh.info.model == null || fh.info.model.length() == 0)
                    break;
                fh.info.id = readModemInfo("print,/par/modem/" + modemVersion + "/fh/inf/id", "MODEMINFO_ID");
                fh.info.sn = readModemInfo("print,/par/modem/" + modemVersion + "/fh/inf/sn", "MODEMINFO_SN");
                fh.info.hw = readModemInfo("print,/par/modem/" + modemVersion + "/fh/inf/hw", "MODEMINFO_HW");
                fh.info.fw = readModemInfo("print,/par/modem/" + modemVersion + "/fh/inf/fw", "MODEMINFO_FW");
                fh.info.bl = readModemInfo("print,/par/modem/" + modemVersion + "/fh/inf/bl", "MODEMINFO_BL");
                fh.info.fccid = readModemInfo("print,/par/modem/" + modemVersion + "/fh/inf/fccid", "MODEMINFO_FCCID");
                fh.info.ic = readModemInfo("print,/par/modem/" + modemVersion + "/fh/inf/ic", "MODEMINFO_IC");
                // Success needs both model and id to differ from "unknown". The other fields keep
                // whatever the last pass read.
                if (!fh.info.model.equals("unknown") && !fh.info.id.equals("unknown")) {
                    ret = true;
                    break;
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
            }
            // restore the previous modem mode
            if (isFirstSet) {
                // The restore writes back the raw text of the first print. It runs whether the
                // read succeeded, timed out or stopped on an empty model, and its answer is
                // ignored.
                String cmd = "set,/par/modem/" + modemVersion + "/mode," + model_answer.answer;
                sendCommandAndReceiveAnswerWithoutQuotas(cmd, "MODEMINFO_MODESET2");
            }
            return ret;
        }
        return false;
    }

    /**
     * this method reads csd parameters
     */
    public CSDParameters getCSDParameters(char modemVersion) {
        CSDParameters csd = new CSDParameters();
        String coreCommand = "/par/modem/" + modemVersion + "/";
        CommandAnswer phoneAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print," + coreCommand + "dial",
                "CSD_PHONE");
        if (!phoneAnswer.isError) {
            // Each field is overwritten only by a non-error, non-empty answer. Otherwise it keeps
            // the CSDParameters default.
            if (phoneAnswer.answer != null && phoneAnswer.answer.length() > 0)
                csd.phone = phoneAnswer.answer;
        }
        CommandAnswer ACBSAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print," + coreCommand + "at/cbst/speed",
                "CSD_CBSTS");
        if (!ACBSAnswer.isError) {
            if (ACBSAnswer.answer != null && ACBSAnswer.answer.length() > 0)
                csd.ACBSTDataRate = string2int(ACBSAnswer.answer);
        }
        CommandAnswer modeAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print," + coreCommand + "mode",
                "CSD_MODE");
        if (!modeAnswer.isError) {
            if (modeAnswer.answer != null && modeAnswer.answer.length() > 0)
                csd.mode = modeAnswer.answer;
        }
        CommandAnswer simAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print," + coreCommand + "sim", "CSD_SIM");
        if (!simAnswer.isError) {
            if (simAnswer.answer != null && simAnswer.answer.length() > 0)
                csd.simCard = string2int(simAnswer.answer);
        }
        return csd;
    }

    /**
     * this method sets csd parameters
     */
    public boolean setCSDParameters(CSDParameters csd, char modemVersion) {
        // A null csd sends nothing.
        if (csd == null) {
            Log.e("RECEIVER", "ReceiverModel.setCSDParameters csd == null");
            return false;
        }
        String coreCommand = "set,/par/modem/" + modemVersion + "/";
        // Only the phone number is sent in double quotes. All four sets are always sent, and the
        // result is true only if none reported an error.
        CommandAnswer phoneAnswer = sendCommandAndReceiveAnswer(
                coreCommand + "dial,\"" + csd.phone + "\"", "SETCSD_PHONE");
        CommandAnswer ACBSAnswer = sendCommandAndReceiveAnswer(
                coreCommand + "at/cbst/speed," + csd.ACBSTDataRate, "SETCSD_CBSTS");
        CommandAnswer modeAnswer = sendCommandAndReceiveAnswer(
                coreCommand + "mode," + csd.mode, "SETCSD_MODE");
        CommandAnswer simAnswer = sendCommandAndReceiveAnswer(
                coreCommand + "sim," + csd.simCard, "SETCSD_SIM");
        return !phoneAnswer.isError && !ACBSAnswer.isError && !modeAnswer.isError && !simAnswer.isError;
    }

    /**
     * this method reads CSD info
     */
    public boolean getCSDInfo(CSDParameters csd, char modemVersion) {
        boolean ret = false;
        csd.clearInfo();
        String modeCommand = "print,/par/modem/" + modemVersion + "/mode";
        CommandAnswer modeCommandAnswer = sendCommandAndReceiveAnswerWithoutQuotas(modeCommand, "MODEMINFO_MODEGET");
        if (!modeCommandAnswer.isError) {
            // Master and slave are kept as they are. Any other mode is set to master for the read
            // and restored after the loop.
            boolean isModeInMasterOrSlave = modeCommandAnswer.answer.equals("master")
                    || modeCommandAnswer.answer.equals("slave");
            if (!isModeInMasterOrSlave) {
                String modeSetCommand = "set,/par/modem/" + modemVersion + "/mode,master";
                CommandAnswer modeSetCommandAnswer = sendCommandAndReceiveAnswerWithoutQuotas(modeSetCommand,
                        "MODEMINFO_MODESET1");
                if (modeSetCommandAnswer.isError)
                    return false;
            }
            long time = System.currentTimeMillis();
            while (System.currentTimeMillis() - time < 15000) {
                csd.info.vendor = readModemInfo("print,/par/modem/" + modemVersion + "/dev/inf/vendor",
                        "MODEMINFO_VENDOR");
                // A null or empty vendor ends the loop with false. "unknown" in vendor or model
                // sleeps 500 ms and retries within the 15000 ms window.
                if (csd.info.vendor != null && csd.info.vendor.length() != 0) {
                    csd.info.model = readModemInfo("print,/par/modem/" + modemVersion + "/dev/inf/model",
                            "MODEMINFO_MODEL");
                    csd.info.revision = readModemInfo("print,/par/modem/" + modemVersion + "/dev/inf/rev",
                            "MODEMINFO_REVISION");
                    csd.info.sn = readModemInfo("print,/par/modem/" + modemVersion + "/dev/inf/sn", "MODEMINFO_SN");
                    csd.info.fccid = readModemInfo("print,/par/modem/" + modemVersion + "/dev/inf/fccid",
                            "MODEMINFO_FCCID");
                    csd.info.ic = readModemInfo("print,/par/modem/" + modemVersion + "/dev/inf/ic", "MODEMINFO_IC");
                    if (csd.info.vendor.equals("unknown") || csd.info.model.equals("unknown")) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        ret = true;
                        break;
                    }
                } else
                    break;
            }
            // restore the previous modem mode
            if (!isModeInMasterOrSlave) {
                String modeSetCommand = "set,/par/modem/" + modemVersion + "/mode,"
                        + modeCommandAnswer.answer;
                sendCommandAndReceiveAnswerWithoutQuotas(modeSetCommand, "MODEMINFO_MODESET2");
            }
            return ret;
        }
        return false;
    }

    /**
     * this method reads rover-base links settings from the receiver
     */
    public RoverRTKBaseParameters getRoverRTKBaseParameters() {
        RoverRTKBaseParameters rb = new RoverRTKBaseParameters();
        CommandAnswer baseIDAnswer = sendCommandAndReceiveAnswer("print,/par/rover/base/stid/got", "RBASE_ID");
        if (!baseIDAnswer.isError) {
            try {
                // A non-numeric station id becomes 0. An error answer leaves the default
                // untouched.
                rb.baseid = Integer.parseInt(baseIDAnswer.answer);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                rb.baseid = 0;
            }
        }
        CommandAnswer posOnAnswer = sendCommandAndReceiveAnswer("print,/par/rover/base/pos/got/gps/valid",
                "RBASE_POS");
        if (!posOnAnswer.isError) {
            // Coordinates are queried only when the valid flag reads exactly "on".
            if (posOnAnswer.answer.equals("on")) {
                CommandAnswer posGeoAnswer = sendCommandAndReceiveAnswer("print,/par/rover/base/pos/got/gps/geo",
                        "RBASE_POSGEO");
                if (!posGeoAnswer.isError) {
                    String answer = posGeoAnswer.answer;
                    String[] parts = answer.split("\\,");
                    // Expects exactly four comma-separated fields, as in "{W84,lat,lon,123.4}".
                    // The datum drops the leading brace ("W84") and the altitude drops the
                    // trailing one (123.4). Any other count leaves the position unset.
                    if (parts.length == 4) {
                        rb.datum = parts[0].replace("{", "");
                        String strLatitude = parts[1];
                        String strLongitude = parts[2];
                        String strAltitude = parts[3];
                        rb.latitude = parseBaseCoordinate(strLatitude, 'S');
                        rb.longitude = parseBaseCoordinate(strLongitude, 'W');
                        try {
                            rb.altitude = Double.parseDouble(strAltitude.replace("}", ""));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // hasPosition and guid are set even when the altitude failed to parse. In
                        // that case guid is built from the altitude as it stood before.
                        rb.hasPosition = true;
                        rb.guid = new BaseGUID(rb.latitude, rb.longitude, rb.altitude);
                    }
                }
            }
        }
        CommandAnswer baseAntennaIdAnswer = sendCommandAndReceiveAnswer("print,/par/rover/base/ant/got/id",
                "RBASE_ANTENNAID");
        if (!baseAntennaIdAnswer.isError) {
            rb.antennaID = baseAntennaIdAnswer.answer;
        }
        CommandAnswer baseAntennaSN = sendCommandAndReceiveAnswer("print,/par/rover/base/ant/got/sernum",
                "RBASE_ANTENNASN");
        if (!baseAntennaSN.isError) {
            rb.antennaSerial = baseAntennaSN.answer;
        }
        CommandAnswer baseAntennaHGT = sendCommandAndReceiveAnswer("print,/par/rover/base/ant/got/m_offs",
                "RBASE_ANTENNAHGT");
        if (!baseAntennaHGT.isError) {
            String answer = baseAntennaHGT.answer;
            answer = answer.replace("{", "");
            answer = answer.replace("}", "");
            String[] parts = answer.split("\\,");
            // After both braces are stripped, the four fields are position type, east offset,
            // north offset and height. Each number is parsed on its own, so one bad value leaves
            // only that field unchanged.
            if (parts.length == 4) {
                rb.positionType = parts[0];
                try {
                    rb.antennaOffsetEast = Double.parseDouble(parts[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    rb.antennaOffsetNorth = Double.parseDouble(parts[2]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    rb.antennaHeight = Double.parseDouble(parts[3]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The antenna setup is queried only when the offset query succeeded.
            CommandAnswer antennaTypeAnswer = sendCommandAndReceiveAnswer("print,/par/rover/base/ant/got/setup",
                    "RBASE_ANTENNAHGTTYPE");
            if (!antennaTypeAnswer.isError) {
                try {
                    rb.antennaSetup = Integer.parseInt(antennaTypeAnswer.answer);
                    // A negative value is folded into 0..255, for example -1 becomes 255 and -128
                    // becomes 128.
                    if (rb.antennaSetup < 0)
                        rb.antennaSetup += 256;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

        }
        return rb;
    }

    /**
     * this method sends the "dm" command to the receiver
     */
    public boolean dm() {
        CommandAnswer dmAnswer = sendCommandAndReceiveAnswer("dm", "DM");
        return !dmAnswer.isError;
    }

    /**
     * this method sends the "dm" command for the given port to the receiver
     */
    public boolean dm(String port) {
        CommandAnswer dmAnswer = sendCommandAndReceiveAnswer("dm," + port, "DMP");
        return !dmAnswer.isError;
    }

    /**
     * this method reads the receiver model if it is not known yet and passes it to the work thread
     */
    public void checkReceiverModel() {
        // A null or empty model counts as not yet read. An empty reply is therefore queried again
        // on every model check, and the work thread is told only when a query runs.
        if (_receiver_model == null || _receiver_model.length() == 0) {
            _receiver_model = getReceiverModel();
            if (_threadReceiverWork != null) {
                _threadReceiverWork.setReceiverModel(_receiver_model);
            }
        }
    }

    /**
     * @return true if the receiver is Triumph-1
     */
    public boolean isTriumph1() {
        checkReceiverModel();
        // Also true for TRIUMPH_1M and MAXOR, so a TRIUMPH_1M receiver passes both this and
        // isTriumph1M.
        return _receiver_model != null && _receiver_model.length() > 0 &&
                (_receiver_model.equals("TRIUMPH1") || _receiver_model.equals("TRIUMPH_1M")
                        || _receiver_model.equals("MAXOR"));
    }

    /**
     * @return true if the receiver is Triumph-1M
     */
    public boolean isTriumph1M() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("TRIUMPH_1M");
    }

    /**
     * @return true if the receiver is Triumph-2
     */
    public boolean isTriumph2() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("TRIUMPH2");
    }

    /**
     * @return true if the receiver is Sigma
     */
    public boolean isSigma() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("SIGMA");
    }

    /**
     * @return true if the receiver is Omega
     */
    public boolean isOmega() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("OMEGA");
    }

    /**
     * @return true if the receiver is GisMore
     */
    public boolean isGisMore() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("GISMORE");
    }

    /**
     * @return true if the receiver is Triumph-LS2
     */
    public boolean isTriumphLS() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("TR_LS2");
    }

    /**
     * @return true if the receiver is a Maxor
     */
    public boolean isMaxor() {
        checkReceiverModel();
        // MAXOR must be a prefix, while HIPER, GB500 and GB1000 may appear anywhere. The exact
        // model "MAXOR" also passes isTriumph1.
        return _receiver_model != null && _receiver_model.length() > 0 &&
                (_receiver_model.indexOf("MAXOR") == 0 ||
                        _receiver_model.indexOf("HIPER") != -1 ||
                        _receiver_model.indexOf("GB500") != -1 ||
                        _receiver_model.indexOf("GB1000") != -1);
    }

    /**
     * @return true if the receiver is Alpha
     */
    public boolean isAlpha() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("ALPHA");
    }

    /**
     * @return true if the receiver is Alpha-2
     */
    public boolean isAlpha2() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("ALPHA2");
    }

    /**
     * @return true if the receiver is Triumph-3
     */
    public boolean isTriumph3() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("TRIUMPH3");
    }


    /**
     * @return true if the receiver has an IMU
     */
    public boolean hasIMU() {
        // Only -1 triggers the query. After that the result is cached and no further command is
        // sent.
        if (_hasIMU == -1) {
            checkIMU();
        }
        return _hasIMU == 1;
    }

    /**
     * check IMU existence in the receiver
     */
    public void checkIMU() {
        CommandAnswer imuHeightAnswer = sendCommandAndReceiveAnswer("print,imu/height", "IMU");
        // Presence is inferred only from whether printing imu/height succeeds. The answer text is
        // not looked at.
        _hasIMU = imuHeightAnswer != null && !imuHeightAnswer.isError ? 1 : 0;
    }

    /**
     * @return true if the receiver's IMU has a tilt
     */
    public boolean hasIMUTilt() {
        // Same tri-state caching as hasIMU, based on whether printing imu/mode succeeds.
        if (_hasIMUTilt == -1) {
            checkIMTilt();
        }
        return _hasIMUTilt == 1;
    }

    /**
     * check IMU tilt in the receiver
     */
    public void checkIMTilt() {
        CommandAnswer imuTiltAnswer = sendCommandAndReceiveAnswer("print,imu/mode", "IMUTILT");
        _hasIMUTilt = imuTiltAnswer != null && !imuTiltAnswer.isError ? 1 : 0;
    }

    /**
     * check receiver board
     */
    public void checkReceiverBoard() {
        // Like the model, a null or empty board is fetched again on every check.
        if (_receiver_board == null || _receiver_board.length() == 0) {
            _receiver_board = getReceiverBoard();
        }
    }

    /**
     * check for DUO
     */
    public boolean isDuo() {
        checkReceiverBoard();
        // A substring match, so any board name containing "DUO" counts.
        return _receiver_board != null && _receiver_board.length() > 0 && _receiver_board.indexOf("DUO") != -1;
    }

    /**
     * check for Quattro
     */
    public boolean isQuattro() {
        checkReceiverBoard();
        return _receiver_board != null && _receiver_board.length() > 0 && _receiver_board.indexOf("QUA") != -1;
    }


    /**
     * this method restores the previous connection settings
     */
    @Override
    public boolean enableMessagesForStatusBarWithPreviousMessages() {
        restoreConnectionSettings();
        // Returns true whatever restoreConnectionSettings achieves.
        return true;
    }

    /**
     * this method turns on the messages needed for a survey
     */
    public boolean enableMessagesForSurvey(boolean is5Hz) {
        ReceiverWorkThread.CSFromVRS csFromVRS = isUseCSFromVrs();
        return enableMessagesForStatusBar(csFromVRS, is5Hz, false);
    }

    /**
     * this method turns on the messages needed for a fast trajectory collection
     */
    public boolean enableMessagesForFastTrajectory() {
        ReceiverWorkThread.CSFromVRS csFromVRS = isUseCSFromVrs();
        // Fast trajectory always uses the 0.2 s interval and the GGA-only set.
        return enableMessagesForStatusBar(csFromVRS, true, true);
    }

    /**
     * this method turns on JPS message(s) that use them as quality indicators
     */
    public boolean enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS csFromVRS, boolean is5Hz,
                                              boolean ggaForTrajectory) {
        // Without a work thread, nothing is sent and no state is changed.
        if (_threadReceiverWork == null) {
            return false;
        }
        _is5Hz = is5Hz;
        // The value is the message interval in seconds: 0.2 s gives 5 messages per second, 1 gives
        // one.
        String deltaTimeMessage = is5Hz ? ":0.2" : ":1";
        _threadReceiverWork.setUseCSFromVrs(csFromVRS);
        _threadReceiverWork.setIsGGA(ggaForTrajectory);
        // Records which message set to enable again after a reconnect. The GGA-only branch below
        // overrides it with EM_GGA.
        _enableMessagesAfterReconnect = csFromVRS == ReceiverWorkThread.CSFromVRS.RTCM3 ?
                EEnableMessages.EM_MESSAGES_STATUS_BAR_VRS :
                EEnableMessages.EM_MESSAGES_STATUS_BAR;
        boolean ret = true;
        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
        // dm is put first in the batch, the same command disableMessagesForStatusBar uses to stop
        // output. The em commands after it then form the new set.
        commands.add(new ReceiverCommand("dm", "DM0"));
        if (!ggaForTrajectory) {
            commands.add(new ReceiverCommand("em,,jps/{RT,RD}" + deltaTimeMessage, "EM1"));
            commands.add(new ReceiverCommand("em,,jps/PG" + deltaTimeMessage, "EM2"));
            switch (csFromVRS) {
                case RTCM3:
                    commands.add(new ReceiverCommand("em,,jps/mp" + deltaTimeMessage, "EM3"));
                    break;
            }
            commands.add(new ReceiverCommand("em,,jps/{VG,SG,SP,PS,DP}" + deltaTimeMessage, "EM4"));
            commands.add(new ReceiverCommand("em,,jps/mu:{,,,0}", "EM5"));
            // These model checks may query the receiver for its model the first time they run.
            if (isTriumph1M() || isTriumph2() || isTriumph3())
                commands.add(new ReceiverCommand("em,,jps/MR:0.1", "EM6A"));
            commands.add(new ReceiverCommand("em,,jps/EE" + deltaTimeMessage, "EM7"));
            commands.add(new ReceiverCommand("em,,jps/DL:1", "EM8"));
            commands.add(new ReceiverCommand("em,,nmea/GGA:5", "EMGGA"));
            if (isTriumph3() && _useIMU) {
                commands.add(new ReceiverCommand("em,,jps/pE:0.2", "EM9A"));
            }
        } else {
            // Trajectory mode emits only GGA, every 0.1 s, instead of the full set.
            commands.add(new ReceiverCommand("em,,nmea/GGA:0.1", "EMGGA"));
            _enableMessagesAfterReconnect = EEnableMessages.EM_GGA;
        }
        // Only WGS84 and RTCM3 change the datum and grid. Any other value sends no datum or grid
        // command.
        switch (csFromVRS) {
            case WGS84:
                commands.add(new ReceiverCommand("set,/par/pos/datum/cur,W84", "DATUMW84"));
                commands.add(new ReceiverCommand("set,/par/pos/grid/cur,UTM", "GRIDUTM"));
                break;
            case RTCM3:
                commands.add(new ReceiverCommand("set,/par/pos/datum/cur,GOT", "DATUMGOT"));
                commands.add(new ReceiverCommand("set,/par/pos/grid/cur,GOT", "GRIDGOT"));
                break;
        }
        // The whole batch is sent before any answer is checked, so a failure does not stop later
        // commands.
        ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(
                commands.toArray(new ReceiverCommand[0]), "EM");
        for (CommandAndAnswer answer : answers) {
            // Any error answer fails the call unless its prefix is null or "UPSAMPL".
            if (answer.isError && answer._prefix != null && !answer._prefix.equals("UPSAMPL")) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * this method turns off JPS message(s) that uses them as quality indicators
     */
    public boolean disableMessagesForStatusBar() {
        // The reconnect choice is cleared before dm is sent, so nothing is enabled again after a
        // reconnect even if dm fails.
        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;
        CommandAnswer dmAnswer = sendCommandAndReceiveAnswer("dm", "DM1");
        return !dmAnswer.isError;
    }

    /**
     * this method turns on JPS message(s) that use them as quality indicators
     */
    public boolean enableMessagesForStakeout(ReceiverWorkThread.CSFromVRS csFromVRS) {
        // Any value other than WGS84 is recorded as the VRS stakeout set. The status bar method
        // tests for RTCM3 instead.
        _enableMessagesAfterReconnect = csFromVRS == ReceiverWorkThread.CSFromVRS.WGS84 ?
                EEnableMessages.EM_MESSAGES_STAKEOUT :
                EEnableMessages.EM_MESSAGES_STAKEOUT_VRS;
        boolean ret = true;
        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
        commands.add(new ReceiverCommand("dm", "DM0"));
        // Unlike the status bar method, a missing work thread does not stop the commands from
        // being sent.
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setUseCSFromVrs(csFromVRS);
        }
        // Stakeout always uses the 0.2 s interval and ignores _is5Hz.
        commands.add(new ReceiverCommand("em,,jps/{RT,RD,VG,SG,SP,PS,DP}" + ":0.2", "EM1"));
        commands.add(new ReceiverCommand("em,,jps/PG" + ":0.2", "EM2"));
        switch (csFromVRS) {
            case RTCM3:
                commands.add(new ReceiverCommand("em,,jps/mp" + ":0.2", "EM3"));
                break;
        }
        if (isTriumph1M() || isTriumph2() || isTriumph3())
            commands.add(new ReceiverCommand("em,,jps/MR:0.1", "EM2"));
        commands.add(new ReceiverCommand("em,,jps/mu:{,,,0}", "EM4"));
        commands.add(new ReceiverCommand("em,,jps/EE:0.2", "EM3"));
        commands.add(new ReceiverCommand("em,,jps/DL:1", "EM3"));
        commands.add(new ReceiverCommand("em,,nmea/GGA:5", "EMGGA"));
        switch (csFromVRS) {
            case WGS84:
                commands.add(new ReceiverCommand("set,/par/pos/datum/cur,W84", "DATUMW84"));
                commands.add(new ReceiverCommand("set,/par/pos/grid/cur,UTM", "GRIDUTM"));
                break;
            case RTCM3:
                commands.add(new ReceiverCommand("set,/par/pos/datum/cur,GOT", "DATUMGOT"));
                commands.add(new ReceiverCommand("set,/par/pos/grid/cur,GOT", "GRIDGOT"));
                break;
        }
        ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(
                commands.toArray(new ReceiverCommand[0]), "EM");
        for (CommandAndAnswer answer : answers) {
            if (answer.isError && answer._prefix != null && !answer._prefix.equals("UPSAMPL")) {
                ret = false;
                break;
            }
        }
        return ret;
    }

}
