/*
 * Holds notes about one survey session as public strings, and converts session durations between
 * seconds and text like 0d01h02m03s. The two static methods round-trip any duration from zero up
 * to just under ten days.
 */
package com.eldenia.communication;

import java.util.Locale;

public class SurveyInfoNotes {

	public SurveyInfoNotes() {
	}

	public String pointName;
 	public String surveyMode;
 	public String elevationMask;
 	public String stopAndGo;
 	public String loggingRate;
 	public String antennaID;
 	public String antennaHgtType;
 	public String occupationTime;
 	public String fileName;
 	public String antennaHgt;
 	public String startTime;
 	public String endTime;

 
 	
	/**
	 * Needs exactly 11 chars, so only one-digit days are accepted; any missing marker or non-digit
	 * gives -1. Each field is the two chars after its marker, so 0d01h02m03s yields 3 + 2*60 +
	 * 1*3600 = 3723.
	 */
	public static final long parseSessionTime(String s) {
		if (s == null) return-1;
		if (s.length() != 11) return-1;
		
		int i1 = s.indexOf('d'); if (i1 == -1) return -1;
		int i2 = s.indexOf('m'); if (i2 == -1) return -1;
		int i3 = s.indexOf('h'); if (i3 == -1) return -1;
		String sdays    = s.substring(0, 0+i1);
		String ship   = s.substring(i1+1,i1+1+2);
		String sphour = s.substring(i3+1,i3+1+2);
		String sminute= s.substring(i2+1,i2+1+2);
		if (sdays.charAt(0) < '0' || sdays.charAt(0) > '9') return -1;
 		if (ship.charAt(0) < '0' || ship.charAt(0) > '9') return -1;
 		if (ship.charAt(1) < '0' || ship.charAt(1) > '9') return -1;
		if (sphour.charAt(0) < '0' || sphour.charAt(0) > '9') return -1;
 		if (sphour.charAt(1) < '0' || sphour.charAt(1) > '9') return -1;
		if (sminute.charAt(0) < '0' || sminute.charAt(0) > '9') return -1;
 		if (sminute.charAt(1) < '0' || sminute.charAt(1) > '9') return -1;
 		
 		try {
 			int isec = Integer.parseInt(sminute) + Integer.parseInt(sphour) * 60 + Integer.parseInt(ship)*60*60;
 			int iday = Integer.parseInt(sdays); 
 			return isec + iday*3600*24;
 		} catch (NumberFormatException e) {
 			e.printStackTrace();
 			return -1;
 		}
	}
	
	
	/**
	 * Takes off whole days, then hours, then minutes, leaving seconds: 90061 becomes 1d01h01m01s.
	 */
	public static String formSessionTimeString(long seconds) {
		int k = (int) (seconds / (3600*24));   seconds -= k*3600*24;
		int h = (int) (seconds / (60*60));     seconds -= h*60*60;
		int m = (int) (seconds / 60);          seconds -= m*60;
		int s = (int) seconds;
		return String.format(Locale.US, "%dd%02dh%02dm%02ds", k,h,m,s);
	}
	
	
	
}
