/*
 * Satellite message type that only supplies the tag "NS" to ReceiverMessage_Satellite.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_NS extends ReceiverMessage_Satellite {
    public ReceiverMessage_NS() {
        super("NS");
    }
}
