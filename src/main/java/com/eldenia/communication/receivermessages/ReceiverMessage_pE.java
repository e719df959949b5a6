/*
 * Parses a survey result: status and error bytes, latitude, longitude and altitude as doubles from
 * offset 7, then horizontal and vertical RMS, survey length, and north, east and up floats. It
 * needs 55 bytes and must pass checkCheckSum. parse never reads heading, pitch or roll, but clone
 * carries them over and copies id into a new String.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_pE extends ReceiverMessage implements Cloneable {

    public byte status, error;
    public double latitude, longitude, altitude;
    public float rmsh, rmsv, timelength, ende, endn, endu,heading, pitch, roll;

    @Override
    public boolean parse(byte[] data) {

        isOK = data.length >= 55;
        isOK = isOK && checkCheckSum(data);

        if (isOK) {
            status = data[5];
            if (status == 4)
                status = 4;
            error = data[6];
            latitude = byteArrayToDouble(data, 7);        /*geodetic latitude*/
            longitude = byteArrayToDouble(data, 15);        /*longitude*/
            altitude = byteArrayToDouble(data, 23);
            rmsh = byteArrayToFloat(data, 31);
            rmsv = byteArrayToFloat(data, 35);
            timelength = byteArrayToFloat(data, 39);       /*length of the survey*/
            // On the wire the order is north, east, up at 43, 47 and 51, which differs from the
            // order the fields are declared in.
            endn = byteArrayToFloat(data, 43);
            ende = byteArrayToFloat(data, 47);
            endu = byteArrayToFloat(data, 51);
            return isOK;
        }

        return isOK;
    }

    public ReceiverMessage_pE() {
        super();
        this.id = "pE";
    }

    @Override
    public ReceiverMessage_pE clone() {
        ReceiverMessage_pE pE = new ReceiverMessage_pE();
        pE.isOK = isOK;
        pE.id = id == null ? null : new String(id);
        pE.status = status;
        pE.error = error;
        pE.latitude = latitude;
        pE.longitude = longitude;
        pE.altitude = altitude;
        pE.rmsh = rmsh;
        pE.rmsv = rmsv;
        pE.timelength = timelength;
        pE.ende = ende;
        pE.endn = endn;
        pE.endu = endu;
        pE.heading = heading;
        pE.pitch = pitch;
        pE.roll = roll;
        return pE;
    }

}
