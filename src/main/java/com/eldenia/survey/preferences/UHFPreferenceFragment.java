/*
 * Edits the UHF radio settings of one correction source, a ServerSettings whose UHFModemParameters
 * sit in _server._uhf, on an Android preference screen. onCreate loads the selected source or
 * creates one, keeps references to the seven protocol groups and fills every control from _server
 * through updateSettingsFragment. After that, onSharedPreferenceChanged writes each edited key
 * back into _server and saves it. The buttons either read the modem on a worker thread or send
 * _server._uhf to it. saveConnectedTo sets _modem, the port letter that every ReceiverModel call
 * uses, so it runs before each read, scan or check.
 */
package com.eldenia.survey.preferences;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.eldenia.communication.ModemInfo;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.UHFModemParameters;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.UHFSpectrumActivity;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.Dbm2W;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.preferences.ButtonPreference;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

public class UHFPreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The settings being edited. It is created or loaded in onCreate and every handler here reads
	 * and writes it, so most methods assume it and its _uhf are non-null.
	 */
	public ServerSettings _server;
	/**
	 * Name of the source when the screen opened, or empty when the name was generated. The name
	 * handler renames the stored .ini file only when this is non-empty.
	 */
	public String _initial_server_name;
	/**
	 * Spinner shown while the modem is being read. A null value means none is showing, which lets
	 * showUpdateProgress create only one at a time.
	 */
	public ProgressDialog 	_progressDialog = null;
	/**
	 * The protocol groups, kept here because the hide methods remove them from the screen, after
	 * which findPreference no longer finds them. The show methods re-add these saved objects.
	 */
	public Preference _preferenceSimplex;
	public Preference _preferenceTransparent;
	public Preference _preferenceTT450SHW;
	public Preference _preferenceTrimmarkII;
	public Preference _preferenceTrimmark3;
	public Preference _preferenceSatel;
	public Preference _preferenceTrimtalk450S;
	/**
	 * Chooses which CorrectionSources instance is used and whether a chosen protocol gets the rx
	 * suffix or the tx suffix. It stays false in this class.
	 */
	public boolean _isRover = false;
	/**
	 * Port letter passed to ReceiverModel, one of 'a', 'b', 'c' or 'd'. saveConnectedTo and the
	 * connection-list handler set it.
	 */
	public char	_modem;
	/**
	 * Frequency and power limits read from the modem. When it is null, the frequency check falls
	 * back to fixed bands and no power change is stored.
	 */
	public ModemInfo _info; 
	/**
	 * Handler bound to the thread that started the last modem read. The worker thread posts its
	 * result through it.
	 */
	public Handler _h;
	/**
	 * References to the two correction-type lists, recorded when one of them is hidden so the
	 * other can be swapped in later.
	 */
	public ListPreference _extendedCorrTypePref;
	public ListPreference _simpleCorrTypePref;
	/**
	 * Copy of the onlyInfo argument, read by the worker thread.
	 */
	public boolean _isOnlyInfo;
	
	/**
	 * This reads the modem settings on a worker thread and applies them on the thread that called
	 * it, through a Handler made here. It must therefore be called from a thread with a Looper.
	 * With onlyInfo true, only _info and the modem info in _server._uhf are refreshed. With false,
	 * _server._uhf is replaced by the receiver's parameters.
	 */
	public void updateModemSettingsFromReceiver(final boolean onlyInfo) {

		showUpdateProgress();
		// Runs before the thread starts so that _modem matches the current connection choice for
		// both reads.
		saveConnectedTo();
		_isOnlyInfo = onlyInfo;
		// The no-argument Handler takes the calling thread's Looper, so the posted Runnable runs
		// there.
		_h = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReceiverModel model = ReceiverModel.getInstance();
				if (!_isOnlyInfo) {
					// A full read replaces the whole parameter object, so every edit not yet sent
					// to the modem is lost.
					_server._uhf = model.getUHFModemParameters(_modem);
				} 
				// Runs after any replacement, so the modem info lands in whichever object
				// _server._uhf now holds.
				model.getUHFInfo(_server._uhf, _modem);
				_info = model.getUHFModemInfo(_modem);
				if (_h != null)
				{
					_h.post(new Runnable() {
						@Override
						public void run() {
							// Controls are refilled first and then the info summary, and only
							// after that is the spinner closed, so the user cannot edit
							// half-updated values.
							updateSettingsFragment();
							updateModemInfoSettings();
							closeProgressDialog();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Copies _server into every widget: name, frequency, call sign, power, antenna, protocol
	 * group, correction type and period, and repeater. It then refreshes the rate line. Missing
	 * settings make it return with nothing changed.
	 */
	public final void updateSettingsFragment()
	{
		if (_server == null || _server._uhf == null)
			return;
        
        
        ServerSettings rtkBaseSettings;
		CorrectionSources instance = CorrectionSources.getInstance(_isRover);

        rtkBaseSettings = _server;
		// A null name, or the placeholder style name for a new radio, is replaced with a generated
		// name, so a new source never keeps the placeholder.
		if (rtkBaseSettings._name == null || rtkBaseSettings._name.equals(instance.NEW_UHF_RADIO_STYLENAME()))
			rtkBaseSettings._name = instance.generateConfigurationName("My UHF Radio");
        		
		JavadEditTextPreference name_pref = (JavadEditTextPreference) findPreference("UHFRadio.Name");
        name_pref.setText(_server._name);
        
        int freq = _server._uhf.frequency;
		JavadEditTextPreference freq_pref = (JavadEditTextPreference) findPreference("UHFRadio.Frequency");
		freq_pref.setText(String.valueOf(freq));
        
        String callsign = _server._uhf.call_sign;
		JavadEditTextPreference callsign_pref = (JavadEditTextPreference) findPreference("UHFRadio.CallSign");
	    callsign_pref.setText(callsign);

		// update power

        updatePowerListDependsOnConnectedTo();
	        
	    ListPreference power_list = (ListPreference) findPreference("UHFRadio.Power");
		// The power list is indexed by dBm minus 15. For example, power 20 selects entry 5, and a
		// power below 15 or past the list end leaves the current selection.
		int ix = _server._uhf.power - 15;
	    if(ix >=0 && ix < power_list.getEntryValues().length )
	    	power_list.setValueIndex(ix);

	    ListPreference antenna_list = (ListPreference) findPreference("UHFRadio.AntennaControl");
	    if(antenna_list!=null)
		{
			// NO and IGNORE both show as entry 0, AUTO as 1 and MANUAL as 2. The change handler
			// maps entry 0 back to IGNORE.
			int antCtrlIdx = 0;
			UHFModemParameters.AntennaControl antenna_control = _server._uhf.antenna_control;
			if(antenna_control==UHFModemParameters.AntennaControl.NO) antCtrlIdx = 0;
			else if(antenna_control==UHFModemParameters.AntennaControl.IGNORE) antCtrlIdx = 0;
			else if(antenna_control==UHFModemParameters.AntennaControl.AUTO) antCtrlIdx = 1;
			else if(antenna_control==UHFModemParameters.AntennaControl.MANUAL) antCtrlIdx = 2;
			antenna_list.setValueIndex(antCtrlIdx);
		}

	    ListPreference pref_protocols = (ListPreference) findPreference("UHFRadio.Protocol");

	    // A protocol family is recognised by its code prefix together with an rx, tx or tr suffix.
	    // The simplex set here also accepts "simrtr".
	    boolean is_simplex		 = _server._uhf.protocol.equals("simrx") || _server._uhf.protocol.equals("simtx") || _server._uhf.protocol.equals("simtr") || _server._uhf.protocol.equals("simrtr");
	    boolean is_transparent	 = _server._uhf.protocol.equals("tmorx") || _server._uhf.protocol.equals("tmotx") || _server._uhf.protocol.equals("tmotr");
	    boolean is_satel    	 = _server._uhf.protocol.equals("stlrx") || _server._uhf.protocol.equals("stltx") || _server._uhf.protocol.equals("stltr");
	    boolean is_trimtalk450S  = _server._uhf.protocol.equals("trmrx") || _server._uhf.protocol.equals("trmtx") || _server._uhf.protocol.equals("trmtr");
	    boolean is_tt450shw = _server._uhf.protocol.equals("tt450shwrx") || _server._uhf.protocol.equals("tt450shwtx") || _server._uhf.protocol.equals("tt450shwtr");
	    boolean is_trimmarkII = _server._uhf.protocol.equals("trmm2rx") || _server._uhf.protocol.equals("trmm2tx") || _server._uhf.protocol.equals("trmm2tr");
	    boolean is_trimmark3 = _server._uhf.protocol.equals("trmm3rx") || _server._uhf.protocol.equals("trmm3tx") || _server._uhf.protocol.equals("trmm3tr");

	    // Stays -1 when no family matches, and the range check below then leaves the protocol list
	    // as it is.
	    int protocol_ix = -1;
	    if(is_simplex) protocol_ix = 0;
	    else if(is_transparent) protocol_ix = 1;
	    else if(is_satel) protocol_ix = 2;
	    else if(is_trimtalk450S) protocol_ix = 3;
	    else if(is_tt450shw) protocol_ix = 4;
	    else if(is_trimmarkII) protocol_ix = 5;
	    else if(is_trimmark3) protocol_ix = 6;
	    
	    if(protocol_ix>=0 && protocol_ix < pref_protocols.getEntries().length)
	    	pref_protocols.setValueIndex(protocol_ix);
	    
	    // Shows only the group for the current protocol and fills its controls.
	    updateProtocolControls();
	    
        // An empty string replaces null so that the position lookups below always get a string.
        if(_server._correction_type==null) _server._correction_type = "";
		
	    ListPreference simple_list = (ListPreference) findPreference("UHFRadio.CorrectionTypeSimple");
	    ListPreference extended_list = (ListPreference) findPreference("UHFRadio.CorrectionTypeExtended");
		int ixSimple = RTKBaseParameters.getSimpleCorrectionPosition(_server._correction_type);
		int ixExtended = RTKBaseParameters.getExtendedCorrectionPosition(_server._correction_type);
		ListPreference list;
		// A type that has a position in the simple list is shown there and the extended list is
		// hidden. Otherwise the simple list is hidden and the extended position is used. The
		// hidden list is recorded so the simple list's switch entry can bring the extended one
		// back.
		if(ixSimple>=0)
		{
			list = simple_list;
			_extendedCorrTypePref = extended_list;
			_extendedCorrTypePref.setVisible(false);
		}
		else
		{
			_simpleCorrTypePref = simple_list;
			_simpleCorrTypePref.setVisible(false);
			list = extended_list;
			ixSimple = ixExtended;
		}
	    // When neither list knows the type, the summary is cleared rather than showing a stale
	    // entry.
	    if(ixSimple>=0 && ixSimple < list.getEntries().length )
	    	list.setValueIndex(ixSimple);
	    else 
	    	list.setSummary("");

	    ListPreference corr_period_list = (ListPreference) findPreference("UHFRadio.CorrectionPeriod");
	    CharSequence []bbb = corr_period_list.getEntryValues();
	    
	    // Index 0 is the default period for anything unmatched. With a five-entry list, 0.5, 0.2,
	    // 2 and 5 seconds map to 1 to 4. With three entries, 2 and 5 map to 1 and 2. A period of
	    // 2.0 therefore selects entry 3 or entry 1. The 0.0001 tolerance avoids exact double
	    // comparison.
	    int pr_ii = 0;
	    if(bbb.length>3)
	    {
		    if(Math.abs(_server._correction_period - 0.50)<0.0001) pr_ii = 1;
		    else if(Math.abs(_server._correction_period - 0.20)<0.0001) pr_ii = 2;
		    else if(Math.abs(_server._correction_period - 2.0)<0.0001) pr_ii = 3;
		    else if(Math.abs(_server._correction_period - 5)<0.0001) pr_ii = 4;
	    }
	    else
	    {
		    if(Math.abs(_server._correction_period - 2.0)<0.0001) pr_ii = 1;
		    else if(Math.abs(_server._correction_period - 5)<0.0001) pr_ii = 2;
	    }
	    if(pr_ii>=0 && pr_ii < corr_period_list.getEntries().length )
	    	corr_period_list.setValueIndex(pr_ii);
	    
	    // Repeater is on whenever the base return number is non-zero. The checkbox can be changed
	    // only for simplex protocols.
	    boolean repeaterEnabled = _server._uhf.repeater_parameters.baseRtnNum != 0;
	    
	    CheckBoxPreference prefRepeater = (CheckBoxPreference) findPreference("UHFRadio.Repeater");
	    prefRepeater.setChecked(repeaterEnabled);
	    prefRepeater.setEnabled(is_simplex);
	    
	    updateRateInfo();
	}
	
	
	/**
	 * For each of the seven families, this either shows its group and fills the group's controls
	 * from the matching parameter block, or removes the group. A protocol code belongs to at most
	 * one family, so at most one block fills controls. The two index variables are shared by all
	 * blocks and start at 0, which is the value used when a stored value matches no entry.
	 */
	public void updateProtocolControls()
	{
	    boolean is_simplex		 = _server._uhf.protocol.equals("simrx") || _server._uhf.protocol.equals("simtx") || _server._uhf.protocol.equals("simtr");
	    boolean is_transparent	 = _server._uhf.protocol.equals("tmorx") || _server._uhf.protocol.equals("tmotx") || _server._uhf.protocol.equals("tmotr");
	    boolean is_satel    	 = _server._uhf.protocol.equals("stlrx") || _server._uhf.protocol.equals("stltx") || _server._uhf.protocol.equals("stltr");
	    boolean is_trimtalk450S  = _server._uhf.protocol.equals("trmrx") || _server._uhf.protocol.equals("trmtx") || _server._uhf.protocol.equals("trmtr");
	    boolean is_tt450shw		 = _server._uhf.protocol.equals("tt450shwrx") || _server._uhf.protocol.equals("tt450shwtx") || _server._uhf.protocol.equals("tt450shwtr");
	    boolean is_trimmarkII	 = _server._uhf.protocol.equals("trmm2rx") || _server._uhf.protocol.equals("trmm2tx") || _server._uhf.protocol.equals("trmm2tr");
	    boolean is_trimmark3	 = _server._uhf.protocol.equals("trmm3rx") || _server._uhf.protocol.equals("trmm3tx") || _server._uhf.protocol.equals("trmm3tr");
	    
		int modulation_index = 0;
		int channel_spacing_index = 0;

	    if(is_simplex)
	    {
	    	showSimplexPreference();
	    	// Simplex modulations map in the order dbpsk, dqpsk, d8psk, d16qam. Spacings of 6250,
	    	// 12500, 20000 and 25000 Hz map to entries 0 to 3.
	    	if(_server._uhf.simplex_parameters.modulation.equals("dbpsk")) modulation_index = 0;
	    	else if(_server._uhf.simplex_parameters.modulation.equals("dqpsk")) modulation_index = 1;
	    	else if(_server._uhf.simplex_parameters.modulation.equals("d8psk")) modulation_index = 2;
	    	else if(_server._uhf.simplex_parameters.modulation.equals("d16qam")) modulation_index = 3;
	    	if(_server._uhf.simplex_parameters.channelSpacing==6250) channel_spacing_index = 0;
	    	else if(_server._uhf.simplex_parameters.channelSpacing==12500) channel_spacing_index = 1;
	    	else if(_server._uhf.simplex_parameters.channelSpacing==20000) channel_spacing_index = 2;
	    	else if(_server._uhf.simplex_parameters.channelSpacing==25000) channel_spacing_index = 3;
	    	
	    	boolean scrambling_checked = _server._uhf.simplex_parameters.scrambling;
	    	boolean fec_checked = _server._uhf.simplex_parameters.fec;

		    ListPreference list = (ListPreference) findPreference("UHFRadio.SimplexModulation");
		    if(modulation_index>=0 && modulation_index < list.getEntries().length) 
		    	list.setValueIndex(modulation_index);

	    	list = (ListPreference) findPreference("UHFRadio.SimplexChannelSpacing");
		    if(channel_spacing_index>=0 && channel_spacing_index < list.getEntries().length)
		    	list.setValueIndex(channel_spacing_index);

		    CheckBoxPreference cbpref;
		    cbpref = (CheckBoxPreference)findPreference("UHFRadio.SimplexScrambling");
		    cbpref.setChecked(scrambling_checked);

		    cbpref = (CheckBoxPreference)findPreference("UHFRadio.SimplexErrorCorrection");
		    cbpref.setChecked(fec_checked);
	    }
	    else
	    {
	    	hideSimplexPreference();
	    }

	    if(is_transparent)
	    {
	    	showTransparentPreference();
	    	if(_server._uhf.transparent_parameters.modulation.equals("gmsk")) modulation_index = 0;
	    	else if(_server._uhf.transparent_parameters.modulation.equals("4fsk")) modulation_index = 1;
	    	// Transparent mode knows only the 25000 Hz spacing, so entry 0 is always selected,
	    	// with no upper bound check beyond a non-empty list.
	    	if(_server._uhf.transparent_parameters.channelSpacing==25000) channel_spacing_index = 0;
	    	
	    	boolean scrambling_checked = _server._uhf.transparent_parameters.scrambling;
	    	boolean fec_checked = _server._uhf.transparent_parameters.fec;

		    ListPreference list = (ListPreference) findPreference("UHFRadio.TransparentModulation");
		    if(modulation_index>=0 && modulation_index < list.getEntries().length) 
		    	list.setValueIndex(modulation_index);

	    	list = (ListPreference) findPreference("UHFRadio.TransparentChannelSpacing");
		    if(list.getEntries().length>0) list.setValueIndex(channel_spacing_index);

		    CheckBoxPreference cbpref;
		    cbpref = (CheckBoxPreference)findPreference("UHFRadio.TransparentScrambling");
		    cbpref.setChecked(scrambling_checked);

		    cbpref = (CheckBoxPreference)findPreference("UHFRadio.TransparentErrorCorrection");
		    cbpref.setChecked(fec_checked);
	    }
	    else
	    {
	    	hideTransparentPreference();
	    }
	    
	    if(is_satel)
	    {
	    	showSatelPreference();
	    	if(_server._uhf.satel_parameters.channelSpacing==12500) channel_spacing_index = 0;	
	    	else if(_server._uhf.satel_parameters.channelSpacing==25000) channel_spacing_index = 1;
	    	boolean fec_checked = _server._uhf.satel_parameters.fec;
	    	// Compatibility "easy" forces the second spacing entry whatever channelSpacing holds.
	    	// The compatibility list shows "easy" as its second entry and anything else as its first.
	    	if(_server._uhf.satel_parameters.compatibility.equals("easy")) channel_spacing_index = 1;
	    	boolean clk_corr_checked = _server._uhf.satel_parameters.clockcorrection;

	    	ListPreference list = (ListPreference) findPreference("UHFRadio.SatelModulation");
	    	// The first modulation entry is always selected. The stored Satel modulation is not
	    	// read here.
	    	if(list.getEntries().length>0) list.setValueIndex(0);

	    	list = (ListPreference) findPreference("UHFRadio.SatelChannelSpacing");
	    	if(channel_spacing_index>=0 && channel_spacing_index < list.getEntries().length)
		    	list.setValueIndex(channel_spacing_index);

	    	list = (ListPreference) findPreference("UHFRadio.SatelCompatibility");
	    	int compatibility_index = _server._uhf.satel_parameters.compatibility.equals("easy") ? 1 : 0;
	    	if(list.getEntries().length>compatibility_index) list.setValueIndex(compatibility_index);

		    CheckBoxPreference cbpref;
		    cbpref = (CheckBoxPreference)findPreference("UHFRadio.SatelErrorCorrection");
		    cbpref.setChecked(fec_checked);

		    cbpref = (CheckBoxPreference)findPreference("UHFRadio.SatelClockCorrection");
		    cbpref.setChecked(clk_corr_checked);
	    }
	    else
	    {
	    	hideSatelPreference();
	    }

	    if(is_trimtalk450S)
	    {
	    	showTrimtalk450SPreference();
	    	if(_server._uhf.trimtalk450S_parameters.channelSpacing==12500) channel_spacing_index = 0;	
	    	else if(_server._uhf.trimtalk450S_parameters.channelSpacing==25000) channel_spacing_index = 1;

	    	boolean fec_checked = _server._uhf.trimtalk450S_parameters.fec;
	    	boolean scrambling_checked = _server._uhf.trimtalk450S_parameters.scrambling;

	    	ListPreference list = (ListPreference) findPreference("UHFRadio.Trimtalk450SModulation");
	    	if(list.getEntries().length>0) list.setValueIndex(0);

	    	list = (ListPreference) findPreference("UHFRadio.Trimtalk450SChannelSpacing");
	    	if(channel_spacing_index>=0 && channel_spacing_index < list.getEntries().length)
		    	list.setValueIndex(channel_spacing_index);

	    	// Resets the Satel compatibility list to its first entry. The Satel group has just
	    	// been removed in this case, so the lookup can return null, hence the null check.
	    	list = (ListPreference) findPreference("UHFRadio.SatelCompatibility");
	    	if(list!=null && list.getEntries().length>0) list.setValueIndex(0);

		    CheckBoxPreference cbpref;
		    cbpref = (CheckBoxPreference)findPreference("UHFRadio.Trimtalk450SErrorCorrection");
		    cbpref.setChecked(fec_checked);

		    cbpref = (CheckBoxPreference)findPreference("UHFRadio.Trimtalk450SScrambling");
		    cbpref.setChecked(scrambling_checked);
	    }
	    else
	    {
	    	hideTrimtalk450SPreference();
	    }

	    if(is_tt450shw)
	    {
	    	showTT450SHWPreference();
	    	if(_server._uhf.trimtalk450SHW_parameters.channelSpacing==12500) channel_spacing_index = 0;	
	    	else if(_server._uhf.trimtalk450SHW_parameters.channelSpacing==25000) channel_spacing_index = 1;
	    	
	    	ListPreference list = (ListPreference) findPreference("UHFRadio.TT450SHWModulation");
	    	if(list.getEntries().length>0) list.setValueIndex(0);

	    	list = (ListPreference) findPreference("UHFRadio.TT450SHWChannelSpacing");
	    	if(channel_spacing_index>=0 && channel_spacing_index < list.getEntries().length)
		    	list.setValueIndex(channel_spacing_index);
	    }
	    else
	    {
	    	hideTT450SHWPreference();
	    }

	    if(is_trimmarkII)
	    {
	    	showTrimmarkIIPreference();
	    	if(_server._uhf.trimmarkII_parameters.channelSpacing==12500) channel_spacing_index = 0;	
	    	else if(_server._uhf.trimmarkII_parameters.channelSpacing==25000) channel_spacing_index = 1;
	    	
	    	ListPreference list = (ListPreference) findPreference("UHFRadio.TrimmarkIIModulation");
	    	if(list.getEntries().length>0) list.setValueIndex(0);

	    	list = (ListPreference) findPreference("UHFRadio.TrimmarkIISpacing");
	    	if(channel_spacing_index>=0 && channel_spacing_index < list.getEntries().length)
		    	list.setValueIndex(channel_spacing_index);
	    }
	    else
	    {
	    	hideTrimmarkIIPreference();
	    }

	    if(is_trimmark3)
	    {
	    	showTrimmark3Preference();
	    	if(_server._uhf.trimmark3_parameters.channelSpacing==12500) channel_spacing_index = 0;	
	    	else if(_server._uhf.trimmark3_parameters.channelSpacing==25000) channel_spacing_index = 1;
	    	
	    	ListPreference list = (ListPreference) findPreference("UHFRadio.Trimmark3Modulation");
	    	if(list.getEntries().length>0) list.setValueIndex(0);

	    	list = (ListPreference) findPreference("UHFRadio.Trimmark3Spacing");
	    	if(channel_spacing_index>=0 && channel_spacing_index < list.getEntries().length)
		    	list.setValueIndex(channel_spacing_index);
	    }
	    else
	    {
	    	hideTrimmark3Preference();
	    }
	}

	/**
	 * Re-adds the saved simplex group only when it is not already on the screen, so repeated calls
	 * never add it twice. No screen means nothing is added.
	 */
	public void showSimplexPreference()
	{
		PreferenceGroup sc = getPreferenceScreen();
		PreferenceGroup simplex_pref = (PreferenceGroup) findPreference("UHFRadio.SimplexProtocol");
		if(simplex_pref==null && sc!=null) sc.addPreference(_preferenceSimplex);
	}
	
	/**
	 * Removes the simplex group when it is present. The field still holds it, so
	 * showSimplexPreference can put it back.
	 */
	public void hideSimplexPreference()
	{
		PreferenceGroup sc = getPreferenceScreen();
		PreferenceGroup simplex_pref = (PreferenceGroup) findPreference("UHFRadio.SimplexProtocol");
		if(simplex_pref!=null) sc.removePreference(simplex_pref);
	}
	
	/**
	 * Uses the same find-then-add pattern as the simplex version, with the saved transparent
	 * group.
	 */
	public void showTransparentPreference()
	{
		PreferenceGroup sc = getPreferenceScreen();
		PreferenceGroup trans_pref = (PreferenceGroup) findPreference("UHFRadio.TransparentProtocol");
		if(trans_pref==null && sc!=null) sc.addPreference(_preferenceTransparent);
	}
	
	public void hideTransparentPreference()
	{
		PreferenceGroup sc = getPreferenceScreen();
		PreferenceGroup trans_pref = (PreferenceGroup) findPreference("UHFRadio.TransparentProtocol");
		if(trans_pref!=null) sc.removePreference(trans_pref);
	}

	/**
	 * Re-adds the saved Satel group when it is absent from an existing screen.
	 */
	public void showSatelPreference()
	{
		PreferenceGroup sc = getPreferenceScreen();
		PreferenceGroup satel_pref = (PreferenceGroup) findPreference("UHFRadio.SatelProtocol");
		if(satel_pref==null && sc!=null) sc.addPreference(_preferenceSatel);
	}
	
	public void hideSatelPreference()
	{
		PreferenceGroup sc = getPreferenceScreen();
		PreferenceGroup satel_pref = (PreferenceGroup) findPreference("UHFRadio.SatelProtocol");
		if(satel_pref!=null) sc.removePreference(satel_pref);
	}
	
	/**
	 * Re-adds the saved Trimtalk450S group when it is absent from an existing screen.
	 */
	public void showTrimtalk450SPreference()
	{
		PreferenceGroup sc = getPreferenceScreen();
		PreferenceGroup pref = (PreferenceGroup) findPreference("UHFRadio.Trimtalk450SProtocol");
		if(pref==null && sc!=null) sc.addPreference(_preferenceTrimtalk450S);
	}
	
	public void hideTrimtalk450SPreference()
	{
		PreferenceGroup sc = getPreferenceScreen();
		PreferenceGroup pref = (PreferenceGroup) findPreference("UHFRadio.Trimtalk450SProtocol");
		if(pref!=null) sc.removePreference(pref);
	}

	/**
	 * Re-adds the saved TT450SHW group when it is absent from an existing screen.
	 */
	public void showTT450SHWPreference()
	{
		PreferenceGroup sc = getPreferenceScreen();
		PreferenceGroup pref = (PreferenceGroup) findPreference("UHFRadio.TT450SHWProtocol");
		if(pref==null && sc!=null) sc.addPreference(_preferenceTT450SHW);
	}
	
	public void hideTT450SHWPreference()
	{
		PreferenceGroup sc = getPreferenceScreen();
		PreferenceGroup pref = (PreferenceGroup) findPreference("UHFRadio.TT450SHWProtocol");
		if(pref!=null) sc.removePreference(pref);
	}

	/**
	 * Re-adds the saved TrimmarkII group when it is absent from an existing screen.
	 */
	public void showTrimmarkIIPreference()
	{
		PreferenceGroup sc = getPreferenceScreen();
		PreferenceGroup pref = (PreferenceGroup) findPreference("UHFRadio.TrimmarkIIProtocol");
		if(pref==null && sc!=null) sc.addPreference(_preferenceTrimmarkII);
	}
	
	public void hideTrimmarkIIPreference()
	{
		PreferenceGroup sc = getPreferenceScreen();
		PreferenceGroup pref = (PreferenceGroup) findPreference("UHFRadio.TrimmarkIIProtocol");
		if(pref!=null) sc.removePreference(pref);
	}

	/**
	 * Re-adds the saved Trimmark3 group when it is absent from an existing screen.
	 */
	public void showTrimmark3Preference()
	{
		PreferenceGroup sc = getPreferenceScreen();
		PreferenceGroup pref = (PreferenceGroup) findPreference("UHFRadio.Trimmark3Protocol");
		if(pref==null && sc!=null) sc.addPreference(_preferenceTrimmark3);
	}
	
	public void hideTrimmark3Preference()
	{
		PreferenceGroup sc = getPreferenceScreen();
		PreferenceGroup pref = (PreferenceGroup) findPreference("UHFRadio.Trimmark3Protocol");
		if(pref!=null) sc.removePreference(pref);
	}
	
	/**
	 * Writes model, id, hardware, firmware, bootloader, serial, FCC id and IC from
	 * _server._uhf.info into the Info summary as three lines. When no info has been read, the
	 * summary is left untouched.
	 */
	public final void updateModemInfoSettings() {
		
		if (_server != null && _server._uhf != null && _server._uhf.info != null) {
			Preference pref = findPreference("UHFRadio.Info");
			
			pref.setSummary(__("Model:") + _server._uhf.info.model + "  Id:"+_server._uhf.info.id + "  HW:"+_server._uhf.info.hw+"\n"+ 
								__("Firmware:") + _server._uhf.info.fw + "    Bootloader:" + _server._uhf.info.bl +"\n"+
								__("S/N:") + _server._uhf.info.sn + "   FCCID" + _server._uhf.info.fccid + "   IC:" + _server._uhf.info.ic);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the UHF screen from its XML before any findPreference call below.
		super.onCreate(savedInstanceState, R.xml.rtk_base_uhf);
		getActivity().setTitle(R.string.uhf);
		
		// All state setup and listener wiring happen only on first creation, not when the fragment
		// is restored from saved state.
		if (savedInstanceState == null) {
	        
            CorrectionSources instance = CorrectionSources.getInstance(_isRover);
            
            // Edits the currently selected source. A new one with a generated name is made when
            // nothing is selected.
            _server = instance.getSelectedCorrectionSource();
            if (_server == null) {
                _server = new ServerSettings(instance.generateConfigurationName("My UHF Radio"));
            }
            
            // A source without UHF parameters gets defaults and is marked as a UHF source.
            if (_server._uhf ==  null)
            {
                _server._uhf = new UHFModemParameters();
                _server._protocol = ServerSettings.EProtocol.PROTOCOL_UHF;
            }

            // A generated name leaves the initial name empty, so a later rename does not try to
            // delete an old file.
            if (_server._name == null) {
            	_server._name = instance.generateConfigurationName("My UHF Radio");
            	_initial_server_name = "";
            } else {
            	_initial_server_name = _server._name;
            }

            // Fills the connection list with the available targets, then selects the one stored in
            // the settings before saveConnectedTo reads it back.
            ListPreference connRadioPref = (ListPreference)findPreference("UHFRadio.connRadioPreference");
            RTKBaseSettingsFragment.updateListOfConnectedToItems(connRadioPref);
            RTKBaseSettingsFragment.setConnectedToRadio(connRadioPref, _server._base_radio_connected_to);
            
            saveConnectedTo();
            ReceiverModel model = ReceiverModel.getInstance();
			// _modem has been set by saveConnectedTo from the current connection choice.
			_info = model.getUHFModemInfo(_modem);

			// These must be captured before updateSettingsFragment, because its call to
			// updateProtocolControls removes the inactive groups, and findPreference cannot find
			// them afterwards.
			_preferenceSimplex = findPreference("UHFRadio.SimplexProtocol");
			_preferenceTransparent = findPreference("UHFRadio.TransparentProtocol");
			_preferenceSatel = findPreference("UHFRadio.SatelProtocol");
			_preferenceTrimtalk450S = findPreference("UHFRadio.Trimtalk450SProtocol");
			_preferenceTT450SHW = findPreference("UHFRadio.TT450SHWProtocol");
			_preferenceTrimmarkII = findPreference("UHFRadio.TrimmarkIIProtocol");
			_preferenceTrimmark3 = findPreference("UHFRadio.Trimmark3Protocol");
			
			updateSettingsFragment();
	
			setSummaryForPreferences();
			
			JavadEditTextPreference pref = (JavadEditTextPreference)findPreference("UHFRadio.CallSign");
			EditText edit_text_tmp = null; 
			if (pref!=null)
				edit_text_tmp = pref.getEditText();
			// Only capital letters A to Z and digits may be typed. Returning "" drops the whole
			// insertion, and null accepts it as typed. For example, pasting "AB1" is kept, while
			// "Ab1" inserts nothing, with no upper-casing.
			if(edit_text_tmp!=null)
				edit_text_tmp.setFilters(new InputFilter[] {
			        new InputFilter() {
		
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							
							for (int i = start; i < end; i++)
							{
								char c = source.charAt(i);
								boolean isNumber = c>='0' && c <='9';
								boolean isChar = c>='A' && c <='Z';
								if (!isChar && !isNumber)
									return "";
							}
							return null;
						}
			        }
			    
			    });
	
			
			Preference button_pref = findPreference("UHFRadio.Info");
			button_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					updateModemSettingsFromReceiver(true);
					// This runs at once with the info already held, before the worker thread
					// finishes. The posted Runnable then refreshes it again with the new values.
					updateModemInfoSettings();
					
					return false;
				}
			});

			// Opens the spectrum screen for the current port. saveConnectedTo refreshes _modem
			// first, and the letter is passed as a one-character string extra named "Modem".
			findPreference("UHFRadio.ScanUHF").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					saveConnectedTo();
					Intent intent = new Intent(getActivity(), UHFSpectrumActivity.class);

					intent.putExtra("Modem", ""+_modem);
					startActivity(intent);

					return false;
				}
			});

			button_pref = findPreference("UHFRadio.ReceiverSettings");
			button_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					// Reads the full parameter set, replacing every local edit with the modem's
					// current values.
					updateModemSettingsFromReceiver(false);
					
					return false;
				}
			});

			button_pref = findPreference("UHFRadio.Check");
			button_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					checkInputSettings();
					return false;
				}
			});
		}
	}

	/**
	 * Turns the selected connection entry into a connection target and a port letter. Entry 1 is
	 * serial B with 'b'. Entry 2 is internal with 'a' on Omega or Triumph3 and 'c' on other
	 * models. Entry 0, a missing list and an unmatched value (index -1) all fall to Bluetooth B,
	 * with 'd' on Triumph1 or Triumph1M and 'b' otherwise.
	 */
	public void saveConnectedTo() {

		ReceiverModel model = ReceiverModel.getInstance();
		
		ListPreference connto_list = (ListPreference) findPreference("UHFRadio.connRadioPreference");
		int	conn_to_index = 0;

		if(connto_list!=null && connto_list.getValue()!=null)
		{
			conn_to_index = connto_list.findIndexOfValue(connto_list.getValue());
		}

		switch (conn_to_index) 
		{
		case 1:
			_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B;
			_modem = 'b';
			break;
		case 2:
			_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;
			_modem = (model.isOmega() || model.isTriumph3()) ? 'a' : 'c';
			break;
		default:
			if (model.isTriumph1() || model.isTriumph1M())
			{
				_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
				_modem = 'd';
			}
			else
			{
				_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
				_modem = 'b';
			}
			break;
		}
	}
	
	/**
	 * Refreshes the port letter and rate line, saves the source to file and sends _server._uhf to
	 * the modem. The result decides the toast. CorrectionSources is updated only when the modem
	 * accepts the setup, even if the rate check failed.
	 */
	public void checkInputSettings() {

		saveConnectedTo();
		boolean corr_rate_ok = updateRateInfo();
		CorrectionSources instance = CorrectionSources.getInstance(_isRover);
		// The file is written before sending, so it holds the edits whatever the modem answers.
		_server.saveToFile();
		
		ReceiverModel model = ReceiverModel.getInstance();
		ReceiverModel.ESetupUHFResult result = model.setUHFModemParameters(_server._uhf, _modem);
		
		String msg = "";
		
		if (result != ReceiverModel.ESetupUHFResult.OK)
		{
			msg = __("Setup failed! (Error=") + result + ")";
		}
		else
		{
			if(corr_rate_ok)
				msg = __("Settings OK");
			else
				msg = __("Channel is not enough!");

			instance.updateServerSettingsFor(_server);
		}
		
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Walks every key in the default SharedPreferences and skips keys with no preference on this
	 * screen, including those in removed groups. Lists show their entry text, and coordinate
	 * pickers show three name and value lines. The cast requires every EditTextPreference found
	 * here to be a JavadEditTextPreference.
	 */
	@Override
	public void setSummaryForPreferences() {
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
	    Set<String> vals = sp.getAll().keySet();
	    
	    for (Iterator<String> i = vals.iterator(); i.hasNext();) {
	    	String key = i.next();

	    	Preference pref = findPreference(key);
	    	
	    	if (pref == null)
	    		continue;
	    	
	    	if (pref instanceof ListPreference) {
	    		ListPreference lp = (ListPreference) pref;
	    		pref.setSummary(lp.getEntry());
	    	} else if(pref instanceof EditTextPreference) {
	    		pref.setSummary(((JavadEditTextPreference)pref).getText());
	    	} else if (pref instanceof CoordinatePickerPreference) {
	    		CoordinatePickerPreference coordinate_pref = (CoordinatePickerPreference)pref;
	    		String pos[] = coordinate_pref.getPosition();
	    		String coord_names[] = ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
	    		String summary = String.format("%s\t : %s\n%s\t : %s\n%s\t : %s", coord_names[0] , pos[0], coord_names[1], pos[1], coord_names[2], pos[2]);
	    		pref.setSummary(summary);
	    	}
		}
	}
	
	/**
	 * Rates are computed only for "simtx" and "simrx". For other protocols both stay 0. Equal
	 * rates keep the normal color and make the method return true.
	 */
	public boolean updateRateInfo() {

		double rate = 0;
		double max_rate = 0;

		if( (_server!=null && _server._uhf.protocol!=null && _server._uhf.simplex_parameters!=null && _server._uhf.protocol.equals("simtx")) ||
			_server._uhf.protocol.equals("simrx"))
		{
			// Entry positions for the channel-rate lookup: spacing 6250, 12500, 20000 and 25000 Hz
			// give 0 to 3, and modulation dbpsk, dqpsk, d8psk, d16qam gives 0 to 3. Unmatched
			// values keep 0.
			int mod = 0, spc = 0;
			
			int channelSpacing = _server._uhf.simplex_parameters.channelSpacing;
			if(channelSpacing==6250) spc = 0;
			else if(channelSpacing==12500) spc = 1;
			else if(channelSpacing==20000) spc = 2;
			else if(channelSpacing==25000) spc = 3;

			String modulation = _server._uhf.simplex_parameters!=null?_server._uhf.simplex_parameters.modulation:null;
			
			if(_server._uhf.simplex_parameters!=null && modulation != null)
			{
				if(modulation.equals("dbpsk")) mod = 0;
				else if(_server._uhf.simplex_parameters.modulation.equals("dqpsk")) mod = 1;
				else if(_server._uhf.simplex_parameters.modulation.equals("d8psk")) mod = 2;
				else if(_server._uhf.simplex_parameters.modulation.equals("d16qam")) mod = 3;
			}
			
			// Channel capacity comes from modulation, spacing and FEC. The correction load comes
			// from the correction type's position and the period in seconds.
			max_rate = RTKBaseParameters.computeChannelRate(mod, spc, _server._uhf.simplex_parameters.fec);
			rate = RTKBaseParameters.computeCorrectionRate(RTKBaseParameters.getCorrectionPosition(_server._correction_type), _server._correction_period);
		}
		
		// Both rates are truncated to whole bps for display only. The comparison below uses the
		// unrounded values.
		String text = __("Corr.Rate=")+(int)rate+__("bps")+"\n"+__("Channel Rate=")+(int)max_rate+__("bps");
		
		int color = -1;
		
		if(ThemeUtils.isBlackTheme())
			color = Color.rgb(218, 250, 210);
		else
			color = Color.rgb(210, 250, 210);
		
		// Only a load strictly above capacity turns the text red and adds the warning.
		if(rate>max_rate)
		{
			text += "\n"+__("Channel Rate is not enough for the corrections!");
			color = Color.RED;
		}

		ButtonPreference rate_pref = (ButtonPreference)findPreference("UHFRadio.CorrectionRateInfo");

		if(rate_pref!=null)
		{
			// A failure here is logged and skipped, so the summary and color are still set.
			try {
				rate_pref.setSingleLineTitle(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			rate_pref.setSummary(text);
			rate_pref.setColor(color);
		}

		// True when capacity covers the load, which includes the case where both are 0 for a
		// non-simplex protocol.
		return max_rate >= rate;
	}
	
	@Override
	public void onResume() {
	  super.onResume();
      // The listener is active only while the screen is in the foreground. onPause removes it
      // again.
      if(getPreferenceScreen()!=null && getPreferenceScreen().getSharedPreferences()!=null)
          getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onPause() {
	  // The listener is dropped first so nothing reacts while saving. Settings are saved and
	  // registered on every pause when they exist.
	  super.onPause();
      if(getPreferenceScreen()!=null && getPreferenceScreen().getSharedPreferences()!=null)
          getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
      // Every pause stores the current source to file and in CorrectionSources, whether or not
      // anything changed.
      if (_server != null) {
          CorrectionSources instance = CorrectionSources.getInstance(_isRover);
          _server.saveToFile();
          instance.updateServerSettingsFor(_server);
      }
	}
	
	/**
	 * Routes each changed key to the matching field of _server or _server._uhf. Bad input is
	 * rejected with a toast, the old value is put back into the control and the method returns
	 * early. Accepted changes are stored at the end, and then all summaries are refreshed.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		if (_server == null)
			return;
		Preference pref = null;
		// every change except the name is stored at the end
		boolean settings_changed = true;
		
		if (key.equals("UHFRadio.Name")){
			settings_changed = false;
			JavadEditTextPreference name_edit = (JavadEditTextPreference) findPreference(key);
			String name = name_edit.getText();
			
            CorrectionSources instance = CorrectionSources.getInstance(_isRover);
            
            // A rename happens only when there was an initial name and the new one differs from it
            // ignoring case. For example, "Base1" to "Base2" checks for a clash, deletes
            // Base1.ini, then saves under the new name. "Base1" to "base1" skips this and only
            // sets the name.
            if (_initial_server_name != null && _initial_server_name.length() != 0 && !_initial_server_name.equalsIgnoreCase(name)) {
            	// On a name clash the method returns before any summary refresh, and _server keeps
            	// its old name.
            	if (instance.isConfigurationNameExist(name)) {
            		String msg = String.format(__("Settings '%s' already exists!"), name);
            		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            		return;
            	}
            	
            	File file = new File(FileFunctions.getCorrectionSourcesFolder(), _initial_server_name + ".ini");
            	
            	if (file.exists())
            		file.delete();
            	
            	_server._name = name;
            	_initial_server_name = name;
            	_server.saveToFile();
    		}
            _server._name = name;
            _server._protocol = ServerSettings.EProtocol.PROTOCOL_UHF;
		} else
		if (key.equals("UHFRadio.connRadioPreference"))
		{
			// Index 0 is Bluetooth B, 1 is serial B and 2 is internal. An unmatched index leaves
			// the target unchanged. The port letter here is 'd' on Triumph1 or Triumph1M,
			// otherwise 'b', and 'c' for internal on every model. saveConnectedTo, run before each
			// read or check, applies its own model-specific letters.
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());

			switch (ix) {
			case 0:
				_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
				break;
			case 1:
				_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B;
				break;
			case 2:
				_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;
				break;
			}
			
			ReceiverModel model = ReceiverModel.getInstance();
			_modem = model.isTriumph1() || model.isTriumph1M() ? 'd' : 'b';
			if (ix == 2)
				_modem = 'c'; 
			
			// The internal radio uses a different power list, so the list is rebuilt for the new
			// target.
			updatePowerListDependsOnConnectedTo();
		} else
		if (key.equals("UHFRadio.Frequency")) {

			JavadEditTextPreference freq_pref = (JavadEditTextPreference) findPreference(key);
			int freq = 0;
			
			// Text that cannot be parsed becomes 0. That value passes the step test below and is
			// then rejected by the range test.
			try {
				freq = Integer.parseInt(freq_pref.getText());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				freq = 0;
			}

			// Frequencies must be whole multiples of 6250 Hz. 433000000 passes (69280 steps),
			// while 433001000 fails, and the old value is restored.
			boolean wrong_step = freq %  6250 !=0;

			if(wrong_step) 
			{
				String msg = __("Wrong frequency!") + "\n" + __("Frequency should be a multiply of 6250Hz!");
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				freq_pref.setText(String.valueOf(_server._uhf.frequency));
				return;
			} 
			
			// With modem info, its own limits apply. An out-of-range value restores the old text
			// but does not return, so the end-of-method save still runs.
			if (_info != null) {
				boolean wrong_freq = freq < _info.minFrequency || freq > _info.maxFrequency;
				if(wrong_freq)
				{
					String msg = String.format(__("Wrong frequency!\nFrequency should be from %1$f to %2$f"), _info.minFrequency, _info.maxFrequency);
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					freq_pref.setText(String.valueOf(_server._uhf.frequency));
				} else {
					_server._uhf.frequency = freq;
				}
			}
			else {
				// Without modem info, only 137 to 167 MHz and 406.1 to 470 MHz are accepted. The
				// message names the band by whether the value is above 400 MHz. For example,
				// 200000000 is a 6250 multiple, lies in neither band and gets the lower-band
				// message.
				boolean wrong_freq = (freq < 137000000 || freq > 167000000) && (freq < 406100000 || freq > 470000000);
				if(wrong_freq)
				{
					String msg;
					if(freq > 400000000)
						msg = String.format(__("Wrong frequency!\nFrequency should be from %1$f to %2$f"), 406100000.0, 470000000.0);
					else
						msg = String.format(__("Wrong frequency!\nFrequency should be from %1$f to %2$f"), 137000000.0, 167000000.0);
					
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					freq_pref.setText(String.valueOf(_server._uhf.frequency));
					return;
				}
				_server._uhf.frequency = freq;
			}

		} else if (key.equals("UHFRadio.CallSign")) {
			JavadEditTextPreference callsign_pref = (JavadEditTextPreference) findPreference(key);
			String str = callsign_pref.getText();
			// At the first character outside A to Z and 0 to 9, the old call sign is restored and
			// the method returns before saving.
			for (char ch : str.toCharArray()) {
				if ((ch < 'A' || ch > 'Z') && (ch < '0' || ch > '9')) {
					String msg = __("Wrong call sign (only numbers and capital chars are avaibale!)");
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					callsign_pref.setText(_server._uhf.call_sign);

					return;
				}
				_server._uhf.call_sign = str;
			}
		} else if (key.equals("UHFRadio.AntennaControl")) {
			int ix = 0;
			pref = findPreference(key);
			ListPreference list = (ListPreference) pref;
			ix = list.findIndexOfValue(list.getValue());
			// Entry 0 stores IGNORE, 1 AUTO and 2 MANUAL. An unmatched index stores NO.
			_server._uhf.antenna_control = UHFModemParameters.AntennaControl.NO;
			if (ix == 0)
				_server._uhf.antenna_control = UHFModemParameters.AntennaControl.IGNORE;
			else if (ix == 1)
				_server._uhf.antenna_control = UHFModemParameters.AntennaControl.AUTO;
			else if (ix == 2)
				_server._uhf.antenna_control = UHFModemParameters.AntennaControl.MANUAL;
		} else if (key.equals("UHFRadio.Power")) {
			int ix = 0;
			ListPreference pref_power = (ListPreference) findPreference(key);
			ix = pref_power.findIndexOfValue(pref_power.getValue());
			// The list index plus 15 gives dBm, so entry 5 means 20 dBm.
			int power = ix + 15;
			
			if (_info != null) {
				// For the internal radio the limits are forced to 15 to 30 dBm, overwriting
				// whatever the modem reported.
				if (_server._base_radio_connected_to == ServerSettings.ERadioConnectedTo.INTERNAL) {
					_info.minDbm = 15;
					_info.maxDbm = 30;
				}
				
				// Out-of-range power restores the previous entry, using the same minus-15 mapping,
				// and returns before saving. The message shows each limit in watts and in dBm.
				if (power < _info.minDbm || power > _info.maxDbm) {
					
					String msg = String.format(__("Wrong power!\nPower should be from %1$.3fW(%2$d) to %3$.3fW(%4$d)!"),
							Dbm2W.dbm2w(_info.minDbm), _info.minDbm,
							Dbm2W.dbm2w(_info.maxDbm), _info.maxDbm);
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					ix = _server._uhf.power - 15;
					if(ix>=0 && ix < pref_power.getEntries().length)
						pref_power.setValueIndex(ix);
					
					return;
				}

				_server._uhf.power = power;
			}
		} 
		else if (key.equals("UHFRadio.Protocol")) {

			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			
			switch(ix)
			{
			// Each family gets the rx code on a rover and the tx code on a base. An unmatched
			// index falls back to simplex tx.
			case 0: _server._uhf.protocol = _isRover?"simrx":"simtx"; break;
			case 1: _server._uhf.protocol = _isRover?"tmorx":"tmotx"; break;
			case 2: _server._uhf.protocol = _isRover?"stlrx":"stltx"; break;
			case 3: _server._uhf.protocol = _isRover?"trmrx":"trmtx"; break;
			case 4: _server._uhf.protocol = _isRover?"tt450shwrx":"tt450shwtx"; break;
			case 5: _server._uhf.protocol = _isRover?"trmm2rx":"trmm2tx"; break;
			case 6: _server._uhf.protocol = _isRover?"trmm3rx":"trmm3tx"; break;
			default: _server._uhf.protocol = "simtx";
			}
			
			// Repeater settings are cleared on every protocol change, before the groups are
			// switched and the rate line recomputed.
			_server._uhf.repeater_parameters.clear();
			updateProtocolControls();
			updateRateInfo();
		} else if (key.equals("UHFRadio.SimplexModulation")) {
				
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			
			switch(ix)
			{
			// This is the reverse of the modulation mapping in updateProtocolControls. An
			// unmatched index leaves the modulation unchanged.
			case 0: _server._uhf.simplex_parameters.modulation = "dbpsk"; break;
			case 1: _server._uhf.simplex_parameters.modulation = "dqpsk"; break;
			case 2: _server._uhf.simplex_parameters.modulation = "d8psk"; break;
			case 3: _server._uhf.simplex_parameters.modulation = "d16qam"; break;
			}
			
			updateRateInfo();
		} else if (key.equals("UHFRadio.SimplexChannelSpacing")) {
				
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			
			switch(ix)
			{
			// Entries 0 to 3 store 6250, 12500, 20000 and 25000 Hz. Spacing feeds the channel
			// rate, so the rate line is refreshed.
			case 0: _server._uhf.simplex_parameters.channelSpacing = 6250; break;
			case 1: _server._uhf.simplex_parameters.channelSpacing = 12500; break;
			case 2: _server._uhf.simplex_parameters.channelSpacing = 20000; break;
			case 3: _server._uhf.simplex_parameters.channelSpacing = 25000; break;
			}
			
			updateRateInfo();
		} else if (key.equals("UHFRadio.SimplexScrambling")) {
				
			CheckBoxPreference cbpref = (CheckBoxPreference) findPreference(key);
			// Scrambling does not enter the rate calculation, so no rate refresh follows, unlike
			// for FEC.
			_server._uhf.simplex_parameters.scrambling = cbpref.isChecked();
		} else if (key.equals("UHFRadio.SimplexErrorCorrection")) {
				
			CheckBoxPreference cbpref = (CheckBoxPreference) findPreference(key);
			_server._uhf.simplex_parameters.fec = cbpref.isChecked();
			updateRateInfo();
		}
		
		//////// Transparent protocol parameters ///////////////
		else if (key.equals("UHFRadio.TransparentModulation")) {
				
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			
			switch(ix)
			{
			case 0: _server._uhf.transparent_parameters.modulation = "gmsk"; break;
			case 1: _server._uhf.transparent_parameters.modulation = "4fsk"; break;
			}
		} else if (key.equals("UHFRadio.TransparentChannelSpacing")) {
				
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			
			switch(ix)
			{
			// Transparent mode has one spacing entry. Any other index changes nothing.
			case 0: _server._uhf.transparent_parameters.channelSpacing = 25000; break;
			}
		} else if (key.equals("UHFRadio.TransparentScrambling")) {
				
			CheckBoxPreference cbpref = (CheckBoxPreference) findPreference(key);
			_server._uhf.transparent_parameters.scrambling = cbpref.isChecked();
		} else if (key.equals("UHFRadio.TransparentErrorCorrection")) {
				
			CheckBoxPreference cbpref = (CheckBoxPreference) findPreference(key);
			_server._uhf.transparent_parameters.fec = cbpref.isChecked();
		}

		//////// Satel protocol parameters ///////////////
		else if (key.equals("UHFRadio.SatelModulation")) {
				
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			
			switch(ix)
			{
			case 0: _server._uhf.satel_parameters.modulation = "4fsk"; break;
			}
		} else if (key.equals("UHFRadio.SatelChannelSpacing")) {
				
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			
			switch(ix)
			{
			case 0: _server._uhf.satel_parameters.channelSpacing = 12500; break;
			case 1: _server._uhf.satel_parameters.channelSpacing = 25000; break;
			}
		} else if (key.equals("UHFRadio.SatelCompatibility")) {
				
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			
			switch(ix)
			{
			// Entry 0 stores "3as" and entry 1 stores "easy", matching how updateProtocolControls
			// selects the list.
			case 0: _server._uhf.satel_parameters.compatibility = "3as"; break;
			case 1: _server._uhf.satel_parameters.compatibility = "easy"; break;
			}
		} else if (key.equals("UHFRadio.SatelErrorCorrection")) {
			CheckBoxPreference cbpref = (CheckBoxPreference) findPreference(key);
			_server._uhf.satel_parameters.fec = cbpref.isChecked();
		} else if (key.equals("UHFRadio.SatelClockCorrection")) {
			CheckBoxPreference cbpref = (CheckBoxPreference) findPreference(key);
			_server._uhf.satel_parameters.clockcorrection = cbpref.isChecked();
		}

		///// Trimtalk450S /////
		else if (key.equals("UHFRadio.Trimtalk450SModulation")) {
				
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			
			switch(ix)
			{
			case 0: _server._uhf.trimtalk450S_parameters.modulation = "gmsk"; break;
			}
		} else if (key.equals("UHFRadio.Trimtalk450SChannelSpacing")) {
				
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			
			switch(ix)
			{
			case 0: _server._uhf.trimtalk450S_parameters.channelSpacing = 12500; break;
			case 1: _server._uhf.trimtalk450S_parameters.channelSpacing = 25000; break;
			}
		} else if (key.equals("UHFRadio.Trimtalk450SErrorCorrection")) {
			CheckBoxPreference cbpref = (CheckBoxPreference) findPreference(key);
			_server._uhf.trimtalk450S_parameters.fec = cbpref.isChecked();
		} else if (key.equals("UHFRadio.Trimtalk450SScrambling")) {
			CheckBoxPreference cbpref = (CheckBoxPreference) findPreference(key);
			_server._uhf.trimtalk450S_parameters.scrambling = cbpref.isChecked();
		}

		///// TT450SHW /////
		else if (key.equals("UHFRadio.TT450SHWModulation")) {
				
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			
			switch(ix)
			{
			case 0: _server._uhf.trimtalk450SHW_parameters.modulation = "gmsk"; break;
			}
		} else if (key.equals("UHFRadio.TT450SHWChannelSpacing")) {
				
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			
			switch(ix)
			{
			case 0: _server._uhf.trimtalk450SHW_parameters.channelSpacing = 12500; break;
			case 1: _server._uhf.trimtalk450SHW_parameters.channelSpacing = 25000; break;
			}
		}

		///// TRIMMARK II /////
		else if (key.equals("UHFRadio.TrimmarkIIModulation")) {
				
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			
			switch(ix)
			{
			case 0: _server._uhf.trimmarkII_parameters.modulation = "gmsk"; break;
			}
		} else if (key.equals("UHFRadio.TrimmarkIISpacing")) {
				
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			
			switch(ix)
			{
			case 0: _server._uhf.trimmarkII_parameters.channelSpacing = 12500; break;
			case 1: _server._uhf.trimmarkII_parameters.channelSpacing = 25000; break;
			}
		}

		///// TRIMMARK3 /////
		else if (key.equals("UHFRadio.Trimmark3Modulation")) {
				
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			
			switch(ix)
			{
			case 0: _server._uhf.trimmark3_parameters.modulation = "gmsk"; break;
			}
		} else if (key.equals("UHFRadio.Trimmark3Spacing")) {
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			
			switch(ix)
			{
			case 0: _server._uhf.trimmark3_parameters.channelSpacing = 12500; break;
			case 1: _server._uhf.trimmark3_parameters.channelSpacing = 25000; break;
			}
		} else if (key.equals("UHFRadio.Repeater")) {
			CheckBoxPreference cbpref = (CheckBoxPreference) findPreference(key);
			
			// The checkbox stores base return number 1 when checked and 0 when unchecked, which is
			// the non-zero test updateSettingsFragment uses to show it.
			_server._uhf.repeater_parameters.baseRtnNum = cbpref.isChecked()?1:0;
			
		} else if (key.equals("UHFRadio.CorrectionTypeSimple")) {
			
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			// Index 3 of the simple list switches to the extended list and changes no setting. The
			// simple list is hidden, the extended list shown with the current type, and its dialog
			// opened 2000 ms later on the main thread. The early return skips saving and the
			// summary refresh.
			if (ix == 3) {
				_simpleCorrTypePref = list;
				list.setVisible(false);
				if (_extendedCorrTypePref != null) {
					_extendedCorrTypePref.setVisible(true);
					ix = RTKBaseParameters.getExtendedCorrectionPosition(_server._correction_type);
					if(ix>=0 && ix < _extendedCorrTypePref.getEntries().length) _extendedCorrTypePref.setValueIndex(ix);
					else _extendedCorrTypePref.setSummary("");
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							if (getPreferenceManager() != null)
								getPreferenceManager().showDialog(_extendedCorrTypePref);
						}
					}, 2000);
				}

				return;
			}
			
			_server._correction_type = RTKBaseParameters.getSimpleCorrectionString(ix);
			updateRateInfo();
		} else if (key.equals("UHFRadio.CorrectionTypeExtended")) {
			
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());
			
			// The extended list's index is turned directly into a correction type string, and the
			// rate line is recomputed from it.
			_server._correction_type = RTKBaseParameters.getExtendedCorrectionString(ix);
			updateRateInfo();
		} else if (key.equals("UHFRadio.CorrectionPeriod")) {
			
			ListPreference list = (ListPreference) findPreference(key);
			int ix = list.findIndexOfValue(list.getValue());

			// A period of 1.0 second is the default for entry 0 or an unmatched index. With five
			// entries, 1 to 4 mean 0.5, 0.2, 2 and 5 s. With three entries, 1 and 2 mean 2 and 5
			// s, so entry 2 gives 0.2 s in one layout and 5 s in the other.
			double per = 1.0;
			
			if(list.getEntries().length>3)
			{
				if(ix==1) per = 0.5;
				else if(ix==2) per = 0.2;
				else if(ix==3) per = 2.0;
				else if(ix==4) per = 5.0;
			}
			else
			{
				if(ix==1) per = 2.0;
				else if(ix==2) per = 5.0;
			}
			
			_server._correction_period = per;
			updateRateInfo();
		}
        
        // Every accepted change except a name change is stored both in CorrectionSources and in
        // the source's file.
        if (settings_changed) {
            CorrectionSources instance = CorrectionSources.getInstance(_isRover);
            instance.updateServerSettingsFor(_server);
            _server.saveToFile();
        }

		// Summaries are rebuilt for all keys so that values restored after rejected input also
		// show correctly.
		setSummaryForPreferences();
	}
    
    
    /**
     * Swaps the power entries between the 1 W list for the internal radio and the full list, then
     * reselects the entry at the previous index. An index that does not fit the new list leaves
     * the value as set by the swap.
     */
    public void updatePowerListDependsOnConnectedTo() {
        ListPreference power_list = (ListPreference)findPreference("UHFRadio.Power");

            int ix = power_list.findIndexOfValue(power_list.getValue());

            if (_server._base_radio_connected_to == ServerSettings.ERadioConnectedTo.INTERNAL)
            {
                power_list.setEntryValues(R.array.uhf_output_power_1w);
                power_list.setEntries(R.array.uhf_output_power_1w);
            }
            else
            {
                power_list.setEntryValues(R.array.uhf_output_power);
                power_list.setEntries(R.array.uhf_output_power);
            }

            if(ix>=0 && ix<power_list.getEntryValues().length)
                power_list.setValueIndex(ix);
    }

	/**
	 * Shows one spinner at a time, and only while the activity is alive. It cannot be cancelled,
	 * so it stays until the posted Runnable closes it.
	 */
	public final void showUpdateProgress() {
		if (_progressDialog == null && getActivity() !=null && !getActivity().isFinishing()) {
			_progressDialog = new ProgressDialog(getActivity());
			_progressDialog.setCancelable(false);
			_progressDialog.setCanceledOnTouchOutside(false);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setMessage(__("Reading setting..."));
			_progressDialog.show();
		}
	}
	
	public void closeProgressDialog() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			// Clearing the field lets the next showUpdateProgress create a new dialog.
			_progressDialog = null;
		}
	}
}
