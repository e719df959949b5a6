/*
 * Builds the editing rows for a list of feature values, one row per FeatureCodeFeatureValue,
 * showing a spinner for enumerated domains and a text field otherwise. The base adapter receives
 * valuesString only to know the rows, while getView reads the value at the same position from
 * _values, so both lists must be parallel. Each widget carries its value object in its tag, and
 * the listeners write the user's choice or text straight back into that object's value field. Text
 * typing is routed through _edit, the last field that gained focus.
 */
package com.eldenia.storage.gui;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.eldenia.storage.Feature;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.storage.FeatureDomain.DomainType;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

public class FeatureValuesListViewAdapter extends ArrayAdapter<String>
{
    public int layoutResourceId;
    public Context context;
    public ArrayList<FeatureCodeFeatureValue> _values;
    public JavadActivity _activity;
    /**
     * Last text field that gained focus, set by the focus listener and read by the shared text
     * watcher.
     */
    public EditText _edit;
    
    public FeatureValuesListViewAdapter(JavadActivity context, int layoutResourceId, 
                                        ArrayList<FeatureCodeFeatureValue> values, ArrayList<String> valuesString)
    {
        super(context, layoutResourceId, valuesString);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        _values = values;
        _activity = context;
        
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent)
    {
      LayoutInflater inflater = ((Activity)context).getLayoutInflater();
      // A new row is inflated on each call and convertView is not reused, so every row gets fresh
      // widgets and fresh listeners.
      View row = inflater.inflate(layoutResourceId, parent, false);
      
      FeatureCodeFeatureValue value = _values.get(position);
      
      TextView tv = (TextView)row.findViewById(R.id.textViewValue);
      tv.setText(value.feature);
      
      final EditText edit = (EditText)row.findViewById(R.id.editTextValue);
      final Spinner spinner = (Spinner)row.findViewById(R.id.spinnerValue);
      
      if (value.type==DomainType.DOMAIN_ENUM) {
    	  spinner.setVisibility(View.VISIBLE);
    	  edit.setVisibility(View.GONE);
    	  
          JobDB jdb = JobDB.getInstance();
          
          // The choices come from the feature code's definition: the code is looked up by
          // value.code, then its feature by name; if either is missing the spinner gets an empty
          // list.
          FeatureCode fc = jdb.findCode(value.code);
          Feature feat = null;
          ArrayList<String> values = new ArrayList<String>();
          
          int idx = -1;
                    
          if (fc!=null && fc.features!=null) {
        	  for(Feature f:fc.features) {
        		  if (f.name.equals(value.feature)) {
        			  feat = f;
        			  break;
        		  }
        	  }
        	  
        	  if (feat!=null && feat.type!=null && feat.type.values!=null) {
        		  String val = value.value;
        		  
        		  // An empty or null stored value falls back to the domain default, so a new entry
        		  // starts on the default choice. Example: with choices A, B, C, no stored value
        		  // and default B, idx becomes 1.
        		  if (val==null || val.length()==0) {
        			  val = feat.type.defValue;
        		  }
        		  
        		  values = feat.type.values;
        		  for(int i=0; i<values.size(); ++i) {
        			  if (values.get(i).equals(val)) {
        				  idx = i;
        				  break;
        			  }
        		  }
        	  }
          }
          
          _activity.setSpinnerAdapter(spinner, values);

    	  // With no matching choice idx stays -1 and the spinner keeps its own initial selection.
    	  if (idx>=0) {
    		  spinner.setSelection(idx);
    	  }
    	  // The listener reads the value from the parent's tag, so it writes into this row's
    	  // object without capturing it.
    	  spinner.setTag(value);
    	  
          spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

              @Override
              public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            	  ((FeatureCodeFeatureValue)parent.getTag()).value = (String)parent.getItemAtPosition(position);
              }

              @Override
              public void onNothingSelected(AdapterView<?> parent) {
                  // do nothing
              }

          });
          
      } else {
    	  // Integer domains get a plain numeric keyboard; number domains also allow a sign and a
    	  // decimal point; anything else is free text.
    	  if (value.type==DomainType.DOMAIN_INTEGER) {
    		  edit.setInputType(InputType.TYPE_CLASS_NUMBER);
       	  } else if (value.type==DomainType.DOMAIN_NUMBER) {
    		  edit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_CLASS_NUMBER);
       	  } else {
    		  edit.setInputType(InputType.TYPE_CLASS_TEXT);
       	  }
     	  
    	  edit.setTag(value);
    	  spinner.setVisibility(View.GONE);
    	  edit.setVisibility(View.VISIBLE);
    	  
          edit.setText(value.value);
          
          // Added after setText, so filling in the stored value does not fire it; it writes the
          // text of _edit, the focused field, into that field's own tagged value.
          edit.addTextChangedListener(new TextWatcher() {
              @Override
              public void afterTextChanged(Editable s) {
                  if (_edit!=null) {
                	  String txt = _edit.getText().toString();
                	  
                      FeatureCodeFeatureValue fv = ((FeatureCodeFeatureValue)_edit.getTag());
                      
                      fv.value = txt;
                  }
              }
              @Override
              public void beforeTextChanged(CharSequence s, int start, int count, int after) {   
              }
              @Override
              public void onTextChanged(CharSequence s, int start, int before, int count) {
              }
          });
          
          edit.setOnEditorActionListener(new OnEditorActionListener(){
              public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                  // Commits on the search or done action, or on an Enter key press; Shift+Enter is
                  // passed on instead of being consumed.
                  if (actionId == EditorInfo.IME_ACTION_SEARCH
            		 || actionId == EditorInfo.IME_ACTION_DONE
            		 ||	(event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                      event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                        if (event==null || !event.isShiftPressed()) {
                            // the user is done typing.
                          	String txt = v.getText().toString();
                          	
                          	FeatureCodeFeatureValue fv = ((FeatureCodeFeatureValue)v.getTag());
                          	
                          	fv.value = txt;
                            return true; // consume.
                        }                    
                    }
                    return false; // pass on to other listeners.
                }
            });
          
          edit.setOnFocusChangeListener(new OnFocusChangeListener(){
	          @Override
	          public void onFocusChange(View v, boolean hasFocus) {
	        	  // Losing focus commits the field's text to its value object; any other focus
	        	  // change makes this field the target of the text watcher.
	        	  if (!hasFocus && v instanceof TextView) {
	        		  TextView edit = (TextView)v;
	        		  String textAsString = edit.getText().toString();
	      
	        		  FeatureCodeFeatureValue fv = ((FeatureCodeFeatureValue)edit.getTag());
	        		  fv.value = textAsString;
	        	  } else {
	        		  _edit = (EditText)v;
	        	  }
	          }
          });
      }
      
      return row;
      
    }
    
}
