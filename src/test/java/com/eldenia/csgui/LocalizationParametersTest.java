/*
 * Tests of the localization parameter screens in a UTM33 job. The main test starts
 * SaveLocalizationParametersActivity from IdenticalPointsActivity's save menu and types an origin
 * equal to the UTM33 grid position of 52°N 15°E, plus ground values, rotation and scale. The
 * result is fed back by hand. The working CS must then become "UTM33 [Site]", and a new
 * localization screen must read the same parameters back. Other tests cover the project XML parser
 * taking the design system, SetupLocalizationParametersActivity filling a project with null
 * parameters, and refusal of unparsable or out-of-range scale text.
 */
package com.eldenia.csgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSLocalizationParameters;
import com.eldenia.cws.localization.JCSLocalizationProjectParser;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.storage.TestJob;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/** J102: localization parameters typed into SaveLocalizationParametersActivity are saved into the working CS and read back. */
@RunWith(RobolectricTestRunner.class)
public class LocalizationParametersTest {
    @Rule public TestJob _tmp = TestJob.inUtm33("Site");
    public CSGUID _utm = new CSGUID("UTM33");

    /**
     * Builds the screen and waits, by idling the looper, until its adapter has been created.
     */
    public static IdenticalPointsActivity open() throws Exception {
        IdenticalPointsActivity a = Robolectric.buildActivity(IdenticalPointsActivity.class).setup().get();
        GeoidsScreenTest.waitFor(() -> a._adapter != null);
        return a;
    }

    public void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void typedParametersAreSavedAndReadBack() throws Exception {
        Coordinate o = Coordinate.WGS84Coordinate(52.0, 15.0, 100.0);
        // o now holds the grid coordinates of the point that is typed as the localization origin.
        assertTrue(ConvertAndFormat.getInstance().toCWS(o));

        IdenticalPointsActivity points = open();
        shadowOf(points).clickMenuItem(R.id.action_save_ip);
        ShadowActivity.IntentForResult next = shadowOf(points).getNextStartedActivityForResult();
        assertEquals(SaveLocalizationParametersActivity.class.getName(), next.intent.getComponent().getClassName());
        SaveLocalizationParametersActivity save = Robolectric.buildActivity(SaveLocalizationParametersActivity.class, next.intent).setup().get();
        // The suggested name is the working CS's name followed by the job name in brackets.
        assertEquals("UTM33 [Site]", ((EditText) save.findViewById(R.id.editCSName)).getText().toString());
        // Locale.US keeps '.' as the decimal separator whatever the default locale; three decimals
        // give millimetres.
        type(save, R.id.editLatitudeOrigin, String.format(java.util.Locale.US, "%.3f", o.n()));
        type(save, R.id.editLongitudeOrigin, String.format(java.util.Locale.US, "%.3f", o.e()));
        type(save, R.id.editNorthGround, "1000");
        type(save, R.id.editEastGround, "2000");
        type(save, R.id.editRotation, "0.5");
        // A factor of 1.0002 is a scale difference of 0.0002, which the read-back checks.
        type(save, R.id.editScale, "1.0002");
        save.findViewById(R.id.buttonApply).performClick();
        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        // The result is passed back by calling onActivityResult with the request code Robolectric
        // recorded.
        points.onActivityResult(next.requestCode, Activity.RESULT_OK, shadowOf(save).getResultIntent());

        // the working CS is now the localized one: the origin lands on the typed ground coordinates
        assertEquals(new CSGUID("UTM33 [Site]"), ConvertAndFormat.getInstance().getCWS().csid);
        Coordinate c = Coordinate.WGS84Coordinate(52.0, 15.0, 100.0);
        assertTrue(ConvertAndFormat.getInstance().toCWS(c));
        // The converted point is the typed origin itself, so rotation and scale about it leave it
        // in place and only the ground values remain: 1000 north and 2000 east.
        assertEquals(1000.0, c.n(), 0.001);
        assertEquals(2000.0, c.e(), 0.001);

        // and the localization screen reads the saved parameters back from it
        CSLocalizationParameters p = ((IdenticalPointListAdapter) open()._adapter)._project.parameters;
        // Rotation is typed in degrees and stored in radians: 0.5° is about 0.0087266 rad.
        assertEquals(Math.toRadians(0.5), p.getRotation(), 1e-9);
        assertEquals(0.0002, p.getScaleDifference(), 1e-9);
        assertEquals(1000.0, p.getNorthGround(), 1e-6);
        assertEquals(2000.0, p.getEastGround(), 1e-6);
        // The origin matches only to 1 mm because it was typed with three decimals.
        assertEquals(o.n(), p.getNorthOrigin(), 0.001);
    }

