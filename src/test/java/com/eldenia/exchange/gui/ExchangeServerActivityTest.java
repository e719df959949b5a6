/*
 * Sends a random archive through the exchange server screen to an FTP server running in the same
 * process on the loopback interface, then receives it back into a fresh folder and compares the
 * bytes. Each test gets its own data folder and an FTP user whose home holds the ftp/jmt folder
 * the upload lands under. A Servers.ini file maps the host the code dials to the local port. The
 * helper run drives one screen from its intent extras to its finish, polling to wait for
 * background work.
 */
package com.eldenia.exchange.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.eldenia.exchange.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

/** J114: the server channel of the exchange wizard sends an archive to an FTP server (Apache FtpServer on 127.0.0.1) and receives it back. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeServerActivityTest {
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    FtpServer _ftp;
    File _ftpHome;

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = new File(_tmp.getRoot(), "javad");
        FileFunctions._javadFolder.mkdirs();
        _ftpHome = _tmp.newFolder("ftphome");
        new File(_ftpHome, "ftp/jmt").mkdirs();
        BaseUser user = new BaseUser();
        user.setName("FTP_USER");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(_ftpHome.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        FtpServerFactory factory = new FtpServerFactory();
        factory.getUserManager().save(user);
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // nextInt(20000) gives 0 to 19999, so the port falls between 20000 and 39999 and is drawn
        // afresh for each test.
        int port = 20000 + new Random().nextInt(20000);
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        _ftp = factory.createServer();
        _ftp.start();
        // the setting that points the FTP host of the code at this server
        new IniFile().saveIniFile(new File(FileFunctions.getSettingsFolder(), "Servers.ini"),
                "[hosts]\nftp.server.example=127.0.0.1:" + port + "\n\n");
    }

    @After
    public void tearDown() {
        _ftp.stop();
        FileFunctions.resetJavadFolder();
    }

    ExchangeServerActivity run(String direction, File zip) throws InterruptedException {
        Intent in = new Intent().putExtra("Direction", direction).putExtra("File", zip.getPath()).putExtra("ObjectType", "Jobs");
        ExchangeServerActivity a = Robolectric.buildActivity(ExchangeServerActivity.class, in).setup().get();
        // Waits up to 100 × 50 ms = 5 s for _orginizations to be set before the organisation field
        // is filled and Send/Receive is clicked; the test goes on regardless once the time is up.
        for (int i = 0; i < 100 && a._orginizations == null; i++)
            Thread.sleep(50);
        ((EditText) a.findViewById(R.id.editOrginization)).setText("Crew1");
        ((Button) a.findViewById(R.id.buttonSendReceive)).performClick();
        // Sleeps and drains the main looper for up to 200 × 50 ms = 10 s, so work posted from
        // other threads reaches the screen before the finish check.
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(a.isFinishing());
        return a;
    }

    @Test
    public void archiveGoesToServerAndBack() throws Exception {
        byte[] data = new byte[5000];
        new Random(1).nextBytes(data);
        File zip = _tmp.newFile("data.zip");
        Files.write(zip.toPath(), data);

        run("Send", zip);
        // The organisation typed, Crew1, becomes the folder under ftp/jmt in the FTP user's home
        // where the upload lands.
        assertArrayEquals(data, Files.readAllBytes(new File(_ftpHome, "ftp/jmt/Crew1/data.zip").toPath()));

        File received = new File(_tmp.newFolder("in"), "data.zip");
        ExchangeServerActivity a = run("Receive", received);
        assertArrayEquals(data, Files.readAllBytes(received.toPath()));
        assertTrue(shadowOf(a).getResultIntent().getStringExtra("File").endsWith("data.zip"));
    }
}
