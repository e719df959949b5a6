/*
 * Reply type for auto_focus_start with two flags, finished and success, both false until filled
 * in.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdAutoFocusStart_Reply extends ReplyBase {

	public CmdAutoFocusStart_Reply() {
		super(Cmd_Str);
	}
	
	public boolean finished = false;
	public boolean success = false;
	
	public static final String Cmd_Str = "auto_focus_start";
}
