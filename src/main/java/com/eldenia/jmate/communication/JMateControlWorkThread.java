/*
 * Parses the device's framed replies from a byte stream and routes them to waiting command entries
 * and to shared measurement state. processData alternates between parseHeader, which collects a
 * 4-byte header starting with 'B' or 'J', and parseCommand, which reads that many bytes of JSON
 * text, dispatches on its "type" value and then calls handleCommandReply. Callers register
 * JMateCommandAndAnswer entries in _commandsToProcess before writing, and handleCommandReply
 * completes them by matching cmdId or by timeout, then notifies threads waiting on the entry.
 * Measurement reports update _measurement under _measurement_mutex, readers get clones, and with
 * epoch collection on each good report is also queued for getMeasurements. sendCommand is a
 * separate blocking text exchange that does not use this framing.
 */
package com.eldenia.jmate.communication;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.eldenia.communication.DeviceDataListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.WorkThread;
import com.eldenia.jmate.communication.json.camera.CmdGetDetectedCodemark_Reply;
import com.eldenia.jmate.communication.json.camera.CodemarkDescriptor;
import com.eldenia.jmate.communication.json.gear.CmdDeviceMeasReport_Reply;
import com.eldenia.jmate.communication.json.gear.CmdMotorStateReport_Reply;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

public class JMateControlWorkThread extends WorkThread
{
	
	/**
	 * Pending command entries; every access in this class locks the list object itself.
	 */
	public ArrayList<JMateCommandAndAnswer> _commandsToProcess;

	public JMateMeasurement _measurement;	
	/**
	 * Monitor guarding _measurement; new String gives a distinct object, so the lock is not shared
	 * with interned literals.
	 */
	public String _measurement_mutex = new String("");
	private String _measurements_mutex = new String("");
	
	
	/**
	 * edmState copied from the last accepted measurement report; -1 until one arrives or
	 * setEdmState is called.
	 */
	public int _edmState;

	//state variables of reading process
	public byte _header[];
	/**
	 * True while header bytes are being collected; parseCommand sets it back to true after each
	 * body.
	 */
	public boolean _isReadingHeader;
	/**
	 * Header bytes collected so far, 0 to 4; reset to 0 once the length is decoded.
	 */
	public int _header_index;
	/**
	 * Body length decoded from the header, kept within 0 to 10000.
	 */
	public int _command_length;	
	public int _command_index;
	/**
	 * When true, processMeasurement appends a copy of each accepted report to _measurements.
	 */
	private boolean _shouldCollectEpochs;
	private ArrayList<JMateMeasurement> _measurements;
	
	
	public Gson _gson2 = new GsonBuilder().create();
	public Gson _cbor = new GsonBuilder().create();
	public CodemarkDescriptorOC _codeMark;
	public String _command_mutex = new String("");
	/**
	 * First header byte of the frame parsed last, copied into completed entries as _header0.
	 */
	public byte _lastHeader0 = 'J';
	public JMateMeasurementConverter _cs;
	/**
	 * State value from the most recent motor_state_report.
	 */
	public int _motorState;
	
	
	public JMateControlWorkThread(BluetoothSocket socket, DeviceDataListener device_data_listener){
		super(socket,device_data_listener);
		init();
	}
	public JMateControlWorkThread(MySocketClient socket, DeviceDataListener device_data_listener){
		super(socket,device_data_listener);
		init();
	}
	/**
	 * Resets the parser to expect a header and creates empty pending and measurement state; both
	 * constructors call it after the base constructor.
	 */
	public void init()
	{
		_isReadingHeader = true;
		_header_index=0;
		_command_length = 0;
		_header = new byte[4];
		_commandsToProcess = new ArrayList<JMateCommandAndAnswer>();  
		
		_measurement = new JMateMeasurement();
		_measurement_mutex =new String("");
		_edmState = -1;
		
		_command_index = 0;
		_shouldCollectEpochs = false;
		
		_measurements_mutex =new String("");
		_measurements = new ArrayList<JMateMeasurement>();
	}
	
	

