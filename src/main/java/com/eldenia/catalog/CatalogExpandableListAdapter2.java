/*
 * Adapts a list of catalog names to an expandable list in which every group has one child: a
 * monospace editor showing the catalog's points as padded comma-separated rows under a column
 * header. A button on each group header opens a dialog whose choice runs find, edit or delete,
 * show on map, import, export or selection actions. Editor text is parsed back into points when
 * the editor loses focus and is saved through the Catalogs instance. A find panel highlights
 * matches and steps through them, sharing the found index, count and position fields with the prev
 * and next buttons.
 */
package com.eldenia.catalog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;

import java.util.List;

public class CatalogExpandableListAdapter2 
	extends CatalogExpandableListAdapterBase
{
	public JavadActivity _context;
	public ShowOnMapInterface _showOnMapInterface;
	/**
	 * Position of the one expanded group, or -1 when none is open; onGroupExpanded collapses it
	 * when another group opens.
	 */
	public int previousExpandedGroup = -1;

	public Handler _filterHandler;
	public String _selected_catalog = null;
	
    public View.OnClickListener _catalog_click_listener;
    public TextView.OnEditorActionListener _editorAction;
    public View.OnFocusChangeListener _focusChangeListener;
    
	/**
	 * Reused for every new point: each add passes the name generated last time to
	 * generateNextPointName, so each name follows on from the previous add.
	 */
	public CatalogPoint _newPoint = new CatalogPoint();
	/**
	 * Header views indexed by group position, filled in getGroupView and read by the catalog
	 * button listener; reallocated when the name list changes so its length matches.
	 */
	public View[] _groupViews;
	public View _selected_group_view;
	/**
	 * Widths in characters for name, the three coordinates and code; the description column has no
	 * entry. getChildView fills them and setEditText pads rows with them, so they must be computed
	 * first.
	 */
	public int[] _widths = new int[5];
	
	/**
	 * Find state: _foundIndex is which match (0-based) is current, _foundCount is how many matches
	 * the last search saw, and _foundPosition is the character offset of the current match, or -1
	 * while it is not located.
	 */
	public int _foundPosition = 0;
	public String _findText;
	public int _foundIndex = 0;
	public int _foundCount = 0;
	/**
	 * Editor text captured when find starts; while it is set, saveUpdatedPoints and
	 * stopFindInCatalog use it in place of the editor's current text.
	 */
	public String _textBeforeFind;

	/**
	 * Find panel views, bound from _lastItemView by startFindInCatalog and set back to null by
	 * stopFindInCatalog; filter2 does nothing while the editor or the label is null.
	 */
	public View _layoutFind = null;
	public TextView _textFind = null;
	public EditText _editEdit = null;
	public EditText _editFind = null;
	/**
	 * Most recently bound child view, from which startFindInCatalog takes the find panel and the
	 * editor.
	 */
	public View _lastItemView;
	
	public CatalogExpandableListAdapter2(JavadActivity context,  
			List<String> listDataHeader,
			ShowOnMapInterface show_on_map
			)
	{
		super(listDataHeader);
		_context = context;
		_showOnMapInterface = show_on_map;

		_groupViews = new View[listDataHeader.size()];
		// Built once here and shared by every row bound later.
		createListeners();
		
		_filterHandler = new Handler();
	}
	
	public void createListeners()
	{
		// listens for catalog button click: find, edit or delete catalog, import, export, select
		
        // listeners are created here
        _catalog_click_listener = new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				// The tag is the group position, boxed as an Integer by getGroupView.
				int position = (int) v.getTag();
				
				String catalogname = getCatalogName(position);
				Catalogs catalogs = Catalogs.getInstance();
				
				// Header view of the clicked catalog, or null when the position lies outside the
				// stored views.
				_selected_group_view = _groupViews != null && position >= 0 && position < _groupViews.length ? _groupViews[position] : null;
				
				_selected_catalog = catalogname;
				
				// if no catalog 
				if(_selected_catalog == null)
					return;

				
				AlertDialog.Builder builder = new AlertDialog.Builder(_context);

				builder.setTitle(String.format(_context.__("What to do with catalog %1$s?"),catalogname));
				
				String editcatalog = null;
				String find = isInFind() ? _context.__("Hide Find") : _context.__("Find");
				String deletecatalog = _context.__("Delete Catalog");
				String importcatalog = _context.__("Import Points");
				String exportcatalog = _context.__("Export Points");
				String selectmode = _context.__("Select");
				String showonmap = _context.__("Show on map");
				String close = _context.__("Close");
				
				// Read once when the dialog opens, and the item handler uses this captured value,
				// so toggling select mode changes only the list shown next time.
				boolean select_mode = catalogs._isInSelectMode;
			
				// Decides the second normal-mode item: the current catalog can be edited, and any
				// other catalog can only be deleted.
				boolean is_current = (Catalogs.getInstance().getCurrentCatalogName()).equals(_selected_catalog);
				
				// selected catalog is the current catalog: edit instead of delete
				if(is_current)
					editcatalog = _context.__("Edit Catalog");
				else
					editcatalog = deletecatalog;
				
				
				// Normal mode shows seven items and select mode eleven; the handler below maps
				// both lists onto the same index numbers.
				CharSequence[] items = !select_mode ? new CharSequence[]
	                    {
							find,
							editcatalog,
	                        showonmap,
	                        importcatalog,
	                        exportcatalog,
	                        selectmode,
	                        close
	                    }:
	                    new CharSequence[]
	                    {
							_context.__("Find"),
							_context.__("Edit Catalog"),
	                        _context.__("Delete Catalog"),
	                        _context.__("Show on map"),
	                        _context.__("Import"),
	                        _context.__("Export"),
	                        _context.__("UnSelect"),
	                        _context.__("Select All"),
	                        _context.__("Clear Select"),
	                        _context.__("Invert Selection"),
	                        close
	                    };
					
					builder.setItems(items,
								new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										String catalogname = _selected_catalog;
										Catalogs catalogs = Catalogs.getInstance();
										
										// no selected catalog
										if(_selected_catalog == null)
											return;

										// Indices follow the order of the normal-mode list; "Close"
										// only dismisses the dialog. The
										// select-mode list holds Edit and Delete apart, so from
										// Delete on its items are one further on.
										boolean edit = select_mode ? which == 1 : is_current;
										// Example: in select mode Delete (2) becomes 1 with edit
										// false, Show on map (3) becomes 2, Invert Selection (9)
										// becomes 8, and Close (10) becomes 9, which matches no
										// branch.
										if(select_mode && which >= 2)
											which--;
										if(which == 0)
										{
											// find in catalog 
											if(isInFind()) // stopFind
												stopFindInCatalog();
											else
												startFindInCatalog();
										}
										else if(which == 1)
										{
											// edit current catalog or delete catalog
											if(edit)
											{
												editCatalog(catalogname);
											}
											else
											{
												deleteCatalog(catalogname);
											}
										}
										else if(which == 2)
										{
											// shows the chosen catalog by its first point; an empty
											// catalog has no point to show
											List<CatalogPoint> points = catalogs.loadCatalog(catalogname).getCatalogPoints();
											_showOnMapInterface.showOnMap(points.isEmpty() ? null : points.get(0));
										}
										else if(which == 3)
										{
											doImport(catalogname);
											// Rebinds the rows so the imported points show.
											notifyDataSetChanged();
										}
										else if(which == 4)
										{
											doExport(catalogname);
											
										}
										else if(which == 5)
										{
											// Flips select mode and rebinds the rows; the next
											// dialog then offers the other item list.
											catalogs._isInSelectMode = !catalogs._isInSelectMode;
											notifyDataSetChanged();
										}
										else if(select_mode && which == 6)
										{
											selectAll();
										}
										else if(select_mode && which == 7)
										{
											clearSelection();
										}
										else if(select_mode && which == 8)
										{
											invertSelection();
										}
									}
	                            });
	            AlertDialog alert = builder.create();
	            alert.show();

			}
		}; // end of  _catalog_click_listener
		
		
		// editor return
		_editorAction = new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) 
			{
                 if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) 
                 {
                	 String text = view.getText().toString();
                	 // The editor's tag is a Long set in getChildView, so it is unboxed as a Long
                	 // before it is narrowed to int.
                	 int gid = (int) (long) (Long) view.getTag();
                	 String catalogname = getCatalogName(gid);
         			
                	 if(catalogname != null) 
         			{
                		 saveUpdatedPoints(catalogname, text);
         			}
                    
                 }
                 // Returning false leaves the action unconsumed, so the keyboard's default
                 // handling still runs.
                 return false;
			}
		};
		
		_focusChangeListener = new View.OnFocusChangeListener() 
		{
		    public void onFocusChange(View v, boolean hasFocus) 
		    {
		       // Saves only when focus leaves the editor, not when focus arrives.
		       if (hasFocus == false && v != null && v instanceof TextView) 
		       {
		           String text = ((TextView) v).getText().toString();
                	int gid = (int) (long) (Long) v.getTag();
                	 String catalogname = getCatalogName(gid);
         			if(catalogname != null) 
         			{
         				saveUpdatedPoints(catalogname, text);
		           }
		       }
		    }
		};

		
		
	}
	/**
	 * Rebuilds the point list from editor text: each line becomes one point, lines that do not
	 * parse are dropped, and the result is saved. The list that getCatalogPoints returns is
	 * cleared first, so a point whose line no longer parses is removed.
	 */
	public boolean saveUpdatedPoints(String catalognamne, String text)
	{
		// While find is active, the text captured before the search is saved instead. The capture
		// is then cleared, so only this one save uses it.
		if(_textBeforeFind != null)
		{
			text = _textBeforeFind;
		}
		_textBeforeFind = null;
		
		Catalogs catalogs = Catalogs.getInstance();
		ConvertAndFormat cs = catalogs.getCatalogConvertAndFormat();
		List<CatalogPoint> catalogpoints = catalogs.getCatalogPoints();
		catalogpoints.clear();
		// go through each line and parse
		int pos = 0;
		// Example: "P1, 10, 20, 5\n\nP2, 11, 21, 6" gives P1, then an empty line that parses to
		// null, then P2 running to the end; a trailing newline ends the loop without an empty
		// final line.
		while(pos < text.length())
		{
			// find end of line
			int end = text.indexOf('\n',pos);
			if(end == -1)
				end = text.length();
			
			String s = text.substring(pos,end);
			
			CatalogPoint point = parseCatalogPointLine(s, cs);
			if(point != null)
			{
				catalogpoints.add(point);
			}
			pos = end + 1;
		}
		
		// Marked as changed every time, so saveCatalogPoints writes even when the text did not
		// change.
		catalogs._isChanged = true;
		
		// save
		saveCatalogPoints();
		
		return true;
	}
	/**
	 * Splits one row on commas and trims each field, so the padding that setEditText adds
	 * disappears; a row with fewer than four fields gives null, for example "P1, 1, 2".
	 */
	public CatalogPoint parseCatalogPointLine(String s, ConvertAndFormat cs)
	{
		// pointname, x,y,z, code, description
		String[] values = s.split("\\,");
		for(int i = 0; i < values.length ;i++)
			values[i] = values[i].trim();
		if(values.length < 4)
			return null;
		
		CatalogPoint point = new CatalogPoint();
		
		point.name = values[0];
		
		// The three coordinate strings are read in the coordinate system of the catalog's
		// formatter.
		Coordinate coor = cs.stringsToCoordinate(new String[]{values[1],values[2],values[3]},cs.getCWS().csid);
		
		cs.toWGS84(coor.clone());
		
		point.setCoordinates(coor);
		
		// String.split drops trailing empty fields, so "P1,1,2,3,," gives four fields and an empty
		// code. A description that holds commas keeps only its text up to the first comma, and
		// fields past the sixth are ignored.
		point.setCode(values.length > 4 ? values[4] : "");
		point.setDescription(values.length > 5 ? values[5] : "");
		
		return point;
	}
	public void doImport(String catalogname)
	{
		// Import and export both need the context to be a CatalogPointsActivity2; any other
		// activity fails the cast.
		CatalogPointsActivity2 activity = (CatalogPointsActivity2) _context;
		activity.importCatalogPoints(catalogname);
	}
	public void doExport(String catalogname)
	{
		CatalogPointsActivity2 activity = (CatalogPointsActivity2) _context;
		activity.exportCatalogPoints(catalogname);
	}
	@Override
	public int getChildrenCount(int groupPosition) 
	{
		// Each catalog has a single child row, which is the point editor.
		return 1;
	}
	
	public void setCatalogNames(List<String> catalognames)
	{
		_listDataHeader = catalognames;
		// A fresh array keeps the header views aligned with the new positions; the old views are
		// dropped.
		_groupViews = new View[_listDataHeader.size()];
		notifyDataSetChanged();
	}
	public String getCatalogName(int groupPosition)
	{
		// No range check is made here: a position outside the list throws from List.get.
		return this._listDataHeader.get(groupPosition);
	}
	
	@Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) 
	{
		String text = _context.__("+ Add new control point");
		
        String childText = getCatalogName(groupPosition);
        final Catalogs catalogs = Catalogs.getInstance();
        
        View v = convertView;


        if (v == null) 
        {
            v = ((LayoutInflater) _context.getSystemService(_context.LAYOUT_INFLATER_SERVICE))
            	.inflate(R.layout.catalog_list_item2, null);

        }
    
        
        // Remembered so that startFindInCatalog can look up the find panel in the last bound
        // child.
        _lastItemView = v;

        ConvertAndFormat cs = catalogs.getCatalogConvertAndFormat();
        
        // get table to display
        TextView header = (TextView) v.findViewById(R.id.textEditHeader);
        header.setTypeface(android.graphics.Typeface.MONOSPACE);
        
        // Default headers; the three coordinate names are then replaced by those of the catalog's
        // coordinate system.
        String[] columns = new String[]{"Name","Northing","Easting","Height","Code","Description"};
    	String[] system_names = cs.getCWSLongCoordinateNames();
      	
        columns[1] = system_names[0];
        columns[2] = system_names[1];
        columns[3] = system_names[2];

        // find widths based on points
        for(int i = 0; i < _widths.length; i++)
        	_widths[i] = columns[i].length();
        
        
        // check points
        for(CatalogPoint point: catalogs.getCatalogPoints())
        {
            // Each width starts at its header's length and grows to the longest value. Example:
            // header "Name" (4) and a point named "Station12" (9) give a width of 9. Descriptions
            // are not measured.
            String name = point.name;
       		if(name != null && name.length() > _widths[0]) 
        			_widths[0] = point.name.length();
        	
    		// Coordinates are measured in the same formatted form that setEditText writes, so the
    		// widths fit the rows.
    		String[] values = cs.coordinateToStrings(point.getCoordinate());
    		
    		if(values[0] != null && values[0].length() > _widths[1])
    			_widths[1] = values[0].length();
    		if(values[1] != null && values[1].length() > _widths[2])
    			_widths[2] = values[1].length();
    		if(values[2] != null && values[2].length() > _widths[3])
    			_widths[3] = values[2].length();
    		if(point.getCode() != null && point.getCode().length() > _widths[4])
    			_widths[4] = point.getCode().length();
        }
        
        
        final EditText editText = (EditText) v.findViewById(R.id.editEdit);
        editText.setTypeface(android.graphics.Typeface.MONOSPACE);
        
        final TextView textFind = (TextView) v.findViewById(R.id.textFind);
        
        // Must come after the width loop, since setEditText pads with _widths.
        setEditText(editText);
        // Stored as a Long because the focus listener casts the tag back through Long; an Integer
        // tag would fail that cast.
        editText.setTag((long) groupPosition);
        editText.setMinLines(10);

		// Consumes the keyboard's search action; any other action is left to default handling.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		    {
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) 
		        {
		        	return true;
		        }
		    		return false;
		    }
		});

		// Leaving the editor parses and saves its text.
		editText.setOnFocusChangeListener(_focusChangeListener);

        
        
        
      	String s = "";
        for(int i = 0; i < columns.length; i++)
        {
        	// Every header but the last gets a comma and is padded until it is longer than 1.3
        	// times its width. Example: width 9 pads while the length is at most 11.7, so "Name,"
        	// grows to 12 characters. Description, the sixth column, is not padded.
        	columns[i] = columns[i] + (i == columns.length - 1 ? "" : ",");
        	// pad 
        	if(i < _widths.length)
        		while(columns[i].length() <= 1.3 * _widths[i])
        			columns[i] = columns[i] + " ";
          	s += columns[i];
        }
        header.setText(s);
        
        EditText find = (EditText) v.findViewById(R.id.editFind);
        if(find != null)
        {
        	// A reused view still carries the watcher added last time in its tag. Removing that
        	// watcher first keeps one watcher per field, so each keystroke filters once.
        	Object oldWatcher = find.getTag();
        	if(oldWatcher instanceof TextWatcher)
        		find.removeTextChangedListener((TextWatcher) oldWatcher);
        	TextWatcher watcher = new TextWatcher() {
    		    public void afterTextChanged(Editable s) {
    		    }
    		    public void beforeTextChanged(CharSequence s, int start,
    		        int count, int after) {
    		    }
    		    public void onTextChanged(CharSequence s, int start,
    		        int before, int count) 
    		    {
    		    	// Every change restarts the search from the first match.
    		    	filter(s);
    		    }
    		};
        	find.addTextChangedListener(watcher);
        	find.setTag(watcher);
            
        }
       
        // Up and down step to the previous and next match.
        Button buttonUp = (Button) v.findViewById(R.id.buttonUp);
        if(buttonUp != null)
        {
        	buttonUp.setOnClickListener(new View.OnClickListener()
        	{
				@Override
				public void onClick(View v) 
				{
					findPrev();
				}
        	});
        }
        Button buttonDown = (Button) v.findViewById(R.id.buttonDown);
        if(buttonDown != null)
        {
        	buttonDown.setOnClickListener(new View.OnClickListener()
        	{
				@Override
				public void onClick(View v) 
				{
					findNext();
				}
        	});
        }
		return v;
	}
	// restarts the search from the first occurrence
    public void filter(CharSequence query)
	{
	    // Index 0 makes the first occurrence current; -1 marks the position as unknown until
	    // filterText finds it.
	    final String finalQuery = query.toString();
	    _foundIndex = 0;
	    _foundPosition = -1;

	    filter2(finalQuery);
	}
	public void filter2(String query)
	{
		 // Stored even when the find views are absent, so prev and next can rerun the same query.
		 _findText = query;
	   if(_editEdit == null)
		   return;
	    
	   if(_textFind == null)
		   return;
	    
	   // toString gives the editor's plain text without any highlight spans left by an earlier
	   // search.
	   String editfulltext = _editEdit.getText().toString();
	   
	   filterText(_editEdit, _textFind, editfulltext, query);
	}
    /**
     * Fills the editor with one row per point of the current catalog, each field followed by a
     * comma and padded. The editor is left untouched when no catalog is selected.
     */
    public void setEditText(EditText editText)
    {
        
        if(_selected_catalog == null)
        	return;
        
        Catalogs catalogs = Catalogs.getInstance();
        String[] values;

        
        ConvertAndFormat cs = catalogs.getCatalogConvertAndFormat();
        
        StringBuffer sb = new StringBuffer();
        // add each point
		for(CatalogPoint point: catalogs.getCatalogPoints())
        {
			values = cs.coordinateToStrings(point.getCoordinate());
            
			String s = point.name + ",";
			// Each field is padded to one more than its width. Example: name "P1" with width 9
			// gives "P1," plus seven spaces, ten characters in all.
			while(s.length() <= _widths[0])
				s += " ";
			sb.append(s);
			s = values[0] + ",";
			while(s.length() <= _widths[1])
				s += " ";
			sb.append(s);
			s = values[1] + ",";
			while(s.length() <= _widths[2])
				s += " ";
			sb.append(s);
			s = values[2] + ",";
			while(s.length() <= _widths[3])
				s += " ";
			sb.append(s);
			s = point.getCode() + ",";
			while(s.length() <= _widths[4])
				s += " ";
			sb.append(s);
            // The last field is not padded and holds the point's comment.
            sb.append(point.getComment());
            sb.append("\n");
        }
		
		

		editText.setText(sb.toString());
    }
	
	/**
	 * Highlights each occurrence of findText in fullText, marks the current one, counts them all
	 * and scrolls the editor to the line of the current match.
	 */
	public void filterText(final EditText editText, final TextView textFind, String fullText, String findText)
	{
		// locate each text or simply return
		if(findText == null || findText.length() <= 0)
		{
			// An empty query shows the text without highlights and leaves the count and the label
			// as they were.
			editText.setText(fullText);
			return;
		}
		
	    // highlight at most 500 occurrences
		_foundCount = 0;
	    int pos = 0;

	    
	    Spannable spanText = new SpannableString(fullText);
        
        // Loop to highlight the string fullText;
        int max = 500;
        int found = 0;
        int ifoundPosition = 0;
	    // Matches do not overlap, because the search resumes after each one. Example: "aa" in
	    // "aaaa" is found at 0 and at 2, a count of 2.
	    while (pos < fullText.length() )
	    {
	        // Locate next occurrence of findText string
	    	int index = fullText.indexOf(findText, pos);

	    	// break when none more
	    	if(index < 0)
	    		break;

	    	// set new position beyond found text
	    	pos = index + findText.length();
	    	
	        // Set span for just found text
	    	if(found < max)
	    	{
	    		// The current match is opaque red and the others opaque green. Only the first 500
	    		// matches get a span, but counting continues past them.
	    		spanText.setSpan(new ForegroundColorSpan(_foundIndex == _foundCount ? 0xffff0000 : 0xff00ff00), index, pos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    		found += 1;
	    	}
	    	// Example: with _foundIndex 2, the offset of the third occurrence becomes both the
	    	// scroll target and _foundPosition.
	    	if(_foundIndex == _foundCount)
	    	{
	    		ifoundPosition = index;
	    		_foundPosition = index;
	    	}
	    	_foundCount += 1;
	    }
	    
	    // scroll to found
	    {
		    int ico = 0;
		    int iline = 0;
		            // get line from position
		            while(ico < ifoundPosition)
		            {
		                int iln = fullText.indexOf('\n', ico);
		                if(iln < 0 || iln >=  ifoundPosition)
		                    break;
		                ico = iln + 1;
		                iline = iline + 1;
		            }

		    final int scrollLine = iline;       
		    
			editText.setText(spanText);
			
	        //scroll:
	        editText.post(new Runnable() 
	        {
	            public void run() 
	            {
	                // Posted so that the line top is read after the new text has been laid out; it
	                // scrolls _editEdit, the bound find editor.
	                int y = _editEdit.getLayout().getLineTop(scrollLine);
	                _editEdit.scrollTo(0, y);  
	        
	            }
	        });

	    }

		if(textFind != null)
		{
			// The label reports the full count, including any matches past the 500 that were
			// highlighted.
			if(_foundCount > 0)
				textFind.setText(String.format(_context.__("Found %d times"),_foundCount));
			else
				textFind.setText(_context.__("Text Not Found"));
		}
		
	}
	
    /**
     * Steps back by rerunning the search with a smaller index, then places the cursor on the
     * match; at the first match it does nothing.
     */
    public void findPrev()
    {
    	if(_foundIndex <= 0)
    	{
    		return;
    	}

    	_foundIndex -= 1;
	    _foundPosition = -1;

    	if(_findText != null)
    		filter2(_findText);
    	
    	if(_editEdit != null)
    	{
    		// The position stays -1 when the rerun found no match for this index, and then no
    		// selection is made.
    		if(_foundPosition >= 0 && _foundPosition < _editEdit.getText().length())
    		{
    			_editEdit.requestFocus();
    			_editEdit.setSelection(_foundPosition);
    		}
    	}
    	
    	
    }
    public void findNext()
    {
    	// Stops at the last match counted by the latest search; with no matches the count is 0, so
    	// the check returns as well.
    	if(_foundIndex >= _foundCount - 1)
    	{
    		return;
    	}

    	_foundIndex += 1;
	    _foundPosition = -1;

    	if(_findText != null)
    		filter2(_findText);
    	
    	if(_editEdit != null)
    	{
    		if(_foundPosition >= 0 && _foundPosition < _editEdit.getText().length())
    		{
    			_editEdit.requestFocus();
    			_editEdit.setSelection(_foundPosition);
    		}
    	}
    	
    	
    }
    
    
	public boolean deleteCatalog(String catalogname) 
	{
		if(catalogname == null)
			return false;
		
	    // The activity reloads the list whether or not the delete succeeded, and the delete's own
	    // result is returned.
	    boolean ok = Catalogs.getInstance().deleteCatalog(catalogname);

		// reload the catalog list
		CatalogPointsActivity2 activity = (CatalogPointsActivity2) _context;
		activity.prepareListData();
		
		return ok;
	}
	public boolean editCatalog(String catalogname)
    {
		if(catalogname == null)
			return false;
			
		Intent addIntent = new Intent(_context, CatalogInfoActivity.class);
		addIntent.putExtra("Catalog",catalogname); 
		// Started for a result under request code 162, with the catalog name in the "Catalog"
		// extra.
		_context.startActivityForResult(addIntent,162);
	
		return true;
    }
	
	public void saveCatalogPoints()
	{

		Catalogs catalogs = Catalogs.getInstance();

		// Writes only when the points were marked as changed, as saveUpdatedPoints does.
		if(catalogs._isChanged)
			catalogs.saveCatalogPoints();
	}
	
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
    {
        String headerTitle = getCatalogName(groupPosition);
        
        // The second header line shows the catalog's coordinate system guid in parentheses.
        String headerTitle2 = "(" + Catalogs.getInstance().getCSIDForCatalog(headerTitle).guid + ")";
 
        View v = convertView;
        
        if (v == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(_context.LAYOUT_INFLATER_SERVICE);
            v = infalInflater.inflate(R.layout.catalog_list_group, null);
        }
 
        // Positions past the end of the array are not stored.
        if(groupPosition < _groupViews.length)
        	_groupViews[groupPosition] = v;
        
        TextView tv = (TextView) v.findViewById(R.id.lblListHeader);
        TextView tv2 = (TextView) v.findViewById(R.id.lblListHeader2);
 
        tv.setTypeface(null, Typeface.BOLD);
        tv.setText(headerTitle);
        tv2.setText(headerTitle2);

        Button b = (Button) v.findViewById(R.id.buttonPlus);
        
        if(b != null)
        {
        	// Not focusable, so the button does not take focus away from the row and tapping the
        	// group can still expand it.
        	b.setFocusable(false);
        	// The position is boxed as an Integer, which the click listener casts back to int.
        	b.setTag(groupPosition);
        	b.setOnClickListener(_catalog_click_listener);
        }

        // add new point button, shown while the group is expanded
        View fab = v.findViewById(R.id.buttonAddPointFab);
        
        if(fab != null)
        {
            boolean is_current = headerTitle.equals(Catalogs.getInstance()._catalog_name);
        	fab.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        	fab.setOnClickListener(new View.OnClickListener() 
			{
    			public void onClick(View v) 
    			{
    				doAddPoint();
    			}
    		});
        	
        }
        
        _foundPosition = 0;
        return v;
    }

	@Override
	public void onGroupExpanded(int groupPosition) 
	{
        String catalogname = getCatalogName(groupPosition);
        
        if(catalogname == null)
        	return;
        
		_selected_catalog = catalogname;
		// Expanding a group makes its catalog the current one before the activity is asked to
		// refresh.
		Catalogs.getInstance().setCurrentCatalogName(catalogname);
        
        ((CatalogPointsActivity2) _context).doRefresh();

        ExpandableListView listView = (ExpandableListView) _context.findViewById(R.id.listView1);
        
		// Keeps only one group open. Example: expanding 3 while 1 is open collapses 1 and records
		// 3; expanding the same group again collapses nothing.
		if(previousExpandedGroup != -1 && previousExpandedGroup != groupPosition) 
		{
			listView.collapseGroup(previousExpandedGroup);
        }
		
		previousExpandedGroup = groupPosition;
	}
	
	
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return true;
	}

	
	public String getSelectedCatalogName()
	{
		return _selected_catalog;
	}

	
	public void doAddPoint()
	{
		// Pending editor changes are saved before the point screen opens.
		saveCatalogPoints();
		
		Catalogs catalogs = Catalogs.getInstance();
		_newPoint.name = catalogs.generateNextPointName(_newPoint.name);
		
		Intent addIntent = new Intent(_context, CatalogPointActivity.class);
        addIntent.putExtra("PointName", _newPoint.name); 
        addIntent.putExtra("PointType", "catalog");
        addIntent.putExtra("IsNewPoint", true);
        // Started for a result under request code 163, marked as a new catalog point.
        _context.startActivityForResult(addIntent,163);
		
	}

	public boolean isInFind()
	{
		// A missing panel counts as hidden.
		return (_layoutFind != null ? _layoutFind.getVisibility() : View.GONE) == View.VISIBLE;
	}

	
	public void stopFindInCatalog()
	{
		if(_layoutFind != null)
		{
			
			int visibility = _layoutFind.getVisibility();
			
			_layoutFind.setVisibility(View.GONE);

			// Restores the text from before the search, which removes the highlights and any edits
			// made while searching.
			if(_editEdit != null && _textBeforeFind != null)
				_editEdit.setText(_textBeforeFind);

			_textBeforeFind = null;
			// With these cleared, filter2 returns early and isInFind reports false until find
			// starts again.
			_layoutFind = null;
			_editEdit = null;
			_editFind = null;
			_textFind = null;

			notifyDataSetChanged();
		}
	}
	
	public void startFindInCatalog()
	{
		// Each failed lookup ends the method at once, and fields bound before it keep their
		// values.
		_layoutFind = _lastItemView != null ? _lastItemView.findViewById(R.id.layoutFind) : null;
		if(_layoutFind == null)
			return;
		
		_editEdit = _lastItemView != null ? (EditText) _lastItemView.findViewById(R.id.editEdit) : null;
		if(_editEdit == null)
			return;
		
		_textFind = (TextView) _layoutFind.findViewById(R.id.textFind);
		if(_editEdit == null)
			return;
		
		_editFind = (EditText) _layoutFind.findViewById(R.id.editFind);
		if(_editFind == null)
			return;
		

		// Captured before the panel opens, to be restored by stopFindInCatalog or saved by
		// saveUpdatedPoints.
		_textBeforeFind = _editEdit.getText().toString();
		
		_layoutFind.setVisibility(View.VISIBLE);
		
		// Clearing the query fires the find field's watcher, which calls filter with an empty
		// string and so sets the editor text back without highlights.
		_editFind.setText("");
		
		// The keyboard is requested for the editor, and focus then moves to the find field.
		showKeyboard(_editEdit);
		
		_editFind.requestFocus();
	}

	
	public void showKeyboard(EditText editText) 
	{
        if(_context == null)
        	return;
        
        InputMethodManager inputMethodManager = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

	@Override
	public void pointAdded() 
	{
		// Looks up the editor through the activity rather than through a bound row, and refills it
		// only when both the editor and the find label are found.
		EditText editEdit = (EditText) _context.findViewById(R.id.editEdit);
		TextView textFind = (TextView) _context.findViewById(R.id.textFind);
		
		if(editEdit != null && textFind != null)
			setEditText(editEdit);
	}
}
