/*
 * Presents a list of points drawn from one of several data sources chosen in a spinner, and
 * returns the picked point's name to the caller as an activity result. In onCreate,
 * createDataSources reads the intent extras SelectMode, SelectedCS and SelectedCS2 to decide which
 * sources to offer. onResume fills the spinner and restores the last chosen source. updateItemList
 * then loads the rows for that source from JobDB, the localization project and the catalogs.
 * Static fields carry state across instances: the project and identical point from
 * setProjectAndIP, the add-button listener from setSurveyPointListener, the last selected point
 * and the last spinner index.
 */
package com.eldenia.selectpoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.eldenia.catalog.CatalogInfo;
import com.eldenia.catalog.Catalogs;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSDesignPoint;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyObject;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.selectpoint.ISurveyPoint;

import java.util.ArrayList;
import java.util.List;

public class SelectPoint2Activity extends ListWithMapSortAndSearchActivity implements IsInUse {

	/**
	 * Receives the floating add button's requests; while it is null the button does nothing.
	 */
	public static ISurveyPoint _surveyPointListener;

	/**
	 * Set only through setProjectAndIP; when null, only JobDB points are listed and isInUse
	 * reports NOTHING in DESIGN and SURVEY modes.
	 */
	public static LocalizationProject _project = null;
	public static CSIdenticalPoint _ip = null;

	/**
	 * Passed to the list adapter in createItemAdapter; it is the empty string when the intent has
	 * no SelectedPointName extra.
	 */
	public String _initialSelectedPointName;
	/**
	 * Spinner entries in order, so a spinner position indexes this list directly.
	 */
	public ArrayList<SelectPointDataSource> _dataSources;
	public CSFavorite _selectedCS;			
	public CSFavorite _selectedCS2;
	/**
	 * Coordinate of the picked point, converted in selectPoint when its csid differs from the
	 * selected CS.
	 */
	public Coordinate _selectedCoordinate;
	public SelectMode _selectMode;

	/**
	 * Static, so it keeps the last pick after the activity finishes; it is not cleared on cancel.
	 */
	public static SelectedPoint _selected_point = null;
	/**
	 * Static, so a new instance reopens on the source chosen last time, clamped to 0 if the list
	 * is now shorter.
	 */
	public static int _lastSelectedDSIndex = 0;
	

	
	public enum SelectMode {
		UNKNOWN, DESIGN, SURVEY, TARGET, COGO, RTKBASE
	};

	public SelectPoint2Activity() {
		
	}
	
	public static void setProjectAndIP(LocalizationProject project, CSIdenticalPoint ip) {
		_project = project;
		_ip = ip;

	}
	
	
	public static CSIdenticalPoint getSelectedIdenticalPoint() {
		return _ip;
	}
	
	public static SelectedPoint getSelectedPoint() {
		return _selected_point;
	}
	
	@Override
	public String getItemName() {
		return "point";
	}

	@Override
	public String getItemsName() {
		return "points";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_select_point);

