/*
 * Reply message for "close_connection"; it passes the type to ReplyBase and adds nothing.
 */
package com.eldenia.jmate.communication.json.system;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdCloseConnection_Reply extends ReplyBase 
{
	public CmdCloseConnection_Reply ()
	{
		super("close_connection");
	}
}
