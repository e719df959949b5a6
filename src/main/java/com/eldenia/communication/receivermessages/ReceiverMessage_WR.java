/*
 * Accepts any bytes without checks. It keeps a reference to the array, not a copy, and the local
 * time in milliseconds.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_WR extends ReceiverMessage{

    public long time;
    public byte[] data;

    public ReceiverMessage_WR() {
        super();
        this.id = ">>";
    }
    @Override
    public boolean parse(byte[] data) {
        isOK = true;
        this.data = data;
        time = System.currentTimeMillis();
        return isOK;
    }

}
