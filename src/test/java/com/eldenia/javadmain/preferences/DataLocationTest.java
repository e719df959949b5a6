/*
 * Drives the data location screen when the stored settings point at a user folder that holds
 * javad/settings/UI.ini. Set-up writes that file, stores storage location 2 with the old path in
 * the "Settings" preferences, grants storage permissions and resets the cached data folder so it
 * is derived again from these settings; tear-down resets it again. One test types a new path,
 * applies, picks the move option and checks where the files, the preference and the data folder
 * end up. The other test cancels and checks that the data folder stays where it was.
 */
package com.eldenia.javadmain.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.storage.R;
import com.eldenia.storage.gui.DataLocationActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J3: the data location screen moves the data folder to a user path and keeps it otherwise. */
@RunWith(RobolectricTestRunner.class)
public class DataLocationTest {
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    File _old, _new;
    SharedPreferences _settings;

    @Before
    public void setUp() throws Exception {
        _old = _tmp.newFolder("old");
        _new = _tmp.newFolder("new");
        File ui = new File(_old, "javad/settings/UI.ini");
        ui.getParentFile().mkdirs();
        Files.writeString(ui.toPath(), "[UI]\nMenuAtStartup=1\n");
        Application app = RuntimeEnvironment.getApplication();
        _settings = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Storage location 2 with this path is what makes the screen open with the user-storage
        // button checked and the old path in the field. commit writes synchronously, so the
        // activity sees the values.
        _settings.edit().putInt("StorageLocation", 2).putString("UserStorageLocation", _old.getPath()).commit();
        // Grants both storage permissions in the shadow application, so the screen's permission
        // checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The data folder is cached statically; resetting it makes the next read derive it from
        // the preferences just stored, which gives old/javad in the cancel test.
        FileFunctions.resetJavadFolder();
    }

    @After
    public void tearDown() {
        FileFunctions.resetJavadFolder();
    }

    @Test
    public void dataIsMovedToTheTypedUserFolder() throws Exception {
        DataLocationActivity activity = Robolectric.buildActivity(DataLocationActivity.class).setup().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.radioUserStorage)).isChecked());
        EditText path = activity.findViewById(R.id.editUserDefined);
        assertEquals(_old.getPath(), path.getText().toString());

        path.setText(_new.getPath());
        activity.findViewById(R.id.buttonApply).performClick();
        // Apply opens a choice list, and item 1 of that list is the move option.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Move data to new location", choice.getListView().getAdapter().getItem(1).toString());
        choice.getListView().performItemClick(null, 1, 1);
        // Polls up to 100 times with 50 ms sleeps, about 5 s in all, and idles the main looper
        // each time so work posted by the move runs. It stops once the activity finishes.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        File moved = new File(_new, "javad");
        assertEquals("All data have successfully moved to '" + moved.getPath() + "'!", ShadowToast.getTextOfLatestToast());
        assertEquals("[UI]\nMenuAtStartup=1\n", Files.readString(new File(moved, "settings/UI.ini").toPath()));
        // The old javad folder is gone, so the data was moved rather than copied.
        assertFalse(new File(_old, "javad").exists());
        assertEquals(_new.getPath(), _settings.getString("UserStorageLocation", ""));
        // The cached data folder now follows the new path: new/javad.
        assertEquals(moved, FileFunctions.getJavadFolder());
    }

    @Test
    public void cancelKeepsTheDataFolder() {
        DataLocationActivity activity = Robolectric.buildActivity(DataLocationActivity.class).setup().get();
        // Cancel finishes the screen without moving anything, so the data folder is still
        // old/javad.
        activity.findViewById(R.id.buttonCancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(new File(_old, "javad"), FileFunctions.getJavadFolder());
    }
}
