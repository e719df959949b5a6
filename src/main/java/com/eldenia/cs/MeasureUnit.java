/*
 * Describes a length unit by name, abbreviation and meters per unit, with three built-in units;
 * for US Feet, 100 units are 30.48006096 m.
 */
package com.eldenia.cs;

public class MeasureUnit
{
	public String name;
	public String abbreviation;
	// number of meters in one unit
	public double toMeterCoefficient;

	/**
	 * Each factory call builds a new instance, so callers may change the returned fields freely.
	 */
	public static MeasureUnit METERS()
	{
		MeasureUnit ret = new MeasureUnit();
		ret.name = "Meters";
		ret.abbreviation = "m";
		ret.toMeterCoefficient = 1.00000000;
		return ret;
	}

	public static MeasureUnit US_FEET()
	{
		MeasureUnit ret = new MeasureUnit();
		ret.name = "US Feet";
		ret.abbreviation = "usft";
		ret.toMeterCoefficient = 0.3048006096;
		return ret;
	}

	public static MeasureUnit INT_FEET()
	{
		MeasureUnit ret = new MeasureUnit();
		ret.name = "Int.Feet";
		ret.abbreviation = "ift";
		ret.toMeterCoefficient = 0.3048;
		return ret;
	}

	/**
	 * Matches only the full name, case-sensitive; an abbreviation such as "m" or any unknown name
	 * returns null.
	 */
	public static MeasureUnit fromString(String name)
	{
		if(name.equals(METERS().name))
			return METERS();
		if(name.equals(US_FEET().name))
			return US_FEET();
		if(name.equals(INT_FEET().name))
			return INT_FEET();

		return null;
	}

	/**
	 * Compares only names; abbreviation and coefficient are ignored, and a null name on the other
	 * unit gives false.
	 */
	public boolean equal(Object o)
	{
		if(o == null)
			return false;
		if(!(o instanceof MeasureUnit))
			return false;

		String name = ((MeasureUnit)o).name;
		if(name == null)
			return false;
		return name.equals(this.name);
	}

}
