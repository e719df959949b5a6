/*
 * Request type for rotate_delta_start; it has the same settings as the absolute rotate request,
 * but its two angles are deltas in seconds rather than positions.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdRotateDeltaStart_Request extends RequestBase {

	public CmdRotateDeltaStart_Request() {
		super(Cmd_Str);
	}

	public double horAngleDeltaSeconds = 0.0; 
	public double vertAngleDeltaSeconds = 0.0;
	public int tolerance = 0;
	public boolean precise = false;
	public int speed = 0;
	
	public static final String Cmd_Str = "rotate_delta_start";
}
