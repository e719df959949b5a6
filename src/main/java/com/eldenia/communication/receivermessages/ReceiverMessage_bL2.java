/*
 * Parses three baseline vectors and their RMS values, each as three 4-byte floats, plus three
 * solution-type bytes, after length and checkCheckSum checks. clone gives the copy its own arrays.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_bL2 extends ReceiverMessage implements Cloneable {


    public float [] bl0, bl1, bl2, rmsBLs;
    public byte [] solTypes;

    public ReceiverMessage_bL2() {
        super();
        this.id = "bL";
    }
    @Override
    public boolean parse(byte[] data) {
        isOK = data.length >= 56;

        isOK = isOK && checkCheckSum(data);

        if (isOK)
        {
            // Four 12-byte triples start at 5, 17, 29 and 41 and end at 52, so the type bytes sit
            // at 53 to 55 and 56 bytes are needed.
            bl0 = readFloatArray3(data, 5);
            bl1 = readFloatArray3(data, 5 + 12);
            bl2 = readFloatArray3(data, 17 + 12);
            rmsBLs = readFloatArray3(data, 29 + 12);
            solTypes = new byte[3];
            solTypes[0] = data[53];
            solTypes[1] = data[54];
            solTypes[2] = data[55];
        }
        return isOK;
    }

    /**
     * Reads floats at startindex, +4 and +8; the caller must make sure 12 bytes are present.
     */
    public float[] readFloatArray3(byte[] data, int startindex) {
        int index = startindex;
        float [] results = new float[3];
        results[0] = byteArrayToFloat(data, index);
        index += 4;
        results[1] = byteArrayToFloat(data, index);
        index += 4;
        results[2] = byteArrayToFloat(data, index);
        return  results;
    }
    /**
     * Arrays are cloned, not shared, so changing the copy leaves this message unchanged.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ReceiverMessage_bL2 bl2 = new ReceiverMessage_bL2();
        bl2.isOK = isOK;
        bl2.id = id;
        bl2.bl0 = this.bl0 ==  null ? null : this.bl0.clone();
        bl2.bl1 = this.bl1 ==  null ? null : this.bl1.clone();
        bl2.bl2 = this.bl2 ==  null ? null : this.bl2.clone();
        bl2.rmsBLs = this.rmsBLs == null ? null : this.rmsBLs.clone();
        bl2.solTypes = this.solTypes == null ? null : this.solTypes.clone();
        return bl2;
    }
}
