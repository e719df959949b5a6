/*
 * Fills a read-only information screen with the app name, version, build date, licence state and
 * controller hardware each time the fragment resumes. onResume calls updateJobInfo, which runs
 * checkVersionInfo to set the name, version, build and package flags, then checkLicense to pick a
 * Licensed value. The results are written into preference summaries looked up by key. The order
 * matters because checkLicense branches on the _isJMTR flag that checkVersionInfo sets.
 */
package com.eldenia.survey.preferences;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;

import com.eldenia.survey.R;
import com.eldenia.utils.DeviceInfo;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.preferences.JavadPreferenceFragment;
import com.eldenia.utils.preferences.SecurePreferences;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JMTInfoPreferenceFragment extends JavadPreferenceFragment {

	public String	_version;
	public String	_build;
	public String	_appName;
	public boolean	_isJMT;
	public boolean	_isJMTR;

	/**
	 * RESTRICTED_OAF and LICENSED_OPTION are chosen only when _isJMTR is true; LICENSED and
	 * UNREGISTERED are chosen only when it is false.
	 */
	public enum Licensed { LICENSED, UNREGISTERED, RESTRICTED_OAF, LICENSED_OPTION};
    public Licensed _isLicensed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.jmt_info);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is rebuilt on every resume, so a licence or version change shows up when the
        // user returns to it.
        updateJobInfo();
    }



    public final void updateJobInfo() {
    	checkVersionInfo();
    	checkLicense();

        findPreference("Jmt.Copyright").setSummary("JAVAD GNSS");
        findPreference("Jmt.Name").setSummary(_appName);
	    findPreference("Jmt.Version").setSummary(_version);
        findPreference("Jmt.Build").setSummary(_build);

        String licenseStr = "";
        // checkLicense always assigns one of the four constants just before this, so the switch
        // never sees null.
        switch(_isLicensed) {
	        case LICENSED:          licenseStr = __("LICENSED"); break;
	        case UNREGISTERED:      licenseStr = __("UNREGISTERED"); break;
	        case RESTRICTED_OAF:    licenseStr = __("Restricted to Receivers with OAF"); break;
	        case LICENSED_OPTION:   licenseStr = __("LICENSED by In-App Purchase"); break;
        }
        findPreference("Jmt.License").setSummary(licenseStr);

        String controller = Build.MANUFACTURER + " " + Build.MODEL;
		findPreference("Jmt.Controller").setSummary(controller);
        findPreference("Jmt.Android").setSummary(Build.VERSION.RELEASE);

        findPreference("Jmt.RAM").setSummary(FileTimeAndSizeConversion.formatSizeString(DeviceInfo.getRAMSize(getActivity())));
    }


	public void checkVersionInfo() {
		// The fields are cleared first, so a failed package lookup leaves empty summaries rather
		// than values from an earlier call.
		_version = "";
		_build = "";
		_appName = "";

		try {
			PackageInfo p_info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			_isJMT = p_info.packageName.equals("com.eldenia.javadtools");
			_isJMTR = p_info.packageName.equals("com.eldenia.javad");
			
			// If the package name matches neither check, _appName stays empty and both flags are
			// false.
			if(_isJMT) _appName =  __("Javad Mobile Tools for Android");
			if(_isJMTR) _appName =  __("Javad Mobile Tools for Authorized Receivers for Android");
			
			// build timestamp in milliseconds
			Date bd = new Date(1625828124710L);
			// The build date is a fixed value compiled into the code, not read from the package.
			// Locale.ENGLISH keeps the digits ASCII on any device locale.
			Format formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			_build = formatter.format(bd); 
			
			// The second argument is empty, so the result equals versionName, or the text "null"
			// if versionName is null.
			_version = String.format("%1$s%2$s", p_info.versionName, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void checkLicense() {
        final SecurePreferences secure_prefs = SecurePreferences.getInstance(getActivity());
		String licensed = secure_prefs.getString("Licensed4.4");
        // For example, with _isJMTR set, a stored "options" gives LICENSED_OPTION, while null or
        // any other text gives RESTRICTED_OAF. Otherwise only "true" gives LICENSED. The null
        // check comes before equals.
        if(_isJMTR) {
	        _isLicensed = ((licensed != null) && licensed.equals("options")) ? Licensed.LICENSED_OPTION : Licensed.RESTRICTED_OAF;
		} else {
	        _isLicensed = ((licensed != null) && licensed.equals("true")) ? Licensed.LICENSED : Licensed.UNREGISTERED;
	        readLicense();
			
	        SecurePreferences.freeInstance();
		}
	}

	public void readLicense() {
	}

}
