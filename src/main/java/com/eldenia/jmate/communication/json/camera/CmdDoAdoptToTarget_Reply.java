/*
 * Reply type for cam_do_target_adopt, adding one flag, isFinished, which starts out false.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdDoAdoptToTarget_Reply extends ReplyBase {

	public CmdDoAdoptToTarget_Reply() {
		super(Cmd_Str);
	}
	
	public boolean isFinished = false;
	
	public static final String Cmd_Str = "cam_do_target_adopt";
}
