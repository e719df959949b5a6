/*
 * Decodes a text RK record, whose checksum is checked as text, by dropping the first five
 * characters and splitting the rest on commas. Only a record with at least 12 fields and "V" in
 * field 4 fills the values. Any other record that passes the length and checksum test clears them.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_RK extends ReceiverMessage implements Cloneable {

    public byte isTimeValid;
    public byte isDataValid;
    public int percent;
    public double estimate;
    public double age;
    public double rms;
    public double ksi2;

    public ReceiverMessage_RK() {
        super();
        id = "RK";
    }

    public boolean parse(byte[] data) {
        // At least 30 bytes are required before any field is examined.
        if(isOK=data.length >= 8 + 22 && checkTextCheckSum(data))
        {
            String dataStr = new String(data);
            dataStr = dataStr.substring(5);
            String[] p = dataStr.split("\\,");

            if (p.length >= 12 && (p[4].trim()).equals("V")) {
                isDataValid = 1;
                // Each field is converted separately and falls back to zero on a malformed number,
                // so one bad field does not discard the others.
                try {
                    percent = Integer.parseInt(p[5]);
                } catch (NumberFormatException ex) {
                    percent = 0;
                }
                try {
                    estimate = Double.parseDouble(p[6]);
                } catch (NumberFormatException ex) {
                    estimate = 0.0;
                }
                try {
                    ksi2 = Double.parseDouble(p[7]);
                } catch (NumberFormatException ex) {
                    ksi2 = 0.0;
                }
                try {
                    rms = Double.parseDouble(p[10]);
                } catch (NumberFormatException ex) {
                    rms = 0.0;
                }
                try {
                    age = Double.parseDouble(p[11]);
                } catch (NumberFormatException ex) {
                    age = 0.0;
                }
            } else {
                // This branch runs only after the length and checksum test has passed. A record
                // that fails that test leaves all values from the previous parse untouched.
                isTimeValid = 0;
                isDataValid = 0;
                percent = 0;
                estimate = 0.0;
                age = 0.0;
                rms = 0.0;
                ksi2 = 0.0;
            }
        }
        return isOK;
    }


    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
