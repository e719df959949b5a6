/*
 * Shows and edits the receiver's LAN settings. Each resume opens a spinner dialog, reads
 * LANSettings from ReceiverModel on a worker thread, and posts back through _h to fill the
 * controls and close the dialog. The Apply button copies the controls into _lan and sends them to
 * the receiver, then turns WiFi off and resets the receiver. On success it returns RESULT_OK with
 * the launching intent and goes back; otherwise it shows the error in a toast. onSaveInstanceState
 * clears _h, so a read that finishes later is dropped rather than applied.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.eldenia.communication.LANSettings;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;

public class ConfigureLANActivity extends JavadActivity {
    /**
     * Created on the UI thread by readFromReceiver; while it is null, results from the background
     * read are thrown away.
     */
    public Handler _h;
    /**
     * At most one dialog exists at a time; null means none is shown.
     */
    public ProgressDialog _progressDialog = null;

    /**
     * Starts as a default object, so Apply pressed before the first read completes still has an
     * object to fill. The worker thread replaces it.
     */
    public LANSettings _lan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_configure_lan2);
        _lan = new LANSettings();
        Button b = findViewById(R.id.buttonApply);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String error = saveSettings();
                if (error.length() == 0) {
                    Intent returnIntent = getIntent();
                    setResult(RESULT_OK, returnIntent);
                    onBackPressed();
                } else
                    Toast.makeText(ConfigureLANActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void closeActivity() { // Intentionally does nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        readFromReceiver();
    }

    public final void showUpdateProgress() {
        // The dialog is skipped when the activity is finishing or destroyed. Before API 17, where
        // isDestroyed does not exist, the short-circuit skips it every time.
        boolean mIsActivityStopped = isFinishing() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || isDestroyed();
        if (_progressDialog == null && !mIsActivityStopped) {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage(__("Reading setting..."));
            _progressDialog.show();
        }
    }

    public final void closeUpdateProgress() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Closing the dialog and dropping the handler keeps a late read from touching controls
        // during a state save.
        closeUpdateProgress();
        _h = null;
        super.onSaveInstanceState(outState);
    }

    public void readFromReceiver() {
        showUpdateProgress();

        // Created on the calling UI thread, so the runnables posted to it run there.
        _h = new Handler();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                ReceiverModel r = ReceiverModel.getInstance();
                _lan = r.getLANSettings();
                // Reading _h once into a local keeps the null check and the post on the same
                // object, even if onSaveInstanceState clears the field in between.
                Handler handler = _h;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateSettings();
                            closeUpdateProgress();
                        }
                    });
                }
            }
        })).start();
    }

    public void updateSettings() {
        Spinner sp = findViewById(R.id.spinnerDHCP);
        // DHCP modes map to positions 0 off, 1 client and 2 server, the inverse of saveSettings.
        // Any other value leaves the spinner as it was.
        if (_lan.dhcp == LANSettings.DHCP.OFF)
            sp.setSelection(0);
        else if (_lan.dhcp == LANSettings.DHCP.CLIENT)
            sp.setSelection(1);
        else if (_lan.dhcp == LANSettings.DHCP.SERVER)
            sp.setSelection(2);
        EditText e = findViewById(R.id.editIP);
        e.setText(_lan.IP);

        e = findViewById(R.id.editMask);
        e.setText(_lan.Mask);

        e = findViewById(R.id.editGateway);
        e.setText(_lan.Gateway);
    }

    public String saveSettings() {
        ReceiverModel r = ReceiverModel.getInstance();
        Spinner sp = findViewById(R.id.spinnerDHCP);
        switch (sp.getSelectedItemPosition()) {
            case 0:
            default:
                _lan.dhcp = LANSettings.DHCP.OFF;
                break;
            case 1:
                _lan.dhcp = LANSettings.DHCP.CLIENT;
                break;
            case 2:
                _lan.dhcp = LANSettings.DHCP.SERVER;
                break;
        }
        EditText e;
        e = findViewById(R.id.editIP);
        _lan.IP = e.getText().toString();

        e = findViewById(R.id.editMask);
        _lan.Mask = e.getText().toString();

        e = findViewById(R.id.editGateway);
        _lan.Gateway = e.getText().toString();

        // If the receiver rejects the settings, the method returns before WiFi is switched off or
        // the receiver is reset.
        if (r.setLANSettings(_lan) == false)
            return __("Can't setup LAN parameters");
        r.setWiFiMode("off");
        r.resetReceiver();
        return "";
    }
}
