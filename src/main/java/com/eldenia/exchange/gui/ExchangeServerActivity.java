/*
 * Sends a local zip archive to an FTP server, or fetches one from it, under a per-organization
 * folder "ftp/jmt/<name>/data.zip". onCreate loads the saved organization name from exchange.ini
 * and starts a background fetch of the existing folder names, which later decide whether a name
 * exists. It then reads the File, ObjectType and Direction extras to set up the controls.
 * ServerFTPClient reports progress through the listener methods, which post every UI change with
 * runOnUiThread onto one shared progress dialog. When either transfer finishes, the dialog closes,
 * RESULT_OK is set and the activity ends; closeActivity stores the typed name back into the ini.
 */
package com.eldenia.exchange.gui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.exchange.R;
import com.eldenia.exchange.ReceiveDataListener;
import com.eldenia.exchange.SendDataListener;
import com.eldenia.exchange.server.ActionListener;
import com.eldenia.exchange.server.ServerFTPClient;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;

import java.io.File;

/**
 * Share all or selected objects over network.
 */

public class ExchangeServerActivity extends JavadActivity implements ReceiveDataListener, SendDataListener {
    /**
     * Starts as the saved name. It is replaced by a generated name when blank, and overwritten
     * from the text field on every button press.
     */
    public String _orginization;
    /**
     * Server folder names. This stays null until the background listing returns, and until then
     * isOrginizationExist answers false for every name.
     */
    public String[] _orginizations;
    /**
     * Local archive: the upload source when sending and the download target when receiving. It is
     * null when no File extra was given.
     */
    public File _zipArchieve;
    public String _objectType;

