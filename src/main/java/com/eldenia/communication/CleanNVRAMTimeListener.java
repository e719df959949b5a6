/*
 * Callback that is given an end time as a long and returns a boolean.
 */
package com.eldenia.communication;

public interface CleanNVRAMTimeListener {
    public boolean waitingTime (long endTime);
}
