/*
 * Reply type for rotate_delta_start, adding no fields to its base class.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdRotateDeltaStart_Reply extends ReplyBase {

	public CmdRotateDeltaStart_Reply() {
		super(Cmd_Str);
	}
	
	public static final String Cmd_Str = "rotate_delta_start";
}
