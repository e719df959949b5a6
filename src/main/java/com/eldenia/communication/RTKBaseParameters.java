/*
 * Holds a base station's position, antenna and correction settings, and provides static helpers
 * over a fixed table of correction message strings. getCorrectionString maps positions 0..12 to
 * strings, and getCorrectionPosition maps a string back to its position. The simple pair does the
 * same for positions 0..2, and the extended pair only delegates to the full one. The two rate
 * helpers estimate the load a correction choice needs and the capacity a radio setting gives.
 */
package com.eldenia.communication;

public class RTKBaseParameters {
	public double latitude_arp = 0;
	public double longitude_arp = 0;
	public double altitude_arp = 0;
	
	public double latitude_apc = 0;
	public double longitude_apc = 0;
	public double altitude_apc = 0;
	
	public String arp;
	public double antennaHeightAPC = 0;
	public String apc;
	public double antennaHeightARP = 0;
	
	public String antennaID = "";
	public int antennaSetup;
	
	public String baseName;
	public String baseID = "";
	
	public String correctionSource = "";
	public String correctionPort = "";
	public char correctionModem = 'b';
	public String correctionMessages = "";
	public double correctionPeriod = 1;
	public String wlanMode = "";


	public static String getExtendedCorrectionString(int correctionPosition) {
		return getCorrectionString(correctionPosition);
	}
	
	/**
	 * Tests the family substrings in order, "rtcm3" before "rtcm" since every rtcm3 string also
	 * contains "rtcm". Inside rtcm3, "1104" is tested before "1074" because the position-2 string
	 * holds both. Every string getCorrectionString returns maps back to its own position, but an
	 * unknown rtcm3 string gives 4 and an unknown rtcm string gives 5. Null, empty or unknown
	 * input gives -1.
	 */
	public static int getCorrectionPosition(String correctionMessage) {
		if (correctionMessage == null || correctionMessage.length() == 0)
			return -1;
		if (correctionMessage.indexOf("rtcm3") >= 0) {
			if (correctionMessage.indexOf("1073") > 0)
				return 0;
			else if (correctionMessage.indexOf("1104") > 0)
				return 2;
			else if (correctionMessage.indexOf("1011") > 0)
				return 3;
			else if (correctionMessage.indexOf("1074") > 0)
				return 1;
			else
				return 4;
		} else if (correctionMessage.indexOf("cmr") >= 0) {
			if (correctionMessage.indexOf("9") > 0)
				return 10;
			else
				return 9;
		} else if (correctionMessage.indexOf("jps") >= 0) {
			if (correctionMessage.indexOf("jps/max") > 0)
				return 7;
			else
				return 8;
		} else if (correctionMessage.indexOf("rtcm") >= 0) {
			if (correctionMessage.indexOf("18") > 0)
				return 5;
			else if (correctionMessage.indexOf("20") > 0)
				return 6;
			else if (correctionMessage.indexOf("31") > 0)
				return 11;
			else if (correctionMessage.indexOf("34") > 0)
				return 12;
			else
				return 5;
		}
		else
			return -1;
	}
	
	/**
	 * Only the three strings getSimpleCorrectionString returns map to 0, 1 and 2; any other input,
	 * including an rtcm3 string without "1073", gives -1.
	 */
	public static int getSimpleCorrectionPosition(String correctionMessage) {
		int ret = -1;
		if (correctionMessage == null || correctionMessage.length() == 0)
			return -1;
		if (correctionMessage.indexOf("rtcm3") >= 0) {
			if (correctionMessage.indexOf("1073") > 0)
				ret = 0;
		} else if (correctionMessage.indexOf("cmr") >= 0) {
			if (correctionMessage.indexOf("9") > 0)
				ret = 1;
		} else if (correctionMessage.indexOf("rtcm") >= 0) {
			if (correctionMessage.indexOf("9:") > 0)
				ret = 2;
		}
		return ret;
	}
	
	public static int getExtendedCorrectionPosition(String correctionMessage) {
		return getCorrectionPosition(correctionMessage);
	}

	/**
	 * Reduces a message to its family name, with "cmd" as the fallback; the input must not be
	 * null.
	 */
	public static String convertToCorrectionForRover(String correctionMessage) {
		if (correctionMessage.indexOf("rtcm3") >= 0)
			return "rtcm3";
		else if (correctionMessage.indexOf("cmr") >= 0)
			return "cmr";
		else if (correctionMessage.indexOf("jps") >= 0)
			return "jps";
		else if (correctionMessage.indexOf("rtcm") >= 0)
			return "rtcm";
		else
			return "cmd";
	}
	
