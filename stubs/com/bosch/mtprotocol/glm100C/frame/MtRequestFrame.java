// Stand-in for the Bosch GLM / MT protocol SDK (not served): a request frame of at most maxSize payload bytes.
package com.bosch.mtprotocol.glm100C.frame;

public class MtRequestFrame extends MtBaseFrame {
    public final int _maxSize;

    public MtRequestFrame(int maxSize) { _maxSize = maxSize; }

    @Override
    public void pushUint8ToData(byte b) {
        if (_data.size() >= _maxSize) throw new IllegalStateException("frame full");
        super.pushUint8ToData(b);
    }
}
