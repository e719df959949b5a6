/*
 * Serves receiver correction data to network clients on up to two TCP listening ports: one
 * requires a telnet-style login and the other is open. runRCVServer opens the listeners and asks
 * the receiver to start wrapped corrections. It then runs an accept-and-stream loop for each
 * enabled port, the TCP one on a worker thread and the TCPO one on the caller, and blocks until
 * both end. In each loop, getCorrections pulls messages from the receiver into a shared staging
 * list and copies them into the queue of every port that has a client; the loop then writes that
 * queue out and clears it. stopRCVServer raises the cancel flag and closes the listeners to end
 * the loops.
 */
package com.eldenia.survey.ntripclient;

import android.util.Log;

import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_WR;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.LoggerToFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class RCVServer {
    public enum ERCVServerStatus {
        ERS_DISCONNECTED,
        ERS_CONNECTION,
        ERS_CONNECTED
    }

    /**
     * NetHubConnection goes through login in work, just like TCPConnection.
     */
    public enum ESocketType {
        TCPConnection,
        TCPOConnection,
        NetHubConnection,
    }

    public ServerSettings _settings;
    public ReceiverModel _receiver;
    public ReceiverInfo _receiverInfo;
    /**
     * Staging list that the receiver fills in getCorrections; it is emptied there once its
     * contents are copied to the per-port queues.
     */
    public ArrayList<ReceiverMessage_WR> _corrections;
    /**
     * Set by stopRCVServer and read by both serving threads; being volatile lets each loop see the
     * change without locking.
     */
    public volatile boolean _cancel;
    /**
     * Shared by both port loops, so it reflects whichever loop changed it last.
     */
    public ERCVServerStatus _connection_status;

    /**
     * True only while a TCP client has passed login and is being streamed to; getCorrections feeds
     * _tcp_corrections only while this is set.
     */
    public boolean _hasTCPConnection;
    public ServerSocket _serverSocketTCP;
    /**
     * Messages waiting to be written to the TCP client; work drains it while holding the object
     * lock.
     */
    public ArrayList<ReceiverMessage_WR> _tcp_corrections;

    /**
     * True only while a TCPO client is being streamed to; getCorrections feeds _tcpo_corrections
     * only while this is set.
     */
    public boolean _hasTCPOConnection;
    public ServerSocket _serverSocketTCPO;
    public ArrayList<ReceiverMessage_WR> _tcpo_corrections;

    //used for loging
    public LoggerToFile _log;

    /**
     * Sockets stay null until runRCVServer calls createSockets, and _cancel and the queues are
     * also set up there rather than here.
     */
    public RCVServer(ServerSettings settings, ReceiverModel receiver) {
        _settings = settings;
        _receiver = receiver;
        _connection_status = ERCVServerStatus.ERS_DISCONNECTED;

        _serverSocketTCP = null;
        _serverSocketTCPO = null;
    }

    
    /**
     * Blocks until every enabled port's loop has ended, because the TCPO loop runs on the calling
     * thread and the TCP thread is joined afterwards. It returns false only when settings are
     * null. A port whose listener failed to open keeps a null socket, and work returns at once for
     * it.
     */
    public boolean runRCVServer() {
        _connection_status = ERCVServerStatus.ERS_CONNECTION;
        createSockets();

        _cancel = false;
        _hasTCPConnection = false;
        _hasTCPOConnection = false;
        _corrections = new ArrayList<ReceiverMessage_WR>();
        _tcp_corrections = new ArrayList<ReceiverMessage_WR>();
        _tcpo_corrections = new ArrayList<ReceiverMessage_WR>();

        if (_settings == null)
            return false;

        if (_settings._rcvbase._tcp_on || _settings._rcvbase._tcpo_on)
            startCorrections();

        // The TCP port is served on its own thread, so both ports take clients at the same time.
        Thread tcpThread = null;
        if (_settings._rcvbase._tcp_on) {
            // Copied to a final local so the anonymous Runnable can capture it.
            final ServerSocket serverSocketTCP = _serverSocketTCP;
            tcpThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    work(serverSocketTCP, _tcp_corrections, ESocketType.TCPConnection);
                }
            });
            tcpThread.start();
        }

        if (_settings._rcvbase._tcpo_on)
            work(_serverSocketTCPO, _tcpo_corrections, ESocketType.TCPOConnection);

        if (tcpThread != null)
            try {
                tcpThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        if (_settings._rcvbase._tcp_on || _settings._rcvbase._tcpo_on)
            stopCorrections();

        closeSockets();

        return true;
    }

    /**
     * Opens a listener on each enabled port with a 10000 ms accept timeout, so accept in work
     * wakes every 10 s to recheck _cancel. Returns true when either listener failed to open, and
     * false when both succeeded or settings are null.
     */
    public boolean createSockets() {
        if (_settings == null)
            return false;

        boolean isTCPSocketError = false;
        boolean isTCPOSocketError = false;

        if (_settings._rcvbase._tcp_on) {
            try {
                _serverSocketTCP = new ServerSocket(_settings._rcvbase._tcp_port);
                _serverSocketTCP.setSoTimeout(10000);

            } catch (IOException e) {
                e.printStackTrace();
                isTCPSocketError = true;
            }
        }

        if (_settings._rcvbase._tcpo_on) {
            try {
                _serverSocketTCPO = new ServerSocket(_settings._rcvbase._tcpo_port);
                _serverSocketTCPO.setSoTimeout(10000);

            } catch (IOException e) {
                e.printStackTrace();
                isTCPOSocketError = true;
            }
        }

        return isTCPSocketError || isTCPOSocketError;
    }

    /**
     * Takes the first non-empty name in the TCP corrections list. If TCPO is on and its list has
     * one, TCPO's first non-empty name replaces it, so TCPO's entry wins when both ports are
     * enabled: TCP {"", "a"} with TCPO {"b"} gives "b". Returns false when no name is found.
     */
    public boolean startCorrections() {
        if (_receiver == null)
            return false;

        // Cached here so login can put the model, id, board and firmware in its banner.
        _receiverInfo = _receiver.getReceiverInfo();

        if (_settings == null)
            return false;

        String corrections_port = "";
        if (_settings._rcvbase._tcp_on) {
            for (String c : _settings._rcvbase._tcp_corrections) {
                if (c != null && c.length() > 0) {
                    corrections_port = c;
                    break;
                }
            }
        }

        if (_settings._rcvbase._tcpo_on) {
            for (String c : _settings._rcvbase._tcpo_corrections) {
                if (c != null && c.length() > 0) {
                    corrections_port = c;
                    break;
                }
            }
        }

        if (corrections_port.length() > 0)
            return _receiver.emWrappedCorrections(corrections_port);
        else
            return false;
    }

    public boolean stopCorrections()  {
        if (_receiver == null)
            return false;

        return _receiver.dmWrappedCorrections();
    }

    /**
     * Accept-and-stream loop for one listener; it runs until _cancel is set, the socket is null,
     * or accept fails with an error other than a timeout. Each client is served until
     * getCorrections returns false, cancel is set, or a write fails. The client socket is then
     * closed in finally and the loop goes back to accept.
     */
    public boolean work(ServerSocket serverSocket, ArrayList<ReceiverMessage_WR> correctionsArray, ESocketType socketType) {
        for (;;) {
            if (serverSocket == null || _cancel)
                break;

            Socket server = null;
            try {
                _connection_status = ERCVServerStatus.ERS_CONNECTION;
                if (socketType == ESocketType.TCPConnection)
                    _hasTCPConnection = false;
                else if (socketType == ESocketType.TCPOConnection)
                    _hasTCPOConnection = false;

                Log.d("JAVAD", "Waiting for client on port " + serverSocket.getLocalPort() + "...");

                // Times out after 10 s (set in createSockets); the SocketTimeoutException handler
                // then loops back to recheck _cancel.
                server = serverSocket.accept();
                Log.d("JAVAD", "Just connected to " + server.getRemoteSocketAddress());

                DataOutputStream out = new DataOutputStream(server.getOutputStream());
                DataInputStream in = new DataInputStream(server.getInputStream());

                // Only TCPConnection and NetHubConnection clients must log in; TCPO clients are
                // accepted as soon as they connect.
                boolean isConnectedOK = socketType != ESocketType.TCPConnection && socketType != ESocketType.NetHubConnection? true: login(in, out);

                if (isConnectedOK) {
                    _connection_status = ERCVServerStatus.ERS_CONNECTED;
                    if (socketType == ESocketType.TCPConnection)
                        _hasTCPConnection = true;
                    else if (socketType == ESocketType.TCPOConnection)
                        _hasTCPOConnection = true;

                    // getCorrections is what fills correctionsArray, and it returns false when the
                    // receiver is missing or not working, which ends this client's session.
                    while (!_cancel && !serverSocket.isClosed() && getCorrections()) {
                        if (correctionsArray.size() > 0) {
                            // Holding the object lock while draining stops getCorrections, which
                            // is also synchronized on this, from adding to this queue from the
                            // other thread mid-iteration.
                            synchronized (this) {
                                for (ReceiverMessage_WR jm : correctionsArray) {
                                    if (_cancel || serverSocket.isClosed())
                                        break;
                                    // For a 20-byte message this writes the 13 bytes at offsets 6
                                    // through 18; messages of 7 bytes or fewer are skipped.
                                    if (jm.data != null && jm.data.length > 7) {
                                        // payload without the first 6 bytes and the last byte
                                        out.write(jm.data, 6, jm.data.length - 7);
                                    }
                                }

                                correctionsArray.clear();
                            }
                        } else {
                            if (_cancel || serverSocket.isClosed())
                                break;

                            sleepThreadForTime(200);
                        }
                    }
                }
                else {
                    // After a failed login the client is dropped in finally, and this pause delays
                    // the next accept.
                    sleepThreadForTime(1000);
                }
            } catch (SocketTimeoutException s) {
                continue;
            } catch (IOException e) {
                e.printStackTrace();
                // A null server means accept itself failed, for example because closeSockets
                // closed the listener, so the loop ends; an I/O error on an accepted client only
                // drops that client.
                if (server == null)
                    break;
            } finally {
                if (server != null)
                    try {
                        server.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

        // Leaves the shared status at ERS_CONNECTION; closeSockets is what sets ERS_DISCONNECTED.
        _connection_status = ERCVServerStatus.ERS_CONNECTION;
        if (socketType == ESocketType.TCPConnection)
            _hasTCPConnection = false;
        else if (socketType == ESocketType.TCPOConnection)
            _hasTCPOConnection = false;
        return true;
    }

    /**
     * Sends a telnet-like banner, then gives the client two login/password rounds (i = 1 and 2).
     * The login name is read but not compared: only the password is checked against _tcp_password,
     * and a null configured password accepts anything. A password read as null at end of stream
     * never equals a set password, so that round fails.
     */
    public boolean login(DataInputStream in, DataOutputStream out) {
        boolean isConnectedOK = false;
        try {
            String Model = _receiverInfo != null ? _receiverInfo.Model : "";
            String Id = _receiverInfo != null ? _receiverInfo.Id : "";
            String Board = _receiverInfo != null ? _receiverInfo.Board : "";
            String FW = _receiverInfo != null ? _receiverInfo.FW : "";

            String strServer = "Connected to " + EthernetEnumerator.getIpAddress() +
                    "\nEscape character is '^]'\n" +
                    "# " + Model + " receiver ready\n" +
                    "# /par/rcv={id=" + Id + ",ver={main=\"" + FW + "\",board=" + Board + "}}";
            out.writeBytes(strServer);

            isConnectedOK = true;
            for (int i = 1; i < 3; ++i) {
                out.writeBytes("\nlogin: ");
                String answer = readLine(in);
                Log.d("JAVAD", "login:" + answer);

                out.writeBytes("\nPassword: ");
                String password = readLine(in);
                Log.d("JAVAD", "Password:" + answer);

                String settingsPassword = _settings != null ? _settings._rcvbase._tcp_password : null;

                if (settingsPassword != null && !settingsPassword.equals(password)) {
                    isConnectedOK = false;
                    out.writeBytes("\nLogin incorrect.");
                } else {
                    isConnectedOK = true;
                    break;
                }
            }

            Log.d("JAVAD", "isConnectedOK=" + isConnectedOK);

        } catch (IOException e) {
            e.printStackTrace();
            isConnectedOK = false;
        }

        return isConnectedOK;
    }

    /**
     * Called by both serving loops. The first caller takes everything the receiver has buffered
     * and copies it into the queue of every port that has a client, so both clients get the same
     * messages, while ports without a client get nothing. The result is what getAllCorrections
     * reports, not whether any message arrived.
     */
    public synchronized boolean getCorrections() {
        if (_corrections == null)
            _corrections = new ArrayList<ReceiverMessage_WR>();

        if (_receiver == null || !_receiver.isWorking())
            return false;

        boolean isConnected = _receiver.getAllCorrections(_corrections);

        if (_corrections.size() > 0) {
            if (_hasTCPConnection && _tcp_corrections != null)
                _tcp_corrections.addAll(_corrections);
            if (_hasTCPOConnection && _tcpo_corrections != null)
                _tcpo_corrections.addAll(_corrections);
            _corrections.clear();
        }

        return isConnected;
    }

    /**
     * Reads one byte at a time up to a line feed, casts each byte to a char, and removes every
     * carriage return, so the bytes of "abc\r\n" give "abc". At end of stream it returns the
     * partial line, or null if nothing was read.
     */
    public String readLine(DataInputStream in) throws  IOException {
        StringBuilder sb = new StringBuilder(80);

        for (;;) {
            int n = in.read();
            if (n == -1)
                break;
            if (n == 0x0a) {
                return sb.toString().replace("\r", "");
            } else {
                sb.append((char)n);
            }
        }

        return sb.length() == 0? null: sb.toString().replace("\r", "");
    }

    /**
     * Closing a listener makes a pending accept in work throw, which ends that loop. A second call
     * finds null fields and only resets the status.
     */
    public void closeSockets() {
        _connection_status = ERCVServerStatus.ERS_DISCONNECTED;

        if(_serverSocketTCP != null)
            try {
                _serverSocketTCP.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        _serverSocketTCP = null;

        if(_serverSocketTCPO != null)
            try {
                _serverSocketTCPO.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        _serverSocketTCPO = null;
    }

    /**
     * While a client is connected, this sets _cancel and polls every 300 ms, giving up after seven
     * polls (about 2.1 s, with nn running 0 to 6) before closing the listeners. If no client is
     * connected, _cancel is not set and the loops end only through the closed listeners.
     */
    public boolean stopRCVServer() {
        int nn = 0;
        while (_connection_status == ERCVServerStatus.ERS_CONNECTED) {
            _cancel = true;
            sleepThreadForTime(300);

            if (nn++ > 5)
                break;
        }

        closeSockets();

        return true;
    }

    public ERCVServerStatus status() {
        // A client on either port counts, while the other port may still be waiting for one.
        return _hasTCPConnection || _hasTCPOConnection ? ERCVServerStatus.ERS_CONNECTED : _connection_status;
    }

    /**
     * An interruption is caught and printed, so the sleep can end early and the thread's interrupt
     * status stays cleared.
     */
    public static void sleepThreadForTime(int milleseconds) {
        try {
            TimeUnit.MILLISECONDS.sleep(milleseconds);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    //================================================================
    //Logging
    public boolean startLog() {
        // Any existing logger is stopped first so only one is open, and the new one writes
        // rcvserver.log in the log files folder. The result is always true because _log was just
        // assigned.
        if (_log != null) {
            _log.stopLog();
            _log = null;
        }

        File logFile = new File(FileFunctions.getLogFilesFolder(), "rcvserver.log");
        _log = new LoggerToFile(logFile);
        _log.startLog();

        return _log != null;
    }

    public void stopLog() {
        if (_log != null) {
            _log.stopLog();
            _log = null;
        }
    }
}
