/*
 * Drives the job's report export through its screens under Robolectric. setUp stores one survey
 * point and writes Servers.ini so the report host resolves to the ReportServerStandIn, and
 * generate then opens Export -> Report from the design points, picks the Stimulsoft template,
 * presses Generate Report and waits for that activity to finish. The tests check the PDF text that
 * comes back, a CSV report opened from a chosen folder, and a cancelled result when nothing
 * listens on the host's port or the template file is gone.
 */
package com.eldenia.importexport.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.importexport.R;
import com.eldenia.standin.ReportServerStandIn;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TestJob;
import com.eldenia.storage.gui.DesignPointsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

/** J25: a Stimulsoft report of the job, rendered by the report server stand-in from the uploaded template and data. */
@RunWith(RobolectricTestRunner.class)
public class ReportServerTest {
    /**
     * The job's name Site shows in the PDF as Project: Site and in the CSV file name.
     */
    @Rule public TestJob _tmp = new TestJob("Site");
    ReportServerStandIn _server;

    @Before
    public void setUp() throws Exception {
        // P1 and FENCE come back in the PDF as Points[0].Name and Points[0].Code, which the first
        // test asserts.
        SurveyPoint s = new SurveyPoint();
        s.name = "P1";
        s.code = "FENCE";
        s.position = new GPSEpoch();
        s.position.setLatLonHgt(52.0, 15.0, 100.0);
        s.position.solution_type = 1;
        assertTrue(JobDB.getInstance().storeSurveyPoint(s));
        _server = new ReportServerStandIn();
        // This is written after the server exists, since the entry embeds its base URL;
        // serverOutOfReachEndsWithTheError overwrites this file with a port nothing listens on.
        new IniFile().saveIniFile(new File(FileFunctions.getSettingsFolder(), "Servers.ini"),
                "[hosts]\nreport-server.example=" + _server.getBaseUrl() + "\n\n");
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    /** Export -> Report on the job's design points: the report settings screen. */
    private ReportFragmentActivity openReportScreen() {
        DesignPointsActivity points = Robolectric.buildActivity(DesignPointsActivity.class).setup().get();
        shadowOf(points).clickMenuItem(com.eldenia.storage.R.id.action_export);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // List position 7 is taken to be the Report entry of the export dialog.
        dialog.getListView().performItemClick(null, 7, 7);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work, so the started activity is recorded before it is read
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(ReportFragmentActivity.class,
                shadowOf(points).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Export -> Report with the Stimulsoft template, then Generate Report on the screen the fragment starts. */
    private ReportStimulsoftActivity generate(boolean withTemplate) throws Exception {
        ReportFragmentActivity r = openReportScreen();
        ReportPreferenceFragment f = (ReportPreferenceFragment) r.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Asserting the delete also proves the screen really copied the template.
        if (!withTemplate) // the screen copied the app's templates; take the Stimulsoft one away
            assertTrue(new File(FileFunctions.getReportTemplateFolder(), "simple.mrt").delete());
        ((ListPreference) f.findPreference("Report.Template")).setValue("Stimulsoft.json.reporttemplate");
        f.findPreference("Report.Export").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(r).getNextStartedActivityForResult().intent;
        assertEquals(ReportStimulsoftActivity.class.getName(), intent.getComponent().getClassName());

        ReportStimulsoftActivity a = Robolectric.buildActivity(ReportStimulsoftActivity.class, intent).setup().get();
        a.findViewById(R.id.buttonGenerateReport).performClick();
        // This polls up to 200 times at 50 ms, about 10 seconds, and idles the main looper each
        // round so whatever the upload posts back can run; it stops as soon as the activity
        // finishes.
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        return a;
    }

    @Test
    public void reportOfTheJobComesBackFromTheServer() throws Exception {
        // the template carries an embedded logo, so the upload takes several 10 KiB chunks
        byte[] logo = new byte[24000];
        // Seed 1 gives the same bytes on each run, and Base64 turns 24000 bytes into 32000
        // characters, over 31 KiB of template.
        new Random(1).nextBytes(logo);
        TextFile.saveTextFile(new File(FileFunctions.getReportTemplateFolder(), "simple.mrt"),
                "<StiSerializer type=\"Net\" application=\"StiReport\"><ReportName>Site points</ReportName><Image>"
                        + Base64.getEncoder().encodeToString(logo) + "</Image></StiSerializer>");

        ReportStimulsoftActivity a = generate(true);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        File pdf = new File(shadowOf(a).getResultIntent().getStringExtra("ResultFileName"));
        assertEquals(new File(FileFunctions.getJobFolder(), "StimulsoftReport.pdf"), pdf);
        // ISO-8859-1 maps each byte to one character, so binary parts of the PDF cannot break
        // decoding.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.startsWith("%PDF-1.4") && text.endsWith("%%EOF\n"));
        // Tj is the PDF show-text operator, so these checks mean the template name, the job name
        // and the stored point were all rendered as text.
        assertTrue(text, text.contains("(Site points) Tj") && text.contains("(Project: Site) Tj"));
        assertTrue(text, text.contains("(Points[0].Name: P1) Tj") && text.contains("(Points[0].Code: FENCE) Tj"));
    }

    @Test
    public void reportInAChosenFolderIsOpenedFromThere() throws Exception {
        File folder = _tmp.newFolder("reports");
        ReportFragmentActivity r = openReportScreen();
        ReportPreferenceFragment f = (ReportPreferenceFragment) r.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        f.findPreference("Report.FileNameButton").performClick();
        // Answers the folder picker that the button started with RESULT_PATH, without running the
        // picker itself.
        shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_PATH", folder.getAbsolutePath()));
        ((ListPreference) f.findPreference("Report.Template")).setValue("Points.csv.reporttemplate");
        ((ListPreference) f.findPreference("Report.ToDoAfter")).setValue("1");   // Open file
        f.findPreference("Report.Export").performClick();

        // Site.Points.csv joins the job name and the template name without .reporttemplate, inside
        // the picked folder.
        assertEquals(Uri.fromFile(new File(folder, "Site.Points.csv")), shadowOf(r).getNextStartedActivity().getData());
    }

    @Test
    public void serverOutOfReachEndsWithTheError() throws Exception {
        int port;
        // Port 0 takes a free port, and closing the socket at once leaves that port with no
        // listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        new IniFile().saveIniFile(new File(FileFunctions.getSettingsFolder(), "Servers.ini"),
                "[hosts]\nreport-server.example=http://127.0.0.1:" + port + "\n\n");
        ReportStimulsoftActivity a = generate(true);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void serverRefusingTheUploadShowsTheError() throws Exception {
        // no simple.mrt in the template folder: the server gets data without a template and refuses it
        ReportStimulsoftActivity a = generate(false);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // Only the prefix is checked, which leaves the rest of the message free.
        String shown = ((TextView) a.findViewById(R.id.textMessage)).getText().toString();
        assertTrue(shown, shown.startsWith("Report Generation error."));
    }
}
