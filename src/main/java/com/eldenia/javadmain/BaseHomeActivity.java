/*
 * Serves as the shared base for the app's home screens: it runs one-time startup work, keeps the
 * receiver connection in step with the screen, and opens the app's other screens. The first
 * onCreate of the process sets up theme, language, licensing, analytics, the watch link, geodata
 * checks and background services. Each onResume reconnects to the receiver or reapplies the
 * connected state, then refreshes job, catalog and menu state. Receiver callbacks (connectedOK,
 * disconnected, the error callbacks) start a background thread, which posts its UI half through
 * _updateHandlerVersion. The run* methods launch other screens, often after setting SurveySettings
 * fields or static listeners those screens read, and onActivityResult routes their results by
 * request code. Static fields such as _isLaunched, _isLicensed and the receiver-type flags are
 * shared by every instance of this class and its subclasses.
 */
package com.eldenia.javadmain;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.eldenia.catalog.CatalogPointsActivity2;
import com.eldenia.catalog.Catalogs;
import com.eldenia.cogo.CoGoHomeActivity2;
import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.ConnectionConfiguration;
import com.eldenia.communication.CorrectionSourceData;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.EthernetOrBluetoothConnectedDevice;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.gui.ConnectionBluetoothActivity;
import com.eldenia.communication.gui.MainCommunicationActivity;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.csgui.CoordinateSystemsActivity;
import com.eldenia.csgui.CoordinateSystemsFromJobActivity;
import com.eldenia.csgui.GeoidsActivity;
import com.eldenia.csgui.IdenticalPointsActivity;
import com.eldenia.csgui.IdenticalPointsFromJobActivity;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.csrepository.GeoDataUpdater;
import com.eldenia.csrepository.UserManualUpdater;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.exchange.gui.ExchangePage1Activity;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.importexport.gui.ExportDelegate;
import com.eldenia.intro2.IntroActivity;
import com.eldenia.javadmain.license.JavadLicenseCheckerCallback;
import com.eldenia.javadmain.preferences.SettingsActivity;
import com.eldenia.javadmain.preferences.SettingsFragment;
import com.eldenia.jcommunity.JCommunityDevicesActivity;
import com.eldenia.jcommunity.JCommunityServer;
import com.eldenia.jmate.gui.JMateMainActivity;
import com.eldenia.jmate.gui.JMateSurveyActivity;
import com.eldenia.justinlink_exchange.JustinLinkServer;
import com.eldenia.justinlink_exchange.gui.DeviceListActivity;
import com.eldenia.opusprocess.FileListActivity;
import com.eldenia.opusprocess.OPUSMailReader;
import com.eldenia.pairmodem.FindRangefinderActivity;
import com.eldenia.quattro.QuattroActivity;
import com.eldenia.receiverfilemanager.FileManagerActivity;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.service_control.BackgroundServicesIni;
import com.eldenia.service_control.BackgroundServicesSetupActivity;
import com.eldenia.smarttip.FindJTipActivity;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.exportreport.ExportAndReport;
import com.eldenia.storage.gui.CodesActivity;
import com.eldenia.storage.gui.DesignPointActivity;
import com.eldenia.storage.gui.DesignPointsActivity;
import com.eldenia.storage.gui.JobActivity;
import com.eldenia.storage.gui.JobsActivity;
import com.eldenia.storage.gui.RTKBasesActivity;
import com.eldenia.storage.gui.SurveyPointsActivity;
import com.eldenia.storage.gui.TSPointsActivity;
import com.eldenia.survey.CalibrationActivity;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.CorrectionsActivity;
import com.eldenia.survey.DebugInterface;
import com.eldenia.survey.NMEAActivity;
import com.eldenia.survey.PowerActivity;
import com.eldenia.survey.RTKRoverSetup;
import com.eldenia.survey.RTKSetupActivity;
import com.eldenia.survey.ReadCSFromReceiverInterface;
import com.eldenia.survey.SatellitesActivity;
import com.eldenia.survey.SoundSettingsActivity;
import com.eldenia.survey.SpectrumActivity;
import com.eldenia.survey.SpoofingActivity;
import com.eldenia.survey.StartSurveyActivity;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.old.JavadMapActivity;
import com.eldenia.survey.preferences.RTKBaseSettingsActivity;
import com.eldenia.survey.preferences.ReceiverInfoActivity;
import com.eldenia.terminallib.TerminalActivity;
import com.eldenia.ts_bluetooth_exchange_lib.TSBluetoothExchangeActivity;
import com.eldenia.update.oaf.OAFUpdateActivity;
import com.eldenia.update.oaf.OAFUpdater;
import com.eldenia.update.oaf.OAFUpdaterDelegate;
import com.eldenia.update.reset.ResetActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.preferences.SecurePreferences;
import com.eldenia.utils.ringtone.JavadRingtoneManager;
import com.eldenia.utils.selectpoint.ISurveyPoint;
import com.eldenia.utils.storage.IJustinLinkExchange;
import com.eldenia.utils.storage.IsSurveyRunListener;
import com.eldenia.wizard.WizardActivity;
import com.eldenia.wizard.WizardData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Implements several callback interfaces so the activity itself can be handed to the receiver
 * model, the OAF updater, the receiver info screen, the point selector and the job screens as
 * their listener.
 */
