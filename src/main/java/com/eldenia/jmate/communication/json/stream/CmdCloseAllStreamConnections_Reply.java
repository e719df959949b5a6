/*
 * Reply message for "close_all_streams", the same type string as the request; it passes the type
 * to ReplyBase and adds no fields.
 */
package com.eldenia.jmate.communication.json.stream;

import com.eldenia.jmate.communication.json.ReplyBase;

//request:
//{
//  "type" : "close_all_streams",
//  "token": "2"
//}
public class CmdCloseAllStreamConnections_Reply extends ReplyBase
{
	public CmdCloseAllStreamConnections_Reply ()
	{
		super("close_all_streams");
	}
}
