/*
 * Runs the main screen, which shows the job's points list, a map with survey or stakeout controls,
 * or survey or stakeout controls without a map. It does this by swapping fragments in three
 * containers: map, map_tools and points_or_survey. onCreate picks a starting Mode from LastMode or
 * from _workAs and passes it to switchFrame. switchFrame routes to switchToPoints,
 * switchToMapSurvey or switchToSurveyStakeoutWithoutMap, and each of these ends in setAndSaveMode,
 * so _mode and the stored mode follow the fragment on screen. Receiver connection and licence
 * state decide whether survey fragments and the status bar appear, and the connection callbacks
 * re-check them. updateMaps applies map-provider changes, either by reconfiguring the current map
 * fragment or by finishing and restarting the activity.
 */
package com.eldenia.javadmain;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.material.navigation.NavigationView;
import com.google.ar.core.ArCoreApk;
import com.google.ar.core.examples.java.helloar.HelloArActivity;
import com.eldenia.catalog.Catalogs;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.importexport.gui.DwgImportDelegate;
import com.eldenia.javadmain.preferences.SettingsFragment;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.canvas.JavadCanvasMapFragment;
import com.eldenia.map.google.JavadCMapFragment;
import com.eldenia.map.google.StakeoutCMapFragment;
import com.eldenia.map.mapbox.MapBoxFragment;
import com.eldenia.map.opengl.JavadOpenGLMapFragment;
import com.eldenia.map.osm.JavadOsmMapFragment;
import com.eldenia.map.osm.StakeoutOsmMapFragment;
import com.eldenia.map.teigha.JavadTeighaMapFragment;
import com.eldenia.map.yandexv3.JavadY3MapFragment;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.exportreport.ExportAndReport;
import com.eldenia.storage.exportreport.ImportDelegate;
import com.eldenia.storage.exportreport.JavadImport;
import com.eldenia.storage.exportreport.StoreDataImportInterfaceToJob;
import com.eldenia.storage.gui.PointsFragment;
import com.eldenia.storage.gui.SwitchToMapInterface;
import com.eldenia.survey.BaseSurveyStakeoutFromActivity;
import com.eldenia.survey.FragmentWithMapAndImport;
import com.eldenia.survey.LastMode;
import com.eldenia.survey.LastMode.Mode;
import com.eldenia.survey.MapHandler;
import com.eldenia.survey.MapToolsFragment;
import com.eldenia.survey.OnSurveyTypeChangeListener;
import com.eldenia.survey.SetTargetInterface;
import com.eldenia.survey.StakeoutOnMapFragment;
import com.eldenia.survey.StakeoutWithoutMapFragment;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveyOnMapFragment;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.SurveyWithoutMapFragment;
import com.eldenia.survey.UpdateSurveyStakeoutControlsToDraw;
import com.eldenia.survey.preferences.UpdateSettingButtonListener;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;
import com.eldenia.utils.ringtone.JavadRingtoneManager;
import com.opendesign.android.CadLayer;
import com.opendesign.android.IRelaunchActivity;
import com.opendesign.android.TeighaDWGJni;

import java.io.File;
import java.util.ArrayList;

/**
 * Host activity for the points, survey and stakeout screens. It also receives callbacks from the
 * map tools, the import code, the survey fragments and the native CAD layer.
 */
