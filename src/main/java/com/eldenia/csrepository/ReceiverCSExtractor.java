/*
 * Reads coordinate system parts out of a receiver text report made of key={v1,v2,...} groups: the
 * name from trg= with an optional aux= suffix, a seven-parameter datum from par=, an ellipsoid
 * from the axes in trg=, and a projection with its parameters from proj=. Every parser uses
 * ExtractListOfValues to split a group into strings and StringToDouble to turn them into numbers,
 * then reads the values by position. The ellipsoid and projection lookups depend on the
 * CSRepository singleton. The parsers share no state, so callers can run them in any order.
 */
package com.eldenia.csrepository;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.Datum;
import com.eldenia.cs.Ellipsoid;
import com.eldenia.cs.Projection;
import com.eldenia.cs.ProjectionParameter;
import com.eldenia.cs.ProjectionParameterValue;

import java.util.ArrayList;

public class ReceiverCSExtractor {	

	//extract coordinate system from receiver report
	public CS ParseCSFromReceiver(String sCS) {
		
		// A report without a usable name gives null instead of a coordinate system.
		String nCSName = extractCSName(sCS);
		if (nCSName == null || nCSName.length() == 0)
			return null;			
	
		CS csOut = new CS();
		csOut.name = nCSName;
		csOut.csid = new CSGUID(nCSName);
		// Only name, id and type are filled, and the id is built from the name.
		csOut.type = CS.CSType.GRID;		
		
		return csOut;
	}  
    
	public static String extractCSName(String sCS) {
		String sAux = ""; //auxiliary information
		ArrayList<String> values = new ArrayList<String>();        
		// The aux= group is read first because the trg= search then clears and refills the same
		// list; only the first aux value is kept.
		if (ExtractListOfValues(sCS, "aux={", values)) {
			if (values.size() > 0) {
				sAux = values.get(0);
			}
		}
		if (!ExtractListOfValues(sCS, "trg={", values)) {
			//ellipsoid not found
			return null;
		}
		String nCSName = null;        
		// The name is the first trg= value with quotes stripped and trimmed, and at least two
		// values are needed. For example, trg={"UTM 33",6378137,...} with aux={N} gives UTM 33_N.
		if (values.size() > 1) {
			nCSName = values.get(0).replace("\"", "");
			nCSName = nCSName.trim();
			if (sAux.length() > 0) {
				nCSName = nCSName + "_" + sAux;
			}
		}
		return nCSName;
	}
	    
	public Datum ParseDatumReceiver(String sCS)  {      
		ArrayList<String> values = new ArrayList<String>();        
		if (!ExtractListOfValues(sCS, "par={", values))  {
			//DATUM not found
			return null;
		}
		// Fewer than seven values gives null, and values after the seventh are ignored. The order
		// is DX, DY, DZ, scale, RX, RY, RZ.
		if (values.size() < 7) {
			return null;
		}
		Datum nDatum = new Datum();
		nDatum.direction = Datum.DatumDirection.WGS2USER;
		double nDX = 0.0, nDY = 0.0, nDZ = 0.0, nScD = 0.0, nRX = 0.0, nRY = 0.0, nRZ = 0.0;
		for (int i = 0; i < 7; i++) {
			// Unparsable entries become 0.0 through StringToDouble. The scale entry, given in ppm,
			// is divided by one million, so 2.5 becomes 0.0000025.
			double value = StringToDouble(values.get(i));                
			if (i == 4 || i == 5 || i == 6) {
				//rotations are given in seconds and converted to radians
				value = com.eldenia.cs.DEG2RAD.Sec2Rad(value);
			}                
			if (i == 0) {
				nDX = value;
			}
			else if (i == 1) {
				nDY = value;
			}
			else if (i == 2) {
				nDZ = value;
			}
			else if (i == 3) {
				//scale in ppm.                
				nScD = value / 1000000.0;
			}
			else if (i == 4) {
				nRX = value;
			}
			else if (i == 5) {
				nRY = value;
			}
			else if (i == 6) {
				nRZ = value;
			}                
		}
		nDatum.DX = nDX;
		nDatum.DY = nDY;
		nDatum.DZ = nDZ;
		nDatum.ScaleDifference = nScD;
		nDatum.RX = nRX;
		nDatum.RY = nRY;
		nDatum.RZ = nRZ;
		return nDatum;
	}

