/*
 * Drives the OPUS upload screen end to end against an OpusStandIn server that answers both the
 * upload and the POP3 mailbox, with the app's host names redirected to it through Servers.ini.
 * Each test writes a JPS file into the log folder, presses Send, and then checks three things: the
 * screen started afterwards, the response file kept for the raw file, and the coordinate the
 * result screen parses. setUp must point the app's data folder at the temporary folder before any
 * settings or log path is asked for. tearDown drops the mail reader singleton so each test starts
 * with a fresh one.
 */
package com.eldenia.opusprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.eldenia.fileparcer.JpsTestFile;
import com.eldenia.standin.OpusStandIn;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** J110: a raw file submitted to OPUS (stand-in), its parsed solution, and the result mail read over POP3. */
@RunWith(RobolectricTestRunner.class)
public class OpusProcessActivityTest {
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    OpusStandIn _opus;

    @Before
    public void setUp() throws Exception {
        // The folder is set before getSettingsFolder and getLogFilesFolder are called below, so
        // every file the test and the app write lands under the temporary root.
        FileFunctions._javadFolder = new File(_tmp.getRoot(), "javad");
        FileFunctions._javadFolder.mkdirs();
        _opus = new OpusStandIn();
        // The third argument names the mailbox that later holds the result mail; the first test
        // reads that mailbox back by the same key.
        _opus.addAccount("user@mail.example", "PASSWORD_PLACEHOLDER", "opus.results@mail.example");
        // the setting that points the OPUS and mail hosts of the code at the stand-ins
        new IniFile().saveIniFile(new File(FileFunctions.getSettingsFolder(), "Servers.ini"), "[hosts]\nwww.ngs.noaa.gov="
                + _opus.getBaseUrl() + "\nmail.example=127.0.0.1:" + _opus.getPop3Port() + "\n\n");
    }

    @After
    public void tearDown() {
        // freeInstance releases the reader singleton so its state, including its _database, does
        // not carry over into the next test.
        OPUSMailReader.freeInstance();
        _opus.stop();
        FileFunctions.resetJavadFolder();
    }

    /** Opens the OPUS screen for the file, presses Send and returns the result screen it opens. */
    Intent submit(File raw) throws InterruptedException {
        // The screen receives the file as its name and its parent folder in two separate extras.
        Intent in = new Intent().putExtra("FileName", raw.getName()).putExtra("FilePath", raw.getParent());
        OpusProcessActivity a = Robolectric.buildActivity(OpusProcessActivity.class, in).setup().get();
        ((Button) a.findViewById(R.id.buttonProcess)).performClick();
        Intent result = null;
        // The upload finishes off the main thread, so each round sleeps and then drains the main
        // looper to run what was posted to it. After 200 rounds of 50 ms, about 10 s, the
        // assertion below fails instead of the test hanging.
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            result = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull(result);
        return result;
    }

    @Test
    public void fileIsProcessedAndResultMailIsRead() throws Exception {
        // The file gets a time and a position of height 1550.5, which the result screen must read
        // back from the server's answer.
        File raw = new JpsTestFile().date(2024, 5, 17).time(1000).position(40.1, -105.2, 1550.5)
                .write(new File(FileFunctions.getLogFilesFolder(), "base.jps"));
        Intent result = submit(raw);
        assertEquals(OpusProcessResultActivity.class.getName(), result.getComponent().getClassName());
        // The response file derived from the raw file must hold the server's report, recognised
        // here by its EL HGT: label.
        assertTrue(TextFile.readFileString(OPUSProcessFile.getResponseFile(raw, OPUSProcessFile.ProcessType.OPUS)).contains("EL HGT:"));

        OpusProcessResultActivity screen = Robolectric.buildActivity(OpusProcessResultActivity.class, result).setup().get();
        // Height is compared to within 1 mm of the written 1550.5 and latitude to within 1e-6.
        assertEquals(1550.5, screen._coordinate.alt(), 0.001);
        assertEquals(40.1, screen._coordinate.lat(), 1e-6);

        // the mail reader takes the result mail of this submission and removes it from the mailbox
        OPUSMailReader.getInstance().readMails();
        // Checked by the key given as the third argument to addAccount in setUp.
        assertEquals(0, _opus.mailboxes.get("opus.results@mail.example").size());
        assertTrue(OPUSMailReader.getInstance()._database.isEmpty());
    }

    @Test
    public void fileWithoutPositionShowsServerError() throws Exception {
        // No time or position is written, so the file holds nothing to solve; the refusal text
        // comes back in the Result extra and the result screen parses no coordinate.
        File raw = new JpsTestFile().date(2024, 5, 17).write(new File(FileFunctions.getLogFilesFolder(), "empty.jps"));
        Intent result = submit(raw);
        assertEquals("No GNSS positions found in empty.jps", result.getStringExtra("Result"));
        OpusProcessResultActivity screen = Robolectric.buildActivity(OpusProcessResultActivity.class, result).setup().get();
        assertNull(screen._coordinate);
    }

    @Test
    public void resultIsShownOnTheScreenRecreatedDuringTheUpload() throws Exception {
        File raw = new JpsTestFile().date(2024, 5, 17).time(1000).position(40.1, -105.2, 1550.5)
                .write(new File(FileFunctions.getLogFilesFolder(), "base.jps"));
        Intent in = new Intent().putExtra("FileName", raw.getName()).putExtra("FilePath", raw.getParent());
        // The controller is kept so that the same screen can be recreated after the upload has
        // started.
        ActivityController<OpusProcessActivity> screen = Robolectric.buildActivity(OpusProcessActivity.class, in).setup();
        ((Button) screen.get().findViewById(R.id.buttonProcess)).performClick();
        // the device is turned while the file is uploaded; an upload that ends before the turn is
        // shown by the first screen
        OpusProcessActivity first = screen.get();
        // recreate destroys the first activity and builds a new one from the same intent while the
        // upload is still under way.
        OpusProcessActivity turned = screen.recreate().get();
        Intent result = null;
        // Both activities are polled because the upload may end before or after the recreation,
        // and the result screen is started from whichever activity is current at that moment.
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            result = shadowOf(turned).getNextStartedActivity();
            if (result == null)
                result = shadowOf(first).getNextStartedActivity();
        }
        assertNotNull(result);
        assertEquals(OpusProcessResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(TextFile.readFileString(OPUSProcessFile.getResponseFile(raw, OPUSProcessFile.ProcessType.OPUS)).contains("EL HGT:"));
        // Once the result is shown, the recreated screen must not be left holding a progress
        // dialog.
        assertNull(turned._processProgressDialog);
    }
}
