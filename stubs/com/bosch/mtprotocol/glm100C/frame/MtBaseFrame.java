// Stand-in for the Bosch GLM / MT protocol SDK (not served): frame with mode, command and a payload read and written
// little-endian.
package com.bosch.mtprotocol.glm100C.frame;

import com.bosch.mtprotocol.MtFrame;

import java.io.ByteArrayOutputStream;

public class MtBaseFrame implements MtFrame {
    protected final ByteArrayOutputStream _data = new ByteArrayOutputStream();
    protected int _readPosition;
    protected int _frameMode;
    protected byte _command;

    public void setFrameMode(int mode) { _frameMode = mode; }

    public void setCommand(byte command) { _command = command; }

    public void pushUint8ToData(byte b) { _data.write(b); }

    /** Starts reading the payload from its beginning. */
    public void reset() { _readPosition = 0; }

    public int popUint32FromPayloadData() {
        byte[] d = _data.toByteArray();
        int v = 0;
        for (int i = 3; i >= 0; i--) v = (v << 8) | (d[_readPosition + i] & 0xFF);
        _readPosition += 4;
        return v;
    }
}
