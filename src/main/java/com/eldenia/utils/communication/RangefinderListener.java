/*
 * Callback for rangefinder readings, each tagged LENGTH, HA or VA.
 */
package com.eldenia.utils.communication;

import androidx.annotation.Keep;

@Keep
public interface RangefinderListener {
    public enum DATATYPE {
        LENGTH,
        HA,
        VA
    };
    @Keep
    public boolean arrivedNewData(DATATYPE dataType, float data);
}
