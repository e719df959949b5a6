/*
 * Sets up an RTK rover: the user picks a correction source in a spinner, may reconfigure the
 * receiver for it, sets file logging and a maximum working time, and then starts RTK through the
 * RTKRoverSetup helper held in _rover. The shared state is the selected ServerSettings inside the
 * CorrectionSources singleton. Spinner selection writes its index, and the enable, description,
 * lock and configure methods read it back, falling back to the last used source when none is
 * selected. onResume rebuilds every listener and the source spinner, while onPause calls
 * closeActivity, which stores the working-time choice into the selected source and detaches the
 * status bar. Style actions edit the source's .ini file in the correction sources folder and then
 * rebuild the spinner.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.eldenia.communication.GPRSSettings;
import com.eldenia.communication.LANSettings;
import com.eldenia.communication.OAFItem;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.WLANSettings;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.NtripSettings;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.ntripclient.ServerSettings.EInternetConnectedTo;
import com.eldenia.survey.ntripclient.ServerSettings.EProtocol;
import com.eldenia.survey.ntripclient.ServerSettings.ERadioConnectedTo;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.ThemeUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Also implements ReadCSFromReceiverInterface, so _rover is built with this activity as both its
 * context and its callback, and setupSurvey below is the override that actually starts the survey
 * model.
 */
public class RTKSetupActivity extends JavadActivity implements ReadCSFromReceiverInterface {

