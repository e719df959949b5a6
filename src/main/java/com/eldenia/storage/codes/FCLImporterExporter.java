/*
 * Reads and writes feature codes as five comma-separated fields per line: name cut to 19
 * characters, a Y/N polyline flag, a Y/N 3D polyline flag, layer cut to 39 characters, and
 * comment. Export writes each code through writeFeature and reports progress to the listener.
 * Import counts lines first to scale progress, then parses each line with parseCode and appends
 * codes whose name is not yet in the list, returning false if any line was rejected.
 */
package com.eldenia.storage.codes;

import android.annotation.TargetApi;
import android.os.Build;

import com.eldenia.storage.FeatureCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class FCLImporterExporter {
	
	public boolean doExport(ArrayList<FeatureCode> codes, File exportFile,
								CodeImportExportListener listener) {
		
		if (codes == null)
			return false;
		FileWriter fw = null;
		double lastNum = 0;
		try {
			fw = new FileWriter(exportFile);
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		int i = 0;
		while(i < codes.size()) {
			if (!writeFeature(codes.get(i), fw)) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}
			if (listener != null && listener.isCanceled())
				break;
			else {
				// Updates go out only after a rise of more than one point. A cancel stops after
				// the current code is written, and the method still returns true.
				double num = 100*(double)i/(codes.size());
				if (num - lastNum > 1) {
    				if (listener != null)
    					listener.updatePercent(num);
					lastNum = num;
				}
			}
			i++;
		}
		try {
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean writeFeature(FeatureCode code, OutputStreamWriter fw) {
		boolean errFlag = false;
		try {
			String name = code.name;
			if (name == null) name = "";
			// Names longer than 19 characters are cut, so two long names sharing their first 19
			// characters export identically, and the second is rejected as a duplicate on import.
			if (name.length() > 19) name = name.substring(0, 19);
			fw.write(name);
			fw.write(",");
			
			// Both flags are written as the letters Y or N.
			fw.write(code.isPolyline ? "Y" : "N");
			fw.write(",");
			
			fw.write(!code.isPolyline3D ? "N" : "Y");
			fw.write(",");
			
			String layer = code.layer;
			if (layer == null) layer = "";
			if (layer.length() > 39) layer = layer.substring(0, 39);
			fw.write(layer);
			fw.write(",");
			
			String comment = code.comment;
			if (comment == null) comment = "";
			// The comment is written last with no length limit; parseCode keeps any commas in it
			// because it splits into at most five fields.
			fw.write(comment);
			fw.write("\n");
		} catch (IOException e) {
			e.printStackTrace();
			errFlag = true;
		}
		return !errFlag;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public int countNumberOfLines(File importFile, CodeImportExportListener listener) {
		int lineCount = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(importFile));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (listener != null && listener.isCanceled())
					break;
				lineCount++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (reader != null) try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lineCount;
	}
	
	public boolean doImport(File importFile, ArrayList<FeatureCode> existedFileCodes,
								CodeImportExportListener listener) {
		if (existedFileCodes == null)
			return false;
		// The count serves only as the progress denominator and to reject an empty file.
		int count = countNumberOfLines(importFile, listener);
        if (listener != null && listener.isCanceled())
			return false;
		if (count == 0)
			return false;
		boolean result = true;
		BufferedReader in = null;
		try {
			// fails early if the file cannot be opened
			new FileReader(importFile).close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		try {
			in = new BufferedReader(new FileReader(importFile));
			double lastNum = 0;
			int i = 0;
			String line = null;
			while ((line = in.readLine()) != null) {
				FeatureCode newCode = parseCode(line);
				if (newCode != null && isCodeExist(existedFileCodes, newCode) == false)
					existedFileCodes.add(newCode);
				else
					result = false;
				
				i++;
				if (listener != null && listener.isCanceled())
					break;
				
				double num = 100*(double)i/(count);
				if ((num - lastNum) > 1.0) {
					if (listener != null)
						listener.updatePercent(num);
					lastNum = num;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		if (in != null) try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public FeatureCode parseCode(String line) {
		if (line == null || line.length() == 0)
			return null;
		FeatureCode newCode = null;
		// The limit of 5 keeps any further commas inside the comment field.
		String[] fields = line.split("\\,", 5);
		if (fields.length > 0) {
			newCode = new FeatureCode(fields[0]);
			if (fields.length > 1)
				newCode.isPolyline = fields[1].toUpperCase().equals("Y");
			if (fields.length > 2)
				newCode.isPolyline3D = fields[2].toUpperCase().equals("Y");
			if (fields.length > 3)
				newCode.layer = fields[3];
			if (fields.length > 4)
				newCode.comment = fields[4].trim();
		}
		return newCode;
	}

	public boolean isCodeExist(ArrayList<FeatureCode> codes, FeatureCode item) {
		
		for (FeatureCode cItem : codes) {
			// Duplicates are decided by a case-sensitive name match, and the first match ends the
			// scan.
			if (cItem.name.equals(item.name))
				return true;
		}
		return false;

	}

}
