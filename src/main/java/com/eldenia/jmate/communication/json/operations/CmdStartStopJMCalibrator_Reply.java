/*
 * Reply message for "jmcalibrator_start_stop"; it passes that type to ReplyBase and adds no
 * fields.
 */
package com.eldenia.jmate.communication.json.operations;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdStartStopJMCalibrator_Reply extends ReplyBase
{
	public CmdStartStopJMCalibrator_Reply ()
	{
		super("jmcalibrator_start_stop");
	}

}
