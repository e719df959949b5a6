package com.eldenia.survey;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.eldenia.cs.CSGUID;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.TSModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.WorkingCS;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.standin.BluetoothLink;
import com.eldenia.standin.TotalStationStandIn;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.TSStation;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * J60: total-station set-up from an occupation point and a backsight point, run with the GNSS device
 * (the station is computed and stored in the job, nothing is sent to an instrument); and a resection from
 * three points measured by the total-station stand-in over Bluetooth, which gives the stand-in's position.
 */
@RunWith(RobolectricTestRunner.class)
public class StationSetupTest {
    /**
     * Holds the per-test "javad" folder that setUp creates and tearDown releases through
     * resetJavadFolder.
     */
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    /**
     * The working coordinate system set by setUp; the job and the picked points use UTM zone 33.
     */
    CSGUID _utm;

    @Before
    public void setUp() throws Exception {
        // Freeing the three settings singletons first means the new job and the screens start from
        // default values, not from an earlier test's station.
        JobDB.freeInstance();
        SurveySettings.freeInstance();
        StartStationSettings.freeInstance();
        FileFunctions._javadFolder = new File(_tmp.getRoot(), "javad");
        FileFunctions._javadFolder.mkdirs();
        _utm = WorkingCS.setUtm33();
        // Every test needs an open job, since stations are stored in it and looked up later with
        // findTSPoint.
        assertTrue(JobDB.getInstance().newJob("Site", new JobSettings()));
    }

    @After
    public void tearDown() {
        // Closes the coordinate-system repository opened by setUp, then drops the job singleton so
        // the next test creates its own job.
        CSRepository.getInstance().closeDB();
        JobDB.freeInstance();
        FileFunctions.resetJavadFolder();
    }

    /** A point handed back by the point picker the button opens (request 225 for OP, 226 for BS). */
    static void pick(StartStationQuickActivity a, int button, int request, String name, double n, double e) {
        // The button opens the picker with startActivityForResult. Checking the request code shows
        // which field (occupation or backsight) the result will fill.
        a.findViewById(button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(request, picker.requestCode);
        SelectedPoint sp = new SelectedPoint();
        sp.name = name;
        sp.cooordinate = new Coordinate(new CSGUID("UTM33"), n, e, 50.0);
        sp.dataSource = new SelectPointDataSource("Site", SelectPointDataSource.DataSourceType.DESIGN);
        // The result intent is empty, so the picked point reaches the screen only through this
        // static field, which must be set before receiveResult delivers the result.
        SelectPoint2Activity._selected_point = sp;
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void stationFromOccupationAndBacksightPointIsStoredInTheJob() {
        // The reflector height comes from the settings, not from the screen; the stored
        // measurement must later carry this 1.3.
        SurveySettings.getInstance()._ts_hr = 1.3;
        StartStationQuickActivity a = Robolectric.buildActivity(StartStationQuickActivity.class).setup().get();
        pick(a, R.id.buttonOccupationPoint, 225, "OP", 5000.0, 500000.0);
        pick(a, R.id.buttonBackSitePoint, 226, "BS", 5030.0, 500040.0);
        ((EditText) a.findViewById(R.id.editHI)).setText("1.600");
        a.findViewById(R.id.buttonStartStation).performClick();
        // The screen finishes only when the station was accepted; the stored values are checked
        // after that.
        assertTrue(a.isFinishing());

        TSStation st = SurveySettings.getInstance()._ts_station;
        // The station is named from the occupation point with the "station_" prefix, and the job
        // must hold a TSStation under that name.
        assertEquals("station_OP", st.name);
        assertTrue(JobDB.getInstance().findTSPoint("station_OP") instanceof TSStation);
        assertEquals("BS", st.measurement.toPoint);
        // The backsight lies 30 north and 40 east of the occupation point, so the stored distance
        // is the horizontal distance √(30² + 40²) = 50.
        assertEquals(50.0, st.measurement.distance, 1e-6);
        assertEquals(1.6, st.instrument_height, 1e-9);
        assertEquals(1.3, st.measurement.mark_height, 1e-9);
        // The typed instrument height 1.600 lands in both the station and SurveySettings.
        assertEquals(1.6, SurveySettings.getInstance()._ts_hi, 1e-9);
    }

    @Test
    public void missingBacksightOrWrongHeightIsRefused() {
        StartStationQuickActivity a = Robolectric.buildActivity(StartStationQuickActivity.class).setup().get();
        pick(a, R.id.buttonOccupationPoint, 225, "OP", 5000.0, 500000.0);
        // an unpicked backsight is read from the settings file as a point without a CS
        a.findViewById(R.id.buttonStartStation).performClick();
        // With no backsight picked, start is refused and the screen stays open.
        assertFalse(a.isFinishing());

        pick(a, R.id.buttonBackSitePoint, 226, "BS", 5030.0, 500040.0);
        ((EditText) a.findViewById(R.id.editHI)).setText("2000");
        a.findViewById(R.id.buttonStartStation).performClick();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.wrong_hi), ShadowToast.getTextOfLatestToast());
        assertNull(SurveySettings.getInstance()._ts_station);
    }

