package com.eldenia.cogo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.SelectMultiplePointsActivity;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Set-up the CoGo screen tests share: a job "Site" in the UTM 33N working CS and the point pickers' answers. */
public abstract class CoGoScreenTestBase {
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
        ArrayList<CS> groups = new ArrayList<>();
        repository.enumerateCS(repository.getWorldCS(), null, groups);
        for (CS g : groups) if (g.name.equals("UTM WGS 84")) {
            ArrayList<CS> zones = new ArrayList<>();
            repository.enumerateCS(g, null, zones);
            for (CS z : zones) if (z.name.endsWith("Zone 33N"))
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

    /** A design point stored in the job, handed to the screen the way SelectPoint2Activity returns it. */
    public void pick(CoGoBaseActivity a, int requestCode, String name, double n, double e, double h) {
        DesignPoint p = JobDB.getInstance().findDesignPoint(name);
        if (p == null) {
            p = new DesignPoint();
            p.name = name;
            p.setCoordinates(new Coordinate(_utm, n, e, h));
            assertTrue(JobDB.getInstance().storeDesignPoint(p));
            p = JobDB.getInstance().findDesignPoint(name);
        }
        SelectedPoint sp = new SelectedPoint();
        sp.name = p.name;
        sp.cooordinate = p.getCoordinateClone();
        sp.dataSource = new SelectPointDataSource("Site", SelectPointDataSource.DataSourceType.DESIGN);
        SelectPoint2Activity._selected_point = sp;
        a.onActivityResult(requestCode, Activity.RESULT_OK, new Intent());
    }

    /** Points handed to the screen the way SelectMultiplePointsActivity returns them (request 1030). */
    public void pickPoints(CoGoBaseActivity a, double[][] neh) {
        ArrayList<SelectedPoint> points = new ArrayList<>();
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

    public SelectedPoint result(CoGoBaseActivity a, int i) {
        return (SelectedPoint) a._resultPoints.get(i);
    }
}
