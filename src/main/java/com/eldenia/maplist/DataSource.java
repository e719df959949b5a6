/*
 * Backs a list view with ListItems, holding a full list and an optional filtered subset; whenever
 * the subset is non-null, the view counts, shows and selects from it. Sorting uses a
 * SortItemComparator whose sort type is stored per list in Sort.ini in the settings folder, and
 * after every sort or filter the item named by getCurItemName is moved to the front. Text
 * filtering runs through the inner Filter, whose published results replace the subset. Deletion
 * calls the subclass's doDeleteItem, strips the item from both lists and the adapter, then calls
 * the updateAfterDelete hook.
 */
package com.eldenia.maplist;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.maplist.SortItemComparator.Sort;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.communication.UtilsEpoch;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class DataSource extends ArrayAdapter<ListItem> implements View.OnClickListener
{
	
	/**
	 * Created in the constructor; filter() does nothing while this is null.
	 */
	public ListItemFilter _filter=null; 
	public List<ListItem> _items;
	/**
	 * Null means no filter is active, in which case getItems falls back to _items.
	 */
	public ArrayList<ListItem> _filtered_items=null;
	
	public boolean _isCheckMarks=false;
	public Sort _sort_type=Sort.Name_Up;
	

	/**
	 * Defaults to null; subclasses that hold map geometry may return their complex items.
	 */
	public List<ComplexMapItem> getComplexMapItems(){return null;}

	//	 Constructor
	public DataSource(Context context, int textViewResourceId, List<ListItem> items)
	{
		// A null list is replaced by an empty list only for the ArrayAdapter superclass; _items
		// below still receives the argument as given.
		super(context, textViewResourceId, items!=null?items:new ArrayList<ListItem>());
		// The persisted sort type must be read before getSortItemComparator, which builds its
		// comparator from _sort_type.
		_sort_type=getCurrentSortType();
		try {
			SortItemComparator comparator=getSortItemComparator();
			if(comparator!=null) {
				Collections.sort(items,comparator);
			}
		}
		catch (Exception e){ e.printStackTrace();}
		
		setCurrentItemAtTop(items);
		_items=items;
		try {_filter=new ListItemFilter();				}catch (Exception e){
			e.printStackTrace();			}

	}
	
	/**
	 * Moves only the first item whose name equals the current item name to index 0 and keeps the
	 * others in order. For example, [A, B, C] with current name "C" becomes [C, A, B]. Lists with
	 * fewer than two items are left alone.
	 */
	public void setCurrentItemAtTop(List<ListItem> items) {
		if(items==null || items.size()<2) return;
		String cur_name=getCurItemName();
		if(cur_name==null || cur_name.length()==0) return; // no selection to move to top of list.
		for(int i=0;i<items.size();i++){
			ListItem item=items.get(i);
			if(cur_name.equals(item.getName())){
				items.remove(i);
				items.add(0, item);
				break;
			}
		}
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// A missing or non-list items entry restores as an empty list; a missing filtered entry
		// restores as null (no filter active).
		Serializable o = savedInstanceState.getSerializable("Items_"+getSaveRestoreItemName());
        if(o instanceof ArrayList) 	_items = (ArrayList<ListItem>) o;
        else 						_items=new ArrayList<ListItem>();
        
        o = savedInstanceState.getSerializable("FilteredItems_"+getSaveRestoreItemName());
        if(o instanceof ArrayList) 	_filtered_items = (ArrayList<ListItem>) o;
        else 						_filtered_items=null;
	}

	public void onSaveInstanceState(Bundle outState) {
		// Clearing first removes every other entry already in outState, not just the ones written
		// here.
		outState.clear();
		// Only ArrayLists with fewer than 1000 entries are saved; a larger list is skipped and
		// comes back as an empty list on restore.
		if(_items!=null && _items instanceof ArrayList && _items.size()<1000)
			outState.putSerializable("Items_"+getSaveRestoreItemName(), (ArrayList<ListItem>) _items);
		if(_filtered_items!=null && _filtered_items instanceof ArrayList && _filtered_items.size()<1000)
			outState.putSerializable("FilteredItems_"+getSaveRestoreItemName(), _filtered_items);
	}
	
	  public List<ListItem> getAllItems()
	  {
		  return _items;
	  }

	/**
	 * The filtered subset takes precedence, so counts, positions and selection all refer to what
	 * is currently shown.
	 */
	public List<ListItem> getItems()
	{
		if(_filtered_items!=null)	return _filtered_items;
		else 						return _items;
	}
	
	public void setItems(List<ListItem> items)
	{
		_items=items!=null? items: new ArrayList<ListItem>();
		_filtered_items=null;
	}
	
	public int getCount()
	{
		List<ListItem> items=getItems();
		return items==null?0: items.size();
	}

	
	public long getItemId(int position) { return position;}

	
	public ListItem getItem(int position)
	{
		List<ListItem> items=getItems();
		// A position outside the shown list, including -1, yields null instead of throwing.
		return position < 0 || position >= items.size() ? null : items.get(position);
	}
	
	public void filter(CharSequence constraint)
	{
		// Android's Filter runs performFiltering on a worker thread and delivers publishResults on
		// the UI thread, so the shown list changes later, not on return.
		if(_filter!=null) _filter.filter(constraint);
	}

	public class ListItemFilter extends Filter 
	{
		
		@Override
        public FilterResults performFiltering(CharSequence constraint) 
		{
            // The no-argument toLowerCase uses the default locale, matching the per-field
            // lowercasing below.
            String filterString = constraint.toString().toLowerCase();
            
            FilterResults results = new FilterResults();
            final List<ListItem> list = _items;
        
            final ArrayList<ListItem> nlist = new ArrayList<ListItem>();
        
            // Each item is checked against its name, formatted size, formatted time, code and
            // comment, in that order. The first field containing the text adds the item once and
            // skips the rest. An empty constraint matches any item with at least one non-null
            // field.
            for (ListItem item : list) 
            {
                    String Type = item.getName();
                    String ElevString = FileTimeAndSizeConversion.formatSizeString(item.getSize());
                    String DateString = FileTimeAndSizeConversion.formatTimeString(item.getTime());
                    String IDString=item.getCode(); 
                    String Antenna=item.getComment();
                    
                    if(Type!=null && Type.toLowerCase(Locale.getDefault()).contains(filterString)){
                    	nlist.add(item);
                    	continue;
                    }
                    if(ElevString!=null && ElevString.toLowerCase(Locale.getDefault()).contains(filterString)){
                    	nlist.add(item);
                    	continue;
                    }
                    if(DateString!=null && DateString.toLowerCase(Locale.getDefault()).contains(filterString)){
                    	nlist.add(item);
                    	continue;
                    }
                    if(IDString!=null && IDString.toLowerCase(Locale.getDefault()).contains(filterString)){
                    	nlist.add(item);
                    	continue;
                    }
                    if(Antenna!=null && Antenna.toLowerCase(Locale.getDefault()).contains(filterString)){
                    	nlist.add(item);
                    	continue;
                    }
             }
            
            // The current item is moved to the front of the result, as in the unfiltered list.
            setCurrentItemAtTop(nlist);
            results.values = nlist;
            results.count = nlist.size();
            return results;
		}

		@SuppressWarnings("unchecked")
		@Override
        public void publishResults(CharSequence constraint, FilterResults results) 
		{
			// Null result values clear the filter, so the full list is shown again.
			_filtered_items=results.values != null ? (ArrayList<ListItem>) results.values:null;
			notifyDataSetChanged();
		}

	}

	public void setSort(Sort new_type)
	{
		if(new_type==null) return;
		// The new type is saved even when no comparator can be built, so it applies the next time
		// a comparator is available.
		_sort_type=new_type;
		saveCurrentSortType();
		SortItemComparator comparator=getSortItemComparator();
		// A distance sort with no current position or no distance calculator yields no comparator,
		// and the lists keep their present order.
		if(comparator==null) return;
		Collections.sort(_items,comparator);
		if(_filtered_items!=null) Collections.sort(_filtered_items,comparator);
		// Sorting moves the current item away from the front, so it is moved back in each list
		// after the sort.
		setCurrentItemAtTop((ArrayList<ListItem>) _items);
		if(_filtered_items!=null)	setCurrentItemAtTop(_filtered_items);
		notifyDataSetChanged();
	}
	
	public Sort getSortType(){ return _sort_type;}

	public abstract String  getSortTypeKey();
	
	public void saveCurrentSortType()
	{
		String sort_key_name=SortItemComparator.sortTypeToString(_sort_type);
		String section= getSortTypeKey();
		// Lists with no key do not persist a sort type.
		if(section==null) return;
		File f=getSortTypeFile();
		IniFile sort_file=new IniFile();
		// The file is read before the value is set, so entries stored under other lists' keys
		// survive the rewrite.
		sort_file.readTextFile(f);
		sort_file.setValue("Sort", section, sort_key_name);
		sort_file.saveIniFile(f, sort_file.getString());
	}
	

	public Sort getCurrentSortType()
	{
		String section= getSortTypeKey();
		// Without a key, or when the file has no entry for this list, the default is ascending by
		// name.
		if(section==null) return Sort.Name_Up;
		File f=getSortTypeFile();
		IniFile sort_file=new IniFile();
		sort_file.readTextFile(f);
		return SortItemComparator.stringToSortType(sort_file.extractIniValue("Sort", section, "Name_Up"));
	}

	public File getSortTypeFile()
	{
		File dir=FileFunctions.getSettingsFolder();
		return new File(dir,"Sort"+".ini");
	}

	public abstract boolean doDeleteItem(ListItem item);
	
	public List<ListItem> getSelectedItems()
	{
		List<ListItem> items=getItems();
		// A null or empty list is returned as the same reference, not as a new list.
		if(items==null || items.size()==0) return items;
		// The first pass counts the selected items to size the result, and the second pass
		// collects them. For example, 5 items with 2 selected gives a list of capacity 2 holding
		// those two.
		int count=0;
		for (int i=0;i<items.size();i++)
		{
			ListItem item=items.get(i);
			if(item!=null && item.isSelected()) count++;
		}
		ArrayList<ListItem> selected=new ArrayList<ListItem>(count); 
		if(count==0) return selected;
		for (int i=0;i<items.size();i++)
		{
			ListItem item=items.get(i);
			if(item!=null && item.isSelected()) selected.add(item);
		}
		return selected;
	}

	public abstract String getSaveRestoreItemName();
	
	/**
	 * Returning null or an empty name disables the move-to-top behaviour.
	 */
	public abstract  String getCurItemName(); // used to move the current item to the top of the list.

	public abstract IDistanceCalculator getDistanceCalculator();

	public void addToEnd(ListItem point)
	{
		if(_items!=null)			_items.add(point);
		// While a filter is active, the new item also appears in the shown subset whether or not
		// it matches the filter text.
		if(_filtered_items!=null)	_filtered_items.add(point);
		notifyDataSetChanged();
	}
	
	public boolean deleteItems(List<ListItem> items)
	{
		boolean isok=true;
		// The passed list may be _items or the filtered subset, which deleteItemInternal shrinks.
		// When the size drops, i is stepped back so the element that moved into slot i is not
		// skipped. Once any deletion fails, the result stays false.
		for(int i=0;i<items.size();i++){
			if(i<items.size()){
				ListItem item=items.get(i);
				int count=items.size();
				if(!deleteItemInternal(item) || !isok)	isok=false;
				else isok=true;
				if(items.size()<count)	i--;
			}
		}
		// The hook and the change notification run once for the whole batch, not once per item.
		updateAfterDelete();
		notifyDataSetChanged();
		return isok;
	}
	
	public boolean deleteItem(ListItem item) 	
	{
		boolean isok= deleteItemInternal(item);
		updateAfterDelete();
		notifyDataSetChanged();
		return isok;
	}
	
	/**
	 * The item is removed from both lists and from the adapter whatever doDeleteItem returns; only
	 * the returned flag reflects failure.
	 */
	public boolean deleteItemInternal(ListItem item) 	
	{
		boolean isok= doDeleteItem(item);
		removeItemInArray(_items,item); //remove from complete list.
		removeItemInArray(_filtered_items,item);
		remove(item);
		return isok;
	}
	
	/**
	 * Every matching entry is removed, and stepping i back rechecks the element that shifted into
	 * the freed slot. For example, removing A from [A, B, A] leaves [B] and returns true.
	 */
	public boolean removeItemInArray(List<ListItem>  items, ListItem  item)
	{
		if(items==null) return true;
		boolean found=false;
		for(int i=0;i<items.size();i++){
			ListItem mainitem=items.get(i);
			// Matching is by name, or identity for unnamed items; a null list counts as success.
			if(mainitem!=null && (mainitem==item || (mainitem.getName()!=null && mainitem.getName().equals(item.getName())))){
				items.remove(i);
				i--;
				found=true;
			}
		}
		return found;
	}
	
	public boolean  isCheckMark() { return _isCheckMarks; }
	
	public void setCheckMark(boolean selected) { _isCheckMarks=selected; }
	
	/**
	 * Only flags on the shown items change, and no change notification is sent here.
	 */
	public void setSelectAll()
	{
		List<ListItem> items=getItems();;
		if(items==null || items.size() <=0) return;
		for(int i=0;i<items.size();i++)
		{
			ListItem item=items.get(i);
			if (item!=null) item.setSelected(true);
		}
		
	}
	public void setSelectNone()
	{
		List<ListItem> items=getItems();;
		if(items==null || items.size() <=0) return;
		for(int i=0;i<items.size();i++)
		{
			ListItem item=items.get(i);
			if (item!=null) item.setSelected(false);
		}
	}
	public void setSelectInverse()
	{
		List<ListItem> items=getItems();;
		if(items==null || items.size() <=0) return;
		for(int i=0;i<items.size();i++)
		{
			ListItem item=items.get(i);
			if (item!=null) item.setSelected(!item.isSelected());
		}
	}

	public void onClick(View v)
	{
		 // The clicked view must be a CheckBox whose tag is its ListItem. The flag is toggled,
		 // then the box is set from the flag so the two agree.
		 CheckBox box = (CheckBox) v;
		 ListItem item = (ListItem)v.getTag();
		 item.setSelected(!item.isSelected());
		 box.setChecked(item.isSelected());
	}
	
	/**
	 * Empty hook called after single or batch deletion, before the change notification.
	 */
	public void updateAfterDelete(){
		
	}
	
	public SortItemComparator getSortItemComparator() {
		SortItemComparator comparator=new SortItemComparator(_sort_type);
		// Distance sorts need the current position and a calculator; if either is missing the
		// method returns null, which setSort and the constructor treat as "keep the order".
		if(_sort_type==Sort.Distance_Down || _sort_type==Sort.Distance_Up)
		{
			
			Coordinate  current_position=getCurrentPosition();
			IDistanceCalculator calc= getDistanceCalculator();
			if(current_position==null || calc==null) return null;
			comparator.setDistanceTo(current_position,calc);
		}
		return comparator;
	}

	public Coordinate getCurrentPosition() {
		
		CommunicationInterface communication=UtilsCommunication.getCommunication();
		UtilsEpoch current_gps=communication!=null?communication.getCurrentEpoch():null;
		Coordinate  current_position=null;
		if(current_gps!=null )
		{
			// Latitude and longitude are preferred, with height 0. Northing, easting and height
			// under the "LOCAL" system are used only when there is no geographic coordinate. With
			// no connection or no epoch the result is null.
			if(current_gps.hasCoordinate)		current_position= Coordinate.WGS84Coordinate(current_gps.latitude, current_gps.longitude, 0);
			else if(current_gps.hasNEH)			current_position= new Coordinate(new CSGUID("LOCAL"),current_gps.n,current_gps.e,current_gps.h);
		}
		return current_position;
	}
	
	public double getDistanceToCurrentPosition(Coordinate  point)
	{
		Coordinate  current_position=getCurrentPosition();
		IDistanceCalculator calc=getDistanceCalculator();
		// Missing calculator, point or current position gives NaN rather than an exception.
		if(calc==null || point==null || current_position==null) return Double.NaN;
		return calc.computeDistance(point, current_position);
	}
	
}
