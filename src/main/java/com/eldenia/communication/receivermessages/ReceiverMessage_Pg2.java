/*
 * Extends the PG position decode with a source byte, a datum name, a geoid undulation float and a
 * reset count. It rereads the shared fields itself rather than calling the parent parse, and needs
 * 46 bytes.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_Pg2 extends ReceiverMessage_PG {

    public byte source;
    public float geoid_undulation;
    public String datum;
    public int resetCount;

    public ReceiverMessage_Pg2() {
        super();
        this.id = "Pg";
    }
    public boolean parse(byte[] data) {
        if (isOK = data.length >= 46 && checkCheckSum(data)) {
            latitude = byteArrayToDouble(data,5) * 180.0 / Math.PI ;
            longitude = byteArrayToDouble(data,13 ) * 180.0 / Math.PI;
            altitude = byteArrayToDouble(data, 21);
            sigma = byteArrayToFloat(data, 29);
            solution_type = data[33];
            source = data[34];
            this.datum = "";
            // The datum occupies five bytes at offsets 35 to 39. Zero bytes are skipped and the
            // result is trimmed, so "AB" followed by two zero bytes and a space yields "AB".
            for (int i = 0; i < 5; i++) {
                char c = (char) (data[35 + i]);
                if (c != 0)
                    this.datum += c;
            }
            this.datum=this.datum.trim();
            geoid_undulation = byteArrayToFloat(data, 35 + 5);
            resetCount = byteArrayToShort(data, 35 + 5 + 4);
        }
        return isOK;
    }
}
