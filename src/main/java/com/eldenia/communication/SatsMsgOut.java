/*
 * Keeps which satellite systems to show and stores them as a small INI text file in the settings
 * folder. The constructor loads the file, writing defaults if it is absent, and then forces GPS
 * on. Values are found by plain string search and read as booleans through yesOrNo.
 * outMsgsInvisible turns the enabled flags into a list of message names.
 */
package com.eldenia.communication;

import com.eldenia.utils.FileFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

// Класс отвечает за каналы получения спутникое из данных о спутниках.
public class SatsMsgOut {

	public boolean showGPS;
	public boolean showGLNS;
	public boolean showGAL;
	public boolean showSBAS;
	public boolean showQZSS;
	public boolean showIRNSS;
	public boolean showBeiDou;
	
	public boolean groupBySystems;
	
	public boolean showInvisibleSats;

	public SatsMsgOut() {
		readSatelliteSettings();
		// пока только с GPS сатами работаем
		showGPS = true;
	}

	// получить имя файла настроек спутников
	public File formSatSettingFileName() {
		File root = FileFunctions.getSettingsFolder();
		if (root == null)
			return null;
		return new File(root, "Satellite.ini");
	}

	public boolean saveSatelliteSettings() {
		// Booleans concatenate as "true"/"false", which yesOrNo reads back as true/false.
		String satSettings = "[SATELLITES]\n" + "GPS=" + showGPS + "\nGLONASS=" + showGLNS + "\nGALLILEO=" + showGAL + "\nQZSS=" + showQZSS + "\nBeiDou="
				+ showBeiDou + "\nSBAS=" + showSBAS + "\nIRNSS=" + showIRNSS + "\nInvisible=" + showInvisibleSats + "\nGroupBySystems=" + groupBySystems + "\n\n";

		File file = formSatSettingFileName();
		if (file == null)
			return false;

		boolean result = false;

		FileOutputStream fileStream = null;
		try {
			fileStream = new FileOutputStream(file);
			fileStream.write(satSettings.getBytes());
			fileStream.close();
			fileStream = null;
			
			result = true;
		} catch (Exception e) {
			e.printStackTrace();

			if (fileStream != null) {
			try {
				fileStream.close();
				fileStream = null;
			} catch (IOException e1) {
				e1.printStackTrace();
				}
			}
		}
		return result;
	}

	public boolean readSatelliteSettings() {
		String text = "";
		File file = formSatSettingFileName();

		// With no settings file, the defaults are set and written out, and the method returns
		// false.
		if (file == null || !file.exists() || file.isDirectory()) {
			 showGPS = true;
			 showGLNS = true;
			 showGAL = false;
			 showQZSS = false;
			 showSBAS = false;
			 showBeiDou = false;
			 showIRNSS = false;
			 showInvisibleSats = false;
			 groupBySystems = true;
			 saveSatelliteSettings();
			return false;
		}

		FileInputStream is = null;
		boolean result = false;
		try {
			is = new FileInputStream(file);
			text = convertStreamToString(is);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// закрываем поток
		if (is != null) {
			try {
				is.close();
				is = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// On a read failure the fields keep their previous values; in the constructor those are
		// false, apart from showGPS, which is then set.
		if (!result)
			return false;

		// читаем представленный в виде строки .ini.файл для получения нужных данных
		String szValue;
		// The fallback is "yes", so a key missing from an existing file reads as true, unlike the
		// no-file defaults where Galileo and the others are off.
		szValue = extractIniValue(text, "SATELLITES", "GPS", "yes");
		 showGPS = yesOrNo(szValue);

		szValue = extractIniValue(text, "SATELLITES", "GLONASS", "yes");
		 showGLNS = yesOrNo(szValue);

		szValue = extractIniValue(text, "SATELLITES", "GALLILEO", "yes");
		 showGAL = yesOrNo(szValue);

		szValue = extractIniValue(text, "SATELLITES", "QZSS", "yes");
		 showQZSS = yesOrNo(szValue);

		szValue = extractIniValue(text, "SATELLITES", "BeiDou", "yes");
		 showBeiDou = yesOrNo(szValue);

		szValue = extractIniValue(text, "SATELLITES", "SBAS", "yes");
		 showSBAS = yesOrNo(szValue);
		 
		szValue = extractIniValue(text, "SATELLITES", "IRNSS", "yes");
		 showIRNSS = yesOrNo(szValue);
		 
		szValue = extractIniValue(text, "SATELLITES", "Invisible", "yes");
		 showInvisibleSats = yesOrNo(szValue);
		 
		 szValue = extractIniValue(text, "SATELLITES", "GroupBySystems", "yes");
		 groupBySystems = yesOrNo(szValue);

		return true;
	}

	public String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			// readLine drops any "\r", so every line ends in "\n" and extractIniValue's "\n"
			// search also works on CRLF files.
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	public String extractIniValue(String data, String section, String param, String dflt) {
		
		int iPosSection = data.indexOf("[" + section + "]");
		if (iPosSection == -1)
			return dflt;
		// The search is not limited to the section: it takes the first "param=" text anywhere
		// after the header.
		int iPosParam = data.indexOf(param + "=", iPosSection);
		if (iPosParam == -1)
			return dflt;
		// Skips the key and '=': for "GPS=true\n" the value is "true"; surrounding spaces are not
		// trimmed.
		iPosParam += param.length() + 1;
		int iPosEnd = data.indexOf("\n", iPosParam);
		if (iPosEnd == -1)
			return data.substring(iPosParam); // читаем до конца всей строки
		return data.substring(iPosParam, iPosEnd); // читаем до конца строки
	}

	/**
	 * The match is exact and case-sensitive, so "True", "1" or "yes " give false.
	 */
	public boolean yesOrNo(String szValue) {
		if (szValue.equals("yes"))
			return true;
		if (szValue.equals("y"))
			return true;
		if (szValue.equals("YES"))
			return true;
		if (szValue.equals("Y"))
			return true;
		if (szValue.equals("true"))
			return true;
		if (szValue.equals("TRUE"))
			return true;
		return false;
	}

	public String[] outMsgsInvisible(){
		ArrayList<String> lstr = new ArrayList<String>();
		// Gives an empty array unless invisible satellites are shown; when they are, it also
		// switches showGPS on as a side effect.
		if(showInvisibleSats){
			if (!showGPS) // спутники GPS включаются всегда
				showGPS = true;
			lstr.add("jps/gs");
			if (showGLNS) {
				lstr.add("jps/ns");
			}
			if (showGAL) {
				lstr.add("jps/es");
			}
			if (showSBAS) {
				lstr.add("jps/ws");
			}
			if (showQZSS) {
				lstr.add("jps/qs");					
			}
			if (showIRNSS) {
				lstr.add("jps/is");
			}
		}
		// toArray with a zero-length array returns a new array of the list's size.
		String[] alstr = new String[0];
		alstr = lstr.toArray(alstr);
		return alstr;
	}


}
