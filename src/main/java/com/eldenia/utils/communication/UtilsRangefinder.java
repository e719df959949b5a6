/*
 * Lets a rangefinder source accept the listener that receives its readings.
 */
package com.eldenia.utils.communication;

import androidx.annotation.Keep;

@Keep
public interface UtilsRangefinder {

    void setRangefinderDataListener(RangefinderListener rangefinderListener);
}
