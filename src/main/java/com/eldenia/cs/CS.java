/*
 * Serializable description of a coordinate system: name, identifier, random GUID, type, area,
 * group and language. clone makes a deep copy, and the two static helpers map CSType to and from
 * its upper-case name.
 */
package com.eldenia.cs;

import java.io.Serializable;
import java.util.UUID;

public class CS implements Serializable {
	
	private static final long serialVersionUID = 6L;
	public static enum CSType {
		ECEF,
		GEODETIC,
		GRID,
		LOCAL,
		VERTICAL,
		GROUP
	};
	public String name = "";
	public CSGUID csid = new CSGUID("");
	public UUID guid = UUID.randomUUID();
	public CSType type = CSType.GROUP;
	
	public String areaID = "";
	public CSGeographicArea area = new CSGeographicArea();

	public String group = "";

	public String language = "";

	/**
	 * Copies each field into a new object; null fields stay null, and the UUID is rebuilt from its
	 * two halves.
	 */
	public CS clone() {
		CS t = new CS();
		t.name = (name != null) ? new String(name) : null; 
		t.type = type;
		t.csid = (csid != null) ? csid.clone() : null;
		t.guid = (guid != null) ? new UUID(guid.getMostSignificantBits(), guid.getLeastSignificantBits()) : null;
		t.areaID = (areaID != null) ? new String(areaID) : null; 
		t.area = (area != null) ? area.clone() : null;
		t.group = (group != null) ? new String(group) : null;
		t.language = (language != null) ? new String(language) : null;
		return t;
	}
	
	/**
	 * Any unknown string maps to GRID, and so does "GROUP", which typeToString writes; a GROUP
	 * type therefore reads back as GRID.
	 */
	public static CSType stringToType(String typestr) {
		if (typestr.equals("ECEF")) return CSType.ECEF;
		else if (typestr.equals("GEODETIC")) return CSType.GEODETIC;
		else if (typestr.equals("GRID")) return CSType.GRID;
		else if (typestr.equals("LOCAL")) return CSType.LOCAL;
		else if (typestr.equals("VERTICAL")) return CSType.VERTICAL;
		else return CSType.GRID;
	}
	
	public static String typeToString(CSType type) {
		switch (type) {
			case ECEF:
				return "ECEF";
			case GEODETIC:
				return "GEODETIC";
			case GRID:
				return "GRID";
			case LOCAL:
				return "LOCAL";
			case VERTICAL:
				return "VERTICAL";
			case GROUP:
				return "GROUP";
			default:
				return "";
		}
	}

}
