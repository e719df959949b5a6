/*
 * Runs a small HTTP server on port 8080 that answers SOAP envelopes: it describes this device,
 * lists job names and project files, and streams a requested file back as a multipart XOP message.
 * Starting acquires a Wi-Fi multicast lock, runs the device discovery exchange on one low-priority
 * thread and the accept loop on another. Stopping sets the shared cancel flag, closes both static
 * sockets to unblock accept(), cancels discovery and releases the lock. Each connection carries
 * one request: server2 collects bytes until the closing envelope tag or a two-second limit, and
 * processIncommingData picks a handler by substrings of the raw text. The job listener supplies
 * organization, surveyor, job names and the jobs folder. File paths leave through filesToAnswer
 * and come back through extractXMLValue, and isInsideFolder confines listings and downloads to the
 * jobs folder.
 */
package com.eldenia.justinlink_exchange;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.eldenia.javawsdiscovery.DeviceDiscovery;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.storage.IJobInfoListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class JustinLinkServer {

    /**
     * Kept static so stopJustinLinkServer, called from another thread, can close the listening
     * socket and the current connection and so break a blocked accept() or read.
     */
    public static ServerSocket _serverSocket;
    public static Socket _clientSocket;

    /**
     * Volatile because stopJustinLinkServer writes it while the server thread polls it in the
     * retry, accept and read loops; startServerInThread resets it to false on each start.
     */
    public static volatile boolean _isCanceled;
    public static boolean _isLoggingOn;
    /**
     * True only while startServerInThread is inside its retry loop.
     */
    public static boolean _isJustinLinkServerRun;

    /**
     * Read when the server thread starts running and dereferenced by every handler in
     * processIncommingData, so it must be set through setJobInfoListener before
     * startJustinLinkServer.
     */
    public static IJobInfoListener _job;

    /**
     * Non-null while this class holds the lock; the null check in EnableMulticast keeps repeated
     * starts from acquiring it again.
     */
    public static WifiManager.MulticastLock _multicastLock;

    public static void EnableMulticast()
    {
        if (_multicastLock == null) {
            // Without an active activity there is no system service to ask, so the server starts
            // without the lock and DisableMulticast later does nothing.
            Activity context = JavadActivity.getActiveContext();
            if (null == context)
                return;

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            _multicastLock = wifiManager.createMulticastLock("multicastLock");
            // With reference counting on, each acquire needs a matching release; this class
            // acquires once here and releases once in DisableMulticast.
            _multicastLock.setReferenceCounted(true);
            _multicastLock.acquire();
        }
    }

    public static void DisableMulticast() {
        if (_multicastLock != null) {
            _multicastLock.release();
            // Clearing the field lets a later EnableMulticast create and acquire a fresh lock.
            _multicastLock = null;
        }
    }

    /**
     * Runs the discovery exchange on its own minimum-priority thread so the caller is not blocked;
     * DeviceDiscovery.cancel in stopJustinLinkServer ends it.
     */
    public static void startWSDDDiscoveryServer()
    {
        Thread slustener = new Thread() {
            public void run() {
                DeviceDiscovery.exchange();
            }
        };
        slustener.setPriority(Thread.MIN_PRIORITY);
        slustener.start();
    }

    public static void setJobInfoListener(IJobInfoListener job) {
        _job = job;
    }

    public static IJobInfoListener getJobInfoListener() {
        return _job;
    }

    /**
     * The multicast lock is taken before discovery starts, then the accept loop starts on a
     * separate thread, so this call returns at once.
     */
    public static void startJustinLinkServer() {
        EnableMulticast();
        startWSDDDiscoveryServer();
        Thread slustener = new Thread() {
            public void run() {
                startServerInThread(8080, _job);
            }
        };
        slustener.setPriority(Thread.MIN_PRIORITY);
        slustener.start();
    }

    public static boolean isJustinLinkServerRun()
    {
        return _isJustinLinkServerRun;
    }

    /**
     * Synchronized so only one thread runs the retry loop; a second start blocks until the first
     * loop ends. When server2 fails, for example because the port cannot be bound, the loop waits
     * 2000 ms plus the usual 200 ms before binding again; after a normal return it waits only 200
     * ms. The loop ends only when _isCanceled is set.
     */
    public static synchronized void startServerInThread(int portNumber, IJobInfoListener job) {
        _isJustinLinkServerRun = true;
        _isCanceled = false;
        while (!_isCanceled) {

            if (!server2(portNumber, job)) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ie) {
                }
            }

            try {
                Thread.sleep(200);
            } catch (InterruptedException ie) {
            }
        }
        _isJustinLinkServerRun = false;
    }

    /**
     * Binds the port and serves connections one at a time until canceled. It returns false when
     * the bind or an accept fails; otherwise it returns false if any read or close failed. An
     * accept failure is also how a stop ends the method, because closing the server socket makes
     * accept() throw.
     */
    public static boolean server2(int portNumber, final IJobInfoListener job) {
        _serverSocket = null;
        try {
            _serverSocket = new ServerSocket(portNumber);
        } catch (IOException e) {
            Log.e("JustinLinkServer", "Could not listen on port: 8080.");
            return false;
        }

        boolean noError = true;
        _clientSocket = null;

        Log.d("JustinLinkServer", "Waiting for connection.....");

        while (!_isCanceled) {
            try {

                _clientSocket = _serverSocket != null? _serverSocket.accept(): null;

            } catch (IOException e) {
                Log.e("JustinLinkServer", "Accept failed");
                // Both sockets are closed here because the method returns at once and skips the
                // cleanup at its end.
                if (_serverSocket != null) {
                    try {
                        _serverSocket.close();
                    } catch (IOException e2) {
                    }
                }
                if (_clientSocket != null) {
                    try {
                        _clientSocket.close();
                    } catch (IOException e2) {
                    }
                }
                return false;
            }
            try {

                OutputStream out = _clientSocket != null? _clientSocket.getOutputStream(): null;
                InputStream in = _clientSocket != null? _clientSocket.getInputStream(): null;

                // t0 marks when the connection was accepted; reading stops two seconds later
                // whether or not the envelope is complete.
                long t0 = System.currentTimeMillis();
                String sBuff = "";
                ByteArrayOutputStream received = new ByteArrayOutputStream();

                while (!_isCanceled) {
                    long t1 = System.currentTimeMillis();
                    if (t1 - t0 >= 2000) {
                        break;
                    }

                    // available() is polled instead of a blocking read, so the time limit and
                    // cancel flag are checked every 200 ms even when the client sends nothing.
                    int availableSize = (in != null? in.available(): 0);
                    if (availableSize > 0) {

                        byte[] buffer = new byte[availableSize];
                        int readLen = (in != null? in.read(buffer): 0);
                        if (readLen > 0) {


                            received.write(buffer, 0, readLen);
                            try {
                                // The whole accumulated buffer is decoded on every pass rather
                                // than just the new chunk. A UTF-8 character split between two
                                // reads therefore decodes correctly once both halves have arrived.
                                String s = new String(received.toByteArray(), StandardCharsets.UTF_8);
                                sBuff = s;
                                // A complete envelope ends reading early. A request without one,
                                // such as a plain GET, is still handled after the two-second
                                // timeout with whatever arrived.
                                if (sBuff.indexOf("</SOAP-ENV:Envelope>") != -1) {
                                    break;
                                }
                            } catch (NoClassDefFoundError e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (_isCanceled) {
                        break;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ie) {
                        break;
                    }
                }
                // Nothing is answered after a cancel or when no bytes arrived in time.
                if (!_isCanceled && null != sBuff && sBuff.length() > 0) {
                    processIncommingData(sBuff, out, job);
                }
                // Closing the streams after the handler has written its reply ends the response,
                // which fits the Connection: close header the handlers send.
                if (null != out) {
                    out.close();
                }
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
                noError = false;
                e.printStackTrace();
            }

            // A failed close marks the result false, but the loop keeps serving.
            if (_clientSocket != null) {
                try {
                    _clientSocket.close();
                } catch (IOException e) {
                    noError = false;
                }
            }

        }

        if (_serverSocket != null) {
            try {
                _serverSocket.close();
            } catch (IOException e) {
                noError = false;
            }
        }

        return noError;
    }

    public static void stopJustinLinkServer() {
        // The flag is set before the sockets are closed, so when the blocked accept or read
        // returns, the server thread sees the cancel and stops instead of binding again.
        _isCanceled = true;
        if (_clientSocket != null) {
            try {
                _clientSocket.close();
            } catch (IOException e) {
            }
        }
        if (_serverSocket != null) {
            try {
                _serverSocket.close();
            } catch (IOException e) {
            }
        }
        DeviceDiscovery.cancel();
        DisableMulticast();
    }

    /**
     * Copies a file to the stream in 32 KiB chunks and returns the number of bytes read from the
     * file. A missing file yields 0 with nothing written. A null stream still reads the whole
     * file, so the return is then just its readable size.
     */
    public static long sendFileToStream(File f, OutputStream out) {
        long totalRead = 0;
        byte[] buf = new byte[1024 * 32];

        FileInputStream in = null;
        try {
            in = new FileInputStream(f);

            int nread = 0;

            while ((nread = in.read(buf)) != -1) {
                if (nread > 0) {
                    totalRead += nread;
                    if (out != null) {
                        out.write(buf, 0, nread);
                    }
                }
            }

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != in)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return totalRead;
    }

    /**
     * Returns the text between the first '>' after the opening tag and the next '</', or an empty
     * string when any marker is missing. For strXML "<a x='1'>v</a>" and strTag "a", index1 is 0,
     * index2 is 8, index3 is 10, and the result is "v". Matching is on the prefix "<" + strTag, so
     * a tag that merely starts with strTag also matches, and nested content is cut at the first
     * closing tag.
     */
    public static String extractXMLValue(String strXML, String strTag) {
        int index1 = strXML.indexOf("<" + strTag);
        if (index1 == -1) {
            return "";
        }
        int index2 = strXML.indexOf(">", index1);
        if (index2 == -1) {
            return "";
        }
        int index3 = strXML.indexOf("</", index2 + 1);
        if (index3 == -1) {
            return "";
        }
        // Turns "&#xb0;", the escape written by filesToAnswer, back into a degree sign and maps
        // one fixed three-character sequence to the same sign before replaceRus runs.
        return replaceRus(strXML.substring(index2 + 1, index3).replace("&#xb0;", "\u00b0").replace("\u00ef\u00bf\u00bd", "\u00b0"));
    }

    /**
     * Replaces each run of U+00D1 followed by "&#x", hex digits and ';' with one character: 'p'
     * plus the hex value minus 128. For the hex part 81 the value is 129, 129 - 128 is 1, and the
     * result is 'q'. Matches are replaced left to right until none remain; an unparseable hex part
     * leaves the value at 0 before the subtraction.
     */
    public static String replaceRus(String source) {
        while (source.length() > 0) {
            int nStart = source.indexOf("\u00d1&#x");
            if (nStart == -1) {
                return source;
            }
            int nEnd = source.indexOf(";", nStart);
            // A ';' is required after the marker; without one the string is returned with the
            // remaining markers untouched.
            if (nEnd <= nStart)
                return source;
            String sHex = source.substring(nStart + 4, nEnd);
            int numVal = 0;
            try {
                numVal = Integer.parseInt(sHex, 16);
            } catch (NumberFormatException e) {
            }
            numVal = numVal - 128;
            char ch = (char) ('p' + numVal);
            source = source.substring(0, nStart) + ch + source.substring(nEnd + 1);
        }
        return source;
    }

    /**
     * Wraps a body in an HTTP 200 response with an XML content type. A CRLF is appended to the
     * body first, and Content-Length is the UTF-8 byte count rather than the character count, so
     * multi-byte text is sized correctly. A failure in either write sets the result false but does
     * not skip the other write.
     */
    public static boolean sendHTML(String strData, OutputStream out) {
        strData += "\r\n";
        boolean noError = true;
        byte[] bData = null;
        try {
            bData = strData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            noError = false;
            e.printStackTrace();
        }
        if (bData != null) {

            String sHeaderAnswer = String.format("HTTP/1.1 200 OK\r\n" +
                            "Server: gSOAP/2.8\r\n" +
                            "Content-Type: text/xml; charset=utf-8\r\n" +
                            "Content-Length: %d\r\n" +
                            "Connection: close\r\n",
                    bData.length);

            sHeaderAnswer += "\r\n";

            try {
                out.write(sHeaderAnswer.getBytes("UTF-8"));
            } catch (Exception ex) {
                noError = false;
                ex.printStackTrace();
            }

            try {
                out.write(bData);
            } catch (Exception ex) {
                noError = false;
                ex.printStackTrace();
            }
        }
        return noError;
    }

    /**
     * Picks a reply by searching the raw request, HTTP request line included, for action markers
     * in a fixed order, so the first branch whose marker appears wins. Every branch except a
     * successful download builds a string that sendHTML sends at the end. A successful download
     * writes its own multipart response and returns early, and unrecognised requests are only
     * logged.
     */
    public static void processIncommingData(String sXML, OutputStream out, IJobInfoListener job) {
        Log.d("JLINK->", sXML);
        String strAnswer = null;
        if (sXML.indexOf("action=ReceiverInfo") != -1) {
            strAnswer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                    "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xJustinLinkNS=\"urn:JustinLink\">" +
                    "<SOAP-ENV:Body><xJustinLinkNS:xReceiverInfoResponse>" +
                    "<xJustinLinkNS:Name>%s</xJustinLinkNS:Name>" +
                    "<xJustinLinkNS:Id>%s</xJustinLinkNS:Id>" +
                    "<xJustinLinkNS:Sn>202</xJustinLinkNS:Sn>" +
                    "<xJustinLinkNS:Code>JMT</xJustinLinkNS:Code>" +
                    "<xJustinLinkNS:Organization>%s</xJustinLinkNS:Organization>" +
                    "<xJustinLinkNS:Division></xJustinLinkNS:Division>" +
                    "<xJustinLinkNS:Operator>%s</xJustinLinkNS:Operator>" +
                    "</xJustinLinkNS:xReceiverInfoResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>\n";

            // Manufacturer and product are joined with no separator.
            String deviceName = Build.MANUFACTURER  + Build.PRODUCT;
            String deviceID = null;
            // The serial number is read by reflection from android.os.SystemProperties. If any
            // step fails, deviceID stays null and String.format writes the text "null" into the Id
            // element.
            try {
                @SuppressWarnings("rawtypes") Class c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                deviceID = (String)get.invoke(c, "ro.serialno");
            } catch(Exception e) {
            }

            // The arguments fill the four %s slots in order: Name, Id, Organization, Operator.
            strAnswer =  String.format(strAnswer, deviceName, deviceID, job.getJobOrganization(), job.getJobSurveyor());

        } else if (sXML.indexOf("action=ProjectItemList") != -1) {
            strAnswer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                    "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xJustinLinkNS=\"urn:JustinLink\">\n" +
                    "<SOAP-ENV:Body>\n" +
                    "<xJustinLinkNS:xProjectItemListResponse>\n";
            List<String> lstNames = job.enumerateJobNames();
            Iterator<String> it = lstNames.iterator();
            String s = "";
            while (it.hasNext()) {
                String name = it.next();
                // Each name gets a freshly generated GUID on every request, so a client cannot
                // rely on the same GUID across calls.
                s += "<xJustinLinkNS:ProjectItems>\n" +
                        "<xJustinLinkNS:Name>" + name + "</xJustinLinkNS:Name>\n" +
                        "<xJustinLinkNS:GUID>{" + UUID.randomUUID().toString() + "}</xJustinLinkNS:GUID>\n" +
                        "</xJustinLinkNS:ProjectItems>\n";
            }
            s += "</xJustinLinkNS:xProjectItemListResponse>\n" +
                    "</SOAP-ENV:Body>\n" +
                    "</SOAP-ENV:Envelope>\n";
            strAnswer += s;
        } else if (sXML.indexOf("action=ProjectFileList") != -1) {
            File fileJobs = job.getJobsFolder();
            // The folder name is the whole text of the request element, resolved relative to the
            // jobs folder.
            String strFolder = extractXMLValue(sXML, "xProjectFileListRequest");

            strAnswer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                    "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xJustinLinkNS=\"urn:JustinLink\">\n" +
                    "<SOAP-ENV:Body>\n" +
                    "<xJustinLinkNS:xProjectFileListResponse>\n";
            // An empty name, or one that resolves outside the jobs folder such as "../x", leaves
            // the header-only envelope, so the client gets an empty list instead of an error.
            if (strFolder.length() > 0 && isInsideFolder(fileJobs, new File(fileJobs, strFolder))) {
                File fileProject = new File(fileJobs, strFolder);
                strAnswer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                        "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xJustinLinkNS=\"urn:JustinLink\">\n" +
                        "<SOAP-ENV:Body>\n" +
                        "<xJustinLinkNS:xProjectFileListResponse>\n" +
                        filesToAnswer(fileProject);

                // Only one level of subfolders is added. Files directly in the project come first,
                // then the files of each subfolder that passes the filter (not a regular file,
                // non-zero length, name not starting with '.'), with no deeper recursion.
                File[] subFolders = fileProject.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !pathname.isFile() && pathname.length() > 0 && pathname.getName().length() > 0 && (pathname.getName().charAt(0) != '.');
                    }
                });
                if (subFolders != null) {
                    for (File f : subFolders) {
                        strAnswer += filesToAnswer(f);
                    }
                }
            }
            strAnswer += "</xJustinLinkNS:xProjectFileListResponse>\n" +
                    "</SOAP-ENV:Body>\n" +
                    "</SOAP-ENV:Envelope>\n";
        } else if (sXML.indexOf("sharedstorage?action=DownloadFile") != -1) {
            String strGUID = UUID.randomUUID().toString();
            // The namespaced element is tried first and the bare one overrides it when non-empty,
            // so either request form works.
            String strFileName = extractXMLValue(sXML, "xSharedStorageNS:xDownloadFileRequest");
            String strFileName2 = extractXMLValue(sXML, "xDownloadFileRequest");
            if (strFileName2 != null && strFileName2.length() > 0) {
                strFileName = strFileName2;
            }
            // The request carries an absolute path, as produced by filesToAnswer, so it is not
            // joined to the jobs folder; the canonical check below confines it instead.
            File file = new File(strFileName);
            if (!isInsideFolder(job.getJobsFolder(), file) || file.exists() == false) {
                strAnswer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                        "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
                        "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                        "xmlns:xop=\"http://www.w3.org/2004/08/xop/include\" xmlns:xSharedStorageNS=\"urn:SharedStorage\">" +
                        "<SOAP-ENV:Body><xSharedStorageNS:xDownloadFileResponse>" +
                        "<xSharedStorageNS:Status><xSharedStorageNS:Code>-1</xSharedStorageNS:Code><xSharedStorageNS:Message>Download file  failed. File not exists: Error: invalid file path</xSharedStorageNS:Message>" +
                        "</xSharedStorageNS:Status><xSharedStorageNS:FileData></xSharedStorageNS:FileData></xSharedStorageNS:xDownloadFileResponse>" +
                        "</SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
            } else {
                // The reply is a two-part multipart body. An XML part holds an xop:Include that
                // points at the Content-ID of a binary part, both using the same random GUID, and
                // is followed by the file bytes and the closing boundary.
                String data = "--==X/DwvR91DkUCrA+B2KkJvwEyenTnRXn8cUVCeRWZGQwGWdSFn8/htguB9exF==\r\n" +
                        "Content-Type: application/xop+xml; charset=utf-8; type=\"text/xml\"\r\n" +
                        "Content-Transfer-Encoding: binary\r\n" +
                        "Content-ID: <SOAP-ENV:Envelope>\r\n" +
                        "\r\n" +
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                        "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
                        "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                        "xmlns:xop=\"http://www.w3.org/2004/08/xop/include\" xmlns:xSharedStorageNS=\"urn:SharedStorage\">" +
                        "<SOAP-ENV:Body><xSharedStorageNS:xDownloadFileResponse>" +
                        "<xSharedStorageNS:Status><xSharedStorageNS:Code>0</xSharedStorageNS:Code><xSharedStorageNS:Message>Download file  complete</xSharedStorageNS:Message>" +
                        "</xSharedStorageNS:Status><xSharedStorageNS:FileData>" +
                        "<xop:Include xmlns:xop=\"http://www.w3.org/2004/08/xop/include\" href=\"{" + strGUID + "}\"/>" +
                        "</xSharedStorageNS:FileData></xSharedStorageNS:xDownloadFileResponse>" +
                        "</SOAP-ENV:Body></SOAP-ENV:Envelope>\r\n";
                data += "\r\n" +
                        "--==X/DwvR91DkUCrA+B2KkJvwEyenTnRXn8cUVCeRWZGQwGWdSFn8/htguB9exF==\r\n" +
                        "Content-Type: application/octet-stream\r\n" +
                        "Content-Transfer-Encoding: binary\r\n" +
                        "Content-ID: {" + strGUID + "}\r\n" +
                        "\r\n";
                // The boundary here must match the delimiter lines in data and the closing
                // delimiter written after the file. Content-Length adds the file size, the length
                // of data and a fixed 70.
                String sHeaderAnswer = String.format("HTTP/1.1 200 OK\r\n" +
                                "Server: gSOAP/2.8\r\n" +
                                "Content-Type: multipart/related; charset=utf-8; boundary=\"%s\"; type=\"application/xop+xml\"; start=\"<SOAP-ENV:Envelope>\"; start-info=\"text/xml\"\r\n" +
                                "Content-Length: %d\r\n" +
                                "Connection: close\r\n" +
                                "\r\n",
                        "==X/DwvR91DkUCrA+B2KkJvwEyenTnRXn8cUVCeRWZGQwGWdSFn8/htguB9exF==",
                        file.length() + data.length() + 22 + 8 + 40);

                boolean noError = true;
                try {
                    out.write(sHeaderAnswer.getBytes("UTF-8"));
                } catch (Exception ex) {
                    noError = false;
                }

                try {
                    out.write(data.getBytes("UTF-8"));
                } catch (Exception ex) {
                    noError = false;
                }

                // The file bytes go straight from disk to the socket in chunks, so the file is
                // never held whole in memory; the returned count is not checked.
                sendFileToStream(file, out);

                data = "\r\n" +
                        "--==X/DwvR91DkUCrA+B2KkJvwEyenTnRXn8cUVCeRWZGQwGWdSFn8/htguB9exF==--";
                try {
                    out.write(data.getBytes("UTF-8"));
                } catch (Exception ex) {
                    noError = false;
                }

                if (!noError) {
                    Log.e("JUSTINLINK", "Can't send file");
                }
                // Returning here skips the sendHTML call below, which would otherwise send a
                // second response.
                return;
            }
        } else {
            Log.d("JUSTINLINK", sXML);
        }

        if (strAnswer != null) {
            sendHTML(strAnswer, out);
        }
    }

    /**
     * Compares canonical paths, which resolve '..' and symbolic links, so "/jobs/a/../../etc" is
     * rejected for base "/jobs". The separator is appended to the base before the prefix test so a
     * sibling such as "/jobs2/f" does not pass; the base itself counts as inside. A null argument
     * or an I/O error while resolving yields false.
     */
    private static boolean isInsideFolder(File base, File file) {
        if (base == null || file == null) {
            return false;
        }
        try {
            String basePath = base.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return path.equals(basePath) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds one ProjectFiles element per regular, non-empty file whose name does not start with
     * '.', in listFiles order, or an empty string when the directory cannot be listed. Degree
     * signs in absolute paths are written as "&#xb0;", and extractXMLValue turns them back when
     * the path returns in a download request.
     */
    public static String filesToAnswer(File dir) {
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile() && pathname.length() > 0 && pathname.getName().length() > 0 && (pathname.getName().charAt(0) != '.');
            }
        });
        if (files == null)
            return "";
        String result = "";
        for (File file : files) {
            result += "<xJustinLinkNS:ProjectFiles>\n" +
                    "<xJustinLinkNS:FilePath>" + file.getAbsolutePath().replace("\u00b0", "&#xb0;") + "</xJustinLinkNS:FilePath>\n" +
                    "<xJustinLinkNS:FileSize>" + file.length() + "</xJustinLinkNS:FileSize>\n" +
                    "</xJustinLinkNS:ProjectFiles>\n";
        }

        return result;
    }

    public static boolean isLoggingOn()
    {
        return _isLoggingOn;
    }

}
