/*
 * Reply message for "jmoccupation_write"; it passes that type to ReplyBase and adds no fields.
 */
package com.eldenia.jmate.communication.json.operations;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdWriteJMateOccupation_Reply extends ReplyBase
{
	public CmdWriteJMateOccupation_Reply ()
	{
		super("jmoccupation_write");
	}

}
