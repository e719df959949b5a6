package com.eldenia.jps2rin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.eldenia.utils.FileFunctions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J112: the converter form builds the converter's option list from the chosen file and boxes. */
@RunWith(RobolectricTestRunner.class)
public class JPS2RinMainActivityTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void buildsConverterOptionsForAnExistingFile() throws Exception {
        FileFunctions._javadFolder = _folder.newFolder("javad");
        File jps = _folder.newFile("log0101a.jps");
        JPS2RinMainActivity activity = Robolectric.buildActivity(JPS2RinMainActivity.class).setup().get();
        assertFalse(((Button) activity.findViewById(R.id.buttonConvert)).isEnabled());

        ((EditText) activity.findViewById(R.id.editTextJPSFileName)).setText(jps.getAbsolutePath());
        activity.enableConvetButtonDependsOnFileName();
        assertTrue(((Button) activity.findViewById(R.id.buttonConvert)).isEnabled());

        ((CheckBox) activity.findViewById(R.id.checkGPS)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkGLO)).setChecked(false);
        String p = activity.getParameters();
        assertTrue(p.startsWith("-i\n" + jps.getAbsolutePath() + "\n-n\nlog0101a\n-o\n" + _folder.getRoot().getAbsolutePath() + "\n"));
        assertTrue(p.contains("-R\n"));
        assertFalse(p.contains("-G\n"));
        assertTrue(p.endsWith("-V\n2\n"));
        assertTrue(new File(FileFunctions.getAppFolder(), "antennas.db3").exists());
    }
}
