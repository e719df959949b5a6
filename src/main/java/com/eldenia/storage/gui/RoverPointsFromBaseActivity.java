/*
 * Lists the survey objects that JobDB prepares for one RTK base, whose BaseGUID arrives in the
 * launching intent under "BaseId". The inherited list, map, sort and search screen fills itself
 * from updateItemList and wraps the items with createItemAdapter. Its per-item menu comes from two
 * methods that must agree: createActionNamesAndIds builds parallel label and id lists, and
 * doMenuActionClicked switches on those ids. Editing opens SurveyPointActivity with request code
 * 45, passing either one point name or a list of names. On close, JobDB writes its points only
 * when it reports unsaved changes.
 */
package com.eldenia.storage.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.photoaudio.audio.AudioRecordingActivity;
import com.eldenia.photoaudio.imagepager.ImageGridActivity;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveyObject;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RoverPointsFromBaseActivity extends ListWithMapCalendarSortAndSearchActivity {
	/**
	 * Null when the intent carries no "BaseId"; the list is then empty and the title falls back to
	 * the generic text.
	 */
	public BaseGUID _baseid;
	
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_rover_points_from_base);
        Intent intent = getIntent();
        if (intent.hasExtra("BaseId"))
        	_baseid = (BaseGUID)intent.getSerializableExtra("BaseId");
        else
        	_baseid = null;
        // The lookup result picks the title: a found base fills the name into %1$s and its numeric
        // id into %2$d, and a null result shows the plain title.
        RoverRTKBaseParameters base = JobDB.getInstance().findRTKBaseByGUID(_baseid);
        setTitle(base != null?
        	String.format(__("Points from base %1$s id:%2$d"), base.name, base.baseid):
        		__("Point from base"));
    }
    
  	@Override public void onSaveInstanceState(Bundle outState) {
  		super.onSaveInstanceState(outState);
  		// Progress on the item list is closed before state is written, so the bundle reflects a
  		// settled list.
  		closeItemListProgress();
  		// Only the current item's name is kept, not the item itself, so restoring depends on
  		// finding it again by name.
  		if (_item != null)
			outState.putSerializable("item_name", _item.getName());
		_isRestored = true;
		View mapView = getMapView();
		// Records whether the map was on screen, so false covers both a hidden map and a layout
		// with no map view.
		outState.putBoolean("ShowMap", mapView != null && mapView.getVisibility() == View.VISIBLE);
  	}
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.points );
    }
    @Override public void onResume() {
    	super.onResume();
    }
    
	// sort codes: 1 name, 2 type, 4 time, 5 code, 6 comment; negative means descending
	@Override public SortImageButtonItem[] getSortUpImageButtonItems() {
		// Each ascending entry here has a descending twin with the negated code, e.g. time is 4
		// here and -4 below.
		return new SortImageButtonItem[] {
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
				new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_up, 2),
				new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_up, 4),
				new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_up, 6),
				new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_up, 7) 
		};
	}
	@Override public SortImageButtonItem[] getSortDownImageButtonItems() {
		return new SortImageButtonItem[] {
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
				new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_down, -2),
				new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_down, -4),
				new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_down, -6),
				new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_down, -7) 
		};
	}
    @Override public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	@Override public List<ListItem> updateItemList() {
		JobDB db = JobDB.getInstance();
		// With no base id the database is not queried and an empty list is shown.
		List<SurveyObject> points = _baseid != null?db.vbrtkPreparePoints(_baseid):new ArrayList<SurveyObject>(); 
		return ListConverter.convertToListItemArrayList(points);
	}
	public boolean isTrajectory() {
		// Reads the screen's current _item, not a menu's item; a null _item counts as a point, and
		// the result picks the singular wording in getItemName.
		SurveyObject obj = (SurveyObject)_item;
		return obj != null && obj.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY;
	}
	@Override public String getItemName() {
		return isTrajectory()?__("trajectory"):__("point");
	}
	@Override public String getItemsName() {
		return __("points");
	}
	@Override public ListItemAdapter createItemAdapter(List<ListItem> pointItems) {
		return new SurveyPointListAdapter(this, pointItems, this);
	}
	@Override public void setAdapterForItems(List<ListItem> pointItems) {
		super.setAdapterForItems(pointItems);
	}
	@Override public ListView getListView() {
		return (ListView) findViewById(R.id.listView1);
	}
	@Override public View getListViewScroll() {
		return findViewById(R.id.listViewScroll);
	}
	@Override public EditText getFilterEditText() {
		return (EditText) findViewById(R.id.inputSearch);
	}
	@Override public List<ComplexMapItem> getComplexMapItems() {
		// Null until the base class has created an adapter.
		return _adapter != null?_adapter.getComplexMapItems():null;
	}
	@Override public MapEventListener getMapEventListener() {
		return JobDB.getInstance();
	}
	// action ids: 1 view/edit, 2 delete one, 3 show on map, 4 view images, 6 delete filtered, 7 delete selected, 9 close
	@Override public void createActionNamesAndIds(ListItem item, ArrayList<CharSequence> actionNames,	ArrayList<Integer> actionIds) {
    	// In check-mark mode the label counts the selection, e.g. "View/Edit 3 points"; both
    	// branches use id 1, and doMenuActionClicked decides between single and multi edit.
    	if (_adapter.isCheckMark())
    	{
    		int sz = _adapter.getSelectedItems().size();
    		actionNames.add(String.format(__("View/Edit %1$d %2$s"), sz, getItemsName()));
    		actionIds.add(1);
    	}
    	else
    	{
    		actionNames.add(String.format(__("View/Edit %s"), getItemName()));
    		actionIds.add(1);
    	}
		actionNames.add(String.format(__("Delete %1$s %2$s"), getItemName(), item.getName()));
		actionIds.add(2);
		// The map entry is offered only when the map is not already showing.
		if (!isOnMapNow())
		{
			actionNames.add(__("View on Map"));
			actionIds.add(3);
			
		}
		// Shown when either a photo or an audio file matches the point; the entry opens the image
		// grid.
		if (existsImagesForPoint(item.getName()) || existsAudioForPoint(item.getName()))
		{
			actionNames.add(__("View Images/Audios"));
			actionIds.add(4);
		}
    	// allon counts every adapter item and filton only those passing the current filter; they
    	// differ only when a search narrows the list, e.g. 40 and 12 give "Delete 12 filtered
    	// points (of 40)".
    	int allon = _adapter.getAllItems().size(), filton = _adapter.getItems().size();
    	if (allon != filton)
    	{
    		actionNames.add(String.format(__("Delete %1$d filtered points (of %2$d)"), filton, allon));
    		actionIds.add(6);
    	}
    	// Deleting the selection needs check-mark mode and at least one checked item.
    	if (_adapter.isCheckMark())
    	{
        	int sz = _adapter.getSelectedItems().size();
        	if (sz > 0)
        	{
        		actionNames.add(String.format(__("Delete %1$d selected points (of %2$d)"), sz, allon));
        		actionIds.add(7);
        	}
    	}
    	
		actionNames.add(__("Close"));
		actionIds.add(9);
	}
	@Override public void doMenuActionClicked(int actionId, ListItem item) {
		// Relies on every list item being a SurveyObject.
		SurveyObject point = (SurveyObject)item;
		switch (actionId)
		{
		case 3:
			zoomMapTo(point);
			break;
		case 1:
			// More than one checked item asks whether to edit them together; one or none edits the
			// tapped point.
			if (_adapter.isCheckMark())
			{
				List<ListItem> selected = _adapter.getSelectedItems();
				if (selected.size() > 1)
				{
					askToEditSelected(selected);
					break;
				}
				else
				{
					editPoint(point);
					break;
				}
			}
			else
			{
				editPoint(point);
				break;
			}
		case 2:
			askToDeleteOneItem(item);
			break;
		case 6:
			askToDeleteAllFiltered();
			break;
		case 7:
			askToDeleteAllSelected();
			break;
		// Takes the point name from the screen's current _item rather than the tapped item.
		case 4:
		{
			Intent intent = new Intent(this, ImageGridActivity.class);
            intent.putExtra("PointName", _item.getName());
            startActivity(intent);
		   	break;
		}
		case 5:
		{
			final Intent intent = new Intent(this, AudioRecordingActivity.class);
            intent.putExtra("PointName", _item.getName());
            intent.putExtra("FilePathName", _item.getName());
            intent.putExtra("IsRecordDisabled", true);
          	startActivity(intent);
			break;
		}
		}
	}
	public void editPoint(SurveyObject point) {
		Intent intent = new Intent(this, SurveyPointActivity.class);
		intent.putExtra("PointName", point.name);
		intent.putExtra("IsNewPoint", false);
		// Single and multi edit share request code 45.
		startActivityForResult(intent, 45);
	}
	public void editSelectedPoints(List<ListItem> selected) {
		Intent intent = new Intent(this, SurveyPointActivity.class);
		ArrayList<String> names = new ArrayList<String>();
		for (ListItem item:selected) 
		{
			// Clears each item's check flag while collecting names; items without a name are
			// skipped.
			item.setSelected(false);
			String name = item.getName();
			if (name != null)
				names.add(name);
		}
		// The list goes under "PointNames", in place of the single "PointName" used by editPoint.
		intent.putStringArrayListExtra("PointNames", names);
		intent.putExtra("IsNewPoint", false);
		startActivityForResult(intent, 45);
	}
	@Override public void closeActivity() {
        JobDB db = JobDB.getInstance();
        // Saving is skipped when JobDB reports no change.
        if (db.isPointChanged())
        	db.saveSurveyPoints();
	}
	public static boolean existsImagesForPoint(String name) {
		File folder = FileFunctions.getPhotoFolder();
		for (File file:folder.listFiles())
		{
			// The underscore must follow the name directly, so point "P1" matches "P1_2.jpg" but
			// not "P10_2.jpg".
			if (file.getName().startsWith(name + "_") && file.getName().endsWith(".jpg"))
				return true;
		}
		return false;
	}
	public static boolean existsAudioForPoint(String name) {
		File audiofolder = FileFunctions.getAudioFolder();
		for (File file:audiofolder.listFiles())
		{
			// Uses the same name-prefix rule as the image check, with the ".3gp" suffix.
			if (file.getName().startsWith(name + "_") && file.getName().endsWith(".3gp"))
				return true;
		}
		return false;
	}
	
	public void askToEditSelected(List<ListItem> selected) {
		// The first checked item is the one offered by the neutral "Edit only point" button.
		final SurveyObject point = (SurveyObject)selected.get(0);
		final List<ListItem> items = selected;
		AlertDialog.Builder db = new AlertDialog.Builder(this);
		
		db.setTitle(String.format(__("Edit %d points"), items.size()));
		db.setMessage(String.format(__("Do you want to edit %d points simultinuously?"), items.size()));
		
		db.setPositiveButton(String.format(__("Edit %d points"), items.size()), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	editSelectedPoints(items);
		    }
		});
		
		db.setNeutralButton(String.format(__("Edit only point\n%s"), point.getName()), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	editPoint(point);
		    }
		});
		
		// The listener does nothing; pressing Cancel just dismisses the dialog.
		db.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    }
		});
		db.show();
	}
	@Override public String getConvertAndFormatXml() {
		return ConvertAndFormat.getInstance().getCWS().xml;
	}
}
