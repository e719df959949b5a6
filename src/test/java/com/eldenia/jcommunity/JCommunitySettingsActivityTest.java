package com.eldenia.jcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.eldenia.standin.JCommunityStandIn;
import com.eldenia.storage.gui.SurveyPointsActivityTest;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;

/** J39: the device, user and group typed in the settings are registered with the community web API; the devices screen lists the device. */
@RunWith(RobolectricTestRunner.class)
public class JCommunitySettingsActivityTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    JCommunityStandIn _standIn = new JCommunityStandIn();

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        // Clears the cached settings so they are read again from this test's folder.
        JCommunitySettings._instance = null;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "SI-HW-1");
        new IniFile().saveIniFile(new File(FileFunctions.getSettingsFolder(), "Servers.ini"),
                "[hosts]\n172.25.0.20=http://127.0.0.1:" + _standIn.start(0) + "\n\n");
    }

    @After
    public void tearDown() {
        _standIn.stop();
        FileFunctions._javadFolder = null;
    }

    @Test
    public void registersTheDeviceAndFindsItByItsGroup() throws Exception {
        JCommunitySettingsActivity activity = Robolectric.buildActivity(JCommunitySettingsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editDeviceName)).setText("Rover 1");
        ((EditText) activity.findViewById(R.id.editUserName)).setText("Ann");
        ((EditText) activity.findViewById(R.id.editUserLogin)).setText("ann");
        ((EditText) activity.findViewById(R.id.editGroupName)).setText("Crew");
        ((EditText) activity.findViewById(R.id.editGroupLogin)).setText("crew");
        MenuItem home = new RoboMenuItem(android.R.id.home);
        // The records are checked right after this call with no wait, so the test relies on
        // leaving through the home item sending the typed values during it.
        activity.onOptionsItemSelected(home);

        // The organisation is keyed by the group login, the user by its login with the group login
        // as Organizationid, and the device by its Android ID.
        assertEquals("Crew", _standIn._organizations.get("crew").get("Name"));
        assertEquals("crew", _standIn._users.get("ann").get("Organizationid"));
        assertEquals("Rover 1", _standIn._devices.get("SI-HW-1").get("Name"));

        // Sends latitude 55.5, longitude 37.5 and height 150; reading the list back then gives one
        // device, "Rover 1", at latitude 55.5.
        assertTrue(JCommunityServer.getInstance().updatePosition(JCommunitySettings.getInstance(), 55.5, 37.5, 150));
        ArrayList<JCommunityDevice> devices = JCommunityServer.getInstance().getDeviceList(null);
        assertEquals(1, devices.size());
        assertEquals("Rover 1", devices.get(0).name);
        assertEquals(55.5, devices.get(0).coordinate.lat(), 1e-9);

        // the JCommunity devices screen opens with its menu and lists the device
        JCommunityDevicesActivity screen = Robolectric.buildActivity(JCommunityDevicesActivity.class).setup().get();
        // A helper shared with another test returns the list once it has loaded.
        ListView rows = SurveyPointsActivityTest.loadedList(screen);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Rover 1", ((TextView) row.findViewById(R.id.textFileName)).getText().toString());
        // The screen's toolbar menu is inflated and its sort item is enabled.
        assertTrue(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_sort).isEnabled());
    }

    @Test
    public void startingThePositionSenderAgainKeepsTheRunningOne() {
        JCommunityServer server = JCommunityServer.getInstance();
        server.doSendPosition();
        Thread sender = server._thread;
        server.doSendPosition(); // as the home screen does after the settings screen started it
        // The same thread object means the second call did not replace the running sender.
        assertSame(sender, server._thread);
        // Stops the sender so no thread is left running after the test.
        server.cancel();
    }
}
