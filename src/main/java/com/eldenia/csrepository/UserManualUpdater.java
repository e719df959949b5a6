package com.eldenia.csrepository;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.opusprocess.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.internationalization.T;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

//the main function of this class is to check if local user manual file is same as remote manual in server.
//if they are not the same, then it will show an alert to the user and tell him to download file
public class UserManualUpdater extends T {
    
    public Handler _updateProcessHandler1; //handler that process UI update for updating button  
    public Thread _updateThread1; //thread used to read user manual info from server
    
    
    //local file for user manual in SD card
    public File _localFileName;
    //remote file for user manual in web server
    public String _remoteFileName;

    public ProgressDialog _downloadProgressDialog;
    public Handler _updateGeoDataProcessHandler2;
    //this thread is used to read file from server
    public Thread _updateGeoDataThread2;
    //flag to cancel updating process      
    public boolean _isProcessCanceled = false;
    
    
    public UserManualUpdater() {
        super("csrepository");
    }

//check if the remote manual file is different than local file or not
    public void checkUserManualAvailable(Activity activity) {

        if (_updateProcessHandler1 == null) {
            _updateProcessHandler1 = new Handler() {
                //process screen update and call showAlertDialogDownloadUserManual for user prompt                                      
                @Override
                public void handleMessage(Message msg) {
                    int msgId = msg.what;                    
                    if (msgId == 1) {
                        //user has to be prompted to download the manual
                        String amsg = (String) (msg.obj);
                        showAlertDialogDownloadUserManual(amsg);
                    }
                    else if (msgId == 2) {
                        //no prompt needed, open local manual
                        showLocalUserManual();
                    }
                }
            };
        }
            
        //create a thread that will read the remote file and compare it with local file
        if (_updateThread1 == null || !_updateThread1.isAlive()) {
            _updateThread1 = new Thread(new Runnable() {
                public void run() {                    
                    String amsg = checkNewRemoteFileThread(); //check logic if user prompt is needed or not                    
                    if (amsg != null && amsg.length() > 0) {
                        Message msgout = Message.obtain(_updateProcessHandler1, 1, amsg);                
                        if (msgout != null) {
                            msgout.sendToTarget();
                        }
                    } else {
                        Message msgout = Message.obtain(_updateProcessHandler1, 2);
                        if (msgout != null) {
                            msgout.sendToTarget();
                        }                    	
                    }
                }
            });
            _updateThread1.start();
        }
    }

 //get full name of file in local device  
    public File getLocalUserManualFileName(String sfileName) {
        File jfolder = FileFunctions.getAppFolder();
        return new File(jfolder, sfileName);
    }
    //get full name of file in server. language is the translation language or the current Android language
    public String getLanguageRemoteUserManualFileName() {
        String localeLanguage = T.getTranslationLanguage();
        if (localeLanguage == null) {
            localeLanguage = Locale.getDefault().getLanguage();
        } 
        String surl = ServerSettings.url("http://downloads.example/outgoing/Manuals/JMTforAndroid_v4");
        final String pdfExt = ".pdf";
        if (localeLanguage != null && localeLanguage.length() > 0) {
            surl += ("_" + localeLanguage);
        }
        surl += pdfExt;
        return surl;
    }
    //get full name of english version of the file in server
    public String getEnglishRemoteUserManualFileName() {
        final String pdfExt = ".pdf";
        String surl = ServerSettings.url("http://downloads.example/outgoing/Manuals/JMTforAndroid_v4");
        surl += pdfExt;
        return surl;
    }

