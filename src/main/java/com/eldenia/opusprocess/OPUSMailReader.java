/*
 * Polls a POP3 mailbox on a background thread for replies to pending processing requests. Each
 * reply is matched to a stored request by the ID in its subject, its body is saved beside the
 * request's data file, and the request is handed to a Handler for display. doReadMails starts the
 * loop and doReadMailsInThread calls readMailAttempt, which skips a pass while one is running,
 * within five seconds of the last one, or when nothing is pending. readMails brackets readEmails
 * with beginProcess and endProcess, then prunes stale requests. The pending-request store is held
 * by the instance and written to its file on every change.
 */
package com.eldenia.opusprocess;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.pop3.POP3Client;
import org.apache.commons.net.pop3.POP3MessageInfo;

public class OPUSMailReader {
    /**
     * Single shared reader; getInstance creates it lazily and freeInstance clears it.
     */
    public static OPUSMailReader _instance = null;

    public boolean _isLoggingOn = false;
    /**
     * When true, the polling loop skips reading and waits 120 seconds per round.
     */
    public boolean _isInMailWork = false;
    public boolean _isCanceled = false;

    /**
     * Set by beginProcess and cleared by endProcess; readMailAttempt refuses to start a pass while
     * it is true.
     */
    public boolean _isInProcess = false;
    public Date _processTimeStart = new Date();
    /**
     * End of the last pass; readMailAttempt uses it to enforce a five-second gap between passes.
     */
    public Date _processTimeEnd = new Date();

    /**
     * Loaded from its file when the reader is constructed, so requests added in earlier runs are
     * matched again.
     */
    public OPUSProcessDatabase _database = new OPUSProcessDatabase(FileFunctions.getOPUSDataBaseFileName());

    /**
     * Created by doReadMails on the thread that calls it; readEmails posts what=1 messages
     * carrying the matched request.
     */
    public Handler _processHandler = null;
    public Thread _thread = null;

    public File _filepathfolder;

    public static OPUSMailReader getInstance() {
        if (_instance == null)
            _instance = new OPUSMailReader();

        return _instance;
    }

    /**
     * Setting _isCanceled on the old instance ends its polling loop at the next check, after its
     * current pass or sleep. The next getInstance builds a new reader that reloads the database
     * from its file.
     */
    public static synchronized void freeInstance() {
        if (_instance != null) {
            _instance._isCanceled = true;
            _instance = null;
        }
    }

    /**
     * Stores a pending request stamped with the current time; the database replaces any entry with
     * the same OPID and writes its file at once.
     */
    public void addFile(File jpsfile, String OPID) {
        OPUSProcessFile pf = new OPUSProcessFile();
        pf.jpsfile = jpsfile;
        pf.OPID = OPID;
        pf.date = new Date();

        if (_database != null)
            _database.add(pf);
    }

    /**
     * Reads the whole header block and closes the reader, so the caller must not reuse it. From
     * and Subject are found case-insensitively, and the last occurrence of each wins. A request is
     * returned only when the sender domain matches, the subject contains " OP", and a stored entry
     * with a file exists. For example, subject "Results OP1234" gives opindex at the space, and
     * substring(opindex + 1) yields "OP1234" as the lookup key.
     */
    public OPUSProcessFile shouldProcessMessage(BufferedReader message, int msgnum) throws IOException {
        String line;
        String from = "";
        String subject = "";
        String text = "";

        while ((line = message.readLine()) != null) {
            text += line + "\n";
            String tlwr = line.toLowerCase(Locale.ENGLISH);

            if (tlwr.startsWith("from: "))
                from = line.substring(6).trim();
            else if (tlwr.startsWith("subject: "))
                subject = line.substring(9).trim();
        }

        message.close();

        Log.d("opusmail", Integer.toString(msgnum) + " From: " + from + "  Subject: " + subject);

        // The sender must contain the processing service's domain; other mail is ignored and stays
        // on the server.
        if ((from.contains("ngs.noaa.gov") || from.contains("@noaa.gov"))
                && subject.contains(" OP")) {
            String resultID = null;
            int opindex = subject.indexOf(" OP");
            if (opindex >= 0) {
                resultID = subject.substring(opindex + 1).trim();
                resultID = resultID.replace("\r", "").replace("\n", "");

                OPUSProcessFile pfs = _database.find(resultID);
                if (pfs != null && pfs.jpsfile != null)
                    return pfs;
            }
        }

        return null;
    }

