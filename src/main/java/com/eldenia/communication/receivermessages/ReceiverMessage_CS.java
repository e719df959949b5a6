/*
 * A satellite message whose only difference is the id "CS" passed to the ReceiverMessage_Satellite
 * constructor.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_CS extends ReceiverMessage_Satellite {

    public ReceiverMessage_CS() {
        super("CS");
    }

}
