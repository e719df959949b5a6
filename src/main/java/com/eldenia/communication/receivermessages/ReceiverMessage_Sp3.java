/*
 * Parses a binary spectrum message: start frequency, name id, a count, and nOut 16-bit points. An
 * optional trailer may follow with a float frequency, a float step, an int size and a UTF-8 name.
 * clone copies the parsed fields into a new instance.
 */
package com.eldenia.communication.receivermessages;

import java.io.UnsupportedEncodingException;

public class ReceiverMessage_Sp3 extends ReceiverMessage {
	public int frq0;
	public byte nameId, n;
	public short nOut;
    public short[] points;


	public float frq00, curstep;
	public int cursize;
	public String spectrumName;
	
	public ReceiverMessage_Sp3()
    {
        super();
        this.id = "Sp";
    }

    @Override
	public boolean parse(byte[] data) {
	    isOK = data.length >= 15 && checkCheckSum(data);
		if (isOK) {
			frq0 = byteArrayToInt(data, 5);
			nameId = data[9];
			n = data[10];
			nOut = byteArrayToShort(data, 11);

			// Points run from offset 13, two bytes each, plus one last byte, so nOut = 3 needs at
			// least 20 bytes. Anything shorter is rejected with points cleared.
			if (nOut < 0 || 13 + nOut * 2 + 1 > data.length) {
				points = null;
				isOK = false;
				return false;
			}

            points = new short[nOut];
			for (int i = 0; i < nOut; i++) {
                points[i] = byteArrayToShort(data, 13 + i * 2);
			}

			// The trailer needs 12 more bytes (32 in all for nOut = 3); without them parsing still
			// succeeds and those fields stay unset.
			boolean b = data.length >= 13 + nOut * 2 + 12 + 1;
			if (b) {

				int off = 13 + nOut * 2;

				frq00 = byteArrayToFloat(data, off);
				off += 4;
				curstep = byteArrayToFloat(data, off);
				off += 4;
				cursize = byteArrayToInt(data, off);
				off += 4;
				// The name runs up to but not including the last byte; with one byte or none left
				// it stays unset.
				if (data.length - off > 1) {
					try {
						spectrumName = new String(data, off, data.length - off - 1, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
		}

        return isOK;
    }

	@Override
	public ReceiverMessage_Sp3 clone() {
		ReceiverMessage_Sp3 sp3 = new ReceiverMessage_Sp3();
		sp3.frq0 = frq0;
		sp3.nameId = nameId;
		sp3.n = n;
		sp3.nOut = nOut;
		sp3.points = points != null ? points.clone() : null;
		sp3.frq00 = frq00;
		sp3.curstep = curstep;
		sp3.cursize = cursize;
		sp3.spectrumName = spectrumName != null ? new String(spectrumName) : null;
		return sp3;
	}
}
