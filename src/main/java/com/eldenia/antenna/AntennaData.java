/*
 * Holds one antenna setup as an id, a measured height, a slant-or-vertical flag and a vertical
 * offset, and can be serialized. isEqual compares a candidate setup against it, allowing a small
 * tolerance for the numbers.
 */
package com.eldenia.antenna;

import java.io.Serializable;

public class AntennaData implements Serializable{
	private static final long serialVersionUID = 1L;

	public String antennaID;
	public double antennaHeight;
	public boolean isSlant;
	public double antennaVerticalOffset;
	
	/**
	 * Defaults to an empty id and zero values rather than nulls, so isEqual does not fail on a
	 * fresh object.
	 */
	public AntennaData(){
		super();
		
		antennaID="";
		antennaHeight=0.0;
		isSlant=false;
		antennaVerticalOffset=0.0;
	}
	
	public AntennaData(String antennaID, double antennaHeight, boolean isSlant, double antennaVerticalOffset){
		this.antennaID=antennaID;
		this.antennaHeight=antennaHeight;
		this.isSlant=isSlant;
		this.antennaVerticalOffset=antennaVerticalOffset;
		
	}
	
	/**
	 * Heights within 0.0001 count as equal; for example 1.50005 matches 1.5, but 1.5002 does not.
	 * A null candidate id never matches.
	 */
	public boolean isEqual(String antennaID, double antennaHeight, boolean isSlant, double antennaVerticalOffset){
		if(antennaID==null)
			return false;
			
		if(antennaID.equals(this.antennaID) == false)
			return false;
		
		if(Math.abs(antennaHeight - this.antennaHeight) > 0.0001)
			return false;
		
		if(isSlant != this.isSlant)
			return false;
		
		// The vertical offset only matters for vertical heights
		if(this.isSlant == false)
		{
			if(Math.abs(antennaVerticalOffset - this.antennaVerticalOffset) > 0.0001)
				return false;
		}
		return true;
	}
}
