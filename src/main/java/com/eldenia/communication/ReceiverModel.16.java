package com.eldenia.communication;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.communication.receivermessages.ReceiverMessage_pe2;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Используется класс ReceiverWorkThread для получения данных от ресивра<br>
 */

public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements DeviceConnectionListener, ReadCoordinateSystemInfoListener,
										CommunicationInterface, MapCurrentPositionListener
{
	/**
	 * A command string paired with the prefix used to find its answer among several replies.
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
	 * A single reply. When isError is true, the answer text should not be parsed.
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
	
	/**
	 * Set to true by startIMUOnScript even when some commands failed, and set to false by
	 * stopIMUOnScript.
	 */
	private boolean _useIMU; // используется ли IMU

	/**
	 * Returns {pos interval, raw interval}. A value stays 0 if its command failed or its answer is
	 * not an integer, because parse errors are swallowed.
	 */
	public int[] getMsints()
	{
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		
		commands.add(new ReceiverCommand("print,pos/msint", "POSMSINT"));
		commands.add(new ReceiverCommand("print,raw/msint", "RAWMSINT"));
		
		// Answers are matched by prefix, not by position, so each command needs a distinct prefix.
		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "MSINT");

		int intmspos = 0;
		int intmsraw = 0;
		
		for (CommandAndAnswer answer : answers)
		{
			if (!answer.isError && answer._prefix.equals("POSMSINT"))
				try
				{
					intmspos = Integer.parseInt(answer._answer.trim());
				}
				catch (Exception exc)
				{
				}

			if (!answer.isError && answer._prefix.equals("RAWMSINT"))
				try
				{
					intmsraw = Integer.parseInt(answer._answer.trim());
				}
				catch (Exception exc)
				{
				}
				
		}
		
		return new int[]{intmspos, intmsraw};
	}

	/**
	 * Sends the six interval and position settings in every mode; the constellation, signal,
	 * elevation and satellite-count limits are sent only for tilt. Every command is sent even if
	 * some fail, and any error answer makes the result false.
	 */
	public boolean startIMUOnScript(boolean isTilt) // true, если наклон
	{
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		
		// Tilt uses 10 and the other mode uses 20. The same value goes to both pos and raw so the
		// two streams share one interval.
		commands.add(new ReceiverCommand("set,pos/msint," + (isTilt ? "10" : "20"), "001"));
		commands.add(new ReceiverCommand("set,raw/msint," + (isTilt ? "10" : "20"), "002"));
		commands.add(new ReceiverCommand("set,pos/pd/dblchk,off", "003"));
		commands.add(new ReceiverCommand("set,/par/raw/dopp/smi,10", "004"));
		commands.add(new ReceiverCommand("set,/par/pos/pd/mode,extrap", "062"));
		commands.add(new ReceiverCommand("set,/par/pos/mode/cur,pd", "061"));
		
		if (isTilt)
		{
			// The tags in this block are reused by stopIMUOnScript for the commands that turn the
			// same items back to "y". Keep the pairs in step when adding or renumbering.
			commands.add(new ReceiverCommand("set,/par/lock/sys/gps,y", "005"));
			commands.add(new ReceiverCommand("set,/par/lock/sys/gal,y", "006"));
			commands.add(new ReceiverCommand("set,/par/lock/sys/bei,y", "007"));
			commands.add(new ReceiverCommand("set,/par/lock/sys/glo,n", "008"));
			commands.add(new ReceiverCommand("set,/par/lock/sys/sbas,n", "009"));
			commands.add(new ReceiverCommand("set,/par/lock/sys/glcdma,n", "010"));
			commands.add(new ReceiverCommand("set,/par/lock/sys/qzss,n", "011"));
			commands.add(new ReceiverCommand("set,/par/lock/sys/irnss,n", "012"));
			
			commands.add(new ReceiverCommand("set,/par/pos/sys/gps,y", "013"));
			commands.add(new ReceiverCommand("set,/par/pos/sys/gal,y", "014"));
			commands.add(new ReceiverCommand("set,/par/pos/sys/comp,y", "015"));
			commands.add(new ReceiverCommand("set,/par/pos/sys/glo,n", "016"));
			commands.add(new ReceiverCommand("set,/par/pos/sys/sbas,n", "017"));
			commands.add(new ReceiverCommand("set,/par/pos/sys/qzss,n", "018"));
			commands.add(new ReceiverCommand("set,/par/pos/sys/irnss,n", "019"));
			
			commands.add(new ReceiverCommand("set,/par/lock/sig/gal/e1,y", "020"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gal/e5b,y", "021"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gal/e6,n", "022"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gal/aboc,n", "023"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gal/e5a,n", "024"));
			
			commands.add(new ReceiverCommand("set,/par/lock/sig/gps/ca,y", "025"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gps/l2c,y", "026"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gps/p1,n", "027"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gps/p2,n", "028"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gps/l5,n", "029"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gps/l1c,n", "030"));
			
			commands.add(new ReceiverCommand("set,/par/lock/sig/bei/b1,y", "031"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/bei/b3,y", "032"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/bei/b2,n", "033"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/bei/aboc,n", "034"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/bei/b2a,n", "035"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/bei/b1c,n", "036"));
			
			commands.add(new ReceiverCommand("set,pos/gal/meas/e1,y", "037"));
			commands.add(new ReceiverCommand("set,pos/gal/meas/e5b,y", "038"));
			commands.add(new ReceiverCommand("set,pos/gal/meas/e6,n", "039"));
			commands.add(new ReceiverCommand("set,pos/gal/meas/aboc,n", "040"));
			commands.add(new ReceiverCommand("set,pos/gal/meas/e5a,n", "041"));
			
			commands.add(new ReceiverCommand("set,pos/gps/meas/ca,y", "042"));
			commands.add(new ReceiverCommand("set,pos/gps/meas/l2c,y", "043"));
			commands.add(new ReceiverCommand("set,pos/gps/meas/p1,n", "044"));
			commands.add(new ReceiverCommand("set,pos/gps/meas/p2,n", "045"));
			commands.add(new ReceiverCommand("set,pos/gps/meas/l5,n", "046"));
			commands.add(new ReceiverCommand("set,pos/gps/meas/l1c,n", "047"));
			
			commands.add(new ReceiverCommand("set,pos/bei/meas/b1,y", "048"));
			commands.add(new ReceiverCommand("set,pos/bei/meas/b3,y", "049"));
			commands.add(new ReceiverCommand("set,pos/bei/meas/b2,n", "050"));
			commands.add(new ReceiverCommand("set,pos/bei/meas/aboc,n", "051"));
			commands.add(new ReceiverCommand("set,pos/bei/meas/b2a,n", "052"));
			commands.add(new ReceiverCommand("set,pos/bei/meas/b1c,n", "053"));
			
			commands.add(new ReceiverCommand("set,/par/pos/elm,12", "056"));
			commands.add(new ReceiverCommand("set,/par/lock/elm,12", "057"));
			commands.add(new ReceiverCommand("set,/par/pos/pd/maxsat,16", "058"));
		
			commands.add(new ReceiverCommand("set,imu/goffs/auto,off", "064"));
		}
		
		// All answers are collected first, and any single error makes the call report failure.
		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "ATTREF");

		boolean isError = false;

		for (CommandAndAnswer answer : answers)
		{
			if (answer.isError) isError = true; // ошибка
		}
		
		_useIMU = true;
		return !isError;
	}

	/**
	 * Undoes the tilt setup. It re-enables the systems and signals that startIMUOnScript set to
	 * "n", and it restores intervals to 100, elevation masks to 10, maxsat to 30, dblchk and smi.
	 * Items that start set to "y" are left as they are.
	 */
	public boolean stopIMUOnScript()
	{
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		
		commands.add(new ReceiverCommand("set,/par/lock/sys/glo,y", "008"));
		commands.add(new ReceiverCommand("set,/par/lock/sys/glcdma,y", "010"));
		commands.add(new ReceiverCommand("set,/par/pos/sys/glo,y", "016"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/gal/e6,y", "022"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/gal/aboc,y", "023"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/gal/e5a,y", "024"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/gps/p1,y", "027"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/gps/p2,y", "028"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/gps/l5,y", "029"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/gps/l1c,y", "030"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/bei/b2,y", "033"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/bei/aboc,y", "034"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/bei/b2a,y", "035"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/bei/b1c,y", "036"));
		
		commands.add(new ReceiverCommand("set,pos/gal/meas/e6,y", "039"));
		commands.add(new ReceiverCommand("set,pos/gal/meas/aboc,y", "040"));
		commands.add(new ReceiverCommand("set,pos/gal/meas/e5a,y", "041"));
		
		commands.add(new ReceiverCommand("set,pos/gps/meas/p1,y", "044"));
		commands.add(new ReceiverCommand("set,pos/gps/meas/p2,y", "045"));
		commands.add(new ReceiverCommand("set,pos/gps/meas/l5,y", "046"));
		commands.add(new ReceiverCommand("set,pos/gps/meas/l1c,y", "047"));
		
		commands.add(new ReceiverCommand("set,pos/bei/meas/b2,y", "050"));
		commands.add(new ReceiverCommand("set,pos/bei/meas/aboc,y", "051"));
		commands.add(new ReceiverCommand("set,pos/bei/meas/b2a,y", "052"));
		commands.add(new ReceiverCommand("set,pos/bei/meas/b1c,y", "053"));
		
		// Tags 054 and 055 are used only here. The start path sends its intervals under 001 and
		// 002.
		commands.add(new ReceiverCommand("set,raw/msint,100", "054"));
		commands.add(new ReceiverCommand("set,pos/msint,100", "055"));
	
		commands.add(new ReceiverCommand("set,/par/pos/elm,10", "056"));
		commands.add(new ReceiverCommand("set,/par/lock/elm,10", "057"));
		commands.add(new ReceiverCommand("set,/par/pos/pd/maxsat,30", "058"));
		
		commands.add(new ReceiverCommand("set,/par/pos/pd/dblchk,on", "059"));
		commands.add(new ReceiverCommand("set,/par/raw/dopp/smi,3", "063"));
		
		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "ATTREF");

		boolean isError = false;

		for (CommandAndAnswer answer : answers)
		{
			if (answer.isError) isError = true; // ошибка
		}
		
		_useIMU = false;
		return !isError;
	}

	public GPSEpoch getIMUResultData()
	{
		GPSEpoch result = new GPSEpoch();
		
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/result", "IMURESULT");
	
		if (answer.isError)
		{
		}
		
		return result;
	}
	
	/**
	 * Returns {NaN, NaN} on an error answer, on a reply without exactly two items, or on a parse
	 * failure. The reply "{1.5,-0.2}" gives [1.5, -0.2]. If only the second value fails to parse,
	 * the first is kept and the second stays NaN.
	 */
	public double[] getIMUOffsets()
	{
		double[] values = new double[]{Double.NaN, Double.NaN};
		
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/aoffs/data", "IMUOFFSET");
	
		if (!answer.isError)
			try
			{
				// ответ вида {x,y}
				String[] strings = answer.answer.replace("{", "").replace("}", "").split("\\,");
				
				if (strings != null && strings.length == 2)
				{
					values[0] = Double.parseDouble(strings[0]);
					values[1] = Double.parseDouble(strings[1]);
				}
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
			}
	
		return values;
	}
	
	public boolean clearIMUOffsets()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,imu/aoffs/is,off", "IMUOFFS");
	
		if (answer.isError)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Pulses the reset: on, wait 500 ms, then off. The result reflects only the "on" command, and
	 * the answer to "off" is ignored. An interrupt ends the wait early and is not re-raised.
	 */
	public boolean restartIMU()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,imu/resetx,on", "IMURESON");
	
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException exc)
		{
		}
		
		sendCommandAndReceiveAnswer("set,imu/resetx,off", "IMURESOFF");
		
		if (answer.isError)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Takes the text after the first ':' and splits it on single spaces into exactly three
	 * name=value items. For example, "acc: x=12 y=-3 z=980" gives {12, -3, 980}. Returns null on
	 * an error answer, when there is no ':' or it is the first character, or when the token count
	 * is not three. Doubled spaces produce empty tokens and so give null. An item without '=' or
	 * with a non-integer value stays 0.
	 */
	public int[] getIMUAcc()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/acc", "IMUACC");
		
		if (!answer.isError)
		{
			int p = answer.answer.indexOf(':');
			
			if (p > 0)
			{
				String s = answer.answer.substring(p + 1).trim();
				
				String[] values = s.split("\\ ");
				
				if (values.length == 3)
				{
					int[] ints = new int[3];
					
					for (int i = 0; i < 3; i++)
					{
						String[] values2 = values[i].split("\\=");
						
						if (values2 != null && values2.length == 2)
							try
							{
								ints[i] = Integer.parseInt(values2[1].trim());
							}
							catch (NumberFormatException exc)
							{
								ints[i] = 0;
							}
					}
					
					return ints;
				}
			}
		}
		
		return null;
	}

	/**
	 * Returns -1 when the command fails, so -1 cannot be told apart from a real reply of -1.
	 */
	public double getIMUStopInterval()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/stop_interval", "IMUStopInterval");

		if (answer.isError)
			return -1;
		
		return stringToDouble(answer.answer.trim());
	}
	
	public boolean setIMUStopInterval(double val)
	{
		// Locale.US forces '.' as the decimal separator regardless of the device locale. %.3f
		// rounds to three places, so 1.23456 is sent as "1.235".
		CommandAnswer answer = sendCommandAndReceiveAnswer(String.format(Locale.US, "set,imu/stop_interval,%.3f", val), "SetIMUStopInterval");
	
		if (answer.isError)
			return false;
		
		return true;
	}
	
	public double getIMUMotionInterval()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/motion_interval", "IMUMotionInterval");

		if (answer.isError)
			return -1;
		
		return stringToDouble(answer.answer.trim());
	}
	
	public boolean setIMUMotionInterval(double val)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer(String.format(Locale.US, "set,imu/motion_interval,%.3f", val), "SetIMUMotionInterval");
	
		if (answer.isError)
			return false;
		
		return true;
	}

	
	/**
	 * Null until the receiver work thread has been set.
	 */
	public ReceiverMessage_pE getIMUData()
	{
		if (_threadReceiverWork != null)
		{
			return _threadReceiverWork.getIMU();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * False means no work thread existed, so nothing was cleared.
	 */
	public boolean clearIMUData()
	{
		if (_threadReceiverWork != null)
		{
			_threadReceiverWork.clearIMU();
			return true;
		}
		else
		{
			return false;
		}
	}

	public ReceiverMessage_pe2 getIMUData2()
	{
		if (_threadReceiverWork != null)
		{
			return _threadReceiverWork.getIMU2();
		}
		else
		{
			return null;
		}
	}

	
	/**
	 * Returns "" on error, which callers cannot distinguish from an empty reply.
	 */
	public String getPosChangeMode()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,debug/poschange/mode", "POSCHANGEMODE");
	
		if (answer.isError)
		{
			return "";
		}
		else
		{
			return answer.answer;
		}
	}
	
	public String getPosChangePos()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,debug/poschange/new/pos/geo", "POSCHANGEPOS");
	
		if (answer.isError)
		{
			return "";
		}
		else
		{
			return answer.answer;
		}
	}
	
	public boolean setPosChangeMode(String mode)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,debug/poschange/mode," + mode, "SETPOSCHANGEMODE");
	
		if (answer.isError)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public boolean setPosChangePos(String pos)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,debug/poschange/new/pos/geo," + pos, "SETPOSCHANGEMODE");
	
		if (answer.isError)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * A "dev/" part is removed before matching, so "dev/ser/a" and "ser/a" both give 'a'. Serial
	 * ports map to lower case and TCP ports to upper case. Null or an unlisted name gives ' '.
	 */
	public static char stringToAIMPort(String value)
	{
		if (value == null) return ' ';
		char res = ' ';
		
		String value2 = value.replace("dev/", "");
		
		if (value2.equals("ser/a"))
			res = 'a';
		else
		if (value2.equals("ser/b"))
			res = 'b';
		else
		if (value2.equals("ser/c"))
			res = 'c';
		else
		if (value2.equals("ser/d"))
			res = 'd';
		else
		if (value2.equals("tcp/a"))
			res = 'A';
		else
		if (value2.equals("tcp/b"))
			res = 'B';
		else
		if (value2.equals("tcp/c"))
			res = 'C';
		else
		if (value2.equals("tcp/d"))
			res = 'D';
		else
		if (value2.equals("tcpcl/a"))
			res = 'P';
		else
		if (value2.equals("usb/a"))
			res = 'U';
		else
		if (value2.equals("blt/a"))
			res = 'H';
		else
		if (value2.equals("mdm/a"))
			res = 'i';
		
		return res;
	}

	/**
	 * Each flag keeps its default when its command fails. Quotes are stripped, and only the exact
	 * reply "on" counts as true. Note that prefix "c2" fills ca_l2.
	 */
	public UseMeasurementsInRTK getUseMeasurementsInRTK()
	{
		UseMeasurementsInRTK res = new UseMeasurementsInRTK();
		
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		
		commands.add(new ReceiverCommand("print,/par/pos/pd/meas/" + "ca", "ca"));
		commands.add(new ReceiverCommand("print,/par/pos/pd/meas/" + "p1", "p1"));
		commands.add(new ReceiverCommand("print,/par/pos/pd/meas/" + "p2", "p2"));
		commands.add(new ReceiverCommand("print,/par/pos/pd/meas/" + "c2", "c2"));
		commands.add(new ReceiverCommand("print,/par/pos/pd/meas/" + "l5", "l5"));
		commands.add(new ReceiverCommand("print,/par/pos/pd/meas/" + "l1c", "l1c"));
		
		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "MEAS");

		for (CommandAndAnswer answer : answers)
		{
			if (!answer.isError)
			{
				String s = answer._answer;
				
				if (s != null)
				{
					s = s.replace("\"", "").trim();

					if (answer._prefix.equals("ca"))
					{
						res.ca_l1 = s.equals("on");
					}
					else
					if (answer._prefix.equals("p1"))
					{
						res.p_l1 = s.equals("on");
					}
					else
					if (answer._prefix.equals("c2"))
					{
						res.ca_l2 = s.equals("on");
					}
					else
					if (answer._prefix.equals("p2"))
					{
						res.p_l2 = s.equals("on");
					}
					else
					if (answer._prefix.equals("l5"))
					{
						res.l5_e5a = s.equals("on");
					}
					else
					if (answer._prefix.equals("l1c"))
					{
						res.l1c = s.equals("on");
					}
				}
			}
		}
		
		return res;
	}

	public boolean setCAL1(boolean b)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/pos/pd/meas/" + "ca" + "," + (b ? "on" : "off"), "CA");

		return !answer.isError;
	}
	
	public boolean setPL1(boolean b)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/pos/pd/meas/" + "p1" + "," + (b ? "on" : "off"), "P1");

		return !answer.isError;
	}
	
	public boolean setL1C(boolean b)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/pos/pd/meas/" + "l1c" + "," + (b ? "on" : "off"), "L1C");

		return !answer.isError;
	}
	
	public boolean setCAL2(boolean b)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/pos/pd/meas/" + "c2" + "," + (b ? "on" : "off"), "C2");

		return !answer.isError;
	}
	
	public boolean setPL2(boolean b)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/pos/pd/meas/" + "p2" + "," + (b ? "on" : "off"), "L2");

		return !answer.isError;
	}
	
	public boolean setL5(boolean b)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/pos/pd/meas/" + "l5" + "," + (b ? "on" : "off"), "L5");

		return !answer.isError;
	}

	/**
	 * Lets getOrientation0 answer before the work thread exists or after it is gone.
	 */
	public double[] _prevOrientation0; // последнее известное значение Orientation0
	public ReceiverWorkThread _threadReceiverWork;
	
	/**
	 * Keeps its own copy so that later edits to the caller's array do not change the remembered
	 * value. The thread receives the caller's array as given. Without a thread the value is still
	 * remembered and returned by getOrientation0, but the call reports false.
	 */
	public boolean setOrientation0(double[] orientation0) // null для сброса
	{
		_prevOrientation0 = orientation0 != null ? orientation0.clone() : null;
		
		
		if (_threadReceiverWork != null)
		{
			_threadReceiverWork.setOrientation0(orientation0);
			return true;
		}
		
		return false;
	}

	/**
	 * Получить установленное значение Orientation0
	 * @return null, если не задано
	 */
	
	public double[] getOrientation0()
	{
		// While the thread exists it is the source of truth, and the cached copy is refreshed from
		// it.
		if (_threadReceiverWork != null)
		{
			_prevOrientation0 = _threadReceiverWork.getOrientation0();
		}
		
		return _prevOrientation0;
	}
	
	/**
	 * Задать ориентацию
	 */
	
	public void setOrientation(double[] orientation)
	{
		if (_threadReceiverWork != null)
			_threadReceiverWork.setOrientation(orientation);
	}
	
	/**
	 * Проверить доступность спектра в ресивере
	 */
	
	public boolean isSpectrumAvailable()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/opts/SPEC/cur", "SPECOPT");

		// Accepts either "yes" or "1" as enabled. Any error answer means not available.
		return !answer.isError && (answer.answer.trim().equals("yes") || answer.answer.trim().equals("1"));
	}

	/**
	 * Установить приёмник для оповещения о получении данных спектра с ресивера
	 */

	public void setSpectrumListener(SpectrumListener speclistener)
	{
		if (_threadReceiverWork != null)
			_threadReceiverWork.setSpectrumListener(speclistener);
	}
	
	/**
	 * Получить список наименований выходов спектра
	 */
	
	public String[] getSpectrumOuts()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/spectr/out", "SPECTOUTS");

		if (answer.isError)
			return null;
		
		// "{a,b}" becomes ["a", "b"]. Items are not trimmed, so spaces after commas are kept.
		return answer.answer.replace("{", "").replace("}", "").split("\\,");
	}

	/**
	 * Получить список наименований спектра
	 */
	
	public String[] getSpectrumNames()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/spectr/name", "SPECTNAMES");

		if (answer.isError)
			return null;
		
		return answer.answer.replace("{", "").replace("}", "").split("\\,");
	}

	/**
	 * Получить центральные частоты спектра
	 */
	
	public double[] getSpectrumFreq0()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/spectr/frq0", "SPECTFRQ0");

		if (answer.isError)
			return null;
		
		// Items that fail to parse become NaN rather than being dropped, so the array length
		// always equals the item count.
		String[] names = answer.answer.replace("{", "").replace("}", "").split("\\,");
		
		double[] res = new double[names.length];
		
		for (int i = 0; i < names.length; i++)
			try
			{
				res[i] = Double.parseDouble(names[i].trim());
			}
			catch (NumberFormatException nfe)
			{
				res[i] = Double.NaN;
			}
		
		return res;
	}	
}
