/*
 * Holds an antenna height value with an integer code for its type.
 */
package com.eldenia.cslocalization.dcimport;

public class DCAntennaHeight {
    public int heightType;
    public double height;
}
