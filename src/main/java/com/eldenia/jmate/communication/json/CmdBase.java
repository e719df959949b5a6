package com.eldenia.jmate.communication.json;

/**
 * Fields every JSON frame to and from the station carries: the command id that pairs a reply with
 * its request, and the command type name.
 */
public class CmdBase
{
	public int cmdId = 0;
	public String type = "";
}
