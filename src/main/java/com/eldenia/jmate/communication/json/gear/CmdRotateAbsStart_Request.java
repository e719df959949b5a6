/*
 * Request type for rotate_abs_start, giving absolute horizontal and vertical target angles in
 * seconds plus tolerance, precise and speed settings, all zero or false by default.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdRotateAbsStart_Request extends RequestBase {

	public CmdRotateAbsStart_Request() {
		super(Cmd_Str);
	}

	public double horAnglePosSeconds = 0.0; 
	public double vertAnglePosSeconds = 0.0;
	public int tolerance = 0;
	public boolean precise = false;
	public int speed = 0;
	
	public static final String Cmd_Str = "rotate_abs_start";
}
