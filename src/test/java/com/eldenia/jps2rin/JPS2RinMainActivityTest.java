/*
 * Tests the JPS-to-RINEX converter screen. Each test points the data folder at a new "javad"
 * folder inside a temporary folder and writes its log with JpsTestFile or as an empty file. The
 * first test types a path and checks the option list built from the file and the system boxes. The
 * conversion tests open the screen as the raw file list does, with the path in the "FileName"
 * extra, press Convert and poll for a toast. The last test picks both files through the screen's
 * file dialogs with the pick helper.
 */
package com.eldenia.jps2rin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.eldenia.standin.ConnectedReceiver.waitFor;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.eldenia.fileparcer.JpsTestFile;
import com.eldenia.utils.FileFunctions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** J112: the converter form builds the converter's option list from the chosen file and boxes, and converts (libjps2rin stand-in). */
@RunWith(RobolectricTestRunner.class)
public class JPS2RinMainActivityTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void buildsConverterOptionsForAnExistingFile() throws Exception {
        FileFunctions._javadFolder = _folder.newFolder("javad");
        File jps = _folder.newFile("log0101a.jps");
        JPS2RinMainActivity activity = Robolectric.buildActivity(JPS2RinMainActivity.class).setup().get();
        // Convert starts disabled while no file is named; the enabling check is called directly
        // after the path is typed.
        assertFalse(((Button) activity.findViewById(R.id.buttonConvert)).isEnabled());

        ((EditText) activity.findViewById(R.id.editTextJPSFileName)).setText(jps.getAbsolutePath());
        activity.enableConvetButtonDependsOnFileName();
        assertTrue(((Button) activity.findViewById(R.id.buttonConvert)).isEnabled());

