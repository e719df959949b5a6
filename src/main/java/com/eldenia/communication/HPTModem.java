/*
 * Drives a modem over the byte channel inherited from BluetoothConnectedDevice by writing text
 * commands and scanning the replies for status markers such as "@00". switchToCommandMode probes
 * the modem with two wake-up sequences and stores the detected variant in _version. Almost every
 * later method branches on _version to choose its command dialect, so it only behaves as intended
 * after a successful probe; with UNKNOWN most of them return false or "". The repeater methods use
 * a fixed order: route to and wake the LMR400 through connectToLMR400, exchange LINK, STATE and
 * MAP commands, then send DATAMODE and run switchToCommandMode again. Static helpers scan a
 * firmware image file for version text.
 */
package com.eldenia.communication;

import com.eldenia.utils.DLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

/*
    All questions concerning HPT modem. All java codes for working with modem is here
 */
public class HPTModem extends BluetoothConnectedDevice {
    //region Modem Version
    public enum ModemVersion
    {
        OLD,
        MCU,
        /**
         * Starting value, and the value switchToCommandMode resets to before probing; it stays
         * only if neither wake-up sequence was answered.
         */
        UNKNOWN,
        /**
         * Set only after a successful wake-up, when the "info id" reply parses as a decimal number
         * from 0x73 to 0x79 (115 to 121).
         */
        JLINK,
        /**
         * Set only after a successful wake-up, when the "info id" reply parses to 0x55..0x5C
         * (85..92) or 0x65..0x6A (101..106).
         */
        JLINK3G;
    }
    /**
     * Target port for setCmdRoute. The OLD dialect maps SERIAL to port "0" and both USB and
     * BLUETOOTH to "2"; the MCU dialect has one JLROUTE name per value.
     */
    public enum ModemRoute
    {
        SERIAL,
        BLUETOOTH,
        USB
    }

    /**
     * Shared state written by switchToCommandMode. It is also public and can be assigned directly,
     * and the dialect-specific methods read it on every call.
     */
    public ModemVersion _version = ModemVersion.UNKNOWN;
    public ModemVersion getModemVersion() {
        return _version;
    }


    //endregion

    //region Communication with HPT UHF

    /**
     * Отправляет кому любой на указанный порт. Не проверяет.
     * Читает ответ и проверяет, что ответ содержит root@
     */
    public boolean sendJLinkCommand(String command, int timeoutms)
    {
        // Uses CRLF, while sendHPTCommand ends with LF only. Success depends only on the single
        // line returned by readTillEOL within timeoutms; "root@" in a later line is never seen.
        String command_to_send = command+"\r\n";
        byte[] ba = command_to_send.getBytes();
        boolean ok = sendCommand(ba);
        if(!ok)
            return false;
        byte[] resp = readTillEOL(timeoutms);
        String sresp = new String(resp);
        int pos = sresp.indexOf("root@");
        if(pos == -1)
            return false;
        return true;
    }

    /**
     * Отправляет на указанный порт команду handler_comm.
     * Читает ответ и проверяет, что ответ содержит @00
     * Возвращает true, если @00 найден и false, если не найден
     */
    public boolean sendHPTCommand(String command)
    {
        // The default marker includes the trailing CRLF, so a reply of "@00" without "\r\n" in the
        // same read counts as failure.
        return sendHPTCommand(command, 1000, "@00\r\n");
    }
    public boolean sendHPTCommand(String command, int timeoutms)
    {
        return sendHPTCommand(command, timeoutms, "@00\r\n");
    }
    /**
     * Only one line is read, so the marker must arrive in the first line returned within
     * timeoutms. Any earlier line, such as an echo, would hide it.
     */
    public boolean sendHPTCommand(String command, int timeoutms, String strSearch)
    {
        String command_to_send = command+"\n";
        byte[] bcommand_to_send = command_to_send.getBytes();
        boolean ok = sendCommand(bcommand_to_send);
        if(!ok)
            return false;
        byte[] resp = readTillEOL(timeoutms);
        String sresp = new String(resp);
        int pos = sresp.indexOf(strSearch);
        if(pos == -1)
            return false;
        return true;
    }
    /**
     * Returns "" without reading when the write fails. Otherwise it gathers lines through
     * readCommandAnswer with 1000 ms per line.
     */
    public String sendCommandAndReadAnswer(String command)
    {
        String command_to_send = command+"\n";
        byte[] bcommand_to_send = command_to_send.getBytes();
        boolean ok = sendCommand(bcommand_to_send);
        if(!ok)
            return "";
        String sresp = readCommandAnswer(1000);
        return sresp;
    }
    public String readCommandAnswer(int timeoutms)
    {
        String sresp = "";
        // wait response
        for(int i=0;;i++)
        {
            byte[] resp = readTillEOL(timeoutms);
            String s = new String(resp);
            sresp += s;
            // The limit is checked after appending, so the seventh line still becomes part of the
            // answer even though it is not scanned for a status marker.
            if(i > 5)
                break;
            int pos1 = s.indexOf("@00\r\n");
            int pos2 = s.indexOf("@01\r\n");
            int pos3 = s.indexOf("@02\r\n");
            if( pos1!=-1 || pos2 != -1 || pos3 != -1)
                break;
        }
        return sresp;
    }

