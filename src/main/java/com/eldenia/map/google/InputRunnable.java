package com.eldenia.map.google;

/**
 * Callback that receives a single string value.
 */
public interface InputRunnable {
    void run(String s);
}
