/*
 * Decodes a binary LH record into a satellite count, target stream, issue, bit count, last bit
 * time, a per-satellite id list and a history block. parse checks the lengths implied by the
 * header before each copy. clone copies both arrays, so the copy shares no buffers with the
 * original.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_LH extends ReceiverMessage implements Cloneable {
    public byte svsCount;
    public byte targetStream;
    public short issue;
    public short bitsCount;
    public int lastBitTime;
    public byte[] uids;
    public byte[] hist;

    /**
     * Starts at -1; parse never assigns it, and clone carries it over.
     */
    public long epoch_time;


    public ReceiverMessage_LH() {
        super();
        this.id = "LH";
        this.epoch_time = -1;
    }

    public boolean parse(byte[] data) {
        isOK = data.length >= 15 && checkCheckSum(data);
        if (isOK) {
            this.svsCount = data[5];
            // A byte is signed, so a count byte above 127 reads as negative and is rejected here
            // along with zero.
            if (this.svsCount < 1 || this.svsCount > 1000) {
                isOK = false;
                return isOK;
            }
            if (data.length < 15 + this.svsCount) {
                isOK = false;
                return isOK;
            }
            this.targetStream = data[6];
            this.issue = byteArrayToShort(data, 7);
            this.bitsCount = byteArrayToShort(data, 9);
            this.lastBitTime = byteArrayToInt(data, 11);
            this.uids = new byte[this.svsCount];
            System.arraycopy(data, 15, this.uids, 0, this.svsCount);
            // For each satellite the history holds enough 32-bit words for bitsCount bits, and it
            // starts after the ids padded to a 4-byte boundary. For example, 3 satellites and 40
            // bits give 2 words each, 1 padding byte, offset 19 and 24 history bytes.
            int u32Count = (this.bitsCount + 31) / 32;
            int alignment = (4 - this.svsCount % 4) % 4;
            try {
                int histOffset = 15 + this.svsCount + alignment;
                int histLength = u32Count * 4 * this.svsCount;
                // A negative bit count or a history running past the end goes to the catch below,
                // which clears hist and svsCount and marks the message invalid.
                if (this.bitsCount < 0 || histLength > data.length - histOffset)
                    throw new IndexOutOfBoundsException();
                this.hist = new byte[histLength];
                System.arraycopy(data, histOffset, this.hist, 0, this.hist.length);
            } catch (Exception e) {
                this.hist = null;
                this.svsCount = 0;
                isOK = false;
            }
        } else {
            this.uids = null;
            this.hist = null;
        }
        return isOK;
    }

    @Override
    public ReceiverMessage_LH clone() {
        ReceiverMessage_LH r = new ReceiverMessage_LH();
        r.id = this.id;
        r.isOK = this.isOK;
        r.svsCount = this.svsCount;
        r.targetStream = this.targetStream;
        r.issue = this.issue;
        r.bitsCount = this.bitsCount;
        r.lastBitTime = this.lastBitTime;
        r.uids = this.uids != null ? this.uids.clone() : null;
        r.hist = this.hist != null ? this.hist.clone() : null;
        r.epoch_time = this.epoch_time;
        return r;
    }

}
