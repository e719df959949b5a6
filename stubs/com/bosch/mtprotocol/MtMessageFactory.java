// Stand-in for the Bosch GLM / MT protocol SDK (not served): reads the message a frame carries.
package com.bosch.mtprotocol;

public interface MtMessageFactory {
    MtMessage createMessage(MtFrame frame);
}
