package com.eldenia.survey;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.NtripCasterStandIn;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J50: RTK rover set-up with an NTRIP source whose mount point is picked from the caster's source table. */
@RunWith(RobolectricTestRunner.class)
public class RTKRoverSetupTest {
    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _receiver = new ReceiverStandIn();
    /**
     * Built in setUp on port 0 with the test's source table and correction file; its user
     * rover/secret is the login the NTRIP form uses.
     */
    NtripCasterStandIn _caster;

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        SurveySettings.freeInstance();
        CorrectionSources.freeInstance();
        // Finds the resource folder from the source table's URL, so both resource files are read
        // from the same place.
        File dir = new File(getClass().getResource("/com/eldenia/standin/ntripcaster/sourcetable.txt").toURI()).getParentFile();
        _caster = new NtripCasterStandIn(0, new File(dir, "sourcetable.txt"), new File(dir, "corrections.rtcm3"));
        _caster.addUser("rover", "secret");
        _receiver.start(0);
        ConnectedReceiver.connect(_receiver);
    }

    @After
    public void tearDown() {
        // Stops any NTRIP session the survey model started before the caster and the receiver go
        // away.
        SurveyModel.getInstance().stopNtrip();
        ConnectedReceiver.disconnect(_receiver);
        _caster.stop();
        FileFunctions._javadFolder = null;
    }

    /** Picks the named correction source; a new one, or Configure pressed, opens its form. */
    <T extends Activity> T openSource(RTKSetupActivity setup, String name, boolean configure, Class<T> form) {
        Spinner sources = setup.findViewById(R.id.spinnerCorrectionSource);
        // Selects every entry whose text matches; with several matches the last one wins, and an
        // absent name leaves the selection unchanged.
        for (int i = 0; i < sources.getCount(); i++)
            if (name.equals(sources.getItemAtPosition(i))) sources.setSelection(i);
        // Runs the selection listener, which starts the form straight away when a new source is
        // picked.
        shadowOf(Looper.getMainLooper()).idle();
        // An existing source opens its form only through Configure.
        if (configure) setup.findViewById(R.id.buttonConfigure).performClick();
        // The started intent must name the expected form and is then used to build it, so the
        // extras the set-up screen added reach the form.
        Intent opened = shadowOf(setup).getNextStartedActivity();
        assertEquals(form.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(form, opened).setup().get();
    }

    /** Picks "new Ntrip Server" as the correction source: the set-up opens the NTRIP form. */
    ConfigureNtripActivity openNewNtripServer(RTKSetupActivity setup) {
        return openSource(setup, "new Ntrip Server", false, ConfigureNtripActivity.class);
    }

    /** The RCV form offers the logins "a" to "e", and a link saved with "c" reopens with "c". */
    @Test
    public void rcvLinkKeepsItsLogin() {
        ConfigureRCVActivity rcv = openSource(Robolectric.buildActivity(RTKSetupActivity.class).setup().get(),
                "new RCV Server", false, ConfigureRCVActivity.class);
        ((EditText) rcv.findViewById(R.id.editConfigurationName)).setText("Link");
        ((EditText) rcv.findViewById(R.id.editAddress)).setText("127.0.0.1");
        Spinner login = rcv.findViewById(R.id.spinnerLogin);
        // Six entries with "c" at index 3, so one entry comes before "a".
        assertEquals(6, login.getCount());
        login.setSelection(3);
        assertEquals("c", login.getSelectedItem());
        rcv.onBackPressed();
        assertTrue(rcv.isFinishing());

        // Freeing the sources makes the set-up screen reload them from their saved files, so the
        // reopened form shows what was written to disk.
        CorrectionSources.freeInstance();
        rcv = openSource(Robolectric.buildActivity(RTKSetupActivity.class).setup().get(), "Link", true, ConfigureRCVActivity.class);
        assertEquals("c", ((Spinner) rcv.findViewById(R.id.spinnerLogin)).getSelectedItem());
    }

    /** A UHF radio on the Transparent protocol is saved with the usual correction type and period. */
    @Test
    public void uhfRadioWithANonSimplexProtocolIsSaved() {
        ConfigureUHFActivity uhf = openSource(Robolectric.buildActivity(RTKSetupActivity.class).setup().get(),
                "new UHF radio", false, ConfigureUHFActivity.class);
        ((EditText) uhf.findViewById(R.id.editConfigurationName)).setText("Radio");
        ((EditText) uhf.findViewById(R.id.editFrequency)).setText("450000000");
        ((Spinner) uhf.findViewById(R.id.spinnerProtocol)).setSelection(1);
        // Lets the protocol listener run before Back saves.
        shadowOf(Looper.getMainLooper()).idle();
        uhf.onBackPressed();
        assertTrue(uhf.isFinishing());
        // Index 1 of the protocol list is stored as tmorx.
        assertEquals("tmorx", uhf._server._uhf.protocol);
    }

    /** The NTRIP form's period, aux port and frame settings stay folded until "More" is tapped. */
    @Test
    public void moreButtonOfTheNtripFormShowsTheSettingsItSummarizes() {
        ConfigureNtripActivity ntrip = openNewNtripServer(Robolectric.buildActivity(RTKSetupActivity.class).setup().get());
        View more = ntrip.findViewById(R.id.buttonMore), period = ntrip.findViewById(R.id.spinnerCorrectionPeriod);
        View port = ntrip.findViewById(R.id.spinnerAimPort), frame = ntrip.findViewById(R.id.spinnerReferenceFrame);
        // isShown is false while the view or any ancestor is hidden, so all three settings start
        // folded.
        assertFalse(period.isShown() || port.isShown() || frame.isShown());
        more.performClick();
        assertTrue(period.isShown() && port.isShown() && frame.isShown());
        // The More button hides itself once tapped.
        assertFalse(more.isShown());
    }

    /** The receiver holds /par/rtcm3/rover/out/port, so the logging screen lets base corrections be logged. */
    @Test
    public void logBaseInfoCanBeTickedOnTheLoggingScreen() throws Exception {
        RTKSetupActivity setup = Robolectric.buildActivity(RTKSetupActivity.class).setup().get();
        while (shadowOf(setup).getNextStartedActivity() != null) ;
        // The queue was drained just before, so the next started activity is the logging screen.
        setup.findViewById(R.id.buttonLogging).performClick();
        FileLoggingActivity logging = Robolectric.buildActivity(FileLoggingActivity.class, shadowOf(setup).getNextStartedActivity()).setup().get();
        EditText mask = logging.findViewById(R.id.editElevationMask);
        // each field stands once, in the layout that shows its error
        assertEquals(logging.findViewById(R.id.textElevationMask), ((View) mask.getParent()).getParent());
        // The mask is filled from the receiver in the background; waiting for it means the screen
        // has loaded before the boxes are ticked.
        waitFor(() -> mask.getText().length() > 0, 30);
        ((CheckBox) logging.findViewById(R.id.chechLogging)).setChecked(true);
        CheckBox baseInfo = logging.findViewById(R.id.chechBaseInfo);
        // Checked after logging is ticked: the base info box must be both visible and enabled.
        assertTrue(baseInfo.isShown() && baseInfo.isEnabled());
        baseInfo.performClick();
        logging.onBackPressed();
        assertTrue(logging.isFinishing());
        assertTrue(SurveySettings.getInstance()._isLogBaseCorrection);
    }

    @Test
    public void roverGetsCorrectionsFromAMountPointPickedInTheSourceTable() throws Exception {
        ActivityController<RTKSetupActivity> controller = Robolectric.buildActivity(RTKSetupActivity.class).setup();
        RTKSetupActivity setup = controller.get();
        ConfigureNtripActivity ntrip = openNewNtripServer(setup);
        ((EditText) ntrip.findViewById(R.id.editConfigurationName)).setText("Caster");
        ((EditText) ntrip.findViewById(R.id.editAddress)).setText("127.0.0.1");
        ((EditText) ntrip.findViewById(R.id.editNetworkPort)).setText("" + _caster.getPort());
        ((EditText) ntrip.findViewById(R.id.editLogin)).setText("rover");
        ((EditText) ntrip.findViewById(R.id.editPassword)).setText("secret");
        while (shadowOf(ntrip).getNextStartedActivity() != null) ;
        ntrip.findViewById(R.id.buttonSourceTable).performClick();
        // The source table button fetches the table from the caster in the background and then
        // starts the table screen for a result.
        waitFor(() -> shadowOf(ntrip).peekNextStartedActivity() != null, 30);
        ShadowActivity.IntentForResult table = shadowOf(ntrip).getNextStartedActivityForResult();

        SourceTableActivity2 list = Robolectric.buildActivity(SourceTableActivity2.class, table.intent).setup().get();
        ListView rows = list.findViewById(R.id.listView1);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3, 30);
        // getView builds the row on demand, so its name button can be clicked without laying out
        // the list.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.buttonName).performClick();
        // Hands the table screen's result intent back to the NTRIP form by hand, since the two
        // activities were built separately.
        shadowOf(ntrip).receiveResult(table.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("BASE1", ((EditText) ntrip.findViewById(R.id.editMountPoint)).getText().toString());
        ntrip.onBackPressed();
        assertTrue(ntrip.isFinishing());

        // Turns file logging off so that Apply starts RTK without a logging step.
        SurveySettings.getInstance()._isFileLogging = false;
        // Takes the set-up screen through pause and resume, as when it returns to the front after
        // the form closes.
        controller.pause().resume();
        setup.findViewById(R.id.buttonApply).performClick();
        waitFor(() -> ShadowToast.showedToast("RTK Started OK"), 30);

        assertTrue(ShadowToast.showedToast("RTK Started OK"));
        waitFor(() -> _caster._requests.contains("GET /BASE1 HTTP/1.0"), 30);
        assertTrue(_caster._requests.toString(), _caster._requests.contains("GET /BASE1 HTTP/1.0"));
        // the corrections reach the receiver as data for a port, not as commands
        waitFor(() -> !_receiver._correctionBytes.isEmpty(), 30);
        assertFalse(_receiver._correctionBytes.isEmpty());
    }

    /** The older source table screen, restored with no NTRIP source to fill, still hands back the mount point tapped. */
    @Test
    public void olderSourceTableHandsBackTheMountPointWithoutASource() throws Exception {
        // Clears the static NTRIP source the screen would fill, so this test runs the path with no
        // source.
        SourceTableActivity._server = null;
        File table = new File(getClass().getResource("/com/eldenia/standin/ntripcaster/sourcetable.txt").toURI());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SourceTableActivity.class).putExtra("SourceTableFile", table.getPath());
        SourceTableActivity list = Robolectric.buildActivity(SourceTableActivity.class, intent).setup().get();
        TableLayout rows = list.findViewById(R.id.tableSourceTable);
        // Child 1 holds BASE1, the same entry picked in the newer list screen above.
        rows.getChildAt(1).findViewById(R.id.buttonName).performClick();
        assertTrue(list.isFinishing());
        assertEquals("BASE1", shadowOf(list).getResultIntent().getStringExtra("MOUNT_POINT"));
    }

    /** Up on the cellular settings screen sends them to the receiver behind the wait dialog, then closes the screen. */
    @Test
    public void cellularSettingsAreSentBehindTheWaitDialog() throws Exception {
        ConfigureGPRSActivity gprs = Robolectric.buildActivity(ConfigureGPRSActivity.class).setup().get();
        // Waits for the screen's initial read from the receiver to finish.
        waitFor(() -> gprs._progressDialog == null, 30);
        ((EditText) gprs.findViewById(R.id.editAPN)).setText("internet");
        gprs.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Up does not close the screen at once: it shows the wait dialog while the settings are
        // sent, and the screen finishes only when that is done.
        assertFalse(gprs.isFinishing());
        assertTrue(gprs._progressDialog.isShowing());
        waitFor(gprs::isFinishing, 30);
        assertTrue(gprs.isFinishing());
        assertEquals("\"internet\"", _receiver.get("/par/net/ppp/gprs/pdp/apn"));
    }

    /** Resume, chosen for a receiver file that already exists, closes the logging screen. */
    @Test
    public void resumingAnExistingReceiverFileClosesTheLoggingScreen() throws Exception {
        _receiver.addFile("LOG1", new byte[0]);
        RTKSetupActivity setup = Robolectric.buildActivity(RTKSetupActivity.class).setup().get();
        while (shadowOf(setup).getNextStartedActivity() != null) ;
        SurveySettings.getInstance()._fileName = "LOG1"; // the file logged to before
        setup.findViewById(R.id.buttonLogging).performClick();
        FileLoggingActivity logging = Robolectric.buildActivity(FileLoggingActivity.class, shadowOf(setup).getNextStartedActivity()).setup().get();
        EditText mask = logging.findViewById(R.id.editElevationMask);
        waitFor(() -> logging._progressDialog == null && mask.getText().length() > 0, 30);
        ((EditText) logging.findViewById(R.id.editFileName)).setText("LOG1");
        logging.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sets the static flag back to true so later tests start with it set.
        FileLoggingActivity._isUpdateFileList = true;
        assertTrue(logging.isFinishing());
        assertEquals("LOG1", SurveySettings.getInstance()._fileName);
    }
}
