/*
 * Discovers other running instances over Wi-Fi multicast. A send thread announces this device's
 * name to a fixed group and port every three seconds. A receive thread joins that group and passes
 * each sender's address and name to a callback. Both loops watch the static _isCanceled flag, so
 * one cancel stops every finder. A static multicast lock is acquired before either thread starts
 * and released when the receive socket is closed.
 */
package com.eldenia.exchange.network;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class NetworkFinder extends Thread {

    /**
     * Static, so true while any finder's receive thread runs; only that thread sets and clears it.
     */
    public static boolean _isRun = false;

    public static boolean _isCanceled = false;
    public InetAddress _group;
    public MulticastSocket _socket;

    /**
     * One lock for the whole process: EnableMulticast acquires it only when none is held, and
     * DisableMulticast releases and clears it, so repeated enables do not stack.
     */
    public static WifiManager.MulticastLock _multicastLock;

    public static void EnableMulticast(Context activity) {
        if (_multicastLock == null) {
            WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);

            _multicastLock = wifi.createMulticastLock("dataexchange");
            _multicastLock.acquire();
        }
    }

    public static void DisableMulticast() {
        if (_multicastLock != null) {

            _multicastLock.release();
            _multicastLock = null;
        }

    }

    public NetworkFinder(Context context) {
        try {
            // If the lookup fails, _group stays null and closeSocket skips leaveGroup.
            _group = InetAddress.getByName("239.1.1.234");
        } catch (UnknownHostException e) {
        }
    }

    /**
     * Run Thread to receive other Devices(other instance of the app) Address and Names.
     *
     * activate Multicast for Wifi.
     * start Thread
     * receive information about other Devices
     * end thread.
     */
    public void runReceiveThread(Context context, final FindDeviceInterface callback) {
        EnableMulticast(context);

        // Resetting here, before the thread starts, lets a finder start again after a cancel, and
        // it also clears a cancel pending for a send loop.
        _isCanceled = false;

        Thread receiveThread = new Thread() {

            public void run() {

                _isRun = true;

                try {
                    // The send thread targets this same port, so announcements from other devices
                    // arrive here.
                    _socket = new MulticastSocket(7234);
                    _socket.joinGroup(_group);

                    while (!_isCanceled) {
                        // Datagrams longer than 256 bytes are cut to the buffer; getLength bounds
                        // the name to the bytes actually kept.
                        byte[] buffer = new byte[256];
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

                        _socket.receive(packet);

                        InetAddress sourceAddress = packet.getAddress();

                        String deviceName = new String(packet.getData(), 0, packet.getLength());

                        // A datagram whose text is exactly end stops receiving without setting the
                        // cancel flag.
                        if ("end".equals(deviceName)) {
                            break;
                        }
                        if (callback != null) {

                            callback.deviceIPAndNameFound(sourceAddress, deviceName);
                        }
                    }
                } catch (IOException msgReceivedEx) {
                    System.out.println(msgReceivedEx.toString());
                } finally {
                    // Runs after cancel, error or end; closing also releases the shared multicast
                    // lock.
                    closeSocket();
                    _isRun = false;
                }
            }
        };

        receiveThread.start();
    }


    /**
     * send the name of the device to other Devices.
     *
     * start Thread to send deviceName
     */
    public void runSendThread(Context context, final String deviceName) {
        EnableMulticast(context);

        Thread sendThread = new Thread() {

            @Override
            public void run() {
                // Opens a new socket for each announcement and closes it in finally. Any send
                // error or interrupt ends the loop; otherwise it repeats every 3000 ms until
                // canceled.
                while (!_isCanceled) {
                    DatagramSocket socket = null;
                    try {
                        socket = new DatagramSocket();

                        byte[] data = deviceName.getBytes();
                        DatagramPacket packet = new DatagramPacket(data, data.length, _group, 7234);
                        socket.send(packet);
                    } catch (SocketException msgSendEx) {
                        break;
                    } catch (IOException msgSendEx) {
                        break;
                    } finally {
                        if (socket != null) {
                            socket.close();
                        }
                    }

                    try {
                        Thread.sleep(3000); // milliseconds
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        };
        sendThread.start();
    }

    /**
     * If leaving the group fails, the socket is still closed and cleared in finally.
     */
    public void closeSocket() {
        if (_socket != null) {
            try {
                if (_group != null) {
                    _socket.leaveGroup(_group);
                }
            } catch (IOException e) {
            } finally {
                _socket.close();
                _socket = null;
            }
        }
        DisableMulticast();
    }


    /**
     * cancel socket and close them.
     */
    public void cancel() {
        // Setting the flag first stops both loops at their next check; closing the socket makes a
        // blocked receive throw, so the receive thread ends at once.
        _isCanceled = true;
        closeSocket();
    }
}
