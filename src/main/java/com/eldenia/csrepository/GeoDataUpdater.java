/*
 * Checks a server for newer GeoData, asks the user through dialogs, and downloads the coordinate
 * system database and binary geoid files into the GeoData folder. Background threads do the HTTP
 * work and post results through Handlers to the UI thread, which shows the dialogs, toasts and a
 * progress dialog. Each download is written under a temporary ".ftp" name and renamed over the
 * target only after the whole transfer succeeded. The update flow goes from
 * checkCoordinateSystemsDBUpdateAvailable to showAlertDialogDownloadGeoData, then to
 * updateCoordinateSystemsDB, whose result handler opens the geoid selection. Binary requests
 * arriving through askDownloadGeoDataBinary share _fileNameToLoad and _csidToUpdate with the
 * download thread, and they signal refusal or completion by notifying the object returned by
 * getWaitMutex.
 */
package com.eldenia.csrepository;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.GeoidInfo;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.IDownloadGeoDataBinary;
import com.eldenia.opusprocess.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.internationalization.T;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps all of its state in public fields shared by the UI thread, worker threads and handlers.
 * Handlers and the two update threads are created lazily, and each is created at most once per
 * instance.
 */
public class GeoDataUpdater extends T implements IDownloadGeoDataBinary {

    /**
     * Every download appends a bare file name to this base, so the trailing slash is needed to
     * form valid URLs.
     */
    public static String GEODATA_URL() {
        return ServerSettings.url("https://storage.vendor.example/files/software/GeoData/GeoDataII/");
    }

    public Activity _activity2;

    /**
     * Local installed version from version.txt, reset to null at the start of each check. It stays
     * null when the database is missing or the local version is empty, and that null hides the
     * defer and skip buttons in the update dialog.
     */
    public String _version;
    /**
     * Created on the thread that first calls checkCoordinateSystemsDBUpdateAvailable, so that call
     * must run on a thread with a Looper, normally the UI thread.
     */
    public Handler _updateGeoDataProcessHandler1;
    /**
     * Never reset, so the check thread starts only on the first call for this instance.
     */
    public Thread _updateGeoDataThread1;

    public GeoDataUpdater() {
        super("csrepository");
    }