    public void sleep()
    {
        // Default pause of 50 ms, used between steps of switchToCommandModeLMR400.
        sleep(50);
    }
    public void sleep(int time_ms)
    {
        try {
            // InterruptedException is caught and ignored, so an interrupt only shortens the pause
            // and never reaches the caller.
            Thread.sleep(time_ms);
        } catch (InterruptedException e) {}
    }
    public boolean switchToCommandMode()
    {
        DLog.d("MODEM", "switchToCommandMode: started");
        boolean isInCommandMode = false;
        // Reset before probing, so a variant found by an earlier call cannot survive a failed
        // probe.
        _version = ModemVersion.UNKNOWN;
        // try to wake up JLink
        for(int i=0;i<3 && !isInCommandMode;i++) {
            // Each of the up to three attempts tries the MCU wake-up first and then the OLD one. A
            // failed write breaks the whole loop, leaving UNKNOWN and a false result.
            String command = "mcu cli off\nmcu cli off\n";
            String command_to_send = command;
            byte[] bcommand_to_send = command_to_send.getBytes();
            boolean ok = sendCommand(bcommand_to_send);
            if(!ok)
                break;
            // clearBuffer runs after the first write and before "####", so the answer scanned
            // below follows the escape sequence.
            clearBuffer();
            sleep(100);
            command = "####";
            command_to_send = command;
            bcommand_to_send = command_to_send.getBytes();
            ok = sendCommand(bcommand_to_send);
            if(!ok)
                break;

            // wait response
            String answerMCU = readCommandAnswer(200);
            DLog.d("MODEM", "switchToCommandMode: answerMCU="+answerMCU);
            int pos0 = answerMCU.indexOf("@00\r\n");
            if( pos0 != -1)
            {
                isInCommandMode = true;
                _version = ModemVersion.MCU;
                break;
            }

            // Try to Old mode
            command = "DATAMODE\nDATAMODE\n";
            command_to_send = command;
            bcommand_to_send = command_to_send.getBytes();
            ok = sendCommand(bcommand_to_send);
            if(!ok)
                break;
            clearBuffer();
            sleep(100);
            command = "+++";
            command_to_send = command;
            bcommand_to_send = command_to_send.getBytes();
            ok = sendCommand(bcommand_to_send);
            if(!ok)
                break;

            // wait response
            String answerOld = readCommandAnswer(500);
            DLog.d("MODEM", "switchToCommandMode: answerOld="+answerOld);
            pos0 = answerOld.indexOf("@00\r\n");
            if( pos0 != -1) {
                isInCommandMode = true;
                _version = ModemVersion.OLD;
                break;
            }
        }
        DLog.d("MODEM", "switchToCommandMode: _version="+_version);
        // Neither sequence answered, so no identification is attempted.
        if(_version == ModemVersion.UNKNOWN)
            return false;

        // JL?
        String command = "info id\r\n";
        String command_to_send = command;
        byte[] bcommand_to_send = command_to_send.getBytes();
        boolean ok = sendCommand(bcommand_to_send);
        if(ok) {
            byte[] ResBuf = readTillEOL(500);
            if( ResBuf != null && ResBuf.length > 0) {
                int n1 = -1;
                String s = new String(ResBuf);
                s = s.replace("\r", "").replace("\n", "").trim();
                try {
                    int n2 = Integer.parseInt(s);
                    n1 = n2;
                }catch (NumberFormatException ex){}
                if( (n1 >= 0x55 && n1 <= 0x5C) ||
                        (n1 >= 0x65 && n1 <= 0x6A))
                    _version = ModemVersion.JLINK3G;
                if( (n1 >= 0x73 && n1 <= 0x79) )
                    _version = ModemVersion.JLINK;
            }
        }

        DLog.d("MODEM", "switchToCommandMode: isInCommandMode="+isInCommandMode);
        // The result reflects only the wake-up; a failed "info id" exchange does not make it
        // false.
        return isInCommandMode;
    }

    public boolean switchToCommandModeLMR400()
    {
        DLog.d("MODEM", "switchToCommandModeLMR400: started");
        boolean isInCommandMode = false;
        for(int i=0;i<3 && !isInCommandMode;i++) {
            clearBuffer();
            // try to wake up
            String command = "SLEEP\n";
            String command_to_send = command;
            byte[] bcommand_to_send = command_to_send.getBytes();
            boolean ok = sendCommand(bcommand_to_send);
            if(!ok)
                return false;
            for(int j=0;j<5;j++)
            {
                byte[] ResBuf = readTillEOL(200);
                String s0 = new String(ResBuf);
                DLog.d("LMR400", "s0=:"+s0);
                // "@0" is looser than the other checks: any status such as "@01" also counts as
                // being in command mode here.
                int pos0 = s0.indexOf("@0");
                if( pos0 != -1) {
                    isInCommandMode = true;
                    break;
                }
            }
            if(isInCommandMode)
                break;

            // 50 ms pause before the escape sequence, and another one before the next round.
            sleep();
            // Switch to command mode:
            command = "+++";
            command_to_send = command;
            bcommand_to_send = command_to_send.getBytes();
            ok = sendCommand(bcommand_to_send);
            if(!ok)
                return false;

            // wait response
            for(int j=0;j<5;j++) {
                byte[] ResBuf = readTillEOL(100);
                String s = new String(ResBuf);
                DLog.d("LMR400", "s=:"+s);
                int pos = s.indexOf("@00");
                if( pos != -1) {
                    isInCommandMode = true;
                    break;
                }
            }
            if(isInCommandMode)
                break;

            sleep();
        }
        DLog.d("LMR400", "switchToCommandMode: isInCommandMode="+isInCommandMode);
        return isInCommandMode;
    }
    public boolean exitFromCommandMode()
    {
        // Only OLD and MCU have an exit command. The JLink variants and UNKNOWN return false
        // without writing. Success means only that the write succeeded; no answer is read.
        if(_version == ModemVersion.OLD) {
            // DATAMODE
            String command = "DATAMODE\n";
            String command_to_send = command;
            byte[] bcommand_to_send = command_to_send.getBytes();
            boolean ok = sendCommand(bcommand_to_send);
            if(!ok)
                return false;
        }else if(_version == ModemVersion.MCU) {
            // MCU CLI OFF
            String command = "MCU CLI OFF\n";
            String command_to_send = command;
            byte[] bcommand_to_send = command_to_send.getBytes();
            boolean ok = sendCommand(bcommand_to_send);
            if(!ok)
                return false;
        }else
            return false;
        return true;
    }

