/*
 * Tests NtripClient against NtripCasterStandIn on the loopback address. One test reads the
 * caster's source table into a file; the other two check that runNtrip fails with a login error
 * for a wrong password or an unknown mount point. Each test builds its own caster from test
 * resource files, adds one user account, and stops the caster afterwards.
 */
package com.eldenia.survey.ntripclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldenia.standin.NtripCasterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The NTRIP client reads the caster's source table (J50) from the caster stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class NtripClientTest {
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    NtripCasterStandIn _caster;

    @Before
    public void setUp() throws Exception {
        // Finds the directory of the test resources through the class loader, so the table and
        // corrections files are found wherever the tests run.
        File dir = new File(getClass().getResource("/com/eldenia/standin/ntripcaster/sourcetable.txt").toURI()).getParentFile();
        // Port 0 is passed, and the tests read the port in use back from getPort.
        _caster = new NtripCasterStandIn(0, new File(dir, "sourcetable.txt"), new File(dir, "corrections.rtcm3"));
        _caster.addUser("rover", "secret");
    }

    @After
    public void tearDown() {
        _caster.stop();
    }

    @Test
    public void sourceTableIsSavedWithItsMountPoints() throws Exception {
        File table = new File(_tmp.getRoot(), "caster.sourcetable");

        // readSourceTable returns true on success and writes the caster's answer into the given
        // file, which is then searched for its STR lines.
        assertTrue(NtripClient.readSourceTable(table, "127.0.0.1", _caster.getPort(), "rover", "secret", null));

        String text = new String(Files.readAllBytes(table.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("STR;BASE1;"));
        assertTrue(text.contains("STR;OPEN2;"));
        assertTrue(_caster._requests.get(0).startsWith("GET / HTTP/1.0"));
    }

    @Test
    public void wrongPasswordForAProtectedMountPointIsRefused() {
        ServerSettings ss = new ServerSettings("test");
        ss._protocol = ServerSettings.EProtocol.PROTOCOL_NTRIP;
        ss._ntrip = new NtripSettings();
        ss._ntrip._address = "127.0.0.1";
        ss._ntrip._port = _caster.getPort();
        ss._ntrip._mount_point = "BASE1";
        ss._ntrip._login = "rover";
        ss._ntrip._password = "wrong";
        NtripClient client = new NtripClient(ss, null, null);

        assertFalse(client.runNtrip());
        assertEquals("Ntrip Login Error", client.getError());
        // The request line names the mount point, while the refusal reaches the caller as a false
        // return and getError's message.
        assertEquals("GET /BASE1 HTTP/1.0", _caster._requests.get(0));
    }

    /** A caster answers an unknown mount point with its source table ("SOURCETABLE 200 OK"), not corrections. */
    @Test
    public void unknownMountPointIsRefused() {
        ServerSettings ss = new ServerSettings("test");
        ss._protocol = ServerSettings.EProtocol.PROTOCOL_NTRIP;
        ss._ntrip = new NtripSettings();
        ss._ntrip._address = "127.0.0.1";
        ss._ntrip._port = _caster.getPort();
        ss._ntrip._mount_point = "NOSUCH";
        ss._ntrip._login = "rover";
        ss._ntrip._password = "secret";
        NtripClient client = new NtripClient(ss, null, null);

        assertFalse(client.runNtrip());
        // An unknown mount point yields the same error text as a bad password, so the message
        // alone does not tell the two cases apart.
        assertEquals("Ntrip Login Error", client.getError());
    }
}
