package com.eldenia.communication;

import com.eldenia.communication.receivermessages.ReceiverMessage_ms;

/**
 * Callback interface for receiving UHF spectrum messages.
 */
public interface UHFSpectrumListener {
	// the msg is of ms type
	public void uhfSpectrumArrived(ReceiverMessage_ms msg);
}