	/**
	 * The table value for index (0..12) is multiplied by 8 and by the corrections per second.
	 * Example: index 0 with period 0.5 gives 930*8*2 = 14880. An index out of range gives 0, and a
	 * period of 0 or less counts as one per second.
	 */
	public static double computeCorrectionRate(int index, double corrPeriod) {
		final double corrRates[] = {
				930,
				780,
				896,
				850,
				970,
				840,
				700,
				1205, 
				805,
				228,
				242,
				140,
				70
		};
		double corRate = 0;
		if (index >= 0 && index < 13) {
			corRate = corrRates[index] * 8;
		}
		double corrPerPerSec = 1;
		if (corrPeriod > 0)
			corrPerPerSec = 1 / corrPeriod;
		return corRate * corrPerPerSec;
	}
	
	/**
	 * Example: mode 1 (19200) with spacing 1 (12500) gives 12500*19200/25000 = 9600, and with
	 * FECMode set, 9600 - 600 = 9000. An unknown mode leaves the symbol rate 0 and the result 0;
	 * an unknown spacing uses 6250.
	 */
	public static double computeChannelRate(int modulationModeIndex, int rfSpacingIndex, boolean FECMode) {
		double symbolRate = 0.0;
		switch (modulationModeIndex) {
			case 0:
				symbolRate = 9600.0;
				break;
			case 1:
				symbolRate = 19200.0;
				break;
			case 2:
				symbolRate = 28800.0;
				break;
			case 3:
				symbolRate = 38400.0;
				break;
		}
		double regularSpacing = 6250.0;
		switch (rfSpacingIndex) {
			case 0:
				regularSpacing = 6250.0;
				break;
			case 1:
				regularSpacing = 12500.0;
				break;
			case 2:
				regularSpacing = 20000.0;
				break;
			case 3:
				regularSpacing = 25000.0;
				break;
		}
		double channelRate = regularSpacing * symbolRate / 25000.0;
		if (FECMode)
			channelRate = channelRate - channelRate / 16.0;
		return channelRate;
	}
	
	/**
	 * Positions outside 0..12 give an empty string.
	 */
	public static String getCorrectionString(int correctionPosition) {
		String correctionMessage = "";
		switch (correctionPosition) {
			case 0:
				correctionMessage = "rtcm3/{1073:1,1083:1,1093:1,1113:1,1123:1,1006:10,1008:10,1033:10}";
				break;
			case 1:
				correctionMessage = "rtcm3/{1074:1,1084:1,1094:1,1124:1,1006:10,1008:10}";
				break;
			case 2:
				correctionMessage = "rtcm3/{1074:1,1084:1,1094:1,1104:1,1114:1,1124:1,1006:10,1008:10}";
				break;
			case 3:
				correctionMessage = "rtcm3/{1003:1,1011:1,1006:10,1008:10,1033:10}";
				break;
			case 4:
				correctionMessage = "rtcm3/{1004:1,1012:1,1006:10,1008:10,1033:10}";
				break;
			case 5:
				correctionMessage = "rtcm/{18:1,19:1,22:10,3:10}";
				break;
			case 6:
				correctionMessage = "rtcm/{20:1,21:1,22:10,3:10}";
				break;
			case 7:
				correctionMessage = "/msg/rtk/jps/max";
				break;
			case 8:
				correctionMessage = "/msg/rtk/jps/min";
				break;
			case 9:
				correctionMessage = "cmr/{10:1,0:1,1:10}";
				break;
			case 10:
				correctionMessage = "cmr/{10:1,0:1,9:10}";
				break;
			case 11:
				correctionMessage = "rtcm/{1:1,31:1,3:10}";
				break;
			case 12:
				correctionMessage = "rtcm/{9:1,34:1,3:10}";
				break;
			default:
				break;
		}
		return correctionMessage;
	}
	
	public static String getSimpleCorrectionString(int simpleCorrectionPosition) {
		switch (simpleCorrectionPosition) {
			case 0:
				return "rtcm3/{1073:1,1083:1,1093:1,1113:1,1123:1,1006:10,1008:10,1033:10}";
			case 1:
				return "cmr/{10:1,0:1,9:10}";
			case 2:
				return "rtcm/{9:1,34:1,3:10}";
			default:
				return "";
		}
	}
}
