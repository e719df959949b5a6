/*
 * Reply type for codemark_detect_set, holding nothing beyond what its base class provides.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdSetCodemarkDetection_Reply extends ReplyBase {

	public CmdSetCodemarkDetection_Reply() {
		super(Cmd_Str);
	}
	
	public static final String Cmd_Str = "codemark_detect_set";
}
