/*
 * Copies the bytes between the 5-byte header and the last byte into _snrs after checkCheckSum, so
 * 10 bytes in give 4 values; on failure _snrs is null.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_Snr extends ReceiverMessage {

    public byte[] _snrs;
	public int index = -1;

	public ReceiverMessage_Snr() {
		super();
	}

	@Override
	public boolean parse(byte[] data) {
		isOK = data.length > 5;
		isOK = isOK && checkCheckSum(data);
		if (isOK) {
			_snrs = new byte[data.length - 1 - 5];
			for (int i =0; i < _snrs.length; i++) {
				_snrs[i] = data[i + 5];
			}
		}
		else {
			_snrs = null;
		}

        return isOK;
	}
}
