/*
 * Drives the firmware update screen from start to finish. setUp starts and connects a
 * ReceiverStandIn, serves an update page that lists stable and latest versions through a
 * GeoDataStandIn, and maps the page's host to that server in Servers.ini. The tests build zip
 * files and hand their paths to FirmwareUpdateActivity as a file-chooser result. They then poll
 * until an AlertDialog appears and check how many loads the receiver saw and which bytes it
 * received. One test swaps the page server for a raw HttpServer that answers POST with a URL and
 * GET with the zip, sending no Content-Length.
 */
package com.eldenia.update.firmware;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.GeoDataStandIn;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.update.R;
import com.eldenia.update.reset.ResetActivity;
import com.eldenia.update.reset.ResetFragment;
import com.eldenia.utils.FileFunctions;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J116: firmware update from a zip file: its .ldp file is loaded into the receiver stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _receiver = new ReceiverStandIn();
    GeoDataStandIn _site;

    @Before
    public void setUp() throws Exception {
        // The data folder is a fresh temporary subfolder, and tearDown sets the field back to
        // null, so Servers.ini and the downloads stay within this test.
        FileFunctions._javadFolder = _folder.newFolder("javad");
        // the vendor's update page, served from this machine
        File site = _folder.newFolder("site");
        // The page is a script with two TVersion calls. Their version, date and year fields are
        // what the first test's info text reports as the stable and latest firmware on the site.
        Files.writeString(new File(site, "update.html").toPath(), "<script>\n"
                + "new TVersion('FEATURE-STABLE', '3.7.2', 'Jan 10', '2024', 'http://vendor.example/fw/stable.zip');\n"
                + "new TVersion('LATEST-STABLE', '3.8.0', 'May 2', '2024', 'http://vendor.example/fw/latest.zip');\n");
        _site = new GeoDataStandIn(site);
        Files.writeString(new File(FileFunctions.getSettingsFolder(), "Servers.ini").toPath(),
                "[hosts]\nvendor.example=" + _site.getBaseUrl() + "\n");
        _receiver.start(0);
        // Connected after start, and disconnected in tearDown before the site server is stopped.
        ConnectedReceiver.connect(_receiver);
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_receiver);
        _site.stop();
        FileFunctions._javadFolder = null;
    }

    @Test
    public void firmwareFromAZipIsLoadedIntoTheReceiver() throws Exception {
        // Reaches the update screen the way a user does: by clicking the Reset.UpdateFirmware
        // preference on the reset screen and then building the activity from the intent that click
        // started.
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        ResetFragment fragment = (ResetFragment) reset.getSupportFragmentManager().findFragmentByTag("root");
        Preference update = fragment.findPreference("Reset.UpdateFirmware");
        update.getOnPreferenceClickListener().onPreferenceClick(update);
        Intent intent = shadowOf(reset).getNextStartedActivity();
        FirmwareUpdateActivity activity = Robolectric.buildActivity(FirmwareUpdateActivity.class, intent).setup().get();
        TextView info = activity.findViewById(R.id.textFirmwareInfo);
        // The receiver and site versions fill in asynchronously, so the text is polled, with a
        // limit of 5, until it begins with Receiver, and only then is the whole text compared.
        waitFor(() -> info.getText().toString().startsWith("Receiver"), 5);
        assertEquals("Receiver Firmware version is 1.0 standin\n"
                + "Stable Firmware version on site is 3.7.2 Jan 10, 2024\n"
                + "Latest Firmware version on site is 3.8.0 May 2, 2024", info.getText().toString());

        // a zip with the main firmware (3000 bytes: several blocks) and a note that is not loaded
        byte[] firmware = new byte[3000];
        // Each byte is i*7+3 truncated to a byte; for example, i=40 gives 283, which is stored as
        // 27. Any byte out of place therefore fails the array comparison.
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 7 + 3);
        File zip = _folder.newFile("fw.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("main.ldp"));
            out.write(firmware);
            // readme.txt must not reach the receiver. The load count of 1 and the exact byte match
            // below show that only main.ldp was sent.
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("notes".getBytes());
        }
        activity.findViewById(R.id.buttonUpdateFromFile).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // The chooser is never run. Its result, with the zip path under FILE_SELECTED, is
        // delivered straight to the activity, as the chooser would deliver it.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("FILE_SELECTED", zip.getAbsolutePath()));

        // loaded, then the app reconnects to the restarted receiver and reports
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 30);
        // The waitFor above allows up to 30 for the load, the restart and the reconnection, since
        // all of them finish off the main thread before the result dialog appears.
        assertEquals(1, _receiver._firmwareLoads);
        assertArrayEquals(firmware, _receiver._firmware);
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Firmware has successfully updated",
                ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        // Checks that the model is working again after the load, that is, that the app reconnected
        // to the receiver.
        assertTrue(ReceiverModel.getInstance().isWorking());
    }

    @Test
    public void firmwareInAFolderOfTheZipIsLoaded() throws Exception {
        // a zip made with its folder entry ("fw/") before the firmware in it
        byte[] firmware = new byte[2000];
        // Each byte is i*3+2 truncated to a byte; for example, i=100 gives 302, which is stored as
        // 46.
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 3 + 2);
        File zip = _folder.newFile("fw.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The directory entry comes first and carries no data, so the .ldp file has to be
            // found under its fw/ path, past that entry.
            out.putNextEntry(new ZipEntry("fw/"));
            out.putNextEntry(new ZipEntry("fw/main.ldp"));
            out.write(firmware);
        }
        // Built without the reset screen's intent, since only the file route is exercised here.
        FirmwareUpdateActivity activity = Robolectric.buildActivity(FirmwareUpdateActivity.class).setup().get();
        activity.findViewById(R.id.buttonUpdateFromFile).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("FILE_SELECTED", zip.getAbsolutePath()));

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 30);
        assertEquals(1, _receiver._firmwareLoads);
        assertArrayEquals(firmware, _receiver._firmware);
    }

    @Test
    public void aZipWithoutWholeFirmwareLoadsNothingAndReportsAnError() throws Exception {
        FirmwareUpdateActivity activity = Robolectric.buildActivity(FirmwareUpdateActivity.class).setup().get();
        // a zip that holds no firmware file
        File notes = _folder.newFile("notes.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(notes))) {
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("notes".getBytes());
        }
        // a zip of loader and main firmware, cut short in the main firmware (an unfinished download)
        byte[] firmware = new byte[6000];
        // The fixed seed 7 gives the same bytes on every run.
        new java.util.Random(7).nextBytes(firmware);
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(whole)) {
            out.putNextEntry(new ZipEntry("floader.ldp"));
            // floader.ldp gets the first 1000 bytes, and main.ldp gets all 6000.
            out.write(firmware, 0, 1000);
            out.putNextEntry(new ZipEntry("main.ldp"));
            out.write(firmware);
        }
        File cut = _folder.newFile("cut.zip");
        // Dropping the last 3000 bytes of the archive removes the zip's trailing directory and the
        // end of main.ldp's data, so main.ldp cannot be read whole.
        Files.write(cut.toPath(), java.util.Arrays.copyOf(whole.toByteArray(), whole.size() - 3000));

        // Both bad zips go through the same screen in turn, and each has to end in the error
        // dialog.
        for (File zip : new File[]{notes, cut}) {
            // The previous dialog is remembered so that the wait ends only on a new one. Without
            // this, the second zip would match the first zip's dialog at once.
            Object before = ShadowDialog.getLatestDialog();
            activity.findViewById(R.id.buttonUpdateFromFile).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("FILE_SELECTED", zip.getAbsolutePath()));
            waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog, 30);
            AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
            // The zip's name is the assertion message, so a failure names the archive that caused
            // it.
            assertEquals(zip.getName(), "Firmware update error!",
                    ((TextView) result.findViewById(android.R.id.message)).getText().toString());
            result.dismiss();
        }
        // Zero loads after both runs shows that neither the empty zip nor the cut one sent
        // anything to the receiver, not even the whole floader.ldp.
        assertEquals(0, _receiver._firmwareLoads);
    }

    @Test
    public void firmwareFromTheSiteSentWithoutContentLengthIsLoaded() throws Exception {
        // the vendor's firmware service names the zip, which its server sends chunked (no Content-Length)
        byte[] firmware = new byte[5000];
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 5 + 1);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("main.ldp"));
            out.write(firmware);
        }
        // Binding to loopback on port 0 lets the system pick a free port, which is then read back
        // into base.
        HttpServer vendor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + vendor.getAddress().getPort();
        vendor.createContext("/", ex -> {
            // A POST gets a reply whose xFirmwareServiceNS2:URL element names a zip on this same
            // server. Any other request method gets the zip bytes.
            byte[] body = "POST".equals(ex.getRequestMethod())
                    ? ("<r><xFirmwareServiceNS2:URL>" + base + "/fw/main.zip</xFirmwareServiceNS2:URL></r>").getBytes()
                    : zip.toByteArray();
            // A response length of 0 makes the JDK server send the body chunked, so the client
            // sees no Content-Length.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        vendor.start();
        // Overwrites the Servers.ini from setUp, so the host resolves to this server instead of
        // the GeoDataStandIn page.
        Files.writeString(new File(FileFunctions.getSettingsFolder(), "Servers.ini").toPath(), "[hosts]\nvendor.example=" + base + "\n");
        try {
            FirmwareUpdateActivity activity = Robolectric.buildActivity(FirmwareUpdateActivity.class).setup().get();
            // The handler tells apart the two requests this button leads to: a POST for the
            // service reply, then a GET for the URL named in it.
            activity.findViewById(R.id.buttonUpdateStableFromInternet).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 30);
        } finally {
            // Stopped in finally so the server is shut down even if the wait fails.
            vendor.stop(0);
        }
        assertEquals(1, _receiver._firmwareLoads);
        assertArrayEquals(firmware, _receiver._firmware);
    }
}
