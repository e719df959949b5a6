// Stand-in for the Bosch GLM / MT protocol SDK (not served): builds the frame that carries a message.
package com.bosch.mtprotocol;

public interface MtFrameFactory {
    MtFrame createFrame(MtMessage message);
}
