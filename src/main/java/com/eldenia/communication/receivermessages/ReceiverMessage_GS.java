/*
 * Satellite message type that only supplies the tag "GS" to ReceiverMessage_Satellite.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_GS extends ReceiverMessage_Satellite {
    public ReceiverMessage_GS() {
        super("GS");
    }
}
