/*
 * Copies the bytes of an SS record between the first five and the last two into _statuses. For
 * example, 10 bytes yield offsets 5 to 7.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_SS extends ReceiverMessage {
    public byte[] _statuses;

    public ReceiverMessage_SS() {
        super();
        this.id = "SS";
    }

    public boolean parse(byte[] data) {
        if ((isOK = data.length >= 7 && checkCheckSum(data))) {
            _statuses = new byte[data.length - 1 - 5 - 1];
            for (int i = 0; i < _statuses.length; i++) {
                _statuses[i] = data[i + 5];
            }
        } else {
            _statuses = null;
        }
        return isOK;
    }
}