	/**
	 * Connected in onCreate and again in every onResume, then disconnected and set to null in
	 * closeActivity, so it is null between a pause and the next resume.
	 */
	public StatusBarUpdater _status_bar_updater;
	/**
	 * Assigned here from ConvertAndFormat and assigned again in onCreate from the same call.
	 */
	public CSGUID _rtcm3cs = ConvertAndFormat.getInstance().getRTCM3CSID();
	/**
	 * Filled once in onCreate from CSFavorites.getUserCSList().
	 */
	public ArrayList<CS> _cses;
	/**
	 * Created in onCreate and never replaced; setupSurvey reads its _correctionPort to decide
	 * where base corrections are wrapped into the receiver file.
	 */
	public RTKRoverSetup _rover;
	/**
	 * Read only in onCreate from the "RTKStakeout" intent extra, defaulting to false.
	 */
	public boolean	_isStakeout;
	/**
	 * Recomputed on every onResume from the "WizardConnect" extra; when true, both the home button
	 * and a successful RTK start end the screen with RESULT_OK.
	 */
	public boolean _isWizard = false;
	/**
	 * Created on the UI thread in enableControlsDependsOnCorrectionSource; a worker thread posts
	 * what == 1 messages carrying the internet description text to it.
	 */
	public Handler _h3;
	/**
	 * Created in onResume and set to null in closeActivity.
	 */
	public Handler _handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState, R.layout.activity_rtk_setup);
		_status_bar_updater = StatusBarUpdater.getInstance();
		// onResume connects again as well, because onPause runs closeActivity, which disconnects
		// and nulls the updater.
		_status_bar_updater.connectToActivity(this, null);
		_isStakeout = getIntent().getBooleanExtra("RTKStakeout", false);
		_rtcm3cs = ConvertAndFormat.getInstance().getRTCM3CSID();
		_cses = CSFavorites.getInstance().getUserCSList();
		_rover = new RTKRoverSetup(this, this);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean finishActivity = false;
    	// Only in wizard mode does the home button close the screen with RESULT_OK; every other
    	// case is left to the superclass.
    	if(_isWizard && item.getItemId() == android.R.id.home) {
   			finishActivity = true;
        }
        if (finishActivity) {
			Intent ret_intent = new Intent();
			setResult(Activity.RESULT_OK, ret_intent);
			// closeActivity runs before finish so the working-time position is saved into the
			// selected source and the status bar is detached.
			closeActivity();
			finish();
			return (true);
		}
    	return super.onOptionsItemSelected(item);
    } 

    @Override
	public void onResume() {
		super.onResume();
		// Reconnects on each resume because the pause before it left _status_bar_updater null.
		_status_bar_updater = StatusBarUpdater.getInstance();
		_status_bar_updater.connectToActivity(this, null);
    	_handler = new Handler();
		
		String connected_to = null;
		ReceiverInfo rcv_info = ReceiverModel.getInstance().getReceiverInfo();

		// The header shows model and serial only when the receiver info and both fields are
		// non-null; otherwise it reads "No connection".
		if(rcv_info != null && rcv_info.Model != null && rcv_info.SN != null) {
			connected_to = __("Receiver: ") + rcv_info.Model + " " + rcv_info.SN;
		} else {
			connected_to = __("Receiver: No connection");
		}
		TextView text_conn_to = (TextView)findViewById(R.id.textConnectedTo);
		text_conn_to.setText(connected_to);

		CheckBox checkBox = (CheckBox) findViewById(R.id.checkReConfigure);
		// The box is checked before the listener is attached, so restoring the saved flag does not
		// itself run enableControlsDependsOnReconfigureCheck.
		checkBox.setChecked(SurveySettings.getInstance()._isReconfigureRTKRover);
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				SurveySettings.getInstance()._isReconfigureRTKRover = isChecked;
				enableControlsDependsOnReconfigureCheck();
			}
		});
		
		// Rebuilds the adapter and calls correctionSourceChanged. If the new-server entry is the
		// saved selection, that immediately opens the configuration screen.
		updateSpinnerCorrectionSource();

        View buttonCorrectionSourceAction = findViewById(R.id.buttonCorrectionSourceAction);
        buttonCorrectionSourceAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(RTKSetupActivity.this, v);
                popupMenu.getMenuInflater().inflate(R.menu.correction_source_actions, popupMenu.getMenu());// Menu resource, Menu

                ServerSettings ss = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
                // Lock is offered only when the source has no password and unlock only when it has
                // one. With no source selected, lock is removed explicitly and unlock is removed
                // because isPassEmpty stays true, so neither appears.
                boolean isPassEmpty = true;
                if (ss != null) {
                    if (ss._password != null && ss._password.length() > 0)
                        isPassEmpty = false;
                } else {
                    // no style selected: neither lock nor unlock applies
                    popupMenu.getMenu().removeItem(R.id.lockStyle);
                }
                if (isPassEmpty)
                    popupMenu.getMenu().removeItem(R.id.unlockStyle);
                else
                    popupMenu.getMenu().removeItem(R.id.lockStyle);
                popupMenu.show();

                // Handle item selection
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.renameStyle) {
                            renameStylePressed();
                        } else if (item.getItemId() == R.id.duplicateStyle) {
                            duplicateStylePressed();
                        } else if (item.getItemId() == R.id.deleteStyle) {
                            deleteStylePressed();
                        } else if (item.getItemId() == R.id.lockStyle) {
                            lockStylePressed();
                        } else if (item.getItemId() == R.id.unlockStyle) {
                            unlockStylePressed();
                        }
                        return true;
                    }
                });
            }
        });

		Button button = (Button) findViewById(R.id.buttonConfigure);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				configureButtonPressed(RTKSetupActivity.this);
			}
		});

		button = (Button) findViewById(R.id.buttonConfigureInternet);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				configureInternetButtonPressed(RTKSetupActivity.this);

			}
		});
		
		// Restores the selected source's working-time position only when it fits the spinner; for
		// example, index 7 on a five-item spinner leaves the current selection unchanged.
		ServerSettings ss = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
		if(ss != null) {
			Spinner spinner = (Spinner)findViewById(R.id.spinnerMaxWorkingTime);
			int index = ss.getMaxWorkingTimePosition();
			if(index >= 0 && index < spinner.getCount())
				spinner.setSelection(index);
		}
		
		button = (Button) findViewById(R.id.buttonLogging);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RTKSetupActivity.this, FileLoggingActivity.class);
				startActivity(intent);
			}
		});
		
		// May also give settings._fileName a new name if that file already exists on the receiver.
		updateFileLoggingInfo();
		
    	button = (Button) findViewById(R.id.buttonReadCS);
        // The Read CS button is looked up with a null check, so layouts without it still work.
        if(button != null) {
        	button.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
    				if(_rover != null) {
    					_rover.buttonCSClicked(false);
    				}
    			}
    		});
        }
		
		button = (Button) findViewById(R.id.buttonApply);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
 				SurveySettings settings = SurveySettings.getInstance();
				// Copies the checkbox into settings before the check below, so the warning follows
				// what is on screen.
				settings._isReconfigureRTKRover = ((CheckBox) findViewById(R.id.checkReConfigure)).isChecked();
				CorrectionSources source = CorrectionSources.getInstance(true);
				ServerSettings server_setting = source.getSelectedCorrectionSource();
				
				// Reconfiguring with no source asks for confirmation; Yes saves and starts anyway,
				// while No closes the dialog and changes nothing.
				if(settings._isReconfigureRTKRover && server_setting == null) {
					new AlertDialog.Builder(RTKSetupActivity.this)
				        .setTitle(__("Warning"))
				        .setMessage(__("You didn't select a correction source.") + "\n" + __("Do you want to continue anyway?"))
				        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	saveRTKSettings();
				            }
				         })
				        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            }
				         })
				        .setIcon(android.R.drawable.ic_dialog_alert)
				        .show();
				} else {
					saveRTKSettings();
				}
			}
		});

		button = (Button) findViewById(R.id.buttonCancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel hands control to the rover helper, which stops RTK with the flag false.
				_rover.stopRTK(false);
			}
		});
		// Must follow updateSpinnerCorrectionSource, because it reads the spinner's selected
		// position to decide whether a source is chosen.
		enableControlsDependsOnReconfigureCheck();

		boolean check = false;
		// Reset on each resume so that a later intent without the extra leaves wizard mode off.
		_isWizard = false;
		if(getIntent().hasExtra("WizardConnect")) {
			check = getIntent().getBooleanExtra("WizardConnect", false);
			if(check) _isWizard = true;
		}
		
		
		if(getIntent().hasExtra("WizardCorrectionSourceSelected")) {
			// A wizard may preselect a spinner index; setting it can fire the item-selected
			// listener and so run correctionSourceChanged again.
			int server_index = getIntent().getIntExtra("WizardCorrectionSourceSelected", -1);
			Spinner spinner = (Spinner)findViewById(R.id.spinnerCorrectionSource);
			spinner.setSelection(server_index);
		}
		
		// Lets the rover helper react to the source and reference frame chosen above.
		_rover.refFrameChanged();
	}
    
	@Override
	public void onPause() {
		super.onPause();
		// Saving happens on every pause, so the working-time choice survives leaving the screen by
		// any route.
		closeActivity();
	}
	
	public void enableControlsDependsOnReconfigureCheck() {
		// The source spinner and Configure button follow the reconfigure flag alone. The action
		// button and working-time spinner also need a position above 0, which counts as no source;
		// with reconfigure on and position 0, the spinner is enabled but the actions are not.
		boolean check = SurveySettings.getInstance()._isReconfigureRTKRover;
		
		Spinner spinner = (Spinner) findViewById(R.id.spinnerCorrectionSource);
		Button button = (Button) findViewById(R.id.buttonConfigure);
		spinner.setEnabled(check);
		button.setEnabled(check);
		
		boolean haveServerSelected = (spinner.getSelectedItemPosition() > 0);
		
		View buttonCorrectionSourceAction = findViewById(R.id.buttonCorrectionSourceAction);
		buttonCorrectionSourceAction.setEnabled(check && haveServerSelected);

		Spinner spinnerMaxWorkingTime = (Spinner)findViewById(R.id.spinnerMaxWorkingTime);
		spinnerMaxWorkingTime.setEnabled(check && haveServerSelected);
	}

	public void correctionSourceChanged() {
		Spinner spinner = (Spinner)this.findViewById(R.id.spinnerCorrectionSource);
		CorrectionSources source = CorrectionSources.getInstance(true);
		// This index is the shared selection that every getSelectedCorrectionSource call reads
		// back.
		source._selected_index = spinner.getSelectedItemPosition();
		// when new server is selected - let's show details for configuration
		if(source.isNewServerSelected()) {
			configureButtonPressed(this);
		} else {
			source.saveLastCorrectionSource();
			enableControlsDependsOnCorrectionSource();
			updateCorrectionSourceInformation();
			
			// check options
			checkReceiverOptionsForCorrectionSource();
		}
		
		// Runs in both branches, so the Read CS button visibility always matches the current
		// selection.
		updateReferenceFrameAndCSFromCorrectionSource();
	}
   
	/**
	 * True only when reconfiguring with an NTRIP source whose reference frame and CS are both
	 * non-null and both report RTCM3; an RCV source or a missing frame yields false.
	 */
	public boolean isRTCM3CS() {
		SurveySettings settings = SurveySettings.getInstance();
		ServerSettings server_setting = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
		boolean is_rtcm3_cs = false;
		if(settings._isReconfigureRTKRover && server_setting != null && 
				server_setting._protocol == EProtocol.PROTOCOL_NTRIP) {
			if (server_setting._refframe != null && server_setting._rtcm3cs != null && 
					server_setting._refframe.isRTCM3() && server_setting._rtcm3cs.isRTCM3()) {
				is_rtcm3_cs = true;
			} 
		}
		return is_rtcm3_cs;
	}
	
	public void updateReferenceFrameAndCSFromCorrectionSource() {
		SurveySettings settings = SurveySettings.getInstance();
		ServerSettings server_setting = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
		if(server_setting != null) {
			_rover.refFrameChanged();
			// The Read CS button is shown only for this RTCM3 case and is hidden whenever no
			// source is selected.
			boolean is_rtcm3_cs = isRTCM3CS();
			String vrs_name;
			NtripSettings ns = server_setting._ntrip;
			if(ns != null)
				vrs_name = getVRSName(ns._address, ns._port);
			else
				vrs_name = __("VRS");
			
			Button button = (Button) findViewById(R.id.buttonReadCS);
	    	if(button != null) {	    		
    			button.setVisibility(is_rtcm3_cs? View.VISIBLE : View.GONE);
    		}	    	
		} else {
			Button button = (Button) findViewById(R.id.buttonReadCS);
	    	if(button != null) {
    			button.setVisibility(View.GONE);
	    	}
		}
	}
	
	/**
	 * Builds the receiver option codes the selected source needs, asks the receiver model for
	 * their state, and warns about any that are unavailable.
	 */
	public void checkReceiverOptionsForCorrectionSource() {		
		ServerSettings server_setting = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();

		if(server_setting == null)
			return;
		
		ArrayList<String> options = new ArrayList<String>();
		// Requested for every source type.
		options.add("PDIF");
		
		if(server_setting._protocol == EProtocol.PROTOCOL_UHF && 
			server_setting._rover_radio_connected_to == ServerSettings.ERadioConnectedTo.INTERNAL) {
			options.add("_UHF");
		}
		
		if((server_setting._protocol == EProtocol.PROTOCOL_NTRIP || server_setting._protocol == EProtocol.PROTOCOL_RCV) && 
			server_setting._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.GSM_3G) {
			options.add("_GSM");
		}
		
		// "rtcm3" is tested before "rtcm" because any type containing "rtcm3" also contains
		// "rtcm"; "rtcm3.2" therefore adds only RM3I. The checks are case-sensitive substring
		// matches.
		if(server_setting._correction_type != null) {
			if(server_setting._correction_type.indexOf("rtcm3") != -1) {
				options.add("RM3I");
			} else if(server_setting._correction_type.indexOf("cmr") != -1) {
				options.add("CMRI");
			} else if(server_setting._correction_type.indexOf("rtcm") != -1) {
				options.add("RTMI");
			}		
		}
		
		
		ReceiverModel model = ReceiverModel.getInstance();
		ArrayList<OAFItem> oafs = model.getOAFForOptions(options.toArray(new String[0]));
		String errors = "";
		for(OAFItem oaf : oafs) {
			// An option counts as missing when its current value is below 1; missing titles are
			// comma-joined, so two gaps give "A,B", and with none missing no toast appears.
			if(oaf.cur < 1) {
				if(errors.length() > 0) errors += ",";
				errors += oaf.title;
			}
		}
		
		if(errors.length() > 0) {
			showToastLong(__("No options:") + "\n" + errors);
		}
	}
	
	public void updateCorrectionSourceInformation() {
		// Pairs description lines with value lines into "description<TAB>value" rows on the
		// Configure button: "Type\nPort" with "NTRIP\nWiFi" becomes "Type\tNTRIP\nPort\tWiFi". A
		// description without a matching value gets a tab and nothing after it.
		Pair<String,String> info = CorrectionSources.getInstance(true).getSelectedCorrectionSourceInfo(this);
		
		Button button = (Button) findViewById(R.id.buttonConfigure);
		String[] descriptions = info.first.split("\\\n");
		String[] values = info.second.split("\\\n");
		String text = "";
		for(int i = 0; i < descriptions.length; i++) {
			if(i != 0)
				text += "\n";
			text += descriptions[i].replace("\n", "");			
			text += "\t";
			if(i < values.length)
				text += values[i].replace("\n", "");
			
		}
    	button.setText(text);
	}

	/**
	 * Static so it needs only the spinner and a context. It picks the string array for the source
	 * type and receiver model, then selects the entry that matches the stored connection.
	 */
	public static void updateConnectedToSpinner(Spinner spinner_connected_to, Context context) {
		boolean reconfigure = SurveySettings.getInstance()._isReconfigureRTKRover;
		int selected_index = 0;
		CorrectionSources source = CorrectionSources.getInstance(true);
		ServerSettings ss = source.getSelectedCorrectionSource();
		// With no selection, it falls back to the last used source; if there is still none, the
		// spinner is left untouched.
		if(ss == null) {
			source.setLastCorrectionSource();
			ss = source.getSelectedCorrectionSource();
		}
		if(ss == null)
			return;
		
		
		EProtocol protocol = source.getSelectedSourceType();
		boolean isFH = (protocol == EProtocol.PROTOCOL_FH);
		boolean isUHF = (protocol == EProtocol.PROTOCOL_UHF);
		boolean isCSD = (protocol == EProtocol.PROTOCOL_CSD);
		boolean isInternet = (protocol == EProtocol.PROTOCOL_RCV || protocol == EProtocol.PROTOCOL_NTRIP);
		boolean is_base = (protocol == EProtocol.PROTOCOL_NETHUB_BASE || protocol==EProtocol.PROTOCOL_NTRIPSERVER_BASE || 
				protocol==EProtocol.PROTOCOL_STATIC_IP_BASE );
		boolean isRadio = isFH || isUHF || isCSD || (protocol == EProtocol.PROTOCOL_GENERIC_RADIO);
		
				
		// An unknown protocol hides the spinner but keeps its space, since it is set to INVISIBLE
		// rather than GONE.
		spinner_connected_to.setEnabled(protocol != EProtocol.PROTOCOL_UNKNWON);
		spinner_connected_to.setVisibility(protocol != EProtocol.PROTOCOL_UNKNWON ? View.VISIBLE : View.INVISIBLE);
		
		ArrayAdapter<CharSequence> adapter = null;
		ReceiverModel model = ReceiverModel.getInstance();
		boolean isTriumph1 = model.isTriumph1();
		boolean isTriumph2 = model.isTriumph2();
		boolean isTriumph3 = model.isTriumph3();
		boolean isGISMore = model.isGisMore();
		boolean isSigma = model.isSigma();
		boolean isOmega = model.isOmega();
		boolean isDarkTheme = ThemeUtils.isBlackTheme();
		
		// Internet and base types pick an internet array and radio types a radio array; anything
		// else keeps the generic array. The model checks run in order, so the first match wins,
		// with Triumph1 before Triumph2 and so on.
		int strArrayId = R.array.connected_to_array;
		if (isInternet || is_base){
			strArrayId = R.array.connected_to_array_internet;
			if(isTriumph1) {
				strArrayId = R.array.connected_to_array_internet_triumph1;
			} else if(isTriumph2) {
				strArrayId = R.array.connected_to_array_internet_triumph2;								
			} else if(isGISMore) {
				strArrayId = R.array.connected_to_array_internet_gismore;
			} else if(isSigma) {
				strArrayId = R.array.connected_to_array_internet_sigma;
			} else if(isOmega) {
				strArrayId = R.array.connected_to_array_internet_omega;
			} else if(isTriumph3) {
				strArrayId = R.array.connected_to_array_internet_triumph3;
			}
		} else if (isRadio){
			strArrayId = R.array.connected_to_array_radio;
			if(isTriumph1) {
				strArrayId = R.array.connected_to_array_radio_triumph1;
			} else if(isTriumph2) {
				strArrayId = R.array.connected_to_array_radio_triumph2;								
			} else if(isGISMore) {
				strArrayId = R.array.connected_to_array_radio_gismore;
			} else if(isSigma) {
				strArrayId = R.array.connected_to_array_radio_sigma;
			} else if(isOmega) {
				strArrayId = R.array.connected_to_array_radio_omega;
			} else if(isTriumph3) {
				strArrayId = R.array.connected_to_array_radio_triumph3;
			}
		}
		adapter = ArrayAdapter.createFromResource(
			context,
			strArrayId,
			android.R.layout.simple_spinner_item);
		if(isDarkTheme) {
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		} else {
			adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		}
		
		spinner_connected_to.setAdapter(adapter);
		// CSD sources are forced to the internal modem, so they always show index 2.
		if(isCSD) {
			ss._rover_radio_connected_to = ERadioConnectedTo.INTERNAL;
		}
		if(isRadio) {
			// Radio positions are Bluetooth 0, serial 1 and internal 2, with anything else falling
			// back to 0. No count check is made here, unlike the internet branch.
			if (ss._rover_radio_connected_to == ERadioConnectedTo.BLUETOOTH_B) {
				selected_index = 0;
			} else if (ss._rover_radio_connected_to == ERadioConnectedTo.SERIAL_B) {
				selected_index = 1;
			} else if (ss._rover_radio_connected_to == ERadioConnectedTo.INTERNAL) {
				selected_index = 2;
			} else {
				selected_index = 0;
			}
			spinner_connected_to.setSelection(selected_index);
		} else if(isInternet || is_base) {
			if (ss._rover_internet_connected_to == EInternetConnectedTo.CONTROLLER) {
				selected_index = 0;
			} else if (ss._rover_internet_connected_to == EInternetConnectedTo.WIFI) {
				selected_index = 1;
			} else if (ss._rover_internet_connected_to == EInternetConnectedTo.GSM_3G) {
				selected_index = 2;
			} else if (ss._rover_internet_connected_to == EInternetConnectedTo.LAN) {
				selected_index = 3;
			} else {
				selected_index = 0;
			}
			// Internet positions are controller 0, WiFi 1, GSM 2 and LAN 3. A model array with
			// fewer items, for example three items with LAN stored, keeps the adapter's default
			// selection.
			int items_count = spinner_connected_to.getCount();
			if(items_count > selected_index)
				spinner_connected_to.setSelection(selected_index);
		}
		// Without reconfiguration the spinner stays visible but read-only.
		if(!reconfigure)
			spinner_connected_to.setEnabled(false);
	}
	
	/**
	 * Maps a period in seconds to a spinner position, using a 0.0001 tolerance for double
	 * comparison. A list of more than three items is read as 1, 0.5, 0.2, 2, 5 and a shorter one
	 * as 1, 2, 5. For example, 0.5 gives position 1 on the long list, while 2.0 gives position 3
	 * on the long list and 1 on the short one. Unmatched periods select position 0.
	 */
	public static void updateCorrectionPeriodSpinner(Spinner spinner_correction_period, double correction_period) {
		int items_count = spinner_correction_period.getCount();
		int selected_index = 0;
		
		if(items_count > 3) {
			if(Math.abs(correction_period - 0.5) < 0.0001) 
				selected_index = 1;
			else if(Math.abs(correction_period - 0.2) < 0.0001) 
				selected_index = 2;
			else if(Math.abs(correction_period - 2.0) < 0.0001) 
				selected_index = 3;
			else if(Math.abs(correction_period - 5.0) < 0.0001) 
				selected_index = 4;
		} else {
			if(Math.abs(correction_period - 2.0) < 0.0001) 
				selected_index = 1;
			else if(Math.abs(correction_period - 5.0) < 0.0001) 
				selected_index = 2;
		}
		
		spinner_correction_period.setSelection(selected_index);
	}

	/**
	 * The inverse of updateCorrectionPeriodSpinner. Any position not listed, including 0 and -1
	 * for no selection, gives 1 second.
	 */
	public static double getCorrectionPeriodFromSpinner(Spinner spinner_correction_period) {
		int index = spinner_correction_period.getSelectedItemPosition();
		int items_count = spinner_correction_period.getCount();
		
		if(items_count > 3) {
			if(index == 1) {
				return 0.5;
			} else if(index == 2) {
				return 0.2;
			} else if(index == 3) {
				return 2.0;
			} else if(index == 4) {
				return 5.0;
			}
		} else {
			if(index == 1) {
				return 2.0;
			} else if(index == 2) {
				return 5.0;
			}
		}
		return 1;
	}

    /**
     * Static lookup that retries once after restoring the last used source; it returns null when
     * there is no instance or still no selection.
     */
    public static ServerSettings getSelectedCorrectionSource() {
        CorrectionSources source = CorrectionSources.getInstance(true);
        if(source == null) {
            return null;
        }
        ServerSettings ss = source.getSelectedCorrectionSource();
        if(ss == null) {
            source.setLastCorrectionSource();
            ss = source.getSelectedCorrectionSource();
        }

        return ss;
    }

	/**
	 * A source with a non-empty password opens its configuration screen only after the same
	 * password is typed; otherwise it opens directly.
	 */
	public static void configureButtonPressed(final JavadActivity act) {
        ServerSettings ss = getSelectedCorrectionSource();
        if(ss == null) return;

        // check that it is locked.
        if (ss._password != null && ss._password.length() > 0) {
            final EditText input;

            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(R.string.unock_the_style_string);

            input = new EditText(act);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(layoutParams);
            builder.setView(input);

            builder.setPositiveButton(R.string.unlock_string, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    CorrectionSources source = CorrectionSources.getInstance(true);
                    // Looks the source up again at click time, because the selection may have
                    // changed while the dialog was open; while the new-server entry is selected,
                    // the click does nothing.
                    ServerSettings ss = getSelectedCorrectionSource();
                    if (ss == null)
                        return;
                    if (!source.isNewServerSelected()) {
                        if (input.getText().toString().equals(ss._password)) {
                            configureStyle(act, ss);
                        } else {
                            act.showToastShort(R.string.wrong_password_title);
                        }
                    }
                }
            });

            builder.show();
        }
        else
            configureStyle(act, ss);
    }

    /**
     * Routes to the configuration activity for the source type. Radio types also receive the modem
     * letter, and every route marks the call as being for a rover.
     */
    public static void configureStyle(final Activity activity, ServerSettings ss) {
        CorrectionSources source = CorrectionSources.getInstance(true);
        EProtocol protocol = source.getSelectedSourceType();
        ReceiverModel model = ReceiverModel.getInstance();
        boolean is_triumph = model.isTriumph1();
        boolean isFH = (protocol == EProtocol.PROTOCOL_FH);
        boolean isUHF = (protocol == EProtocol.PROTOCOL_UHF);
        boolean isCSD = (protocol == EProtocol.PROTOCOL_CSD);
        boolean isInternet = protocol == EProtocol.PROTOCOL_NTRIP;
        boolean isRCV = protocol == EProtocol.PROTOCOL_RCV;
        boolean isGenericRadio = (protocol == EProtocol.PROTOCOL_GENERIC_RADIO);

        // Base-type sources are sent to the NTRIP or RCV screen according to their client type.
        // Without _rcvbase, or with another client type, no screen opens.
        if (protocol == EProtocol.PROTOCOL_STATIC_IP_BASE || protocol == EProtocol.PROTOCOL_NETHUB_BASE
                || protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE) {
            if (ss._rcvbase != null) {
                if (ss._rcvbase._client_type == RCVBaseSettings.ClientType.NTRIP) {
                    isInternet = true;
                    isRCV = false;
                } else if (ss._rcvbase._client_type == RCVBaseSettings.ClientType.RCV) {
                    isInternet = false;
                    isRCV = true;
                }
            }
        }

        String bluetooth_modem = "b";
        // Bluetooth uses "d" instead of "b" on Triumph1 and Triumph1M receivers; serial always
        // uses "d"; internal uses the model's own modem character; any other value uses "b".
        if (is_triumph || model.isTriumph1M()) {
            bluetooth_modem = "d";
        }

        String internal_str = "" + model.modemChar(true);
        String modem;
        if (ss._rover_radio_connected_to == ERadioConnectedTo.BLUETOOTH_B) {
            modem = bluetooth_modem;
        } else if (ss._rover_radio_connected_to == ERadioConnectedTo.SERIAL_B) {
            modem = "d";
        } else if (ss._rover_radio_connected_to == ERadioConnectedTo.INTERNAL) {
            modem = internal_str;
        } else {
            modem = "b";
        }

        if (isFH) {
            Intent intent = new Intent(activity,
                    ConfigureFHActivity.class);
            intent.putExtra("Modem", modem);
            intent.putExtra("IsRover", true);
            activity.startActivity(intent);
        } else if (isUHF) {
            Intent intent = new Intent(activity,
                    ConfigureUHFActivity.class);
            intent.putExtra("Modem", modem);
            intent.putExtra("IsRover", true);
            activity.startActivity(intent);
        } else if (isCSD) {
            Intent intent = new Intent(activity,
                    ConfigureCSDActivity.class);
            intent.putExtra("Modem", modem);
            intent.putExtra("IsRover", true);
            activity.startActivity(intent);
        } else if (isInternet) {
            Intent intent = new Intent(activity, ConfigureNtripActivity.class);
            intent.putExtra("IsRover", true);
            activity.startActivity(intent);
        } else if (isRCV) {
            Intent intent = new Intent(activity, ConfigureRCVActivity.class);
            intent.putExtra("IsRover", true);
            activity.startActivity(intent);
        } else if (isGenericRadio) {
            Intent intent = new Intent(activity, ConfigureGenericRadioActivity.class);
            intent.putExtra("IsRover", true);
            activity.startActivity(intent);
        }
    }

	/**
	 * Only NTRIP and RCV sources have an internet link to configure. WiFi is started for result
	 * 122 so onActivityResult can reconnect, and the controller option opens nothing.
	 */
	public static void configureInternetButtonPressed(final Activity activity) {
		CorrectionSources source = CorrectionSources.getInstance(true);
		EProtocol protocol = source.getSelectedSourceType();
		ServerSettings ss = source.getSelectedCorrectionSource();
		if(ss == null) {
			source.setLastCorrectionSource();
			ss = source.getSelectedCorrectionSource();
		}
		if(ss == null)
			return;
		
		boolean isInternet = protocol == EProtocol.PROTOCOL_NTRIP;
		boolean isRCV = protocol == EProtocol.PROTOCOL_RCV;

		if(isInternet || isRCV) {
			if(ss._rover_internet_connected_to == EInternetConnectedTo.WIFI) {
				Intent intent = new Intent(activity, ConfigureWiFiActivity.class);
				intent.putExtra("IsRover", true);
				activity.startActivityForResult(intent, 122);
			} else if(ss._rover_internet_connected_to == EInternetConnectedTo.GSM_3G) {
				Intent intent = new Intent(activity, ConfigureGPRSActivity.class);
				intent.putExtra("IsRover", true);
				activity.startActivity(intent);
			} else if(ss._rover_internet_connected_to == EInternetConnectedTo.LAN) {
				Intent intent = new Intent(activity, ConfigureLANActivity.class);
				intent.putExtra("IsRover", true);
				activity.startActivity(intent);
			}
		}
	}
	
	/**
	 * Shows the logging state on the Logging button. If the configured file already exists on the
	 * receiver, it first derives a free name from the job name and stores it back into settings.
	 */
	public void updateFileLoggingInfo() {
		Button button = (Button) findViewById(R.id.buttonLogging);
        String txt = __("No file logging");
        
		SurveySettings settings = SurveySettings.getInstance();
		if(settings._isFileLogging) {
			String file_name = null;
			ReceiverModel model = ReceiverModel.getInstance();

			file_name = settings._fileName;
			// the file already exists on the receiver: build a new name from the job name
			if (model.isFileExist(file_name)) {
				JobDB db = JobDB.getInstance();
				file_name = db.getJobName();
				// The cap is 31 characters, or 15 when the name holds Cyrillic letters, since
				// those take two bytes each in the UTF-8 default charset.
				int maxLenFile = 31;
				if (hasRussian(file_name))
					maxLenFile = 15;

				// Truncates only when both the byte length and the character length reach the cap.
				// For example, a 20-letter Cyrillic name is 40 bytes and 20 characters and is cut
				// to 15 characters.
				if (getFileNameLength(file_name) >= maxLenFile && file_name.length() >= maxLenFile)
					file_name = file_name.substring(0, maxLenFile);

				for (int i = 0; i < file_name.length(); i++) {
					if (!isFileNameCharOK(file_name.charAt(i))) {
						// String.replace swaps every occurrence of that character at once, so
						// later copies of it are already fixed by the time the loop reaches them.
						file_name = file_name.replace(file_name.charAt(i), '_');
					}
				}
				// At most 20 candidate names are tried; if all of them exist, the 20th generated
				// name is kept anyway.
				int tryes = 0;
				while (tryes < 20) {
					tryes++;
					if (!model.isFileExist(file_name))
						break;
					file_name = NameGenerator.generateNextName(file_name);
				}
				settings._fileName = file_name;
			}
			// Rates above 1 s are shown in seconds and shorter ones as a frequency: 5.0 shows "at
			// 5sec", and 0.2 shows 1/0.2 = "at 5Hz".
			if(settings._FileLoggingRate > 1.0)
				txt = String.format(__("File %1$s at %2$.0fsec"), file_name, settings._FileLoggingRate);
			else
				txt = String.format(__("File %1$s at %2$.0fHz"), 
					file_name, 1.0/settings._FileLoggingRate);
		}
		button.setText(txt);
	}

	/**
	 * Byte count under the platform default charset, which differs from the character count for
	 * non-ASCII names.
	 */
	public int getFileNameLength(String file_name) { return file_name.getBytes().length;}

	public boolean hasRussian(String file_name) {
		for(int i = 0; i < file_name.length(); i++) {
			if(isRussianChar(file_name.charAt(i))) {
				return true;
			}
		}
		return false;
	}

    /**
     * Covers U+0410 to U+044F, the basic Cyrillic capital and small letters; Ё and ё lie outside
     * this range and return false.
     */
    public boolean isRussianChar(char c) {
        if (c >= '\u0410' && c <= '\u044f') {
            return true;
        }
        return false;
    }

	public boolean isFileNameCharOK(char ch) {
		// Space, comma, braces, parentheses, @, &, double quote, both slashes, colon and angle
		// brackets are rejected; every other character passes.
		String not_supported = " ,{}()@&\"/\\:<>";
		for(int i = 0; i < not_supported.length(); i++) {
			if(ch == not_supported.charAt(i)) {
				return false;
			}
		}
		return true;
	}
	
	public void enableControlsDependsOnCorrectionSource() {
		CorrectionSources source = CorrectionSources.getInstance(true);
		ServerSettings ss = source.getSelectedCorrectionSource();
		
		if(ss == null) {
			source.setLastCorrectionSource();
			ss = source.getSelectedCorrectionSource();
		}
		
		boolean enable = true;
		
		EProtocol protocol = EProtocol.PROTOCOL_UNKNWON;
		if(ss != null)
			protocol = ss._protocol;
		
		
		// haveSource is true exactly when a source with a known protocol is selected, and it later
		// gates the action button and working-time spinner.
		enable = (protocol == EProtocol.PROTOCOL_UNKNWON ? false : true);
		boolean haveSource = enable;

		Button button = (Button) findViewById(R.id.buttonConfigure);
		button.setEnabled(enable);
		button.setVisibility(enable?View.VISIBLE:View.GONE);
			
		button = (Button) findViewById(R.id.buttonConfigureInternet);
		boolean isInternet = protocol == EProtocol.PROTOCOL_NTRIP;
		boolean isRCV = protocol == EProtocol.PROTOCOL_RCV;
		enable = (isInternet || isRCV);
		// The internet button appears only for NTRIP or RCV sources whose rover link is not the
		// controller, and it is hidden with GONE otherwise.
		enable = enable && (ss != null);
		if(enable) {
			if(ss._rover_internet_connected_to == EInternetConnectedTo.CONTROLLER) {
				enable = false;
			} // else -> will be enabled
		}
		
		button.setEnabled(enable);
		button.setVisibility(enable?View.VISIBLE:View.GONE);
		
		if(enable) {
			// Built on the UI thread so handleMessage can safely set the button text that the
			// worker computes.
			_h3 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == 1) {
						String conn_info =  (String)msg.obj;
						Button button = (Button) findViewById(R.id.buttonConfigureInternet);
						button.setText(conn_info);
					}
				}
			};
			
			// The description is built off the UI thread, and the result reaches the button
			// through _h3 as message what == 1.
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					String info = getInternetDescriptionString(RTKSetupActivity.this);
					
					if(_h3 != null)
						Message.obtain(_h3, 1, info).sendToTarget();
				}
			});
			t.start();
		}
		
		
   		boolean reconfigure = SurveySettings.getInstance()._isReconfigureRTKRover;
   		View buttonCorrectionSourceAction = findViewById(R.id.buttonCorrectionSourceAction);
   		buttonCorrectionSourceAction.setEnabled(reconfigure && haveSource);

		Spinner spinnerMaxWorkingTime = (Spinner)findViewById(R.id.spinnerMaxWorkingTime);
		spinnerMaxWorkingTime.setEnabled(reconfigure && haveSource);
	}
	
	/**
	 * Builds a one-line summary of the rover's WiFi, 3G or LAN settings from the receiver model.
	 * It returns an empty string for a null activity, no source, or a controller link.
	 */
	public static String getInternetDescriptionString(JavadActivity act) {
		if (act == null)
			return "";
		ReceiverModel model = ReceiverModel.getInstance();
		CorrectionSources source = CorrectionSources.getInstance(true);
		ServerSettings ss = source.getSelectedCorrectionSource();
		if(ss == null) {
			source.setLastCorrectionSource();
			ss = source.getSelectedCorrectionSource();
		}
		if(ss == null)
			return "";
		
		
		String txt = "";
		if(ss._rover_internet_connected_to == EInternetConnectedTo.WIFI ) {
			String wifi_mode = model.getWiFiMode();
			WLANSettings wlan_settings = model.getWLANSettings();
			String dhcp = "";
			if (wlan_settings.dhcp == WLANSettings.DHCP.CLIENT) {
				dhcp = act.__("client");
			} else if (wlan_settings.dhcp == WLANSettings.DHCP.SERVER) {
				dhcp = act.__("server");
			} else {
				dhcp = act.__("off");
			}
			
			String ssid = "";
			// Shows only the configured SSID when the current one is empty or the same; otherwise
			// it shows "current(configured)", so CurSSID "Office" and SSID "Field" give
			// "Office(Field)".
			if (wlan_settings.CurSSID == null
					|| wlan_settings.CurSSID.length() == 0
				    || (wlan_settings.CurSSID != null && wlan_settings.CurSSID.equals(wlan_settings.SSID)))
				ssid = wlan_settings.SSID;
			else
				ssid = wlan_settings.CurSSID + "(" +wlan_settings.SSID + ")";
			
			txt = String.format(act.getString(R.string.setup_internet_wifi_format), wifi_mode, ssid, 
					wlan_settings.WLANAPMode, dhcp);
		} else if(ss._rover_internet_connected_to == EInternetConnectedTo.GSM_3G ) {
			GPRSSettings gprs_settings = model.getGPRSSettings();
			txt = String.format(act.getString(R.string.setup_internet_3g_format), 
				gprs_settings.registrationMode,
				"" + gprs_settings.simCard, gprs_settings.APN);
		} else if(ss._rover_internet_connected_to == EInternetConnectedTo.LAN) {
			LANSettings lan_settings = model.getLANSettings();
			String dhcp = "";
			if (lan_settings.dhcp == LANSettings.DHCP.CLIENT) {
				dhcp = act.__("client");
			} else if (lan_settings.dhcp == LANSettings.DHCP.SERVER) {
				dhcp = act.__("server");
			} else {
				dhcp = act.__("off");
			}
			
			txt = String.format(act.getString(R.string.setup_internet_lan_format), 
				lan_settings.IP, dhcp);
		}
		return txt;
	}
	
	public void saveRTKSettings() {
		@SuppressWarnings("unused")
		SurveySettings settings = SurveySettings.getInstance();
		boolean is_reconfigure = (((CheckBox) findViewById(R.id.checkReConfigure)).isChecked());
		Spinner spinner = null;
		
		spinner = (Spinner)findViewById(R.id.spinnerMaxWorkingTime);
		// The spinner position itself, not a time value, is passed as the maximum working time.
		int max_working_time = spinner.getSelectedItemPosition();

		// Reconfiguration follows the checkbox on screen rather than the stored flag.
		_rover.startRTKRover(is_reconfigure, max_working_time);
	}
	
	@Override
	public void setupSurvey() {
    	SurveySettings settings = SurveySettings.getInstance();
    	
    	settings._surveyType = SurveySettings.SurveyType.RTK;
    	settings._isRTKMode = true;
    	// Advances the point name before the file-name check, so the new name stays in settings
    	// even when the check stops the start.
    	settings._pointName = SurveySettings.generateNextSiteName(settings._pointName);
 
    	SurveyModel model = SurveyModel.getInstance();
    	
    	// With logging on, a bad receiver file name stops the start here, and a toast gives the
    	// reason.
    	if(!checkReceiverFileName())
    		return;
    	    	
       	model.doStartSurvey(this, new ResultListener() {
			@Override
		    public void resultOK(String str_res) {
				String port_name = null;
				if(_rover != null) {
					port_name = _rover._correctionPort;
				}
				SurveySettings settings = SurveySettings.getInstance();
				ReceiverModel model = ReceiverModel.getInstance();
				
				boolean is_wrapped = false;
		    	// Base corrections are wrapped into the receiver file only when logging is on with
		    	// a non-empty file name, base logging is enabled and the rover has a correction
		    	// port. With a port but no wrap, wrapping is turned off explicitly for that port.
		    	if(settings._isFileLogging && settings._fileName != null && settings._fileName.length() > 0 && port_name != null) {
		    		if(settings._isLogBaseCorrection) {
		    			model.wrapBaseCorrectionIntoReceiverFile(port_name);
		    			is_wrapped = true;
		    		}
		    	}
            	if(!is_wrapped && port_name != null) {
            		model.dontWrapBaseCorrectionIntoReceiverFile(port_name);
            	}
            	if(_rover != null)
            		_rover.closeProgressDialog();
            	showToastLong(__("RTK Started OK"));
            	
            	model.enableMessagesForStatusBar(settings._isUseCSFromVRS, false, false);
            	// In wizard mode, a successful start returns RESULT_OK to the caller and closes
            	// this screen.
            	if (_isWizard) {
        			Intent ret_intent = new Intent();
        			setResult(Activity.RESULT_OK, ret_intent);
        			closeActivity();
        			finish();
        		}
			}

			@Override
			public void resultError(final int error_id) {
				if(_rover != null)
					_rover.closeProgressDialog();
				// error_id is treated as a string resource id and shown as a long toast.
				String err_message = getString(error_id);
				showToastLong(err_message);
			}
		});
	}

	/**
	 * Checks the name only when file logging is on; empty, too long and bad-character results each
	 * show their own toast and return false.
	 */
	public boolean checkReceiverFileName() {
		SurveySettings settings = SurveySettings.getInstance();
		
    	if(settings._isFileLogging) {
        	SurveySettings.ReceiverFileCheck res = settings.isReceiverFileNameCorrect(settings._fileName);
        	if(res == SurveySettings.ReceiverFileCheck.EMPTY) {
        		Toast.makeText(RTKSetupActivity.this, __("Receiver file name empty!"), Toast.LENGTH_LONG).show();
        		return false;
        	} else if(res == SurveySettings.ReceiverFileCheck.TOO_LONG) {
        		Toast.makeText(RTKSetupActivity.this, __("Receiver file name is too long!"), Toast.LENGTH_LONG).show();
        		return false;
        	} else if(res == SurveySettings.ReceiverFileCheck.WRONG_CHAR) {
        		Toast.makeText(RTKSetupActivity.this, __("Receiver file name has wrong chars!"), Toast.LENGTH_LONG).show();
        		return false;
        	} 
    	}
    	return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result of the Wi-Fi configuration started by configureInternetButtonPressed
		if(requestCode == 122) {
			// A cancelled or failed WiFi result falls through to the superclass handling.
			if(resultCode == RESULT_OK) {
				ReceiverModel model = ReceiverModel.getInstance();
				if(model.isDisconnected())
					model.reconnect(null);
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	    
	@Override
	public void closeActivity() {
		// Stores the working-time spinner position into the selected source; onResume reads it
		// back through getMaxWorkingTimePosition.
		ServerSettings ss = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
		if(ss != null) {
			Spinner spinner = (Spinner)findViewById(R.id.spinnerMaxWorkingTime);
			int index = spinner.getSelectedItemPosition();
			ss.setMaxWorkingTimeByPosition(index);
		}
		
		SurveySettings settings = SurveySettings.getInstance();

		if(_status_bar_updater != null) {
			_status_bar_updater.disconnectFromActivity();
			_status_bar_updater = null;
		}
		_handler = null;
		if(_rover != null)
			_rover.closeProgressDialog();
	}

	/**
	 * Callback for showEditTextDialog: return null or an empty string on success, or a message to
	 * show as a toast.
	 */
	public interface HandleValueListener {
		String handleInputValue(String value);
	}

    /**
     * Renames the selected source by saving it under the new name and deleting the old .ini file.
     * The spinner is then rebuilt with the renamed entry selected.
     */
    public void renameStylePressed() {
        ServerSettings ss = getSelectedCorrectionSource();
        if(ss == null)return;

        showEditTextDialog(ss._name, __("Rename Correction Source"), __("Rename"),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, new HandleValueListener() {
                    @Override
                    public String handleInputValue(String value) {
                        boolean save_ok = false;
                        boolean delete_ok = false;

                        ServerSettings ss = getSelectedCorrectionSource();
                        if (ss == null) return __("Error");

                        // Unchanged names and names whose .ini file already exists are rejected
                        // before anything is modified.
                        if (value.equals(ss._name)) {
                            return __("The same value!");
                        }

                        File file = new File(FileFunctions.getCorrectionSourcesFolder(), value+".ini");
                        if (file.exists()) {
                            return __("Such correction source name already exists!");
                        }
                        // The old file path is captured before _name changes, because saveToFile
                        // writes under the new name.
                        file = new File(FileFunctions.getCorrectionSourcesFolder(), ss._name+".ini");

                        ss._name = value;

                        save_ok = ss.saveToFile();
                        if (save_ok) {
                            // The old file is deleted only after the new one is saved, so a failed
                            // save leaves the original file in place.
                            delete_ok = file.delete();
                        }
                        CorrectionSources source = CorrectionSources.getInstance(true);
                        source.createValues();
                        // Reselects the renamed entry by exact name match; if it is not found,
                        // selection falls back to position 0.
                        source._selected_index = 0;
                        for (int i = 0; i < source._servers_names.size(); i++) {
                            if (source._servers_names.get(i).equals(value) == true) {
                                source._selected_index = i;
                                break;
                            }
                        }
                        source.updateServerSettingsFor(ss);

                        updateSpinnerCorrectionSource();

                        // Success, which closes the dialog, requires both the save and the delete.
                        if (save_ok && delete_ok)
                            return null;
                        else
                            return __("Can't rename style!");
                    }
                }
        );
    }

    /**
     * Works like rename but leaves the old file, so both names exist afterward and the copy
     * becomes the selection.
     */
    public void duplicateStylePressed() {
        ServerSettings ss = getSelectedCorrectionSource();
        if(ss == null)return;

        showEditTextDialog(ss._name, __("Duplicate Correction Source"), __("Duplicate"),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, new HandleValueListener() {
                    @Override
                    public String handleInputValue(String value) {
                        boolean save_ok = false;

                        ServerSettings ss = getSelectedCorrectionSource();
                        if (ss == null) return __("Error");

                        if (value.equals(ss._name)) {
                            return __("The same value!");
                        }

                        File file = new File(FileFunctions.getCorrectionSourcesFolder(), value+".ini");
                        if (file.exists()) {
                            return __("Such correction source name already exists!");
                        }

                        // Renaming the in-memory settings makes saveToFile write the copy under
                        // the new name.
                        ss._name = value;

                        save_ok = ss.saveToFile();

                        CorrectionSources source = CorrectionSources.getInstance(true);
                        source.createValues();
                        source._selected_index = 0;
                        for (int i = 0; i < source._servers_names.size(); i++) {
                            if (source._servers_names.get(i).equals(value) == true) {
                                source._selected_index = i;
                                break;
                            }
                        }
                        source.updateServerSettingsFor(ss);

                        updateSpinnerCorrectionSource();

                        if (save_ok)
                            return null;
                        else
                            return __("Can't duplicate style!");
                    }
                }
        );
    }

    public void showEditTextDialog(String value, String title, String action_str, int inputtype,
                            final HandleValueListener value_handler) {
        final EditText input;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);

        input = new EditText(this);
        input.setText(value);
        // Puts the cursor at the end and selects all text on focus, so typing replaces the old
        // name.
        if (value != null) {
            input.setSelection(value.length());
            input.setSelectAllOnFocus(true);
        }
        input.setInputType(inputtype);
        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        builder.setView(input);

        builder.setPositiveButton(action_str, new DialogInterface.OnClickListener() {
            @Override	    	
            public void onClick(DialogInterface dialog, int which) {
                // The trimmed text goes to the handler; a non-empty reply is shown as a toast,
                // while null or empty cancels the dialog.
                String res = value_handler.handleInputValue(input.getText().toString().trim());
                if (res != null && res.length() != 0) {
                    showToastLong(res);
                } else {
                    dialog.cancel();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override    	
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Asks for confirmation, and only the Delete button runs deleteStyle.
     */
    public void deleteStylePressed() {
		ServerSettings ss = getSelectedCorrectionSource();
		if(ss == null)
			return;
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(String.format(__("Delete style %s"), ss._name));
		dialog.setMessage(String.format(__("Do you want to delete style %s?\nThe action can be undone!"), ss._name));
		dialog.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	deleteStyle();
		    }
		});
		
		dialog.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		      /* User clicked Cancel. Do nothing. */
		    }
		});

		dialog.show();
	}
	
	public boolean deleteStyle() {
		ServerSettings ss = getSelectedCorrectionSource();
		if(ss == null)
			return false;
		
		CorrectionSources source = CorrectionSources.getInstance(true);

		// The new-server entry has no file, so only the list is reset. For a saved source, a
		// missing file or a failed delete shows the path and returns false.
		if (!source.isNewServerSelected()) {
			File f = new File(FileFunctions.getCorrectionSourcesFolder(), ss._name+".ini");
			boolean deleted = false;
			if(f.exists()) 
				deleted = f.delete();
			if(!deleted) {
				showToastLong(String.format(__("Can not delete correction source %1$s \n( file %2$s )"), 
					ss._name, f.getAbsolutePath()));
				return false;
			}
		} 
		source.createValues();
		// After the list is rebuilt, selection returns to position 0 and the spinner is refreshed.
		source._selected_index = 0;
		setSourceToUnknown();
		updateSpinnerCorrectionSource();	
		return true;
	}

    public boolean lockStylePressed() {
        final CorrectionSources source = CorrectionSources.getInstance(true);

        if (getSelectedCorrectionSource() == null) return false;

        // Returns false without a dialog while the new-server entry is selected; otherwise it
        // shows the dialog and returns true before the user answers.
        if (!source.isNewServerSelected()) {
            final EditText passwordInput;
            final EditText confirmInput;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(__("Lock Correction source from modification by password"));

            LinearLayout passLayout = new LinearLayout(this);
            passLayout.setOrientation(LinearLayout.VERTICAL);

            passwordInput = new EditText(this);
            passwordInput.setHint(__("Password"));
            passLayout.addView(passwordInput);

            confirmInput = new EditText(this);
            confirmInput.setHint(__("Confirm"));
            passLayout.addView(confirmInput);

            builder.setView(passLayout);

            builder.setPositiveButton(__("Lock"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    String pass = passwordInput.getText().toString();
                    // Both fields must match exactly; on a mismatch the source is left unchanged.
                    if (!pass.equals(confirmInput.getText().toString())) {
                        showToastLong("Password mismatch!");
                        return;
                    }
                    CorrectionSources source = CorrectionSources.getInstance(true);
                    ServerSettings ss = getSelectedCorrectionSource();
                    // The password is saved to the source's file, so configureButtonPressed will
                    // ask for it from then on.
                    ss._password = pass;
                    ss.saveToFile();
                    showToastShort(__("Style has locked of modification"));
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Do nothing
                    }
                }
            );

            builder.show();
            return true;

        }
        return false;
    }

    /**
     * Mirrors lockStylePressed: a matching password clears it and saves the file, while a wrong
     * one only shows a toast.
     */
    public boolean unlockStylePressed() {
        final CorrectionSources source = CorrectionSources.getInstance(true);

        if (getSelectedCorrectionSource() == null) return false;

        if (!source.isNewServerSelected()) {
            final EditText input;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(__("Unock the style with password"));

            input = new EditText(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(layoutParams);
            builder.setView(input);

            builder.setPositiveButton(__("Unlock"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    CorrectionSources source = CorrectionSources.getInstance(true);
                    ServerSettings ss = getSelectedCorrectionSource();
                    if (ss == null)
                        return;
                    if (!source.isNewServerSelected()) {
                        if (input.getText().toString().equals(ss._password)) {
                            ss._password = null;
                            ss.saveToFile();
                            showToastShort(__("Style has been unlocked."));
                        } else {
                            showToastShort(__("Wrong password!"));
                        }
                    }
                }
            });

            builder.show();
            return true;

        }
        return false;
    }

	/**
	 * Moves the selection back to position 0 whenever the new-server entry is selected.
	 */
	public void setSourceToUnknown() {
		CorrectionSources source = CorrectionSources.getInstance(true);
		if(source.isNewServerSelected())
			source._selected_index = 0;
	}
	
	public void updateSpinnerCorrectionSource() {
		Spinner spinner_correction_source = (Spinner) findViewById(R.id.spinnerCorrectionSource);
		boolean isDarkTheme = isBlackTheme();
    	ArrayAdapter<String> adapter = null;
		
		CorrectionSources source = CorrectionSources.getInstance(true);
		
		adapter = source.getSpinnerAdapter(this, isDarkTheme);
		// A null adapter keeps the spinner's previous adapter.
		if(adapter != null)
			spinner_correction_source.setAdapter(adapter);
		spinner_correction_source.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				correctionSourceChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}
			
		});
		
		spinner_correction_source.setSelection(source._selected_index);
		// Called explicitly so dependent controls update right away, whether or not setSelection
		// fires the listener.
		correctionSourceChanged();
	}
	
	/**
	 * Reads a "Server: " line from the cached source table and keeps its first two space-separated
	 * words. For example, "Server: Caster Name 2.0" gives "Caster Name". The header must appear
	 * after offset 0 and end in a newline; otherwise "VRS" is returned.
	 */
	public String getVRSName(String vrstr, int port) {
		File source_table = NtripClient.getSourceTableFileName(vrstr, port);
		if(source_table.exists()) {
			String sourse_table_text = TextFile.readFileString(source_table);
			if(sourse_table_text != null && sourse_table_text.length() > 0) {
				int index = sourse_table_text.indexOf("Server: ");
				if(index > 0) {
					index += 8;
					int end_index = sourse_table_text.indexOf('\n', index);
					if(end_index > 0) {
						String vrs = sourse_table_text.substring(index, end_index);
						index = vrs.indexOf(' ');
						if(index > 0) {
							end_index = vrs.indexOf(' ', index+1);
							if(end_index > 0) {
								vrs = vrs.substring(0, end_index);
							} else {
								vrs = vrs.substring(0, index); 
							}
						}
						return vrs;
					}
				}
			}
		}
		return "VRS";
	}
}
