/*
 * Holds three line coefficients dA, dB and dC, all zero initially.
 */
package com.eldenia.cogomath;

public class LineParams {
    public double dA;
    public double dB;
    public double dC;

    public LineParams() {
        this.dA = 0.0;
        this.dB = 0.0;
        this.dC = 0.0;
    }
}