    /**
     *  Connected mode required
     */
    public String getModemInfo()
    {
        String info = "";
        // OLD returns one INFO answer; MCU returns the JLINFO and JLBT answers joined directly.
        // Each answer is gathered by readCommandAnswer.
        if(_version == ModemVersion.OLD) {
            info = sendCommandAndReadAnswer("INFO");
        }else if(_version == ModemVersion.MCU) {
            String linfo1 = sendCommandAndReadAnswer("JLINFO");
            info += linfo1;
            String linfo2 = sendCommandAndReadAnswer("JLBT");
            info += linfo2;
        }else
        {
            return "";
        }
        return info;
    }

    /**
     *  Connected mode required
     */
    public boolean setCmdRoute(ModemRoute route)
    {
        boolean ok = false;
        // Versions other than OLD and MCU leave ok false and send nothing.
        if(_version == ModemVersion.OLD) {
            String command;
            ok = true;
            String srcport = "2";
            if(route == ModemRoute.SERIAL)
                srcport = "0";
            else if(route == ModemRoute.USB)
                srcport = "2";
            else if(route == ModemRoute.BLUETOOTH)
                srcport = "2";
            command = "DPORT DATARX " + srcport;
            // The call comes before "&& ok", so both DPORT commands are always sent even when the
            // first one fails; the result is their combined success.
            ok = sendHPTCommand(command) && ok;
            command = "DPORT DATATX " + srcport;
            ok = sendHPTCommand(command) && ok;
        }else if(_version == ModemVersion.MCU) {
            String command;
            ok = true;
            // Any route other than SERIAL or USB, including null, selects MDMBT.
            if(route == ModemRoute.SERIAL)
                command = "JLROUTE MDMSER";
            else if(route == ModemRoute.USB)
                command = "JLROUTE MDMUSB";
            else
                command = "JLROUTE MDMBT";
            ok = ok && sendHPTCommand(command);
        }
        return ok;
    }
    /**
     *  Connected mode required
     */
    public boolean switchMCUToCurrentRoute()
    {
        // Non-MCU versions return true without sending anything.
        if(_version == ModemVersion.MCU) {
            String strCurRoute = sendCommandAndReadAnswer("JLDEV CURPORT");
            DLog.d("MODEM", "switchMCUToCurrentRoute. strCurRoute=" + strCurRoute);
            // Matching order is USB, then SER, then BT. An answer containing several of these
            // names uses the first match. The routing command's own result is ignored; true only
            // means a route name was found.
            if( strCurRoute.indexOf("USB") != -1) {
                sendHPTCommand("JLROUTE MDMUSB");
                DLog.d("MODEM", "switchMCUToCurrentRoute JLROUTE MDMUSB");
            }else if( strCurRoute.indexOf("SER") != -1) {
                sendHPTCommand("JLROUTE MDMSER");
                DLog.d("MODEM", "switchMCUToCurrentRoute JLROUTE MDMSER");
            }else if( strCurRoute.indexOf("BT") != -1) {
                sendHPTCommand("JLROUTE MDMBT");
                DLog.d("MODEM", "switchMCUToCurrentRoute JLROUTE MDMBT");
            }else {
                DLog.d("MODEM", "switchMCUToCurrentRoute. Wrong Route!");
                return false;
            }
        }
        return true;
    }

