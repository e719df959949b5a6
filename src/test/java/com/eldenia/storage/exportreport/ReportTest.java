/*
 * Writes reports from templates through the design points list's Export chooser and the report
 * screen, in a fresh job named Site. openReport walks to the ReportPreferenceFragment. Each test
 * sets the Report.Template list preference and clicks Report.Export. The output file in the job
 * folder is named from the job name plus the template name without its .reporttemplate suffix. A
 * test with no template checks that a message is shown and that the screen stays open.
 */
package com.eldenia.storage.exportreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.importexport.gui.ReportFragmentActivity;
import com.eldenia.importexport.gui.ReportPreferenceFragment;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TestJob;
import com.eldenia.storage.gui.DesignPointsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.communication.GPSEpoch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * The job name Site appears in the report file names and in the "Project,Site" line.
     */
    @Rule public TestJob _tmp = new TestJob("Site");

    @Test
    public void pointsReportIsWrittenFromTemplate() throws Exception {
        SurveyPoint s = new SurveyPoint();
        s.name = "P1";
        s.code = "FENCE";
        s.position = new GPSEpoch();
        s.position.setLatLonHgt(52.0, 15.0, 100.0);
        s.position.solution_type = 1;
        assertTrue(JobDB.getInstance().storeSurveyPoint(s));

        ReportPreferenceFragment f = openReport();
        ((androidx.preference.ListPreference) f.findPreference("Report.Template")).setValue("Points.csv.reporttemplate");
        f.findPreference("Report.Export").performClick();
        // The idle runs the main looper's queued work before the report file is read.
        shadowOf(Looper.getMainLooper()).idle();

        // "Points.csv.reporttemplate" in the Site job gives "Site.Points.csv".
        File report = new File(FileFunctions.getJobFolder(), "Site.Points.csv");
        String text = new String(Files.readAllBytes(report.toPath()));
        // The file text is the assertion message, so a failure shows what was written.
        assertTrue(text, text.startsWith("Project,Site\n"));
        assertTrue(text, text.contains("\nP1,FENCE,"));
    }

    @Test
    public void occupationTimeIsReportedInSeconds() throws Exception {
        SurveyPoint s = new SurveyPoint();
        s.name = "P1";
        s.position = new GPSEpoch();
        s.position.setLatLonHgt(52.0, 15.0, 100.0);
        // The start and end times are 10 seconds apart, which the report must write as 10.
        s.starttime = "2024-05-02 10:00:00";
        s.endtime = "2024-05-02 10:00:10";
        assertTrue(JobDB.getInstance().storeSurveyPoint(s));
        // A template written into the report template folder. Its middle line, between
        // %SITE_TABLE% and %END_TABLE%, must come out as "P1,10" for the stored point.
        Files.writeString(new File(FileFunctions.getReportTemplateFolder(), "Occupation.csv.reporttemplate").toPath(),
                "%SITE_TABLE%\n%NAME%,%OCCUPATION_TIME_SEC%\n%END_TABLE%\n");

        ReportPreferenceFragment f = openReport();
        ((androidx.preference.ListPreference) f.findPreference("Report.Template")).setValue("Occupation.csv.reporttemplate");
        f.findPreference("Report.Export").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String text = new String(Files.readAllBytes(new File(FileFunctions.getJobFolder(), "Site.Occupation.csv").toPath()));
        assertTrue(text, text.contains("P1,10\n"));
    }

    /** Design points list, Export, "Report": the report screen the export starts. */
    static ReportPreferenceFragment openReport() {
        // Export on the design points list opens the format chooser as the latest dialog. Row 7 is
        // the Report entry.
        DesignPointsActivity points = Robolectric.buildActivity(DesignPointsActivity.class).setup().get();
        shadowOf(points).clickMenuItem(R.id.action_export);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 7, 7);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The report screen is started for a result. Robolectric only records that, so it is built
        // from the same intent.
        Intent intent = shadowOf(points).getNextStartedActivityForResult().intent;

        ReportFragmentActivity r = Robolectric.buildActivity(ReportFragmentActivity.class, intent).setup().get();
        // The report settings are the fragment in the screen's fragmentContainer.
        return (ReportPreferenceFragment) r.getSupportFragmentManager()
                .findFragmentById(com.eldenia.importexport.R.id.fragmentContainer);
    }

    @Test
    public void reportWithoutTemplateStopsAtItsMessage() {
        ReportPreferenceFragment f = openReport();
        ((androidx.preference.ListPreference) f.findPreference("Report.Template")).setValue(null);
        f.findPreference("Report.Export").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The export stops at the message, and the report screen is not finishing.
        assertEquals("Report template is not selected!", ShadowToast.getTextOfLatestToast());
        assertFalse(f.getActivity().isFinishing());
    }
}
