/*
 * Shows receiver information in three tabs (Receiver, Job and JMT), all of which render into the
 * one container R.id.tab1: each tab change swaps a new preference fragment into it. The options
 * menu can dump the current logcat buffer to jmt.log at the external storage root, or open a
 * password dialog that, on an exact match, runs the DebugInterface held in a static field. That
 * field is set through setDebugInterface, and every instance of the activity shares it.
 */
package com.eldenia.survey.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.eldenia.survey.DebugInterface;
import com.eldenia.survey.R;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.IOException;

public class ReceiverInfoActivity extends JavadActivity implements TabHost.OnTabChangeListener
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.activity_info);
        
		Intent intent = getIntent();
		// Defaults to 0, the Receiver tab, when the caller passes no "SwitchToTab" extra; 1
		// selects Job and 2 selects JMT, following the order the tabs are added below.
		int numSwTab = 0;
		if(intent.hasExtra("SwitchToTab"))
			numSwTab = intent.getIntExtra("SwitchToTab", 0);
		
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        
        // Tab for Receiver info
        TabHost.TabSpec specReceiver = tabHost.newTabSpec("tag2");
        specReceiver.setContent(R.id.tab2);
        specReceiver.setIndicator(__("Receiver"));
        tabHost.addTab(specReceiver);

        // Tab for Job info
        TabHost.TabSpec specJob = tabHost.newTabSpec("tag3");
        specJob.setContent(R.id.tab3);
        specJob.setIndicator(__("Job"));
        tabHost.addTab(specJob);
        
        // Tab for JMT info
        TabHost.TabSpec specJMT = tabHost.newTabSpec("tag4");
        specJMT.setContent(R.id.tab4);
        specJMT.setIndicator(__("JMT"));
        tabHost.addTab(specJMT);

        // Initial content: Receiver info
        getSupportFragmentManager().beginTransaction().replace(R.id.tab1, new ReceiverInfoPreferenceFragment()).commit();

        // The listener is registered after the initial fragment is placed, so a nonzero numSwTab
        // fires onTabChanged and replaces the Receiver fragment.
        tabHost.setOnTabChangedListener(this);
        
        tabHost.setCurrentTab(numSwTab);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return super.onCreateOptionsMenu(menu, R.menu.job_info);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Saving the log consumes the event and returns true, while the debug entry shows the
		// dialog and still falls through to the base class handling.
		if(item.getItemId() == R.id.save_log)
		{
			boolean result = saveLogCat();
			
			if(result)
				Toast.makeText(this, __("Log file created OK"), Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, __("Log file creation error!"), Toast.LENGTH_LONG).show();
			return true;
		}
		else if(item.getItemId() == R.id.debug_window)
		{
			showPasswordDialog();
		}
		
		return super.onOptionsItemSelected(item);
	}

	public boolean saveLogCat()
	{
		File locationFile = new File(Environment.getExternalStorageDirectory() + "/jmt.log");

		try
		{
			// createNewFile returning false for an existing file is ignored; only an IOException
			// aborts, and logcat -f then writes into the file.
			locationFile.createNewFile();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}

		// -d makes logcat dump the buffer and exit instead of streaming, which is what lets
		// waitFor below return.
		String cmds = "logcat -d -f " + locationFile.getAbsolutePath();
		try 
		{
			// The exit code is never checked, so a true result means only that the command started
			// and finished without an IOException or interrupt.
			Process process = Runtime.getRuntime().exec(cmds);
			try
			{
				process.getOutputStream().close();
				process.waitFor();
			}
			catch (InterruptedException e)
			{
				// The interrupt flag is restored so callers further up can still see that the
				// thread was interrupted.
				Thread.currentThread().interrupt();
				return false;
			}
			finally
			{
				// This runs on both the normal and the interrupted path, so the child process's
				// streams are closed and the process is destroyed either way.
				process.getInputStream().close();
				process.getErrorStream().close();
				process.destroy();
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public void showPasswordDialog()
	{
		final EditText input;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title and message
		alertDialogBuilder.setTitle("PASSWORD");
		alertDialogBuilder.setMessage("Enter Password");

		// password input field
		input = new EditText(this);
		input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		alertDialogBuilder.setView(input);

		alertDialogBuilder
		.setIcon(android.R.drawable.ic_lock_lock);
		alertDialogBuilder
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id) 
			{
				// The entered text must equal the string exactly, with no trimming; on a match
				// with no DebugInterface registered, the dialog simply closes with no feedback.
				if(input.getText().toString().equals("<DEBUG_PASSWORD>"))
				{
					if(_debugInterface != null)
						_debugInterface.runDebug();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Wrong Password!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		alertDialogBuilder
		.setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id) 
			{
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	@Override
	public void onTabChanged(String tabId) 
	{
        // The choice is made from the current tab index rather than tabId: 0 is Receiver, 1 is
        // Job, and any other index is JMT. A fresh fragment instance is created on every switch.
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		if (tabHost.getCurrentTab()==0)
			getSupportFragmentManager().beginTransaction().replace(R.id.tab1, new ReceiverInfoPreferenceFragment()).commit();
		else if (tabHost.getCurrentTab()==1)
			getSupportFragmentManager().beginTransaction().replace(R.id.tab1, new JobInfoPreferenceFragment()).commit();
		else
			getSupportFragmentManager().beginTransaction().replace(R.id.tab1, new JMTInfoPreferenceFragment()).commit();
		
    }
	
	public static void setDebugInterface(DebugInterface debugInt)
	{
		_debugInterface = debugInt;
	}
	
	/**
	 * Being static, this value outlives any single activity instance and is read when the password
	 * dialog is confirmed.
	 */
	public static DebugInterface _debugInterface = null;
}
