/*
 * Callbacks for a receive: start and finish events, text messages and arriving byte blocks.
 */
package com.eldenia.exchange;

public interface ReceiveDataListener {
	void receiveStarted();
	void info(String message);
	void receiveFinished();
	void dataArrived(byte[] data);
}
