/*
 * Reply type for cam_get_exp_params, carrying two exposure-mode flags plus the current exposure
 * and gain values, all false or zero until filled in.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdGetCamExposureParams_Reply extends ReplyBase {

	public CmdGetCamExposureParams_Reply() {
		super(Cmd_Str);
	}
	
	public boolean isAEEnabled = false;
	public boolean isAESun = false;
	public double currentExposure = 0.0;
	public double currentGain = 0.0;
	
	public static final String Cmd_Str = "cam_get_exp_params";
}
