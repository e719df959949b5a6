/*
 * Wraps an Apache Commons Net FTPClient to list folders, create a folder, upload a file and
 * download a file on a server whose host and port come from ServerSettings. Each operation calls
 * open(), which builds a new client in _ftp, connects, checks the reply code and logs in, and each
 * finishes with close() in a finally block. Folder listing runs on the caller's thread and returns
 * its result. Folder creation, upload and download each start a new thread and report through
 * ActionListener, SendDataListener or ReceiveDataListener, which are called whether or not the
 * work succeeded. All operations share the single _ftp field.
 */
package com.eldenia.exchange.server;

import com.eldenia.exchange.ReceiveDataListener;
import com.eldenia.exchange.SendDataListener;
import com.eldenia.opusprocess.ServerSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;

public class ServerFTPClient {
    /**
     * Connection in use, set by open() and cleared by close().
     */
    public FTPClient _ftp;

    public String _address;
    public int _port;
    public String _user;
    public String _password;
    public String _ftpFilePathName;
    public File _fileToSend;

    /**
     * Set by sendFileToFtp before its thread starts, and read by that thread and by its byte-count
     * callback.
     */
    public SendDataListener _sendlistener;
    public ReceiveDataListener _receivelistener;

    public String _ftpFile;

    public boolean _canceled = false;

    /**
     * Connection settings are fixed here, and open() reads them on every call.
     */
    public ServerFTPClient() {
        _address = ServerSettings.host("ftp.server.example");
        _port = ServerSettings.port("ftp.server.example", 21);
        _user = "FTP_USER";
        _password =  "FTP_PASSWORD";
    }

    /**
     * Returns true once connected and logged in. Returns false after closing the connection when
     * login is refused. Throws IOException when connect fails or the server's reply is not a
     * positive completion.
     */
    public boolean open() throws IOException {
        _ftp = new FTPClient();

        // protocol messages are read but not used
        _ftp.addProtocolCommandListener(new ProtocolCommandListener() {
            @Override
            public void protocolCommandSent(ProtocolCommandEvent commandEvent) {
                commandEvent.getMessage();
            }

            @Override
            public void protocolReplyReceived(ProtocolCommandEvent commandEvent) {
                commandEvent.getMessage();
            }
        });

        // connect to server
        _ftp.connect(_address, _port);

        //check response code
        int replyCode = _ftp.getReplyCode();

        // Only 2xx codes pass, so a 220 greeting continues to login, while a 421 reply disconnects
        // and throws.
        if (!FTPReply.isPositiveCompletion(replyCode))
        {
            // roll back the connection in case of failure
            _ftp.disconnect();

            // failure is notified with an exception
            throw new IOException("Exception in connecting to FTP Server");
        }

        boolean result = _ftp.login(_user, _password);

        // A refused login leaves no open connection, because close() disconnects and sets _ftp to
        // null.
        if (!result) {
            close();
            return false;
        }

        return true;
    }

    /**
     * Works when nothing is open: it disconnects only if _ftp is set, then clears the field.
     */
    public void close() throws IOException {
        if (_ftp != null) {
            _ftp.disconnect();
        }
        _ftp = null;
    }

    /**
     * Runs synchronously and returns the names of the subdirectories of the given folder. Returns
     * null when login is refused or any IOException occurs.
     */
    public String[] getFolderList(String folder) {
        String[] folderNames = null;
        try {
            if (!open()) return folderNames;

            FTPFile[] folders = _ftp.listDirectories(folder);

            ArrayList<String> l = new ArrayList<String>();
            for(FTPFile ftpFile : folders) {
                l.add(ftpFile.getName());
            }
            folderNames = l.toArray(new String[0]);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Errors while closing are ignored, so names already gathered are still returned.
            try {
                close();
            } catch (IOException e) {
            }
        }
        return folderNames;
    }

