package com.eldenia.communication;

import com.eldenia.communication.CorrectionSourceData.CorrectionSource;
import com.eldenia.communication.receivermessages.ReceiverMessage_LH;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;

/**
 * Receiver model that reads and sets receiver parameters through text commands ("print,<path>" or
 * "set,<path>,<value>"), each tagged with a prefix that names its answer.
 */
public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements DeviceConnectionListener, ReadCoordinateSystemInfoListener, CommunicationInterface, MapCurrentPositionListener
{
	public ReceiverWorkThread      _threadReceiverWork;
	//-----------------------------------------------------------------------------------
	
	

	
	
	public class ReceiverCommand
	{
		public String command;
		public String prefix;
		
		public ReceiverCommand(String command, String prefix)
		{
			this.command = command;
			this.prefix = prefix;
		}
	}
	public class CommandAnswer
	{
		public boolean isError;
		public String answer;
		
		public CommandAnswer(String answer, boolean isError)
		{
			this.answer = answer;
			this.isError = isError;
		}
	}
	
	public CorrectionSourceData getCorrectionSourceRover()
	{
		CorrectionSourceData ddata = new CorrectionSourceData();
		
		CommandAnswer DS_MODE = sendCommandAndReceiveAnswer("print,/par/pos/mode/cur", "DS_MODE");
		// Only the position modes "pd", "pf" and "cd" (after trimming) count as corrected. Any
		// other mode, or a failed query, returns STANDALONE without any further commands.
		if(DS_MODE.isError == true || !(DS_MODE.answer.trim().equals("pd") || DS_MODE.answer.trim().equals("pf") || DS_MODE.answer.trim().equals("cd")))
		{
			ddata.source = CorrectionSource.STANDALONE;
			return ddata;
		}
		
		CommandAnswer DS_RMODE = sendCommandAndReceiveAnswer("print,/par/rover/mode:on", "DS_RMODE");
		// The rover mode answer must contain at least one "=on" entry; otherwise the rover is
		// reported as STANDALONE.
		if(DS_RMODE.isError == true ||  DS_RMODE.answer.indexOf("=on") == -1)
		{
			ddata.source = CorrectionSource.STANDALONE; //rover mode must be on
			return ddata;
		}

		// Each flag is matched on its own. "rtcm=on" is not found inside "rtcm3=on" because the
		// "3" sits between, so rtcm and rtcm3 can both be true.
		boolean b_rtcm = DS_RMODE.answer.indexOf("rtcm=on") != -1;
		boolean b_rtcm3 = DS_RMODE.answer.indexOf("rtcm3=on") != -1;
		boolean b_cmr = DS_RMODE.answer.indexOf("cmr=on") != -1;
		boolean b_jps = DS_RMODE.answer.indexOf("jps=on") != -1;

		// Priority when several are on: rtcm3, then cmr, then rtcm, then jps. With none on, the
		// type is an empty string.
		if(b_rtcm3) //Rtcm3 prior
			ddata.correctiontype = "rtcm3";
		else if(b_cmr)
			ddata.correctiontype = "cmr";
		else if(b_rtcm) //Rtcm second
			ddata.correctiontype = "rtcm";
		else if(b_jps)
			ddata.correctiontype = "jps";
		else
			ddata.correctiontype = "";
		
		// From here on, every check runs only while source is still UNKNOWN, so the first match
		// wins. Because "auto" passes the UHF test first, the FH branch takes effect only for
		// "fh".
		if(isTriumph2())
		{
			//Check for B port
			CommandAnswer MODEM_B = sendCommandAndReceiveAnswer("print,/par/modem/b/mode", "MODEM_B");
			if(MODEM_B.isError == false && (MODEM_B.answer.equals("uhf") || MODEM_B.answer.equals("auto")))
			{
				ddata.source = CorrectionSource.UHFRADIO;
				ddata.port = "dev/blt/b";
				ddata.modem = "b";
			}
			if(ddata.source == CorrectionSource.UNKNOWN && MODEM_B.isError == false && (MODEM_B.answer.equals("fh") || MODEM_B.answer.equals("auto")))
			{
				ddata.source = CorrectionSource.FHRADIO;
				ddata.port = "dev/blt/b";
				ddata.modem = "b";
			}
		}
		
		// For these models, the mode comes from modem C. A modem A answer that is non-empty and
		// not "off" replaces it.
		if(isTriumph1() || isSigma() || isOmega() || isTriumph3())
		{
			CommandAnswer MODEM_C = sendCommandAndReceiveAnswer("print,/par/modem/c/mode", "MODEM_C");
			String mode = "";
			if(MODEM_C.isError == false)
				mode = MODEM_C.answer;
			if(isOmega() && isTriumph3())
			{
				CommandAnswer MODEM_A = sendCommandAndReceiveAnswer("print,/par/modem/a/mode", "MODEM_A");
				if(MODEM_A.isError == false && MODEM_A.answer != null && MODEM_A.answer.length() > 0 && !MODEM_A.answer.equals("off"))
					mode = MODEM_A.answer;
			}
			
			if(mode.equals("uhf") || mode.equals("auto"))
			{
				ddata.source = CorrectionSource.UHFRADIO;
				ddata.port = UHF();
				ddata.modem = "a";
				// Modem letter: "a" for Omega or Triumph3, "b" for Sigma, "c" for the rest.
				if(isOmega() == false && isTriumph3() == false)
					ddata.modem = isSigma() ? "b" : "c";
				
			}
			if(ddata.source == CorrectionSource.UNKNOWN &&  (mode.equals("fh") || mode.equals("auto")))
			{
				ddata.source = CorrectionSource.FHRADIO;
				ddata.port = UHF();
				ddata.modem = "a";
				if(isOmega() == false && isTriumph3() == false)
					ddata.modem = isSigma() ? "b" : "c";
			}
			if(ddata.source == CorrectionSource.UNKNOWN && (mode.equals("master") || mode.equals("slave")))
			{
				ddata.source = CorrectionSource.GSM;
				ddata.port = GSM();
				ddata.modem = "c";
			}
			// For GPRS, the TCP client mode is kept in internetSource. getCorrectionInfo uses it
			// to choose between the "rcv" and "ntrip" queries.
			if(ddata.source == CorrectionSource.UNKNOWN && (mode.equals("gprs") || mode.equals("cdma")))
			{
				ddata.source = CorrectionSource.GPRS;
				ddata.port = GSM();
				ddata.modem = "c";
				
				CommandAnswer TPCLMODE = sendCommandAndReceiveAnswer("print,/par/net/tcpcl/mode", "TCPCLMODE");
				if(TPCLMODE.isError == false)
					ddata.internetSource = TPCLMODE.answer;
			}
	
			// A radio found on modem D, or on modem B below, returns at once, so the TCP client
			// check at the end is skipped.
			if(ddata.source == CorrectionSource.UNKNOWN) //check for D
			{
				CommandAnswer MODEM_D = sendCommandAndReceiveAnswer("print,/par/modem/d/mode", "MODEM_D");
				if(MODEM_D.isError == false && (MODEM_D.answer.equals("uhf") || MODEM_D.answer.equals("auto")))
				{
					ddata.source = CorrectionSource.UHFRADIO;
					ddata.port = isTriumph1() ? "dev/blt/b" : "dev/ser/d";
					ddata.modem = "d";
					return ddata;
				}
				if(ddata.source == CorrectionSource.UNKNOWN && MODEM_D.isError == false && (MODEM_D.answer.equals("fh") || MODEM_D.answer.equals("auto")))
				{
					ddata.source = CorrectionSource.FHRADIO;
					ddata.port = isTriumph1() ? "dev/blt/b" : "dev/ser/d";
					ddata.modem = "d";
					return ddata;		
				}
			}

			if(ddata.source == CorrectionSource.UNKNOWN) //check for B
			{
				CommandAnswer MODEM_B = sendCommandAndReceiveAnswer("print,/par/modem/b/mode", "MODEM_B");
				if(MODEM_B.isError == false && (MODEM_B.answer.equals("uhf") || MODEM_B.answer.equals("auto")))
				{
					ddata.source = CorrectionSource.FHRADIO;
					ddata.port = "dev/ser/b";
					ddata.modem = "b";
					return ddata;
				}
				if(ddata.source == CorrectionSource.UNKNOWN && MODEM_B.isError == false && (MODEM_B.answer.equals("fh") || MODEM_B.answer.equals("auto")))
				{
					ddata.source = CorrectionSource.FHRADIO;
					ddata.port = "dev/ser/b";
					ddata.modem = "b";
					return ddata;		
				}
			}
			
			if(ddata.source == CorrectionSource.UNKNOWN) //check for B
			{
				CommandAnswer PORT_SER_B = sendCommandAndReceiveAnswer("print,/par/dev/ser/b/imode", "PORT_SER_B");
				if((PORT_SER_B.isError == false && PORT_SER_B.answer.indexOf("rtcm") != -1) || PORT_SER_B.answer.indexOf("cmr") != -1)
				{
					ddata.source = CorrectionSource.GENERIC_RADIO;
					ddata.port = "dev/ser/b";
					ddata.modem = "d";

					// rtcm3 is tested before rtcm because "rtcm" is a substring of "rtcm3".
					if(PORT_SER_B.answer.indexOf("rtcm3") != -1)
						ddata.correctiontype = "rtcm3";
					else if(PORT_SER_B.answer.indexOf("rtcm") != -1)
						ddata.correctiontype = "rtcm";
					else if(PORT_SER_B.answer.indexOf("cmr") != -1)
						ddata.correctiontype = "cmr";
					return ddata;
				}
				if(ddata.source == CorrectionSource.UNKNOWN)
				{			
					CommandAnswer PORT_BLT_B = sendCommandAndReceiveAnswer("print,/par/dev/blt/b/imode", "PORT_BLT_B");
					if((PORT_BLT_B.isError == false && PORT_BLT_B.answer.indexOf("rtcm") != -1) || PORT_BLT_B.answer.indexOf("cmr") != -1)
					{
						ddata.source = CorrectionSource.GENERIC_RADIO;
						ddata.port = "dev/blt/b";
						ddata.modem = "b";

						if(PORT_BLT_B.answer.indexOf("rtcm3") != -1)
							ddata.correctiontype = "rtcm3";
						else if(PORT_BLT_B.answer.indexOf("rtcm") != -1)
							ddata.correctiontype = "rtcm";
						else if(PORT_BLT_B.answer.indexOf("cmr") != -1)
							ddata.correctiontype = "cmr";
						return ddata;
					}
				}
			}
		}
		// Runs for every model while no source has been found. A WLAN mode of "on" gives WIFI; any
		// other answer gives LAN.
		if(ddata.source == CorrectionSource.UNKNOWN) //check for TCP client
		{
			CommandAnswer PORT_TCP_CL = sendCommandAndReceiveAnswer("print,/par/dev/tcpcl/a/imode", "PORT_TCP_CL");
			if((PORT_TCP_CL.isError == false && PORT_TCP_CL.answer.indexOf("rtcm") != -1) || PORT_TCP_CL.answer.indexOf("cmr") != -1)
			{
				CommandAnswer WLAN = sendCommandAndReceiveAnswer("print,/par/net/wlan/mode", "WLAN");
				ddata.source = (WLAN.answer.equals("on")) ? CorrectionSource.WIFI : CorrectionSource.LAN;
				
				CommandAnswer TPCLMODE = sendCommandAndReceiveAnswer("print,/par/net/tcpcl/mode", "TCPCLMODE");
				if(TPCLMODE.isError == false)
					ddata.internetSource = TPCLMODE.answer;
	
				ddata.port = "dev/tcpcl/a";
				ddata.modem = "w";
				
				if(PORT_TCP_CL.answer.indexOf("rtcm3") != -1)
					ddata.correctiontype = "rtcm3";
				else if(PORT_TCP_CL.answer.indexOf("rtcm") != -1)
					ddata.correctiontype = "rtcm";
				else if(PORT_TCP_CL.answer.indexOf("cmr") != -1)
					ddata.correctiontype = "cmr";
			}
		}
		// When nothing matched, source keeps the value it had when the object was created.
		return ddata;
	}

	/**
	 * Get correction sources info (command list)
	 * Returns an empty array when c is null.
	 * */
	public String[] getCorrectionInfo(CorrectionSourceData c)
	{
		if(c == null )
			return new String[0];
		
		// Command order fixes answer order. Entry i of the result is "PREFIX:value" for command i,
		// or just "PREFIX:" when that command failed.
		ArrayList<ReceiverCommand> listcmd = new ArrayList<ReceiverCommand>();
		
		// Every modem-based source reports the mode, state and error of its own modem letter.
		if(c.source == CorrectionSource.UHFRADIO || c.source == CorrectionSource.FHRADIO || c.source == CorrectionSource.GSM || c.source == CorrectionSource.GPRS)
		{
			listcmd.add(new ReceiverCommand("print," + "/par/modem/" + c.modem + "/curmode", "MODEM_MODE"));
			listcmd.add(new ReceiverCommand("print," + "/par/modem/" + c.modem + "/state", "MODEM_STATE"));
			listcmd.add(new ReceiverCommand("print," + "/par/modem/" + c.modem + "/err", "MODEM_ERR"));
		}
		if(c.source == CorrectionSource.GSM || c.source == CorrectionSource.GPRS)
		{
			// Cell coverage and signal quality are always read from modem c, whatever c.modem
			// holds.
			listcmd.add(new ReceiverCommand("print,/par/modem/c/inf/cell/cover", "GSM_COVER"));
			listcmd.add(new ReceiverCommand("print,/par/modem/c/inf/cell/sq", "GSM_SQ"));
		}
		if(c.source == CorrectionSource.GPRS)
		{
			listcmd.add(new ReceiverCommand("print,/par/net/ppp/state", "PPP_STATE"));
			listcmd.add(new ReceiverCommand("print,/par/net/ppp/err", "PPP_ERR"));
			listcmd.add(new ReceiverCommand("print,/par/net/stat/if/ppp0/addr", "PPP_ADR"));
		}
		if(c.source == CorrectionSource.WIFI)
		{
			listcmd.add(new ReceiverCommand("print,/par/net/wlan/ap/rssi", "WLAN_RSSI"));
			listcmd.add(new ReceiverCommand("print,/par/net/wlan/state", "WLAN_STATE"));
			listcmd.add(new ReceiverCommand("print,/par/net/wlan/error", "WLAN_ERR"));
			listcmd.add(new ReceiverCommand("print,/par/net/stat/if/wlan0/addr", "WLAN_ADDR"));
			listcmd.add(new ReceiverCommand("print,/par/net/stat/if/wlan0/data/ibytes", "WLAN_IBYTES"));
			listcmd.add(new ReceiverCommand("print,/par/net/stat/if/wlan0/data/obytes", "WLAN_OBYTES"));
		}
		if(c.source == CorrectionSource.LAN)
		{
			listcmd.add(new ReceiverCommand("print,/par/net/stat/if/eth0/addr", "LANIP") );
			listcmd.add(new ReceiverCommand("print,/par/net/stat/if/eth0/data/ibytes", "LAN_IBYTES") );
			listcmd.add(new ReceiverCommand("print,/par/net/stat/if/eth0/data/obytes", "LAN_OBYTES") );
		}
		if(c.source == CorrectionSource.GPRS || c.source == CorrectionSource.WIFI || c.source == CorrectionSource.LAN)
		{
			listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/mode", "TCPCL_MODE"));
			listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/state", "TCPCL_STATE"));
			listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/error", "TCPCL_ERR"));
		}
		
		// Rover queries cover receive-link quality. internetSource is consulted only when the
		// source is not a UHF or FH radio.
		if(c.isBase == false) //send command for rover
		{
			if(c.source == CorrectionSource.UHFRADIO)
			{
				listcmd.add(new ReceiverCommand("print,/par/modem/" + c.modem + "/uhf/inf/link/rx/rssi", "UHF_RSSI"));
				listcmd.add(new ReceiverCommand("print,/par/modem/" + c.modem + "/uhf/inf/link/rx/ber", "UHF_BER"));
			}
			else if(c.source == CorrectionSource.FHRADIO)
			{
				listcmd.add(new ReceiverCommand("print,/par/modem/" + c.modem + "/fh/inf/link/rx/rssi", "FH_RSSI"));
				listcmd.add(new ReceiverCommand("print,/par/modem/" + c.modem + "/fh/inf/link/rx/bsp", "FH_BSP"));
				listcmd.add(new ReceiverCommand("print,/par/modem/" + c.modem + "/fh/inf/link/rx/rsp", "FH_RSP"));
				listcmd.add(new ReceiverCommand("print,/par/modem/" + c.modem + "/fh/inf/link/rx/per", "FH_PER"));
			}
			else if( c.internetSource != null && c.internetSource.equals("rcv"))
			{
				listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/rcv/name", "RCV_NAME"));
				listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/rcv/addr", "RCV_ADDR"));
				listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/ntrip/port", "RCV_PORT"));
			}
			else if(c.internetSource != null && c.internetSource.equals("ntrip") )
			{
				listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/ntrip/name", "NTRIP_NAME"));
				listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/ntrip/addr", "NTRIP_ADDR"));
				listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/ntrip/port", "NTRIP_PORT"));
				listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/ntrip/mountpt", "NTRIP_MP"));
			}
		}

		// Base queries cover transmit-link telemetry and apply only to UHF and FH radios. Other
		// base sources add nothing here.
		if(c.isBase == true) //send command for base
		{
			String imode = "";
			if(c.source == CorrectionSource.UHFRADIO)
				imode = "uhf";
			else if (c.source == CorrectionSource.FHRADIO)
				imode = "fh";
			if(imode.length() > 0)
			{
				listcmd.add( new ReceiverCommand("print,/par/modem/" + c.modem + "/" + imode + "/inf/link/tx/cnt/curbyte", "CURBYTE"));
				listcmd.add( new ReceiverCommand("print,/par/modem/" + c.modem + "/" + imode + "/inf/link/tx/cnt/byte", "BYTE"));
				listcmd.add( new ReceiverCommand("print,/par/modem/" + c.modem + "/" + imode + "/inf/link/tx/temp", "TEMP"));
				listcmd.add( new ReceiverCommand("print,/par/modem/" + c.modem + "/" + imode + "/inf/link/tx/volt", "VOLT"));

				if(c.source == CorrectionSource.UHFRADIO)
				{
					listcmd.add( new ReceiverCommand("print,/par/modem/" + c.modem + "/uhf/inf/link/tx/ant/vswr", "UHF_VSWR"));
					listcmd.add( new ReceiverCommand("print,/par/modem/" + c.modem + "/uhf/inf/link/tx/ant/rflpwr", "UHF_RFLPWR"));
				}
			}
		}
		
		//Convert to command

		ReceiverCommand cmds [] = listcmd.toArray(new ReceiverCommand[]{});
		// Assumes one answer per command, in the same order. Any slot without an answer stays
		// null, and the result always has one slot per command.
		ArrayList<CommandAndAnswer> listansw = sendCommandsAndReceiveAnswers(cmds, "START");
		
		String answers[] = new String[cmds.length];

		//Convert to command and answer
		for(int i=0;i<listansw.size();i++)
		{
			CommandAndAnswer ans = listansw.get(i);
			if(ans.isError)
				answers[i] = ans._prefix + ":";
			else
				answers[i] = ans._prefix + ":" + ans._answer;
		}
		return answers;
	}
	
	/**
	 * Returns an empty string when the query fails.
	 */
	public String getPowerInfo()
	{
		CommandAnswer res = sendCommandAndReceiveAnswer("print,/par/pwr:on", "POWER");
		
		if(res.isError)
			return "";
		return res.answer;
	}
	

	public String getBatteryChargingMode()
	{
		//!	GETCHARGING
		CommandAnswer res = sendCommandAndReceiveAnswer("print,/par/pwr/charge/bat", "GETCHARGING");
		if(res.isError)
			return "";
		return res.answer.trim();
	}
	public boolean setBatteryChargingMode(String mode)	
	{
		CommandAnswer res = sendCommandAndReceiveAnswer("set,/par/pwr/charge/bat," + mode, "SETCHARGING");
		
		if(res.isError == false)
			return true;
		return false;
	}
	/**
	 * Returns -1 on error, 1 for an exact "on" (untrimmed), and 0 for anything else.
	 */
	public int getEnablePowerOutput()
	{
		//!GETPOWER_OUT
		CommandAnswer res = sendCommandAndReceiveAnswer("print,/par/pwr/out/ab", "GETPOWER_OUT");

		if(res.isError)
			return -1;
		return res.answer.equals("on")  ? 1 : 0;
	}
	public boolean setEnablePowerOutput(boolean value)
	{
		//SETPOWER_OUT
		CommandAnswer res = sendCommandAndReceiveAnswer("set,/par/pwr/out/ab," + (value ? "on" : "off"), "SETPOWER_OUT");
		if(res.isError == false)
			return true;
		return false;
	}
	/**
	 * Same encoding as getEnablePowerOutput: -1 error, 1 "on", 0 otherwise.
	 */
	public int getEnableLowPowerMode()
	{
		//!GETLOWPOWER
		CommandAnswer res = sendCommandAndReceiveAnswer("print,/par/lpm", "GETLOWPOWER");
		if(res.isError)
			return -1;
		return res.answer.equals("on")  ? 1 : 0;
	}
	public boolean setLowPowerMode(boolean value)
	{
		//SETLOWPOWER
		CommandAnswer res = sendCommandAndReceiveAnswer("set,/par/lpm," + (value ? "on" : "off"), "SETLOWPOWER");
		if(res.isError == false)
			return true;
		return false;
	}

	/**
	 * Disconnects only after the receiver accepts the command. On failure the connection is left
	 * open and false is returned.
	 */
	public boolean powerOff()
	{
		//POWEROFF
		CommandAnswer res = sendCommandAndReceiveAnswer("set,/par/power,off", "POWEROFF");
		if(res.isError == false)
		{
			disconnect(true);
			return true;
		}
		return false;
	}
	/**
	 * Like powerOff, this disconnects only when the command is accepted.
	 */
	public boolean sleepMode()
	{
		//SLEEPMODE
		CommandAnswer res = sendCommandAndReceiveAnswer("set,/par/sleep,off", "SLEEPMODE");
		if(res.isError == false)
		{
			disconnect(true);
			return true;
		}
		return false;
	}

	/**
	 * The LevelQ getters return null until a work thread exists.
	 */
	public LevelQ getLevelQ()
	{
		if(_threadReceiverWork == null)
			return null;
		
		return _threadReceiverWork.getLevelQ();
	}
	
	public LevelQ getLevelQReceiver()
	{
		if(_threadReceiverWork == null)
			return null;
		
		return _threadReceiverWork.getLevelQReceiver();
	}
	
	public LevelQ getLevelQController()
	{
		if(_threadReceiverWork == null)
			return null;
		
		return _threadReceiverWork.getLevelQController();
	}

	/**
	 * Enable position history logging with the given period
	 * */
	public boolean enableLoggingHistory(int period)
	{
		CommandAnswer r1 = sendCommandAndReceiveAnswer("set,/par/out/logh/period," + period, "LH_PERIOD");
		CommandAnswer r2 = sendCommandAndReceiveAnswer("set,/par/out/logh/stream,/cur/log", "LH_STREAM");
		CommandAnswer r3 = sendCommandAndReceiveAnswer("em,,jps/LH:" + period, "EM_LH");
		
		return r1.isError == false && r2.isError == false && r3.isError == false;
	}
	/**
	 * LH output is stopped before the history stream is sent to /dev/null. Both commands are
	 * always sent.
	 */
	public boolean disableLoggingHistory()
	{
		CommandAnswer r1 = sendCommandAndReceiveAnswer("dm,,jps/LH", "DM_LH");
		CommandAnswer r2 = sendCommandAndReceiveAnswer("set,/par/out/logh/stream,/dev/null", "LH_STREAM");
		return r1.isError == false && r2.isError == false;
	}
	/**
	 * Returns null when no work thread exists.
	 */
	public ReceiverMessage_LH getLastLogHistory()
	{
		if(_threadReceiverWork == null)
			return null;

		return _threadReceiverWork.getLastLogHistory();
	}
	
	/**
	 * Check in receiver if file exists
	 * */
	public boolean isFileExist(String filename)
	{
		CommandAnswer ans = sendCommandAndReceiveAnswer("print,/log/" + filename, "ISFILE");

		if(ans.isError)
			return false;
		return ans.answer.length() > 0;
	}
	public boolean isRun()
	{
		if(_threadReceiverWork == null)
			return false;
		
		return _threadReceiverWork.isRun();
	}

	/**
	 * Returns null when no work thread exists. clearGGA does nothing in that case.
	 */
	public String getGGA()
	{
		if(_threadReceiverWork == null)
			return null;
		
		return _threadReceiverWork.getGGA();
	}
	
	public void clearGGA()
	{
		if(_threadReceiverWork == null)
			return;
		
		_threadReceiverWork.clearGGA();
	}
	
	
}
