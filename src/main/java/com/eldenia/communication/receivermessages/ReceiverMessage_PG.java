/*
 * Decodes a binary PG position. Latitude and longitude are read as radians and converted to
 * degrees, altitude is kept as read, and a sigma float and a solution-type byte follow.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_PG extends ReceiverMessage {
    public double latitude;
    public double longitude;
    public double altitude;
    public float sigma;
    public byte solution_type;


    public ReceiverMessage_PG() {
        super();
        this.id = "PG";
    }

    public boolean parse(byte[] data) {
        // 35 bytes cover the five bytes before offset 5, three 8-byte doubles, a 4-byte float, the
        // type byte at 33 and one trailing byte.
        isOK = data.length >= 35 && checkCheckSum(data);
        if (isOK) {
            latitude = byteArrayToDouble(data, 5) * 180.0 / Math.PI;
            longitude = byteArrayToDouble(data, 13) * 180.0 / Math.PI;
            altitude = byteArrayToDouble(data, 21);
            sigma = byteArrayToFloat(data, 29);
            solution_type = data[33];
        }
        return isOK;
    }

}
