/*
 * Decodes the binary message with id "BL": three doubles from offset 5, a float rms at 29, a
 * solution type byte at 33 and an int time at 34. clone copies each field into a new object.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_BL1 extends ReceiverMessage implements Cloneable {

    public double x,
            y,
            z;
    public float rms;

    /**
     * Solution type.
     */
    public byte solType;

    public int time;

    public ReceiverMessage_BL1() {
        id = "BL";
    }

    public boolean parse(byte[] data) {
        // The time field occupies bytes 34 to 37, so 38 bytes is the minimum length for the reads.
        isOK = data.length >= 38 && checkCheckSum(data);
        
        if (isOK) {
            x = byteArrayToDouble(data, 5);
            y = byteArrayToDouble(data, 13);
            z = byteArrayToDouble(data, 21);
            rms = byteArrayToFloat(data, 29);
            solType = data[33];
            time = byteArrayToInt(data, 34);
        }

        return isOK;
    }    
    
    public Object clone() throws CloneNotSupportedException {
        ReceiverMessage_BL1 newMsg = new ReceiverMessage_BL1();
        newMsg.isOK = this.isOK;
        newMsg.id = this.id;
        newMsg.x = this.x;
        newMsg.y = this.y;
        newMsg.z = this.z;
        newMsg.rms = this.rms;
        newMsg.solType = this.solType;
        newMsg.time = this.time;
        return newMsg;
    }

}
