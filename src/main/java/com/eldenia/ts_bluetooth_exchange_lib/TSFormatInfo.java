/*
 * Holds a format's name and numbers and derives its file extension from the name.
 */
package com.eldenia.ts_bluetooth_exchange_lib;

public class TSFormatInfo{
	
	public String name;
	public int index;
	public int n2;
	public int n3;
	
	public TSFormatInfo()
	{
		name = "";
		index = 0;
		n2 = 0;
		n3 = 0;
	}
	
	/**
	 * Checks case-sensitive substrings in a fixed order and returns the first match, so "XML CSV"
	 * gives ".xml", while XYZ and unmatched names give ".txt".
	 */
	public String getExtension()
	{			
		if (name.indexOf("GSI") != -1)
			return ".gsi";

		if (name.indexOf("IDEX") != -1)
			return ".idx";

		if (name.indexOf("XML") != -1)
			return ".xml";

		if (name.indexOf("DXF") != -1)
			return ".dxf";

		if (name.indexOf("XYZ") != -1)
			return ".txt";

		if (name.indexOf("CSV") != -1)
			return ".csv";

		if (name.indexOf("Log") != -1)
			return ".log";
		
		return ".txt";
	}
}
