/*
 * Reads three velocity components as 4-byte floats from offset 5, widened to doubles. Then reads a
 * float error estimate at 17 and a solution-type byte at 21, after length and checkCheckSum
 * checks.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_VG extends ReceiverMessage{

    public double velocity_latitude, velocity_longitude, velocity_altitude;
    public float sigma;
    public byte solution_type;

    public ReceiverMessage_VG() {
        super();
        this.id = "VG";
    }



    @Override
    public boolean parse(byte[] data) {

        // Fields end at index 21 and one more byte follows, hence 23.
        isOK = data.length >= 23;

        isOK = isOK && checkCheckSum(data);

        if (isOK)
        {
            velocity_latitude = byteArrayToFloat(data, 5);
            velocity_longitude = byteArrayToFloat(data, 9);
            velocity_altitude = byteArrayToFloat(data, 13);
            sigma = byteArrayToFloat(data, 17);       /*CEP*/
            solution_type = data[21];   /*Solution Type 0-DGPS, >1- RTK Float..*/
        }

        return isOK;
    }
}
