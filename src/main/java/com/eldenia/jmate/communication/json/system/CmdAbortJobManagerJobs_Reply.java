/*
 * Reply message for "abort_jobs"; it passes the type to ReplyBase and adds nothing.
 */
package com.eldenia.jmate.communication.json.system;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdAbortJobManagerJobs_Reply extends ReplyBase
{
	public CmdAbortJobManagerJobs_Reply ()
	{
		super("abort_jobs");
	}

}
