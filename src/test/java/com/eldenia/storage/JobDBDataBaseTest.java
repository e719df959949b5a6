/*
 * Checks that a new job creates its .jmtjob file under the temp data folder, and that a stored
 * design point is still there after the JobDB singleton is freed and reopened. setUp and tearDown
 * free the singleton around each test so no open job carries over between tests. setUp points the
 * static data folder at a fresh "javad" subfolder, and tearDown resets it.
 */
package com.eldenia.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JobDBDataBaseTest {
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        JobDB.freeInstance();
        // The subfolder is created here, so the job is made under an existing folder.
        FileFunctions._javadFolder = new File(_tmp.getRoot(), "javad");
        FileFunctions._javadFolder.mkdirs();
    }

    @After
    public void tearDown() {
        JobDB.freeInstance();
        FileFunctions.resetJavadFolder();
    }

    @Test
    public void newJobCreatesDatabaseAndReadsBackStoredPoint() {
        JobDB db = JobDB.getInstance();
        assertTrue(db.newJob("T1", new JobSettings()));
        // A job named T1 is stored at jobs/T1/T1.jmtjob under the data folder.
        assertTrue(new File(_tmp.getRoot(), "javad/jobs/T1/T1.jmtjob").exists());

        DesignPoint p = new DesignPoint();
        p.name = "P1";
        p.code = "TREE";
        p.setCoordinates(Coordinate.WGS84Coordinate(55.75, 37.61, 150.0));
        assertTrue(db.storeDesignPoint(p));

        // Closing drops the in-memory job; reopening reads the point back from the .jmtjob file.
        JobDB.freeInstance();
        // getInstance after freeInstance gives a new instance, which must read P1 from the file.
        DesignPoint q = JobDB.getInstance().findDesignPoint("P1");
        assertNotNull(q);
        assertEquals("TREE", q.code);
        // The height of 150 comes back within 1e-6.
        assertEquals(150.0, q.getCoordinateClone().h(), 1e-6);
    }
}
