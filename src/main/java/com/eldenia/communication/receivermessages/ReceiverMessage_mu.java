/*
 * Parses a multi-engine status message into one MultiEngineState per engine. parse works out the
 * record size (22, 23 or 25 bytes) from the payload length, rejects more than seven records, and
 * reads records one after another from offset 5. It counts engines with valid 1 and status 0 in
 * numberOfRTKEnginesInFix. clone deep-copies the engine array and the byte buffer.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_mu extends ReceiverMessage implements Cloneable {

	public static int[] totalEpochs = new int[7];


	public class MultiEngineState implements Cloneable {
		public byte valid, status;
		public byte ngps, nglo, ngal, nqzss, nsbas, nbdu, nirnss;
		public int epochsSinceReset;
		public int nWeight;
		public float progress, rms;
		public byte resetReason;


		@Override
		public MultiEngineState clone() {
			MultiEngineState multi = new MultiEngineState();
			multi.valid = valid;
			multi.status = status;
			multi.ngps = ngps;
			multi.nglo = nglo;
			multi.ngal = ngal;
			multi.nqzss = nqzss;
			multi.nsbas = nsbas;
			multi.nbdu = nbdu;
			multi.nirnss = nirnss;
			multi.epochsSinceReset = epochsSinceReset;
			multi.nWeight = nWeight;
			multi.progress = progress;
			multi.rms = rms;
			multi.resetReason = resetReason;
			return multi;
		}
	};
	public byte[] enginedatas;
	public MultiEngineState[] _engines;
	public int numberOfRTKEnginesInFix;
	public long time;

	public ReceiverMessage_mu()
	{
		super();
		this.id = "mu";
		numberOfRTKEnginesInFix = 0;
	}
	/**
	 * Pre-fills _engines with empty records; a successful parse replaces the array.
	 */
	public ReceiverMessage_mu(int number_of_engines)
	{
		this.id = "mu";
		this._engines = new MultiEngineState[number_of_engines];
		for (int i = 0; i<number_of_engines;i++) {
			this._engines[i] = new MultiEngineState();
		}
		numberOfRTKEnginesInFix = 0;
	}
	
	@Override
	public boolean parse(byte[] data) {
		isOK = checkCheckSum(data);
		if (!isOK)
			return false;
		// Taken once the checksum passes and before the layout checks, so a rejected layout still
		// updates time.
		time = System.currentTimeMillis();
		int neng = 0;
		// The payload is the length minus the 5-byte header and 1 last byte. For example, 56 bytes
		// give 50, which fits only the 25-byte layout, as two engines.
		boolean ver2_0_8 = ((data.length - 5 - 1) % 22) == 0;
		boolean ver2_0_9 = ((data.length - 5 - 1) % 23) == 0;
		boolean ver2_38 = ((data.length - 5 - 1) % 25) == 0;
		int engsize = 25;

		// the 25-byte layout is accepted as well
		ver2_0_8 = ver2_38 ? true : ver2_0_8;
		if (!ver2_0_8 && !ver2_0_9)
		{
			isOK = false;
			return false;
		}

		// Precedence is 25, then 22, then 23. For a non-empty payload of at most seven records
		// only one size divides it; an empty payload matches all three and yields zero engines.
		engsize = ver2_38 ? 25 : ver2_0_8 ? 22 : 23;

		neng = (data.length - 5 - 1) / engsize;

		numberOfRTKEnginesInFix = 0;
		// More than seven records fails; for example, 176 payload bytes in the 22-byte layout give
		// eight.
		isOK = neng <= 7;
		if (!isOK)
			return false;
		int offset = 5;
		_engines = new MultiEngineState[neng];
		for (int i = 0; i<neng; i++) {
			MultiEngineState eng = new MultiEngineState();
			// The base record is six state and count bytes followed by two ints and two floats: 22
			// bytes.
			eng.valid = data[offset++];
			eng.status =  data[offset++];
			eng.ngps = data[offset++];
			eng.nglo = data[offset++];
			eng.ngal = data[offset++];
			eng.nqzss = data[offset++];
			eng.epochsSinceReset = byteArrayToInt(data, offset);
			offset +=4;
			eng.nWeight = byteArrayToInt(data,offset);
			offset +=4;
			eng.progress = byteArrayToFloat(data,offset);
			offset += 4;
			eng.rms = byteArrayToFloat(data,offset);
			offset += 4;
			// The 23-byte layout adds a reset-reason byte. The 25-byte layout instead adds three
			// more satellite counts and leaves resetReason at 0.
			if (ver2_0_9)
			{
				eng.resetReason = data[offset++];
			}
			else
				eng.resetReason = 0;

			if (ver2_38) {
				eng.nsbas = data[offset++];
				eng.nbdu = data[offset++];
				eng.nirnss = data[offset++];
			}
			_engines[i] = eng;
			if (eng.valid == 1 && eng.status == 0)
				numberOfRTKEnginesInFix++;
		}

		return isOK;

	}	@Override
	public ReceiverMessage_mu clone() {
		ReceiverMessage_mu mu = new ReceiverMessage_mu();
		mu.isOK = isOK;
		mu.id = id;
		mu.time = time;
		mu. numberOfRTKEnginesInFix = numberOfRTKEnginesInFix;
		if (_engines != null) {
			mu._engines = new MultiEngineState[_engines.length];
			for ( int index = 0; index < _engines.length; index++) {
				mu._engines[index] = _engines[index] != null ?  _engines[index].clone() : null;
			}
		}
		else
			mu._engines = null;

		if (enginedatas != null) {
			mu.enginedatas = new byte[enginedatas.length];
			for (int i =0;i < enginedatas.length;i++)
				mu.enginedatas[i] = enginedatas[i];
		}
		else
			mu.enginedatas = null;
		return mu;
	}
}
