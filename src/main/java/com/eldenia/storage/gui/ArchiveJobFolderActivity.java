package com.eldenia.storage.gui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.dropbox.DropBox2;
import com.eldenia.dropbox.ProgressListener;
import com.eldenia.google_drive.GoogleDriveAuthActivity;
import com.eldenia.google_drive.GoogleDriveSyncActivity;
import com.eldenia.onedrive.OneDriveAuthActivity;
import com.eldenia.onedrive.OneDriveSyncActivity;
import com.eldenia.storage.JobArchiveSettings;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobEnumerator;
import com.eldenia.storage.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArchiveJobFolderActivity extends JavadActivity implements ArchiveJobProgressListener {
	// Reference to the progress dialog
	public ProgressDialog _progressDialog = null;
	// Handle updating the UI Progress bar
	public Handler _h;
	// Handle updating the UI Progress bar for Sync
	public Handler _h2;
	// The archive folder names
	public ArrayList<String> _externalStorages;
	public ArrayAdapter<String> _folderAdapter;
	
	public String _threadResultString;
	public double _percent;
	
	public String TAG = "JMT";
	
	/**
	 * Static, so it is shared by every instance of this activity. onActivityResult and
	 * onRestoreInstanceState clear it so the next onResume keeps the current list and selection,
	 * and onResume sets it back to true at its end.
	 */
	public static boolean _shouldUpdateFolders = true;
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState, R.layout.activity_archive_folder);
		   
		Button selectButton = (Button)findViewById(R.id.buttonSelect);
		if(selectButton != null)
		{
			// The folder picker button appears only on API 21 to 23. On other versions it is
			// hidden.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP  && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
				selectButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { triggerStorageAccessFramework(); } });
			else
			{
				selectButton.setVisibility(View.GONE);
			}
		}
			
		CheckBox checkDropBox = (CheckBox)findViewById(R.id.checkBoxDropbox);
		checkDropBox.setOnClickListener(new View.OnClickListener() 
		{ 
			public void onClick(View v) 
			{ 
				// Save the check status of use Dropbox
				JobArchiveSettings settings = JobDB.getInstance().getJobArchiveSettings();
				
				CheckBox checkBoxDropbox = (CheckBox)findViewById(R.id.checkBoxDropbox);
				
				settings.setUseDropBox(checkBoxDropbox.isChecked());
				
				enableAuthorizeDropBoxButtonDependsOnCheckBox();
			} 
		});
			
		Button authorizeDropbox = (Button)findViewById(R.id.buttonAuthorizeDropbox);
		if(authorizeDropbox != null)
		{
			authorizeDropbox.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { authorizeDropbox(); } });
		}
		
		Button syncDropbox = (Button)findViewById(R.id.buttonSyncDropbox);
		if(syncDropbox != null)
		{
			syncDropbox.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { syncDropbox(); } });
		}
		
		CheckBox checkGoogleDrive = (CheckBox)findViewById(R.id.checkBoxGoogleDrive);
		checkGoogleDrive.setOnClickListener(new View.OnClickListener() 
		{ 
			public void onClick(View v) 
			{ 
				// Save the check status of use Google Drive
				JobArchiveSettings settings = JobDB.getInstance().getJobArchiveSettings();
				
				CheckBox checkBox = (CheckBox)findViewById(R.id.checkBoxGoogleDrive);
				
				settings.setUseGoogleDrive(checkBox.isChecked());
				
				enableAuthorizeGoogleDriveButtonDependsOnCheckBox();
			} 
		});
		
		Button authorizeGoogleDrive = (Button)findViewById(R.id.buttonAuthorizeGoogleDrive);
		if(authorizeGoogleDrive != null)
		{
			authorizeGoogleDrive.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { authorizeGoogleDrive(); } });
		}
		
		Button syncGoogleDrive = (Button)findViewById(R.id.buttonSyncGoogleDrive);
		if(syncGoogleDrive!= null)
		{
			syncGoogleDrive.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { syncGoogleDrive(); } });
		}		
		
		//// OneDrive Related from Here
		CheckBox checkOneDrive = (CheckBox)findViewById(R.id.checkBoxOneDrive);
		checkOneDrive.setOnClickListener(new View.OnClickListener() 
		{ 
			public void onClick(View v) 
			{ 
				// Save the check status of use OneDrive
				JobArchiveSettings settings = JobDB.getInstance().getJobArchiveSettings();
				
				CheckBox checkBox = (CheckBox)findViewById(R.id.checkBoxOneDrive);
				
				settings.setUseOneDrive(checkBox.isChecked());
				
				enableAuthorizeOneDriveButtonDependsOnCheckBox();
			} 
		});
		
		Button authorizeOneDrive = (Button)findViewById(R.id.buttonAuthorizeOneDrive);
		if(authorizeOneDrive != null)
		{
			authorizeOneDrive.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { authorizeOneDrive(); } });
		}
		
		Button syncOneDrive = (Button)findViewById(R.id.buttonSyncOneDrive);
		if(syncOneDrive != null)
		{
			syncOneDrive.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { syncOneDrive(); } });
		}
		///// OneDrive related until here
			
		Button applyButton = (Button)findViewById(R.id.buttonApply);
		if(applyButton != null)
		{
			applyButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { saveArchive(); } });
		}
		
		Button cancelButton = (Button)findViewById(R.id.buttonCancel);
		if(cancelButton != null)
		{
			cancelButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { finish(); } });
		}
		
		Spinner spinner = (Spinner)findViewById(R.id.spinnerArchiveFolder);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The free space and the current jobs path are refreshed on every selection
				// change, and also when nothing is selected.
				updateFreeSpace();
				updateJobFolderPath();
		    }
		    public void onNothingSelected(AdapterView<?> parent) {
		    	updateFreeSpace();
				updateJobFolderPath();
		    }
		});	
		
		// Update all
		updateFreeSpace();
		updateJobFolderPath();
		
		// Prompt for Marshmallow and above to manually grant the permission requested
		isStoragePermissionGranted();
	}
			
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Refill the folder list unless returning from a result or a restored state that still has it
		if(_shouldUpdateFolders || _externalStorages == null)
		{
			// Get the archive settings
			JobArchiveSettings settings = JobDB.getInstance().getJobArchiveSettings();
			
			// Entry 0 is always the "Don't use" option, and saveArchive and updateFreeSpace depend
			// on that position.
			_externalStorages = new ArrayList<String>();
			
			// Add the default local option
			_externalStorages.add(__("Don't use Job Archiving"));
												
			// get all available external storages
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
				getAvailableExternalStoragesKitKat(_externalStorages);
			else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
				getAvailableExternalStoragesLolipop(_externalStorages);
			else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				getAvailableExternalStoragesM(_externalStorages);
					
			// fill the dialog of folders
			ArrayList<String> externalStoragesInLabels = new ArrayList<String>();
			for(String archiveFolder: _externalStorages) 
			{
				// getFolderInfo returns an empty string, so each label is just the path. Labels
				// stay index-aligned with _externalStorages.
				externalStoragesInLabels.add(archiveFolder + getFolderInfo(new File(archiveFolder)));
			}
			
			// Fill the spinner with the labels
			_folderAdapter = new ArrayAdapter<String>(this,	R.layout.spinner_item, externalStoragesInLabels);			
		    Spinner spinner = (Spinner) findViewById(R.id.spinnerArchiveFolder);
		    spinner.setAdapter(_folderAdapter);
		    
		    // Select the last archive folder if is set
		    int selectedIndex = 0;
		    // The stored folder is matched by exact absolute-path string. If there is no match,
		    // selection stays at 0, which means no archiving.
		    if(settings.shouldArchiveJobs() && settings.archiveJobFolder() != null)
		    {
		    	String jobFolder = settings.archiveJobFolder().getAbsolutePath();
		    	
		    	// Find it in the array
		    	for(int loop = 0; loop < _externalStorages.size(); loop++)
		    	{
		    		if(_externalStorages.get(loop).equals(jobFolder))
		    		{
		    			selectedIndex = loop;
		    			break;
		    		}
		    	}
		    }
		    
		    spinner.setSelection(selectedIndex);
		    			    
		    // Free spaces
			updateFreeSpace();
			
			// Update Dropbox state
			updateDropBoxAuthorizeButton();
			
			// Update Google Drive state
			updateGoogleDriveAuthorizeButton();
			
			// Update OneDrive state
			updateOneDriveAuthorizeButton();
		}
		_shouldUpdateFolders = true;
		
		// Hide the soft keyboard
		hideSoftKeyboard();
	}
		
	public void updateDropBoxAuthorizeButton() 
	{
		// Get the archive settings
		JobArchiveSettings settings = JobDB.getInstance().getJobArchiveSettings();

		CheckBox checkBoxDropbox = (CheckBox)findViewById(R.id.checkBoxDropbox);
		checkBoxDropbox.setChecked(settings.shouldUseDropBox());
				
		// Get the token from archive settings
		String dropBoxToken = settings.getDropBoxToken();
		String dropBoxUserName = settings.getDropBoxUserName();		
		
		// Update authorize button
		Button authorizeDropBox = (Button)findViewById(R.id.buttonAuthorizeDropbox);
		// The user name is shown only when a non-empty token is stored.
		if(dropBoxToken != null && dropBoxToken.length() > 0)
		{
			String text = __("Auth.with ") + dropBoxUserName + "\n";
			authorizeDropBox.setText(text + getString(R.string.button_authorize_dropbox));
		}
		else
			authorizeDropBox.setText(R.string.button_authorize_dropbox);
		
		enableAuthorizeDropBoxButtonDependsOnCheckBox();
	}
    
	public void enableAuthorizeDropBoxButtonDependsOnCheckBox() 
	{
		CheckBox checkBox = (CheckBox)findViewById(R.id.checkBoxDropbox);
		
	    Button authorizeDropbox = (Button)findViewById(R.id.buttonAuthorizeDropbox);
	    authorizeDropbox.setEnabled(checkBox.isChecked());
	    
	    // Sync only is possible when authorized before
	    Button syncDropbox = (Button)findViewById(R.id.buttonSyncDropbox);
	    
	    JobArchiveSettings settings = JobDB.getInstance().getJobArchiveSettings();
	    
	    // Sync needs the box checked and a non-empty stored token. The authorize button needs only
	    // the box.
	    syncDropbox.setEnabled(checkBox.isChecked() && 
	    					   settings.getDropBoxToken() != null && 
	    					   settings.getDropBoxToken().length() > 0);
	}

	public void updateGoogleDriveAuthorizeButton() 
	{
		// Get the archive settings
		JobArchiveSettings settings = JobDB.getInstance().getJobArchiveSettings();

		CheckBox checkBox = (CheckBox)findViewById(R.id.checkBoxGoogleDrive);
		checkBox.setChecked(settings.shouldUseGoogleDrive());
				
		// Get the account from archive settings
		String account = settings.getGoogleDriveAccount();
				
		// Update authorize button
		Button authorizeButton = (Button)findViewById(R.id.buttonAuthorizeGoogleDrive);
		if(account != null && account.length() > 0)
		{
			String text = __("Auth.with ") + account + "\n";
			authorizeButton.setText(text + getString(R.string.button_authorize_googledrive));
		}
		else
			authorizeButton.setText(R.string.button_authorize_googledrive);
		
		enableAuthorizeGoogleDriveButtonDependsOnCheckBox();
	}
    
	public void enableAuthorizeGoogleDriveButtonDependsOnCheckBox() 
	{
		boolean googleAvailable = isGoogleServicesAvailabe();
		
		CheckBox checkBox = (CheckBox)findViewById(R.id.checkBoxGoogleDrive);

		// Get the archive settings
		JobArchiveSettings settings = JobDB.getInstance().getJobArchiveSettings();

		// Make sure the SYNC is off if Google isn't ready
		if(settings.shouldUseGoogleDrive() && !googleAvailable)
		{
			settings.setUseGoogleDrive(false);
			checkBox.setChecked(false);
		}
		
		String account = settings.getGoogleDriveAccount();
		
	    Button authorizeGoogleDrive = (Button)findViewById(R.id.buttonAuthorizeGoogleDrive);
	    authorizeGoogleDrive.setEnabled(checkBox.isChecked());
	    
	    // Sync only is possible when authorized before
	    Button syncGoogleDrive = (Button)findViewById(R.id.buttonSyncGoogleDrive);	    
	    // Sync needs the box checked and a stored Drive account.
	    syncGoogleDrive.setEnabled(checkBox.isChecked() && 
	    		   				   account != null && 
	    		   				   account.length() > 0);
	}
	
	// OneDrive Related from here
	public void updateOneDriveAuthorizeButton() 
	{
		// Get the archive settings
		JobArchiveSettings settings = JobDB.getInstance().getJobArchiveSettings();

		CheckBox checkBoxOneDrive = (CheckBox)findViewById(R.id.checkBoxOneDrive);
		checkBoxOneDrive.setChecked(settings.shouldUseOneDrive());
				
		// Get the token from archive settings
		String token = settings.getOneDriveToken();
		String account = settings.getOneDriveAccount();		
		
		// Update button
		 Button authorizeOneDrive = (Button)findViewById(R.id.buttonAuthorizeOneDrive);
		if(token != null && token.length() > 0)
		{
			String text = __("Auth.with ") + account + "\n";
			authorizeOneDrive.setText(text + getString(R.string.button_authorize_onedrive));
		}
		else
			authorizeOneDrive.setText(R.string.button_authorize_onedrive);
		
		enableAuthorizeOneDriveButtonDependsOnCheckBox();
	}
    
	public void enableAuthorizeOneDriveButtonDependsOnCheckBox() 
	{
		CheckBox checkBox = (CheckBox)findViewById(R.id.checkBoxOneDrive);
		
		String token = JobDB.getInstance().getJobArchiveSettings().getOneDriveToken();
		
	    Button authorizeOneDrive = (Button)findViewById(R.id.buttonAuthorizeOneDrive);
	    authorizeOneDrive.setEnabled(checkBox.isChecked());
	    
	    // Sync only is possible when authorized before
	    Button syncOneDrive = (Button)findViewById(R.id.buttonSyncOneDrive);
	    // Sync is enabled from the stored OneDrive token value.
	    syncOneDrive.setEnabled(checkBox.isChecked() && 
	    						token != null && 
	    						token.length() > 0);
	}
	
	public void updateFreeSpace() 
	{
		TextView textViewFreeSpace = (TextView)this.findViewById(R.id.textViewFreeSpace);
		
		int selectedIndex = ((Spinner) findViewById(R.id.spinnerArchiveFolder)).getSelectedItemPosition();
		// Index 0 is the "Don't use Job Archiving" entry, so it has no free space to show. In
		// onCreate the spinner has no adapter yet, so its position is -1 and this test returns
		// before reading _externalStorages, which is still null then.
		if(selectedIndex < 1 || selectedIndex >= _externalStorages.size())
			textViewFreeSpace.setText("");
		else
		{
			File file = new File(_externalStorages.get(selectedIndex));
			String totalSpace = FileTimeAndSizeConversion.formatSizeString(file.getTotalSpace());
			String freeSpace = FileTimeAndSizeConversion.formatSizeString(file.getFreeSpace());
			String label = String.format(__("%1$s free from %2$s total"), freeSpace, totalSpace);
			textViewFreeSpace.setText(label);
		}
	}

	public boolean isGoogleServicesAvailabe()
	{
		boolean isInstalled = false;
		try {
            // Availability is judged only by whether this package is installed.
            // NameNotFoundException leaves the result false.
            ApplicationInfo info = this.getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            if (info != null)
            	isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		
		return isInstalled;
	}
	
	// Triggers the SAF
	// Starting an activity for result
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final void triggerStorageAccessFramework() 
	{
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		startActivityForResult(intent, 43);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) 
	{
		// Avoid the update of folders after this overriding function
		_shouldUpdateFolders = false;
		
		// Check which request we're responding to
		if (requestCode == 43 ) 
		{
			// Make sure the request was successful and a removable storage entry exists
			if (resultCode == RESULT_OK && _externalStorages != null && _externalStorages.size() > 1) 
			{
				// Add the path to the list
				// The result data contains a URI for the document or directory that
				// the user selected.
				Uri uri = resultData.getData();
				
				// Perform operations on the document using its URI.
				int flags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				// Only the read and write grants actually returned are persisted, so access to the
				// tree survives restarts.
				getContentResolver().takePersistableUriPermission(uri, flags);
				
				// Convert to a string
				String path = uri.getPath();
				
				// This builds a file path from the picked tree URI. It needs at least two entries,
				// since index 0 is always the "Don't use" entry. Example: entry 1
				// "/storage/X/Android/data/p/javad" becomes "/storage/X", and a URI path ending in
				// "%3AJobs" then gives "/storage/X/Jobs".
				String externalFilesDir = _externalStorages.get(1);
					
				// The test is "> 0", not ">= 0", so a string that begins with "/Android/data" is
				// left uncut.
				if (externalFilesDir.indexOf("/Android/data") > 0)
					externalFilesDir = externalFilesDir.substring(0, externalFilesDir.indexOf("/Android/data"));
				
				externalFilesDir += "/" + path.substring(path.indexOf("%3A") + 3);
				
				// Add the path to the external storages 
				_externalStorages.add(externalFilesDir);

				File file = new File(externalFilesDir);
				
				_folderAdapter.add(externalFilesDir + getFolderInfo(file));
				_folderAdapter.notifyDataSetChanged();
				
			    // Select this one
			    Spinner spinner = (Spinner) findViewById(R.id.spinnerArchiveFolder);				    
			    // The new label is appended to both _externalStorages and the adapter, so the last
			    // adapter position matches its index in _externalStorages. Every spinner position
			    // must map to that index.
			    spinner.setSelection(_folderAdapter.getCount() - 1);
			    
				updateFreeSpace();
			}
		}
		// Dropbox Related
		else if(requestCode == 142)
		{
			// Receive the status data from the activity
			if (resultCode == RESULT_OK) 
			{			
				// Load the token
				if(resultData.hasExtra("DropBoxToken"))
				{
					String token = resultData.getStringExtra("DropBoxToken");
					
					// Update the button state
					updateDropBoxAuthorizeButton();
				}
			}
		}
		// Google Drive Related
		else if(requestCode == 143)
		{
			// Receive the status data from the activity and save it into the settings
			if (resultCode == RESULT_OK) 
			{			
				// Load the account
				if(resultData.hasExtra("GoogleDriveAccount"))
				{
					// Update the button state
					String account = resultData.getStringExtra("GoogleDriveAccount");
					JobArchiveSettings settings = JobDB.getInstance().getJobArchiveSettings();
					settings.setGoogleDriveAccount(account);
					
					updateGoogleDriveAuthorizeButton();
				}
			}
		}
		// Sync activities
		else if (requestCode == 144)
		{
			if (resultCode == RESULT_OK) 
			{				
				// Nothing to do
			}
		}
		// OneDrive Related
		else if(requestCode == 145)
		{
			// Receive the status data from the activity and save it into the settings
			if (resultCode == RESULT_OK) 
			{			
				// Load the status				
				String token = "";
				// Missing extras leave empty strings, and a missing expiry flag counts as expired.
				if(resultData.hasExtra("OneDriveToken"))
					token = resultData.getStringExtra("OneDriveToken");
				
				String serviceRoot = "";
				if(resultData.hasExtra("OneDriveServiceRoot"))
					serviceRoot = resultData.getStringExtra("OneDriveServiceRoot");
				
				boolean isExpired = true;
				if(resultData.hasExtra("OneDriveIsExpired"))
					isExpired = resultData.getBooleanExtra("OneDriveIsExpired", true);
				
				String account = "";
				if(resultData.hasExtra("OneDriveAccount"))
					account = resultData.getStringExtra("OneDriveAccount");
				
				// Save the status
				JobArchiveSettings settings = JobDB.getInstance().getJobArchiveSettings();
				settings.setOneDriveAccount(token, serviceRoot, isExpired, account);
				
				// Update the button state
				updateOneDriveAuthorizeButton();				
			}
		}
		
		super.onActivityResult(requestCode, resultCode, resultData);
	}
	
	public String getJMTPackageName()
	{
		PackageInfo pinfo;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String packageName = pinfo.packageName;			
			return packageName;
		} catch (Exception e) {
			e.printStackTrace();
			// This fallback is used when the package lookup throws.
			return "com.eldenia.javad";
		}		
	}
	
	public void getAvailableExternalStoragesKitKat(ArrayList<String> labels)
	{
		// Build the array of storages
		File defaultExternalFolder = FileFunctions.getStorageFolder();
		List<String> possibleLabels = Arrays.asList("MicroSD", "external_SD", "sdcard1", "ext_card", "external_sd", "ext_sd", "external", "extSdCard", "externalSdCard");
		
		String applicationPrefix = "";
		
		// This is called only on KitKat, so the prefix is always the app's own folder under
		// Android/data, the only place KitKat lets an app write on secondary storage.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
			applicationPrefix = "/Android/data/" + getJMTPackageName() + "/javad";
		else
			applicationPrefix = "/javad";
			
		// Save the first available external storage
		String firstAvailableExternalStorage = null;
		
		// Collect all available external storages
		for(String possibleLabel : possibleLabels) 
		{
			File file = new File("/mnt/", possibleLabel);
			
			// The default storage folder is skipped, and a candidate must be a writable directory.
			if (!file.equals(defaultExternalFolder) && file.isDirectory() && file.canWrite())
			{
				firstAvailableExternalStorage = file.getAbsolutePath();
				
				labels.add(firstAvailableExternalStorage + applicationPrefix);		
			}
			
			// Use this as backup
			if (firstAvailableExternalStorage == null) 
			{
				file = new File("/storage/", possibleLabel);
				if (!file.equals(defaultExternalFolder) && file.isDirectory() && file.canWrite())
				{
					firstAvailableExternalStorage = file.getAbsolutePath();			
				
					labels.add(firstAvailableExternalStorage + applicationPrefix);		
				}					
			}
			
			// Use this as backup
			if (firstAvailableExternalStorage == null) 
			{
				file = new File("/storage/emulated", possibleLabel);
				if (!file.equals(defaultExternalFolder) && file.isDirectory() && file.canWrite())
				{
					firstAvailableExternalStorage = file.getAbsolutePath();			
				
					labels.add(firstAvailableExternalStorage + applicationPrefix);		
				}
			}
		}		
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final void getAvailableExternalStoragesLolipop(ArrayList<String> labels)
	{
		String applicationPrefix = "";
		
		// This is called only on API 21, so the prefix is always the package folder under
		// Android/data.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
			applicationPrefix = "/Android/data/" + getJMTPackageName() + "/javad";
		else
			applicationPrefix = "/javad";
		
		// Alternative method
		File[] dirs = getExternalFilesDirs("external");
		for (File dir : dirs) 
		{		 
			if (dir != null && !dir.equals(getExternalFilesDir("external")))
			{
				String path = dir.getAbsolutePath();
				// The volume root is everything before the last "/Android/data". Example:
				// "/storage/AB-12/Android/data/p/files/external" gives "/storage/AB-12", which is
				// then canonicalised and checked for write access.
				int index = dir.getAbsolutePath().lastIndexOf("/Android/data");
				
				// sometimes, this will not return any path; just assume it's
				// not removable then
				if (index < 0) 
				{
					Log.w("TAG", "Unexpected external file dir: " + dir.getAbsolutePath());
				} 
				else 
				{
					path = path.substring(0, index);
								
					try 
					{
						// If canonicalisation fails, the plain path is kept.
						path = new File(path).getCanonicalPath();
					} catch (IOException e) 
					{
						// keep non-canonical path
					}
					
					File file = new File(path);
					if(file.exists() && file.canWrite())
					{
						labels.add(path + applicationPrefix);
					}
				}
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	public final void getAvailableExternalStoragesM(ArrayList<String> labels)
	{
		String applicationPrefix = "";

		// This method runs only on API 23 and above, so this test is never true and the prefix is
		// always "/javad".
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
			applicationPrefix = "/Android/data/" + getJMTPackageName() + "/javad";
		else
			applicationPrefix = "/javad";
		
		// Only continue when the external storage is mounted
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return;
		}

		// Alternative method
		File[] dirs = getExternalFilesDirs("external");
		for (File dir : dirs) 
		{		 
			if (dir != null && !dir.equals(getExternalFilesDir("external")))
			{
				String path = dir.getAbsolutePath();
				
				// If application folder exists and can write
				File file = new File(path);
				if(file.exists() && file.canWrite())
				{
					// Both the app-specific folder and the volume root found below get "/javad"
					// appended, so one volume can add two entries.
					labels.add(path + applicationPrefix);
				}
				
				// Build the cannonical path
				int index = dir.getAbsolutePath().lastIndexOf("/Android/data");
				
				// sometimes, this will not return any path; just assume it's
				// not removable then
				if (index < 0) 
				{
					Log.w("TAG", "Unexpected external file dir: " + dir.getAbsolutePath());
				} 
				else 
				{
					path = path.substring(0, index);
								
					try 
					{
						path = new File(path).getCanonicalPath();
					} catch (IOException e) 
					{
						// keep non-canonical path
					}
					
					file = new File(path);
					if(file.exists() && file.canWrite())
					{
						labels.add(path + applicationPrefix);
					}
				}
			}
		}		
		
		// Also offer a javad folder under the public documents folder
		File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "javad");
		// The entry is added only if the folder already exists or mkdirs succeeds. It is added
		// without the "/javad" suffix.
		if (!directory.exists() && !directory.mkdirs()) 
		{
			Log.e("JAVAD", "Directory not created");
		}
		else
		{
			if(directory.exists() && directory.canWrite())
			{
				labels.add(directory.getAbsolutePath());
			}
		}
	}
	
	public final boolean canMakeSmores()
	{
	    // Greater than LOLLIPOP_MR1 means API 23 and above, where storage permissions are granted
	    // at run time.
	    return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	@TargetApi(Build.VERSION_CODES.M)
	public  boolean isStoragePermissionGranted()
	{
	    if (!canMakeSmores()) {
	        // Always true pre-M
	        return true;
	    }

	    if(hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
	    {
	        return true;
	    } 
	    else 
	    {
	        // This returns false at once. The user's answer arrives later in
	        // onRequestPermissionsResult under request code 101.
	        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
	        return false;
	    }
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	public final boolean hasPermission(String permission)
	{
	    if(canMakeSmores()) 
	    {
	        return(checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
	    }
	    return(true);
	}

	public final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 101;
	
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
	       String permissions[], int[] grantResults) {
	   switch (requestCode) 
	   {
	       case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE: 
	       {
	    	   // grantResults follows the order of the request array, so [0] is read and [1] is
	    	   // write. Each granted entry calls resetJavadFolder, so a full grant calls it twice.
	    	   if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	           { 
	        		FileFunctions.resetJavadFolder();
	           } 
	    	   else 
	           {	        		 
		           Toast.makeText(this, __("Permission denied to read from your External storage"), Toast.LENGTH_SHORT).show();
	           }

	    	   if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) 
	    	   {
		        		FileFunctions.resetJavadFolder();
		       } 
	    	   else 
	           {   
	        	   Toast.makeText(this, __("Permission denied to write to your External storage"), Toast.LENGTH_SHORT).show();
	        	}
	           return;
	       }
	   }
	}
	
	public void saveArchive()
	{
		JobArchiveSettings settings = JobDB.getInstance().getJobArchiveSettings();
		
		// Something was changed
		boolean hasChanged = false;
		File archiveJobFolder = settings.archiveJobFolder();
		
		boolean hasLocationSD = false;
		File archiveJobFolderSD = null;
		
		// 0 is Jobs Folder in Internal Storage
		int selectedIndex = ((Spinner) findViewById(R.id.spinnerArchiveFolder)).getSelectedItemPosition();
		// Any index above 0 is an external folder, and index 0 turns archiving off.
		if(selectedIndex > 0)
		{
			String folder = _externalStorages.get(selectedIndex);
			hasLocationSD = true;
			archiveJobFolderSD = new File(folder);
			
			if(!archiveJobFolderSD.exists())
			{
				// Check for permissions
				if(isStoragePermissionGranted())
				{
					if(!archiveJobFolderSD.exists())
					{
						boolean value = archiveJobFolderSD.mkdirs();
						Log.d("JMT", "saveArchive returns " + value);
					}
				}
			}
		}
		
		if(hasLocationSD)
		{
			// Test if the settings folder exists
			if(!archiveJobFolderSD.exists())
			{
				String text = String.format(__("Folder %s doesn't exist!"), archiveJobFolderSD.getAbsolutePath());
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				return;
			}
			
			// Test if the settings folder is a directory
			if(!archiveJobFolderSD.isDirectory())
			{
				String text = String.format(__("%s is not a folder!"), archiveJobFolderSD.getAbsolutePath());
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		boolean newLocationIsSameOld = false;
		
		// Test if the new location is the default one
		// If only selected index is 0, (Don't archive option)
		if(archiveJobFolderSD == null && archiveJobFolder == null)
		{
			// No changes
			newLocationIsSameOld = true;
		}
		// And the old and new file are the same
		else if(archiveJobFolderSD != null && archiveJobFolder != null)
		{
			// Compare them
			if(archiveJobFolderSD.equals(archiveJobFolder))
			{
				// No changes
				newLocationIsSameOld = true;
			}
		}
			
		// If the new location differs from the old one the user has some changes
		if(newLocationIsSameOld)
			hasChanged = false;
		else
			hasChanged = true;
			
		// Nothing new
		if(!hasChanged)
		{
			// closeActivity runs before finish on the path where nothing changed, matching the
			// worker thread's ending.
			closeActivity();
			finish();
		}
		else
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
						
			// Set title
			dialogBuilder.setTitle(__("Warning!"));
			
			if(hasLocationSD)
			{
				dialogBuilder.setMessage(__("All your jobs will be MOVED from javad/jobs folder to SD card.") + "\n" + __("Please backup the jobs manually before the action!"));
			}
			else
			{
				dialogBuilder.setMessage(__("All your jobs will be moved to javad/jobs folder from SD card.") + "\n" + __("Please check free space in the main memory before the action!"));				
			}
			
			dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			
			final File archiveFolder = archiveJobFolderSD;
			
			if(hasLocationSD)
				dialogBuilder.setPositiveButton(__("Archive"), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) { updateArchiveSettings(true, archiveFolder); } });
			else
				dialogBuilder.setPositiveButton(__("Move back"), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) { updateArchiveSettings(false, archiveFolder); } });
			
			dialogBuilder.setNegativeButton(__("Close"), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) { } });
			dialogBuilder.show();
		}
	}
	
	public final void showUpdateProgress()
	{
		// A dialog is created only if none is showing and the activity is still alive. isDestroyed
		// needs API 17, and the version check before it short-circuits on older releases, so no
		// dialog appears there.
		if (_progressDialog == null && !isFinishing() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDestroyed()) 
		{
			_progressDialog = new ProgressDialog(this);
			_progressDialog.setCancelable(false);
			_progressDialog.setCanceledOnTouchOutside(false);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_progressDialog.setMax(100);
			_progressDialog.setProgress(0);
					
			_progressDialog.setMessage(__("Applying setting..."));
			_progressDialog.show();
		} 
	}

	public final void closeUpdateProgress()
	{
		if (_progressDialog != null) 
		{
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Don't update folders
		_shouldUpdateFolders = false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		// Close the progress dialog
		closeUpdateProgress();
		
		// Remove the handler
		_h = null;
		
		super.onSaveInstanceState(savedInstanceState);		
	}
	
	public void updateJobFolderPath()
	{
		String jobsFolderPath = "";
		
		TextView jobFolderLabel = (TextView)this.findViewById(R.id.textViewCurrentJobsFolder);
		
		JobArchiveSettings settings = JobDB.getInstance().getJobArchiveSettings();
		if(settings.shouldArchiveJobs())
		{
			// The archive folder is shown only when archiving is on. Otherwise the normal jobs
			// folder is shown, and the label is left empty if it is null.
			if(FileFunctions.getArchiveJobsFolder() != null)
				jobsFolderPath = FileFunctions.getArchiveJobsFolder().getAbsolutePath();
		}
		else
		{
			if(FileFunctions.getJobsFolder() != null)
				jobsFolderPath = FileFunctions.getJobsFolder().getAbsolutePath();
		}
		
		jobFolderLabel.setText(jobsFolderPath);
	}
	
	public void updateArchiveSettings(final boolean shouldArchive, final File archiveFolder)
	{
	    showUpdateProgress();
	    
	    // Reset the thread result string
	    _threadResultString = null;
	    	    	   
	    // Show the job name in the progress dialog
	    _h = new Handler();
	        	    
	    Thread myUpdateThread = new Thread(new Runnable() 
    	{
    	    public void run() 
    	    {
    	    	// Remove the archived jobs first
    	    	JobDB jobDB = JobDB.getInstance();
    	    	// The order matters. All archived jobs are first brought back, then the new
    	    	// setting is stored, and only then are jobs archived to the new folder. Each
    	    	// switch therefore starts from the non-archived layout.
    	    	jobDB.unarchiveJobs(ArchiveJobFolderActivity.this);
    	    	    	    	
    	    	// Store the new archive folder setting
    	    	JobArchiveSettings settings = jobDB.getJobArchiveSettings();
    	    	// archiveFolder is null when shouldArchive is false, which is the "Move back" path
    	    	// from saveArchive.
    	    	settings.setArchiveJobFolder(shouldArchive, archiveFolder);
    	    	
    	    	if(shouldArchive)
    	    	{
    	    		// Copy back all other jobs to new location
        	    	String jobName = jobDB.archiveJobs(ArchiveJobFolderActivity.this);
        	    	
        	    	// A non-empty return from archiveJobs is shown as the result in place of the
        	    	// success message.
        	    	if(jobName != null && jobName.length() > 0)
        	    	{
        	    		_threadResultString = jobName;
        	    	}
        	    	else
        	    		_threadResultString = String.format(__("All Jobs have successfully archived to folder '%s'!"), archiveFolder.getAbsolutePath());
    	    	}
    	    	else
    	    	{
    	    		_threadResultString = __("Job Archiving is turned OFF");
    	    	}
    	    	    	    			    		    	
    	    	// Close the progress dialog
            	if(_h != null)
            		_h.post(new Runnable() 
            		{
            			public void run() 
             	        {
            				// Close the progress dialog from activity
            				closeUpdateProgress();
            			
            				// Show the result
            				if(_threadResultString != null && _threadResultString.length() > 0)
            				{
            					Toast.makeText(ArchiveJobFolderActivity.this, _threadResultString, Toast.LENGTH_LONG).show();
            				}

            				// Close current activity
            				closeActivity();
            				finish();
             	        }
             		});        	    			
    	    }
    	}); 
	    
        // Run thread for job update
        myUpdateThread.start();
	}

	@Override
	public void progress(final String jobname, final double progress) 
	{
		// The handler is copied to a local first, so it cannot become null between the check and
		// the post.
		Handler handler = _h;
		if(handler != null)
			handler.post(new Runnable() 
			{
				public void run() 
	 	        {
	 	        	if(_progressDialog != null)		
	 	        	{
	 	        		_progressDialog.setMessage(String.format(__("Moving job %s"), jobname));
	 	        		// The dialog's max is 100, so progress is taken as a percentage, and the
	 	        		// cast truncates it, for example 42.7 becomes 42.
	 	        		_progressDialog.setProgress((int)progress);
	 	        	}
	 	        }
	 		});
	}
	
	public void authorizeDropbox()
	{
		// Start the authorize activity
		Intent intent = new Intent(this, DropBoxAuthorizeActivity.class);
		startActivityForResult(intent, 142);
	}

	public void syncDropbox()
	{
		showUpdateProgress();

		// Reset the thread result string
		_threadResultString = null;
		
		// Handler for updating the progress bar
		_h2 = new Handler();
		
		// Run this on a separate thread
		Thread myUpdateThread = new Thread(new Runnable() 
		{
		    public void run() 
		    {
		    	// Enumerate all job folders
		    	ArrayList<File> jobsInFolders = enumerateJobFolders();
		    		    	
				// Get the archive settings
				JobArchiveSettings settings = JobDB.getInstance().getJobArchiveSettings();
				
		    	// Sync to Dropbox
		    	DropBox2 dropBox = new DropBox2(settings.getDropBoxToken());
		    	// The folder list is built on this worker thread, not the UI thread.
		    	dropBox.syncJobsToDropBox(jobsInFolders, new ProgressListener() 
		    	{
					@Override
					public void percent(double percent) 
					{
						// Remember the percent
						_percent = percent;
						
						// Notify through handler
					    if(_h2 != null)
					    	_h2.post(new Runnable() 
					    	{
					    		public void run() 
					     	    {
					    			// Update the progress
					    			if(_progressDialog != null)
					    			{
					    				_progressDialog.setProgress((int) _percent);
					    			}
					     	    }
					    	});		    					    							
					}
		    	});
		    	
		    	// Close the progress dialog
				if(_h2 != null)
					_h2.post(new Runnable() 
					{
						public void run() 
						{												
							// Close the progress dialog from activity
							closeUpdateProgress();
						}
					});		  
		    }
		}); 
		
		// Run thread for job update
		myUpdateThread.start();						
	}
	
	public ArrayList<File> enumerateJobFolders()
	{
		// Job Name
		JobDB jobDB = JobDB.getInstance();
	
		// Get the settings
		JobArchiveSettings settings = jobDB.getJobArchiveSettings();
		
		ArrayList<File> jobFolders = new ArrayList<File>();
		
		// If Jobs are archived in a different folder
		if(settings.shouldArchiveJobs())
		{
			ArrayList<String> jobNames = new ArrayList<String>();
			File archiveJobFolder = FileFunctions.getArchiveJobsFolder();
			JobEnumerator.enumerateJobNamesForFolder(archiveJobFolder, jobNames);
			
			String currentJobName = jobDB.getJobName();
			
			// The current job is skipped only in the archive folder. Jobs in the normal folder are
			// always included.
			for(String jobName:jobNames)
			{
				// Skip the current job
				if(jobName.equals(currentJobName))
					continue;
				
				// Get the full path and check it
				File path = new File(archiveJobFolder, jobName);
				// Only names whose folder exists on disk are returned.
				if(path.exists())
					jobFolders.add(path);					
			}
		}
			
		// Normal Jobs
		File jobFolder = FileFunctions.getJobsFolder();
		ArrayList<String> jobNames = new ArrayList<String>();
		JobEnumerator.enumerateJobNamesForFolder(jobFolder, jobNames);
			
		for(String jobName:jobNames)
		{
			// Get the full path and check it
			File path = new File(jobFolder, jobName);
			if(path.exists())
				jobFolders.add(path);
		}
		
		return jobFolders;
	}
	
	public void authorizeGoogleDrive()
	{
		// Start the authorize activity
		Intent intent = new Intent(this, GoogleDriveAuthActivity.class);			
		startActivityForResult(intent, 143);																																																																	
	}
	
	public void syncGoogleDrive()
	{		
		// Get the archive settings
		JobArchiveSettings settings = JobDB.getInstance().getJobArchiveSettings();
		
		// Start the sync activity
		Intent intent = new Intent(this, GoogleDriveSyncActivity.class);
		
		// Add file list
		intent.putExtra("jobs", enumerateJobFolders());
		
		// Empty or null values are not put into the intent, so the receiving activity sees the key
		// as absent.
		if(settings.getGoogleDriveAccount() != null && settings.getGoogleDriveAccount().length() > 0)
			intent.putExtra("accountName", settings.getGoogleDriveAccount());
		
		// Both sync activities share code 144, whose result is ignored.
		startActivityForResult(intent, 144);				
	}
	
	public void authorizeOneDrive()
	{
		// Start the authorize activity
		Intent intent = new Intent(this, OneDriveAuthActivity.class);			
		startActivityForResult(intent, 145);																																																																	
	}
	
	public void syncOneDrive()
	{		
		// Get the archive settings
		JobArchiveSettings settings = JobDB.getInstance().getJobArchiveSettings();
		
		// Start the sync activity
		Intent intent = new Intent(this, OneDriveSyncActivity.class);
		
		// Add file list
		intent.putExtra("jobs", enumerateJobFolders());
								
		if(settings.getOneDriveToken() != null && settings.getOneDriveToken().length() > 0)
			intent.putExtra("OneDriveToken", settings.getOneDriveToken());
		
		if(settings.getOneDriveServiceRoot() != null && settings.getOneDriveServiceRoot().length() > 0)
			intent.putExtra("OneDriveServiceRoot", settings.getOneDriveServiceRoot());

		intent.putExtra("OneDriveIsExpired", settings.getOneDriveIsExpired());
		
		// The key is "getOneDriveAccount", unlike the "OneDriveAccount" key read back for code
		// 145.
		if(settings.getOneDriveAccount() != null && settings.getOneDriveAccount().length() > 0)
			intent.putExtra("getOneDriveAccount", settings.getOneDriveAccount());
				
		startActivityForResult(intent, 144);				
	}
	
	public String getFolderInfo(File f)
	{
		return "";
	}
};
