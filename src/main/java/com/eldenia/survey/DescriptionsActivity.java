/*
 * Lists the point descriptions remembered in JobDB, sorted by the spinner choice, and lets the
 * user pick one or delete entries. Each resume and each sort change re-reads and re-sorts the list
 * through readPreviousDescriptions. The delete menu item toggles an edit mode that swaps in
 * DescriptionsListViewAdapter with the edit row layout. Tapping a row stores its text in
 * SurveySettings._pointDescription and navigates up; a remove click drops the tagged text from the
 * list, the adapter and JobDB's memory, then rewrites Descriptions.txt in the settings folder.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.eldenia.storage.DescriptionInfo;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.gui.DescriptionsListViewAdapter;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class DescriptionsActivity extends JavadActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.activity_descriptions);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu, R.menu.descriptions);
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if( item.getItemId() == R.id.action_delete ) {
			
			// The menu item only toggles the mode and rebuilds the list; removal happens through
			// removeDescriptionOnClickHandler.
			_edit_mode = !_edit_mode;
			
			updateTable();
				
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
    
	public ArrayList<String> _descriptions;
	
	/**
	 * Spinner position: 0 sorts by trimmed text ignoring case, 1 by date, 2 by count ascending
	 * (e.g. 3 before 7); any other value leaves JobDB's order, since Arrays.sort on objects is
	 * stable.
	 */
	public int _sortBy;
	public boolean _edit_mode = false;
	
	public ArrayAdapter<String> _adapter;
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
        Spinner dropdown = (Spinner)findViewById(R.id.spinnerSort);
        // Read before the listener is set so the first updateTable below already uses the current
        // selection.
        _sortBy = dropdown.getSelectedItemPosition();
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Spinner dropdown = (Spinner)findViewById(R.id.spinnerSort);
		        _sortBy = dropdown.getSelectedItemPosition();
		        
		        updateTable();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
        
        updateTable();		
	}
	
	public void updateTable()
	{
        // Rebuilt from JobDB on every call, so the list and adapter are replaced rather than
        // updated.
        _descriptions = readPreviousDescriptions(_sortBy);

        // -- Find the ListView in the XML
        ListView listView = (ListView)findViewById(R.id.listview);
        
        if(_edit_mode) {
	        _adapter = new DescriptionsListViewAdapter(this, R.layout.descriptions_edit_row, _descriptions);
	        listView.setAdapter(_adapter);
        }
        else {
            _adapter = new ArrayAdapter<String>(this, _edit_mode ? R.layout.descriptions_edit_row : R.layout.descriptions_row, _descriptions);
            listView.setAdapter(_adapter);
        }
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// Bounds check skips clicks for positions outside the current list.
            	if(_descriptions != null && position >= 0 && position < _descriptions.size() )
            	{
	            	String description = _descriptions.get(position);
	                
	                SurveySettings settings = SurveySettings.getInstance();
	                settings._pointDescription = description;
	                
	                // closeActivity does nothing here; the chosen text is already stored in
	                // settings before navigating up.
	                closeActivity();
	                DescriptionsActivity.this.navigateUpFromSameTask();
            	}
            }
        });

	}
	
	/**
	 * Sorts the array JobDB returns and collects the trimmed texts, skipping blank ones; e.g. "
	 * Tree " and " " give just "Tree".
	 */
	public ArrayList<String> readPreviousDescriptions(final int sortBy)
	{
		ArrayList<String> list=new ArrayList<String>();
    	
		final JobDB surveyDB = JobDB.getInstance();
		
		DescriptionInfo[] _descriptions = surveyDB.getLastDescriptions();
		// -- Sort
		Arrays.sort(_descriptions, new Comparator<DescriptionInfo>() {
			public int compare(DescriptionInfo o1, DescriptionInfo o2) {
				if( _sortBy == 0 )
					return o1.text.trim().compareToIgnoreCase(o2.text.trim());
				else if( _sortBy == 1 )
					return o1.date.compareTo(o2.date);
				else if( _sortBy == 2 )
					return o1.count - o2.count;
				return 0;
			} });
		
		for(DescriptionInfo d:_descriptions)
		{
			if(d.text.trim().length()>0)
				list.add(d.text.trim());
		}
		
		return list;
	}
	
	/**
	 * Overwrites Descriptions.txt with one line per entry of _descriptions, which updateTable must
	 * have filled first; an IO error is logged and returns false.
	 */
	public boolean savePreviousDescriptions()
	{
		try
		{
			File descriptionsFile = new File(FileFunctions.getSettingsFolder(), "Descriptions.txt");
			if(!descriptionsFile.exists()) {
				descriptionsFile.createNewFile();
			}
			FileOutputStream fOut = new FileOutputStream(descriptionsFile);
			OutputStreamWriter osw = new OutputStreamWriter(fOut); 
			for(int i=0; i<_descriptions.size(); i++)
				osw.append(_descriptions.get(i).toString()+"\n");
			osw.close();
			fOut.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}	
	
	public void removeDescriptionOnClickHandler(View view)
    {
		// The view's tag carries the description text; getPosition finds its first match in the
		// adapter, and nothing changes when it is absent.
		String item = (String)view.getTag();
		if( _adapter != null )
		{
			int pos = _adapter.getPosition(item);
			if(pos>=0)
			{
				_descriptions.remove(pos);
				_adapter.remove(item);
				// Also removed from JobDB's in-memory last-descriptions list, then the file is
				// rewritten from what remains.
				JobDB.getInstance()._memory._last_descriptions.remove(item);

				savePreviousDescriptions();
			}
		}
    }
	
	@Override	
	public void closeActivity() 
	{
		; // - Nothing to do here
	}
}
