package com.eldenia.jmate.communication.json;

/**
 * A reply of the station to the request of the same type and cmdId; cmdSuccess tells whether the
 * command was carried out.
 */
public class ReplyBase extends CmdBase
{
	public boolean cmdSuccess = false;

	public ReplyBase(String type)
	{
		this.type = type;
	}
}
