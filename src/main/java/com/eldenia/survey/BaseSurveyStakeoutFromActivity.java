/*
 * Shared base for survey and stakeout screens hosted inside a JavadActivity: it wires the info and
 * antenna buttons, formats the current survey settings into their texts, and builds a strip of
 * DrawWhiteBox tiles that a one-second timer redraws. Tapping a multi-engine tile swaps the strip
 * for a large DrawV6 view that a 500 ms timer refreshes until the next touch on the map. State
 * lives mostly in the SurveySettings, SurveyModel and ReceiverModel singletons, which every method
 * reads and writes in place. Subclasses supply the survey button action, the reaction to a survey
 * type change and the info text refresh. elapsedTimeFunction is the periodic hook that moves the
 * map position, updates progress and raises rover-moved dialogs. onCreate wires the buttons,
 * onResume enables receiver messages and the map click listener, and setAdditionalInfoViews builds
 * the tiles.
 */
package com.eldenia.survey;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverModel.SurveyingDevice;
import com.eldenia.communication.TSModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.compass.DrawCompass2;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jmate.gui.JMateSurveyActivity;
import com.eldenia.levels.DrawLevels;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.photoaudio.audio.AudioRecordingActivity;
import com.eldenia.photoaudio.photo.TakePhoto;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.gui.CodeValuesActivity;
import com.eldenia.survey.SurveyModel.ESurveyMode;
import com.eldenia.survey.SurveySettings.SurveyButton;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.FloatingActionButtonWithPercent;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.MapItem;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract base holding the activity reference and drawing views; it implements V6OnOffListener so
 * a multi-engine on/off switch redraws every tile.
 */
