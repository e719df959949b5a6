/*
 * Decodes a binary PS status record holding a solution type, a fix-progress byte and, for each
 * constellation, a locked, an available and a used byte. The GPS and GLO bytes and fix progress
 * are read from every record that passes the length and checksum test. Each further
 * constellation's triple is read only when the record is long enough to contain it, and is zeroed
 * otherwise.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_PS extends ReceiverMessage {

    public byte solution_type;
    public byte GPS_locked;
    public byte GLO_locked;
    public byte GAL_locked;
    public byte SBASS_locked;
    public byte QZSS_locked;
    public byte BDU_locked;
    public byte IRNSS_locked;
    public byte GPS_available;
    public byte GLO_available;
    public byte GAL_available;
    public byte SBAS_available;
    public byte QZSS_available;
    public byte BDU_available;
    public byte IRNSS_available;
    public byte GPS_used;
    public byte GLO_used;
    public byte GAL_used;
    public byte SBASS_used;
    public byte QZSS_used;
    public byte BDU_used;
    public byte IRNSS_used;
    public byte fix_progress;

    public ReceiverMessage_PS() {
        super();
        this.id = "PS";
    }

    public boolean parse(byte[] data) {
        isOK = data.length >= 14 && checkCheckSum(data);
        if (isOK) {
            // The first block needs 14 bytes and interleaves the two systems: locked at 6 and 7,
            // available at 8 and 9, used at 10 and 11, then fix progress at 12.
            solution_type = data[5];

            GPS_locked = data[6];
            GLO_locked = data[7];
            GPS_available = data[8];
            GLO_available = data[9];
            GPS_used = data[10];
            GLO_used = data[11];
            fix_progress = data[12];
            // Each optional triple is three consecutive bytes ordered locked, available, used. For
            // example, a 20-byte record reads GAL (20 > 15) and SBAS (20 > 18) but zeroes QZSS,
            // BDU and IRNSS.
            if (data.length > 15) {
                GAL_locked = data[13];
                GAL_available = data[14];
                GAL_used = data[15];
            } else {
                // Zeroing keeps a shorter record from leaving values of an earlier parse on the
                // same object.
                GAL_locked = 0;
                GAL_available = 0;
                GAL_used = 0;
            }
            if (data.length > 18) {
                SBASS_locked = data[16];
                SBAS_available = data[17];
                SBASS_used = data[18];
            } else {
                SBASS_locked = 0;
                SBAS_available = 0;
                SBASS_used = 0;
            }
            if (data.length > 21) {
                QZSS_locked = data[19];
                QZSS_available = data[20];
                QZSS_used = data[21];
            } else {
                QZSS_locked = 0;
                QZSS_available = 0;
                QZSS_used = 0;
            }
            if (data.length > 24) {
                BDU_locked = data[22];
                BDU_available = data[23];
                BDU_used = data[24];
            } else {
                BDU_locked = 0;
                BDU_available = 0;
                BDU_used = 0;
            }
            if (data.length > 27) {
                IRNSS_locked = data[25];
                IRNSS_available = data[26];
                IRNSS_used = data[27];
            } else {
                IRNSS_locked = 0;
                IRNSS_available = 0;
                IRNSS_used = 0;
            }
        }
        return isOK;
    }
}
