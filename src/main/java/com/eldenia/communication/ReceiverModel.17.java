package com.eldenia.communication;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.ICoordinateToWGS84Convertor;
import com.eldenia.cs.IToCWSConverter;
import com.eldenia.cs.IWGS84ToNAD83Converter;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;

public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements DeviceConnectionListener,ReadCoordinateSystemInfoListener, CommunicationInterface, MapCurrentPositionListener
{
	/**
	 * While this is null, the listener and converter setters do nothing and the getters return
	 * null.
	 */
	public ReceiverWorkThread						_threadReceiverWork				= null;

	/**
	 * Returns null when the receiver answers with an error.
	 */
	public double[] getSpectrumSteps()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("print,/par/spectr/curstep", "SPECTSTEPS");

		if(ca.isError)
		{
			return null;
		}

		String s = ca.answer;
		s = s.replace("{", "");
		s = s.replace("}", "");

		// Example: "{1.5,2,x}" gives 1.5, 2.0 and NaN. An empty answer gives a one-element array
		// holding NaN.
		String[] tmp = s.split("\\,");

		double[] result = new double[tmp.length];

		for(int i = 0; i < tmp.length; i++)
		{
			try
			{
				result[i] = Double.parseDouble(tmp[i].trim());
			}
			catch(NumberFormatException e)
			{
				// An entry that cannot be parsed becomes NaN, so the array keeps one slot per
				// comma-separated token.
				result[i] = Double.NaN;
			}
		}

		return result;
	}

	public boolean setSpectrumOut(String[] freqsStringsTab)
	{
		String s = "set,/par/spectr/out,{";

		for(int i = 0; i < freqsStringsTab.length; i++)
		{
			if(i > 0)
				s += ",";
			// Example: {"a","b"} gives "set,/par/spectr/out,{a,b}". An empty array sends "{}".
			s += freqsStringsTab[i];
		}

		s += "}";

		CommandAnswer ca = sendCommandAndReceiveAnswer(s, "SETSPECTOUTS");
		return !ca.isError;
	}

	public boolean requestSpectrum()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("em,,jps/Sp", "EMSP");
		return !ca.isError;
	}

	public void setUHFSpectrumListener(UHFSpectrumListener aListener)
	{
		if(_threadReceiverWork != null)
		{
			_threadReceiverWork.setUHFSpectrumListener(aListener);
		}
	}

	public boolean askUHFSpectrum(char AIMPort, int freq)
	{
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		// The scan settings are sent first and "mode,scan" last. An error in any answer fails the
		// whole call.
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/uhf/scan/mode,rssi", "UHFSPEC_RSSI"));
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/uhf/link/freq," + freq, "UHFSPEC_FREQ"));
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/uhf/scan/timeout,1500", "UHFSPEC_TIMEOUT"));
		commands.add(new ReceiverCommand("em,,jps/ms", "UHFSPEC_EM"));
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/mode,scan", "UHFSPEC_SCAN"));

		ArrayList<CommandAndAnswer> answers = this.sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[] {}), "UHFSPEC");

		for(CommandAndAnswer ca : answers)
		{
			if(ca.isError)
			{
				return false;
			}
		}

		return true;
	}

	public boolean startUHFSpectrumScan(char AIMPort, int freq, int freq2, int step)
	{
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

		// The same order applies as in askUHFSpectrum, with start, stop and step added before the
		// timeout.
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/uhf/scan/mode,scan", "UHFSPEC_SCAN"));
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/uhf/scan/freq/start," + freq, "UHFSPEC_FREQ1"));
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/uhf/scan/freq/stop," + freq2, "UHFSPEC_FREQ2"));
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/uhf/scan/freq/step," + step, "UHFSPEC_STEP"));
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/uhf/scan/timeout,1500", "UHFSPEC_TIMEOUT"));
		commands.add(new ReceiverCommand("em,,jps/ms", "UHFSPEC_EM"));
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/mode,scan", "UHFSPEC_SCAN"));

		ArrayList<CommandAndAnswer> answers = this.sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[] {}), "UHFSPEC");

		for(CommandAndAnswer ca : answers)
		{
			if(ca.isError)
			{
				return false;
			}
		}

		return true;
	}

	public boolean stopUHFSpectrum(char AIMPort)
	{
		// Both commands are always sent, even if turning the modem off fails. The result is true
		// only if both succeed.
		boolean isOK = this.setModemMode(AIMPort, "off");
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("dm,,jps/ms", "UHFSPEC_DM");
		return isOK && !ca.isError;
	}

	public static enum V6State
	{
		ERROR, V6_403_OK, V6_OK, V4_OK, V6_INCOMPATIBLE_HARDWARE
	}

	public int getL1Center()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("print,/par/l1center/frq", "L1CENTER");
		if(ca.isError)
		{
			return 0;
		}

		try
		{
			// Returns 0 for both an error answer and a non-numeric value, so 0 cannot be told
			// apart from a failure.
			return Integer.parseInt(ca.answer);
		}
		catch(NumberFormatException e)
		{
			//TODO: LOG wrong L1CENTER
		}

		return 0;
	}

	public boolean setL1Center(int frequency)
	{
		/************* set, /par/l1center/frq, 123456 ***************/
		CommandAnswer ca = this.sendCommandAndReceiveAnswer(String.format("set,/par/l1center/frq,%d", frequency), "SETL1CENTER");

		return !ca.isError;
	}

	public SurveySettingFromReceiver getSurveySettingFromReceiver()
	{
		SurveySettingFromReceiver survey = new SurveySettingFromReceiver();
		// When not working, no commands are sent and every field keeps its default.
		survey.isConnected = this.isWorking();
		if(survey.isConnected)
		{
			ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

			commands.add(new ReceiverCommand("print,/par/pos/pd/mode", "RTKMODE"));
			commands.add(new ReceiverCommand("print,/par/pos/pd/textr", "TEXTR"));
			commands.add(new ReceiverCommand("print,/par/ant/curinp", "CURINP"));
			commands.add(new ReceiverCommand("print,/par/opts/_RAW/cur", "MAXLOGRATE"));
			commands.add(new ReceiverCommand("print,/par/out/elm/cur/term", "ELM"));
			commands.add(new ReceiverCommand("print,/par/pos/mode/wd", "ISWDENABLE"));
			commands.add(new ReceiverCommand("print,/par/pos/pd/multirtk", "ISMUTIRTK"));
			commands.add(new ReceiverCommand("print,/par/pos/pd/ver", "IS_V6"));
			commands.add(new ReceiverCommand("print,/par/pos/pd/mrtk", "MRTKCOUNT"));
			commands.add(new ReceiverCommand("print,/par/imu/mode", "IMUMODE"));
			
			String V6Ver = "";
			boolean bV6VerIsError = false;

			ArrayList<CommandAndAnswer> answers = this.sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[] {}), "RECSET");

			for(CommandAndAnswer ca : answers)
			{
				if(ca._prefix.equals("RTKMODE"))
				{
					survey.RTKComputationMode = ca.isError ? "" : ca._answer;
				}

				if(ca._prefix.equals("TEXTR"))
				{
					// Reset before parsing, so an error answer or an unparsable value leaves 0.
					survey.RTKExtrapTime = 0;
					if(!ca.isError)
					{
						try
						{
							survey.RTKExtrapTime = Double.parseDouble(ca._answer);
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
					}
				}

				if(ca._prefix.equals("CURINP"))
				{
					survey.antennaInput = ca.isError ? "" : ca._answer;
				}

				if(ca._prefix.equals("MAXLOGRATE"))
				{
					// -1 marks an unknown rate, whether from an error answer or an unparsable
					// value.
					survey.maximumLogFileRate = -1;
					if(!ca.isError)
					{
						try
						{
							survey.maximumLogFileRate = Integer.parseInt(ca._answer);
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
					}
				}

				if(ca._prefix.equals("ELM"))
				{
					survey.elevationMask = 0;

					if(!ca.isError)
					{
						try
						{
							survey.elevationMask = Integer.parseInt(ca._answer);
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
					}
				}

				if(ca._prefix.equals("ISWDENABLE"))
				{
					// Only the exact trimmed answer "on" counts as enabled. An error gives false.
					survey.WDEnability = ca.isError ? false : ca._answer.trim().equals("on");
				}

				if(ca._prefix.equals("ISMUTIRTK"))
				{
					survey.isMultiRTKOn = ca.isError ? false : (ca._answer.trim().equals("on"));
				}
				
				if(ca._prefix.equals("IS_V6"))
				{
					// Only stored here; it is combined with the MRTKCOUNT answer below.
					V6Ver = ca._answer;
					bV6VerIsError = ca.isError;
				}
				
				if(ca._prefix.equals("MRTKCOUNT"))
				{
					// Depends on the IS_V6 answer being met earlier in this loop. If MRTKCOUNT
					// comes first, processV6Answer gets the empty version string and no error
					// flag.
					survey.V6 = processV6Answer(bV6VerIsError, V6Ver, ca.isError, ca._answer);
				}
				
				if(ca._prefix.equals("IMUMODE"))
				{
					survey.imuMode = ca.isError ? "" : ca._answer.trim();
				}

			}
		}

		return survey;
	}

	public boolean setDoubleCheck(boolean enable)
	{
		/*********** set,pos/pd/dblchk, on ********************************/
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("set,pos/pd/dblchk," + (enable ? "on" : "off"), "DBLCHK");
		return !ca.isError;
	}

	public int getProcessorLoadShort()
	{
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,load", "LOAD");

		if(ca.isError)
		{
			// error
			return 0;
		}

		// Example: from "LOAD,37,12" this returns 37. A missing "LOAD," tag, a missing following
		// comma or a non-numeric value all give 0.
		int indexOfLOAD = ca.answer.indexOf("LOAD,");

		if(indexOfLOAD == -1)
		{
			return 0;
		}

		indexOfLOAD += 5;

		int indexOfComma = ca.answer.indexOf(',', indexOfLOAD);
		if(indexOfComma == -1)
		{
			return 0;
		}

		String loadString = ca.answer.substring(indexOfLOAD, indexOfComma);

		try
		{
			return Integer.parseInt(loadString);
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}

	public String[] getProcessorLoadFull()
	{
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,load", "LOAD");

		if(ca.isError)
		{
			// error
			return null;
		}

		// Splitting on "}," and then stripping braces turns "{a,b},{c,d}" into "a,b" and "c,d".
		String[] tokens = ca.answer.split("\\},");

		for(int i = 0; i < tokens.length; i++)
		{
			tokens[i] = tokens[i].replace("{", "");
			tokens[i] = tokens[i].replace("}", "");
		}

		return tokens;
	}

	public static enum RTPKAvailability
	{
		NO, OAF, OK
	}

	public RTPKAvailability hasRTPK()
	{
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/rtpk/job", "RTPK");

		// Any non-error answer to the job query counts as available. Otherwise an answer
		// containing "disable" maps to OAF, and anything else maps to NO.
		if(ca != null && !ca.isError)
		{
			return RTPKAvailability.OK;
		}

		int oafIndex = ca.answer.indexOf("disable");

		if(oafIndex != -1)
		{
			return RTPKAvailability.OAF;
		}

		return RTPKAvailability.NO;

	}

	public int getRTPKJobNumber()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("print,/par/rtpk/job", "RTPKJOB");

		if(ca != null && !ca.isError)
		{
			String answer = ca.answer.trim();

			// -2 is returned both for an error answer and for a non-numeric job.
			int job = -2;

			try
			{
				job = Integer.parseInt(answer);
			}
			catch(NumberFormatException e)
			{
				return -2;
			}

			return job;
		}

		return -2;
	}

	public String getRTPKState()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("print,/par/rtpk/state", "RTPKSTATE");

		if(ca.isError)
		{
			return "";
		}

		return ca.answer;
	}

	public int getRTPKError()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("print,/par/rtpk/last/error", "RTPKERROR");

		if(!ca.isError)
		{
			try
			{
				// -1 is returned for both an error answer and a non-numeric value.
				int job = Integer.parseInt(ca.answer);
				return job;
			}
			catch(NumberFormatException e)
			{
				return -1;
			}
		}
		return -1;
	}

	public int startRTPKProcess()
	{
		// -2 from getRTPKJobNumber is reported to the caller as -1.
		int job = this.getRTPKJobNumber();
		if(job == -2)
			return -1;

		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

		commands.add(new ReceiverCommand("set,/par/rtpk/file,/cur/file/b", "RTPKFILE"));
		commands.add(new ReceiverCommand("set,/par/rtpk/job," + job, "RTPKJOB"));

		ArrayList<CommandAndAnswer> answers = this.sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[] {}), "RTPKSTART");

		for(CommandAndAnswer ca : answers)
		{
			if(ca.isError)
			{
				// Only an error on one of these prefixes makes the start fail.
				if(ca._prefix.equals("RTPKEM") || ca._prefix.equals("RTPKJOB") || ca._prefix.equals("RTPKFILE") || ca._prefix.equals("RTPKOUT"))
				{
					return -1;
				}
			}

		}
		// Polls the state for up to 2000 ms and returns the job number whether or not "running"
		// was seen.
		long start = System.currentTimeMillis();
		// wait for RTPK in running state;
		while(System.currentTimeMillis() - start < 2000 && !this.getRTPKState().equals("running"))
		{
		}

		return job;

	}

	public String downloadRTPKLastFile(boolean removeOnDownloading)
	{
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/rtpk/last/report", "RTPKLF");

		if(!ca.isError)
		{
			String lastFileName = ca.answer;

			// An empty report name is returned as the same text as an error answer from the
			// receiver.
			if(lastFileName == null || lastFileName.length() == 0)
				return "no last report";

			lastFileName = ca.answer;

			ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

			commands.add(new ReceiverCommand("get,/log/" + lastFileName + ":{,256,,,-257}", "MY_ID"));

			if(removeOnDownloading)
				commands.add(new ReceiverCommand("remove,/log/" + lastFileName, "REMOVERTPK"));

			ArrayList<CommandAndAnswer> answers = this.sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[] {}), "INFO");

			if(answers == null || answers.size() == 0 || answers.get(0) == null)
				return null;

			boolean isError = answers.get(0).isError;

			String answer = answers.get(0)._answer;

			if(answer == null)
				return null;

			// Keeps the text up to and including the last "}" that is followed by a newline, then
			// trims it. When no such brace is found after position 0, the whole answer is kept.
			int indexOfHesh = answer.lastIndexOf("}\n");

			if(indexOfHesh > 0)
			{
				answer = answer.substring(0, indexOfHesh + 1);
			}

			answer = answer.trim();

			return answer;
		}
		return "no last report";
	}

	public boolean stopRTPK()
	{
		return this.stopReceiverFile();
	}

	public int getRTPKEpochCount()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("print,/par/out/epochs/cur/file/b", "EPOCHCOUNT");

		if(ca != null && !ca.isError)
		{
			String answer = ca.answer.trim();

			int job = -1;

			try
			{
				// -1 is returned for both an error answer and a non-numeric count.
				job = Integer.parseInt(answer);
			}
			catch(NumberFormatException e)
			{
				return -1;
			}

			return job;
		}

		return -1;
	}

	public String getSignals()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("print,/par/lock/sig:on", "SIGNALS");
		if(ca.isError)
			return "";
		return ca.answer;
	}

	public String getSignalsAvailability()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("list,/par/lock/sig:on", "SIGNALS");
		if(ca.isError)
			return "";
		return ca.answer;
	}

	public int setSignal(String identifer, String signalName, boolean on)
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("set,/par/lock/sig/" + identifer + "/" + signalName + "," + (on ? "y" : "n"), "SETSIGNAL");

		// The "option disabled" text is checked before the error flag, so it takes precedence.
		// Return values are -1 for option disabled, 0 for other errors and 1 for success.
		if(ca.answer.indexOf(",option disabled") != -1)
			return -1;

		if(ca.isError)
		{
			return 0;
		}

		return 1;

	}

	public boolean enableNMEAMessagesOnCurTerm()
	{
		// The empty port puts the port field of the em command out of use. messagePeriod is not
		// part of the command string.
		return this.enableNMEAMessages("", "GGA,GSA,GST,GSV,RMC,VTG,ZDA", 1.0);
	}

	public boolean enableNMEAMessages(String port, String NMEASet, double messagePeriod)
	{
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

		// Example: port "" and set "GGA,RMC" send "em,,nmea/{GGA,RMC}". Only the first answer
		// decides the result.
		commands.add(new ReceiverCommand("em," + port + ",nmea/{" + NMEASet + "}", "NMEA1"));

		ArrayList<CommandAndAnswer> answers = this.sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[] {}), "NMEAALL");

		if(answers.size() > 0 && !answers.get(0).isError)
			return true;
		return false;

	}

	public boolean disableNMEAMessages(String port, String NMEASet)
	{
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

		// Same format as enableNMEAMessages, using "dm" in place of "em".
		commands.add(new ReceiverCommand("dm," + port + ",nmea/{" + NMEASet + "}", "NMEA2"));

		ArrayList<CommandAndAnswer> answers = this.sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[] {}), "NMEAALL");

		if(answers.size() > 0 && !answers.get(0).isError)
			return true;

		return false;
	}
	
	public void setCoordinateToWGS84Convertor(ICoordinateToWGS84Convertor aCoordinateConvertorToWGS84)
	{
		if(_threadReceiverWork != null)
		{
			_threadReceiverWork.setCoordinateToWGS84Convertor(aCoordinateConvertorToWGS84);
			// Coordinate system info is requested only when a non-null convertor is set on an
			// existing work thread.
			if(aCoordinateConvertorToWGS84!=null)
			{
				getCoordinateSystemInfo();
			}
		}
	}
	public ICoordinateToWGS84Convertor getCoordinateToWGS84Converter()
	{
		if(_threadReceiverWork!=null)
		{
			return _threadReceiverWork._coordinateToWGS84Convertor;
		}
		return null;
	}
	
	public void setWGS84ToNAD83Converter(IWGS84ToNAD83Converter aWGS84ToNad83Converter)
	{
		if(_threadReceiverWork != null)
		{
			_threadReceiverWork._wgs84tonad83 = aWGS84ToNad83Converter;
		}
	}
	
	public void setToCWSConverter(IToCWSConverter aToCWSConverter)
	{
		if(_threadReceiverWork != null)
		{
			_threadReceiverWork.setToCWSConverter(aToCWSConverter);
		}
	}

	public IToCWSConverter getToCWSConverter()
	{
		if(_threadReceiverWork != null)
		{
			return _threadReceiverWork.getToCWSConverter();
		}
		return null;
	}
	
	public void setWgs84ToNad83Converter(IWGS84ToNAD83Converter aWGS84ToNad83Converter)
  {
    if(_threadReceiverWork != null)
    {
      _threadReceiverWork.setWgs84ToNad83Converter(aWGS84ToNad83Converter);
    }
  }
	public String getReferenceFrame()
	{
		if(_threadReceiverWork!=null)
		{
			_threadReceiverWork.getReferenceFrame();
		}
		return "";
	}
	public CSGUID getRTCM3CSID()
	{
			if(_threadReceiverWork!=null)
			{
				_threadReceiverWork.getReferenceFrame();
			}
		return new CSGUID(CSGUID.WGS84GUID());
	}
	public CSGUID getCWSID()
	{
			if(_threadReceiverWork!=null)
			{
				_threadReceiverWork.getCWSID();
			}
		return new CSGUID(CSGUID.WGS84GUID());
	}

	public static String AIMPortToString(char aimport)
	{
		switch(aimport)
		{
			case 'H':
				return "blt/a";
			case 'P':
				return "tcpcl/a";
			case 'U':
				return "usb/a";
			case 'i':
				return "mdm/a";
			case 'A':
				return "tcp/a";
			case 'B':
				return "tcp/b";
			case 'C':
				return "tcp/c";
			case 'D':
				return "tcp/d";
			case 'a':
				return "ser/a";
			case 'b':
				return "ser/b";
			case 'c':
				return "ser/c";
			case 'd':
				return "ser/d";
			// An unmapped port letter gives an empty string.
			default:
				return "";
		}
	}

	// rotates the low byte of the checksum left by two bits
	public byte RotLeft(int chk)
	{
		// Only a true two-bit rotation of one byte when chk is within 0..255; higher bits would be
		// shifted into the result by chk >> 6. Example: 0x81 becomes 0x06.
		return (byte) ((chk >> 6 | chk << 2) & 0xff);
	}

	public String isOnOff(boolean b)
	{
		return b ? "on" : "off";
	}

	public boolean stopIMUSurveySwingAuto()
	{
		return true;
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// T is inferred as an unchecked type at the call site, so the original checked exception
		// is thrown unwrapped. The method never returns; the RuntimeException return type lets a
		// caller write "throw rethrow(e);".
		throw (T) thrown;
	}

	public static enum WiFiSetupResult
	{
		OK, ERROR, ADDR_ERR, MASK_ERR, GW_ERR, CLIENT_ERR, SERVER_ERR, SSID_ERR, MODE_ERR, WPA_ERR, WEP_ERR
	}

	public static enum ECommandResult
	{
		OK, ERROR, OPTIONS
	}

	public static enum ESetupUHFResult
	{
		OK, WRONG_DATA, CANT_START_CONFIGURE, WRONG_CSIGN, WRONG_FREQ, WRONG_POWER, WRONG_PROTOCOL, WRONG_MODULATION, WRONG_SIMPLEX_PARAMS, WRONG_TRANSPARENT_PARAMS, WRONG_SATEL_PARAMS, WRONG_TRIMTALK_PARAMS, WRONG_TT450S_PARAMS, WRONG_TRIMMARK2_PARAMS, WRONG_TRIMMARK3_PARAMS, WRONG_SET_UHF_MODE, WRONG_REPEATER
	}

	public class ThreadReturnValue
	{
		public boolean	result			= false;
		public String	resultString	= "";
	}

	public static enum EConnectionQuality
	{
		CONNECTION_OK, CONNECTION_RECONNECT, CONNECTION_LOW_SIGNAL, CONNECTION_DISCONNECTED
	}

	public class ReceiverCommand
	{
		public String	command;
		public String	prefix;

		public ReceiverCommand(String command, String prefix)
		{
			this.command = command;
			this.prefix = prefix;
		}
	}

	public class CommandAnswer
	{
		public String	answer;
		public boolean	isError;

		public CommandAnswer(String answer, boolean isError)
		{
			this.answer = answer;
			this.isError = isError;
		}
	}

	public static enum SurveyingDevice
	{
		GNSS_RECEIVER, TS
	}

	public static enum EEnableMessages
	{
		EM_NOTHING, EM_SATELLITES, EM_MESSAGES_STATUS_BAR, EM_MESSAGES_STATUS_BAR_VRS, EM_MESSAGES_STAKEOUT, EM_MESSAGES_STAKEOUT_VRS, EM_CALIBRATION, EM_GGA, EM_SC, EM_QUATTRO
	}
	
}
