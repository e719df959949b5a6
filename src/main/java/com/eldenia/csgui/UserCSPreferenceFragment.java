/*
 * Android preference screen for building a user coordinate system from an ellipsoid, a datum with
 * seven parameters and a direction, a projection with up to ten parameters, and an optional geoid,
 * saved as XML in the repository. On creation, upadateCSFragment fills the lists from the
 * repository, preselecting values from setInformationFromReceiver or fixed default IDs. While
 * resumed, onSharedPreferenceChanged keeps the cached selections and dependent fields in step with
 * the lists. addCSClicked validates, writes the XML from createUserCSXML under the entered name,
 * updates favorites and the job, and finishes the activity with a result.
 */
package com.eldenia.csgui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSVSIDs;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.Datum;
import com.eldenia.cs.Ellipsoid;
import com.eldenia.cs.GeoidInfo;
import com.eldenia.cs.Projection;
import com.eldenia.cs.ProjectionParameter;
import com.eldenia.cs.ProjectionParameterValue;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.CoordinateFormat;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.LatLonFormat;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Each selection lives twice: as a string value in the default shared preferences and as the
 * matching object in the underscore fields, linked by list position.
 */
public class UserCSPreferenceFragment extends JavadPreferenceFragment implements OnSharedPreferenceChangeListener
{	
	public CSGUID					_csid;			// ID of the editable CS.
	public Ellipsoid				_ellipsoid;		// Current ellipsoid.
	public ArrayList<Ellipsoid>	_ellipsoids;	// List of ellipsoids.
	public Datum					_datum;			// Selected datum.
	public ArrayList<Datum>		_datums;		// List of datums.
	public Projection				_projection;	// Selected projection.
	public ArrayList<Projection>	_projections;	// List of projections.
	/**
	 * The three ellipsoid-defining parameters are filtered out of this list, so its positions map
	 * straight to the edit slots.
	 */
	public ArrayList<ProjectionParameter>	_projParams;// List of parameters for the selected projection.
	/**
	 * Rebuilt by createUserCSXML from slot Param1 upward, so entry i belongs to _projParams entry
	 * i; addCSClicked reads it only after that call.
	 */
	public ArrayList<String>		_projParamValues;// Projection parameter values entered by the user.
	/**
	 * Indexed by slot 0..9; a slot's preference is stored here when removed so it can be added
	 * back once a projection needs that many parameters.
	 */
	public Preference[]			_projectionParamPreferences;// Parameter preferences removed from the screen.
	public GeoidInfo				_geoid;			// Selected geoid info.
	public ArrayList<GeoidInfo>	_geoids;		// List of geoids.

	/**
	 * The receiver fields are read only by upadateCSFragment, so setInformationFromReceiver has to
	 * run before onCreate for them to preselect anything.
	 */
	public Ellipsoid				_ellipsoidR;	// Ellipsoid passed from the receiver.
	public Datum					_datumR;		// Datum passed from the receiver.
	public Projection				_projectionR;	// Projection passed from the receiver.
	public ArrayList<ProjectionParameterValue> _parametersR;	// Projection parameters passed from the receiver.
	public String					_geoidFileNameR;// Geoid file name passed from the receiver.
	/**
	 * Returned to the caller as the CloseScreen extra.
	 */
	public boolean					_isReadFromReceiver = false;
	/**
	 * When true, onCreate runs addCSClicked at once, saving and finishing the activity without a
	 * click; also returned as an extra.
	 */
	public boolean					_shouldUpdateJobAndRefFrame = false;
	
	/**
	 * An ID that is not isNull makes addCSClicked delete that CS file and, if the job uses it,
	 * move the job to the new ID.
	 */
	public void setCSID(CSGUID csid) { _csid = csid; }
	public void setIsReadFromReceiver(boolean isReadFromReceiver) { _isReadFromReceiver = isReadFromReceiver; }
	public void setShouldUpdateJobAndRefFrame(boolean setShouldUpdateJobAndRefFrame) 
	{ 
		_shouldUpdateJobAndRefFrame = setShouldUpdateJobAndRefFrame; 
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Only these four keys recompute state; a projection change reloads the slots with
		// defaults because no receiver values are passed.
		if (key.equals("UserCS.Projection"))
			updateProjectionParameters(null);
		else if (key.equals("UserCS.Ellipsoid"))
			updateEllipsoidInfo();
		else if (key.equals("UserCS.Datum"))
			updateDatumInfo();
		else if (key.equals("UserCS.Geoid"))
			updateGeoidInfo();

		// Summaries are refreshed after every change, including parameter and datum keys that have
		// no branch above.
		setSummaryForPreferences();
	}

