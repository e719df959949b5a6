/*
 * Drives an expandable list in which each group is a catalog name and each child is a catalog
 * point, shown with formatted north, east and height values. Group buttons are tagged with the
 * catalog name, and child widgets are tagged with a long that packs the group and child positions.
 * The listeners built in createListeners read those tags back through getCatalogNameForLong and
 * getCatalogPoint. Point lists, the current catalog and the select-mode flag all live in the
 * Catalogs singleton, so this adapter mostly edits that shared state and then calls
 * notifyDataSetChanged. getGroupView and getChildView attach the listener fields filled in
 * createListeners, so those fields must be set before any view is bound.
 */
package com.eldenia.catalog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;

import java.util.List;

public class CatalogExpandableListAdapter3 extends CatalogExpandableListAdapter 
{
	/**
	 * Confirmation text for the delete entry, rebuilt each time a point's action button is
	 * pressed, and passed to askDeleteSelectedCatalogPoints in select mode.
	 */
	public String _deletedSelectedTitle="";
	/**
	 * Confirmation text for add-to-job; in select mode it is refreshed only when
	 * CatalogPointsActivity2._add_to_job is set, otherwise it keeps its earlier value.
	 */
	public String _addToJobSelectedTitle = "";	

	public CatalogExpandableListAdapter3(JavadActivity context, List<String> listDataHeader,
			ShowOnMapInterface showOnMapInterface) 
	{
		super(context, listDataHeader, showOnMapInterface);
	}

