/*
 * Robolectric tests that start FileChooserActivity with an Intent naming the allowed extensions
 * and a JUnit temporary folder as the start folder, then read the list adapter and the activity's
 * result. The open test installs a completion callback through the static setCompletion before the
 * activity is built, clicks a listed file, and checks both the result intent and the callback. The
 * save test adds the save extras, presses the dialog button, and checks the returned name and
 * sharing flag.
 */
package com.velbevel.android.simplefilechooser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.velbevel.android.simplefilechooser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The shared file chooser: extension filter, open result with completion, and save name with extension. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest {
    /**
     * JUnit creates a new empty root for each test and deletes it afterwards, so the list shows
     * only what the test itself creates.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    Intent chooser(String... extensions) {
        Intent intent = new Intent();
        // The extra needs an ArrayList, so the varargs are copied into one.
        intent.putStringArrayListExtra("EXTENSIONS", new ArrayList<String>(Arrays.asList(extensions)));
        intent.putExtra("InitialFolder", _folder.getRoot().getAbsolutePath());
        return intent;
    }

    @Test
    public void opensAFilteredFileAndRunsTheCompletion() throws Exception {
        _folder.newFolder("sub");
        _folder.newFile("points.txt");
        _folder.newFile("drawing.dxf");
        final String[] chosen = new String[1];
        FileChooserActivity.setCompletion(new FileChooserActivity.ChooserRunnable() {
            public void chooseFile(String fileChosen) {
                chosen[0] = fileChosen;
            }
        });
        // setup() runs the activity through create, start and resume, so the adapter is already
        // filled when the assertions run.
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class, chooser(".txt")).setup().get();

        // ".." first, then folders, then the files that pass the filter
        assertEquals(3, activity.fileArrayListAdapter.getCount());
        // Position 0 is "..". drawing.dxf fails the ".txt" filter, so the count is 3.
        assertEquals("sub", activity.fileArrayListAdapter.getItem(1).getName());
        assertEquals("points.txt", activity.fileArrayListAdapter.getItem(2).getName());

        // Position 2 is points.txt; the row view is not used here, so null is passed.
        activity.onListItemClick(activity.getListView(), null, 2, 2);
        String path = new File(_folder.getRoot(), "points.txt").getAbsolutePath();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("FILE_SELECTED"));
        // The callback gets the same absolute path as FILE_SELECTED.
        assertEquals(path, chosen[0]);
    }

    @Test
    public void saveAddsTheExtensionAndNoSharingWhenSharingIsOff() {
        // With two extensions, the expected name "job1.txt" shows that the first one, ".txt", is
        // appended.
        Intent intent = chooser(".txt", ".csv");
        intent.putExtra("SaveDialog", true);
        intent.putExtra("PreferredFileName", "job1");
        intent.putExtra("FileSharing", false);
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();

        assertEquals("job1", ((EditText) activity.findViewById(R.id.editText1)).getText().toString());
        ((Button) activity.findViewById(R.id.dialog_button)).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(new File(_folder.getRoot(), "job1.txt").getAbsolutePath(), result.getStringExtra("FILE_SELECTED"));
        // The default is true, so reading false proves the extra was written as false.
        assertFalse(result.getBooleanExtra("FILE_SHARING", true));
    }
}
