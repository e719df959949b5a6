/*
 * Declares one method for implementers to return an array of file name strings.
 */
package com.eldenia.utils;

public interface HybridRTKJobDbInterface {
    String [] getHybridRTKFilenames();
}
