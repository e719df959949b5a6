/*
 * Turns a received frame into a SingleDistInputMessage by resetting the base frame and then
 * popping one 32-bit value from its payload as the distance.
 */
package com.bosch.mtprotocol.glm100C.message.single;

import com.bosch.mtprotocol.MtFrame;
import com.bosch.mtprotocol.MtMessage;
import com.bosch.mtprotocol.MtMessageFactory;
import com.bosch.mtprotocol.glm100C.frame.MtBaseFrame;

public class SingleDistMessageFactory implements MtMessageFactory {

	@Override
	public MtMessage createMessage(MtFrame frame) {
		// Only MtBaseFrame instances carry the payload read below, so any other frame type,
		// including null, is rejected with IllegalArgumentException.
		if (!(frame instanceof MtBaseFrame)) {
			throw new IllegalArgumentException("Can't create SingleDistInputMessage from " + frame);
		}
		
		MtBaseFrame baseFrame = (MtBaseFrame) frame;
		// The frame is reset before the pop.
		baseFrame.reset();
		
		return createSingleDistInputMessage(baseFrame);				
	}

	public SingleDistInputMessage createSingleDistInputMessage(
			MtBaseFrame baseFrame) {
		
		SingleDistInputMessage singleDistMsg = new SingleDistInputMessage();
		singleDistMsg.setDistance(baseFrame.popUint32FromPayloadData());
		return singleDistMsg;
	}
}
