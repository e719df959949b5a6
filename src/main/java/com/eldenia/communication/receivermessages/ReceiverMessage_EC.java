/*
 * A ReceiverMessage_Snr variant with id "EC", and index set to 0.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_EC extends ReceiverMessage_Snr {

    public ReceiverMessage_EC() {
        id = "EC";
        index = 0;
    }
}
