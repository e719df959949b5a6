/*
 * Keeps the tracking and account settings in one shared instance, loaded from JCommunity.ini in
 * the app's settings folder when that instance is created. Both setters write the whole file back
 * at once, so the file follows the in-memory fields. Passwords are stored Base64-encoded and
 * decoded again on load. The hardware id is read from Settings.Secure.ANDROID_ID once an activity
 * is available and is then cached.
 */
package com.eldenia.jcommunity;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.util.Locale;

public class JCommunitySettings {
	
	/**
	 * Lazily creates the shared instance; the first call also reads the settings file through the
	 * constructor.
	 */
	public static JCommunitySettings getInstance() {
		if(_instance == null) {
			_instance = new JCommunitySettings();
		}
		return _instance;
	}
	
	public JCommunitySettings(){
		loadSettingsFromFile();
	}
		
    /**
     * Returns null when the settings folder is unavailable.
     */
    public File formSettingsFileName() {
    	File folder = FileFunctions.getSettingsFolder();
    	if(folder == null) {
    		return null;
    	}
    	
        return new File(folder, "JCommunity.ini");
    }
    
	/**
	 * Rebuilds the whole file from the fields each time, writing null strings as empty and the
	 * interval with one decimal, e.g. 300 as 300.0. Returns the result of IniFile.saveIniFile.
	 */
	public boolean saveSettingsToIniFile() {
		final File file = formSettingsFileName();
		
		String str_device_name = _deviceName == null ? "" : _deviceName;
		String str_device_comment = _deviceComment == null ? "" : _deviceComment;
		String str_user_name = _userName == null ? "" : _userName;
		String str_user_comment = _userComment == null ? "" : _userComment;
		String str_user_login = _userLogin == null ? "" : _userLogin;
		String str_user_pass = _userPassword == null ? "" : _userPassword;
		String str_group_name = _groupName == null ? "" : _groupName;
		String str_group_login = _groupLogin == null ? "" : _groupLogin;
		String str_group_pass = _groupPassword == null ? "" : _groupPassword;
		
		String str =
				"[Update]" + "\n" +
				"isOn=" + (_isOn ? "1" : "0") + "\n" +
				"interval=" + String.format(Locale.US, "%.1f", _updateInterval) + "\n" +
				"\n" +
				"[Logging]" + "\n" +
				"isLoggingOn=" + (_isLoggingOn ? "1" : "0") + "\n" +
				"\n" + 
				"[Device]" + "\n" +
				"deviceName=" + str_device_name + "\n" +
				"deviceComment=" + str_device_comment + "\n" +
				"\n" + 
				"[User]" + "\n" +
				"userName=" + str_user_name + "\n" +
				"userComment=" + str_user_comment + "\n" +
				"userLogin=" + str_user_login + "\n" +
				"userPassword=" + encodePassword(str_user_pass) + "\n" +
				"\n" + 
				"[Group]" + "\n" +
				"groupName=" + str_group_name + "\n" +
				"groupLogin=" + str_group_login + "\n" +
				"groupPassword=" + encodePassword(str_group_pass) + "\n" +
				"\n";
		IniFile iniFiles;
		iniFiles = new IniFile();
		return iniFiles.saveIniFile(file, str);
	}
	
	/**
	 * NO_WRAP keeps the Base64 text on one ini line; e.g. abc becomes YWJj. Bytes come from the
	 * platform default charset.
	 */
	public String encodePassword(String str) {
		String encoded = "";
		try {
	      byte[] encodeValue = Base64.encode(str.getBytes(),Base64.NO_WRAP);
	      encoded = new String(encodeValue);
	    } catch (IllegalArgumentException e) {
	      e.printStackTrace();
	    }

		return encoded;
	}

	/**
	 * Reverses encodePassword. Text that is not valid Base64 raises IllegalArgumentException and
	 * yields an empty string.
	 */
	public String decodePassword(String encoded) {
		String decoded = "";
		try {
			byte[] decodeValue = Base64.decode(encoded, Base64.NO_WRAP);
			decoded = new String(decodeValue);
	    } catch (IllegalArgumentException e) {
				e.printStackTrace();
	    }

		return decoded;
	}
	
