/*
 * Mutable holder for a single public integer baud rate setting.
 */
package com.eldenia.communication;

public class GenericRadioParameters {
    public int baudRate;    // Baud Rate
}