public class BaseHomeActivity extends JavadActivity implements DeviceConnectionListener,
        OAFUpdaterDelegate, ReadCSFromReceiverInterface, IsSurveyRunListener, DebugInterface, ISurveyPoint
{
    /**
     * Job name last seen by onResume; it is compared with JobDB's current name to detect a job
     * switch, and null forces a refresh on the first resume.
     */
    public static String _jobname;
    /**
     * Receiver-type flags shared by all instances: postConnectionOnBackgroundThread sets them from
     * the receiver model, and the disconnect and error paths clear them.
     */
    public static boolean _isQuattro = false;
    public static boolean _isDuo = false;
    public static boolean _isTriumph3 = false;
    public static boolean _isOmega = false;
    public FirebaseAnalytics _FirebaseAnalytics;

    public static boolean _hasJTip = true;

    /**
     * Mirrors ReceiverModel.isWorking() as of the last connect, disconnect or
     * updateInfoAndDoConnect call; checkOAFAndLicenseOnMainThread reads it to decide whether to
     * show licence dialogs.
     */
    public boolean _isConnected;
    /**
     * Holds the value _isConnected had before updateInfoAndDoConnect last refreshed it.
     */
    public boolean _isPrevConnected;
    public boolean _isGNSS = true;
    /**
     * Process-wide gate: false until the first onResume sets it, so the startup block in onCreate
     * and the initial connectTo in onResume run only once per process.
     */
    public static boolean _isLaunched = false;
    /**
     * App licence state: onCreate sets it from stored preferences, and
     * checkOAFAndLicenceInBackground replaces it after each connection using the receiver's own
     * OAF option as well.
     */
    public static boolean _isLicensed = false;
    public static boolean _isLicensedOption = false;
    public String _connectionString;
    public String _workAs;
    /**
     * Created lazily in onResume on the main thread; background connect and disconnect threads
     * post their UI work to it, and while it is null that UI work is skipped.
     */
    public Handler _updateHandlerVersion = null;
    public Menu _languageMenu;
    /**
     * Set when the connect menu opens the communication screen.
     */
    public boolean _updateConnectionOnResume = false;
    /**
     * Id of the first reachable watch node found by checkWatch; every watch reply goes to this
     * node, so it stays null when no watch was found.
     */
    public String _watchNodeId;

    public StatusBarUpdater _status_bar_updater;
    /**
     * Four-entry text built by getVersionText: app version, receiver model and serial, job name,
     * and an empty string.
     */
    public String[] _versionText;
    public LicenseChecker _licenceChecker;
    public JavadLicenseCheckerCallback _licenceCheckCallback;
    public Handler _licenseHandler;
    public ExportAndReport _export;
    /**
     * Lets a subclass turn off the connection handling in onResume; job, catalog and
     * correction-source checks still run when it is false.
     */
    public boolean _isNeedConnectionAtResume = true;

    /**
     * Watch message listener; it is registered at most once by connectWatchMessageReceiver and
     * removed in closeActivity.
     */
    public MessageClient.OnMessageReceivedListener _watchListener = null;

    /**
     * Permission request codes; onRequestPermissionsResult uses them to tell the storage request
     * from the coarse-location request.
     */
    public final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 0x65;
    public final int MY_PERMISSIONS_BLUETOOTH = 0x66;
    public final int CONNECTION_CODE = 0x01;
    /**
     * Capability name that checkWatch looks up among reachable wearable nodes.
     */
    public final String CAPABILITY_WATCH_APP = "JMT_Watch";
    /**
     * Catalog name last seen by onResume; it is only compared when catalog points are shown on the
     * map.
     */
    public static String _catalogname;

    /**
     * Correction source name recorded when onPrepareOptionsMenu last built the connected menu;
     * onResume rebuilds the menu when the selected source no longer matches it.
     */
    public String _correctionSourceName;

    /**
     * Runs on every creation, with the startup block below guarded by _isLaunched. The theme must
     * be applied before super.onCreate so that the layouts inflated there use it.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onCreate(Bundle savedInstanceState, int id)
    {
        // ThemeUtils is initialized only once per process; later activities reuse the stored theme
        // choice.
        if (!_isLaunched)
            ThemeUtils.init();

        if (!ThemeUtils.isBlackTheme())
            setTheme(R.style.AppTheme);
        else
            setTheme(R.style.AppTheme_Dark2);
        super.onCreate(savedInstanceState, id);

        // When the app is exiting, a newly created home screen closes at once and skips all
        // initialization.
        if (MainActivity._isExit)
        {
            finish();
            return;
        }

        _workAs = "";
        Intent intent = getIntent();
        // The WorkAs extra picks the screen's role (onResume turns it into the title); removing it
        // from the intent means later reads of getIntent no longer see it.
        if (intent.hasExtra("WorkAs"))
        {
            _workAs = intent.getStringExtra("WorkAs");
            intent.removeExtra("WorkAs");
        }

        // Runs on every creation, before the first-launch block, so test files are in place before
        // the job database is opened again.
        copyFilesForTestAtStart();

        if (!_isLaunched)
        {
            startLogCat();

            checkStorageMount();

            setupLanguageIfAny();

            // The two package variants store licence state under the same key with different
            // values: isJMTR accepts only "options", the other variant only "true". Without a
            // stored "true", the other variant starts an asynchronous Play licence check whose
            // result goes to JavadLicenseCheckerCallback.
            if (isJMTR())
            {
                String licStr = SecurePreferences.getInstance(this).getString("Licensed4.4");
                _isLicensedOption = licStr != null && licStr.equals("options");
                if (_isLicensedOption)
                    _isLicensed = true;
            }
            else
            {
                String licStr = SecurePreferences.getInstance(this).getString("Licensed4.4");
                boolean isLicensed = licStr != null && licStr.equals("true");
                if (!isLicensed)
                    checkLicense();
                else
                    _isLicensed = isLicensed;
            }

            // Logs a single select-content event with a fixed item id and name when the build
            // branch includes Firebase.
            if(JMTBranches.hasFirebase()) {
                _FirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "login");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
                _FirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }

            // Looks up a reachable watch asynchronously; if one answers, the message listener is
            // registered from the completion callback.
            checkWatch();

            // The updater's handler is created here, on the UI thread, before the availability
            // check; the same updater is then given to CSFavorites for geodata downloads.
            GeoDataUpdater geoDataUpdater = new GeoDataUpdater();
            geoDataUpdater.createHandler();
            geoDataUpdater.checkCoordinateSystemsDBUpdateAvailable(BaseHomeActivity.this);

            CSFavorites.setDownloadGeoDataBinary(geoDataUpdater);

            JavadRingtoneManager.copySounds(this);
            FileFunctions.getFontsFolder();

            if (BackgroundServicesIni.isOpusMailReaderToRun())
                OPUSMailReader.getInstance().doReadMails();

            if (BackgroundServicesIni.isJCommunityToRun())
            {
                JCommunityServer.getInstance().doSendPosition();
            }

            // The job info listener is installed whether or not the server runs, so a server
            // started later from background-service settings can still answer.
            JustinLinkServer.setJobInfoListener(new JobInfoListenerImpl());
            if (BackgroundServicesIni.isJustinLinkServerToRun())
                JustinLinkServer.startJustinLinkServer();

            // Standard survey settings are copied if needed before the debug flags are normalized,
            // so the normalization works on the copied file.
            SurveySettings.checkAndCopyStandartSurveySettings(this);
            SurveySettings.getInstance().fixDebugSurveyIntBoolean(this);

            // The intro is offered only by the map home screen, and the saved flag is cleared
            // right after, so it shows once until the UI.ini value is reset.
            if(this instanceof HomeMapActivity)
            {
                if (isShowIntroAtStartup()) {
                    showIntro();
                    setShowIntroAtStartup(false);
                }
            }
        }
    }

    /**
     * On each resume: sets the title, handles the receiver connection, refreshes state after a job
     * or catalog change, and rebuilds the menu if the selected correction source changed. Returns
     * early while the app is exiting.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (MainActivity._isExit)
            return;

        // Title choice: WorkAs SURVEY or STAKEOUT gives "RTK", POINTS gives the translated
        // "Points", any other non-empty WorkAs leaves the current title, and an empty WorkAs gives
        // a default title that depends on isJMTR().
        String title = "JMT";
        if (_workAs != null && _workAs.length() > 0)
        {
            if (_workAs.equals("SURVEY") || _workAs.equals("STAKEOUT"))
                setTitle("RTK");
            else if (_workAs.equals("POINTS"))
                setTitle(__("Points"));
        }
        else
        {
            if (isJMTR())
                title = "JMT-R";
            setTitle(title);
        }

        if (_isNeedConnectionAtResume)
        {
            // The first resume of the process marks the app launched, asks for coarse location
            // when the last saved connection was Bluetooth, and starts connecting to the last
            // configuration.
            if (!_isLaunched)
            {
                _isLaunched = true;
                ConnectionConfiguration conf = ConfigurationManager.getInstance(this).getLastSavedConfiguration(false);
                if (conf != null && conf.connectionType == ConnectionConfiguration.ConnectionType.BLUETOOTH)
                    checkMainPermission();

                MainCommunicationActivity.connectTo(this, this, null, "");
            }
            else if (MainCommunicationActivity.checkIsPreviousConnectionTypeChanged())
            {
                if(_status_bar_updater != null)
                    _status_bar_updater.setNeedReenableMessages(true);
                Intent intent = new Intent(this, MainCommunicationActivity.class);
                startActivity(intent);
                return;
            }

            // The handler is created here, on the main thread, so that background connect and
            // disconnect threads can post UI work back to this thread.
            if (_updateHandlerVersion == null)
                _updateHandlerVersion = new Handler();
            // check if there is connection to receiver
            if(MainCommunicationActivity.checkIsAfterConnectionOnce())
                handleConnectedOK();
            else
                updateInfoAndDoConnect();
        }

        // A job change is detected by name, and a null _jobname counts as a change. Catalog
        // changes count only while catalog points are shown on the map; otherwise _catalogname
        // just follows the current catalog. Example: with catalogs hidden, switching from catalog
        // A to B sets _catalogname to B and triggers no refresh.
        boolean job_changed = (_jobname == null || !_jobname.equals(JobDB.getInstance().getJobName()));
        boolean catalog_changed = false;
        if(isCatalogsOnMap()) {
            if (_catalogname == null || !_catalogname.equals(Catalogs.loadCurrentCatalogName()))
                catalog_changed = true;
        } else
            _catalogname=Catalogs.loadCurrentCatalogName();
        if (job_changed || catalog_changed)
        {
            JobDB.isInstanceNull();
            // Both names are stored before updateAfterJobOrCatalogChange runs, so the next resume
            // will not see the same change again.
            _jobname = JobDB.getInstance().getJobName();
            _catalogname = Catalogs.loadCurrentCatalogName();
            updateAfterJobOrCatalogChange();
            updateVersionText();
        }

        // The menu is rebuilt only when both names are known and differ; _correctionSourceName
        // stays null until onPrepareOptionsMenu has built the connected menu, so no rebuild
        // happens before that.
        String currentCorrectionSourceName = "";
            ServerSettings sss = CorrectionSources.getInstance(true).getSelectedCorrectionSource();
            if(sss != null)
                currentCorrectionSourceName = sss._name;

        if(currentCorrectionSourceName != null && _correctionSourceName != null) {
            if(!currentCorrectionSourceName.equals(_correctionSourceName)) {
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Returns false when the map settings or their layers are not available yet, so a missing map
     * setup is treated as catalog points hidden.
     */
    public boolean isCatalogsOnMap(){
        MapSettings mapSettings = MapSettings.getInstance();
        return mapSettings != null && mapSettings.getMapLayers() != null ? mapSettings.getMapLayers().showCatalogPoints : false;
    }

    /**
     * Refreshes the connection flags from the receiver model. A disconnected receiver makes
     * makeConnection try the configured rover connection; otherwise this activity registers as the
     * connection listener so later connect and disconnect callbacks reach it (onPause removes it).
     */
    public void updateInfoAndDoConnect()
    {
        EthernetOrBluetoothConnectedDevice receiverModel = ReceiverModel.getInstance();
        _isPrevConnected = _isConnected;
        _isConnected = receiverModel.isWorking();
        _isGNSS = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER;
        if (receiverModel.isDisconnected())
        {
            _connectionString = makeConnection();
        }
        else
            receiverModel.setDeviceConnectionListener(this);
    }

    /**
     * Shows a long toast in the screen center. The yellow text is applied only when the toast
     * exposes its default view; recent Android versions return null from getView for text toasts,
     * and then the toast keeps the default colors.
     */
    public void showCenterYellowToast(String message)
    {
        if(isFinishing())
            return;
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        final int color = Color.YELLOW;
        if (toast.getView() != null)
        {
            final TextView msg = (TextView)toast.getView().findViewById(android.R.id.message);
            msg.setTextColor(color);
        }
        toast.show();
    }

    /**
     * Unregisters only when this activity is still the registered listener, so a screen that
     * registered itself meanwhile keeps its registration.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        EthernetOrBluetoothConnectedDevice receiverModel = ReceiverModel.getInstance();
        if(receiverModel.getDeviceConnectionListener() == this)
            receiverModel.setDeviceConnectionListener(null);
    }

    /**
     * Starts at most one Play licence check per activity instance, because the callback field
     * guards it. The policy's stored responses are tied to this package and the device's
     * ANDROID_ID, and the result arrives asynchronously on _licenseHandler through
     * JavadLicenseCheckerCallback. onDestroy releases the checker.
     */
    public void checkLicense()
    {
        if (_licenceCheckCallback == null)
        {
            _licenseHandler = new Handler();
            _licenceCheckCallback = new JavadLicenseCheckerCallback(this, _licenseHandler);
            // Construct the LicenseChecker with a Policy.
            // ANDROID_ID is a single point of attack.
            String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            String packageName = this.getPackageName();
            _licenceChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(
                    JavadLicenseCheckerCallback.SALT, packageName, deviceId)), "BASE64_PUBLIC_KEY_PLACEHOLDER");

            _licenceChecker.checkAccess(_licenceCheckCallback);
        }
    }

    /**
     * True on Android 6.0 (API 23) and later, where dangerous permissions must be requested at run
     * time.
     */
    public boolean canMakeSmores()
    {

        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);

    }

    @TargetApi(23)
    public void checkStorageMount()
    {
        if (!canMakeSmores())
            return;

        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            return;

        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);

    }

    @TargetApi(23)
    public void checkMainPermission()
    {
        if (!canMakeSmores())
            return;

        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
            return;

        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                MY_PERMISSIONS_BLUETOOTH);

    }

    @TargetApi(23)
    public boolean hasPermission(String permission)
    {
        return !canMakeSmores() || (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case MY_PERMISSIONS_BLUETOOTH:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    showToastShort(__("Permission denied to obtain list of Bluetooth devices around"));
                }
                return;
            case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    FileFunctions.resetJavadFolder();
                }
                else
                {
                    showToastShort(__("Permission denied to read from your External storage"));
                }
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                {
                    FileFunctions.resetJavadFolder();
                }
                else
                {
                    showToastShort(__("Permission denied to write to your External storage"));
                }
                break;
            default:
        }
    }

    /**
     * Compares the running package name with one fixed package; any lookup failure returns false,
     * so at most one of isJMT and isJMTR is true.
     */
    public boolean isJMT()
    {
        try
        {
            String currentPackage = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
            return currentPackage.equals(("com.eldenia.javadtools"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false; //just in case
        }
    }

    /**
     * Same check as isJMT against the other package name; the licence, title and licence-dialog
     * code branch on it.
     */
    public boolean isJMTR()
    {
        try
        {
            String currentPackage = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
            return currentPackage.equals(("com.eldenia.javad"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false; //just in case
        }
    }

    /**
     * Builds the version line from the translated pattern with the version name and two empty
     * strings. For a versionName v, the English pattern gives "Version:v " with a trailing space.
     * The result is also stored in ExportAndReport._version for exports, and any failure leaves
     * "".
     */
    public String getAppVersionInfo()
    {
        String appVersionInfo = "";
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            String versionName = pInfo.versionName;

            String app_ver = String.format(__("Version:%1$s%2$s %3$s"), versionName,"","");
            appVersionInfo = app_ver;
            ExportAndReport._version = appVersionInfo;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return appVersionInfo;
    }

    /**
     * Builds the four-entry version text and, as side effects, writes data into the current job.
     * When the receiver is working, its info is stored in the job whether or not model and serial
     * are set, but the receiver line is filled only when both are. The survey settings text is
     * always written to the job.
     */
    public String[] getVersionText()
    {
        final String app_version_text = getAppVersionInfo();

        JobDB jobDB = JobDB.getInstance();
        String receiver_info_text = "";
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        if (receiverModel.isWorking())
        {

            ReceiverInfo receiverInfo = receiverModel.getReceiverInfo();
            if (receiverInfo != null && receiverInfo.Model != null && receiverInfo.SN != null)
            {
                receiver_info_text = __("Rec:") + receiverInfo.Model + (" ") + receiverInfo.SN;
            }
            jobDB.setReceiverInfo(receiverInfo, true);
        }
        String survey_settings_ini = SurveySettings.getInstance().settingsToTextForIni();
        jobDB.setSurveySettings(survey_settings_ini);

        String job_name = __("Job:") + jobDB.getJobName();

        return new String[]{app_version_text, receiver_info_text, job_name, ""};
    }

    public void updateVersionText()
    {
        _versionText = getVersionText();
    }

    /**
     * Connects only when a rover connection name is saved, it differs from the saved base
     * connection name, and the current configuration has a name that differs from the rover name.
     * Example: rover "R1", base "B1", current configuration "B1" leads to connectTo; rover and
     * base both "R1" returns null without connecting. A started connection's string is returned,
     * otherwise null.
     */
    public String makeConnection()
    {
        String connectionString = null;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String confRoverConnectionName = sharedPreferences.getString("RoverConnectionName", "");
        String confBaseConnectionName = sharedPreferences.getString("BaseConnectionName", "");
        {
            boolean isConfConnectionExists = !confRoverConnectionName.equals("");
            boolean isBaseConnection = confRoverConnectionName.equals(confBaseConnectionName);
            if (!isBaseConnection && isConfConnectionExists)
            {
                ConfigurationManager cc = ConfigurationManager.getInstance(this);
                ConnectionConfiguration conf = cc != null ? cc.getLastConfiguration() : null;
                String currentConfName = conf != null ? conf.name : null;
                if (currentConfName != null && !currentConfName.equals(confRoverConnectionName))
                    connectionString = MainCommunicationActivity.connectTo(this, this, null, "");
            }
        }
        return connectionString;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu, int menuId)
    {
        boolean res = super.onCreateOptionsMenu(menu, menuId);
        if(isStartupWithMenu()) {
            File translation_folder = FileFunctions.getTranslationFolder();
            if (translation_folder != null && translation_folder.exists()) {
                _languageMenu = menu.addSubMenu(150, R.menu.translate, 1, __("Language"));
                String current_language = T.getTranslationLanguage();
                MenuItem mi = _languageMenu.add(10, R.id.translation_english, 0, __("English"));
                mi.setCheckable(true);
                mi.setChecked(current_language == null);
                String[] translation_fileNames = T.enumerateTranslations();
                if (translation_fileNames != null) {
                    for (int i = 0; i < translation_fileNames.length; ++i) {
                        String translation_fileName = translation_fileNames[i];
                        String translation_fileName2 = languageName(translation_fileName);
                        int item_id = 0;
                        if (i == 0)
                            item_id = R.id.translation_1;
                        else if (i == 1)
                            item_id = R.id.translation_2;
                        else if (i == 2)
                            item_id = R.id.translation_3;
                        if (item_id > 0) {
                            mi = _languageMenu.add(10, item_id, 0, translation_fileName2);
                            mi.setCheckable(true);
                            mi.setChecked(current_language != null && translation_fileName != null && current_language.equals(translation_fileName));
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Flat list of code and display-name pairs: even indexes hold translation codes, the following
     * odd index holds the name shown in the menu.
     */
    private static String[] s_languages = new String[]{
        "ru", "Russian",
        "zh", "Taiwan",
        "tr", "Turkish",
        "fi", "Finish",
        "lt", "Lithuanian",
        "hu", "Hungarian",
        "de", "German",
        "pl", "Polish",
        "hr", "Croatian",
        "pt", "Portuguese",
        "ua", "Ukraine"
};
    /**
     * Walks the pairs two entries at a time and returns the name after a matching code; an unknown
     * code comes back unchanged. Example: "de" gives "German", "fr" gives "fr".
     */
    public static String languageName(String language)
    {
        for( int i=0; i<s_languages.length; i+=2 )
        {
            if( s_languages[i].equals(language) )
                return s_languages[i+1];
        }
        return language;
    }

    /**
     * Syncs the check marks with the loaded translation and saves the choice. Item 0 is English,
     * and item i stands for translation i-1; items beyond the translation list compare against ""
     * and end up unchecked. Language.ini is rewritten each time, with the Language key only when a
     * translation is loaded, so choosing English saves the section without a key, and
     * setupLanguageIfAny then loads nothing at the next start.
     */
    public void updateLanguageMenu()
    {
        if( _languageMenu == null )
            return;

        String current_language = T.getTranslationLanguage();
        _languageMenu.getItem(0).setChecked(current_language == null);

        String[] translation_fileNames = T.enumerateTranslations();
        if (_languageMenu.size() > 1)
        {
            for (int i = 1; i < _languageMenu.size(); ++i)
            {
                MenuItem mi = _languageMenu.getItem(i);
                String translation_fileName = "";
                if (i - 1 < translation_fileNames.length)
                    translation_fileName = translation_fileNames[i - 1];
                mi.setChecked(current_language != null && translation_fileName != null && translation_fileName.equals(current_language));
            }
        }

        IniFile iniFile = new IniFile();
        String content = "[Language]\n";

        if(current_language != null && current_language.length() > 0)
            content += "Language=" + current_language + "\n";

        content += "\n\n";
        iniFile.saveIniFile( new File(FileFunctions.getSettingsFolder(),"Language.ini"), content);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem buttonConnectMenu = menu.findItem(R.id.buttonConnect);
        MenuItem buttonDisconnectMenu = menu.findItem(R.id.buttonDisconnect);
        if (buttonConnectMenu != null || buttonDisconnectMenu != null)
        {
            ReceiverModel receiverModel = ReceiverModel.getInstance();

            boolean isWorking = receiverModel.isWorking();
            if (isWorking)
            {
                if (buttonConnectMenu != null)
                    menu.removeItem(R.id.buttonConnect);

                if (buttonDisconnectMenu != null)
                {
                    SubMenu subMenu = buttonDisconnectMenu.getSubMenu();
                    CorrectionSources sources = CorrectionSources.getInstance(true);
                    ServerSettings sss = sources.getSelectedCorrectionSource();
                    // The selected source name is kept both for the item titles and for onResume,
                    // which compares it to detect a change of source.
                    _correctionSourceName = "";
                    if(sss != null)
                        _correctionSourceName = sss._name;
                    if (subMenu.findItem(R.id.buttonDisconnectItem) == null)
                        subMenu.add(Menu.NONE, R.id.buttonDisconnectItem, 0, getString(R.string.string_disconnect_2));

                    if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
                    {
                        MenuItem item = subMenu.findItem(R.id.buttonRTKStart);
                        if(item != null)
                            item.setTitle(getString(R.string.string_rtk_start) + "\n(" + _correctionSourceName + ")");
                        else
                            subMenu.add(Menu.NONE, R.id.buttonRTKStart, 1, getString(R.string.string_rtk_start) + "\n(" + _correctionSourceName + ")");


                        if (subMenu.findItem(R.id.buttonRTKStop) == null)
                            subMenu.add(Menu.NONE, R.id.buttonRTKStop, 2, getString(R.string.string_rtk_stop));

                        item = subMenu.findItem(R.id.buttonCorrectionsStart);
                        if(item != null)
                            item.setTitle(getString(R.string.string_corrections_start) + "\n(" + _correctionSourceName + ")");
                        else
                            subMenu.add(Menu.NONE, R.id.buttonCorrectionsStart, 3, getString(R.string.string_corrections_start) + "\n(" + _correctionSourceName + ")");


                        if (subMenu.findItem(R.id.buttonCorrectionsStop) == null)
                            subMenu.add(Menu.NONE, R.id.buttonCorrectionsStop, 4, getString(R.string.string_corrections_stop));
                    }
                    else
                    {
                        MenuItem item = subMenu.findItem(R.id.buttonRTKStart);
                        if(item != null)
                            item.setTitle(getString(R.string.string_start_station_string));
                        else
                            subMenu.add(Menu.NONE, R.id.buttonRTKStart, 1, getString(R.string.string_start_station_string));

                        item = subMenu.findItem(R.id.buttonRTKStop);
                        if(item != null)
                            item.setTitle(getString(R.string.string_resection_station_string));
                        else
                            subMenu.add(Menu.NONE, R.id.buttonRTKStop, 2, getString(R.string.string_resection_station_string));

                        if (subMenu.findItem(R.id.buttonCorrectionsStart) != null)
                            subMenu.removeItem(R.id.buttonCorrectionsStart);

                        if (subMenu.findItem(R.id.buttonCorrectionsStop) != null)
                            subMenu.removeItem(R.id.buttonCorrectionsStop);
                    }
                    // The disconnect submenu's own item is forced into the action bar with its
                    // text, so it is always visible while connected.
                    subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                }
            }
            else
            {
                if (buttonDisconnectMenu != null)
                    menu.removeItem(R.id.buttonDisconnect);
            }
        }

        // Reflects the saved menu-at-startup mode in the check mark.
        MenuItem buttonShowMenu = menu.findItem(R.id.showMenuAtStartup);
        if (buttonShowMenu != null)
        {
            buttonShowMenu.setChecked(isStartupWithMenu());
        }

        return super.onPrepareOptionsMenu(menu);
    }

    public boolean isStartupWithMenu()
    {
        return MainActivity.isStartupWithMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.action_about)
        {
            ReceiverInfoActivity.setDebugInterface(this);
            Intent intent = new Intent(this, ReceiverInfoActivity.class);
            intent.putExtra("SwitchToTab", 2);
            startActivity(intent);

            return true;
        }
        else if (itemId == R.id.button_options)
        {
            Intent intent = new Intent(this, SoundSettingsActivity.class);
            startActivity(intent);
            return true;
        }
        else if (itemId == R.id.translation_english)
        {
            // Unloading leaves English active; updateLanguageMenu then saves Language.ini without
            // a language.
            T.unloadTranslations();
            updateViewAftertranslation();
            updateLanguageMenu();
            return true;
        }
        else if (itemId == R.id.translation_1)
        {
            // Each translation item loads the translation at its index only when that index
            // exists, rebuilds the English-to-translation map in the same order setupLanguageIfAny
            // uses, and refreshes the views. updateLanguageMenu runs in every case to sync the
            // checks and save the choice.
            String[] res = T.enumerateTranslations();
            if(res != null && res.length > 0)
            {
                T.loadTranslations(res[0]);
                enumerateCurrentEnglishResources();
                updateViewAftertranslation();
            }
            updateLanguageMenu();
            return true;
        }
        else if (itemId == R.id.translation_2)
        {
            String[] res = T.enumerateTranslations();
            if(res.length > 1)
            {
                T.loadTranslations(res[1]);
                enumerateCurrentEnglishResources();
                updateViewAftertranslation();
            }
            updateLanguageMenu();
            return true;
        }
        else if (itemId == R.id.translation_3)
        {
            String[] res = T.enumerateTranslations();
            if(res.length > 2)
            {
                T.loadTranslations(res[2]);
                enumerateCurrentEnglishResources();
                updateViewAftertranslation();
            }
            updateLanguageMenu();
            return true;
        }
        else if (itemId == R.id.buttonConnect)
        {
            menuItemConnectClicked(item);
            return true;
        }
        else if (itemId == R.id.buttonDisconnectItem)
        {
            // The receiver is disconnected before the subclass hook runs, and the menu is rebuilt
            // so the connect button returns.
            disconnectFromReceiver();
            disconnectOnMainThread();
            invalidateOptionsMenu();
            return true;
        }
        else if (itemId == R.id.buttonRTKStart)
        {
            // The RTK start item starts an RTK rover on GNSS receivers and opens the quick station
            // setup on other surveying devices.
            if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
            {
                RTKRoverSetup rtkRoverSetup = new RTKRoverSetup(this, this);
                rtkRoverSetup.startRTKRover(true, 0);
            }            else
            {
                runStationQuick();
            }
            return true;
        }
        else if (itemId == R.id.buttonRTKStop)
        {
            // The RTK stop item stops RTK on GNSS receivers and opens station resection on other
            // devices, matching the titles set in onPrepareOptionsMenu.
            if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
            {
                RTKRoverSetup rtkRoverSetup = new RTKRoverSetup(this, this);
                rtkRoverSetup.stopRTK(false);
            }            else
            {
                runStationResection();
            }
            return true;
        }
        else if (itemId == R.id.buttonCorrectionsStart)
        {
            RTKRoverSetup rtkRoverSetup = new RTKRoverSetup(this, this);
            // Nothing starts when no correction source is selected.
            ServerSettings sss = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
            if(sss != null)
                rtkRoverSetup.startCorrections(sss);
            return true;
        }
        else if (itemId == R.id.buttonCorrectionsStop)
        {
            RTKRoverSetup rtkRoverSetup = new RTKRoverSetup(this, this);
            rtkRoverSetup.stopCorrections(getCorrectionSource());
            return true;
        }
        else if (itemId == R.id.showMenuAtStartup)
        {
            Intent intent = new Intent(this, StartupUIActivity.class);
            startActivityForResult(intent, 8);
        }
        else if (itemId == R.id.settings)
        {
            runSettings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Menu item from the last connect click; the dialog listener retitles it to "connect" after a
     * disconnect.
     */
    public MenuItem _item;
    /**
     * Labels of the last connected-state dialog; their indexes are the 'which' values the listener
     * switches on.
     */
    public String[] _modes;

    /**
     * Handles the connect button in three receiver states: working shows the action dialog,
     * disconnected or connected without a receiver opens the communication screen, and any other
     * state (a connection in progress) offers to stop it or wait.
     */
    public void menuItemConnectClicked(MenuItem item)
    {
        _item = item;
        _status_bar_updater = StatusBarUpdater.getInstance();
        if(_status_bar_updater != null)
            _status_bar_updater.setNeedReenableMessages(true);

        ReceiverModel receiverModel = ReceiverModel.getInstance();
        if (receiverModel.isWorking())
        {
            ServerSettings selectedCorrectionSource =  CorrectionSources.getInstance(true).getSelectedCorrectionSource();
            if(selectedCorrectionSource != null) {
                String name = selectedCorrectionSource._name;

                // With a selected source the list has six entries: disconnect, RTK start and stop,
                // corrections start and stop, and close. Without one it has only disconnect and
                // close.
                _modes = new String[]{__("DISCONNECT"), __("Start RTK Rover") + "\n(" + name + ")", __("Stop RTK Rover"),
                                    __("Start Corrections") + "\n(" + name + ")", __("Stop Corrections"),
                                    __("CLOSE")};
             }else {
                _modes = new String[]{__("DISCONNECT"),
                        __("CLOSE")};
             }


            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The listener checks the selected source again at click time, not when the
                    // list was built, and with no source it treats the list as the two-entry one,
                    // where only index 0 does anything.
                    if(CorrectionSources.getInstance(true).getSelectedCorrectionSource() == null) {
                        // we have only disconnect and close buttons here
                        if (which == 0) {
                            disconnectFromReceiver();
                            if (_item != null)
                                _item.setTitle(R.string.string_connect);
                            disconnectOnMainThread();
                        }
                        return;
                    }

                    RTKRoverSetup rtkRoverSetup = new RTKRoverSetup(BaseHomeActivity.this, null);
                    switch (which)
                    {
                        case 0:
                            disconnectFromReceiver();
                            if(_item != null)
                                _item.setTitle(R.string.string_connect);
                            disconnectOnMainThread();
                            break;
                        case 1:
                            rtkRoverSetup.startRTKRover(true, 0);
                            break;
                        case 2:
                            rtkRoverSetup.stopRTK(false);
                            break;
                        case 3:
                            // Index 3 reads the source once more and does nothing if it is gone;
                            // index 5 (close) falls to default and does nothing.
                            ServerSettings sss = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
                            if (sss == null)
                                return;
                            rtkRoverSetup.startCorrections(sss);
                            break;
                        case 4:
                            rtkRoverSetup.stopCorrections(getCorrectionSource());
                            break;
                        default:
                            break;
                    }
                }
            };

            // -1 shows the list with no item preselected.
            showSelectDialog(_modes, -1, __(getString(R.string.rtk_rover)), listener);
        }
        else if (receiverModel.isDisconnected() || receiverModel.isConnectedWithoutReceiver())
        {
            Intent intent = new Intent(this, MainCommunicationActivity.class);
            startActivity(intent);
            _updateConnectionOnResume = true;
        }
        else
        {
            // Shown while a connection attempt is neither working nor disconnected; "Wait" closes
            // the dialog and leaves the attempt running.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(__("Connection in progress...!")).setMessage(__("Choose action"));
            builder.setPositiveButton(__("Stop connection"), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    ReceiverModel.getInstance().stopConnection(BaseHomeActivity.this);
                }
            });

            builder.setNegativeButton(__("Wait"), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                }
            });
            builder.show();
        }
    }

    /**
     * Single-choice dialog where one tap forwards the chosen index to the listener and then
     * cancels the dialog, so no confirm button is needed.
     */
    public void showSelectDialog(String[] items, int checked, final String title, final DialogInterface.OnClickListener listener)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (listener != null)
                            listener.onClick(dialog, which);
                        dialog.cancel();
                    }
                });

        builder.show();


    }

    /**
     * Picks the correction source to stop. While the NTRIP client is not disconnected, a new
     * NTRIP-controller entry is returned with internet source "ntrip" for the NTRIP protocol and
     * "rcv" for any other protocol. Otherwise the receiver's base source is used when it reports
     * isBase, and the rover source when it does not.
     */
    public CorrectionSourceData getCorrectionSource()
    {
        ReceiverModel mdl = ReceiverModel.getInstance();
        SurveyModel surveyModel = SurveyModel.getInstance();

        CorrectionSourceData base_source;
        if (surveyModel.getNtripStatus() != NtripClient.ENtripStatus.ENS_DISCONNECTED)
        {
            base_source = new CorrectionSourceData();
            base_source.source = CorrectionSourceData.CorrectionSource.NTRIP_CONTROLLER;
            base_source.internetSource = surveyModel.getNtripProtocol() == ServerSettings.EProtocol.PROTOCOL_NTRIP ? "ntrip" : "rcv";
        }
        else
        {
            base_source = mdl.getCorrectionSourceBase();
            if (!base_source.isBase)
                base_source = mdl.getCorrectionSourceRover();
        }

        return base_source;
    }

    /**
     * Restores the saved language at startup. It needs the translation folder, a readable
     * Language.ini and a Language value that is non-empty and not "en" or "null". Example:
     * "Language=de" loads "de", while a file written after choosing English has no value and keeps
     * English.
     */
    public void setupLanguageIfAny()
    {
        File translation_folder = FileFunctions.getTranslationFolder();
        if( translation_folder != null && translation_folder.exists() )
        {
            boolean ret = true;
            ret = true & (new File(FileFunctions.getSettingsFolder(), "Language.ini")).exists();
            if (ret)
            {
                IniFile iniFile = new IniFile();
                ret = iniFile.readIniFile(new File(FileFunctions.getSettingsFolder(), "Language.ini"));
                if (ret)
                {
                    String language_str = iniFile.extractIniValue("Language", "Language", "");
                    if (language_str != null && language_str.length() > 0 && !language_str.equals("en") && !language_str.equals("null") )
                    {
                        T.loadTranslations(language_str);
                        enumerateCurrentEnglishResources();
                        updateViewAftertranslation();
                    }
                }
            }
        }
    }

    /**
     * After a language change: rebuilds the version text in the new language, drops the shared
     * ConfigurationManager so its next getInstance creates a new one, and flushes the resources'
     * layout cache.
     */
    public void updateViewAftertranslation()
    {
        updateVersionText();
        ConfigurationManager.freeInstance();
        getResources().flushLayoutCache();
    }

    /**
     * Maps English texts to user-file translations. Each static field of R.string holds a resource
     * id (getInt ignores its argument for static fields). The English text comes from the original
     * resources, and translateFromUserFiles is asked by entry and package name. Fields that throw
     * are skipped, and when two ids share the same English text the later one wins. The map
     * replaces the previous one.
     */
    public void enumerateCurrentEnglishResources()
    {
        Resources r = getOriginalResources();
        HashMap<String,String> res = new HashMap<>();
        Field[] ID_Fields = R.string.class.getDeclaredFields();
        for (Field f : ID_Fields)
        {
            try
            {
                int id = f.getInt(0);
                String code = r.getString(id);
                if( code != null )
                {
                    String entryName = r.getResourceEntryName(id);
                    String packageName = r.getResourcePackageName(id);
                    String translation = _internationalization.translateFromUserFiles(entryName,packageName);
                    if( translation != null )
                        res.put(code,translation);
                }
            }
            catch (Exception ee)
            {
            }
        }
        _internationalization.setEnglishTranslations(res);
    }

    @Override
    public void onBackPressed()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle(__("Exit application"));

        // Setting Dialog Message
        alertDialog.setMessage(__("Do you want to exit the application?"));

        // Setting Positive Button
        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                exitApp();
            }
        });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();

    }

    /**
     * Plain back navigation without the exit prompt.
     */
    public void onBackPressed2()
    {
        super.onBackPressed();
    }

    /**
     * closeActivity runs first so the status bar updater, OAF listener and watch listener are
     * detached before the exit screen takes over.
     */
    public void exitApp()
    {
        closeActivity();
        ExitActivity.exitApp(this, true);
    }

    /**
     * Asks the receiver to disconnect, then polls up to three times at 100 ms, about 300 ms in
     * all, blocking the calling thread until it stops working. The flags are reset either way,
     * even if the receiver is still working after the last poll.
     */
    public void disconnectFromReceiver()
    {
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        if (receiverModel.isWorking())
        {
            receiverModel.disconnect(true);
            for (int i = 0; i < 3; ++i)
            {
                try
                {
                    TimeUnit.MILLISECONDS.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                if (!receiverModel.isWorking())
                    break;
            }
        }
        receiverModel.setReadyToExit(false);

        _isConnected = false;
        _isQuattro = false;
        _isDuo = false;
        _isGNSS = true;
    }

    @Override
    public void closeActivity()
    {
        if (_status_bar_updater != null)
        {
            _status_bar_updater.disconnectFromActivity();
            _status_bar_updater = null;
        }
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        receiverModel.setOAFCheckListener(null);

        if(_watchListener != null)
        {
            Wearable.getMessageClient(this).removeListener(_watchListener);
            _watchListener = null;
        }
    }

    /**
     * Survey launchers set the SurveySettings singleton before starting the screen, because the
     * started screen reads its mode from there; this one selects static, non-RTK post-processing.
     */
    public void runSurveyPP()
    {
        SurveySettings surveySettings = SurveySettings.getInstance();
        surveySettings._enableRTKBaseConfigurationInSruvey = false;
        surveySettings._isRTKMode = false;
        surveySettings._isSNGMode = false;
        surveySettings._surveyType = SurveySettings.SurveyType.STATIC;
        Intent intent = new Intent(this, StartSurveyActivity.class);
        this.startActivity(intent);
    }

    /**
     * Selects RTK mode and type, with base configuration off, and opens RTK setup marked as a
     * survey.
     */
    public void runRTKRover()
    {
        SurveySettings surveySettings = SurveySettings.getInstance();
        surveySettings._enableRTKBaseConfigurationInSruvey = false;
        surveySettings._isRTKMode = true;
        surveySettings._isSNGMode = false;
        surveySettings._surveyType = SurveySettings.SurveyType.RTK;
        Intent intent = new Intent(this, RTKSetupActivity.class);
        intent.putExtra("RTKSurvey", true);
        BaseHomeActivity.this.startActivity(intent);
    }

    /**
     * The status bar is reset to disconnected before opening base settings, which are told to read
     * the current settings from the receiver; its result is handled like the file manager's (code
     * 357).
     */
    public void runRTKBase()
    {
        _status_bar_updater = StatusBarUpdater.getInstance();
        _status_bar_updater.setNeedReenableMessages(true);
        _status_bar_updater.setDisconnectedStatus();

        Intent intent = new Intent(this, RTKBaseSettingsActivity.class);
        intent.putExtra("ShouldReadSettingsFromReceiver", true);
        this.startActivityForResult(intent, 357);
    }

    /**
     * Opens the map screen in survey role; WorkAs is what that screen's onResume turns into its
     * title.
     */
    public void runRTKSurvey()
    {
        SurveySettings surveySettings = SurveySettings.getInstance();
        surveySettings._enableRTKBaseConfigurationInSruvey = false;
        surveySettings._isRTKMode = true;
        surveySettings._isSNGMode = false;
        Intent intent = new Intent(this, HomeMapInterfaceActivityRTKSurvey.class);
        intent.putExtra("WorkAs", "SURVEY");
        intent.putExtra("CalledFromMenu", true);

        BaseHomeActivity.this.startActivity(intent);
    }

    /**
     * Same as runRTKSurvey but in stakeout role.
     */
    public void runRTKStakeout()
    {
        SurveySettings surveySettings = SurveySettings.getInstance();
        surveySettings._enableRTKBaseConfigurationInSruvey = false;
        surveySettings._isRTKMode = true;
        surveySettings._isSNGMode = false;
        Intent intent = new Intent(this, HomeMapInterfaceActivityRTKStakeout.class);
        intent.putExtra("WorkAs", "STAKEOUT");
        intent.putExtra("CalledFromMenu", true);

        BaseHomeActivity.this.startActivity(intent);
    }


    /**
     * Opens the map home screen in points role, which onResume titles "Points".
     */
    public void runPoints()
    {
        SurveySettings.getInstance();
        Intent intent = new Intent(this, HomeMapActivity.class);
        intent.putExtra("WorkAs", "POINTS");
        intent.putExtra("CalledFromMenu", true);
        BaseHomeActivity.this.startActivity(intent);
    }

    public void runQuattro()
    {
        Intent intent = new Intent(this, QuattroActivity.class);
        BaseHomeActivity.this.startActivity(intent);
    }

    public void runSatellites()
    {
        // Screens that work with the receiver are opened after flagging the shared status bar
        // updater with setNeedReenableMessages(true); the null check covers an activity that has
        // not fetched the updater yet.
        if(_status_bar_updater != null)
            _status_bar_updater.setNeedReenableMessages(true);
        Intent intent = new Intent(this, SatellitesActivity.class);
        BaseHomeActivity.this.startActivity(intent);
    }

    public void runCorrections()
    {
        if(_status_bar_updater != null)
            _status_bar_updater.setNeedReenableMessages(true);

        Intent intent = new Intent(this, CorrectionsActivity.class);
        BaseHomeActivity.this.startActivity(intent);
    }

    public void runPower()
    {
        if(_status_bar_updater != null)
            _status_bar_updater.setNeedReenableMessages(true);

        Intent intent = new Intent(this, PowerActivity.class);
        BaseHomeActivity.this.startActivity(intent);
    }

    /**
     * Installs static callbacks that the job screens use, then opens the job list under request
     * code 7. The device list for link exchange returns under request code 1. The survey-run
     * listener reports running only for ESM_STARTED and can stop the survey.
     */
    public void runJobs()
    {
        initCSRepositoryWithCurrentCoordinate();
        JobActivity.setSelectCSActivityClass(CoordinateSystemsFromJobActivity.class, IdenticalPointsFromJobActivity.class);
        JobsActivity.setIJustinLinkExchange(new IJustinLinkExchange()
        {
            @Override
            public void showDeviceListDialog(Activity callerActivity)
            {
                Intent intent = new Intent(callerActivity, DeviceListActivity.class);
                intent.putExtra("InitialFolder", FileFunctions.getJobsFolder().getAbsolutePath());
                BaseHomeActivity.this.startActivityForResult(intent, 1);
            }
        });

        JobsActivity.setIsSurveyRunListener(new IsSurveyRunListener()
        {
            @Override
            public boolean isSurveyRun()
            {
                SurveyModel surveymodel = SurveyModel.getInstance();
                SurveyModel.ESurveyMode mode = surveymodel.getSurveyStatus();
                return mode == SurveyModel.ESurveyMode.ESM_STARTED;
            }

            @Override
            public void stopSurvey()
            {
                SurveyModel.getInstance().stopSurvey();
            }
        });

        Intent intent = new Intent(this, JobsActivity.class);
        startActivityForResult(intent,7);
    }

    /**
     * Seeds the repository with the current position first, so coordinate systems can be selected
     * by location, and opens the list as a home-screen call for an existing job.
     */
    public void runCSes()
    {
        initCSRepositoryWithCurrentCoordinate();
        Intent intent = new Intent(this, CoordinateSystemsActivity.class);
        intent.putExtra("fromHomeScreen", true);
        intent.putExtra("isNewJob", false);
        this.startActivityForResult(intent, 234);
    }

    /**
     * Registers this activity as the survey-point source, so the point selector can call
     * addSurveyPoint or addDesignPoint, then opens identical points.
     */
    public void runLocalize()
    {
        initCSRepositoryWithCurrentCoordinate();
        SelectPoint2Activity.setSurveyPointListener(this);
        Intent idPoints = new Intent(this, IdenticalPointsActivity.class);
        BaseHomeActivity.this.startActivity(idPoints);
    }

    @Override
    public void addSurveyPoint(JavadActivity activity)
    {
        SurveySettings surveySettings = SurveySettings.getInstance();
        surveySettings._surveyStakeoutOnMapPrev = surveySettings._surveyStakeoutOnMap;
        surveySettings._surveyStakeoutOnMap = false;
        surveySettings._restoreSurveyStakeoutOnMapPrev = true;
        surveySettings._enableRTKBaseConfigurationInSruvey = false;
        surveySettings._isRTKMode = true;
        surveySettings._isSNGMode = false;

        Intent intent = new Intent(activity, HomeMapInterfaceActivityRTKSurvey.class);
        intent.putExtra("WorkAs", "SURVEY");
        intent.putExtra("CalledFromMenu", true);
        activity.startActivityForResult(intent,453);
    }
    /**
     * Takes the last design point in list order; "point1" when the job has no design points.
     */
    public String getLastPointName()
    {
        JobDB jobDB = JobDB.getInstance();
        List<DesignPoint> designPoints = jobDB.getDesignPoints();
        String last_name = "point1";
        if (designPoints.size() > 0)
            last_name = designPoints.get(designPoints.size() - 1).name;
        return last_name;
    }
    /**
     * The next name comes from the job database, based on the last design point name.
     */
    public String getNextPointName()
    {
        String last_name = getLastPointName();

        JobDB jobDB = JobDB.getInstance();
        String next_name = jobDB.generateNextDesignPointNameForAdd(last_name);
        return next_name;
    }

    @Override
    public void addDesignPoint(JavadActivity activity)
    {

        Intent intent = new Intent(activity, DesignPointActivity.class);
        intent.putExtra("PointName", getNextPointName());
        intent.putExtra("PointType", "design");
        intent.putExtra("IsNewPoint", true);
        activity.startActivityForResult(intent,454);
    }

    public void runGeoids()
    {
        initCSRepositoryWithCurrentCoordinate();
        Intent idCodes = new Intent(this, GeoidsActivity.class);
        BaseHomeActivity.this.startActivity(idCodes);
    }

    public void runCatalog()
    {
        initCSRepositoryWithCurrentCoordinate();
        // The catalog screen gets the current job as the target for adding catalog points.
        CatalogPointsActivity2.setAddToJob(JobDB.getInstance());
        Intent idCatalog = new Intent(this, CatalogPointsActivity2.class);
        BaseHomeActivity.this.startActivity(idCatalog);
    }

    public void runCodes()
    {
        Intent idCatalog = new Intent(this, CodesActivity.class);
        BaseHomeActivity.this.startActivity(idCatalog);
    }

    public void runReceiverFileManager()
    {
        if(_status_bar_updater != null)
            _status_bar_updater.setNeedReenableMessages(true);

        // The file manager gets the current job for hybrid RTK; its result (code 5) can switch to
        // processing.
        FileManagerActivity.setHybridRTKJobDBInterface(JobDB.getInstance());
        Intent intent = new Intent(this, FileManagerActivity.class);
        this.startActivityForResult(intent, 5);
    }

    public void runProcess()
    {
        Intent idCatalog = new Intent(this, FileListActivity.class);
        BaseHomeActivity.this.startActivity(idCatalog);
    }

    /**
     * Opens processing for a given base file; isDoHybridRTK tells it whether rover files should be
     * downloaded, as chosen in onActivityResult.
     */
    public void runProcess(String baseFileName, boolean isDoHybridRTK)
    {
        Intent idCatalog = new Intent(this, FileListActivity.class);
        idCatalog.putExtra("BaseFile", baseFileName);
        idCatalog.putExtra("DoHybridRTK", isDoHybridRTK);
        BaseHomeActivity.this.startActivity(idCatalog);
    }

    public void runTerminal()
    {
        if(_status_bar_updater != null)
            _status_bar_updater.setNeedReenableMessages(true);

        ReceiverModel.getInstance().dm();
        Intent idCatalog = new Intent(this, TerminalActivity.class);
        idCatalog.putExtra("DontDisconnect", "");
        BaseHomeActivity.this.startActivity(idCatalog);
    }

    public void runCalibrate()
    {
        if(_status_bar_updater != null)
            _status_bar_updater.setNeedReenableMessages(true);

        Intent idCatalog = new Intent(this, CalibrationActivity.class);
        BaseHomeActivity.this.startActivity(idCatalog);
    }

    public void runRadioScreen()
    {
        if(_status_bar_updater != null)
            _status_bar_updater.setNeedReenableMessages(true);

        Intent idCatalog = new Intent(this, RadioHomeActivity.class);
        BaseHomeActivity.this.startActivity(idCatalog);
    }

    /**
     * Starts the rangefinder search over Bluetooth.
     */
    public void runLaserRangeFinder()
    {
        if(_status_bar_updater != null)
            _status_bar_updater.setNeedReenableMessages(true);
        Intent intent = new Intent(this, FindRangefinderActivity.class);
        intent.putExtra("SearchWith", "bluetooth");
        BaseHomeActivity.this.startActivity(intent);
    }

    public void runSurveyPoints()
    {
        // The point lists get the catalog singleton so points can be added to the catalog from
        // them.
        SurveyPointsActivity.setAddToCatalog(Catalogs.getInstance());
        Intent idCatalog = new Intent(this, SurveyPointsActivity.class);
        BaseHomeActivity.this.startActivity(idCatalog);
    }

    public void runDesignPoints()
    {
        DesignPointsActivity.setAddToCatalog(Catalogs.getInstance());
        Intent idCatalog = new Intent(this, DesignPointsActivity.class);
        BaseHomeActivity.this.startActivity(idCatalog);
    }

    public void runTSPoints()
    {
        TSPointsActivity.setAddToCatalog(Catalogs.getInstance());
        Intent idCatalog = new Intent(this, TSPointsActivity.class);
        BaseHomeActivity.this.startActivity(idCatalog);
    }

    /**
     * Collects the datasets for export in a fixed order: survey, design and TS points, RTK bases,
     * catalog points and the job's complex objects (named "Drawing"), always the whole current job
     * plus catalog.
     */
    public ExportDataset[] getSelectedItemsForExport()
    {
        JobDB _current_job = JobDB.getInstance();
        MapSettings.getInstance();
        List<ExportDataset> dataset = new ArrayList<>();
        dataset.add(new ExportDataset("SurveyPoints", _current_job.getSurveyPoints()));
        dataset.add(new ExportDataset("DesignPoints", _current_job.getDesignPoints()));
        dataset.add(new ExportDataset("TSPoints", _current_job.getTSPoints()));
        dataset.add(new ExportDataset("TSPoints", _current_job.getRTKBases()));
        final Catalogs catalogs = Catalogs.getInstance();
        dataset.add(new ExportDataset("Catalog", catalogs.getCatalogPoints()));

        dataset.add(new ExportDataset("Drawing", _current_job.getComplexObjects()));
        return dataset.toArray(new ExportDataset[0]);
    }

    /**
     * The exporter is kept in _export because the export options screen returns under request code
     * 25, and that branch of onActivityResult configures and uses this same object.
     */
    public void runExport()
    {
        _export = new ExportAndReport(this);
        ExportDataset[] datasets = getSelectedItemsForExport();
        _export.exportPoints(datasets);
    }

    public void runImport()
    {
        // Opens the design point list in import mode.
        DesignPointsActivity.setAddToCatalog(Catalogs.getInstance());
        Intent intent = new Intent(this, DesignPointsActivity.class);
        intent.putExtra("Import" , true);
        BaseHomeActivity.this.startActivity(intent);

    }

    public void runExchange()
    {
        Intent idCatalog = new Intent(this, ExchangePage1Activity.class);
        BaseHomeActivity.this.startActivity(idCatalog);
    }

    public void runTSExchange()
    {
        Intent idCatalog = new Intent(this, TSBluetoothExchangeActivity.class);
        BaseHomeActivity.this.startActivity(idCatalog);
    }

    public void runRTKBases()
    {
        SurveyPointsActivity.setAddToCatalog(Catalogs.getInstance());
        Intent idCatalog = new Intent(this, RTKBasesActivity.class);
        BaseHomeActivity.this.startActivity(idCatalog);
    }

    public void runInfoReceiver()
    {
        ReceiverInfoActivity.setDebugInterface(this);
        Intent idCatalog = new Intent(this, ReceiverInfoActivity.class);
        BaseHomeActivity.this.startActivity(idCatalog);
    }

    /**
     * Opens the Bluetooth connection screen for a Wi-Fi reconnect. When a last Bluetooth device is
     * known, its address is passed with a configuration name made of "WiFi", the receiver model
     * and serial. IsBaseConnection is passed as false only when this activity's own intent has
     * that extra.
     */
    public void runReconnectToWifi()
    {
        if(_status_bar_updater != null)
            _status_bar_updater.setNeedReenableMessages(true);

        Intent idCatalog = new Intent(this, ConnectionBluetoothActivity.class);
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        String deviceAddress = null;

        if (getIntent().hasExtra("IsBaseConnection"))
            idCatalog.putExtra("IsBaseConnection", false);

        BluetoothDevice bdevice = receiverModel.getLastBluetoothDevice();
        if (receiverModel.getLastBluetoothDevice() != null)
        {
            deviceAddress = bdevice.getAddress();
            idCatalog.putExtra("BluetoothDevice", deviceAddress);
            ReceiverInfo receiverInfo = receiverModel.getReceiverInfo();
            idCatalog.putExtra("ConfigurationName", "WiFi " + receiverInfo.Model + " " + receiverInfo.SN);
        }

        BaseHomeActivity.this.startActivity(idCatalog);
    }

    public void runJustinLinkServerSettings()
    {
        Intent intent = new Intent(this, BackgroundServicesSetupActivity.class);
        BaseHomeActivity.this.startActivity(intent);
    }

    public void runJTip()
    {
        if(_status_bar_updater != null)
            _status_bar_updater.setNeedReenableMessages(true);

        Intent idCatalog = new Intent(this, FindJTipActivity.class);
        BaseHomeActivity.this.startActivity(idCatalog);
    }

    public void runJMate()
    {
        if(_status_bar_updater != null)
            _status_bar_updater.setNeedReenableMessages(true);

        startActivityForResult(new Intent(this, JMateMainActivity.class), 1110);
    }

    public void runUserManual()
    {
        final UserManualUpdater userManualUpdater = new UserManualUpdater();
        userManualUpdater.checkUserManualAvailable(BaseHomeActivity.this);
    }

    public void runResets()
    {
        Intent resets = new Intent(this, ResetActivity.class);
        BaseHomeActivity.this.startActivity(resets);
    }

    public void runCoGo()
    {
        Intent resets = new Intent(this, CoGoHomeActivity2.class);
        BaseHomeActivity.this.startActivity(resets);
    }

    public void runJCommunity()
    {
        Intent resets = new Intent(this, JCommunityDevicesActivity.class);
        BaseHomeActivity.this.startActivity(resets);
    }

    public void runSpoofing()
    {
        Intent intent = new Intent(this, SpoofingActivity.class);
        BaseHomeActivity.this.startActivity(intent);
    }

    /**
     * Spectrum needs a receiver for which isTriumph3 or isOmega is true, plus the spectrum option;
     * each missing condition gets its own toast.
     */
    public void runSpectrum()
    {
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        if (receiverModel.isTriumph3() || receiverModel.isOmega())
        {
            if(receiverModel.isSpectrumAvailable()) {
                Intent intent = new Intent(this, SpectrumActivity.class);
                BaseHomeActivity.this.startActivity(intent);
            } else {
                this.showToastLong(R.string.spectrum_option_is_required);
            }
        }
        else
            this.showToastLong(R.string.only_t3_omega_has_spectrum_out);
    }


    /**
     * Opens the wizard; its result (code 109) starts the survey kind the wizard chose.
     */
    public void runWizard()
    {
        Intent intent = new Intent(this, WizardActivity.class);
        intent.putExtra("StartWizard",6);
        this.startActivityForResult(intent, 109);
    }

    /**
     * The change flags are cleared before settings open, so request code 9 sees only changes made
     * in this visit.
     */
    public void runSettings()
    {
        // Handle action settings
        SettingsFragment.setIsMapChangedOff();
        SettingsFragment.setIsStartAtChangedOff();
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, 9);
    }

    /**
     * Sets the survey result to BACKSIGHT before opening quick station setup. The screen class is
     * loaded by name, and if it is not found the error is printed and nothing opens.
     */
    public void runStationQuick()
    {
        JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
        try
        {
            Intent idStationQuick = new Intent(this, Class.forName("com.eldenia.survey.StartStationQuickActivity"));
            BaseHomeActivity.this.startActivity(idStationQuick);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Same as runStationQuick, for the resection screen.
     */
    public void runStationResection()
    {
        JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
        try
        {
            Intent idStationResection = new Intent(this, Class.forName("com.eldenia.survey.StartStationResectionActivity"));
            BaseHomeActivity.this.startActivity(idStationResection);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

    }




    public void runNMEAOutput()
    {
        startActivity(new Intent(this, NMEAActivity.class));
    }

    public void runDealerMap()
    {
        startActivity(new Intent(this, DealerMapActivity.class));
    }
    // ------------------------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes: 5 and 357 receiver files and base setup, 109 wizard, 7 jobs, 8 startup
        // UI, 11 OAF update, 1110 JMate, 9 settings, 25 export file or format chosen. The RESULT_OK
        // paths of 5, 357 and 109 return without calling super.
        if (requestCode == 5 || requestCode == 357)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The result can switch to processing the returned base file: SwitchToProcess
                // processes it directly, SwitchDownloadRoverFiles also asks for the hybrid RTK
                // rover download.
                if (data != null && data.hasExtra("SwitchToProcess") && data.getBooleanExtra("SwitchToProcess", false))
                    runProcess(data.getStringExtra("BaseFile"), false);
                else if (data != null && data.hasExtra("SwitchDownloadRoverFiles") && data.getBooleanExtra("SwitchDownloadRoverFiles", false))
                    runProcess(data.getStringExtra("BaseFile"), true);

                return;
            }
        }
        else if (requestCode == 109)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Starts the survey kind chosen in the wizard, checked in the order
                // post-processing, RTK survey, RTK stakeout.
                WizardData wd = WizardData.getInstance();
                if (wd.isPP())
                    runSurveyPP();
                else if (wd.isRTKSurvey())
                    runRTKSurvey();
                else if (wd.isRTKStakeout())
                    runRTKStakeout();
                return;
            }
        }
        else if (requestCode == 7)
        {
            // Runs for any result of the job list: the settings check whether the job is new, and
            // the next point name continues from the last trajectory for trajectory buttons, or
            // from the last point otherwise.
            SurveySettings surveySettings = SurveySettings.getInstance();
            JobDB jobdb = JobDB.getInstance();
            surveySettings.checkIsNewJob(jobdb.getJobName(), this);
            if (surveySettings._surveyButton == SurveySettings.SurveyButton.TRAJECTORY || surveySettings._surveyButton == SurveySettings.SurveyButton.FAST_TRAJECTORY)
                surveySettings._pointName = jobdb.getLastTrajectoryName();
            else
                surveySettings._pointName = jobdb.getLastPointName();
        }
        else if (requestCode == 8)
        {
            // Accepting the startup UI closes this screen after resetting the status bar; backing
            // out instead offers the intro once on the map home screen.
            if(resultCode == RESULT_OK) {
                _status_bar_updater = StatusBarUpdater.getInstance();
                _status_bar_updater.setNeedReenableMessages(true);
                _status_bar_updater.setDisconnectedStatus();
                this.finish();
            } else {
                if (this instanceof HomeMapActivity) {
                    if (this.isShowIntroAtStartup()) {
                        this.showIntro();
                        this.setShowIntroAtStartup(false);
                    }
                }
            }
        }
        else if (requestCode == 11)
        {
            // the OAF update screen needs no handling here
        }
        else if (requestCode == 1110)
        {
            updateGridView();
        }
        else if (requestCode == 1256)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                    data.getData();
            }
        }
        else if (requestCode == 25 && resultCode == Activity.RESULT_OK) {
            // TSFormat 0 to 3 selects GSI, SDR, RAW and PNEZ; -1 or any other value keeps the
            // current type.
            int TSFormat = data.getIntExtra("TSFormat", -1);
            if (TSFormat >= 0) {
                switch (TSFormat) {
                    case 0:
                        _export.exportType = ExportDelegate.ExportFormat.TOTS_GSI;
                        break;
                    case 1:
                        _export.exportType = ExportDelegate.ExportFormat.TOTS_SDR;
                        break;
                    case 2:
                        _export.exportType = ExportDelegate.ExportFormat.TOTS_RAW;
                        break;
                    case 3:
                        _export.exportType = ExportDelegate.ExportFormat.TOTS_PNEZ;
                        break;
                }
            }

            int MapInfoMIF = data.getIntExtra("MapInfoMIF", -1);
            int MapInfoTAB = data.getIntExtra("MapInfoTAB", -1);

            int ExportObjects = data.getIntExtra("ExportObjects", 0);
            int ExportTrajectories = data.getIntExtra("ExportTrajectories", 0);

            _export._exportObjects = ExportObjects;
            _export._exportTrajectoriesAs = ExportTrajectories;

            // The MapInfo flags override the total-station format, and TAB is assigned after MIF,
            // so with both set to 1 the export is TAB.
            if (MapInfoMIF == 1 || MapInfoTAB == 1) {
                if (MapInfoMIF == 1)
                    _export.exportType = ExportDelegate.ExportFormat.MAPINFO_MIF;
                if (MapInfoTAB == 1)
                    _export.exportType = ExportDelegate.ExportFormat.MAPINFO_TAB;
            }

            String destPath = data.getStringExtra("FILE_SELECTED");
            boolean showResult = data.getBooleanExtra("OPEN_FILE", false);
            boolean shareResult = data.getBooleanExtra("FILE_SHARING", false);
            boolean sendToTS = data.getBooleanExtra("SEND_TO_TS", false);

            ExportDataset[] exportDataset = getSelectedItemsForExport();
            // Sharing, sending to a total station and opening the result run only when export
            // succeeded; the send screen is told the file is Leica format exactly when GSI was
            // chosen.
            boolean succplParams = _export.export(exportDataset, destPath, _export.exportType, null);

            if (shareResult && succplParams) {
                ShareFile.share(this, new File(destPath));
            }

            if (sendToTS && succplParams) {
                Intent intent = new Intent(this, TSBluetoothExchangeActivity.class);
                intent.putExtra("FileName", destPath);
                intent.putExtra("IsExport", true);
                intent.putExtra("IsLeica", _export.exportType == ExportDelegate.ExportFormat.TOTS_GSI);
                startActivity(intent);
            }

            if (showResult && succplParams) {
                _export.openResultFile(this, new File(destPath));
            }
        }
        else if(requestCode == 9) {
            // A changed start-screen setting closes this screen.
            if(SettingsFragment.isStartAtChanged()){
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty here; called after connection changes, errors and the JMate screen.
     */
    public void updateGridView()
    {
    }

    public void runMap()
    {
        Intent intent = new Intent(this, JavadMapActivity.class);
        startActivity(intent);
    }
    public void runExit()
    {
        if(_status_bar_updater != null)
            _status_bar_updater.setNeedReenableMessages(true);

        Intent intent = new Intent(this, ExitActivity.class);
        this.startActivity(intent);
    }

    /**
     * Empty here; onCreate calls it once per process during startup.
     */
    public void startLogCat()
    {
    }


    /**
     * Empty here; onResume calls it after storing the new job and catalog names.
     */
    public void updateAfterJobOrCatalogChange()
    {
    }

    /**
     * Copies test data when TestCopy.txt exists in the app folder. The job database instance is
     * freed first. Each line is "source<TAB>destination". A line with another column count or a
     * missing source is skipped. A directory replaces any existing destination folder, and a file
     * is copied. An IOException ends the reading quietly. The list file is deleted at the end so
     * the copy runs once.
     */
    public void copyFilesForTestAtStart()
    {
        File testCopyFile = new File(FileFunctions.getAppFolder(), "TestCopy.txt");
        if (testCopyFile.exists())
        {
            JobDB.freeInstance();
            BufferedReader reader = null;
            try
            {
                reader = new BufferedReader(new FileReader(testCopyFile));
                String mLine = reader.readLine();
                while (mLine != null)
                {
                    // The Java literal is backslash plus a tab character, which as a regex matches
                    // one tab; for example "/a/job\t/b/job" splits into two paths.
                    String[] list = mLine.split("\\\t");
                    if (list.length == 2)
                    {
                        File source_file = new File(list[0]);
                        File destination_file = new File(list[1]);
                        if (source_file.exists())
                        {
                            if (source_file.isDirectory())
                            {
                                if (destination_file.exists())
                                    FileFunctions.deleteFolder(destination_file);
                                FileFunctions.copyFolder(source_file, destination_file);
                            }
                            else
                                FileFunctions.copyFile(source_file, destination_file);
                        }
                    }
                    mLine = reader.readLine();
                }
            }
            catch (IOException e)
            {
            }
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            testCopyFile.delete();
        }
    }

    //region DeviceConnectionListener

    @Override
    public void connectedOK(BluetoothSocket socket)
    {
        // Both socket kinds take the same post-connection path.
        handleConnectedOK();
    }

    @Override
    public void connectedOK(MySocketClient socket)
    {
        handleConnectedOK();
    }

    @Override
    public void disconnected()
    {
        // Receiver flags are reset at once; the rest of the cleanup runs through
        // updateInfoAfterDisconnect.
        _isConnected = false;
        _isGNSS = true;
        updateInfoAfterDisconnect();
    }

    /**
     * Refreshes the connection flags from the receiver model and starts the post-connection work;
     * onResume also calls it when a connection was already made earlier.
     */
    public void handleConnectedOK()
    {
        _isConnected = ReceiverModel.getInstance().isWorking();
        _isGNSS = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER;
        updateInfoAfterConnect();
    }

    @Override
    public void setupSurvey()
    {
        SurveySettings surveySettings = SurveySettings.getInstance();
        ReceiverModel receiverModel = ReceiverModel.getInstance();

        boolean isStakeout = surveySettings.isPointStakeout() || surveySettings.isLineStakeout() || surveySettings.isSurfaceStakeout();
        SurveySettings.SurveyButton surveyButton = surveySettings._surveyButton;
        SurveySettings.SurveyButton fastTrajectoryButton = SurveySettings.SurveyButton.FAST_TRAJECTORY;
        boolean is5Hz = surveySettings._is5HzMode;
        is5Hz |= isStakeout;
        receiverModel.enableMessagesForStatusBar(surveySettings._isUseCSFromVRS, is5Hz, false);
    }

    /**
     * Runs postConnectionOnBackgroundThread on a new thread, then posts postConnectionOnMainThread
     * to _updateHandlerVersion; while that handler is null, the main-thread half is skipped.
     */
    public void updateInfoAfterConnect()
    {
        Thread thread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                postConnectionOnBackgroundThread();
                if (_updateHandlerVersion != null)
                {
                    _updateHandlerVersion.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            postConnectionOnMainThread();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * The correction source's reference frame is set before updateReferenceFrameAndNadtoWGS reads
     * it. When both the source's reference frame and its coordinate system are RTCM3 types, the
     * receiver's reported coordinate system is used instead, unless its guid is null. This
     * activity registers again as the connection listener so later disconnects reach it.
     */
    public void postConnectionOnBackgroundThread()
    {
        SurveySettings surveySettings = SurveySettings.getInstance();
        surveySettings.updateAntennaHeight(false);
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        ServerSettings selectedCorrectionSource = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
        if(selectedCorrectionSource != null)
        {
            CSGUID cs = selectedCorrectionSource._rtcm3cs;
            CSGUID refframe = selectedCorrectionSource._refframe;
            if (refframe != null && refframe.isRTCM3() && cs != null && cs.isRTCM3())
            {
                CSGUID receiver_cs = new CSGUID(receiverModel.getCoordinateSystemName());
                if (!receiver_cs.isNull())
                    cs = receiver_cs;
            }
            ConvertAndFormat.getInstance().setRefFrame(selectedCorrectionSource._refframe, cs);
        }
        surveySettings.updateReferenceFrameAndNadtoWGS();
        surveySettings.updateAntennaHeight(false);
        surveySettings.updateTSMeasurementType();

        receiverModel.setDeviceConnectionListener(this);

        SurveyModel surveyModel = SurveyModel.getInstance();
        surveyModel.checkCompassAndLevels();
        surveyModel.initAfterConnection();
        if (receiverModel.isWorking())
        {
            receiverModel.getReceiverInfo();//after connect to GNSS

            // The receiver-type flags are set only while the receiver is working; the repository
            // is told to read coordinate system info from the receiver and is seeded with the
            // current position.
            _isQuattro = receiverModel.isQuattro();
            _isDuo = receiverModel.isDuo();
            _isTriumph3 = receiverModel.isTriumph3();
            _isOmega = receiverModel.isOmega();
            CSRepository cs_repository = CSRepository.getInstance();
            cs_repository.setReadCoordinateSystemInfoListener(receiverModel);
            initCSRepositoryWithCurrentCoordinate();
        }
        else
        {
            _isQuattro = false;
            _isDuo = false;
            _isTriumph3 = false;
            _isOmega = false;
        }
        // Licence state is decided before the OAF expiration check, and CorrectionSources is freed
        // so its next getInstance loads a new instance; the version text is then rebuilt with the
        // receiver info.
        checkOAFAndLicenceInBackground();
        checkOAFExperiation();
        CorrectionSources.freeInstance();

        updateAfterCheckOAFOnBackgroundThread();
    }

    /**
     * UI half of the connection: licence and OAF dialogs, reattaching the status bar, the menu,
     * the grid, the configuration and the version text, in that order.
     */
    public void postConnectionOnMainThread()
    {
        checkOAFAndLicenseOnMainThread();
        if (_status_bar_updater != null)
        {
            _status_bar_updater.setNeedReenableMessages(true);
            _status_bar_updater.connectToActivity(this, null);
        }
        invalidateOptionsMenu();
        updateGridView();
        ConfigurationManager.getInstance(this).getLastConfiguration();
        updateVersionText();
        setAntennaTypeDependsOnReceiver();
    }

    /**
     * Empty here; the last step of postConnectionOnMainThread.
     */
    public void setAntennaTypeDependsOnReceiver()
    {
    }


    /**
     * Seeds the repository with the current position in WGS84 when the receiver has an epoch with
     * a coordinate and the conversion succeeds; otherwise the previous seed stays.
     */
    public void initCSRepositoryWithCurrentCoordinate()
    {
        Coordinate coordinate;
        GPSEpoch epoch;

        ReceiverModel receiverModel = ReceiverModel.getInstance();
        epoch = receiverModel.getEpoch();
        coordinate = epoch != null ? epoch.getCoordinate() : null;

        if(coordinate != null) {
            ConvertAndFormat converter = ConvertAndFormat.getInstance();
            if (converter.toWGS84(coordinate))
                CSRepository.setLatitudeLongitude0(coordinate.lat(), coordinate.lon()); // for select csrepository csgguids by coordinate
        }
    }

    /**
     * Rebuilds the version text from the background thread; it is the same work as
     * updateVersionText.
     */
    public void updateAfterCheckOAFOnBackgroundThread()
    {
        _versionText = getVersionText();
    }

    /**
     * Combines the app licence with the receiver's OAF. The app licence is the stored value:
     * "true" for isJMT, "options" for isJMTR. While a receiver is working, receivers for which
     * isTriumph3 or isOmega is true ignore the app licence, and any receiver with the OAF option
     * counts as licensed. Example: a licensed app on a receiver where isTriumph3 is true, without
     * the option, gives false; an unlicensed app on another receiver with the option gives true.
     */
    public void checkOAFAndLicenceInBackground()
    {
        boolean res = false;
        if (isJMT())
        {
            String licStr = SecurePreferences.getInstance(this).getString("Licensed4.4");
            res = licStr != null && licStr.equals("true");
        }
        else if (isJMTR())
        {
            String licStr = SecurePreferences.getInstance(this).getString("Licensed4.4");
            res = licStr != null && licStr.equals("options");
        }

        ReceiverModel receiverModel = ReceiverModel.getInstance();
        if (receiverModel.isWorking())
        {
            // Triumph-3 and Omega receivers need an OAF option, the app licence is not enough for them
            boolean licensedForReceiver = false;
            if (!receiverModel.isTriumph3() && !receiverModel.isOmega())
                licensedForReceiver = res;
            res = licensedForReceiver || receiverModel.isOAFForJMT();
        }

        _isLicensed = res;
    }

    /**
     * Empty here; the menu path calls it right after disconnectFromReceiver.
     */
    public void disconnectOnMainThread()
    {
    }

    /**
     * Clears the connection and receiver-type flags; runs on the disconnect thread.
     */
    public void postDisconnectionOnBackgroundThread()
    {
        _isConnected = false;
        _isGNSS = true;
        _isQuattro = false;
        _isDuo = false;
        _isTriumph3 = false;
        _isOmega = false;
    }
    /**
     * UI half of the disconnect; CorrectionSources is freed so its next getInstance loads a new
     * instance.
     */
    public void postDisconnectionOnMainThread()
    {
        invalidateOptionsMenu();
        updateGridView();
        updateVersionText();

        CorrectionSources.freeInstance();

    }

    /**
     * Mirrors updateInfoAfterConnect: background reset, then the UI half posted to
     * _updateHandlerVersion, skipped while it is null.
     */
    public void updateInfoAfterDisconnect()
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                postDisconnectionOnBackgroundThread();
                if (_updateHandlerVersion != null)
                {
                    _updateHandlerVersion.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            postDisconnectionOnMainThread();
                        }
                    });
                }

            }
        });
        thread.start();
    }

    /**
     * Empty here; checkOAFAndLicenseOnMainThread calls it first.
     */
    public void  updateAfterCheckOAFOnMainThread(){}
    /**
     * Checks OAF on the receiver after connecting, unless the OAF settings turn CheckAtConnection
     * off; a missing file or key counts as on.
     */
    public void checkOAFExperiation()
    {
        IniFile iniFile = new IniFile();
        File fl = OAFUpdater.getOafSettingsFile();
        iniFile.readIniFile(fl);
        boolean should_check_oaf = iniFile.extractIniValueBool("OAF", "CheckAtConnection", true);
        if (should_check_oaf)
        {
            ReceiverModel receiverModel = ReceiverModel.getInstance();
            if (receiverModel.isWorking())
            {
                receiverModel.checkOAF();
            }
        }

    }
    /**
     * Warns when a connected GNSS receiver is unlicensed. Under isJMTR the dialog offers the store
     * page of the other package, an OAF update (request code 11) or cancel. Otherwise receivers
     * for which isTriumph3 or isOmega is true get their own OAF dialog, and other receivers get a
     * yellow toast. Separately, a working, licensed receiver with an expired OAF starts the
     * OAFUpdater expiration check.
     */
    public void checkOAFAndLicenseOnMainThread()
    {
        updateAfterCheckOAFOnMainThread();
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER &&  _isConnected && _isLicensed == false)
        {
            if (isJMTR())
            {
                ReceiverInfo receiverInfo = ReceiverModel.getInstance().getReceiverInfo();
                String message = "";
                if (receiverInfo != null && receiverInfo.SN != null)
                    message = __("Receiver") + ": " + receiverInfo.Model + " " + receiverInfo.SN + "\n" + __("Id") + ": " + receiverInfo.Id + "\n\n";

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.jmtr_oaf_title);
                message += getString(R.string.jmtr_oaf_message);
                builder.setMessage(message);
                builder.setNegativeButton(R.string.string_load_jmt, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // The market scheme opens the store app; when no activity handles it,
                            // the same listing is opened as a web page.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.eldenia.javadtools")));
                        }
                        catch (ActivityNotFoundException anfe)
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.eldenia.javadtools")));
                        }
                    }
                });
                builder.setNeutralButton(R.string.string_update_oaf, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent oafIntent = new Intent(BaseHomeActivity.this, OAFUpdateActivity.class);
                        startActivityForResult(oafIntent, 11);
                    }
                });
                builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                });
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            }
            else
            {
                ReceiverModel receiverModel = ReceiverModel.getInstance();
                if (receiverModel.isTriumph3() || receiverModel.isOmega())
                {
                    ReceiverInfo receiverInfo = receiverModel.getReceiverInfo();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(receiverModel.isOmega() ? R.string.omega_oaf_title : R.string.triumph3_oaf_title);
                    String message = "";
                    if (receiverInfo != null && receiverInfo.SN != null)
                        message = __("Receiver") + ": " + receiverInfo.Model + " " + receiverInfo.SN + "\n" + __("Id") + ": " + receiverInfo.Id + "\n\n";
                    message += getString(receiverModel.isOmega() ? R.string.omega_oaf_message : R.string.triumph3_oaf_message);
                    builder.setMessage(message);
                    builder.setNeutralButton(R.string.string_update_oaf, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent oafIntent = new Intent(BaseHomeActivity.this, OAFUpdateActivity.class);
                            startActivityForResult(oafIntent, 11);
                        }
                    });
                    builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    });
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();
                }
                else
                    showCenterYellowToast(getString(R.string.jmt_license_error));
            }
        }


        ReceiverModel receiverModel = ReceiverModel.getInstance();
        if (receiverModel.isWorking() && _isLicensed == true)
        {
            if (receiverModel.isOAFExpired())
            {
                OAFUpdater oafUpdater = new OAFUpdater(this, this);
                oafUpdater.checkOAFExpiration(new Handler());
            }
        }
    }

    @Override
    public void connectedLoginError(MySocketClient socket, final String errorstr)
    {
        // The callback can arrive off the main thread, so all UI work and the flag reset are
        // posted to the main looper.
        Handler refresh = new Handler(this.getMainLooper());
        refresh.post(new Runnable()
        {
            public void run()
            {
                if (_status_bar_updater != null)
                {
                    _status_bar_updater.setNeedReenableMessages(true);
                    _status_bar_updater.connectToActivity(BaseHomeActivity.this, null);
                }
                if (errorstr != null && errorstr.length() > 0)
                    showToastLong(errorstr);

                BaseHomeActivity._isQuattro = false;
                BaseHomeActivity._isDuo = false;
                BaseHomeActivity._isTriumph3 = false;
                BaseHomeActivity._isOmega = false;
                invalidateOptionsMenu();
                updateGridView();
            }
        });
    }

    @Override
    public void connectedError(IOException ieo)
    {
        final BaseHomeActivity activity = this;
        // The error text falls back to a translated "Error!". Flags are cleared at once on the
        // calling thread, and the toast and menu update are posted to the main thread.
        String error = ieo != null && ieo.getLocalizedMessage() != null ? ieo.getLocalizedMessage() : __("Error!");
        _isQuattro = false;
        _isDuo = false;
        _isTriumph3 = false;
        _isOmega = false;
        final String errorStr = error;
        Handler refresh = new Handler(this.getMainLooper());

        refresh.post(new Runnable()
        {
            public void run()
            {
                if (_status_bar_updater != null)
                {
                    _status_bar_updater.setNeedReenableMessages(true);
                    _status_bar_updater.connectToActivity(activity, null);
                }
                String errorStr2 = errorStr.trim();
                // The raw socket timeout text is replaced with the app's own connection error
                // string.
                if (errorStr2 != null && errorStr2.indexOf("read failed, socket might closed or timeout") != -1)
                    errorStr2 = getString(R.string.connection_error_str);
                showToastLong(errorStr2);

                invalidateOptionsMenu();
                updateGridView();
            }
        });
    }

    /**
     * Opens the intro screen; callers clear the startup flag right after.
     */
    public void showIntro()
    {
        Intent intent = new Intent(this, IntroActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the intro flag from UI.ini, defaulting to true when the file or key is missing.
     */
    public static boolean isShowIntroAtStartup()
    {
        IniFile iniFile = readUIIniFile();
        return iniFile.extractIniValueBool("UI","IntroAtStartup",true);
    }
    /**
     * Stores "1" or "0" and rewrites the whole UI.ini, keeping the other values that were read.
     */
    public static void setShowIntroAtStartup(boolean show_intro_at_startup)
    {
        IniFile iniFile = readUIIniFile();
        iniFile.setValue("UI", "IntroAtStartup", show_intro_at_startup ? "1" : "0");
        iniFile.saveIniFile(getUIIniFileName(),iniFile.getString());
    }

    public static File getUIIniFileName()
    {
        return new File(FileFunctions.getSettingsFolder(),"UI.ini");
    }
    public static IniFile readUIIniFile()  {
        IniFile iniFile = new IniFile();
        iniFile.readIniFile(getUIIniFileName());
        return iniFile;
    }
    /**
     * Asks the wearable capability client for reachable nodes with the watch capability. The first
     * node in the returned set is used, announced with "/phoneConnected" and no payload, and the
     * message listener is registered. A failed task or an empty set leaves _watchNodeId unset.
     */
    public void checkWatch() {
        Task<CapabilityInfo> task = Wearable.getCapabilityClient(this)
                .getCapability(CAPABILITY_WATCH_APP, CapabilityClient.FILTER_REACHABLE);
        task.addOnCompleteListener(new OnCompleteListener<CapabilityInfo>() {
            public void onComplete(Task<CapabilityInfo> task) {
                if (task.isSuccessful()) {
                    CapabilityInfo info = task.getResult();
                    Set<Node> nodes = info.getNodes();
                    if(nodes.size() > 0) {
                        Node node = nodes.toArray(new Node[0])[0];
                        _watchNodeId = node.getId();
                        Log.d("PHONE", "nodeId="+ _watchNodeId);
                        Wearable.getMessageClient(BaseHomeActivity.this).sendMessage(_watchNodeId, "/phoneConnected", null);

                        connectWatchMessageReceiver();
                    }
                    // We have a capable node
                }
            }
        });
    }
    /**
     * The null check keeps the listener from being added twice, since checkWatch can complete more
     * than once per process.
     */
    public void connectWatchMessageReceiver()
    {
        if(_watchListener == null) {
            _watchListener = new MessageClient.OnMessageReceivedListener() {
                @Override
                public void onMessageReceived(MessageEvent messageEvent) {
                    handleWatchMessageEvent(messageEvent);
                }
            };
            Wearable.getMessageClient(this).addListener(_watchListener);
        }
    }
    /**
     * Answers watch requests by message path and returns true when the path was handled; a null
     * event has path "" and returns false. Replies go to _watchNodeId. Locale.US keeps '.' as the
     * decimal separator whatever the phone's locale.
     */
    public boolean handleWatchMessageEvent(MessageEvent messageEvent)
    {
        String messageData = "";
        String messagePath = messageEvent != null ? messageEvent.getPath() : "";
        if(messagePath.equals("/watchConnected"))
        {
            // Replies on path "watchConnectedOK" with the payload "data".
            Wearable.getMessageClient(this).sendMessage(_watchNodeId, "watchConnectedOK", "data".getBytes());
            return true;
        }
        else if(messagePath.equals("/getPosition"))
        {
            Coordinate coordinate = null;
            ReceiverModel receiverModel = ReceiverModel.getInstance();
            GPSEpoch epoch = receiverModel.getEpoch();
            coordinate = epoch != null ? epoch.getCoordinate() : null;
            int solution_type = 0;
            if(coordinate != null)
            {
                Coordinate dcs_coordinate = coordinate.clone();
                Coordinate CWS_coordinate = coordinate.clone();
                ConvertAndFormat converter = ConvertAndFormat.getInstance();
                converter.toWGS84(dcs_coordinate);
                converter.toCWS(CWS_coordinate);
                solution_type = epoch.solution_type;

                // Reply layout: solution type; then WGS84 system guid, lat and lon to 8 decimals,
                // height to 4; then the same for the working system. No reply is sent when there
                // is no current coordinate.
                String position = String.format(Locale.US, "%1$d;%2$s;%3$.8f;%4$.8f;%5$.4f;%6$s;%7$.8f;%8$.8f;%9$.4f", solution_type,
                                dcs_coordinate.csid.guid, dcs_coordinate.lat(), dcs_coordinate.lon(), dcs_coordinate.alt(),
                                CWS_coordinate.csid.guid, CWS_coordinate.lat(), CWS_coordinate.lon(), CWS_coordinate.alt());

                Wearable.getMessageClient(this).sendMessage(_watchNodeId, "/currentPosition", position.getBytes());
            }

            return true;
        }
        else if(messagePath.equals("/getLevels"))
        {
            ReceiverModel receiverModel = ReceiverModel.getInstance();
            LevelQ levelQ = receiverModel.getLevelQ();
            // Eight semicolon-separated level and compass values, or "no levels" when the receiver
            // has none.
            String levels = levelQ != null && levelQ.hasQ ? String.format(Locale.US, "%1$f;%2$f;%3$f;%4$f;%5$f;%6$f;%7$f;%8$f", levelQ.q00, levelQ.q01, levelQ.q02, levelQ.q12,
                    levelQ.compassMagnetic, levelQ.compassTrue, levelQ.inclinationX, levelQ.inclinationY) : "no levels";

            Wearable.getMessageClient(this).sendMessage(_watchNodeId, "/levels", levels.getBytes());

            return true;
        }
        else if(messagePath.equals("/getSurveyStatus"))
        {
            SurveyModel surveyModel = SurveyModel.getInstance();
            SurveySettings surveySettings = SurveySettings.getInstance();
            // Sends three messages: "STARTED" or "STOPPED" with the current point name, the survey
            // status text, and the target, which is "no" unless a point stakeout has a target with
            // coordinates.
            String survey_status = surveyModel.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED ? "STARTED" : "STOPPED";
            messageData = survey_status + ";";
            messageData += surveySettings._pointName;
            Wearable.getMessageClient(this).sendMessage(_watchNodeId, "/surveySettings", messageData.getBytes());

            String survey_text = surveyModel.getSurveyStatusString(this, true);
            Wearable.getMessageClient(this).sendMessage(_watchNodeId, "/surveyStatus", survey_text.getBytes());

            String targetData = "no";
            boolean target_is_point = surveySettings.isPointStakeout();
            if(target_is_point)
            {
                SelectedPoint point = surveySettings.getTarget();
                if(point != null && point.cooordinate != null)
                {
                    ConvertAndFormat converter = ConvertAndFormat.getInstance();
                    Coordinate wgs84_coordinate = point.cooordinate.clone();
                    Coordinate cws_coordinate = point.cooordinate.clone();
                    converter.toCWS(cws_coordinate);
                    converter.toWGS84(wgs84_coordinate);
                    converter.coordinateToStrings(wgs84_coordinate);
                    converter.coordinateToStrings(cws_coordinate);
                    // The target is sent as WGS84 lat/lon/height followed by the working system's
                    // northing, easting and height.
                    targetData = String.format(Locale.US, "POINT;%1$s;%2$.8f;%3$.8f;%4$.4f;%5$s;%6$.8f;%7$.8f;%8$.4f",
                            wgs84_coordinate.csid.toString(), wgs84_coordinate.lat(), wgs84_coordinate.lon(), wgs84_coordinate.alt(),
                            cws_coordinate.csid.toString(), cws_coordinate.n(), cws_coordinate.e(), cws_coordinate.h());
                }
            }
            Wearable.getMessageClient(this).sendMessage(_watchNodeId, "/target", targetData.getBytes());

            return true;
        }
        else if(messagePath.equals("/getCorrectionSourceName"))
        {
            // An empty string is sent when no source is selected.
            ServerSettings selectedCorrectionSource = CorrectionSources.getInstance(true).getSelectedCorrectionSource();
            if(selectedCorrectionSource != null && selectedCorrectionSource._name != null) {
                messageData = selectedCorrectionSource._name;
            }
            Wearable.getMessageClient(this).sendMessage(_watchNodeId, "/correctionSourceName", messageData.getBytes());
            return true;
        }
        else if(messagePath.equals("/getCorrectionSources"))
        {
            // Source names are joined with "|"; for example "A" and "B" give "A|B", and no sources
            // give "".
            CorrectionSources correctionSources = CorrectionSources.getInstance(true);
            String[] list = correctionSources.getServerNames();
            for(String name: list) {
                if(messageData.length() > 0)
                    messageData += "|";
                messageData += name;
            }
            Wearable.getMessageClient(this).sendMessage(_watchNodeId, "/correctionSources", messageData.getBytes());
            return true;
        }
        else if(messagePath.equals("/startRTKRover"))
        {
            // The watch can start or stop the RTK rover the same way the menu items do.
            RTKRoverSetup rtkRoverSetup = new RTKRoverSetup(this, this);
            rtkRoverSetup.startRTKRover(true, 0);
            return true;
        }
        else if(messagePath.equals("/stopRTKRover"))
        {
            RTKRoverSetup rtkRoverSetup = new RTKRoverSetup(this, this);
            rtkRoverSetup.stopRTK(false);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy()
    {
        // The licence checker is released here; onDestroy of the licensing library unbinds its
        // service connection.
        super.onDestroy();
        if (_licenceChecker != null)
        {
            _licenceChecker.onDestroy();
            _licenceChecker = null;
        }
    }

    /**
     * The activity's own survey-run check, with the same rule as the listener in runJobs: running
     * means ESM_STARTED.
     */
    @Override
    public boolean isSurveyRun()
    {
        return SurveyModel.getInstance().getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED;
    }

    @Override
    public void stopSurvey()
    {
        SurveyModel.getInstance().stopSurvey();
    }

    /**
     * Called through the debug interface registered with the receiver info screen.
     */
    @Override
    public void runDebug()
    {
        Intent idCatalog = new Intent(this, DebugActivity.class);
        BaseHomeActivity.this.startActivity(idCatalog);
    }

    /**
     * Empty here: connection prompts, catalog point adds and NVRAM clean notices are ignored by
     * this class.
     */
    @Override
    public void connectionPrompt(String prompt) {

    }

    @Override
    public void addCatalogPoint(JavadActivity activity) {

    }

    @Override
    public void beforeCleanNVRAM()
    {
    }

    /**
     * OAF check and load results are ignored here; licence state is decided in
     * checkOAFAndLicenceInBackground.
     */
    @Override
    public void checkOAFResult(boolean hasExp, String oaf) {

    }

    @Override
    public void loadOAFResult(boolean valid, String reason) {

    }

}
