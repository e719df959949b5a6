/*
 * Localization tests in a UTM33 job. pair stores a survey point at a WGS84 position and a design
 * point whose grid coordinates are that position's UTM33 projection, turned and shifted by known
 * amounts. The fit computed by IdenticalPointsActivity can then be checked against the values used
 * to build it. After presses of the screen's add button, the project holds identical points made
 * from these pairs. The tests check the recovered rotation, scale and ground values, and
 * export-then-import in both file formats through pickFile. They also check that re-selecting a
 * survey point reuses the project's own point, and that a ".dc" GPS XYZ record imports as
 * latitude, longitude and height.
 */
package com.eldenia.csgui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.eldenia.cs.BLH2XYZ;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.CSLocalizationParameters;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TestJob;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;


/** J102: three surveyed/design pairs in the job give a localization that recovers a known shift and rotation; exported .loc/.dc files load back. */
@RunWith(RobolectricTestRunner.class)
public class LocalizationTest {
    @Rule public TestJob _tmp = TestJob.inUtm33("Site");
    /**
     * The CS id given to every design point.
     */
    public CSGUID _utm = new CSGUID("UTM33");

    /** A surveyed WGS84 point and a design point of the same name: its grid position turned by rot about (n0, e0) and shifted (height by dh). */
    public void pair(String name, double lat, double lon, double rot, double n0, double e0, double dn, double de, double dh) {
        SurveyPoint s = new SurveyPoint();
        s.name = name;
        s.position = new GPSEpoch();
        s.position.setLatLonHgt(lat, lon, 100.0);
        s.position.solution_type = 3;
        assertTrue(JobDB.getInstance().storeSurveyPoint(s));
        Coordinate c = Coordinate.WGS84Coordinate(lat, lon, 100.0);
        assertTrue(ConvertAndFormat.getInstance().toCWS(c));
        // n and e are offsets from (n0, e0). The design point rotates them by [cos −sin; sin cos],
        // adds them back to (n0, e0) and adds (dn, de). With rot 0 the design point is simply the
        // grid point plus (10, −20).
        double n = c.n() - n0, e = c.e() - e0;
        DesignPoint d = new DesignPoint();
        d.name = name;
        d.setCoordinates(new Coordinate(_utm, n0 + dn + Math.cos(rot) * n - Math.sin(rot) * e,
                e0 + de + Math.cos(rot) * e + Math.sin(rot) * n, 100.0 + dh));
        assertTrue(JobDB.getInstance().storeDesignPoint(d));
    }

    @Test
    public void threePairsGiveShiftAndRotation() {
        // A 0.5° rotation, a shift of 10 m north and −20 m east, and equal heights (dh 0).
        double rot = Math.toRadians(0.5);
        Coordinate o = Coordinate.WGS84Coordinate(52.0, 15.0, 100.0);
        assertTrue(ConvertAndFormat.getInstance().toCWS(o));
        pair("P1", 52.0, 15.0, rot, o.n(), o.e(), 10.0, -20.0, 0);
        pair("P2", 52.001, 15.0, rot, o.n(), o.e(), 10.0, -20.0, 0);
        pair("P3", 52.0, 15.002, rot, o.n(), o.e(), 10.0, -20.0, 0);

        IdenticalPointsActivity a = Robolectric.buildActivity(IdenticalPointsActivity.class).setup().get();
        // After these two presses the project is expected to hold all three pairs.
        a.findViewById(com.eldenia.storage.R.id.buttonAddFab).performClick();
        a.findViewById(com.eldenia.storage.R.id.buttonAddFab).performClick();

        IdenticalPointListAdapter adapter = (IdenticalPointListAdapter) a._adapter;
        assertEquals(3, adapter._project.identical_points.size());
        for (CSIdenticalPoint ip : adapter._project.identical_points) {
            assertTrue(ip.isProcessedOK);
            // The design points come from an exact rotation and shift, so each residual must stay
            // under 5 mm.
            assertEquals(0.0, Math.hypot(ip.rx, ip.ry), 0.005);
        }
        CSLocalizationParameters p = adapter._project.parameters;
        assertEquals(rot, p.getRotation(), 1e-6);
        assertEquals(0.0, p.getScaleDifference(), 1e-6);
        // The fitted origin need not be o, so the expected ground values come from putting that
        // origin through the same rotation and shift used in pair. If the origin equals o, then n
        // = e = 0 and the ground values are (o.n() + 10, o.e() − 20).
        double n = p.getNorthOrigin() - o.n(), e = p.getEastOrigin() - o.e();
        assertEquals(o.n() + 10.0 + Math.cos(rot) * n - Math.sin(rot) * e, p.getNorthGround(), 0.005);
        assertEquals(o.e() - 20.0 + Math.cos(rot) * e + Math.sin(rot) * n, p.getEastGround(), 0.005);
    }

