/*
 * Builds a private file root holding a copy of the CS database and starts a GeoDataStandIn over a
 * "served" folder. The server's base URL is written into Servers.ini as a [hosts] entry. The geoid
 * listed from the database is downloaded through its row's action dialog and compared byte for
 * byte with the served file. Its info is then viewed, and it is deleted through the same first
 * action, which offers Delete once the file is on the device. The static waitFor, also used by
 * other screen tests, polls a condition while letting the main looper run.
 */
package com.eldenia.csgui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.csrepository.CSRepository;
import com.eldenia.standin.GeoDataStandIn;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J101: GeoidsActivity lists the geoids of the CS database; one is downloaded from the geodata stand-in (the app's message shown), its info viewed, and deleted again. */
@RunWith(RobolectricTestRunner.class)
public class GeoidsScreenTest {
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    GeoDataStandIn _server;
    File _served;

    @Before
    public void setUp() throws Exception {
        // The geodata and settings folders used below then resolve under this temporary root; the
        // database copy must be there before the activity starts.
        FileFunctions._javadFolder = _tmp.newFolder("javad");
        _served = _tmp.newFolder("served");
        Files.copy(new File("stubs/geodata/CoordinateSystemDB.db3").toPath(),
                new File(FileFunctions.getGeoDataFolder(), "CoordinateSystemDB.db3").toPath());
        _server = new GeoDataStandIn(_served);
        // Maps the host name to the local server's base URL; the download below must return the
        // bytes placed in _served.
        new IniFile().saveIniFile(new File(FileFunctions.getSettingsFolder(), "Servers.ini"),
                "[hosts]\nstorage.vendor.example=" + _server.getBaseUrl() + "\n\n");
    }

    @After
    public void tearDown() {
        // Stops the server, frees the repository singleton and resets the file root, so the next
        // test starts from nothing.
        _server.stop();
        CSRepository.freeInstance();
        FileFunctions.resetJavadFolder();
    }

    /** Runs the main looper until the list thread has handed its items to the screen. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with a 20 ms sleep each, about 10 s in all, idling the main looper
        // every round so results posted from the worker thread are delivered. The final idle and
        // assert make a timeout fail instead of passing quietly.
        for (int i = 0; i < 500 && !done.getAsBoolean(); ++i) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Opens row 0's action dialog and picks the entry at index action. The entries depend on
     * whether the file is local, so index 0 is Download before the download and Delete after it.
     */
    public void rowAction(GeoidsActivity a, int action) {
        ListView list = (ListView) a.findViewById(R.id.listView1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.buttonAction).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, action);
    }

    @Test
    public void listDownloadAndDeleteGeoid() throws Exception {
        // A 1000-byte pattern gives a file whose size appears in the download question and whose
        // content can be compared exactly.
        byte[] grid = new byte[1000];
        for (int i = 0; i < grid.length; ++i) grid[i] = (byte) (i * 7);
        Files.write(new File(_served, "egm96.db3").toPath(), grid);
        File local = new File(FileFunctions.getGeoDataFolder(), "egm96.db3");

        GeoidsActivity a = Robolectric.buildActivity(GeoidsActivity.class).setup().get();
        waitFor(() -> a._adapter != null && a._adapter.getCount() > 0);
        ListView list = (ListView) a.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("EGM96", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textGeoidName)).getText().toString());

        rowAction(a, 0);   // "Download Geoid EGM96"
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) ask.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("EGM96") && message.contains("1000"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download runs off the main thread, so the test waits for the success toast before
        // reading the local file.
        waitFor(() -> "File egm96.db3 was successfully loaded!".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(grid, Files.readAllBytes(local.toPath()));

        rowAction(a, 1);   // "View Geoid Info"
        String info = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(info, info.contains("File: egm96.db3 (on device)"));

        rowAction(a, 0);   // "Delete Geoid EGM96" now that the file is there
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the deletion queued by the positive button before the file is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(local.exists());
        // The removal toast names the absolute path of the deleted file.
        assertEquals("File " + local.getAbsoluteFile() + " has been removed", ShadowToast.getTextOfLatestToast());
    }
}
