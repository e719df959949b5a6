/*
 * Pairs answer bytes with an error flag, both stored as given.
 */
package com.eldenia.communication.jtip;

public class SmartTipCommandAnswer {
    public byte[] answer;
    public boolean isError;

    public SmartTipCommandAnswer(byte[] ans, boolean error)
    {
        answer = ans;
        isError = error;
    }
}
