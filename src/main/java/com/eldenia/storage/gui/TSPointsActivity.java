/*
 * Supplies its base screen with the list data from JobDB, an adapter, views, sort buttons and a
 * per-item action menu. Menu entries are built with numeric ids in createActionNamesAndIds and
 * dispatched by the same ids in doMenuActionClicked. Import starts ImportPointsActivity for a
 * result, and onActivityResult converts and stores the returned points. Export hands the selected
 * items to ExportAndReport. Changed points are saved when the screen closes.
 */
package com.eldenia.storage.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.eldenia.cs.AddToCatalog;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.exportreport.ExportAndReport;
import com.eldenia.stringparcer.ImportPointsActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * List and map screen for total-station points, with import (text by column profile) and export.
 */
public class TSPointsActivity extends ListWithMapCalendarSortAndSearchActivity {
    /**
     * Request code that onActivityResult checks to tell an import result from others.
     */
    public static final int IMPORT_POINTS = 5;
    /**
     * Static, so a catalog target set through setAddToCatalog outlives a single activity
     * instance. While it is null, "Add to catalog" is not offered.
     */
    public static AddToCatalog _add_to_catalog = null;
    /**
     * Kept in a field, so the export object stays referenced after the menu handler returns.
     */
    public ExportAndReport _export;

