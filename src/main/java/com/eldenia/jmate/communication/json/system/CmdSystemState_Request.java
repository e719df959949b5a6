/*
 * Request message for "system_state"; it adds no fields, and the answer's readings arrive in the
 * matching reply.
 */
package com.eldenia.jmate.communication.json.system;

import com.eldenia.jmate.communication.json.RequestBase;

//{"type" : "system_state", 
// "token": "1",
// ..... 
//}
public class CmdSystemState_Request extends RequestBase
{
	public CmdSystemState_Request ()
	{
		super("system_state");
	}
}
