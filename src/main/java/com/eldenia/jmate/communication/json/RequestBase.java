package com.eldenia.jmate.communication.json;

/**
 * A request to the station, named by its type, e.g. "system_state".
 */
public class RequestBase extends CmdBase
{
	public RequestBase(String type)
	{
		this.type = type;
	}
}
