/*
 * Reply type for codemark_get_detected; its codemark field has no initializer, so it stays null
 * until assigned.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdGetDetectedCodemark_Reply extends ReplyBase {

	public CmdGetDetectedCodemark_Reply() {
		super(Cmd_Str);
	}

	public CodemarkDescriptor codemark;

	public static final String Cmd_Str = "codemark_get_detected";
}
