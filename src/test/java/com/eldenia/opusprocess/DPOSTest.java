/*
 * Checks DPOS against a local DposWebApiServer: device handshake, saved handshake data, service
 * lookup by position, revocation, and file processing through sendToDPOS2 into a report file.
 * setUp points FileFunctions at a temporary folder and writes a Servers.ini host mapping to the
 * server's base URL, so the DPOS code reaches the local server. setUp also shortens the polling
 * period. The last two tests drive DPOSProcessActivity2 through send() and check that the result
 * screen still opens when the activity is paused or recreated while the run is in progress.
 */
package com.eldenia.opusprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.eldenia.app.generated.JvdUserCenter.DPOS.DposServiceConfigDto;
import com.eldenia.app.generated.JvdUserCenter.Inventory.HandshakeResponseDto;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.fileparcer.JpsTestFile;
import com.eldenia.standin.DposWebApiServer;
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

/** J111: attaching a receiver to DPOS and processing a raw file through the DPOS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DPOSTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    DposWebApiServer _server;

    @Before
    public void setUp() throws Exception {
        // Settings, including Servers.ini, are then written under the temporary folder and not a
        // shared one.
        FileFunctions._javadFolder = _folder.getRoot();
        _server = new DposWebApiServer();
        // Only this key is accepted for handshakes, which is what wrongHandshakeKeyIsRefused
        // depends on.
        _server.addHandshakeKey("KEY-1");
        // Two services far apart, so a position lookup can show that only the nearby one is
        // returned.
        _server.addService("NET1", "JUSTIN", "justin-net1", 40.0, -105.0, 300);
        _server.addService("FAR", "JUSTIN", "justin-far", 10.0, 10.0, 300);
        // the setting that points the DPOS host of the code at the stand-in
        new IniFile().saveIniFile(new File(FileFunctions.getSettingsFolder(), "Servers.ini"),
                "[hosts]\napp.example=" + _server.getBaseUrl() + "\n\n");
        // Short polling keeps the processing tests quick. It is static and set again before every
        // test, so the larger value one test uses does not carry over.
        DPOS.QUERY_PERIOD_MS = 10;
    }

    @After
    public void tearDown() {
        // Stops the server, and clears the folder override so that later tests do not write into a
        // deleted temporary folder.
        _server.stop();
        FileFunctions._javadFolder = null;
    }

    @Test
    public void handshakeThenServicesNearThePosition() {
        ReceiverInfo hw = new ReceiverInfo();
        hw.Id = "HW01";
        hw.SN = "SN01";
        DPOS dpos = new DPOS(hw.Id);
        HandshakeResponseDto hs = dpos.handshakeDevice("KEY-1", hw.Id, hw.SN, "prod", "sys", false);
        assertNotNull(hs);
        // Stores the handshake for this receiver id, so a new DPOS built with the same id finds it
        // below.
        DPOS.saveDeviceDPOSData(hw, hs, hw.Id);

        DPOS again = new DPOS(hw.Id);
        assertNotNull(again.isHandshakeDevice(false));
        // The position sits about 0.2 degrees from NET1 and far from FAR, so exactly one service,
        // justin-net1, comes back.
        DposServiceConfigDto services = again.getDPOSServicesForLatLon(40.2, -105.1, null, false);
        assertEquals(1, services.getServices().length);
        assertEquals("justin-net1", services.getServices()[0].getServiceId());

        // Revocation answers HTTP 200 and also clears the saved handshake, so the check after it
        // returns null.
        assertEquals(200, again.revokeDevice(hs.getHandshakeKey(), hw.Id, hw.SN, "prod", "sys", false));
        assertNull(again.isHandshakeDevice(false));
    }

    @Test
    public void wrongHandshakeKeyIsRefused() {
        // A key the server never registered yields no handshake response, and not an exception.
        assertNull(new DPOS(null).handshakeDevice("NOPE", "HW02", "SN02", "prod", "sys", false));
    }

    @Test
    public void processesFileAndSavesTheReport() throws Exception {
        // A raw file with a date, a time and one position, written into a log folder in the
        // temporary root.
        File raw = new JpsTestFile().date(2024, 5, 17).time(1000).position(40.1, -105.2, 1550.5)
                .write(new File(_folder.getRoot(), "log/rover.jps"));
        DPOSProcessSettings settings = new DPOSProcessSettings();
        settings.file = raw;
        settings.projectName = raw.getName();
        settings.DPOSServer = DPOS.MAIN_SERVER;
        settings.Backend = "justin-net1";
        settings.antennaID = "JAVTRIUMPH_LSA NONE";
        settings.antennaHeight = 1.5;
        // With deletion requested, the server should record exactly one deleted project after
        // processing.
        settings.shouldDeleteProjectAfterprocess = true;

        // sendToDPOS2 returns null on success and an error text on failure, as the next test
        // shows.
        assertNull(new DPOS(null).sendToDPOS2(settings, null));

        TextFile reportFile = new TextFile();
        assertTrue(reportFile.readTextFile(OPUSProcessFile.getResultFile(raw, OPUSProcessFile.ProcessType.DPOS)));
        String report = reportFile.getString();
        assertTrue(report.contains("FILE: rover.jps"));
        // The latitude 40.1 in degrees-minutes-seconds: 0.1 degree is 6 minutes, giving 40 06
        // 00.00000.
        assertTrue(report.contains("40 06 00.00000"));
        assertTrue(report.contains("1550.500(m)"));
        assertEquals(1, _server.deleted.size());
    }

    @Test
    public void fileWithoutPositionReportsTheServersFailure() throws Exception {
        // No time or position is written, so the server has nothing to process.
        File raw = new JpsTestFile().date(2024, 5, 17).write(new File(_folder.getRoot(), "log/empty.jps"));
        DPOSProcessSettings settings = new DPOSProcessSettings();
        settings.file = raw;
        settings.DPOSServer = DPOS.MAIN_SERVER;
        settings.Backend = "justin-net1";

        assertEquals("No position found in empty.jps", new DPOS(null).sendToDPOS2(settings, null));
        // On failure no result file is written.
        assertTrue(!OPUSProcessFile.getResultFile(raw, OPUSProcessFile.ProcessType.DPOS).exists());
    }

    /** Opens the DPOS screen for the file, waits for the network list and presses Send. */
    ActivityController<DPOSProcessActivity2> send(File raw) throws InterruptedException {
        Intent in = new Intent().putExtra("FileName", raw.getName()).putExtra("FilePath", raw.getParent())
                .putExtra("Latitude", 40.2).putExtra("Longitude", -105.1);
        ActivityController<DPOSProcessActivity2> screen = Robolectric.buildActivity(DPOSProcessActivity2.class, in).setup();
        DPOSProcessActivity2 a = screen.get();
        // Polls for up to 200 rounds of 50 ms, about 10 s, for the network list to load. Each
        // round idles the main looper so the loaded list can be delivered to the activity.
        for (int i = 0; i < 200 && a._dposNetworks.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ((Button) a.findViewById(R.id.buttonProcess)).performClick();
        return screen;
    }

    @Test
    public void resultIsShownWhenTheScreenWasPausedAsTheRunEnded() throws Exception {
        File raw = new JpsTestFile().date(2024, 5, 17).time(1000).position(40.1, -105.2, 1550.5)
                .write(new File(_folder.getRoot(), "log/rover.jps"));
        ActivityController<DPOSProcessActivity2> screen = send(raw);
        DPOSProcessActivity2 a = screen.get();
        // the user leaves the screen while the file is processed, and comes back once it is done
        screen.pause();
        File report = OPUSProcessFile.getResultFile(raw, OPUSProcessFile.ProcessType.DPOS);
        // Waits until the report is written and the static run reference is cleared, which marks
        // the run as finished.
        for (int i = 0; i < 200 && (!report.exists() || DPOSProcessActivity2._dpos != null); i++)
            Thread.sleep(50);
        // The result activity is expected to start only on resume, after idling, and not while the
        // screen was paused.
        screen.resume();
        ShadowLooper.idleMainLooper();

        Intent result = shadowOf(a).getNextStartedActivity();
        assertNotNull(result);
        assertEquals(OpusProcessResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(OPUSProcessFile.getResponseFile(raw, OPUSProcessFile.ProcessType.DPOS).exists());
    }

    @Test
    public void resultIsShownOnTheScreenRecreatedDuringTheRun() throws Exception {
        // Slow polling keeps the server run going long enough for the recreate below to happen
        // during it.
        DPOS.QUERY_PERIOD_MS = 1500;
        File raw = new JpsTestFile().date(2024, 5, 17).time(1000).position(40.1, -105.2, 1550.5)
                .write(new File(_folder.getRoot(), "log/rover.jps"));
        ActivityController<DPOSProcessActivity2> screen = send(raw);
        // the device is turned while the server still processes the file
        DPOSProcessActivity2 turned = screen.recreate().get();
        Intent result = null;
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            result = shadowOf(turned).getNextStartedActivity();
        }
        assertNotNull(result);
        assertEquals(OpusProcessResultActivity.class.getName(), result.getComponent().getClassName());
        // The new instance is left with no progress dialog once the result is shown.
        assertNull(turned._processProgressDialog);
    }
}
