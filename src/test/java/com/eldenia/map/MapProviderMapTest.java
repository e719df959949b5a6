/*
 * Checks how the map screens choose and fill their map under Robolectric. It covers the provider
 * choice screen, the fragment that BaseMapActivity and HomeMapActivity pick, the points each map
 * shows, the Create menu block, a WMS capabilities check against a local HTTP server, and an
 * OpenGL screen-to-coordinate round trip. MapSettings is freed before and after each test so each
 * starts from a fresh instance, and tearDown also clears the static extra graphics handed to
 * BaseMapActivity. Job points come from point(), which builds WGS84 design points at height 100.
 */
package com.eldenia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.javadmain.HomeMapActivity;
import com.eldenia.map.canvas.DrawMap;
import com.eldenia.map.canvas.JavadCanvasMapFragment;
import com.eldenia.map.opengl.DrawWindowParams;
import com.eldenia.map.opengl.Point3f;
import com.eldenia.map.osm.JavadOsmMapFragment;
import com.eldenia.map.osm.MapItemCollectionOverlay;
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
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MapProviderMapTest {
    @Rule public TestJob _tmp = new TestJob(null);

    @Before
    public void setUp() {
        MapSettings.freeInstance();
    }

    @After
    public void tearDown() {
        // setAdditionalGraphics is static, so graphics given by one test would otherwise reach the
        // next test's map.
        BaseMapActivity.setAdditionalGraphics(null);
        MapSettings.freeInstance();
    }

    /**
     * Builds an unsaved design point at the given WGS84 latitude and longitude with height 100;
     * callers store it through JobDB.
     */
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
        // Choosing canvas and then its 2D option shows the canvas controls; Apply saves the choice
        // and finishes the screen.
        provider.findViewById(R.id.radioCanvas).performClick();
        provider.findViewById(R.id.radio2DCanvas).performClick();
        assertEquals(View.VISIBLE, provider.findViewById(R.id.canvasMapControls).getVisibility());
        provider.findViewById(R.id.buttonApply).performClick();
        assertTrue(provider.isFinishing());
        // Freeing and reloading shows the choice was stored and not only held in memory; the 2D
        // canvas plan is stored as NOBACKGROUND.
        MapSettings.freeInstance();
        assertEquals(MapSettings.MapProvider.NOBACKGROUND, MapSettings.getInstance().getMapProvider());

        // The points are handed over statically before the activity is built, so its creation can
        // draw them.
        BaseMapActivity.setAdditionalGraphics(new ArrayList<MapItem>(db.getDesignPoints()));
        ActivityController<BaseMapActivity> c = Robolectric.buildActivity(BaseMapActivity.class).setup();
        BaseMapActivity map = c.get();
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.map) instanceof JavadCanvasMapFragment);

        DrawMap drawMap = map.findViewById(R.id.drawcanvas);
        // The canvas gets a fixed 480 by 800 size and matching bounds, so zoomAllPoints fits both
        // points into a known area.
        drawMap.layout(0, 0, 480, 800);
        drawMap._rcBounds.set(0, 0, 480, 800);
        drawMap.zoomAllPoints();
        assertEquals(2, drawMap._points.size());
        // Each point goes through the same grid conversion the canvas uses and must land inside
        // the 480 by 800 area.
        for (MapItem item : drawMap._points) {
            Coordinate c1 = item.getCoordinateClone();
            drawMap._cws.toCWSGrid(c1);
            PointF p = drawMap.convertCoordinateToScreen(c1);
            assertTrue(item.getName() + " at " + p, p.x >= 0 && p.x <= 480 && p.y >= 0 && p.y <= 800);
        }
    }

    /** Create on a map screen runs its block even after another map screen was closed. */
    @Test
    public void createRunsItsBlockAfterAnotherMapClosed() {
        // A one-element array lets the lambda set the flag.
        boolean[] ran = {false};
        BaseMapActivity.setCreateBlock(() -> ran[0] = true);
        BaseMapActivity map = Robolectric.buildActivity(BaseMapActivity.class).setup().get();
        // Building and destroying a second map screen must not stop the first from running its
        // block on Create, which also finishes it.
        Robolectric.buildActivity(BaseMapActivity.class).setup().destroy();
        shadowOf(map).clickMenuItem(map.ACTION_CREATE);
        assertTrue(ran[0]);
        assertTrue(map.isFinishing());
    }

    /** The map screen keeps its Create item when it is turned. */
    @Test
    public void createRunsItsBlockAfterTheScreenIsTurned() {
        MapSettings.getInstance().setMapProvider(MapSettings.MapProvider.NOBACKGROUND);
        boolean[] ran = {false};
        BaseMapActivity.setCreateBlock(() -> ran[0] = true);
        // recreate rebuilds the activity as turning the screen does; the new instance's menu must
        // still hold Create.
        BaseMapActivity map = Robolectric.buildActivity(BaseMapActivity.class).setup().recreate().get();
        shadowOf(map).clickMenuItem(map.ACTION_CREATE);
        assertTrue(ran[0]);
    }

    /** A DWG plan without the Teigha library loaded falls back to the OSM map. */
    @Test
    public void dxfProviderWithoutTeighaFallsBackToOsm() {
        MapSettings.getInstance().setMapProvider(MapSettings.MapProvider.DXF);
        assertTrue(MapFragmentCreator.createMapFragment(null) instanceof JavadOsmMapFragment);
        assertFalse(MapFragmentCreator.shouldFinish(null));
    }

    /** J103 default path: with no map settings file the home map asks for GOOGLE, which without the Google Maps app becomes OSM; its markers are the job's points. */
    @Test
    public void defaultProviderWithoutGoogleMapsIsOsmShowingJobPoints() {
        JobDB db = JobDB.getInstance();
        assertTrue(db.newJob("M1", new JobSettings()));
        assertTrue(db.storeDesignPoint(point("P1", 55.7500, 37.6100)));
        assertTrue(db.storeDesignPoint(point("P2", 55.7510, 37.6120)));
        JobDB.freeInstance();                       // the home screen reopens the last job, as at start
        assertTrue(MapSettings.getInstance().formMapSettingsFileName().delete());   // fresh map settings
        MapSettings.freeInstance();
        assertEquals(MapSettings.MapProvider.GOOGLE, MapSettings.getInstance().getMapProvider());

        HomeMapActivity home = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MapSettings.MapProvider.OSM, MapSettings.getInstance().getMapProvider());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.map) instanceof JavadOsmMapFragment);

        // A TreeMap sorts by title so the expected string is stable. Four decimals are enough to
        // tell P1 from P2, which differ by 0.001 and 0.002 degrees.
        TreeMap<String, String> shown = new TreeMap<>();
        // Only MapItemCollectionOverlay overlays are read for job points; all other overlays are
        // skipped.
        for (Overlay o : ((MapView) home.findViewById(R.id.osmmap)).getOverlays())
            if (o instanceof MapItemCollectionOverlay)
                for (int i = 0; i < ((MapItemCollectionOverlay<?>) o).size(); i++) {
                    OverlayItem item = ((MapItemCollectionOverlay<?>) o).getItem(i);
                    shown.put(item.getTitle(), String.format("%.4f %.4f", item.getPoint().getLatitude(), item.getPoint().getLongitude()));
                }
        assertEquals("{P1=55.7500 37.6100, P2=55.7510 37.6120}", shown.toString());
    }

    /** A WMS server whose capabilities name no layer is reported as a wrong address. */
    @Test
    public void wmsServerWithoutLayersIsReported() throws Exception {
        byte[] caps = "<WMT_MS_Capabilities version=\"1.1.1\"><Capability><Layer><Title>Empty</Title></Layer></Capability></WMT_MS_Capabilities>".getBytes();
        // Port 0 lets the system pick a free loopback port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets the same capabilities bytes with status 200 and a length equal to
        // their size.
        server.createContext("/wms", x -> { x.sendResponseHeaders(200, caps.length); x.getResponseBody().write(caps); x.close(); });
        server.start();
        try {
            MapProviderActivity a = Robolectric.buildActivity(MapProviderActivity.class).setup().get();
            ((AutoCompleteTextView) a.findViewById(com.eldenia.maplist.R.id.wmsTileSourceText)).setText("http://127.0.0.1:" + server.getAddress().getPort() + "/wms?");
            a.findViewById(com.eldenia.maplist.R.id.buttonWMSSourceSelect).performClick();
            // The check ends off the test thread, so the test sleeps and idles the main looper
            // until a toast appears, up to 200 times 50 ms.
            for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Incorrect wms path", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server bound.
            server.stop(0);
        }
    }

    /** J103: the OSM map opened on a job without a saved region shows its points, not the world around 0,0. */
    @Test
    public void osmMapOpensOnTheJobPoints() {
        JobDB db = JobDB.getInstance();
        assertTrue(db.newJob("M1", new JobSettings()));
        assertTrue(db.storeDesignPoint(point("P1", 55.7500, 37.6100)));
        assertTrue(db.storeDesignPoint(point("P2", 55.7510, 37.6120)));
        MapSettings.getInstance().setMapProvider(MapSettings.MapProvider.OSM);
        HomeMapActivity home = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapView osm = home.findViewById(R.id.osmmap);
        // The expected centre 55.7505, 37.6110 is the midpoint of P1 (55.7500, 37.6100) and P2
        // (55.7510, 37.6120), allowed to be 0.001 off.
        assertEquals(55.7505, osm.getMapCenter().getLatitude(), 0.001);
        assertEquals(37.6110, osm.getMapCenter().getLongitude(), 0.001);
    }

    /** J103: on the 3D (OpenGL) map turned course up, zoomed to a target on the position's grid northing, a tap resolves to the point drawn under it. */
    @Test
    public void openGlCourseUpTapResolvesToThePointUnderIt() {
        ConvertAndFormat cws = ConvertAndFormat.getInstance();
        Coordinate here = Coordinate.WGS84Coordinate(55.7500, 37.6100, 0);
        // toCWSGrid converts in place and returns success; here then holds the grid northing and
        // easting used below.
        assertTrue(cws.toCWSGrid(here));
        // The target lies 100 grid units east on the same northing, so zoomTarget frames both
        // along one row.
        Coordinate target = new Coordinate(here.csid, here.n(), here.e() + 100, 0);
        DrawWindowParams view = new DrawWindowParams(cws);
        view.setBounds(new Rect(0, 0, 481, 801));
        view.setPositionTracking(2);                                     // course up
        view.setPositionAndDirection(55.7500, 37.6100, 30);
        view.zoomTarget(here, target);
        // A grid point 30 north and 40 east of here is projected to the screen and back. The round
        // trip must return it within 0.001, so the course-up rotation is undone when a tap is
        // read.
        Point3f p = view.convertCoordinateToScreenWithOGL(here.n() + 30, here.e() + 40, 0);
        Coordinate tapped = view.convertScreenToCoordinate(p.x, p.y);
        assertEquals(here.n() + 30, tapped.n(), 0.001);
        assertEquals(here.e() + 40, tapped.e(), 0.001);
    }
}
