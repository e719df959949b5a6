/*
 * Request type for cam_set_exp_params, carrying exposure and gain as doubles, both zero unless
 * set; these names match the fields of the cam_get_exp_params reply.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdSetCamExposureParams_Request extends RequestBase {

	public CmdSetCamExposureParams_Request() {
		super(Cmd_Str);
	}
	
	public double currentExposure = 0.0;
	public double currentGain = 0.0;
	
	public static final String Cmd_Str = "cam_set_exp_params";
}
