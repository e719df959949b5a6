/*
 * Base screen for editing one correction source of the rover or base list, with subclasses
 * supplying the modem-specific parts through abstract hooks. onCreate loads the selected source
 * into _server. Back or home calls saveSettings, which takes an error string from the subclass,
 * checks the name is unique and then writes the source, or offers a dialog instead. Reading from
 * the receiver runs a subclass hook on a worker thread and posts the result back through _h.
 * Control values are snapshotted into the static _valuecontrols across state save and restore, and
 * the correction-type spinner switches between a short and an extended list whose positions are
 * mapped to one numbering.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.peltetro.PelteTroActivity;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.RCVSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.branches.JMTBranches;

import java.io.File;
import java.util.ArrayList;

/**
 * Subclasses must implement saveModemSettings, setModemSettingsToControls,
 * readModemSettingsFromReceiverInBackground and saveConnectedTo; the layout must contain
 * buttonReadFromReceiver.
 */
public abstract class ConfigureCorrectionStyleBaseActivity extends JavadActivity {

    public ProgressDialog _progressDialog = null;
    
	/**
	 * Set in onCreate from the selected source; when none is selected it is null and
	 * _initial_style_name is empty.
	 */
	public ServerSettings _server;
	/**
	 * saveSettings checks for a duplicate name only when _server._name differs from this, so
	 * keeping the original name never clashes with the source itself.
	 */
	public String _initial_style_name;


	/**
	 * Chooses which CorrectionSources instance every method here works on.
	 */
	public boolean _isRover = true;
	/**
	 * Armed on each resume; while set, the layout listener hides the soft keyboard when it
	 * appears, and it is cleared once that succeeds or the configuration changes.
	 */
	public boolean _isFirstTimeToHideKeyboard = false;
	/**
	 * Set whenever instance state is saved or restored, marking that _valuecontrols holds a
	 * snapshot to restore.
	 */
	public boolean _shouldRestoreControlsFromValues = false;
	
	/**
	 * When true, both spinner lists start with an extra command item, so every correction position
	 * is shifted by one.
	 */
	public boolean _isCmdEnabled = false;
	/**
	 * Tells which list the spinner currently shows; getCorrectionTypePosition and the item
	 * listener depend on it.
	 */
	public boolean _isExtendedCorrectionType = false; 

