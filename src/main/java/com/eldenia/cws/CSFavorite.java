/*
 * Extends CS with the source and target system identifiers, a native transformation, its XML
 * description and a target epoch. WGS84 builds a ready-made entry whose source and target are
 * identical and which has no transformation. clone makes a deep copy field by field. toCS goes the
 * other way and returns a plain CS that shares the base fields by reference.
 */
package com.eldenia.cws;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSVSIDs;
import com.eldenia.cstranslib.CSTransBase;

import java.io.Serializable;
import java.util.UUID;

public class CSFavorite  extends CS implements Serializable  {
	
	private static final long serialVersionUID = 2L;
	public CSVSIDs sourcecs;
    public CSVSIDs targetcs;
    public CSTransBase transformation;
	public String xml;
	/**
	 * The value 2008.0 only applies to objects built with the no-argument constructor, since WGS84
	 * replaces it with the current decimal year.
	 */
	public double  targetTime = 2008.0;
	
	public CSFavorite() {
		
	}
	/**
	 * Both systems are WGS84, the transformation is null and the XML is empty. The GUID and the
	 * name match the ones in WGS84XLM.
	 */
	public static CSFavorite WGS84() {
		CSFavorite i = new CSFavorite();
		
		i.name = "WGS84(ITRF2008)";
		i.csid = WGS84GUID();
		i.guid = UUID.fromString("9C61CD09-7B40-0E4E-B02E-195FC33C803D");
		i.sourcecs = CSVSIDs.WGS84();
		i.targetcs = CSVSIDs.WGS84();
		i.xml = "";
		i.transformation = null;
		
		i.type = CSType.GEODETIC;
		i.targetTime = CSTransLib.GetDecimalYear();
		return i;
	}
	
	
	public static CSGUID WGS84GUID() {
		return new CSGUID(CSGUID.WGS84GUID());
	}
	public static CSGUID WGS84GUIDOld() {
		return new CSGUID(CSGUID.WGS84GUIDOld());
	}

	public boolean isGeographical() {
		return type == CSType.GEODETIC;
	}

	public boolean isGrid() {
		return type == CSType.GRID;
	}
	@Override
    public CSFavorite clone() {
		CSFavorite r = new CSFavorite();
        r.name = name != null ? new String(name) : null;
        r.type = type;
        r.csid = csid != null ? csid.clone() : null;
        // The UUID is rebuilt from its two 64-bit halves, which gives an equal value in a separate
        // object.
        r.guid = guid != null ? new UUID(guid.getMostSignificantBits(),guid.getLeastSignificantBits()) : null;
        r.sourcecs = sourcecs != null ? sourcecs.clone() : null;
        r.targetcs = targetcs != null ? targetcs.clone() : null;
        r.xml = xml != null ? new String(xml) : null;
        r.transformation = transformation != null ? transformation.clone() : null;
        		
        r.areaID = areaID != null ? new String(areaID) : null;
        r.area = area != null ? area.clone() : null;
        r.group = group != null ? new String(group) : null;
        r.language = language != null ? new String(language) : null;
        r.targetTime = targetTime;
		return r;
	}
	/**
	 * References are shared, not copied. sourcecs, targetcs, xml, transformation, targetTime and
	 * areaID are not carried over.
	 */
	public CS toCS() {
		CS r = new  CS();
        r.name =name;
        r.csid=csid;
        r.guid = guid;
        r.type = type ;
        r.area=area;
        r. group=group;
        r.language=language;
		return r;
	}
	
	/**
	 * Returns a fixed XML document that has the same GUID and name as WGS84. It describes a single
	 * selected identity transform (MDL_IDENTICAL) at epoch 2008, and its bounds are given in
	 * radians, with longitude running from −π to π.
	 */
	static public String WGS84XLM() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
				"<Document id=\"JCS\" version=\"1.1\">\r\n" + 
				"\t<name>JMT</name>\r\n" + 
				"\t<CoordinateSystems>\r\n" + 
				"\t\t<CoordSys guid=\"{9C61CD09-7B40-0E4E-B02E-195FC33C803D}\">\r\n" + 
				"\t\t\t<name>WGS84(ITRF2008)</name>\r\n" + 
				"\t\t\t<type>GEODETIC</type>\r\n" + 
				"\t\t\t<datum>\r\n" + 
				"<TRANSFORM_LIST\r\n" + 
				"\tSOURCE_COORDINATE_SYSTEM_NAME=\"WGS84(ITRF2008)\"\r\n" + 
				"\tSOURCE_COORDINATE_SYSTEM_ID=\"CSG_WGS_84\"\r\n" + 
				"\tSOURCE_COORDINATE_SYSTEM_ZN=\"\"\r\n" + 
				"\tSOURCE_VERTICAL_SYSTEM_ID=\"\"\r\n" + 
				"\tSOURCE_VERTICAL_SYSTEM_ZN=\"\"\r\n" + 
				"\tTARGET_COORDINATE_SYSTEM_NAME=\"WGS84(ITRF2008)\"\r\n" + 
				"\tTARGET_COORDINATE_SYSTEM_ID=\"CSG_WGS_84\"\r\n" + 
				"\tTARGET_COORDINATE_SYSTEM_ZN=\"\"\r\n" + 
				"\tTARGET_VERTICAL_SYSTEM_ID=\"\"\r\n" + 
				"\tTARGET_VERTICAL_SYSTEM_ZN=\"\"\r\n" + 
				" SOUTH_BOUND_LAT=\"-1.39626340159546\"\r\n" + 
				"\tNORTH_BOUND_LAT=\"1.46607657167524\"\r\n" + 
				"\tWEST_BOUND_LON=\"-3.14159265358979\"\r\n" + 
				"\tEAST_BOUND_LON=\"3.14159265358979\"\r\n" + 
				" EPOCH=\"2008\"\r\n" + 
				"\tLANGUAGE_ID=\"en-US\"\r\n" + 
				">\r\n" + 
				"  <TRANSFORM NAME=\"WGS84-to-WGS84\"\r\n" + 
				"\tselected=\"true\">\r\n" + 
				"   \t\t<MDL_IDENTICAL />\r\n" + 
				"   </TRANSFORM>\r\n" + 
				"</TRANSFORM_LIST>\r\n" + 
				"\t\t\t</datum>\r\n" + 
				"\t\t</CoordSys>\r\n" + 
				"\t</CoordinateSystems>\r\n" + 
				"</Document>\r\n";

	}
}
