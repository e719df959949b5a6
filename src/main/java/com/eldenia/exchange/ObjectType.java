/*
 * Lists the kinds of exchanged object and converts each to and from its constant name; the two
 * conversions fall back differently on bad input.
 */
package com.eldenia.exchange;

public enum ObjectType {
	JOBS,
	CATALOGS, 
	POINTS,
	RAWFILES,
	CSES,
	CORRECTION_SOURCES,
	RECEIVER_CONNECTIONS,
	SURVEY_SETTINGS,
	FILES;
	
	ObjectType(){
	
	}
	/**
	 * Every constant returns its own name; a null argument throws NullPointerException at the
	 * switch.
	 */
	public static String objectType2String(ObjectType ot) {
	    switch(ot) {
	    case JOBS :
	       return "JOBS";
	    case CATALOGS :
	       return "CATALOGS";
	    case POINTS :
	       return "POINTS";
	    case RAWFILES :
	       return "RAWFILES";
	    case CSES :
	       return "CSES";
	    case CORRECTION_SOURCES :
	       return "CORRECTION_SOURCES";
	    case RECEIVER_CONNECTIONS :
	       return "RECEIVER_CONNECTIONS";
	    case SURVEY_SETTINGS :
   	       return "SURVEY_SETTINGS";
  	    case FILES :
	       return "FILES";
	     default :
	       return "";
	    }
	}
	/**
	 * Matching is exact and case-sensitive; null, unknown or differently cased text all yield
	 * JOBS, while a round trip from objectType2String returns the same constant.
	 */
	public static ObjectType string2ObjectType(String ot) {
		if (ot==null)
			return JOBS;
		if (ot.equals("JOBS"))
			return JOBS;
		if (ot.equals("CATALOGS"))
			return CATALOGS;
		if (ot.equals("POINTS"))
			return POINTS;
		if (ot.equals("RAWFILES"))
			return RAWFILES;
		if (ot.equals("CSES"))
			return CSES;
		if (ot.equals("CORRECTION_SOURCES"))
			return CORRECTION_SOURCES;
		if (ot.equals("RECEIVER_CONNECTIONS"))
			return RECEIVER_CONNECTIONS;
		if (ot.equals("SURVEY_SETTINGS"))
			return SURVEY_SETTINGS;
		if (ot.equals("FILES"))
			return FILES;
		return JOBS;
	}
}
