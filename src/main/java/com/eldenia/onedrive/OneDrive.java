/*
 * Wraps a OneDrive client for a job store kept under a javad/jobs folder at the drive root: it
 * signs in, then lists, creates, uploads, downloads and deletes items by id. Authenticate must
 * succeed first, because it is what sets _client. Every search by exact name works over a listing
 * from getFolderListInOneDrive. The sync, download, enumerate and delete entry points each start
 * from FindOrCreateJobsFolder. Token, service root and expiry live in public fields: the ADAL
 * account info reads them back, and a successful login overwrites them.
 */
package com.eldenia.onedrive;

import android.app.Activity;
import android.util.Log;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.map.BoundaryFile;
import com.microsoft.onedrive.apiexplorer.DefaultCallback;
import com.onedrive.sdk.authentication.ADALAuthenticator;
import com.onedrive.sdk.authentication.AccountType;
import com.onedrive.sdk.authentication.IAccountInfo;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.Folder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.generated.IBaseItemCollectionRequest;
import com.onedrive.sdk.generated.IBaseItemCollectionRequestBuilder;
import com.onedrive.sdk.http.IBaseCollectionPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class OneDrive {

    /**
     * The constructor seeds these fields, the ADAL account info below reads them live, and each
     * successful login replaces them.
     */
    public String _account;
    public String _root;
    public String _token;
    public boolean _isExpired;

    public OneDrive(String token, String root, boolean isExpired, String account){
        this._token=token;
        this._root=root;
        this._isExpired=isExpired;
        this._account=account;
    }


    public final AtomicReference<IOneDriveClient> mClient = new AtomicReference<IOneDriveClient>();

    public final MSAAuthenticator msaAuthenticator = new MSAAuthenticator() {

        @Override
        public String getClientId() {
            return "YOUR_MSA_CLIENT_ID";
        }

        @Override
        public String[] getScopes() {
            return new String[] {"onedrive.readwrite", "onedrive.appfolder"};
        }
    };


    public final ADALAuthenticator adalAuthenticator = new ADALAuthenticator() {

        @Override
        public String getClientId() {
            return "YOUR_ADAL_CLIENT_ID";
        }

        @Override
        public String getRedirectUrl() {
            return "https://localhost";
        }

        @Override
        public IAccountInfo getAccountInfo() {
            // Returns null until a token exists. Otherwise each getter reads the current outer
            // fields, so later changes to _token, _root or _isExpired show through without
            // building a new object.
            if(_token==null)
                return null;
            return new IAccountInfo() {
                public String getAccessToken(){
                    return _token;
                }
                public AccountType getAccountType(){
                    return AccountType.MicrosoftAccount;
                }
                public String getServiceRoot(){
                    return _root;
                }
                public boolean isExpired(){
                    return _isExpired;
                }
                public void refresh(){
                    return;
                }
            };
        }

    };
    /**
     * Replaced on every Authenticate call, so only the latest callback hears the login result.
     */
    public DoAfterAuthentication _work;
    public IOneDriveClient _client;

    /**
     * Builds a client from both authenticators and starts an interactive login. The outcome
     * arrives later through DefaultCallback, not as a return value.
     */
    public void Authenticate(Activity context, DoAfterAuthentication doAfterAuth){
        _work = doAfterAuth;

        final IClientConfig config = DefaultClientConfig.createWithAuthenticators(
                msaAuthenticator,
                adalAuthenticator
        );

        final DefaultCallback<IOneDriveClient> createCallback = new DefaultCallback<IOneDriveClient>(context) {
            @Override
            public void success(final IOneDriveClient result) {
                // Copies the signed-in account's token, root and expiry into the fields before
                // storing the client, so _work.Do sees a ready object.
                IAccountInfo a= result.getAuthenticator().getAccountInfo();
                _token=a.getAccessToken();
                _root=a.getServiceRoot();
                _isExpired=a.isExpired();
                _client=result;
                if(_work != null)
                    _work.Do();
            }

            @Override
            public void failure(final ClientException error) {
                // A login failure is reported only through _work; the fields and _client keep
                // their previous values.
                if(_work != null)
                    _work.Error();
            }
        };

        new OneDriveClient.Builder()
                .fromConfig(config)
                .loginAndBuildClient(context, createCallback);
    }



    /**
     * Resolves javad, then jobs inside it, from the drive root, creating either level when
     * missing. Returns null when signed out or when a listing or creation fails.
     */
    public Item getJobsFolder(){

        if(_client == null)
            return null;


        Item root = findOrCreateSubFolder(null, "javad");
        if(root == null)
            return null;

        return findOrCreateSubFolder(root.id, "jobs");
    }


    /**
     * The name match is exact and case-sensitive and takes the first item with that name, whether
     * folder or file. A null parentid means the drive root.
     */
    public Item findOrCreateSubFolder(String parentid, String subfolder){

        if(_client == null)
            return null;


        List<Item> folders = getFolderListInOneDrive(parentid);
        if(folders == null)
            return null;
        boolean folderexist = false;
        Item out = null;
        for(Item f : folders){
            if(f.name.equals(subfolder)){
                folderexist=true;
                out = f;
                break;
            }
        }
        // Created only when no item has the name; if creation fails, null is returned.
        if(!folderexist){
            out = createFolderInOneDrive(subfolder, parentid);
        }

        return out;
    }


    /**
     * Posts a new child with an empty Folder facet, under parentid or under the root when parentid
     * is null. A ClientException is printed and gives null.
     */
    public Item createFolderInOneDrive(String foldername, String parentid) {
        Item folder=null;
        try {
            Item newFolder = new Item();
            newFolder.name = foldername;
            newFolder.folder = new Folder();


            if (parentid != null) {
                folder = _client.getDrive().getItems(parentid).getChildren()
                        .buildRequest().post(newFolder);
            } else {
                folder = _client.getDrive().getRoot().getChildren()
                        .buildRequest().post(newFolder);
            }
        } catch (ClientException e) {e.printStackTrace();}
        return folder;
    }






    /**
     * A null or empty folderid lists the root. Null comes back only when the first request fails;
     * a ClientException on a later page propagates to the caller.
     */
    public List<Item> getFolderListInOneDrive(String folderid) {

        if(_client == null)
            return null;

        IBaseCollectionPage page = null;
        try{
            if(folderid != null && folderid.length()>0)
                page = _client.getDrive().getItems(folderid).getChildren()
                    .buildRequest().get();
            else
                page = _client.getDrive().getRoot().getChildren()
                        .buildRequest().get();
        }
        catch(ClientException e){e.printStackTrace();return null;}

        List<Item> outfiles = new ArrayList<Item>();

        // Pages are appended in order until a page is empty or no next-page request exists. For
        // example, children served as pages of 200 and 50 give one list of 250.
        while(page!=null){
            List<Item> files = page.getCurrentPage();
            if(files.size()==0)
                break;

            for(Item f : files){
                outfiles.add(f);
            }

            // The generic page is cast to the item request builder type so the next page can be
            // requested.
            IBaseItemCollectionRequestBuilder r = (IBaseItemCollectionRequestBuilder)page.getNextPage();
            if(r == null)
                break;
            IBaseItemCollectionRequest rr = r.buildRequest();
            if(rr == null)
                break;
            page=rr.get();
            if(page == null)
                break;
        }
        return outfiles;
    }





    /**
     * Mirrors one local job folder as a same-named child of the jobs folder. The error list built
     * here is discarded, so only the boolean result reaches the caller.
     */
    public boolean syncJobToOneDrive(File folder) {


        if(folder==null || !folder.exists())
            return false;

        try {
            String JobsFolderOnOneDrive = FindOrCreateJobsFolder();
            if(JobsFolderOnOneDrive==null || JobsFolderOnOneDrive.length()==0)
                return false;

            ArrayList<String> errors = new ArrayList<String>();
            return syncFolderToOneDrive(folder, JobsFolderOnOneDrive, errors);

        }
        catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }




    /**
     * sync files to onedrive, delete file in onedrive that not exist in localfolder
     * compare size and LastMod to avoid uploading same file in onedrive
     * @param localfolder
     * @param remotefolderid id of the parent folder on onedrive
     * @param errors      list of error found
     * @return false if the folder can't be synced or an upload failed
     */
    public boolean syncFolderToOneDrive(File localfolder, String remotefolderid, ArrayList<String> errors) {

        if(!localfolder.exists() || !localfolder.isDirectory()){
            errors.add(localfolder.getPath()+" doesn't exist or is not folder!");
            return false;
        }

        List<Item> onedriveFiles = new ArrayList<Item>();

        Item remotefolder = null;
        String remotefolderidOnDrive = null;
        // Lists the parent, not the target, to find whether a child already carries the local
        // folder's name.
        List<Item> remotefolderfiles = getFolderListInOneDrive(remotefolderid);
        if(remotefolderfiles==null){
            errors.add("Can't list folder "+localfolder.getPath()+" in OneDrive!");
            return false;
        }
        remotefolder = findFileInOneDriveFolder(localfolder, remotefolderfiles);

        if(remotefolder!=null){
            // An item counts as a folder only when its first children page is non-empty. So an
            // empty remote folder or a plain file with that name is deleted and recreated,
            // onedriveFiles stays empty, and every local file is then uploaded.
            boolean bHave = remotefolder.children != null && remotefolder.children.getCurrentPage().size()>0 ? true : false;
            if(!bHave){//the remote item has no children, so it is treated as a file
                boolean bdeleted = deleteFileInOneDrive(remotefolder.id);
                if(!bdeleted){
                    errors.add("Can't delete fodler "+localfolder.getPath()+" in OneDrive!");
                    return false;
                }

                Item remotefolder2 = createFolderInOneDrive(localfolder.getName(), remotefolderid);
                if(remotefolder2==null){
                    errors.add("Can't create folder "+localfolder.getPath()+" in OneDrive!");
                    return false;
                }
                remotefolderidOnDrive = remotefolder2.id;
            }
            else {
                // For an existing folder, its listing becomes the baseline for the delete and
                // upload passes below.
                remotefolderidOnDrive = remotefolder.id;
                onedriveFiles = getFolderListInOneDrive(remotefolderidOnDrive);
                if(onedriveFiles==null){
                    errors.add("Can't list folder "+localfolder.getPath()+" in OneDrive!");
                    return false;
                }
            }
        }
        else {
            // No item with that name exists yet, so a fresh folder is made and onedriveFiles stays
            // empty.
            Item remotefolder2 = createFolderInOneDrive(localfolder.getName(), remotefolderid);
            if(remotefolder2==null){
                errors.add("Can't create folder "+localfolder.getPath()+" in OneDrive!");
                return false;
            }
            remotefolderidOnDrive = remotefolder2.id;
        }

        File[] localfiles = localfolder.listFiles();
        //delete file in remote that not exist in local
        for(int i=0; i<onedriveFiles.size(); i++) {
            // A remote file is kept only if a local file of the same name has equal size and equal
            // modification time in milliseconds. Any other remote file is deleted; if it was a
            // stale copy, it leaves onedriveFiles and is uploaded again in the next pass.
            Item remoteitem = onedriveFiles.get(i);

            // Subfolders are skipped here; the recursive call in the upload pass handles their
            // contents.
            boolean bHave = remoteitem.children != null && remoteitem.children.getCurrentPage().size()>0 ? true : false;
            if(bHave){//this is folder
                continue;
            }

            String filename = remoteitem.name;
            boolean bexist = false;
            for(File f : localfiles){
                if(f.getName().equals(filename)){
                    long sizelocal = f.length();
                    long sizeonedrive = remoteitem.size;
                    long datelocal = f.lastModified();
                    long dateremotelocal = remoteitem.lastModifiedDateTime.getTime().getTime();
                    if(sizelocal == sizeonedrive && datelocal==dateremotelocal){
                        bexist = true;
                        break;
                    }
                }
            }
            if(!bexist) {
                boolean bdeleted = deleteFileInOneDrive(remoteitem.id);
                if(bdeleted) {
                    // Removing at i and stepping i back keeps the next item from being skipped:
                    // with [a,b,c], deleting a at i=0 sets i to -1, and the loop resumes at b. A
                    // failed delete leaves the item listed, so that file is not uploaded.
                    onedriveFiles.remove(i);
                    i--;
                }
                else {
                    errors.add("Can't delete file "+remoteitem.name+"(id="+remoteitem.id+") in OneDrive!");
                }
            }
        }


        boolean rc = true;
        // Subfolders recurse under remotefolderidOnDrive, and their failures reach only errors. So
        // rc reflects the uploads at this level alone.
        for(File f : localfiles){
            if(f.isDirectory()){
                syncFolderToOneDrive(f, remotefolderidOnDrive, errors);
            }
            else{
                // Only files with no remaining remote item of that name are uploaded.
                Item i = findFileInOneDriveFolder(f, onedriveFiles);
                if(i==null){//not exist in onedriver
                    boolean brc = uploadFileToOneDrive(f, remotefolderidOnDrive);
                    if(!brc){
                        errors.add("Can't upload file "+f.getPath()+" to GoogleDrive!");
                        rc = false;
                    }
                }
            }
        }

        return rc;
    }


    /**
     * Returns the first item whose name equals the File's name, or null; the File's directory part
     * plays no role.
     */
    public Item findFileInOneDriveFolder(File localfolder, List<Item> items) {
        String filename = localfolder.getName();
        for(Item i : items){
            if(i.name.equals(filename))
                return i;
        }
        return null;
    }





    /**
     * Reads the whole file into memory and puts it under remotefolderid with the local file's
     * name. The call waits for the upload callback, so true means the service accepted the file.
     */
    public boolean uploadFileToOneDrive(File localfile, String remotefolderid) {

        if(_client == null)
            return false;

        try {

            // A file over the readFile size limit comes back as an empty array, so zero bytes are
            // sent.
            byte[] a = readFile(localfile);
            final CountDownLatch done = new CountDownLatch(1);
            // Only success sets the flag, so a failure callback releases the latch with false and
            // the method returns false.
            final AtomicBoolean uploaded = new AtomicBoolean(false);

            // The local file name is the key passed to byId, and the bytes become that child's
            // content.
            _client.getDrive().getItems(remotefolderid).getChildren().byId(localfile.getName()).getContent().buildRequest()
                    .put(a, new IProgressCallback<Item>() {

                        @Override
                        public void success(Item result) {
                            uploaded.set(true);
                            done.countDown();
                        }

                        @Override
                        public void progress(long current, long max) {
                        }

                        @Override
                        public void failure(ClientException ex) {
                            done.countDown();
                        }
                    });
            done.await();
            if(!uploaded.get())
                return false;

        } catch (ClientException e) {
            e.printStackTrace();
            return false;
        }
        catch(InterruptedException e){
            // Restores the interrupt flag so callers still see the interruption.
            Thread.currentThread().interrupt();
            return false;
        }
        catch(Exception e){
            Log.e(OneDrive.class.getSimpleName(), e.getMessage());
            Log.e(OneDrive.class.getSimpleName(), e.toString());
            return false;
        }
        return true;
    }



    public byte[] readFile(File fileName) throws IOException {
        // 10737418240 bytes is 10 * 1024^3; a larger file yields an empty array and is not read.
        if(fileName.length()>10737418240L){//10 GB
            return new byte[0];
        }
        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            // Copies in 4096-byte chunks until read returns -1. Both streams are closed in
            // finally, even when reading throws.
            byte[] buffer = new byte[4096];
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(fileName);
            int read = 0;
            while ( (read = ios.read(buffer)) != -1 ) {
                ous.write(buffer, 0, read);
            }
        } finally {
            try {if (ous != null) ous.close();} catch (IOException e) {}
            try {if (ios != null) ios.close();} catch (IOException e) {}
        }
        return ous.toByteArray();
    }




    /**
     * Returns the jobs folder id, or null when it cannot be resolved; callers also treat an empty
     * id as failure.
     */
    public String FindOrCreateJobsFolder(){
        String JobsFolderOnOneDrive =null;
        Item jobfolder = getJobsFolder();
        if(jobfolder!=null)
            JobsFolderOnOneDrive = jobfolder.id;

        return JobsFolderOnOneDrive;
    }


    /**
     * Finds the job folder by exact name under the jobs folder and copies it recursively into
     * localjobfolder. Any exception gives false.
     */
    public boolean downloadJobFromOneDrive(String remotejobname, File localjobfolder) {
        try {
            String JobsFolderOnOneDrive = FindOrCreateJobsFolder();
            if(JobsFolderOnOneDrive==null || JobsFolderOnOneDrive.length()==0)
                return false;

            String remotefolderid = getFolderIdInOneDrive(remotejobname, JobsFolderOnOneDrive);
            if(remotefolderid==null || remotefolderid.length()==0)
                return false;

            return downloadFolderFromOneDrive(remotefolderid, localjobfolder);

        }
        catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the id of the first child whose name matches, which may be a file. Returns an empty
     * string when signed out, when the listing fails, or when nothing matches.
     */
    public String getFolderIdInOneDrive(String foldername, String parentfolderid){

        if(_client == null)
            return "";

        List<Item> folders = getFolderListInOneDrive(parentfolderid);
        if(folders == null)
            return "";
        for(Item f : folders)
        {
            if(f.name.equals(foldername))
                return f.id;
        }
        return "";
    }



    /**
     * Creates localfolder when absent, then recurses into children that have a Folder facet and
     * downloads the rest. rc turns false on any failed child, but the remaining children are still
     * tried.
     */
    public boolean downloadFolderFromOneDrive(String folderid, File localfolder){

        if(!localfolder.exists()){
            if(!localfolder.mkdirs()){
                return false;
            }
        }

        boolean rc = true;
        List<Item> files = getFolderListInOneDrive(folderid);
        for(Item f : files) {
            // Unlike the sync and delete code, this method tells folders apart by the folder
            // facet, so empty remote folders are recreated locally.
            boolean bfolder = f.folder != null ? true : false;
            if (bfolder) {
                File newfolder = new File(localfolder, f.name);
                if(!downloadFolderFromOneDrive(f.id, newfolder)){
                    rc = false;
                }
            }
            else{
                File outfile = new File(localfolder, f.name);
                if(!downloadFile(f.id, outfile))
                    rc = false;
            }
        }
        return rc;
    }

    public boolean downloadFile(String id, File localfile) {
        // An existing local file is deleted first, even when the client is missing and false is
        // returned.
        if(localfile.exists())
            localfile.delete();

        if(_client==null)
            return false;


        InputStream input = null;
        FileOutputStream output = null;
        boolean rc = false;
        try {
            input = _client.getDrive().getItems(id).getContent()
                    .buildRequest()
                    .get();

            output = new FileOutputStream(localfile);

            // Streams the content in 10000-byte chunks; rc is set to true only after the last
            // read.
            int size = 10000;
            byte data[] = new byte[size];
            int count = 0;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            rc = true;

        } catch (ClientException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Both streams are closed on success and on failure. After a failure, the partly written
        // file stays and rc stays false.
        if(input !=null){
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(output!=null){
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rc;
    }



    /**
     * Lists the children of the jobs folder and skips any item without a non-empty first children
     * page. Names in excludejobs (exact match) are also skipped, and every other item gets a
     * summary from getJobInfo.
     */
    public ArrayList<OneDriveJobInfo> enumerateOneDriveJobs(List<String> excludejobs) {
        ArrayList<OneDriveJobInfo> outjobsinfoinfo = new ArrayList<OneDriveJobInfo>();

        try {
            String jobsfolderid = FindOrCreateJobsFolder();
            if(jobsfolderid ==null || jobsfolderid.length()==0)
                return outjobsinfoinfo;

            List<Item> onedrivefolders = getFolderListInOneDrive(jobsfolderid);
            for (Item i : onedrivefolders) {

                if(i.children == null)
                    continue;

                boolean bHave = i.children.getCurrentPage().size() > 0 ? true : false;
                if (!bHave) {//check is file or folder
                    continue;
                }


                boolean bexclude = false;
                for(String s : excludejobs){
                    if(s.equals(i.name)){
                        bexclude=true;
                        break;
                    }
                }
                if(!bexclude){
                    OneDriveJobInfo jobinfo = getJobInfo(i);
                    outjobsinfoinfo.add(jobinfo);
                }
            }
        }
        catch(ClientException e){
            // A ClientException returns the jobs gathered so far without printing; other
            // exceptions are printed and also return the partial list.
            return outjobsinfoinfo;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return outjobsinfoinfo;
    }

    public String getJobDBExtension() {
        return ".jmtjob";
    }


    /**
     * Builds a summary by scanning the job folder's children by name. The .jmtjob entry gives size
     * and time, and jobinfo.txt and boundary.txt are downloaded to temporary files, parsed and
     * deleted. A .jcs file gives the cs name.
     */
    public OneDriveJobInfo getJobInfo(Item jobfolder) {

        if(_client == null)
            return null;

        try {
            List<Item> files = getFolderListInOneDrive(jobfolder.id);

            OneDriveJobInfo jobinfo = new OneDriveJobInfo();
            jobinfo.name = jobfolder.name;
            for (Item f : files) {

                if (f.name.endsWith(getJobDBExtension())) {
                    jobinfo.filesize = f.size;
                    // Converts to seconds since 2000-01-01 UTC: Unix time 946771200 gives
                    // 946771200 - 946684800 = 86400, stored as "86400". With several matching
                    // files, the last one listed wins.
                    long onedrivefiletime = f.lastModifiedDateTime.getTime().getTime()/1000;
                    onedrivefiletime-=946684800;//946684800 is 2000-01-01 in Unix seconds
                    jobinfo.filetime = "" + onedrivefiletime;
                }
                else if (f.name.equals("jobinfo.txt")) {
                    File jobinfofile = readOneDriveFile(f);
                    if(jobinfofile!=null && jobinfofile.exists()) {
                        IniFile jobini = new IniFile();
                        jobini.readIniFile(jobinfofile);
                        // Values come from the Jobs section; missing keys give an empty comment
                        // and zero counts.
                        jobinfo.comment = jobini.extractIniValue("Jobs", "JobComment", "");
                        jobinfo.numberOfSurveyPoints = jobini.extractIniValueInt("Jobs", "numberOfSurveyPoints", 0);
                        jobinfo.numberOfDesignPoints = jobini.extractIniValueInt("Jobs", "numberOfDesignPoints", 0);
                        jobinfo.numberOfTSPoints = jobini.extractIniValueInt("Jobs", "numberOfTSPoints", 0);

                        jobinfofile.delete();
                    }
                }
                else if (f.name.equals("boundary.txt")) {
                    File bboundary = readOneDriveFile(f);
                    if(bboundary!=null && bboundary.exists()) {
                        jobinfo.boundary = BoundaryFile.loadBoundaryFromFile(bboundary);

                        bboundary.delete();
                    }
                }
                else if (f.name.endsWith(".jcs")) {
                    // replace strips the suffix, so a file named utm33.jcs yields cs utm33.
                    jobinfo.cs = f.name.replace(".jcs","");
                }
            }
            return jobinfo;
        }
        catch(ClientException ce){
            ce.printStackTrace();
        }
        return null;
    }




    /**
     * downloads a OneDrive file into the trash folder for temporary use; the caller deletes it afterwards
     * @param oneDriveFile to load for working
     * @return file, or null if the download failed
     */
    public File readOneDriveFile(Item oneDriveFile) {
        File trashfolder = FileFunctions.getTrashFolder();
        // The local copy uses the remote name, so a later download of another item with the same
        // name overwrites it.
        File outfile = new File(trashfolder, oneDriveFile.name);
        if(outfile.exists())
            outfile.delete();
        boolean brc = downloadFile(oneDriveFile.id, outfile);
        if(brc)
            return outfile;
        // A failed download may leave a partial file, so it is removed before null is returned.
        if(outfile.exists())
            outfile.delete();
        return null;
    }


    /**
     * Finds the job folder by exact name under the jobs folder and deletes its contents, then the
     * folder itself. A ClientException is swallowed and gives false.
     */
    public boolean deleteJobInOneDrive(String remotejobname) {

        try {
            String JobsFolderOnOneDrive = FindOrCreateJobsFolder();
            if(JobsFolderOnOneDrive==null || JobsFolderOnOneDrive.length()==0)
                return false;

            String remotejobfolder = getFolderIdInOneDrive(remotejobname, JobsFolderOnOneDrive);
            if(remotejobfolder==null || remotejobfolder.length()==0)
                return false;

            return deleteFolderInOneDrive(remotejobfolder);

        }
        catch(ClientException e){
        }
        return false;
    }


    /**
     * Items with non-empty children recurse, others are deleted directly, and items whose children
     * field is null are skipped. The items inside remotefolder go first, then remotefolder itself.
     * rc is false if any deletion failed.
     */
    public boolean deleteFolderInOneDrive(String remotefolder) {
        boolean rc = true;
        List<Item> files = getFolderListInOneDrive(remotefolder);
        if(files == null)
            return false;
        for(Item f : files) {
            if(f.children == null)
                continue;
            boolean bdeleted = false;
            boolean bfolder = f.children.getCurrentPage().size() > 0 ? true : false;
            if (bfolder) {
                bdeleted = deleteFolderInOneDrive(f.id);
            }
            else{
                bdeleted = deleteFileInOneDrive(f.id);
            }
            if(!bdeleted){
                rc = false;
            }
        }
        // The folder is deleted even when some children failed, while a folder whose listing fails
        // is never deleted.
        if(!deleteFileInOneDrive(remotefolder))
            rc = false;
        return rc;
    }


    /**
     * Deletes any item by id, file or folder alike. Returns true only when the request completes
     * without a ClientException.
     */
    public boolean deleteFileInOneDrive(String fileid) {
        if(_client==null)
            return false;

        try {
            _client.getDrive().getItems(fileid).buildRequest().delete();
            return true;
        } catch (ClientException e) {
            e.printStackTrace();
        }
        return false;
    }

}
