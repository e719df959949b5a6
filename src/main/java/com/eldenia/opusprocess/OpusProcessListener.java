/*
 * Callbacks through which a send reports progress counts, status text and total size, and asks
 * whether it was cancelled.
 */
package com.eldenia.opusprocess;

import com.eldenia.utils.MultipartUtilityListener;

public interface OpusProcessListener extends MultipartUtilityListener {

    @Override
    public abstract void progressPercent(long percent);

    public abstract void progressText(String text);

    public abstract void progressMax(long max);

    public abstract boolean isCanceled();
}