    static public void setAddToCatalog(AddToCatalog act) {
        _add_to_catalog = act;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_ts_points);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.ts_points);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_import) {
            Intent intent = new Intent(this, ImportPointsActivity.class);
            // "ClassType" names the class the import screen should produce.
            intent.putExtra("ClassType", "com.eldenia.storage.TSPoint");
            // The points come back through onActivityResult under IMPORT_POINTS.
            startActivityForResult(intent, IMPORT_POINTS);
            return true;
        }
        if (item.getItemId() == R.id.action_export) {
            _export = new ExportAndReport(this);
            // Only the items returned by getSelectedItemsForExport go into one dataset named
            // "TSPoints".
            ExportDataset[] ds = { new ExportDataset("TSPoints", getSelectedItemsForExport()) };
            _export.exportPoints(ds);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == IMPORT_POINTS) {
            // The points are taken from a static of the import screen rather than from the intent;
            // the cast is unchecked.
            ArrayList<TSPoint> ps = (ArrayList<TSPoint>) ImportPointsActivity.getResultArray();
            JobDB db = JobDB.getInstance();
            ConvertAndFormat conv = ConvertAndFormat.getInstance();
            // Id of the job's working system, assigned to points that arrive without a system.
            CSGUID guid = conv.getCWS().csid;
            // data can be null, and then counts as no system selected.
            boolean hasSelectedCS = data != null && data.hasExtra("SelectedCS");
            int cnt = 0;
            if (ps != null) {
                for (TSPoint point : ps) {
                    Coordinate c = point.getCoordinateClone();
                    // Without a system chosen in the importer, the values are taken as being in
                    // the job's working system.
                    if (!hasSelectedCS)
                        c.csid = guid;
                    // Converted into the working system after the system id is set, so each stored
                    // point uses the job's system.
                    conv.toCWS(c);
                    point.setCoordinates(c);
                    // Only points that storeTSPoint accepts are counted: 10 imported with 2
                    // rejected reports "8 points were imported".
                    if (db.storeTSPoint(point))
                        cnt++;
                }
            }
            Toast.makeText(this, String.format(__("%d points were imported"), cnt), Toast.LENGTH_LONG).show();
            // Rebuilds the list so the new points appear.
            doRefresh();
        }
        // Called for every result, so other request codes still reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public SortImageButtonItem[] getSortUpImageButtonItems() {
        // Each sort key is positive here and negated in the descending array (name 1 and -1, time
        // 4 and -4); the two arrays must stay paired.
        return new SortImageButtonItem[]{
                new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
                new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_up, 4),
                new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_up, 6),
                new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_up, 7)
        };
    }

    @Override
    public SortImageButtonItem[] getSortDownImageButtonItems() {
        return new SortImageButtonItem[]{
                new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
                new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_down, -4),
                new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_down, -6),
                new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_down, -7)
        };
    }

    @Override
    public List<ListItem> updateItemList() {
        // Each refresh reads the points from the database again.
        return ListConverter.convertToListItemArrayList(JobDB.getInstance().getTSPointsModifiable());
    }

    @Override
    public String getItemName() {
        return __("point");
    }

    @Override
    public String getItemsName() {
        return __("points");
    }

    @Override
    public ListItemAdapter createItemAdapter(List<ListItem> items) {
        return new TSPointListAdapter(this, items, this);
    }

    @Override
    public ListView getListView() {
        return (ListView) findViewById(R.id.listView1);
    }

    @Override
    public View getListViewScroll() {
        return findViewById(R.id.listViewScroll);
    }

    @Override
    public EditText getFilterEditText() {
        return (EditText) findViewById(R.id.inputSearch);
    }

    @Override
    public List<ComplexMapItem> getComplexMapItems() {
        // Null until the adapter has been created.
        if (_adapter != null)
            return _adapter.getComplexMapItems();
        return null;
    }

    @Override
    public MapEventListener getMapEventListener() {
        // JobDB receives the map events of this screen.
        return JobDB.getInstance();
    }

    /**
     * These ids must match the cases in doMenuActionClicked; id 10, "Close", has no case there, so
     * choosing it runs no action.
     */
    @Override
    public void createActionNamesAndIds(ListItem item, ArrayList<CharSequence> action_names, ArrayList<Integer> action_ids) {
        action_names.add(__("View/Edit point"));
        action_ids.add(1);

        action_names.add(String.format(__("Delete point %s"), item.getName()));
        action_ids.add(2);

        // "View on Map" is offered only while the list, not the map, is shown.
        if (!isOnMapNow()) {
            action_names.add(__("View on Map"));
            action_ids.add(3);
        }

        int total_point_count = _adapter.getAllItems().size();
        int filtered_point_count = _adapter.getItems().size();
        // Offered only when the filter hides some points, for example 12 shown of 40.
        if (total_point_count != filtered_point_count) {
            action_names.add(String.format(__("Delete %1$d filtered points (of %2$d)"), filtered_point_count, total_point_count));
            action_ids.add(6);
        }

        // Needs check-mark mode and at least one selected point.
        if (_adapter.isCheckMark()) {
            int selected_point_count = _adapter.getSelectedItems().size();
            if (selected_point_count > 0) {
                action_names.add(String.format(__("Delete %1$d selected points (of %2$d)"), selected_point_count, total_point_count));
                action_ids.add(7);
            }
        }

        if (_add_to_catalog != null) {
            action_names.add(String.format(__("Add to catalog %s"), _add_to_catalog.getCurrentCatalogName()));
            action_ids.add(9);
        }

        action_names.add(__("Close"));
        action_ids.add(10);
    }

    @Override
    public void doMenuActionClicked(int action_id, ListItem item) {
        // Cast is safe only because updateItemList fills the list from TS points.
        TSPoint point = (TSPoint) item;
        switch (action_id) {
            case 1:
                editPoint(point);
                break;
            case 2:
                askToDeleteOneItem(item);
                break;
            case 3:
                // Switches to the map first, so the zoom applies to the map being shown.
                switchToMap();
                zoomToPoint(point);
                break;
            case 6:
                askToDeleteAllFiltered();
                break;
            case 7:
                askToDeleteAllSelected();
                break;
            case 9:
                addPointToCatalog(point);
                break;
        }
    }

    public void editPoint(TSPoint point) {
        Intent intent = new Intent(this, TSPointActivity.class);
        intent.putExtra("PointName", point.name);
        intent.putExtra("IsNewPoint", false);
        startActivity(intent);
    }

    public void addPointToCatalog(TSPoint point) {
        boolean added = false;
        String current_catalog_name = "";
        // With no catalog set, added stays false and the failure message is shown.
        if (_add_to_catalog != null) {
            current_catalog_name = _add_to_catalog.getCurrentCatalogName();
            added = _add_to_catalog.addToCatalog(point.getName(), point.getCode(), point.getComment(), point.getCoordinateClone());
        }
        if (added)
            Toast.makeText(this, String.format(__("Point %1$s was successfully added into catalog %2$s"), point.name, current_catalog_name), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, String.format(__("Can't add point %s to catalog!"), point.name), Toast.LENGTH_LONG).show();
    }

    /**
     * Unsaved TS point changes are written when the screen closes.
     */
    @Override
    public void closeActivity() {
        JobDB db = JobDB.getInstance();
        // Saves only when JobDB reports changes, so an unchanged list is not rewritten.
        if (db.isTSPointChanged())
            db.saveTSPoints();
    }

    @Override
    public String getConvertAndFormatXml() {
        // The base screen receives the working system's XML description.
        return ConvertAndFormat.getInstance().getCWS().xml;
    }
}