	@Override
	public void setSummaryForPreferences()
	{
        // Walks every key in the default shared preferences, not only this screen's; keys with no
        // preference here are skipped.
        Map<String,?> prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()).getAll();
		Set<String> prefKeys = prefs.keySet();
		
		for (String key : prefKeys)
		{
			Preference pref = findPreference(key);
			if (pref == null)
				continue;
			if (pref instanceof ListPreference)
			{
				ListPreference listPref = (ListPreference)pref;
				// A list with no selected entry shows a prompt instead of an empty summary.
				if (listPref.getEntry() == null || listPref.getEntry().length() == 0)
				{
					listPref.setSummary(__("Push to choose from list"));
					continue;
				}

				// The ellipsoid summary holds A and RF from updateEllipsoidInfo, so it is not
				// overwritten with the entry text.
				if (!pref.getKey().equals("UserCS.Ellipsoid"))
					pref.setSummary(listPref.getEntry());
			}
			else if (pref instanceof EditTextPreference)
			{
		        // The name goes into the title below instead of the summary.
		        if (!pref.getKey().equals("CS.Name"))
		        	pref.setSummary(((EditTextPreference)pref).getText()); 
			}
		}
		EditTextPreference nameEditBox = (EditTextPreference)this.findPreference("CS.Name");
		if (nameEditBox != null)
		{
			String name = nameEditBox.getText();
			if (name == null)
				name = "UserCS";
			nameEditBox.setTitle(__("Name:") + " " + name);
		}
	}
	/**
	 * Maps the selected projection to _projections by list position, loads its parameters and
	 * fills one slot per parameter, up to ten; returns unchanged when no valid projection is
	 * selected.
	 */
	public void updateProjectionParameters(ArrayList<ProjectionParameterValue> parameterValues)
	{
		CSRepository cs = CSRepository.getInstance();
		ListPreference projPref = (ListPreference)findPreference("UserCS.Projection");
		int projIndex = projPref.findIndexOfValue(projPref.getValue());
		if (projIndex < 0 || _projections == null || projIndex >= _projections.size())
			return;

		_projection = _projections.get(projIndex);
		_projParams = cs.enumerateProjectionParameters(_projection.prjid);
		
		// Removing at i shifts the rest left, so i-- rechecks the same slot. Example: [A,
		// SEMI_MAJOR_AXIS, FLATTENING, B] leaves [A, B], and B goes to Param2.
		for (int i=0; i<_projParams.size(); i++)
		{
			ProjectionParameter param = _projParams.get(i);
			if (param.parameterid.guid.equals("PAR_SEMI_MAJOR_AXIS") || 
                param.parameterid.guid.equals("PAR_FLATTENING")        || 
                param.parameterid.guid.equals("PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE")
				 )
			{
				_projParams.remove(i);
				i--;
			}
		}
		

        String[] prefIDs = new String[] {	"UserCS.Projection.Param1",
										    "UserCS.Projection.Param2",
										    "UserCS.Projection.Param3",
										    "UserCS.Projection.Param4",
										    "UserCS.Projection.Param5",
										    "UserCS.Projection.Param6",
										    "UserCS.Projection.Param7",
										    "UserCS.Projection.Param8",
										    "UserCS.Projection.Param9",
										    "UserCS.Projection.Param10" };

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		Editor edit = sharedPref.edit();
		// Created once and kept across calls, so removed slots survive later projection changes.
		if (_projectionParamPreferences == null)
			_projectionParamPreferences = new Preference[10];

		PreferenceCategory prefCategory = (PreferenceCategory)findPreference("UserCS.Projection.Category");

		// All ten keys are cleared so no value of the previous projection remains; while resumed,
		// the commit notifies this fragment, which only refreshes summaries for these keys.
		for (int i=0; i<10; i++)
		{
			edit.remove(prefIDs[i]);
			Preference paramPref = findPreference(prefIDs[i]);
			// findPreference no longer finds a removed slot, so it comes back from the cache;
			// slots past the parameter count stay off the screen.
			if (paramPref == null && i < _projParams.size()) // In case the preference got removed from the screen
			{
				paramPref = _projectionParamPreferences[i];
				if (paramPref != null)
					prefCategory.addPreference(paramPref);
			}

			if (paramPref == null)
				continue;

			if (i < _projParams.size()) // The preference is needed. Correct it.
			{ 
				ProjectionParameter param = _projParams.get(i);
	
				if (paramPref instanceof JavadEditTextPreference)
				{
					JavadEditTextPreference edPref = (JavadEditTextPreference)paramPref;
					String name = param.name;
					if (name.equals("Longitude of natural origin"))
						name = "Central meridian";
					edPref.setTitle(__(name));
					edPref.setDialogTitle(__(name));
					EditText ed = edPref.getEditText();
					if (ed != null)
					{
						// Angle, latitude, longitude and string parameters get a text keyboard,
						// matching the formatted text written as their defaults below; every other
						// type gets a signed decimal number keyboard.
						if (param.type.equals("angle"))
						{
							ed.setInputType( InputType.TYPE_CLASS_TEXT );
						}
						else if (param.type.equals("latitude"))
						{
							ed.setInputType( InputType.TYPE_CLASS_TEXT );
						}
						else if (param.type.equals("longitude"))
						{
							ed.setInputType( InputType.TYPE_CLASS_TEXT );
						}
						else if (param.type.equals("string"))
						{
							ed.setInputType( InputType.TYPE_CLASS_TEXT );
						}
						else
						{
							ed.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						}
					}
				}
			}
			else // The preference is not needed. Remove it from the screen.
			{
				_projectionParamPreferences[i] = paramPref;
				prefCategory.removePreference(paramPref);
			}
		}
		edit.commit();
		
		Editor editor = sharedPref.edit();

		
		// Default per slot is 0, or 1 when the parameter ID contains SCALE_FACTOR, replaced by the
		// receiver value whose parameter index equals this parameter's index.
		for (int i=0; i<_projParams.size() && i<10; i++)
		{
			ProjectionParameter param = _projParams.get(i);
			int paramIndex = param.index;

			double paramValue = 0.;
			if(param.parameterid.guid.indexOf("SCALE_FACTOR") != -1) // Correct the initial scale factor
				paramValue = 1.;

			if (parameterValues != null)
			{	
				for (int j=0; j<parameterValues.size(); j++)
				{
					// Receiver values are matched by their parameter index against the index of the
					// parameter in this slot, so filtering does not shift the numbering.
					if (parameterValues.get(j) != null && parameterValues.get(j).parameter != null && parameterValues.get(j).parameter.index == paramIndex)
					{
						ProjectionParameterValue paramVal = parameterValues.get(j);
						if (paramVal != null)
							paramValue = paramVal.numberValue;
						break;
					}
				}
			}
			
			String type = (param.type == null) ? "" : param.type;
			String paramName = (param.name == null) ? "" : param.name;

			String id = prefIDs[i];
			if(id == null || id.length() <= 0)
				continue;	
			
			sharedPref.getString(id, "");
			
			// Type or name fragment decides, so a parameter whose name contains latitude lands
			// here even if typed as angle; the number goes through Rad2Deg before formatting.
			if (type.equals("latitude") || paramName.indexOf("atitude") != -1)
			{
				String value = CoordinateFormat.latitudeToString(DEG2RAD.Rad2Deg(paramValue), new LatLonFormat());
				editor.putString(id, value);
			}
			else if (type.equals("longitude") || paramName.indexOf("ongitude") != -1)
			{
				String value = CoordinateFormat.longitudeToString(DEG2RAD.Rad2Deg(paramValue), new LatLonFormat());
				editor.putString(id, value);
			}
			else if (type.equals("angle"))
			{
				// The value is truncated toward zero before formatting, so 12.9 becomes 12.
				String value = CoordinateFormat.angleIntegerToString((int)paramValue);
				editor.putString(id, value);
			}
			else if (type.equals("string"))
			{
				String value = "";
				editor.putString(id, value);
			}
			else if (type.equals("scale"))
			{
				String value = paramValue+"";
				editor.putString(id, value);
			}
			else if (param.type.equals("length"))
			{
				String value = paramValue+"";
				editor.putString(id, value);
			}
		}
		editor.commit();
		// Pushes the committed strings into the edit-text widgets so their dialogs show the new
		// defaults.
		for (int i=0; i<_projParams.size() && i<10; i++)
		{
			Preference p = findPreference(prefIDs[i]);
			if (p instanceof EditTextPreference)
				((EditTextPreference)p).setText(sharedPref.getString(prefIDs[i], ""));
		}
	}
	/**
	 * Resolves the selected ellipsoid by list position and shows its A and inverse flattening;
	 * with no valid selection the previous _ellipsoid is kept and shown.
	 */
	public void updateEllipsoidInfo()
	{
		ListPreference ellPref = (ListPreference)findPreference("UserCS.Ellipsoid");
		if (ellPref == null)
			return;
		
		int ellIndex = ellPref.findIndexOfValue(ellPref.getValue());
		if (ellIndex >= 0 && _ellipsoids != null && ellIndex < _ellipsoids.size())
			_ellipsoid = _ellipsoids.get(ellIndex);
		if (_ellipsoid != null)
		{
			ellPref.setTitle(__("Ellipsoid:") + _ellipsoid.name);
			double rDF = 0.;
			// A flattening within 1e-9 of zero shows RF as 0 instead of dividing by it; F =
			// 1/298.257 shows RF=298.257.
			if (Math.abs(_ellipsoid.F) > 1.e-9) rDF = 1. / _ellipsoid.F;
			ellPref.setSummary("A=" + _ellipsoid.A + "  RF=" + rDF);
		}
	}
	/**
	 * Loads the selected datum's seven parameters and its direction into the datum fields, both in
	 * shared preferences and in the widgets.
	 */
	public void updateDatumInfo()
	{
		ListPreference ellPref = (ListPreference)findPreference("UserCS.Datum");
		int ellIndex = ellPref.findIndexOfValue(ellPref.getValue());
		if (ellIndex >= 0 && _datums != null && ellIndex < _datums.size())
		{
			_datum = _datums.get(ellIndex);
			ellPref.setTitle(__("Datum:") + _datum.name);
			ellPref.setSummary(_datum.name);

			CSRepository cs = CSRepository.getInstance();
			// Parameters are requested from the repository before DX through ScaleDifference are
			// read below.
			cs.getDatumParameters(_datum);

	        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
	        SharedPreferences.Editor editor = sharedPref.edit();

			editor.putString("UserCS.Datum.DX", _datum.DX+"");
			editor.putString("UserCS.Datum.DY", _datum.DY+"");
			editor.putString("UserCS.Datum.DZ", _datum.DZ+"");
			// Rotations are shown after Rad2Sec and the scale difference times 1e6, parts per
			// million, so 2.5e-6 shows as 2.5; createUserCSXML applies the inverse steps.
			editor.putString("UserCS.Datum.RX", DEG2RAD.Rad2Sec(_datum.RX)+"");
			editor.putString("UserCS.Datum.RY", DEG2RAD.Rad2Sec(_datum.RY)+"");
			editor.putString("UserCS.Datum.RZ", DEG2RAD.Rad2Sec(_datum.RZ)+"");
			editor.putString("UserCS.Datum.ScaleDifference", _datum.ScaleDifference*1.e6+"");
			editor.commit();
			
			JavadEditTextPreference textPref;
			textPref = (JavadEditTextPreference)findPreference("UserCS.Datum.DX");
			JavadEditTextPreference textPrefDY = (JavadEditTextPreference)findPreference("UserCS.Datum.DY");
			JavadEditTextPreference textPrefDZ = (JavadEditTextPreference)findPreference("UserCS.Datum.DZ");
			JavadEditTextPreference textPrefRX = (JavadEditTextPreference)findPreference("UserCS.Datum.RX");
			JavadEditTextPreference textPrefRY = (JavadEditTextPreference)findPreference("UserCS.Datum.RY");
			JavadEditTextPreference textPrefRZ = (JavadEditTextPreference)findPreference("UserCS.Datum.RZ");
			JavadEditTextPreference textPrefSD = (JavadEditTextPreference)findPreference("UserCS.Datum.ScaleDifference");
			
			// The widgets keep their own text, which createUserCSXML reads, so they are set as
			// well as the stored strings.
			textPref.setText(_datum.DX+"");
			textPrefDY.setText(_datum.DY+"");
			textPrefDZ.setText(_datum.DZ+"");
			textPrefRX.setText(DEG2RAD.Rad2Sec(_datum.RX)+"");
			textPrefRY.setText(DEG2RAD.Rad2Sec(_datum.RY)+"");
			textPrefRZ.setText(DEG2RAD.Rad2Sec(_datum.RZ)+"");
			textPrefSD.setText((_datum.ScaleDifference*1.e6)+"");

			ListPreference dirPref = (ListPreference)findPreference("UserCS.DatumDirection");
			// Index 0 is the WGS84-to-User entry built in upadateCSFragment; any other direction
			// selects 1.
			int index = 1;
			if (_datum.direction == Datum.DatumDirection.WGS2USER)
				index = 0;
			if (index < dirPref.getEntryValues().length)
				dirPref.setValueIndex(index);
		}
	}
	/**
	 * Keeps _geoid in step with the geoid list; it is null when Ellipsoidal Height, nothing, or no
	 * preference is present.
	 */
	public void updateGeoidInfo()
	{
		ListPreference geoidPref = (ListPreference)findPreference("UserCS.Geoid");
		if (geoidPref != null)
		{
			// Note that the "Ellipsoidal Height" option is at the beginning of the list. 
			// Therefore, the actual index of the selected item is one less than the index in the _geoids array
			int ellIndex = geoidPref.findIndexOfValue(geoidPref.getValue()) - 1;
			// With entries [Ellipsoidal Height, G0, G1], choosing G1 gives 2 - 1 = 1 and
			// _geoids[1]; Ellipsoidal Height gives -1 and null.
			if (ellIndex >= 0 && _geoids != null && ellIndex < _geoids.size())
				_geoid = _geoids.get(ellIndex);
			else
				_geoid = null;
		}
		else
			_geoid = null;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// upadateCSFragment looks up this screen's preferences by key, so it runs after this call.
		super.onCreate(savedInstanceState, R.xml.user_cs);
		// The fragment object and its fields are kept across configuration changes.
		setRetainInstance(true);
		
		upadateCSFragment();
		
		// The click listener is attached only on a fresh start.
		if (savedInstanceState == null)
		{
	        @SuppressWarnings("deprecation")
			Preference pref = findPreference("CS.Add");
	        pref.setOnPreferenceClickListener(new OnPreferenceClickListener()
	        {
				@SuppressWarnings("deprecation")
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					return addCSClicked();
					
				}
			});
		}
		
		if (_shouldUpdateJobAndRefFrame)
			addCSClicked();
	}

	/**
	 * Validates, saves the user CS under its name, updates favorites and the current job, and ends
	 * the activity with the result; every path returns false.
	 */
	public boolean addCSClicked()
	{

		JavadActivity activity = (JavadActivity)getActivity();
		
		@SuppressWarnings("deprecation")
		JavadEditTextPreference namePref = (JavadEditTextPreference)findPreference("CS.Name");
		String str = namePref.getText();
		if (str == null || str.length() == 0)
		{
			activity.showToastLong(__("Name is empty!"));
			return false;
		}
		// Built before the scale check because createUserCSXML refills _projParamValues, which the
		// check reads.
		String csxml = createUserCSXML();

		boolean scaleIsValid = true;
		
		if (_projection != null && _projParams != null && _projParamValues != null)
		{
			for (int i=0; i<_projParams.size(); i++)
			{
				ProjectionParameter param = _projParams.get(i);
				if (param.parameterid.equals("PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN"))
				{
					String value = "0";
					// A missing value stays "0", which the check then refuses.
					if (i < _projParamValues.size() )
						value = _projParamValues.get(i);
					
					try 
					{
						double scale = Double.parseDouble(value);
                        // The negated comparison also rejects NaN. Any value of 0.5 or less is
                        // refused, so 0.3 fails as well as 0. A value that cannot be parsed is
                        // refused in the catch.
                        if (!(scale > 0.5)) 
                        	scaleIsValid = false;						
						break;
					} catch (NumberFormatException e) { scaleIsValid = false; break; }
				}
			}
		}
	
		if (scaleIsValid == false)
		{
			activity.showToastLong(__("Scale factor is 0!"));
			return false;
		}
		

		// Reference frame and RTCM3 CS ID are captured first so they can be set again after the
		// file is replaced.
		ConvertAndFormat cc = ConvertAndFormat.getInstance();
		// save current reference frame
		CSGUID referenceFrame = cc.getReferenceFrame();
		// save current RTCM3 CSID
		CSGUID csidRTCM3 = cc.getRTCM3CSID();

		if (csidRTCM3 != null && csidRTCM3.equals(str))
		{
			// Clear the reference frame while the CS file is replaced.
			cc.setRefFrame(null, null);
		}
		
		CSRepository repository = CSRepository.getInstance();
		
		// The previously edited file is deleted before saving, so a renamed system leaves only the
		// new file.
		if (_csid != null && !_csid.isNull())
			repository.removeCSFile(_csid.toString());

		// The entered name becomes the new ID; when createUserCSXML returns null nothing is
		// written under it.
		CSGUID csid = new CSGUID(str);
		if (csxml != null)
			repository.saveCSFile(csid.guid, csxml);

		CSFavorites favorites = CSFavorites.getInstance();
		if(favorites != null)
			favorites.setUserCSWithoutCheck(csid);
		
		if (csidRTCM3 != null && csidRTCM3.equals(str))
		{
			// Restore the reference frame now that the user CS was added.
			cc.setRefFrame(referenceFrame, csidRTCM3);
		}
		
		// Compared with the old ID, so a job using the edited system follows it to the new ID.
		if (cc.getCWS().csid.equals(_csid))
		{
			// Change the used CSID in this job if it is connected to the edited CS.
			cc.setCWS(csid);
			JobDB jdb = JobDB.getInstance();
			jdb.changeJobCoordinateSystem(cc.getCWS(), false);
		}

		// The caller receives the name as AddedCS plus the two flags.
		Intent intent = new Intent();
		intent.putExtra("AddedCS", str); 
		intent.putExtra("CloseScreen", _isReadFromReceiver);
		intent.putExtra("ShouldUpdateJobAndRefFrame", _shouldUpdateJobAndRefFrame);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		
		return false;
	}
	/**
	 * Only stores the receiver values; upadateCSFragment reads them, so this must be called before
	 * onCreate.
	 */
	public void setInformationFromReceiver(String csName, // Saved Current CS Name.
			Ellipsoid currentEllipsoid, 
			Datum currentDatum, 
			Projection currentProjection, 
			ArrayList<ProjectionParameterValue> parameters,
			String geoidFileName)
	{
		_ellipsoidR = currentEllipsoid;
		_datumR = currentDatum;
		_projectionR = currentProjection;
		_parametersR = parameters;
		_geoidFileNameR = geoidFileName;
	}

	/**
	 * Rebuilds every list from the repository; entry values equal the shown strings, so positions
	 * are recovered with findIndexOfValue and identical strings resolve to the first.
	 */
	@SuppressWarnings("deprecation")
	public final void upadateCSFragment()
	{
		CSRepository jcsRepository = CSRepository.getInstance();

		ListPreference spf = (ListPreference)findPreference("UserCS.Ellipsoid");
		
		_ellipsoids = jcsRepository.enumerateEllipsoids();
		int size = _ellipsoids.size();
		String[] items = new String[size];
		// Stays 0 when no ellipsoid matches, so the first entry is selected.
		int currEllipsoid = 0;
		CSGUID ellID = _ellipsoidR == null ? null : _ellipsoidR.elid;
		if (ellID == null)
			ellID = new CSGUID("ELL_WGS_84");
		
		CSGUID prjGUID = _projectionR == null ? null : _projectionR.prjid;
		if (prjGUID == null)
			prjGUID = new CSGUID("MPR_TRANSVERSE_MERCATOR");
		CSGUID datumid = _datumR == null ? null : _datumR.datumid;
		if (datumid == null)
			datumid = new CSGUID("TRN_WGS_84_ITRF2008_TO_NAD83_2011");
		

		for (int i=0; i<_ellipsoids.size(); i++)
		{
			Ellipsoid e = _ellipsoids.get(i);
			items[i] = String.format("%1$s A=%2$f RF=%3$f", e.name, e.A, 1./e.F);
			if (e.elid.equals(ellID))
				currEllipsoid = i;
		}
		if (spf != null && size > 0)
		{
			spf.setEntries(items);
			spf.setEntryValues(items);
			if (currEllipsoid >= 0 && currEllipsoid < size)
				spf.setValueIndex(currEllipsoid);
			// Called directly because the listener is not registered during onCreate.
			updateEllipsoidInfo();
		}

		spf = (ListPreference)findPreference("UserCS.Projection");
		int currProjection = 0;
		_projections = jcsRepository.enumerateProjections();
		size = _projections.size();
		String[] projItems = new String[size];
		for (int i=0; i<_projections.size(); i++)
		{
			Projection p = _projections.get(i);
			projItems[i] = p.name;
			if (p.prjid.equals(prjGUID))
				currProjection = i;
		}
		if (spf != null)
		{
			spf.setEntries(projItems);
			spf.setEntryValues(projItems);
			if (currProjection >= 0 && currProjection < size)
				spf.setValueIndex(currProjection);
			// Receiver parameter values, possibly null, become the slot defaults.
			updateProjectionParameters(_parametersR);
		}

		spf = (ListPreference)findPreference("UserCS.Datum");
		int currDatum = 0;
		// No updateDatumInfo call follows, so the datum fields keep either the zeros set below or
		// their stored values.
		_datums = jcsRepository.enumerateDatumNames(CSVSIDs.WGS84(), new CSVSIDs());
		size = _datums.size();
		String[] datumItems = new String[size];
		for (int i=0; i<_datums.size(); i++)
		{
			Datum d = _datums.get(i);
			datumItems[i] = _datums.get(i).name;
			if (d.datumid.equals(datumid))
				currDatum = i;
		}
		if (spf != null && size > 0)
		{
			spf.setEntries(datumItems);
			spf.setEntryValues(datumItems);
			if (currDatum >= 0 && currDatum < size)
				spf.setValueIndex(currDatum);
		}

		spf = (ListPreference)findPreference("UserCS.DatumDirection");
		// Order matters: index 0 means WGS2USER here, in updateDatumInfo and in createUserCSXML.
		String[] datumdirItems = new String[]{__("WGS84-to-User"), __("User-to-WGS84")};
		if (spf != null)
		{
			spf.setEntries(datumdirItems);
			spf.setEntryValues(datumdirItems);
			// Without receiver data the widgets are set to 0.0 too, and direction goes to
			// WGS84-to-User.
			if (_datumR == null)
			{
				// Reset the datum parameters and direction.
				Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
				editor.putString("UserCS.Datum.DX", "0.0");
				editor.putString("UserCS.Datum.DY", "0.0");
				editor.putString("UserCS.Datum.DZ", "0.0");
				editor.putString("UserCS.Datum.RX", "0.0");
				editor.putString("UserCS.Datum.RY", "0.0");
				editor.putString("UserCS.Datum.RZ", "0.0");
				editor.putString("UserCS.Datum.ScaleDifference", "0.0");
				editor.commit();
				for (String key : new String[] {"UserCS.Datum.DX", "UserCS.Datum.DY", "UserCS.Datum.DZ",
						"UserCS.Datum.RX", "UserCS.Datum.RY", "UserCS.Datum.RZ", "UserCS.Datum.ScaleDifference"})
				{
					Preference p = findPreference(key);
					if (p instanceof EditTextPreference)
						((EditTextPreference)p).setText("0.0");
				}
				spf.setValueIndex(0);
			}
			else
				spf.setValueIndex(_datumR.direction == Datum.DatumDirection.WGS2USER ? 0 : 1);
		}
		
		_geoid = null;
		_geoids = jcsRepository.enumerateGeoids(false);
		spf = (ListPreference)findPreference("UserCS.Geoid");
		if (spf != null)
		{
			int ind = 0;
			spf.setEnabled(true);
			
			// One extra entry for Ellipsoidal Height at index 0 shifts every geoid by one.
			size = _geoids.size()+1;
			String[] geoidItems = new String[size];
			geoidItems[ind] = __("Ellipsoidal Height");
			
			for (int i=0; i<_geoids.size(); i++)
			{
				GeoidInfo g = _geoids.get(i);
				geoidItems[i+1] = g.name;
				if (_geoidFileNameR != null && g.filename != null && g.filename.equals(_geoidFileNameR))
				{
					_geoid = g;
					ind = i+1;
				}
			}
			spf.setEntries(geoidItems);
			spf.setEntryValues(geoidItems);
			// Ellipsoidal Height is selected first; a geoid whose file name matches the receiver's
			// is then selected, otherwise ind stays 0.
			if (size > 0)
			{
				spf.setValueIndex(0);
				_geoid = null;	// Clear geoid info.
			}
				
			if (ind >= 0 && ind < size)
				spf.setValueIndex(ind);
		}
		else
			_geoid = null;	// Clear geoid info.
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Listening only while resumed, so changes made in onCreate never reach
		// onSharedPreferenceChanged.
		if(getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		// Refreshed on each resume because changes made while paused were not seen.
		setSummaryForPreferences();
	}
	@Override
	public void onPause()
	{
		super.onPause();

		if(getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * Returns 0 for a null preference, null text or unparsable text; a comma is accepted as
	 * decimal point, so " 1,5 " gives 1.5.
	 */
	public double parseDoublePreference(JavadEditTextPreference edPref)
	{
		if (edPref == null)
			return 0.;
		
		String text = edPref.getText();
		if (text == null)
			return 0.;		// No text set.
		text = text.trim();
		text = text.replace(',', '.');
		double result = 0.;
		try
		{
			result = Double.parseDouble( text ); 
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Collects name, epoch, datum, geoid and projection values from the widgets and returns the
	 * repository's XML; it also rebuilds _projParamValues.
	 */
	public String createUserCSXML()
	{
		JavadEditTextPreference namePref = (JavadEditTextPreference)findPreference("CS.Name");
		String name = namePref.getText();
		if (name == null)
			name = "User CS";
		name = name.trim();
		JavadEditTextPreference epochPref = (JavadEditTextPreference)findPreference("CS.CurrEpoch");
		String epochStr = epochPref.getText();
		if (epochStr == null)
			epochStr = "";
		epochStr = epochStr.trim();
		epochStr = epochStr.replace(",", ".");
		double epoch = 0.;
		try
		{
			epoch = Double.parseDouble( epochStr ); 
		}
		catch (NumberFormatException e) 
		{
			e.printStackTrace();
		}
		// An empty, unparsable, zero or negative epoch falls back to the repository's current
		// epoch; "2010,5" parses as 2010.5.
		if (epoch <= 0.) 
			epoch = CSRepository.getCurrentEpoch();
		ListPreference dirPref = (ListPreference)findPreference("UserCS.DatumDirection");
		int dirIndex = dirPref.findIndexOfValue(dirPref.getValue());
		double DX = 0., DY = 0., DZ = 0.;
		double RX = 0., RY = 0., RZ = 0.;
		double SD = 0.;
		JavadEditTextPreference prefDX = (JavadEditTextPreference)findPreference("UserCS.Datum.DX");
		JavadEditTextPreference prefDY = (JavadEditTextPreference)findPreference("UserCS.Datum.DY");
		JavadEditTextPreference prefDZ = (JavadEditTextPreference)findPreference("UserCS.Datum.DZ");
		JavadEditTextPreference prefRX = (JavadEditTextPreference)findPreference("UserCS.Datum.RX");
		JavadEditTextPreference prefRY = (JavadEditTextPreference)findPreference("UserCS.Datum.RY");
		JavadEditTextPreference prefRZ = (JavadEditTextPreference)findPreference("UserCS.Datum.RZ");
		JavadEditTextPreference prefSD = (JavadEditTextPreference)findPreference("UserCS.Datum.ScaleDifference");
		try
		{
			DX = parseDoublePreference(prefDX);
		}
		catch (NumberFormatException e) { { } }
		try
		{
			DY = parseDoublePreference(prefDY);
		}
		catch (NumberFormatException e) { { } }
		try
		{
			DZ = parseDoublePreference(prefDZ);
		}
		catch (NumberFormatException e) { { } }
		try
		{
			// Seconds entered by the user go back through Sec2Rad, the inverse of the display step
			// in updateDatumInfo.
			RX = DEG2RAD.Sec2Rad(parseDoublePreference(prefRX));
		}
		catch (NumberFormatException e) { { } }
		try
		{
			RY = DEG2RAD.Sec2Rad(parseDoublePreference(prefRY));
		}
		catch (NumberFormatException e) { { } }
		try
		{
			RZ = DEG2RAD.Sec2Rad(parseDoublePreference(prefRZ));
		}
		catch (NumberFormatException e) { { } }
		try { 
			// Entered in millionths, so 1.2 becomes 1.2e-6.
			SD = parseDoublePreference(prefSD)*1.e-6; 
		}
		catch (NumberFormatException e) { { } }
		
		Datum userDatum = new Datum();
		userDatum.DX = DX;
		userDatum.DY = DY;
		userDatum.DZ = DZ;
		userDatum.RX = RX;
		userDatum.RY = RY;
		userDatum.RZ = RZ;
		userDatum.ScaleDifference = SD;
		// Index 0 is WGS84-to-User; any other index, including -1 for no selection, gives
		// USER2WGS.
		userDatum.direction = dirIndex == 0 ? Datum.DatumDirection.WGS2USER : Datum.DatumDirection.USER2WGS;

		GeoidInfo geoid = null;
		ListPreference geoidPref = (ListPreference)findPreference("UserCS.Geoid");
		if (geoidPref != null)
		{
			// Note that the "Ellipsoidal Height" option is at the beginning of the list. 
			// Therefore, the actual index of the selected item is one less than the index in the _geoids array
			int ellIndex = geoidPref.findIndexOfValue(geoidPref.getValue()) - 1;
			if (ellIndex >= 0 && _geoids != null && ellIndex < _geoids.size())
				geoid = _geoids.get(ellIndex);
		}

		_projParamValues = new ArrayList<String>();

		ConvertAndFormat.getInstance();
		if(_projParams != null)
		{			
			// Slot i+1 holds parameter i, the order used by updateProjectionParameters; null text
			// becomes empty.
			for (int i=0; i<_projParams.size(); i++)
			{
				JavadEditTextPreference prefParam = (JavadEditTextPreference)findPreference("UserCS.Projection.Param" + (i+1));

				String value = prefParam.getText();
				if (value == null)
					value = "";
				_projParamValues.add(value);
			}
		}
		
		// Uses _ellipsoid and _projection as last resolved by the update methods, not re-read from
		// the lists.
		String csxml = CSRepository.getInstance().createJCSXML(name, _ellipsoid, userDatum, _projection, _projParams, _projParamValues, epoch, geoid);
		
		return csxml;
	}
}
