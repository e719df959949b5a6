/*
 * Keeps the job archive folder choice and cloud storage account preferences, and persists them in
 * JobArchive.ini in the settings folder. The constructor loads the file, then hands the archive
 * folder to FileFunctions, or null when archiving is off. Every setter changes fields and then
 * rewrites the whole file, so the file always mirrors the object. Saving builds all four INI
 * sections as one string; loading reads each key back with a default, and leaves the fields
 * untouched when the file is missing or unreadable.
 */
package com.eldenia.storage;

import android.util.Log;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import java.io.File;

public class JobArchiveSettings
	{

	public boolean _shouldArchiveJobs=false;
	public File	_archiveJobFolder=null;
	
	public boolean	_useDropBox=false;
	public String	_dropBoxToken="";
	public String	_dropBoxUserId="";
	public String	_dropBoxUserName="";
	
	public boolean	_useGoogleDrive=false;
	public String	_googleDriveAccount="";
	
	public boolean	_useOneDrive=false;
	public String	_oneDriveToken="";
	public String	_oneDriveServiceRoot="";
	public boolean	_oneDriveIsExpired=true;
	public String	_oneDriveAccount="";
	
	

	public JobArchiveSettings()
		{
		super();
		// Loading must come first so that the folder handed to FileFunctions reflects the saved
		// state; if nothing can be read, the field defaults (false, null) clear the archive
		// folder.
		this.loadJobArchiveSettingsFromFile();
		if (this._shouldArchiveJobs) FileFunctions.setArchiveFolder(this._archiveJobFolder);
		else FileFunctions.setArchiveFolder(null);
		}


	public static File getJobArchiveFileName()
		{
		File settingsFolder=FileFunctions.getSettingsFolder();
		// Null means no settings folder is available; saving then returns false and loading only
		// logs an error.
		if (settingsFolder==null) return null;
		return new File(settingsFolder,"JobArchive.ini");
		}


	public boolean saveJobArchiveSettingsToFile()
		{
		File filename = JobArchiveSettings.getJobArchiveFileName();
		// Booleans are written as "1"/"0". A null folder is written as an empty value, which
		// loading turns back into null. Every string goes through notNullStr, so a null field
		// never appears on disk as the text "null".
		String string =
				"[JobArchive]\n"
						+ "ShouldArchive=" + (this._shouldArchiveJobs?"1":"0") + "\n"
						+ "ArchiveJobFolder=" + (this._archiveJobFolder!=null ? this._archiveJobFolder.getAbsolutePath() : "") + "\n"
						+ "\n"
						+ "[DropBox]\n"
						+ "UseDropBox=" + (this._useDropBox ? "1":"0") + "\n"
						+ "DropBoxToken=" + notNullStr(this._dropBoxToken) + "\n"
						+ "DropBoxUserId=" + notNullStr(this._dropBoxUserId) + "\n"
						+ "DropBoxUserName=" + notNullStr(this._dropBoxUserName) + "\n"
						+ "\n"
						+ "[GoogleDrive]\n"
						+ "UseGoogleDrive=" + (this._useGoogleDrive ? "1":"0") + "\n"
						+ "GoogleDriveAccount=" + notNullStr(this._googleDriveAccount) + "\n"
						+ "\n"
        				+ "[OneDrive]\n"
        				+ "UseOneDrive=" + (this._useOneDrive ? "1":"0") + "\n"
        				+ "OneDriveToken=" + notNullStr(this._oneDriveToken) + "\n"
        				+ "OneDriveServiceRoot=" + notNullStr(this._oneDriveServiceRoot) + "\n"
        				+ "OneDriveIsExpired=" + (this._oneDriveIsExpired ? "1":"0") + "\n"
        				+ "OneDriveAccount=" + notNullStr(this._oneDriveAccount) + "\n"
						+ "\n";
		IniFile iniFile = new IniFile();
		// The content string is built before this check, but nothing is written when there is no
		// file name.
		if (filename==null)
			{
			Log.e("JAVAD","JobDB.saveJobArchiveSettingsToFile: filename == null!");
			return false;
			}
		// The result of IniFile.saveIniFile is passed straight back as this method's result.
		return iniFile.saveIniFile(filename,string);
		}

	/**
	 * Maps both null and the literal text "null" to an empty string. For example, a null token
	 * saves as "DropBoxToken=" and loads back as "".
	 */
	public String notNullStr(String m)
		{
		if (m==null) return "";
		if (m.equals("null")) return "";
		return m;
		}
	
	public void loadJobArchiveSettingsFromFile()
		{
		IniFile iniFile = new IniFile();
		File filename = JobArchiveSettings.getJobArchiveFileName();
		if (filename != null)
			{
			// When the read fails, every field keeps its current value rather than being reset.
			if (iniFile.readIniFile(filename))
				{
				this._shouldArchiveJobs=iniFile.extractIniValueBool("JobArchive","ShouldArchive",false);
				String temp = iniFile.extractIniValue("JobArchive","ArchiveJobFolder","");
				// A missing or empty path yields a null folder, matching how save writes a null
				// folder.
				this._archiveJobFolder = (temp!=null && temp.length()>0 ? new File(temp) : null);

				this._useDropBox=iniFile.extractIniValueBool("DropBox","UseDropBox",false);
				this._dropBoxToken=notNullStr(iniFile.extractIniValue("DropBox","DropBoxToken",""));
				this._dropBoxUserId=notNullStr(iniFile.extractIniValue("DropBox","DropBoxUserId",""));
				this._dropBoxUserName=notNullStr(iniFile.extractIniValue("DropBox","DropBoxUserName",""));

				this._useGoogleDrive=iniFile.extractIniValueBool("GoogleDrive","UseGoogleDrive",false);
				this._googleDriveAccount=notNullStr(iniFile.extractIniValue("GoogleDrive","GoogleDriveAccount",""));

				this._useOneDrive=iniFile.extractIniValueBool("OneDrive","UseOneDrive",false);
				this._oneDriveToken=notNullStr(iniFile.extractIniValue("OneDrive","OneDriveToken",""));
				this._oneDriveServiceRoot=notNullStr(iniFile.extractIniValue("OneDrive","OneDriveServiceRoot",""));
				// Defaults to true, so a file without this key treats the OneDrive token as
				// expired.
				this._oneDriveIsExpired=iniFile.extractIniValueBool("OneDrive","OneDriveIsExpired",true);
				this._oneDriveAccount=notNullStr(iniFile.extractIniValue("OneDrive","OneDriveAccount",""));
				}
			}
		else Log.e("JAVAD","JobDB.loadJobArchiveSettingsFromFile: filename == null!");
		}

	
	public boolean shouldArchiveJobs()
		{
		return _shouldArchiveJobs;
		}

	
	public File archiveJobFolder()
		{
		return _archiveJobFolder;
		}

	
	/**
	 * Applies the same archive folder rule as the constructor and returns whether the save
	 * succeeded.
	 */
	public boolean setArchiveJobFolder(boolean shouldArchive, File archiveJobFolder)
		{
		this._shouldArchiveJobs = shouldArchive;
		this._archiveJobFolder = archiveJobFolder;
		if (shouldArchive) FileFunctions.setArchiveFolder(archiveJobFolder);
		else FileFunctions.setArchiveFolder(null);
		return this.saveJobArchiveSettingsToFile();
		}

	
	public boolean shouldUseDropBox()
		{
		return _useDropBox;
		}

	
	/**
	 * This setter and the ones after it ignore the save result, so a failed write leaves memory
	 * and file out of step until the next successful save.
	 */
	public void setUseDropBox(boolean shouldUseDropBox)
		{
		this._useDropBox = shouldUseDropBox;
		this.saveJobArchiveSettingsToFile();
		}

	
	/**
	 * Values are stored as given, even null; the save writes nulls as empty values, so after a
	 * reload they come back as "".
	 */
	public void setDropBoxToken(String dropBoxToken, String dropBoxUserId, String dropBoxUserName)
		{
		this._dropBoxToken = dropBoxToken;
		this._dropBoxUserId = dropBoxUserId;
		this._dropBoxUserName= dropBoxUserName;
		this.saveJobArchiveSettingsToFile();
		}

	public String getDropBoxToken()
		{
		return this._dropBoxToken;
		}

	public String getDropBoxUserName()
		{
		return this._dropBoxUserName;
		}


	public boolean shouldUseGoogleDrive()
		{
		return this._useGoogleDrive;
		}


	public void setUseGoogleDrive(boolean useGoogleDrive)
		{
		this._useGoogleDrive=useGoogleDrive;
		this.saveJobArchiveSettingsToFile();
		}

	
	public void setGoogleDriveAccount(String googleDriveAccount)
		{
		this._googleDriveAccount=googleDriveAccount;
		this.saveJobArchiveSettingsToFile();
		}

	
	public String getGoogleDriveAccount()
		{
		return this._googleDriveAccount;
		}

	
	public boolean shouldUseOneDrive()
		{
		return this._useOneDrive;
		}


	public void setUseOneDrive(boolean useOneDrive)
		{
		this._useOneDrive=useOneDrive;
		this.saveJobArchiveSettingsToFile();
		}


	/**
	 * All four OneDrive values change together and are saved in a single write.
	 */
	public void setOneDriveAccount(String oneDriveToken, String oneDriveServiceRoot, boolean oneDriveIsExpired, String oneDriveAccount)
		{
		this._oneDriveToken=oneDriveToken;
		this._oneDriveAccount=oneDriveAccount;
		this._oneDriveServiceRoot=oneDriveServiceRoot;
		this._oneDriveIsExpired=oneDriveIsExpired;
		this.saveJobArchiveSettingsToFile();
		}


	public String getOneDriveToken()
		{
		return this._oneDriveToken;
		}


	public String getOneDriveServiceRoot()
		{
		return this._oneDriveServiceRoot;
		}


	public boolean getOneDriveIsExpired()
		{
		return this._oneDriveIsExpired;
		}


	public String getOneDriveAccount()
		{
		return this._oneDriveAccount;
		}
	
	}
