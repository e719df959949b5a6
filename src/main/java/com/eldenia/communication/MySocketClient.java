/*
 * Probes a host by opening a short socket connection, collecting the text the device sends up to a
 * login prompt, and parsing a model, id and board name out of it into a ReceiverInfo. It also
 * exposes the input and output streams held by the SocketClient base class.
 */
package com.eldenia.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MySocketClient extends SocketClient
{
    /**
     * Returns null when nothing is recognized or an IOException occurs. Disconnect is attempted
     * afterwards in every case, whether parsing succeeded or not.
     */
    public ReceiverInfo detectGNSSReceiver(String hostName, int port) {
        ReceiverInfo ri = null;
        String promt = null;
        try {
            this.setConnectTimeout(50);
            connect(hostName, port);
            // Waits up to 100 ms from the start for the first bytes. Once any data arrives the
            // limit becomes 1000 ms, still measured from startTime, so the wait is extended only
            // after the device has begun sending.
            int timeOut = 100;
            StringBuffer rcvText = new StringBuffer();
            long startTime = System.currentTimeMillis();
            while((System.currentTimeMillis() - startTime) < timeOut) {
                int l = _input_.available();
                if(l <= 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                byte[] buf = new byte[l];
                _input_.read(buf);
                rcvText.append(new String(buf, "UTF-8"));
                // Stops reading as soon as the accumulated text ends with the login prompt.
                if(rcvText.toString().endsWith("login:")) {
                    break;
                }
                timeOut = 1000;
            }
            promt = rcvText.toString();
            // if anything could be extracted from the prompt, create a ReceiverInfo object
            String model = null;
            // Model is the text between "# " and the following " receiver"; for "# ABC receiver"
            // it yields "ABC".
            int index = promt.indexOf("# ");
            if(index != -1) {
                index += 2;
                int endIndex = promt.indexOf(" receiver", index);
                if(endIndex != -1)
                    model = promt.substring(index, endIndex);
            }
            String id = null;
            index = promt.indexOf("/par/rcv={id=");
            if(index != -1) {
                // Skips the 13 characters of the key, so the id runs up to the next comma.
                index += 13;
                int endIndex = promt.indexOf(',', index);
                if(endIndex != -1)
                    id = promt.substring(index, endIndex);
            }
            String board = null;
            index = promt.indexOf("board=");
            if(index != -1) {
                index += 6;
                int endIndex = promt.indexOf('}', index);
                if(endIndex != -1)
                    board = promt.substring(index, endIndex);
            }
            // Builds a ReceiverInfo when at least one of the three fields was found; the stored
            // network port is the fixed text "8002" and does not come from the port argument.
            if(model != null || id != null || board != null) {
                ri = new ReceiverInfo();
                ri.Prompt = promt;
                ri.IPAddress = hostName;
                ri.NetworkPort = "8002";
                ri.Model = model;
                ri.Id = id;
                ri.Board = board;
            }
        } catch (IOException ignored) {
        }
        try {
            disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ri;
    }

    public InputStream getInputStream()
    {
        return _input_;
    }
    public OutputStream getOutputStream()
    {
        return _output_;
    }
}
