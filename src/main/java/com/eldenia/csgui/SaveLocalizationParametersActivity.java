/*
 * Shows a set of coordinate system localization parameters for editing and writes the edited
 * values back. onResume reads the static _csparameters, turns radian angles into degrees and
 * formats lengths through the ConvertAndFormat singleton. It labels and fills the origin as
 * latitude/longitude or as north/east, depending on the current system type. Apply calls
 * checkAndSaveValues, which parses each field back into the same static object and returns an
 * error message or an empty string. Only an empty result closes the activity with RESULT_OK;
 * Cancel returns RESULT_CANCELED and does not touch the parameters.
 */
package com.eldenia.csgui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSLocalizationParameters;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.CoordinateFormat;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.LatLonFormat;

public class SaveLocalizationParametersActivity extends JavadActivity {

	/**
	 * Static, so the values outlive this activity and are shared by every instance; angles are
	 * held in radians and scale as a difference from 1, as the conversions on display and on save
	 * show.
	 */
	public static CSLocalizationParameters _csparameters = new CSLocalizationParameters();

	/**
	 * Set on each resume; checkAndSaveValues also fetches it itself if it is still null.
	 */
	public ConvertAndFormat _cws;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_save_localization_parameters);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		_cws = ConvertAndFormat.getInstance();

		///////////////////////////////////////////////////////////////////
		// initialize labels and fields
		TextView textlat = (TextView) findViewById(R.id.textLatitudeOrigin);
		EditText editlat = (EditText) findViewById(R.id.editLatitudeOrigin);

		TextView textlon = (TextView) findViewById(R.id.textLongitudeOrigin);
		EditText editlon = (EditText) findViewById(R.id.editLongitudeOrigin);

		{
			CS.CSType cstype = _cws.getCWS().type;

			// Geodetic, ECEF and local systems show the origin as latitude/longitude, and any
			// other type shows north/east lengths; checkAndSaveValues repeats this same test to
			// parse the two fields, so both tests must change together.
			boolean coordinateUse = cstype == CS.CSType.GEODETIC
					|| cstype == CS.CSType.ECEF	|| cstype == CS.CSType.LOCAL;

			if (coordinateUse) {
				textlat.setText(R.string.string_latitude_origin_xml);
				textlon.setText(R.string.string_longitude_origin_string);

				LatLonFormat latlonf = new LatLonFormat();

				// Origins are stored in radians, so they are converted to degrees before
				// formatting.
				editlat.setText(_cws.latitudeToString(DEG2RAD.Rad2Deg(_csparameters.getLatitudeOrigin())));
				editlon.setText(_cws.longitudeToString(DEG2RAD.Rad2Deg(_csparameters.getLongitudeOrigin())));
			}
			else {
				textlat.setText(R.string.string_north_origin_xml);
				textlon.setText(R.string.string_east_origin_xml);
				
				editlat.setText(_cws.heightToStringWithUnits(_csparameters.getNorthOrigin()));
				editlon.setText(_cws.heightToStringWithUnits(_csparameters.getEastOrigin()));
			}
		}

		{
			EditText editNorthGround = (EditText) findViewById(R.id.editNorthGround);
			EditText editEastGround = (EditText) findViewById(R.id.editEastGround);

			editNorthGround.setText(_cws.heightToStringWithUnits(_csparameters.getNorthGround()));
			editEastGround.setText(_cws.heightToStringWithUnits(_csparameters.getEastGround()));
		}

		{
			EditText editRotation = (EditText) findViewById(R.id.editRotation);

			editRotation.setText(CoordinateFormat.angleToString(DEG2RAD.Rad2Deg(_csparameters.getRotation())));
		}

		{
			EditText editScale = (EditText) findViewById(R.id.editScale);

			// Scale is stored as a difference from 1 but shown as the factor itself, so a stored
			// 0.0002 appears as 1.0002.
			editScale.setText("" + (1.0 + _csparameters.getScaleDifference()));
		}

		{
			EditText editHeightOffset = (EditText) findViewById(R.id.editHeightOffset);
			
			editHeightOffset.setText(_cws.heightToStringWithUnits(_csparameters.getVerticalOffset())); 
		}

		{
			EditText editNorthGround = (EditText) findViewById(R.id.editNorthInclination);
			EditText editEastInclination = (EditText) findViewById(R.id.editEastInclination);

			editNorthGround.setText(CoordinateFormat.angleToString(DEG2RAD.Rad2Deg(_csparameters.getNorthInclination())));
			editEastInclination.setText(CoordinateFormat.angleToString(DEG2RAD.Rad2Deg(_csparameters.getEastInclination())));
		}

		{
			EditText edname = (EditText) findViewById(R.id.editCSName);
		
			// The name is regenerated on every resume, replacing whatever the field held.
			edname.setText(generateNewCSName());
		}

		hideSoftKeyboard();	
		
		{
			Button button = (Button) findViewById(R.id.buttonApply);
		
			// A layout without this button simply gets no handler.
			if(button!=null) {
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Fields are written into _csparameters one by one, so when a field is
						// rejected, the fields handled before it are already stored.
						String mess = checkAndSaveValues();
						
						// A non-empty message means a rejected field: it is shown and the activity
						// stays open.
						if(mess!=null && mess.length()>0) {
							showToastLong(mess);
							return;
						}
		
						closeActivity();
						
						Intent intent = new Intent();
						SaveLocalizationParametersActivity.this.setResult(RESULT_OK, intent);
		
						finish(); // return to calling activity
					}
				});
			}
		}

		{
			Button button = (Button) findViewById(R.id.buttonCancel);
		
			if(button!=null) {
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
		         		Intent intent = new Intent();
		         		// No result
		         		SaveLocalizationParametersActivity.this.setResult(RESULT_CANCELED, intent);
		
		         		finish(); // return to calling activity
					}
				});
			}
		}
	}
	
	/**
	 * Returns the current system's GUID unchanged when it already contains a bracket; otherwise it
	 * appends the job name in brackets and adds a numeric suffix until no favorite has that name.
	 */
	public String generateNewCSName()
	{
		ConvertAndFormat cws = ConvertAndFormat.getInstance();
		CSFavorites favorites = CSFavorites.getInstance();

		String guid = cws.getCWS().csid.guid;

		if((guid.indexOf("[")!=-1) || (guid.indexOf("]")!=-1))
			return guid;

		String name = guid + " [" + JobDB.getInstance().getJobName() + "]";

		// Each pass checks the current candidate and then prepares the next: pass 1 checks "G
		// [job]", pass 2 checks "G [job_1]", and pass 99 checks "G [job_98]"; if all are taken,
		// the loop ends on "G [job_99]", which is returned without a lookup.
		for(int i=1; i<100; i++) {

			if(favorites.findCSFavorite(new CSGUID(name))==null)
				return name;

			name = guid + " [" + JobDB.getInstance().getJobName() + "_" + i + "]";
		}

		return name;
	}

	/**
	 * Parses every field into _csparameters and returns "" on success, or a translated message at
	 * the first rejected value. Only ground north/east, scale and vertical offset are validated;
	 * origins, rotation and inclinations are stored as parsed.
	 */
	public String checkAndSaveValues()
	{
		// These guards let the method run even when onResume has not prepared the fields.
		if(_csparameters==null)
			_csparameters = new CSLocalizationParameters();

		if(_cws==null)
			_cws = ConvertAndFormat.getInstance();

		// These are the same two fields that onResume labels either as latitude/longitude or as
		// north/east.
		EditText editNorth = (EditText) findViewById(R.id.editLatitudeOrigin);
		EditText editEast = (EditText) findViewById(R.id.editLongitudeOrigin);

		CS.CSType cstype = _cws.getCWS().type;

		boolean coordinateUse = cstype == CS.CSType.GEODETIC
				|| cstype == CS.CSType.ECEF || cstype == CS.CSType.LOCAL;

		if (coordinateUse) {
			String sLatOrigin = (editNorth != null) ? editNorth.getText().toString() : "";
			String sLonOrigin = (editEast != null) ? editEast.getText().toString() : "";

			double LatOrigin = _cws.stringToLatitude(sLatOrigin); // latitude;
			double LonOrigin = _cws.stringToLongitude(sLonOrigin); // longitude;

			// Converted back to radians, matching how onResume reads them.
			_csparameters.setLatitudeOrigin(DEG2RAD.Deg2Rad(LatOrigin));
			_csparameters.setLongitudeOrigin(DEG2RAD.Deg2Rad( LonOrigin));
		}
		else {
			String sNorthOrigin = (editNorth != null) ? editNorth.getText().toString() : "";
			String sEastOrigin = (editEast != null) ? editEast.getText().toString() : "";

			double NorthOrigin = _cws.stringToHeight(sNorthOrigin);
			double EastOrigin = _cws.stringToHeight(sEastOrigin);

			_csparameters.setNorthOrigin(NorthOrigin);
			_csparameters.setEastOrigin(EastOrigin);
		}

		{
			EditText editNorthGround = (EditText) findViewById(R.id.editNorthGround);
			EditText editEastGround = (EditText) findViewById(R.id.editEastGround);

			String sNorthGround = editNorthGround.getText().toString();
			double NorthGround = _cws.stringToHeight(sNorthGround);

			// Both empty text and text that parses to NaN are rejected.
			if (sNorthGround.length() == 0 || Double.isNaN(NorthGround)) {
				return __("Wrong north!");
			}
			else {
				_csparameters.setNorthGround(NorthGround);
			}

			String sEastGround = editEastGround.getText().toString();
			double EastGround = _cws.stringToHeight(sEastGround);

			if (sEastGround.length() == 0 || Double.isNaN(EastGround)) {
				return __("Wrong east!");
			}
			else {
				_csparameters.setEastGround(EastGround);
			}
		}

		{
			EditText editRotation = (EditText) findViewById(R.id.editRotation);

			String sRotation = editRotation.getText().toString();

			double Rotation = _cws.stringToAngle(sRotation);

			_csparameters.setRotation(DEG2RAD.Deg2Rad(Rotation));
		}

		{
			EditText editScale = (EditText) findViewById(R.id.editScale);

			String sScale = editScale.getText().toString();
			double scale = 0;

			try {
				// A comma decimal separator is accepted: "1,0003" parses as 1.0003 and is stored
				// as a difference of 0.0003.
				scale = Double.parseDouble(sScale.trim().replace(',', '.'));
			}
			catch(NumberFormatException ex) {
			}

			// Unparsable or empty text leaves scale at 0, which becomes -1 here and fails the
			// range test; accepted factors run from 0.5 to 1.5 inclusive.
			scale -= 1.0;

			if(Math.abs(scale)>0.5) {
				return __("Wrong scale difference!");
			}

			_csparameters.setScaleDifference(scale);
		}

		{
			EditText editHeighOffset = (EditText) findViewById(R.id.editHeightOffset);
			
			String sHeightOffset = editHeighOffset.getText().toString();
			
			double heightOffset = _cws.stringToHeight(sHeightOffset);
			
			if (sHeightOffset.length() == 0 || Double.isNaN(heightOffset)) {
				return __("Wrong vertical offset!");
			}
			
			_csparameters.setVerticalOffset(heightOffset);
		}

		{
			EditText editNorthInclination = (EditText) findViewById(R.id.editNorthInclination);
			EditText editEastInclination = (EditText) findViewById(R.id.editEastInclination);

			String sNorthInclination = editNorthInclination.getText().toString();
			String sEastInclination = editEastInclination.getText().toString();

			double northInclination = _cws.stringToAngle(sNorthInclination);
			_csparameters.setNorthInclination(DEG2RAD.Deg2Rad(northInclination));

			double eastInclination = _cws.stringToAngle(sEastInclination);
			_csparameters.setEastInclination(DEG2RAD.Deg2Rad(eastInclination));
		}

		{
			EditText editCSName = (EditText) findViewById(R.id.editCSName);

			CSGUID csid = new CSGUID(editCSName.getText().toString());

			// The typed name becomes the parameters' identifier.
			_csparameters.csid = csid;
		}

		// An empty string signals success, and the Apply handler tests for exactly that.
		return "";
	}
}
