/*
 * A ReceiverMessage_Snr variant with id "E2", and index set to 2.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_E2 extends ReceiverMessage_Snr {

    public ReceiverMessage_E2() {
        id = "E2";
        index = 2;
    }
}
