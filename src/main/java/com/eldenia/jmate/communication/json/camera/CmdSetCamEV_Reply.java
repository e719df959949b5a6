/*
 * Reply type for cam_exp_ev_corr, with nothing beyond its base class.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdSetCamEV_Reply extends ReplyBase {

	public CmdSetCamEV_Reply() {
		super(Cmd_Str);
	}
	
	public static final String Cmd_Str = "cam_exp_ev_corr";
}
