/*
 * Saves a Boundary as INI text with one section and reads it back. The keys written here must
 * match the keys read in loadBoundaryFromFile.
 */
package com.eldenia.utils.map;

import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import java.io.File;

public class BoundaryFile
{
	public static boolean saveBoundaryToFile(Boundary boundary, File file)
	{
		if(file == null || boundary == null)
			return false;

		String content = "[Boundary]\n";


		//GENERATE INI CONTENT
		content += "IsInit=" + boundary.isInit() + "\n";
		// An uninitialised boundary writes only IsInit=false, so loading that file returns null.
		if(boundary.isInit())
		{
			content += "MinLat=" + boundary.getMinLat() + "\n";
			content += "MaxLat=" + boundary.getMaxLat() + "\n";
			content += "MinLon=" + boundary.getMinLon() + "\n";
			content += "MaxLon=" + boundary.getMaxLon() + "\n";
			content += "MinAlt=" + boundary.getMinAlt() + "\n";
			content += "MaxAlt=" + boundary.getMaxAlt() + "\n";
		}

		//EMPTY LINE AT THE END FOR INI FILE FORMAT
		content += "\n";


		// Returns whatever the text-file save reports. A null file or boundary has already
		// returned false above.
		return TextFile.saveTextFile(file, content);
	}
	
	public static Boundary loadBoundaryFromFile(File file)
	{
		Boundary boundary = new Boundary();

		if(file == null) return null;

		IniFile ini = new IniFile();


		// Returns null when the file can't be read or IsInit is missing or false. A missing
		// coordinate key loads as 0.
		if(ini.readIniFile(file))
		{
			if(ini.extractIniValueBool("Boundary", "IsInit", false))
			{
				boundary.setBoundary(ini.extractIniValueDouble("Boundary", "MinLat", 0), 
							ini.extractIniValueDouble("Boundary", "MaxLat", 0),
							ini.extractIniValueDouble("Boundary", "MinLon", 0),
							ini.extractIniValueDouble("Boundary", "MaxLon", 0),
							ini.extractIniValueDouble("Boundary", "MinAlt", 0),
							ini.extractIniValueDouble("Boundary", "MaxAlt", 0));
				return boundary;
			}
			
		}
		return null;
	}

}
