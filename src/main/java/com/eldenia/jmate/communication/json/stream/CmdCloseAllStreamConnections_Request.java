/*
 * Request message for "close_all_streams", shown in the sample above as a type plus a token; the
 * class adds no fields of its own.
 */
package com.eldenia.jmate.communication.json.stream;

import com.eldenia.jmate.communication.json.RequestBase;

//request:
//{
//  "type" : "close_all_streams",
//  "token": "2"
//}
public class CmdCloseAllStreamConnections_Request extends RequestBase
{
	public CmdCloseAllStreamConnections_Request ()
	{
		super("close_all_streams");
	}
}
