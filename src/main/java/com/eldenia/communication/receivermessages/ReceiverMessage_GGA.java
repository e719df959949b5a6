/*
 * Parses one comma-separated GGA position sentence in the constructor and exposes the decoded fix
 * as public fields. Each numeric field is converted in its own try block, so a malformed field
 * only falls back to its default and does not stop the others. isOK becomes true whenever the
 * sentence has at least 14 fields, even if some conversions failed.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_GGA {
    public int baseId;
    /**
     * Stays false for null input or fewer than 14 fields, and then every other field keeps its
     * Java default.
     */
    public boolean isOK = false;

    public double time;
    public double latitude;
    public double longitude;
    public int solution_type;
    public int number_of_sats;
    public double hdop;
    public double altitude;
    public double geoid;
    public double age;


    public ReceiverMessage_GGA(String dataText) {
        if (dataText == null)
            return;
        String[] sp = dataText.split("\\,");
        if (sp.length >= 14) {

            // "GPGGA",
            String p0 = sp[0];

            //values
            String time = sp[1];
            String lat = sp[2];
            String NS = sp[3];
            String longitude = sp[4];
            String EW = sp[5];

            String fixValue = sp[6];
            String sats = sp[7];
            String dop = sp[8];
            String alt = sp[9];

            String aM = sp[10];

            try {
                this.time = Double.parseDouble(sp[1]);
            } catch (NumberFormatException ex) {
                this.time = 0;
            }
            try {
                double d = Double.parseDouble(sp[2]);
                // Coordinates arrive as degrees and minutes packed together. For 4807.038 the
                // integer part of 48.07038 gives 48 whole degrees, and the remaining 7.038 minutes
                // divided by 60 add 0.1173, giving 48.1173.
                d = (int) (d / 100.0);
                this.latitude = d + (Double.parseDouble(sp[2]) - d * 100.0) / 60.0;
                // Only "S" makes the latitude negative; any other hemisphere letter, including an
                // empty field, leaves it positive.
                if (sp[3].equals("S"))
                    this.latitude = -this.latitude;
            } catch (NumberFormatException ex) {
                this.latitude = 0;
            }
            try {
                double d = Double.parseDouble(sp[4]);
                d = (int) (d / 100.0);
                this.longitude = d + (Double.parseDouble(sp[4]) - d * 100.0) / 60.0;
                if (sp[5].equals("W"))
                    this.longitude = -this.longitude;

            } catch (NumberFormatException ex) {
                this.longitude = 0;
            }
            try {
                this.solution_type = Integer.parseInt(sp[6]);
            } catch (NumberFormatException ex) {
                this.solution_type = 0;
            }
            try {
                this.number_of_sats = Integer.parseInt(sp[7]);
            } catch (NumberFormatException ex) {
                this.number_of_sats = 0;
            }
            try {
                this.hdop = Double.parseDouble(sp[8]);
            } catch (NumberFormatException ex) {
                this.hdop = 0;
            }
            try {
                this.altitude = Double.parseDouble(sp[9]);
            } catch (NumberFormatException ex) {
                this.altitude = 0;
            }
            try {
                this.geoid = Double.parseDouble(sp[11]);
            } catch (NumberFormatException ex) {
                this.geoid = 0;
            }
            try {
                this.age = Double.parseDouble(sp[13]);
            } catch (NumberFormatException ex) {
                // Defaults to -1 rather than 0, so an empty age field can be told apart from an
                // age of zero.
                this.age = -1;
            }
            try {
                // The 15th field is optional; without it, or if it is not an integer, baseId is
                // -1.
                this.baseId = sp.length > 14 ? Integer.parseInt(sp[14]) : -1;
            } catch (NumberFormatException ex) {
                this.baseId = -1;
            }
            isOK = true;
        }
    }

}
