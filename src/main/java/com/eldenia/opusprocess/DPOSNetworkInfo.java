/*
 * Keeps a folder of per-network INI files and reads them back as plain records.
 * copyDPOSNetworkFiles first deletes a fixed list of names from both the servers folder and the
 * networks folder. It then writes each built-in network with checkAndWriteDPOSNetworkFile, which
 * creates a file only when it is absent. loadDPOSNetworkInfo parses one file into a
 * DPOSNetworkInfo, and enumerateDPOSNetworks lists the folder and keeps the records that have
 * Network and System values. The writer and the reader share the key names of the [Network] and
 * [Region] sections, so a change to one side must be made on the other as well.
 */
package com.eldenia.opusprocess;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.map.MapRegion;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class DPOSNetworkInfo {
	public String id;
	/**
	 * Filled from the Name key of [Network]. Every string field below is "" rather than null when
	 * its key is absent, because loadDPOSNetworkInfo reads each one with an empty default.
	 */
	public String reading_name; 
	public String country;
	public String network;
	public String system;
	public String backendJustin;
	public String backendGiodis;
	public String backendJustinStage;
	public String backendGiodisStage;
	
	/**
	 * Default point of the network, read from [Region]; it is 0.0 when the key is missing.
	 */
	public double latitude0;
	public double longitude0;
	
	/**
	 * Null unless the file carries a RegionNorth value; see loadDPOSNetworkInfo.
	 */
	public MapRegion region;
	
	/**
	 * Rewrites the built-in network files and returns true whatever the individual deletes and
	 * writes report.
	 */
	public static boolean copyDPOSNetworkFiles()
	{
		// The deletions come first because checkAndWriteDPOSNetworkFile leaves an existing file
		// alone, so without removing the NWK_ files their old contents would survive. Each name is
		// removed from both the servers folder and the networks folder.
		deleteDPOSNetworkFile("USA");
		deleteDPOSNetworkFile("Old USA");
		deleteDPOSNetworkFile("Default USA");
		deleteDPOSNetworkFile("Moscow");
		deleteDPOSNetworkFile("Moscow Giodis");
		deleteDPOSNetworkFile("UralGeoTechnology");
		deleteDPOSNetworkFile("UGT-Holding");
		deleteDPOSNetworkFile("UGT-Holding SPB");
		deleteDPOSNetworkFile("UGT-Holding Ural");
		deleteDPOSNetworkFile("Dagestan");
		deleteDPOSNetworkFile("Israel");
		deleteDPOSNetworkFile("Izrael");
		deleteDPOSNetworkFile("Spain");
		deleteDPOSNetworkFile("Texas");
		deleteDPOSNetworkFile("EUREF");
		deleteDPOSNetworkFile("AUSCORS");
		deleteDPOSNetworkFile("CACS");
		deleteDPOSNetworkFile("IGS");
		
		deleteDPOSNetworkFile("NWK_IGS");
		deleteDPOSNetworkFile("NWK_USA");
		deleteDPOSNetworkFile("NWK_EKA");
		deleteDPOSNetworkFile("NWK_MSK");
		deleteDPOSNetworkFile("NWK_ISR");
		deleteDPOSNetworkFile("NWK_SPA");
		deleteDPOSNetworkFile("NWK_MHC");
		deleteDPOSNetworkFile("NWK_EUR");
		deleteDPOSNetworkFile("NWK_UTX");
		deleteDPOSNetworkFile("NWK_OGN");
		deleteDPOSNetworkFile("NWK_WTN");
		deleteDPOSNetworkFile("NWK_AUC");
		deleteDPOSNetworkFile("NWK_CAC");

		// The arguments are, in order: id, display name, country, system, BackendJustin,
		// BackendGiodis, BackendJustinStage, BackendGiodisStage, latitude, longitude and an
		// optional region. Null backends are not written.
		checkAndWriteDPOSNetworkFile("NWK_IGS", "IGS", "Worldwide",
				"IGS",
				null,
				"cad8b5da-092d-41c5-b318-17db9a0aab70", 
				null,
				"dc7217b9-b006-45d4-b366-355fa47f71bb",
				0.0,
				0.0, null);

		checkAndWriteDPOSNetworkFile("NWK_USA", "USA", "USA",
				"CORS", 
				"5393d88e-a338-4a87-bb68-e0409dfee385", 
				"6300b4d8-724e-44c1-899b-ef48bb5a3665",
				"04fb8319-76cd-42cc-8f26-aed69a8cf4a2", 
				"2af7bcc9-e7fe-4195-9ca2-9cea0fbc5f08",
				37.0,
				-122.0, null);

		checkAndWriteDPOSNetworkFile("NWK_UTX", "Texas", "USA",
				"TEXAS", 
				"cc97b096-52f3-457a-851f-f31c70420796", 
				"551df938-1a42-4485-9f1e-1454c1614b0b", 
				"e682a19d-99e5-458a-9a93-58dfa820bd51", 
				"2ed35960-282c-4a29-8d9d-276242e74aea",
				30.0,
				-100.0,
				new MapRegion(36.5, -106.5, 25.8, -93.5));

		checkAndWriteDPOSNetworkFile("NWK_OGN", "Oregon", "USA",
				"OREGON", 
				"935cfcc7-f925-47dc-9a18-a9851c7421e2", 
				null,
				"e6e4c4d0-fd19-421d-8736-0ee0e01ac710", 
				null,
				44.0,
				-120.0,
				new MapRegion(46.1, -124.3, 42.0, -116.2));
		
		checkAndWriteDPOSNetworkFile("NWK_WTN", "Washington", "USA",
				"WTN", 
				"2f768c1c-acae-49bb-983f-38173abb8dba", 
				null,
				"865b8c39-1a84-4689-93c6-537dadd5d258", 
				null,
				47.0,
				-120.0,
				new MapRegion(49.0, -124.3, 45.0, -116.2));

		checkAndWriteDPOSNetworkFile("NWK_EKA", "UGT-Holding Ural", "Russia",
				"URALGEO", 
				"bae2a00c-a8e7-4dd7-9701-dd5c35df709f", 
				"1ec2db3c-2874-4c73-bd5d-aaa7fe21c765",
				"b4b50551-4a24-4165-a37f-1af82892f412", 
				"535fb550-535e-4d19-b690-c0cd3e0b9c11",
				57.0,
				60.5, null);

		checkAndWriteDPOSNetworkFile("NWK_EKA", "UGT-Holding SPB", "Russia",
				"URALGEO", 
				"bae2a00c-a8e7-4dd7-9701-dd5c35df709f", 
				"1ec2db3c-2874-4c73-bd5d-aaa7fe21c765",
				"b4b50551-4a24-4165-a37f-1af82892f412", 
				"535fb550-535e-4d19-b690-c0cd3e0b9c11",
				60.0,
				30.3, null);

		checkAndWriteDPOSNetworkFile("NWK_MSK", "Moscow", "Russia",
				"MOSCOW", 
				"2661fcc1-def3-41d4-a648-f00d788c8ded", 
				"499cbb20-3086-4265-be8c-53ca24059f21",
				"224f018b-419d-46d2-8e7b-503c3c5c102a", 
				"f8f07db6-13db-4197-ba23-668c60fcad9f",
				55.8,
				37.5, null);

		checkAndWriteDPOSNetworkFile("NWK_MHC", "Dagestan", "Russia",
				"DAG", 
				"484c59da-416d-4d6f-9588-046e89cec290", 
				"034a8d23-6cae-4579-a4b7-13cafb76a3b8",
				"1639d9c3-3528-425f-8786-2bed42173024", 
				"93a57dbc-68c6-4649-bc29-0f32f2a6c574",
				43.0,
				46.0,
				new MapRegion(43.0, 45.0, 41.0, 48.8));

		checkAndWriteDPOSNetworkFile("NWK_EUR", "EUREF", "Europe",
				"EUREF", 
				null, 
				"30c32ff3-46ca-4def-88b1-75c23a2e7dd4",
				null, 
				"2b1433e9-ed27-4887-bc54-077bf065dba0",
				51.0,
				9.0, null);

		checkAndWriteDPOSNetworkFile("NWK_SPA", "Spain", "Spain",
				"SPAIN", 
				"e641ff70-ffae-495d-b338-8c5b782cdcb1", 
				"a908be53-89fc-4939-aeaa-896d0d7a9def",
				"274ab047-4ae7-43d5-926d-b5da1109f9bf", 
				"45c75359-3981-4553-a26e-e63fafb458df",
				40.0,
				-2.5,
				new MapRegion(40.0, -9.0, 36.0, 4.0));

		checkAndWriteDPOSNetworkFile("NWK_ISR", "Israel", "Israel",
				"DPOSISR", 
				"101f5f69-1e12-4ea2-8b72-137dc2a70dd8", 
				"f583ffde-8fb5-4ebe-aeec-206e695f2bb2",
				"4243039b-c36a-491d-9f56-cbdc216a50b0", 
				"5e97d8a2-070e-435d-8258-300f76094cc1",
				31.0,
				35.0, null);

		checkAndWriteDPOSNetworkFile("NWK_AUC", "AUSCORS", "Australia",
				"AUSCORS", 
				"99ebf7b6-c2e7-4fbb-96f6-24ce5540581b", 
				null,
				"1b482617-a27b-4f73-89b0-eb90ea1d13ac", 
				null,
				-35.0,
				149.0,
				null);

		checkAndWriteDPOSNetworkFile("NWK_CAC", "Canada", "Canada",
				"CACS", 
				"d8fea2e5-9d4a-426b-8621-ad102b84ed2e", 
				null,
				"8e7db36b-04fd-4d5b-8d89-fa3d7d43f8c1", 
				null,
				60.0,
				-100.0, null);

		return true;
	}
	
	/**
	 * Removes name.ini from both the servers and the networks folder. Returns true if at least one
	 * file was deleted, and false when neither file existed or both deletes failed.
	 */
	public static boolean deleteDPOSNetworkFile(String name)
	{
		File folderServers = FileFunctions.getDPOSServersFolder();
		File folderNetworks = FileFunctions.getDPOSNetworksFolder();
		
		File filenameServer = new File(folderServers, name+".ini");
		File filenameNetwork = new File(folderNetworks, name+".ini");
		
		boolean toReturn = false;
		
		if(filenameServer.exists())
			toReturn = filenameServer.delete();
		
		// Both deletions run before the results are combined, so a successful server delete never
		// skips the network-file delete.
		boolean results = false;
		if(filenameNetwork.exists())
			results = filenameNetwork.delete();
		
		toReturn = toReturn || results;
		
		return toReturn;
	}
	
	/**
	 * Lists the networks folder and returns each .ini name without its extension, so "NWK_USA.ini"
	 * yields "NWK_USA". These are the ids that loadDPOSNetworkInfo accepts.
	 */
	public static ArrayList<String> enumerateDPOSNetworkNames()
	{
		ArrayList<String> results = new ArrayList<String>();
		File folder = FileFunctions.getDPOSNetworksFolder();
		
		String[] filenames = folder.list(
				new FilenameFilter()
				{

					@Override
					public boolean accept(File dir, String filename) {
						if(filename.endsWith(".ini"))
							return true;
						return false;
					}
					
				});
		
		for(int i = 0; i < filenames.length; ++i)
		{
			results.add(filenames[i].replace(".ini", ""));
		}
		
		return results;
	}
	
	/**
	 * Loads every listed file and keeps only those that loaded and have non-empty Network and
	 * System values. Files that fail either test are dropped without notice.
	 */
	public static ArrayList<DPOSNetworkInfo> enumerateDPOSNetworks()
	{
		ArrayList<DPOSNetworkInfo> toReturn = new ArrayList<DPOSNetworkInfo>();
		
		ArrayList<String> networknames = enumerateDPOSNetworkNames();
		for(String filename : networknames)
		{
			DPOSNetworkInfo info = loadDPOSNetworkInfo(filename);
			// Loading turns missing keys into "", so this test catches a file without a System
			// line; checkAndWriteDPOSNetworkFile omits that line when system is null or empty.
			if(info != null &&
					info.network != null && info.network.length() > 0 &&
					info.system != null && info.system.length() > 0)
				toReturn.add(info);
		}
		
		return toReturn;
	}
	
	/**
	 * Writes networkid.ini only if it does not exist yet, and returns true without touching an
	 * existing file. Otherwise it returns whatever TextFile.saveTextFile reports.
	 */
	public static boolean checkAndWriteDPOSNetworkFile(String networkid, String name, String country, String system, String backendJustin, String backendGiodis, String backendJustinStage, String backendGiodisStage, double latitude0, double longitude0, MapRegion rect)
	{
		File folder = FileFunctions.getDPOSNetworksFolder();
		File filename = new File(folder, networkid+".ini");
		if(!filename.exists())
		{
			// Name, Country and Network are always written. Network holds the file id itself, so a
			// loaded record's network equals its id.
			String line = "[Network]\n"+
					"Name="+name+"\n"+
					"Country="+country+"\n"+
					"Network="+networkid+"\n";
			// Optional keys are left out rather than written empty, and loadDPOSNetworkInfo reads
			// an absent key back as "".
			if(system != null && system.length() > 0)
				line += "System="+system+"\n";
			if(backendJustin != null && backendJustin.length() > 0)
				line += "BackendJustin="+backendJustin+"\n";
			if(backendGiodis != null && backendGiodis.length() > 0)
				line += "BackendGiodis="+backendGiodis+"\n";
			if(backendJustinStage != null && backendJustinStage.length() > 0)
				line += "BackendJustinStage="+backendJustinStage+"\n";
			if(backendGiodisStage != null && backendGiodisStage.length() > 0)
				line += "BackendGiodisStage="+backendGiodisStage+"\n";
			line += "\n";
			
			// Doubles are concatenated with Java's default formatting, so 37.0 and -122.0 become
			// "Latitude0=37.0" and "Longitude0=-122.0".
			line += "[Region]\n" +
					"Latitude0="+latitude0+"\n"+
					"Longitude0="+longitude0+"\n";
			
			// With no region, no Region* keys are written, which makes loadDPOSNetworkInfo set
			// region to null.
			if(rect != null)
			{
				line += "RegionNorth="+rect.north+"\n" +
					  "RegionSouth="+rect.south+"\n" +
					  "RegionWest="+rect.west+"\n" +
					  "RegionEast="+rect.east+"\n";
			}
			line += "\n";
			
			return TextFile.saveTextFile(filename, line);
		}
		return true;
	}
	
	/**
	 * Returns null when networkid.ini is missing or IniFile cannot read it; otherwise it returns a
	 * record whose id is the given name.
	 */
	public static DPOSNetworkInfo loadDPOSNetworkInfo(String networkid)
	{
		File folder = FileFunctions.getDPOSNetworksFolder();
		File filename = new File(folder, networkid+".ini");
		if(!filename.exists())
			return null;
		IniFile inifile = new IniFile();
		if(!inifile.readIniFile(filename))
			return null;
		DPOSNetworkInfo info = new DPOSNetworkInfo();
		info.id = networkid;
		info.reading_name = inifile.extractIniValue("Network", "Name", "");
		info.country = inifile.extractIniValue("Network", "Country", "");
		info.network = inifile.extractIniValue("Network", "Network", "");
		info.system = inifile.extractIniValue("Network", "System", "");
		info.backendJustin = inifile.extractIniValue("Network", "BackendJustin", "");
		info.backendGiodis = inifile.extractIniValue("Network", "BackendGiodis", "");
		info.backendJustinStage = inifile.extractIniValue("Network", "BackendJustinStage", "");
		info.backendGiodisStage = inifile.extractIniValue("Network", "BackendGiodisStage", "");

		info.latitude0 = inifile.extractIniValueDouble("Region", "Latitude0", 0.0);
		info.longitude0 = inifile.extractIniValueDouble("Region", "Longitude0", 0.0);
		
		// -1000.0 marks an absent key, since it lies outside any latitude or longitude range.
		double north = inifile.extractIniValueDouble("Region", "RegionNorth", -1000.0);
		double south = inifile.extractIniValueDouble("Region", "RegionSouth", -1000.0);
		double west = inifile.extractIniValueDouble("Region", "RegionWest", -1000.0);
		double east = inifile.extractIniValueDouble("Region", "RegionEast", -1000.0);
		// Only RegionNorth decides whether a region exists. The values go to MapRegion in the
		// order north, west, south, east, the same argument order the built-in calls in
		// copyDPOSNetworkFiles use.
		if(north > -1000.0)
			info.region = new MapRegion(north, west, south, east);
		else
			info.region = null;

		return info;
	}

}
