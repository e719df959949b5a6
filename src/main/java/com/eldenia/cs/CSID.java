/*
 * Pairs a system identifier with a zone identifier and converts the pair to and from one string.
 */
package com.eldenia.cs;

import java.io.Serializable;

/**
 * Coordinate system identifier with zone; its string form is csID + "$" + zoneId.
 */
public class CSID implements Serializable
{
  private static final long serialVersionUID = 1;

  public String csID;
  public String zoneId;
  public CSID(){
	  this("","");
  }
  public CSID(String csid, String zoneid){
	  csID = csid;
	  zoneId = zoneid;
  }
  public CSID clone(){
	  CSID newid = new CSID();
	  newid.csID = new String(csID);
	  newid.zoneId = new String(zoneId);
	  return newid;
  }
  @Override
  public String toString() {
	  return csID + '$' + zoneId;
  }
  /**
   * Splits at the first "$", so toString output parses back unless csID itself holds "$"; e.g.
   * "ABC$12" gives "ABC" and "12", and a string without "$" gives an empty zone.
   */
  public static CSID fromString(String s){
	  CSID id = new CSID();
	  int i = s.indexOf("$");
	  if (i == -1){
		  id.csID = s;
		  id.zoneId = "";
	  }else {
		  id.csID = s.substring(0, i);
		  id.zoneId = s.substring(i + 1);
	  }
	  return id;
  }
}
