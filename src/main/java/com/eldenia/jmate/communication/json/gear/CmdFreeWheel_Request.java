/*
 * Request type for free_wheel, carrying an integer options field that starts at zero.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdFreeWheel_Request extends RequestBase {

	public CmdFreeWheel_Request() {
		super(Cmd_Str);
	}
	
	public int options = 0; 
	
	public static final String Cmd_Str = "free_wheel";
}
