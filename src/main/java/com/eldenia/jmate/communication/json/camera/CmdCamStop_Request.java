/*
 * Request type for cam_stop; it uses the same command name as the matching reply class.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdCamStop_Request extends RequestBase {

	public CmdCamStop_Request() {
		super(Cmd_Str);
	}
	
	public static final String Cmd_Str = "cam_stop";
}