	public static boolean ExtractListOfValues(String sCS, String sTemplate, ArrayList<String> values) {
		// The group runs from the end of the first occurrence of sTemplate to the first "}" after
		// it, so only the first matching group counts. If either is missing, the method returns
		// false and leaves values untouched; otherwise values is cleared and refilled.
		int tmplIndex = sCS.indexOf(sTemplate);
		if (tmplIndex < 0) {
			return false;
		}
		int tmplEndIndex = sCS.indexOf("}", tmplIndex);
		if (tmplEndIndex <= 0) {
			return false;
		}
		int valueStartIndex = tmplIndex + sTemplate.length();
		String line = sCS.substring(valueStartIndex, tmplEndIndex);
		values.clear();            
		//add each component in list
		while (line.length() > 0) {
			//if the value contains a quoted string, the separator is searched after the closing quote
			int startIndex = line.indexOf('"');
			int endIndex = 0;
			String value;
			// When a quote is present, the comma search starts at the closing quote. So for
			// "x,y",3 the first value is "x,y" with its quotes and the second is 3. An unclosed
			// quote makes the rest of the group one value.
			if (startIndex != -1) {
				endIndex = line.indexOf('\"', startIndex + 1);
				if (endIndex == -1) {
					endIndex = line.length();
				}
			}	                
			int nextStartIndex = line.indexOf(',', endIndex);                
			// With no comma left, the remaining text is the last value and is taken as is. Setting
			// tmplEndIndex to -1 is what stops the loop.
			if (nextStartIndex == -1) {                        
				tmplEndIndex = nextStartIndex;
				value = line;
			} else {                       
				// Earlier values have any { or } removed. A trailing comma leaves an empty line,
				// which ends the loop without adding an empty value; an empty group gives an empty
				// list and true.
				value = line.substring(0, nextStartIndex);
				value = value.replace("}","");
				value = value.replace("{","");
				nextStartIndex++;
				line = line.substring(nextStartIndex);
			}
			values .add(value);
			if (tmplEndIndex == -1) {
				//it was last value and loop will be finished
				break;
			}
		}
		return true;
	}

	public double StringToDouble(String sDouble) {
		double nOut = 0.0;        
		String tmpValue;
		tmpValue = sDouble.trim();
		// A decimal comma is accepted, so " 1,5 " gives 1.5. Text that still does not parse gives
		// 0.0 rather than an error.
		tmpValue = tmpValue.replace(',', '.');
		try {
			nOut = Double.parseDouble(tmpValue);
		} catch (NumberFormatException nfe) {
			nOut = 0.0;
		}
		return nOut;
	}

	public Ellipsoid ParseEllipsoidFromReceiver(String sCS) {
		ArrayList<String> values = new ArrayList<String>();        
		if (!ExtractListOfValues(sCS, "trg={", values)) {
			//ellipsoid not found
			return null;
		}
		if (values.size() < 3) {
			//ellipsoid not found
			return null;
		}            
		// Index 0 of trg= is the name, so the axes are at 1 and 2. Flattening is (a - b) / a: a =
		// 6378137 and b = 6356752.314 give about 0.0033528. An axis near zero leaves flattening at
		// 0 instead of dividing by it.
		double sMA = StringToDouble(values.get(1));         //semi major axis
		double sMI = StringToDouble(values.get(2));         //semi minor axis
		double flattening = 0.0;            
		if (Math.abs(sMA) > 1e-6) {
			flattening  = (sMA - sMI) / sMA;                
		}
		return CSRepository.getInstance().getEllipsoidForAF(sMA, flattening);
	}

