package com.bosch.mtprotocol.rotation.message.access_lock;

import com.bosch.mtprotocol.MtFrame;
import com.bosch.mtprotocol.MtFrameFactory;
import com.bosch.mtprotocol.MtMessage;
import com.bosch.mtprotocol.glm100C.frame.MtRequestFrame;
import com.bosch.mtprotocol.type.field.BitField;
import com.bosch.mtprotocol.type.field.Field;

/**
 * Creates the frame for the Rotation command which is used to access locking
 */
public class AccessLockFrameFactory implements MtFrameFactory {
	
	/**
	 * Represents AccessLockByte byte in access Locking command -byte is bit
	 * oriented -byte has only one 8-bit field
	 */
	public class AccessLockByte extends BitField {
		
		/**
		 * A single field spans all 8 bits, so the whole byte carries the lock value.
		 */
		public Field accessLock = new Field(this, 8);

	}

	/**
	 * Creates MT frame for input message
	 *
	 * @param inputMessage
	 *            - type of input message
	 * @return a new MT frame
	 */
	@Override
	public MtFrame createFrame(MtMessage inputMessage) {
		// Null also fails this check, so it raises the same exception rather than a
		// NullPointerException.
		if (!(inputMessage instanceof AccessLockOutputMessage)) {
			throw new IllegalArgumentException("Can't create MtFrame from " + inputMessage);
		}


		AccessLockOutputMessage message = (AccessLockOutputMessage) inputMessage;

		MtRequestFrame frame = new MtRequestFrame(0xFF);
		frame.setFrameMode(0xC0);
		frame.setCommand((byte) 0x68);

		AccessLockByte AccessLockByte = new AccessLockByte();
		// The field is 8 bits wide, so the lock value is expected to fit 0 to 255.
		AccessLockByte.accessLock.setValue(message.getAccessLock());
		
		// The frame's data is exactly this one byte.
		frame.pushUint8ToData(AccessLockByte.getByte());

		return frame;
	}
}
