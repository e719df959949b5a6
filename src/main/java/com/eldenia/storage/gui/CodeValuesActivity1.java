package com.eldenia.storage.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.storage.Feature;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.storage.FeatureDomain;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CodeValuesActivity1 extends JavadActivity
{
	/**
	 * Cleared in onCreate and refilled in codeClicked with one entry per feature of the selected
	 * code; static, so it can be read without a reference to this instance.
	 */
	public static ArrayList<FeatureCodeFeatureValue> _values;
	public ArrayList<FeatureCode> _codes;
	public ArrayList<String> _codenames;
	public static String _code;
	public ArrayAdapter<String> _adapter;
	
	public enum ViewBy
	{
		LIST, GRID
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_code_values);
		
		// Clears any feature values left from an earlier selection, since the field is static and
		// outlives the activity instance.
		CodeValuesActivity1._values = null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.code_values);
	}

	/**
	 * Toggled by the delete menu action; in list mode it swaps in the editable row adapter.
	 */
	public boolean _edit_mode=false;
	/**
	 * Spinner position that picks the sort: 0 by trimmed name ignoring case, 1 by last usage date,
	 * 2 by usage count; any other value keeps the order JobDB returns, because the sort is stable
	 * and the comparator returns 0.
	 */
	public int _sortBy;	
	@Override
	public boolean onOptionsItemSelected(MenuItem Item)
	{
		final int id=Item.getItemId();
		if (id==R.id.action_delete)
		{
			// The delete action only toggles edit mode and rebuilds the table; in grid mode
			// updateGrid does not read _edit_mode, so the toggle has no visible effect there.
			_edit_mode = !_edit_mode;
			updateTable();
			return true;
		}
		else
		if (id==R.id.action_list_grid)
		{
			listGridClicked();
			return true;
		}
		return super.onOptionsItemSelected(Item);
	}
	
	/**
	 * Static, so the chosen list or grid mode carries over to later instances of this activity
	 * within the same process.
	 */
	public static ViewBy _viewBy=ViewBy.LIST;
	public static boolean _isShowNumber=true;

	/**
	 * Shows only the view that matches _viewBy, fills it through updateTable, and sets the toggle
	 * button icon to match.
	 */
	public void setGridViewVisibility() 
	{
		View tv1= findViewById(R.id.gridview);
		View tv2= findViewById(R.id.listview);
		
		tv2.setVisibility(_viewBy==ViewBy.LIST?View.VISIBLE:View.GONE);
		tv1.setVisibility(_viewBy==ViewBy.GRID?View.VISIBLE:View.GONE);
		
		updateTable();
		
		ImageButton tbs= (ImageButton) findViewById(R.id.buttonListGrid);
		tbs.setImageResource(_viewBy==ViewBy.LIST?
				R.drawable.ic_format_list_numbers:R.drawable.ic_grid_on_black_24dp);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		Spinner sp=(Spinner)findViewById(R.id.spinnerSort);
		// Reads the spinner before the listener is attached, so the first table build below
		// already uses the current sort choice.
		_sortBy=sp.getSelectedItemPosition();
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				Spinner sp=(Spinner)findViewById(R.id.spinnerSort);
				_sortBy=sp.getSelectedItemPosition();
				updateTable();
			}
			@Override
			public void onNothingSelected(AdapterView<?> a1) 
			{
			}
		});
		
		ImageButton tbs= (ImageButton) findViewById(R.id.buttonListGrid);
		tbs.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				listGridClicked();
			}			
		});
		
		// This call builds the first table, so the lists exist before any click handler can run.
		setGridViewVisibility();
		
		updateFilterEditTextStatus();
	}
	
	public void updateFilterEditTextStatus()
	{
		EditText sp=(EditText)findViewById(R.id.inputSearch);
		if ( sp!=null )
			sp.addTextChangedListener(new TextWatcher() 
			{
	           public void afterTextChanged(Editable s) 
	           {
	           }
	 
	           public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	           {
	           }
	 
	           public void onTextChanged(CharSequence s, int start, int before, int count) 
	           {
	           }
	        });
	}
	
	public void listGridClicked() 
	{
		// Switches between the two modes; setGridViewVisibility then shows the other view and
		// refills it.
		if ( _viewBy==ViewBy.LIST )
		{
			_viewBy=ViewBy.GRID;
		}
		else
		if ( _viewBy==ViewBy.GRID )
		{
			_viewBy=ViewBy.LIST;
		}
		setGridViewVisibility();
	}

	public void updateTable()
	{
		if ( _viewBy==ViewBy.LIST )
			updateList();
		else
		if ( _viewBy==ViewBy.GRID )
			updateGrid();
	}
	
	public void updateList()
	{
		// Reloads from JobDB on every refresh, so the new sort order and any deletions show up.
		readPreviousCodes(_sortBy);
		ListView lv=(ListView)findViewById(R.id.listview);
		int rowResourceID=R.layout.descriptions_row; 
		if ( _edit_mode )
			rowResourceID=R.layout.descriptions_edit_row;
		// Edit mode always uses the edit row layout through DescriptionsListViewAdapter, so
		// rowResourceID only takes effect in the plain ArrayAdapter branch.
		if ( _edit_mode )
			lv.setAdapter(_adapter=new DescriptionsListViewAdapter(this,R.layout.descriptions_edit_row,_codenames));
		else
			lv.setAdapter(_adapter=new ArrayAdapter<String>(this,rowResourceID,_codenames));

		lv.setOnItemClickListener(new OnItemClickListener() 
	    {  
	    	@Override
	    	public void onItemClick(AdapterView<?> a, View v, int position, long id) 
	    	{  
	    		codeClicked(position);
		    }  
		  }); 
		
	}
	
	public void updateGrid()
	{
		readPreviousCodes(_sortBy);
		GridView gridview=(GridView)findViewById(R.id.gridview);
		// GridAdapter reads _codes directly, so readPreviousCodes must run before this adapter is
		// bound.
		gridview.setAdapter(new GridAdapter(this,ThemeUtils.isBlackTheme()));
		
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				codeClicked(position);
			}
		});
	}
	
	// Position 0 is the "<none>" entry; the codes start at position 1.
	public void codeClicked(int position)
	{
		// Drops clicks that fall outside the lists; for example, with 3 codes, position 4 gives 3
		// >= 3 and returns, while position 0 passes because -1 < 3.
		if ( _codes==null ||position<0 || position-1>=_codes.size() )
			return;
		// Position 0 maps to no code, so _code becomes "" and the else branch returns that at
		// once.
		FeatureCode code= position>0?(_codes).get(position-1):null;
		_code=code!=null?code.name:"";
		// Only a code with at least one feature opens the feature panel; the result is then sent
		// only when OK is pressed.
		boolean isCode=code!=null && code.features!=null && code.features.size()>0;
		if ( isCode )
		{
			findViewById(R.id.layoutFeatures).setVisibility(View.VISIBLE);
			findViewById(R.id.buttonOK).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.putExtra("SelectedCode", _code);
						setResult(RESULT_OK,intent);
							closeActivity();
							finish();
					}});
			
			ListView lvs=(ListView)findViewById(R.id.listviewFeatures);
				
			// For each feature, the type defaults to DOMAIN_STRING unless the feature's domain
			// gives one, and the value starts as the domain's defValue, or "" when the domain or
			// its default is null.
			_values=new ArrayList<FeatureCodeFeatureValue>();
			ArrayList<String> featureNames=new ArrayList<String>();
				for ( Feature fe:code.features )
				{
					FeatureCodeFeatureValue value=new FeatureCodeFeatureValue();
					value.code=_code;
					value.feature=fe.name;
					value.type=FeatureDomain.DomainType.DOMAIN_STRING;
					if ( fe.type!=null )
						if ( fe.type.type!=null )
							value.type=fe.type.type;
					value.value=fe!=null?(fe.type!=null?(fe.type.defValue!=null? 
							fe.type.defValue:"") : ""):"";
					_values.add(value);
					featureNames.add(fe.name);
				}
				lvs.setAdapter(new FeatureValuesListViewAdapter(this,
						R.layout.list_code_enum_value_set,_values,featureNames));
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("SelectedCode", _code);
			setResult(RESULT_OK,intent);
				closeActivity();
				finish();
		}
	}
	
	public void readPreviousCodes(int sortBy) 
	{
		List<FeatureCode> codes1 = JobDB.getInstance().getCodes();
		FeatureCode[] codes=codes1.toArray(new FeatureCode[0]);
		// The comparator reads the field _sortBy, not the sortBy argument, and every case sorts
		// ascending; for example, with sort 2, counts 5 and 3 give 5 - 3 = 2, so the code used 3
		// times comes first.
		Arrays.sort(codes,new Comparator<FeatureCode>(){
			@Override
			public int compare(FeatureCode lhs, FeatureCode rhs) 
			{
				int res = 0;
				if ( _sortBy==0 )
					res = lhs.name.trim().compareToIgnoreCase(rhs.name.trim());
				else if ( _sortBy==1 )
					res=lhs.lastUsageDate.compareTo(rhs.lastUsageDate);
				else if ( _sortBy==2 )
					res = lhs.lastUsageCount - rhs.lastUsageCount;
				return res;
			}
		});
		
		// Blank names are skipped in both lists at once, which keeps the offset of one between
		// _codenames and _codes.
		_codenames = new ArrayList<String>();
		_codenames.add(__("<none>"));
		_codes = new ArrayList<FeatureCode>();
		for(FeatureCode tp:codes)
		{
			if ( tp.name.trim().length()>0 )
			{
				_codes.add(tp);
				_codenames.add(tp.name.trim());
			}
		}
	}

	
	public void removeDescriptionOnClickHandler(View v)
	{
		String itemName = (String)v.getTag();
		if ( _adapter!=null )
		{
			int pos=_adapter.getPosition(itemName);
			if ( pos>0 )
			{
				FeatureCode code = _codes.get(pos-1);
				JobDB.getInstance().deleteCode(code);
				_codes.remove(pos-1);
				_codenames.remove(pos);
				_adapter.remove(itemName);
			}
		}
	}

	@Override
	public void closeActivity()
	{
	}

	/**
	 * Has one cell more than there are codes: cell 0 is the "None" entry and cell n shows
	 * _codes[n-1].
	 */
	public class GridAdapter extends BaseAdapter
	{
	    public Context mContext;
	    public boolean mTheme;

	    public GridAdapter(Context c,boolean theme)
	    {
	        mContext=c;
	        mTheme=theme;
	    }
	    
	    @Override
	    public int getCount()
	    {
	    	return _codes.size() + 1;
	    }

	    public Object getItem(int position) {
	        // Gives "" for the "None" cell and the FeatureCode object for every other cell.
	        return position == 0 ? "" : _codes.get(position - 1);
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Always false, so every cell takes the red text colour set in getView.
	     */
	    public boolean isCurrentCode(int position)
	    {
	    	return false;
	    }

	    
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	final String cell=position==0?__("None"):
	    		(position-1>=0 && position-1<_codes.size()?_codes.get(position-1).name:"");
	    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        final View gridView = inflater.inflate(R.layout.code_value_grid_item, parent, false);
	        TextView textView = (TextView) gridView.findViewById(R.id.grid_item_text);
	        textView.setText(cell);

	    	if ( !isCurrentCode(position) )
	    		textView.setTextColor(Color.rgb(isBlackTheme()?92:192,0,0));
	    	else
	    		textView.setTextColor(isBlackTheme()?Color.rgb(255,255,255):Color.rgb(0,0,0));
	        
	        return gridView;
	    }

	}
	
}
