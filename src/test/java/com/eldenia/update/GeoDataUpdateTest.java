/*
 * Runs the geodata and user-manual updaters against a local GeoDataStandIn HTTP server that serves
 * files from a temporary folder. setUp fills the served folder with a copy of the database and a
 * version of 2, starts the server, and writes Servers.ini so the hosts the updaters contact
 * resolve to the server's base URL. Each test then seeds local files and calls the updater's
 * check, update and download methods in turn, comparing the returned messages and the file bytes.
 * tearDown stops the server and clears the repository instance and the data folder, so no state is
 * carried between tests.
 */
package com.eldenia.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldenia.csrepository.CSRepository;
import com.eldenia.csrepository.GeoDataUpdater;
import com.eldenia.csrepository.UserManualUpdater;
import com.eldenia.standin.GeoDataStandIn;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** J104/J101: GeoData update check, database and geoid download, user manual download through the geodata stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GeoDataUpdateTest {
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    GeoDataStandIn _server;
    File _served;

    @Before
    public void setUp() throws Exception {
        // Set first, before getSettingsFolder and the other FileFunctions folder lookups, so that
        // every one of them is asked for only after the temporary data folder is in place.
        FileFunctions._javadFolder = _tmp.newFolder("javad");
        _served = _tmp.newFolder("served");
        Files.copy(new File("stubs/geodata/CoordinateSystemDB.db3").toPath(), new File(_served, "CoordinateSystemDB.db3").toPath());
        // The served version 2 is one higher than the local version 1 that the first test writes,
        // and that difference is what makes the updater report an update.
        TextFile.saveTextFile(new File(_served, "version.txt"), "2\n");
        _server = new GeoDataStandIn(_served);
        // the setting that points the geodata and manual hosts of the code at the stand-in
        new IniFile().saveIniFile(new File(FileFunctions.getSettingsFolder(), "Servers.ini"),
                "[hosts]\nstorage.vendor.example=" + _server.getBaseUrl() + "\ndownloads.example=" + _server.getBaseUrl() + "\n\n");
    }

    @After
    public void tearDown() {
        _server.stop();
        // Called so that a CSRepository instance opened against this test's folder is not carried
        // into the next test.
        CSRepository.freeInstance();
        FileFunctions.resetJavadFolder();
    }

    @Test
    public void newerGeoDataIsFoundAndDownloaded() throws Exception {
        File geodata = FileFunctions.getGeoDataFolder();
        // Local version 1 against the served version 2 gives the question text checked below. The
        // local database holds only the word old, so the byte comparison after the update can pass
        // only if the file was replaced.
        TextFile.saveTextFile(new File(geodata, "version.txt"), "1\n");
        TextFile.saveTextFile(new File(geodata, "CoordinateSystemDB.db3"), "old");
        // Holds the values 0 to 299 cast to byte, so they wrap after 127 (128 becomes -128). This
        // gives a recognisable pattern of 300 bytes whose size obtainGeoidSize has to report.
        byte[] geoid = new byte[300];
        for (int i = 0; i < geoid.length; ++i) geoid[i] = (byte) i;
        Files.write(new File(_served, "egm96.db3").toPath(), geoid);

        GeoDataUpdater updater = new GeoDataUpdater();
        String question = updater.checkCoordinateSystemsDBUpdateAvailableInThread();
        assertTrue(question, question.startsWith("GeoData has updated to 2 (your is 1)."));
        // Runs after the check, the order used here. It leaves version 2 locally and a database
        // that is byte-identical to the served one.
        assertEquals("GeoData was successfully updated!", updater.updateCoordinateSystemsDBInThread());
        assertEquals("2", TextFile.readFileString(new File(geodata, "version.txt")).trim());
        assertArrayEquals(Files.readAllBytes(new File(_served, "CoordinateSystemDB.db3").toPath()),
                Files.readAllBytes(FileFunctions.getGeoDataDataBaseFile().toPath()));

        // Static, and asked for the size of the served file before any download; 300 equals the
        // number of bytes written above.
        assertEquals(300, GeoDataUpdater.obtainGeoidSize("egm96.db3"));
        assertEquals("File egm96.db3 was successfully loaded!", updater.downloadGeoDataBinaryInThread("egm96.db3"));
        assertArrayEquals(geoid, Files.readAllBytes(new File(geodata, "egm96.db3").toPath()));
    }

    @Test
    public void binaryWithoutExtensionIsKeptAfterDownload() throws Exception {
        // A name with no extension checks that the download is saved under exactly the same name
        // in the geodata folder.
        TextFile.saveTextFile(new File(_served, "egm08"), "geoid grid");
        assertEquals("File egm08 was successfully loaded!", new GeoDataUpdater().downloadGeoDataBinaryInThread("egm08"));
        assertEquals("geoid grid", TextFile.readFileString(new File(FileFunctions.getGeoDataFolder(), "egm08")).trim());
    }

    @Test
    public void userManualIsDownloaded() throws Exception {
        // only the English manual is on the server, so the language one falls back to it
        TextFile.saveTextFile(new File(_served, "JMTforAndroid_v4.pdf"), "%PDF-1.4 manual");
        // The check returns the question text, and the load then stores the file in the app folder
        // under the name it had on the server.
        UserManualUpdater updater = new UserManualUpdater();
        assertEquals("Do you want to download the User Manual?", updater.checkNewRemoteFileThread());
        assertEquals("User manual loaded", updater.loadUserManualInThread());
        assertEquals("%PDF-1.4 manual", TextFile.readFileString(new File(FileFunctions.getAppFolder(), "JMTforAndroid_v4.pdf")).trim());
    }
}
