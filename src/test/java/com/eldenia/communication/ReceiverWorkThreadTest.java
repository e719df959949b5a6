/*
 * Tests ReceiverWorkThread.processData on byte frames built here, and the check sum of
 * ReceiverMessage. processData takes a buffer and a filled length and returns how many bytes it
 * leaves unconsumed. The caller keeps those bytes at the front of the buffer and appends the next
 * read after them. Answers fill the CommandAndAnswer objects registered earlier with
 * sendCommandAndReceiverAnswer, matched by prefix. Binary messages update the thread's level
 * matrix and current epoch only when their check sum matches.
 */
package com.eldenia.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldenia.communication.receivermessages.ReceiverMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Rules of the receiver's framing as ReceiverWorkThread parses it: answer frames "RE"/"ER" + 3 hex
 * digits of length + "%PREFIX%answer", and binary messages whose last byte is
 * ReceiverMessage.computeCheckSum of the bytes before it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverWorkThreadTest {
    ServerSocket _server;
    MySocketClient _client;
    ReceiverWorkThread _thread;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port. The client connects over loopback so the thread is built on
        // a live socket, though no test reads from the server side.
        _server = new ServerSocket(0);
        _client = new MySocketClient();
        _client.connect("127.0.0.1", _server.getLocalPort());
        // initValues runs before any parse, so each test starts from the thread's initial state.
        _thread = new ReceiverWorkThread(_client, null);
        _thread.initValues();
    }

    @After
    public void tearDown() throws Exception {
        _client.disconnect();
        _server.close();
    }

    int parse(byte[] frame) {
        // processData works on a buffer larger than its data plus a filled length, as after a
        // socket read, so the frame is copied into a 1024-byte buffer.
        byte[] buffer = new byte[1024];
        System.arraycopy(frame, 0, buffer, 0, frame.length);
        return _thread.processData(buffer, frame.length);
    }

    @Test
    public void checkSumRotatesLeftByTwoAndXors() {
        assertEquals(0x04, ReceiverMessage.computeCheckSum(new byte[]{0x01}, 1));
        // ((0x04 ^ 0x02) rotated) = 0x18
        assertEquals(0x18, ReceiverMessage.computeCheckSum(new byte[]{0x01, 0x02}, 2));
    }

    @Test
    public void answerFrameCompletesTheCommandWithItsPrefix() {
        CommandAndAnswer model = _thread.sendCommandAndReceiverAnswer("print,/par/rcv/model", "RCVMODEL");
        CommandAndAnswer error = _thread.sendCommandAndReceiverAnswer("print,/par/none", "NONE");
        // Each length is a hex count of the bytes after its header: 012 is the 18-byte body of the
        // RCVMODEL frame and 00E the 14-byte body of the NONE frame. The ER header marks its
        // command as an error.
        parse("RE012%RCVMODEL%TRIUMPH1ER00E%NONE%{3,,err}".getBytes(StandardCharsets.US_ASCII));
        assertEquals("TRIUMPH1", model._answer);
        assertFalse(model.isError);
        assertTrue(error.isError);
    }

    @Test
    public void anIncompleteFrameIsKeptForTheNextRead() {
        CommandAndAnswer answer = _thread.sendCommandAndReceiverAnswer("print,/par/rcv/id", "ID");
        // 00A announces 10 bytes but only four follow, so all 9 bytes come back as unconsumed and
        // the answer stays empty.
        assertEquals(9, parse("RE00A%ID%".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("", answer._answer);
    }

    @Test
    public void aFrameMissingItsLastBytesWaitsForThem() {
        CommandAndAnswer model = _thread.sendCommandAndReceiverAnswer("print,/par/rcv/model", "RCVMODEL");
        byte[] frame = "RE012%RCVMODEL%TRIUMPH1".getBytes(StandardCharsets.US_ASCII);
        byte[] buffer = new byte[1024];
        System.arraycopy(frame, 0, buffer, 0, 20);
        // With 20 of 23 bytes, the whole partial frame is kept. Once the last 3 bytes are added in
        // place, all 23 parse and nothing is left.
        assertEquals(20, _thread.processData(buffer, 20));
        assertEquals("", model._answer);
        System.arraycopy(frame, 20, buffer, 20, 3);
        assertEquals(0, _thread.processData(buffer, 23));
        assertEquals("TRIUMPH1", model._answer);
    }

    @Test
    public void aFrameWhoseIdEndsAReadIsKeptForTheNextRead() {
        CommandAndAnswer id = _thread.sendCommandAndReceiverAnswer("print,/par/rcv/id", "ID");
        byte[] first = "RE012%RCVMODEL%TRIUMPH1RE0".getBytes(StandardCharsets.US_ASCII);
        byte[] buffer = new byte[1024];
        System.arraycopy(first, 0, buffer, 0, first.length);
        int kept = _thread.processData(buffer, first.length);
        // The first frame is consumed and the three bytes RE0 of the next header are kept. The
        // rest is appended after them, so the header reads RE008 and its 8-byte body gives the
        // answer 1234.
        assertEquals(3, kept);
        byte[] rest = "08%ID%1234".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(rest, 0, buffer, kept, rest.length);
        assertEquals(0, _thread.processData(buffer, kept + rest.length));
        assertEquals("1234", id._answer);
    }

    @Test
    public void aReplyAfterAMessageIsTakenEvenWhenTheMessagesLastByteAndTheNextIdReadLikeALongFrame() {
        // receiver time "~~005" whose check sum byte is 'E': with the date "RD006" after it, "ERD00"
        // would announce a 3328-byte error frame
        byte[] time = null;
        // Counts up the 4-byte field, recomputing the check sum over the first 9 bytes each time,
        // until the check sum byte equals 'E'.
        for (int t = 0; time == null || time[9] != 'E'; t++) {
            time = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).put("~~005".getBytes(StandardCharsets.US_ASCII)).putInt(t).array();
            time[9] = (byte) ReceiverMessage.computeCheckSum(time, 9);
        }
        byte[] date = ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN).put("RD006".getBytes(StandardCharsets.US_ASCII))
                .putShort((short) 2026).put((byte) 12).put((byte) 17).put((byte) 0).array();
        // The date message is built the same way: a 5-byte header, 5 data bytes and its check sum
        // as the last byte.
        date[10] = (byte) ReceiverMessage.computeCheckSum(date, 10);
        byte[] reply = "RE012%RCVMODEL%TRIUMPH1".getBytes(StandardCharsets.US_ASCII);
        CommandAndAnswer model = _thread.sendCommandAndReceiverAnswer("print,/par/rcv/model", "RCVMODEL");

        byte[] stream = ByteBuffer.allocate(time.length + date.length + reply.length).put(time).put(date).put(reply).array();
        // All 44 bytes (10 + 11 + 23) must be consumed, with nothing held back waiting for a long
        // frame, and the reply must still reach its command.
        assertEquals(0, parse(stream));
        assertEquals("TRIUMPH1", model._answer);
        assertTrue(model._isAnswered);
    }

    byte[] pg(double latDeg, int solutionType) {
        // The header PG01E announces 0x1E = 30 bytes: three doubles, a float, a solution type byte
        // and the check sum, 35 bytes in all.
        ByteBuffer b = ByteBuffer.allocate(35).order(ByteOrder.LITTLE_ENDIAN);
        b.put("PG01E".getBytes(StandardCharsets.US_ASCII));
        // Latitude and longitude go in as radians, while the epoch is checked against latitude in
        // degrees.
        b.putDouble(Math.toRadians(latDeg)).putDouble(Math.toRadians(37)).putDouble(100).putFloat(0.01f).put((byte) solutionType);
        byte[] m = b.array();
        m[34] = (byte) ReceiverMessage.computeCheckSum(m, 34);
        return m;
    }

    @Test
    public void rotationMatrixFlaggedValidGivesTheReceiverLevels() {
        ByteBuffer b = ByteBuffer.allocate(42).order(ByteOrder.LITTLE_ENDIAN);
        // MR025 announces 0x25 = 37 bytes: an int, seven floats, four single bytes and the check
        // sum. The first float is read back as q00.
        b.put("MR025".getBytes(StandardCharsets.US_ASCII)).putInt(1000)
                .putFloat(0.5f).putFloat(0.1f).putFloat(0.2f).putFloat(0.3f)
                .putFloat(0.01f).putFloat(0.01f).putFloat(0.01f).put((byte) 4).put((byte) 4).put((byte) 4).put((byte) 1);
        byte[] m = b.array();
        m[41] = (byte) ReceiverMessage.computeCheckSum(m, 41);
        parse(m);
        assertEquals(0.5, _thread.getLevelQReceiver().q00, 1e-6);
    }

    @Test
    public void positionMessageIsTakenOnlyWithAValidCheckSum() {
        parse(pg(55.5, 4));
        assertEquals(55.5, _thread._epoch_current.latitude, 1e-9);
        assertEquals(4, _thread._epoch_current.solution_type);

        byte[] broken = pg(56.5, 4);
        // Flipping one bit of the check sum must make the thread drop the message, so the earlier
        // latitude of 55.5 stays.
        broken[34] ^= 0x01;
        parse(broken);
        assertEquals(55.5, _thread._epoch_current.latitude, 1e-9);
    }
}
