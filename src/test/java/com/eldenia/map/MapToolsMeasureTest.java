package com.eldenia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.WorkingCS;
import com.eldenia.javadmain.HomeMapActivity;
import com.eldenia.map.canvas.DrawMap;
import com.eldenia.map.canvas.JavadCanvasMapFragment;
import com.eldenia.map.google.StatusView;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.TestJob;
import com.eldenia.survey.MapToolsFragment;
import com.eldenia.utils.map.MapSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** J103: the measure-line tool of MapToolsFragment on the canvas map shows the distance between two tapped job points. */
@RunWith(RobolectricTestRunner.class)
public class MapToolsMeasureTest {
    @Rule public TestJob _tmp = new TestJob(null);
    public CSGUID _utm = new CSGUID("UTM33");

    @Before
    public void setUp() throws Exception {
        MapSettings.freeInstance();
        WorkingCS.setUtm33();
        assertTrue(JobDB.getInstance().newJob("M1", new JobSettings()));
        MapSettings.getInstance().setMapProvider(MapSettings.MapProvider.NOBACKGROUND);
    }

    @After
    public void tearDown() {
        CSRepository.getInstance().closeDB();
        MapSettings.freeInstance();
    }

    public DesignPoint point(String name, double n, double e) {
        DesignPoint p = new DesignPoint();
        p.name = name;
        p.setCoordinates(new Coordinate(_utm, n, e, 100.0));
        assertTrue(JobDB.getInstance().storeDesignPoint(p));
        return p;
    }

    public void tap(DrawMap map, DesignPoint p) {
        Coordinate c = p.getCoordinateClone();
        map._cws.toCWSGrid(c);
        PointF s = map.convertCoordinateToScreen(c);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, s.x, s.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, s.x, s.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void measureLineBetweenTwoJobPoints() {
        DesignPoint p1 = point("P1", 5761000.0, 500000.0);
        DesignPoint p2 = point("P2", 5761030.0, 500040.0);   // 30 north, 40 east: 50 m away

        HomeMapActivity home = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.map) instanceof JavadCanvasMapFragment);
        MapToolsFragment tools = (MapToolsFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_tools);
        assertNotNull(tools);
        DrawMap drawMap = home.findViewById(R.id.drawcanvas);
        drawMap.layout(0, 0, 480, 800);
        drawMap._rcBounds.set(0, 0, 480, 800);
        drawMap.zoomAllPoints();
        assertEquals(2, drawMap._points.size());

        home.findViewById(R.id.polyButton).performClick();              // the tools popup
        tools.actionPopup.getContentView().findViewById(R.id.lineButton).performClick();
        assertTrue(drawMap.getActiveAction() instanceof ScrLine);
        tap(drawMap, p1);
        tap(drawMap, p2);

        String shown = ((StatusView) home.findViewById(R.id.statusView)).getStatusStrings().get(0);
        assertTrue(shown, shown.startsWith("Horizontal Length: "));
        assertEquals(50.0, Double.parseDouble(shown.replaceAll("[^0-9.]", "")), 0.01);
    }
}
