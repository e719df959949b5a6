/*
 * Screen that hosts the reset fragment and reacts to receiver connection events. A successful
 * connection or a login error only shows a short toast, posted to the main looper. A connection
 * error closes the link through ReceiverModel.getInstance(), refreshes the options menu and opens
 * MainCommunicationActivity.
 */
package com.eldenia.update.reset;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.gui.MainCommunicationActivity;
import com.eldenia.update.R;
import com.eldenia.utils.JavadFragmentActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ResetActivity extends JavadFragmentActivity implements DeviceConnectionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes the reset layout resource to the base class's two-argument onCreate instead of
        // setting it here.
        super.onCreate(savedInstanceState, R.layout.activity_reset);
    }


    @Override
    public Fragment getFragment() {
        // A new ResetFragment is built on every call; this class keeps no instance.
        return new ResetFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void closeActivity() {
        super.closeActivity();
    }

    @Override
    public void connectedOK(BluetoothSocket s) {
        // The socket is not stored; both connectedOK overloads, Bluetooth and client socket, end
        // in the same toast.
        handleConnectedOK();
    }

    @Override
    public void connectedOK(MySocketClient s) {
        handleConnectedOK();
    }

    public void handleConnectedOK() {
        // Posting to a Handler on the main looper shows the toast on the UI thread even when this
        // is called from a worker thread.
        new Handler(this.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ResetActivity.this, __("Connected to receiver"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void connectedLoginError(final MySocketClient s, final String errorstr) {
        new Handler(this.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The error string is shown unchanged.
                Toast.makeText(ResetActivity.this, errorstr, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void connectedError(IOException e) {
        // Disconnects before refreshing the menu and launching the communication screen; unlike
        // the toast callbacks, this runs directly on the caller's thread.
        disconnectFromReceiver();
        invalidateOptionsMenu();

        Intent intent_comm = new Intent(ResetActivity.this, MainCommunicationActivity.class);
        // These extras mark the new screen's connection as not a base connection, with an empty
        // base name.
        intent_comm.putExtra("IsBaseConnection", false);
        intent_comm.putExtra("BaseConnectionName", "");
        startActivity(intent_comm);
    }

    @Override
    public void connectionPrompt(String prompt) {
    }

    @Override
    public void disconnected() {
        // A normal disconnect only rebuilds the options menu, with no toast and no navigation.
        invalidateOptionsMenu();
    }

    /**
     * Disconnects only when the model reports it is working, then polls isWorking up to three
     * times at 100 ms intervals, so the caller blocks for about 300 ms at most. An interrupt
     * during the sleep is printed and polling goes on. The ready-to-exit flag is cleared in every
     * case, even when nothing was connected.
     */
    public void disconnectFromReceiver() {
        ReceiverModel comm = ReceiverModel.getInstance();
        if (comm.isWorking()) {
            comm.disconnect(true);
            for (int i = 0; i < 3; i++) {
                try {
                    TimeUnit.MILLISECONDS.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!comm.isWorking())
                    break;
            }
        }
        comm.setReadyToExit(false);
    }
}
