/*
 * Keeps one shared list of antenna parameter records that every lookup and listing reads. The
 * constructor fills it in a fixed order: built-in entries first, then entries read from .ini files
 * in the antenna folder, then built-in hidden entries. Each insert goes through
 * addOrReplaceAntenna, so a later entry with the same normalized id replaces an earlier one in
 * place. Short ids are normalized the same way on insert and on lookup, so either form finds the
 * record. The list is static, so freeInstance drops only the instance, and the next instance
 * reloads into the same list.
 */
package com.eldenia.antenna;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.internationalization.T;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Singleton class representing antenna database.
 */
public class AntennaDB extends T {
	/**
	 * Created lazily by getInstance, and cleared by freeInstance without touching _antennas.
	 */
	public static volatile AntennaDB _instance=null;
	/**
	 * Static and shared by all instances; the add methods replace entries with the same id, so
	 * reloading does not grow it with duplicates.
	 */
	public static ArrayList<AntennaParameters> _antennas = new ArrayList<AntennaParameters>();
	
	/**
	 * Copies the field into a local so the null check and the return read one value;
	 * synchronization keeps two callers from building two instances.
	 */
	public static synchronized AntennaDB getInstance(){
		 AntennaDB antennaDB=_instance;
		if(antennaDB == null)
			_instance = antennaDB = new AntennaDB();
		
		return antennaDB;
	}
	
	public static synchronized void freeInstance(){
		_instance = null;
	}
	
	/**
	 * Constructing an instance triggers a full load, so getInstance after freeInstance rereads the
	 * antenna folder.
	 */
	public AntennaDB(){
	    super("antenna");

	    loadAntennas();
	}
	
	/**
	 * Returns the stored record itself, not a clone, so changes a caller makes to it show up in
	 * later lookups; returns null for null, empty or unknown ids.
	 */
	public AntennaParameters getParametersForAntenna(String antennaID){
		
		if(antennaID==null || antennaID.length()==0)
			return null;
		
		// Short ids are padded to 16 characters and get the "NONE" radome suffix
		if(antennaID.length() < 20 && antennaID.length() > 10){
			// Ids of 11 to 19 characters are padded to 16 and then get "NONE", e.g. "JAVGRANT_G3"
			// becomes "JAVGRANT_G3     NONE"; ids of 10 or fewer characters, or 20 or more, are
			// compared unchanged.
			while(antennaID.length() < 16)
				antennaID += " ";
			antennaID += "NONE";
		}
		
		for(AntennaParameters params : _antennas){
			if(params.id.equals(antennaID))
				return params;
		}
		
		return null;
	}
	
	/**
	 * Both this and getAntennaNames walk the same list with the same visibility filter, so index i
	 * of each array refers to the same antenna if the list is not changed between the calls.
	 */
	public String[] getAntennaIds(){
		ArrayList<String> ids = new ArrayList<String>();
		for(AntennaParameters params : _antennas){
			if(params.isInvisible==false)
				ids.add(params.id);
		}
		return ids.toArray(new String[0]);
	}

	public String[] getAntennaNames(){
		ArrayList<String> names = new ArrayList<String>();
		for(AntennaParameters params : _antennas){
			if(params.isInvisible==false)
				names.add(params.name);
		}
		return names.toArray(new String[0]);
	}

	/**
	 * The order matters: files can override built-in visible entries with the same id, while the
	 * hidden entries added last override any file entry sharing their ids.
	 */
	public void loadAntennas(){
		File antennasFolder = FileFunctions.getAntennaFolder();
		
		addStandartAntennas();
		addAntennasFromFolder(antennasFolder);
		addInvisibleAntennas();
	}
	
