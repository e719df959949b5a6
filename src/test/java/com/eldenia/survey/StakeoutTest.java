package com.eldenia.survey;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.WorkingCS;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.survey.old.StakeoutActivity;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** J54: stake-out of a design point with the receiver stand-in's position; distance and offsets shown. */
@RunWith(RobolectricTestRunner.class)
public class StakeoutTest {
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    ReceiverStandIn _receiver = new ReceiverStandIn();
    CSGUID _utm;
    /** The stand-in's position in the UTM 33N grid. */
    Coordinate _here;

    @Before
    public void setUp() throws Exception {
        JobDB.freeInstance();
        SurveySettings.freeInstance();
        FileFunctions._javadFolder = new File(_tmp.getRoot(), "javad");
        FileFunctions._javadFolder.mkdirs();
        _utm = WorkingCS.setUtm33();
        assertTrue(JobDB.getInstance().newJob("Site", new JobSettings()));

        _here = new Coordinate(Coordinate.WGS84GUID(), 52.0, 15.0, 100.0);
        assertTrue(ConvertAndFormat.getInstance().toCWSGrid(_here));
        _receiver.setPosition(52.0, 15.0, 100.0, 4);
        _receiver.start(0);
        ConnectedReceiver.connect(_receiver);
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_receiver);
        CSRepository.getInstance().closeDB();
        JobDB.freeInstance();
        FileFunctions.resetJavadFolder();
    }

    /**
     * The stake-out screen: StakeoutRTK in old.StakeoutActivity, which the expand button of the home
     * map's stake-out bar opens (the home map shows that bar only with a licence).
     */
    StakeoutActivity stakeout() {
        SurveySettings.getInstance()._surveyButton = SurveySettings.SurveyButton.STAKEOUT_POINT;
        StakeoutActivity a = Robolectric.buildActivity(StakeoutActivity.class).setup().get();
        while (shadowOf(a).getNextStartedActivity() != null) ;
        return a;
    }

    /** A design point dn/de metres from the receiver, picked in the point list the button opens. */
    void pick(Activity a, int button, int request, String name, double dn, double de) {
        DesignPoint p = new DesignPoint();
        p.name = name;
        p.setCoordinates(new Coordinate(_utm, _here.n() + dn, _here.e() + de, 100.0));
        assertTrue(JobDB.getInstance().storeDesignPoint(p));
        a.findViewById(button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(request, picker.requestCode);
        SelectedPoint sp = new SelectedPoint();
        sp.name = name;
        sp.cooordinate = JobDB.getInstance().findDesignPoint(name).getCoordinateClone();
        sp.dataSource = new SelectPointDataSource("Site", SelectPointDataSource.DataSourceType.DESIGN);
        SelectPoint2Activity._selected_point = sp;
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void distanceAndOffsetsToTheDesignPointAreShown() throws Exception {
        StakeoutActivity a = stakeout();
        pick(a, R.id.buttonSelectPoint, 325, "T1", 3.0, -4.0);
        waitFor(() -> text(a, R.id.textDTTValue).startsWith("5.0"), 20);
        assertEquals("5.000m", text(a, R.id.textDTTValue));
        assertEquals("3.000m", text(a, R.id.textNTTValue));
        assertEquals(a.getString(R.string.text_ntt), text(a, R.id.textNTTTitle));
        assertEquals("4.000m", text(a, R.id.textETTValue));
        assertEquals(a.getString(R.string.text_wtt), text(a, R.id.textETTTitle));
    }

    /** A view's bounds in the window: left, right, top, bottom. */
    static int[] box(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new int[] {at[0], at[0] + v.getWidth(), at[1], at[1] + v.getHeight()};
    }

    /** Each label of the distances table wraps only between words; each value stands whole on one line, clear of the scroll bar at the screen's edge. */
    static void distancesWhole(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] ids = {R.id.textDTTTitle, R.id.textDTTValue, R.id.textCTTTitle, R.id.textCTTValue, R.id.textNTTTitle,
                R.id.textNTTValue, R.id.textETTTitle, R.id.textETTValue, R.id.textCutFill, R.id.textCutFillValue};
        for (int i = 0; i < ids.length; i += 2) {
            TextView label = a.findViewById(ids[i]), value = a.findViewById(ids[i + 1]);
            for (int line = 0; line < label.getLineCount() - 1; line++)
                assertEquals(' ', label.getText().charAt(label.getLayout().getLineEnd(line) - 1));
            assertEquals(1, value.getLineCount());
            assertTrue(value.getPaint().measureText(value.getText().toString()) <= value.getWidth() - value.getTotalPaddingLeft() - value.getTotalPaddingRight());
            assertTrue(box(value)[1] <= a.getWindow().getDecorView().getWidth() - ViewConfiguration.get(a).getScaledScrollBarSize());
        }
    }

    /**
     * The eye is on on the stake-out screen: StakeoutRTK sizes it from the width left beside the distances table,
     * so both stand side by side on the screen, whole (they were stacked: the eye took a negative size, the texts 0 px).
     * The table takes the width its labels and values need, with the eye on and off (3:2 weights broke "Distan|ce").
     */
    @Test
    @Config(qualifiers = "w411dp-h731dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bullsEyeStandsBesideTheDistances() throws Exception {
        SurveySettings.getInstance()._surveyButton = SurveySettings.SurveyButton.STAKEOUT_POINT;
        ActivityController<StakeoutActivity> screen = Robolectric.buildActivity(StakeoutActivity.class).setup();
        StakeoutActivity a = screen.get();
        pick(a, R.id.buttonSelectPoint, 325, "T1", 20.0, -15.0);
        waitFor(() -> text(a, R.id.textDTTValue).startsWith("25.0"), 20);
        // back from the point list the eye is made again, beside the table laid out by then
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        View root = a.getWindow().getDecorView();
        int[] eye = box(a.findViewById(StakeoutRTK.drawId)), dtt = box(a.findViewById(R.id.textDTTValue));
        assertTrue(eye[1] > eye[0] && eye[3] > eye[2] && eye[0] >= 0 && eye[3] <= root.getHeight());
        assertTrue(eye[1] <= box(a.findViewById(R.id.tableStakeoutTexts))[0]);
        assertTrue(dtt[1] > dtt[0] && dtt[3] > dtt[2] && dtt[1] <= root.getWidth() && dtt[3] <= root.getHeight());
        distancesWhole(a);
        shadowOf(a).clickMenuItem(R.id.stakeout_eye);
        assertFalse(a.findViewById(StakeoutRTK.drawId).isShown());
        distancesWhole(a);
    }

    /** Within 6 m of the target only fixed positions count; farther away a float one does (SurveySettings.checkEpoch). */
    @Test
    public void floatPositionGivesADistanceOnlyFarFromTheTarget() throws Exception {
        _receiver.setPosition(52.0, 15.0, 100.0, 3);
        StakeoutActivity a = stakeout();
        pick(a, R.id.buttonSelectPoint, 325, "T1", 3.0, -4.0);
        waitFor(() -> SurveyModel.getInstance().getEpoch() != null, 20);
        long later = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > later, 20);
        assertEquals("---", text(a, R.id.textDTTValue));

        pick(a, R.id.buttonSelectPoint, 325, "T2", 18.0, 24.0);
        waitFor(() -> text(a, R.id.textDTTValue).startsWith("30.0"), 20);
        assertEquals("30.000m", text(a, R.id.textDTTValue));
    }

    /** Stake-out of a line: the line target screen takes two design points and a station; the screen shows along/across. */
    /** The stake-out screen switched to a line by its target type button; its select button asks for the line. */
    static ShadowActivity.IntentForResult lineRequest(StakeoutActivity a) {
        a.findViewById(R.id.buttonTargetType).performClick();
        assertTrue(SurveySettings.getInstance().isLineStakeout());
        a.findViewById(R.id.buttonSelectPoint).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(321, request.requestCode);
        return request;
    }

    @Test
    public void lineThroughTwoDesignPointsGivesAlongAndAcross() throws Exception {
        StakeoutActivity a = stakeout();
        ShadowActivity.IntentForResult request = lineRequest(a);

        // a line running north 3 m west of the receiver; the receiver is 5 m along it
        StakeoutLineTargetActivity line = Robolectric.buildActivity(StakeoutLineTargetActivity.class, request.intent).setup().get();
        pick(line, R.id.buttonSelectPoint1, 425, "L1", -5.0, -3.0);
        pick(line, R.id.buttonSelectPoint2, 426, "L2", 15.0, -3.0);
        ((EditText) line.findViewById(R.id.editAlong)).setText("10");
        ((EditText) line.findViewById(R.id.editOffset)).setText("0");
        line.onBackPressed();
        shadowOf(a).receiveResult(request.intent, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());

        waitFor(() -> text(a, R.id.textAlongValue).startsWith("5.0"), 20);
        assertEquals("5.000m", text(a, R.id.textAlongValue));
        assertEquals("3.000m", text(a, R.id.textAcrossValue));
        // distance to the station 10 m along the line
        assertEquals("5.831m", text(a, R.id.textDTTValue));
    }

    /** A station typed as "0+10L2" is staked out 2 m left of the line once the line screen closes (the offset field kept the sign and the L side turned it right). */
    @Test
    public void stationWithALeftOffsetIsStakedOutOnTheLeft() throws Exception {
        StakeoutActivity a = stakeout();
        ShadowActivity.IntentForResult request = lineRequest(a);
        StakeoutLineTargetActivity line = Robolectric.buildActivity(StakeoutLineTargetActivity.class, request.intent).setup().get();
        pick(line, R.id.buttonSelectPoint1, 425, "L1", -5.0, -3.0);
        pick(line, R.id.buttonSelectPoint2, 426, "L2", 15.0, -3.0);
        EditText station = line.findViewById(R.id.editStation);
        station.setText("0+10L2");
        station.onEditorAction(EditorInfo.IME_ACTION_DONE);
        line.onBackPressed();
        shadowOf(a).receiveResult(request.intent, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());

        // the station is 5 m north and 5 m west of the receiver (on the right it would be 1 m west)
        waitFor(() -> text(a, R.id.textAlongValue).startsWith("5.0"), 20);
        assertEquals("7.071m", text(a, R.id.textDTTValue));
    }

    /** On a screen of twice the density the distances take the coordinates' text size (0.83 of it by the default size option), not twice that. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void distanceTextsKeepTheirSizeOnADenseScreen() {
        StakeoutActivity a = stakeout();
        float coordinates = ((TextView) a.findViewById(R.id.textCoordinateN)).getTextSize();
        assertEquals(coordinates / 1.2f, ((TextView) a.findViewById(R.id.textDTTValue)).getTextSize(), 0.5f);
    }

    /** The line screen's Offset box folds away the station, along, offset and interval fields, and shows them again. */
    @Test
    public void offsetBoxShowsAndHidesTheLineOffsetFields() {
        Intent intent = lineRequest(stakeout()).intent;
        StakeoutLineTargetActivity line = Robolectric.buildActivity(StakeoutLineTargetActivity.class, intent).setup().get();
        View box = line.findViewById(R.id.checkBoxOffset);
        assertTrue(line.findViewById(R.id.editAlong).isShown());
        box.performClick();
        for (int id : new int[] {R.id.editStation, R.id.editAlong, R.id.editOffset, R.id.spinnerLR, R.id.editInterval})
            assertFalse(line.findViewById(id).isShown());
        assertTrue(box.isShown() && line.findViewById(R.id.editSlope).isShown());
        box.performClick();
        assertTrue(line.findViewById(R.id.editOffset).isShown());
    }
}
