/*
 * Edits one generic radio correction source and saves it back to the correction source list. On
 * each resume it takes the selected source from CorrectionSources, or makes a new one with a
 * generated name, and makes sure it has generic radio parameters. It then fills the controls from
 * those settings, or restores earlier control values. saveModemSettings reads the controls back
 * into the same _server object, checks the name and the correction type, and writes the result to
 * file. It returns an empty string on success and an error message otherwise. The baud rate
 * spinner index is mapped to a rate in both setModemSettingsToControls and saveModemSettings, so
 * the two mappings must change together.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.eldenia.communication.GenericRadioParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.ntripclient.ServerSettings;

public class ConfigureGenericRadioActivity extends ConfigureCorrectionStyleBaseActivity {
    /**
     * Port path chosen by saveConnectedTo and passed to the receiver by
     * readModemSettingsFromReceiverInBackground; it is null until saveConnectedTo has run.
     */
    public String _port;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_configure_generic_radio2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.antenna);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Spinner connectedTo = findViewById(R.id.spinnerConnectedTo);
        // The connection list is rebuilt on every resume, so it follows the current receiver
        // setup.
        RTKSetupActivity.updateConnectedToSpinner(connectedTo, this);
        connectedTo.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Spinner connectedTo = findViewById(R.id.spinnerConnectedTo);
                        connectedTo.getSelectedItemPosition();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        // Sources are looked up for the current _isRover flag, so rover and non-rover screens can
        // get different selections.
        CorrectionSources sources = CorrectionSources.getInstance(_isRover);
        _server = sources.getSelectedCorrectionSource();
        if (_server == null) {
            _server = new ServerSettings(sources.generateConfigurationName("My Generic Radio"));
        }
        // The protocol is forced to generic radio here only when parameters were missing; an
        // existing source keeps its protocol until it is saved.
        if (_server._generic_radio == null) {
            _server._generic_radio = new GenericRadioParameters();
            _server._protocol = ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO;
        }
        if (_server._name == null) {
            _server._name = sources.generateConfigurationName("My Generic Radio");
        }
        // When the flag is set, saved control values win over _server. Clearing it afterwards
        // makes the next resume reload from _server.
        if (!_shouldRestoreControlsFromValues) {
            EditText et = ConfigureGenericRadioActivity.this.findViewById(R.id.editConfigurationName);
            setTextForEditText(et, _server._name);
            setModemSettingsToControls();
        } else {
            restoreControlsFromValue();
        }
        _shouldRestoreControlsFromValues = false;
    }

    @Override
    public void setModemSettingsToControls() {
        Spinner mode = findViewById(R.id.spinnerBaudRate);
        // Index 0 stands for any rate not listed, which is saved as -1; for example, 57600 selects
        // index 2.
        int modeSel = 0;
        if (_server._generic_radio.baudRate == 115200)
            modeSel = 1;
        else if (_server._generic_radio.baudRate == 57600)
            modeSel = 2;
        else if (_server._generic_radio.baudRate == 38400)
            modeSel = 3;
        else if (_server._generic_radio.baudRate == 19200)
            modeSel = 4;
        else if (_server._generic_radio.baudRate == 9600)
            modeSel = 5;
        mode.setSelection(modeSel);

        setSpinnerCorrectionType(false);
        RTKSetupActivity.updateCorrectionPeriodSpinner((Spinner) findViewById(R.id.spinnerCorrectionPeriod), _server._correction_period);

        Spinner referenceFrame = findViewById(R.id.spinnerReferenceFrame);
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        CSGUID rfframe = caf.getReferenceFrame();
        // With no reference frame set, an empty GUID is stored so the lookup below has a non-null
        // value; if no entry matches, index 0 is used.
        if(rfframe == null) {
            caf.setRefFrame(rfframe = new CSGUID(""), null);
        }
        int sel = 0;
        String[] values = getResources().getStringArray(R.array.reference_frame_values_array);
        for(int i = 0; i < values.length; ++i) {
            if(rfframe.guid.equals(values[i])) {
                sel = i;
                break;
            }
        }
        referenceFrame.setSelection(sel);
    }

    @Override
    public void readModemSettingsFromReceiverInBackground() {
        ReceiverModel rm = ReceiverModel.getInstance();

        // Replaces the whole parameter object with what the receiver model returns for the current
        // _port.
        _server._generic_radio = rm.getGenericModemParameters(_port);

    }

    @Override
    public String saveModemSettings() {
        CorrectionSources sources = CorrectionSources.getInstance(_isRover);

        EditText name = findViewById(R.id.editConfigurationName);
        _server._name = name.getText().toString();
        // An empty name stops the save before any other field of _server is changed.
        if (_server._name.length() == 0)
            return __("Empty configuration name!");

        // A name equal to the new UHF radio style name is swapped for a generated one, so that
        // label is never stored as a real configuration name.
        if (_server._name == null || _server._name.equals(sources.NEW_UHF_RADIO_STYLENAME()))
            _server._name = sources.generateConfigurationName("My Generic Radio");

        _server._protocol = ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO;
        // Also sets _port, which later receiver reads depend on.
        saveConnectedTo();

        Spinner mode = findViewById(R.id.spinnerBaudRate);
        // This is the inverse of the mapping in setModemSettingsToControls; position 0 or any
        // unknown position stores -1.
        switch (mode.getSelectedItemPosition()) {
            case 0:
            default:
                _server._generic_radio.baudRate = -1;
                break;
            case 1:
                _server._generic_radio.baudRate = 115200;
                break;
            case 2:
                _server._generic_radio.baudRate = 57600;
                break;
            case 3:
                _server._generic_radio.baudRate = 38400;
                break;
            case 4:
                _server._generic_radio.baudRate = 19200;
                break;
            case 5:
                _server._generic_radio.baudRate = 9600;
                break;
        }
        String desc = getCorrectionType();
        String roverDesc = RTKBaseParameters.convertToCorrectionForRover(desc);
        // The type is checked in its rover form; an empty result or "cmd" rejects it. By then the
        // protocol and baud rate have already been written to _server.
        if (roverDesc.length() == 0 || roverDesc.equals("cmd"))
            return __("Wrong correction type!");
        _server._correction_type = desc;

        Spinner sp = findViewById(R.id.spinnerCorrectionPeriod);
        _server._correction_period = RTKSetupActivity.getCorrectionPeriodFromSpinner(sp);

        Spinner referenceFrame = findViewById(R.id.spinnerReferenceFrame);
        // WGS 84 is kept when the spinner position is out of range, for example -1 when nothing is
        // selected.
        CSGUID rfframe = new CSGUID("CSG_WGS_84");
        int refrenceFrameSelectedPosition = referenceFrame.getSelectedItemPosition();
        String[] refrence_frame_values_array = getResources().getStringArray(R.array.reference_frame_values_array);
        if (refrenceFrameSelectedPosition >= 0 && refrenceFrameSelectedPosition < refrence_frame_values_array.length) {
            rfframe = new CSGUID(refrence_frame_values_array[refrenceFrameSelectedPosition]);
        }
        _server._refframe = rfframe;

        // The settings are written to file before the list is updated; the empty string tells the
        // caller the save succeeded.
        _server.saveToFile();
        sources.updateServerSettingsFor(_server);
        return "";
    }

    @Override
    public void saveConnectedTo() {
        Spinner connectedTo = findViewById(R.id.spinnerConnectedTo);
        int sel = connectedTo.getSelectedItemPosition();
        // Positions 0 to 2 map to Bluetooth, serial B and internal. Any other position leaves the
        // connection setting unchanged but still picks the serial B port path.
        switch (sel) {
            case 0://Bluetooth:
                _server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
                _port = "dev/blt/b";
                break;
            case 1://Serial B:
                _server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B;
                _port = "dev/ser/b";
                break;
            case 2://Internal:
                _server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;
                _port = "dev/ser/c";
                break;
            default:
                _port = "dev/ser/b";
                break;
        }
    }
}
