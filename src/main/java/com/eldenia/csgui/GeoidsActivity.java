/*
 * Lists the geoids the repository enumerates and offers per-geoid actions that depend on whether
 * the geoid's file is present in the geo data folder. createActionNamesAndIds builds the menu
 * labels and ids, and doMenuActionClicked maps the chosen id back to an action. Download and
 * delete are passed to GeoidsListAdapter with the geoid's name and file name. The info action
 * shows a dialog built from repository lookups, while onResume, the options menu and activity
 * results only defer to the base class.
 */
package com.eldenia.csgui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.GeoidInfo;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GeoidsActivity extends ListWithSortAndSearchActivity {
	
	public boolean fromHomeScreen = false;
	public boolean isNewJob = true;
	public boolean _isReadFromReceiverAndReturn = false;
	public boolean _shouldUpdateJobAndRefFrame = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_geoids);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.geoids);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems(){
		return new SortImageButtonItem[] {
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
				new SortImageButtonItem(R.string.string_comment_sort,R.drawable.image_sort_comment_up, 7)
		};
	}
	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems(){
		return new SortImageButtonItem[] {
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
				new SortImageButtonItem(R.string.string_comment_sort,R.drawable.image_sort_comment_down, -7)
		};
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// No menu item is handled here; every selection goes to the base class.
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public List<ListItem> updateItemList() {
		ArrayList<GeoidInfo> list = CSRepository.getInstance().enumerateGeoids(true);
		ArrayList<GeoidMapListItem> mlist = new ArrayList<GeoidMapListItem>();
		// Each GeoidInfo the repository enumerates becomes one GeoidMapListItem row.
		for (GeoidInfo item : list) {	mlist.add(new GeoidMapListItem(item));	}
		return ListConverter.convertToListItemArrayList(mlist);
	}

	@Override
	public String getItemName() {
		return __("Geoid");
	}

	@Override
	public String getItemsName() {
		return __("Geoids");
	}

	@Override
	public ListItemAdapter createItemAdapter(List<ListItem> items) {
		return new GeoidsListAdapter(this, items, (ListWithSortAndSearchActivity) this);
	}

	@Override
	public ListView getListView() {
		return (ListView) findViewById(R.id.listView1);
	}

	@Override
	public View getListViewScroll() {
		return null;
	}

	@Override
	public EditText getFilterEditText() {
		return (EditText) findViewById(R.id.inputSearch);
	}

	@Override
	public void createActionNamesAndIds(final ListItem item, 
			ArrayList<CharSequence> action_names, ArrayList<Integer> action_ids) {

		final GeoidInfo geoid = ((GeoidMapListItem)item).getGeoid();
		// The file name is resolved against the geo data folder. Its existence decides between
		// Delete (id 1) and Download (id 2), so exactly one of them is offered.
		File geoidFile = new File(FileFunctions.getGeoDataFolder(), geoid.filename);
		if(geoidFile.exists())
		{
			action_names.add(String.format(__("Delete Geoid %s"),item.getName()));
			action_ids.add(1);
		}
		else
		{
			action_names.add(String.format(__("Download Geoid %s"),item.getName()));
			action_ids.add(2);
		}

		action_names.add(__("View Geoid Info"));
		action_ids.add(3);
		
		// ii counts all rows and chd only those passing the search filter. For example, 12 geoids
		// with 3 shown adds "Delete 3 filtered Geoids (of 12)".
		int ii = _adapter.getAllItems().size(); 
		int chd = _adapter.getItems().size();
		
		if (ii != chd) {
			action_names.add(String.format(__("Delete %1$d filtered Geoids (of %2$d)"), chd, ii));
			action_ids.add(5);//"Delete filtered Geoids" -> deleted action
		}
			
		// The selected-delete entry appears only in check-mark mode and only with at least one row
		// checked.
		if (_adapter.isCheckMark()) 
		{
			int cks = _adapter.getSelectedItems().size();
			if (cks > 0) {
				action_names.add(String.format(__("Delete %1$d selected Geoids (of %2$d)"), cks, ii));
				action_ids.add(6);//"Delete selected Geoids" -> deleted action
			}
		}
		action_names.add(__("Close"));
		action_ids.add(7);//"Close" -> cancelled action
	}

	@Override
	public void doMenuActionClicked(int which, ListItem item) {
		// The ids match those added in createActionNamesAndIds, and no menu entry produces id 4.
		final GeoidInfo geoid = ((GeoidMapListItem)item).getGeoid();
		switch (which) {
		case 1://delete
			deleteGeoid(geoid);
			break;
		case 2://download
			downloadGeoid(geoid);
			break;
		case 3://view
			viewGeoidInfo(geoid);
			break;
		case 5://"Delete filtered Geoids" -> deleted action
			askToDeleteAllFiltered();
			break;
		case 6://"Delete selected Geoids" -> deleted action
			askToDeleteAllSelected();
			break;
		case 7://cancel - do nothing
			break;
		}
	}
	/**
	 * The cast relies on _adapter being the GeoidsListAdapter created in createItemAdapter;
	 * deleteGeoid below relies on the same.
	 */
	public void downloadGeoid(GeoidInfo geoid) {
		((GeoidsListAdapter)_adapter).downloadGeoid(geoid.name, geoid.filename);
	}
	public void deleteGeoid(GeoidInfo geoid) {
		((GeoidsListAdapter)_adapter).deleteGeoid(geoid.name, geoid.filename);		
	}
	
	/**
	 * Shows what the repository holds about the geoid: its vertical system, source system, file
	 * (and whether it is on the device) and model id.
	 */
	public void viewGeoidInfo(GeoidInfo geoid) {
		CSRepository rep = CSRepository.getInstance();
		File geoidFile = new File(FileFunctions.getGeoDataFolder(), geoid.filename);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(geoid.name);
		// The fourth placeholder depends on whether the file exists at the moment the dialog is
		// built. The vertical system is looked up from geoid.csid and the source system from
		// geoid.sourcecs.cs.
		builder.setMessage(String.format(__("Vertical system: %1$s\nSource system: %2$s\nFile: %3$s (%4$s)\nModel ID: %5$s"),
				rep.getCSName(rep.getVerticalSystemForGeoid(geoid.csid)), rep.getCSName(geoid.sourcecs.cs),
				geoid.filename, geoidFile.exists() ? __("on device") : __("not on device"), geoid.modelid.guid));
		builder.setPositiveButton(__("OK"), null);
		builder.show();
	}
}
