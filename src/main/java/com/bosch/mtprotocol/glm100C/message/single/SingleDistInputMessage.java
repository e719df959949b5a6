/*
 * Holds one distance value taken from a device frame; callers set it through setDistance and read
 * the public field.
 */
package com.bosch.mtprotocol.glm100C.message.single;

import com.bosch.mtprotocol.MtMessage;

public class SingleDistInputMessage implements MtMessage {
	public int distance;

	public void setDistance(int distance) {
		this.distance = distance;		
	}
	
	@Override
	public String toString() {
		return "SingleDistInputMessage [distance=" + distance + "]";
	}	
}
