package com.eldenia.communication;

import android.util.Log;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;
import java.util.Locale;

public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements
        DeviceConnectionListener,
        ReadCoordinateSystemInfoListener,
        CommunicationInterface,
        MapCurrentPositionListener {

    /**
     * Reply text of a single command together with its error flag.
     */
    public class CommandAnswer {
        public String answer;
        public boolean isError;
        public CommandAnswer (String answer, boolean isError) {
            this.answer = answer;
            this.isError = isError;
        }
    }

    /**
     * A receiver command paired with the prefix that tags its reply.
     */
    public class ReceiverCommand {
        public String command;
        public String prefix;
        public ReceiverCommand (String command, String prefix) {
            this.command = command;
            this.prefix = prefix;
        }
    }

    /**
     * Reads RTK Base parameters from receiver
     */
    public RTKBaseParameters getRTKBaseParameters() {

        RTKBaseParameters parameters = new RTKBaseParameters();

        // Each answer is read back by its position in this array (list.get(0) to list.get(18)), so
        // adding, removing or reordering a command means renumbering every list.get below.
        final ReceiverCommand[] cmd = {
                new ReceiverCommand("print,/par/ref/pos/gps/geo", "BASE_POSAPC"),
                new ReceiverCommand("print,/par/ref/arp/gps/geo", "BASE_POSARP"),
                new ReceiverCommand("print,/par/ref/ant/id", "BASE_ANTID"),
                new ReceiverCommand("print,/par/ref/ant/arpoffs/height", "BASE_ANTHGT1"),
                new ReceiverCommand("print,/par/ref/ant/offs/height", "BASE_ANTHGT2"),
                new ReceiverCommand("print,/par/ref/ant/setup", "BASE_ANTSETUP"),
                new ReceiverCommand("print,/par/modem/b/mode", "BASE_SOURCE_B"),
                new ReceiverCommand("print,/par/modem/c/mode", "BASE_SOURCE_C"),
                new ReceiverCommand("print,/par/modem/d/mode", "BASE_SOURCE_D"),
                new ReceiverCommand("print,/par/modem/b/port", "BASE_PORT_B"),
                new ReceiverCommand("print,/par/modem/c/port", "BASE_PORT_C"),
                new ReceiverCommand("print,/par/modem/d/port", "BASE_PORT_D"),
                new ReceiverCommand("print,/par/out/dev/ser/b:on", "BASE_COR_SERB"),
                new ReceiverCommand("print,/par/out/dev/blt/b:on", "BASE_COR_BLTB"),
                new ReceiverCommand("print,/par/out/dev/ser/c:on", "BASE_COR_SERC"),
                new ReceiverCommand("print,/par/rtcm3/base/stid", "BASE_RTCM3ID"),
                new ReceiverCommand("print,/par/cmr/base/stid", "BASE_CMRID"),
                new ReceiverCommand("print,/par/rtcm/base/stid", "BASE_RTCM2ID"),
                new ReceiverCommand("print,/par/net/wlan/mode", "BASE_WLANMODE"),
        };
        final String prefix = "START";
        final int timeout = 60000;

        ArrayList<CommandAndAnswer> list =
                sendCommandsAndReceiveAnswers(cmd, prefix, timeout);

        // When there is no answer at all, the parameters keep their defaults.
        if (list == null || list.size() == 0)
            return parameters;

        // Base Position (APC)
        CommandAndAnswer posapc = list.get(0);
        // The raw answer is stored even when it does not split into exactly four comma-separated
        // fields. The first field is not used.
        if (!posapc.isError && posapc._answer != null && posapc._answer.length() > 0) {
            parameters.apc = posapc._answer;
            String[] item = posapc._answer.split("\\,");
            if (item.length == 4) {
                String latstr = item[1];
                String lonstr = item[2];
                String heistr = item[3];
                parameters.latitude_apc  = parseBaseCoordinate(latstr, 'S'); //Latitude
                parameters.longitude_apc = parseBaseCoordinate(lonstr, 'W'); //Longitude
                try {
                    // The height is the last field and may carry the closing brace of the reply,
                    // which is removed before parsing.
                    parameters.altitude_apc = Double.parseDouble(heistr.replace("}", "")); //Altitude;
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Base Position (ARP)
        CommandAndAnswer posarp = list.get(1);
        if (!posarp.isError && posarp._answer != null && posarp._answer.length() > 0) {
            parameters.arp = posarp._answer;
            String[] item = posarp._answer.split("\\,");
            if (item.length == 4) {
                String latstr = item[1];
                String lonstr = item[2];
                String heistr = item[3];
                parameters.latitude_arp  = parseBaseCoordinate(latstr, 'S'); //Latitude
                parameters.longitude_arp = parseBaseCoordinate(lonstr, 'W'); //Longitude

                try {
                    parameters.altitude_arp = Double.parseDouble(heistr.replace("}", "")); //Altitude;
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Antenna ID
        CommandAndAnswer idbase = list.get(2);
        if (!idbase.isError && idbase._answer != null && idbase._answer.length() > 0)
            parameters.antennaID = idbase._answer;

        // Antenna Height (ARP)
        CommandAndAnswer idarp = list.get(3); // ARP
        if (!idarp.isError && idarp._answer != null && idarp._answer.length() > 0) {
            // A reply that is not a number resets the height to 0.0. An error reply leaves the
            // default value.
            try {
                parameters.antennaHeightARP = Double.parseDouble(idarp._answer);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                parameters.antennaHeightARP = 0.0;
            }
        }

        // Antenna Height (APC)
        CommandAndAnswer idapc = list.get(4); // APC
        if (!idapc.isError && idapc._answer != null && idapc._answer.length() > 0) {
            try {
                parameters.antennaHeightAPC = Double.parseDouble(idapc._answer);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                parameters.antennaHeightAPC = 0.0;
            }
        }

        // Antenna Setup
        CommandAndAnswer antsetup = list.get(5);
        // The value is considered an unsigned byte
        if (!antsetup.isError && antsetup._answer != null && antsetup._answer.length() > 0) {
            try {
                parameters.antennaSetup = Integer.parseInt(antsetup._answer);
                // A negative reply is wrapped once into the unsigned byte range, so -1 becomes 255
                // and -128 becomes 128.
                if (parameters.antennaSetup < 0)
                    parameters.antennaSetup += 256;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                parameters.antennaSetup = 0; // set some default value
            }
        }

        // Check modem B(6); if it is off and the device is Triumph-1 or Triumph-3,
        // check modems C(7) and D(8) too. The last found value other than "off" is
        // assigned to parameters.correctionSource
        char correctionModem = 'b';
        CommandAndAnswer correction_source = list.get(6); // Correction source B
        if (!correction_source.isError && correction_source._answer != null && correction_source._answer.length() > 0) {
            parameters.correctionSource = correction_source._answer;
        }

        // Modems C and D are read only when B answered exactly "off". D is checked after C, so
        // when both are on, D wins and its port is read below.
        if (parameters.correctionSource.equals("off") && (isTriumph1() || isTriumph3())) {
            // Check modem C(7)
            correction_source = list.get(7); // Correction source C
            if (!correction_source.isError && correction_source._answer != null && correction_source._answer.length() > 0 && !correction_source._answer.equals("off")) {
                parameters.correctionSource = correction_source._answer;
                correctionModem = 'c';
            }

            // Then check modem D(8)
            correction_source = list.get(8); // Correction source D
            if (!correction_source.isError && correction_source._answer != null && correction_source._answer.length() > 0 && !correction_source._answer.equals("off")) {
                parameters.correctionSource = correction_source._answer;
                correctionModem = 'd';
            }
        }

        // Correction port of the chosen modem: B(9), C(10), D(11)
        CommandAndAnswer device = list.get(9);
        if (correctionModem == 'c') {
            device = list.get(10);
        }
        if (correctionModem == 'd') {
            device = list.get(11);
        }
        if (!device.isError && device._answer != null && device._answer.length() > 0) {
            String com = device._answer;
            // The leading slash is dropped so "/dev/ser/b" compares equal to "dev/ser/b". Any
            // other port leaves correctionMessages at its default.
            if (com != null && com.length() > 0 && com.charAt(0) == '/')
                com = com.substring(1);
            parameters.correctionPort = com;
            // check corrections for particular port:
            CommandAndAnswer correction_messages = null;
            if (com.equals("dev/ser/b")) {
                // correction for COM B
                correction_messages = list.get(12); //BASE_COR_SERB
            } else if (com.equals("dev/blt/b")) {
                // correction for Bluetooth
                correction_messages = list.get(13); //BASE_COR_BLTB
            } else if (com.equals("dev/ser/c")) {
                // correction for COM C
                correction_messages = list.get(14); //BASE_COR_SERC
            }
            if (correction_messages != null) {
                if (!correction_messages.isError && correction_messages._answer != null && correction_messages._answer.length() > 0) {
                    parameters.correctionMessages = correction_messages._answer;
                }
            }
        }

        // Base ID
        parameters.baseID = "0";
        // "rtcm3" must be tested before "rtcm", because "rtcm" also matches inside "rtcm3" and
        // would pick the RTCM2 station ID.
        if (parameters.correctionMessages.indexOf("rtcm3") >= 0) {
            CommandAndAnswer base_id = list.get(15); //BASE_RTCM3ID
            if (!base_id.isError && base_id._answer != null && base_id._answer.length() > 0) {
                parameters.baseID = base_id._answer;
            }
        } else if (parameters.correctionMessages.indexOf("cmr") >= 0) {
            CommandAndAnswer base_id = list.get(16); //BASE_CMRID
            if (!base_id.isError && base_id._answer != null && base_id._answer.length() > 0) {
                parameters.baseID = base_id._answer;
            }
        } else if (parameters.correctionMessages.indexOf("rtcm") >= 0) {
            CommandAndAnswer base_id = list.get(17); //BASE_RTCM2ID
            if (!base_id.isError && base_id._answer != null && base_id._answer.length() > 0) {
                parameters.baseID = base_id._answer;
            }
        } else {
            // With no recognised message type, the RTCM3 station ID is read.
            CommandAndAnswer base_id = list.get(15);
            // if there are no correction messages, then read the RTCM3 base ID:
            if (!base_id.isError && base_id._answer != null && base_id._answer.length() > 0) {
                parameters.baseID = base_id._answer;
            }
        }

        // WLAN Mode
        CommandAndAnswer wlan_mode = list.get(18); // WLAN Mode
        if (!wlan_mode.isError && wlan_mode._answer != null && wlan_mode._answer.length() > 0) {
            parameters.wlanMode = wlan_mode._answer;
        } else {
            // An error or empty reply clears the mode instead of leaving the default.
            parameters.wlanMode = "";
        }

        return parameters;
    }

    /**
     * Writes RTK Base parameters to receiver
     */
    public int setRTKBaseParameters(RTKBaseParameters base) {
        // Returns a string resource ID that describes the first failed step, or 0 when all steps
        // succeed.
        if (base == null) {
            Log.e("JAVAD", "ReceiverModel.setRTKBaseParameters base == null");
            return R.string.set_rtkbase_error_null;
        }

        CommandAnswer position_apc = null;
        CommandAnswer position_arp = null;
        CommandAnswer antenna_id = null;
        CommandAnswer corrections_port = null;
        CommandAnswer baseID = null;
        CommandAnswer antenna_height_apc = null;
        CommandAnswer antenna_height_arp = null;
        CommandAnswer antenna_setup = null;

        // Set APC and ARP position:
        String apc = formBaseCoordString(base.latitude_apc, base.longitude_apc, base.altitude_apc);
        position_apc = sendCommandAndReceiveAnswer("set,/par/ref/pos//geo," + apc, "SETAPCPOS");
        String arp = formBaseCoordString(base.latitude_arp, base.longitude_arp, base.altitude_arp);
        position_arp = sendCommandAndReceiveAnswer("set,/par/ref/arp//geo," + arp, "SETARPPOS");

        // The antenna ID is sent in double quotes.
        antenna_id = sendCommandAndReceiveAnswer("set,/par/ref/ant/id,\"" + base.antennaID + "\"", "SETANTID");
        antenna_setup = sendCommandAndReceiveAnswer("set,/par/ref/ant/setup," + base.antennaSetup, "SETANTHEIGHTTYPE");
        antenna_height_apc = sendCommandAndReceiveAnswer("set,/par/ref/ant/offs/height," + base.antennaHeightAPC, "SETANTHEIGHT");
        antenna_height_arp = sendCommandAndReceiveAnswer("set,/par/ref/ant/arpoffs/height," + base.antennaHeightARP, "SETANTHEIGHT");

        // Set Corrections
        if (base.correctionSource != null && base.correctionSource.length() > 0) {
            // Disable corrections:
            sendCommandAndReceiveAnswer("dm,dev/blt/b", "DM_BLTB");
            sendCommandAndReceiveAnswer("dm,dev/ser/a", "DM_SERA");
            // Triumph-3 skips dev/ser/b here.
            if (!isTriumph3()) {
                sendCommandAndReceiveAnswer("dm,dev/ser/b", "DM_SERB");
            }
            if (isTriumph1() || isTriumph1M()) {
                sendCommandAndReceiveAnswer("dm,dev/ser/c", "DM_SERC");
                sendCommandAndReceiveAnswer("dm,dev/ser/d", "DM_SERD");
            } else if (isSigma()) {
                sendCommandAndReceiveAnswer("dm,dev/ser/b", "DM_SERB");
                sendCommandAndReceiveAnswer("dm,dev/ser/c", "DM_SERC");
            } else if (isOmega() || isTriumph3()) {
                sendCommandAndReceiveAnswer("dm,dev/mdm/a", "DM_MDMA");
            }
            sendCommandAndReceiveAnswer("dm,dev/tcpcl/a", "DM_TCPCLA");

            // Set new corrections:
            if (base.correctionPort.length() > 0 && base.correctionMessages.length() > 0) {
                String cor_port = base.correctionPort;
                char correction_modem = base.correctionModem;
                String cor_messages = base.correctionMessages;
                // The period is rewritten only when it is not about 1 and above 0.01. For example,
                // 1.00005 counts as 1, and 0 or a negative period leaves the messages unchanged.
                if (Math.abs(base.correctionPeriod - 1.0d) > 0.0001 && base.correctionPeriod > 0.01) {
                    cor_messages = applyPeriodToCorrectionMessages(cor_messages, base.correctionPeriod);
                }
                // corrections_port stays null when the port or the message list is empty, so the
                // error check after the commands skips it.
                corrections_port = sendCommandAndReceiveAnswer("em," + cor_port + "," + cor_messages, "EM_CORS");
                setModemMode(correction_modem, base.correctionSource);
            }

            if (base.correctionMessages != null &&
                    base.correctionMessages.length() > 0) {
                // As when reading, "rtcm3" is tested before "rtcm", since the shorter name is a
                // substring of the longer one.
                if (base.correctionMessages.indexOf("rtcm3") >= 0) {
                    baseID = sendCommandAndReceiveAnswer("set,/par/rtcm3/base/stid," + base.baseID, "SET_RTCM3ID");
                } else if (base.correctionMessages.indexOf("cmr") >= 0) {
                    baseID = sendCommandAndReceiveAnswer("set,/par/cmr/base/stid," + base.baseID, "SET_CMRID");
                } else if (base.correctionMessages.indexOf("rtcm") >= 0) {
                    baseID = sendCommandAndReceiveAnswer("set,/par/rtcm/base/stid," + base.baseID, "SET_RTCM2ID");
                }
            }
        }

        // Every command above is sent even if an earlier one failed. The first failure in this
        // order decides which message is returned, and 0 means success.
        if (position_apc.isError || position_arp.isError)
            return R.string.set_rtkbase_error_position;
        if (antenna_id.isError)
            return R.string.set_rtkbase_error_antenna_id;
        if (antenna_setup.isError) { // Setting antenna height type
            return R.string.set_rtkbase_error_antenna_type;
        }
        if (antenna_height_apc.isError || antenna_height_arp.isError)
            return R.string.set_rtkbase_error_antenna_height;
        if (corrections_port != null && corrections_port.isError)
            return R.string.set_rtkbase_error_enable_corrections;
        if (baseID != null && baseID.isError)
            return  R.string.set_rtkbase_error_base_id;

        return 0;
    }

    /**
     * Returns 0 for any text that does not parse, including null, so 0 cannot be told apart from a
     * real zero.
     */
    public int string2int(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Replaces the period 1 in correction messages with the given period
    public static String applyPeriodToCorrectionMessages(String cor_messages, double correctionPeriod) {
        // Locale.US keeps the decimal point a dot on any device locale. With period 0.5, ":1,"
        // becomes ":0.5,", ":{1," becomes ":{0.5," and ":1}" becomes ":0.5}". With 0.25, one
        // decimal gives "0.3".
        String newPeriod_1comma = String.format(Locale.US, ":%.1f,", correctionPeriod);
        String newPeriod_2bracket = String.format(Locale.US, ":{%.1f,", correctionPeriod);
        String newPeriod_1bracket = String.format(Locale.US, ":%.1f}", correctionPeriod);
        return cor_messages.replace(":1,", newPeriod_1comma)
                .replace(":{1,", newPeriod_2bracket)
                .replace(":1}", newPeriod_1bracket);
    }
}
