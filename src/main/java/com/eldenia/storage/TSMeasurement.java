/*
 * Holds one total-station observation from a station point to a target: the target mark and
 * heights, angles and distance, precision, epoch counts, atmospheric values and times. Unmeasured
 * angles, distance, refraction coefficient and temperature are NaN. TSPoint reads ha, za and
 * distance only when hasHAVAD is set. clone copies every field into a new object.
 */
package com.eldenia.storage;

import java.io.Serializable;

public class TSMeasurement implements Serializable{
	public long dbid=-1;

	public String fromPoint;
	public String toPoint;
	
	public String mark;
	public double mark_height ;
	public double mark_height_offset;
	
	public double instrument_height;
	
	public boolean hasHAVAD=false; 
	
	public double ha = Double.NaN;
	public double za = Double.NaN;
	
	public double distance = Double.NaN;
	public int distance_type = 0;
	
	public double hrms;
	public double vrms;

	public int epoch_total;
	public int epoch_accepted;
	public int epoch_rejected;
	
	public double Krefl = Double.NaN; // refraction coefficient
	public double temp = Double.NaN; // temperature
	public int condition = -1;
	public int circle;
	public String starttime;
	public String endtime;

	public TSMeasurement() {
		// Repeats the field initializers, then sets the remaining numeric fields to 0, circle and
		// condition to -1 and the strings to empty. fromPoint and toPoint stay null.
		hasHAVAD=false;
		ha = Double.NaN;
		za = Double.NaN;
		
		hrms = 0.0;
		vrms = 0.0;
		
		distance = Double.NaN;
		distance_type = 0;
		
		mark_height =0.0;
		mark_height_offset =0.0;
		instrument_height  =0.0;
		
		Krefl =Double.NaN; // refraction coefficient
		temp = Double.NaN;// temperature
		condition = -1;
		hrms = 0.0;
		vrms = 0.0;
		mark = "";
		circle = -1;
		starttime = "";
		endtime = "";
		epoch_total = 0;
		epoch_accepted = 0;
		epoch_rejected = 0;
	}

	@Override
	public TSMeasurement clone(){
		TSMeasurement res=new TSMeasurement();
		res.dbid=dbid;
		
		res.fromPoint=fromPoint;
		res.toPoint=toPoint;
		
		res.mark = mark;
		res.mark_height = mark_height;
		res.mark_height_offset = mark_height_offset;

		res.instrument_height = instrument_height;
		res.Krefl = Krefl;
		res.temp = temp;
		res.condition = condition;
		res.circle = circle;

		res.hasHAVAD=hasHAVAD;
		res.ha = ha;
		res.za = za;
		
		res.distance = distance;
		res.distance_type=distance_type;
		
		res.hrms = hrms;
		res.vrms = vrms;
		
		res.epoch_total=epoch_total;
		res.epoch_accepted=epoch_accepted;
		res.epoch_rejected = epoch_rejected;
	
		res.starttime = starttime;
		res.endtime = endtime;
		return res;
	}
}
