/*
 * Serializable bounding box in radians with ISO country codes, an identifier and source details.
 * The default box spans the whole globe; clone makes an independent copy, and WORLD and CONTINENTS
 * build named areas with that same global box.
 */
package com.eldenia.cs;

import java.io.Serializable;

public class CSGeographicArea implements Serializable {

	private static final long serialVersionUID = 1L;
	public String areaID = "";
	   public String isoA2Code = "";
	   public String isoA3Code = "";
	   public String isoNCode = "";
	   /**
	    * The float casts round π to single precision, so these bounds sit slightly off Math.PI;
	    * the factories use the same casts, so their values compare equal to the defaults.
	    */
	   public double regionWest = -(float)Math.PI;
	   public double regionEast = (float)Math.PI;
	   public double regionNorth = (float)Math.PI/2;
	   public double regionSouth = -(float)Math.PI/2;
	   public String informationSource = "";
	   public String revisionDate = "";
	   
	   /**
	    * Strings are copied into new instances and null ones stay null; the four bounds are plain
	    * values.
	    */
	   public CSGeographicArea clone(){
		   CSGeographicArea ga = new CSGeographicArea();
		   ga.areaID = (areaID != null) ? new String(areaID) : null; 
		   ga.isoA2Code = (isoA2Code != null) ? new String(isoA2Code) : null; 
		   ga.isoA3Code = (isoA3Code != null) ? new String(isoA3Code) : null; 
		   ga.isoNCode = (isoNCode != null) ? new String(isoNCode) : null; 
		   ga.regionWest = regionWest;
		   ga.regionEast = regionEast;
		   ga.regionNorth = regionNorth;
		   ga.regionSouth = regionSouth; 
		   ga.informationSource = (informationSource != null) ? new String(informationSource) : null; 
		   ga.revisionDate = (revisionDate != null) ? new String(revisionDate) : null; 
		   return ga;
	   }
	public static CSGeographicArea WORLD() {
		CSGeographicArea geographicArea = new CSGeographicArea();
		geographicArea.areaID = "ARE_WORLD";
		geographicArea.regionWest = -(float)Math.PI;
		geographicArea.regionSouth = -(float)Math.PI/2;
		geographicArea.regionEast = (float)Math.PI;
		geographicArea.regionNorth = (float)Math.PI/2;
		geographicArea.informationSource = "";
		geographicArea.revisionDate = "";
		return geographicArea;
	}
	/**
	 * Same bounds as WORLD; only the areaID differs.
	 */
	public static CSGeographicArea CONTINENTS() {
		CSGeographicArea geographicArea = new CSGeographicArea();
		geographicArea.areaID = "ARE_CONTINENTS";
		geographicArea.regionWest = -(float)Math.PI;
		geographicArea.regionSouth = -(float)Math.PI/2;
		geographicArea.regionEast = (float)Math.PI;
		geographicArea.regionNorth = (float)Math.PI/2;
		geographicArea.informationSource = "";
		geographicArea.revisionDate = "";
		return geographicArea;
	}
}
