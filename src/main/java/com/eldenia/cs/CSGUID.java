/*
 * Wraps one string identifier that can also be taken from a file name, and answers equality
 * against another CSGUID or a plain String.
 */
package com.eldenia.cs;

import java.io.File;
import java.io.Serializable;

/**
 * Coordinate system identifier that is compared and hashed by its string value.
 * The old WGS84 identifier is replaced by the current one on construction.
 */
public class CSGUID  implements Serializable
{
	private static final long serialVersionUID = 1;
	public String guid = null;
	public static String WGS84GUID() {
		return "WGS84(ITRF2008)";
	}
	public static String WGS84GUIDOld() {
		return "WGS84";
	}
	public CSGUID(String sguid){
		if (sguid != null && sguid.equals(WGS84GUIDOld()))
			guid = WGS84GUID(); 
		else
			guid = sguid; 
	}
	/**
	 * The old WGS84 identifier is rewritten in the argument itself before it is copied.
	 */
	public CSGUID(CSGUID guid){
		if (guid != null && guid.guid != null && guid.guid.equals(WGS84GUIDOld()))
			guid.guid = WGS84GUID();
		this.guid = guid.guid;
	}
	/**
	 * Uses the file name up to its last dot, e.g. "abc.cs" gives "abc"; a null file gives an empty
	 * identifier. The old WGS84 identifier is not replaced here.
	 */
	public CSGUID(File filenamepath){
		if (filenamepath == null)
			guid = "";
		else {
		String sguid = filenamepath.getName();
		int i = sguid.lastIndexOf('.');
		guid = sguid.substring(0, i);
		}
	}
	public CSGUID clone(){
		return new CSGUID(guid) ;
	}
	public String toString(){
		return guid;
	}
	/**
	 * A null guid never equals anything, not even the same object, because that test comes before
	 * the identity check.
	 */
	public boolean equals(Object aThat) {
		if (guid == null || aThat == null) return false;
	    if ( this == aThat ) return true;
	    if ( aThat instanceof String){
	    	return guid.equals((String)aThat);
	    } else
	    if ( aThat instanceof CSGUID){
	    	CSGUID membersData = (CSGUID)aThat;
	    	return guid.equals(membersData.guid);
	    }
	    return false;
	}
	/**
	 * Equals the hash of the guid string, so it agrees with equals for both CSGUID and String
	 * arguments.
	 */
	public int hashCode() {
		return (guid != null) ? guid.hashCode() : 0;
	}
	public boolean isNull(){
		return (guid == null || guid.length() == 0);
	}
	public boolean isRTCM3(){
		if (guid == null) return false;
		if (guid.equals("RTCM3")) return true;
		else return false;
	}
}
