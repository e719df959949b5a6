/*
 * Request message for "close_connection"; it carries the connId field, which defaults to 0.
 */
package com.eldenia.jmate.communication.json.system;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdCloseConnection_Request extends RequestBase 
{
	public CmdCloseConnection_Request ()
	{
		super("close_connection");
	}
	
	public int connId;
}