	public void addAntennasFromFolder(File folder){
	    if(_antennas ==null)
	            _antennas = new ArrayList<AntennaParameters>();
		
		if(folder==null||folder.exists()==false)
			return;
		
		FilenameFilter filter = new FilenameFilter(){

			@Override
			public boolean accept(File dir, String name) {
				// The match is case-sensitive, so a name ending in ".INI" is not read.
				return name.endsWith(".ini");
			}
		};
		File[] files = folder.listFiles(filter);
		if(files==null||files.length==0)
			return;
		
		for(File file:files){
		    IniFile ini=new IniFile();
		    if(ini.readIniFile(file)){
                AntennaParameters params = new AntennaParameters();

                String id = ini.extractIniValue("ANTENNA", "Id", "");
                params.name = ini.extractIniValue("ANTENNA", "Name", "");
                // Files without a non-empty Id or Name are skipped entirely; other missing keys
                // fall back to defaults.
                if(id==null || id.length() <= 0 || params.name==null || params.name.length() <= 0)
                        continue;
                params.id = id;
                params.shortName = ini.extractIniValue("ANTENNA", "ShortName", "");
                if(params.shortName==null ||params.shortName.length()==0)
                    params.shortName=params.name;
                    
                // Values in the file are in millimeters
                params.manufacturer = ini.extractIniValue("ANTENNA", "Manufacturer", "");
                // Stored in meters; for example R=69.5 in the file becomes 0.0695, and a missing
                // key gives 0.
                params.R = ini.extractIniValueDouble("ANTENNA", "R", 0.0)/1000.0;
                params.mph = ini.extractIniValueDouble("ANTENNA", "MPH",0.0)/1000.0;
                params.verticalOffset = ini.extractIniValueDouble("ANTENNA", "verticalOffset",0.0)/1000.0;
                params.dN = ini.extractIniValueDouble("ANTENNA", "dN",0.0)/1000.0;
                params.dE = ini.extractIniValueDouble("ANTENNA", "dE",0.0)/1000.0;
                params.dH = ini.extractIniValueDouble("ANTENNA", "dH",0.0)/1000.0;
                params.isInternal = ini.extractIniValueBool("ANTENNA", "isInternal",false);
                // Description is not read here, so entries loaded from files keep a null
                // description.
                params.isUserDefined = true;
                params.isInvisible = false;
                
                addOrReplaceAntenna(params);
		    }
		}
	}
	
	/**
	 * Produces text in the [ANTENNA] layout that addAntennasFromFolder reads, multiplying lengths
	 * back by 1000; isUserDefined and isInvisible are not written.
	 */
	public static String antennaToString(AntennaParameters params){
		if(params==null)
			return "";
		
		String s="";
		s += "[ANTENNA]\n";
		s += "Id=" + params.id + "\n";
		s += "Name=" + params.name + "\n";
		s += "ShortName=" + params.shortName + "\n";
		s += "Manufacturer=" + params.manufacturer + "\n";
		s += "Description=" + params.description + "\n";
		s += "R=" + params.R*1000.0 + "\n";
		s += "MPH=" + params.mph*1000.0 + "\n";
		s += "verticalOffset=" + params.verticalOffset*1000.0 + "\n";
		s += "dN=" + params.dN*1000.0 + "\n";
		s += "dE=" + params.dE*1000.0 + "\n";
		s += "dH=" + params.dH*1000.0 + "\n";
		s += "isInternal=" + params.isInternal + "\n";
		s += "\n";
		return s;
	}
	
	/**
	 * Built-in lengths are already in meters, unlike file values, so no division is applied.
	 */
	public void addStandartAntennas(){
		if(_antennas==null)
			_antennas = new ArrayList<AntennaParameters>();
		
		AntennaParameters params = new AntennaParameters();
		
		params.id="JAV_TRIUMPH-1   NONE";
		params.name=__("Triumph-1 internal");
		params.shortName=__("Triumph-1");
		params.manufacturer="JAVAD GNSS";
		params.dN=0.0023799999999999997; params.dE=+1.03e-3; params.dH=0.09204999999999999;
		params.R=+88.75e-3;
		params.mph=+55.00e-3;
		params.verticalOffset=+182.00e-3;
		params.isInternal=true;
		params.isUserDefined=false;
		params.isInvisible=false;

		addOrReplaceAntenna(params);		
		
		params = new AntennaParameters();
		params.id="JAVTRIUMPH_2A   NONE";
		params.name=__("Triumph-2 internal");
		params.shortName=__("Triumph-2A");
		params.manufacturer="JAVAD GNSS";
		params.dN=2.8e-3; params.dE=-0.5e-3; params.dH=+50.25e-3;
		params.R=+66.00e-3;
		params.mph=+10.00e-3;
		params.verticalOffset=+25.00e-3;
		params.isInternal=true;
		params.isUserDefined=false;
		params.isInvisible=false;
		
		addOrReplaceAntenna(params);		
		

		params = new AntennaParameters();
		params.id="JAVTRIUMPH_3A   NONE";
		params.name=__("Triumph-3 internal");
		params.shortName=__("Triumph-3A");
		params.manufacturer="JAVAD GNSS";
		params.dN=-0.7e-3; params.dE=1.5e-3; params.dH=0.07479999999999999;
		params.R=+82.3e-3;
		params.mph=+0.04e-3;
		params.verticalOffset=+25.4e-3;
		params.isInternal=true;
		params.isUserDefined=false;
		params.isInvisible=false;
				
		addOrReplaceAntenna(params);		

		params = new AntennaParameters();
		params.id="JAVGISMORE      NONE";
		params.name=__("GisMore internal");
		params.shortName=__("GisMore");
		params.manufacturer="JAVAD GNSS";
		params.dN=-5.3e-3; params.dE=+5.8e-3; params.dH=+66.8e-3;
		params.R=+56.0e-3;
		params.mph=+35.5e-3;
		params.verticalOffset=+0e-3;
		params.isInternal=true;
		params.isUserDefined=false;
		params.isInvisible=false;

		addOrReplaceAntenna(params);		
		
		params = new AntennaParameters();
		params.id="JAVGRANT_G3     NONE";
		params.name=__("Grant external");
		params.shortName=__("GrantG3");
		params.manufacturer="JAVAD GNSS";
		params.dN=+0.76e-3; params.dE=-0.73e-3; params.dH=0.047439999999999996;
		params.R=+69.50e-3;
		params.mph=+32.50e-3;
		params.verticalOffset=0e-3;
		params.isInternal=false;
		params.isUserDefined=false;
		params.isInvisible=false;

		addOrReplaceAntenna(params);		
     
		
	}
	
