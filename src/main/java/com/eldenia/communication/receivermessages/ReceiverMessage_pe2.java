/*
 * Parses a receiver position frame into three float coordinates and an error byte, and records the
 * local time the frame was handled. The frame must be at least 18 bytes long and pass the
 * checksum. clone copies every field into a new instance.
 */
package com.eldenia.communication.receivermessages;

/**
 * position message given by receiver
 */
public class ReceiverMessage_pe2 extends ReceiverMessage implements Cloneable {
    public float enu_x;
    public float enu_y;
    public float enu_z;

    public byte error;
    public long time;

    public ReceiverMessage_pe2() {
        super();
        this.id = "pe";
    }


    @Override
    public boolean parse(byte[] data) {
        // The && short-circuits, so a frame shorter than 18 bytes never reaches checkCheckSum.
        isOK = data.length >= 18;
        isOK = isOK && checkCheckSum(data);
        if(isOK) {
            // The three floats are four bytes each, at offsets 5, 9 and 13. Bytes 0–4 are not read
            // here.
            enu_x = byteArrayToFloat(data, 5);
            enu_y = byteArrayToFloat(data, 9);
            enu_z = byteArrayToFloat(data, 13);

            error = data[17];
        }
        // The time is set even when parsing fails, so it marks the last attempt rather than the
        // last valid fix.
        time = System.currentTimeMillis();

        return isOK;
    }

    @Override
    public ReceiverMessage_pe2 clone() {
        ReceiverMessage_pe2 ret = new ReceiverMessage_pe2();
        ret.isOK = this.isOK;
        ret.id = this.id != null ? new String(this.id) : null;
        ret.enu_x = this.enu_x;
        ret.enu_y = this.enu_y;
        ret.enu_z = this.enu_z;
        ret.error = this.error;
        ret.time = this.time;
        return ret;
    }
}