    /**
     * The listener is called on the worker thread after the connection is closed. It gets true
     * only when login and makeDirectory both succeeded, and false on a refused login or an
     * IOException.
     */
    public void createFolder(final String ftpFolder, final ActionListener listener) {
        new Thread(new Runnable() {
            public void run() {
                boolean ok = false;
                try {
                    //open
                    if ( open() ) {
                        ok = _ftp.makeDirectory(ftpFolder);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        close();
                    } catch (IOException e) {
                    }
                    if (listener != null) {
                        listener.finished(ok);
                    }
                }
            }
        }).start();
    }

    /**
     * The remote path, local file and listener go into fields before the thread starts. The worker
     * reports "Connecting", uploads with progress callbacks, and always ends with sendFinished,
     * which carries no success flag.
     */
    public void sendFileToFtp(final String ftpFilePathName, final File localFileToSend, final SendDataListener listener) {
        _ftpFilePathName = ftpFilePathName;
        _fileToSend = localFileToSend;
        _sendlistener = listener;

        new Thread(new Runnable() {
            public void run() {
                if ( _sendlistener != null) {
                    _sendlistener.info("Connecting");
                }
                try {
                    //open
                    if ( open() ) {
                        //delete file
                        _ftp.deleteFile(ftpFilePathName);

                        //set listener
                        CopyStreamAdapter streamListener = new CopyStreamAdapter() {
                            @Override
                            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                                //this method will be called every time some bytes are transferred
                                _sendlistener.dataSent(bytesTransferred);
                            }

                        };
                        // Attached before storeFile so every chunk of this upload is counted, and
                        // removed after it so later transfers on this client report nothing.
                        _ftp.setCopyStreamListener(streamListener);

                        //create input stream
                        InputStream inputStream = new BufferedInputStream(new FileInputStream(_fileToSend));

                        // Closes the local stream even when storeFile throws.
                        try {
                            //transfer file to ftp
                            _ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
                            // Binary file type, set just before, keeps the bytes unchanged,
                            // whereas ASCII mode can translate line endings.
                            _ftp.storeFile(ftpFilePathName, inputStream);
                        } finally {
                            //close stream
                            inputStream.close();
                        }

                        //remove listener
                        _ftp.setCopyStreamListener(null);
                    }
                } catch (IOException e) {
                    // The error is only printed, and the listener still gets sendFinished from the
                    // finally block.
                    e.printStackTrace();
                } finally {
                    try {
                        close();
                    } catch (IOException e) {
                    }
                    // Called after the connection is closed, on success and failure alike.
                    if ( _sendlistener != null) {
                        _sendlistener.sendFinished();
                    }
                }
            }
        }).start();

    }

    /**
     * Deletes any existing local file, then downloads the remote file into it on a new thread.
     * Always ends with receiveFinished on the listener passed in.
     */
    public void receiveFileFromFtp(final String ftpFile, final File localFile, final ReceiveDataListener listener) {
        _receivelistener = listener;
        _ftpFile = ftpFile;

        new Thread(new Runnable() {
            public void run() {
                //receive
                if ( _receivelistener != null) {
                    _receivelistener.info("Connecting");
                }
                try {
                    //if file exists
                    if (localFile.exists()) {
                        // The deletion happens before connecting, so an earlier local copy is gone
                        // even if the download then fails.
                        localFile.delete();
                    }

                    //open
                    if ( open() ) {
                        //set listener
                        CopyStreamAdapter streamListener = new CopyStreamAdapter() {
                            @Override
                            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                                //this method will be called every time some bytes are transferred
                                byte[] buffer = new byte[bytesTransferred];
                                _receivelistener.dataArrived(buffer);
                            }

                        };
                        _ftp.setCopyStreamListener(streamListener);

                        //receive
                        _ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
                        // Binary mode is set before the stream is created, and the finally block
                        // closes the stream even when retrieveFile throws.
                        FileOutputStream fos = new FileOutputStream(localFile);
                        try {
                            _ftp.retrieveFile(ftpFile, fos);
                        } finally {
                            fos.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        close();
                    } catch (IOException e) {
                    }
                    if (listener != null) {
                        listener.receiveFinished();
                    }
                }
            }
        }).start();
    }
}
