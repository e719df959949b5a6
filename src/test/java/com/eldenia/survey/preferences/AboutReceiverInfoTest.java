/*
 * Opens ReceiverInfoActivity on tab index 2, the one the About entry uses, and checks the licence
 * summary there. It then switches to the first tab and checks the model, serial, ID, firmware and
 * processor load that ReceiverStandIn reports. Clicking the load entry starts
 * ProcessorLoadActivity, whose first row must carry the same load number as the summary. setUp
 * starts the receiver before connecting it, and tearDown disconnects it and clears the app folder.
 */
package com.eldenia.survey.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.survey.ProcessorLoadActivity;
import com.eldenia.survey.R;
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

/** J5: About (JMT tab) and the receiver tab with the receiver stand-in connected, then its processor load. */
@RunWith(RobolectricTestRunner.class)
public class AboutReceiverInfoTest {
    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _receiver = new ReceiverStandIn();

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        _receiver.start(0);
        ConnectedReceiver.connect(_receiver);
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_receiver);
        FileFunctions._javadFolder = null;
    }

    /**
     * Reads a preference summary by key; String.valueOf turns a null summary into "null", so the
     * assertions compare text and a missing summary fails with a readable value.
     */
    static String summary(Fragment f, String key) {
        Preference p = ((PreferenceFragmentCompat) f).findPreference(key);
        return String.valueOf(p.getSummary());
    }

    @Test
    public void aboutShowsLicenceAndReceiverTabShowsModelSerialFirmwareAndLoad() throws Exception {
        // the home menu's About opens the info screen on its JMT tab
        Intent about = new Intent(RuntimeEnvironment.getApplication(), ReceiverInfoActivity.class).putExtra("SwitchToTab", 2);
        ReceiverInfoActivity activity = Robolectric.buildActivity(ReceiverInfoActivity.class, about).setup().get();
        // Idling the main looper runs the fragment transactions posted during setup before the
        // tab1 container is read.
        shadowOf(Looper.getMainLooper()).idle();
        // tab1 holds whichever page is current, so it is looked up again after each tab switch.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.tab1);
        assertTrue(shown instanceof JMTInfoPreferenceFragment);
        assertEquals("UNREGISTERED", summary(shown, "Jmt.License"));

        // the tab strip's first tab, below the bar like the page under it
        View strip = ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget();
        View bar = activity.findViewById(R.id.toolbar);
        int[] stripAt = new int[2], barAt = new int[2];
        strip.getLocationInWindow(stripAt);
        bar.getLocationInWindow(barAt);
        // Compares window y positions, so the strip's top must be at or below the toolbar's bottom
        // edge.
        assertTrue(stripAt[1] >= barAt[1] + bar.getHeight());
        ((TabWidget) strip).getChildTabViewAt(0).performClick();
        // The tab click commits a new fragment, and idling lets it attach before tab1 is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        shown = activity.getSupportFragmentManager().findFragmentById(R.id.tab1);
        assertEquals("TRIUMPH1", summary(shown, "Receiver.Model"));
        assertEquals("00SI0001", summary(shown, "Receiver.SN"));
        assertEquals("SI0001", summary(shown, "Receiver.ID"));
        assertEquals("1.0 standin", summary(shown, "Receiver.Firmware"));
        String load = summary(shown, "Receiver.ProcessorLoad");
        // The load varies, so only its form is checked, a whole number followed by "%" such as
        // "12%"; the message argument shows the real summary on failure.
        assertTrue(load, load.matches("\\d+%"));

        Preference loadPref = ((PreferenceFragmentCompat) shown).findPreference("Receiver.ProcessorLoad");
        // Calls the preference's click listener directly, then reads the intent that the call
        // started.
        loadPref.getOnPreferenceClickListener().onPreferenceClick(loadPref);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProcessorLoadActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started intents, so the load screen is built from the
        // recorded one.
        ProcessorLoadActivity loadScreen = Robolectric.buildActivity(ProcessorLoadActivity.class, intent).setup().get();
        ListView list = loadScreen.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        // The first row must start with "LOAD," and the summary's number without its "%", so "12%"
        // requires the prefix "LOAD,12,".
        assertTrue(String.valueOf(list.getAdapter().getItem(0)), String.valueOf(list.getAdapter().getItem(0))
                .startsWith("LOAD," + load.replace("%", "") + ","));
        // Row 1 is the fixed NAV line from the receiver.
        assertEquals("NAV,16,8", list.getAdapter().getItem(1));
    }
}
