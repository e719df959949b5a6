/*
 * Drives the exchange wizard end to end through its disk, Wi-Fi, Bluetooth and QR code channels,
 * with each test starting from a fresh job folder given by the TestJob rule. The wizard helpers
 * pick direction, object type and channel on the first page, tick only Site1 and press Next, which
 * yields the channel intent. The channel screens are then built either from that intent or from a
 * hand-made one carrying Direction, File and ObjectType. Network peers are real loopback sockets
 * on port 8888, and work posted from other threads is reached by sleeping and draining the main
 * looper in bounded loops.
 */
package com.eldenia.exchange.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.eldenia.exchange.R;
import com.eldenia.standin.ShadowWifiP2p;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.TestJob;
import com.eldenia.utils.FileFunctions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** J114: a job packed by the exchange wizard, written to a disk through the disk channel and read back. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeWizardTest {
    @Rule public TestJob _tmp = new TestJob(null);

    /** Runs the wizard page up to Next and returns the channel activity it starts. */
    Intent wizard(ExchangePage1Activity page, int direction) {
        // Uses the disk channel when no channel is given.
        return wizard(page, direction, R.id.radioDisk);
    }

    Intent wizard(ExchangePage1Activity page, int direction, int channel) {
        ((RadioButton) page.findViewById(direction)).performClick();
        ((RadioButton) page.findViewById(R.id.radioJobs)).performClick();
        ((RadioButton) page.findViewById(channel)).performClick();
        // the job list offers every job (JobDB made "job1" too): only Site1 is ticked
        ListView list = page.findViewById(R.id.listView1);
        // Checks each adapter row against Site1. The null check lets the loop run zero times when
        // the page has no adapter, and Next must still be enabled afterwards.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            list.setItemChecked(i, list.getAdapter().getItem(i).equals("Site1"));
        Button next = page.findViewById(R.id.buttonNext);
        assertTrue(next.isEnabled());
        next.performClick();
        // Next records the channel screen's intent without running it, and that intent is returned
        // so the test can build the screen itself.
        return shadowOf(page).getNextStartedActivity();
    }

    /** The disk channel with the document the user picks in the system picker. */
    ExchangeDiskActivity pick(Intent channel, int requestCode, File document) throws InterruptedException {
        ExchangeDiskActivity disk = Robolectric.buildActivity(ExchangeDiskActivity.class, channel).setup().get();
        // Calls onActivityResult directly, as if the system picker had returned the document's
        // file URI under the given request code. The send tests pass 11 and the receive tests pass
        // 2.
        disk.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        // the copy runs off the main thread
        for (int i = 0; i < 100 && !disk.isFinishing(); i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        assertTrue(disk.isFinishing());
        return disk;
    }

    static String message() {
        // Reads the message text of the most recent dialog, which is where the receive summary
        // appears.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void jobIsPackedToDiskAndUnpacked() throws Exception {
        assertTrue(JobDB.getInstance().newJob("Site1", new JobSettings()));
        // Frees the job database instance before its job file is read and later deleted.
        JobDB.freeInstance();
        File jobFile = new File(FileFunctions.getJobsFolder(), "Site1/Site1.jmtjob");
        // The job file's bytes are kept to compare with what the receive writes back.
        byte[] job = Files.readAllBytes(jobFile.toPath());
        File usb = new File(_tmp.newFolder("usb"), "data.zip");

        ExchangePage1Activity page = Robolectric.buildActivity(ExchangePage1Activity.class).setup().get();
        Intent send = wizard(page, R.id.radioSend);
        assertEquals(ExchangeDiskActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("Send", send.getStringExtra("Direction"));
        pick(send, 11, usb);
        assertTrue(usb.length() > 0);

        // Deleting the job folder before the receive makes the final byte comparison show that the
        // file came from the archive and not from what was left behind.
        FileFunctions.deleteFolder(jobFile.getParentFile());
        page = Robolectric.buildActivity(ExchangePage1Activity.class).setup().get();
        Intent receive = wizard(page, R.id.radioReceive);
        assertEquals("Receive", receive.getStringExtra("Direction"));
        ExchangeDiskActivity disk = pick(receive, 2, usb);
        // Hands the disk screen's result back to the wizard page, which then shows the summary
        // dialog read below.
        shadowOf(page).receiveResult(receive, shadowOf(disk).getResultCode(), shadowOf(disk).getResultIntent());

        assertArrayEquals(job, Files.readAllBytes(jobFile.toPath()));
        assertEquals("1 Job coppied (0 errors 0 skipped", message());
    }

    @Test
    public void existingJobIsSkippedOnReceive() throws Exception {
        assertTrue(JobDB.getInstance().newJob("Site1", new JobSettings()));
        JobDB.freeInstance();
        File usb = new File(_tmp.newFolder("usb"), "data.zip");
        ExchangePage1Activity page = Robolectric.buildActivity(ExchangePage1Activity.class).setup().get();
        // The job stays in place, so the receive finds Site1 already present.
        pick(wizard(page, R.id.radioSend), 11, usb);

        page = Robolectric.buildActivity(ExchangePage1Activity.class).setup().get();
        Intent receive = wizard(page, R.id.radioReceive);
        ExchangeDiskActivity disk = pick(receive, 2, usb);
        shadowOf(page).receiveResult(receive, shadowOf(disk).getResultCode(), shadowOf(disk).getResultIntent());

        // the clash dialog: Skip keeps the local job and the summary counts it
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0 Job coppied (0 errors 1 skipped", message());
        assertFalse(new File(FileFunctions.getJobsFolder(), "Site12").exists());
    }

    @Test
    public void wifiChannelOpensAndSendsToThePeer() throws Exception {
        assertTrue(JobDB.getInstance().newJob("Site1", new JobSettings()));
        JobDB.freeInstance();
        // the other device: a socket on this machine at the port the Wi-Fi channel sends to
        try (ServerSocket peer = new ServerSocket(8888, 1, InetAddress.getLoopbackAddress())) {
            // Registers a peer named Tablet whose address is this socket's, so the channel's
            // device list shows it as its first row.
            ShadowWifiP2p.inRange("Tablet", "02:00:00:00:00:01", peer.getInetAddress());
            ExchangePage1Activity page = Robolectric.buildActivity(ExchangePage1Activity.class).setup().get();
            Intent send = wizard(page, R.id.radioSend, R.id.radioWifi);
            assertEquals(ExchangeWiFiActivity.class.getName(), send.getComponent().getClassName());
            ExchangeWiFiActivity wifi = Robolectric.buildActivity(ExchangeWiFiActivity.class, send).setup().get();
            ShadowLooper.idleMainLooper();

            ListView devices = wifi.findViewById(R.id.listDevices);
            assertEquals("Tablet (02:00:00:00:00:01)", devices.getAdapter().getItem(0));
            // Clicking the first device starts the send. The socket waits at most 10 s for the
            // connection and reads, and readAllBytes returns once the app closes its end.
            devices.performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();
            peer.setSoTimeout(10000);
            byte[] received;
            try (Socket s = peer.accept()) {
                received = s.getInputStream().readAllBytes();
            }
            // What arrived must equal the archive named by the File extra of the wizard's intent.
            assertArrayEquals(Files.readAllBytes(new File(send.getStringExtra("File")).toPath()), received);
            for (int i = 0; i < 100 && !wifi.isFinishing(); i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
            assertEquals(Activity.RESULT_OK, shadowOf(wifi).getResultCode());
        }
    }

    @Test
    public void wifiChannelReceivesWhatThePeerSends() throws Exception {
        byte[] data = new byte[12000];
        new Random(1).nextBytes(data);
        File zip = new File(_tmp.newFolder("in"), "data.zip");
        Intent receive = new Intent().putExtra("Direction", "Receive").putExtra("File", zip.getPath()).putExtra("ObjectType", "Jobs");
        ExchangeWiFiActivity wifi = Robolectric.buildActivity(ExchangeWiFiActivity.class, receive).setup().get();
        // the other device connects to the server on port 8888 and sends once it is taken
        Socket peer = null;
        for (int i = 0; i < 100 && peer == null; i++) {
            // The activity's server may not be listening yet, so a refused connection is retried
            // every 50 ms for up to 5 s. If every try fails, peer stays null.
            try { peer = new Socket(InetAddress.getLoopbackAddress(), 8888); } catch (ConnectException e) { Thread.sleep(50); }
        }
        try (Socket s = peer) {
            TextView progress = null;
            // Waits until the progress dialog's message reads Connected, meaning the screen has
            // taken the connection, before any byte is written.
            for (int i = 0; i < 100 && (progress == null || !"Connected".contentEquals(progress.getText())); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                progress = wifi._progressDialog != null ? wifi._progressDialog.findViewById(android.R.id.message) : null;
            }
            // Writes 12000 random bytes from seed 1. Leaving the try block closes the socket,
            // which ends the stream the screen reads.
            s.getOutputStream().write(data);
        }
        for (int i = 0; i < 100 && !wifi.isFinishing(); i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        assertArrayEquals(data, Files.readAllBytes(zip.toPath()));
        assertEquals(zip.getPath(), shadowOf(wifi).getResultIntent().getStringExtra("File"));
    }

    @Test
    public void bluetoothChannelLeftDuringASessionClosesIt() throws Exception {
        File zip = new File(_tmp.newFolder("in"), "data.zip");
        Intent receive = new Intent().putExtra("Direction", "Receive").putExtra("File", zip.getPath()).putExtra("ObjectType", "Jobs");
        ExchangeBluetoothActivity bt = Robolectric.buildActivity(ExchangeBluetoothActivity.class, receive).setup().get();
        // the other device connects, and the session greets it
        BluetoothSocket peer = shadowOf(bt._bluetooth._serverSocket)
                .deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("02:00:00:00:00:02"));
        InputStream fromApp = shadowOf(peer).getOutputStreamSink();
        // getOutputStreamSink exposes what the app writes to the peer, and the session's first
        // byte must be 21 before the screen is left.
        assertEquals(21, fromApp.read());

        bt.onBackPressed();
        // the session closes its end
        ExecutorService reader = Executors.newSingleThreadExecutor();
        // The read runs on its own thread with a 5 s limit, so a session that keeps its end open
        // fails by timeout instead of blocking the test. A result of -1 means the stream was
        // closed.
        assertEquals(-1, (int) reader.submit(() -> fromApp.read()).get(5, TimeUnit.SECONDS));
        reader.shutdownNow();
    }

    @Test
    public void qrCodeChannelReadsEveryCode() throws Exception {
        // 4500 bytes go out as three codes of 2000, 2000 and 500 bytes, indices 0 to 2
        byte[] data = new byte[4500];
        new Random(2).nextBytes(data);
        File zip = new File(_tmp.newFolder("in"), "data.zip");
        Intent receive = new Intent().putExtra("Direction", "Receive").putExtra("File", zip.getPath()).putExtra("ObjectType", "Jobs");
        ExchangeQRCodeActivity qr = Robolectric.buildActivity(ExchangeQRCodeActivity.class, receive).setup().get();
        // the user scans the codes in turn until the screen closes
        for (int i = 0; i < 3 && !qr.isFinishing(); i++) {
            // Payload size per code: 2000, 2000, then min(2000, 4500 − 4000) = 500.
            int length = Math.min(2000, data.length - i * 2000);
            // Each code is a 4-byte header followed by the payload. Byte 0 holds the index, byte 2
            // holds 2, and bytes 1 and 3 stay 0. The whole code is passed in Base64 as the
            // scanner's SCAN_RESULT extra.
            byte[] code = new byte[4 + length];
            code[0] = (byte) i;
            code[2] = 2;
            System.arraycopy(data, i * 2000, code, 4, length);
            Intent scan = new Intent().putExtra("SCAN_RESULT", Base64.getEncoder().encodeToString(code));
            // The code is fed straight to onActivityResult under the zxing request code, as if the
            // scanner had returned. The loop stops early if the screen finishes before all three
            // codes are read.
            qr.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(qr.isFinishing());
        // The three payloads joined in index order must rebuild the 4500 bytes.
        assertArrayEquals(data, Files.readAllBytes(zip.toPath()));
    }
}
