/*
 * Starts a total station transfer in Leica GSI or generic mode. Each button sets _isLeica, and
 * then startExport or startImport sets _isExport and opens FileDialog2 in the current job folder.
 * onActivityResult sends the chosen path and both flags to FindTSActivity. A launching intent with
 * IsExport or IsImport plus FileName skips the dialog and starts FindTSActivity at once.
 */
package com.eldenia.ts_bluetooth_exchange_lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filedialogs.FileDialog2;
import com.eldenia.utils.filedialogs.SelectionMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressLint("NewApi")
public class TSBluetoothExchangeActivity extends JavadActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_ts_exchange_main);

		Button buttonTSExchangeGSIExport = (Button) findViewById(R.id.buttonLeicaGSIExport);
		Button buttonTSExchangeGSIImport = (Button) findViewById(R.id.buttonLeicaGSIImport);
		Button buttonTSExchangeGenericExport = (Button) findViewById(R.id.buttonGenericExport);
		Button buttonTSExchangeGenericImport = (Button) findViewById(R.id.buttonGenericImport);
		
		buttonTSExchangeGSIExport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag must be set before the start call, because startImport reads it and the
				// result handler forwards it later.
				_isLeica = true;
				startExport();
			}
		});
		buttonTSExchangeGSIImport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_isLeica = true;
				startImport();
			}
		});
		buttonTSExchangeGenericExport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_isLeica = false;
				startExport();
			}
		});
		buttonTSExchangeGenericImport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_isLeica = false;
				startImport();
			}
		});
		
		updateVersionText();

		
		// This is the direct path for callers that already have a file; without FileName the
		// screen just waits for a button.
		if( getIntent().hasExtra("IsExport") || getIntent().hasExtra("IsImport"))
		{
			if( getIntent().hasExtra("FileName") ){
				_fileName = getIntent().getStringExtra("FileName");
				// A missing IsExport defaults to false, so an intent carrying only IsImport runs
				// an import.
				_isExport = getIntent().getBooleanExtra("IsExport", false);
				getIntent().getBooleanExtra("IsImport", false);
				Intent transferIntent = new Intent(TSBluetoothExchangeActivity.this, FindTSActivity.class);
				transferIntent.putExtra("FileName", _fileName);
				// No button handler has run yet during onCreate, so this passes the field's
				// default of false.
				transferIntent.putExtra("IsLeica", _isLeica);
				transferIntent.putExtra("IsExport", _isExport);
				startActivity(transferIntent);
			}
		}
	}
	
	/**
	 * Builds the translated "Version %1$s Build %2$s" text from the package version name and a
	 * short date-time. Any exception, such as a missing classes.dex entry leaving ze null, is
	 * printed and yields an empty string.
	 */
	public String getVersionInfo(){
		String buildDate = "";

		// get version info
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(),
					0);
			ApplicationInfo appInfo = manager.getApplicationInfo(
					getPackageName(), 0);
			// build date is taken from the timestamp of classes.dex inside the APK
			ZipFile zf;
			zf = new ZipFile(appInfo.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			long time = ze.getTime();
			zf.close();
			buildDate = SimpleDateFormat.getDateTimeInstance(
					SimpleDateFormat.SHORT, SimpleDateFormat.SHORT).format(
					new java.util.Date(time));
			return String.format(__("Version %1$s Build %2$s"), info.versionName,
					buildDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public void updateVersionText(){
		TextView te = (TextView) findViewById(R.id.textVersion);
		te.setText(getVersionInfo());
	}
	
	/**
	 * Chooses the start folder for the file dialogs. With no settings folder it uses the app
	 * folder. Otherwise it uses the jobs folder, or the jobs folder's subfolder named by [Jobs]
	 * JobName in Job.ini. For example, JobName=Site1 gives <jobs folder>/Site1, while an
	 * unreadable Job.ini leaves job empty.
	 */
	@SuppressWarnings("deprecation")
	public File folderName()
	{
		File settingsFolder = FileFunctions.getSettingsFolder();
		if( settingsFolder == null)
			return FileFunctions.getAppFolder();
		File projectFile = new File(settingsFolder, "Job.ini");
		IniFile projectIni = new IniFile();
		String job = "";
		if( projectIni.readIniFile(projectFile))
			job = projectIni.extractIniValue("Jobs", "JobName", "");
		File jobsFolder = FileFunctions.getJobsFolder();
		if (job == null || job.length() == 0)
			return jobsFolder;
		else
			return new File(jobsFolder, job);	
	}
	
	/**
	 * Opens FileDialog2 to pick an existing file, which directories cannot be, starting in the job
	 * folder when there is one, under REQUEST_LOAD.
	 */
	@SuppressWarnings("deprecation")
	public void startExport(){
		_isExport = true;
		File path = folderName();
		Intent intent = new Intent(getBaseContext(), FileDialog2.class);
		if( path != null )
			intent.putExtra("START_PATH", path.getAbsolutePath());

		// Can user select directories or not
		intent.putExtra("CAN_SELECT_DIR", false);
		intent.putExtra("SELECTION_MODE", SelectionMode.MODE_OPEN);
		startActivityForResult(intent, REQUEST_LOAD);
	}

	/**
	 * These request codes tell the dialog results apart: export uses REQUEST_LOAD and import uses
	 * REQUEST_SAVE.
	 */
	public final int REQUEST_LOAD = 20;
	public final int REQUEST_SAVE = 21;

	/**
	 * Only RESULT_OK moves on. After it logs the request, the forwarding block runs for either
	 * code and sends RESULT_PATH to FindTSActivity with the flags left by the last button press.
	 */
	@SuppressLint("NewApi")
	@Override
	public synchronized void onActivityResult(final int requestCode,
			int resultCode, final Intent data) {
			
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == REQUEST_SAVE) {
				System.out.println("Saving...");

			} else if (requestCode == REQUEST_LOAD) {
				System.out.println("Loading...");
			}
			{
				String filePath = data.getStringExtra("RESULT_PATH");
				
				{{
					Intent transferIntent = new Intent(TSBluetoothExchangeActivity.this, FindTSActivity.class);
					transferIntent.putExtra("FileName", filePath);
					transferIntent.putExtra("IsLeica", _isLeica);
					transferIntent.putExtra("IsExport", _isExport);
					startActivity(transferIntent);
				}}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Log.d("SelectFile", "file not selected");
		}
	}
	
	/**
	 * Opens FileDialog2 for an import under REQUEST_SAVE, starting in the job folder. Leica mode
	 * uses open mode, allows directories and passes a ".." format filter. Generic mode uses create
	 * mode and passes "tsimport.txt" under the "filename.txt" extra.
	 */
	@SuppressWarnings("deprecation")
	public void startImport(){
		_isExport = false;

		File path = folderName();		
		// request to select a file from file manager
		Intent intent = new Intent(getBaseContext(), FileDialog2.class);
		intent.putExtra("START_PATH", path.getAbsolutePath());
		
		if(_isLeica){
			intent.putExtra("CAN_SELECT_DIR", true);
			intent.putExtra("FORMAT_FILTER", new String[] {".."});
			intent.putExtra("SELECTION_MODE", SelectionMode.MODE_OPEN);
		}else{
			intent.putExtra("filename.txt", "tsimport.txt");
			
			// Can user select directories or not
			intent.putExtra("CAN_SELECT_DIR", false);
			intent.putExtra("SELECTION_MODE", SelectionMode.MODE_CREATE);			
		}
		startActivityForResult(intent, REQUEST_SAVE);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Direction of the pending transfer, set by startExport, startImport or the launching intent.
	 */
	public boolean _isExport;
	public String _fileName;
	/**
	 * True for the GSI buttons and false for the generic ones; it is read when the transfer is
	 * started.
	 */
	public boolean _isLeica;
}
