/*
 * Base activity for editing a complex object. It holds the object and a modified flag, fills a
 * colour spinner from a fixed palette, and writes the chosen colour back into the object's
 * representation. Closing the activity calls saveComplexObject, which here just returns true.
 */
package com.eldenia.storage.gui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.eldenia.storage.MapRepresentation;
import com.eldenia.storage.R;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.utils.JavadActivity;

public class BaseComplexObjectActivity extends JavadActivity {
	/**
	 * Spinner positions index this array, so setColorControls and updateColorFromControls both
	 * rely on its order.
	 */
	public static final int[] COLORS = new int[] {-1,-16777216,-65536,-16776961,-16711936,-7829368,-12303292,-3355444,-16711681,-65281,-256};
	
	public boolean _isModified;
	public VSComplexObject _object;

	
	@Override
	public void onCreate(Bundle savedInstanceState,int id) {
		super.onCreate(savedInstanceState, id);
		_isModified = false;
	}

	public void setColorControls(){
		String[] csp = new String[COLORS.length];
		int colorpos =-1;
		// If several entries match, the last one wins. If none matches, colorpos stays -1 and the
		// spinner keeps its default selection.
		for(int i=0;i<csp.length;i++){
			csp[i]=ComplexObjectListAdapter.colorToString(COLORS[i]);
			if(_object.getColor()==COLORS[i])colorpos = i;
		}
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,csp){
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View ret;
				// Passing null builds each row anew before its background is set to the palette
				// colour at that position.
				ret = super.getDropDownView(position, null, parent);
		        ret.setBackgroundColor(COLORS[position]);
				return ret;
			}
		};
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		Spinner sp = (Spinner)findViewById(R.id.spinnerColor);
		sp.setAdapter(aa);
		if(colorpos>=0)sp.setSelection(colorpos);
	}
	/**
	 * Returns true only for a valid position whose colour differs from the current one. A missing
	 * representation is created before linecolor is set.
	 */
	public boolean updateColorFromControls(){
		Spinner sp = (Spinner)findViewById(R.id.spinnerColor);
		int pos = sp.getSelectedItemPosition();
		if((pos>=0)&&(pos<COLORS.length)&&(COLORS[pos]!=_object.getColor())){
			if(_object.representation==null)_object.representation = new MapRepresentation();
			_object.representation.linecolor = COLORS[pos];
			return true;
		}else return false; 
	}
	
	@Override
	public void closeActivity(){
		saveComplexObject();
	}
	public boolean saveComplexObject(){
		return true;
	}

}
