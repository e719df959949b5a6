/*
 * Wraps a Dropbox API v2 client that authorizes a user, lists and describes job folders under
 * "/jobs", copies or mirrors local job folders to Dropbox, and downloads remote folders. The
 * client is built lazily from the stored access token by createClient, and most methods call it
 * when _client is null, so an instance constructed with a saved token works without the
 * authorization flow. Authorization takes two steps on the same instance: startAuthorize prepares
 * the web-auth object and URL, then finishAuthorize exchanges the code the user pasted. Uploads
 * walk local folders recursively and split a progress range among entries, while downloads stage
 * each file in the trash folder before moving it into place.
 */
package com.eldenia.dropbox;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWebAuth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.users.FullAccount;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.map.BoundaryFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DropBox2 {

    /**
     * Set by startAuthorize and read by finishAuthorize, so startAuthorize must run first on this
     * instance.
     */
    public DbxWebAuth _webAuth = null;
    /**
     * Shared by every remote operation; null until createClient runs, and reset to null when
     * finishAuthorize cannot read the account.
     */
    public DbxClientV2 _client;
    /**
     * Token that createClient uses; finishAuthorize replaces it with the newly issued one.
     */
    public String _accessToken = "";

    public DropBox2(String accessToken) {
        _accessToken = accessToken;
    }

    /**
     * Requests no redirect, so Dropbox shows the user a code to paste instead of redirecting.
     * Prints the instructions to stdout and returns the URL; the pasted code then goes to
     * finishAuthorize.
     */
    public String startAuthorize() {
        String APP_KEY = "YOUR_APP_KEY";
        String APP_SECRET = "YOUR_APP_SECRET";

        DbxAppInfo appInfo = new DbxAppInfo(APP_KEY, APP_SECRET);

        DbxRequestConfig config = new DbxRequestConfig("FieldJobSync/1.0",
                Locale.getDefault().toString());
        _webAuth = new DbxWebAuth(config, appInfo);
        DbxWebAuth.Request webAuthRequest = DbxWebAuth.newRequestBuilder()
                .withNoRedirect()
                .build();

        String authorizeUrl = _webAuth.authorize(webAuthRequest);
        System.out.println("1. Go to " + authorizeUrl);
        System.out.println("2. Click \"Allow\" (you might have to log in first).");
        System.out.println("3. Copy the authorization code.");
        System.out.print("Enter the authorization code here: ");

        return authorizeUrl;

    }

    /**
     * Returns null if the code exchange or the account lookup fails. On an account lookup failure
     * the new token stays in _accessToken, so a later call rebuilds the client from it.
     */
    public AuthenticationResult finishAuthorize(String code) {
        DbxAuthFinish authFinish = null;
        try {
            authFinish = _webAuth.finishFromCode(code);
        } catch (DbxException e) {
            System.err.println("Error in DbxWebAuth.authorize: " + e.getMessage());

            return null;
        }


        String accessToken = authFinish.getAccessToken();

        System.out.println("Authorization complete.");
        System.out.println("- User ID: " + authFinish.getUserId());

        // Drops the old client so that createClient builds one bound to the new token rather than
        // the previous one.
        _client = null;
        _accessToken = accessToken;

        if (!createClient())
            return null;

        try {
            FullAccount account = _client.users().getCurrentAccount();

            System.out.println(account.getName().getDisplayName());

            AuthenticationResult authenticationResult = new AuthenticationResult();
            // The result combines the token and user ID from the code exchange with the display
            // name from the account call.
            authenticationResult.accessToken = authFinish.getAccessToken();
            authenticationResult.userId = authFinish.getUserId();
            authenticationResult.userName = account.getName().getDisplayName();

            return authenticationResult;
            } catch (DbxException e) {
                e.printStackTrace();

                _client = null;
                return null;
            }


    }

    /**
     * Suffix of local job folders; it is stripped to form Dropbox job names and used to spot the
     * job database file inside a remote job folder.
     */
    public static String getJobDBExtension() {
        return ".jmtjob";
    }

    /**
     * Returns false only when the token is null. Otherwise a new client always exists after
     * construction, so the final check yields true.
     */
    public boolean createClient() {
        if (_accessToken == null)
            return false;

        DbxRequestConfig config = new DbxRequestConfig("dropbox/FieldJobSync", "en_US");
        _client = new DbxClientV2(config, _accessToken);

        return (_client == null) ? false : true;

    }

    /**
     * Collects the name of every entry directly under "/jobs/", folders and files alike. An empty
     * list means either no jobs, no client, or a failed listing.
     */
    public ArrayList<String> enumerateDropBoxJobNames() {

        ArrayList<String> res = new ArrayList<>();


        // Lazy-init pattern used throughout: the method gives up only when no client exists and
        // one cannot be created.
        if (_client == null)
            if (!createClient())
                return res;


        List<Metadata> entries = getDropBoxFileList("/jobs/");
        if (entries != null) {
            for (Metadata metadata : entries) {
                res.add(metadata.getName());
            }
        }

        return res;
    }

    /**
     * Fills a DropBoxJobInfo from the job folder's entries and returns null only when the client
     * or the folder listing fails. A file that cannot be downloaded leaves its fields at their
     * defaults. If several entries match a case, the last one in listing order wins.
     */
    public DropBoxJobInfo getJobInfo(String jobname) {


        if (_client == null)
            if (!createClient())
                return null;

        try {
            List<Metadata> files = _client.files().listFolder("/jobs/" + jobname).getEntries();

            DropBoxJobInfo res = new DropBoxJobInfo();
            res.name = jobname;

            // The suffix test comes first, so a name ending in the job extension is never treated
            // as one of the named text files.
            for (Metadata metadata : files)
                if (metadata.getName().endsWith(getJobDBExtension())) {

                    if (metadata instanceof FileMetadata) {
                        FileMetadata fmetadata = (FileMetadata) metadata;
                        res.filesize = fmetadata.getSize();
                        // Stored as decimal text of the client-modified time in seconds from
                        // 2000-01-01 (946684800 in Unix seconds).
                        res.filetime = "" + (fmetadata.getClientModified().getTime()/1000 - 946684800L);
                    }
                } else if (metadata.getName().equals("jobinfo.txt")) {
                    // The copy lands in the trash folder and is deleted once parsed, so repeated
                    // calls do not accumulate files.
                    File f = readDropBoxFile("/jobs/" + jobname + "/jobinfo.txt");
                    if ((f != null) && f.exists()) {
                        IniFile inifile = new IniFile();
                        inifile.readIniFile(f);

                        // All four values come from the "Jobs" section, and the given defaults
                        // apply when a key is absent.
                        res.comment = inifile.extractIniValue("Jobs", "JobComment", "");
                        res.numberOfSurveyPoints = inifile.extractIniValueInt("Jobs", "numberOfSurveyPoints", 0);
                        res.numberOfDesignPoints = inifile.extractIniValueInt("Jobs", "numberOfDesignPoints", 0);
                        res.numberOfTSPoints = inifile.extractIniValueInt("Jobs", "numberOfTSPoints", 0);
                        f.delete();
                    }
                } else if (metadata.getName().equals("boundary.txt")) {
                    File f = readDropBoxFile("/jobs/" + jobname + "/boundary.txt");
                    if ((f != null) && f.exists()) {
                        res.boundary = BoundaryFile.loadBoundaryFromFile(f);
                        f.delete();
                    }
                } else if (metadata.getName().endsWith(".jcs")) {
                    // replace removes every ".jcs" occurrence, so "grid.jcs" becomes "grid".
                    res.cs = metadata.getName().replace(".jcs", "");
                }

            return res;

        } catch (DbxException e) {
            e.printStackTrace();
            return null;
        }


    }

    /**
     * Returns null rather than an empty list on client or API failure, so callers can tell a
     * failure apart from an empty folder.
     */
    public List<Metadata> getDropBoxFileList(String dropboxFolder) {
        if (_client == null)
            if (!createClient())
                return null;

        try {
            return _client.files().listFolder(dropboxFolder).getEntries();
        } catch (DbxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uploads only the local jobs whose stripped name is not already a Dropbox job; jobs already
     * present are not updated. The first pass counts uploads so 0–100 can be split evenly. For
     * example, with 4 uploads the second gets 25–50. The result is true whatever the uploads
     * return.
     */
    public boolean syncJobsToDropBox(ArrayList<File> jobs, ProgressListener progressListener) { // todo note : not complete. handle delete from dropbox
        ArrayList<String> files = enumerateDropBoxJobNames();

        int numeriterations = 0;
        for (File job:jobs)
            if (!this.isJobInTheList(job,files))
                numeriterations++;

        // When nothing needs uploading the loop body never runs, so the zero count is never used
        // as a divisor.
        int counter = 0;
        for (File job:jobs)
            if (!this.isJobInTheList(job,files)) {
                double perc1 = 100.0 * counter / numeriterations;
                counter++;
                double perc2 = 100.0 * counter / numeriterations;
                if (progressListener!=null)
                    progressListener.percent(perc1);
                this.copyJobToDropBox(job,progressListener,perc1,perc2);
            }

        return true;
    }

    /**
     * Example: "site1.jmtjob" becomes "site1", which is compared exactly and case-sensitively with
     * each remote name.
     */
    public boolean isJobInTheList(File job,ArrayList<String> files) {
        String filename = job.getName().replace(getJobDBExtension(),"");
        for (String tfilename:files)
            if (filename.equals(tfilename))
                return true;
        return false;
    }

    /**
     * Maps local "X.jmtjob" to "/jobs/X" and uploads into it over the caller's progress range.
     */
    public boolean copyJobToDropBox(File jobFolder,ProgressListener progressListener,double minpercent,double maxpercent) {
        if (_client == null)
            if (!createClient())
                return false;

        String jobfoldername = jobFolder.getName().replace(getJobDBExtension(),"");

        String dropboxfolder = "/jobs/" + jobfoldername;
        return copyFolderToDropBox(jobFolder,dropboxfolder,progressListener,minpercent,maxpercent);
    }

    /**
     * Ensures the remote folder exists, then uploads each local entry, recursing into subfolders
     * with a sub-range of the progress. It continues after a failed upload and returns false if
     * any upload or nested copy failed.
     */
    public boolean copyFolderToDropBox(File localfolder, String dropboxFolder, ProgressListener progressListener,double minprogress,double maxprogress) {


            if (_client == null)
                if (!createClient())
                    return false;

        if (!createDropBoxFileIfNotExist(dropboxFolder))
            return false;

          File[] listOfFiles = localfolder.listFiles();
          int counter = 0;

          // Held as a double so the progress division below is done in floating point.
          double numfiles = listOfFiles.length;

          boolean res = true;

          for (File file : listOfFiles) {

              String remotefilepath = dropboxFolder + "/" + file.getName();


              // Each entry gets an equal slice of the range. For example, range 25–50 with 5
              // entries gives the third entry (counter 2) 30–35.
              double tmin = minprogress + (maxprogress-minprogress) * counter / numfiles;
              double tmax = minprogress + (maxprogress-minprogress) * (counter+1) / numfiles;

              counter++;

              if (progressListener!=null)
                  progressListener.percent(tmin);



              if (file.isDirectory())
                res &= copyFolderToDropBox(file, remotefilepath, progressListener,tmin,tmax);
            else {
                try {
                    try {
                        FileInputStream inputStream = new FileInputStream(file);
                        try {
                            FileMetadata m1 = _client.files().uploadBuilder(remotefilepath)
                                    .uploadAndFinish(inputStream);
                            if (m1 == null)
                                res = false;
                        } finally {
                            // Closing in finally releases the local file even when the upload
                            // throws.
                            inputStream.close();
                        }
                    }
                    catch (IOException e) {
                            e.printStackTrace();
                            res = false;
                        }
                    } catch (DbxException e) {
                        e.printStackTrace();
                        res = false;
                    }
                }
            }
        return res;
    }


    /**
     * Unlike copyJobToDropBox, this keeps the folder name unchanged for the remote path and always
     * reports over 0–100.
     */
    public boolean syncJobToDropBox(File jobfolder,ProgressListener progressListener) {

        if (_client == null)
            if (!createClient())
                return false;

        String dropboxfolder = "/jobs/" + jobfolder.getName();
        return syncFolderToDropBox(jobfolder,dropboxfolder,progressListener,0,100);
    }

    /**
     * Mirrors the local folder: it first deletes remote entries whose name has no local
     * counterpart, then uploads files that are missing remotely or differ in size, recursing into
     * subfolders. It returns false if the remote folder cannot be ensured or listed, or if any
     * upload fails; deletion results do not affect it.
     */
    public boolean syncFolderToDropBox(File localfolder, String dropboxFolder, ProgressListener progressListener,double minprogress,double maxprogress) {


            if (_client == null)
                if (!createClient())
                    return false;

        if (!createDropBoxFileIfNotExist(dropboxFolder))
            return false;

          File[] listOfFiles = localfolder.listFiles();
          int counter = 0;

          double numfiles = listOfFiles.length;

        // Listed after the folder is ensured; a null result stops the sync before any deletion or
        // upload.
        List<Metadata> dbfiles = getDropBoxFileList(dropboxFolder);
        if (dbfiles == null)
            return false;

        for (Metadata dbfile:dbfiles) {
            boolean foundinlocal = false;
            for (File file:listOfFiles)
                if (file.getName().equals(dbfile.getName())) {
                    foundinlocal = true;
                    break;
                }

            if (!foundinlocal) {
                // delete from db
                deleteDropBoxFile(dropboxFolder+"/"+dbfile.getName());
            }
        }



          boolean res = true;

          for (File file : listOfFiles) {

              String remotefilepath = dropboxFolder + "/" + file.getName();


              double tmin = minprogress + (maxprogress-minprogress) * counter / numfiles;
              double tmax = minprogress + (maxprogress-minprogress) * (counter+1) / numfiles;

              counter++;

              if (progressListener!=null)
                  progressListener.percent(tmin);



              if (file.isDirectory())
                res &= syncFolderToDropBox(file, remotefilepath, progressListener,tmin,tmax);
            else {
                boolean upload = true;



                try {
                    // getMetadata throws when nothing exists at the path, which the catch below
                    // turns into an upload.
                    Metadata md = _client.files().getMetadata(remotefilepath);
                    // upload only if the remote file is missing or differs in size
                    if (md instanceof FileMetadata)  {
                        long fs1 = ((FileMetadata)md).getSize();
                        long fs2 = file.length();
                        upload = (fs1!=fs2);
                    } else {
                        // A folder at that path is left alone and no upload is attempted for the
                        // file.
                        upload = false;
                    }
                } catch (DbxException e) {
                    // Any lookup error, not only not-found, leads to an upload attempt.
                    upload = true;
                }

                if (upload) {

                    try {
                        try {
                            FileInputStream inputStream = new FileInputStream(file);
                            try {

                                FileMetadata m1 = _client.files().uploadBuilder(remotefilepath)
                                        .withMode(WriteMode.OVERWRITE)
                                        .uploadAndFinish(inputStream);
                                if (m1 == null)
                                    res = false;
                            } finally {
                                inputStream.close();
                            }
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            res = false;
                        }
                    } catch (DbxException e) {
                        e.printStackTrace();
                        res = false;
                    }
                }
            }
        }
        return res;
    }

    /**
     * Returns true if anything already exists at the path, including a file. It creates a folder
     * only when the lookup reports the path as not found, and returns false for any other lookup
     * error or a failed creation.
     */
    public boolean createDropBoxFileIfNotExist(String dropboxFolder) {

        if (_client == null)
            if (!createClient())
                return false;

            try {
                _client.files().getMetadata(dropboxFolder);
                return  true;
            } catch (GetMetadataErrorException e) {
                // Other path errors skip creation and fall through to return false.
                if (e.errorValue.isPath() && e.errorValue.getPathValue().isNotFound()) {
                    System.out.println("Path doesn't exist on Dropbox: ");
                    try {
                        _client.files().createFolder(dropboxFolder);
                        return true;
                    } catch (CreateFolderErrorException e1) {
                        e1.printStackTrace();
                        return false;
                    }
                    catch (DbxException e1) {
                        e1.printStackTrace();
                        return false;
                    }
                }
            } catch (DbxException e) {
                e.printStackTrace();
            }

            return false;
    }

    /**
     * Success is judged by the delete call returning metadata; any Dropbox error yields false.
     */
    public boolean deleteDropBoxFile(String path) {
        if (_client == null)
            if (!createClient())
                return false;
        try {
            Metadata retVal;
            retVal = _client.files().delete(path);
            return (retVal!=null);
        } catch (DbxException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the folder's contents recursively and then the folder itself. It keeps going after a
     * failure and returns false if any deletion failed or the listing failed.
     */
    public boolean deleteDropBoxFolder(String folder) {

        if (_client == null)
            if (!createClient())
                return false;

        // A failed listing returns false before anything is deleted, including the folder itself.
        List<Metadata> entries = getDropBoxFileList(folder);

        if (entries == null)
            return false;

        boolean res = true;

        for(Metadata entry: entries) {
            String path = folder+"/"+entry.getName();
            if (entry instanceof FolderMetadata) {
                boolean del = deleteDropBoxFolder(path);
                if (!del)
                    res = false;
            } else {
                boolean del = deleteDropBoxFile(path);
                if (!del)
                    res = false;
            }
        }
        // The folder delete is attempted even after a child failed, and its failure also makes the
        // result false.
        if (!deleteDropBoxFile(folder))
            res = false;
        return res;
    }


    /**
     * Downloads into the trash folder under the remote file's base name and replaces any file
     * already there. The caller owns the returned file and must move or delete it. Two remote
     * files with the same name share one local path. Returns null on failure, and a file created
     * before a failed download stays in the trash folder.
     */
    public File readDropBoxFile(String dropboxFilePath) {

        if (_client == null)
            if (!createClient())
                return null;

        try {
            // Built only to take the last path segment as the local file name.
            File file = new File(dropboxFilePath);
            File fres =new File(FileFunctions.getTrashFolder(),file.getName());
            if (fres.exists())
                fres.delete();
            FileOutputStream outputStream = new FileOutputStream(fres);
            try {
                FileMetadata metadata = _client.files().downloadBuilder(dropboxFilePath).download(outputStream);
            } finally {
                outputStream.close();
            }
            return fres;
        } catch (DbxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the local folder with mkdir (one level only), then copies entries recursively. It
     * stops at the first failure and returns false, leaving any files already moved in place. The
     * client is created lazily through getDropBoxFileList and readDropBoxFile.
     */
    public boolean downloadFolder(String dropboxFilePath,File localFilePath) {

        if (!localFilePath.exists())
            if (!localFilePath.mkdir())
                return false;




        List<Metadata> entries = getDropBoxFileList(dropboxFilePath);
        if (entries == null)
            return false;

            for(Metadata entry: entries) {

                File newFile = new File(localFilePath,entry.getName());

                if (entry instanceof FolderMetadata) {
                    if (!downloadFolder(dropboxFilePath + "/" + entry.getName(), newFile))
                        return false;
                } else {
                    File dbf = readDropBoxFile(dropboxFilePath + "/" + entry.getName());
                    if (dbf == null)
                        return false;
                    // Removes an existing target so the rename can put the downloaded copy in its
                    // place.
                    if (newFile.exists())
                        newFile.delete();
                    if (!dbf.renameTo(newFile))
                        return false;
                }
            }
            return true;

    }

}