    //this function will be called in a thread and does network call. it should not be called on UI thread
    public String checkNewRemoteFileThread() {
        //get full name of file in server
        _remoteFileName = getLanguageRemoteUserManualFileName();
    
        String lastFileName = _remoteFileName ;
        int sindex = lastFileName.lastIndexOf('/');
        String localFileName = lastFileName.substring(sindex + 1);
        
        long remoteFileSize = getRemoteFileSize(_remoteFileName);
        if (remoteFileSize <= 0) {
            //create English version name
            _remoteFileName = getEnglishRemoteUserManualFileName();
            lastFileName = _remoteFileName ;
            sindex = lastFileName.lastIndexOf('/');
            localFileName = lastFileName.substring(sindex + 1);
            //try again to get size of remote file
            remoteFileSize = getRemoteFileSize(_remoteFileName);
        }
        String dataPrompt = "";
        _localFileName = getLocalUserManualFileName(localFileName);
        //if local file does not exist, then ask user to download file. it happens when user deletes 
        //file or when he runs app for the first time
        boolean localFileExist = _localFileName.exists();
        if (localFileExist) {
            long localFileSize = _localFileName.length();
            //checking file size is fast for not responsive network but it's not reliable
            if (remoteFileSize > 0) {
                if (localFileSize != remoteFileSize) {
                    //the file even don't have same size
                    dataPrompt = __("User Manual has updated.\nDo you want to downlaod the updated User Manual?");
                }
            }
        } else {
            dataPrompt = __("Do you want to download the User Manual?");
        }
        return dataPrompt;
    }

    //get size of files in server
    public long getRemoteFileSize(String urlString) {
        long length = 0;
        HttpURLConnection h = null;
        try {
            URL u = new URL(urlString);
            h = (HttpURLConnection) u.openConnection();
            int responseCode = h.getResponseCode();
            if (responseCode >= 200 && responseCode <= 299) {
                length = h.getContentLength();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (h != null) {
                h.disconnect();
            }
        }
        return length;
    }
 
    //open local user manual file in local device
    public void showLocalUserManual() {    
        JavadActivity javactive = JavadActivity.getActiveContext();
        if (javactive == null)  {
            return;
        }
        if (_localFileName == null)  {
            return;
        }
        //reset the vm policy before passing a file uri to another app
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());          	        
        Uri uri = Uri.fromFile(_localFileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //if there are more than one application to open pdf then ask the user to select(user will be prompted automatically)
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            javactive.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            javactive.showToastLong(__("Can't open help file. Please manually open it in the javad subfolder."));
            return;
        } catch (Exception e) {
            javactive.showToastLong(__("Can't open help file. Please manually open it in the javad subfolder."));
            return;
        }
    }

