/*
 * A ReceiverMessage_Snr variant with id "E1", and index set to 1.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_E1 extends ReceiverMessage_Snr {

    public ReceiverMessage_E1() {
        id = "E1";
        index = 1;
    }
}
