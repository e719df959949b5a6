/*
 * Request message for "jmoccupation_read"; it passes that type to RequestBase and adds no fields.
 */
package com.eldenia.jmate.communication.json.operations;

import com.eldenia.jmate.communication.json.RequestBase;

public class CmdReadJMateOccupation_Request extends RequestBase
{
	public CmdReadJMateOccupation_Request ()
	{
		super("jmoccupation_read");
	}

}
