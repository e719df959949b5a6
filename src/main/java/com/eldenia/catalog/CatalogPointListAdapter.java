/*
 * Builds an editable row for each catalog point and writes edits back into the adapter's item
 * list. getView fills the name, three coordinate fields, code and description from the point,
 * stores the point in _indexes under its row position, and tags every field with that position.
 * Each field commits its text when the keyboard reports done or next, or when it loses focus: it
 * looks the point up by tag through getCatalogPoint, changes it, and stores it through
 * saveUpdatedPoint, which sets _isPointsChanged. Finishing the description of the most recently
 * bound point calls doAdd, which appends a new point. saveCatalogPoints hands the whole list to
 * the Catalogs singleton and clears the changed flag.
 */
package com.eldenia.catalog;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.utils.filters.DegreeInputFilter;
import com.eldenia.utils.list.ListItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogPointListAdapter extends ListItemAdapter {
	/**
	 * Set by saveUpdatedPoint, doAdd and a successful doDeleteItem; cleared by saveCatalogPoints
	 * or setIsPointsChanged(false).
	 */
	public boolean _isPointsChanged;
	/**
	 * Updated on every bind and every save. doAdd passes it to generateNextPointName, so the new
	 * point's name follows from whichever point was touched last.
	 */
	public String _last_point_name ;
	/**
	 * The point bound by the most recent getView call. The description field's editor action
	 * compares identifiers with it to decide whether to append a new point.
	 */
	public CatalogPoint _lastPoint;
	/**
	 * Row position to bound point, filled by getView and read by getCatalogPoint through the
	 * position stored in each field's tag; entries are only added or overwritten here.
	 */
	public Map<Integer, CatalogPoint> _indexes;
	
	/**
	 * Uses list_catalog_points as the row layout, the same layout getView inflates itself.
	 */
	public CatalogPointListAdapter(Context context, List<ListItem> items, View.OnClickListener click_listener) {
		super(context, R.layout.list_catalog_points, items, click_listener);
		_isPointsChanged = false;
		_lastPoint = null;
		_indexes = new HashMap<Integer, CatalogPoint>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    // A new row is inflated on every call and convertView is ignored, so tags and listeners
	    // are always set on fresh views.
	    LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView = inflater.inflate(R.layout.list_catalog_points, parent, false);
	    
	    CatalogPoint catalogPoint = (CatalogPoint)(getItem(position));
	    // Rows are bound in display order, so after a full pass this holds the lowest visible row.
	    _lastPoint = catalogPoint;
        ImageButton action_button = (ImageButton)rowView.findViewById (R.id.buttonAction);
        if(null != action_button) {
    	    // The shared click listener is the same for every row; it tells the rows apart by the
    	    // point stored in the tag.
    	    action_button.setTag (catalogPoint);
    	    action_button.setOnClickListener (_click_listener);
        }
	    
	    EditText editPointName = (EditText)rowView.findViewById(R.id.editPointName) ;
	    EditText editPointNorth = (EditText)rowView.findViewById(R.id.editPointNorth) ;
	    EditText editPointEast = (EditText)rowView.findViewById(R.id.editPointEast) ;
	    EditText editPointUp = (EditText)rowView.findViewById(R.id.editPointUp) ;
	    EditText editPointCode = (EditText)rowView.findViewById(R.id.editPointCode) ;
	    EditText editPointDescription = (EditText)rowView.findViewById(R.id.editPointDescription) ;
	    
	    ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
        // Up to three strings in north, east, up order; each field below falls back to empty text
        // when the array is null or too short.
        String[] coo_strings = convertAndFormat.coordinateToStrings(catalogPoint.getCoordinate());
        boolean isGeographicalCS = convertAndFormat.isGeographicalCS();
	    
	    editPointName.setText(catalogPoint.name);
        editPointNorth.setText(coo_strings!=null && coo_strings.length>0?coo_strings[0]:"") ;
        editPointEast.setText(coo_strings!=null && coo_strings.length>1?coo_strings[1]:"") ;
        editPointUp.setText(coo_strings!=null && coo_strings.length>2?coo_strings[2]:"") ;
        // Geographic systems get DegreeInputFilter on north (default constructor) and east
        // (argument 180) with a text keyboard, since degree text is not a plain number; otherwise
        // filters are emptied and a signed decimal numeric keyboard is used.
        if(isGeographicalCS) {
        	editPointNorth.setFilters(new InputFilter[] { new DegreeInputFilter() });
        	editPointEast.setFilters(new InputFilter[] { new DegreeInputFilter(180) });
        	editPointNorth.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        	editPointEast.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }else {
        	editPointNorth.setFilters(new InputFilter[]{});
        	editPointEast.setFilters(new InputFilter[]{});
        	editPointNorth.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        	editPointEast.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
	    
        editPointCode.setText(catalogPoint.getCode()) ;
        editPointDescription.setText(catalogPoint.getComment()) ;

        // Listeners read the position from the tag at event time instead of holding the point,
        // then resolve it through _indexes.
        _indexes.put(position, catalogPoint);
        editPointName.setTag(position);
        editPointNorth.setTag(position);
        editPointEast.setTag(position);
        editPointUp.setTag(position);
        editPointCode.setTag(position);
        editPointDescription.setTag(position) ;
        
        _last_point_name = catalogPoint.name;
        
	    // Commits only on done or next; returning false leaves the keyboard action unconsumed, so
	    // the default handling such as moving focus still runs.
	    editPointName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
	        	if(actionId == EditorInfo.IME_ACTION_DONE ||
	        			actionId == EditorInfo.IME_ACTION_NEXT) {
        			String name = view.getText().toString();
        			Integer index = (Integer)(view.getTag());
        			CatalogPoint catalogPoint = getCatalogPoint(index);
        			if(null != catalogPoint) {
        				catalogPoint.name = name;
        				saveUpdatedPoint(index, catalogPoint);
        			}
	        	}
	            return false;
	        }
	     });
	    // Losing focus also commits, so leaving the field by touch saves the name as well.
	    editPointName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (!hasFocus) {
	    			String name = ((TextView)v).getText().toString();
	    			Integer index = (Integer)(v.getTag());
	    			CatalogPoint catalogPoint = getCatalogPoint(index);
	    			if(null != catalogPoint) {
	    				catalogPoint.name = name;
	    				saveUpdatedPoint(index, catalogPoint);
	    			}
	            }
	        }
	    });
	    // The next-focus ids chain name, north, east, up, code, description and back to name.
	    editPointName.setNextFocusDownId(R.id.editPointNorth);
	    editPointName.setNextFocusRightId(R.id.editPointNorth);
	    
	    // Rebuilds all coordinate strings from the point's current coordinate, replaces slot 0
	    // with the typed text and parses the set back in the same csid. For example
	    // ["100.0","200.0","5.0"] with "150" typed becomes ["150","200.0","5.0"]. If parsing
	    // returns null, the point keeps its old coordinate and nothing is saved.
	    editPointNorth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
	        	if(actionId == EditorInfo.IME_ACTION_DONE ||
	        			actionId == EditorInfo.IME_ACTION_NEXT) {
	    			String position_text = view.getText().toString();
	        		Integer index = (Integer)(view.getTag());
	        		CatalogPoint catalogPoint = getCatalogPoint(index);
	        		if(null != catalogPoint) {
	    			    ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
	    		        String[] coo_strings = convertAndFormat.coordinateToStrings(catalogPoint.getCoordinate());
	    		        coo_strings[0] = position_text;
	    		        Coordinate new_coo = convertAndFormat.stringsToCoordinate(coo_strings, catalogPoint.getCoordinate().csid);
	    		        if(null != new_coo) {
	    		        	convertAndFormat.toWGS84(new_coo.clone());
	    		        	catalogPoint.setCoordinates(new_coo);
	    		        	saveUpdatedPoint(index, catalogPoint);
	    		        }
	        		}
	        	}
	            return false;
	        }
	     });
	    // Same north update as the editor action, triggered when focus leaves the field.
	    editPointNorth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (!hasFocus) {
	    			String position_text = ((TextView)v).getText().toString();
	    			Integer index = (Integer)(v.getTag());
	    			CatalogPoint catalogPoint = getCatalogPoint(index);
	    			if(null != catalogPoint) {
	    			    ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
	    		        String[] coo_strings = convertAndFormat.coordinateToStrings(catalogPoint.getCoordinate());
	    		        coo_strings[0] = position_text;
	    		        Coordinate new_coo = convertAndFormat.stringsToCoordinate(coo_strings, catalogPoint.getCoordinate().csid);
	    		        if(null != new_coo) {
	    		        	convertAndFormat.toWGS84(new_coo.clone());
	    		        	catalogPoint.setCoordinates(new_coo);
	    		        	saveUpdatedPoint(index, catalogPoint);
	    		        }
	    			}
	            }
	        }
	    });
	    editPointNorth.setNextFocusDownId(R.id.editPointEast);
	    editPointNorth.setNextFocusRightId(R.id.editPointEast);

	    // Same as the north field but replaces slot 1 of the coordinate strings.
	    editPointEast.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
	        	if(actionId == EditorInfo.IME_ACTION_DONE ||
	        			actionId == EditorInfo.IME_ACTION_NEXT) {
	    			String position_text = view.getText().toString();
	        		Integer index = (Integer)(view.getTag());
	        		CatalogPoint catalogPoint = getCatalogPoint(index);
	        		if(null != catalogPoint) {
	    			    ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
	    		        String[] coo_strings = convertAndFormat.coordinateToStrings(catalogPoint.getCoordinate());
	    		        coo_strings[1] = position_text;
	    		        Coordinate new_coo = convertAndFormat.stringsToCoordinate(coo_strings, catalogPoint.getCoordinate().csid);
	    		        if(null != new_coo) {
	    		        	convertAndFormat.toWGS84(new_coo.clone());
	    		        	catalogPoint.setCoordinates(new_coo);
	    		        	saveUpdatedPoint(index, catalogPoint);
	    		        }
	        		}
	        	}
	            return false;
	        }
	     });
	    editPointEast.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (!hasFocus) {
	    			String position_text = ((TextView)v).getText().toString();
	    			Integer index = (Integer)(v.getTag());
	    			CatalogPoint catalogPoint = getCatalogPoint(index);
	    			if(null != catalogPoint) {
	    			    ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
	    		        String[] coo_strings = convertAndFormat.coordinateToStrings(catalogPoint.getCoordinate());
	    		        coo_strings[1] = position_text;
	    		        Coordinate new_coo = convertAndFormat.stringsToCoordinate(coo_strings, catalogPoint.getCoordinate().csid);
	    		        if(null != new_coo) {
	    		        	convertAndFormat.toWGS84(new_coo.clone());
	    		        	catalogPoint.setCoordinates(new_coo);
	    		        	saveUpdatedPoint(index, catalogPoint);
	    		        }
	    			}
	            }
	        }
	    });
	    editPointEast.setNextFocusDownId(R.id.editPointUp);
	    editPointEast.setNextFocusRightId(R.id.editPointUp);

	    // Same as the north field but replaces slot 2, the height.
	    editPointUp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
	        	if(actionId == EditorInfo.IME_ACTION_DONE ||
	        			actionId == EditorInfo.IME_ACTION_NEXT) {
	    			String position_text = view.getText().toString();
	        		Integer index = (Integer)(view.getTag());
	        		CatalogPoint catalogPoint = getCatalogPoint(index);
	        		if(null != catalogPoint) {
	    			    ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
	    		        String[] coo_strings = convertAndFormat.coordinateToStrings(catalogPoint.getCoordinate());
	    		        coo_strings[2] = position_text;
	    		        Coordinate new_coo = convertAndFormat.stringsToCoordinate(coo_strings, catalogPoint.getCoordinate().csid);
	    		        if(null != new_coo) {
	    		        	convertAndFormat.toWGS84(new_coo.clone());
	    		        	catalogPoint.setCoordinates(new_coo);
	    		        	saveUpdatedPoint(index, catalogPoint);
	    		        }
	        		}
	        	}
	            return false;
	        }
	     });
	    editPointUp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (!hasFocus) {
	    			String position_text = ((TextView)v).getText().toString();
	    			Integer index = (Integer)(v.getTag());
	    			CatalogPoint catalogPoint = getCatalogPoint(index);
	    			if(null != catalogPoint) {
	    			    ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
	    		        String[] coo_strings = convertAndFormat.coordinateToStrings(catalogPoint.getCoordinate());
	    		        coo_strings[2] = position_text;
	    		        Coordinate new_coo = convertAndFormat.stringsToCoordinate(coo_strings, catalogPoint.getCoordinate().csid);
	    		        if(null != new_coo) {
	    		        	convertAndFormat.toWGS84(new_coo.clone());
	    		        	catalogPoint.setCoordinates(new_coo);
	    		        	saveUpdatedPoint(index, catalogPoint);
	    		        }
	    			}
	            }
	        }
	    });
	    editPointUp.setNextFocusDownId(R.id.editPointCode);
	    editPointUp.setNextFocusRightId(R.id.editPointCode);
	    
	    // Stores the text through setCode and then saves the point at its position.
	    editPointCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
	        	if(actionId == EditorInfo.IME_ACTION_DONE ||
	        			actionId == EditorInfo.IME_ACTION_NEXT) {
        			String code = view.getText().toString();
        			Integer index = (Integer)(view.getTag());
        			CatalogPoint catalogPoint = getCatalogPoint(index);
        			if(null != catalogPoint) {
        				catalogPoint.setCode(code);
        				saveUpdatedPoint(index, catalogPoint);
        			}
	        	}
	            return false;
	        }
	     });
	    editPointCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (!hasFocus) {
	    			String code = ((TextView)v).getText().toString();
	    			Integer index = (Integer)(v.getTag());
	    			CatalogPoint catalogPoint = getCatalogPoint(index);
	    			if(null != catalogPoint) {
	    				catalogPoint.setCode(code);
	    				saveUpdatedPoint(index, catalogPoint);
	    			}
	            }
	        }
	    });
	    editPointCode.setNextFocusDownId(R.id.editPointDescription);
	    editPointCode.setNextFocusRightId(R.id.editPointDescription);

	    // After saving, compares the point's identifier with the most recently bound point's. On a
	    // match it appends a fresh point, so pressing done or next on that row's description grows
	    // the list by one.
	    editPointDescription.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
	        	if(actionId == EditorInfo.IME_ACTION_DONE ||
	        			actionId == EditorInfo.IME_ACTION_NEXT) {
	    			String description = view.getText().toString();
	        		Integer index = (Integer)(view.getTag());
	        		CatalogPoint catalogPoint = getCatalogPoint(index);
	    			if(null != catalogPoint) {
	    				catalogPoint.setDescription(description);
	    				saveUpdatedPoint(index, catalogPoint);
	    			}
	        		
	        		if(catalogPoint.identifier.equals(_lastPoint.identifier)) {
	        			OnLastPointEnded();
	        		}
	        	}
	            return false;
	        }
	     });
	    // The focus-loss path only saves the description; it never appends a point.
	    editPointDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (!hasFocus) {
	    			String description = ((TextView)v).getText().toString();
	    			Integer index = (Integer)(v.getTag());
	    			CatalogPoint catalogPoint = getCatalogPoint(index);
	    			if(null != catalogPoint) {
	    				catalogPoint.setDescription(description);
	    				saveUpdatedPoint(index, catalogPoint);
	    			}
	            }
	        }
	    });
	    editPointDescription.setNextFocusDownId(R.id.editPointName);
	    editPointDescription.setNextFocusRightId(R.id.editPointName);

	    return rowView;
	}
	
	/**
	 * Returns null when the map is absent or the position was never bound.
	 */
	public CatalogPoint getCatalogPoint(Integer index) {
		if(_indexes == null) {
			return null;
		}
		return _indexes.get (index);
	}

	/**
	 * An index outside 0..size-1 returns false and changes nothing. The listeners already changed
	 * the point object in place, so set writes the same object back at its position, and the flag
	 * marks the list as needing a save.
	 */
	public boolean saveUpdatedPoint(int index, CatalogPoint catalogPoint) {
		if(index>=0 && index<_items.size()) {
			_last_point_name = catalogPoint.name;
			_items.set(index, catalogPoint);
			_isPointsChanged = true;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reached from the description editor action when the last bound point is finished.
	 */
	public void OnLastPointEnded() {
		doAdd();
	}
	
	/**
	 * The new point gets the name generated from getLastPointName and a coordinate of 0, 0, 0 in
	 * the csid of the catalog's current coordinate system. It is appended with addToEnd, the list
	 * is redrawn through notifyDataSetChanged, and it counts as an unsaved change.
	 */
	public void doAdd() {
		// add point to end
		CatalogPoint catalogPoint = new CatalogPoint() ;
		String name = getLastPointName() ;
		catalogPoint.name = Catalogs.getInstance().generateNextPointName(name);
		Coordinate coo = new Coordinate();
		Coordinate wgs_coo = new Coordinate();
		coo.csid = Catalogs.getInstance().getCatalogConvertAndFormat().getCWS().csid;
		coo.setN(0.0);
		coo.setE(0.0);
		coo.setH(0.0);
		catalogPoint.setCoordinates(coo );
		addToEnd(catalogPoint) ;
		
		notifyDataSetChanged();

		_isPointsChanged = true;
	}
	
	public String getLastPointName() {
		return _last_point_name;
	}
	
	public boolean isPointsChanged() {
		return _isPointsChanged;
	}
	
	public void setIsPointsChanged(boolean isPointChanged){
		_isPointsChanged = isPointChanged;
	}
	
	/**
	 * The cast does not copy, so the singleton's _points ends up as the same list object as
	 * _items. The flag is cleared only after saveCatalogPoints returns.
	 */
	public void saveCatalogPoints() {
        List<CatalogPoint> catalog_points = convertToCatalogPointArrayList (_items);  
        Catalogs.getInstance()._points = catalog_points;
        Catalogs.getInstance().saveCatalogPoints();
        setIsPointsChanged(false);
    }

	/**
	 * Deletes through the Catalogs singleton by item name; the changed flag is set only when that
	 * reports success.
	 */
	@Override
	public boolean doDeleteItem(ListItem item) {
		boolean result = Catalogs.getInstance().deletePoint(item.getName());
		if(result) {
			setIsPointsChanged(true);
		}
		return result;
	}
	
	/**
	 * Always empty, so no point is treated as the current item.
	 */
	@Override
    public String getCurItemName() {
		return "";
	}
	
	@Override
	public void updateAfterDelete() {
		super.updateAfterDelete();
	}

	/**
	 * Fixed key strings returned to the base adapter for its sort setting and for save and
	 * restore.
	 */
	@Override
	public String getSortTypeKey () {
    	return "CatalogPoints";
	}
	
    @Override
    public String getSaveRestoreItemName() { return "CatalogPoint" ; }
    
	/**
	 * Distances are computed with the catalog's ConvertAndFormat, fetched from the singleton on
	 * each call.
	 */
	@Override
	public IDistanceCalculator getDistanceCalculator () {
		return getConvertAndFormat ();
	}
	
	public ConvertAndFormat getConvertAndFormat() {
		return Catalogs.getInstance().getCatalogConvertAndFormat();
	}
	
	/**
	 * An unchecked cast: no elements are checked or copied, so a non-CatalogPoint element fails
	 * only when it is read as a CatalogPoint.
	 */
	public List<CatalogPoint> convertToCatalogPointArrayList(List<?> item_list) {
		return (List<CatalogPoint>)item_list;
	}
}
