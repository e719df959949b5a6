/*
 * Request type for cam_exp_ev_corr, carrying an integer evShift that defaults to zero.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdSetCamEV_Request extends RequestBase {

	public CmdSetCamEV_Request() {
		super(Cmd_Str);
	}
	
	public int evShift = 0;
			
	public static final String Cmd_Str = "cam_exp_ev_corr";
}
