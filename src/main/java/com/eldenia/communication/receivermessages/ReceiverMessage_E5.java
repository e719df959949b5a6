/*
 * A ReceiverMessage_Snr variant with id "E5". Its index is 4, not 5.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_E5 extends ReceiverMessage_Snr {

    public ReceiverMessage_E5() {
        id = "E5";
        index = 4;
    }
}
