/*
 * Callback that requests a missing geodata file and supplies the object that a waiting loader
 * blocks on.
 */
package com.eldenia.cws;

import com.eldenia.cs.CSGUID;

public interface IDownloadGeoDataBinary {
    public boolean askDownloadGeoDataBinary(String fileName, CSGUID csid);

    // Get mutex
    public String getWaitMutex();
}
