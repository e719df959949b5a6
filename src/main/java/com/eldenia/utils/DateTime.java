/*
 * Mutable holder for a date and a time of day; every field starts at zero.
 */
package com.eldenia.utils;

public class DateTime
{
    public int Year = 0;
    public int Month = 0;
    public int Date = 0;
    public int Hour = 0;
    public int Min = 0;
    public int Sec = 0;
}
