/*
 * Converts coordinates between coordinate systems and formats lengths, areas, volumes, angles,
 * antenna heights and coordinates for display in the user's chosen units. The working system
 * (_cws), the measure unit, the lat/lon format, the antenna-offset flag and the reference-frame
 * settings are shared state that many methods read, and they are persisted to an ini file in the
 * settings folder. Conversions change Coordinate objects in place. convertTo finds a direct
 * transformation in CSFavorites or chains two through WGS84, useTransformation applies one, and
 * toCWSGrid adds a stereographic projection on top of the working system. setRefFrame builds a
 * separate NAD83 transformer and an RTCM3 transformer, which serve the WGS84/NAD83 conversions and
 * the RTCM3 message conversion.
 */
package com.eldenia.cws;

import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.ICoordinateToWGS84Convertor;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cs.IToCWSConverter;
import com.eldenia.cs.IWGS84ToNAD83Converter;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cstranslib.CSTransBase;
import com.eldenia.utils.CoordinateFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.LatLonFormat;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.internationalization.T;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class ConvertAndFormat extends T  implements ICoordinateToWGS84Convertor, IWGS84ToNAD83Converter, IToCWSConverter, IDistanceCalculator {
	
	/**
	 * Created lazily: getInstance builds it on the first call through the default constructor,
	 * which also loads the ini settings.
	 */
	public static ConvertAndFormat _instance = null;
	public static ConvertAndFormat getInstance()
	{
		if ( _instance == null )
		{
			_instance = new ConvertAndFormat();
		}
		return _instance;
	}
	
	/**
	 * Writes the current settings to the ini file before dropping the instance, so the next
	 * getInstance starts from the saved state.
	 */
	public static synchronized void freeInstance()
	{
		if ( _instance != null )
		{
			_instance.saveSettingsToIniFile();
			_instance = null;
		}
	}
	
	/**
	 * Cached decimal-year epoch for the NAD83 conversions. 0.0 means it has not been computed yet;
	 * the first NAD call fills it once, and it is not refreshed afterwards.
	 */
	public double _currentEpoch=0.0;

	public CSFavorite _cws;
	public MeasureUnit _measureUnits;
	public LatLonFormat _latlonFormat;
	public boolean _shouldShowAntennaOffsets;
	public Stereographic _blh2grid;
	public CSTransBase _rtcm3transformer;
	public CSTransBase _nad83transformer;
	public CSGUID _referenceFrame;
	public String _rtcm3csinfo;
	public CSGUID _rtcm3cs;
	
	/**
	 * Built with new String so the lock is its own object and not the interned literal "CWSM",
	 * which other code could also synchronize on.
	 */
	public String _CWSMutex = new String("CWSM");

	/**
	 * Starts from meters and WGS84, then replaces them with whatever the ini file holds; if no
	 * file can be read, the defaults stay.
	 */
	public ConvertAndFormat()
	{
		super("cs");
		_measureUnits = MeasureUnit.METERS();
		_latlonFormat = new LatLonFormat();
		_shouldShowAntennaOffsets = true;
		_blh2grid = new Stereographic();
		initCWS();
		loadSettingsFromFile();
	}

	/**
	 * Builds a configured converter without reading or writing the ini file, as cwsForCatalog does
	 * for its per-catalog instances.
	 */
	public ConvertAndFormat(MeasureUnit mu, CSFavorite cws, boolean shouldShowCentimeters)
	{
		super("CWS");
		_measureUnits = mu;
		_latlonFormat = new LatLonFormat();
		assignCWS(cws);
		_blh2grid = new Stereographic();		
		_shouldShowAntennaOffsets=shouldShowCentimeters;
	}

	/**
	 * Returns null when CSFavorites has no instance. A null catalog selects WGS84. Null units or
	 * format are taken from the shared instance, and this call creates that instance if needed.
	 */
	public static ConvertAndFormat cwsForCatalog(File catalog_file, MeasureUnit mu, LatLonFormat ll_format)
	{
		CSFavorites els = CSFavorites.getInstance();
		if ( els == null )
			return null;
		CSFavorite cs = els.setUserCS(catalog_file != null ? new CSGUID(catalog_file) : CSFavorite.WGS84GUID());
		if ( mu == null )
			mu = getInstance().getMeasureUnit();
		if ( ll_format == null )
			ll_format = getInstance().getLatLonFormat();
		ConvertAndFormat ans = new ConvertAndFormat(mu, cs, true);
		if ( ll_format != null )
			ans.setLatLonFormat(ll_format);

		return ans;
	}

	public MeasureUnit getMeasureUnit()
	{
		return _measureUnits;
	}

	/**
	 * Matches by unit name against the measureUnits list; an unmatched unit gives 0, the meters
	 * slot.
	 */
	public int getMeasureUnitsPosition()
	{
		MeasureUnit[] mus = measureUnits();
		for(int i =0; i < mus.length; i++)
			if ( mus[i].name.equals(_measureUnits.name) )
				return i;
		return 0;
	}

	/**
	 * The fixed order meters, US feet, international feet defines the positions used by the
	 * position-based getters and setters. A fresh array is built on each call.
	 */
	public static MeasureUnit[] measureUnits()
	{
		return new MeasureUnit[] {MeasureUnit.METERS(), MeasureUnit.US_FEET(), MeasureUnit.INT_FEET()};
	}
	/**
	 * A valid position only updates the field. An out-of-range position falls back to meters,
	 * writes the settings and returns false.
	 */
	public boolean setMeasureUnitsByPosition(int position)
	{
		MeasureUnit[] mus = measureUnits();
		if ( position >= 0 && position < mus.length )
		{
			_measureUnits = mus[position];
			return true;
		}

		_measureUnits = MeasureUnit.METERS();
		saveSettingsToIniFile();
		return false;
	}

	public MeasureUnit getMeasureUnitsByPosition(int position)
	{
		MeasureUnit[] mus = measureUnits();
		if ( position >= 0 && position < mus.length )
			return mus[position];
		return null;
	}
	
	/**
	 * Divides a meter value by the unit's meter coefficient. With no unit, or a coefficient within
	 * 1e-6 of zero, the value passes through unchanged so nothing is divided by almost zero.
	 * Example: a coefficient of 0.5 turns 10 m into 20.
	 */
	public double ToMeasureUnits(double value)
	{
		if (_measureUnits == null || !(Math.abs(_measureUnits.toMeterCoefficient) > 1.0e-6))
			return value;
		return value / _measureUnits.toMeterCoefficient;
	}
	/**
	 * Inverse of ToMeasureUnits with the same pass-through guard, so ToMeteres(ToMeasureUnits(v))
	 * gives back v.
	 */
	public double ToMeteres(double value)
	{
		if (_measureUnits == null || !(Math.abs(_measureUnits.toMeterCoefficient) > 1.0e-6))
			return value;
		return value * _measureUnits.toMeterCoefficient;
	}

	public String angleToString(double angle)
	{
		return CoordinateFormat.angleToString(angle);	
	}

	public String angleToStringUpToSec(double angle)
	{
		return CoordinateFormat.angleToStringUpToSec(angle);	
	}
	
	public String angleToStringUpToSec1(double angle)
	{
		return CoordinateFormat.angleToStringUpToSec1(angle);	
	}
	

	public String latitudeToString(double lat) {
		return CoordinateFormat.latitudeToString(lat, _latlonFormat);	
	}

	public String longitudeToString(double lon) {
		return CoordinateFormat.longitudeToString(lon, _latlonFormat);
	}

	/**
	 * Converts meters to the current unit and prints three decimals with a dot separator, without
	 * a unit suffix.
	 */
	public String heightToString(double height) {
		height = ToMeasureUnits(height);
		String s = String.format(Locale.US, "%.3f", height);
		return s.replace(',', '.');
	}

	/**
	 * With no unit set, the raw meter value is printed with Java's default double formatting.
	 * Otherwise it prints three decimals plus the unit abbreviation when there is one.
	 */
	public String heightToStringWithUnits(double height)
	{
		if ( _measureUnits == null )
			return ""+height;
		height = ToMeasureUnits(height);
		String s = String.format(Locale.US, "%.3f", height);
		s = s.replace(',', '.');
		if ( _measureUnits.abbreviation != null )
			s += _measureUnits.abbreviation;
		return s;
	}
	

	/**
	 * Two-decimal variant without a unit suffix; a null unit prints the raw meter value.
	 */
	public String heightToStringShort(double height) {
		if ( _measureUnits == null )
			return ""+height;
		height = ToMeasureUnits(height);
		String s = String.format(Locale.US, "%.2f", height);
		s = s.replace(',', '.');
		return s;
	}

	/**
	 * Returns NaN for null or empty text. Each known unit whose abbreviation appears in the text
	 * is stripped out and becomes the input unit, and the last match in list order wins. Without a
	 * suffix the current unit is assumed. The parsed number is multiplied by that unit's
	 * coefficient to give meters; only when no unit is set at all is it left unscaled.
	 */
	public double stringToHeight(String s_height)
	{
		if ( s_height == null || s_height.length() == 0 )
			return Double.NaN;
		MeasureUnit mus = _measureUnits;
		MeasureUnit []all_mu = ConvertAndFormat.measureUnits();
		if ( all_mu != null )
		for(MeasureUnit mu : all_mu)
		{
			if ( mu == null )
				continue;
			if ( s_height.indexOf(mu.abbreviation) < 0 )
				continue;
			s_height = s_height.replace(mu.abbreviation, "");
			mus = mu;
		}
		double val  = CoordinateFormat.stringToHeight(s_height);
		if ( mus != null )
			val *= mus.toMeterCoefficient;
		return val;
	}

	/**
	 * A coefficient within 0.01 of 1 counts as metric; any other unit is handled on a feet basis.
	 * Metric distances of 5000 or more switch to the km label, e.g. 12345.6 m prints "12.346".
	 * Feet-based distances of 26400 or more are divided by 5280 and take the "ml" label, e.g.
	 * 52800 gives "10.000".
	 */
	public String distanceToStringWithUnits(double distance)
	{
		if ( _measureUnits == null )
			return String.format(Locale.US, "%.3f", distance);
		distance = ToMeasureUnits(distance);
		String s;
		if (Math.abs(_measureUnits.toMeterCoefficient - 1.0) < 0.01 )
		{
			if(distance < 5000.0)
			{
				s = String.format(Locale.US, "%.3f", distance);
				s = s.replace(',', '.');
				if ( _measureUnits.abbreviation != null )
					s += _measureUnits.abbreviation;
			}
			else
			{
				s = String.format(Locale.US, "%.3f", distance/1000.0);
				s += __("km");
			}
		} 
		else 
		{
			if(distance < 26400.0)
			{
				s = String.format(Locale.US, "%.3f", distance);
				s = s.replace(',', '.');
				if ( _measureUnits.abbreviation != null )
					s += _measureUnits.abbreviation;
			}
			else
			{
				s = String.format(Locale.US, "%.3f", distance/5280.0);
				s += __("ml");
			}
		}
		// This final replace runs on every branch, including the km and ml ones that skipped it
		// above.
		s = s.replace(',', '.');
		return s;
	}

	/**
	 * Area scales by the square of the coefficient, because one square unit equals coefficient²
	 * square meters.
	 */
	public String areaToString(double square_meters)
	{
		double q = _measureUnits.toMeterCoefficient;
		return String.format(Locale.US, "%.3f", square_meters/(q*q));
	}
	
	/**
	 * A null unit prints the raw square meters. Metric areas above 10000 switch to the "ha" label
	 * with four decimals, e.g. 25000 m² prints "2.5000". Non-metric areas above 43560 square units
	 * take the "acr" label, e.g. 87120 gives "2.0000". Any other area keeps the unit abbreviation
	 * with a ² sign.
	 */
	public String areaToStringWithUnits(double square_meters)
	{
		if ( _measureUnits == null )
			return String.format(Locale.US, "%f", square_meters);

		double q = _measureUnits.toMeterCoefficient;			
		double s = square_meters/(q*q);
			
		String units = String.format("%s\u00B2", _measureUnits.abbreviation);
		String fmt = "%1$.3f%2$s";
		if( s > 10000.0 && Math.abs(q - 1.0) < 1e-5)
		{
			s /= 10000.0;
			units = __("ha");
			fmt = "%1$.4f%2$s";
		} 
		else if( s > 43560.0 && Math.abs(q - 1.0) > 1e-5)
		{
			s /= 43560.0;
			units = __("acr");
			fmt = "%1$.4f%2$s";
		}
		return String.format(Locale.US, fmt, s, units);
	}

	/**
	 * Volume scales by the cube of the coefficient. In meters, volumes under 0.1 are multiplied by
	 * 1000 and labelled "liter", so 0.05 prints "50.000". In other units, small volumes are
	 * divided by the constants below and labelled "oz" or "gal", while larger ones keep the cubed
	 * unit abbreviation.
	 */
	public String volumeToStringWithUnits(double cube_meters)
	{
		if ( _measureUnits == null )
			return String.format(Locale.US, "%f", cube_meters);

		double q = _measureUnits.toMeterCoefficient;			
		double v = cube_meters/(q*q*q);
			
		String units = String.format("%s\u00B3", _measureUnits.abbreviation);
		if ( Math.abs(q - 1.0) < 1.0e-5 )
		{
			if ( v < 0.1 )
			{
				units = __("liter");
				v *= 1000.0;
			}
		}
		else
		{
			if ( v < 0.00295735 && Math.abs(q - 1.0) > 1e-5)
			{
				units = __("oz");
				v /= 2.95735e-05;
			}
			else if ( v < 0.4405 )
			{
				units = __("gal");
				v /= 0.004405;
			}
		}
		return String.format(Locale.US, "%1$.3f%2$s", v, units);
	}
	

	public boolean isShowAntennaVerticalOffsets()
	{
		return _shouldShowAntennaOffsets;
	}
	
	/**
	 * Changing the flag writes the settings file at once.
	 */
	public void setShouldShowAntennaVerticalOffsets(boolean shouldShow)
	{	
		_shouldShowAntennaOffsets = shouldShow;
		saveSettingsToIniFile();
	}
	
	public String antennaToString(AntennaData ad)
	{
		return antennaToString(ad.antennaID, ad.antennaHeight, ad.isSlant, ad.antennaVerticalOffset);
	}
	
	/**
	 * The literal "NONE" is removed from the antenna ID before the height text is added, so an
	 * antenna without a type shows only its height.
	 */
	public String antennaToString(String antennaID, double antennaHeight, boolean isSlant, double verticalOffset)
	{
		return antennaID.replace("NONE", "").trim() + " " + antennaHeightToString(antennaID, antennaHeight, isSlant, verticalOffset);
	}
	
	public String antennaHeightToLongString(AntennaData ad)
	{
		return antennaHeightToLongString(ad.antennaID, ad.antennaHeight, ad.isSlant, ad.antennaVerticalOffset);
	}
	
	/**
	 * Starts with the localized "vert." or "slant" label. The vertical offset is added after a
	 * plus sign only for vertical heights, and only when offsets are shown and the offset is
	 * larger than 1 mm in magnitude.
	 */
	public String antennaHeightToLongString(String antennaID, double antennaHeight, boolean isSlant, double verticalOffset)
	{
		String heiIndex = !isSlant ? __("vert.") : __("slant");
		String heightString = heiIndex + " " + this.heightToStringWithUnits(antennaHeight);
		if (!isSlant && _shouldShowAntennaOffsets && Math.abs(verticalOffset) > 0.001)
			heightString = heightString + "+" + this.heightToStringWithUnits(verticalOffset);
		return heightString;
	}
	
	/**
	 * Short form, matching the syntax stringToAntenna parses. Slant heights get a trailing " s";
	 * vertical ones may get "+offset" under the same 1 mm and flag rule as the long form.
	 */
	public String antennaHeightToString(String antennaID, double antennaHeight, boolean isSlant, double verticalOffset)
	{
		String heightString = this.heightToStringWithUnits(antennaHeight);
		
		if (!isSlant)
		{
			if (_shouldShowAntennaOffsets && Math.abs(verticalOffset) > 0.001)
				heightString = heightString + "+" + this.heightToStringWithUnits(verticalOffset);
		}
		else
		{
			heightString = heightString + " s";
		}
		return heightString;
	}
	
	/**
	 * Returns null for null input, null parameters or an empty antenna ID. Commas become dots, so
	 * "1,5" parses as 1.5.
	 */
	public AntennaData stringToAntenna(String inputHeightString, AntennaParameters ap)
	{
		if (inputHeightString == null)
			return null;

		if (ap == null)
			return null;		
		String heightString = inputHeightString.trim();
		heightString = heightString.replace(',', '.');
		heightString = heightString.trim();	
		
		
		boolean isSlant = false;
		double antennaHeight = 0;
		double antennaHeightOffset = 0;
		String slantHeight = "";
				
		// "<height>[s][+<vertical offset>]"
		int idx = heightString.indexOf('+');
		// Text after the first '+' is the vertical offset, e.g. "1.500s+0.100" splits into
		// "1.500s" and "0.100", and the offset text goes into slantHeight.
		if (idx != -1 && heightString.length() > idx)
		{
			String newHeightString = heightString.substring(0, idx); 
			slantHeight = heightString.substring(idx + 1);
			heightString = newHeightString;
		}
		
		// A trailing 's' marks a slant height and is removed before parsing.
		if (heightString.endsWith("s")){
			heightString = heightString.substring(0, heightString.length()-1).trim();
			isSlant = true;
		}
		
		String antennaID = ap.id;
		if (antennaID == null || antennaID.length() == 0)
			return null;
			
		// Units are forced to meters while parsing, so numbers without a suffix are read as meters
		// and not in the display unit; an explicit unit suffix still converts. The saved unit is
		// put back before returning.
		MeasureUnit savedUnits = _measureUnits;
		_measureUnits = MeasureUnit.METERS();
		
		antennaHeight = stringToHeight(heightString);
		
		// A height or offset that cannot be parsed becomes 0 and not NaN.
		if(Double.isNaN(antennaHeight))
			antennaHeight=0;
		
		if (slantHeight != null && slantHeight.length() > 0)
		{
			antennaHeightOffset = stringToHeight(slantHeight);
		}
		

		if (Double.isNaN(antennaHeightOffset))
			antennaHeightOffset = 0;

		_measureUnits = savedUnits;
		
		AntennaData antennaData = new AntennaData(antennaID, antennaHeight, isSlant, antennaHeightOffset);
		return antennaData;

	}
	
	
	public double stringToLatitude(String s_lat) {
		return CoordinateFormat.stringToLatitude(s_lat);
	}

	public double stringToLongitude(String s_lon) {
		return CoordinateFormat.stringToLongitude(s_lon);
	}
	
	public double stringToAngle(String s_ang) {
		return CoordinateFormat.stringToAngle(s_ang);
	}

	/**
	 * Needs at least three strings, else returns null. Geographic systems parse latitude and
	 * longitude. Any other system parses northing and easting as lengths, so a unit suffix or the
	 * current unit is converted to meters. The height is parsed the same way, and the time is set
	 * to the current decimal year.
	 */
	public Coordinate stringsToCoordinate(String [] s_coord, CSGUID csid)
	{
		if ( s_coord == null )
			return null;
		if ( s_coord.length < 3 )
			return null;

		Coordinate coord = new Coordinate();
		coord.csid = csid;
		if ( isGeographicalCS(csid) )
		{
			double lat = stringToLatitude(s_coord[0]);
			double lon = stringToLongitude(s_coord[1]);
			coord.setLat(lat);
			coord.setLon(lon);
		}
		else
		{
			double N = stringToHeight(s_coord[0]);
			double E = stringToHeight(s_coord[1]);
			coord.setN(N);
			coord.setE(E);
		}
		double h = stringToHeight(s_coord[2]);
		coord.setH(h);
		coord.setTime(getCurrentEpoch());

		return coord;
	}

	/**
	 * Resets the working system to WGS84 and replaces the stereographic projection with a new one.
	 */
	public void initCWS()
	{
		assignCWS(CSFavorite.WGS84());
		_blh2grid = new Stereographic();
	}

	/**
	 * A missing working system is first replaced by WGS84.
	 */
	public CSFavorite getCWS()
	{
		if ( _cws == null )
			initCWS();
		return _cws;
	}

	public void assignCWS(CSFavorite cs)
	{
		_cws = cs;
	}

	/**
	 * Replaces the projection, registers the id as the user system in CSFavorites and saves it;
	 * always returns true.
	 */
	public boolean setCWS(CSGUID cws_id)
	{
		_blh2grid = new Stereographic();
		assignCWS(CSFavorites.getInstance().setUserCS(cws_id));
		saveSettingsToIniFile();
		return true;
	}

	/**
	 * Falls back to a new WGS84 id when there is no working system or it has no id.
	 */
	@Override
	public CSGUID getCWSID()
	{
		if ( _cws != null && _cws.csid != null )
			return _cws.csid;
		return new CSGUID(CSGUID.WGS84GUID());
	}
	
	/**
	 * Rejects null, short or NaN coordinates. It reinitializes to WGS84 when the working system
	 * lacks a target system, then converts in place to the working system id.
	 */
	@Override
	public boolean toCWS(Coordinate coord)
	{
		if ( coord == null || coord.c == null || coord.c.length < 3 || Double.isNaN(coord.c[0]) || Double.isNaN(coord.c[1]) || Double.isNaN(coord.c[2]))
			return false;

		if ( _cws == null || _cws.targetcs == null )
			initCWS();
		return convertTo(coord, _cws.csid);
	}

	/**
	 * Changes coord in place. Identical ids succeed with no change. A coordinate in the WGS grid
	 * system is only unprojected back to geodetic. Otherwise a direct transformation is used if
	 * there is one, and if not, two hops through WGS84 are tried. If the first hop succeeds and
	 * the second fails, coord is left in WGS84 and false is returned.
	 */
	public boolean convertTo(Coordinate coord, CSGUID to_csid)
	{
		if ( coord == null || coord.c == null || coord.c.length < 3 || Double.isNaN(coord.c[0]) || Double.isNaN(coord.c[1]) || Double.isNaN(coord.c[2]))
			return false;
		if ( coord.csid.equals(to_csid) )
			return true;
		if ( Stereographic.isWGSGRIDCSID(coord.csid) )
		{
			return fromCWSGrid(coord);
		}

		CSFavorites csfs = CSFavorites.getInstance();
		CSTransformationWithOrder t = csfs.findTransformation(coord.csid, to_csid);
		if ( t != null && t.transformation != null )
			return useTransformation(t, coord, to_csid);

		// no direct transformation: go through WGS84
		CSTransformationWithOrder t1 = csfs.findTransformation(coord.csid, CSFavorite.WGS84GUID());
		CSTransformationWithOrder t2 = csfs.findTransformation(CSFavorite.WGS84GUID(), to_csid);
		if (t1 != null && t2 != null )
		{
			boolean res1 = useTransformation(t1, coord, CSFavorite.WGS84GUID());
			boolean res2 = res1 && useTransformation(t2, coord, to_csid);
			if ( res1 && res2 )
				return true;
		}

		return false;
	}

	public static CSGUID CWSGRIDCSID()
	{
		return new CSGUID(Stereographic.CWSGRIDCSID());
	}
	
	/**
	 * Geographic coordinates are kept in degrees but transformations work in radians, so x and y
	 * are converted on the way in, and back again for a geographic target. The one-element arrays
	 * act as output parameters.
	 */
	public boolean useTransformation(CSTransformationWithOrder t, Coordinate coord, CSGUID new_csid)
	{
		if ( coord == null || coord.c == null || coord.c.length < 3 || Double.isNaN(coord.c[0]) || Double.isNaN(coord.c[1]) || Double.isNaN(coord.c[2]))
			return false;
		if ( t == null || t.transformation == null )
			return false;
		double x = coord.c[0];
		double y = coord.c[1];
		double z = coord.c[2];
		if ( isGeographicalCS(coord.csid) )
		{
			x = DEG2RAD.Deg2Rad(x);
			y = DEG2RAD.Deg2Rad(y);
		}

		double []nx = {0.0};
		double []ny = {0.0};
		double []nz = {0.0};
		if ( t.transformationOrder == CSTransformationWithOrder.TransformationOrder.FORWARD )
		{
			boolean res;
			double c_time = 0.0;
			// The time-dependent call is used only when both the coordinate's time and the
			// transformation's target time are positive. The time written back through target_time
			// becomes the coordinate's new time.
			if ( coord.time() > 0.0 && t.targetTime > 0.0  )
			{
				double []source_time = {coord.time()};
				double   []target_time = {t.targetTime};
				res = t.transformation.forward_t(x, y, z,  source_time, nx, ny, nz,   target_time);
				c_time = target_time[0];
			}
			else
			{
				res = t.transformation.forward(x, y, z, nx, ny, nz);
			}
			// The coordinate is rewritten only on success, so a failed transformation leaves its
			// values and csid untouched.
			if ( res )
			{
				coord.csid = new_csid;
				if ( isGeographicalCS(new_csid) )
				{
					nx[0] = DEG2RAD.Rad2Deg(nx[0]);
					ny[0] = DEG2RAD.Rad2Deg(ny[0]);
				}
				coord.c[0] = nx[0];
				coord.c[1] = ny[0];
				coord.c[2] = nz[0];
				if ( c_time > 0.0 && coord.c.length > 2 )
				{
					coord.setTime(c_time);
				}
				return true;
			}
		}
		else if ( t.transformationOrder == CSTransformationWithOrder.TransformationOrder.INVERSE )
		{
			boolean res;
			double c_time=0.0;
			// The inverse path swaps the roles of the two times: the target time is the input, and
			// the coordinate's time slot receives the result.
			if ( coord.time() > 0.0 && t.targetTime > 0.0 )
			{
				double []target_time = {t.targetTime};
				double []source_time = {coord.time()};
				res = t.transformation.inverse_t(x, y, z,  target_time, nx, ny, nz,   source_time);
				c_time = source_time[0];
			}
			else
			{
				res = t.transformation.inverse(x, y, z, nx, ny, nz);
			}
			if ( res )
			{
				coord.csid = new_csid;
				if ( isGeographicalCS(new_csid) )
				{
					nx[0] = DEG2RAD.Rad2Deg(nx[0]);
					ny[0] = DEG2RAD.Rad2Deg(ny[0]);
				}
				coord.c[0] = nx[0];
				coord.c[1] = ny[0];
				coord.c[2] = nz[0];
				if ( c_time > 0.0 && coord.c.length > 2 )
				{
					coord.setTime(c_time);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Same input check as convertTo, then converts in place to WGS84.
	 */
	public boolean toWGS84(Coordinate coord)
	{
		if ( coord == null || coord.c == null || coord.c.length < 3 || Double.isNaN(coord.c[0]) || Double.isNaN(coord.c[1]) || Double.isNaN(coord.c[2]))
			return false;

		return convertTo(coord, CSFavorite.WGS84GUID());
	}

	public boolean isGeographicalCS()
	{
		if ( _cws == null )
			initCWS();
		return isGeographicalCS(_cws.csid);
	}

	public boolean isGridCS()
	{
		if ( _cws == null )
			initCWS();
		return isGridCS(_cws.csid);
	}

	/**
	 * A csid that CSFavorites does not know is treated as geographic, so lat/lon handling is the
	 * default.
	 */
	public boolean isGeographicalCS(CSGUID csid)
	{
		CSFavorites csfs = CSFavorites.getInstance();
		CSFavorite cs = csfs.findCSFavorite(csid);
		return cs != null ? cs.isGeographical() : true;
	}

	/**
	 * In the same way, an unknown csid counts as a grid system.
	 */
	public boolean isGridCS(CSGUID csid)
	{
		CSFavorites els = CSFavorites.getInstance();
		CSFavorite cs = els.findCSFavorite(csid);
		return cs != null ? cs.isGrid() : true;
	}

	/**
	 * Locked on _CWSMutex so concurrent callers do not interleave on the shared projection.
	 * Converts to the working system first. A geographic result is then projected with the
	 * stereographic projection; any other result is returned as it is.
	 */
	public boolean toCWSGrid(Coordinate coord)
	{
		synchronized(_CWSMutex)
		{
			if ( !toCWS(coord) )
				return false;
			if ( isGeographicalCS(coord.csid) )
			{
				if (_blh2grid != null && _blh2grid.BLHToGrid(coord))
					return true;
				return false;
			}
			return true;
		}
	}

	/**
	 * Returns true with no change when there is no projection or the coordinate is not in the WGS
	 * grid system. Otherwise it returns whether unprojecting to geodetic succeeded.
	 */
	public boolean fromCWSGrid(Coordinate coord)
	{
		if ( _blh2grid == null || !Stereographic.isWGSGRIDCSID(coord.csid) )
			return true;
		if (_blh2grid.GridToBLH(coord))
			return true;
		return false;
	}

	public String[] getCWSShortCoordinateNames()
	{
		if ( _cws == null )
			initCWS();
		return getShortCoordinateNamesForType(_cws.type);
	}

	/**
	 * The WGS grid system gets geodetic labels because coordinateToStrings unprojects it before
	 * display. An unknown system gets three empty labels.
	 */
	public String[] getShortCoordinateNamesForCS(CSGUID csid)
	{
		if ( Stereographic.isWGSGRIDCSID(csid) )
			return getShortCoordinateNamesForType(CS.CSType.GEODETIC);
		CSFavorites els = CSFavorites.getInstance();
		CS cs = els != null ? els.findCSFavorite(csid) : null;
		if ( cs == null )
		{
			String s[] = {"", "", ""};
			return s;
		}
		return getShortCoordinateNamesForType(cs.type);
	}

	/**
	 * Types not listed in the switch leave all three entries null.
	 */
	public String[] getShortCoordinateNamesForType(CS.CSType type)
	{
		String s[] = new String[3];
		switch(type)
		{
			case GEODETIC:
				s[0] = __("Lat");
				s[1] = __("Lon");
				s[2] = __("H");
				break;
			case ECEF:
				s[0] = __("X");
				s[1] = __("Y");
				s[2] = __("Z");
				break;
			case GRID:
				s[0] = __("N");
				s[1] = __("E");
				s[2] = __("U");
				break;
			case LOCAL:
			case GROUP:
			case VERTICAL:
				s[0] = __("x");
				s[1] = __("y");
				s[2] = __("h");
				break;
			default:
		}
		return s;
	}
	
	public String[] getCWSLongCoordinateNames()
	{
		if ( _cws == null )
			initCWS();
		return getLongCoordinateNamesForType(_cws.type);
	}

	/**
	 * Unlike the short form, an unknown system returns null instead of empty labels.
	 */
	public String[] getLongCoordinateNamesForCS(CSGUID csid)
	{
		if ( Stereographic.isWGSGRIDCSID(csid) )
			return getLongCoordinateNamesForType(CS.CSType.GEODETIC);
		CSFavorites els = CSFavorites.getInstance();
		CS cs = els != null ? els.findCSFavorite(csid) : null;
		if ( cs == null )
			return null;
		return getLongCoordinateNamesForType(cs.type);
	}

	public String[] getLongCoordinateNamesForType(CS.CSType type)
	{
		String s[] = new String[3];
		switch(type)
		{
			case GEODETIC:
				s[0] = __("Latitude");
				s[1] = __("Longitude");
				s[2] = __("Height");
				break;
			case ECEF:
				s[0] = __("X");
				s[1] = __("Y");
				s[2] = __("Z");
				break;
			case GRID:
				s[0] = __("Northing");
				s[1] = __("Easting");
				s[2] = __("Up");
				break;
			case LOCAL:
			case GROUP:
			case VERTICAL:
				s[0] = __("x");
				s[1] = __("y");
				s[2] = __("h");
				break;
			default:
		}
		return s;
	}

	public String[] coordinateToStrings(Coordinate c)
	{
		return coordinateToStrings(c, _latlonFormat);
	}
	
	public String[] coordinateToStringsPrecise(Coordinate c)
	{
		return coordinateToStringsPrecies(c, _latlonFormat);
	}

	/**
	 * A null coordinate gives three empty strings. A coordinate in the WGS grid system is cloned
	 * and the clone is unprojected, so the argument itself is not changed. Geographic values use
	 * the given lat/lon format; planar values and every height use the current length unit.
	 */
	public String[] coordinateToStrings(Coordinate c, LatLonFormat llf)
	{
		if ( c == null )
		{
			String s[] = {"", "", ""};
			return s;
		}
		String s[] = new String[3];
		if ( Stereographic.isWGSGRIDCSID(c.csid) )
		{
			c = c.clone();
			fromCWSGrid(c);
		}
		if ( isGeographicalCS(c.csid) )
		{
			s[0] = CoordinateFormat.latitudeToString(c.lat(), llf);
			s[1] = CoordinateFormat.longitudeToString(c.lon(), llf);
			s[2] = coordinateToString(c.h());
		}
		else
		{
			s[0] = coordinateToString(c.n());
			s[1] = coordinateToString(c.e());
			s[2] = coordinateToString(c.h());
		}
		return s;
	}
	
	/**
	 * Same as coordinateToStrings, but northing, easting and height of non-geographic systems use
	 * the precise length format; geographic heights keep the normal one.
	 */
	public String[] coordinateToStringsPrecies(Coordinate c, LatLonFormat llf)
	{
		if ( c == null )
		{
			String s[] = {"", "", ""};
			return s;
		}
		String s[] = new String[3];
		if ( Stereographic.isWGSGRIDCSID(c.csid) )
		{
			c = c.clone();
			fromCWSGrid(c);
		}
		if ( isGeographicalCS(c.csid) )
		{
			s[0] = CoordinateFormat.latitudeToString(c.lat(), llf);
			s[1] = CoordinateFormat.longitudeToString(c.lon(), llf);
			s[2] = coordinateToString(c.h());
		}
		else
		{
			s[0] = coordinateToStringPrecise(c.n());
			s[1] = coordinateToStringPrecise(c.e());
			s[2] = coordinateToStringPrecise(c.h());
		}
		return s;
	}
	
	/**
	 * Formats any length, not only heights: the meter value is converted to the current unit.
	 */
	public String coordinateToString(double height)
	{
		return CoordinateFormat.lengthToString(ToMeasureUnits(height));
	}
	
	
	public String coordinateToStringPrecise(double height)
	{
		return CoordinateFormat.lengthToStringPrecise((ToMeasureUnits(height)));
	}

	private static final String SETTINGS_FILE = "CWS.ini";
	
	/**
	 * Returns null when no settings folder is available.
	 */
	public File formSettingsFileName()
	{
		File folder = FileFunctions.getSettingsFolder();
		if ( folder == null )
			return null;
		return new File(folder, SETTINGS_FILE);
	}

	/**
	 * Writes the unit by name, the working system and reference frames as GUID strings, and the
	 * format settings into ini text. Missing values are written as empty strings, or as the same
	 * defaults loadSettingsFromFile uses (format 1, 5 decimal signs).
	 */
	public boolean saveSettingsToIniFile()
	{
		String name = "";
		if (_measureUnits != null && _measureUnits.name != null)
			name = _measureUnits.name;
		
		String csguid = "";
		if (_cws != null && _cws.csid != null)
			csguid = _cws.csid.toString();
		
		String refframe = "";
		if (_referenceFrame != null)
			refframe = _referenceFrame.toString();
		String rtcm3cs = "";
		if (_rtcm3cs != null)
			rtcm3cs = _rtcm3cs.toString();
		
		String data = "[Units]\nmeasureUnits=" + name;
		data += "\n\n[CS]\nCSID=" + csguid;
		data += "\n\n[RefFrame]\nRefFrame=" + refframe + "\nRTCM3CS=" + rtcm3cs + "\n";
		data += "\n[Formats]\nLatLonFormat=" + (_latlonFormat != null ? _latlonFormat.getFormatAsInt() : "1");
		data += "\nLatLonSigns=" + (_latlonFormat != null ? _latlonFormat.decimal_signs : "5");
		data += "\nShowAntennaOffsets=" + (!_shouldShowAntennaOffsets ? "0" : "1");
		data += "\n\n";
		return new IniFile().saveIniFile(formSettingsFileName(), data);
	}

	/**
	 * If the file cannot be read, the current values stay as they are. An unknown working system
	 * falls back to WGS84. setRefFrame rebuilds the NAD83 and RTCM3 transformers and also writes
	 * the settings file itself.
	 */
	public void loadSettingsFromFile()
	{
		IniFile ini = new IniFile();
		if ( !ini.readIniFile(formSettingsFileName()) )
			return;
		String name = ini.extractIniValue("Units", "measureUnits", MeasureUnit.METERS().name);
		_measureUnits = MeasureUnit.fromString(name);
		String csguid = ini.extractIniValue("CS", "CSID", "");
		String refframe = ini.extractIniValue("RefFrame", "RefFrame", "");
		String rtcm3cs = ini.extractIniValue("RefFrame", "RTCM3CS", "");
		
		CSGUID csid = new CSGUID(csguid);
		assignCWS(CSFavorites.getInstance().setUserCS(csid));
		if ( _cws == null )
			assignCWS(CSFavorite.WGS84());
		setRefFrame(new CSGUID(refframe), new CSGUID(rtcm3cs));
		_shouldShowAntennaOffsets = ini.extractIniValueBool("Formats", "ShowAntennaOffsets", true);
		_latlonFormat = new LatLonFormat();
		int val = ini.extractIniValueInt("Formats", "LatLonFormat", 1);
		_latlonFormat.setFormatFromInt(val);
		val = ini.extractIniValueInt("Formats", "LatLonSigns", 5);
		_latlonFormat.decimal_signs = val;
	}

	@Override
	public CSGUID getRTCM3CSID() {
		return _rtcm3cs;
	}
	@Override
	public CSGUID getReferenceFrame() {
		return _referenceFrame;
	}

	/**
	 * The old NAD83 transformer is released through CSFavorites before a new one is built. The
	 * field is cleared first, so it does not point at a deleted object.
	 */
	public void setRefFrame(CSGUID refframe, CSGUID rtcm3cs)
	{
		CSFavorites csfs = CSFavorites.getInstance();
		if (_nad83transformer != null)
		{
			CSTransBase trah = _nad83transformer;
			_nad83transformer = null;
			csfs.deleteTransBase(trah);
		}
		_referenceFrame = refframe;
		if ( refframe != null && !refframe.isNull() )
		{
			String xml = new ReferenceFrameXML().getXML(_referenceFrame);
			if ( xml != null && xml.length() > 0 )
			{
				// wrap the datum description into a NAD83(2011) coordinate system document
				xml = "<Document id=\"JCS\" version=\"1.1\">\n"+
						"  <name>JMT</name>\n"+
						"  <CoordinateSystems>\n"+
						"<CoordSys guid=\"{283c2cb6-8bd6-4e79-a133-8fe237ec4dd4}\">\n"+
						"<name>NAD83(2011)</name>\n"+
						"<type>GEODETIC</type>\n"+
						"<datum>\n\n" + xml + "</datum>\n"+
						"</CoordSys>\n</CoordinateSystems>\n</Document>\n";
				_nad83transformer = csfs.createTransBase(xml);
			}
			else
				_nad83transformer = null;
		}
		
		// When the frame is RTCM3-based and no separate non-RTCM3 system is given, the working
		// system is used as the RTCM3 system. This step needs _cws to be set.
		if ( refframe != null && refframe.isRTCM3() && (rtcm3cs == null || rtcm3cs.isRTCM3()) )
		{
			rtcm3cs = _cws.csid;
		}
		_rtcm3cs = rtcm3cs;
		_rtcm3transformer = null;
		// The RTCM3 transformer is taken from the system's favorite entry, which is added if
		// missing, and only for RTCM3 frames. In every other case it stays null and
		// ToWGS84PGMessage returns false.
		if ( rtcm3cs != null && refframe != null && refframe.isRTCM3() )
		{
			CSFavorite csfav = csfs.findOrAddCSFavorite(rtcm3cs);
			if ( csfav != null )
				_rtcm3transformer = csfav.transformation;
		}
		saveSettingsToIniFile();		
	}
	
	/**
	 * Transforms from the current epoch to epoch 2010.0. Without a NAD83 transformer, the input is
	 * copied to the outputs unchanged and true is returned.
	 */
	public boolean WGS2NAD(double x, double y, double z, double []nx, double []ny, double []nz)
	{
		if ( _nad83transformer != null )
		{
			if (_currentEpoch == 0)
			{
				_currentEpoch = getCurrentEpoch();
			}
			double[] xx1 = new double[] { _currentEpoch };
			double[] xx2 = new double[] { 2010.0 };
			return _nad83transformer.forward_t(x, y, z, xx1, nx, ny, nz, xx2);
		}
		if ( nx != null && nx.length > 0 ) nx[0] = x;
		if ( ny != null && ny.length > 0 ) ny[0] = y;
		if ( nz != null && nz.length > 0 ) nz[0] = z;
		return true;
	}
	/**
	 * Inverse of WGS2NAD: the input is at epoch 2010.0 and the output at the cached current epoch,
	 * with the same copy-through fallback.
	 */
	@Override
	public boolean NAD2WGS(double x, double y, double z, double []nx, double []ny, double []nz)
	{
		if ( _nad83transformer != null )
		{
			if (_currentEpoch == 0)
			{
				_currentEpoch = getCurrentEpoch();
			}
			double[] xx1 = new double[] { 2010.0 };
			double[] xx2 = new double[] { _currentEpoch};
			return _nad83transformer.inverse_t(x, y, z, xx1, nx, ny, nz, xx2);
		}
		if ( nx != null && nx.length > 0 ) nx[0] = x;
		if ( ny != null && ny.length > 0 ) ny[0] = y;
		if ( nz != null && nz.length > 0 ) nz[0] = z;
		return true;
	}
	/**
	 * Keeps both epochs at 2010.0, so there is no time propagation; the epoch caching here does
	 * not affect the result.
	 */
	public boolean WGS2NAD_2010(double x, double y, double z, double []nx, double []ny, double []nz)
	{
		if ( _nad83transformer != null )
		{
			if (_currentEpoch == 0)
			{
				_currentEpoch = getCurrentEpoch();
			}
			double[] xx1 = new double[] { 2010.0 };
			double[] xx2 = new double[] { 2010.0  };
			return _nad83transformer.forward_t(x, y, z, xx1, nx, ny, nz, xx2);
		}
		if ( nx != null && nx.length > 0 ) nx[0] = x;
		if ( ny != null && ny.length > 0 ) ny[0] = y;
		if ( nz != null && nz.length > 0 ) nz[0] = z;
		return true;
	}

	// current date as a decimal year
	public double getCurrentEpoch()
	{
		// Year plus day-of-year over 365, e.g. day 73 gives year + 0.2. Day 365 reaches year +
		// 1.0, and day 366 of a leap year goes slightly past it.
		Calendar date = Calendar.getInstance();
		double year = date.get(Calendar.YEAR);
		int dayOfYear = date.get(Calendar.DAY_OF_YEAR);
		double yearEpoch = year + (((double) dayOfYear) / 365.0);
		return yearEpoch;
	}

	/**
	 * Inverts the RTCM3 transformer from grid n/e/h to WGS84, writing into the one-element output
	 * arrays. Without a transformer it returns false and leaves the arrays untouched.
	 */
	@Override
	public boolean ToWGS84PGMessage(double n, double e, double h, double []lat, double []lon, double [] alt)
	{
		if (SurveyDebug.shouldWriteSurveyDebug())
		{
			SurveyDebug.writeSurveyDebug("ToWGS84PGMessage n="+n+",e="+e+",h="+h, 5);
		}
		
		if (_rtcm3transformer != null ) 
		{
			boolean res =_rtcm3transformer.inverse(n, e, h, lat, lon, alt);
			if (SurveyDebug.shouldWriteSurveyDebug())
			{
				SurveyDebug.writeSurveyDebug("ToWGS84PGMessage res="+res+",latWgs84="+lat[0]+",lonWgs84="+lon[0]+",altWgs84="+alt[0], 5);
			}
			return res;
		}
		if (SurveyDebug.shouldWriteSurveyDebug())
		{
			SurveyDebug.writeSurveyDebug("ToWGS84PGMessage _rtcm3transformer is null",2);
		}
		return false;
	}
	
	public void setRTCM3CSInfo(String rtcmInfo)
	{
		_rtcm3csinfo = rtcmInfo;
	}
	
	public String getRTCM3CSInfo()
	{
		return _rtcm3csinfo;
	}

	/**
	 * Points tagged with the "LOCAL" guid are relabelled with the working system id. Both points
	 * are then converted in place to the stereographic grid, so the caller's coordinates are
	 * changed. Returns NaN if either is null or fails to convert; otherwise the planar distance,
	 * e.g. ΔN=3 and ΔE=4 give 5.
	 */
	@Override
	public double computeDistance(Coordinate startPoint, Coordinate endPoint)
	{
		if (startPoint != null && startPoint.csid != null && startPoint.csid.guid != null && startPoint.csid.guid.equals("LOCAL"))
		{
			startPoint.csid = getCWS().csid;
		}
		if (endPoint != null && endPoint.csid != null && endPoint.csid.guid != null && endPoint.csid.guid.equals("LOCAL"))
		{
			endPoint.csid = getCWS().csid;
		}
		if (startPoint == null || endPoint == null || !toCWSGrid(startPoint) || !toCWSGrid(endPoint))
			return Double.NaN;
		
		double dx = endPoint.n() - startPoint.n();
		double dy = endPoint.e() - startPoint.e();
		return Math.sqrt(dx * dx + dy * dy);
	}

	public LatLonFormat getLatLonFormat() {
		return _latlonFormat;
	}

	/**
	 * A null format is ignored and the current one kept. The new format is not written to the ini
	 * file here.
	 */
	public void setLatLonFormat(LatLonFormat latlonFormat) {
		if ( latlonFormat != null )
			_latlonFormat = latlonFormat;
	}
}
