package com.bosch.mtprotocol.linelaser.message.SetLasers;

import com.bosch.mtprotocol.MtMessage;

/**
 * Represents request setting the laser states of Horizontal, Vertical & Plumb.
 */
public class SetLasersOutputMessage implements MtMessage {
	
	
	/**
	 * Requested states of the lasers
	 */
	public int horizontalLaser = 0;
	public int verticalLaser = 0;
	public int plumbLaser = 0;
	/**
	 * Has no initializer, so like the three laser fields it starts at 0 until a caller assigns it.
	 */
	public int reservedBits;

	

	/**
	 * The fields are public, so these getters return whatever was last assigned to them, with no
	 * range check.
	 */
	public int getHorizontalLaser() {
		return horizontalLaser;
	}


	public int getVerticalLaser() {
		return verticalLaser;
	}


	public int getPlumbLaser() {
		return plumbLaser;
	}


	public int getReservedBits() {
		return reservedBits;
	}	


	/**
	 * Returns string representation of the type.
	 * 
	 * @return String representation of the type
	 */
	@Override
	public String toString() {
		return "SetLasersOutputMessage: [HorizontalLaser=" + horizontalLaser +
				   "; VerticalLaser=" + verticalLaser + "; PlumbLaser=" + plumbLaser + 
				   "; ReservedBits=" + reservedBits + "]";
	}
}
