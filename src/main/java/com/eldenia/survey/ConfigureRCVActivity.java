/*
 * Edits the RCV correction-link settings of the inherited _server object: its network address,
 * port, raw mode, login, correction period, auxiliary port, reference frame and coordinate system.
 * onResume first makes sure _server, its _rcv block, protocol and name exist. It then either fills
 * the controls from _server through setModemSettingsToControls, or calls restoreControlsFromValue.
 * saveModemSettings checks the controls and copies them back into _server, returning a translated
 * error message or an empty string on success. readModemSettingsFromReceiverInBackground fills
 * _server from values the connected receiver reports, while refFrameChanged and
 * updateControlsDependsOnRawMode keep control visibility and enabled state in step with the
 * current choices.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;

import com.eldenia.communication.RCVParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.ntripclient.RCVSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.ntripclient.ServerSettings.EInternetConnectedTo;
import com.eldenia.survey.ntripclient.ServerSettings.EProtocol;

import java.util.ArrayList;

public class ConfigureRCVActivity extends ConfigureCorrectionStyleBaseActivity {

	/**
	 * User coordinate systems shown in spinnerCoordinateSystem, filled by
	 * setModemSettingsToControls; spinner position p greater than zero stands for _cses.get(p-1),
	 * because position 0 is the "Read from receiver" entry, and saveModemSettings relies on this
	 * list already being loaded.
	 */
	public ArrayList<CS> _cses;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_configure_rcv2);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CorrectionSources correctionSources = CorrectionSources.getInstance(_isRover);

		if (_server==null){
			_server = new ServerSettings(correctionSources.generateConfigurationName("My RCV Server"));
			
		}
		// The protocol is only set when the _rcv block is created here: PROTOCOL_RCV for a rover,
		// PROTOCOL_STATIC_IP_BASE otherwise.
		if (_server._rcv==null){
			_server._rcv = new RCVSettings();
			_server._protocol = _isRover?EProtocol.PROTOCOL_RCV:EProtocol.PROTOCOL_STATIC_IP_BASE;
		}
		if (_server._name == null){
			_server._name = correctionSources.generateConfigurationName(_isRover?"My RCV Server":"My RCV Base");
		}

		Spinner spinnerConnectedTo = (Spinner) findViewById(R.id.spinnerConnectedTo);
		RTKSetupActivity.updateConnectedToSpinner(spinnerConnectedTo,this);
		// Controls are loaded from _server unless a restore was requested; the flag is cleared
		// afterwards so the next resume reloads from _server.
		if (!_shouldRestoreControlsFromValues){
			setTextForEditText((EditText)findViewById(R.id.editConfigurationName), _server._name);
			
			setModemSettingsToControls();
		}
		else {
			restoreControlsFromValue();
		}
		_shouldRestoreControlsFromValues = false;	
	}
	
	@Override
	public void setModemSettingsToControls() {
		CheckBox checkRaw = (CheckBox)findViewById(R.id.checkRaw);
		// Listeners are attached before the values are set, so setting the checkbox and spinner
		// below also runs their handlers when the value changes.
		checkRaw.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateControlsDependsOnRawMode();
			}
		});
		Spinner spinnerReferenceFrame = (Spinner) findViewById(R.id.spinnerReferenceFrame);
		spinnerReferenceFrame.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				refFrameChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		EditText editAddress = (EditText)findViewById(R.id.editAddress);
		EditText editNetworkPort = (EditText)findViewById(R.id.editNetworkPort);
		Spinner spinnerLogin= (Spinner) findViewById(R.id.spinnerLogin);
		EditText editPassword = (EditText)findViewById(R.id.editPassword);
		Spinner spinnerCorrectionPeriod= (Spinner) findViewById(R.id.spinnerCorrectionPeriod);
		Spinner spinnerAimPort = (Spinner) findViewById(R.id.spinnerAimPort);
		Spinner spinnerCoordinateSystem = (Spinner) findViewById(R.id.spinnerCoordinateSystem);
		
		editAddress.setText(_server._rcv._address);
		editNetworkPort.setText(""+_server._rcv._port);
		checkRaw.setChecked(_server._rcv._raw);
		// Called directly because setChecked does not notify the listener when the state stays the
		// same.
		updateControlsDependsOnRawMode();
		// Login "a" to "e" maps to positions 1 to 5, e.g. "c" gives 'c'-'a'+1 = 3; null or any
		// other text selects position 0, and saveModemSettings applies the reverse mapping.
		spinnerLogin.setSelection((_server._rcv._login!=null && 
				(_server._rcv._login.equals("a") || _server._rcv._login.equals("b")|| _server._rcv._login.equals("c")
				||_server._rcv._login.equals("d")||_server._rcv._login.equals("e"))? _server._rcv._login.charAt(0)-'a'+1
				:0));
		editPassword.setText(_server._rcv._password);
		
        setSpinnerCorrectionType(true);
        RTKSetupActivity.updateCorrectionPeriodSpinner(spinnerCorrectionPeriod,_server._correction_period);
        // On a Triumph 3 receiver a stored auxiliary port 'b' is replaced by 'P' and the user is
        // told.
        if (_server._aimport=='b' && ReceiverModel.getInstance().isTriumph3()){
        	showToastLong(R.string.dev_ser_b_changed_to_dev_tcpcl_a_for_triumph_3);
        	_server._aimport = 'P';
        }
        // Port 'P' selects position 4 and 'a' to 'd' select 0 to 3, e.g. 'c' gives 2; any other
        // character yields -1.
        spinnerAimPort.setSelection(_server._aimport=='P'?4:(_server._aimport>='a' && _server._aimport<='d'?_server._aimport-'a':-1));
		
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        CSFavorites csFavorites = CSFavorites.getInstance();
        CSGUID rtcm3csid = _server._rtcm3cs;
        _cses = csFavorites.getUserCSList(); 
        ArrayList<String> adapterValues = new ArrayList<String>();
        adapterValues.add(__("Read from receiver"));
        int selectedCS = 0;
        // A match is stored as i+1 to skip the "Read from receiver" entry at position 0; if no
        // entry matches, position 0 stays selected.
        for (int i=0;i<_cses.size();i++){
        	if (rtcm3csid!=null && rtcm3csid.equals(_cses.get(i).csid)){
                selectedCS=i+1;
        	}
        	adapterValues.add(_cses.get(i).name);
        }
        setSpinnerAdapter(spinnerCoordinateSystem, adapterValues);
        if (selectedCS>=0){
        	spinnerCoordinateSystem.setSelection(selectedCS);
        }
		CSGUID refFrame = _server._refframe;
		// With no stored reference frame, a blank CSGUID is passed to setRefFrame and its guid is
		// then matched against the values array.
		if (refFrame==null){
			refFrame = new CSGUID("");
			caf.setRefFrame(refFrame,null);
		}
		String [] refFrameValues = getResources().getStringArray(R.array.reference_frame_values_array);
		// Stays 0, the first array entry, when no value equals the guid.
		int srefFramePosition = 0;
		for (int i=0;i<refFrameValues.length;i++){
			if (refFrame.guid.equals(refFrameValues[i])){
				srefFramePosition = i;
				break;
			}
		}
		spinnerReferenceFrame.setSelection(srefFramePosition);

		// Called directly so the coordinate system row is shown or hidden at once rather than only
		// when the listener fires.
		refFrameChanged();
		Button buttonMore = (Button)findViewById(R.id.buttonMore);
        // The summary on buttonMore is built from the values stored in _server, not from the
        // controls, so it does not follow edits until they are saved.
        String more_tab = __("Period")+":"+_server._correction_period + " "+__("Hz")+"\n"+__("AuxPort")+":"+ReceiverModel.AIMPortToString(_server._aimport)
        			+"\n"+__("Ref.Frame")+":"+_server._refframe;
        if (_server._refframe != null && _server._refframe.isRTCM3()){
        	more_tab+=" ("+__("CS")+":";
        	// a missing coordinate system means it is read from the receiver
        	if (_server._rtcm3cs == null || _server._rtcm3cs.isRTCM3()) more_tab+=__("read from receiver");
        	else more_tab+=_server._rtcm3cs.toString();
        	more_tab+=")";
        }
        buttonMore.setText(more_tab);
	}

	/**
	 * Shows the coordinate system label and spinner only when the selected reference frame value
	 * is an RTCM3 frame; no selection (-1) or a position outside the values array hides them.
	 */
	public void refFrameChanged(){
		
		
		Spinner spinnerReferenceFrame = (Spinner) findViewById(R.id.spinnerReferenceFrame);
		
		int px = spinnerReferenceFrame.getSelectedItemPosition();
		String [] values = getResources().getStringArray(R.array.reference_frame_values_array);
		boolean isRTCM3 = px>=0 && px < values.length && (new CSGUID(values[px])).isRTCM3();
		findViewById(R.id.textCoordinateSystem).setVisibility(isRTCM3?View.VISIBLE:View.GONE);
		findViewById(R.id.spinnerCoordinateSystem).setVisibility(isRTCM3?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Login and password can only be edited while raw mode is unchecked.
	 */
	public void updateControlsDependsOnRawMode(){
		CheckBox checkRaw = (CheckBox)findViewById(R.id.checkRaw);
		Spinner spinnerLogin= (Spinner) findViewById(R.id.spinnerLogin);
		EditText editPassword = (EditText)findViewById(R.id.editPassword);

		boolean bAligned = !checkRaw.isChecked();
		spinnerLogin.setEnabled(bAligned);
		editPassword.setEnabled(bAligned);
	}
	
    @Override
    public void readModemSettingsFromReceiverInBackground(){
		// Overwrites the address, port, raw flag, login and password in _server._rcv with the
		// receiver's values.
		ReceiverModel receiver = ReceiverModel.getInstance();
		RCVParameters rcvParameters = receiver.getRCVParameters();

		_server._rcv._address = rcvParameters.ipAddress;
		try{
		    _server._rcv._port = Integer.parseInt(rcvParameters.networkPort);
		}
		catch(NumberFormatException e){
			// A port that does not parse as an integer falls back to 8002.
			_server._rcv._port = 8002;
		}
		_server._rcv._raw = rcvParameters.raw.equals("on") || rcvParameters.raw.equals("yes");
		_server._rcv._login = rcvParameters.login;
		_server._rcv._password = rcvParameters.password;
		
		String sConnected = receiver.getWiFiMode();
        _server._rover_internet_connected_to = EInternetConnectedTo.CONTROLLER;
        // Only the Wi-Fi mode "on" selects WIFI; every other answer leaves CONTROLLER.
        if (sConnected.equals("on"))_server._rover_internet_connected_to = EInternetConnectedTo.WIFI;

        // Asks for the input mode of the "dev/" port named after the stored auxiliary port, then
        // lowers the resulting correction position by one before turning it back into a correction
        // string.
        String input= receiver.getPortInputMode("dev/"+ReceiverModel.AIMPortToString(_server._aimport));
        
        _server._correction_type = RTKBaseParameters.getCorrectionString(RTKBaseParameters.getCorrectionPosition(input)-1);
	}
	
    @Override
    public String saveModemSettings(){
		EditText editConfigurationName = (EditText)findViewById(R.id.editConfigurationName);
		_server._name = editConfigurationName.getText().toString();
		if (_server._name.length()==0) return __("Empty configuration name!");
		CorrectionSources correctionSources = CorrectionSources.getInstance(_isRover);
		// The placeholder name for a new RCV server is replaced by a freshly generated name.
		if (_server._name==null || _server._name.equals(correctionSources.NEW_RCV_SERVER_STYLENAME())){
			_server._name = correctionSources.generateConfigurationName("My RCV Server");
		}
		// The three base protocols are kept as they are; any other protocol is reset by role, as
		// in onResume.
		if (_server._protocol != EProtocol.PROTOCOL_NTRIPSERVER_BASE 
				&& _server._protocol != EProtocol.PROTOCOL_NETHUB_BASE 
				&& _server._protocol!=EProtocol.PROTOCOL_STATIC_IP_BASE){
			_server._protocol = _isRover?EProtocol.PROTOCOL_RCV:EProtocol.PROTOCOL_STATIC_IP_BASE;
		}
		
		saveConnectedTo();

		EditText editAddress = (EditText)findViewById(R.id.editAddress);
		EditText editNetworkPort = (EditText)findViewById(R.id.editNetworkPort);
		CheckBox checkRaw = (CheckBox)findViewById(R.id.checkRaw);
		Spinner spinnerLogin= (Spinner) findViewById(R.id.spinnerLogin);
		EditText editPassword = (EditText)findViewById(R.id.editPassword);
		Spinner spinnerCorrectionPeriod= (Spinner) findViewById(R.id.spinnerCorrectionPeriod);
		Spinner spinnerAimPort = (Spinner) findViewById(R.id.spinnerAimPort);
		Spinner spinnerReferenceFrame = (Spinner) findViewById(R.id.spinnerReferenceFrame);
		Spinner spinnerCoordinateSystem = (Spinner) findViewById(R.id.spinnerCoordinateSystem);

		if (editAddress.getText().toString().trim().length()==0) return __("Empty address!");
		if (editNetworkPort.getText().toString().trim().length()==0) return __("Empty port!");
		try{
			// The port must parse as an integer and be above zero, e.g. "0" and "abc" both return
			// "Wrong port!".
			if (Integer.parseInt(editNetworkPort.getText().toString().trim())<=0) return __("Wrong port!");
		}
		catch(NumberFormatException e){
			return __("Wrong port!");
		}
		
		_server._rcv._address = editAddress.getText().toString();
		try{
		    // The untrimmed text is parsed here, so a port with surrounding spaces passes the
		    // trimmed check above but is stored as the 8002 fallback.
		    _server._rcv._port = Integer.parseInt(editNetworkPort.getText().toString());
		}
		catch(NumberFormatException e){
			_server._rcv._port = 8002;
		}

		_server._rcv._raw = checkRaw.isChecked();
		_server._rcv._login = "";
		// Reverse of the mapping in setModemSettingsToControls: position 3 gives "c", and position
		// 0 leaves an empty login.
		int login = spinnerLogin.getSelectedItemPosition();
		if (login>=1){
			_server._rcv._login = ""+Character.toChars('a'+(login-1))[0];
		}
		
		_server._rcv._password = editPassword.getText().toString();
		String roverCorrectionsType = getCorrectionType();
		String roverProtocol = RTKBaseParameters.convertToCorrectionForRover(roverCorrectionsType);
		_server._correction_type = roverCorrectionsType;
		_server._rcv._rover_corrections_type = roverProtocol;
		_server._correction_period = RTKSetupActivity.getCorrectionPeriodFromSpinner(spinnerCorrectionPeriod);
		// Position 4 stores 'P' and 0 to 3 store 'a' to 'd'; with no selection (-1) the previous
		// port stays.
		int indexAuxPort= spinnerAimPort.getSelectedItemPosition();
		if (indexAuxPort>=0){
			if (indexAuxPort==4) _server._aimport = 'P';
			else _server._aimport = (char)('a'+indexAuxPort);
		}

		_server._rover_computation_mode = "extrap";
		
		// WGS 84 is kept when no reference frame is selected or the position is outside the values
		// array.
		CSGUID refFrame = new CSGUID("CSG_WGS_84");
		
		int ix = spinnerReferenceFrame.getSelectedItemPosition();
		String [ ] refFrames = getResources().getStringArray(R.array.reference_frame_values_array);
		if (ix>=0 && ix < refFrames.length){
			refFrame = new CSGUID(refFrames[ix]);
		}

		_server._refframe =refFrame;
		CSGUID csid = null;
		if (refFrame.guid != null && refFrame.isRTCM3()){
			// One is subtracted to skip "Read from receiver", so position 0 gives -1 and leaves
			// csid null, which setModemSettingsToControls later shows as read from receiver.
			ix = spinnerCoordinateSystem!=null?spinnerCoordinateSystem.getSelectedItemPosition()-1:-1;
			if (ix>=0 && ix < _cses.size()){
				csid = _cses.get(ix).csid;
			}
		}
		_server._rtcm3cs = csid;
		
		return "";
		
	}

	@Override
	public void saveConnectedTo() {
			Spinner spinnerConnectedTo = (Spinner) findViewById(R.id.spinnerConnectedTo);
	        int pos = spinnerConnectedTo.getSelectedItemPosition();
	        if (pos == 0) {
	        	_server._rover_internet_connected_to = EInternetConnectedTo.CONTROLLER;
	        }
	        else if (pos == 1) {
	        	_server._rover_internet_connected_to = EInternetConnectedTo.WIFI;
	        }
	        else if (pos == 2) {
	        	_server._rover_internet_connected_to = EInternetConnectedTo.GSM_3G;
	        }
	        else if (pos == 3) {
	        	_server._rover_internet_connected_to = EInternetConnectedTo.LAN;
	        }
	}
}
