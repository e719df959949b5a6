/*
 * Lists point catalogs as expandable groups, lets the user add, edit, import and export them, and
 * shows catalog points on a map. Catalog state lives in the Catalogs singleton: most actions first
 * set its current catalog name and then read that catalog's points and coordinate converter from
 * it. Catalog names load on a background thread and reach the list through a handler post. Add,
 * edit and import screens report back through onActivityResult, keyed by request code. Export
 * picks a format in a dialog, gets a target from a chooser or settings screen, then writes every
 * point of the current catalog through the native exporter step by step.
 */
package com.eldenia.catalog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.AddToJob;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.importexport.DXFSettingsData;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.importexport.NativeDXFExport;
import com.eldenia.importexport.gui.DxfExportFragmentActivity;
import com.eldenia.importexport.gui.DxfExportPreferenceFragment;
import com.eldenia.importexport.gui.ExportDelegate;
import com.eldenia.importexport.gui.ToTSFragmentActivity;
import com.eldenia.map.MapComponent;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.stringparcer.ExportPointsActivity;
import com.eldenia.stringparcer.ImportPointsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapEventListener;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implements ExportDelegate so export settings screens can call export back on this activity, and
 * ShowOnMapInterface; this activity is passed to both list adapters it creates.
 */
public class CatalogPointsActivity2 extends ListWithMapCalendarSortAndSearchActivity implements ExportDelegate, ShowOnMapInterface {
	/**
	 * Created in prepareListData on the calling thread, so posted work runs on that thread's
	 * looper; the name-loading thread uses it to hand results back to the UI.
	 */
	public Handler _h2;

	/** called when the activity is first created */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base class receives the layout; createAdapter below looks up listView1, so it must
		// run after this call.
		super.onCreate(savedInstanceState, R.layout.activity_catalogs_list);

		// Starts empty so the adapter gets a non-null list until the background load replaces it.
		_catalogNames = new ArrayList<String>();

		createAdapter();
	    
