/*
 * Copies the bytes of an SI record that follow the first five into _sats_indices, dropping the
 * final byte. For example, 10 bytes yield the 4 bytes at offsets 5 to 8.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_SI extends ReceiverMessage {


    public byte[] _sats_indices;


    public ReceiverMessage_SI() {
        super();
        this.id = "SI";
    }


    public boolean parse(byte[] data) {
        if ((isOK = data.length >= 6 && checkCheckSum(data))) {
            _sats_indices = new byte[data.length - 1 - 5];
            System.arraycopy(data, 5, _sats_indices, 0, _sats_indices.length);
        } else {
            _sats_indices = null;
        }
        return isOK;
    }

}
