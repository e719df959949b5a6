/*
 * Reply type for cam_set_ae, adding no fields to its base class.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdSetAutoExposure_Reply extends ReplyBase {

	public CmdSetAutoExposure_Reply() {
		super(Cmd_Str);
	}
	
	public static final String Cmd_Str = "cam_set_ae";
}
