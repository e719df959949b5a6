/*
 * Builds a request frame asking for a range of list entries, taking the start and end indices of a
 * SyncListOutputMessage and pushing them as two one-byte data fields after the frame mode and
 * command are set.
 */
package com.bosch.mtprotocol.glm100C.message.sync.list;

import com.bosch.mtprotocol.MtFrame;
import com.bosch.mtprotocol.MtFrameFactory;
import com.bosch.mtprotocol.MtMessage;
import com.bosch.mtprotocol.glm100C.frame.MtRequestFrame;

public class SyncListFrameFactory implements MtFrameFactory {

	@Override
	public MtFrame createFrame(MtMessage message) {
		if(message instanceof  SyncListOutputMessage){
			SyncListOutputMessage syncListOutputMessage = (SyncListOutputMessage) message;
			MtRequestFrame frame = new MtRequestFrame(0xFF);
			
			/* message mode, and command */
			frame.setFrameMode(0xC0);
			frame.setCommand((byte) 0x51);
			
			// An invalid range falls through to the same exception as a message of the wrong type.
			if(isValidMessage(syncListOutputMessage)) {
				// The int indices are cast to byte, so 200 is pushed as the bit pattern 0xC8; the
				// start index always goes first.
				frame.pushUint8ToData((byte) syncListOutputMessage.getIndexFrom());
				frame.pushUint8ToData((byte) syncListOutputMessage.getIndexTo());
								
				return frame;
			}		
		} 
		throw new IllegalArgumentException("Can't create MtFrame from " + message);
	}
	
	/**
	 * Accepts only 0 <= indexFrom <= indexTo <= 255; indexFrom needs no upper check because it may
	 * not exceed indexTo. Example: from 3 to 10 passes, from 10 to 3 fails.
	 */
	public final boolean isValidMessage(SyncListOutputMessage syncListOutputMessage) {
		return syncListOutputMessage.getIndexTo() >= 0 && 
				syncListOutputMessage.getIndexTo() <= 255 &&
				syncListOutputMessage.getIndexFrom() >= 0 &&
				syncListOutputMessage.getIndexTo() >= syncListOutputMessage.getIndexFrom();
	}		
}
