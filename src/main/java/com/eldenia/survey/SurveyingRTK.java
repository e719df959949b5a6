/*
 * Runs the RTK survey screen: it wires the name, description, code and offset fields, starts and
 * stops point, trajectory, offset and remote surveys through the SurveyModel and SurveySettings
 * singletons, and locks or unlocks the inputs from the model's status callbacks. onResume builds
 * the compass, level, hybrid RTK, multi-engine and height-filter views and starts repeating timers
 * whose ticks go through Handlers. closeActivity cancels those timers and clears the listeners, so
 * the two must stay paired. Offset points come from surveyed P1 and P2 plus typed or rangefinder
 * values: computeOffset solves them, updateOffsetOnMap previews them and storeOffset saves them.
 * Voice recognition can start or stop a point survey.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.catalog.Catalogs;
import com.eldenia.cogomath.StakeoutMath;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverModel.SurveyingDevice;
import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.compass.DrawCompass2;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jmate.JMateAppSettings;
import com.eldenia.jmate.gui.JMateSurveyActivity;
import com.eldenia.jmate.gui.JMateSurveyActivity.ESurveyResult;
import com.eldenia.levels.DrawLevels;
import com.eldenia.map.CogoCircles;
import com.eldenia.map.CogoOffset;
import com.eldenia.map.CogoTraverse;
import com.eldenia.map.MapComponent;
import com.eldenia.map.TouchableWrapper;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.photoaudio.image1.DrawOnBitmapActivity;
import com.eldenia.photoaudio.photo.TakePhoto;
import com.eldenia.storage.CoGoData;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectPointDataSource.DataSourceType;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.gui.CodeValuesActivity;
import com.eldenia.storage.gui.PointsFragment;
import com.eldenia.storage.gui.SurveyPointActivity;
import com.eldenia.storage.gui.SurveyPointsActivity;
import com.eldenia.storage.gui.SurveyPointsFromSurveyActivity;
import com.eldenia.storage.gui.TSPointActivity;
import com.eldenia.survey.SurveySettings.DuplicatePointStrategy;
import com.eldenia.survey.SurveySettings.IMUMode;
import com.eldenia.survey.SurveySettings.StoreSurvveyResult;
import com.eldenia.survey.SurveySettings.SurveyButton;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.FloatingActionButtonWithPercent;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TrajectoryMapItem;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen logic hosted by the activity passed to the constructor. onResume registers it as the
 * rangefinder listener and as the survey status listener, and closeActivity registers null for
 * both, so callbacks stop once the screen is closed.
 */
