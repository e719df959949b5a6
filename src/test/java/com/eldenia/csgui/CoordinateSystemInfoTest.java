/*
 * Opens the coordinate-system list in a job whose working CS is UTM33 and waits for its adapter to
 * fill. It finds the row whose CS id is UTM33 and, through that row's action dialog, starts
 * CoordinateSystemInfoActivity. The shown XML is checked against the CSFavorites entry and against
 * the ".bak" copy written on first view. The test also checks that the Restore menu item, once
 * confirmed, refills the edited field from that backup.
 */
package com.eldenia.csgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.storage.TestJob;
import com.eldenia.utils.FileFunctions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** J100: "View CS Info" on a CS of the list opens CoordinateSystemInfoActivity showing that CS's JCS XML. */
@RunWith(RobolectricTestRunner.class)
public class CoordinateSystemInfoTest {
    @Rule public TestJob _tmp = TestJob.inUtm33("Site");
    /**
     * The id used both to find the row and to look up the favorite.
     */
    public CSGUID _utm = new CSGUID("UTM33");

    @Test
    public void viewCSInfoShowsItsXml() throws Exception {
        CoordinateSystemsActivity list = Robolectric.buildActivity(CoordinateSystemsActivity.class).setup().get();
        // The adapter is filled off the main thread, so waitFor idles the main looper until it
        // holds more than one item.
        GeoidsScreenTest.waitFor(() -> list._adapter != null && list._adapter.getCount() > 1);
        ListView rows = (ListView) list.findViewById(R.id.listView1);
        // row is left at -1 when no entry carries the UTM33 id.
        int row = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); ++i)
            if (((CSMapListItem) rows.getAdapter().getItem(i)).getCS().csid.equals(_utm)) row = i;
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.buttonAction).performClick();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        // the working CS can't be deleted, so its menu offers no Delete
        for (int i = 0; i < actions.getListView().getAdapter().getCount(); ++i)
            assertFalse(actions.getListView().getAdapter().getItem(i).toString().startsWith("Delete"));
        // performItemClick(null, position, id) picks the action entry by position, so adding
        // entries ahead of it changes what this selects.
        actions.getListView().performItemClick(null, 2, 2);   // "View CS Info"

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CoordinateSystemInfoActivity.class.getName(), next.getComponent().getClassName());
        CoordinateSystemInfoActivity info = Robolectric.buildActivity(CoordinateSystemInfoActivity.class, next).setup().get();
        CSFavorite cs = CSFavorites.getInstance().findCSFavorite(_utm);
        assertNotNull(cs.xml);
        assertTrue(cs.xml.contains("Zone 33N"));
        assertEquals(cs.xml, ((EditText) info.findViewById(R.id.editXML)).getText().toString());
        // the first view keeps a backup of the XML for Restore
        assertEquals(cs.xml, new String(Files.readAllBytes(new File(FileFunctions.getCSFavoritesFolder(), cs.name + ".bak").toPath())));
        // Restore in the screen's menu puts the backup back into the field
        RoboMenu menu = new RoboMenu(info);
        // A RoboMenu is filled by the screen's own onCreateOptionsMenu, so the real restore item
        // can be passed to onOptionsItemSelected.
        info.onCreateOptionsMenu(menu);
        MenuItem restore = menu.findItem(R.id.action_restore);
        ((EditText) info.findViewById(R.id.editXML)).setText("edited");
        assertTrue(info.onOptionsItemSelected(restore));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the confirmation before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        // (the backup is read back line by line)
        assertEquals(cs.xml.replace("\r", ""), ((EditText) info.findViewById(R.id.editXML)).getText().toString());
    }
}
