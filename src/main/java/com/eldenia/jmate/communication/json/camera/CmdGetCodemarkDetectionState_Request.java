/*
 * Request type for codemarkdetect_get_state, holding only the command name, which matches its
 * reply class.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdGetCodemarkDetectionState_Request extends RequestBase {

	public CmdGetCodemarkDetectionState_Request() {
		super(Cmd_Str);
	}
	
	public static final String Cmd_Str = "codemarkdetect_get_state";
}