public class SurveyingRTK extends BaseSurveyStakeoutFromActivity implements
RangefinderListener, SurveyStatusChangeListener, OnSurveyTypeChangeListener, MapItemClickListener
{
	/**
	 * Static counter shared by all instances for the life of the process. eventSurvey builds
	 * EVENT01, EVENT02 and so on from it, but only while _event_name is empty; once a name is set,
	 * later events reuse that name.
	 */
	public static int _event_index = 1;
	public String _event_name;
	/**
	 * Survey type remembered across the picture round trip. checkAndStartSurvey stores it before
	 * launching request 357, and onActivityResult passes it to checkAndStartSurveyPart2 when that
	 * request returns OK.
	 */
	public SurveyType _surveyType = SurveyType.STATIC;

	/**
	 * Created lazily in onResume and set to null in closeActivity. arrivedNewData sends it what=10
	 * messages whose obj is the formatted distance, so the distance fields are changed on the
	 * thread that created the handler rather than on the rangefinder's thread.
	 */
	public Handler _rangefinderHandler;
	// distance_to_set tells which offset field gets the next rangefinder distance:
	// 1 - the first distance field, 2 - the second one
	public int distance_to_set = 0;	
	/**
	 * Rebuilt from settings.getCodes() by setCodeEdit, and again by checkAndAddCode whenever
	 * settings report a newly added code, so the autocomplete list follows the stored code list.
	 */
	public ArrayAdapter<String> _codeAdapter;
	/**
	 * Built in onResume from settings.getDescriptions() and replaced by checkAndAddDescription
	 * when a new description is added to the stored list.
	 */
	public ArrayAdapter<String> _descriptionAdapter;
	
	/**
	 * True while showOrHideNameAndCode has hidden the name, code and photo rows. hideNameAndCode
	 * and restoreNameAndCode read it so that they act only when the state changes, and onResume
	 * resets it to false.
	 */
	public boolean _isNameAndCodeHiden = false;
	public boolean _isOffset = false;

	/**
	 * Static flag meaning the next onResume returns to the same point. It is set by
	 * onRestoreInstanceState and by the cancel and repeat results of the confirm screen. onResume
	 * then skips regenerating the name and reloading the description and code, and clears the
	 * flag.
	 */
	public static boolean isTheSamePoint;
	
    /**
     * Obtained and connected to the activity in onResume. closeActivity disconnects it and drops
     * the reference.
     */
    public StatusBarUpdater _status_bar_updater;
    
    /**
     * Offset values file, loaded on first use by getOffsetValuesIni and kept for later reads and
     * saves by updateOffsetControls and saveDistanceValues.
     */
    public IniFile _valuesIni;
    
    /**
     * Compass and level timer with a 200 ms period. TimerTask.run executes on the timer's own
     * thread, so each tick only posts a Runnable to _timerHandler, and the drawing happens on the
     * handler's thread.
     */
    public Timer _timer;
    public Handler _timerHandler;

    /**
     * One-second timer that refreshes the multi-engine panel through _timerHandlerV6. It is
     * created only while _timerV6 is null and cancelled in closeActivity.
     */
    public Timer _timerV6;
    public Handler _timerHandlerV6;
    
    /**
     * One-second timer that only invalidates _drawHybridRTK, posting through
     * _timerHandlerHybridRTK.
     */
    public Timer _timerHybridRTK;
    public Handler _timerHandlerHybridRTK;
    
    /**
     * Last level sample drawn. A newer sample is drawn only when its time differs and its hasQ
     * flag is set, so an unchanged sample is not redrawn every 200 ms.
     */
    public LevelQ _levelQ;
    /**
     * Backlog in milliseconds for the level timer. A redraw that runs longer than one period adds
     * its overrun here, and later ticks then drain the backlog instead of drawing.
     */
    public int _time;
    /**
     * Screen orientation read in onResume. It picks the hybrid RTK height and the multi-engine
     * size on middle screens.
     */
    public boolean _isLandscape;
    
    /**
     * Backlog in milliseconds for the one-second multi-engine timer, used the same way as _time.
     */
    public int _timeV6;
    
    /**
     * Hybrid RTK panel, created in onResume only in point mode with a positive hybrid RTK time;
     * otherwise it stays null.
     */
    public DrawHybridRTK _drawHybridRTK;
    
    /**
     * Height filter panel, added to the large container only when the height filter setting is on.
     */
    public DrawHeightFilter _drawHeightFilter;
    
    /**
     * Timer with a 500 ms period whose ticks call elapsedTimeFunction on the thread of
     * _elapsedTimeHandler.
     */
    public Timer _elapsedTimeTimer;
    public Handler _elapsedTimeHandler;
    
    /**
     * Speech recognizer created on demand by startSpeechRecognitation. closeActivity detaches its
     * listener, stops and destroys it, then clears both fields.
     */
    public SpeechRecognizer _speech;
    public JMTSpeechRecognitationListener _speechListener;
    
    /**
     * Description text and task label from the last successful computeOffset. storeOffset uses the
     * description as the point description and both in the CoGo record; a failed computation
     * leaves the previous values in place.
     */
    public String	_offsetStr;
    public String  _offsetTask;
    /**
     * Ini group names for the first and second offset value. setD1D2Title chooses them from the
     * current survey button; a group is null when that offset kind has no such value.
     */
    public String  _d1Title;
    public String  _d2Title;
    
    /**
     * Recent entries for each value field, at most 15. updateOffsetControls loads them from the
     * ini groups, and saveDistanceValues adds to them, so updateOffsetControls must have run for
     * the same titles before a save.
     */
    public ArrayList<String>  _d1Values;
    public ArrayList<String>  _d2Values;
    
    /**
     * Set once a voice command has started or stopped a survey, so the other candidates in the
     * same result are ignored. restartSR clears it when a new listening session begins.
     */
    public boolean _isVoiceActionStarted = false;
    
	/**
	 * Passes the host activity to the base class and records in the inherited _isWithStakeout
	 * whether stakeout is combined with surveying.
	 */
	public SurveyingRTK(JavadActivity activity, boolean isWithStakeout)
	{
		super(activity);
		_isWithStakeout = isWithStakeout;
	}
    
    /**
     * Attaches listeners to the optional views of the current layout. Each lookup is null-checked,
     * so a layout without a given view is skipped instead of failing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	AutoCompleteTextView text;
        
        text = (AutoCompleteTextView)findViewById(R.id.editDistance1);
        
        if (text != null)
        {
	         // Focusing the first distance field makes it the target for the next rangefinder
	         // reading. Both gaining and losing focus recompute the offset, so leaving the field
	         // previews the typed value.
	         text.setOnFocusChangeListener(new OnFocusChangeListener() {

	                @Override
	                public void onFocusChange(View v, boolean hasFocus) 
	                {
	                	if (hasFocus) 
	                		distance_to_set = 1;
	                	
	                	offset1Changed();
	                }
	         });

	         // Recomputes on an Enter key-down (IME_NULL) or on Next. Returning true consumes only
	         // those actions, so other editor actions keep their default handling.
	         text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	                @Override
	                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	                {
                		if ((actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_NEXT))
                		{
                			offset1Changed();
                			
                			return true;
                		}
                		else
                			return false;
	                }
	        });
        
	         // Every key release recomputes the offset, so the preview follows each typed key.
	         // Key-down events return false and still reach the field, so the text itself is still
	         // entered.
	         text.setOnKeyListener(new OnKeyListener() {
	                @Override
	                public boolean onKey(View v, int keyCode, KeyEvent event) 
	                {
	                	if (event.getAction() == KeyEvent.ACTION_UP) 
	                	{
	                		offset1Changed();
	                		return true;
	                	}
	                	
	                	return false;
	                }
	        });
        }
        
        text = (AutoCompleteTextView)findViewById(R.id.editDistance2);
        
        if (text != null)
        {
	         text.setOnFocusChangeListener(new OnFocusChangeListener() {
	                @Override
	                public void onFocusChange(View v, boolean hasFocus) {
	                	if (hasFocus) distance_to_set = 2;
	                	offset2Changed();
	                }
	         });

	         // Unlike the first field, this listener consumes every editor action by returning
	         // true, and it recomputes only on an Enter key-down.
	         text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	                @Override
	                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	                {
	                    if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {
	                        offset2Changed();
	                    }
	                    return true;
	                }
	        });
        
	         text.setOnKeyListener(new OnKeyListener() {
	                @Override
	                public boolean onKey(View v, int keyCode, KeyEvent event) 
	                {
	                	if (event.getAction() == KeyEvent.ACTION_UP) 
	                	{
		                    offset2Changed();
		                    
	                		return true;
	                	}
	                	
	                	return false;
	                }
	        });
        }
        
        // The menu button opens the offset kind menu through showOffsetMenu2.
        View b = getMenuButton();
        
        if (b != null)
        {
        	b.setOnClickListener(new OnClickListener()
        	{
	            @Override
	            public void onClick(View v)
	            {
	            	showOffsetMenu2();
	            }
	        });
        }
        
        b = getEventButton();
        
        if (b != null)
        {
        	b.setOnClickListener(new OnClickListener()
        	{
	            @Override
	            public void onClick(View v)
	            {
	            	eventSurvey();
	            }
	        });
        }
        
        // Before each sub-screen opens, _isSwitchingIntoSubView is set. The next onResume then
        // skips syncing the multi-RTK mode from the receiver, and closeActivity tells the status
        // bar not to re-enable its messages.
        b = (ImageButton)findViewById(R.id.buttonLastName);
        
        if (b != null)
        {
        	b.setOnClickListener(new OnClickListener()
        	{
	            @Override
	            public void onClick(View v)
	            {
	            	BaseSurveyStakeoutFromActivity._isSwitchingIntoSubView = true;
	            	
	                Intent intent = new Intent(_activity, LastPointNames2Activity.class);

	                startActivity(intent);        		
	            }
	        });
        	
        	setColorDependsOnTheme((ImageButton)b);
        }
        
        b = (ImageButton)findViewById(R.id.buttonDescriptions);
        
        if (b != null)
        {
        	b.setOnClickListener(new OnClickListener()
        	{
	            @Override
	            public void onClick(View v)
	            {
	            	BaseSurveyStakeoutFromActivity._isSwitchingIntoSubView = true;
	            	
	                Intent intent = new Intent(_activity, DescriptionsActivity2.class);

	                startActivity(intent);        		
	            }
	        });
        	
        	setColorDependsOnTheme((ImageButton)b);
        }
        
        // The codes screen is opened through showCodesActivity. Its result arrives on request 15
        // in onActivityResult, which copies the code and feature values into settings.
        b = (ImageButton)findViewById(R.id.buttonCodes);
        
        if (b != null)
        {
        	b.setOnClickListener(new OnClickListener()
        	{
	            @Override
	            public void onClick(View v)
	            {
	            	showCodesActivity();
	            }
	        });
        	
        	setColorDependsOnTheme((ImageButton)b);
        }
        
        // Photo and audio buttons first run permission checks, which open the capture screens. The
        // photo result then comes back on request 3 in onActivityResult.
        b = (ImageButton)findViewById(R.id.buttonTakePhoto);
        
        if (b != null)
        {
        	b.setOnClickListener(new OnClickListener()
        	{
	            @Override
	            public void onClick(View v)
	            {
	            	checkCameraPermissionsToTakePhoto();
	            }
	        });
        	
        	setColorDependsOnTheme((ImageButton)b);
        }
        
        b = (ImageButton)findViewById(R.id.buttonRecordAudio);
        
        if (b != null)
        {
        	b.setOnClickListener(new OnClickListener()
        	{
	            @Override
	            public void onClick(View v)
	            {
	            	checkAudioPermissionsToRecordAudio();
	            }
	        });
        	
        	setColorDependsOnTheme((ImageButton)b);
        }
        
        // The main action dispatches on the selected survey button in surveyButtonPressed, so one
        // button serves point, trajectory and offset modes.
        b = getActionButton();
        
        if (b != null)
        {
        	b.setOnClickListener(new OnClickListener()
        	{
	            @Override
	            public void onClick(View v)
	            {
	            	surveyButtonPressed();
	            }
	        });
        }
        
        // Each select button toggles a static survey whose result is kept as offset point P1 or
        // P2, not as a normal point.
        b = (Button)findViewById(R.id.buttonSelectPoint1);
        
        if (b != null)
        {
        	b.setOnClickListener(new OnClickListener()
        	{
	            @Override
	            public void onClick(View v)
	            {
	            	selectOffsetP1();
	            }
	        });
        }
        
        b = (Button)findViewById(R.id.buttonSelectPoint2);
        
        if (b != null)
        {
        	b.setOnClickListener(new OnClickListener()
        	{
	            @Override
	            public void onClick(View v)
	            {
	            	selectOffsetP2();
	            }
	        });
        }
        
        b = (Button)findViewById(R.id.buttonStoreOffset);
        
        if (b != null)
        {
        	b.setOnClickListener(new OnClickListener()
        	{
	            @Override
	            public void onClick(View v)
	            {
	            	storeOffset();
	            }
	        });
        }
        
        // Only Search, Done or an Enter without Shift copies the typed name into
        // settings._pointName. Shift+Enter and other actions return false and fall through to the
        // default handling.
        EditText se = (EditText)findViewById(R.id.editSiteName);
        
        if (se != null)
        {
            // Set the action listener
        	se.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        	{
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
                {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    	actionId == EditorInfo.IME_ACTION_DONE ||
                            event != null &&
                            event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
                    {
                        if (event == null || !event.isShiftPressed()) 
                        {
                            // the user is done typing.
                        	String pointName = v.getText().toString();
                        	
                        	SurveySettings settings = SurveySettings.getInstance();
                        	
                        	settings._pointName = pointName;                        	

                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        
        // Same rule as the name field, but the text goes to _pointDescription. With the expanded
        // description view, the name and code rows hidden while typing are shown again.
        AutoCompleteTextView ae = (AutoCompleteTextView)findViewById(R.id.editSiteDescription);
        
        if (ae != null)
        {
        	// Set the action listener
        	ae.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        	{
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
                {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    	actionId == EditorInfo.IME_ACTION_DONE ||
                            event != null &&
                            event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
                    {
                        if (event == null || !event.isShiftPressed()) 
                        {
                            // the user is done typing.
                        	String description = v.getText().toString();
                        	
                        	SurveySettings settings = SurveySettings.getInstance();
                        	
                        	settings._pointDescription = description;
                        	
                        	if (settings._expandDescriptionView)
                       			restoreNameAndCode();

                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        
        // Sets the survey text background to match whether a survey is already running when the
        // screen is created.
        if (SurveyModel.getInstance().getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED)
        	shorOrHideSurveyTextsBackground(true);
        else
        	shorOrHideSurveyTextsBackground(false);
    }
    
	/**
	 * Dispatches on settings._surveyButton. Point mode toggles lift-and-tilt or a static survey,
	 * both trajectory modes start or stop a trajectory survey, and every offset mode stores the
	 * computed offset point. Buttons not listed, such as stakeout ones, fall through and do
	 * nothing.
	 */
	@Override
	public void surveyButtonPressed()
	{
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("SurveyingRTK: surveyButtonPressed");
		
		SurveySettings settings = SurveySettings.getInstance();
		SurveyModel model = SurveyModel.getInstance();

		switch (settings._surveyButton)
		{
		case POINT:
			onButtonStaticClicked();
			break;
		case TRAJECTORY:
		case FAST_TRAJECTORY:
			// FAST_TRAJECTORY differs from TRAJECTORY only by this fast flag; both pass TRAJECTORY
			// as the survey type.
			settings.setFastSurvey(settings._surveyButton == SurveyButton.FAST_TRAJECTORY);
			
			if (model.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STOPPED)
				checkAndStartSurvey(SurveySettings.SurveyType.TRAJECTORY, SurveySettings.StoreSurvveyResult.SURVEY);
			else
				checkAndStopSurvey(SurveySettings.SurveyType.TRAJECTORY, SurveySettings.StoreSurvveyResult.SURVEY);
			break;
		
		case OFFSET_OFF_LINE:
		case OFFSET_ALONG_LINE:
		case OFFSET_INTERSECTION:
        case OFFSET_TRAVERSE:	
		case OFFSET_PERPENDICULAR:
			storeOffset();
			break;
		}
	}
	
	/**
	 * Hides the name and code rows only when they are not already hidden.
	 */
	public void hideNameAndCode()
	{
		if (!_isNameAndCodeHiden)
			showOrHideNameAndCode(false);
	}
	
	/**
	 * Shows the name and code rows again only when they are currently hidden.
	 */
	public void restoreNameAndCode()
	{
		if (_isNameAndCodeHiden)
			showOrHideNameAndCode(true);
	}

    /**
     * The hidden flag is recorded before the early return. On a layout without the restore button
     * the flag therefore changes while no row is hidden.
     */
    public void showOrHideNameAndCode(boolean isShow)
	{
    	_isNameAndCodeHiden = !isShow;
    	
    	if (findViewById(R.id.buttonRestore)==null) 
    		return;
    			
    	// Name, code and photo rows are toggled together, and the restore button is visible
    	// exactly while they are hidden.
    	int[]	ids = new int[] 
    			{
    			R.id.layoutName, 
    			R.id.layoutCode,
    			R.id.layoutPhotoImage
    			};
    	
    	for (int i=0; i<ids.length; i++)
    	{
    		View v = findViewById(ids[i]);
    		
    		if (v != null)
    			v.setVisibility(isShow ? View.VISIBLE : View.GONE);
    	}
    	
    	viewRestoreButton(!isShow);
	}
	
	public void viewRestoreButton(boolean isVisible)
	{
    	View v = findViewById(R.id.buttonRestore);

    	if (v != null)
    		v.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

    /**
     * Rebuilds the screen each time it becomes visible: the rangefinder handler, listeners,
     * buttons, point name and adapters, the drawing panels, timers and optional voice control.
     * Timers are created only while their field is null, so repeated resumes add no second timer
     * as long as closeActivity ran in between.
     */
    @Override
    public void onResume() 
    {
        super.onResume();
        
        if (_rangefinderHandler == null)
        {
	        // A Handler built with no arguments uses the looper of the thread running onResume, so
	        // readings from arrivedNewData reach the text fields on that thread.
	        _rangefinderHandler = new Handler() 
	        {
	            @Override	
	            public void handleMessage (Message msg) 
	            {
	                // Only code 10 is handled; arrivedNewData sends exactly that code with the
	                // formatted length string as obj.
	                if (msg.what == 10) 
	                {
	    				boolean	addValueTo1 = true;
	    				
	                	String str = (String)msg.obj;
	            		SurveySettings settings = SurveySettings.getInstance();

	            		boolean show_toast = false;
	            		
	            		// Offset types 5 and 2 (perpendicular and along line, per the case
	            		// comments in computeOffset) take one distance. For them every reading
	            		// that no focused field claims goes to the first field.
	            		if ((settings._offset_type == 5) || (settings._offset_type == 2))
	            			addValueTo1 = false;
	            		
	            		AutoCompleteTextView editDistance1 = (AutoCompleteTextView)findViewById(R.id.editDistance1);
	            		AutoCompleteTextView editDistance2 = (AutoCompleteTextView)findViewById(R.id.editDistance2);
	            		
	            		// A focused field always takes the reading. Otherwise distance_to_set
	            		// alternates: at 1 the reading fills field one and becomes 2, and at 2 it
	            		// fills field two and becomes 1. While it is still 0 a reading only sets
	            		// it to 1, is not shown in a field, and shows no toast.
	            		if (editDistance1.hasFocus())
	            		{
	            			editDistance1.setText(str);
	            			distance_to_set = 2;
	            			offset1Changed();
	            			show_toast = true;
	            		}
	            		else 
	            		if (editDistance2.hasFocus())
	                    {
	            			editDistance2.setText(str);
	            			offset2Changed();
	            			distance_to_set = 1;
	            			show_toast = true;
	                    }
	            		else
	                    if (distance_to_set == 1 || !addValueTo1)
	            		{
	            			editDistance1.setText(str);
	            			offset1Changed();
	            			distance_to_set = 2;
	            			show_toast = true;
	            		}
	            		else if (addValueTo1 && (distance_to_set == 2))
	                    {
	            			editDistance2.setText(str);
	            			distance_to_set = 1;
	            			show_toast = true;
	                    }		
	            		else distance_to_set = 1;
	            		
	            		
	            		// The toast appears only when the reading was placed into a field.
	            		if (show_toast) 
	            			SurveyingRTK.this.showToast(str);
	                	
	                }
	            }
	        };
        }
        
        // Connects the shared status bar updater to this activity; closeActivity disconnects it
        // again.
        _status_bar_updater = StatusBarUpdater.getInstance();
        
        _status_bar_updater.connectToActivity(_activity, null);
        
		// Registers this screen for rangefinder readings; closeActivity passes null to unregister.
		UtilsCommunication.setRangefinderDataListener(this);
		
		SurveyModel model = SurveyModel.getInstance();
		SurveySettings settings = SurveySettings.getInstance();
		
		model.setSurveyInfoModeSurvey();
		
		updateActionButton();
		updateEventButton();

		updateMenuButton();
		updateOffsetControls();
		
		checkAntennaAndReceiverMatch();
		
		checkDelayMode(settings._is5HzMode);
		
		View v = getActionButton();
		
		// The action button gets a context menu, paired with unregisterForContextMenu in
		// closeActivity, and its colour is set from the lift-and-tilt state.
		if (_activity != null && v != null)
		{
			_activity.registerForContextMenu(v);
			
			setActionButtonBkColorDependsOnLiftTilt();
		}
	
		JobDB jobDB = JobDB.getInstance();
		
		boolean	isUniqNameFound = false;
		
		// Unless the screen is returning to the same point, a name already used in the job is
		// replaced by the next generated name. TS points are checked when the surveying device is
		// TS, survey points otherwise. The description and code fields are then reloaded from
		// settings.
		if (!isTheSamePoint)
		{
			if (ReceiverModel.getSurveyingDevice() == SurveyingDevice.TS)
				isUniqNameFound = jobDB.findTSPoint(settings._pointName) != null;
			else
				isUniqNameFound = jobDB.findSurveyPoint(settings._pointName) != null;
			
			if (isUniqNameFound)
				settings.generateNextPointOrTrajectoryName();

			((EditText)findViewById(R.id.editSiteName)).setText(settings._pointName);		
			
			_descriptionAdapter = new ArrayAdapter<String>(_activity,
		            android.R.layout.select_dialog_item, settings.getDescriptions());
			
			AutoCompleteTextView description = (AutoCompleteTextView)findViewById(R.id.editSiteDescription);
			
			if (description != null)
			{
				description.setAdapter(_descriptionAdapter);
				description.setText(settings._pointDescription);		
				
				// With the expanded description option, focusing the description hides the name,
				// code and photo rows, and losing focus restores them. Nothing happens on a layout
				// without the restore button.
				if (settings._expandDescriptionView)
				{
					description.setOnFocusChangeListener(new OnFocusChangeListener() 
	                {
		                @Override
		                public void onFocusChange(View v, boolean hasFocus) 
		                {
		                	if (findViewById(R.id.buttonRestore) == null)
		                		return;
		                	
		                	if (!hasFocus)
		                		restoreNameAndCode();
		                	else
		                		hideNameAndCode();
		                }
					});
					
					View buttonRestore = findViewById(R.id.buttonRestore);
					
					if (buttonRestore != null)
					{
						// The restore button shows the rows again and moves focus to the survey
						// layout, which takes focus away from the description.
						buttonRestore.setOnClickListener(new OnClickListener() 
		                {
			                @Override
			                public void onClick(View v) 
			                {
		                		showOrHideNameAndCode(true);
		                		View view = findViewById(R.id.layoutSurvey);
		                		
		                		if (view != null) view.requestFocus();
			                }
						});
					}
				}
				else
				{
					// Without the expanded option the focus listener is removed and the restore
					// button is hidden, so the rows always stay visible.
					description.setOnFocusChangeListener(null);
					
					viewRestoreButton(false);
				}
			}

			setCodeEdit();
		}
		else
			isTheSamePoint = false;
		
		updateSurveyingInformation();
		
		// True for any button other than POINT, TRAJECTORY and FAST_TRAJECTORY, which includes the
		// offset buttons and any other kind.
		_isOffset = settings._surveyButton != SurveySettings.SurveyButton.POINT && settings._surveyButton != SurveySettings.SurveyButton.TRAJECTORY && settings._surveyButton != SurveySettings.SurveyButton.FAST_TRAJECTORY;
		
		showOrHideNameViewDescription();
		
	    // The name, last-name, descriptions and codes controls are editable only while no survey
	    // is running.
	    EditText siteName = (EditText)findViewById(R.id.editSiteName);
	    
	    if (siteName != null)
	    	siteName.setEnabled(model.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STOPPED);

	    v = findViewById(R.id.buttonLastName);
	    
	    if (v != null)
	    	 v.setEnabled(model._survey_status == SurveyModel.ESurveyMode.ESM_STOPPED);

	    v = findViewById(R.id.buttonDescriptions);
	    
	    if (v != null)
		    v.setEnabled(model._survey_status == SurveyModel.ESurveyMode.ESM_STOPPED);
	    
		v = findViewById(R.id.buttonCodes);
		
		if (v != null)
			v.setEnabled(model._survey_status == SurveyModel.ESurveyMode.ESM_STOPPED);
		
		// Makes this screen the model's status listener; closeActivity clears it.
		model.setSurveyStatusChangeListener(this);
		
		boolean multiRTKOn = settings.isMultiRTKMode();

		// On a fresh entry, not a return from a sub-screen, a working receiver's real multi-RTK
		// state overrides the stored setting. The settings are saved only when the two differ.
		if (!BaseSurveyStakeoutFromActivity._isSwitchingIntoSubView)
		{
			ReceiverModel receiver = ReceiverModel.getInstance();
			
			if (receiver.isWorking())
			{
				multiRTKOn = receiver.isMultiRTKOn();
				
				if (settings.isMultiRTKMode() != multiRTKOn)
				{
					settings.setMultiRTKMode(multiRTKOn);
					
					settings.saveSettings(_activity);
				}
			}
		}
		
		// A floating action button without a floating menu button selects the map-style layout. It
		// doubles the level view height, makes its background transparent, sets map mode and
		// leaves out its click handlers.
		boolean useBottomActionButton = findViewById(R.id.buttonActionFab) != null &&
										findViewById(R.id.buttonMenuFab) == null;
	
		LinearLayout layoutLevelCompass = (LinearLayout)findViewById(R.id.layoutLevelCompass);
		LinearLayout layoutLevelCompassLarge = (LinearLayout)findViewById(R.id.layoutLevelCompassLarge);
		LinearLayout layoutLevelCompassLevelAndHRTKSmall = (LinearLayout)findViewById(R.id.layoutLevelCompassLevelAndHRTKSmall);
		LinearLayout layoutLevelCompassSmall = (LinearLayout)findViewById(R.id.layoutLevelCompassSmall);
		LinearLayout layoutLevelCompassVerySmall = (LinearLayout)findViewById(R.id.layoutLevelCompassVerySmall);
	    
	    // A level view declared in the layout is reused unless it sits directly inside a
	    // TouchableWrapper while the map-style layout is off; in that case a new DrawLevels is
	    // created and placed in a container.
	    DrawLevels levelView = (DrawLevels)findViewById(R.id.levelView);
	    
	    if (levelView != null)
	    {
	    	ViewParent parent = levelView.getParent();
	    	parent.getParent();
	    	
	    	if (parent instanceof TouchableWrapper && !useBottomActionButton)
	    	{
	    		levelView = null;
	    	}
	    }
	    
	    // When any level container or level view exists, the containers are emptied and every
	    // panel reference is dropped before rebuilding, so a second resume does not add duplicate
	    // views.
	    if (layoutLevelCompass != null ||
	    		layoutLevelCompassSmall != null ||
	    		levelView != null)
	    {
	 
		    if (layoutLevelCompassVerySmall != null)
		    	layoutLevelCompassVerySmall.removeAllViews();
	 
		    if (layoutLevelCompassSmall != null)
		    	layoutLevelCompassSmall.removeAllViews();
	
		    if (layoutLevelCompassLarge != null)
		    	layoutLevelCompassLarge.removeAllViews();
	
		    _drawLevels = null;
		    _drawCompass = null;
		    _drawHybridRTK = null;
		    
		    _drawV6 = null;
		    
		    _drawHeightFilter = null;
		    
	        // Default size is 300 by 200. Inside the compass branch height becomes 140 on small
	        // and middle screens (110 with multi-RTK), is doubled in the map-style layout, and
	        // width is twice the height. Example: a small screen without multi-RTK in the
	        // map-style layout gives height 280 and width 560.
	        int	width  = 300;
	        int height = 200;
	
	        // Compass and levels are shown only when the selected source, receiver or controller,
	        // provides them and the show option is on.
	        if ((settings.isCompassAndLevelsAvailableInReceiver() && settings.isUseCompassAndLevelsFromReceiver() ||
	        	settings.isCompassAndLevelsAvailableInController() && settings.isUseCompassAndLevelsFromController()) &&
	        	settings.isShowCompassAndLevels())
	        {
	        	if (isSmallScreen() || isMiddleScreen())
	        	{
	        		if (multiRTKOn)
	        			height = 110;
	        		else
	        			height = 140;
	        	}
	        	
	        	if (useBottomActionButton)
	        		height *= 2;
	
	        	width = 2 * height;
	        	
	        	// The receiver type reported by ReceiverModel picks the drawing variant. A
	        	// layout-declared level view is used as it is.
	        	if (levelView != null)
	        		_drawLevels = levelView;
	        	else
	        		_drawLevels = new DrawLevels(_activity, height, 
	        							ReceiverModel.getInstance().isTriumph3() ? DrawLevels.ReceiverType.TRIUMPH3 :
	        							ReceiverModel.getInstance().isTriumph2() ? DrawLevels.ReceiverType.TRIUMPH2 :
	        							DrawLevels.ReceiverType.TRIUMPH1M, useBottomActionButton
	        						);

	        	
	        	_drawLevels.setVisibility(View.VISIBLE);
	        	_drawLevels.setBackgroundColor(useBottomActionButton ? 0 : isBlackTheme() ? 0xff000000 : 0xffffffff);
	            _drawLevels.setMapMode(useBottomActionButton);
	            
	            // Outside the map-style layout, a tap opens the compass and level settings with
	            // request 226.
	            if (!useBottomActionButton)
		         	_drawLevels.setOnClickListener(new OnClickListener()
		        	{
		                @Override
		                public void onClick(View v) 
		                {
	            			Intent intent = new Intent(_activity, CompassLevelsSettingsActivity.class);

	                		startActivityForResult(intent, 226);
		                }
		        	});
	            
	            // A long press opens the info screen with compass and levels but no engines panel.
	            // It returns false, so the long click is not consumed.
	            if (!useBottomActionButton)
		         	_drawLevels.setOnLongClickListener(new OnLongClickListener()
		        	{
		                @Override
		                public boolean onLongClick(View v) 
		                {
		                	BaseSurveyStakeoutFromActivity._isSwitchingIntoSubView = true; 
		                	
	            			Intent intent = new Intent(_activity, V6InfoActivity.class);

	            			intent.putExtra("showCompass",   true);
	            			intent.putExtra("showLevels",               true);
	                		intent.putExtra("showV6",           false);
	            			
	                		_activity.startActivityForResult(intent, 225);
	                		
		                	return false;
		                }
		        	});
	        	
	        	setDrawLevelsSettings();
	
	        	// Only a newly created level view is placed, into the very small, small or middle,
	        	// or large container by screen size. A compass of the same height follows it into
	        	// the same container.
	        	if (levelView == null)
	        	{
		            if ((isVerySmallScreen()) && layoutLevelCompassVerySmall != null)
		        	{
		    	        layoutLevelCompassVerySmall.addView(_drawLevels);
		        	}
		            else if ((isSmallScreen() || isMiddleScreen()) && layoutLevelCompassSmall != null)
		            {
		    	        layoutLevelCompassSmall.addView(_drawLevels);
		            }
		            else if (layoutLevelCompassLarge != null)
		            	layoutLevelCompassLarge.addView(_drawLevels);
		            
		            _drawCompass = new DrawCompass2(_activity, height,
                                            ReceiverModel.getInstance().isTriumph3() ? DrawCompass2.ReceiverType.TRIUMPH3 :
                                            ReceiverModel.getInstance().isTriumph2() ? DrawCompass2.ReceiverType.TRIUMPH2 :
                                                    DrawCompass2.ReceiverType.TRIUMPH1M);
		            
		            _drawCompass.setBackgroundColor(isBlackTheme() ? 0xff000000 : 0xffffffff);
		        	_drawCompass.setIsCalibrated(settings.isCompassCalibratedOK());
		        	
		            if ((isVerySmallScreen()) && layoutLevelCompassVerySmall != null)
		        	{
		    	        layoutLevelCompassVerySmall.addView(_drawCompass);
		        	}
		            else if ((isSmallScreen() || isMiddleScreen()) && layoutLevelCompassSmall != null)
		            {
		    	        layoutLevelCompassSmall.addView(_drawCompass);
		            }
		            else if (layoutLevelCompassLarge != null)
		            	layoutLevelCompassLarge.addView(_drawCompass);
		            
					if (layoutLevelCompassVerySmall != null)
						layoutLevelCompassVerySmall.invalidate();
					
					if (layoutLevelCompassSmall != null)
						layoutLevelCompassSmall.invalidate();

					if (layoutLevelCompassLevelAndHRTKSmall != null)
						layoutLevelCompassLevelAndHRTKSmall.invalidate();

					if (layoutLevelCompassLarge != null)
						layoutLevelCompassLarge.invalidate();
	        	}
	
	        	// The backlog starts at zero, so the first tick draws at once.
	        	_time = 0;
	        	
	        	_isLandscape = _activity != null ? _activity.isScreenLandscape() : false;
	        	
	        	if (_timerHandler == null)
	        		_timerHandler = new Handler();
	        	
		        if (_timer == null)
			    {
			        _timer = new Timer();
		
			        _timer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							if (_timerHandler != null)
								_timerHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										// A left overrun skips ticks, each taking 200 off it down
										// to 0. For example, 500 skips three ticks (300, 100, 0),
										// and drawing resumes on the next tick.
										if (_time > 0)
										{
											_time -= 200;
											if (_time < 0) _time = 0;
					
											return;
										}
					
										ReceiverModel receiver = ReceiverModel.getInstance();
										
										long t1 = System.currentTimeMillis();
										
										LevelQ q = receiver.getLevelQ();
										
							        	if (q != null)
							        	{
							        		// Redraws only for the first sample or for a newer
							        		// sample that has its quality flag; an identical or
							        		// flagless sample is skipped.
							        		if (_levelQ == null || (_levelQ.time != q.time && q.hasQ))
							        		{
							        			_levelQ = q;
							        			
							        			updateCompassAndLevels(q);
							        		}
							        			
							        		// Time spent beyond one 200 ms period becomes backlog.
							        		// Example: a 450 ms redraw adds 250, and the next
							        		// ticks drain 250 to 50, then to 0, before drawing
							        		// again.
							        		long dt = System.currentTimeMillis() - t1 - 200;
							        			
							        		if (dt > 0) _time += dt;
							        	}
									}
								});
						}
					}, 0, 200);
			    }
	        }
	        else
	        {
	        	// Without compass and levels, a level view declared in the layout is hidden.
	        	if (levelView != null)
	        		levelView.setVisibility(View.GONE);
	        }
	        
	        // The hybrid RTK panel appears only in point mode with a positive hybrid RTK time and
	        // a level/compass container. Its height is 160, and its width is 100 on very small
	        // screens, 140 on large screens or on middle screens without a small container.
	        if (settings._surveyButton == SurveyButton.POINT && 
	        		settings._hybridRTKTime > 0 &&
	        			layoutLevelCompass != null)
	        {
	        	height = 160;
	        	
	        	if (isVerySmallScreen())
	        	{
	        		width = 100;
	        	}
	        	else
	        	if (!isSmallScreen() && (!isMiddleScreen() || layoutLevelCompassSmall == null))
	        	{
	        		width = 140;
	        	}
	        	else
	        	{
	        		// On small or middle screens the width is 160 only while the small container
	        		// holds at most one view; otherwise the width from the compass sizing is kept.
	        		// Height is 70 in landscape, from 100*0.7, and 100 in portrait.
	        		if (layoutLevelCompassSmall.getChildCount() <= 1)
	        			width = 160;
	        		
	        		_isLandscape = _activity != null ? _activity.isScreenLandscape() : false;
	        		
	        		if (_isLandscape)
	        			height = (int)(100 * 0.7);
	        		else
	        			height = 100;
	        	}
	        	
        		_drawHybridRTK = new DrawHybridRTK(_activity, width, height, _isLandscape);
        		
        		_drawHybridRTK.setBackgroundColor(isBlackTheme() ? 0xff000000 : 0xffffffff);

	            // When the small container already holds more than one view, the panel goes into
	            // the combined level-and-HRTK container, replacing that container's second child
	            // if there is one.
	            if (isVerySmallScreen())
	        	{
        	        layoutLevelCompassVerySmall.addView(_drawHybridRTK);
	        	}
	            else if (isSmallScreen() || isMiddleScreen())
	            {
 		            if (layoutLevelCompassSmall.getChildCount() > 1)
		            {
		            	if (layoutLevelCompassLevelAndHRTKSmall.getChildCount() > 1)
		            		layoutLevelCompassLevelAndHRTKSmall.removeViewAt(1);
		            	
		            	layoutLevelCompassLevelAndHRTKSmall.addView(_drawHybridRTK);
		            }
		            else
		            	layoutLevelCompassSmall.addView(_drawHybridRTK);
	            }
	            else if (layoutLevelCompassLarge != null)
	            	layoutLevelCompassLarge.addView(_drawHybridRTK);
		    
		        // The containers are invalidated only when a large container exists.
		        if (layoutLevelCompassLarge != null)
		        {
					if (layoutLevelCompassVerySmall != null)
						layoutLevelCompassVerySmall.invalidate();
					
					if (layoutLevelCompassSmall != null)
						layoutLevelCompassSmall.invalidate();

					if (layoutLevelCompassLevelAndHRTKSmall != null)
						layoutLevelCompassLevelAndHRTKSmall.invalidate();
						
					layoutLevelCompassLarge.invalidate();
		        }

	        	if (_timerHandlerHybridRTK == null)
	        		_timerHandlerHybridRTK = new Handler();

	        	if (_timerHybridRTK == null)
			    {
	        		_timerHybridRTK = new Timer();

	        		_timerHybridRTK.schedule(new TimerTask()
	        		{
	        			@Override
	        			public void run()
	        			{
	        				if (_timerHandlerHybridRTK != null)
	        					_timerHandlerHybridRTK.post(new Runnable()
	        					{
	        						@Override
	        						public void run()
	        						{
	        							// Redraws the panel once a second; the panel itself reads
	        							// whatever state it needs.
	        							_drawHybridRTK.invalidate();
	        						}
	        					});
	        			}
	        		}, 0, 1000);
			    }
	        }
        }
        
        // The multi-engine panel needs multi-RTK on, a large container and the show-engines
        // option. RTK info messages are enabled when the engine state is one of the four listed
        // V6State values or more than one engine runs, and the call passes that choice and its
        // negation.
        if (multiRTKOn && layoutLevelCompassLarge != null && settings.isShowV6Engines())
        {
			ReceiverModel receiver = ReceiverModel.getInstance();
			
			int num = receiver.getMultiRTKNumberOfEngines(true);
			
			ReceiverModel.V6State v6 = receiver.isV6Enabled();
			boolean isV6 = (v6 == ReceiverModel.V6State.V6_403_OK) ||
							(v6 == ReceiverModel.V6State.V6_OK) || 
							(v6 == ReceiverModel.V6State.V4_OK) || 
							(v6 == ReceiverModel.V6State.V6_INCOMPATIBLE_HARDWARE);
			
			boolean withInfo = isV6 || num > 1;
			boolean isV6_403 = v6 == ReceiverModel.V6State.V6_403_OK;
			
			receiver.enableRTKInfoMessages(withInfo, !withInfo);
			
			int v6Width, v6Height;
			
			// Width comes from the engine count: 2 gives 200, 4 gives 400, any other count 100.
			// Any of the four listed states overrides it with 550, and V6_403_OK with 600.
			if (num == 2)
				v6Width = 200;
			else if (num == 4)
				v6Width = 400;
			else
				v6Width = 100;
			
			if (isV6)
				v6Width = 550;
			
			if (isV6_403)
				v6Width = 600;
			
			// Screen size then scales the panel. Example: four engines, none of the listed states,
			// on a small screen give 400*0.8 = 320 wide and 200*0.9 = 180 high; middle landscape
			// halves the width and uses 60 as height.
			if (isVerySmallScreen())
			{
				v6Height = (int)(200 * 0.8);
				v6Width = (int)(v6Width * 0.7);
			}
			else if (isSmallScreen())
			{
				v6Width = (int)(v6Width * 0.8);
				v6Height = (int)(200 * 0.9);
			}
			else if (isMiddleScreen())
			{
				if (_isLandscape)
				{
					v6Width = (int)(v6Width * 0.5);
					v6Height = (int)(200 * 0.3);
				}
				else
				{
					v6Width = (int)(v6Width * 0.8);
					v6Height = (int)(200 * 0.8);
				}
			}
			else
				v6Height = 200;
			
      		_drawV6 = new DrawV6(_activity, 
      				v6Width, v6Height, !isSmallScreen(), true, this);
      		
      		_drawV6.setBackgroundColor(isBlackTheme() ? 0xff000000 : 0xffffffff);
      		
      		_drawV6.setMinimalNumberOfRTKEngines(settings._minimalNumberOfRTKEngines);
      		
      		if (isV6_403)
      		{
      			// priorities come as "{...},{...}", strip the braces of every engine
      			String priorities[] = receiver.getAllEnginePriorities().split("\\},");
      			
      			// Example: "{a,b},{c}" splits on "}," into "{a,b" and "{c}", which become "a,b"
      			// and "c".
      			for (int i = 0; i < priorities.length; i++)
      				priorities[i] = priorities[i].replace("{", "").replace("}", "");
      			
      			_drawV6.setEnginePriorites(priorities);
      		}
	      	
	      	layoutLevelCompassLarge.addView(_drawV6);
	
			layoutLevelCompassLarge.invalidate();

			// The backlog starts at zero, so the first one-second tick refreshes at once.
			_timeV6 = 0;
			
			if (_timerV6 == null)
			{
				_timerV6 = new Timer();
    		
				_isLandscape = _activity != null ? _activity.isScreenLandscape() : false;
        	
				_timerHandlerV6 = new Handler();
        	
				_timerV6.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						if (_timerHandlerV6 != null)
							_timerHandlerV6.post(new Runnable()
							{
								@Override
								public void run()
								{
									// Same rule as the level timer, on a 1000 ms period: a
									// left overrun skips ticks, each taking 1000 off it.
									if (_timeV6 > 0)
									{
										_timeV6 -= 1000;
										if (_timeV6 < 0) _timeV6 = 0;
				
										return;
									}
									
									long t1 = System.currentTimeMillis();
						        	
									updateV6();
						        	
						        	// A refresh longer than the one-second period is logged and
						        	// added to the backlog, which skips later ticks as the
						        	// existing rule describes.
						        	long dt = System.currentTimeMillis() - t1 - 1000;
			        			
						        	if (dt > 0) 
						        	{
						        		Log.d("update V6", "dt=" + dt);
						        		_timeV6 += dt;
						        	}
								}
							});
					}
				}, 0, 1000);
			}
        }
        
        // The height filter panel is 200 by 100 and is placed only in the large container.
        if (settings._useHeightFilter && layoutLevelCompassLarge != null)
        {
	    	_drawHeightFilter = new DrawHeightFilter(_activity, 200, 100);
      		
	    	_drawHeightFilter.setBackgroundColor(isBlackTheme() ? 0xff000000 : 0xffffffff);
	      	
	      	layoutLevelCompassLarge.addView(_drawHeightFilter);
			layoutLevelCompassLarge.invalidate();
        }
        
        // With no epoch yet, the previously stored remote point time is left unchanged.
        GPSEpoch epoch = SurveyModel.getInstance().getEpoch();
        if (epoch != null) model._lastSavedRemotePointTime = epoch.time;
        
        if (_elapsedTimeHandler == null)
        	_elapsedTimeHandler = new Handler();
        
        // Created only once until closeActivity cancels it, so the 500 ms elapsed-time updates do
        // not double on repeated resumes.
        if (_elapsedTimeTimer == null)
		{
			_elapsedTimeTimer = new Timer();

			_elapsedTimeTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					if (_elapsedTimeHandler != null)
						_elapsedTimeHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								elapsedTimeFunction();
							}
						});
				}
			}, 0, 500);
		}
        
        // The additional info views are set up first, then receiver messages are enabled for the
        // views chosen.
        setAdditionalInfoViews();
        
        enableMessagesForAdditionalInfoViews();
        
        View view = findViewById(R.id.layoutAntennaSettings);
        
        if (view != null)
        	view.setVisibility(settings._showMoreSurveyControls ? View.VISIBLE : View.GONE);
        
        // The IMU debug table is visible only when IMU is not OFF and IMU debugging is on. In that
        // case the debug controls are set up and startIMUSurveyTilt1Hz is requested from the
        // receiver.
        view = findViewById(R.id.tableImuTexts);
        
        if (view != null)
        {
        	view.setVisibility(settings._useIMU != IMUMode.OFF && settings._debugIMU ? View.VISIBLE : View.GONE);
        	
        	if (settings._useIMU != IMUMode.OFF && settings._debugIMU)
        	{
        		setupDebugIMUControls();
        		
        		ReceiverModel.getInstance().startIMUSurveyTilt1Hz();
        	}
        }
        
	    // Cleared only at the end, after the multi-RTK check above has read it.
	    BaseSurveyStakeoutFromActivity._isSwitchingIntoSubView = false;
	    _isNameAndCodeHiden = false;
	    
	    // Recognition starts now if audio recording is already allowed. Otherwise
	    // requestRecordAudioPermission asks with code 358, and onActivityResult starts recognition
	    // when that code arrives.
	    if (settings.isUseVoiceCommands() && requestRecordAudioPermission()) 
	    	startSpeechRecognitation(_activity);
	    
	    hideKeyboard(_activity);
	}
    
    /**
     * Changes nothing unless the receiver works and additional views are shown. Info messages are
     * enabled only when one of the chosen views is the engines view, with the same engine-count
     * rule as onResume but three listed states; otherwise disableRTKInfoMessages2 is called.
     */
    public void enableMessagesForAdditionalInfoViews()
    {
		ReceiverModel receiver = ReceiverModel.getInstance();
		
		if (! receiver.isWorking()) 
			return;
		
		SurveySettings settings = SurveySettings.getInstance();
		
		if (!settings._showAditionalView)
			return;
        
        ArrayList<String>  whatViews = settings.getAdditionalViewIndexes();
        boolean found = false;
        
        for (String whatView : whatViews)
        	if (whatView != null)
        	{
        		if (DrawWhiteBox.string2what(whatView) == DrawWhiteBox.What.V6_ENGINES) {
        			found = true;
        		}
        	}
        
        if (found)
        {
			int num = receiver.getMultiRTKNumberOfEngines(true);
			
			ReceiverModel.V6State v6 = receiver.isV6Enabled();
			boolean withAdditionalInfo = (v6 == ReceiverModel.V6State.V6_OK) || 
										(v6 == ReceiverModel.V6State.V4_OK) || 
										(v6 == ReceiverModel.V6State.V6_INCOMPATIBLE_HARDWARE);
			
			boolean multiRTKOn = withAdditionalInfo || num > 1;
			
			receiver.enableRTKInfoMessages(multiRTKOn, !multiRTKOn);
        }
        else
        	receiver.disableRTKInfoMessages2();
    }
    
    /**
     * Applies the three visibility options to the name, description and code rows; rows missing
     * from the layout are skipped.
     */
    public void showOrHideNameViewDescription()
    {
    	SurveySettings settings = SurveySettings.getInstance();
    	
   		View v = findViewById(R.id.layoutName);
    	if (v!=null) v.setVisibility(settings._showNameView ? View.VISIBLE : View.GONE);
    	
   		v = findViewById(R.id.layoutDescription);
    	if (v!=null) v.setVisibility(settings._showDescriptionView ? View.VISIBLE : View.GONE);
    	
    	v = findViewById(R.id.layoutCode);
    	if (v!=null) v.setVisibility(settings._showCodeView ? View.VISIBLE : View.GONE);
    	
    }
    
    /**
     * Marks the next resume as a return to the same point, so the typed name is not replaced by a
     * generated one.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
    	isTheSamePoint = true;
    }
    
    /**
     * Copies the description, code and name from the fields into settings. The returned error code
     * is ignored, so an empty or duplicate name is simply not copied into _pointName.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
    	this.checkAndSaveSurveySettings();
    }
    
    /**
     * The delete-last entry is retitled as an edit of the last surveyed point, trajectory or TS
     * point. It is enabled only if that object is still found in the job; trajectories are looked
     * up with findSurveyPoint. Otherwise the default title returns and the entry is disabled.
     */
    public void onPrepareOptionsMenu(Menu menu) 
    {
        MenuItem menuitemBT = menu.findItem(R.id.action_delete_last_surveyed_point);
        
        if (menuitemBT != null)
        {
        	boolean isEnabled = false;
        	
        	MapItem model = SurveyModel.getInstance().getLastSurveyedObject();
        	
        	if (model != null && model.getName().length() > 0)
        	{
            	String name = model.getName();
            	JobDB jobDB = JobDB.getInstance();
            	
            	if (model instanceof SurveyPoint && jobDB.findSurveyPoint(name) != null)
            	{
            		menuitemBT.setTitle(String.format(__("Edit last surveyed point %s"), name));
            		isEnabled = true;
            	}
            	else if (model instanceof SurveyTrajectory && jobDB.findSurveyPoint(name) != null)
            	{
                	menuitemBT.setTitle(String.format(__("Edit last surveyed trajectory %s"), name));
                	isEnabled = true;
            	}
            	else if (model instanceof TSPoint && jobDB.findTSPoint(name) != null)
            	{
            		menuitemBT.setTitle(String.format(__("Edit last TS point %s"), name));
            		isEnabled = true;
            	}
        	}
        	
        	menuitemBT.setEnabled(isEnabled);
        	
        	if (!isEnabled)
        		menuitemBT.setTitle(R.string.action_delete_last_surveyed_point);
        }
    }
 
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	if (item.getItemId() == R.id.action_delete_last_surveyed_point)
    	{
    		editLastSurveyObject();
    		
    		return true;
    	}
    	
    	return false;
    }

    
	/**
	 * Opens the edit screen for the last surveyed object with request 45. Points and trajectories
	 * use SurveyPointActivity and TS points use TSPointActivity. An empty name or another item
	 * kind does nothing.
	 */
	public void editLastSurveyObject()
	{
		if (_activity == null) return;
		
    	MapItem model = SurveyModel.getInstance().getLastSurveyedObject();
    	
    	if (model != null && model.getName().length() > 0)
    	{
    		String name = model.getName();
    		
    		if (model instanceof SurveyPoint || model instanceof SurveyTrajectory)
    		{
		        Intent intent = new Intent(_activity, SurveyPointActivity.class);
		        intent.putExtra("PointName", name);
		        intent.putExtra("IsNewPoint", false);
		        intent.putExtra("FromSurvey", true);
		        startActivityForResult(intent, 45);
    		}
    		else if (model instanceof TSPoint)
    		{
		        Intent intent = new Intent(_activity, TSPointActivity.class);
		        intent.putExtra("PointName", name);
		        intent.putExtra("IsNewPoint", false);
		        intent.putExtra("FromSurvey", true);
		        startActivityForResult(intent, 45);
    		}
    	}
	}
    
    /**
     * Returns true for each request code handled here, whatever the result code, and false for any
     * other code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
    	// 22 and 221: point survey confirmation
    	if (requestCode == 22 || requestCode == 221) 
        {
        	// After the confirmation, the survey is stopped, and the name, description and code
        	// fields are refreshed from settings, which now hold the values for the next point.
        	if (resultCode == Activity.RESULT_OK) 
            {
            	if (SurveyDebug.shouldWriteSurveyDebug())
        			SurveyDebug.writeSurveyDebug("before stopSurvey SurveyingRTK onActivityResult requestCode == CONFIRM");
            	
        		SurveyModel.getInstance().stopSurvey();
        		
            	SurveySettings settings = SurveySettings.getInstance();
            	
        		((EditText)findViewById(R.id.editSiteName)).setText(settings._pointName);
    			((AutoCompleteTextView)findViewById(R.id.editSiteDescription)).setText(settings._pointDescription);
    			setCodeString();
            } 
        	else if (resultCode == Activity.RESULT_CANCELED) 
        	{
    			// On Cancel the next resume keeps the current point instead of generating a new
    			// name.
    			isTheSamePoint = true;
        	}
        	else if (resultCode == 1) //REPEAT has been pressed
        	{
    			// Repeat keeps the same point and starts another static survey for it right away.
    			isTheSamePoint = true;
                
        		checkAndStartSurvey(SurveySettings.SurveyType.STATIC, SurveySettings.StoreSurvveyResult.SURVEY);
        	}
        	
        	return true;
        }
    	else 
    	if (requestCode == 1) 
        {
    		return true;
        }
    	else if (requestCode == 3) // photo taken
    	{
    		// The photo goes to the drawing screen with read permission granted on its file URI.
    		// Request 4 then attaches the file to the point even if drawing did not return OK.
    		if (resultCode == Activity.RESULT_OK)
    		{
    			File file = TakePhoto.getPhotoFile();
    			
    			if (file != null)
    			{
    				Intent intent1 = new Intent(_activity, DrawOnBitmapActivity.class);
    				
    				intent1.putExtra("FileName", Uri.fromFile(file));

    				intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    				
    				startActivityForResult(intent1, 4);
    			}
    			else
    			{
    				showToast(R.string.error_take_photo);
    			}
    		}
    		
    		return true;
    	}
    	else if (requestCode == 4) // drawing on the photo finished
    	{
			File file = TakePhoto.getPhotoFile();

			if (file != null)
			{
				SurveyModel.getInstance().addMedia(file);
			}
			else
				showToast(R.string.error_save_photo);
			
    		return true;
    	}
    	else if (requestCode == 15) // code selected
    	{
    		if (resultCode == Activity.RESULT_OK)
    		{
    			SurveySettings settings = SurveySettings.getInstance();
            	
    			settings._pointCode = CodeValuesActivity.getCode();
    			settings._pointFeatureCodeValues = CodeValuesActivity.getCodeValues();
    			
    			setCodeEdit();
    		}
    		
    		return true;
    	}
    	else if (requestCode == 357) // picture from JMate
    	{
    		// The image named by jmateSettings.name in the images folder is attached, then the
    		// start that checkAndStartSurvey deferred runs with the remembered _surveyType.
    		if (resultCode == Activity.RESULT_OK)
    		{
    			SurveySettings.getInstance();
    			JMateAppSettings     jmateSettings  = JMateAppSettings.getInstance();
    			
    			SurveyModel.getInstance().addMedia(new File(FileFunctions.getImagesFolder(), jmateSettings.name));

    			checkAndStartSurveyPart2(_surveyType);
    		}
    		
    		return true;
    	}
    	else if (requestCode == 358) // record audio permission for voice commands
    	{
    		startSpeechRecognitation(_activity);
    		
    		return true;
    	}
    	
    	return false;
    }
    
	/**
	 * Undoes onResume: the status bar is disconnected, all four timers and the white-box timer are
	 * cancelled and their handlers dropped, and listeners are cleared. Settings are copied back
	 * from the fields, the context menu is unregistered and the speech recognizer is destroyed.
	 */
	public void closeActivity()
	{
		if (_status_bar_updater != null)
		{
			// The status bar re-enables its messages afterwards only when the screen is closing
			// without opening a sub-screen.
			_status_bar_updater.setNeedReenableMessages(!BaseSurveyStakeoutFromActivity._isSwitchingIntoSubView);
			_status_bar_updater.disconnectFromActivity();
			_status_bar_updater = null;
		}
		
    	if (_elapsedTimeTimer != null)
		{
    		_elapsedTimeTimer.cancel();
    		_elapsedTimeTimer = null;
		}
		
    	_elapsedTimeHandler = null;
    	
    	if (_timer != null)
		{
			_timer.cancel();
			_timer = null;
		}
    	
    	_timerHandler = null;

    	if (_timerV6 != null)
		{
    		_timerV6.cancel();
    		_timerV6 = null;
		}
    	
    	_timerHandlerV6 = null;
    	
    	_timerHandlerHybridRTK = null;
    	
    	if (_timerHybridRTK != null)
		{
			_timerHybridRTK.cancel();
			_timerHybridRTK = null;
		}
    	
    	if (_updateWhiteBoxTimer != null)
    	{
    		_updateWhiteBoxTimer.cancel();
    		_updateWhiteBoxTimer = null;
    	}
    	
    	_updateWhiteBoxTimeHandler = null;
    	
    	SurveySettings settings = SurveySettings.getInstance();
    	ReceiverModel receiver = ReceiverModel.getInstance();
    	
		// RTK info messages are switched off only in multi-RTK mode.
		if (settings.isMultiRTKMode())
			receiver.disableRTKInfoMessages();
    	
		UtilsCommunication.setRangefinderDataListener(null);
		
		_rangefinderHandler = null;
		
		SurveyModel.getInstance().setSurveyStatusChangeListener(null);
		
		checkAndSaveSurveySettings();
		
		View v = getActionButton();
		
		if (v != null && _activity != null)
		{
			_activity.unregisterForContextMenu(v);
		}
		
		if (_speech != null)
		{
			_speech.setRecognitionListener(null);
			_speech.stopListening();
			_speech.destroy();
		}
		_speechListener = null;
		_speech = null;
	}
    
	/**
	 * Rebuilds the code autocomplete from settings, shows the current code string, and leaves the
	 * field editable only while no survey runs.
	 */
	public void setCodeEdit()
	{
		SurveyModel model = SurveyModel.getInstance();
		SurveySettings settings = SurveySettings.getInstance();

		_codeAdapter = new ArrayAdapter<String>(_activity,
	            android.R.layout.select_dialog_item, settings.getCodes());

		AutoCompleteTextView code = (AutoCompleteTextView)findViewById(R.id.editSiteCode);
		
		if (code != null)
		{
			code.setAdapter(_codeAdapter);
			
			setCodeString();

			code.setEnabled(model.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STOPPED);
		}
	}
	
	
	/**
	 * Shows the code followed by ",feature=value" for each feature value. Example: code TREE with
	 * values H=5 and S=OAK shows TREE,H=5,S=OAK. Without a code the field is cleared, even if
	 * feature values exist.
	 */
	public void setCodeString()
	{
		SurveySettings settings = SurveySettings.getInstance();
		
		String str = "";
		
		if (settings._pointCode != null && settings._pointCode.length()>0)
		{
			str = settings._pointCode;
			if (settings._pointFeatureCodeValues != null && settings._pointFeatureCodeValues.length > 0)
			{
				for (FeatureCodeFeatureValue v : settings._pointFeatureCodeValues)
					str += "," + v.feature + "=" + v.value;
			}
		}
		
		((AutoCompleteTextView)findViewById(R.id.editSiteCode)).setText(str);
	}
	
	public static void hideKeyboard(Activity activity) 
	{
	    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

	    //Find the currently focused view, so we can grab the correct window token from it and which call requires View type
	    View currentFocusedView = activity.getCurrentFocus();
	    
	    //If no view currently has focus, create a new one, just so we can grab a window token from it
	    if(currentFocusedView == null) 
	    {
	        currentFocusedView = new View(activity);
	    }
	    
	    inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
	}
    
	/**
	 * The event button is visible in both trajectory modes but enabled only while
	 * settings._surveyType is TRAJECTORY.
	 */
	public void updateEventButton()
	{
    	SurveySettings settings = SurveySettings.getInstance();
    	
		View b = getEventButton();
		
		boolean need_button_enabled = settings._surveyButton == SurveySettings.SurveyButton.TRAJECTORY ||
										settings._surveyButton == SurveySettings.SurveyButton.FAST_TRAJECTORY;
		
		b.setEnabled(settings._surveyType == SurveySettings.SurveyType.TRAJECTORY);
		b.setVisibility(need_button_enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * The offset menu button is disabled while a survey runs or lift-and-tilt is active.
	 */
	public void updateMenuButton()
	{
		SurveyModel model = SurveyModel.getInstance();
		
		boolean survey_now = model.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED;
		
	      View buttonOffsetMenu = getMenuButton();

	      if (buttonOffsetMenu != null)
	    	  buttonOffsetMenu.setEnabled(!survey_now && !model.isLiftAndTiltActivated());
	}
	
    /**
     * Toggles a static survey whose result is kept as offset point P1. The first press starts it,
     * the next stops it, and SurveyStoppedOK then stores the result in settings._offset_p1.
     */
    public void selectOffsetP1()
    {
		SurveyModel model = SurveyModel.getInstance();
		
		if (model.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STOPPED)
			checkAndStartSurvey(SurveySettings.SurveyType.STATIC, SurveySettings.StoreSurvveyResult.OFFSET_P1);
		else
			checkAndStopSurvey(SurveySettings.SurveyType.STATIC, SurveySettings.StoreSurvveyResult.OFFSET_P1);
    }
	
	/**
	 * Same as selectOffsetP1, but the result is kept as P2.
	 */
	public void selectOffsetP2()
    {
		SurveyModel model = SurveyModel.getInstance();
		
		if (model.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STOPPED)
			checkAndStartSurvey(SurveySettings.SurveyType.STATIC, SurveySettings.StoreSurvveyResult.OFFSET_P2);
		else
			checkAndStopSurvey(SurveySettings.SurveyType.STATIC, SurveySettings.StoreSurvveyResult.OFFSET_P2);
    }
	
    /**
     * In lift-and-tilt point mode the button toggles lift-and-tilt instead of surveying. It resets
     * the progress ring, recolours the button, plays the matching sound and locks the menu while
     * active. Turning it off runs SurveyStoppedOK so the controls unlock. In every other case a
     * point survey is started or stopped.
     */
    public void onButtonStaticClicked()
    {
		SurveyModel model = SurveyModel.getInstance();
		SurveySettings settings = SurveySettings.getInstance();
		
		if (settings._isLiftAndTiltMode && settings._surveyButton == SurveyButton.POINT)
    	{
			model.setLiftAndTiltActivation(!model.isLiftAndTiltActivated());
			
			boolean is_turn_on = model.isLiftAndTiltActivated();

			model.setLiftAndTiltActivation(is_turn_on);
			
			showToast(is_turn_on ? R.string.lift_and_tilt_mode_activated : R.string.lift_and_tilt_mode_deactivated);

			View actionButton = getActionButton();

			if (actionButton != null)
			{
				if (actionButton instanceof FloatingActionButtonWithPercent)
					((FloatingActionButtonWithPercent)actionButton).setPercent(0, 0, 0);
				
				setActionButtonBkColorDependsOnLiftTilt();
				
				if (is_turn_on)
					JavadRingtoneManager.getInstance().playSettingsRingtone("General.liftAndTiltActivatedRingtone");
				else
					JavadRingtoneManager.getInstance().playSettingsRingtone("General.liftAndTiltDeactivatedRingtone");
			}
			
			View menuButton = getMenuButton();

			if (menuButton != null)
				menuButton.setEnabled(!is_turn_on);
			
			setDrawLevelsSettings();
			
	    	if (!is_turn_on)
			{
    			SurveyStoppedOK();
			}
    	}
    	else startStopPointSurvey();
    }
	
	/**
	 * Toggles a static point survey by the current model state. Voice commands use it as well as
	 * the button.
	 */
	public void startStopPointSurvey()
	{
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("SurveyingRTK: startStopPointSurvey");
		
		SurveyModel model = SurveyModel.getInstance();
		
		if (model.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED)
			checkAndStopSurvey(SurveySettings.SurveyType.STATIC, SurveySettings.StoreSurvveyResult.SURVEY);
		else
			checkAndStartSurvey(SurveySettings.SurveyType.STATIC, SurveySettings.StoreSurvveyResult.SURVEY);
	}
	
	//============ Functions from SurveyStatusChangeListener ===================
    @Override
    public void SurveyStarting() 
    {
    	// Locks the point inputs while the survey starts. The name, code, codes, descriptions and
    	// last-name views are used without null checks, so the layout must have them. The status
    	// text goes to the time view or, without one, to the epochs view, and any playing ringtone
    	// stops.
    	EditText siteName = (EditText)findViewById(R.id.editSiteName);
		View descriptionButton = findViewById(R.id.buttonDescriptions);
		AutoCompleteTextView code = (AutoCompleteTextView)findViewById(R.id.editSiteCode);
		View codesButton = findViewById(R.id.buttonCodes);
		View lastNameButton = findViewById(R.id.buttonLastName);
		View actionButton = getActionButton();
		View menuButton = findViewById(R.id.buttonMenu);
		
		if (actionButton != null) actionButton.setEnabled(false);
		if (menuButton != null) menuButton.setEnabled(false);
		lastNameButton.setEnabled(false);
		codesButton.setEnabled(false);
		code.setEnabled(false);
		descriptionButton.setEnabled(false);
		siteName.setEnabled(false);
		
		shorOrHideSurveyTextsBackground(true);
		
		TextView tc = (TextView)findViewById(R.id.textTime);
		TextView ec = (TextView)findViewById(R.id.textEpochs);

		String str = __("Survey is starting...");
		
		if (tc != null)
		{
			tc.setText(str);
			ec.setText("");
		}
		else if (ec != null)
		{
			ec.setText(str);
		}
		
		JavadRingtoneManager.getInstance().stopPlayingRingtone();
	}
	
	public void shorOrHideSurveyTextsBackground(boolean isShow)
	{
	}
	
	@Override
	public void SurveyStartingError(int errorstrid) 
	{
		// An unreadable RTK base pauses the point survey and asks whether to continue without the
		// base, which resumes, or to stop.
		if (errorstrid == R.string.cant_read_rtk_base)
		{
			SurveyModel model = SurveyModel.getInstance();
			
			model.pausePointSurveying();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			  
			builder.setTitle(R.string.no_rtkbase_warning_dialog_title);
			builder.setMessage(R.string.cant_read_rtk_base);
			
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			
			builder.setPositiveButton(R.string.continue_without_base, new DialogInterface.OnClickListener()
			{
	        	public void onClick(DialogInterface dialog, int whichButton)
	            {
	        		SurveyModel model = SurveyModel.getInstance();

	        		model.resumePointSurveying();
	        	}
	        });

			builder.setNegativeButton(R.string.stop_survey, new DialogInterface.OnClickListener()
	        {
	        	public void onClick(DialogInterface dialog, int whichButton)
	            {
	        		SurveyModel model = SurveyModel.getInstance();
	        		
					// Averaging variables are reset before stopSurvey, and SurveyStoppedOK runs
					// directly to unlock the controls.
					model.initSurveyAverageVariables();
				
					model.stopSurvey();
					
	            	SurveyStoppedOK();
	        	}
	        });
			
			builder.show();
			
	    	return;
		}		
		
	    // Any other start error is shown as a toast, and the action button is re-enabled as if the
	    // survey had started.
	    showToast(getString(errorstrid));
	    
	    SurveyStartedOK();
	}
	
	/**
	 * Re-enables the action button that SurveyStarting disabled, refreshes the action, event and
	 * menu buttons, and clears the status texts.
	 */
	@Override
	public void SurveyStartedOK() 
	{
    	View actionButton = getActionButton();
    	
		if (actionButton != null)
			actionButton.setEnabled(true);
		
		updateActionButton();
		updateEventButton();

		updateMenuButton();

		TextView tc = (TextView)findViewById(R.id.textTime);
		TextView ec = (TextView)findViewById(R.id.textEpochs);
		
		if (tc != null)
			tc.setText("");
		
		if (ec != null)
			ec.setText("");
	}
	
    /**
     * Shows the name the model has just set and redraws the last surveyed object on the map.
     */
    @Override
    public void SurveyNameUpdated() 
    {
		SurveySettings settings = SurveySettings.getInstance();
		EditText pointname = (EditText)findViewById(R.id.editSiteName);
		
		if (pointname != null)
    		pointname.setText(settings._pointName);

		getMapComponent().updateItem(SurveyModel.getInstance().getLastSurveyedObject());
	}

    /**
     * Stores the typed description in settings and passes the typed code to
     * settings.checkAndAddCode before the stop completes, then shows the stopping text; with IMU
     * on, the IMU status is shown too.
     */
    @Override
    public void SurveyStopping() 
    {
		SurveySettings settings = SurveySettings.getInstance();
		
    	settings._pointDescription = checkAndAddDescription();
    	
    	checkAndAddCode();
		
		TextView tc = (TextView)findViewById(R.id.textTime);
		TextView ec = (TextView)findViewById(R.id.textEpochs);
		
		String str = __("Survey is stopping...");

		if (tc != null)
		{
			tc.setText(str);
			ec.setText("");
		}
		else if (ec != null)
		{
			ec.setText(str);
		}

		if (settings._useIMU != IMUMode.OFF)
			showIMUStatus();
	}
    
    /**
     * Chooses a dialog by error and state: hybrid RTK data collected with no current epoch and a
     * positive hybrid time; verification not finished with no current epoch; or RTK-only data
     * collected with a current epoch in RTK mode with COMPARE_FIXED. Any other case shows the
     * error, clears IMU data and unlocks the controls.
     */
    @Override
    public void SurveyStoppingError(int errorstrid) 
    {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("before stopSurvey SurveyingRTK SurveyStoppingError");
		
		final SurveySettings settings = SurveySettings.getInstance();
		final SurveyModel model = SurveyModel.getInstance();
		
		if ((errorstrid == R.string.hibrid_rtk_data_collected) &&
				model.hasCurrentEpoch() == false && settings._hybridRTKTime > 0)
		{
			// When the hybrid data is not ready, the file is deleted and the controls are unlocked
			// without asking.
			boolean hybridRTKReady = model.isHybridRTKReady();
			
			if (hybridRTKReady)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				  
				builder.setTitle(R.string.hibrid_rtk_data_collected);
				builder.setMessage(__("Do you want to save point and raw file?"));
				
				builder.setPositiveButton(__("Save PP"), new DialogInterface.OnClickListener()
				{
		        	public void onClick(DialogInterface dialog, int whichButton)
		            {
		        		SurveyModel model = SurveyModel.getInstance();
		        		
		        		model.saveHybridRTKFile();

		    			String pointName = SurveySettings.getInstance()._pointName;
		    			((EditText)findViewById(R.id.editSiteName)).setText(pointName);

		        		enableSurveyControls();
		        	}
		        });
	
				builder.setNegativeButton(__("Remove PP"), new DialogInterface.OnClickListener()
		        {
		        	public void onClick(DialogInterface dialog, int whichButton)
		            {
		        		SurveyModel model = SurveyModel.getInstance();
		        		
		        		model.deleteHybridRTKFile();
		        		
		        		enableSurveyControls();
		        	}
		        });
				
				// The third choice appears only in verify mode when an intermediate verify result
				// is ready; it discards the hybrid file and stores the averaged verify positions
				// instead.
				if (settings._verifyMode && model.isVerifyIntermediateResultReady())
				{
					builder.setNeutralButton(__("Save int.result"), new DialogInterface.OnClickListener()
			        {
			        	public void onClick(DialogInterface dialog, int whichButton)
			            {
			        		SurveyModel model = SurveyModel.getInstance();
			        		
			        		model.deleteHybridRTKFile();

			        		model.averageVerifyPositions();
			        		
			        		if (SurveyDebug.shouldWriteSurveyDebug())
			        			SurveyDebug.writeSurveyDebug("before stopSurvey SurveyingRTK alert setNeuthralButton");
			        		
			        		model.stopSurvey();

			        		enableSurveyControls();
			        	}
			        });
				}
				
				builder.show();
			}
			else
			{
        		model.deleteHybridRTKFile();
                
        		enableSurveyControls();
			}
			
		}
		else
		if ((errorstrid == R.string.verify_in_not_finished) &&
				model.hasCurrentEpoch() == false)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			  
			builder.setTitle(R.string.verify_no_data_data_collected);
			builder.setMessage(__("Do you want to save point?"));
			
			// Saving averages the verify positions and stops. Cancel only unlocks the controls, so
			// nothing is stored.
			builder.setPositiveButton(__("Save interm.result"), new DialogInterface.OnClickListener()
					{
			        	public void onClick(DialogInterface dialog, int whichButton)
			            {
			        		SurveyModel model = SurveyModel.getInstance();
			        		
			        		model.averageVerifyPositions();
			        		
			        		if (SurveyDebug.shouldWriteSurveyDebug())
				        		SurveyDebug.writeSurveyDebug("before stopSurvey SurveyingRTK setPositiveButton");
				        	
			        		model.stopSurvey();

			        	}
			        });

			builder.setNegativeButton(__("Cancel point"), new DialogInterface.OnClickListener()
			        {
			        	public void onClick(DialogInterface dialog, int whichButton)
			            {
			        		enableSurveyControls();
			        	}
			        });
			
			builder.show();
			
		}
		else
		if ((errorstrid == R.string.rtk_only_data_collected) &&
				model.hasCurrentEpoch() == true &&
				settings._isRTKMode && 
				settings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED)
		{
        	AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
  
			builder.setTitle(R.string.rtk_only_data_collected);
			builder.setMessage(__("Do you want to save RTK only coordinate?"));
			
			builder.setPositiveButton(__("Save RTK"), new DialogInterface.OnClickListener()
					{
			        	public void onClick(DialogInterface dialog, int whichButton)
			            {
			        		SurveyModel model = SurveyModel.getInstance();
			        		
			        		SurveySettings settings = SurveySettings.getInstance();
			        		// The fix mode becomes FIRST_FIX only for this stopSurvey call and is
			        		// restored right after, so the stored setting stays COMPARE_FIXED.
			        		SurveySettings.RTPKFixMode rtkFixMode = settings._RTPKFixMode;
			        		
			        		settings._RTPKFixMode = SurveySettings.RTPKFixMode.FIRST_FIX;
			        		
			        		model.stopSurvey();
			        		
			        		settings._RTPKFixMode = rtkFixMode;
			        		
			        		((EditText)findViewById(R.id.editSiteName)).setText(settings._pointName);
			        		
			        		enableSurveyControls();
			        	}
			        });

			builder.setNegativeButton(__("Stop Survey"), new DialogInterface.OnClickListener()
			        {
			        	public void onClick(DialogInterface dialog, int whichButton)
			            {
			        		SurveyModel model = SurveyModel.getInstance();
			        		
							model.initSurveyAverageVariables();
						
							model.stopSurvey();
							
			            	SurveyStoppedOK();
			        	}
			        });
			
			// Continue resumes the paused point survey and leaves the controls locked.
			builder.setNeutralButton(__("Continue Survey"), new DialogInterface.OnClickListener()
			        {
			        	public void onClick(DialogInterface dialog, int whichButton)
			            {
			        		SurveyModel model = SurveyModel.getInstance();
			        		
			        		model.resumePointSurveying();
			        	}
			        });
			
			builder.show();
		}	
		else
		{
			ReceiverModel receiver = ReceiverModel.getInstance();
			
        	String str = getString(errorstrid);
			
			// For an IMU error, a fresh error from the receiver's IMU data with status 1 replaces
			// the stored one. A positive stored error is turned into text and then reset to 0, so
			// the same error is not reported twice.
			if (errorstrid == R.string.imu_error)
			{
				ReceiverMessage_pE imuData = receiver.getIMUData();
        		
        		if (imuData != null && imuData.status == 1)
        			SurveyModel.getInstance()._imuLastError = imuData.error;
        		
				if (SurveyModel.getInstance()._imuLastError > 0)
				{
					String error = SurveyModel.getInstance().imuErrorToString(SurveyModel.getInstance()._imuLastError);
					str = __("IMU Error") + " " + error;
					
					SurveyModel.getInstance()._imuLastError = 0;
				}
			}
			
			showToast(str);
			
			receiver.clearIMUData();
	    	
			shorOrHideSurveyTextsBackground(false);

	    	enableSurveyControls();
		}
	}
	
    /**
     * Runs after each successful stop. It unlocks the controls and redraws the last object. It
     * then either keeps an offset P1/P2 result or resets the action button for a normal survey.
     * When _restoreSurveyStakeoutOnMapPrev is set, it returns the surveyed name to the caller and
     * finishes.
     */
    @Override
    public void SurveyStoppedOK() 
    {
		shorOrHideSurveyTextsBackground(false);

		enableSurveyControls();
		
		MapItem item = SurveyModel.getInstance().getLastSurveyedObject();
		
		MapComponent m = getMapComponent();
		
		if (item != null && m != null)
		{
			m.updateItem(item);
			
			// For a TS point, the instrument position and direction are shown on the map as well.
			if (item instanceof TSPoint)
			{
				((TSPoint)item).getCoordinate();
				
				showTSPositionAndDirectionOnMap();
			}
		}
		
    	SurveySettings settings = SurveySettings.getInstance();
		
		EditText pointname = (EditText)findViewById(R.id.editSiteName);
    	AutoCompleteTextView pointdescription = (AutoCompleteTextView)findViewById(R.id.editSiteDescription);
    	View	descriptionButton = findViewById(R.id.buttonDescriptions);
    	AutoCompleteTextView	code = (AutoCompleteTextView)findViewById(R.id.editSiteCode);
    	View	codesButton = findViewById(R.id.buttonCodes);
    	View	lastNameButton = findViewById(R.id.buttonLastName);
    	View	actionButton = getActionButton();
		
    	if (settings._storeSurveyType != SurveySettings.StoreSurvveyResult.SURVEY)
    	{
    		Button buttonSelectPoint = null;
    		
    		Coordinate	coord;

    		ConvertAndFormat cf = ConvertAndFormat.getInstance();
    		
    		SurveyModel model = SurveyModel.getInstance();
    		GPSEpoch resultGpsEpoch = model.getResultGpsEpoch();
    		
    		coord = resultGpsEpoch.getCoordinate(); 
    				
    		if (coord != null)
    		{
    			// The result is converted to both CWS and WGS84, and nothing is kept unless both
    			// succeed. The copy kept has the frame of the measured coordinate: WGS84 if it
    			// came in WGS84, the CWS copy otherwise.
    			boolean calcOK;
    			Coordinate cws = coord.clone();

    			calcOK = cf.toCWS(cws);

    			Coordinate wgs = coord.clone();
    			
    			calcOK = cf.toWGS84(wgs) && calcOK;
    			
    			if (calcOK)
    			{
	    			String str_cws[] = cf.getCWSShortCoordinateNames();
	    			
	    			String  str_coords[]	= cf.coordinateToStrings(cws);
	    			
	        		// The select button then shows three lines, each a short CWS coordinate name
	        		// and its value.
	        		String points = String.format("%1$s:%2$s\n%3$s:%4$s\n%5$s:%6$s", 
	    			str_cws[0],  str_coords[0], str_cws[1],  str_coords[1], str_cws[2],  str_coords[2]
	    			);
	
	        		if (settings._storeSurveyType == SurveySettings.StoreSurvveyResult.OFFSET_P1)
	        		{
	        			settings._offset_p1 = coord.csid.equals(CSGUID.WGS84GUID()) ? wgs : cws;
	        			buttonSelectPoint = (Button)findViewById(R.id.buttonSelectPoint1);
	        		}
	        		else if (settings._storeSurveyType == SurveySettings.StoreSurvveyResult.OFFSET_P2)
	        		{
	        			settings._offset_p2 = coord.csid.equals(CSGUID.WGS84GUID()) ? wgs : cws;
	        			buttonSelectPoint = (Button)findViewById(R.id.buttonSelectPoint2);
	        		}
	
	        		if (buttonSelectPoint != null)
	        			buttonSelectPoint.setText(points);
	        		
	        		if (settings._storeSurveyType == SurveySettings.StoreSurvveyResult.OFFSET_P1 ||
	        			settings._storeSurveyType == SurveySettings.StoreSurvveyResult.OFFSET_P2)
	        		{
		        		// The measurement is also stored as an intermediate point named after the
		        		// current point plus _P1 or _P2, for example PT12 becomes PT12_P1.
		        		SurveyPoint point = model.prepareSurveyPoint();
		
		        		if (point != null)
		        		{
		        			point.position = resultGpsEpoch;
			        			
		        			point.name += settings._storeSurveyType == SurveySettings.StoreSurvveyResult.OFFSET_P1 ? "_P1" : "_P2";
			      		    
		        			JobDB.getInstance().storeIntermediatePoint(point);
		        		}
	        		}
	
	        		updateOffsetOnMap();
    			}
    		}
    		
    		// The store button is enabled only when both P1 and P2 exist, and a select button
    		// without a point gets its default label back.
    		boolean isActionButtonEnabled = settings._offset_p1 != null && settings._offset_p2 != null;
    		
    		findViewById(R.id.buttonStoreOffset).setEnabled(isActionButtonEnabled);
    		
    		Button buttonSelectPoint1 = (Button)findViewById(R.id.buttonSelectPoint1);
    		Button buttonSelectPoint2 = (Button)findViewById(R.id.buttonSelectPoint2);
    		
       		if (settings._offset_p1 == null)
    			buttonSelectPoint1.setText(R.string.button_survey_p1);
    		
       		if (settings._offset_p2 == null)
    			buttonSelectPoint2.setText(R.string.button_survey_p2);
       		
    	}
    	else
		if (settings._storeSurveyType == SurveySettings.StoreSurvveyResult.SURVEY)
    	{
    		// Restores the action icon for point, fast trajectory or trajectory mode, on either a
    		// plain button or a floating one, and resets the progress ring.
    		int	id;
    		
    		if (settings._surveyButton == SurveySettings.SurveyButton.POINT)
    			id = R.drawable.stake_survey_white;
    		else if (settings._surveyButton == SurveySettings.SurveyButton.FAST_TRAJECTORY)
    			id = R.drawable.fast_trajectory_white;
    		else
    			id = R.drawable.trajectory_white;

			if (actionButton != null)
			{
				if (actionButton instanceof Button)
					((Button)actionButton).setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
				else
				if (actionButton instanceof FloatingActionButton)
					((FloatingActionButton)actionButton).setImageResource(id); 
			}
			
			if (actionButton instanceof FloatingActionButtonWithPercent)
				((FloatingActionButtonWithPercent)actionButton).setPercent(0, 0, 0);
			
			pointname.setEnabled(true);
			lastNameButton.setEnabled(true);
			descriptionButton.setEnabled(true);
			codesButton.setEnabled(true);

			pointname.setText(settings._pointName);
	    	pointdescription.setText(settings._pointDescription);
	    	setCodeString();
    	}

    	// Restores the previous map mode flag, then returns RESULT_OK with the surveyed name in
    	// the SURVEYED extra, if there is a name, and finishes the host activity.
    	if (settings._restoreSurveyStakeoutOnMapPrev)
    	{
    		settings._restoreSurveyStakeoutOnMapPrev = false;
    		settings._surveyStakeoutOnMap = settings._surveyStakeoutOnMapPrev;
    		
			if (_activity != null)
			{
	            Intent intent = new Intent();

	            MapItem model = SurveyModel.getInstance().getLastSurveyedObject();
	        	
	        	if (model != null && model.getName().length() > 0)
	                intent.putExtra("SURVEYED", model.getName());
	            
	            _activity.setResult(Activity.RESULT_OK, intent);
	            
	      		_activity.finish();			
			}
    	}
		
	}
    
    /**
     * Unlocks every point input and shows the current name. Unless descriptions are kept after a
     * survey, the code and description fields and the feature values are cleared;
     * settings._pointCode and _pointDescription are left as they are.
     */
    public void enableSurveyControls()
    {
		EditText pointname = (EditText)findViewById(R.id.editSiteName);
		AutoCompleteTextView pointdescription = (AutoCompleteTextView)findViewById(R.id.editSiteDescription);
		View	descriptionButton = findViewById(R.id.buttonDescriptions);
		AutoCompleteTextView	code = (AutoCompleteTextView)findViewById(R.id.editSiteCode);
		View	codesButton = findViewById(R.id.buttonCodes);
		View	lastNameButton = findViewById(R.id.buttonLastName);
		View	actionButton = getActionButton();
		
		if (actionButton != null)
			actionButton.setEnabled(true);
		
		lastNameButton.setEnabled(true);
		codesButton.setEnabled(true);
		code.setEnabled(true);
		descriptionButton.setEnabled(true);
		pointname.setEnabled(true);

    	SurveySettings settings = SurveySettings.getInstance();
    	
		pointname.setText(settings._pointName);
		
		if (!settings._isKeepDescriptionsAfterSurvey)
		{
	    	code.setText("");
	    	pointdescription.setText("");
	    	settings._pointFeatureCodeValues = null;
		}
		
		updateActionButton();
		updateEventButton();
		updateMenuButton();
		
		TextView tc = (TextView)findViewById(R.id.textTime);
		TextView ec = (TextView)findViewById(R.id.textEpochs);
		
		if (tc != null)
			tc.setText("");
		
		if (ec != null)
			ec.setText("");
    }

    /**
     * Starts a survey after validating the inputs; a second start while one runs only shows a
     * toast.
     */
    public void checkAndStartSurvey(final SurveyType surveyType, StoreSurvveyResult storeResultsTo)
    {
    	SurveySettings settings = SurveySettings.getInstance();
    	
    	SurveyModel model = SurveyModel.getInstance();
    	
		if (model.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED)
		{
			showToast(__("Survey already started!"));
			
			return;
		}

		
        // Each attempt resets the duplicate strategy to STOP and clears compare confirmation, so a
        // duplicate name is caught by the check below, and any strategy picked in the dialog
        // applies to this start only.
        settings.setDuplicatePointStrategy(DuplicatePointStrategy.STOP);
        settings._storeSurveyType = storeResultsTo;
        
        settings._isConfirmCompare = false;
        
        int errstrid = checkAndSaveSurveySettings();
        
        if (errstrid != 0)
        {
            // A duplicate name opens a choice: rename to the generated name, rename by hand,
            // overwrite, average, compare or cancel. Any other error code is shown as a toast and
            // nothing starts.
            if (errstrid == R.string.site_name_already_exist)
            {
            	boolean	isTs;
            	final String uniqSiteName;
            	
            	isTs = ReceiverModel.getSurveyingDevice() == SurveyingDevice.TS;
            	
            	String curName = ((EditText)findViewById(R.id.editSiteName)).getText().toString();
            	// The name stored in settings is trimmed, while the suggested unique name is
            	// generated from the untrimmed text.
            	settings._pointName = curName.trim();
            	
        		JobDB jobDB = JobDB.getInstance();
        		
        		if (isTs)
        			uniqSiteName = jobDB.generateNextTSPointNameForAdd(curName);
        		else 
        			uniqSiteName = jobDB.generateNextPointName(curName);
            	
            	AlertDialog.Builder builder = new AlertDialog.Builder(_activity);

                builder.setTitle(errstrid);
                builder.setItems(new CharSequence[] {String.format(__("Rename %1$s to %2$s"), curName, uniqSiteName), 
            			__("Rename manual..."), 
    					String.format(__("Overwrite %s"), curName),
    					String.format(__("Average with %s"), curName),
    					String.format(__("Compare with %s"), curName),
    					__("Cancel")}, 
                    new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int item) 
                    {
                    	dialog.dismiss();

                    	switch (item)
                		{
                		// The suggested name is put in the field and the checks run again so
                		// settings._pointName takes it; their result code is ignored before the
                		// survey starts.
                		case 0:	//give new name
                			((EditText)findViewById(R.id.editSiteName)).setText(uniqSiteName);
                			
                            checkAndSaveSurveySettings();
                            
                			break;
                		// Manual rename and cancel return without starting, leaving the user to
                		// edit the name.
                		case 1:
                			((EditText)findViewById(R.id.editSiteName)).requestFocus();
                			return;
                		case 2:
                			settings.setDuplicatePointStrategy(DuplicatePointStrategy.REWRITE);
                			break;
                		case 3:
                			settings.setDuplicatePointStrategy(DuplicatePointStrategy.AVERAGE);
                			break;
                		case 4:
                			settings.setDuplicatePointStrategy(DuplicatePointStrategy.COMPARE);
                			settings._isConfirmCompare = true;
                			break;
                		default:
                			return;
                		}
                        
                        checkAndStartSurveyPart2(surveyType);
                    }
                });
                
                builder.show();
            }
            else showToast(errstrid);
            
            return;
        }
        
        // Without the device that ReceiverModel.isJMATE() reports, the survey starts at once.
        // Otherwise a picture screen runs first with request 357, and the start continues in
        // onActivityResult.
        if (!ReceiverModel.isJMATE())
        	checkAndStartSurveyPart2(surveyType);
        else
        {
        	_surveyType = surveyType;
			JMateSurveyActivity._surveyResult = ESurveyResult.SIDESHOT;
			
			JMateAppSettings settingsJMATE = JMateAppSettings.getInstance();
			
			settingsJMATE.name = settings._pointName;
			
			startActivityForResult(new Intent(_activity, JMateSurveyActivity.class), 
						357);

        }
    }
    
    /**
     * SurveyStarting locks the inputs before the model starts, so the controls are already
     * disabled when the first status callback arrives.
     */
    public void checkAndStartSurveyPart2(SurveyType surveyType)
    {
		SurveyModel model = SurveyModel.getInstance();

		SurveyStarting();
    	
    	model.doStartPointOrTrajectory(surveyType);
    }
    
    /**
     * Records where the result should go, then runs stopSurvey on a new background thread, so this
     * call returns at once.
     */
    public void checkAndStopSurvey(SurveyType surveyType, StoreSurvveyResult storeResultsTo)
    {
    	SurveySettings settings = SurveySettings.getInstance();
		settings._storeSurveyType = storeResultsTo;
    
		final SurveyModel survey = SurveyModel.getInstance();
		
    	if (SurveyDebug.shouldWriteSurveyDebug())
    		SurveyDebug.writeSurveyDebug("before stopSurvey SurveyingRTK checkAndStoreSurvey");
    	
		new Thread(new Runnable() 
		{
			public void run() 
			{
				survey.stopSurvey();
			}
		}).start();
    }
    
    //============ Functions to update information ===================
	
	public void updateV6()
	{
		// Passes the engine states, engine settings bytes and the current solution type (0 without
		// an epoch) to the engines panel and redraws it. Does nothing while the panel is not
		// created.
		if (_drawV6 != null)
		{
			ReceiverModel receiver = ReceiverModel.getInstance();

			ReceiverMessage_mu.MultiEngineState ms[] = 
					receiver.getV6Info();
			
			byte[] engineSettings = receiver.getV6InfoEngineDatas();
			
			GPSEpoch epoch = receiver.getEpoch();
			
			_drawV6.setV6Info(ms, 
						epoch != null ? epoch.solution_type : 0,
								engineSettings);

			_drawV6.invalidate();
		}
	}

	/**
	 * Lets the model fill the time, epoch and coordinate texts; screen size flags let it choose
	 * shorter forms.
	 */
	@Override
    public boolean updateSurveyingInfoTexts()
    {
		SurveyModel model = SurveyModel.getInstance();
		
		TextView textTime = (TextView)findViewById(R.id.textTime);
		TextView textEpochs = (TextView)findViewById(R.id.textEpochs);
		TextView textCoordinates = (TextView)findViewById(R.id.textCoordinates);
		
		return model.updateSurveyingInfoTexts(_activity, textTime, textEpochs, textCoordinates,
							isSmallScreen(), isMiddleScreen());
    }
	
	/**
	 * Returns 0 or a string resource id. Description and code are always copied first. Then a
	 * missing required code, an empty name, and, only under strategy STOP, an existing point with
	 * the same name are rejected. Only a name that passes is written to settings._pointName.
	 */
	public int checkAndSaveSurveySettings()
	{
    	SurveySettings settings = SurveySettings.getInstance();
    	
    	settings._pointDescription = checkAndAddDescription();
    	
    	checkAndAddCode();
    	
    	if (settings._isCodeRequired &&
        		(settings._pointCode == null || settings._pointCode.trim().length() == 0))
        	return R.string.code_is_required;
        
        String curName = ((EditText)findViewById(R.id.editSiteName)).getText().toString();
    	JobDB jobDB = JobDB.getInstance();
        
    	if (curName == null || curName.length() == 0)
    		return R.string.site_name_is_empty;

    	if (settings._duplicatePointStrategy == DuplicatePointStrategy.STOP)
        {
    		boolean isSecond;
    		
    		isSecond = ReceiverModel.getSurveyingDevice() == SurveyingDevice.TS;
            
        	if (isSecond && jobDB.findTSPoint(curName) != null ||
        		!isSecond && jobDB.findSurveyPoint(curName) != null)
        	{
	        	return R.string.site_name_already_exist;
        	}
        }
    	
    	settings._pointName = curName;
    		
    	return 0;
	}
    
	// ============ class functions ===================
	
	@Override
	public void surveyTypeChanged(SurveyButton surveyButton, SurveyButton prevSurveyButton)
	{
		// The button passed in is replaced by the one in settings, and only the previous button is
		// taken from the arguments.
		boolean	isTrajectory = surveyButton == SurveySettings.SurveyButton.TRAJECTORY || 
				surveyButton == SurveySettings.SurveyButton.FAST_TRAJECTORY,
				wasTrajectory = prevSurveyButton == SurveySettings.SurveyButton.TRAJECTORY ||
						prevSurveyButton == SurveySettings.SurveyButton.FAST_TRAJECTORY;
		
		SurveySettings settings = SurveySettings.getInstance();
		surveyButton = settings._surveyButton;
		
		_isOffset = surveyButton != SurveySettings.SurveyButton.POINT && surveyButton != SurveySettings.SurveyButton.TRAJECTORY && surveyButton != SurveySettings.SurveyButton.FAST_TRAJECTORY;
		
		isTrajectory = surveyButton == SurveySettings.SurveyButton.TRAJECTORY || 
				surveyButton == SurveySettings.SurveyButton.FAST_TRAJECTORY;

		// Switching between point-like and trajectory modes generates the next name from the last
		// trajectory or last point name. Switching within one group keeps the typed name.
		if (isTrajectory != wasTrajectory)
		{
			JobDB jobdb = JobDB.getInstance();
			
			if (isTrajectory)
				settings._pointName = jobdb.generateNextPointName(jobdb.getLastTrajectoryName());
			else
				settings._pointName = jobdb.generateNextPointName(jobdb.getLastPointName());
			
			((EditText)findViewById(R.id.editSiteName)).setText(settings._pointName);
		}
		
		View v = findViewById(R.id.layoutOffset);
		
		// The offset panel is shown whenever _offset_type is nonzero, and its controls are set up
		// for the current kind.
		if (settings._offset_type != 0)
		{
			v.setVisibility(View.VISIBLE);
			
			updateOffsetControls();
		}
		else
			v.setVisibility(View.GONE);

		updateActionButton();
		updateEventButton();
		
    	updateSurveyingInformation();
	}
	
	
	/**
	 * Reads the offset values file only on first use and keeps it for the life of this instance.
	 */
	public IniFile getOffsetValuesIni()
	{
		if (_valuesIni == null)
		{
			_valuesIni = new IniFile();

			_valuesIni.readIniFile(getOffsetValuesFile());
		}

        return _valuesIni;
	}
	
	@Override
	public void	viewOffsetSurveyControls(boolean isOffsetControlVisible)
	{
        findViewById(R.id.layoutOffset).setVisibility(isOffsetControlVisible ? View.VISIBLE : View.GONE);
	}

    /**
     * Sets up the offset panel for the current button: the second field is hidden for
     * perpendicular and along line, hints are chosen per kind with short forms on small and middle
     * screens, autocomplete lists come from the ini groups, and the side spinner is configured.
     */
    @Override
    public void updateOffsetControls()
    {
    	AutoCompleteTextView    distanceEdit, distance2Edit;
        TextInputLayout distance1EditLayout,
	    				distance2EditLayout;

    	SurveySettings settings = SurveySettings.getInstance();
		
    	SurveyButton	surveyButton = settings._surveyButton;
    	
    	boolean	isNeededDistance2 = !(surveyButton == SurveySettings.SurveyButton.OFFSET_PERPENDICULAR || 
    								surveyButton == SurveySettings.SurveyButton.OFFSET_ALONG_LINE);
    	
        distance1EditLayout = (TextInputLayout)findViewById(R.id.textDistance1);
        distance2EditLayout = (TextInputLayout)findViewById(R.id.textDistance2);

        distanceEdit = (AutoCompleteTextView)findViewById(R.id.editDistance1);
        distance2Edit = (AutoCompleteTextView)findViewById(R.id.editDistance2);

        distance2EditLayout.setVisibility(isNeededDistance2 ? View.VISIBLE : View.GONE);
        distance2Edit.setVisibility(isNeededDistance2 ? View.VISIBLE : View.GONE);
        
    	boolean	isShort = isSmallScreen() || isMiddleScreen();
    	
    	if (surveyButton == SurveySettings.SurveyButton.OFFSET_OFF_LINE)
    	{
            distance1EditLayout.setHint(__("Along"));
            distance2EditLayout.setHint(__("Across"));
    	}
    	else
    	if (surveyButton == SurveySettings.SurveyButton.OFFSET_ALONG_LINE)
    	{
            distance1EditLayout.setHint(__("Distance"));
    	}
    	else
    	if (surveyButton == SurveySettings.SurveyButton.OFFSET_INTERSECTION)
    	{
            distance1EditLayout.setHint(__(isShort ? "Dist.1" : "Distance1"));
            distance2EditLayout.setHint(__(isShort ? "Dist.2" : "Distance2"));
    	}
    	else
    	if (surveyButton == SurveySettings.SurveyButton.OFFSET_TRAVERSE)
    	{
            distance1EditLayout.setHint(isShort ? __("Dist.") : __("Distance"));
            distance2EditLayout.setHint(__("Angle"));
    	}
    	else
    	if (surveyButton == SurveySettings.SurveyButton.OFFSET_PERPENDICULAR)
    	{
            distance1EditLayout.setHint(__("Distance"));
    	}

    	setD1D2Title();
    	
    	IniFile ini = getOffsetValuesIni();
    	
    	String str;
    	String fieldName; 
    	
    	int i;
    	
    	if (_d1Title != null)
    	{
    		_d1Values = new ArrayList<String>();
    		
	    	// Each group holds keys Value01 to Value15, and loading stops at the first missing or
	    	// empty key. Example: Value01=1.5, Value02=2.0 and no Value03 gives two entries, even
	    	// if Value04 exists.
	    	for (i=0; i<15; i++)
	    	{
		    	fieldName = String.format("Value%02d", i+1);
		    	
		    	str = ini.extractIniValue(_d1Title, fieldName, "");
		    	
		    	if (str != null && str.length()>0)
		    		_d1Values.add(str);
		    	else
		    		break;
	    	}
	        distanceEdit.setAdapter(new ArrayAdapter<String>(_activity,
		            android.R.layout.select_dialog_item, _d1Values));
    	}
    	
    	if (_d2Title != null)
    	{
    		_d2Values = new ArrayList<String>();
    		
	    	for (i=0; i<15; i++)
	    	{
		    	fieldName = String.format("Value%02d", i+1);
		    	
		    	str = ini.extractIniValue(_d2Title, fieldName, "");
		    	
		    	if (str != null && str.length()>0)
		    		_d2Values.add(str);
		    	else
		    		break;
	    	}
        
	        distance2Edit.setAdapter(new ArrayAdapter<String>(_activity,
		            android.R.layout.select_dialog_item, _d2Values));
    	}
    	
        Spinner spinner = (Spinner)findViewById(R.id.spinnerLeftRight);
        
        boolean	isViewVisible = 
        		surveyButton == SurveySettings.SurveyButton.OFFSET_OFF_LINE || 
        		surveyButton == SurveySettings.SurveyButton.OFFSET_INTERSECTION ||
        		surveyButton == SurveySettings.SurveyButton.OFFSET_PERPENDICULAR ||
        		surveyButton == SurveySettings.SurveyButton.OFFSET_ALONG_LINE;
        
        spinner.setVisibility(isViewVisible ? View.VISIBLE : View.GONE);

        if (isViewVisible)
    	{
    		ArrayAdapter<CharSequence>    adapter;

	    	// Along line offers a P1/P2 choice, the other visible kinds left/right. Item 1 stands
	    	// for _offset_right being true in both cases.
	    	adapter = ArrayAdapter.createFromResource(_activity, 
	    			surveyButton == SurveySettings.SurveyButton.OFFSET_ALONG_LINE ? R.array.p1_p2_array :
	    				R.array.left_right_array,
	                android.R.layout.simple_spinner_item);
	
	    	spinner.setAdapter(adapter);
	
	    	spinner.setSelection(settings._offset_right ? 1 : 0);
    	}
        
        // Any spinner change recomputes the offset and its map preview.
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() 
        {
			@Override
			public void onItemSelected(AdapterView<?> parent, 
                    View itemSelected, 
                    int selectedItemPosition, long selectedId) 
			{
				offsetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				offsetChanged();
			}
		});
    }

    /**
     * Validates the name and code, computes the offset, and stores it as a static point with the
     * offset description, plus a CoGo record for task, point and description. Confirmation, if
     * configured, opens with request 22; otherwise the field shows the next name while the toast
     * names the stored point. The entered values are then remembered.
     */
    public boolean storeOffset()
    {
		int errstrid = checkAndSaveSurveySettings();
    	
		if (errstrid != 0)
		{
			showToast(errstrid);
				
			return false;
		}

		String errorStr = computeOffset();
		
		if (errorStr != null && errorStr.length() > 0)
		{
			showToast(errorStr);
			
			return false;
		}
		
		SurveySettings settings = SurveySettings.getInstance();
		SurveyModel model = SurveyModel.getInstance();
		
		settings._pointDescription = _offsetStr;
		String pointName = settings._pointName;
		
		settings._surveyType = SurveySettings.SurveyType.STATIC;
		
		// computeOffset has already passed the result to the model with setOffsetResultPosition,
		// and stopPointSurveying(true) stores that position as the point.
		boolean res = model.stopPointSurveying(true) == SurveyModel.EStorePointResult.OK;
			
		if (!res)
			showToast(__("Can't store position"));
		else
		{
			JobDB jobDB = JobDB.getInstance();
			
			SurveyPoint surveyedPoint = (SurveyPoint)model.getLastSurveyedObject();
			
			jobDB.storeCoGo(new CoGoData(_offsetTask, surveyedPoint, _offsetStr));
			
			boolean needConfirmPointSurvey = settings._isConfirmPointSurvey;

	        settings._endTime = new Date(System.currentTimeMillis());
	        
	        if (needConfirmPointSurvey)
	        {
	        	BaseSurveyStakeoutFromActivity._isSwitchingIntoSubView = true;
	        	
	        	startActivityForResult(new Intent(_activity, ConfirmPointSurveyActivity.class), 22);
	        }
	        else
	        {
	    		((EditText)findViewById(R.id.editSiteName)).setText(settings._pointName);
	    		showToast(String.format(__("Point %s has been created"), pointName));
	        }
	        
	        saveDistanceValues();
	        
	        if (getMapComponent() != null && surveyedPoint != null)
	        {
	        	getMapComponent().updateItem(surveyedPoint);
	        }
		}
		
		return res;
    }
    

	/**
	 * Returns null on success or an error text. It reads the values into settings, solves the task
	 * in the CWS grid from copies of P1 and P2, converts the result back, and passes it to the
	 * model. The description and task label are kept only on success.
	 */
	public String computeOffset()
	{
    	SurveySettings settings = SurveySettings.getInstance();
		
	    if (settings._offset_p1 == null)
	    	return  __("Temporary point P1 is not surveyed yet!");
	    if (settings._offset_p2 == null)
	    	return  __("Temporary point P2 is not surveyed yet!");
	    
	    AutoCompleteTextView distance1Edit = (AutoCompleteTextView)findViewById(R.id.editDistance1);
	    AutoCompleteTextView distance2Edit = (AutoCompleteTextView)findViewById(R.id.editDistance2);
	    
    	Spinner spinner = (Spinner)findViewById(R.id.spinnerLeftRight);

    	ConvertAndFormat conv = ConvertAndFormat.getInstance();

	    String pointdescription = "", offsetTask = "";
	    
    	String str_distance1 = distance1Edit.getText().toString();
    	String str_distance2 = distance2Edit != null ? distance2Edit.getText().toString() : "";
    	
        if (str_distance1.length()==0)
        	return  __("Distance1 is empty!");
            
        // The first value is always parsed as a height with the current units; the second is
        // parsed as an angle for traverse and as a height otherwise.
        settings._offset_distance1 = conv.stringToHeight(str_distance1);
        
        // Types 1, 3 and 4 need the second value. For 2 and 5 the second field is ignored, and
        // _offset_distance2 keeps its previous value.
        switch (settings._offset_type)
        {
        case 1:	//offset off line
        case 3: //offset intersection
        case 4: //offset traverse
            if (str_distance2.length()==0)
            	return  __(settings._offset_type == 4 ? "Angle is empty!" : "Distance2 is empty!");
                
            if (settings._offset_type == 4)
            	settings._offset_distance2 = conv.stringToAngle(str_distance2);
            else
    			settings._offset_distance2 = conv.stringToHeight(str_distance2);
    		    
            break;
        }
        
        settings._offset_right = spinner.getSelectedItemPosition() == 1;

        if (settings._offset_p1 == null || settings._offset_p2 == null)
        	return __("No coordinate!");
        
        String str_coord, str_coord2;
        
		String  str_coords[];
		String  str_values[]	= new String[2];
		
		boolean toCWSOK;
		
		Coordinate coord, coordP2, result_coord;

    	Coordinate coordP1_cab = settings._offset_p1.clone();
    	
    	settings._offset_p1.clone();
         
        coord = settings._offset_p1.clone();	
        coordP2 = settings._offset_p2.clone();

		// P1 and P2 are converted to the grid on copies, so the stored points keep their own
		// frames.
		toCWSOK = settings._offset_p1 != null && settings._offset_p2 != null;
		toCWSOK = toCWSOK && conv.toCWSGrid(coord);
		toCWSOK = toCWSOK && conv.toCWSGrid(coordP2);
		
		if (!toCWSOK)
			return __("Can't convert coordinate!");
		
   		str_coords = conv.coordinateToStrings(coord);
   		str_coord = String.format("(%1$s,%2$s,%3$s)", str_coords[0], str_coords[1], str_coords[2]);

   		str_coords = conv.coordinateToStrings(coordP2);
   		str_coord2 = String.format("(%1$s,%2$s,%3$s)", str_coords[0], str_coords[1], str_coords[2]);

		result_coord = new Coordinate();
		
   		boolean	ok = false;
   		
		switch (settings._offset_type)
		{
		case 1:	//offset off line
			// The side is carried by the sign of the across distance: right keeps it, left negates
			// it. Example: across 2.5 with Left passes -2.5 to OffsetTask and into the
			// description.
			ok = StakeoutMath.OffsetTask(coord, 
					coordP2, 
					settings._offset_distance1, 
					settings._offset_right ? settings._offset_distance2 : -settings._offset_distance2, 
					
					result_coord);
			
	   		str_values[0] = conv.heightToStringWithUnits(settings._offset_distance1);
	   		str_values[1] = conv.heightToStringWithUnits(settings._offset_right ? settings._offset_distance2 : -settings._offset_distance2);
	   		
			pointdescription = String.format("Offset OffLine from %1$s to %2$s Distance1=%3$s Distance2=%4$s",
	       			str_coord, str_coord2, str_values[0], str_values[1]);

			offsetTask = "OffLine";
			
			break;
		case 2:	//offset along line
			// Only the distance is used here. The side flag selects the end to measure from, shown
			// as "from P2" when set and "from P1" otherwise.
			boolean right = settings._offset_right;
			ok = StakeoutMath.TraverseTask(coord, 
					coordP2, 
					0, 
					settings._offset_distance1, 
					0, 
					right, 
					
					result_coord);
			
	   		str_values[0] = conv.heightToStringWithUnits(settings._offset_distance1);
	   		str_values[1] = right ? "from P2" : "from P1";
	   		
			pointdescription = String.format("Offset AlongLine from %1$s to %2$s Distance1=%3$s %4$s",
	       			str_coord, str_coord2, str_values[0], str_values[1]);

			offsetTask = "AlongLine";
			
			break;
		case 3: //offset intersection
			ok = StakeoutMath.IntersectionOffsetTask(coord, 
					coordP2, 
					settings._offset_distance1, 
					settings._offset_distance2, 
					settings._offset_right, 

					result_coord);

	   		str_values[0] = conv.heightToStringWithUnits(settings._offset_distance1);
	   		str_values[1] = conv.heightToStringWithUnits(settings._offset_distance2);
	   		
			pointdescription = String.format("Offset Intersection from %1$s to %2$s Distance1=%3$s Distance2=%4$s",
	       			str_coord, str_coord2, str_values[0], str_values[1]);
			
			offsetTask = "Intersection";
			
			break;
		case 4: //offset traverse
			// The traverse angle is entered in degrees and converted to radians for TraverseTask.
			ok = StakeoutMath.TraverseTask(coord, 
					coordP2, 
					DEG2RAD.Deg2Rad(settings._offset_distance2), 
					settings._offset_distance1, 
					0, 
					true, 
					
					result_coord);

	   		str_values[0] = conv.heightToStringWithUnits(settings._offset_distance1);
	   		str_values[1] = conv.heightToStringWithUnits(settings._offset_distance2);
	   		
			pointdescription = String.format("Offset Traverse from %1$s to %2$s Distance1=%3$s Distance2=%4$s",
	       			str_coord, str_coord2, str_values[0], str_values[1]);

			offsetTask = "Traverse";
			
			break;

		case 5: //offset perpendicular
			// The side becomes an angle for TraverseTask: π/2 for right and 3π/2 for left, with
			// the distance from the first field.
			ok = StakeoutMath.TraverseTask(coord, 
					coordP2, 
					settings._offset_right ? Math.PI/2 : 3*Math.PI/2, 
					settings._offset_distance1, 
					0, 
					true, 
					
					result_coord);
			
	   		str_values[0] = conv.heightToStringWithUnits(settings._offset_distance1);
	   		str_values[1] = settings._offset_right ? "Right" : "Left";
	   		
			pointdescription = String.format("Offset Perpendicular from %1$s to %2$s Distance1=%3$s %4$s",
	       			str_coord, str_coord2, str_values[0], str_values[1]);

			offsetTask = "Perpendicular";

			break;
		}
		
		if (!ok)
			return __("Can't compute coordinates!");
		
	    SurveyModel model = SurveyModel.getInstance();
	    
	    // The result takes P1's stored frame: WGS84 when P1 was kept in WGS84, otherwise CWS,
	    // which is also used when P1 has no frame id.
	    if (coordP1_cab.csid != null && coordP1_cab.csid.equals(CSGUID.WGS84GUID()))
	    {
			if (conv.toWGS84(result_coord))
				model.setOffsetResultPosition(result_coord);
	    	else
				return __("Can't convert coordinates to WGS84!");
	    }
	    else
	    {
			if (conv.toCWS(result_coord))
				model.setOffsetResultPosition(result_coord);
	    	else
				return __("Can't convert coordinates to CWS!");
	    }
	    
		_offsetStr = pointdescription;
		_offsetTask = offsetTask;
		
		return null;
	}
	
	/**
	 * Remembers the entered values per offset kind. A value already listed is not added again; a
	 * new one goes to the next ValueNN key. Past 15 entries the oldest are dropped and the group
	 * is rewritten from Value01. Example: a 16th value removes the first, so the old Value02
	 * becomes Value01 and the new one Value15.
	 */
	public void	saveDistanceValues()
	{
    	AutoCompleteTextView distance1Edit = (AutoCompleteTextView)findViewById(R.id.editDistance1),
    							distance2Edit = (AutoCompleteTextView)findViewById(R.id.editDistance2);
    	Spinner spinner = (Spinner)findViewById(R.id.spinnerLeftRight);
    	
    	ConvertAndFormat conv = ConvertAndFormat.getInstance();

    	String	str_distance1 = distance1Edit.getText().toString(),
    			str_distance2 = distance2Edit!=null ? distance2Edit.getText().toString() : "";
    	
        // With an empty first field nothing is saved, not even the second value.
        if (str_distance1.length()==0)
        {
        	return;
        }

        setD1D2Title();
        
    	IniFile ini = getOffsetValuesIni();
    	
    	String fieldName; 
    	
    	int i;
    	
    	boolean	isNeedSave = false;
    	
    	if (_d1Title != null)
    	{
    		boolean	isNeedAdd = true;
    		
	    	for (i=0; i<_d1Values.size(); i++)
	    	{
	    		if (_d1Values.get(i).equals(str_distance1))
	    		{
	    			isNeedAdd = false;
	    			break;
	    		}
	    	}
	    	
	    	if (isNeedAdd)
	    	{
	    		_d1Values.add(str_distance1);
	    		
	    		if (_d1Values.size() > 15)
	    		{
	    			while (_d1Values.size() > 15)
	    				_d1Values.remove(0);
	    			
	    			ini.removeGroup(_d1Title);
	    			
	    			for (i=0; i<_d1Values.size(); i++)
	    			{
	    				str_distance1 = _d1Values.get(i);
	    				
				    	fieldName = String.format("Value%02d", i+1);
				    	
				    	ini.setValue(_d1Title, fieldName, str_distance1);
	    			}
	    		}
		    	else
		    	{
			    	fieldName = String.format("Value%02d", _d1Values.size());
			    	
			    	ini.setValue(_d1Title, fieldName, distance1Edit.getText().toString());
		    	}

		    	isNeedSave = true;
	    	}
    	}
    	
    	if (_d2Title != null)
    	{
    		boolean	isNeedAdd = true;
    		
	    	for (i=0; i<_d2Values.size(); i++)
	    	{
	    		if (_d2Values.get(i).equals(str_distance2))
	    		{
	    			isNeedAdd = false;
	    			break;
	    		}
	    	}
	    	
	    	if (isNeedAdd)
	    	{
	    		_d2Values.add(str_distance2);
	    		
	    		if (_d2Values.size() > 15)
	    		{
	    			while (_d2Values.size() > 15)
	    				_d2Values.remove(0);
	    			
	    			ini.removeGroup(_d2Title);
	    			
	    			for (i=0; i<_d2Values.size(); i++)
	    			{
	    				str_distance2 = _d2Values.get(i);
	    				
				    	fieldName = String.format("Value%02d", i+1);
				    	
				    	ini.setValue(_d2Title, fieldName, str_distance2);
	    			}
	    		}
		    	else
		    	{
			    	fieldName = String.format("Value%02d", _d2Values.size());
			    	
			    	ini.setValue(_d2Title, fieldName, str_distance2);
		    	}

	    		isNeedSave = true;
	    	}
    	}
    	
    	// The file is written only if at least one value was added.
    	if (isNeedSave)
    		ini.saveIniFile(getOffsetValuesFile(), ini.getString());
	}
	
	public void offset1Changed()
	{
		offsetChanged();
	}
	
	public void offset2Changed()
	{
		offsetChanged();
	}
	
	/**
	 * Recomputes and refreshes the preview. An error from computeOffset is dropped here, so the
	 * model keeps the last successful result for the map.
	 */
	public void offsetChanged()
	{
		computeOffset();
		
		updateOffsetOnMap();
	}
	
	/**
	 * Draws the offset construction with the map's active cogo action, reusing it when it already
	 * has the right class. Traverse, along line and perpendicular use CogoTraverse with the result
	 * as traverse point, off line uses CogoOffset with both values, and intersection uses
	 * CogoCircles with the two values as radii.
	 */
	public void updateOffsetOnMap()
	{
		MapComponent m = getMapComponent();
		
		if (m == null) return;
		
    	SurveySettings settings = SurveySettings.getInstance();
    	SurveyModel model = SurveyModel.getInstance();
		
		Coordinate cp1 = settings._offset_p1 != null ? settings._offset_p1.clone() : null;
		Coordinate cp2 = settings._offset_p2 != null ? settings._offset_p2.clone() : null;
		Coordinate cr = model._result_position != null && model._result_position.getResultPosition() != null ?
							model._result_position.getResultPosition().getCoordinateClone() : null;

		// P1, P2 and the result are converted to P1's frame only when all three exist; otherwise
		// the points are drawn in the frames they are stored in. P1 needs no conversion in the
		// WGS84 case, since it already is in WGS84.
		if (cp1 != null && cp2 != null && cr != null)
		{
			if (cp1.csid.equals(CSGUID.WGS84GUID()))
			{
				ConvertAndFormat.getInstance().toWGS84(cp2);
				ConvertAndFormat.getInstance().toWGS84(cr);
			}
			else
			{
				ConvertAndFormat.getInstance().toCWS(cp1);
				ConvertAndFormat.getInstance().toCWS(cp2);
				ConvertAndFormat.getInstance().toCWS(cr);
			}
		}
		
		if (settings._offset_type == 4)//traverse
		{
			if (cp1 != null || cp2 != null)
			{
				CogoTraverse	c;
				
				if (m.getActiveAction() != null && m.getActiveAction() instanceof CogoTraverse)
					c = (CogoTraverse)m.getActiveAction();
				else
				{
					c = new CogoTraverse(m, _activity, null);
					m.setActiveAction(c);
				}

				c.clearCoordinates();
					
				if (cp1 != null) c.addCoordinate(cp1);
				if (cp2 != null) c.addCoordinate(cp2);
				if (cr != null)
				{
					c.setTarverseCoord(cr);
				}
			}
		}
		else
		if (settings._offset_type == 1)//off line
		{
			if (cp1 != null || cp2 != null)
			{
				CogoOffset	c;
				
				Coordinate cpt = cp1 != null ? cp1.clone() : null;

				if (cpt != null)
					StakeoutMath.TraverseTask(cp1, cp2, 0, settings._offset_distance1, 0, false, cpt);
				
				if (m.getActiveAction() != null && m.getActiveAction() instanceof CogoOffset)
					c = (CogoOffset)m.getActiveAction();
				else
				{
					c = new CogoOffset(m, _activity, null);
					m.setActiveAction(c);
				}

				c.clearCoordinates();
					
				if (cp1 != null) c.addCoordinate(cp1);
				if (cp2 != null) c.addCoordinate(cp2);
				c.setCogoValues(settings._offset_distance1, settings._offset_distance2);

				if (cr != null)
				{
					c.addCoordinate(cr);
				}
			}
		}
		else
		if (settings._offset_type == 3)//intersection
		{
			if (cp1 != null || cp2 != null)
			{
				CogoCircles	c;
				
				if (m.getActiveAction() != null && m.getActiveAction() instanceof CogoCircles)
					c = (CogoCircles)m.getActiveAction();
				else
				{
					c = new CogoCircles(m, _activity, null);
					m.setActiveAction(c);
				}

				c.clearCoordinates();
					
				if (cp1 != null) c.addCoordinate(cp1);
				if (cp2 != null) c.addCoordinate(cp2);
				
				c.setRadius1(settings._offset_distance1);
				c.setRadius2(settings._offset_distance2);

				if (cr != null)
				{
					c.addCoordinate(cr);
				}
			}
		}
		else
		if (settings._offset_type == 2)//along line
		{
			if (cp1 != null || cp2 != null)
			{
				CogoTraverse	c;
				
				if (m.getActiveAction() != null && m.getActiveAction() instanceof CogoTraverse)
					c = (CogoTraverse)m.getActiveAction();
				else
				{
					c = new CogoTraverse(m, _activity, null);
					m.setActiveAction(c);
				}

				c.clearCoordinates();
					
				if (cp1 != null) c.addCoordinate(cp1);
				if (cp2 != null) c.addCoordinate(cp2);
				if (cr != null)
				{
					c.setTarverseCoord(cr);
				}
			}
		}
		else
		if (settings._offset_type == 5)//perpendicular
		{
			if (cp1 != null || cp2 != null)
			{
				CogoTraverse	c;
				
				if (m.getActiveAction() != null && m.getActiveAction() instanceof CogoTraverse)
					c = (CogoTraverse)m.getActiveAction();
				else
				{
					c = new CogoTraverse(m, _activity, null);
					m.setActiveAction(c);
				}

				c.clearCoordinates();
					
				if (cp1 != null) c.addCoordinate(cp1);
				if (cp2 != null) c.addCoordinate(cp2);
				if (cr != null)
				{
					c.setTarverseCoord(cr);
				}
			}
		}
		
        // The map drawing view is made visible and redrawn so the new construction appears.
        View view = _activity.findViewById(R.id.drawView);
        
        if (view != null)
        {
        	view.invalidate();
        	view.setVisibility(View.VISIBLE);
        }

	}
	
	/**
	 * Offset values file in the settings folder, shared by all offset kinds through its groups.
	 */
	public File getOffsetValuesFile()
	{
		return new File(FileFunctions.getSettingsFolder(), "OffsetValues.ini");
	}
	
	/**
	 * Both titles are reset to null first, so a non-offset button leaves no ini group to read or
	 * write.
	 */
	public void	setD1D2Title()
	{
    	SurveySettings settings = SurveySettings.getInstance();
		
    	SurveyButton	surveyButton = settings._surveyButton;
    	
    	_d1Title = _d2Title = null;
    	
		if (surveyButton == SurveySettings.SurveyButton.OFFSET_OFF_LINE)
		{
    		_d1Title = "OffLine_Along";
    		_d2Title = "OffLine_Offset";
		}
		else
		if (surveyButton == SurveySettings.SurveyButton.OFFSET_ALONG_LINE)
		{
    		_d1Title = "AlongLine_Distance";
    		_d2Title = null;
		}
		else
		if (surveyButton == SurveySettings.SurveyButton.OFFSET_INTERSECTION)
		{
    		_d1Title = "Intersection_Distance1";
    		_d2Title = "Intersection_Distance2";
		}
		else
		if (surveyButton == SurveySettings.SurveyButton.OFFSET_TRAVERSE)
		{
    		_d1Title = "Traverse_Distance";
    		_d2Title = "Traverse_Angle";
		}
		else
		if (surveyButton == SurveySettings.SurveyButton.OFFSET_PERPENDICULAR)
		{
    		_d1Title = "Perpendicular_Distance";
    		_d2Title = null;
		}
	}

	/**
	 * Writes a receiver event with the current event name, generating EVENTnn only when no name is
	 * set, and reports success or failure with a toast.
	 */
	public boolean eventSurvey()
    {
		if (_event_name == null || _event_name.length() == 0)
		{
			_event_name = String.format("EVENT%02d", _event_index++);
		}
    	
    	if (ReceiverModel.getInstance().writeEventEvents(_event_name))
    	{
    		showToast(String.format(__("Event %s is written ok"), _event_name));

    		return true;
    	}
    	else
    	{
    		showToast(__("Can't write event!"));

    		return false;
    	}
    }
 
	/**
	 * Returns the text in the field, or the stored description when the layout has no such field.
	 * The adapter is rebuilt when settings report the text as newly added to the description list.
	 */
	public String checkAndAddDescription()
	{
		SurveySettings settings = SurveySettings.getInstance();
		
    	AutoCompleteTextView pointdescription = (AutoCompleteTextView)findViewById(R.id.editSiteDescription);
    	
    	if (pointdescription == null)
    		return settings._pointDescription;
    	
    	String description = pointdescription.getText().toString();
    	
    	if (settings.checkAndAddDescription(description))
    		pointdescription.setAdapter(_descriptionAdapter = new ArrayAdapter<String>(_activity,
    	            android.R.layout.select_dialog_item, settings.getDescriptions()));
		
    	return description;
	}
    
	/**
	 * Same as checkAndAddDescription for codes. The return value is the typed text, and
	 * settings._pointCode is not assigned here.
	 */
	public String checkAndAddCode()
	{
		SurveySettings settings = SurveySettings.getInstance();
		
    	AutoCompleteTextView pointcode = (AutoCompleteTextView)findViewById(R.id.editSiteCode);
    	
    	if (pointcode == null)
    		return settings._pointCode;
    	
    	String code = pointcode.getText().toString();
    	
    	if (settings.checkAndAddCode(code))
    		pointcode.setAdapter(_codeAdapter = new ArrayAdapter<String>(_activity,
    	            android.R.layout.select_dialog_item, settings.getCodes()));

    	return code;
	}

	/**
	 * Only LENGTH readings are used. They are formatted with the height units and sent to the
	 * handler as message 10. A reading that arrives while the handler is null is dropped but still
	 * reported as handled.
	 */
	@Override
	public boolean arrivedNewData(
			com.eldenia.utils.communication.RangefinderListener.DATATYPE type,
			float d) 
	{
		if (type != RangefinderListener.DATATYPE.LENGTH) return false;
			
		String s = ConvertAndFormat.getInstance().heightToStringWithUnits(d);

        if (_rangefinderHandler != null)
        {
	        Message message = Message.obtain(_rangefinderHandler, 10, (Object)s);
	
	    	message.sendToTarget();
        }

        return true;
	}
	
	// ============ Functions from MapItemClickListener ===================
	@Override
	public void onMapItemWindowClick(final MapItem point) {
		// Trajectories get no menu. Other items offer view/edit, stake, route, delete and close.
		// Stake makes the item the point stakeout target in CWS, with a data source by its class.
		// Route opens a maps directions link to its WGS84 position. Close does nothing.
		if (point instanceof TrajectoryMapItem) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        
        builder.setTitle(String.format(__("What to do with point %1$s?"), point.getName()));
        
        SurveySettings.getInstance().isStakeout();
        String items[] = new String[] {__("View/Edit"), __("Stake"), __("Create Route"), __("Delete"), __("Close")};
        
        builder.setItems(
        		items, 
            new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int id) 
                {
                	SurveySettings settings = SurveySettings.getInstance();
                	
                	if (id == 0 && (point instanceof ListItem))
                	{
               			PointsFragment.editPoint(_activity, (ListItem)point);
                	}
                	else
                	if (id == 1 && (point instanceof PointMapItem))
			         {
			        	 PointMapItem   pov = (PointMapItem)point;
			
			        	 		settings.setPointStakeoutMode();
			        	 
			                	SelectedPoint sp = new SelectedPoint();

										sp.name = pov.getName();
										Coordinate	coord = pov.getCoordinateClone();
										
					                    ConvertAndFormat.getInstance().toCWS(coord);
					                    sp.cooordinate = coord;

					                    if (point instanceof DesignPoint)
					                    	sp.dataSource = new SelectPointDataSource(__("Design Points"), DataSourceType.DESIGN);
					                    else if (point instanceof SurveyPoint)
					                    		sp.dataSource = new SelectPointDataSource(__("Surveyed Points"), DataSourceType.SURVEY);
					                    else if (point instanceof TSPoint)
		                                		sp.dataSource = new SelectPointDataSource(__("TS Points"), DataSourceType.TS);
					                    else if (point instanceof RTKBase)
		                                		sp.dataSource = new SelectPointDataSource(__("RTKBase Points"), DataSourceType.RTKBASE);

			                	settings.setTarget(sp);

	                                // Switching the button to STAKEOUT_POINT and notifying the
	                                // host, if it implements SetTargetInterface, moves the screen
	                                // to stakeout of the chosen point.
	                                settings._surveyButton = SurveySettings.SurveyButton.STAKEOUT_POINT;
	                                
			                	if (_activity instanceof SetTargetInterface)
			                		((SetTargetInterface)_activity).setTargetFromMap(sp);
                    }
                    else
                    if (id == 2)
                    {
			        	 PointMapItem   pov = (PointMapItem)point;
   		
	                     Coordinate	coord = pov.getCoordinateClone();
		                    
	                     ConvertAndFormat.getInstance().toWGS84(coord);
	                     
                         Intent inte = new Intent(android.content.Intent.ACTION_VIEW, 
        				 Uri.parse("http://maps.google.com/maps?daddr=" +
        						 		String.valueOf(coord.lat()) + "," + 
        						 		String.valueOf(coord.lon())));
        				 startActivity(inte);                    	
                    }                    
			        else if (id == 3) //delete
			        {
		                deleteMapItem(point);
			        }
                }
            });
        
       	AlertDialog alert = builder.create();
       	
       	alert.show();		
	}

	//=============
	@Override
	public View getActionButton()
	{
	    // The floating action button is preferred when the layout has one; otherwise the plain
	    // action button is returned.
	    View b_FAB = findViewById(R.id.buttonActionFab);
	    
	    if (b_FAB != null)
	    	return b_FAB;
	    else
	        return findViewById(R.id.buttonAction);
	}

	/**
	 * The floating event button is preferred, with the plain one as fallback, as for the action
	 * button.
	 */
	public View getEventButton()
	{
	    View b_FAB = findViewById(R.id.buttonEventFab);
	    
	    if (b_FAB != null)
	    	return b_FAB;
	    else
	        return findViewById(R.id.buttonEvent);
	}
	
	public
	void	switchToPointMap()
	{
		// Opens the surveyed points map with the shared catalogs as target for additions, marked
		// as a sub-screen so the next resume skips the receiver sync.
		if (_activity != null)
		{
			BaseSurveyStakeoutFromActivity._isSwitchingIntoSubView = true;
			
            SurveyPointsActivity.setAddToCatalog(Catalogs.getInstance());
            
            Intent intent = new Intent(_activity, SurveyPointsFromSurveyActivity.class);

            intent.putExtra("FromSurvey", true);
            intent.putExtra("ViewMap", true);
            
            startActivity(intent);
		}
	}
	
	/**
	 * On API 21 and later a floating button is tinted with the selection colour while
	 * lift-and-tilt is active and with the primary colour otherwise, using fixed colour literals
	 * only when there are no resources. Older floating buttons stay unchanged; a plain button gets
	 * an accent or primary drawable.
	 */
	public void setActionButtonBkColorDependsOnLiftTilt()
	{
		SurveyModel model = SurveyModel.getInstance();
		
		boolean	is_turn_on = model.isLiftAndTiltActivated();
	      
		View actionButton = getActionButton();

		if (actionButton instanceof FloatingActionButton)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				try
				{
					ColorStateList	color = ColorStateList.valueOf(getResources() != null ?
						(is_turn_on ? getResources().getColor(R.color.selection_background_color_light) : getResources().getColor(R.color.primaryColorLight)) :
							is_turn_on ? 0xffff0000 : 0xff00ff00);
					
					actionButton.setBackgroundTintList(
						color
					);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
			actionButton.setBackgroundResource(is_turn_on ? R.drawable.accent : R.drawable.primary);
	}
	
	/**
	 * A remote store starts a REMOTE_TS survey whose result is stored as a normal survey point.
	 */
	@Override
	public void storeRemote()
	{
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("SurveyingRTK.storeRemote");
		
		checkAndStartSurvey(SurveySettings.SurveyType.REMOTE_TS, SurveySettings.StoreSurvveyResult.SURVEY);
	}

    /**
     * Before API 23 the permission is granted at install time, so this returns true. From 23 on, a
     * denied permission triggers a request with code 358 and returns false.
     */
    public final boolean requestRecordAudioPermission()
    {
        if (Build.VERSION.SDK_INT>=23)
        {
            String[] permissions={"android.permission.RECORD_AUDIO"};
            if (_activity.checkCallingOrSelfPermission(permissions[0])==PackageManager.PERMISSION_DENIED)
            {
            	_activity.requestPermissions(permissions, 358);
                return false;
            }
        }
        
        return true;
    }

    /**
     * Creates the recognizer and its listener only once per screen life, then starts a listening
     * session.
     */
    public void startSpeechRecognitation(Activity topActivity)
    {
    	if (_speech == null)
    	{
    		_speech = SpeechRecognizer.createSpeechRecognizer(topActivity);
    		
        	if (_speechListener == null)
        		_speechListener = new JMTSpeechRecognitationListener();

        	_speech.setRecognitionListener(_speechListener);
    	}

    	restartSR(topActivity);
    }
    
    /**
     * Each session listens for one free-form utterance in the device language with one result. The
     * listener restarts it after results or a no-match error while voice commands stay on, and
     * clearing the trigger flag lets the new utterance act again.
     */
    public final void restartSR(Activity topActivity)
    {
    	if (_speech != null)
    	{
	     	Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	     	
	     	String lang_name = Locale.getDefault().getLanguage();
	     	
	        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, lang_name);  
	        i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, topActivity.getPackageName());
	        
	        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	        i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
	        
	        _speech.startListening(i);
	        
	        _isVoiceActionStarted = false;
    	}
    }
    
    /**
     * Nothing matches once a command has already triggered in this session, or for empty text.
     * While surveying, an exact stop word or text containing a stop stem stops the survey; while
     * stopped, an exact start word or a start stem starts it. Matching is case-sensitive, so
     * "Stop" or "stop now" are not exact matches. Other survey states match nothing.
     */
    public boolean processVoiceCommand(String str)
    {
    	if (_isVoiceActionStarted) return true;
    	
    	if (str == null || str.trim().length() == 0)
    		return false;
    	
		SurveyModel model = SurveyModel.getInstance();
    	
   		if (model.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED)
    	{
   			// whole words
   			String	statusWords[] = {
   					"stop",
   					"finish",
   					"стоп", 
   			};
   			
   			// word parts
   			String	statusWordParts[] = {
   					"останов", 
   					"конч",
   			};
   			
   			boolean	isFounded = false;
   			
   			for (String s : statusWords)
   			{
   				if (str.equals(s))
   				{
   					isFounded = true;
   					break;
   				}
   			}
   			
   			for (String s : statusWordParts)
   			{
   				if (str.indexOf(s) != -1)
   				{
   					isFounded = true;
   					break;
   				}
   			}
   			
   			if (isFounded)
    		{
    			_isVoiceActionStarted = true;
    			
    			startStopPointSurvey();
    		}
    	}
    	else
    	if (model.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STOPPED)
    	{
   			// whole words
    		String	statusWords[] = {
   					"start",
   					"do",
   			};
    		
   			// word parts
   			String	statusWordParts[] = {
   					"съемк",
					"сним",
					"запуск",
					"нач"
   			};
   			
   			boolean	isFounded = false;
   			
   			for (String s : statusWords)
   			{
   				if (str.equals(s))
   				{
   					isFounded = true;
   					break;
   				}
   			}
   			
   			for (String s : statusWordParts)
   			{
   				if (str.indexOf(s) != -1)
   				{
   					isFounded = true;
   					break;
   				}
   			}

    		if (isFounded)
    		{
    			_isVoiceActionStarted = true;
    			
    			startStopPointSurvey();
    		}

    	}
    	
    	return _isVoiceActionStarted;
    }
    
    /**
     * Receives recognizer callbacks. Only onBeginningOfSpeech, onError and onResults act; the
     * other callbacks just log or do nothing.
     */
    public class JMTSpeechRecognitationListener implements RecognitionListener
    {
        /**
         * Joined text of the last handled result. onBeginningOfSpeech clears it, so the same words
         * spoken in a new utterance are handled again.
         */
        public String _prevStr;
        
    	@Override
    	public void onReadyForSpeech(Bundle params)
    	{
    		android.util.Log.d("SPEECH", "onReadyForSpeech ");         
     	}
    	
    	@Override
    	public void onBeginningOfSpeech()
    	{
    		android.util.Log.d("SPEECH", "onBeginningOfSpeech ");
    		_prevStr = "";
    	}
    	
    	@Override
    	public void onRmsChanged(float rmsdB)
    	{
    		android.util.Log.d("SPEECH", "onRmsChanged ");         
    	}
    	
    	@Override
    	public void onBufferReceived(byte[] buffer)
    	{
    		android.util.Log.d("SPEECH", "onBufferReceived ");                    
    	}
    	
    	@Override
    	public void onEndOfSpeech()
    	{
    		android.util.Log.d("SPEECH", "onEndOfSpeech ");                 
     	}
    	
    	@Override
    	public void onError(int error)
    	{
    		android.util.Log.d("SPEECH", "onError " + error);
    		
    		// Only a no-match error restarts listening, while voice commands are on. Other errors
    		// are just logged, and nothing here restarts listening.
    		if (error == SpeechRecognizer.ERROR_NO_MATCH)
    		{
    			SurveySettings settings = SurveySettings.getInstance();
    		    
    			if (settings.isUseVoiceCommands()) restartSR(_activity);
    		}
    		else
            	android.util.Log.d("SPEECH", "onError " + error);	                      
    	}
    	
    	@Override
    	public void onResults(Bundle results)
    	{
       		// All candidates are joined with spaces, e.g. "start" and "stat" give "start stat". If
       		// that differs from the last handled text, each candidate is tried in order until one
       		// triggers a command.
       		String str = new String();
            android.util.Log.d("SPEECH", "onResults " + results);                         
    		ArrayList data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    		
    		for (int i = 0; i < data.size(); i++)
    		{
    			if (str.length() > 0) str += " ";
    			str += data.get(i);
    		}
    		
    		if (_prevStr == null || !str.equals(_prevStr))
    		{
    			_prevStr = str;
    			
    			for (int i = 0; i < data.size(); i++)
    			{
    				str += data.get(i);
    				
    				if (processVoiceCommand(data.get(i).toString())) break;
    			}
    		}
    		
    		SurveySettings settings = SurveySettings.getInstance();
    		
    		// Listening restarts after every result while voice commands are on, so one command
    		// can follow another without touching the screen.
    		if (settings.isUseVoiceCommands()) restartSR(_activity);
      	}
    	
    	@Override
    	public void onPartialResults(Bundle partialResults)
    	{         
    	}
    	
    	@Override
    	public void onEvent(int eventType, Bundle params)
    	{         
    	}
    	
    }
}
