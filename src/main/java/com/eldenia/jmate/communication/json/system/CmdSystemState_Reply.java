package com.eldenia.jmate.communication.json.system;

import com.eldenia.jmate.communication.json.ReplyBase;

/**
 * Every number defaults to 0 and every string to empty. A value absent from the reply therefore
 * looks like a real reading of 0 or empty.
 */
public class CmdSystemState_Reply extends ReplyBase
{
	public CmdSystemState_Reply ()
	{
		super("system_state");
	}
	
	public double voltageInstant = 0; // Instant Voltage
    public double voltageAveraged = 0; // Average Voltage
    public double capacity = 0; //in Amp/Hr, Design time
    public double chargeLevel = 0; //in %, Current State
    public double temperature = 0; // Average Temperature
    public double currentAveraged = 0; // Average Current
    public double currentInstant = 0; // Instant Current
    public String batteryStatus = ""; // Battery Status
    public String health = ""; // Health Status
    public double edmTemperature = 0; 
    public double adc_vin = 0; 
    public double adc_syspwr = 0; 
    public double adc_5vldo = 0; 
    public double adc_3v8 = 0; 
    public double adc_vmtr = 0; 
    public double adc_5vm = 0; 
    public double adc_vside = 0; 
    public double adc_3v3 = 0; 
	
}
