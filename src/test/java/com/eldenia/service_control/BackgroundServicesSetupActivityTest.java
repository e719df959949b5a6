package com.eldenia.service_control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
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

import java.util.function.BooleanSupplier;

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
        ReceiverModel.freeInstance();
        ReceiverInfo info = new ReceiverInfo();
        info.IPAddress = "127.0.0.1";
        info.NetworkPort = String.valueOf(_standIn.getPort());
        ReceiverModel.getInstance().connectToEthernet(info, null);
        waitFor(() -> ReceiverModel.getInstance().isWorking());
    }

    @After
    public void tearDown() {
        ReceiverModel.getInstance().disconnect(true);
        _standIn.stop();
        FileFunctions._javadFolder = null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fixedPositionIsSwitchedOnAndReplaced() {
        BackgroundServicesSetupActivity activity = Robolectric.buildActivity(BackgroundServicesSetupActivity.class).setup().get();
        CheckBox fixpos = activity.findViewById(R.id.chech_mock_location_provider_receiver);
        assertFalse(fixpos.isChecked());

        fixpos.performClick();
        assertEquals("fixpos", _standIn.get("/par/debug/poschange/mode"));

        String pos = "{W84,N55d45m00.000000s,E037d37m00.000000s,+150.0000}";
        ((EditText) activity.findViewById(R.id.edit_mock_location_provider_receiver)).setText(pos);
        activity.findViewById(R.id.buttonReplace).performClick();
        assertEquals(pos, _standIn.get("/par/debug/poschange/new/pos/geo"));
        assertEquals("Position Replaced OK", ShadowToast.getTextOfLatestToast());
    }
}