    /**
     * Returns false on a failure to connect, log in, list or retrieve, and true when the pass
     * completes, including an empty mailbox. Only matched messages are downloaded in full and
     * deleted; all others remain on the server.
     */
    public boolean readEmails() {
        POP3Client pop3 = new POP3Client();
        POP3MessageInfo[] messages;

        Log.d("opusmail", "Connecting to server mail.example on " + pop3.getDefaultPort());
        // Timeout in milliseconds, applied to the socket when connect opens it.
        pop3.setDefaultTimeout(60000);
        // Echoes every protocol command and reply to standard output.
        pop3.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));

        try {
            pop3.connect(ServerSettings.host("mail.example"), ServerSettings.port("mail.example", pop3.getDefaultPort()));
        } catch (IOException e) {
            Log.e("opusmail", "Could not connect to server.");
            e.printStackTrace();
            return false;
        }

        try {
            if (!pop3.login("user@mail.example", "PASSWORD_PLACEHOLDER")) {
                Log.e("opusmail", "Could not login to server.  Check password.");
                pop3.disconnect();
                return false;
            }

            messages = pop3.listMessages();

            if (messages == null) {
                Log.e("opusmail", "Could not retrieve message list.");
                pop3.disconnect();
                return false;
            }

            if (messages.length == 0) {
                Log.d("opusmail", "No messages");
                pop3.logout();
                pop3.disconnect();
                return true;
            }

            String text;
            String line;
            BufferedReader reader;

            for (POP3MessageInfo msginfo : messages) {

                // Zero body lines fetches only the headers, so a full download happens only for
                // messages that match a pending request.
                reader = (BufferedReader) pop3.retrieveMessageTop(msginfo.number, 0);
                if (reader == null) {
                    Log.e("opusmail", "Could not retrieve message header.");
                    // Aborting here skips the remaining messages; they are examined again on the
                    // next poll.
                    pop3.disconnect();
                    return false;
                }

                OPUSProcessFile pf = shouldProcessMessage(reader, msginfo.number);
                if (pf != null) {
                    // The entry is removed only after the reply is handled, so a failed download
                    // matches again on the next poll.
                    reader = (BufferedReader) pop3.retrieveMessage(msginfo.number);
                    if (reader == null) {
                        Log.e("opusmail", "Could not retrieve message.");
                        pop3.disconnect();
                        return false;
                    }
                    text = "";
                    while ((line = reader.readLine()) != null) {
                        text += line + "\n";
                    }
                    reader.close();

                    final String opusinfoseparator = "FILE: ";

                    // If "FILE: " is found after the start, for example at index 300, the headers
                    // before it are dropped and the rest is wrapped in pre tags. If it is not
                    // found or sits at index 0, the full text is kept unwrapped.
                    int opusstartindex = text.indexOf(opusinfoseparator);
                    if (opusstartindex > 0)
                        text = "<pre>" + text.substring(opusstartindex) + "</pre>";
                    pf.message = text;

                    File jpsfile = pf.jpsfile;
                    // The response file is written only if the data file still exists, but the
                    // message is deleted and the entry removed either way.
                    if (jpsfile.exists()) {
                        _filepathfolder = FileFunctions.getLogFilesFolder();
                        File responsefile = OPUSProcessFile.getResponseFile(jpsfile, OPUSProcessFile.ProcessType.OPUS);
                        TextFile.saveTextFile(responsefile, text);
                    }

                    // Under POP3, deletions take effect only when logout ends the session.
                    pop3.deleteMessage(msginfo.number);
                    _database.removeById(pf.OPID);

                    if (_processHandler != null) {
                        // what=1 matches the check in the Handler built by doReadMails, which
                        // passes obj to informOnNewMail1.
                        Message msg = Message.obtain(_processHandler, 1, pf);
                        if (msg != null)
                            msg.sendToTarget();
                    }
                }
            }

            pop3.logout();
            pop3.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
            // Disconnecting without logout leaves any messages marked for deletion in this session
            // on the server.
            if (pop3.isConnected()) {
                try {
                    pop3.disconnect();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Runs on the Handler's thread. If no activity is active it returns silently, and the reply is
     * then available only through the saved response file. Otherwise it shows two toasts and opens
     * the result screen with the reply text and the data file path as extras.
     */
    public void informOnNewMail1(OPUSProcessFile pfile) {
        if (pfile == null || pfile.jpsfile == null)
            return;

        String path = pfile.jpsfile.getName();
        int indexSlash = path.lastIndexOf("/");
        if (indexSlash > 0) {
            path = path.substring(indexSlash + 1);
        }

        Activity activeActivity = JavadActivity.getActiveContext();
        if (activeActivity == null)
            return;

        String resultmessage = pfile.message;
        if (resultmessage == null)
            resultmessage = "";

        Toast.makeText(activeActivity, "Processed file " + path, Toast.LENGTH_SHORT).show();
        Toast.makeText(activeActivity, resultmessage, Toast.LENGTH_LONG).show();

        Intent intent = new Intent(activeActivity, OpusProcessResultActivity.class);
        intent.putExtra("Result", resultmessage);
        intent.putExtra("ProcessType", "0");
        intent.putExtra("JpsFilePath", pfile.jpsfile.getAbsolutePath());

        activeActivity.startActivityForResult(intent, 0);
    }

    /**
     * The Handler is built once, bound to the calling thread's Looper, so the first call must come
     * from a thread that has one. A second call while the worker is alive returns without starting
     * another.
     */
    public void doReadMails() {
        if (_processHandler == null) {
            _processHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        OPUSProcessFile op = (OPUSProcessFile) msg.obj;
                        informOnNewMail1(op);
                    }
                }
            };
        }

        if (_thread != null) { //Still going on?
            if (_thread.isAlive())
                return;
        }

        // Cleared here so the loop can be restarted after cancel().
        _isCanceled = false;
        this._thread = new Thread(new Runnable() {
            public void run() {
                doReadMailsInThread();
                // Nulled when the loop ends, so isRun reports false and the next doReadMails
                // starts a new thread.
                _thread = null;
            }
        });
        this._thread.start();
    }

    /**
     * Waits 10 seconds after an attempt that ran or found nothing pending, and 30 seconds after an
     * attempt that readMailAttempt skipped. It waits 120 seconds while _isInMailWork is set. The
     * loop ends on cancel or on an interrupt during sleep.
     */
    public void doReadMailsInThread() {
        Log.d("opusmail", "OPUSMailReader:doReadMailsInThread started");
        while (!_isCanceled) {
            long delaysec = 0;
            if (!_isInMailWork) {
                boolean res = readMailAttempt();
                if (res)
                    delaysec = 10;
                else
                    delaysec = 30;
            } else
                delaysec = 120;
            // With the fixed delays chosen above, only _isCanceled can end the loop at this check.
            if (_isCanceled || delaysec <= 1 || delaysec >= 1000)
                break;
            try {
                TimeUnit.SECONDS.sleep(delaysec);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        Log.d("opusmail", "OPUSMailReader:doReadMailsInThread is over");
    }

    /**
     * Returns false only when a pass is running or the last one ended under five seconds ago. For
     * example, 3000 ms since the end gives 3000 / 1000 = 3, which is below 5, so the attempt is
     * skipped. It returns true even when the mail pass itself fails, because readMails does not
     * report the outcome.
     */
    public boolean readMailAttempt() {
        if (_isInProcess)
            return false;
        if (_processTimeEnd != null) {
            long minutes = new Date().getTime() - _processTimeEnd.getTime();
            if ((minutes / 1000L) < 5)
                return false;
        }
        // With no pending requests, no connection is made.
        if (_database == null || _database.isEmpty())
            return true;
        readMails();
        return true;
    }

    /**
     * The result of readEmails is ignored, so stale requests are pruned even after a failed pass.
     */
    public void readMails() {
        beginProcess();
        readEmails();
        if (_database != null)
            _database.removeOldRequests();
        endProcess();
    }

    public void cancel() {
        _isCanceled = true;
    }

    /**
     * True from thread creation until its run method finishes.
     */
    public boolean isRun() {
        return (_thread != null);
    }

    public void beginProcess() {
        _isInProcess = true;
        _processTimeStart = new Date();
    }

    public void endProcess() {
        _isInProcess = false;
        _processTimeEnd = new Date();
    }

    public boolean isLoggingOn() {
        return _isLoggingOn;
    }
}
