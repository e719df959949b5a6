/*
 * Mirrors local job folders into a jobs folder under a top-level app folder in the user's Google
 * Drive, and lists, downloads and deletes those jobs, using the Drive v3 REST client. The
 * constructor builds one OAuth2 credential and one Drive service, and every later call goes
 * through these shared fields. It then runs checkGoogleDrive, which may open a Play Services
 * repair dialog or the account picker on the active activity. Each job operation first resolves
 * the jobs folder through FindOrCreateJobsFolder, then walks Drive listings recursively. Downloads
 * stream through DownloadToFileListener, which can pass the finished file to a
 * ProcessAfterDownload that fills a GoogleDriveJobInfo.
 */
package com.eldenia.google_drive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.map.BoundaryFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleDriveRest3 {
	public static final String[] SCOPES = { DriveScopes.DRIVE, };		//full drive scope
	/**
	 * Shared by the service built in createService, so the account chosen here or later through
	 * the picker is the one every Drive request is authorised with.
	 */
	public GoogleAccountCredential _Credential = null;
	public Drive _Service = null;	
	
	/**
	 * A null or empty account name leaves the credential without an account, so checkGoogleDrive
	 * will launch the account picker instead of reporting ready.
	 */
	public GoogleDriveRest3(String accountname) {
		_Credential = createAuthCredentials();
		if(accountname != null && accountname.length()>0)
			_Credential.setSelectedAccountName(accountname);
		
		// Must run after _Credential is assigned, because the builder captures the credential as
		// the request initializer.
		_Service = createService();
		
		checkGoogleDrive();
	}
	
	public GoogleAccountCredential createAuthCredentials() {
		// The exponential backoff makes token requests retry with growing delays instead of
		// failing on the first transient error.
		GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
			JavadActivity.getActiveContext(),
			Arrays.asList(SCOPES))
			.setBackOff(new ExponentialBackOff());
		return credential;
	}
	
	public Drive createService() {
		HttpTransport transport = AndroidHttp.newCompatibleTransport();
		JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
		
		return new Drive
			.Builder(transport, jsonFactory, _Credential)
			.setApplicationName("Acme Mobile Tools")
			.build();
	}
	
	/**
	 * The checks run in a fixed order and stop at the first failure: Play Services, then account,
	 * then network. Only the first two start a UI flow; being offline just returns false.
	 */
	public boolean checkGoogleDrive() {
		if(!isGooglePlayServicesAvailable()) {
			acquireGooglePlayServices();
			return false;
		}
		if(_Credential.getSelectedAccountName() == null) {
			chooseAccount();
			return false;
		}
		if(!isDeviceOnline()) {
			return false;
		}
		
		return true;
	}
	
	public GoogleAccountCredential getCredential() {
		return _Credential;
	}
	
	/**
	 * The picker result goes to the activity's onActivityResult under request code 1000. This
	 * class does not read it, so the caller must set the chosen account on the credential.
	 */
	public void chooseAccount() {
		Activity activity = JavadActivity.getActiveContext();
		if (activity == null)
			return;
	    activity.startActivityForResult( 
	    	_Credential.newChooseAccountIntent(),
	    	1000);
	}
	
	/**
	 * Returns false when there is no active activity, as well as when there is no active network
	 * or it is not connected.
	 */
	public final boolean isDeviceOnline() {
		Activity activity = JavadActivity.getActiveContext();
		if (activity == null)
			return false;
	    ConnectivityManager connMgr = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    return (networkInfo != null && networkInfo.isConnected());
	}
	
	/**
	 * Any exception from the availability check is logged and treated as unavailable.
	 */
	public boolean isGooglePlayServicesAvailable() {
		JavadActivity activity = JavadActivity.getActiveContext();
		if (activity == null)
			return false;
		try {
			GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		    int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(activity);	    
		    return (connectionStatusCode == ConnectionResult.SUCCESS);		    
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Shows the resolution dialog only for errors that the user can fix. Other status codes are
	 * ignored silently.
	 */
	public void acquireGooglePlayServices() {
		JavadActivity activity = JavadActivity.getActiveContext();
		if (activity == null)
			return;
		try {
			GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
			final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(activity);
			if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
		        showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
		    }
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
		JavadActivity activity = JavadActivity.getActiveContext();
		if (activity == null)
			return;
	    try {
	    	GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		    // Request code 1002 identifies this dialog's result in the activity.
		    Dialog dialog = apiAvailability.getErrorDialog(
		    	activity,
		    	connectionStatusCode,
		    	1002);
		    dialog.show();
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Finds the job folder by name under the jobs folder and deletes it recursively. Returns false
	 * if either folder cannot be found or created, or if any Drive error is thrown.
	 */
	public boolean deleteJobInGoogleDrive(String jobname) {
		try {
			String jobsFolderId = FindOrCreateJobsFolder();			
			if(jobsFolderId == null || jobsFolderId.length() == 0) return false;
			
			String jobFolderId = getFolderIdInGoogleDrive(jobname, jobsFolderId);
			if(jobFolderId == null || jobFolderId.length() == 0) return false;
					
			return deleteFolderInGoogleDrive(jobFolderId);
		} catch(IOException ie) {
			ie.printStackTrace();
		} catch(IllegalArgumentException iae) {
			iae.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Uploads the whole local job folder as a child of the jobs folder. The error list collected
	 * during the sync is created here and not returned, so callers only see the boolean.
	 */
	public boolean syncJobToGoogleDrive(File jobFolder) {		
		if(jobFolder==null || !jobFolder.exists()) return false;
		try {
			String jobsFolderId = FindOrCreateJobsFolder();			
			if(jobsFolderId == null || jobsFolderId.length() == 0) return false;
			return syncFolderToGoogleDrive(jobFolder, jobsFolderId, new ArrayList<String>());
		} catch(IOException ie) {
			ie.printStackTrace();
		} catch(IllegalArgumentException iae) {
			iae.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Mirrors the named job folder from Drive into the local folder, creating it if needed.
	 */
	public boolean downloadJobFromGoogleDrive(String jobname, File folder) {
		try {
			String jobsFolderId = FindOrCreateJobsFolder();			
			if(jobsFolderId == null || jobsFolderId.length() == 0) return false;
			
			String jobFolderId = getFolderIdInGoogleDrive(jobname, jobsFolderId);
			if(jobFolderId == null || jobFolderId.length() == 0) return false;
					
			return downloadFolderFromGoogleDrive(jobFolderId, folder);
		} catch(IOException ie) {
			ie.printStackTrace();
		} catch(IllegalArgumentException iae) {
			iae.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * excludejobs must not be null. Names in it are matched exactly against Drive folder names. On
	 * any Drive error, the jobs gathered so far are returned.
	 */
	public ArrayList<GoogleDriveJobInfo> enumerateGoogleDriveJobs(List<String> excludejobs) {
		ArrayList<GoogleDriveJobInfo> ret = new ArrayList<GoogleDriveJobInfo>();
		try {
			String jobsFolderId = FindOrCreateJobsFolder();			
			if(jobsFolderId == null || jobsFolderId.length() == 0) return ret;
			
			List<com.google.api.services.drive.model.File> folders = getFolderListLongInGoogleDrive(jobsFolderId);
			for(com.google.api.services.drive.model.File f : folders) {
				// Only folders count as jobs; loose files in the jobs folder are skipped.
				if(f.getMimeType() == null || !f.getMimeType().equals("application/vnd.google-apps.folder")) continue;
				boolean _exclude = false;
				for(String exj : excludejobs)
					if(exj.equals(f.getName())) {
						_exclude = true;
						break;
					}
				if(_exclude) continue;
				
				// Each job costs one more listing plus up to two file downloads, so the request
				// count grows with the number of jobs.
				GoogleDriveJobInfo jinfo = getJobInfo(f);
				ret.add(jinfo);
			}
		} catch(IOException ie) {
			ie.printStackTrace();
		} catch(IllegalArgumentException iae) {
			iae.printStackTrace();
		}
		
		return ret;
	}
	
	public String getJobDBExtension() {
		return ".jmtjob";
	}
	
	/**
	 * Builds job metadata from one listing of the job folder. Size and time come from the database
	 * file, the comment and point counts from jobinfo.txt, the boundary from boundary.txt, and the
	 * coordinate system name from the .jcs file name. If several files match a rule, the last one
	 * listed wins.
	 */
	public GoogleDriveJobInfo getJobInfo(com.google.api.services.drive.model.File gdrive_job_folder) throws IOException {
		List<com.google.api.services.drive.model.File> jobfiles = getFolderListLongInGoogleDrive(gdrive_job_folder.getId());
		
		GoogleDriveJobInfo jinfo = new GoogleDriveJobInfo();
		jinfo.name = gdrive_job_folder.getName();
		for(com.google.api.services.drive.model.File jfile : jobfiles) {
			String jfile_name = jfile.getName();
			if(jfile_name.endsWith(getJobDBExtension())) {
				jinfo.filesize = jfile.getSize();
				// Stored as a decimal string of the modified time in seconds from 2000-01-01
				// (946684800 in Unix seconds); e.g. 1000000000000 ms gives "53315200".
				jinfo.filetime = "" + (jfile.getModifiedTime().getValue()/1000 - 946684800L);
			} else if(jfile_name.equals("jobinfo.txt")) {
				// The temp file is written into the trash folder. ProcessJobInfoFile parses it and
				// deletes it once the download completes.
				File tmp_file = File.createTempFile("jobinfo", ".txt", FileFunctions.getTrashFolder());
				downloadFile(jfile.getId(), tmp_file, new ProcessJobInfoFile(jinfo));
			} else if(jfile_name.equals("boundary.txt")) {
				File tmp_file = File.createTempFile("boundary", ".txt", FileFunctions.getTrashFolder());
				downloadFile(jfile.getId(), tmp_file, new ProcessBoundaryFile(jinfo));
			} else if(jfile_name.endsWith(".jcs")) {
				// For example, "UTM33.jcs" gives cs "UTM33".
				jinfo.cs = jfile_name.replace(".jcs", "");
			}
		}
		return jinfo;
	}
	
	/**
	 * Depth-first: it deletes all children, recursing into subfolders, before deleting the folder
	 * itself. It keeps going after a failed delete and reports false at the end if any delete
	 * failed.
	 */
	public boolean deleteFolderInGoogleDrive(String folderId) throws IOException,  IllegalArgumentException {
		boolean is_success = true;
		List<com.google.api.services.drive.model.File> lst_files = getFolderListLongInGoogleDrive(folderId);
		for(com.google.api.services.drive.model.File f : lst_files) {
			if(f.getMimeType() != null && f.getMimeType().equals("application/vnd.google-apps.folder")) {
				if(!deleteFolderInGoogleDrive(f.getId()))
					is_success = false;
			} else {
				if(!deleteFileInGoogleDrive(f.getId()))
					is_success = false;
			}
		}
		if(!deleteFileInGoogleDrive(folderId))
			is_success = false;
		
		return is_success;
	}
	
	/**
	 * Returns false on an IOException instead of throwing, so callers cannot tell a missing file
	 * from a network error.
	 */
	public boolean deleteFileInGoogleDrive(String fileId) {
		try {
			_Service.files().delete(fileId).execute();
			return true;
		} catch (IOException e) {
		    System.out.println("An error occurred: " + e);
		}
		return false;
	}
	
	/**
	 * Lists the direct, non-trashed children of a folder with only id and name, following every
	 * result page.
	 */
	public List<com.google.api.services.drive.model.File> getFolderListShortInGoogleDrive(String folderId) throws IOException {
		List<com.google.api.services.drive.model.File> result = new ArrayList<com.google.api.services.drive.model.File>();
		Drive.Files.List request = _Service.files().list()
			.setQ("'" + folderId + "' in parents and not trashed")
			.setFields("nextPageToken, files(id, name)");
		do {
			FileList files = request.execute();
			result.addAll(files.getFiles());
			
			// The loop ends when Drive returns no next page token, which happens after the last
			// page.
			request.setPageToken(files.getNextPageToken());
		} while (request.getPageToken() != null);
			
		return result;
	}
	
	/**
	 * Same paging as the short listing, plus mimeType, size and modifiedTime, which the folder
	 * checks, job info and change detection rely on.
	 */
	public List<com.google.api.services.drive.model.File> getFolderListLongInGoogleDrive(String folderId) throws IOException {
		List<com.google.api.services.drive.model.File> result = new ArrayList<com.google.api.services.drive.model.File>();
		Drive.Files.List request = _Service.files().list()
			.setQ("'" + folderId + "' in parents and not trashed")
			.setFields("nextPageToken, files(id, name, mimeType, size, modifiedTime)");
		do {
			FileList files = request.execute();
			result.addAll(files.getFiles());
			
			request.setPageToken(files.getNextPageToken());
		} while (request.getPageToken() != null);
			
		return result;
	}
	
	/**
	 * Looks up the top-level app folder with no parent filter, and creates it in the Drive root
	 * when no match is found.
	 */
	public String FindOrCreateJavadFolder() throws IOException,  IllegalArgumentException {
		String folderId = getFolderIdInGoogleDrive("javad", null);
		if(folderId == null)
			folderId = createFolderInGoogleDrive("javad", null);
		return folderId;
	}
	
	public String FindOrCreateJobsFolder() throws IOException,  IllegalArgumentException {
		String javadId = FindOrCreateJavadFolder();
		// A null or empty id stops the lookup here instead of creating "jobs" without a parent.
		if(javadId==null || javadId.length()==0) return null;
		String folderId = getFolderIdInGoogleDrive("jobs", javadId);
		if(folderId == null)
			folderId = createFolderInGoogleDrive("jobs", javadId);
		return folderId;
	}
	
	//escapes backslashes and single quotes for use inside a quoted Drive query value
	private static String escapeQueryValue(String value) {
		if(value == null)
			return null;
		// Backslashes are doubled first, so the backslashes added for quotes are not doubled
		// again. For example, O'Neil becomes O\'Neil.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * Returns the id of the first non-trashed entry with exactly this name, or null. The query has
	 * no mimeType filter, so a file with the same name also matches. Only the first page of
	 * results is requested.
	 */
	public String getFolderIdInGoogleDrive(String folderName, String parent) throws IOException,  IllegalArgumentException {
		Drive.Files.List request = _Service.files().list();
		request.setFields("files(id,name)");
		if(parent != null && parent.length()>0)
			request.setQ("(name='" + escapeQueryValue(folderName) + "' and ('" + escapeQueryValue(parent) + "' in parents) and not trashed)");	
		else
			request.setQ("(name='" + escapeQueryValue(folderName) + "' and not trashed)");
	    FileList files = request.execute();	
	    List<com.google.api.services.drive.model.File> lst_files = files.getFiles();
	    if(lst_files !=null && lst_files.size()>0) return lst_files.get(0).getId();
		return null;
	}
	
	/**
	 * Returns the new folder's id. Only the id field is requested back.
	 */
	public String createFolderInGoogleDrive(String folderName, String parent) throws IOException,  IllegalArgumentException {
		com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
		// With a null parent this is a one-element list holding null, so it is applied only when
		// parent is non-empty.
		List<String> parents_folder = Arrays.asList(parent);
		fileMetadata.setName(folderName);		
		if(parent != null && parent.length()>0)
			fileMetadata.setParents(parents_folder);
		fileMetadata.setMimeType("application/vnd.google-apps.folder");

		com.google.api.services.drive.model.File file = _Service.files().create(fileMetadata)
		    .setFields("id")
		    .execute();
		System.out.println("Folder ID: " + file.getId());
		
		return file.getId();
	}

	/**
	 * Callback run on a downloaded file after its stream is closed.
	 */
	public interface ProcessAfterDownload {
		public void process(File file);
	}
	
	/**
	 * Owns the file stream for one download. It closes the stream when the download reports
	 * completion and then runs the optional processor.
	 */
	public class DownloadToFileListener implements MediaHttpDownloaderProgressListener {
		public OutputStream _outputStream = null;
		public File _file = null;
		public ProcessAfterDownload _processor = null;
		
		public DownloadToFileListener(File outputFile, ProcessAfterDownload processor) {
			_file = outputFile;
			try {
				// The stream is opened at construction time. On failure it stays null, and
				// downloadFile turns that into an IOException before any request is made.
				_outputStream = new FileOutputStream(outputFile);
			} catch (IOException e) {
				_outputStream = null;
			}
			_processor = processor;
		}
		
		@Override
		public void progressChanged(MediaHttpDownloader downloader) throws IOException {
			if(_outputStream == null)
				return;
			
			// Only MEDIA_COMPLETE is handled. Other progress states leave the stream open.
			switch (downloader.getDownloadState()) {
				case MEDIA_COMPLETE:
					_outputStream.close();
					// Nulling the stream tells downloadFile's finally block it is already closed.
					// It also makes any later callback return early.
					_outputStream = null;
					if(_processor != null) _processor.process(_file);
					break;
			}
		}
		
		public OutputStream getOutputStream() {
			return _outputStream;
		}
	}

	/**
	 * Fills the comment and three point counts from the "Jobs" section of jobinfo.txt. Missing
	 * keys fall back to "" and 0.
	 */
	public class ProcessJobInfoFile implements ProcessAfterDownload {
		public GoogleDriveJobInfo _info = null;
		public ProcessJobInfoFile(GoogleDriveJobInfo info) {
			_info = info;
		}
		@Override
		public void process(File file) {
			// A missing file leaves the info unchanged and nothing is deleted.
			if(!file.exists()) return;
			
			IniFile ini = new IniFile();
			ini.readIniFile(file);
			_info.comment = ini.extractIniValue("Jobs", "JobComment", "");
			_info.numberOfSurveyPoints = ini.extractIniValueInt("Jobs", "numberOfSurveyPoints", 0);
			_info.numberOfDesignPoints = ini.extractIniValueInt("Jobs", "numberOfDesignPoints", 0);
			_info.numberOfTSPoints = ini.extractIniValueInt("Jobs", "numberOfTSPoints", 0);
			// Removes the temporary copy after parsing.
			file.delete();
		}
	}
	
	public class ProcessBoundaryFile implements ProcessAfterDownload {
		public GoogleDriveJobInfo _info = null;
		public ProcessBoundaryFile(GoogleDriveJobInfo info) {
			_info = info;
		}
		@Override
		public void process(File file) {
			// A missing file leaves the boundary unchanged.
			if(!file.exists()) return;			
			_info.boundary = BoundaryFile.loadBoundaryFromFile(file);
			file.delete();
		}
	}
	
	/**
	 * Syncs one local folder into the Drive folder with the given id, keyed by file name. Remote
	 * files missing locally or changed are deleted, then local files with no remote copy are
	 * uploaded, and subfolders recurse. Failures are added to errors, and processing continues
	 * where possible.
	 */
	public boolean syncFolderToGoogleDrive(File jobFolder, String googleDriveFolderId, ArrayList<String> errors) throws IOException,  IllegalArgumentException {
		if(!jobFolder.exists() || !jobFolder.isDirectory()) {
			errors.add(jobFolder.getPath() + " doesn't exist or is not folder!");
			return false;
		}
		List<com.google.api.services.drive.model.File> lst_files = new ArrayList<com.google.api.services.drive.model.File>();
		// Looks for a Drive entry with the local folder's name among the parent's children.
		com.google.api.services.drive.model.File gdrive_job_folder = findFileInGoolgeDriveFolder(jobFolder, getFolderListLongInGoogleDrive(googleDriveFolderId));
		String folderId = null;
		if(gdrive_job_folder != null) {
			boolean is_folder = gdrive_job_folder.getMimeType() != null && gdrive_job_folder.getMimeType().equals("application/vnd.google-apps.folder");
			if(is_folder) {
				folderId = gdrive_job_folder.getId();
				lst_files = getFolderListLongInGoogleDrive(folderId);				
			} else {
				if(!deleteFileInGoogleDrive(gdrive_job_folder.getId())) {
					errors.add("Can't delete fodler " + jobFolder.getPath() + " in GoogleDrive!");
					return false;
				}
				folderId = createFolderInGoogleDrive(jobFolder.getName(), googleDriveFolderId);
			}
		} else {
			// A new folder has no remote files, so everything local is uploaded below.
			folderId = createFolderInGoogleDrive(jobFolder.getName(), googleDriveFolderId);
		}
		
		//remove files in GoogleDrive that changed in the local device
		File[] local_files = jobFolder.listFiles();
		// Only files are checked; remote subfolders are left for the recursive call.
		for(int j=0; j<lst_files.size(); j++) {
			com.google.api.services.drive.model.File lf = lst_files.get(j);
			
			if(lf.getMimeType() == null || !lf.getMimeType().equals("application/vnd.google-apps.folder")) {
				String gd_filename = lf.getName();
				boolean is_file_changed = true;
				for(File f : local_files) {
					if(f.getName().equals(gd_filename)) {
						// A file counts as changed if its size or modified time differs. A remote
						// file with no local match keeps the default true, so it is deleted.
						is_file_changed = f.length() != lf.getSize() || f.lastModified() != lf.getModifiedTime().getValue();
						break;
					}
				}
				if(is_file_changed) {
					if(deleteFileInGoogleDrive(lf.getId()))
						lst_files.remove(j--);
					else
						errors.add("Can't delete file " + lf.getName() + "(id=" + lf.getId() + ") in GoogleDrive!");
				}
			}
		}		
		
		boolean is_success = true;		
		// lst_files now holds only unchanged remote files, so changed and new local files are
		// uploaded here.
		for (File f : local_files) {
			if (f.isDirectory()) {
				// A subfolder's result does not affect is_success; its failures show only in
				// errors.
				syncFolderToGoogleDrive(f, folderId, errors);				
			} else {
				boolean is_file_exist = findFileInGoolgeDriveFolder(f, lst_files) != null;
				if(!is_file_exist) {
					if(!uploadFileToGooleDrive(f, folderId)) {
						errors.add("Can't upload file " + f.getPath() + " to GoogleDrive!");
						is_success = false;
					}
				}
			}
		}
		
		return is_success;
	}
	
	public String detectFileTypeByExtension(File file) {
		String filename = file.getName().toLowerCase();
		if(filename.endsWith(".txt"))
			return "text/txt";
		if(filename.endsWith(".csv"))
			return "text/csv";
		if(filename.endsWith(".jcs"))
			return "application/jcs";
		if(filename.endsWith(".dxf"))
			return "text/dxf";
		if(filename.endsWith(".xml"))
			return "application/xml";
		if(filename.endsWith(".jpg") || filename.endsWith(".jpeg"))
			return "image/jpeg";
		if(filename.endsWith(".png"))
			return "image/png";
		if(filename.endsWith(".jps"))
			return "application/binary";		
		if(filename.endsWith(".jmtjob") || filename.endsWith(".jmtjob-journal"))
			return "application/x-sqlite3";
		
		return "*/*";
	}
	
	/**
	 * Uploads the file as a new Drive file under parent. Any exception is logged and reported as
	 * false.
	 */
	public boolean uploadFileToGooleDrive(File file, String parent) {
		boolean upload_ok = false;
	
		com.google.api.services.drive.model.File gdrive_file = new com.google.api.services.drive.model.File();
		gdrive_file.setName(file.getName());
		if(parent != null && parent.length()>0)
			gdrive_file.setParents(Arrays.asList(parent));
		
		String file_extension = detectFileTypeByExtension(file);				
		FileContent mediaContent = new FileContent(file_extension, file);
		
		try {			
			gdrive_file = _Service.files().create(gdrive_file, mediaContent)
				.setFields("id")
				.execute();	
			System.out.println("File ID: " + gdrive_file.getId());
			upload_ok = true;
		} catch(Exception e) {
			e.printStackTrace();
		}
	
		return upload_ok;
	}
	
	/**
	 * Exact, case-sensitive name match. The first entry listed wins if Drive holds duplicates.
	 */
	public com.google.api.services.drive.model.File findFileInGoolgeDriveFolder(File file, List<com.google.api.services.drive.model.File> lst_files_in_google_drive) {
		String fnm = file.getName();
		for(com.google.api.services.drive.model.File f : lst_files_in_google_drive) {
			if(f.getName().equals(fnm))
				return f;
		}
		
		return null;
	}
	
	/**
	 * Recreates the Drive folder tree under the local folder. Entries whose names would resolve
	 * outside it are skipped and reported as failure. An error from a file download is thrown,
	 * which stops the remaining entries.
	 */
	public boolean downloadFolderFromGoogleDrive(String folderId, File folder) throws IOException {
		if(!folder.exists() && !folder.mkdirs()) return false;
		
		boolean is_success = true;
		List<com.google.api.services.drive.model.File> lst_files = getFolderListLongInGoogleDrive(folderId);
		for(com.google.api.services.drive.model.File f : lst_files) {
			boolean is_folder = f.getMimeType() != null && f.getMimeType().equals("application/vnd.google-apps.folder");
			// The name is resolved before the type check, so a folder name is guarded the same way
			// as a file name.
			File target = resolveInsideFolder(folder, f.getName());
			if(target == null) {
				is_success = false;
				continue;
			}
			if(is_folder) {
				if(!downloadFolderFromGoogleDrive(f.getId(), target))
					is_success = false;
			} else {
				File outputFile = target;
				downloadFile(f.getId(), outputFile, null);				
			}
		}
		
		return is_success;
	}
	
	//returns the local file for a Drive entry name, or null if it would lie outside the given folder
	private static File resolveInsideFolder(File folder, String name) throws IOException {
		// Compares canonical paths. For example, folder /data/jobs with name "../x" resolves to
		// /data/x, which lacks the prefix /data/jobs/, so it returns null.
		if(name == null || name.length() == 0)
			return null;
		String basePath = folder.getCanonicalPath();
		String childPath = new File(folder, name).getCanonicalPath();
		// The trailing separator stops a sibling such as /data/jobs2 from passing as a child of
		// /data/jobs.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if(!childPath.startsWith(prefix))
			return null;
		return new File(folder, name);
	}
	
	/**
	 * Downloads the file's media into outputFile, replacing any existing file. The processor, if
	 * given, runs from the listener once the download reports completion.
	 */
	public void downloadFile(String fileId, File outputFile, ProcessAfterDownload processor) throws IOException {
		if(outputFile.exists())
			outputFile.delete();
		
		Drive.Files.Get get_request = _Service.files().get(fileId);
		DownloadToFileListener downloadListener = new DownloadToFileListener(outputFile, processor);		
		if(downloadListener.getOutputStream() == null)
			throw new IOException("Can't open file " + outputFile.getPath());
		MediaHttpDownloader mediaHttpDownloader = get_request.getMediaHttpDownloader();
		// The listener receives MEDIA_COMPLETE from the downloader, which is when it closes the
		// stream and runs the processor.
		mediaHttpDownloader.setProgressListener(downloadListener);
		try {
			get_request.executeMediaAndDownloadTo(downloadListener.getOutputStream());
		} finally {
			// Closes the stream when the listener did not, for example after an exception during
			// the download.
			if(downloadListener.getOutputStream() != null)
				downloadListener.getOutputStream().close();
		}
	}

}
