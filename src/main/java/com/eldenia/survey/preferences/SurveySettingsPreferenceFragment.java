/*
 * Backs the survey-settings screen, keeping its rows and the SurveySettings and ReceiverModel
 * singletons in step. setSettingsToXmlValues copies stored settings and a receiver snapshot into
 * the rows, and hides or restores rows that depend on receiver features, build flags and other
 * settings. onSharedPreferenceChanged maps each edited key back into SurveySettings or
 * ReceiverModel, then saves, writes the settings text to JobDB and refreshes summaries. Rows taken
 * off the screen are kept in fields so later calls can add them back. The change listener is
 * registered only between onResume and onPause, and updateCompassAndLevels and updateSounds run on
 * each resume.
 */
package com.eldenia.survey.preferences;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverModel.RTPKAvailability;
import com.eldenia.communication.ReceiverModel.V6State;
import com.eldenia.communication.SurveySettingFromReceiver;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.survey.CalibrationRTKActivity;
import com.eldenia.survey.CompassLevelsSettingsActivity;
import com.eldenia.survey.HeightFilterSettingsActivity;
import com.eldenia.survey.IMUSettingsActivity;
import com.eldenia.survey.R;
import com.eldenia.survey.SoundSettingsActivity;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.SurveySettings.AntennaHeightType;
import com.eldenia.survey.SurveySettings.IMUMode;
import com.eldenia.survey.SurveySettings.RTPKFixMode;
import com.eldenia.survey.SurveyStylesActivity;
import com.eldenia.survey.VerifySettingsActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.preferences.ButtonPreference;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the survey settings and applies changes to the survey settings and
 * to the receiver.
 */
