/*
 * Tests BackgroundServicesSetupActivity against a connected ReceiverStandIn. The fixed-position
 * box and the Replace button write receiver parameters and report by toast. The tab strip switches
 * which service page is visible. The NTRIP/NetHub log box is saved to that service's settings
 * file. Each test builds a fresh activity; setUp connects the receiver and points the shared data
 * folder at a temporary folder, and tearDown undoes both.
 */
package com.eldenia.service_control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** J117: the fixed position (fixpos) service is switched on in the receiver and its position replaced. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesSetupActivityTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _standIn;

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        _standIn = new ReceiverStandIn();
        _standIn.start(0);
        ConnectedReceiver.connect(_standIn);
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_standIn);
        FileFunctions._javadFolder = null;
    }

    @Test
    public void fixedPositionIsSwitchedOnAndReplaced() {
        BackgroundServicesSetupActivity activity = Robolectric.buildActivity(BackgroundServicesSetupActivity.class).setup().get();
        CheckBox fixpos = activity.findViewById(R.id.chech_mock_location_provider_receiver);
        // The box is unticked at the start, so one click switches it on.
        assertFalse(fixpos.isChecked());

        fixpos.performClick();
        // A tick writes fixpos to the receiver's mode parameter, which is read back here without
        // any wait.
        assertEquals("fixpos", _standIn.get("/par/debug/poschange/mode"));

        // A WGS84 position in degrees, minutes and seconds with a height, expected to reach the
        // receiver unchanged.
        String pos = "{W84,N55d45m00.000000s,E037d37m00.000000s,+150.0000}";
        ((EditText) activity.findViewById(R.id.edit_mock_location_provider_receiver)).setText(pos);
        activity.findViewById(R.id.buttonReplace).performClick();
        assertEquals(pos, _standIn.get("/par/debug/poschange/new/pos/geo"));
        assertEquals("Position Replaced OK", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edit_mock_location_provider_receiver)).setText("47.37 8.54 oops");
        activity.findViewById(R.id.buttonReplace).performClick();
        // Text that is not a valid position gives the error toast and leaves the last accepted
        // position in the receiver.
        assertEquals("Error in Position Replaced", ShadowToast.getTextOfLatestToast());
        assertEquals(pos, _standIn.get("/par/debug/poschange/new/pos/geo"));
    }

    /** The tab strip holds the services' tabs and picking one shows its page alone. */
    @Test
    public void tabsSwitchThePages() {
        BackgroundServicesSetupActivity activity = Robolectric.buildActivity(BackgroundServicesSetupActivity.class).setup().get();
        TabWidget strip = ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget();
        View justinLink = activity.findViewById(R.id.tab2), mockLocation = activity.findViewById(R.id.tab6);

        // The last tab shows page tab6 and hides tab2, and the first tab does the reverse, so only
        // the chosen page is visible.
        strip.getChildTabViewAt(strip.getTabCount() - 1).performClick();
        assertEquals(View.VISIBLE, mockLocation.getVisibility());
        assertEquals(View.GONE, justinLink.getVisibility());

        strip.getChildTabViewAt(0).performClick();
        assertEquals(View.VISIBLE, justinLink.getVisibility());
        assertEquals(View.GONE, mockLocation.getVisibility());
    }

    /** Ticking the NTRIP/NetHub log box stores the choice in the NTRIP/NetHub settings. */
    @Test
    public void ntripNethubLogChoiceIsSaved() throws Exception {
        BackgroundServicesSetupActivity activity = Robolectric.buildActivity(BackgroundServicesSetupActivity.class).setup().get();
        CheckBox log = activity.findViewById(R.id.chech_ntripnethub_server_log);

        log.performClick();
        // Each click rewrites the settings file, so reading it right after the first click shows
        // on and after the second shows off.
        assertTrue(Files.readString(BackgroundServicesIni.getNtripNethubSettingsFile().toPath()).contains("NtripLog=on"));

        log.performClick();
        assertTrue(Files.readString(BackgroundServicesIni.getNtripNethubSettingsFile().toPath()).contains("NtripLog=off"));
    }
}
