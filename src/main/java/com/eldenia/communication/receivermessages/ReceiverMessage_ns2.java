/*
 * Satellite list message parsed by the parent class, with id "ns".
 */
package com.eldenia.communication.receivermessages;

/**
 * Satellite info message
 */
public class ReceiverMessage_ns2 extends ReceiverMessage_Satellite {

	public ReceiverMessage_ns2() {
		super( "ns");
    }
 }
