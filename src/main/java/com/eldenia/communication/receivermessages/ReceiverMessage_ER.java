/*
 * Parses exactly like ReceiverMessage_RE. The constructor sets the id after the superclass
 * constructor has run, so the id here is "ER".
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_ER extends ReceiverMessage_RE {
    public ReceiverMessage_ER() {
        id = "ER";
    }  
    
    public boolean parse(byte[] data) {
        return super.parse(data);
    }
}