    /** A project whose design system is among its coordinate systems, read before its parameters, gives them that system. */
    @Test
    public void parametersTakeTheDesignSystemOfTheProject() {
        // The expected csid is built from the system's COMPOUND_NAME, not from its GUID.
        String xml = "<LOCALIZATION_PROJECT DESIGN_SYSTEM_GUID=\"{0f8fad5b-d9cb-469f-a165-70867728950e}\">"
                + "<COORDINATE_SYSTEMS><COORDINATE_SYSTEM COMPOUND_NAME=\"Site grid\""
                + " COORDINATE_SYSTEM_GUID=\"{0f8fad5b-d9cb-469f-a165-70867728950e}\"/></COORDINATE_SYSTEMS>"
                + "<LOCALIZATION_PARAMETERS><PARAMETER NAME=\"ROTATION\" FIXED=\"0\" VALUE=\"0\"/></LOCALIZATION_PARAMETERS>"
                + "</LOCALIZATION_PROJECT>";
        LocalizationProject prj = new JCSLocalizationProjectParser().parseLocalizationProject(xml);
        assertEquals(new CSGUID("Site grid"), prj.parameters.csid);
    }

    /** A project without parameters yet gets the values applied on the parameters screen. */
    @Test
    public void appliedParametersReachAProjectWithoutParameters() {
        LocalizationProject prj = new LocalizationProject();
        // Parameters are cleared explicitly so the apply path has to create them.
        prj.parameters = null;
        // The setup screen takes its project from this static field, so the test sets it before
        // building the screen and clears it at the end so it does not leak into other tests.
        SetupLocalizationParametersActivity._project = prj;
        SetupLocalizationParametersActivity setup = Robolectric.buildActivity(SetupLocalizationParametersActivity.class).setup().get();
        ((android.widget.CheckBox) setup.findViewById(R.id.checkRotation)).setChecked(true);
        type(setup, R.id.editRotation, "0.5");
        setup.findViewById(R.id.buttonApply).performClick();
        assertEquals(Math.toRadians(0.5), prj.parameters.getRotation(), 1e-9);
        SetupLocalizationParametersActivity._project = null;
    }

    /** Unparsable text in a fixed scale is refused on the parameters screen; the stored scale stays. */
    @Test
    public void unparsableScaleIsRefusedOnTheParametersScreen() throws Exception {
        IdenticalPointsActivity points = open();
        // The parameters item starts the setup screen; the recorded intent is replayed into a
        // built activity.
        shadowOf(points).clickMenuItem(R.id.action_parameters);
        SetupLocalizationParametersActivity setup = Robolectric.buildActivity(SetupLocalizationParametersActivity.class,
                shadowOf(points).getNextStartedActivity()).setup().get();
        ((android.widget.CheckBox) setup.findViewById(R.id.checkScale)).setChecked(true);
        // A letter "o" stands where a zero belongs, so the number does not parse.
        type(setup, R.id.editScale, "1.0o02");
        setup.findViewById(R.id.buttonApply).performClick();
        assertFalse(setup.isFinishing());
        assertEquals("Wrong scale difference!", ShadowToast.getTextOfLatestToast());
        // Here _project was filled through the path from IdenticalPointsActivity, not by the test,
        // and its scale difference must still be 0.0.
        assertEquals(0.0, SetupLocalizationParametersActivity._project.parameters.getScaleDifference(), 1e-12);
        SetupLocalizationParametersActivity._project = null;
    }

    /** A scale factor outside 0.5..1.5 is refused: the screen stays open with its message. */
    @Test
    public void wrongScaleIsRefused() throws Exception {
        IdenticalPointsActivity points = open();
        shadowOf(points).clickMenuItem(R.id.action_save_ip);
        SaveLocalizationParametersActivity save = Robolectric.buildActivity(SaveLocalizationParametersActivity.class,
                shadowOf(points).getNextStartedActivity()).setup().get();
        // As a factor, 1.6 would be a scale difference of 0.6; the same message as for unparsable
        // text is expected.
        type(save, R.id.editScale, "1.6");
        save.findViewById(R.id.buttonApply).performClick();
        assertFalse(save.isFinishing());
        assertEquals("Wrong scale difference!", ShadowToast.getTextOfLatestToast());
    }
}
