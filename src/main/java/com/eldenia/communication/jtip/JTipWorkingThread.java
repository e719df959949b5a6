/*
 * Runs a background reader that pulls bytes from an input stream into a 1024-byte buffer and
 * decodes two kinds of measurement packets plus command answers. run hands buffered bytes to
 * processData, which finds a header and dispatches to a parser; each parser moves unconsumed bytes
 * to the buffer's start and returns their count. The newest measurement is shared with other
 * threads through setMeasure and getMeasure. sendCommandAndReceiverAnswer queues a pending entry
 * under _commandsLock, and processCmdAnswer matches answers to it by cid, fills and notifies it,
 * and drops expired entries. Start the thread before sending commands, because run replaces the
 * pending list.
 */
package com.eldenia.communication.jtip;

import android.util.Log;

import com.eldenia.communication.RTListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class JTipWorkingThread extends Thread{

    /**
     * Volatile flags shared with other threads: _isRun is true only while run's loop is active,
     * _isReset ends the loop, and _isPaused makes it sleep without reading.
     */
    public volatile boolean _isRun;
    public volatile boolean _isReset;
    public volatile boolean _isPaused;

    public String _measureLock;

    public InputStream _inStream;
    public OutputStream _outStream;

    public MeasureMessage _measure;
    /**
     * Pending commands awaiting answers; sendCommandAndReceiverAnswer adds to it and
     * processCmdAnswer searches and trims it, both under _commandsLock.
     */
    public ArrayList<SmartTipCommandAndAnswer> _commandsToProcess;
    private final Object _commandsLock = new Object();

    /**
     * Wall-clock time of the last successful read, also set when run starts; isNoData measures
     * from it.
     */
    public long _lastDataArrivedTime;

    public JTipWorkingThread(InputStream in, OutputStream out)
    {
        _isRun = false;
        _isReset = false;
        _isPaused = false;

        _measureLock = "";

        _inStream = in;
        _outStream = out;

        _commandsToProcess = new ArrayList<>();
    }

    /**
     * Packet kinds that processData picks from the two header bytes; Unknwon means no header was
     * found.
     */
    public enum DataType
    {
        Unknwon, Measurement, Measurement2, CmdAnswer
    }


    @Override
    public void run() {

        _isRun = false;
        _isReset = false;
        _isPaused = false;

        // Entries queued before the thread started are discarded here, so commands should only be
        // sent once run has begun.
        _commandsToProcess = new ArrayList<>();

        int len, chunk_length;
        // Bytes read but not yet consumed live in buf[0..buf_index); the parsers compact leftovers
        // back to index 0.
        byte[] buf = new byte[1024];
        int buf_index = 0;

        _isRun = true;
        _lastDataArrivedTime = System.currentTimeMillis();

        // The loop ends when _isReset is set (as tryToStop does), when there is no input stream,
        // or on an IOException from the stream.
        while(_isReset == false)
        {

            if(_inStream == null)
                break;

            try {

                // While paused nothing is read and the loop polls every 200 ms; continue still
                // rechecks _isReset.
                if(_isPaused)
                {
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // Reads only what is already available, so the read normally does not block; the
                // cap keeps two slots free, e.g. with buf_index 1000 and 50 bytes available only
                // 22 are read, giving 1022.
                chunk_length = _inStream.available();

                //avoid buffer overflow
                chunk_length = Math.min(chunk_length, 1022 - buf_index);

                len = 0;
                if(chunk_length > 0 && !_isReset)
                    len = _inStream.read(buf, buf_index, chunk_length);
                if(len > 0)
                {
                    _lastDataArrivedTime = System.currentTimeMillis();
                    buf_index += len;
                    if(buf_index >= 1023 )
                        buf_index = 1023;
                }

                // processData runs even when nothing new arrived, so a partial packet is retried
                // each pass and a buffer with no header shrinks to its last byte.
                if(buf_index > 0)
                {
                    buf_index = processData(buf, buf_index);
                }

                // Sleeps 100 ms only when no bytes were read, so a busy stream is drained without
                // delay.
                if(len == 0)
                {
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }

        // Cleared once the loop ends so isRun reports false and tryToStop stops retrying.
        _isRun = false;
    }

    /**
     * True when more than 50000 ms (50 s) have passed since the last byte arrived.
     */
    public boolean isNoData()
    {
        return (System.currentTimeMillis() - _lastDataArrivedTime) > 50000;
    }


    /**
     * Finds the first 0xaa55, 0x55aa or 0xcc33 byte pair and hands it to its parser. Returns how
     * many bytes remain at the start of buf. With no header found, only the last byte is kept,
     * since it may be the first half of a header.
     */
    public int processData(byte[] buf, int buf_index)
    {
        DataType type = DataType.Unknwon;
        int data_begin = -1;
        // Stops one short of buf_index because each candidate header spans two bytes; the first
        // matching pair wins, e.g. bytes 12 aa 55 give a Measurement header at index 1.
        for(int i = 0; i < buf_index - 1; ++i)
        {
            int packet_header =   ((buf[i] & 0x00FF) << 8);
            packet_header |= (buf[i+1] & 0x00FF);

            if(packet_header == 0xaa55)
            {
                type = DataType.Measurement;
                data_begin = i;
                break;
            }

            if(packet_header == 0x55aa)
            {
                type = DataType.Measurement2;
                data_begin = i;
                break;
            }

            if(packet_header == 0xcc33)
            {
                type = DataType.CmdAnswer;
                data_begin = i;
                break;
            }
        }

        if(data_begin == -1)
        {
            // Guards direct calls with an empty buffer; run only calls this with buf_index above
            // zero.
            if(buf_index < 1)
                return 0;
            buf[0] = buf[buf_index - 1];
            return 1;
        }

        if(type == DataType.Measurement) {
            return processMeasurementsData(buf, buf_index, data_begin);
        }

        if(type == DataType.Measurement2) {
            return processMeasurementsData2(buf, buf_index, data_begin);
        }

        if(type == DataType.CmdAnswer) {
            return processCmdAnswer(buf, buf_index, data_begin);
        }


        return 0;
    }
    /**
     * Parses a 40-byte packet at begin whose little-endian 16-bit checksum at offset 18 must equal
     * calcCheckSum over the first 18 bytes. Fields are little-endian: magic at 0, packet as an int
     * at 2, then six shorts from 6 to 17, so header bytes aa 55 decode to magic 0x55aa.
     */
    public int processMeasurementsData(byte[] buf, int buf_index, int begin)
    {
        int message_len = 40;
        int checksum_index = 18;
        // Needs more than 40 bytes from begin; otherwise returns buf_index so every byte,
        // including any before begin, waits for the next read. With begin 2, buf_index must reach
        // 43.
        if(begin + message_len >= buf_index)
            return buf_index;

        byte[] two_bytes = new byte[2];

        for(int i = 0; i < 2; ++i)
            two_bytes[i] = buf[i+checksum_index+begin];

        short checksum = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

        // A failed checksum publishes nothing, but the 40 bytes are still dropped below, so
        // parsing resumes at the next header.
        if(SmartTipCommand.calcCheckSum(buf, begin, checksum_index) == checksum)
        {

                MeasureMessage msg = new MeasureMessage();

            int start = 0;
            for(int i = 0; i < 2; ++i)
                two_bytes[i] = buf[i+start+begin];
            msg.magic = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

            byte[] four_bytes = new byte[4];
            start = 2;
            for(int i = 0; i < 4; ++i)
                four_bytes[i] = buf[i+start+begin];
            msg.packet = ByteBuffer.wrap(four_bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();

            start = 6;
            for(int i = 0; i < 2; ++i)
                two_bytes[i] = buf[i+start+begin];
            msg.mag1_x = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

            start = 8;
            for(int i = 0; i < 2; ++i)
                two_bytes[i] = buf[i+start+begin];
            msg.mag1_y = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

            start = 10;
            for(int i = 0; i < 2; ++i)
                two_bytes[i] = buf[i+start+begin];
            msg.mag1_z = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

            start = 12;
            for(int i = 0; i < 2; ++i)
                two_bytes[i] = buf[i+start+begin];
            msg.mag2_x = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

            start = 14;
            for(int i = 0; i < 2; ++i)
                two_bytes[i] = buf[i+start+begin];
            msg.mag2_y = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

            start = 16;
            for(int i = 0; i < 2; ++i)
                two_bytes[i] = buf[i+start+begin];
            msg.mag2_z = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

            setMeasure(msg);

        }

        // Discards everything up to the packet's end, including bytes before begin, and moves the
        // rest to index 0; e.g. begin 3 and buf_index 50 leave 7 bytes.
        int new_len = buf_index - (begin + message_len);
        for(int i = 0; i < new_len;++i)
            buf[i] = buf[begin + message_len + i];

        return new_len;

    }


    /**
     * Same scheme as processMeasurementsData for a 46-byte packet with the checksum at offset 24
     * over 24 bytes, adding three shorts at 18, 20 and 22 after the six at 6 to 17.
     */
    public int processMeasurementsData2(byte[] buf, int buf_index, int begin)
    {
        int message_len = 46;
        int checksum_index = 24;
        if(begin + message_len >= buf_index)
            return buf_index;

        byte[] two_bytes = new byte[2];

        for(int i = 0; i < 2; ++i)
            two_bytes[i] = buf[i+checksum_index+begin];

        short checksum = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

        if(SmartTipCommand.calcCheckSum(buf, begin, checksum_index) == checksum)
        {

            MeasureMessage2 msg = new MeasureMessage2();

            int start = 0;
            for(int i = 0; i < 2; ++i)
            two_bytes[i] = buf[i+start+begin];
            msg.magic = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

            byte[] four_bytes = new byte[4];
            start = 2;
            for(int i = 0; i < 4; ++i)
            four_bytes[i] = buf[i+start+begin];
            msg.packet = ByteBuffer.wrap(four_bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();

            start = 6;
            for(int i = 0; i < 2; ++i)
            two_bytes[i] = buf[i+start+begin];
            msg.mag1_x = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

            start = 8;
            for(int i = 0; i < 2; ++i)
            two_bytes[i] = buf[i+start+begin];
            msg.mag1_y = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

            start = 10;
            for(int i = 0; i < 2; ++i)
            two_bytes[i] = buf[i+start+begin];
            msg.mag1_z = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

            start = 12;
            for(int i = 0; i < 2; ++i)
            two_bytes[i] = buf[i+start+begin];
            msg.mag2_x = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

            start = 14;
            for(int i = 0; i < 2; ++i)
            two_bytes[i] = buf[i+start+begin];
            msg.mag2_y = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

            start = 16;
            for(int i = 0; i < 2; ++i)
            two_bytes[i] = buf[i+start+begin];
            msg.mag2_z = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();


            start = 18;
            for(int i = 0; i < 2; ++i)
                two_bytes[i] = buf[i+start+begin];
            msg.acc_x = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

            start = 20;
            for(int i = 0; i < 2; ++i)
                two_bytes[i] = buf[i+start+begin];
            msg.acc_y = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

            start = 22;
            for(int i = 0; i < 2; ++i)
                two_bytes[i] = buf[i+start+begin];
            msg.acc_z = ByteBuffer.wrap(two_bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();

            // A MeasureMessage2 is stored through the base type; its own clone keeps the subclass
            // and the acc fields when getMeasure copies it.
            setMeasure(msg);

        }

        int new_len = buf_index - (begin + message_len);
        for(int i = 0; i < new_len;++i)
            buf[i] = buf[begin + message_len + i];

        return new_len;

    }

     /**
      * Parses a command answer: two header bytes, the command byte at offset 2 and the cid at
      * offset 3, then a payload whose length the command byte selects. Returns buf_index unchanged
      * while the answer is incomplete.
      */
     public int processCmdAnswer(byte[] buf, int buf_index, int begin)
    {
        int cmd_header_length = 4;
        if(begin + cmd_header_length >= buf_index)
            return buf_index;

        byte cmd_command = buf[begin + 2];
        byte cmd_cid = buf[begin + 3];

        int total_len = cmd_header_length;

        // payload length depends on the answered command
        switch (cmd_command)
        {
            case 1:
            {
                total_len += 2;
                break;
            }

            case 7:
            {
                total_len += 1;
                break;
            }

            case 8:
            {
                total_len += 4;
                break;
            }

            // Commands not listed carry no payload, so their answer is just the 4 header bytes.
            default:
            {
                total_len += 0;
            }
        }

        // e.g. command 8 gives total_len 8, so with begin 0 the buffer must hold at least 8 bytes.
        if(begin + total_len > buf_index)
            return buf_index;

        // Holding _commandsLock keeps sendCommandAndReceiverAnswer from changing the list during
        // both passes.
        synchronized (_commandsLock) {
        for(int i = 0; i < _commandsToProcess.size(); ++i)
        {
            SmartTipCommandAndAnswer c = _commandsToProcess.get(i);
            if(c == null)
                continue;

            // Locking c lets notify wake a thread waiting on this entry's monitor; when cids
            // repeat, only the first pending match is answered.
            synchronized (c) {

                if (cmd_cid == c._cid) {
                    byte[] ans = new byte[total_len - cmd_header_length];
                    for (int j = 0; j < total_len - cmd_header_length; ++j) {
                        ans[j] = buf[begin + cmd_header_length + j];
                    }
                    c._answer_data = ans;
                    c.isError = false;
                    try {
                        c.notify();
                    } catch (java.lang.IllegalMonitorStateException e) {
                        e.printStackTrace();
                    }

                    if (c._listener != null) {
                        // The listener receives null rather than a message; the payload is in
                        // c._answer_data.
                        c._listener.messageArrived(null);
                    }

                    _commandsToProcess.remove(i);
                    break;
                }
            }
        }


        // Expiry is checked only here, so timed-out commands stay queued until some answer packet
        // is parsed; each expired entry is removed with isError still true, and --i keeps the
        // index on the element shifted into its place.
        for(int i = 0; i < _commandsToProcess.size(); ++i)
        {
            SmartTipCommandAndAnswer c = _commandsToProcess.get(i);

            if(c == null) {
                _commandsToProcess.remove(i);
                --i;
                continue;
            }

            if(System.currentTimeMillis() > c._endTime)
            {
                Log.d("JAVAD", "Timeout for command " + String.valueOf(c._cid));
                try {
                    c.notify();
                }
                catch (java.lang.IllegalMonitorStateException e) {
                    c.isError = true;
                }

                _commandsToProcess.remove(i);
                --i;
            }

        }
        }


        // Consumes the whole answer even when no pending command matched its cid.
        int new_len = buf_index - (begin + total_len);
        for(int i = 0; i < new_len;++i)
            buf[i] = buf[begin + total_len + i];

        return new_len;
    }


    public void setMeasure(MeasureMessage m)
    {
        synchronized (_measureLock)
        {
            _measure = m;
        }
    }

    /**
     * Returns a clone rather than the shared object, or null until a packet has passed its
     * checksum.
     */
    public MeasureMessage getMeasure()
    {
        synchronized (_measureLock)
        {
            if(_measure != null)
                return _measure.clone();
            else
                return null;
        }
    }

    /**
     * Returns true on success and false with no stream or on IOException; data of 3000 bytes or
     * more goes out in 3000-byte pieces, e.g. 7000 bytes as 3000, 3000 and 1000.
     */
    public boolean write(byte[] data)
    {
        if(_outStream == null)
            return false;

        boolean ret = false;
        try {

            if(data.length < 3000) {
                _outStream.write(data);
            }
            else
            {
                int out_sent = 0;
                while (out_sent < data.length)
                {
                    int out_chunk_len = out_sent + 3000 < data.length ? 3000 : data.length - out_sent;
                    _outStream.write(data, out_sent, out_chunk_len);
                    out_sent += out_chunk_len;
                }
            }

        } catch (IOException e) {
            ret = true;
        }

        return !ret;
    }

    /**
     * Builds the entry from the command's cid, replaces its default 1 s deadline with timeout
     * milliseconds, and queues it before writing so an answer arriving at once on the reader
     * thread finds it. On a failed write the entry is removed and null returned; otherwise the
     * caller gets the entry that processCmdAnswer fills and notifies.
     */
    public SmartTipCommandAndAnswer sendCommandAndReceiverAnswer(SmartTipCommand cmd, int timeout)
    {
        SmartTipCommandAndAnswer p = new SmartTipCommandAndAnswer(cmd.header.cid);
        byte[] data = cmd.toBytes();

        p._endTime = System.currentTimeMillis() + timeout;
        synchronized (_commandsLock) {
            _commandsToProcess.add(p);
        }

        if(!write(data)) {
            synchronized (_commandsLock) {
                _commandsToProcess.remove(p);
            }
            return null;
        }

        return p;
    }

    /**
     * Sets _isReset up to three times, 100 ms apart, while the loop still runs, then interrupts
     * the thread if it has not ended. Returns the thread's current interrupt flag.
     */
    public boolean tryToStop() {

        int counter = 0;
        while(counter < 3 && isRun()) {

            _isPaused = false;
            _isReset = true;

            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }

            ++counter;
        }

        if(isRun())
            interrupt();

        return isInterrupted();
    }


    /**
     * Requires both the loop flag and a live thread.
     */
    public boolean isRun()
    {
        return _isRun && isAlive();
    }

}