	/**
	 * These entries are excluded from getAntennaIds and getAntennaNames but are still returned by
	 * getParametersForAntenna.
	 */
	public void addInvisibleAntennas(){
		// Triumph-LS external antenna --------
		AntennaParameters params = new AntennaParameters();
		params.id="JAVTRIUMPH_LSA  NONE";
		params.name=__("Triumph LS");
		params.shortName=__("TLS");
		params.manufacturer="JAVAD GNSS";
		params.dN=-0.43e-3; params.dE=+0.66e-3; params.dH=+114.44e-3;
		params.R=+82.5e-3;
		params.mph=+0.5e-3;
		params.verticalOffset=+25.4e-3;
		params.isInternal=false;
		params.isUserDefined=false;
		params.isInvisible=true;
		
		addOrReplaceAntenna(params);		
		
		params = new AntennaParameters();
		params.id="JAVGRANT_G5T    NONE";
		params.name=__("GrantG5T");
		params.shortName=__("GrantG5T");
		params.manufacturer="JAVAD GNSS";
		params.dN=+3.1e-3; params.dE=+1.7e-3; params.dH=+50.2e-3;
		params.R=+69.50e-3;
		params.mph=+32.50e-3;
		params.verticalOffset=0e-3;
		params.isInternal=false;
		params.isUserDefined=false;
		params.isInvisible=true;
		
		addOrReplaceAntenna(params);		
		
		params = new AntennaParameters();
		// Exactly 20 characters, so the id is kept unchanged.
		params.id="JAVGRANT_G5T+GP JVGR";
		params.name=__("GrantG5 GP+JVGR");
		params.shortName=__("GrantG5GPJVGR");
		params.manufacturer="JAVAD GNSS";
		params.dN=+2.8e-3; params.dE=+0.5e-3; params.dH=+40.2e-3;
		params.R=+69.50e-3;
		params.mph=+32.50e-3;
		params.verticalOffset=0e-3;
		params.isInternal=false;
		params.isUserDefined=false;
		params.isInvisible=true;
		
		addOrReplaceAntenna(params);		
	}
	
	/**
	 * Normalizes params.id in place, so the caller's object ends up holding the padded id; params
	 * and its id must be non-null. If _antennas is null the record is not stored.
	 */
	public void addOrReplaceAntenna(AntennaParameters params){
		if(_antennas==null)
			return;

		if(params.id.length() < 20 && params.id.length() > 10){
			while(params.id.length() < 16)
				params.id += " ";
			params.id += "NONE";
		}
		
		int ind=-1;
		for(int i=0; i<_antennas.size(); i++){
			if(_antennas.get(i).id.equals(params.id)){
				ind=i;
				break;
			}
		}
		
		// A new id is appended at the end, while a known id keeps its list position, which keeps
		// the visible-id and name order stable across reloads.
		if(ind==-1)
			_antennas.add(params);
		else
			_antennas.set(ind,  params);
	}
	
	
}
