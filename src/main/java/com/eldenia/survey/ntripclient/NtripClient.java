/*
 * Streams GNSS correction data from a network caster into a connected receiver over a TCP socket.
 * runNtrip opens the socket and waits for it to connect. It then logs in with an NTRIP GET request
 * or an RCV login/password dialog and blocks in work, which copies each received chunk to the
 * receiver and, when enabled, sends a GGA position sentence upstream; disconnect then releases
 * everything. Another thread may call stopNtrip to set the cancel flag, and device data pushed
 * through dataArrived is forwarded to the socket by the work loop under a shared lock. The static
 * readSourceTable path separately saves a caster's source table to a file, and read and write
 * count every byte in the Statistic object.
 */
package com.eldenia.survey.ntripclient;

import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.eldenia.communication.DeviceDataListener;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.R;
import com.eldenia.survey.ntripclient.ServerSettings.EProtocol;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.LoggerToFile;
import com.eldenia.utils.SurveyDebug;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Implements the device data listener so raw receiver output can be forwarded upstream; work
 * registers it only for a hub base, and disconnect removes it.
 */
public class NtripClient implements DeviceDataListener {
    public ReceiverModel _receiver;
    public ServerSettings _settings;
    /**
     * Written by runNtrip, work and disconnect on the worker thread and read by stopNtrip and
     * status from other threads, hence volatile.
     */
    public volatile ENtripStatus _connection_status;
    public MySocketClient _socket;
    /**
     * Volatile because disconnect may null it from another thread while the worker loops; read and
     * work copy it into a local before use.
     */
    public volatile InputStream _in;
    public OutputStream _out;
    /**
     * Most recent device chunk waiting to be sent upstream; set by dataArrived, written and
     * cleared by work, both under _data_mutex. A chunk not yet written is replaced by the next
     * arrival.
     */
    public byte [] _data;
    public Statistic _statistic;

    /**
     * Distinct String objects used only as lock monitors; new String keeps them separate from any
     * interned literal.
     */
    public String _error_mutex = new String("");
    public String _data_mutex = new String("");
    /**
     * Last error text, guarded by _error_mutex; runNtrip resets it to an empty string at the start
     * of each session.
     */
    public String _error;
    /**
     * Set by loginRCV when the server greeting contains the hub banner; work uses it to decide
     * whether to forward device data.
     */
    public boolean _isNetHub = false;
    /**
     * Polled by the work loop on every pass; stopNtrip sets it to ask the loop to exit.
     */
    public volatile boolean _cancel;
    public long _endWorkingTime;//if 0 - do work without time restriction

    /**
     * The constructor starts in ENS_DISCONNECTED; runNtrip moves to ENS_CONNECTION, work to
     * ENS_CONNECTED, and the end of work or disconnect back to ENS_DISCONNECTED.
     */
    public static enum ENtripStatus
    {
        /** In this status NTRIP client was earlier connected to the caster and disconnected. */
        ENS_DISCONNECTED,
        /** In this status NTRIP client connects to the caster. */
        ENS_CONNECTION,
        /** In this status NTRIP client connected to the caster. */
        ENS_CONNECTED
    }

    /**
     * Optional traffic log; while null, read and write skip logging.
     */
    public LoggerToFile _log = null;
    /**
     * Used to post toasts to the UI thread; may be null, in which case no toast is shown.
     */
    public Handler _handler;

    //***************************** STATIC ***************************************

    public static File getSourceTableFileName(String IPAddress, int IPPort)
    {
        // The cache name is built from host and port, e.g. host "h" and port 2101 give
        // "h_2101.sourcetable" inside the correction sources folder.
        File folder = FileFunctions.getCorrectionSourcesFolder();
        String fname = IPAddress + "_" + IPPort + ".sourcetable";
        return new File(folder, fname);
    }

