/*
 * Edits one NTRIP correction-server configuration held in the inherited _server object, moving
 * values between it, the form controls and the receiver. onResume fills in defaults and fills the
 * form, either from _server or from saved control values. saveServer copies the form back into
 * _server and returns a validation message, or an empty string on success. The source-table button
 * validates the address and port, then downloads or reuses a cached caster table on a worker
 * thread and reports back to the UI thread through a Handler. The chosen mount point comes back
 * through onActivityResult, and the shared _isCanceled flag lets the progress dialog stop the
 * download.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.eldenia.communication.NtripParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.ntripclient.IsCancelListener;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.NtripSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.util.ArrayList;

public class ConfigureNtripActivity extends ConfigureCorrectionStyleBaseActivity implements IsCancelListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_configure_ntrip2);
    }

    @Override
    public void onResume() {
        // The base class runs first, so _server, _isRover and the restore flag are already set
        // when the defaults below are applied.
        super.onResume();

        // The same correction-source registry, keyed by rover or base mode, supplies unique names
        // for new configurations.
        CorrectionSources coors = CorrectionSources.getInstance(_isRover);

        if ( _server == null )
            _server = new ServerSettings(coors.generateConfigurationName("My Ntrip Server"));

        // A server without NTRIP settings gets an empty NtripSettings and the NTRIP protocol, so
        // the later code can read _server._ntrip fields without null checks.
        if ( _server._ntrip == null ) {
            _server._ntrip = new NtripSettings();
            _server._protocol = ServerSettings.EProtocol.PROTOCOL_NTRIP;
        }
        if ( _server._name == null )
            _server._name = generateConfigurationName("My Ntrip Server");


        RTKSetupActivity.updateConnectedToSpinner((Spinner)findViewById(R.id.spinnerConnectedTo), this);

        // When saved control values exist they take priority over _server. The flag is cleared so
        // that a later resume fills the form from _server again.
        if ( ! _shouldRestoreControlsFromValues ) {
            setTextForEditText((EditText)findViewById(R.id.editConfigurationName), _server._name );

            setModemSettingsToControls();
        } else
            restoreControlsFromValue();
        _shouldRestoreControlsFromValues = false;

        Spinner spinnerReferenceFrame = (Spinner)findViewById(R.id.spinnerReferenceFrame);
        // Each change of reference frame shows or hides the coordinate-system row, because only
        // RTCM3 frames use it.
        spinnerReferenceFrame.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refFrameChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button buttonSourceTable = (Button)findViewById(R.id.buttonSourceTable);
        buttonSourceTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View noView) {
                // saveServer(true) checks only the name, address and port, so the table can be
                // fetched before a mount point or correction type is chosen. A non-empty result is
                // an error message and stops the fetch.
                String res = saveServer(true);
                if ( res != null && res.length() > 0 ) {
                    Toast.makeText(ConfigureNtripActivity.this, res, Toast.LENGTH_LONG).show();
                } else {
                    updateSourceTable();
                }
            }
        });
    }

    /**
     * Null while no dialog is shown. It is the only guard against stacking several source-table
     * progress dialogs.
     */
    public ProgressDialog _progressDialog2 = null;

    public final void showUpdateProgress2() {
        if ( _progressDialog2 != null )
            return;
        boolean isOK = true;
        // isDestroyed needs API 17. The SDK check sits before it, so older devices never call it
        // and simply get no dialog.
        if (isFinishing() || Build.VERSION.SDK_INT < 17 || isDestroyed())
            isOK = false;
        if ( isOK ) {
            _progressDialog2 = new ProgressDialog(this);
            _progressDialog2.setCancelable(false);
            _progressDialog2.setCanceledOnTouchOutside(false);
            _progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancel cannot dismiss the download itself. It only raises _isCanceled, which the
            // NTRIP client polls through isCanceled.
            _progressDialog2.setButton(ProgressDialog.BUTTON_NEGATIVE, __("Cancel"), (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    _isCanceled = true;
                    dialog.dismiss();
                }
            }));

            _progressDialog2.setMessage(__("Reading setting..."));
            _progressDialog2.show();
        }
    }

    public final void closeUpdateProgress2() {
        if ( _progressDialog2 != null ) {
            _progressDialog2.dismiss();
            _progressDialog2 = null;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle b) {
        // Dropping the handler reference means a worker that has not yet read _hST passes null to
        // readSourceTable and posts nothing to this instance. The dialog is closed so it does not
        // leak with the activity.
        _hST = null;
        closeUpdateProgress2();
        super.onSaveInstanceState(b);
    }


    public void updateSourceTable() {
        // The flag is reset here so that a Cancel from an earlier fetch does not stop this one.
        _isCanceled = false;
        showUpdateProgress2();
        EditText editAddress =  ((EditText)findViewById(R.id.editAddress));
        EditText editNetworkPort = ((EditText)findViewById(R.id.editNetworkPort));
        EditText editLogin = ((EditText)findViewById(R.id.editLogin));
        EditText editPassword = ((EditText)findViewById(R.id.editPassword));

        _address = editAddress.getText().toString();
        // An empty or non-numeric port falls back to 8002. For example, an entry of "abc" is
        // fetched from port 8002, and an entry of "2101" from 2101.
        _port = 8002;
        _login = editLogin.getText().toString();
        _password = editPassword.getText().toString();
        try {
            _port = Integer.parseInt(editNetworkPort.getText().toString());
        } catch ( NumberFormatException e) {
            _port = 8002;
        }
        _source_table = null;
        // The no-argument Handler binds to the calling thread's looper. This method is called from
        // the UI thread, so the UI work in handleMessage runs there while the network read runs on
        // the worker below.
        _hST = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeUpdateProgress2();
                // what 1 carries the cached table File and what -1 carries an error string,
                // matching the messages posted by readSourceTable. An empty or missing file opens
                // nothing.
                if ( msg.what == 1 ) {
                    File f= (File)msg.obj;

                    if ( f != null && f.length() > 0 && f.exists() ) {
                        // The list adapter reads the server through this static field rather than
                        // through the intent.
                        SourceTableListAdapter._server = _server;

                        Intent intent = new Intent(ConfigureNtripActivity.this, SourceTableActivity2.class);

                        intent.putExtra("SourceTableFile", f.getPath() );
                        // Request code 23 is the one onActivityResult checks for a mount-point
                        // choice or a refresh request.
                        startActivityForResult(intent, 23);
                    }
                } else if ( msg.what == -1 ) {
                    String errorMessage = (String)msg.obj;
                    Toast.makeText(ConfigureNtripActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Runs off the UI thread, so the fields read here are the ones set above just
                // before the thread started.
                readSourceTable(_address, _port, _login, _password, _hST);

            }
        }).start();
    }

    /**
     * The connection values of the last fetch. onActivityResult reuses the address and port to
     * find the cached file to delete on refresh.
     */
    public String _address;
    public int _port;
    public String _login;
    public String _password;
    public String _source_table;
    public Handler _hST;
    /**
     * Volatile because the dialog writes it on the UI thread while the download thread reads it
     * through isCanceled.
     */
    public volatile boolean _isCanceled;

    public String readSourceTable(String address, final int port,
                                final String login, final String password,
                                Handler handler) {
        boolean bReaded = false;
        String content = "";

        // The cache file name is built from the address and port. A table already on disk is
        // reused, and the network is used only when the file is absent.
        File result = NtripClient.getSourceTableFileName(address, port);

        if (result.exists()==false) {
            // This activity is passed as the IsCancelListener, so the dialog's Cancel button
            // reaches the download.
            NtripClient.readSourceTable(result, address, port, login, password, this);
        }
        if (result.exists()) {
            TextFile t = new TextFile();

            bReaded = t.readTextFile (result);

            if (bReaded) {
                content = t.getString();
                // A file counts as valid only if it contains both the SOURCETABLE and
                // ENDSOURCETABLE markers. An unreadable or incomplete file is deleted so the next
                // attempt downloads it again instead of reusing bad data.
                if ( content == null || content.indexOf("SOURCETABLE") == -1 || content.indexOf("ENDSOURCETABLE") == -1 )
                    bReaded = false;
            }

            if ( ! bReaded )
                result.delete();
        }

        if ( ! bReaded ) {
            if (handler != null) {
                String errorMessage = __("Can't read source table!");
                // The file text is added to the error only when it is non-empty and shorter than
                // 10000 characters, so a caster error reply shows up in the toast, while a long
                // body is left out.
                if ( content != null && content.length() > 0 && content.length() < 10000)
                    errorMessage = errorMessage + "\n" + content;
                Message.obtain(handler, -1, errorMessage).sendToTarget();
            }
            return null;
        }


        // On success the File, not the text, is posted, because the next screen reads the table
        // from that path. The text is returned for callers that pass no handler.
        if ( content != null && content.indexOf("SOURCETABLE") != -1 ) {
            if (handler != null)
                Message.obtain(handler, 1, result).sendToTarget();
            return content;
        }

        if (handler != null)
            Message.obtain(handler, -1, __("Wrong source table data!")).sendToTarget();
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( requestCode == 23 && resultCode == RESULT_OK ) {
            // The table screen can ask for a fresh table. The cached file is deleted first,
            // because otherwise readSourceTable would find it and skip the download.
            if ( data.hasExtra("REFRESH_SOURCE_TABLE")) {
                File result = NtripClient.getSourceTableFileName(_address, _port);
                result.delete();
                updateSourceTable();
                return;
            }
            String url = data.getStringExtra("MOUNT_POINT");
            int nmea = data.getIntExtra("GGA", 0);
            String correction_type = data.getStringExtra("CORRECTION_TYPE");
            setSpinnerCorrectionType(false);

            // Besides the field and the edit box, the stored control values are updated too, so a
            // later restore shows the chosen mount point, correction-type position and GGA flag
            // rather than the old ones.
            if ( url != null ) {
                _server._ntrip._mount_point = url;
                EditText editMoutPoint = (EditText) findViewById(R.id.editMountPoint);
                setTextForEditText(editMoutPoint, _server._ntrip._mount_point);

                if ( _valuecontrols != null ) {
                    for (ControlValue v: _valuecontrols) {
                        if ( v.controlid == R.id.editMountPoint )
                            v.edittext = url;
                        if ( v.controlid == R.id.spinnerCorrectionType )
                            v.selectedposition = ((Spinner)findViewById(R.id.spinnerCorrectionType)).getSelectedItemPosition();
                        // A GGA interval above zero from the table screen means the receiver must
                        // send its position, so the box is ticked. For example, 0 leaves it clear.
                        if ( v.controlid == R.id.chechGGA )
                            v.ischecked = (nmea > 0);
                    }
                }
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the receiver's NTRIP parameters into _server. A port that does not parse becomes
     * 8002, and a GGA interval that does not parse becomes 5.
     */
    @Override
    public void readModemSettingsFromReceiverInBackground() {
        ReceiverModel model = ReceiverModel.getInstance();

        NtripParameters ntripParameters = model.getNtripParameters();

        _server._ntrip._address = ntripParameters.ipAddress;

        try {
            _server._ntrip._port = Integer.parseInt(ntripParameters.networkPort);
        } catch (NumberFormatException e) {
            _server._ntrip._port = 8002;
        }
        _server._ntrip._mount_point = ntripParameters.mountPoint;
        try {
            _server._ntrip._gga = Integer.parseInt(ntripParameters.gga);
        } catch (NumberFormatException e) {
            _server._ntrip._gga = 5;
        }
        _server._ntrip._login = ntripParameters.login;
        _server._ntrip._password = ntripParameters.password;

        // The correction type comes from the input mode of the receiver port named after
        // _server._aimport, turned into a position and then back into the stored correction
        // string.
        String commandType = model.getPortInputMode("dev/" + ReceiverModel.AIMPortToString(_server._aimport));

        _server._correction_type = RTKBaseParameters.getCorrectionString(RTKBaseParameters.getCorrectionPosition(commandType));

    }

    public String generateConfigurationName(String baseName) {
        CorrectionSources coors = CorrectionSources.getInstance(_isRover);

        return coors.generateConfigurationName(baseName);
    }

    /**
     * The answer must have several lines, otherwise it is shown as a message. Each line fills at
     * most one field, because the checks form a single else-if chain: the first key found in the
     * line wins, with addr taken before name, then port, user, passwd, mountpt and nmea. The host
     * value is read but not stored.
     */
    @Override
    public void setPelteTroSettingsToControls(String answer) {
        if ( answer.indexOf("\n") != -1 ) {
            for ( String s : answer.split("\\\n") ) {
                String name = getCmdSubString(s, "ntrip/name");
                String address = getCmdSubString(s, "ntrip/addr");
                String port = getCmdSubString(s, "ntrip/port");
                String user = getCmdSubString(s, "ntrip/user");
                String passwd = getCmdSubString(s, "ntrip/passwd");
                String host = getCmdSubString(s, "ntrip/host");
                String nmea = getCmdSubString(s, "ntrip/nmea");
                String mountpoint = getCmdSubString(s, "ntrip/mountpt");

                if ( address != null && address.length() > 0 )
                    _server._ntrip._address = address;
                else
                if ( name != null && name.length() > 0 )
                    _server._ntrip._address = name;
                else
                if ( port != null ) {
                    // A port or nmea value that does not parse is ignored, and the earlier value
                    // is kept.
                    try {
                        _server._ntrip._port = Integer.parseInt(port);
                    } catch (NumberFormatException e) {
                    }
                } else
                if ( user != null )
                    _server._ntrip._login = user;
                else
                if ( passwd != null )
                    _server._ntrip._password = passwd;
                else
                if ( mountpoint != null )
                    _server._ntrip._mount_point = mountpoint;
                else
                if ( nmea != null ) {
                    try {
                        _server._ntrip._gga = Integer.parseInt(nmea);
                    } catch (NumberFormatException e) {
                    }
                }
            }
            // The form is refilled once, after all lines are parsed.
            setModemSettingsToControls();
        } else
            showToastLong(answer);
    }

    /**
     * Returns the text after the key plus one separator character, with doubled quotes removed, or
     * null when the key is absent. For example, "ntrip/port=2101" gives p=0 and a key length of
     * 10, so substring(11) is "2101".
     */
    public String getCmdSubString( String s, String subcommand) {
        int p = s.indexOf(subcommand);
        if ( p == -1 )
            return null;
        return s.substring(p + subcommand.length() + 1).replace("\"\"", "");
    }

    @Override
    public void setModemSettingsToControls() {
        EditText editAddress =  ((EditText)findViewById(R.id.editAddress));
        EditText editNetworkPort = ((EditText)findViewById(R.id.editNetworkPort));
        EditText editMoutPoint = ((EditText)findViewById(R.id.editMountPoint));
        EditText editLogin = ((EditText)findViewById(R.id.editLogin));
        EditText editPassword = ((EditText)findViewById(R.id.editPassword));
        CheckBox chechGGA = ((CheckBox)findViewById(R.id.chechGGA));
        Spinner spinnerCorrectionPeriod = ((Spinner)findViewById(R.id.spinnerCorrectionPeriod));
        Spinner spinnerAimPort = ((Spinner)findViewById(R.id.spinnerAimPort));
        Spinner spinnerReferenceFrame = ((Spinner)findViewById(R.id.spinnerReferenceFrame));
        Spinner spinnerCoordinateSystem = ((Spinner)findViewById(R.id.spinnerCoordinateSystem));

        // The port is shown as text, so an int of 8002 appears as "8002".
        setTextForEditText(editAddress, _server._ntrip._address);
        setTextForEditText(editNetworkPort, ""+_server._ntrip._port);
        setTextForEditText(editMoutPoint, _server._ntrip._mount_point);
        setTextForEditText(editLogin, _server._ntrip._login);
        setTextForEditText(editPassword, _server._ntrip._password);
        chechGGA.setChecked(_server._ntrip._gga > 0);

        setSpinnerCorrectionType(false);

        RTKSetupActivity.updateCorrectionPeriodSpinner(spinnerCorrectionPeriod, _server._correction_period);

        // On a Triumph 3 receiver port 'b' is replaced by 'P', and the user is told about the
        // change.
        if ( _server._aimport == 'b' && ReceiverModel.getInstance().isTriumph3() ) {
            showToastLong(R.string.dev_ser_b_changed_to_dev_tcpcl_a_for_triumph_3);
            _server._aimport = 'P';
        }
        // Ports 'a' to 'd' map to spinner positions 0 to 3 and 'P' maps to 4. For example, 'c'
        // gives 'c' - 'a' = 2. Any other letter leaves -1.
        int nAIMPort = -1;
        if ( _server._aimport >= 'a' && _server._aimport <= 'd' )
            nAIMPort = _server._aimport - 'a';
        else if ( _server._aimport == 'P')
            nAIMPort = 4;

        spinnerAimPort.setSelection(nAIMPort);

        ConvertAndFormat formatandconverter = ConvertAndFormat.getInstance();
        CSFavorites favorites;
        favorites = CSFavorites.getInstance();
        CSGUID cs_rover = _server._rtcm3cs;
        int rover_cs_pos;
        ArrayList<String> array;

        // The user's coordinate-system list is kept in _cses, because saveServer turns the spinner
        // position back into a list entry.
        _cses = favorites.getUserCSList();

        rover_cs_pos = 0;
        array = new ArrayList<>();
        // Position 0 is a fixed "Read from receiver" entry, so list entry i sits at position i +
        // 1. With no match the selection stays at 0.
        String noreceiverCSName = __("Read from receiver");
        array.add(noreceiverCSName);

        for (int i=0; i < _cses.size(); i++) {
            if ( cs_rover != null && cs_rover.equals( _cses.get(i).csid) )
                rover_cs_pos = i + 1;

            array.add(_cses.get(i).name);
        }

        setSpinnerAdapter(spinnerCoordinateSystem, array);
        if ( rover_cs_pos >= 0 )
            spinnerCoordinateSystem.setSelection(rover_cs_pos);

        CSGUID ref = _server._refframe;
        // An empty GUID stands in for a missing frame, so the match loop below can compare without
        // a null check and falls back to position 0.
        if ( ref == null )
            ref = new CSGUID("");
        String[] refframe_values_array =  getResources().getStringArray(R.array.reference_frame_values_array);
        int refframe_pos = 0;
        for (int i =0; i < refframe_values_array.length; i++) {
            if ( ref.guid.equals( refframe_values_array[i]) ) {
                refframe_pos = i;
                break;
            }
        }
        spinnerReferenceFrame.setSelection(refframe_pos);
        // Called directly, because setSelection alone may not trigger the listener at once, and
        // the coordinate-system row has to match the frame now.
        refFrameChanged();

        Button buttonMore = ((Button)findViewById(R.id.buttonMore));
        // The More button summarises the period, the aux port and the reference frame. The
        // coordinate system is added only for RTCM3 frames.
        String moreText = __("Period") + ":" + _server._correction_period + " " + __("Hz") + "\n" +
                __("AuxPort") + ":" + ReceiverModel.AIMPortToString(_server._aimport) + "\n" +
                __("Ref.Frame") + ":" + _server._refframe;
        if ( _server._refframe != null && _server._refframe.isRTCM3() ) {
            moreText += " (" + __("CS") + ":";
            if ( _server._rtcm3cs.isRTCM3() )
                moreText += __("read from receiver");
            else
                moreText += _server._rtcm3cs.toString();
            moreText += ")";
        }
        buttonMore.setText(moreText);
    }

    /**
     * The user coordinate systems in list order. Spinner position p refers to _cses.get(p - 1),
     * because position 0 is the read-from-receiver entry.
     */
    public ArrayList<CS> _cses;

    public void refFrameChanged() {
        Spinner spinnerReferenceFrame = ((Spinner)findViewById(R.id.spinnerReferenceFrame));
        int ref_pos = spinnerReferenceFrame.getSelectedItemPosition();
        String[] refframe_values_array =  getResources().getStringArray(R.array.reference_frame_values_array);
        boolean isRTCM3 = false;

        // A position outside the values array, such as -1 when nothing is selected, counts as not
        // RTCM3, so the coordinate-system controls are hidden.
        if ( ref_pos >= 0 && ref_pos < refframe_values_array.length ) {
            CSGUID guid = new CSGUID(refframe_values_array[ref_pos]);
            isRTCM3 = guid.isRTCM3();
        }
        findViewById(R.id.textCoordinateSystem).setVisibility(isRTCM3 ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerCoordinateSystem).setVisibility(isRTCM3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns an empty string when valid, or the first error message. Most fields are written into
     * _server before validation, so _server holds the form values even when an error is returned.
     * isCheckOnlyIP skips the mount-point and correction-type checks.
     */
    public String saveServer(boolean isCheckOnlyIP) {
        String rv = "";

        EditText editConfigurationName = (EditText) findViewById(R.id.editConfigurationName);

        _server._name = editConfigurationName.getText().toString();
        if (_server._name.length() == 0)
            return __("Empty configuration name!");

        //replace the placeholder style name with a generated one
        CorrectionSources coors = CorrectionSources.getInstance(_isRover);
        if (_server._name==null || _server._name.equals(coors.NEW_NTRIP_SERVER_STYLENAME()))
        {
            _server._name = coors.generateConfigurationName("My Ntrip Server");
            setTextForEditText(editConfigurationName, _server._name);
        }

        // The three base protocols are kept. Anything else is forced to plain NTRIP.
        if ( _server._protocol != ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE &&
                _server._protocol != ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE &&
                _server._protocol != ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE )
            _server._protocol = ServerSettings.EProtocol.PROTOCOL_NTRIP;

        saveConnectedTo();

        EditText editAddress =  ((EditText)findViewById(R.id.editAddress));
        EditText editNetworkPort = ((EditText)findViewById(R.id.editNetworkPort));
        EditText editMoutPoint = ((EditText)findViewById(R.id.editMountPoint));
        EditText editLogin = ((EditText)findViewById(R.id.editLogin));
        EditText editPassword = ((EditText)findViewById(R.id.editPassword));
        CheckBox chechGGA = ((CheckBox)findViewById(R.id.chechGGA));
        Spinner spinnerCorrectionPeriod = ((Spinner)findViewById(R.id.spinnerCorrectionPeriod));
        Spinner spinnerAimPort = ((Spinner)findViewById(R.id.spinnerAimPort));
        Spinner spinnerReferenceFrame = ((Spinner)findViewById(R.id.spinnerReferenceFrame));
        Spinner spinnerCoordinateSystem = ((Spinner)findViewById(R.id.spinnerCoordinateSystem));

        _server._ntrip._address = editAddress.getText().toString().trim();

        try {
            _server._ntrip._port = Integer.parseInt(editNetworkPort.getText().toString().trim());
        } catch (NumberFormatException e) {
            _server._ntrip._port = 8002;
        }
        _server._ntrip._mount_point =  editMoutPoint.getText().toString();
        _server._ntrip._login = editLogin.getText().toString();
        _server._ntrip._password = editPassword.getText().toString();
        // The GGA box stores an interval of 5 when ticked and 0 when clear, the same 5 used as the
        // fallback when reading from the receiver.
        _server._ntrip._gga = (chechGGA.isChecked()) ? 5 : 0;

        // WGS 84 is used when the frame spinner position is outside the values array.
        CSGUID refFrame_guid = new CSGUID("CSG_WGS_84");
        int refFrame_pos = spinnerReferenceFrame.getSelectedItemPosition();
        String[] refframe_values_array =  getResources().getStringArray(R.array.reference_frame_values_array);
        if ( refFrame_pos >= 0 && refFrame_pos < refframe_values_array.length ) {
            refFrame_guid = new CSGUID(refframe_values_array[refFrame_pos]);
        }

        _server._refframe = refFrame_guid;

        CSGUID rtcm_cs_guid = null;
        int rtcm_cs_pos = -1;
        // A coordinate system is stored only for RTCM3 frames, otherwise _rtcm3cs becomes null.
        // Position 0 gives -1 and therefore the generic RTCM3 GUID. For example, position 3 gives
        // _cses.get(2).
        if ( refFrame_guid.guid != null && refFrame_guid.isRTCM3()) {
            if (spinnerCoordinateSystem != null)
                rtcm_cs_pos = spinnerCoordinateSystem.getSelectedItemPosition() - 1;
            if ( rtcm_cs_pos >= 0 && rtcm_cs_pos < _cses.size() )
                rtcm_cs_guid = _cses.get(rtcm_cs_pos).csid;
            else
                rtcm_cs_guid = new CSGUID("RTCM3");
        }
        _server._rtcm3cs = rtcm_cs_guid;

        // This is the reverse of the mapping in setModemSettingsToControls: position 2 gives 'c'
        // and position 4 gives 'P'. With no selection (-1) the old port is kept.
        int posport = spinnerAimPort.getSelectedItemPosition();
        if ( posport >= 0 ) {
            if (posport != 4)
                _server._aimport = (char) ('a' + posport);
            else
                _server._aimport = 'P';
        }
        _server._rover_computation_mode ="extrap";

        // The name is checked again after trimming, so a name made only of spaces is rejected here
        // although it passed the first check.
        _server._name = editConfigurationName.getText().toString().trim();
        if ( _server._name.length() == 0 )
            return __("Empty configuration name!");

        if ( editAddress.getText().toString().trim().length() == 0 )
            return __("Empty address!");
        if ( editNetworkPort.getText().toString().trim().length() == 0 )
            return __("Empty port!");

        try {
            int port = Integer.parseInt(editNetworkPort.getText().toString().trim());
            if ( port <= 0 )
                return __("Wrong port!");
        } catch ( NumberFormatException e) {
            return __("Wrong port!");
        }

        if (! isCheckOnlyIP && editMoutPoint.getText().toString().trim().length() == 0 )
            return __("Empty mount point!");


        String correction_type = getCorrectionType();
        String rover_corrections_type = RTKBaseParameters.convertToCorrectionForRover(correction_type);

        // A correction type the rover cannot use, empty or "cmd", is an error only in a full save.
        // The type, period and rover type below are stored only after every check passes.
        if ( ! isCheckOnlyIP && (rover_corrections_type.length() == 0 || rover_corrections_type.equals("cmd")) )
            return __("Wrong correction type!");

        _server._correction_type = correction_type;
        _server._correction_period = RTKSetupActivity.getCorrectionPeriodFromSpinner(spinnerCorrectionPeriod);
        _server._ntrip._rover_corrections_type = rover_corrections_type;

        return rv;
    }

    @Override
    public String saveModemSettings() {
        CorrectionSources coors = CorrectionSources.getInstance(_isRover);
        // Runs the full validation, including the mount point and correction type. Any error text
        // is passed back as is, and success gives an empty string.
        String res = saveServer(false);

        if ( res != null && res.length() > 0 )
            return res;

        return "";
    }

    @Override
    public void saveConnectedTo() {
        Spinner spinnerConnectedTo = ((Spinner)findViewById(R.id.spinnerConnectedTo));
        int selected = spinnerConnectedTo.getSelectedItemPosition();

        // Spinner positions 0 to 3 map to controller, Wi-Fi, 3G and LAN. Any other position leaves
        // the previous value unchanged.
        if ( selected == 0 )
            _server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.CONTROLLER;
        else if ( selected == 1 )
            _server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.WIFI;
        else if ( selected == 2 )
            _server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.GSM_3G;
        else if ( selected == 3 )
            _server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.LAN;

    }

    /**
     * NtripClient polls this through IsCancelListener. It is set by the dialog's Cancel button and
     * cleared at the start of each updateSourceTable().
     */
    @Override
    public boolean  isCanceled() {
        return _isCanceled;
    }

}