	public boolean ParseProjectionFromReceiver(String sCS, Projection projection, ArrayList<ProjectionParameterValue> projParametersOut) {

		ArrayList<String> values = new ArrayList<String>();        
		if (!ExtractListOfValues(sCS, "proj={", values)) {
			//projection not found
			return false;
		}
		// The output list is cleared only after the group is found with a code and at least one
		// value, so on a false return projParametersOut is left as passed.
		if (values.size() < 2) {
			//values in are invalid
			return false;
		}            
		projParametersOut.clear();
		String projCode = "";
		CSRepository csRepository = CSRepository.getInstance();
		ArrayList<ProjectionParameter> projParameters = null;
		Projection proj = null;
		// Transverse Mercator is the default id. It is kept when the first value is not one of the
		// four known codes.
		CSGUID projGuid = new CSGUID("MPR_TRANSVERSE_MERCATOR");
		for (int i = 0; i < values.size(); i++) {
			String value = values.get(i);
			// A value not matched by any branch below keeps paramIndex 0 and is stored unconverted
			// against the first parameter. The same happens to every value after an unknown code.
			int paramIndex = 0;
			double dValue = 0.0;
			if (i == 0) {
				if (value.equals("TM")) {
					projGuid = new CSGUID("MPR_TRANSVERSE_MERCATOR");
				} else if (value.equals("TMS")) {
					projGuid = new CSGUID("MPR_TRANSVERSE_MERCATOR_SOUTH_ORIENTATED");
				} else if (value.equals("OM")) {
					projGuid = new CSGUID("MPR_OBLIQUE_MERCATOR");
				} else if (value.equals("OS")) {
					projGuid = new CSGUID("MPR_OBLIQUE_STEREOGRAPHIC");
				}
				//get required projection from repository
				for (Projection tproj: csRepository.enumerateProjections()) {
					if (tproj.prjid.equals(projGuid)) {
						proj = tproj;
						break;
					}
				}
                            
				// If the id is found, its identity fields are copied into the caller's projection
				// and its parameter list is fetched. Otherwise projection is left unchanged, no
				// parameters are produced and the method still returns true.
				if (proj != null) {                
					projection.prjid = proj.prjid;
					projection.name = proj.name;
					projection.remarks = proj.remarks;
					projection.language = proj .language;
					projParameters = csRepository.enumerateProjectionParameters(proj.prjid);
				}
				projCode = value;
			} else {
				dValue = StringToDouble(value);
				// For TM and TMS, the third value goes through (v + 993000) / 1000000, so 3000
				// becomes 0.996. The fourth and fifth values are stored as read.
				if (projCode .equals("TM") || projCode .equals("TMS") ) {
					//angles are converted from degrees to radians
					int projKeyIndex = i - 1;
					if (projKeyIndex == 0) {
						dValue = com.eldenia.cs.DEG2RAD.Deg2Rad(dValue);
						paramIndex = 0;
					} else if (projKeyIndex == 1) {
						dValue = com.eldenia.cs.DEG2RAD.Deg2Rad(dValue);
						paramIndex = 1;
					} else if (projKeyIndex == 2) {
						dValue = (dValue + 993000.0) / 1000000.0;
						paramIndex = 2;
					} else if (projKeyIndex == 3) {
						paramIndex = 3;
					} else if (projKeyIndex == 4) {
						paramIndex = 4;
					}
				} else if (projCode .equals("OM")) {
					int projKeyIndex = i - 1;
					// For OM, paramIndex -1 keeps the first value out of the output. The next four
					// values are degree angles, the sixth uses the same (v + 993000) / 1000000
					// rule, and the seventh and eighth pass through unchanged.
					if (projKeyIndex == 0) {
						//first value is skipped
						paramIndex = -1;
					} else if (projKeyIndex == 1) {
						dValue = com.eldenia.cs.DEG2RAD.Deg2Rad(dValue);
						paramIndex = 0;
					} else if (projKeyIndex == 2) {
						dValue = com.eldenia.cs.DEG2RAD.Deg2Rad(dValue);
						paramIndex = 1;
					} else if (projKeyIndex == 3) {
						dValue = com.eldenia.cs.DEG2RAD.Deg2Rad(dValue);
						paramIndex = 2;
					} else if (projKeyIndex == 4) {
						dValue = com.eldenia.cs.DEG2RAD.Deg2Rad(dValue);
						paramIndex = 3;
					} else if (projKeyIndex == 5) {
						dValue = (dValue + 993000.0) / 1000000.0;
						paramIndex = 4;	                			                	
					} else if (projKeyIndex == 6) {
						paramIndex = 5;
					} else if (projKeyIndex == 7) {
						paramIndex = 6;
					}
				} else if (projCode .equals("OS")) {
					//Oblique stereographic
					int projKeyIndex = i - 1;
					// Only two values are mapped, both angles in degrees.
					if (projKeyIndex == 0) {
						dValue = com.eldenia.cs.DEG2RAD.Deg2Rad(dValue);
						paramIndex = 0;
					} else if (projKeyIndex == 1) {
						dValue = com.eldenia.cs.DEG2RAD.Deg2Rad(dValue);
						paramIndex = 1;
					}
				}                
				// A value reaches the output only when the repository supplied parameters and its
				// index fits that list. Each entry then pairs a repository parameter with the
				// converted number.
				if (projParameters != null  && paramIndex >= 0 && paramIndex < projParameters.size()) {
					ProjectionParameter projParam = projParameters.get(paramIndex);
					ProjectionParameterValue projectionParameterValue = new ProjectionParameterValue();
					projectionParameterValue.parameter = projParam;
					projectionParameterValue.numberValue = dValue;
					projParametersOut.add(projectionParameterValue);                    
				} 
			}
		}
		return true;
	}

}
