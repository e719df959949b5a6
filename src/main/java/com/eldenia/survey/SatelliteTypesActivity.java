/*
 * An Android screen that shows and edits a GNSS receiver's satellite settings: which systems
 * appear in the satellite view, which systems the receiver uses and tracks, which signals feed
 * RTK, the L1 center, and per-signal on/off switches. onResume fills the view-filter checkboxes
 * from a new SatsMsgOut and attaches click listeners; receiver listeners call ReceiverModel
 * setters at once on each click. If the receiver is working, a background thread reads the
 * receiver state into the public fields, then posts message 1 to a Handler, which runs
 * updateReceiverDataReady to fill in the receiver checkboxes. Those fields must be set before the
 * message is sent, and a progress dialog stays up until the data arrives.
 */
package com.eldenia.survey;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.SatTrackInfo;
import com.eldenia.communication.SatsMsgOut;
import com.eldenia.communication.UseMeasurementsInRTK;
import com.eldenia.utils.JavadActivity;

public class SatelliteTypesActivity extends JavadActivity {
	
	/**
	 * Spinner dialog shown while receiver settings are read; null whenever no dialog is up, which
	 * both showUpdateProgress and closeProgressDialog test.
	 */
	public ProgressDialog _progressDialog;
	
	/**
	 * Per-system use flags, filled on the background thread in onResume; isSatSysOn looks only at
	 * element 0 of each array.
	 */
	public SatTrackInfo _su;
	/**
	 * Per-system tracking flags from the same read; they decide both the track boxes and whether
	 * each use box is enabled.
	 */
	public SatTrackInfo _si;
	/**
	 * RTK measurement switches copied into the six signal checkboxes.
	 */
	public UseMeasurementsInRTK _usertk;
	/**
	 * L1 center read from the receiver; a value of 0 or less hides the L1 checkbox, and any value
	 * other than 1575 shows it checked.
	 */
	public int _L1Center;
	/**
	 * Set on the background thread; true for Triumph-2, or for Triumph-1 without the M check, and
	 * it gates the L1 checkbox.
	 */
	public boolean _isOldReceiver;
	/**
	 * Text parsed by availableSignal: each system name starts a block that runs to the next "}".
	 */
	public String _signalsAvailability;
	/**
	 * Text parsed by isOnSignal for "name=value" entries inside the same kind of system blocks.
	 */
	public String _signalsOnOff;
	
	/**
	 * Created on the main thread in onResume so that its messages run on that thread, where views
	 * may be changed.
	 */
	public Handler _update_info_handler;
	
