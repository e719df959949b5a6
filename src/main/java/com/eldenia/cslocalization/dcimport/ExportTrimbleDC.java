package com.eldenia.cslocalization.dcimport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a localization as fixed-width text lines, each starting with a four-character record code
 * and ending with CRLF.
 */
public class ExportTrimbleDC {
	public ProgressListenerImportExport _prgCB;

	
	/**
	 * Creates or truncates the file and reports once through onExportFinish. Returns true only
	 * when every record was written without cancellation and the close succeeded.
	 */
	public boolean doLocalizationExport(String filePathName, 
			DCLocalization project, ProgressListenerImportExport prgCB) {
		_prgCB = prgCB;
		BufferedWriter file = null;   
		Exception ex = null;
		boolean res = false;
		
		try {
			file = new BufferedWriter(new FileWriter(filePathName));
			if (doExport(file, project)) {
				res = true;
			} else {
				// doExport returns false only when checkProgress sees a cancel, so this is the
				// only reason reported for it.
				ex = new Exception("Canceled by user");
			}
		} catch (Exception e) {
			ex = e;
		}
		
		// Closing flushes the buffered text, so a failure here turns a finished write into a
		// failure, and its exception replaces any earlier one.
		try {    
			if (file != null) {
				file.close();
			}
	    } catch (Exception e) {
	    	ex = e;
	    	res = false;
	    }
		if (prgCB != null) {
			// The File is passed even on failure, when it may hold only the records written before
			// the stop.
			prgCB.onExportFinish(res, ex==null ? null : ex.getMessage(), new File(filePathName));
		}
		return res;
	}
	
	/**
	 * Record order is fixed: header, job and settings, datum and projection records, then all grid
	 * points, all GPS points and the identical-point pairs. A cancel seen before a step or after
	 * any point returns false and leaves earlier lines in place. projectionParameters must hold at
	 * least 13 entries, since indices up to 12 are read.
	 */
	public boolean doExport(BufferedWriter bw, DCLocalization project) throws IOException {
		if (!checkProgress(1)) return false;
		writeInstrumentAndDate(bw, project.intrument);
		if (!checkProgress(2)) return false;
		writeJob(bw, project.job);
		if (!checkProgress(3)) return false;
		writeCoGoSettings(bw);
		if (!checkProgress(4)) return false;
		writeLocalSize(bw, project);
		if (!checkProgress(5)) return false;
		writeProjectionShiftFile(bw);
		if (!checkProgress(6)) return false;
		writeProjection(bw, project);
		if (!checkProgress(7)) return false;
		writeEllipsoid(bw, project);
		if (!checkProgress(8)) return false;
		if (!checkProgress(9)) return false;
		writeHorizontalAdjust(bw, project);
		if (!checkProgress(10)) return false;
		writeVericalAdjust(bw, project);
		if (!checkProgress(11)) return false;
		writeCoordinateSystemName(bw, project);
		if (!checkProgress(12)) return false;
		writeAntenna(bw, project.antenna);
		if (!checkProgress(13)) return false;
		for (DCPoint point : project.gridPoints) {
			writeGridPoint(bw, point);
			if (!checkProgress(50)) return false;
		}
		for (DCPoint point : project.gpsPoints) {
			writeGPSPoint(bw, point);
			if (!checkProgress(75)) return false;
		}
		for(DCIdenticalPoint point : project.identicalPoints) {
			writeIdenticalPoint(bw, point);
			if (!checkProgress(90)) return false;
		}
		if (!checkProgress(100)) return false;
		return true;
	}
	
	public boolean writeInstrumentAndDate(BufferedWriter bw, String instrument) throws IOException {
		bw.write("00TM");
		bw.write(setLength("SC V10-70", 16));
		// Left-padded with zeros to four characters, e.g. "7" becomes "0007"; longer text keeps
		// its first four characters.
		bw.write(setLengthNumber(instrument, 4));
		// Locale.ENGLISH keeps the digits ASCII on any device; the 14-character result is padded
		// with two spaces to fill 16.
		bw.write(setLength((new SimpleDateFormat("MM/dd/yy hh:mm", Locale.ENGLISH)).format(new Date()), 16)); //Date and time of down load e.g. 01/15/13 11:40
		
		// Six one-digit flags, written with no separators in this order.
		bw.write(
				"1" + //Height precision in metres (1 = decimal point).
				"1" + //Height precision in feet (see above).
				"3" + //Horizontal precision in metres (see above).
				"1" + //Horizontal precision in feet (see above).
				"1" + //Slope and azimuth precision (see above).
				"1"   //Angle precision: 0 = DDD.MMSS; 1= DDD.MMSSS; 2= deg
		);
		bw.write("\r\n");
		
		return true;
	}

