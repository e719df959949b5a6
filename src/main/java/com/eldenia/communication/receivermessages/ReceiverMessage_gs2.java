/*
 * Satellite receiver message whose only behaviour is handing the string "gs" to its parent class.
 */
package com.eldenia.communication.receivermessages;

/**
 * Satellite info message
 */
public class ReceiverMessage_gs2 extends ReceiverMessage_Satellite {

	public ReceiverMessage_gs2() {
		super("gs");
    }
 }
