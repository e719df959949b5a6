/*
 * A satellite message type that only passes "ws" to the ReceiverMessage_Satellite constructor.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_ws2 extends ReceiverMessage_Satellite {

    public ReceiverMessage_ws2() {
        super("ws");
    }
}
