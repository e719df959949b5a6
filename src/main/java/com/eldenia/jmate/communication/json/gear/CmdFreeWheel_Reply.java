/*
 * Reply type for free_wheel, with nothing beyond its base class.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdFreeWheel_Reply extends ReplyBase {

	public CmdFreeWheel_Reply() {
		super(Cmd_Str);
	}
	
	public static final String Cmd_Str = "free_wheel";
}
