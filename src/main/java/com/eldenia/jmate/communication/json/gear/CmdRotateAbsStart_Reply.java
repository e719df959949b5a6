/*
 * Reply type for rotate_abs_start, with no fields beyond its base class.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdRotateAbsStart_Reply extends ReplyBase {

	public CmdRotateAbsStart_Reply() {
		super(Cmd_Str);
	}
	
	public static final String Cmd_Str = "rotate_abs_start";
}
