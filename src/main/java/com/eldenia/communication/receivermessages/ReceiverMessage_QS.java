/*
 * Satellite message type that only supplies the tag "QS" to ReceiverMessage_Satellite.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_QS extends ReceiverMessage_Satellite {
    public ReceiverMessage_QS() {
        super("QS");
    }
}
