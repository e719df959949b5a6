/*
 * Request message for "proto_version"; it has no fields beyond what RequestBase provides, matching
 * the type-and-token sample.
 */
package com.eldenia.jmate.communication.json.system;

import com.eldenia.jmate.communication.json.RequestBase;

//{
//  "type" : "proto_version",
//  "token": "1"
//  ....
//}
public class CmdProtoVersion_Request extends RequestBase
{
	public CmdProtoVersion_Request ()
	{
		super("proto_version");
	}
}
