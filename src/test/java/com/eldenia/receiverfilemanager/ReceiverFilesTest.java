package com.eldenia.receiverfilemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldenia.communication.DownloadFileListener;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.utils.ReceiverFileInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * J32: receiver files listed and downloaded through the calls the file manager makes
 * (getListOfFiles, getFileListInfo, downloadReceiverFile with its block protocol).
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverFilesTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _standIn;
    byte[] _content = new byte[10000]; // two full 4094-byte blocks and a last one

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(_content);
        _standIn = new ReceiverStandIn();
        _standIn.addFile("log1217a", _content);
        _standIn.addFile("log1217b", new byte[]{1, 2, 3});
        _standIn.start(0);
        ReceiverModel.freeInstance();
        ReceiverInfo info = new ReceiverInfo();
        info.IPAddress = "127.0.0.1";
        info.NetworkPort = String.valueOf(_standIn.getPort());
        ReceiverModel.getInstance().connectToEthernet(info, null);
        for (int i = 0; i < 100 && !ReceiverModel.getInstance().isWorking(); i++)
            Thread.sleep(50);
    }

    @After
    public void tearDown() {
        ReceiverModel.getInstance().disconnect(true);
        _standIn.stop();
    }

    @Test
    public void listsReceiverFilesAndDownloadsOneByteForByte() throws Exception {
        ReceiverModel model = ReceiverModel.getInstance();
        ArrayList<ReceiverFileInfo> files = model.getFileListInfo(model.getListOfFiles());
        assertEquals(2, files.size());
        assertEquals("log1217a", files.get(0).filename);
        assertEquals(10000, files.get(0).filesize);

        File local = new File(_folder.getRoot(), "log1217a.jps");
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] ok = new boolean[1];
        assertTrue(model.downloadReceiverFile("log1217a", local, new DownloadFileListener() {
            public void progress(int bytes) {}
            public boolean downloadStarted(String name) { return true; }
            public boolean isCanceled() { return false; }
            public void downloadFinished(String name, boolean success) {
                ok[0] = success;
                done.countDown();
            }
        }));
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(ok[0]);
        assertArrayEquals(_content, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void aMissingFileIsNotStarted() {
        File local = new File(_folder.getRoot(), "none.jps");
        assertEquals(false, ReceiverModel.getInstance().downloadReceiverFile("none", local, null));
    }
}
