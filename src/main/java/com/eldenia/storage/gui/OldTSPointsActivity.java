/*
 * Shows the survey points kept by the JobDB singleton as a sortable, filterable list, with
 * deletion, import, export and a map view. onResume resets the search field and calls
 * loadCatalogPoints, which takes the database list into _points and hands it to
 * setAdapterForItems; that method sorts it by _sort_type and builds a fresh adapter. The sort
 * dialog's buttons carry integer tags that SortOnClickListener maps to a Sort value, and
 * setSortType then updates the menu icon and rebuilds the adapter. Deletion always goes through
 * the confirmation in askToDelete before doDelete removes the points through the adapter. Imported
 * points come back through onActivityResult and are written to the database.
 */
package com.eldenia.storage.gui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.TSPoint;
import com.eldenia.stringparcer.ExportPointsActivity;
import com.eldenia.stringparcer.ImportPointsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OldTSPointsActivity extends JavadActivity implements View.OnClickListener, UpdateMapAfterUserInteraction
{

	/**
	 * Points currently listed; null means not loaded, and setAdapterForItems does nothing while it
	 * is null. It is cleared after a delete and on destroy.
	 */
	public List<TSPoint> _points = null;
	public TSPoint _point;
	public enum Sort {Name_Up, Name_Down, Code_Up, Code_Down, Description_Up, Description_Down, Time_Up, Time_Down};
	public Sort _sort_type = Sort.Name_Up;

	public TSPointListAdapter _adapter;
	public boolean _isSearchFilterMode = false;

	/**
	 * Parallel lists for the row action dialog: the entry at index i in _action_names has the id
	 * at index i in _action_ids.
	 */
	public ArrayList<CharSequence> _action_names;
	public ArrayList<Integer> _action_ids;

	/**
	 * Set only when the sort action is chosen, so setSortIcon changes nothing before that.
	 */
	public MenuItem _sortMenuItem;

	public Dialog _sortDialog;
	public SortOnClickListener _sortClicker;
	private TextWatcher _searchWatcher;


	/**
	 * Decodes a sort button's tag: its sign gives the direction and its magnitude the key. For
	 * example, tag -2 selects Code_Down and tag 3 selects Description_Up.
	 */
	public class SortOnClickListener implements View.OnClickListener
	{
		public OldTSPointsActivity _parent;

		public SortOnClickListener(OldTSPointsActivity parent)
		{
			_parent = parent;
		}

		@Override
		public void onClick(View arg0)
		{
			// The tag must be an Integer, as set in showSortDialog. An unmatched tag leaves the
			// sort unchanged, but the dialog is still dismissed.
			int tag = (Integer)arg0.getTag();

			switch (tag)
			{
				case 1:
					_parent.setSortType(_parent._sort_type = Sort.Name_Up);
					break;
				case -1:
					_parent.setSortType( _parent._sort_type = Sort.Name_Down);
					break;

				case 2:
					_parent.setSortType(_parent._sort_type = Sort.Code_Up);
					break;
				case -2:
					_parent.setSortType( _parent._sort_type = Sort.Code_Down);
					break;

				case 3:
					_parent.setSortType(_parent._sort_type = Sort.Description_Up);
					break;
				case -3:
					_parent.setSortType( _parent._sort_type = Sort.Description_Down);
					break;

				case 4:
					_parent.setSortType(_parent._sort_type = Sort.Time_Up);
					break;
				case -4:
					_parent.setSortType( _parent._sort_type = Sort.Time_Down);
					break;
				}
			
			// Clearing the field after dismissing lets the next showSortDialog build a new dialog.
			if(_sortDialog != null)
			{
				_sortDialog.dismiss();
				_sortDialog = null;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_ts_points);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu, R.menu.ts_points);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Lifecycle order places onActivityResult before onResume, so points stored by an import
		// already appear in this reload.
		updateFilterEditTextStatus();

		
		loadCatalogPoints();

		

		

	}

	public void setSortType(Sort type)
	{
		_sort_type = type;
		setSortIcon();
		setAdapterForItems();
	}

	public void setSortIcon()
	{
		if(_sortMenuItem != null)
		{
			// The switch covers all eight Sort values, so this default is only the starting value.
			int id = R.drawable.image_sort_name_up;
			switch (_sort_type)
			{
			case Name_Up: id = R.drawable.image_sort_name_up; break;
			case Name_Down: id = R.drawable.image_sort_name_down; break;
			case Code_Up: id = R.drawable.image_sort_type_up; break;
			case Code_Down: id = R.drawable.image_sort_type_down; break;
			case Description_Up: id = R.drawable.image_sort_size_up; break;
			case Description_Down: id = R.drawable.image_sort_size_down; break;
			case Time_Up: id = R.drawable.image_sort_time_up; break;
			case Time_Down: id = R.drawable.image_sort_time_down; break;
			}

			_sortMenuItem.setIcon(id);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_sort)
		{
			_sortMenuItem=item;
			showSortDialog();
			return true;
		}
		if (item.getItemId() == R.id.action_delete)
		{
			// An empty selection makes askToDelete return without showing a dialog.
			askToDelete(_adapter.getSelectedPoints());
			return true;
		}
		else if (item.getItemId() == R.id.action_search)
		{
			// Toggling off also clears the search text, which resets the adapter's filter through
			// the text watcher.
			_isSearchFilterMode = !_isSearchFilterMode;
			updateFilterEditTextStatus();
			return true;
		}
		else if (item.getItemId() == R.id.action_refresh)
		{
			// _points is filled again by loadCatalogPoints.
			loadCatalogPoints();
			return true;
		}
		
		
		else if (item.getItemId() == R.id.action_map)
			{
				switchToMap();
			return true;
		}
		
		else if (item.getItemId() == R.id.action_import)
		{
			Intent intent = new Intent(this, ImportPointsActivity.class);
			intent.putExtra("ClassType", "com.eldenia.storage.TSPoint");
			// Request code 5 is the value onActivityResult matches to handle the import result.
			startActivityForResult(intent, 5);
			return true;
		}
		else if (item.getItemId() == R.id.action_export)
		{
			Intent intent = new Intent(this, ExportPointsActivity.class);
			Bundle mBundle = new Bundle();
			// The whole database point list is put into the bundle as a Serializable for the
			// export screen.
			mBundle.putSerializable("ExportObjects", JobDB.getInstance().getTSPointsModifiable());
			intent.putExtras(mBundle);
			startActivity(intent);
			return true;
		}
		

		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void
			onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful result with request code 5 is handled; super is called in every case.
		if (resultCode == RESULT_OK)
			switch (requestCode)
			{
			case 5:
			{
				data.getExtras();
				
				// the import activity leaves the imported points in this file
				ArrayList<TSPoint> ps = null;
				try
				{
					// Reads the file as a serialized ArrayList of TSPoint.
					ps = (ArrayList<TSPoint>) FileFunctions.getObjectFromFile(new File(FileFunctions.getAppFolder(), "importres.txt") );
				}
				catch (ClassNotFoundException e)
				{
					e.printStackTrace();
				}
				
				JobDB db = JobDB.getInstance();
				ConvertAndFormat conv=ConvertAndFormat.getInstance();
				// The id of the current CWS coordinate system, applied to every imported point.
				CSGUID guid = conv.getCWS().csid;
				for(TSPoint point : ps)
				{
					
					// Works on a copy of the coordinate: it is tagged with the CWS id and
					// converted, then set back on the point before the point is stored.
					Coordinate c = point.getCoordinateClone();
					c.csid = guid;
					conv.toCWS(c);
					conv.toWGS84(c.clone());
					point.setCoordinates(c);
					db.storeTSPoint(point);
				}
				
			}

				break;
			default:
				break;
			}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void updateFilterEditTextStatus()
	{
		EditText search = getFilterEditText();
		if (search != null)
			if (_isSearchFilterMode)
			{
				search.setVisibility(View.VISIBLE);
			}
			else
			{
				// The text is cleared before the field is hidden so that no filter stays applied
				// to the list.
				search.setText("");
				search.setVisibility(View.GONE);
			}
	}

	public void showSortDialog()
	{
		_sortClicker = new SortOnClickListener(this);

		// The buttons are wired in the dialog's onCreate, which runs when the dialog is first
		// shown.
		_sortDialog = new Dialog(this, R.style.AppTheme)
		{
			@Override
			public void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);

				this.setContentView(R.layout.activity_sort);
				this.setTitle("Sort by");

				// The tag magnitudes are 1 for name, 2 for the type buttons (Code), 3 for the size
				// buttons (Description) and 4 for time.
				ImageButton b = (ImageButton) this.findViewById(R.id.buttonSortNameUp);
				b.setOnClickListener(_sortClicker);
				b.setTag(1);

				b = (ImageButton) this.findViewById(R.id.buttonSortNameDown);
				b.setOnClickListener(_sortClicker);
				b.setTag(-1);

				b = (ImageButton) this.findViewById(R.id.buttonSortTypeUp);
				b.setOnClickListener(_sortClicker);
				b.setTag(2);
				b = (ImageButton) this.findViewById(R.id.buttonSortTypeDown);
				b.setOnClickListener(_sortClicker);
				b.setTag(-2);
				
				b = (ImageButton) this.findViewById(R.id.buttonSortSizeUp);
				b.setOnClickListener(_sortClicker);
				b.setTag(3);
				b = (ImageButton) this.findViewById(R.id.buttonSortSizeDown);
				b.setOnClickListener(_sortClicker);
				b.setTag(-3);
				
				b = (ImageButton) this.findViewById(R.id.buttonSortTimeUp);
				b.setOnClickListener(_sortClicker);
				b.setTag(4);
				b = (ImageButton) this.findViewById(R.id.buttonSortTimeDown);
				b.setOnClickListener(_sortClicker);
				b.setTag(-4);
			}
		};
		_sortDialog.show();
	}
	
	public void askToDelete(final List<TSPoint> items)
	{
		// With no points to delete, no dialog is shown.
		if(items.size()==0)
			return;

		
		AlertDialog.Builder 
		alert = new AlertDialog.Builder(this);
		// The message depends on the count: one point names it, two or three list their names, and
		// four or more give only the number. For points A, B and C the text is "Do you want to
		// delete points:" followed by A, B and C on separate lines and a closing question mark.
		if (items.size() == 1)
		{
		alert.setTitle("Delete file");
		alert.setMessage("Do you want to delete point "+items.get(0).name+"?");
		}
		else
		{
			if (items.size() < 4)
			{
				alert.setTitle("Delete file");
				String msg="Do you want to delete points:";
				for (TSPoint p : items)
				{
					msg+= "\n"+p.name ;
				}
				msg= msg+"?";
				alert.setMessage(msg);
			}
			else
			{
				alert.setTitle("Delete points");
				alert.setMessage("Do you want to delete "+items.size()+" points?");
			}
		}

		alert.setPositiveButton("Delete", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				doDelete(items);
				// With _points null, setAdapterForItems returns early until loadCatalogPoints runs
				// again on resume or refresh.
				_points = null;
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				
			}
		});

		alert.show();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		_points = null;
	}


	public void setAdapterForItems()
	{
		if(_points == null)
			return;
		
		// Sorts _points in place, reading _sort_type on every comparison. Time_Up and Time_Down
		// reach the final branch and sort by name ascending. Name, code and description must be
		// non-null for compareToIgnoreCase.
		Collections.sort(_points, new Comparator<TSPoint>()
		{
			@Override
			public int compare(TSPoint s1, TSPoint s2)
			{
				if(_sort_type == Sort.Name_Up)
					return s1.name.compareToIgnoreCase(s2.name);
				else if(_sort_type == Sort.Name_Down)
					return s2.name.compareToIgnoreCase(s1.name);
				else if(_sort_type == Sort.Code_Up)
					return s1.code.compareToIgnoreCase(s2.code);
				else if(_sort_type == Sort.Code_Down)
					return s2.code.compareToIgnoreCase(s1.code);
				else if(_sort_type == Sort.Description_Up)
					return s1.description.compareToIgnoreCase(s2.description);
				else if(_sort_type == Sort.Description_Down)
					return s2.description.compareToIgnoreCase(s1.description);
				else
					return s1.name.compareToIgnoreCase(s2.name);
			}
		});

		// A new adapter is built on every call from the point list converted to list items.
		_adapter = new TSPointListAdapter(this, ListConverter.convertToListItemArrayList(_points), this);
		ListView catalogList = getListView();
		if(catalogList != null)
		{
			catalogList.setAdapter(_adapter);
		}


		EditText search = getFilterEditText();
		// The watcher is added only once. It reads the _adapter field at each keystroke, so the
		// filter reaches whichever adapter is current after a rebuild.
		if (search != null && _searchWatcher == null)
		{
			search.addTextChangedListener(_searchWatcher = new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3)
				{
					_adapter.getFilter().filter(cs);
				}

				@Override
				public void afterTextChanged(Editable arg0)
				{
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
				{
				}
			});	
		}
	}

	public void doDelete(List<TSPoint> items)
	{

		for (TSPoint point : items)
		{
			// Each point is removed through the adapter's deleteItem.
			_adapter.deleteItem(point);
		}
	}

	public ListView getListView()
	{
		return (ListView) findViewById(R.id.listView1);
	}

	public EditText getFilterEditText()
	{
		return (EditText) findViewById(R.id.inputSearch);
	}

	@Override
	public void onClick(View v)
	{
		// The tapped view's tag must hold its TSPoint for this cast to work.
		_point = (TSPoint) v.getTag();

		_action_names=new ArrayList<CharSequence>();
		_action_ids=new ArrayList<Integer>();

	
		 _action_names.add("Edit point");
        _action_ids.add(1);
		 _action_names.add("Delete point");
        _action_ids.add(2);
		 _action_names.add("Move point");
        _action_ids.add(3);
        _action_names.add("Close");
        _action_ids.add(4);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("What to do with survey point " +_point.name + "?");
		builder.setItems(_action_names.toArray(new CharSequence[_action_names.size()]), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Only id 2 (delete) triggers an action, on the tapped point. The other choices just
				// close the dialog.
				if (_action_ids.get(which) == 2)
				{
					askToDelete(Collections.singletonList(_point));
				}
			}
		});
		builder.create().show();
	}

	public void loadCatalogPoints()
	{
		// This list is sorted in place by setAdapterForItems.
		_points = JobDB.getInstance().getTSPointsModifiable();

		setAdapterForItems();
	}


	public void switchToMap()
	{
		
		View mapLayout= this.findViewById(R.id.maplayout);
		// Switches between the list and the map. Showing the map also hides the search field, but
		// hiding the map restores only the list.
		if (mapLayout.getVisibility()== View.VISIBLE)
		{
			mapLayout.setVisibility(View.GONE);
			this.findViewById(R.id.listViewScroll).setVisibility(View.VISIBLE);
		}
		else
		{
			this.findViewById(R.id.inputSearch).setVisibility(View.GONE);
			this.findViewById(R.id.listViewScroll).setVisibility(View.GONE);
			mapLayout.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	/**
	 * The map interaction callbacks have empty bodies, so the map's user moves do not change this
	 * screen.
	 */
	@Override
	public void onStartUserMoveAction()
	{
		
	}

	@Override
	public void onUpdateMapAfterUserInteraction()
	{
		
	}
}