		// The list must be filled here, before onResume, which reads it to build the spinner.
		createDataSources();
		
	}

	public void createDataSources() {
		Intent intent = getIntent();

		CSFavorites favorites = CSFavorites.getInstance();
		_dataSources = new ArrayList<SelectPointDataSource>();

		/*
		 * Get Select Mode
		 */
		_selectMode = SelectMode.UNKNOWN;
		// Any value other than the five names shown leaves the mode UNKNOWN.
		if (intent.hasExtra("SelectMode")) {
			String extra = intent.getStringExtra("SelectMode");
			if (extra.equals("SURVEY"))
				_selectMode = SelectMode.SURVEY;
			if (extra.equals("DESIGN"))
				_selectMode = SelectMode.DESIGN;
			
			if (extra.equals("TARGET"))
				_selectMode = SelectMode.TARGET;

			if (extra.equals("COGO"))
				_selectMode = SelectMode.COGO;

			if (extra.equals("RTKBASE"))
				_selectMode = SelectMode.RTKBASE;

		}

		/*
		 * Get Selected CS
		 */
		_selectedCS = null;
		if (intent.hasExtra("SelectedCS")) {
			String extra = intent.getStringExtra("SelectedCS");
			// The lookup result may be null, in which case the code below treats the activity as
			// having no selected CS.
			_selectedCS = favorites.findCSFavorite(new CSGUID(extra));
		}


		
		/*
		 * Get Selected CS2
		 */
		_selectedCS2 = null;
		if (intent.hasExtra("SelectedCS2")) {
			String extra = intent.getStringExtra("SelectedCS2");
			_selectedCS2 = favorites.findCSFavorite(new CSGUID(extra));
		}

		/*
		 * Surveyed points and RTK bases are offered if there is no selected CS,
		 * the selected CS is geographic, or select mode is either TARGET or COGO
		 */
		boolean add_survey_sources = (_selectedCS == null) 
		       || _selectedCS.isGeographical() 
		       || _selectMode == SelectMode.TARGET 
		       || _selectMode == SelectMode.COGO;
		
		if (add_survey_sources) {
				_dataSources.add(new SelectPointDataSource(__("Surveyed Points"),
						SelectPointDataSource.DataSourceType.SURVEY));
				
				_dataSources.add(new SelectPointDataSource(__("RTK Bases"),
						SelectPointDataSource.DataSourceType.RTKBASE));
			}

		/*
		 * Get CWS CS and compare it to selected CS
		 */
		CSGUID cws_csid = ConvertAndFormat.getInstance().getCWS().csid;
		// A geographical CS never counts as matching CWS, even when its csid equals cws_csid.
		boolean selected_cs_is_cws = (_selectedCS != null)
				&& (!_selectedCS.isGeographical())
 				&& cws_csid.equals(_selectedCS.csid);
		
		/*
		 * Compare CWS CS to selected CS2
		 */
		boolean selected_cs2_is_cws = (_selectedCS2 != null)
				&& (!_selectedCS2.isGeographical())
 				&& cws_csid.equals(_selectedCS2.csid);

		/*
		 * Add Design Point Data Source if Selected CS or CS2 is CWS
		 * or Select Mode is TARGET or COGO
		 */
		if (selected_cs_is_cws || selected_cs2_is_cws 
					|| _selectMode == SelectMode.TARGET
					|| _selectMode == SelectMode.COGO) {
			_dataSources.add(new SelectPointDataSource(__("Design Points"),
					SelectPointDataSource.DataSourceType.DESIGN));
			_dataSources.add(new SelectPointDataSource(__("TS Points"),
					SelectPointDataSource.DataSourceType.TS));
		}
		
		/*
		 * Add catalogs
		 */
		boolean isCatalog = _selectedCS == null && _selectedCS2 == null 
				&& _selectMode != SelectMode.TARGET 
				&& _selectMode != SelectMode.COGO;

		Catalogs catalogs = Catalogs.getInstance();
		for (CatalogInfo info : catalogs.enumerateCatalogs()) {

			// Catalogs without a CS cannot be compared and are never offered, even in RTKBASE
			// mode.
			if (info == null || info.cs == null)
				continue;

			// Without a selected CS, every catalog is offered only in RTKBASE mode
			if (isCatalog && _selectMode == SelectMode.RTKBASE) {
				_dataSources.add(new SelectPointDataSource(info.name,
						SelectPointDataSource.DataSourceType.CATALOG));
				continue;
			}
			
			boolean selected_cs_unit_equal_to_catalog = false;

			// A catalog is offered when its CS favorite has the same csid as the selected CS or
			// CS2. The else-if below keeps a catalog that matches both from being added twice.
			if (_selectedCS != null) {
				CS catalog_cs = favorites.findCSFavorite(info.cs);
				if (catalog_cs != null && _selectedCS != null
						&& catalog_cs.csid != null
						&& _selectedCS.csid.equals(catalog_cs.csid))
					selected_cs_unit_equal_to_catalog = true;
			}

			boolean selected_cs2_unit_equal_to_catalog = false;

			if (!selected_cs_unit_equal_to_catalog && _selectedCS2 != null) {
				CS catalog_cs2 = favorites.findCSFavorite(info.cs);
				if (catalog_cs2 != null && _selectedCS2 != null
						&& catalog_cs2.csid != null
						&& _selectedCS2.csid.equals(catalog_cs2.csid))
					selected_cs2_unit_equal_to_catalog = true;
			}


			/*
			 * Add catalog to the data sources because 
			 * Selected CS is equal to Catalog CS
			 */
			if (selected_cs_unit_equal_to_catalog)
				_dataSources.add(new SelectPointDataSource(info.name,
						SelectPointDataSource.DataSourceType.CATALOG));
			
			/*
			 * Add catalog to the data sources because 
			 * Selected CS2 is equal to Catalog CS
			 */
			else if (selected_cs2_unit_equal_to_catalog)
				_dataSources.add(new SelectPointDataSource(info.name,
						SelectPointDataSource.DataSourceType.CATALOG));
		}
		
		/*
		 * Add "All Points" Data Source if Selected CS is not available
		 */
		if (_selectedCS == null)
		_dataSources.add(new SelectPointDataSource(__("All Points"),
				SelectPointDataSource.DataSourceType.ALL));

		// Read last, after the sources are built; the spinner and adapter are set up later, in
		// onResume and createItemAdapter.
		if (intent.hasExtra("SelectedPointName"))
			_initialSelectedPointName = intent.getStringExtra("SelectedPointName");
		else
			_initialSelectedPointName = "";
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// _initMap belongs to the base class and chooses the menu variant with or without a map
		// entry.
		return super.onCreateOptionsMenu(menu, _initMap ? R.menu.select_point
				: R.menu.select_point_without_map);
	}

	@Override
	public void onResume() {
		super.onResume();

		Spinner sp = (Spinner) findViewById(R.id.spinnerCatalog);
		ArrayList<String> ds_names = new ArrayList<String>();
		// Null entries are skipped here but not in the listener, so spinner positions match list
		// indices only while _dataSources holds no nulls.
		if (_dataSources != null)
			for (SelectPointDataSource ds : _dataSources)
				if (ds != null)
					ds_names.add(ds.name);

		setSpinnerAdapter(sp, ds_names);

		sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Saving the position in the static field lets the add button and later instances
				// find the current source.
				_lastSelectedDSIndex = position;
				SelectPointDataSource ds = _dataSources.get(position);
				setSelectedDataSource(ds);

				// The source is set on the adapter first so that doRefresh loads the rows of the
				// newly chosen source.
				if (_adapter != null)
					doRefresh();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		if (_dataSources != null) {
			
			int index = _lastSelectedDSIndex;
			// Guards against an index left over from an earlier instance that offered more
			// sources.
			if(index >= _dataSources.size())
				index = 0;

			if (_dataSources.size() > 0) {
				SelectPointDataSource ds = _dataSources.get(index);
				setSelectedDataSource(ds);
				// setSelection may in turn fire onItemSelected, which repeats the same assignment
				// and refreshes the list.
				sp.setSelection(index);
			}
		}

		// FloatingActionButton is an ImageButton subclass, so the cast result can be held in this
		// variable.
		ImageButton buttonAddFab = (FloatingActionButton) findViewById(R.id.buttonAddFab);
		if (buttonAddFab != null)
			buttonAddFab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (_surveyPointListener == null)
						return;

					int index = _lastSelectedDSIndex;
					if(index >= _dataSources.size())
						index = 0;

					SelectPointDataSource ds = _dataSources.get(index);

					SelectPoint2Activity self = SelectPoint2Activity.this;
					// Only SURVEY, DESIGN and CATALOG sources lead to a listener call; RTKBASE, TS
					// and ALL leave the click with no effect.
					switch (ds.type) {
					case SURVEY:
						_surveyPointListener.addSurveyPoint(self);
						break;
					case DESIGN:
						_surveyPointListener.addDesignPoint(self);
						break;
					case CATALOG:
						_surveyPointListener.addCatalogPoint(self);
						break;
					default:
						break;
					}
				}
			});

	}

	public SelectPointDataSource getSelectedDataSource() {
		// The current source lives on the list adapter, so before the adapter exists there is
		// none.
		if (_adapter == null)
			return null;
		return ((SelectPoint2ListAdapter) _adapter)._selectedDataSource;
	}

	public void setSelectedDataSource(SelectPointDataSource ds) {
		// Before the adapter exists the call is dropped, and createItemAdapter later takes the
		// source from the spinner position instead.
		if (_adapter != null)
			((SelectPoint2ListAdapter) _adapter)._selectedDataSource = ds;
	}


	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems() {

		// Each button pairs a label and an icon with an integer sort code that the base class
		// receives.
		SortImageButtonItem[] sort_buttons = {
				
			new SortImageButtonItem(
					R.string.string_name_sort,
					R.drawable.image_sort_name_up,
					1),
	
			new SortImageButtonItem(
					R.string.string_time_sort,
					R.drawable.image_sort_time_up,
					4),
	
			new SortImageButtonItem(
					R.string.string_code_sort,
					R.drawable.image_sort_code_up,
					6),
	
			new SortImageButtonItem(
					R.string.string_comment_sort,
					R.drawable.image_sort_comment_up,
					7),
					
			new SortImageButtonItem(
					R.string.string_distance_sort,
					R.drawable.image_sort_distance_up,
					8),
			};
			
		return sort_buttons;

	}

	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems() {

		// Same buttons as the ascending set, with each code negated, for example 4 becomes -4.
		SortImageButtonItem[] sort_buttons = {
			new SortImageButtonItem(
					R.string.string_name_sort,
					R.drawable.image_sort_name_down,
					-1),

			new SortImageButtonItem(
					R.string.string_time_sort,
					R.drawable.image_sort_time_down,
					-4),

			new SortImageButtonItem(
					R.string.string_code_sort,
					R.drawable.image_sort_code_down,
					-6),

			new SortImageButtonItem(
					R.string.string_comment_sort,
					R.drawable.image_sort_comment_down,
					-7),
					
			new SortImageButtonItem(
					R.string.string_distance_sort,
					R.drawable.image_sort_distance_down,
					-8),

			};
		
		return sort_buttons;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Sort and search icons are dimmed while the map is shown
		View map_layout = findViewById(R.id.maplayout);

		// GONE means the list is showing, so sort and search are drawn at full alpha 255. With the
		// map shown they stay enabled but are drawn at 130, and the map item's icon switches to
		// the list icon.
		if (map_layout.getVisibility() == View.GONE) {

			MenuItem menu_item_sort = menu.findItem(R.id.action_sort);
			if (menu_item_sort != null)
				menu_item_sort.setEnabled(true).getIcon().setAlpha(255);

			MenuItem menu_item_search = menu.findItem(R.id.action_search);
			if (menu_item_search != null)
				menu_item_search.setEnabled(true).getIcon().setAlpha(255);

			MenuItem menu_item_map = menu.findItem(R.id.action_map);
			if (menu_item_map != null) {
				menu_item_map.setIcon(R.drawable.button_map);
			}

		} else {

			MenuItem menu_item_sort = menu.findItem(R.id.action_sort);
			if (menu_item_sort != null)
				menu_item_sort.setEnabled(true).getIcon().setAlpha(130);

			MenuItem menu_item_search = menu.findItem(R.id.action_search);
			if (menu_item_search != null)
				menu_item_search.setEnabled(true).getIcon().setAlpha(130);

			MenuItem menu_item_map = menu.findItem(R.id.action_map);
			if (menu_item_map != null) {
				menu_item_map.setIcon(R.drawable.button_list);
			}

		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			// The toolbar home button follows the same cancel path as the system back key.
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public List<ListItem> updateItemList() {

		SelectPointDataSource ds = getSelectedDataSource();
		if (ds == null)
			return new ArrayList<ListItem>();
		
		ArrayList<ListItem> points = new ArrayList<ListItem>();
		if (ds.type == SelectPointDataSource.DataSourceType.ALL) {
			addSurveyPoints(points);
			addDesignPoints(points);
			addTSPoints(points);
			addRTKBases(points);
			// Passing the current catalog name reloads that catalog without changing which catalog
			// is current.
			addCatalogPoints(points, Catalogs.getInstance().getCurrentCatalogName());
		}
		else if (ds.type == SelectPointDataSource.DataSourceType.SURVEY) {
			addSurveyPoints(points);
		}
		else if (ds.type == SelectPointDataSource.DataSourceType.DESIGN) {
			addDesignPoints(points);
		}
		else if (ds.type == SelectPointDataSource.DataSourceType.TS) {
			addTSPoints(points);
		}
		else if (ds.type == SelectPointDataSource.DataSourceType.RTKBASE) {
			addRTKBases(points);
		}
		else if (ds.type == SelectPointDataSource.DataSourceType.CATALOG) {
			// The spinner entry's name is the catalog name, so picking a catalog source makes it
			// the current catalog.
			addCatalogPoints(points, ds.name);
		}
		else {
			return null;
		}

		return points;
	}

	public void addSurveyPoints(ArrayList<ListItem> points) {

		JobDB jobdb = JobDB.getInstance();
		List<SurveyObject> objects = jobdb.getSurveyPoints();
		for (SurveyObject obj : objects)
			points.add(obj);

		if (_project == null)
			return;

		for (CSSurveyPoint sp : _project.survey_points) {
			
			String name = sp.name;
			boolean found = false;
			for (int i = 0; i < points.size(); i++) {
				if (points.get(i).getName().equals(name)) {
					found = true;
					break;
				}
			}

			if (found)
				continue;

			points.add(sp);
		}
	}

	public void addDesignPoints(ArrayList<ListItem> points) {

		JobDB jobdb = JobDB.getInstance();
		List<DesignPoint> objects = jobdb.getDesignPoints();
		for (int i = 0; i < objects.size(); i++)
			points.add(objects.get(i));

		if (_project == null)
			return;

		for (CSDesignPoint dp : _project.design_points) {
			
			String name = dp.name;
			boolean found = false;
			for (int i = 0; i < points.size(); i++) {
				if (points.get(i).getName().equals(name)) {
					found = true;
					break;
				}
			}

			if (found)
				continue;

			points.add(dp);
		}
	}

	public void addTSPoints(ArrayList<ListItem> points) {
		JobDB jobdb = JobDB.getInstance();
		points.addAll(ListConverter.convertToListItemArrayList(jobdb.getTSPoints()));
	}

	public void addRTKBases(ArrayList<ListItem> points) {
		JobDB jobdb = JobDB.getInstance();
		points.addAll(ListConverter.convertToListItemArrayList(jobdb.getRTKBases()));
	}

	public void addCatalogPoints(ArrayList<ListItem> points, String catalog_name) {
		Catalogs catalogs = Catalogs.getInstance();
		// This changes global catalog state, and finishDialogOnPointSelection later returns that
		// current catalog name.
		catalogs.setCurrentCatalogName(catalog_name);
		points.addAll(ListConverter.convertToListItemArrayList(catalogs.getCatalogPoints()));
	}

	@Override
	public ListItemAdapter createItemAdapter(List<ListItem> items) {

		// The static name must be set before the adapter is built so the new adapter can see it.
		SelectPoint2ListAdapter.setSelectedPointName(_initialSelectedPointName);
	  
		// A position of -1, meaning nothing selected, is reset to 0. A position equal to the list
		// size leaves ds null.
		int index = ((Spinner) findViewById(R.id.spinnerCatalog))
				.getSelectedItemPosition();
		if (index < 0 || index > _dataSources.size())
			index = 0;

		SelectPointDataSource ds = null;
		if (_dataSources != null && index < _dataSources.size())
			ds = _dataSources.get(index);
		
		return new SelectPoint2ListAdapter(this, items, 
				        this,this, ds);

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
	public void createActionNamesAndIds(ListItem item,
			ArrayList<CharSequence> action_names, ArrayList<Integer> action_ids) {

		action_names.add(String.format(__("Select point %s"), item.getName()));
		// Only action 1 is acted on in doMenuActionClicked; 7 falls to its default case.
		action_ids.add(1);

		action_names.add(__("Close"));
		action_ids.add(7);
	}

	@Override
	public void doMenuActionClicked(int action_code, ListItem item) {
		switch (action_code) {
		case 1:
			selectPoint(item);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each row view is expected to carry its ListItem as its tag.
		ListItem item = (ListItem) v.getTag();
		selectPoint(item);
	}

	public SelectedPoint makeSelectPointFromListItem(ListItem item) {
		SelectPointDataSource ds = getSelectedDataSource();
		// Requires _adapter to be a non-null SelectPoint2ListAdapter; the coordinate comes from
		// the adapter, not from the item itself.
		Coordinate coordinate = ((SelectPoint2ListAdapter) _adapter).getPointCoordinate(item);
		SelectedPoint sp = new SelectedPoint();
		sp.cooordinate = coordinate;
		sp.dataSource = ds;
		sp.name = item.getName();
		sp.code = item.getCode();
		sp.description = item.getComment();
		// The caller reads this object through the static getSelectedPoint, since the result
		// intent carries only the name.
		sp.uniqueId = item.getDbId();

		return sp;
	}

	public void selectPoint(ListItem item) {

		SelectedPoint sp = makeSelectPointFromListItem(item);
		_selected_point = sp;
		 
		
		// makeSelectPointFromListItem always returns a new object, so in practice this returns
		// early only when the item has no coordinate, and then the activity stays open.
		if (_selected_point == null || _selected_point.cooordinate == null)
			return;

		_selectedCoordinate = _selected_point.cooordinate.clone();

		// Path when the point's csid differs from the selected CS: convert a copy to WGS84 with
		// the catalog converter, then to CWS with the global converter. Clones keep the stored
		// point's coordinate unchanged.
		if (_selectedCS != null
				&& !_selectedCoordinate.csid.equals(_selectedCS.csid)) {
			ConvertAndFormat cnf = ConvertAndFormat.getInstance();
			Coordinate wgs84_coordinate = _selectedCoordinate.clone();
			Catalogs.getInstance().getCatalogConvertAndFormat()
					.toWGS84(wgs84_coordinate);
			Coordinate cws_coordinate = wgs84_coordinate.clone();
			cnf.toCWS(cws_coordinate);
			_selectedCoordinate = cws_coordinate;
		}
		

		finishDialogOnPointSelection();
	}

	public void finishDialogOnPointSelection() {

		Intent returnIntent = new Intent();

		returnIntent.putExtra("SelectedPoint", _selected_point.name);
		// Read at finish time, so it names whichever catalog the most recent load made current.
		returnIntent.putExtra("SelectedCatalog", Catalogs.getInstance()
				.getCurrentCatalogName());
		returnIntent.putExtra("dontUpdate", true);

		setResult(RESULT_OK, returnIntent);

		finish();
	}

	@Override
	public IsInUseAction isInUse(String name) {

		// In DESIGN or SURVEY mode a name is marked when a project identical point already uses it
		// on the matching side. In TARGET mode it is marked with MARK2 when JobDB holds a stakeout
		// for it. Any other case reports NOTHING.
		if (_selectMode == SelectMode.DESIGN
				|| _selectMode == SelectMode.SURVEY) {

			if (_project == null)
				return IsInUseAction.NOTHING;
			
			if (_selectMode == SelectMode.DESIGN) {
				for (CSIdenticalPoint csip : _project.identical_points) {
					if (csip.design != null && csip.design.name != null
							&& csip.design.name.equals(name))
						return IsInUseAction.MARK;
				}
			} 
			else if (_selectMode == SelectMode.SURVEY) {
				for (CSIdenticalPoint csip : _project.identical_points) {
					if (csip.survey != null && csip.survey.name != null
							&& csip.survey.name.equals(name))
						return IsInUseAction.MARK;
				}
			}

		} 
		else if (_selectMode == SelectMode.TARGET)
		{
			SelectPointDataSource ds = getSelectedDataSource();
			if(ds != null)
			{
				JobDB jobdb = JobDB.getInstance();
				if(ds.type == SelectPointDataSource.DataSourceType.DESIGN &&
					jobdb.findStakeoutForDesignPoint(ds.type, name) != null)
					return IsInUseAction.MARK2;
				if(ds.type == SelectPointDataSource.DataSourceType.SURVEY &&
						jobdb.findStakeoutForSurveyPoint(name) != null)
						return IsInUseAction.MARK2;			
			}
			
		}
		return IsInUseAction.NOTHING;
	}

	@Override
	public String getConvertAndFormatXml() {
		ConvertAndFormat cnf = ConvertAndFormat.getInstance();
		// The CWS XML string is returned as stored; no conversion is done here.
		return cnf.getCWS().xml;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 453) {

			// The resultCode is not checked here; any returned SURVEYED name rebuilds the list. A
			// matching row is selected, which finishes the activity.
			if (data != null && data.hasExtra("SURVEYED")) {
				String surveyed_point_name = data.getStringExtra("SURVEYED");
				
				List<ListItem> points = updateItemList();
				setAdapterForItems(points);
				
				for (ListItem item : points) {
					 
					if (item.getName() != null 
							&& item.getName().equals(surveyed_point_name)) {
						selectPoint(item);
						break;
					}
				}
			}

		} else if (requestCode == 454 && resultCode == RESULT_OK) {
			List<ListItem> points = updateItemList();
			setAdapterForItems(points);

			// This fallback is searched for when the job has no design points; otherwise the last
			// design point in JobDB order is taken.
			String point_name = "point1";
			JobDB jobdb = JobDB.getInstance();
			List<DesignPoint> objects = jobdb.getDesignPoints();
			if(objects.size() > 0)
			{
				point_name = objects.get(objects.size() - 1).name;
			}
			
			for (ListItem item : points) {
				
				if (item.getName() != null 
						&& item.getName().equals(point_name)) {
					// Only the first row with that name is selected, and selectPoint ends the
					// activity if that row has a coordinate.
					selectPoint(item);
					break;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		// Cancel also sends dontUpdate, and the static selected point is left as it was.
		returnIntent.putExtra("dontUpdate", true);
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}

	public static void setSurveyPointListener(ISurveyPoint surveyPointListener) {
		// Stored in a static field, so it stays set for later instances until it is replaced.
		_surveyPointListener = surveyPointListener;
	}


}
