package com.eldenia.storage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.R;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CodesActivityTest {
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        JobDB.freeInstance();
        FileFunctions._javadFolder = new File(_tmp.getRoot(), "javad");
        FileFunctions._javadFolder.mkdirs();
        assertTrue(JobDB.getInstance().newJob("Site", new JobSettings()));
    }

    @After
    public void tearDown() {
        JobDB.freeInstance();
        FileFunctions.resetJavadFolder();
    }

    @Test
    public void codeWithFieldIsAddedAndExportedAsText() throws Exception {
        CodesActivity codes = Robolectric.buildActivity(CodesActivity.class).setup().get();
        shadowOf(codes).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(codes).getNextStartedActivityForResult().intent;
        CodeActivity c = Robolectric.buildActivity(CodeActivity.class, add).setup().get();
        ((EditText) c.findViewById(R.id.editCodeName)).setText("TREE");
        ((EditText) c.findViewById(R.id.editCodeNumber)).setText("7");
        ((EditText) c.findViewById(R.id.editCodeComment)).setText("Oak");
        ((EditText) c.findViewById(R.id.editFeatureName)).setText("Height");
        ((EditText) c.findViewById(R.id.editMaxLength)).setText("20");
        ((Button) c.findViewById(R.id.buttonAddField)).performClick();
        ((Button) c.findViewById(R.id.buttonApply)).performClick();
        assertTrue(c.isFinishing());
        assertEquals("Height", JobDB.getInstance().findCode("TREE").features.get(0).name);

        shadowOf(codes).clickMenuItem(R.id.action_export);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 4, 4);
        Intent chooser = shadowOf(codes).getNextStartedActivityForResult().intent;
        File out = new File(_tmp.getRoot(), "codes.txt");
        shadowOf(codes).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("FILE_SELECTED", out.getAbsolutePath()));
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = new String(Files.readAllBytes(out.toPath()));
        assertTrue(text, text.startsWith("7,TREE,Oak,Height("));
    }
}
