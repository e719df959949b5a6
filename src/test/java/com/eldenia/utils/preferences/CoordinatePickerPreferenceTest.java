/*
 * Stores three newline-separated values under the key coord, then attaches a
 * CoordinatePickerPreference with that key to a screen and checks that getPosition splits them
 * back into three strings, minus sign and decimals kept.
 */
package com.eldenia.utils.preferences;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The coordinate preference shows the coordinates saved before. */
@RunWith(RobolectricTestRunner.class)
public class CoordinatePickerPreferenceTest {
    @Test
    public void persistedCoordinatesAreReadBack() {
        Context c = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is stored before the preference is attached
        // and reads it.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString("coord", "12.5\n-3.25\n100").commit();
        PreferenceScreen screen = new PreferenceManager(c).createPreferenceScreen(c);
        CoordinatePickerPreference p = new CoordinatePickerPreference(c, null);
        p.setKey("coord");
        // Adding the preference to a screen attaches it to the preference manager, and getPosition
        // is only called after that.
        screen.addPreference(p);
        assertArrayEquals(new String[] {"12.5", "-3.25", "100"}, p.getPosition());
    }
}