    public enum SendOrReceive {
        Send,
        Receive
    }
    /**
     * Stays null until viewControlsFor runs. The button listener reads it at click time.
     */
    public SendOrReceive _sr;
    public boolean _titleChanged = false;
    public int _readed;
    /**
     * Starting at 0 means the first chunk after a reset always reports, since the current time
     * minus 0 exceeds 1000 ms.
     */
    public long _lastReadedTime;
    public ProgressDialog _progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_exchange_server);
        final EditText edit = (EditText) findViewById(R.id.editOrginization);
        IniFile ini = new IniFile();
        ini.readIniFile(getIniFile());
        // An empty default makes the background thread generate a fresh name.
        _orginization = ini.extractIniValue("Server", "Orginization", "");
        edit.setText(_orginization);
        // Runs asynchronously, so a generated name can reach the text field some time after
        // onCreate returns.
        getOrginizationsAndGenerateOrginization();
        Intent i = getIntent();
        if(i.hasExtra("File")) {
            String filePath = i.getStringExtra("File");
            _zipArchieve = new File(filePath);
        }
        if(i.hasExtra("ObjectType")) {
            _objectType = i.getStringExtra("ObjectType");
        }
        // A Direction other than "Send" or "Receive" leaves _sr null and installs no listener on
        // the button.
        if(i.hasExtra("Direction")) {
            String direction = i.getStringExtra("Direction");
            if(direction!=null && direction.equals("Send")) viewControlsFor(SendOrReceive.Send);
            else if(direction!=null && direction.equals("Receive")) viewControlsFor(SendOrReceive.Receive);
        }
    }

    public File getIniFile() {
        return new File(FileFunctions.getSettingsFolder(), "exchange.ini");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void viewControlsFor(SendOrReceive direction) {
        _sr = direction;
        TextView infoTextView = (TextView)findViewById(R.id.textInfo);
        infoTextView.setText(direction==SendOrReceive.Send? __("Enter orginization and press Send button"): __("Enter orginization and press Receive button"));
        // The device prompt is shown only when sending, and the device list only when receiving.
        findViewById(R.id.textSelectDevice).setVisibility(direction==SendOrReceive.Send? View.VISIBLE: View.GONE);
        findViewById(R.id.listDevices).setVisibility(direction==SendOrReceive.Receive? View.VISIBLE: View.GONE);
        Button sendReceiveButton = (Button)findViewById(R.id.buttonSendReceive);
        sendReceiveButton.setText(__(direction==SendOrReceive.Send? "Send": "Receive"));
        sendReceiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_sr==SendOrReceive.Send)
                    sendPressed();
                else receivePressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.exchange_network);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh is consumed without any action.
        if (id == R.id.action_refresh) {
            return true;
        }
        else if (id == R.id.action_enable_wifidirect) {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void getOrginizationsAndGenerateOrginization() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ServerFTPClient client = new ServerFTPClient();
                // Each subfolder of this path is one organization.
                String folder = "ftp/jmt";
                _orginizations = client.getFolderList(folder);
                // A name is generated only when none was saved, and it is checked against the list
                // just fetched.
                if(_orginization == null || _orginization.trim().length()==0) {
                    _orginization = generateOrginization();
                    // The EditText may only be changed on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EditText edit = (EditText)findViewById(R.id.editOrginization);
                            edit.setText(_orginization);
                        }
                    });
                }
            }
        });
        t.start();
    }

    public void receivePressed() {
        EditText edit = (EditText)findViewById(R.id.editOrginization);
        _orginization = edit.getText().toString();
        // Receiving needs a name already in the fetched list. Before the list arrives, every name
        // is rejected.
        if(!isOrginizationExist(_orginization)) {
            showToastLong(__("Orginization does not exist!") + "\n" + __("Please, type the same orginization you sent!"));
        }
        else doReceive(_orginization);
    }

    public void doReceive(final String orginization) {
        // The dialog is shown before the transfer starts, so receiveStarted only opens one if it
        // was cancelled in between.
        showProgressDialog();
        ServerFTPClient clientFTP = new ServerFTPClient();
        // For example, "orginization3" gives "ftp/jmt/orginization3/data.zip".
        String serverFile = "ftp/jmt/" + orginization + "/" + "data.zip";
        clientFTP.receiveFileFromFtp(serverFile, _zipArchieve, this);
    }

    @Override
    public void dataArrived(byte[] data) {
        // Null or empty chunks leave the counters and the title unchanged.
        if(data==null || data.length<=0) {
            return;
        }
        _readed += data.length;
        // The title changes once per transfer. The flag is cleared again in receiveStarted and
        // sendStarted.
        if(!_titleChanged) {
            _titleChanged = true;
            setTitle(__("Loading..."));
        }
        // Limits updates to about one per second. With chunks arriving every 300 ms after an
        // update, the next message appears on the fourth chunk, at 1200 ms.
        long timeDiff = System.currentTimeMillis() - _lastReadedTime;
        if(timeDiff > 1000) {
            String readed = FileTimeAndSizeConversion.formatSizeString(_readed);
            String infoString = String.format(__("Loaded %s"), readed);
            info(infoString);
            _lastReadedTime = System.currentTimeMillis();
        }
    }

    /**
     * A String argument selects this overload, so the text goes to the progress dialog's title,
     * not the activity's. It is dropped when no dialog is open.
     */
    public void setTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_progressDialog!=null) _progressDialog.setTitle(title);
            }
        });
    }

    @Override
    public void receiveStarted() {
        // Resets the counters so a repeated download counts from zero.
        _readed = 0;
        _lastReadedTime = 0;
        _titleChanged = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_progressDialog==null) showProgressDialog();
            }
        });
    }

    @Override
    public void info(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_progressDialog!=null) _progressDialog.setMessage(info);
            }
        });
    }

    @Override
    public void receiveFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_progressDialog!=null) closeProgressDialog();

                Intent data = new Intent();
                // The caller gets back the archive path (when known) and the object type.
                if(_zipArchieve!=null) data.putExtra("File", _zipArchieve.getPath());
                data.putExtra("ObjectType", _objectType);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    public void sendPressed() {
        EditText edit = (EditText)findViewById(R.id.editOrginization);
        _orginization = edit.getText().toString();
        // An unknown name gets its folder created first. The send then proceeds in the callback
        // whatever the result flag says.
        if(!isOrginizationExist(_orginization)) {
            ServerFTPClient client = new ServerFTPClient();
            String folder = "ftp/jmt/" + _orginization;
            client.createFolder(folder, new ActionListener() {
                @Override
                public void finished(boolean result) {
                    // Reads the field when the callback runs, not when the press happened.
                    sendToServer(_orginization);
                }
            });
        }
        else sendToServer(_orginization);
    }

    public void sendToServer(String orginization) {
        // Called here directly, not by the FTP client, so the counters reset before the upload
        // begins.
        sendStarted();
            ServerFTPClient clientFTP = new ServerFTPClient();
            String serverFile = "ftp/jmt/" + orginization + "/" + "data.zip";
            clientFTP.sendFileToFtp(serverFile, _zipArchieve, this);
    }

    /**
     * Send-side counterparts of _lastReadedTime and _readed, reset in sendStarted.
     */
    public long _lastSentTime;
    public int _sent;

    public void sendStarted() {
        _sent = 0;
        _lastSentTime = 0;
        _titleChanged = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_progressDialog==null) showProgressDialog();
            }
        });
    }

    @Override
    public void sendFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_progressDialog!=null) closeProgressDialog();

                // A finished send returns no data intent.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void dataSent(int count) {
        // Adds the bytes reported per callback. Messages use the same one-second limit as
        // dataArrived, but the title is left unchanged.
        _sent += count;
        long timeDiff = System.currentTimeMillis() - _lastSentTime;
        if(timeDiff> 1000) {
            String sent = FileTimeAndSizeConversion.formatSizeString(_sent);
            String infoString = String.format(__("Sent %s"), sent);
            info(infoString);
            _lastSentTime = System.currentTimeMillis();
        }
    }

    public String generateOrginization() {
        // Tries orginization1 through orginization999 and returns the first one not listed. For
        // example, the list [orginization1, orginization2] yields orginization3. If all 999 are
        // taken, orginization1 is returned.
        for(int i=1; i<1000; i++) {
            String name = "orginization" + i;
            if(!isOrginizationExist(name)) return name;
        }
        return "orginization1";
    }

    public boolean isOrginizationExist(String name) {
        // Matching is exact and case-sensitive, null entries are skipped, and a null list matches
        // nothing.
        if(_orginizations!=null) for(int i=0; i<_orginizations.length; i++) {
            if(_orginizations[i]!=null && _orginizations[i].equals(name)) return true;
        }
        return false;
    }

    @Override
    public void closeActivity() {
        // Saves whatever the field holds, including a name that was never sent.
        String value = ((EditText)findViewById(R.id.editOrginization)).getText().toString();
        IniFile iniFile = new IniFile();
        iniFile.readIniFile(getIniFile());
        iniFile.setValue("Server", "Orginization", value);
        iniFile.saveIniFile(getIniFile(), iniFile.getString());
    }

    /**
     * The request code checked in onRequestPermissionsResult.
     */
    public final int MY_PERMISSIONS_NETWORK = 101;
    
    public final void showProgressDialog() {
        // Only one dialog exists at a time, so repeated calls do nothing while it is open.
        if(_progressDialog==null) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(__("Please Wait!!"));
            progressDialog.setMessage(__("Wait!!"));
            // Back and outside touches cannot close it; only the Cancel button can.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing the field turns later title and message updates into no-ops
                            // and lets a new dialog be created. The handler makes no call on the
                            // FTP client.
                            _progressDialog = null;
                            dialog.dismiss();
                        }
                    });
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog = progressDialog;
            progressDialog.show();
        }
    }

    @SuppressLint("NewApi")
    public void closeProgressDialog() {
        // Returns early once the activity is destroyed, leaving the field still set.
        if(this.isDestroyed()) return;
        if(_progressDialog!=null) {
            try {
                _progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            _progressDialog = null;
        }
    }

    /**
     * Handles the result of the network permission request.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // A grant returns silently. A denial or a cancelled request, which gives empty arrays,
            // shows a toast.
            case MY_PERMISSIONS_NETWORK: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    Toast.makeText(this, __("Permission denied to access to network"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
