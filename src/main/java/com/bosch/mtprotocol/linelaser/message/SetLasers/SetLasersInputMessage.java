package com.bosch.mtprotocol.linelaser.message.SetLasers;

import com.bosch.mtprotocol.MtMessage;

/**
 * Response to the message that sets the state of laser for Horizontal, Vertical & Plumb.
 */
public class SetLasersInputMessage implements MtMessage {
	
	/**
	 * Response value received from the device.
	 */
	public int response;

	/**
	 * Returns string representation of the type.
	 * 
	 * @return String representation of the type
	 */
	@Override
	public String toString() {
		// Prints the raw response number as received; no meaning is assigned to it here.
		return "SetLasersInputMessage: [responseReceived=" + response + "]";
	}
}