public class HomeMapActivity extends BaseHomeActivity
		implements NavigationView.OnNavigationItemSelectedListener, OnSurveyTypeChangeListener, DwgImportDelegate, ImportDelegate,
		UpdateMapAfterUserInteraction, UpdateSurveyStakeoutControlsToDraw, SwitchToMapInterface,
		UpdateSettingButtonListener, SetTargetInterface, IRelaunchActivity {

	/**
	 * Black-theme state recorded at the last resume, used to detect a theme change. It is static,
	 * so the value outlives this instance.
	 */
	public static boolean _g_PrevThemeBlack;
	/**
	 * True until the first onResume in the process has recorded the theme. That first resume only
	 * records the theme and does not compare it.
	 */
	public static boolean is_g_PrevThemeBlackFirstTime = true;

	/**
	 * Created lazily by setMapHandler and set back to null when switching to the points list or to
	 * the no-map survey screen. Every use checks it for null.
	 */
	public MapHandler _mapHandler;
	/**
	 * Set by the theme menu items and read by updateMaps, which blanks the CAD map container while
	 * it is set. Cleared only when updateMaps reaches its end.
	 */
	static public boolean changeTheme = false;

	/**
	 * Snapshot of organize-view settings, taken just before OrginizeViewActivity opens.
	 * checkAfterOrginizeView compares the settings against it when the activity returns.
	 */
	public boolean _prevSurveyStakeoutOnMap = false;
	public SurveySettings.SurveyControlOrientation _prevSurveyControlOrientation;
	public boolean _prevTransfluency = false;
	public boolean _prevUseDescriptions = false;
	public boolean _prevUseCodes = false;
	/**
	 * Mode currently shown. Most mode-dependent branches (menus, bars, back key) read this field
	 * rather than inspecting the fragments.
	 */
	public Mode _mode = Mode.UNKNOWN;
	/**
	 * Flags raised by checkAfterOrginizeView. onResume applies them and then clears them.
	 */
	public boolean _needChangeSurveyFrame = false;
	public boolean _needRelocateControls = false;
	public boolean _needChangeSurveyControls = false;
	/**
	 * Swipe handler for the survey text area. It is built once while gestures are enabled and set
	 * to null when they are disabled.
	 */
	public OnSwipeTouchListener _swipeListener;
	/**
	 * True when the activity was started directly in points mode through _workAs. In that case
	 * Back leaves the activity instead of returning to the map.
	 */
	public boolean _initialPoints = false;
	/**
	 * Set true in onResume when ARCore reports a supported state. The AR stakeout menu item is
	 * shown only while it is set.
	 */
	public boolean _enableAr = false;
    /**
     * Scroll state of the points list, saved when leaving the list for the map and passed to the
     * next PointsFragment that is created.
     */
    public int _lastTopItemIndex = 0;
    public int _lastTopItemPosition = 0;

	/**
	 * True only while onCreate runs. ShowToastLong routes toasts through runOnUiThread while this
	 * is set.
	 */
	public boolean _isOnCreate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before the base onCreate so that toasts raised during setup take the ShowToastLong
		// path that uses runOnUiThread.
		_isOnCreate = true;
		// On a fresh launch, a stored POINTS or UNKNOWN mode is replaced with a survey mode, on
		// the map or not depending on _surveyStakeoutOnMap. This keeps a fresh launch from
		// reopening in the points list.
		if (!_isLaunched) {
			Mode lastMode = LastMode.readLastMode();
			if (lastMode == Mode.POINTS || lastMode == Mode.UNKNOWN) {
				SurveySettings settings = SurveySettings.getInstance();
				lastMode = settings._surveyStakeoutOnMap ? Mode.SURVEYONMAP : Mode.SURVEY;
				LastMode.saveMode(lastMode);
			}
		}
		// switchFrame decides whether to switch by looking at the fragment actually present, not
		// this field, so resetting it does not suppress the first switch.
		_mode = Mode.UNKNOWN;

		// The exit flag is checked straight after the base setup, and the rest of onCreate is
		// skipped when it is set.
		super.onCreate(savedInstanceState, R.layout.activity_home_map);

		if (MainActivity._isExit) return;

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The drawer toggle and the navigation listener are installed only when the app is not in
		// startup-with-menu mode.
		if (!isStartupWithMenu()) {

			ActionBar bar = getSupportActionBar();
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setHomeButtonEnabled(true);
			bar.setHomeAsUpIndicator(R.drawable.ic_menu);

			DrawerLayout drawer = findViewById(R.id.drawer_layout);
			ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
				@Override
				public void onDrawerStateChanged(int newState) {
					// When the drawer starts settling and the receiver is connected but no version
					// text has been loaded yet, the text is fetched so the header shows receiver
					// details.
					if (newState == DrawerLayout.STATE_SETTLING) {
						if (ReceiverModel.getInstance().isWorking()) {
							if (_versionText == null || _versionText.length == 0)
								updateVersionText();
						}
					}
				}
			};

			drawer.addDrawerListener(toggle);
			toggle.syncState();

			NavigationView navigationView = findViewById(R.id.nav_view);
			navigationView.setNavigationItemSelectedListener(this);
			// The header button shows serial text (see versionTextChanged), and clicking it opens
			// the receiver information screen.
			Button view = navigationView.getHeaderView(0).findViewById(R.id.nav_header_textView);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runInfoReceiver();
				}
			});

			updateNavigationDrawlerMenu();
		}

		_initialPoints = false;
		// The stored mode is read again here, so it reflects the fresh-launch normalisation done
		// above.
		Mode lastMode = LastMode.readLastMode();
		// A non-empty _workAs overrides the stored mode. Example: "STAKEOUT" with
		// _surveyStakeoutOnMap true gives STAKEOUTONMAP, and a non-stakeout button becomes
		// STAKEOUT_POINT.
		if (_workAs != null && _workAs.length() > 0) {
			SurveySettings settings = SurveySettings.getInstance();
			if (_workAs != null && _workAs.equals("SURVEY")) {
				lastMode = settings._surveyStakeoutOnMap ? Mode.SURVEYONMAP : Mode.SURVEY;
				// Survey mode must not keep a stakeout button. switchToMapSurvey2 picks the
				// stakeout fragment from _surveyButton, so leaving one here would open stakeout
				// instead of survey.
				if (settings._surveyButton == SurveySettings.SurveyButton.STAKEOUT_POINT || settings._surveyButton == SurveySettings.SurveyButton.STAKEOUT_LINE || settings._surveyButton == SurveySettings.SurveyButton.STAKEOUT_SURFACE)
					settings._surveyButton = SurveySettings.SurveyButton.POINT;
			}
			else
			if (_workAs != null && _workAs.equals("STAKEOUT")) {
				lastMode = settings._surveyStakeoutOnMap ? Mode.STAKEOUTONMAP : Mode.STAKEOUT;
				// The reverse rule: stakeout mode needs one of the three stakeout buttons, and
				// STAKEOUT_POINT is the default.
				if (settings._surveyButton != SurveySettings.SurveyButton.STAKEOUT_POINT && settings._surveyButton != SurveySettings.SurveyButton.STAKEOUT_LINE && settings._surveyButton != SurveySettings.SurveyButton.STAKEOUT_SURFACE)
					settings._surveyButton = SurveySettings.SurveyButton.STAKEOUT_POINT;
			}
			else if (_workAs != null && _workAs.equals("POINTS")) {
				lastMode = Mode.POINTS;
				// Marks the list as the entry screen, which changes how onBackPressed behaves.
				_initialPoints = true;
			}
			setAndSaveMode(lastMode);
		}

		// On a new activity the container is empty, so getCurrentMode gives UNKNOWN and any known
		// mode triggers a switch. An UNKNOWN lastMode equals that, so nothing is switched.
		this.switchFrame(lastMode);

		_isOnCreate = false;

	}

	/**
	 * Shows or hides the drawer groups by device type. A TS device shows the TS group and hides
	 * the RTK, post-processing and receiver groups; any other device does the reverse. Each item
	 * is checked for null because the menu may lack it.
	 */
	public void updateNavigationDrawlerMenu() {
		NavigationView navigationView = findViewById(R.id.nav_view);
		Menu navigationMenu = navigationView.getMenu();
		if (navigationMenu != null) {

			{
				// The item is visible only when JMTBranches.hasJMATE returns true.
				if (navigationMenu.findItem(R.id.nav_jmate) != null) {
					if (!JMTBranches.hasJMATE())
						navigationMenu.findItem(R.id.nav_jmate).setVisible(false);
					else
						navigationMenu.findItem(R.id.nav_jmate).setVisible(true);
				}
			}

			boolean isTS = (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS);
			if (navigationMenu.findItem(R.id.nav_ts_group) != null) {
				navigationMenu.findItem(R.id.nav_ts_group).setVisible(isTS);
			}
			if (navigationMenu.findItem(R.id.nav_rtk_group) != null) {
				navigationMenu.findItem(R.id.nav_rtk_group).setVisible(!isTS);
			}
			if (navigationMenu.findItem(R.id.nav_post_proc_group) != null) {
				navigationMenu.findItem(R.id.nav_post_proc_group).setVisible(!isTS);
			}
			if (navigationMenu.findItem(R.id.nav_receiver_group) != null) {
				navigationMenu.findItem(R.id.nav_receiver_group).setVisible(!isTS);
			}
		}
	}

    /**
     * The one place that keeps _mode and the mode persisted by LastMode in step. Every switch
     * method ends by calling it.
     */
    public void setAndSaveMode(Mode mode) {
        _mode = mode;
        LastMode.saveMode(_mode);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Any of the three SUPPORTED_* states enables AR, even when ARCore is not installed or too
		// old. Other states leave the flag unchanged.
		ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(this);
		if (availability == ArCoreApk.Availability.SUPPORTED_APK_TOO_OLD || availability == ArCoreApk.Availability.SUPPORTED_INSTALLED || availability == ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED) {
			_enableAr = true;
		}

		// The AR check above runs even when the activity is about to finish because of the exit
		// flag.
		if (MainActivity._isExit) {
			finish();
			return;
		}

		// The first resume only records the theme. Later resumes reapply it when it has changed,
		// passing 2 for black and 1 otherwise to changeToTheme.
		if (is_g_PrevThemeBlackFirstTime) {
			_g_PrevThemeBlack = ThemeUtils.isBlackTheme();
			is_g_PrevThemeBlackFirstTime = false;
		}
		else {
			boolean b = ThemeUtils.isBlackTheme();
			if (b != _g_PrevThemeBlack) {
				_g_PrevThemeBlack = ThemeUtils.isBlackTheme();

				ThemeUtils.changeToTheme(this, _g_PrevThemeBlack ? 2 : 1);
			}
		}

		// The receiver and control work below runs only for the four survey or stakeout modes.
		// POINTS and UNKNOWN skip it.
		if (_mode == Mode.SURVEYONMAP || _mode == Mode.STAKEOUTONMAP || _mode == Mode.SURVEY || _mode == Mode.STAKEOUT) {
			ReceiverModel model = ReceiverModel.getInstance();
			if (model.isWorking()) {
				model.getCoordinateSystemInfo();
			}

			// Creates the map handler if it is missing, or rebinds the existing one to this
			// activity. This also happens in the no-map SURVEY and STAKEOUT modes.
			setMapHandler();

			{
				View imageButton1 = findViewById(R.id.imageButton1);
				if (imageButton1 != null)
					imageButton1.setVisibility(View.INVISIBLE);
			}

			// Set when the organize-view screen changed the on-map setting. The frame is rebuilt
			// in the matching form, and the other two flags are cleared with it, so no separate
			// relocation runs on this resume.
			if (_needChangeSurveyFrame) {
				SurveySettings settings = SurveySettings.getInstance();
				if (settings._surveyStakeoutOnMap) {
					switchToMapSurvey();
				} else {
					switchToSurveyStakeoutWithoutMap();
				}

				_needChangeSurveyFrame = false;
				_needRelocateControls = false;
				_needChangeSurveyControls = false;
			}

			// Relocation hides the survey bar, re-shows the status bar (which re-aligns its
			// container from the control orientation), and then re-shows the survey bar. A change
			// of controls alone only clears the flags.
			if (_needRelocateControls || _needChangeSurveyControls) {

				if (_needRelocateControls) {
					if (_mode == Mode.SURVEYONMAP || _mode == Mode.STAKEOUTONMAP || _mode == Mode.SURVEY || _mode == Mode.STAKEOUT) {
						hideSurveyOrStakeoutBar();
					}
					showStatusBar();
					if (_mode == Mode.SURVEYONMAP || _mode == Mode.STAKEOUTONMAP || _mode == Mode.SURVEY || _mode == Mode.STAKEOUT)
						showSurveyOrStakeoutBar();
				}
				_needRelocateControls = false;
				_needChangeSurveyControls = false;
			}

			// Long-click handling, the status bar and the map-tools callbacks are wired only while
			// the receiver is connected and licensed. The map tools exist only in the on-map
			// modes.
			if (isConnectedAndLicencedWithoutToast()) {
				setOnActionLongClickListener();
				showStatusBar();
				if (_mode == Mode.SURVEYONMAP || _mode == Mode.STAKEOUTONMAP) {
					MapToolsFragment maptools = (MapToolsFragment) getSupportFragmentManager().findFragmentById(R.id.map_tools);
					if (maptools != null) {
						maptools.setHideSurveyStakeoutToDraw(this);
						maptools.setSetTargetInterface(this);
						maptools.updateInterface(false);
						maptools.updatePositionButton();
					}
				}
			}


		}
		// Markers are rebuilt on every resume, so job changes made on other screens appear on the
		// map.
		if (_mapHandler != null)
			_mapHandler.resetPointsAndMarkers();

		// May finish and restart the activity when the map provider setting no longer matches the
		// map fragment.
		updateMaps();
		JobDB db = JobDB.getInstance();
		// With no saved map region, the map is centred on the receiver position once one arrives.
		if (db.getMapRegion() == null) {
			setPositionOnMapAfterConnect();
		}

	}

	@Override
	public void onPause() {
		// Before pausing, a snapshot of the current map is written to preview.png in the job
		// folder.
		Fragment f = getMapFragment();

		File file = new File(FileFunctions.getJobFolder(), "preview.png");
		((MapComponent) f).createSnapshot(file.getPath());

		super.onPause();

		if (_mapHandler != null)
			_mapHandler.onPause();

		// Interrupting ends the positioning thread's sleep; its catch block then leaves the loop.
		// The field is cleared so a later resume can start a new thread.
		if (_postConnectionSetInitialPositionThread != null) {
			_postConnectionSetInitialPositionThread.interrupt();
			_postConnectionSetInitialPositionThread = null;
		}
	}

	@Override
	public void updateAfterJobOrCatalogChange() {
		// Markers are reset only when both a job name and a catalog name are set. The points list
		// is refreshed only when it is the screen showing.
		if (_mapHandler != null && _jobname != null && _catalogname != null)
			_mapHandler.resetPointsAndMarkers();
		if (_mode == Mode.POINTS) {
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
			if (f != null && f instanceof PointsFragment) {
				PointsFragment p = (PointsFragment) f;
				p.doRefresh();
			}
		}
		SurveyModel.getInstance().resetPreviousRTKBaseParameters();
	}

	@Override
	public void updateVersionText() {
		// Refreshes the drawer header after the base class has loaded the new version text.
		super.updateVersionText();
		versionTextChanged();
	}

	/**
	 * Non-null while a positioning thread runs. The thread clears it from the main thread, and
	 * only if the field still refers to that thread, so a newer thread is not dropped.
	 */
	public Thread _postConnectionSetInitialPositionThread = null;
	/**
	 * Set to true on the main thread once the map has zoomed to the first usable position.
	 */
	public boolean setPositionOK = false;

	/**
	 * Runs only in the on-map modes, and starts at most one positioning thread at a time.
	 */
	public void setPositionOnMapAfterConnect() {
		if (_mode == Mode.SURVEYONMAP || _mode == Mode.STAKEOUTONMAP) {

			if (_postConnectionSetInitialPositionThread == null) {
				// The no-argument Handler binds to the calling thread's looper. The callers are
				// lifecycle and main-thread callbacks, so its posts run on the main thread.
				Handler handler = new Handler();
				// Waits up to about a minute for a position, then sets the magnetic declination and zooms the map to it
				_postConnectionSetInitialPositionThread = new Thread(new Runnable() {
					@Override
					public void run() {

						ReceiverModel rm = ReceiverModel.getInstance();
						setPositionOK = false;
						int n = 0;
						// Polls once a second while the receiver stays connected. n++ > 60 first
						// holds after the 62nd sleep, so the wait lasts about 62 seconds at most.
						while (rm.isWorking()) {
							GPSEpoch e = rm.getEpoch();
							Coordinate c = null;
							if (e != null) {
								c = e.getCoordinate();
							}
							// Only an epoch whose coordinate converts to WGS84 is used.
							// GeomagneticField takes latitude and longitude in degrees plus the
							// current time in milliseconds, and returns declination in degrees,
							// which is converted before LevelQ stores it.
							if (c != null && ConvertAndFormat.getInstance().toWGS84(c)) {
								GeomagneticField geomagneticField = new GeomagneticField((float) c.lat(), (float) c.lon(), (float) c.alt(),
										System.currentTimeMillis());
								LevelQ.setMagneticDeclination(DEG2RAD.Deg2Rad(geomagneticField.getDeclination()));

								if (handler != null) {
									final GPSEpoch epoch = e;
									// The zoom is posted because the map fragment is touched from
									// the main thread only.
									handler.post(new Runnable() {
										@Override
										public void run() {
											final SurveyPoint sp = new SurveyPoint();
											sp.position = epoch;
											zoomTo(sp);
											setPositionOK = true;
										}
									});
								}
								// One usable position is enough, so the loop ends after the first
								// one.
								break;
							}
							try {
								Thread.sleep(1000);
								if (n++ > 60) break;
							}
							catch (InterruptedException ex) {
								// An interrupt from onPause ends the loop without zooming.
								break;
							}
						}

						boolean b = setPositionOK;

						// The thread reference is captured so that the posted runnable clears the
						// field only if no newer thread has replaced it.
						final Thread self = Thread.currentThread();
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (_postConnectionSetInitialPositionThread == self)
									_postConnectionSetInitialPositionThread = null;
							}
						});
					}
				});

				_postConnectionSetInitialPositionThread.start();
			}
		}
	}

	@Override
	public void postConnectionOnMainThread() {
		super.postConnectionOnMainThread();
		versionTextChanged();
		updateNavigationDrawlerMenu();
		setPositionOnMapAfterConnect();
	}

	@Override
	public void postDisconnectionOnMainThread() {
		// After disconnecting, the drawer groups are reset and any survey or stakeout fragment is
		// removed.
		super.postDisconnectionOnMainThread();
		updateNavigationDrawlerMenu();

		hideSurveyOrStakeoutBar();
	}

	@Override
	public void zoomTo(MapItem e) {
		Fragment f = getMapFragment();
		if (f != null && f instanceof MapComponent) {
			MapComponent component = (MapComponent) f;
			component.zoomTo(e);
		}
	}

	@Override
	public void updateAfterCheckOAFOnMainThread() {
		if (_mode == Mode.SURVEYONMAP || _mode == Mode.STAKEOUTONMAP || _mode == Mode.SURVEY || _mode == Mode.STAKEOUT) {
			if (_isLicensed) {
				showStatusBar();
				showSurveyOrStakeoutBar();
			}
			else {
				hideSurveyOrStakeoutBar();
				if (_mode == Mode.SURVEY || _mode == Mode.STAKEOUT) {
					View button = getActionButton();
					if (button != null) {
						button.setVisibility(View.GONE);
					}
				}
			}
			// Map tools exist only in the on-map modes, and their buttons depend on licence state.
			if (_mode == Mode.SURVEYONMAP || _mode == Mode.STAKEOUTONMAP) {
				MapToolsFragment maptools = (MapToolsFragment) getSupportFragmentManager().findFragmentById(R.id.map_tools);
				if (maptools != null) {
					maptools.updateInterface(false);
					maptools.updatePositionButton();
				}
			}
		}
	}

	/**
	 * Header text: the first line is a fixed title with firmware text below it (element 0), and
	 * the button shows elements 1 and 2 on two lines. All three become empty strings when the
	 * array is null or empty.
	 */
	public void versionTextChanged() {
		String fw1 = _versionText != null && _versionText.length > 0 ? _versionText[0] : "";
		String sn1 = _versionText != null && _versionText.length > 0 ? _versionText[1] : "";
		String sn2 = _versionText != null && _versionText.length > 0 ? _versionText[2] : "";

		NavigationView navigationView = findViewById(R.id.nav_view);
		View headerview = navigationView.getHeaderView(0);

		String jtext = "Field Survey Suite";
		TextView textViewVersion = headerview.findViewById(R.id.nav_header_version_info);
		textViewVersion.setText(jtext + "\n" + fw1);

		Button textViewSerial = headerview.findViewById(R.id.nav_header_textView);
		textViewSerial.setText(sn1 + "\n" + sn2);
	}

	@Override
	public void disconnectOnMainThread() {
		StatusBarUpdater.getInstance().setDisconnectedStatus();

		updateVersionText();

		hideSurveyOrStakeoutBar();

		MapToolsFragment maptools = (MapToolsFragment) getSupportFragmentManager().findFragmentById(R.id.map_tools);
		if (maptools != null) {
			maptools.updateInterface(false);
			maptools.updatePositionButton();
		}
	}

	@Override
	public void onUpdateMapAfterUserInteraction () {
		MapToolsFragment maptools = (MapToolsFragment) getSupportFragmentManager().findFragmentById(R.id.map_tools);
		if (maptools != null) {
			maptools.setHideSurveyStakeoutToDraw(this);
			maptools.setHideSurveyStakeoutToDraw(this);
			maptools.onUpdateMapAfterUserInteraction();
		}
	}

	@Override
	public void hideSurveyStakeoutControlsToDraw (boolean hide) {
		if (hide)
			hideStatusBar();
		else
			showStatusBarOnly();
		View surveybar = findViewById(R.id.surveying_bar);
		if (surveybar != null)
			surveybar.setVisibility(hide ? View.GONE : View.VISIBLE);

		{
			View rowStakeoutTexts = findViewById(R.id.stakeout_bar);
			if (rowStakeoutTexts != null)
				rowStakeoutTexts.setVisibility(hide ? View.GONE : View.VISIBLE);
		}

		View tableTexts = findViewById(R.id.tableStakeoutTexts);
		if (tableTexts != null)
			tableTexts.setVisibility(!hide ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {
		if (isStartupWithMenu()) {
			if (_mode == Mode.POINTS && !_initialPoints) {
				switchToMapSurvey();
			}
			else {
				super.onBackPressed2();
			}
		}
		else {
			DrawerLayout drawer = findViewById(R.id.drawer_layout);
			if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
				drawer.closeDrawer(GravityCompat.START);
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		int menuRes = R.menu.home_map_surveyonmap;
		if (_mode == Mode.POINTS) {
			menuRes = R.menu.home_map_points;
		}
		else if (_mode == Mode.SURVEY) {
			menuRes = R.menu.home_map_survey;
		}
		else if (_mode == Mode.SURVEYONMAP) {
			menuRes = R.menu.home_map_surveyonmap;
		}
		else if (_mode == Mode.STAKEOUT) {
			menuRes = R.menu.home_map_stakeout;
		}
		else if (_mode == Mode.STAKEOUTONMAP) {
			menuRes = R.menu.home_map_stakeoutonmap;
		}

		if (MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.DXF)
            menu.add(0, cad_layers_id, 123, __("CAD layers")).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return super.onCreateOptionsMenu(menu, menuRes);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The AR item is shown only when ARCore reported a supported state and either the receiver
		// is a Triumph3 or AR stakeout is enabled in map settings.
		MenuItem item = menu.findItem(R.id.stakeout_ar);
		if (item != null && _enableAr && (ReceiverModel.getInstance().isTriumph3() || (MapSettings.getInstance().isArStakeoutEnabled())))
			item.setVisible(true);
		else if (item != null) item.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * Id of the CAD layers item, which is added in code and matched in onOptionsItemSelected.
     * Resource ids are checked first there, so it has to differ from them.
     */
    static public int cad_layers_id = 1037;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The order of checks matters: the map handler gets each item before the theme, AR and CAD
		// items do.
		int id = item.getItemId();
		if (id == R.id.action_list) {
			switchToPoints();
			return true;
		}
		// From the list, this opens the map. From no-map survey or stakeout, the fragment switches
		// to its point map. In the on-map modes it is consumed with no action.
		if (id == R.id.action_map) {
			if (_mode == Mode.POINTS) {
				switchToMapSurvey();
			}
			else if (_mode == Mode.SURVEY || _mode == Mode.STAKEOUT) {
				switchToSurveyPointsMap();
			}
			return true;
		}
		if (item.getItemId() == com.eldenia.survey.R.id.action_import) {
			runImport();
			return true;
		}
		if (item.getItemId() == com.eldenia.survey.R.id.action_export) {
			runExport();
			return true;
		}
		// The current settings are saved first. The result for request 31 runs
		// checkAfterOrginizeView, and the next onResume applies any changes.
		if (id == R.id.orginize_view) {
			SurveySettings settings = SurveySettings.getInstance();
			_prevSurveyStakeoutOnMap = settings._surveyStakeoutOnMap;
			_prevSurveyControlOrientation = settings._surveyControlOrientation;
			_prevTransfluency = settings._translucentControls;
			_prevUseDescriptions = settings._showDescriptionView;
			_prevUseCodes = settings._showCodeView;
			Intent intent = new Intent(this, OrginizeViewActivity.class);
			startActivityForResult(intent, 31);
			return true;
		}
		if (_mapHandler != null && _mapHandler.onOptionsItemSelected(item))
			return true;
		// Acts only when the theme is not black yet. Recording true in _g_PrevThemeBlack first
		// means onResume's comparison sees the new theme as already known. Both theme items return
		// false.
		if (item.getItemId() == R.id.action_theme_dark) {
			if (!ThemeUtils.isBlackTheme()) {
				_g_PrevThemeBlack = true;
				changeTheme = true;
				super.onOptionsItemSelected(item);
				updateMaps();
			}
			return false;
		}
		if (item.getItemId() == R.id.action_theme_light) {
			if (ThemeUtils.isBlackTheme()) {
				_g_PrevThemeBlack = false;
				changeTheme = true;
				// The light branch refreshes the maps before calling the base handler. changeTheme
				// stays set until updateMaps runs to its end.
				updateMaps();
				super.onOptionsItemSelected(item);
			}
			return false;
		}
		// Passes grid offsets to the AR screen. Example: target (100, 200, 10) and current (90,
		// 205, 9) give dX 10, dY -5 and dZ 1. The target is cloned so the stored target is not
		// converted in place.
		if (item.getItemId() == R.id.stakeout_ar) {
			Intent intent = new Intent(this, HelloArActivity.class);
			GPSEpoch epoch = ReceiverModel.getInstance().getEpoch();
			Coordinate currentCoordinate = null;
			if (epoch != null)
				currentCoordinate = epoch.getCoordinate();
			ConvertAndFormat.getInstance().toCWSGrid(currentCoordinate);
			Coordinate targetCoordinate = SurveySettings.getInstance().getTarget() != null ? SurveySettings.getInstance().getTarget().cooordinate.clone() : null;
			if (targetCoordinate != null)
				ConvertAndFormat.getInstance().toCWSGrid(targetCoordinate);

			// Without both coordinates the AR screen still opens, but with no position extras.
			if (currentCoordinate != null && targetCoordinate != null) {
				double dX = targetCoordinate.c[0] - currentCoordinate.c[0];
				double dY = targetCoordinate.c[1] - currentCoordinate.c[1];
				double dZ = targetCoordinate.c[2] - currentCoordinate.c[2];

				intent.putExtra("dX", dX);
				intent.putExtra("dY", dY);
				intent.putExtra("dZ", dZ);

				intent.putExtra("TargetX", targetCoordinate.c[0]);
				intent.putExtra("TargetY", targetCoordinate.c[1]);
				intent.putExtra("TargetZ", targetCoordinate.c[2]);

				intent.putExtra("CurrentX", currentCoordinate.c[0]);
				intent.putExtra("CurrentY", currentCoordinate.c[1]);
				intent.putExtra("CurrentZ", currentCoordinate.c[2]);
			}

			startActivity(intent);
		}
        else if (item.getItemId() == cad_layers_id) {
            // Lists the layers from the native library, checked when a layer is not off. Each
            // toggle sets the layer's off state and redraws that layer on the CAD map. With no
            // layers, it returns false and shows nothing.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Cad Layers");

            final CadLayer layers[] = (CadLayer[]) TeighaDWGJni.getLayers();
            if (layers == null || layers.length == 0) return false;
            ArrayList<CharSequence> lst = new ArrayList<>();
            final boolean[] check = new boolean[layers.length];
            for (int i = 0; i < layers.length; i++) {
                lst.add(layers[i].getName());
                check[i] = !layers[i].isOff();
            }
            CharSequence seq[] = lst.toArray(new CharSequence[0]);
            builder.setMultiChoiceItems(seq, check, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                    layers[which].getHandle();
                    layers[which].setOff(!isChecked);
                    ((JavadTeighaMapFragment) getMapFragment()).updateCadLayer(layers[which]);
                }
            });
            // OK only closes the dialog, because each toggle has already been applied.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

            return true;
        }
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		if (id == R.id.nav_wizard) {
			runWizard();
		} else if (id == R.id.nav_postproc) {
			if (isConnectedAndLicenced()) {
				runSurveyPP();
			}
		} else if (id == R.id.nav_wizard) {
			runWizard();
		} else if (id == R.id.nav_project) {
			runJobs();
		} else if (id == R.id.nav_cs) {
			runCSes();
		}
		else if (id == R.id.nav_localize) {
			runLocalize();
		}
		else if (id == R.id.nav_catalog) {
			runCatalog();
		} else if (id == R.id.nav_codes) {
			runCodes();
		} else if (id == R.id.nav_cogo) {
			runCoGo();
		} else if (id == R.id.nav_postproc) {
			if (isConnectedAndLicenced()) {
				runSurveyPP();
			}
		} else if (id == R.id.nav_receiver_files) {
			if (isConnectedAndLicenced()) {
                runReceiverFileManager();
			}
		} else if (id == R.id.nav_process) {
			runProcess();
		} else if (id == R.id.nav_rtkrover) {
			if (isConnectedAndLicenced()) {
				runRTKRover();
			}
		} else if (id == R.id.nav_rtkbase) {
			runRTKBase();
		} else if (id == R.id.nav_satellites) {
			if (isConnected()) {
				runSatellites();
			}
		} else if (id == R.id.nav_corrections) {
            if (isConnected()) {
				runCorrections();
			}
		} else if (id == R.id.nav_power) {
            if (isConnected()) {
				runPower();
			}
		}
		else if( id == R.id.nav_compass_levels_calibration )
		{
			// The calibration item returns early without running the rest of the method, so the
			// drawer stays open after the toast.
			if( !isConnected() ) {
				showToastLong( R.string.receiver_is_not_connected );
				return true;
			}
			runCalibrate();
		}
		else if (id == R.id.nav_control) {
            if (isConnected()) {
				runResets();
			}
		} else if (id == R.id.nav_terminal) {
            if (isConnected()) {
				runTerminal();
			}
		} else if (id == R.id.nav_reconnectwifi) {
            if (isConnected()) {
                runReconnectToWifi();
            }
        } else if (id == R.id.nav_radio) {
			runRadioScreen();
		}
		else if (id == R.id.nav_ts_exchange) {
			runTSExchange();
		} else if (id == R.id.nav_rangefinder) {
			runLaserRangeFinder();
		} else if (id == R.id.nav_duo_quattro) {
			runQuattro();
		}
		else if (id == R.id.nav_spectrum) {
			runSpectrum();
		}
		else if (id == R.id.nav_jtip) {
			runJTip();
		}
		else if (id == R.id.nav_jmate) {
			runJMate();
		}
		else if (id == R.id.nav_settings) {
			runSettings();
		} else if (id == R.id.nav_export) {
			runExport();
		} else if (id == R.id.nav_import) {
			runImport();
		} else if (id == R.id.nav_exchange) {
			runExchange();
		}
		else if (id == R.id.nav_justinlinkserver) {
			runJustinLinkServerSettings();
		}
		else if (id == R.id.nav_user_manual) {
			runUserManual();
		}
		else if (id == R.id.nav_ts_station) {
			if (isConnectedAndLicenced()) {
				runStationQuick();
			}
		}
		else if (id == R.id.nav_ts_resection) {
			if (isConnectedAndLicenced()) {
				runStationResection();
			}
		}
		else if (id == R.id.nav_exit) {
			runExit();
		}

		else if (id == R.id.nav_geoids) {
			runGeoids();
		}

		else if (id == R.id.nav_nmea) {
			runNMEAOutput();
		}

		else if(id == R.id.nav_dealer_map) {
			runDealerMap();
		}

		// Reached by every item except the calibration early return.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * The new mode is saved before comparing, so no-map SURVEY or STAKEOUT picks its fragment from
	 * it. Example: switching from STAKEOUTONMAP to SURVEYONMAP saves SURVEYONMAP but swaps
	 * nothing, because both use the same map frame.
	 */
	public void switchFrame(Mode mode) {

		Mode prevMode = getCurrentMode();
		setAndSaveMode(mode);
		if (mode == prevMode) return;

		if (mode == Mode.SURVEYONMAP || mode == Mode.STAKEOUTONMAP) {
			if (prevMode != Mode.SURVEYONMAP && prevMode != Mode.STAKEOUTONMAP)
				this.switchToMapSurvey();
		}
		else if (mode == Mode.POINTS) {
			if (prevMode != Mode.POINTS)
				this.switchToPoints();
		}
		else if (mode == Mode.SURVEY) {
			if (prevMode != Mode.SURVEY)
				this.switchToSurveyStakeoutWithoutMap();
		}
		else if (mode == Mode.STAKEOUT) {
			if (prevMode != Mode.STAKEOUT)
				this.switchToSurveyStakeoutWithoutMap();
		}
	}

	/**
	 * The mode is derived from the fragment class held in points_or_survey. An empty container or
	 * any other class gives UNKNOWN.
	 */
	public Mode getCurrentMode() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (f != null && f instanceof PointsFragment)
			return Mode.POINTS;
		if (f != null && f instanceof SurveyOnMapFragment)
			return Mode.SURVEYONMAP;
		if (f != null && f instanceof StakeoutOnMapFragment)
			return Mode.STAKEOUTONMAP;
		if (f != null && f instanceof SurveyWithoutMapFragment)
			return Mode.SURVEY;
		if (f != null && f instanceof  StakeoutWithoutMapFragment)
			return Mode.STAKEOUT;
		return Mode.UNKNOWN;
	}

	/**
	 * Opens the points list. The map and map tools are hidden rather than removed, so they stay in
	 * the fragment manager. An existing list fragment is reused; otherwise a new one starts at the
	 * saved scroll position.
	 */
	public void switchToPoints() {
		// Called first so the additional-views scroll position is saved before the survey views
		// are replaced.
		closeActivity();
		_mapHandler = null;
		FragmentManager fm = getSupportFragmentManager();
		Fragment map = fm.findFragmentById(R.id.map);
		MapToolsFragment maptools = (MapToolsFragment) fm.findFragmentById(R.id.map_tools);
        Fragment current = fm.findFragmentById(R.id.points_or_survey);
		Fragment p;
		if (current != null && current instanceof PointsFragment) {
			p = current;
		}
		else {
			PointsFragment pointsFragment = new PointsFragment(R.layout.content_home_map_points);
			pointsFragment.setTopItem(_lastTopItemIndex, _lastTopItemPosition);
			p = pointsFragment;
		}

        hideStatusBar();

		View layoutMap = findViewById(R.id.maplayout);
		if (layoutMap != null)
			layoutMap.setVisibility(View.GONE);

		FragmentTransaction ft = fm.beginTransaction();

		if (map != null)
			ft.hide(map);

		// The map tools lose their callbacks to this activity while the list is showing.
		if (maptools != null) {
			maptools.setHideSurveyStakeoutToDraw(null);
			maptools.setSetTargetInterface(null);
			ft.hide(maptools);
		}

		if (current != null) {
			if (current instanceof PointsFragment)
				ft.replace(R.id.points_or_survey, p);
			else {
				ft.remove(current);
				ft.add(R.id.points_or_survey, p);
			}
        }
		else {
            ft.add(R.id.points_or_survey, p);
        }

		ft.commit();
		// Running the transaction now makes the new fragment visible to the findFragmentById calls
		// that follow.
		fm.executePendingTransactions();

		// Static callbacks let the list switch back to the map and add entries to the catalog.
		PointsFragment.setSwitchToMap(this);
		PointsFragment.setAddToCatalog(Catalogs.getInstance());

		setAndSaveMode(Mode.POINTS);
	}



	@Override
	public void switchToMapSurvey() {
		switchToMapSurvey1();
		switchToMapSurvey2();

		if (_mapHandler != null)
			_mapHandler.resetPointsAndMarkers();
	}

	/**
	 * Step 1: save the list's scroll position, remove a list or no-map fragment, and add or show
	 * the map. A new map's stakeout mode comes from the current button.
	 */
	public void switchToMapSurvey1() {
		SurveySettings settings = SurveySettings.getInstance();
		boolean needStakeout = settings._surveyButton == SurveySettings.SurveyButton.STAKEOUT_POINT || settings._surveyButton == SurveySettings.SurveyButton.STAKEOUT_LINE || settings._surveyButton == SurveySettings.SurveyButton.STAKEOUT_SURFACE;

		FragmentManager fm = getSupportFragmentManager();
		Fragment map = fm.findFragmentById(R.id.map);
		Fragment p = fm.findFragmentById(R.id.points_or_survey);
		if (p != null && p instanceof PointsFragment) {
			PointsFragment pf = (PointsFragment)p;
			// Called before reading the values, so the getters below return the list's current top
			// item and offset.
			pf.setTopItemIndexAndPosition();

			_lastTopItemIndex = pf.getLastTopItemIndex();
			_lastTopItemPosition = pf.getLastTopItemPosition();
		}
		FragmentTransaction ft = fm.beginTransaction();
		if (p != null && (p instanceof PointsFragment || p instanceof SurveyWithoutMapFragment || p instanceof StakeoutWithoutMapFragment))
			ft.remove(p);

		// getMapFragment returns a fragment that is not attached yet when the container is empty,
		// so it is added here.
		if (map == null) {
			map = getMapFragment();

			if (map != null) {
				if (map instanceof MapComponent) {
					MapComponent mapComponent = (MapComponent) map;
					mapComponent.setStakeoutMode(needStakeout);
				}
				ft.add(R.id.map, map);
				if (map.isHidden()) {
					ft.show(map);
				}
			}
		}
		else {
			// switchToPoints only hides the map, so it has to be shown again.
			if (map.isHidden())
				ft.show(map);
		}

		ft.commit();
		fm.executePendingTransactions();
	}

	public void switchToMapSurvey2() {
		SurveySettings settings = SurveySettings.getInstance();
		boolean needStakeout = settings._surveyButton == SurveySettings.SurveyButton.STAKEOUT_POINT || settings._surveyButton == SurveySettings.SurveyButton.STAKEOUT_LINE || settings._surveyButton == SurveySettings.SurveyButton.STAKEOUT_SURFACE;
		// Coming from the list always opens plain survey, even when the stored button is a
		// stakeout type.
		if (_mode == Mode.POINTS) { //special mode, when we switch from points to map
			needStakeout = false;
		}
		FragmentManager fm = getSupportFragmentManager();
		Fragment maptools = fm.findFragmentById(R.id.map_tools);


		Fragment map = getMapFragment();
		if (map instanceof MapComponent) {
			((MapComponent)map).setStakeoutMode(needStakeout);
		}

		// Map tools are created once, under the tag "maptools". Later calls only show them again.
		Fragment p = maptools == null ? new MapToolsFragment() : maptools;
		FragmentTransaction ft = fm.beginTransaction();
		if (maptools == null) {
			ft.add(R.id.map_tools, p, "maptools");
		}
		else {
			if (maptools.isHidden()) {
				ft.show(maptools);
			}
		}

		// The survey or stakeout fragment is added only while connected and licensed. Otherwise
		// the container stays empty, or keeps an on-map fragment left from before.
		if (isConnectedAndLicencedWithoutToast()) {
			FragmentWithMapAndImport p1 = null;
			if (needStakeout) {
				p1 = new StakeoutOnMapFragment();
			}
			else {
				p1 = new SurveyOnMapFragment();
			}

			if (fm.findFragmentById(R.id.points_or_survey) == null) {
				ft.add(R.id.points_or_survey, p1);
			}
			else {
				ft.replace(R.id.points_or_survey, p1);
			}
		}
		// commitAllowingStateLoss does not throw when the activity state has already been saved,
		// unlike commit.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();

		View layoutMap = findViewById(R.id.maplayout);
		if (layoutMap != null)
			layoutMap.setVisibility(View.VISIBLE);

		View layoutMapControls = findViewById(R.id.layout_map_controls);
		if (layoutMapControls != null)
			layoutMapControls.setVisibility(View.VISIBLE);

		View layoutMapTools = findViewById(R.id.map_tools);
		if (layoutMapTools != null)
			layoutMapTools.setVisibility(View.VISIBLE);

		setMapHandler();

		MapToolsFragment maptoolsfragment = (MapToolsFragment) getSupportFragmentManager().findFragmentById(R.id.map_tools);
		if (maptoolsfragment != null) {
			maptoolsfragment.setHideSurveyStakeoutToDraw(this);
			maptoolsfragment.setSetTargetInterface(this);
		}

		ReceiverModel rm = ReceiverModel.getInstance();
		if (rm.isWorking())
			showStatusBar();

		if (isConnectedAndLicencedWithoutToast()) {
			setOnActionLongClickListener();
		}

		// The saved mode follows the fragment kind chosen above. RTK mode is turned on each time
		// the map survey opens.
		setAndSaveMode(needStakeout ? Mode.STAKEOUTONMAP : Mode.SURVEYONMAP);
        settings._isRTKMode = true;

	}

	/**
	 * Creates the handler once and registers it for map item clicks when the map supports
	 * MapLocationServices. Later calls only rebind the existing handler to this activity.
	 */
	public void setMapHandler() {
		if (_mapHandler == null) {
			Fragment map = getMapFragment();
			_mapHandler = new MapHandler(this);
			_mapHandler.onCreate();
			if (map instanceof MapLocationServices) {
				MapLocationServices mapLocationServices = (MapLocationServices)map;
				mapLocationServices.setMapItemClickListener(_mapHandler);
			}
		}
		else
			_mapHandler.setActivity(this);
	}

	/**
	 * Opens survey or stakeout without a map. Unlike switchToPoints, the map fragment is removed,
	 * so a later map switch builds a new one. A new fragment is stakeout when _mode is a stakeout
	 * mode; switchFrame has already set _mode to the target.
	 */
	public void switchToSurveyStakeoutWithoutMap () {
		_mapHandler = null;
		boolean prevStakeout = (_mode == Mode.STAKEOUT || _mode == Mode.STAKEOUTONMAP);
		FragmentManager fm = getSupportFragmentManager();
		Fragment map = fm.findFragmentById(R.id.map);
		MapToolsFragment maptools = (MapToolsFragment) fm.findFragmentById(R.id.map_tools);
		Fragment current = fm.findFragmentById(R.id.points_or_survey);
		Fragment p;
		// A no-map fragment that is already present is reused as it is.
		if (current != null && (current instanceof SurveyWithoutMapFragment || current instanceof StakeoutWithoutMapFragment)) {
			p = current;
		}
		else {
			if (prevStakeout)
				p = new StakeoutWithoutMapFragment();
			else
				p = new SurveyWithoutMapFragment();
		}

		View layoutMapControls = findViewById(R.id.layout_map_controls);
		if (layoutMapControls != null)
			layoutMapControls.setVisibility(View.GONE);

		View layoutMapTools = findViewById(R.id.map_tools);
		if (layoutMapTools != null)
			layoutMapTools.setVisibility(View.GONE);


		FragmentTransaction ft = fm.beginTransaction();
		if (map != null)
			ft.remove(map);
		if (maptools != null) {
			maptools.setHideSurveyStakeoutToDraw(null);
			maptools.setSetTargetInterface(null);
			ft.hide(maptools);
		}

		if (current != null) {
			if (current instanceof SurveyWithoutMapFragment || current instanceof StakeoutWithoutMapFragment) {
				ft.replace(R.id.points_or_survey, p);
			}
			else {
				ft.remove(current);
				ft.add(R.id.points_or_survey, p);
			}
		}
		else {
			ft.add(R.id.points_or_survey, p);
		}

		ft.commit();
		fm.executePendingTransactions();

		ReceiverModel rm = ReceiverModel.getInstance();
		if (rm.isWorking())
			showStatusBar();

		if (isConnectedAndLicencedWithoutToast()) {
			setOnActionLongClickListener();
		}
		// The saved mode comes from the stakeout test made on entry.
		setAndSaveMode(!prevStakeout ? Mode.SURVEY : Mode.STAKEOUT);
	}

	/**
	 * Shows the status bar on the edge opposite the survey controls. Example: SURVEY_ON_TOP puts
	 * its container at Gravity.BOTTOM. The survey fragment then sets the bar's text colour for the
	 * current map.
	 */
	public void showStatusBar() {
		View statusBar = findViewById(R.id.statusBar);
		if (statusBar != null) {
			SurveySettings settings = SurveySettings.getInstance();
			boolean contolsOnTop = settings._surveyControlOrientation == SurveySettings.SurveyControlOrientation.SURVEY_ON_TOP;
			FrameLayout frm = (FrameLayout) findViewById(R.id.status_bar_container);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = contolsOnTop ? Gravity.BOTTOM : Gravity.TOP;
			frm.setLayoutParams(params);
			frm.setVisibility(View.VISIBLE);
			statusBar.setVisibility(View.VISIBLE);
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
			if (f != null && f instanceof FragmentWithMapAndImport) {
				((FragmentWithMapAndImport) f).setStatusBarTextColorDependsOnMap(this);
			}
		}
		// Called even when there is no status bar view.
		attachStatusBar();
	}

	@Override
	public void showStatusBarOnly() {
		View statusBar = findViewById(R.id.statusBar);
		if (statusBar != null) {
			statusBar.setVisibility(View.VISIBLE);
			attachStatusBar();
		}
	}

	/**
	 * Detaches before hiding. hideStatusBarOnly only changes visibility.
	 */
	public void hideStatusBar() {
		detachStatusBar();
		View statusBar = findViewById(R.id.statusBar);

		if (statusBar != null)
			statusBar.setVisibility(View.GONE);

	}

	@Override
	public void hideStatusBarOnly() {
		View statusBar = findViewById(R.id.statusBar);
		if (statusBar != null)
			statusBar.setVisibility(View.GONE);
	}

	/**
	 * Has no body here. surveyTypeChanged calls it and attachStatusBar around each fragment swap.
	 */
	public void detachStatusBar() {
	}

	public void attachStatusBar() {
	}

	/**
	 * Returns the attached map when it is one of the seven known map classes; otherwise it builds
	 * a new one from the settings. The result is never null, and a new fragment is not attached
	 * until a caller adds it.
	 */
	public Fragment getMapFragment() {
		Fragment currentMap = getSupportFragmentManager().findFragmentById(com.eldenia.survey.R.id.map);

		if (currentMap != null && (currentMap instanceof JavadCMapFragment
				|| currentMap instanceof JavadY3MapFragment
				|| currentMap instanceof JavadOsmMapFragment
				|| currentMap instanceof JavadTeighaMapFragment
				|| currentMap instanceof MapBoxFragment
				|| currentMap instanceof JavadCanvasMapFragment
				|| currentMap instanceof JavadOpenGLMapFragment)) {
			return currentMap;
		}

		return getNewMapFragment();
	}

	/**
	 * Chooses the map class from the provider setting. Any provider not handled below, including
	 * DXF when the loaded library is not TEIGHA, gets the OSM stakeout fragment.
	 */
	public Fragment getNewMapFragment() {

		Fragment newMapFragment;

		JobDB db = JobDB.getInstance();
		db.getBackgroundMap();
		MapSettings mapSettings = MapSettings.getInstance();
		MapSettings.MapProvider mapProvider = mapSettings.getMapProvider();
		boolean isCADACTive = mapProvider == MapSettings.MapProvider.DXF;
		SurveySettings settings = SurveySettings.getInstance();
		// With the CAD provider and the TEIGHA library, an attached CAD fragment is reused instead
		// of recreated.
		if (isCADACTive && TeighaDWGJni.loadedLibrary == TeighaDWGJni.LIBRARY.TEIGHA) {
			newMapFragment = getSupportFragmentManager().findFragmentById(com.eldenia.survey.R.id.map);
			if (!(newMapFragment instanceof JavadTeighaMapFragment)) {
				newMapFragment = new JavadTeighaMapFragment();
			}
		}
		else
		if (mapProvider == MapSettings.MapProvider.GOOGLE) {
			StakeoutCMapFragment f = new StakeoutCMapFragment();
			// Map type 1 is the default. SATELLITE gives 2, REFIEF 3 and HYBRID 4. Position
			// tracking is 2 for COURSE_UP and 0 otherwise.
			int t = 1;
			switch (mapSettings.getGoogleMapBackgroundType()) {
				case SATELLITE: t = 2; break;
				case REFIEF: t = 3; break;
				case HYBRID: t = 4; break;
			}
			f.setMapType(t);
			f.setPositionTracking(settings.getStakeoutOrientation() == SurveySettings.NorthType.COURSE_UP ? 2 : 0);
			newMapFragment = f;
		}

		else if (mapProvider == MapSettings.MapProvider.YANDEX) {
			JavadY3MapFragment f = new JavadY3MapFragment();
			f.setPositionTracking(settings.getStakeoutOrientation() == SurveySettings.NorthType.COURSE_UP);
			newMapFragment = f;
		}

		else if (mapProvider == MapSettings.MapProvider.MAPBOX) {
			MapBoxFragment f = new MapBoxFragment();
			f.setMapBackground(MapSettings.MapBoxMapBackground2String(mapSettings.getMapBoxMapBackgroundType()));
			newMapFragment = f;
		}
		else
		if (mapProvider == MapSettings.MapProvider.NOBACKGROUND) {
			// The OpenGL map needs both the branch feature and the no-background type setting
			// equal to 3. Otherwise the canvas map is used.
			if (JMTBranches.hasOpenGLMap() && mapSettings.getNoBackground2D3DType() == 3)
				newMapFragment = new JavadOpenGLMapFragment();
			else
				newMapFragment = new JavadCanvasMapFragment();
		}
		else {
			StakeoutOsmMapFragment f = new StakeoutOsmMapFragment();
			f.setMapBackground(mapSettings.getOsmMapBackgroundType());
			f.setPositionTracking(settings.getStakeoutOrientation() == SurveySettings.NorthType.COURSE_UP ? 2 : 0);
			newMapFragment = f;
		}

		return newMapFragment;
	}

	/**
	 * A long press on the action button opens the survey-type menu while the survey is stopped.
	 * While it runs, the press forces point confirmation and stops the survey.
	 */
	public void setOnActionLongClickListener() {
		View buttonAction = getActionButton();
		if (buttonAction != null) {
			buttonAction.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SurveyModel sm = SurveyModel.getInstance();
					SurveyModel.ESurveyMode survmode = sm.getSurveyStatus();
					if (survmode == SurveyModel.ESurveyMode.ESM_STOPPED) {
						showOffsetMenu2();
						return true;
					}
					else {
						SurveySettings settings = SurveySettings.getInstance();
						// The clear flag is raised only when confirmation was off, recording that
						// this stop turned it on.
						if (!settings._isConfirmPointSurvey)
							settings._isClearConfirmPointSurvey = true;
						settings._isConfirmPointSurvey = true;
						if (SurveyDebug.shouldWriteSurveyDebug()) {
							SurveyDebug.writeSurveyDebug("before stopSurvey HomeMapActivity buttonAction.setOnLong");
						}
						sm.stopSurvey();
						return true;
					}
				}
			});
		}
		SurveySettings settings = SurveySettings.getInstance();
		// The swipe listener is built once and attached to the text area. With gestures disabled
		// it is dropped and the area's touch listener is removed.
		if (settings.isHandleGestures()) {
			if (_swipeListener == null) {
				_swipeListener = new OnSwipeTouchListener(this) {
					@Override
					public void onSwipeUp() {
						SurveySettings settings = SurveySettings.getInstance();
						if (settings._surveyControlOrientation == SurveySettings.SurveyControlOrientation.SURVEY_ON_BOTTOM) {
							if (settings._showMoreSurveyControls == false) {
								View layoutAntennaSettings = findViewById(R.id.layoutAntennaSettings);
								layoutAntennaSettings.setVisibility(View.VISIBLE);
								settings._showMoreSurveyControls = true;
								settings.saveSettings(null);
							} else {
								if (settings._showAditionalView == false) {
									View tableLayoutAdditionalViews = findViewById(R.id.tableLayoutAdditionalViews);
									tableLayoutAdditionalViews.setVisibility(View.VISIBLE);
									settings._showAditionalView = true;
									settings.saveSettings(null);
								}
							}
						} else if (settings._surveyControlOrientation == SurveySettings.SurveyControlOrientation.SURVEY_ON_TOP) {
							if (settings._showAditionalView) {
								View tableLayoutAdditionalViews = findViewById(R.id.tableLayoutAdditionalViews);
								tableLayoutAdditionalViews.setVisibility(View.GONE);
								settings._showAditionalView = false;
								settings.saveSettings(null);
							} else {
								if (settings._showMoreSurveyControls) {
									View layoutAntennaSettings = findViewById(R.id.layoutAntennaSettings);
									layoutAntennaSettings.setVisibility(View.GONE);
									settings._showMoreSurveyControls = false;
									settings.saveSettings(null);
								}
							}
						}
					}

					@Override
					public void onSwipeDown() {
						SurveySettings settings = SurveySettings.getInstance();
						if (settings._surveyControlOrientation == SurveySettings.SurveyControlOrientation.SURVEY_ON_BOTTOM) {
							if (settings._showAditionalView) {
								View tableLayoutAdditionalViews = findViewById(R.id.tableLayoutAdditionalViews);
								tableLayoutAdditionalViews.setVisibility(View.GONE);
								settings._showAditionalView = false;
								settings.saveSettings(null);
							} else {
								if (settings._showMoreSurveyControls) {
									View layoutAntennaSettings = findViewById(R.id.layoutAntennaSettings);
									layoutAntennaSettings.setVisibility(View.GONE);
									settings._showMoreSurveyControls = false;
									settings.saveSettings(null);
								}
							}
						} else if (settings._surveyControlOrientation == SurveySettings.SurveyControlOrientation.SURVEY_ON_TOP) {
							if (settings._showMoreSurveyControls == false) {
								View layoutAntennaSettings = findViewById(R.id.layoutAntennaSettings);
								layoutAntennaSettings.setVisibility(View.VISIBLE);
								settings._showMoreSurveyControls = true;
								settings.saveSettings(null);
							} else {
								if (settings._showAditionalView == false) {
									View tableLayoutAdditionalViews = findViewById(R.id.tableLayoutAdditionalViews);
									tableLayoutAdditionalViews.setVisibility(View.VISIBLE);
									settings._showAditionalView = true;
									settings.saveSettings(null);
								}
							}
						}
					}
				};
			}

			View layout = findViewById(R.id.layoutTexts);
			if (layout != null) {
				layout.setOnTouchListener(_swipeListener);
			}
        }
		else {
			_swipeListener = null;
			View layout = findViewById(R.id.layoutTexts);
			if (layout != null) {
				layout.setOnTouchListener(_swipeListener);
			}
		}
	}

	/**
	 * Prefers the floating action button when the layout has one. Returns null when neither button
	 * exists.
	 */
	public View getActionButton() {
		View fab = findViewById(com.eldenia.survey.R.id.buttonActionFab);
		if (fab != null) {
			return fab;
		}
		View buttonAction = findViewById(com.eldenia.survey.R.id.buttonAction);
		if (buttonAction != null) {
			return buttonAction;
		}
		return null;
	}

	/**
	 * Builds the survey-type popup anchored at the action button. Reflection turns on menu icons;
	 * if any step fails, the error is logged and the menu shows without icons.
	 */
	public boolean showOffsetMenu2() {
		View button = getActionButton();

		PopupMenu popupMenu = new PopupMenu(this, button);
		try {
			java.lang.reflect.Field mFieldPopup;
			java.lang.reflect.Field[] fields = popupMenu.getClass().getDeclaredFields();
			for (java.lang.reflect.Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					mFieldPopup = field;
					mFieldPopup.setAccessible(true);
					//
					// Get private mPopup member from PopupMenu object
					//
					Object menuPopupHelper = mFieldPopup.get(popupMenu);
					//
					// Get method 'setForceShowIcon' of the popup helper class
					//
					Class<?> popupHelper = Class.forName(menuPopupHelper.getClass().getName());
					java.lang.reflect.Method setForceIcons = popupHelper.getMethod("setForceShowIcon", new Class[]{boolean.class});
					//
					// Invoke it to show icons in pop-up menu
					//
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The dark theme uses its own menu resource.
		int resID = com.eldenia.survey.R.menu.offsets2_with_stakeout;
		if (ThemeUtils.isBlackTheme()) {
			resID = com.eldenia.survey.R.menu.offsets2_with_stakeout_dark;
		}
		popupMenu.inflate(resID);

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The previous button is kept so surveyTypeChanged can tell which kind of fragment
				// and surface state to leave.
				SurveySettings settings = SurveySettings.getInstance();
				SurveySettings.SurveyButton prevSurveyButton = settings._surveyButton;
				onMenuItemClickAction(item);
				getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
				surveyTypeChanged(settings._surveyButton, prevSurveyButton);
				return true;
			}
		});
		popupMenu.show();
		return true;
	}

	/**
	 * Maps the chosen item to a survey button and an offset type: 0 for point, trajectory and
	 * stakeout types, 1 to 5 for the offset kinds. Unmatched items give OFF and 0. Stored offset
	 * points are cleared, and the settings are saved.
	 */
	public void onMenuItemClickAction (MenuItem item) {
		SurveySettings settings = SurveySettings.getInstance();
		SurveySettings.SurveyButton surveybutton = SurveySettings.SurveyButton.OFF; //offset
		int typeOffset = 0;
		if (item.getItemId() == com.eldenia.survey.R.id.offsetPoint) {
			surveybutton = SurveySettings.SurveyButton.POINT;
			typeOffset = 0;
		}
		else if (item.getItemId() == com.eldenia.survey.R.id.offsetTrajectory) {
			surveybutton = SurveySettings.SurveyButton.TRAJECTORY;
			typeOffset = 0;
		}
		else if (item.getItemId() == com.eldenia.survey.R.id.offsetFastTrajectory) {
			surveybutton = SurveySettings.SurveyButton.FAST_TRAJECTORY;
			typeOffset = 0;
		}

		else if (item.getItemId() == com.eldenia.survey.R.id.offsetStakeoutPoint) {
			// The stakeout items also set the matching stakeout submode in the settings.
			settings.setPointStakeoutMode();
			surveybutton = SurveySettings.SurveyButton.STAKEOUT_POINT;
			typeOffset = 0;
		}
		else if (item.getItemId() == com.eldenia.survey.R.id.offsetStakeoutLine) {
			settings.setLineStakeoutMode();
			surveybutton = SurveySettings.SurveyButton.STAKEOUT_LINE;
			typeOffset = 0;
		}
		else if (item.getItemId() == com.eldenia.survey.R.id.offsetStakeoutSurface) {
			settings.setSurfaceStakeoutMode();
			surveybutton = SurveySettings.SurveyButton.STAKEOUT_SURFACE;
			typeOffset = 0;
		}

		else if (item.getItemId() == com.eldenia.survey.R.id.offsetOffLine) {
			surveybutton = SurveySettings.SurveyButton.OFFSET_OFF_LINE;
			typeOffset = 1;
		} else if (item.getItemId() == com.eldenia.survey.R.id.offsetAlongLine) {
			surveybutton = SurveySettings.SurveyButton.OFFSET_ALONG_LINE;
			typeOffset = 2;
		} else if (item.getItemId() == com.eldenia.survey.R.id.offsetIntersection) {
			surveybutton = SurveySettings.SurveyButton.OFFSET_INTERSECTION;
			typeOffset = 3;
		} else if (item.getItemId() == com.eldenia.survey.R.id.offsetTraverse) {
			surveybutton = SurveySettings.SurveyButton.OFFSET_TRAVERSE;
			typeOffset = 4;
		} else if (item.getItemId() == com.eldenia.survey.R.id.offsetPerpendicular) {
			surveybutton = SurveySettings.SurveyButton.OFFSET_PERPENDICULAR;
			typeOffset = 5;
		}

		settings._surveyButton = surveybutton;
		settings._offset_type = typeOffset;
		settings._offset_p1 = null;
		settings._offset_p2 = null;
		settings.saveSettings(this);
	}

	@Override
	public void surveyTypeChanged(SurveySettings.SurveyButton launchSurveyType, SurveySettings.SurveyButton lastSurveyType) {

		FragmentManager fm = getSupportFragmentManager();
		Fragment curr = fm.findFragmentById(R.id.points_or_survey);
		boolean isCurrentStakeout = curr != null && curr instanceof StakeoutOnMapFragment;
		boolean isCurrentSurveyOnMap = curr != null && curr instanceof SurveyOnMapFragment;

		boolean active = false;
		if ((launchSurveyType == SurveySettings.SurveyButton.STAKEOUT_POINT) || (launchSurveyType == SurveySettings.SurveyButton.STAKEOUT_LINE) || (launchSurveyType == SurveySettings.SurveyButton.STAKEOUT_SURFACE)) {
			active = true;
		}

		FragmentTransaction ft;
		SurveySettings settings = SurveySettings.getInstance();
		boolean onmap = settings._surveyStakeoutOnMap;
		if (active && !isCurrentStakeout) {

			detachStatusBar();
			fm = getSupportFragmentManager();
			Fragment p = onmap ? new StakeoutOnMapFragment() : new StakeoutWithoutMapFragment();
			ft = fm.beginTransaction();
			ft.replace(R.id.points_or_survey, p);
			ft.commit();
			fm.executePendingTransactions();

			attachStatusBar();

			setAndSaveMode(onmap ? Mode.STAKEOUTONMAP : Mode.STAKEOUT);

			setOnActionLongClickListener();

			MapHandler mapHandler = _mapHandler;
			if (mapHandler != null)
				mapHandler.setStakeoutMode(true);

		}
		else if (isCurrentStakeout && !active) {
			detachStatusBar();
			fm = getSupportFragmentManager();
			Fragment p = onmap ? new SurveyOnMapFragment() : new SurveyWithoutMapFragment();
			ft = fm.beginTransaction();
			ft.replace(R.id.points_or_survey, p);
			ft.commit();
			fm.executePendingTransactions();

			attachStatusBar();

			setAndSaveMode(onmap ? Mode.SURVEYONMAP : Mode.SURVEY);

			setOnActionLongClickListener();

			MapHandler mapHandler = _mapHandler;
			if (mapHandler != null)
				mapHandler.setStakeoutMode(false);
		}
		settings = SurveySettings.getInstance();
		// Surface triangles are loaded when surface stakeout starts and cleared when it ends.
		// Example: previous STAKEOUT_SURFACE with new POINT clears them and redraws the stakeout
		// map.
		boolean isLastSurveyTypeSurface = lastSurveyType == SurveySettings.SurveyButton.STAKEOUT_SURFACE;
		boolean isSurfaceNewSelected = settings.isSurfaceStakeout();
		if ((isLastSurveyTypeSurface && !isSurfaceNewSelected) || (isSurfaceNewSelected && !isLastSurveyTypeSurface)) {
			if (isSurfaceNewSelected)
				JobDB.getInstance().loadSurfaceTriangles();
			else {
				if (isLastSurveyTypeSurface)
					JobDB.getInstance().clearSurfaceTriangles();
			}
			if (_mapHandler != null)
				_mapHandler.updateStakeoutMap();
		}

		// The notice is forwarded to whatever fragment is now in the container, which may be the
		// one just created.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (f != null && f instanceof OnSurveyTypeChangeListener) {
			((OnSurveyTypeChangeListener)f).surveyTypeChanged(launchSurveyType, lastSurveyType);
		}

		settings = SurveySettings.getInstance();
		// Generates the next point or trajectory name for the new survey type, and clears any
		// active map action.
		settings.generateNextPointOrTrajectoryName();

		if (getMapComponent() != null)
			getMapComponent().setActiveAction(null);
	}

	/**
	 * Runs only when licensed and not in the points list. In stakeout modes a plain POINT button
	 * becomes the stakeout submode that is set. An empty container gets an on-map survey or
	 * stakeout fragment, chosen by _surveyButton.
	 */
	public void showSurveyOrStakeoutBar () {

		if (!_isLicensed)
			return;

		if (_mode == Mode.POINTS)
			return;

		boolean isStakeout = _mode == Mode.STAKEOUTONMAP || _mode == Mode.STAKEOUT;
		SurveySettings settings = SurveySettings.getInstance();
		if (isStakeout && settings._surveyButton == SurveySettings.SurveyButton.POINT) {
			if (settings.isSurfaceStakeout())
				settings._surveyButton = SurveySettings.SurveyButton.STAKEOUT_SURFACE;
			else
			if (settings.isLineStakeout())
				settings._surveyButton = SurveySettings.SurveyButton.STAKEOUT_LINE;
			else
			if (settings.isPointStakeout())
				settings._surveyButton = SurveySettings.SurveyButton.STAKEOUT_POINT;
		}
		FragmentManager fm = getSupportFragmentManager();
		Fragment p = fm.findFragmentById(R.id.points_or_survey);
		if (p == null) {
			FragmentWithMapAndImport fsomap = (settings._surveyButton == SurveySettings.SurveyButton.STAKEOUT_POINT || settings._surveyButton == SurveySettings.SurveyButton.STAKEOUT_LINE || settings._surveyButton == SurveySettings.SurveyButton.STAKEOUT_SURFACE) ? new StakeoutOnMapFragment() : new SurveyOnMapFragment();
			fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.points_or_survey, fsomap);
			ft.commitAllowingStateLoss();
			try {
				fm.executePendingTransactions();
			}
			catch (Exception err) {
				err.printStackTrace();
			}

			setOnActionLongClickListener();
		}
		else {
			// An existing fragment only refreshes its name and description views.
			if (p instanceof FragmentWithMapAndImport) {
				((FragmentWithMapAndImport) p).showOrHideNameViewDescription(this);
			}
		}

		MapToolsFragment maptools = (MapToolsFragment) getSupportFragmentManager().findFragmentById(R.id.map_tools);
		if (maptools != null) {
			maptools.updatePositionButton();
		}
	}

	/**
	 * Removes any survey or stakeout fragment, but never the points list, and hides the level
	 * view. Errors while running the removal are logged, not thrown.
	 */
	public void hideSurveyOrStakeoutBar () {
		final Fragment p = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (p != null) {
			if (!(p instanceof PointsFragment)) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(p);
				ft.commitAllowingStateLoss();
				try {
					fm.executePendingTransactions();
				}
				catch (Exception err) {
					err.printStackTrace();
				}
			}
		}

		View levelView = findViewById(R.id.levelView);
		if (levelView != null)
			levelView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns whether the receiver is working and shows a toast when it is not. The message
	 * depends on whether the device is JMATE.
	 */
	public boolean isConnected() {
		boolean res = ReceiverModel.getInstance().isWorking();
		if (res == false) {
			if (ReceiverModel.isJMATE() == false) {
				ShowToastLong(R.string.receiver_is_not_connected);
			}
			else {
				ShowToastLong(R.string.jmate_is_not_connected_string);
			}
		}
		return res;
	}

	/**
	 * Shows a toast only for the first failing check, connection before licence. Returns true only
	 * when both pass.
	 */
	public boolean isConnectedAndLicenced() {
		boolean res = ReceiverModel.getInstance().isWorking();
		if (res == false) {
			if (ReceiverModel.isJMATE() == false) {
				ShowToastLong(R.string.receiver_is_not_connected);
			}
			else {
				ShowToastLong(R.string.jmate_is_not_connected_string);
			}
		}
		else if (!_isLicensed) {
			ShowToastLong(__("Receiver is not licensed!"));
		}
		boolean result = res && _isLicensed;

		return result;
	}

	/**
	 * Silent form, used by lifecycle and switching paths that must not show toasts.
	 */
	public boolean isConnectedAndLicencedWithoutToast() {
		boolean res = ReceiverModel.getInstance().isWorking();
		boolean result = res && _isLicensed;
		return result;
	}

	/**
	 * While onCreate runs, the toast goes through runOnUiThread.
	 */
	public void ShowToastLong(String textmsg) {
        if (_isOnCreate) {
            final String text = textmsg;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastLong(text);
                }
            });
        }
        else
            showToastLong(textmsg);
	}

	public void ShowToastLong(int atextRes) {
        if (_isOnCreate) {
            final int textRes = atextRes;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastLong(textRes);
                }
            });
        }
        else
            showToastLong(atextRes);
	}


	/**
	 * Handles screen results. Import (requests 5 and 1024) returns early. A job change resets
	 * naming and markers. Request 31 checks organize view, request 125 stores the reference point,
	 * request 47 refreshes the map, and request 9 checks settings changes. Results the map handler
	 * does not take go to the current fragment and the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK && (requestCode == 5 || requestCode == 1024)) {

			this.importCompleted(true, null);

			return;
		}
		if (requestCode == 7 && resultCode == Activity.RESULT_OK && data.hasExtra("JobChanged") && data.getBooleanExtra("JobChanged", false)) {
			JobDB db = JobDB.getInstance();
			SurveySettings settings = SurveySettings.getInstance();
			// After a job change, the next name follows the job's last trajectory name in
			// trajectory modes and its last point name otherwise.
			if (settings._surveyButton != SurveySettings.SurveyButton.TRAJECTORY && settings._surveyButton != SurveySettings.SurveyButton.FAST_TRAJECTORY)
				settings._pointName = db.getLastPointName();
			else
				settings._pointName = db.getLastTrajectoryName();
			MapComponent mc = getMapComponent();
			if (mc != null) {
				mc.setPoints(null);
			}
			if (_mapHandler != null)
				_mapHandler.resetPointsAndMarkers();
		}
		if (requestCode == 31) {
			checkAfterOrginizeView();
		}
		if (requestCode == 125 && resultCode == Activity.RESULT_OK) {
			SelectedPoint sp =  SelectPoint2Activity.getSelectedPoint();
			SurveySettings.getInstance()._reference_point = sp;
		}
		if (requestCode == 47) {
			MapSettings mapSettings = MapSettings.getInstance();
			updateMaps();
			if (data != null && data.hasExtra("RefreshLayers") && data.getBooleanExtra("RefreshLayers", false)) {
				MapComponent mc = getMapComponent();
				if (mc != null) {
					mc.setPoints(null);
				}
			}
		}

		if( requestCode == 9 )
		{
			// A changed start-at setting finishes this activity.
			if( SettingsFragment.isStartAtChanged() )
				finish();
			if( SettingsFragment.isMapChanged() )
				updateMaps();

			if( SettingsFragment.isOrginizeViewChanged() )
				checkAfterOrginizeView();
		}

		// When the map handler consumes request 47, the on-map fragment refreshes its name and
		// description views, and the result goes no further.
		if (_mapHandler != null && _mapHandler.onActivityResult(requestCode, resultCode, data)) {
			if (requestCode == 47) {
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
				if (f != null && f instanceof SurveyOnMapFragment) {
					((SurveyOnMapFragment) f).showOrHideNameViewDescription(this);
				}
				if (f != null && f instanceof StakeoutOnMapFragment) {
					((StakeoutOnMapFragment) f).showOrHideNameViewDescription(this);
				}
			}
			return;
		}

		Fragment f = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (f != null)
			f.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);

		// After a job change with a CAD map, the map container is blanked, the activity finishes,
		// and a new instance is started.
		if (requestCode == 7) {
			Fragment map = getSupportFragmentManager().findFragmentById(com.eldenia.survey.R.id.map);
			if (map != null && map instanceof JavadTeighaMapFragment || MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.DXF) {
				getSupportFragmentManager().executePendingTransactions();
				Fragment f1 = new Fragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.map, f1).commitAllowingStateLoss();
				finish();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(HomeMapActivity.this, HomeMapActivity.class);
						startActivity(intent);
					}
				});
			}
		}
		else if (data != null && data.hasExtra("PointName") && data.hasExtra("PointType")) {
			PointMapItem p = null;
			String pointName = data.getStringExtra("PointName");
			String pointType = data.getStringExtra("PointType");
			if (pointType.equals("survey"))
				p = (PointMapItem) JobDB.getInstance().findSurveyPoint(pointName);
			else if (pointType.equals("design"))
				p = JobDB.getInstance().findDesignPoint(pointName);
			else if (pointType.equals("rtkbase"))
				p = JobDB.getInstance().findRTKBaseByName(pointName);
			else if (pointType.equals("ts"))
				p = JobDB.getInstance().findTSPoint(pointName);

			if (p != null && getMapFragment() != null) {
				((MapComponent) getMapFragment()).updateItem(p);
			}
		}
	}

	/**
	 * Works out the provider from the attached map class, defaulting to OSM. Returns true only
	 * when it has finished and restarted the activity; otherwise it refreshes provider options in
	 * place and returns false.
	 */
	public boolean updateMaps() {
		MapSettings mapSettings = MapSettings.getInstance();
		MapSettings.MapProvider mapProvider = MapSettings.MapProvider.OSM;
		Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);
		if (mapFragment instanceof JavadCMapFragment) {
			mapProvider = MapSettings.MapProvider.GOOGLE;
		}
		else if (mapFragment instanceof JavadTeighaMapFragment) {
			mapProvider = MapSettings.MapProvider.DXF;
		}
		else if (mapFragment instanceof JavadY3MapFragment) {
			mapProvider = MapSettings.MapProvider.YANDEX;
		}
		else if (mapFragment instanceof MapBoxFragment) {
			mapProvider = MapSettings.MapProvider.MAPBOX;
		}
		else if (mapFragment instanceof JavadCanvasMapFragment || mapFragment instanceof JavadOpenGLMapFragment) {
			mapProvider = MapSettings.MapProvider.NOBACKGROUND;
		}

		if (mapFragment != null) {
			// When the attached map's provider differs from the setting, the map container is
			// blanked and the activity is restarted with the new provider.
			if (mapProvider != MapSettings.getInstance().getMapProvider()) {
				getSupportFragmentManager().executePendingTransactions();
				Fragment f = new Fragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.map, f).commitAllowingStateLoss();
				finish();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(HomeMapActivity.this, HomeMapActivity.class);
						startActivity(intent);
					}
				});
				return true;
			}
			else {
				// With an unchanged CAD provider, a different underlay file in the preferences
				// closes the native library and restarts the activity.
				if (mapProvider == MapSettings.MapProvider.DXF) { //check if the cad was changed

					JavadTeighaMapFragment cadFragment = (JavadTeighaMapFragment)mapFragment;

					SharedPreferences sharedPreferences =
							PreferenceManager.getDefaultSharedPreferences(this);
					if (sharedPreferences == null)
						return false;
					String cadFile = sharedPreferences.getString("General.dwgUnderlay", "123");
					if (!cadFragment.getFileName().equals(cadFile)) {
						getSupportFragmentManager().executePendingTransactions();
						Fragment f = new Fragment();
						getSupportFragmentManager().beginTransaction().replace(R.id.map, f).commitAllowingStateLoss();

						TeighaDWGJni.close();

						finish();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(HomeMapActivity.this, HomeMapActivity.class);
								startActivity(intent);
							}
						});
						return true;
					}

					else {
						// With the same CAD file and a theme change pending, the map container is
						// replaced with a blank fragment.
						if (changeTheme) {
							getSupportFragmentManager().executePendingTransactions();
							Fragment f = new Fragment();
							getSupportFragmentManager().beginTransaction().replace(R.id.map, f).commitAllowingStateLoss();

						}
					}

				}
			}
		}

		// Reached with a differing provider only when no map fragment is attached. A new map is
		// then built from the settings.
		if (mapProvider != MapSettings.getInstance().getMapProvider()) {
			getSupportFragmentManager().executePendingTransactions();
			Fragment f = getNewMapFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.map, f).commitAllowingStateLoss();

		}

		// mapProvider is GOOGLE only when the attached fragment is JavadCMapFragment, so both
		// casts in this block are to that class. Map type follows the same 1 to 4 mapping as
		// getNewMapFragment.
		if (mapProvider == MapSettings.MapProvider.GOOGLE) {
			boolean disable = mapSettings.isDisableClustering();
			((JavadCMapFragment)mapFragment).setDisableClusters(disable);

			invalidateOptionsMenu();

			int t = 1;
			switch (mapSettings.getGoogleMapBackgroundType()) {
				case SATELLITE:
					t = 2;
					break;
				case REFIEF:
					t = 3;
					break;
				case HYBRID:
					t = 4;
					break;
			}
			((JavadCMapFragment)mapFragment).setMapType(t);
		}

		if (mapFragment instanceof JavadOsmMapFragment) {
			((StakeoutOsmMapFragment) mapFragment).setMapBackground(mapSettings.getOsmMapBackgroundType());
		}
		if (mapFragment instanceof MapBoxFragment) {
			((MapBoxFragment) mapFragment).setMapBackground(MapSettings.MapBoxMapBackground2String(mapSettings.getMapBoxMapBackgroundType()));
		}

		// Cleared only on this path; the restart returns above leave the flag set.
		if (changeTheme) {
			changeTheme = false;
		}

		return false;
	}

	/**
	 * Compares the settings with the snapshot taken when organize view opened. Flags are only
	 * raised here; onResume lowers them.
	 */
	public void checkAfterOrginizeView() {
		SurveySettings settings = SurveySettings.getInstance();
		if (settings._surveyStakeoutOnMap != _prevSurveyStakeoutOnMap) {
			_needChangeSurveyFrame = true;
		}
		if (settings._surveyControlOrientation != _prevSurveyControlOrientation) {
			_needRelocateControls = true;
		}
		if (settings._translucentControls != _prevTransfluency || settings._showDescriptionView != _prevUseDescriptions || settings._showCodeView != _prevUseCodes) {
			_needChangeSurveyControls = true;
		}
	}

	@Override
	public ExportDataset[] getSelectedItemsForExport() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (f != null && f instanceof PointsFragment) {
			PointsFragment pf = (PointsFragment)f;
			if (_export != null && _export._exportObjects != 0) {
				return new ExportDataset[]{
						new ExportDataset("Points", pf.getSelectedItemsForExport()),
						new ExportDataset("Drawing", JobDB.getInstance().getComplexObjects())};
			}
			return new ExportDataset[]{new ExportDataset("Points", pf.getSelectedItemsForExport())};

		}
		if (_mapHandler != null) {
			return _mapHandler.getSelectedItemsForExport();
		}
		return new ExportDataset[0];
	}

	@Override
	public void prepareForDwgImport() {

		Fragment f = getSupportFragmentManager().findFragmentById(com.eldenia.survey.R.id.map);
		if (f instanceof JavadTeighaMapFragment) {
			MapSettings mapSettings = MapSettings.getInstance();
			mapSettings.setMapProvider(MapSettings.MapProvider.GOOGLE);
			if (_mapHandler != null)
				_mapHandler.setMapFragment();
			getSupportFragmentManager().executePendingTransactions();
		}

		SharedPreferences sharedPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
		String value = sharedPref.getString("Dwg.ImportObjects", "");
		if (value.equals("2")) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("Dwg.ImportObjects", "1");
			// commit writes the preference synchronously, so the value is stored before the import
			// continues.
			editor.commit();
		}
		value = sharedPref.getString("Import.ImportObjects", "");
		if (value.equals("2")) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("Import.ImportObjects", "1");
			editor.commit();
		}
	}

	@Override
	public void relaunchActivity() {
		final HomeMapActivity homeMapActivity = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getSupportFragmentManager().executePendingTransactions();
				Fragment f1 = new Fragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.map, f1).commitAllowingStateLoss();
				finish();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(homeMapActivity, HomeMapActivity.class);
						startActivity(intent);
					}
				});
			}
		});
	}

	@Override
	public boolean importDwg(String fileName, boolean swapXY, int importType) {
		return false;
	}

	@Override
	public void addTriangleToMap(double[] vertices) {
	}

	@Override
	public void addComplexToMap(int col, double[] vertices, boolean swapXY) {
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		CSGUID csguid = cf.getCWS().csid;
		ComplexMapItem obj = JobDB.getInstance().addComplexObject("", "", "", col, 1);
		for (int i = 0; i < vertices.length / 3; i++) {
			Coordinate coordinate;
			if (swapXY)
				coordinate = new Coordinate(csguid, ConvertAndFormat.getInstance().ToMeteres(vertices[i * 3 + 0]), ConvertAndFormat.getInstance().ToMeteres(vertices[i * 3 + 1]), ConvertAndFormat.getInstance().ToMeteres(vertices[i * 3 + 2]));
			else
				coordinate = new Coordinate(csguid, ConvertAndFormat.getInstance().ToMeteres(vertices[i * 3 + 1]), ConvertAndFormat.getInstance().ToMeteres(vertices[i * 3 + 0]), ConvertAndFormat.getInstance().ToMeteres(vertices[i * 3 + 2]));
			cf.toWGS84(coordinate);
			JobDB.getInstance().addComplexObjectVertex(obj, coordinate);
		}

		final ComplexMapItem obj1 = obj;
		// The map update runs through runOnUiThread, so it reaches the map on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MapComponent mapComponent = getMapComponent();
				if (mapComponent != null) {
					mapComponent.updateComplex(obj1);
				}
			}
		});
	}

	@Override
	public void importCompleted(boolean res, String fileName) {
		if (_mapHandler != null)
			_mapHandler.resetPointsAndMarkers();

		Fragment f = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (f != null && f instanceof PointsFragment) {
			((PointsFragment) f).doRefresh();
		}
	}

	/**
	 * Unlike getMapFragment, this never builds a fragment; it returns null when no attached map
	 * implements MapComponent.
	 */
	public MapComponent getMapComponent() {
		Fragment f = getSupportFragmentManager().findFragmentById(com.eldenia.survey.R.id.map);
		if (f != null && f instanceof MapComponent) {
			return (MapComponent) f;
		}
		return null;
	}

	@Override
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Requests 103 and 104 show the same camera-denied toast. An empty result array counts as
		// denied.
		switch (requestCode) {
			case 103: {
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, __("Permission denied to access to camera"), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 104: {
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, __("Permission denied to access to camera"), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public boolean handleWatchMessageEvent (MessageEvent messageEvent) {
		if (super.handleWatchMessageEvent(messageEvent))
			return true;
		boolean result = false;
		String path = messageEvent.getPath();
		if (path.equals("/startSurvey") || path.equals("/stopSurvey")) {
			result = true;
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
			if (f != null && f instanceof SurveyOnMapFragment) {
				((SurveyOnMapFragment)f).getActionButton().performClick();
			}
		}

		return result;
	}

	public void switchToSurveyPointsMap() {
		// Only a no-map survey fragment switches to its point map.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (f != null && f instanceof SurveyWithoutMapFragment)
			((SurveyWithoutMapFragment)f).switchToPointMap();
	}

	@Override
	public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (f != null && f instanceof SurveyOnMapFragment) {
			if (((SurveyOnMapFragment) f).onKeyUp(keyCode, event))
				return true;
		}
		else if (f != null && f instanceof StakeoutOnMapFragment) {
			if (((StakeoutOnMapFragment) f).onKeyUp(keyCode, event))
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, final @NonNull KeyEvent event) {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (f != null && f instanceof SurveyOnMapFragment) {
			if (((SurveyOnMapFragment) f).onKeyDown(keyCode, event))
				return true;
		}
		else if (f != null && f instanceof StakeoutOnMapFragment) {
			if (((StakeoutOnMapFragment) f).onKeyDown(keyCode, event))
				return true;
		}

		boolean keyUpAction = false;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
		) {
			keyUpAction = true;
		}

		if (keyUpAction && SurveySettings.getInstance().iUseVolumeButtonToLockScreenTouch()) {
			final SurveySettings set = SurveySettings.getInstance();
			TextView textViewScreenLocked = findViewById(R.id.textLockScreen);
			if (set.isScreenLocked()) {
				set.unlockScreen();
				JavadRingtoneManager.getInstance().playSettingsRingtone("General.screenUnlocked");
				if (textViewScreenLocked != null)
					textViewScreenLocked.setVisibility(View.GONE);
			}
			else {
				set.lockScreen();
				JavadRingtoneManager.getInstance().playSettingsRingtone("General.screenLocked");
				if (textViewScreenLocked != null) {
					textViewScreenLocked.bringToFront();
					textViewScreenLocked.setVisibility(View.VISIBLE);
				}
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void updateSurveyingInformation() {
		// Forwards the refresh to the current fragment when it implements
		// UpdateSettingButtonListener.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (f != null && f instanceof UpdateSettingButtonListener) {
			((UpdateSettingButtonListener)f).updateSurveyingInformation();
		}
	}

	@Override
	public void runImport() {
		int importTS = 0;
		boolean importSurvey = false;
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (f != null && f instanceof PointsFragment) {
			PointsFragment pf = (PointsFragment)f;
			if (pf.isShowSurvey()) {
				Toast.makeText(HomeMapActivity.this, __("You can't import Survey points!") + "\n"
						+ __("Please, switch to design or TS points from top menu to import data!"), Toast.LENGTH_LONG).show();
				return;
			}
			importTS = pf.isShowTS() ? 1 : 0;
		}
		JavadImport imp = new JavadImport(this, this);
		imp.startImport(importSurvey, importTS, new StoreDataImportInterfaceToJob());
	}

	@Override
	public void setTargetFromMap(SelectedPoint sp) {
		if (_mode != Mode.STAKEOUT) {
			SurveySettings settings = SurveySettings.getInstance();
			SurveySettings.SurveyButton prevButton = settings._surveyButton;
			if (prevButton != SurveySettings.SurveyButton.STAKEOUT_POINT && prevButton != SurveySettings.SurveyButton.STAKEOUT_LINE && prevButton != SurveySettings.SurveyButton.STAKEOUT_SURFACE) {
				settings.setPointStakeoutMode();
				settings._surveyButton = SurveySettings.SurveyButton.STAKEOUT_POINT;
			}
			switchFrame(Mode.STAKEOUTONMAP);
			if (getSupportFragmentManager().findFragmentById(R.id.points_or_survey) instanceof SurveyOnMapFragment)
				surveyTypeChanged(settings._surveyButton, prevButton);
		}
		// The target goes to a stakeout-on-map fragment only. The final call passes POINT as the
		// previous type, so leaving surface stakeout never clears the triangles here.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (f != null && f instanceof StakeoutOnMapFragment) {
			((StakeoutOnMapFragment)f).setTargetFromMap(sp);
		}
		surveyTypeChanged(SurveySettings.getInstance()._surveyButton, SurveySettings.SurveyButton.POINT);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (SurveySettings.getInstance().isScreenLocked()) {
			JavadRingtoneManager.getInstance().playSettingsRingtone("General.screenLock");
			return true;
		}
		try {
			return super.dispatchTouchEvent(ev);
		}
		catch (Error error) {
			error.printStackTrace();
			return false;
		}
	}


	@Override
	public void closeActivity() {
		super.closeActivity();
		HorizontalScrollView scrollAdditionalViews = (HorizontalScrollView) findViewById(com.eldenia.survey.R.id.scrollAdditionalViews);
		if (scrollAdditionalViews != null)
			BaseSurveyStakeoutFromActivity._lastAdditionalViewPosition = scrollAdditionalViews.getScrollX();
	}

	@Override
	public void onStartUserMoveAction() {
	}
}
