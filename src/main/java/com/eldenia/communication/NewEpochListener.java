/*
 * Callback invoked with a GPSEpoch through its single onNewEpoch method.
 */
package com.eldenia.communication;

public interface NewEpochListener {
    void onNewEpoch(GPSEpoch epoch);
}
