/*
 * Extends a GPS epoch with total-station observations: a horizontal angle, a zenith angle, a
 * distance with its type, and further values for hr, ppm, circle and remote. Both observation
 * setters store the angle as a zenith angle and set hasHAVAD, and that flag decides whether the
 * course getters return the horizontal angle or NaN. clone and the copying constructor pass the
 * base fields through copyData, and clone then copies the subclass fields itself.
 */
package com.eldenia.communication.ts;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.CSGUID;

import java.io.Serializable;

public class TSEpoch extends GPSEpoch implements Serializable {
    private static final long serialVersionUID = 9L;
    public double ha;
    public double za;

    public double d;
    public int dtype;

    public boolean remote;

    public boolean hasHAVAD = false;

    public double hr;

    public double ppm;

    public int circle;

    public TSEpoch(GPSEpoch e) {
        hasNEH = false;
        copyData(this, e );
    }

    public TSEpoch() {
        hasNEH = false;
    }

    @Override
    public void setNEH(double n0, double e0, double h0, CSGUID csidNEH0) {
        n = n0;
        e = e0;
        h = h0;
        csidNEH = csidNEH0;
        hasNEH = true;
        solution_type = 4;
    }

    public void setHAZAD(double ha0, double za0, double dist0, int dtype0) {
        this.ha = ha0;
        this.za = za0;
        this.d = dist0;
        this.dtype = dtype0;
        hasHAVAD = true;
    }

    /**
     * The vertical angle is stored as a zenith angle: va 30 gives za 60, and getVA turns it back
     * into 30.
     */
    public void setHAVAD(double ha0, double va0, double dist0, int dtype0) {
        ha = ha0;
        za = 90.0 - va0;
        d = dist0;
        dtype = dtype0;
        hasHAVAD = true;
    }


    public double getZA() {
        return za;
    }
    public double getVA() {
        return 90.0 - za;
    }

    @Override
    public TSEpoch clone() {
        // A fresh instance from the no-argument constructor receives the base data first and then
        // every field this subclass declares.
        TSEpoch epoch = new TSEpoch();
        copyData(epoch, this);
        epoch.hr = hr;
        epoch.ppm = ppm;
        epoch.circle = circle;
        epoch.hasHAVAD = hasHAVAD;
        epoch.ha = ha;
        epoch.za = za;
        epoch.d = d;
        epoch.dtype = dtype;
        epoch.remote = remote;
        return epoch;
    }

    @Override
    public double getCourseDegReceiverCompass() {
        // Both course getters return the observed horizontal angle once an observation has been
        // set, and NaN before that.
        if (hasHAVAD) return ha;
        return Double.NaN;
    }

    @Override
    public double getCourseDegReceiverVelocity() {
        if (hasHAVAD) return ha;
        return Double.NaN;
    }

}
