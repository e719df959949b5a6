/*
 * Request message for "jmcalibrator_start_stop"; it carries one flag, doStart, which is false
 * unless the caller sets it.
 */
package com.eldenia.jmate.communication.json.operations;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdStartStopJMCalibrator_Request extends RequestBase
{
	public CmdStartStopJMCalibrator_Request ()
	{
		super("jmcalibrator_start_stop");
	}
	
	public boolean doStart = false;

}
