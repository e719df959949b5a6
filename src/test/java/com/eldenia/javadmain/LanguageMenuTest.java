/*
 * Writes a minimal Russian strings file under the translation folder and opens HomeActivity with
 * the menu shown at startup. The first translation item should read Russian, and clicking it
 * should make ru the current language, check the item and save ru in Language.ini. The app folder
 * is a temporary folder, and tearDown resets the static state this test changes so that later
 * tests don't inherit it.
 */
package com.eldenia.javadmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.internationalization.T;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** J3 language: a translation found in the app folder is chosen in the home menu and remembered in Language.ini. */
@RunWith(RobolectricTestRunner.class)
public class LanguageMenuTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Before
    public void setUp() {
        FileFunctions._javadFolder = _folder.getRoot();
    }

    @After
    public void tearDown() {
        T.unloadTranslations();
        MainActivity._show_menu_at_startup = false;
        BaseHomeActivity._isLaunched = false;
        FileFunctions._javadFolder = null;
    }

    @Test
    public void russianIsChosenFromTheMenu() throws Exception {
        // Mirrors Android resource folders with a base values folder and values-ru; the ru suffix
        // is what becomes the Russian menu title and the stored language code.
        File res = new File(FileFunctions.getTranslationFolder(), "utils/res");
        new File(res, "values").mkdirs();
        File ru = new File(res, "values-ru");
        ru.mkdirs();
        Files.write(new File(ru, "strings_utils.xml").toPath(),
                "<resources>\n<string name=\"Exit\">Выход</string>\n</resources>\n".getBytes("UTF-8"));
        MainActivity.setShowMenuAtStartup(true);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Russian", menu.findItem(R.id.translation_1).getTitle().toString());
        // clickMenuItem returns whether the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.translation_1));

        assertEquals("ru", T.getTranslationLanguage());
        assertTrue(menu.findItem(R.id.translation_1).isChecked());
        IniFile ini = new IniFile();
        ini.readIniFile(new File(FileFunctions.getSettingsFolder(), "Language.ini"));
        assertEquals("ru", ini.extractIniValue("Language", "Language", ""));
    }
}
