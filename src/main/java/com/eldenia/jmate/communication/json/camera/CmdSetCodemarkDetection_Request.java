/*
 * Request type for codemark_detect_set, carrying an enable flag and a double patternSizeM, false
 * and zero by default.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdSetCodemarkDetection_Request extends RequestBase {

	public CmdSetCodemarkDetection_Request() {
		super(Cmd_Str);
	}
	
	public boolean enable = false;
	public double patternSizeM = 0.0;
	
	public static final String Cmd_Str = "codemark_detect_set";
}
