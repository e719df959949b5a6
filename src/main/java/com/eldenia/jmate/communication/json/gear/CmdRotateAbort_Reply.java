/*
 * Reply type for rotate_abort, with no fields of its own.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdRotateAbort_Reply extends ReplyBase {

	public CmdRotateAbort_Reply() {
		super(Cmd_Str);
	}
	
	public static final String Cmd_Str = "rotate_abort";
}
