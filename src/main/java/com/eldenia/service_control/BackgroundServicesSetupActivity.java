/*
 * Shows a tabbed screen for switching background services on and off: the JustinLink exchange
 * server, the OPUS mail reader, the NTRIP client and NetHub, an optional JCommunity service, and a
 * mock GPS location provider fed from the receiver. Each checkbox click starts or stops a shared
 * singleton service and usually saves that service's settings through BackgroundServicesIni.
 * onResume reads each service's live state back into the checkboxes. The selected tab is restored
 * from a small ini file in onCreate and written back in closeActivity. On the mock location tab,
 * the point picker result is converted to WGS84 text that the Replace button hands to
 * ReceiverModel.
 */
package com.eldenia.service_control;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jcommunity.JCommunityServer;
import com.eldenia.jcommunity.JCommunitySettings;
import com.eldenia.justinlink_exchange.JustinLinkServer;
import com.eldenia.opusprocess.OPUSMailReader;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPoint2ListAdapter;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.util.Locale;

/**
 * Settings activity whose checkboxes mirror, and drive, process-wide service singletons rather
 * than holding service state of its own.
 */
public class BackgroundServicesSetupActivity extends JavadActivity {

    /**
     * Builds the tabs in a fixed order: JustinLink and OPUS always, NTRIP/NetHub and JCommunity
     * only when enabled, and mock location last. It then attaches a click listener to every
     * control.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Delegates to the JavadActivity overload with this screen's layout; every findViewById
        // below relies on that layout being in place.
        onCreate(savedInstanceState, R.layout.activity_background_services_2);

        TabHost th = (TabHost)findViewById(android.R.id.tabhost) ;
        // A TabHost found with findViewById must have setup() called before tabs are added.
        th.setup();

        TabSpec ts = th.newTabSpec("tag2");
        ts.setContent(R.id.tab2);
        ts.setIndicator( getString( R.string.text_justinlink_server ) );
        th.addTab(ts);

        ts = th.newTabSpec("tag3");
        ts.setContent(R.id.tab3);
        ts.setIndicator( getString( R.string.text_opusmail_server ) );
        th.addTab(ts);

        // Starts at 2, for the two fixed tabs, and grows by one per optional tab shown, so it ends
        // as the mock location tab's index. With NTRIP shown and JCommunity hidden, it is 2 + 1 =
        // 3.
        MOCK_LOCATION_INDEX = 2;
        if (isViewNtrip()){
            ts = th.newTabSpec("tag4");
            ts.setContent(R.id.tab4);
            ts.setIndicator( getString( R.string.text_ntrip_nethub ) );
            th.addTab(ts);
            MOCK_LOCATION_INDEX++;
        } else {
            // The content view of a tab that is not added is hidden, so its controls are not drawn
            // inside the tab host.
            findViewById(R.id.tab4).setVisibility(View.INVISIBLE);
        }

        if (isJCommunityAvailable()){
            ts = th.newTabSpec("tag5");
            ts.setContent(R.id.tab5);
            ts.setIndicator( getString( R.string.text_jcommunity ) );
            th.addTab(ts);
            MOCK_LOCATION_INDEX++;
        } else {
            findViewById(R.id.tab5).setVisibility(View.INVISIBLE);
        }

        ts = th.newTabSpec("tag6");
        ts.setContent(R.id.tab6);
        ts.setIndicator( getString( R.string.text_mock_location_provider ) );
        th.addTab(ts);

        // Restores the tab saved by saveCurrentBackgroundServicesTab. A stale or corrupt value is
        // clamped to 0: a saved 4 with only four tabs (indexes 0..3) opens the first tab.
        int currentTab = getPreviousBackgroundServicesTab();
        if ( currentTab < 0 || currentTab >= th.getTabWidget().getTabCount() )
            currentTab = 0;
        th.setCurrentTab(currentTab);

        // Checking starts the JustinLink server and unchecking stops it. The settings are saved
        // after the state change.
        CheckBox cbJustinLinkServerOn = ((CheckBox)findViewById(R.id.chech_justinlink_server_on) );
        cbJustinLinkServerOn.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox)findViewById(R.id.chech_justinlink_server_on);
                    if ( cb.isChecked() )
                        JustinLinkServer.startJustinLinkServer();
                    else
                        JustinLinkServer.stopJustinLinkServer();
                    BackgroundServicesIni.saveSettingsJL();
                }
            });

        CheckBox cbJustinLinkServerLog = ((CheckBox)findViewById(R.id.chech_justinlink_server_log) );
        cbJustinLinkServerLog.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This handler changes no service state itself; it only triggers
                    // saveSettingsJL.
                    CheckBox cb = (CheckBox)findViewById(R.id.chech_justinlink_server_log);
                    boolean checked = cb.isChecked();
                    BackgroundServicesIni.saveSettingsJL();
                }
            });

        ((CheckBox)findViewById(R.id.chech_opusmail_server_on) ).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking makes the mail reader singleton start reading mails and unchecking
                    // cancels it. Its settings are saved afterwards.
                    OPUSMailReader omr = OPUSMailReader.getInstance();
                    CheckBox cb = (CheckBox)findViewById(R.id.chech_opusmail_server_on);
                    if ( cb.isChecked() )
                        omr.doReadMails();
                    else
                        omr.cancel();
                    BackgroundServicesIni.saveSettingsOpusMailReader();
                }
            });

        ((CheckBox)findViewById(R.id.chech_opusmail_server_log) ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Like the JustinLink log box, this click only triggers a save of the mail
                        // reader settings.
                        CheckBox cb = (CheckBox)findViewById(R.id.chech_opusmail_server_log);
                        boolean checked = cb.isChecked();
                        BackgroundServicesIni.saveSettingsOpusMailReader();
                    }
                });

        CheckBox cbNtripClientOn = ((CheckBox)findViewById(R.id.chech_ntrip_client_on) );
        // The NTRIP and NetHub checkboxes are null-checked because findViewById returns null when
        // the layout lacks the id.
        if (cbNtripClientOn != null)
            cbNtripClientOn.setOnClickListener(
                new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        SurveyModel sm = SurveyModel.getInstance();
                        CheckBox cb = (CheckBox)findViewById(R.id.chech_ntrip_client_on);
                        if ( cb.isChecked() )
                            sm.restartNtrip(new Handler());
                        else
                            sm.stopNtrip();
                        // Both NTRIP and NetHub toggles save through saveSettingsNtripNetHub.
                        // closeActivity does not call that save, so these per-click saves are what
                        // record NTRIP/NetHub changes.
                        BackgroundServicesIni.saveSettingsNtripNetHub();
                    }
                });;

        CheckBox cbNethubServerOn = ((CheckBox)findViewById(R.id.chech_nethub_server_on));
        if (cbNethubServerOn != null)
            cbNethubServerOn.setOnClickListener(
                     new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             SurveyModel sm = SurveyModel.getInstance();
                             CheckBox cb = (CheckBox)findViewById(R.id.chech_nethub_server_on);
                             // NetHub is restarted, not just started, when checked.
                             if ( cb.isChecked() )
                                 sm.restartNetHub();
                             else
                                 sm.stopNetHub();
                             BackgroundServicesIni.saveSettingsNtripNetHub();
                         }
                     });

        CheckBox cbNtripnethubServerLog = ((CheckBox)findViewById(R.id.chech_ntripnethub_server_log) );
        if ( cbNtripnethubServerLog != null )
            cbNtripnethubServerLog.setOnClickListener(
                     new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             SurveyModel sm = SurveyModel.getInstance();
                             CheckBox cb = (CheckBox)findViewById(R.id.chech_ntripnethub_server_log);
                             // Receiver logging for NTRIP/NetHub is switched directly on
                             // SurveyModel, unlike the other log boxes, which only save settings.
                             if ( cb.isChecked() )
                                 sm.startNtripNethubRCVLoggin();
                             else
                                 sm.stopNtripNethubRCVLoggin();
                             BackgroundServicesIni.saveSettingsNtripNetHub();
                         }
                     });;

        // JCommunity listeners are wired only when isJCommunityAvailable is true. With the current
        // false return, this block and its tab are skipped.
        if (isJCommunityAvailable()){
            CheckBox cbJCommunityOn = ((CheckBox)findViewById(R.id.chech_j_community_on) );
            if (cbJCommunityOn != null)
                cbJCommunityOn.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JCommunityServer jc = JCommunityServer.getInstance();
                                CheckBox cb = (CheckBox)findViewById(R.id.chech_j_community_on);
                                if ( cb.isChecked() ){
                                    JCommunitySettings jcs = JCommunitySettings.getInstance();
                                    // Turns the service on while passing back its current update
                                    // interval, so the interval stays unchanged before positions
                                    // start being sent.
                                    jcs.setOn(true, jcs.getUpdateInterval());
                                    jc.doSendPosition();
                                }else
                                    jc.cancel();
                                BackgroundServicesIni.saveSettingsJCommunity();
                            }
                        });;

            CheckBox cbJCommunityLog = ((CheckBox)findViewById(R.id.chech_j_community_log) );
            if (cbJCommunityLog != null)
                cbJCommunityLog.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckBox cb = (CheckBox)findViewById(R.id.chech_j_community_log);
                                boolean checked = cb.isChecked();
                                BackgroundServicesIni.saveSettingsJCommunity();
                            }
                        });;
        }

        CheckBox cbMockLocationOn = ((CheckBox)findViewById(R.id.chech_mock_location_provider_on) );
        cbMockLocationOn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs on every click, whether checking or unchecking. If the
                        // write-settings permission is missing, it opens the system screen while
                        // the rest of this handler still runs.
                        checkSystemWritePermission();
                        ReceiverModel rm = ReceiverModel.getInstance();
                        CheckBox cb = (CheckBox)findViewById(R.id.chech_mock_location_provider_on);
                        if ( cb.isChecked() ) {
                            // createLocationManager returns null when the test GPS provider cannot
                            // be installed. The checkbox is then unchecked again so it matches the
                            // real state.
                            LocationManager lm = createLocationManager();
                            if ( lm != null ){
                                // ReceiverModel holding a non-null LocationManager is what
                                // onResume treats as "mock provider on", so setting and clearing
                                // it here keeps the checkbox consistent.
                                rm.setLocationManager(lm);
                                rm.enableMessagesForStatusBarWithPreviousMessages();
                                // Asks the user to exempt the app from battery optimization, so
                                // mock positions can keep flowing while the app is in the
                                // background.
                                enableRunInBackground(BackgroundServicesSetupActivity.this);
                            }else{
                                cb.setChecked(false);
                            }
                        } else {
                            // Turning off stops status bar messages, clears the manager (so
                            // onResume shows unchecked) and removes the test GPS provider, in that
                            // order.
                            rm.disableMessagesForStatusBar();
                            rm.setLocationManager(null);
                            removeLocationProvider();
                        }
                    }
                });;

        CheckBox cbMockLocationLog = ((CheckBox)findViewById(R.id.chech_mock_location_provider_log) );
        cbMockLocationLog.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });;

        ((CheckBox)findViewById(R.id.chech_mock_location_provider_receiver) ).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mode strings must match onResume, which ticks this box only when
                    // getPosChangeMode equals "fixpos".
                    ReceiverModel rm = ReceiverModel.getInstance();
                    CheckBox cb = (CheckBox)findViewById(R.id.chech_mock_location_provider_receiver);
                    if ( cb.isChecked() )
                        rm.setPosChangeMode("fixpos");
                    else
                        rm.setPosChangeMode("off");
                }
            });

        ((Button)findViewById(R.id.buttonReplace)).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText et_mock_location_provider_receiver
                        = (EditText)findViewById(R.id.edit_mock_location_provider_receiver);
                    ReceiverModel rm = ReceiverModel.getInstance();
                    // The edit text normally holds the WGS84 string built in onActivityResult. The
                    // boolean returned by setPosChangePos picks the success or error toast.
                    boolean result = rm.setPosChangePos( et_mock_location_provider_receiver.getText().toString() );
                    String message = __(result ? "Position Replaced OK" : "Error in Position Replaced");
                    showToastLong(message);
                }
            });

        ((Button)findViewById(R.id.buttonSelectPoint)).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the last picked point's name, or an empty string if none, so the
                    // picker can preselect it.
                    String sp1Name = "";
                    if ( _sp1 != null && _sp1.name != null )
                        sp1Name = _sp1.name;
                    SelectPoint2ListAdapter.setSelectedPointName( sp1Name );
                    Intent intnt = new Intent(BackgroundServicesSetupActivity.this, SelectPoint2Activity.class);
                    intnt.putExtra("Title",__("Select Point"));
                    intnt.putExtra("SelectMode","COGO");
                    // Gives the picker the current working coordinate system id and the WGS84 id
                    // as its two coordinate systems.
                    intnt.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
                    intnt.putExtra("SelectedCS2", CSGUID.WGS84GUID() );
                    if ( _sp1 != null && _sp1.name != null )
                        intnt.putExtra("SelectedPointName", _sp1.name);
                    // Request code 251 is matched in onActivityResult to read the picked point.
                    startActivityForResult(intnt, 251);
                }
            });

    }

    /**
     * Refreshes every checkbox and status text from the live services, so the screen reflects
     * changes made elsewhere. It also runs on return from the permission dialog and the system
     * settings screens.
     */
    @Override
    public void onResume() {
        super.onResume();

        boolean jlsrun = JustinLinkServer.isJustinLinkServerRun();
        boolean jlLoggingOn = JustinLinkServer.isLoggingOn();

        ((CheckBox)findViewById(R.id.chech_justinlink_server_on)).setChecked( jlsrun );
        ((CheckBox)findViewById(R.id.chech_justinlink_server_log)).setChecked( jlLoggingOn );
        // The device IP is shown only in the "server works" message.
        String ip = EthernetEnumerator.getIpAddress();
        ((TextView)findViewById(R.id.text_justinlink_server)).setText( jlsrun
                ? String.format( __("JustinLink Exchange Server works on %s"), ip )
                : __("JustinLink Exchange Server is stopped") );

        {
            OPUSMailReader omr = OPUSMailReader.getInstance();
            boolean mailReaderRun = omr.isRun();
            boolean mailReaderLoggingOn = omr.isLoggingOn();

            ((CheckBox)findViewById(R.id.chech_opusmail_server_on)).setChecked( mailReaderRun );
            ((CheckBox)findViewById(R.id.chech_opusmail_server_log)).setChecked( mailReaderLoggingOn );
        }

        {
            SurveyModel sm = SurveyModel.getInstance();
            // Any NTRIP status other than disconnected counts as on, so a connection still in
            // progress shows the box checked.
            boolean ntripketStatusConnected = sm.getNtripStatus() != NtripClient.ENtripStatus.ENS_DISCONNECTED;
            boolean ntripNetHubRCVLogginOn = sm.isNtripNethubRCVLogginOn();
            boolean nethubServerConnected = sm.getNetHubStatus() != NetHubClient.ENtripStatus.ENS_DISCONNECTED;
            sm.getRCVServerStatus();

            CheckBox cbNtripClientOn = ((CheckBox)findViewById(R.id.chech_ntrip_client_on) );
            if (cbNtripClientOn != null)
                cbNtripClientOn.setChecked(ntripketStatusConnected);

            CheckBox cbNethubServerOn = (CheckBox)findViewById(R.id.chech_nethub_server_on);
            if (cbNethubServerOn != null)
                cbNethubServerOn.setChecked(nethubServerConnected);

            CheckBox cbNtripnethubServerLog = ((CheckBox)findViewById(R.id.chech_ntripnethub_server_log) );
            if (cbNtripnethubServerLog != null)
                cbNtripnethubServerLog.setChecked(ntripNetHubRCVLogginOn);
        }

        if (isJCommunityAvailable()){
            JCommunityServer jc = JCommunityServer.getInstance();
            boolean jcServiceRun = jc.isRun();
            boolean jcLoggingOn = jc.isLoggingOn();

            CheckBox cbJCommunityOn = ((CheckBox)findViewById(R.id.chech_j_community_on) );
            if (cbJCommunityOn != null)
                cbJCommunityOn.setChecked(jcServiceRun);

            CheckBox cbJCommunityLog = ((CheckBox)findViewById(R.id.chech_j_community_log) );
            if (cbJCommunityLog != null)
                cbJCommunityLog.setChecked(jcLoggingOn);
        }

        ((TextView)findViewById(R.id.text_mock_location_provider)).setText(
                __( "To activate Mock Location Provider go to Settings, activate Developer mode, go to Developer settings and set on Mock Location check" ) );
        CheckBox cbMockLocationOn = ((CheckBox)findViewById(R.id.chech_mock_location_provider_on) );
        ReceiverModel rm = ReceiverModel.getInstance();
        LocationManager lm = rm.getLocationManager();
        // The mock provider box is derived only from whether ReceiverModel holds a
        // LocationManager.
        cbMockLocationOn.setChecked( lm != null );

        CheckBox cbMockReceiver = ((CheckBox)findViewById(R.id.chech_mock_location_provider_receiver) );
        cbMockReceiver.setChecked( rm.getPosChangeMode().equals("fixpos") );

        TabHost th = (TabHost)findViewById(android.R.id.tabhost);
        // Permissions are requested only when the mock location tab is the current tab, and at
        // most once per activity instance. The permission dialog itself triggers another onResume,
        // which _isPermissionAsked stops from asking again.
        if ( th.getCurrentTab() == MOCK_LOCATION_INDEX && !_isPermissionAsked )
            checkMockLocationPermissions();

        hideSoftKeyboard();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return onCreateOptionsMenu( menu , R.menu.background_services );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the threads screen; no result handling exists for request code 1.
        if ( id == R.id.action_threads ) {
            Intent intnt = new Intent(BackgroundServicesSetupActivity.this, ThreadsActivity.class);
            startActivityForResult(intnt, 1);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint({"NewApi", "WrongConstant"})
    public LocationManager createLocationManager() {
        LocationManager loctionManager = null;
        try {
            loctionManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        } catch (SecurityException e) {
            Toast.makeText(BackgroundServicesSetupActivity.this, __("Enable MOCK_LOCATION permission for the applicatioin!"), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // Any existing GPS test provider is removed first because adding one with an existing
            // name throws. The failure when none exists is ignored.
            loctionManager.removeTestProvider(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        try {
            loctionManager.addTestProvider( LocationManager.GPS_PROVIDER,
                    false, false,
                    false, false,
                    true, true, true,
                    Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
        } catch (SecurityException e) {
            Toast.makeText(BackgroundServicesSetupActivity.this, __("Enable MOCK_LOCATION permission for the applicatioin!"), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        return loctionManager;
    }


    /**
     * Removes the GPS test provider and always returns true; a failure only shows a toast.
     */
    public boolean removeLocationProvider() {
        try {
            LocationManager loctionManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            loctionManager.removeTestProvider(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Toast.makeText(BackgroundServicesSetupActivity.this, __("Enable MOCK_LOCATION permission for the applicatioin!"), Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * Saves the current tab plus the JustinLink, OPUS and JCommunity settings; NTRIP/NetHub
     * settings are saved only by their click handlers.
     */
    @Override
    public void closeActivity() {
        saveCurrentBackgroundServicesTab();
        BackgroundServicesIni.saveSettingsJL();
        BackgroundServicesIni.saveSettingsOpusMailReader();
        BackgroundServicesIni.saveSettingsJCommunity();
    }

    /**
     * Single location of the tab-state file, shared by the read and write methods below.
     */
    public File getIniFile() {
        return new File( FileFunctions.getSettingsFolder(), "BackgroundServicesTab.ini");
    }

    public int getPreviousBackgroundServicesTab() {
        IniFile ini = new IniFile();
        ini.readIniFile( getIniFile() );
        // Reads key Tab in section Services, defaulting to 0 when the file or key is absent.
        return ini.extractIniValueInt( "Services", "Tab", 0);
    }

    public void saveCurrentBackgroundServicesTab() {
        TabHost th = (TabHost)findViewById(android.R.id.tabhost);
        int tab = th.getCurrentTab();
        // Overwrites the whole file in the format read back above, for example
        // "[Services]\nTab=3".
        TextFile.saveTextFile( getIniFile(), "[Services]\nTab=" + tab + "\n\n");
    }

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public final int MY_PERMISSIONS_MOCK_LOCATION = 0x165;

    /**
     * True from API 23 onward, where runtime permissions exist; the checks below are skipped on
     * older versions.
     */
    public boolean canMakeSmores(){ return( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1); }

    @TargetApi(23)
    public void checkMockLocationPermissions(){
        if (!canMakeSmores()) return;
        if (!hasPermission(Manifest.permission.ACCESS_MOCK_LOCATION ) ||
            !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION ) ||
            !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION ) )
        {
            requestPermissions(new String[]{
                Manifest.permission.ACCESS_MOCK_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_MOCK_LOCATION);
            _isPermissionAsked = true;
        }
    }

    @TargetApi(23)
    public boolean hasPermission(String perm) { return (!canMakeSmores() || (checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED)); }

    public boolean _isPermissionAsked = false;

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_MOCK_LOCATION: {
                if ( grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(BackgroundServicesSetupActivity.this, __("Permission denied to access to mock location!"), Toast.LENGTH_LONG).show();
                if ( grantResults.length <= 1 || grantResults[1] != PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(BackgroundServicesSetupActivity.this, __("Permission denied to access to coarse location!"), Toast.LENGTH_LONG).show();
                if ( grantResults.length <= 2 || grantResults[2] != PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(BackgroundServicesSetupActivity.this, __("Permission denied to access to fine location!"), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    /**
     * This initial value is overwritten in onCreate before any tab is compared with it.
     */
    public int MOCK_LOCATION_INDEX = 4;

    @TargetApi(23)
    public boolean enableRunInBackground(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + packageName));
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Constant switch: the NTRIP/NetHub tab is always added.
     */
    public boolean isViewNtrip()
    {
        return true;
    }
    /**
     * Constant switch: JCommunity tab, listeners and status refresh are always skipped.
     */
    public boolean isJCommunityAvailable()
    {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 251 && resultCode == Activity.RESULT_OK) {
            SelectedPoint sp = SelectPoint2Activity.getSelectedPoint();
            if (sp == null || sp.cooordinate == null)
                return;
            // Remembered before conversion, so the next picker opening preselects this point even
            // if conversion fails.
            _sp1 = sp;

            // convert to wgs84
            ConvertAndFormat caf = ConvertAndFormat.getInstance();
            // toWGS84 converts its argument in place, so a clone keeps the selected point's own
            // coordinate unchanged.
            Coordinate c = sp.cooordinate.clone();
            if (!caf.toWGS84(c)){
                showToastLong(__("Can't convert selected point coordinate into WGS84!"));
                return;
            }

            double lat = c.lat();
            double lon = c.lon();
            double alt = c.alt();

            // The hemisphere letter carries the sign, and the values continue as absolute values.
            String n_s = "N";
            if (lat < 0.) {
                n_s = "S";
                lat = -lat;
            }
            String e_w = "E";
            if (lon < 0.) {
                e_w = "W";
                lon = -lon;
            }

            // Splits degrees into whole degrees, whole minutes and a remainder for seconds. For
            // example, 48.8584 gives 48, then 0.8584 * 60 = 51.504 gives 51, and 0.8584 - 0.85 =
            // 0.0084 leaves 0.0084 * 3600 = 30.24 seconds.
            int lat_d = (int)lat;
            lat -= lat_d * 1. ;
            int lat_m = (int)(lat * 60);
            lat -= lat_m / 60.;

            int lon_d = (int)lon;
            lon -= lon_d * 1. ;
            int lon_m = (int)(lon * 60);
            lon -= lon_m / 60.;

            // Locale.US forces a decimal point. For example, lat 48.8584, lon 2.2945 and alt 35
            // give about "{W84,N48d51m30.24000s,E02d17m40.20000s,35.0000}".
            String text = String.format(Locale.US, "{W84,%1$s%2$02dd%3$02dm%4$02.5fs,%5$s%6$02dd%7$02dm%8$02.5fs,%9$.4f}",
                n_s, lat_d, lat_m, lat * 3600.,
                e_w, lon_d, lon_m, lon * 3600.,
                alt);

            EditText et_mock_location_provider_receiver
                    = (EditText)findViewById(R.id.edit_mock_location_provider_receiver);
            // The filled text is what the Replace button later passes to setPosChangePos.
            et_mock_location_provider_receiver.setText(text);
        }
    }

    /**
     * Last point picked with a coordinate, or null if none has been picked yet.
     */
    public SelectedPoint _sp1 = null;
    /**
     * Returns true only on API 23+ with write-settings permission granted. Without it, the system
     * permission screen opens; below API 23 it returns false without asking.
     */
    public final boolean checkSystemWritePermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean retVal = Settings.System.canWrite(this);
            if(retVal){
                return true;
            }else{
                openAndroidPermissionsMenu();
            }
        }
        return false;
    }

    /**
     * Opens the system "modify system settings" screen for this package; nothing happens below API
     * 23.
     */
    public final void openAndroidPermissionsMenu() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

}
