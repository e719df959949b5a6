/*
 * Lists the job's RTK base records with the map, sort and search support of the base activity,
 * supplying the layout, sort buttons, adapter and per-item actions. An item's popup offers
 * view/edit, map zoom and, when the static _add_to_catalog is set, adding the base to that catalog
 * as a WGS84 coordinate. The ids added in createActionNamesAndIds are the ones doMenuActionClicked
 * switches on, so the two must stay matched. Export wraps the selected items in a single dataset
 * and passes it to ExportAndReport.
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
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.exportreport.ExportAndReport;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;

import java.util.ArrayList;
import java.util.List;

public class RTKBasesActivity extends ListWithMapCalendarSortAndSearchActivity {
	/**
	 * Never assigned in this class. While it is null the catalog action is not offered, and
	 * addRTKBaseToCatalog shows the failure message.
	 */
	public static AddToCatalog _add_to_catalog;
	public ExportAndReport _export;
	public final int FILE_CHOOSER = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_rtkbases);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.rtkbases);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
		    case R.id.action_export:
				    // A new exporter is created for each export request; the field keeps the
				    // latest one.
				    _export = new ExportAndReport(this);

				    // Only the items currently selected for export go into the single "RTKBases"
				    // dataset.
				    ExportDataset datasets[] = {
					    new ExportDataset("RTKBases", getSelectedItemsForExport())
				    };

				    _export.exportPoints(datasets);

				    return true;
		    default:
		    return super.onOptionsItemSelected(item);
	    }
    }

	@Override
	public void onResume() {
		super.onResume();
	}	
	
	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems() {
		// The numbers are sort codes: descending uses the same codes negated, and code 3 appears
		// in neither list.
		return new SortImageButtonItem[]{
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
				new SortImageButtonItem(R.string.string_id_sort, R.drawable.image_sort_type_up, 2),
				new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_up, 4),
				new SortImageButtonItem(R.string.string_filename_sort, R.drawable.image_sort_code_up, 5),
				new SortImageButtonItem(R.string.string_dpos_sort, R.drawable.image_sort_comment_up, 6)
		};
	}

	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems() {
		return new SortImageButtonItem[]{
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
				new SortImageButtonItem(R.string.string_id_sort, R.drawable.image_sort_type_down, -2),
				new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_down, -4),
				new SortImageButtonItem(R.string.string_filename_sort, R.drawable.image_sort_code_down, -5),
				new SortImageButtonItem(R.string.string_dpos_sort, R.drawable.image_sort_comment_down, -6)
		};
	}

    @Override
    public List<ListItem> updateItemList() {
        // The list is rebuilt from the database's modifiable RTK base list on each refresh.
        return ListConverter.convertToListItemArrayList(JobDB.getInstance().getRTKBasesModifiable());
    }

    @Override
    public void closeActivity() {
    }

    @Override
    public String getItemName() {
        return __("rtkbase");
    }

    @Override
    public String getItemsName() {
        return __("rtkbases");
    }

    @Override
    public ListItemAdapter createItemAdapter(List<ListItem> rawfiles) {
        // The activity itself is the click listener for each row's action button.
        return new RTKBaseListAdapter(this, rawfiles, this);
    }

    @Override
    public ListView getListView() {
        return (ListView)findViewById(R.id.listView1);
    }

    @Override
    public View getListViewScroll() {
        return findViewById(R.id.listViewScroll);
    }

    @Override
    public EditText getFilterEditText() {
        return (EditText)findViewById(R.id.inputSearch);
    }

    @Override
    public List<ComplexMapItem> getComplexMapItems() {
        // Returns null until the base class has created the adapter.
        if (_adapter != null)
            return _adapter.getComplexMapItems();

        return null;
    }

	@Override
	public MapEventListener getMapEventListener() {
		return JobDB.getInstance();
	}

    @Override
    public void createActionNamesAndIds(ListItem item, ArrayList<CharSequence> action_names, ArrayList<Integer> action_ids) {
        // The ids added here are matched by doMenuActionClicked: 1 is edit, 3 is map and 8 is
        // catalog. Id 9 has no case there, so choosing Close runs no action in that method.
        action_names.add(String.format(__("View/Edit %s"), getItemName()));
        action_ids.add(1);

        {
            // The map entry is offered only while the map is not already shown.
            if (!isOnMapNow()) {
                action_names.add(__("View on Map"));
                action_ids.add(3);
            }
        }

        if (_add_to_catalog != null) {
            action_names.add(String.format(__("Add to catalog %s"), _add_to_catalog.getCurrentCatalogName()));
            action_ids.add(8);
        }

        {
            action_names.add(__("Close"));
            action_ids.add(9);
        }
    }

    @Override
    public void doMenuActionClicked(int actionId, ListItem item) {
        RTKBase rtkbase = (RTKBase) item;

        switch (actionId) {
            case 1: {
                editRTKBase(rtkbase);

                break;
            }
            case 2: {
                askToDeleteOneItem(item);

                break;
            }
            case 3: {
                zoomMapTo(rtkbase);

                break;
            }
            case 8: {
                addRTKBaseToCatalog(rtkbase);

                break;
            }
        }
    }

    public void editRTKBase(RTKBase rtkbase) {
        Intent i = new Intent(RTKBasesActivity.this, RTKBaseActivity.class);
        // Only the database id is passed, under the extra key "RTKBaseId".
        i.putExtra("RTKBaseId", rtkbase.dbid);
        startActivity(i);
    }

    /**
     * Uses the same frame test as the list row, but here a null or empty frame counts as NAD and
     * is converted. For example, a record with no referenceFrame goes through NAD2WGS. If that
     * call fails, the stored degrees are used unchanged, and the coordinate is built without an
     * epoch.
     */
    public Coordinate getRTKBaseCoordinateWGS84(RTKBase rtkbase) {
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        boolean isNad = true;

        if (rtkbase.referenceFrame != null && rtkbase.referenceFrame.length() > 0) {
            isNad = !rtkbase.referenceFrame.equals("CSG_WGS_84");
        }

        double lat = rtkbase.latitude, lng = rtkbase.longitude;
        double alt = rtkbase.altitude;

        if (isNad) {
            double lat2[] = new double[1];
            double lng2[] = new double[1];
            double alt2[] = new double[1];
            if (caf.NAD2WGS(DEG2RAD.Deg2Rad(lat), DEG2RAD.Deg2Rad(rtkbase.longitude), rtkbase.altitude, lat2, lng2, alt2)) {
                lat = DEG2RAD.Rad2Deg(lat2[0]);
                lng = DEG2RAD.Rad2Deg(lng2[0]);
                alt = alt2[0];
            }
        }

        return Coordinate.WGS84Coordinate(lat, lng, alt);
    }

    public void addRTKBaseToCatalog(RTKBase rtkbase) {
        boolean is_added = false;
        String catalog_name = "";

        // Without a catalog target, is_added stays false and the failure toast is shown.
        if (_add_to_catalog != null) {
            catalog_name = _add_to_catalog.getCurrentCatalogName();

            // The catalog entry uses the name, the base id as text, the antenna id and the WGS84
            // position.
            is_added = _add_to_catalog.addToCatalog(
                    rtkbase.name,
                    "" + rtkbase.baseid,
                    rtkbase.antennaID,
                    getRTKBaseCoordinateWGS84(rtkbase));
        }

        if (is_added) {
            Toast.makeText(this, String.format(__("RTK base %1$s was successfully added into catalog %2$s"), rtkbase.name, catalog_name), Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(this, String.format(__("Can't add rtk base %s to catalog!"), rtkbase.name), Toast.LENGTH_LONG).show();
        }
    }

	@Override
	public String getConvertAndFormatXml() {
		// Returns the XML of the working coordinate system currently held by ConvertAndFormat.
		return ConvertAndFormat.getInstance().getCWS().xml;
	}
}
