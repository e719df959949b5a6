/*
 * Request message for "abort_jobs"; it passes the type to RequestBase and adds nothing.
 */
package com.eldenia.jmate.communication.json.system;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdAbortJobManagerJobs_Request extends RequestBase
{
	public CmdAbortJobManagerJobs_Request ()
	{
		super("abort_jobs");
	}

}
