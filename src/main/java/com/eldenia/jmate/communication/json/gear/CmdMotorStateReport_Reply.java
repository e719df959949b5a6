/*
 * Reply type for motor_state_report, holding a single integer state that is zero unless set.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdMotorStateReport_Reply extends ReplyBase {

	public CmdMotorStateReport_Reply() {
		super(Cmd_Str);
	}
	
	public int state = 0; 
	
	public static final String Cmd_Str = "motor_state_report";
}
