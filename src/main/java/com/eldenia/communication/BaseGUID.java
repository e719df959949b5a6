/*
 * Holds a latitude, longitude and altitude in metres and compares them with tolerances rather than
 * exact values: angles within 0.000001 and altitude within 0.0001 m. isEmpty applies the same
 * tolerances against zero. equals(Object) delegates to the three-value equals, and hashCode stays
 * constant so tolerance-equal objects fall into the same bucket. clone builds a fresh instance
 * from the three fields.
 */
package com.eldenia.communication;

import java.io.Serializable;

public class BaseGUID implements Serializable {
	private static final long serialVersionUID = 1L;
	public double _latitude;
    public double _longitude;
    public double _altitude; // #in m.
    public BaseGUID(double latitude, double longitude, double altitude){
       _latitude = latitude;
        _longitude = longitude;
        _altitude = altitude;
    }
    public double latitude() {return _latitude;}
    public double longitude() {return _longitude;}
    public double altitude() {return _altitude;}
    /**
     * For example, (0, 0, 0.00005) counts as empty, while (0, 0, 0.001) does not.
     */
    public boolean isEmpty(){
        final double accuracy_angle = 0.000001;
        final double accuracy_height = 0.0001; // in m.
    	if(Math.abs(_latitude) < accuracy_angle 
    			&& Math.abs(_longitude) < accuracy_angle
    			&& Math.abs(_altitude) < accuracy_height) return true;
    	else return false;
    }
    @Override 
    public boolean equals(Object aThat) {
      //check for reference equality
      if ( this == aThat ) return true;    
      //type check and cast
      if ( !(aThat instanceof BaseGUID) ) return false;
      BaseGUID that = (BaseGUID) aThat;
      //now a deep comparison of relevant fields
      return this.equals(that.latitude(), that.longitude(), that.altitude());
    }
    @Override 
    public int hashCode() {
      // The hash is constant, because tolerance-based equality allows no finer bucketing that stays consistent with equals.
      return 0;
    }
    /**
     * Each difference must be strictly below its tolerance, so latitudes exactly 0.000001 apart
     * compare unequal.
     */
    public boolean equals(double latitude, double longitude, double altitude){
    	final double accuracy_angle = 0.000001;
        final double accuracy_height = 0.0001; // in m.
    	double deltalat = Math.abs(latitude - _latitude);
    	double deltalon = Math.abs(longitude - _longitude);
    	double deltaheight = Math.abs(altitude - _altitude);
    	if(deltalat < accuracy_angle && deltalon < accuracy_angle && deltaheight < accuracy_height) return true;
    	else return false;
    }
    @Override
    public Object clone(){
    	return(new BaseGUID(_latitude, _longitude, _altitude));
    }
}
