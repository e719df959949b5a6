/*
 * Reads heading and pitch as 4-byte floats at offsets 5 and 9 and a solution-type byte at 13. The
 * length test "more than 13" is what makes index 13 exist. clone copies these fields together with
 * status and id.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_ha extends ReceiverMessage implements Cloneable {

    public float heading, pitch;
    public byte solType;
                              
    public ReceiverMessage_ha() {
        super();
        this.id = "ha";
    }

    @Override
    public boolean parse(byte[] data) {

        isOK = data.length > 13;
        isOK = isOK && checkCheckSum(data);
        if (isOK) {
            heading = byteArrayToFloat(data, 5);
            pitch = byteArrayToFloat(data, 9);
            solType = data[13];
        }
        return isOK;
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        ReceiverMessage_ha ha = new ReceiverMessage_ha();
        ha.isOK = isOK;
        ha.id = id;
        ha.heading = heading;
        ha.pitch = pitch;
        ha.solType = solType;
        return ha;
    }
}