	@Override
	public void createListeners() 
	{
		// Builds the parent's listeners first, then assigns this class's own versions of three
		// listener fields over whatever the parent set.
		super.createListeners();
		
		_catalog_click_listener = new View.OnClickListener() 
		{  
			@Override
		    public void onClick(View v) 
		    {  
				// The tag is the catalog name set on the group's plus button in getGroupView.
				final String catalogname = (String)v.getTag();
				if(catalogname == null) return;
				
				_selected_catalog = catalogname;
		        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		        builder.setTitle(String.format( _context.__("What to do with catalog %1$s?"),catalogname));	        
	        
		        // For the catalog that Catalogs reports as current, the first entry reads Edit
		        // instead of Delete, and item 0 dispatches on the same flag.
		        boolean curcatalog = false;
	        	Catalogs catalogs = Catalogs.getInstance();
		        if(catalogs.getCurrentCatalogName().equals(_selected_catalog))
		        	curcatalog = true;
		        
		        // Copied to a final local so the anonymous dialog listener below can read it.
		        final boolean curcatalog2 = curcatalog;	        	        
	        
		        CharSequence[] points_cs = { 
		        		_context.__("Delete Catalog"), 
		        		_context.__("Show on map"), 
		        		_context.__("Import"), 
		        		_context.__("Export"), 
		        		_context.__("Close") 
		        		}; 		        				        

				if(curcatalog2) points_cs[0] = _context.__("Edit Catalog");
		        
		        builder.setItems(points_cs,new DialogInterface.OnClickListener()
		        {	        	
		        	public void onClick(DialogInterface dialog,int item)
		        	{ 
		        		
		        		Catalogs catalogs = Catalogs.getInstance();
		        		if(_selected_catalog != null)
		        		{	        		
		        			boolean select_mode = catalogs._isInSelectMode ;
		        			// Indexes follow points_cs; index 4 (Close) falls to default, so
		        			// choosing it only lets the dialog dismiss.
		        			switch(item)
		        			{		        		
		        			case 0:
		        				if(curcatalog2)
		        					editCatalog(_selected_catalog);
		        				else
		        					deleteCatalog(_selected_catalog);
		        				break;
		        								        			
		        			case 1:
		        				// Shows the catalog whose button was pressed, by its first point; an
		        				// empty catalog has no point to show.
		        				List<CatalogPoint> points = catalogs.loadCatalog(_selected_catalog).getCatalogPoints();
		        				_showOnMapInterface.showOnMap(points.isEmpty() ? null : points.get(0));
		        				break;
		        			case 2:	 	
		        				doImport(_selected_catalog);
		        			    // Redraws the list after the import, since the catalog's points
		        			    // may have changed.
		        			    notifyDataSetChanged();
		        			    break;
		        			case 3:			
		        				doExport(_selected_catalog);			
		        				break;	
		        			default:
		        				break;
		        			}		        		
						}
		        		
		        	}
		        	}
		        );
		        
		        
		        
		        AlertDialog alert = builder.create();
				alert.show();								
		    }  
		};  	
		
		_item_click_listener = new View.OnClickListener() 
		{  
			@Override
		    public void onClick(View v) 
		    {			
				// The tag is the packed group/child long set in getChildView; it is also stored in
				// _selected_point_position for the dialog callback.
				final Long ID = (Long)v.getTag();
				_selected_point_position = ID;
				
				final String catalogname = getCatalogNameForLong(ID);
				final CatalogPoint point = getCatalogPoint(ID);				
				if(point == null ||catalogname == null) return;	        					
				
				final Catalogs catalogs = Catalogs.getInstance();
				
				int count__ = 0;
				int count = 0;
				
				String title;
				String title2;
				
				boolean select_mode = catalogs._isInSelectMode;
				
				if(select_mode)
				{
					count__ = 0;
					count = 0;							
					
					// Counts selected points across the whole list from
					// Catalogs.getCatalogPoints(); with 3 of 10 checked, the title reads "selected
					// 3 points (of 10)".
					for(CatalogPoint p : catalogs.getCatalogPoints())
					{
						count++;
						if( p.selected )
							count__++;
					}
					title = String.format(_context.__("What to do with selected %1$d points (of %2$d)?"),count__,count);				
				}
				else
				{
					title = String.format( _context.__("What to do with point %1$s?"),point.name);
					count__ = 0;
					count = 0;
				}
			
				AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		        builder.setTitle(title);	        
		        
		        // Builds the entry labels and the confirmation texts; the confirmation texts go
		        // into fields so the dialog callback can pass them on.
		        if(select_mode)
				{
		        	title = String.format(_context.__("Delete %1$d selected points (of %2$d)"),count__,count);
		        	_deletedSelectedTitle = String.format(_context.__("Do you want to delete %1$d selected points (of %2$d)"),count__,count);		     
		        	
					title2 = "";
			        // Without a job to add to, title2 stays empty and the add-to-job entry shows
			        // no text.
			        if(CatalogPointsActivity2._add_to_job != null)
					{
			        	title2 = String.format(_context.__("Add to job %1$s %2$d selected points (of %3$d)"), 
			        			CatalogPointsActivity2._add_to_job.getCurrentJobName(),count__,count);
			        	
			        	_addToJobSelectedTitle = String.format(_context.__("Do you want to add to job %1$d selected points (of %2$d)"),count__,count);
					}
				}
				else
				{
					title = String.format( _context.__("Delete point %1$s"),point.name );
					_deletedSelectedTitle = String.format( _context.__("Do you want to delete point %1$s"),point.name );		 
					_addToJobSelectedTitle = String.format( _context.__("Do you want to add to job point %1$s"),point.name );
					title2 = "";
					
			        if(CatalogPointsActivity2._add_to_job != null)
					{
			        	title2 = String.format(_context.__("Add point %1$s to job %2$s"), 
			        			point.name,CatalogPointsActivity2._add_to_job.getCurrentJobName());			        	
					}
				} 
		        
		        String title4 = title;	        	      
		        
		        // Order matters: the callback maps index 3 to delete and index 4 to add-to-job,
		        // and Close at index 5 does nothing.
		        CharSequence[] points_cs = { 			        				
		        		_context.__("Show on map"),		        		
		        		_context.__("Import"), 
		        		_context.__("Export"),		        		
		        		title4,		        		
		        		title2,		        		
		        		_context.__("Close") 		        		
		        		};
		        
		        builder.setItems(points_cs,new DialogInterface.OnClickListener()
		        {	        	
		        	public void onClick(DialogInterface dialog,int item)
		        	{ 
		        		// The position comes from _selected_point_position, which was set when
		        		// this dialog was opened.
		        		String catalog = getCatalogNameForLong(_selected_point_position);
		        		if(catalogs != null)
		        		{	        	
		        			// Select mode is read again at click time, so the delete and
		        			// add-to-job branches follow the flag as it stands when the entry is
		        			// chosen.
		        			boolean select_mode = catalogs._isInSelectMode ;
		        			switch(item)
		        			{
		        			case 0:
		        				showOnMapControlPoint(_selected_point_position);
		        				break;
		        			case 1:	        				
		        				doImport(catalog);		        				
		        				break;
		        			case 2:
		        				doExport(catalog);
		        				break;
		        			case 3:
		        				if(select_mode)
				        		{			        
		        					askDeleteSelectedCatalogPoints(_deletedSelectedTitle);
		        				}
				        		else
		        				{
				        			askDeleteCatalogPoint(_selected_point_position);
		        				}
		        				break;
		        			case 4:
		        				if(select_mode)
		        				{			        	
		        					askAddToJobSelectedCatalogPoints(_addToJobSelectedTitle);		
		        				}
		        				else
		        				{			        					
		        					askAddToJobCatalogPoint(_selected_point_position);		
		        				}
		        				break;
		        			
		        			default:
		        				break;
		        			}		        		
						}
		        		
		        	}
		        }
		        );
		        
		        
		        
		        AlertDialog alert = builder.create();
				alert.show();				        
		    }  
		};  
		
		_checkBox_onClick_listener = new View.OnClickListener() 
		{  
			@Override
		    public void onClick(View v) 
		    {  
				CheckBox checkBox = (CheckBox) v;
				final Long ID = (Long)v.getTag();								
				CatalogPoint point = getCatalogPoint(ID);				
				if(point != null) 
				{
					// Flips the stored selection and then sets the box from the stored value, so
					// the box always reflects the point rather than its own toggle.
					point.setSelected(!point.isSelected());
					checkBox.setChecked(point.isSelected());	
				}
		    }  
		};  
	}	
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) 
	{							
		// Reuses a recycled row when one is given; the texts, tags and listeners below are all set
		// again, so no values carry over from the previous point.
		if (convertView == null) 
		{
			LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.catalog_list_item3, null);
		}		
		
		_context.__("+ Add new control point"); 
				
		Catalogs catalogs = Catalogs.getInstance();		
		CatalogPoint point = (CatalogPoint)getChild(groupPosition, childPosition);
		
		String name = "";
		String N = "";			
		String E= "";
		String Hellipsoid = "";	
		String pt_code = "";
		String description = "";
		
		boolean pt_selected = false;
		
		// With no point at this position, the row shows empty strings and an unchecked box.
		if(point != null)
		{
			ConvertAndFormat convertAndFormat = catalogs.getCatalogConvertAndFormat(); 			
			// A clone is formatted, which keeps the point's own coordinate object out of the
			// conversion.
			Coordinate coordinate = point.getCoordinate().clone();
			
			// coordinateToStrings yields north, east and height at indexes 0, 1 and 2.
			String items[] = convertAndFormat.coordinateToStrings(coordinate);			
			N = items[0];
			E = items[1];
			Hellipsoid = items[2];						
			
			String[] texts = convertAndFormat.getShortCoordinateNamesForCS(coordinate.csid);
			
			String txt2 = point.name + " " + texts[0] + ":" + N + " , " + texts[1] + ":" + E + " , " + texts[2] + ":" + Hellipsoid + " " + point.getComment();

			name = point.name;									
			pt_code = point.getCode();											
			description = point.getComment();									
			
			pt_selected = point.selected;				
		}
		
		// group position in the high 32 bits, child position in the low bits
		Long val_pos_list = ((long) groupPosition << 32) | (childPosition & 0xFFFFFFFL);		
		
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		if(checkBox != null) 
		{
			// The checkbox is shown only in select mode, but its state, tag and listener are set
			// either way, so toggling the mode shows current values.
			checkBox.setVisibility(catalogs._isInSelectMode ? 
					View.VISIBLE : View.GONE);
											
			checkBox.setChecked(pt_selected);
			checkBox.setTag(val_pos_list); 
			checkBox.setOnClickListener(_checkBox_onClick_listener);
		}
		
		ImageButton imButton = (ImageButton) convertView.findViewById(R.id.buttonAction);
        if (imButton != null) 
        {
        	imButton.setTag(val_pos_list);
        	imButton.setOnClickListener(_item_click_listener);
        }					
			
		TextView editTextName = (TextView) convertView.findViewById(R.id.editPointName);	
		editTextName.setText(name);
		
		TextView editTextN = (TextView) convertView.findViewById(R.id.editPointNorth);
		editTextN.setText(N);
		
		TextView editTextE = (TextView) convertView.findViewById(R.id.editPointEast);
		editTextE.setText(E);
		
		TextView editTextH = (TextView) convertView.findViewById(R.id.editPointUp);
		editTextH.setText(Hellipsoid);
		
		TextView textViewCode = (TextView) convertView.findViewById(R.id.editPointCode);
		textViewCode.setText(pt_code);
		
		TextView textViewDescription = (TextView) convertView.findViewById(R.id.editPointDescription);
		textViewDescription.setText(description);
		
		ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
		boolean flag = convertAndFormat.isGeographicalCS();
				
		editTextName.setText(name);
		
		String ngs ="";
		
		// Empty filter arrays clear any input filters a recycled view may still carry.
		editTextN.setFilters(new InputFilter[] {});
		editTextE.setFilters(new InputFilter[] {});
		editTextH.setFilters(new InputFilter[] {});
		
		editTextN.setText((N != null && N.length() > 0) ? N : "");
		editTextE.setText((E != null && E.length() > 0) ? E : "");
		editTextH.setText((Hellipsoid != null && Hellipsoid.length() > 0) ? Hellipsoid : ngs);
		
		// Every text view gets the packed position too, so code holding any of these views can
		// find its catalog and point through getCatalogNameForLong and getCatalogPoint.
		editTextName.setTag(val_pos_list);
		editTextN.setTag(val_pos_list); 
		editTextE.setTag(val_pos_list);
		editTextH.setTag(val_pos_list);
		textViewCode.setTag(val_pos_list); 
		textViewDescription.setTag(val_pos_list);
				
		// Keeps the last non-empty name bound; an empty row leaves _last_point_name unchanged.
		if(name.length() > 0 )
			_last_point_name = name;
		
		return convertView;					
	}
	
	@Override
	public String getCatalogNameForLong(Long val_pos)
	{
		if(val_pos == null) return null;
		// Shifting right by 32 drops the low bits and leaves the group index; a null tag gives
		// null.
		int groupPosition = (int) (val_pos >> 32);
		
		return getCatalogName(groupPosition);
	}

	@Override
	public CatalogPoint getCatalogPoint(Long val_pos)
	{
		if(val_pos == null) return null;		
		// Casting to int keeps only the low 32 bits, which hold the child index.
		int childPosition =(int) (long) val_pos;				
					
		String catalogname = getCatalogNameForLong(val_pos);
		
		CatalogPoint point = null;
		Catalogs catalogs = Catalogs.getInstance();
		
		// The child index is looked up in the single list from Catalogs.getCatalogPoints(), and
		// catalogname plays no part. A null list, or an index past the end, gives null.
		List<CatalogPoint> points = catalogs.getCatalogPoints();
		if(points != null)
		{				
			if(childPosition >= points.size()){
	        	return null;
	    	} 
			else{
	     	    point = points.get(childPosition);       
	    	}         
		} 
		
		return point;
				
	}
	
	@Override
	public boolean saveUpdatedPoint(Long val_pos,CatalogPoint point)
	{		
		// Returns false when the group has no catalog name or no point exists at the child index;
		// otherwise the new point takes the old one's slot in place.
		String catalogname = getCatalogNameForLong(val_pos);
		if(catalogname == null) return false;														
		
		Catalogs catalogs = Catalogs.getInstance();
		
		List<CatalogPoint> points = catalogs.getCatalogPoints();
		
		CatalogPoint point_old = getCatalogPoint(val_pos);
		if(point_old == null) return false;					
		
		// _last_point_name takes the replaced point's name, not the new point's name.
		_last_point_name = point_old.name;
		
		points.set((int)(long)val_pos,point);	
		
		// Sets both the Catalogs change flag and this adapter's own flag.
		catalogs._isChanged = true;
		setIsPointsChanged(true);
		
		return true;	
	}
	
	@Override
	public void OnLastPointEnded(String catalogname)
	{		
		// Reaching the end of the last point appends a new point to the catalog.
		doAdd(catalogname);
	}
	
	public void doAdd(String catalogname)
	{		
		Catalogs catalogs = Catalogs.getInstance();		
		// The name is advanced here and again in addToEnd, each time through generateNextPointName
		// applied to the current value.
		_newPoint.name = catalogs.generateNextPointName(_newPoint.name);
		
		// A point with no coordinate gets N, E and H of 0, in the csid that getCWS() reports, so
		// that it can be formatted.
		if(_newPoint.getCoordinate() == null)
		{
			Coordinate coordinate = new Coordinate();			
			new Coordinate();
			
			coordinate.csid = Catalogs.getInstance().getCatalogConvertAndFormat().getCWS().csid;					
			
			coordinate.setN(0);
			coordinate.setE(0);
			coordinate.setH(0);
			
			
			_newPoint.setCoordinates(coordinate);
		}					
		
		// The _newPoint object itself is appended, not a copy, so the list holds that same
		// reference.
		addToEnd(catalogname,_newPoint);
		
		notifyDataSetChanged();
		setIsPointsChanged(true);
	}
	
	public void addToEnd(String catalogname,CatalogPoint newpoint)
	{
		Catalogs catalogs = Catalogs.getInstance();		
		
		newpoint.name = catalogs.generateNextPointName(newpoint.name);
		
		List<CatalogPoint> points = catalogs.getCatalogPoints();									   
		
		// Appends to the list from Catalogs.getCatalogPoints(); catalogname is not used for the
		// lookup.
		points.add(newpoint);
		
		notifyDataSetChanged();																				
	}	

	@Override
	public boolean deleteCatalog(String name) 
	{
		if(name == null) return false;						
		
		Catalogs catalogs = Catalogs.getInstance();		
		
		boolean ret = catalogs.deleteCatalog(name);

		((CatalogPointsActivity2)this._context).prepareListData();

		return ret;
	}	
	
	public boolean editCatalog(String name) 
	{
		if(name == null) return false;			
		
		Intent submenu = new Intent(_context,CatalogInfoActivity.class);
		
		submenu.putExtra("Catalog", name);	
		// Opens the catalog info screen with the name under the extra "Catalog"; request code 162
		// identifies its result when it returns to the activity.
		_context.startActivityForResult(submenu, 162);
		
		return true;
	}
		
	@Override
	public void saveCatalogPoints() 
	{		
		Catalogs catalogs = Catalogs.getInstance();
		
		String catalarow=catalogs.getCurrentCatalogName();
		
		// Delegates the save to the Catalogs singleton.
		catalogs.saveCatalogPoints();			
	}
	
	@Override
	public int getChildrenCount(int groupPosition) 
	{		
		// With no headers there are no groups, so 0 is returned before getCatalogName is
		// consulted.
		if(_listDataHeader == null || _listDataHeader.size() == 0) return 0;
		String catalog_name = getCatalogName(groupPosition);
		// The count is asked for by catalog name, while getChild indexes the single list from
		// getCatalogPoints().
		return Catalogs.getInstance().getCatalogPointCount(catalog_name);
	}	
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) 
	{
		String catalog_name = getCatalogName(groupPosition);
		
		// The header's second line shows the guid of the catalog's coordinate system, in
		// parentheses.
		String csname = "(" + Catalogs.getInstance().getCSIDForCatalog(catalog_name).guid + ")";
		
		if (convertView == null) 
		{
			LayoutInflater infalInflater = (LayoutInflater) 
					_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.catalog_list_group, null);
		}

		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
		TextView lblListHeader2 = (TextView) convertView.findViewById(R.id.lblListHeader2);
		
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(catalog_name);
		lblListHeader2.setText(csname);
				
		Button btn = (Button)convertView.findViewById(R.id.buttonPlus);
        if(btn!= null) 
        {			
        	// An unfocusable button lets the group row itself still take taps to expand and
        	// collapse.
        	btn.setFocusable(false);
			btn.setTag(catalog_name);        			
			btn.setOnClickListener(_catalog_click_listener);  
        }
		
        // The add-point button is shown only on an expanded group.
        View button = convertView.findViewById(R.id.buttonAddPointFab);
        if(button != null)
        {
        	button.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        	button.setOnClickListener(new View.OnClickListener() 
        	{
            	@Override
            	public void onClick(View v) 
            	{
            		doAddPoint();
            	}
            });
        }
        	
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}	
	
	public void doAddPoint()
	{		
		// Saves the current points first, then names the new point and opens the point editor,
		// marked as a new catalog point, with request code 163.
		saveCatalogPoints();
					
		Catalogs catalogs = Catalogs.getInstance();
		
		_newPoint.name = catalogs.generateNextPointName(_newPoint.name);
		
		
		String catalog = catalogs.getCurrentCatalogName();
		
		Intent submenu = new Intent(_context,CatalogPointActivity.class);
		
		submenu.putExtra("PointName", _newPoint.name);						
		submenu.putExtra("PointType","catalog");						
		submenu.putExtra("IsNewPoint",true);
		
		_context.startActivityForResult(submenu,163);
		
	}
	
	@Override
	public void setCheckMark(boolean ischeckmark) {
		_isCheckMarks = ischeckmark;
		
	}
	
	@Override
	public void onGroupExpanded(int groupPosition)
	{		
	  String catalog = getCatalogName(groupPosition);
	  if(catalog == null) return;					
	  _selected_catalog = catalog;	 
          
	  Catalogs catalogs = Catalogs.getInstance();
	  // Expanding a group makes its catalog the current one in Catalogs and has the activity
	  // refresh before the previous group is collapsed.
	  catalogs.setCurrentCatalogName(catalog);
      ((CatalogPointsActivity2)_context).doRefresh();      
      
      ExpandableListView listView = (ExpandableListView)_context.findViewById(R.id.listView1);
      // only one group stays expanded at a time
      if(previousExpandedGroup!=-1 && previousExpandedGroup!=groupPosition)
          listView.collapseGroup(previousExpandedGroup);          

      // Remembers this group so the next expansion can collapse it.
      previousExpandedGroup = groupPosition;      

	}

	@Override
	public String getSelectedCatalogName() 
	{		
		return _selected_catalog;
	}
	
	@Override
	public void pointAdded()
	{
		// Only redraws the list; nothing is stored here.
		notifyDataSetChanged();
	}
	
}
