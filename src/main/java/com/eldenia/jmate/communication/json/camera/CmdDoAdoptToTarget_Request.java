/*
 * Request type for cam_do_target_adopt; it holds nothing besides the command name given to its
 * base.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdDoAdoptToTarget_Request extends RequestBase {

	public CmdDoAdoptToTarget_Request() {
		super(Cmd_Str);
	}
	
	public static final String Cmd_Str = "cam_do_target_adopt";
}
