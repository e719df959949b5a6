/*
 * Holds a job's descriptive settings and reads and writes them as a [Jobs] INI section. They go
 * either to the global Job.ini in the settings folder, which records the last job, or to
 * jobinfo.txt inside a job folder. Saving takes the coordinate system and measure units from the
 * ConvertAndFormat singleton rather than from this object's fields. Loading applies defaults,
 * replaces nulls and guarantees a non-empty job name. Both job-info path helpers rename a legacy
 * info.txt to jobinfo.txt when only the old file exists.
 */
package com.eldenia.storage;

import android.util.Log;

import com.eldenia.cs.CSGUID;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import java.io.File;

public class JobSettings
	{

	/**
	 * _address is not set here, so it stays null until setAddress or a load. Any argument may be
	 * null; only a later load replaces nulls.
	 */
	public JobSettings(String jobName, String surveyor, String organization, String comment, String units, CSGUID csid, boolean shouldWriteToText)
		{
		super();
		this._job_name = jobName;
		this._surveyor_name = surveyor;
		this._orgnization_name = organization;
		this._job_comment = comment;
		this._measure_units_name = units;
		this._csid = csid;
		this._shouldStoreToTextFiles=shouldWriteToText;
		this.numberOfSurveyPoints=0;
		this.numberOfDesignPoints=0;
		this.numberOfTSPoints=0;
		this._fileCreationTime="";
		this._fileLastOpenTime="";
		}


	public JobSettings()
		{
		super();
		this._job_name = null;
		this._surveyor_name = "";
		this._orgnization_name = "";
		this._job_comment = "";
		this._measure_units_name = "";
		// An empty coordinate system id is used until a load sets a real one.
		this._csid = new CSGUID("");
		this._shouldStoreToTextFiles=true;
		this.numberOfSurveyPoints=0;
		this.numberOfDesignPoints=0;
		this.numberOfTSPoints=0;
		this._address=null;
		this._fileCreationTime="";
		this._fileLastOpenTime="";
		}


	public String	_job_name;
	public String	_surveyor_name;
	public String	_orgnization_name;
	public String	_job_comment;
	public String	_measure_units_name;
	public CSGUID	_csid;
	public boolean	_shouldStoreToTextFiles;
	public int numberOfSurveyPoints;
	public int numberOfDesignPoints;
	public int numberOfTSPoints;
	public String	_address;
	public String _fileCreationTime;
	public String _fileLastOpenTime;
	

	public static File formSettingsFileName()
		{
		File settingsFolder = FileFunctions.getSettingsFolder();

		if (settingsFolder==null)
			{
			Log.e("JAVAD","JobDB.formSettingsFileName: settingsFolder == null!");
			return null;
			}
		return new File(settingsFolder,"Job.ini");
		}


	public boolean saveSettingsToIniFile()
		{
		File filen24 = JobSettings.formSettingsFileName();
		return this.saveSettingsToFile(filen24);
		}


	public boolean saveSettingsToFile(File filename)
		{
		// The CS value written comes from the app's current coordinate system, not from _csid;
		// MeasureUnits likewise uses the current measure unit, not _measure_units_name.
		String csname = ConvertAndFormat.getInstance().getCWS().csid.toString();

		String string =
				"[Jobs]"
						+ "\n" + "JobName=" + notNullString(this._job_name)
						+ "\n" + "SurveyorName=" + notNullString(this._surveyor_name)
						+ "\n" + "OrganizationName=" + notNullString(this._orgnization_name)
						+ "\n" + "JobComment=" + notNullString(this._job_comment)
						+ "\n" + "CS=" + notNullString(csname)
						+ "\n" + "MeasureUnits=" + notNullString(ConvertAndFormat.getInstance().getMeasureUnit().name)
						+ "\n" + "ShouldStoreToTextFiles=" + (this._shouldStoreToTextFiles?"1":"0")
						+ "\n" + "numberOfSurveyPoints=" + this.numberOfSurveyPoints
						+ "\n" + "numberOfDesignPoints=" + this.numberOfDesignPoints
						+ "\n" + "numberOfTSPoints=" + this.numberOfTSPoints
						+ "\n" + "Address=" + notNullString(this._address)
						+ "\n" + "CreationTime=" + notNullString(this._fileCreationTime)
						+ "\n" + "LastOpenTime=" + notNullString(this._fileLastOpenTime)
						+ "\n\n";

		IniFile iniFile = new IniFile();
		// When there is no file name, nothing is written and the method returns false.
		if (filename==null)
			{
			Log.e("JAVAD","JobDB.saveSettingsToIniFile: filename == null!");
			return false;
			}
		return iniFile.saveIniFile(filename,string);
		}


	public void loadLastJobSettingsFromIniFile()
		{
		File filename = JobSettings.formSettingsFileName();
		this.loadLastJobSettingsFromFile(filename);
		}


	public void loadLastJobSettingsFromFile(File filename)
		{
		IniFile iniFile = new IniFile();
		if (filename != null)
			{
			if (iniFile.readIniFile(filename))
				{
				// The default is the current name, so a file without JobName keeps whatever name
				// the object already holds.
				this._job_name = iniFile.extractIniValue("Jobs","JobName",this._job_name);
				this._surveyor_name = iniFile.extractIniValue("Jobs","SurveyorName","");
				this._orgnization_name = iniFile.extractIniValue("Jobs","OrganizationName","");

				// Missing units and CS fall back to the app's current settings from
				// ConvertAndFormat.
				this._measure_units_name = iniFile.extractIniValue("Jobs","MeasureUnits",ConvertAndFormat.getInstance().getMeasureUnit().name);
				this._csid = new CSGUID(iniFile.extractIniValue("Jobs","CS",ConvertAndFormat.getInstance().getCWS().csid.toString()));
				this._job_comment = iniFile.extractIniValue("Jobs","JobComment","");

				this._shouldStoreToTextFiles=iniFile.extractIniValueBool("Jobs","ShouldStoreToTextFiles",true);

				this.numberOfSurveyPoints=iniFile.extractIniValueInt("Jobs","numberOfSurveyPoints",0);
				this.numberOfDesignPoints=iniFile.extractIniValueInt("Jobs","numberOfDesignPoints",0);
				this.numberOfTSPoints=iniFile.extractIniValueInt("Jobs","numberOfTSPoints",0);
				this._address=iniFile.extractIniValue("Jobs","Address","");
				this._fileCreationTime=iniFile.extractIniValue("Jobs","CreationTime","");
				this._fileLastOpenTime=iniFile.extractIniValue("Jobs","LastOpenTime","");
				}
			}
		else Log.e("JAVAD","JobDB.loadSettingsFromFile: filename == null!");

		// Runs even when the file is missing or unreadable. For example, an empty or absent
		// JobName becomes "job1".
		if (this._job_name == null || this._job_name.length() == 0) this._job_name = "job1";

		// These checks cover nulls left by the seven-argument constructor when no file could be
		// read.
		if (this._surveyor_name == null) this._surveyor_name = "";

		if (this._orgnization_name == null) this._orgnization_name = "";

		if (this._job_comment == null) this._job_comment = "";

		if (this._measure_units_name == null) this._measure_units_name = "";

		if (this._csid == null) this._csid = new CSGUID("");
		}


	public File getJobInfoFileName()
		{
		File jobFolder = FileFunctions.getJobFolder();
		if (jobFolder==null) return null;

		// If only the old info.txt exists, it is renamed, and the rename result is ignored. The
		// new path is returned even when neither file exists, so a later save creates it.
		File oldInfoFile = new File(jobFolder,"info.txt"); // support old name
		File filenew = new File(jobFolder,"jobinfo.txt");
		if (!filenew.exists() && oldInfoFile.exists()) oldInfoFile.renameTo(filenew);
		return filenew;
		}


	public static File getJobInfoFileNameForJob(String job)
		{
		File jobsfolder = FileFunctions.getJobsFolder();
		if (jobsfolder==null) return null;

		File jobfolder = new File(jobsfolder,job);
		// Unlike getJobInfoFileName, this returns null when the named job's folder does not exist.
		if (!jobfolder.exists()) return null;

		File oldfilen = new File(jobfolder,"info.txt"); // support old name
		File filen = new File(jobfolder,"jobinfo.txt");
		if (!filen.exists() && oldfilen.exists()) oldfilen.renameTo(filen);
		return filen;
		}


	/**
	 * Writes to jobinfo.txt in the current job folder, and returns false when there is none.
	 */
	public boolean saveSettingsToJob()
		{
		File filename = this.getJobInfoFileName();
		return this.saveSettingsToFile(filename);
		}


	/**
	 * Unlike notNullStr in JobArchiveSettings, the literal text "null" is kept as is.
	 */
	public static String notNullString(String str)
		{
		if (str==null) return "";
		return str;
		}


	public void setAddress(String address)
		{
		this._address=address;
		}

	}
