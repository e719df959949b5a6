/*
 * Checks FileManagerActivity against a ReceiverStandIn that holds two files: a 10000-byte random
 * one and a 3-byte one. The activity must list both with their sizes and the free space. A menu
 * action must download a file to the local path the activity gives for it, byte for byte and
 * carrying the receiver's file time. A last test calls ReceiverModel directly with a name the
 * receiver lacks. setUp fills the receiver before starting and connecting it, and tearDown
 * disconnects it and clears the shared data folder.
 */
package com.eldenia.receiverfilemanager;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.list.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

/** J32: the file manager lists the receiver's files and downloads one byte for byte. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverFilesTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _standIn;
    /**
     * 10000 bytes split as 4094 + 4094 + 1812, so the last block is a short one.
     */
    byte[] _content = new byte[10000]; // two full 4094-byte blocks and a last one

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        // A fixed seed gives the same content on every run, so a failure can be repeated.
        new Random(7).nextBytes(_content);
        _standIn = new ReceiverStandIn();
        _standIn.addFile("log1217a", _content);
        _standIn.addFile("log1217b", new byte[]{1, 2, 3});
        _standIn.start(0);
        ConnectedReceiver.connect(_standIn);
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_standIn);
        FileFunctions._javadFolder = null;
    }

    @Test
    public void listsReceiverFilesAndDownloadsOneByteForByte() throws Exception {
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        // The listing arrives asynchronously, so the wait ends only once both files are in the
        // item list.
        waitFor(() -> activity.getItems() != null && activity.getItems().size() == 2, 15);
        List<ListItem> items = activity.getItems();
        ListView list = activity.findViewById(R.id.listView1);
        assertEquals(2, list.getCount());
        // List order is not assumed; the big file is picked by its name.
        ListItem big = items.get(0).getName().equals("log1217a") ? items.get(0) : items.get(1);
        assertEquals(10000, big.getSize());
        String info = ((TextView) activity.findViewById(R.id.textInfo)).getText().toString();
        assertTrue(info, info.contains("Files:2"));
        // 1048576 − 10003 = 1038573 bytes, and 1038573 / 1024 = 1014.231, shown with two decimals.
        assertTrue(info, info.contains("Free:1014.23KB")); // 1 MiB less the 10003 bytes of the two files

        // Menu action 1 starts the download of the given item. The test then waits until no
        // download is running and the local file has its full length before comparing bytes.
        activity.doMenuActionClicked(1, big);
        File local = activity.getFileForItem(big);
        waitFor(() -> !ReceiverModel.getInstance().isInDownload() && local.length() == _content.length, 15);
        assertArrayEquals(_content, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void aFileDownloadedKeepsItsNoonReceiverTime() throws Exception {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(2000, 0, 1);
        long start2000 = utc.getTimeInMillis();
        utc.set(2024, 4, 17, 12, 30, 0);
        // The stored value is the span in seconds from the start of 2000 UTC to that moment.
        // Calendar months count from 0, so 4 is May.
        _standIn._fileTimes.put("log1217b", (utc.getTimeInMillis() - start2000) / 1000L); // 2024-05-17 12:30:00
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        waitFor(() -> activity.getItems() != null && activity.getItems().size() == 2, 15);
        List<ListItem> items = activity.getItems();
        ListItem small = items.get(0).getName().equals("log1217b") ? items.get(0) : items.get(1);

        activity.doMenuActionClicked(1, small);
        File local = activity.getFileForItem(small);
        // The expected time is built in the default time zone, so the downloaded file must carry
        // 12:30 as local wall-clock time rather than the UTC instant.
        Calendar noon = Calendar.getInstance();
        noon.clear();
        noon.set(2024, 4, 17, 12, 30, 0);
        waitFor(() -> !ReceiverModel.getInstance().isInDownload() && local.lastModified() == noon.getTimeInMillis(), 15);
        assertEquals(noon.getTime(), new Date(local.lastModified()));
    }

    @Test
    public void aFileTheReceiverDoesNotHaveIsNotStarted() {
        File local = new File(_folder.getRoot(), "none.jps");
        // downloadReceiverFile returns false for a name the receiver does not have, and no
        // activity is needed to get that answer.
        assertFalse(ReceiverModel.getInstance().downloadReceiverFile("none", local, null));
    }
}
