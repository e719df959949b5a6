/*
 * Parses a projected position: northing, easting, height and geoid undulation as 8-byte doubles
 * from offset 5, a float error at 37, three type bytes at 41 to 43, and a 16-bit projection at 44.
 * Two optional tail fields follow, each read only if the length allows it.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_mp extends ReceiverMessage {

	public double n, e, h, geoidUnd;
    public float sigma;
    public byte solution_type, grid_source, geoid_source, zone;
    public int projection,resetCount;

    public ReceiverMessage_mp() {
        super();
        this.id = "mp";
    }

    @Override
    public boolean parse(byte[] data) {
        isOK = data.length >= 47;

        isOK = isOK && checkCheckSum(data);

        if (isOK)
        {
            n = byteArrayToDouble(data, 5);        /*North position*/
            e = byteArrayToDouble(data, 13);
            h = byteArrayToDouble(data, 21);
            geoidUnd = byteArrayToDouble(data, 29);
            sigma = byteArrayToFloat(data, 37);       	 /*CEP*/
            solution_type = data[41];   /*Solution Type 0-DGPS, >1- RTK Float..*/
            grid_source = data[42];     /*grid type*/
            geoid_source = data[43];    /* geoid type*/
            projection = byteArrayToShort(data, 44);   /* projection*/
            // zone at 46 needs at least 48 bytes and resetCount at 47–48 needs at least 49.
            // Shorter messages leave those fields at their previous values.
            if (data.length > 47)
            {
                zone = data[46];
            }
            if (data.length > 48)
            {
                resetCount =  byteArrayToShort(data, 47);  /*  number of resets*/
            }
        }
        return isOK;
    }
}
