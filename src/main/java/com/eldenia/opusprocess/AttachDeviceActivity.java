/*
 * Drives attaching and detaching a connected receiver on a DPOS server. checkHandshake runs in the
 * background: it reads the receiver info, chooses a product ID by model, derives a system ID, then
 * asks the server about any saved credentials and sets _isHandshaked. The single button reads that
 * flag and either performs a handshake (and saves the response to a per-receiver file) or performs
 * a revoke (and deletes that file). Worker threads post their results through _h2 back to the UI
 * thread, which shows a toast and re-runs checkHandshake to refresh the screen.
 */
package com.eldenia.opusprocess;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.app.generated.JvdUserCenter.Inventory.HandshakeResponseDto;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.storage.RTKBase;
import com.eldenia.utils.Base64;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.util.UUID;

public class AttachDeviceActivity extends JavadActivity {
    /**
     * Receiver info filled in by checkHandshake, including the productId and systemId it assigns;
     * null while no receiver is working.
     */
    public ReceiverInfo _hw;
    public DPOS _dpos;

    public boolean _isDebug;
    /**
     * 1 when the server confirms the saved handshake, 0 otherwise; it starts at 0, so a click
     * before the first check finishes performs a handshake.
     */
    public int _isHandshaked;
    /**
     * Written on a worker thread and read in the runnable it posts to _h2.
     */
    public boolean _result;
    public String _strKey;

    public Handler _h2;

