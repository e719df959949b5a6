/*
 * Checks that ticking the mock GPS box in BackgroundServicesSetupActivity feeds the receiver's
 * position into Android's GPS provider, and that unticking it stops the feed. It also checks that
 * the threads screen reached from the options menu shows the receiver thread and a title bar with
 * an Up icon. Before each test the receiver is given a position, connected and asked for
 * status-bar messages. A shadow location manager turns test-provider locations into last known
 * ones so the test can read them back.
 */
package com.eldenia.service_control;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverWorkThread;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** J117: the mock GPS service feeds the receiver's position to Android's GPS provider; the threads screen shows the receiver thread. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MockLocationServiceTest.ShadowGpsTestProvider.class)
public class MockLocationServiceTest {
    /** Robolectric's location manager leaves test providers out: a test provider's location becomes its last known one, as on a device. */
    @Implements(LocationManager.class)
    public static class ShadowGpsTestProvider extends ShadowLocationManager {
        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            setLastKnownLocation(provider, location);
        }
    }

    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _receiver = new ReceiverStandIn();

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        _receiver.start(0);
        // Latitude 55.75, longitude 37.62 and height 150.0 are the values the GPS provider must
        // report.
        _receiver.setPosition(55.75, 37.62, 150.0, 4);
        ConnectedReceiver.connect(_receiver);
        // the status bar's messages, as the home screen enables them
        assertTrue(ReceiverModel.getInstance().enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.WGS84, false, false));
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_receiver);
        FileFunctions._javadFolder = null;
    }

    @Test
    public void mockGpsPublishesTheReceiverPositionUntilSwitchedOff() throws Exception {
        BackgroundServicesSetupActivity activity = Robolectric.buildActivity(BackgroundServicesSetupActivity.class).setup().get();
        CheckBox mock = activity.findViewById(R.id.chech_mock_location_provider_on);
        assertFalse(mock.isChecked());
        mock.performClick();
        assertTrue(mock.isChecked());

        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Positions arrive asynchronously from the receiver, so the test waits until one has
        // reached the provider.
        waitFor(() -> lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null, 10);
        Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        assertNotNull(fix);
        assertEquals(55.75, fix.getLatitude(), 1e-9);
        assertEquals(37.62, fix.getLongitude(), 1e-9);
        assertEquals(150.0, fix.getAltitude(), 1e-6);

        // the threads screen of the options menu shows the receiver thread running
        shadowOf(activity).clickMenuItem(R.id.action_threads);
        // The menu starts ThreadsActivity for a result. Robolectric does not launch it, so its
        // intent is taken and the activity is built by hand.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ThreadsActivity threads = Robolectric.buildActivity(ThreadsActivity.class, intent).setup().get();
        assertTrue(((CheckBox) threads.findViewById(R.id.checkBoxReceiverThread)).isChecked());
        threads.finish();

        // switched off: no more positions reach the provider
        mock.performClick();
        assertFalse(mock.isChecked());
        // Switching off drops the model's location manager.
        assertNull(ReceiverModel.getInstance().getLocationManager());
        // The last location is cleared and the test waits 2 s. A position still being fed would
        // set it again, so null shows the feed has stopped.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Thread.sleep(2000);
        assertNull(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    /** The threads screen sets its layout after the base screen is created; its title bar with the Up button is in that layout. */
    @Test
    public void threadsScreenShowsItsTitleBar() {
        BackgroundServicesSetupActivity activity = Robolectric.buildActivity(BackgroundServicesSetupActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_threads);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ThreadsActivity threads = Robolectric.buildActivity(ThreadsActivity.class, intent).setup().get();
        // A toolbar that is shown and has a navigation icon means the layout with the Up button
        // took effect.
        Toolbar bar = threads.findViewById(R.id.toolbar);
        assertNotNull(bar);
        assertTrue(bar.isShown());
        assertNotNull(bar.getNavigationIcon());
        threads.finish();
    }
}
