/*
 * Request type for cam_get_exp_params; beside the command name it also carries an enable flag,
 * false by default.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdGetCamExposureParams_Request extends RequestBase {

	public CmdGetCamExposureParams_Request() {
		super(Cmd_Str);
	}
	
	public boolean enable = false; 
	
	public static final String Cmd_Str = "cam_get_exp_params";
}
