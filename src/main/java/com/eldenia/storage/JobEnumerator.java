/*
 * Finds saved jobs on the device and in cloud storage, and keeps one shared, cached list of their
 * JobInfo records. A job is a folder named after the job, inside the jobs folder or the archive
 * folder, and it counts as a job when it holds points.txt or a <name>.jmtjob database.
 * enumerateJobs fills the static _jobList in one of two ways. It loads the serialized metadata.txt
 * cache and prunes entries whose files are gone, or, if there is no cache, it scans both folders
 * and then asks Dropbox, Google Drive and OneDrive for names not yet listed. The list and instance
 * methods edit _jobList in place and rewrite metadata.txt after each change, while refreshJobList
 * deletes that file to force a full rescan.
 */
package com.eldenia.storage;

import com.eldenia.cs.CSGUID;
import com.eldenia.dropbox.DropBox2;
import com.eldenia.dropbox.DropBoxJobInfo;
import com.eldenia.google_drive.GoogleDriveJobInfo;
import com.eldenia.google_drive.GoogleDriveRest3;
import com.eldenia.onedrive.DoAfterAuthentication;
import com.eldenia.onedrive.OneDrive;
import com.eldenia.onedrive.OneDriveJobInfo;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.map.BoundaryFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class JobEnumerator {
    /**
     * Checks three places in order: the database in the jobs folder, the database in the archive
     * folder, then points.txt in the jobs folder. A points.txt in the archive folder is not
     * checked. A null or empty name, or a missing jobs folder, gives false at 37.
     */
    public static boolean isJobExist(String jobname) {
		if (jobname == null) {
			return false;
		}
		
		File jobdbfile=getJobDBFile(jobname);
		if (jobdbfile == null) {
			return false;
		}
		if (jobdbfile.exists()) {
			return true;
		}
		
		jobdbfile=getArchiveJobDBFile(jobname);
		if (jobdbfile != null && jobdbfile.exists()) {
			return true;
		}	
		
		// Reaching here means getJobDBFile found a jobs folder, so this is not null.
		File jobsfolder = FileFunctions.getJobsFolder();
		
		File jobfolder = new File(jobsfolder, jobname);
		File f = new File(jobfolder, "points.txt");
		if (f.exists()) {
			return true;
		}		
		
        return false;
    }	
    
    /**
     * Only builds the path and never touches the disk, so callers must call exists(). For example,
     * "site1" gives <jobs>/site1/site1.jmtjob. It returns null for a null or empty name, or when
     * there is no jobs folder.
     */
    static public File getJobDBFile(String jobname) {
    	if (jobname == null || jobname.length() == 0) {
    		return null;
    	}
    	
		File jobsfolder = FileFunctions.getJobsFolder();
		if (jobsfolder == null) {
			return null;
		}
    		
    	File jobfolder = new File(jobsfolder, jobname);
    	File jobdbfile = new File(jobfolder, jobname + getJobDBExtension());
    	return jobdbfile;
    }
    
	/**
	 * Same path rules as getJobDBFile, but it points at <jobs>/<name>/points.txt.
	 */
	static public File getJobPointsFile(String jobname) {
    	if (jobname == null || jobname.length() == 0) {
    		return null;
    	}
    	
		File jobsfolder = FileFunctions.getJobsFolder();
		if (jobsfolder == null) {
			return null;
		}
    		
    	File jobfolder = new File(jobsfolder, jobname);
    	File jobdbfile = new File(jobfolder, "points.txt");
    	return jobdbfile;
    }    
    
    
    /**
     * Same as getJobDBFile, but rooted at the archive folder. For example, "site1" gives
     * <archive>/site1/site1.jmtjob.
     */
    static public File getArchiveJobDBFile(String jobname) {
    	if (jobname == null || jobname.length() == 0) {
    		return null;
    	}
    	
		File jobsfolder = FileFunctions.getArchiveJobsFolder();
		if (jobsfolder == null) {
			return null;
		}
    		
    	File jobfolder = new File(jobsfolder, jobname);
    	File jobdbfile = new File(jobfolder, jobname + getJobDBExtension());
    	return jobdbfile;
    }  
    
	/**
	 * Collects the jobs folder first and then the archive folder into one list. There is no
	 * de-duplication, so a name found in both folders appears twice.
	 */
	static public ArrayList<String> enumerateJobNames() {
		ArrayList<String> job_names_array = new ArrayList<String>();
		
		File jobsfolder = FileFunctions.getJobsFolder();
		enumerateJobNamesForFolder(jobsfolder, job_names_array);
		
		File archivejobsfolder = FileFunctions.getArchiveJobsFolder();
		enumerateJobNamesForFolder(archivejobsfolder, job_names_array);
		
		return job_names_array;
	} 
    
	/**
	 * Appends each entry of the folder that has a points.txt or a job database.
	 */
	static public void enumerateJobNamesForFolder(File jobsfolder, ArrayList<String> jobnames_array) {
		
		if (jobsfolder == null) {
			return;
		}
			
	    // File.list() returns null when the folder is missing, is not a directory or cannot be
	    // read, and the check below handles that.
	    String[] jobs = jobsfolder.list();
	    
	    if (jobs == null) { //sd card does not exist
	    	return;
	    }
	    
	    for(String job : jobs) {
	    	File jobfolder = new File(jobsfolder, job);
	    	File f = new File(jobfolder, "points.txt");
	    	// getJobDBFile always resolves under the main jobs folder, even while the archive
	    	// folder is being scanned. So archive entries qualify here through their own
	    	// points.txt or through a database of the same name in the main folder.
	    	File jobdbfile = JobEnumerator.getJobDBFile(job);
	    	if (f.exists() || jobdbfile.exists()) {
	    		jobnames_array.add(job);
	    	}
	    	
	    }
	}
	
	/**
	 * Process-wide cache shared by every static and instance method. Null means it has not been
	 * built yet or was cleared by refreshJobList. The list is handed out by reference, so callers
	 * see later edits.
	 */
	static public ArrayList<JobInfo> _jobList = null; 
	
	/**
	 * A cached list is returned at once and jas is ignored. The cloud services are queried only on
	 * the full-scan path, which runs when metadata.txt is absent or unreadable.
	 */
	static public ArrayList<JobInfo> enumerateJobs(JobArchiveSettings jas) {
		if (_jobList != null) {
			return _jobList;
		}
		
		boolean isAnyJobChanged = false; //some jobs were removed outside the app

		ArrayList<JobInfo> joblist = JobEnumerator.getJobsListFromMeta();
		
		File jobsfolder = FileFunctions.getJobsFolder();
		// With no jobs folder, the cache result, which may be null, is returned and _jobList stays
		// unset.
		if (jobsfolder == null) {
			return joblist;
		}	
		
		File archivejobsfolder = FileFunctions.getArchiveJobsFolder();
		
		// On the cache path the folders are not rescanned for new jobs. Only MAIN_MEMORY and
		// SD_CARD entries are checked, and cloud entries are kept as stored.
		if (joblist != null) { //check meta list to see if the jobs from the last check still exist
			// Decrementing i after a removal makes the next pass read the element that slid into
			// slot i.
			int i; for (i=0; i<joblist.size(); i++) {
				JobInfo jobInfo = joblist.get(i);
				
				if (jobInfo.location == JobInfo.Location.MAIN_MEMORY || jobInfo.location == JobInfo.Location.SD_CARD) {
					File f = new File(jobsfolder, jobInfo.name); 
	    			// The points.txt path follows the recorded location: SD_CARD looks in the
	    			// archive folder, anything else looks in the jobs folder.
	    			if (jobInfo.location == JobInfo.Location.SD_CARD) {
	    				f = new File(archivejobsfolder, jobInfo.name);
	    			}
	    			f = new File(f, "points.txt"); 
				
	    			File jobfolder = new File(jobsfolder, jobInfo.name);

	    			File archivejobfolder = null;
	    			if (archivejobsfolder != null) {
	    				archivejobfolder = new File(archivejobsfolder, jobInfo.name);
	    			}
	    			
	    			// Database files are checked in both folders whatever location was recorded.
	    			File jobdbfile = new File(jobfolder, jobInfo.name + JobEnumerator.getJobDBExtension());
	    			File archivejobdbfile = null;
	    			
	    			if (archivejobfolder != null) {
	    				archivejobdbfile = new File(archivejobfolder, jobInfo.name + JobEnumerator.getJobDBExtension());
	    			}
	    			
	    			// An entry is dropped only when points.txt and the main database are missing
	    			// and an archive database path exists but the file is missing. When the
	    			// archive folder is unavailable, archivejobdbfile is null and the entry is
	    			// kept.
	    			if (!f.exists() && !jobdbfile.exists() && (archivejobdbfile != null && !archivejobdbfile.exists())) { //both points.txt and jmtjob do not exist
	    	    		joblist.remove(i);
	    	    		i--;
	    	    		isAnyJobChanged = true;
	    	    		continue;
	    	    	}
	    				    	    
	    			// The location is recomputed from where the database lies. For example, an
	    			// entry recorded as MAIN_MEMORY whose .jmtjob now sits in the archive becomes
	    			// SD_CARD, and an SD_CARD entry without an archive database becomes
	    			// MAIN_MEMORY.
	    			if (archivejobdbfile != null && archivejobdbfile.exists()) {
	    				jobInfo.location = JobInfo.Location.SD_CARD;
	    			} else {
	    				jobInfo.location = JobInfo.Location.MAIN_MEMORY;
	    			}
				}
			}
			
			_jobList = joblist;
			
			// The cache file is rewritten only when an entry was removed. Location changes made
			// above are kept in memory only.
			if (isAnyJobChanged) {
				JobEnumerator.saveToMeta(joblist);
			}
			
			return _jobList;
		}
		 
		joblist = new ArrayList<JobInfo>(); 

		// The main folder is scanned first. enumerateJobsInFolder skips names that are already
		// listed, so when a name exists in both folders the MAIN_MEMORY entry wins.
		enumerateJobsInFolder(jobsfolder, joblist, JobInfo.Location.MAIN_MEMORY);
		
		if (archivejobsfolder != null) {
			enumerateJobsInFolder(archivejobsfolder, joblist, JobInfo.Location.SD_CARD);
		}
		
		
	
		
		// Runs only when Dropbox is enabled and has a non-empty token. Names already found locally
		// are skipped, and each new name costs a separate getJobInfo call whose null result is
		// ignored.
		if (jas.shouldUseDropBox() && jas.getDropBoxToken() != null && jas.getDropBoxToken().length() > 0) {
			DropBox2 db = new DropBox2(jas.getDropBoxToken());

			ArrayList<String> dropbox_joblist = db.enumerateDropBoxJobNames();
			for (String jobname : dropbox_joblist) {
				if (isAlreadyInList(jobname, joblist)) {
					continue;
				}
				
				DropBoxJobInfo dropboxJobInfo = db.getJobInfo(jobname);
				if (dropboxJobInfo != null) {
					JobInfo jobinfo = new JobInfo();
					jobinfo.location = JobInfo.Location.DROPBOX;
					jobinfo.name = dropboxJobInfo.name;
					jobinfo.filesize = dropboxJobInfo.filesize;
					// A cloud entry carries one file time, so its create time and last-open time
					// are the same.
					jobinfo.fileLastOpenTime = jobinfo.fileCreateTime = dropboxJobInfo.filetime;

					// The coordinate-system string is wrapped in a CSGUID only when present,
					// otherwise cs stays null.
					jobinfo.cs = dropboxJobInfo.cs != null ? new CSGUID(dropboxJobInfo.cs) : null;
					jobinfo.boundary = dropboxJobInfo.boundary;
					jobinfo.comment = dropboxJobInfo.comment;
					
					joblist.add(jobinfo);
				}
			}
		}
		
		if (jas.shouldUseGoogleDrive() && jas.getGoogleDriveAccount() != null && jas.getGoogleDriveAccount().length() > 0) {
			GoogleDriveRest3 googledrive = new GoogleDriveRest3(jas.getGoogleDriveAccount());
		
			// The names passed in are those gathered so far, local and Dropbox. The results are
			// still filtered by isAlreadyInList, and a null result adds nothing.
			ArrayList<String> job_names = new ArrayList<String>();
			for (JobInfo j : joblist) {
				job_names.add(j.getName());
			}
			
			ArrayList<GoogleDriveJobInfo> goggledrive_jobinfos = googledrive.enumerateGoogleDriveJobs(job_names);
			
			if (goggledrive_jobinfos != null) {
				for (GoogleDriveJobInfo gjobinfo : goggledrive_jobinfos) {
					if (isAlreadyInList(gjobinfo.name, joblist)) {
						continue;
					}
					
					JobInfo jobinfo = new JobInfo();
					jobinfo.location = JobInfo.Location.GOOGLEDRIVE;
					jobinfo.name = gjobinfo.name;
					jobinfo.filesize = gjobinfo.filesize;
					jobinfo.fileLastOpenTime = jobinfo.fileCreateTime = gjobinfo.filetime;

					jobinfo.cs = gjobinfo.cs != null ? new CSGUID(gjobinfo.cs) : null;
					jobinfo.boundary = gjobinfo.boundary;
					jobinfo.comment = gjobinfo.comment;
					
					joblist.add(jobinfo);					
				}
			}
		}

		
		
		if (jas.shouldUseOneDrive() && jas.getOneDriveToken() != null && jas.getOneDriveToken().length() > 0) {
			// OneDrive has to authenticate before it can list jobs, which is why the wait below
			// comes before enumeration.
			final OneDrive onedrive = new OneDrive(jas.getOneDriveToken(), jas.getOneDriveServiceRoot(), jas.getOneDriveIsExpired(), jas.getOneDriveAccount());
			
            // new String("") creates a distinct object to lock on. A literal "" is interned and
            // would be shared with any other code that synchronizes on it.
            final String createOneDriveClientMutex = new String("");

            // authenticate on another thread and wait up to 3 seconds for it to finish
            new Thread(new Runnable() {
                public void run() {
                    JavadActivity js = JavadActivity.getActiveContext();

                    // Both the success and the error callback wake the waiting thread, so a failed
                    // login does not hold it for the full timeout.
                    onedrive.Authenticate(js, new DoAfterAuthentication() {

                        @Override
                        public void Do() {
                            synchronized (createOneDriveClientMutex) {
                                createOneDriveClientMutex.notifyAll();
                            }
                        }

                        @Override
                        public void Error() {
                            synchronized (createOneDriveClientMutex) {
                                createOneDriveClientMutex.notifyAll();
                            }
                        }
                    });
                }

            }).start();

            synchronized (createOneDriveClientMutex) {
                try {
                    // Waits at most 3000 ms. Enumeration then goes ahead whether authentication
                    // finished, failed or timed out, and the outcome is not checked.
                    createOneDriveClientMutex.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            				
			
			// The names here include local, Dropbox and Google Drive entries, so the merge below
			// gives earlier sources precedence.
			ArrayList<String> job_names = new ArrayList<String>();
			for (JobInfo j : joblist) {
				job_names.add(j.getName());
			}
			
			ArrayList<OneDriveJobInfo> onedrive_jobinfos = onedrive.enumerateOneDriveJobs(job_names);
			
			for (OneDriveJobInfo ojobinfo : onedrive_jobinfos) {
				if (isAlreadyInList(ojobinfo.name, joblist)) {
					continue;
				}
				
				JobInfo jobinfo = new JobInfo();
				jobinfo.location = JobInfo.Location.ONEDRIVE;
				jobinfo.name = ojobinfo.name;
				jobinfo.filesize = ojobinfo.filesize;
				jobinfo.fileLastOpenTime = jobinfo.fileCreateTime = ojobinfo.filetime;

				jobinfo.cs = ojobinfo.cs != null ? new CSGUID(ojobinfo.cs) : null;
				jobinfo.boundary = ojobinfo.boundary;
				jobinfo.comment = ojobinfo.comment;
				
				joblist.add(jobinfo);					
			}
		}

		
		// The finished list becomes the cache and is written to metadata.txt, so the next start
		// can load it instead of scanning and querying the cloud.
		_jobList = joblist;
		
		saveToMeta(_jobList); // for faster UI 
		
		return _jobList;
	}

	/**
	 * Does a linear scan with exact, case-sensitive matching. Null entries and null names are
	 * skipped, and a null argument gives false. Because every add calls this, building a list of n
	 * jobs costs about n²/2 comparisons.
	 */
	public static boolean isAlreadyInList(String jobname, ArrayList<JobInfo> joblist) {
		if (jobname == null || joblist == null) {
			return false;
		}
		for (JobInfo ji : joblist) {
			if (ji == null) {
				continue;
			}
			
			if (ji.name == null) {
				continue;
			}
			
			if (ji.name.equals(jobname)) {
				return true;
			}
		}
		
		return false;
	}

	public static void enumerateJobsInFolder(File jobsfolder, ArrayList<JobInfo> joblist, JobInfo.Location location) {
		// An empty array stands in for a null folder, so nothing is added. A null from list()
		// means the folder is missing or unreadable and ends the scan early.
		String[] jobs = new String[0];
		if (jobsfolder != null) {
			jobs = jobsfolder.list();
		}
		
    if (jobs == null) { //sd card does not exist
    	return;
    }
    
    for (String job : jobs) {
    	
    	if (isAlreadyInList(job, joblist)) {
    		continue;
    	}
    	
    	// Returns null for entries that are not jobs, such as a loose file or a folder with
    	// neither points.txt nor a database.
    	JobInfo ji = getInfoForJob(job, location);
    	if (ji == null) {
    		continue;
    	}
    	
    	joblist.add(ji);
    }
    
	}

	/**
	 * Builds a JobInfo from disk. SD_CARD reads the archive folder and any other location reads
	 * the jobs folder. It returns null when neither points.txt nor the matching database exists.
	 */
	public static JobInfo getInfoForJob(String jobname, JobInfo.Location location) {
		if (jobname == null || jobname.length() == 0) {
			return null;
		}
		
		File jobsfolder2 = FileFunctions.getJobsFolder();
			
		if (location == JobInfo.Location.SD_CARD) { //archived jobs live in the archive folder
			jobsfolder2 = FileFunctions.getArchiveJobsFolder();
		}

		File jobfolder = new File(jobsfolder2, jobname);
		File jobpointsfile = new File(jobfolder, "points.txt");
		
		File archiveJobDB = null;
		if (location == JobInfo.Location.SD_CARD) {
			archiveJobDB = getArchiveJobDBFile(jobname);
		} else {
			archiveJobDB = getJobDBFile(jobname);
		}
		
    	if (!jobpointsfile.exists() && (archiveJobDB == null || !archiveJobDB.exists())) {
    		return null;
    	}
    	
		JobInfo ji = new JobInfo();
		ji.name = jobname;
		
		File file = null;

    	// The database is preferred over points.txt for size and time. For example, when both
    	// exist, filesize is the length of the .jmtjob file.
    	if (archiveJobDB != null && archiveJobDB.exists()) {
    		file = archiveJobDB;
    	} else if (jobpointsfile.exists()) {
    		file = jobpointsfile;
    	}
    	
    	if (file != null) {
			ji.filesize = file.length();
			
			DateFormat df = JobDB.getJobDateFormater();
			
			// ji is new, so these fields are always empty here and take the file's last-modified
			// time as defaults. jobinfo.txt may replace them below.
			if (ji.fileCreateTime == null || ji.fileCreateTime.length() == 0) {
				ji.fileCreateTime = df.format(file.lastModified());
			}
			if (ji.fileLastOpenTime == null || ji.fileLastOpenTime.length() == 0) {
				ji.fileLastOpenTime = df.format(file.lastModified());
			}
    	}
		
		ji.cs = JobDB.findCS(jobfolder);
		
		ji.location = location;
		
		// The boundary, the coordinate system and jobinfo.txt are all read from the same job
		// folder.
		ji.boundary = BoundaryFile.loadBoundaryFromFile(new File(jobfolder, "boundary.txt"));
		
		File jobinfofile = new File(jobfolder, "jobinfo.txt");
		IniFile jobinfo = new IniFile(); 
		jobinfo.readIniFile(jobinfofile);
		
		// Keys missing from the [Jobs] section of jobinfo.txt fall back to an empty string, to 0
		// for counts, and to the file-time defaults above for the two time fields.
		ji.comment = jobinfo.extractIniValue("Jobs", "JobComment", "");
		ji.numberOfSurveyPoints = jobinfo.extractIniValueInt("Jobs", "numberOfSurveyPoints", 0);
		ji.numberOfDesignPoints = jobinfo.extractIniValueInt("Jobs", "numberOfDesignPoints", 0);
		ji.numberOfTSPoints = jobinfo.extractIniValueInt("Jobs", "numberOfTSPoints", 0);
		ji.address = jobinfo.extractIniValue("Jobs", "Address", "");
		ji.fileCreateTime = jobinfo.extractIniValue("Jobs", "CreateTime", ji.fileCreateTime);
		
		ji.fileLastOpenTime = jobinfo.extractIniValue("Jobs", "LastOpenTime", ji.fileLastOpenTime);
		
		// Marks the entry selected when its name equals the job that is currently open.
		ji.selected = (FileFunctions.getJobName() != null && FileFunctions.getJobName().equals(jobname)); //get selected already open job
		
		return ji;
		
	}
    
	/**
	 * Deleting metadata.txt and clearing the cache makes the next enumerateJobs run a full scan,
	 * including the cloud queries.
	 */
	static public void refreshJobList() {
		File jobsfolder = FileFunctions.getJobsFolder();
		if (jobsfolder == null) {
			return;
		}
		
		File f = new File(jobsfolder, "metadata.txt");
		if (f.exists()) {
			f.delete();
		}

		_jobList = null;
	}
	
	/**
	 * Returns the deserialized list, or null when there is no jobs folder, no file, or any read
	 * error. A null result sends enumerateJobs to a full scan. For example, a cache written by an
	 * incompatible JobInfo class fails with InvalidClassException and gives null.
	 */
	static public ArrayList<JobInfo> getJobsListFromMeta() {
		File jobsfolder = FileFunctions.getJobsFolder();
		if (jobsfolder == null) {
			return null;
		}
		
		File f = new File(jobsfolder, "metadata.txt");
		if (f.exists()) {
			ArrayList<JobInfo> joblist = null;
			FileInputStream fis = null;
			ObjectInputStream in = null;
			try {
				fis = new FileInputStream(f.getPath());
				in = new ObjectInputStream(fis);
				
				joblist = (ArrayList<JobInfo>)in.readObject();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (StreamCorruptedException e2) {
				e2.printStackTrace();
			} catch (ClassNotFoundException e3) {
				e3.printStackTrace();
			} catch (InvalidClassException e4) {
				e4.printStackTrace();
			} catch (IOException e5) {
				e5.printStackTrace();
			}
			
			// fis is closed first and then in, which wraps it. A second close of the same stream
			// only reaches the empty catch if it throws.
			if (fis != null) {
				try {fis.close();} catch (IOException e) {}
			}
			if (in != null) {
				try {in.close();} catch (IOException e) {}
			}
			
			return joblist;
		}
		return null;
	}
	
    /**
     * Deletes the old file before writing, so a failed write leaves no cache and the next load
     * rescans. Returns false only when there is no jobs folder; write errors are printed and true
     * is still returned.
     */
    static public boolean saveToMeta(ArrayList<JobInfo> joblist) {
		File jobsfolder = FileFunctions.getJobsFolder();
		if (jobsfolder == null) {
			return false;
		}
		File f = new File(jobsfolder, "metadata.txt");
		if (f.exists()) {
			f.delete();
		}
    	
    	FileOutputStream fos = null;
    	ObjectOutputStream out = null;
    	try {
    		fos = new FileOutputStream(f.getPath());
    		out = new ObjectOutputStream(fos);
    		// Serializing the list requires JobInfo and everything it references to be
    		// Serializable, or writeObject throws an IOException.
    		out.writeObject(joblist);   
    		out.close();
    		fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The streams were already closed in the try block; closing them again here covers the
			// path where an exception skipped those calls.
			if (out != null) {
				try {out.close();} catch (IOException e) {}
			}
			if (fos != null) {
				try {fos.close();} catch (IOException e) {}
			}
		}
    	
    	return true;
    }

	/**
	 * Instance methods work on the static _jobList, so every JobEnumerator instance shares one
	 * list. The list is built lazily with default settings. Returns false when the name is already
	 * listed or the folder is not a job; otherwise it returns the result of saveToMeta.
	 */
	public boolean addJobToList(String jobname, JobInfo.Location location) {
		if (_jobList == null) {
			enumerateJobs(new JobArchiveSettings());
		}

		if (_jobList == null) {
			return false;
		}
		
		if (isAlreadyInList(jobname, _jobList)) {
			return false;
		}
		
		JobInfo ji = JobEnumerator.getInfoForJob(jobname, location);
		if (ji == null) {
			return false;
		}
		
		_jobList.add(ji);
		
        return saveToMeta(_jobList);
	}

	/**
	 * Removes matching entries and rewrites the cache. Every entry must have a non-null name,
	 * because equals is called on it. Nothing happens when the cache is null.
	 */
	public void deleteJobInList(String jobname) {
		if (_jobList != null) {
			int i;
			for (i=0; i<_jobList.size(); i++) {
				if ((_jobList.get(i)).name.equals(jobname)) {
					_jobList.remove(i);
				}
			}
			JobEnumerator.saveToMeta(_jobList);
		}
	}

	public void updateJobLocationInList(String jobname, JobInfo.Location location) {
		if (_jobList != null) {
			int i;
			// Only the first entry with this name is updated and saved. Nothing happens when the
			// list is not cached or the name is absent.
			for (i=0; i<_jobList.size(); i++) {
				if ((_jobList.get(i)).name.equals(jobname)) {
					_jobList.get(i).location = location;
					JobEnumerator.saveToMeta(_jobList);
					return;
				}
			}
		}
	}
	
	/**
	 * Builds the list lazily if needed, then returns the first entry whose name matches, or null.
	 */
	public JobInfo getJobInfoFromJobList(String jobname) {
		if (jobname == null) {
			return null;
		}
		
		if (_jobList == null) {
			enumerateJobs(new JobArchiveSettings());
		}
		
		if (_jobList != null) {
			int i;
			for (i=0; i<_jobList.size(); i++) {
				JobInfo ji = _jobList.get(i);
				if (ji.name.equals(jobname)) {
					return ji;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Replaces the first entry with the same name with jobinfo.clone(), not the caller's object,
	 * and saves. A name that is not in the list is not added.
	 */
	public void updateJobInfoInJobList(JobInfo jobinfo) {
		if (jobinfo == null) {
			return;
		}
		
		if (_jobList != null) {
			int i;
			for (i=0; i<_jobList.size(); i++) {
				if ((_jobList.get(i)).name.equals(jobinfo.name)) {
					_jobList.set(i, jobinfo.clone()); //put a clone in the job list
					
					JobEnumerator.saveToMeta(_jobList);
					return;
				}
			}
		}
	}	
	
	/**
	 * Each modified info replaces the first entry of the same name, and unmatched ones are
	 * ignored. The cache is saved once at the end, even if nothing matched.
	 */
	public void updateJobInfosInJobList(List<JobInfo> modified_job_info_array) {
		if (modified_job_info_array == null) {
			return;
		}
		if (modified_job_info_array.size() == 0) {
			return;
		}
		
		if (_jobList != null) {
			for (JobInfo jobinfo : modified_job_info_array) {
				int i;
				for (i=0; i<_jobList.size(); i++) {
					if ((_jobList.get(i)).name.equals(jobinfo.name)) {
						_jobList.set(i, jobinfo.clone());
						break;
					}
				}
			}

			JobEnumerator.saveToMeta(_jobList);
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	
	static public boolean syncJobToDropBox(File jobfolder, JobArchiveSettings jas) {
		// Uploads the folder through DropBox2 only when Dropbox is enabled with a token; otherwise
		// returns false. The cached list is not touched.
		boolean ret = false;
		
		if (jas.shouldUseDropBox() && jas.getDropBoxToken() != null && jas.getDropBoxToken().length() > 0) {
			DropBox2 db = new DropBox2(jas.getDropBoxToken());
			ret = db.syncJobToDropBox(jobfolder, null);
		}
		
		return ret;		
	}
	
	public boolean downloadJobFromDropBox(String jobname, JobArchiveSettings jas) {
		boolean ret = false;
		
		if (jas.shouldUseDropBox() && jas.getDropBoxToken() != null && jas.getDropBoxToken().length() > 0) {
			DropBox2 db = new DropBox2(jas.getDropBoxToken());

			// Only whether archiveJobFolder() returns null matters here. If it is non-null the job
			// goes into the archive jobs folder, otherwise into the main jobs folder.
			File archivefolder = jas.archiveJobFolder();
			File jobsfolder = archivefolder != null ? FileFunctions.getArchiveJobsFolder() : FileFunctions.getJobsFolder();
			File dropbox_job_folder = new File(jobsfolder, jobname);
			
			ret = db.downloadFolder("/jobs/" + jobname, dropbox_job_folder);
			
			// After a successful download the cached entry's location is set to match the
			// destination. This happens only if the job is already listed.
			if (ret == true) {
				JobInfo.Location location = archivefolder != null ? JobInfo.Location.SD_CARD : JobInfo.Location.MAIN_MEMORY;
				updateJobLocationInList(jobname, location);
			}
		}
		
		return ret;
	}
	
	/**
	 * Deletes the remote /jobs/<name> folder. The local files and the cached list stay as they
	 * are.
	 */
	public boolean deleteJobInDropBox(String jobname, JobArchiveSettings jas) { 
		boolean ret = false;
		
		if (jas.shouldUseDropBox() && jas.getDropBoxToken() != null && jas.getDropBoxToken().length() > 0) {
			DropBox2 db = new DropBox2(jas.getDropBoxToken());
			return db.deleteDropBoxFolder("/jobs/" + jobname);
		}
		
		return ret;			
	}

	
///////////////////////////////////////////////////////////////	
	
	static public boolean syncJobToGoogleDrive(File jobfolder, JobArchiveSettings jas) {
		// Uploads the folder to the configured Google Drive account only when Google Drive is
		// enabled and an account is set; otherwise returns false.
		boolean ret = false;
		
		if (jas.shouldUseGoogleDrive() && jas.getGoogleDriveAccount() != null && jas.getGoogleDriveAccount().length() > 0) {
			GoogleDriveRest3 googledrive = new GoogleDriveRest3(jas.getGoogleDriveAccount());
			ret = googledrive.syncJobToGoogleDrive(jobfolder);
		}
		
		return ret;		
	}
	
	public boolean downloadJobFromGoogleDrive(String jobname, JobArchiveSettings jas) {
		boolean ret = false;
		
		if (jas.shouldUseGoogleDrive() && jas.getGoogleDriveAccount() != null && jas.getGoogleDriveAccount().length() > 0) {
			GoogleDriveRest3 googledrive = new GoogleDriveRest3(jas.getGoogleDriveAccount());

			// Picks the destination folder and the resulting location the same way as the Dropbox
			// download.
			File archivefolder = jas.archiveJobFolder();
			File jobsfolder = archivefolder != null ? FileFunctions.getArchiveJobsFolder() : FileFunctions.getJobsFolder();
			File destination_job_folder = new File(jobsfolder, jobname);
			
			ret = googledrive.downloadJobFromGoogleDrive(jobname, destination_job_folder);
			
			if (ret == true) {
				JobInfo.Location location = archivefolder != null ? JobInfo.Location.SD_CARD : JobInfo.Location.MAIN_MEMORY;
				updateJobLocationInList(jobname, location);
			}
		}
		
		return ret;
	}

	/**
	 * Deletes the job from Google Drive only, and leaves the cached list unchanged.
	 */
	public boolean deleteJobInGoogleDrive(String jobname, JobArchiveSettings jas) {
		boolean ret = false;
		
		if (jas.shouldUseGoogleDrive() && jas.getGoogleDriveAccount() != null && jas.getGoogleDriveAccount().length() > 0) {
			GoogleDriveRest3 googledrive = new GoogleDriveRest3(jas.getGoogleDriveAccount());
			ret = googledrive.deleteJobInGoogleDrive(jobname);
		}
		
		return ret;			
	}	

///////////////////////////////////////////////////////////////	

	static public boolean syncJobToOneDrive(File jobfolder, JobArchiveSettings jas) {
		// Builds a OneDrive client from the stored token, service root, expiry flag and account,
		// then uploads. Returns false when OneDrive is disabled or has no token.
		boolean ret = false;
		
		if (jas.shouldUseOneDrive() && jas.getOneDriveToken() != null && jas.getOneDriveToken().length() > 0) {
			OneDrive onedrive = new OneDrive(jas.getOneDriveToken(), jas.getOneDriveServiceRoot(), jas.getOneDriveIsExpired(), jas.getOneDriveAccount());
			ret = onedrive.syncJobToOneDrive(jobfolder);
		}
		
		return ret;		
	}
	
	public boolean downloadJobFromOneDrive(String jobname, JobArchiveSettings jas) {
		boolean ret = false;
		
		if (jas.shouldUseOneDrive() && jas.getOneDriveToken() != null && jas.getOneDriveToken().length() > 0) {
			OneDrive onedrive = new OneDrive(jas.getOneDriveToken(), jas.getOneDriveServiceRoot(), jas.getOneDriveIsExpired(), jas.getOneDriveAccount());


			// Picks the destination and location as in the other downloads, and updates the cached
			// location only on success.
			File archivefolder = jas.archiveJobFolder();
			File jobsfolder = archivefolder != null ? FileFunctions.getArchiveJobsFolder() : FileFunctions.getJobsFolder();
			File destination_job_folder = new File(jobsfolder, jobname);
			
			ret = onedrive.downloadJobFromOneDrive(jobname, destination_job_folder);
			
			if (ret == true) {
				JobInfo.Location location = archivefolder != null ? JobInfo.Location.SD_CARD : JobInfo.Location.MAIN_MEMORY;
				updateJobLocationInList(jobname, location);
			}
		}
		
		return ret;
	}

	/**
	 * Deletes the job from OneDrive only. Unlike enumerateJobs, it does not wait for
	 * authentication first.
	 */
	public boolean deleteJobInOneDrive(String jobname, JobArchiveSettings jas) {
		boolean ret = false;
		
		if (jas.shouldUseOneDrive() && jas.getOneDriveToken() != null && jas.getOneDriveToken().length() > 0) {
			OneDrive onedrive = new OneDrive(jas.getOneDriveToken(), jas.getOneDriveServiceRoot(), jas.getOneDriveIsExpired(), jas.getOneDriveAccount());
			ret = onedrive.deleteJobInOneDrive(jobname);
		}
		
		return ret;			
	}	
	
	/**
	 * The suffix added to a job's name to form its database filename, so "site1" becomes
	 * "site1.jmtjob". Every database path built in this class uses it.
	 */
	public static String getJobDBExtension() {
		return ".jmtjob";
	}
}
