/*
 * Reply type for edm_toggle, adding no fields to its base class.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdEdmTrackingToggle_Reply extends ReplyBase {

	public CmdEdmTrackingToggle_Reply() {
		super(Cmd_Str);
	}
	
	public static final String Cmd_Str = "edm_toggle";
}
