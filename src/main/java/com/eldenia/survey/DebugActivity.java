/*
 * Screen that starts and stops writing a debug log file on the connected receiver, then downloads
 * that file and shares the current job as a zip. On resume it restores the check boxes from
 * SurveyDebug and SurveySettings, fills the file-name field, and wires the start/stop and send
 * buttons. The field is filled either after a receiver file-list refresh or, right after a resume
 * choice, without one. Starting validates the name, asks before reusing an existing receiver file,
 * then opens the receiver file and routes base corrections into it through a port chosen by
 * getCorrectionPort; stopping undoes both steps in reverse order. The static _isUpdateFileList
 * flag carries the resume choice into the next onResume, and closeActivity writes the check-box
 * state back to settings.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.receiverfilemanager.FileManagerActivity;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.ntripclient.ServerSettings.EInternetConnectedTo;
import com.eldenia.survey.ntripclient.ServerSettings.EProtocol;
import com.eldenia.survey.ntripclient.ServerSettings.ERadioConnectedTo;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.zip.ZipFunctions;

import java.io.File;
import java.io.IOException;

public class DebugActivity extends JavadActivity {

	/**
	 * Spinner shown while the receiver file list is being read; null whenever no dialog is
	 * showing, which lets showFileListProgress avoid stacking a second one and closeProgressDialog
	 * be called at any time.
	 */
	public ProgressDialog _progressDialog = null;

	/**
	 * Static so it outlives this instance: startDebug sets it false when an existing file is
	 * resumed, so the next onResume skips the file-list refresh once and then sets it back to
	 * true.
	 */
	static public boolean _isUpdateFileList = true;  
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.activity_debug);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		SurveySettings settings = SurveySettings.getInstance();
		CheckBox checkDebugSurvey = (CheckBox)findViewById(R.id.checkDebugSurvey);
		CheckBox checkLogging = (CheckBox)findViewById(R.id.checkLogging);
		CheckBox checkBaseInfo = (CheckBox)findViewById(R.id.checkBaseInfo);

		// The debug-survey check box is null-checked everywhere in this class because findViewById
		// returns null when the layout lacks it; the logging and base-info boxes are used without
		// a check.
		if (checkDebugSurvey != null) {
			checkDebugSurvey.setChecked(SurveyDebug.shouldWriteSurveyDebug());
		}
		checkLogging.setChecked(settings._isFileLogging);
		checkBaseInfo.setChecked(settings._isLogBaseCorrection);
		
		SurveyModel model = SurveyModel.getInstance(); 
		
		final EditText editFileName = (EditText)findViewById(R.id.editFileName);
		
		// When true, the name field is filled only after SurveyModel calls back, with the progress
		// spinner covering the wait; the other branch fills it at once.
		if( _isUpdateFileList ) 
		{
			showFileListProgress();
			model.updateRecieverFileName( new ResultListener(){
				@Override
				public void resultOK(String result) 
				{
					closeProgressDialog();
					
					EditText ef = (EditText)findViewById(R.id.editFileName);
					
					SurveySettings settings = SurveySettings.getInstance();
					// While debug writing is already on with file logging enabled, the field shows
					// the settings file name; otherwise it offers the receiver log name advanced
					// until it is free on the receiver.
					if( SurveyDebug.shouldWriteSurveyDebug() && settings._isFileLogging) 
					{
						String fileName = SurveySettings.correctFileName(settings._fileName);
						ef.setText(fileName);
					} 
					else 
					{
						String fileName = SurveyDebug.getReceiverLogFileName();
						ef.setText(generateUniqueFileName(fileName));
					}
				}});
		}
		else
		{
			String fileName = SurveyDebug.getReceiverLogFileName();
			editFileName.setText(generateUniqueFileName(fileName));
			
			// Resume path: the refresh is skipped this one time and re-armed for the next resume.
			_isUpdateFileList = true;
		}

		editFileName.setOnEditorActionListener(new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
            {
            	// Only Go and Next run the validation; any other editor action clears the error.
            	// Returning false leaves the action unconsumed, so the editor's default handling
            	// still runs.
            	boolean is_action_ok = (actionId==EditorInfo.IME_ACTION_GO || actionId==EditorInfo.IME_ACTION_NEXT);

            	if( is_action_ok && shouldShowFilenameError() ) 
            	{
            		showFilenameError();
            	}
            	else 
            	{
            		hideFilenameError();
            	}
            	
            	return false;
            }});
		
		Button buttonStartDebug = (Button)findViewById(R.id.buttonStartDebug);
		buttonStartDebug.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// One button toggles: while debugging it stops; otherwise it ticks all three
				// boxes, refills a free file name and tries to start.
				if(SurveyDebug.shouldWriteSurveyDebug())
				{
					stopDebug();
				}
				else 
				{
					CheckBox checkDebugSurvey = (CheckBox)findViewById(R.id.checkDebugSurvey);
					
					if( checkDebugSurvey != null ) {
						checkDebugSurvey.setChecked(true);
					}
					((CheckBox)findViewById(R.id.checkLogging)).setChecked(true);
					((CheckBox)findViewById(R.id.checkBaseInfo)).setChecked(true);
					((EditText)findViewById(R.id.editFileName)).setText(generateUniqueFileName(SurveyDebug.getReceiverLogFileName()));
					String message = checkAndStartDebug();
					// Any non-empty message, including the "!" returned once the file-exists
					// dialog is open, is shown as a toast and ends the click without saving
					// settings.
					if( message != null && message.length() > 0 ) 
					{
						showToastLong(message);
						return;
					}
				}
				
				// Reached after a stop or after checkAndStartDebug returned an empty message, so
				// settings are saved only then.
				SurveySettings.getInstance().saveSettings(DebugActivity.this);
			}
		});

		Button buttonSendDebug = (Button)findViewById(R.id.buttonSendDebug);
		buttonSendDebug.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				sendDebug();
			}
		});

		updateButtontTitles();
		
		hideSoftKeyboard();
	}

	/**
	 * Both labels follow the SurveyDebug flag, so this must run after every change to it, as
	 * startDebug and stopDebug do.
	 */
	public void updateButtontTitles() 
	{
		Button buttonStartDebug = (Button)findViewById(R.id.buttonStartDebug);
		buttonStartDebug.setText(
				SurveyDebug.shouldWriteSurveyDebug() ? R.string.button_stop_debug : R.string.button_start_debug);
		
		Button buttonSendDebug = (Button)findViewById(R.id.buttonSendDebug);
		buttonSendDebug.setText(
				SurveyDebug.shouldWriteSurveyDebug() ? R.string.button_stop_send_debug : R.string.button_send_debug);
	}
	
	/**
	 * Asks SurveySettings for the next name until one is not reported as existing on the receiver;
	 * a free name comes back unchanged, and the loop only ends once generateNextFileName yields an
	 * unused name.
	 */
	public String generateUniqueFileName(String fileName) 
	{
		SurveySettings settings = SurveySettings.getInstance();
		
		while( settings.isReceiverFileExist(fileName) ) 
		{
			fileName = SurveySettings.generateNextFileName(fileName);
		}
		
		return fileName;
	}
	
	public final boolean shouldShowFilenameError() 
	{
       	// A non-empty message from checkFileName means the current field text is invalid.
       	String message = checkFileName();
       	return (message != null && message.length() > 0);
	}

	public final void showFilenameError() 
	{
       	String message = checkFileName();
       	
       	TextInputLayout textFileName = (TextInputLayout)findViewById(R.id.textFileName);
       	textFileName.setError(message);
	}
	
	public final void hideFilenameError() 
	{
       	TextInputLayout textFileName = (TextInputLayout)findViewById(R.id.textFileName);
       	textFileName.setError("");
	}
	
	/**
	 * Returns "" after startDebug ran for a new file, the validation message for a bad name, or
	 * "!" when the name already exists and the resume/rename dialog has been opened, which then
	 * decides whether to start.
	 */
	public String checkAndStartDebug() 
	{
		final SurveySettings settings = SurveySettings.getInstance();
       	String message = checkFileName();
   		if( message != null && message.length() > 0) 
   		{
   			return message;
   		}
   		
		String filename = ((EditText)findViewById(R.id.editFileName)).getText().toString();
		if(settings.isReceiverFileExist(filename))
		{
			askToFileExist(filename);
			return "!";
		}
		else
		{
			startDebug(filename, true);
		}
		
		return "";
	}
	
	/**
	 * Maps SurveySettings' verdict on the field text to a translated message; any verdict other
	 * than the three checked ones yields "", meaning valid.
	 */
	public String checkFileName() 
	{
		String filename = ((EditText)findViewById(R.id.editFileName)).getText().toString();
		SurveySettings.ReceiverFileCheck check_result = SurveySettings.getInstance().isReceiverFileNameCorrect( filename );
		if(check_result == SurveySettings.ReceiverFileCheck.EMPTY)
		{
			return __("Please, type a receiver file name!");
		}
		else if(check_result == SurveySettings.ReceiverFileCheck.TOO_LONG) {
			return __("File name too long!");
		}
		else if(check_result == SurveySettings.ReceiverFileCheck.WRONG_CHAR) {
			return __("File has wrong chars!");
		}			
		else return "";
	}
	
	/**
	 * Kept in a field so the dialog buttons, which run later, see the name that was asked about.
	 */
	public String _filename;
	public void askToFileExist(String filename)
	{
		_filename = filename;
		
		AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
		alert_box.setTitle(
				__("Receiver File Already Exists"));
		alert_box.setMessage(
				String.format(
						__("File %s already exist. Do you want to Resume it or use different filename?"), _filename));
		
		alert_box.setPositiveButton(__("Resume"),new  DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dial, int which) {
				// Resume keeps the existing receiver file: isNew false skips stopReceiverFile and
				// suppresses the next file-list refresh.
				startDebug(_filename, false);
			}});

		alert_box.setNegativeButton(__("Use different name"),new  DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dial, int which) {
				// Declining only shows a toast; debugging stays off until a different name is
				// entered and start is pressed again.
				DebugActivity.this.showToastLong( String.format( __("Receiver File %s already exist!"), _filename ) );
			}});
		
		alert_box.show();
	}

	public final void showFileListProgress() 
	{
		if( null == _progressDialog ) 
		{
			_progressDialog = new ProgressDialog(this);

			// Not cancelable, so the spinner stays until closeProgressDialog runs from the
			// file-name callback or closeActivity.
			_progressDialog.setCancelable(false);
			_progressDialog.setCanceledOnTouchOutside(false);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			_progressDialog.setMessage(__("Reading file list..."));

			_progressDialog.show();
		}
	}
	
	public void closeProgressDialog() {
		if( null != _progressDialog ) 
		{
			_progressDialog.dismiss();
			// Cleared so a later showFileListProgress creates a fresh dialog.
			_progressDialog = null;
		}    	
	}
	
	public void startDebug(String filename, boolean isNew) 
	{
		_isUpdateFileList = isNew;
		
		SurveyDebug.setReceiverLogFileName(filename);
		SurveyDebug.setShouldWriteSurveyDebug(true);

		ReceiverModel receiverModel = ReceiverModel.getInstance();

		// A new file first stops any receiver file in progress; a resumed one is started again
		// under the same name without that stop.
		if(isNew) {
			receiverModel.stopReceiverFile();
		}
		boolean status1 = receiverModel.startReceiverFile(filename, 1.0);
		
		String base_port = getCorrectionPort(); 
		// Corrections are routed from "cur/term" when the receiver model supports wrapping that
		// way, otherwise from the port derived from the selected correction source.
		boolean status2 = receiverModel.wrapBaseCorrectionIntoReceiverFile(
				receiverModel.canWrapBaseCorrectionIntoReceiverFile() ? "cur/term" : base_port);

		// Only one toast is shown: a failed file start is reported ahead of a failed correction
		// routing.
		if( status1 && status2 ) 
		{
			showToastLong(__("Debug started ok")); 
		} 
		else if( !status1 )
		{
			showToastLong(__("Can't start log to receiver!")); 
		}
		else if( !status2 ) 
		{
			showToastLong(__("Can't send base corrections into receiver file!")); 
		}
		
		updateButtontTitles();
	}

	public void stopDebug() 
	{
		// The flag is cleared first so the check box and button titles show the stopped state even
		// if the receiver calls fail.
		SurveyDebug.setShouldWriteSurveyDebug(false);
		CheckBox checkDebugSurvey = (CheckBox)findViewById(R.id.checkDebugSurvey);
		if( checkDebugSurvey != null ) {
			checkDebugSurvey.setChecked(SurveyDebug.shouldWriteSurveyDebug());
		}		
		
		ReceiverModel receiverModel = ReceiverModel.getInstance();
		
		String base_port = getCorrectionPort();
		// Same port choice as startDebug so the same routing is undone; corrections are unwrapped
		// before the receiver file is closed.
		boolean status2 = receiverModel.dontWrapBaseCorrectionIntoReceiverFile(
				receiverModel.canWrapBaseCorrectionIntoReceiverFile() ? "cur/term" : base_port);
		boolean status1 = receiverModel.stopReceiverFile();

		((CheckBox)findViewById(R.id.checkLogging)).setChecked(false);
		
		updateButtontTitles();

		if( status1 && status2 ) 
		{
			showToastLong(__("Debug stopped")); 
		} 
		else if( !status1 )
		{
			showToastLong(__("Can't stop receiver log!")); 
		}
		else if( !status2 ) 
		{
			showToastLong(__("Can't stop corrections into receiver file!")); 
		}
	}

	/**
	 * Maps the selected correction source to a receiver port string, or "" when no source is
	 * selected. Radio protocols go by the rover radio link: Bluetooth B gives "dev/blt/b", serial
	 * B "dev/ser/b", internal the model's GSM port for CSD or its UHF port otherwise, and any
	 * other link "dev/ser/c".
	 */
	public String getCorrectionPort() 
	{
		ReceiverModel model = ReceiverModel.getInstance();
		
		String base_port = "";
		
		CorrectionSources _correction_sources = CorrectionSources.getInstance(true);
	   	ServerSettings server = _correction_sources.getSelectedCorrectionSource();
		if( null == server ) 
		{
			return ""; 
		}
		
		EProtocol protocol = server._protocol;

		if( protocol == EProtocol.PROTOCOL_FH 
				|| protocol == EProtocol.PROTOCOL_UHF 
				|| protocol == EProtocol.PROTOCOL_CSD 
				|| protocol == EProtocol.PROTOCOL_GENERIC_RADIO ) 
		{
			ERadioConnectedTo base_connected_to = server._rover_radio_connected_to;
			if( base_connected_to == ERadioConnectedTo.BLUETOOTH_B ) 
			{
		        if( model.isTriumph1() ) 
		        {
					base_port = "dev/blt/b";
		        }
		        else
		        {
					base_port = "dev/blt/b";
		        }
					
			} 
			else if( base_connected_to == ERadioConnectedTo.SERIAL_B ) 
			{
				base_port = "dev/ser/b";
			} 
			else if( base_connected_to == ERadioConnectedTo.INTERNAL ) 
			{
				if( protocol == EProtocol.PROTOCOL_CSD ) 
				{
					base_port = model.GSM();
				}
				else
				{
					base_port = model.UHF();
				}
				
				if( model.isSigma() ) 
				{
					if( server._protocol == EProtocol.PROTOCOL_FH 
							|| server._protocol == EProtocol.PROTOCOL_UHF 
							|| server._protocol == EProtocol.PROTOCOL_GENERIC_RADIO ) 
					{
					}
				} 
				if( model.isOmega() || model.isTriumph3() ) 
				{
					if( protocol == EProtocol.PROTOCOL_FH 
							|| protocol == EProtocol.PROTOCOL_UHF 
							|| protocol == EProtocol.PROTOCOL_GENERIC_RADIO ) {
					}
				}
			}
			else {
				base_port = "dev/ser/c";
			}
		}
		else 
		{
	  		// Non-radio protocols: "cur/term" when the rover reaches the internet through the
	  		// controller, otherwise "dev/tcpcl/a"; e.g. a source using any other internet link
	  		// gives "dev/tcpcl/a".
	  		if( server._rover_internet_connected_to == EInternetConnectedTo.CONTROLLER ) 
	  		{
				base_port = "cur/term"; 
			}
			else 
			{
				base_port = "dev/tcpcl/a";
			}
		}
		
		return base_port;
	}

	/**
	 * Logging is stopped before the receiver log name is handed to FileManagerActivity, which is
	 * asked to close once the download finishes; request code 901 ties its result back to
	 * onActivityResult.
	 */
	public void sendDebug() 
	{
		stopDebug();
		
		Intent intent = new Intent(this, FileManagerActivity.class);
		intent.putExtra("fileToDownload", SurveyDebug.getReceiverLogFileName());
		intent.putExtra("shouldCloseAfterDownload", true);
		
		startActivityForResult(intent, 901);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		// A successful download is followed by sharing a zip of the current job; every other
		// result goes to the base class.
		if(requestCode == 901 && resultCode == Activity.RESULT_OK)
		{
			ShareFile.share(this, createZipWithProject(FileFunctions.getJobName()));
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Zips the job's folder under the jobs folder into <jobName>.zip in the trash folder, deleting
	 * any earlier zip of that name first; returns null when there is no trash folder, otherwise
	 * whatever ZipFunctions returns. A failed createNewFile is only logged and zipping is still
	 * attempted.
	 */
	public final File createZipWithProject(String jobName) 
	{
		File jobSpaceDir = FileFunctions.getJobsFolder();
		File jobFolder = FileFunctions.makeSubfolder(jobSpaceDir, jobName);
		File shareDir = FileFunctions.getTrashFolder();
		if ( shareDir == null ) {
			return null;
		}
		File zipFile = new File(shareDir, jobName + ".zip");
		zipFile.delete();
		try {
			zipFile.createNewFile();
		}
		catch ( IOException e ) {
			e.printStackTrace();
		}

		return ZipFunctions.createZipWithProject(zipFile, jobFolder);
	}

	@Override	
	public void closeActivity() 
	{
		// The spinner is dismissed so it does not outlive the screen, then the check-box states
		// are copied back into SurveyDebug and SurveySettings and saved.
		closeProgressDialog();
		
		CheckBox checkDebugSurvey = (CheckBox)findViewById(R.id.checkDebugSurvey);
		if( checkDebugSurvey != null ) {
			SurveyDebug.setShouldWriteSurveyDebug( checkDebugSurvey.isChecked() );
		}
		
		CheckBox checkLogging = (CheckBox)findViewById(R.id.checkLogging);
		CheckBox checkBaseInfo = (CheckBox)findViewById(R.id.checkBaseInfo);
		SurveySettings settings = SurveySettings.getInstance();
		settings._isFileLogging = checkLogging.isChecked();
		settings._isLogBaseCorrection = checkBaseInfo.isChecked();
		settings.saveSettings( this ); 
	}
}
