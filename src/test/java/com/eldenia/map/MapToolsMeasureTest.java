package com.eldenia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.WorkingCS;
import com.eldenia.javadmain.BaseHomeActivity;
import com.eldenia.javadmain.HomeMapActivity;
import com.eldenia.map.canvas.DrawMap;
import com.eldenia.map.PolyAction;
import com.eldenia.map.canvas.JavadCanvasMapFragment;
import com.eldenia.map.google.ColorButton;
import com.eldenia.map.google.StatusView;
import com.eldenia.map.osm.JavadOsmMapFragment;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.TestJob;
import com.eldenia.survey.MapToolsFragment;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.map.MapSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;


/** J103: map tools of MapToolsFragment on the canvas map: the measure line between two tapped job points, the CoGo intersection of two drawn lines, the colour choice. */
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
        BaseHomeActivity._isLicensed = false;
        SurveySettings.freeInstance();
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
        tap(map, c);
    }

    public void tap(DrawMap map, Coordinate grid) {
        PointF s = map.convertCoordinateToScreen(grid);
        float x = s.x, y = s.y;   // the map reuses that PointF while handling the touch
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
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

    /** A tap 38 dp beside a job point is past the 35 dp snap: the line ends at the tap, not on the point. */
    @Test
    public void measureLineEndsAtATapBesideAJobPoint() {
        DesignPoint p1 = point("P1", 5761000.0, 500000.0);
        DesignPoint p2 = point("P2", 5761030.0, 500040.0);
        HomeMapActivity home = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        MapToolsFragment tools = (MapToolsFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_tools);
        DrawMap drawMap = home.findViewById(R.id.drawcanvas);
        drawMap.layout(0, 0, 480, 800);
        drawMap._rcBounds.set(0, 0, 480, 800);
        drawMap.zoomAllPoints();

        home.findViewById(R.id.polyButton).performClick();
        tools.actionPopup.getContentView().findViewById(R.id.lineButton).performClick();
        tap(drawMap, p1);
        Coordinate c2 = p2.getCoordinateClone();
        drawMap._cws.toCWSGrid(c2);
        PointF s2 = drawMap.convertCoordinateToScreen(c2);
        Coordinate beside = drawMap.convertScreenToCoordinate(s2.x + drawMap.dpToPx(38), s2.y);
        tap(drawMap, beside);

        String shown = ((StatusView) home.findViewById(R.id.statusView)).getStatusStrings().get(0);
        assertEquals(Math.hypot(beside.n() - 5761000.0, beside.e() - 500000.0), Double.parseDouble(shown.replaceAll("[^0-9.]", "")), 0.05);
    }

    public Coordinate grid(double n, double e) {
        return new Coordinate(_utm, n, e, 0.0);
    }

    @Test
    public void intersectionOfTwoDrawnLines() {
        point("P1", 5761000.0, 500000.0);
        point("P2", 5761200.0, 500200.0);
        HomeMapActivity home = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        MapToolsFragment tools = (MapToolsFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_tools);
        DrawMap drawMap = home.findViewById(R.id.drawcanvas);
        drawMap.layout(0, 0, 480, 800);
        drawMap._rcBounds.set(0, 0, 480, 800);
        drawMap.zoomAllPoints();

        double[][] lines = {{5761050, 500020, 5761050, 500180}, {5761020, 500100, 5761180, 500100}};
        for (double[] l : lines) {                                   // two polylines with the draw tool
            home.findViewById(R.id.polyButton).performClick();
            tools.actionPopup.getContentView().findViewById(R.id.polyButton).performClick();
            tap(drawMap, grid(l[0], l[1]));
            tap(drawMap, grid(l[2], l[3]));
            PolyAction line = (PolyAction) drawMap.getActiveAction();
            for (int i = 0; i < 500 && line.mapObject.getVertices().size() < 2; ++i) SystemClock.sleep(10);   // stored on its own thread
            assertEquals(2, line.mapObject.getVertices().size());
            home.findViewById(R.id.polyButton).performClick();       // ends the line
        }
        home.findViewById(R.id.polyButton).performClick();
        tools.actionPopup.getContentView().findViewById(R.id.intersectionButton).performClick();
        tap(drawMap, grid(5761050, 500150));                         // on the first line
        tap(drawMap, grid(5761130, 500100));                         // on the second
        assertEquals(2, drawMap._selectedObjects.size());
        tap(drawMap, grid(5761052, 500098));                         // near their crossing

        StatusView status = home.findViewById(R.id.statusView);
        assertEquals("Pick To select intersection", status.getStatusStrings().get(0));
        ((ViewGroup) status.findViewById(R.id.actLayout)).getChildAt(0).performClick();   // "Add Design"
        Intent design = shadowOf(home).getNextStartedActivity();
        assertEquals(5761050.0, design.getDoubleExtra("InitX", 0), 0.001);
        assertEquals(500100.0, design.getDoubleExtra("InitY", 0), 0.001);
    }

    /** J103: in the draw tool's length field the keypad's point key, pressed first, starts a new value: ".5" makes the segment 0.5 m. */
    @Test
    public void typedLengthStartingWithThePointKey() {
        point("P1", 5761000.0, 500000.0);
        point("P2", 5761200.0, 500200.0);
        HomeMapActivity home = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        MapToolsFragment tools = (MapToolsFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_tools);
        DrawMap drawMap = home.findViewById(R.id.drawcanvas);
        drawMap.layout(0, 0, 480, 800);
        drawMap._rcBounds.set(0, 0, 480, 800);
        drawMap.zoomAllPoints();
        home.findViewById(R.id.polyButton).performClick();
        tools.actionPopup.getContentView().findViewById(R.id.polyButton).performClick();
        tap(drawMap, grid(5761050, 500020));
        tap(drawMap, grid(5761050, 500180));
        PolyAction line = (PolyAction) drawMap.getActiveAction();
        StatusView row = home.findViewById(R.id.statusView);
        for (int i = 0; i < 500 && !row.getStatusStrings().contains("Hor.Length:"); ++i) {   // the stored segment, on its own thread
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((ViewGroup) row.findViewById(R.id.stringsLayout)).getChildAt(1).performClick();   // the length, then ., 5, OK
        for (int key : new int[]{R.id.button15, R.id.button7, R.id.button8})
            row.popup.getContentView().findViewById(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Coordinate a = line.getCoordinateAt(0).clone(), b = line.getCoordinateAt(1).clone();
        drawMap._cws.toCWSGrid(a);
        drawMap._cws.toCWSGrid(b);
        assertEquals(0.5, Math.hypot(b.n() - a.n(), b.e() - a.e()), 0.001);
    }

    @Test
    public void colourButtonOpensColourChoice() {
        HomeMapActivity home = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        MapToolsFragment tools = (MapToolsFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_tools);
        ColorButton colour = home.findViewById(R.id.colorButton);
        assertEquals(home.findViewById(R.id.polyButton).getHeight(), colour.getHeight());   // a tool button, not the whole map
        colour.performClick();
        assertTrue(tools.popup.isShowing());
        tools.popup.getContentView().findViewById(R.id.greenButton).performClick();
        assertEquals(Color.GREEN, colour.getColor());
    }

    /** The buttons the tools move by their y while a line is drawn each take a tap at their place on the screen, none covered by another. */
    @Test
    public void eachToolButtonTakesItsOwnTap() {
        eachButtonTakesItsTap();
    }

    /** In landscape the tools move the minus button beside the plus button; it takes its tap there too. */
    @Test
    @Config(qualifiers = "land")
    public void eachToolButtonTakesItsOwnTapInLandscape() {
        eachButtonTakesItsTap();
    }

    public void eachButtonTakesItsTap() {
        HomeMapActivity home = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        MapToolsFragment tools = (MapToolsFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_tools);
        home.findViewById(R.id.polyButton).performClick();
        tools.actionPopup.getContentView().findViewById(R.id.polyButton).performClick();   // draw: the undo button joins
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));                   // the buttons' moves
        int[] ids = {R.id.colorButton, R.id.polyButton, R.id.undoButton, R.id.plusButton, R.id.minusButton};
        View window = home.getWindow().getDecorView();
        for (int id : ids) {
            View button = home.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // pressed after the tap time-out
            for (int other : ids)
                assertEquals(home.getResources().getResourceEntryName(other), other == id, home.findViewById(other).isPressed());
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, x, y, 0));
        }
    }

    /** The survey panel on the map (on top) lies over the map's top edge, beside the tools; the draw button below it takes its tap. */
    @Test
    public void drawButtonTakesItsTapWithTheSurveyPanelOnTheMap() {
        drawButtonTakesItsTapWithThePanel("SURVEY", R.id.surveying_bar);
    }

    /** The stake-out panel on the map (on top) too, and it leaves at least a third of the map free below it. */
    @Test
    public void drawButtonTakesItsTapWithTheStakeoutPanelOnTheMap() {
        HomeMapActivity home = drawButtonTakesItsTapWithThePanel("STAKEOUT", R.id.stakeout_bar);
        View panel = (View) home.findViewById(R.id.stakeout_bar).getParent(), map = home.findViewById(R.id.maplayout);
        assertTrue(panel.getBottom() <= map.getHeight() * 2 / 3);
    }

    /** With the survey panel on the map, a tap on a drawn line beside the panel selects it and its grips show at its ends, on the layer over the map. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void tapOnLineShowsItsGripsWithTheSurveyPanelOnTheMap() throws Exception {
        DrawMap drawMap = drawAndTapLine(drawButtonTakesItsTapWithThePanel("SURVEY", R.id.surveying_bar));
        assertEquals(1, drawMap._selectedObjects.size());
        ViewGroup layer = drawMap.getRootView().findViewById(R.id.drawView);
        int shown = 0;
        for (int i = 0; i < layer.getChildCount(); i++) {
            View grip = layer.getChildAt(i);
            int[] at = new int[2];
            grip.getLocationInWindow(at);
            if (grip instanceof GripPoint && !(grip instanceof SideGripPoint) && grip.isShown()) {
                assertEquals(680, at[1] + 30, 1);                    // centred on an end
                assertEquals(shown++ == 0 ? 60 : 240, at[0] + 30, 1);
            }
        }
        assertEquals(2, shown);
    }

    /** A grip dragged 80 px up moves its vertex there in the job: the grip stays under the finger (it went 30 px right of and below it). */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void draggedGripMovesItsVertexInTheJob() throws Exception {
        HomeMapActivity home = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        DrawMap drawMap = drawAndTapLine(home);
        dragGrip(home);
        Coordinate moved = JobDB.getInstance().getComplexObjects().get(0).getVertices().get(0).getCoordinateClone();
        drawMap._cws.toCWSGrid(moved);
        int[] map = new int[2];
        drawMap.getLocationInWindow(map);
        Coordinate to = drawMap.convertScreenToCoordinate(60 - map[0], 600 - map[1]);
        assertEquals(to.n(), moved.n(), 1.0);
        assertEquals(to.e(), moved.e(), 1.0);
    }

    /** With the survey panel on top a grip drag shows the Move/Angle/Area row at the map's bottom edge, clear of the panel; 25 typed into its Move field puts the vertex 25 m from where the drag began. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void typedMoveOfADraggedGripWithTheSurveyPanelOnTheMap() throws Exception {
        HomeMapActivity home = drawButtonTakesItsTapWithThePanel("SURVEY", R.id.surveying_bar);
        DrawMap drawMap = drawAndTapLine(home);
        Coordinate start = JobDB.getInstance().getComplexObjects().get(0).getVertices().get(0).getCoordinateClone();
        drawMap._cws.toCWSGrid(start);
        dragGrip(home);
        shadowOf(Looper.getMainLooper()).idle();

        View window = home.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        StatusView row = home.findViewById(R.id.statusView);
        assertEquals("Move:", row.getStatusStrings().get(0));
        Rect at = box(row), panel = box((View) home.findViewById(R.id.surveying_bar).getParent());
        assertFalse(at + " " + panel, Rect.intersects(at, panel));
        assertTrue(at.toString(), box(home.findViewById(R.id.maplayout)).contains(at));
        View move = ((ViewGroup) row.findViewById(R.id.stringsLayout)).getChildAt(1);   // tapped on the screen, then 2, 5, OK
        Rect field = box(move);
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, field.centerX(), field.centerY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, field.centerX(), field.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(row.popup);
        for (int key : new int[]{R.id.button11, R.id.button7, R.id.button8})
            row.popup.getContentView().findViewById(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Coordinate moved = JobDB.getInstance().getComplexObjects().get(0).getVertices().get(0).getCoordinateClone();
        drawMap._cws.toCWSGrid(moved);
        Coordinate o = drawMap.convertScreenToCoordinate(0, 0), px = drawMap.convertScreenToCoordinate(1, 1);   // one pixel each way: the stored grip centre's step
        assertEquals(25.0, Math.hypot(moved.n() - start.n(), moved.e() - start.e()), Math.hypot(px.n() - o.n(), px.e() - o.e()));
    }

    /** Drags the grip at (60, 680) on the screen 80 px up, once the snap marks' one-second timers have run out. */
    public void dragGrip(HomeMapActivity home) throws Exception {
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        View window = home.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 680, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 600, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, 600, 0));
    }

    public static Rect box(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** On the OSM map (the default without Google Maps) taps reach the map through its container: a line drawn by two taps with the draw tool, a tap on it selects it and shows its grips. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void osmMapDrawsALineByTapsAndATapSelectsIt() {
        MapSettings.getInstance().setMapProvider(MapSettings.MapProvider.OSM);
        point("P1", 5761000.0, 500000.0);
        point("P2", 5761200.0, 500200.0);
        HomeMapActivity home = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        JavadOsmMapFragment osm = (JavadOsmMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map);
        MapToolsFragment tools = (MapToolsFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_tools);
        osm.zoomAllPoints();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.polyButton).performClick();
        tools.actionPopup.getContentView().findViewById(R.id.polyButton).performClick();
        View window = home.getWindow().getDecorView();
        for (int x : new int[]{60, 240, 150}) {                      // the line's ends, then its middle
            if (x == 150) {
                PolyAction line = (PolyAction) osm.getActiveAction();
                for (int i = 0; i < 500 && line.mapObject.getVertices().size() < 2; ++i) SystemClock.sleep(10);   // stored on its own thread
                home.findViewById(R.id.polyButton).performClick();   // ends the line
                shadowOf(Looper.getMainLooper()).idle();
            }
            long t = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 680, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 680, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, JobDB.getInstance().getComplexObjects().get(0).getVertices().size());
        assertEquals(1, osm.selectedObjects.size());
        ViewGroup layer = home.findViewById(R.id.drawView);
        int shown = 0;
        for (int i = 0; i < layer.getChildCount(); i++)
            if (!(layer.getChildAt(i) instanceof SideGripPoint) && layer.getChildAt(i).isShown()) shown++;
        assertEquals(2, shown);
    }

    /** Draws a line from (60, 680) to (240, 680) on the screen, below an on-map panel, and taps its middle. */
    public DrawMap drawAndTapLine(HomeMapActivity home) throws InterruptedException {
        point("P1", 5761000.0, 500000.0);
        point("P2", 5761200.0, 500200.0);
        MapToolsFragment tools = (MapToolsFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_tools);
        DrawMap drawMap = home.findViewById(R.id.drawcanvas);
        drawMap._rcBounds.set(0, 0, drawMap.getWidth(), drawMap.getHeight());
        drawMap.zoomAllPoints();
        int[] map = new int[2];
        drawMap.getLocationInWindow(map);
        home.findViewById(R.id.polyButton).performClick();
        tools.actionPopup.getContentView().findViewById(R.id.polyButton).performClick();
        tap(drawMap, drawMap.convertScreenToCoordinate(60 - map[0], 680 - map[1]));
        tap(drawMap, drawMap.convertScreenToCoordinate(240 - map[0], 680 - map[1]));
        PolyAction line = (PolyAction) drawMap.getActiveAction();
        for (int i = 0; i < 500 && line.mapObject.getVertices().size() < 2; ++i) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        home.findViewById(R.id.polyButton).performClick();           // ends the line
        long t = SystemClock.uptimeMillis();                        // a tap on its middle, on the screen
        View window = home.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 680, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, 680, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return drawMap;
    }

    public HomeMapActivity drawButtonTakesItsTapWithThePanel(String workAs, int bar) {
        SurveySettings settings = SurveySettings.getInstance();
        settings._surveyStakeoutOnMap = true;
        settings._surveyControlOrientation = SurveySettings.SurveyControlOrientation.SURVEY_ON_TOP;
        Intent survey = new Intent(RuntimeEnvironment.getApplication(), HomeMapActivity.class).putExtra("WorkAs", workAs);
        HomeMapActivity home = Robolectric.buildActivity(HomeMapActivity.class, survey).setup().get();
        BaseHomeActivity._isLicensed = true;                                                // past the licence check, as a licensed run
        home.showSurveyOrStakeoutBar();
        ((MapToolsFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_tools)).updateInterface(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(home.findViewById(bar).isShown());

        View draw = home.findViewById(R.id.polyButton);
        int[] at = new int[2];
        draw.getLocationInWindow(at);
        float x = at[0] + draw.getWidth() / 2f, y = at[1] + draw.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = home.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(draw.isPressed());
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, x, y, 0));
        return home;
    }
}
