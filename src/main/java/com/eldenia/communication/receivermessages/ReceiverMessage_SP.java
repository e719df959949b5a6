/*
 * Decodes a binary SP record into ten floats named after pairs of x, y, z and t, plus a
 * solution-type byte; it needs 47 bytes.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_SP extends ReceiverMessage {
    public float xx;
    public float xy;
    public float xz;
    public float xt;
    public float yy;
    public float yz;
    public float yt;
    public float zz;
    public float zt;
    public float tt;
    public byte solution_type;

    public ReceiverMessage_SP() {
        super();
        this.id = "SP";
    }

    public boolean parse(byte[] data) {
        if (isOK = data.length >= 47 && checkCheckSum(data)) {
            // The four same-letter entries come first, at offsets 5 to 17, then the mixed pairs
            // xy, xz, xt, yz, yt and zt at 21 to 41, so the order on the wire differs from the
            // declaration order.
            this.xx = byteArrayToFloat(data, 5);
            this.yy = byteArrayToFloat(data, 9);
            this.zz = byteArrayToFloat(data, 13);
            this.tt = byteArrayToFloat(data, 17);

            this.xy = byteArrayToFloat(data, 21);
            this.xz = byteArrayToFloat(data, 25);
            this.xt = byteArrayToFloat(data, 29);

            this.yz = byteArrayToFloat(data, 33);
            this.yt = byteArrayToFloat(data, 37);
            this.zt = byteArrayToFloat(data, 41);

            this.solution_type = data[45];
        }
        return isOK;
    }
}
