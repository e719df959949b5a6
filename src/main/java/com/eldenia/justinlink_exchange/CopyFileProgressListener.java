/*
 * Callback that receives whole-number progress percentages during a file download.
 */
package com.eldenia.justinlink_exchange;

public interface CopyFileProgressListener {
    void updatePercent(int percent);
}
