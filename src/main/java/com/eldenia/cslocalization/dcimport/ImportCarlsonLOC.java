package com.eldenia.cslocalization.dcimport;

import android.util.Xml;

import com.eldenia.cs.MeasureUnit;
import com.eldenia.utils.CoordinateFormat;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImportCarlsonLOC {
    
	/**
	 * A null namespace makes require match the tag name alone, which fits the disabled namespace
	 * processing.
	 */
	public static final String ns = null;
	
	/**
	 * Returns false on a parse or I/O error or on cancel; the listener still gets the points
	 * collected up to that moment.
	 */
	public boolean doLocalizationImport(String filePathName, ProgressListenerImportExport prgCB) {
		DCLocalization project = new DCLocalization();
	    boolean res = true;
		InputStream in = null;
	    Exception ex = null;
		
	    try {
	    	
			in = new FileInputStream(filePathName);
			XmlPullParser parser = Xml.newPullParser();
	        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	        parser.setInput(in, null);
	        // Moves to the root start tag; require then throws XmlPullParserException if the root
	        // is not "carlson_xml".
	        parser.nextTag();
	        
	        // These hold the record being read; they stay null until the first record begins.
	        DCPoint gridPoint = null;
	        DCPoint gpsPoint = null;
	        DCIdenticalPoint identicalPoint = null;
	        int controlFlags = 0;
			boolean useMeters = true;

			parser.require(XmlPullParser.START_TAG, ns, "carlson_xml");
			while (parser.next()!= XmlPullParser.END_DOCUMENT) {
	        	if (prgCB!=null && prgCB.isCanceled()) {
					res = false;
					ex = new Exception("Canceled by user");
					break;
				}
	            
	            if (parser.getEventType()!=XmlPullParser.START_TAG)
	            	continue;
	            String tagName = parser.getName();
	            if (tagName.equalsIgnoreCase("table")) {
					break;
	            }
	        }
			
	        // Cancel is checked on every event, so a cancel in the first loop also ends this one
	        // at its first check.
	        while (parser.next() != XmlPullParser.END_DOCUMENT) {
	        	if (prgCB!=null && prgCB.isCanceled()) {
					res = false;
					ex = new Exception("Canceled by user");
					break;
				}
	            
	            if (parser.getEventType()!=XmlPullParser.START_TAG)
	            	continue;
	            String tagName = parser.getName();
	            // A new record stores the point collected so far, so each point is added when the
	            // following record begins, and the last one after the loop.
	            if (tagName.equals("record")) {
	            	String name = parser.getAttributeValue(null, "id");
	            	// A record with id "Localization Points" starts no point, so the point
	            	// currently being built is kept.
	            	if (!"Localization Points".equals(name)) {
	            		addPoint(project, gpsPoint, gridPoint, identicalPoint, controlFlags);
	            		gridPoint = new DCPoint();
	            		gpsPoint = new DCPoint();
	    	            identicalPoint = new DCIdenticalPoint();
	    	            controlFlags = 0;
	    	            
		            	gpsPoint.name = name;
	            		gridPoint.name = name;
	    	            identicalPoint.gpsPointName = gpsPoint.name;
	    	            identicalPoint.gridPointName = name;
	            	}
	            } else if (tagName.equals("value")) {
	            	// tagName now holds the value's "name" attribute, so the chain below branches
	            	// on that name.
	            	tagName = parser.getAttributeValue(null, "name");
	            	String value = parser.getAttributeValue(null, "value");
	            	// Before the first point record only Units is read.
	            	if (gpsPoint == null && !tagName.equalsIgnoreCase("Units"))
	            		continue;
	                if (tagName.equalsIgnoreCase("Lat")) {
	                	gpsPoint.x = CoordinateFormat.stringToLatitude(value);
	                } else if (tagName.equalsIgnoreCase("Lon")) {
	                	gpsPoint.y = CoordinateFormat.stringToLongitude(value);
	                } else if (tagName.equalsIgnoreCase("Ellipsoid_Elv")) {
	                	// Ellipsoid_Elv and Geoid_Separation are both added onto h, so h becomes
	                	// their sum whatever order they come in.
	                	gpsPoint.h += toDouble(value);
	                } else if (tagName.equalsIgnoreCase("Geoid_Separation")) {
	                	gpsPoint.h += toDouble(value);
	                } else if (tagName.equalsIgnoreCase("Local_X")) {
	                	gridPoint.x = toDouble(value);
	                } else if (tagName.equalsIgnoreCase("Local_Y")) {
	                	gridPoint.y = toDouble(value);
	                } else if (tagName.equalsIgnoreCase("Local_Z")) {
	                	gridPoint.h = toDouble(value);
	                } else if (tagName.equalsIgnoreCase("HRMS")) {
	                	identicalPoint.hrms = toDouble(value);
	                } else if (tagName.equalsIgnoreCase("VRMS")) {
	                	identicalPoint.vrms = toDouble(value);
	                } else if (tagName.equalsIgnoreCase("Use_Horizontal")) {
	                	if (value.equalsIgnoreCase("Yes")) {
	                		// Horizontal sets bit 2 and vertical sets bit 1, so both "Yes" values
	                		// give 3, which addPoint takes as horizontal and vertical (code 4).
	                		controlFlags |= 2;
	                	}
	                } else if (tagName.equalsIgnoreCase("Use_Vertical")) {
	                	if (value.equalsIgnoreCase("Yes")) {
	                		controlFlags |= 1;
	                	}
	                } else if (tagName.equalsIgnoreCase("Units")) {
	                	// For a Units value of "A, B, Metric", parts[2] trims to "Metric" and
	                	// lengths stay in metres; any other third part means US feet.
	                	String[] parts = value.split("\\,");
	                	if (parts!=null && parts.length>=3) {
	                		useMeters = parts[2].trim().equalsIgnoreCase("Metric");
	                	}
	                } else if (tagName.equalsIgnoreCase("Description")) {
	                	identicalPoint.description = value;
	                }
	            } else {
	            	// Any other element is skipped together with its children, so records or
	            	// values nested inside it are never read.
	            	skip(parser);
	            }
	        }
	        // The last record is followed by no further record tag, so it is stored here.
	        addPoint(project, gpsPoint, gridPoint, identicalPoint, controlFlags);
	        
	        if (!useMeters) {
	        	MeasureUnit unit = MeasureUnit.US_FEET();

		        // Only heights are scaled for GPS points, since their x and y hold latitude and
		        // longitude, not lengths.
		        for (DCPoint point : project.gpsPoints) {
		        	point.h *= unit.toMeterCoefficient;
		        }
		        for (DCPoint point : project.gridPoints) {
		        	point.x *= unit.toMeterCoefficient;
		        	point.y *= unit.toMeterCoefficient;
		        	point.h *= unit.toMeterCoefficient;
		        }
		        for (DCIdenticalPoint point : project.identicalPoints) {
		        	point.hrms *= unit.toMeterCoefficient;
		        	point.vrms *= unit.toMeterCoefficient;
		        }
	        }
	        
	        
	    } catch (IOException e) {
			e.printStackTrace();
			res = false;
	    	ex = e;
	    } catch (XmlPullParserException e) {
			e.printStackTrace();
			res = false;
			ex = e;
		} finally {
			try {
				// A failed close also marks the import as failed, even after a successful parse.
				if (in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
				res = false;
				ex = e;
			}
	    }
		
		if (prgCB!=null) {
			prgCB.onImportFinish(res, ex==null ? null : ex.getLocalizedMessage(), project);
		}
		return res;
	}
	
	/**
	 * Adds the point read, if any. Both "Yes" (3) is code 4, as DC2ControlType takes 3 for
	 * horizontal only.
	 */
	public void addPoint(DCLocalization project, DCPoint gpsPoint, DCPoint gridPoint, DCIdenticalPoint identicalPoint, int controlFlags) {
		if (identicalPoint!=null) {
			identicalPoint.type = DCIdenticalPoint.DC2ControlType(controlFlags == 3 ? 4 : controlFlags);
			project.gpsPoints.add(gpsPoint);
			project.gridPoints.add(gridPoint);
			project.identicalPoints.add(identicalPoint);
		}
	}

	/**
	 * Must be called on a START_TAG. depth counts open elements, so the loop stops after the end
	 * tag that matches the current start tag, leaving the parser there.
	 */
	public final void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
	    if (parser.getEventType() != XmlPullParser.START_TAG) {
	        throw new IllegalStateException();
	    }
	    int depth = 1;
	    while (depth != 0) {
	        switch (parser.next()) {
	        case XmlPullParser.END_TAG:
	            depth--;
	            break;
	        case XmlPullParser.START_TAG:
	            depth++;
	            break;
	        }
	    }
	}
	
	/**
	 * Text that fails to parse, such as "abc", gives 0, so a bad field reads as zero instead of
	 * stopping the import.
	 */
	public double toDouble(String line) {
		double res = 0;
		try {
			res = Double.parseDouble(line.trim());
		} catch (NumberFormatException e) {
			res = 0;
		}
		return res;
	}
}