	/**
	 * Holds the nine view-filter flags; replaced with a new object on every resume and written
	 * back by saveSatSettings.
	 */
	public SatsMsgOut _satsmsgout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_satellite_types);
		
		// initTables has an empty body, so all screen setup happens in onResume.
		initTables();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A new object on each resume; the view checkboxes below take their starting states from
		// its fields.
		_satsmsgout = new SatsMsgOut();
		
		CheckBox useGPSView = (CheckBox)findViewById(R.id.checkGPSView);
		CheckBox useGLONASSView = (CheckBox)findViewById(R.id.checkGLOView);
		CheckBox useGalileoView = (CheckBox)findViewById(R.id.checkGALView);
		CheckBox useBeiDouView = (CheckBox)findViewById(R.id.checkBDUView);
		CheckBox useQZSSView = (CheckBox)findViewById(R.id.checkQZSSView);
		CheckBox useSBASView = (CheckBox)findViewById(R.id.checkSBASView);
		CheckBox useIRNSSView = (CheckBox)findViewById(R.id.checkIRNSSView);
		CheckBox showInvisibleSatsView = (CheckBox)findViewById(R.id.checkShowInvisible);
		CheckBox groupBySystemsView = (CheckBox)findViewById(R.id.checkGroupBySystems);
		
		useGPSView.setChecked(_satsmsgout.showGPS);
		useGLONASSView.setChecked(_satsmsgout.showGLNS);
		useGalileoView.setChecked(_satsmsgout.showGAL);
		useBeiDouView.setChecked(_satsmsgout.showBeiDou);
		useQZSSView.setChecked(_satsmsgout.showQZSS);
		useSBASView.setChecked(_satsmsgout.showSBAS);
		useIRNSSView.setChecked(_satsmsgout.showIRNSS);
		
		// Each view-filter checkbox saves all nine flags through saveSatSettings, so a click on
		// one box writes the whole set.
		useGPSView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSatSettings();
			}
		});
		
		useGLONASSView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSatSettings();
			}
		});
		
		useGalileoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSatSettings();
			}
		});
		
		useBeiDouView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSatSettings();
			}
		});
	
		useQZSSView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSatSettings();
			}
		});
		
		useSBASView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSatSettings();
			}
		});
		
		useIRNSSView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSatSettings();
			}
		});
		
		showInvisibleSatsView.setChecked(_satsmsgout.showInvisibleSats);
		showInvisibleSatsView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSatSettings();
			}
		});
		
		groupBySystemsView.setChecked(_satsmsgout.groupBySystems);
		groupBySystemsView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSatSettings();
			}
		});
		
		/*
		 * update satellite usability and tracking
		 */
		
		CheckBox customize_gps_use = (CheckBox)findViewById(R.id.checkGPSUse);
		CheckBox customize_glo_use = (CheckBox)findViewById(R.id.checkGLOUse);
		CheckBox customize_gal_use = (CheckBox)findViewById(R.id.checkGALUse);
		CheckBox customize_bdu_use = (CheckBox)findViewById(R.id.checkBDUUse);
		CheckBox customize_qzss_use = (CheckBox)findViewById(R.id.checkQZSSUse);
		CheckBox customize_sbas_use = (CheckBox)findViewById(R.id.checkSBASUse);
		CheckBox customize_irnss_use = (CheckBox)findViewById(R.id.checkIRNSSUse);
		
		// System numbers 1 to 7 (GPS, GLONASS, Galileo, BeiDou, QZSS, SBAS, IRNSS) must match the
		// switch in checkSystemCompatibitiy. Turning a system on goes through that check first. If
		// it returns false, this listener returns without calling the receiver, and the dialog it
		// opened then either calls the setter or unchecks the box. Turning a system off skips the
		// check.
		customize_gps_use.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkGPSUse)).isChecked();
				if(onoff) {
					if(!checkSystemCompatibitiy(1))
						return;
				}
				// A failed setter only shows a message; the checkbox keeps the state the user
				// clicked it to.
				if(!ss.setGPSSatUse(onoff)) {
					showToastLong(__(onoff ? "Can't turn on GPS using!" : "Can't turn off GPS using!"));
				}
			}
		});
		
		customize_glo_use.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkGLOUse)).isChecked();
				if(onoff) {
					if(!checkSystemCompatibitiy(2))
						return;
				}
				if(!ss.setGLOSatUse(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on GLONASS using!" : "Can't turn off GLONASS using!"), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		customize_gal_use.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkGALUse)).isChecked();
				if(onoff) {
					if(!checkSystemCompatibitiy(3))
						return;
				}
				
				if(!ss.setGALSatUse(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on Gallileo using!" : "Can't turn off Gallileo using!"), Toast.LENGTH_LONG).show();
				}
			}
		});

		customize_bdu_use.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkBDUUse)).isChecked();
				if(onoff) {
					if(!checkSystemCompatibitiy(4))
						return;
				}
				if(!ss.setBDUSatUse(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on BeiDou using!" : "Can't turn off BeiDou using!"), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		customize_qzss_use.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkQZSSUse)).isChecked();
				if(onoff) {
					if(!checkSystemCompatibitiy(5))
						return;
				}
				if(!ss.setQZSSSatUse(onoff))
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on QZSS using!" : "Can't turn off QZSS using!"), Toast.LENGTH_LONG).show();
			}
		});

		customize_sbas_use.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkSBASUse)).isChecked();
				if(onoff) {
					if(!checkSystemCompatibitiy(6))
						return;
				}
				if(!ss.setSBASSatUse(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on SBAS using!" : "Can't turn off SBAS using!"), Toast.LENGTH_LONG).show();
				}
			}
		});

		customize_irnss_use.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkIRNSSUse)).isChecked();
				if(onoff) {
					if(!checkSystemCompatibitiy(7))
						return;
				}
				if(!ss.setIRNSSSatUse(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on IRNSS using!" : "Can't turn off IRNSS using!"), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		CheckBox customize_gps_track = (CheckBox)findViewById(R.id.checkGPSTrack);
		CheckBox customize_glo_track = (CheckBox)findViewById(R.id.checkGLOTrack);
		CheckBox customize_gal_track = (CheckBox)findViewById(R.id.checkGALTrack);
		CheckBox customize_bdu_track = (CheckBox)findViewById(R.id.checkBDUTrack);
		CheckBox customize_qzss_track = (CheckBox)findViewById(R.id.checkQZSSTrack);
		CheckBox customize_sbas_track = (CheckBox)findViewById(R.id.checkSBASTrack);
		CheckBox customize_irnss_track = (CheckBox)findViewById(R.id.checkIRNSSTrack);
		
		// The receiver call comes first. Then, whether or not it succeeded, the matching use box
		// is unchecked and disabled when tracking goes off, and enabled again when tracking goes
		// on. setChecked does not fire the use box's click listener, so no setGPSSatUse call is
		// made here.
		customize_gps_track.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkGPSTrack)).isChecked();
				if(!ss.setGPSSatTracking(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on GPS tracking!" : "Can't turn off GPS tracking!"), Toast.LENGTH_LONG).show();
				}
				CheckBox cb = (CheckBox)findViewById(R.id.checkGPSUse);
				if(!onoff) {
					if(cb.isChecked())
						cb.setChecked(false);
					cb.setEnabled(false);
				}
				else
					cb.setEnabled(true);
			}
		});
		
		customize_glo_track.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkGLOTrack)).isChecked();
				if(!ss.setGLOSatTracking(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on GLO tracking!" : "Can't turn off GLO tracking!"), Toast.LENGTH_LONG).show();
				}
				CheckBox cb = (CheckBox)findViewById(R.id.checkGLOUse);
				if(!onoff) {
					if(cb.isChecked())
						cb.setChecked(false);
					cb.setEnabled(false);
				}
				else
					cb.setEnabled(true);
				
			}
		});
		
		customize_gal_track.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkGALTrack)).isChecked();
				if(!ss.setGALSatTracking(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on GAL tracking!" : "Can't turn off GAL tracking!"), Toast.LENGTH_LONG).show();
				}
				CheckBox cb = (CheckBox)findViewById(R.id.checkGALUse);
				if(!onoff) {
					if(cb.isChecked())
						cb.setChecked(false);
					cb.setEnabled(false);
				}
				else
					cb.setEnabled(true);
			}
		});
		
		// Same pattern as the other track boxes, plus one extra step that resets the L1 center on
		// Triumph-2 when BeiDou tracking is turned off.
		customize_bdu_track.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkBDUTrack)).isChecked();
				if(!ss.setBDUSatTracking(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on BeiDou tracking!" : "Can't turn off BeiDou tracking!"), Toast.LENGTH_LONG).show();
				}
				CheckBox cb = (CheckBox)findViewById(R.id.checkBDUUse);
				if(!onoff) {
					if(cb.isChecked())
						cb.setChecked(false);
					cb.setEnabled(false);
				}
				else
					cb.setEnabled(true);
				
				if(ss.isTriumph2() && !onoff) {
					/* 
					 * on Triumph-2, turning BeiDou tracking off
					 * returns L1 center back to the default 1575
					 */
					int cur_center = ss.getL1Center();
					// The reset is skipped when the center is already 1575 or reads back as 0.
					if(cur_center != 1575 && cur_center != 0) {
						// The L1 checkbox is cleared only when the receiver accepts the new
						// center, so the box stays in step with the receiver.
						if(ss.setL1Center(1575)) {
							CheckBox customize_bdu_l1 = (CheckBox)findViewById(R.id.checkBDUChangeL1Freq);
							customize_bdu_l1.setChecked(false);
						}
					}
				}
			}
		});
		
		customize_qzss_track.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkQZSSTrack)).isChecked();
				if(!ss.setQZSSSatTracking(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on QZSS tracking!" : "Can't turn off QZSS tracking!"), Toast.LENGTH_LONG).show();
				}
				CheckBox cb = (CheckBox)findViewById(R.id.checkQZSSUse);
				if(!onoff) {
					if(cb.isChecked())
						cb.setChecked(false);
					cb.setEnabled(false);
				}
				else
					cb.setEnabled(true);
			}
		});

		customize_sbas_track.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkSBASTrack)).isChecked();
				if(!ss.setSBASSatTracking(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on SBAS tracking!" : "Can't turn off SBAS tracking!"), Toast.LENGTH_LONG).show();
				}
				CheckBox cb = (CheckBox)findViewById(R.id.checkSBASUse);
				if(!onoff) {
					if(cb.isChecked())
						cb.setChecked(false);
					cb.setEnabled(false);
				}
				else
					cb.setEnabled(true);
			}
		});

		customize_irnss_track.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkIRNSSTrack)).isChecked();
				if(!ss.setIRNSSSatTracking(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on IRNSS tracking!" : "Can't turn off IRNSS tracking!"), Toast.LENGTH_LONG).show();
				}
				CheckBox cb = (CheckBox)findViewById(R.id.checkIRNSSUse);
				if(!onoff) {
					if(cb.isChecked())
						cb.setChecked(false);
					cb.setEnabled(false);
				}
				else
					cb.setEnabled(true);
			}
		});
		
		
		/*
		 * update user signals
		 */

		CheckBox cal1 = (CheckBox)findViewById(R.id.checkCAL1);
		CheckBox pl1 = (CheckBox)findViewById(R.id.checkPL1);
		CheckBox l1c = (CheckBox)findViewById(R.id.checkL1C);
		CheckBox cal2 = (CheckBox)findViewById(R.id.checkCAL2);
		CheckBox pl2 = (CheckBox)findViewById(R.id.checkPL2);
		CheckBox l5 = (CheckBox)findViewById(R.id.checkL5);

		// The RTK measurement switches are sent one at a time; on failure only a message is shown
		// and the checkbox keeps its new state.
		cal1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkCAL1)).isChecked();
				if(!ss.setCAL1(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on use CA/L1!" : "Can't turn off use CA/L1!"), Toast.LENGTH_LONG).show();
				}
			}
		});

		pl1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkPL1)).isChecked();
				if(!ss.setPL1(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on use P/L1!" : "Can't turn off use P/L1!"), Toast.LENGTH_LONG).show();
				}
			}
		});

		l1c.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkL1C)).isChecked();
				if(!ss.setL1C(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on use L1C!" : "Can't turn off use L1C!"), Toast.LENGTH_LONG).show();
				}
			}
		});

		cal2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkCAL2)).isChecked();
				if(!ss.setCAL2(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on use CA/L2!" : "Can't turn off use CA/L2!"), Toast.LENGTH_LONG).show();
				}
			}
		});

		pl2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkPL2)).isChecked();
				if(!ss.setPL2(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on use P/L2!" : "Can't turn off use P/L2!"), Toast.LENGTH_LONG).show();
				}
			}
		});

		l5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ReceiverModel ss = ReceiverModel.getInstance();
				boolean onoff = ((CheckBox)findViewById(R.id.checkL5)).isChecked();
				if(!ss.setL5(onoff)) {
					Toast.makeText(SatelliteTypesActivity.this, __(onoff ? "Can't turn on use L5/E5a!" : "Can't turn off use L5/E5a!"), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		/*
		 * spinner settings
		 */
		
		Spinner satVariant = (Spinner)findViewById(R.id.spinnerViewSats);
		// The spinner may be missing from the layout, hence the null check.
		if(satVariant != null) {
			// The stored index counts from 1 and spinner positions count from 0, so a stored 2
			// selects position 1; the listener stores position + 1 and saves it at once.
			satVariant.setSelection(SurveySettings.getInstance().getShowSatelliteVariantIndex() - 1);
			satVariant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					SurveySettings ss = SurveySettings.getInstance();
					ss.setShowSatelliteVariantIndex(position + 1);
					ss.saveSettings(SatelliteTypesActivity.this);
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
					
			});
		}
		
		ReceiverModel ss = ReceiverModel.getInstance();
		
		// When the receiver is not working, no read happens, updateReceiverDataReady never runs,
		// and the receiver checkboxes keep their layout defaults.
		if(ss.isWorking()) {

			showUpdateProgress();
			
			// Message code 1 is the only one handled; it means every field below has been
			// assigned.
			_update_info_handler = new Handler() {
				public void handleMessage(Message msg) {
					switch(msg.what) {
					case 1:
						updateReceiverDataReady();
						break;
					}
				}
			};

			// Receiver reads run off the main thread; the results reach the UI only through the
			// public fields and the handler message.
			new Thread(new Runnable() {
				public void run() {
					
					ReceiverModel ss = ReceiverModel.getInstance();
					
					/*
					 * initial Sat Usability & Tracking status
					 */
					
					_su = ss.getSatUseInfo();
					_si = ss.getSatTrackInfo();
					_usertk = ss.getUseMeasurementsInRTK();
					
					/*
					 * L1 center 
					 */
					
					_L1Center = ss.getL1Center();
					
					// Unlike checkSystemCompatibitiy, this test does not include isGisMore.
					_isOldReceiver = ss.isTriumph2() || (ss.isTriumph1() && !ss.isTriumph1M());
					
					_signalsAvailability = ss.getSignalsAvailability();
					_signalsOnOff = ss.getSignals();

					// Sent last so that the main thread reads the fields only after all of them
					// are written.
					Message.obtain(_update_info_handler, 1).sendToTarget();
				}
			}).start();
		}

	}
	
	/**
	 * Runs on the main thread after the background read. It closes the progress dialog, then
	 * copies the fetched fields into every receiver checkbox and builds the per-signal listeners.
	 * If the user already cancelled the dialog, closeProgressDialog has nothing left to close, and
	 * the screen is still filled in.
	 */
	public void updateReceiverDataReady() {
		
		closeProgressDialog();
		
		/*
		 * initial Sat Usability & Tracking status
		 */
		
		CheckBox customize_gps_use = (CheckBox)findViewById(R.id.checkGPSUse);
		CheckBox customize_glo_use = (CheckBox)findViewById(R.id.checkGLOUse);
		CheckBox customize_gal_use = (CheckBox)findViewById(R.id.checkGALUse);
		CheckBox customize_bdu_use = (CheckBox)findViewById(R.id.checkBDUUse);
		CheckBox customize_qzss_use = (CheckBox)findViewById(R.id.checkQZSSUse);
		CheckBox customize_sbas_use = (CheckBox)findViewById(R.id.checkSBASUse);
		CheckBox customize_irnss_use = (CheckBox)findViewById(R.id.checkIRNSSUse);
		
		// A null _su passes null to isSatSysOn, which returns false, so every use box starts
		// unchecked.
		customize_gps_use.setChecked(isSatSysOn(_su != null ? _su.gps : null));
		customize_glo_use.setChecked(isSatSysOn(_su != null ? _su.glo : null));
		customize_gal_use.setChecked(isSatSysOn(_su != null ? _su.gal : null));
		customize_bdu_use.setChecked(isSatSysOn(_su != null ? _su.beidoo : null));
		customize_qzss_use.setChecked(isSatSysOn(_su != null ? _su.qzss : null));
		customize_sbas_use.setChecked(isSatSysOn(_su != null ? _su.sbas : null));
		customize_irnss_use.setChecked(isSatSysOn(_su != null ? _su.irnss : null));
		
		boolean isGPST = isSatSysOn(_si != null ? _si.gps : null);
		boolean isGLOT = isSatSysOn(_si != null ? _si.glo : null);
		boolean isGALT = isSatSysOn(_si != null ? _si.gal : null);
		boolean isBDUT = isSatSysOn(_si != null ? _si.beidoo : null);
		boolean isQZSST = isSatSysOn(_si != null ? _si.qzss : null);
		boolean isSBAST = isSatSysOn(_si != null ? _si.sbas : null);
		boolean isIRNSST = isSatSysOn(_si != null ? _si.irnss : null);

		CheckBox customize_gps_track = (CheckBox)findViewById(R.id.checkGPSTrack);
		CheckBox customize_glo_track = (CheckBox)findViewById(R.id.checkGLOTrack);
		CheckBox customize_gal_track = (CheckBox)findViewById(R.id.checkGALTrack);
		CheckBox customize_bdu_track = (CheckBox)findViewById(R.id.checkBDUTrack);
		CheckBox customize_qzss_track = (CheckBox)findViewById(R.id.checkQZSSTrack);
		CheckBox customize_sbas_track = (CheckBox)findViewById(R.id.checkSBASTrack);
		CheckBox customize_irnss_track = (CheckBox)findViewById(R.id.checkIRNSSTrack);

		customize_gps_track.setChecked(isGPST);
		customize_glo_track.setChecked(isGLOT);
		customize_gal_track.setChecked(isGALT);
		customize_bdu_track.setChecked(isBDUT);
		customize_qzss_track.setChecked(isQZSST);
		customize_sbas_track.setChecked(isSBAST);
		customize_irnss_track.setChecked(isIRNSST);
		
		// Use boxes are enabled only for systems being tracked, the same rule the track listeners
		// apply on each click.
		customize_gps_use.setEnabled(isGPST);
		customize_glo_use.setEnabled(isGLOT);
		customize_gal_use.setEnabled(isGALT);
		customize_qzss_use.setEnabled(isQZSST);
		customize_bdu_use.setEnabled(isBDUT);
		customize_sbas_use.setEnabled(isSBAST);
		customize_irnss_use.setEnabled(isIRNSST);

		
		/*
		 * initial user signals on/off status
		 */

		CheckBox cal1 = (CheckBox)findViewById(R.id.checkCAL1);
		CheckBox pl1 = (CheckBox)findViewById(R.id.checkPL1);
		CheckBox l1c = (CheckBox)findViewById(R.id.checkL1C);
		CheckBox cal2 = (CheckBox)findViewById(R.id.checkCAL2);
		CheckBox pl2 = (CheckBox)findViewById(R.id.checkPL2);
		CheckBox l5 = (CheckBox)findViewById(R.id.checkL5);

		cal1.setChecked(_usertk.ca_l1);
		pl1.setChecked(_usertk.p_l1);
		l1c.setChecked(_usertk.l1c);
		cal2.setChecked(_usertk.ca_l2);
		pl2.setChecked(_usertk.p_l2);
		l5.setChecked(_usertk.l5_e5a);
	
		/*
		 * L1 center
		 */

		CheckBox customize_bdu_l1 = (CheckBox)findViewById(R.id.checkBDUChangeL1Freq);
		// The L1 box is shown only for older receivers that report a positive center, and it
		// starts checked when the center is not 1575.
		if(_isOldReceiver && _L1Center > 0) {
			/* older receivers allow changing the L1 center */
			customize_bdu_l1.setVisibility(View.VISIBLE);
			customize_bdu_l1.setChecked(_L1Center != 1575);
			customize_bdu_l1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final ReceiverModel ss = ReceiverModel.getInstance();
					boolean onoff = ((CheckBox)findViewById(R.id.checkBDUChangeL1Freq)).isChecked();
					// Checked asks for 1571 and unchecked asks for 1575; if the change fails, a
					// message is shown and the box keeps its new state.
					int new_center = onoff ? 1571 : 1575;
					if(!ss.setL1Center(new_center))
						showToastLong(__("Can't change L1 center frequency!"));
				}
			});
		}
		else {
			/* hide L1 center button */
			customize_bdu_l1.setVisibility(View.GONE);
		}
		
		/*
		 * Signals
		 */
		
		int checkIds[] = {
			R.id.checkSignalGPSCA,
			R.id.checkSignalGPSP1,
			R.id.checkSignalGPSP2,
			R.id.checkSignalGPSL2C,
			R.id.checkSignalGPSL5,
			R.id.checkSignalGPSL1C,
			
			R.id.checkSignalGLOCA,
			R.id.checkSignalGLOP1,
			R.id.checkSignalGLOP2,
			R.id.checkSignalGLOL2C,
			R.id.checkSignalGLOL3,

			R.id.checkSignalGALE1,
			R.id.checkSignalGALABOC,
			R.id.checkSignalGALE5B,
			R.id.checkSignalGALE6,
			R.id.checkSignalGALE5A,

			R.id.checkSignalBDSL1,
			R.id.checkSignalBDSABOC,
			R.id.checkSignalBDSB2B,
			R.id.checkSignalBDSB3,
			R.id.checkSignalBDSB2A,
			R.id.checkSignalBDSB1C,
			
			R.id.checkSignalQZSSCA,
			R.id.checkSignalQZSSL6,
			R.id.checkSignalQZSSL2C,
			R.id.checkSignalQZSSL5,
			R.id.checkSignalQZSSL1C,
			
			R.id.checkSignalSBASL1,
			R.id.checkSignalSBASL5
		};

		// Parallel to checkIds: entry i names the signal for checkbox i, and both arrays hold 29
		// entries (GPS 6, GLONASS 5, Galileo 5, BeiDou 6, QZSS 5, SBAS 2). A new signal must be
		// added at the same position in both arrays. Each name is "system/signal", split on "/"
		// later.
		String sigNames[] = {
			"gps/ca",
			"gps/p1",
			"gps/p2",
			"gps/l2c",
			"gps/l5",
			"gps/l1c",
			
			"glo/ca",
			"glo/p1",
			"glo/p2",
			"glo/l2c",
			"glcdma/l3",

			"gal/e1",
			"gal/aboc",
			"gal/e5b",
			"gal/e6",
			"gal/e5a",

			"bei/b1",
			"bei/aboc",
			"bei/b2",
			"bei/b3",
			"bei/b2a",
			"bei/b1c",

			"qzss/ca",
			"qzss/l6",
			"qzss/l2c",
			"qzss/l5",
			"qzss/l1c",
			
			"sbas/l1",
			"sbas/l5",
		};

		// The loop runs over checkIds.length, so sigNames must be at least as long.
		for(int i = 0; i < checkIds.length; i++) {
			String sigName = sigNames[i];
			int id = checkIds[i];
			CheckBox chb = (CheckBox)findViewById(id);
			// Checkboxes absent from the layout are skipped, with no listener set.
			if(chb != null) {
				boolean availSignal = availableSignal(sigName, _signalsAvailability);
				int on_validSignal = isOnSignal(sigName, _signalsOnOff);
				// An available signal whose value is "~0" (result 1) is shown checked; an
				// available signal with any other value, or with no value found (result 2 or 0),
				// is shown enabled but unchecked. An unavailable signal is shown disabled and
				// unchecked.
				if(availSignal) {
					if(on_validSignal == 1) {
						chb.setHighlightColor(Color.BLACK);
						chb.setEnabled(true);
						chb.setChecked(true);
					}
					else  {
						chb.setHighlightColor(Color.LTGRAY);
						chb.setEnabled(true);
						chb.setChecked(false);
					}
				}
				else {
					chb.setChecked(false);
					chb.setEnabled(false);
					chb.setHighlightColor(Color.LTGRAY);
				}
				// The tag carries the "system/signal" name so that the listener works it out from
				// the clicked view instead of the loop index.
				chb.setTag(sigName);
				chb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final ReceiverModel ss = ReceiverModel.getInstance();
						CheckBox chb = (CheckBox)v;
						boolean onoff = chb.isChecked();
						String tag = (String)v.getTag();
						// Splits on "/", so "glcdma/l3" becomes "glcdma" and "l3", which are
						// passed to setSignal.
						String strs[] = tag.split("\\/");
						
						// Result -1, 0 and 1 each show their own message; any other value shows
						// nothing.
						int res = ss.setSignal(strs[0], strs[1], onoff);
						if(res == -1)
							showToastLong(R.string.signal_unavalibale); 
						else if(res == 0)
							showToastLong(R.string.signal_setup_error); 
						else if(res == 1) {
							if(onoff)
								showToastLong(R.string.signal_turn_on_ok);
							else
								showToastLong(R.string.signal_turn_off_ok);
						}
					}
				});
			}
		}
	}
	
	public void initTables() {
	}

	/*
	str - something like "gps/l1c" etc
	returns true if the signal name appears in the system's block of sigAvailStr
	*/
	public boolean availableSignal(String str, String sigAvailStr) {
		// Splits the name on "/", finds the first place the system part occurs anywhere in the
		// text, and cuts the text up to the next "}". It then searches for the signal part within
		// that piece. For "gps/ca" and "gps{ca,p1}", the block found is "gps{ca,p1" and "ca" is
		// found at 4, so the result is true. Both searches are plain substring matches, and
		// sigAvailStr must not be null.
		String strs[] = str.split("\\/");
		int start = sigAvailStr.indexOf(strs[0]);
		if(start >= 0) {
			int end = sigAvailStr.indexOf("}", start);
			// No "}" after the system name gives -1, which fails this test, so the method returns
			// false.
			if(end > start) {
				String point = sigAvailStr.substring(start, end);
				start = point.indexOf(strs[1]);
				if(start >= 0)
					if(start < point.length()) return true;
			}
		}
		return false; 
	}

	/*
	str - something like "gps/l1c" etc
	return: 1 -- signal value is "~0"; 2 -- any other value; 0 -- signal not found
	*/
	public int isOnSignal(String str, String sigAvailStr) {
		// Finds the block as availableSignal does, then takes the entry from the signal name up to
		// the next comma and reads the text after "=". For "gps{ca=~0,p1=1}" and "gps/ca", the
		// entry is "ca=~0", so the result is 1. For "gps/p1" there is no later comma, so the entry
		// is "p1=1" and the result is 2.
		String strs[] = str.split("\\/");
		int start = sigAvailStr.indexOf(strs[0]);
		if(start >= 0) {
			int end = sigAvailStr.indexOf("}", start);
			if(end > start) {
				String point = sigAvailStr.substring(start, end);
				start = point.indexOf(strs[1]);
				if(start >= 0 && start < point.length()) {
					int n = point.indexOf(",", start);
					String tmp;
					if(n > start) tmp = point.substring(start, n).replace("}", "");
					else tmp = point.substring(start).replace("}", "");
					
					// An entry with no "=" falls through to 0, the same as a signal that is not
					// found.
					n = tmp.indexOf("=");
					if(n >= 0) {
						String value = tmp.substring(n + 1).trim();
						if(value.equals("~0")) return 1;
						return 2; // not equal to "~0"
					}
				}
			}
		}
		return 0;
	}
	
	/*
	 * true if the first flag of the system is set
	 */
	public boolean isSatSysOn(boolean actual_sattrack[]) {
		// A null array or an empty array gives false; only element 0 counts, and any further
		// elements are ignored.
		return actual_sattrack != null && actual_sattrack.length > 0 && actual_sattrack[0];
	}
	
	/**
	 * On the older models listed below, turning on a use box when four or more use boxes are
	 * checked opens a confirm dialog and returns false. The count includes the box just clicked,
	 * since it is already checked when its listener runs: with three systems on, a fourth gives 4,
	 * which is over 3. On all other models the method returns true and the caller calls the setter
	 * itself.
	 */
	public boolean checkSystemCompatibitiy(final int system) {
		ReceiverModel ss = ReceiverModel.getInstance();
		boolean old_triumph = ss.isTriumph2() 
				|| ss.isGisMore() 
				|| (ss.isTriumph1() && !ss.isTriumph1M());
		
		if(old_triumph) {
			CheckBox customize_gps_use = (CheckBox)findViewById(R.id.checkGPSUse);
			CheckBox customize_glo_use = (CheckBox)findViewById(R.id.checkGLOUse);
			CheckBox customize_gal_use = (CheckBox)findViewById(R.id.checkGALUse);
			CheckBox customize_bdu_use = (CheckBox)findViewById(R.id.checkBDUUse);
			CheckBox customize_qzss_use = (CheckBox)findViewById(R.id.checkQZSSUse);
			CheckBox customize_sbas_use = (CheckBox)findViewById(R.id.checkSBASUse);
			CheckBox customize_irnss_use = (CheckBox)findViewById(R.id.checkIRNSSUse);

			int inuse_systems = 0;
			if(customize_gps_use.isChecked()) inuse_systems++;
			if(customize_glo_use.isChecked()) inuse_systems++;
			if(customize_gal_use.isChecked()) inuse_systems++;
			if(customize_bdu_use.isChecked()) inuse_systems++;
			if(customize_qzss_use.isChecked()) inuse_systems++;
			if(customize_sbas_use.isChecked()) inuse_systems++;
			if(customize_irnss_use.isChecked()) inuse_systems++;
			
			// show() does not block, so the method returns false at once. The receiver call or the
			// unchecking then happens later, in the button handlers.
			if(inuse_systems > 3) {
			    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(R.string.too_many_systems);
	            alertDialogBuilder.setMessage(R.string.it_is_not_recommended_3_sat_systems);
	            // Calls the setter for the chosen system and reuses its result to pick the
	            // message.
	            alertDialogBuilder.setPositiveButton(R.string.turn_on_anyway, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
						final ReceiverModel ss = ReceiverModel.getInstance();
						boolean onoff = true;
						switch(system) {
						case 1: onoff = ss.setGPSSatUse(onoff); break;
						case 2: onoff = ss.setGLOSatUse(onoff); break;
						case 3: onoff = ss.setGALSatUse(onoff); break;
						case 4: onoff = ss.setBDUSatUse(onoff); break;
						case 5: onoff = ss.setQZSSSatUse(onoff); break;
						case 6: onoff = ss.setSBASSatUse(onoff); break;
						case 7: onoff = ss.setIRNSSSatUse(onoff); break;
						}
						showToastLong(__(onoff ? "Turned on OK" : "Cannot turn on system!"));
	               }
	            });
	            
	            // Unchecks only the box that was just clicked, so the use boxes again match the
	            // receiver, which was never asked to turn that system on.
	            alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	        			CheckBox customize_gps_use = (CheckBox)findViewById(R.id.checkGPSUse);
	        			CheckBox customize_glo_use = (CheckBox)findViewById(R.id.checkGLOUse);
	        			CheckBox customize_gal_use = (CheckBox)findViewById(R.id.checkGALUse);
	        			CheckBox customize_bdu_use = (CheckBox)findViewById(R.id.checkBDUUse);
	        			CheckBox customize_qzss_use = (CheckBox)findViewById(R.id.checkQZSSUse);
	        			CheckBox customize_sbas_use = (CheckBox)findViewById(R.id.checkSBASUse);
	        			CheckBox customize_irnss_use = (CheckBox)findViewById(R.id.checkIRNSSUse);
						switch(system) {
						case 1: customize_gps_use.setChecked(false); break;
						case 2: customize_glo_use.setChecked(false); break;
						case 3: customize_gal_use.setChecked(false); break;
						case 4: customize_bdu_use.setChecked(false); break;
						case 5: customize_qzss_use.setChecked(false); break;
						case 6: customize_sbas_use.setChecked(false); break;
						case 7: customize_irnss_use.setChecked(false); break;
						}
						dialog.dismiss();
	                }
	            });

	            // Not cancelable, so the user must press one of the two buttons, and both of them
	            // settle the clicked box.
	            alertDialogBuilder.setCancelable(false);
	            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
	            alertDialogBuilder.show();
				return false;
			}
		}
		return true;
	}

	public void showUpdateProgress() {
		// Prevents a second dialog from stacking up and avoids showing one on an activity that is
		// finishing.
		if (_progressDialog == null && !isFinishing()) {
			_progressDialog = new ProgressDialog(SatelliteTypesActivity.this);
			_progressDialog.setCancelable(false);
			_progressDialog.setCanceledOnTouchOutside(false);
			_progressDialog.setTitle(R.string.reading_receiver_settings);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancel only closes the dialog; the background read keeps going and still fills in
			// the screen when it finishes.
			_progressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					closeProgressDialog();
				}
			});
			_progressDialog.show();
		}
	}
	
	public void closeProgressDialog() {
		if (_progressDialog != null) {
			// dismiss can throw if the dialog's window is already gone; the exception is logged
			// and the field is cleared anyway, so later calls do nothing.
			try {
				_progressDialog.dismiss();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			_progressDialog = null;
		}
	}
	
	@Override
	public void onDestroy() {
		// Closes the dialog before the activity is torn down.
		closeProgressDialog();
		super.onDestroy();
	}
	
	@Override
	public void closeActivity() {
		// Writes the view-filter checkboxes through saveSatSettings once more.
		saveSatSettings();
	}
	
	public void saveSatSettings() {

		CheckBox useGPSView = (CheckBox)findViewById(R.id.checkGPSView);
		CheckBox useGLONASSView = (CheckBox)findViewById(R.id.checkGLOView);
		CheckBox useGalileoView = (CheckBox)findViewById(R.id.checkGALView);
		CheckBox useBeiDouView = (CheckBox)findViewById(R.id.checkBDUView);
		CheckBox useQZSSView = (CheckBox)findViewById(R.id.checkQZSSView);
		CheckBox useSBASView = (CheckBox)findViewById(R.id.checkSBASView);
		CheckBox useIRNSSView = (CheckBox)findViewById(R.id.checkIRNSSView);
		CheckBox showInvisibleSatsView = (CheckBox)findViewById(R.id.checkShowInvisible);
		CheckBox groupBySystemsView = (CheckBox)findViewById(R.id.checkGroupBySystems);
		
		// Creates the object if it is still null, so saving works even if onResume has not yet
		// assigned it.
		if(_satsmsgout == null)
			_satsmsgout = new SatsMsgOut();
		
		_satsmsgout.showGPS = useGPSView.isChecked();
		_satsmsgout.showGLNS = useGLONASSView.isChecked();
		_satsmsgout.showGAL = useGalileoView.isChecked();
		_satsmsgout.showBeiDou = useBeiDouView.isChecked();
		_satsmsgout.showQZSS = useQZSSView.isChecked();
		_satsmsgout.showSBAS = useSBASView.isChecked();
		_satsmsgout.showIRNSS = useIRNSSView.isChecked();
		_satsmsgout.showInvisibleSats = showInvisibleSatsView.isChecked();
		_satsmsgout.groupBySystems = groupBySystemsView.isChecked();
		// The updated flags are handed to saveSatelliteSettings on the same object whose fields
		// filled the checkboxes in onResume.
		_satsmsgout.saveSatelliteSettings();
	}
}
