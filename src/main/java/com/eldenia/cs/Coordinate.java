/*
 * Represents a point as a four-slot array (northing or latitude, easting or longitude, height,
 * decimal-year epoch) tagged with a coordinate system id. New points default to the WGS84 id.
 * Their epoch comes from a process-wide decimal year, derived once from the calendar through
 * modified Julian day counts. Accessors return NaN, and setters do nothing, when the array is too
 * short. Equality uses the id and first three slots; ordering uses only the first two.
 */
package com.eldenia.cs;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Objects;

public class Coordinate implements Serializable, Comparable<Coordinate>
{
	static public double CURRENT_TIME;
	static public double Date2MJD(int year, int month, double day)
	{
		// January and February count as months 13 and 14 of the previous year, so the leap day
		// falls at the end of the counted year; for March, (153*3-457)/5 is 0, so only the day is
		// added.
		if(month <= 2)
		{
			year -= 1;
			month += 12;
		}

		// integer divisions are intended
		double A = 365 * year + year / 4 - year / 100 + year / 400;
		double B = day + (153 * month - 457) / 5;
		return A + B - 678882.0;
	}

	static public double GetDecimalYear()
	{
		java.util.Calendar cal = java.util.Calendar.getInstance();
		double jd = Date2MJD(cal.get(java.util.Calendar.YEAR), 1, 1);
		double jd1 = Date2MJD(cal.get(java.util.Calendar.YEAR) + 1, 1, 1);
		// Calendar months are zero-based, hence the +1; only the whole day of the month is used,
		// so the result steps once per day.
		double jd2 = Date2MJD(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH) + 1, cal
				.get(java.util.Calendar.DAY_OF_MONTH));

		// Fraction of the year elapsed, added to the year number; on the first day it is exactly
		// the year.
		return (jd2 - jd) / (jd1 - jd) + cal.get(java.util.Calendar.YEAR);

	}

	static public double getCurrentTime()
	{
		// Zero means the cache is unset; once filled it is never refreshed, so every later point
		// gets that same epoch.
		if(CURRENT_TIME == 0)
		{
			CURRENT_TIME = GetDecimalYear();
		}
		return CURRENT_TIME;
	}

	private static final long serialVersionUID = 6L;

	/**
	 * Slots 0 to 2 are shared by the n/e/h and lat/lon/alt accessors; slot 3 is the epoch.
	 */
	public double[] c;
	public CSGUID csid;

	public Coordinate()
	{
		c = new double[] { Double.NaN, Double.NaN, Double.NaN, Coordinate.getCurrentTime() };
		csid = Coordinate.WGS84GUID();
	}

	static public Coordinate WGS84Coordinate(double phi, double lam, double h)
	{
		Coordinate ret = new Coordinate();
		ret.c[0] = phi;
		ret.c[1] = lam;
		ret.c[2] = h;
		ret.c[3] = Coordinate.getCurrentTime();
		ret.csid = Coordinate.WGS84GUID();
		return ret;
	}
	static public Coordinate WGS84Coordinate(double phi, double lam, double h, double time)
	{
		Coordinate ret = new Coordinate();
		ret.c[0] = phi;
		ret.c[1] = lam;
		ret.c[2] = h;
		ret.c[3] = time;
		ret.csid = Coordinate.WGS84GUID();
		return ret;
	}

	public Coordinate(CSGUID _csid, double y, double x, double h)
	{
		c = new double[4];
		c[0] = y;
		c[1] = x;
		c[2] = h;
		c[3] = Coordinate.getCurrentTime();
		csid = _csid;
	}

	public Coordinate(CSGUID _csid, double y, double x, double h, double t)
	{
		c = new double[4];
		c[0] = y;
		c[1] = x;
		c[2] = h;
		c[3] = t;
		csid = _csid;
	}

	public double n()
	{
		if((c == null) || (c.length < 3))
		{
			return Double.NaN;
		}
		return c[0];
	}

	public double e()
	{
		if((c == null) || (c.length < 3))
		{
			return Double.NaN;
		}
		return c[1];
	}

	public double h()
	{
		if((c == null) || (c.length < 3))
		{
			return Double.NaN;
		}
		return c[2];
	}

	public double lat()
	{
		if((c == null) || (c.length < 3))
		{
			return Double.NaN;
		}
		return c[0];
	}

	public double lon()
	{
		if((c == null) || (c.length < 3))
		{
			return Double.NaN;
		}
		return c[1];
	}

	public double alt()
	{
		if((c == null) || (c.length < 3))
		{
			return Double.NaN;
		}
		return c[2];
	}

	public double time()
	{
		if((c == null) || (c.length < 4))
		{
			return Double.NaN;
		}
		return c[3];
	}

	public void setN(double n)
	{
		if((c == null) || (c.length < 3))
		{
			return;
		}
		c[0] = n;
	}

	public void setE(double e)
	{
		if((c == null) || (c.length < 3))
		{
			return;
		}
		c[1] = e;
	}

	public void setH(double h)
	{
		if((c == null) || (c.length < 3))
		{
			return;
		}
		c[2] = h;
	}

	public void setLat(double lat)
	{
		if((c == null) || (c.length < 3))
		{
			return;
		}
		c[0] = lat;
	}

	public void setLon(double lon)
	{
		if((c == null) || (c.length < 3))
		{
			return;
		}
		c[1] = lon;
	}

	public void setAlt(double alt)
	{
		if((c == null) || (c.length < 3))
		{
			return;
		}
		c[2] = alt;
	}

	public void setTime(double time)
	{
		if((c == null) || (c.length < 4))
		{
			return;
		}
		c[3] = time;
	}

	@Override
	public Coordinate clone()
	{
		Coordinate clone = new Coordinate();

		// Slots missing from a shorter source array fall back to NaN, or to the cached epoch for
		// time.
		clone.csid = csid != null ? csid.clone() : null;
		clone.c[0] = c != null && c.length > 0 ? c[0] : Double.NaN;
		clone.c[1] = c != null && c.length > 1 ? c[1] : Double.NaN;
		clone.c[2] = c != null && c.length > 2 ? c[2] : Double.NaN;
		clone.c[3] = c != null && c.length > 3 ? c[3] : Coordinate
				.getCurrentTime();

		return clone;
	}

	public static CSGUID WGS84GUID()
	{
		return new CSGUID(CSGUID.WGS84GUID());
	}

	@Override
	public int hashCode()
	{
		if((c == null) || (c.length < 3))
		{
			return 0;
		}
		return Objects.hash(c[0], c[1], c[2]);
	}

	@Override
	public final boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		if(!(o instanceof Coordinate))
		{
			return false;
		}

		Coordinate lco = (Coordinate)o;
		boolean ret = csid.guid.equals(lco.csid.guid);
		// Bit comparison makes NaN equal NaN and 0.0 differ from -0.0; the epoch is ignored.
		ret &= (Double.doubleToLongBits(lat()) == Double.doubleToLongBits(lco.lat()));
		ret &= (Double.doubleToLongBits(lon()) == Double.doubleToLongBits(lco.lon()));
		ret &= (Double.doubleToLongBits(alt()) == Double.doubleToLongBits(lco.alt()));
		return ret;
	}

	@Override
	public int compareTo(Coordinate o)
	{
		// Sorts by the first slot, then the second; height, epoch and id play no part.
		if(n() != o.n())
		{
			return Double.compare(n(), o.n());
		}
		else
		{
			return Double.compare(e(), o.e());
		}
	}

}
