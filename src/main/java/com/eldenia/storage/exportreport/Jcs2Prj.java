/*
 * Converts an XML coordinate-system description into a comma-separated projection string. The
 * static jcs2prj builds a converter, parses the text into a DOM, lets parseDocument copy datum,
 * ellipsoid and projection parameters into the instance fields, then lets createString format
 * those fields. parseDocument looks up numeric ids in the SQLite file prj.db3 through the inner db
 * class while walking the XML. createString only reads fields, so it gives meaningful output only
 * after parseDocument has run. If any step throws, jcs2prj returns its input unchanged.
 */
package com.eldenia.storage.exportreport;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.eldenia.cs.DEG2RAD;
import com.eldenia.utils.FileFunctions;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Jcs2Prj 
{
	/**
	 * Lookup helper that parseDocument creates and closes; it is only open during that call.
	 */
	public db _db;
	/**
	 * Selects which output layout createString writes. The switch there has a case for every one
	 * of these constants.
	 */
	public enum EProjectId {
		miLongLat,
		miCylindricalEqualArea,
		miLambertConformalConic,
		miEquidistantConic,
		miAlbersEqualAreaConic,
		miLambertConformalConicBelgium,
		miLambertAzimuthalEqualArea,
		miAzimuthalEquidistant,
		miAzimuthalEquidistantOblique,
		miLambertAzimuthalEqualAreaOblique,
		miDoubleStereographic,
		miObliqueStereographic,
		miTransverseMercator,
		miStereographic,
		miTransverseMercatorDenmarkS34J,
		miTransverseMercatorDenmarkS34S,
		miTransverseMercatorDenmarkS45B,
		miTransverseMercatorFinland,
		miMercator,
		miMillerCylindrical,
		miRobinson,
		miMollweide,
		miEckertIV,
		miEckertVI,
		miSinusoidal,
		miGall,
		miMercatorStdParallel,
	}
	/**
	 * Stays at 10000 unless a datum row matches. createString treats only values from 1 to 9999 as
	 * a datum id; anything else, including 0 when no row matches, makes it write the explicit
	 * ellipsoid and 7-parameter preamble.
	 */
	public int _RegionID;
	public int _DatumID;
	public EProjectId _Projection;
	public int _ProjectionID;
	/**
	 * Written unchanged into every layout except lat-long; nothing in this class changes it.
	 */
	public int _UnitID;
	public double _Lat0;
	public double _Lon0;
	public double _StandardParallelOne;
	public double _StandardParallelTwo;
	public double _FalseEasting;
	public double _FalseNorthing;
	public double _Azimuth;
	public double _ScaleFactor;
	public double _Range;
	// values from LOCAL DATUM
	public double _shtX;
	public double _shtY;
	public double _shtZ;
	public double _rotX;
	public double _rotY;
	public double _rotZ;
	public double _scale;
	public double _primeMeridian;
	// values from ELLIPSOID
	public int _EllipsoidID;
	public double _SphA;
	public double _SphF;

	/**
	 * The defaults give a lat-long result with _ProjectionID 0, which createString turns into
	 * "NonEarth" unless parsing finds a projection.
	 */
	public Jcs2Prj()
	{
		_RegionID = 10000;
		_DatumID = 0;
		_Projection = EProjectId.miLongLat;
		_ProjectionID = 0;
		_UnitID = 8;
		_Lat0 = 0;
		_Lon0 = 0;
		_StandardParallelOne = 0;
		_StandardParallelTwo = 0;
		_FalseEasting = 0;
		_FalseNorthing = 0;
		_Azimuth = 0;
		_ScaleFactor = 0;
		_Range = 0;
		_shtX = 0;
		_shtY = 0;
		_shtZ = 0;
		_rotX = 0;
		_rotY = 0;
		_rotZ = 0;
		_scale = 0;
		_primeMeridian = 0;
		_SphA = 0;
		_SphF = 0;
		_db = null;
	}
	
	/**
	 * The return value starts as the input, so a parse, lookup or format failure returns the
	 * original text. The stack trace is printed and the error is not rethrown.
	 */
	static public String jcs2prj(String jcs) {
		String prj = jcs;
		try {
			Jcs2Prj convertor=new Jcs2Prj();
			Document document = convertor.loadXMLFromString(jcs);
			convertor.parseDocument(document);
			prj=convertor.createString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prj;
	}
	
	/**
	 * Uses the platform's default DOM builder. Malformed XML throws here, and jcs2prj catches it.
	 */
	public Document loadXMLFromString(String xml) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(new InputSource(new StringReader(xml)));
		return doc;
	}
	
	public boolean parseDocument(Document doc) throws Exception
	{
		// Opens prj.db3 here and closes it at the end, also when an exception is thrown in
		// between.
		_db = new db();
		try {
		// Every TRANSFORM element is scanned, and each recognised child overwrites the shared
		// fields. If several transforms are selected, or several tags appear, the last one read
		// wins.
		NodeList listOfNodes = doc.getElementsByTagName("TRANSFORM");
		for (int i = 0; i < listOfNodes.getLength(); i++)
		{
			Element tr = (Element)listOfNodes.item(i);
			if (tr.hasAttribute("selected"))
			{
				String selected = tr.getAttribute("selected");
				// The match is exact and case-sensitive, so "TRUE" or a missing attribute skips
				// the transform.
				if (selected.equals("true"))
				{
					NodeList l2 = tr.getChildNodes();
					for (int j = 0; j < l2.getLength(); j++)
					{
						Node node = l2.item(j);
						// Skips text and whitespace nodes between child elements.
						if (node.getNodeType() == Node.ELEMENT_NODE)
						{
							String tagname = node.getNodeName();
							String tagval = node.getNodeValue();
							if (tagname.equals("MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION"))
							{
								// 7param
								NamedNodeMap attrs = node.getAttributes();
								// If an attribute is missing, getNamedItem returns null and this
								// chain throws a NullPointerException. The finally block still
								// closes the database, and jcs2prj then returns its input.
								_shtX = string2double(attrs.getNamedItem("PAR_X_AXIS_TRANSLATION").getNodeValue());
								_shtY = string2double(attrs.getNamedItem("PAR_Y_AXIS_TRANSLATION").getNodeValue());
								_shtZ = string2double(attrs.getNamedItem("PAR_Z_AXIS_TRANSLATION").getNodeValue());
								_rotX = string2double(attrs.getNamedItem("PAR_X_AXIS_ROTATION").getNodeValue());
								_rotY = string2double(attrs.getNamedItem("PAR_Y_AXIS_ROTATION").getNodeValue());
								_rotZ = string2double(attrs.getNamedItem("PAR_Z_AXIS_ROTATION").getNodeValue());
								// The rotations are converted before the datum lookup, so
								// findDatumId compares the converted values against the table.
								_rotX = DEG2RAD.Rad2Sec(_rotX);
								_rotY = DEG2RAD.Rad2Sec(_rotY);
								_rotZ = DEG2RAD.Rad2Sec(_rotZ);
								// Scales the difference by a million, for example 0.0000025
								// becomes 2.5.
								_scale = string2double(attrs.getNamedItem("PAR_SCALE_DIFFERENCE").getNodeValue())*1.e6;
								// Only the exact value "false" takes the target ellipsoid; any
								// other value takes the source ellipsoid. The attribute itself
								// must be present.
								if (attrs.getNamedItem("forward").getNodeValue().equals("false"))
								{
									_SphA = string2double(attrs.getNamedItem("PAR_SEMI_MAJOR_AXIS_TARGET").getNodeValue());
									_SphF = string2double(attrs.getNamedItem("PAR_FLATTENING_TARGET").getNodeValue());
									_primeMeridian = string2double(attrs.getNamedItem("PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE_TARGET").getNodeValue());
								}
								else
								{
									_SphA = string2double(attrs.getNamedItem("PAR_SEMI_MAJOR_AXIS_SOURCE").getNodeValue());
									_SphF = string2double(attrs.getNamedItem("PAR_FLATTENING_SOURCE").getNodeValue());
									_primeMeridian = string2double(attrs.getNamedItem("PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE_SOURCE").getNodeValue());
								}
								// find the correct ID for ELLIPSOID and DATUM
								_EllipsoidID = _db.findEllipsoidId(_SphA, _SphF);
								_RegionID = _db.findDatumId(_shtX, _shtY, _shtZ, _rotX, _rotY, _rotZ, _scale);
							}
							else if (tagname.equals("MPR_TRANSVERSE_MERCATOR"))
							{
								// MPR_TRANSVERSE_MERCATOR tag
								NamedNodeMap attrs = node.getAttributes();
								_Projection = EProjectId.miTransverseMercator;
								// findProjectionId matches this tag name exactly against the
								// TransLib column. No row gives 0, and createString then outputs
								// "NonEarth".
								_ProjectionID = _db.findProjectionId("MPR_TRANSVERSE_MERCATOR");
								
								_Lat0 = string2double(attrs.getNamedItem("PAR_LATITUDE_OF_NATURAL_ORIGIN").getNodeValue());
								_Lon0 = string2double(attrs.getNamedItem("PAR_LONGITUDE_OF_NATURAL_ORIGIN").getNodeValue());
								_ScaleFactor = string2double(attrs.getNamedItem("PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN").getNodeValue());
								_FalseEasting = string2double(attrs.getNamedItem("PAR_FALSE_EASTING").getNodeValue());
								_FalseNorthing = string2double(attrs.getNamedItem("PAR_FALSE_NORTHING").getNodeValue());

								_Lat0 = DEG2RAD.Rad2Deg(_Lat0);
								_Lon0 = DEG2RAD.Rad2Deg(_Lon0);
							}
							else if (tagname.equals("MPR_OBLIQUE_MERCATOR"))
							{
								NamedNodeMap attrs = node.getAttributes();
								// With miMercator, createString writes only _Lat0 after the unit.
								// The azimuth, scale and offsets read below are not part of that
								// layout.
								_Projection = EProjectId.miMercator;
								_ProjectionID = _db.findProjectionId("MPR_OBLIQUE_MERCATOR");
								_Lat0 = string2double(attrs.getNamedItem("PAR_LATITUDE_OF_PROJECTION_CENTRE").getNodeValue());
								_Lon0 = string2double(attrs.getNamedItem("PAR_LONGITUDE_OF_PROJECTION_CENTRE").getNodeValue());
								_Azimuth = string2double(attrs.getNamedItem("PAR_AZIMUTH_OF_INITIAL_LINE").getNodeValue());
								_ScaleFactor = string2double(attrs.getNamedItem("PAR_SCALE_FACTOR_ON_INITIAL_LINE").getNodeValue());
								_FalseEasting = string2double(attrs.getNamedItem("PAR_EASTING_AT_PROJECTION_CENTRE").getNodeValue());
								_FalseNorthing = string2double(attrs.getNamedItem("PAR_NORTHING_AT_PROJECTION_CENTRE").getNodeValue());

								_Lat0 = DEG2RAD.Rad2Deg(_Lat0);
								_Lon0 = DEG2RAD.Rad2Deg(_Lon0);
								_Azimuth = DEG2RAD.Rad2Deg(_Azimuth);
							}
							else if (tagname.equals("MPR_MERCATOR_1SP"))
							{
								NamedNodeMap attrs = node.getAttributes();
								_Projection = EProjectId.miMercatorStdParallel;
								_ProjectionID = _db.findProjectionId("MPR_MERCATOR_1SP");
								_Lat0 = string2double(attrs.getNamedItem("PAR_LATITUDE_OF_NATURAL_ORIGIN").getNodeValue());
								_Lon0 = string2double(attrs.getNamedItem("PAR_LONGITUDE_OF_NATURAL_ORIGIN").getNodeValue());
								_ScaleFactor = string2double(attrs.getNamedItem("PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN").getNodeValue());
								_FalseEasting = string2double(attrs.getNamedItem("PAR_FALSE_EASTING").getNodeValue());
								_FalseNorthing = string2double(attrs.getNamedItem("PAR_FALSE_NORTHING").getNodeValue());

								_Lat0 = DEG2RAD.Rad2Deg(_Lat0);
								_Lon0 = DEG2RAD.Rad2Deg(_Lon0);
							}
						 else if (tagname.equals("MPR_LAMBERT_CONIC_CONFORMAL_2SP_BELGIUM"))
						 {
								NamedNodeMap attrs = node.getAttributes();
								_Projection = EProjectId.miLambertConformalConicBelgium;
								_ProjectionID = _db.findProjectionId("MPR_LAMBERT_CONIC_CONFORMAL_2SP_BELGIUM");
								_Lat0 = string2double(attrs.getNamedItem("PAR_LATITUDE_OF_FALSE_ORIGIN").getNodeValue());
								_Lon0 = string2double(attrs.getNamedItem("PAR_LONGITUDE_OF_FALSE_ORIGIN").getNodeValue());
								_StandardParallelOne = string2double(attrs.getNamedItem("PAR_LATITUDE_OF_1ST_STANDARD_PARALLEL").getNodeValue());
								_StandardParallelTwo = string2double(attrs.getNamedItem("PAR_LATITUDE_OF_2ND_STANDARD_PARALLEL").getNodeValue());
								_ScaleFactor = string2double(attrs.getNamedItem("PAR_SCALE_FACTOR_ON_INITIAL_LINE").getNodeValue());
								_FalseEasting = string2double(attrs.getNamedItem("PAR_EASTING_AT_FALSE_ORIGIN").getNodeValue());
								_FalseNorthing = string2double(attrs.getNamedItem("PAR_NORTHING_AT_FALSE_ORIGIN").getNodeValue());

								_Lat0 = DEG2RAD.Rad2Deg(_Lat0);
								_Lon0 = DEG2RAD.Rad2Deg(_Lon0);
								_StandardParallelOne = DEG2RAD.Rad2Deg(_StandardParallelOne);
								_StandardParallelTwo = DEG2RAD.Rad2Deg(_StandardParallelTwo);
						 }
						 else if (tagname.equals("MPR_OBLIQUE_STEREOGRAPHIC"))
						 {
							NamedNodeMap attrs = node.getAttributes();
							_Projection = EProjectId.miObliqueStereographic;
							_ProjectionID = _db.findProjectionId("MPR_OBLIQUE_STEREOGRAPHIC");
							_Lat0 = string2double(attrs.getNamedItem("PAR_LATITUDE_OF_NATURAL_ORIGIN").getNodeValue());
							_Lon0 = string2double(attrs.getNamedItem("PAR_LONGITUDE_OF_NATURAL_ORIGIN").getNodeValue());
							_ScaleFactor = string2double(attrs.getNamedItem("PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN").getNodeValue());
							_FalseEasting = string2double(attrs.getNamedItem("PAR_FALSE_EASTING").getNodeValue());
							_FalseNorthing = string2double(attrs.getNamedItem("PAR_FALSE_NORTHING").getNodeValue());

							_Lat0 = DEG2RAD.Rad2Deg(_Lat0);
							_Lon0 = DEG2RAD.Rad2Deg(_Lon0);
						 }
						 else if (tagname.equals("MPR_LAMBERT_AZIMUTHAL_EQUAL_AREA"))
						 {
							NamedNodeMap attrs = node.getAttributes();
							_Projection = EProjectId.miLambertAzimuthalEqualArea;
							_ProjectionID = _db.findProjectionId("MPR_LAMBERT_AZIMUTHAL_EQUAL_AREA");
							_Lat0 = string2double(attrs.getNamedItem("PAR_LATITUDE_OF_NATURAL_ORIGIN").getNodeValue());
							_Lon0 = string2double(attrs.getNamedItem("PAR_LONGITUDE_OF_NATURAL_ORIGIN").getNodeValue());
							_ScaleFactor = string2double(attrs.getNamedItem("PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN").getNodeValue());
							_FalseEasting = string2double(attrs.getNamedItem("PAR_FALSE_EASTING").getNodeValue());
							_FalseNorthing = string2double(attrs.getNamedItem("PAR_FALSE_NORTHING").getNodeValue());

							_Lat0 = DEG2RAD.Rad2Deg(_Lat0);
							_Lon0 = DEG2RAD.Rad2Deg(_Lon0);
						 }
						 else if (tagname.equals("MPR_CASSINI_SOLDNER"))
						 {
							NamedNodeMap attrs = node.getAttributes();
							// This maps to the same four-field layout as MPR_MERCATOR_1SP. Only
							// the id looked up in the database tells the two apart in the output.
							_Projection = EProjectId.miMercatorStdParallel;
							_ProjectionID = _db.findProjectionId("MPR_CASSINI_SOLDNER");
							_Lat0 = string2double(attrs.getNamedItem("PAR_LATITUDE_OF_NATURAL_ORIGIN").getNodeValue());
							_Lon0 = string2double(attrs.getNamedItem("PAR_LONGITUDE_OF_NATURAL_ORIGIN").getNodeValue());
							_ScaleFactor = string2double(attrs.getNamedItem("PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN").getNodeValue());
							_FalseEasting = string2double(attrs.getNamedItem("PAR_FALSE_EASTING").getNodeValue());
							_FalseNorthing = string2double(attrs.getNamedItem("PAR_FALSE_NORTHING").getNodeValue());

							_Lat0 = DEG2RAD.Rad2Deg(_Lat0);
							_Lon0 = DEG2RAD.Rad2Deg(_Lon0);
						 }
						}
					}
				}
			}
		}
		} finally {
		// Runs whether or not the loop throws, so the database handle never outlives this call.
		_db.closeDB();
		}
		return true;
	}
	
	/**
	 * Unparseable text gives 0 instead of an error, for example "abc" gives 0.0. This means a bad
	 * number still produces output.
	 */
	public double string2double(String valString)
	{
		double val = 0.0;
		try {
			val = Double.parseDouble(valString);
		} catch (NumberFormatException e) {
			val = 0;
		}
		return val;
	}
	
	/**
	 * Builds the output in two parts: a datum preamble, then a layout chosen by _Projection. All
	 * numbers use nine decimals.
	 */
	public String createString()
	{
		String preamble=null;

		String resultstr = "";
		// Example: _RegionID 104 gives the preamble "104". The default 10000 or a failed lookup
		// (0) gives " 9999, ellipsoid id, the seven parameters, 0", with a leading space and
		// spaces after the commas.
		if (_RegionID > 0 &&_RegionID < 10000)
			preamble = _RegionID+"";
		else
			// no datum found in the list: write the ellipsoid and the 7 parameters
			preamble = String.format(" 9999, %d, %.9f, %.9f, %.9f, %.9f, %.9f, %.9f, %.9f, 0", _EllipsoidID, _shtX, _shtY, _shtZ, _rotX, _rotY, _rotZ, _scale);
		
		// There is no default branch. Each enum constant has a case, so resultstr is always
		// replaced by a layout.
		switch (_Projection) /*** Projection type ****/
	    {
			case miStereographic:
	      case miTransverseMercator:
			case miDoubleStereographic:
			case miObliqueStereographic:
	      case miTransverseMercatorDenmarkS34J:
	      case miTransverseMercatorDenmarkS34S:
	      case miTransverseMercatorDenmarkS45B:
	      case miTransverseMercatorFinland:
	        resultstr = String.format("%d,%s,%d,%.9f,%.9f,%.9f,%.9f,%.9f",_ProjectionID, preamble,  _UnitID, _Lon0, _Lat0, _ScaleFactor, _FalseEasting, _FalseNorthing);
	        break;
	      case miAzimuthalEquidistantOblique:
	      case miLambertAzimuthalEqualAreaOblique:
	      case miAzimuthalEquidistant: // azimuthal equidistance
	      case miLambertAzimuthalEqualArea: // Lambert azimuthal
	        resultstr = String.format("%d,%s,%d,%.9f,%.9f,%.9f",_ProjectionID, preamble, _UnitID, _Lon0, _Lat0, _Range);
	        break;
	      case miLambertConformalConic: // Lambert conic conformal 
	      case miEquidistantConic: // Equidistant conic
	      case miAlbersEqualAreaConic: // Albers' equal area conic
	      case miLambertConformalConicBelgium:
	        resultstr = String.format("%d,%s,%d,%.9f,%.9f,%.9f,%.9f,%.9f,%.9f",_ProjectionID, preamble, _UnitID, _Lon0, _Lat0, _StandardParallelOne, _StandardParallelTwo, _FalseEasting, _FalseNorthing);
	        break;
	      case miCylindricalEqualArea: // Cylindrical Equal Area
	        resultstr = String.format("%d,%s,%d,%.9f,%.9f",_ProjectionID, preamble, _UnitID, _Lat0, _StandardParallelOne);
	        break;
	      case miLongLat: // lat-long
	        // Lat-long writes only the id and the preamble. For example, projection id 1 with
	        // region 104 gives "1,104", which becomes "Earth Projection 1,104".
	        resultstr = String.format("%d,%s",_ProjectionID,preamble);
	        break;
			case miMercator:
			case miMillerCylindrical:
			case miRobinson:
			case miMollweide:
			case miEckertIV:
			case miEckertVI:
			case miSinusoidal:
			case miGall:
			case miMercatorStdParallel:
			    resultstr = String.format("%d,%s,%d,%.9f",_ProjectionID,preamble,_UnitID, _Lat0);
	        break;
	    }

		// A projection id of 0 or less discards the formatted layout entirely. This covers both
		// the unparsed lat-long default and a failed lookup.
		if (_ProjectionID <= 0) resultstr = "NonEarth";
		else resultstr= "Earth Projection "+resultstr;
		return resultstr;
	}
	
	/**
	 * Wraps a read-write handle on prj.db3 in the app folder. If the file is missing or fails to
	 * open, the handle stays null and every lookup returns 0 instead of throwing.
	 */
	public class db {
		public SQLiteDatabase _jobdb;

		public db()
		{
			_jobdb=null;
	        File projection_file = new File(
	        		FileFunctions.getAppFolder(),
	                "prj.db3");
			this.openDB(projection_file);
		}
		
		/**
		 * Returns false, leaving the handle null, when the file does not exist or SQLiteException
		 * is thrown.
		 */
		public boolean openDB(File dbase)
		{
			// make sure database exists
	        if(!dbase.exists()) 
	            return false;
	        try {
				_jobdb=SQLiteDatabase.openDatabase(dbase.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
				if (_jobdb==null) return false;
				Cursor pc=_jobdb.rawQuery("PRAGMA journal_mode=DELETE",null);
				pc.moveToFirst();
				pc.close();
			} catch (SQLiteException exc) {
				exc.printStackTrace();
				return false;
			}
	        return _jobdb!=null;
		}
		
		public boolean closeDB()
		{
			// Safe to call repeatedly, because the handle is set to null after the first close.
			if (_jobdb==null) return true;
			_jobdb.close();
			_jobdb=null;
			return true;
		}
		
		public boolean isDBOpen()
		{
			return (_jobdb!=null && _jobdb.isOpen());
		}

		/**
		 * Each bound is strict. The shift window is asymmetric: for shtX 100.0 it accepts ShiftX
		 * above 99.999999 and below 100.00001. The rotations use ±0.000001 and the scale uses
		 * ±0.0000001. The values are concatenated into the SQL as Java double text.
		 */
		public int findDatumId(double shtX,double shtY,double shtZ,double rotX,double rotY,double rotZ,double scale)
		{
			if (!isDBOpen()) return 0;
			Cursor c=_jobdb.rawQuery("SELECT DatumId FROM datums WHERE "+
					"ShiftX>"+(shtX-0.000001)+" AND "+
					"ShiftX<"+(shtX+0.00001)+" AND "+
					"ShiftY>"+(shtY-0.000001)+" AND "+
					"ShiftY<"+(shtY+0.00001)+" AND "+
					"ShiftZ>"+(shtZ-0.000001)+" AND "+
					"ShiftZ<"+(shtZ+0.00001)+" AND "+
					
					"RotateX>"+(rotX-0.000001)+" AND "+
					"RotateX<"+(rotX+0.000001)+" AND "+
					"RotateY>"+(rotY-0.000001)+" AND "+
					"RotateY<"+(rotY+0.000001)+" AND "+
					"RotateZ>"+(rotZ-0.000001)+" AND "+
					"RotateZ<"+(rotZ+0.000001)+" AND "+
					
					"ScaleAdjust>"+(scale-0.0000001)+" AND "+
					"ScaleAdjust<"+(scale+0.0000001)+" ;", null);
			int ret=0;
			c.moveToFirst();
			// When several rows fall in the window, the first row SQLite returns is used. An empty
			// result keeps 0.
			if (!c.isAfterLast()) ret=c.getInt(0);
			c.close();
			return ret;
		}
		
		public int findEllipsoidId(double SphA,double dSphF)
		{
			if (!isDBOpen()) return 0;
			// The table is compared against the reciprocal of the parsed flattening, for example
			// 0.004 becomes 250. The window is then ±0.0000001 around that value, and ±0.00001
			// around SphA.
			double SphF=1.0/dSphF;
			Cursor c=_jobdb.rawQuery(
					"SELECT EllipsoidId FROM ellipsoids WHERE "+
					"SphA>"+(SphA-0.00001)+" AND SphA<"+(SphA+0.00001)+" AND "+
					"SphF>"+(SphF-0.0000001)+" AND SphF<"+(SphF+0.0000001)+";", null);
			int ret=0;
			c.moveToFirst();
			if (!c.isAfterLast()) ret=c.getInt(0);
			c.close();
			return ret;
		}
		
		public int findProjectionId(String prj)
		{
			if (!isDBOpen()) return 0;
			// The tag name is bound as a parameter, not concatenated, and must equal TransLib
			// exactly.
			String sqlstr = "SELECT ProjTypeId FROM projections WHERE TransLib=?;";
			Cursor c=_jobdb.rawQuery(sqlstr, new String[] { prj });
			int ret=0;
			c.moveToFirst();
			if (!c.isAfterLast()) ret=c.getInt(0);
			c.close();
			return ret;
		}
	}
}
