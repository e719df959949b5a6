/*
 * Pairs two CSIDs, cs and vs, with a deep-copying clone and a WGS84 preset whose vs part is an
 * empty CSID.
 */
package com.eldenia.cs;

import java.io.Serializable;

public class CSVSIDs implements Serializable
{
  private static final long serialVersionUID = 1;
  public CSID cs;
  public CSID vs;
  public CSVSIDs(){
	  cs = new CSID();
	  vs = new CSID();
  }
  public CSVSIDs(CSID cs, CSID vs){
	  this.cs = cs;
	  this.vs = vs;
  }

  public final static CSVSIDs WGS84(){
		CSVSIDs csvsv = new CSVSIDs();
		csvsv.cs = new CSID("CSG_WGS_84", "");
		csvsv.vs = new CSID();
		return csvsv;
	}
	public CSVSIDs clone() {
		CSVSIDs t = new CSVSIDs();
		t.cs = (cs != null) ? cs.clone() : null;
		t.vs = (vs != null) ? vs.clone() : null;
		return t;
	}
	/**
	 * An empty CSID still prints as "$", so only a null vs leaves the "|" part out.
	 */
	public String toString(){
		String stocs = "";
		if (cs != null)
			stocs = cs.toString();
		String stovs = "";
		if (vs != null)
			stovs = vs.toString();
		if (stovs.length() > 0)
			return stocs + "|" + stovs;
		return stocs;
	}

}
