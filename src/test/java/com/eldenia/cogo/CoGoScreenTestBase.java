/*
 * Gives the CoGo screen tests a job named Site in UTM 33N through the TestJob rule, and stands in
 * for the point pickers. pick stores or reuses a named design point and passes it to the screen as
 * the single-point picker's answer. pickPoints passes a list as the multi-point picker's answer.
 * Both go through SelectPoint2Activity._selected_point or
 * SelectMultiplePointsActivity.setSelectedPoints, set just before onActivityResult is called on
 * the screen. text and result read back what the screen shows or has built.
 */
package com.eldenia.cogo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.selectpoint.SelectMultiplePointsActivity;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.TestJob;

import org.junit.Rule;

import java.util.ArrayList;

/** Set-up the CoGo screen tests share: a job "Site" in the UTM 33N working CS and the point pickers' answers. */
public abstract class CoGoScreenTestBase {
    @Rule public TestJob _tmp = TestJob.inUtm33("Site");
    public CSGUID _utm = new CSGUID("UTM33");

    /** A design point stored in the job, handed to the screen the way SelectPoint2Activity returns it. */
    public void pick(CoGoBaseActivity a, int requestCode, String name, double n, double e, double h) {
        // An existing point with that name is reused as stored, so a second pick of the same name
        // ignores the new coordinates.
        DesignPoint p = JobDB.getInstance().findDesignPoint(name);
        if (p == null) {
            p = new DesignPoint();
            p.name = name;
            p.setCoordinates(new Coordinate(_utm, n, e, h));
            assertTrue(JobDB.getInstance().storeDesignPoint(p));
            // Reading the point back hands the screen the job's stored version rather than the
            // object built here.
            p = JobDB.getInstance().findDesignPoint(name);
        }
        SelectedPoint sp = new SelectedPoint();
        sp.name = p.name;
        sp.cooordinate = p.getCoordinateClone();
        sp.dataSource = new SelectPointDataSource("Site", SelectPointDataSource.DataSourceType.DESIGN);
        SelectPoint2Activity._selected_point = sp;
        // The request code selects the screen's point slot, 1 to 4 in these tests.
        a.onActivityResult(requestCode, Activity.RESULT_OK, new Intent());
    }

    /** Points handed to the screen the way SelectMultiplePointsActivity returns them (request 1030). */
    public void pickPoints(CoGoBaseActivity a, double[][] neh) {
        // These points are never stored in the job; they are named P0, P1 and so on by position.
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
        // Also works for EditText and Button fields, since both extend TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public SelectedPoint result(CoGoBaseActivity a, int i) {
        return (SelectedPoint) a._resultPoints.get(i);
    }
}
