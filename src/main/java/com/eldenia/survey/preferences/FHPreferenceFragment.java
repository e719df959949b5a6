/*
 * Edits one FH radio correction-source configuration, held in _server, through a preference
 * screen, and pushes the result to the receiver modem and to CorrectionSources. onCreate loads the
 * selected source, or creates one with default FH parameters and a generated name, then fills the
 * controls from its USA/AUS or EU parameter block via updateSettingsFragment. While the fragment
 * is resumed, onSharedPreferenceChanged copies each edited key back into _server and republishes
 * it. The receiver-settings button reads parameters on a worker thread and posts the screen
 * refresh back through _h behind a progress dialog. The Check button saves the file and writes
 * _server._fh to the modem port chosen by _modem.
 */
package com.eldenia.survey.preferences;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;

import com.eldenia.communication.FHModemParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.io.File;
import java.util.Map;

public class FHPreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Configuration being edited, shared by every handler and by the worker thread, which replaces
	 * its _fh block wholesale.
	 */
	public ServerSettings _server;
	
	/**
	 * Name the configuration had when opened; left empty for a new configuration so that the first
	 * rename deletes no existing .ini file.
	 */
	public String _initial_server_name;
	/**
	 * Port letter passed to ReceiverModel; recomputed when the connected-to list changes: 'c' for
	 * internal, 'd' on Triumph1 or Triumph1M receivers, otherwise 'b'.
	 */
	public char _modem = 'b'; // 'b', 'c' or 'd'
	/**
	 * Chooses which CorrectionSources instance is used and whether protocol "0" maps to "simrx" or
	 * "simtx".
	 */
	public boolean _isRover = true;
	/**
	 * Copied from the argument so the worker thread decides whether to query the receiver.
	 */
	public boolean _isOnlyInfo;

	/**
	 * Created on the calling thread, so posted runnables run there.
	 */
	public Handler _h;
	/**
	 * Null whenever no dialog is showing; showUpdateProgress and closeProgressDialog rely on that.
	 */
	public ProgressDialog _progressDialog = null;
	
	/**
	 * References to whichever correction-type list is hidden, so it can be shown again;
	 * _freqRulePreference is kept so it can be re-added after removal from the screen.
	 */
	public ListPreference _simpleCorrTypePref, _extendedCorrTypePref, _freqRulePreference;
	/**
	 * Kept so updaterZoneControlValues can put the EU frequency field back after removing it.
	 */
	public JavadEditTextPreference _frequencyPreference;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.xml.rtk_base_fh);
		getActivity().setTitle(R.string.fh);
		
		// State is loaded and the screen filled only on a fresh start; the click listeners below
		// are attached every time.
		if(null == savedInstanceState)
		{
			//get current server configuration
			CorrectionSources sources = CorrectionSources.getInstance(_isRover);
			// With no selected source, a new configuration gets a unique generated name.
			if(null == (_server = sources.getSelectedCorrectionSource()))
				_server = new ServerSettings(sources.generateConfigurationName("My FH Radio"));

			// A selected source without an FH block gets defaults and is switched to the FH
			// protocol.
			if(null == _server._fh)
			{
				_server._fh = new FHModemParameters();
				_server._protocol = ServerSettings.EProtocol.PROTOCOL_FH;
			}

			// The placeholder name counts as unnamed: a real name is generated and
			// _initial_server_name stays empty.
			if(null == _server._name || _server._name.equals(sources.NEW_FH_RADIO_STYLENAME()))
			{
				_server._name = sources.generateConfigurationName("My FH Radio");			
				_initial_server_name = "";
			}
			else
				_initial_server_name = _server._name;
				
			// Fills the connected-to list and preselects the stored connection.
			ListPreference connRadioPref = (ListPreference) findPreference("FHRadio.connRadioPreference");
			RTKBaseSettingsFragment.updateListOfConnectedToItems(connRadioPref);
			RTKBaseSettingsFragment.setConnectedToRadio(connRadioPref, _server._base_radio_connected_to);
			
			// Captured before updaterZoneControlValues can remove them, because findPreference
			// returns null for removed preferences.
			_freqRulePreference = (ListPreference)findPreference("FHRadio.FrequencyRule");
			_frequencyPreference = (JavadEditTextPreference)findPreference("FHRadio.Frequency");

			// Values must be set before summaries are built, since summaries are read back from
			// the controls.
			updateSettingsFragment();
			setSummaryForPreferences();
		}
		
		//Check button
		findPreference("FHRadio.Check").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Returning false leaves the default click handling in place.
				checkInputSettings();
				return false;
			}
		});

		//Radio parameters button
		findPreference("FHRadio.ReceiverSettings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{				
			@Override
			public boolean onPreferenceClick(Preference preference)
			{	
				// false: reads full parameters and info from the receiver before refreshing.
				updateModemSettingsFromReceiver(false);
				return false;
			}
		});

		//Info button
		findPreference("FHRadio.Info").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{				
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// true: the worker skips the receiver and only refreshes the screen, while the
				// info summary is built at once from whatever _server._fh.info already holds.
				updateModemSettingsFromReceiver(true);
				updateModemInfoSettings();
				return false;
			}
		});
	}

	public final void updateModemInfoSettings()
	{
		// Leaves the summary untouched when no info has been read.
		if(null != _server && null != _server._fh && null != _server._fh.info)
		{
			Preference infoPref = findPreference("FHRadio.Info");
			infoPref.setSummary("Model:" + _server._fh.info.model + "  Id:" + _server._fh.info.id + "  HW:" + _server._fh.info.hw +
					"\nFirmware:" + _server._fh.info.fw + "    Bootloader:" + _server._fh.info.bl +
					"\nS/N:" + _server._fh.info.sn + "   FCCID" + _server._fh.info.fccid + "   IC:" + _server._fh.info.ic);
		}
	}

	//=================================================================
	//update settings from Receiver as a background thread
	public final void updateModemSettingsFromReceiver(final boolean isOnlyInfo)
	{
		// Shown before the thread starts and dismissed by the posted runnable.
		showUpdateProgress();
		_isOnlyInfo = isOnlyInfo;

		// new Handler() binds to the current thread's looper, so this must be called from the UI
		// thread, as the click listeners do.
		_h = new Handler();
		new Thread(new Runnable()
		{				
			@Override
			public void run()
			{
				ReceiverModel r = ReceiverModel.getInstance();
				// Parameters and info are filled into one object, which then replaces _server._fh,
				// so edits not yet sent to the modem are discarded.
				if(!_isOnlyInfo)
				{
					FHModemParameters fhParam = r.getFHModemParameters(_modem);
					r.getFHInfo(fhParam, _modem);
					_server._fh = fhParam;
				}
				// The screen is refreshed on the handler's thread because preferences must be
				// touched on the UI thread.
				if(null != _h)
				{
					_h.post(new Runnable()
					{
						@Override
						public void run()
						{
							updateSettingsFragment();
							closeProgressDialog();
						}
					});
				}
			}
		}).start();		
	}
	
	/**
	 * The file is saved before the modem write whatever its outcome; CorrectionSources is updated
	 * only when the modem accepts the settings.
	 */
	public void checkInputSettings()
	{
		//save settings and apply them to the modem
		_server.saveToFile();
		String res;
		if(!ReceiverModel.getInstance().setFHModemParameters(_server._fh, _modem))
			res = __("Setup failed!");
		else
		{
			res = __("Settings OK");
			CorrectionSources.getInstance(_isRover).updateServerSettingsFor(_server);
		}
		
		Toast.makeText(getActivity(), res, Toast.LENGTH_LONG).show();		
	}

	/**
	 * First syncs the zone and swaps the frequency controls, then copies the active zone's
	 * parameters into the controls.
	 */
	public final void updateSettingsFragment()
	{
		//Name
		((JavadEditTextPreference)findPreference("FHRadio.Name")).setText(_server._name);
		
		//Zone		
		updaterZoneControlValues();
		
		ListPreference zonePref = ((ListPreference)findPreference("FHRadio.Zone"));
		// An unset zone gives -1, which falls to the default branch.
		int indexOfZone = zonePref.findIndexOfValue(zonePref.getValue());
		
		PreferenceCategory headerModePref = (PreferenceCategory) findPreference("FHRadio.HeaderMode");
		ListPreference frequencyRulePreference = (ListPreference)findPreference("FHRadio.FrequencyRule");
		JavadEditTextPreference frequencyPreference = (JavadEditTextPreference)findPreference("FHRadio.Frequency");

		//=============================
		//zone parameters
		if(null != _server && null != _server._fh)
		{
			final boolean scrambling, fec;
			int modulModeIindex;
			switch(indexOfZone)
			{
			case 0: //usa
			case 1: //aus
				// For USA the stored rule is used directly as the list position, e.g. rule 3
				// selects position 3 when "3" is in the list.
				if(0 == indexOfZone)
				{
					int index = frequencyRulePreference.findIndexOfValue(String.valueOf(_server._fh.usa_parameters.frule));
					if(index >= 0)
						frequencyRulePreference.setValueIndex(_server._fh.usa_parameters.frule);
				}
				else
				{
					// AUS rules are kept in usa_parameters.frule offset by 10, and the AUS list
					// holds those stored values, so a stored 12 is the entry at position 2.
					int index = frequencyRulePreference.findIndexOfValue(String.valueOf(_server._fh.usa_parameters.frule));
					if(index >= 0)
						frequencyRulePreference.setValueIndex(_server._fh.usa_parameters.frule - 10);
				}

				//power
				int power = _server._fh.usa_parameters.power;
				CharSequence[] values;
				int index;
				ListPreference powerPreference = (ListPreference)findPreference("FHRadio.PowerUSA");
				powerPreference.setVisible(true);
				// The USA power list starts at 15, e.g. power 20 selects position 5; an
				// out-of-range value clears the selection. The PowerUSA handler adds 15 back.
				index = power - 15;
				values = powerPreference.getEntryValues();
				if(index >= 0 && index < values.length)
					powerPreference.setValueIndex(index);
				else
					powerPreference.setValue("");
				
				// Only the active zone's power list stays visible.
				ListPreference powerPreferenceNotUsed = (ListPreference)findPreference("FHRadio.PowerEU");
				powerPreferenceNotUsed.setVisible(false);
				
				//modulation
				modulModeIindex = -1;
				// Only "gmsk" maps to position 0; any other value leaves -1 and the modulation
				// list unchanged.
				if(_server._fh.usa_parameters.modulation.equals("gmsk")) modulModeIindex = 0;
				scrambling = _server._fh.usa_parameters.scrambling;
				fec = _server._fh.usa_parameters.fec;
				break;
			case 2: //eu
				
				// EU uses a typed TX frequency instead of a rule list.
				frequencyPreference.setText("" + _server._fh.eu_parameters.frequency_tx); //set TX
				
				power = _server._fh.eu_parameters.power;
				powerPreference = (ListPreference)findPreference("FHRadio.PowerEU");
				powerPreference.setVisible(true);
				// The EU power list starts at 7, e.g. power 10 selects position 3; the PowerEU
				// handler adds 7 back.
				index = power - 7;
				values = powerPreference.getEntryValues();
				if(index >= 0 && index < values.length)
					powerPreference.setValueIndex(index);
				else
					powerPreference.setValue("");
				
				powerPreferenceNotUsed = (ListPreference)findPreference("FHRadio.PowerUSA");
				powerPreferenceNotUsed.setVisible(false);
				
				//modulation
				modulModeIindex = -1;
				if(_server._fh.eu_parameters.modulation.equals("gmsk")) modulModeIindex = 0;
				
				scrambling = _server._fh.eu_parameters.scrambling;
				fec = _server._fh.eu_parameters.fec;
				break;
			default:
				//reset
				modulModeIindex = 0;
				scrambling = true;
				fec = true;
			}
			
			ListPreference protocolIindex = (ListPreference) findPreference("FHRadio.Protocol");
			// The protocol list is always reset to its first entry, whatever protocol is stored.
			if(protocolIindex.getEntryValues().length > 0)
				protocolIindex.setValueIndex(0);
			
			//protocol mode
			ListPreference simplexModulationPreference = (ListPreference) findPreference("FHRadio.SimplexModulation");
			if(modulModeIindex >= 0 && modulModeIindex < simplexModulationPreference.getEntryValues().length)
				simplexModulationPreference.setValueIndex(modulModeIindex);

			CheckBoxPreference simplexScramblingPreference = (CheckBoxPreference) findPreference("FHRadio.SimplexScrambling");
			simplexScramblingPreference.setChecked(scrambling);
			CheckBoxPreference simplexErrorCorrectionPreference = (CheckBoxPreference) findPreference("FHRadio.SimplexErrorCorrection");
			simplexErrorCorrectionPreference.setChecked(fec);						
		
			//simple & extended correction types
			if(null == _server._correction_type)
				_server._correction_type = "";

			ListPreference simpleCorrectionTypePreference = (ListPreference) findPreference("FHRadio.CorrectionTypeSimple");
			ListPreference extendedCorrectionTypePreference = (ListPreference) findPreference("FHRadio.CorrectionTypeExtended");
			
			int simpleCorrPos = RTKBaseParameters.getSimpleCorrectionPosition(_server._correction_type);
			int extendedCorrPos = RTKBaseParameters.getExtendedCorrectionPosition(_server._correction_type);
			
			// One of the two correction lists is hidden, the extended one when the type is found
			// in the simple list, and kept in a field; the local variable then points at the
			// visible list.
			if (simpleCorrPos >= 0)
			{
				_extendedCorrTypePref = extendedCorrectionTypePreference;
				_extendedCorrTypePref.setVisible(false);
			}
			else 
			{
				_simpleCorrTypePref = simpleCorrectionTypePreference;
				_simpleCorrTypePref.setVisible(false);
				
				simpleCorrectionTypePreference = extendedCorrectionTypePreference;
				simpleCorrPos = extendedCorrPos;
			}
				
			if(simpleCorrPos >= 0 && simpleCorrPos < simpleCorrectionTypePreference.getEntries().length)
				simpleCorrectionTypePreference.setValueIndex(simpleCorrPos);
			else
				simpleCorrectionTypePreference.setSummary("");
			
			//Correction period
			ListPreference correctionPeriodPref = (ListPreference) findPreference("FHRadio.CorrectionPeriod");
			int index;
			// Two period-list layouts: more than three entries is read as 1, 0.5, 0.2, 2, 5 s,
			// otherwise 1, 2, 5 s. A 1e-4 tolerance absorbs double rounding, e.g. 2.0 selects
			// position 3 or 1. The CorrectionPeriod handler holds the inverse mapping and must
			// match.
			if(correctionPeriodPref.getEntryValues().length > 3)
			{
				if(java.lang.Math.abs(_server._correction_period - 0.5) < 1.E-4)
					index = 1;
				else if(java.lang.Math.abs(_server._correction_period - 0.2) < 1.E-4)
					index = 2;
				else if(java.lang.Math.abs(_server._correction_period - 2) < 1.E-4)
					index = 3;
				else if(java.lang.Math.abs(_server._correction_period - 5) < 1.E-4)
					index = 4;
				else
					index = 0;
			}
			else
			{
				if(java.lang.Math.abs(_server._correction_period - 2) < 1.E-4)
					index = 1;
				else if(java.lang.Math.abs(_server._correction_period - 5) < 1.E-4)
					index = 2;
				else
					index = 0;			
			}
			correctionPeriodPref.setValueIndex(index);
		}
	}

	/**
	 * Writes the zone string for positions 0 to 2 and leaves it unchanged otherwise, then shows
	 * the rule list for USA/AUS or the frequency field for EU.
	 */
	public void updaterZoneControlValues()
	{
		ListPreference zonePref = ((ListPreference)findPreference("FHRadio.Zone"));
		int indexOfZone = zonePref.findIndexOfValue(zonePref.getValue());
		
		switch(indexOfZone)
		{
		case 0: _server._fh.zone = "usa"; break;
		case 1: _server._fh.zone = "aus"; break;
		case 2: _server._fh.zone = "eu"; break;
		}
		
		// Presence on the screen is tested by findPreference returning null for removed
		// preferences.
		PreferenceCategory fhPref = (PreferenceCategory) findPreference("FHRadio.FH");
		
		ListPreference frequencyRulePreference = (ListPreference)findPreference("FHRadio.FrequencyRule");
		JavadEditTextPreference frequencyPreference = (JavadEditTextPreference)findPreference("FHRadio.Frequency");

		if(null != _server && null != _server._fh)
		{
			switch(indexOfZone)
			{
			case 0: //usa
			case 1: //aus
				if(null != frequencyPreference)
					fhPref.removePreference(frequencyPreference);
				if(null == frequencyRulePreference)
				{
					fhPref.addPreference(_freqRulePreference);
					frequencyRulePreference = _freqRulePreference; 
				}
				if(0 == indexOfZone)
				{
					// Entries and values come from the same array, so the shown text equals the
					// value; the FrequencyRule handler parses the entry text.
					frequencyRulePreference.setEntries(R.array.freqruleusaarray);					
					frequencyRulePreference.setEntryValues(R.array.freqruleusaarray);					
					int index = frequencyRulePreference.findIndexOfValue(String.valueOf(_server._fh.usa_parameters.frule));
					if(index > 0)
						frequencyRulePreference.setValueIndex(_server._fh.usa_parameters.frule);
				}
				else
				{
					// The AUS array holds the stored, 10-offset rule values.
					frequencyRulePreference.setEntries(R.array.freqruleausarray);					
					frequencyRulePreference.setEntryValues(R.array.freqruleausarray);					
					int index = frequencyRulePreference.findIndexOfValue(String.valueOf(_server._fh.usa_parameters.frule));
					if(index > 0)
						frequencyRulePreference.setValueIndex(_server._fh.usa_parameters.frule - 10);					
				}
				break;
			case 2: //eu
				if(null != frequencyRulePreference)
					fhPref.removePreference(frequencyRulePreference);
				if(null == frequencyPreference)
				{
					fhPref.addPreference(_frequencyPreference);
					frequencyPreference = _frequencyPreference;
				}
				frequencyPreference.setText("" + _server._fh.eu_parameters.frequency_tx);
				break;
			default:
				//reset
				if(null != frequencyPreference)
					fhPref.removePreference(frequencyPreference);
				if(null != frequencyRulePreference)
					fhPref.removePreference(frequencyRulePreference);
			}
		}
	}

	@Override
	public void setSummaryForPreferences()
	{	
		// Walks every key in the default shared preferences; keys with no preference on this
		// screen, removed ones included, are skipped.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		Map<String, ?> prefsMap = prefs.getAll();
		Preference p;
		String key;

		for (Map.Entry<String, ?> entry : prefsMap.entrySet())
		{
			key = entry.getKey();
			p = findPreference(key);
			if(null == p)
				continue;
			if (p instanceof ListPreference)
			{
				ListPreference listPref = (ListPreference) p;
				p.setSummary(listPref.getEntry());
			}
			else if (p instanceof EditTextPreference)
			{
				JavadEditTextPreference editTextPref = (JavadEditTextPreference) p;
				p.setSummary(editTextPref.getText());
			}
			else if (p instanceof CoordinatePickerPreference)
			{
				CoordinatePickerPreference coordinatePref = (CoordinatePickerPreference) p;
				String[] coords = coordinatePref.getPosition();
				String[] names = ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
				// Expects at least three names and three coordinates.
				p.setSummary(String.format("%s\t : %s\n%s\t : %s\n%s\t : %s", names[0], coords[0], names[1], coords[1], names[2], coords[2]));
			}			
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Registered only while resumed, so values set during onCreate reach no handler, but
		// values set by a later refresh can.
		if (null != getPreferenceScreen() && null != getPreferenceScreen().getSharedPreferences())
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (null != getPreferenceScreen() && null != getPreferenceScreen().getSharedPreferences())
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Mirrors each edited key into _server; except where a branch returns early, every change,
	 * including unmatched keys, ends by republishing _server and refreshing summaries.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key)
	{
		if(key.equals("FHRadio.Name"))
		{
			JavadEditTextPreference pref = (JavadEditTextPreference)findPreference(key);
			String newName = pref.getText();
			
			CorrectionSources cs = CorrectionSources.getInstance(_isRover);
			
			// Renaming a saved configuration to a new name, compared case-insensitively, is
			// refused with a toast when the name exists; otherwise the old .ini is deleted and the
			// settings are saved under the new name.
			if(null != _initial_server_name && _initial_server_name.length() > 0 && !_initial_server_name.equalsIgnoreCase(newName))
			{		
				if(cs.isConfigurationNameExist(newName))
				{
					String key2 = __("Settings '%s' already exists!");
					key2 = String.format(key2, newName);
					Toast.makeText(getActivity(), key2, Toast.LENGTH_LONG).show();
					return;
				}
				//if name have been changed
				//remove old configuration file
				File oldConfigFile = new File(FileFunctions.getCorrectionSourcesFolder(), _initial_server_name + ".ini");
				if(oldConfigFile.exists())
					oldConfigFile.delete();
				_server._name = newName;
				_initial_server_name = newName;
				_server.saveToFile();
			}
			// New configurations take the name without being saved.
			_server._name = newName;
			_server._protocol = ServerSettings.EProtocol.PROTOCOL_FH;
		}		
		else if(key.equals("FHRadio.connRadioPreference"))
		{
			ListPreference pref = (ListPreference)findPreference(key);
			int index = pref.findIndexOfValue(pref.getValue());
			// Positions 0 to 2 map to Bluetooth B, serial B and internal; any other position keeps
			// the stored connection.
			switch(index)
			{
			case 0: //Bluetooth B
				_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
				break;
			case 1: //Serial B
				_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B;
				break;
			case 2: //internal
				_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;
				break;
			}		
			
			ReceiverModel rec = ReceiverModel.getInstance();
			_modem = index == 2 ? 'c' : (rec.isTriumph1() || rec.isTriumph1M() ? 'd' : 'b');			
		}
		else if(key.equals("FHRadio.Zone"))
		{
			updaterZoneControlValues();
		}
		else if(key.equals("FHRadio.PowerUSA"))
		{
			ListPreference pref = (ListPreference)findPreference(key);
			// Inverse of power - 15, e.g. position 5 stores 20.
			int index = pref.findIndexOfValue(pref.getValue()) + 15;
			_server._fh.usa_parameters.power = index;
		}
		else if(key.equals("FHRadio.PowerEU"))
		{
			ListPreference pref = (ListPreference)findPreference(key);
			// Inverse of power - 7, e.g. position 3 stores 10.
			int index = pref.findIndexOfValue(pref.getValue()) + 7;
			_server._fh.eu_parameters.power = index;
		}
		else if (key.equals("FHRadio.Protocol"))
		{
			// value "0" selects "simrx" for rover or "simtx" for base, any other value clears the protocol
			String modulation = "";
			
			ListPreference pref = (ListPreference)findPreference(key);													
			String value = pref.getValue();
			
			if (value.equals("0")) modulation = _isRover ? "simrx" : "simtx";
			// Both zone blocks get the same protocol, so it survives a zone change.
			_server._fh.usa_parameters.protocol = modulation;
			_server._fh.eu_parameters.protocol = modulation;
		}		
		else if(key.equals("FHRadio.FrequencyRule"))
		{
			ListPreference pref = (ListPreference)findPreference(key);
			// Parses the entry text, which equals the stored rule, e.g. AUS entry "12" stores 12.
			int frule = Integer.parseInt((String)pref.getEntry());
			_server._fh.usa_parameters.frule = frule;			
		}		
		else if(key.equals("FHRadio.Frequency"))
		{
			JavadEditTextPreference pref = (JavadEditTextPreference)findPreference(key);
			String error = "";
			Integer f = 0;
			try
			{
				String s = pref.getText();
				f = Integer.parseInt(s);
			}
			catch (NumberFormatException  ex)
			{
				ex.printStackTrace();
				error = __("Wrong frequecy!");
			}
			
			if(error.length() == 0)
			{
				// Accepts 868000000 to 870000000 Hz inclusive in 6250 Hz steps, e.g. 868006250 is
				// step 138881 and passes; when both checks fail, the step message is shown.
				boolean eu_freq_ok = f < 868000000 || f > 870000000 ? false : true;
				boolean eu_freq_step_ok = f % 6250 == 0;
				
				if(!eu_freq_ok)
					error = __("Wrong frequecy!") + "\n" + String.format(__("Frequency should be from %1$d to %2$d"), 868000000, 870000000);
				if(!eu_freq_step_ok)
					error = __("Wrong frequecy!") + "\n" + __("Frequency should be a multiply of 6250Hz!");
			}
			
			if(error.length() == 0)
			{
				//save it
				_server._fh.eu_parameters.frequency_rx = f;
				// RX and TX always get the same value; on error the field is reset from
				// frequency_rx.
				_server._fh.eu_parameters.frequency_tx = f;
			}
			else
			{
				pref.setText(String.valueOf(_server._fh.eu_parameters.frequency_rx));
				Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
			}
		}	
		else if(key.equals("FHRadio.SimplexScrambling"))
		{
			CheckBoxPreference pref = (CheckBoxPreference)findPreference(key);
			_server._fh.eu_parameters.scrambling = pref.isChecked();
			_server._fh.usa_parameters.scrambling = pref.isChecked();			
		}
		else if(key.equals("FHRadio.SimplexErrorCorrection"))
		{
			CheckBoxPreference pref = (CheckBoxPreference)findPreference(key);
			_server._fh.eu_parameters.fec = pref.isChecked();
			_server._fh.usa_parameters.fec = pref.isChecked();			
		}
		else if(key.equals("FHRadio.CorrectionTypeSimple"))
		{
			ListPreference pref = (ListPreference)findPreference(key);
			int index = pref.findIndexOfValue(pref.getValue());
			// Position 3 switches to the extended list: the simple list is hidden, the extended
			// one shown with the current type, and the method returns before _server is changed or
			// republished.
			if(index == 3)
			{
				_simpleCorrTypePref = pref;
				_simpleCorrTypePref.setVisible(false);
				if (_extendedCorrTypePref != null)
				{
					_extendedCorrTypePref.setVisible(true);
					int extendedCorrPos = RTKBaseParameters.getExtendedCorrectionPosition(_server._correction_type);
					if(extendedCorrPos >= 0 && extendedCorrPos < _extendedCorrTypePref.getEntries().length)
						_extendedCorrTypePref.setValueIndex(extendedCorrPos);
					else
						_extendedCorrTypePref.setSummary("");
					
					// The extended dialog opens after 2 s on the main thread. It is skipped when
					// the fragment has no preference manager by then.
					new Handler(Looper.getMainLooper()).postDelayed(
							new Runnable() 
							{
								@Override
								public void run() 
								{
									if (getPreferenceManager() != null)
									{
										getPreferenceManager().showDialog(_extendedCorrTypePref);
									}
								}
							},
							2000);
				}
				return;
			}
			// Other positions map straight to a type string.
			_server._correction_type = RTKBaseParameters.getSimpleCorrectionString(index);
		}		
		else if(key.equals("FHRadio.CorrectionTypeExtended"))
		{
			ListPreference pref = (ListPreference)findPreference(key);
			int index = pref.findIndexOfValue(pref.getValue());
			_server._correction_type = RTKBaseParameters.getExtendedCorrectionString(index);
		}		
		else if(key.equals("FHRadio.CorrectionPeriod"))
		{
			ListPreference pref = (ListPreference)findPreference(key);
			int index = pref.findIndexOfValue(pref.getValue());
			// Position 0 or no selection means 1 s; the mapping mirrors updateSettingsFragment.
			double cp = 1;
			
			if(pref.getEntries().length > 3)
			{
				if(index == 1)
					cp = 0.5;
				else if(index == 2)
					cp = 0.2;
				else if(index == 3)
					cp = 2;
				else if(index == 4)
					cp = 5;				
			}
			else
			{
				if(index == 1)
					cp = 2;
				else if(index == 2)
					cp = 5;			
			}
			_server._correction_period = cp;
			
			// Only the 0.2 s period (below 0.21) uses "single"; 0.5 s, for example, uses "double".
			_server._fh.usa_parameters.redundance = _server._correction_period < 0.21 ? "single" : "double";
		}
		CorrectionSources.getInstance(_isRover).updateServerSettingsFor(_server);	
		setSummaryForPreferences();
	}
	
	public final void showUpdateProgress()
	{
		// Does nothing when a dialog already exists or the activity is gone or finishing, so
		// closeProgressDialog may find none.
		if(null == _progressDialog && null != getActivity() && !getActivity().isFinishing())
		{
			_progressDialog = new ProgressDialog(getActivity());
			_progressDialog.setCancelable(false);
			_progressDialog.setCanceledOnTouchOutside(false);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
			_progressDialog.setMessage(__("Reading setting..."));
			_progressDialog.show();
		}
	}
	
	public void closeProgressDialog()
	{
		// Clearing the field lets the next showUpdateProgress create a new dialog.
		if(null != _progressDialog)
		{
			_progressDialog.dismiss();
			_progressDialog = null;
		}		
	}
}
