/*
 * A satellite message type that only passes "qs2" to the ReceiverMessage_Satellite constructor.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_qs2 extends ReceiverMessage_Satellite {


    public ReceiverMessage_qs2() {
        super("qs2");
    }
}
