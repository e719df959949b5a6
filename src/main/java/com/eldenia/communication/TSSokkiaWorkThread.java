/*
 * Drives a total station over a Bluetooth or local socket: it writes text commands and turns the
 * instrument's text replies into measurement epochs and status values.
 * sendCommandAndReceiverAnswer writes a command and queues a CommandAndAnswer under an accepted
 * prefix. processData later scans each incoming buffer with find_reply_command, which matches the
 * byte templates in _commands_templates. It then dispatches by template index to a process*
 * method, and each of those ends by passing its prefix to handleReplyMessage. Measurement parsers
 * fill _epoch_current under _currecnt_epoch_mutex and call finishEpoch. Unit settings,
 * remote-survey flags and power readings are shared fields written by setters or parsers and read
 * by the other methods.
 */
package com.eldenia.communication;

import android.bluetooth.BluetoothSocket;

import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.CSGUID;
import com.eldenia.utils.SurveyDebug;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TSSokkiaWorkThread extends ReceiverWorkThread {
    /**
     * Holds the match state for one reply template during a scan: the template bytes, the position
     * of the next byte expected, and where the match lies in the buffer. One instance per template
     * is reused for every scan.
     */
    public class sokkia_reply_command {
        public int cmdId;
        public byte[] cmd;
        public int index;     // index for find_reply_command
        public boolean searchEOL; // should command be followed by EOL to identify end of command
        /**
         * Buffer index of the first matched byte of the template; -1 while no match is in
         * progress.
         */
        public int begin;
        /**
         * Buffer index of the last matched byte; for templates that need an EOL it is moved to the
         * LF index, or to buffer_length when no LF follows.
         */
        public int end;

        /**
         * cmdId stays -1 and cmd stays null until createSokkiaCommands fills them in.
         */
        public sokkia_reply_command() {
            searchEOL = false;
            cmdId = -1;
            cmd = null;
            reset();
        }

        /**
         * Clears only the match progress; cmdId, cmd and searchEOL are kept so the same object can
         * be reused on the next scan.
         */
        public void reset() {
            begin = -1;
            end = -1;
            index = 0; // index for find_reply_command
        }
    }

    /**
     * Cleared by a "0x12" command, by Ea, Ed and Ee replies, and by isInMeasure once more than
     * 1000 ms have passed since _measureStartTime.
     */
    public boolean 	_isInMeasure = false;
    /**
     * Read by isInMeasure; a null value makes that method clear _isInMeasure at once.
     */
    public Date 		_measureStartTime;
    /**
     * When true, processData first tries a 26-byte buffer as a remote measurement before template
     * parsing.
     */
    public boolean 	_isRemoteSurveyEnabled = false;
    /**
     * While true, processEa stores angles and distance in the epoch but does not call finishEpoch.
     */
    public boolean 	_isNeedCDR 			= true;
    /**
     * Station coordinates, written only by setStation.
     */
    public double 		_station_N = 0;
    public double 		_station_E = 0;
    public double 		_station_H = 0;
    /**
     * Written by setHIHT; _hr receives the HT argument.
     */
    public double 		_hi,_hr;
    public boolean 	_isWaitingEa 		= false; // while set, 26-byte replies are not parsed as remote measurements
    /**
     * Set by processEj when its type field is exactly "1".
     */
    public boolean 	_isExternalPower 	= false;
    /**
     * Battery voltage and percentage keep their previous values when an Ej field fails to parse;
     * both are 0 before the first Ej reply.
     */
    public double 		_batteryVoltage 	= 0;
    public double 		_batteryPercentage 	= 0;
    /**
     * Updated by processEk; a field that fails to parse leaves the old value.
     */
    public double 		_temperature 		= 0;
    /**
     * Used only by processRemote: 1 divides the distance by 0.3048.
     */
    public int 		_measureUnits 		= 0;
    /**
     * Used only by processRemote: 1 multiplies both angles by 0.9.
     */
    public int 		_angleUnits 		= 0;
    /**
     * Used only by processRemote: 1 replaces the zenith angle ZA with 90-ZA.
     */
    public int 		_verticalAngleType 	= 0;
    /**
     * Stored by setUnitsAnglesAndCoordinates alongside the other unit settings.
     */
    public int 		_coordinateOrder 	= 0;

    /**
     * Hands the Bluetooth socket and listener to the base class.
     */
    public TSSokkiaWorkThread(BluetoothSocket mmSocket, DeviceDataListener _device_data_listener) {
        super(mmSocket, _device_data_listener);
    }

    /**
     * Hands the local socket and listener to the base class.
     */
    public TSSokkiaWorkThread(MySocketClient _local_socket, DeviceDataListener _device_data_listener) {
        super(_local_socket, _device_data_listener);
    }

    /**
     * Returns false for null or empty input without touching the socket; otherwise returns the
     * base class's write result, logging before and after when debug output is on.
     */
    @Override
    public boolean writeExternal(final byte[] bytes) {

        if (bytes == null || bytes.length == 0)
            return false;

        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.writeExternal bytes.length="+bytes.length);
            StringBuffer sb = new StringBuffer();
            // Only buffers shorter than 200 bytes are dumped, so longer ones log an empty string;
            // each byte is cast to char and CR, LF and TAB are escaped so the dump stays on one
            // log line.
            if (bytes.length < 200)
              for (int i=0;i<bytes.length;i++) {
                  char c = (char)bytes[i];
                  if (c == '\n') sb.append("\\n");
                  else if (c == '\r') sb.append("\\r");
                  else if (c == '\t') sb.append("\\t");
                  else sb.append(c);
              }
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.writeExternal bytes="+sb.toString());
        }

        boolean r = super.writeExternal(bytes);

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.writeExternal result="+r);

        return r;
    }

    /**
     * Returns null when the prefix is not accepted or the write fails, and in both cases nothing
     * is queued. Because the entry is queued only after a successful write, a failed send leaves
     * no pending entry to time out.
     */
    @Override
    public CommandAndAnswer sendCommandAndReceiverAnswer(final String _command, String _prefix, int timeout) {

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.sendCommandAndReceiverAnswer command="+_command+" prefix="+_prefix);

        CommandAndAnswer ca = new CommandAndAnswer(_prefix);

        // The "0x12" command clears the in-measure flag before it is sent, even if the write then
        // fails.
        if (_prefix != null && _prefix.equals("0x12"))
            _isInMeasure = false;

        boolean isOKPrefix = false;
        // Accepted prefixes are exactly those that the reply handlers in this class pass to
        // handleReplyMessage: A, B, EA, ED, EE, EJ, EK, DA, DE, measure, 0x12, DA2, DC2 and DE2.
        if (_prefix != null && (_prefix.equals("A") || _prefix.equals("B") ||
            _prefix.equals("EA") || _prefix.equals("ED") || _prefix.equals("EE") ||
            _prefix.equals("EJ") || _prefix.equals("EK") || _prefix.equals("measure") || _prefix.equals("0x12") ||
            _prefix.equals("DA")||_prefix.equals("DE")  || _prefix.equals("DA2") || _prefix.equals("DC2") || _prefix.equals("DE2")))
          isOKPrefix = true;

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.sendCommandAndReceiverAnswer isOKPrefix="+isOKPrefix);

        if (!isOKPrefix) {
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.sendCommandAndReceiverAnswer return null for wrong command");
            return null;
        }

        // String.getBytes() encodes with the platform default charset; a null _command throws
        // NullPointerException here.
        boolean r = writeExternal(_command.getBytes());

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.sendCommandAndReceiverAnswer result="+r);

        if (!r) {

            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.sendCommandAndReceiverAnswer return null");
            return null;
        }

        // The deadline is absolute, in milliseconds; for example, timeout 3000 gives _endTime =
        // now + 3000.
        ca._endTime = System.currentTimeMillis() + timeout;

        // The pending queue is shared, so it is only changed while holding
        // _commandsToProcessMutex.
        synchronized (_commandsToProcessMutex) {
            _commandsToProcess.add(ca);
        }

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.sendCommandAndReceiverAnswer ca="+ca);

        return ca;
    }

    /**
     * Built lazily by find_reply_command on its first call.
     */
    public sokkia_reply_command[] _sokkia_commands = null;

    /**
     * Creates one matcher per template, and cmdId is the template's index. The switch in
     * processData depends on that index, so the template order and the switch must stay in step.
     */
    public void createSokkiaCommands() {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.createSokkiaCommands");
        _sokkia_commands = new sokkia_reply_command[_commands_templates.length];
        for (int i=0;i<_sokkia_commands.length;i++) {
            _sokkia_commands[i] = new sokkia_reply_command();
            _sokkia_commands[i].cmdId = i;
            _sokkia_commands[i].cmd = _commands_templates[i];
            // For example, ACK {0x06} has length 1 and completes on its single byte, while Ea
            // {0x45,0x61,0x20} has length 3 and must also reach an LF.
            _sokkia_commands[i].searchEOL = _sokkia_commands[i].cmd.length > 1;
            _sokkia_commands[i].reset();
        }

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.createSokkiaCommands _sokkia_commands.length="+_sokkia_commands.length);
    }

    /**
     * Feeds each byte from begin onward to every matcher in parallel and returns the first one
     * that completes, or null. The returned object is one of the shared matchers, so its begin and
     * end are reset by the next call and must be read first. Example: for "Ek ,25\n" from 0, 'E'
     * advances Ea, Ed, Ee, Ej and Ek, 'k' keeps only Ek, and the space completes it with begin 0.
     * findEOL then gives end 6.
     */
    public sokkia_reply_command find_reply_command(byte[] buffer, int buffer_length, int begin)
    {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.find_reply_command started");
        if (_sokkia_commands == null)
            createSokkiaCommands();

        // Clears partial matches left over from an earlier call so they cannot complete with bytes
        // from this scan.
        for (sokkia_reply_command sk:_sokkia_commands) // reset all matches
             sk.reset();

        for (int i=begin;i<buffer_length;i++) {
             char c = (char)buffer[i];
             // Templates are tested in array order for each byte, so when two complete on the same
             // byte the lower cmdId wins.
             for (sokkia_reply_command sk:_sokkia_commands) { // process the same char with every command template
                 // compare current char with current command character
                 if (sk.cmd[sk.index] == c) {
                     // Only the first matched byte sets begin; later matches only move end.
                     if (sk.begin == -1)
                         sk.begin = i; // set begin position to first matched character
                     sk.end = i; // update end position for every matched character
                     sk.index++;
                     if (sk.index >= sk.cmd.length) { // we found full command
                         // A single-byte template such as ACK or NACK returns with begin == end ==
                         // i.
                         if (!sk.searchEOL) {
                             if (SurveyDebug.shouldWriteSurveyDebug())
                                 SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.find_reply_command returns else");
                             return sk;
                         }
                         // as we have found command we then search for terminator LF
                         int end = findEOL(buffer, buffer_length, sk.begin);
                         // A reply with no LF in this buffer is still returned, with end set to
                         // buffer_length, so its payload runs to the end of the buffer.
                         if (end > sk.begin) {
                             sk.end = end;
                             if (SurveyDebug.shouldWriteSurveyDebug())
                                 SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.find_reply_command returns end > sk.begin");
                             return sk;
                         } else
                             sk.reset(); // terminator was not found so reset this match
                     }
                 } else {
                     // A mismatch restarts only this matcher, while the others keep their
                     // progress.
                     sk.reset(); // chars do not match so reset this match
                 }
             }
        }

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.find_reply_command returns null");
        return null; // no more commands
    }

    /**
     * Returns 0 on every path. A buffer is either handled whole as a remote measurement or parsed
     * as a sequence of template replies, each handled in the order found.
     */
    @Override
    public int processData(byte[] buffer, int buffer_length)
    {
        // Zero or negative lengths are ignored.
        if (buffer_length <= 0)
            return 0;

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData buffer_length="+buffer_length);

        // Same escaped dump as in writeExternal: only buffers under 200 bytes are printed.
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            StringBuffer sb = new StringBuffer();
            if (buffer_length < 200)
                for (int i=0;i<buffer_length;i++) {
                     char c = (char)buffer[i];
                     if (c == '\n') sb.append("\\n");
                     else if (c == '\r') sb.append("\\r");
                     else if (c == '\t') sb.append("\\t");
                     else sb.append(c);
            }
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData bytes="+sb.toString());
        }

        // A buffer takes the remote path only when it has exactly 26 bytes, remote survey is on,
        // no Ea or Ee reply is awaited and the first byte is an ASCII digit '0'..'9'. Anything
        // else falls through to template parsing.
        if (_isRemoteSurveyEnabled && !_isWaitingEa && buffer_length == 26) {
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData buffer[0]="+(int)buffer[0]);

            // remote measurement reply starts with a digit
            if (buffer[0] >= 0x30 && buffer[0] <= 0x39) {
                processRemote(buffer, 0);
                return 0;
            }
        }

        int prev_begin = 0;
        while (prev_begin < buffer_length)     // parse all consequtive commands in this buffer
        {
            // Each pass scans from just after the previous reply, so several replies in one buffer
            // are handled in order.
            sokkia_reply_command sk = find_reply_command(buffer, buffer_length, prev_begin); // search for command starting from given index
            if (SurveyDebug.shouldWriteSurveyDebug()) {
                String cmd = "mull";
                if (sk != null) cmd = new String(sk.cmd,Charset.forName("UTF-8"));
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData sk="+cmd);
            }

            if (sk == null) { // no more commands
                if (SurveyDebug.shouldWriteSurveyDebug())
                    SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData no more commands. Finish");
                return 0;
            }

            // The next scan starts one byte after this reply's end; for example, end 6 (the LF)
            // gives 7.
            int begin = sk.end+1;
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData sk.cmdId="+sk.cmdId);
            // cmdId is the index in _commands_templates; for Ea to Ek, Da and De the handlers get
            // end at the LF, so the payload they cut out excludes it.
            switch (sk.cmdId)
            {
                case 0: processACKNACK(false); break; // ACK
                case 1: processACKNACK(true); break; // NACK
                // Ea, Ed and Ee replies also clear the in-measure flag after they are handled.
                case 2: processEa(buffer, sk.begin, sk.end); _isInMeasure = false; break;
                case 3: processEd(buffer, sk.begin, sk.end); _isInMeasure = false; break;
                case 4: processEe(buffer, sk.begin, sk.end); _isInMeasure = false; break;
                case 5: processEj(buffer, sk.begin, sk.end); break;
                case 6: processEk(buffer, sk.begin, sk.end); break;
                case 7: processDa(buffer, sk.begin, sk.end); break;
                case 8: processDe(buffer, sk.begin, sk.end); break;
                case 9: processA(buffer, sk.begin, sk.end); break;
                case 10: processB(buffer, sk.begin, sk.end); break;
            }
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData begin="+begin);
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData prev_begin="+prev_begin);
            // Stops if the scan position did not advance; otherwise it continues until
            // find_reply_command returns null or the position passes buffer_length.
            if (begin > prev_begin) {
                prev_begin = begin; // continue until end of buffer is reached
            } else {
            	if (SurveyDebug.shouldWriteSurveyDebug())
            		SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processData prev_begin == begin");
                break;  // to avoid infinite loop
            }
        }
        return 0;
    }

    /**
     * Sends nothing at start-up and reports success.
     */
    @Override
    public boolean sendInitCommand() {
        return true;
    }

    /**
     * Reports 1024 bytes as the chunk size to the base class.
     */
    @Override
    public int BluetoothMaxChunkSize() { return 1024; }

    /**
     * Array order defines cmdId, which is used by the switch in processData. Two-letter prefixes
     * are three bytes long including the trailing space, and processEa..processDa skip exactly
     * those three bytes. A and B are two bytes long, and processA, processB and processDe keep
     * their prefix in the text they pass on.
     */
    public byte[][] _commands_templates = new byte[][]{
         {0x06}, 			// ACK
         {0x15}, 			// NACK
         {0x45,0x61,0x20}, 	// Ea - distance and angles
         {0x45,0x64,0x20}, 	// Ed - coordinates
         {0x45,0x65,0x20}, 	// Ee - angles
         {0x45,0x6a,0x20}, 	// Ej - battery status
         {0x45,0x6b,0x20}, 	// Ek - temperature
         {0x44,0x61,0x20}, 	// Da - point coordinates
         {0x44,0x65,0x20},  // De
         {0x41,0x20},  		// A
         {0x42,0x20},  		// B
    };

    /**
     * Returns the index of the first LF at or after begin, or buffer_length if none; a CR is not
     * treated as an end.
     */
    public int findEOL(byte[] buffer, int buffer_length, int begin)
    {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.findEOL start");
        for (int i=begin;i<buffer_length;i++) {
             char c = (char)buffer[i];
             if (c == '\n') {
                 if (SurveyDebug.shouldWriteSurveyDebug())
                     SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.findEOL returns "+i);
                 return i;
             }
        }
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.findEOL returns buffer_length="+buffer_length);
        return buffer_length;
    }

    /**
     * One ACK or NACK byte is offered under each of the prefixes measure (twice), 0x12, DA2, DC2
     * and DE2, with nack as the error flag; the queue size is logged before and after.
     */
    public void processACKNACK(boolean nack)
    {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processACKNACK _commandsToProcess.size()="+_commandsToProcess.size());
        handleReplyMessage("measure", "", nack);
        handleReplyMessage("measure", "", nack);
        handleReplyMessage("0x12", "", nack);
        handleReplyMessage("DA2", "", nack);
        handleReplyMessage("DC2", "", nack);
        handleReplyMessage("DE2", "", nack);
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processACKNACK 2 _commandsToProcess.size()="+_commandsToProcess.size());
    }

    /**
     * Reads exactly 26 bytes from begin, drops CR and LF and splits on single spaces into SD, ZA
     * and HA fields of 7 characters each. With fewer than three fields it sends no reply and
     * returns false. Otherwise it replies "measure", with the error flag set when any value is
     * NaN, and returns true only for a parsed measurement.
     */
    public boolean processRemote(byte[] buffer, int begin) {
        if (SurveyDebug.shouldWriteSurveyDebug())
                  SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processRemote begin="+begin);
        boolean isError = true;
        // The String constructor throws IndexOutOfBoundsException unless the buffer holds 26 bytes
        // from begin; processData calls this only with a 26-byte buffer and begin 0.
        String s = new String(buffer, begin, 26,Charset.forName("UTF-8"));
        if (SurveyDebug.shouldWriteSurveyDebug())
                  SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processRemote s="+s);
        s = s.replace("\r", "");
        s = s.replace("\n", "");
        // The split uses a single space, so two spaces in a row produce an empty field and shift
        // the field indexes.
        String[] ss = s.split("\\ ");
        if (SurveyDebug.shouldWriteSurveyDebug())
                  SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processRemote ss.length="+ss.length);

        if (ss.length >= 3) {
            isError = false;
            // Example: "0123456" becomes 123.456; a field that is not 7 characters long becomes
            // NaN and marks the reply as an error.
            double SD = string7ToDistance(ss[0].trim());
            double ZA = string7ToAngle(ss[1].trim());
            double HA = string7ToAngle(ss[2].trim());

            //  convert distance to feet if required.
            if (_measureUnits == 1)
                SD = SD/0.3048;
            // Example: with _angleUnits 1, a value of 100.0 becomes 90.0.
            if (_angleUnits == 1) {
                ZA = ZA*0.9;
                HA = HA*0.9;
            }

            // convert vertical angle to different format if required
            if (_verticalAngleType == 1)
                ZA = 90.0-ZA;

            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processRemote SD="+SD+" HA="+HA+" ZA="+ZA);

            // Any NaN skips the epoch update, so only the error reply is sent.
            if(Double.isNaN(SD) || Double.isNaN(ZA) || Double.isNaN(HA))
                isError = true;

            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processRemote isError="+isError);

            if (!isError) {

                synchronized (_currecnt_epoch_mutex) {
                    try {
                        // Replaces a missing epoch or one of another type, so the TSEpoch casts
                        // below are valid.
                        if (_epoch_current == null || !(_epoch_current instanceof TSEpoch))
                            _epoch_current = new TSEpoch();

                        // The distance, zenith and horizontal angles are stored with status 1
                        // before the date is stamped.
                        if (SurveyDebug.shouldWriteSurveyDebug())
                            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processRemote setHAVAD()");
                        ((TSEpoch)_epoch_current).setHAZAD(HA, ZA, SD, 1);

                        // Calendar.MONTH is zero based, hence the +1; for example, January gives 0
                        // + 1 = 1.
                        Calendar calendar = Calendar.getInstance();	       //Get	the	calendar
                        _epoch_current.date_year = calendar.get(Calendar.YEAR);
                        _epoch_current.date_month = calendar.get(Calendar.MONTH)+1;
                        _epoch_current.date_day = calendar.get(Calendar.DAY_OF_MONTH);	//We	need	a	calendar	to	get	the	current	date
                        _epoch_current.time = calendar.getTimeInMillis();					//Get	the	calendar	timestamp

                        ((TSEpoch)_epoch_current).remote = true;
                        // The epoch is finished inside the lock, after it has been marked as
                        // remote.
                        finishEpoch();
                        if (SurveyDebug.shouldWriteSurveyDebug())
                            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd finishEpoch");
                    } catch (Exception e)
                    {
                          e.printStackTrace();
                    }
                }
            }
            String reply_prefix = "measure";
            handleReplyMessage(reply_prefix, "", isError);
        }

        return !isError;
    }

    public boolean processEa(byte[] buffer, int begin, int end)
    {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEa begin="+begin+" end="+end);

        // begin pointed at 'E', so adding 3 skips "Ea "; for example, begin 10 and end 40 give a
        // payload from 13 with length 27, ending before the LF.
        begin += 3; // skipp Ea with space
        int length = end-begin;
        if (length <= 0) {
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEa length="+length);
            return false;
        }

        String s = new String(buffer, begin, length,Charset.forName("UTF-8"));
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEa s="+s);
        if (s.length() == 0) return false;

        // Java's split drops trailing empty strings, so a trailing comma changes the field count
        // that is checked next.
        String[] ss = s.split("\\,");
        // Any count other than 7 returns false without a reply.
        if (ss.length != 7) return false;
        // Field 0 is skipped; status 1 is passed to setHAZAD.
        int pos = 1, status = 1;
        String sVersion = ss[pos++].trim();

        boolean isFeet = false, isGon = false, isMil = false, isZA = false, isCircle = false;
        // Flags shorter than four characters leave every option false, so values are taken as
        // metres and as angles needing no unit scaling or vertical change.
        if (sVersion.length() >= 4) {
            if (sVersion.charAt(0) == '1') isFeet = true;
            if (sVersion.charAt(1) == '1') isGon = true;
            if (sVersion.charAt(1) == '2') isMil = true;
            if (sVersion.charAt(2) == '1') isZA = true;
            if (sVersion.charAt(3) == '1') isCircle = true;
        }
        // The trimmed results are discarded; these two lines only step past fields 2 and 3, so SD
        // is field 4, ZA field 5 and HA field 6.
        ss[pos++].trim();
        ss[pos++].trim();
        // Feet become metres: 100 ft gives 30.48 m.
        double SD = stringToDistance(ss[pos++].trim());
        if (isFeet) SD = SD*0.3048;
        // Gon values are scaled by 0.9, so 100 becomes 90, and mil values by 0.0572958. With flag
        // char 2 set to '1', ZA becomes 90-ZA, so 30 becomes 60.
        double ZA = stringToAngle(ss[pos++].trim());
        if (isGon) ZA = ZA*0.9;
        if (isMil) ZA = ZA*0.0572958;
        if (isZA) ZA = 90-ZA;
        double HA = stringToAngle(ss[pos++].trim());
        if (isGon) HA = HA*0.9;
        if (isMil) HA = HA*0.0572958;

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEa SD="+SD+" ZA="+ZA+" HA="+HA);

        // A NaN in SD, ZA or HA marks the reply as an error.
        boolean isError = false;
        if(Double.isNaN(SD) || Double.isNaN(ZA) || Double.isNaN(HA))
            isError = true;

        // Values are written into the epoch even when one is NaN; only the call to finishEpoch
        // depends on the error flag.
        synchronized (_currecnt_epoch_mutex) {
            if (_epoch_current == null || !(_epoch_current instanceof TSEpoch))
                _epoch_current = new TSEpoch();

            ((TSEpoch)_epoch_current).setHAZAD(HA, ZA, SD, status);
            ((TSEpoch)_epoch_current).circle = isCircle ? 1 : 0;

            Calendar calendar = Calendar.getInstance();      //Get	the	calendar
            _epoch_current.date_year = calendar.get(Calendar.YEAR);
            _epoch_current.date_month = calendar.get(Calendar.MONTH)+1;
            _epoch_current.date_day = calendar.get(Calendar.DAY_OF_MONTH);	//We	need	a	calendar	to	get	the	current	date
            _epoch_current.time = calendar.getTimeInMillis();					//Get	the	calendar	timestamp

            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEa isError="+isError);
        }

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEa _isNeedCDR="+_isNeedCDR);

        // With _isNeedCDR true the epoch stays in _epoch_current, where processEd can read its
        // distance d for the rms values.
        if (!isError && !_isNeedCDR) {
            finishEpoch();
        }

        // EA is always answered, with the error flag, before the waiting flag is cleared.
        handleReplyMessage("EA", "", isError);
        _isWaitingEa = false;

        return true;
    }

    /**
     * Parses a coordinate reply of seven comma fields: flags (char 0 '1' means feet), two skipped
     * fields, a ppm value, and N, E, H. It fills the shared epoch, finishes it and starts a new
     * one, then replies ED. A wrong length or field count returns false without a reply.
     */
    public boolean processEd(byte[] buffer, int begin, int end)
    {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd begin="+begin+" end="+end);

        boolean isError = false;

        begin += 3; // skip command prefix with space
        int length = end-begin;
        if (length <= 0) {
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd length="+length);
            return false;
        }

        String s = new String(buffer, begin, length,Charset.forName("UTF-8"));
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd s="+s);
        if (s.length() == 0)
            return false;

        // Also removes any "Ed " still left inside the payload after the prefix has been skipped.
        s = s.replace("Ed ", "");
        String[] ss = s.split("\\,");
        if (ss.length != 7) return false;
        int pos = 0;
        boolean isFeet = false;
        String sVersion = ss[pos++].trim();
        if (sVersion.length() > 0 && sVersion.charAt(0) == '1') isFeet = true;

        if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd isFeet="+isFeet);

        // Steps past fields 1 and 2, so field 3 is the ppm value and fields 4 to 6 are N, E and H.
        pos++;
        ss[pos++].trim();
        String MISD_ppm = ss[pos++].trim();
        String sN = ss[pos++].trim();
        String sE = ss[pos++].trim();
        String sH = ss[pos++].trim();
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd sN="+sN+" sE="+sE+" sH="+sH+" sPPM="+MISD_ppm);

        synchronized (_currecnt_epoch_mutex) {
           try {
        	    if (_epoch_current == null || !(_epoch_current instanceof TSEpoch))
        	        _epoch_current = new TSEpoch();

  		        // The distance comes from an earlier Ea stored in this epoch; without hasHAVAD it
  		        // is 0 and both rms values become 0.
  		        double tmp = 0;
  		        if (_epoch_current instanceof TSEpoch) {
  			        TSEpoch tmp_epoch = (TSEpoch)_epoch_current;
  			        if (tmp_epoch.hasHAVAD == true)
  			            tmp = tmp_epoch.d;
  		        }

                // Example: a ppm field of "1500" gives (1500+500)/1e6 = 0.002, and with d = 100 m,
                // rms_h = rms_v = 0.2. A non-integer field throws and is caught below.
                double ppm = (Integer.parseInt(MISD_ppm.trim())+500)/1000000.0;
                _epoch_current.rms_v = _epoch_current.rms_h = tmp*ppm;

                if (SurveyDebug.shouldWriteSurveyDebug())
                    SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd ppm="+ppm+" _epoch_current.rms_h="+_epoch_current.rms_h+" _epoch_current.rms_v"+_epoch_current.rms_v);

                // A coordinate that fails to parse throws NumberFormatException, which the catch
                // below turns into hasNEH false and an error.
                double N = Double.parseDouble(sN);
                double E = Double.parseDouble(sE);
                double H = Double.parseDouble(sH);

                // Example: 1000 ft becomes 304.8006096 m.
                if (isFeet) {
                    N = N*0.3048006096;
                    E = E*0.3048006096;
                    H = H*0.3048006096;
                }

                CSGUID cwsid = getCWSID();
                _epoch_current.setNEH(N, E, H, cwsid);
                _epoch_current.solution_type = 4;

                Calendar calendar = Calendar.getInstance();      //Get   the calendar
                _epoch_current.date_year = calendar.get(Calendar.YEAR);
                _epoch_current.date_month = calendar.get(Calendar.MONTH)+1;
                _epoch_current.date_day = calendar.get(Calendar.DAY_OF_MONTH);  //We    need   a calendar    to  get the   current   date
                _epoch_current.time = calendar.getTimeInMillis();                   //Get   the calendar    timestamp

            } catch (Exception e) {
                   // _epoch_current is non-null here because it was replaced at the top of the try
                   // block.
                   _epoch_current.hasNEH = false;
                   e.printStackTrace();
                   isError = true;
            }

           if (_epoch_current != null && _epoch_current instanceof TSEpoch) {

               TSEpoch tmp_epoch = (TSEpoch)_epoch_current;
               if (SurveyDebug.shouldWriteSurveyDebug())
                   SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd isError="+isError);

               // Finishes the epoch when the coordinates parsed, or when they failed but Ea data
               // is present. The fresh TSEpoch keeps those values out of the next measurement.
               if (!isError || (tmp_epoch != null && tmp_epoch.hasHAVAD)) {
                   if (SurveyDebug.shouldWriteSurveyDebug())
                       SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd finishEpoch");
                   finishEpoch();
                   _epoch_current = new TSEpoch();
               }
           }
        }

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEd prefix=ED isError="+isError);

        handleReplyMessage("ED", "", isError);

        return true;
    }

    /**
     * Parses an angles-only reply of eight comma fields: flags in field 1, fields 2 and 3 skipped,
     * ZA in field 4, HA in field 5. It stores the angles with distance 0 and finishes the epoch
     * whatever the value of _isNeedCDR. A wrong length or field count returns false without a
     * reply.
     */
    public boolean processEe(byte[] buffer, int begin, int end) {

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEe begin="+begin+" end="+end);

        begin += 3; // skip command prefix with space
        int length = end-begin;
        if (length <= 0) {
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEe length="+length);
            return false;
        }

        String s = new String(buffer, begin, length,Charset.forName("UTF-8"));
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEe s="+s);
        if (s.length() == 0) return false;

        String[] data = s.split("\\,");
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEe data.length="+data.length);
        if (data.length != 8) return false;
        int pos = 1;
        boolean isFeet = false, isGon = false, isMil = false, isZA = false, isCircle = false;
        String sVersion = data[pos++].trim();
        // The flag characters mean the same as in processEa: feet, gon or mil, 90-ZA, circle.
        if (sVersion.length() >= 4) {
            if (sVersion.charAt(0) == '1') isFeet = true;
            if (sVersion.charAt(1) == '1') isGon = true;
            if (sVersion.charAt(1) == '2') isMil = true;
            if (sVersion.charAt(2) == '1') isZA = true;
            if (sVersion.charAt(3) == '1') isCircle = true;
        }
        data[pos++].trim();
        data[pos++].trim();
        double ZA = stringToAngle(data[pos++].trim());
        if (isGon) ZA = ZA*0.9;
        if (isMil) ZA = ZA*0.0572958;
        if (isZA) ZA = 90-ZA;
        double HA = stringToAngle(data[pos++].trim());
        if (isGon) HA = HA*0.9;
        if (isMil) HA = HA*0.0572958;

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEe ZA="+ZA+" HA="+HA);

        boolean isError = false;
        // Only ZA and HA can set the error, since the distance is fixed at 0.
        if(Double.isNaN(0) || Double.isNaN(ZA) || Double.isNaN(HA))
            isError = true;

        // The epoch is updated even with NaN angles; finishEpoch is called only when neither angle
        // is NaN.
        synchronized (_currecnt_epoch_mutex) {
            if (_epoch_current == null || !(_epoch_current instanceof TSEpoch))
                _epoch_current = new TSEpoch();

            ((TSEpoch)_epoch_current).setHAZAD(HA, ZA, 0, 1);
            ((TSEpoch)_epoch_current).circle = isCircle ? 1 : 0;

            Calendar calendar = Calendar.getInstance();      //Get  the calendar
            _epoch_current.date_year = calendar.get(Calendar.YEAR);
            _epoch_current.date_month = calendar.get(Calendar.MONTH)+1;
            _epoch_current.date_day = calendar.get(Calendar.DAY_OF_MONTH);	//We	need	a	calendar	to	get	the	current	date
            _epoch_current.time = calendar.getTimeInMillis();					//Get	the	calendar	timestamp

            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEe isError="+isError);
        }

        if (!isError) {
             finishEpoch();
        }

        handleReplyMessage("EE", "", isError);
        // Like processEa, clears the waiting flag so that 26-byte buffers can again be parsed as
        // remote measurements.
        _isWaitingEa = false;

        return true;
    }

    /**
     * Parses a battery reply of five comma fields: type, status, percentage and voltage in fields
     * 1 to 4. The status is only logged. EJ is answered without error whenever the count matches;
     * a wrong count returns false without a reply.
     */
    public boolean processEj(byte[] buffer, int begin, int end)
    {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEj begin="+begin+" end="+end);

        begin += 3; // skip command prefix with space
        int length = end-begin;
        if (length <= 0) {
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEj length="+length);
            return false;
        }

        String s = new String(buffer, begin, length,Charset.forName("UTF-8"));
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEj s="+s);
        if (s.length() == 0) return false;

        String[] ss = s.split("\\,");
        if (ss.length != 5) return false;
        int pos = 1;
        String sType = ss[pos++].trim();
        String sStatus = ss[pos++].trim();
        String sPercentage = ss[pos++].trim();
        String sVoltage = ss[pos++].trim();
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEj sType="+sType+" sStatus="+sStatus+" sPercentage="+sPercentage+"sVoltage="+sVoltage);

        // Any type value other than "1" means no external power.
        _isExternalPower = sType != null && sType.equals("1");

        // A field that fails to parse keeps the earlier reading instead of failing the reply.
        try {
            _batteryVoltage = Double.parseDouble(sVoltage);
        } catch (NumberFormatException nfe) {}

        try {
            _batteryPercentage = Double.parseDouble(sPercentage);
        } catch (NumberFormatException nfe) {}

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEj _batteryVoltage="+_batteryVoltage+" _batteryPercentage="+_batteryPercentage);

        handleReplyMessage("EJ", "", false);

        return true;
    }

    /**
     * Parses a temperature reply of two comma fields, with the value in field 1. Example: "Ek
     * ,25\n" gives the payload ",25", the split gives {"", "25"}, and _temperature becomes 25.0. A
     * wrong length or field count returns false without a reply.
     */
    public boolean processEk(byte[] buffer, int begin, int end)
    {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEk begin="+begin+" end="+end);

        begin += 3; // skip command prefix with space
        int length = end-begin;
        if (length <= 0) {
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEk length="+length);
            return false;
        }

        String s = new String(buffer, begin, length,Charset.forName("UTF-8"));
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEk s="+s);
        if (s.length() == 0) return false;

        String[] ss = s.split("\\,");
        if (ss.length != 2) return false;
        int pos = 1;
        String sTemp = ss[pos++].trim();
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEk sTemp="+sTemp);

        try {
            _temperature = Double.parseDouble(sTemp);
        } catch (NumberFormatException nfe) {}

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processEk _temperature="+_temperature);

        handleReplyMessage("EK", "", false);

        return true;
    }

    /**
     * Unlike the E replies, N, E and H are fields 0 to 2 with no flags field. They are sent back
     * as the DA reply text with four decimals in US format, so "12.5,3,4" gives
     * "12.5000,3.0000,4.0000". Fewer than three fields or a parse failure sends an empty text. DA
     * is always answered without error.
     */
    public boolean processDa(byte[] buffer, int begin, int end) {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processDa begin="+begin+" end="+end);

        begin += 3; // skip command prefix with space
        int length = end-begin;
        if (length <= 0) {
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processDa length="+length);
            return false;
        }

        String s = new String(buffer, begin, length,Charset.forName("UTF-8"));
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processDa s="+s);

        String reply = "";
        if (s.length() > 0) {
            String[] ss = s.split("\\,");
            if (ss.length >= 3) {
                String sN = ss[0].trim();
                String sE = ss[1].trim();
                String sH = ss[2].trim();
                try {
                    double N = Double.parseDouble(sN);
                    double E = Double.parseDouble(sE);
                    double H = Double.parseDouble(sH);

                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processDa sN="+sN+" sE="+sE+" sH="+sH);
                    reply = sN+","+sE+","+sH;
                    // Locale.US forces a '.' decimal separator whatever the device locale.
                    reply = String.format(Locale.US, "%1$.4f,%2$.4f,%3$.4f", N,E,H);
                } catch (NumberFormatException nfe) {
                    reply = "";
                }
            }
        }
        handleReplyMessage("DA", reply, false);
        return true;
    }

    /**
     * Passes the raw text from the start of "De " up to the LF, prefix included, as the DE reply
     * text without parsing it.
     */
    public boolean processDe(byte[] buffer, int begin, int end) {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processDe begin="+begin+" end="+end);

        String s = new String(buffer, begin, end-begin,Charset.forName("UTF-8"));
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processDe s="+s);

        handleReplyMessage("DE", s, false);
        return true;
    }

    /**
     * Passes the text from the start of "A " up to end, prefix included, as the A reply text.
     */
    public boolean processA(byte[] buffer, int begin, int end) {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processA begin="+begin+" end="+end);

        String s = new String(buffer, begin, end-begin,Charset.forName("UTF-8"));
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processA s="+s);

        handleReplyMessage("A", s, false);
        return true;
    }

    /**
     * Passes the text from the start of "B " up to end, prefix included, as the B reply text.
     */
    public boolean processB(byte[] buffer, int begin, int end) {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processB begin="+begin+" end="+end);

        String s = new String(buffer, begin, end-begin,Charset.forName("UTF-8"));
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.processB s="+s);

        handleReplyMessage("B", s, false);
        return true;
    }

    /**
     * Returns NaN when the text is not a number, which the callers treat as an error.
     */
    public double stringToDistance(String sD) {
        double SD = Double.NaN;
        try {
            SD = Double.parseDouble(sD);
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.stringToDistance SD="+SD);
        } catch (NumberFormatException nfe) {}
        return SD;
    }

    // parses DDD.MMSS into decimal degrees
    public double stringToAngle(String sA) {
        // Example: "123.4530" gives DDD 123, MM 45 and SS 30, so 123 + 0.75 + 0.008333 =
        // 123.758333. Digits beyond the fourth decimal place are truncated, so "123.45305" also
        // gives SS 30.
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.stringToAngle sA="+sA);
        double A = Double.NaN;
        try {
            double AA = Double.parseDouble(sA);
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.stringToAngle A="+AA);
            int DDD = (int)AA, MM = 0, SS = 0;
            double dp = AA-(double)DDD;
            MM = (int)(dp*100.0);
            dp = dp-(double)MM/100.0;
            SS = (int)(dp*10000.0);
            A = (double)DDD+MM/60.0+SS/3600.0;
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.stringToAngle DDD="+DDD+" MM="+MM+" SS="+SS);
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.stringToAngle A2="+A);
        } catch (NumberFormatException nfe) {}
        return A;
    }

    // parses a 7-digit distance XXXXXXX as XXXX.XXX
    public double string7ToDistance(String sD) {
        // Inserts a decimal point after the fourth character: "0123456" becomes "0123.456", which
        // is 123.456. Any other length gives NaN.
        double SD = Double.NaN;
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.string7ToDistance sD0="+sD);
        if (sD.length() == 7) {
            sD = sD.substring(0,4)+"."+sD.substring(4);
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.string7ToDistance sD2="+sD);
            // XXXX.XXX
            try {
                SD = Double.parseDouble(sD);
                if (SurveyDebug.shouldWriteSurveyDebug())
                    SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.string7ToDistance SD="+SD);
            } catch (NumberFormatException nfe) {}
        }
        return SD;
    }

    /**
     * Splits DDDMMSS: "0901020" gives 90 + 10/60 + 20/3600 = 90.172222. Only a length other than 7
     * gives NaN, because a part that fails to parse counts as 0.
     */
    public double string7ToAngle(String sA) {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.string7ToAngle sA="+sA);
        double A = Double.NaN;
        if (sA.length() == 7) {
            // DDDMMSS
            String sDDD = sA.substring(0, 3); // 3 digits
            String sMM = sA.substring(3, 5); // 2 digits
            String sSS = sA.substring(5); // 2 digits
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.string7ToAngle sDDD="+sDDD+" sMM="+sMM+" sSS="+sSS);
            int DDD=0, MM=0, SS=0;
            try {
                DDD = Integer.parseInt(sDDD);
            } catch (NumberFormatException nfe) {}
            try {
                MM = Integer.parseInt(sMM);
            } catch (NumberFormatException nfe) {}
            try {
                SS = Integer.parseInt(sSS);
            } catch (NumberFormatException nfe) {}

            A = (double)DDD+MM/60.0+SS/3600.0;
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.string2angle A="+A);
        }
        return A;
    }

    /**
     * Has a side effect: once more than 1000 ms have passed since _measureStartTime, or if it is
     * null, the flag is cleared and stays false.
     */
    public boolean isInMeasure() {
        if (_isInMeasure) {
            Date date = new Date();
            if (_measureStartTime == null || date.getTime()-_measureStartTime.getTime() > 1000)
                _isInMeasure = false;
        }
        return _isInMeasure;
    }

    public boolean isRemoteTSSurveying() {
        return _isRemoteSurveyEnabled;
    }

    /**
     * Changing the mode also clears _isWaitingEa, so 26-byte buffers can take the remote path at
     * once if remote survey is enabled.
     */
    public void setRemoteTSSurveying(boolean enable) {
        _isRemoteSurveyEnabled = enable;
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.setRemoteTSSurveying _isRemoteSurveyEnabled="+_isRemoteSurveyEnabled);
        _isWaitingEa = false; // reset this flag
    }

    public void setNeedCDR(boolean isNeedCDR) {
        _isNeedCDR = isNeedCDR;
    }

    public void setStation(double N, double E, double H) {
        _station_N = N;
        _station_E = E;
        _station_H = H;
    }

    public void setHIHT(double HI, double HT) {
        _hi = HI;
        _hr = HT;
    }

    /**
     * Until an Ea or Ee reply or setRemoteTSSurveying clears it, 26-byte buffers skip the remote
     * path and go through template parsing.
     */
    public void setIsWaitingEa() {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("TSSokkiaWorkThread.setIsWaitingEa");
        _isWaitingEa = true;
    }

    public boolean isExternalPower() {
        return _isExternalPower;
    }

    /**
     * Returns the last value parsed from an Ej reply, or 0 before any has arrived.
     */
    public double getBatteryVoltage() {
        return _batteryVoltage;
    }

    public double getBatteryPercentage() {
        return _batteryPercentage;
    }

    public double getTemperature() {
        return _temperature;
    }

    /**
     * Stores the settings; processRemote reads the first three, and none of the E reply parsers
     * use them because they take units from each reply's flags field.
     */
    public void setUnitsAnglesAndCoordinates(int measureUnits, int angleUnits, int verticalAngleType, int coordinateOrder) {
        _measureUnits = measureUnits;
        _angleUnits = angleUnits;
        _verticalAngleType = verticalAngleType;
        _coordinateOrder = coordinateOrder;
    }
}
