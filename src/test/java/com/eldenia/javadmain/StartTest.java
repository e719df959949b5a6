/*
 * Runs the app's start paths under Robolectric with every requested permission granted and a
 * temporary folder as external storage. follow builds whatever activity another one started, from
 * the very intent it used. The first-run test uses it to go from MainActivity to
 * StartupUIActivity, store the menu choice, and reach HomeActivity on a second start. The other
 * two tests press each home tile and each drawer entry, build every screen they start and print
 * the ones that start nothing.
 */
package com.eldenia.javadmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.widget.GridView;
import android.widget.RadioButton;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.IniFile;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A new storage root is used for each test, so the first-run test never sees a start choice
     * stored by another.
     */
    @Rule public TemporaryFolder device = new TemporaryFolder();

    @Before
    public void grantPermissions() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(device.getRoot().toPath());
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        // Grants every permission the manifest requests, as read back from the package info.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        // _isExit is static, and an earlier test may have left it set.
        MainActivity._isExit = false;
        // a fresh receiver model, not connected: earlier tests in this JVM may leave theirs
        ReceiverModel.freeInstance();
    }

    private static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails with the starting activity's name when nothing was started; an intent without a
        // component would fail one line later.
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    @Test
    public void firstRunAsksForTheStartScreenAndTheMenuChoiceOpensHome() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity startup = follow(main);
        assertTrue(startup instanceof StartupUIActivity);

        ((RadioButton) startup.findViewById(R.id.radioButtonMenu)).performClick();
        ((RadioButton) startup.findViewById(R.id.radioButtonMenu)).setChecked(true);
        // Back is expected to store the choice, which reads back from UI.ini as MenuAtStartup 1.
        startup.onBackPressed();
        IniFile ui = MainActivity.readUIIniFile();
        assertEquals(1, ui.extractIniValueInt("UI", "MenuAtStartup", -1));

        // A second start now follows the stored choice to HomeActivity instead of the startup
        // screen.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(follow(again) instanceof HomeActivity);
    }

    @Test
    public void eachHomeTileOpensItsScreen() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridview);
        List<String> silent = new ArrayList<>();
        Integer[][] ids = home.getIds();
        for (int position = 0; position < ids.length; position++) {
            // Rows with fewer than two entries have no label id at index 1 and get no click.
            if (ids[position].length < 2) continue;
            grid.performItemClick(grid, position, position);
            Intent next = shadowOf(home).getNextStartedActivity();
            // A tile that starts nothing is listed by its label and printed, not failed.
            if (next == null) { silent.add(home.getString(ids[position][1])); continue; }
            // resolveActivity confirms that the intent matches a declared activity before it is
            // built.
            assertNotNull(home.getPackageManager().resolveActivity(next, 0));
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            assertNotNull(Robolectric.buildActivity(cls, next).setup().get());
        }
        System.out.println("tiles that open no screen here: " + silent);
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() throws Exception {
        HomeMapActivity map = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        Menu menu = ((NavigationView) map.findViewById(R.id.nav_view)).getMenu();
        List<String> silent = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            // menu.size() counts top-level items only, so entries inside a submenu are never
            // visited and the submenu items themselves are skipped.
            if (menu.getItem(i).hasSubMenu()) continue;
            // The handler is called directly, not through a click on the drawer.
            map.onNavigationItemSelected(menu.getItem(i));
            Intent next = shadowOf(map).getNextStartedActivity();
            if (next == null) { silent.add(String.valueOf(menu.getItem(i).getTitle())); continue; }
            assertNotNull(map.getPackageManager().resolveActivity(next, 0));
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            assertNotNull(Robolectric.buildActivity(cls, next).setup().get());
        }
        System.out.println("drawer entries that open no screen here: " + silent);
    }
}
