/*
 * Converts a whole-number dBm power level to watts by a fixed lookup, not a formula.
 */
package com.eldenia.utils;

// Table of power in dBm to watts; values outside the table give 0.
public class Dbm2W {
    /**
     * Each case returns a rounded wattage directly, so 20 gives 0.100, 30 gives 1.000 and 33 gives
     * 2.000. Every input from 13 through 45 has an entry, and the int parameter rules out
     * fractional dBm.
     */
    public static double dbm2w( int dbm )
    {
        switch( dbm )
        {
            case 13 : return 0.020;
            case 14 : return 0.025;
            case 15 : return 0.030;
            case 16 : return 0.040;
            case 17 : return 0.050;
            case 18 : return 0.060;
            case 19 : return 0.080;
            case 20 : return 0.100;
            case 21 : return 0.120;
            case 22 : return 0.160;
            case 23 : return 0.200;
            case 24 : return 0.250;
            case 25 : return 0.320;
            case 26 : return 0.400;
            case 27 : return 0.500;
            case 28 : return 0.630;
            case 29 : return 0.800;
            case 30 : return 1.000;

            case 31 : return 1.300;
            case 32 : return 1.600;
            case 33 : return 2.000;
            case 34 : return 2.500;
            case 35 : return 3.200;
            case 36 : return 4.000;
            case 37 : return 5.000;
            case 38 : return 6.300;
            case 39 : return 8.000;
            case 40 : return 10.000;

            case 41 : return 14.0;
            case 42 : return 15.0;
            case 43 : return 20.0;
            case 44 : return 25.0;
            case 45 : return 35.0;
        }

        return 0.0;
    }
}
