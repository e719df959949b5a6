/*
 * Lets the user pick a feature code from the codes held by JobDB and hands the choice back to the
 * calling activity as the "SelectedCode" result extra. onResume wires the sort spinner, the
 * list/grid toggle and the search box. setGridViewVisibility then shows one view, and updateTable
 * rebuilds that view's adapter from readPreviousCodes, sorted by the spinner position. A click
 * runs codeClicked: the None entry or a code without features finishes at once, while a code with
 * features first opens a panel of default values that the OK button confirms. The chosen code and
 * values live in static fields so callers can read them through getCode and getCodeValues after
 * the activity ends.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.maplist.SortItemComparator;
import com.eldenia.storage.Feature;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.storage.FeatureDomain;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class CodeValuesActivity extends JavadActivity {

	public enum ViewBy {
		LIST,
		GRID,
	}
	/**
	 * Static, so the list or grid choice stays the same for later openings of the activity in the
	 * same process.
	 */
	public static ViewBy _viewBy = ViewBy.LIST;
	public static boolean _isShowNumber = true;
	public int _sortBy;
	public ArrayList<FeatureCode> _codes;
	public ArrayList<String> _codenames;
	/**
	 * Static result fields: set by codeClicked and viewFeatures, and read through getCode and
	 * getCodeValues.
	 */
	public static String _code;
	public static ArrayList<FeatureCodeFeatureValue> _values;
	public CodeValuesAdapter _adapter;
	public GridAdapter _gridadapter;
	public boolean _edit_mode = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_code_values);

		// Cleared here because, being static, it would otherwise still hold the values of a
		// previous pick.
		_values = null;
	}

	/**
	 * Left empty; every path in this class that finishes the activity calls it just before
	 * finish().
	 */
	@Override
	public void closeActivity() {
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.code_values);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  	// Handle item selection
		if( item.getItemId() == R.id.action_delete) {
			// Flips the edit flag and rebuilds the current view from scratch so it is drawn again.
			_edit_mode = !_edit_mode;
			updateTable();
			return true;
		}
		if( item.getItemId() == R.id.action_list_grid) {
			listGridClicked();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows exactly one of the list and grid views to match _viewBy and rebuilds that view's
	 * adapter. It also sets the toggle button icon to the mode a press would switch to, so the
	 * grid icon shows while the list is visible.
	 */
	public void setGridViewVisibility() {
		View list = findViewById(R.id.listview);
		View grid = findViewById(R.id.gridview);
		list.setVisibility(_viewBy==ViewBy.LIST ? View.VISIBLE : View.GONE);
		grid.setVisibility(_viewBy==ViewBy.GRID ? View.VISIBLE : View.GONE);						
		updateTable();

		ImageButton but = (ImageButton)findViewById(R.id.buttonListGrid);
		but.setImageResource(_viewBy==ViewBy.LIST ? R.drawable.ic_grid_on_black_24dp : R.drawable.ic_format_list_numbers);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Spinner spin = (Spinner)findViewById(R.id.spinnerSort);
		// Read before the listener is attached so that setGridViewVisibility below builds the
		// first view with the spinner's current sort position.
		_sortBy = spin.getSelectedItemPosition();
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Spinner spin = (Spinner)findViewById(R.id.spinnerSort);
				// Every new sort choice rebuilds the visible view, which re-sorts the codes
				// through readPreviousCodes.
				_sortBy = spin.getSelectedItemPosition();
				updateTable();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});	
		
		ImageButton but = (ImageButton)findViewById(R.id.buttonListGrid);
		but.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listGridClicked();				
			}
		});
		
		// Builds the adapter that the search watcher added next will filter.
		setGridViewVisibility();
		updateFilterEditTextStatus();
		
		// Keeps the soft keyboard closed when the screen opens, even though the screen contains
		// the search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	}
	
	/**
	 * Called from every onResume, so each resume registers one more watcher on the same field. The
	 * watcher sends each text change to whichever adapter matches the current view mode.
	 */
	public void updateFilterEditTextStatus() {
		EditText editText = (EditText)findViewById(R.id.inputSearch);
		if( editText != null )
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
					if( _viewBy == ViewBy.LIST )
						_adapter.filter(cs);
					else
						_gridadapter.filter(cs);
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					
				}
			});		
	}
	
	/**
	 * Swaps between the two modes and redraws; since _viewBy is static, the new mode also applies
	 * the next time the activity opens.
	 */
	public void listGridClicked() {
			if( _viewBy == ViewBy.LIST ) 
				_viewBy = ViewBy.GRID;
			else if( _viewBy == ViewBy.GRID )
				_viewBy = ViewBy.LIST;
		setGridViewVisibility();
		
	}
	
	public void updateTable() {
        if( _viewBy == ViewBy.LIST )
        	updateList();
        else if( _viewBy == ViewBy.GRID )
        	updateGrid();	
	}
	
    public void updateList() {
		// Reloads and re-sorts the codes, then gives the adapter the sort mode matching the same
		// spinner position: 0 name, 1 type, 2 size, 3 time.
		readPreviousCodes(_sortBy);
		_adapter = new CodeValuesAdapter(this, convertToListItemArrayList(_codes));
		switch (_sortBy) {
		case 0:
			_adapter.setSort(SortItemComparator.Sort.Name_Down);
			break;
		case 1:
			_adapter.setSort(SortItemComparator.Sort.Type_Down);
			break;
		case 2:
			_adapter.setSort(SortItemComparator.Sort.Size_Down);
			break;
		case 3:
			_adapter.setSort(SortItemComparator.Sort.Time_Down);
			break;
		}

		ListView list = (ListView)findViewById(R.id.listview);
		list.setAdapter(_adapter);
		
		// The clicked position is passed unchanged to codeClicked, which looks it up in _adapter.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				codeClicked(arg2);
			}
		});
	}

    public void updateGrid() {
		// A new GridAdapter is made on each rebuild, so a filter applied to the previous one is
		// dropped and all codes show again.
		readPreviousCodes(_sortBy);

		GridView grid = (GridView)findViewById(R.id.gridview);
		grid.setAdapter(_gridadapter = new GridAdapter(this, ThemeUtils.isBlackTheme()));
		grid.setNumColumns(5);
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				codeClicked(pos);
			}
		});
    }
    
	/**
	 * Looks the position up in the adapter of the current view mode, so list and grid positions
	 * are resolved by their own adapters.
	 */
	public void codeClicked(int pos) {
		Object item = null;
		if( _viewBy == ViewBy.LIST)
			item = _adapter.getItem(pos);
		else
			item = _gridadapter.getItem(pos);
			
		FeatureCode code = null;
		// The "None" entry returns an empty code; anything else that is not a FeatureCode is only
		// logged, no result is set and the activity stays open.
		if( item instanceof FeatureCode) 
			code = (FeatureCode)item;
		else if( "".equals(item) ) {
			_code = "";
			_values = null;
			Intent intent = new Intent();
			intent.putExtra("SelectedCode",_code);  
			setResult(RESULT_OK, intent);
			closeActivity();
			finish();
			return;
		}
		else 
			Log.d("JMT", "CodeValueActivity: item = "+item);
		
		// For example, a code named Tree with two features keeps the activity open and shows two
		// value rows. A code with a null or empty feature list finishes with SelectedCode set to
		// its name.
		if( code != null ) {
			_code = code.name;

			if( code.features !=null && code.features.size() > 0 )
				viewFeatures(code);
			else {
				Intent intent = new Intent();
				intent.putExtra("SelectedCode",_code);  
				setResult(RESULT_OK, intent);
				closeActivity();
		        finish();
			}
		}
	}
	
	/**
	 * Builds one FeatureCodeFeatureValue per feature, in feature order, into the static _values
	 * list, plus a parallel list of feature names for the adapter. The OK button returns only the
	 * code name as an extra; the values are left in _values for getCodeValues.
	 */
	void viewFeatures(FeatureCode code) {
		findViewById(R.id.layoutFeatures).setVisibility(View.VISIBLE);
		
		Button buttonOK = (Button)findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("SelectedCode",_code);  
				setResult(RESULT_OK, intent);
				closeActivity();
		        finish();
			}
		});
		
		ListView listviewFeatures = (ListView)findViewById(R.id.listviewFeatures);
		_values = new ArrayList<FeatureCodeFeatureValue>();
		ArrayList<String> featurenames = new ArrayList<String>();
		for(Feature feat: code.features) {
			FeatureCodeFeatureValue val = new FeatureCodeFeatureValue();
			val.code = _code;
			val.feature = feat.name;
			// A feature without a domain or domain type is treated as a string, and a missing
			// default becomes an empty value.
			if( feat.type == null || feat.type.type ==null )
				val.type = FeatureDomain.DomainType.DOMAIN_STRING;
			else
				val.type = feat.type.type;
			
			if( feat.type == null || feat.type.defValue == null )
				val.value = "";
			else 
				val.value = feat.type.defValue;
			
			_values.add(val);
			
			featurenames.add(feat.name);
		}
		
		listviewFeatures.setAdapter(new FeatureValuesListViewAdapter(this,
				R.layout.list_code_enum_value_set,
				_values,
				featurenames));	
	}
	
	public void readPreviousCodes(final int sortBy) {
		FeatureCode codes0[] = JobDB.getInstance().getCodes().toArray(new FeatureCode[0]);
		// The comparator reads the _sortBy field at each comparison: 0 sorts by trimmed name
		// ignoring case, 1 by number, 2 by last usage date, 3 by last usage count, all ascending.
		// For example, " beta" and "Alpha" compare as beta against alpha, so Alpha comes first.
		// Any other value compares everything equal, and since Arrays.sort on objects is stable,
		// the stored order is kept.
		Comparator<FeatureCode> com = new Comparator<FeatureCode>() {

			@Override
			public int compare(FeatureCode lhs, FeatureCode rhs) {
				  int ret = 0;
				  if( _sortBy == 0 )
					  ret = lhs.name.trim().compareToIgnoreCase(rhs.name.trim());
				  else if( _sortBy == 1 )
					  ret = lhs.number - rhs.number;
				  else if( _sortBy == 2 )
					  ret = lhs.lastUsageDate.compareTo(rhs.lastUsageDate);
				  else if( _sortBy == 3 )
					  ret = lhs.lastUsageCount - rhs.lastUsageCount;

				  return ret;
			}
		};
		Arrays.sort(codes0,com);
		
		// _codenames keeps a translated none label at index 0, so code i of _codes sits at index
		// i+1. Codes whose trimmed name is empty are dropped from both lists.
		_codenames = new ArrayList<String>();
		_codenames.add(__("<none>"));
		_codes = new ArrayList<FeatureCode>();
		for(FeatureCode fc: codes0) {
			if( fc.name.trim().length()>0 ) {
				_codes.add(fc);
				_codenames.add(fc.name.trim());
			}
		}
	}

	public static String getCode() {
		return _code;
	}
	/**
	 * Returns null both when nothing was chosen and when the chosen code has no features;
	 * otherwise returns a new array over the same value objects.
	 */
	public static FeatureCodeFeatureValue[] getCodeValues() {
		if( _values == null || _values.size()==0 )
			return null;
		
		return _values.toArray(new FeatureCodeFeatureValue[0]);
	}
	
	/**
	 * Unchecked cast of the same list, not a copy; element types are only checked when an element
	 * is read as a ListItem.
	 */
	public ArrayList<ListItem> convertToListItemArrayList( ArrayList<?> sourceArrayList) {
		return (ArrayList<ListItem>)sourceArrayList;
	}
	
   /**
    * Feeds the grid a None cell at position 0, followed by the codes, or by the filtered items
    * once a filter has published. Every position after 0 maps to index position-1 of that list, so
    * 4 codes and no filter give 5 cells.
    */
   public class GridAdapter extends BaseAdapter {
       public boolean _isViewNumber = true;
       public Context mContext;
       public boolean mTheme;

       public GridAdapter(Context c, boolean theme) {
           mContext = c;
           mTheme = theme;
           _filter = new ListItemFilter();
           _filtered_items = null;
       }

       public int getCount() {
           return 1+ (_filtered_items!=null ? _filtered_items.size() : _codes.size());		// +1 for the None item
       }

       public Object getItem(int position) {
   		// Returning an empty String here lets codeClicked recognise "None" at position 0 and
   		// return an empty code.
   		if( position == 0 )
   			return "";
   		
           return (_filtered_items!=null ? _filtered_items.get(position-1) : _codes.get(position-1) );
       }

       public long getItemId(int position) {
           return position;
       }

       // create the view for each grid item
       @Override
		public View getView(int position, View convertView, ViewGroup parent) {
    	   // Position 0 gets the label None. A FeatureCode shows "number, name" when _isViewNumber
    	   // is set, so number 12 and name Tree give "12, Tree", while the image file is looked up
    	   // by the bare name.
    	   Object obj = getItem(position);
    	   String name = "";
    	   String orig_name = "";
    	   if( position == 0 || obj == null ) {
    		   name = __("None"); 
    	   } else {
        	   
        	   if( obj instanceof String) {
        		   name = (String)obj;
        		   orig_name = name;
        		   
        	   } else if( obj instanceof FeatureCode ) {
        		   FeatureCode code = (FeatureCode)obj;
        		   name = _isViewNumber ? code.number+", " : "";
        		   name += code.name;
        		   orig_name = code.name;
        	   }
    	   }
            // Each call inflates a fresh cell; convertView is not reused.
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View item_view = li.inflate(R.layout.code_value_grid_item,parent,false);

            TextView text = (TextView)item_view.findViewById(R.id.grid_item_text);
            text.setText(name);
            
            ImageView image = (ImageView)item_view.findViewById(R.id.grid_item_image);
            // A cell shows an image only when a PNG named after the code exists in the code images
            // folder; otherwise the layout's default image stays.
            File file = new File(FileFunctions.getCodeImagesFolder(), orig_name+".png"); 
            if( file.exists()) {
            	Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            	image.setImageBitmap(bitmap);
            }
            
            // isCurrentCode returns false for every position, so each label gets the dark red
            // shade: 92 on the black theme, 192 otherwise.
            if( !isCurrentCode(position) )
            	text.setTextColor(Color.rgb(isBlackTheme() ? 92 : 192, 0, 0));
            else
            	text.setTextColor(isBlackTheme() ? Color.rgb(255, 255, 255) : Color.rgb(0,0,0));

            return item_view;
        }
       public boolean isCurrentCode(int position) {
    	   return false;
		}

		public ListItemFilter _filter;
	    public ArrayList<ListItem> _filtered_items;
	    
        /**
         * Filtering is asynchronous: performFiltering runs off the UI thread, and publishResults
         * later swaps in the result on the UI thread.
         */
        public void filter(CharSequence text) {
            if (_filter!=null){
                _filter.filter(text);
            }
        }

	    public class ListItemFilter extends Filter {

	    	@Override
	    	public FilterResults performFiltering(CharSequence constraint) {
	    		String filterString = constraint.toString().toLowerCase();
	    		FilterResults results = new FilterResults();

	    		// Always filters the full code list, not the previous result, so both narrowing
	    		// and widening the text work.
	    		ArrayList<ListItem> items = convertToListItemArrayList(_codes);
	    		int count = items.size();
	    		ArrayList<ListItem> filtered = new ArrayList<ListItem>();

	    		ListItem oldItem;
	    		String filterableString ;

	    		for (int i = 0; i < count; i++) {
	    			oldItem = items.get(i);
	    			filterableString = oldItem.getName();
	    			String sizestr = FileTimeAndSizeConversion.formatSizeString(oldItem.getSize());
	    			String timestr = FileTimeAndSizeConversion.formatTimeString(oldItem.getTime());

	    			String codestr = oldItem.getCode();
	    			String constr = oldItem.getStatus();

	    			if(null != filterableString && filterableString.toLowerCase(Locale.getDefault()).contains(filterString)) {
	    				filtered.add(oldItem);
	    				continue;
	    			}

	    			if(null != sizestr && sizestr.toLowerCase(Locale.getDefault()).contains(filterString)) {
	    				filtered.add(oldItem);
	    				continue;
	    			}

	    			if(null != timestr && timestr.toLowerCase(Locale.getDefault()).contains(filterString)) {
	    				filtered.add(oldItem);
	    				continue;
	    			}

	    			if(null != codestr && codestr.toLowerCase(Locale.getDefault()).contains(filterString)) {
	    				filtered.add(oldItem);
	    				continue;
	    			}

	    			if(null != constr && constr.toLowerCase(Locale.getDefault()).contains(filterString)) {
	    				filtered.add(oldItem);
	    			}
	    		}
	    		setCurrentItemAtTop(filtered);
	    		
	    		results.values = filtered;
	    		results.count = filtered.size();

	    		return results;
	    	}

	    	@Override
	    	public void publishResults(CharSequence contraint, FilterResults results) {
	    		// From here on, getCount and getItem use the filtered list instead of _codes.
	    		_filtered_items = (ArrayList<ListItem>) results.values;
	    		notifyDataSetChanged();
	    	}

	    	/**
	    	 * Moves the first item whose name equals getCurItemName to index 0; since that name is
	    	 * empty here, the method returns before the loop.
	    	 */
	    	public void setCurrentItemAtTop( ArrayList<ListItem> list ) {
	    		if( list == null || list.size() <= 1 )
	    			return;
	    		
	    		String curitem = getCurItemName();
	    		if( curitem == null || curitem.length()==0 )
	    			return;

	    		for(int i=0; i<list.size(); i++ ) {
	    			ListItem item = list.get(i);
	    			if( !curitem.equals(item.getName()) )
	    				continue;
	    			// Removing and then inserting at 0 keeps the order of the other items.
	    			list.remove(i);
	    			list.add(0, item);
	    			break;
	    		}

	    	}

			public String getCurItemName() {
				return "";
			}
	    	
	    }

   }

}
