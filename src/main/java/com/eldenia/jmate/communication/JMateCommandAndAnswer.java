/*
 * Pairs a command id with its text, answer and listener, and records when it was created. It
 * starts flagged as an error with no answer, a _timeout of 100 and header byte 74, the marker
 * sendCommand writes.
 */
package com.eldenia.jmate.communication;

import java.util.Date;

public class JMateCommandAndAnswer {
    public JMateCommandAndAnswer(int cmdId) {
        _cmdId = cmdId;
        _answer = null;
        _listener = null;
        _time = new Date();
        _timeout = 100;
        _header0 = 74;
    }

    public int _cmdId;
    public boolean isError=true;
    public String _command;
    public String _answer;
    public JMateRTListener _listener;

    public Date _time;
    public long _timeout;
    public byte _header0;


}
