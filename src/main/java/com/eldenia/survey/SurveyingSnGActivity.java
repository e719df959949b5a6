/*
 * Runs the stop-and-go survey screen. It edits point name, description, elevation mask and
 * occupation time, starts or stops static and trajectory surveys, writes events, attaches photos
 * and audio, and draws the receiver's logging history. onResume rebuilds all widgets, listeners,
 * the rangefinder handler and a one-second refresh timer from the SurveySettings and SurveyModel
 * singletons. closeActivity, called from onPause, tears all of that down again, so each resume
 * starts fresh. Starting goes checkAndStartSurvey → checkAndSaveSurveySettings →
 * SurveyModel.doStartPointOrTrajectory, and the status callbacks lock or unlock the input fields.
 * _isStartAnotherSurvey carries a pending switch of survey type across a stop.
 */
package com.eldenia.survey;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.catalog.Catalogs;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_LH;
import com.eldenia.photoaudio.audio.AudioRecordingActivity;
import com.eldenia.photoaudio.image1.DrawOnBitmapActivity;
import com.eldenia.photoaudio.photo.TakePhoto;
import com.eldenia.storage.gui.SurveyPointsActivity;
import com.eldenia.storage.gui.SurveyPointsFromSurveyActivity;
import com.eldenia.survey.SurveyModel.ESurveyMode;
import com.eldenia.survey.SurveySettings.StoreSurvveyResult;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SurveyingSnGActivity extends JavadActivity implements RangefinderListener, SurveyStatusChangeListener {
	public static enum AzimuthMode {GRID, MAGNETIC, ANDROID};

	/**
	 * Name written by eventSurvey. It falls back to "EVENT01" when null or empty and advances
	 * after each successful write.
	 */
	public String _event_name;
	public AzimuthMode _azimuth_mode = AzimuthMode.GRID;

	/**
	 * Created in onResume and cancelled and nulled in closeActivity. Its ticks run off the main
	 * thread, so they only post work to _elapsedTimeHandler, which onResume creates on the main
	 * thread.
	 */
	public Timer _elapsedTimeTimer;
	public Handler _elapsedTimeHandler;

	public boolean _isCompassCalibratedOK = false;
    public boolean _isLevelsCalibratedOK = false;
	/**
	 * Receives rangefinder readings as message what 10 carrying the distance text. It is rebuilt
	 * in onResume and nulled in closeActivity.
	 */
	public Handler _rangefinderHandler;
	/**
	 * Chooses which distance field takes the next rangefinder reading: 1 or 2. It starts at 0, is
	 * set by field focus, and is toggled by _rangefinderHandler after each reading.
	 */
	public int distance_to_set = 0;
	public DrawLogHistory _drawLH;
	public StatusBarUpdater _status_bar_updater;
	/**
	 * Set true just before each sub screen is launched and cleared again in onResume.
	 */
	public boolean _isSwitchingIntoSubView=false;
	/**
	 * Survey type to start once the running survey has stopped; OFF means nothing is pending.
	 * checkAndStartSurvey sets it and SurveyStoppedOK consumes it.
	 */
	public SurveyType _isStartAnotherSurvey=SurveyType.OFF;
	/**
	 * Backs the description auto-complete. checkAndAddDescription replaces it whenever settings
	 * accepts a new description.
	 */
	public ArrayAdapter<String> _descriptionAdapter;

	public int _t=0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Obtains the settings singleton before super.onCreate inflates the layout; the returned
		// instance is not kept.
		SurveySettings.getInstance();
		super.onCreate(savedInstanceState,R.layout.activity_surveying_sng);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any return to this screen, including from a sub screen, clears the flag.
		_isSwitchingIntoSubView=false;

		_status_bar_updater = StatusBarUpdater.getInstance();
		_status_bar_updater.connectToActivity(this, null);

		// Registers this activity for rangefinder data. closeActivity unregisters it by passing
		// null.
		UtilsCommunication.setRangefinderDataListener(this);

		//update editing focuses
		EditText editDistance = (EditText)findViewById(R.id.editDistance1);
		// Focusing a distance field aims the next rangefinder reading at it: the first field sets
		// 1, the second sets 2.
		editDistance.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) distance_to_set=1;
			}});

		editDistance = (EditText)findViewById(R.id.editDistance2);
		editDistance.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) distance_to_set=2;
			}});

		// With offset type 2 or 5, switch_off is false and every reading goes to the first field.
		// Otherwise readings alternate: at 1 the value fills field 1 and the target becomes 2, and
		// at 2 it fills field 2 and returns to 1. At 0, before any field had focus, the reading is
		// dropped and the target becomes 1.
		_rangefinderHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==10) {
					String value = (String)msg.obj;
					boolean switch_off = SurveySettings.getInstance()._offset_type!=5
							&& SurveySettings.getInstance()._offset_type!=2;
					EditText editDistance1 = (EditText)findViewById(R.id.editDistance1);
					EditText editDistance2 = (EditText)findViewById(R.id.editDistance2);
					if (distance_to_set==1 || !switch_off) {
						editDistance1.setText(value);
						distance_to_set=2;
					} else if (switch_off && distance_to_set==2) {
						editDistance2.setText(value);
						distance_to_set=1;
					}
					else distance_to_set=1;
				}
			}
		};

		// Registers this activity for survey status callbacks before anything can start a survey.
		// closeActivity clears the registration.
		final SurveyModel surveyModel = SurveyModel.getInstance();
		surveyModel.setSurveyStatusChangeListener(this);
		surveyModel.setSurveyInfoModeSurvey();


		SurveySettings settings=SurveySettings.getInstance();
		// Forces RTK mode off in the shared settings and turns stop-and-go mode on. isRTK is
		// therefore always false here, and the logging rate below always comes from
		// _FileLoggingRate.
		boolean isRTK=settings._isRTKMode=false;
		settings._isSNGMode=true;
		setTitle(getString(R.string.stop_and_go));
		((Button)findViewById(R.id.buttonStatic)).setText(__("Static"));
	
		((TextView)findViewById(R.id.textFileName2)).
		setText(settings._fileName);
		
	
		// Hides the keyboard now and also asks the window to keep it hidden on entry.
		hideSoftKeyboard();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		EditText editSiteName=(EditText)findViewById(R.id.editSiteName);
		editSiteName.setText(settings._pointName);
		// Description suggestions come from the descriptions stored in settings.
		// checkAndAddDescription rebuilds this adapter when that list grows.
		_descriptionAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,
                settings.getDescriptions());
		AutoCompleteTextView editSiteDescription=(AutoCompleteTextView)findViewById(R.id.editSiteDescription);
		editSiteDescription.setAdapter(_descriptionAdapter);
		editSiteDescription.setText(settings._pointDescription);
		
		// The elevation mask arrives through a callback, and only then is the field filled.
		surveyModel.updateElevationMask(new ResultListener() {
			public void resultOK(String value) {
				EditText editElevationMask=(EditText)findViewById(R.id.editElevationMask);
				editElevationMask.setText(value);
			}
		});

		Button buttonAntenna=(Button)findViewById(R.id.buttonAntenna);
		// The antenna button opens the antenna sub screen. It is enabled here and disabled again
		// while a survey starts.
		surveyModel.updateAntennaButton(false, buttonAntenna,new OnClickListener() {
			@Override
			public void onClick(View v) {
				_isSwitchingIntoSubView = true;
				Intent i = new Intent(SurveyingSnGActivity.this, AntennaActivitySnG.class);
				startActivity(i);
			}
		});
		buttonAntenna.setEnabled(true);
		
		double logging_rate = 0;
		TextView  textLoggingRate=(TextView)findViewById(R.id.textLoggingRate2);
		logging_rate = isRTK ? settings._PortLoggingRate : settings._FileLoggingRate;
		// Rates above 1 are shown as a period in seconds, and smaller ones as a frequency: 5 shows
		// "5sec", 0.2 gives 1/0.2 and shows "5Hz", and 1 shows "1Hz".
		if (logging_rate > 1)
			textLoggingRate.setText(String.format(__("%.0fsec"), logging_rate));
		else
			textLoggingRate.setText(String.format(__("%.0fHz"), 1 / logging_rate));


		Spinner spinnerOccupationTime=(Spinner)findViewById(R.id.spinnerOccupationTime);
		spinnerOccupationTime.setAdapter(ArrayAdapter.createFromResource(this, R.array.occupation_time_array,
				android.R.layout.simple_spinner_item));
		// The saved position is selected without animation. After that, each user choice is
		// written straight into settings by the listener.
		spinnerOccupationTime.setSelection(settings.getOccupationTimePositionPP(),false);
		spinnerOccupationTime.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				SurveySettings.getInstance().setOccupationPPTimeByPosition(position);
			}
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		// Epochs
		Spinner spinnerUseEpochs=(Spinner)findViewById(R.id.spinnerUseEpochs);
		// The epochs spinner is disabled and hidden below. Its selection is still read and saved
		// by checkAndSaveSurveySettings.
		spinnerUseEpochs.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				SurveySettings.getInstance().setUseEpochByPosition(position);
			}
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		TextView  textUseEpochs=(TextView)findViewById(R.id.textUseEpochs);
		textUseEpochs.setEnabled(false);
		spinnerUseEpochs.setEnabled(false);
		spinnerUseEpochs.setSelection(settings.getUseEpochPosition(),false);
		int visible = View.INVISIBLE;
		textUseEpochs.setVisibility(visible);
		spinnerUseEpochs.setVisibility(visible);
		
	
		((TextView)findViewById(R.id.textCoordinates)).setText("");

		// Asks the receiver model to keep logging history. The same value 2 is passed to
		// DrawLogHistory below.
		ReceiverModel.getInstance().enableLoggingHistory(2);
		LinearLayout layoutLogHistory = (LinearLayout)findViewById(R.id.layoutLogHistory);
		// The chart is built only when the layout has a history container. Its height is 150, 250
		// or 450 pixels by screen size, and it counts as landscape when the width exceeds the
		// height.
		if (layoutLogHistory != null) {
			layoutLogHistory.removeAllViews();
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int screenWidth = metrics.widthPixels;
			boolean landscape = (screenWidth > metrics.heightPixels);
			int height= isVerySmallScreen() ? 150 : (isSmallScreen() ? 250 : 450);
			_drawLH=new DrawLogHistory(this, screenWidth, height, landscape, isBlackTheme(), 2);
			_drawLH.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);

			layoutLogHistory.addView(_drawLH);
		}
		

		Button buttonStatic = (Button)findViewById(R.id.buttonStatic);
		// Both survey buttons go through checkAndStartSurvey. Pressing one while a survey runs
		// stops that survey instead of starting another.
		buttonStatic.setOnClickListener(new OnClickListener() { 
	            @Override public void onClick(View v) {
	            	checkAndStartSurvey(SurveyType.STATIC,StoreSurvveyResult.SURVEY);
	            }
	    });
		Button buttonTrajectory = (Button)findViewById(R.id.buttonTrajectory);
		buttonTrajectory.setOnClickListener(new OnClickListener() { 
	            @Override public void onClick(View v) {
	            	checkAndStartSurvey(SurveyType.TRAJECTORY,StoreSurvveyResult.SURVEY);
	            }
	    });
		View buttonCloseFile = findViewById(R.id.buttonCloseFile);
		// Closing the file asks for confirmation first. Only "Close file" calls stopSurvey, and
		// the negative button just dismisses the dialog.
		if (buttonCloseFile!=null) buttonCloseFile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SurveyingSnGActivity.this);

				builder.setTitle(__("Stop Survey"));
				builder.setMessage(__("Do you want to stop survey and close the file?"));


				builder.setPositiveButton(__("Close file"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						stopSurvey();
					}
				});
				
	 	        builder.setNegativeButton(__("Continue survey"), null);
			
				builder.show();
			}
		});
		
		Button buttonEvent = (Button)findViewById(R.id.buttonEvent);
		buttonEvent.setOnClickListener(new OnClickListener() { 
	            @Override public void onClick(View v) {
	            	eventSurvey();
	            }
	    });
		// Events can be written only in trajectory surveys.
		boolean is_trajectory = settings._surveyType==SurveyType.TRAJECTORY;
		buttonEvent.setEnabled(is_trajectory);
		//SNG MODE
		editSiteName.setEnabled(surveyModel._survey_status==ESurveyMode.ESM_STOPPED);
		((EditText)findViewById(R.id.editElevationMask)).setEnabled(surveyModel._survey_status==ESurveyMode.ESM_STOPPED);
		spinnerOccupationTime.setEnabled(surveyModel._survey_status==ESurveyMode.ESM_STOPPED);
		
		View buttonLastName = findViewById(R.id.buttonLastName);
		buttonLastName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			   	_isSwitchingIntoSubView=true;
		        Intent i = new Intent(SurveyingSnGActivity.this, LastPointNamesActivitySnG.class);
			   	startActivity(i);
			}
		});
		buttonLastName.setEnabled(surveyModel._survey_status==ESurveyMode.ESM_STOPPED);
		
		View buttonDescriptions = findViewById(R.id.buttonDescriptions);
		buttonDescriptions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			   	_isSwitchingIntoSubView=true;
		        Intent i = new Intent(SurveyingSnGActivity.this, DescriptionsActivitySnG.class);
			   	startActivity(i);
			}
		});
		buttonDescriptions.setEnabled(surveyModel._survey_status==ESurveyMode.ESM_STOPPED);

		View buttonTakePhoto;
		buttonTakePhoto=findViewById(R.id.buttonTakePhoto);
		// Photo files are named from the current point name. When no file can be created, the
		// IOException is swallowed and the pending photo file is cleared instead. onActivityResult
		// picks up the photo through TakePhoto.getPhotoFile on request code 3.
		if (buttonTakePhoto!=null) buttonTakePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			   	_isSwitchingIntoSubView=true;
		        File fhoto_file = null;
				try {
					fhoto_file = FileFunctions.createUniqueImageFile(SurveySettings.getInstance()._pointName);
				} catch (IOException e) { }
				if (fhoto_file != null) TakePhoto.takePhoto(SurveyingSnGActivity.this,fhoto_file);
				else TakePhoto.clearPhotoFile();
			}
		});
		
		View buttonRecordAudio;
		buttonRecordAudio=findViewById(R.id.buttonRecordAudio);
		// The audio file is registered as survey media before recording starts. It is launched
		// with request code 2, which onActivityResult ignores. If no file can be created, nothing
		// is launched.
		if (buttonRecordAudio!=null) buttonRecordAudio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        File audio_file = null;
		        try {
					audio_file = FileFunctions.createUniqueAudioFile(SurveySettings.getInstance()._pointName);
				} catch (IOException e) { }
				if (audio_file == null) return;
				_isSwitchingIntoSubView=true;
	        	Intent i;
				i = new Intent(SurveyingSnGActivity.this, AudioRecordingActivity.class);
				i.putExtra("FilePathName", audio_file.getAbsolutePath());
				SurveyModel.getInstance().addMedia(audio_file);
				startActivityForResult(i, 2);
			}
		});
		
		_elapsedTimeTimer = new Timer();
		_elapsedTimeHandler= new Handler();
		// The task fires immediately and then every 1000 ms. The handler is copied into a local
		// first, so a concurrent closeActivity that nulls the field cannot cause a post on null.
		_elapsedTimeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Handler handler = _elapsedTimeHandler;
				if (handler != null) handler.post(new Runnable() {
					@Override
					public void run() {
						updateSurveyingInfoTexts();
						updateLoggingHistory();
					}
				});
			}
		},   0,       1000);
	} //   END OF SETUP    END OF SETUP     END OF SETUP

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Request 22 with RESULT_OK stores the point, advances to the next one and refreshes name
		// and description. Result 1 starts a new static survey. Request 3 opens the drawing editor
		// on the taken photo with request 4, and request 4 attaches the photo as media. Requests 1
		// and 2 do nothing.
		switch (requestCode) {
			case 1:
				break;
			case 2:
				break;
			case 22:
				if (resultCode == RESULT_OK) {
					SurveyModel.getInstance().storePointAndNext();
					SurveySettings settings=SurveySettings.getInstance();
					EditText editSiteName=(EditText)findViewById(R.id.editSiteName);
					editSiteName.setText(settings._pointName);
					AutoCompleteTextView editSiteDescription=(AutoCompleteTextView)findViewById(R.id.editSiteDescription);
					editSiteDescription.setText(settings._pointDescription);
				} else if (resultCode ==RESULT_CANCELED) {
				} else if (resultCode ==1) {//Start New Survey
					checkAndStartSurvey(SurveyType.STATIC,StoreSurvveyResult.SURVEY); 
				} 
				break;
			case 3:
				File photo_file = TakePhoto.getPhotoFile();
				if (photo_file==null) break;
				Intent i=new Intent(SurveyingSnGActivity.this, DrawOnBitmapActivity.class);
				i.putExtra("FileName", Uri.fromFile(photo_file));
		        startActivityForResult(i,4);
				break;
			case 4:
				photo_file=TakePhoto.getPhotoFile();
				if (photo_file!=null)
					SurveyModel.getInstance().addMedia(photo_file);
				break;
		}

		// The base class sees every result after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void updateSurveyingInfoTexts() {
		View view[] = new View[4];
		view[0] = findViewById(R.id.textTime);
		view[1] = findViewById(R.id.textEpochs);
		view[2] = findViewById(R.id.textCoordinates);
		// The survey model fills the time, epochs and coordinates texts. Both flags are passed as
		// false.
		SurveyModel.getInstance().updateSurveyingInfoTexts(this,(TextView)view[0],(TextView)view[1],(TextView)view[2],false,false);
	}

	/**
	 * Redraws only when a valid log history exists and setData reports true. It does nothing when
	 * no chart was built.
	 */
	public void updateLoggingHistory() {
		if (_drawLH==null) return;
		ReceiverModel receiverModel = ReceiverModel.getInstance();
		ReceiverMessage_LH mlh = receiverModel.getLastLogHistory();
		if (mlh!=null && mlh.isOK)  {
			if (_drawLH.setData(mlh))
				_drawLH.invalidate();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving instance state also runs the settings check. That validates the elevation mask
		// and disables the edit controls.
		checkAndSaveSurveySettings();
		super.onSaveInstanceState(outState);
    }
	/**
	 * Undoes everything onResume registered. Null checks let it run twice, as happens when
	 * stopSurvey finishes the activity and onPause follows.
	 */
	@Override
	public void closeActivity() {
		SurveyModel.getInstance().setSurveyStatusChangeListener(null);
		if (_status_bar_updater != null) {
			_status_bar_updater.disconnectFromActivity();
			_status_bar_updater = null;
		}
		if (_elapsedTimeTimer != null) {
			_elapsedTimeTimer.cancel();
			_elapsedTimeTimer = null;
		}
		_elapsedTimeHandler = null;
		UtilsCommunication.setRangefinderDataListener(null);
		_rangefinderHandler = null;
		checkAndSaveSurveySettings();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// onResume forces RTK mode off, so this screen normally gets the main surveying menu.
    	return super.onCreateOptionsMenu(menu,SurveySettings.getInstance()._isRTKMode ? R.menu.surveying_rtk : R.menu.surveying_main);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// List and map open the same points screen from survey. Only the extra differs: "ViewList"
		// or "ViewMap".
		if (item.getItemId() == R.id.action_list)
		{
			_isSwitchingIntoSubView = true;
			SurveyPointsActivity.setAddToCatalog(Catalogs.getInstance());
			Intent select_points_activity_intent = new Intent(SurveyingSnGActivity.this, SurveyPointsFromSurveyActivity.class);
			select_points_activity_intent.putExtra("FromSurvey", true);
			select_points_activity_intent.putExtra("ViewList", true);
			startActivity(select_points_activity_intent);
		}
		else if (item.getItemId() == R.id.action_map)
		{
			_isSwitchingIntoSubView = true;
			SurveyPointsActivity.setAddToCatalog(Catalogs.getInstance());
			Intent select_points_activity_intent = new Intent(SurveyingSnGActivity.this, SurveyPointsFromSurveyActivity.class);
			select_points_activity_intent.putExtra("FromSurvey", true);
			select_points_activity_intent.putExtra("ViewMap", true);
			startActivity(select_points_activity_intent);
		}

	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns 0 on success or a string resource id for the error. The info mode is switched to
	 * starting before validation, so it changes even on error. Outside RTK, "10" passes, while
	 * "95" or "abc" return wrong_elevation_mask. An error returns before the point name and
	 * description are saved. A receiver that refuses the mask only gets a toast.
	 */
	public int checkAndSaveSurveySettings() {
		SurveySettings settings=SurveySettings.getInstance();
		boolean isRTK=settings._isRTKMode;	
		EditText editSiteName=(EditText)findViewById(R.id.editSiteName);
		SurveyModel.getInstance().setSurveyInfoModeStartingSurvey();

		if (!isRTK) {
			EditText editElevationMask=(EditText)findViewById(R.id.editElevationMask);
			Spinner spinnerOccupationTime=(Spinner)findViewById(R.id.spinnerOccupationTime);
			Spinner spinnerUseEpochs=(Spinner)findViewById(R.id.spinnerUseEpochs);
			Button buttonAntenna=(Button)findViewById(R.id.buttonAntenna);
	
			int elevation_mask;
			try { elevation_mask=Integer.parseInt(editElevationMask.getText().toString());
			} catch (NumberFormatException n) {
				return R.string.wrong_elevation_mask;
			}
			if (elevation_mask<-90 || elevation_mask>90) { return R.string.wrong_elevation_mask; }
				if (!ReceiverModel.getInstance().setElevationMask(elevation_mask))
				{
					Toast.makeText(this, getString(R.string.cant_setup_elevation_mask),Toast.LENGTH_LONG).show();
				}
	
			settings.setOccupationPPTimeByPosition(spinnerOccupationTime.getSelectedItemPosition());
			settings.setUseEpochByPosition(spinnerUseEpochs.getSelectedItemPosition());
			
			// Once accepted, these controls stay locked until SurveyStoppedOK re-enables them.
			editElevationMask.setEnabled(false);
			buttonAntenna.setEnabled(false);
			spinnerOccupationTime.setEnabled(false);
		} //if (!isRTK
		settings._pointName=editSiteName.getText().toString();
		settings._pointDescription=checkAndAddDescription();
		return 0;
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED, new Intent()); 
		super.onBackPressed();
	}

	/**
	 * Acts as a toggle. While a survey runs, it stops it and saves the description. When st
	 * differs from the current type (and the current type is not STOP_AND_GO), st is queued, so
	 * SurveyStoppedOK starts it. For example, pressing Trajectory during a static survey stops it
	 * and then starts a trajectory, while pressing Static again only stops. When stopped, it
	 * validates and saves the fields and then starts asynchronously.
	 */
	public void checkAndStartSurvey(SurveyType st,StoreSurvveyResult ssr) {
		SurveySettings settings=SurveySettings.getInstance();
		EditText editSiteName=(EditText)findViewById(R.id.editSiteName);
		SurveyModel surveyModel = SurveyModel.getInstance();

		_isStartAnotherSurvey=(settings._surveyType==SurveyType.STOP_AND_GO || settings._surveyType==st) ? SurveyType.OFF : st;
		if (surveyModel.getSurveyStatus()==SurveyModel.ESurveyMode.ESM_STARTED) {
			surveyModel.setSurveyInfoModeStoppingSurvey();
			updateSurveyingInfoTexts();
			settings._pointDescription=checkAndAddDescription();
			surveyModel.stopSurvey();
			editSiteName.setText(settings._pointName);
		} else {
			settings._storeSurveyType=ssr;
			int err_id=checkAndSaveSurveySettings();
			if (err_id!=0)  {
				// A validation error is shown and nothing is started.
				Toast.makeText(this, err_id, Toast.LENGTH_LONG).show(); 
				return ;
			}
			settings._isSurveyingInStakeout=false;
			// Fields are locked before the asynchronous start. The result listener then calls
			// SurveyStartedOK or SurveyStartingError.
			SurveyStarting();
			surveyModel.doStartPointOrTrajectory(st, new ResultListener() {
				public void resultOK(String value) { 
					SurveyStartedOK();
				}
				public void resultError(int errorstrid) { 
					SurveyStartingError(errorstrid);
				} }, 
				false);
		}
	}

	/**
	 * Returns whether the receiver accepted the event. The name advances only after a successful
	 * write, so a failed attempt is retried with the same name.
	 */
	public boolean eventSurvey() {
		if (_event_name==null || _event_name.length()==0) _event_name="EVENT01";
		if (ReceiverModel.getInstance().writeEventEvents(_event_name)) {
			Toast.makeText(this, String.format(__("Event %s is written ok"), _event_name) ,Toast.LENGTH_LONG).show();
			_event_name=SurveySettings.generateNextSiteName(_event_name);
			return true;
		} else Toast.makeText(this, __("Can't write event!"),Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * Only a successful stop tears down, returns RESULT_OK and finishes. On error a toast is shown
	 * and the screen stays open.
	 */
	public void stopSurvey() {
		SurveyModel.getInstance().doStopRTKSurvey(
		new ResultListener() {
			public void resultOK(String value) { 
				closeActivity();
				Intent intent = new Intent();
				setResult(RESULT_OK, intent); 
				finish();
			}
			public void resultError(int errorid) { 
				String msg = getString(errorid);
				Toast.makeText(SurveyingSnGActivity.this, msg, Toast.LENGTH_LONG).show(); 
			} }
		);
	}


	/**
	 * Returns the description exactly as typed. If settings reports it was added as a new entry,
	 * the suggestion adapter is rebuilt from the updated list.
	 */
	public String checkAndAddDescription() {
		AutoCompleteTextView editSiteDescription=(AutoCompleteTextView)findViewById(R.id.editSiteDescription);
		String s=editSiteDescription.getText().toString();
		SurveySettings settings=SurveySettings.getInstance();
		if (settings.checkAndAddDescription(s))
		{
			_descriptionAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,settings.getDescriptions());
			((AutoCompleteTextView)findViewById(R.id.editSiteDescription)).setAdapter(_descriptionAdapter);
		}
		return s;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Every pause tears down timer, listeners and handlers, and onResume rebuilds them.
		closeActivity();
	}

	@Override
	public void SurveyStarting() {
		EditText editSiteName=(EditText)findViewById(R.id.editSiteName);
		Button buttonDescriptions = (Button)findViewById(R.id.buttonDescriptions);
		Button buttonLastName = (Button)findViewById(R.id.buttonLastName);

		editSiteName.setEnabled(false);
		buttonLastName.setEnabled(false);
		buttonDescriptions.setEnabled(false);
		EditText editElevationMask=(EditText)findViewById(R.id.editElevationMask);
		Button buttonAntenna=(Button)findViewById(R.id.buttonAntenna);
		Spinner spinnerOccupationTime=(Spinner)findViewById(R.id.spinnerOccupationTime);
		editElevationMask.setEnabled(false);
		buttonAntenna.setEnabled(false);
		spinnerOccupationTime.setEnabled(false);

	}
	@Override
	public void SurveyStartingError(int error_id) {
		Toast.makeText(this, getString(error_id),Toast.LENGTH_LONG).show();
		
	}
	@Override
	public void SurveyStartedOK() {
		SurveySettings settings=SurveySettings.getInstance();
		Button buttonStatic = (Button)findViewById(R.id.buttonStatic);
		Button buttonTrajectory = (Button)findViewById(R.id.buttonTrajectory);
		Button buttonEvent = (Button)findViewById(R.id.buttonEvent);
		buttonEvent.setEnabled(settings._surveyType==SurveyType.TRAJECTORY);
		buttonStatic.setSelected(settings._surveyType==SurveyType.STATIC);
		buttonTrajectory.setSelected(settings._surveyType==SurveyType.TRAJECTORY);
		if (_drawLH!=null) {
			GPSEpoch epoch = ReceiverModel.getInstance().getEpoch();
			if (epoch != null) {
				_drawLH.setStartEventTime(epoch.time);
				_drawLH.setStopEventTime(-1);
			}
		}
	}
	@Override
	public void SurveyStopping() {	}
	@Override
	public void SurveyStoppingError(int error_id) { }
	@Override
	public void SurveyStoppedOK() {
		SurveySettings settings=SurveySettings.getInstance();
		EditText editSiteName=(EditText)findViewById(R.id.editSiteName);
		AutoCompleteTextView editSiteDescription=(AutoCompleteTextView)findViewById(R.id.editSiteDescription);
		Button buttonDescriptions = (Button)findViewById(R.id.buttonDescriptions);
		Button buttonStatic = (Button)findViewById(R.id.buttonStatic);
		Button buttonTrajectory = (Button)findViewById(R.id.buttonTrajectory);
		Button buttonEvent = (Button)findViewById(R.id.buttonEvent);
		Button buttonLastName = (Button)findViewById(R.id.buttonLastName);
		EditText editElevationMask=(EditText)findViewById(R.id.editElevationMask);
		Spinner spinnerOccupationTime=(Spinner)findViewById(R.id.spinnerOccupationTime);
		Button buttonAntenna=(Button)findViewById(R.id.buttonAntenna);
		
		buttonStatic.setSelected(false);
		buttonTrajectory.setSelected(false);
		editSiteName.setEnabled(true);
		buttonLastName.setEnabled(true);
		buttonDescriptions.setEnabled(true);
		editElevationMask.setEnabled(true);
		buttonEvent.setEnabled(false);
		spinnerOccupationTime.setEnabled(true);
		buttonAntenna.setEnabled(true);
		editSiteName.setText(settings._pointName);
		editSiteDescription.setText(settings._pointDescription);
		if (_isStartAnotherSurvey==SurveyType.STATIC || _isStartAnotherSurvey==SurveyType.TRAJECTORY) {
			SurveyType sa=_isStartAnotherSurvey;
			_isStartAnotherSurvey=SurveyType.OFF;
			checkAndStartSurvey(sa,StoreSurvveyResult.SURVEY);
		}
		if (_drawLH!=null) {
			GPSEpoch epoch = ReceiverModel.getInstance().getEpoch();
			if (epoch != null) {
				_drawLH.setStopEventTime(epoch.time);
			}
		}
	}

	@Override
	public void SurveyNameUpdated() {
		
	}
	
	@Override
	public boolean arrivedNewData(DATATYPE data_type, float data_x) {
		// Returns true only for LENGTH data; the value itself is not used here.
		return data_type==DATATYPE.LENGTH;
	}
}
