/*
 * Reply type for cam_set_exp_params; it adds no fields, unlike the reply for cam_get_exp_params.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdSetCamExposureParams_Reply extends ReplyBase {

	public CmdSetCamExposureParams_Reply() {
		super(Cmd_Str);
	}
	
	public static final String Cmd_Str = "cam_set_exp_params";
}
