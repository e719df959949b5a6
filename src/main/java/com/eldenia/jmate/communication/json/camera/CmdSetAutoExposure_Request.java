/*
 * Request type for cam_set_ae; its enable flag, false by default, is the only field it adds.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdSetAutoExposure_Request extends RequestBase {

	public CmdSetAutoExposure_Request() {
		super(Cmd_Str);
	}
	
	public boolean enable = false; 
	
	public static final String Cmd_Str = "cam_set_ae";
}
