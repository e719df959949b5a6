/*
 * Request type for auto_focus_start, carrying an integer options value that defaults to zero.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdAutoFocusStart_Request extends RequestBase {

	public CmdAutoFocusStart_Request() {
		super(Cmd_Str);
	}
	
	public int options = 0;
	
	public static final String Cmd_Str = "auto_focus_start";
}
