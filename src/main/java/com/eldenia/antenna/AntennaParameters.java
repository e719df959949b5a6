/*
 * Describes one antenna model and converts between a slant height, a vertical height and a full
 * height using the radius R, the offset mph and the dH offset. All lengths share one unit, which
 * is meters for records loaded by AntennaDB.
 */
package com.eldenia.antenna;

public class AntennaParameters  implements Cloneable {
	public String id;
	public String name, shortName;
	public String manufacturer;
	public String description;
	public int cmrid;
	
	public double dN,dE,dH;
	public double dNL2, dEL2, dHL2;
	public double mph;
	public double R;
	public double verticalOffset;
	public boolean isInternal;
	public boolean isUserDefined;
	public boolean isInvisible;

	/**
	 * True when slant is at least R in magnitude, which keeps the square root in
	 * computeVerticalFromSlant real.
	 */
	public boolean isOKSlant(double slant){
		return (slant*slant - R*R) >= 0;
	}
	
	public double computeVerticalFromSlant(double slant){
		if(isOKSlant(slant) == false)
			return Double.NaN;
		
		// With R=0.0695, mph=0.0325 and slant 1.5, sqrt(2.25 - 0.00483) ≈ 1.4984, so vertical ≈
		// 1.4659.
		double vertical = Math.sqrt(slant*slant - R*R) - mph;
		return vertical;
	}

	public double computeSlantFromVertical(double vertical){
		// This is the inverse of computeVerticalFromSlant and has no invalid input, so it never
		// returns NaN for finite values.
		double slant = Math.sqrt((vertical + mph)*(vertical + mph) + R*R);
		return slant;
	}
	

	public double computeFullHeightFromVertical(double vertical, double verticalOffset){
		return vertical + dH + verticalOffset; 
	}
	
	public double computeFullHeightFromSlant(double slant, double verticalOffset){
		if(isOKSlant(slant) == false)
			return Double.NaN;
		
		double vertical = computeVerticalFromSlant(slant);
		// The offset added inside is subtracted again, so the result is vertical + dH whatever
		// verticalOffset is passed; an invalid slant yields NaN.
		return computeFullHeightFromVertical(vertical, verticalOffset) - verticalOffset; 
	}
	
	@Override
	public AntennaParameters clone(){
		AntennaParameters ret = new AntennaParameters();
		
		// Builds a new object field by field instead of calling super.clone, copying each string
		// into a new String and keeping nulls as null.
		ret.id = (id!=null) ? (new String(id)) : null;
		ret.name = (name!=null) ? (new String(name)) : null;
		ret.shortName = (shortName!=null) ? (new String(shortName)) : null;
		ret.manufacturer = (manufacturer!=null) ? (new String(manufacturer)) : null;
		ret.description = (description!=null) ? (new String(description)) : null;
		ret.cmrid = cmrid;
		
		ret.dN = dN;
		ret.dE = dE;
		ret.dH = dH;
		ret.dNL2 = dNL2;
		ret.dEL2 = dEL2;
		ret.dHL2 = dHL2;
		ret.mph = mph;
		ret.R = R;
		ret.verticalOffset = verticalOffset;
		ret.isInternal = isInternal;
		ret.isUserDefined = isUserDefined;
		ret.isInvisible = isInvisible;
		return ret;
	}
}