        // The floating add button is optional in the layout; when present it opens the same add
        // screen as the menu's add action.
        View addButton = findViewById(R.id.buttonAddFab);
        if (addButton != null)
        	addButton.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
	                onAddCatalog();
	            }
	        });

        // Runs last so the adapter and list view exist before the loaded names are posted to them.
        prepareListData();
	}

	@Override
	public void onResume() {
		super.onResume();
	
	}

	public void createAdapter() {
		// A true view-as setting selects the text-style adapter, false the list-style one; the
		// menu check items mirror this same flag.
		if (Catalogs.getInstance().getCatalogViewAs())
			_listAdapter = new CatalogExpandableListAdapter2(this, _catalogNames, this);
		else
			_listAdapter = new CatalogExpandableListAdapter3(this, _catalogNames, this);

		expListView = (ExpandableListView) findViewById(R.id.listView1);
		// Re-run whenever the view mode changes, so each call replaces the adapter and
		// re-registers both click listeners.
		expListView.setAdapter(_listAdapter);
		
		// Listview child click listener
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Catalogs catalogs = Catalogs.getInstance();

				return false;
			}
		});
		
		// Listview Group click listener
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				Catalogs catalogs = Catalogs.getInstance();
				
				// Every group click makes the clicked catalog current in the singleton, even
				// before deciding whether to do more.
				String catalogName = _listAdapter.getCatalogName(groupPosition);
				catalogs.setCurrentCatalogName(catalogName);
				// Groups below the size of catalogs._points fall straight through to the default
				// expand or collapse handling.
				if (groupPosition < catalogs._points.size())
					return false;
				// For other groups the current name is reset to catalogs._catalog_name, and an
				// empty catalog is seeded with one point.
				catalogs.setCurrentCatalogName(catalogs._catalog_name);
				if (catalogs.getCatalogPoints().size() == 0) {
					CatalogPoint pt = new CatalogPoint();
	    			// The seed point gets the next generated name and sits at 0, 0, 0 in the
	    			// catalog's working coordinate system.
	    			pt.name = catalogs.generateNextPointName("");
	    			
	    			ConvertAndFormat catalogConvertAndFormat = catalogs.getCatalogConvertAndFormat();
					Coordinate coord = new Coordinate(catalogConvertAndFormat.getCWS().csid, 0.0, 0.0, 0.0);
					catalogConvertAndFormat.toWGS84(coord.clone());
					pt.setCoordinates(coord);

					catalogs.addPoint(pt);
					// The point is stored through addPoint and also appended to _points so the
					// list shows it at once.
					catalogs._points.add(pt);
				}
				_listAdapter.notifyDataSetChanged();
				return false;
			}
		});
	}

	// Catalog names
	public void prepareListData() {

		_h2 = new Handler();

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread; it only reads from Catalogs and sets _catalogNames and
                // _initialGroup.
                prepareListDataInThread();
                _h2.post(new Runnable() {
                    @Override
                    public void run() {
                    	// Back on the handler's thread the adapter gets the freshly loaded names
                    	// and opens the group of the current catalog.
                    	_listAdapter.setCatalogNames(_catalogNames);

        				expListView.expandGroup(_initialGroup);
                        _listAdapter.notifyDataSetChanged();
                    }
                });

            }
        }).start();

	}

	/**
	 * Catalog names shown as groups; replaced wholesale by each background load, never edited in
	 * place.
	 */
	public List<String>        _catalogNames;
	/**
	 * Either the text-style or the list-style group adapter, depending on the view-as setting.
	 */
	public CatalogExpandableListAdapterBase _listAdapter;
	public ExpandableListView  expListView;

	/**
	 * Finds the current catalog's index in the enumerated names; e.g. names A, B, C with current B
	 * give _initialGroup 1. A null list or a missing name leaves it at 0.
	 */
	public final void prepareListDataInThread() {
		Catalogs catalogs = Catalogs.getInstance();

		String currentCatalogName = catalogs.getCurrentCatalogName();

		ArrayList<String> catalogNames = catalogs.enumerateCatalogNames();

		_initialGroup = 0;
		if (catalogNames != null)
			for (int i = 0; i < catalogNames.size(); i++) {
				String catalogName = catalogNames.get(i);
				if (catalogName != null && catalogName.equals(currentCatalogName)) {
					_initialGroup = i;
					break;
				}
		}

		_catalogNames = catalogNames;
	}

	/**
	 * Sort keys are 1 name, 2 type, 6 code, 7 comment; the descending set below uses the same keys
	 * negated.
	 */
	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems() {
		return new SortImageButtonItem[] {

				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
				new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_up, 2),
				new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_up, 6),
				new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_up, 7), };
	}

	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems() {
		return new SortImageButtonItem[] {

				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
				new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_down, -2),
				new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_down, -6),
				new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_down, -7), };
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.catalogs2);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // The map button shows the map icon while the map layout is hidden and the list icon while
        // it is visible.
        if (findViewById(R.id.maplayout).getVisibility() == View.GONE)
            menu.findItem(R.id.action_map).setIcon(R.drawable.button_map);
        else {
            MenuItem menuItem = menu.findItem(R.id.action_map);
            if (menuItem != null)
                menuItem.setIcon(R.drawable.button_list);
        }

        boolean viewAs = Catalogs.getInstance().getCatalogViewAs();

		// set correct value to Checked
        MenuItem item = menu.findItem(R.id.action_view_as_text);
        if(item != null)
            item.setChecked(viewAs);

		// and opposite for list
        item = menu.findItem(R.id.action_view_as_list);
        if(item != null)
            item.setChecked(!viewAs);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// noinspection SimplifiableIfStatement
		if (item.getItemId() == R.id.action_add) {
			onAddCatalog();
			return true;
		} else if (item.getItemId() == R.id.action_import) {
			// Import and export act on the catalog selected in the group adapter; with no
			// selection nothing happens, but the item still counts as handled.
			if (_listAdapter != null) {
				String selectedCatalogName = _listAdapter.getSelectedCatalogName();
				if (selectedCatalogName != null)
					importCatalogPoints(selectedCatalogName);
			}
			return true;
		} else if (item.getItemId() == R.id.action_export) {
			if (_listAdapter != null) {
				String selectedCatalogName = _listAdapter.getSelectedCatalogName();
				if (selectedCatalogName != null)
					exportCatalogPoints(selectedCatalogName);
			}
			return true;
		} else if (item.getItemId() == R.id.action_edit) {
			onEditCatalog();
			return true;
		} else if (item.getItemId() == R.id.action_view_as_list) {
			// The choice is stored before the adapter is rebuilt, because createAdapter reads it
			// back from Catalogs.
			Catalogs.getInstance().setCatalogViewAs(false);

			createAdapter();

			if (_listAdapter != null)
				_listAdapter.notifyDataSetChanged();
		}
		else if (item.getItemId() == R.id.action_view_as_text) {
			Catalogs.getInstance().setCatalogViewAs(true);

			createAdapter();

			if (_listAdapter != null)
				_listAdapter.notifyDataSetChanged();
		}
		else if (item.getItemId() == R.id.action_map) {
			// Clears the points held by the map component, then falls through to the base class,
			// which handles the map action.
			if (_mapFragment != null)
				((MapComponent)_mapFragment).setPoints(null);
		} else if (item.getItemId() == R.id.action_select) {
			_listAdapter.selectMode();
		} else if (item.getItemId() == com.eldenia.maplist.R.id.action_select_all) {
			if (_listAdapter != null) {
				_listAdapter.selectAll();
				_listAdapter.notifyDataSetChanged();
			}
			return true;
		} else if (item.getItemId() == com.eldenia.maplist.R.id.action_unselect_all) {
			if (_listAdapter != null) {
				_listAdapter.clearSelection();
				_listAdapter.notifyDataSetChanged();
			}
			return true;
		} else if (item.getItemId() == com.eldenia.maplist.R.id.action_inverse_all) {
			if (_listAdapter != null) {
				_listAdapter.invertSelection();
				_listAdapter.notifyDataSetChanged();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void onAddCatalog() {
		// Request code 161 makes onActivityResult reload the catalog names, whatever the result
		// code.
		startActivityForResult(new Intent(this, CatalogInfoActivity.class), 161);
	}
	
	public void onEditCatalog() {
		Intent i = new Intent(this, CatalogInfoActivity.class);
		// The edit screen receives the current catalog's name under "Catalog"; request 162 reloads
		// the names on return.
		i.putExtra("Catalog", Catalogs.getInstance().getCurrentCatalogName());
	
		startActivityForResult(i, 162);
	}
	
	/**
	 * Index of the group expanded after each name load; set by prepareListDataInThread.
	 */
	public int _initialGroup = 0;

	/**
	 * Static, so the value is shared by every instance of this activity; it is set through
	 * setAddToJob.
	 */
	public static AddToJob _add_to_job;

	/**
	 * Name of the catalog whose points the map last loaded; initMapComponent compares it to decide
	 * whether to reload.
	 */
	public String _mapCatalogName = null;

    @Override
    public MapEventListener getMapEventListener() {
        return super.getMapEventListener();
    }

	// ============ import section ===============
	public void importCatalogPoints(String catalogname) {
        // Remembered so onActivityResult knows which catalog receives the imported points.
        _catalogForImportExport = catalogname;

		Intent intent = new Intent(this, ImportPointsActivity.class);
		// Tells the import screen which point class to build from the parsed file.
		intent.putExtra("ClassType", "com.eldenia.catalog.CatalogPoint");

	    startActivityForResult(intent, 5); 
	}
	// ===========================================

	public ExportFormat exportType;

	public void exportCatalogPoints(final String catalogname) {

		_catalogForImportExport = catalogname;
		// Reset on every dialog open so that pressing Export without touching the list exports
		// PNEZ, matching the preselected first entry.
		exportType = ExportFormat.PNEZ;

		final CharSequence values[] = { 
				__("PNEZ comma text file (*.txt)"),
                __("ASCII file (*.txt)"),
				__("AutoCad Drawing (*.dxf)"), 
				__("MapInfo (*.mif;*.tab)"),
				__("NetCAD (*.ncn)"),
				__("Google KML (*.kml)"),
                __("to Total Station (*.gsi;*.sdr;*.raw)")
		};

		// Popup dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(__("Select Export Type")); 
		builder.setSingleChoiceItems(values, 0, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// Maps the list position to a format: 0 PNEZ, 1 ASCII, 2 DXF, 3 MapInfo, 4 NetCAD,
		    	// 5 KML, 6 total station GSI.
		    	ExportFormat type = ExportFormat.PNEZ;
		    	
		    	switch (item)
		    	{
	    			case 1:
	    			{
	    				type = ExportFormat.ASCII;
	    				break;
	    			}
					case 2:
					{
						type = ExportFormat.AUTOCAD_DXF;
						break;
					}
					case 3:
					{
						type = ExportFormat.MAPINFO_MIF;
						break;
					}
					case 4:
					{
						type = ExportFormat.NETCAD;
						break;
					}
					case 5:
					{
						type = ExportFormat.GOOGLE;
						break;
					}
					case 6:
					{
						type = ExportFormat.TOTS_GSI;
						break;
					}
					case 7:
					{
						type = ExportFormat.REPORT;
						break;
					}
		    	}
				exportType = type;
				
		    }
		});
		builder.setPositiveButton(__("Export"), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
	    	    	
		    	Catalogs catalogs = Catalogs.getInstance();
				// The chosen catalog becomes current before the folder and points are read from
				// Catalogs.
				catalogs.setCurrentCatalogName(_catalogForImportExport);
		    	
		    	final Activity ctx = CatalogPointsActivity2.this;
				final String absolutePath = FileFunctions.getCatalogFolder(catalogs.getCurrentCatalogName()).getAbsolutePath();

				switch (exportType)
				{
					case ASCII:
					{
						Intent intent = new Intent(CatalogPointsActivity2.this, ExportPointsActivity.class);

						Bundle bundle = new Bundle();
						intent.putExtra("ReflectionClass", "com.eldenia.catalog.CatalogPoint");

						// ASCII exports the checked rows of the point list; with none checked it
						// exports every row the point list currently holds.
						List<ListItem> objectsForExport = _adapter.getSelectedItems();
						if (objectsForExport == null || objectsForExport.size() == 0)
							objectsForExport = _adapter.getItems();

						ExportPointsActivity.setObjectsForExport(objectsForExport, catalogs.getCatalogConvertAndFormat(), null);

						intent.putExtras(bundle);
						intent.putExtra("IsCatalog", true);

						// Started without a request code, so the ASCII screen finishes the export
						// itself and nothing returns here.
						startActivity(intent);

						break;
					}
					case PNEZ:
					{
	                    Intent intent = new Intent(CatalogPointsActivity2.this,
	                            FileChooserActivity.class);

	                    ArrayList<String> extensions = new ArrayList<String>();
	                    extensions.add(".txt");
	                    intent.putStringArrayListExtra("EXTENSIONS", extensions);
	                    // PNEZ starts in the job folder with the job name proposed, unlike the
	                    // other formats, which start in the catalog folder.
	                    intent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
	                    intent.putExtra("SaveDialog", true);
	                    intent.putExtra("PreferredFileName", FileFunctions.getJobName());

	                    ctx.startActivityForResult(intent, FILE_CHOOSER);
	                    
						break;
					}
					case AUTOCAD_DXF:
					case AUTOCAD_DWG:
					{
						// Registers this activity and a one-dataset snapshot of the current
						// catalog's points before the DXF settings screen opens.
						DxfExportPreferenceFragment.setDXFExportDelegate(CatalogPointsActivity2.this, 
								new ExportDataset[] { new ExportDataset(catalogs.getCurrentCatalogName(), catalogs.getCatalogPoints()) });

						Intent intent = new Intent(CatalogPointsActivity2.this, DxfExportFragmentActivity.class);

                        String dxfPath = absolutePath + "/" + Catalogs.getInstance().getCurrentCatalogName();

                        intent.putExtra("InitialFolder", absolutePath);
                        intent.putExtra("SaveDialog", true);

						// Returns on DXF_SETTINGS, which onActivityResult sends to export like a
						// file choice.
						startActivityForResult(intent, DXF_SETTINGS);

						break;
					}
					
					case MAPINFO_MIF:
					case MAPINFO_TAB:
					{
						Intent intent = new Intent(CatalogPointsActivity2.this,
								FileChooserActivity.class);

						ArrayList<String> extensions = new ArrayList<String>();
						extensions.add(".mif");
						extensions.add(".tab");
						intent.putStringArrayListExtra("EXTENSIONS", extensions);
						intent.putExtra("InitialFolder", absolutePath);
						intent.putExtra("SaveDialog", true);

						startActivityForResult(intent, FILE_CHOOSER);
						
						break;
					}
					
					case NETCAD:
					{
						Intent intent = new Intent(CatalogPointsActivity2.this,
								FileChooserActivity.class);

						ArrayList<String> extensions = new ArrayList<String>();
						extensions.add(".ncn");
						intent.putStringArrayListExtra("EXTENSIONS", extensions);
						intent.putExtra("InitialFolder", absolutePath);
						intent.putExtra("SaveDialog", true);

						startActivityForResult(intent, FILE_CHOOSER);
						
						break;
					}
	
					case GOOGLE:
					{
						Intent intent = new Intent(CatalogPointsActivity2.this,
								FileChooserActivity.class);
						
						ArrayList<String> extensions = new ArrayList<String>();
						extensions.add(".kml");
						intent.putStringArrayListExtra("EXTENSIONS", extensions);
						intent.putExtra("InitialFolder", absolutePath);
						intent.putExtra("SaveDialog", true);

						startActivityForResult(intent, FILE_CHOOSER);
						
						break;
					}
	
					case TOTS_GSI:
					case TOTS_SDR:
					case TOTS_RAW:
					{
						Intent intent = new Intent(CatalogPointsActivity2.this, ToTSFragmentActivity.class);
						// The proposed target is <catalog folder>/<catalog name>.gsi, for all
						// three total-station formats.
						String fileName = FileFunctions.getCatalogFolder(_catalogForImportExport).getAbsolutePath() + "/" + _catalogForImportExport + ".gsi";
						intent.putExtra("FilePathName", fileName);
                        intent.putExtra("InitialFolder", absolutePath);
                        intent.putExtra("SaveDialog", true);

						// Uses the FILE_CHOOSER code, so its result goes through the same export
						// call as the other file-based formats.
						ctx.startActivityForResult(intent, FILE_CHOOSER);

						break;
					}
	
					default:
						break;
				}
		        
		        dialog.dismiss();
		    }
		});
		builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    }
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	
	/**
	 * Request codes for the export screens; both route to export in onActivityResult.
	 */
	public final int FILE_CHOOSER = 1;
	public final int DXF_SETTINGS = 2;

	/**
	 * Catalog targeted by the pending import or export; export and the import result both make it
	 * current again.
	 */
	public String _catalogForImportExport;

	/** Called when Activity returns with something */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == FILE_CHOOSER) && (resultCode == Activity.RESULT_OK))
		{
		   	// The target path comes from the FILE_SELECTED extra, and the format is the one
		   	// remembered from the dialog; no DXF settings are passed.
		   	export(new ExportDataset[] { new ExportDataset(Catalogs.getInstance().getCurrentCatalogName(), Catalogs.getInstance().getCatalogPoints()) }, data.getStringExtra("FILE_SELECTED"), exportType, null);

		   	return;
		}
		else if ((requestCode == DXF_SETTINGS) && (resultCode == Activity.RESULT_OK))
		{
		   	export(new ExportDataset[] { new ExportDataset(Catalogs.getInstance().getCurrentCatalogName(), Catalogs.getInstance().getCatalogPoints()) }, data.getStringExtra("FILE_SELECTED"), exportType, null);

		   	return;
		}
		else if (resultCode == Activity.RESULT_OK && requestCode == 5) {
			Bundle extras = data.getExtras();

			data.getParcelableArrayListExtra("ResultArray");
			// The imported points are taken from the import screen's static result rather than
			// from the intent.
			ArrayList<CatalogPoint> result = (ArrayList<CatalogPoint>) ImportPointsActivity.getResultArray();
			
			Catalogs catalogs = Catalogs.getInstance();
			catalogs.setCurrentCatalogName(_catalogForImportExport);
			ConvertAndFormat cws = catalogs.getCatalogConvertAndFormat();
			CSGUID csid = cws.getCWS().csid;
			
			// Without a SelectedCS extra the imported coordinates are taken to be in the catalog's
			// own coordinate system.
			boolean hasSelectedCS = data.hasExtra("SelectedCS");

			for (Iterator<CatalogPoint> it = result.iterator(); it.hasNext(); ) {
				CatalogPoint point = it.next();
				Coordinate coord = point.getCoordinate();

				if (!hasSelectedCS)
					coord.csid = csid;
				
				// Missing components become 0 both before and after conversion, e.g. N 100, E 200,
				// H NaN is stored with H 0 instead of NaN.
				if (Double.isNaN(coord.c[0]))  coord.c[0] = 0.0;
				if (Double.isNaN(coord.c[1]))  coord.c[1] = 0.0;
				if (Double.isNaN(coord.c[2]))  coord.c[2] = 0.0;

				cws.toCWS(coord);

				if (Double.isNaN(coord.c[0]))  coord.c[0] = 0.0;
				if (Double.isNaN(coord.c[1]))  coord.c[1] = 0.0;
				if (Double.isNaN(coord.c[2]))  coord.c[2] = 0.0;

				cws.toWGS84(coord.clone());
				point.setCoordinates(coord);
				
				catalogs.addPoint(point);
			}

            if (_listAdapter != null)
                _listAdapter.notifyDataSetChanged();

            return;
		}
		else if (requestCode == 161) {
			// Add and edit results reload the names even when the screen was cancelled.
			prepareListData();
			
			return;
		}
		else if (requestCode == 162) {
			prepareListData();
			
			return;
		}
		else if (requestCode == 163) {
			// Unlike the other codes, 163 also continues to the base class after notifying the
			// adapter.
			_listAdapter.pointAdded();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String getConvertAndFormatXml() {
		return getConvertAndFormat().getCWS().xml;
	}

	@Override
	public List<ListItem> updateItemList() {
		
		CatalogPointListAdapter catalogPointListAdapter = (CatalogPointListAdapter)_adapter;
		// Unsaved edits in the point list are written first, so rebuilding the list from Catalogs
		// does not drop them.
		if (catalogPointListAdapter != null && catalogPointListAdapter.isPointsChanged()) {
			catalogPointListAdapter.saveCatalogPoints();
		}
		
		List<CatalogPoint> catalogPoints = Catalogs.getInstance().getCatalogPoints();
		// A catalog without a point list yields an empty list, not null.
		if (catalogPoints == null)
			return new ArrayList<>();
		
		List<ListItem> itemList = ListConverter.convertToListItemArrayList(catalogPoints);
		return itemList;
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
	public void setAdapterForListView() {

	}

	@Override
	public ListItemAdapter createItemAdapter(List<ListItem> itemList) {
		CatalogPointListAdapter catalogPointListAdapter = 
				new CatalogPointListAdapter(this, itemList, this);
		return catalogPointListAdapter;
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
	public void createActionNamesAndIds(ListItem item, ArrayList<CharSequence> action_names, ArrayList<Integer> action_ids) {
		// Action names and ids are kept in parallel lists; doMenuActionClicked receives the id at
		// the same position.
		action_names.add(__("Delete point"));
		action_ids.add(2);
		
		// View on Map is offered only while the map is not already showing.
		if (!isOnMapNow()) {
			action_names.add(__("View on Map"));
			action_ids.add(3);
		}
		
		final int allItemsListSize = _adapter.getAllItems().size();
		final int itemsListSize = _adapter.getItems().size();
		
		// Offered only when a filter hides rows; e.g. 40 of 120 visible gives "Delete 40 filtered
		// points (of 120)".
		if (allItemsListSize != itemsListSize) {
			action_names.add(String.format(__("Delete %1$d filtered points (of %2$d)"), itemsListSize, allItemsListSize));
			action_ids.add(5);
		}
		
        // Delete-selected appears only in check mode with at least one row checked.
        if (_adapter.isCheckMark()) {
			final int selectedItemsListSize = _adapter.getSelectedItems().size(); 
			
			if (selectedItemsListSize > 0) {
				action_names.add(String.format(__("Delete %1$d selected points (of %2$d)"), selectedItemsListSize, allItemsListSize));
				action_ids.add(6);
			}
        }
        
		// Close, id 8, is always last; doMenuActionClicked has no case for it.
		action_names.add(__("Close"));
		action_ids.add(8);
	}

	@Override
	public void doMenuActionClicked(int menuId, ListItem item) {
		
		// Cast before the switch, so every item passed here must be a CatalogPoint.
		CatalogPoint catalogPoint = (CatalogPoint)item;

		switch (menuId) {
			case 2:
				askToDeleteOneItem(item);
				break;
			case 3:
				zoomMapTo(catalogPoint);
				break;
			case 5:
				askToDeleteAllFiltered();
				break;
			case 6:
				askToDeleteAllSelected();
				break;
		}
	}

	@Override
	public boolean export(ExportDataset[] whatExport, String fileName, ExportFormat type, DXFSettingsData dxfsettings) {
		
		Catalogs catalogs = Catalogs.getInstance();
		// Export always writes the remembered catalog, making it current before its points and
		// converter are read.
		catalogs.setCurrentCatalogName(_catalogForImportExport);
		
		NativeDXFExport cpp_export = new NativeDXFExport();
		
		// Returns false without writing when the native library did not load or the catalog has no
		// point list.
		if (!cpp_export.isLibraryLoadedOK())
			return false;
		
		boolean isGoogle = type == ExportFormat.GOOGLE;
		
		List<CatalogPoint> points = catalogs.getCatalogPoints();
		if (points == null)
			return false;
		
		File file = new File(fileName);

		ConvertAndFormat cws = catalogs.getCatalogConvertAndFormat();
		
		// ::::::: Header
		String csname = cws.getCWS().csid.toString();
		boolean geoData = cws.getCWS().type == CS.CSType.GEODETIC;
		
		// With DXF settings the header carries the XY-swap flag as 1 or 0 and two text-field
		// codes; otherwise the general header carries app version, build date, CS id and a
		// geodetic flag.
		if (dxfsettings != null) {
			int m_nETextField1 = DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfsettings.m_eTextField1);
			int m_nETextField2 = DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfsettings.m_eTextField2);
			int m_bInverseXY = dxfsettings.m_bInverseXY?1:0;
	        
			cpp_export.exportInitDXF(_catalogForImportExport, m_bInverseXY, m_nETextField1, m_nETextField2);
		}
		else
		cpp_export.exportInit(_catalogForImportExport, getAppVersionInfo(), getAppBuildDate(), 
				"", "", "", "", "", csname, geoData);
		
		// ::::::: Add DataSet
		
		cpp_export.exportAddDataSet("CatalogPoints");
		// ::::::: Add points
		for (Iterator<CatalogPoint> it = points.iterator(); it.hasNext(); ) {
			CatalogPoint point = it.next();
			
			// Each coordinate is cloned and then converted: to WGS84 for KML, otherwise to the
			// catalog's working system.
			Coordinate coord = convertCoordinate(point.getCoordinate().clone(), cws, isGoogle);
			
			String pointCode = point.getCode();
			
			cpp_export.exportAddPointToDataset(point.name, point.getComment(), pointCode, coord.n(), coord.e(), coord.h(), 1);
		}

		// Format codes passed to the native exporter: DXF/DWG 1, MapInfo 2, NetCAD 3, KML 4, GSI
		// 5, SDR 6, RAW 7, PNEZ 8, total-station PNEZ 9, any other format 0.
		int export_type = 2;
		switch (type) {
		case AUTOCAD_DXF:
		case AUTOCAD_DWG:
			export_type = 1;
			break;
		case MAPINFO_MIF:
		case MAPINFO_TAB:
			break;
		case NETCAD:
			export_type = 3;
			break;
		case PNEZ:
			export_type = 8;
			break;
		case GOOGLE:
			export_type = 4;
			break;
		case TOTS_GSI:
			export_type = 5;
			break;
		case TOTS_RAW:
			export_type = 7;
			break;
		case TOTS_PNEZ:
			export_type = 9;
			break;
		case TOTS_SDR:
			export_type = 6;
			break;
		default:
			export_type = 0;
			break;
		}
		
		int export_steps = cpp_export.exportStartAndNumberOfSteps(export_type, file.getAbsolutePath());
		
		// Runs at most export_steps steps and stops as soon as a step returns anything other than
		// 1.
		for (int i=0; i<export_steps; i++) {
			int steps_left = cpp_export.exportStep();
			
			if (steps_left != 1)
				break;
		}
		
		// Reached after any header init, whether or not the step loop finished early; the method
		// then reports true.
		cpp_export.exportFinish();
	    
		return true;
	}


	/**
	 * Converts in place and returns the same object, so callers pass a clone to keep the stored
	 * coordinate unchanged.
	 */
	public static Coordinate convertCoordinate(Coordinate coord,
			ConvertAndFormat cws, boolean isGoogle) {
		{
			if (!isGoogle) {
					cws.toCWS(coord);
			} else {
				cws.toWGS84(coord);
			}
		}
		
		return coord;
	}

	public String getAppVersionInfo() {
		PackageInfo packageInfo;
		String version = "";
		try {
			packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);

			// Release and revision are empty, so the result is versionName followed by one space;
			// any failure returns an empty string.
			String format = __("%1$s%2$s %3$s");

			String build = packageInfo.versionName;

			String release = "";
			String revision = "";
			version = String.format(format, build, release, revision);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}
	
	public String getAppBuildDate() {
		PackageInfo packageInfo;
		String date = "";
		try {
			packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			
			// The build date comes from a fixed millisecond constant, formatted as yyyy-MM-dd with
			// English month handling, not from package data.
			Date appBuildDate = new Date(1625828124710L);
			DateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			
			String localDate = f.format(appBuildDate);
			
			// The translated format wraps the date; any exception leaves an empty string.
			String format = __("%s");
	        date = String.format(format, localDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	@Override
	public void showOnMap(CatalogPoint point) {
		zoomMapTo(point);
	}

	@Override
	public void doRefresh() {
		super.doRefresh();
	}

    public ConvertAndFormat getConvertAndFormat() {
        // Prefers the point list adapter's converter and falls back to the shared ConvertAndFormat
        // instance when no adapter exists yet.
        CatalogPointListAdapter catalogPointListAdapter = (CatalogPointListAdapter)_adapter;
        if (catalogPointListAdapter != null)
            return catalogPointListAdapter.getConvertAndFormat();
        
        return ConvertAndFormat.getInstance();
    }

    public void setMapFragmentConvertAndFormatFromCatalog() {
        if (_mapFragment instanceof MapComponent)
            ((MapComponent) _mapFragment).setConvertAndFormat(
                    getConvertAndFormat());
    }

    @Override
    public void initMapComponent() {
        boolean needToReloadMap = true;
        // The map reloads only when the current catalog differs from the one it last loaded.
        if (_mapCatalogName != null && _mapCatalogName.equals(Catalogs.getInstance().getCurrentCatalogName())) // catalog not changed
            needToReloadMap = false;

        if (needToReloadMap) {
        	// On the first call there is no previous catalog, so only the name is recorded; on a
        	// later change the fragment is created if needed and its old points are cleared.
        	if (_mapCatalogName != null) {
        		if (_mapFragment == null)
        			setMapFragment();
				if (_mapFragment instanceof MapComponent)
					((MapComponent)_mapFragment).setPoints(null);
        	}
        	
        	_mapCatalogName = Catalogs.getInstance().getCurrentCatalogName();
        }

        super.initMapComponent();

        // Runs after the base setup, so the map converts with the current catalog's coordinate
        // system.
        setMapFragmentConvertAndFormatFromCatalog();
    }

    @Override
    public void closeActivity() {
        // Both adapters may hold unsaved point edits, so each is checked and saved on close.
        CatalogPointListAdapter catalogPointListAdapter = (CatalogPointListAdapter)_adapter;
        if (catalogPointListAdapter != null && catalogPointListAdapter.isPointsChanged()) {
            catalogPointListAdapter.saveCatalogPoints();
        }

		if (_listAdapter != null && _listAdapter.isPointsChanged()) {
			_listAdapter.saveCatalogPoints();
		}
    }

	public static void setAddToJob(AddToJob add_to_job) {
		_add_to_job = add_to_job;

	}
}