    /**
     *  Connected mode required
     */
    public boolean switchMCUToLMRCommandMode()
    {
        // The write results are ignored; the return value depends only on "@00\r\n" in the answer
        // to "+++". MCU first leaves its command line with a doubled "MCU CLI OFF", and then every
        // version runs the same DATAMODE/"+++" sequence as the OLD probe.
        if(_version == ModemVersion.MCU) {
            // MCU CLI OFF
            String command = "MCU CLI OFF\nMCU CLI OFF\n";
            String command_to_send = command;
            byte[] bcommand_to_send = command_to_send.getBytes();
            sendCommand(bcommand_to_send);
            sleep(100);
        }

        // DATAMODE
        String command = "DATAMODE\nDATAMODE\n";
        String command_to_send = command;
        byte[] bcommand_to_send = command_to_send.getBytes();
        sendCommand(bcommand_to_send);
        clearBuffer();
        sleep(100);

        command = "+++";
        command_to_send = command;
        bcommand_to_send = command_to_send.getBytes();
        sendCommand(bcommand_to_send);

        // wait response
        String answerOld = readCommandAnswer(500);
        DLog.d("MODEM", "switchMCUToLMRCommandMode: answerOld="+answerOld);
        return answerOld.indexOf("@00\r\n") != -1;

    }
    public boolean pairToBTAddress(String btaddress)
    {
        // Only the length is checked, not the characters. The JLink forms split the 12 characters
        // into colon-separated pairs: "001122AABBCC" becomes "00:11:22:AA:BB:CC". They wait up to
        // 30 s for the one reply line.
        if(btaddress==null || btaddress.length() != 12)
            return false;
        if(_version == ModemVersion.OLD) {
            // @BT ADDR
            String command;
            command = "@BT ADDR " + btaddress;
            return  sendHPTCommand(command);
        }else if(_version == ModemVersion.MCU) {
            // JLBT DSTADDR
            String command;
            command = "JLBT DSTADDR " + btaddress;
            return sendHPTCommand(command);
        }else if(_version == ModemVersion.JLINK) {
            // jlink config bt_adapter -bt_dest
            String command;
            String btaddress2 = ""+ btaddress.substring(0, 2) +":"+btaddress.substring(2, 4)+":"+btaddress.substring(4, 6)+":"+btaddress.substring(6, 8)+":"+btaddress.substring(8, 10)+":"+btaddress.substring(10, 12);
            command = "jlink config bt_adapter -bt_dest=" + btaddress2;
            return sendJLinkCommand(command, 30000);     // 30 sec
        }else if(_version == ModemVersion.JLINK3G) {
            // jlink3g config bt_adapter -bt_dest
            String command;
            String btaddress2 = ""+ btaddress.substring(0, 2) +":"+btaddress.substring(2, 4)+":"+btaddress.substring(4, 6)+":"+btaddress.substring(6, 8)+":"+btaddress.substring(8, 10)+":"+btaddress.substring(10, 12);
            command = "jlink3g config bt_adapter -bt_dest=" + btaddress2;
            return sendJLinkCommand(command, 30000);     // 30 sec
        }
        return false;
    }

    public String extractValueFromInfo(String info, String templ1)
    {
        // Matches templ1 as a substring anywhere, takes text up to the next "\n", and returns
        // everything after the first "=" with "\r" removed; surrounding spaces are kept. "TXFREQ =
        // 146.5 MHz\r\n" with "TXFREQ" yields " 146.5 MHz". If the text has no later "\n", the
        // result is "".
        int pos = info.indexOf(templ1);
        if(pos == -1)
            return "";
        int pos2 = info.indexOf("\n", pos);
        if(pos2 == -1)
            return "";
        String s = info.substring(pos, pos2);
        int pos3 = s.indexOf("=");
        if(pos3 == -1)
            return "";
        String svalue = s.substring(pos3+1).replace("\r", "");
        return svalue;
    }
    public int string2Int(String s)
    {
        // Unparseable input, including null and "", gives 0 because Integer.parseInt throws
        // NumberFormatException.
        int n = 0;
        try {
            n = Integer.parseInt(s);
        }catch (NumberFormatException ex){}
        return n;
    }
    public int string2Freq(String s)
    {
        // The number is cut before " MHz" only when that text is found after position 0.
        // Double.parseDouble ignores surrounding whitespace, so " 146.5 MHz" parses as 146.5 MHz
        // and returns 146500000 Hz. The cast truncates, and unparseable text gives 0.
        int pos = s.indexOf(" MHz");
        String fst = s;
        if( pos > 0)
            fst = s.substring(0, pos);
        double d = 0;
        try {
            d = Double.parseDouble(fst);
        }catch (NumberFormatException ex){}
        return (int)(d * 1000000.0);
    }
    public String[] protocols()
    {
        // The array index is the numeric PROT code, and "" marks codes with no name. Code 10,
        // which setRepeaterParameters always sends, is "simrtr".
        String[] vals = new String[16];
        vals[0] = ""; vals[1] = "simrx"; vals[2] = "simtx"; vals[3] = ""; vals[4] = ""; vals[5] = "";
        vals[6] = ""; vals[7] = "trmrx"; vals[8] = "trmtx"; vals[9] = "tmotr"; vals[10] = "simrtr";
        vals[11] = "trmrtr"; vals[12] = "tmorx"; vals[13] = "tmotx"; vals[14] = "stlrx"; vals[15] = "stltx";
        return vals;
    }
    public String[] modulations()
    {
        // The index is the numeric MOD code. getIndexForValue maps a name back to its code, with 0
        // for "".
        String[] vals = new String[7];
        vals[0] = ""; vals[1] = "DBPSK"; vals[2] = "DQPSK";
        vals[3] = "D8PSK"; vals[4] = "D16QAM"; vals[5] = "GMSK"; vals[6] = "4FSK";
        return vals;
    }
    public String[] spaces()
    {
        // The index is the numeric SPACE code, and the entries are matched as text. A spacing of
        // 6250 becomes "6250", which is index 2.
        String[] vals = new String[6];
        vals[0] = "25000"; vals[1] = "12500"; vals[2] = "6250";
        vals[3] = "20000"; vals[4] = "GMSK"; vals[5] = "4FSK";
        return vals;
    }
    public String getValueForIntString(String s, String[] arr)
    {
        // Parses s as an index: "7" with protocols() gives "trmrx". Text that does not parse
        // becomes 0 and returns arr[0]. Indexes outside the array give "".
        if(s==null || arr == null)
            return "";
        int iprot = string2Int(s);
        if(iprot < 0 || iprot >= arr.length)
            return "";
        return arr[iprot];
    }
    public int getIndexForValue(String s, String[] arr)
    {
        // Exact, case-insensitive comparison using Locale.US; the first match wins. No match
        // returns 0, the same as a match on the first entry. For example, "gmsk" against
        // modulations() gives 5.
        int index = 0;
        String s1 = s.toUpperCase(Locale.US);
        for(int i=0;i<arr.length;i++)
        {
            String s2 = arr[i].toUpperCase(Locale.US);
            if(s2.equals(s1))
            {
                index = i;
                break;
            }
        }
        return index;
    }
    public boolean connectToLMR400(boolean useBluetooth)
    {
        // connection
        if(_version == ModemVersion.MCU) {
            // select route
            boolean okroute = setCmdRoute(useBluetooth ? ModemRoute.BLUETOOTH : ModemRoute.USB);
            if(!okroute)
                return false;
            // disable cli
            String command = "mcu cli off";
            sendHPTCommand(command);
        }

        // switch LMR400 to command mode
        boolean ok2 = switchToCommandModeLMR400();
        if(!ok2)
            return false;
        return true;
    }

