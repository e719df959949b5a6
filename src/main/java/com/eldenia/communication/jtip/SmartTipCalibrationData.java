/*
 * Holds calibration arrays and per-axis min and max values; isCalibrated is true once both _bias
 * and _mat are set.
 */
package com.eldenia.communication.jtip;

public class SmartTipCalibrationData {
    public double[][] _bias;
    public double[][] _mat;

    public double _minx;
    public double _miny;
    public double _minz;
    public double _maxx;
    public double _maxy;
    public double _maxz;

    public boolean isCalibrated()
    {
        return _bias != null && _mat != null;
    }

}
