/*
 * A ReceiverMessage_Snr variant with id "El", and index set to 5.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_ElC extends ReceiverMessage_Snr {

    public ReceiverMessage_ElC() {
        id = "El";
        index = 5;
    }
}
