/*
 * Lists community devices from JCommunityServer with sort, search and map view provided by
 * ListWithMapSortAndSearchActivity. updateItemList fetches the list, and createItemAdapter wraps
 * it in JCommunityDeviceListAdapter with this activity as click listener. The per-item action menu
 * offers "View on Map" (id 4, only while the map is not shown) and "Close" (id 6). The options
 * menu enables sort and search by map visibility and opens JCommunitySettingsActivity for
 * settings.
 */
package com.eldenia.jcommunity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapSortAndSearchActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class JCommunityDevicesActivity extends ListWithMapSortAndSearchActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState,R.layout.activity_jcommunity_devices);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return super.onCreateOptionsMenu(menu,R.menu.jdevices);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// In list mode sort and search are enabled at full alpha 255; on the map they are disabled
		// and dimmed to 130, and the map button switches to the list icon, naming the view it
		// leads to.
		if (findViewById(R.id.maplayout).getVisibility()==View.GONE)
		{
			menu.findItem(R.id.action_sort).setEnabled(true).getIcon().setAlpha(255);
			menu.findItem(R.id.action_search).setEnabled(true).getIcon().setAlpha(255);

			// action_map may be absent from the menu, so it is checked for null before its icon is
			// set.
			if (menu.findItem(R.id.action_map) != null)
				menu.findItem(R.id.action_map).setIcon(R.drawable.button_map);
		} else {
			menu.findItem(R.id.action_sort).setEnabled(false).getIcon().setAlpha(130);
			menu.findItem(R.id.action_search).setEnabled(false).getIcon().setAlpha(130);

			if (menu.findItem(R.id.action_map) != null)
				menu.findItem(R.id.action_map).setIcon(R.drawable.button_list);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == R.id.action_settings)
		{
			Intent intentSettings = new Intent(this, JCommunitySettingsActivity.class);
			startActivity(intentSettings);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public ListView getListView() 
	{
		return (ListView)findViewById(R.id.listView1);
	}

	@Override
	public EditText getFilterEditText() 
	{
		return (EditText)findViewById(R.id.inputSearch);
	}

	@Override
	public void createActionNamesAndIds(ListItem li, ArrayList<CharSequence> action_names, ArrayList<Integer> action_ids)
	{
		// "View on Map" is offered only while the map is hidden, since zooming applies only from
		// the list.
		if (!isOnMapNow())
		{
			action_names.add(__("View on Map"));			
			// Id 4 must match the check in doMenuActionClicked; id 6 is not handled there.
			action_ids.add(4);
		}
		
		action_names.add(__("Close"));
		action_ids.add(6);
	}

	@Override
	public void doMenuActionClicked(int id, ListItem li) 
	{
		// A null item returns before the cast below.
		if (li == null)
			return;

		JCommunityDevice device = (JCommunityDevice)li;
		
		if (id==4)
		{
			zoomMapTo(device);
		}
	}

	@Override
	public void doRefresh() 
	{
		super.doRefresh();
	}

	@Override
	public ListItemAdapter createItemAdapter(List<ListItem> items) 
	{
	    return new JCommunityDeviceListAdapter(this,items,this);
	}

	@Override
	public List<ListItem> updateItemList() 
	{
		JCommunityServer js = JCommunityServer.getInstance();

		List<JCommunityDevice> res = js.getDeviceList(null);
		// The base class works with ListItem, so the device list is converted to that type.
		return ListConverter.convertToListItemArrayList(res);
	}
	
	@Override
	public String getItemName()
	{
		return __("device");
	}
	
	@Override
	public String getItemsName()
	{
		return __("devices");
	}
	
	@Override
	public String getConvertAndFormatXml() 
	{
		return ConvertAndFormat.getInstance().getCWS().xml;
	}
	

	@Override
	public View getListViewScroll() 
	{
		return null;
	}
}