    /**
     * Сам подключается к Modem, ничего не предполагает при запуске
     */
    public UHFModemParameters getRepeaterParameters(boolean useBluetooth)
    {
        UHFModemParameters params = new UHFModemParameters();

        // Returns null rather than an empty parameter object when the LMR400 cannot be woken.
        if(!connectToLMR400(useBluetooth))
            return null;
        String slinkinfo = sendCommandAndReadAnswer("LINK");
        String statesinfo = sendCommandAndReadAnswer("STATE");
        String s1 = extractValueFromInfo(slinkinfo, "PWRB"); // power
        String s2 = extractValueFromInfo(slinkinfo, "PROT"); // protocols
        String s3 = extractValueFromInfo(slinkinfo, "MOD"); // mods
        String s4 = extractValueFromInfo(slinkinfo, "SPACE"); // spaces
        String s5 = extractValueFromInfo(slinkinfo, "SCRAM"); // scrambling
        String s6 = extractValueFromInfo(slinkinfo, "FEC"); // fec
        String s7 = extractValueFromInfo(slinkinfo, "RTR"); // RTR
        String s8 = extractValueFromInfo(slinkinfo, "CSIGN");
        String s9 = extractValueFromInfo(statesinfo, "TXFREQ");
        // Shorter than 6 characters, for example "" when TXFREQ is absent, falls back to the FREQ
        // value, so transmit equals receive. "TXFREQ" is removed first so that "FREQ" does not
        // match inside it.
        if(s9.length() < 6)
            s9 = extractValueFromInfo(statesinfo.replace("TXFREQ", ""), "FREQ");
        String s10 = extractValueFromInfo(statesinfo.replace("TXFREQ", ""), "FREQ");
        // TXFREQ = 146.65 MHz
        // FREQ = 147.35 MHz

        // convert
        params.txfrequency = string2Freq(s9);
        params.frequency = string2Freq(s10);
        params.power = string2Int(s1);
        params.call_sign = s8;  // call sign
        params.repeater_parameters.baseRtnNum = string2Int(s7);

        String protocol = getValueForIntString(s2, protocols()); // simrx
        params.protocol = protocol;
        String modulation = getValueForIntString(s3, modulations()); // modulations
        int spacebw = string2Int(getValueForIntString(s4, spaces()));
        // FEC is on only for exactly "1". Scrambling is on for anything other than exactly "0",
        // including "" when SCRAM was not found.
        boolean fec_enabled = s6.equals("1");
        boolean scramble_enabled = !s5.equals("0");
        // Only the simplex and transparent groups are filled; the trm protocols and unnamed codes
        // leave both unchanged.
        if(protocol.equals("simrx") || protocol.equals("simtx") || protocol.equals("simrtr"))
        {
            params.simplex_parameters.modulation = modulation;
            params.simplex_parameters.channelSpacing = spacebw;
            params.simplex_parameters.fec = fec_enabled;
            params.simplex_parameters.scrambling = scramble_enabled;
        }
        if(protocol.equals("tmorx") || protocol.equals("tmotx"))
        {
            params.transparent_parameters.modulation = modulation;
            params.transparent_parameters.channelSpacing = spacebw;
            params.transparent_parameters.fec = fec_enabled;
            params.transparent_parameters.scrambling = scramble_enabled;
        }

        // disconnect
        sendHPTCommand("DATAMODE");
        switchToCommandMode();
        return params;
    }

