/*
 * Reply type for the cam_start command; it adds no fields to its base class.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdCamStart_Reply extends ReplyBase {

	public CmdCamStart_Reply() {
		super(Cmd_Str);
	}
	
	public static final String Cmd_Str = "cam_start";
}
