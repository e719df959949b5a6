package com.eldenia.survey;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eldenia.communication.ReceiverModel;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashSet;

/** J57 satellites and systems, J58 NMEA output, spectrum and UHF spectrum, J59 levels and compass calibration, with the receiver stand-in connected. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverScreensTest {
    /**
     * JUnit gives each test a new empty folder and deletes it afterwards, so files written by the
     * screens don't carry over between tests.
     */
    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _receiver = new ReceiverStandIn();

    @Before
    public void setUp() throws Exception {
        // This field is static: it points the file functions at this test's temporary root, and
        // tearDown sets it back to null so no later code uses a deleted folder.
        FileFunctions._javadFolder = _folder.getRoot();
        SurveySettings.freeInstance();
        _receiver.start(0);
        ConnectedReceiver.connect(_receiver);
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_receiver);
        FileFunctions._javadFolder = null;
    }

    /**
     * Returns the text of the view with the given id inside the row-th child of the table. It
     * throws if that child is not a TableRow or the id is not in it.
     */
    static String cell(TableLayout table, int row, int id) {
        return ((TextView) ((TableRow) table.getChildAt(row)).findViewById(id)).getText().toString();
    }

    @Test
    public void satellitesAreListedWithTheirSnrAndTrackingOffDropsGlonass() throws Exception {
        // setup() runs the activity through create, start and resume; the controller is kept so
        // the screen can be paused and resumed around the types screen.
        ActivityController<SatellitesActivity> controller = Robolectric.buildActivity(SatellitesActivity.class).setup();
        SatellitesActivity satellites = controller.get();
        TableLayout table = satellites.findViewById(R.id.tableSatellites);
        // 8 satellites: a header and 4 rows for GPS, then for GLONASS
        waitFor(() -> table.getChildCount() == 10, 15);
        // Each system's header row gives its name and satellite count. GLONASS's header is row 5,
        // after GPS's header and four rows.
        assertEquals("GPS(4)", cell(table, 0, R.id.sat_textNumber));
        assertEquals("GPS1", cell(table, 1, R.id.sat_textNumber));
        assertEquals("GLO(4)", cell(table, 5, R.id.sat_textNumber));
        assertEquals("GLO1", cell(table, 6, R.id.sat_textNumber));
        // the stand-in's C/A SNR grows with the elevation: 30 + elevation / 4
        int elevation = Integer.parseInt(cell(table, 6, R.id.sat_textEL));
        // Integer division drops the remainder: an elevation of 42 gives 30 + 10 = "40".
        assertEquals("" + (30 + elevation / 4), cell(table, 6, R.id.sat_textL1CA));

        shadowOf(satellites).clickMenuItem(R.id.action_sat_types);
        // Robolectric records the started intent instead of launching it, so the test builds the
        // types screen itself from that intent.
        Intent intent = shadowOf(satellites).getNextStartedActivity();
        controller.pause();
        SatelliteTypesActivity types = Robolectric.buildActivity(SatelliteTypesActivity.class, intent).setup().get();
        CheckBox gloTrack = types.findViewById(R.id.checkGLOTrack);
        // The types screen reads its state behind a progress dialog; the checkboxes are read only
        // once the dialog field is cleared.
        waitFor(() -> types._progressDialog == null, 15);
        assertTrue(gloTrack.isChecked());
        CheckBox gpsCA = types.findViewById(R.id.checkSignalGPSCA), gpsL2C = types.findViewById(R.id.checkSignalGPSL2C);
        assertTrue(gpsCA.isEnabled() && gpsCA.isChecked());
        assertFalse(types.findViewById(R.id.checkSignalGALE1).isEnabled()); // the stand-in tracks GPS and GLONASS only
        gpsL2C.performClick();
        assertEquals("n", _receiver.get("/par/lock/sig/gps/l2c"));
        gloTrack.performClick();
        assertEquals("n", _receiver.get("/par/lock/sys/glo"));
        // With GLONASS tracking off, the box for using GLONASS is disabled.
        assertFalse(types.findViewById(R.id.checkGLOUse).isEnabled());
        types.onBackPressed();

        controller.resume();
        // On resume the table is rebuilt: the GPS header and four rows give 5 children, with no
        // GLONASS rows.
        waitFor(() -> table.getChildCount() == 5, 15);
        assertEquals("GPS(4)", cell(table, 0, R.id.sat_textNumber));
        assertEquals(5, table.getChildCount());
    }

    @Test
    public void nmeaMessagesAreEnabledAndDisabledOnThePortPicked() {
        NMEAActivity nmea = Robolectric.buildActivity(NMEAActivity.class).setup().get();
        ((CheckBox) nmea.findViewById(R.id.checkBoxGGA)).setChecked(true);
        ((CheckBox) nmea.findViewById(R.id.checkBoxGSV)).setChecked(true);
        ((Spinner) nmea.findViewById(R.id.spinnerPort)).setSelection(2); // dev/ser/a
        nmea.findViewById(R.id.buttonEnable).performClick();
        assertEquals("NMEA messages are enabled", ShadowToast.getTextOfLatestToast());
        // Set equality ignores order, so only the enabled messages themselves are compared.
        assertEquals(new LinkedHashSet<>(Arrays.asList("nmea/GGA", "nmea/GSV")), _receiver._outputs.get("/dev/ser/a"));

        ((CheckBox) nmea.findViewById(R.id.checkBoxGGA)).setChecked(false);
        // Disable removes only the ticked messages: GSV goes, and the unticked GGA stays enabled.
        nmea.findViewById(R.id.buttonDisable).performClick();
        assertEquals("NMEA messages is disabled", ShadowToast.getTextOfLatestToast());
        assertEquals(new LinkedHashSet<>(Arrays.asList("nmea/GGA")), _receiver._outputs.get("/dev/ser/a"));
    }

    @Test
    public void levelsCalibrationOfASideRunsOnlyWithTheCompassLevelsOption() throws Exception {
        // Every sound source gets default media info, so the shadow media player can prepare the
        // screen's sounds without real files.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo()); // the screen's sounds play
        CalibrationActivity calibration = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
        TextView status = calibration.findViewById(R.id.textLevelsStatus);
        // The first click only asks for the side to be set up; the next click starts the
        // calibration.
        calibration.findViewById(R.id.btnLevelsCalibrate).performClick();
        assertEquals("Set receiver this side up for level calibration", status.getText().toString());

        // the stand-in's EDEV option is off: the receiver refuses the calibration
        calibration.findViewById(R.id.btnLevelsCalibrate).performClick();
        assertEquals("Can't start levels calibration!\nDisabled by OAF options!", ShadowToast.getTextOfLatestToast());

        _receiver.set("/par/opts/EDEV/cur", "3");
        calibration.findViewById(R.id.btnLevelsCalibrate).performClick();
        assertEquals("Levels Calibration ...", status.getText().toString());
        waitFor(() -> status.getText().toString().startsWith("Side 1 is calibrated OK"), 15);
        assertEquals("Side 1 is calibrated OK\nSwitch to next side", status.getText().toString());

        // the other five sides, each turned up in turn: the receiver then reports the levels calibrated
        _receiver._accelCalibMs = 300;
        // Sides 2 to 6 set _upEdge to 1 through 5. After the sixth side the status text switches
        // from "Side n ..." to the levels status.
        for (int side = 2; side <= 6; side++) {
            _receiver._upEdge = side - 1;
            calibration.findViewById(R.id.btnLevelsCalibrate).performClick();
            // A new local is made on each pass because the lambda can capture only an effectively
            // final variable.
            String next = side < 6 ? "Side " + side + " is calibrated OK" : "Levels status";
            waitFor(() -> status.getText().toString().startsWith(next), 15);
        }
        assertEquals("Levels status: OK", status.getText().toString());
    }

    @Test
    public void theSpectrumScreenListsTheBandsAndDrawsTheOneStarted() throws Exception {
        SpectrumActivity spectrum = Robolectric.buildActivity(SpectrumActivity.class).setup().get();
        Spinner bands = spectrum.findViewById(R.id.spinnerS);
        // The band list holds three entries, and L2 is at index 1.
        assertEquals(3, bands.getCount());
        assertEquals("L2", bands.getItemAtPosition(1));
        bands.setSelection(1);
        spectrum.findViewById(R.id.buttonStart).performClick();
        DrawSpectrum graph = spectrum.findViewById(R.id.drawSpectrum);
        // The screen clears its update timer when the sweep ends, which marks the graph as filled.
        waitFor(() -> spectrum._updateGraphTimer == null, 15);
        // Choosing index 1 turns on only the second band in the receiver's spectrum output
        // setting.
        assertEquals("{no,yes,no}", _receiver.get("/par/spectr/out"));
        assertEquals(400, graph._spectrumCount);
        // within the view's -70..0 dB: the band's centre, point 200, carries 1 dB per tracked satellite over the -60 dB floor
        assertEquals(-6000, graph._spectrum.get(0).points[0]);
        assertEquals(-6000 + 100 * 8, graph._spectrum.get(2).points[0]);

        _receiver._satellites = 4;
        Thread.sleep(2000); // the sweeps sent before are read
        spectrum.findViewById(R.id.buttonStart).performClick();
        waitFor(() -> spectrum._updateGraphTimer == null, 15);
        // With 4 satellites the same point reads -6000 + 400 = -5600.
        assertEquals(-6000 + 100 * 4, graph._spectrum.get(2).points[0]);
    }

    @Test
    public void theUhfScanOfABandDrawsTheLevelsOfTheRadioHeard() throws Exception {
        UHFSpectrumActivity uhf = Robolectric.buildActivity(UHFSpectrumActivity.class).setup().get();
        ((Spinner) uhf.findViewById(R.id.spinnerS)).setSelection(3); // 440 - 450 MHz
        uhf.findViewById(R.id.buttonStart).performClick();
        // The scan has finished when its timer is cleared; the graph is read only after that.
        waitFor(() -> uhf._updateGraphTimer == null, 15);
        DrawUHFSpectrum graph = uhf.findViewById(R.id.drawSpectrum);
        // 26 channels 400 kHz apart; the stand-in's radio at 446 MHz, -70 dBm, 1 dB less per 20 kHz, down to -120 dBm
        assertEquals(450000000, graph._spectrum.get(25).frq);
        // Channel 15 is 440 MHz + 15 × 400 kHz = 446 MHz, the radio's own frequency.
        assertEquals(-70f, graph._spectrum.get(15).average_pwr, 0.01);
        // Channel 14 is 400 kHz away, 20 steps of 20 kHz, so -70 - 20 = -90 dBm.
        assertEquals(-90f, graph._spectrum.get(14).average_pwr, 0.01);
        // Channel 0 is 6 MHz away, far enough that its level stops at the -120 dBm floor.
        assertEquals(-120f, graph._spectrum.get(0).average_pwr, 0.01);
        // After the scan the modem mode is set back to off.
        assertEquals("off", _receiver.get("/par/modem/c/mode"));
    }

    @Test
    public void aRefusedCompassCalibrationLeavesTheOtherCalibrationsUsable() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo());
        ReceiverModel.getInstance().disconnect(true);
        _receiver.set("/par/rcv/model", "TRIUMPH2");
        ConnectedReceiver.connect(_receiver);
        CalibrationActivity calibration = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
        calibration.findViewById(R.id.btnCompassCalibrate).performClick(); // prepare
        calibration.findViewById(R.id.btnCompassCalibrate).performClick(); // start: the EDEV option is off
        assertEquals("Can't start compass calibration!\nDisabled by OAF options!", ShadowToast.getTextOfLatestToast());
        // The refused compass start leaves the levels button enabled.
        assertTrue(calibration.findViewById(R.id.btnLevelsCalibrate).isEnabled());
        calibration.onBackPressed();
    }

    @Test
    public void compassCalibrationRunsToItsStatusAndIsSaved() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo());
        // The option is set before the reconnect below, so it is in place when the screen opens.
        _receiver.set("/par/opts/EDEV/cur", "3");
        ReceiverModel.getInstance().disconnect(true);
        _receiver.set("/par/rcv/model", "TRIUMPH2"); // a model with a compass: the screen shows its calibration controls
        ConnectedReceiver.connect(_receiver);
        CalibrationActivity calibration = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
        assertTrue(calibration.findViewById(R.id.btnCompassCalibrate).isShown());
        TextView status = calibration.findViewById(R.id.textCompassStatus);
        calibration.findViewById(R.id.btnCompassCalibrate).performClick(); // prepare
        calibration.findViewById(R.id.btnCompassCalibrate).performClick(); // start
        // The pattern matches progress from 10% to 99%, so this waits until the calibration is
        // visibly running.
        waitFor(() -> status.getText().toString().matches("Compass Calibration progress is [1-9]\\d%"), 15);
        waitFor(() -> status.getText().toString().equals("Compass status: OK"), 15); // the calibration is over
        assertEquals("Compass status: OK", status.getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Apply and Save
        waitFor(() -> _receiver._compassCalibrated, 5);
        assertTrue(_receiver._compassCalibrated);
        calibration.onBackPressed(); // its timer stops
    }

    @Test
    public void stopEndsARunningUhfScan() {
        UHFSpectrumActivity uhf = Robolectric.buildActivity(UHFSpectrumActivity.class).setup().get();
        TextView start = uhf.findViewById(R.id.buttonStart);
        start.performClick();
        // The first click starts the scan and relabels the button as a stop button.
        assertEquals("Stop spectrum", start.getText().toString());
        start.performClick();
        assertEquals("Start spectrum", start.getText().toString());
        // Stopping clears the timer within the click, so the checks need no waitFor.
        assertNull(uhf._updateGraphTimer);
        assertEquals("off", _receiver.get("/par/modem/c/mode"));
    }

    /** The RTK V6 screen's engine panel shows its multi-RTK checkbox at its top left. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theV6PanelShowsItsMultiRtkCheckbox() {
        // The qualifiers set the screen size, and native graphics mode makes the canvas write real
        // pixels, which the pixel check below reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V6InfoActivity.class).putExtra("showV6", true);
        DrawV6 panel = Robolectric.buildActivity(V6InfoActivity.class, intent).setup().get()._drawV6;
        // The bitmap takes the panel's own computed size, so the whole panel is drawn into it.
        Bitmap picture = Bitmap.createBitmap(panel._width, panel._height, Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(picture));
        // the checkbox's 30 px square stands 15 px from the left and 5 px from the top, on a white panel
        assertNotEquals(Color.WHITE, picture.getPixel(30, 10));
    }
}
