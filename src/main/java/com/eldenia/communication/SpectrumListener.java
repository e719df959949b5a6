/*
 * Callback for each spectrum message that arrives as a ReceiverMessage_Sp3.
 */
package com.eldenia.communication;

import com.eldenia.communication.receivermessages.ReceiverMessage_Sp3;

/**
 * интерфейс о получении спектра
 */
public interface SpectrumListener {

	void spectrumArrived(ReceiverMessage_Sp3 spectrum);

}
