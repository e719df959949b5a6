/*
 * Reads two 4-byte integers, frq at offset 5 and pwr at 9, after length and checkCheckSum checks.
 * clone carries only these two values into a new instance.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_ms extends ReceiverMessage {

	public int frq, pwr, n;
	public float average_pwr;

	public ReceiverMessage_ms() {
		super();
		this.id = "ms";
	}
	
	@Override
	public boolean parse(byte[] data) {
		isOK = data.length >= 13;
		isOK = isOK && checkCheckSum(data);

		if (isOK) {
			frq = byteArrayToInt(data, 5);
			pwr = byteArrayToInt(data, 9);
		}

        return isOK;
    }
	
	
	@Override
    public ReceiverMessage_ms clone() {
        ReceiverMessage_ms ms = new ReceiverMessage_ms();
        ms.frq = frq;
        ms.pwr = pwr;
        return ms;
    };
}
