/*
 * Runs the RTK base setup screen: fragmentContainer holds RTKBaseSettingsFragment or one of the
 * radio and network sub-fragments, and the activity keeps the receiver connection those fragments
 * read from. On each resume the stored "BaseConnectionName" is compared with the last connection
 * configuration, and the activity then offers to reuse the current link, reconnects through
 * MainCommunicationActivity.connectTo, or has the fragment reread its settings. Connection
 * callbacks are posted to the main looper, where updateConnectionInfo refreshes settings and
 * checks OAF expiry and licensing. The intent extra "ShouldReadSettingsFromReceiver" is a flag
 * carried from the step that starts a connection to a later resume. Closing stops the RCV server,
 * NetHub and NTRIP server streams and keeps the receiver connected only when base and rover
 * connection names match.
 */
package com.eldenia.survey.preferences;

import android.app.ActionBar;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.ConnectionConfiguration;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.OAFCheckListener;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.gui.MainCommunicationActivity;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.receiverfilemanager.FileManagerRTKBaseActivity;
import com.eldenia.storage.JobDB;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripServer;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.update.oaf.OAFUpdater;
import com.eldenia.update.oaf.OAFUpdaterDelegate;
import com.eldenia.utils.JavadFragmentActivity;
import com.eldenia.utils.preferences.SecurePreferences;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class RTKBaseSettingsActivity extends JavadFragmentActivity implements DeviceConnectionListener, OAFCheckListener, OAFUpdaterDelegate {

    public boolean isRCVServerStarted = false;
    /**
     * Taken from the singleton in onResume and set to null in closeActivity and
     * switchToReceiverFileManager, so every callback null-checks it before use.
     */
    public StatusBarUpdater _status_bar_updater;
    /**
     * Created once in onCreate and passed to OAFUpdater.checkOAFExpiration for each OAF check.
     */
    public Handler _oafHandler;

    /**
     * Recomputed in updateConnectionInfo each time a connected receiver is reported.
     */
    public boolean _isLicensed = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // The label set here is provisional: onPrepareOptionsMenu renames the item from
        // ReceiverModel.isWorking, which is why connection changes call invalidateOptionsMenu.
        menu.add(0, R.id.buttonConnect, 1, __("Disconnect")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |
                MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu, R.menu.rtk_setup);
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState, R.layout.activity_rtk_base_settings);
        // Runs only on first creation; on recreation the fragment manager restores the fragment
        // already in the container.
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);

            if(fragment == null ||
                    !(fragment instanceof RTKBaseSettingsFragment) ||
                    !(fragment instanceof UHFPreferenceFragment) ||
                    !(fragment instanceof FHPreferenceFragment) ||
                    !(fragment instanceof CSDPreferenceFragment) ||
                    !(fragment instanceof GenericRadioPreferenceFragment) ||
                    !(fragment instanceof RCVBaseStaticIPPreferenceFragment) ||
                    !(fragment instanceof RCVBaseNetHubPreferenceFragment) ||
                    !(fragment instanceof RCVBaseNtripServerPreferenceFragment)
            )
            {
                // Puts the root settings fragment from getFragment into fragmentContainer, the
                // same container the rest of the activity queries.
                fragment = this.getFragment();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.fragmentContainer, fragment);
                transaction.commit();
            }
        }
        ActionBar actionBar = getActionBar();
        if(actionBar!=null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        if (_oafHandler == null) {
            // The no-argument Handler binds to the looper of the thread running onCreate, the main
            // thread.
            _oafHandler = new Handler();
        }



    }

    @Override
    public Fragment getFragment(){
        return new RTKBaseSettingsFragment();
    }

    @Override
    public void onResume(){
        super.onResume();
        _status_bar_updater = StatusBarUpdater.getInstance();
        _status_bar_updater.connectToActivity(this, null);
        _status_bar_updater.setBaseMode();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String base_connection_name= prefs.getString("BaseConnectionName", "");
        // An empty name means no base connection has been chosen yet.
        if(base_connection_name.length() == 0){
            ReceiverModel receiverModel = ReceiverModel.getInstance();
            // A receiver is already connected, for example as rover. Yes stores the rover name as
            // the base name; No disconnects and opens the connection screen in base mode with no
            // preselected name.
            if (receiverModel.isWorking()) {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(RTKBaseSettingsActivity.this);
                builder.setTitle(__("Use existing connection with base station?"));
                builder.setPositiveButton(__("Yes"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String rover_connection_name= PreferenceManager.getDefaultSharedPreferences(RTKBaseSettingsActivity.this).getString("RoverConnectionName", "");
                        prefs.edit().putString("BaseConnectionName", rover_connection_name).commit();
                    }
                });
                builder.setNegativeButton(__("No"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        disconnectFromReceiver();
                        Intent intent = new Intent(RTKBaseSettingsActivity.this, MainCommunicationActivity.class);
                        intent.putExtra("IsBaseConnection", true);
                        intent.putExtra("BaseConnectionName", "");
                        startActivity(intent);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }else if(this.getIntent().hasExtra("WizardConnect") && this.getIntent().getBooleanExtra("WizardConnect", false)){
                disconnectFromReceiver();
                Intent intent = new Intent(RTKBaseSettingsActivity.this, MainCommunicationActivity.class);
                intent.putExtra("IsBaseConnection", true);
                intent.putExtra("BaseConnectionName", "");
                startActivity(intent);
            }
        }else{
            String name = "";
            // The name of the last configuration identifies the device the receiver model last
            // connected to; a null configuration or name leaves it empty, which forces a reconnect
            // below.
            ConnectionConfiguration config = ConfigurationManager.getInstance(this).getLastConfiguration();
            if(config != null && config.name != null){
                name = config.name;
            }
            // Example: base name "A", last configuration "B": disconnect, set the flag, connect to
            // "A". On a later resume with matching names and a live link, the flag is removed and
            // the fragment rereads the receiver settings once.
            if(!name.equals(base_connection_name) || ReceiverModel.getInstance().isDisconnected()){
                ReceiverModel.getInstance().disconnect(false);
                getIntent().putExtra("ShouldReadSettingsFromReceiver", true);
                MainCommunicationActivity.connectTo(RTKBaseSettingsActivity.this, RTKBaseSettingsActivity.this, RTKBaseSettingsActivity.this, base_connection_name);
            }else if(getIntent().hasExtra("ShouldReadSettingsFromReceiver")){
                getIntent().removeExtra("ShouldReadSettingsFromReceiver");
                RTKBaseSettingsFragment frament = getRTKBaseSettingFrament();
                if(frament != null){
                    frament.updateRTKBaseSettings();
                }
            }
        }
        invalidateOptionsMenu();
        // When connected, the settings refresh and licence check run on every resume as well as
        // after a fresh connection.
        if(ReceiverModel.getInstance().isWorking()){
            updateConnectionInfo();
        }

    }

    @Override
    public void closeActivity(){
        if(_status_bar_updater != null){
            _status_bar_updater.disconnectFromActivity();
            _status_bar_updater = null;
        }
        Fragment current_fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if(current_fragment != null && (current_fragment instanceof RTKBaseSettingsFragment)){
            RTKBaseSettingsFragment frag = (RTKBaseSettingsFragment)current_fragment;
            // The fragment flag requests that the reference frame be set back to the RTCM3
            // coordinate system id held by ConvertAndFormat when leaving.
            if(frag._shouldReturnRTCM3) {
                ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
                convertAndFormat.setRefFrame(new CSGUID("RTCM3"),convertAndFormat.getRTCM3CSID());
            }
        }
        SurveyModel _surveyModel = SurveyModel.getInstance();
        // Each correction stream that is not in its disconnected state is stopped, so none keeps
        // running after the screen closes.
        if (_surveyModel.getRCVServerStatus()!= RCVServer.ERCVServerStatus.ERS_DISCONNECTED) {
            _surveyModel.stopRCVServer();
        }
        if (_surveyModel.getNetHubStatus()!= NetHubClient.ENtripStatus.ENS_DISCONNECTED) {
            _surveyModel.stopNetHub();
        }
        if (_surveyModel.getNtripServerStatus()!= NtripServer.ENtripStatus.ENS_DISCONNECTED) {
            _surveyModel.stopNtripServer();
        }

        StatusBarUpdater.getInstance().setNetHubMode(false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // These hold connection names despite their names. The receiver stays connected only when
        // base and rover names are equal, for example both "R1", so a shared rover link survives.
        String current_date_time_gps = prefs.getString("BaseConnectionName", "");
        String current_date_time_phone = prefs.getString("RoverConnectionName", "");
        ReceiverModel _receiverModel = ReceiverModel.getInstance();
        if (_receiverModel.isWorking() && !current_date_time_gps.equals(current_date_time_phone)) {
            disconnectFromReceiver();
        }
        // Clears the listener so the receiver model keeps no reference to this closing activity.
        _receiverModel.setOAFCheckListener(null);

        SecurePreferences.freeInstance();
        super.closeActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Toggles the connection. Before opening the connection screen the flag is set, so the
        // resume that follows a successful connection rereads settings.
        if(item.getItemId() == R.id.buttonConnect){
            if(ReceiverModel.getInstance().isWorking()){
                disconnectFromReceiver();
                invalidateOptionsMenu();
            }else{
                getIntent().putExtra("ShouldReadSettingsFromReceiver", true);
                Intent intent = new Intent(RTKBaseSettingsActivity.this, MainCommunicationActivity.class);
                intent.putExtra("IsBaseConnection", true);
                intent.putExtra("BaseConnectionName", "");
                startActivity(intent);
            }
            return true;
        }
        else if(item.getItemId() == android.R.id.home){

            // Each sub-fragment validates its input before back navigation; the root settings
            // fragment matches no branch and simply goes back.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            if ( fragment != null || !(fragment instanceof RTKBaseSettingsFragment) ) {
                if (fragment instanceof UHFPreferenceFragment) {
                    ( (UHFPreferenceFragment)fragment ).checkInputSettings();
                }
                else if (fragment instanceof FHPreferenceFragment) {
                    ( (FHPreferenceFragment)fragment ).checkInputSettings();
                }
                else if (fragment instanceof CSDPreferenceFragment) {
                    ( (CSDPreferenceFragment)fragment ).checkInputSettings();
                }
                else if (fragment instanceof GenericRadioPreferenceFragment) {
                    ( (GenericRadioPreferenceFragment)fragment ).checkInputSettings();
                }
                else if (fragment instanceof RCVBaseStaticIPPreferenceFragment) {
                    ( (RCVBaseStaticIPPreferenceFragment)fragment ).checkInputSettings();
                }
                else if (fragment instanceof RCVBaseNetHubPreferenceFragment) {
                    ( (RCVBaseNetHubPreferenceFragment)fragment ).checkInputSettings();
                }
                else if (fragment instanceof RCVBaseNtripServerPreferenceFragment) {
                    ( (RCVBaseNtripServerPreferenceFragment)fragment ).checkInputSettings();
                }
                onBackPressed();
                return true;
            }
            super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the container fragment only when it is the root settings fragment, otherwise null;
     * callers check for null.
     */
    public RTKBaseSettingsFragment getRTKBaseSettingFrament(){
        Fragment current_fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if(current_fragment != null && (current_fragment instanceof RTKBaseSettingsFragment)){
            return (RTKBaseSettingsFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        }
        return null;
    }

    @Override
    public void connectionPrompt(String prompt) {
    }

    /**
     * Bluetooth and socket connections both end in handleConnectedOK.
     */
    public void connectedOK(BluetoothSocket socket) {
        handleConnectedOK();
    }
    public void connectedOK(MySocketClient socket) {
        handleConnectedOK();
    }

    public void handleConnectedOK() {
        // Posting to the main looper makes the status bar, dialogs and toasts run on the main
        // thread whatever thread delivered the callback.
        new Handler(this.getMainLooper()).post(new Runnable() {
            public void run() {
                if(_status_bar_updater != null) {
                    // Reattaching the status bar after reconnecting asks it to re-enable receiver
                    // messages.
                    _status_bar_updater.setNeedReenableMessages(true);
                    _status_bar_updater.connectToActivity(RTKBaseSettingsActivity.this, null);
                }
                updateConnectionInfo();

            }
        });
    }

    public void updateConnectionInfo(){
        // Antenna height and reference frame are refreshed and CorrectionSources is freed before
        // the fragment rereads the receiver settings.
        SurveySettings.getInstance().updateAntennaHeight(true);
        SurveySettings.getInstance().updateReferenceFrameAndNadtoWGS();
        RTKBaseSettingsFragment frament = getRTKBaseSettingFrament();
        CorrectionSources.freeInstance();
        if(frament != null){
            frament.updateRTKBaseSettings();
        }
        invalidateOptionsMenu();
        String current_date_time_gps="";
        // The toast shows the last configuration's name, or an empty name if there is none; a null
        // name is formatted as "null".
        ConnectionConfiguration config = ConfigurationManager.getInstance(this).getLastConfiguration();
        if(config != null){
            current_date_time_gps = config.name;
        }
        showToastLong(String.format(__("Connected to : %s"), current_date_time_gps));

            ReceiverModel _receiverModel= ReceiverModel.getInstance();

        if (_receiverModel.isOAFExpired()){
            checkOAF();
        }

        ReceiverInfo receiverInfo = _receiverModel.getReceiverInfo();
        // Receiver info is stored in the job database only when model and serial number are both
        // present.
        if(receiverInfo != null && receiverInfo.Model != null && receiverInfo.SN != null) {
            JobDB.getInstance().setReceiverInfo(receiverInfo, false);
        }

        boolean _isDeviceReady = _receiverModel.isWorking();

        if( _isDeviceReady ){
            // The instance is released first, so the licence value is read through a new
            // getInstance.
            SecurePreferences.freeInstance();
            String _licenseNewData = SecurePreferences.getInstance(this).getString("Licensed4.4");

            // Licensed only when the stored value equals "true"; a missing value gives false and
            // then the receiver's isOAFForJMT answer decides.
            _isLicensed = (_licenseNewData!=null) && _licenseNewData.equals("true");
            if( !_isLicensed ){
                _isLicensed = _isLicensed || _receiverModel.isOAFForJMT();
            }

            // An unlicensed receiver is disconnected at once; isJMTR chooses between a dialog that
            // offers the tools app and a plain error toast.
            if (_isDeviceReady && !_isLicensed) {
                disconnectFromReceiver();
                if(isJMTR()){
                    AlertDialog aboutDialog;
                    AlertDialog.Builder aboutDialogBuilder = new AlertDialog.Builder(this);
                    aboutDialogBuilder.setTitle(R.string.jmtr_oaf_title)
                            .setMessage(R.string.jmtr_oaf_message)
                            .setNegativeButton(R.string.string_load_jmt, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // Tries the store URI first; when no app handles it, the
                                        // ActivityNotFoundException leads to the same page through
                                        // an https URL.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.eldenia.javadtools")));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.eldenia.javadtools")));
                                    }
                                }
                            })
                            .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert);
                    aboutDialog = aboutDialogBuilder.create();
                    aboutDialog.show();
                }else {
                    showToastLong(R.string.jmt_license_error);
                }
            }
        }


    }

    /**
     * True only when this app's own package name equals the fixed name; any lookup failure is
     * logged and returns false.
     */
    public boolean isJMTR(){
        try {
            return ( getPackageManager().getPackageInfo(this.getPackageName(),0).packageName.equals("com.eldenia.javad"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A login error still counts as connected: a non-empty message is shown, then the normal
     * connection refresh runs.
     */
    public void connectedLoginError(MySocketClient socket, final String errorstr) {
        new Handler(this.getMainLooper()).post(new Runnable() {
            public void run() {
                if(_status_bar_updater != null) {
                    _status_bar_updater.setNeedReenableMessages(true);
                    _status_bar_updater.connectToActivity(RTKBaseSettingsActivity.this, null);
                }
                if (errorstr!=null && errorstr.length()>0) showToastLong(errorstr);
                updateConnectionInfo();
            }
        });
    }

    /**
     * Connection errors disconnect and send the user back to the connection screen in base mode.
     */
    public void connectedError(final IOException error) {
        new Handler(this.getMainLooper()).post(new Runnable() {
            public void run() {
                errorOnMainThread();
            }
        });
    }

    @Override
    public void disconnected() {
        new Handler(this.getMainLooper()).post(new Runnable() {
            public void run() {
                disconnectedMainThread();
            }
        });
    }

    /**
     * Called only on the main thread, through the post in connectedError.
     */
    public void errorOnMainThread() {

        disconnectFromReceiver();
        invalidateOptionsMenu();
        Intent intent = new Intent(RTKBaseSettingsActivity.this, MainCommunicationActivity.class);
        intent.putExtra("IsBaseConnection", true);
        intent.putExtra("BaseConnectionName", "");
        startActivity(intent);
    }

    /**
     * Asks the receiver to disconnect, then polls isWorking up to three times at 100 ms intervals,
     * so it can block the calling thread for about 300 ms.
     */
    public void disconnectFromReceiver() {
        ReceiverModel _receiverModel = ReceiverModel.getInstance();
        if (_receiverModel.isWorking()) {
            _receiverModel.disconnect(true);

            for (int i = 0; i < 3; ++i) {
                try {
                    TimeUnit.MILLISECONDS.sleep(100);
                } catch (InterruptedException t) {
                    t.printStackTrace();
                }
                if (!_receiverModel.isWorking()) {
                    break;
                }
            }
        }
        // Runs even when the receiver was not working, as does the status bar update below.
        _receiverModel.setReadyToExit(false);
        if(_status_bar_updater != null) {
            _status_bar_updater.setDisconnectedStatus();
        }
    }

    public void disconnectedMainThread() {
        if(_status_bar_updater != null) {
            _status_bar_updater.setDisconnectedStatus();
        }

    }

    // Opens the receiver file manager, optionally with a file to download
    public void switchToReceiverFileManager(String  file){
        // The status bar is detached before leaving; onResume attaches it again on return.
        if(_status_bar_updater != null) {
            _status_bar_updater.disconnectFromActivity();
            _status_bar_updater = null;
        }
       Intent intent = new Intent(RTKBaseSettingsActivity.this, FileManagerRTKBaseActivity.class);
       intent.putExtra("IsBase", true);
       if(file != null && file.length() > 0){
           intent.putExtra("fileToDownload", file);
       }

       // Request code 12 is matched in onActivityResult.
       startActivityForResult(intent, 12);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The static IP fragment gets every result first, since it may have started an activity of
        // its own.
        Fragment current_fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if(current_fragment != null && (current_fragment instanceof RCVBaseStaticIPPreferenceFragment)){
            current_fragment.onActivityResult(requestCode, resultCode, data);
        }
        // For codes 12 and 357 with RESULT_OK, a SwitchToProcess or SwitchDownloadRoverFiles
        // request is passed to this activity's caller with the BaseFile extra and the screen
        // finishes; an OK result without either flag does nothing, and every other result goes to
        // super.
        if((requestCode == 12 || requestCode == 357) && resultCode == RESULT_OK){
            if(data != null && data.hasExtra("SwitchToProcess") && data.getBooleanExtra("SwitchToProcess", false)){
               String baseFile=data.getStringExtra("BaseFile");
                Intent intent = new Intent();
                intent.putExtra("BaseFile", baseFile);
                intent.putExtra("SwitchToProcess", true);
                setResult(RESULT_OK, intent);
                finish();
            }else if(data != null && data.hasExtra("SwitchDownloadRoverFiles") && data.getBooleanExtra("SwitchDownloadRoverFiles", false)){
                String baseFile = data.getStringExtra("BaseFile");
                Intent intent = new Intent();
                intent.putExtra("BaseFile", baseFile);
                intent.putExtra("SwitchDownloadRoverFiles", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }


    }
    @Override
    public void oafChecked(int daysTillExperation) {
        checkOAF();
    }
    @Override
    public void loadOAFResult(boolean success, String msg) {
    }
    @Override
    public void checkOAFResult(boolean expired, String msg) {
    }
    @Override
    public void beforeCleanNVRAM() {
    }
    public void checkOAF() {
        // A new OAFUpdater is built per check, with this activity as context and delegate and the
        // main-thread handler for results.
        OAFUpdater oafUpdater = new OAFUpdater(this, this);
        oafUpdater.checkOAFExpiration(_oafHandler);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the connect item's label in step with the connection state each time the menu is
        // invalidated.
        if(ReceiverModel.getInstance().isWorking()){
            menu.findItem(R.id.buttonConnect).setTitle(__("Disconnect"));
        }else{
            menu.findItem(R.id.buttonConnect).setTitle(__("Connect"));
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
