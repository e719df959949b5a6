/*
 * Lists survey jobs and lets the user add, edit, duplicate, select, delete, share, import,
 * receive, archive and download them. updateItemList builds the rows from JobEnumerator,
 * createActionNamesAndIds picks the numeric actions for a tapped row, and doMenuActionClicked
 * carries them out. JobActivity is always started with request code 5; an OK result refreshes the
 * list and sets jobChanged, which onBackPressed returns to the caller. Zip imports are unpacked
 * into the archive folder or the jobs folder and registered with JobEnumerator under a matching
 * location. Cloud downloads run on a worker thread and report back through a Handler, sharing the
 * progress dialog and result fields with the UI thread.
 */
package com.eldenia.storage.gui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.JobArchiveSettings;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobEnumerator;
import com.eldenia.storage.JobInfo;
import com.eldenia.storage.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.storage.IJustinLinkExchange;
import com.eldenia.utils.storage.IsSurveyRunListener;
import com.eldenia.utils.zip.ZipFunctions;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class JobsActivity extends ListWithMapCalendarSortAndSearchActivity {


	/**
	 * Static, so it is shared by every instance; onReceiveJob does nothing until
	 * setIJustinLinkExchange has supplied an object.
	 */
	public static IJustinLinkExchange _justinlink_exchnage = null;
	public static void setIJustinLinkExchange(IJustinLinkExchange j)
	{
		_justinlink_exchnage = j ;
	}

	/**
	 * Set after a job is selected or after JobActivity returns RESULT_OK; onBackPressed hands it
	 * back as the "JobChanged" extra.
	 */
	public boolean jobChanged=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base class's two-argument onCreate takes the layout, so this class never calls
		// setContentView itself.
		super.onCreate(savedInstanceState,R.layout.activity_jobs);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Drops a dialog reference from before the pause only when that dialog is no longer
		// showing, so the next download creates a new dialog.
		if (_progressDialog != null && !_progressDialog.isShowing()) {
			_progressDialog=null;
		}
		
		// The listener is attached again on every resume, and only when the current layout has the
		// floating button.
		View buttonAddFab = findViewById(R.id.buttonAddFab);
		if(buttonAddFab != null){
			buttonAddFab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAddJob();
				}
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Dismisses the spinner before state is saved. A download still running later finds no
		// dialog to close and only refreshes on success.
		closeDownloadProgressDialog();
		_progressDialog=null;
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.jobs);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each toolbar item maps to one handler; unknown ids go to the base class, which may own
		// further items from the shared menu.
		if (item.getItemId() == R.id.action_add) {
			onAddJob();
			return true;
		}else if (item.getItemId() == R.id.action_import) {
			onImportJob();
			return true;
		}else if (item.getItemId() == R.id.action_receive) {
			onReceiveJob();
			return true;
		}else if (item.getItemId() == R.id.action_archive_folder) {
			onArchiveJobFolder();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onBackPressed() {
		// The result is RESULT_OK even when nothing changed; callers must read the "JobChanged"
		// flag to know whether to reload.
		Intent data= new Intent();
		data.putExtra("JobChanged", jobChanged);
		setResult(RESULT_OK, data);
	    super.onBackPressed();
	}

	/**
	 * Request code matched in onActivityResult to route chooser results to importJob or to the
	 * FILE_SELECTED path.
	 */
	public final int FILE_IMPORT = 3;
	public final void onImportJob() {
		Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickPhoto.setType("image/*");

		Intent intCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, __("New Picture"));
		values.put(MediaStore.Images.Media.DESCRIPTION, __("From your Camera"));
		Uri screenshotUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intCamera.putExtra(MediaStore.EXTRA_OUTPUT, screenshotUri);

		Intent intGallery = new Intent(Intent.ACTION_GET_CONTENT);
		intGallery.setType("application/zip");

		Intent intFile = new Intent(this,FileChooserActivity.class);
		ArrayList<String> extensions = new ArrayList<String>();
		extensions.add(".zip");
		intFile.putStringArrayListExtra("EXTENSIONS", extensions);
		intFile.putExtra("InitialFolder",FileFunctions.getJobFolder().getAbsolutePath() );

		// The chooser wraps an image pick and adds the zip file chooser, which starts in the job
		// folder, and a generic zip picker as initial intents. A content Uri result goes to
		// importJob; a FileChooserActivity result carries a path in "FILE_SELECTED".
		Intent chooser = Intent.createChooser(pickPhoto, __("Select Job"));
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intFile, intGallery });

		startActivityForResult(chooser, FILE_IMPORT);
	}    



	@Override
	public ListView getListView() {
		return (ListView)findViewById(R.id.listView1);
	}

	@Override
	public EditText getFilterEditText() {
		return (EditText)findViewById(R.id.inputSearch);
	}

	/**
	 * Fills two parallel lists in which the name at each index matches the id at the same index.
	 * For the current job the list is Edit (2), Duplicate (7), View on Map (4) when not on the
	 * map, Share (5) and Close (9). For another local job Select (1) and Delete (3) come first
	 * instead; for a cloud job it is Download (8) and Delete (3).
	 */
	@Override
	public void createActionNamesAndIds(ListItem selectedItem, ArrayList<CharSequence> actionNames,
			ArrayList<Integer> actionIds)	{
		
		JobDB jobDB = JobDB.getInstance();
		// which job name is selected
		String selectJobName = jobDB.getJobName();
		JobInfo selectedJob = (JobInfo)selectedItem;
		// The current job is recognised by name only, so two list rows with the same name would
		// both be treated as current.
		if ( selectedItem.getName().equals(selectJobName) ){
			//selectedJob == selectJobName
			actionNames.add(__("Edit Job"));
			actionIds.add(2);

			actionNames.add(__("Duplicate Job"));
			actionIds.add(7);
		}else{
			// selectedJob != selectJobName
			if(!selectedJob.isInCloud()){
				actionNames.add(__("Select Job"));
				actionIds.add(1);
			}else{
				actionNames.add(__("Download Job"));
				actionIds.add(8);
			}

			actionNames.add(__("Delete Job"));
			actionIds.add(3);

		}

		// The map entry is left out while the map is already showing.
		if (!this.isOnMapNow()) {
			actionNames.add(__("View on Map"));
			actionIds.add(4);
		}

		actionNames.add(__("Share Job"));
		actionIds.add(5);

		actionNames.add(__("Close"));
		actionIds.add(9);

	}


	@Override
	public void doMenuActionClicked(int actionId, 
			ListItem selectedItem) {
		// Returns early on a null item or a job without a name, so no case below has to check for
		// null.
		if(selectedItem == null )
			return;
		
		JobInfo selectedJob = (JobInfo)selectedItem;
		
		String selectedJobName = selectedJob.name;

		if(selectedJobName == null )
			return;

		switch (actionId)	{
		case 1:
		{
			// jobChanged is set only when an adapter exists to perform the selection.
			ListItemAdapter adapter = this._adapter;
			if (adapter != null)	{
				((JobListAdapter2) adapter).selectJob(selectedJob);
				jobChanged=true;
			}
		}
		break;
		case 2:
		{
			// initJobActivity must run before startActivityForResult, since the Intent itself
			// carries only the target class.
			JobActivity.initJobActivity(JobActivity.JobActionEnum.EDIT_JOB, selectedJobName);
			Intent data = new Intent(this, JobActivity.class);
			startActivityForResult(data, 5);
		}
		break;
		case 7:
		// Id 6 shares the duplicate branch with 7, though createActionNamesAndIds only offers 7.
		case 6:
		{
			// " copy" is appended only once: "Farm" becomes "Farm copy" before
			// generateNextJobName, while "Farm copy" is passed on unchanged.
			if(selectedJobName.indexOf(" copy") == -1 ){
				selectedJobName = selectedJob.name + " copy";
			}
			selectedJobName = JobDB.generateNextJobName(selectedJobName) ;
			JobActivity.initJobActivity(JobActivity.JobActionEnum.DUPLICATE_JOB, selectedJobName);
			Intent data = new Intent(this, JobActivity.class);
			startActivityForResult(data, 5);
		}
		break;
		case 8:
			downloadJob(selectedJob);
		break;
		case 3:
			// Deletion goes through the base class's confirmation flow rather than deleting here.
			askToDeleteOneItem(selectedItem);
			break;
		case 4:
		{
			zoomMapTo(selectedJob);
		}
		break;
		case 5:
		{
			
			// Builds a fresh zip of the job's folder in the trash folder and hands it to the
			// platform share sheet.
			File zipFile = createZipWithProject(selectedJobName);
			ShareFile.share(this, zipFile);
		}
		break;
		case 9:

			// Close takes no action of its own.
			break;


		} // switch

	}


	
    /**
     * Shared between the UI thread and the download thread: the worker writes _downloadResult, and
     * the Runnable posted through _handleDownloadJob reads it on the thread that created the
     * Handler.
     */
    public ProgressDialog _progressDialog;
    public Handler _handleDownloadJob;
    public boolean _downloadResult=false;

	/**
	 * Shows the spinner, then picks the cloud download by jobInfo.location on a new thread; for
	 * any other location _downloadResult stays false. The posted Runnable closes the spinner and,
	 * only on success, calls the base doRefresh, which skips this class's override and so does not
	 * call JobEnumerator.refreshJobList or saveUpdatedJobInfos.
	 */
	public void downloadJob(final JobInfo jobInfo) {

		showDownloadProgressDialog();
		_handleDownloadJob = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {

            	JobDB jobDB = JobDB.getInstance();
        		JobArchiveSettings jobArchiveSettings = jobDB.getJobArchiveSettings();
        		JobEnumerator jobEnumerator = new JobEnumerator();
                
        		_downloadResult = false;
        		if(jobInfo.location == JobInfo.Location.DROPBOX){
        			_downloadResult= jobEnumerator.downloadJobFromDropBox(jobInfo.getName(), jobArchiveSettings);
        		}else if(jobInfo.location == JobInfo.Location.GOOGLEDRIVE){
        			_downloadResult= jobEnumerator.downloadJobFromGoogleDrive(jobInfo.getName(), jobArchiveSettings);
        		}else if(jobInfo.location == JobInfo.Location.ONEDRIVE){
        			_downloadResult= jobEnumerator.downloadJobFromOneDrive(jobInfo.getName(), jobArchiveSettings);
        		}

            	// If no Handler is set, the worker ends without touching the UI.
            	if(_handleDownloadJob==null)
            		return;
            	
            	 _handleDownloadJob.post(new Runnable() {
                     @Override
                     public void run() {
                    	 closeDownloadProgressDialog();
                    	 if(_downloadResult) {
                    		 JobsActivity.super.doRefresh();
                    	 }
                     }
                 });
            }
        }).start();

		
	}
    
    public final void showDownloadProgressDialog()
    {
    	// Only one spinner exists at a time; a second call while one is showing does nothing. It
    	// cannot be cancelled, so it stays until closeDownloadProgressDialog runs.
    	if (_progressDialog == null)	{
    	    ProgressDialog tempProgressDialog = new ProgressDialog(this);
    	    tempProgressDialog.setCancelable(false);
    	    tempProgressDialog.setCanceledOnTouchOutside(false);
    	    tempProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	    _progressDialog = tempProgressDialog;
		    _progressDialog.setMessage(__("Downloading..."));
			_progressDialog.show();
    	}
    }
    
    public final void closeDownloadProgressDialog()
    {
    	// Safe to call repeatedly: the field is cleared after dismissing, so later calls see null
    	// and return.
    	if (_progressDialog != null)	{
    	    _progressDialog.dismiss();
    	    _progressDialog = null;
    	}
    }
    
	@SuppressLint("NewApi")
	public void onReceiveJob(){
		if(_justinlink_exchnage != null){
			_justinlink_exchnage.showDeviceListDialog(this);
		}
	}
	

	/**
	 * Static hook into the survey state; while it is null, onAddJob skips the confirmation and
	 * creates the job at once.
	 */
	public static IsSurveyRunListener _isSurveyRunListener=null;
	public void onAddJob(){

		// While a survey runs the user must confirm. "Yes" stops the survey and then opens the
		// new-job screen; "No" only closes the dialog.
		if ( (_isSurveyRunListener!=null) && (_isSurveyRunListener.isSurveyRun()) ) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(__("Survey is running"));
			alert.setMessage(__("Do you want to stop survey to create a new job?"));

			alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					if (_isSurveyRunListener != null) {
						_isSurveyRunListener.stopSurvey();
					}
					runJobsActivity();
				}
			});

			alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.show();

		}else {
			runJobsActivity();
		}
	}

	/**
	 * Starts JobActivity in NEW_JOB mode. The new name is derived from the current job's name, and
	 * the surveyor and organization of the current job are passed along as defaults.
	 */
	public void runJobsActivity()
	{
		JobDB jobDB = JobDB.getInstance();
		String jobName = jobDB.getJobName();
		jobName = JobDB.generateNextJobName(jobName) ;
		String jobSurveyor = jobDB.getJobSurveyor();
		String jobOrganization = jobDB.getJobOrganization();

		JobActivity.initJobActivity(JobActivity.JobActionEnum.NEW_JOB, jobName);
		Intent data = new Intent(this, JobActivity.class);
		data.putExtra("JobName", jobName);
		data.putExtra("JobSurveyor", jobSurveyor);
		data.putExtra("JobOrganization", jobOrganization);
		startActivityForResult(data, 5);
	}

	public static void setIsSurveyRunListener(IsSurveyRunListener isSurveyRunListener){
		_isSurveyRunListener = isSurveyRunListener;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 5 covers every JobActivity launch (new, edit, duplicate). Any result other than
		// OK is consumed without a refresh.
		if(requestCode == 5){
			if (resultCode == RESULT_OK) {
				super.doRefresh();
				jobChanged=true;
			} 
			return;
		}
		// Request 1 expects a file path in "FILE_SELECTED"; an empty or missing path gives the "No
		// file selected!" toast.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String filePath = data.getStringExtra("FILE_SELECTED");

					if(filePath != null && filePath.length() !=0){
						
						// Takes the text after the last dot: "/jobs/Farm.zip" gives "zip". With no
						// dot, lastIndexOf is -1 and the whole path is returned.
						String extension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
						
						JobDB jobDB = JobDB.getInstance();
						JobArchiveSettings jobArchiveSettings = jobDB.getJobArchiveSettings();
						File destinationFolder = null;
						// Unzipped files go to the archive folder only when archiving is on and
						// that folder exists; the location test below repeats the same condition,
						// so the registered location matches where the files went.
						if ((jobArchiveSettings.shouldArchiveJobs() ) && (jobArchiveSettings.archiveJobFolder() != null)) {
							destinationFolder = jobArchiveSettings.archiveJobFolder();
						}else {
							destinationFolder = FileFunctions.getJobsFolder();
						}

						// Only a zip is unpacked, but the name below is registered with
						// JobEnumerator whatever the extension.
						if (extension.equals("zip")) {
							unZipIt(filePath,destinationFolder.getAbsolutePath());
						}
						
						// The job is registered under the zip file's name without its extension.
						final String jobName = new File(filePath).getName().replace("."+extension, "");
						final JobEnumerator jobEnumerator = jobDB.getJobEnumerator();
						JobInfo.Location location=JobInfo.Location.MAIN_MEMORY;
						if ((jobArchiveSettings.shouldArchiveJobs() ) && (jobArchiveSettings.archiveJobFolder() != null)) {
							location=JobInfo.Location.SD_CARD; 
						}
						jobEnumerator.addJobToList(jobName,location);

					}else{
						showToastLong( __("No file selected!"));  			
					}
				}
			}
			return;
		}
		else if(requestCode == FILE_IMPORT && resultCode == RESULT_OK && data != null)
		{
			// The content Uri is tried first. When importJob returns false, the path from the file
			// chooser is used, with a case-insensitive "zip" check. The list is refreshed on both
			// paths.
			if(!importJob( data.getData()) ){

				String filePath = data.getStringExtra("FILE_SELECTED");
				if(filePath != null){
					final File file = new File(filePath);
					String extension = filePath.substring(filePath.lastIndexOf(".") + 1,filePath.length());
					if(extension.toLowerCase().equals("zip")){
						JobDB jobDB = JobDB.getInstance();
						JobArchiveSettings jobArchiveSettings = jobDB.getJobArchiveSettings();
						File destinationFolder = null;
						if ((jobArchiveSettings.shouldArchiveJobs() ) && (jobArchiveSettings.archiveJobFolder() != null)) {
							destinationFolder = jobArchiveSettings.archiveJobFolder();
						}else {
							destinationFolder = FileFunctions.getJobsFolder();
						}

						unZipIt(filePath, destinationFolder.getAbsolutePath());
						
						// "Farm.zip" registers as "Farm"; replace removes every occurrence of
						// ".zip" in the name, not only the last one.
						String jobName = file.getName();
						jobName = jobName.replace("."+extension, "");

						final JobEnumerator jobEnumerator = jobDB.getJobEnumerator();
						JobInfo.Location location=JobInfo.Location.MAIN_MEMORY;
						if ((jobArchiveSettings.shouldArchiveJobs() ) && (jobArchiveSettings.archiveJobFolder() != null)) {
							location=JobInfo.Location.SD_CARD; 
						}
						jobEnumerator.addJobToList(jobName,location);

					}
				}
			}
			super.doRefresh();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Copies the picked content into the trash folder under its display name, unzips it when the
	 * extension is exactly "zip", and registers the job under the name before the last dot.
	 * Returns false when the metadata lacks a size, the size is 0, no trash folder exists, writing
	 * fails, the name is not a zip, or reading throws.
	 */
	public boolean importJob(Uri returnUri) {
		ArrayList<Object> uriMeta = getUriMeta(returnUri);
		// name and size are both needed
		if(uriMeta==null || uriMeta.size() < 2)
			return false;

		JobDB jobDB = JobDB.getInstance();

		String fileName = (String) uriMeta.get(0);		
		if(fileName != null) {
			fileName = new File(fileName).getName();
		}
		// The size arrives as the string the cursor returned and is parsed here; it only sets the
		// read buffer length in getBytesFromUri.
		int size = Integer.valueOf((String) uriMeta.get(1));
		if(size==0) {
			return false;
		}

		byte[] bytes=null;
		try {
			bytes = getBytesFromUri(returnUri, size);

			File trashFolder = FileFunctions.getTrashFolder();
			if(trashFolder != null){
				try {
					writeBufferToFile(bytes, new File(trashFolder,fileName));
				} catch (IOException e1) {
					e1.printStackTrace();
					return false;
				}

				File zipFile = new File(trashFolder,fileName);
				if(fileName.indexOf('.') != -1 ){
					String extension = fileName.substring(fileName.lastIndexOf('.') +1);
					// "Farm.v2.zip" gives the extension "zip" and the job name "Farm.v2".
					String jobName = fileName.substring(0,fileName.lastIndexOf('.'));
					
					if(extension.equals("zip")){
						JobArchiveSettings jobArchiveSettings = jobDB.getJobArchiveSettings();
						File destinationFolder = null;
						if ((jobArchiveSettings.shouldArchiveJobs() ) && (jobArchiveSettings.archiveJobFolder() != null)) {
							destinationFolder = jobArchiveSettings.archiveJobFolder();
						}else {
							destinationFolder = FileFunctions.getJobsFolder();
						}
						unZipIt(zipFile.getAbsolutePath(), destinationFolder.getAbsolutePath());

						final JobEnumerator jobEnumerator = jobDB.getJobEnumerator();
						JobInfo.Location location=JobInfo.Location.MAIN_MEMORY;
						if ((jobArchiveSettings.shouldArchiveJobs() ) && (jobArchiveSettings.archiveJobFolder() != null)) {
							location=JobInfo.Location.SD_CARD; 
						}
						jobEnumerator.addJobToList(jobName,location);

						return true;
					}					
				}				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Returns the display name and, when the provider knows it, the size as a string. It returns
	 * null when the query throws or gives no cursor, and an empty list when the cursor has no
	 * rows. The cursor is closed in every case once it exists.
	 */
	public ArrayList<Object> getUriMeta(Uri uri){
		Cursor cursor;
		try{
			cursor = getContentResolver().query(uri, null, null, null, null, null);
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
		if(cursor == null)
			return null;
		ArrayList<Object> uriMeta = new ArrayList<Object>();
		try {
			// moveToFirst() returns false if the cursor has 0 rows.  Very handy for
			// "if there's anything to look at, look at it" conditionals.
			if (cursor.moveToFirst()) {

				// Note it's called "Display Name".  This is
				// provider-specific, and might not necessarily be the file name.
				String displayName = cursor.getString(
						cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				Log.i("JobsActivity", "Display Name: " + displayName);
				uriMeta.add(displayName);
				int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
				// If the size is unknown, the value stored is null.  But since an
				// int can't be null in Java, the behavior is implementation-specific,
				// which is just a fancy term for "unpredictable".  So as
				// a rule, check if it's null before assigning to an int.  This will
				// happen often:  The storage API allows for remote files, whose
				// size might not be locally known.
				String size = "Unknown";
				if (!cursor.isNull(sizeIndex)) {
					// Technically the column stores an int, but cursor.getString()
					// will do the conversion automatically.
					size = cursor.getString(sizeIndex);
					uriMeta.add(size);
				}
				Log.i("JobsActivity", "Size: " + size);
			}
		} finally {
			cursor.close();
		}
		return uriMeta;
	}

	/**
	 * FileOutputStream truncates an existing file, so a repeated import overwrites the earlier
	 * copy. The stream is closed even when the write throws.
	 */
	public final void writeBufferToFile(byte[] bytes, File file) throws IOException {
		FileOutputStream output = new FileOutputStream(file);
		try {
			output.write(bytes);
		} finally {
			output.close();
		}
	}

	/**
	 * Reads the whole stream into memory in chunks as large as size. The result holds every byte
	 * the stream returns, so it may be longer or shorter than size.
	 */
	public byte[] getBytesFromUri(Uri uri, int size) throws IOException {
		InputStream iStream =   getContentResolver().openInputStream(uri);
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		byte[] buffer = new byte[size];

		int len = 0;
		try {
			while ((len = iStream.read(buffer)) != -1) {
				byteBuffer.write(buffer, 0, len);
			}
		} finally {
			iStream.close();
		}
		return byteBuffer.toByteArray();
	}

	@Override
	public void doRefresh() {
		
		// The job enumerator is refreshed before the base refresh, which rebuilds the rows through
		// updateItemList. The adapter then saves its updated job infos.
		JobEnumerator.refreshJobList();
		super.doRefresh();
		
		ListItemAdapter adapter = _adapter;
		if (adapter != null)	{
			((JobListAdapter2) adapter).saveUpdatedJobInfos();
		}

	}


	/**
	 * Failure only shows a toast. Callers get no result and go on to register the job either way.
	 */
	public void unZipIt(String zipFilePath, String destinationFolder){
		File zipFile = new File(zipFilePath);
		File folder = new File(destinationFolder);
		if(!ZipFunctions.unZipIt(zipFile,folder )){
			Toast.makeText(this, "Import Failed", Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * Writes projectName.zip into the trash folder from the job's subfolder of the jobs folder.
	 * Any old zip of that name is deleted first. Returns null when there is no trash folder; a
	 * failed createNewFile is only logged before zipping is attempted.
	 */
	public final File createZipWithProject(final String projectName)
	{
		File projectFolder = FileFunctions.makeSubfolder(FileFunctions.getJobsFolder(), projectName);

		File trashFolder = FileFunctions.getTrashFolder();
		if (trashFolder == null) {
			return null;
		}

		File zipFile = new File(trashFolder, projectName + ".zip");
		zipFile.delete();
		try {
			zipFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ZipFunctions.createZipWithProject(zipFile, projectFolder);
	}



	public void onArchiveJobFolder() {
		// Request code 0 has no branch in onActivityResult and falls through to the base class.
		Intent data = new Intent(this, ArchiveJobFolderActivity.class);
		startActivityForResult(data, 0);
	}



	@Override
	public ListItemAdapter createItemAdapter(List<ListItem> itemArray) {

		// The JobListAdapter2 casts elsewhere in this class depend on this being the adapter type
		// created.
		return new JobListAdapter2(this, itemArray , this);
	}

	@Override
	public List<ListItem> updateItemList() {
		// Asks for the accounts permission only when a Google Drive account or a OneDrive token is
		// configured and non-empty, then enumerates jobs with the archive settings.
		JobDB jobDB = JobDB.getInstance();
		JobArchiveSettings jobArchiveSettings = jobDB.getJobArchiveSettings();
		
		// check accountPermission
		if( (jobArchiveSettings.shouldUseGoogleDrive() && jobArchiveSettings.getGoogleDriveAccount()!=null && jobArchiveSettings.getGoogleDriveAccount().length()>0)  ||
			(jobArchiveSettings.shouldUseOneDrive() && jobArchiveSettings.getOneDriveToken()!=null && jobArchiveSettings.getOneDriveToken().length()>0)){
			checkAccountPermissions();
		}

		
		ArrayList<JobInfo> jobInfoArray = JobEnumerator.enumerateJobs(jobDB.getJobArchiveSettings());
		List<ListItem> itemArray = ListConverter.convertToListItemArrayList(jobInfoArray); 
		return itemArray;
	}

	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	public final int MY_PERMISSIONS_ACCOUNTS = 101;

	public final void checkAccountPermissions(){

		if ( !hasPermission(Manifest.permission.GET_ACCOUNTS)) {
			checkAccountPermission();
		}

	}

	public final boolean canMakeSmores()	{
		// True on API 23 and later, where runtime permissions exist.
		return(Build.VERSION.SDK_INT > 22);
	}


	@TargetApi(Build.VERSION_CODES.M)
	public void checkAccountPermission() {
		if(!canMakeSmores())
			return;

		if( hasPermission(Manifest.permission.GET_ACCOUNTS))
			return;

		// The answer arrives asynchronously in onRequestPermissionsResult; the list is built
		// without waiting for it.
		requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, MY_PERMISSIONS_ACCOUNTS);

	}


	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the accounts request is handled; a denial, or an empty result from a cancelled
		// request, shows a toast. Other codes are ignored.
		switch (requestCode) {
		case MY_PERMISSIONS_ACCOUNTS:
		{
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted, nothing more to do
			} else {

				//permission denied
				Toast.makeText(this, "Permission denied to obtain list of GoogleDrive account list", Toast.LENGTH_SHORT).show();

			}
			return;
		}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public final boolean hasPermission(String permission) {

		// Below API 23 permissions are granted at install, so true is returned without asking.
		if(canMakeSmores()) 	{
			return(checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
		}
		return(true);
	}


	@Override
	public String precheckItems() {
		// Reports an error when an archive folder is configured but its jobs folder is
		// unavailable, refreshing the job list first. Null means the list may be shown.
		File archiveFolder = FileFunctions.getArchiveFolder();
		File archiveJobsFolder = FileFunctions.getArchiveJobsFolder();
		if( (archiveFolder != null) && (archiveJobsFolder == null)){
			JobEnumerator.refreshJobList();
			return __("Archive SD card is unavailable!");
		}
		return null;
	}

	@Override
	public String getItemName() {
		return __("job");
	}

	@Override
	public String getItemsName() {
		return __("jobs");
	}

	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems() {
		// Each button carries a sort key, and the down list uses the same keys negated: name is 1
		// up and -1 down, and address is 9 and -9.
		SortImageButtonItem[] items = new SortImageButtonItem[]{
				new SortImageButtonItem(R.string.string_name_sort  , R.drawable.image_sort_name_up , 1),
				new SortImageButtonItem(R.string.string_cs_sort    , R.drawable.image_sort_cs_up , 5),
				new SortImageButtonItem(R.string.string_size_sort  , R.drawable.image_sort_size_up , 3),
				new SortImageButtonItem(R.string.string_time_sort  , R.drawable.image_sort_time_up , 4),
				new SortImageButtonItem(R.string.string_address_sort  , R.drawable.image_sort_address_up , 9)
		};
		return items;
	}

	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems() {
		SortImageButtonItem[] items = new SortImageButtonItem[]{
				new SortImageButtonItem(R.string.string_name_sort  , R.drawable.image_sort_name_down , -1),
				new SortImageButtonItem(R.string.string_cs_sort    , R.drawable.image_sort_cs_down , -5),
				new SortImageButtonItem(R.string.string_size_sort  , R.drawable.image_sort_size_down , -3),
				new SortImageButtonItem(R.string.string_time_sort  , R.drawable.image_sort_time_down , -4),
				new SortImageButtonItem(R.string.string_address_sort  , R.drawable.image_sort_address_down , -9)
		};
		return items;
	}

	@Override
	public String getConvertAndFormatXml() {
		// The list reads its conversion and format settings from the shared ConvertAndFormat
		// instance's CWS XML.
		return ConvertAndFormat.getInstance().getCWS().xml;
	}

	@Override
	public View getListViewScroll() {
		// No separate scroll view is supplied to the base class.
		return null;
	}

	@Override
	public void closeActivity(){
		// Dismisses any download spinner and persists the adapter's updated job infos before the
		// activity goes away.
		closeDownloadProgressDialog();
		
		// save updated jobInfos file
		ListItemAdapter adapter = this._adapter;
		if (adapter != null)	{
			((JobListAdapter2) adapter).saveUpdatedJobInfos();
		}
	}

}
