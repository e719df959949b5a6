/*
 * Stores PelteTro device registrations in PelteTroDevices.ini in the settings folder, one section
 * per device named [1], [2], and so on. A single shared instance comes from getInstance, and its
 * constructor loads the file into _registrations. The add, remove and update methods change that
 * list and then rewrite the whole file through saveDataBase. Callers release the instance with
 * freeInstance after use, so the next getInstance reads the file again.
 */
package com.eldenia.peltetro;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps PelteTro device registrations in an INI file in the settings folder, one numbered section per
 * device, starting at 1.
 */
public class PelteTroDeviceDataBase {

	public ArrayList<PelteTroDevice> _registrations;

	/**
	 * Shared instance, created on first getInstance and cleared by freeInstance.
	 */
	public static volatile PelteTroDeviceDataBase _instance;
	

	public static synchronized PelteTroDeviceDataBase getInstance()
	{
		if(_instance==null)
			_instance= new PelteTroDeviceDataBase();
		return _instance;
	}

	/**
	 * After this, the next getInstance builds a new object from the file, so list changes that
	 * were never saved are lost.
	 */
	public static synchronized void freeInstance()
	{
		_instance=null;
	}
	
	public PelteTroDeviceDataBase()
	{
		readDataBase();
	}
	
	public void readDataBase()
	{
		// The list is reset before any early return, so a missing or unreadable file leaves an
		// empty list rather than null.
		_registrations=new ArrayList<PelteTroDevice>();
		
		File file=getPelteTroRegistrationDataBaseFileName();
		
		if(!file.exists())
			return;
		
		
		IniFile ifile=new IniFile();
		if(!ifile.readIniFile(file))
			return;
		
		// Sections are read in order from 1 to 999 and loading stops at the first one whose Idd is
		// empty; missing keys default to "". If the file has sections 1, 2 and 4, only 1 and 2 are
		// loaded.
		for(int i=1;i<1000;i++)
		{
			PelteTroDevice pelteTroDevice=new PelteTroDevice();

			pelteTroDevice.Idd=ifile.extractIniValue(""+i, "Idd", "");
			pelteTroDevice.Model=ifile.extractIniValue(""+i, "Model", "");
			pelteTroDevice.SN=ifile.extractIniValue(""+i, "SN", "");
			pelteTroDevice.tenateID=ifile.extractIniValue(""+i, "TenateId", "");
			pelteTroDevice.accessToken=ifile.extractIniValue(""+i, "AccessToken", "");
			pelteTroDevice.refreshToken=ifile.extractIniValue(""+i, "RefreshToken", "");
			pelteTroDevice.URL=ifile.extractIniValue(""+i, "URL", "");
			pelteTroDevice.C=ifile.extractIniValue(""+i, "C", "");
			
			if(pelteTroDevice.Idd.length()==0)
				break;

			_registrations.add(pelteTroDevice);
	}
		}

	
	public boolean saveDataBase()
	{
		if(_registrations==null)
			return false;
		
		StringBuffer result=new StringBuffer();
		// Sections are numbered i+1 from zero, so the file always holds consecutive numbers and
		// stays readable by the gap-stopping loop in readDataBase.
		for(int i=0;i<_registrations.size();i++)
		{
			PelteTroDevice pelteTroDevice=_registrations.get(i);
			result.append("["+(i+1)+"]\n");
			result.append("Idd="+pelteTroDevice.Idd+"\n");
			result.append("Model="+pelteTroDevice.Model+"\n");
			result.append("SN="+pelteTroDevice.SN+"\n");
			result.append("TenateId="+pelteTroDevice.tenateID+"\n");
			result.append("AccessToken="+pelteTroDevice.accessToken+"\n");
			result.append("RefreshToken="+pelteTroDevice.refreshToken+"\n");
			result.append("URL="+pelteTroDevice.URL+"\n");
			result.append("C="+pelteTroDevice.C+"\n");
			result.append("\n");

		}
		
		File file=getPelteTroRegistrationDataBaseFileName();
		IniFile ifile=new IniFile();
		return ifile.saveIniFile(file, result.toString());
	}
	
	public File getPelteTroRegistrationDataBaseFileName()
	{
		return new File(FileFunctions.getSettingsFolder(),"PelteTroDevices.ini");
	}
	
	/**
	 * Returns null, not an empty array, when nothing matches. More than one entry can share an
	 * Idd, because addDeviceRegistration does not check for one.
	 */
	public PelteTroDevice[] findDeviceRegisted(String receiverIdd)
	{
		ArrayList<PelteTroDevice> result=new ArrayList<PelteTroDevice>();
		if(_registrations!=null)
		{
			for(PelteTroDevice d:_registrations)
			{
				String deviceId=d.Idd;
				if(deviceId!=null)
					if(deviceId.equals(receiverIdd))
					{
						result.add(d);
					}
			}
		}
		
		if(result.size()==0)
			return null;

		
		return result.toArray(new PelteTroDevice[0]);
	}

	/**
	 * Appends without looking for an existing Idd, then returns whether the full rewrite of the
	 * file succeeded.
	 */
	public boolean addDeviceRegistration(PelteTroDevice d)
	{
		if(_registrations==null)
			_registrations=new ArrayList<PelteTroDevice>();
		_registrations.add(d);
		return saveDataBase();
	}

	public boolean removeDeviceRegistration(String receiverIdd)
	{
		if(_registrations==null)
			_registrations=new ArrayList<PelteTroDevice>();
		for(int i=0;i<_registrations.size();i++)
		{
			PelteTroDevice d=_registrations.get(i);
			if(d!=null)
			{
				if(d.Idd!=null)
				{
					if(d.Idd.equals(receiverIdd))
					{
						_registrations.remove(i);
						// Steps back because remove shifts the next entry into index i. This way
						// every entry with the given Idd is removed, including adjacent ones.
						i--;
					}
				}
			}
		}
		return saveDataBase();
	}

	public boolean updateDeviceRegistration(PelteTroDevice d)
	{
		if(d==null)
			return false;
		if(d.Idd==null)
			return false;
		if(_registrations==null)
			_registrations=new ArrayList<PelteTroDevice>();
		
		String deviceIdd=d.Idd;
		boolean updated=false;
		for(int i=0;i<_registrations.size();i++)
		{
			PelteTroDevice rd=_registrations.get(i);
			if(rd!=null)
			{
				if(rd.Idd!=null)
				{
					// Only the first entry with a matching Idd is replaced. When none matches, d
					// is appended after the loop, so this acts as an insert-or-replace.
					if(rd.Idd.equals(deviceIdd))
					{
						_registrations.set(i, d);
						updated=true;
						break;
					}
				}
			}
		}
		
		if(!updated)
			_registrations.add(d);
		return saveDataBase();
	}
}
