/*
 * Satellite list message parsed entirely by the parent class, with id "WS".
 */
package com.eldenia.communication.receivermessages;

/**
 * Satellite info message
 */
public class ReceiverMessage_WS extends ReceiverMessage_Satellite {

	public ReceiverMessage_WS() {
		super("WS");
    }
 }
