/*
 * Request type for rotate_abort, holding only the command name passed to its base.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdRotateAbort_Request extends RequestBase {

	public CmdRotateAbort_Request() {
		super(Cmd_Str);
	}
	
	public static final String Cmd_Str = "rotate_abort";
}
