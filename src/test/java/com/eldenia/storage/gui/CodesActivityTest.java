/*
 * Robolectric tests for the feature-code list and the single-code editor. They cover adding a code
 * with a field, exporting codes as text, JustinLink XML and Carlson FCL and importing them back, a
 * DBF import that reports errors, keeping an added field over a pause, and the count shown by
 * delete-all. Formats are picked by position in list dialogs. The file path is handed in as a
 * FILE_SELECTED result extra for export and through FileChooserActivity._completion for import.
 * Completion shows up as a toast, so the tests poll the main looper for it before they read files
 * or the database.
 */
package com.eldenia.storage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.TestJob;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CodesActivityTest {
    @Rule public TestJob _tmp = new TestJob("Site");

    @Test
    public void codeWithFieldIsAddedAndExportedAsText() throws Exception {
        CodesActivity codes = Robolectric.buildActivity(CodesActivity.class).setup().get();
        shadowOf(codes).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(codes).getNextStartedActivityForResult().intent;
        // The editor is built from the intent that CodesActivity started for a result, so it opens
        // in add mode exactly as the menu launched it.
        CodeActivity c = Robolectric.buildActivity(CodeActivity.class, add).setup().get();
        ((EditText) c.findViewById(R.id.editCodeName)).setText("TREE");
        ((EditText) c.findViewById(R.id.editCodeNumber)).setText("7");
        ((EditText) c.findViewById(R.id.editCodeComment)).setText("Oak");
        ((EditText) c.findViewById(R.id.editFeatureName)).setText("Height");
        ((EditText) c.findViewById(R.id.editMaxLength)).setText("20");
        ((Button) c.findViewById(R.id.buttonAddField)).performClick();
        ((Button) c.findViewById(R.id.buttonApply)).performClick();
        assertTrue(c.isFinishing());
        // findCode reads back from JobDB, so this checks the stored code and not just the editor's
        // state.
        assertEquals("Height", JobDB.getInstance().findCode("TREE").features.get(0).name);

        shadowOf(codes).clickMenuItem(R.id.action_export);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 4 of the export dialog is the text export that writes codes.txt; the null view
        // passed here is handed on to the dialog's item listener.
        dialog.getListView().performItemClick(null, 4, 4);
        Intent chooser = shadowOf(codes).getNextStartedActivityForResult().intent;
        File out = new File(_tmp.getRoot(), "codes.txt");
        // The chooser's reply carries the target path under FILE_SELECTED, and the export writes
        // to that path.
        shadowOf(codes).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("FILE_SELECTED", out.getAbsolutePath()));
        // Polls up to 100 times, 20 ms each, until a toast signals that the export is done;
        // reading the file before that could find it missing or incomplete.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = new String(Files.readAllBytes(out.toPath()));
        // The expected line starts with number, name, comment and field name taken from the values
        // typed above, 7,TREE,Oak,Height(; what follows the parenthesis is not checked. The file
        // text doubles as the failure message.
        assertTrue(text, text.startsWith("7,TREE,Oak,Height("));
    }

    /**
     * Waits up to 100 rounds of 20 ms, about 2 seconds, idling the main looper so posted toasts
     * appear; any toast ends the wait, so callers reset ShadowToast first when an earlier toast is
     * still the latest.
     */
    void waitForToast() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void codesExportedAsJustinLinkXmlAreImportedBack() throws Exception {
        FeatureCode fence = new FeatureCode("FENCE");
        fence.number = 12;
        fence.comment = "Wire";
        // Stored straight into JobDB, so the export has exactly one known code, FENCE with number
        // 12 and comment Wire.
        assertTrue(JobDB.getInstance().storeCode(fence));
        CodesActivity codes = Robolectric.buildActivity(CodesActivity.class).setup().get();

        shadowOf(codes).clickMenuItem(R.id.action_export);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);   // XML JustinLink classificator
        Intent chooser = shadowOf(codes).getNextStartedActivityForResult().intent;
        File out = new File(_tmp.getRoot(), "codes.xml");
        shadowOf(codes).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("FILE_SELECTED", out.getAbsolutePath()));
        waitForToast();
        assertTrue(out.exists());

        // Clearing every code before the import means the later findCode can only succeed through
        // the imported file.
        codes.doDeleteAllItems();
        // Without this reset the export's toast would still be the latest one, and waitForToast
        // would return at once.
        ShadowToast.reset();
        shadowOf(codes).clickMenuItem(R.id.action_import);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);   // JustinLink classificator
        // Import receives its file through the chooser's completion callback, unlike export, which
        // takes an activity result.
        FileChooserActivity._completion.chooseFile(out.getAbsolutePath());
        waitForToast();
        // The count is 1 because FENCE was the only code when the file was exported.
        assertEquals("Successfully imported 1 code", ShadowToast.getTextOfLatestToast());
        assertEquals("Wire", JobDB.getInstance().findCode("FENCE").comment);
    }

    /** No importer reads a DBF file: the import reports errors, not a success with zero codes. */
    @Test
    public void dbfImportIsNotReportedAsASuccess() throws Exception {
        File dbf = _tmp.newFile("codes.dbf");
        // Plain comma text is enough here; the test only needs some file to pass to the DBF
        // choice.
        Files.writeString(dbf.toPath(), "TREE,Oak\n");
        CodesActivity codes = Robolectric.buildActivity(CodesActivity.class).setup().get();
        shadowOf(codes).clickMenuItem(R.id.action_import);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 6, 6);   // DBF File
        FileChooserActivity._completion.chooseFile(dbf.getAbsolutePath());
        waitForToast();
        assertEquals("Imported with errors", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentWithCommaComesBackFromCarlsonFcl() throws Exception {
        FeatureCode fence = new FeatureCode("FENCE");
        // The comma inside the comment is what this round trip exercises; the import must give
        // back the whole string.
        fence.comment = "Wire, 3 strands";
        assertTrue(JobDB.getInstance().storeCode(fence));
        CodesActivity codes = Robolectric.buildActivity(CodesActivity.class).setup().get();

        shadowOf(codes).clickMenuItem(R.id.action_export);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 7, 7);   // Carlson FCL
        Intent chooser = shadowOf(codes).getNextStartedActivityForResult().intent;
        File out = new File(_tmp.getRoot(), "codes.fcl");
        shadowOf(codes).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("FILE_SELECTED", out.getAbsolutePath()));
        waitForToast();

        codes.doDeleteAllItems();
        ShadowToast.reset();
        shadowOf(codes).clickMenuItem(R.id.action_import);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);   // Carlson FCL
        FileChooserActivity._completion.chooseFile(out.getAbsolutePath());
        waitForToast();
        assertEquals("Wire, 3 strands", JobDB.getInstance().findCode("FENCE").comment);
    }

    @Test
    public void fieldAddedToACodeIsKeptOverAPause() throws Exception {
        assertTrue(JobDB.getInstance().storeCode(new FeatureCode("TREE")));
        CodesActivity codes = Robolectric.buildActivity(CodesActivity.class).setup().get();
        // editCode starts CodeActivity for a result with the stored code, and that intent is used
        // to build the editor.
        codes.editCode(JobDB.getInstance().findCode("TREE"));
        Intent edit = shadowOf(codes).getNextStartedActivityForResult().intent;
        ActivityController<CodeActivity> screen = Robolectric.buildActivity(CodeActivity.class, edit).setup();
        CodeActivity c = screen.get();
        ((EditText) c.findViewById(R.id.editFeatureName)).setText("Height");
        ((EditText) c.findViewById(R.id.editMaxLength)).setText("20");
        ((Button) c.findViewById(R.id.buttonAddField)).performClick();
        screen.pause().resume();   // the device went to sleep and back
        ((Button) c.findViewById(R.id.buttonApply)).performClick();
        // Apply after the pause must still see the Height field, so a field added but not yet
        // saved survives onPause and onResume.
        assertTrue(c.isFinishing());
        assertEquals("Height", JobDB.getInstance().findCode("TREE").features.get(0).name);
    }

    @Test
    public void deleteAllCountsEveryCodeWhileOneIsChecked() throws Exception {
        for (String name : new String[]{"FENCE", "TREE", "WALL"})
            assertTrue(JobDB.getInstance().storeCode(new FeatureCode(name)));
        CodesActivity codes = Robolectric.buildActivity(CodesActivity.class).setup().get();
        // Select mode gives each row a checkbox; only the first row's box is ticked below.
        shadowOf(codes).clickMenuItem(R.id.action_select);
        ListView rows = SurveyPointsActivityTest.loadedList(codes);
        // A row built by the adapter with a null convertView; clicking its checkbox marks the
        // first code as checked.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.checkbox).performClick();
        shadowOf(codes).clickMenuItem(R.id.action_delete_all);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // With one of three codes checked the message must still say all 3, so delete-all counts
        // every code and not the selection.
        assertTrue(message, message.contains(" all 3 "));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // "Delete"
        // Idling lets the delete run before the number of codes is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, JobDB.getInstance().getCodes().size());
    }
}