    public RTKBase _base = null;
    public Coordinate _coordinate = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_attach_device);

        // Created in onCreate on the main thread, so runnables posted to it run there and can
        // touch views.
        _h2 = new Handler();

        // Setting up the button handshake
        ((Button)findViewById(R.id.buttonHandshake)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create the DPOS if not
                if (_dpos == null && _hw != null)
                    _dpos = new DPOS(_hw.Id);

                // Handshake if the device is not handshaked yet, revoke otherwise
                if (_isHandshaked == 0) {
                    // Read the key
                    EditText editKey = (EditText) findViewById(R.id.editKey);
                    // The key is read here on the UI thread, before the worker thread starts.
                    _strKey = editKey.getText().toString();

                    // Run the handshake
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (_hw != null) {
                                // Sends the key together with the receiver Id, SN, productId,
                                // systemId and the debug flag; a non-null response means the
                                // handshake succeeded.
                                HandshakeResponseDto handshakeResponseDto = _dpos.handshakeDevice(_strKey, _hw.Id,
                                        _hw.SN, _hw.productId, _hw.systemId, _isDebug);
                                if (handshakeResponseDto != null) {
                                    // Save DPOS data into the file
                                    DPOS.saveDeviceDPOSData(_hw, handshakeResponseDto, _hw.Id);
                                    _result = true;
                                }
                                else
                                    _result = false;
                            }
                            else
                                _result = false;

                            _h2.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (_result) {
                                        Toast.makeText(AttachDeviceActivity.this, "Handshaked", Toast.LENGTH_LONG).show();
                                        // Re-checking switches the button to revoke once the
                                        // server confirms the handshake.
                                        checkHandshake();
                                    }
                                    else
                                        Toast.makeText(AttachDeviceActivity.this, "Handshake error!", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }).start();
                }
                else if (_isHandshaked == 1)
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int res;
                            HandshakeResponseDto handshakeResponseDto;
                            handshakeResponseDto = null;
                            if (_hw != null) {
                                // A revoke needs the handshake key that was saved after the
                                // handshake, so no saved file means no revoke.
                                handshakeResponseDto = DPOS.readDeviceDPOSData( _hw.Id);
                            }
                            if (_dpos != null && _hw != null && handshakeResponseDto != null)
                                res = _dpos.revokeDevice(handshakeResponseDto.getHandshakeKey(), _hw.Id, _hw.SN,
                                        _hw.productId, _hw.systemId, _isDebug);
                            else
                                res = -1;
                            // Any 2xx status counts as success; for example 204 gives true, while
                            // -1 (missing DPOS, receiver or saved data) gives false.
                            _result = (res >= 200 && res <= 299);

                            _h2.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (_result && _hw != null) {
                                        // Remove DPOS data file
                                        File fData = new File(FileFunctions.getDPOSDevicesFolder(), _hw.Id + ".ini");
                                        if (fData.exists())
                                            fData.delete();

                                        Toast.makeText(AttachDeviceActivity.this, "Revoked ok", Toast.LENGTH_LONG).show();
                                        checkHandshake();
                                    }
                                    else
                                        Toast.makeText(AttachDeviceActivity.this, "Handshake error!", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }).start();
            }
        });
    }

    @Override
    public void onResume()	{
        super.onResume();

        loadSettingsFromFile();
        // Set the server name
        setDPOSServerName();
        // Check handshake
        checkHandshake();
    }

    /**
     * Runs off the UI thread because it queries the receiver model and the server; all view
     * updates go through _h2.
     */
    public void checkHandshake() {
        // Check the handshake state in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Get receiver
                ReceiverModel receiverModel = ReceiverModel.getInstance();
                HandshakeResponseDto handshakeResponseDto;

                _isHandshaked = -1;
                // Receiver info is fetched again on every check, so a swapped or disconnected
                // receiver is picked up.
                if (receiverModel.isWorking())	{
                    _hw = receiverModel.getReceiverInfo();
                    if (_hw != null) {
                        // The product ID depends on the receiver model; several models share the
                        // same ID as the default branch.
                        if (receiverModel.isTriumph3())
                            _hw.productId = "1069356c-bff0-411c-ae61-b4e61937b702";
                        else if (receiverModel.isOmega())
                            _hw.productId = "1069356c-bff0-411c-ae61-b4e61937b702";
                        else if (receiverModel.isTriumph2())
                            _hw.productId = "a1e482ca-d4f3-11e7-8341-12a016a240bd";
                        else if (receiverModel.isTriumph1M())
                            _hw.productId = "a1e48334-d4f3-11e7-8341-12a016a240bd";
                        else if (receiverModel.isTriumph1())
                            _hw.productId = "1069356c-bff0-411c-ae61-b4e61937b702";
                        else if(receiverModel.isTriumphLS()){
                            _hw.productId = "D783E846-75F5-4317-81C2-C76B948822DB";
                        }
                        else
                            _hw.productId = "1069356c-bff0-411c-ae61-b4e61937b702";

                        // Computed after productId; getSystemIdForReceiver pads _hw.Id to 26
                        // characters and _hw.SN to 5 in place, so both fields keep that padding.
                        _hw.systemId = getSystemIdForReceiver(_hw.Id, _hw.SN);
                    }
                }
                else
                    _hw = null;

                if (_hw != null) {
                    // Get from file
                    handshakeResponseDto = DPOS.readDeviceDPOSData(_hw.Id);
                }
                else
                    handshakeResponseDto = null;

                // Without saved data there is nothing to ask the server about, so the state is 0.
                if (handshakeResponseDto != null) {
                    // Create DPOS object
                    _dpos = new DPOS(_hw != null ? _hw.Id : null);
                    // Credentials come from the saved handshake response and must be set before
                    // the server check.
                    _dpos.setHawkidAndSecreet(handshakeResponseDto.getCredentialId(), handshakeResponseDto.getSecret());
                    // Check handshake on the server
                    if (_dpos.isHandshakeDevice(_isDebug) != null)
                        _isHandshaked = 1;
                    else
                        _isHandshaked = 0;
                }
                else
                    _isHandshaked = 0;

                // State 1 offers revoke and fills the key field with the stored handshake key;
                // state 0 offers handshake.
                _h2.post(new Runnable() {
                    @Override
                    public void run() {
                        if (_isHandshaked == 1) {
                            ((TextView)findViewById(R.id.textStatus)).setText(Html.fromHtml(getString(R.string.html_revoke)));
                            Button bRevoke = ((Button) findViewById(R.id.buttonHandshake));
                            bRevoke.setText(R.string.button_revoke);
                            bRevoke.setEnabled(true);

                            EditText edit = (EditText)findViewById(R.id.editKey);
                            edit.setText(handshakeResponseDto.getHandshakeKey());
                        }
                        else if (_isHandshaked == 0) {
                            ((TextView) findViewById(R.id.textStatus)).setText(Html.fromHtml(getString(R.string.html_handshake)));
                            Button bHandshake = ((Button) findViewById(R.id.buttonHandshake));
                            bHandshake.setText(R.string.button_handshake);
                            bHandshake.setEnabled(true);
                        }
                        else {
                            ((TextView) findViewById(R.id.textStatus)).setText(Html.fromHtml(getString(R.string.html_no_internet)));
                            Button bHandshake = ((Button) findViewById(R.id.buttonHandshake));
                            bHandshake.setText(R.string.button_handshake);
                            bHandshake.setEnabled(false);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)	{
        return super.onCreateOptionsMenu(menu, R.menu.attach_device);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)	{
        MenuItem item;

        // The checkmark mirrors _isDebug each time the menu opens, so isChecked in
        // onOptionsItemSelected gives the previous value.
        item = menu.findItem(R.id.use_debug_server);
        if (item != null)
            item.setChecked(_isDebug);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.use_debug_server:
                // Flips the server choice, then updates the label and checks the handshake again
                // against the newly chosen server.
                _isDebug = !item.isChecked();
                setDPOSServerName();
                checkHandshake();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only changes the displayed server label; _isDebug itself is passed on each DPOS call.
     */
    public void setDPOSServerName() {
        ((TextView)findViewById(R.id.textDPOSServer2)).setText(
                __(_isDebug ? "Debug (dpos-dev.example)" : "Main (app.example)"));
    }

    /**
     * Builds a name-based UUID from the receiver ID (hex digits, padded to 26) and the last digits of the serial number.
     */
    public String getSystemIdForReceiver(String hexrx, String sn){
        // Works on _hw.Id and _hw.SN directly and returns an empty string when there is no
        // receiver.
        if(_hw == null) return "";

        String strid = Base64.encodeBase64String(hexrx.getBytes());
        byte[] arrb = new byte[16];
        // Left-padding with '0' keeps the digits right-aligned, so a short Id fills the high bytes
        // with zeros.
        while (_hw.Id.length() < 26)
            _hw.Id = "0" + _hw.Id;

        byte bb = 0;
        // Each pair of hex digits becomes one byte, with the even-position digit as the low nibble
        // and the odd-position digit as the high nibble. Example: Id "1A" is padded to 24 zeros
        // plus "1A", so arrb[0..11] are 0 and arrb[12] = 1 + (10 << 4) = 0xA1, which the byte cast
        // stores as -95. The 26 digits fill arrb[0..12].
        for (int i = 0; i < 26; i++) {
            byte curr = (byte) (_hw.Id.charAt(i) <= '9' ? _hw.Id.charAt(i) - '0' :
                    _hw.Id.charAt(i) - 'A' + 10);

            if (i % 2 == 0)
                bb = curr;
            else {
                bb = (byte)(bb + (curr << 4));
                arrb[i / 2] = bb;
            }
        }
        while (_hw.SN.length() < 5)
            _hw.SN = "0" + _hw.SN;

        // SN digits at positions 2 to 4 go into arrb[13..15] as values 0 to 9. Example: SN "123"
        // is padded to "00123", which gives 1, 2 and 3.
        for (int i = 2; i < 5; i++)
            arrb[11 + i] = (byte) (_hw.SN.charAt(i) - '0');

        // nameUUIDFromBytes gives a type 3 UUID (MD5-based), so the same Id and SN always yield
        // the same system ID.
        UUID uuid = UUID.nameUUIDFromBytes(arrb);
        return uuid.toString();
    }

    /**
     * Called first in onResume so that _isDebug is set before the server label and handshake check
     * use it.
     */
    public void loadSettingsFromFile() {
        DPOSProcessSettings settings;

        settings = new DPOSProcessSettings();
        settings.loadSettingsFromFile();

        this._isDebug = settings.isDebug;
    }

    @Override public void closeActivity()	{
        super.closeActivity();
    }
}
