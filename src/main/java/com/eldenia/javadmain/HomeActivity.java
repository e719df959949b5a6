/*
 * Shows the home screen as a grid of tiles, each pairing an icon with a title string. getIds picks
 * the GNSS table or the other device table from the current surveying device. ImageAdapter draws
 * each tile and greys it out from connection, license and hardware flags held by the base
 * activity. The click listener maps a tile's title resource to its run method. onPause saves the
 * grid scroll position in a static field for onResume to restore, and the connection callbacks
 * refresh the version button, grid and options menu.
 */
package com.eldenia.javadmain;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.ScreenSizeUtils;
import com.eldenia.utils.ThemeUtils;

public class HomeActivity extends BaseHomeActivity {

	/**
	 * Kept so onResume can ask it whether the theme changed since the grid was built.
	 */
	public ImageAdapter _imageadapter;
	/**
	 * Static, so the value outlives this activity instance and survives recreation. onPause writes
	 * it and onResume reads it back; 0 means no scroll is restored, since onResume only acts on
	 * values above 0.
	 */
	public static int _positionGridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The layout is handed to the base class, which sets it up instead of this method calling
		// setContentView itself.
		super.onCreate(savedInstanceState, R.layout.activity_home);

		// With the exit flag set the grid is never built; onResume then sees the same flag and
		// finishes the activity.
		if (MainActivity._isExit) {
			return;
		}
		
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }

        GridView gridview = (GridView) findViewById(R.id.gridview);
        // Only a phone in portrait gets four columns; tablets and landscape keep the column count
        // from the layout.
        if (!ScreenSizeUtils.isTablet(this) && !ScreenSizeUtils.isScreenLandscape(this)) {
            gridview.setNumColumns(4);
        }
		// The theme in force now is stored in the adapter so a later change can be detected in
		// onResume.
		_imageadapter = new ImageAdapter(this, ThemeUtils.getTheme());
		gridview.setAdapter(_imageadapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The table is fetched again on each click because the device type, and so the
                // table, can change while the screen is shown; out-of-range or malformed rows are
                // ignored.
                final Integer[][] IdsInternal = getIds();
                if (IdsInternal.length <= position)
                    return;
                if (IdsInternal[position].length < 2)
                    return;
				// Column 1 of a row is the title string, and dispatch goes by that title, not by
				// position. For example, position 1 is rtkrover in the GNSS table and runs
				// runRTKRover, but is start_station_quick in the other table and runs
				// runStationQuick.
				int resid = getIds()[position][1];

				// Several titles lead to the same screen: survey_rtk, rtk_work and survey all call
				// runRTKSurvey.
				if (resid == R.string.home_title_survey_pp) {
					runSurveyPP();
				} else if (resid == R.string.home_title_rtkrover) {
					runRTKRover();
				} else if (resid == R.string.home_title_rtkbase) {
					runRTKBase();
                } else if (resid == R.string.home_title_rtk_work) {
                    runRTKSurvey();
				} else if (resid == R.string.home_title_survey_rtk) {
					runRTKSurvey();
				} else if (resid == R.string.home_title_stakeout) {
					runRTKStakeout();
                } else if (resid == R.string.home_title_map) {
                    runMap();
				} else if (resid == R.string.home_title_satellites) {
					runSatellites();
				} else if (resid == R.string.home_title_corrections) {
					runCorrections();
				} else if (resid == R.string.home_title_power) {
					runPower();
				} else if (resid == R.string.home_title_filemanager) {
					runReceiverFileManager();
				} else if (resid == R.string.home_title_process) {
					runProcess();
				} else if (resid == R.string.home_title_catalog) {
					runCatalog();
				} else if (resid == R.string.home_title_codes) {
					runCodes();
				} else if (resid == R.string.home_title_points) {
					runPoints();
                } else if (resid == R.string.home_title_survey_points) {
                    runSurveyPoints();
                } else if (resid == R.string.home_title_design_points) {
                    runDesignPoints();
				} else if (resid == R.string.home_title_ts_points) {
                    runTSPoints();
				} else if (resid == R.string.home_title_export) {
					runExport();
				} else if (resid == R.string.home_title_import) {
					runImport();
				} else if (resid == R.string.home_title_exchange) {
					runExchange();
				} else if (resid == R.string.home_title_rtkbases) {
					runRTKBases();
				} else if (resid == R.string.home_title_rtkbase) {
					runRTKBase();
				} else if (resid == R.string.home_title_jobs) {
					runJobs();
				} else if (resid == R.string.home_title_cs) {
					runCSes();
				} else if (resid == R.string.home_title_localize) {
					runLocalize();
				} else if (resid == R.string.home_title_geoids) {
					runGeoids();
				} else if (resid == R.string.home_title_cogo) {
					runCoGo();
                } else if (resid == R.string.home_title_quattro) {
                    runQuattro();
				} else if (resid == R.string.home_title_spectrum) {
					runSpectrum();
				} else if (resid == R.string.home_title_radio) {
					runRadioScreen();
                } else if (resid == R.string.home_title_ts_exchange) {
                    runTSExchange();
                } else if (resid == R.string.home_title_rangefinder) {
                    runLaserRangeFinder();
				} else if (resid == R.string.home_title_calibrate) {
					runCalibrate();
				} else if (resid == R.string.home_title_resets) {
					runResets();
                } else if (resid == R.string.home_title_terminal) {
                    runTerminal();
				} else if (resid == R.string.home_title_reconnectwifi) {
					runReconnectToWifi();
				} else if (resid == R.string.home_title_jtip) {
					runJTip();
				} else if (resid == R.string.home_title_jmate) {
					runJMate();
				} else if (resid == R.string.home_title_justinlink_server) {
					runJustinLinkServerSettings();
                } else if (resid == R.string.home_title_wizard) {
					runWizard();
				} else if (resid == R.string.home_title_usermanual) {
					runUserManual();
				} else if (resid == R.string.home_title_settings) {
					runSettings();
				} else if (resid == R.string.home_title_jcommunity) {
					runJCommunity();
				} else if (resid == R.string.home_title_spoofing) {
					runSpoofing();
				} else if (resid == R.string.home_title_survey) {
					runRTKSurvey();
                } else if (resid == R.string.home_title_start_station_quick) {
                    runStationQuick();
                } else if (resid == R.string.home_title_start_station_resection) {
                    runStationResection();
                } else if (resid == R.string.home_title_nmea) {
                    runNMEAOutput();
                } else if (resid == R.string.home_title_dealer_map) {
                    runDealerMap();
				} else if (resid == R.string.home_title_exit) {
					runExit();
				}

			}
		});

		// The version button doubles as the way into the receiver info screen.
		Button btn = (Button) findViewById(R.id.text_version);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runInfoReceiver();
			}
		});

	}

	@Override
	public void onResume() {

		// Set before super.onResume so the flag is already in place when the base resume logic
		// runs.
		_isNeedConnectionAtResume = true;

		super.onResume();

		// Once the exit flag is set, this activity closes itself on resume instead of refreshing.
		if (MainActivity._isExit) {
			finish();
			return;
		}

		// The status bar updater is a shared singleton, so it is attached to this activity again
		// on every resume.
		_status_bar_updater = StatusBarUpdater.getInstance();
		_status_bar_updater.connectToActivity(this, null);

		updateVersionText();
		updateVersionButtonText();

		// перечитать
		if (_imageadapter != null) {
			// If the theme was changed elsewhere while this screen was away, the adapter's stored
			// theme no longer matches and ThemeUtils.changeToTheme is called to apply the new one.
			boolean _isDifferentTheme = _imageadapter
					.isDifferentTheme(ThemeUtils.getTheme());
			if (_isDifferentTheme) {
				ThemeUtils.changeToTheme(this, ThemeUtils.getTheme());
			}
		}

		// Scrolls back to the first visible tile saved in onPause; 0 is skipped because the grid
		// already starts there.
		if (_positionGridView > 0) {
			GridView gridview = (GridView) findViewById(R.id.gridview);
			gridview.setSelection(_positionGridView);
		}

	}

	@Override
	public void postConnectionOnMainThread() {
		super.postConnectionOnMainThread();
		updateVersionButtonText();
	}

	@Override
	public void postDisconnectionOnMainThread() {
		super.postDisconnectionOnMainThread();
		updateVersionButtonText();
	}

	/**
	 * The version strings are built on the background thread; the main-thread callback below then
	 * displays them.
	 */
	@Override
	public void updateAfterCheckOAFOnBackgroundThread() {
		_versionText = getVersionText();
	}

	@Override
	public void updateAfterCheckOAFOnMainThread() {

		// The grid and menu are redrawn only when the connection state has flipped since the last
		// check, or on every check while isJMTR returns true. Storing the new state makes the next
		// check compare against it.
		if ((_isPrevConnected != _isConnected) || isJMTR()) {
			_isPrevConnected = _isConnected;
			updateGridView();
            invalidateOptionsMenu();
		}

		updateVersionButtonText();

	}

	@Override
	public void onPause() {

		// The scroll position is read before closeActivity and super.onPause run.
		GridView gridview = (GridView) findViewById(R.id.gridview);
		_positionGridView = gridview.getFirstVisiblePosition();

		closeActivity();

		super.onPause();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.home);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the button label from up to four strings in _versionText, in the order version,
	 * server, web, license; any that are not read stay empty.
	 */
	public void updateVersionButtonText() {
		Button button_version = (Button) findViewById(R.id.text_version);
		String version = "", server = "", web = "", lic = "";
		if (_versionText != null && _versionText.length > 0)
			version = _versionText[0];
		if (_versionText != null && _versionText.length > 0)
			server = _versionText[1];
		if (_versionText != null && _versionText.length > 0)
			web = _versionText[2];
		if (_versionText != null && _versionText.length > 0)
			lic = _versionText[3];
		// On middle, small or very small screens in portrait the label becomes
		// "version\t\tserver\nwebLic", putting version and server on one line. Otherwise it
		// becomes "version\nserver\t\twebLic", with the version alone on the first line.
		button_version.setText(version
				+ ((isMiddleScreen() || isSmallScreen() || isVerySmallScreen()) && !isScreenLandscape() ? "\t\t"
						: "\n")
				+ server
				+ ((isMiddleScreen() || isSmallScreen() || isVerySmallScreen()) && !isScreenLandscape() ? "\n"
						: "\t\t") + web + lic);
	}

	@Override
	public void disconnectOnMainThread() {
		// перерисуем миниатюры
		GridView gridview = (GridView) findViewById(R.id.gridview);
		// invalidateViews makes the grid call getView again, so each tile re-checks its enabled
		// state after the disconnect.
		gridview.invalidateViews();
		updateVersionText();
		updateVersionButtonText();
        invalidateOptionsMenu();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
	}

    @Override
    public void updateGridView() {
        final GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.invalidateViews();
    }

	/**
	 * Each row is {icon drawable, title string}, and row order is grid order. The title is what
	 * both the click dispatch and isEnabled test against.
	 */
	public Integer[][] IdsGNSS = {
            {R.drawable.ic_jobs_main, R.string.home_title_jobs},
            {R.drawable.ic_rtkrover_main, R.string.home_title_rtkrover},
            {R.drawable.ic_rtkbase_main, R.string.home_title_rtkbase},
            {R.drawable.ic_postproc_main, R.string.home_title_survey_pp},
            {R.drawable.ic_rtksurvey, R.string.home_title_survey_rtk},
            {R.drawable.ic_stake_main, R.string.home_title_stakeout},
            {R.drawable.ic_surveypoints_main, R.string.home_title_points},
            {R.drawable.ic_catalog_main, R.string.home_title_catalog},
            {R.drawable.ic_codes_main, R.string.home_title_codes},
            {R.drawable.ic_coordinates_main, R.string.home_title_cs},
            {R.drawable.ic_localize_main, R.string.home_title_localize},
            {R.drawable.ic_geoids_main, R.string.home_title_geoids},
            {R.drawable.ic_export_main, R.string.home_title_export},
            {R.drawable.ic_import_main, R.string.home_title_import},
            {R.drawable.ic_cogo_main, R.string.home_title_cogo},
            {R.drawable.ic_filemanager_main, R.string.home_title_filemanager},
            {R.drawable.ic_process_main, R.string.home_title_process},
            {R.drawable.ic_satellites, R.string.home_title_satellites},
            {R.drawable.ic_corrections_main, R.string.home_title_corrections},
            {R.drawable.ic_battery_main, R.string.home_title_power},
            {R.drawable.ic_radio_main, R.string.home_title_radio},
            {R.drawable.ic_calibrate_main, R.string.home_title_calibrate},
            {R.drawable.ic_smarttip_main, R.string.home_title_jtip},
            {R.drawable.ic_reconnectwifi_main, R.string.home_title_reconnectwifi},
            {R.drawable.ic_laser_main, R.string.home_title_rangefinder},
            {R.drawable.ic_total_station_main, R.string.home_title_ts_exchange},
            {R.drawable.ic_settings_main, R.string.home_title_settings},
            {R.drawable.ic_reset_main, R.string.home_title_resets},
            {R.drawable.ic_terminal_main, R.string.home_title_terminal},
            {R.drawable.ic_quattro_main, R.string.home_title_quattro},
            {R.drawable.ic_spectrum_main, R.string.home_title_spectrum},
            {R.drawable.ic_nmea_main, R.string.home_title_nmea},
            {R.drawable.ic_wizard_main, R.string.home_title_wizard},
            {R.drawable.ic_services_main, R.string.home_title_justinlink_server},
            {R.drawable.ic_usermanual_main, R.string.home_title_usermanual},
            {R.drawable.ic_exit_main, R.string.home_title_exit},
};

    /**
     * Table used for any surveying device other than a GNSS receiver.
     */
    public Integer[][] IdsTS = {
            {R.drawable.ic_jobs_main, R.string.home_title_jobs},
            {R.drawable.ic_ts_start_station_quick_main, R.string.home_title_start_station_quick},
            {R.drawable.ts_start_station_resection2, R.string.home_title_start_station_resection},
            {R.drawable.ic_tssurvey_main, R.string.home_title_survey},
            {R.drawable.ic_stake_main, R.string.home_title_stakeout},
            {R.drawable.ic_total_station_main, R.string.home_title_ts_exchange},
            {R.drawable.ic_surveypoints_main, R.string.home_title_points},
            {R.drawable.ic_catalog_main, R.string.home_title_catalog},
            {R.drawable.ic_codes_main, R.string.home_title_codes},
            {R.drawable.ic_coordinates_main, R.string.home_title_cs},
            {R.drawable.ic_localize_main, R.string.home_title_localize},
            {R.drawable.ic_geoids_main, R.string.home_title_geoids},
            {R.drawable.ic_export_main, R.string.home_title_export},
            {R.drawable.ic_import_main, R.string.home_title_import},
            {R.drawable.ic_cogo_main, R.string.home_title_cogo},
            {R.drawable.ic_smarttip_main, R.string.home_title_jtip},
            {R.drawable.ic_settings_main, R.string.home_title_settings},
            {R.drawable.ic_services_main, R.string.home_title_justinlink_server},
            {R.drawable.ic_terminal_main, R.string.home_title_terminal},
            {R.drawable.ic_usermanual_main, R.string.home_title_usermanual},
            {R.drawable.ic_exit_main, R.string.home_title_exit},
    };

    /**
     * The device is checked on every call, so the adapter count, the tiles and the click handling
     * all follow the current device.
     */
    public Integer[][] getIds() {
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
            return IdsGNSS;
        else
            return IdsTS;
    }

	/**
	 * Inner class so it can read the outer activity's connection and license flags and its getIds
	 * table.
	 */
	public class ImageAdapter extends BaseAdapter {

		public Context mContext;
		public int mTheme;

		public ImageAdapter(Context c, int theme) {
			mContext = c;
			mTheme = theme;
		}

		/**
		 * Follows whichever table getIds returns now, so switching devices changes the tile count
		 * on the next redraw.
		 */
		public int getCount() {
			return getIds().length;
		}

		public Object getItem(int position) {
			return null;
		}

		/**
		 * The grid position doubles as the item id.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Used by getView to grey tiles; rows out of range or with fewer than two entries count as
		 * disabled.
		 */
		public boolean isEnabled(int position) {
		    final Integer[][] IdsInternal = getIds();
		    if (IdsInternal.length <= position)
		        return false;
		    if (IdsInternal[position].length < 2)
		        return false;

            final int resid = getIds()[position][1];

            // Some titles have their own rules, a fixed set is always enabled, and every other
            // title needs both a connection and a license. For example, radio is enabled while
            // offline, but satellites stays disabled until the device is connected and licensed.
            final boolean isConnectedAndLicensed = _isConnected && _isLicensed;

            if (resid == R.string.home_title_calibrate) {
                // Calibration needs a connection plus compass and levels in either the receiver or
                // the controller.
                return _isConnected && (SurveySettings.getInstance().isCompassAndLevelsAvailableInReceiver() || SurveySettings.getInstance().isCompassAndLevelsAvailableInController());
            } else if (resid == R.string.home_title_resets) {
                return _isConnected && _isGNSS;
            } else if (resid == R.string.home_title_jtip) {
                return _hasJTip;
            } else if (resid == R.string.home_title_quattro || resid == R.string.home_title_duo) {
                return isConnectedAndLicensed && (_isQuattro || _isDuo);
            } else if (resid == R.string.home_title_spectrum) {
                return isConnectedAndLicensed && _isTriumph3;
            } else if (resid == R.string.home_title_terminal) {
                return _isConnected;
            } else if (resid == R.string.home_title_map) {
                return _isLicensed;
            } else if (resid == R.string.home_title_process || resid == R.string.home_title_rtkbase
                    || resid == R.string.home_title_survey_points || resid == R.string.home_title_design_points
                    || resid == R.string.home_title_ts_points || resid == R.string.home_title_points
                    || resid == R.string.home_title_rtkbases || resid == R.string.home_title_jobs
                    || resid == R.string.home_title_cs || resid == R.string.home_title_localize
                    || resid == R.string.home_title_geoids || resid == R.string.home_title_catalog
                    || resid == R.string.home_title_codes || resid == R.string.home_title_radio
                    || resid == R.string.home_title_ts_exchange || resid == R.string.home_title_rangefinder
                    || resid == R.string.home_title_justinlink_server || resid == R.string.home_title_usermanual
                    || resid == R.string.home_title_exit || resid == R.string.home_title_cogo
                    || resid == R.string.home_title_jcommunity || resid == R.string.home_title_import
                    || resid == R.string.home_title_export || resid == R.string.home_title_settings
                    || resid == R.string.home_title_dealer_map || resid == R.string.home_title_exchange
                    || resid == R.string.home_title_jmate
            ) {
                return true;
            } else {
                return isConnectedAndLicensed;
            }
        }

		// inflate a new grid item view for each position
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused, so each call builds its tile from scratch.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View gridView = inflater.inflate(R.layout.grid_item, parent, false);
			TextView textView = (TextView) gridView
					.findViewById(R.id.grid_item_text);

            final Integer[][] IdsInternal = getIds();
            // An out-of-range position still returns the inflated tile, just without title or
            // icon.
            if (IdsInternal.length <= position)
                return gridView;
            if (IdsInternal[position].length < 2)
                return gridView;

			int titleID = getIds()[position][1];
			int imageID = getIds()[position][0];
			int resid = titleID;

			// The quattro tile's title follows the hardware: quattro if _isQuattro, duo if only
			// _isDuo, otherwise the combined quatro_duo title.
			if (resid == R.string.home_title_quattro) {
                if (_isQuattro) {
                    resid = R.string.home_title_quattro;
                } else if (_isDuo) {
                    resid = R.string.home_title_duo;
                } else {
                    resid = R.string.home_title_quatro_duo;
                }
			}

			textView.setText(getString(resid));

            boolean enabled = isEnabled(position);

            if (!enabled) {
                // Disabled text is grey, with 192 per channel on the light theme and 92 on the
                // black theme; enabled text is black or white.
                int color = !isBlackTheme() ? 192 : 92;
                textView.setTextColor(android.graphics.Color.rgb(color, color, color));
            } else {
                textView.setTextColor(!isBlackTheme() ? android.graphics.Color.rgb(
                        0, 0, 0) : android.graphics.Color.rgb(255, 255, 255));
            }

			ImageView imageView = (ImageView) gridView
					.findViewById(R.id.grid_item_image);
			imageView.setImageResource(imageID);

            if (enabled) {
                imageView.setColorFilter(null);
            } else {
                // Disabled icons get a black overlay with alpha 100 of 255, darkening them.
                // Enabled icons have the filter cleared, because the filter would otherwise stay
                // on the image.
                imageView.setColorFilter(android.graphics.Color.argb(100, 0, 0,
                        0));
            }

			return gridView;
		}

		public boolean isDifferentTheme(int theme) {
			// True when the given theme differs from the one passed in at construction.
			return mTheme != theme;
		}

	}

}
