/*
 * Reply message for "proto_version"; it carries one integer version, which is 0 until it is filled
 * in.
 */
package com.eldenia.jmate.communication.json.system;

import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdProtoVersion_Reply extends ReplyBase
{
	public CmdProtoVersion_Reply ()
	{
		super("proto_version");
	}
	
	public int version = 0;
}
