package com.eldenia.utils.filedialogs;

// Selection modes for file dialogs
public class SelectionMode
{
    /**
     * These are plain int codes, and any other int matches neither mode.
     */
    public static final int MODE_CREATE = 0;
    public static final int MODE_OPEN = 1;
}
