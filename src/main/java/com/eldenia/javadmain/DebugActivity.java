/*
 * Presents a developer screen that steps through a list of activity class names, launches the one
 * shown in the text field, and shows a version and build-time line. The list and the current
 * position are static, so they outlive a recreated activity and are filled only on the first
 * onCreate of the process. The Prev and Next buttons, and each return from a launched activity,
 * move the index and then call setActivityName to refresh the field. The Run button reads the
 * field, which may have been edited by hand, and resolves that class by name.
 */
package com.eldenia.javadmain;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldenia.utils.JavadActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;

public class DebugActivity extends JavadActivity {
	/**
	 * Position in _activities, -1 until the list is loaded; it can reach _activities.length, which
	 * setActivityName shows as an empty field.
	 */
	public static int _activityIndex = -1;

	public static String[] _activities;

	///////////////////////////////////////////////////////////////////////////////////////////////
    // Event handlers
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_debug_main);
        updateVersionText();

        // Enumerate only once per process, since both fields are static; later creations keep the
        // earlier position.
        if (_activities == null) {
	        ActivityEnumerator enumerator = new ActivityEnumerator();
	        _activities = enumerator.enumerateActivities();
	        _activityIndex = 0;
        }
        setActivityName();
        
        Button btn = (Button) findViewById(R.id.buttonPrev);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_activityIndex > 0) {
					_activityIndex--;
				}
				setActivityName();
			}
        });
        
        btn = (Button) findViewById(R.id.buttonNext);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Allows stepping one past the last entry: with 3 names the index goes 0, 1, 2, 3
				// and then stops, leaving the field blank.
				if (_activityIndex < _activities.length) {
					_activityIndex++;
				}
				setActivityName();
			}
        });

        btn = (Button) findViewById(R.id.buttonRunActivity);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callActivity();
			}
        });

    }

    public void callActivity() {
    	// The field text is used rather than the list entry, so a hand-typed fully qualified class
    	// name also works.
    	String activityName = ((TextView)findViewById(R.id.editViewActivity)).getText().toString();
    	if (activityName == null || activityName.length() == 0) {
    		return;
    	}
    	
    	Class<?> activityClass;
    	try {
    		activityClass = Class.forName(activityName);
    		
            Intent callActivity = new Intent(DebugActivity.this, activityClass);
            // 54321 is matched in onActivityResult, which then advances to the next entry.
            startActivityForResult(callActivity, 54321);
    	} catch (ClassNotFoundException e) {
    		showToastLong("Class not found!");
    		return;
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from a launched activity advances one step, so repeated runs walk through the
        // list in order.
        if (requestCode == 54321) {
			if (_activityIndex < _activities.length) {
				_activityIndex++;
			}
			setActivityName();
        } else {
        	super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    public void setActivityName() {
    	String activityName = "";
    	if (_activities != null && _activityIndex < _activities.length) {
    		activityName = _activities[_activityIndex];
    	}
		((TextView)findViewById(R.id.editViewActivity)).setText(activityName);
    }

    public void updateVersionText() {
    	TextView versionTextView = (TextView)findViewById(R.id.textViewVersion);
    	versionTextView.setText(getVersionInfo());
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Utility functions
    ///////////////////////////////////////////////////////////////////////////////////////////////
    
	public String getVersionInfo() {
		String result = "";
	    String str_build_ver = "";

	    // Any failure, such as missing package info or an APK without a classes.dex entry
	    // (getEntry then returns null), is caught and yields an empty string.
	    try {
		    PackageManager manager = getPackageManager();
		    PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		    String build_version = info.versionName;

		    ApplicationInfo appInfo = manager.getApplicationInfo(getPackageName(), 0);
		    String appFile = appInfo.sourceDir;
		    ZipFile zipFile = new ZipFile(appFile);

	        // The modification time of classes.dex inside the installed APK serves as the build
	        // time.
	        long timeStamp = zipFile.getEntry("classes.dex").getTime();
	        zipFile.close();
	        
	        DateFormat dateFormat = 
	        		SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
	        
	        Date date = new Date(timeStamp);
	        String formatted = dateFormat.format(date);
	        
	    	str_build_ver = formatted;
			// Joins the version label, versionName, the build label and that time, formatted as
			// short date and time in the default locale.
			result = getString(R.string.string_ver) + " " + build_version + getString(R.string.string_build) + " " + str_build_ver;
	    } catch (Exception e) {
	    	result = "";
	    	e.printStackTrace();
	    }	
		return result;
	}
}
