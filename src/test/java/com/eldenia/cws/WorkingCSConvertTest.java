/*
 * Checks that a CS found in the CS database becomes the working CS through the same calls the CS
 * screen makes, and that it converts a point both ways. Each test first copies the stub database
 * into a temporary data folder. The repository and ConvertAndFormat come from getInstance, so the
 * database is closed after each test, before that folder goes away. The search walks two levels:
 * the groups under getWorldCS, then the systems inside the group named UTM WGS 84.
 */
package com.eldenia.cws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** J100: a CS picked from the CS database becomes the working CS and converts a WGS 84 point. */
@RunWith(RobolectricTestRunner.class)
public class WorkingCSConvertTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        WorkingCS.copyDatabase();
    }

    @After
    public void tearDown() {
        // The repository instance is fetched through getInstance rather than made per test, so its
        // database is closed here before the data folder is cleared.
        CSRepository.getInstance().closeDB();
        FileFunctions._javadFolder = null;
    }

    @Test
    public void utmZoneFromDatabaseConvertsPoint() {
        CSRepository repository = CSRepository.getInstance();
        ArrayList<CS> groups = new ArrayList<>();
        assertEquals(CSRepository.EnumerateResult.OK, repository.enumerateCS(repository.getWorldCS(), null, groups));
        CS utmGroup = null;
        for (CS cs : groups) if (cs.name.equals("UTM WGS 84")) utmGroup = cs;
        assertNotNull(utmGroup);
        ArrayList<CS> systems = new ArrayList<>();
        repository.enumerateCS(utmGroup, null, systems);
        CS zone33 = null;
        for (CS cs : systems) if (cs.name.endsWith("Zone 33N")) zone33 = cs;
        assertNotNull(zone33);

        // what the CS screen's Add does: selected transformation saved as a favourite, then set as working CS
        String xml = CSRepository.extractSelectedOnlyXML(repository.getTransfromationJCSXML(zone33, null, 2020.0));
        repository.saveCSFile("UTM33", xml);
        assertNotNull(CSFavorites.getInstance().setUserCSFromXML(xml, new CSGUID("UTM33")));
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        cf.setCWS(new CSGUID("UTM33"));

        Coordinate c = Coordinate.WGS84Coordinate(52.0, 15.0, 100.0);
        assertTrue(cf.toCWS(c));
        // 15 E is the central meridian of UTM zone 33, so the point lies on it and the easting is
        // exactly the 500000 m false easting. The northing is checked to 1 cm, and the height
        // passes through unchanged.
        assertEquals(5761038.213, c.n(), 0.01);
        assertEquals(500000.0, c.e(), 0.01);
        assertEquals(100.0, c.h(), 0.001);

        // toWGS84 converts the same object back, so the round trip must return the starting
        // latitude and longitude within 1e-9 degrees.
        assertTrue(cf.toWGS84(c));
        assertEquals(52.0, c.lat(), 1e-9);
        assertEquals(15.0, c.lon(), 1e-9);
    }
}
