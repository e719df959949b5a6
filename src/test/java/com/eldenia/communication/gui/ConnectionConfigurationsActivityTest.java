/*
 * Robolectric tests of the saved-connection screen. Two configurations are saved through the
 * ConfigurationManager singleton into a temporary folder, and a pause/resume cycle makes the list
 * show them. A rename then goes through ConnectionConfigurationRenameActivity, built from the
 * intent the list recorded. A delete goes through a confirmation dialog. Both are checked against
 * the ".configuration" files on disk and the list contents. A rename onto a name that already
 * exists must leave the original file in place. A third test checks that a Wi-Fi SSID containing a
 * percent sign reaches the text of ConnectionBluetoothActivity's Wi-Fi network dialog unchanged.
 */
package com.eldenia.communication.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.ConnectionConfiguration;
import com.eldenia.communication.R;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J31: saved connection configurations renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionConfigurationsActivityTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Points the file root at this test's temporary folder, so every configuration saved below
        // is written there.
        FileFunctions._javadFolder = _folder.getRoot();
        // Drops any ConfigurationManager singleton left by an earlier test, so the next
        // getInstance builds one for this test's folder.
        ConfigurationManager.freeInstance();
    }

    @After
    public void tearDown() {
        // Clears the folder override so nothing after this test resolves paths into a folder the
        // rule removes.
        FileFunctions._javadFolder = null;
    }

    /**
     * Builds a complete ethernet configuration in which only the name varies and saves it through
     * the manager; the asserts below show it lands as "<name>.configuration" in the configuration
     * folder.
     */
    void save(ConnectionConfigurationsActivity activity, String name) {
        ConnectionConfiguration c = new ConnectionConfiguration();
        c.name = name;
        c.connectionType = ConnectionConfiguration.ConnectionType.ETHERNET;
        c.ip_address = "127.0.0.1";
        c.port = "8002";
        ConfigurationManager.getInstance(activity).saveConfiguration(c);
    }

    @Test
    public void renamesAndDeletesASavedConfiguration() {
        // The activity is set up before any configuration exists, so the pause/resume cycle below
        // is what makes it list the two saved ones; the count of 2 confirms that.
        ActivityController<ConnectionConfigurationsActivity> controller = Robolectric.buildActivity(ConnectionConfigurationsActivity.class).setup();
        save(controller.get(), "Rover");
        save(controller.get(), "Base");
        controller.pause().resume();
        ConnectionConfigurationsActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.listView1);
        assertEquals(2, list.getCount());

        // rename "Rover" to "Rover 2"
        shadowOf(list).performItemClick(0);
        // With the first row selected, Edit starts the rename screen, and its intent carries the
        // selected name under "ConfigurationName".
        activity.findViewById(R.id.buttonEditConfiguration).performClick();
        Intent rename = shadowOf(activity).getNextStartedActivity();
        assertEquals("Rover", rename.getStringExtra("ConfigurationName"));
        // Robolectric only records started activities, so the rename screen is built here from the
        // captured intent.
        ConnectionConfigurationRenameActivity renameActivity = Robolectric.buildActivity(ConnectionConfigurationRenameActivity.class, rename).setup().get();
        ((EditText) renameActivity.findViewById(R.id.editSettingsName)).setText("Rover 2");
        renameActivity.findViewById(R.id.buttonRename).performClick();
        File folder = FileFunctions.getConfigurationFolder();
        // A rename moves the file: the new name must exist and the old name must be gone.
        assertTrue(new File(folder, "Rover 2.configuration").exists());
        assertFalse(new File(folder, "Rover.configuration").exists());

        // delete "Base"
        controller.pause().resume();
        // A second pause/resume refreshes the list after the rename, and the position of "Base" is
        // looked up rather than assumed.
        list = activity.findViewById(R.id.listView1);
        int base = list.getItemAtPosition(0).equals("Base") ? 0 : 1;
        shadowOf(list).performItemClick(base);
        activity.findViewById(R.id.buttonDeleteConfiguration).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work queued on the main thread by the positive button finish before the file and
        // list are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(folder, "Base.configuration").exists());
        // The same ListView now holds one item without another pause/resume, so the screen
        // refreshes its list itself after a delete.
        assertEquals(1, list.getCount());
        assertEquals("Rover 2", list.getItemAtPosition(0));
    }

    @Test
    public void renameOntoAnExistingNameIsRefused() {
        ActivityController<ConnectionConfigurationsActivity> controller = Robolectric.buildActivity(ConnectionConfigurationsActivity.class).setup();
        save(controller.get(), "Rover");
        save(controller.get(), "Base");
        // Here the rename screen gets a hand-built intent carrying only the name; the list
        // activity serves only as a context for saving.
        Intent rename = new Intent().putExtra("ConfigurationName", "Rover");
        ConnectionConfigurationRenameActivity renameActivity = Robolectric.buildActivity(ConnectionConfigurationRenameActivity.class, rename).setup().get();
        ((EditText) renameActivity.findViewById(R.id.editSettingsName)).setText("Base");
        renameActivity.findViewById(R.id.buttonRename).performClick();
        // "Base" already exists, so the rename is refused and "Rover.configuration" must still be
        // there.
        assertTrue(new File(FileFunctions.getConfigurationFolder(), "Rover.configuration").exists());
    }

    @Test
    public void wiFiNetworkSwitchNamesAnApWithAPercentSign() {
        // Makes a bare WifiInfo whose SSID can then be set through its shadow.
        WifiInfo info = Shadow.newInstanceOf(WifiInfo.class);
        shadowOf(info).setSSID("Cafe 100%");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // After this, getConnectionInfo on the app's WifiManager returns the SSID that contains
        // "%".
        shadowOf(wifi).setConnectionInfo(info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionBluetoothActivity.class)
                .putExtra("BluetoothDevice", "00:18:D7:00:00:01");
        ConnectionBluetoothActivity activity = Robolectric.buildActivity(ConnectionBluetoothActivity.class, intent).setup().get();
        activity.findViewById(R.id.buttonWiFiNetwork).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        String shown = message.getText().toString();
        // The "%" must arrive as plain text in the message; passing "shown" as the assertion
        // message prints the actual dialog text on failure.
        assertTrue(shown, shown.contains("AP Cafe 100% will be used"));
    }
}
