package com.eldenia.jmate.communication.json.operations;

import com.eldenia.jmate.communication.json.ReplyBase;

/**
 * Reply to CmdReadJMateOccupation_Request, which uses the same type string. Every field starts at
 * 0, so a value the reply leaves out reads as 0.
 */
public class CmdReadJMateOccupation_Reply extends ReplyBase
{
	public CmdReadJMateOccupation_Reply ()
	{
		super("jmoccupation_read");
	}
	
	public double lat = 0;
	public double lon = 0;
	public double alt = 0;
	public double epoch = 0;
	public double origin_arp_height = 0; // Slant Height to GNSS
	public double arp_target_center_height = 0;
	public double base_arp_height = 0; // ARP Height = EH + BH
	public double HI = 0; // Instrument Height
	public double HT = 0; // Target Height
	/**
	 * Unit and sign convention are not set here.
	 */
	public double device_rotation = 0; 
	public double T = 0; // Temperature
	public double P = 0; // Pressure
	public double GradT = 0; // Temprature Gradient


}