        ((CheckBox) activity.findViewById(R.id.checkGPS)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkGLO)).setChecked(false);
        // Options come one per line: -i and the path, -n and the name without extension, -o and
        // the log's folder. With GPS ticked and GLONASS unticked the list holds -R but no -G, and
        // it ends with -V 2.
        String p = activity.getParameters();
        assertTrue(p.startsWith("-i\n" + jps.getAbsolutePath() + "\n-n\nlog0101a\n-o\n" + _folder.getRoot().getAbsolutePath() + "\n"));
        assertTrue(p.contains("-R\n"));
        assertFalse(p.contains("-G\n"));
        assertTrue(p.endsWith("-V\n2\n"));
        // Building the options also leaves antennas.db3 in the app folder.
        assertTrue(new File(FileFunctions.getAppFolder(), "antennas.db3").exists());
    }

    /** As the raw file list opens it (FileListActivity.convertToRinex). */
    JPS2RinMainActivity open(File jps) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JPS2RinMainActivity.class).putExtra("FileName", jps.getAbsolutePath());
        return Robolectric.buildActivity(JPS2RinMainActivity.class, intent).setup().get();
    }

    @Test
    public void convertsAReceiverLogToARinexFileWithItsPositionBesideIt() throws Exception {
        FileFunctions._javadFolder = _folder.newFolder("javad");
        // The first epoch is at 45 296 000 ms = 12:34:56 with three satellites and a position; the
        // second is at 45 297 000 ms = 12:34:57 with two satellites.
        File jps = new JpsTestFile().date(2024, 5, 17).time(45296000).satellites(3, 5, 40).position(40.5, -105.25, 1600.25)
                .time(45297000).satellites(3, 5).write(new File(_folder.getRoot(), "log0517a.jps"));
        JPS2RinMainActivity activity = open(jps);
        activity.findViewById(R.id.buttonConvert).performClick();
        waitFor(() -> ShadowToast.showedToast("File log0517a.jps successully converted"), 20);

        // The output sits beside the log and is named from the log name plus ".24O", from the
        // two-digit year 2024, and is read as ASCII.
        String rinex = new String(Files.readAllBytes(new File(_folder.getRoot(), "log0517a.24O").toPath()), "US-ASCII");
        assertTrue(rinex, rinex.startsWith("     2.12           OBSERVATION DATA"));
        assertTrue(rinex, rinex.contains(String.format("%-60sMARKER NAME", "log0517a")));
        // Header labels start at column 61, so the 60 characters before the label hold the X, Y
        // and Z values.
        String xyz = rinex.substring(rinex.indexOf("APPROX POSITION XYZ") - 60, rinex.indexOf("APPROX POSITION XYZ")).trim();
        String[] v = xyz.split(" +");
        // Converts the written latitude, longitude and height to earth-centred X, Y and Z with the
        // WGS84 semi-major axis 6 378 137 and e² 0.00669437999014, using the prime-vertical radius
        // N.
        double lat = Math.toRadians(40.5), lon = Math.toRadians(-105.25), e2 = 0.00669437999014;
        double n = 6378137.0 / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        assertEquals((n + 1600.25) * Math.cos(lat) * Math.cos(lon), Double.parseDouble(v[0]), 1e-3);
        assertEquals((n + 1600.25) * Math.cos(lat) * Math.sin(lon), Double.parseDouble(v[1]), 1e-3);
        assertEquals((n * (1 - e2) + 1600.25) * Math.sin(lat), Double.parseDouble(v[2]), 1e-3);
        // The first observation time comes from the written date 2024-05-17 and the first time
        // message, 12:34:56.
        assertTrue(rinex, rinex.contains("  2024     5    17    12    34   56.0000000     GPS         TIME OF FIRST OBS"));
        // one epoch line per time message, with its satellites of every system (the boxes start ticked)
        assertTrue(rinex, rinex.endsWith("END OF HEADER\n 24  5 17 12 34 56.0000000  0  3G03G05R03\n 24  5 17 12 34 57.0000000  0  2G03G05\n"));
    }

    @Test
    public void aLogWithNoEpochGivesTheConversionError() throws Exception {
        FileFunctions._javadFolder = _folder.newFolder("javad");
        // This log has a date but no time message, so it has no epoch and the conversion reports
        // an error.
        open(new JpsTestFile().date(2024, 5, 17).write(new File(_folder.getRoot(), "log0517c.jps"))).findViewById(R.id.buttonConvert).performClick();
        waitFor(() -> ShadowToast.showedToast("Conversion Error!"), 20);
        assertTrue(ShadowToast.showedToast("Conversion Error!"));
    }

    @Test
    public void aLogThatIsGoneGivesTheConversionError() throws Exception {
        FileFunctions._javadFolder = _folder.newFolder("javad");
        File jps = new JpsTestFile().date(2024, 5, 17).time(45296000).write(new File(_folder.getRoot(), "log0517b.jps"));
        JPS2RinMainActivity activity = open(jps);
        // The log is deleted after the screen opens and before Convert is pressed.
        assertTrue(jps.delete());
        activity.findViewById(R.id.buttonConvert).performClick();
        waitFor(() -> ShadowToast.showedToast("Conversion Error!"), 20);
        assertTrue(ShadowToast.showedToast("Conversion Error!"));
        // A failed conversion leaves no RINEX file behind.
        assertFalse(new File(_folder.getRoot(), "log0517b.24O").exists());
    }

    /** Taps the file named in the file dialog on top. */
    static void pick(String name) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ShadowAlertDialog shadow = Shadows.shadowOf(dialog);
        // Finds the item by its exact name in the latest dialog's item list and taps it.
        shadow.clickOnItem(Arrays.asList(shadow.getItems()).indexOf(name));
    }

    @Test
    public void theParameterFileChosenAfterTheLogGoesToItsOwnField() throws Exception {
        FileFunctions._javadFolder = _folder.newFolder("javad");
        // The log goes in the log files folder and params.txt in the app folder, where the two
        // select dialogs list them.
        File jps = new File(FileFunctions.getLogFilesFolder(), "log0101a.jps");
        assertTrue(jps.getParentFile().isDirectory() || jps.getParentFile().mkdirs());
        assertTrue(jps.createNewFile());
        File params = new File(FileFunctions.getAppFolder(), "params.txt");
        assertTrue(params.createNewFile());
        JPS2RinMainActivity activity = Robolectric.buildActivity(JPS2RinMainActivity.class).setup().get();

        activity.findViewById(R.id.buttonSelect).performClick();
        pick("log0101a.jps");
        activity.findViewById(R.id.buttonSelectParameter).performClick();
        pick("params.txt");

        assertEquals(jps.getAbsolutePath(), ((EditText) activity.findViewById(R.id.editTextJPSFileName)).getText().toString());
        assertEquals(params.toString(), ((EditText) activity.findViewById(R.id.editParameterFile)).getText().toString());
        // Choosing a parameter file also ticks the box that turns it on.
        assertTrue(((CheckBox) activity.findViewById(R.id.checkParameterFile)).isChecked());
    }
}
