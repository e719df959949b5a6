/*
 * Carries the first and last index of a requested list range; there are no setters, so the public
 * fields are assigned directly.
 */
package com.bosch.mtprotocol.glm100C.message.sync.list;

import com.bosch.mtprotocol.MtMessage;

public class SyncListOutputMessage implements MtMessage {
	public int indexFrom;
	public int indexTo;
	
	public int getIndexFrom() {
		return this.indexFrom;
	}
	
	public int getIndexTo() {
		return this.indexTo;
	}	
}
