/*
 * Request type for cam_start, passing that command name to the request base constructor.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdCamStart_Request extends RequestBase {

	public CmdCamStart_Request() {
		super(Cmd_Str);
	}
	
	public static final String Cmd_Str = "cam_start";
}