    /**
     * setRepeaterParameters reports COMMAND_MODE when the LMR400 could not be woken. Otherwise it
     * reports the first failed step in its check order, or OK.
     */
    public enum ERepeaterSetupResult {
        REPEATER_OK,
        REPEATER_PROTOCOL,
        REPEATER_POWER,
        REPEATER_TX_FREQUENCY,
        REPEATER_RX_FREQUENCY,
        REPEATER_MODULATION,
        REPEATER_SPACING,
        REPEATER_FEC,
        REPEATER_SCRAMBLING,
        REPEATER_RTR,
        REPEATER_COMMAND_MODE,
        ;
    }
    public ERepeaterSetupResult setRepeaterParameters(UHFModemParameters p, boolean useBluetooth)
    {
        // Every flag starts true, and okf2 holds the receive-frequency result.
        boolean okprot=true, okpwr=true, okf2=true, oktxfreq=true, okfreq=true, okmod=true, okspace=true, okfec=true, okrtr=true, okscrambling=true;
        if(!connectToLMR400(useBluetooth))
        {
            return ERepeaterSetupResult.REPEATER_COMMAND_MODE;
        }
        // Protocol code 10 and RTR 1 are sent whatever p.protocol holds. Modulation, spacing, FEC
        // and scrambling come only from simplex_parameters.
        String command = "LINK PROT " + "10";
        okprot = sendHPTCommand(command);

        command = "LINK PWRB " + p.power;
        okpwr = sendHPTCommand(command);

        // modulation
        String s35 = "" + getIndexForValue(p.simplex_parameters.modulation, modulations());
        command = "LINK MOD " + s35;
        okmod = sendHPTCommand(command);
        // channel spacing
        String s36 = "" + getIndexForValue(p.simplex_parameters.channelSpacing + "", spaces());
        command = "LINK SPACE " + s36;
        okspace = sendHPTCommand(command);
        // FEC
        int iFEC = p.simplex_parameters.fec ? 1 : 0;
        command = "LINK FEC " + iFEC+"";
        okfec = sendHPTCommand(command);
        // scrambling
        int iScrambling = p.simplex_parameters.scrambling ? 255 : 0;
        command = "LINK SCRAM " + iScrambling+"";
        okscrambling = sendHPTCommand(command);
        // LINK RTR
        command = "LINK RTR " + "1";
        okrtr = sendHPTCommand(command);
        // LINK CSIGN
        command = "LINK CSIGN " + p.call_sign;
        // The call sign result is not included in the return value.
        sendHPTCommand(command);    // do not check this command

        // frequencies
        clearBuffer();
        command = "MAP f " + p.frequency;    // receive
        okf2 = sendHPTCommand(command);
        command = "MAP ftx " + p.txfrequency;    // transmit
        oktxfreq = sendHPTCommand(command);

        // Both saves get 10 s to answer, but their results do not affect the return value.
        sendHPTCommand("SAVE", 10000);
        sendHPTCommand("MAP SAVE", 10000);
        // disconnect
        command = "DATAMODE\n";
        byte[] bcommand_to_send = command.getBytes();
        sendCommand(bcommand_to_send);
        switchToCommandMode();

        // result
        if(okprot==false)
            return ERepeaterSetupResult.REPEATER_PROTOCOL;
        if(okpwr==false)
            return ERepeaterSetupResult.REPEATER_POWER;
        if(okf2==false)
            return ERepeaterSetupResult.REPEATER_RX_FREQUENCY;
        if(oktxfreq==false)
            return ERepeaterSetupResult.REPEATER_TX_FREQUENCY;
        if(okmod==false)
            return ERepeaterSetupResult.REPEATER_MODULATION;
        if(okspace==false)
            return ERepeaterSetupResult.REPEATER_SPACING;
        if(okfec==false)
            return ERepeaterSetupResult.REPEATER_FEC;
        if(okscrambling==false)
            return ERepeaterSetupResult.REPEATER_SCRAMBLING;
        if(okrtr==false)
            return ERepeaterSetupResult.REPEATER_RTR;
        return ERepeaterSetupResult.REPEATER_OK;
    }

    /**
     *               SAVE
     *   OK
     *   NO CHANGED
     *    ERROR
     */
    public boolean saveSettings(boolean onBluetooth)
    {
        // OLD may first send "@BT YES" when onBluetooth is true, and both commands must succeed.
        // SAVE gets 10 s. MCU returns true without sending anything, and the other versions return
        // false.
        if(_version == ModemVersion.OLD) {
            // SAVE
            boolean okstate = true;
            if (onBluetooth) {
                String command = "@BT YES" ;
                okstate = sendHPTCommand(command);
            }
            String command = "SAVE";
            boolean ok = sendHPTCommand(command, 10000);
                // @00 save
            return ok && okstate;
        }else if(_version == ModemVersion.MCU) {
            return true;
        }else
            return false;
    }

    public boolean setMasterSlaveMode(int master1slave0)
    {
        // Any value other than 1 selects slave mode.
        if(_version == ModemVersion.OLD) {
            // @BT MASTER
            String command = "@BT MASTER " + master1slave0;
            return sendHPTCommand(command);
        }else if(_version == ModemVersion.MCU) {
            return sendHPTCommand(master1slave0 == 1 ? "JLBT MASTER ON" : "JLBT MASTER OFF");
        }else if(_version == ModemVersion.JLINK) {
            boolean ok;
            // jlink config bt_adapter -bt_mode=Master
            String command;
            if(master1slave0 == 1) {
                command = "jlink config bt_adapter -bt_mode=Master";
                ok = sendJLinkCommand(command, 15000);     // 15 sec
            }else {
                // Slave mode also resets the destination to all zeros. That command's reply is not
                // checked, so the slave branch always reports success.
                command = "jlink config bt_adapter -bt_dest=00:00:00:00:00:00 -bt_mode=Slave";
                ok = true;
                sendJLinkCommand(command, 1000);     // 1 sec
            }
            return ok;
        }else if(_version == ModemVersion.JLINK3G) {
            boolean ok;
            // jlink3g config bt_adapter -bt_mode=Master
            String command;
            if(master1slave0 == 1) {
                command = "jlink3g config bt_adapter -bt_mode=Master";
                ok = sendJLinkCommand(command, 15000);     // 15 sec
            }else {
                command = "jlink3g config bt_adapter -bt_dest=00:00:00:00:00:00 -bt_mode=Slave";
                ok = true;
                sendJLinkCommand(command, 1000);     // 1 sec
            }
            return ok;
        }else
            return false;
    }

