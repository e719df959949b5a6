/*
 * Callbacks for a send: text messages, completion and a sent count.
 */
package com.eldenia.exchange;

public interface SendDataListener {
	void info(String message);
	void sendFinished();
	void dataSent(int sent);
}
