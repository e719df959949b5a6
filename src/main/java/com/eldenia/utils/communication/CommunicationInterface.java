package com.eldenia.utils.communication;

import androidx.annotation.Keep;

/**
 * Communication interface between TPS and utilities
 */

@Keep
public interface CommunicationInterface {
    @Keep
    UtilsEpoch getCurrentEpoch();
}
