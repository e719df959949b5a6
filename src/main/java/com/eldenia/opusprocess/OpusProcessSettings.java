/*
 * Holds the options for one processing submission: the raw file, email, antenna data, output
 * format, process mode and OPUS-DB project ID.
 */
package com.eldenia.opusprocess;

import java.io.File;

public class OpusProcessSettings {
	public static enum Format {STANDARD, STANDARDXML, EXTENDED};
	public static enum ProcessMode {UNCHANGED, STATIC, KINEMATIC};
	
	public File file;
	public boolean isRapidStatic = true;
	public String email;
	//OPUS specific
	public String antennaID;
	public String antennaHeight;
	public Format outformat = Format.STANDARD;
	public ProcessMode processMode = ProcessMode.UNCHANGED;
	public String OPID;
	
	//OPUS-DB specific
	public String projectID;
}
