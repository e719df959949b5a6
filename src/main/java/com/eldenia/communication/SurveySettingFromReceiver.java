/*
 * Plain holder for survey settings read from a receiver: public fields only, with no values beyond
 * Java's zero, false and null.
 */
package com.eldenia.communication;

public class SurveySettingFromReceiver {
	public boolean isConnected;
	public boolean WDEnability;
	public boolean isMultiRTKOn;
	public ReceiverModel.V6State V6;
	public int maximumLogFileRate;
	public double RTKExtrapTime;
	public int elevationMask;
	public String antennaInput;
	public String RTKComputationMode;
	public String imuMode;
}
