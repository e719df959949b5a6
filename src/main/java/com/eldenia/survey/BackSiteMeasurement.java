/*
 * Serializable holder for one backsite observation: horizontal angle, zenith angle, distance, an
 * hr value and the selected point; the three measurements start at NaN and hr at 2.0.
 */
package com.eldenia.survey;

import com.eldenia.storage.SelectedPoint;

import java.io.Serializable;

public class BackSiteMeasurement implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
    
    public double 	bs_ha_deg, bs_za_deg, bs_distance, hr;
    public SelectedPoint backsite;
    
    public BackSiteMeasurement() {
        bs_ha_deg = bs_za_deg = bs_distance =Double.NaN;
        backsite = null;
        hr = 2.0;
    }
}
