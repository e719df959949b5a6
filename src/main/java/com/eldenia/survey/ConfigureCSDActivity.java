/*
 * Edits a direct-call (CSD) correction configuration held in the inherited _server. onCreate picks
 * the modem letter from the "Modem" extra. onResume makes sure _server, its CSD parameters and its
 * name exist, then either fills the controls from _server or restores earlier control values. The
 * background read pulls CSD parameters, modem info and the correction type from the receiver.
 * saveModemSettings writes the controls back into _server and returns an error message, or an
 * empty string when it succeeds.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.communication.CSDParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.ntripclient.ServerSettings;

public class ConfigureCSDActivity extends ConfigureCorrectionStyleBaseActivity {
    /**
     * Modem letter passed to the receiver's CSD queries. It defaults to 'b' and is reassigned by
     * saveConnectedTo.
     */
    public char _modem = 'b';

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_configure_csd2);

        _modem = 'b';

        if ( getIntent().hasExtra("Modem") ) {
            String modem = getIntent().getStringExtra("Modem");
            // Only the first character of the extra is used; a null or empty extra keeps 'b'.
            if (modem != null && modem.length() > 0)
                _modem = modem.charAt(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Spinner spinnerConnectedTo = (Spinner)findViewById(R.id.spinnerConnectedTo);
        RTKSetupActivity.updateConnectedToSpinner(spinnerConnectedTo, this);

        CorrectionSources cs = CorrectionSources.getInstance(_isRover);
        if (_server == null) {
            _server = new ServerSettings(cs.generateConfigurationName("My Direct Call"));
        }
        // Creating fresh CSD parameters also marks the configuration as using the CSD protocol.
        if ( _server._csd == null ) {
            _server._csd = new CSDParameters();
            _server._protocol = ServerSettings.EProtocol.PROTOCOL_CSD;
        }

        if ( _server._name == null ) {
            _server._name = cs.generateConfigurationName("My Direct Call");
        }

        // The flag chooses between loading the controls from _server and restoring the values
        // already entered. Clearing it afterwards makes the next resume load from _server again.
        if ( !_shouldRestoreControlsFromValues ) {
            EditText editCorrectionConfigurationName = (EditText)findViewById(R.id.editConfigurationName);
            setTextForEditText(editCorrectionConfigurationName, _server._name);
            setModemSettingsToControls();
        }
        else {
            restoreControlsFromValue();
        }

        _shouldRestoreControlsFromValues = false;

    }

    @Override
    public void readModemSettingsFromReceiverInBackground() {
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        CSDParameters csdParam = receiverModel.getCSDParameters(_modem);
        receiverModel.getCSDInfo(csdParam, _modem);
        // The whole CSD object in _server is replaced by the one read from the receiver.
        _server._csd = csdParam;

        String portInpuMode = receiverModel.getPortInputMode("dev/ser/c");
        // The correction type comes from the input mode of port dev/ser/c, mapped to a list
        // position and then back to a correction string.
        int position = RTKBaseParameters.getCorrectionPosition(portInpuMode);
        _server._correction_type = RTKBaseParameters.getCorrectionString(position);

    }

    @Override
    public void setModemSettingsToControls() {
        TextView textModemInfo = (TextView)findViewById(R.id.textModemInfo);
        textModemInfo.setText(
                __("Vendor:") + _server._csd.info.vendor + "   " +
                        __("Model:") + _server._csd.info.model +
                        __("S/N:") + _server._csd.info.sn + "   " +
                        __("FCCID") + _server._csd.info.fccid +"   "+
                        __("IC:") + _server._csd.info.ic );

        EditText editTextPhone = (EditText)findViewById(R.id.editPhone);
        editTextPhone.setText( _server._csd.phone );

        EditText editCBSTRate = (EditText)findViewById(R.id.editCBSTRate);
        editCBSTRate.setText( "" + _server._csd.ACBSTDataRate );

        Spinner spinnerCBSTDataRate = (Spinner)findViewById(R.id.spinnerSimCard);
        // simCard is 1-based while the spinner is 0-based, so simCard 2 selects index 1. An
        // out-of-range value leaves the spinner as it is.
        int index = _server._csd.simCard - 1;
        if ( index >= 0 && index < spinnerCBSTDataRate.getAdapter().getCount() )
            spinnerCBSTDataRate.setSelection(index);

        setSpinnerCorrectionType(false);
    }

    @Override
    public String saveModemSettings() {

        EditText editCorrectionConfigurationName = (EditText)findViewById(R.id.editConfigurationName);
        _server._name = editCorrectionConfigurationName.getText().toString();
        // The name is already written into _server before an empty name is rejected.
        if ( _server._name.length() == 0 ) {
            return __("Empty configuration name!");
        }
        CorrectionSources cs = CorrectionSources.getInstance(_isRover);
        // special case - User created a new configuration and did not change the configuration name.
        if ( _server._name == null || _server._name.equals(cs.NEW_CSD_CALL_STYLENAME()) ) {
            // An unchanged placeholder name is replaced with a generated name based on "My
            // DirectCall(CSD)".
            _server._name = cs.generateConfigurationName("My DirectCall(CSD)");
        }

        _server._protocol = ServerSettings.EProtocol.PROTOCOL_CSD;
        // saveConnectedTo may change _modem according to the connected-to choice.
        saveConnectedTo();

        EditText editTextPhone = (EditText)findViewById(R.id.editPhone);
        _server._csd.phone = editTextPhone.getText().toString();

        EditText editCBSTRate = (EditText)findViewById(R.id.editCBSTRate);
        try {
            // Non-numeric text keeps the previous ACBSTDataRate.
            int value = Integer.parseInt( editCBSTRate.getText().toString() );
            _server._csd.ACBSTDataRate = value;
        }
        catch(NumberFormatException e) {
        }

        Spinner spinnerCBSTDataRate = (Spinner)findViewById(R.id.spinnerSimCard);
        _server._csd.simCard = spinnerCBSTDataRate.getSelectedItemPosition() + 1;

        String correctionType = getCorrectionType();
        String correctionForRover = RTKBaseParameters.convertToCorrectionForRover(correctionType);
        // The configuration is rejected when the rover form of the correction type is empty or
        // "cmd". Fields read before this point have already been stored in _server.
        if ( correctionForRover.length() == 0 || correctionForRover.equals("cmd"))
            return __("Wrong correction type!");
        
        _server._correction_type = correctionType;
        // Period and computation mode are fixed rather than read from the controls.
        _server._correction_period = 1.0;
        _server._rover_computation_mode = "extrap";

        return "";
    }

    @Override
    public void saveConnectedTo() {
        Spinner spinnerConnectedTo = (Spinner)findViewById(R.id.spinnerConnectedTo);
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        // Triumph1 and Triumph1M receivers use 'd' for Bluetooth; all other receivers use 'b'.
        char modem = receiverModel.isTriumph1() || receiverModel.isTriumph1M() ? 'd' : 'b';

        int position = spinnerConnectedTo.getSelectedItemPosition();
        // Position 0 is Bluetooth, 1 is serial and 2 is internal, and the last two always use 'd'.
        // Any other position leaves the connected-to setting unchanged and resets _modem to 'b'.
        if ( position == 0 ) {
            _server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
            _modem = modem;
        } else if ( position == 1 ) {
            _server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B;
            _modem = 'd';
        }
        else if ( position == 2 ) {
            _server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;
            _modem = 'd';
        }
        else {
            _modem = 'b';
        }

    }
}