    @Test
    public void resectionFromThreePointsMeasuredByTheStationGivesItsPosition() throws Exception {
        // The Bluetooth path checks these runtime permissions, so they are granted on the shadowed
        // application first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:66");
        TotalStationStandIn station = new TotalStationStandIn();
        station._setUp = new double[] {500020.0, 5761030.0, 100.0};
        station._hi = 1.55;
        // The circle zero is turned 37.2° from north, so the resection must find the orientation
        // as well as the position.
        station._circleZeroDeg = 37.2;
        station._hr = 1.8;
        BluetoothLink link = BluetoothLink.open(device);
        station.serve(link.fromApp, link.toApp);
        ReceiverModel.setSurveyingDevice(new TSModel("SOKKIA_TS"), ReceiverModel.SurveyingDevice.TS, "SOKKIA_TS");
        ReceiverModel.getInstance().connectToBluetooth(device, null);
        // The connection is made asynchronously; the screen is opened only after the device
        // reports it is working.
        waitFor(() -> ReceiverModel.getInstance().isWorking(), 10);
        try {
            StartStationSettings.getInstance()._hr = 1.8;
            StartStationResectionActivity a = Robolectric.buildActivity(StartStationResectionActivity.class).setup().get();
            ((EditText) a.findViewById(R.id.editHI)).setText("1.550");
            assertFalse(a.findViewById(R.id.radioByAngles).isShown());
            double[][] targets = {{500000.0, 5761000.0, 98.2}, {500060.0, 5761010.0, 101.3}, {500030.0, 5761080.0, 99.7}};
            for (int i = 0; i < 3; i++) {
                final int row = i;
                // Each row's view comes from the adapter itself. A new row only exists after the
                // previous one is measured, so rows are fetched one by one inside the loop.
                View view = a._bsadapter.getView(i, null, (ListView) a.findViewById(R.id.listViewBackPoints));
                view.findViewById(R.id.buttonBackSitePoint).performClick();
                SelectedPoint sp = new SelectedPoint();
                sp.name = "CP" + i;
                sp.cooordinate = new Coordinate(new CSGUID("UTM33"), targets[i][1], targets[i][0], targets[i][2]);
                sp.dataSource = new SelectPointDataSource("Site", SelectPointDataSource.DataSourceType.DESIGN);
                SelectPoint2Activity._selected_point = sp;
                // As in pick, the point goes through the static field and an empty result intent.
                shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
                station._aim = targets[i];
                view.findViewById(R.id.buttonMeasureBackSitePoint).performClick();
                // Waits until this row has a measured distance and the adapter has added the next
                // row; without the second condition the next getView could ask for a row that does
                // not exist yet.
                waitFor(() -> !Double.isNaN(a._bsadapter.getItem(row).bs_distance) && a._bsadapter.getCount() > row + 1, 15);
            }
            Coordinate oc = StartStationSettings.getInstance()._oc.cooordinate;
            assertEquals("RESECTION", StartStationSettings.getInstance()._oc.name);
            assertEquals(5761030.0, oc.n(), 0.005);
            assertEquals(500020.0, oc.e(), 0.005);
            assertEquals(100.0, oc.h(), 0.005);
            assertTrue(a.findViewById(R.id.buttonStartStation).isEnabled());

            // start with the backsight (the last point measured) aimed at: the instrument takes the station at once
            long started = System.currentTimeMillis();
            a.findViewById(R.id.buttonStartStation).performClick();
            assertTrue(a.isFinishing());
            assertTrue(System.currentTimeMillis() - started < 4000);
            assertEquals(1.55, ((TSStation) JobDB.getInstance().findTSPoint("station_RESECTION")).instrument_height, 1e-9);
            // a later measurement gives the prism's point from the station set
            station._aim = new double[] {500050.0, 5761060.0, 101.0};
            assertTrue(((TSModel) ReceiverModel.getInstance()).requestCoordinate());
            GPSEpoch epoch = ReceiverModel.getInstance().getEpoch();
            assertEquals(5761060.0, epoch.n, 0.01);
            assertEquals(500050.0, epoch.e, 0.01);
            assertEquals(101.0, epoch.h, 0.01);
        } finally {
            // Disconnecting and putting back a plain ReceiverModel as a GNSS receiver clears the
            // static device choice whatever the outcome of the test.
            ReceiverModel.getInstance().disconnect(true);
            ReceiverModel.setSurveyingDevice(new ReceiverModel(), ReceiverModel.SurveyingDevice.GNSS_RECEIVER, "");
        }
    }

