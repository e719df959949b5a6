package com.eldenia.cogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.SelectMultiplePointsActivity;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J70-J77: more CoGo screens (area/perimeter, average) on points picked in a UTM working CS. */
@RunWith(RobolectricTestRunner.class)
public class CoGoMoreScreensTest {
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    public CSGUID _utm = new CSGUID("UTM33");

    @Before
    public void setUp() throws Exception {
        JobDB.freeInstance();
        FileFunctions._javadFolder = new File(_tmp.getRoot(), "javad");
        FileFunctions._javadFolder.mkdirs();
        Files.copy(new File("stubs/geodata/CoordinateSystemDB.db3").toPath(),
                new File(FileFunctions.getGeoDataFolder(), "CoordinateSystemDB.db3").toPath());
        CSRepository repository = CSRepository.getInstance();
        String xml = null;
        java.util.ArrayList<com.eldenia.cs.CS> groups = new java.util.ArrayList<>();
        repository.enumerateCS(repository.getWorldCS(), null, groups);
        for (com.eldenia.cs.CS g : groups) if (g.name.equals("UTM WGS 84")) {
            java.util.ArrayList<com.eldenia.cs.CS> zones = new java.util.ArrayList<>();
            repository.enumerateCS(g, null, zones);
            for (com.eldenia.cs.CS z : zones) if (z.name.endsWith("Zone 33N"))
                xml = CSRepository.extractSelectedOnlyXML(repository.getTransfromationJCSXML(z, null, 2020.0));
        }
        repository.saveCSFile("UTM33", xml);
        CSFavorites.getInstance().setUserCSFromXML(xml, _utm);
        ConvertAndFormat.getInstance().setCWS(_utm);
        assertTrue(JobDB.getInstance().newJob("Site", new JobSettings()));
    }

    @After
    public void tearDown() {
        CSRepository.getInstance().closeDB();
        JobDB.freeInstance();
        FileFunctions.resetJavadFolder();
    }

    /** Points handed to the screen the way SelectMultiplePointsActivity returns them (request 1030). */
    public void pickPoints(CoGoBaseActivity a, double[][] neh) {
        java.util.ArrayList<SelectedPoint> points = new java.util.ArrayList<>();
        for (int i = 0; i < neh.length; ++i) {
            SelectedPoint sp = new SelectedPoint();
            sp.name = "P" + i;
            sp.cooordinate = new Coordinate(_utm, neh[i][0], neh[i][1], neh[i][2]);
            points.add(sp);
        }
        SelectMultiplePointsActivity.setSelectedPoints(points);
        a.onActivityResult(1030, Activity.RESULT_OK, new Intent());
    }

    public String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void areaAndPerimeterOfSquare() {
        CoGoAreaPerimeterActivity a = Robolectric.buildActivity(CoGoAreaPerimeterActivity.class).setup().get();
        pickPoints(a, new double[][] {{5761000, 500000, 100}, {5761020, 500000, 100},
                {5761020, 500020, 100}, {5761000, 500020, 100}});
        assertEquals("4 points", text(a, R.id.textPoints));
        assertTrue(text(a, R.id.editArea), text(a, R.id.editArea).startsWith("400.0"));
        assertTrue(text(a, R.id.editPerimeter), text(a, R.id.editPerimeter).startsWith("80.000"));
    }

    @Test
    public void averageOfThreePointsShowsMeanAndLargestDeviations() {
        CoGoAverageActivity a = Robolectric.buildActivity(CoGoAverageActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editPResName)).setText("M");
        pickPoints(a, new double[][] {{5761000, 500000, 10}, {5761003, 500006, 12}, {5761006, 500003, 14}});
        assertTrue(text(a, R.id.textPRes), text(a, R.id.textPRes).contains("5761003.000"));
        assertTrue(text(a, R.id.textPRes), text(a, R.id.textPRes).contains("500003.000"));
        String deltas = text(a, R.id.textDeltas);
        assertTrue(deltas, deltas.contains("N=3.000") && deltas.contains("E=3.000") && deltas.contains("H=2.000"));
    }
}