public class SurveySettingsPreferenceFragment extends JavadPreferenceFragment
		implements
			OnSharedPreferenceChangeListener {
	/**
	 * Style name seen by the last checkAndUpdateStylename call. It is null until that first call,
	 * so the first call only records the name and never reloads the rows.
	 */
	public String _styleName;

	/**
	 * Receiver snapshot taken at the start of each setSettingsToXmlValues call. onCreate skips
	 * that call when restoring saved state, so _ss can still be null when onResume runs
	 * updateCompassAndLevels, which is why that method checks it before use.
	 */
	public SurveySettingFromReceiver _ss;

	/**
	 * The five epoch-filter rows, kept here after they are removed from the epoch category. The
	 * info row's click handler adds them back, and does nothing while any one of them is still
	 * null.
	 */
	public Preference _acceptHRMSPreference;
	public Preference _acceptVRMSPreference;
	public Preference _acceptPDOPPreference;
	public Preference _useEpochsPreference;
	public Preference _heightFilterPreference;

	/**
	 * The log file name row, held while it is off the screen because file logging is disabled, so
	 * it can be added back once logging is turned on.
	 */
	public Preference _filenamePreference = null;
	/**
	 * One-shot switch read by the CorrectByCompassAndLevels handler. When true, a change to that
	 * row opens the compensate screen. When false, the handler only sets it back to true.
	 * updateCompassAndLevelsControls clears it before unchecking the row itself.
	 */
	public boolean _isShowCompassLevelsCompensateScreen = true;
	/**
	 * The RTCM3 coordinate-system list built in setSettingsToXmlValues. updateCSPreference adds it
	 * back to the Advanced category when the reference frame value is "RTCM3", so it must be
	 * stored before that method needs it.
	 */
	public Preference _rtcm3csPreference = null;

	/**
	 * The vertical-offset checkbox and value rows, stored so updateAntennaVerticalOffsetControls
	 * can add them back after it has removed them for slant height or a disabled offset.
	 */
	public Preference _useVerticalOffsetPreference = null;
	public Preference _verticalOffsetPreference = null;

	@SuppressWarnings("nls")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passes the survey_settings layout to the base fragment. Row values are loaded only on a
		// fresh start. With saved state present, the rows keep what they show and _ss stays unset
		// until setSettingsToXmlValues runs some other way.
		super.onCreate(savedInstanceState, R.xml.survey_settings);

		if (savedInstanceState == null)
			setSettingsToXmlValues();
	}

	@SuppressWarnings("nls")
	public void setSettingsToXmlValues() {
		SurveySettings surveySettings = SurveySettings.getInstance();

		// The style row shows the current style name. A click opens the style list, and returning
		// false leaves the default click handling in place.
		Preference stylename = findPreference("SurveySettings.CurrentStyle");
		if (stylename != null) {
			stylename.setSummary(surveySettings.styleName);

			stylename.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Activity activity = getActivity();
					Intent intent = new Intent(activity,
							SurveyStylesActivity.class);
					startActivity(intent);

					return false;
				}
			});
		}

		// revert back all items of the Settings->SurveySettings
		_ss = ReceiverModel.getInstance().getSurveySettingFromReceiver();

		boolean isConnected = _ss.isConnected;
		boolean isRTKMode = surveySettings._isRTKMode;

		// The epoch-filter rows are captured into fields and then taken out of their category.
		// Until the info row is tapped, the category shows only that summary row.
		ListPreference acceptHRMS = (ListPreference) findPreference("SurveySettings.AcceptHRMS");
		ListPreference acceptVRMS = (ListPreference) findPreference("SurveySettings.AcceptVRMS");
		ListPreference acceptPDOP = (ListPreference) findPreference("SurveySettings.AcceptPDOP");
		CheckBoxPreference heightFilter = (CheckBoxPreference) findPreference("SurveySettings.HeightFilter");
		if (acceptHRMS != null)
			_acceptHRMSPreference = acceptHRMS;
		if (acceptVRMS != null)
			_acceptVRMSPreference = acceptVRMS;
		if (acceptPDOP != null)
			_acceptPDOPPreference = acceptPDOP;
		if (acceptPDOP != null)
			_acceptPDOPPreference = acceptPDOP;
		if (heightFilter != null)
			_heightFilterPreference = heightFilter;
		PreferenceCategory epochCategory = (PreferenceCategory) findPreference("SurveySettings.AcceptEpochCategory");

		if (epochCategory != null) {
			if (_acceptHRMSPreference != null)
				epochCategory.removePreference(_acceptHRMSPreference);
			if (_acceptVRMSPreference != null)
				epochCategory.removePreference(_acceptVRMSPreference);
			if (_acceptPDOPPreference != null)
				epochCategory.removePreference(_acceptPDOPPreference);
			if (_heightFilterPreference != null)
				epochCategory.removePreference(_heightFilterPreference);
		}

		// UseEpochs follows the same pattern: it is stored in the field, then removed from the
		// epoch category.
		ListPreference useEpochs = (ListPreference) findPreference("SurveySettings.UseEpochs");
		if (useEpochs != null) {
			_useEpochsPreference = useEpochs;
			epochCategory.removePreference(_useEpochsPreference);
		}

		ConvertAndFormat cwsConverter = ConvertAndFormat.getInstance();

		JavadEditTextPreference trajectoryLengthFilter = (JavadEditTextPreference) findPreference("SurveySettings.TrajectoryLengthFilter");
		// "#0.000" always prints three decimals and at least one integer digit, so a length of 1.5
		// in display units shows as "1.500". The stored value is converted to display units before
		// formatting.
		DecimalFormat decimalFormat = new DecimalFormat("#0.000");
		trajectoryLengthFilter.setText(decimalFormat
				.format((cwsConverter
						.ToMeasureUnits(surveySettings.getTrajectoryLengthFilter()))));

		CheckBoxPreference trajectoryAsPoints = (CheckBoxPreference) findPreference("SurveySettings.TrajectoryAsPoints");
		trajectoryAsPoints
				.setChecked(surveySettings._trajectoryAsPoints);

		// The height-filter summary is filled only when the filter is on and its range exceeds
		// 0.01. With the filter on and a range of 0.005, the box is checked but its summary stays
		// empty.
		String heightFilterString = "";
		if (surveySettings._useHeightFilter
				&& surveySettings._heightFilterRange > 0.01) {
			String heightStr1, heightStr2;
			heightStr1 = cwsConverter
					.heightToStringWithUnits((surveySettings._heightFilterHeightCWS));
			heightStr2 = cwsConverter
					.heightToStringWithUnits((surveySettings._heightFilterRange));
			heightFilterString = String.format(Locale.US,
					__("Reject heights %1$s ± %2$s"), heightStr1, heightStr2); //$NON-NLS-1$
		}
		if (heightFilter != null) {
			heightFilter.setChecked(surveySettings._useHeightFilter);
			heightFilter.setSummary(heightFilterString);
		}

		// Tapping the info row swaps it for the detailed filter rows and selects each list at the
		// position stored in SurveySettings.
		Preference acceptEpochsInfo = findPreference("SurveySettings.AcceptEpochInfo");
		if (acceptEpochsInfo != null) {
			acceptEpochsInfo
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							if (_useEpochsPreference == null
									|| _acceptHRMSPreference == null
									|| _acceptVRMSPreference == null
									|| _acceptPDOPPreference == null
									|| _heightFilterPreference == null)
								return false;

							SurveySettings surveySettings = SurveySettings
									.getInstance();
							PreferenceCategory epochCategory = (PreferenceCategory) findPreference("SurveySettings.AcceptEpochCategory");
							Preference acceptEpochsInfo = findPreference("SurveySettings.AcceptEpochInfo");

							// Once the info row is removed, a later setSettingsToXmlValues call
							// finds no info row and skips this whole block, including the summary
							// text.
							epochCategory.removePreference(acceptEpochsInfo);

							epochCategory.addPreference(_useEpochsPreference);
							epochCategory.addPreference(_acceptHRMSPreference);
							epochCategory.addPreference(_acceptVRMSPreference);
							epochCategory.addPreference(_acceptPDOPPreference);
							epochCategory
									.addPreference(_heightFilterPreference);

							int pos;
							ListPreference lst;

							// For each accept list, the summary is set to the entry value at the
							// stored position, and the value is selected by that same index.
							lst = (ListPreference) _acceptHRMSPreference;
							pos = surveySettings.getRejectHRMSPosition();
							lst.setValueIndex(pos);
							lst.setSummary(lst.getEntryValues()[pos]);

							lst = (ListPreference) _acceptVRMSPreference;
							pos = surveySettings.getRejectVRMSPosition();
							lst.setValueIndex(pos);
							lst.setSummary(lst.getEntryValues()[pos]);

							lst = (ListPreference) _acceptPDOPPreference;
							pos = surveySettings.getRejectPDOPPosition();
							lst.setValueIndex(pos);
							lst.setSummary(lst.getEntryValues()[pos]);

							// UseEpochs is selected only when its stored position falls inside the
							// entry range. Otherwise the list keeps its current value.
							lst = (ListPreference) _useEpochsPreference;
							if (lst != null) {
								pos = surveySettings.getUseEpochPosition();
								if (pos >= 0
										&& pos < lst.getEntryValues().length) {
									lst.setValueIndex(pos);
									lst.setSummary(lst.getEntryValues()[pos]);
								}
							}

							String heightStr = ""; //$NON-NLS-1$
							// Refreshes the checkbox and range summary the same way the setup code
							// above does, since the row had been off screen while settings could
							// change.
							CheckBoxPreference heightFilter = (CheckBoxPreference) _heightFilterPreference;
							heightFilter.setChecked(surveySettings._useHeightFilter);
							if (surveySettings._useHeightFilter
									&& surveySettings._heightFilterRange > 0.01) {
								ConvertAndFormat cwsConverter = ConvertAndFormat
										.getInstance();
								String heightStr1 = cwsConverter
										.heightToStringWithUnits((surveySettings._heightFilterHeightCWS));
								String heightStr2 = cwsConverter
										.heightToStringWithUnits((surveySettings._heightFilterRange));
								heightStr = String.format(Locale.US,
										__("Reject heights %1$s ± %2$s"), //$NON-NLS-1$
										heightStr1, heightStr2);
							}
							heightFilter.setSummary(heightStr);

							return false;
						}
					});

			// Builds the info summary. The use-epochs position picks the base text (0 "Fixed
			// only", 1 "Fix or Float", 2 "All"), and any other position leaves "All". Each
			// non-zero reject position then adds its limit. For example, position 1 with only PDOP
			// active at 3 gives "Fix or Float PDOP<3.0".
			String summary = __("All"); //$NON-NLS-1$

			int mode1, mode2, mode3, mode4;
			mode1 = surveySettings.getRejectHRMSPosition();
			mode2 = surveySettings.getRejectVRMSPosition();
			mode3 = surveySettings.getRejectPDOPPosition();
			mode4 = surveySettings.getUseEpochPosition();

			if (mode4 == 0)
				summary = __("Fixed only"); //$NON-NLS-1$
			else if (mode4 == 1)
				summary = __("Fix or Float"); //$NON-NLS-1$
			else if (mode4 == 2)
				summary = __("All"); //$NON-NLS-1$

			if (mode1 != 0)
				summary += " " + __("HRMS") + "<" + cwsConverter.heightToStringWithUnits(surveySettings.getRejectHRMS()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (mode2 != 0)
				summary += " " + __("VRMS") + "<" + cwsConverter.heightToStringWithUnits(surveySettings.getRejectVRMS()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (mode3 != 0) {
				summary += " " + __("PDOP") + "<" + String.format(Locale.US, "%.1f", surveySettings.getRejectPDOP()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			// The height part uses the stored values without unit conversion. For example, 100.0
			// with a range of 0.5 appends "Height=100.000±0.50". The row summary above uses the
			// converted strings instead.
			if (surveySettings._useHeightFilter) {
				summary += " " + String.format(Locale.US, //$NON-NLS-1$
						__("Height=%1$.3f±%2$.2f"), (surveySettings._heightFilterHeightCWS), //$NON-NLS-1$
						(surveySettings._heightFilterRange));
			}

			acceptEpochsInfo.setSummary(summary);
		}

		// Occupation entries must be loaded before setVerifySettingsAndItsDependencities, because
		// in verify-off mode that method selects an index within the entries that are current.
		setOccupationTimePreference();
		ListPreference occupationTimeRTK = (ListPreference) findPreference("SurveySettings.OccupationTimeRTK");
		CheckBoxPreference verifyMode = (CheckBoxPreference) findPreference("SurveySettings.VerifyMode");
		verifyMode.setChecked(surveySettings._verifyMode);
		setVerifySettingsAndItsDependencities();

		if (occupationTimeRTK != null) {
			// The RTK occupation list is disabled only when RTK mode and verify mode are both on.
			occupationTimeRTK.setEnabled(
					!isRTKMode
							|| !surveySettings._verifyMode);
		}

		if (useEpochs != null) {
			// Verify mode or any IMU mode pins use-epochs to its first entry and locks it.
			// Otherwise the list is editable.
			if (surveySettings._verifyMode || surveySettings._useIMU != IMUMode.OFF) {
				useEpochs.setValueIndex(0);
				useEpochs.setEnabled(false);
			} else
				useEpochs.setEnabled(true);
		}

		CheckBoxPreference isConfirmPointSurvey = (CheckBoxPreference) findPreference("SurveySettings.ConfirmPointSurvey");

		isConfirmPointSurvey.setChecked(surveySettings._isConfirmPointSurvey);

		CheckBoxPreference is5HzMode = (CheckBoxPreference) findPreference("SurveySettings.FiveHzMode");

		is5HzMode.setChecked(surveySettings._is5HzMode);

		// The computation-mode row reflects the receiver's reported mode and extrapolation time.
		// See setRTKComputationMode for the mapping.
		setRTKComputationMode(_ss.RTKComputationMode, _ss.RTKExtrapTime);

		ListPreference antennaID = (ListPreference) findPreference("SurveySettings.AntennaId");
		// A stored antenna position outside the current entries falls back to the first entry. The
		// entries are rebuilt from SurveySettings near the end of this method, and the position is
		// applied again there.
		int pos = surveySettings.getAntennaIDPosition(false);
		if (pos >= 0 && pos < antennaID.getEntryValues().length) {
			antennaID.setValueIndex(pos);
		} else {
			antennaID.setValueIndex(0);
		}

		ListPreference antennaInput = (ListPreference) findPreference("SurveySettings.AntennaInput");
		// The receiver's input string maps as "auto" to 0, "int" to 1 and "ext" to 2. Any other
		// string leaves the selection unchanged but the row stays enabled. A null string, or no
		// connection, disables the row.
		int value = -1;
		if (isConnected) {
			antennaInput.setEnabled(true);
			if (_ss == null) {
				antennaInput.setEnabled(false);
			} else {
				String in = _ss.antennaInput;
				if (in == null)
					antennaInput.setEnabled(false);
				else {
					value = -1;
					if (in != null) {
						if (in.equals("auto"))
							value = 0;
						else if (in.equals("int"))
							value = 1;
						else if (in.equals("ext"))
							value = 2;
					}
					if (value >= 0 && value < antennaInput.getEntries().length) {
						antennaInput.setValueIndex(value);
					}
				}
			}
		} else
			antennaInput.setEnabled(false);

		JavadEditTextPreference antennaHeight = (JavadEditTextPreference) findPreference("SurveySettings.AntennaHeight");
		// The height is read in stored units and shown in display units with three decimals, like
		// the trajectory filter.
		double h = surveySettings.getAntennaHeight(false);
		DecimalFormat decimalFormat2 = new DecimalFormat("#0.000"); //$NON-NLS-1$
		antennaHeight.setText(decimalFormat2.format(cwsConverter
				.ToMeasureUnits((h))));
		ListPreference antennaHeightType = (ListPreference) findPreference("SurveySettings.AntennaHeightType");

		// Vertical height selects index 0, and any other type selects index 1.
		pos = 0;
		if (surveySettings.getAntennaHeightType(false) == AntennaHeightType.VERTICAL) {
			pos = 0;
		} else
			pos = 1;
		if (antennaHeightType != null) {
			if (pos >= 0 && pos < antennaHeightType.getEntryValues().length) {
				antennaHeightType.setValueIndex(pos);
			}

			// For slant height, the antenna's parameters must exist and accept the height. If not,
			// a toast is shown when attached and the list falls back to vertical.
			if (pos == 1) {
				String antennaID2 = surveySettings.getAntennaID(false);
				AntennaParameters ap = AntennaDB.getInstance()
						.getParametersForAntenna(antennaID2);
				if (ap == null || !ap.isOKSlant((h))) {
					if (getActivity() != null)
						showToast(getString(R.string.wrong_slant_height));
					antennaHeightType.setValueIndex(0);
				}
			}
		}

		// The checkbox and offset text are filled first. updateAntennaVerticalOffsetControls then
		// decides which of the two stay on screen, and it needs both fields set here.
		CheckBoxPreference useVerticalOffset = (CheckBoxPreference) findPreference("SurveySettings.AntennaUseVerticalHeightOffset");
		useVerticalOffset.setChecked(surveySettings
				.getAntenaUseVerticalHeightOffset(false));
		_useVerticalOffsetPreference = useVerticalOffset;

		JavadEditTextPreference antennaVerticalHeightOffset = (JavadEditTextPreference) findPreference("SurveySettings.AntennaVerticalHeightOffset");
		DecimalFormat decimalFormat3 = new DecimalFormat("#0.000"); //$NON-NLS-1$
		if (antennaVerticalHeightOffset != null) {
			antennaVerticalHeightOffset
					.setText(decimalFormat3.format(cwsConverter
							.ToMeasureUnits(surveySettings
									.getAntenaVerticalHeightOffset(false))));
			_verticalOffsetPreference = antennaVerticalHeightOffset;
		}
		updateAntennaVerticalOffsetControls();

		ListPreference antennaHeightUnits = (ListPreference) findPreference("SurveySettings.AntennaHeightUnits");
		// Selects the display-unit entry at the converter's current position, when that position
		// is in range.
		pos = cwsConverter.getMeasureUnitsPosition();
		if (pos >= 0 && pos < antennaHeightUnits.getEntryValues().length) {
			antennaHeightUnits.setValueIndex(pos);
		}

		Preference filename = findPreference("SurveySettings.FileName");
		PreferenceCategory logFileCategory = (PreferenceCategory) findPreference("SurveySettings.File");

		// With file logging on, the saved name row is added back and its summary set to the file
		// name. With logging off, the row is saved into the field and removed. A row already
		// present is left as is.
		if (surveySettings._isFileLogging) {
			if (filename == null && _filenamePreference != null) {
				logFileCategory.addPreference(_filenamePreference);
				filename = _filenamePreference;
				filename.setSummary(surveySettings._fileName);
			}
		} else {
			if (filename != null) {
				_filenamePreference = filename;
				logFileCategory.removePreference(filename);
			}
		}

		// The name row, and the rate list below, are disabled while _currentLoggingFileName holds
		// non-blank text.
		if (filename != null) {
			String currentLogFile = surveySettings._currentLoggingFileName;
			filename.setEnabled(!(currentLogFile != null && currentLogFile
					.trim().length() != 0));
		}

		ListPreference loggingRate = (ListPreference) findPreference("SurveySettings.LoggingRate");
		// A positive receiver maximum is passed to SurveySettings, and faster rates are listed
		// only up to that maximum. For maxRate 20, the list holds 0.05, 0.1, 0.2 and 0.5 s and
		// then the six fixed rates, ten in all. For 0 or less, only the six fixed rates remain.
		int maxRate = _ss.maximumLogFileRate;
		if (maxRate > 0)
			SurveySettings.setMaxLogRate(maxRate);

		ArrayList<String> values = new ArrayList<String>();

		if (maxRate >= 100)
			values.add(__("0.01 sec (100Hz)"));
		if (maxRate >= 50)
			values.add(__("0.02 sec (50Hz)"));
		if (maxRate >= 20)
			values.add(__("0.05 sec (20Hz)"));
		if (maxRate >= 10)
			values.add(__("0.1 sec (10Hz)"));
		if (maxRate >= 5)
			values.add(__("0.2 sec (5Hz)"));
		if (maxRate >= 2)
			values.add(__("0.5 sec (2Hz)"));
		values.add(__("1 sec (1Hz)"));
		values.add(__("5sec (0.2Hz)"));
		values.add(__("10sec (0.1Hz)"));
		values.add(__("15sec"));
		values.add(__("30sec"));
		values.add(__("60sec"));

		String[] rates = values.toArray(new String[] {});

		// Entries and values are the same strings, so the stored logging-rate position indexes
		// this variable list starting from its fastest allowed rate.
		loggingRate.setEntries(rates);
		loggingRate.setEntryValues(rates);
		pos = surveySettings.getLogginRatePosition();
		if (pos >= 0 && pos < loggingRate.getEntryValues().length) {
			loggingRate.setValueIndex(pos);
		}

		String currentLogFile = surveySettings._currentLoggingFileName;
		loggingRate.setEnabled(!(currentLogFile != null && currentLogFile
				.trim().length() != 0));

		JavadEditTextPreference elevationMask = (JavadEditTextPreference) findPreference("SurveySettings.ElevationMask");
		// The elevation mask is read from the receiver snapshot and can only be edited while
		// connected.
		if (isConnected) {
			elevationMask.setEnabled(true);
			elevationMask.setText(String.valueOf(_ss.elevationMask));
		} else
			elevationMask.setEnabled(false);

		// The title is allowed to wrap. Any exception from that call is only logged, so setup
		// carries on. The same pattern repeats for the other long-titled rows below.
		ListPreference hybridRTKTime = (ListPreference) findPreference("SurveySettings.HybridRTKTime");
		if (hybridRTKTime != null) {
			try {
				hybridRTKTime.setSingleLineTitle(false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			int posRTK = surveySettings.getHybridRTKTimePosition();
			if (posRTK >= 0 && posRTK < hybridRTKTime.getEntryValues().length) {
				hybridRTKTime.setValueIndex(posRTK);
			}
		}

		Preference RTPK = findPreference("SurveySettings.RTPK");

		{
			// Without RTPK support in this build, availability is forced to NO. Any state other
			// than OK sets _RTPKTime to -1. The row is hidden only for NO, and is visible but
			// disabled, with a different summary, for the remaining non-OK states.
			RTPKAvailability hasRTPK = ReceiverModel.getInstance().hasRTPK();
			if (!JMTBranches.hasRTPK())
				hasRTPK = RTPKAvailability.NO;
			if (hasRTPK != RTPKAvailability.OK) // no RTPK support
				surveySettings._RTPKTime = -1;

			if (RTPK != null) {
				RTPK.setVisible(hasRTPK != RTPKAvailability.NO);
				RTPK.setSummary((hasRTPK == RTPKAvailability.OK) ? R.string.rtpk_summary
						: R.string.rtpk_no_oaf);
				RTPK.setEnabled(hasRTPK == RTPKAvailability.OK);
			}
		}

		ListPreference RTPKtime = (ListPreference) findPreference("SurveySettings.RTPKTime");
		// The RTPK fix-mode list is enabled only when the stored RTPK time position is above 0.
		// The RTPKTime handler applies the same rule.
		pos = surveySettings.getRTPKTimePosition();
		if (RTPKtime != null && pos >= 0
				&& pos < RTPKtime.getEntryValues().length) {
			RTPKtime.setValueIndex(pos);
		}

		ListPreference RTPKMode = (ListPreference) findPreference("SurveySettings.RTPKMode");
		if (RTPKMode != null) {
			if (surveySettings._RTPKFixMode == RTPKFixMode.FIRST_FIX)
				RTPKMode.setValueIndex(0);
			else
				RTPKMode.setValueIndex(1);
			RTPKMode.setEnabled(pos > 0);
		}

		CheckBoxPreference rtpkRemoveFiles = (CheckBoxPreference) findPreference("SurveySettings.RTPKRemoveFiles");
		if (rtpkRemoveFiles != null) {
			rtpkRemoveFiles.setChecked(surveySettings._RTPKRemoveFiles);
		}

		CheckBoxPreference keepDiscription = (CheckBoxPreference) findPreference("SurveySettings.KeepDescriptionAferSurvey");
		if (keepDiscription != null) {
			try {
				keepDiscription.setSingleLineTitle(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			keepDiscription.setChecked(surveySettings
					.isKeepDescriptionAfterSurvey());
		}

		ListPreference ciphertype = (ListPreference) findPreference("SurveySettings.CodeIsRequired");
		// Packs two flags into one index: 0 means the code view is hidden, 1 shown but not
		// required, 2 shown and required. The CodeIsRequired handler unpacks the index the same
		// way.
		int encrType = surveySettings._showCodeView ? surveySettings._isCodeRequired ? 2 : 1 : 0;

		if (ciphertype != null)
			ciphertype.setValueIndex(encrType);

		// The DGPS box reflects the receiver's WD setting while connected, and is disabled
		// otherwise.
		CheckBoxPreference enableDGPS = (CheckBoxPreference) findPreference("SurveySettings.EnableDGPS");
		if (isConnected) {
			try {
				enableDGPS.setSingleLineTitle(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			enableDGPS.setEnabled(true);
			enableDGPS.setChecked(_ss.WDEnability);
		} else
			enableDGPS.setEnabled(false);

		CheckBoxPreference multiRTK = (CheckBoxPreference) findPreference("SurveySettings.MultiRTK");
		if (multiRTK != null) {
			if (isConnected) {
				V6State V6 = _ss.V6;

				// V6available is true only for V6_OK or V4_OK. For any other state neither branch
				// below runs, and the multi-RTK rows stay as inflated.
				boolean V6available = !(V6 != V6State.V6_OK && V6 != V6State.V4_OK);

				ListPreference numberOfEngines = (ListPreference) findPreference("SurveySettings.MinimalRTKEngines");

				if (numberOfEngines != null) {
					try {
						numberOfEngines.setSingleLineTitle(false);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (V6available) {
					if (!(V6 == V6State.V6_OK || V6 == V6State.V4_OK || V6 == V6State.V6_403_OK)) {
						PreferenceScreen screen = (PreferenceScreen) findPreference("preferenceScreen");
						if (V6 == V6State.V6_INCOMPATIBLE_HARDWARE)
							multiRTK.setSummary(__("Your hardware is limited compatible with RTK V6+!")); //$NON-NLS-1$
						else {

							screen.removePreference(multiRTK);
							screen.removePreference(numberOfEngines);
							if (surveySettings.isMultiRTKMode()) {
								surveySettings.setMultiRTKMode(false);

								surveySettings.saveSettings(getActivity());
							}
						}
					} else {
						// The receiver's multi-RTK state drives the checkbox and whether the
						// engine-count list is enabled. The stored setting is made to match that
						// state and saved when it differs.
						boolean isOn = _ss.isMultiRTKOn;
						multiRTK.setEnabled(true);
						multiRTK.setChecked(isOn);

						if (numberOfEngines != null) {
							numberOfEngines.setEnabled(isOn);

							// The minimum engine count is clamped to 1..4 for V4_OK and 1..6
							// otherwise. For example, a stored 5 with V4_OK becomes 4.
							if (surveySettings._minimalNumberOfRTKEngines < 1) {
								surveySettings._minimalNumberOfRTKEngines = 1;
							}

							if ((V6 == V6State.V4_OK)
									&& surveySettings._minimalNumberOfRTKEngines > 4) {
								surveySettings._minimalNumberOfRTKEngines = 4;
							}

							if ((V6 == V6State.V6_OK || V6 == V6State.V6_403_OK)
									&& surveySettings._minimalNumberOfRTKEngines > 6) {
								surveySettings._minimalNumberOfRTKEngines = 6;
							}

							// Builds "At least 1" through "At least n" for n of 4 or 6, used as
							// both entries and values. Count c is selected at index c-1, so a
							// count of 4 selects index 3.
							String[] values2 = new String[(V6 == V6State.V4_OK) ? 4
									: 6];

							for (int i = 1; i <= values2.length; i++) {
								values2[i - 1] =
										String.format(__("At least %d"), i);
							}

							numberOfEngines.setEntryValues(values2);
							numberOfEngines.setEntries(values2);

							value = surveySettings._minimalNumberOfRTKEngines - 1;
							if (value >= 0
									&& value < numberOfEngines.getEntries().length) {
								numberOfEngines.setValueIndex(value);
							}
						}

						if (surveySettings.isMultiRTKMode() != isOn) {
							surveySettings.setMultiRTKMode(isOn);

							surveySettings.saveSettings(getActivity());
						}
					}
				}
			} else
				multiRTK.setEnabled(false);
		}

		CheckBoxPreference debugSurvey = (CheckBoxPreference) findPreference("SurveySettings.DebugSurvey");
		debugSurvey.setChecked(SurveyDebug.shouldWriteSurveyDebug());

		// Maps the debug level to a list index: 7 or more gives 0, 5–6 gives 1, 4 gives 2, and
		// lower gives 3. The DebugSurveyLevel handler writes back 7, 5, 4 or 2, so a level of 6
		// becomes 5 once that entry is chosen again.
		ListPreference debugLevel = (ListPreference) findPreference("SurveySettings.DebugSurveyLevel");
		pos = 2;
		if (SurveyDebug.getSurveyDebugLevel() >= 7)
			pos = 0;
		else if (SurveyDebug.getSurveyDebugLevel() >= 5)
			pos = 1;
		else if (SurveyDebug.getSurveyDebugLevel() >= 4)
			pos = 2;
		else
			pos = 3;
		debugLevel.setValueIndex(pos);

		CheckBoxPreference chkb = (CheckBoxPreference) findPreference("SurveySettings.DetectRoverMovement");
		if (chkb != null)
			chkb.setChecked(surveySettings.isDetectRoverMovement());

		// The base-movement box is filled from settings and then taken out of the Advanced
		// category.
		chkb = (CheckBoxPreference) findPreference("SurveySettings.DetectBaseMovement");
		if (chkb != null) {
			chkb.setChecked(surveySettings.isDetectBaseMovement());
			final PreferenceCategory advanced = (PreferenceCategory) findPreference("SurveySettings.Advanced");
			advanced.removePreference(chkb);
		}

		CheckBoxPreference useBluetoothRemoteControl = (CheckBoxPreference) findPreference("SurveySettings.UseBluetoothRemoteControlControlForSurvey");
		if (useBluetoothRemoteControl != null) {
			try {
				useBluetoothRemoteControl.setSingleLineTitle(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			useBluetoothRemoteControl.setChecked(surveySettings
					.isUseBluetoothRemoteControl());
		}

		CheckBoxPreference useKeyboardControl = (CheckBoxPreference) findPreference("SurveySettings.UseKeyboardControlForSurvey");
		if (useKeyboardControl != null) {
			try {
				useKeyboardControl.setSingleLineTitle(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			useKeyboardControl.setChecked(surveySettings
					.isUseKeyboardForSurvey());
		}

		CheckBoxPreference useVolumeButtonToLockScreenTouch = (CheckBoxPreference) findPreference("SurveySettings.UseVolumeButtonToLockScreenTouch");
		if (useVolumeButtonToLockScreenTouch != null) {
			try {
				useVolumeButtonToLockScreenTouch.setSingleLineTitle(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			useVolumeButtonToLockScreenTouch.setChecked(surveySettings
					.iUseVolumeButtonToLockScreenTouch());
		}

		CheckBoxPreference useVoiceCommands = (CheckBoxPreference) findPreference("SurveySettings.UseVoiceCommands");
		if (useVoiceCommands != null) {
			// Without voice control in this build, the setting is forced off and the row hidden.
			if (!JMTBranches.hasVOICECONTROL()) {
				surveySettings.setUseVoiceCommands(false);
				useVoiceCommands.setVisible(false);
			} else {
				try {
					useVoiceCommands.setSingleLineTitle(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				useVoiceCommands.setChecked(surveySettings.isUseVoiceCommands());
			}
		}

		// Selects the entry whose value equals the current frame's GUID string. A null frame, or a
		// GUID not in the list, selects the first entry.
		ListPreference refernceFrame = (ListPreference) findPreference("SurveySettings.ReferenceFrame");

		int index;
		CSGUID currentFrame = cwsConverter.getReferenceFrame();
		index = 0;
		if (currentFrame != null)
			index = refernceFrame.findIndexOfValue(currentFrame.toString());
		refernceFrame.setValueIndex(index < 0 ? 0 : index);

		CSGUID rtcm3frame = cwsConverter.getRTCM3CSID();

		// The RTCM3 list is rebuilt from the user's coordinate systems, with names as entries and
		// GUID strings as values. A selection is made only when one GUID equals the current RTCM3
		// system. Otherwise the stored value is left unchanged.
		refernceFrame = (ListPreference) findPreference("SurveySettings.RTCM3CoordinateSystem");
		if (refernceFrame != null) {
			ArrayList<CS> coordinateSystems = CSFavorites.getInstance()
					.getUserCSList();

			index = -1;
			String[] names = new String[coordinateSystems.size()];
			String[] guids = new String[coordinateSystems.size()];

			for (int i = 0; i < coordinateSystems.size(); i++) {
				CSGUID csuid = coordinateSystems.get(i).csid;
				names[i] = coordinateSystems.get(i).name;
				guids[i] = csuid.toString();
				if (rtcm3frame != null) {
					if (rtcm3frame.equals(csuid))
						index = i;
				}
			}

			refernceFrame.setEntries(names);
			refernceFrame.setEntryValues(guids);
			if (index >= 0)
				refernceFrame.setValueIndex(index);

			_rtcm3csPreference = refernceFrame;
		}

		// Runs after the RTCM3 row is stored, so it can be added back or removed to match the
		// reference frame just selected.
		updateCSPreference();
		// Fills the antenna list from SurveySettings names and IDs and selects the stored antenna
		// again within those entries.
		ListPreference antennaIDs = (ListPreference) findPreference("SurveySettings.AntennaId");
		String[] antennaIDStrings = SurveySettings.antennaIDs();
		antennaIDs.setEntries(SurveySettings.antennaNames());
		antennaIDs.setEntryValues(antennaIDStrings);
		pos = surveySettings.getAntennaIDPosition(false);
		if (pos >= 0 && pos < antennaIDs.getEntryValues().length) {
			antennaIDs.setValueIndex(pos);
		}

		// Runs last, so the summaries reflect the values set above.
		setSummaryForPreferences();
	}

	/**
	 * The offset checkbox shows only for non-slant height. The offset value row shows only when
	 * the height is non-slant and the offset is enabled. When the value row is added back, its
	 * text is reset to the vertical offset of the selected antenna from the antenna database, in
	 * display units.
	 */
	public void updateAntennaVerticalOffsetControls() {
		PreferenceCategory cat = (PreferenceCategory) findPreference("SurveySettings.Antenna");
		ListPreference antennaIDList = (ListPreference) findPreference("SurveySettings.AntennaId");

		Preference offset = cat
				.findPreference("SurveySettings.AntennaUseVerticalHeightOffset");
		Preference offsetvalue = cat
				.findPreference("SurveySettings.AntennaVerticalHeightOffset");

		SurveySettings surveySettings = SurveySettings.getInstance();

		if (surveySettings.getAntennaHeightType(false) == AntennaHeightType.SLANT) {
			if (offset != null)
				cat.removePreference(offset);
		} else if (offset == null)
			cat.addPreference(_useVerticalOffsetPreference);

		if (surveySettings.getAntennaHeightType(false) != AntennaHeightType.SLANT
				&& surveySettings.getAntenaUseVerticalHeightOffset(false)) {
			if (offsetvalue == null && _verticalOffsetPreference != null) {
				cat.addPreference(_verticalOffsetPreference);

				if (_verticalOffsetPreference == null)
					return;
				if (_verticalOffsetPreference instanceof JavadEditTextPreference) {
					JavadEditTextPreference _jedp = (JavadEditTextPreference) _verticalOffsetPreference;

					// The antenna ID is found from the selected list position, not from the stored
					// setting, so a selection not yet saved is used.
					String antennaID = surveySettings.antennaIdByPosition(antennaIDList
							.findIndexOfValue(antennaIDList.getValue()));
					AntennaParameters ap = AntennaDB.getInstance()
							.getParametersForAntenna(antennaID);

					DecimalFormat decimalFormat2 = new DecimalFormat("#0.000"); //$NON-NLS-1$
					if (ap != null)
						_jedp.setText(decimalFormat2.format(ConvertAndFormat
							.getInstance().ToMeasureUnits(ap.verticalOffset)));
				}
			}
		} else if (offsetvalue != null)
			cat.removePreference(offsetvalue);
	}

	/**
	 * Runs on every resume. Without a receiver that has a compass, or controller inclination, it
	 * removes the compass category and turns off every related setting. Otherwise it sets up the
	 * source, correction and lift-and-tilt rows, the calibration status, and the IMU rows.
	 * Settings are saved at the end only when something was forced off.
	 */
	public void updateCompassAndLevels() {
		SurveySettings surveySettings = SurveySettings.getInstance();
		ReceiverModel receiverModel = ReceiverModel.getInstance();
		PreferenceCategory category = (PreferenceCategory) findPreference("SurveySettings.CompassAndLevels");

		boolean doReload = false;

		// One of the three receiver-model checks must pass for the receiver to count as a compass
		// source.
		boolean isTriumphWithCompass = receiverModel.isTriumph1M()
				|| receiverModel.isTriumph2() || receiverModel.isTriumph3();

		final boolean isFieldGPS = JMTBranches.hasInclinationInController();

		if (!isTriumphWithCompass && !isFieldGPS) {
			if (category != null) {
				PreferenceScreen screen = (PreferenceScreen) findPreference("preferenceScreen");
				screen.removePreference(category);
			}
			if (surveySettings.isUseCompassAndLevelsFromReceiver()) {
				doReload = true;
				surveySettings.setUseCompassAndLevelsFromReceiver(false);
			}

			if (surveySettings.isUseCompassAndLevelsFromController()) {
				doReload = true;
				surveySettings.setUseCompassAndLevelsFromController(false);
			}

			if (surveySettings.getDoPositionCorrectionByLevels()) {
				doReload = true;
				surveySettings.setDoPositionCorrectionByLevels(false);
			}

			if (surveySettings.isRejectEpochsByLevel()) {
				doReload = true;
				surveySettings.setRejectEpochsByLevels(false);
			}

			if (surveySettings._isLiftAndTiltMode) {
				doReload = true;
				surveySettings._isLiftAndTiltMode = false;
			}

		} else {
			if (category != null) {
				boolean isUseCompassAndLevelsFromReceiver = surveySettings
						.isUseCompassAndLevelsFromReceiver();
				boolean isUseCompassAndLevelsFromController = surveySettings
						.isUseCompassAndLevelsFromController();
				boolean isCompassCalibrated = receiverModel
						.isCompassCalibrated();
				boolean isLevelsCalibrated = receiverModel.isLevelsCalibrated();

				// A source that is unavailable is turned off in settings. The checkboxes below are
				// still set from the values read just above, before these resets.
				if (!isTriumphWithCompass) {
					surveySettings.setUseCompassAndLevelsFromReceiver(false);
				}

				CheckBoxPreference useFromReceiver = (CheckBoxPreference) findPreference("SurveySettings.CompassAndLevelsFromReceiver");
				if (useFromReceiver != null) {
					useFromReceiver.setEnabled(isTriumphWithCompass);
					useFromReceiver.setVisible(isTriumphWithCompass);
					useFromReceiver
							.setChecked(isUseCompassAndLevelsFromReceiver);
				}

				if (!isFieldGPS) {
					surveySettings.setUseCompassAndLevelsFromController(false);
				}

				CheckBoxPreference useFromController = (CheckBoxPreference) findPreference("SurveySettings.CompassAndLevelsFromController");
				if (useFromController != null) {
					useFromController.setEnabled(isFieldGPS);
					useFromController.setVisible(isFieldGPS);
					useFromController
							.setChecked(isUseCompassAndLevelsFromController);
				}

				CheckBoxPreference correctByCompass = (CheckBoxPreference) findPreference("SurveySettings.CorrectByCompassAndLevels");
				if (correctByCompass != null) {
					correctByCompass.setChecked(surveySettings
							.getDoPositionCorrectionByLevels());
					// Correction and lift-and-tilt can be changed only while at least one compass
					// source was enabled.
					correctByCompass
							.setEnabled(isUseCompassAndLevelsFromReceiver
									|| isUseCompassAndLevelsFromController);
				}

				if (surveySettings._isLiftAndTiltMode && !isTriumphWithCompass
						&& !isFieldGPS) {
					surveySettings._isLiftAndTiltMode = false;
					doReload = true;
				}

				CheckBoxPreference liftAndTiltMode = (CheckBoxPreference) findPreference("SurveySettings.LiftAndTiltMode");
				if (liftAndTiltMode != null) {
					liftAndTiltMode.setChecked(surveySettings._isLiftAndTiltMode);
					liftAndTiltMode
							.setEnabled(isUseCompassAndLevelsFromReceiver
									|| isUseCompassAndLevelsFromController);
				}

				// Status text: both calibrated reads "are ok", neither names both as needing
				// calibration, and otherwise it names the single part that needs it.
				String _compass = getString(R.string.compass), _levels = getString(R.string.levels), _status;

				if (isCompassCalibrated && isLevelsCalibrated)
					_status = getString(R.string.compass_and_levels) + " " + getString(R.string.are_ok);
				else if (!isCompassCalibrated && !isLevelsCalibrated)
					_status = getString(R.string.compass_and_levels) + " "
							+ getString(R.string.calibration_required);
				else if (!isCompassCalibrated)
					_status = _compass + " "
							+ getString(R.string.calibration_required);
				else
					_status = _levels + " "
							+ getString(R.string.calibration_required);

				Preference _calibrate = null;
				// The row is cast to ButtonPreference. A click opens the calibration activity.
				_calibrate = (ButtonPreference) findPreference("SurveySettings.CalibrateCompassAndLevels");
				_calibrate.setSummary(_status);
				_calibrate
						.setOnPreferenceClickListener(new OnPreferenceClickListener() {

							@Override
							public boolean onPreferenceClick(
									Preference preference) {
								Activity activity = getActivity();
								Intent intent = new Intent(activity,
										CalibrationRTKActivity.class);
								startActivity(intent);

								return false;
							}
						});
			}
		}

		category = (PreferenceCategory) findPreference("SurveySettings.IMU");

		boolean hasPreviousValue = true;
		// IMU rows need IMU support on both the receiver and the build. Without it, the category
		// is hidden and the IMU mode is forced off.
		boolean hasIMU = receiverModel.hasIMU() && JMTBranches.hasIMU();

		if (category != null)
			category.setVisible(hasIMU);

		if (hasIMU) {
			// The receiver's mode maps as "off" to OFF, "fixed_tip" to SWING and "moving_tip" to
			// TILT. An empty or unknown string leaves _useIMU unchanged and shows the off summary.
			String imuMode = (_ss != null && _ss.imuMode != null) ? _ss.imuMode
					: "";

			int str_rez = R.string.imu_mode_off;

			if (imuMode.equals("off")) {
				surveySettings._useIMU = IMUMode.OFF;
			} else if (imuMode.equals("fixed_tip")) {
				surveySettings._useIMU = IMUMode.SWING;
				str_rez = R.string.imu_mode_fixed_tip;
			} else if (imuMode.equals("moving_tip")) {
				surveySettings._useIMU = IMUMode.TILT;
				str_rez = R.string.imu_mode_moving_tip;
			}

			Preference buttonIMUMode = findPreference("SurveySettings.IMUModeButton");
			if (buttonIMUMode != null) {

				buttonIMUMode.setSummary(str_rez);

				buttonIMUMode
						.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								// Settings are saved before the IMU screen opens. Request code 146
								// makes onActivityResult reload every row, because the IMU mode
								// changes occupation entries and epoch locks.
								surveySettings
										.saveSettings(null);

								Activity activity = getActivity();
								Intent intent = new Intent(
										activity,
										IMUSettingsActivity.class);

								startActivityForResult(intent, 146);

								return false;
							}
						});

			}
		} else {
			surveySettings._useIMU = IMUMode.OFF;
		}

		Preference chkBoxIMU;
		// This looks up the same key as the IMU category above, so the summaries below are set on
		// that category.
		chkBoxIMU = findPreference("SurveySettings.IMU");

		if (hasIMU) {
			if (surveySettings._useIMU == IMUMode.OFF) {
				if (chkBoxIMU != null) {
					// With no snapshot the rate is taken as 100, so no rate warning appears.
					int rate = _ss != null ? _ss.maximumLogFileRate : 100;
					if (rate < 50) {
						chkBoxIMU.setSummary(__("100/50Hz OAF is required"));
					}
				}
			} else {
				int[] msints = receiverModel.getMsints();

				// msint limit for both values depends on the IMU mode
				int maxValue = (surveySettings._useIMU == IMUMode.SWING) ? 20
						: 10;
				if (msints == null) {
					hasPreviousValue = false;
				} else {
					if (msints.length < 2) {
						hasPreviousValue = false;
					} else {
						if ((msints[0] > maxValue) || (msints[1] > maxValue)) {
							hasPreviousValue = false;
						}
					}
				}

				String str = getString(R.string.imu_to_compensate_tilt);
				if (!hasPreviousValue) {
					str = __("Wrong msint"); //$NON-NLS-1$
				}

				// A rate requirement replaces the msint text. TILT needs at least 100 and other
				// modes at least 50, so TILT at 50 shows the 100Hz message even when the msints
				// are valid.
				int rate = _ss != null ? _ss.maximumLogFileRate : 100;

				if (surveySettings._useIMU == IMUMode.TILT) {
					if (rate < 100) {
						str = __("100Hz OAF is required");
					}
				} else {
					if (rate < 50) {
						str = __("50Hz OAF is required");
					}
				}

				if (chkBoxIMU != null) {
					chkBoxIMU.setSummary(str);
				}
			}
		}

		// Saving needs an attached activity. When detached, the values forced off stay only in
		// memory.
		if (doReload && getActivity() != null)
			surveySettings.saveSettings(getActivity());
	}

	/**
	 * Shows the receiver's RTK computation mode. "delay" selects index 0. Otherwise the
	 * extrapolation time picks 30 or more to 1, 10 or more to 2, and 5 or more to 3, so 12 selects
	 * 2. Below 5 the selection is unchanged. The row is disabled when the receiver is not working,
	 * or while 5Hz mode is on.
	 */
	public void setRTKComputationMode(String mode, double extrapTime) {
		SurveySettings surveySettings = SurveySettings.getInstance();
		boolean isWorking = ReceiverModel.getInstance().isWorking();
		ListPreference rtkComputation = (ListPreference) findPreference("SurveySettings.RTKComputationMode");

		if (isWorking && rtkComputation != null) {
			rtkComputation.setEnabled(!surveySettings._is5HzMode);

			if (mode != null) {
				if (mode.equals("delay"))
					rtkComputation.setValueIndex(0);
				else {
					if (extrapTime >= 30)
						rtkComputation.setValueIndex(1);
					else if (extrapTime >= 10)
						rtkComputation.setValueIndex(2);
					else if (extrapTime >= 5)
						rtkComputation.setValueIndex(3);

				}

				// Delay mode is not kept with 5Hz on: the receiver is switched to extrapolation
				// with 5 s, index 3 is selected, and a toast is shown when attached.
				if (surveySettings._is5HzMode && mode.equals("delay")) {
					ReceiverModel.getInstance().setRTKComputationMode("extrap");
					ReceiverModel.getInstance().setRTKExtrapTime(5.0);
					rtkComputation.setValueIndex(3);

					if (getActivity() != null)
						Toast.makeText(
								getActivity(),
								getString(R.string.delay_mode_changed_to_extrapolation),
								Toast.LENGTH_LONG).show();
				}

				rtkComputation.findIndexOfValue(rtkComputation.getValue());
				// The summary shows the raw selected value, not the entry label.
				rtkComputation.setSummary(rtkComputation.getValue());
			}
		} else if (rtkComputation != null)
			rtkComputation.setEnabled(false);
	}

	/**
	 * Shows the RTCM3 coordinate-system row only when the reference frame value is "RTCM3", and
	 * removes it for any other or null value. The row is added back only when the Advanced
	 * category lacks it, so it never appears twice.
	 */
	public void updateCSPreference() {
		ListPreference refernceFrame = (ListPreference) findPreference("SurveySettings.ReferenceFrame");

		String id = refernceFrame.getValue();
		PreferenceCategory screen = (PreferenceCategory) findPreference("SurveySettings.Advanced");

		if (id != null && id.equals("RTCM3")) {
			if (screen.findPreference("SurveySettings.RTCM3CoordinateSystem") == null)
				screen.addPreference(_rtcm3csPreference);
		} else {
			ListPreference pr = (ListPreference) screen
					.findPreference("SurveySettings.RTCM3CoordinateSystem");
			if (pr != null)
				screen.removePreference(pr);
		}
	}

	/**
	 * Builds the sounds summary from the stored on/off flag, which defaults to true, and the
	 * current scheme name. An out-of-range scheme index shows an empty name. Without an activity
	 * or preferences it does nothing.
	 */
	public void updateSounds() {
		Activity activity = getActivity();

		if (activity == null)
			return;

		ButtonPreference sounds = (ButtonPreference) findPreference("SurveySettings.SoundsButton");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		if (prefs == null)
			return;

		boolean sound = prefs.getBoolean("General.SoundsOn", true);

		if (sounds != null) {
			String soundsList = getString(sound ? R.string.sounds_on
					: R.string.sounds_off);

			String[] soundsschemes = activity.getResources().getStringArray(
					R.array.sound_schemes);

			int index = JavadRingtoneManager.getInstance().getSchemeIndex();
			String scheme = index >= 0 && index < soundsschemes.length ? soundsschemes[index]
					: "";

			sounds.setSummary(soundsList + " " + __("Scheme") + ": " + scheme);
			sounds.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Activity activity = getActivity();
					if (activity != null) {
						Intent intent = new Intent(activity,
								SoundSettingsActivity.class);

						startActivity(intent);
					}

					return false;
				}
			});
		}
	}

	/**
	 * Walks every key in the default shared preferences and skips keys that are not on this
	 * screen. Lists show their entry label, which replaces summaries set earlier, such as the
	 * entry values on the accept lists. Edit-text rows show their text and are cast to
	 * JavadEditTextPreference. Coordinate pickers show three name/value lines.
	 */
	@SuppressWarnings("nls")
	@Override
	public void setSummaryForPreferences() {
		Preference preference;

		Activity activity = getActivity();
		if (activity == null)
			return;

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(activity.getBaseContext());

		if (sp == null)
			return;

		Map<String, ?> map = sp.getAll();

		Iterator<String> it = map.keySet().iterator();

		while (it.hasNext()) {
			String key = it.next();
			preference = findPreference(key);
			// Check if element exist in this screen

			if (preference == null) {
				continue;
			}

			if (preference instanceof ListPreference) {
				ListPreference listPref = (ListPreference) preference;
				preference.setSummary(listPref.getEntry());
			} else if (preference instanceof EditTextPreference) {
				JavadEditTextPreference editTextPref = (JavadEditTextPreference) preference;
				preference.setSummary(editTextPref.getText());
			} else if (preference instanceof CoordinatePickerPreference) {
				CoordinatePickerPreference pcp = (CoordinatePickerPreference) preference;
				String[] coords = pcp.getPosition();

				String[] summaries = ConvertAndFormat.getInstance()
						.getCWSLongCoordinateNames();

				// Each line pairs a coordinate name with its value, separated by a tab and a
				// colon, so both arrays must have at least three items.
				preference.setSummary(String.format("%s\t : %s\n%s\t : %s\n%s\t : %s",
						summaries[0], coords[0], summaries[1], coords[1],
						summaries[2], coords[2]));
			}
		}
	}

	/**
	 * The compass, IMU and sound rows are refreshed on each resume, after returning from the
	 * screens launched here. The listener is then registered on the screen's own shared
	 * preferences.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateCompassAndLevels();
		updateSounds();

		if (getPreferenceScreen() != null
				&& getPreferenceScreen().getSharedPreferences() != null) {
			getPreferenceScreen()
					.getSharedPreferences()
					.registerOnSharedPreferenceChangeListener(this);
		}
	}

	/**
	 * Unregistered on pause, paired with onResume. Stored values changed while paused are not
	 * pushed to the settings.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (getPreferenceScreen() != null
				&& getPreferenceScreen().getSharedPreferences() != null) {
			getPreferenceScreen()
					.getSharedPreferences()
					.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	/**
	 * One branch per key writes the edited row into SurveySettings or ReceiverModel. Unless a
	 * branch returns early, the tail saves settings, stores the settings text in JobDB and
	 * refreshes summaries. Early returns happen when the height filter or verify mode is turned
	 * on, and on every CorrectByCompassAndLevels change.
	 */
	@SuppressWarnings({"nls"})
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		SurveySettings surveySettings = SurveySettings.getInstance();
		ReceiverModel receiverModel = ReceiverModel.getInstance();
		Preference preference;

		if (key.equals("SurveySettings.UseEpochs")) {
			ListPreference pref = (ListPreference) findPreference(key);
			preference = pref;
			int value = pref.findIndexOfValue(pref.getValue());
			surveySettings.setUseEpochByPosition(value);
		}

		else if (key.equals("SurveySettings.TrajectoryLengthFilter")) {
			JavadEditTextPreference editTextPreference = (JavadEditTextPreference) findPreference(key);
			preference = editTextPreference;
			// The text is parsed as a height in display units. NaN or a negative value shows a
			// toast and leaves the setting unchanged, while the row keeps the text that was typed.
			double value = ConvertAndFormat.getInstance().stringToHeight(
					editTextPreference.getText().toString());
			if (Double.isNaN(value) || (value < 0)) {
				if (getActivity() != null)
					Toast.makeText(getActivity(),
							R.string.wrong_trajectory_length_filter,
							Toast.LENGTH_LONG).show();
			} else
				surveySettings.setTrajectoryLengthFilter(value);
		} else if (key.equals("SurveySettings.TrajectoryAsPoints")) {
			CheckBoxPreference checkboxPreference = (CheckBoxPreference) findPreference(key);
			preference = checkboxPreference;
			surveySettings._trajectoryAsPoints = checkboxPreference.isChecked();
		} else if (key.equals("SurveySettings.OccupationTimeRTK")) {
			ListPreference pref = (ListPreference) findPreference(key);
			preference = pref;

			// A null value counts as position 0. With IMU on and lift-and-tilt off, position 0
			// means IMU auto-stop. Otherwise the position is stored as the RTK occupation time.
			int value = pref.getValue() != null ? pref.findIndexOfValue(pref
					.getValue()) : 0;

			if ((surveySettings._useIMU != IMUMode.OFF)
					&& !surveySettings._isLiftAndTiltMode) {
				surveySettings._imuAutoStop = (value == 0);
			} else {
				surveySettings.setOccupationRTKTimeByPosition(value);
			}

		} else if (key.equals("SurveySettings.AcceptHRMS")) {
			ListPreference pref = (ListPreference) findPreference(key);
			preference = pref;
			int value = pref.getValue() != null ? pref.findIndexOfValue(pref
					.getValue()) : 0;
			surveySettings.setRejectHRMSByPosition(value);
		} else if (key.equals("SurveySettings.AcceptVRMS")) {
			ListPreference pref = (ListPreference) findPreference(key);
			preference = pref;
			int value = pref.getValue() != null ? pref.findIndexOfValue(pref
					.getValue()) : 0;
			surveySettings.setRejectVRMSByPosition(value);
		} else if (key.equals("SurveySettings.AcceptPDOP")) {
			ListPreference pref = (ListPreference) findPreference(key);
			preference = pref;
			int value = pref.getValue() != null ? pref.findIndexOfValue(pref
					.getValue()) : 0;
			surveySettings.setRejectPDOPByPosition(value);
		} else if (key.equals("SurveySettings.HeightFilter")) {
			CheckBoxPreference checkboxPreference = (CheckBoxPreference) findPreference(key);
			preference = checkboxPreference;
			// The flag is flipped rather than read from the checkbox. Turning it on saves, opens
			// the height-filter screen and returns before the common tail. Turning it off only
			// clears the summary.
			surveySettings._useHeightFilter = !surveySettings._useHeightFilter;
			if (surveySettings._useHeightFilter) {
				surveySettings.saveSettings(null);

				Activity activity = getActivity();
				Intent intent = new Intent(activity,
						HeightFilterSettingsActivity.class);

				startActivity(intent);
				return;
			} else
				preference.setSummary("");

		} else if (key.equals("SurveySettings.VerifyMode")) {
			CheckBoxPreference checkboxPreference = (CheckBoxPreference) findPreference(key);
			preference = checkboxPreference;
			// Dependent rows are updated first. Turning verify on saves and opens the verify
			// screen with request code 145, which onActivityResult ignores, and the tail is
			// skipped.
			surveySettings._verifyMode = checkboxPreference.isChecked();
			setVerifySettingsAndItsDependencities();
			if (surveySettings._verifyMode) {
				surveySettings
						.saveSettings(null);
				Activity activity = getActivity();
				Intent intent = new Intent(activity,
						VerifySettingsActivity.class);

				startActivityForResult(intent, 145);
				return;
			}
		} else if (key.equals("SurveySettings.ConfirmPointSurvey")) {
			CheckBoxPreference isConfirmPointSurvey = (CheckBoxPreference) findPreference(key);
			surveySettings._isConfirmPointSurvey = isConfirmPointSurvey.isChecked();
		}

		else if (key.equals("SurveySettings.FiveHzMode")) {
			CheckBoxPreference is5HzMode = (CheckBoxPreference) findPreference(key);
			preference = is5HzMode;

			surveySettings._is5HzMode = is5HzMode.isChecked();

			// 5Hz mode sets the port logging rate to 0.2 s, and 1.0 s otherwise.
			if (surveySettings._is5HzMode)
				surveySettings._PortLoggingRate = 0.2;
			else
				surveySettings._PortLoggingRate = 1.0;

			ListPreference comp = (ListPreference) findPreference("SurveySettings.RTKComputationMode");

			// With 5Hz on and a working receiver in delay mode, it is moved to extrapolation with
			// 30 s and index 1 is selected. In every other case the computation list is enabled.
			if (surveySettings._is5HzMode && receiverModel.isWorking()) {
				if (receiverModel.getRTKComputationMode().equals("delay")) {
					receiverModel.setRTKComputationMode("extrap");
					receiverModel.setRTKExtrapTime(30);
					comp.setValueIndex(1);

					if (getActivity() != null)
						Toast.makeText(
								getActivity(),
								getString(R.string.delay_mode_changed_to_extrapolation),
								Toast.LENGTH_LONG).show();
				}
			} else
				comp.setEnabled(true);
		}

		else if (key.equals("SurveySettings.RTKComputationMode")) {
			ListPreference rtkComputationMode = (ListPreference) findPreference(key);
			preference = rtkComputationMode;

			// Position 0 sends "delay". Positions 1, 2 and 3 send "extrap" with 30, 10 and 5 s.
			// These match the thresholds in setRTKComputationMode, so choosing 2 sends 10 s, which
			// reads back as index 2.
			int pos = rtkComputationMode.findIndexOfValue(rtkComputationMode
					.getValue());
			if (pos == 0) {
				receiverModel.setRTKComputationMode("delay");
			} else if (pos == 1) {
				receiverModel.setRTKComputationMode("extrap");
				receiverModel.setRTKExtrapTime(30);
			} else if (pos == 2) {
				receiverModel.setRTKComputationMode("extrap");
				receiverModel.setRTKExtrapTime(10);
			} else if (pos == 3) {
				receiverModel.setRTKComputationMode("extrap");
				receiverModel.setRTKExtrapTime(5);
			}
		}

		else if (key.equals("SurveySettings.AntennaId")
				|| key.equals("SurveySettings.AntennaHeight")
				|| key.equals("SurveySettings.AntennaHeightType")
				|| key.equals("SurveySettings.AntennaHeightUnits")
				|| key.equals("SurveySettings.AntennaVerticalHeightOffset")
				|| key.equals("SurveySettings.AntennaUseVerticalHeightOffset")) {
			// Any of the six antenna keys rebuilds the whole antenna record from all rows, then
			// checks it before one setAntenna call.
			double height = 0;
			AntennaHeightType type = AntennaHeightType.VERTICAL;

			ListPreference antennaID = (ListPreference) findPreference("SurveySettings.AntennaId");

			JavadEditTextPreference antennaHeight = (JavadEditTextPreference) findPreference("SurveySettings.AntennaHeight");
			ListPreference antennaHeightType = (ListPreference) findPreference("SurveySettings.AntennaHeightType");
			JavadEditTextPreference antennaVerticalOffset = (JavadEditTextPreference) findPreference("SurveySettings.AntennaVerticalHeightOffset");
			ListPreference antennaHeightUnits = (ListPreference) findPreference("SurveySettings.AntennaHeightUnits");
			CheckBoxPreference checkbox = (CheckBoxPreference) findPreference("SurveySettings.AntennaUseVerticalHeightOffset");

			boolean useVerticalOffset = false;

			if (checkbox != null) {
				useVerticalOffset = checkbox.isChecked();
			}

			// The list position is made into text and parsed back to an int, then mapped to an
			// antenna ID by position. An unmatched value gives -1.
			String antennaID_ = antennaID.findIndexOfValue(antennaID.getValue())
					+ "";

			antennaID_ = surveySettings.antennaIdByPosition(Integer
					.parseInt(antennaID_));

			AntennaParameters ap = AntennaDB.getInstance()
					.getParametersForAntenna(antennaID_);

			ConvertAndFormat cwsConverter = ConvertAndFormat.getInstance();

			// Changing the antenna with the offset enabled loads that antenna's database offset
			// into the offset row. Setting the text stores it, and that can raise another change
			// event for the offset key.
			if (key.equals("SurveySettings.AntennaId")) {
				if (ap != null) {
					if (useVerticalOffset) {
						DecimalFormat decimalFormat2 = new DecimalFormat(
								"#0.000"); //$NON-NLS-1$
						if (antennaVerticalOffset != null) {
							antennaVerticalOffset.setText(decimalFormat2
									.format(cwsConverter.ToMeasureUnits(ap.verticalOffset)));
						}
					}
				}
			}

			if (key.equals("SurveySettings.AntennaUseVerticalHeightOffset")) {
				if (useVerticalOffset && ap != null) {
					DecimalFormat decimalFormat2 = new DecimalFormat("#0.000"); //$NON-NLS-1$
					if (antennaVerticalOffset != null) {
						antennaVerticalOffset.setText(decimalFormat2
								.format(cwsConverter.ToMeasureUnits(ap.verticalOffset)));
					}
				} else {
					if (antennaVerticalOffset != null) {
						// Turning the offset off resets the offset text to "0.0".
						antennaVerticalOffset.setText("0.0");
					}
				}
			}

			String strHeight = antennaHeight.getText().toString();
			MeasureUnit mUnit;
			boolean isOK = true;

			// When the text does not end in "m" or "t", the selected unit's abbreviation is
			// appended so stringToHeight knows the unit. For example, "1.8" gets the abbreviation
			// of the unit chosen in the units list.
			if (!strHeight.endsWith("m") && !strHeight.endsWith("t")) {
				int index_cws = antennaHeightUnits
						.findIndexOfValue(antennaHeightUnits.getValue());
				mUnit = cwsConverter.getMeasureUnitsByPosition(index_cws);
				strHeight += mUnit != null ? mUnit.abbreviation : "";
			}

			height = cwsConverter.stringToHeight(strHeight);

			if (Double.isNaN(height)) {
				if (getActivity() != null)
					Toast.makeText(getActivity(),
							R.string.wrong_antenna_height, Toast.LENGTH_LONG)
							.show();
				isOK = false;
			}
			// Heights outside -1000..10000 are rejected. NaN fails no comparison here, so only the
			// check above catches it.
			if (height < -1000 || height > 10000) {
				if (getActivity() != null)
					Toast.makeText(getActivity(),
							R.string.wrong_antenna_height, Toast.LENGTH_LONG)
							.show();
				isOK = false;
			}

			// Index 0 means vertical. Any other index, or no type row, means slant.
			if (antennaHeightType != null
					&& antennaHeightType.findIndexOfValue(antennaHeightType
							.getValue()) == 0) {
				type = AntennaHeightType.VERTICAL;
			} else
				type = AntennaHeightType.SLANT;

			// The offset starts from the stored value. It is parsed from the row only for vertical
			// height with the row on screen, and must lie within -100..1000.
			double value_offset = surveySettings
					.getAntenaVerticalHeightOffset(false);

			if (type == AntennaHeightType.SLANT) {
				if (ap == null || !ap.isOKSlant((height))) {
					if (getActivity() != null)
						Toast.makeText(getActivity(),
								getString(R.string.wrong_slant_height),
								Toast.LENGTH_LONG).show();
					isOK = false;
				}
			} else if (antennaVerticalOffset != null) {
				String offset = antennaVerticalOffset.getText().toString();
				if (!offset.endsWith("m") && !offset.endsWith("t")) {
					int index_cws = antennaHeightUnits
							.findIndexOfValue(antennaHeightUnits.getValue());
					mUnit = cwsConverter.getMeasureUnitsByPosition(index_cws);
					offset += mUnit != null ? mUnit.abbreviation : "";
				}

				value_offset = cwsConverter.stringToHeight(offset);

				if (Double.isNaN(value_offset) || value_offset < -100 || value_offset > 1000) {
					if (getActivity() != null)
						Toast.makeText(
								getActivity(),
								R.string.wrong_antenna_vertical_offset,
								Toast.LENGTH_LONG).show();
					isOK = false;
				}
			}

			// Only a fully valid record is saved. On failure the settings are unchanged. A bad
			// height text is reset to "2.0", and every other key sets the type back to vertical
			// and refreshes the offset rows.
			if (isOK)
				surveySettings.setAntenna(false, antennaID_, height, type,
						value_offset, useVerticalOffset);
			else {
				if (key.equals("SurveySettings.AntennaHeightType")) {
					antennaHeightType.setValueIndex(0);
					updateAntennaVerticalOffsetControls();
				} else if (key.equals("SurveySettings.AntennaHeight")) {
					antennaHeight.setText("2.0");
				} else {
					antennaHeightType.setValueIndex(0);
					updateAntennaVerticalOffsetControls();
				}
			}

			// Type and checkbox changes always refresh the offset rows' visibility. For a rejected
			// type change this is the second refresh.
			if (key.equals("SurveySettings.AntennaHeightType")
					|| key.equals("SurveySettings.AntennaUseVerticalHeightOffset")) {
				updateAntennaVerticalOffsetControls();
			}
		} else if (key.equals("SurveySettings.AntennaInput")) {
			ListPreference pref = (ListPreference) findPreference(key);
			preference = pref;
			int value = pref.findIndexOfValue(pref.getValue());

			String antennaInput = "";

			// Inverse of the setup mapping. An index outside 0..2 sends an empty string.
			if (value == 0)
				antennaInput = "auto";
			else if (value == 1)
				antennaInput = "int";
			else if (value == 2)
				antennaInput = "ext";

			receiverModel.setAntennaInput(antennaInput);

		} else if (key.equals("SurveySettings.AntennaShowVerticalHeightOffset")) {
			CheckBoxPreference checkboxPreference = (CheckBoxPreference) findPreference(key);
			preference = checkboxPreference;
			boolean flag = checkboxPreference.isChecked();
			ConvertAndFormat cwsConverter = ConvertAndFormat.getInstance();
			cwsConverter.setShouldShowAntennaVerticalOffsets(flag);
		} else if (key.equals("SurveySettings.LoggingRate")) {
			ListPreference pref = (ListPreference) findPreference(key);
			preference = pref;
			int value = pref.findIndexOfValue(pref.getValue());

			// The receiver rate is changed only when SurveySettings accepts the position.
			if (surveySettings.setLoggingRateByPosition(value)) {
				receiverModel.setRTKRate(surveySettings
						.getLoggingRateByPosition(value));
			}
		} else if (key.equals("SurveySettings.ElevationMask")) {
			JavadEditTextPreference editTextPreference = (JavadEditTextPreference) findPreference(key);
			preference = editTextPreference;

			int angle = 0;
			boolean ok = true;
			try {
				// The degree sign is stripped before parsing. A parse failure leaves angle at 0,
				// which passes the range check, but ok is already false. Only whole degrees from
				// -90 to 90 reach the receiver, and a refusal from the receiver is reported with a
				// toast.
				String str = editTextPreference.getText().toString();
				str = str.replace("°", ""); //$NON-NLS-1$
				angle = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				ok = false;
				Toast.makeText(getActivity(),
						getString(R.string.wrong_elevation_mask),
						Toast.LENGTH_LONG).show();
			}

			if (angle < -90 || angle > 90) {
				ok = false;
				Toast.makeText(getActivity(),
						getString(R.string.wrong_elevation_mask),
						Toast.LENGTH_LONG).show();
			}

			if (ok && !receiverModel.setElevationMask(angle)) {
				Toast.makeText(getActivity(),
						getString(R.string.cant_setup_elevation_mask),
						Toast.LENGTH_LONG).show();
			}
		}

		else if (key.equals("SurveySettings.EnableDGPS")) {
			CheckBoxPreference checkboxPreference = (CheckBoxPreference) findPreference(key);
			preference = checkboxPreference;
			if (!receiverModel.setWDEnability(checkboxPreference.isChecked())) {
				Toast.makeText(getActivity(),
						getString(R.string.cant_setup_gsps_mode),
						Toast.LENGTH_LONG).show();
			}
		}

		else if (key.equals("SurveySettings.ReferenceFrame")) {
			ConvertAndFormat cwsConverter = ConvertAndFormat.getInstance();

			ListPreference rtcm3frame = (ListPreference) findPreference("SurveySettings.RTCM3CoordinateSystem");

			// The RTCM3 system comes from its row when that row is shown, and otherwise from the
			// converter's current value, or null. Afterwards updateCSPreference shows or hides the
			// RTCM3 row for the new frame.
			String guid_desired = ((ListPreference) findPreference(key))
					.getValue();
			String guid_rtcm = null;
			if (rtcm3frame != null) {
				guid_rtcm = rtcm3frame.getValue();
			} else {
				CSGUID currentguid = cwsConverter.getRTCM3CSID();
				if (currentguid != null) {
					guid_rtcm = currentguid.toString();
				}
			}

			cwsConverter.setRefFrame(new CSGUID(guid_desired), guid_rtcm != null ? new CSGUID(
					guid_rtcm) : null);
			surveySettings.updateReferenceFrameAndNadtoWGS();

			updateCSPreference();
		} else if (key.equals("SurveySettings.RTCM3CoordinateSystem")) {
			// Both GUIDs are read from the rows, so a change to either list sets the pair
			// together.
			ListPreference rtcm3frame = (ListPreference) findPreference(key);
			ListPreference frame = (ListPreference) findPreference("SurveySettings.ReferenceFrame");

			String guid_desired = frame.getValue();
			String guid_rtcm = rtcm3frame.getValue();

			CSGUID desiredGuid = new CSGUID(guid_desired);
			CSGUID rtcmGuid = new CSGUID(guid_rtcm);
			ConvertAndFormat.getInstance().setRefFrame(desiredGuid, rtcmGuid);
			surveySettings.updateReferenceFrameAndNadtoWGS();
		} else if (key.equals("SurveySettings.CompassAndLevelsFromReceiver")) {
			CheckBoxPreference compassAndLevelsFromReceiver = (CheckBoxPreference) findPreference(key);
			preference = compassAndLevelsFromReceiver;
			surveySettings
					.setUseCompassAndLevelsFromReceiver(compassAndLevelsFromReceiver
							.isChecked());
			// After the receiver source changes, the dependent rows are enabled or cleared. See
			// updateCompassAndLevelsControls.
			updateCompassAndLevelsControls();
		}

		else if (key.equals("SurveySettings.CompassAndLevelsFromController")) {
			CheckBoxPreference compassAndLevelsFromController = (CheckBoxPreference) findPreference(key);
			preference = compassAndLevelsFromController;
			surveySettings
					.setUseCompassAndLevelsFromController(compassAndLevelsFromController
							.isChecked());
			updateCompassAndLevelsControls();
			// The controller source is also pushed to SurveyModel and the receiver.
			SurveyModel.getInstance().compassLevelsFromController();

			receiverModel
					.setUseCompassLevelsFromController(surveySettings
							.isUseCompassAndLevelsFromController());
		} else if (key.equals("SurveySettings.CorrectByCompassAndLevels")) {
			CheckBoxPreference correctByCompassAndLevels = (CheckBoxPreference) findPreference(key);
			preference = correctByCompassAndLevels;
			boolean isChecked = correctByCompassAndLevels.isChecked();
			surveySettings.setDoPositionCorrectionByLevels(isChecked);
			receiverModel.setDoPositionCorrectionByLevels(isChecked);

			// Correction with IMU on moves the IMU mode row to its first entry and shows a toast.
			// The setting is updated directly here.
			if (isChecked && surveySettings._useIMU != IMUMode.OFF) {
				ListPreference pref = (ListPreference) findPreference("SurveySettings.IMUMode");
				pref.setValueIndex(0);
				showToast(R.string.imu_is_off);
			}
			// Either opens the compensate screen after saving, or uses up the one-shot switch.
			// Both paths return before the common tail.
			if (_isShowCompassLevelsCompensateScreen) {
				surveySettings
						.saveSettings(null);

				Activity activity = getActivity();
				Intent intent = new Intent(activity,
						CompassLevelsSettingsActivity.class);

				startActivity(intent);
			} else
				_isShowCompassLevelsCompensateScreen = true;
			return;

		} else if (key.equals("SurveySettings.LiftAndTiltMode")) {
			CheckBoxPreference liftAndTiltModePreference = (CheckBoxPreference) findPreference(key);
			preference = liftAndTiltModePreference;
			surveySettings._isLiftAndTiltMode = liftAndTiltModePreference
					.isChecked();

			// Lift-and-tilt activation is reset on each toggle. With IMU on, lift-and-tilt selects
			// TILT and otherwise SWING, and the receiver is told which.
			SurveyModel.getInstance().setLiftAndTiltActivation(false);

			if (surveySettings._useIMU != IMUMode.OFF) {
				surveySettings._useIMU =
						surveySettings._isLiftAndTiltMode ? IMUMode.TILT
								: IMUMode.SWING;

				receiverModel.setIMUMovingMode(true,
						surveySettings._useIMU == IMUMode.TILT);
			}

			// Lift-and-tilt and rover-movement detection exclude each other. Turning lift-and-tilt
			// on clears rover detection here, and the DetectRoverMovement branch does the reverse.
			if (surveySettings._isLiftAndTiltMode
					&& surveySettings.isDetectRoverMovement()) {
				surveySettings.setIsDetectRoverMovement(false);
				CheckBoxPreference checkBox = (CheckBoxPreference) findPreference("SurveySettings.DetectRoverMovement");
				if (checkBox != null)
					checkBox.setChecked(false);
				showToast(R.string.detectrovermove_is_off);
			}
		} else if (key.equals("SurveySettings.MultiRTK")) {
			CheckBoxPreference multiRTK = (CheckBoxPreference) findPreference(key);
			preference = multiRTK;
			
			boolean isEnabled = multiRTK.isChecked();
			receiverModel.setMultiRTK(isEnabled);
			ListPreference numberOfEngines = (ListPreference) findPreference("SurveySettings.MinimalRTKEngines");
			if (numberOfEngines != null) {
				numberOfEngines.setEnabled(isEnabled);
			}
		} else if (key.equals("SurveySettings.MinimalRTKEngines")) {
			ListPreference numberOfEngines = (ListPreference) findPreference(key);
			preference = numberOfEngines;
			
			// Index plus one gives the count, so "At least 3" at index 2 stores 3.
			int value = 1 + numberOfEngines.findIndexOfValue(numberOfEngines.getValue());
			surveySettings._minimalNumberOfRTKEngines = value;
		} else if (key.equals("SurveySettings.DebugSurvey")) {
			CheckBoxPreference debugSurvey = (CheckBoxPreference) findPreference(key);
			preference = debugSurvey;
			boolean flag = debugSurvey.isChecked();
			SurveyDebug.setShouldWriteSurveyDebug(flag);
		} else if (key.equals("SurveySettings.DebugSurveyLevel")) {
			ListPreference debugSurveyLevel = (ListPreference) findPreference(key);
			preference = debugSurveyLevel;
			int value = debugSurveyLevel.findIndexOfValue(debugSurveyLevel
					.getValue());

			int level = SurveyDebug.getSurveyDebugLevel();
			// Index 0, 1, 2 and 3 store levels 7, 5, 4 and 2. An unknown index keeps the current
			// level.
			switch (value) {
				case 0 :
					level = 7;
					break;
				case 1 :
					level = 5;
					break;
				case 2 :
					level = 4;
					break;
				case 3 :
					level = 2;
					break;
			}
			SurveyDebug.setSurveyDebugLevel(level);
		} else if (key.equals("SurveySettings.DetectRoverMovement")) {
			CheckBoxPreference checkbox = (CheckBoxPreference) findPreference(key);
			preference = checkbox;
			if (checkbox != null) {
				surveySettings.setIsDetectRoverMovement(checkbox.isChecked());
			}

			if (checkbox.isChecked() && surveySettings._isLiftAndTiltMode) {
				CheckBoxPreference checkBox = (CheckBoxPreference) findPreference("SurveySettings.LiftAndTiltMode");
				if (checkBox != null)
					checkBox.setChecked(false);
				surveySettings._isLiftAndTiltMode = false;
				showToast(R.string.lifttilt_is_off);
			}
		} else if (key.equals("SurveySettings.DetectBaseMovement")) {
			CheckBoxPreference checkbox = (CheckBoxPreference) findPreference(key);
			preference = checkbox;

			if (checkbox != null)
				surveySettings.setIsDetectBaseMovement(checkbox.isChecked());
		} else if (key.equals("SurveySettings.HybridRTKTime")) {
			ListPreference hybridRTKTime = (ListPreference) findPreference(key);
			preference = hybridRTKTime;

			int value = hybridRTKTime.findIndexOfValue(hybridRTKTime.getValue());

			// Any hybrid time above position 0 turns IMU off and disables the IMU rows.
			surveySettings.setHybridRTKTimeByPosition(value);

			if (value > 0 && surveySettings._useIMU != IMUMode.OFF) {
				surveySettings._useIMU = IMUMode.OFF;
				showToast(R.string.imu_is_off);
				setIMUTurnOffControls();
			}
		} else if (key.equals("SurveySettings.RTPKTime")) {
			ListPreference RTPKtime = (ListPreference) findPreference(key);
			preference = RTPKtime;

			int value = RTPKtime.findIndexOfValue(RTPKtime.getValue());

			// Like the hybrid time, any RTPK time above position 0 enables the fix-mode list and
			// turns IMU off, with its own toast.
			surveySettings.setRTPKTimeByPosition(value);

			ListPreference RTPKMode = (ListPreference) findPreference("SurveySettings.RTPKMode");
			RTPKMode.setEnabled(value > 0);

			if (value > 0 && surveySettings._useIMU != IMUMode.OFF) {
				surveySettings._useIMU = IMUMode.OFF;
				showToast(R.string.imu_is_off2);
				setIMUTurnOffControls();
			}
		} else if (key.equals("SurveySettings.RTPKMode")) {
			ListPreference RTPKMode = (ListPreference) findPreference(key);
			preference = RTPKMode;

			int value = RTPKMode.findIndexOfValue(RTPKMode.getValue());

			// Index 0 means FIRST_FIX, and any other index means COMPARE_FIXED.
			surveySettings._RTPKFixMode = value == 0 ? RTPKFixMode.FIRST_FIX
					: RTPKFixMode.COMPARE_FIXED;
		} else if (key.equals("SurveySettings.RTPKRemoveFiles")) {
			CheckBoxPreference rtpkRemoveFiles = (CheckBoxPreference) findPreference(key);
			preference = rtpkRemoveFiles;
			surveySettings._RTPKRemoveFiles = rtpkRemoveFiles.isChecked();
		} else if (key.equals("SurveySettings.KeepDescriptionAferSurvey")) {
			CheckBoxPreference keepDiscription = (CheckBoxPreference) findPreference(key);
			preference = keepDiscription;

			boolean isChecked = keepDiscription.isChecked();

			surveySettings
					.setIsKeepDescriptionAfterSurvey(isChecked);
			// The keep-description flag is written to both SurveySettings and JobDB.
			JobDB.getInstance().setIsKeepDescriptionAfterSurvey(isChecked);
		} else if (key.equals("SurveySettings.CodeIsRequired")) {
			ListPreference ciphertype = (ListPreference) findPreference(key);
			preference = ciphertype;

			int value = ciphertype.findIndexOfValue(ciphertype.getValue());

			// Unpacks the index built in setup: above 0 shows the code view, and 2 also makes the
			// code required.
			surveySettings._showCodeView = value > 0;
			surveySettings._isCodeRequired = value == 2;
		} else if (key.equals("SurveySettings.UseBluetoothRemoteControlControlForSurvey")) {
			CheckBoxPreference checkbox = (CheckBoxPreference) findPreference(key);
			preference = checkbox;
			if (checkbox != null)
				surveySettings.setUseBluetoothRemoteControl(checkbox.isChecked());
		} else if (key.equals("SurveySettings.UseKeyboardControlForSurvey")) {
			CheckBoxPreference checkbox = (CheckBoxPreference) findPreference(key);
			preference = checkbox;
			if (checkbox != null)
				surveySettings.setUseKeyboardForSurvey(checkbox.isChecked());
		} else if (key.equals("SurveySettings.UseVoiceCommands")) {
			CheckBoxPreference checkbox = (CheckBoxPreference) findPreference(key);
			preference = checkbox;
			if (checkbox != null)
				surveySettings.setUseVoiceCommands(checkbox.isChecked());
		} else if (key.equals("SurveySettings.UseVolumeButtonToLockScreenTouch")) {
			CheckBoxPreference checkbox = (CheckBoxPreference) findPreference(key);
			preference = checkbox;
			if (checkbox != null)
				surveySettings.setUseVolumeButtonToLockScreenTouch(checkbox.isChecked());
		}

		// Common tail for branches that do not return: saves the settings, stores their text form
		// in JobDB, and refreshes every summary.
		surveySettings.saveSettings(null);

		JobDB.getInstance().setSurveySettings(
				surveySettings.settingsToTextForIni());

		// Specify summary values
		setSummaryForPreferences();
	}

	/**
	 * Updates only the UI. It unchecks the IMU row and disables the debug, reset and interval
	 * rows, skipping any not found. Callers set _useIMU themselves first.
	 */
	public void setIMUTurnOffControls() {
		CheckBoxPreference useIMUPref = (CheckBoxPreference) findPreference("SurveySettings.UseIMU");
		if (useIMUPref != null) {
			useIMUPref.setChecked(false);
		}
		CheckBoxPreference debugIMU = (CheckBoxPreference) findPreference("SurveySettings.DebugIMU");
		if (debugIMU != null) {
			debugIMU.setEnabled(false);
		}
		Preference resetIMU = findPreference("SurveySettings.ResetIMU");
		if (resetIMU != null) {
			resetIMU.setEnabled(false);
		}

		Preference imuInterval = findPreference("SurveySettings.IMUStopInterval");
		if (imuInterval != null) {
			imuInterval.setEnabled(false);
		}

		imuInterval = findPreference("SurveySettings.IMUMotionInterval");
		if (imuInterval != null) {
			imuInterval.setEnabled(false);
		}
	}

	/**
	 * Reloads every row when the style name differs from the last one seen, then records the
	 * current name. The first call only records it.
	 */
	public void checkAndUpdateStylename() {
		SurveySettings surveySettings = SurveySettings.getInstance();

		if (_styleName != null && !surveySettings.styleName.equals(_styleName)) {
			setSettingsToXmlValues();
		}

		_styleName = surveySettings.styleName;
	}

	/**
	 * Chooses occupation entries by mode. RTK without IMU uses the RTK list at its stored
	 * position. RTK with IMU uses the IMU list, where index 0 means auto-stop and 1 otherwise.
	 * Non-RTK uses the post-processing list. Without IMU support, RTK mode also forces the IMU
	 * mode off.
	 */
	public void setOccupationTimePreference() {
		ReceiverModel receiverModel = ReceiverModel.getInstance();
		SurveySettings surveySettings = SurveySettings.getInstance();
		boolean isRTKMode = surveySettings._isRTKMode;

		ListPreference newWay = (ListPreference) findPreference("SurveySettings.OccupationTimeRTK");

		if (isRTKMode) {
			boolean hasIMU = receiverModel.hasIMU() && JMTBranches.hasIMU();
			if (!hasIMU)
				surveySettings._useIMU = IMUMode.OFF;

			if (surveySettings._useIMU == IMUMode.OFF) {
				newWay.setEntries(R.array.occupation_time_rtk_array);
				newWay.setEntryValues(R.array.occupation_time_rtk_array);
				int pos = surveySettings.getOccupationTimePositionRTK();
				if (pos >= 0 && pos < newWay.getEntryValues().length) {
					newWay.setValueIndex(pos);
				}
			} else {
				newWay.setEntries(R.array.occupation_time_imu_array);
				newWay.setEntryValues(R.array.occupation_time_imu_array);

				newWay.setValueIndex(surveySettings._imuAutoStop ? 0 : 1);

			}
		} else {
			newWay.setEntries(R.array.occupation_time_array);
			newWay.setEntryValues(R.array.occupation_time_array);
			int pos = surveySettings.getOccupationTimePositionPP();
			if (pos >= 0 && pos < newWay.getEntryValues().length) {
				newWay.setValueIndex(pos);
			}
		}
	}

	/**
	 * With both compass sources off, correction and lift-and-tilt are unchecked and disabled in
	 * the UI and turned off in settings. With either source on, both rows are enabled again. Both
	 * source rows must exist.
	 */
	public void updateCompassAndLevelsControls() {
		SurveySettings surveySettings = SurveySettings.getInstance();
		CheckBoxPreference controllerPref = (CheckBoxPreference) findPreference("SurveySettings.CompassAndLevelsFromController");
		CheckBoxPreference receiverPref = (CheckBoxPreference) findPreference("SurveySettings.CompassAndLevelsFromReceiver");

		boolean isControllerOn = controllerPref.isChecked();
		boolean isReceiverOn = receiverPref.isChecked();

		if (!isControllerOn && !isReceiverOn) {
			// Cleared first, so the change event raised by unchecking the correction row only
			// resets the switch instead of opening the compensate screen.
			_isShowCompassLevelsCompensateScreen = false;
			CheckBoxPreference correctByCompassPref = (CheckBoxPreference) findPreference("SurveySettings.CorrectByCompassAndLevels");
			correctByCompassPref.setChecked(false);
			correctByCompassPref.setEnabled(false);
			surveySettings.setDoPositionCorrectionByLevels(false);
			surveySettings.setRejectEpochsByLevels(false);

			CheckBoxPreference liftAndTiltModePreference = (CheckBoxPreference) findPreference("SurveySettings.LiftAndTiltMode");
			liftAndTiltModePreference.setChecked(false);
			liftAndTiltModePreference.setEnabled(false);
			surveySettings._isLiftAndTiltMode = liftAndTiltModePreference
					.isChecked();
			SurveyModel.getInstance().setLiftAndTiltActivation(false);
		} else {
			CheckBoxPreference pref = (CheckBoxPreference) findPreference("SurveySettings.CorrectByCompassAndLevels");
			pref.setEnabled(true);

			pref = (CheckBoxPreference) findPreference("SurveySettings.LiftAndTiltMode");
			pref.setEnabled(true);
		}
	}

	/**
	 * Request 145 (verify screen) needs no action. Request 146 (IMU screen) reloads every row,
	 * because the IMU mode affects occupation entries and epoch locking. The result code is not
	 * checked.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 145) {
			return;
		}
		if (requestCode == 146) {
			setSettingsToXmlValues();
			return;
		}
	}

	/**
	 * With verify on, the verify row's summary is built from verify_description with epochs per
	 * group, group count and tolerance. Occupation is disabled with an explanatory summary, and
	 * use-epochs is pinned to position 0 in both the row and settings. With verify off, the
	 * summary is cleared, the rows are enabled and the stored RTK occupation position is restored.
	 */
	public void setVerifySettingsAndItsDependencities() {
		SurveySettings surveySettings = SurveySettings.getInstance();
		CheckBoxPreference verifyModePreferance = (CheckBoxPreference) findPreference("SurveySettings.VerifyMode");
		ListPreference occupationTime = (ListPreference) findPreference("SurveySettings.OccupationTimeRTK");
		ListPreference useEpochs = (ListPreference) findPreference("SurveySettings.UseEpochs");

		if (surveySettings._verifyMode) {

			if (getActivity() != null) {

				ConvertAndFormat cwsConverter = ConvertAndFormat.getInstance();
				String verifyModeString = getActivity().getString(
						R.string.verify_description);
				verifyModePreferance.setSummary(String.format(Locale.US,
						verifyModeString,
						surveySettings._verifyNumberOfEpochsInGroup,
						surveySettings._verifyNumberOfGroups,
						cwsConverter
								.heightToStringWithUnits((surveySettings._verifyTolerance))));
			}
			occupationTime.setEnabled(false);

			occupationTime.setSummary(__("Value replaced with Verify settings"));

			if (useEpochs != null) {
				useEpochs.setValueIndex(0);
				// The position is read back from the list after selecting it, so the value saved
				// is whatever entry index 0 holds.
				surveySettings.setUseEpochByPosition(useEpochs
						.findIndexOfValue(useEpochs.getValue()));
				useEpochs.setEnabled(false);
			} else {
				surveySettings.setUseEpochByPosition(0);
			}

		} else {
			verifyModePreferance.setSummary(""); //$NON-NLS-1$

			occupationTime.setEnabled(true);

			if (useEpochs != null)
				useEpochs.setEnabled(true);

			int pos;

			// The RTK position is applied only when it fits the entries loaded at that moment,
			// which setOccupationTimePreference may have replaced with another list.
			pos = surveySettings.getOccupationTimePositionRTK();
			if (pos >= 0 && pos < occupationTime.getEntryValues().length)
				occupationTime.setValueIndex(pos);

		}
	}

}
