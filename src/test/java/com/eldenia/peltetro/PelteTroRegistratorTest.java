/*
 * Runs PelteTroRegistrator against a PelteTroOpenApiServer built with 7, which comes back as the
 * device's tenateID, and one accepted connection code. Registration uses a QR string that names
 * the server. A registered device is then found by the receiver Id and used to read a rover
 * configuration script. The device database singleton is freed before and after each test so
 * registrations do not leak between tests.
 */
package com.eldenia.peltetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldenia.communication.ReceiverInfo;
import com.eldenia.standin.PelteTroOpenApiServer;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J113: registration with PelteTro by the QR string and reading a rover configuration (stand-in API). */
@RunWith(RobolectricTestRunner.class)
public class PelteTroRegistratorTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    PelteTroOpenApiServer _server;
    ReceiverInfo _ri;

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        PelteTroDeviceDataBase.freeInstance();
        _server = new PelteTroOpenApiServer(7);
        _server.addConnectionCode("C0DE42");
        _ri = new ReceiverInfo();
        _ri.Id = "ID0001";
        _ri.SN = "SN123";
        _ri.Model = "TRIUMPH-LS";
    }

    @After
    public void tearDown() {
        _server.stop();
        PelteTroDeviceDataBase.freeInstance();
        FileFunctions._javadFolder = null;
    }

    /**
     * The QR string is separated by semicolons: an empty first field, then the host, the server's
     * port, a peltetro field and the connection code.
     */
    String qr(String code) {
        return ";127.0.0.1;" + _server.getPort() + ";peltetro;" + code;
    }

    @Test
    public void registersByQrAndReadsRoverConfiguration() {
        PelteTroRegistrator reg = new PelteTroRegistrator();
        // An empty string means success; a failure returns the server's message instead, as the
        // last test shows.
        assertEquals("", reg.registerDeviceInPelteTro(qr("C0DE42"), _ri, s -> s));

        PelteTroDevice[] devices = reg.findDeviceRegistedInPelteTro("ID0001");
        assertEquals(1, devices.length);
        assertEquals("7", devices[0].tenateID);

        List<String> script = new ArrayList<>();
        assertEquals("", reg.readRoverConfiguration(devices[0], 0, script));
        // The script consists of set commands; this one gives the NTRIP user, formed from rover
        // and the receiver's SN.
        assertTrue(script.contains("set,/par/dev/ntrip/a/user,roverSN123"));
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndStored() {
        PelteTroRegistrator reg = new PelteTroRegistrator();
        reg.registerDeviceInPelteTro(qr("C0DE42"), _ri, s -> s);
        PelteTroDevice device = reg.findDeviceRegistedInPelteTro("ID0001")[0];
        String oldToken = device.accessToken;
        // After the server expires its tokens, the next read must refresh the token and still
        // succeed with all five script lines.
        _server.expireAccessTokens();

        List<String> script = new ArrayList<>();
        assertEquals("", reg.readRoverConfiguration(device, 0, script));
        assertEquals(5, script.size());
        String stored = reg.findDeviceRegistedInPelteTro("ID0001")[0].accessToken;
        assertNotEquals(oldToken, stored);
        // The new token is written both to the device object passed in and to the database that
        // findDeviceRegistedInPelteTro reads.
        assertEquals(device.accessToken, stored);
    }

    @Test
    public void refusedCodeGivesTheServersMessage() {
        String result = new PelteTroRegistrator().registerDeviceInPelteTro(qr("WRONG"), _ri, s -> s);
        assertEquals("Invalid or used connection code", result);
        // A refused code stores nothing, so the lookup returns null rather than an empty array.
        assertNull(new PelteTroRegistrator().findDeviceRegistedInPelteTro("ID0001"));
    }
}
