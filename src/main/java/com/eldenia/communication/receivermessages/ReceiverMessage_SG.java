/*
 * Decodes a binary SG record into four 4-byte floats at offsets 5 to 17 (hrms, vrms, hrms_vel,
 * vrms_vel) and a solution-type byte at 21; at least 23 bytes are required.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_SG extends ReceiverMessage {

    public float hrms;
    public float vrms;
    public float hrms_vel;
    public float vrms_vel;
    public byte solution_type;

    public ReceiverMessage_SG() {
        super();
        this.id = "SG";
    }

    public boolean parse(byte[] data) {
        if (isOK = data.length >= 23 && checkCheckSum(data)) {
            this.hrms = byteArrayToFloat(data, 5);
            this.vrms = byteArrayToFloat(data, 9);
            this.hrms_vel = byteArrayToFloat(data, 13);
            this.vrms_vel = byteArrayToFloat(data, 17);
            this.solution_type = data[21];
        }
        return isOK;
    }
}
