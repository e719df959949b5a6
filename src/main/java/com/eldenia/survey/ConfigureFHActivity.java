/*
 * Lets the user edit a frequency-hopping radio modem configuration and stores it in the inherited
 * _server settings. onResume makes sure _server, its modem parameters and a name exist. It then
 * either fills the controls from those values through setModemSettingsToControls or restores them
 * from saved control state. The zone choice decides which parameter block is shown and edited: USA
 * and AUS share one block, EU has its own. saveModemSettings reads the controls back, checks the
 * name, frequency field and correction type, and returns an empty string on success or a message
 * otherwise. _modem, set from the intent and by saveConnectedTo, picks the modem that
 * readModemSettingsFromReceiverInBackground queries.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.communication.FHModemParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.ntripclient.ServerSettings;

public class ConfigureFHActivity extends ConfigureCorrectionStyleBaseActivity {
	/**
	 * Letter of the receiver modem port used for receiver queries; it stays 'b' unless the "Modem"
	 * extra or saveConnectedTo picks another.
	 */
	public char _modem = 'b';
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_configure_fh2);
		
		_modem = 'b';
		// Only the first character of a nonempty "Modem" extra is kept; a missing or empty extra
		// leaves 'b'.
		if(getIntent().hasExtra("Modem")){
			String m = getIntent().getStringExtra("Modem");
			if(m != null && m.length() > 0){
				_modem = m.charAt(0);
			}
		}
    }

	@Override
	public void onResume() {
		super.onResume();
	
		RTKSetupActivity.updateConnectedToSpinner((Spinner)findViewById(R.id.spinnerConnectedTo), this);
	
		CorrectionSources cs = CorrectionSources.getInstance(_isRover);
		
		// These three steps let the code below and saveModemSettings dereference _server,
		// _server._fh and _server._name; a fresh parameter set also marks the protocol as FH.
		if(_server == null){
			_server = new ServerSettings(cs.generateConfigurationName("My FH radio"));
		}
		if(_server._fh == null){
			_server._fh = new FHModemParameters();
			_server._protocol = ServerSettings.EProtocol.PROTOCOL_FH;
		}
		if(_server._name == null){
			_server._name = cs.generateConfigurationName("My FH Modem");
		}
	
		// The flag is cleared after use, so only the resume right after a state restore keeps the
		// user's edits; any later resume reloads the controls from _server.
		if(!_shouldRestoreControlsFromValues){
			setTextForEditText((EditText)findViewById(R.id.editConfigurationName), _server._name);
			setModemSettingsToControls();
		}else{
			restoreControlsFromValue();
		}
		_shouldRestoreControlsFromValues = false;
		
	}
	
	@Override
	public void setModemSettingsToControls(){
		((TextView)findViewById(R.id.textModemInfo)).setText(
				__("Model:") + _server._fh.info.model + "  " + 
						__("Id:") + _server._fh.info.id + "  " +
						__("HW:") + _server._fh.info.hw +
						"\n" + __("Firmware:") + _server._fh.info.fw + "    " + 
						__("Bootloader\u00df:") + _server._fh.info.bl +
						"\n" + __("S/N:") + _server._fh.info.sn + "   " + 
						__("FCCID") + _server._fh.info.fccid + "   " +
						__("IC:") + _server._fh.info.ic);
		// Spinner positions 0, 1 and 2 stand for the zone codes "usa", "aus" and "eu"; the same
		// mapping is used here, below and in saveModemSettings, so all three must change together.
		Spinner sp = (Spinner)findViewById(R.id.spinnerZone);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int pos, long id) {
				FHModemParameters p = _server._fh;
				if(p != null){
					switch(pos){
					case 0:
						p.zone = "usa";
						break;
					case 1:
						p.zone = "aus";
						break;
					case 2:
						p.zone = "eu";
						break;
					}
					// Picking a zone writes its code into _server._fh at once and reloads the zone
					// fields from the stored parameters, so values typed for the previous zone are
					// replaced.
					updateParametersDependsOnZone(pos);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// A zone code other than the three known ones leaves pos at -1;
		// updateParametersDependsOnZone then shows the EU labels but loads no stored values,
		// setting protocol and modulation to -1 and both check boxes to checked.
		int pos = -1;
		if(_server._fh.zone.equals("usa"))
			pos = 0;
		else if(_server._fh.zone.equals("aus"))
				pos = 1;
		if(_server._fh.zone.equals("eu"))
			pos = 2;
		sp.setSelection(pos);
		
		updateParametersDependsOnZone(pos);
		
		if(_server._correction_type == null)
			_server._correction_type = "";

		setSpinnerCorrectionType(false);
		
		Spinner spinnerCP = (Spinner)findViewById(R.id.spinnerCorrectionPeriod);
		RTKSetupActivity.updateCorrectionPeriodSpinner(spinnerCP, _server._correction_period);
		
		Spinner spinnerRF = (Spinner)findViewById(R.id.spinnerReferenceFrame);
		ConvertAndFormat conv = ConvertAndFormat.getInstance();
		// When no reference frame is set globally, an empty one is stored so refFrame.guid can be
		// compared; a frame not found in the values array selects position 0.
		CSGUID refFrame = conv.getReferenceFrame();
		if(refFrame == null){
			refFrame = new CSGUID("");
			conv.setRefFrame(refFrame, null);
		}
		String [] values = this.getResources().getStringArray(R.array.reference_frame_values_array); 
		int refPos = 0;
		for(int i = 0; i < values.length; i++){
			if(refFrame.guid.equals(values[i])){
				refPos = i;
				break;
			}
		}
		spinnerRF.setSelection(refPos);
		
		// Called after the selection is set so the coordinate-system controls match the frame just
		// chosen.
		refFrameChanged();
		
		// The More button sums up period and reference frame; for an RTCM3 frame it adds the
		// coordinate system, or a note that it is read from the receiver when _rtcm3cs is itself
		// an RTCM3 value.
		Button btn = (Button)findViewById(R.id.buttonMore);
		String text = __("Period") + ":" + _server._correction_period + " " + __("Hz") + "\n" +
				      __("Ref.Frame") + ":" + _server._refframe;
		if(_server._refframe != null && _server._refframe.isRTCM3()){
			text += " (" + __("CS") + ":";
			if(_server._rtcm3cs.isRTCM3()){
				text += __("read from receiver");
			}else{			
				text += _server._rtcm3cs.toString();
			}
			text += ")";
		}
		btn.setText(text);
	}
	
	/**
	 * Zone labels may be plain TextViews, which get the text, or TextInputLayouts, which get it as
	 * a hint; any other view is left unchanged.
	 */
	public void setTextToView(View view, int textid){
		if(view instanceof TextView){
			TextView tv = (TextView)view;
			tv.setText(textid);
		}
		else if(view instanceof TextInputLayout){
			TextInputLayout tv = (TextInputLayout)view;
			tv.setHint(this.getString(textid));
		}
	}
	
	/**
	 * Positions 0 (USA) and 1 (AUS) share the USA parameter block and labels; any other position
	 * gets the EU labels, but only position 2 loads EU values.
	 */
	public void updateParametersDependsOnZone(int posZone){
		int text_id_1 = R.string.usa_zone_parameters;
		int text_id_2 = R.string.f_rule;
		if(posZone == 0 || posZone == 1){
		}else{
			text_id_1 = R.string.eu_zone_parameters;
			text_id_2 = R.string.frequency_hz;
		}
		
		View view1 = findViewById(R.id.textZoneParameters);
		View view2 = findViewById(R.id.textFRule);
		
		setTextToView(view1, text_id_1);
		setTextToView(view2, text_id_2);
		
		int proto = -1;
		int modulation = -1;
		boolean scr = true;
		boolean fec = true;
		if(_server != null && _server._fh != null){
			if(posZone == 0 || posZone == 1){
				((EditText)findViewById(R.id.editFRule)).setText("" + _server._fh.usa_parameters.frule);
				// The USA power spinner starts at 15, so stored power 20 selects index 5; a value
				// outside the spinner's range leaves the selection as it was.
				int pw = _server._fh.usa_parameters.power - 15; 
				Spinner sp = (Spinner)findViewById(R.id.spinnerOutputPowerUSA);
				sp.setVisibility(View.VISIBLE);
				if(pw >= 0 && pw < sp.getCount()){
					sp.setSelection(pw);
				}
				sp = (Spinner)findViewById(R.id.spinnerOutputPowerEU);
				sp.setVisibility(View.GONE);
				// Both "simtx" and "simrx" map to protocol position 0, so a stored configuration
				// shows the same choice on rover and base; any other protocol, and any modulation
				// but "gmsk", gives -1.
				proto = "simtx".equals(_server._fh.usa_parameters.protocol) || "simrx".equals(_server._fh.usa_parameters.protocol) ? 0 : -1;
				modulation = _server._fh.usa_parameters.modulation.equals("gmsk") ? 0 : -1;
				scr = _server._fh.usa_parameters.scrambling;
				fec = _server._fh.usa_parameters.fec;
			}else if(posZone == 2){
				((EditText)findViewById(R.id.editFRule)).setText("" + _server._fh.eu_parameters.frequency_tx);
				// The EU power spinner starts at 7, so stored power 10 selects index 3.
				int pw = _server._fh.eu_parameters.power - 7; 
				Spinner sp = (Spinner)findViewById(R.id.spinnerOutputPowerEU);
				sp.setVisibility(View.VISIBLE);
				if(pw >= 0 && pw < sp.getCount()){
					sp.setSelection(pw);
				}
				sp = (Spinner)findViewById(R.id.spinnerOutputPowerUSA);
				sp.setVisibility(View.GONE);
				proto = "simtx".equals(_server._fh.eu_parameters.protocol) || "simrx".equals(_server._fh.eu_parameters.protocol) ? 0 : -1;
				modulation = _server._fh.eu_parameters.modulation.equals("gmsk") ? 0 : -1;
				scr = _server._fh.eu_parameters.scrambling;
				fec = _server._fh.eu_parameters.fec;
			}
			((Spinner)findViewById(R.id.spinnerProtocol)).setSelection(proto);
			((Spinner)findViewById(R.id.spinnerModulation)).setSelection(modulation);
			((CheckBox)findViewById(R.id.checkScrambling)).setChecked(scr);
			((CheckBox)findViewById(R.id.checkFEC)).setChecked(fec);
		}
	}

	/**
	 * Runs off the UI thread. It replaces _server._fh with the parameters and info read for
	 * _modem. It then reads the input mode of the port the radio uses (Bluetooth B, serial B,
	 * otherwise the receiver's UHF port) and stores it as a correction type string, going through
	 * its position.
	 */
	@Override
	public void readModemSettingsFromReceiverInBackground() {
		ReceiverModel model = ReceiverModel.getInstance();
		
		FHModemParameters p = model.getFHModemParameters(_modem);
		model.getFHInfo(p, _modem);
		
		_server._fh = p;
		
		String modem = "";
		if(_server._rover_radio_connected_to == ServerSettings.ERadioConnectedTo.BLUETOOTH_B){
			modem = "dev/blt/b";
		}else if(_server._rover_radio_connected_to == ServerSettings.ERadioConnectedTo.SERIAL_B){
			modem = "dev/ser/b";
		}else{
			modem = model.UHF();
		}
		String input = model.getPortInputMode(modem);
		
		int pos = RTKBaseParameters.getCorrectionPosition(input);
		_server._correction_type = RTKBaseParameters.getCorrectionString(pos);
	}

	/**
	 * Reads the controls back into _server and returns an empty string on success or a translated
	 * error; an error can leave some fields already updated, e.g. zone and power are written
	 * before the frequency field fails to parse.
	 */
	@Override
	public String saveModemSettings() {
		EditText et = (EditText)findViewById(R.id.editConfigurationName);
		_server._name = et.getText().toString();
		if(_server._name.length() == 0){
			return __("Empty configuration name!");
		}
		CorrectionSources cs = CorrectionSources.getInstance(_isRover);
		// A name equal to the placeholder name of a new FH style is replaced by a generated one.
		if(_server._name == null || _server._name.equals(cs.NEW_FH_RADIO_STYLENAME())){
			_server._name = cs.generateConfigurationName("My FH Radio");
		}
		
		_server._protocol = ServerSettings.EProtocol.PROTOCOL_FH;
		
		// saveConnectedTo also updates _modem to match the chosen connection.
		this.saveConnectedTo();
		
		Spinner spZone = (Spinner)findViewById(R.id.spinnerZone);
		int posZone = spZone.getSelectedItemPosition();
		switch(posZone){
		case 0:
			_server._fh.zone = "usa";
			break;
		case 1:
			_server._fh.zone = "aus";
			break;
		case 2:
			_server._fh.zone = "eu";
			break;
		}
		
		String proto = "";
		Spinner spProt = (Spinner)findViewById(R.id.spinnerProtocol);
		int posProt = spProt.getSelectedItemPosition();
		// Only protocol position 0 has a value: "simrx" on a rover, "simtx" on a base; every other
		// position stores an empty string.
		if(posProt == 0){
			if(_isRover)
				proto = "simrx";
			else
				proto = "simtx";
		}
		boolean scr = ((CheckBox)findViewById(R.id.checkScrambling)).isChecked();
		boolean fec = ((CheckBox)findViewById(R.id.checkFEC)).isChecked();
		
		
		if(posZone == 0 || posZone == 1){
			Spinner sp = (Spinner)findViewById(R.id.spinnerOutputPowerUSA);
			// Inverse of the loading offset: index 5 saves power 20.
			int power = sp.getSelectedItemPosition() + 15;
			_server._fh.usa_parameters.power = power;
			_server._fh.usa_parameters.protocol = proto;

			EditText etext = (EditText)findViewById(R.id.editFRule);
			try{
				int f_rule = Integer.parseInt(etext.getText().toString());
				_server._fh.usa_parameters.frule = f_rule;
			}catch(NumberFormatException e){
				e.printStackTrace();
				return __("Wrong freq. rule!");
			}
			_server._fh.usa_parameters.scrambling = scr;
			_server._fh.usa_parameters.fec = fec;
		}else{
			Spinner sp = (Spinner)findViewById(R.id.spinnerOutputPowerEU);
			// Inverse of the EU loading offset: index 3 saves power 10.
			int power = sp.getSelectedItemPosition() + 7;
			_server._fh.eu_parameters.power = power;
			_server._fh.eu_parameters.protocol = proto;

			EditText etext = (EditText)findViewById(R.id.editFRule);
			try{
				// The EU field holds one frequency, which is stored as both receive and transmit
				// frequency.
				int freq = Integer.parseInt(etext.getText().toString());
				_server._fh.eu_parameters.frequency_rx = freq;
				_server._fh.eu_parameters.frequency_tx = freq;
			}catch(NumberFormatException e){
				e.printStackTrace();
				return __("Wrong frequency!");
			}
			_server._fh.eu_parameters.scrambling = scr;
			_server._fh.eu_parameters.fec = fec;
		}		
		
		String correct = getCorrectionType();
		String auto = RTKBaseParameters.convertToCorrectionForRover(correct);
		// A correction type is accepted only when it maps to a nonempty rover value other than
		// "cmd".
		if(auto.length() != 0 && !auto.equals("cmd")){
			_server._correction_type = correct;
		}else{
			return __("Wrong correction type!");
		}
		
		Spinner sp;
		sp = (Spinner)findViewById(R.id.spinnerCorrectionPeriod);
		_server._correction_period = RTKSetupActivity.getCorrectionPeriodFromSpinner(sp);
		
		sp = (Spinner)findViewById(R.id.spinnerReferenceFrame);
		// "CSG_WGS_84" is kept when the spinner position lies outside the values array.
		CSGUID refFrame = new CSGUID("CSG_WGS_84");
		int refPos = sp.getSelectedItemPosition();
		String [] values = this.getResources().getStringArray(R.array.reference_frame_values_array);
		if(refPos >= 0 && refPos < values.length){
			refFrame = new CSGUID(values[refPos]);
		}
		
		_server._refframe = refFrame;
		
		return "";
	}
	
	/**
	 * Shows the coordinate-system label and spinner only when the selected reference frame is
	 * RTCM3; a position outside the array hides them.
	 */
	public void refFrameChanged(){
		Spinner spinnerRF = (Spinner)findViewById(R.id.spinnerReferenceFrame);
		boolean isRTCM = false;
		int pos = spinnerRF.getSelectedItemPosition();
		String [] values = this.getResources().getStringArray(R.array.reference_frame_values_array);
		if(pos >= 0 && pos < values.length){
			CSGUID refFrame = new CSGUID(values[pos]);
			isRTCM = refFrame.isRTCM3();
		}
		View view1 = findViewById(R.id.textCoordinateSystem);
		if(isRTCM)
			view1.setVisibility(View.VISIBLE);
		else
			view1.setVisibility(View.GONE);
		view1 = findViewById(R.id.spinnerCoordinateSystem);
		if(isRTCM)
			view1.setVisibility(View.VISIBLE);
		else
			view1.setVisibility(View.GONE);
	}
	
	/**
	 * Maps the connection spinner position to a connected-to value and a modem letter. Position 0
	 * is Bluetooth, using 'd' when either older-model check on the receiver holds and 'b'
	 * otherwise. Positions 1 (serial) and 2 (internal) use 'd'. Any other position sets 'b' and
	 * leaves the connected-to value unchanged.
	 */
	@Override
	public void saveConnectedTo(){
		Spinner sp = (Spinner)findViewById(R.id.spinnerConnectedTo);
		
		ReceiverModel model = ReceiverModel.getInstance();
		boolean old_fh = model.isTriumph1() || model.isTriumph1M();
		
		char modem = old_fh ? 'd' : 'b';
		
		int pos = sp.getSelectedItemPosition();
		switch(pos){
			case 0:
				_server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
				_modem = modem;
				break;
			case 1:
				_server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B;
				_modem = 'd';
				break;
			case 2:
				_server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;
				_modem = 'd';
				break;
			default:
				_modem = 'b';
				break;
		}
	}
}
