package com.eldenia.utils.map;

import java.io.Serializable;

/**
 * Axis-aligned box over latitude, longitude and altitude, grown point by point.
 */
public class Boundary  implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public double _minLat;
	public double _maxLat;
	public double _minLon;
	public double _maxLon;
	public double _minAlt;
	public double _maxAlt;
	/**
	 * Until the first point or setBoundary, the min/max fields are 0 and carry no meaning.
	 */
	public boolean _isInit = false;

	/**
	 * Update boundary with new point
	 * If point is outside current boundary then the boundary is expanded to include it
	 * @param Lat
	 * @param Lon
	 * @param Alt
	 * @return true if boundary was changed caused of new point
	 */
	public boolean addPoint(double Lat, double Lon, double Alt) 
	{
		boolean result = false;
		// A value equal to a current bound changes nothing and leaves result false.
		if(_isInit)
		{
			//IF LATITUDE out region
			if(Lat < _minLat) 
			{
				_minLat = Lat;
				result = true;
			}
			
			if(Lat > _maxLat)
			{
				_maxLat = Lat;  
				result = true;
			}
			
			//IF LONGITUDE out region
			if(Lon < _minLon) 
			{
				_minLon = Lon;
				result = true;
			}
			
			if(Lon > _maxLon) 
			{
				_maxLon = Lon;
				result = true;
			}
			
			//IF ALTITUDE out region
			if(Alt < _minAlt) 
			{
				_minAlt = Alt;
				result = true;
			}
			
			if(Alt > _maxAlt) 
			{
				_maxAlt = Alt;  
				result = true;
			}
		}
		else //BOUNDARY IS NEW, JUST ADD FIRST POINT
		{
			// The first point gives a zero-size box at that point and always counts as a change.
			_minLat = Lat;
			_maxLat = Lat;
			_minLon = Lon;
			_maxLon = Lon;
			_minAlt = Alt;  
			_maxAlt = Alt;
			result = true;
		}

		_isInit = true;
		
		return result;
	}
	
	public boolean isInit()
	{
		return _isInit;
	}
	
	public double getMinLat()
	{
		return _minLat;
	}
	
	public double getMaxLat()
	{
		return _maxLat;
	}
	
	public double getMinLon()
	{
		return _minLon;
	}
	
	public double getMaxLon()
	{
		return _maxLon;
	}
	
	public double getMinAlt()
	{
		return _minAlt;
	}
	
	public double getMaxAlt()
	{
		return _maxAlt;
	}
	
	/**
	 * Values are taken as given; the caller must keep each min no larger than its max.
	 */
	public void setBoundary(double minLat, double maxLat, double minLon, double maxLon, double minAlt, double maxAlt)
	{
		_minLat = minLat;
		_maxLat = maxLat;
		_minLon = minLon;
		_maxLon = maxLon;
		_minAlt = minAlt;
		_maxAlt = maxAlt;
		_isInit = true;
	}
}