	/**
	 * Caches the hardware id first. When the file reads, each missing key falls back to its
	 * default: tracking off, a 300 s interval, and a device name made from manufacturer and model.
	 * When it does not read, only the user and group strings are reset to empty; the flags keep
	 * their Java defaults of false and 0.0, and the device name stays as it was, null on first
	 * load.
	 */
	public void loadSettingsFromFile() {
		getHardwareId();
		IniFile iniFiles = new IniFile();
		boolean ret = iniFiles.readIniFile(formSettingsFileName());
		if(ret) {
			String default_device_name = Build.MANUFACTURER + " " + Build.MODEL;
			_isOn = iniFiles.extractIniValueBool("Update", "isOn", false);
			_updateInterval = iniFiles.extractIniValueDouble("Update", "interval", 300);
			_isLoggingOn = iniFiles.extractIniValueBool("Logging", "isLoggingOn", false);
			_deviceName = iniFiles.extractIniValue("Device", "deviceName", default_device_name);
			_deviceComment = iniFiles.extractIniValue("Device", "deviceComment", "");
			_userName = iniFiles.extractIniValue("User", "userName", "");
			_userComment = iniFiles.extractIniValue("User", "userComment", "");
			_userLogin = iniFiles.extractIniValue("User", "userLogin", "");
			_userPassword = decodePassword(iniFiles.extractIniValue("User", "userPassword", ""));
			_groupName = iniFiles.extractIniValue("Group", "groupName", "");
			_groupLogin = iniFiles.extractIniValue("Group", "groupLogin", "");
			_groupPassword = decodePassword(iniFiles.extractIniValue("Group", "groupPassword", ""));
		}
		else {
			_userName = "";
			_userComment = "";
			_userLogin = "";
			_userPassword = "";
			_groupName = "";
			_groupLogin = "";
			_groupPassword = "";
		}
	}

	/**
	 * Resolves ANDROID_ID through the active activity's content resolver and caches it. With no
	 * active activity it returns null and tries again on the next call.
	 */
	public String getHardwareId() {
		if(_hardwareId == null) {
			Activity activity = JavadActivity.getActiveContext();
			if(activity != null) {
				_hardwareId = android.provider.Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		return _hardwareId;
	}
	
	public String getDeviceName() {
		return _deviceName;
	}
	
	public String getUserName() {
		return _userName;
	}
	public String getUserLogin() {
		return _userLogin;
	}
	public String getUserPassword() {
		return _userPassword;
	}
	
	public String getGroupName() {
		return _groupName;
	}
	public String getGroupLogin() {
		return _groupLogin;
	}
	public String getGroupPassword() {
		return _groupPassword;
	}

	public boolean isOn() {
		return _isOn;
	}
	public double getUpdateInterval() {
		return _updateInterval;
	}

	/**
	 * Changes tracking state and interval together and saves all settings to the file immediately.
	 */
	public void setOn(boolean isOn, double update_interval) {
		_isOn = isOn;
		_updateInterval = update_interval;
		saveSettingsToIniFile();
	}

	/**
	 * Replaces the account fields, leaving both comments, the flags and the interval untouched,
	 * then saves. Returns whether the save succeeded.
	 */
	public boolean setSettings(String device_name, String user_name, String user_login, String user_password,
			String groupName, String groupLogin, String groupPassword) {
		_deviceName = device_name;
		_userName = user_name;
		_userLogin = user_login;
		_userPassword = user_password;
		_groupName = groupName;
		_groupLogin = groupLogin;
		_groupPassword = groupPassword;
		
		return saveSettingsToIniFile();
	}
	
	public boolean _isOn;
	/**
	 * Seconds between position posts; the polling code multiplies this by 1000 to compare it with
	 * millisecond timestamps.
	 */
	public double _updateInterval;
	public boolean _isLoggingOn;

	public String _deviceName;
	public String _deviceComment;
	public String _userName;
	public String _userComment;
	public String _userLogin;
	public String _userPassword;
	public String _groupName;
	public String _groupLogin;
	public String _groupPassword;
	
	/**
	 * Cached ANDROID_ID; null until an active activity is found.
	 */
	public String _hardwareId;
	
	public static JCommunitySettings _instance = null;
}
