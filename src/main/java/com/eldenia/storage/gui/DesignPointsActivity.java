/*
 * Shows the job's design points in a list that the base class backs with map, calendar, sort and
 * search, and adds import, export, add, delete-all and catalog actions. The list data comes from
 * JobDB after any pending design point changes are saved, and DesignPointListAdapter renders the
 * rows. A per-item action menu assigns numeric ids that doMenuActionClicked dispatches. Adding and
 * editing both open DesignPointActivity, identifying the point by name. As an ImportDelegate it
 * stores imported polygons as WGS84 vertices of complex objects in JobDB and refreshes map and
 * list when an import finishes.
 */
package com.eldenia.storage.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.eldenia.cs.AddToCatalog;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.map.teigha.JavadTeighaMapFragment;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.exportreport.ExportAndReport;
import com.eldenia.storage.exportreport.ImportDelegate;
import com.eldenia.storage.exportreport.JavadImport;
import com.eldenia.storage.exportreport.StoreDataImportInterfaceToJob;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapSettings;

import java.util.ArrayList;
import java.util.List;

public class DesignPointsActivity extends ListWithMapCalendarSortAndSearchActivity implements ImportDelegate {
    public final int FILE_CHOOSER = 1;
    /**
     * Static, so it is shared by every instance and set from outside through setAddToCatalog;
     * while null the catalog action is left out of the item menu.
     */
    public static AddToCatalog _add_to_catalog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_design_points);

        Intent intent = getIntent();
        // An "Import" extra makes the activity start an import immediately after its layout is set
        // up.
        if (intent.hasExtra("Import")) {
            runImport();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.design_points);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public SortImageButtonItem[] getSortUpImageButtonItems() {
        // Each ascending button carries a positive sort code and its descending twin the negation,
        // e.g. name is 1 and -1; codes 3 and 5 are not offered in this list.
        SortImageButtonItem[] buttons = {
                new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
                new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_up, 2),
                new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_up, 4),
                new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_up, 6),
                new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_up, 7)
        };

        return buttons;
    }

    @Override
    public SortImageButtonItem[] getSortDownImageButtonItems() {
        SortImageButtonItem[] buttons = {
                new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
                new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_down, -2),
                new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_down, -4),
                new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_down, -6),
                new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_down, -7)
        };

        return buttons;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_import) {
            runImport();
            return true;
        }
        if (item.getItemId() == R.id.action_export) {
            ExportAndReport er = new ExportAndReport(this);
            ExportDataset[] ds = new ExportDataset[1];
            ds[0] = new ExportDataset("DesignPoints", getSelectedItemsForExport());
            er.exportPoints(ds);
            return true;
        }
        if (item.getItemId() == R.id.action_add) {
            addNewPoint();
            return true;
        }
        if (item.getItemId() == R.id.action_delete_all) {
            askToDeleteAllPoints();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        View gridlayout = findViewById(R.id.maplayout);

        // With the map hidden, sort and search are enabled at full opacity and the toggle shows
        // the map icon; with the map visible they are disabled, dimmed to alpha 130, and the
        // toggle shows the list icon.
        if (gridlayout.getVisibility() == View.GONE) {
            menu.findItem(R.id.action_sort).setEnabled(true).getIcon().setAlpha(255);
            menu.findItem(R.id.action_search).setEnabled(true).getIcon().setAlpha(255);
            menu.findItem(R.id.action_map).setIcon(R.drawable.button_map);

        } else {
            menu.findItem(R.id.action_sort).setEnabled(false).getIcon().setAlpha(130);
            menu.findItem(R.id.action_search).setEnabled(false).getIcon().setAlpha(130);
            menu.findItem(R.id.action_map).setIcon(R.drawable.button_list);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    public List<ListItem> updateItemList() {
        JobDB db = JobDB.getInstance();
        // Pending design point changes are saved before the modifiable list is read and wrapped as
        // ListItems.
        if (db.isDesignPointChanged())
            db.saveDesignPoints();

        return ListConverter.convertToListItemArrayList(db.getDesignPointsModifiable());
    }

    public String getItemName() {
        return __("point");
    }

    public String getItemsName() {
        return __("points");
    }

    public ListItemAdapter createItemAdapter(List<ListItem> items) {
        return new DesignPointListAdapter(this, items, this);
    }

    public ListView getListView() {
        return (ListView) findViewById(R.id.listView1);
    }

    public View getListViewScroll() {
        return findViewById(R.id.listViewScroll);
    }

    public EditText getFilterEditText() {
        return (EditText) findViewById(R.id.inputSearch);
    }

    @Override
    public void createActionNamesAndIds(ListItem item, ArrayList<CharSequence> action_names, ArrayList<Integer> action_ids) {
        // Entries go in pairs, with a label and a numeric id at the same index that
        // doMenuActionClicked receives back.
        action_names.add(__("View/Edit point"));
        action_ids.add(1);

        action_names.add(String.format(__("Delete point %s"), item.getName()));
        action_ids.add(2);

        // Map view is offered only while the list, not the map, is shown.
        if (!isOnMapNow()) {
            action_names.add(__("View on Map"));
            action_ids.add(3);
        }

        int total_point_count = _adapter.getAllItems().size();
        int filtered_point_count = _adapter.getItems().size();
        // Offered only when a filter hides some points; with 12 of 50 matching, the label reads
        // "Delete 12 filtered points (of 50)".
        if (total_point_count != filtered_point_count) {
            action_names.add(String.format(__("Delete %1$d filtered points (of %2$d)"), filtered_point_count, total_point_count));
            action_ids.add(6);
        }

        // Offered only in check-mark mode with at least one point selected.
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
        DesignPoint point = (DesignPoint) item;

        // Id 8 has a case but is never added by createActionNamesAndIds, and Close (10) has no
        // case, so choosing it does nothing here.
        switch (action_id) {
            case 1: { // View or Edit
                editPoint(point);
            }
            break;
            case 2: { // Delete one point
                askToDeleteOneItem(item);
            }
            break;
            case 3: { // Select point and go to Map
                // The map is shown first so that the zoom acts on the visible map.
                switchToMap();
                zoomToPoint(point);
            }
            break;
            case 6: { // Delete filtered points
                askToDeleteAllFiltered();
            }
            break;
            case 7: { // Delete selected points
                askToDeleteAllSelected();
            }
            break;
            case 8: { // Add point
                addNewPoint();
            }
            break;
            case 9: { // Add point to catalog
                addPointToCatalog(point);
            }
            break;
        }
    }

    public void addNewPoint() {
        Intent intent = new Intent(this, DesignPointActivity.class);
        // The new point's name is derived from the last stored one, and IsNewPoint tells the
        // editor to create rather than load.
        intent.putExtra("PointName", getNextPointName());
        intent.putExtra("PointType", "design");
        intent.putExtra("IsNewPoint", true);
        startActivity(intent);
    }

    public String getLastPointName() {
        List<DesignPoint> points = JobDB.getInstance().getDesignPoints();
        if (points.size() > 0) {
            // "Last" means the final entry in JobDB's list order, not the newest by time; an empty
            // list yields "point1" as the seed.
            DesignPoint last_point = points.get(points.size() - 1);
            return last_point.name;
        }

        return "point1";
    }

    public String getNextPointName() {
        String last_name = getLastPointName();
        return JobDB.getInstance().generateNextDesignPointNameForAdd(last_name);
    }

    public void editPoint(DesignPoint point) {
        Intent intent = new Intent(this, DesignPointActivity.class);
        // The editor finds the point by name, so the name must match the stored record.
        intent.putExtra("PointName", point.name);
        intent.putExtra("PointType", "design");
        intent.putExtra("IsNewPoint", false);
        startActivity(intent);
    }

    static public void setAddToCatalog(AddToCatalog act) {
        _add_to_catalog = act;
    }

    public void addPointToCatalog(DesignPoint point) {
        boolean added = false;
        String current_catalog_name = "";
        if (_add_to_catalog != null) {
            current_catalog_name = _add_to_catalog.getCurrentCatalogName();
            Coordinate coord = point.getCoordinate();
            // When no catalog is set, added stays false and the failure toast is shown.
            added = _add_to_catalog.addToCatalog(point.name, point.code, point.description, coord);
        }

        if (added)
            Toast.makeText(this, String.format(__("Point %1$s was successfully added into catalog %2$s"), point.name, current_catalog_name), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, String.format(__("Can't add point %s to catalog!"), point.name), Toast.LENGTH_LONG).show();
    }

    public void askToDeleteAllPoints() {
        // The count shown in the dialog comes from all items, since every design point is deleted.
        List<ListItem> points = _adapter.getAllItems();

        if (points.size() == 0) {
            points = _adapter.getAllItems();
        }

        int size = points.size();
        // With nothing to delete, a toast is shown and no dialog opens.
        if (size == 0) {
            Toast.makeText(this, __("No points to delete!"), Toast.LENGTH_SHORT).show();
            return;
        }

        // Asking
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(String.format(__("Delete all %s"), getItemsName()));
        alert.setMessage(String.format(__("Do you want to delete all %1$d %2$s?"), size, getItemsName()));

        alert.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Delete all
                doDeleteAllItems();
                Toast.makeText(DesignPointsActivity.this, String.format(__("All %s were deleted"), getItemsName()), Toast.LENGTH_LONG).show();
                _adapter.notifyDataSetChanged();
            }
        });

        alert.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    public void doDeleteAllItems() {
        JobDB.getInstance().deleteAllDesignPoints();
        doRefresh();
    }

    @Override
    public void closeActivity() {
        // Unsaved design point changes are written to storage when the activity closes.
        JobDB db = JobDB.getInstance();
        if (db.isDesignPointChanged())
            db.saveDesignPoints();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void prepareForDwgImport() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String import_objects_pref = pref.getString("Dwg.ImportObjects", "");
        // Each of the two import-object preferences is rewritten from "2" to "1"; any other value
        // is left unchanged.
        if (import_objects_pref.equals("2")) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("Dwg.ImportObjects", "1");
            editor.commit();
        }

        import_objects_pref = pref.getString("Import.ImportObjects", "");
        if (import_objects_pref.equals("2")) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("Import.ImportObjects", "1");
            editor.commit();
        }

        Fragment map_fragment = getSupportFragmentManager().findFragmentById(R.id.map);
        // If the Teigha map fragment is in place, the provider switches to Google and the fragment
        // is replaced; executePendingTransactions finishes that swap before the method returns.
        if (map_fragment instanceof JavadTeighaMapFragment) {
            MapSettings.getInstance().setMapProvider(MapSettings.MapProvider.GOOGLE);
            setMapFragment();
            getSupportFragmentManager().executePendingTransactions();
        }

    }

    @Override
    public void addComplexToMap(int type, double[] polygon, boolean swap) {
        ConvertAndFormat conv = ConvertAndFormat.getInstance();
        // Incoming polygon values are treated as being in the current coordinate system, whose id
        // tags each new vertex.
        CSGUID csid = conv.getCWS().csid;

        // Each polygon becomes one new complex object with empty name, code and description, to
        // which the vertices below are attached.
        ComplexMapItem item = JobDB.getInstance().addComplexObject("", "", "", type, 1);

        // The polygon is a flat array of triples, so length/3 vertices are read and any one or two
        // trailing values are ignored; a length of 10 gives three vertices.
        for (int i = 0; i < polygon.length / 3; i++) {
            Coordinate coord;

            // With swap set the triple is passed in its given order; otherwise the first two
            // values are exchanged. Every value is converted with ToMeteres first.
            if (swap)
                coord = new Coordinate(
                        csid,
                        ConvertAndFormat.getInstance().ToMeteres(polygon[3 * i]),
                        ConvertAndFormat.getInstance().ToMeteres(polygon[3 * i + 1]),
                        ConvertAndFormat.getInstance().ToMeteres(polygon[3 * i + 2]));
            else
                coord = new Coordinate(
                        csid,
                        ConvertAndFormat.getInstance().ToMeteres(polygon[3 * i + 1]),
                        ConvertAndFormat.getInstance().ToMeteres(polygon[3 * i]),
                        ConvertAndFormat.getInstance().ToMeteres(polygon[3 * i + 2]));

            // Vertices are converted in place to WGS84 before storage, so JobDB holds geographic
            // coordinates regardless of the system they were imported in.
            conv.toWGS84(coord);

            JobDB.getInstance().addComplexObjectVertex(item, coord);
        }

    }

    @Override
    public void addTriangleToMap(double[] vertices) {
    }

    @Override
    public void importCompleted(boolean shape_results_added, String new_import_file) {
        // The map points are reloaded first, then the list, so both show the imported data.
        refreshMapPoints();
        doRefresh();
    }

    @Override
    public String getConvertAndFormatXml() {
        return ConvertAndFormat.getInstance().getCWS().xml;
    }

    public void runImport() {
        // This activity serves as both context and delegate, so polygons and completion come back
        // to the methods above, while imported data is stored into the job through
        // StoreDataImportInterfaceToJob.
        new JavadImport(this, this).startImport(false, 0, new StoreDataImportInterfaceToJob());
    }


}
