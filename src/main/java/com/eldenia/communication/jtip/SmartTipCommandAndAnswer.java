/*
 * Tracks one pending command by cid with a deadline that defaults to 1 s, plus the answer bytes
 * and an error flag that stays true until an answer arrives.
 */
package com.eldenia.communication.jtip;

import com.eldenia.communication.RTListener;

public class SmartTipCommandAndAnswer {
    public SmartTipCommandAndAnswer(byte cid)
    {
        _cid = cid;
        _listener = null;
        _endTime =  System.currentTimeMillis() + 1000; //wait for 1 sec

    }

    public byte _cid;

    public long _endTime;
    public RTListener _listener;
    public byte[] _answer_data;
    public boolean isError = true;



}
