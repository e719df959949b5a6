/*
 * Screen for editing the tracking and account settings. onResume fills the widgets from the shared
 * settings and enables the inputs only while the On box is checked. Leaving through the home
 * button runs checkSettings, which saves the values, registers organization, user and device on
 * the server, and starts or stops position polling. The activity passes itself as the progress
 * listener, which never cancels and ignores progress.
 */
package com.eldenia.jcommunity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.utils.JavadActivity;

import java.util.Locale;

public class JCommunitySettingsActivity extends JavadActivity implements JCommunityProgressListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState, R.layout.activity_jcommunity_settings);
	}
	
	@Override
	public void onResume() {	
		// Refills every field from the stored settings each time the screen comes back, replacing
		// any unsaved edits.
		super.onResume();
		
		JCommunitySettings settings = JCommunitySettings.getInstance();
    	TextView tv = (TextView)findViewById(R.id.textDeviceId2);
    	tv.setText(settings.getHardwareId());
    	
    	CheckBox box = (CheckBox)findViewById(R.id.checkOn);
    	box.setChecked(settings.isOn());
		EditText txt = (EditText)findViewById(R.id.editUpdateInterval);
		txt.setText(String.format(Locale.US, "%.1f", settings.getUpdateInterval()));
		txt = (EditText)findViewById(R.id.editDeviceName);
		txt.setText(settings.getDeviceName());
		txt = (EditText)findViewById(R.id.editUserName);
		txt.setText(settings.getUserName());
		txt = (EditText)findViewById(R.id.editUserLogin);
		txt.setText(settings.getUserLogin());
		txt = (EditText)findViewById(R.id.editUserPassword);
		txt.setText(settings.getUserPassword());
		EditText txt2 = (EditText)findViewById(R.id.editGroupName);
		txt2.setText(settings.getGroupName());
		txt2 = (EditText)findViewById(R.id.editGroupLogin);
		txt2.setText(settings.getGroupLogin());
		txt2 = (EditText)findViewById(R.id.editGroupPassword);
		txt2.setText(settings.getGroupPassword());
		
		// Setting the listener again on each resume replaces the previous one rather than adding
		// another.
		box.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	updateEnabilityDependsOnOnOff();
		    }
		});
	
		// Applies the enabled state for the loaded check value, since the listener only reacts to
		// later clicks.
		updateEnabilityDependsOnOnOff();
	}

	/**
	 * Enables the interval and account inputs only while the On box is checked; the device id text
	 * is left alone.
	 */
	public void updateEnabilityDependsOnOnOff() {
		CheckBox box = (CheckBox)findViewById(R.id.checkOn);
		boolean check_on = box.isChecked();
		EditText txt = (EditText)findViewById(R.id.editUpdateInterval);
		txt.setEnabled(check_on);
		txt = (EditText)findViewById(R.id.editDeviceName);
		txt.setEnabled(check_on);
		txt = (EditText)findViewById(R.id.editUserName);
		txt.setEnabled(check_on);
		txt = (EditText)findViewById(R.id.editUserLogin);
		txt.setEnabled(check_on);
		txt = (EditText)findViewById(R.id.editUserPassword);
		txt.setEnabled(check_on);
		EditText txt2 = (EditText)findViewById(R.id.editGroupName);
		txt2.setEnabled(check_on);
		txt2 = (EditText)findViewById(R.id.editGroupLogin);
		txt2.setEnabled(check_on);
		txt2 = (EditText)findViewById(R.id.editGroupPassword);
		txt2.setEnabled(check_on);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button runs checkSettings. A non-empty message is shown as a toast and the
		// event is consumed, which keeps the user on this screen; otherwise the event goes on to
		// the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			String str = checkSettings();
			if(str != null && str.length() > 0) {
				Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
				toast.show();
				return true;
		    }
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returns an error message only when the device name is empty, and in that case saves nothing.
	 * Otherwise it saves, registers and returns null. Registration is synchronous: each of up to
	 * three requests may wait 60 seconds, and the overall result is not used.
	 */
	public String checkSettings() {
		JCommunitySettings settings = JCommunitySettings.getInstance();
		JCommunityServer cs = JCommunityServer.getInstance();
		EditText txt = (EditText)findViewById(R.id.editDeviceName);
		String device_name = txt.getText().toString();
		if(device_name.length() == 0) {
			return __("Device name is empty!");
		}
		txt = (EditText)findViewById(R.id.editUserName);
		String user_name = txt.getText().toString();

		txt = (EditText)findViewById(R.id.editUserLogin);
		String user_login = txt.getText().toString();

		txt = (EditText)findViewById(R.id.editUserPassword);
		String user_pass = txt.getText().toString();

		EditText txt2 = (EditText)findViewById(R.id.editGroupName);
		String group_name = txt2.getText().toString();

		txt2 = (EditText)findViewById(R.id.editGroupLogin);
		String group_login = txt2.getText().toString();

		txt2 = (EditText)findViewById(R.id.editGroupPassword);
		String group_pass = txt2.getText().toString();

		CheckBox box = (CheckBox)findViewById(R.id.checkOn);
		boolean check_on = box.isChecked();
		double update_interval;
		txt = (EditText)findViewById(R.id.editUpdateInterval);
		String str_interval = txt.getText().toString();
		update_interval = settings.getUpdateInterval();
		try {
			// An interval that does not parse keeps the stored value; e.g. typing abc leaves 300.0
			// in place.
			update_interval = Double.parseDouble(str_interval);
		}catch (NumberFormatException e) {}
		txt.setText(String.format(Locale.US, "%.1f", settings.getUpdateInterval()));

		// setOn and setSettings each save the file, so it is written twice here.
		settings.setOn(check_on, update_interval);
		settings.setSettings(device_name, user_name, user_login, user_pass, group_name, group_login, group_pass);
		
		cs.registerDeviceUserAndOrganization(settings, this);
		
		// Starts the polling thread if tracking is on and the loop is not running, and cancels it
		// in the opposite case; cancel also persists tracking as off.
		if(check_on && !cs.isRun()) {
			cs.doSendPosition();
		}
		if(!check_on && cs.isRun()) {
			cs.cancel();
		}

		return null;
	}

	/**
	 * Listener callbacks do nothing, and isCanceled always returns false, so registration is never
	 * aborted from this screen.
	 */
	@Override
	public void closeActivity(){}
	@Override
	public boolean isCanceled(){return false;}
	@Override
	public void progressPercent(int percent) {}
	@Override
	public void progressText(String text) {}
}
