/*
 * Turns the bytes of an SX record after the first five, minus the last one, into ssid/svid pairs
 * marked visible. For example, 12 bytes give (12 - 6) / 2 = 3 entries, and an odd leftover byte is
 * ignored.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_SX extends ReceiverMessage {


    public SatelliteInfo[] _sats_indices;

    public ReceiverMessage_SX() {
        super();
        this.id = "SX";
    }

    public boolean parse(byte[] data) {
        if (isOK = data.length >= 6 && checkCheckSum(data)) {
            int n = (data.length - 1 - 5) / 2;
            _sats_indices = new SatelliteInfo[n];
            for (int i = 0; i < n; i++) {
                SatelliteInfo si = new SatelliteInfo();
                si.ssid = data[5 + i * 2 + 0];
                si.svid = data[5 + i * 2 + 1];
                si.visible = true;
                _sats_indices[i] = si;
            }
        } else {
            _sats_indices = null;
        }
        return isOK;
    }
}
