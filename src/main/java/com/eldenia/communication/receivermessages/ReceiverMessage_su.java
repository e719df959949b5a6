/*
 * Copies a fixed 252-byte payload, starting at offset 5, out of a frame that passes the checksum.
 */
package com.eldenia.communication.receivermessages;

/**
 * survey update measurement
 */
public class ReceiverMessage_su extends ReceiverMessage implements Cloneable {
    public byte[] enginedatas;

    public ReceiverMessage_su() {
        super();
        this.id = "su";
    }

    @Override
    public boolean parse(byte[] data) {

        int size = data.length;
        int count = (size - 5) / 42; //length of one single measurement is 42 bytes
        isOK = size == 258;
        isOK = checkCheckSum(data);
        if (isOK) {
            // 252 bytes are six of the 42-byte measurements named above. arraycopy throws
            // IndexOutOfBoundsException if data holds fewer than 257 bytes.
            enginedatas = new byte[252];
            System.arraycopy(data, 5, enginedatas, 0, enginedatas.length);

        }
        return isOK;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