    /** Menu item, entry of its format chooser, OK, then the file chooser's pick of the file. */
    public static void pickFile(IdenticalPointsActivity a, int menuItem, int format, File f) {
        shadowOf(a).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        // The format dialog fragment is looked up under the empty tag.
        AlertDialog d = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        d.getListView().performItemClick(d.getListView().getChildAt(format), format, format);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // FileChooserActivity is never built; its stored completion callback receives the path
        // directly, as a user's pick would.
        FileChooserActivity._completion.chooseFile(f.getAbsolutePath());
    }

    /** A .loc and a .dc exported by the screen load back with every pair and the same horizontal and height fit. */
    @Test
    public void exportedLocAndDcLoadBackWithEveryPairAndTheSameParameters() {
        Coordinate o = Coordinate.WGS84Coordinate(52.0, 15.0, 100.0);
        assertTrue(ConvertAndFormat.getInstance().toCWS(o));
        // A rotation of 0.01 rad (about 0.573°). The four height offsets 5.0, 5.1, 4.9 and 5.0
        // average 5.0, which the vertical-offset check expects within 0.05.
        pair("P1", 52.0, 15.0, 0.01, o.n(), o.e(), 10.0, -20.0, 5.0);
        pair("P2", 52.001, 15.0, 0.01, o.n(), o.e(), 10.0, -20.0, 5.1);
        pair("P3", 52.0, 15.002, 0.01, o.n(), o.e(), 10.0, -20.0, 4.9);
        pair("P4", 52.001, 15.002, 0.01, o.n(), o.e(), 10.0, -20.0, 5.0);
        IdenticalPointsActivity a = Robolectric.buildActivity(IdenticalPointsActivity.class).setup().get();
        for (int i = 0; i < 3; i++) a.findViewById(com.eldenia.storage.R.id.buttonAddFab).performClick();
        CSLocalizationParameters p = ((IdenticalPointListAdapter) a._adapter)._project.parameters;
        assertEquals(5.0, p.getVerticalOffset(), 0.05);

        // The file extension follows the format index.
        for (int format = 0; format < 2; format++) {   // Trimble *.dc, Carlson *.loc
            File f = new File(_tmp.getRoot(), format == 0 ? "site.dc" : "site.loc");
            pickFile(a, R.id.action_export, format, f);
            // A fresh screen imports the file, so the compared parameters come from the file and
            // not from a's state.
            IdenticalPointsActivity b = Robolectric.buildActivity(IdenticalPointsActivity.class).setup().get();
            pickFile(b, R.id.action_import, format, f);
            assertTrue(ShadowToast.showedToast("Localization successfully imported"));
            LocalizationProject q = ((IdenticalPointListAdapter) b._adapter)._project;
            // The file name serves as the assertion message, showing which format failed.
            assertEquals(f.getName(), 4, q.identical_points.size());
            double[] was = {p.getRotation(), p.getScaleDifference(), p.getNorthGround(), p.getEastGround(),
                    p.getVerticalOffset(), p.getNorthInclination(), p.getEastInclination()};
            double[] is = {q.parameters.getRotation(), q.parameters.getScaleDifference(), q.parameters.getNorthGround(),
                    q.parameters.getEastGround(), q.parameters.getVerticalOffset(), q.parameters.getNorthInclination(),
                    q.parameters.getEastInclination()};
            // All seven parameters, both inclinations included, must match within 1e-5.
            assertArrayEquals(f.getName(), was, is, 1e-5);
        }
    }

