/*
 * Holds the station-setup inputs (HI, HR, OC, BS, backsight angle and measurement type) as a
 * lazily created singleton. The constructor loads them from an INI file in the settings folder,
 * and saveToFile rewrites that whole file from the current fields.
 */
package com.eldenia.survey;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class StartStationSettings {
	public double _hi;
	public double _hr;
	
	public SelectedPoint _oc;
	public SelectedPoint _bs;
	public double _bs_angle_deg;
	
	public int _measurementType;
	
	public ArrayList<BackSiteMeasurement> _resections;
	
	/**
	 * The first call reads the INI file through the constructor; after freeInstance, the next call
	 * reads it again.
	 */
	public static synchronized StartStationSettings getInstance() {
		if (_instance == null) {
			_instance = new StartStationSettings();
		}
		return _instance;
	}

	public static synchronized void freeInstance () {
		_instance = null;
	}

	public StartStationSettings () {
		readFromFile();
	}
	
	public boolean readFromFile() {
		IniFile iniFile = new IniFile();

		iniFile.readIniFile(settingsFileName());

		_hi = iniFile.extractIniValueDouble("HI", "HI", 0.0);
		_hr = iniFile.extractIniValueDouble("HR", "HR", 2.0);
		
		// extractSelectedPoint always returns a new point, so after a read OC and BS are non-null
		// even when their sections are absent.
		_oc = extractSelectedPoint(iniFile, "OC");
		_bs = extractSelectedPoint(iniFile, "BS");
		_bs_angle_deg = iniFile.extractIniValueDouble("BSAngle", "BSAngle", 0.0);
		_measurementType = iniFile.extractIniValueInt("MeasurementType", "MeasurementType", 0);
		
		return true;
	}
	
	public SelectedPoint extractSelectedPoint(IniFile f, String sectionName) {
		SelectedPoint sp = new SelectedPoint();

		String sType = f.extractIniValue(sectionName, "Type", "");
		// A missing section yields an empty name, a CSID built from "", and 0, 0, 0 coordinates.
		sp.dataSource = new SelectPointDataSource("", SelectPointDataSource.stringToType(sType));

		sp.name = f.extractIniValue(sectionName, "Name", "");

		CSGUID csid = new CSGUID(f.extractIniValue(sectionName, "CSID", ""));
		double n = f.extractIniValueDouble(sectionName, "N", 0.);
		double e = f.extractIniValueDouble(sectionName, "E", 0.);
		double h = f.extractIniValueDouble(sectionName, "H", 0.);
		sp.cooordinate = new Coordinate(csid, n, e, h);
		
		return sp;
	}
	
	public boolean saveToFile() {
		String s = "";
		// The US locale keeps the decimal point as '.', so the file reads back the same in any
		// locale.
		s += String.format(Locale.US, "[HI]\nHI=%1$.3f\n\n", _hi) + "\n";
		s += String.format(Locale.US, "[HR]\nHR=%1$.3f\n\n", _hr) + "\n";
		s += String.format(Locale.US, "[MeasurementType]\nMeasurementType=%1$d\n\n", _measurementType) + "\n";

		String sp = selectedPointToString(_oc, "OC");
		// A point that cannot be written is left out, and on the next read it comes back as an
		// empty point with defaults.
		if (sp != null)
			s += sp + "\n";
		sp = selectedPointToString(_bs, "BS");
		if (sp != null)
			s += sp + "\n";
		
		s += String.format(Locale.US, "[BSAngle]\nBSAngle=%1$.7f\n\n", _bs_angle_deg) + "\n";
		
		return TextFile.saveTextFile(settingsFileName(), s);
	}
	
	public String selectedPointToString(SelectedPoint sp, String section) {
		if (sp == null || sp.cooordinate == null || sp.dataSource == null)
			return null;
		
		// N and E are written with 9 decimals and H with 4.
		String s = String.format(Locale.US, "[%1$s]\nType=%2$s\nName=%3$s\nCSID=%4$s\nN=%5$.9f\nE=%6$.9f\nH=%7$.4f\n\n",
				section,
				SelectPointDataSource.typeToString(sp.dataSource.type),
				sp.name, 
				sp.cooordinate.csid.guid,
				sp.cooordinate.n(),
				sp.cooordinate.e(),
				sp.cooordinate.h()
				);
		
		return s;
	}
	
	public File settingsFileName() {
		File f = new File(FileFunctions.getSettingsFolder(), "jmatestartstationquick.ini");
		
		return f;
	}

	public static volatile StartStationSettings _instance = null;
}
