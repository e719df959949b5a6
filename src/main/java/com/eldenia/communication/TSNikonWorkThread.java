/*
 * Drives a total station over a Bluetooth or client socket. Commands are wrapped in SOH 'C' 'T'
 * STX … packets with a checksum, and replies are framed by SOH 'T' 'C' and a closing LF.
 * sendCommandAndReceiverAnswer builds a packet, sets the measure or epoch busy flag and queues a
 * CommandAndAnswer with a deadline. processData cuts reply frames out of the receive buffer and
 * sends ACK/NAK to processACKNACK and STX payloads to processMeasurementData; those parsers fill
 * the shared _epoch_current under _currecnt_epoch_mutex and return a value and prefix for
 * handleReplyMessage. The static unit flags, set by setUnitsAnglesAndCoordinates, choose the
 * parsing and digit-formatting paths for every instance.
 */
package com.eldenia.communication;

import android.bluetooth.BluetoothSocket;
import android.util.Log;
import android.util.Pair;

import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.CSGUID;
import com.eldenia.utils.SurveyDebug;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TSNikonWorkThread extends ReceiverWorkThread {

    /**
     * Static, so a unit change made through one instance alters parsing and formatting in all of
     * them; false means distances are read as metres.
     */
    public static boolean _isFeet = false;
    /**
     * Both angle flags start true, and the two directions check them in a different order:
     * parseAngle9 tests _isMils first, while digitAngleType7 tests _isGons first.
     */
    public static boolean _isGons = true;
    public static boolean _isMils = true;

    /**
     * Busy flags with their start times. Read them through isInMeasure and isInGetEpoch, which
     * clear a flag once it is older than 5 s or 3 s respectively.
     */
    public boolean _isInMeasure = false;
    public Date _measureStartTime;
    public boolean _isInGetEpoch = false;
    public Date _getEpochStartTime;
    /**
     * Last station string built by processStation, as "xb,yb,zb,hi".
     */
    public String _station;
    /**
     * Whole payload of the last battery reply, kept as received, not only the parsed voltage.
     */
    public String _batteryValue = null;

    /**
     * Together with _isNeedCDR, this decides whether processAnglesAndDistance finishes the epoch
     * itself or leaves it for processCoordinates.
     */
    public boolean _isRemoteSurveyEnabled = false;
    public boolean _isNeedCDR = true;
    public boolean _isExternalPower = false;
    public double _batteryVoltage = 0.0;
    public double _batteryPercentage = 0.0;
    public double _temperature = 0.0;

    /**
     * Raw unit codes as passed to setUnitsAnglesAndCoordinates; the static flags above are derived
     * from the first two.
     */
    public char _measureUnits = 'M';
    public char _angleUnits = 'D';
    public char _verticalAngleType = 'V';
    public char _coordinateOrder = 'X';

    public TSNikonWorkThread(BluetoothSocket socket, DeviceDataListener listener){
        super(socket, listener);
    }

    public TSNikonWorkThread(MySocketClient socket, DeviceDataListener listener){
        super(socket, listener);
    }

    @Override
    public boolean sendInitCommand() {
        // Reports success without sending anything to the instrument.
        return true;
    }

    @Override
    public int BluetoothMaxChunkSize() {
        return 1024;
    }

    @Override
    public boolean writeExternal(byte[] buffer){
        // We will write commands only in the BT protocol with the special Nikon
        // mode, appropriate for each command
        if (buffer.length > 3 && buffer[0] == 0x01 && buffer[1] == 'C' && buffer[2] == 'T') {
            return super.writeExternal(buffer);
        } else {
            return false;
        }
    }

    @Override
    public CommandAndAnswer sendCommandAndReceiverAnswer(String send, String prefix, int waitTimeout_ms) {
        // While a measurement is pending and not timed out, every command is refused with null, so
        // callers must handle a null reply.
        if (isInMeasure())
            return null;
        // A measure command is refused while an epoch fetch is pending. Otherwise it marks the
        // start of measuring and overrides the caller's timeout with 10000 ms. The busy flag
        // itself still lapses after 5 s in isInMeasure.
        if (prefix.equals("measure")) {
            // we need to wait longer for the results of measurement
            if (isInGetEpoch())
                return null;
            _isInMeasure = true;
            _measureStartTime = new Date();
            waitTimeout_ms = 10000;
        } else
        if (prefix.equals("CDR") || prefix.equals("REC")) {
            _isInGetEpoch = true;
            _getEpochStartTime = new Date();
        }
        CommandAndAnswer reply = new CommandAndAnswer(prefix);
        // The busy flags are set before this write, so after a failed write they stay set until
        // they time out.
        if (!writeExternal(formCommand(send).getBytes()))
            return null;
        // Absolute deadline in epoch milliseconds, e.g. now + 10000 for a measure command.
        reply._endTime = System.currentTimeMillis() + waitTimeout_ms;
        // The pending-command queue is shared with reply handling, so every access goes through
        // _commandsToProcessMutex.
        synchronized (_commandsToProcessMutex) {
            _commandsToProcess.add(reply);
        }
        return reply;
    }

    /*
     * Wraps a command into a packet: SOH 'C' 'T' STX, command bytes, ETX, checksum, EOT, CR, LF.
     * The checksum is (sum of the bytes from 'C' through ETX) MOD 64 + 32.
     */
    public static String formCommand(String commandInTypeFormatB){
        // Four header bytes, the command, then five trailer bytes: ETX, checksum, EOT, CR and LF.
        byte[] buffer = new byte[4 + commandInTypeFormatB.length() + 5];
        buffer[0] = 0x001; // SOH
        buffer[1] = 0x043; // C
        buffer[2] = 0x054; // T
        buffer[3] = 0x002; // STX
        for(int i = 0; i < commandInTypeFormatB.length(); i++){
            // Each char is narrowed to its low byte by the cast.
            buffer[4 + i] = (byte)commandInTypeFormatB.charAt(i);
        }
        buffer[4 + commandInTypeFormatB.length()] = 0x003; // ETX
        int sum = 0;
        // The sum runs from index 1 through the ETX. For command "A": 67+84+2+65+3 = 221, 221 % 64
        // = 29, and 29 + 32 = 61 ('='). The result therefore always falls in 32..95.
        for (int i = 1; i < 4 + commandInTypeFormatB.length() + 1; i++) {
            sum += buffer[i];
        }
        byte checksum =  (byte)(sum % 64 + 32);
        buffer[4 + commandInTypeFormatB.length() + 1] = checksum;
        buffer[4 + commandInTypeFormatB.length() + 2] = 0x004; // EOT
        buffer[4 + commandInTypeFormatB.length() + 3] = 13; // CR
        buffer[4 + commandInTypeFormatB.length() + 4] = 10; // LF

        // The bytes are decoded with the platform default charset; sendCommandAndReceiverAnswer
        // encodes them again with getBytes.
        String sendString = new String(buffer, 0, buffer.length);
        return sendString;
    }

    @Override
    public int processData(byte[] buffer, int numberOfBytes) {
        // Returns the offset where an unfinished frame or leftover bytes begin. It returns 0 both
        // when every frame was consumed and when no complete frame was found from the start of the
        // buffer.
        if (numberOfBytes>0){
            int i = 0;
            pairInt start_stop;
            while (i < numberOfBytes){
                // Reply frames start with SOH 'T' 'C', the reverse of the command header, and run
                // to the next LF.
                start_stop = find(new byte[]{1, 'T', 'C'}, buffer, numberOfBytes, i);
                if (start_stop == null)
                    break;
                // The byte after the header is the control byte: STX (2) for data, 6 for ACK, 0x15
                // for NAK.
                byte ctlByte = buffer[start_stop.begin + 3];
                boolean isError = ctlByte == 0x15;
                // ACK is taken as an answer only while a measurement is pending; NAK is always
                // taken, with the error flag set. Both end the measuring state.
                if ((isInMeasure() && ctlByte == 6) || ctlByte == 0x15) {
                    processACKNACK(isError);
                    _isInMeasure = false;
                } else {
                    Pair<String, String> strings = null;
                    if (ctlByte == 2) { //  STX
                        // The payload runs from the byte after STX up to, but not including, the
                        // CR before the LF, so it still carries the ETX and checksum. For a frame
                        // SOH T C STX 'X' ETX ck CR LF at 0..8, it yields "X", ETX, ck.
                        strings = processMeasurementData(new String(buffer, start_stop.begin + 4, start_stop.end - start_stop.begin - 5));
                    }
                    if (strings != null) {
                        String reply = strings.first;
                        String prefix = strings.second;
                        Log.e("Nikon","prefix="+prefix+" answer="+reply);
                        handleReplyMessage(prefix, reply, isError);
                        Log.e("Nikon","after handleReplyMessage");
                    }
                }
                // The next search starts just past this frame's LF.
                i = start_stop.end + 1;
            }
            if (i<numberOfBytes)
                return i;
        }
        return 0;
    }

    /**
     * Index of a frame's first header byte (begin) and of its closing LF (end).
     */
    public class pairInt {
        public int begin;
        public int end;
        public pairInt(int begin, int end) {
            this.begin = begin;
            this.end = end;
        }
    }

    /**
     * Matches the pattern byte by byte from `from`, restarting the count on any mismatch. Once
     * matched, it returns the pattern start and the first following LF before len. It returns null
     * if the pattern or the LF is missing.
     */
    public pairInt find(byte[] pattern, byte[] bytes, int len, int from) {
        int count = 0;
        int begin = -1;
        int end = -1;
        for (int i = from; i < len; i++) {
            if (end == -1) {
                if (bytes[i] == pattern[count]) {
                    if (begin == -1)
                        begin = i;
                    if (++count >= pattern.length)
                        end = i;
                } else {
                    count = 0;
                    begin = -1;
                }
            } else {
                if (bytes[i] == '\n') {
                    if (begin != -1 && i != -1)
                        return new pairInt(begin, i);
                }
            }
        }
        return null;
    }

    /**
     * Sends one handleReplyMessage call for each listed name, with an empty first argument and the
     * same error flag. How these match pending commands is decided in handleReplyMessage.
     */
    public void processACKNACK(boolean isError){
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSNikonWorkThread.processACKNACK _commandsToProcess.size()=" + _commandsToProcess.size());
        handleReplyMessage("", "measure", isError);
        handleReplyMessage("", "REC", isError);
        handleReplyMessage("", "!AVE", isError);

        handleReplyMessage("", "*!SOC", isError);
        handleReplyMessage("", "DNX", isError);
        handleReplyMessage("", "!HAN", isError);
        handleReplyMessage("", "*!H-T", isError);
        handleReplyMessage("", "!BSE", isError);
        handleReplyMessage("", "*!BSE", isError);

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSNikonWorkThread.processACKNACK 2 _commandsToProcess.size()=" + _commandsToProcess.size());
    }

    /**
     * Tries each reply parser in turn and returns the parsed value together with its command prefix,
     * or null if the data matches none of them.
     */
    public Pair<String, String> processMeasurementData(String dataAtHand) {
        // Order decides ambiguous payloads. processAnglesAndDistance needs SD, HA and VA, so it
        // runs before the single-angle parsers. processStation2 needs HT as well as the fields
        // processStation needs, so a payload with HT is reported as ?BSE. A payload with VA and HA
        // but no SD is taken by processVA only.
        String result = null;
        if ((result = processAnglesAndDistance(dataAtHand)) != null)
            return new Pair<String, String>(result, "*$REC");
        if ((result = processCoordinates(dataAtHand)) != null)
            return new Pair<String, String>(result, "*?CDR");
        if ((result = processBattery(dataAtHand)) != null)
            return new Pair<String, String>(result, "?BAT");
        if ((result = processAverageCount(dataAtHand)) != null)
            return new Pair<String, String>(result, "?AVE");
        if ((result = processStation2(dataAtHand)) != null)
            return new Pair<String, String>(result, "?BSE");
        if ((result = processStation(dataAtHand)) != null)
            return new Pair<String, String>(result, "*?BSE");
        if ((result = processVA(dataAtHand)) != null)
            return new Pair<String, String>(result, "?VAN");
        if ((result = processHA(dataAtHand)) != null)
            return new Pair<String, String>(result, "?HAN");
        if ((result = processCND(dataAtHand)) != null)
            return new Pair<String, String>(result, "?CND");
        return null;
    }

    /**
     * Returns "epoch" once all three tags are present, even when parsing inside the try fails. It
     * returns null when any tag is missing.
     */
    public String processAnglesAndDistance(String dataAtHand) {
        int index;
        String strSD = null;
        String strHA = null;
        String strVA = null;
        if ((index = dataAtHand.indexOf("SD:")) != -1)
            strSD = dataAtHand.substring(index + "SD:".length(), index + "SD:".length() + 9);
        // "HA:" and "HA#" are both three characters long, so the same offset works for either tag.
        if ((index = dataAtHand.indexOf("HA:")) != -1 || (index = dataAtHand.indexOf("HA#")) != -1)
            strHA = dataAtHand.substring(index + "HA:".length(), index + "HA:".length() + 9);
        if ((index = dataAtHand.indexOf("VA:")) != -1 || (index = dataAtHand.indexOf("VA#")) != -1)
            strVA = dataAtHand.substring(index + "VA:".length(), index + "VA:".length() + 9);
        if (strSD == null || strHA == null || strVA == null)
            return null;
        synchronized (_currecnt_epoch_mutex) {
            try {
                // Reuses the current epoch if it is a TSEpoch; otherwise it is replaced by a fresh
                // one.
                if (_epoch_current == null || !(_epoch_current instanceof TSEpoch))
                    _epoch_current = new TSEpoch();
                double d = parseDistance9(strSD);
                double ha = parseAngle9(strHA);
                double va = parseAngle9(strVA);
                ((TSEpoch)_epoch_current).setHAZAD(ha, va, d, 1);
                // Both RMS values are 0.0005 times the distance, e.g. 100 m gives 0.05.
                _epoch_current.rms_v = _epoch_current.rms_h = d * 500. / 1000000.;
                Calendar calendar = Calendar.getInstance();
                _epoch_current.date_year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, hence the +1.
                _epoch_current.date_month = calendar.get(Calendar.MONTH) + 1;
                _epoch_current.date_day = calendar.get(Calendar.DAY_OF_MONTH);
                _epoch_current.time = calendar.getTimeInMillis();
                ((TSEpoch)_epoch_current).remote = _isRemoteSurveyEnabled && !_isNeedCDR;
                if (_isRemoteSurveyEnabled && !_isNeedCDR)
                    finishEpoch();
            } catch (Exception e) {
                ((TSEpoch)_epoch_current).hasHAVAD = false;
                e.printStackTrace();
            }
        }
        return "epoch";
    }

    public String processCoordinates(String dataAtHand) {
        int index;
        String strCX = null;
        String strCY = null;
        String strCZ = null;
        if ((index = dataAtHand.indexOf("CX:")) != -1)
            strCX = dataAtHand.substring(index + "CX:".length(), index + "CX:".length() + 11);
        if ((index = dataAtHand.indexOf("CY:")) != -1)
            strCY = dataAtHand.substring(index + "CY:".length(), index + "CY:".length() + 11);
        if ((index = dataAtHand.indexOf("CZ:")) != -1)
            strCZ = dataAtHand.substring(index + "CZ:".length(), index + "CZ:".length() + 11);
        if (strCX == null || strCY == null || strCZ == null)
            return null;
        synchronized (_currecnt_epoch_mutex) {
            try {
                if (_epoch_current == null || !(_epoch_current instanceof TSEpoch))
                    _epoch_current = new TSEpoch();
                double cx = Double.parseDouble(strCX)/1000.;
                double cy = Double.parseDouble(strCY)/1000.;
                double cz = Double.parseDouble(strCZ)/1000.;
                CSGUID cd = getCWSID();
                _epoch_current.setNEH(cx, cy, cz, cd);
                // Any coordinate beyond 1e-4 in magnitude sets solution type 4 and ends the epoch
                // fetch. All-zero coordinates give type 0 and leave the fetch flag to time out.
                if (Math.abs(cx) > 1e-4 || Math.abs(cy) > 1e-4 || Math.abs(cz) > 1e-4) {
                    _epoch_current.solution_type = 4;
                    _isInGetEpoch = false;
                } else {
                    _epoch_current.solution_type = 0;
                }
                Calendar calendar = Calendar.getInstance();
                _epoch_current.date_year = calendar.get(Calendar.YEAR);
                _epoch_current.date_month = calendar.get(Calendar.MONTH) + 1;
                _epoch_current.date_day = calendar.get(Calendar.DAY_OF_MONTH);
                _epoch_current.time = calendar.getTimeInMillis();
                // After finishing, a fresh TSEpoch replaces the current one so the next reply
                // starts clean, and the CDR requirement is cleared.
                finishEpoch();
                _epoch_current = new TSEpoch();
                this.setNeedCDR(false);
                // Returns the coordinates in Double.toString form, joined by commas.
                return String.format(Locale.US, "%1$s,%2$s,%3$s", cx, cy, cz);
            } catch (Exception e) {
                _epoch_current.hasNEH = false;
                e.printStackTrace();
                // Returns "" rather than null, so processMeasurementData still reports this
                // payload as *?CDR.
                return "";
            }
        }
    }

    public String processBattery(String dataAtHand) {
        int index;
        String strBattery = null;

        if ((index = dataAtHand.indexOf("BAT:")) != -1)
            strBattery = dataAtHand.substring(index + "BAT:".length()).trim();
        if (strBattery == null)
            return null;
        _batteryValue = dataAtHand;
        try {
            // indexETX > 0 requires text before the ETX. Percentage is voltage * 100 / 5, so "4.2"
            // gives 84.
            int indexETX = strBattery.indexOf(3); // ETX
            if (indexETX > 0 && indexETX < strBattery.length()) {
                String strVoltage = strBattery.substring(0, indexETX);
                // the checksum part is not validated
                String strCheckSum = strBattery.substring(indexETX + 1);
                _batteryVoltage = Double.parseDouble(strVoltage);
                _batteryPercentage = _batteryVoltage * 100. / 5.0;
            } else {
                // Without an ETX the rest must be an integer. A decimal such as "4.2" throws, the
                // catch below ignores it, and the earlier voltage and percentage remain.
                _batteryVoltage = Integer.parseInt(strBattery);
                _batteryPercentage = _batteryVoltage * 100. / 5.0;
            }
        } catch (NumberFormatException e) {
            ;
        }
        return _batteryValue;
    }

    public String processAverageCount(String dataAtHand) {
        int index;
        String strAverage = null;
        if ((index = dataAtHand.indexOf("AV:")) != -1)
            strAverage = dataAtHand.substring(index + "AV:".length(), index + "AV:".length() + 3).trim();
        if (strAverage != null)
            return strAverage.trim();
        return null;
    }

    public String processStation(String dataAtHand) {
        int index;
        String strHI = null;
        String strXB = null;
        String strYB = null;
        String strZB = null;
        if ((index = dataAtHand.indexOf("HI:")) != -1)
            strHI = dataAtHand.substring(index + "HI:".length(), index + "HI:".length() + 7);
        if ((index = dataAtHand.indexOf("XB:")) != -1)
            strXB = dataAtHand.substring(index + "XB:".length(), index + "XB:".length() + 12);
        if ((index = dataAtHand.indexOf("YB:")) != -1)
            strYB = dataAtHand.substring(index + "YB:".length(), index + "YB:".length() + 12);
        if ((index = dataAtHand.indexOf("ZB:")) != -1)
            strZB = dataAtHand.substring(index + "ZB:".length(), index + "ZB:".length() + 12);
        if (strHI == null || strXB == null || strYB == null || strZB == null)
            return null;
        double xb = parseDistance12(strXB);
        double yb = parseDistance12(strYB);
        double zb = parseDistance12(strZB);
        double hi = parseDistance7(strHI);
        // Stores and returns "xb,yb,zb,hi" in metres.
        return _station = String.format(Locale.US, "%1$s,%2$s,%3$s,%4$s", xb, yb, zb, hi);
    }

    public String processStation2(String dataAtHand) {
        int index;
        String strHT = null;
        String strHI = null;
        String strXB = null;
        String strYB = null;
        String strZB = null;
        if ((index = dataAtHand.indexOf("HT:")) != -1)
            strHT = dataAtHand.substring(index + "HT:".length(), index + "HT:".length() + 9);
        if ((index = dataAtHand.indexOf("HI:")) != -1)
            strHI = dataAtHand.substring(index + "HI:".length(), index + "HI:".length() + 9);
        if ((index = dataAtHand.indexOf("XB:")) != -1)
            strXB = dataAtHand.substring(index + "XB:".length(), index + "XB:".length() + 9);
        if ((index = dataAtHand.indexOf("YB:")) != -1)
            strYB = dataAtHand.substring(index + "YB:".length(), index + "YB:".length() + 9);
        if ((index = dataAtHand.indexOf("ZB:")) != -1)
            strZB = dataAtHand.substring(index + "ZB:".length(), index + "ZB:".length() + 9);
        if (strHI == null || strHT == null || strXB == null || strYB == null || strZB == null)
            return null;
        double xb = parseDistance12(strXB);
        double yb = parseDistance12(strYB);
        double zb = parseDistance12(strZB);
        double hi = parseDistance9(strHI);
        double ht = parseDistance9(strHT);
        // The order here is hi, ht, xb, yb, zb, unlike processStation. This result is not stored
        // in _station.
        return String.format(Locale.US, "%1$s,%2$s,%3$s,%4$s,%5$s", hi, ht, xb, yb, zb);
    }

    public String processVA(String dataAtHand) {
        int index;
        String strVA = null;
        if ((index = dataAtHand.indexOf("VA:")) != -1 || (index = dataAtHand.indexOf("VA#")) != -1)
            strVA = dataAtHand.substring(index + "VA:".length(), index + "VA:".length() + 9);
        if (strVA == null)
            return null;
        synchronized (_currecnt_epoch_mutex) {
            try {
                if (_epoch_current == null || !(_epoch_current instanceof TSEpoch))
                    _epoch_current = new TSEpoch();
                double va = parseAngle9(strVA);
                ((TSEpoch)_epoch_current).setHAZAD(((TSEpoch)_epoch_current).ha, va,
                        ((TSEpoch)_epoch_current).d, ((TSEpoch)_epoch_current).dtype);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "epoch";
    }

    public String processHA(String dataAtHand) {
        int index;
        String strHA = null;
        if ((index = dataAtHand.indexOf("HA:")) != -1 || (index = dataAtHand.indexOf("HA#")) != -1)
            strHA = dataAtHand.substring(index + "HA#".length(), index + "HA#".length() + 9);
        if (strHA == null)
            return null;
        synchronized (_currecnt_epoch_mutex) {
            try {
                if (_epoch_current == null || !(_epoch_current instanceof TSEpoch))
                    _epoch_current = new TSEpoch();
                double ha = parseAngle9(strHA);
                // The vertical value is taken back from the current epoch. The distance is reset
                // to 0, a fixed RMS of 0.0005 is set, and the epoch is timestamped and finished.
                double va = ((TSEpoch)_epoch_current).getZA();
                ((TSEpoch)_epoch_current).setHAZAD(ha, va, 0., 1);
                _epoch_current.rms_h = _epoch_current.rms_v = 0.0005;
                Calendar calendar = Calendar.getInstance();
                _epoch_current.date_year = calendar.get(Calendar.YEAR);
                _epoch_current.date_month = calendar.get(Calendar.MONTH) + 1;
                _epoch_current.date_day = calendar.get(Calendar.DAY_OF_MONTH);
                _epoch_current.time = calendar.getTimeInMillis();
                finishEpoch();
            } catch (Exception e) {
                // On failure the NEH flag, not the angle flag, is cleared, and "epoch" is still
                // returned.
                _epoch_current.hasNEH = false;
                e.printStackTrace();
            }
        }
        return "epoch";
    }

    public String processCND(String dataAtHand) {
        int index;
        String strCND = null;
        if ((index = dataAtHand.indexOf("CND:")) != -1)
            strCND = dataAtHand.substring(index);
        if (strCND != null)
            return strCND;
        return null;
    }

    public boolean isInMeasure() {
        if (_isInMeasure) {
            Date now = new Date();
            // The flag is cleared lazily, only when this method is called, so code reading
            // _isInMeasure directly can see an expired state.
            if (_measureStartTime == null || now.getTime() - _measureStartTime.getTime() > 5000) { // 5 seconds
                _isInMeasure = false;
            }
        }
        return _isInMeasure;
    }

    public boolean isInGetEpoch() {
        if (_isInGetEpoch) {
            Date now = new Date();
            // Same lazy expiry as isInMeasure, with a 3 s limit.
            if (_getEpochStartTime == null || now.getTime() - _getEpochStartTime.getTime() > 3000) { // 3 seconds
                _isInGetEpoch = false;
            }
        }
        return _isInGetEpoch;
    }

    public static String digitDistanceType6(double distance) {
        // The sign is written as '-' or '0'. Digits are truncated, not rounded, and an integer
        // part wider than the pattern widens the output.
        String strSign = distance < 0 ? "-" : "0";
        distance = Math.abs(distance);
        int intPart = (int) distance;
        String sSD = "";
        if (_isFeet) {
            double feetPart = distance - intPart;
            // Feet: two or more integer digits followed by three digits of thousandths, so 2.5
            // gives "002500".
            int inchesPart = (int) (feetPart * 1000.);
            DecimalFormat df;
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("00");
            String sFeet = df.format(intPart);
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("000");
            String sInches = df.format(inchesPart);
            sSD = strSign + sFeet + sInches;
        } else {
            double fractPart = distance - intPart;
            // Metres: one or more integer digits followed by four decimal digits, so 2.5 gives
            // "025000".
            int fractInt = (int) (fractPart * 10000);
            DecimalFormat df;
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("0");
            String sInt = df.format(intPart);
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("0000");
            String sFract = df.format(fractInt);
            sSD = strSign + sInt + sFract;
        }
        return sSD;
    }

    public static String digitDistanceType7(double distance) {
        // Seven characters when the integer part fits: 2.5 gives "0002500" in feet (3+3 digits)
        // and "0025000" in metres (2+4).
        String strSign = distance < 0 ? "-" : "0";
        distance = Math.abs(distance);
        int intPart = (int) distance;
        String sSD = "";
        if (_isFeet) {
            double feetPart = distance - intPart;
            int inchesPart = (int) (feetPart * 1000.);
            DecimalFormat df;
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("000");
            String sFeet = df.format(intPart);
            String sInches = df.format(inchesPart);
            sSD = strSign + sFeet + sInches;
        } else {
            double fractPart = distance - intPart;
            int fractInt = (int) (fractPart * 10000);
            DecimalFormat df;
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("00");
            String sFeet = df.format(intPart);
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("0000");
            String sInches = df.format(fractInt);
            sSD = strSign + sFeet + sInches;
        }
        return sSD;
    }

    public static String digitDistanceType9(double distance) {
        // Nine characters when the integer part fits: 5+3 digits in feet, 4+4 in metres, so 2.5 m
        // gives "000025000".
        String strSign = distance < 0 ? "-" : "0";
        distance = Math.abs(distance);
        int intPart = (int) distance;
        String sSD = "";
        if (_isFeet) {
            double feetPart = distance - intPart;
            int inchesPart = (int) (feetPart * 1000.);
            DecimalFormat df;
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("00000");
            String sFeet = df.format(intPart);
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("000");
            String sInches = df.format(inchesPart);
            sSD = strSign + sFeet + sInches;
        } else {
            double fractPart = distance - intPart;
            int fractInt = (int) (fractPart * 10000);
            DecimalFormat df;
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("0000");
            String sFeet = df.format(intPart);
            String sInches = df.format(fractInt);
            sSD = strSign + sFeet + sInches;
        }
        return sSD;
    }

    public static String digitDistanceType12(double distance) {
        // Twelve characters when the integer part fits: 8+3 digits in feet, 7+4 in metres, so 2.5
        // m gives "000000025000".
        String strSign = distance < 0 ? "-" : "0";
        distance = Math.abs(distance);
        int intPart = (int) distance;
        String sSD = "";
        if (_isFeet) {
            double feetPart = distance - intPart;
            int inchesPart = (int) (feetPart * 1000.);
            DecimalFormat df;
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("00000000");
            String sFeet = df.format(intPart);
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("000");
            String sInches = df.format(inchesPart);
            sSD = strSign + sFeet + sInches;
        } else {
            double fractPart = distance - intPart;
            int fractInt = (int) (fractPart * 10000);
            DecimalFormat df;
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("0000000");
            String sFeet = df.format(intPart);
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("0000");
            String sInches = df.format(fractInt);
            sSD = strSign + sFeet + sInches;
        }
        return sSD;
    }

    public static String digitAngleType7(double angle) {
        // The sign is dropped; only the magnitude is formatted.
        angle = angle < 0 ? -angle : angle;
        String strAngle = "";
        if (_isGons) {
            // Gons use 3 integer and 4 truncated fraction digits. Because the factor is just below
            // 10/9, 90 gives 99.999999999, which formats as "0999999".
            angle = angle * 1.1111111111; // convert to grads
            int intPart = (int) angle;
            double fractPart = angle - intPart;
            int fractInt = (int) (fractPart * 10000);
            DecimalFormat df;
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("000");
            String s1 = df.format(intPart);
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("0000");
            String s2 = df.format(fractInt);
            strAngle = s1 + s2;
        } else if (_isMils) {
            // Mils use 4 integer digits followed by 3 truncated fraction digits.
            angle = angle * 17.78; // convert to mils
            int intPart = (int) angle;
            double fractPart = angle - intPart;
            int fractInt = (int) (fractPart * 1000);
            DecimalFormat df;
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("000");
            String s2 = df.format(fractInt);
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("0000");
            String s1 = df.format(intPart);
            strAngle = s1 + s2;
        } else {
            // Degrees-minutes-seconds use 3, 2 and 2 digits, so 90.5 gives "0903000".
            int degrees = (int) angle;
            double minutesD = (angle - degrees) * 60.;
            int minutes = (int) minutesD;
            double secondsD = ((angle - degrees) - minutes / 60.) * 3600.;
            int seconds = (int) secondsD;
            DecimalFormat df;
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("000");
            String s1 = df.format(degrees);
            df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("00");
            String s2 = df.format(minutes);
            String s3 = df.format(seconds);
            strAngle = s1 + s2 + s3;
        }
        return strAngle;
    }

    public double parseAngle9(String degree) {
        double angle = 0;
        // Strings shorter than 9 characters give 0. Within each branch, a field that fails to
        // parse adds 0, and only a leading '-' negates the result.
        if (degree.length() < 9)
            return 0;
        // Reads 4 integer and 4 decimal digits, then scales by 360/6400, so "+16000000" gives
        // 90.
        if (_isMils) {
            char sign = degree.charAt(0);
            String integralPart = degree.substring(1, 5);
            String fractPart = degree.substring(5, 9);
            try {
                angle = Integer.parseInt(integralPart);
            } catch (NumberFormatException e) {
                ;
            }
            try {
                angle += Integer.parseInt(fractPart) / 10000d;
            } catch (NumberFormatException e) {
                ;
            }
            angle *= 360. / 6400.;
            if (sign == '-')
                angle = -angle;
        } else if (_isGons) {
            // Reads 3 integer and 5 decimal digits, then scales by 0.9, so "+10000000" gives 90.
            char sign = degree.charAt(0);
            String integralPart = degree.substring(1, 4);
            String fractPart = degree.substring(4, 9);
            try {
                angle = Integer.parseInt(integralPart);
            } catch (NumberFormatException e) {
                ;
            }
            try {
                angle += Integer.parseInt(fractPart) / 100000d;
            } catch (NumberFormatException e) {
                ;
            }
            angle *= 0.9;
            if (sign == '-')
                angle = -angle;
        } else {
            // Reads DDD, MM and a three-digit field scaled by 0.1 s. "+09030150" gives
            // 90 + 30/60 + 15/3600 ≈ 90.50417.
            char sign = degree.charAt(0);
            String sDegrees = degree.substring(1, 4);
            String sMinutes = degree.substring(4, 6);
            String sSeconds = degree.substring(6, 9);
            double degrees = 0, minutes = 0, seconds = 0;
            try {
                degrees = Integer.parseInt(sDegrees);
            } catch (NumberFormatException e) {
                ;
            }
            try {
                minutes = Integer.parseInt(sMinutes);
            } catch (NumberFormatException e) {
                ;
            }
            try {
                seconds = Integer.parseInt(sSeconds);
            } catch (NumberFormatException e) {
                ;
            }
            angle = degrees + minutes / 60. + seconds * .1 / 3600.;
            if (sign == '-')
                angle = -angle;
        }
        return angle;
    }

    public double parseDistance7(String distance) {
        double fDistance = 0.;
        // Inserts a decimal point before the last 3 (feet) or 4 (metres) characters. "0012345"
        // gives 1.2345 m, or 12.345 ft × 0.3048 = 3.762756 m. A parse failure yields 0.
        if (_isFeet) {
            if (distance.length() < 3)
                return 0;
            String s = distance.substring(0, distance.length() - 3)
                    + "." + distance.substring(distance.length() - 3);
            try {
                fDistance = Double.parseDouble(s);
            } catch (NumberFormatException e) {
                ;
            }
            fDistance *= 0.3048;
        } else {
            if (distance.length() < 4)
                return 0;
            String s = distance.substring(0, distance.length() - 4)
                    + "." + distance.substring(distance.length() - 4);
            try {
                fDistance = Double.parseDouble(s);
            } catch (NumberFormatException e) {
                ;
            }
        }
        return fDistance;
    }

    public double parseDistance9(String distance) {
        double fDistance = 0.;
        // Same split as parseDistance7: "000123456" in metres becomes "00012.3456", i.e. 12.3456.
        if (_isFeet) {
            if (distance.length() < 3)
                return 0;
            String s = distance.substring(0, distance.length() - 3)
                    + "." + distance.substring(distance.length() - 3);
            try {
                fDistance = Double.parseDouble(s);
            } catch (NumberFormatException e) {
                ;
            }
            fDistance *= 0.3048;
        } else {
            if (distance.length() < 4)
                return 0;
            String s = distance.substring(0, distance.length() - 4)
                    + "." + distance.substring(distance.length() - 4);
            try {
                fDistance = Double.parseDouble(s);
            } catch (NumberFormatException e) {
                ;
            }
        }
        return fDistance;
    }

    public double parseDistance12(String distance) {
        double fDistance = 0.;
        if (_isFeet) {
            // The feet branch demands at least 5 characters, although it splits off only 3.
            if (distance.length() < 5)
                return 0;
            // Feet keep 3 decimals here while metres keep 4, so "000123456789" in metres gives
            // 12345.6789.
            String s = distance.substring(0, distance.length() - 3)
                    + "." + distance.substring(distance.length() - 3);
            try {
                fDistance = Double.parseDouble(s);
            } catch (NumberFormatException e) {
                ;
            }
            fDistance *= 0.3048;
        } else {
            if (distance.length() < 4)
                return 0;
            String s = distance.substring(0, distance.length() - 4)
                    + "." + distance.substring(distance.length() - 4);
            try {
                fDistance = Double.parseDouble(s);
            } catch (NumberFormatException e) {
                ;
            }
        }
        return fDistance;
    }

    public String getBatteryValue() {
        return _batteryValue;
    }

    public boolean isExternalPower() {
        return _isExternalPower;
    }

    public double getBatteryVoltage() {
        return _batteryVoltage;
    }

    public double getBatteryPercentage() {
        return _batteryPercentage;
    }

    public double getTemperature() {
        return _temperature;
    }

    public boolean isRemoteTSSurveying(){
        return _isRemoteSurveyEnabled;
    }

    /**
     * Enabling or disabling remote surveying also clears the CDR requirement.
     * processAnglesAndDistance then finishes remote epochs itself until setNeedCDR(true) is
     * called.
     */
    public void setRemoteTSSurveying(boolean enabled){
        _isRemoteSurveyEnabled = enabled;
        _isNeedCDR = false;
    }

    public void setNeedCDR(boolean isNeedCDR) {
        this._isNeedCDR = isNeedCDR;
    }

    /**
     * Recomputes the static flags. Feet apply only for 'F'; any angle code other than 'G' or 'M'
     * clears both angle flags, which selects degrees-minutes-seconds. The fourth argument is
     * stored in _coordinateOrder.
     */
    public void setUnitsAnglesAndCoordinates(char measureUnits, char angleUnits, char verticalAngleType, char latLonUnits) {
        _measureUnits = measureUnits;
        _angleUnits = angleUnits;
        _verticalAngleType = verticalAngleType;
        _coordinateOrder = latLonUnits;
        _isFeet = measureUnits == 'F';
        _isGons = angleUnits == 'G';
        _isMils = angleUnits == 'M';
    }
}
