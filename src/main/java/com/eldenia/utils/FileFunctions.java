/*
 * Resolves and creates the app's folder tree on device storage and offers stream, copy, delete and
 * line-reading helpers. The root comes from the "StorageLocation" preference and is cached in
 * _javadFolder. Every other folder is built on top of it: root, then "javad", then an optional
 * _appSubFolder, then named subfolders such as jobs/<job name>, trash/jobs or
 * catalogs/<name>.catalog. Each step goes through makeSubfolder, which creates missing directories
 * and passes a null parent through as null, so one failure anywhere makes every folder derived
 * from it null. The helpers hold shared static state, so callers should set the activity, app
 * subfolder and job name before asking for folders.
 */
package com.eldenia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FileFunctions {
    /**
     * Cached result of getJavadFolder. It stays set until resetJavadFolder clears it, so a later
     * change to the storage setting only takes effect after that reset.
     */
    public static File _javadFolder;
    /**
     * Activity used for preferences and app directories when set; while null, getActivity falls
     * back to JavadActivity.getActiveContext().
     */
    public static Activity _activity;
    /**
     * Current job name, used as the folder name under jobs and trash/jobs. getJobName fills it
     * with today's date when it is null or empty.
     */
    public static String jobname;
    /**
     * Optional folder between "javad" and the per-feature folders; null or empty means those
     * folders sit directly in "javad".
     */
    public static String _appSubFolder;
    /**
     * Archive root set from outside; nothing in this class creates it.
     */
    public static File _archiveFolder;

    @SuppressLint("NewApi")
    static public File getJavadFolder() {
        // The cached folder is returned without checking that it still exists.
        if (_javadFolder != null)
            return _javadFolder;

        File extStore = FileFunctions.getStorageFolder();

        if (extStore == null || !extStore.exists()) {
            Log.e("JAVAD", "getJavadFolder: extStore is null!");
            return null;
        }

        Log.d("JAVAD", "extStore=" + extStore);

        // A null result from makeSubfolder is cached too, so the next call resolves the folder
        // again.
        _javadFolder = makeSubfolder(extStore, "javad");

        return _javadFolder;
    }

    static public void resetJavadFolder() {
        // Clearing the cache makes the next getJavadFolder call resolve the root again from the
        // current storage setting.
        _javadFolder = null;
    }

    static public Activity getActivity() {
        // The explicitly set activity takes precedence over the active context.
        if(_activity != null)
            return _activity;
        else
            return JavadActivity.getActiveContext();
    }

    static public int getStorageLocation() {
        return getStorageLocation(getActivity());
    }

    /**
     * Returns the stored location code, or -1 when nothing is stored or no activity is available.
     * The argument only decides whether the preference is read; the preferences themselves come
     * from getActivity().
     */
    static public int getStorageLocation(Activity activity) {
        int location = -1;

        if (activity != null) {
            Activity a = getActivity();

            SharedPreferences prefs = a.getSharedPreferences(
            "Settings", Activity.MODE_PRIVATE);

            // -1 marks "never chosen"; getStorageFolder handles it like location 0.
            location = prefs.getInt("StorageLocation", -1);
        }

        return location;
    }

    static public File getStorageLocationUserPath() {
        if (getActivity() != null) {
            Activity a = getActivity();

            SharedPreferences prefs = a.getSharedPreferences(
                    "Settings", Activity.MODE_PRIVATE);

            // When no user path was saved, the returned File has an empty path instead of being
            // null.
            String path = prefs.getString("UserStorageLocation", "");
            return new File(path);
        }

        return null;
    }

    /**
     * Stores the location code (0 external, 1 scoped, 2 user path) and returns false only when no
     * activity is available. For location 2, path must be non-null, because its path string is
     * stored.
     */
    static public boolean setStorageLocation(int location, File path) {
        if (getActivity() != null) {
            Activity a = getActivity();

            SharedPreferences.Editor editor = a.getSharedPreferences(
                    "Settings", Activity.MODE_PRIVATE).edit();

            editor.putInt("StorageLocation", location);

            // 2 = user-selected storage path
            if (location == 2)
                editor.putString("UserStorageLocation", path.getPath());

            // apply() commits in memory at once and writes to disk in the background, so a
            // getStorageLocation call right after this already sees the new value.
            editor.apply();

            return true;
        }
        else
            return false;
    }

    /**
     * Walks a chain of fallbacks until one gives an existing directory, and returns null only when
     * every one fails. Example: mounted media whose standard directory is missing next tries the
     * EXTERNAL_STORAGE variable, then the app's external files directory, then the public
     * Documents folder, then the fixed /storage paths. Unmounted media go straight to the
     * app-private folder.
     */
    static public File getExternalStorageFolder()
    {
        File extStore = null;

        // A null state ends the lookup at once with null; no fallback is tried.
        if (Environment.getExternalStorageState() == null) {
            return extStore;
        }
        else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // We can read and write the media
            extStore = Environment.getExternalStorageDirectory();

            if (extStore == null || !extStore.exists()) {
                Log.e("JAVAD", "getJavadFolder: Environment.getExternalStorageDirectory() returns null!");
                // The first fallback reads the EXTERNAL_STORAGE environment variable.
                extStore = getLegacyExternalStorageDirectory();

                if (extStore == null || !extStore.exists()) {
                    Log.e("JAVAD", "getJavadFolder: System.getenv(\"EXTERNAL_STORAGE\") returns null!");
                    Activity a = getActivity();

                    if (a != null) {
                        // Without an activity this step is skipped and extStore keeps the failed
                        // value, so the existence check below moves on to the next fallback.
                        extStore = a.getExternalFilesDir(null);
                    }

                    if (extStore == null || !extStore.exists()) {
                        Log.e("JAVAD", "getJavadFolder: activity.getExternalFilesDir(null) returns null!");
                        extStore = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

                        if (extStore == null || !extStore.exists()) {
                            Log.e("JAVAD", "getJavadFolder: Environment.getExternalStorageDirectory() returns null!");
                            // The last fallback probes fixed paths; its result is returned even if
                            // it does not exist.
                            extStore = getExternalStorageDirectory0();

                            if (extStore == null || !extStore.exists())
                                Log.e("JAVAD", "getJavadFolder: getExternalStorageDirectory0() returns null!");
                        }
                    }
                }

            }
        }
        else
            extStore = getScopedStorageFolder();


        return extStore;
    }

    /**
     * Returns the app's internal files directory, or null when no activity is available or the
     * directory does not exist.
     */
    static public  File getScopedStorageFolder() {
        Activity a = getActivity();

        if (a != null) {
            File extStore = a.getFilesDir();

            if (extStore != null && extStore.exists()) {
                return extStore;
            }
        }

        return null;
    }

    @SuppressLint("NewApi")
    static public File getStorageFolder()
    {
        // 0 = external, 1 = scoped, 2 = user-selected path
        int location = getStorageLocation();

        // Location 2 returns the saved user path without checking that it exists; getJavadFolder
        // checks that.
        if (location == 0)
            return getExternalStorageFolder();
        else if (location == 1)
            return getScopedStorageFolder();
        else if (location == 2)
            return getStorageLocationUserPath();

        // Any other code, including -1 for an unset preference, uses external storage.
        return getExternalStorageFolder();
    }

    public static File getLegacyExternalStorageDirectory() {
        // Returns null when the variable is unset or names a path that does not exist.
        String primaryExternalStorage = System.getenv(
                "EXTERNAL_STORAGE"); // path to primary external storage as defined by the system, or null
        if (primaryExternalStorage == null)
            return null;
        File rootFolder = new File(primaryExternalStorage);
        if (!rootFolder.exists())
            return null;
        return rootFolder;
    }

    public static File getExternalStorageDirectory0() {
        // Prefers /storage/emulated/0, then /storage/emulated itself, then /storage/sdcard0. It
        // returns null only when none of these exists.
        File extStore = new File("/storage/emulated");

        if (extStore.exists()) {
            File zeroStore = new File(extStore, "0");

            if (zeroStore.exists())
                return zeroStore;

            return extStore;
        }

        extStore = new File("/storage/sdcard0");

        if (extStore.exists())
            return extStore;

        return null;
    }

    /**
     * Resolves the folder that holds the per-feature subfolders: the "javad" folder itself, or its
     * _appSubFolder child when one is configured.
     */
    static public File getAppFolder()
    {
        File javadFolder = FileFunctions.getJavadFolder();

        if( javadFolder == null )
        {
            Log.e("JAVAD", "getAppFolder: getJavadFolder returns null!" );
            return null;
        }


        // An empty name counts as unset, so it never creates a folder with an empty name.
        if( _appSubFolder == null || "".equals(_appSubFolder) )
            return javadFolder;
        else
            return makeSubfolder(javadFolder, _appSubFolder);
    }

    static public File getFontsFolder() {
        File javadFolder = FileFunctions.getJavadFolder();

        if( javadFolder == null )
        {
            Log.e("JAVAD", "getJavadFolder: getJavadFolder returns null!" );
            return null;
        }

        return makeSubfolder(javadFolder, "fonts");
    }

    static public File getPhotoFolder() {
        // getJobFolder can return null, and makeSubfolder passes that through as null.
        return makeSubfolder(getJobFolder(), "photo");
    }

    static public File getAudioFolder() {
        return makeSubfolder(getJobFolder(), "audio");
    }

    /**
     * Creates an empty, uniquely named .jpg in the current job's photo folder. File.createTempFile
     * inserts random digits between the prefix and the suffix, so two calls within the same second
     * still get different names.
     */
    static public File createUniqueImageFile(String pointname) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = pointname + "_" + timeStamp + "_";

        File storageDir = FileFunctions.getPhotoFolder();
        // If getPhotoFolder returns null, createTempFile falls back to the system temporary
        // directory instead of failing.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Same scheme as createUniqueImageFile, with the ".3gp" suffix in the job's audio folder, and
     * the same fallback to the system temp directory when the folder is null.
     */
    static public File createUniqueAudioFile(String pointname) throws IOException {
        // Create an audio file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String audioFileName = pointname + "_" + timeStamp + "_";

        File storageDir = FileFunctions.getAudioFolder();
        File image = File.createTempFile(
                audioFileName,  /* prefix */
                ".3gp",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }


    /**
     * All callers of getAppFolder below share one pattern: they log and return null when the app
     * folder cannot be resolved, and otherwise create the named child.
     */
    static public File getTrashFolder()
    {
        File appdir = getAppFolder();

        if( appdir == null )
        {
            Log.e("JAVAD", "getTrashFolder: getAppFolder returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "trash");
    }

    static public File getCorrectionSourcesFolder()
    {
        File appdir = getAppFolder();

        if( appdir == null )
        {
            Log.e("JAVAD", "getCorrectionSourcesFolder: getAppFolder returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "correctionsources");
    }

    static public File getConfigurationFolder()
    {
        File appdir = getAppFolder();

        if( appdir == null )
        {
            Log.e("JAVAD", "getConfigurationFolder: getAppFolder returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "configurations");
    }

    static public File getSettingsFolder()
    {
        File appdir = getAppFolder();

        if( appdir == null )
        {
            Log.e("JAVAD", "getSettingsFolder: getAppFolder returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "settings");
    }

    static public File getSurveySettingsFolder()
    {
        File appdir = getAppFolder();

        if( appdir == null )
        {
            Log.e("JAVAD", "getSurveySettingsFolder: getAppFolder returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "surveysettings");
    }

    static public File getCatalogsFolder()
    {
        File appdir = getAppFolder();

        if( appdir == null )
        {
            Log.e("JAVAD", "getCatalogFolder: getAppFolder returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "catalogs");
    }

    static public File getCatalogFolder(String catalogName ) {
        File catalogsFolder = FileFunctions.getCatalogsFolder();

        if( catalogsFolder == null ) {
            Log.e("JAVAD", "getCatalogFile: FileFunctions.getCatalogsFolder() returns null!");
            return null;
        }

        // A catalog is a directory whose name is the catalog name plus ".catalog"; for example
        // "roads" maps to catalogs/roads.catalog.
        File catalogFolder =  makeSubfolder(catalogsFolder, catalogName + ".catalog");

        if( catalogFolder == null ) {
            Log.e("JAVAD", "getCatalogFile: catalogFolder() is null!");
            return null;
        }

        return catalogFolder;
    }

    static public File getDeletedCatalogsFolder()
    {
        File trashdir = getTrashFolder();

        if( trashdir == null )
        {
            Log.e("JAVAD", "getDeletedCatalogFolder: getTrashFolder returns null!" );
            return null;
        }

        return makeSubfolder(trashdir, "catalogs");
    }

    static public void setArchiveFolder(File folder) {
        _archiveFolder = folder;
    }

    static public File getArchiveFolder() {
        return _archiveFolder;
    }

    /**
     * Returns null unless an archive folder was set and exists; only the "jobs" child is created
     * here.
     */
    static public File getArchiveJobsFolder() {
        File archiveFolder = getArchiveFolder();

        if (archiveFolder == null)
            return null;

        if (!archiveFolder.exists())
            return null;

        return makeSubfolder(archiveFolder, "jobs");
    }

    static public File getJobsFolder()
    {
        File appdir = getAppFolder();

        if( appdir == null )
        {
            Log.e("JAVAD", "getJobsFolder: getAppFolder returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "jobs");
    }

    static public File getJobFolder()  {
        File jobs = FileFunctions.getJobsFolder();

        if( jobs == null )
        {
            Log.e("JAVAD", "getJobFolder: FileFunctions.getJobsFolder() returns null!" );
            return null;
        }

        // Calling getJobName here fills in a date-based job name when none was set, so this never
        // creates a folder with a null name.
        return makeSubfolder(jobs, getJobName());
    }

    static public File getDeletedJobsFolder()
    {
        File trashdir = getTrashFolder();

        if( trashdir == null )
        {
            Log.e("JAVAD", "getDeletedJobsFolder: getTrashFolder returns null!" );
            return null;
        }

        return makeSubfolder(trashdir, "jobs" );
    }

    static public File getDeletedJobFolder()  {
        File jobs = getDeletedJobsFolder();

        if( jobs == null )
        {
            Log.e("JAVAD", "getDeletedJobFolder: deleted_jobs returns null!" );
            return null;
        }

        // Mirrors getJobFolder under trash/jobs, using the same job name.
        return makeSubfolder(jobs, getJobName());
    }

    static public File getExchangeFolder() {
        File appdir = getAppFolder();

        if( appdir == null )
        {
            Log.e("JAVAD", "getCatalogFolder: getAppFolder returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "exchange");
    }

    /**
     * Lazy default: the first call without a name stores today's date as yyyyMMdd. Later calls
     * reuse that stored value, even after midnight, until setJobName changes it.
     */
    static public String getJobName(){
        if( jobname == null || jobname.length() == 0 )
            jobname = getCurDate();

        return jobname;
    }

    static public void setJobName(String Name)
    {
        jobname = Name;
    }

    static public String getCurDate() {
        final Calendar c = Calendar.getInstance();
        // Locale.US keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return sdf.format(c.getTime());
    }

    /**
     * Only builds the path inside the settings folder; the file itself is neither created nor
     * checked.
     */
    static public File getOPUSDataBaseFileName(){
        File settingsf = getSettingsFolder();

        if( settingsf == null )
        {
            Log.e("JAVAD", "getOPUSDataBaseFileName: getSettingsFolder returns null!" );
            return null;
        }

        return new File( settingsf, "OPUSDB.txt" );
    }

    static public File getDPOSServersFolder()
    {
        File appdir = getAppFolder();

        if( appdir == null )
        {
            Log.e("JAVAD", "getDPOSServersFolder: getAppFolder returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "dposservers");
    }

    static public File getDPOSNetworksFolder()
    {
        File appdir = getAppFolder();

        if( appdir == null )
        {
            Log.e("JAVAD", "getDPOSNetworkFolder: getAppFolder returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "dposnetworks");
    }

    static public File getDPOSDevicesFolder()
    {
        File appdir = getAppFolder();

        if( appdir == null )
        {
            Log.e("JAVAD", "getDPOSDevicesFolder: getAppFolder returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "dposdevices");
    }

    static public File getLogFilesFolder() {
        // Per-job log folder, set against getRootLogFilesFolder, which sits directly in the app
        // folder. Both pass a null parent through as null.
        return makeSubfolder(getJobFolder(), "logfiles");
    }

    static public File getRootLogFilesFolder() {
        return makeSubfolder(getAppFolder(), "logfiles");
    }

    static public File getImagesFolder()
    {
        File appdir = getAppFolder();
        if( appdir == null )
        {
            Log.e("JAVAD", "getImagesFolder: appdir returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "images");
    }

    static public File getGeoDataFolder() {
        File appdir = getAppFolder();
        if( appdir == null )
        {
            Log.e("JAVAD", "getGeoDataFolder: appdir returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "geodata");
    }

    /**
     * Builds the path without checking the folder. When getGeoDataFolder returns null, new
     * File(null, name) gives a bare relative name.
     */
    static public File getGeoDataDataBaseFile() {
        File geoDataFolder = getGeoDataFolder();
        return new File(geoDataFolder, "CoordinateSystemDB.db3");
    }

    static public File getTSFormatsFolder() {
        File appdir = getAppFolder();
        if( appdir == null )
        {
            Log.e("JAVAD", "getCSFavoritesFolder: appdir returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "tsformats");
    }

    static public File getCSFavoritesFolder() {
        File appdir = getAppFolder();
        if( appdir == null )
        {
            Log.e("JAVAD", "getCSFavoritesFolder: appdir returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "csfavorites");
    }

    /**
     * Returns a directory named subfolder inside dir, creating it and any missing parents when
     * needed. It returns null when dir is null, when mkdirs fails or when any exception is thrown.
     * A null subfolder returns dir itself. An existing directory is returned unchanged.
     */
    static public File makeSubfolder(File dir, String subfolder )
    {
        try {
            if (dir == null) {
                Log.e("JAVAD", "makeSubfolder: dir == null!");
                return null;
            }

            if (subfolder == null) {
                Log.e("JAVAD", "makeSubfolder: subfolder == null!");
                return dir;
            }

            File folder = new File(dir, subfolder);

            boolean result = true;

            if (folder.exists()) {
                // A plain file with the folder's name is replaced by a directory
                if (folder.isFile()) {
                    // The delete result is not checked. If the file stays, mkdirs fails and the
                    // method returns null.
                    folder.delete();
                    result = folder.mkdirs();

                    if( result == false )
                        return null;
                }
            } else {
                // mkdirs also creates missing parents, so dir itself does not have to exist yet.
                result = folder.mkdirs();

                if( result == false )
                    return null;
            }

            return folder;
        }
        catch(Exception e){
            // Any exception, such as a SecurityException from the file checks, turns into a null
            // result.
            e.printStackTrace();
            return null;
        }
    }

    static public File getTranslationFolder()
    {
        File appdir = getAppFolder();

        if( appdir == null )
        {
            Log.e("JAVAD", "getTranslationFolder: getAppFolder returns null!" );
            return null;
        }

        // Unlike its neighbours, this only builds the path and does not create the directory.
        return new File(appdir, "translation");
    }

    public static File getReportTemplateFolder() {
        File appdir = getAppFolder();

        if( appdir == null )
        {
            Log.e("JAVAD", "getConfigurationFolder: getAppFolder returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "reporttemplates");
    }

    public static File getCoGoReportTemplateFolder() {
        File appdir = getAppFolder();

        if (appdir == null)
        {
            Log.e("JAVAD", "getConfigurationFolder: getAppFolder returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "cogoreports");
    }

    public static File getCoGoReportTemplateProjectFolder() {
        File jobFolder = getJobFolder();

        if (jobFolder == null)
        {
            Log.e("JAVAD", "getConfigurationFolder: getJobFolder returns null!" );
            return null;
        }

        return makeSubfolder(jobFolder, "cogoreports");
    }

    static public File getCodesFolder()
    {
        File appdir = getAppFolder();

        if( appdir == null )
        {
            Log.e("JAVAD", "getCatalogFolder: getAppFolder returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "codes");
    }

    static public File getCodeImagesFolder()
    {
        File appdir = getAppFolder();

        if( appdir == null )
        {
            Log.e("JAVAD", "getCatalogFolder: getAppFolder returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "codeimages");
    }

    public static File getAntennaFolder() {
        File appdir = getAppFolder();

        if( appdir == null )
        {
            Log.e("JAVAD", "getConfigurationFolder: getAppFolder returns null!" );
            return null;
        }

        return makeSubfolder(appdir, "antennas");
    }

    public static File getAntennaJobFolder() {
        File project = getJobFolder();

        if( project == null )
        {
            Log.e("JAVAD", "getJobFolder: FileFunctions.getJobFolder() returns null!" );
            return null;
        }

        return makeSubfolder(project, "antennas");
    }

    /**
     * Strips the directory part after the last separator and then everything from the last dot on.
     * Example: "a/b/name.tar.gz" cuts to "name.tar.gz" and then to "name.tar". A name without a
     * dot is returned whole.
     */
    static public String getFileNameOnly( String str ) {
        if( str == null ) {
            Log.e("JAVAD", "getFileNameOnly: str == null!");
            return null;
        }

        int pos = str.lastIndexOf( File.separator );

        // A separator at index 0 fails the pos > 0 test, so a leading separator is kept.
        if( pos > 0 && pos < str.length() )
            str = str.substring(pos + 1);

        pos = str.lastIndexOf(".");

        if( pos == -1 )
            return str;

        return str.substring(0, pos);
    }

    /**
     * Copies a raw resource into resultfile. An existing file counts as success unless overwrite
     * is set; if overwriting, the old file is deleted first and a failed delete returns false.
     */
    public static boolean copyRawFileToUserFolder(Context ctx, int resid, File resultfile, boolean overwrite ){

        if( resultfile == null )
        {
            Log.e("JAVAD", "copyRawFileToUserFolder: resultfile == null!");
            return false;
        }

        if (resultfile.exists()) {
            if( overwrite )
            {
                boolean result = resultfile.delete();

                if( result == false )
                    return false;
            }
            else
                return true;
        }

        try {
            // copyFile2 closes both the resource stream and the output stream, and its result
            // becomes the return value. Only a failure to open the output file reaches the catch
            // below.
            return copyFile2( ctx.getResources().openRawResource(resid), new FileOutputStream(resultfile));
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Copies an asset to resultfile only when that file does not exist yet, so an existing copy is
     * never refreshed. A null context or target does nothing.
     */
    public static void copyFileFromAssets(Context context, String fileName, File resultfile) {
        if( context != null ) {
            if (resultfile == null)
                return;

            if( resultfile.exists() )
                return;

            AssetManager assetManager = context.getAssets();
            InputStream in = null;
            OutputStream out = null;

            try {
                in = assetManager.open(fileName);
                out = new FileOutputStream(resultfile);
                byte[] buffer = new byte[10240];
                int read;

                // The loop copies in 10 KB chunks until read returns -1 at end of stream.
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);

                in.close();
                out.flush();
                out.close();
            }
            catch (Exception e) {
                closeQuietly(in);
                closeQuietly(out);
                // The partial target is deleted on failure, so the exists check above will try the
                // copy again next time.
                resultfile.delete();
                Log.e("MainActivity", e.getMessage());
            }
        }
    }

    /**
     * Returns the asset names directly under path, or null for null arguments or when listing
     * fails.
     */
    public static String[] enumerateFilesInAsset( Context ctx, String path ) {
        if( ctx == null || path == null )
            return null;

        AssetManager assetManager = ctx.getAssets();

        String[] files = null;

        try {
            files = assetManager.list( path );
        } catch (IOException e) {
            e.printStackTrace();
        }

        return files;
    }

    /**
     * Recursively copies a file or a directory tree, overwriting existing target files.
     * Directories are made with mkdir, so the parent of dest must already exist.
     */
    public static void copyFolder(File src, File dest) throws IOException {
        if( src.isDirectory() == false ) {
            InputStream in = new FileInputStream(src);
            OutputStream out = null;

            try {
                out = new FileOutputStream(dest);

                byte[] buf = new byte[1024];
                int len;

                // A read returning 0 or -1 ends the loop; for file streams, 0 only happens with an
                // empty buffer.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                // The closes in finally repeat these on failure; closing a stream that is already
                // closed has no further effect.
                in.close();
                out.close();
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
        else {
            if (!dest.exists()) {
                // The mkdir result is ignored; if the directory cannot be made, the child copies
                // below throw when they open their output files.
                dest.mkdir();
            }

            String[] files = src.list();

            for (String file : files) {
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);

                copyFolder(srcFile, destFile);
            }
        }
    }

    /**
     * Copies one file and returns whether it worked. Null arguments and a missing source return
     * false. Copying a file onto itself is reported as success without touching it.
     */
    public static boolean copyFile(File src, File dest) {
        if( src == null || dest == null )
            return false;

        if( src.equals(dest) )
            return true;

        if( !src.exists() )
            return false;

        // The old target is deleted before the copy, so it is lost even when the copy then fails.
        if( dest.exists() ) {
            boolean result = dest.delete();

            if( result == false )
                return false;
        }

        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            // copyFile2 closes the buffered wrappers, which flushes the output and closes the file
            // streams beneath them. The code below only runs when opening a stream threw.
            return copyFile2(new BufferedInputStream(in), new BufferedOutputStream(out));
        } catch (IOException e ) {
            e.printStackTrace();
        }

        if( out != null ) {
            try {
                out.close();
            } catch (IOException e ) {
                e.printStackTrace();
            }
        }

        if( in != null ) {
            try {
                in.close();
            } catch (IOException e ) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Copies in to out and closes both. It returns true when either stream is null, so there is
     * nothing to copy, and returns false when reading, writing or closing the output fails.
     */
    public static boolean copyFile2(InputStream in, OutputStream out) {
        boolean result = false;

        if( in == null || out == null )
            result = true;
        else {
            try {
                byte[] buffer = new byte[10240];
                int read;

                // Stops on the first read that returns 0 or less, which is -1 at end of stream.
                while ((read = in.read(buffer)) > 0)
                    out.write(buffer, 0, read);
                result = true;
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
        }

        // Both streams are closed here, also when only one of them was given
        if( out != null ) {
            try {
                // Closing the output first makes a failed final flush count as a failed copy; a
                // failure closing the input is only logged.
                out.close();
            }
            catch( IOException e )
            {
                e.printStackTrace();
                result = false;
            }
        }

        if( in != null ) {
            try {
                in.close();
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Reads one Java-serialized object from the file. It returns null when the file cannot be
     * opened or read, while ClassNotFoundException is passed to the caller after the streams are
     * closed.
     */
    public static Object getObjectFromFile(File fileName) throws ClassNotFoundException {
        FileInputStream in = null;
        ObjectInputStream ois = null;
        Object result = null;

        try {
            in = new FileInputStream(fileName.getPath());
            ois = new ObjectInputStream(in);
            result = ois.readObject();

        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // Closing the ObjectInputStream also closes the file stream, so the second close has
            // no further effect.
            closeQuietly(ois);
            closeQuietly(in);
        }

        return result;
    }

    public static void deleteFolder(File src) throws IOException {
        // Deletes depth-first, because File.delete removes a directory only when it is empty. The
        // delete results are ignored, so a child that cannot be removed leaves its parents in
        // place without any error.
        if( src.isDirectory() ) {
            String[] files = src.list();

            for (String file : files) {
                File srcFile = new File(src, file);

                deleteFolder(srcFile);
            }

            src.delete();
        }
        else
            src.delete();
    }

    public static ArrayList<String> readLines(File fileName ) {
        // "UTF8" is an alias Java accepts for the UTF-8 charset.
        return readLines( fileName, "UTF8" );
    }

    /**
     * Returns the file's non-empty lines in order. An unknown encoding or a read error is logged
     * and returns the lines gathered so far, possibly none.
     */
    public static ArrayList<String> readLines( File fileName, String encoding ) {


        ArrayList<String> result = new ArrayList<String>();

        BufferedReader br = null;

        try {
            br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(fileName), encoding ));

            String line = br.readLine();

            while (line != null) {
                // Skip empty lines and lines holding a single NUL character
                if( line.isEmpty() == false && !( line.length() == 1 && line.charAt(0) == 0 ))
                    result.add(line);

                line = br.readLine();
            }

            // closeQuietly in finally closes the reader again on the error path; on the normal
            // path that second close has no effect.
            br.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            closeQuietly(br);
        }

        return result;
    }

    /**
     * Like readLines, but reads with the platform default charset, stops after 100 kept lines and
     * swallows IOExceptions without logging.
     */
    public static ArrayList<String> readLines100( File fileName ) {
        ArrayList<String> result = new ArrayList<String>();

        try {
            BufferedReader br = new BufferedReader(
                    new FileReader(fileName));

            // i counts kept lines from 0. The 100th kept line is added while i is 99, which then
            // triggers the break, so the list never holds more than 100 entries.
            int i = 0;
            String line = br.readLine();

            while ( line != null ) {
                if( line.isEmpty() == false && !( line.length() == 1 && line.charAt(0) == 0 )) {
                    result.add(line);

                    // Only lines that were added count towards the limit
                    if( i >= 99 )
                        break;

                    i++;
                }

                line = br.readLine();
            }

            // On an exception the reader is left open and the lines read so far are returned.
            br.close();
        } catch (IOException e1) {
        }

        return result;
    }

    /**
     * Writes text to fileDst with the platform default charset, replacing any old content, and
     * reports whether both the write and the close worked.
     */
    public static boolean saveTextToFile(File fileDst, String text) {
            if( fileDst.exists() == false ){
                try {
                    // A failed createNewFile is only logged; FileWriter below creates or truncates
                    // the file on its own.
                    fileDst.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            BufferedWriter bw = null;
            boolean saved = false;

            try {
                bw = new BufferedWriter( new FileWriter(fileDst) );
                bw.write(text);
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                try {
                    // close() flushes the buffered text, so a failure here also marks the save as
                    // failed. When the writer was never opened, bw is null and the
                    // NullPointerException is caught here too.
                    bw.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    saved = false;
                }
            }
            return saved;
    }

    /**
     * Closes c and only logs an IOException; a null argument is ignored, which lets cleanup code
     * pass streams that were never opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;

        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