	/**
	 * Writes a text command and polls reads into a 20000-byte buffer until the decoded text
	 * contains result (true) or 5000 ms have passed (false); a failed write or a read IOException
	 * also returns false.
	 */
	public boolean sendCommand(String common_without_header, String result)
	{	
		// A newline is appended only when the command contains none anywhere.
		if(common_without_header.indexOf("\n")== -1)
			common_without_header += "\n";

		if(!writeInternal(common_without_header.getBytes()))
			return false;

		byte[] buffer = new byte[20000];
		Date start = new Date();
		Date started = new Date();
		int read_pos = 0;

		while(true)
		{
			int read1 = -1;
			try	{
				read1 = readInternal(buffer, read_pos);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			if (read1 > 0)
			{
				read_pos += read1;
				buffer[read_pos] = 0;
				// The whole accumulated buffer is decoded each pass, so result is found even when
				// it arrives split across several reads.
				String r = new String(buffer, StandardCharsets.UTF_8);

				if(r.indexOf(result)!=-1)
					return true;
			}

			Date now = new Date();

			// Time counts from before the first read, so slow reads use up the 5 s limit too.
			long delta = now.getTime() - start.getTime();
			if(delta >= 5000)
			{
				break;
			}
		}

		return false;
	}

	/**
	 * Consumes as many complete headers and bodies as the buffer holds, then moves the unconsumed
	 * tail to index 0 and returns its length; the parser fields carry a partial frame into the
	 * next call.
	 */
	@Override
	public int processData(byte[] buffer, int buffer_length) {
		int pos = 0;
		while(pos < buffer_length)
		{
			if(_isReadingHeader)
			{
				if(buffer_length < 4 - _header_index)
					break;

				pos = parseHeader(pos, buffer, buffer_length);			
			}
			else
			{
				// A body is parsed only once all of it is present: with pos 4 and length 528, at
				// least 532 bytes are needed.
				if(buffer_length < pos + _command_length)
					break;

				pos = parseCommand(pos, buffer, buffer_length);
				if(pos > buffer_length)
					pos = buffer_length;
			}
		}

		// Example: 600 bytes holding one 532-byte frame leave 68 bytes, which are copied to the
		// front and returned.
		int processed = buffer_length - pos;
		if(processed > 0)
			System.arraycopy(buffer,pos,buffer,0,processed);
		if(processed < 0)
			processed = 0;

		return processed;	
	}

	/**
	 * A first byte other than 'B' or 'J' is consumed and dropped, so the parser resynchronises on
	 * the next frame start; the remaining header bytes may arrive over several calls.
	 */
	public int parseHeader(int pos, byte[] buffer, int buffer_length) {
		if (_header_index == 0)
		{
			System.arraycopy(buffer,pos,_header,0,  1);
			pos++;

			if (_header[0] == 'B' || _header[0] == 'J')
				_header_index++;
		}

		if(_header_index > 0)
		{
			int mustCopy = buffer_length - pos;

			// Copy no more than the header bytes still missing.
			if(4 - _header_index <= mustCopy)
				mustCopy = 4 - _header_index;

			if (mustCopy > 0)
			{
				System.arraycopy(buffer,pos,_header, _header_index, mustCopy);
				_header_index += mustCopy;
				pos += mustCopy;
				if(_header_index >= 4)
				{
					// bytes 1..3 hold the little-endian command length
					int b1 = byteToUnsignedInt(_header[1]);
					int b2 = byteToUnsignedInt(_header[2]);
					int b3 = byteToUnsignedInt(_header[3]);
					_command_length = (b1 << 0) + (b2 << 8) + (b3 << 16);
					// Example: header bytes 'J', 0x10, 0x02, 0x00 give 16 + 2*256 = 528.
					_command_length = b1 + b2*256 + b3 *256*256;
					
				if(_command_length < 0)					
						_command_length = 0;
					// An oversized length becomes 0, so the body is treated as empty and the
					// following bytes are scanned for a new 'B' or 'J' start.
					if(_command_length > 10000)
						_command_length = 0;
					
					_isReadingHeader = false;
					_header_index = 0;
				}
			}
		}
		return pos;

	}

	public static int byteToUnsignedInt(byte a) {
		return a & 0xFF;
	}
	
	/**
	 * Decodes the body with the platform default charset, dispatches on its type, passes it to
	 * handleCommandReply, then returns the position just past the body and switches back to header
	 * reading.
	 */
	public int parseCommand(int pos, byte[] buffer, int buffer_length)
	{
		if(_command_length < 0)
			return 0;

		int cmdId = 0;

		_lastHeader0 = _header[0];
		String s = new String(buffer, pos, _command_length);

		// A body without a parsable cmdId yields 0.
		cmdId = extractCmdId(s);
		
		String cmdType = extractCmdType(s);

		/*
		IF THE PARSED COMMAND SPECIFIC PROCESSING IS NEEDED IMPLEMENT IT HERE WITH elseif OPERATOR
		*/
		Log.e("JMATE", "cmd="+cmdType);

		// Types not listed here get no specific handling but still reach handleCommandReply.
		if(cmdType.equals("codemark_get_detected")){
			processCodeMark(s);			
		}else if(cmdType.equals("device_meas_report")){
			processMeasurement(s);
		}else if(cmdType.equals("cam_get_exp_params")){
			processEvCorr();
		}else if(cmdType.equals("motor_state_report")){
			processMotorState(s);
		}
		/*
		* Every reply is also matched against the pending commands
		* */
		handleCommandReply(s, cmdId);


		_isReadingHeader = true;
		pos += _command_length;

		return pos;
	}
	
	
	
	/**
	 * A missing or non-numeric value makes parseInt throw, and 0 is returned.
	 */
	public int extractCmdId(String s)
	{
		String cmdIdStr = extract(s, "\"cmdId\":");
		int cmdId = 0;

		try
		{
			cmdId  = Integer.parseInt(cmdIdStr);				
		}
		catch (NumberFormatException  e) 
		{
		}
		return cmdId;
	}
	
	public String extractCmdType(String s)
	{
		String cmdId = extract(s, "\"type\":");
		return cmdId;
	}
	
	/**
	 * Returns the value after tag, cut at the first comma or closing brace after it, trimmed, with
	 * one quote stripped from each end; "" when the tag or both terminators are missing. For
	 * {"cmdId": 7,"type":"motor_state_report"} the cmdId tag gives 7 and the type tag gives
	 * motor_state_report.
	 */
	public String extract(String s, String tag)
	{

		int p =  s.indexOf(tag);

		if (p != -1)
		{
			p += tag.length();
			int p2 = s.indexOf(",", p);
			int p3 = s.indexOf("}", p);
			if(p2 != -1 && p3 != -1 && p2 < p3)
				p3 = p2;
			if(p2 != -1 && p3 == -1)
				p3 = p2;

			if(p3 != -1)
			{
				String cmdIdStr = s.substring(p, p3);
				cmdIdStr = cmdIdStr.trim();
				int len = cmdIdStr.length();
				if(len > 1 && cmdIdStr.charAt(0) == '\"')
					cmdIdStr = cmdIdStr.substring(1);

				len = cmdIdStr.length();
				if(len > 1 && cmdIdStr.endsWith("\""))
					cmdIdStr = cmdIdStr.substring(0, len-1);
				return cmdIdStr;
			}
		}

		return "";
	}
	/**
	 * An entry whose cmdId matches completes with s as its answer; an entry older than its
	 * _timeout completes as an error. Each completed entry goes to its listener, is woken with
	 * notifyAll for threads waiting on it and is removed, so timeouts are detected only when some
	 * reply is parsed.
	 */
	public void handleCommandReply(String s, int cmdId){
		int pos1 = s.indexOf("Id: \"0\"");
		boolean toRemove = false;


		synchronized (_commandsToProcess) {
			for(int c = 0; c < _commandsToProcess.size(); c++)
			{
				toRemove = false;
				JMateCommandAndAnswer cwa = _commandsToProcess.get(c);

				if(cwa != null) {
					// The loop continues after a match, so every pending entry with this cmdId
					// receives the same reply.
					if (cwa._cmdId == cmdId) {
						cwa.isError = false;
						cwa._answer = s;
						cwa._header0 = _lastHeader0;
						toRemove = true;
					} else {
						long delatT = new Date().getTime() - cwa._time.getTime();

						if (cwa._time != null && delatT > cwa._timeout) {
							cwa.isError = true;
							cwa._answer = null;
							cwa._header0 = _lastHeader0;
							toRemove = true;
						}
					}
				}else toRemove = true;

				if(toRemove)
				{
					JMateRTListener listener = null;
					if(cwa != null)
					{
						listener = cwa._listener;
						if(listener != null)
							listener.messageArrived(cwa);
					}
					synchronized (cwa) {
						try {
							cwa.notifyAll(); 
						}
						catch (IllegalMonitorStateException e) {  
							cwa.isError = true;
						}
						_commandsToProcess.remove(c);
						// Step back so the entry shifted into slot c is not skipped.
						c--;
					}
				}			
			}
		}
	}

	/**
	 * Parses the reply and only logs the descriptor; any failure, including a missing codemark, is
	 * caught and printed.
	 */
	public void processCodeMark(String s){
		try
		{
			Log.d("JMATE", "processCodeMark before read");
			CmdGetDetectedCodemark_Reply r = _gson2.fromJson(s, CmdGetDetectedCodemark_Reply.class);
			CodemarkDescriptor codemark = r.codemark;
			Log.d("JMATE", "processCodeMark size="+codemark.toString());
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void processMotorState(String s){
		try
		{
			CmdMotorStateReport_Reply r = _gson2.fromJson(s, CmdMotorStateReport_Reply.class);
			_motorState = r.state;
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	public void processEvCorr(){}

	/**
	 * Marks the current measurement not OK first, so a rejected report (cmdSuccess false or distMM
	 * at most 0) leaves readers seeing isOK false with the previous values.
	 */
	public void processMeasurement(String s)
	{
		synchronized (_measurement_mutex) {
			if(_measurement == null)
				_measurement = new JMateMeasurement();
			_measurement.isOK = false;
			_measurement.isCalibratedOK = false;
		}

		try{
			CmdDeviceMeasReport_Reply r = _gson2.fromJson(s, CmdDeviceMeasReport_Reply.class);
			boolean isError = false;
			if(r.measData.edmData.distMM <= 0)
				isError = true;
			if(r.cmdSuccess == false)
				isError = true;

			if(isError)				
				return;

			// Lock order is _measurement_mutex then _measurements_mutex; getMeasurements takes
			// only the inner one.
			synchronized (_measurement_mutex) {
				_measurement.horAngleSeconds = r.measData.horAngleSeconds;
				_measurement.vertAngleSeconds = r.measData.vertAngleSeconds;
				_measurement.laserPosOnCam.x = r.measData.laserPosOnCam.x;
				_measurement.laserPosOnCam.y = r.measData.laserPosOnCam.y;
				_measurement.motionState = r.measData.motionState;

				_measurement.edmData.distDelta = r.measData.edmData.distDelta;
				_measurement.edmData.distMM = r.measData.edmData.distMM;
				_measurement.edmData.edmState = r.measData.edmData.edmState;
				_measurement.time = System.currentTimeMillis();

				_measurement.isOK = r.measData.edmData.distMM > 0;
				_edmState = _measurement.edmData.edmState;

				_measurement.HA_Deg = r.classic.ha;
				_measurement.VA_Deg = r.classic.va;
				_measurement.SD_M = r.classic.sd;
				_measurement.isCalibratedOK = true;

				if(_shouldCollectEpochs)
				{
					synchronized (_measurements_mutex) {
						// A clone is queued, so later reports overwriting _measurement leave
						// queued epochs unchanged.
						_measurements.add(_measurement.clone());
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * c is the command text after the 4-byte header. Returns null if the write fails; the entry is
	 * registered before writing and removed again if the write fails.
	 */
	public JMateCommandAndAnswer sendCommandAndReceiverAnswer(byte[] command_with_header, int cmdId, long timeout)
	{
		byte[] command_without_header = command_with_header;
		// Assumes at least the 4 header bytes; the rest is decoded as text for the log and stored
		// in the entry.
		String c = new String(command_without_header, 4, command_without_header.length-4);

		Log.d("JMate","Cmd #" + cmdId + " " + c);

		JMateCommandAndAnswer cwa = new JMateCommandAndAnswer(cmdId);
		cwa._command = c;
		cwa._timeout = timeout;

		// Registering before the write lets a reply parsed right after the write find the entry.
		synchronized (_commandsToProcess) {
			_commandsToProcess.add(cwa);
		}

		if(!writeExternal(command_with_header))
		{
			synchronized (_commandsToProcess) {
				_commandsToProcess.remove(cwa);
			}
			return null;
		}

		return cwa;
	}

	/**
	 * Registers a pending entry for cmdId without writing anything.
	 */
	public JMateCommandAndAnswer pushCommandToReceiverAnswer(byte[] command_with_header, int cmdId)
	{
		JMateCommandAndAnswer cwa = new JMateCommandAndAnswer(cmdId);

		synchronized (_commandsToProcess) {
			_commandsToProcess.add(cwa);
		}

		return cwa;
	}
	/**
	 * Removes the first pending entry with the same cmdId, matching by id rather than by object.
	 */
	public void removeCommand(JMateCommandAndAnswer cwa) {
		synchronized(_commandsToProcess) {
			for (int i = 0; i < _commandsToProcess.size(); i++) {
				if (_commandsToProcess.get(i)._cmdId == cwa._cmdId) {
					_commandsToProcess.remove(i);
					break;
				}
			}
		}
	}	
	public int getEdmState()
	{
		return _edmState;
	}
	
	public void setEdmState(int newState)
	{
		_edmState = newState;
	}
	
	@Override
	public void threadIsClosing() {
		
	}

	/**
	 * getMeasurement returns null until the next report recreates the object.
	 */
	public void clearMeasurement() {
		synchronized (_measurement_mutex) {
			_measurement = null;
		}
	}

	public JMateMeasurement getMeasurement() {
		synchronized (_measurement_mutex) {
			if(_measurement == null)
				return null;

			return _measurement.clone();
		}
	}

	/**
	 * Hands over all queued epochs and empties the queue, so each is returned once; null when none
	 * are queued.
	 */
	public ArrayList<JMateMeasurement> getMeasurements() {
		synchronized (_measurements_mutex) {
			if(_measurements == null || _measurements.size() == 0)
				return null;

			ArrayList<JMateMeasurement> r = (ArrayList<JMateMeasurement>)_measurements.clone();
			_measurements.clear();
			return r;
		}
	}

	/**
	 * Turning collection off keeps epochs already queued.
	 */
	public void setCollectEpochs(boolean v) {
		_shouldCollectEpochs = v;
	}
	
	public void setJMateMeasurementConverter(JMateMeasurementConverter mc) {
		_cs = mc;
	}
	
	public int getMotorState()
	{
		return _motorState;
	}
}
