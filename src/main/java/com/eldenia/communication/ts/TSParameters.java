/*
 * Plain holder of five public double values with no behaviour.
 */
package com.eldenia.communication.ts;

public class TSParameters {
    public double hi;
    public double temperature;
    public double pressure;
    public double ppm;
    public double ht;

}