    /** A survey point picked again for a pair is the project's point, not a second copy. */
    @Test
    public void surveyPointPickedAgainIsNotAddedTwice() {
        Coordinate o = Coordinate.WGS84Coordinate(52.0, 15.0, 100.0);
        assertTrue(ConvertAndFormat.getInstance().toCWS(o));
        pair("P1", 52.0, 15.0, 0, o.n(), o.e(), 10.0, -20.0, 0);
        pair("P2", 52.001, 15.0, 0, o.n(), o.e(), 10.0, -20.0, 0);
        IdenticalPointsActivity a = Robolectric.buildActivity(IdenticalPointsActivity.class).setup().get();
        a.findViewById(com.eldenia.storage.R.id.buttonAddFab).performClick();
        LocalizationProject q = ((IdenticalPointListAdapter) a._adapter)._project;
        int count = q.survey_points.size();
        CSIdenticalPoint ip = q.identical_points.get(0);
        CSSurveyPoint was = ip.survey;

        // The selected point carries the same name and a clone of the coordinate, so it is a
        // separate object. Only the identity check at the end tells reuse apart from a copy.
        SelectedPoint sp = new SelectedPoint();
        sp.name = was.name;
        sp.cooordinate = was.c.clone();
        SelectPoint2Activity._selected_point = sp;
        // The project and identical point are handed over through SelectPoint2Activity's static
        // fields before the result is delivered directly.
        SelectPoint2Activity.setProjectAndIP(q, ip);
        a.onActivityResult(226, Activity.RESULT_OK, null);

        assertEquals(count, q.survey_points.size());
        assertTrue(ip.survey == was);
    }

    /** A type 67 record (WGS84 X, Y, Z) of a Trimble .dc file gives the point's latitude and longitude in degrees. */
    @Test
    public void gpsXyzRecordOfDcFileImportsAsLatitudeAndLongitude() throws Exception {
        // BLH_To_XYZ takes latitude and longitude in radians and returns X, Y and Z.
        double[] xyz = BLH2XYZ.BLH_To_XYZ(Math.toRadians(52.0), Math.toRadians(15.0), 100.0);
        File f = new File(_tmp.getRoot(), "xyz.dc");
        // The record is "67TM", then the name left-justified in 16 characters, then three
        // 16-character fields with four decimals, ended by CRLF. Locale.US keeps '.' as the
        // decimal separator.
        Files.write(f.toPath(), String.format(Locale.US, "67TM%-16s%16.4f%16.4f%16.4f\r\n", "P1", xyz[0], xyz[1], xyz[2]).getBytes());
        IdenticalPointsActivity a = Robolectric.buildActivity(IdenticalPointsActivity.class).setup().get();
        pickFile(a, R.id.action_import, 0, f);
        assertTrue(ShadowToast.showedToast("Localization successfully imported"));
        LocalizationProject q = ((IdenticalPointListAdapter) a._adapter)._project;
        assertEquals(1, q.survey_points.size());
        // 1e-7 degrees is about a centimetre on the ground; the height is checked to a millimetre.
        assertEquals(52.0, q.survey_points.get(0).c.lat(), 1e-7);
        assertEquals(15.0, q.survey_points.get(0).c.lon(), 1e-7);
        assertEquals(100.0, q.survey_points.get(0).c.alt(), 1e-3);
    }
}
