/*
 * Checks the metadata JPSFileParser.getMatadata reads from GREIS logs that JpsTestFile writes into
 * a temporary folder. One log is full, with receiver id, date, time, position and satellite lists;
 * the other has stray bytes before its only message.
 */
package com.eldenia.fileparcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

/** J110: the metadata the raw file list shows for a GREIS log. */
public class JPSFileParserTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void readsDateTimeReceiverPositionAndSatellites() throws Exception {
        File f = new JpsTestFile().reply("%RCVID%ABC123").date(2024, 5, 17).time(45296000)
                .satellites(3, 5, 12, 40, 41, 80, 131).position(40.5, -105.25, 1600.25)
                .satellites(3, 5, 12, 14, 40).time(45297000).write(new File(_folder.getRoot(), "log0517a.jps"));

        // The log holds two time messages, 45296000 ms and 45297000 ms. The expected 12:34:56 is
        // 45296 s = 12 h 34 min 56 s, so the first message sets the time.
        FileMeta meta = new JPSFileParser(f.getPath()).getMatadata();

        assertEquals("log0517a.jps", meta.fileName);
        assertEquals("2024-05-17 12:34:56", meta.getTime());
        assertEquals("ABC123", meta.receiver_id);
        assertEquals(40.5, meta.latitude, 1e-9);
        assertEquals(-105.25, meta.longitude, 1e-9);
        assertEquals(1600.25, meta.altitude, 1e-9);
        // The expected counts add up to 8, which is the number of distinct values across both
        // satellite lists, not the 7 or the 5 of either list alone.
        assertEquals(4, meta.number_of_GPS);
        assertEquals(2, meta.number_of_GLONASS);
        assertEquals(1, meta.number_of_GAL);
        assertEquals(1, meta.number_of_SBAS);
    }

    @Test
    public void garbageBeforeMessagesIsSkippedAndMissingDateGivesNoTime() throws Exception {
        File f = new File(_folder.getRoot(), "noise.jps");
        try (FileOutputStream os = new FileOutputStream(f)) {
            // Five stray bytes come before the reply message. The log has no date message, so
            // getTime gives null.
            os.write(new byte[] { 0, (byte) 0xff, 'x', '#', 0x10 });
            os.write(new JpsTestFile().reply("%RCVID%XYZ")._out.toByteArray());
        }
        FileMeta meta = new JPSFileParser(f.getPath()).getMatadata();
        assertEquals("XYZ", meta.receiver_id);
        assertNull(meta.getTime());
    }
}
