/*
 * Holds settings for a CSD data call: mode, phone number, a data-rate value, SIM slot numbers for
 * base and rover, and modem identity strings in Info. makeForBase and makeForRover set mode to
 * "slave" or "master" and copy that role's SIM slot into simCardCur.
 */
package com.eldenia.communication;

public class CSDParameters {
    public String mode;
    public String phone = "";
    public Info info;
    public int ACBSTDataRate;
    public int simCard;
    public int simCardBase;
    public int simCardRover;
    public int simCardCur;


    public CSDParameters()
    {
        phone = "";
        info = new Info();
        ACBSTDataRate = 71;
        simCard = 1;
        simCardBase = 1;
        simCardRover = 1;
        simCardCur = 1;
    }


    public class Info {
        public String vendor = "";
        public String model = "";
        public String revision = "";
        public String sn = "";
        public String fccid = "";
        public String ic = "";
    }

    public void clearInfo() {
        info = new Info();
    }

    public void makeForRover() {
        mode = "master";
        simCardCur = simCardRover;
    }

    public void makeForBase() {
        mode = "slave";
        simCardCur = simCardBase;
    }
}
