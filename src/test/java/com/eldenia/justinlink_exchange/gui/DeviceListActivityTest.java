/*
 * Drives the JustinLink exchange end to end under Robolectric. The server tests point
 * FileFunctions at a temporary peer folder and start the static JustinLinkServer on a free
 * loopback port in a background thread. The device list then talks to that server, or a raw HTTP
 * request is written to it on a socket. The server's state is static, so later tests wait for the
 * previous server to stop before starting one, and tearDown stops it and clears the folder
 * override. UI steps and network replies are joined by waitFor, which pumps the main looper while
 * polling. One test checks JustinLinkClient's XML decoding without a server.
 */
package com.eldenia.justinlink_exchange.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldenia.javadmain.HomeActivity;
import com.eldenia.javadmain.JobInfoListenerImpl;
import com.eldenia.justinlink_exchange.JustinLinkClient;
import com.eldenia.justinlink_exchange.JustinLinkDevice;
import com.eldenia.justinlink_exchange.JustinLinkServer;
import com.eldenia.service_control.BackgroundServicesIni;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.gui.JobsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.list.ListItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J40: JustinLink exchange between two app instances on this machine: the peer's JustinLink server
 * (the background service's) on 127.0.0.1 lists its jobs and serves a job's files, which the device
 * list copies. WS-Discovery runs, but a peer on the same address is skipped by design, so the peer
 * is put into the list as discovery would.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    /**
     * Fresh for each test and deleted after it; holds the peer's data folder and, in the first
     * test, the folder the copied job is written to.
     */
    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Stopping the static server frees it for the next test's start. Clearing _javadFolder keeps
     * later tests from reading this test's deleted folder.
     */
    @After
    public void tearDown() {
        JustinLinkServer.stopJustinLinkServer();
        FileFunctions._javadFolder = null;
    }

    /**
     * Checks the condition up to 400 times, 50 ms apart (about 20 s), idling the main looper
     * before each sleep so posted UI work such as toasts and list updates runs. It does not fail
     * on timeout; the caller's next assertion reports it. The final idle runs work posted after
     * the condition became true.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aJobOfThePeerIsCopied() throws Exception {
        FileFunctions._javadFolder = _folder.newFolder("peer");
        File job = new File(FileFunctions.getJobsFolder(), "Site1");
        job.mkdirs();
        Files.write(new File(job, "points.txt").toPath(), "1,100.000,200.000,10.000,CP\n".getBytes());
        int port;
        // Opening and closing a socket on port 0 yields a port that was free a moment ago, for the
        // server to bind.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        final int serverPort = port;
        JustinLinkServer._isCanceled = false;
        // The server runs on its own thread so the test thread stays free to drive the activity.
        new Thread(() -> JustinLinkServer.startServerInThread(serverPort, new JobInfoListenerImpl())).start();

        File received = _folder.newFolder("received");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class)
                .putExtra("InitialFolder", received.getPath());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        // Discovery skips a peer on this machine's own address, so the activity reports no
        // devices. Waiting for that toast means the search has ended before the peer is added by
        // hand.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No JustinLink devices found", ShadowToast.getTextOfLatestToast());

        // Asks the peer's server directly for its description; the name is the build's
        // manufacturer and product joined with no separator.
        JustinLinkDevice peer = list._client.getDeviceInfo(new URL("http://127.0.0.1:" + port));
        assertEquals(Build.MANUFACTURER + Build.PRODUCT, peer.name);
        // Puts this one device in the list as discovery would; idling lets the list update before
        // the click.
        list.show(new ArrayList<>(Collections.singletonList(peer)));
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the device at position 0 requests its job list; Site1 enters the adapter once
        // the reply is shown.
        list._listView.performItemClick(null, 0, 0);
        waitFor(() -> list._adapter.getPosition("Site1") >= 0);
        int site = list._adapter.getPosition("Site1");
        assertTrue(site >= 0);

        // Clicking the job copies its files to InitialFolder; the activity then finishes with
        // RESULT_OK and a "Job copied" toast.
        list._listView.performItemClick(null, site, site);
        waitFor(list::isFinishing);
        assertEquals("Job copied", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        File copied = new File(received, "Site1/points.txt");
        assertTrue(copied.exists());
        assertEquals("1,100.000,200.000,10.000,CP\n", new String(Files.readAllBytes(copied.toPath())));
    }

    @Test
    public void aRequestThatArrivesInTwoPartsIsReadWhole() throws Exception {
        FileFunctions._javadFolder = _folder.newFolder("peer");
        File job = new File(FileFunctions.getJobsFolder(), "Site1");
        job.mkdirs();
        Files.write(new File(job, "points.txt").toPath(), "1,100.000,200.000,10.000,CP\n".getBytes());
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        final int serverPort = port;
        // The previous test's server must be stopped first, since the static state holds one
        // server per process.
        waitFor(() -> !JustinLinkServer.isJustinLinkServerRun());
        new Thread(() -> JustinLinkServer.startServerInThread(serverPort, new JobInfoListenerImpl())).start();
        // Waiting until the socket is open keeps the raw connection below from racing the bind.
        waitFor(() -> JustinLinkServer._serverSocket != null && !JustinLinkServer._serverSocket.isClosed());

        // the peer's file list request for Site1, cut by the network inside the job's name
        String body = "<?xml version=\"1.0\"?>\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\"><SOAP-ENV:Body>"
                + "<xProjectFileListRequest xmlns=\"urn:JustinLink\">Site1</xProjectFileListRequest></SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
        // Content-Length uses body.length() in chars, which equals the byte count because the body
        // is ASCII.
        String request = "POST /justinlink?action=ProjectFileList HTTP/1.1\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
        try (Socket peer = new Socket("127.0.0.1", serverPort)) {
            OutputStream out = peer.getOutputStream();
            // The cut falls two characters into Site1, so the first write ends with "Si" and the
            // rest, from "te1" on, arrives 600 ms later.
            int cut = request.indexOf("Site1") + 2;
            out.write(request.substring(0, cut).getBytes(StandardCharsets.UTF_8));
            out.flush();
            Thread.sleep(600);
            out.write(request.substring(cut).getBytes(StandardCharsets.UTF_8));
            out.flush();
            // readAllBytes returns once the server closes the connection; the reply must name
            // points.txt by its absolute path.
            String answer = new String(peer.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(answer, answer.contains(new File(job, "points.txt").getAbsolutePath()));
        }
    }

    @Test
    public void aRussianNameSentAsBytePairEntitiesReadsInCyrillic() {
        // "рус" in UTF-8 is D1 80 D1 83 D1 81; the peer sends each pair as "Ñ&#x..;"
        assertEquals("\u0440\u0443\u0441", new JustinLinkClient().extractXMLValue("<Name>\u00d1&#x80;\u00d1&#x83;\u00d1&#x81;</Name>", "Name"));
    }

    @Test
    public void aJobReceivedFromTheJobsScreenIsListedAndTheServerStartsAgain() throws Exception {
        FileFunctions._javadFolder = _folder.newFolder("peer");
        // Dropping the cached JobDB makes the next getInstance open the database under the newly
        // set folder, so Site1 is created in the peer folder.
        JobDB.freeInstance();
        assertTrue(JobDB.getInstance().newJob("Site1", new JobSettings()));
        final File peerJobs = FileFunctions.getJobsFolder();
        // Freed again so this device's Home job lives in a second folder, javad, apart from the
        // peer's.
        JobDB.freeInstance();
        FileFunctions._javadFolder = _folder.newFolder("javad");
        assertTrue(JobDB.getInstance().newJob("Home", new JobSettings()));
        // this device's own server stays off: the server's state is static, one per process
        Files.write(BackgroundServicesIni.getJustinLinkServerSettingsFile().toPath(), "[JLServer]\nOn=off\n\n".getBytes());
        // Serves the peer folder's single job, Site1, even though FileFunctions now points at this
        // device's folder; surveyor and organization are empty.
        JobInfoListenerImpl peerJobList = new JobInfoListenerImpl() {
            @Override public File getJobsFolder() { return peerJobs; }
            @Override public ArrayList<String> enumerateJobNames() { return new ArrayList<>(Collections.singletonList("Site1")); }
            @Override public String getJobSurveyor() { return ""; }
            @Override public String getJobOrganization() { return ""; }
        };
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        final int serverPort = port;
        // the peer's server is switched off and at once on again, as the setup screen's check box does
        waitFor(() -> !JustinLinkServer.isJustinLinkServerRun());
        new Thread(() -> JustinLinkServer.startServerInThread(serverPort, peerJobList)).start();
        // The stop comes only once the socket is open, so the restart on the same port follows a
        // server that was really listening.
        waitFor(() -> JustinLinkServer._serverSocket != null && !JustinLinkServer._serverSocket.isClosed());
        JustinLinkServer.stopJustinLinkServer();
        new Thread(() -> JustinLinkServer.startServerInThread(serverPort, peerJobList)).start();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.runJobs();
        // Robolectric records started intents for the whole process, so home's shadow also returns
        // the intent started by the jobs screen below.
        ActivityController<JobsActivity> jobs = Robolectric.buildActivity(JobsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        shadowOf(jobs.get()).clickMenuItem(com.eldenia.storage.R.id.action_receive);
        Intent intent = shadowOf(home).getNextStartedActivity();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        waitFor(() -> "No JustinLink devices found".equals(ShadowToast.getTextOfLatestToast()));
        JustinLinkDevice peer = null;
        // The restarted server may not be listening yet, so device info is retried up to 100
        // times, 50 ms apart, until it answers.
        for (int i = 0; i < 100 && peer == null; i++, Thread.sleep(50))
            peer = list._client.getDeviceInfo(new URL("http://127.0.0.1:" + serverPort));
        list.show(new ArrayList<>(Collections.singletonList(peer)));
        shadowOf(Looper.getMainLooper()).idle();
        list._listView.performItemClick(null, 0, 0);
        waitFor(() -> list._adapter.getPosition("Site1") >= 0);
        int site = list._adapter.getPosition("Site1");
        list._listView.performItemClick(null, site, site);
        waitFor(list::isFinishing);
        assertEquals("Job copied", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming makes the jobs screen list its jobs again; the names are put in the
        // failure message.
        jobs.pause().resume();
        ListAdapter listed = ((ListView) jobs.get().findViewById(com.eldenia.storage.R.id.listView1)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listed.getCount(); i++)
            names.add(((ListItem) listed.getItem(i)).getName());
        assertTrue(names.toString(), names.contains("Site1"));
    }
}