	@Override
	public void onCreate(Bundle savedInstanceState, int layoutid) {
		super.onCreate(savedInstanceState, layoutid);
		
		// Without the extra, the field keeps its default of true.
		if (getIntent().hasExtra("IsRover"))
			_isRover = getIntent().getBooleanExtra("IsRover", true);
		
		_server = CorrectionSources.getInstance(_isRover).getSelectedCorrectionSource();
		_initial_style_name = _server != null ? _server._name : "";
		
		// The delete button is optional and is always hidden, though its click handler stays
		// attached.
		Button b = (Button) findViewById(R.id.buttonDeleteStyle);
		if (b!=null) {
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteStylePressed();
				}
			});
			b.setVisibility(View.GONE);

		}
		// Not null-checked, so every subclass layout must provide this button.
		Button buttonReadFromReceiver = (Button) findViewById(R.id.buttonReadFromReceiver);
		buttonReadFromReceiver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readFromReceiverClicked();
			}
		});
		
		Button buttonReadFromPelteTro = (Button) findViewById(R.id.buttonReadFromPelteTro);
		if(buttonReadFromPelteTro != null) {
			buttonReadFromPelteTro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					readFromPelteTroClicked();
				}
			});
			
			// The button stays in the layout but is hidden on builds without PelteTro support.
			if(!JMTBranches.hasPELTETRO()) {
				buttonReadFromPelteTro.setVisibility(View.GONE);
			}
		}
	}

    @Override
    public void onResume() {
    	super.onResume();
    	_isFirstTimeToHideKeyboard = true;
		
    	// Each call registers another global layout listener on the content view.
    	setListenerToRootView();
		
		// The More button is one-way: it hides itself and reveals layoutMore, with nothing here
		// reversing that.
		Button buttonMore = (Button) findViewById(R.id.buttonMore);
		if (buttonMore != null){
			buttonMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Button)findViewById(R.id.buttonMore)).setVisibility(View.GONE);
					findViewById(R.id.layoutMore).setVisibility(View.VISIBLE);
				}
			});
	    	buttonMore.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable2(R.drawable.ic_more), null);
		}
    }
    
	@SuppressWarnings("deprecation")
	public Drawable getDrawable2(int drawableId){
    	// The theme-aware overload exists only from API 21; older versions fall back to the
    	// deprecated call.
    	return android.os.Build.VERSION.SDK_INT >= 21 ? getResources().getDrawable(drawableId, getTheme()) : getResources().getDrawable(drawableId);	
    }
    
	public boolean _isKeyboardOpened = false;
    public void setListenerToRootView(){
		 final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
         activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                 new ViewTreeObserver.OnGlobalLayoutListener() {
                         @Override 
                         public void onGlobalLayout() {
                                 // a large height difference means the soft keyboard is shown
                                 int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                                 // Example: a root of 1920 px and content of 1100 px gives 820, so
                                 // the keyboard counts as open; the threshold is in raw pixels,
                                 // not dp.
                                 if (heightDiff > 100) {
                                	 	// hideSoftKeyboard clears the flag only when some view has
                                	 	// focus, so without focus this retries on the next layout
                                	 	// pass.
                                	 	if (_isFirstTimeToHideKeyboard)
                                	 		hideSoftKeyboard();
                                        boolean alreadyOpen = _isKeyboardOpened;
                                        _isKeyboardOpened =  true;
                                 } else if (_isKeyboardOpened){
                             		_isKeyboardOpened =  false;
                                 }
                         }
                 });
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    { 
            super.onConfigurationChanged(newConfig); 
            // Toasts appear only on the first configuration change after resume, and the flag is
            // cleared either way, so later keyboard appearances are no longer hidden
            // automatically.
            if (_isFirstTimeToHideKeyboard) {
	            if (Configuration.HARDKEYBOARDHIDDEN_NO == newConfig.hardKeyboardHidden) 
	            { 
	                    Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show(); 
	            } 
	            else if (Configuration.HARDKEYBOARDHIDDEN_YES == newConfig.hardKeyboardHidden) 
	            { 
	                    Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();    
	            } 
            }
            _isFirstTimeToHideKeyboard = false;
    } 

	@Override
	public void hideSoftKeyboard() {
		// A focused view is needed for the window token; without one nothing happens and the flag
		// stays set.
		if (getCurrentFocus()!=null){
			InputMethodManager m = 
					(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			_isFirstTimeToHideKeyboard = false;
		}
	}
	
	/**
	 * Asks for confirmation; only the positive button deletes, and Cancel just closes the dialog.
	 */
	public void deleteStylePressed() {
		AlertDialog.Builder msgbox = new AlertDialog.Builder(this);
		msgbox.setTitle(String.format(__("Delete style %s"), _server._name));
		msgbox.setMessage(String.format(__("Do you want to delete style %s?\nThe action can be undone!"), _server._name));
		msgbox.setPositiveButton(__("Delete"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteStyle();
					}
				});

		msgbox.setNegativeButton(__("Cancel"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		msgbox.show();
	}

	/**
	 * A new, unsaved source has no file, so only a saved one has <name>.ini removed from the
	 * correction sources folder. On failure a toast is shown, false is returned and the screen
	 * stays. On success the list is rebuilt, index 0 is selected and the screen closes.
	 */
	public boolean deleteStyle() {
		CorrectionSources cs = CorrectionSources.getInstance(_isRover);
		if (!cs.isNewServerSelected()) {
			File f = new File(FileFunctions.getCorrectionSourcesFolder(),
					_server._name + ".ini");

			// A missing file counts as failure just like a failed delete, since the ternary yields
			// true when the file is absent.
			if (f.exists() ? !f.delete() : true) {
				showToastLong(String
						.format(__("Can not delete correction source %1$s \n( file %2$s )"),
								_server._name, f.getAbsolutePath()));

				return false;
			}
		}
		
		cs.createValues();
		cs._selected_index = 0;
		setSourceToUnknown();
		// Calls the superclass directly, skipping this class's onBackPressed, which would run
		// saveSettings and write the deleted style back.
		super.onBackPressed();

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The Up button follows the same save-then-leave rule as Back and always consumes the
		// event.
		if (id == android.R.id.home) {
			if (saveSettings())
				super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// When saving fails the screen stays open and the error dialog decides whether to leave.
		if (saveSettings())
			super.onBackPressed();
	}
	
	
    /**
     * Returns true after writing the source when there is no error. Otherwise it shows a dialog
     * titled with the error and returns false at once, leaving the choice to the dialog's
     * callback. An empty error string means success, so saveModemSettings must never return null.
     */
    public boolean saveSettings() {
		String err = saveModemSettings();

		if (err.length() == 0) {
			CorrectionSources correctionSources = CorrectionSources
					.getInstance(_isRover);
			// Only a renamed source is checked against existing names.
			if (!_server._name.equals(_initial_style_name))
				if (correctionSources.isConfigurationNameExist(_server._name))
					err = String.format(
							__("Source with name %s already exists!"),
							_server._name);
		}

		if (err.length() == 0) {
			// saving server settings
			_server.saveToFile();
			
			CorrectionSources corrections;	
			corrections = CorrectionSources.getInstance(_isRover);
			corrections.updateServerSettingsFor(_server);
			return true;
		}
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(err);
		ad.setItems(new CharSequence[] { __("Correct"),
				__("Close without saving"), __("Save anyway and close") }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 keeps editing, item 1 leaves without saving, and item 2 saves as in the
				// success path and then leaves.
				if (which ==0){
					// correcting
				} else {
					if (which == 2)
						if (_server != null) {
							_server.saveToFile();

							CorrectionSources correctionSources = CorrectionSources
									.getInstance(_isRover);
							correctionSources
									.updateServerSettingsFor(_server);
						}
					
					// Qualified super bypasses the overridden onBackPressed, which would run
					// saveSettings again and reopen this dialog.
					ConfigureCorrectionStyleBaseActivity.super.onBackPressed();
				}
				
			}
			
		});
		ad.show();
		return false;
    }

	/**
	 * Copies the controls into _server and returns an error message, or an empty string when the
	 * values are acceptable.
	 */
	public abstract String saveModemSettings();

    /**
     * Shows at most one dialog at a time and none once the activity is finishing or destroyed;
     * below API 17, where isDestroyed is unavailable, no dialog is shown at all.
     */
    public final void showUpdateProgress() {
		if (_progressDialog == null
				&& !isFinishing() 
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && !isDestroyed()) {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage(__("Reading setting..."));
            _progressDialog.show();
        }
    }
    
    /**
     * Has no effect when no dialog is shown, so it can be called more than once.
     */
    public final void closeUpdateProgress() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }
    
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		_shouldRestoreControlsFromValues = true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // The progress dialog is dismissed before state is saved, because the instance may be
	    // recreated.
	    closeUpdateProgress();
	    
	    // Clearing _h makes a background read still in progress skip posting its result to this
	    // instance.
	    _h= null;
	    
		// The snapshot goes into a static field so it outlives this instance and can be restored
		// after recreation.
		saveValuesFromControls();
		_shouldRestoreControlsFromValues = true;
		
	    super.onSaveInstanceState(outState);
	}

    
	/**
	 * Reading overwrites the current values, so the user must confirm first.
	 */
	public void readFromReceiverClicked() {
		 final AlertDialog.Builder dialog= new AlertDialog.Builder(this);
         
         dialog.setTitle(R.string.string_warning_string);  
         dialog.setMessage(R.string.read_from_receiver_warning);
		dialog.setPositiveButton(R.string.button_read_from_receiver, new DialogInterface.OnClickListener() {
			 
			 @Override
			 public void onClick(DialogInterface dialog,int which) {
				updateModemSettingsFromReceiver();
			  }});
         dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				dialog.dismiss();
 			}});
         
         dialog.setIcon(android.R.drawable.ic_dialog_alert);
         
         dialog.show();
	}
	

	public Handler _h;
	/**
	 * Order matters: progress shown, target receiver recorded, handler created on the UI thread,
	 * then the worker reads and posts the UI update back through that handler.
	 */
	public void updateModemSettingsFromReceiver() {
		showUpdateProgress();
		// before reading, save what receiver are we speaking about
		saveConnectedTo();
		
		_h = new Handler();
		(new Thread(new Runnable() {

			@Override
			public void run() {
				readModemSettingsFromReceiverInBackground();
				// Copied to a local so that a concurrent null from onSaveInstanceState cannot
				// cause a failure between the check and the post.
				Handler handler = _h;
				if (handler != null) // if not destroyed 
					handler.post(new Runnable() {
		
						@Override
						public void run() {
							closeUpdateProgress();

							// The controls are filled and then snapshotted again, so a later
							// recreation restores the values just read.
							setModemSettingsToControls();
							saveValuesFromControls();
						}
					});
			}

		})).start();
	}

	/**
	 * Runs on the UI thread after a background read and fills the controls from the data read.
	 */
	public abstract void setModemSettingsToControls();

	/**
	 * Runs on a worker thread, so it must not touch views.
	 */
	public abstract void readModemSettingsFromReceiverInBackground();

	/**
	 * Called on the UI thread before the read starts.
	 */
	public abstract void saveConnectedTo();

	@Override
	public void closeActivity() {
		setSourceToUnknown();
	}
	
	/**
	 * Resets the selection to index 0 only when the selected source is a new one that was never
	 * saved.
	 */
	public void setSourceToUnknown() {
		CorrectionSources cs = CorrectionSources
				.getInstance(_isRover);
   		if (cs.isNewServerSelected())
   			cs._selected_index = 0;
	}

	/**
	 * One snapshot entry; which field is meaningful depends on the control kind. Text and checkbox
	 * entries get selectedposition -1 so a position is never applied to them, while spinner
	 * entries leave edittext null.
	 */
	public class ControlValue {
		public int controlid;
		public String edittext;
		public int selectedposition;
		public boolean ischecked;

		public ControlValue(int id, int selectedpos){
			controlid = id;
			selectedposition = selectedpos;			
		}
		public ControlValue(int id, String text){
			controlid = id;
			edittext = text;

			selectedposition = -1;		
		}
		public ControlValue(int id, boolean checked){
			controlid = id;
			ischecked = checked;
			
			selectedposition = -1;		
		}
	}
	/**
	 * Static, so shared by all instances; saveValuesFromControls replaces it and
	 * restoreControlsFromValue clears it.
	 */
	public static ArrayList<ControlValue> _valuecontrols;
	/**
	 * Depth-first walk that appends one entry per EditText, CheckBox or Spinner. Spinner is itself
	 * a ViewGroup, so it must be tested before the ViewGroup branch or its item views would be
	 * walked instead.
	 */
	public void findControls(ViewGroup v, ArrayList<ControlValue> controlvalues){
		for (int i = 0; i < v.getChildCount(); ++i) {

			View child  = v.getChildAt(i);
			if (child instanceof EditText){
				EditText edit = (EditText)child;
				controlvalues.add(new ControlValue(child.getId(), edit.getText().toString()));
			}
			else if (child instanceof CheckBox){
				CheckBox checkbox = (CheckBox)child;
				controlvalues.add(new ControlValue(child.getId(), checkbox.isChecked()));
			}
			else if (child instanceof Spinner){
				Spinner spinner = (Spinner)child;
				controlvalues.add(new ControlValue(child.getId(), spinner.getSelectedItemPosition()));
			}else if (child instanceof ViewGroup)
				findControls((ViewGroup)child,controlvalues);
		} // end for
	}
	
	public void saveValuesFromControls(){
			ArrayList<ControlValue> controlValues = new ArrayList<ControlValue>();
	        // Starting from the decor view covers every control in the window.
	        ViewGroup v = (ViewGroup)getWindow().getDecorView();
	        findControls(v, controlValues);
	        
	        _valuecontrols = controlValues;
	}
	
	/**
	 * Matches entries to views by id, so a later entry with the same id overwrites an earlier one.
	 * Text is applied only when non-null and a spinner position only when within the current item
	 * count. The list is cleared afterwards, so a snapshot is applied only once.
	 */
	public void restoreControlsFromValue() {
		if (_valuecontrols != null)
        	for (ControlValue cv: _valuecontrols) {
        		View v = findViewById(cv.controlid);
        		if (v != null && v instanceof EditText && cv.edittext != null)
        			((EditText)v).setText(cv.edittext);
        		else if (v != null && v instanceof Spinner && 
        					cv.selectedposition >= 0 &&
        					cv.selectedposition < ((Spinner)v).getCount()) {
        			((Spinner)v).setSelection(cv.selectedposition);
        		} else if (v != null && v instanceof CheckBox) {
        			((CheckBox)v).setChecked(cv.ischecked);
        		}
        	}
        _valuecontrols = null;
	}

	
	/**
	 * Empty by default; subclasses override it to fill controls from the configuration string
	 * returned by PelteTroActivity.
	 */
	public void setPelteTroSettingsToControls(String configuration) {
	}

	/**
	 * Launches PelteTroActivity with request code 223, always flagged as rover whatever _isRover
	 * is. The mount point id is passed only when every link from _server to its nethub settings is
	 * present.
	 */
	public void readFromPelteTroClicked() {
		 final AlertDialog.Builder dialog= new AlertDialog.Builder(this);
         
         dialog.setTitle(R.string.string_warning_string);  
         dialog.setMessage(R.string.read_from_receiver_warning);
		dialog.setPositiveButton(R.string.button_read_from_peltetro, new DialogInterface.OnClickListener() {
			 
			 @Override
			 public void onClick(DialogInterface dialog,int which) {
				Intent i = new Intent(ConfigureCorrectionStyleBaseActivity.this, PelteTroActivity.class);
				
				i.putExtra("IsRover", true);
				
				if(_server != null && _server._rcvbase != null && _server._rcvbase._nethub != null)
					i.putExtra("MountPointId", _server._rcvbase._nethub._peltetro_mount_point_id);
				
				startActivityForResult(i,223);
			  }});
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				dialog.dismiss();
 			}});
        
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        
        dialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handled whenever data is returned, regardless of resultCode; a missing extra passes an
		// empty configuration, and the controls are then snapshotted.
		if(requestCode == 223 && data != null) {
			String jcConfiguration = "";
			if(data.hasExtra("PelteTroConfiguration"))
				jcConfiguration = data.getStringExtra("PelteTroConfiguration");
			setPelteTroSettingsToControls(jcConfiguration);
			saveValuesFromControls();
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shows the 13-entry extended list when the current type exists only in the extended
	 * numbering; otherwise it shows the short list of MSM3, CMR+, RTCM2 DGPS partial and a MORE
	 * entry. A null type is normalised to empty first.
	 */
	public void setSpinnerCorrectionType(boolean isCmdEnabled) {
		_isCmdEnabled = isCmdEnabled;
		if (_server._correction_type == null)
			_server._correction_type = "";
    	
   		Spinner spinnerCorrectionType = (Spinner) findViewById(R.id.spinnerCorrectionType);
		int selection = RTKBaseParameters.getSimpleCorrectionPosition(_server._correction_type);
		
   		int moreSelection = RTKBaseParameters.getExtendedCorrectionPosition(_server._correction_type);
   		
   		ArrayList<String> items = new ArrayList<String>();
   		if( selection == -1 &&  moreSelection  != -1) {
	    		if(isCmdEnabled)
					items.add(getString(R.string.correction_cmd));
	    		items.add(getString(R.string.rtcm3x_msm3));
	    		items.add(getString(R.string.rtcm3x_msm4_short));
	    		items.add(getString(R.string.rtcm3x_msm4));
				items.add(getString(R.string.rtcm30_min));
				items.add(getString(R.string.rtcm30_full));
				items.add(getString(R.string.rtcm20_full));
				items.add(getString(R.string.rtcm20_corrs_only));
				items.add(getString(R.string.jps_full));
				items.add(getString(R.string.jps_min));
				items.add(getString(R.string.cmr));
				items.add(getString(R.string.cmr_plus));
				items.add(getString(R.string.rtcm2x_dgps_full));
				items.add(getString(R.string.rtcm2x_dgps_part));
				
				selection = moreSelection;
				_isExtendedCorrectionType = true;
	    	} else {
	    		if(isCmdEnabled)
    					items.add(getString(R.string.correction_cmd));
	    		items.add(getString(R.string.rtcm3x_msm3));
	    		items.add(getString(R.string.cmr_plus));
	    		items.add(getString(R.string.rtcm2x_dgps_part));
	    		items.add(__("MORE CORRECTIONS >>"));
	    		
	    		_isExtendedCorrectionType = false;
	    	}

   		
   		setSpinnerAdapter(spinnerCorrectionType, items);

   		// Example: a type found only at extended position 5 with the command item enabled selects
   		// spinner position 6. An unknown type gives -1, which becomes 0, the command item.
   		if (isCmdEnabled)
    		selection +=1;
   		if (selection >= 0 && selection < spinnerCorrectionType.getAdapter().getCount())
   			spinnerCorrectionType.setSelection(selection);
   		// In the short list, MORE sits at position 3, or 4 with the command item. Picking it swaps
   		// in the extended list, selects its first entry and reopens the dropdown. Every selection
   		// then calls updateRateInfo.
   		spinnerCorrectionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
   			public void onItemSelected(AdapterView<?> arg0, View arg1,
   					int position, long id) {
   		    	int morePosition = 3;
   		    	
   		    	if(_isCmdEnabled)
   					morePosition++;
   				
   				// "MORE CORRECTIONS >>" switches the spinner to the extended list
   				if ( !_isExtendedCorrectionType &&
   					 position == morePosition) {
   	    			ArrayList<String> extendedItems = new ArrayList<String>();
   			   		if(_isCmdEnabled)
   						extendedItems.add(getString(R.string.correction_cmd));
	   	    		extendedItems.add(getString(R.string.rtcm3x_msm3));
	   	    		extendedItems.add(getString(R.string.rtcm3x_msm4_short));
	   	    		extendedItems.add(getString(R.string.rtcm3x_msm4));
					extendedItems.add(getString(R.string.rtcm30_min));
					extendedItems.add(getString(R.string.rtcm30_full));
					extendedItems.add(getString(R.string.rtcm20_full));
					extendedItems.add(getString(R.string.rtcm20_corrs_only));
					extendedItems.add(getString(R.string.jps_full));
					extendedItems.add(getString(R.string.jps_min));
					extendedItems.add(getString(R.string.cmr));
					extendedItems.add(getString(R.string.cmr_plus));
					extendedItems.add(getString(R.string.rtcm2x_dgps_full));
					extendedItems.add(getString(R.string.rtcm2x_dgps_part));
					_isExtendedCorrectionType = true;
					Spinner spinnerCorrectionType = (Spinner) findViewById(R.id.spinnerCorrectionType);
					
					setSpinnerAdapter(spinnerCorrectionType, extendedItems);
					spinnerCorrectionType.setSelection(0);
					
					spinnerCorrectionType.performClick();
				}
   				
   				updateRateInfo();
   			}
   			
   			public void onNothingSelected(AdapterView<?> arg0) {
   				updateRateInfo();
   			}
   			
   			
   		});
	}

	/**
	 * Converts the spinner position to the extended-list numbering with the command item removed.
	 * Short-list CMR+ at 1 becomes 10 and DGPS partial at 2 becomes 12, while MSM3 stays 0. The
	 * result is -1 when the spinner is absent or the command item is selected, e.g. position 0
	 * minus 1.
	 */
	public int getCorrectionTypePosition() {
		int correctionTypePosition = -1;
		Spinner spinnerCorrectionType = (Spinner) findViewById(R.id.spinnerCorrectionType);
		if(spinnerCorrectionType != null) {
			correctionTypePosition = spinnerCorrectionType.getSelectedItemPosition();
			if(_isCmdEnabled)
				correctionTypePosition--;
			// map the short list onto positions of the extended list
			if(!_isExtendedCorrectionType) {
				if(correctionTypePosition == 1)
					correctionTypePosition = 10;
				else if(correctionTypePosition == 2)
					correctionTypePosition = 12;
			}
		}
		return correctionTypePosition;
	}

	/**
	 * The position, including -1, is passed unchanged to RTKBaseParameters.getCorrectionString.
	 */
	public String getCorrectionType() {
		return RTKBaseParameters.getCorrectionString(getCorrectionTypePosition());
	}
	
	/**
	 * Hook called after every correction-type selection; the default does nothing and returns
	 * true.
	 */
	public boolean updateRateInfo() {
		return true;
	}


}
