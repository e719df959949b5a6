/*
 * Parses a checksummed frame into an array of 24-byte per-satellite records. Each record is
 * decoded into a secsPeaks holding two PeakInfo peaks.
 */
package com.eldenia.communication.receivermessages;

import java.util.ArrayList;

public class ReceiverMessage_sc extends ReceiverMessage {


    public secsPeaks[] _sats;

    public ReceiverMessage_sc() {
        super();
        this.id = "sc";
    }


    @Override
    public boolean parse(byte[] data) {

        ArrayList<secsPeaks> peaksList = new ArrayList<>();

        isOK = checkCheckSum(data);


        // On a checksum failure the method returns before _sats is touched, so the previous array
        // stays in place.
        if (!isOK)
            return false;

        //extracting secs peaks, 24 bytes each
        int size = (data.length - 5 - 1) / 24;
        for (int i = 0; i < size; i++) {
            secsPeaks peak = new secsPeaks();
            int bAddr = 5 + i * 24;

            peak.system = byteArrayToShort(data, bAddr + 0);
            peak.prn = byteArrayToShort(data, bAddr + 2);

            peak.peak1.range = byteArrayToShort(data, bAddr + 4);
            peak.peak1.doppler = byteArrayToShort(data, bAddr + 6);
            peak.peak1.snr = byteArrayToShort(data, bAddr + 8);

            peak.peak2.range = byteArrayToShort(data, bAddr + 10);
            peak.peak2.doppler = byteArrayToShort(data, bAddr + 12);
            peak.peak2.snr = byteArrayToShort(data, bAddr + 14);

            peak.nioselevel = byteArrayToShort(data, bAddr + 16);
            peak.trackedPeak = byteArrayToShort(data, bAddr + 18);


            // Both peak counts sit in the last four bytes of the record, after the noise level and
            // tracked peak, not next to the other fields of their peak.
            peak.peak1.count = byteArrayToShort(data, bAddr + 20);
            peak.peak2.count = byteArrayToShort(data, bAddr + 22);

            peaksList.add(peak);
        }

        // Each successful parse replaces _sats with a new array, which is empty when the frame
        // holds no whole record.
        _sats = peaksList.toArray(new secsPeaks[0]);

        return isOK;
    }
}
