/*
 * A satellite message whose only difference is the id "ES" passed to the ReceiverMessage_Satellite
 * constructor.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_ES extends ReceiverMessage_Satellite {

    public ReceiverMessage_ES() {
        super("ES");
    }

}
