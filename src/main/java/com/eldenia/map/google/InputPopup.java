package com.eldenia.map.google;

/**
 * The map's text input popups; their callers pass this callback.
 */
public class InputPopup {

/**
 * Callback that receives a single string value.
 */
public interface InputRunnable {
    void run(String s);
}
}
