/*
 * Exercises FileListActivity with FileFunctions pointed at a temporary javad folder, so the logs a
 * test writes are the only ones listed. Listing loads asynchronously, so each test polls getItems
 * while idling the main looper until items appear. The tests cover the rows' text and layout, the
 * metadata.txt cache beside a log, the calendar date filter reached through the options menu and
 * CalendarView, and the one-time start of processing for a BaseFile extra.
 */
package com.eldenia.opusprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.fileparcer.FileMeta;
import com.eldenia.fileparcer.JpsTestFile;
import com.eldenia.maplist.calendar.CalendarView;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** J110: the raw log list shows the logs placed in the log folder with the metadata read from them. */
@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // All log and cache paths resolve under this folder for the test, and tearDown restores
        // the default.
        FileFunctions._javadFolder = new File(_tmp.getRoot(), "javad");
        FileFunctions._javadFolder.mkdirs();
    }

    @After
    public void tearDown() {
        FileFunctions.resetJavadFolder();
    }

    @Test
    public void rawLogIsListedWithItsMetadata() throws Exception {
        // A time of 3723000 ms is 1 h 2 min 3 s, which the row below shows as 01:02:03.
        File log = new JpsTestFile().date(2024, 5, 17).time(3723000).position(40.1, -105.2, 1550.5)
                .write(new File(FileFunctions.getLogFilesFolder(), "base.jps"));
        FileListActivity a = Robolectric.buildActivity(FileListActivity.class).setup().get();
        // Up to 400 rounds of 50 ms, about 20 s, for the background scan to fill the list.
        for (int i = 0; i < 400 && (a.getItems() == null || a.getItems().isEmpty()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, a.getItems().size());
        FileMeta meta = (FileMeta) a.getItems().get(0);
        assertEquals(log, meta.fullName);
        assertEquals(40.1, meta.latitude, 1e-9);
        assertEquals(-105.2, meta.longitude, 1e-9);

        ListView list = a.getListView();
        // Builds a row straight from the adapter, so the text can be checked without a layout
        // pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("base.jps", ((TextView) row.findViewById(R.id.textFileName)).getText().toString());
        assertEquals("2024-05-17", ((TextView) row.findViewById(R.id.textFileDate)).getText().toString());
        assertEquals("01:02:03", ((TextView) row.findViewById(R.id.textFileTime)).getText().toString());
        // The project column shows the name of the folder two levels above the log.
        assertEquals(log.getParentFile().getParentFile().getName(), ((TextView) row.findViewById(R.id.projName)).getText().toString());
        // laid out in a 320 px row, project, date and time get room beside the name and the size
        row.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        // Each of these three views must get a non-zero width in the 320 px row.
        for (int id : new int[] {R.id.projName, R.id.textFileDate, R.id.textFileTime})
            assertTrue(row.findViewById(id).getWidth() > 0);
        // the metadata read from the log is cached next to it
        assertTrue(new File(log.getParentFile(), "metadata.txt").exists());
    }

    /** The calendar filter reaches the 31st of a month that needs six weeks (March 2025 starts on a Saturday). */
    @Test
    public void calendarPicksTheLastDayOfASixWeekMonth() throws Exception {
        new JpsTestFile().date(2025, 3, 31).time(3723000).position(40.1, -105.2, 1550.5)
                .write(new File(FileFunctions.getLogFilesFolder(), "base.jps"));
        FileListActivity a = Robolectric.buildActivity(FileListActivity.class).setup().get();
        for (int i = 0; i < 400 && (a.getItems() == null || a.getItems().isEmpty()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The calendar item starts CalendarView for a result, and its intent is reused to build
        // that activity below.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_calendar));
        Intent toCalendar = shadowOf(a).getNextStartedActivityForResult().intent;

        CalendarView calendar = Robolectric.buildActivity(CalendarView.class, toCalendar).setup().get();
        TextView title = calendar.findViewById(R.id.title);
        // Steps back one month per click until the title reads March 2025, giving up after 1200
        // clicks.
        for (int i = 0; i < 1200 && !title.getText().toString().equals("March 2025"); i++)
            calendar.findViewById(R.id.previous).performClick();
        // March 1 falls in the last column of the first week, so the 31st lands in a sixth row of
        // the grid.
        ShadowLooper.idleMainLooper();
        GridView grid = calendar.findViewById(R.id.gridview);
        int last = -1;
        // Records the last cell whose date text is 31.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.date)).getText().toString().equals("31"))
                last = i;
        assertTrue(last >= 0);
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, 0);
        Intent picked = shadowOf(calendar).getResultIntent();
        // The month in the returned string is 2 while the title shows March, so the month is
        // passed zero-based.
        assertEquals("2025-2-31", picked.getStringExtra("date"));

        // Delivers the picked date to the list. The log is dated on that day, so it stays listed.
        shadowOf(a).receiveResult(toCalendar, Activity.RESULT_OK, picked);
        assertEquals(1, a.getItems().size());
    }

    @Test
    public void logIsListedWhenItsMetadataCacheIsBroken() throws Exception {
        File log = new JpsTestFile().date(2024, 5, 17).time(3723000).position(40.1, -105.2, 1550.5)
                .write(new File(FileFunctions.getLogFilesFolder(), "base.jps"));
        // Overwrites the cache with text that is not valid metadata. The log must still be listed.
        TextFile.saveTextFile(new File(log.getParentFile(), "metadata.txt"), "not a cache");
        FileListActivity a = Robolectric.buildActivity(FileListActivity.class).setup().get();
        for (int i = 0; i < 400 && (a.getItems() == null || a.getItems().isEmpty()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, a.getItems().size());
        assertEquals(log, ((FileMeta) a.getItems().get(0)).fullName);
    }

    @Test
    public void processingOfTheBaseFileStartsOnce() {
        ActivityController<FileListActivity> list = Robolectric.buildActivity(FileListActivity.class,
                new Intent().putExtra("BaseFile", "base.jps")).setup();
        // With a BaseFile extra, setup itself starts the hybrid RTK processing screen.
        assertEquals(DPOSProcessHybridRTKActivity.class.getName(),
                shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
        // the user backs out of the processing screen without a result
        list.pause().resume();
        assertNull(shadowOf(list.get()).getNextStartedActivity());
    }
}