    /**
     *                  R E B O O T
     * # REBOOT  ответ  @00
     * 1000*60 - default timeout
     */
    public boolean reboot(HPTModemRebootListener listener)
    {
        DLog.d("MODEM", "reboot");

        // OLD writes BOOT. MCU first routes to mdmbt, ignoring that result, then writes MCU BOOT.
        // The JLink variants and UNKNOWN send nothing and still return true.
        if(_version == ModemVersion.OLD) {
            // @BOOT
            String command = "BOOT\n";
            String command_to_send = command;
            byte[] bcommand_to_send = command_to_send.getBytes();
            boolean ok = sendCommand(bcommand_to_send);
            if(!ok)
                return false;
        }
        if(_version == ModemVersion.MCU) {
            // @BOOT
            String command = "jlroute mdmbt\n";
            String command_to_send = command;
            byte[] bcommand_to_send = command_to_send.getBytes();
            sendCommand(bcommand_to_send);
            command_to_send = "MCU BOOT\n";
            bcommand_to_send = command_to_send.getBytes();
            boolean ok = sendCommand(bcommand_to_send);
            if(!ok)
                return false;
        }

        // The wait happens only when not connected over Bluetooth. After a first 1 s read, it
        // polls with 1 s reads and 500 ms pauses for up to 60 s and stops at the first non-empty
        // line. It returns true whether or not a line came.
        if( (_version == ModemVersion.OLD || _version == ModemVersion.MCU) && !isConnectedByBluetooth()) {
            DLog.d("reboot", "Waiting radio reboot finish");

            int timeout_ms = 1000;
            byte[] ResBuf = readTillEOL(timeout_ms);
            byte[] ResBuf2 = new byte[0];

            int timeoutmaxms = 60000;
            long start_time = System.currentTimeMillis();
            while (true) {
                long current_time = System.currentTimeMillis();
                long delta_ms = current_time - start_time;
                if (delta_ms >= timeoutmaxms)
                    break;
                if(listener!=null)
                {
                    // Progress is elapsed time over 60 s; 30000 ms gives 50.0.
                    double percent = delta_ms*100/ (double)timeoutmaxms;
                    listener.percent((float)percent);
                }
                ResBuf2 = readTillEOL(1000);
                if (ResBuf2.length == 0) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
                DLog.d("reboot", "read answerStr=" + new String(ResBuf));
                break;
            }
        }
        DLog.d("reboot", "reboot is over");
        return true;
    }

    // *****************************************************************************************
    // *                  F L A S H I N G     I M A G E                                        *
    // *****************************************************************************************
    /**
     *            Sends "xmod image" to start loading the firmware image
     */
    public boolean startLoadFirmware()
    {
        // OLD only writes the command and does not read an answer. MCU reads the answer but only
        // logs it. Both return true when they get past the write, and the other versions return
        // false.
        if(_version == ModemVersion.OLD) {
            // xmod image
            String command = "xmod image\n";
            String command_to_send = command;
            byte[] bcommand_to_send = command_to_send.getBytes();
            boolean ok = sendCommand(bcommand_to_send);
            if(!ok)
                return false;
            return true;
        }else if(_version == ModemVersion.MCU) {
            // xmod image
            String command = "xmod image";
            String answer2 = sendCommandAndReadAnswer(command);
            DLog.d("MODEM", "startLoadFirmware answer2=" + answer2);
            return true;
        }else
            return false;
    }

    /**
     *                Reads the answer after a firmware block:
     *                ACK (0x06) or NAK (0x15), otherwise the last byte read;
     *                0 if nothing was read
     */
    public byte readNAK()
    {
        // Bytes are scanned in order, so the first ACK or NAK wins even when a different byte
        // follows it.
        byte[] ResBuf = readTillNAK(1000);
        if(ResBuf==null || ResBuf.length == 0)
            return 0;   // error
        for(int j=0;j<ResBuf.length;j++)
        {
            byte b = ResBuf[j];
            if(b == 0x15 || b == 0x06)
            {
                DLog.d("MODEM", "readNAK returns "+b);
                return b;
            }
        }
        byte b = ResBuf[ResBuf.length-1];
        DLog.d("MODEM", "readNAK returns "+b);
        return b;
    }

