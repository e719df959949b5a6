/*
 * Tests saving receiver parameters to a .tcl file and loading them back through ResetFragment,
 * with a ReceiverStandIn as the receiver. Save and load both go through onActivityResult, with
 * REQUEST_SAVE or REQUEST_LOAD and a RESULT_PATH, and run in a worker. The tests wait for them by
 * polling until _progressDialog is null. The file's expected_board line ties it to one board, and
 * a file for another board is refused, leaving the parameter unchanged. The last test destroys the
 * activity while a save is still in progress.
 */
package com.eldenia.update.reset;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.Preference;

import com.eldenia.standin.ConnectedReceiver;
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
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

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
        ConnectedReceiver.connect(_standIn);
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_standIn);
        FileFunctions._javadFolder = null;
    }

    @Test
    public void savesReceiverSettingsAndRestoresThem() throws Exception {
        // 12 differs from the receiver's own value of 5 seen in the other-board test, so the saved
        // line shows that the current value was read.
        _standIn.set("/par/pos/elm", "12");
        ResetActivity activity = Robolectric.buildActivity(ResetActivity.class).setup().get();
        ResetFragment fragment = (ResetFragment) activity.getSupportFragmentManager().findFragmentByTag("root");

        Preference save = fragment.findPreference("Reset.SaveSettings");
        save.getOnPreferenceClickListener().onPreferenceClick(save);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileDialog2.class.getName(), chooser.getComponent().getClassName());
        // The proposed file name is the receiver's id, SI0001, with the .tcl extension.
        assertEquals("SI0001.tcl", chooser.getStringExtra("filename.txt"));

        File tcl = new File(_folder.getRoot(), "SI0001.tcl");
        // The file dialog is skipped, and its result, carrying the path to write, is passed
        // straight to the fragment.
        fragment.onActivityResult(fragment.REQUEST_SAVE, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_PATH", tcl.getPath()));
        waitFor(() -> fragment._progressDialog == null, 10);
        String saved = new String(Files.readAllBytes(tcl.toPath()));
        // Each parameter is written as a "%node% set,path,value" line, after the board line that a
        // restore checks.
        assertTrue(saved, saved.contains("set expected_board \"SIB1\""));
        assertTrue(saved, saved.contains("%node% set,/par/pos/elm,12\n"));

        // Changed to 7 so that only a successful restore from the file can set it back to 12.
        _standIn.set("/par/pos/elm", "7");
        fragment.onActivityResult(fragment.REQUEST_LOAD, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_PATH", tcl.getPath()));
        waitFor(() -> fragment._progressDialog == null, 10);
        assertEquals("12", _standIn.get("/par/pos/elm"));
        // An empty _saveError means success. Null means the worker has not finished yet, which the
        // last test waits on.
        assertEquals("", fragment._saveError);
    }

    @Test
    public void aFileOfAnotherBoardIsNotApplied() throws Exception {
        File tcl = _folder.newFile("other.tcl");
        Files.write(tcl.toPath(), "set expected_board \"OTHER\"\n%node% set,/par/pos/elm,3\n".getBytes());
        ResetActivity activity = Robolectric.buildActivity(ResetActivity.class).setup().get();
        ResetFragment fragment = (ResetFragment) activity.getSupportFragmentManager().findFragmentByTag("root");

        // Called directly, so it returns the message at once; the message names the board found in
        // the file.
        assertEquals("The file is for different board (OTHER)!", fragment.restoreReceiverSettingsinThread(tcl));
        // 5 is the receiver's own value, so the 3 in the file was not applied.
        assertEquals("5", _standIn.get("/par/pos/elm"));
    }

    @Test
    public void leavingTheScreenWhileSettingsAreSavedDoesNotCrash() throws Exception {
        ActivityController<ResetActivity> controller = Robolectric.buildActivity(ResetActivity.class).setup();
        ResetFragment fragment = (ResetFragment) controller.get().getSupportFragmentManager().findFragmentByTag("root");
        fragment.onActivityResult(fragment.REQUEST_SAVE, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_PATH", new File(_folder.getRoot(), "SI0001.tcl").getPath()));
        controller.get().onBackPressed();
        // The activity goes through pause, stop and destroy while the save worker is still
        // running.
        controller.pause().stop().destroy();
        // Becomes non-null once the worker has finished, whether or not the save succeeded.
        waitFor(() -> fragment._saveError != null, 10);
        Thread.sleep(200); // the worker posts its result just after setting it
        // Runs the main looper's queued tasks, including the result the worker posted, against the
        // destroyed screen; the test passes if nothing throws here.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
