/*
 * Checks the receiver options screen against a ReceiverStandIn. setUp points the data folder at
 * the temporary root and connects the receiver. The test then gives one option an expiry date,
 * opens the options screen through the reset screen's preference, and reads both the info text and
 * the rows of the list adapter. The text helper reads the trimmed text of one TextView in a row.
 */
package com.eldenia.update.oaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.Preference;

import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.update.R;
import com.eldenia.update.reset.ResetActivity;
import com.eldenia.update.reset.ResetFragment;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** J116: the receiver options (OAF) screen opened from the reset screen shows the stand-in's options. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverOptionsTest {
    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _receiver = new ReceiverStandIn();

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        _receiver.start(0);
        ConnectedReceiver.connect(_receiver);
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_receiver);
        FileFunctions._javadFolder = null;
    }

    /**
     * Casts the view found by id to TextView, so id has to name a TextView inside the row; the
     * result is compared without surrounding spaces.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void optionsAreListedWithTheirExpiryAndAnUnauthorizedAuthInRed() {
        // Galileo leased until 40 days from now (date DDMMYY)
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DAY_OF_YEAR, 40);
        // Packs the date as DDMMYY in an int. Day 5, month 3 and two-digit year y give 50300+y,
        // which has only five digits; that is why the date comparison at the end pads it with
        // %06d.
        int date = expiry.get(Calendar.DAY_OF_MONTH) * 10000 + (expiry.get(Calendar.MONTH) + 1) * 100 + expiry.get(Calendar.YEAR) % 100;
        _receiver.set("/par/opts/_GAL/date", String.valueOf(date));

        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        ResetFragment fragment = (ResetFragment) reset.getSupportFragmentManager().findFragmentByTag("root");
        Preference update = fragment.findPreference("Reset.UpdateOAF");
        update.getOnPreferenceClickListener().onPreferenceClick(update);
        Intent intent = shadowOf(reset).getNextStartedActivity();
        assertEquals(OAFUpdateActivity.class.getName(), intent.getComponent().getClassName());

        OAFUpdateActivity oaf = Robolectric.buildActivity(OAFUpdateActivity.class, intent).setup().get();
        String info = ((TextView) oaf.findViewById(R.id.textOafInfo)).getText().toString();
        assertTrue(info, info.startsWith("TRIUMPH1 00SI0001\nReceiver Options Expires on "));
        // Both 39 and 40 are accepted, since the screen's day count may or may not count the
        // current day.
        assertTrue(info, info.endsWith("(After 39 days)") || info.endsWith("(After 40 days)"));

        ListView list = oaf.findViewById(R.id.listView1);
        // Row 0 is the header, so the option rows start at index 1, as in the loop below.
        assertEquals(1 + 11, list.getAdapter().getCount()); // header + the stand-in's 11 options
        View auth = list.getAdapter().getView(1, null, list);
        assertEquals("Authorization (AUTH)", text(auth, R.id.textName));
        assertEquals("1", text(auth, R.id.textCur));
        // The AUTH option reads 1, and its name is drawn in red, which is how the screen marks
        // this authorization.
        assertEquals(Color.RED, ((TextView) auth.findViewById(R.id.textName)).getCurrentTextColor());
        View galileo = null;
        // Scans every option row for Galileo, since its position in the list is not fixed by the
        // test.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.textName).equals("Galileo (_GAL)")) galileo = row;
        }
        // Expects the stored date as six digits, zero-padded when the day is below 10.
        assertEquals(String.format("%06d", date), text(galileo, R.id.textDate));
    }
}
