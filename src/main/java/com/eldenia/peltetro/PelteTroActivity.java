/*
 * Lets the user register or unregister the connected receiver with PelteTro, then read a rover or
 * base configuration and return it to the caller. onCreate reads the mode flags and looks up the
 * receiver's registration record. onResume wires the buttons and, in base mode, starts loading the
 * message groups into the spinner. Each network step runs on its own worker thread and reports
 * back by sending a numeric code to the shared handler. Code 1 returns the configuration text as
 * the result and finishes, code 2 shows an error, and codes 3 and 4 refresh the screen after
 * registration or unregistration. The fields _device, _messagegroups and the selected group index
 * and id are shared between the UI thread and the workers.
 */
package com.eldenia.peltetro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import peltetro.client.model.NtripFormatFamily;
import peltetro.client.model.NtripPersonalMountpointNtripMessageGroupDto;

/**
 * Screen for registering the connected receiver with PelteTro and reading rover or base settings from
 * it. The chosen settings go back to the caller as the "PelteTroConfiguration" result extra.
 */
public class PelteTroActivity extends JavadActivity {


	/**
	 * Does the device lookup, registration and configuration reads; it is created in onCreate
	 * before setPelteTroDevice queries it.
	 */
	public PelteTroRegistrator _peltetro;
	/**
	 * Last registration record found for the receiver's Id, or null when none; it decides whether
	 * the read buttons and spinner are enabled.
	 */
	public PelteTroDevice _device;
	/**
	 * Receiver info captured by setPelteTroDevice; its Id drives the lookup, and its Model and SN
	 * are shown and checked before registering.
	 */
	public ReceiverInfo _ri;
	/**
	 * Created lazily by createHandler on the thread that first calls it; worker threads send
	 * result codes to it.
	 */
	public Handler _peltetroHandler;
	
