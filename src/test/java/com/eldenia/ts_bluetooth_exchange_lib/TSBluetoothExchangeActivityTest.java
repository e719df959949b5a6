/*
 * Runs the total-station exchange under Robolectric against TotalStationStandIn on a
 * BluetoothLink. Generic export sends a picked file line by line, and a GSI export followed by an
 * import carries two control points into a station job and back. Each test grants the Bluetooth
 * and location permissions, enables the shadow adapter and sets its bonded devices before any
 * screen opens. Every exchange follows the same order: button click, file chooser result,
 * FindTSActivity built from the started intent, link served, then the station row tapped.
 * Completion is polled with waitFor.
 */
package com.eldenia.ts_bluetooth_exchange_lib;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.eldenia.standin.BluetoothLink;
import com.eldenia.standin.TotalStationStandIn;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.filedialogs.FileDialog2;

import org.junit.After;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * J37: generic export of a file to a total station over Bluetooth: the file picked is sent line by line
 * to the total-station stand-in on the socket of the station chosen from the list (receivers are not
 * listed). The Leica GSI dialogue with the stand-in: control points exported into one of its jobs come
 * back on import.
 */
@RunWith(RobolectricTestRunner.class)
public class TSBluetoothExchangeActivityTest {
    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Each test sets the app folder itself, so clearing it here is the shared cleanup.
        FileFunctions._javadFolder = null;
    }

    static BluetoothDevice device(BluetoothAdapter adapter, String address, String name) {
        // getRemoteDevice returns the adapter's device for the address, and the shadow gives it
        // the name that the station list shows.
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        return d;
    }

    @Test
    public void genericExportSendsTheFileToTheStationPicked() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        File points = _folder.newFile("points.txt");
        Files.write(points.toPath(), "1,100.000,200.000,10.000,CP\n2,110.500,205.250,10.100,CP\n".getBytes(StandardCharsets.US_ASCII));
        // Granted before any screen starts, so the Bluetooth and scanning calls made by the
        // screens are permitted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Three bonded devices, but only the second one is expected to be listed; the other two
        // are filtered out.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(
                device(adapter, "00:07:80:00:00:01", "TRIUMPH-2 00123"),
                device(adapter, "00:11:22:33:44:55", "TS15 1234567"),
                device(adapter, "00:07:80:00:00:02", "JAVAD GNSS Victor"))));

        TSBluetoothExchangeActivity main = Robolectric.buildActivity(TSBluetoothExchangeActivity.class).setup().get();
        main.findViewById(R.id.buttonGenericExport).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(FileDialog2.class.getName(), chooser.getComponent().getClassName());
        // Answers the chooser as if points.txt had been picked, after which the screen starts the
        // transfer intent read next.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", points.getPath()));
        Intent transfer = shadowOf(main).getNextStartedActivity();

        FindTSActivity find = Robolectric.buildActivity(FindTSActivity.class, transfer).setup().get();
        ListView list = find.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        // The single row shows the device name, a newline, and the address.
        assertEquals("TS15 1234567\n00:11:22:33:44:55", list.getAdapter().getItem(0));
        TotalStationStandIn station = new TotalStationStandIn();
        // The link is opened and served before the tap, so the station already answers on the
        // socket that the screen connects to.
        BluetoothLink link = BluetoothLink.open(adapter.getRemoteDevice("00:11:22:33:44:55"));
        station.serve(link.fromApp, link.toApp);
        list.performItemClick(null, 0, 0);

        // Both conditions are polled together so that the checks below see the finished export and
        // every line the station received.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && station._received.size() == 2, 5);
        assertEquals("Export to Total Station is over", ShadowToast.getTextOfLatestToast());
        // Each received entry is one file line without its line terminator.
        assertEquals(Arrays.asList("1,100.000,200.000,10.000,CP", "2,110.500,205.250,10.100,CP"), station._received);
    }

    @Test
    public void gsiControlPointsExportedToAStationJobComeBackOnImport() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        // Two records, each ending in CR LF; the import later has to return this exact text.
        String gsi = "*110001+00000000000000A1 81..00+0000000500003600 82..00+0000005761004800 83..00+0000000000101200 \r\n"
                + "*110001+0000000000000102 81..00+0000000500010000 82..00-0000000000000250 83..00+0000000000099870 \r\n";
        File points = _folder.newFile("controls.gsi");
        Files.write(points.toPath(), gsi.getBytes(StandardCharsets.US_ASCII));
        File imports = _folder.newFolder("imports");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice ts = device(adapter, "00:11:22:33:44:55", "TS15 1234567");
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(ts)));
        TotalStationStandIn station = new TotalStationStandIn();
        // Job order matters, because index 1 chosen below is SITE.
        station._jobs.add(new TotalStationStandIn.Job("ROAD2"));
        station._jobs.add(new TotalStationStandIn.Job("SITE"));

        // export: control points (type 0) into job SITE (1) as GSI (0)
        FindTSActivity find = exchange(R.id.buttonLeicaGSIExport, points, station, ts);
        choose(find, "SelectedTypeIndex", 0);
        choose(find, "SelectedJobIndex", 1);
        choose(find, "SelectedFormatIndex", 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10);
        assertEquals("Export to Total Station is over", ShadowToast.getTextOfLatestToast());
        // Both records were stored as points of job SITE.
        assertEquals(2, station._jobs.get(1).points.size());

        // import: control points (type 1) of job SITE (1) as GSI16 (1) into the folder picked
        ShadowToast.reset();
        // The toast reset lets the next wait see only the import's toast, and because the same
        // station is reused, SITE still holds the exported points.
        find = exchange(R.id.buttonLeicaGSIImport, imports, station, ts);
        choose(find, "SelectedTypeIndex", 1);
        choose(find, "SelectedJobIndex", 1);
        choose(find, "SelectedFormatIndex", 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10);
        assertEquals("Import from Total Station is over", ShadowToast.getTextOfLatestToast());
        // The import writes a file named after the job into the picked folder, and its content
        // must match the exported text byte for byte.
        assertEquals(gsi, new String(Files.readAllBytes(new File(imports, "SITE.gsi").toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void genericExportSendsLinesWithAccentedPointNamesWhole() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        File points = _folder.newFile("points.txt");
        // Written as UTF-8, so the accented name takes multibyte characters on the first line.
        Files.write(points.toPath(), "1,100.000,200.000,10.000,Süd Öl\n2,110.500,205.250,10.100,CP\n".getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice ts = device(adapter, "00:11:22:33:44:55", "TS15 1234567");
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(ts)));
        TotalStationStandIn station = new TotalStationStandIn();

        exchange(R.id.buttonGenericExport, points, station, ts);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && station._received.size() == 2, 5);
        assertEquals("Export to Total Station is over", ShadowToast.getTextOfLatestToast());
        assertEquals(2, station._received.size());
        // Exactly two entries, with the second unchanged, show that the accented line neither
        // split nor merged with its neighbour.
        assertEquals("2,110.500,205.250,10.100,CP", station._received.get(1));
    }

    /** The exchange screen's button, the file picked and the station tapped, the stand-in on the socket it opens. */
    static FindTSActivity exchange(int button, File file, TotalStationStandIn station, BluetoothDevice ts) throws Exception {
        TSBluetoothExchangeActivity main = Robolectric.buildActivity(TSBluetoothExchangeActivity.class).setup().get();
        main.findViewById(button).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", file.getPath()));
        // The picker screen is built from the intent that the main screen started after the
        // chooser answer.
        FindTSActivity find = Robolectric.buildActivity(FindTSActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Drains the queue of intents started for a result, so choose only sees pickers opened
        // after the station tap.
        while (shadowOf(find).getNextStartedActivityForResult() != null) {
            // the chooser and this screen, started before
        }
        BluetoothLink link = BluetoothLink.open(ts);
        station.serve(link.fromApp, link.toApp);
        ((ListView) find.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        // The returned screen is left waiting on its type, job and format pickers, which callers
        // answer with choose in that order.
        return find;
    }

    /** Answers the next picker the exchange opens with the row chosen. */
    static void choose(FindTSActivity find, String extra, int index) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it found, since a lambda can capture
        // only effectively final locals.
        ShadowActivity.IntentForResult[] next = {null};
        waitFor(() -> (next[0] = shadowOf(find).getNextStartedActivityForResult()) != null, 10);
        // Replies with RESULT_OK and the chosen index under the given extra name, as a picker
        // screen would.
        shadowOf(find).receiveResult(next[0].intent, Activity.RESULT_OK, new Intent().putExtra(extra, index));
    }
}