    public static String readFirmwareVersionFromFile(File fGetFile) {
        String s = "";
        DLog.d("CheckFirmware", "fGetFile="+fGetFile.getAbsolutePath());
        byte[] fileBytes = fileToArrayOfBytes(fGetFile);
        if(fileBytes == null)
            return "";
        String strVersion = "";
        String strVersion2 = "";
        // Searches for "Real Time " from i. Each match takes the run of isChar bytes around it,
        // removes the label words and shortens "Version" to "Ver.". The text after the first space
        // is added only once, followed by " for \n", and then the word before that space is added.
        // The search then continues after endStr.
        for(int i=0;i<fileBytes.length;) {
            String sig1 = "Real Time ";
            int findIndexRT = findSignatureIndex(fileBytes, sig1, i);
            DLog.d("CheckFirmware", "findIndexRT="+findIndexRT);
            if(findIndexRT > 0)
            {
                int beginStr = findLeftChars(fileBytes, findIndexRT);
                DLog.d("CheckFirmware", "beginStr="+beginStr);
                int endStr = findRightChars(fileBytes, findIndexRT);
                DLog.d("CheckFirmware", "endStr="+endStr);
                if(beginStr > 0 && endStr > 0)
                {
                    int len = endStr - beginStr;
                    if(len > 0)
                    {
                        // The copy covers beginStr..endStr inclusive, which is len + 1 bytes, so
                        // an array of len + 2 always has room.
                        int len2 = len + 2;
                        byte[] str = new byte[len2];
                        for(int j=0;j<len2;j++)
                            str[j] = 0;
                        for(int j=beginStr;j<=endStr;j++)
                        {
                            str[j-beginStr] = fileBytes[j];
                        }
                        String substr = new String(str);
                        DLog.d("CheckFirmware", "substr="+substr);
                        if(strVersion.length() > 0)
                            strVersion += ", ";
                        substr = substr.replace("Real Time FirmWare", "");
                        substr = substr.replace("Real Time Software", "");
                        substr = substr.replace("Version", "Ver.");
                        String substr3 = "";
                        if(substr.indexOf(' ') > 0) {
                            if(strVersion2.length() == 0)
                            {
                                strVersion2 = substr.substring(substr.indexOf(' ')+1);
                                strVersion += strVersion2+" for \n";
                            }
                            substr3 = substr.substring(0, substr.indexOf(' '));
                        }else
                            substr3 = substr;
                        strVersion += substr3;
                        i = endStr + 1;
                    }else
                        break;
                }else
                    break;
            }else {
                // When no further "Real Time " is found, "JRADIO Firmware " is searched once from
                // i and processed the same way.
                String sig2 = "JRADIO Firmware ";
                int findIndexJRT = findSignatureIndex(fileBytes, sig2, i);
                DLog.d("CheckFirmware", "findIndexJRT="+findIndexJRT);
                if(findIndexJRT > 0)
                {
                    int beginStr = findLeftChars(fileBytes, findIndexJRT);
                    DLog.d("CheckFirmware", "beginStr="+beginStr);
                    int endStr = findRightChars(fileBytes, findIndexJRT);
                    DLog.d("CheckFirmware", "endStr="+endStr);
                    if(beginStr > 0 && endStr > 0)
                    {
                        int len = endStr - beginStr;
                        if(len > 0)
                        {
                            int len2 = len + 2;
                            byte[] str = new byte[len2];
                            for(int j=0;j<len2;j++)
                                str[j] = 0;
                            for(int j=beginStr;j<=endStr;j++)
                            {
                                str[j-beginStr] = fileBytes[j];
                            }
                            String substr = new String(str);
                            DLog.d("CheckFirmware", "substr="+substr);
                            if(strVersion.length() > 0)
                                strVersion += ", ";
                            substr = substr.replace("JRADIO FirmWare", "");
                            substr = substr.replace("JRADIO Software", "");
                            substr = substr.replace("Version", "Ver.");
                            DLog.d("CheckFirmware", "substr2="+substr);

                            String substr3 = "";
                            if(substr.indexOf(' ') > 0) {
                                if(strVersion2.length() == 0)
                                {
                                    strVersion2 = substr.substring(substr.indexOf(' ')+1);
                                    strVersion += strVersion2+" for \n";
                                }
                                substr3 = substr.substring(0, substr.indexOf(' '));
                            }else
                                substr3 = substr;
                            DLog.d("CheckFirmware", "substr3="+substr3);
                            strVersion += substr3;
                            DLog.d("CheckFirmware", "strVersion="+strVersion);
                        }
                    }
                }
                // the JRADIO signature is searched only once
                break;
            }
        }
        s = strVersion;
        return s;
    }

    public static byte[] fileToArrayOfBytes(File fGetFile)
    {
        // The array is sized from the file length cast to int and filled by a single read. Any
        // exception is printed, and the zero-filled array is still returned.
        byte[] bytes = new byte[(int)fGetFile.length()];
        try {
            FileInputStream is = new FileInputStream(fGetFile);
            is.read(bytes);
            is.close();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return bytes;
    }

    /**
     * Plain byte-by-byte search. The pattern is encoded with the platform default charset. It
     * returns -1 when there is no match or when startIndex leaves no room for the pattern.
     */
    public static int findSignatureIndex(byte[] b, String s, int startIndex)
    {
        int index = -1;
        byte[] bs = s.getBytes();
        for(int i=startIndex;i<=b.length-bs.length;i++)
        {
            boolean ok = true;
            for(int j=0;j<bs.length;j++)
            {
                if(b[i+j] != bs[j])
                {
                    ok = false;
                    break;
                }
            }
            if(ok)
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Walks backward while bytes pass isChar and returns the index just after the first byte that
     * does not. It returns -1 when the walk reaches index 1 without such a byte; index 0 is never
     * tested.
     */
    public static int findLeftChars(byte[] b, int startIndex)
    {
        int index = -1;
        for(int i=startIndex;i>0;i--)
        {
            if(!isChar(b[i])) {
                index = i+1;
                break;
            }
        }
        return index;
    }
    /**
     * Walks forward and returns the index of the last isChar byte before the first byte that
     * fails. It returns -1 when the run reaches the end of the array.
     */
    public static int findRightChars(byte[] b, int startIndex)
    {
        int index = -1;
        for(int i=startIndex;i<b.length;i++)
        {
            if(!isChar(b[i])) {
                index = i-1;
                break;
            }
        }
        return index;
    }
    /**
     * Accepts only space, period, comma, ASCII digits and ASCII letters. Any other byte, such as
     * '-' or '_', ends a run, so "v1.2-beta" stops before '-'.
     */
    public static boolean isChar(byte b)
    {
        boolean ret = false;
        if( (b==' ') ||
            (b=='.') ||
            (b==',') ||
            (b >= '0' && b <= '9') ||
            (b >= 'A' && b <= 'Z') ||
            (b >= 'a' && b <= 'z') )
            ret = true;
        return ret;
    }
    //endregion
}
