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
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSLocalizationParameters;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** J102: localization parameters typed into SaveLocalizationParametersActivity are saved into the working CS and read back. */
@RunWith(RobolectricTestRunner.class)
public class LocalizationParametersTest {
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    public CSGUID _utm = new CSGUID("UTM33");

    /** UTM zone 33N from the CS database as user CS csid and working CS (needs FileFunctions._javadFolder set). */
    public static void setUTM33WorkingCS(CSGUID csid) throws Exception {
        Files.copy(new File("stubs/geodata/CoordinateSystemDB.db3").toPath(),
                new File(FileFunctions.getGeoDataFolder(), "CoordinateSystemDB.db3").toPath());
        CSRepository repository = CSRepository.getInstance();
        String xml = null;
        ArrayList<CS> groups = new ArrayList<>();
        repository.enumerateCS(repository.getWorldCS(), null, groups);
        for (CS g : groups) if (g.name.equals("UTM WGS 84")) {
            ArrayList<CS> zones = new ArrayList<>();
            repository.enumerateCS(g, null, zones);
            for (CS z : zones) if (z.name.endsWith("Zone 33N"))
                xml = CSRepository.extractSelectedOnlyXML(repository.getTransfromationJCSXML(z, null, 2020.0));
        }
        repository.saveCSFile(csid.guid, xml);
        CSFavorites.getInstance().setUserCSFromXML(xml, csid);
        assertTrue(ConvertAndFormat.getInstance().setCWS(csid));
    }

    @Before
    public void setUp() throws Exception {
        JobDB.freeInstance();
        FileFunctions._javadFolder = new File(_tmp.getRoot(), "javad");
        FileFunctions._javadFolder.mkdirs();
        setUTM33WorkingCS(_utm);
        assertTrue(JobDB.getInstance().newJob("Site", new JobSettings()));
    }

    @After
    public void tearDown() {
        CSRepository.getInstance().closeDB();
        JobDB.freeInstance();
        FileFunctions.resetJavadFolder();
    }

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
        assertTrue(ConvertAndFormat.getInstance().toCWS(o));

        IdenticalPointsActivity points = open();
        shadowOf(points).clickMenuItem(R.id.action_save_ip);
        ShadowActivity.IntentForResult next = shadowOf(points).getNextStartedActivityForResult();
        assertEquals(SaveLocalizationParametersActivity.class.getName(), next.intent.getComponent().getClassName());
        SaveLocalizationParametersActivity save = Robolectric.buildActivity(SaveLocalizationParametersActivity.class, next.intent).setup().get();
        assertEquals("UTM33 [Site]", ((EditText) save.findViewById(R.id.editCSName)).getText().toString());
        type(save, R.id.editLatitudeOrigin, String.format(java.util.Locale.US, "%.3f", o.n()));
        type(save, R.id.editLongitudeOrigin, String.format(java.util.Locale.US, "%.3f", o.e()));
        type(save, R.id.editNorthGround, "1000");
        type(save, R.id.editEastGround, "2000");
        type(save, R.id.editRotation, "0.5");
        type(save, R.id.editScale, "1.0002");
        save.findViewById(R.id.buttonApply).performClick();
        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        points.onActivityResult(next.requestCode, Activity.RESULT_OK, shadowOf(save).getResultIntent());

        // the working CS is now the localized one: the origin lands on the typed ground coordinates
        assertEquals(new CSGUID("UTM33 [Site]"), ConvertAndFormat.getInstance().getCWS().csid);
        Coordinate c = Coordinate.WGS84Coordinate(52.0, 15.0, 100.0);
        assertTrue(ConvertAndFormat.getInstance().toCWS(c));
        assertEquals(1000.0, c.n(), 0.001);
        assertEquals(2000.0, c.e(), 0.001);

        // and the localization screen reads the saved parameters back from it
        CSLocalizationParameters p = ((IdenticalPointListAdapter) open()._adapter)._project.parameters;
        assertEquals(Math.toRadians(0.5), p.getRotation(), 1e-9);
        assertEquals(0.0002, p.getScaleDifference(), 1e-9);
        assertEquals(1000.0, p.getNorthGround(), 1e-6);
        assertEquals(2000.0, p.getEastGround(), 1e-6);
        assertEquals(o.n(), p.getNorthOrigin(), 0.001);
    }

    /** A scale factor outside 0.5..1.5 is refused: the screen stays open with its message. */
    @Test
    public void wrongScaleIsRefused() throws Exception {
        IdenticalPointsActivity points = open();
        shadowOf(points).clickMenuItem(R.id.action_save_ip);
        SaveLocalizationParametersActivity save = Robolectric.buildActivity(SaveLocalizationParametersActivity.class,
                shadowOf(points).getNextStartedActivity()).setup().get();
        type(save, R.id.editScale, "1.6");
        save.findViewById(R.id.buttonApply).performClick();
        assertFalse(save.isFinishing());
        assertEquals("Wrong scale difference!", ShadowToast.getTextOfLatestToast());
    }
}
