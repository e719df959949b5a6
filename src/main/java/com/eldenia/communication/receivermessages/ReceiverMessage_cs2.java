/*
 * Satellite list message parsed by the parent class, with id "cs2".
 */
package com.eldenia.communication.receivermessages;

/**
 * Satellite info message
 */
public class ReceiverMessage_cs2 extends ReceiverMessage_Satellite {

	public ReceiverMessage_cs2() {
		super("cs2");
    }

 }
