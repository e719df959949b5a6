/*
 * Lets the user set up receiver file logging, and validates and stores those settings when the
 * user presses back. onResume loads the controls from the SurveySettings singleton and asks
 * SurveyModel for the elevation mask and the receiver file name, which listener callbacks write
 * into the fields. onBackPressed runs checkAndStartSurvey, which checks the elevation mask and
 * file name and saves the settings. If the receiver file already exists it asks the user what to
 * do; otherwise checkAndStartSurvey2 stores the name, rate and survey type. The static
 * _isUpdateFileList flag tells the next onResume whether to reload the file name from the model or
 * reuse the stored one.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.SurveySettings.ReceiverFileCheck;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

public class FileLoggingActivity extends JavadActivity {
	/**
	 * Hold the arguments of askToFileExist so the dialog's Resume callback can pass them to
	 * checkAndStartSurvey2.
	 */
	public SurveySettings.SurveyType _surveyType;
	public String _filename;
	
	/**
	 * Parallel lists rebuilt on each onResume: entry i of the labels names entry i of the values,
	 * which are periods in seconds between records, so "20Hz" pairs with 0.05.
	 */
	public ArrayList<String> _logRateStrings;
	public ArrayList<Double> _logRateValues;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_file_logging2);
    }    
    
    /**
     * Static, so it survives leaving and reopening the screen; the Resume choice sets it false
     * through checkAndStartSurvey2, and onResume sets it back to true after using the stored name
     * once.
     */
    public static boolean _isUpdateFileList = true;
    
    @Override
    public void onResume() {
    	super.onResume();

        final CheckBox loggingBox = (CheckBox)findViewById(R.id.chechLogging);
    	final SurveySettings s = SurveySettings.getInstance();

    	// The base-correction row appears only in RTK mode; outside it the box is also forced off
    	// and disabled below.
    	findViewById(R.id.tableRowBaseInfo).setVisibility(s._isRTKMode ? View.VISIBLE : View.GONE);
    	final CheckBox baseInfoBox = (CheckBox)findViewById(R.id.chechBaseInfo);
        
        if(s._isRTKMode) {
        	baseInfoBox.setChecked(s._isLogBaseCorrection);
        }
        else {
        	baseInfoBox.setEnabled(false);
        	baseInfoBox.setChecked(false);
        }
        
        loggingBox.setChecked(s._isFileLogging);
    	// Writes the setting at once rather than on back press, then refreshes the controls that
    	// depend on it.
    	loggingBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        SurveySettings st = SurveySettings.getInstance();

		        st._isFileLogging = isChecked;
		        
		        enableControlsDependsOnFileLoggingCheck();
			}
        });

        enableControlsDependsOnFileLoggingCheck();

        SurveyModel model = SurveyModel.getInstance();
        
        // The callback fills the mask field whenever the model reports a value, so the text may
        // change after onResume returns.
        model.updateElevationMask(new ResultListener() {
            public void resultOK(final String value) {
                EditText editElevationMask = (EditText)findViewById(R.id.editElevationMask);
                editElevationMask.setText(value);
            }
        });
        
        EditText editElevationMask = (EditText)findViewById(R.id.editElevationMask);
        editElevationMask.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	// The error appears only on GO, NEXT or DONE when the check fails; any other
            	// action, or a passing check, clears it. Each check also pushes the typed mask to
            	// a connected receiver.
            	if((actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)
            			&& shouldShowElevationmaskError()) {
            		showElevationmaskError();
            	}
            	else {
            		hideElevationmaskError();
            	}
            	
            	// Returning false leaves the editor's default action handling in place.
            	return false;
            }
        });

        EditText editFileName = (EditText)findViewById(R.id.editFileName);
        
        if(_isUpdateFileList) {
        	// The spinner dialog cannot be cancelled, so only closeProgressDialog in the callback
        	// or closeActivity removes it.
        	showFileListProgress();

            model.updateRecieverFileName(new ResultListener() {
                public void resultOK(final String result) {
                    EditText editFileName = (EditText)findViewById(R.id.editFileName);
                    editFileName.setText(result);

                    closeProgressDialog();
                }
            });
        }
        else {
        	// Reuses the name chosen through the Resume path for this one visit, then sets the
        	// flag back so the next resume reloads from the model.
        	editFileName.setText(s._fileName);
        	_isUpdateFileList = true;
        }

        editFileName.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	// Always checks with the RTK type, for which an empty name is not an error.
            	if((actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT)
            			&& shouldShowFilenameError()) {
            		showFilenameError();
            	}
            	else {
            		hideFilenameError();
            	}
            	
            	return false;
            }
        });

        int maxRateHz = ReceiverModel.getInstance().getMaximumLogFileRate();

        // A zero or negative rate leaves the stored maximum as it is; the list below then holds
        // only 1Hz and the slower entries.
        if(maxRateHz > 0) {
            SurveySettings.setMaxLogRate(maxRateHz);
        }

		_logRateStrings = new ArrayList<String>();
		_logRateValues = new ArrayList<Double>();
		
		// Faster rates are listed first, and only up to the receiver's maximum; with maxRateHz 20
		// the list is 20Hz, 10Hz, 5Hz, 2Hz, 1Hz and then the five second-based entries, ten in
		// all.
		if(maxRateHz >= 100) {
			_logRateStrings.add(__("100Hz"));
			_logRateValues.add(1. / 100);
		}

		if(maxRateHz >= 50) {
			_logRateStrings.add(__("50Hz"));
			_logRateValues.add(1. / 50);
		}

		if(maxRateHz >= 20) {
			_logRateStrings.add(__("20Hz"));
			_logRateValues.add(1. / 20);
		}

		if(maxRateHz >= 10) {
			_logRateStrings.add(__("10Hz"));
			_logRateValues.add(1. / 10);
		}

		if(maxRateHz >= 5) {
			_logRateStrings.add(__("5Hz"));
			_logRateValues.add(1. / 5);
		}

		if(maxRateHz >= 2) {
			_logRateStrings.add(__("2Hz"));
			_logRateValues.add(1. / 2);
		}
		
		// 1Hz and the second-based periods are listed whatever the receiver reports.
		_logRateStrings.add(__("1Hz"));
		_logRateValues.add(1. / 1);

		_logRateStrings.add(__("5sec"));
		_logRateValues.add(5.);

		_logRateStrings.add(__("10sec"));
		_logRateValues.add(10.);

		_logRateStrings.add(__("15sec"));
		_logRateValues.add(15.);

		_logRateStrings.add(__("30sec"));
		_logRateValues.add(30.);

		_logRateStrings.add(__("60sec"));
		_logRateValues.add(60.);
		
		Spinner spinner = (Spinner)findViewById(R.id.spinnerLoggingRate);
		setSpinnerAdapter(spinner, _logRateStrings);
		
		//find default selection
		int select = -1;
		
		final double defaultValue = s._FileLoggingRate;
		
		for(int i = 0; i < _logRateValues.size(); i++) {
			final double v = _logRateValues.get(i);
			
			// Compares with a tolerance because the periods are doubles; a stored 0.05 matches the
			// 20Hz entry. If nothing matches, select stays -1 and is passed to the spinner as is.
			if(Math.abs(v - defaultValue) < 0.0001) {
				select = i;
				break;
			}
		}
		
		spinner.setSelection(select, false);

		CheckBox newEventFormatBox = (CheckBox)findViewById(R.id.chechEventFormat);
		newEventFormatBox.setChecked(s.isWriteEventsInNewFormat());

		hideSoftKeyboard();
    }

	/**
	 * Uses the RTK check, the same one the back press applies.
	 */
	public final boolean shouldShowFilenameError() {
		final String errorString = checkFileName(SurveyType.RTK);
		return errorString != null && errorString.length() > 0;
	}

	public final void showFilenameError() {
		final String errorString = checkFileName(SurveyType.RTK);

		TextInputLayout til = (TextInputLayout)findViewById(R.id.textFileName);
		til.setError(errorString);
	}
	
	public final void hideFilenameError() {
		TextInputLayout til = (TextInputLayout)findViewById(R.id.textFileName);
		til.setError("");
	}
	
	public final boolean shouldShowElevationmaskError() {
		final String errorString = checkElevationMask();
		return errorString != null && errorString.length() > 0;
	}
	
	public final void showElevationmaskError() {
		final String errorString = checkElevationMask();


		TextInputLayout til = (TextInputLayout)findViewById(R.id.textElevationMask);
		til.setError(errorString);
	}
	
	public final void hideElevationmaskError() {
		TextInputLayout til = (TextInputLayout)findViewById(R.id.textElevationMask);
		til.setError("");
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return super.onCreateOptionsMenu(menu, R.menu.start_survey);
    }   
    
    /**
     * Reads the stored setting, not the checkbox, so it works both from the listener and from
     * onResume.
     */
    public void enableControlsDependsOnFileLoggingCheck() {
    	final boolean checked = SurveySettings.getInstance()._isFileLogging;
    	
        final EditText editFileName = (EditText)findViewById(R.id.editFileName);
        final EditText editElevationMask = (EditText)findViewById(R.id.editElevationMask);
        final Spinner spinnerLoggingRate = (Spinner)findViewById(R.id.spinnerLoggingRate);
        final CheckBox baseInfoBox = (CheckBox)findViewById(R.id.chechBaseInfo);

        editFileName.setEnabled(checked);
        editElevationMask.setEnabled(checked);
        spinnerLoggingRate.setEnabled(checked);
        
        // When the receiver cannot wrap base corrections into its file, the box is unchecked even
        // when logging is on.
        boolean canLogBaseCorrection = ReceiverModel.getInstance().canWrapBaseCorrectionIntoReceiverFile();
        
        if(!canLogBaseCorrection) {
        	baseInfoBox.setChecked(false);
        }

        baseInfoBox.setEnabled(checked && canLogBaseCorrection);
    }
    
    /**
     * Returns the error text when a check fails, "!" when the file-exists dialog has been shown,
     * and "" once checkAndStartSurvey2 has stored the values. The elevation mask is checked first,
     * and that check also sends the mask to the receiver.
     */
    public String checkAndStartSurvey(SurveySettings.SurveyType type) {
        SurveySettings s = SurveySettings.getInstance();
        
		{
			final String elevationMaskError = checkElevationMask();
			
			if(elevationMaskError != null && elevationMaskError.length() > 0) {
				return elevationMaskError;
			}
		}
		
		{
			final String fileNameError = checkFileName(type);
			
			if(fileNameError != null && fileNameError.length() > 0) {
				return fileNameError;
			}
		}

    	if(s._isRTKMode) {
    		// Outside RTK mode the stored base-correction choice is kept unchanged.
    		s._isLogBaseCorrection = ((CheckBox)findViewById(R.id.chechBaseInfo)).isChecked();
    	}
    	
    	{
    		boolean checked = ((CheckBox)findViewById(R.id.chechEventFormat)).isChecked();
    		s.setWriteEventsInNewFormat(checked);
    	}
    	
    	//save current settings before the file check
    	s.saveSettings(null);
    	
		String enteredFileName = ((EditText)findViewById(R.id.editFileName)).getText().toString();

    	if(s.isReceiverFileExist(enteredFileName)) {
			askToFileExist(enteredFileName, type);

        	// "!" tells onBackPressed to stay on screen without a toast, because the dialog
        	// already speaks to the user.
        	return "!";
    	}

    	// Passing true makes the next onResume read the file name from the model again.
    	checkAndStartSurvey2(enteredFileName, type, true);
    	
    	return "";
    }

	/**
	 * Returns "" only when the text parses as an integer from -90 to 90 and a connected receiver
	 * accepts it. For example "15" is sent to the receiver, while "95" or "1.5" gives
	 * wrong_elevation_mask without contacting it.
	 */
	public String checkElevationMask() {
		String errorString = "";
		final EditText ed = (EditText)findViewById(R.id.editElevationMask);
		final String sElevationMask = ed.getText().toString();
		
		try {
		    int elevationMask = Integer.parseInt(sElevationMask);
		    
		    if(elevationMask >= -90 && elevationMask <= 90) {
		    	ReceiverModel receiver = ReceiverModel.getInstance();
		    	
		    	if(receiver.isWorking()) {
			    	if(!receiver.setElevationMask(elevationMask)) {
			    		errorString = getString(R.string.cant_setup_elevation_mask);
			    	}
		    	}
		    	else {
		    		errorString = getString(R.string.receiver_is_not_connected);
		    	}
		    }
		    else {
		    	errorString = getString(R.string.wrong_elevation_mask);
		    }
		} catch (NumberFormatException e) {
		    //not an integer!!!
			errorString = getString(R.string.wrong_elevation_mask);
		}
		
		return errorString;
	}

    /**
     * An empty name is an error only for types other than RTK and BASE_RTK; any result other than
     * EMPTY, TOO_LONG or WRONG_CHAR yields "".
     */
    public String checkFileName(SurveyType type) {
        String errorString = "";
        
        EditText editFileName = (EditText)findViewById(R.id.editFileName);
    	String enteredFileName = editFileName.getText().toString();
    	ReceiverFileCheck fc = SurveySettings.getInstance().isReceiverFileNameCorrect(enteredFileName);
    	
    	if(type != SurveyType.RTK && type != SurveyType.BASE_RTK && fc == ReceiverFileCheck.EMPTY) { 
    		errorString = __("Please, type a receiver file name!"); 
    	}
    	else if(fc == ReceiverFileCheck.TOO_LONG) {
    		errorString = __("File name too long!");
    	}
    	else if(fc == ReceiverFileCheck.WRONG_CHAR) {
    		errorString = __("File has wrong chars!");
    	}

    	return errorString;
    }
    
    /**
     * Does no validation of its own; if the spinner position is out of range, for example -1, the
     * previous logging rate is kept.
     */
    public void checkAndStartSurvey2(final String enteredFileName, SurveyType type, boolean isUpdateFileList) {
    	SurveySettings s = SurveySettings.getInstance();
    	
		s._fileName = enteredFileName;
		
		_isUpdateFileList = isUpdateFileList;
		
		Spinner spinner = (Spinner)findViewById(R.id.spinnerLoggingRate);
		
		int pos = spinner.getSelectedItemPosition();
		
		if(pos >= 0 && pos < _logRateValues.size()) {
			s._FileLoggingRate = _logRateValues.get(pos);
		}

		s._surveyType = type;
    }
    
	/**
	 * Shows a two-button dialog and returns at once; what happens next depends only on which
	 * button the user presses.
	 */
	public void askToFileExist(String enteredFileName, SurveyType type) {
		_filename = enteredFileName;
		_surveyType = type;

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
    	builder.setTitle(__("Receiver File Already Exists"));
    	builder.setMessage(String.format(__("File %s already exist. Do you want to Resume it or use different filename?"), _filename));
        
       	builder.setPositiveButton(__("Resume"), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
               // Stores the values with the reload flag false, then leaves through the base
               // class's back press so this class's validation does not run again.
               checkAndStartSurvey2(_filename, _surveyType, false);
               FileLoggingActivity.super.onBackPressed();
           }
       });
       
      	builder.setNegativeButton(__("Use different name"), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
               // The user stays on the screen to edit the name; nothing is stored.
               Toast.makeText(FileLoggingActivity.this, String.format(__("Receiver File %s already exist!"), _filename), Toast.LENGTH_LONG).show();
           }
       });

      	builder.show();
	}
    
	public ProgressDialog _progressDialog = null;

	public final void showFileListProgress() {
		// Guard against stacking a second dialog while one is showing.
		if(_progressDialog != null) {
			return;
		}

		_progressDialog = new ProgressDialog(this);
		_progressDialog.setCancelable(false);
		_progressDialog.setCanceledOnTouchOutside(false);
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_progressDialog.setMessage(__("Reading file list..."));
		_progressDialog.show();
	}
	
	public void closeProgressDialog() {
		if(_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
	
	/**
	 * Closing only dismisses the progress dialog here; settings are saved in checkAndStartSurvey.
	 */
	@Override public void closeActivity() {
		closeProgressDialog();
	}

	@Override public void onBackPressed() {
		// Dismisses the dialog first, so it is gone even when validation keeps the user on the
		// screen.
		closeActivity();

		//save all settings
		String errorString = checkAndStartSurvey(SurveyType.RTK);
		
		// Only an empty result leaves the screen; "!" stays silently while the dialog is open, and
		// any other text is shown as a toast.
		if(errorString.length() == 0) {
			super.onBackPressed();
		}
		else {
			if(!errorString.equals("!")) {
				showToastLong(errorString);
			}
		}
	}
}
