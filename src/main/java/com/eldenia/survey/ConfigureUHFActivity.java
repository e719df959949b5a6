/*
 * Configures a UHF radio as a correction source, for rover or base, inside a screen whose
 * connection settings live in the inherited _server object. onResume makes sure _server has UHF
 * parameters and a name, then either loads them into the controls (setModemSettingsToControls →
 * updateModemSettings → updateProtocolControls) or restores the controls as they were.
 * saveModemSettings goes the other way: it reads and checks every control and writes the values
 * back into _server, returning an error message or an empty string. The frequency check sends a
 * spectrum request to the receiver, polls the modem state once a second into a progress dialog,
 * and stops when uhfSpectrumArrived delivers a reading or the user cancels.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.eldenia.communication.ModemInfo;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.UHFModemParameters;
import com.eldenia.communication.UHFSpectrumListener;
import com.eldenia.communication.receivermessages.ReceiverMessage_ms;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.Dbm2W;
import com.eldenia.utils.ThemeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ConfigureUHFActivity extends ConfigureCorrectionStyleBaseActivity implements UHFSpectrumListener, DialogInterface.OnCancelListener {
	
	/**
	 * Modem letter passed to every ReceiverModel call. It starts as 'b', can be replaced by the
	 * first character of the "Modem" intent extra, and is set again by saveConnectedTo from the
	 * "connected to" spinner.
	 */
	public char _modem;
	/**
	 * Modem limits read from the receiver by readModemSettingsFromReceiverInBackground. While it
	 * is null, saveModemSettings checks the frequency against fixed bands and skips the
	 * power-range check.
	 */
	public ModemInfo _info;
	/**
	 * Dialog shown during a frequency check. It is null whenever no dialog is open, so
	 * showProgressDialog creates at most one at a time.
	 */
	public ProgressDialog _progressDialog;

	/**
	 * Reset to zero each time a frequency check starts.
	 */
	public int _uhfSpectrumCount = 0;
	/**
	 * Created lazily on the UI thread by the frequency-check click listener. Timer ticks and
	 * spectrum callbacks post through it so that views are only touched on that thread.
	 */
	public Handler _uhfSpectrumHandler;
	/**
	 * Repeating one-second poll of the modem state while a frequency check runs.
	 * stopUHFSpectrumScan cancels it and sets it back to null.
	 */
	public Timer _updateProgressTimer;
	
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// The base class takes the layout id and inflates this screen's controls, so every
		// findViewById below depends on that layout.
		super.onCreate(savedInstanceState, R.layout.activity_configure_uhf2);
        _modem = 'b';
        if(getIntent().hasExtra("Modem")){
        	String modem = getIntent().getStringExtra("Modem");
        	// A missing or empty extra keeps the default 'b'; for a longer string only its first
        	// character is used.
        	if(modem != null && modem.length() > 0)	_modem = modem.charAt(0);
        }
    }
	
	@Override
	public void onResume(){
		super.onResume();
		
		// The spinner is refilled on every resume. Its listener swaps the output-power list
		// whenever the selection changes.
		Spinner spinnerConnectedTo = (Spinner)findViewById(R.id.spinnerConnectedTo);
		RTKSetupActivity.updateConnectedToSpinner(spinnerConnectedTo, this);
		spinnerConnectedTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Spinner spinnerConnectedTo = (Spinner)findViewById(R.id.spinnerConnectedTo);
				// Position 2 is the entry that saveConnectedTo maps to the internal radio. Only
				// that choice loads the 1 W power list; every other position, and no selection,
				// loads the standard list.
				boolean power_1W = spinnerConnectedTo.getSelectedItemPosition()==2;
				setPowerList(power_1W);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				setPowerList(false);
			}
		});

		// Builds the defaults step by step so that a partly filled _server keeps whatever it
		// already has. A missing UHF parameter block also sets the protocol to UHF, and a missing
		// name gets a generated one.
		CorrectionSources sources = CorrectionSources.getInstance(_isRover);
		if (_server == null) {
			_server = new ServerSettings(sources.generateConfigurationName("My UHF Radio"));
		}
		if (_server._uhf == null) {
			_server._uhf = new UHFModemParameters();
			_server._protocol = ServerSettings.EProtocol.PROTOCOL_UHF;
		}
		if (_server._name == null) {
			_server._name = sources.generateConfigurationName("My UHF Radio");
		}
		
		// When restoring, the controls return to the values they held before, and the flag is
		// cleared so a later resume reloads from _server. Either way, the rate line is recomputed
		// last, once all spinners hold their final positions.
		if (!_shouldRestoreControlsFromValues) {
			setTextForEditText((EditText)findViewById(R.id.editConfigurationName), _server._name);
			this.setModemSettingsToControls();
		} else {
			this.restoreControlsFromValue();
		}
		_shouldRestoreControlsFromValues = false;
		this.updateRateInfo();
	
	}
	
    @Override
	public void setModemSettingsToControls(){
		// Fills the controls from _server, attaches the protocol-spinner listener before
		// updateModemSettings sets that spinner's position, and builds the summary text on the
		// "More" button.
		updateModemInfoSettings();
		((Spinner)findViewById(R.id.spinnerProtocol)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				// The order matters. saveProtocolControls writes the newly chosen protocol code
				// into _server._uhf.protocol, and updateProtocolControls decides which rows to
				// show from that stored code, not from the spinner. Swapping the two calls would
				// show the rows of the previous protocol.
				saveProtocolControls();
				updateProtocolControls();
		        updateRateInfo();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				saveProtocolControls();
				updateProtocolControls();
		        updateRateInfo();
			}
		});
		updateModemSettings();
		setSpinnerCorrectionType(false);
		Spinner spinnerPeriod = ((Spinner)findViewById(R.id.spinnerCorrectionPeriod));
		RTKSetupActivity.updateCorrectionPeriodSpinner(spinnerPeriod, _server._correction_period);
		spinnerPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				updateRateInfo();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				updateRateInfo();
			}
		});
		
		Spinner spRefFrame = ((Spinner)findViewById(R.id.spinnerReferenceFrame));
		CSGUID refframe = ConvertAndFormat.getInstance().getReferenceFrame();
		// With no reference frame set, an empty CSGUID is stored globally, so later code always
		// finds a non-null frame.
		if(refframe == null) {
			refframe = new CSGUID("");
			ConvertAndFormat.getInstance().setRefFrame(refframe, null);
		}
		final String[] refFrameValues = getResources().getStringArray(R.array.reference_frame_values_array);
		// Linear search for the stored frame among the resource values. If none matches, position
		// 0 is selected. For example, a guid found at index 3 selects row 3.
		int refFrameIndex = 0;
		for(int i=0; i < refFrameValues.length; i++) {
			if(refframe.guid.equals(refFrameValues[i])) {
				refFrameIndex = i;
				break;
			}
		}
		spRefFrame.setSelection(refFrameIndex);
		// Shows or hides the coordinate-system controls to match the frame just selected.
		refFrameChanged();

		Button buttonMore = ((Button)findViewById(R.id.buttonMore));
		// Button text: the correction period in Hz on one line, then the reference frame. An RTCM3
		// frame also gets the coordinate system, or "read from receiver" when that system is
		// itself an RTCM3 marker.
		String msgMore = __("Period") + ":" + _server._correction_period + " " + __("Hz") + "\n"; 
		msgMore += __("Ref.Frame") + ":" + _server._refframe;
		if(_server._refframe != null && _server._refframe.isRTCM3()) {
			msgMore += " (" + __("CS") + ":";
			if(_server._rtcm3cs.isRTCM3()) {
				msgMore += __("read from receiver");
			} else {
				msgMore += _server._rtcm3cs.toString();
			}
			msgMore += ")";
		}
		buttonMore.setText(msgMore);
	}
	
	@Override
	public void readModemSettingsFromReceiverInBackground(){
		
		ReceiverModel receiver = ReceiverModel.getInstance();
		_server._uhf = receiver.getUHFModemParameters(_modem);
		receiver.getUHFInfo(_server._uhf, _modem);
		
		String port = null;
		// Picks the receiver port whose input mode reflects the configured correction. The
		// Bluetooth and serial choices use fixed port paths, and any other choice asks the
		// receiver for its UHF port.
		if(_server._rover_radio_connected_to == ServerSettings.ERadioConnectedTo.BLUETOOTH_B) port = "dev/blt/b";
		else if(_server._rover_radio_connected_to == ServerSettings.ERadioConnectedTo.SERIAL_B) port = "dev/ser/b";
		else port = receiver.UHF();
		String correction = receiver.getPortInputMode(port);
		// The port's mode string goes through its position in the correction list and back to a
		// string, so _correction_type always holds a name from that list.
		_server._correction_type = RTKBaseParameters.getCorrectionString(
				RTKBaseParameters.getCorrectionPosition(correction));
		_info = receiver.getUHFModemInfo(_modem);
	}
    /**
     * Writes the three-line modem description (model, id, hardware, firmware, bootloader, serial
     * and certification ids) into the info text. The view is cleared when _server, the UHF block,
     * its info, model or id is null, or when model and id are both empty.
     */
    public void updateModemInfoSettings(){
    	TextView modemInfo = (TextView)findViewById(R.id.textModemInfo);
    	if(_server != null && _server._uhf != null && _server._uhf.info != null &&
    			_server._uhf.info.model != null && _server._uhf.info.id != null && 
    			(_server._uhf.info.model.length() != 0 || _server._uhf.info.id.length() != 0)){
   			modemInfo.setText(__("Model:") + _server._uhf.info.model + "  " + __("Id:") + _server._uhf.info.id + "  " + __("HW:") + _server._uhf.info.hw + "\n" +
    			__("Firmware:") + _server._uhf.info.fw + "    " + __("Bootloader:") + _server._uhf.info.bl + "\n" +
    			__("S/N:") + _server._uhf.info.sn + "   " + __("FCCID") + _server._uhf.info.fccid + "   " + __("IC:") + _server._uhf.info.ic);
    	}
    	else modemInfo.setText("");
    }
	/**
	 * Pushes every UHF field of _server into the controls and wires the scan and check buttons. It
	 * does nothing when _server or its UHF block is null.
	 */
	public void updateModemSettings(){
		if(_server == null || _server._uhf == null) return;
		updateModemInfoSettings();
		
		int freq = _server._uhf.frequency;
		EditText editFrequency = (EditText)findViewById(R.id.editFrequency);
		editFrequency.setText("" + freq);
		
		Button buttonScanUHF = (Button)findViewById(R.id.buttonScanUHF);
		buttonScanUHF.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Scan and check both call saveConnectedTo first, so _modem matches the spinner's
				// current choice before the modem letter goes to the spectrum screen or the
				// receiver.
				saveConnectedTo();
				Intent i = new Intent(ConfigureUHFActivity.this, UHFSpectrumActivity.class);
				i.putExtra("Modem", "" + _modem);
			    startActivity(i);
			}
		});
		Button buttonCheckFrequency = (Button)findViewById(R.id.buttonCheckFrequency);
		buttonCheckFrequency.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				saveConnectedTo();
				_uhfSpectrumCount = 0;
				EditText editFrequency = (EditText)findViewById(R.id.editFrequency);
				// A non-numeric frequency shows a toast and starts nothing: no dialog, no
				// listener, no timer.
				int freq = 0;
				try{
					freq = Integer.parseInt(editFrequency.getText().toString()); 
				} catch (NumberFormatException e) {
					e.printStackTrace();
					showToastLong(__("Wrong frequecy!"));
					return;
				}
				if(_uhfSpectrumHandler == null) {
					_uhfSpectrumHandler = new Handler();
				}
		    	showProgressDialog();
				ReceiverModel receiver = ReceiverModel.getInstance();
				// Registers this activity for uhfSpectrumArrived before sending the request, so a
				// fast reply is not lost. The timer posts askModemState to the handler at once and
				// then every 1000 ms, updating the dialog until stopUHFSpectrumScan cancels it.
				receiver.setUHFSpectrumListener(ConfigureUHFActivity.this);
				receiver.askUHFSpectrum(_modem, freq);
				final TimerTask tTask = new TimerTask(){
					@Override
					public void run() {
						if(_uhfSpectrumHandler != null) _uhfSpectrumHandler.post(new Runnable(){
							@Override
							public void run() {
								askModemState();
							}
						});
					}
				};
		        _updateProgressTimer = new Timer();
		        _updateProgressTimer.schedule(tTask, 0, 1000);
			}
		});

		EditText editCallSign = (EditText)findViewById(R.id.editCallSign);
		editCallSign.setText(_server._uhf.call_sign);
		
		Spinner spinnerOutputPower = (Spinner)findViewById(R.id.spinnerOutputPower);
		// Spinner positions count from 15 dBm in steps of 1 dBm. For example, power 20 gives
		// position 5. Values outside the list leave the spinner where it was.
		int selection = _server._uhf.power - 15;
		if(selection >= 0 && selection < spinnerOutputPower.getCount()) spinnerOutputPower.setSelection(selection);
		
		Spinner spinnerProtocol = ((Spinner)findViewById(R.id.spinnerProtocol));
		int selectedPos = -1;
		// Each protocol family has three codes (rx, tx and tr endings), and all three map to the
		// same spinner position from 0 to 6. This has to match the order used by
		// saveProtocolControls. A code outside these lists leaves selectedPos at -1.
		if(_server._uhf.protocol.equals("simrx") || _server._uhf.protocol.equals("simtx") || _server._uhf.protocol.equals("simtr")) selectedPos = 0;
		else if(_server._uhf.protocol.equals("tmorx") || _server._uhf.protocol.equals("tmotx") || _server._uhf.protocol.equals("tmotr")) selectedPos = 1;
		else if(_server._uhf.protocol.equals("stlrx") || _server._uhf.protocol.equals("stltx") || _server._uhf.protocol.equals("stltr")) selectedPos = 2;
		else if(_server._uhf.protocol.equals("trmrx") || _server._uhf.protocol.equals("trmtx") || _server._uhf.protocol.equals("trmtr")) selectedPos = 3;
		else if(_server._uhf.protocol.equals("tt450shwrx") || _server._uhf.protocol.equals("tt450shwtx") || _server._uhf.protocol.equals("tt450shwtr")) selectedPos = 4;
		else if(_server._uhf.protocol.equals("trmm2rx") || _server._uhf.protocol.equals("trmm2tx") || _server._uhf.protocol.equals("trmm2tr")) selectedPos = 5;
		else if(_server._uhf.protocol.equals("trmm3rx") || _server._uhf.protocol.equals("trmm3tx") || _server._uhf.protocol.equals("trmm3tr")) selectedPos = 6;
		spinnerProtocol.setSelection(selectedPos);
		
		updateProtocolControls();
		
		setSpinnerCorrectionType(false);
		Spinner spinnerPeriod = ((Spinner)findViewById(R.id.spinnerCorrectionPeriod));
		RTKSetupActivity.updateCorrectionPeriodSpinner(spinnerPeriod, _server._correction_period);
	}
	@Override
	public boolean updateRateInfo(){
		double simplexBaud = 0;
		int protocolPos = ((Spinner)findViewById(R.id.spinnerProtocol)).getSelectedItemPosition();
		// The channel rate is computed only for protocol position 0. For every other position it
		// stays 0 and the comparison below is skipped.
		if(protocolPos == 0){
	        Spinner modulationSpinner = ((Spinner)findViewById(R.id.spinnerModulationSimplex));
	    	Spinner spacingSpinner = ((Spinner)findViewById(R.id.spinnerSpaicingSimplex));
	    	CheckBox checkFEC = (CheckBox)findViewById(R.id.checkFECSimplex);
	    	// A missing checkbox counts as FEC off, and a missing spinner leaves the channel rate
	    	// at 0.
	    	boolean fec = checkFEC != null && checkFEC.isChecked();
			if(modulationSpinner != null && spacingSpinner != null) simplexBaud = RTKBaseParameters.computeChannelRate(modulationSpinner.getSelectedItemPosition(), spacingSpinner.getSelectedItemPosition(),
					fec);
		}
		Spinner periodSpinner = (Spinner)findViewById(R.id.spinnerCorrectionPeriod);
		Spinner correctionTypeSpinner = (Spinner)findViewById(R.id.spinnerCorrectionType);
		double corrBaud = 0;
		if(correctionTypeSpinner != null && periodSpinner != null) {
			int correction_type = correctionTypeSpinner.getSelectedItemPosition();
			// With the short correction-type list, spinner positions 1 and 2 are remapped to
			// indexes 10 and 12 of the full list that computeCorrectionRate expects. Position 0
			// and the extended list pass through unchanged.
			if(!_isExtendedCorrectionType){
				if(correction_type == 1) correction_type = 10;
				else if(correction_type == 2) correction_type = 12;
			}
			corrBaud = RTKBaseParameters.computeCorrectionRate(correction_type,
					RTKSetupActivity.getCorrectionPeriodFromSpinner(periodSpinner));
		}
		// Both rates are cut to whole bps for display, for example 4799.6 becomes 4799. The
		// comparison below still uses the unrounded values.
		String rateStr = __("Corr.Rate=") + (int) corrBaud + __("bps") + " " + __("Channel Rate=") + (int) simplexBaud + __("bps"); 
		boolean res = true;
		final boolean isBlackTheme = ThemeUtils.isBlackTheme();
		// Default text colour follows the theme, so the line stays readable on both dark and light
		// backgrounds.
		int rateColor = isBlackTheme ? Color.WHITE : Color.BLACK;
		// If the correction bitrate exceeds the simplex channel bitrate, the text turns red and the
		// method returns false. saveModemSettings relies on this return value.
		if(protocolPos == 0 && corrBaud > simplexBaud) {
			rateStr += "\n" + __("Channel Rate is not enough for the corrections!");
			rateColor = Color.RED;
			res = false;
		}
		TextView baudRateInfo = (TextView)findViewById(R.id.textBaudRateInfo);
		if(baudRateInfo != null){
			baudRateInfo.setText(rateStr);
			baudRateInfo.setTextColor(rateColor);
		}
		
		return res;
	}
	@Override
	public String saveModemSettings(){
		CorrectionSources sources = CorrectionSources.getInstance(_isRover);
		EditText editConfigurationName = (EditText)findViewById(R.id.editConfigurationName);
		_server._name = editConfigurationName.getText().toString();
		if(_server._name.length() == 0) return __("Empty configuration name!");
		// The placeholder style name is replaced by a freshly generated one, so a saved
		// configuration never keeps it.
		if (_server._name == null || _server._name.equals(sources.NEW_UHF_RADIO_STYLENAME())) {
			_server._name = sources.generateConfigurationName("My UHF Radio");
		}
	
		_server._protocol = ServerSettings.EProtocol.PROTOCOL_UHF;

		// Must come before the power check, because the connection it stores decides whether the
		// internal-radio limits are used.
		saveConnectedTo();
		
		EditText editFrequency = (EditText)findViewById(R.id.editFrequency);
		try{
			_server._uhf.frequency = Integer.parseInt(editFrequency.getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return __("Wrong frequecy!");
		}
		boolean valid = true;
		if(_info != null){
			int frequency = _server._uhf.frequency;
			valid = frequency >= _info.minFrequency && frequency <= _info.maxFrequency;
			if(!valid) return String.format(__("Wrong frequency!\nFrequency should be from %1$f to %2$f"), _info.minFrequency, _info.maxFrequency); 
			// The frequency must also sit on the 6250 Hz raster. For example, 450012500 Hz is
			// 72002 × 6250 and passes, while 450010000 Hz leaves a remainder of 3750 and is
			// rejected.
			valid = frequency % 6250 == 0;
			if(!valid) return __("Wrong frequency!\nFrequency should be a multiply of 6250Hz!");
		} else{
			int frequency = _server._uhf.frequency;
			// Without modem limits, two fixed bands are accepted. The error message names the
			// upper band for anything above 400 MHz and the lower band otherwise, so 400000000 Hz
			// reports the 137–167 MHz range.
			valid = (frequency >= 137000000 && frequency <= 167000000) || (frequency >= 406100000 && frequency <= 470000000);
			if(!valid) {
				if(frequency > 400000000)
					return String.format(__("Wrong frequency!\nFrequency should be from %1$f to %2$f"), 406100000.0, 470000000.0);
				else
					return String.format(__("Wrong frequency!\nFrequency should be from %1$f to %2$f"), 137000000.0, 167000000.0);
			}
		}
		
		String callSign = ((EditText)findViewById(R.id.editCallSign)).getText().toString();
		// Only ASCII capital letters and digits pass, so "AB12" is accepted and "ab12" or "AB-12"
		// is not. An empty call sign passes the loop.
		for (char ch : callSign.toCharArray()){
			if((ch<'A' || ch>'Z') && (ch<'0' || ch>'9'))return __("Wrong call sign (only numbers and capital chars are avaibale!)");
		}
		_server._uhf.call_sign = callSign;

		Spinner spinnerOutputPower = (Spinner) findViewById(R.id.spinnerOutputPower);
		int selection = spinnerOutputPower.getSelectedItemPosition();
		// Inverse of the loading step: position 5 stores 20 dBm.
		_server._uhf.power = 15 + selection;
		if(_info != null){
			// For the internal radio the modem limits are overwritten in _info with 15–30 dBm
			// before the check, and the new values stay in _info afterwards.
			if(_server._rover_radio_connected_to == ServerSettings.ERadioConnectedTo.INTERNAL){
				_info.minDbm = 15;
				_info.maxDbm = 30;
			}
			valid = _server._uhf.power >= _info.minDbm && _server._uhf.power <= _info.maxDbm;
			// The message gives each limit in watts converted from dBm, followed by the dBm value.
			if(!valid) return String.format(__("Wrong power!\nPower should be from %1$fW(%2$fdBm) to %3$fW(%4$fdBm)!"),
					Dbm2W.dbm2w(_info.minDbm), (double) _info.minDbm, Dbm2W.dbm2w(_info.maxDbm), (double) _info.maxDbm);  
		}
		if(_info != null && (_server._uhf.power < _info.minDbm || _server._uhf.power > _info.maxDbm))
			return String.format(__("Wrong power!\nPower should be from %1$f to %2$f"),
					Dbm2W.dbm2w(_info.minDbm), Dbm2W.dbm2w(_info.maxDbm));
		
		// Writes the protocol code and its per-protocol fields before the correction type and rate
		// are checked.
		saveProtocolControls();
		
		String correction_type = getCorrectionType();
		String correction = RTKBaseParameters.convertToCorrectionForRover(correction_type);
		// The type must convert to a rover correction: an empty result, or "cmd", rejects it.
		if (correction.length() == 0 || correction.equals("cmd")) return __("Wrong correction type!") ;
		_server._correction_type = correction_type;
		
		Spinner spinnerPeriod = (Spinner)findViewById(R.id.spinnerCorrectionPeriod);
		_server._correction_period = RTKSetupActivity.getCorrectionPeriodFromSpinner(spinnerPeriod);
		// Re-runs the rate comparison on the current controls, which also refreshes the red or
		// normal rate text on screen.
		if(!updateRateInfo())
			return __("Channel rate is not enough for the corrections!");
		
		Spinner spRefFrame = (Spinner)findViewById(R.id.spinnerReferenceFrame); 
		// Falls back to the WGS 84 frame when the spinner position is outside the resource array,
		// for example -1 when nothing is selected.
		CSGUID newRefFrame = new CSGUID("CSG_WGS_84");
		int selectedItemPosition = spRefFrame.getSelectedItemPosition();
		final String[] refFrameValues = getResources().getStringArray(R.array.reference_frame_values_array);
		if(selectedItemPosition >= 0 && selectedItemPosition < refFrameValues.length) {
			newRefFrame = new CSGUID(refFrameValues[selectedItemPosition]);
		}
		_server._refframe = newRefFrame;
		
		return "";
	}
	/**
	 * Shows only the table rows of the protocol stored in _server._uhf.protocol, hides the rest,
	 * and copies that protocol's stored fields into its controls. Lookup values that match nothing
	 * leave positions at -1.
	 */
	public void updateProtocolControls(){
		// Besides the three simplex codes used elsewhere, "simrtr" also counts as simplex here.
		boolean isSimplex = _server._uhf.protocol.equals("simrx") || _server._uhf.protocol.equals("simtx") || _server._uhf.protocol.equals("simtr") || _server._uhf.protocol.equals("simrtr");
		//protocols options
		findViewById(R.id.tableRow4Simplex).setVisibility(isSimplex ? View.VISIBLE : View.GONE);
		TableRow tableRow4 = (TableRow)findViewById(R.id.tableRow5Simplex);
		if(tableRow4 != null) tableRow4.setVisibility(isSimplex ? View.VISIBLE: View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow6Simplex);
		if(tableRow4 != null) tableRow4.setVisibility(isSimplex ? View.VISIBLE: View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow7Simplex);
		if(tableRow4 != null) tableRow4.setVisibility(isSimplex ? View.VISIBLE: View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow8Simplex);
		if(tableRow4 != null) tableRow4.setVisibility(isSimplex ? View.VISIBLE: View.GONE);
		int modulation_pos = -1;
		int spacing_pos = -1;
		boolean scrambling = true; 
		boolean fec = true;
		boolean repeater = false;
		if (isSimplex) {
			// Maps the stored modulation and channel spacing to spinner positions 0–3. For
			// example, 20000 Hz gives position 2. The same order is used when saveProtocolControls
			// maps them back.
			if(_server._uhf.simplex_parameters.modulation.equals("dbpsk")) modulation_pos = 0;
			else if(_server._uhf.simplex_parameters.modulation.equals("dqpsk")) modulation_pos = 1;
			else if(_server._uhf.simplex_parameters.modulation.equals("d8psk")) modulation_pos = 2;
			else if(_server._uhf.simplex_parameters.modulation.equals("d16qam")) modulation_pos = 3;
			if(_server._uhf.simplex_parameters.channelSpacing == 6250) spacing_pos = 0;
			else if(_server._uhf.simplex_parameters.channelSpacing == 12500) spacing_pos = 1;
			else if(_server._uhf.simplex_parameters.channelSpacing == 20000) spacing_pos = 2;
			else if(_server._uhf.simplex_parameters.channelSpacing == 25000) spacing_pos = 3;
			scrambling = _server._uhf.simplex_parameters.scrambling;
			fec = _server._uhf.simplex_parameters.fec;
			// Any non-zero base return number is shown as the repeater being on.
			repeater = _server._uhf.repeater_parameters.baseRtnNum != 0;
			
			Spinner spinnerModulation = ((Spinner)findViewById(R.id.spinnerModulationSimplex));
			Spinner spinnerSpacing = ((Spinner)findViewById(R.id.spinnerSpaicingSimplex));
			CheckBox checkScrambling = (CheckBox)findViewById(R.id.checkScramblingSimplex);
			CheckBox checkFEC = (CheckBox)findViewById(R.id.checkFECSimplex);
			spinnerModulation.setSelection(modulation_pos);
			spinnerSpacing.setSelection(spacing_pos);
			checkScrambling.setChecked(scrambling);
			checkFEC.setChecked(fec);
			// Only the simplex controls get listeners, because only position 0 has a channel rate
			// for updateRateInfo to recompute.
			spinnerModulation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					updateRateInfo();
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					updateRateInfo();
				}
			});
			spinnerSpacing.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					updateRateInfo();
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					updateRateInfo();
				}
			});
			checkFEC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					updateRateInfo();
				}
			});
		}
		boolean isTransparent = _server._uhf.protocol.equals("tmorx") || _server._uhf.protocol.equals("tmotx") || _server._uhf.protocol.equals("tmotr");
		View firstRow = findViewById(R.id.tableRow4Transparent);
		if(firstRow != null) firstRow.setVisibility(isTransparent ? View.VISIBLE : View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow5Transparent);
		if(tableRow4 != null) tableRow4.setVisibility(isTransparent ? View.VISIBLE: View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow6Transparent);
		if(tableRow4 != null) tableRow4.setVisibility(isTransparent ? View.VISIBLE: View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow7Transparent);
		if(tableRow4 != null) tableRow4.setVisibility(isTransparent ? View.VISIBLE: View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow8Transparent);
		if(tableRow4 != null) tableRow4.setVisibility(isTransparent ? View.VISIBLE: View.GONE);
		
		if (isTransparent) {
			if(_server._uhf.transparent_parameters.modulation.equals("gmsk")) modulation_pos = 0;
			else if(_server._uhf.transparent_parameters.modulation.equals("4fsk")) modulation_pos = 1;
			// This mapping runs the opposite way to the simplex one: 12500 Hz is position 1 and
			// any other spacing is position 0. saveProtocolControls stores position 0 as 25000, so
			// 25000 Hz loads and saves unchanged.
			if(_server._uhf.transparent_parameters.channelSpacing == 12500) spacing_pos = 1;
			else spacing_pos = 0;
			fec = _server._uhf.transparent_parameters.fec;
			scrambling = _server._uhf.transparent_parameters.scrambling;
			
			Spinner spinnerModulation = ((Spinner)findViewById(R.id.spinnerModulationTransparent));
			Spinner spinnerSpacing = ((Spinner)findViewById(R.id.spinnerSpaicingTransparent));
			CheckBox checkScrambling = (CheckBox)findViewById(R.id.checkScramblingTransparent);
			CheckBox checkFEC = (CheckBox)findViewById(R.id.checkFECTransparent);
			spinnerModulation.setSelection(modulation_pos);
			spinnerSpacing.setSelection(spacing_pos);
			checkScrambling.setChecked(scrambling);
			checkFEC.setChecked(fec);
		}	
		
		boolean isSatel = _server._uhf.protocol.equals("stlrx") || _server._uhf.protocol.equals("stltx") || _server._uhf.protocol.equals("stltr");
		firstRow = findViewById(R.id.tableRow4Satel);
		if(firstRow != null) firstRow.setVisibility(isSatel ? View.VISIBLE : View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow5Satel);
		if(tableRow4 != null) tableRow4.setVisibility(isSatel ? View.VISIBLE: View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow6Satel);
		if(tableRow4 != null) tableRow4.setVisibility(isSatel ? View.VISIBLE: View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow7Satel);
		if(tableRow4 != null) tableRow4.setVisibility(isSatel ? View.VISIBLE: View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow8Satel);
		if(tableRow4 != null) tableRow4.setVisibility(isSatel ? View.VISIBLE: View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow9Satel);
		if(tableRow4 != null) tableRow4.setVisibility(isSatel ? View.VISIBLE: View.GONE);
		if (isSatel) {
			// This protocol has a single modulation entry, so position 0 is always selected. The
			// spacing is 12500 Hz at position 0 and 25000 Hz at position 1.
			modulation_pos = 0;
			if(_server._uhf.satel_parameters.channelSpacing == 12500) spacing_pos = 0;
			else if(_server._uhf.satel_parameters.channelSpacing == 25000) spacing_pos = 1;
			
			int compatibility_pos = -1;
			// Stored compatibility "3as" is position 0 and "easy" is position 1; any other value
			// leaves the spinner at -1.
			if(_server._uhf.satel_parameters.compatibility.equals("3as")) compatibility_pos = 0;
			else if(_server._uhf.satel_parameters.compatibility.equals("easy")) compatibility_pos = 1;

			fec = _server._uhf.satel_parameters.fec;
			boolean clkCrr = _server._uhf.satel_parameters.clockcorrection;
			
			Spinner spinnerModulation = ((Spinner)findViewById(R.id.spinnerModulationSatel));
			Spinner spinnerSpacing = ((Spinner)findViewById(R.id.spinnerSpaicingSatel));
			Spinner spinnerCompatibility = ((Spinner)findViewById(R.id.spinnerCompatibilitySatel));
			CheckBox checkFEC = (CheckBox)findViewById(R.id.checkFECSatel);
			CheckBox checkClkCrr = (CheckBox)findViewById(R.id.checkClkCrrSatel);
			spinnerModulation.setSelection(modulation_pos);
			spinnerSpacing.setSelection(spacing_pos);
			spinnerCompatibility.setSelection(compatibility_pos);
			checkFEC.setChecked(fec);
			checkClkCrr.setChecked(clkCrr);
		}	
		

		boolean isTrimtalk450S = _server._uhf.protocol.equals("trmrx") || _server._uhf.protocol.equals("trmtx") || _server._uhf.protocol.equals("trmtr");
		firstRow = findViewById(R.id.tableRow4Trimtalk450S);
		if(firstRow != null) firstRow.setVisibility(isTrimtalk450S ? View.VISIBLE : View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow5Trimtalk450S);
		if(tableRow4 != null) tableRow4.setVisibility(isTrimtalk450S ? View.VISIBLE: View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow6Trimtalk450S);
		if(tableRow4 != null) tableRow4.setVisibility(isTrimtalk450S ? View.VISIBLE: View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow7FECTrimtalk450S);
		if(tableRow4 != null) tableRow4.setVisibility(isTrimtalk450S ? View.VISIBLE: View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow8ScrTrimtalk450S);
		if(tableRow4 != null) tableRow4.setVisibility(isTrimtalk450S ? View.VISIBLE: View.GONE);
		if (isTrimtalk450S) {
			// Same layout as the block above, without a compatibility setting: fixed modulation,
			// and two spacings at positions 0 and 1.
			modulation_pos = 0;
			if(_server._uhf.trimtalk450S_parameters.channelSpacing == 12500) spacing_pos = 0;
			else if(_server._uhf.trimtalk450S_parameters.channelSpacing == 25000) spacing_pos = 1;
			fec = _server._uhf.trimtalk450S_parameters.fec;
			boolean scr = _server._uhf.trimtalk450S_parameters.scrambling;
			
			Spinner spinnerModulation = ((Spinner)findViewById(R.id.spinnerModulationTrimtalk450S));
			Spinner spinnerSpacing = ((Spinner)findViewById(R.id.spinnerSpaicingTrimtalk450S));
			CheckBox checkFEC = (CheckBox)findViewById(R.id.checkFECTrimtalk450S);
			CheckBox checkScr = (CheckBox)findViewById(R.id.checkScrTrimtalk450S);
			spinnerModulation.setSelection(modulation_pos);
			spinnerSpacing.setSelection(spacing_pos);
			checkFEC.setChecked(fec);
			checkScr.setChecked(scr);
		}	
		
		boolean isTT450SHW = _server._uhf.protocol.equals("tt450shwrx") || _server._uhf.protocol.equals("tt450shwtx") || _server._uhf.protocol.equals("tt450shwtr");
		firstRow = findViewById(R.id.tableRow4TT450SHW);
		if(firstRow != null) firstRow.setVisibility(isTT450SHW ? View.VISIBLE : View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow5TT450SHW);
		if(tableRow4 != null) tableRow4.setVisibility(isTT450SHW ? View.VISIBLE: View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow6TT450SHW);
		if(tableRow4 != null) tableRow4.setVisibility(isTT450SHW ? View.VISIBLE: View.GONE);
		if (isTT450SHW) {
			// Only modulation and spacing are shown for this protocol, and the next two blocks
			// follow the same pattern.
			modulation_pos = 0;
			if(_server._uhf.trimtalk450SHW_parameters.channelSpacing == 12500) spacing_pos = 0;
			else if(_server._uhf.trimtalk450SHW_parameters.channelSpacing == 25000) spacing_pos = 1;
			
			Spinner spinnerModulation = ((Spinner)findViewById(R.id.spinnerModulationTT450SHW));
			Spinner spinnerSpacing = ((Spinner)findViewById(R.id.spinnerSpaicingTT450SHW));
			spinnerModulation.setSelection(modulation_pos);
			spinnerSpacing.setSelection(spacing_pos);
		}	
		
		boolean isTrimmarkII = _server._uhf.protocol.equals("trmm2rx") || _server._uhf.protocol.equals("trmm2tx") || _server._uhf.protocol.equals("trmm2tr");
		firstRow = findViewById(R.id.tableRow4TrimmarkII);
		if(firstRow != null) firstRow.setVisibility(isTrimmarkII ? View.VISIBLE : View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow5TrimmarkII);
		if(tableRow4 != null) tableRow4.setVisibility(isTrimmarkII ? View.VISIBLE: View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow6TrimmarkII);
		if(tableRow4 != null) tableRow4.setVisibility(isTrimmarkII ? View.VISIBLE: View.GONE);
		if (isTrimmarkII) {
			modulation_pos = 0;
			if(_server._uhf.trimmarkII_parameters.channelSpacing == 12500) spacing_pos = 0;
			else if(_server._uhf.trimmarkII_parameters.channelSpacing == 25000) spacing_pos = 1;
			
			Spinner spinnerModulation = ((Spinner)findViewById(R.id.spinnerModulationTrimmarkII));
			Spinner spinnerSpacing = ((Spinner)findViewById(R.id.spinnerSpaicingTrimmarkII));
			spinnerModulation.setSelection(modulation_pos);
			spinnerSpacing.setSelection(spacing_pos);
		}	
		
		boolean isTrimmark3 = _server._uhf.protocol.equals("trmm3rx") || _server._uhf.protocol.equals("trmm3tx") || _server._uhf.protocol.equals("trmm3tr");
		firstRow = findViewById(R.id.tableRow4Trimmark3);
		if(firstRow != null) firstRow.setVisibility(isTrimmark3 ? View.VISIBLE : View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow5Trimmark3);
		if(tableRow4 != null) tableRow4.setVisibility(isTrimmark3 ? View.VISIBLE: View.GONE);
		tableRow4 = (TableRow)findViewById(R.id.tableRow6Trimmark3);
		if(tableRow4 != null) tableRow4.setVisibility(isTrimmark3 ? View.VISIBLE: View.GONE);
		if (isTrimmark3) {
			modulation_pos = 0;
			if(_server._uhf.trimmark3_parameters.channelSpacing == 12500) spacing_pos = 0;
			else if(_server._uhf.trimmark3_parameters.channelSpacing == 25000) spacing_pos = 1;
			
			Spinner spinnerModulation = ((Spinner)findViewById(R.id.spinnerModulationTrimmark3));
			Spinner spinnerSpacing = ((Spinner)findViewById(R.id.spinnerSpaicingTrimmark3));
			spinnerModulation.setSelection(modulation_pos);
			spinnerSpacing.setSelection(spacing_pos);
		}	
		
		//common options
		CheckBox checkRepeater = (CheckBox) findViewById(R.id.checkRepeater);
		// Must come after every protocol block, because only the simplex block sets repeater; for
		// every other protocol the box shows unchecked.
		checkRepeater.setChecked(repeater);
		//repeater can be set only for the simplex protocol
		checkRepeater.setEnabled(isSimplex);
	}

	/**
	 * Shows the coordinate-system label and spinner only when the selected frame is RTCM3. An
	 * out-of-range position hides them.
	 */
	public void refFrameChanged() {
		Spinner spRefFrame = (Spinner)findViewById(R.id.spinnerReferenceFrame); 
		int selectedItemPosition = spRefFrame.getSelectedItemPosition();
		final String[] refFrameValues = getResources().getStringArray(R.array.reference_frame_values_array);
		boolean needCS = false;
		if(selectedItemPosition >= 0 && selectedItemPosition < refFrameValues.length) {
			CSGUID refFrame = new CSGUID(refFrameValues[selectedItemPosition]);
			needCS = refFrame.isRTCM3();
		}
		findViewById(R.id.textCoordinateSystem).setVisibility(needCS ? View.VISIBLE : View.GONE);
		findViewById(R.id.spinnerCoordinateSystem).setVisibility(needCS ? View.VISIBLE : View.GONE);
	}
	/**
	 * Turns the protocol spinner into a stored code and copies the matching row's controls into
	 * the per-protocol parameters. Rovers get the rx-ending code and bases the tx-ending code.
	 */
	public void saveProtocolControls(){
    	int protocolPos = ((Spinner)findViewById(R.id.spinnerProtocol)).getSelectedItemPosition();
		switch(protocolPos){
		case 0:
			_server._uhf.protocol = _isRover ? "simrx" : "simtx";
			break;
		case 1:
			_server._uhf.protocol = _isRover ? "tmorx" : "tmotx";
			break;
		case 2:
			_server._uhf.protocol = _isRover ? "stlrx" : "stltx";
			break;
		case 3:
			_server._uhf.protocol = _isRover ? "trmrx" : "trmtx";
			break;
		case 4:
			_server._uhf.protocol = _isRover ? "tt450shwrx" : "tt450shwtx";
			break;
		case 5:
			_server._uhf.protocol = _isRover ? "trmm2rx" : "trmm2tx";
			break;
		case 6:
			_server._uhf.protocol = _isRover ? "trmm3rx" : "trmm3tx";
			break;
		default:
			// Any position outside 0–6, such as -1 when nothing is selected, stores "simtx". The
			// second switch then copies no fields.
			_server._uhf.protocol = "simtx";
			break;
		}

		switch(protocolPos){
		case 0:
	        Spinner modulationSpinner = ((Spinner)findViewById(R.id.spinnerModulationSimplex));
	    	Spinner spacingSpinner = ((Spinner)findViewById(R.id.spinnerSpaicingSimplex));
	    	CheckBox checkScrambling = (CheckBox)findViewById(R.id.checkScramblingSimplex);
	    	CheckBox checkFEC = (CheckBox)findViewById(R.id.checkFECSimplex);
	    	// Stores the modulation label shown in the spinner as the parameter value, so the
	    	// spinner entries must match the codes that updateProtocolControls compares against,
	    	// for example "dbpsk".
	    	_server._uhf.simplex_parameters.modulation = modulationSpinner.getSelectedItem().toString();
	    	int spacingPos = spacingSpinner.getSelectedItemPosition();
	    	// A spacing position outside 0–3 leaves the previous spacing in place; the same holds
	    	// for the smaller spacing switches below.
	    	switch(spacingPos){
	    	case 0:
				_server._uhf.simplex_parameters.channelSpacing = 6250;
				break;
	    	case 1:
				_server._uhf.simplex_parameters.channelSpacing = 12500;
				break;
	    	case 2:
				_server._uhf.simplex_parameters.channelSpacing = 20000;
				break;
	    	case 3:
				_server._uhf.simplex_parameters.channelSpacing = 25000;
				break;
	    	}
			_server._uhf.simplex_parameters.scrambling = checkScrambling.isChecked();
			_server._uhf.simplex_parameters.fec = checkFEC.isChecked();
			break;
		case 1:
		    modulationSpinner = ((Spinner)findViewById(R.id.spinnerModulationTransparent));
			spacingSpinner = ((Spinner)findViewById(R.id.spinnerSpaicingTransparent));
			checkScrambling = (CheckBox)findViewById(R.id.checkScramblingTransparent);
			checkFEC = (CheckBox)findViewById(R.id.checkFECTransparent);
			_server._uhf.transparent_parameters.modulation = modulationSpinner.getSelectedItem().toString();
			// Position 0 stores 25000 Hz and any other position stores 12500 Hz, the reverse of
			// the position order used for simplex.
			_server._uhf.transparent_parameters.channelSpacing = spacingSpinner.getSelectedItemPosition() == 0 ? 25000 : 12500;
			_server._uhf.transparent_parameters.scrambling = checkScrambling.isChecked();
			_server._uhf.transparent_parameters.fec = checkFEC.isChecked();
			break;
		case 2:
		    modulationSpinner = ((Spinner)findViewById(R.id.spinnerModulationSatel));
			spacingSpinner = ((Spinner)findViewById(R.id.spinnerSpaicingSatel));
			Spinner compatibilitySpinner = ((Spinner)findViewById(R.id.spinnerCompatibilitySatel));
			CheckBox checkFec = (CheckBox)findViewById(R.id.checkFECSatel);
			CheckBox checkClkCrr = (CheckBox)findViewById(R.id.checkClkCrrSatel);
			_server._uhf.satel_parameters.modulation = modulationSpinner.getSelectedItem().toString();
			switch(spacingSpinner.getSelectedItemPosition()){
			case 0:
				_server._uhf.satel_parameters.channelSpacing = 12500;
				break;
			case 1:
				_server._uhf.satel_parameters.channelSpacing = 25000;
				break;
			}
			switch(compatibilitySpinner.getSelectedItemPosition()){
			case 0:
				_server._uhf.satel_parameters.compatibility = "3as";
				break;
			case 1:
				_server._uhf.satel_parameters.compatibility = "easy";
				break;
			}
			_server._uhf.satel_parameters.fec = checkFec.isChecked();
			_server._uhf.satel_parameters.clockcorrection = checkClkCrr.isChecked();
			break;
		case 3:
		    modulationSpinner = ((Spinner)findViewById(R.id.spinnerModulationTrimtalk450S));
			spacingSpinner = ((Spinner)findViewById(R.id.spinnerSpaicingTrimtalk450S));
			checkFec = (CheckBox)findViewById(R.id.checkFECTrimtalk450S);
			CheckBox checkScr = (CheckBox)findViewById(R.id.checkScrTrimtalk450S);
			_server._uhf.trimtalk450S_parameters.modulation = modulationSpinner.getSelectedItem().toString();
			switch(spacingSpinner.getSelectedItemPosition()){
			case 0:
				_server._uhf.trimtalk450S_parameters.channelSpacing = 12500;
				break;
			case 1:
				_server._uhf.trimtalk450S_parameters.channelSpacing = 25000;
				break;
			}
			_server._uhf.trimtalk450S_parameters.fec = checkFec.isChecked();
			_server._uhf.trimtalk450S_parameters.scrambling = checkScr.isChecked();
			break;
		case 4:
		    modulationSpinner = ((Spinner)findViewById(R.id.spinnerModulationTT450SHW));
			spacingSpinner = ((Spinner)findViewById(R.id.spinnerSpaicingTT450SHW));
			_server._uhf.trimtalk450SHW_parameters.modulation = modulationSpinner.getSelectedItem().toString();
			switch(spacingSpinner.getSelectedItemPosition()){
			case 0:
				_server._uhf.trimtalk450SHW_parameters.channelSpacing = 12500;
				break;
			case 1:
				_server._uhf.trimtalk450SHW_parameters.channelSpacing = 25000;
				break;
			}
			break;
		case 5:
		    modulationSpinner = ((Spinner)findViewById(R.id.spinnerModulationTrimmarkII));
			spacingSpinner = ((Spinner)findViewById(R.id.spinnerSpaicingTrimmarkII));
			_server._uhf.trimmarkII_parameters.modulation = modulationSpinner.getSelectedItem().toString();
			switch(spacingSpinner.getSelectedItemPosition()){
			case 0:
				_server._uhf.trimmarkII_parameters.channelSpacing = 12500;
				break;
			case 1:
				_server._uhf.trimmarkII_parameters.channelSpacing = 25000;
				break;
			}
			break;
		case 6:
		    modulationSpinner = ((Spinner)findViewById(R.id.spinnerModulationTrimmark3));
			spacingSpinner = ((Spinner)findViewById(R.id.spinnerSpaicingTrimmark3));
			_server._uhf.trimmark3_parameters.modulation = modulationSpinner.getSelectedItem().toString();
			switch(spacingSpinner.getSelectedItemPosition()){
			case 0:
				_server._uhf.trimmark3_parameters.channelSpacing = 12500;
				break;
			case 1:
				_server._uhf.trimmark3_parameters.channelSpacing = 25000;
				break;
			}
			break;
		}
		
		// Repeater settings are cleared for every protocol, and only simplex can set the base
		// return number, to 1 when checked or 0 when not. This matches the disabled checkbox for
		// other protocols.
		_server._uhf.repeater_parameters.clear();
		if(protocolPos == 0 /*simplex*/){
			CheckBox checkRepeater = (CheckBox)findViewById(R.id.checkRepeater);
			_server._uhf.repeater_parameters.baseRtnNum = checkRepeater.isChecked() ? 1 : 0;
		}
	}
	
	@Override
	public void saveConnectedTo() {
		Spinner spinnerConnectedTo = (Spinner)findViewById(R.id.spinnerConnectedTo);
		ReceiverModel receiver = ReceiverModel.getInstance();
		// The Bluetooth modem is 'd' when either receiver-model check is true and 'b' otherwise.
		// The internal modem letter comes from the receiver.
		int modemBluetooth = receiver.isTriumph1() || receiver.isTriumph1M() ? 'd' : 'b';
		char modemInternal = receiver.modemChar(true);
		switch(spinnerConnectedTo.getSelectedItemPosition()){
		case 0:
			_server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
			_modem = (char) modemBluetooth;
			break;
		case 1:
			_server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B;
			_modem = 'd';
			break;
		case 2:
			_server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;
			_modem = modemInternal;
			break;
		default:
			// With no valid selection, only the modem letter is reset to 'b' and the stored
			// connection is left unchanged.
			_modem = 'b';
			break;
		}
	}
	/**
	 * Replaces the power list's adapter. A true argument loads the 1 W list, false the standard
	 * list.
	 */
	public void setPowerList(boolean is1Wnot2W){
		Spinner spinnerOutputPower = (Spinner)findViewById(R.id.spinnerOutputPower);
		int selectedItemPosition = spinnerOutputPower.getSelectedItemPosition();
		spinnerOutputPower.setAdapter(ArrayAdapter.createFromResource(this,
				is1Wnot2W ? R.array.uhf_output_power_1w : R.array.uhf_output_power,
				isBlackTheme() ? android.R.layout.simple_spinner_dropdown_item :
				android.R.layout.simple_list_item_1));
		// Setting a new adapter resets the selection, so the old position is put back when it is
		// above zero and still inside the new list.
		if(selectedItemPosition > 0 && selectedItemPosition < spinnerOutputPower.getCount()) 
			spinnerOutputPower.setSelection(selectedItemPosition);
	}
	
	
	/**
	 * Runs on the handler's thread for each timer tick. It reads the modem's current mode and
	 * state and shows them in the dialog, adding the modem's error text when the mode is "err".
	 */
	public void askModemState() {
		char modem = _modem;
		ReceiverModel receiver = ReceiverModel.getInstance();
		String modemMode = receiver.getModemCurMode(modem);
		String state= receiver.getModemState(modem);
		String progressMsg = String.format(__("Modem mode %1$s (%2$s)"), modemMode, state);
		if(modemMode.equals("err")){
			String error = receiver.getModemError(modem);
			progressMsg += "\n" + String.format(__("UHF radio error! (%s)"), error);
		}
		setProgressText(progressMsg);
	}

    public void showProgressDialog() {
    	// Creates the dialog only when none is open and the activity is not finishing. It cannot
    	// be dismissed by back or an outside touch, so the Cancel button is the only way out.
    	if(_progressDialog == null && !isFinishing()){
	    	_progressDialog = new ProgressDialog(this);
	    	_progressDialog.setCancelable(false);
	    	_progressDialog.setCanceledOnTouchOutside(false);
	    	_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	_progressDialog.setOnCancelListener(this);
	    	_progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, __("Cancel"), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Dismissing a dialog does not fire its cancel listener, so onCancel is called
					// directly to stop the scan before the dialog closes.
					ConfigureUHFActivity.this.onCancel(dialog);
					dialog.dismiss();
				}
	    	});
			_progressDialog.setTitle(__("Starting..."));
	    	_progressDialog.show();
    	}
    }
    public void setProgressText(String text) {
    	// Ignored when no dialog is open, for example when a timer tick posted before the stop
    	// runs after the dialog has closed.
    	if(_progressDialog != null){
    		_progressDialog.setMessage(text);
    	}
    }
	@Override
	public void onCancel(DialogInterface dialog) {
		stopUHFSpectrumScan();
	}
    public void closeProgressDialog() {
    	if(_progressDialog != null)
    	{
    		_progressDialog.dismiss();
    		// Cleared so that the next frequency check builds a new dialog.
    		_progressDialog = null;
    	}
    }
	@Override
	public void uhfSpectrumArrived(ReceiverMessage_ms ms_info) {
		// The reported power is in tenths of a dBm. For example, pwr = -953 gives -95.3 dBm.
		final double dbm = ms_info.pwr / 10.0;
		if(dbm == 0) return;//strange result!
		// The view update and the stop run through the handler on the UI thread. If the handler
		// was never created, the reading is dropped.
		if(_uhfSpectrumHandler != null) _uhfSpectrumHandler.post(new Runnable(){
			@Override
			public void run() {
				String freqCheckString = getString(R.string.button_check_frequency);
				// The cast truncates toward zero, so -95.3 becomes -95. Below -110 counts as
				// empty, below -80 as in use, anything else as overload. For example, -95 is in
				// use, and -110.5 truncates to -110, which is also in use.
				int decodedRssi = (int) (dbm);
				String freqState = getString(decodedRssi < -110 ? R.string.frequency_empty :
					(decodedRssi < -80 ? R.string.frequency_in_use : R.string.frequency_overload));
				Button buttonCheckFrequency = (Button)findViewById(R.id.buttonCheckFrequency);
				buttonCheckFrequency.setText(freqCheckString + "\n" + freqState + "(RSSI=" + decodedRssi + ")");
				// One reading ends the check: the timer, the receiver-side scan, the listener and
				// the dialog are all stopped.
				stopUHFSpectrumScan();
			}});
		
	}
	/**
	 * Called on a result, on cancel and on close. Each step works whether or not a check is
	 * running: the timer is cancelled only if present, and the dialog closes only if open.
	 */
	public void stopUHFSpectrumScan() {
		if(_updateProgressTimer != null){
			_updateProgressTimer.cancel();
			_updateProgressTimer = null;
		}
		ReceiverModel receiver = ReceiverModel.getInstance();
		receiver.stopUHFSpectrum(_modem);
		receiver.setUHFSpectrumListener(null);
    	closeProgressDialog();
		
	}
	@Override
	public void closeActivity(){
		super.closeActivity();
		// Makes sure a running frequency check does not keep polling, or keep this activity
		// registered as the spectrum listener, after the screen closes.
		stopUHFSpectrumScan();
	}

}