public
abstract class BaseSurveyStakeoutFromActivity extends FromActivity
							implements MapItemClickListener, V6OnOffListener
{
	/**
	 * Static, so it is shared by all instances: set to true before the antenna, photo, code and
	 * total station settings screens open, and to false before the GNSS survey settings open.
	 */
	public static boolean _isSwitchingIntoSubView = false;
	/**
	 * Receiver id whose antenna mismatch warning was dismissed with Ignore;
	 * checkAntennaAndReceiverMatch compares it with getReceiverId and stays silent on a match, for
	 * as long as the process lives.
	 */
	public static String _ignoreAntennaForReceiverId = null;
	/**
	 * Receiver id for which the user chose to remain in delay mode; checkDelayMode skips its
	 * dialog while this matches the connected receiver.
	 */
	public static String _ignoreDelayModeForReceiverId = null;
	
	/**
	 * Heading source for the compass; in updateCompassAndLevels only MAGNETIC switches to the
	 * magnetic heading, and GRID and ANDROID both show the true heading.
	 */
	public enum AzimuthMode { GRID, MAGNETIC, ANDROID };
	public AzimuthMode _azimuth_mode = AzimuthMode.GRID;
	
	/**
	 * Selects the offsets menu that also lists stakeout items, and anchors that popup at the
	 * action button instead of the menu button.
	 */
	public boolean _isWithStakeout = true;

	/**
	 * Created once by setAdditionalInfoViews and rescheduled every 1000 ms; its task runs on a
	 * timer thread, so redraws go through the handler.
	 */
	public Timer _updateWhiteBoxTimer;
	/**
	 * Bound to the thread that first calls setAdditionalInfoViews, so the tile redraws posted to
	 * it run on that thread rather than on the timer thread.
	 */
	public Handler _updateWhiteBoxTimeHandler;
	/**
	 * Rebuilt on each setAdditionalInfoViews call; the timer task reads this field on every tick,
	 * so it always iterates the current array.
	 */
	public DrawWhiteBox[] _whiteboxes;
	public JavadActivity _activity;
	public DrawCompass2 _drawCompass;
	public DrawLevels _drawLevels;
	public DrawV6 _drawV6;
	public DrawV6 _drawV6Large;
	/**
	 * Backoff in milliseconds for the large multi-engine view: an update slower than 500 ms adds
	 * its overrun here, and later ticks burn it off 500 ms at a time before updating again.
	 */
	public int _timeV6Large;
	public Timer _timerV6Large;
	public Handler _timerHandlerV6Large;		

	/**
	 * Horizontal scroll offset that setAdditionalInfoViews reapplies to the tile strip; static, so
	 * it carries over to a newly built screen.
	 */
	public static int _lastAdditionalViewPosition = 0;
	
	/**
	 * Shows or hides the offset input controls; updateActionButton calls it last with true only
	 * for the offset survey types.
	 */
	public abstract void viewOffsetSurveyControls(boolean isVisible);
	/**
	 * Hook called after an offset survey type is chosen, once the new type is already in
	 * SurveySettings; empty here.
	 */
	public void updateOffsetControls() {
	}
	/**
	 * Action for the survey button itself; the F4 key calls it directly instead of clicking the
	 * action button.
	 */
	public abstract void surveyButtonPressed();
	/**
	 * Receives the new and previous survey types after the offsets menu changes the type, unless
	 * the host activity handles the change itself.
	 */
	public abstract void surveyTypeChanged(SurveyButton newSurveyButton, SurveyButton oldSurveyButton);
	
	
	/**
	 * The activity is kept for intents, dialogs, window metrics and fragment lookup; most methods
	 * assume it is not null.
	 */
	public BaseSurveyStakeoutFromActivity(JavadActivity activity) {
		super(activity);
		
		_activity = activity;
	}


	
	/**
	 * Both buttons are optional in the layout, so each is wired only when present. A tap opens the
	 * settings screen and a long press opens a quick popup; the long-press listeners return true
	 * so the tap action does not also fire on release.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		final Button surveyInfoButton = (Button)findViewById(R.id.buttonSurveyInfo);
		if(surveyInfoButton!=null) {
			surveyInfoButton.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							showSurveySettings();
						}
					}
			);
			surveyInfoButton.setOnLongClickListener(
					new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							showInfoMenu();
							return true;
						}
					}
			);
		}
		
		final Button antennaButton = (Button)findViewById(R.id.buttonAntenna);
		if(antennaButton!=null) {
			antennaButton.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							showAntennaSettings();
						}
					}
			);
			antennaButton.setOnLongClickListener(
					new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							showAntennaMenu();
							return true;
						}
					}
			);
		}
	}
	

	/**
	 * For a GNSS receiver or a JMATE setup, the three stakeout types switch the receiver to its
	 * stakeout message set; every other type gets the status-bar set with the 5 Hz and fast-survey
	 * flags. Both calls pass the VRS coordinate system flag.
	 */
	public void onResume() {
		
		SurveySettings surveySetting = SurveySettings.getInstance();
		if(ReceiverModel.getSurveyingDevice()==SurveyingDevice.GNSS_RECEIVER || ReceiverModel.isJMATE()) {
			boolean isStakeout = surveySetting._surveyButton==SurveySettings.SurveyButton.STAKEOUT_POINT || 
					surveySetting._surveyButton==SurveySettings.SurveyButton.STAKEOUT_LINE ||
					surveySetting._surveyButton==SurveySettings.SurveyButton.STAKEOUT_SURFACE;
			if(isStakeout)
				ReceiverModel.getInstance().enableMessagesForStakeout(surveySetting._isUseCSFromVRS);
			else
				ReceiverModel.getInstance().enableMessagesForStatusBar(surveySetting._isUseCSFromVRS, surveySetting._is5HzMode, surveySetting._isFastSurvey);
		}
		
		// A total station needs its station read again on every resume; this may open the station
		// dialog when none is set.
		if(ReceiverModel.getSurveyingDevice()==SurveyingDevice.TS) {
			readAndUpdateTSPositionAndDirection();
		}
		// Registers this object as the map's item click listener each time the screen resumes.
		MapLocationServices map = getMapLocationServices();
		if(map!=null) {
			map.setMapItemClickListener(this);
		}
			
	}

	/**
	 * Rebuilds the tile strip from the saved view indexes. Tile width is the screen width divided
	 * by tiles per screen; height starts at width/23 and is clamped. For example, on a 1080 px
	 * screen with 6 tiles the width is 180 and 1080/23 = 46 is below 120, so the height becomes
	 * 120, or 75 on a middle-size screen; 120 does not exceed 180, so it stays.
	 */
	public void setAdditionalInfoViews() {
		TableLayout ll = (TableLayout)findViewById(R.id.tableLayoutAdditionalViews);
		if(ll==null)
			return;
		ll.setVisibility( SurveySettings.getInstance()._showAditionalView ? View.VISIBLE : View.GONE);
		
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = _activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);

		SurveySettings surveySettings = SurveySettings.getInstance();
		// A count below 2 is replaced by 6 and written back into the settings, which also keeps
		// the division below away from zero.
		if(surveySettings._additionalIndexesOnScreen<2)
			surveySettings._additionalIndexesOnScreen = 6;
		int width = metrics.widthPixels / surveySettings._additionalIndexesOnScreen;
		int height = metrics.widthPixels/23;
		if(height<120) {
			if(isMiddleScreen()) {
					height = 75;
			}
			else
				height = 120;
		}
		// A tile is never taller than it is wide, but the final floor of 75 px wins when the width
		// is under 75.
		if(width<height)
			height = width;		
		if(height<75)
			height = 75;
		
		TableRow ordinatRow = (TableRow)findViewById(R.id.tableRowAdditionalViews);
		if(ordinatRow==null)
			return;
		// Clears the previous tiles so repeated calls do not stack duplicates in the row.
		ordinatRow.removeAllViews();
		_whiteboxes = new DrawWhiteBox[surveySettings.getAdditionalViewIndexes().size()];
		for(int i=0;i<surveySettings.getAdditionalViewIndexes().size();i++) {
			DrawWhiteBox wb = new DrawWhiteBox(_activity, width, height, surveySettings.getAdditionalViewIndexes().get(i));
			// The tag records the tile's position in the strip.
			wb.setTag(Integer.valueOf(i));
			ordinatRow.addView(wb);
			wb.setShowNameMode(false);
			wb.setShowTitleInCorner(true);
			wb.setOnLongClickListener(
					new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							// The pressed tile is handed to the selection screen through a static
							// field, and the choice comes back under WHITE_BOX_SELECT_CODE.
							// Returning false leaves the long press unconsumed, so the framework
							// may still deliver a click on release.
							SelectWhiteBoxActivity._selectedItem = (DrawWhiteBox)v;
							
							Intent intent = new Intent(_activity,
									SelectWhiteBoxActivity.class);
							startActivityForResult(intent, DrawWhiteBox.WHITE_BOX_SELECT_CODE);
							return false;
						}
					}
			);
			// Only multi-engine tiles get a tap action, and it opens the large view.
			if(wb._what==DrawWhiteBox.What.V6_ENGINES) {				
				wb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						showV6Large(view);
												
					}
				});
			}
			_whiteboxes[i] = wb;
		}
		// Created only once, so the handler stays bound to the thread of the first call.
		if(_updateWhiteBoxTimeHandler==null) {			
			_updateWhiteBoxTimeHandler = new Handler();
		}
		
		// The timer is also created only once; later calls reuse it and just replace the tile
		// array it walks.
		if(_updateWhiteBoxTimer==null)  {
			TimerTask updateTimerTask = new TimerTask() {
				@Override
		        public void run() {
		            if(_updateWhiteBoxTimeHandler!=null) {
		                 _updateWhiteBoxTimeHandler.post(new Runnable() { 
		                          public void run() {   
		                      		
		                            	// Only tiles that report needUpdateByTimer are redrawn;
		                            	// null slots are skipped.
		                            	for(DrawWhiteBox wb : _whiteboxes) {
		                            		if(wb==null)
		                            			continue;
		                            		if(!wb.needUpdateByTimer())
		                            			continue;
		                            		wb.invalidate();
		                            	}
		                          }
		                });
		            }
				}
			};
			_updateWhiteBoxTimer = new Timer();
			_updateWhiteBoxTimer.schedule(updateTimerTask, 0, 1000);
		}
		
		HorizontalScrollView scrollTouchView = (HorizontalScrollView)findViewById(R.id.scrollAdditionalViews);
		// scrollBy is relative, so the saved offset is added to whatever position the view already
		// has.
		if(scrollTouchView!=null)
			scrollTouchView.scrollBy(_lastAdditionalViewPosition, 0);
		
	}

	/**
	 * For a GNSS receiver this opens the rover antenna screen (BaseAntenna false) under request
	 * code 11. The receiver model selects a default antenna id and vertical offset, and models
	 * without a match send neither extra. A total station instead opens its own screen with the
	 * instrument height, prism, target height and height constant, under the same request code.
	 */
	public void showAntennaSettings() {
		_isSwitchingIntoSubView = true;
		if(ReceiverModel.getSurveyingDevice()!= SurveyingDevice.TS) {
			Intent intent = new Intent(_activity, AntennaActivityRTK.class);
			intent.putExtra("BaseAntenna", false);
			ReceiverModel receiverModel = ReceiverModel.getInstance();
			String antennaID = null;
			double verticalOffset = 0.0;
			if(receiverModel.isTriumph1()) {
				antennaID = "JAV_TRIUMPH-1   NONE";
				verticalOffset = 0.182;
			}
			else if(receiverModel.isTriumph2()) {
				antennaID = "JAVTRIUMPH_2A   NONE";
				verticalOffset = 0.025;
			}
			else if(receiverModel.isTriumph3()) {
				antennaID = "JAVTRIUMPH_3A   NONE";
				verticalOffset = 0.0254;
			}
			else if(receiverModel.isGisMore())
				antennaID = "JAVGISMORE      NONE";
			else if(receiverModel.isSigma() || receiverModel.isOmega() )
				antennaID = "JAVGRANT_G3     NONE";
			if(antennaID!=null) {
				intent.putExtra("AntennaID", antennaID);
				intent.putExtra("AntennaVerticalOffset", verticalOffset);
			}
			// Only the isTriumph1 and isTriumph3 receivers report an antenna input; the others get
			// an empty string, so the extra is left out.
			String antennaInput = null;
			if(receiverModel.isTriumph1() || receiverModel.isTriumph3())
				antennaInput = receiverModel.getAntennaInput();
			else
				antennaInput = "";
			if(antennaInput!=null && antennaInput.length()>0)
				intent.putExtra("AntennaInputType", antennaInput);
			startActivityForResult(intent, 11);
		}
		else {
			SurveySettings surveySettings = SurveySettings.getInstance();
			Intent intent = new Intent(_activity, TSAntennaActivity.class);
			intent.putExtra("HI", surveySettings._ts_hi);
			intent.putExtra("Prism", surveySettings._ts_prism);
			intent.putExtra("HR", surveySettings._ts_hr);
			intent.putExtra("HRConst", surveySettings._ts_hr_const);
			startActivityForResult(intent, 11);
		}
	}
	
	/**
	 * Offers up to five recently used antennas. A title is split at its first space: the part
	 * before it is the antenna id looked up in AntennaDB, and the rest is parsed together with
	 * those parameters. For example, "ABC 1.500" gives id "ABC" and text "1.500". A title with no
	 * space, or one that starts with a space, gives id "" and the whole title is parsed.
	 */
	public void showAntennaMenu() {
		final Button antennaButton = (Button)findViewById(R.id.buttonAntenna);
		if(antennaButton==null)
			return;
		
		PopupMenu popup = new PopupMenu(_activity, antennaButton);
	    SurveySettings surveySettings = SurveySettings.getInstance();
	    String[] antennas = surveySettings.getLastAntennas();
		if(antennas!=null && antennas.length>0) {
			popup.getMenu().add(0, 1, 1, antennas[0]);
		}
		if(antennas!=null && antennas.length>1) {
			popup.getMenu().add(0, 2, 2, antennas[1]);
		}
		if(antennas!=null && antennas.length>2) {
			popup.getMenu().add(0, 3, 3, antennas[2]);
		}
		if(antennas!=null && antennas.length>3) {
			popup.getMenu().add(0, 4, 3, antennas[3]);
		}
		if(antennas!=null && antennas.length>4) {
			popup.getMenu().add(0, 4, 3, antennas[4]);
		}
	    
	    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
            	String s = item.getTitle().toString();
            	String antennaID = s.indexOf(' ')>0 ? s.substring(0, s.indexOf(' ')) : "";
        		String antennaAndHeight = s.indexOf(' ')>0 ? s.substring(s.indexOf(' ')+1) : s;
        		AntennaParameters antennaParameters = AntennaDB.getInstance().getParametersForAntenna(antennaID);
        		AntennaData antenna = ConvertAndFormat.getInstance().stringToAntenna(antennaAndHeight, antennaParameters);
        		// An unparsable title changes nothing, but returning true still closes the menu.
        		if(antenna==null)
        			return true;
        		// Stores the choice as the rover antenna (false) with slant or vertical height
        		// type, then refreshes the button text and reruns the receiver match check.
        		SurveySettings.getInstance().setAntenna(false, antenna.antennaID, antenna.antennaHeight,
        						antenna.isSlant ? SurveySettings.AntennaHeightType.SLANT : SurveySettings.AntennaHeightType.VERTICAL, 
        						antenna.antennaVerticalOffset, true);
        						
            	updateSurveyingInformation();
            	checkAntennaAndReceiverMatch();
            	return true;
			}
        });
	    popup.show();
	}
	
	/**
	 * Lists the saved survey styles with item id and order equal to their index. Picking one loads
	 * that style's settings, adapts them to the connected receiver and copies them into the live
	 * settings, then refreshes the texts and the antenna check.
	 */
	public void showInfoMenu() {
		final Button surveyStyleButton = (Button)findViewById(R.id.buttonSurveyInfo);
		if(surveyStyleButton==null)
			return;
		
		PopupMenu popup = new PopupMenu(_activity, surveyStyleButton);
	    int i = 0;
	    String[]  surveyStyles = SurveySettings.enumerateSurveyStyles();
	    for( i=0;i<surveyStyles.length;i++ ) {
	    	popup.getMenu().add(0, i, i, surveyStyles[i]);
	    }
	    
	    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
            	String s = item.getTitle().toString();
            	SurveySettings surveySettings = SurveySettings.getInstance();
            	SurveySettings settings = SurveySettings.getSurveySettingsForStyle(s);
            	// The compass and levels check runs before adapting, so the adaptation sees its
            	// result.
            	SurveyModel.getInstance().checkCompassAndLevels();
            	adaptSettingForCurrentReceiver(settings);
        		surveySettings.setSettingsFromSetting(settings, _activity);
            	updateSurveyingInformation();
            	checkAntennaAndReceiverMatch();
            	return true;
			}
        });
	    popup.show();
	    
	}


	
	/**
	 * Switches off features the hardware cannot serve: when neither the receiver nor the
	 * controller offers compass and levels, all level-based display, correction, rejection and
	 * lift-and-tilt modes are turned off. IMU use needs both receiver support and
	 * JMTBranches.hasIMU(); otherwise it is set to OFF.
	 */
	public void adaptSettingForCurrentReceiver(SurveySettings settings) {
		settings.getAntennaID(false);
		
    	ReceiverModel receiverModel = ReceiverModel.getInstance();
    	if(! settings.isCompassAndLevelsAvailableInReceiver() && !settings.isCompassAndLevelsAvailableInController()) {
        	settings.setShowCompassAndLevels(false);
        	settings._isDoPositionCorrectionByLevels = false;
        	settings._isRejectEpochsByLevels = false;
        	settings._isLiftAndTiltMode = false;
    	}
    	
    	boolean hasIMU = receiverModel.hasIMU() && JMTBranches.hasIMU();
    	if( !hasIMU )
    		settings._useIMU = SurveySettings.IMUMode.OFF;
	}

	/**
	 * Each clause in the condition below pairs a receiver family with the antennas accepted for
	 * it, where an external antenna from AntennaDB passes the families that allow one. The dialog
	 * appears unless the receiver is working and every clause holds. For example, a working
	 * isTriumph2 receiver with "JAVTRIUMPH_2A   NONE" passes, while any other non-external antenna
	 * on it raises the dialog unless that receiver id was ignored.
	 */
	public void checkAntennaAndReceiverMatch() {
		ReceiverModel receiverModel = ReceiverModel.getInstance();
		String antennaID = SurveySettings.getInstance().getAntennaID(false);
		AntennaParameters antennaParameters = AntennaDB.getInstance().getParametersForAntenna(antennaID);
				
		boolean isBicycleAntenna = "JAV_TRIUMPH-1   NONE".equals(antennaID);
		boolean isT2Antenna = "JAVTRIUMPH_2A   NONE".equals(antennaID);
		boolean isT3Antenna = "JAVTRIUMPH_3A   NONE".equals(antennaID);
		boolean isGismoreAntenna = "JAVGISMORE      NONE".equals(antennaID);
		// An antenna unknown to AntennaDB counts as not external.
		boolean isExternal = antennaParameters!=null ? !antennaParameters.isInternal : false;
		
		boolean shouldInformUser = !(receiverModel.isWorking() && 
				((!receiverModel.isTriumph1() && !receiverModel.isTriumph1M() || isBicycleAntenna || isExternal) &&
				(!receiverModel.isTriumph2() || isT2Antenna) &&
				(!receiverModel.isTriumph3() || isT3Antenna) &&
				(!receiverModel.isGisMore() || isGismoreAntenna) &&
				(!receiverModel.isAlpha() && !receiverModel.isAlpha2() && !receiverModel.isSigma() || isExternal)));
		
		if(shouldInformUser) {
			// Copied to a local first, because the static field can be reassigned by the dialog
			// callback.
			String ignoreAntennaForReceiverId = _ignoreAntennaForReceiverId;
			if(ignoreAntennaForReceiverId!=null && ignoreAntennaForReceiverId.equals(receiverModel.getReceiverId()))
				return;
			String message = String.format(__("Antenna %1$s doesnot match receiver %2$s!"), antennaID, receiverModel.getReceiverModel());
			message = message + "\n" + __("What to do?");			
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(_activity);
			alertDialog.setTitle(R.string.antenna_mismatch);
			alertDialog.setMessage(message);			
			
			// Select Antenna reopens the antenna screen, Cancel does nothing, and Ignore silences
			// the warning for this receiver id.
			alertDialog.setPositiveButton(R.string.select_antenna,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showAntennaSettings();
						}
					});

			alertDialog.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertDialog.setNeutralButton(R.string.ignore_antenna,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							_ignoreAntennaForReceiverId = ReceiverModel.getInstance().getReceiverId();
						}
					});

			// Setting Icon to Dialog
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

			// Showing Alert Message
			alertDialog.show();
		}
	}

	/**
	 * Warns only when the receiver is working, 5 Hz is requested and the receiver reports the
	 * "delay" computation mode. No dialog appears for an ignored receiver, or when the selected
	 * correction source has a correction period below 1.0.
	 */
	public void checkDelayMode(boolean is5HzMode) {
		ReceiverModel receiverModel = ReceiverModel.getInstance();
		if(!receiverModel.isWorking())
			return;
		final String rtkModeReceived = receiverModel.getRTKComputationMode();
		if(rtkModeReceived!=null && is5HzMode && rtkModeReceived.equals("delay")) {

			String ignoreDelayModeForReceiverId = _ignoreDelayModeForReceiverId;
			if(ignoreDelayModeForReceiverId!=null && ignoreDelayModeForReceiverId.equals(receiverModel.getReceiverId()))
				return;

			ServerSettings serverSettings = CorrectionSources.getInstance(true).getSelectedCorrectionSource();
			if(serverSettings!=null) {
				if(serverSettings._correction_period<1.0) {
					return;
				}
			}
			SurveySettings settings = SurveySettings.getInstance();
			String message = __("Extrap mode is required to work with 5Hz!");
			message = message + "\n" + __("What to do?");			
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(_activity);
			alertDialog.setTitle(R.string.rtk_computation_mode);
			alertDialog.setMessage(message);
			
			// Switches the receiver to "extrap" with an extrapolation time of 5.0; the success
			// toast needs both setter calls to return true, otherwise the error toast is shown.
			alertDialog.setPositiveButton(R.string.switch_to_extrap_5_sec,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ReceiverModel receiverModel = ReceiverModel.getInstance();
							boolean res = receiverModel.setRTKComputationMode("extrap");
							boolean resTime = receiverModel.setRTKExtrapTime(5.0);
							if(res && resTime) {
								if(_activity!=null)
									_activity.showToastLong(R.string.switched_to_extrap_5_sec);
							} else {
								if(_activity!=null)
									_activity.showToastLong(R.string.switched_to_extrap_5_sec_error);
							}
						}
					});

			alertDialog.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			// Remaining in delay stores the receiver id, so later calls return early for it.
			alertDialog.setNeutralButton(R.string.remain_in_delay,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							_ignoreDelayModeForReceiverId = ReceiverModel.getInstance().getReceiverId();
						}
					});

			// Setting Icon to Dialog
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

			// Showing Alert Message
			alertDialog.show();
		}
	}

	/**
	 * Builds two texts: the survey info for its button and the antenna description for the antenna
	 * button. For a total station outside JMATE, the info names the measurement type by index 0 to
	 * 2 and may add a remote-survey line. For GNSS, the first part is chosen in this priority:
	 * trajectory, lift-and-tilt, verify, IMU, then occupation time. A second line names the epoch
	 * filter followed by any thresholds.
	 */
	public void updateSurveyingInformation() {

		SurveySettings surveySettings = SurveySettings.getInstance();
		// Height and measurement type are brought up to date first, so the text below reflects
		// them.
		surveySettings.updateAntennaHeight(false);
		surveySettings.updateTSMeasurementType();
		ConvertAndFormat format = ConvertAndFormat.getInstance();
		String additionalInfo = "";
		String antennaInfo = "";
		boolean isTS = ReceiverModel.getSurveyingDevice()==SurveyingDevice.TS;
		if(isTS && !ReceiverModel.isJMATE()) {
			if(surveySettings.getTSSurveyMeasurementTypeIndex()==0)
				additionalInfo = additionalInfo + __("All Measurements");
			else if(surveySettings.getTSSurveyMeasurementTypeIndex()==1)
				additionalInfo = additionalInfo + __("Angles/Distance only");
			else if(surveySettings.getTSSurveyMeasurementTypeIndex()==2)
				additionalInfo = additionalInfo + __("Coords. only");
			if(surveySettings._ts_enable_remote_survey)
				additionalInfo = additionalInfo + "\n" + __("Remote survey enabled");
		}
		else {
			int modeIndex = surveySettings.getUseEpochPosition();
			SurveyButton nextButton = surveySettings._surveyButton;
			if(nextButton==SurveySettings.SurveyButton.TRAJECTORY || nextButton==SurveySettings.SurveyButton.FAST_TRAJECTORY) {
				// Trajectory length filters of 0.01 or less are treated as off and not shown.
				if(surveySettings._trajectoryLengthFilter>0.01) {
					additionalInfo = String.format(__("Traj.min %s"), format.heightToStringWithUnits(surveySettings._trajectoryLengthFilter));
				}
				if(surveySettings._trajectoryAsPoints)
					additionalInfo = additionalInfo + " " + __("Pnts");
				if(surveySettings._is5HzMode)
					additionalInfo = additionalInfo + " " + __("5Hz");
			} 
			else if(surveySettings._isLiftAndTiltMode) {
				additionalInfo = getString(R.string.string_lift_tilt_survey_title);
			} 
			else if(surveySettings._verifyMode) {
				// On a small screen in 5 Hz mode the shorter wording is used to save space.
				if(!isLargeScreen() && surveySettings._is5HzMode)
					additionalInfo = String.format(__("Col.%1$d of %2$d"),
							surveySettings._verifyNumberOfGroups,
							surveySettings._verifyNumberOfEpochsInGroup);
				else
					additionalInfo = String.format(__("Stay for %1$d groups of %2$d"),
												surveySettings._verifyNumberOfGroups,
												surveySettings._verifyNumberOfEpochsInGroup);
			}
			else if(surveySettings._useIMU != SurveySettings.IMUMode.OFF) {
				additionalInfo = additionalInfo + __(surveySettings._useIMU == SurveySettings.IMUMode.TILT ? "IMU MT" :"IMU FT") + " " + 
						__(surveySettings._imuAutoStop ? "Auto" :"Manual");
			} 
			else {
				// The saved position indexes the table of occupation times; a negative entry means
				// the user stops collection by hand.
				int occupationTime = SurveySettings.occupationTimesRTK()[surveySettings.getOccupationTimePositionRTK()];
				if(occupationTime>=0) {
					if(!isLargeScreen() && (surveySettings._is5HzMode || surveySettings._RTPKTime>0))
						additionalInfo = String.format(__("Col.%dep."), occupationTime);
					else
						additionalInfo = String.format(__("Collect %dep."), occupationTime);
				}
				else
					additionalInfo = String.format(__("Manual Stop"));
			}
			// Trajectory texts already carry the 5 Hz tag, so the 5 Hz and RTPK suffixes are added
			// only for the other types. For example, "Collect 5ep." with RTPK in COMPARE_FIXED
			// becomes "Collect 5ep.+RTPK", and with any other RTPK mode "Collect 5ep.|RTPK".
			if(nextButton!=SurveySettings.SurveyButton.TRAJECTORY && nextButton!=SurveySettings.SurveyButton.FAST_TRAJECTORY) {
				if(surveySettings._is5HzMode && surveySettings._useIMU != SurveySettings.IMUMode.OFF)
					additionalInfo = additionalInfo + " " + __("5Hz");				
				if(surveySettings._RTPKTime>0) {
					additionalInfo = additionalInfo + (surveySettings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED ? "+" : "|") + "RTPK";
				}
				
			}
			// Small screens in 5 Hz mode drop the "Use " prefix on the second line.
			if(!isLargeScreen() && surveySettings._is5HzMode)
				additionalInfo = additionalInfo + "\n";
			else
				additionalInfo = additionalInfo + "\n" + __("Use") + " ";
			// Index 0 means fixed epochs only, 1 means fix, float and DGPS, and any other value
			// means all epochs.
			additionalInfo = additionalInfo + __(modeIndex==0 ? "Fixed Only" : modeIndex==1 ? "Fix,Float,DGPS" : "All Epochs");
			// Each threshold of 0.001 or less counts as disabled and is omitted; PDOP is printed
			// with one decimal in US format.
			if(surveySettings.getRejectHRMS()>0.001)
				additionalInfo = additionalInfo + " (" + __("HRMS") + "<" + format.heightToStringWithUnits(surveySettings.getRejectHRMS()) +")";		
			if(surveySettings.getRejectVRMS()>0.001)
                additionalInfo = additionalInfo + " (" + __("VRMS") + "<" + format.heightToStringWithUnits(surveySettings.getRejectVRMS()) +")";		
			if(surveySettings.getRejectPDOP()>0.001)
                additionalInfo = additionalInfo + " (" + __("PDOP") + "<" + String.format(Locale.US, "%.1f", surveySettings.getRejectPDOP()) +")";		
			
			if(surveySettings._useHeightFilter) {
				String s1 = format.heightToStringShort(surveySettings._heightFilterHeightCWS);
				String s2 = format.heightToStringShort(surveySettings._heightFilterRange);

				// Shows the height window as centre ± range.
				additionalInfo = additionalInfo + " ("+__("Hgt=")+s1+"\u00b1"+s2+")";
			}
		}

		// GNSS uses the rover antenna text. A total station shows "HR=" followed by the target
		// height and, when larger than 0.0001 in magnitude, the signed height constant; a positive
		// constant gets an explicit "+". "HI=" with the instrument height goes on a second line.
		if(!isTS) {
			antennaInfo = format.antennaToString(
					surveySettings.getAntennaID(false),
					surveySettings.getAntennaHeight(false),
					false,
					surveySettings.getAntenaVerticalHeightOffset(false));
		} else {
			String sr = "HR=";
			sr = sr + format.heightToString(surveySettings._ts_hr);
			if(Math.abs(surveySettings._ts_hr_const)>0.0001)
				sr = sr + (surveySettings._ts_hr_const > 0 ? "+" : "") +format.heightToString(surveySettings._ts_hr_const);
			sr += "\n";
			sr += "HI="+format.heightToString(surveySettings._ts_hi);
			antennaInfo = sr;
		}

		Button antennaButton = (Button)findViewById(R.id.buttonAntenna);
		String text = antennaInfo;
		// Without an antenna button, the antenna text is appended to the info text, so it is still
		// shown somewhere.
		if(antennaButton!=null) {
			antennaButton.setText(text);
		}
		else
			additionalInfo = additionalInfo + "\n" + text;
		
		// The icon shows whether the antenna height is slant or vertical.
		if(antennaButton!=null) {
			if(surveySettings.getAntennaHeightType(false)==SurveySettings.AntennaHeightType.SLANT)
				antennaButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.antenna_height_slant,0,0,0);
			else
				antennaButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.antenna_height_vertical,0,0,0);
		}
		
		Button surveyInfoButton = (Button)findViewById(R.id.buttonSurveyInfo);
		if(surveyInfoButton!=null) {
			surveyInfoButton.setText(additionalInfo);
		}
		
	}

	/**
	 * Prefers the floating action button layout and falls back to the plain button; the result can
	 * still be null.
	 */
	public View getActionButton() {
		View button = findViewById(R.id.buttonActionFab);
		if(button!=null)
			return button;
		return findViewById(R.id.buttonAction);
	}

	/**
	 * Maps the current survey type to a label, icon, site-name hint and offset flag. Point,
	 * trajectory and stakeout point use yellow icons while a survey is started and white ones
	 * otherwise. The offset cases keep isOffset true, and every other case clears it before
	 * viewOffsetSurveyControls is called at the end.
	 */
	public void updateActionButton() {
		SurveySettings surveySettings = SurveySettings.getInstance();
		boolean surveyButtonPressed = SurveyModel.getInstance().getSurveyStatus()==SurveyModel.ESurveyMode.ESM_STARTED;
		View button = getActionButton();
		if(button==null)
			return;
		String text1 = "";
		int stringResId = R.string.site_name;
		int imageResId = R.drawable.button_offset;
		boolean isOffset = true;
		switch(surveySettings._surveyButton) {
			case POINT:
				if(surveySettings._isLiftAndTiltMode)
					text1 = getResources().getString(R.string.string_lift_tilt_survey_title);
				else
					text1 = getResources().getString(surveyButtonPressed ? R.string.string_survey_action_stop : R.string.string_survey_action);
				text1 = text1 + "\n" + getResources().getString(R.string.point_point);
				if(surveyButtonPressed)
					imageResId = R.drawable.stake_survey_yellow;
				else
					imageResId = R.drawable.stake_survey_white;
				isOffset = false;
				break;
			case TRAJECTORY:
				text1 = getResources().getString(surveyButtonPressed ? R.string.string_survey_action_stop : R.string.string_survey_action) + "\n" + __("Trajectory");
				imageResId = surveyButtonPressed ? R.drawable.trajectory_yellow : R.drawable.trajectory_white;
				stringResId = R.string.trajectory_name;
				isOffset=false;
				break;
			case FAST_TRAJECTORY:
				text1 = getResources().getString(surveyButtonPressed ? R.string.string_survey_action_stop : R.string.string_survey_action) + "\n" + __("Fast Traj.");
				imageResId = surveyButtonPressed ? R.drawable.fast_trajectory_yellow : R.drawable.fast_trajectory_white;
				stringResId = R.string.trajectory_name;
				isOffset=false;
				break;
			case OFFSET_OFF_LINE:
				text1 = __("Store Offset")+"\n"+__("Off Line");
				if(surveySettings._offset_p1!=null && surveySettings._offset_p2!=null) {
				}
				imageResId = R.drawable.offsetrtkgeneral_small_white;
				break;
			case OFFSET_ALONG_LINE:
				text1 = __("Store Offset")+"\n"+__("Along Line");
				if(surveySettings._offset_p1!=null && surveySettings._offset_p2!=null) {
				}
				imageResId = R.drawable.offsetrtkalongline_small_white;
				break;
			case OFFSET_INTERSECTION:
				text1 = __("Store Offset")+"\n"+__("Intersection");
				if(surveySettings._offset_p1!=null && surveySettings._offset_p2!=null) {
				}
				imageResId = R.drawable.offsetrtkintersection_small_white;
				break;
			case OFFSET_TRAVERSE:
				text1 = __("Store Offset")+"\n"+__("Traverse");
				if(surveySettings._offset_p1!=null && surveySettings._offset_p2!=null) {
				}
				imageResId = R.drawable.offsetrtkdirect_small_white;
				break;
			case OFFSET_PERPENDICULAR:
				text1 = __("Store Offset")+"\n"+__("Perpendicular");
				if(surveySettings._offset_p1!=null) {
				}
				imageResId = R.drawable.offsetrtkperpendicular_small_white;
				break;
			case STAKEOUT_POINT:
				text1 = __("Stakeout");
				text1 = text1 + "\n" + __("Point");
				if(surveyButtonPressed)
					imageResId = R.drawable.ic_stakeout_yellow;
				else
					imageResId = R.drawable.ic_stakeout_white;
				isOffset = false;
				break;
			case STAKEOUT_LINE:
				text1 = __("Stakeout");
				text1 = text1 + "\n" + __("Line");
				imageResId = R.drawable.ic_stakeout_line_white;
				isOffset = false;
				break;
			case STAKEOUT_SURFACE:
				text1 = __("Stakeout");
				text1 = text1 + "\n" + __("Surface");
				imageResId = R.drawable.target_surface_small_white;
				isOffset = false;
				break;
			default:
				text1 = "Site";
				isOffset = false;
				break;
		}
		// A plain button gets both text and left icon, while a floating button only shows the
		// icon. A custom colour is applied unless it is transparent or black, which leave the
		// default appearance.
		if(button instanceof Button) {
			Button faButton = (Button)button;
			faButton.setText(text1);
			faButton.setCompoundDrawablesWithIntrinsicBounds(imageResId,0,0,0);
			
			// check for user define
			int backColor = surveySettings._surveyButtonColor;
			if(backColor!=Color.TRANSPARENT && backColor!=Color.BLACK)
				faButton.setBackgroundColor(backColor);
		}
		else if(button instanceof FloatingActionButton) {
			FloatingActionButton fab = (FloatingActionButton) button;
			fab.setImageResource(imageResId);
			
			int backColor = surveySettings._surveyButtonColor;
			if(backColor!=Color.TRANSPARENT && backColor!=Color.BLACK)
				fab.setBackgroundTintList(ColorStateList.valueOf(backColor));

		}

		// The hint reads the trajectory name for both trajectory types and the site name for all
		// others.
		TextInputLayout textSiteNameEdit = (TextInputLayout)findViewById(R.id.textSiteName);
		if(textSiteNameEdit!=null) {
			String text = getString(stringResId);
			textSiteNameEdit.setHint(text);
		}
		viewOffsetSurveyControls(isOffset);

	}

	/**
	 * Replaces the tiles with a full-width view a quarter of the screen high. Receiver RTK info
	 * messages are enabled when the multi-engine state is one of the listed OK or
	 * incompatible-hardware states or more than one engine runs; the second argument is the
	 * inverse.
	 */
	public void showV6Large(View whitebox) {
		if(_whiteboxes==null && _whiteboxes.length>0)
			return;
		// Returns if the large view already exists, so a second tap cannot add another one.
		if(_drawV6Large!=null)
			return;
		TableRow tableRow = (TableRow)findViewById(R.id.tableRowAdditionalViews);
		if(tableRow==null)
			return;
		for(DrawWhiteBox wb : _whiteboxes) {
			wb.setVisibility(View.GONE);
		}
		
		SurveySettings surveySettings = SurveySettings.getInstance();
			ReceiverModel receiverModel = ReceiverModel.getInstance();
			int count = receiverModel.getMultiRTKNumberOfEngines(true);
			ReceiverModel.V6State v6State = receiverModel.isV6Enabled();
			boolean isEnabled = v6State== ReceiverModel.V6State.V6_403_OK 
					|| v6State== ReceiverModel.V6State.V6_OK 
					|| v6State== ReceiverModel.V6State.V4_OK 
					|| v6State== ReceiverModel.V6State.V6_INCOMPATIBLE_HARDWARE 
					|| count>1;
			boolean hasPriorities = v6State== ReceiverModel.V6State.V6_403_OK;
			receiverModel.enableRTKInfoMessages(isEnabled, !isEnabled);

			DisplayMetrics metrics = new DisplayMetrics();
			Display display = _activity.getWindowManager().getDefaultDisplay();
			display.getMetrics(metrics);
			int width = metrics.widthPixels;
			int height = metrics.heightPixels/4;
			_drawV6Large = new DrawV6(_activity, width, height, true, false, this);
			_drawV6Large.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);
			_drawV6Large.setMinimalNumberOfRTKEngines(surveySettings._minimalNumberOfRTKEngines);
			if(hasPriorities) {
				String priorities = receiverModel.getAllEnginePriorities();
				// The priority string is split into groups by "}," and then has its braces
				// removed. For example, "{1,2},{3,4}" splits into "{1,2" and "{3,4}", which become
				// "1,2" and "3,4".
				String[] priorityValues = priorities.split("\\},");
				for(int i=0;i<priorityValues.length;i++) {
					priorityValues[i] = priorityValues[i].replace("{", "").replace("}", "");
				}
				_drawV6Large.setEnginePriorites(priorityValues);
			}
			
			tableRow.addView(_drawV6Large);
			
			startV6UpdateThread();
			
		// hide the large view on the first touch
		View view = findViewById(R.id.home_map);
		// The first ACTION_UP on the map, or on the survey fragment when there is no map, removes
		// this listener and hides the large view. Returning true consumes every touch until then,
		// so the map does not pan meanwhile.
		if(view==null)
			view = findViewById(R.id.survey_fragment);
		final View topview = view;
		if(topview!=null) {
			topview.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_UP) {
						topview.setOnTouchListener(null);
						hideLargeV6();
					}
					return true;
				}
			});
		}
	}

	/**
	 * Stops the refresh timer, detaches the view from its parent and clears the field so
	 * showV6Large can run again, then makes the tiles visible again.
	 */
	public void hideLargeV6() {
		stopV6UpdateThread();
		if(_drawV6Large!=null) {
			if(_drawV6Large.getParent()!=null && _drawV6Large.getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup)_drawV6Large.getParent();
				parent.removeView(_drawV6Large);
			}
			_drawV6Large = null;
		}
		for(DrawWhiteBox wb : _whiteboxes) {
			wb.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Resets the backoff, then creates a 500 ms timer only if none exists. Each tick runs on the
	 * handler's thread. Example: an update that takes 1300 ms leaves 800 ms of backoff; the next
	 * tick drops it to 300 and returns, the one after clamps it to 0 and returns, and the third
	 * tick updates again.
	 */
	public void startV6UpdateThread() {
		_timeV6Large = 0;
		if(_timerV6Large==null) {			
			_timerV6Large = new Timer();
			
			boolean isScreenLandscape = _activity!=null ? _activity.isScreenLandscape() : false;
			
			_timerHandlerV6Large = new Handler();

			TimerTask updateTimerTask = new TimerTask() {
				@Override
		        public void run() {
		            if(_timerHandlerV6Large!=null) {
		            	_timerHandlerV6Large.post(new Runnable() { 
		                          public void run() {   

		                        	  if(_timeV6Large>0) {
		                        		  _timeV6Large -= 500;
		                        		  if(_timeV6Large<0)
		                        			  _timeV6Large = 0;
		                        		  return;
		                        	  }
		                        	  
		                        	  long startTime = System.currentTimeMillis();
				                      updateV6Large();
				                      long endTime = System.currentTimeMillis();
				                      long dt = endTime - startTime;
				                      dt -= 500;
				                      if(dt>0) {
				                    	  Log.d("update V6", "dt="+dt);
				                    	  _timeV6Large += dt;
				                      }
		                          }
		                });
		            }
				}
			};
			_timerV6Large.schedule(updateTimerTask, 0, 500);
		}
		
	}

	/**
	 * Nulling the handler makes an in-flight timer tick skip its post; nulling the timer lets
	 * startV6UpdateThread create a fresh one.
	 */
	public void stopV6UpdateThread() {
		_timerV6Large.cancel();
		_timerHandlerV6Large = null;
		_timerV6Large = null;
	}
	
	/**
	 * Pushes the latest multi-engine states, the raw engine data and the solution type of the
	 * current epoch into the view, using 0 when there is no epoch.
	 */
	public void updateV6Large() {
		if(_drawV6Large==null)
			return;
		ReceiverModel receiverModel = ReceiverModel.getInstance();
		ReceiverMessage_mu.MultiEngineState[] v6Info = receiverModel.getV6Info();
		byte[] engineDatas = receiverModel.getV6InfoEngineDatas();
		GPSEpoch epoch = receiverModel.getEpoch();
		_drawV6Large.setV6Info(v6Info, epoch!=null ? epoch.solution_type : 0, engineDatas);
		_drawV6Large.invalidate();
		
	}

	/**
	 * For a GNSS receiver, RTK mode is set and either the survey settings screen opens under
	 * request code 10 or, for stakeout, the stakeout settings open without a result. Any other
	 * device opens the total station settings under request code 10.
	 */
	public void showSurveySettings() {
		boolean isRovertMode = ReceiverModel.getSurveyingDevice()==SurveyingDevice.GNSS_RECEIVER;
		if(isRovertMode) {
			_isSwitchingIntoSubView = false;
			SurveySettings surveySettings = SurveySettings.getInstance();
			surveySettings._isRTKMode = true;
			if(!surveySettings.isStakeout()) {
				Intent intent = new Intent(_activity, SurveyingSettingsActivity.class);
				startActivityForResult(intent, 10);
			} else {
				Intent intent = new Intent(_activity, StakeoutSettingsActivity2.class);
				startActivity(intent);
			}
		}
		else {
			_isSwitchingIntoSubView = true;
			SurveySettings.getInstance()._isRTKMode = true;
			Intent intent = new Intent(_activity, TSSurveyingSettingsActivity.class);
			startActivityForResult(intent, 10);
		}
	}


	/**
	 * Receiver angles arrive in radians and are shown in degrees. The compass is updated only once
	 * the compass is calibrated, and the levels only once the levels are calibrated, so an
	 * uncalibrated sensor leaves its last drawing unchanged.
	 */
	public void updateCompassAndLevels(LevelQ levelQ) {
		SurveySettings surveySettings = SurveySettings.getInstance();
		if(surveySettings.isCompassCalibratedOK()) {
			double angle = DEG2RAD.Rad2Deg(levelQ.getCompassTrue());
			if(_azimuth_mode==AzimuthMode.MAGNETIC)
				angle = DEG2RAD.Rad2Deg(levelQ.getCompassMagnetic());
			if(_drawCompass!=null) {
				_drawCompass.setAngle(angle);
				_drawCompass.invalidate();
			}
		}
		if(surveySettings.isLevelsCalibratedOK()) {
			boolean isCompassCalibratedOK = surveySettings.isCompassCalibratedOK();
			boolean isTriumph3 = ReceiverModel.getInstance().isTriumph3();
			double levelX = DEG2RAD.Rad2Deg(levelQ.getInclinationX());
			double levelY = DEG2RAD.Rad2Deg(levelQ.getInclinationY());
			if(_drawLevels!=null) {
				_drawLevels.setLevels(levelX, levelY);
				_drawLevels.invalidate();
			}
		}
	}

	/**
	 * The tilt limit drawn is the corrected maximum while position correction by levels is on, and
	 * the uncorrected maximum otherwise. The view also learns whether correction, rejection or
	 * lift-and-tilt is active.
	 */
	public void setDrawLevelsSettings() {
		if(_drawLevels==null)
			return;
		SurveyModel surveyModel = SurveyModel.getInstance();
		SurveySettings settings = SurveySettings.getInstance();
		_drawLevels.setIsCalibrated(settings.isLevelsCalibratedOK());
		double angle = settings._isDoPositionCorrectionByLevels ? settings._maximumCorrectedTiltAngle : settings._maximumUncorrectedTiltAngle;
		_drawLevels.setMaximumAngle(angle);
		boolean correctMode = settings._isDoPositionCorrectionByLevels;
		boolean rejectMode = settings.isRejectEpochsByLevel();
		boolean isLiftAndTiltMode = surveyModel.isLiftAndTiltActivated();
		_drawLevels.setCorrectMode(correctMode, rejectMode, isLiftAndTiltMode);

	}

	/**
	 * Clears both cached station positions first, so a missing station cannot leave stale
	 * coordinates behind. The cast to TSModel requires the surveying device to be a total station.
	 * A non-empty station string is handed to SurveyModel and drawn; otherwise a dialog offers a
	 * quick station setup, a resection or cancel.
	 */
	public void readAndUpdateTSPositionAndDirection() {
		SurveySettings surveySettings = SurveySettings.getInstance();
		surveySettings._ts_station_position_cws = null;
		surveySettings._ts_station_position_wgs84 = null;
		ReceiverModel receiverModel = ReceiverModel.getInstance();
		TSModel tsModel = (TSModel)receiverModel;
		String s = tsModel.getStationCoordinate();
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("BaseSurveyStakeoutFromActivity.updateTSPositionAndDirection s="+s);
		if(s!=null && s.length()>0) {
			SurveyModel.getInstance().setTSStation(s);
			showTSPositionAndDirectionOnMap();
		}
		else {
			if(_activity==null)
				return;
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(_activity);
			dlgAlert.setTitle(__("Station is not started"));  
			dlgAlert.setMessage(__("Station has to be start to do survey"));
			dlgAlert.setPositiveButton(__("Start Station"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							runStationQuick();
						}
					});                  
			dlgAlert.setNegativeButton(__("Resection"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							runStationResection();
						}
					});                  
			dlgAlert.setNeutralButton(__("Cancel"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});                  
			dlgAlert.show();

		}
		
	}

	/**
	 * Marks the survey result as BACKSIGHT before launching the station screen, which is found by
	 * class name; a missing class only prints a stack trace.
	 */
	public void runStationQuick() {
			JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
	    	try {
				startActivity(new Intent(_activity, Class.forName("com.eldenia.survey.StartStationQuickActivity")));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
	}

	public void runStationResection() {
		JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
    	try {
			startActivity(new Intent(_activity, Class.forName("com.eldenia.survey.StartStationResectionActivity")));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The station comes from a clone of the cached WGS84 position, so the conversion cannot alter
	 * the settings. The target is the current epoch position. The direction is atan2(Δlon, Δlat)
	 * on raw degree differences, in degrees clockwise from north; for example, a target due east
	 * gives dx > 0 and dy = 0, so the angle is 90. Without a station both markers are hidden, yet
	 * both map calls still run with zeros.
	 */
	public void showTSPositionAndDirectionOnMap() {
		MapLocationServices map = getMapLocationServices();
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("BaseSurveyStakeoutFromActivity.showTSPositionAndDirectionOnMap 2 _map="+map);
		if(map==null)
			return;
		SurveySettings surveySettings = SurveySettings.getInstance();
		Coordinate cstation = surveySettings._ts_station_position_wgs84!=null ? surveySettings._ts_station_position_wgs84.clone() : null;
		ConvertAndFormat fmt = ConvertAndFormat.getInstance();
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("BaseSurveyStakeoutFromActivity.showTSPositionAndDirectionOnMap cstation="+cstation);
		double angle = 0.0;
		double tglat = 0.0, tglon = 0.0;
		double stlat = 0.0, stlon = 0.0;
		double ha = Double.NaN;
		boolean stvisible = false;
		boolean tgvisible = false;
		if(cstation!=null && fmt.toWGS84(cstation)) {
			stlat = cstation.lat();
			stlon = cstation.lon();
			GPSEpoch epoch = SurveyModel.getInstance().getEpoch();
			if(SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("BaseSurveyStakeoutFromActivity.showTSPositionAndDirectionOnMap e="+epoch+" e.hasNEH="+(epoch!=null ? epoch.hasNEH : false));
			Coordinate ct = epoch!=null ? epoch.getCoordinateClone() : null;
			if(ct!=null && fmt.toWGS84(ct)) {
				if(SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("BaseSurveyStakeoutFromActivity.showTSPositionAndDirectionOnMap ct="+ct);
				tglat = ct.lat();
				tglon = ct.lon();
				double dy = ct.lat()-cstation.lat();
				double dx = ct.lon()-cstation.lon();
				angle = DEG2RAD.Rad2Deg(Math.atan2(dx, dy));
				if(SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("BaseSurveyStakeoutFromActivity.showTSPositionAndDirectionOnMap angle="+angle);
				// When the icon may not rotate, the angle is forced to 0 while the target stays
				// visible.
				if(!surveySettings.canRotateTSIcon())
					angle = 0.0;
				tgvisible = true;
			}
			if(epoch!=null && epoch instanceof TSEpoch) {
				TSEpoch te = (TSEpoch)epoch;
				// The horizontal angle is passed only when the total station epoch carries one;
				// otherwise NaN is sent.
				if(te.hasHAVAD)
					ha = te.ha;
			}
			stvisible = true;
		}
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("BaseSurveyStakeoutFromActivity.showTSPositionAndDirectionOnMap stvisible="+stvisible+" tgvisible="+tgvisible);
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("BaseSurveyStakeoutFromActivity.showTSPositionAndDirectionOnMap stlat="+stlat+" stlon="+stlon);
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("BaseSurveyStakeoutFromActivity.showTSPositionAndDirectionOnMap tglat="+tglat+" tglon="+tglon);
		map.setPositionAndDirection(stlat, stlon, ha);
		map.setTsPositionAndDirection(stlat, stlon, angle, stvisible, tglat, tglon, tgvisible);
	}

	/**
	 * Periodic update: the subclass texts come first. During a started survey, the floating
	 * percent button shows progress for point surveys that are not lift-and-tilt. Otherwise a
	 * total station with remote survey enabled may store a remote point. GNSS and JMATE then check
	 * rover movement and coordinate system resets and move the map marker and level overlay.
	 */
	public void elapsedTimeFunction() {

		updateSurveyingInfoTexts();

		SurveySettings surveySettings = SurveySettings.getInstance();
		SurveyModel surveyModel = SurveyModel.getInstance();

		View button = getActionButton();

		boolean surveyButtonPressed = surveyModel.getSurveyStatus()== SurveyModel.ESurveyMode.ESM_STARTED;
		if (surveyButtonPressed) {
			if ((button != null) && (button instanceof FloatingActionButtonWithPercent)) {
				FloatingActionButtonWithPercent fabPercent = (FloatingActionButtonWithPercent) button;
				if (surveySettings._surveyButton == SurveySettings.SurveyButton.POINT && !surveySettings._isLiftAndTiltMode) {
					if (surveySettings._verifyMode) {
						float percent = surveyModel.getSurveyingPercent();
						int modelMaxEpochCount = surveyModel.getMaxEpochCount();
						fabPercent.setPercent(percent, surveyModel.getAcceptedEpochCount(), modelMaxEpochCount);
					} else {
						float percent = surveyModel.getSurveyingPercent();
						int modelMaxEpochCount = surveyModel.getMaxEpochCount();
						fabPercent.setPercent(percent, surveyModel.getAcceptedEpochCount(), modelMaxEpochCount);
					}
				}
			}
		}
		else if(ReceiverModel.getSurveyingDevice()== SurveyingDevice.TS && !ReceiverModel.isJMATE() &&
				surveySettings._ts_enable_remote_survey) {
			GPSEpoch epoch = surveyModel.getEpoch();
			if(SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("BaseSurveyStakeoutFromActivity.elapsedTimeFunction epoch.time="+(epoch!=null ? epoch.time : -1));
			if(epoch!=null && epoch instanceof TSEpoch) {
				TSEpoch te = (TSEpoch)epoch;
				// A remote epoch is stored only when its time is more than 6*1000 after the last
				// stored one. The time is saved before storeRemote, so at most one store happens
				// per window even if storing is slow.
				if(te.remote && epoch.time-surveyModel._lastSavedRemotePointTime>6*1000) {
					if(SurveyDebug.shouldWriteSurveyDebug())
						SurveyDebug.writeSurveyDebug("BaseSurveyStakeoutFromActivity.elapsedTimeFunction epoch="+epoch);
					surveyModel._lastSavedRemotePointTime = epoch.time;
					storeRemote();
				}
			}
		}

		if(ReceiverModel.getSurveyingDevice()==SurveyingDevice.GNSS_RECEIVER || ReceiverModel.isJMATE()) {
			// Movement is reported only once per survey, because informRoverMoved marks it as
			// informed.
			if(surveyModel.getSurveyStatus()==ESurveyMode.ESM_STARTED && surveySettings.isDetectRoverMovement() && !surveyModel.isInformedOnRoverMoved()) {
				if(surveyModel.isRoverMoved()) {
					informRoverMoved();
				}
			}

            // The reset is marked as informed right after the call, so the subclass hook runs once
            // per reset.
            if(ReceiverModel.getSurveyingDevice()==SurveyingDevice.GNSS_RECEIVER && surveyModel.getSurveyStatus()==ESurveyMode.ESM_STARTED && surveyModel.isRTCM3CSReset()) {
                informRTCM3CSReset();
                surveyModel.rtcm3CSResetInformed();
            }

			MapComponent compMap = getMapComponent();
			MapLocationServices map = getMapLocationServices();

			if (compMap != null && map != null) {
				MapItem item = surveyModel.getLastSurveyedObject();
				// A trajectory still being collected is redrawn on every tick so its growing line
				// shows.
				if (item != null && item instanceof SurveyTrajectory) {
					compMap.updateItem(item);
				}
				ConvertAndFormat fmt = ConvertAndFormat.getInstance();
				GPSEpoch epoch = ReceiverModel.getInstance().getEpoch();
				if (epoch != null) {
					double courseDeg = surveySettings.computeCourseDeg(epoch);
					Coordinate c = epoch.getCoordinateClone();
					if (c != null) {
						// A clone is converted to WGS84, so c keeps its original system for
						// convertToScreen below.
						Coordinate c0 = c.clone();
						if (fmt.toWGS84(c0)) {
							map.setPositionAndDirection(c0.lat(), c0.lon(), courseDeg);
						}
						map.setLocationHidden(MapLocationServices.LocationVisibility.VISIBLE);
						// With JMATE, a line from the total station to the current position is
						// drawn whenever the station position is known.
						if(ReceiverModel.isJMATE()) {
							if(surveySettings._ts_station_position_wgs84!=null)
								map.setTsPositionAndDirection(surveySettings._ts_station_position_wgs84.lat(), surveySettings._ts_station_position_wgs84.lon(), 0, true, 
										c0.lat(), c0.lon(), true);
						}
						else {
							map.setPositionAndDirection(c0.lat(), c0.lon(), courseDeg);
							map.setLocationHidden(MapLocationServices.LocationVisibility.VISIBLE);
						}
					}
					boolean showLevels = surveySettings.isShowCompassAndLevels();

					// Centres the level overlay on the screen point of the current position.
					if (showLevels) {
						DrawLevels levelView = (DrawLevels) findViewById(R.id.levelView);
						MapComponent map2 = getMapComponent();
						if (levelView != null && map2 != null && c != null) {
							Point p = map2.convertToScreen(c);
							if (p != null) {
								levelView.setX(p.x - levelView.getWidth() / 2);
								levelView.setY(p.y - levelView.getHeight() / 2);
							}
						}
					}
				}
			}

			if(ReceiverModel.getSurveyingDevice()==SurveyingDevice.GNSS_RECEIVER && surveySettings._useIMU != SurveySettings.IMUMode.OFF) {
				showIMUStatus();
			}
		}

	}

	public void showIMUStatus() {
		ReceiverMessage_pE pE = ReceiverModel.getInstance().getIMUData();
		showIMUStatus(pE);
	}

	/**
	 * Runs only in IMU debug mode. Status 1 is shown as an error code, any other status as status
	 * text, followed by the three ENU end components formatted as heights.
	 */
	public void showIMUStatus(ReceiverMessage_pE pE) {
		if(!SurveySettings.getInstance()._debugIMU)
			return;
		String movingMode = ReceiverModel.getInstance().getIMUMovingMode();
		View tableImuTexts = findViewById(R.id.tableImuTexts);
		if(tableImuTexts!=null) {
			View textView = tableImuTexts.findViewById(R.id.textValue11);
			if(textView!=null) {
				((TextView)textView).setText(movingMode);
			}
		}
		SurveyModel surveyModel = SurveyModel.getInstance();
		if(tableImuTexts!=null && pE!=null) {
			tableImuTexts.setVisibility(View.VISIBLE);
			View tv_status = tableImuTexts.findViewById(R.id.textValue1);
			if(tv_status!=null)
				((TextView)tv_status).setText(pE.status!=1 ? surveyModel.imuStatusToString(pE.status) : "ER:"+surveyModel.imuErrorToString(pE.error));
			ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
			View tvn = tableImuTexts.findViewById(R.id.textValue2);
			if(tvn!=null) 
				((TextView)tvn).setText(convertAndFormat.heightToString(pE.endn));
			View tve = tableImuTexts.findViewById(R.id.textValue3);
			if(tve!=null) 
				((TextView)tve).setText(convertAndFormat.heightToString(pE.ende));
			View tvu = tableImuTexts.findViewById(R.id.textValue4);
			if(tvu!=null) 
				((TextView)tvu).setText(convertAndFormat.heightToString(pE.endu));
		}
	}

	/**
	 * Labels the debug IMU table and clears its values. Set ENU sends the antenna height from the
	 * phase centre, sets the IMU reference and reapplies the moving mode: enabled unless IMU is
	 * OFF, and tilt only for TILT. The Stop button toggles between automatic and manual stop and
	 * relabels itself.
	 */
	public void setupDebugIMUControls() {
		View tableImuTexts = findViewById(R.id.tableImuTexts);

		if(tableImuTexts!=null) {
			View textView = tableImuTexts.findViewById(R.id.textView1);
			if(textView!=null) {
				((TextView)textView).setText(__("Status"));
			}
			textView = tableImuTexts.findViewById(R.id.textView11);
			if(textView!=null) {
				((TextView)textView).setText("Mov.Tip");
			}
			textView = tableImuTexts.findViewById(R.id.textView2);
			if(textView!=null) {
				((TextView)textView).setText("ENU X");
			}
			textView = tableImuTexts.findViewById(R.id.textView3);
			if(textView!=null) {
				((TextView)textView).setText("ENU Y");
			}
			textView = tableImuTexts.findViewById(R.id.textView4);
			if(textView!=null) {
				((TextView)textView).setText("ENU Z");
			}
			textView = tableImuTexts.findViewById(R.id.textValue1);
			if(textView!=null) {
				((TextView)textView).setText("");
			}
			textView = tableImuTexts.findViewById(R.id.textValue2);
			if(textView!=null) {
				((TextView)textView).setText("");
			}
			textView = tableImuTexts.findViewById(R.id.textValue3);
			if(textView!=null) {
				((TextView)textView).setText("");
			}
			textView = tableImuTexts.findViewById(R.id.textValue4);
			if(textView!=null) {
				((TextView)textView).setText("");
			}

			Button buttonClearIMU = (Button)tableImuTexts.findViewById(R.id.viewBtn5);
			if(buttonClearIMU!=null) {
				buttonClearIMU.setText(__("Set ENU"));
				buttonClearIMU.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						SurveySettings settings = SurveySettings.getInstance();
						ReceiverModel receiverModel = ReceiverModel.getInstance();
						receiverModel.setIMUAntennaHeight(settings.getFullAntennaHeightFromAPC(false));
						receiverModel.setImuRef();
						SurveySettings.IMUMode imuMode = settings._useIMU;
						receiverModel.setIMUMovingMode(imuMode!= SurveySettings.IMUMode.OFF, imuMode== SurveySettings.IMUMode.TILT);
					}
				});
			}
			final Button buttonIMUAutoOff = (Button)tableImuTexts.findViewById(R.id.viewBtn6);
			if(buttonIMUAutoOff!=null) {
				buttonIMUAutoOff.setText(__("Stop")+":"+__(SurveySettings.getInstance()._imuAutoStop ? "Auto" :"Manual"));
				buttonIMUAutoOff.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						SurveySettings.getInstance()._imuAutoStop = !SurveySettings.getInstance()._imuAutoStop;
						buttonIMUAutoOff.setText(__("Stop")+":"+__(SurveySettings.getInstance()._imuAutoStop ? "Auto" :"Manual"));
					}
				});
			}
		}
	}
	
	/**
	 * Looks up the fragment with id map and returns it only if it is a MapComponent; otherwise it
	 * returns null.
	 */
	public MapComponent getMapComponent() {
		Fragment fragment = _activity.getSupportFragmentManager().findFragmentById(R.id.map);
		if (fragment != null && fragment instanceof MapComponent) {
			return (MapComponent) fragment;
		}
		return null;
	}
	
	/**
	 * Same fragment as getMapComponent, cast to its location interface instead; null when absent
	 * or of another type.
	 */
	public MapLocationServices getMapLocationServices() {
		Fragment fragment = _activity.getSupportFragmentManager().findFragmentById(R.id.map);
		if(fragment!=null && fragment instanceof MapLocationServices)
			return (MapLocationServices )fragment;
		return null;
	}

	/**
	 * Empty hook called once per coordinate system reset during a started GNSS survey.
	 */
	public void informRTCM3CSReset() {
	}
	
	/**
	 * Marks the movement as informed and pauses collection before the dialog, so no epochs are
	 * gathered while the user decides. Resurvey resets the values and resumes, cancel resets and
	 * stops the survey, and ignore resumes with the values collected so far.
	 */
	public void informRoverMoved() {
		SurveyModel surveyModel = SurveyModel.getInstance();
		surveyModel.roverMovementInformed();
		surveyModel.pausePointSurveying();
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(_activity);
		alertDialog.setTitle(__("Rover has moved"));
		alertDialog.setMessage(__("Rover movement has detected! What to do?"));

		alertDialog.setPositiveButton(R.string.resurvey, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SurveyModel surveyModel = SurveyModel.getInstance();
				surveyModel.resetSurveyValues();
				surveyModel.resumePointSurveying();
			}
		});
		alertDialog.setNegativeButton(R.string.cancel_survey, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SurveyModel surveyModel = SurveyModel.getInstance();
				surveyModel.resetSurveyValues();
					if(SurveyDebug.shouldWriteSurveyDebug())
						SurveyDebug.writeSurveyDebug("before stopSurvey BaseSurveyStakeoutFromActivity buttonAction.setOnLong");
					surveyModel.stopSurvey();
			}
		});
		alertDialog.setNeutralButton(R.string.ignore_movement, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SurveyModel.getInstance().resumePointSurveying();
			}
		});

		// Setting Icon to Dialog
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * True from API 23, where runtime permissions exist.
	 */
	public boolean canMakeSmores() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
	}
	
	@TargetApi(23)
	public boolean hasPermission(String permission) {
	    if (canMakeSmores()) {
	        return(_activity!=null ? _activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED : false);
	    }
	    return(true);
	}

	@TargetApi(23)
	public void checkCameraPermissionsToTakePhoto() {
	    if (canMakeSmores() && !hasPermission(Manifest.permission.CAMERA)) {
	    	String[] permissions= {Manifest.permission.CAMERA};
	        _activity.requestPermissions(permissions, 103);
	    } else {
	    	showTakePhotoActivity();
	    }
	}

	@TargetApi(23)
	public void checkAudioPermissionsToRecordAudio() {
	    if (!canMakeSmores()) {
	        showRecordAudioActivity();
	        return;
	    }

	    if (canMakeSmores() && !hasPermission(Manifest.permission.RECORD_AUDIO)) {
	    	String[] permissions= {Manifest.permission.RECORD_AUDIO};
	        _activity.requestPermissions(permissions, 104);
	    } else {
	    	showRecordAudioActivity();
	    }
	}

	/**
	 * The image file is named after the current point name. A failed file creation is swallowed,
	 * and the pending photo file is cleared instead of starting the camera.
	 */
	public void showTakePhotoActivity() {
		File photo = null;
		_isSwitchingIntoSubView = true;
		try {
			photo= FileFunctions.createUniqueImageFile(SurveySettings.getInstance()._pointName);
		} catch (IOException e) {

		}
		if(photo!=null) {
			TakePhoto.takePhoto(_activity, photo);
		} else {
			TakePhoto.clearPhotoFile();
		}
	}
	
	/**
	 * The audio file is registered with SurveyModel as media before the recorder opens under
	 * request code 2; a failed creation returns quietly.
	 */
	public void showRecordAudioActivity() {
		File audio = null;
		try {
			audio= FileFunctions.createUniqueAudioFile(SurveySettings.getInstance()._pointName);
		} catch (IOException e) {
			audio = null;
		}
		if(audio==null)
			return;
		Intent intent = new Intent(_activity, AudioRecordingActivity.class);
	    intent.putExtra("FilePathName", audio.getAbsolutePath());

	    SurveyModel surveyModel = SurveyModel.getInstance();
	    surveyModel.addMedia(audio);
	    
	    startActivityForResult(intent, 2);
	}

	public void setColorDependsOnTheme(ImageButton imageButton) {
	}

	/**
	 * Redraws every tile so they show the new multi-engine on/off state; does nothing before the
	 * tiles exist.
	 */
	@Override
	public void V6MultiRTKOnOff() {
		if(_whiteboxes!=null) {
			for(DrawWhiteBox wb : _whiteboxes) {
				wb.invalidate();
			}
		}
	}

	
	/**
	 * Anchors the popup at the action button on small screens or in stakeout builds, and at the
	 * menu button otherwise. Reflection finds PopupMenu's private "mPopup" helper and calls
	 * setForceShowIcon(true) so item icons appear; any failure is printed and the menu shows
	 * without icons. Always returns true.
	 */
	public boolean showOffsetMenu2() {
		View buttonAction = getActionButton();
		View button = getMenuButton();
		View parentView = isSmallScreen() || _isWithStakeout ? buttonAction : button;
		PopupMenu popup = new PopupMenu(_activity, parentView);
		// force the popup to show menu icons
		try {
        for (Field field : popup.getClass().getDeclaredFields()) {
            if ("mPopup".equals(field.getName())) {
                field.setAccessible(true);
                Object menuPopupHelper = field.get(popup);
                Class<?> classPopupHelper = Class.forName(menuPopupHelper
                        .getClass().getName());
                Method setForceIcons = classPopupHelper.getMethod(
                        "setForceShowIcon", boolean.class); 
                setForceIcons.invoke(menuPopupHelper, true);
                break;
            }
        }
			} catch (Exception e) {
			e.printStackTrace();
		}	
	    popup.inflate(_isWithStakeout ? R.menu.offsets2_with_stakeout : R.menu.offsets2);
	    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
	    {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				onMenuItemClickAction(item);
				return true;
			}
	    });

	    popup.show();
		return true;
	}

	/**
	 * Same fallback pattern as getActionButton: floating button first, then the plain one.
	 */
	public View getMenuButton() {
		View button = findViewById(R.id.buttonMenuFab);
		if(button!=null)
			return button;
		else
			return findViewById(R.id.buttonMenu);
	}

	/**
	 * Maps a menu item to a survey type. Point, trajectory and stakeout items hide the offset
	 * layout and clear the offset type and points. Offset items set types 1 to 5, show the layout
	 * and clear both points. _surveyButton is written before updateOffsetControls, so the hook
	 * sees the new type. An unknown id ends as OFF with type 0 and the layout shown.
	 */
	public void onMenuItemClickAction(MenuItem item) {
		SurveySettings surveySettings = SurveySettings.getInstance();
		SurveyButton surveyButton = surveySettings._surveyButton;
		SurveyButton oldSurveyButton = surveyButton;
		View layoutOffset = findViewById(R.id.layoutOffset);
		int offset_type = 0;
		surveyButton = SurveyButton.OFF;
		if(item.getItemId()==R.id.offsetPoint || item.getItemId()==R.id.offsetTrajectory || item.getItemId()==R.id.offsetFastTrajectory) {
			if(item.getItemId()==R.id.offsetPoint)
				surveyButton = SurveyButton.POINT;
			else if(item.getItemId()==R.id.offsetTrajectory)
				surveyButton = SurveyButton.TRAJECTORY;
			else if(item.getItemId()==R.id.offsetFastTrajectory)
				surveyButton = SurveyButton.FAST_TRAJECTORY;
			layoutOffset.setVisibility(View.GONE);
			surveySettings._offset_type = 0;
			surveySettings._offset_p1 = null;
			surveySettings._offset_p2 = null;
		} else if(item.getItemId()==R.id.offsetStakeoutPoint || item.getItemId()==R.id.offsetStakeoutLine || item.getItemId()==R.id.offsetStakeoutSurface) {
			if(item.getItemId()==R.id.offsetStakeoutPoint)
				surveyButton = SurveyButton.STAKEOUT_POINT;
			else if(item.getItemId()==R.id.offsetStakeoutLine)
				surveyButton = SurveyButton.STAKEOUT_LINE;
			else if(item.getItemId()==R.id.offsetStakeoutSurface)
				surveyButton = SurveyButton.STAKEOUT_SURFACE;
			layoutOffset.setVisibility(View.GONE);
			surveySettings._offset_type = 0;
			surveySettings._offset_p1 = null;
			surveySettings._offset_p2 = null;
		} else {
			if(item.getItemId()==R.id.offsetOffLine) {
				surveyButton = SurveyButton.OFFSET_OFF_LINE;
				offset_type =1;
			} else if(item.getItemId()==R.id.offsetAlongLine) {
				surveyButton = SurveyButton.OFFSET_ALONG_LINE;
				offset_type =2;
			} else if(item.getItemId()==R.id.offsetIntersection) {
				surveyButton = SurveyButton.OFFSET_INTERSECTION;
				offset_type =3;
			} else if(item.getItemId()==R.id.offsetTraverse) {
				surveyButton = SurveyButton.OFFSET_TRAVERSE;
				offset_type =4;
			} else if(item.getItemId()==R.id.offsetPerpendicular) {
				surveyButton = SurveyButton.OFFSET_PERPENDICULAR;
				offset_type =5;
			}
			surveySettings._surveyButton = surveyButton;
			layoutOffset.setVisibility(View.VISIBLE);
			updateOffsetControls();
			surveySettings._offset_type = offset_type;
			surveySettings._offset_p1 = null;
			surveySettings._offset_p2 = null;
		}
		surveySettings._surveyButton = surveyButton;
		// The host activity handles the change when it implements OnSurveyTypeChangeListener;
		// otherwise the subclass hook runs.
		if(_activity!=null && _activity instanceof OnSurveyTypeChangeListener) {
			((OnSurveyTypeChangeListener)_activity).surveyTypeChanged(surveyButton, oldSurveyButton);
		} else
			surveyTypeChanged(surveyButton, oldSurveyButton);
	}

	
	/**
	 * Asks for confirmation, then deletes the item from JobDB according to its runtime type,
	 * removes it from the map and drops the magnet coordinates. The map removal runs even when the
	 * item matches none of the four types.
	 */
	public void deleteMapItem(final MapItem item) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(_activity);
 
        // Setting Dialog Title
        alertDialog.setTitle(String.format(__("Delete")));
 
        // Setting Dialog Message
        alertDialog.setMessage(String.format(__("Do you want to delete %1$s?"), item.getName()));
 
        // On pressing Delete button
        alertDialog.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog,int which) {

        		if(item instanceof SurveyPoint)
        			JobDB.getInstance().deleteSurveyPoint((SurveyPoint)item);
        		else if(item instanceof SurveyTrajectory)
        			JobDB.getInstance().deleteSurveyTrajectory((SurveyTrajectory)item);
        		else if(item instanceof DesignPoint)
        			JobDB.getInstance().deleteDesignPoint((DesignPoint)item);
        		else if(item instanceof TSPoint)
        			JobDB.getInstance().deleteTSPoint((TSPoint)item);
        		MapComponent map = getMapComponent();

        		if (map != null) {
        			map.deletePoint(item);
        			SurveySettings.getInstance().dropMagnetCoordinates();
				}
			}
		});

        // on pressing cancel button
        alertDialog.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        	}
        });

        // Showing Alert Message
        alertDialog.show();
	}

	/**
	 * Opens the code values screen under request code 15.
	 */
	public void showCodesActivity() {
		_isSwitchingIntoSubView = true;
		Intent intent = new Intent(_activity, CodeValuesActivity.class);
		startActivityForResult(intent, 15);
	}

	/**
	 * Enter, F2 and key 0xe5 click the action button, so they follow the same path as a tap; F4
	 * calls surveyButtonPressed directly. All four require keyboard survey, and D-pad up and
	 * volume up require the Bluetooth remote option. Camera, F3 and F1 always act.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
			// Each case returns true only when it acts, so
			// unhandled keys fall through to the default handling.
			case KeyEvent.KEYCODE_F4: // F4
				if (SurveySettings.getInstance().isUseKeyboardForSurvey()) {
					surveyButtonPressed();
					return true;
				} else
					return false;
			case KeyEvent.KEYCODE_ENTER: // Enter
			case KeyEvent.KEYCODE_F2: // F2
				if (SurveySettings.getInstance().isUseKeyboardForSurvey()) {
					View actionButton = getActionButton();
					if(actionButton!=null)
						actionButton.performClick();
					return true;
				} else
					return false;
			case KeyEvent.KEYCODE_DPAD_UP: // dpad up
			case KeyEvent.KEYCODE_VOLUME_UP: //volume up
				if (SurveySettings.getInstance().isUseBluetoothRemoteControl()) {
					View actionButton = getActionButton();
					if(actionButton!=null)
						actionButton.performClick();
					return true;
				} else
					return false;
			case KeyEvent.KEYCODE_CAMERA: // camera
				showTakePhotoActivity();
				return true;
			case    0xe5:
				if (SurveySettings.getInstance().isUseKeyboardForSurvey()) {
					View actionButton = getActionButton();
					if(actionButton!=null)
						actionButton.performClick();
					return true;
				} else
					return false;
			case KeyEvent.KEYCODE_F3: // F3
				showOffsetMenu2();
				return true;
			case KeyEvent.KEYCODE_F1: // F1
				showCodesActivity();
				return true;
		}
		return false;
	}

	/**
	 * With the Bluetooth remote on, volume up is consumed on key down, so default handling such as
	 * a volume change is skipped and onKeyUp acts on the release.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (SurveySettings.getInstance().isUseBluetoothRemoteControl()) {
					return true;
				} else
					return false;
		}
		return false;
	}

	/**
	 * Empty hook called when a remote total station epoch is due to be stored.
	 */
	public void storeRemote() {
	}

	/**
	 * Called at the start of each elapsedTimeFunction so subclasses refresh their info texts.
	 */
	public abstract boolean updateSurveyingInfoTexts();
}
