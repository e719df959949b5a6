package com.eldenia.communication;

public class CommandAndAnswer {

    public String _prefix;
    public String _answer;
    public long _endTime;
    public RTListener _listener;
    public boolean isError;
    /** Set under this object's lock once the reply is complete, so a waiter that comes late does not wait. */
    public boolean _isAnswered;


    /**
     * Starts as an error with an empty answer. The deadline is one second after construction, in
     * epoch milliseconds.
     */
    public CommandAndAnswer (String pre)
    {
        isError = true;
        _prefix = pre;
        _answer = "";
        _listener = null;
        _endTime = System.currentTimeMillis() + 1000;
    }
}
