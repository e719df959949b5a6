/*
 * Screen that collects antenna, height, email, project and output options for one selected file,
 * validates and stores them in an INI file, and hands the file to an Opus worker on a background
 * thread. The worker reports through the listener methods. These turn progress, size and text into
 * numbered messages for _processHandler on the main thread, where a progress dialog is updated.
 * Static fields outlive a single instance, so a screen recreated mid-run can reshow the dialog and
 * still receive the result. The handler is rebuilt in onResume and dropped in onPause, and a
 * result that arrives with no handler is parked until the next onResume. The final result is
 * written next to the file, optionally queued with OPUSMailReader, and shown in
 * OpusProcessResultActivity.
 */
package com.eldenia.opusprocess;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class OpusProcessActivity extends JavadActivity implements OnCancelListener, OpusProcessListener {
    /**
     * Settings of the current run. checkAndSaveData builds them and the worker reads them. They
     * are copied onto whichever instance receives the result, so the response branch sees the
     * email and OPID that were actually used.
     */
    public OpusProcessSettings _settings;

    public String _filename;
    public File _filepath;
    /**
     * Length of the chosen file in bytes, taken by checkAndSaveData and used as the first maximum
     * of the progress dialog.
     */
    public int _filesize;
    public double _latitude;
    public double _longitude;

    public String[] _antennaIds;
    /**
     * Total used to turn reported counts into percentages. It is static so a recreated screen
     * reshows the dialog with the same maximum, and message 32 replaces it.
     */
    public static long _processFileSize = 0;
    public ProgressDialog _processProgressDialog;
    /**
     * Set by the dialog's cancel button or by onCancel, and reset whenever a new dialog is built;
     * isCanceled reports it.
     */
    public boolean _isProcessCanceled = false;
    /**
     * The running worker, or null when idle. It is static so a new instance can find it in
     * restoreProcessProgressBar and attach itself as listener. The worker thread also compares it
     * with its own reference to tell whether its run was abandoned.
     */
    public static Opus _opus;
    /**
     * Last percentage and time a progress message was sent; progress uses them to skip messages
     * that would change nothing.
     */
    public int _previousProgressPercent;
    /**
     * File name shown in the dialog title, kept across recreation of the screen.
     */
    public static String _processFileName;
    public long _previousProgressUpdateTime;
    /**
     * Main-thread handler. It is null while paused, which turns every listener callback into a
     * no-op instead of touching a dismissed dialog.
     */
    public Handler _processHandler;
    // The instance currently shown, so a running worker can reach the handler of a recreated screen.
    private static volatile OpusProcessActivity _activeActivity;
    // Result and settings of a run that ended while no screen was shown; onResume shows them.
    private static OpusProcessSettings _pendingSettings;
    private static volatile String _pendingResult;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // All view setup lives in onResume, so it reruns every time the screen comes back to the
        // front.
        super.onCreate(savedInstanceState, R.layout.activity_process_opus);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.file_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // A "ReturnBack" extra means the screen should only close itself, so none of the setup
        // below runs.
        if (intent.hasExtra("ReturnBack")) {
            navigateUpFromSameTask();
            return;
        }

        Spinner spinner = (Spinner) findViewById(R.id.spinnerAntennaID);

        // The adapter and _antennaIds must be in place before loadSettingsFromFile, because
        // SelectSpinnerItemByValue walks the adapter and compares against this array by position.
        _antennaIds = AntennaDB.getInstance().getAntennaIds();

        ArrayList<String> arr = new ArrayList<>(Arrays.asList(_antennaIds));

        setSpinnerAdapter(spinner, arr);

        // Stored settings are loaded first so that values passed in the intent below (antenna,
        // height, rapid flag) override them.
        loadSettingsFromFile();

        if (intent.hasExtra("FileName")) {
            _filename = getIntent().getStringExtra("FileName");
        } else {
            _filename = "";
        }
        if (intent.hasExtra("FilePath")) {
            _filepath = new File(getIntent().getStringExtra("FilePath"));

        }
        // Holds the intent's antenna id so its parameters can be looked up for the height
        // conversion.
        AntennaData aData = new AntennaData();

        if (intent.hasExtra("AntennaId")) {
            String antId = getIntent().getStringExtra("AntennaId");
            if ((antId != null) && (antId.length() > 0)) {
                SelectSpinnerItemByValue(spinner, antId);
            }
            aData.antennaID = antId;
        }
        TableRow r = (TableRow) findViewById(R.id.tableRow4B);
        TableRow r1 = (TableRow) findViewById(R.id.tableRow4C);
        r.setVisibility(View.GONE);
        r1.setVisibility(View.GONE);
        TextView t = (TextView) findViewById(R.id.textAntennaHeightOpus);
        t.setText(R.string.antenna_height_opus);

        // A slant height becomes a vertical one only when antenna parameters are known; otherwise
        // the vertical offset is added, e.g. height 1.5 with offset 0.1 gives 1.6. NaN is shown as
        // 0, and Locale.US keeps a dot separator, so the field reads "1.600".
        if (intent.hasExtra("AntennaHgt")) {
            String antHgt = getIntent().getStringExtra("AntennaHgt");
            AntennaParameters antParam = AntennaDB.getInstance().getParametersForAntenna(aData.antennaID);
            AntennaData antennaData = ConvertAndFormat.getInstance().stringToAntenna(antHgt, antParam);
            if (antennaData != null) {
                double antennaHeight = 0;
                if (antennaData.isSlant && (antParam != null)) {
                    antennaHeight = antParam.computeVerticalFromSlant(antennaData.antennaHeight);
                } else {
                    antennaHeight = antennaData.antennaHeight + antennaData.antennaVerticalOffset;
                }
                if (Double.isNaN(antennaHeight))
                    antennaHeight = 0;
                String antennaHeightSting = String.format(Locale.US, "%.3f", antennaHeight);
                EditText edit_antennaHeight = (EditText) findViewById(R.id.editAntennaHeight);
                edit_antennaHeight.setText(antennaHeightSting);
            }
        }

        if (intent.hasExtra("isRapid")) {
            // The box is checked only when the extra is exactly "1"; any other string clears it.
            final boolean rapidChecked = getIntent().getStringExtra("isRapid").equals("1");
            CheckBox rapidCB = (CheckBox) findViewById(R.id.chechRapid);
            rapidCB.setChecked(rapidChecked);
        }

        if (intent.hasExtra("Latitude")) {
            _latitude = getIntent().getDoubleExtra("Latitude", 0.0);
        } else {
            _latitude = 0;
        }
        if (intent.hasExtra("Longitude")) {
            _longitude = getIntent().getDoubleExtra("Longitude", 0.0);
        } else {
            _longitude = 0;
        }

        TextView tf = (TextView) findViewById(R.id.textFileName2);
        tf.setText(_filename);

        TextView tdpost = (TextView) findViewById(R.id.textDPOSServer);
        tdpost.setEnabled(false);
        tdpost.setVisibility(View.GONE);
        Spinner spin = (Spinner) findViewById(R.id.spinnerDPOSServer);
        spin.setEnabled(false);
        spin.setVisibility(View.GONE);

        Button b = (Button) findViewById(R.id.buttonProcess);
        b.setText(__("Send to OPUS"));
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                startProcessFile();
            }
        });
        ThemeUtils.setButtonBackgroundForTheme(this, b);

        b = (Button) findViewById(R.id.buttonCancel);

        b.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                navigateUpFromSameTask();
            }
        });
        ThemeUtils.setButtonBackgroundForTheme(this, b);

        // Message codes: 1 start with file name, 2 progress count as text, 32 total size as text,
        // 22 status text, 3 run stopped, 4 final result text. Malformed numbers in 2 and 32 are
        // silently ignored.
        _processHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == 1) { // file with name starts to process
                    _processFileName = (String) msg.obj;
                    // showProcessProgress does nothing when startProcessFile already opened a
                    // dialog, so in that case only the stored file name changes.
                    showProcessProgress(_processFileName, _processFileSize);
                } else if (msg.what == 2) { // string with the processed byte count
                    if (_processProgressDialog != null) {
                        try {
                            final int percent = Integer.parseInt((String) msg.obj);
                            if (_processProgressDialog != null) {
                                // The raw count is used as progress because the dialog maximum is
                                // the total size, not 100.
                                _processProgressDialog.setProgress(percent);
                            }
                        } catch (final NumberFormatException e) {
                        }
                    }
                } else if (msg.what == 32) {// string with size of file
                    if (_processProgressDialog != null) {
                        try {
                            final int max = Integer.parseInt((String) msg.obj);
                            if (_processProgressDialog != null) {
                                _processProgressDialog.setMax(max);
                            }
                            // Kept in the static field so later percentages and a recreated dialog
                            // use the new total.
                            _processFileSize = max;
                        } catch (final NumberFormatException e) {
                        }
                    }
                } else if (msg.what == 22) { // text to show
                    if (_processProgressDialog != null) {
                        String text = (String) msg.obj;
                        _processProgressDialog.setMessage(text);
                    }

                } else if (msg.what == 3) { // file processing stoped
                    closeProcessProgress();
                    // Clearing the worker marks the run finished, so restoreProcessProgressBar
                    // will not reopen the dialog.
                    _opus = null;
                } else if (msg.what == 4) {// respond from server received
                    String result = (String) msg.obj;
                    final File jpsFile = new File(_filepath, _filename);
                    // The response is saved beside the processed file under the name
                    // OPUSProcessFile derives for OPUS.
                    final File respFile = OPUSProcessFile.getResponseFile(jpsFile, OPUSProcessFile.ProcessType.OPUS);
                    saveRespondToFile(respFile, result);

                    String email = _settings.email.toLowerCase(Locale.US);

                    // The file is registered with the mail reader under this run's OPID only when
                    // both the configured email and the response contain the results mailbox
                    // address.
                    if (email.contains("opus.results@mail.example") && result.contains("opus.results@mail.example")) {
                        OPUSMailReader.getInstance().addFile(jpsFile, _settings.OPID);
                    }

                    final Intent intent = new Intent(OpusProcessActivity.this, OpusProcessResultActivity.class);

                    intent.putExtra("Result", result);
                    intent.putExtra("JpsFilePath", jpsFile.getAbsolutePath());
                    intent.putExtra("ProcessType", "0"); // OPUS

                    // When the result screen returns, onActivityResult may close this screen too.
                    startActivityForResult(intent, 0);

                }
            }
        };
        // Registering this instance lets a worker started by an earlier instance deliver here. A
        // parked result gets its settings restored first, because the message 4 branch reads
        // _settings.email and OPID.
        _activeActivity = this;
        restoreProcessProgressBar();
        if (_pendingResult != null) {
            _settings = _pendingSettings;
            Message.obtain(_processHandler, 4, _pendingResult).sendToTarget();
            _pendingResult = null;
        }
        hideSoftKeyboard();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The screen closes only when the result screen returned data; otherwise it stays open.
        if (data == null)
            return;
        navigateUpFromSameTask();
    }

    /**
     * Validates the fields in order and stops at the first failure with a toast and false. On
     * success _settings holds a fresh run whose OPID is "OP" plus the current time in
     * milliseconds, and the form is saved.
     */
    public boolean checkAndSaveData() {
        if ((_filename == null) || (_filepath == null)) {
            midToast(__("No file is selected!"));
            return false;
        }

        _settings = new OpusProcessSettings();
        _settings.OPID = "OP" + System.currentTimeMillis();
        _settings.file = new File(_filepath, _filename);
        _filesize = (int) _settings.file.length();

        EditText email = (EditText) findViewById(R.id.editEmail);
        _settings.email = (email != null) ? email.getText().toString() : "";

        Spinner spinAntennaID = (Spinner) findViewById(R.id.spinnerAntennaID);
        // The spinner position indexes _antennaIds directly. A position outside the array leaves
        // the id empty, which is rejected just below.
        int polId = spinAntennaID.getSelectedItemPosition();
        String sAntennaId = "";
        if ((polId >= 0) && (_antennaIds != null) && (polId < _antennaIds.length)) {
            sAntennaId = _antennaIds[polId];
        }
        if ((sAntennaId == null) || (sAntennaId.length() == 0)) {
            midToast(__("Antenna ID is not selected!"));
            return false;
        }
        _settings.antennaID = sAntennaId;

        EditText editAntennaHeight = (EditText) findViewById(R.id.editAntennaHeight);
        // Commas become dots, so an entry of "1,5" is stored as "1.5".
        _settings.antennaHeight = (editAntennaHeight != null) ? editAntennaHeight.getText().toString()
                .replace(",", ".") : "";
        if ((_settings.antennaHeight == null) || (_settings.antennaHeight.length() == 0)) {
            midToast(__("Empty Antenna height!"));
            return false;
        }

        boolean success = true;
        try {
            // A " s" marker is stripped before parsing, and the value must lie from 0 up to but
            // not including 1000. "1.5 s" passes, while "1000" and "-0.1" are rejected.
            double value = Double.parseDouble(_settings.antennaHeight.replace(" s", "").trim().replace(',', '.'));
            if (!((value < 1000) && value >= 0)) {
                success = false;
            }

        } catch (final NumberFormatException e) {
            success = false;
        }

        if (success == false) {
            midToast(__("Wrong Antenna height!"));
            return false;

        }

        EditText edit = (EditText) findViewById(R.id.editProjectId);
        _settings.projectID = edit.getText().toString();
        CheckBox rcb = (CheckBox) findViewById(R.id.chechRapid);
        _settings.isRapidStatic = rcb.isChecked();
        // A project id combined with the rapid option is refused.
        if (_settings.projectID != null && _settings.projectID.length() > 0 && _settings.isRapidStatic) {
            midToast(__("OPUS Project (with ProjectId) can't process Rapid-Static!"));
            return false;
        }

        // Spinner positions 0, 1 and 2 map to STANDARD, STANDARDXML and EXTENDED; a missing
        // spinner counts as position 0.
        int format = 0;
        Spinner spinner = (Spinner) findViewById(R.id.spinnerOutFormat);
        if (spinner != null) {
            format = spinner.getSelectedItemPosition();
        }
        switch (format) {
            case 0:
                _settings.outformat = OpusProcessSettings.Format.STANDARD;
                break;
            case 1:
                _settings.outformat = OpusProcessSettings.Format.STANDARDXML;
                break;
            case 2:
                _settings.outformat = OpusProcessSettings.Format.EXTENDED;
                break;
        }
        // The INI file is written only after every check passed.
        saveSettingsToIniFile();
        return true;
    }

    /**
     * Long toast centred on screen with yellow text; recolouring is skipped when the toast has no
     * view to search.
     */
    public void midToast(final String text) {
        final Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        if (toast.getView() != null) {
            final TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
            v.setTextColor(Color.YELLOW);
        }
        toast.show();
    }

    /**
     * Any old file is deleted first and the whole response written. False is returned only when
     * the file cannot be opened.
     */
    public boolean saveRespondToFile(final File f, final String respond) {
        PrintWriter out;
        if (f.exists())
            f.delete();
        try {
            out = new PrintWriter(f);
        } catch (final IOException e) {
            e.printStackTrace();
            return false;
        }
        out.print(respond);
        out.close();
        return true;
    }

    /**
     * Validation runs on the main thread. If it passes, the dialog is shown, the mail reader
     * started and the send run on a new thread. The return value reports only whether the run was
     * started, not its outcome.
     */
    public boolean startProcessFile() {
        Log.d("OPUS", "startProcessFile started");
        boolean res = checkAndSaveData();
        if (res) {
            showProcessProgress(_filename, _filesize);
            activateOpusMailReader();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Handlers are read into locals once because onPause may null the field from
                    // the main thread at any moment.
                    final Handler starting = _processHandler;
                    if (starting != null) {
                        final Message msgstart = Message.obtain(starting, 1, _filename);
                        if (msgstart != null) {
                            msgstart.sendToTarget();
                        }
                        Log.d("opus", "processStarted:" + _filename);
                    }
                    _opus = null;
                    // Publishing the worker in the static field lets a recreated screen attach as
                    // its listener while the send is running.
                    _opus = new Opus(OpusProcessActivity.this);
                    final Opus opus = _opus;
                    String result = opus.sendToO(_settings, OpusProcessActivity.this);
                    // A run whose screen was closed (closeActivity clears _opus) shows nothing.
                    if (_opus != opus)
                        return;

                    // The result goes to the instance now on screen if there is one, else to the
                    // instance that started the run.
                    final OpusProcessActivity target = (_activeActivity != null) ? _activeActivity
                            : OpusProcessActivity.this;
                    final Handler handler = target._processHandler;
                    if (handler != null) {
                        // Copies the run's settings onto the receiving instance, whose own
                        // _settings may be empty or different.
                        target._settings = _settings;
                        final Message msgstop = Message.obtain(handler, 3, _filename);
                        if (msgstop != null) {
                            msgstop.sendToTarget();
                        }
                        Log.d("opus", "processStoped:" + _filename);
                    }
                    if (handler != null) {
                        // A null result from sendToO is reported as the Finished text.
                        if (result == null)
                            result = __("Finished");
                        final Message msg = Message.obtain(handler, 4, result);

                        if (msg != null) {
                            msg.sendToTarget();
                        }
                        Log.d("opus", "error:" + result);
                    } else {
                        // With no live handler the result is parked for the next onResume. _opus
                        // is cleared so no dialog is reopened for a run that has ended.
                        _pendingSettings = _settings;
                        _pendingResult = (result != null) ? result : __("Finished");
                        _opus = null;
                    }

                }
            }).start();
        }
        Log.d("OPUS", "result=" + res);
        return res;
    }

    public void stopProcess() {
        // Only dismisses the dialog; the cancel flag is not set.
        closeProcessProgress();
    }

    @Override
    public void onDestroy() {
        // The shared reference is cleared only while it still points here, so a newer instance
        // registered in its own onResume is not dropped by this one's destruction.
        if (_activeActivity == this)
            _activeActivity = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The worker keeps running while paused, and its progress callbacks become no-ops until
        // onResume builds a new handler.
        closeProcessProgressBar();
        super.onPause();
    }

    public void restoreProcessProgressBar() {
        // Reopens the dialog with the saved name and size and attaches this instance as listener,
        // but only while a run is active.
        if (_opus != null) {
            showProcessProgress(_processFileName, _processFileSize);
            _opus.setOpusProcessListener(this);
        }
    }

    public void closeProcessProgressBar() {
        closeProcessProgress();
        // Counterpart of restoreProcessProgressBar: the listener is detached so worker callbacks
        // stop reaching this instance.
        _processHandler = null;
        if (_opus != null)
            _opus.setOpusProcessListener(null);
    }

    public void activateOpusMailReader() {
        final OPUSMailReader mailReader = OPUSMailReader.getInstance();
        // doReadMails is called only when the reader is not already running, so repeated sends do
        // not call it again.
        if (!mailReader.isRun())
            mailReader.doReadMails();
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onResume calls this again, but showProcessProgress ignores a call while a dialog exists,
        // so only one dialog opens.
        restoreProcessProgressBar();

    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        closeProcessProgressBar();
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Builds and shows a dialog only when none exists, resetting the cancel flag, stored total and
     * throttle state; later calls leave the open dialog as it is. Back presses and outside touches
     * do not dismiss it; only its cancel button does, and that sets the flag reported by
     * isCanceled.
     */
    public final void showProcessProgress(final String fileName, final long fileSize) {
        if (_processProgressDialog == null) {
            _processProgressDialog = new ProgressDialog(this);
            _processProgressDialog.setTitle(String.format(__("Processing file %s"), fileName));
            _processProgressDialog.setCanceledOnTouchOutside(false);

            _processProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            _processProgressDialog.setOnCancelListener(this);
            _processProgressDialog.setCancelable(false);
            _processProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            _isProcessCanceled = true;
                            dialog.dismiss();
                        }
                    });

            _isProcessCanceled = false;
            _processProgressDialog.setMessage(__("Processing..."));
            _processFileSize = fileSize;
            // The total is cast to int because the dialog maximum is an int.
            _processProgressDialog.setMax((int) fileSize);
            _previousProgressPercent = 0;
            _previousProgressUpdateTime = System.currentTimeMillis();
            _processProgressDialog.setProgress(_previousProgressPercent);
            _processProgressDialog.show();
        }
    }

    public final void closeProcessProgress() {
        if (_processProgressDialog != null) {
            _processProgressDialog.dismiss();
            _processProgressDialog = null;
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        _isProcessCanceled = true;
    }

    @Override
    public void progressPercent(final long percent) {
        // The value is treated as a count against the total set by progressMax, not as a
        // percentage.
        progress(percent);
    }

    @Override
    public void progressText(final String text) {
        // text to show
        final Handler handler = _processHandler;
        if (handler != null) {
            final Message msg = Message.obtain(handler, 22, text);
            if (msg != null) {
                msg.sendToTarget();
            }
        }

    }

    @Override
    public void progressMax(final long max) {
        // string with size of file
        final Handler handler = _processHandler;
        if (handler != null) {
            // Sent as text because the handler parses msg.obj as a String.
            final Message msg = Message.obtain(handler, 32, "" + max);
            if (msg != null) {
                msg.sendToTarget();
            }
        }

    }

    @Override
    public boolean isCanceled() {
        return _isProcessCanceled;
    }

    /**
     * Converts the count to a whole percentage of _processFileSize: 500000 of 2000000 gives 25.
     * Message 2 goes out only when that percentage changes or more than 2000 ms have passed since
     * the last one. A zero total yields 0 percent, and the message carries the raw count rather
     * than the percentage.
     */
    public void progress(final long percent) {
        // Read once, so a pause on the main thread cannot clear it between the check and the use.
        final Handler handler = _processHandler;
        if (handler != null) {
            int i_percent = 0;
            if (_processFileSize > 0) {
                i_percent = (int) (percent * 100.0 / _processFileSize);
            }

            long currentTime = System.currentTimeMillis();
            if ((i_percent != _previousProgressPercent)
                    || (Math.abs(currentTime - _previousProgressUpdateTime) > 2000L)) {
                _previousProgressUpdateTime = currentTime;
                Log.d("opus", "percent:" + i_percent);
                _previousProgressPercent = i_percent;
                final Message msg = Message.obtain(handler, 2, "" + percent);
                if (msg != null) {
                    msg.sendToTarget();
                }
            }
        }
    }

    @Override
    public void closeActivity() {
        // Saves the form, closes the dialog and drops handler and worker. Because _opus is
        // cleared, the worker thread discards its result when the send returns.
        saveSettingsToIniFile();
        stopProcess();
        _processHandler = null;
        if (_opus != null)
            _opus.setOpusProcessListener(null);
        _opus = null;
    }

    public boolean saveSettingsToIniFile() {
        // Rebuilds the values from the widgets into a local object that shadows the field, so the
        // current run's settings stay untouched.
        OpusProcessSettings _settings = new OpusProcessSettings();

        EditText editEmail = (EditText) findViewById(R.id.editEmail);
        _settings.email = editEmail.getText().toString();

        Spinner spinAntennaID = (Spinner) findViewById(R.id.spinnerAntennaID);
        int polId = spinAntennaID.getSelectedItemPosition();
        String sAntennaId = "";
        if ((_antennaIds != null) && (polId >= 0) && (polId < _antennaIds.length)) {
            sAntennaId = _antennaIds[polId];
        }
        _settings.antennaID = sAntennaId;

        EditText editAntennaHeight = (EditText) findViewById(R.id.editAntennaHeight);
        _settings.antennaHeight = editAntennaHeight.getText().toString();
        _settings.isRapidStatic = true;

        EditText edit = (EditText) findViewById(R.id.editProjectId);
        _settings.projectID = edit.getText().toString();
        CheckBox rcb = (CheckBox) findViewById(R.id.chechRapid);
        _settings.isRapidStatic = rcb.isChecked();

        Spinner spinner = (Spinner) findViewById(R.id.spinnerOutFormat);
        final int format = spinner.getSelectedItemPosition();
        switch (format) {
            case 0:
                _settings.outformat = OpusProcessSettings.Format.STANDARD;
                break;
            case 1:
                _settings.outformat = OpusProcessSettings.Format.STANDARDXML;
                break;
            case 2:
                _settings.outformat = OpusProcessSettings.Format.EXTENDED;
                break;
        }

        int formatVal;
        if (_settings.outformat == OpusProcessSettings.Format.STANDARD) {
            formatVal = 0;
        } else if (_settings.outformat == OpusProcessSettings.Format.STANDARDXML) {
            formatVal = 1;
        } else {
            formatVal = 2;
        }

        int processModeVal;
        // processMode is not read from the form here, so the saved value comes from a new
        // OpusProcessSettings.
        if (_settings.processMode == OpusProcessSettings.ProcessMode.UNCHANGED) {
            processModeVal = 0;
        } else if (_settings.processMode == OpusProcessSettings.ProcessMode.STATIC) {
            processModeVal = 1;
        } else {
            processModeVal = 2;
        }


        // Writes one [OPUS] section with rapid as true or false and format and processMode as 0, 1
        // or 2.
        String fileContent = "[OPUS]\n" + "email=" + notNullString(_settings.email) +
                "\nantennaId=" + notNullString(_settings.antennaID) + "\nantennaHeight=" + notNullString(_settings.antennaHeight) +
                "\nprojectId=" + notNullString(_settings.projectID) + "\nrapid=" + _settings.isRapidStatic +
                "\nformat=" + formatVal + "\nprocessMode=" + processModeVal + "\n\n";

        IniFile iniFile = new IniFile();
        // The target path comes from formSettingsFileName.
        return iniFile.saveIniFile(formSettingsFileName(), fileContent);
    }

    /**
     * Reads each key with a fallback literal and pushes the values into the form; nothing is
     * stored in fields. An unparsable format keeps 0.
     */
    public void loadSettingsFromFile() {

        String email = "";
        String antennaId = "";
        String antennaHeight = "";
        String projectId = "";
        boolean rapid = true;
        int format = 0;

        IniFile iniFile = new IniFile();
        iniFile.readIniFile(formSettingsFileName());

        email = iniFile.extractIniValue("OPUS", "email", "opus.results@mail.example");
        antennaId = iniFile.extractIniValue("OPUS", "antennaId", "JAV_TRIUMPH-1R  NONE");
        antennaHeight = iniFile.extractIniValue("OPUS", "antennaHeight", "0.0");
        projectId = iniFile.extractIniValue("OPUS", "projectId", "");
        // Rapid is on when the stored value is "true" or "yes".
        String s_rapid = iniFile.extractIniValue("OPUS", "rapid", "yes");
        rapid = s_rapid.equals("yes") || s_rapid.equals("true");
        String s_format = iniFile.extractIniValue("OPUS", "format", "0");
        String s_processMode = iniFile.extractIniValue("OPUS", "processMode", "0");

        try {
            format = Integer.parseInt(s_format);
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }

        // the process mode is only validated, it is not applied to the UI
        try {
            Integer.parseInt(s_processMode);
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }

        EditText editEmail = (EditText) findViewById(R.id.editEmail);
        editEmail.setText(email);
        Spinner spinAntennaID = (Spinner) findViewById(R.id.spinnerAntennaID);
        SelectSpinnerItemByValue(spinAntennaID, antennaId);
        EditText editAntennaHeight = (EditText) findViewById(R.id.editAntennaHeight);
        editAntennaHeight.setText(antennaHeight);
        EditText edit = (EditText) findViewById(R.id.editProjectId);
        edit.setText(projectId);
        CheckBox rcb = (CheckBox) findViewById(R.id.chechRapid);
        rcb.setChecked(rapid);

        Spinner spinner = (Spinner) findViewById(R.id.spinnerOutFormat);
        // Only positions from 1 up to the spinner's count are applied. Position 0 is left as the
        // spinner's current choice, and out-of-range values are ignored.
        if ((format > 0) && (format < spinner.getCount())) {
            spinner.setSelection(format);
        }

    }

    /**
     * Selects the first position whose _antennaIds entry equals the value, walking as many
     * positions as the adapter holds. With no match or a null value, the selection is unchanged.
     */
    public void SelectSpinnerItemByValue(final Spinner spnr, final String value) {
        if (_antennaIds == null) {
            return;
        }

        final SpinnerAdapter adapter = spnr.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            if (_antennaIds[position].equals(value)) {
                spnr.setSelection(position);
                return;
            }
        }
    }

    /**
     * Null when there is no settings folder, otherwise OPUS.ini inside it.
     */
    public File formSettingsFileName() {
        File sf = FileFunctions.getSettingsFolder();
        if (sf == null) {
            return null;
        } else {
            return new File(sf, "OPUS.ini");
        }
    }

    /**
     * Keeps the text "null" out of the INI content, which plain string concatenation would
     * produce.
     */
    public String notNullString(String s) {
        if (s == null) {
            return "";
        } else {
            return s;
        }
    }

}
