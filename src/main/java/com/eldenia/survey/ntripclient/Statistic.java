/*
 * Counters for bytes sent and received, working time, reconnects and errors, each starting at
 * zero.
 */
package com.eldenia.survey.ntripclient;

public class Statistic {
    public long bytesSent;
    public long bytesReceived;
    public long workingTime;
    public int reconnectCount;
    public int errorCount;

    public Statistic() {
        bytesSent = 0;
        bytesReceived = 0;
        workingTime = 0;
        reconnectCount = 0;
        errorCount = 0;
    }
}
