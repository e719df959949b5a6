/*
 * Decodes a binary RD record into a two-byte year at offset 5, then single bytes for month, day
 * and base; at least 11 bytes are required.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_RD extends ReceiverMessage {
    public short year;
    public byte month;
    public byte day;
    public byte base;

    public ReceiverMessage_RD() {
        super();
        this.id="RD";
    }

    public boolean parse(byte[] data) {
        isOK = data.length >= 11 && checkCheckSum(data);
        if (isOK) {
            year = byteArrayToShort(data, 5);
            month = data[7];
            day = data[8];
            base = data[9];
        }
        return isOK;
    }
}
