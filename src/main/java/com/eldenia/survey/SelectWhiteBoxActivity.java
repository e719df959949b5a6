/*
 * Shows a grid of every DrawWhiteBox.What value so the user can pick what the box in the static
 * _selectedItem displays. A click sets the box's what and writes its string form into the
 * settings' additional view index list at the position stored in the box's tag. It then saves the
 * settings and closes the screen. Cells stay disabled while _selectedItem is null, and the box's
 * current choice is disabled and drawn in light gray.
 */
package com.eldenia.survey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.util.ArrayList;

public class SelectWhiteBoxActivity extends JavadActivity {
	
	public static DrawWhiteBox _selectedItem = null;
	
	public class WhiteBoxAdapter extends BaseAdapter {
	    public Context mContext;
	    public boolean mTheme = false;
	    public WhiteBoxAdapter(Context c, boolean theme) {
	        mContext = c;
	        mTheme = theme;
	    }

	    public int getCount() {
	        return _whats.length;
	    }

	    /**
	     * With no box to edit every cell is disabled; otherwise only the cell for the current
	     * choice is.
	     */
	    public boolean isEnabled(int position) {
	    	if (_selectedItem == null) return false;
	    	return _whats[position] == _selectedItem._what ? false : true;
	    }
	    
	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    @SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) {
	        View grid;
	        LayoutInflater inflater = (LayoutInflater)   getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        DrawWhiteBox.What what = _whats[position];

	        grid = inflater.inflate(R.layout.white_box_grid_item, parent, false);
	       
	        grid.setBackgroundColor(ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE);
	        
	        TextView textView = (TextView) grid.findViewById(R.id.grid_item_text);
            textView.setTextColor(ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK);
            
            if (_selectedItem != null && _selectedItem._what == what) {
            	textView.setTextColor(Color.LTGRAY);
            }
	        
	        String str = DrawWhiteBox.getNamesForWhat(what, SelectWhiteBoxActivity.this);
	        String str1 = firstString(str);
	        String str2 = secondString(str);
	        // Text is the name split at its first newline onto two lines after a leading blank
	        // line; a second part shorter than 12 characters gets one more line.
	        String strTxt = "\n" + str1 + "\n" + str2;
	        if (str2.length() < 12) strTxt += "\n ";
	        
	        textView.setText(strTxt);
	        return grid;
	    }	    

	    // Get first string
	    // For example firstString("123\n45") = "123"
	     
	    public String firstString(String str) {
	    	int n = str.indexOf("\n");
	    	if (n == -1) return str;
	    	return str.substring(0, n);
	    }
	    
	    // Get second string (after \n)
	    
	    public String secondString(String str) {
	    	// For example secondString("123\n45") = "45", and a string with no newline gives "".
	    	int n = str.indexOf("\n");
	    	if (n == -1) return "";
	    	return str.substring(n + 1);
	    }
	}

	public WhiteBoxAdapter _adapter;
	
   public DrawWhiteBox.What[] _whats;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_select_white_box);
        
        _whats = DrawWhiteBox.What.values();
        
        final GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(_adapter = new WhiteBoxAdapter(this, ThemeUtils.isBlackTheme()));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	DrawWhiteBox.What newWhat = _whats[position];
            	
            	// Valid what. Update it.
            	if (_selectedItem != null) {
            		_selectedItem.setWhat(newWhat);
            		
            		// Save changes
            		int n = (Integer) _selectedItem.getTag();
            		SurveySettings settings = SurveySettings.getInstance();
        			ArrayList<String> indexes = settings.getAdditionalViewIndexes();
        			String whatStr = DrawWhiteBox.what2string(newWhat);

        			// An empty string form removes the entry, shifting later entries down one
        			// place; otherwise the entry is replaced. An index outside the list changes
        			// nothing here.
        			if (whatStr.length() == 0) {
        				if (n >= 0 && n < indexes.size()) {
        					indexes.remove(n);
        				}
        			} else {
	        			if (n >= 0 && n < indexes.size()) {
	        				indexes.set(n, whatStr);
	        			}
        			}
        			
        			// Pads with empty entries up to the on-screen count, then makes sure the list
        			// ends with an empty entry. Example: ["A","B"], count 3, n=1 set to "C" gives
        			// ["A","C"], then ["A","C",""], and no further entry since the last is already
        			// empty.
        			while(indexes.size() < settings._additionalIndexesOnScreen) {
        				indexes.add("");
        			}
        			
        			if (indexes.size() == 0 || indexes.get(indexes.size() - 1).length() > 0) {
        				indexes.add("");
        			}
        			
        			settings.saveSettings(null);
            	}
            	
        		// Closes the picker whether or not a box was being edited.
        		finish();
             }
        });	
   }
    
    @Override
	public void onResume() {
		super.onResume();
	}
}
