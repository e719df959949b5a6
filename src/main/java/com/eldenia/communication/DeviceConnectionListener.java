/*
 * Callbacks for the outcome of a connection attempt: progress prompts, success on a socket client
 * or a Bluetooth socket, login or I/O errors, and disconnection.
 */
package com.eldenia.communication;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

public interface DeviceConnectionListener {

    public void connectionPrompt(String message);

    public void connectedLoginError(MySocketClient msc, String message);

    public void connectedOK(MySocketClient msc);

    public void disconnected();

    public void connectedOK(BluetoothSocket socket);

    public void connectedError(IOException e);
}
