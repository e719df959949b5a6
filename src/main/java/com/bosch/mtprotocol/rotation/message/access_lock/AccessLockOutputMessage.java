package com.bosch.mtprotocol.rotation.message.access_lock;

import com.bosch.mtprotocol.MtMessage;

/**
 * This Class represents Rotation command which is used to access locking
 */
public class AccessLockOutputMessage implements MtMessage {

	
	/**
	 * Access lock value to send
	 */
	public int accessLock;

	
	/**
     * get access Lock value.
     * @return accessLock
     */
	public int getAccessLock() {
		// Starts at 0 and is not range-checked here; the frame factory packs it into one byte.
		return accessLock;
	}


	/**
	 * Returns string representation of the type.
	 *
	 * @return String representation of the type
	 */
	@Override
	public String toString() {
		return "AccessLockOutputMessage: [accessLock=" + accessLock + "]";
	}
}