	public boolean writeJob(BufferedWriter bw, DCJob job) throws IOException {
		bw.write("10TM");
		bw.write(setLength(job.name, 16));
		bw.write(
				"1" + //State: 0 = not in Trimble Data Exchange; 1 = in Trimble Data Exchange with Rover interface.
				"2" + //Map projection type: 0 = Grid/Feet; 1 = Latitude/Longitude; 2 = Grid.
				"2" + //Zone number if using UTM map projection.
				"2" + //Zone letter if using UTM map projection.
				"1" + //N/S designation if using UTM map projection: 0 = North; 1 = South.
				"2"   //Coordinate Data flag: 0 = Lat/Long/Elev; 1 = X/Y/Z; 2 = Grid/Elev.
		);
		bw.write("\r\n");
		
		return true;
	}

	public boolean writeCoGoSettings(BufferedWriter bw) throws IOException {
		bw.write("78TM");
		bw.write("1" + //Auto CoGo
				"1"    //Offset Azimuth
		);
		bw.write("\r\n");
		return true;
	}

	public boolean writeLocalSize(BufferedWriter bw, DCLocalization project) throws IOException {
		bw.write("D5TM");
		bw.write(doubleToString(project.projectionParameters[7], 16));   //A-axis
		bw.write(doubleToString(project.projectionParameters[8], 16));   //B-axis
		bw.write(doubleToString(project.projectionParameters[9], 16));   //Inverse flattening (1/f)
		bw.write(doubleToString(project.projectionParameters[1], 16));   //Central meridian longtitude
		bw.write(doubleToString(project.projectionParameters[2], 16));   //Origin Western shift
		bw.write(doubleToString(project.projectionParameters[3], 16));   //Origin Southern shift
		bw.write("\r\n");
		
		return true;
	}

	public boolean writeProjectionShiftFile(BufferedWriter bw) throws IOException {
		bw.write("D8TM");
		bw.write("\r\n");
		return true;
	}
	
	public boolean writeProjection(BufferedWriter bw, DCLocalization project) throws IOException {
		bw.write("64TM");
		bw.write("3");   //Projection type: 1 = Molodensky Total; Both WGS84 and local datums referenced to the origin
		bw.write(doubleToString(project.projectionParameters[7], 16));   //A-axis
		bw.write(doubleToString(project.projectionParameters[8], 16));   //B-axis
		bw.write(doubleToString(project.projectionParameters[9], 16));   //Inverse flattening (1/f)
		bw.write(doubleToString(project.projectionParameters[10], 16));  //Datum off-set X value WGS84->Local
		bw.write(doubleToString(project.projectionParameters[11], 16));  //Datum off-set Y value WGS84->Local
		bw.write(doubleToString(project.projectionParameters[12], 16));  //Datum off-set Z value WGS84->Local
		bw.write(doubleToString(project.projectionParameters[1], 16));   //Longitude of origin
		bw.write(doubleToString(0.0, 16));   //Scale at 0-axis of Grid system
		bw.write(doubleToString(1.0, 16));   //Scale factor
		bw.write("\r\n");
		
		return true;
	}

	public boolean writeEllipsoid(BufferedWriter bw, DCLocalization project) throws IOException {
		bw.write("65TM");
		bw.write(doubleToString(project.ellipsoidParameters[0], 16));    //A-axis
		bw.write(doubleToString(project.ellipsoidParameters[1], 16));    //Inverse flattening (1/f)
		bw.write("\r\n");
		
		return true;
	}

	public boolean writeHorizontalAdjust(BufferedWriter bw, DCLocalization project) throws IOException {
		bw.write("50TM");
		bw.write(doubleToString(project.projectionParameters[10], 16));  //Datum off-set X value WGS84->Local
		bw.write(doubleToString(project.projectionParameters[11], 16));  //Datum off-set Y value WGS84->Local
		bw.write(doubleToString(project.projectionParameters[2], 16));   //Northing
		bw.write(doubleToString(project.projectionParameters[3], 16));   //Easting
		bw.write(doubleToString(project.projectionParameters[0], 16));   //Latitude longitude at 0-axis of Grid
		bw.write(doubleToString(project.projectionParameters[1], 16));   //Longitude Easting origin
		bw.write("\r\n");
		
		return true;
	}

	public boolean writeVericalAdjust(BufferedWriter bw, DCLocalization project) throws IOException {
		bw.write("81TM");
		bw.write("1"); //Vertical adjustment type
		bw.write(doubleToString(project.projectionParameters[10], 16));
		bw.write(doubleToString(project.projectionParameters[11], 16));
		bw.write(doubleToString(project.projectionParameters[4], 16));
		bw.write(doubleToString(project.projectionParameters[5], 16));
		bw.write(doubleToString(project.projectionParameters[6], 16));
		bw.write("");
		bw.write("\r\n");
		
		return true;
	}

