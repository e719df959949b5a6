package com.eldenia.communication;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts on the receiver through text commands; each command carries a prefix tag under which its
 * answer is matched.
 */
public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements DeviceConnectionListener, ReadCoordinateSystemInfoListener,CommunicationInterface, MapCurrentPositionListener {
	
	public class CommandAnswer {
		public CommandAnswer(String answer, boolean isError) {
			this.answer = answer;
			this.isError = isError;
		}
		public String answer;
		public boolean isError;
	}
	
	public class ReceiverCommand {
		public ReceiverCommand(String command, String prefix) {
			this.command = command;
			this.prefix = prefix;
		}
		public String command;
		public String prefix;
	}

	/**
	 * Result holder for a worker thread; result starts false, so a caller that stops waiting early
	 * reads false.
	 */
	public class ThreadReturnValue {
		public boolean result = false;
		public String resultString = "";
	}

	/**
	 * Returns info only for files whose query succeeded, so the list can be shorter than
	 * filenames; null or empty names are never queried.
	 */
	public ArrayList<ReceiverFileInfo> getFileListInfo(String[] filenames) {
		ArrayList<ReceiverFileInfo> ret = new ArrayList<ReceiverFileInfo>();
		
		int index = 0;
		
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		
		for (String f : filenames) {
			if (f == null || f.length() <= 0)
				continue;
			commands.add(new ReceiverCommand("print,/log/" + f ,"FILE_" + f));
		}
		if (commands.size() == 0)
			return ret;
		
		// All queries go out as one batch with a 180000 ms (3 min) timeout.
		for (CommandAndAnswer com : sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "START",180000)) {
			if (!com.isError) {
				ReceiverFileInfo info = parseFileInfo(com._answer,filenames[index]);
				ret.add(info);
			}
			// index counts every answer, error or not, so it moves in step with the answers.
			index++;
		}
		return ret;
	}
	
	/**
	 * Expects an answer like "{1024,abc}": braces are stripped, then exactly two comma-separated
	 * fields give filesize 1024 and filetime "abc". Any other field count leaves both at their
	 * defaults; a non-numeric size gives 0.
	 */
	public ReceiverFileInfo parseFileInfo(String fileinfostr,String filename) {
		ReceiverFileInfo ret = new ReceiverFileInfo();
		ret.filename = filename;
		fileinfostr = fileinfostr.replace("{", "").replace("}", "");
		String[] info = fileinfostr.split("\\,");
		if (info.length == 2) {
			try {
				ret.filesize = Integer.parseInt(info[0].trim());
			}
			catch (NumberFormatException e) {
				ret.filesize = 0;
			}
			ret.filetime = info[1].trim();
		}
		return ret;
	}
	
	public String getReceiverLogFileName() {
		CommandAnswer ans = sendCommandAndReceiveAnswer("print,/cur/file/a","LOGFILE");
		if (ans == null)
			return "";
		if (ans.isError)
			return "";
		// Strips the "/log/" prefix, e.g. "/log/abc" gives "abc", the bare form that delete and
		// download add "/log/" back to.
		return ans.answer.replace("/log/", "");
	}
	
	public boolean deleteReceiverFile(String fileName) {
		CommandAnswer ans = sendCommandAndReceiveAnswer("remove,/log/" + fileName,"DELETEFILE");
		if (ans == null)
			return false;
		return (!ans.isError);
	}
	
	public boolean downloadReceiverFile(String fileFullName,File localFullName,DownloadFileListener listener) {

		if (_threadReceiverWork == null) {
			return false;
		}
		
		// Only one transfer at a time; uploads share this busy flag.
		if (_threadReceiverWork.isInDownload()) { 
			return false;
		}
		
		// Resumes a partial download: the transfer starts at the byte count already on disk, 0 for
		// a new file.
		long offset = 0;
		if (localFullName.exists()) 
			offset = localFullName.length();
		
		CommandAnswer ans = sendCommandAndReceiveAnswer("get,/log/" + fileFullName + ":{100," + _threadReceiverWork.blockSize() + ",,,1}," + offset,"STARTDOWNLOAD");
		if (ans == null)
			return false;
		if (ans.isError)
			return false;
		
		// The worker thread takes over the transfer only after the receiver has accepted the get
		// command.
		_threadReceiverWork.activateDownloadingMode(fileFullName,listener, localFullName);
		return true;
	}

	public boolean isInDownload() {
		if (_threadReceiverWork == null) {
			return false;
		}
		return _threadReceiverWork.isInDownload();
	}
	
	public void setDownloadFileListener(DownloadFileListener listener) {
		if (_threadReceiverWork != null) {
			_threadReceiverWork.setDownloadFileListener(listener);
		}
	}
	
	public boolean uploadReceiverFirmware(String fileFullName,File localFullName,DownloadFileListener listener) {

		if (_threadReceiverWork == null) {
			return false;
		}
		
		if (_threadReceiverWork.isInDownload()) { 
			return false;
		}
		if (!localFullName.exists()) { 
			return false;
		}
		
		// The upload command embeds the receiver id answer, so it must be read first.
		CommandAnswer ans =  sendCommandAndReceiveAnswer("print,/par/rcv/id","ABOUT_SN");
		if (ans.isError) { 
			return false;
		}
		int blocksize = _threadReceiverWork.blockSize();
		
		ans = sendCommandAndReceiveAnswer("fld," + ans.answer + ",/cur/term:{," + blocksize + "}","STARTUPLOAD");
		if (ans == null)
			return false;
		if (ans.isError)
			return false;
		
		_threadReceiverWork.activateUploadingMode(fileFullName,listener, localFullName);
		return true;
	}
	
	public boolean startReceiverFile(String fileName, double seconds) {
		// The answer to this command is overwritten below and never checked.
		CommandAnswer ans = sendCommandAndReceiveAnswer("create,/msg/def/jps/mp","mp");
		boolean pass_pos = true;
		boolean pass_log = true;
		if (fileName.length() > 31) {
			fileName = fileName.substring(30);
		}
		ans = sendCommandAndReceiveAnswer("create,\"" + fileName + "\"", "CREATEFILE");
		pass_pos = (ans != null && !ans.isError);
		// An existing file is appended to instead; pass_pos then reflects only the append command.
		// indexOf must be above 0, so the phrase cannot open the answer.
		if (ans != null && ans.answer != null && ans.answer.indexOf("already exists") > 0) {
			ans = sendCommandAndReceiveAnswer("set,/cur/log,\"" + fileName + "\"", "APPENDFILE");
			pass_pos = (ans != null && !ans.isError);
		}
		// The result is true only if the file was created or appended and logging started.
		ans = sendCommandAndReceiveAnswer("em,cur/log,/msg/def:" + seconds, "STARTLOG");
		pass_log = (ans != null && !ans.isError);
		return (pass_pos && pass_log);
	}
	
	public boolean stopReceiverFile() {
		boolean pass = true;
		CommandAnswer an = sendCommandAndReceiveAnswer("dm,cur/log", "STOPLOG");
		pass = !an.isError;
		// The answer here is ignored; only stopping the log decides the result.
		an = sendCommandAndReceiveAnswer("set,cur/term/echo,/dev/null", "STOPLOG2");
		return pass;
	}
	
	public boolean startReceiverFileB(String fileName, double seconds) {
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("dm,/cur/file/b","FILEB1"));
		// The old file is removed first so create starts a fresh one; failures of the remove and
		// the other setup commands are tolerated.
		commands.add(new ReceiverCommand("remove,/log/" + fileName,"FILEB2"));
		commands.add(new ReceiverCommand("create,\"" + fileName + "\":b","FILEB3"));
		commands.add(new ReceiverCommand("em,/cur/file/b,/msg/def:1","FILEB4"));
		commands.add(new ReceiverCommand("set,/par/rtcm3/rover/out/port,/cur/file/b","FILEB5"));
		for (CommandAndAnswer c : sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]),"FILEB")) {
			if (c.isError) {// if create or em was not completed successfully, the operation is unsuccessful
				if (c._prefix.equals("FILEB3") || c._prefix.equals("FILEB4"))
					return false;
			}
		}
		return true;
	}
	
	public boolean stopReceiverFileB() {
		boolean pass = true;
		CommandAnswer ans = sendCommandAndReceiveAnswer("dm,/cur/file/b", "STOPLOGB");
		pass = !ans.isError;
		return pass;
	}

	public int getElevationMask() { //elevation mask of the terminal output
		int ret = 0;
		CommandAnswer ans = sendCommandAndReceiveAnswer("print,/par/out/elm/cur/term","ELM");
		if (!ans.isError) {
			try {
				ret = Integer.parseInt(ans.answer);
			}
			catch (NumberFormatException e) {
				ret = 0;
			}
		}
		return ret;
	}
	
	public boolean setElevationMask (int mask) {
		CommandAnswer ans = sendCommandAndReceiveAnswer("set,/par/out/elm/cur/term," + mask,"SET_ELM_1");
		if (ans.isError) {
			return false;
		}
		// Masks are set one target at a time and stop at the first failure, leaving earlier
		// targets already changed.
		ans = sendCommandAndReceiveAnswer("set,/par/out/elm/cur/file/a," + mask,"SET_ELM_2");
		if (ans.isError) { //the mask for a-file could not be set
			return false;
		}
		ans = sendCommandAndReceiveAnswer("set,/par/pos/elm," + mask,"SET_ELM_3");
		if (ans.isError) {
			return false;
		}
		return true;
	}

	//====================== Static or Kinematic  & Digital PP ===========================================
	public boolean writeStartEvents(boolean is_static,String antenna, String antenna_height, String site_name, String description,String feature) {

		if (site_name != null) {
			int maxelen = 27; //limit for non-Latin characters
			// The character test runs before quotes are removed, and quotes are outside the
			// allowed set, so a value with a quote is held to 27 characters. A 60-character value
			// of allowed characters is cut to 56.
			if (site_name.matches("[.,_\\- a-zA-Z0-9]*")) { //if is Latin
				maxelen = 56;
			}
			// Values are sent inside quotes in the event command, so quotes within them are
			// dropped.
			site_name = site_name.replace("\"", ""); //secondary symbols removal
			if (site_name.length() > maxelen) {
				site_name = site_name.substring(0, maxelen);
			}
		}

		if (description != null) {
			int maxelen = 27; //limit for non-Latin characters
			if (description.matches("[.,_\\- a-zA-Z0-9]*")) { //if is Latin
				maxelen = 56;
			}
			description = description.replace("\"", ""); //secondary symbols removal
			if (description.length() > maxelen) {
				description = description.substring(0, maxelen);
			}
		}

		if (feature != null) {
			int maxelen = 27; //limit for non-Latin characters
			if (feature.matches("[.,_\\- a-zA-Z0-9]*")) //if is Latin
			{
				maxelen = 56;
			}
			feature = feature.replace("\"", ""); //secondary symbols removal
			if (feature.length() > maxelen) {
				feature = feature.substring(0, maxelen);
			}
		}

		ArrayList<CommandAndAnswer> ans;

		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		if (is_static) {
			commands.add(new ReceiverCommand("event,\"_DYM=STATIC\"", "EVT1DYM"));
		}
		else {
			commands.add(new ReceiverCommand("event,\"_DYM=DYNAMIC\"", "EVT1DYM"));
		}

		if (site_name != null && site_name.length() > 0) {
			commands.add(new ReceiverCommand("event,\"_SIT=" + site_name + "\"", "EVT2SIT"));
		}

		if (antenna != null && antenna.length() > 0) {
			commands.add(new ReceiverCommand("event,\"_ANT=" + antenna + "\"", "EVT5ANT"));
		}

		// Unlike the other fields, an empty antenna height is still sent; only null skips it.
		if (antenna_height != null)
			commands.add(new ReceiverCommand("event,\"_ANH=" + antenna_height + "\"", "EVT6ANH"));

		if (description != null && description.length() > 0) {
			commands.add(new ReceiverCommand("event,\"_DSC=" + description + "\"", "EVT3DSC"));
		}

		if (feature != null && feature.length() > 0) {
			commands.add(new ReceiverCommand("event,\"_FEA=" + feature + "\"", "EVT4FEA"));
		}

		// Any failed event makes the whole call false; events sent before it stay written.
		ans = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "START");
		for (CommandAndAnswer a : ans) {
			if (a.isError) {
				return false;
			}
		}
		return true;
	}
	
	public boolean writeStopEvents(String site_name) {

		ArrayList<CommandAndAnswer> ans;
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

		if (site_name != null) {
			site_name = site_name.replace("\"", ""); //secondary symbols removal
			// The stop name is held to 56 characters whatever its characters are.
			if (site_name.length() > 56) {
				site_name = site_name.substring(0, 56);
			}
		}

		if (site_name != null) {
			commands.add(new ReceiverCommand("event,\"_SAV=" + site_name + "\"", "EVT1STOP"));
		}

		// The dynamic mode event is always sent, even with no site name.
		commands.add(new ReceiverCommand("event,\"_DYM=DYNAMIC\"", "EVT2STOP"));

		ans = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "STOP");
		for (CommandAndAnswer a : ans) {
			if (a.isError) {
				return false;
			}
		}
		return true;
	}



	//====================== Digital PP ===========================================
	public boolean writeEventEvents (String eventName) { //write event immediately

		ArrayList<CommandAndAnswer> ans;

		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("event,\"_EVT=" + eventName + "\"", "EVT1DYM"));

		ans = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "START");
		for (CommandAndAnswer a : ans) {
			if (a.isError) {
				return false;
			}
		}
		return true;
	}


	//================= Receiver NOTES =================================
	
	public SurveyInfoNotes readNotes() {
		SurveyInfoNotes ret = new SurveyInfoNotes();
		String answe;
		answe = readNote(0);
		if (answe == null || answe.length() <= 0) 
			return null;
		String[] notes = answe.split("\\,");
		if (notes == null || notes.length < 3) 
			return null;
		String n = notes[0];
		if (n == null || !n.equals("fname")) 
			return null;
		ret.fileName = notes.length > 1 ? notes[1] : "";
		// A fname note with only three fields leaves surveyMode empty.
		ret.surveyMode = notes.length > 3 ? notes[3] : "";
		
		// the stop-and-go note is optional
		answe = readNote(1);
		if (answe != null && answe.length() > 0) {
			notes = answe.split("\\,");
			if (notes != null && notes.length > 3) {
				n = notes[0];
				// The sng note may be absent, but if it has more than three fields, a wrong tag
				// fails the whole read.
				if (n == null || !n.equals("sng")) 
					return null;
				ret.stopAndGo = notes[1];
				ret.pointName = notes[3];
			}
		}
		
		answe = readNote(2);
		if (answe == null || answe.length() <= 1) 
			return null;
		notes = answe.split("\\,");
		if (notes == null || notes.length < 8) 
			return null;
		n = notes[0];
		if (n == null || !n.equals("start")) 
			return null;
		ret.startTime = notes[1];
		ret.endTime = notes[3];
		ret.loggingRate = notes[5];
		ret.occupationTime = notes[7];
		
		// the antenna note is optional
		answe = readNote(3);
		if (answe != null && answe.length() > 0) {
			notes = answe.split("\\,");
			// The antenna note is taken by position only; its tag is not checked.
			if (notes != null && notes.length >= 8) {
				ret.antennaID = notes[1];
				ret.antennaHgt = notes[3];
				ret.antennaHgtType = notes[5];
				ret.elevationMask = notes[7];
			}
		}
		return ret;
	}
	
	public boolean setNotes(SurveyInfoNotes notes) {
		if (notes == null)
			return false;
		String fname = String.format("fname,%s,mode,%s", notes.fileName,notes.surveyMode);
		String sng = String.format("sng,%s,pname,%s", notes.stopAndGo,notes.pointName);
		String start = String.format("start,%s,end,%s,rate,%s,octime,%s", notes.startTime,notes.endTime,notes.loggingRate,notes.occupationTime);
		String ant = String.format("ant,%s,ahgt,%s,htype,%s,elmask,%s", notes.antennaID,notes.antennaHgt,notes.antennaHgtType,notes.elevationMask);
		// All four notes are written before the results are combined, so one failure does not stop
		// the rest; null fields are written as "null".
		boolean pass1 = setNote(fname,0);
		boolean pass2 = setNote(sng,1);
		boolean pass3 = setNote(start,2);
		boolean pass4 = setNote(ant,3);
		return pass1 && pass2 && pass3 && pass4;
	}
	
	public boolean setNote(String note,int num) {
		if (note == null)
			return false;
		CommandAnswer ans = sendCommandAndReceiveAnswer("set,/par/note/str/" + num + ",\"" + note + "\"","SETNOTE");
		return ans == null ? false : !ans.isError;
	}
	
	public String readNote(int num) {
		String ret = null;
		// Read without the quoting that setNote wraps around the value.
		CommandAnswer ans = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/note/str/" + num,"READNOTE");
		if (ans != null && !ans.isError) {
			ret = ans.answer;
		}
		return ret;
	}
	
	
	public String getSessionCurrentTime() {
		CommandAnswer ans;
		ans = sendCommandAndReceiveAnswer("print,/par/sess/mode","SESIONMODE"); 
		if (ans != null && !ans.isError) { //if command is correct execution 
			String res = ans.answer;
			if (res == null)
				return null;
			boolean sessionactivated = res.equals("on");
			boolean pass1 = true;
			boolean pass2 = true;
			boolean pass3 = true;
			boolean pass4 = true;
			// When session mode is off it is switched on only for this read: stored sessions are
			// deactivated first, and mode is turned off again afterwards. Returns null if any of
			// these steps fails.
			if (!sessionactivated) { //session parameters activation is required to get the time
				ans = sendCommandAndReceiveAnswer("set,/par/sess/active,n","PREACTIVATESESION"); 
				pass1 = !ans.isError;
				ans = sendCommandAndReceiveAnswer("set,/par/sess/mode,on","ACTIVATESESION"); 
				pass2 = !ans.isError;
				try {
					Thread.sleep(200); //pause after the activation command
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			CommandAnswer timeAns = sendCommandAndReceiveAnswer("print,/par/sess/stat/time/curr","SESIONTIME"); 
			pass3 = !timeAns.isError;
			if (!sessionactivated) {
				ans = sendCommandAndReceiveAnswer("set,/par/sess/mode,off","DEACTIVATESESION"); //we turn off the session in the rx, only if it was inactive before reading time
				pass4 = !ans.isError;
			}
			if (!pass1 || !pass2 || !pass3 || !pass4)
				return null;
			String time = timeAns.answer;
			if (time == null) 
				return null;
			time = time.trim();
			return	time;
		}
		return null;
	}

	
	public boolean sessionStopFileAtTime(String time) {
		// The session is stopped and all sessions deactivated before job 0 is edited, then
		// re-enabled at the end; each command must succeed.
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("set,/par/sess/mode,off","SESS1"));
		commands.add(new ReceiverCommand("set,/par/sess/active,n","SESS2"));
		commands.add(new ReceiverCommand("set,/par/sess/job/0,{" + time + ",0,1,/dev/null}","SESS3"));
		// The escaped quotes produce \"\" inside the stored command, so at the set time logging
		// stops and note 0 is emptied, after which readNotes returns null.
		commands.add(new ReceiverCommand("set,/par/sess/cmds/0,\"dm,/cur/log\";set,/par/note/str/0,\\\"\\\"\"","SESS4"));
		commands.add(new ReceiverCommand("set,/par/sess/active/0,y","SESS5"));
		commands.add(new ReceiverCommand("set,/par/sess/mode,on","SESS6"));
		// This batch waits 3000 ms; the other session batches use the default wait.
		for (CommandAndAnswer c : sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]),"SESSION_STOP",3000)) {
			if (c.isError) 
				return false;
		}
		return true;
	}
	
	public boolean sessionStopPointAtTime(String time,String pointName) {
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("set,/par/sess/mode,off","SESS1"));
		commands.add(new ReceiverCommand("set,/par/sess/active,n","SESS2"));
		commands.add(new ReceiverCommand("set,/par/sess/job/0,{" + time + ",0,1,/dev/null}","SESS3"));
		commands.add(new ReceiverCommand("set,/par/sess/cmds/0,\"event,\\\"_SAV=" + pointName + "\\\";set,/par/note/str/0,\\\"\\\"\"","SESS4"));
		commands.add(new ReceiverCommand("set,/par/sess/active/0,y","SESS5"));
		commands.add(new ReceiverCommand("set,/par/sess/mode,on","SESS6"));
		for (CommandAndAnswer c : sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]),"SESSION_STOP")) {
			if (c.isError) 
				return false;
		}
		return true;
	}
	
	public boolean sessionStopRadioAtTime(String time, char port) {	
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("set,/par/sess/mode,off","SESS1"));
		commands.add(new ReceiverCommand("set,/par/sess/active,n","SESS2"));
		commands.add(new ReceiverCommand("set,/par/sess/job/1,{" + time + ",0,1,/dev/null}","SESS3"));
		commands.add(new ReceiverCommand("set,/par/sess/cmds/0,\"set,/par/modem/"+port+"/mode,off\"","SESS4"));
		commands.add(new ReceiverCommand("set,/par/sess/active/1,y","SESS5"));
		commands.add(new ReceiverCommand("set,/par/sess/mode,on","SESS6"));
		for (CommandAndAnswer c : sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]),"SESSION_STOP")) {
			if (c.isError) 
				return false;
		}
		return true;
	}

	/*
	 * Turns off the session mode and deactivates all stored sessions
	 */
	public boolean sessionClear() {
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("set,/par/sess/mode,off","SESS1"));
		commands.add(new ReceiverCommand("set,/par/sess/active,n","SESS2"));
		for (CommandAndAnswer c : sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]),"SESSION_STOP")) {
			if (c.isError) 
				return false;
		}
		return true;
	}
	
	/**
	 * Asks the receiver for the Bluetooth address of the currently paired modem
	 * 
	 * @return Bluetooth address of the paired modem, empty on error
	 */ 

	public String getCurrentPairedModemBluetoothAddress() {
		CommandAnswer c = sendCommandAndReceiveAnswer("print,/par/dev/blt/b/chan/curaddr","CURPAIREDHPT");
		if (c.isError)
			return "";
		return c.answer;
	}
	
	public String getPairedModemBluetoothAddress() {
		CommandAnswer c = sendCommandAndReceiveAnswer("print,/par/dev/blt/b/chan/addr","PAIREDHPT");
		if (c.isError)
			return "";
		return c.answer;
	}
	
	public boolean pairHPT(String btaddress) {
		CommandAnswer c = sendCommandAndReceiveAnswer("set,/par/dev/blt/b/chan/addr," + '"' + btaddress + '"',"PAIRHPT");
		return !c.isError;
	}
	
	public ThreadReturnValue _lock;
	public DeviceConnectionListener _unpair_listener;
	/**
	 * Waits up to 100000 ms for the worker thread; if it has not finished by then, the false
	 * default is returned. _lock and _unpair_listener are replaced on every call.
	 */
	public boolean unpairBluetoothModem(DeviceConnectionListener listener) {
		_lock = new ThreadReturnValue();
		_unpair_listener = listener;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				_lock.result = unpairBluetoothModemInThread(_unpair_listener);
				try {
					_lock.notify();
				}
				catch (IllegalMonitorStateException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
		try {
			t.join(100000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return _lock.result;
	}
	public ReceiverWorkThread _threadReceiverWork;
}