    @Test
    public void resectionWithTheCircleZeroWestOfNorthOrientsTheStation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:67");
        TotalStationStandIn station = new TotalStationStandIn();
        station._setUp = new double[] {500020.0, 5761030.0, 100.0};
        // A circle zero of −20° puts the instrument's zero west of north. Together with the third
        // target this covers the orientation branch the first resection test does not reach.
        station._circleZeroDeg = -20.0;
        station._hr = 2.0;
        BluetoothLink link = BluetoothLink.open(device);
        // the instrument acknowledges this many more set-up lines, then refuses them (NAK)
        AtomicInteger acks = new AtomicInteger(Integer.MAX_VALUE);
        station.serve(link.fromApp, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                // Only ACK bytes (0x06) are counted. getAndDecrement returns the value before it
                // is lowered, so an ACK passes while the count is above 0 and is replaced by NAK
                // (0x15) from then on; all other bytes pass unchanged.
                link.toApp.write(b == 0x06 && acks.getAndDecrement() <= 0 ? 0x15 : b);
            }
        });
        ReceiverModel.setSurveyingDevice(new TSModel("SOKKIA_TS"), ReceiverModel.SurveyingDevice.TS, "SOKKIA_TS");
        ReceiverModel.getInstance().connectToBluetooth(device, null);
        waitFor(() -> ReceiverModel.getInstance().isWorking(), 10);
        try {
            StartStationResectionActivity a = Robolectric.buildActivity(StartStationResectionActivity.class).setup().get();
            ((EditText) a.findViewById(R.id.editHI)).setText("1.500");
            // the last target lies west of north, the others east and south
            double[][] targets = {{500000.0, 5761000.0, 98.2}, {500060.0, 5761010.0, 101.3}, {500010.0, 5761080.0, 99.7}};
            for (int i = 0; i < 3; i++) {
                final int row = i;
                View view = a._bsadapter.getView(i, null, (ListView) a.findViewById(R.id.listViewBackPoints));
                view.findViewById(R.id.buttonBackSitePoint).performClick();
                SelectedPoint sp = new SelectedPoint();
                sp.name = "CP" + i;
                sp.cooordinate = new Coordinate(new CSGUID("UTM33"), targets[i][1], targets[i][0], targets[i][2]);
                sp.dataSource = new SelectPointDataSource("Site", SelectPointDataSource.DataSourceType.DESIGN);
                SelectPoint2Activity._selected_point = sp;
                shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
                station._aim = targets[i];
                view.findViewById(R.id.buttonMeasureBackSitePoint).performClick();
                waitFor(() -> !Double.isNaN(a._bsadapter.getItem(row).bs_distance) && a._bsadapter.getCount() > row + 1, 15);
            }
            // the instrument refuses the station, then (station and heights taken) the circle: no station is stored
            acks.set(0);
            a.findViewById(R.id.buttonStartStation).performClick();
            assertFalse(a.isFinishing());
            assertEquals(a.getString(R.string.station_point_is_not_set), ShadowToast.getTextOfLatestToast());
            // With the count at 2 the first two lines are acknowledged and the third gets a NAK,
            // so the failure is reported as the backsight.
            acks.set(2);
            a.findViewById(R.id.buttonStartStation).performClick();
            assertFalse(a.isFinishing());
            assertEquals(a.getString(R.string.backsight_point_is_not_set), ShadowToast.getTextOfLatestToast());
            assertNull(JobDB.getInstance().findTSPoint("station_RESECTION"));
            // Neither partly refused attempt may leave a station in the job or in SurveySettings.
            assertNull(SurveySettings.getInstance()._ts_station);
            acks.set(Integer.MAX_VALUE);
            // With acknowledgements passing again, the same screen can start the station without
            // measuring the points again.
            a.findViewById(R.id.buttonStartStation).performClick();
            assertTrue(a.isFinishing());
            station._aim = new double[] {500050.0, 5761060.0, 101.0};
            assertTrue(((TSModel) ReceiverModel.getInstance()).requestCoordinate());
            GPSEpoch epoch = ReceiverModel.getInstance().getEpoch();
            assertEquals(5761060.0, epoch.n, 0.01);
            assertEquals(500050.0, epoch.e, 0.01);
        } finally {
            ReceiverModel.getInstance().disconnect(true);
            ReceiverModel.setSurveyingDevice(new ReceiverModel(), ReceiverModel.SurveyingDevice.GNSS_RECEIVER, "");
        }
    }
}