    /**
     * Runs the network check on a worker thread, because Android forbids network access on the
     * main thread. A non-empty question text is posted back as what=1, and the handler then shows
     * the dialog on the UI thread.
     */
    public void checkCoordinateSystemsDBUpdateAvailable(Activity activity) {
        _activity2 = activity;

        if (_updateGeoDataProcessHandler1 == null)
            _updateGeoDataProcessHandler1 = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) { // obj is the text of the update question

                        String text = (String) msg.obj;
                        showAlertDialogDownloadGeoData(text);
                    }
                }
            };

        if (_updateGeoDataThread1 == null) {
            _updateGeoDataThread1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    String message = checkCoordinateSystemsDBUpdateAvailableInThread();
                    // An empty string means no update is available or the check failed, so nothing
                    // is shown.
                    if (message != null && message.length() > 0) {

                        Message msg = Message.obtain(_updateGeoDataProcessHandler1, 1, message);

                        if (msg != null)
                            msg.sendToTarget();
                    }
                }
            });

            _updateGeoDataThread1.start();
        }
    }

    /**
     * Returns silently when no activity is active. Pressing "Yes" starts
     * updateCoordinateSystemsDB, which downloads the version file and the database.
     */
    public void showAlertDialogDownloadGeoData(String message) {
        JavadActivity activity = JavadActivity.getActiveContext();

        if (activity == null)
            return;

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(__("GeoData Update"));
        dialog.setMessage(message);
        dialog.setPositiveButton(__("Yes, Download"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                updateCoordinateSystemsDB();
            }
        });

        // With _version null, the database is missing or has no local version, so only the
        // download button is offered.
        if (_version != null) {
            dialog.setNegativeButton(__("Ask Me Later"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // Records the server's current version string as ignored, and later checks compare
            // against it.
            dialog.setNeutralButton(__("Skip This Version"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    ignoreCoordinateSystemDB();
                }
            });
        }

        dialog.show();
    }

    /**
     * Set by downloadGeoDataBinaryInThread when a small .bin file names another file. The handler
     * from createHandler then downloads that file next.
     */
    public String _suplimentaryBinaryFile;
    /**
     * Name of the pending binary request. While it is non-null, askDownloadGeoDataBinary refuses
     * new requests. createDownloadThread clears it when a download ends.
     */
    public String _fileNameToLoad;
    /**
     * Created only by createHandler. While it is null, binary download results are not posted.
     */
    public Handler _loadGeoDataProcessHandler;

    /**
     * When there is no usable activity, the download starts without asking. Choosing index 0
     * starts the load. Any other choice, including "Ask Me Later" and "Skip This Version", clears
     * the request and notifies the wait mutex so the waiting requester resumes at once.
     */
    public void showAlertDialogDownloadBinary(String message) {
        JavadActivity activity = JavadActivity.getActiveContext();

        final int PickedGeoData = 0;

        if (activity==null || activity.isFinishing()) {
            startLoad();
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(message);


        final CharSequence[] options = new CharSequence[]{__("Yes"), __("Ask Me Later"), __("Skip This Version")};

        // -1 preselects nothing, so a single tap both picks an option and acts on it.
        dialog.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dlg, int selectedItem) {
                dlg.dismiss();

                if (selectedItem == PickedGeoData) {
                    startLoad();
                }
                else {
                    _fileNameToLoad = null;
                    synchronized (getWaitMutex()) {
                        getWaitMutex().notify();
                    }
                }
            }
        });

        // Back press or an outside touch is handled like a refusal, so the waiter is still
        // released.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dlg) {
                _fileNameToLoad = null;
                synchronized (getWaitMutex()) {
                    getWaitMutex().notify();
                }
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Lists the geoids from enumerateGeoids(true), pre-checking those whose file already exists in
     * the GeoData folder. Checking an item confirms the size and then downloads it, and unchecking
     * a present file confirms and then deletes it. No dialog appears when there is no activity or
     * the list is empty.
     */
    public void askSelectGeoidsToDownload() {
        JavadActivity activity = JavadActivity.getActiveContext();

        if (activity == null)
            return;

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(__("Select Geoids to load"));

        ArrayList <GeoidInfo> geoids = CSRepository.getInstance().enumerateGeoids(true);
        if (geoids.size()==0)
            return;

        // options and selectedItems are parallel arrays indexed like geoids, and fi in the
        // listener indexes all three.
        CharSequence[] options = new CharSequence[ geoids.size() ];
        boolean[] selectedItems = new boolean[ geoids.size() ];

        for(int i = 0; i < geoids.size() ; ++i) {
            options[i] = geoids.get(i).name;

            File geoFile = new File(FileFunctions.getGeoDataFolder(), geoids.get(i).filename);
            selectedItems[i] = geoFile.exists();
        }

        dialog.setMultiChoiceItems(options, selectedItems, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dlg, final int fi, boolean isChecked) {

                final String name = geoids.get(fi).name;
                final String geoidfilename = geoids.get(fi).filename;
                if (isChecked) {
                    // obtainGeoidSize blocks for up to ten seconds on a network call, so it runs
                    // off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // An unknown size arrives here as -1 and is passed to formatSizeString
                            // as is.
                            final String sizeString = FileTimeAndSizeConversion.formatSizeString( obtainGeoidSize(geoidfilename) );

                            final JavadActivity activity = JavadActivity.getActiveContext();

                            if (activity == null)
                                return;

                            // Dialogs must be built and shown on the UI thread, so the
                            // confirmation hops back there.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                                    dialog.setTitle(__("Warning"));
                                    dialog.setMessage( String.format(__("Do you want to download %1$s geoid (of size %2$s) to your device?"), name, sizeString));
                                    dialog.setPositiveButton(__("Download"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The download runs on its own thread, so the checkbox
                                            // state is set as soon as the download starts.
                                            downloadGeoDataBinary(geoidfilename);
                                            selectedItems[fi] = true;
                                        }
                                    });
                                    dialog.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }
                            });
                        }
                    }).start();
                } else  {
                    // Unchecking a geoid whose file is not on the device shows nothing.
                    final File geoidFile = new File(FileFunctions.getGeoDataFolder(), geoidfilename);
                    if (geoidFile.exists()) {

                        JavadActivity activity = JavadActivity.getActiveContext();

                        if (activity == null)
                            return;

                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setTitle(__("Warning"));
                        dialog.setMessage( String.format(__("Do you want to remove %s geoid from your device?"), name));
                        dialog.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The toast shows the absolute path of the removed file.
                                selectedItems[fi] = false;
                                dialog.dismiss();
                                geoidFile.delete();

                                JavadActivity activity2 = JavadActivity.getActiveContext();

                                if (activity2 != null)
                                    activity2.showToastShort(String.format(__("File %s has been removed"), geoidFile.getAbsoluteFile()));

                            }
                        });
                        dialog.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });
        // Showing a dialog for a finishing activity would fail, so it is skipped.
        if (activity.isFinishing())
            return;

        dialog.show();
    }

    /**
     * Static, so it holds the last size fetched by any caller.
     */
    public static long filesize = -1;
    /**
     * Starts a worker that reads the Content-Length and waits up to ten seconds on the "WaitData"
     * lock for it. Returns -1 when the wait times out before a value arrives, when the server
     * answers outside 2xx, or when the length is unknown.
     */
    static public long obtainGeoidSize(final String geoidfilename) {

        Date date1 = new Date();
        // A one-element array lets the anonymous Runnable write the result.
        final long[] sizeResult = { -1 };

        Thread size = new Thread(new Runnable() {
            @Override
            public void run() {
                long length = getHTTPFileLength(GEODATA_URL()+geoidfilename);

                synchronized ("WaitData") {
                    sizeResult[0] = length;
                    "WaitData".notify();
                }
            }
        });

        size.start();

        // wait at most 10 seconds for the size request
        try {
            synchronized ("WaitData") {
                "WaitData".wait(10000);
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        Date date2 = new Date();

        date2.getTime();
        date1.getTime();

        // Reading under the same lock the worker writes under makes the worker's value visible to
        // this thread.
        synchronized ("WaitData") {
            filesize = sizeResult[0];
            return filesize;
        }
    }

    /**
     * Coordinate system id from askDownloadGeoDataBinary. After its binary is downloaded, it is
     * set as the user coordinate system in CSFavorites.
     */
    public CSGUID _csidToUpdate;

    /**
     * Creates the progress handler on the calling thread, so readHTTPFile can drive the progress
     * dialog. Then it downloads _fileNameToLoad on a new thread.
     */
    public void startLoad() {
        createGeoDataProcessHandler2();
        Thread downloadThread = createDownloadThread();
        if (downloadThread != null)
            downloadThread.start();
    }

    /**
     * Returns the question text, or "" when no update is offered. A missing database returns a
     * download prompt at once. Otherwise it fetches the server version.txt into version.ftp.txt
     * and compares it with the local version.txt and ignoreversion.txt. For example, local "2.3"
     * and server "2.10" compare 10 against 3, so the update is offered. If ignoreversion.txt holds
     * "2.10", nothing is offered. If _updateGeoDataProcessHandler2 already exists, these small
     * downloads also open the progress dialog.
     */
    public String checkCoordinateSystemsDBUpdateAvailableInThread() {
        _version = null;
        File geoDataDataBaseFile;
        File versionFile;
        File destFile;

        File externalAppFilesDir = FileFunctions.getGeoDataFolder();
        geoDataDataBaseFile = new File( externalAppFilesDir, "CoordinateSystemDB.db3");

        if (!geoDataDataBaseFile.exists()) {
            return __("GeoData is missing\nDo you want to download GeoData?");
        }

        versionFile = new File( externalAppFilesDir, "version.ftp.txt");
        destFile = new File( externalAppFilesDir, "version.txt");
        File ignoreVersionFile  = new File( externalAppFilesDir, "ignoreversion.txt");
        if (versionFile.exists()) {  // leftover from an interrupted download
            versionFile.delete();
        }
        boolean fileIsCopied = readHTTPFile(GEODATA_URL()+"version.txt", versionFile);
        String resultText = "";

        if (fileIsCopied) {
            TextFile cur = new TextFile();
            TextFile newversion = new TextFile();
            TextFile ignorever = new TextFile();
            String strCur = "";
            String strNew = "";
            String strIgnore = "";

            // An unreadable or empty local version leaves strCur as "", and compareVersions treats
            // each of its parts as 0.
            if (cur.readTextFile(destFile))
                strCur = cur.getString().trim();
            if (strCur!=null && strCur.length()>0)
                _version = strCur;
            if (ignorever.readTextFile(ignoreVersionFile))
                strIgnore = ignorever.getString().trim();
            if (newversion.readTextFile(versionFile)) {
                strNew = newversion.getString().trim();

                // The update is offered only when the server version is not the ignored one and is
                // numerically newer than the local one.
                if (strNew != null && strCur != null
                        && (strIgnore == null || strIgnore.length() == 0 || !strIgnore.equals(strNew))
                        && compareVersions(strCur, strNew) > 0) {

                    String appendText = "";
                    File fileRelNotes;
                    fileRelNotes = new File( externalAppFilesDir, "ReleaseNotes.ftp.txt");
                    if (fileRelNotes.exists()) {  // leftover from an interrupted download
                        fileRelNotes.delete();
                    }
                    // The release notes are optional, and a failed download just leaves the
                    // appended text empty.
                    readHTTPFile(GEODATA_URL()+"ReleaseNotes.txt", fileRelNotes);

                    TextFile textFile = new TextFile();
                    if (textFile.readTextFile(fileRelNotes))
                        appendText = textFile.getString();
                    String beginText;

                    // String.format throws if a translated pattern does not match the arguments,
                    // so the English pattern is used instead.
                    try {
                         beginText = String.format(__("GeoData has updated to %1$s (your is %2$s)."), strNew, strCur);
                    }
                    catch(Exception e) {
                        beginText = String.format("GeoData has updated to %1$s (your is %2$s).", strNew, strCur);
                    }
                    if (appendText!=null && appendText.length()>0)
                        beginText = beginText + "\n\n" + __("What is new:") + "\n" + appendText;

                    beginText += "\n"+__("Do you want to update GeoData?");
                    resultText = beginText;
                }
            }
        }
        // The temporary copy is removed whether or not an update was found, so the next check
        // starts fresh.
        if ( versionFile.exists()) {
            versionFile.delete();
        }
        return resultText;
    }

    /**
     * Splits both strings on dots and compares the parts as integers. A missing or non-numeric
     * part counts as 0. Returns new minus current at the first part that differs, so a positive
     * value means strNew is newer. For example, "1.2.9" against "1.3" gives 3 - 2 = 1, and "1.2"
     * against "1.2.0" gives 0. The loop runs once per character of strNew.
     */
    public int compareVersions(String strCur, String strNew) {
        String[] strCurParts = strCur.split("\\.");
        String[] strNewParts = strNew.split("\\.");

        for (int i = 0; i < strNew.length() ; ++i) {
            String newPart = "";
            String curPart = "";
            if (i<strNewParts.length)
                newPart=strNewParts[i].trim();

            if (i < strCurParts.length)
                curPart=strCurParts[i].trim();
            int newNumber = 0;
            int curNumber = 0;
            try {
                newNumber = Integer.parseInt(newPart);
            }
            catch (NumberFormatException e) {};
            try {
                curNumber = Integer.parseInt(curPart);
            }
            catch (NumberFormatException e) {};

            if (newNumber!=curNumber)
                return newNumber-curNumber;
        }

        return 0;
    }

    /**
     * GETs urlString into destFile and returns true only after the whole body was written. A
     * non-2xx answer returns false at once, before destFile is created and without sending
     * CloseDialog. When _updateGeoDataProcessHandler2 exists, it sends MaxFileSizeKnown,
     * SetMessageTitle, ProgressDone and CloseDialog in that order, and the handler needs _maxSize
     * set before SetMessageTitle opens the dialog.
     */
    public boolean readHTTPFile(String urlString, File destFile) {

        boolean ok = false;
        double progoldpercent2 = 0;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            URL url = new URL(urlString);

            urlConnection = (HttpURLConnection) url.openConnection();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode < 200 || responseCode > 299)
                return false;
            // getContentLength gives -1 when the server sends no length.
            long maxSize = urlConnection.getContentLength();
            if (_updateGeoDataProcessHandler2 != null) {
                Message msg = Message.obtain(_updateGeoDataProcessHandler2, MaxFileSizeKnown, maxSize);

                if (msg != null)
                    msg.sendToTarget();
                Message msg2 = Message.obtain(_updateGeoDataProcessHandler2, SetMessageTitle, String.format(__("Download of %s"), destFile.getName()));

                if (msg2 != null)
                    msg2.sendToTarget();
            }

            inputStream = urlConnection.getInputStream();
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));

            long totalBytesRead = 0;
            byte[] buffer = new byte[5 * 1024];
            int bytesRead = 0;

            while ( (bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);

                totalBytesRead += bytesRead;
                // A missing length gives 0 percent, which avoids division by zero and sends no
                // progress messages.
                double progpercent = maxSize <= 0 ? 0 : (double) totalBytesRead * 100 /(double) maxSize;

                // report progress only after it grew by more than one percent
                if ((progpercent - progoldpercent2) > 1){
                    if (_updateGeoDataProcessHandler2 != null) {

                        // The message carries the byte count, not a percentage. With 5 KB reads of
                        // a 1,000,000-byte file, 1% is 10,000 bytes, so an update goes out every
                        // third read: 15,360 bytes is 1.536%, and the next update is at 30,720
                        // bytes.
                        Message msg2 = Message.obtain(_updateGeoDataProcessHandler2, ProgressDone, (Long)totalBytesRead);

                        if (msg2 != null)
                            msg2.sendToTarget();
                    }
                    progoldpercent2 = progpercent;
                }
            }

            outputStream.close();
            inputStream.close();

            ok = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        // The dialog is closed after success and after an exception alike.
        if (_updateGeoDataProcessHandler2 != null) {
            Message msg = Message.obtain(_updateGeoDataProcessHandler2, CloseDialog);
            if (msg != null)
                msg.sendToTarget();
        }
        return ok;
    }

    /**
     * Opens a connection only to read the response headers. Returns the Content-Length, or -1 on a
     * non-2xx answer, an exception, or an unknown length.
     */
    public static long getHTTPFileLength(String urlString) {
        try
        {
            URL url = new URL(urlString);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode < 200 || responseCode > 299)
                return -1;
            long maxSize = urlConnection.getContentLength();

            urlConnection.disconnect();
            return maxSize;
        }
        catch(Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public Handler _updateGeoDataProcessHandler2;
    /**
     * Never reset, so the database update thread runs at most once per instance.
     */
    public Thread _updateGeoDataThread2;


    /**
     * Runs the database download on a worker thread. The result text, which is never empty because
     * it starts as the error message, is posted as what=1 to the shared handler. That handler
     * shows it and opens the geoid selection.
     */
    public void updateCoordinateSystemsDB() {

        createGeoDataProcessHandler2();

        if (_updateGeoDataThread2==null) {
            _updateGeoDataThread2 = new Thread(new Runnable() {
                @Override
                public void run() {

                    String message = updateCoordinateSystemsDBInThread();
                    if (message!=null && message.length()>0) {

                        Message msg = Message.obtain(_updateGeoDataProcessHandler2, 1, message);

                        if (msg!=null)
                            msg.sendToTarget();
                    }
                }
            });

            _updateGeoDataThread2.start();
        }

    }

    /**
     * Fetches the server version.txt into a temporary file and renames it to ignoreversion.txt, so
     * later checks skip exactly that version string. If the fetch fails, the previous ignore file
     * is kept.
     */
    public void ignoreCoordinateSystemDB() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                File fileTmpVersion;

                File externalAppFilesDir = FileFunctions.getGeoDataFolder();
                fileTmpVersion = new File( externalAppFilesDir, "ignoreversion.ftp.txt");
                if (fileTmpVersion.exists()) {  // leftover from an interrupted download
                    fileTmpVersion.delete();
                }
                boolean fileIsCopied = readHTTPFile(GEODATA_URL()+"version.txt", fileTmpVersion);

                if (fileIsCopied) {
                    File ignoreVersionFile  = new File( externalAppFilesDir, "ignoreversion.txt");
                    if (ignoreVersionFile.exists())
                        ignoreVersionFile.delete();
                    // The old ignore file is deleted first so the renamed file can take its name.
                    fileTmpVersion.renameTo(ignoreVersionFile);
                }
            }
        } ).start();
    }


    /**
     * Creates, once and on the calling thread, the handler for all download progress and database
     * update results. Code 1 carries the final text, 21 the length, 22 the dialog title, 31 the
     * bytes read, and 4 closes the dialog.
     */
    public void createGeoDataProcessHandler2() {
        if (_updateGeoDataProcessHandler2==null) {
            _updateGeoDataProcessHandler2 = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        closeProgressDialog();
                        String text = (String) msg.obj;

                        JavadActivity activity = JavadActivity.getActiveContext();

                        if (activity != null)
                            activity.showToastShort(text);
                        // The repository instance is released after the database swap, before
                        // askSelectGeoidsToDownload asks CSRepository.getInstance() for the geoid
                        // list.
                        CSRepository.freeInstance();
                        askSelectGeoidsToDownload();
                    }
                    if (msg.what == MaxFileSizeKnown) {
                        // The long length was boxed into a Long when the message was built, so
                        // this unboxes it.
                        _maxSize = (long) msg.obj;
                    }
                    if (msg.what == SetMessageTitle) {
                        String title =  (String) msg.obj;
                        // A length of -1 is not passed to setMax because showProgressDialog
                        // ignores values of 0 or less.
                        showProgressDialog(title, (int) _maxSize);
                    }
                    if (msg.what == ProgressDone) {
                        long value =  (long) msg.obj;
                        updateProgressPercent((double) value);
                    }
                    if (msg.what == CloseDialog) {
                        closeProgressDialog();
                    }

                }
            };
        }
    }

    /**
     * Last content length reported by readHTTPFile, read when the progress dialog opens.
     */
    public long _maxSize;

    /**
     * These codes differ from 1, which the same handler uses for the final result text.
     */
    private static final int MaxFileSizeKnown = 21;
    private static final int ProgressDone = 31;
    private static final int SetMessageTitle = 22;
    private static final int CloseDialog = 4;

    /**
     * The lock returned by getWaitMutex. Every notify in this class goes through it.
     */
    public String _mutexWait = "Wait";

    /**
     * Downloads version.txt and then the database under ".ftp" names. The && means the database is
     * fetched only after the version file arrived. On success it renames both over the live files,
     * closes the repository database and returns the success text. Otherwise it returns the error
     * text.
     */
    public String updateCoordinateSystemsDBInThread() {
        File destFile;
        File fileTmpVersion;

        File externalAppFilesDir = FileFunctions.getGeoDataFolder();
        fileTmpVersion = new File( externalAppFilesDir, "version.ftp.txt");
        destFile = new File( externalAppFilesDir, "version.txt");

        String resultMessage = __("GeoData update error!");

        if (fileTmpVersion.exists()) {  // leftover from an interrupted download
            fileTmpVersion.delete();
        }

        File destFile2 = new File( externalAppFilesDir, "CoordinateSystemDB.ftp.db3");
        File geoDataDataBaseFile = FileFunctions.getGeoDataDataBaseFile();
        if (destFile2.exists()) {  // leftover from an interrupted download
            destFile2.delete();
        }

        boolean fileIsCopied = readHTTPFile(GEODATA_URL()+"version.txt", fileTmpVersion)
                && readHTTPFile(GEODATA_URL()+"CoordinateSystemDB.db3", destFile2);

        if (fileIsCopied) {
            // The existing file is removed only when a replacement is present, and removing it
            // frees the name for renameTo.
            if (destFile.exists() && fileTmpVersion.exists())
                destFile.delete();
            fileTmpVersion.renameTo(destFile);
            if (geoDataDataBaseFile.exists() && destFile2.exists())
                geoDataDataBaseFile.delete();
            destFile2.renameTo(geoDataDataBaseFile);

            resultMessage = __("GeoData was successfully updated!");
            // Closing the database after the swap keeps an open handle from outliving the replaced
            // file.
            CSRepository.getInstance().closeDB();
        }

        // Temporary files are left here only after a failed download or a failed rename, and they
        // are removed.
        if ( fileTmpVersion.exists()) {
            fileTmpVersion.delete();
        }
        if ( destFile2.exists()) {
            destFile2.delete();
        }
        return resultMessage;
    }

    /**
     * Until this runs, binary download results are not shown. The handler toasts the result and,
     * when the finished file named a supplemental file, downloads that file next. This chains .bin
     * pointer files one after another.
     */
    public void createHandler() {
        if (_loadGeoDataProcessHandler == null) {
            _loadGeoDataProcessHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        String text = (String) msg.obj;
                        JavadActivity activity = JavadActivity.getActiveContext();

                        if (activity != null)
                            activity.showToastShort(text);
                        if (_suplimentaryBinaryFile != null) {
                            _fileNameToLoad = _suplimentaryBinaryFile;
                            createDownloadThread().start();
                        }

                    }
                }
            };
        }
    }

    /**
     * Reads _fileNameToLoad when the thread is created, not when it runs, so later changes to the
     * field do not redirect it. After the download, success or not, it clears the pending name and
     * notifies the wait mutex to release a blocked requester.
     */
    public Thread createDownloadThread() {
        final String fileToLoad = _fileNameToLoad;
        return new Thread(new Runnable() {
            @Override
            public void run() {
                String message = downloadGeoDataBinaryInThread(fileToLoad);
                if (message!=null && message.length()>0) {

                    if (_loadGeoDataProcessHandler != null) {
                        Message msg = Message.obtain(_loadGeoDataProcessHandler, 1, message);

                        if (msg!=null)
                            msg.sendToTarget();
                    }
                }
                _fileNameToLoad=null;

                // getWaitMutex is overridable through the interface, so a null result is guarded
                // before locking on it.
                String waitMutex = getWaitMutex();
                if (waitMutex != null) {
                    synchronized (waitMutex) {
                        try {
                            getWaitMutex().notify();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Used by the geoid list, which has no coordinate system to update. Always returns true
     * because the download runs asynchronously.
     */
    public boolean downloadGeoDataBinary(String fileName) {
        _fileNameToLoad = fileName;
        _csidToUpdate = null;

        Thread downloadThread = createDownloadThread();
        if (downloadThread != null)
            downloadThread.start();

        return true;
    }

    /**
     * Returns the error text when the name is null, the folder is unavailable, the name resolves
     * outside the folder, or the download fails. With two dots, only the last one counts, so
     * "geoid.dat.gz" downloads as "geoid.dat.ftp.gz". A name without a dot becomes "name.ftp".
     */
    public String downloadGeoDataBinaryInThread(String fileName) {
        File destFile, destFileTmp;

        _suplimentaryBinaryFile = null;
        String resultMessage = __("GeoData update error!");

        if (fileName == null)
            return resultMessage;

        File geoDataFolder = FileFunctions.getGeoDataFolder();

        if (geoDataFolder == null)
            return resultMessage;

        int posExt = fileName.lastIndexOf('.');
        int diffExt = 0;
        if (posExt > 0)
            diffExt = fileName.length() - posExt;

        destFile = new File( geoDataFolder, fileName);

        String newFileName;
        if (diffExt > 0) {
            // The temporary name puts ".ftp" before the extension, e.g. "egm.bin" becomes
            // "egm.ftp.bin". A name whose only dot is at position 0 gets no extension, and then
            // ".ftp" is appended to the whole name.
            newFileName =  fileName.substring(0, posExt) + ".ftp." + fileName.substring(posExt + 1);
        }
        else
            newFileName = fileName + ".ftp";

        destFileTmp = new File( geoDataFolder, newFileName);
        // The canonical path check rejects names such as "../x.bin" that would resolve outside the
        // GeoData folder, and it does so before any network access.
        if (!isInsideFolder(geoDataFolder, destFile) || !isInsideFolder(geoDataFolder, destFileTmp))
            return resultMessage;

        if (destFileTmp.exists()) {  // leftover from an interrupted download
            destFileTmp.delete();
        }

        boolean fileIsCopied = readHTTPFile(GEODATA_URL()+fileName, destFileTmp);

        if (fileIsCopied) {
            if (destFile.exists() && destFileTmp.exists())
                destFile.delete();
            destFileTmp.renameTo(destFile);

            // a small .bin file holds the name of a supplemental file to load next
            if (fileName.endsWith(".bin") && destFile.length() < 256) {
                // CR and LF are stripped, so a file holding "egm2008.bin" followed by a line break
                // yields "egm2008.bin" as the next file to load.
                String fileNameInFile = TextFile.readFileString(destFile);

                fileNameInFile = fileNameInFile.replace("\r", "");
                fileNameInFile = fileNameInFile.replace("\n", "");

                if (fileNameInFile != null && fileNameInFile.length() > 0) {
                    _suplimentaryBinaryFile = fileNameInFile;
                    resultMessage = String.format(__("File %1$s was successfully loaded. Now suplemental file %2$s will be loaded"), fileName, fileNameInFile);
                }
            }
            else {
                resultMessage = String.format(__("File %s was successfully loaded!"), fileName);
            }

            CSFavorites csFavorites = CSFavorites.getInstance();

            // The id is kept while a supplemental file is pending, so it is applied again after
            // that file loads and cleared then.
            if (_csidToUpdate != null) {
                _fileNameToLoad = null;
                csFavorites.setUserCSWithoutCheck(_csidToUpdate);
                if (_suplimentaryBinaryFile == null)
                    _csidToUpdate = null;
            }
        }

        // The temporary file is left only after a failed download or a failed rename, and it is
        // removed here.
        if (destFileTmp.exists()) {
            destFileTmp.delete();
        }

        return resultMessage;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Appending the separator stops a folder
     * "/a/geo" from matching a file in "/a/geodata". An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator))
                base = base + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns false on every path, because the answer arrives later through the wait mutex. A
     * second request while one is pending is refused by notifying at once. Otherwise it records
     * the file and coordinate system id and asks the user. With no activity, it clears the request
     * and notifies immediately.
     */
    @Override
    public boolean askDownloadGeoDataBinary(String fileName, CSGUID id) {
        if (_fileNameToLoad != null) {
            synchronized (getWaitMutex()) {
                getWaitMutex().notify();
            }
            return false;
        }
        _fileNameToLoad = fileName;

        _csidToUpdate = id;

        String message = String.format(__("Binary file %s is required for the transformation.\nDo you want to download it."), fileName);

        if (JavadActivity.getActiveContext()!=null)
            showAlertDialogDownloadBinary(message);
        else {
            _fileNameToLoad = null;
            synchronized (getWaitMutex()) {
                getWaitMutex().notify();
            }
        }

        return false;
    }

    /**
     * Returns the same object on every call, so waiters and notifiers lock on one monitor.
     */
    @Override
    public String getWaitMutex()
    {
        return _mutexWait;
    }

    public ProgressDialog _progressDialog;
    /**
     * Set by the dialog's Cancel button and reset when a new dialog opens.
     */
    public boolean _isCanceled;

    /**
     * Does nothing while a dialog is already open. Each readHTTPFile closes its dialog, so the
     * next download opens a fresh one with its own title. When maxval is 0 or less, the
     * ProgressDialog keeps its default maximum. Back and outside touches are disabled, so only the
     * Cancel button closes it early.
     */
    public final void showProgressDialog(String task, int maxval) {
        if (_progressDialog == null) {
            _isCanceled = false;

            JavadActivity activity = JavadActivity.getActiveContext();

            if (activity==null)
                return;

            _progressDialog = new ProgressDialog(activity);

            _progressDialog.setTitle(task);
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);


            if (maxval > 0) {
                _progressDialog.setMax(maxval);
            }

            _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            _progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    _isCanceled = true;
                    closeProgressDialog();
                }
            });

            _progressDialog.show();
        }
    }

    /**
     * The value is truncated to int and used as the raw progress. The handler passes byte counts,
     * matching the maximum set from the content length.
     */
    public void updateProgressPercent(double percent) {
        if (_progressDialog != null) {
            _progressDialog.setProgress((int) percent);
        }
    }

    /**
     * dismiss can throw when the activity's window is already gone. The exception is logged, and
     * the field is still cleared so the next download can open a new dialog.
     */
    public void closeProgressDialog() {
        if (_progressDialog != null) {
            try {
                _progressDialog.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            _progressDialog = null;
        }
    }

}
