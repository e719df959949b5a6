package com.eldenia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.View;

import com.eldenia.cs.Coordinate;
import com.eldenia.map.canvas.DrawMap;
import com.eldenia.map.canvas.JavadCanvasMapFragment;
import com.eldenia.map.osm.JavadOsmMapFragment;
import com.eldenia.maplist.map.MapProviderActivity;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.TestJob;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MapProviderMapTest {
    @Rule public TestJob _tmp = new TestJob(null);

    @Before
    public void setUp() {
        MapSettings.freeInstance();
    }

    @After
    public void tearDown() {
        BaseMapActivity.setAdditionalGraphics(null);
        MapSettings.freeInstance();
    }

    public static DesignPoint point(String name, double lat, double lon) {
        DesignPoint p = new DesignPoint();
        p.name = name;
        p.setCoordinates(Coordinate.WGS84Coordinate(lat, lon, 100.0));
        return p;
    }

    /** J103: pick the 2D plan in the provider screen, then the map shows the job's points. */
    @Test
    public void canvasProviderShowsJobPoints() {
        JobDB db = JobDB.getInstance();
        assertTrue(db.newJob("M1", new JobSettings()));
        assertTrue(db.storeDesignPoint(point("P1", 55.7500, 37.6100)));
        assertTrue(db.storeDesignPoint(point("P2", 55.7510, 37.6120)));

        MapProviderActivity provider = Robolectric.buildActivity(MapProviderActivity.class).setup().get();
        provider.findViewById(R.id.radioCanvas).performClick();
        provider.findViewById(R.id.radio2DCanvas).performClick();
        assertEquals(View.VISIBLE, provider.findViewById(R.id.canvasMapControls).getVisibility());
        provider.findViewById(R.id.buttonApply).performClick();
        assertTrue(provider.isFinishing());
        MapSettings.freeInstance();
        assertEquals(MapSettings.MapProvider.NOBACKGROUND, MapSettings.getInstance().getMapProvider());

        BaseMapActivity.setAdditionalGraphics(new ArrayList<MapItem>(db.getDesignPoints()));
        ActivityController<BaseMapActivity> c = Robolectric.buildActivity(BaseMapActivity.class).setup();
        BaseMapActivity map = c.get();
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.map) instanceof JavadCanvasMapFragment);

        DrawMap drawMap = map.findViewById(R.id.drawcanvas);
        drawMap.layout(0, 0, 480, 800);
        drawMap._rcBounds.set(0, 0, 480, 800);
        drawMap.zoomAllPoints();
        assertEquals(2, drawMap._points.size());
        for (MapItem item : drawMap._points) {
            Coordinate c1 = item.getCoordinateClone();
            drawMap._cws.toCWSGrid(c1);
            PointF p = drawMap.convertCoordinateToScreen(c1);
            assertTrue(item.getName() + " at " + p, p.x >= 0 && p.x <= 480 && p.y >= 0 && p.y <= 800);
        }
    }

    /** A DWG plan without the Teigha library loaded falls back to the OSM map. */
    @Test
    public void dxfProviderWithoutTeighaFallsBackToOsm() {
        MapSettings.getInstance().setMapProvider(MapSettings.MapProvider.DXF);
        assertTrue(MapFragmentCreator.createMapFragment(null) instanceof JavadOsmMapFragment);
        assertFalse(MapFragmentCreator.shouldFinish(null));
    }
}
