package com.eldenia.update.reset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.Preference;

import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.filedialogs.FileDialog2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** J116: receiver settings saved to a .tcl file from the receiver and restored from it. */
@RunWith(RobolectricTestRunner.class)
public class ResetSettingsTest {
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
    public void savesReceiverSettingsAndRestoresThem() throws Exception {
        _standIn.set("/par/pos/elm", "12");
        ResetActivity activity = Robolectric.buildActivity(ResetActivity.class).setup().get();
        ResetFragment fragment = (ResetFragment) activity.getSupportFragmentManager().findFragmentByTag("root");

        Preference save = fragment.findPreference("Reset.SaveSettings");
        save.getOnPreferenceClickListener().onPreferenceClick(save);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileDialog2.class.getName(), chooser.getComponent().getClassName());
        assertEquals("SI0001.tcl", chooser.getStringExtra("filename.txt"));

        File tcl = new File(_folder.getRoot(), "SI0001.tcl");
        fragment.onActivityResult(fragment.REQUEST_SAVE, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_PATH", tcl.getPath()));
        waitFor(() -> fragment._progressDialog == null);
        String saved = new String(Files.readAllBytes(tcl.toPath()));
        assertTrue(saved, saved.contains("set expected_board \"SIB1\""));
        assertTrue(saved, saved.contains("%node% set,/par/pos/elm,12\n"));

        _standIn.set("/par/pos/elm", "7");
        fragment.onActivityResult(fragment.REQUEST_LOAD, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_PATH", tcl.getPath()));
        waitFor(() -> fragment._progressDialog == null);
        assertEquals("12", _standIn.get("/par/pos/elm"));
        assertEquals("", fragment._saveError);
    }

    @Test
    public void aFileOfAnotherBoardIsNotApplied() throws Exception {
        File tcl = _folder.newFile("other.tcl");
        Files.write(tcl.toPath(), "set expected_board \"OTHER\"\n%node% set,/par/pos/elm,3\n".getBytes());
        ResetActivity activity = Robolectric.buildActivity(ResetActivity.class).setup().get();
        ResetFragment fragment = (ResetFragment) activity.getSupportFragmentManager().findFragmentByTag("root");

        assertEquals("The file is for different board (OTHER)!", fragment.restoreReceiverSettingsinThread(tcl));
        assertEquals("5", _standIn.get("/par/pos/elm"));
    }
}
