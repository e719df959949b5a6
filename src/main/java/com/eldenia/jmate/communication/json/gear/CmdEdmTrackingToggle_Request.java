/*
 * Request type for edm_toggle; its enable flag, false by default, is the only field it adds.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdEdmTrackingToggle_Request extends RequestBase {

	public CmdEdmTrackingToggle_Request() {
		super(Cmd_Str);
	}
	
	public boolean enable = false; 
	
	public static final String Cmd_Str = "edm_toggle";
}
