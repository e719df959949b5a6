/*
 * Tests that theme and startup choices made in the settings screen are written to UI.ini in a
 * temporary data folder. Set-up points the static data folder at the temporary folder. Tear-down
 * resets the static theme, the menu-at-startup flag and the folder so the next test starts from
 * defaults. The theme test sets a list preference, then checks the stored value and that the
 * screen restarts itself. The startup test follows the checkbox click into the startup screen,
 * makes choices there, goes back and hands that screen's result to the settings screen.
 */
package com.eldenia.javadmain.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import com.eldenia.javadmain.MainActivity;
import com.eldenia.javadmain.R;
import com.eldenia.javadmain.StartupUIActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.ThemeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** J3: theme and startup screen chosen in Settings are written to settings/UI.ini. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Before
    public void setUp() {
        FileFunctions._javadFolder = _folder.getRoot();
    }

    @After
    public void tearDown() {
        ThemeUtils.sTheme = 0;
        MainActivity._show_menu_at_startup = false;
        FileFunctions._javadFolder = null;
    }

    SettingsFragment open(SettingsActivity activity) {
        // The settings fragment is looked up by the tag "root"; the cast fails if another fragment
        // holds that tag.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("root");
    }

    @Test
    public void darkThemeIsSavedAndTheScreenRestarts() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference theme = open(activity).findPreference("Settings.Theme");
        // The asserts below run at once, so the test relies on setValue running the preference's
        // change handling during the call.
        theme.setValue("Dark");

        // "Dark" becomes theme number 2 and is written as BLACK under [UI] Theme.
        assertEquals(2, ThemeUtils.getTheme());
        assertEquals("BLACK", ThemeUtils.readUIIniFile().extractIniValue("UI", "Theme", ""));
        // The screen finishes and starts a new SettingsActivity, so the new theme takes effect.
        assertTrue(activity.isFinishing());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startupWithMenuIsChosenAndWritten() {
        // Gives the static flag a known value before the screen reads it.
        MainActivity.setShowMenuAtStartup(false);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment fragment = open(activity);
        CheckBoxPreference startup = fragment.findPreference("Settings.ShowManuAtStartup");
        startup.performClick();
        // Clicking the checkbox starts the startup screen for a result instead of only toggling
        // the box.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StartupUIActivity.class.getName(), started.intent.getComponent().getClassName());

        // Built with the same intent, so the startup screen gets whatever extras the settings
        // screen passed.
        ActivityController<StartupUIActivity> ui = Robolectric.buildActivity(StartupUIActivity.class, started.intent).setup();
        ui.get().findViewById(R.id.radioButtonMenu).performClick();
        ((CheckBox) ui.get().findViewById(R.id.checkBoxIntro)).setChecked(false);
        // Going back saves the choices (menu 1, intro 0) and sets RESULT_OK with a Restart extra
        // of true.
        ui.get().onBackPressed();

        IniFile ini = MainActivity.readUIIniFile();
        assertEquals("1", ini.extractIniValue("UI", "MenuAtStartup", ""));
        assertEquals("0", ini.extractIniValue("UI", "IntroAtStartup", ""));
        Intent result = shadowOf(ui.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(ui.get()).getResultCode());
        assertTrue(result.getBooleanExtra("Restart", false));

        // Passing the result back copies Restart into the settings screen's own intent and
        // finishes it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertTrue(activity.getIntent().getBooleanExtra("Restart", false));
        assertTrue(activity.isFinishing());
    }
}
