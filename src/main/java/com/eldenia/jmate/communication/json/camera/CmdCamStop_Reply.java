/*
 * Reply type for the cam_stop command, with no fields beyond those of its base.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdCamStop_Reply extends ReplyBase {

	public CmdCamStop_Reply() {
		super(Cmd_Str);
	}
	
	public static final String Cmd_Str = "cam_stop";
}
