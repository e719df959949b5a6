/*
 * Shows the list of catalogs, with map, sort and search, through a CatalogListAdapter over the
 * catalogs that the Catalogs singleton enumerates. The options menu disables sort, search and add
 * while the map layout is visible and swaps the map button's icon. Adding opens
 * CatalogInfoActivity for a result and refreshes the list afterwards. Each item's action menu
 * offers edit for the current catalog and select or delete for the others, and doMenuActionClicked
 * dispatches on those action ids.
 */
package com.eldenia.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class CatalogsActivity extends ListWithMapCalendarSortAndSearchActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_catalogs);
    }
    
	@Override
	public void onResume() {
		super.onResume();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.catalogs);
    }
    
    /**
     * The list is showing when maplayout is GONE: sort, search and add are enabled with full icon
     * alpha 255. Otherwise they are disabled and dimmed to alpha 130, and the map item's icon is
     * switched between button_map and button_list.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Check whether the map fragment is visible or not
    	View map_view = findViewById(R.id.maplayout) ;
    	if(map_view.getVisibility() == View.GONE) {
	        menu.findItem(R.id.action_sort).setEnabled(true).getIcon().setAlpha(255);
	        menu.findItem(R.id.action_search).setEnabled(true).getIcon().setAlpha(255);
	        menu.findItem(R.id.action_add).setEnabled(true).getIcon().setAlpha(255);
	        MenuItem map_item = menu.findItem(R.id.action_map) ;
	        if (null != map_item) {
	        	map_item.setIcon (R.drawable.button_map) ;
	        }
    	}else {
	        menu.findItem(R.id.action_sort).setEnabled(false).getIcon().setAlpha(130);
	        menu.findItem(R.id.action_search).setEnabled(false).getIcon().setAlpha(130);
	        menu.findItem(R.id.action_add).setEnabled(false).getIcon().setAlpha(130);
	        MenuItem map_item = menu.findItem(R.id.action_map) ;
	        if (null != map_item) {
	        	map_item.setIcon (R.drawable.button_list) ;
	        }
    	}
        return super.onPrepareOptionsMenu (menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only add is handled here; every other item goes to the base activity.
        if (id == R.id.action_add) {
            onAddCatalog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public ListView getListView() {
		return (ListView)findViewById(R.id.listView1);
	}
	
	@Override
	public EditText getFilterEditText() {
		return (EditText)findViewById(R.id.inputSearch);
	}

	@Override
	public ListItemAdapter createItemAdapter(List<ListItem> sorted_list) {
		return new CatalogListAdapter(this, sorted_list, this);
	}
	
	@Override
	public View getListViewScroll(){
		return findViewById(R.id.listViewScroll);
	}

	@Override
	public String getItemName() {
		return __("catalog");
	}

	@Override
	public String getItemsName() {
		return __("catalogs");
	}

	/**
	 * Request code for the add flow, matched in onActivityResult.
	 */
	public final int NEW_CATALOG = 161;
	public void onAddCatalog() {
		//create add catalog intent and start it
		Intent intent = new Intent(this, CatalogInfoActivity.class);
		startActivityForResult(intent, NEW_CATALOG);
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes for any result code, including a cancelled add, before the base class sees the
        // result.
        if (requestCode == NEW_CATALOG) {
            doRefresh() ;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	public List<ListItem> updateItemList() {
		return ListConverter.convertToListItemArrayList(Catalogs.getInstance().enumerateCatalogs());
	}

	/**
	 * Ids 1 select, 2 edit, 3 delete and 4 close must match the cases in doMenuActionClicked. The
	 * current catalog cannot be selected or deleted, only edited.
	 */
	@Override
	public void createActionNamesAndIds(ListItem item, ArrayList<CharSequence> action_names, ArrayList<Integer> action_ids) {
		String cur_catalog_name = Catalogs.getInstance().getCurrentCatalogName();
		String current_catalog = item.getName();
		if (current_catalog.equals (cur_catalog_name)) {
			action_names.add(__("Edit Catalog"));
  			action_ids.add(Integer.valueOf(2));
		}
		else {
			action_names.add(__("Select Catalog"));
  			action_ids.add(Integer.valueOf(1));
  			action_names.add(__("Delete Catalog"));
  			action_ids.add(Integer.valueOf(3));
		}
  		action_names.add(__("Close"));
  		action_ids.add(Integer.valueOf(4));
	}
	
	@Override
	public void doMenuActionClicked(int actionId, ListItem item) {
		switch(actionId){
			case 1: //select catalog
				// Assumes the item is a CatalogInfo and the adapter is the CatalogListAdapter made
				// by createItemAdapter; after selecting, the activity navigates up.
				CatalogInfo info = (CatalogInfo)item;
				CatalogListAdapter adapter = (CatalogListAdapter)_adapter;
				adapter.selectCatalog(info);
				navigateUpFromSameTask();
				break;
			case 2: //edit catalog
				Intent intent = new Intent(this, CatalogInfoActivity.class);
				// Passes the catalog name under the "Catalog" extra and starts without a result,
				// so onActivityResult does not refresh for edits.
				intent.putExtra("Catalog", item.getName());
				startActivity(intent);
				break;
			case 3: //delete catalog
				askToDeleteOneItem(item);
				break;
		}
	}

	/**
	 * Uses the global ConvertAndFormat instance's coordinate system XML, not the catalog's own
	 * converter.
	 */
	@Override
	public String getConvertAndFormatXml() {
		return ConvertAndFormat.getInstance().getCWS().xml;
	}
}
