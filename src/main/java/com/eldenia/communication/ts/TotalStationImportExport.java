/*
 * Runs a text command exchange with a total station over the Bluetooth link of the base class.
 * Each operation first requires status WORKED and a non-null output stream, and otherwise returns
 * false, an empty result or null. Commands end in CR LF and are written as UTF-8 to _outStream.
 * Answers are read line by line with readTillEOL and a 1000 ms limit, and a single 0x04 byte is
 * written to acknowledge or request the next line. Lists repeat that exchange until a terminator
 * arrives, while beginReadData and readData poll the raw input stream. I/O errors are printed and
 * reported as a failure result.
 */
package com.eldenia.communication.ts;

import com.eldenia.communication.BluetoothConnectedDevice;
import com.eldenia.utils.DLog;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class TotalStationImportExport extends BluetoothConnectedDevice {

    public enum DataListType {
        JOBS,
        CODES,
        ROADS
    }

    // Waits until input data is available or the timeout expires.
    public boolean beginReadData(int msTimeout) {
        // When disconnected the loop sleeps 200 ms per pass; when connected it polls available()
        // with no sleep. With a 1000 ms timeout and no data it returns false after about one
        // second.
        long timeStart = System.currentTimeMillis();
        while (System.currentTimeMillis() - timeStart < msTimeout ) {
            if (getConnectionStatus() != Status.WORKED || _outStream == null) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            } else {
                try {
                    if (_inStream.available() > 0) {
                        return true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    // Reads the currently available data into an array.
    public byte[] readData(int msTimeout) {
        // A timeout returns this zero-length array, while null means not connected or an I/O
        // error.
        byte[] result = new byte[0];
        if (getConnectionStatus() != Status.WORKED || _outStream == null) {
            return null;
        }
        int toRead = 0;
        try {
            long timeStart = System.currentTimeMillis();
            while (System.currentTimeMillis() - timeStart < msTimeout ) {
                if (_inStream.available() > 0) {
                    // Exactly the reported count is requested. If read returns fewer bytes, that
                    // chunk is neither forwarded to the listener nor returned, and the empty array
                    // comes back.
                    toRead = _inStream.available();
                    byte dataIn[] = new byte[toRead];
                    int read = _inStream.read(dataIn);
                    DLog.d("", "readData: read=" + read + " toRead=" + toRead);
                    if (read == toRead) {
                        if (getDeviceDataListener() != null) {
                            getDeviceDataListener().dataArrived(dataIn);
                        }
                        result = dataIn;
                    }
                    // Only the first available chunk is taken, whether or not it was complete.
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    public boolean sendEndOfData() {
        if (getConnectionStatus() != Status.WORKED || _outStream == null) {
            return false;
        }
        try {
            byte[] eot = {0x04};
            _outStream.write(eot);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // The device answers with a question mark when communication is ready.
    public boolean initCommunication() {
        if (getConnectionStatus() != Status.WORKED || _outStream == null) {
            return false;
        }
        try {
            byte[] eot = {0x04};
            _outStream.write(eot);
            // One answer line is read, and the call succeeds only if that line holds a '?' byte.
            byte[] result = readTillEOL(1000);
            return isAnswerOK(result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // get list of field formats
    public ArrayList<String> readFormatList() {
        return readList("FORM/CONF/LIST\r\n");
    }

    // get list of jobs or codes or roads
    public ArrayList<String> readDataList(DataListType dataListType) {
        // The switch covers all three constants, so a result is set for each of them; a null
        // argument throws NullPointerException at the switch.
        ArrayList<String> result = null;
        switch (dataListType) {
            case JOBS:
                result = readList("JOB/CONF/LIST\r\n");
                break;
            case CODES:
                result = readList("CODE/CONF/LIST\r\n");
                break;
            case ROADS:
                result = readList("ROAD/LIST\r\n");
        }
        return result;
    }

    // Sends the request, then reads lines until an empty answer or a line starting with 0x1A.
    public ArrayList<String> readList(String listRequestString) {
        ArrayList<String> result = new ArrayList<String>();
        if (getConnectionStatus() != Status.WORKED || _outStream == null) {
            return result;
        }
        try {
            _outStream.write(listRequestString.getBytes(Charset.forName("UTF-8")));
            byte[] callbackData;
            do {
                callbackData = readTillEOL(1000);
                // The terminating line (null, empty, or first byte 0x1A) is not added, and no 0x04
                // follows it.
                if (callbackData == null || callbackData.length == 0 || callbackData[0] == 0x1a)
                    break;

                // Answer lines are decoded with the platform default charset, although requests
                // are encoded as UTF-8.
                String dd = new String(callbackData);
                result.add(dd);

                // 0x04 is written only after a line has been stored and before the next read.
                byte[] eot = {0x04};
                _outStream.write(eot);
            } while (true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    // check if the answer contains a question mark
    public boolean isAnswerOK(byte[] result) {
        // Null or empty answers count as failure.
        if (result==null || result.length==0)
            return false;
        for(byte b: result) {
            // A '?' anywhere in the answer is enough, not just in the first position.
            if (b==(byte)'?') {
                return true;
            }
        }
        return false;
    }

    // set output format
    public String setOutputFormat(int formatNumber) {
        if (getConnectionStatus() != Status.WORKED || _outStream == null) {
            return "";
        }
        try {
            // formatNumber 3 produces "FORM/SET/3\r\n"; the raw answer line is returned as the
            // status.
            String outputFormatCommandString = "FORM/SET/" + formatNumber + "\r\n";
            _outStream.write(outputFormatCommandString.getBytes(Charset.forName("UTF-8")));
            byte[] callbackData = readTillEOL(1000);
            String status = new String(callbackData);
            return status;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean getObservationsForJob(int jobIndex) {
        // jobIndex 2 sends "JOB/RCV/OBSERV/2\r\n". The result only tells whether the writes
        // succeeded, and the answer line is not returned.
        boolean result = getDataForCommand("JOB/RCV/OBSERV/" + jobIndex + "\r\n");
        return result;
    }

    public boolean getControlsForJob(int jobIndex) {
        boolean result = getDataForCommand("JOB/RCV/COORDS/" + jobIndex + "\r\n");
        return result;
    }

    public boolean getCodes(int jobIndex) {
        // The command text is the index alone followed by CR LF, passed through getDataForCommand.
        boolean result = getDataForCommand("" + jobIndex + "\r\n");
        return result;
    }

    public boolean getRoadAlignment(String name) {
        boolean result = getDataForCommand("" + name + "\r\n");
        return result;
    }

    // sends a command, reads one answer line and acknowledges it
    public boolean getDataForCommand(String commandString) {
        if (getConnectionStatus() != Status.WORKED || _outStream == null) {
            return false;
        }
        try {
            _outStream.write(commandString.getBytes(Charset.forName("UTF-8")));
            // The answer line is read but never examined, so true means both writes succeeded
            // whatever the device answered or if nothing came.
            byte[] callbackData = readTillEOL(1000);
            byte[] eot = {0x04};
            _outStream.write(eot);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean setControlsForJob(int jobIndex) {
        boolean result = getDataForCommand("JOB/SND/COORDS/" + jobIndex + "\r\n");
        return result;
    }

    public boolean setCodes(int jobIndex) {
        boolean result = getDataForCommand("" + jobIndex + "\r\n");
        return result;
    }

    public boolean setRoadAlignment(String name) {
        boolean result = getDataForCommand("" + name + "\r\n");
        return result;
    }

    /**
     * Writes the same single 0x04 byte as sendEndOfData.
     */
    public boolean nextLine() {
        if (getConnectionStatus() != Status.WORKED || _outStream == null) {
            return false;
        }
        try {
            byte[] eot = {0x04};
            _outStream.write(eot);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // delete a job: JOB/ERASE/number <EOL>
    public boolean deleteJob(int jobNumber) {
        if (getConnectionStatus() != Status.WORKED || _outStream == null) {
            return false;
        }
        try {
            String outputDeleteJobCommandString = "JOB/ERASE/" + jobNumber + "\r\n";
            _outStream.write(outputDeleteJobCommandString.getBytes(Charset.forName("UTF-8")));
            // The answer is read and decoded but not checked; true only means no IOException was
            // thrown.
            byte[] callbackData = readTillEOL(1000);
            String status = new String(callbackData);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
