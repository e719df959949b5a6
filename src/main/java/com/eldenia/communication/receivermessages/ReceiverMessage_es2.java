/*
 * Satellite list message parsed by the parent class, with id "es".
 */
package com.eldenia.communication.receivermessages;

/**
 * Satellite info message
 */
public class ReceiverMessage_es2 extends ReceiverMessage_Satellite {

	public ReceiverMessage_es2() {
		super("es");
    }

 }
