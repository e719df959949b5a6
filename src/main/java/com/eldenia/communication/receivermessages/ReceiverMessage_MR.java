/*
 * Decodes the binary MR record, which comes in a short and a long form, into a time value, four q
 * floats and, for the long form, rms values, solution types and a flag. clone produces a copy with
 * its own arrays.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_MR extends ReceiverMessage implements Cloneable {
    public float q00;
    public float q12;
    public float q01;
    public float q02;
    public float[] rms;
    public byte[] solution_type;
    public int time;
    public byte flag;

    public ReceiverMessage_MR() {
        super();
        this.id = "MR";
        // Both arrays are created once here and overwritten in place by parse, so a short-form
        // parse leaves the values of a previous long-form parse in them.
        this.rms = new float[3];
        this.solution_type = new byte[3];
    }

    /**
     * Only two sizes are accepted. The 26-byte form carries time and the four q values. The
     * 42-byte form adds three rms values, three solution types and a flag.
     */
    public boolean parse(byte[] data) {
        this.isOK = (data.length == 42 || data.length == 26) && checkCheckSum(data);
        if (isOK) {
            this.time = byteArrayToInt(data, 5);
            // On the wire the order is q00, q01, q02, then q12, each four bytes, starting at
            // offset 9.
            this.q00 = byteArrayToFloat(data, 9);
            this.q01 = byteArrayToFloat(data, 13);
            this.q02 = byteArrayToFloat(data, 17);
            this.q12 = byteArrayToFloat(data, 21);
            if (data.length > 26) {
                this.rms[0] = byteArrayToFloat(data, 25);
                this.rms[1] = byteArrayToFloat(data, 29);
                this.rms[2] = byteArrayToFloat(data, 33);
                this.solution_type[0] = data[37];
                this.solution_type[1] = data[38];
                this.solution_type[2] = data[39];
                this.flag = data[40];
            }
        }
        return isOK;
    }


    public ReceiverMessage_MR clone() throws CloneNotSupportedException {
        ReceiverMessage_MR r = new ReceiverMessage_MR();
        r.isOK = this.isOK;
        r.id = this.id;
        r.time = this.time;
        r.q00 = this.q00;
        r.q01 = this.q01;
        r.q02 = this.q02;
        r.q12 = this.q12;
        // The arrays are cloned so that changes to the copy's rms or solution types do not reach
        // the original.
        r.rms = this.rms != null ? this.rms.clone() : null;
        r.solution_type = this.solution_type != null ? this.solution_type.clone() : null;
        r.flag = this.flag;
        return r;
    }
}
