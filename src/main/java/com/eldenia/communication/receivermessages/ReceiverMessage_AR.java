/*
 * Decodes the binary "AR" message. After the length and checksum checks, it reads an int time and
 * six floats from offset 5 and a flag byte at 33. clone copies every field into a new instance.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_AR extends ReceiverMessage implements Cloneable {

    public int time;

    public float pitch,
            roll,
            heading,
            rmsPitch,
            rmsRoll,
            rmsHeading;
    
    /**
     * Solution flag.
     */
    public byte flag;
    
    public ReceiverMessage_AR() {
        id = "AR";
    }

    public boolean parse(byte[] data) {
        // The last field read is data[33], so 34 bytes is the minimum that keeps the reads in
        // range.
        isOK = data.length >= 34 && checkCheckSum(data);
        
        if (isOK) {
            time = byteArrayToInt(data, 5);
            pitch = byteArrayToFloat(data, 9);
            roll = byteArrayToFloat(data, 13);
            heading = byteArrayToFloat(data, 17);
            rmsPitch = byteArrayToFloat(data, 21);
            rmsRoll = byteArrayToFloat(data, 25);
            rmsHeading = byteArrayToFloat(data, 29);
            flag = data[33];
        }

        return isOK;
    }    
    
    /**
     * A new object is built and filled field by field. Every field is a primitive or a String, so
     * the copy shares no mutable state.
     */
    public Object clone() throws CloneNotSupportedException {
        ReceiverMessage_AR newMsg = new ReceiverMessage_AR();
        newMsg.isOK = this.isOK;
        newMsg.id = this.id;
        newMsg.time = this.time;
        newMsg.pitch = this.pitch;
        newMsg.roll = this.roll;
        newMsg.heading = this.heading;
        newMsg.rmsPitch = this.rmsPitch;
        newMsg.rmsRoll = this.rmsRoll;
        newMsg.rmsHeading = this.rmsHeading;
        newMsg.flag = this.flag;
        return newMsg;
    }

}
