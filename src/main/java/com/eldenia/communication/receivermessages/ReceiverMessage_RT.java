/*
 * Decodes a binary record tagged "~~" that holds a single four-byte time value at offset 5; it
 * needs at least 9 bytes.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_RT extends ReceiverMessage {
    public int time;

    public ReceiverMessage_RT() {
        super();
        this.id = "~~";
    }

    public boolean parse(byte[] data) {
        if(isOK = data.length >= 9 && checkCheckSum(data)) {
            time = byteArrayToInt(data, 5);
        }
        return isOK;
    }

}
