/*
 * A ReceiverMessage_Snr variant with id "E3", and index set to 3.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_E3 extends ReceiverMessage_Snr {

    public ReceiverMessage_E3() {
        id = "E3";
        index = 3;
    }
}