    //logic to download file
    public boolean readHTTPFile(URL url, File localFile) {
        boolean isReadingFileSuccessfull = false;
        HttpURLConnection urlConnection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");            
            int responseCode = urlConnection.getResponseCode();
            if (responseCode >= 200 && responseCode <= 299) {
            long endStreamLength = urlConnection.getContentLength();
            if (endStreamLength > 0) {
                input = urlConnection.getInputStream();
                output = new BufferedOutputStream(new FileOutputStream(localFile));
                byte[] data = new byte[4096];
                long total = 0;
                int count;
                long processedPercent = 0;
                long percentage;
                while ((count = input.read(data)) !=  -1) {
                    if (_isProcessCanceled) {
                        break;
                    }
                    output.write(data, 0, count );
                    total += count;
                    //send progress percentage to download dialog  
                    percentage = total;
                    if (endStreamLength > 0) {
                        percentage *= 100;
                        percentage /= endStreamLength;
                    }
                    if (percentage  != processedPercent) {                	    	
                        processedPercent  = percentage;
                        if (_updateGeoDataProcessHandler2 != null) {
                            Message msg = Message.obtain(_updateGeoDataProcessHandler2, 2, (int) percentage, (int) endStreamLength);
                            if (msg != null) {
                                msg.sendToTarget();
                            }
                        }
                    }
                }
                //close input and output streams
                output.close();
                input.close();
            }
            if (localFile.length() == endStreamLength) {
                isReadingFileSuccessfull = true;
            }                
            }
            urlConnection.disconnect();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }//end try
        return isReadingFileSuccessfull;
    }

    //prompt user
    public void showAlertDialogDownloadUserManual(String message) {

    //show alert dialog. assume that we are at UI thread
    JavadActivity javactive = JavadActivity.getActiveContext();
        if (javactive == null)  {
            return ;
        }        
        createProcessHandler();
        AlertDialog.Builder builder = new AlertDialog.Builder(javactive);
        builder.setTitle(message);
        final CharSequence[] items = {__("Yes"), 
        		                      __("Ask Me Later"), 
        		                      __("Skip This Version")};
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {            
            @Override
            public void onClick(DialogInterface dialog, int item) {                
                if (item == 0) {
                    //user has selected to run updating process
                    loadUserManual();
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();        
        alert.show();  
    }
    public void loadUserManual() {

        //create handler
        createProcessHandler();        
        //create dialog
        Context con = JavadActivity.getActiveContext();
        _downloadProgressDialog = new ProgressDialog(con);    
        _downloadProgressDialog.setTitle(__("Please Wait"));
        _downloadProgressDialog.setMessage(__("Downloading Manual"));
        _downloadProgressDialog.setCancelable(true);               
        _downloadProgressDialog.setCanceledOnTouchOutside(false);
        _downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _downloadProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, con.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {                    
            public void onClick(DialogInterface dialog, int which) {
                _isProcessCanceled = true;
                dialog.dismiss();
            }
        });
                    
        //show dialog        
        _isProcessCanceled = false;
        _downloadProgressDialog.show();

        //create updating thread            
        if (_updateGeoDataThread2 == null || !_updateGeoDataThread2.isAlive()) {
            _updateGeoDataThread2 = new Thread(new Runnable() {
                public void run() {
                    String amsg = loadUserManualInThread();
                    if (amsg != null && amsg.length() > 0) {
                        //Downloaded message                        
                        Message msgout = Message.obtain(_updateGeoDataProcessHandler2, 1, amsg);
                        if (msgout != null) {
                            msgout.sendToTarget();
                        }
                    }
                }
            });
        }
        //start thread process and function will be returned         
        if (_updateGeoDataThread2.getState() == Thread.State.NEW) {
            _updateGeoDataThread2.start();
        }
    }

    public void createProcessHandler() {
        if (_updateGeoDataProcessHandler2 == null) {
            _updateGeoDataProcessHandler2 = new Handler() {
                //handle download progress and completion, then open the downloaded manual
                @Override
                public void handleMessage(Message msg) {
                    int msgId = msg.what;                    
                    if (msgId == 1) {                       	
                        if (_downloadProgressDialog != null && _downloadProgressDialog.isShowing()) {
                            _downloadProgressDialog.dismiss();
                        }
                        _downloadProgressDialog = null;
                        if (_isProcessCanceled) {
                            return;
                        }
                        if (!__("User manual loaded").equals(msg.obj)) {
                            JavadActivity javactive = JavadActivity.getActiveContext();
                            if (javactive != null) {
                                javactive.showToastLong((String) msg.obj);
                            }
                            return;
                        }
                        showLocalUserManual(); 
                    }
                    else if (msgId == 2) {
                        //set progress bar                            
                        if (_downloadProgressDialog != null) {                                
                            _downloadProgressDialog.setProgress(msg.arg1);                            
                        }
                    }
                }
            };
        }
    }

    //download the user manual from server into the local file
    public String loadUserManualInThread() {
        String amsg = "";
        if (_remoteFileName == null || _localFileName == null)  {
            return __("Can't find user manual");
        }
        boolean userManualDownloaded = false;       
        URL url;
        try {
            url = new URL(_remoteFileName);
            userManualDownloaded = readHTTPFile(url, _localFileName);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (userManualDownloaded) {
            amsg = __("User manual loaded");
        }
        else {
            amsg = __("User manual loaded with error");                    
        }
        return amsg;
    }
}
