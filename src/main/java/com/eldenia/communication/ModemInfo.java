/*
 * Frequency and dBm range holder; minDbm 13 and maxDbm 45 are set by both initializer and
 * constructor.
 */
package com.eldenia.communication;

public class ModemInfo {
    public double minFrequency;
    public double maxFrequency;
    public int iid = 0;
    public int minDbm = 13;
    public int maxDbm = 45;

    public ModemInfo()
    {
        minDbm = 13;
        maxDbm = 45;
    }
}
