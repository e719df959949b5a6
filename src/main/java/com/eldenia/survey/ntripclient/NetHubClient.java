/*
 * Opens a TCP socket to the NetHub address in the base receiver settings, optionally answers a
 * text login prompt, then relays bytes both ways between that socket and a ReceiverModel.
 * runNetHub runs this whole sequence on the caller's thread (connect, wait for the link,
 * loginNetHub, work, disconnect) and returns only when the session ends. Bytes read from the
 * socket go straight to the receiver through sendData. Bytes the receiver reports through
 * dataArrived are parked in _data under _data_mutex and written out on the next pass of the work
 * loop. Another thread ends a session through stopNetHub, which sets _cancel and watches
 * _connection_status.
 */
package com.eldenia.survey.ntripclient;

import android.util.Log;

import com.eldenia.communication.DeviceDataListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.LoggerToFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class NetHubClient implements DeviceDataListener {

    public enum ENtripStatus {
        ENS_DISCONNECTED,
        ENS_CONNECTION,
        ENS_CONNECTED
    }

    /**
     * Set to CONNECTION in runNetHub and CONNECTED in work, and back to DISCONNECTED when work
     * ends or disconnect runs; stopNetHub polls it from another thread.
     */
    public ENtripStatus _connection_status;
    /**
     * Last error text, written only through setError; runNetHub resets it to an empty string at
     * the start of each run.
     */
    public String _error;
    public String _error_mutex = new String("");
    /**
     * Lock shared by dataArrived and the work loop for _data; runNetHub swaps in a new object at
     * the start of each run.
     */
    public String _data_mutex = new String("");
    /**
     * Raised by stopNetHub and checked at the top of every pass of the work loop.
     */
    public boolean _cancel;
    public ServerSettings _settings;
    public MySocketClient _socket;
    public InputStream _in;
    public OutputStream _out;
    public ReceiverModel _receiver = null;
    public LoggerToFile _log;
    /**
     * Text received after the "Logged in" marker during login; work hands it to the receiver once
     * and then clears it.
     */
    public String _initialConnectionCommand;
    /**
     * Pending outgoing bytes; only the latest block is kept, so a second dataArrived before the
     * loop writes replaces the first.
     */
    public byte[] _data;

    /**
     * Only stores its arguments; no connection is opened until runNetHub is called.
     */
    public NetHubClient(ServerSettings Settings, ReceiverModel receiver){
        _settings = Settings;
        _receiver = receiver;
        _connection_status = ENtripStatus.ENS_DISCONNECTED;
    }

    /**
     * Returns false on missing settings, connect failure, no link within the wait, or failed
     * login; returns true once the relay loop has ended for any reason, including errors it
     * records through setError.
     */
    public boolean runNetHub() {

        String nethub_addr = "";
        int nethub_port = 0;
        // Clears the lock and the pending data so nothing queued in an earlier session is sent on
        // this one.
        _data_mutex = new String("");
        _data = null;
        if (_settings == null)
            return false;

        ServerSettings settings = _settings;
        _connection_status = ENtripStatus.ENS_CONNECTION;
        _cancel = false;
        _socket = new MySocketClient();
        setError("");
        ServerSettings.EProtocol protocol = settings._protocol;

        // Only the NETHUB_BASE protocol supplies an address; otherwise connect is called with the
        // empty address and port 0.
        if (protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE)
        {
            RCVSettings rcv = _settings._rcvbase._nethub;
            nethub_addr = rcv._address;
            nethub_port = rcv._port;
           }
        // An IOException stores its message in _error; an IllegalArgumentException is only
        // printed, and the socket is closed quietly.
        try {
            _socket.connect(nethub_addr, nethub_port);
        } catch (IOException e1) {
            setError(e1.getLocalizedMessage());
            _socket = null;
            return false;
        }
        catch (IllegalArgumentException e2)
        {
            e2.printStackTrace();
            try {
                _socket.disconnect();
            } catch (Exception e) {
            }
            _socket = null;
            return false;
        }

        _in = _socket.getInputStream();
        _out = _socket.getOutputStream();
        // Polls at 300 ms steps; cntr++ > 5 first holds when cntr is 6, so at most seven sleeps
        // (about 2.1 s) pass before giving up.
        int cntr = 0;
        while(!_socket.isConnected()) {
            sleepThreadForTime(300);
            if (cntr++ > 5)
                break;
        }
        if (!_socket.isConnected())
        {
            disconnect();
            return false;
        }

        // Only the NETHUB_BASE protocol performs the text login.
        if (protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE){
            if (!loginNetHub(_settings._rcvbase._nethub))
            {
                Log.d("NetHub", "NetHub login error");
                setError("NetHub Login Error");
                disconnect();
                return false;
            }
        }

        // work blocks for the whole session, and disconnect then tears down the socket whatever
        // made work stop.
        work();
        disconnect();

        return true;
    }

    /**
     * Returns true at once when rcv is null or _raw is set, so no login exchange takes place.
     * Otherwise it answers each "login:" and "Password:" prompt once. It succeeds on "Logged in"
     * and fails on "Login incorrect", a lost socket, an IOException, or a timeout.
     */
    public boolean loginNetHub(RCVSettings rcv) {

        if (_socket == null)
            return false;
        if (rcv == null || rcv._raw)
            return true;

        if (_out == null)
            return false;

        // Elapsed time is integer-divided to whole seconds, so the check fails only once 31000 ms
        // or more have passed.
        long tm = System.currentTimeMillis();
        // Collects all received text so a prompt split across two reads still matches.
        String nethub_data = "";
        _initialConnectionCommand = "";
        // Once-only flags: the accumulated text keeps holding the prompt, and without them the
        // credential would be resent on every later read.
        int cntrlogin = 0;
        int cntrpasswd = 0;
        do {
            if (_socket == null || !_socket.isConnected())
                return false;
            if (_in == null)
                return false;
            if (((System.currentTimeMillis() - tm) / 1000L) > 30)
                return false;
            boolean sleep = true;
            try {

                if (_in.available() > 0) {
                    byte[] buffer = new byte[_in.available()];
                    int bytes = read(buffer);

                    if (bytes > 0) {

                        sleep = false;
                        String data = new String(buffer, "UTF-8");

                        Log.d("NetHub", "NetHub login: " + data);

                        nethub_data += data;
                        // Keeps text from the marker; if a newline follows it, keeps from that
                        // newline on. Example: "Logged in\nABC" has the newline at index 9, so
                        // _initialConnectionCommand becomes "\nABC".
                        if (nethub_data.indexOf("Logged in") >= 0) {
                            nethub_data = nethub_data.substring(nethub_data.indexOf("Logged in"));
                            if (nethub_data.length() > 0 && nethub_data.indexOf("\n") > 0) {
                                nethub_data = nethub_data.substring(nethub_data.indexOf("\n"));
                                _initialConnectionCommand = nethub_data;
                            } else
                                _initialConnectionCommand = nethub_data;

                            Log.d("NetHub", "NetHub logined in");
                            return true;
                        }

                        // A rejection anywhere in the accumulated text ends the login with false.
                        if (nethub_data.indexOf("Login incorrect") >= 0) {
                            Log.d("NetHub", "NetHub login incorrect");
                            return false;
                        }

                        if (cntrlogin == 0 && nethub_data.indexOf("login:") >= 0) {
                            String login = rcv._login;
                            // An empty login still sends the bare newline, answering the prompt
                            // with nothing.
                            if (login.length() > 0)
                                write(login.getBytes());
                            write("\n".getBytes());
                            cntrlogin = 1;
                        }

                        if (cntrpasswd == 0 && nethub_data.indexOf("Password:") >= 0) {
                            String password = rcv._password;
                            if (password.length() > 0)
                                write(password.getBytes());
                            write("\n".getBytes());
                            cntrpasswd = 1;
                        }
                    }
                }
                // Sleeps only when nothing was read, so a burst of input is drained without delay.
                if (sleep)
                    sleepThreadForTime(300);

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } while (true);

    }

    /**
     * Each pass first forwards any available socket bytes to the receiver. If none arrived, it
     * sleeps 300 ms and checks the idle limit. It then writes any pending _data to the socket. The
     * loop stops on cancel, on loss of the socket or its input stream, on an IOException, or on an
     * error reply.
     */
    public void work(){

        _connection_status = ENtripStatus.ENS_CONNECTED;
        String data_str;
        ServerSettings.EProtocol protocol = _settings._protocol;
        char a_import = _settings._aimport;

        if (protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE) {
                // Registers for receiver data only under NETHUB_BASE; otherwise dataArrived is not
                // hooked up and nothing is sent upstream.
                _receiver.setDeviceDataListener(this);
                _data = null;
        }
        // Nulled after the send so a later call to work does not forward the leftover login text
        // again.
        if (_initialConnectionCommand != null && _initialConnectionCommand.length() > 0)
            _receiver.sendData(_initialConnectionCommand.getBytes(), null);
        _initialConnectionCommand = null;
        long last_commnunication_time = System.currentTimeMillis();
        Log.d("NetHub", "started");
        boolean first_answer = true;
        while(_socket != null && _socket.isConnected() && !_cancel && _in != null)
        {
        boolean sleep = true;
        try{
            if (_in.available() > 0)
            {

                byte[] buffer = new byte[_in.available()];
                int size = read(buffer);

                if (size > 0)
                {

                    data_str = new String(buffer);
                    // Only the first chunk is checked for a 401 reply or a "no RTK data" notice.
                    // Either one stores an error and ends the loop without forwarding that chunk.
                    // A clean first chunk clears first_answer, so later chunks skip these checks.
                    if (first_answer)
                    {

                        String data_lc_str = new String(buffer);

                        if (first_answer)
                        {
                            int k_parse = data_lc_str.indexOf("HTTP/1.0 401 Unauthorized");
                            if (k_parse != -1)
                            {
                                setError(data_str);
                                break;
                            }
                            k_parse = data_lc_str.indexOf("no RTK data available at current location");
                            if (k_parse != -1)
                            {
                                setError("Currently no RTK data available at current location.");
                                break;
                            }
                            first_answer = false;
                        }
                    }
                    // Every chunk goes raw to the receiver and restarts the idle timer.
                    _receiver.sendData(buffer, null);
                    Log.d("NetHub", "in=" + new String(buffer));
                    last_commnunication_time = System.currentTimeMillis();
                    sleep = false;
                }

            }
            if (sleep) {
                sleepThreadForTime(300);
                // 1000 * 60 * 5 = 300000 ms, so five minutes without traffic in either direction
                // ends the session. The check runs only on passes that read nothing.
                if (System.currentTimeMillis() - last_commnunication_time > 1000L * 60 * 5)
                    break;
            }
            // Writing and clearing under the lock means a dataArrived call waits until the socket
            // write is done, and cannot land between the write and the reset.
            synchronized (_data_mutex) {
                if (_data != null) {
                    Log.d("NetHub", "out=" + new String(_data));
                    write(_data);
                    _data = null;
                    last_commnunication_time = System.currentTimeMillis();
                }
            }

        }catch(IOException e)	{
            // The error message is kept, and the loop exit still runs the cleanup below.
            setError(e.getLocalizedMessage());
            e.printStackTrace();
            break;
        }
    }


        // Unregisters so the receiver stops handing data to a finished session.
        if (_receiver != null)
            _receiver.setDeviceDataListener(null);
        _connection_status = ENtripStatus.ENS_DISCONNECTED;
        Log.d("NetHub", "exited");
    }

    /**
     * Can run more than once. Clearing _in makes a running work loop fail its loop condition, and
     * a failure to close the socket is only printed.
     */
    public void disconnect() {

        if (_receiver != null)
            _receiver.setDeviceDataListener(null);
        _connection_status = ENtripStatus.ENS_DISCONNECTED;
        _in = null;
        _out = null;
        if(_socket != null)	{
            try {
                _socket.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        _socket = null;

    }

    /**
     * Raises _cancel while the status is CONNECTED and checks it every 300 ms, at most seven times
     * (about 2.1 s). It then calls disconnect regardless and always returns true. If the status is
     * not CONNECTED, for example during login, disconnect runs at once.
     */
    public boolean stopNetHub()
    {
        int count = 0;
        while (_connection_status == ENtripStatus.ENS_CONNECTED)
        {
            _cancel = true;
            try {
                TimeUnit.MILLISECONDS.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (count++ > 5)
                break;
        }
        disconnect();

        return true;
    }

    public ENtripStatus status() {

        return _connection_status;
    }

    /**
     * Interruption is printed and not rethrown, so the sleep just ends early.
     */
    public static void sleepThreadForTime(int milleseconds)
    {
        try {
            TimeUnit.MILLISECONDS.sleep(milleseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setError(String error)	{
        synchronized (_error_mutex) {
            _error = error;
        }
    }

    /**
     * Called with bytes bound for the server; they are stored and replace any block not yet
     * written.
     */
    @Override
    public void dataArrived(byte[] data) {

        synchronized (_data_mutex) {
            _data = data;
        }

    }

    /**
     * Sent-data notifications are ignored.
     */
    @Override
    public void dataSent(byte[] buffer, int pos, int len) {

    }

    /**
     * Returns -1 when disconnect has cleared the stream, the same as end of stream; callers act
     * only on results above zero.
     */
    public int read(byte[] buffer) throws IOException {

        if (_in == null)
            return -1;

        int rv = _in.read(buffer);
        if (rv > 0)
            log(buffer, rv, "<<");
        return rv;
    }

    /**
     * Drops the buffer silently when the output stream has been cleared; otherwise logs the whole
     * buffer length with ">>".
     */
    public void write(byte[] buffer) throws IOException {

        if (_out == null)
            return;

        _out.write(buffer);

        log(buffer, buffer.length , ">>");
    }


    /**
     * Replaces any running logger with one writing "nethub.log" in the log files folder; the
     * result is always true, since _log has just been assigned.
     */
    public boolean startLog() {

        if(_log != null)	{
            _log.stopLog();
            _log = null;
        }

        File logFile = new File(FileFunctions.getLogFilesFolder(), "nethub.log");
        _log = new LoggerToFile(logFile);
        _log.startLog();
        return _log != null;
    }

    public void stopLog() {
        if(_log != null)	{
            _log.stopLog();
            _log = null;
        }
    }

    /**
     * Returns false when no logger is active; otherwise returns the logger's own result.
     */
    public boolean log(byte[] buffer, int size, String sep) {
        if(_log != null) {
            return _log.log(buffer, size, sep);
        }
        return false;
    }
}
