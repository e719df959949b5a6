/*
 * Base for the catalog expandable list adapters: it keeps the catalog names used as groups and a
 * points-changed flag, and it runs selection commands over the point list held by the Catalogs
 * singleton. Subclasses supply catalog names, saving and the selected catalog, and each selection
 * change ends in notifyDataSetChanged so the rows are redrawn.
 */
package com.eldenia.catalog;

import android.widget.BaseExpandableListAdapter;

import java.util.List;

public abstract class CatalogExpandableListAdapterBase extends BaseExpandableListAdapter
{		

	/**
	 * Catalog names, one per group; null or empty means there are no groups.
	 */
	public List<String> _listDataHeader; 
	
	/**
	 * Set through setIsPointsChanged, which the subclass calls when a point is added or replaced,
	 * and read through isPointsChanged.
	 */
	public boolean _isPointsChanged = false;

	abstract public String getCatalogName(int groupPosition);		
	abstract public void setCatalogNames(List<String> names);
	
	abstract public void saveCatalogPoints();	
	
	abstract public String getSelectedCatalogName();
	
	abstract public void pointAdded();
	
	
	public boolean isPointsChanged()
	{
		return _isPointsChanged;
	}
	
	public void setIsPointsChanged(boolean ischanged)
	{
		_isPointsChanged = ischanged;
	}

	public CatalogExpandableListAdapterBase(List<String> listDataHeader) 
	{
        this._listDataHeader = listDataHeader;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and hasStableIds returns false, so ids are not tied to items
		// across list changes.
		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getCatalogName(groupPosition);
	}

	@Override
	public int getGroupCount() {
		if(_listDataHeader == null || _listDataHeader.size() == 0) return 0;
		return _listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) 
	{
	
		Catalogs catalogs = Catalogs.getInstance();	
		List<CatalogPoint> points = catalogs.getCatalogPoints();
		
		// Returns null for any index outside the list from Catalogs.getCatalogPoints(); the group
		// position plays no part.
		if(childPosititon < 0 ||childPosititon >= points.size()){
        	return null;
    	} 
		else{
     	    return points.get(childPosititon);       
    	}
	}
	
	public void selectMode()
	{
		Catalogs catalogs = Catalogs.getInstance();
		boolean select_mode = catalogs._isInSelectMode ;
		
		// Toggles the shared select-mode flag; subclasses show or hide the row checkboxes from it
		// on the next redraw.
		catalogs._isInSelectMode = !select_mode;
		
		notifyDataSetChanged();		
	}
	
	public void selectAll()
	{
		Catalogs catalogs = Catalogs.getInstance();
		List<CatalogPoint> points =  catalogs.getCatalogPoints();		
		
		for(CatalogPoint point : points)
		{			
			point.setSelected(true);						
		}

		notifyDataSetChanged();				
	}
	
	public void clearSelection()
	{		
		Catalogs catalogs = Catalogs.getInstance();
		List<CatalogPoint> points =  catalogs.getCatalogPoints();		
		
		for(CatalogPoint point : points)
		{			
			point.setSelected(false);						
		}								
		
		notifyDataSetChanged();
	}
	
	public void invertSelection()
	{
		Catalogs catalogs = Catalogs.getInstance();
		List<CatalogPoint> points =  catalogs.getCatalogPoints();		
		
		for(CatalogPoint point : points)
		{			
			// Flips each point's flag, so 3 of 10 selected becomes 7 of 10.
			point.setSelected(!point.isSelected());						
		}

		notifyDataSetChanged();			
	}
}
