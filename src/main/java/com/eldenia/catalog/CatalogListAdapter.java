/*
 * Adapts catalog entries for a list built on ListItemAdapter. Deleting an item, measuring
 * distances and reporting the current item's name are all delegated to the Catalogs singleton.
 * selectCatalog makes a catalog current and moves it to the top of the list. getView builds every
 * row fresh, marking the current catalog with a star icon and showing its name, coordinate system,
 * size and date and time.
 */
package com.eldenia.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.CSFavorite;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.list.ListItem;

import java.util.List;

public class CatalogListAdapter extends ListItemAdapter {

	
	/**
	 * Holds whichever catalog getView bound most recently, so it changes with every row drawn.
	 */
	public CatalogInfo _lastItem = null;
	
	public CatalogListAdapter(Context context, List<ListItem> items, View.OnClickListener click_listener) 
	{
		super(context, R.layout.list_catalogs, items, click_listener);
	}

    @Override
    public String getCurItemName()
    {
    	return Catalogs.getInstance().getCurrentCatalogName();
    }

    @Override
    public boolean doDeleteItem(ListItem item) 
    {
    	Catalogs catalogs = Catalogs.getInstance();
	    return catalogs.deleteCatalog(item.getName());
    }

    @Override
	public IDistanceCalculator getDistanceCalculator() 
	{
		Catalogs catalogs = Catalogs.getInstance();
		return catalogs.getCatalogConvertAndFormat();
	}
    
    /**
     * Entries are matched by name and the first match is moved to the front: with [A,B,C],
     * selecting C gives [C,A,B]. A catalog that is not in the list is simply inserted at the top.
     */
    public void selectCatalog(CatalogInfo catalog_info)
    {
    	Catalogs.getInstance().setCurrentCatalogName(catalog_info.name);
    	for (int i=0; i<_items.size(); i++)
    	{
    		if (_items.get(i).getName().equals(catalog_info.getName()))
    		{
    			_items.remove(i);
    			break;
    		}
    	}
    	_items.add(0,catalog_info);
    	
        notifyDataSetChanged();
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
        LayoutInflater mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A new row is inflated on every call; convertView is never reused.
		View view = mInflater.inflate(R.layout.list_catalogs, parent, false);
        CatalogInfo ov = (CatalogInfo) getItem(position);
        _lastItem = ov;

        // Button
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.buttonAction);
        if (imageButton != null) 
        {
        	// The tag tells the shared click listener which catalog's button was pressed.
        	imageButton.setTag(ov);
        	imageButton.setOnClickListener(_click_listener);
        }
        String current_catalog = Catalogs.getInstance().getCurrentCatalogName();
        if (current_catalog!=null && ov.name.equals(current_catalog))
        {
        	imageButton.setImageResource(android.R.drawable.star_big_on);
        }
        else
        {
            imageButton.setImageResource(android.R.drawable.ic_dialog_info);
        }
        // End Button
        
        TextView fileName = (TextView) view.findViewById(R.id.textFileName);
        TextView fileCS = (TextView) view.findViewById(R.id.textCS);
        TextView fileSize= (TextView) view.findViewById(R.id.textFileSize);
        TextView fileDate = (TextView) view.findViewById(R.id.textFileDate);

        fileName.setText(ov.name);

        CSGUID cs;
        // When the id or its guid is missing or empty, the row shows the WGS84 label instead.
        if (ov.cs!=null && ov.cs.guid!=null && ov.cs.guid.length()>0)
        	cs = ov.cs;
        else
        	cs = CSFavorite.WGS84GUID();
	    fileCS.setText(cs.toString());

	    String sFileDate = "";
	    String sFileTime = "";
	    String sFileSize = "";
	    
        try 
        {
        	// The size is formatted before the time is parsed, so it still shows if parsing fails.
        	sFileSize = FileTimeAndSizeConversion.formatSizeString(ov.filesize);
        	// date and time separated by a space
        	String s = FileTimeAndSizeConversion.formatTimeString(Long.parseLong(ov.filetime),0);

            String[] ta = s.split("\\ ");
        	// Only a result with exactly two parts is used; otherwise the date and time stay empty
        	// and the row shows a single space.
        	if (ta.length==2)
        	{
        		sFileDate = ta[0];
        		sFileTime = ta[1];
        	}
		} catch (NumberFormatException e) 
		{
			e.printStackTrace();
		}
        
	    fileSize.setText(sFileSize);
	    fileDate.setText(sFileDate+" "+sFileTime);
	    
	    return view;
	}

	@Override
	public String getSortTypeKey()
	{
		return "Catalogs";
	}

	@Override
	public String getSaveRestoreItemName()
	{
		return "CatalogInfo";
	}
}
