package com.eldenia.communication;

import com.eldenia.communication.receivermessages.ReceiverMessage_DL;
import com.eldenia.communication.receivermessages.SatelliteInfo;
import com.eldenia.communication.receivermessages.secsPeaks;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Receiver control over a command link: each method sends text commands through
 * sendCommandAndReceiveAnswer and turns an error answer into false, "", 0 or null instead of
 * throwing.
 */
public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements DeviceConnectionListener, ReadCoordinateSystemInfoListener,
        CommunicationInterface, MapCurrentPositionListener {
    /**
     * May be null. Every epoch, satellite and link accessor below checks it first and then returns
     * null or does nothing.
     */
    public ReceiverWorkThread _threadReceiverWork;

    /**
     * One command of a batch, paired with the prefix passed to the batch sender for that command's
     * answer.
     */
    public class ReceiverCommand {
        public String command;
        public String prefix;

        public ReceiverCommand(String command, String prefix) {
            this.command = command;
            this.prefix = prefix;
        }
    }

    /**
     * Reply to one command. When isError is set, callers here ignore answer and report failure.
     */
    public class CommandAnswer {
        public String answer;
        public boolean isError;

        public CommandAnswer(String answer, boolean isError) {
            this.answer = answer;
            this.isError = isError;
        }
    }

    /**
     * Runs only while the status is CS_WORKED and the work thread exists. Otherwise it returns
     * false after the first prompt. The steps must run in this order: silence port output, free
     * modem b, tunnel to the radio, program it, leave the tunnel, then reset the receiver.
     */
    public boolean unpairBluetoothModemInThread(DeviceConnectionListener deviceConnectionListener) {
        if (deviceConnectionListener != null) {
            deviceConnectionListener.connectionPrompt("Unpairing starting...");
        }
        boolean result = false;
        if (_status == EConnectionStatus.CS_WORKED && _threadReceiverWork != null) {
            if (deviceConnectionListener != null) {
                deviceConnectionListener.connectionPrompt("Stopping messages to ports...");
            }
            dm("/cur/term");
            dm("/dev/blt/b");
            if (deviceConnectionListener != null) {
                deviceConnectionListener.connectionPrompt("Stopping radio mode...");
            }
            sendCommandAndReceiveAnswer("set,/par/modem/b/mode,off", "FREEMODEM");
            // Polls at most five times and stops early on "off" or on an error. After five polls
            // the sequence goes on even if the modem never reported "off".
            for (int i = 0; i < 5; i++) {
                CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/modem/b/curmode", "MODEMMODE");
                if (commandAnswer.isError || commandAnswer.answer.equals("off")) {
                    break;
                }
            }

            if (deviceConnectionListener != null) {
                deviceConnectionListener.connectionPrompt("Enter daisy chain to radio...");
            }
            DaisyModeStartData daisyData = DaisyModeStartData.initForBluetoothModem();
            // A failed entry still runs exitDaisyChain, so the receiver port is not left half
            // switched to echo mode.
            if (!enterDaisyChain(daisyData)) {
                exitDaisyChain(daisyData, "cmd");
                return false;
            }
            // Reading stays paused while HPTModem owns the raw streams, so the work thread does
            // not take the radio's replies. It is resumed right after hptModem.disconnect(),
            // whatever the result.
            _threadReceiverWork.pauseReading();

            if (deviceConnectionListener != null) {
                deviceConnectionListener.connectionPrompt("Switch radio to command mode...");
            }
            HPTModem hptModem = new HPTModem();
            hptModem.connectToStream(_threadReceiverWork.getInputStream(), _threadReceiverWork.getOutputStream(), false);
            result = hptModem.switchToCommandMode();
            if (result) {
                if (deviceConnectionListener != null) {
                    deviceConnectionListener.connectionPrompt("Programming radio...");
                }
                // JLINK and JLINK3G models skip pairToBTAddress. The other settings and the save
                // apply to every model.
                if (hptModem.getModemVersion() != HPTModem.ModemVersion.JLINK && hptModem.getModemVersion() != HPTModem.ModemVersion.JLINK3G) {
                    hptModem.pairToBTAddress("000000000000");
                }
                hptModem.setMasterSlaveMode(0);

                hptModem.saveSettings(true);

                hptModem.reboot(null);
            }
            hptModem.disconnect();
            _threadReceiverWork.resumeReading();

            if (deviceConnectionListener != null) {
                deviceConnectionListener.connectionPrompt("Disconnecting from radio...");
            }
            // Runs on both success and failure once the daisy chain was entered.
            exitDaisyChain(daisyData, "cmd");

            if (!result) {
                if (deviceConnectionListener != null) {
                    deviceConnectionListener.connectionPrompt("Radio was not unpaied correctly!");
                }
            } else {
                if (deviceConnectionListener != null) {
                    deviceConnectionListener.connectionPrompt("Resetiing receiver...");
                }
                // The receiver side is paired and reset only when the radio accepted command mode.
                // resetReceiver also disconnects this object.
                pairHPT("000000000000");

                if (deviceConnectionListener != null) {
                    deviceConnectionListener.connectionPrompt("Reboot receiver");
                }
                resetReceiver();
            }
        }
        return result;
    }

    /**
     * Builds a tunnel between the current terminal and daisyData.receiverPort. The first three
     * commands stop any running output. The terminal is switched to echo last, so the port is
     * fully configured before terminal traffic reaches it. Any error answer in the batch makes
     * this return false, but later commands in the batch are still listed.
     */
    public boolean enterDaisyChain(DaisyModeStartData daisyData) {
        ArrayList<ReceiverCommand> commandList = new ArrayList<>();

        commandList.add(new ReceiverCommand("\n", "1"));

        commandList.add(new ReceiverCommand("#OFF#", "2"));
        commandList.add(new ReceiverCommand("dm", "3"));

        commandList.add(new ReceiverCommand("set,cur/term/echo,/dev/null", "4"));
        commandList.add(new ReceiverCommand("set,cur/term/imode,cmd", "5"));
        // "#OFF#" is set as the echo-off string on both ends. exitDaisyChain sends this same
        // string to leave the echo mode.
        commandList.add(new ReceiverCommand("set,cur/term/eoff,\"#OFF#\"", "6"));
        commandList.add(new ReceiverCommand("set,cur/term/ewrap," + isOnOff(daisyData.isWrapped), "7"));

        commandList.add(new ReceiverCommand("set," + daisyData.receiverPort + "/rate," + daisyData.baudRate, "8"));
        commandList.add(new ReceiverCommand("set," + daisyData.receiverPort + "/rtscts," + isOnOff(daisyData.isRTSCTS), "9"));
        commandList.add(new ReceiverCommand("set," + daisyData.receiverPort + "/echo,/dev/null", "10"));
        commandList.add(new ReceiverCommand("set," + daisyData.receiverPort + "/eoff,\"#OFF#\"", "11"));
        commandList.add(new ReceiverCommand("set," + daisyData.receiverPort + "/imode,echo", "12"));
        commandList.add(new ReceiverCommand("set," + daisyData.receiverPort + "/echo,/cur/term", "13"));

        commandList.add(new ReceiverCommand("set,cur/term/echo,/dev/null", "14"));
        commandList.add(new ReceiverCommand("set,cur/term/imode,echo", "15"));
        commandList.add(new ReceiverCommand("set,cur/term/echo,/" + daisyData.receiverPort, "16"));

        ArrayList<CommandAndAnswer> commandAndAnswer = sendCommandsAndReceiveAnswers(commandList.toArray(new ReceiverCommand[0]),
                "STARTDAISY");

        for (CommandAndAnswer commandAnswer : commandAndAnswer) {
            if (commandAnswer.isError) {
                return false;
            }
        }
        return true;
    }

    /**
     * resultMode becomes the port's input mode after the tunnel is taken down. Callers in this
     * file pass "cmd". The leading single newline is sent outside the batch, and its answer is
     * ignored.
     */
    public boolean exitDaisyChain(DaisyModeStartData daisyData, String resultMode) {
        sendCommandAndReceiveAnswer("\n", "1");

        ArrayList<ReceiverCommand> commandList = new ArrayList<>();

        commandList.add(new ReceiverCommand("\n", "1"));
        commandList.add(new ReceiverCommand("#OFF#", "2"));
        commandList.add(new ReceiverCommand("dm", "3"));

        commandList.add(new ReceiverCommand("set,cur/term/echo,/dev/null", "4"));
        commandList.add(new ReceiverCommand("set,cur/term/imode,cmd", "5"));

        commandList.add(new ReceiverCommand("set," + daisyData.receiverPort + "/echo,/dev/null", "6"));
        commandList.add(new ReceiverCommand("set," + daisyData.receiverPort + "/imode," + resultMode, "7"));

        ArrayList<CommandAndAnswer> commandAndAnswer = sendCommandsAndReceiveAnswers(commandList.toArray(new ReceiverCommand[0]),
                "EXITDAISY");

        for (CommandAndAnswer commandAnswer : commandAndAnswer) {
            if (commandAnswer.isError) {
                return false;
            }
        }
        return true;
    }

    /**
     * encription must not be null, because equalsIgnoreCase is called on it. keys must not be null
     * when encription is "wpa" or "wep".
     */
    public boolean switchToWiFi(String mobileAPSSID, String BSSID, String encription, String[] keys, boolean dhcpServer, boolean dhcpClient,
        String wlanMode) {

        // Any BSSID without a colon, including null, is replaced by the fixed all-zero id.
        if (BSSID == null || BSSID.indexOf(":") == -1) {
            BSSID = "00:00:00:00:00:00";
        }
        boolean isWPA = encription.equalsIgnoreCase("wpa");
        boolean isWEP = encription.equalsIgnoreCase("wep");

        // Every command is sent even after an earlier one failed
        boolean hasError = sendCommandAndReceiveAnswer("set,/par/net/wlan/mode,off", "CMD0").isError;
        hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/passwd,\"1234\"", "CMD00").isError;
        hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/ssid,\"" + mobileAPSSID + "\"", "CMD1").isError;
        hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/id,\"" + BSSID + "\"", "CMD2").isError;
        hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/dhcp/server/mode," + (dhcpServer ? "on" : "off"), "CMD3A").isError;
        hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/dhcp/client/mode," + (dhcpClient ? "on" : "off"), "CMD3B").isError;
        if (isWPA) {
            hasError =
                hasError |
                sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/passphrase,\"" + (keys.length > 0 && keys[0] != null ? keys[0] : "") + "\"",
                    "CMDK1").isError;
            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/mode,wpa", "CMD4A").isError;

        } else if (isWEP) {
            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/mode,wep", "CMD4A").isError;

            // WEP needs at least four entries. With fewer, all four keys are sent as empty
            // strings, not just the missing ones. A null entry becomes "".
            String key1 = (isWEP && keys.length >= 4 && keys[0] != null) ? keys[0] : "";
            String key2 = (isWEP && keys.length >= 4 && keys[1] != null) ? keys[1] : "";
            String key3 = (isWEP && keys.length >= 4 && keys[2] != null) ? keys[2] : "";
            String key4 = (isWEP && keys.length >= 4 && keys[3] != null) ? keys[3] : "";

            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key1,\"" + key1 + "\"", "CMDK1").isError;
            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key2,\"" + key2 + "\"", "CMDK2").isError;
            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key3,\"" + key3 + "\"", "CMDK3").isError;
            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key4,\"" + key4 + "\"", "CMDK4").isError;
        }

        hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/mode," + wlanMode, "CMD5").isError;
        if (dhcpServer) {
            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ip/addr,192.168.0.1", "CMDS1").isError;
            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ip/gw,192.168.0.1", "CMDS2").isError;
            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ip/mask,255.255.255.192", "CMDS3").isError;
        }
        return !hasError;
    }

    public boolean setWiFiMode(String wlanMode) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/net/wlan/mode," + wlanMode, "TURNWIFI");

        return !commandAnswer.isError;
    }

    public String getWiFiMode() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/net/wlan/mode", "WLANMODE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public String getWiFiState() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/net/wlan/state", "WLANSTATE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    /**
     * disconnect(true) runs only when the reset command was accepted. On an error answer the
     * connection is kept and false is returned.
     */
    public boolean resetReceiver() {
        if (!sendCommandAndReceiveAnswer("set,reset,yes", "RESET").isError) {
            disconnect(true);
            return true;
        }

        return false;
    }

    public void clearEpoch() {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.clearEpoch();
        }
    }

    public GPSEpoch getEpoch() {
        if (_threadReceiverWork == null) {
            return null;
        }
        return _threadReceiverWork.getEpoch();
    }

    public GPSEpoch getEpochForGGA() {
        if (_threadReceiverWork == null) {
            return null;
        }
        return _threadReceiverWork.getEpochForGGA();
    }

    public ArrayList<GPSEpoch> getEpochs() {
        if (_threadReceiverWork == null) {
            return null;
        }
        return _threadReceiverWork.getEpochs();
    }

    public void setCollectEpochs(boolean collect) {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setCollectEpochs(collect);
        }
    }

    public ReceiverMessage_DL.DataLink[] getLinkQuality() {
        if (_threadReceiverWork == null) {
            return null;
        }
        return _threadReceiverWork.getLinkQuality();
    }

    public SatelliteInfo[] getSatellites() {
        if (_threadReceiverWork == null) {
            return null;
        }
        return _threadReceiverWork.getSatellites();
    }

    public secsPeaks[] getSC() {
        if (_threadReceiverWork == null) {
            return null;
        }
        return _threadReceiverWork.getSC();
    }

    /**
     * Returns 0 on an error, an empty answer or an unparseable answer, so 0 cannot be told apart
     * from a real zero size.
     */
    public long getTotalMemory() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/dev/blk/a/size", "TOTALMEMORY");
        if (commandAnswer.isError || commandAnswer.answer == null || commandAnswer.answer.length() == 0) {
            return 0;
        }
        try {
            return Long.parseLong(commandAnswer.answer);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return 0;
        }
    }

    public long getFreeMemory() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/dev/blk/a/free", "FREEMEMORY");
        if (commandAnswer.isError || commandAnswer.answer == null || commandAnswer.answer.length() == 0) {
            return 0;
        }
        try {
            return Long.parseLong(commandAnswer.answer);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return 0;
        }
    }

    public double getBatteryVoltage() {
        // This is the only query in this file that passes an explicit timeout, 10000.
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/pwr/board", "VOLTAGE", 10000);
        // Returns 0.0 on an error, an empty answer or an unparseable answer.
        if (commandAnswer.isError || commandAnswer.answer == null || commandAnswer.answer.length() == 0) {
            return 0.0;
        }
        try {
            return Double.parseDouble(commandAnswer.answer);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return 0.;
        }
    }

    public String getRoverMode() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/pos/mode/cur", "ROVERMODE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public boolean setRoverMode(String roverMode) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/pos/mode/cur," + roverMode, "SETROVERMODE");
        return !commandAnswer.isError;
    }

    public String getRTKComputationMode() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/pos/pd/mode", "RTKMODE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public boolean setRTKComputationMode(String rtkMode) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/pos/pd/mode," + rtkMode, "SETRTKMODE");
        return !commandAnswer.isError;
    }

    /**
     * Returns 0 on an error answer or an unparseable number.
     */
    public double getRTKExtrapTime() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/pos/pd/textr", "TEXTR");
        if (!commandAnswer.isError) {
            try {
                return Double.parseDouble(commandAnswer.answer);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        return 0.;
    }

    public boolean setRTKExtrapTime(double textr) {
        // Locale.US keeps '.' as the decimal separator. %f writes six decimals, so 2.5 is sent as
        // "2.500000".
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer(String.format(Locale.US, "set,/par/pos/pd/textr,%f", textr), "SETTEXTR");
        return !commandAnswer.isError;
    }

    public String getTCPClientMode() {
        return getPortMode("net/tcpcl/a");
    }

    public boolean setTCPClientMode(String mode) {
        return setPortMode("net/tcpcl/a", mode);
    }

    public String getPortMode(String port) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/" + port + "/mode", "PORTMODE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public boolean setPortMode(String port, String mode) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/" + port + "/mode," + mode, "SETPORTMODE");
        return !commandAnswer.isError;
    }

    public String getPortInputMode(String port) {
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/" + port + "/imode", "PORTIMODE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public boolean setPortInputMode(String port, String inputMode) {
    	// Uses the same prefix as getPortInputMode.
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/" + port + "/imode," + inputMode, "PORTIMODE");
        return !commandAnswer.isError;
    }

    public boolean turnOffAllInputModes(String other) {
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/rover/mode/" + other + ",off", "OFFIMODE");
        return !commandAnswer.isError;
    }

    public String getPortOutput(String can) {
    	// The ":on" suffix is appended to the channel name inside the print path.
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/out/" + can + ":on", "PORTOUT");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public String getModemMode(char modem) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/modem/" + modem + "/mode", "MODEMMODE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public boolean setModemMode(char modem, String mode) {
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/modem/" + modem + "/mode," + mode, "SETMODEMMODE");
        return !commandAnswer.isError;
    }

    public String getModemCurMode(char modem) {
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/modem/" + modem + "/curmode", "MODEMCURMODE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public String getModemState(char modem) {
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/modem/" + modem + "/state", "MODEMSTATE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public String getModemError(char modem) {
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/modem/" + modem + "/err", "MODEMERROR");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public String getUHFModemId(char modem) {
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/modem/" + modem + "/uhf/inf/id", "MODEMUHFID");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public String getFHModemId(char modem) {
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/modem/" + modem + "/fh/inf/id", "MODEMFHID");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    /**
     * Returns null when the id query fails or answers empty. A non-empty id that does not parse is
     * kept as 0.
     */
    public ModemInfo getUHFModemInfo(char modem) {
        String uhfModem = getUHFModemId(modem);
        if (uhfModem == null || uhfModem.length() == 0) {
            return null;
        }
        ModemInfo modemInfo = new ModemInfo();

        int uhfModemId = 0;
        try {
            uhfModemId = Integer.parseInt(uhfModem);
        } catch (NumberFormatException nfe) {
        }

        // Power and frequency limits depend on the UHF modem id
        int minDbm = 13;
        int maxDbm = 36;
        double minFrequency = 406100000.;
        double maxFrequency = 470000000.;
        // The values above are only starting points. Ids not listed, including 0, get 13–45 dBm at
        // 406.1–470 MHz. Ids 46 and 48 raise only the minimum, to 25, and keep 36 as the maximum.
        // Ids 71 and 34 switch to the 137–167 MHz band.
        switch (uhfModemId) {
            case 28:
            case 39:
            case 41:
                minDbm = 15;
                maxDbm = 30;
                break;
            case 35:
            case 43:
                minDbm = 25;
                maxDbm = 45;
                break;
            case 46:
            case 48:
                minDbm = 25;
                break;
            case 71:
                minFrequency = 137000000.;
                maxFrequency = 167000000.;
                minDbm = 15;
                maxDbm = 30;
                break;
            case 34:
                minFrequency = 137000000.;
                maxFrequency = 167000000.;
                maxDbm = 33;
                break;
            default:
                maxDbm = 45;
                break;
        }

        modemInfo.minDbm = minDbm;
        modemInfo.maxDbm = maxDbm;
        modemInfo.minFrequency = minFrequency;
        modemInfo.maxFrequency = maxFrequency;
        return modemInfo;
    }

    public String getPPPState() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/net/ppp/state", "PPPSTATE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    /**
     * Sends the same query as getWiFiState.
     */
    public String getWLANState() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/net/wlan/state", "WLANSTATE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }
}
