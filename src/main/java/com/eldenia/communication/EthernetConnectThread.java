/*
 * Opens a TCP connection to one receiver on its own thread, runs a text-prompt login over it, and
 * reports the outcome to the listener. run() creates the socket, resolves the target through
 * ServerSettings, waits briefly for the link, and picks one of three login dialogs from the Login
 * field. It hands the socket to connectedOK only when the dialog returned null or an empty string.
 * The dialog methods share _socket, _in and _out with run() and answer prompts through
 * sendToServer, so those fields must be set before any dialog runs. Every failure path disconnects
 * the socket and drops it.
 */
package com.eldenia.communication;

import com.eldenia.opusprocess.ServerSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Thread for connecting a device
 */
public class EthernetConnectThread extends Thread {

    /**
     * When non-null, this receives at most one of connectedOK, connectedLoginError or
     * connectedError per run. During a login dialog it also receives connectionPrompt calls with
     * the text read so far.
     */
    public final DeviceConnectionListener _listener;
    /**
     * run() can clear this object's Login field, so the caller's ReceiverInfo is modified by
     * connecting.
     */
    public final ReceiverInfo _device;

    /**
     * Written by run() and read by cancel() from another thread; it becomes null after error
     * cleanup.
     */
    public MySocketClient _socket;
    public InputStream _in ;
    public OutputStream _out;

    /**
     * Constructor.
     * @param device receiver to connect
     * @param listener Callback
     */
    public EthernetConnectThread(ReceiverInfo device, DeviceConnectionListener listener){
        _device = device;
        _listener = listener;
        _socket = null;
        _in = null;
        _out = null;
    }