    /**
     * Downloads a caster's source table into fileToSave and returns true only when the
     * ENDSOURCETABLE marker arrived within 60 s. The raw bytes go to the file unchanged; decoded
     * text is used only to search for the marker. Once connect succeeds, the socket is always
     * disconnected and the file closed before returning.
     */
    public static boolean readSourceTable(File fileToSave, String IPAddress, int IPPort, String login, String pass,
                                          IsCancelListener onCancelListener)
    {
        if (fileToSave == null)
            return false;
        // Any old copy is removed first; if the connection then fails, false is returned and no
        // new file is written.
        if (fileToSave.exists())
            fileToSave.delete();
        //***************************** Connection *********************************
        MySocketClient socket = new MySocketClient();
        // A connection failure returns false before any file is created.
        try {
            socket.connect(IPAddress, IPPort);
        }
        catch (IOException connectException)
        {
            return false;
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            return false;
        }

        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        boolean cancel = false;
        //******************** Waiting until device is connected.*****************
        int attempt = 0;
        // Polls up to seven times at 300 ms, about 2.1 s, for the socket to report connected; a
        // cancel request stops the wait and skips the download.
        while(!socket.isConnected())
        {
            if (onCancelListener != null)
            {
                if (onCancelListener.isCanceled())
                {
                    cancel = true;
                    break;
                }
            }
            sleepThreadForTime(300);
            attempt++;
            if (attempt > 6)
                break;
        }
        //******************** Reading sourcetable. ******************************
        BufferedOutputStream bo = null;
        // If the file cannot be opened, bo stays null: the request is still sent, but nothing is
        // read and the result stays false.
        try {
            bo = new BufferedOutputStream(new FileOutputStream(fileToSave));
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean result = false;
        if (socket.isConnected() && !cancel)
        {
            // sendGET only reports whether the request was written; the real outcome is whether
            // the marker arrives.
            result = sendGET(out, login, pass);
            if (result)
            {
                result = false;//reset result value.
                if (bo != null)
                {
                    long startReadingTime = System.currentTimeMillis();
                    String tail = "";
                    // Reads until the socket drops, cancel is requested, or more than 60 s have
                    // passed since reading began; a timeout leaves result false.
                    while (socket.isConnected() && (onCancelListener != null ? !onCancelListener.isCanceled() : true) &&
                            in != null && (System.currentTimeMillis() - startReadingTime) / 1000 <= 60)
                    {
                        try {
                            byte[] bt;
                            boolean dataReady = false;
                            // available() sizes the buffer so read does not block; with nothing
                            // pending, the loop sleeps 300 ms instead.
                            if (in.available() > 0)
                            {
                                bt = new byte[in.available()];
                                if (in.read(bt) > 0)
                                {
                                    bo.write(bt);
                                    dataReady = true;
                                    String str1 = new String(bt, "UTF-8");
                                    // Three replacement characters in a row suggest the bytes were
                                    // not UTF-8, so they are decoded again with the platform
                                    // charset, and if four still appear, with cp1251; only the
                                    // marker search uses this text.
                                    if (str1.indexOf("\uFFFD\uFFFD\uFFFD") != -1) {
                                        Charset defaultCharset = Charset.defaultCharset();
                                        str1 = new String(bt, defaultCharset);
                                    }
                                    if (str1.indexOf("\uFFFD\uFFFD\uFFFD\uFFFD") != -1)
                                        str1 = new String(bt, "cp1251");
                                    String joined = tail + str1;
                                    if (joined.indexOf("ENDSOURCETABLE") >= 0)
                                    {
                                        result = true;
                                        break;
                                    }
                                    // Keeps the last 13 characters so a 14-character
                                    // ENDSOURCETABLE split across two reads is still found, e.g. a
                                    // chunk ending "ENDSOURC" followed by "ETABLE\r\n" joins to
                                    // contain the marker.
                                    tail = joined.substring(Math.max(0, joined.length() - 13));
                                }
                            }
                            if (!dataReady)
                                sleepThreadForTime(300);
                        }
                        catch (IOException connectException)
                        {
                            connectException.printStackTrace();
                            result = false;
                            break;
                        }
                    }
                }
            }
        }
        // Runs on every path past the connect, including cancel and timeout.
        try {
            socket.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bo != null)
        {
            try {
                bo.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A close failure also fails the result, since the file may be incomplete.
                result = false;
            }
        }
        return result;
    }

    /**
     * Writes a plain HTTP/1.0 GET for the caster root, which NTRIP casters answer with their
     * source table. Basic authorization is added only when both login and password are non-empty,
     * as base64 of "login:password" without line breaks. Returns false only when the write throws.
     */
    public static boolean sendGET(OutputStream out, String login, String password)
    {
        String s = "GET / HTTP/1.0\r\n" + "User-Agent: NTRIP JMTAndroidClient/1.3\r\n";
        if (login != null && login.length() > 0 && password != null && password.length() > 0)
            s += "Authorization: Basic " +
                    Base64.encodeToString((login + ":" + password).getBytes(), Base64.NO_WRAP) + "\r\n";
        s += "Accept: */*\r\n" + "Connection: close \r\n\r\n";
        byte[] b = s.getBytes();
        try {
            out.write(b);
            return true;
        }
        catch (IOException connectException)
        {
            connectException.printStackTrace();
        }
        return false;
    }

    /**
     * Interruption is printed and swallowed, so the caller carries on after a possibly shorter
     * sleep.
     */
    public static void sleepThreadForTime(int milleseconds)
    {
        try {
            TimeUnit.MILLISECONDS.sleep(milleseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public Statistic getStatistic(){
        return _statistic;
    }

    /**
     * Absolute time in System.currentTimeMillis terms; work stops on the first pass after it, and
     * 0 disables the limit.
     */
    public void setEndWorkingTime(long endWorkingTime){
        _endWorkingTime = endWorkingTime;
    }

    /**
     * No socket exists until runNtrip; _endWorkingTime 0 means the session has no end time.
     */
    public NtripClient(ServerSettings ss, ReceiverModel receiver, Handler handler)
    {
        _settings = ss;
        _receiver = receiver;
        _connection_status = ENtripStatus.ENS_DISCONNECTED;
        _handler = handler;
        _statistic = new Statistic();
        _endWorkingTime = 0;
    }

    public ServerSettings getServerSettings(){
        return _settings;
    }

    /**
     * Blocking session on the caller's thread: connect, wait, log in, run work until it ends, then
     * disconnect. Returns false when connecting or logging in fails, each failure counted in
     * errorCount with the socket released; returns true once work has run, whatever ended it. It
     * sleeps and reads the network, so it belongs on a worker thread.
     */
    public boolean runNtrip()
    {
        if (SurveyDebug.shouldWriteSurveyDebug())
        {
            SurveyDebug.writeSurveyDebug("NtripClient.runNtrip started");
        }
        String host = "";
        int port = 0;

        // A fresh lock object per run, with _data cleared, so no device chunk from an earlier
        // session is forwarded.
        _data_mutex = new String("");//for NetHub base
        _data = null;
        _connection_status = ENtripStatus.ENS_CONNECTION;
        _cancel = false;
        _socket = new MySocketClient();

        if (_socket == null){
            _in = null;
            _out = null;
            return false;
        }
        setError("");
        // Base protocols with base settings are mapped to the client type they use, so host and
        // login come from the NTRIP or RCV settings. The mapped value steers only connection and
        // login here; work reads _settings._protocol again.
        EProtocol protocol = _settings._protocol;
        if ((protocol == EProtocol.PROTOCOL_NETHUB_BASE || protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE || protocol == EProtocol.PROTOCOL_STATIC_IP_BASE) &&
                _settings._rcvbase != null)
        {
            RCVBaseSettings.ClientType client_type = _settings._rcvbase._client_type;
            if (client_type == RCVBaseSettings.ClientType.NTRIP)
                protocol = EProtocol.PROTOCOL_NTRIP;
            else if (client_type == RCVBaseSettings.ClientType.RCV)
                protocol = EProtocol.PROTOCOL_RCV;
        }
        // Protocols not mapped to NTRIP or RCV keep an empty host and port 0 for the connect
        // below.
        if (protocol == EProtocol.PROTOCOL_NTRIP){
            host = _settings._ntrip._address;
            port = _settings._ntrip._port;
        }
        else if (protocol == EProtocol.PROTOCOL_RCV){
            host = _settings._rcv._address;
            port = _settings._rcv._port;
        }

        // Each exception kind is logged and counted as an error, and it leaves _socket null so
        // later checks see no connection.
        try {
            _socket.connect(host, port);
        } catch (IOException connectException){
            if (SurveyDebug.shouldWriteSurveyDebug())
            {
                SurveyDebug.writeSurveyDebug("NtripClient.runNtrip catch (IOException connectException)");
            }
            setError(connectException.getLocalizedMessage());
            _socket = null;
            _statistic.errorCount++;//error on connection
            return false;
        } catch (IllegalArgumentException e) {
            if (SurveyDebug.shouldWriteSurveyDebug())
            {
                SurveyDebug.writeSurveyDebug("NtripClient.runNtrip catch(IllegalArgumentException e)");
            }
            e.printStackTrace();
            try {
                _socket.disconnect();
            } catch (Exception e2) {}
            _socket = null;
            _statistic.errorCount++;//error on connection
            return false;
        } catch (NullPointerException e) {
            if (SurveyDebug.shouldWriteSurveyDebug())
            {
                SurveyDebug.writeSurveyDebug("NtripClient.runNtrip catch(NullPointerException e)");
            }
            e.printStackTrace();
            _socket = null;
            _statistic.errorCount++;//error on connection
            return false;
        } catch (Exception e) {
            if (SurveyDebug.shouldWriteSurveyDebug())
            {
                SurveyDebug.writeSurveyDebug("NtripClient.runNtrip catch(Exception e):" + e.getLocalizedMessage());
            }
            e.printStackTrace();
            _socket = null;
            _statistic.errorCount++;//error on connection
            return false;
        }

        if (_socket == null){
            _statistic.errorCount++;//error on connection
            return false;
        }
        _in = _socket.getInputStream();
        _out = _socket.getOutputStream();

        //******************** Waiting until device is connected.*****************
        int attempt = 0;
        // Same wait as in readSourceTable: up to seven 300 ms polls.
        while(_socket != null && !_socket.isConnected())
        {
            sleepThreadForTime(300);
            attempt++;
            if (attempt > 6)
                break;
        }

        if (_socket != null && !_socket.isConnected())
        {
            _statistic.errorCount++;//error on connection
            disconnect();
            return false;
        }
        //******************** Login *********************************************
        _statistic.reconnectCount++;
        if (SurveyDebug.shouldWriteSurveyDebug())
        {
            SurveyDebug.writeSurveyDebug("NtripClient.runNtrip _statistic.reconnectCount=" + _statistic.reconnectCount);
        }

        // Protocols other than NTRIP and RCV skip login and go straight to work.
        if (protocol == EProtocol.PROTOCOL_NTRIP) {
            if (!loginNtrip())
            {
                if (SurveyDebug.shouldWriteSurveyDebug())
                {
                    SurveyDebug.writeSurveyDebug("NtripClient.runNtrip Ntrip Login Error");
                }
                setError("Ntrip Login Error");
                _statistic.errorCount++;//error on connection
                disconnect();
                return false;
            }

        } else if (protocol == EProtocol.PROTOCOL_RCV) {
            if (!loginRCV(_settings._rcv))
            {
                if (SurveyDebug.shouldWriteSurveyDebug())
                {
                    SurveyDebug.writeSurveyDebug("NtripClient.runNtrip RCV Login Error");
                }
                setError("RCV Login Error");
                _statistic.errorCount++;//error on connection
                disconnect();
                return false;
            }
        }
        if (_socket == null)
        {
            _in = null;
            _out = null;
            _statistic.errorCount++;//error on connection
            return false;
        }
        // Blocks until the streaming loop ends.
        work();
        disconnect();
        if (SurveyDebug.shouldWriteSurveyDebug())
        {
            SurveyDebug.writeSurveyDebug("NtripClient.runNtrip is over");
        }
        return true;
    }

    /**
     * Sends the mount point request and waits up to 30 s for the caster's reply, accumulating text
     * so markers split across reads still match. Success is "ICY 200 OK" or any "OK\r\n" in a
     * reply that is not a source table; a source table means the mount point was refused. On a
     * source table, "401 Unauthorized" or an "ERROR - " line, the error is stored through setError
     * and false is returned; a timeout or a dropped socket also gives false.
     */
    public boolean loginNtrip()
    {
        if (_socket == null)
            return false;
        if (_settings == null || _settings._ntrip == null)
            return false;
        if (_out == null)
            return false;

        byte[] ntripRequest = null;
        // The request without Authorization is used only when the password is an empty string; any
        // other password value, including null, takes the branch that builds the header.
        if (_settings._ntrip._password != null && _settings._ntrip._password.length() == 0)
        {
            String ntripRequestString = "GET /" + _settings._ntrip._mount_point + " HTTP/1.0\r\n" +
                    "User-Agent: NTRIP JMTAndroidClient/1.3\r\n" +
                    "Accept: */*\r\n" +
                    "Connection: close \r\n" +
                    "\r\n";
            ntripRequest = ntripRequestString.getBytes();
        }
        else
        {
            String base64 = Base64.encodeToString((_settings._ntrip._login + ":" + _settings._ntrip._password).getBytes(), Base64.NO_WRAP);
            String ntripRequestString = "GET /" + _settings._ntrip._mount_point +
                    " HTTP/1.0\r\n" +
                    "User-Agent: NTRIP JMTAndroidClient/1.3\r\n" +
                    "Connection: close \r\n" +
                    "Host: " + _settings._ntrip._address + "\r\n" +
                    "Authorization: Basic " + base64 +
                    "\r\n\r\n";
            ntripRequest = ntripRequestString.getBytes();
        }
        if (ntripRequest != null && _out != null)
        {
            try {
                write(ntripRequest);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            long req_start = System.currentTimeMillis();
            String st = "";
            while (_socket != null && _socket.isConnected() && _in != null &&
                    (System.currentTimeMillis() - req_start) / 1000 <= 30)
            {
                try {
                    byte[] bt;
                    boolean dataReady = false;
                    if (_in != null && _in.available() > 0)
                    {
                        bt = new byte[_in.available()];
                        if (read(bt) > 0)
                        {
                            dataReady = true;
                            String str = new String(bt, "UTF-8");
                            st += str;
                            if (st.indexOf("ICY 200 OK\r\n") >= 0
                                || (st.indexOf("OK\r\n") >= 0 && st.indexOf("SOURCETABLE") < 0)){
                                return true;
                            }
                            if (st.indexOf("ENDSOURCETABLE") >= 0){
                                setError(str);
                                return false;
                            }
                            if (st.indexOf("401 Unauthorized") >= 0){
                                setError(str);
                                return false;
                            }
                            //ERROR - Bad Password
                            int index = st.indexOf("ERROR - ");
                            if (index >= 0){
                                // Takes the text just after "ERROR -" up to the next CRLF, so
                                // "ERROR - Bad Password\r\n" gives " Bad Password"; when no CRLF
                                // has arrived yet, the whole latest chunk is reported.
                                int i1 = st.indexOf("ERROR -") + 7;
                                int i2 = st.indexOf("\r\n", i1);
                                if (i2 > i1)
                                    setError(st.substring(i1, i2));
                                else
                                    setError(str);
                                return false;
                            }
                        }
                    }
                    if (!dataReady)
                        sleepThreadForTime(300);
                }
                catch (IOException connectException) {
                    connectException.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Answers a line-based login dialog. Returns true at once when rcvSettings is null or in raw
     * mode. Otherwise it reads for up to 30 s and answers each prompt once: the login on "login:"
     * and the password on "Password:", each followed by a newline, so an empty value sends just
     * the newline. "Logged in" gives true; "Login incorrect", a timeout or an I/O error give
     * false.
     */
    public boolean loginRCV(RCVSettings rcvSettings){
        if (_socket == null)
            return false;
        if (rcvSettings == null || rcvSettings._raw)//no login exchange in RAW mode
            return true;
        if (_out == null)
            return false;

        // Reset at each login so a flag from an earlier server does not carry over.
        _isNetHub = false;
        boolean loginSent = false;
        boolean passwordSent = false;
        long req_start = System.currentTimeMillis();
        String st = "";
        while (_socket != null && _socket.isConnected() && _in != null &&
                (System.currentTimeMillis() - req_start) / 1000 <= 30)
        {
            try {
                byte[] bt;
                boolean dataReady = false;
                if (_in.available() > 0)
                {
                    bt = new byte[_in.available()];
                    if (read(bt) > 0)
                    {
                        dataReady = true;
                        String str = new String(bt, "UTF-8");
                        st += str;
                        // The accumulated text is searched, so the banner is noticed in any chunk
                        // received before login ends.
                        if (st.indexOf("Javad Net RCV Server") >= 0)
                        {
                            _isNetHub = true;
                        }
                        if (st.indexOf("Logged in") >= 0){
                            return true;
                        }
                        if (st.indexOf("Login incorrect") >= 0){
                            return false;
                        }
                        //send login
                        if (!loginSent && st.indexOf("login:") >= 0) {
                            String login = rcvSettings._login;
                            if (login.length() > 0)
                                write(login.getBytes());
                            write("\n".getBytes());
                            loginSent = true;
                        }
                        //send password
                        if (!passwordSent && st.indexOf("Password:") >= 0){
                            String password = rcvSettings._password;
                            if (password.length() > 0)
                                write(password.getBytes());
                            write("\n".getBytes());
                            passwordSent = true;
                        }
                    }
                }
                if (!dataReady)
                    sleepThreadForTime(300);
            }
            catch (IOException connectException) {
                connectException.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Main streaming loop; runs while the socket is connected, _in is set and _cancel is false.
     * Each pass may send GGA, moves all pending socket bytes to the receiver, sleeps 300 ms if
     * nothing came, and writes any queued device chunk back to the socket. Ends on end time,
     * cancel, receiver stopping, 5 minutes without data, GGA errors, an error reply in the first
     * chunk or an I/O error, then sets ENS_DISCONNECTED; closing the socket is left to the caller.
     */
    public void work()
    {
        if (SurveyDebug.shouldWriteSurveyDebug())
        {
            SurveyDebug.writeSurveyDebug("NtripClient.work started");
        }
        _connection_status = ENtripStatus.ENS_CONNECTED;
        byte buffer[];
        EProtocol protocol = _settings._protocol;
        // The import character is handed to the receiver with every chunk; zero falls back to 'b'.
        char aimport = _settings._aimport;
        if (aimport == 0)
            aimport = 'b';
        // GGA upload applies only to the configured NTRIP protocol: 0 disables it, any positive
        // value sends once, and 5 also resends every 5 s.
        int gga = 0;
        if (protocol == EProtocol.PROTOCOL_NTRIP) {
            gga = _settings._ntrip._gga;
        }
        int sendGGAErrorAttempt = 0;
        long time_of_last_received_data = System.currentTimeMillis();
        long time_of_last_sent_gga = 0;

        // Device data is forwarded only for a hub base whose login dialog showed the hub banner;
        // disconnect clears the listener again.
        if (protocol == EProtocol.PROTOCOL_NETHUB_BASE)
        {
            if (_isNetHub){//we connected to NetHub. Receive device data to forward it.
                _receiver.setDeviceDataListener(this);
                _data = null;
            }
        }
        Log.d("Ntrip/RCV", "started");

        // The toast is posted to the handler's thread because work runs off the UI thread; it is
        // skipped when no active, unfinished activity exists.
        if (_handler != null)
        {
            _handler.post(new Runnable() {
                @Override
                public void run() 
                {
					JavadActivity a = JavadActivity.getActiveContext();
                    if (a != null && !a.isFinishing()) {
                        String s = null;
                        if (protocol != null) {
                            if (protocol == EProtocol.PROTOCOL_NTRIP)
                                s = a.getString(R.string.ntrip_client_runs);
                            else
                                s = a.getString(R.string.rcv_client_runs);
                        }
                        if (s != null)
                            a.showToastShort(s);
                    }
                }
            });
        }
        if (SurveyDebug.shouldWriteSurveyDebug())
        {
            SurveyDebug.writeSurveyDebug("NtripClient.work before work loop");
        }
        boolean firstReceive = true;
        while (_socket != null && _socket.isConnected() && !_cancel && _in != null)
        {
            // Checked first on each pass, so the session ends within about one 300 ms pass after
            // the end time.
            if (_endWorkingTime != 0 && (System.currentTimeMillis() > _endWorkingTime)){
                if (SurveyDebug.shouldWriteSurveyDebug())
                {
                    SurveyDebug.writeSurveyDebug("NtripClient.work System.currentTimeMillis() > _endWorkingTime");
                }
                break;
            }

            if (gga > 0) {
                // A zero timestamp means no GGA has gone out yet, so one is sent before waiting
                // for data; a FAIL leaves it at zero so the next pass tries again.
                if (time_of_last_sent_gga == 0){
                    SendGGAResult res_sent = sendGGAMessage();
                    if (res_sent == SendGGAResult.ERROR)
                    {
                        break;
                    }
                    if (res_sent == SendGGAResult.FAIL) {
                        sleepThreadForTime(300);
                        sendGGAErrorAttempt++;
                        // sendGGAErrorAttempt is never reset, so seven failed sends in one
                        // session, initial and periodic counted together, end the loop.
                        if (sendGGAErrorAttempt > 6)
                            break;
                    } else
                        time_of_last_sent_gga = System.currentTimeMillis();//message has been sent successfully.
                }
                // Resends after more than 5000 ms so the caster keeps a current position; an ERROR
                // result ends the session at once.
                if (gga == 5 && (System.currentTimeMillis() - time_of_last_sent_gga) > 5000) {
                    SendGGAResult res_sent = sendGGAMessage();
                    if (res_sent == SendGGAResult.ERROR) {
                        if (SurveyDebug.shouldWriteSurveyDebug())
                        {
                            SurveyDebug.writeSurveyDebug("NtripClient.work send GGA ERROR");
                        }
                        break;
                    }
                    if (res_sent == SendGGAResult.FAIL) {
                        if (SurveyDebug.shouldWriteSurveyDebug())
                        {
                            SurveyDebug.writeSurveyDebug("NtripClient.work send GGA FAIL.");
                        }
                        if (SurveyDebug.shouldWriteSurveyDebug())
                        {
                            SurveyDebug.writeSurveyDebug("NtripClient.work GGAErrorAttempt=" + sendGGAErrorAttempt);
                        }
                        sleepThreadForTime(300);
                        sendGGAErrorAttempt++;
                        if (sendGGAErrorAttempt > 6)
                            break;
                    } else
                        time_of_last_sent_gga = System.currentTimeMillis();//message has been sent successfully.
                }
            }
            try {
                boolean dataReady = false;
                InputStream in = _in;
                // _in is copied to a local so a concurrent disconnect that nulls the field cannot
                // break this pass.
                if (in != null && in.available() > 0) {
                    buffer = new byte[in.available()];
                    int readResult = read(buffer);
                    if (readResult > 0) {
                        // Only the first chunk is checked for a rejection arriving as stream data,
                        // an HTTP 401 or a no-coverage message; either one ends the session with
                        // the error stored.
                        if (firstReceive)
                        {
                            String str = new String(buffer);
                            if (str.indexOf("HTTP/1.0 401 Unauthorized") != -1) {
                                setError(str);
                                if (SurveyDebug.shouldWriteSurveyDebug())
                                {
                                    SurveyDebug.writeSurveyDebug("NtripClient.work break s=" + str);
                                }
                                break;
                            }
                            if (str.indexOf("no RTK data available at current location") != -1) {
                                setError("Currently no RTK data available at current location.");
                                if (SurveyDebug.shouldWriteSurveyDebug())
                                {
                                    SurveyDebug.writeSurveyDebug("NtripClient.work break s=" + str);
                                }
                                break;
                            }
                            firstReceive = false;
                        }
                        // If the receiver has stopped working, the session ends instead of
                        // discarding data.
                        if (_receiver.isWorking()) {
                            dataReady = true;
                            time_of_last_received_data = System.currentTimeMillis();
                            _receiver.sendNtripData(buffer, aimport, null);
                        }
                        else{
                            break;
                        }
                    }
                }
                // Idle timer: only delivered chunks reset time_of_last_received_data, so 300000
                // ms, that is 5 minutes, without data ends the loop.
                if (!dataReady) {
                    sleepThreadForTime(300);
                    //if more then 5 minutes no data received break;
                    if ((System.currentTimeMillis()-time_of_last_received_data) > 300000)
                    {
                        if (SurveyDebug.shouldWriteSurveyDebug())
                        {
                            long timedifference=System.currentTimeMillis()-time_of_last_received_data;
                            SurveyDebug.writeSurveyDebug("NtripClient.work timeout. no data. timedifference=" + timedifference);
                        }
                        break;
                    }
                }

                // Runs after the read on every pass; the lock keeps dataArrived from replacing
                // _data between the write and the clear.
                synchronized (_data_mutex){
                    if (_data != null){
                        write(_data);
                        _data = null;
                    }
                }
            }
            catch (IOException connectException) {
                // Any I/O error ends the session, and its message is shown as an error toast.
                setError(connectException.getLocalizedMessage());
                connectException.printStackTrace();
                if (SurveyDebug.shouldWriteSurveyDebug())
                {
                    SurveyDebug.writeSurveyDebug("NtripClient.work catch(IOException e) e=" + connectException.getLocalizedMessage());
                }
                break;
            }
        }
        _connection_status = ENtripStatus.ENS_DISCONNECTED;
        Log.d("Ntrip", "exited");
        if (SurveyDebug.shouldWriteSurveyDebug())
        {
            SurveyDebug.writeSurveyDebug("NtripClient.work is over");
        }
    }

    /**
     * OK means sent; FAIL is a problem work retries and counts; ERROR means the connection is
     * unusable, and work stops at once.
     */
    public static enum SendGGAResult
    {
        OK,
        FAIL,
        ERROR
    }

    /**
     * Returns FAIL when no GGA sentence can be built or a write throws anything other than "Broken
     * pipe"; returns ERROR on "Broken pipe" or when the socket or output stream is gone.
     */
    public SendGGAResult sendGGAMessage()
    {
        byte[] bt = createGGA();
        if (bt == null){
            if (SurveyDebug.shouldWriteSurveyDebug())
            {
                SurveyDebug.writeSurveyDebug("GGA sent fail. gga == null", 5);
            }
            return SendGGAResult.FAIL;
        }
        if (_socket != null && _socket.isConnected() && _out != null)
        {
            try {
                write(bt);
                if (SurveyDebug.shouldWriteSurveyDebug())
                {
                    String gga = new String(bt);
                    SurveyDebug.writeSurveyDebug("GGA sent", 5);
                    SurveyDebug.writeSurveyDebug(gga);
                }
                return SendGGAResult.OK;
            }
            catch (IOException e) {
                if ("Broken pipe".equals(e.getMessage()))
                    return SendGGAResult.ERROR;
                setError(e.getLocalizedMessage());
                e.printStackTrace();
                return SendGGAResult.FAIL;
            }
        }
        if (SurveyDebug.shouldWriteSurveyDebug())
        {
            SurveyDebug.writeSurveyDebug("GGA sent error: _socket=" + _socket, 2);
        }
        return SendGGAResult.ERROR;
    }

    /**
     * Empty: only data arriving from the device is forwarded.
     */
    @Override
    public void dataSent(byte[] data, int offset, int count)
    {
    }

    /**
     * Called when data comes from device
     */
    @Override
    public void dataArrived(byte[] data)
    {
        // Called on the thread that delivers device data; this lock pairs with the one in work.
        synchronized (_data_mutex)
        {
            _data = data;
        }
    }

    /**
     * Returns a GGA sentence as bytes, or null when no position is available. A receiver-supplied
     * sentence longer than 3 characters is used as is. Otherwise one is built from the receiver's
     * chosen epoch: the coordinate is converted to WGS84, the time comes from the phone's UTC
     * clock, satellites are counted as GPS plus GLONASS, and the geoid separation is 0.
     */
    public byte[] createGGA()
    {
        if (_receiver == null)
            return null;
        String gga_text = _receiver.getGGA();
        if (gga_text != null && gga_text.length() > 3){
            return gga_text.getBytes();
        }
        GPSEpoch last_epoch = _receiver.getEpochForGGA();
        Coordinate coord = null;
        if (last_epoch != null)
            coord = last_epoch.getCoordinateLatLon();
        if (coord == null || !ConvertAndFormat.getInstance().toWGS84(coord))
            return null;
        int i, k;
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC")); 
        // Time fields come from the phone's Calendar in UTC.
        int hour=c.get(Calendar.HOUR_OF_DAY);
        int min_=c.get(Calendar.MINUTE);
        int sec=c.get(Calendar.SECOND);
        double db1 = coord.lat(); 
        i = (int) coord.lat();
        // Converts decimal degrees to ddmm.mmmm: 55.75 gives i=55 and 5500 + 0.75×60 = 5545.0. For
        // negative input both parts are negative; Math.abs later drops the sign, and ch_lat
        // carries the hemisphere.
        double d_lat = i * 100 + (db1 - i) * 60.0;
        db1 = coord.lon();
        i = (int) coord.lon();
        double d_lon = i * 100 + (db1 - i) * 60.0;
        // Exactly 0 is labelled south or west.
        char ch_lat = (coord.lat() > 0)?'N':'S';
        char ch_lon = (coord.lon() > 0)?'E':'W';
        int numberOfSatellites = last_epoch.number_of_GPS + last_epoch.number_of_GLONASS;
        int solution_type = last_epoch.solution_type;
        // Maps the epoch's solution type to the GGA quality field: only 3, float, changes,
        // becoming 5; every other value passes through unchanged.
        if (solution_type == 1){
            solution_type = 1;//single (not differential)
        }
        else if (solution_type == 2){
            solution_type = 2;//differential
        }
        else if (solution_type == 3){
            solution_type = 5;//float
        }
        else if (solution_type == 4){
            solution_type = 4;//fixed
        }
        double alt = coord.alt();
        double hdop = last_epoch.hdop;
        double geoidAboveWGS84 = 0;
        String tab1 = "";
        String tab2 = "";
        // Zero-pads the integer part to four latitude digits and five longitude digits, because
        // %04.7f pads only to a total width that seven decimals already exceed. E.g. latitude
        // 515.0 (5°15') gets "0" and prints as 0515.0000000, and longitude 3736.0 gets "0" and
        // prints as 03736.0000000.
        if (Math.abs(d_lat) > 99 && Math.abs(d_lat) < 1000)
            tab1 = "0";
        else if (Math.abs(d_lat) > 9 && Math.abs(d_lat) < 100)
            tab1 = "00";
        else if (Math.abs(d_lat) < 10)
            tab1 = "000";
        if (Math.abs(d_lon) > 999 && Math.abs(d_lon) < 10000)
            tab2 = "0";
        else if (Math.abs(d_lon) > 99 && Math.abs(d_lon) < 1000)
            tab2 = "00";
        else if (Math.abs(d_lon) > 9 && Math.abs(d_lon) < 100)
            tab2 = "000";
        else if (Math.abs(d_lon) < 10)
            tab2 = "0000";
        try {
            String gga = 
                    String.format(Locale.US,
                    "$GPGGA,%02d%02d%02d.00,%s%04.7f,%c,%s%04.7f,%c,%d,%02d,%.2f,%5.4f,M,%6.4f,M,,",
                    hour, min_, sec,
                    tab1, Math.abs(d_lat), ch_lat,
                    tab2, Math.abs(d_lon), ch_lon,
                    solution_type,
                    numberOfSatellites,
                    hdop,
                    alt,
                    geoidAboveWGS84);
            if (gga == null)
                return null;
            // NMEA checksum: XOR of every character after '$', appended as "*" plus two uppercase
            // hex digits and CRLF.
            int chk = gga.charAt(1);
            for (k = 2; k < gga.length(); k++)
                chk ^= gga.charAt(k);
            gga += String.format("*%02X\r\n", chk);
            return gga.getBytes();
        }catch (IllegalFormatException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Disconnect from caster
     */
    public void disconnect()
    {
        // The listener is removed first so dataArrived stops queueing data for a closing socket;
        // each step checks for null, so repeated calls are harmless.
        if (_receiver != null)
            _receiver.setDeviceDataListener(null);
        _connection_status = ENtripStatus.ENS_DISCONNECTED;
        _in = null;
        _out = null;
        if (_socket != null){
            try {
                _socket.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        _socket = null;
        stopLog();
    }

    /**
     * Requests cancellation from another thread and waits up to seven 300 ms intervals for work to
     * leave ENS_CONNECTED, then disconnects whether or not it did; when the status is not
     * ENS_CONNECTED, it disconnects at once. Always returns true.
     */
    public boolean stopNtrip()
    {
        int attempt = 0;
        while (_connection_status == ENtripStatus.ENS_CONNECTED)
        {
            _cancel = true;
            try {
                TimeUnit.MILLISECONDS.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            attempt++;
            if (attempt > 6)
                break;
        }
        disconnect();
        return true;
    }

    /**
     * Returns the status of NTRIP client
     * @return - status
     */
    public ENtripStatus status()
    {
        return _connection_status;
    }

    /**
     * Stores the text under the lock; non-empty text is also shown as a long toast prefixed
     * "ERROR" on the handler's thread when a handler exists, while an empty string clears the
     * error without a toast.
     */
    public void setError(final String error){
        synchronized (_error_mutex) {
            _error = error;
        }
        if (error != null && error.length() > 0 && _handler != null){
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    JavadActivity a = JavadActivity.getActiveContext();
                    if (a != null)
                        Toast.makeText(a, "ERROR\n" + error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public String getError(){
        synchronized (_error_mutex) {
            return _error;
        }
    }

    /**
     * Returns -1 when _in is gone; the local copy keeps a concurrent disconnect from nulling the
     * stream mid-call. Positive counts are logged and added to bytesReceived.
     */
    public int read(byte[] buffer) throws IOException{
        InputStream in = _in;
        if (in == null)
            return -1;
        int numReadedbytes = in.read(buffer);
        if (numReadedbytes > 0){
            this.log(buffer, numReadedbytes, "<<");
            _statistic.bytesReceived += numReadedbytes;
        }
        return numReadedbytes;
    }

    /**
     * Does nothing when _out is null, so callers cannot tell a skipped write from a sent one;
     * otherwise the length is logged and added to bytesSent.
     */
    public void write(byte[] buffer) throws IOException{
        if (_out != null) {
            _out.write(buffer);
            this.log(buffer, buffer.length, ">>");
            _statistic.bytesSent += buffer.length;
        }
    }

    /**
     * Any existing logger is stopped and replaced by one writing ntrip.log in the log files
     * folder; disconnect stops it through stopLog.
     */
    public boolean startLog(){
        if (_log != null){
            _log.stopLog();
            _log = null;
        }
        File f = new File(FileFunctions.getLogFilesFolder(), "ntrip.log");
        _log = new LoggerToFile(f);
        _log.startLog();
        return (_log != null);
    }

    public void stopLog(){
        if (_log != null){
            _log.stopLog();
            _log = null;
        }
    }

    /**
     * Records only the byte count, not the payload: 512 bytes give the text " 512", tagged "<<"
     * for received or ">>" for sent. Returns false when no logger is active.
     */
    public boolean log(byte[] buffer, int bytesReceived, String direction){
        if (_log != null) {
            String s = " " + bytesReceived;
            byte[] b = s.getBytes();
            return _log.log(b, b.length, direction);
        }
        return false;
    }
}
