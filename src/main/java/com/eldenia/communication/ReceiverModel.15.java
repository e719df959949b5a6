package com.eldenia.communication;

import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;

// This file shows one part of the ReceiverModel class. It holds the receiver's quattro and duo
// calibration, attitude, IMU survey and raw-file commands, and modem and antenna settings.
// Members of the class used here but declared elsewhere in it:
//   public CommandAnswer sendCommandAndReceiveAnswer(String command, String prefix)
//   public ArrayList<CommandAndAnswer> sendCommandsAndReceiveAnswers(ReceiverCommand[] commands, String prefix)
//   public boolean isDuo()
//   public boolean isQuattro()
//   public boolean clearIMUData()
public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements DeviceConnectionListener, ReadCoordinateSystemInfoListener,
		CommunicationInterface, MapCurrentPositionListener
{
	/**
	 * Set by the IMU survey starts and cleared by stopIMUSurveyTiltAuto and stopIMUMessages.
	 */
	private boolean _useIMU;
	
	private EEnableMessages _enableMessagesAfterReconnect;
	
	public ReceiverWorkThread _threadReceiverWork;
	
	/**
	 * One command for sendCommandsAndReceiveAnswers. The prefix tags the answer, and the getters
	 * below match answers back to fields by that tag.
	 */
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
	
	/**
	 * Result of sendCommandAndReceiveAnswer. Callers here read answer only after checking that
	 * isError is false.
	 */
	public class CommandAnswer
	{
		public String answer;
		public boolean isError;
		
		public CommandAnswer(String answer, boolean isError)
		{
			this.answer = answer;
			this.isError = isError;
		}
	}
	
	public static enum EEnableMessages
	{
		EM_NOTHING,
		EM_SATELLITES,
		EM_MESSAGES_STATUS_BAR,
		EM_MESSAGES_STATUS_BAR_VRS,
		EM_MESSAGES_STAKEOUT,
		EM_MESSAGES_STAKEOUT_VRS,
		EM_CALIBRATION,
		EM_GGA,
		EM_SC,
		EM_QUATTRO
	}
	
	/**
	 * Stops attitude output for the connected model. Returns true if at least one of the two
	 * disable commands got an answer without error. Returns false for a receiver that is neither
	 * quattro nor duo.
	 */
	public boolean disableQuattroData()
	{
		// Cleared before the model check, so it is reset even when no command is sent.
		_enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;
		
		if (isQuattro())
		{
			CommandAnswer commandAnswer1 = sendCommandAndReceiveAnswer("dm,,jps/AR", "DISABSLE_AR");
			CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("dm,,jps/bL", "DISABSLE_bL");
			
			return !(commandAnswer1.isError && commandAnswer2.isError);
		}
		else if (isDuo())
		{
			CommandAnswer commandAnswer1 = sendCommandAndReceiveAnswer("dm,,jps/ha", "DISABSLE_ha");
			CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("dm,,jps/BL", "DISABSLE_BL");
			
			return !(commandAnswer1.isError && commandAnswer2.isError);
		}
		
		return false;
	}
	
	/* QUATTRO */
	
	public QuattroData getQuadroData()
	{
		// Null while there is no work thread.
		return _threadReceiverWork == null ? null : _threadReceiverWork.getQuadroData();
	}
	
	/**
	 * Clears quattro output first. Its result is ignored, so calibration starts even if disabling
	 * failed.
	 */
	public boolean startQuattroCalibration()
	{
		disableQuattroData();
		
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<>();
		
		receiverCommands.add(new ReceiverCommand("set,att/length/ab,0", "Q1"));
		receiverCommands.add(new ReceiverCommand("set,att/fast/out/angles,off", "Q2"));
		receiverCommands.add(new ReceiverCommand("set,att/tune,on", "Q3"));
		
		// Returns false at the first answer flagged as an error. An empty answer list gives true.
		ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(receiverCommands
				.toArray(new ReceiverCommand[0]), "OUTSATS");
		
		for (CommandAndAnswer commandAndAnswer : commandAndAnswers)
		{
			if (commandAndAnswer.isError)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * True only when the ab length parses and is above 0.1, e.g. "0.25" gives true and "0.05"
	 * gives false. A failed command or an answer that is not a number gives false.
	 */
	public boolean isQuattroCalibrationRequired()
	{
		CommandAnswer resultReceiver = sendCommandAndReceiveAnswer("print,att/length/ab", "QAB");
		
		if (resultReceiver.isError)
		{
			return false;
		}
		
		try
		{
			return (java.lang.Double.parseDouble(resultReceiver.answer) > 0.1);
		}
		catch (NumberFormatException e)
		{
		
		}
		
		return false;
	}
	
	/**
	 * Reverses startQuattroCalibration: tuning goes off first, then angle output comes back on.
	 */
	public boolean stopQuattroCalibration()
	{
		disableQuattroData();
		
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<>();
		
		receiverCommands.add(new ReceiverCommand("set,att/tune,off", "Q3"));
		receiverCommands.add(new ReceiverCommand("set,att/fast/out/angles,on", "Q2"));
		
		ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(receiverCommands
				.toArray(new ReceiverCommand[0]), "OUTSATS");
		
		for (CommandAndAnswer commandAndAnswer : commandAndAnswers)
		{
			if (commandAndAnswer.isError)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Fills the six baseline lengths of attitudeLength from the receiver. A failed command leaves
	 * that field unchanged. Any failure or unparsable answer makes the result false, while the
	 * other fields are still filled.
	 */
	public boolean getAttitudeLength(AttitudeLengths attitudeLength)
	{
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<>();
		
		receiverCommands.add(new ReceiverCommand("print,/par/att/length/ab", "ab"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/length/ac", "ac"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/length/ad", "ad"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/length/bc", "bc"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/length/bd", "bd"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/length/cd", "cd"));
		
		boolean isError = false;
		
		ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(receiverCommands
				.toArray(new ReceiverCommand[0]), "OUTSATS");
		
		for (CommandAndAnswer commandAndAnswer : commandAndAnswers)
		{
			if (commandAndAnswer.isError)
			{
				isError = true;
				continue;
			}
			
			// An unparsable answer is stored as NaN.
			double value = Double.NaN;
			
			try
			{	
				value = java.lang.Double.parseDouble(commandAndAnswer._answer.trim());
			}
			catch (NumberFormatException e)
			{
				isError = true;
			}
			
			// Answers are matched to fields by prefix, not by their position in the list.
			if (commandAndAnswer._prefix.equals("ab"))
			{
				attitudeLength.ab = value;
			}
			else if (commandAndAnswer._prefix.equals("ac"))
			{
				attitudeLength.ac = value;
			}
			else if (commandAndAnswer._prefix.equals("ad"))
			{
				attitudeLength.ad = value;
			}
			else if (commandAndAnswer._prefix.equals("bc"))
			{
				attitudeLength.bc = value;
			}
			else if (commandAndAnswer._prefix.equals("bd"))
			{
				attitudeLength.bd = value;
			}
			else if (commandAndAnswer._prefix.equals("cd"))
			{
				attitudeLength.cd = value;
			}
		}
		
		return !isError;
	}
	
	/**
	 * A null argument sends nothing and returns false.
	 */
	public boolean setAttitudeLength(AttitudeLengths attitudeLength)
	{
		if (attitudeLength == null)
		{
			return false;
		}
		
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<>();
		
		// Each double is written with Double.toString, e.g. 1.5 as "1.5" and 0.0001 as "1.0E-4";
		// NaN is sent as "NaN".
		receiverCommands.add(new ReceiverCommand("set,/par/att/length/ab," + attitudeLength.ab, "ab"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/length/ac," + attitudeLength.ac, "ac"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/length/ad," + attitudeLength.ad, "ad"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/length/bc," + attitudeLength.bc, "bc"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/length/bd," + attitudeLength.bd, "bd"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/length/cd," + attitudeLength.cd, "cd"));
		
		boolean isError = false;
		
		ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(receiverCommands.toArray(new ReceiverCommand[0]), "OUTSATS");
		
		for (CommandAndAnswer commandAndAnswer : commandAndAnswers)
		{
			if (commandAndAnswer.isError)
			{
				isError = true;
			}
		}
		
		// Returns true when any of the six answers is flagged as an error, and false when all
		// succeed.
		return isError;
	}
	
	/**
	 * Reads x, y and z of the ab, ac and ad vectors; the same error and NaN rules as
	 * getAttitudeLength apply.
	 */
	public boolean getAttitudeLocalFrame(AttitudeLocalFrame attitudeLocalFrame)
	{
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<>();
		
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ab/x", "abx"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ab/y", "aby"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ab/z", "abz"));
		
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ac/x", "acx"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ac/y", "acy"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ac/z", "acz"));
		
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ad/x", "adx"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ad/y", "ady"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ad/z", "adz"));
		
		boolean isError = false;
		
		ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(receiverCommands
				.toArray(new ReceiverCommand[0]), "ATTLEN");
		
		for (CommandAndAnswer commandAndAnswer : commandAndAnswers)
		{
			if (commandAndAnswer.isError)
			{
				isError = true;
				continue;
			}
			
			// An unparsable answer is stored as NaN.
			double value = Double.NaN;
			
			try
			{
				value = java.lang.Double.parseDouble(commandAndAnswer._answer.trim());
			}
			catch (NumberFormatException e)
			{
				isError = true;
			}
			
			if (commandAndAnswer._prefix.equals("abx"))
			{
				attitudeLocalFrame.abx = value;
			}
			else if (commandAndAnswer._prefix.equals("aby"))
			{
				attitudeLocalFrame.aby = value;
			}
			else if (commandAndAnswer._prefix.equals("abz"))
			{
				attitudeLocalFrame.abz = value;
			}
			else if (commandAndAnswer._prefix.equals("acx"))
			{
				attitudeLocalFrame.acx = value;
			}
			else if (commandAndAnswer._prefix.equals("acy"))
			{
				attitudeLocalFrame.acy = value;
			}
			else if (commandAndAnswer._prefix.equals("acz"))
			{
				attitudeLocalFrame.acz = value;
			}
			else if (commandAndAnswer._prefix.equals("adx"))
			{
				attitudeLocalFrame.adx = value;
			}
			else if (commandAndAnswer._prefix.equals("ady"))
			{
				attitudeLocalFrame.ady = value;
			}
			else if (commandAndAnswer._prefix.equals("adz"))
			{
				attitudeLocalFrame.adz = value;
			}
		}
		
		return !isError;
	}
	
	public boolean setAttitudeLocalFrame(AttitudeLocalFrame attitudeLocalFrame)
	{
		if (attitudeLocalFrame == null)
		{
			return false;
		}
		
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<>();
		
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ab/x," + attitudeLocalFrame.abx, "abx"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ab/y," + attitudeLocalFrame.aby, "aby"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ab/z," + attitudeLocalFrame.abz, "abz"));
		
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ac/x," + attitudeLocalFrame.acx, "acx"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ac/y," + attitudeLocalFrame.acy, "acy"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ac/z," + attitudeLocalFrame.acz, "acz"));
		
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ad/x," + attitudeLocalFrame.adx, "adx"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ad/y," + attitudeLocalFrame.ady, "ady"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ad/z," + attitudeLocalFrame.adz, "adz"));
		
		boolean isError = false;
		
		ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(receiverCommands.toArray(new ReceiverCommand[0]), "ATTREF");
		
		for (CommandAndAnswer commandAndAnswer : commandAndAnswers)
		{
			if (commandAndAnswer.isError)
			{
				isError = true;
			}
		}
		
		// Returns true when any of the nine answers is flagged as an error, and false when all
		// succeed.
		return isError;
	}
	
	public boolean getAttitudeAngleDetermination()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/att/fast/out/angles", "ATT");
		
		if (commandAnswer.isError)
		{
			return false;
		}
		
		// Only the exact answers "on" or "y" count as on. Any other text gives false, as does a
		// failed command.
		return (commandAnswer.answer.equals("on") || commandAnswer.answer.equals("y"));
	}
	
	/**
	 * Maps isOn to "on" or "off"; true means the receiver accepted the command.
	 */
	public boolean setAttitudeAngleDetermination(boolean isOn)
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/att/fast/out/angles," + (isOn ? "on" : "off"), "ATT");
		
		return !commandAnswer.isError;
	}
	
	public boolean getAttitudeConstraintsSlow()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/att/slow/slaves/constraints", "CON");
		
		if (commandAnswer.isError)
		{
			return false;
		}
		
		return (commandAnswer.answer.equals("on") || commandAnswer.answer.equals("y"));
	}
	
	public boolean setAttitudeConstraintsSlow(boolean isOn)
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/att/slow/slaves/constraints," + (isOn ? "on" : "off"), "ATT");
		
		return !commandAnswer.isError;
	}
	
	public boolean getAttitudeConstraintsFast()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/att/fast/slaves/constraints", "CON");
		
		if (commandAnswer.isError)
		{
			return false;
		}
		
		return (commandAnswer.answer.equals("on") || commandAnswer.answer.equals("y"));
	}
	
	public boolean setAttitudeConstraintsFast(boolean isOn)
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/att/fast/slaves/constraints," + (isOn ? "on" : "off"), "ATT");
		
		return !commandAnswer.isError;
	}
	
	/* DUO */
	
	public boolean getDuoHDMode()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,pos/pd/hd/mode", "DUO_Mode");
		
		if (commandAnswer.isError)
		{
			return false;
		}
		
		return (commandAnswer.answer.equals("on") || commandAnswer.answer.equals("y"));
	}
	
	public boolean setDuoHDMode(boolean isOn)
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,pos/pd/hd/mode," + (isOn ? "on" : "off"), "DUO_Mode");
		
		return !commandAnswer.isError;
	}
	
	/**
	 * NaN stands for both a failed command and an answer that is not a number.
	 */
	public double getDuoHDLen()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,pos/pd/hd/len", "DUO_Len");
		
		if (commandAnswer.isError)
		{
			return Double.NaN;
		}
		
		try
		{
			return Double.parseDouble(commandAnswer.answer.trim());
		}
		catch (NumberFormatException e)
		{
		
		}
		
		return Double.NaN;
	}
	
	public boolean setDuoHDLen(double val)
	{
		// val is written with Double.toString, so 2.0 goes out as "2.0".
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,pos/pd/hd/len," + val, "DUO_Len");
		
		return !commandAnswer.isError;
	}
	
	public boolean getDuoHDUseLen()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,pos/pd/hd/uselen", "DUO_UseLen");
		
		if (commandAnswer.isError)
		{
			return false;
		}
		
		return (commandAnswer.answer.equals("on") || commandAnswer.answer.equals("y"));
	}
	
	public boolean setDuoHDUseLen(boolean isOn)
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,pos/pd/hd/uselen," + (isOn ? "on" : "off"), "DUO_Mode");
		
		return !commandAnswer.isError;
	}
	
	/**
	 * Same steps as startQuattroCalibration with the single pos/pd/hd/tune command. On a duo
	 * receiver, disableQuattroData sends the ha and BL disables.
	 */
	public boolean startDuoCalibration()
	{
		disableQuattroData();
		
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<>();
		
		receiverCommands.add(new ReceiverCommand("set,pos/pd/hd/tune,on", "Q3"));
		
		ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(receiverCommands
				.toArray(new ReceiverCommand[0]), "OUTSATS");
		
		for (CommandAndAnswer commandAndAnswer : commandAndAnswers)
		{
			if (commandAndAnswer.isError)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Same rule as isQuattroCalibrationRequired, applied to pos/pd/hd/len: true only above 0.1.
	 */
	public boolean isDuoCalibrationRequired()
	{
		CommandAnswer resultReceiver = sendCommandAndReceiveAnswer("print,pos/pd/hd/len", "QAB");
		
		if (resultReceiver.isError)
		{
			return false;
		}
		
		try
		{
			return (java.lang.Double.parseDouble(resultReceiver.answer) > 0.1);
		}
		catch (NumberFormatException e)
		{
		
		}
		
		return false;
	}
	
	public boolean stopDuoCalibration()
	{
		disableQuattroData();
		
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<>();
		
		receiverCommands.add(new ReceiverCommand("set,pos/pd/hd/tune,off", "Q3"));
		
		ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(receiverCommands
				.toArray(new ReceiverCommand[0]), "OUTSATS");
		
		for (CommandAndAnswer commandAndAnswer : commandAndAnswers)
		{
			if (commandAndAnswer.isError)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Get Serial port parameters.
	 * @return Modem parameters.
	 */
	public GenericRadioParameters getGenericModemParameters(String serialNumberOfRadio)
	{
		GenericRadioParameters radioParameters = new GenericRadioParameters();
		
		// serialNumberOfRadio is inserted into the parameter path as given.
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/" + serialNumberOfRadio + "/rate", "GetBaudRate");
		
		// On a failed command, baudRate is left as constructed. Only an answer that does not parse
		// as an integer sets -1.
		if (!commandAnswer.isError)
		{
			try
			{
				radioParameters.baudRate = Integer.parseInt(commandAnswer.answer.trim());
			}
			catch (Exception e)
			{
				radioParameters.baudRate = -1;
			}
		}
		
		return radioParameters;
	}
	
	/**
	 * Set Serial port parameters.
	 * @param genericRadioParameters Modem parameters.
	 * @return boolean value that defines is operation was successful
	 */
	public boolean setGenericModemParameters(GenericRadioParameters genericRadioParameters, String serialNumberOfRadio)
	{
		if (genericRadioParameters == null)
		{
			return false;
		}
		
		CommandAnswer result = sendCommandAndReceiveAnswer("set,/par/" + serialNumberOfRadio + "/rate," + genericRadioParameters.baudRate, "SetBaudRate");
		
		return !result.isError;
	}
	
	/* END MODEM*/
	
	/**
	 * Returns number of resets of RTCM3 processor.
	 * @return number of resets, or -1 if there is no work thread.
	 */
	public int getRTCM3ResetCount()
	{
		// -1 marks a missing work thread.
		if (_threadReceiverWork != null)
		{
			return _threadReceiverWork.getRTCM3ResetCount();
		}
		
		return -1;
	}
	
	/**
	 * Checks if VRS message contains coordinate system data.
	 * @return coordinate system that corresponds to coordinate system of VRS station, WGS84 if there is no work thread.
	 */
	public ReceiverWorkThread.CSFromVRS isUseCSFromVrs()
	{
		if (_threadReceiverWork != null)
		{
			return _threadReceiverWork.isUseCSFromVrs();
		}
		
		return ReceiverWorkThread.CSFromVRS.WGS84;
	}
	
	/**
	 * Checks if coordinate system information can be extracted from VRS data.
	 * @return boolean value that defines is CS info can be extracted from VRS data.
	 */
	public boolean hasRTCM3CSData()
	{
		if (_threadReceiverWork != null)
		{
			return _threadReceiverWork.hasRTCM3CSData();
		}
		
		return false;
	}
	
	/* ANTENNA INPUTS */
	
	/**
	 * @return Input number ob which antenna is connected or empty string if error.
	 */
	public String getAntennaInput()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/ant/curinp", "CURINP");
		
		if (commandAnswer.isError)
		{
			return "";
		}
		
		// The answer is returned as received; an empty string means a failed command.
		return commandAnswer.answer;
	}
	
	/**
	 * Set antenna connection input to input specified. The input numbers must be taken from other command.
	 * @param input number of input on which antenna must be connected.
	 */
	public boolean setAntennaInput(String input)
	{
		// input goes into the command as given.
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/ant/inp," + input, "SETINP");
		
		return !commandAnswer.isError;
	}
	
	/* INERTIAL SENSORS*/
	/**
	 * Set height of antenna from the point of support
	 * @param height
	 */
	public boolean setIMUAntennaHeight(double height)
	{
		// height uses Double.toString, e.g. 1.8 becomes "1.8".
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/height," + height, "IMUSTART1");
		
		return !commandAnswer.isError;
	}
	
	/**
	 * @return mode of IMU survey or empty string if error in communication
	 */
	public String getIMUMovingMode()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,imu/mode", "IMUMODE");
		
		if (commandAnswer.isError)
		{
			return "";
		}
		
		return commandAnswer.answer;
	}
	
	/**
	 * @param tip Choose between Tip or Swing mode
	 */
	public boolean setIMUMovingMode(boolean isOn, boolean tip)
	{
		// With isOn false, tip is ignored and the mode is "off". Otherwise tip true picks
		// "moving_tip" and false picks "fixed_tip".
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/mode," + (isOn ? (tip ?
				"moving_tip" : "fixed_tip") : "off"), "IMUMODE0");
		
		return !commandAnswer.isError;
	}
	
	/**
	 * Set mode: auto stop or manual.
	 * @param isAutoStop Choose between manual mode (false) and auto mode (true).
	 */
	public boolean setIMUAutoStopMode(boolean isAutoStop)
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/auto_count," + (isAutoStop ? "on" : "off"), "IMUAUTO");
		
		return !commandAnswer.isError;
	}
	
	/**
	 * Start survey in case of Swing and Manual mode.
	 */
	public boolean startIMUSurveySwingManual()
	{
		// Order: start the survey, clear stored IMU data, then enable pE output, so nothing from
		// this survey arrives before the clear. Only the start answer decides the result. The
		// results of clearIMUData and the pE command are ignored, and _useIMU is set either way.
		CommandAnswer res1 = sendCommandAndReceiveAnswer("set,imu/start,on", "IMUSTART3");
		clearIMUData();
		sendCommandAndReceiveAnswer("em,,jps/pE:0.1", "IMUSTART5");
		_useIMU = true;
		
		return !res1.isError;
	}
	
	/**
	 * Start survey in case of Swing and Auto mode.
	 */
	public boolean startIMUSurveySwingAuto()
	{
		CommandAnswer res1 = sendCommandAndReceiveAnswer("set,imu/start,on", "IMUSTART3");
		clearIMUData();
		// Differs from the manual start only in the number after the colon: 0.2 here, 0.1 there.
		sendCommandAndReceiveAnswer("em,,jps/pE:0.2", "IMUSTART5");
		_useIMU = true;
		
		return !res1.isError;
	}
	
	/**
	 * Stop survey in case of Swing and Manual mode.
	 */
	public boolean stopIMUSurveySwingManual()
	{
		// Sends only imu/count. pE output and _useIMU stay as they were; stopIMUMessages ends
		// them.
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/count,on", "IMUSTOP");
		return !commandAnswer.isError;
	}
	
	/**
	 * Start rec data in case of fixed tip auto mode.
	 */
	public boolean startIMUSurveyTiltAuto()
	{
		// No imu/start here, only clearing and enabling pE. _useIMU is set whether or not the pE
		// answer is an error.
		clearIMUData();
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("em,,jps/pE:0.2", "IMUSTART5");
		_useIMU = true;
		
		return !commandAnswer.isError;
	}
	
	/**
	 * Start rec data in case of fixed tip manual mode.
	 */
	public boolean startIMUSurveyTiltManual()
	{
		clearIMUData();
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("em,,jps/pE:0.1", "IMUSTART5");
		_useIMU = true;
		
		return !commandAnswer.isError;
	}
	
	/**
	 * Start rec data in case of fixed tip mode.
	 */
	public boolean startIMUSurveyTilt1Hz()
	{
		clearIMUData();
		// The suffix is 0.5, against 0.2 and 0.1 in the auto and manual tilt starts.
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("em,,jps/pE:0.5", "IMUSTART5");
		_useIMU = true;
		
		return !commandAnswer.isError;
	}
	
	/**
	 * Stop rec data in case of fixed tip auto mode.
	 */
	public boolean stopIMUSurveyTiltAuto()
	{
		// Disables pE before clearing, so no further pE from this survey follows the clear.
		// _useIMU is cleared even if the disable fails.
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("dm,,jps/pE", "IMUSTOP");
		clearIMUData();
		_useIMU = false;
		
		return !commandAnswer.isError;
	}
	
	/**
	 * Stop rec data in case of fixed tip manual mode.
	 */
	public boolean stopIMUSurveyTiltManual()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/count,on", "IMUSTOP");
		return !commandAnswer.isError;
	}

	public boolean stopIMUMessages()
	{
		// _useIMU is cleared even if the disable command fails.
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("dm,,jps/pE", "IMUSTOP2");
		_useIMU = false;
		
		return !commandAnswer.isError;
	}
	
	public boolean setImuRef()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/ref,on", "IMUSTART2");
		return !commandAnswer.isError;
	}
	
	public String getIMUDataStatus()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,imu/status", "IMUSTATUS");
		
		if (commandAnswer.isError)
		{
			return "";
		}
		
		return commandAnswer.answer;
	}
	
	public String getIMUError()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,imu/error", "IMUERR");
		
		if (commandAnswer.isError)
		{
			// "Error" stands for a failed command; receiver text is returned as is.
			return "Error";
		}
		
		return commandAnswer.answer;
	}
	
	public String getIMUResultString()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,imu/result", "IMURESULT");
		
		if (commandAnswer.isError)
		{
			// "Com.Error" marks a failed command; receiver text is returned as is.
			return "Com.Error";
		}
		
		return commandAnswer.answer;
	}
	
	public boolean startIMURawFile()
	{
		// The file is created before the em that targets cur/file/a. Both commands are always
		// sent, and true needs both answers free of error.
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("create,:a", "IMUSTARTFILE1");
		CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("em,cur/file/a,jps/{JP:{,,1,0x1c},PM:{,,,0x37},RT,PV,pV,fA,tA,aV,pE,pe:0.5,dV,lA,LO:1,EE,ET}:0.01", "IMUSTARTFILE3");
		
		return !commandAnswer.isError && !commandAnswer2.isError;
	}
	
	public boolean stoptIMURawFile()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("dm,cur/file/a", "IMUSTOPFILE");
		
		return !commandAnswer.isError;
	}
	
	public boolean setMsints(int posMSInt, int obsMSInt)
	{
		// Both intervals are always sent, even if the first fails; true only when both succeed.
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,pos/msint," + posMSInt, "SETPOSMSINT");
		CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("set,raw/msint," + obsMSInt, "SETRAWMSINT");
		
		return !commandAnswer.isError && !commandAnswer2.isError;
	}
}
