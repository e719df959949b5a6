/*
 * Reads three signed 16-bit values at offsets 5, 7 and 9 and divides each by 588.0, so a raw 588
 * becomes 1.0 and -294 becomes -0.5. clone copies status, id and the three results.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_fA extends ReceiverMessage implements Cloneable {

    public double ax, ay, az;

    public ReceiverMessage_fA() {
        super();
        this.id = "fA";
    }
    @Override
    public boolean parse(byte[] data) {
        // Three two-byte fields from offset 5 end at index 10.
        isOK = data.length >= 11;
        isOK = isOK && checkCheckSum(data);

        if (isOK) {
            ax = byteArrayToShort(data, 5);
            ay = byteArrayToShort(data, 7);
            az = byteArrayToShort(data, 9);
            ax /= 588.0;
            ay /= 588.0;
            az /= 588.0;
        }
        return isOK;
    }

    @Override
    public ReceiverMessage_fA clone() throws CloneNotSupportedException {
        ReceiverMessage_fA fa = new ReceiverMessage_fA();
        fa.isOK = isOK;
        fa.id = id;
        fa.ax = ax;
        fa.ay = ay;
        fa.az = az;
        return fa;
    }
}