    public void run(){
        if(_device == null) return;
        // Cleared only after connectedOK, so the cleanup block below closes the socket on a login
        // error, on an IOException, and also on a successful login when _listener is null.
        boolean connectionError = true;

        // Indicates that the connection is not established.
        // Login error or other error will close the socket.
        //
        try {
            _socket = new MySocketClient();
            int port;
            try{
                // Integer.parseInt throws NumberFormatException for null as well as for text such
                // as "abc", so both fall back to 8002, the same port the enumerator probes.
                port = Integer.parseInt(_device.NetworkPort);
            }catch(NumberFormatException e){
                port = 8002;
            }

            _socket.setConnectTimeout(5000);
            // Connect device (settings/Servers.ini [hosts] may map the address to another host:port)
            //
            _socket.connect(ServerSettings.host(_device.IPAddress), ServerSettings.port(_device.IPAddress, port));
            _in = _socket.getInputStream();
            _out = _socket.getOutputStream();

            // Polls at most seven times: i runs 0 to 6 with a 300 ms sleep each, about 2.1 s. It
            // falls through without raising an error if the socket is still not connected, and the
            // dialogs then return "Error" on their isConnected check.
            for(int i=0; !_socket.isConnected(); i++){
                try {
                    TimeUnit.MILLISECONDS.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(i > 5) break;
            }

            // Login to the device
            //
            String msg = "";

            // Null and empty both count as undefined. With neither value defined, msg stays "" and
            // the device is reported connected with no dialog at all.
            boolean isUserDefined = _device.Login!=null && _device.Login.length()>0;
            boolean isPassDefined = _device.Password != null && _device.Password.length()>0;

            if(isUserDefined || isPassDefined) {
                //=========================================
                if (isUserDefined && _device.Login.toLowerCase(Locale.US).indexOf("netgear:") != -1) {
                    String name = _device.Login.substring(
                            _device.Login.toLowerCase(Locale.US).indexOf("netgear:") + 8);
                    // Because Login is cleared, a later run with the same ReceiverInfo skips this
                    // branch. It then uses the plain dialog, or no dialog at all if the password
                    // is empty.
                    _device.Login = "";
                    msg = netgearLogin(name);
                }
                //=========================================
                else if (isUserDefined && _device.Login.toLowerCase(Locale.US).indexOf("nethub:") != -1) {
                    // Same extraction with a seven-character prefix: the prefix followed by abc
                    // yields abc.
                    String name = _device.Login.substring(
                            _device.Login.toLowerCase(Locale.US).indexOf("nethub:") + 7);
                    _device.Login = "";
                    msg = nethubLogin(name);
                }
                //=========================================
                else {
                    // Any other Login, or a Password with no Login, goes through the generic
                    // prompt dialog.
                    msg = login(_device.Login, _device.Password);
                }
            }

            if(_listener != null){
                // Null and empty both mean the dialog succeeded.
                if(msg != null && msg.length() !=0) {
                    _listener.connectedLoginError(_socket, msg);
                }else {
                    _listener.connectedOK(_socket);
                    // socket stays open
                    connectionError = false;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Only IOExceptions from socket creation, connect or stream lookup land here. The
            // dialogs catch their own and return the message text instead.
            if(_listener != null) _listener.connectedError(e);
        }

        // Close underlying socket if there are errors
        //
        if(connectionError && _socket != null){
            try {
                // _socket is set to null only if disconnect does not throw.
                if(_socket.isConnected()) _socket.disconnect();
                _socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public void cancel(){
        // Copying the field to a local means a concurrent null assignment in run() cannot occur
        // between the check and the call. Closing the socket makes a running dialog see
        // !isConnected and return "Error", or fail its read with an IOException.
        MySocketClient socket = _socket;
        try {
            if (socket != null) socket.disconnect();
        } catch (IOException e) {
        }
    }


    /// Login to Netgear gateway
    /// Returns null if OK, otherwise an error message
    private String netgearLogin(String name){
        if(_socket == null) return "Socket is closed";

        // Sends one GET request line with name appended as it stands, then treats the reply as a
        // prompt stream.
        String query = "GET /rcv/hold-channel?name=" + name + " HTTP/1.1\r\n\r\n";
        if(!sendToServer(query)) return  "Error send to server";

        // buf holds the text since the last answered prompt and is reset after each reply, so the
        // same prompt is not answered twice. fbuf keeps the whole transcript for the listener.
        StringBuffer buf = new StringBuffer();
        StringBuffer fbuf = new StringBuffer();
        // Wait login
        //
        long expires = System.currentTimeMillis() + 5000; // 5 сек.
        try {
            while (true) {
                if (_socket == null || !_socket.isConnected()) {
                    return "Error";
                }
                if (_in == null) return "Error";

                if (_in.available() > 0) { // read all available bytes
                    byte[] oneByte = new byte[_in.available()];
                    _in.read(oneByte);
                    String s = new String(oneByte, "UTF-8");
                    fbuf.append(s);
                    buf.append(s);

                    if(_listener != null)  _listener.connectionPrompt(fbuf.toString());

                    String str = buf.toString();

                    // Both prompts are answered with an empty line. The prompt must end the
                    // buffered text exactly, with no trailing space.
                    if (str.endsWith("login:") || str.endsWith("Password:")) {
                        sendToServer("\r\n");
                        buf = new StringBuffer();
                    }

                    // str was captured before the reset above, so markers arriving in the same
                    // chunk as a prompt are still seen. Success is tested before failure.
                    if (str.contains("Logged in on")) {
                        // Logged in OK
                        return null;
                    }

                    if (str.contains("Login incorrect")) {
                        return "Login incorrect";
                    }

                } else {
                    // no data
                    if (System.currentTimeMillis() - expires > 0) {
                        // Connection timeout
                        return "Error";
                    } else {
                        // sleep 300 ms
                        try {
                            TimeUnit.MILLISECONDS.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return "Error";
                       }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return e.getLocalizedMessage();
        }
    }

    /// Login to NetHub
    /// Returns null if successful, otherwise an error message
    ///
    private String nethubLogin(String name){
        if(_socket == null) return "Socket error";

        StringBuffer buf = new StringBuffer();
        StringBuffer fbuf = new StringBuffer();
        // Wait login; gives up after 100 consecutive polls without data
        //
        int idleCount = 0;
        try {
            while (true) {
                if (_socket == null || !_socket.isConnected()) {
                    return "Error";
                }
                if (_in == null) return "Error";

                if (_in.available() > 0) { // read all available bytes
                    idleCount = 0;
                    byte[] oneByte = new byte[_in.available()];
                    _in.read(oneByte);
                    String s = new String(oneByte, "UTF-8");
                    fbuf.append(s);
                    buf.append(s);

                    if(_listener != null)  _listener.connectionPrompt(fbuf.toString());

                    String str = buf.toString();

                    // Server accepts of specific mobile devices only
                    if (str.contains("This server accepts Javad Mobile Tools ONLY")) {
                        return "This server accepts Javad Mobile Tools ONLY";
                    }

                    if (str.contains("not connected.")) {
                        return "Can't connect";
                    }

                    // Logged in OK
                    if (str.contains("Logged in.")) {
                        return null;
                    }

                    if (str.contains("Login incorrect")) {
                        return "Login incorrect";
                    }

                    // The password prompt is answered with an empty line, and continue skips the
                    // login-prompt test for this chunk.
                    if (str.endsWith("Password:")) {
                        sendToServer("\r\n");
                        buf = new StringBuffer();
                        continue;
                    }

                    if (str.endsWith("login:")){
                        // name from the Login prefix is the username sent at the login prompt.
                        sendToServer(name + "\r\n");
                        buf = new StringBuffer();
                    }


                } else {
                    // no data, sleep 300 ms
                    try {
                        TimeUnit.MILLISECONDS.sleep(300);
                        if (++idleCount > 100) {
                            return "Can't connect";
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return "Error";
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return e.getLocalizedMessage();
        }
    }

    /**
     * Returns null if successful
     *
     * @param pUserName
     * @param pPassword
     * @return error message
     */
    public String login(String pUserName, String pPassword) {
        if (_socket == null) {
            return "Socket is not openned";
        }

        long mTimeOut;

        // This fixed 8 s deadline is checked only while no data is waiting, so a steady trickle of
        // text can keep the loop running.
        mTimeOut = System.currentTimeMillis()+8000; // 8 sec.

        // buf is never reset here, so the markers are searched in the whole transcript. mylogin
        // and mypass fire only while the buffer ends with a prompt, so once more text arrives they
        // do not answer again.
        StringBuffer buf = new StringBuffer();

        try {
            while(true){
                if(_socket == null ||  !_socket.isConnected()){
                    return "Error";
                }
                if(_in == null) return "Error";

                if(_in.available()>0) { // read all available bytes
                    byte oneByte[] = new byte[_in.available()];
                    _in.read(oneByte);
                    String s = new String(oneByte, "UTF-8");
                    buf.append(s);
                    if(_listener != null)  _listener.connectionPrompt(buf.toString());
                    // Both helpers run on every chunk, but at most one can match because the
                    // buffer ends with only one of the prompt strings.
                    mylogin(buf, pUserName);
                    mypass(buf, pPassword);

                    // Telnet string
                    String str = buf.toString();
                    // Tested in this order after the replies are sent; "TCP option disabled" is
                    // reported only if neither login marker appears.
                    if(str.contains("Logged in on")) {
                        // Logged in OK
                        return null;
                    }else if(str.contains("Login incorrect")){
                        return "Login incorrect";
                    }else if(str.contains("TCP option disabled")){
                        return "TCP option disabled";
                    }
                }else {
                    // no data
                    if(System.currentTimeMillis()- mTimeOut > 0){
                        // Connection timeout
                        return "Error";
                    }else {
                        // sleep 300 ms
                        try {
                            TimeUnit.MILLISECONDS.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return "Error";
                        }
                    }
                }
            }
        } catch (IOException e) {
           e.printStackTrace();
           return e.getLocalizedMessage();
        }
    }

    /**
     * PRIVATE --> automated sending username when parameter is entered.
     *
     * @param pBuffer
     * @param pUserNameStr
     */
    private void mylogin(StringBuffer pBuffer,
                         String pUserNameStr) {
        // Unlike the prefixed dialogs, this needs the trailing space after "login:". A null user
        // name sends only CRLF.
        if (pBuffer.toString().endsWith("login: ")) {
            sendToServer((pUserNameStr == null ? "" : pUserNameStr) + "\r\n");
        }
    }

    /**
     * PRIVATE --> automated sending password when parameter is entered.
     *
     * @param pBuffer
     * @param pPasswordStr
     */
    private void mypass(StringBuffer pBuffer, String pPasswordStr) {

        // Accepts either capitalisation, with a trailing space. A null password sends only CRLF.
        if (pBuffer.toString().endsWith("Password: ") ||
                pBuffer.toString().endsWith("password: ")) {
            sendToServer((pPasswordStr == null ? "" : pPasswordStr) + "\r\n");
        }
    }

    // Send to inernet stream if ready
    private boolean sendToServer(String pMessage) {
        if(_out == null) return false;
        try {
            // getBytes() uses the platform default charset. flush pushes each prompt reply out
            // immediately. Only netgearLogin checks the returned flag.
            _out.write(pMessage.getBytes());
            _out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }



}