	/**
	 * Taken from the "IsRover" and "IsBase" extras; if both are false, neither read button nor the
	 * spinner is shown.
	 */
	public boolean 	_isRover  = false;
	public boolean 	_isBase   = false;
	/**
	 * Mount point passed to the rover read; stays -1 when the "MountPointId" extra is absent.
	 */
	public int 		_mountPointId = -1;
	/**
	 * Spinner position captured when the base button is pressed; the base worker reads it again to
	 * pick the group for the %%MSGS%% line.
	 */
	public int         _messagegroupIndex = 0;
	/**
	 * Id of the selected group, copied on the UI thread before the base worker starts, which
	 * passes it to readBaseConfiguration.
	 */
	public int         _messagegroupId = 0;
	/**
	 * Groups loaded by readPelteTroBaseMessages; spinner position i corresponds to element i,
	 * because the spinner labels are built from this list in order.
	 */
	public List<NtripPersonalMountpointNtripMessageGroupDto> _messagegroups;
	

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_peltetro);
        // Must exist before setPelteTroDevice, which queries it for the receiver's record.
        _peltetro = new PelteTroRegistrator();
    	setPelteTroDevice();
        
        Intent iprms = getIntent();
        _isRover = iprms.getBooleanExtra("IsRover", false);
        _isBase  = iprms.getBooleanExtra("IsBase", false);
        _mountPointId = iprms.getIntExtra("MountPointId", -1);
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so the shown registration matches _device.
        setReceiverAndPelteTroTexts();  	    

        findViewById(R.id.buttonRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The scan result returns through onActivityResult, which starts registration.
            	_peltetro.startQRCodeReadingForRegistration(PelteTroActivity.this);
            }
        });
          
        
        findViewById(R.id.buttonUnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PelteTroActivity.this);
				builder.setTitle(R.string.string_warning_string);
				builder.setMessage(R.string.device_is_unregistered_warning);
				builder.setPositiveButton(R.string.button_unregister_peltetro, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						unregisterPelteTro();
					}
				});
	    			
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}});
					
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.show();
			}
        });


        View buttonReadRover = findViewById(R.id.buttonReadRoverSettings);
        View buttonReadBase = findViewById(R.id.buttonReadBaseSettings);
        // The rover button is visible only in rover mode and enabled only when a registration
        // record exists.
        buttonReadRover.setVisibility(_isRover ? View.VISIBLE : View.GONE);
        buttonReadRover.setEnabled(_device != null);

        buttonReadRover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no record, the user is offered registration instead of a read.
                if(_device == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PelteTroActivity.this);
                    builder.setTitle(R.string.string_warning_string);
                    builder.setMessage(R.string.device_logout_warning);
                    builder.setPositiveButton(R.string.button_register_on_peltetro, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            _peltetro.startQRCodeReadingForRegistration(PelteTroActivity.this);
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }});

                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();
                } else {
                    // Uses the record found at lookup time and the mount point from the intent.
                    readPelteTroRoverConfiguration(_device, _mountPointId);
                }
            }});

        View textBaseCorrections = findViewById(R.id.textBaseCorrections);
        Spinner spinnerBaseCorrections = (Spinner)findViewById(R.id.spinnerBaseCorrections);
        
        textBaseCorrections.setVisibility(_isBase ? View.VISIBLE : View.GONE);
        spinnerBaseCorrections.setVisibility(_isBase ? View.VISIBLE : View.GONE);
        spinnerBaseCorrections.setEnabled(_device != null);
        // Loads the group list at resume so the spinner is filled before a base read is requested.
        if(_isBase && _device != null) {
            readPelteTroBaseMessages(_device);

        }
        
        buttonReadBase.setVisibility(_isBase ? View.VISIBLE : View.GONE);
        buttonReadBase.setEnabled(_device != null);
        buttonReadBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_device != null) {
                    Spinner sp = (Spinner)findViewById(R.id.spinnerBaseCorrections);
                    // A position of -1 means nothing is selected; the list may also still be null
                    // if loading has not finished, so both are checked before indexing.
                    _messagegroupIndex = sp.getSelectedItemPosition();
                    if(_messagegroupIndex < 0 || _messagegroups == null || _messagegroupIndex >= _messagegroups.size()){
                        showToastLong(__("Message Group is not selected!"));
                    } else {
                        // Copied here so the worker sees the id of the group chosen at press time.
                        _messagegroupId = _messagegroups.get(_messagegroupIndex).getId();
                        readPelteTroBaseConfiguration(_device);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PelteTroActivity.this);
                    builder.setTitle(R.string.string_warning_string);
                    builder.setMessage(R.string.device_is_unregistered_warning);
                    builder.setPositiveButton(R.string.button_register_on_peltetro, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            _peltetro.startQRCodeReadingForRegistration(PelteTroActivity.this);
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }});

                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();
                }
            }});
      
    }
    
    public void setPelteTroDevice() {
        // Receiver info is fetched afresh on each call, including calls from worker threads after
        // registration changes.
        _ri = ReceiverModel.getInstance().getReceiverInfo();
        PelteTroDevice[] _idevices = null;
        if(_ri != null && _ri.Id != null) {
            // Looked up only when the receiver reports an Id; otherwise _device becomes null.
            _idevices = _peltetro.findDeviceRegistedInPelteTro(_ri.Id);
        }
        // When several records match, the last one is used; with three records, index 2 is taken.
        _device = _idevices != null && _idevices.length > 0 ? _idevices[(_idevices.length - 1)] : null;
    }
    
    public void setReceiverAndPelteTroTexts() {
        TextView textModelSN = (TextView) findViewById(R.id.textModelSN);
        // "---" replaces each missing part; for example, Model null and SN "123" show "--- 123".
        textModelSN.setText((_ri != null && _ri.Model != null ? _ri.Model : "---") + " " + (_ri != null && _ri.SN != null ? _ri.SN : "---"));
 
        TextView textDeviceId = (TextView) findViewById(R.id.textDeviceId);
        textDeviceId.setText((_ri != null && _ri.Id != null ? _ri.Id : "---"));
        
        TextView textTenateId = (TextView) findViewById(R.id.textTenateId);
        textTenateId.setText((_device != null && _device.tenateID != null ? _device.tenateID : "---"));
        
        String _shownAccessToken = "---";
        if(_device != null && _device.accessToken != null) {
            // Only the text after the last '.' is shown, cut to 32 characters; "aa.bb.ccc" shows
            // "ccc", while a token with no '.' or with '.' only at index 0 shows "---".
            _shownAccessToken = _device.accessToken.lastIndexOf('.') > 0 ? _device.accessToken.substring(_device.accessToken.lastIndexOf('.') + 1) : "---"; 
			if(_shownAccessToken.length() > 32) {
				_shownAccessToken = _shownAccessToken.substring(0,32);
			}
        }
		TextView textAccessToken = (TextView) findViewById(R.id.textAccessToken);
		textAccessToken.setText(_shownAccessToken);

        String _shownRefreshToken = "---";
        if(_device != null && _device.refreshToken != null) {
            _shownRefreshToken = _device.refreshToken.lastIndexOf('.') > 0 ? _device.refreshToken.substring(_device.refreshToken.lastIndexOf('.') + 1) : "---"; 
			if(_shownRefreshToken.length() > 32) {
				_shownRefreshToken = _shownRefreshToken.substring(0,32);
			}
        }
		TextView textRefreshToken = (TextView) findViewById(R.id.textRefreshToken);
		textRefreshToken.setText(_shownRefreshToken);
        
        // Keeps the buttons in step with _device; this also runs after codes 3 and 4.
        findViewById(R.id.buttonReadRoverSettings).setEnabled(_device != null);
        findViewById(R.id.buttonReadBaseSettings).setEnabled(_device != null);
        
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results not produced by the scanner, and those are
        // passed on to the base class.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // Null contents means the scan was cancelled.
            if(scanResult.getContents() == null) {
            	showToastLong(__("Cancelled"));;
            } else {
            	showUpdateProgress();
            	registerPelteTro(scanResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

    } 
    
    /**
     * Runs on the looper of the thread that creates it, which is the UI thread for every caller
     * shown, so the message handling may touch views.
     */
    public void createHandler() {
		if (_peltetroHandler == null) {
			_peltetroHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					closeUpdateProgress();
					// Code 1 ends the screen with the configuration as the result.
					if(msg.what == 1) {
						String PelteTroConfiguration = (String)msg.obj;
						setPelteTroSettingsToControls(PelteTroConfiguration);
					} else if(msg.what == 2) {
						String errorString = (String)msg.obj;
						showToastLong(errorString);
					} else if(msg.what == 5) {
						// Codes 5 and 6 look the record up again and read with the latest one; if
						// none is found, only the progress is closed.
						PelteTroDevice[] _idevices = _peltetro.findDeviceRegistedInPelteTro(_ri.Id);
						if(_idevices != null && _idevices.length > 0) {
							PelteTroDevice device = _idevices[(_idevices.length - 1)];
							readPelteTroRoverConfiguration(device, _mountPointId);
						} else {
							closeUpdateProgress();
						}
					} else if(msg.what == 6) {
						PelteTroDevice[] _idevices = _peltetro.findDeviceRegistedInPelteTro(_ri.Id);
						if(_idevices != null && _idevices.length > 0) {
							PelteTroDevice device = _idevices[(_idevices.length - 1)];
							readPelteTroBaseConfiguration(device);
						} else {
							closeUpdateProgress();
						}
					} else if(msg.what == 3) {
						// Code 3 follows a successful registration: the texts are refreshed, and
						// in base mode the groups are reloaded now that a record may exist.
						setReceiverAndPelteTroTexts();
				        if(_isBase) {
				            View textBaseCorrections = findViewById(R.id.textBaseCorrections);
				            Spinner spinnerBaseCorrections = (Spinner) findViewById(R.id.spinnerBaseCorrections);
				            
				            textBaseCorrections.setVisibility(_isBase ? View.VISIBLE : View.GONE);
				            spinnerBaseCorrections.setVisibility(_isBase ? View.VISIBLE : View.GONE);
				            spinnerBaseCorrections.setEnabled(_device != null);
				            if(_isBase && _device != null) {
				                readPelteTroBaseMessages(_device);
				            }
				        }
					} else if(msg.what == 4) {
						// Code 4 follows unregistration; only the texts and button states change.
						setReceiverAndPelteTroTexts();
					}
				}
			};
		}
    }
    
    public void registerPelteTro(final String qrcode) {
    	
    	// The handler must exist before the worker sends to it, so it is created here on the
    	// calling thread.
    	createHandler();

		new Thread(new Runnable() {
			@Override
			public void run() {
				String errorString = null;
				ReceiverModel.getInstance();
				// Registration requires a non-empty receiver Id and SN.
				if((_ri == null) || (_ri != null && (_ri.Id == null || _ri.Id.length() <=0 || _ri.SN == null || _ri.SN.length() <= 0))) {
					errorString = __("No receiver connected!") + "\n" + __("No Receiver info!");
				} else {
					errorString = _peltetro.registerDeviceInPelteTro(qrcode, _ri, PelteTroActivity.this);					
				}
				// A null or empty error string counts as success.
				if(errorString == null || errorString.length() <= 0) {
					// _device is refreshed on the worker before code 3 is sent, so the handler
					// sees the new record.
					setPelteTroDevice();
					Message msg1 = Message.obtain(_peltetroHandler, 3);
					if (msg1 != null)
						msg1.sendToTarget();
				}else {
					final String presentationError = "The following errors were detected during validation.\n - Unhandled login fail reason: UnknownExternalLogin\n";
					// If the error equals this text or contains the login fail reason, a
					// translated explanation about reusing a QR code is shown, with the original
					// error appended in parentheses.
					int sindex = errorString.indexOf("Unhandled login fail reason: UnknownExternalLogin");
					if(errorString.equals(presentationError) || sindex != -1) {
						errorString = __("The following errors were detected during validation.") + "\n" + __("Attempt to use the same QR-code twice!") + "\n(" + errorString + ")";
					}
					
					Message msg1 = Message.obtain(_peltetroHandler, 2, errorString);
					if (msg1 != null)
						msg1.sendToTarget();
				}
			}
		}).start();	
    }
	
    public void unregisterPelteTro() {
    	
    	createHandler();

		new Thread(new Runnable() {
			@Override
			public void run() {
				String errorString = null;
				ReceiverModel.getInstance();
				// Without receiver info, the request is not made and a fixed error is reported.
				errorString = _ri != null ? _peltetro.unRegisterDeviceInPelteTro(PelteTroActivity.this, _ri, PelteTroActivity.this) : "No receiver connected!";
				if(errorString == null || errorString.length() <= 0) {
					// _device is refreshed before code 4, so the screen reflects the removed
					// registration.
					setPelteTroDevice();
					Message msg1 = Message.obtain(_peltetroHandler, 4);
					if (msg1 != null)
						msg1.sendToTarget();
				} else {
					Message msg1 = Message.obtain(_peltetroHandler, 2, errorString);
					if (msg1 != null)
						msg1.sendToTarget();
				}
			}
		}).start();	
    }
    
    
    /**
     * The lines read from PelteTro are each terminated by "\n". For example ["a","b"] becomes
     * "a\nb\n". The text is handed to the caller through code 1.
     */
    public void readPelteTroRoverConfiguration(final PelteTroDevice device, final int mountPointId) {
    	
    	createHandler();

		new Thread(new Runnable() {
			@Override
			public void run() {
				String errorString = null;
				ArrayList<String> ajcorsConfiguration = new ArrayList<String>();
				// Fills the list with configuration lines and returns an error string, which is
				// null or empty on success.
				errorString = _peltetro.readRoverConfiguration(device, mountPointId, ajcorsConfiguration);
				if(errorString == null || errorString.length() <= 0) {
					String PelteTroConfiguration = new String();
					Iterator<String> itr = ajcorsConfiguration.iterator();
					while(itr.hasNext()) {
						PelteTroConfiguration +=  itr.next() + "\n";					
					}

					Message msg1 = Message.obtain(_peltetroHandler, 1, PelteTroConfiguration);
					if (msg1 != null)
						msg1.sendToTarget();
				} else {
					Message msg1 = Message.obtain(_peltetroHandler, 2, errorString);
					if (msg1 != null)
						msg1.sendToTarget();
				}
			}
		}).start();	
    }

    public void readPelteTroBaseConfiguration(final PelteTroDevice device) {
    	
    	createHandler();

		new Thread(new Runnable() {
			@Override
			public void run() {
				String errorString = null;
				ArrayList<String> ajcorsConfiguration = new ArrayList<String>();
	    		// The receiver's base parameters are sent with the antenna ID overwritten from the
	    		// survey settings.
	    		RTKBaseParameters baseparams = ReceiverModel.getInstance().getRTKBaseParameters();
	    		baseparams.antennaID = SurveySettings.getInstance().getAntennaID(true);
				
	    		RCVBaseSettings rs = new RCVBaseSettings();
				// Uses _messagegroupId, which the base button sets before starting this read.
				errorString = _peltetro.readBaseConfiguration(device, baseparams, _messagegroupId, rs, ajcorsConfiguration);
				if(errorString == null || errorString.length() <= 0) {
					String PelteTroConfiguration = new String();
					Iterator<String> itr = ajcorsConfiguration.iterator();
					while(itr.hasNext()) {
						PelteTroConfiguration +=  itr.next() + "\n";					
					}
			
					NtripPersonalMountpointNtripMessageGroupDto _message = null;
					// A bounds check guards against the list changing or the index being invalid;
					// when it fails, no %%MSGS%% line is added.
					if(_messagegroups != null && _messagegroupIndex >= 0 && _messagegroupIndex < _messagegroups.size()) {
						_message = _messagegroups.get(_messagegroupIndex);
					}
					// For example, an RTCM3 group with details "1004,1005" appends
					// "%%MSGS%%em,,rtcm3:{1004,1005}\n".
					PelteTroConfiguration += _message != null ? "%%MSGS%%em,," + NtripFormatFamilyToString(_message.getFormatFamily()) + ":{" + _message.getFormatDetails() + "}\n" : "";
					Message msg1 = Message.obtain(_peltetroHandler, 1, PelteTroConfiguration);
					if (msg1 != null)
						msg1.sendToTarget();
				} else {
					Message msg1 = Message.obtain(_peltetroHandler, 2, errorString);
					if (msg1 != null)
						msg1.sendToTarget();
				}
			}
		}).start();	
    }

	/**
	 * Compares by getValue; CMR, RTCM2, RTCM3 and JPS map to fixed names and any other family to
	 * "none". The family must be non-null.
	 */
	public String NtripFormatFamilyToString(NtripFormatFamily _family) {
		if(_family.getValue() == NtripFormatFamily.CMR.getValue()) {
			return "cmr";
		} else if(_family.getValue() == NtripFormatFamily.RTCM2.getValue()) {
			return "rtcm";
		} else if(_family.getValue() == NtripFormatFamily.RTCM3.getValue()) {
			return "rtcm3";
		} else if(_family.getValue() == NtripFormatFamily.JPS.getValue()) {
			return "jps";
		} else {
			return "none";
		}
	}
    
    public void setPelteTroSettingsToControls(String jcorsconfiguration) {
    	
    	Intent ires = new Intent();
    	// The caller reads the newline-separated configuration from this extra.
    	ires.putExtra("PelteTroConfiguration", jcorsconfiguration);
		setResult(Activity.RESULT_OK, ires);
    	closeActivity();
    	finish();
    }

    // No progress indicator is shown.
    public void showUpdateProgress() {
	}
	
	// No progress indicator is shown.
	public void closeUpdateProgress() {
	}

    public void readPelteTroBaseMessages(final PelteTroDevice device) {
    	
    	// With no record, nothing is loaded and the spinner keeps its current items.
    	if(device == null) {
    		return;
    	}
    	
		createHandler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String errorString = null;
				// A fresh list is filled on the worker and handed to the handler's thread only on
				// success.
				final List<NtripPersonalMountpointNtripMessageGroupDto> groups = new ArrayList<NtripPersonalMountpointNtripMessageGroupDto>();
				errorString = _peltetro.getBaseMessageGroups(device, groups);
				if (errorString != null && errorString.length() > 0) {
					Message msg1 = Message.obtain(_peltetroHandler, 2, errorString);
					if (msg1 != null)
						msg1.sendToTarget();
				} else {
					// The spinner and _messagegroups are updated together on the handler's thread,
					// so spinner positions and list indices stay aligned.
					_peltetroHandler.post(new Runnable() {
						@Override
						public void run() {
							Spinner sp = (Spinner) findViewById(R.id.spinnerBaseCorrections);
							ArrayList<String> slist = new ArrayList<String>();
							_messagegroups = groups;
							Iterator<NtripPersonalMountpointNtripMessageGroupDto> _iterator = groups.iterator();
							while (_iterator.hasNext()) {
								// Names are added in list order, so spinner position i is
								// groups.get(i).
								slist.add(_iterator.next().getName());
							}
							setSpinnerAdapter(sp, slist);
						}
					});
				}
			}
		}).start();	
    }

}
