package com.eldenia.jmate.communication.json.operations;

import com.eldenia.jmate.communication.json.RequestBase;

/**
 * Field names and types match CmdReadJMateOccupation_Reply one for one, so read values can be
 * copied straight back into a write.
 */
public class CmdWriteJMateOccupation_Request extends RequestBase
{
	public CmdWriteJMateOccupation_Request ()
	{
		super("jmoccupation_write");
	}
	
	/**
	 * Each field defaults to 0, so any field not set is sent as 0.
	 */
	public double lat = 0;
	public double lon = 0;
	public double alt = 0;
	public double epoch = 0;
	public double origin_arp_height = 0; // Slant Height to GNSS
	public double arp_target_center_height = 0;
	public double base_arp_height = 0; // ARP Height = EH + BH
	public double HI = 0; // Instrument Height
	public double HT = 0; // Target Height
	public double device_rotation = 0; 
	public double T = 0; // Temperature
	public double P = 0; // Pressure
	public double GradT = 0; // Temprature Gradient
}
