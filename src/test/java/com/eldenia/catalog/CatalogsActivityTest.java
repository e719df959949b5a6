/*
 * Robolectric tests that drive the catalog screens the way a user would: creating and renaming a
 * catalog, exporting points, and the per-catalog menu in list and text view modes. Each test
 * either seeds catalogs and points through the Catalogs singleton or builds them through the
 * screens, then simulates clicks and checks the singleton's state, the catalog files on disk, or
 * the intents the screens start. The singleton is freed before and after every test, and setUp
 * creates a job named "Site" first, so each test starts from an empty job.
 */
package com.eldenia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.WorkingCS;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.TestJob;
import com.eldenia.utils.list.ListItem;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CatalogsActivityTest {
    /**
     * JUnit applies this rule around each test, so setUp and tearDown run inside it.
     */
    @Rule public TestJob _tmp = new TestJob(null);

    @Before
    public void setUp() throws Exception {
        // Drops any Catalogs instance left by an earlier test, so getInstance builds a fresh one
        // for this job.
        Catalogs.freeInstance();
        WorkingCS.copyDatabase();
        // Asserting here stops the test in setup if the job cannot be created, before any screen
        // is built.
        assertTrue(JobDB.getInstance().newJob("Site", new JobSettings()));
    }

    @After
    public void tearDown() {
        // Frees the singleton again so its state does not carry into the next test.
        Catalogs.freeInstance();
    }

    @Test
    public void newCatalogGetsPointAndIsListed() throws Exception {
        // Flow: the Add menu opens the info screen, naming the catalog and pressing home makes it
        // current, a point is added to it, and the result sent back to the list must make the
        // catalog appear.
        CatalogsActivity list = Robolectric.buildActivity(CatalogsActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_add);
        // The add action must start its screen for a result; the same intent is handed back in
        // receiveResult below so the list can match its request.
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        CatalogInfoActivity info = Robolectric.buildActivity(CatalogInfoActivity.class, add).setup().get();
        ((EditText) info.findViewById(R.id.editCatalogName)).setText("Control");
        // Pressing home is the step that commits the typed name; the next line checks that it
        // became the current catalog.
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertEquals("Control", Catalogs.getInstance().getCurrentCatalogName());

        Intent pointIntent = new Intent(RuntimeEnvironment.getApplication(), CatalogPointActivity.class);
        pointIntent.putExtra("PointName", "CP7");
        pointIntent.putExtra("PointType", "catalog");
        // The extras open the point screen as a new catalog point named CP7.
        pointIntent.putExtra("IsNewPoint", true);
        CatalogPointActivity p = Robolectric.buildActivity(CatalogPointActivity.class, pointIntent).setup().get();
        ((EditText) p.findViewById(R.id.editPointNorth)).setText("52.1");
        ((EditText) p.findViewById(R.id.editPointEast)).setText("15.2");
        ((EditText) p.findViewById(R.id.editPointHeight)).setText("30");
        p.findViewById(R.id.buttonApply).performClick();
        // Apply must already have written the point to the current catalog's file, so the file is
        // read straight after the click.
        String points = new String(Files.readAllBytes(Catalogs.getInstance().getCurrentCatalogFileName().toPath()));
        assertTrue(points, points.contains("CP7"));

        shadowOf(list).receiveResult(add, Activity.RESULT_OK, new Intent());
        // Idling the main looper runs the work the result posted before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = ((ListView) list.findViewById(R.id.listView1)).getAdapter();
        boolean listed = false;
        // OR-ing over every row passes wherever Control sits in the list.
        for (int i = 0; i < adapter.getCount(); i++)
            listed |= "Control".equals(((ListItem) adapter.getItem(i)).getName());
        assertTrue(listed);
    }

    @Test
    public void renamedCatalogIsTheOnlyOneAndStaysCurrentWithItsPoints() throws Exception {
        Catalogs catalogs = Catalogs.getInstance();
        catalogs.setCurrentCatalogName("Control");
        assertTrue(catalogs.addToCatalog("CP7", "", "", Coordinate.WGS84Coordinate(52.1, 15.2, 30.0)));
        // The expected names are the current set with Control swapped for Benchmarks; with sets,
        // order and any default catalogs do not matter.
        Set<String> names = new HashSet<>(catalogs.enumerateCatalogNames());
        names.remove("Control");
        names.add("Benchmarks");

        CatalogsActivity list = Robolectric.buildActivity(CatalogsActivity.class).setup().get();
        ListAdapter adapter = ((ListView) list.findViewById(R.id.listView1)).getAdapter();
        ListItem control = null;
        for (int i = 0; i < adapter.getCount(); i++)
            if ("Control".equals(((ListItem) adapter.getItem(i)).getName())) control = (ListItem) adapter.getItem(i);
        list.doMenuActionClicked(2, control);   // edit catalog
        // The edit action uses a plain start, not one for a result, so getNextStartedActivity
        // picks up its intent.
        CatalogInfoActivity info = Robolectric.buildActivity(CatalogInfoActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) info.findViewById(R.id.editCatalogName)).setText("Benchmarks");
        shadowOf(info).clickMenuItem(android.R.id.home);

        // The rename must replace the old name rather than add a copy, keep the catalog current,
        // save it as the current name, and move its points to the file under the new name.
        assertEquals(names, new HashSet<>(catalogs.enumerateCatalogNames()));
        assertEquals("Benchmarks", catalogs.getCurrentCatalogName());
        assertEquals("Benchmarks", Catalogs.loadCurrentCatalogName());
        String points = new String(Files.readAllBytes(catalogs.getCatalogFileName("Benchmarks").toPath()));
        assertTrue(points, points.contains("CP7"));
    }

    @Test
    public void exportWithoutPickingAFormatExportsPnez() throws Exception {
        Catalogs catalogs = Catalogs.getInstance();
        catalogs.setCurrentCatalogName("Control");
        assertTrue(catalogs.addToCatalog("CP7", "", "", Coordinate.WGS84Coordinate(52.1, 15.2, 30.0)));

        CatalogPointsActivity2 screen = Robolectric.buildActivity(CatalogPointsActivity2.class).setup().get();
        ExpandableListView groups = screen.findViewById(R.id.listView1);
        // Expands only the Control group, found by name since its position is not fixed.
        for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++)
            if ("Control".equals(groups.getExpandableListAdapter().getGroup(i))) groups.expandGroup(i);
        shadowOf(screen).clickMenuItem(R.id.action_export);
        // The latest dialog is the format picker; pressing OK without picking must fall back to
        // the default format.
        androidx.appcompat.app.AlertDialog formats = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        formats.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click posts its work, so the looper is idled before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FileChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // The default export is expected to ask the file chooser for .txt files only first.
        assertEquals(".txt", chooser.getStringArrayListExtra("EXTENSIONS").get(0));
    }

    @Test
    public void catalogMenuShowOnMapShowsTheChosenCatalog() throws Exception {
        Catalogs catalogs = Catalogs.getInstance();
        catalogs.setCurrentCatalogName("Other");
        assertTrue(catalogs.addToCatalog("OT1", "", "", Coordinate.WGS84Coordinate(48.1, 11.5, 500.0)));
        catalogs.setCurrentCatalogName("Control");
        assertTrue(catalogs.addToCatalog("CP7", "", "", Coordinate.WGS84Coordinate(52.1, 15.2, 30.0)));
        // List mode makes the screen use the adapter type cast below; text mode uses a different
        // adapter.
        catalogs.setCatalogViewAs(false);   // points as a list

        CatalogPointsActivity2 screen = Robolectric.buildActivity(CatalogPointsActivity2.class).setup().get();
        CatalogExpandableListAdapter3 adapter = (CatalogExpandableListAdapter3) screen._listAdapter;
        List<CatalogPoint> shown = new ArrayList<>();
        // Replacing the callback captures the points sent to the map instead of opening it.
        adapter._showOnMapInterface = shown::add;
        View button = new View(screen);
        // In this adapter the tag carries the catalog name; Other is chosen while Control is
        // current, so the test checks that the tapped catalog wins.
        button.setTag("Other");
        adapter._catalog_click_listener.onClick(button);
        androidx.appcompat.app.AlertDialog menu = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 1, 1);   // Show on map

        assertNotNull(shown.get(0));
        assertEquals("OT1", shown.get(0).name);
    }

    @Test
    public void catalogTextMenuInSelectModeSelectsAll() throws Exception {
        Catalogs catalogs = Catalogs.getInstance();
        catalogs.setCurrentCatalogName("Control");
        assertTrue(catalogs.addToCatalog("CP7", "", "", Coordinate.WGS84Coordinate(52.1, 15.2, 30.0)));
        assertTrue(catalogs.addToCatalog("CP8", "", "", Coordinate.WGS84Coordinate(52.2, 15.3, 31.0)));
        catalogs.setCatalogViewAs(true);   // points as text
        // Select mode is set before the screen is built so the adapter sees it when it builds the
        // menu.
        catalogs._isInSelectMode = true;

        CatalogPointsActivity2 screen = Robolectric.buildActivity(CatalogPointsActivity2.class).setup().get();
        CatalogExpandableListAdapter2 adapter = (CatalogExpandableListAdapter2) screen._listAdapter;
        View button = new View(screen);
        // In the text adapter the tag carries the catalog's index in enumerateCatalogNames, not
        // its name.
        button.setTag(catalogs.enumerateCatalogNames().indexOf("Control"));
        adapter._catalog_click_listener.onClick(button);
        // The text-mode menu is a platform AlertDialog, not the androidx one the list mode uses.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 7, 7);   // Select All

        // Every point of the current catalog, CP7 and CP8 here, must now be selected.
        for (CatalogPoint p : catalogs.getCatalogPoints())
            assertTrue(p.name, p.isSelected());
    }

    @Test
    public void catalogTextMenuShowOnMapShowsTheChosenCatalog() throws Exception {
        Catalogs catalogs = Catalogs.getInstance();
        catalogs.setCurrentCatalogName("Control");
        assertTrue(catalogs.addToCatalog("CP7", "", "", Coordinate.WGS84Coordinate(52.1, 15.2, 30.0)));
        catalogs.setCatalogViewAs(true);   // points as text

        CatalogPointsActivity2 screen = Robolectric.buildActivity(CatalogPointsActivity2.class).setup().get();
        CatalogExpandableListAdapter2 adapter = (CatalogExpandableListAdapter2) screen._listAdapter;
        List<CatalogPoint> shown = new ArrayList<>();
        adapter._showOnMapInterface = shown::add;
        View button = new View(screen);
        button.setTag(catalogs.enumerateCatalogNames().indexOf("Control"));
        adapter._catalog_click_listener.onClick(button);
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 2, 2);   // Show on map

        // Exactly one point, the single one in Control, must reach the map callback.
        assertEquals(1, shown.size());
        assertEquals("CP7", shown.get(0).name);
    }

    @Test
    public void catalogListReopensAfterClosing() throws Exception {
        Catalogs catalogs = Catalogs.getInstance();
        catalogs.setCurrentCatalogName("Control");
        assertTrue(catalogs.addToCatalog("CP7", "", "", Coordinate.WGS84Coordinate(52.1, 15.2, 30.0)));
        catalogs.setCatalogViewAs(false);   // points as a list

        CatalogPointsActivity2 screen = Robolectric.buildActivity(CatalogPointsActivity2.class).setup().get();
        ExpandableListView groups = screen.findViewById(R.id.listView1);
        // The screen expands the first group asynchronously, so this polls up to 100 times with a
        // 20 ms sleep and a looper idle each time, about two seconds at most.
        for (int i = 0; i < 100 && !groups.isGroupExpanded(0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(groups.isGroupExpanded(0));
        // Collapsing and expanding again checks that the group reopens after being closed.
        groups.collapseGroup(0);
        groups.expandGroup(0);
        assertTrue(groups.isGroupExpanded(0));
    }
}
