/*
 * Reply type for codemarkdetect_get_state, holding one isEnabled flag that starts out false.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdGetCodemarkDetectionState_Reply extends ReplyBase {

	public CmdGetCodemarkDetectionState_Reply() {
		super(Cmd_Str);
	}
	
	public boolean isEnabled = false; 
	
	public static final String Cmd_Str = "codemarkdetect_get_state";
}