	public boolean writeCoordinateSystemName(BufferedWriter bw, DCLocalization project) throws IOException {
		bw.write("C8TM");
		bw.write("4");
		bw.write(setLength(project.cs_name, 32));
		bw.write(setLength(project.zone_name, 32));
		bw.write(setLength(project.datum_name, 32));
		bw.write("\r\n");
		
		return true;
	}
	
	public boolean writeAntenna(BufferedWriter bw, DCAntennaHeight antenna) throws IOException {
		bw.write("57TM");
		bw.write(doubleToString(antenna.height, 16));
		bw.write(""+antenna.heightType);
		bw.write("\r\n");
		
		return true;
	}
	
	/**
	 * Line layout: 4-character code, 16-character name, three 16-character numbers, a blank
	 * 16-character code and two flag digits, 86 characters before CRLF.
	 */
	public boolean writeGridPoint(BufferedWriter bw, DCPoint p) throws IOException {
		bw.write("69TM");
		bw.write(setLength(p.name, 16));   //Point identifier
		bw.write(doubleToString(p.x, 16));        //Easting / latitude (in degrees)
		bw.write(doubleToString(p.y, 16));        //Northing / longitude (in degrees)
		bw.write(doubleToString(p.h, 16));        //Elevation / height (geoid height)
		bw.write(setLength("", 16));           //Code
		bw.write("1");   //Attribute
		bw.write("1");   //Ground point
		bw.write("\r\n");
		
		return true;
	}
	
	public boolean writeGPSPoint(BufferedWriter bw, DCPoint p) throws IOException {
		bw.write("66TM");
		bw.write(setLength(p.name, 16));   //Point identifier
		bw.write(doubleToString(p.x, 16));        //Easting / latitude (in degrees)
		bw.write(doubleToString(p.y, 16));        //Northing / longitude (in degrees)
		bw.write(doubleToString(p.h, 16));        //Elevation / height (geoid height)
		bw.write(setLength("", 16));           //Code
		bw.write("1");   //Attribute
		bw.write("1");   //Ground point
		// Empty writes add nothing, so this line has the same length as a grid point line.
		bw.write("");    //North/south hemisphere
		bw.write("");    //Zone number (UTM only)
		bw.write("\r\n");
		
		return true;
	}
	
	public boolean writeIdenticalPoint(BufferedWriter bw, DCIdenticalPoint p) throws IOException {
		bw.write("B1TM");
		bw.write(setLength(p.gpsPointName, 16));               //Point 1 (WGS84 or Local)
		bw.write(setLength(p.gridPointName, 16));          //Point 2
		// "4" stays for any type not matched below.
		String s = "4";
		switch (p.type) {
		case eCheck:
		case eNoControl:
			s = "0";
			break;
		case eHorizontal:
			s = "2";
			break;
		case eVertical:
			s = "1";
			break;
		default:
			break;
		}
		bw.write(s);
		bw.write(doubleToString(p.hrms, 16));    //HRMS rms error value
		bw.write(doubleToString(p.vrms, 16));    //VRMS
		bw.write("\r\n");
		
		return true;
	}

	
	
	
	
	/**
	 * Fixed-width text field: null becomes all spaces, longer text is cut, shorter text is
	 * right-padded, e.g. ("AB", 4) gives "AB  ".
	 */
	public String setLength(String s, int length) {
		if (s==null)
			s="";
		if (s.length()>length)
			s = s.substring(0,length);
		while (s.length()<length)
			s += " ";
		return s;
	}
	
	/**
	 * Like setLength but pads on the left with zeros.
	 */
	public String setLengthNumber(String s, int length) {
		if (s==null)
			s="";
		if (s.length()>length)
			s = s.substring(0,length);
		while (s.length()<length)
			s = "0" + s;
		return s;
	}
	
	
	/**
	 * Formats 16 decimals, then cuts to len, so the digits kept shrink as the integer part grows,
	 * e.g. 6378137.0 becomes "6378137.00000000". A minus sign takes one place. NaN gives a blank
	 * field. Locale.US keeps a dot as the decimal separator whatever the device's locale.
	 */
	public String doubleToString(double v, int len) {
		return setLength(Double.isNaN(v) ? "" : String.format(Locale.US, "%.16f",v), len);
	}
	
	/**
	 * Returns false only when a listener is set and reports cancellation.
	 */
	public boolean checkProgress(int percent) {
		if (_prgCB!=null && _prgCB.isCanceled()) {
			return false;
		}
		return true;
	}

}
