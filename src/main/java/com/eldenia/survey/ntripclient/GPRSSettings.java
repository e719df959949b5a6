/*
 * Plain holder for GPRS modem settings: SIM slot, dial string, APN and login credentials.
 */
package com.eldenia.survey.ntripclient;

/**
 *      GPRS Modem Settings
 */

public class GPRSSettings {
    public int simCard = 1;
    public String dialupNumber = "*99***1#";
    public String APN = "";
    public String userName = "";
    public String password = "";
 }
