/*
 * Provides an Android screen for viewing and editing the localization parameters of a shared
 * static LocalizationProject. Each resume lists the project's survey points in two origin spinners
 * and fills the fields from the project's parameters. Each checkbox marks one parameter group as
 * fixed and enables its fields. Picking a spinner entry recomputes that origin, either from one
 * survey point or as the mean of the horizontal identical points. Apply parses every checked group
 * back into the parameters and finishes with RESULT_OK, while Cancel finishes with
 * RESULT_CANCELED; extractLocalization strips localization elements from the coordinate-system XML
 * before the grid transform is built.
 */
package com.eldenia.csgui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.cs.CS;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cstranslib.CSTransBase;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.CSLocalizationParameters;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.utils.CoordinateFormat;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

public class SetupLocalizationParametersActivity extends JavadActivity {

	/**
	 * Static, so it is shared by every instance of this screen and outlives it; if nothing has set
	 * it before onResume, an empty project is created there.
	 */
	public static LocalizationProject _project;
	/**
	 * Refers to the same object as _project.parameters, so checkbox listeners and Apply change the
	 * project's parameters directly rather than a copy.
	 */
	public CSLocalizationParameters _csparameters;
	/**
	 * Starts from the stored lat/lon origin index; the north/east spinner listener compares each
	 * new position against it and skips recomputation when they are equal.
	 */
	public int _previous_origin_position = 0;
	public ConvertAndFormat _cws;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_setup_localization_parameters);
    }

    @Override
    public void onResume() 
    {
		super.onResume();

		if (_project == null)
			_project = new LocalizationProject();			

		// If the project has no parameters, a fresh object is stored into _project, so Apply
		// writes into the project's own parameters.
		if (_project.parameters == null)
			_project.parameters = new CSLocalizationParameters();
		_csparameters = _project.parameters;
    	_cws = ConvertAndFormat.getInstance();
    	CS.CSType csType = _cws.getCWS().type;
    	// Geodetic, ECEF and local systems count as non-projected; every other CS type is treated
    	// as projected and switches which table rows are shown below.
    	boolean isProjected = !(csType == CS.CSType.GEODETIC || csType == CS.CSType.ECEF || csType == CS.CSType.LOCAL);
    	
	    final Spinner spinnerOriginPointLatLon = (Spinner)findViewById(R.id.spinnerOriginPointLatLon);
	    // Index 0 is "Center"; index i (i >= 1) stands for survey_points[i-1]. Both listeners and
	    // the stored origin indices rely on this mapping.
	    ArrayList<String> geodesic_datum_items = new ArrayList<String>();
	    geodesic_datum_items.add(__("Center"));
	    if (_project != null)
		    for (CSSurveyPoint pt : _project.survey_points)
		       	geodesic_datum_items.add(pt.name);
	    setSpinnerAdapter(spinnerOriginPointLatLon, geodesic_datum_items);
	    
    	spinnerOriginPointLatLon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        // Recomputes the latitude/longitude fields from the chosen entry; the result only
	        // reaches the parameters when Apply runs with the lat/lon box checked.
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
	        {
				ConvertAndFormat cws = ConvertAndFormat.getInstance();

	        	double lat = 0.0, lon = 0.0;
				// "Center" (or an invalid position) averages the horizontal identical points
				if (position <= 0 || position > _project.survey_points.size())
	        	{
					int count = 0;
		        	for (CSIdenticalPoint point: _project.identical_points)
		        	{
		        		// Only horizontal control points whose survey index lies inside
		        		// survey_points are used; vertical-only, no-control and unlinked points
		        		// are skipped.
		        		if (point.type != CSIdenticalPoint.Type.eVertical &&
		        		    point.type != CSIdenticalPoint.Type.eNoControl &&
		        			point.survey != null &&		 
				        	point.survey.pointid >= 0 &&
				        	point.survey.pointid < _project.survey_points.size())
		        		{
		        			// toWGS84 converts the coordinate it is given, so a clone is converted
		        			// and the stored survey point stays unchanged.
		        			Coordinate coord =  _project.survey_points.get(point.survey.pointid).c.clone();		        			
		    				cws.toWGS84(coord);
		           	        lat += coord.lat();
		           	        lon += coord.lon();
		           	        ++count;
		        		}
		        	}
		        	// When no point qualifies, lat and lon stay 0.0 and those zeros are written to
		        	// the fields.
		        	if (count > 0)
		        	{
		        		lat /= count;
		        		lon /= count;
		        	}
	        	}
	        	else
				{
					Coordinate coord =  _project.survey_points.get(position-1).c.clone();	        		
					cws.toWGS84(coord);
		            lat = coord.lat();
		            lon = coord.lon();
				}
	        	
	        	final EditText editLatitude = (EditText)findViewById(R.id.editLatitude);
	        	final EditText editLongitude = (EditText)findViewById(R.id.editLongitude);
	        	editLatitude.setText(_cws.latitudeToString(lat));
	        	editLongitude.setText(_cws.longitudeToString(lon));
	        }
	
	        public void onNothingSelected(AdapterView<?> parentView) {
	        }
	    });

	    // The stored origin index is a double; it is range-checked before setSelection so a stale
	    // index cannot select past the end of the list.
	    long spinnerPointPosition = (long)_csparameters.getPointGeoOrigin();
	    if(spinnerPointPosition >= 0 && spinnerPointPosition < geodesic_datum_items.size())
		{
	    	_previous_origin_position = (int)spinnerPointPosition;
	    	spinnerOriginPointLatLon.setSelection((int)spinnerPointPosition);
		}
	    final EditText editLatitude = (EditText)findViewById(R.id.editLatitude);
	    final EditText editLongitude = (EditText)findViewById(R.id.editLongitude);
    	// Origins are held in radians and shown in degrees; Apply converts the edited text back
    	// with Deg2Rad.
    	editLatitude.setText(_cws.latitudeToString(DEG2RAD.Rad2Deg(_csparameters.getLatitudeOrigin())));
    	editLongitude.setText(_cws.longitudeToString(DEG2RAD.Rad2Deg(_csparameters.getLongitudeOrigin())));

        final CheckBox fixOriginLatLon = (CheckBox)findViewById(R.id.checkOriginLatLon);
        fixOriginLatLon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The fix flag is written as soon as the box is toggled, before Apply is pressed.
                _csparameters.setFixOriginLatLon(isChecked);
				final Spinner spinnerOriginPointLatLon = (Spinner)findViewById(R.id.spinnerOriginPointLatLon);
				final EditText editLatitude = (EditText)findViewById(R.id.editLatitude);
				final EditText editLongitude = (EditText)findViewById(R.id.editLongitude);
            	editLatitude.setEnabled(isChecked);
            	editLongitude.setEnabled(isChecked);
                spinnerOriginPointLatLon.setEnabled(isChecked);
            }
        });
	    final Spinner spinnerOriginPointNorthEast = (Spinner)findViewById(R.id.spinnerOriginPointNorthEast);
	    ArrayList<String> list = new ArrayList<String>();
	    list.add(__("Center"));
	    for (CSSurveyPoint pt : _project.survey_points)
	       	list.add(pt.name);
	    setSpinnerAdapter(spinnerOriginPointNorthEast, list);
	    
	    spinnerOriginPointNorthEast.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        // Computes grid north/east for the chosen origin by passing survey coordinates through
	        // a transform built from the current CS with its localization removed.
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
	        {
	        	if(position == _previous_origin_position)
	        		return;
	        	_previous_origin_position = position;
				ConvertAndFormat cws = ConvertAndFormat.getInstance();

            	double north = 0.0, east = 0.0;
	        	cws.isGeographicalCS();
	        	String globalDatum = cws.getCWS().xml;
				// Any MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION element is removed from the CS XML,
				// so the transform is created without it.
				globalDatum = extractLocalization(globalDatum);
				
				CSFavorites fav = CSFavorites.getInstance();
				CSTransBase trans = fav.createTransBase(globalDatum);
				if (position > 0 && position <= _project.survey_points.size())
				{
					Coordinate coord =  _project.survey_points.get(position-1).c.clone();
					double[] nrth = {coord.n()};
					double[] est = {coord.e()};
					double[] wh = {coord.h()};
					
					double _north= coord.n();
					double _east = coord.e();
					double _h  = coord.h();

		           	// For a geographic source CS, the n/e values are degrees and are converted to
		           	// radians before the forward transform is called.
		           	if (cws.isGeographicalCS(coord.csid))
		           	{
		           		_north = DEG2RAD.Deg2Rad(_north);
		           		_east  = DEG2RAD.Deg2Rad(_east);
		           	}
					// forward writes its outputs into element 0 of the three arrays; only the
					// north and east results are kept.
					trans.forward(_north, _east, _h, nrth, est, wh);
		           	north = nrth[0];
		           	east  = est[0];
				}
				else
				{
					// Center averages the transformed north/east of the same horizontal identical
					// points that the lat/lon spinner uses; with none qualifying, both stay 0.0.
					int count = 0;
		        	for (CSIdenticalPoint point: _project.identical_points)
		        	{
		        		if (point.type != CSIdenticalPoint.Type.eVertical &&
		        		    point.type != CSIdenticalPoint.Type.eNoControl &&
		        			point.survey != null &&		 
				        	point.survey.pointid >= 0 &&
				        	point.survey.pointid < _project.survey_points.size())
		        		{
							Coordinate coord =  _project.survey_points.get(point.survey.pointid).c.clone();
							double[] nrth = {coord.n()};
							double[] est = {coord.e()};
							double[] wh = {coord.h()};
							
							double _north= coord.n();
							double _east = coord.e();
							double _h  = coord.h();

		       	           	if (cws.isGeographicalCS(coord.csid))
		       	           	{
		       	           		_north = DEG2RAD.Deg2Rad(_north);
		       	           		_east  = DEG2RAD.Deg2Rad(_east);
		       	           	}
		       				trans.forward(_north, _east, _h, nrth, est, wh);
		       	           	north += nrth[0];
		       	           	east  += est[0];
		       	           	++count;
	           			}
		        	}
		        	
		        	if (count > 0) {
		        		north /= (double)count;
		        		east  /= (double)count;
		        	}
	        	}
		        // The transform is released on both branches once it is no longer needed.
		        fav.deleteTransBase(trans);
		        
	        	final EditText editOriginNorth = (EditText)findViewById(R.id.editOriginNorth);
	        	final EditText editOriginEast = (EditText)findViewById(R.id.editOriginEast);
	        	editOriginNorth.setText(cws.coordinateToString(north));
	        	editOriginEast.setText(cws.coordinateToString(east));
	        }
	
	        public void onNothingSelected(AdapterView<?> parentView) {
	        }
	    });
	    // The grid origin index is stored and range-checked in the same way as the geographic
	    // origin index.
	    spinnerPointPosition = (long)_csparameters.getPointGridOrigin();
	    if(spinnerPointPosition >= 0 && spinnerPointPosition < list.size())
	    	spinnerOriginPointNorthEast.setSelection((int)spinnerPointPosition);
	    
	    final EditText editOriginNorth = (EditText)findViewById(R.id.editOriginNorth);
	    final EditText editOriginEast = (EditText)findViewById(R.id.editOriginEast);
    	editOriginNorth.setText(_cws.coordinateToString(_csparameters.getNorthOrigin()));
    	editOriginEast.setText(_cws.coordinateToString(_csparameters.getEastOrigin()));
        final CheckBox fixOriginNorthEast = (CheckBox)findViewById(R.id.checkOriginNorthEast);
        fixOriginNorthEast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _csparameters.setFixOriginNorthEast(isChecked);
            	final Spinner spinnerOriginPointNorthEast = (Spinner)findViewById(R.id.spinnerOriginPointNorthEast);
            	final EditText editOriginNorth = (EditText)findViewById(R.id.editOriginNorth);
            	final EditText editOriginEast = (EditText)findViewById(R.id.editOriginEast);
            	editOriginNorth.setEnabled(isChecked);
            	editOriginEast.setEnabled(isChecked);
                spinnerOriginPointNorthEast.setEnabled(isChecked);
            }
        });

        final EditText editNorthGround = (EditText)findViewById(R.id.editNorthGround);
        final EditText editEastGround = (EditText)findViewById(R.id.editEastGround);
        // Ground offsets are linear values, so they use the height formatter with units.
        editNorthGround.setText(_cws.heightToStringWithUnits(_csparameters.getNorthGround()));
        editEastGround.setText(_cws.heightToStringWithUnits(_csparameters.getEastGround()));
        final CheckBox fixNorthGround = (CheckBox)findViewById(R.id.checkNorthGround);
        fixNorthGround.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _csparameters.setFixHorizontalOffsets(isChecked);
				final EditText editNorthGround = (EditText)findViewById(R.id.editNorthGround);
				final EditText editEastGround = (EditText)findViewById(R.id.editEastGround);
            	editNorthGround.setEnabled(isChecked);
            	editEastGround.setEnabled(isChecked);
            }
        });

    	View tableRow1a = findViewById(R.id.tableRow1a);
    	View tableRow1b = findViewById(R.id.tableRow1b);
    	View tableRow1c = findViewById(R.id.tableRow1c);
    	View tableRow2a = findViewById(R.id.tableRow2a);
    	View tableRow2b = findViewById(R.id.tableRow2b);
    	View tableRow2c = findViewById(R.id.tableRow2c);
    	// Exactly one set of three rows is visible: the 2a–2c rows for projected systems, the
    	// 1a–1c rows otherwise.
    	if(isProjected) {
    		tableRow2a.setVisibility(View.VISIBLE);
    		tableRow2b.setVisibility(View.VISIBLE);
    		tableRow2c.setVisibility(View.VISIBLE);
    		tableRow1a.setVisibility(View.GONE);
    		tableRow1b.setVisibility(View.GONE);
    		tableRow1c.setVisibility(View.GONE);
    	}
    	else {
    		tableRow1a.setVisibility(View.VISIBLE);
    		tableRow1b.setVisibility(View.VISIBLE);
    		tableRow1c.setVisibility(View.VISIBLE);
    		tableRow2a.setVisibility(View.GONE);
    		tableRow2b.setVisibility(View.GONE);
    		tableRow2c.setVisibility(View.GONE);
    	}
    	
        final EditText editRotation = (EditText)findViewById(R.id.editRotation);
        editRotation.setText(CoordinateFormat.angleToString(DEG2RAD.Rad2Deg(_csparameters.getRotation())));
        final CheckBox fixRotation = (CheckBox)findViewById(R.id.checkRotation);
        fixRotation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _csparameters.setFixRotation(isChecked); 
                final EditText editRotation = (EditText)findViewById(R.id.editRotation);
            	editRotation.setEnabled(isChecked);
            }
        });
        
        final EditText editScale = (EditText)findViewById(R.id.editScale);
        // The field shows the scale factor, which is 1 plus the stored difference; a difference of
        // 0.0002 is shown as 1.0002.
        editScale.setText("" + (_csparameters.getScaleDifference() + 1));
        final CheckBox fixScale = (CheckBox)findViewById(R.id.checkScale);
        fixScale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _csparameters.setFixScale(isChecked);
                final EditText editScale = (EditText)findViewById(R.id.editScale);
            	editScale.setEnabled(isChecked);
            }
        });

        final EditText editHeightOffset = (EditText)findViewById(R.id.editHeightOffset);
        editHeightOffset.setText(_cws.heightToStringWithUnits(_csparameters.getVerticalOffset()));
        final CheckBox fixHeightOffset = (CheckBox)findViewById(R.id.checkHeightOffset);
        fixHeightOffset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _csparameters.setFixVerticalOffset(isChecked);
                final EditText editHeightOffset = (EditText)findViewById(R.id.editHeightOffset);
                editHeightOffset.setEnabled(isChecked);
            }
        });

        final EditText editNorthInclination = (EditText)findViewById(R.id.editNorthInclination);
        final EditText editEastInclination = (EditText)findViewById(R.id.editEastInclination);
        editNorthInclination.setText(CoordinateFormat.angleToString(DEG2RAD.Rad2Deg(_csparameters.getNorthInclination())));
        editEastInclination.setText(CoordinateFormat.angleToString(DEG2RAD.Rad2Deg(_csparameters.getEastInclination())));
        final CheckBox fixNorthInclination = (CheckBox)findViewById(R.id.checkNorthInclination);
        fixNorthInclination.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final EditText editNorthInclination = (EditText)findViewById(R.id.editNorthInclination);
				final EditText editEastInclination = (EditText)findViewById(R.id.editEastInclination);
				editNorthInclination.setEnabled(isChecked);
				editEastInclination.setEnabled(isChecked);
            }
        });

        // The horizontal and vertical RMSE values are display-only; Apply does not read them back.
        final TextView horizontalTreshold =  (TextView)findViewById(R.id.textHorizontalTreshold2);
        final TextView verticalTreshold   =  (TextView)findViewById(R.id.textVerticalTreshold2);
        horizontalTreshold.setText(_cws.heightToStringWithUnits(_csparameters.getHorizRMSE()));
        verticalTreshold.setText(_cws.heightToStringWithUnits(_csparameters.getVertRMSE()));

        // Each checkbox and its fields are restored from the stored fix flags, so only fixed
        // groups start out editable.
        boolean check =  _csparameters.isFixOriginLatLon();
        fixOriginLatLon.setChecked(check);
		spinnerOriginPointLatLon.setEnabled(check);
		editLatitude.setEnabled(check);
		editLongitude.setEnabled(check);

		check =  _csparameters.isFixOriginNorthEast();
		spinnerOriginPointNorthEast.setEnabled(check);
        fixOriginNorthEast.setChecked(check);
        editOriginNorth.setEnabled(check);
        editOriginEast.setEnabled(check);
        
		check =  _csparameters.isFixHorizontalOffsets();
        fixNorthGround.setChecked(check);
        editNorthGround.setEnabled(check);
        editEastGround.setEnabled(check);

        check =  _csparameters.isFixRotation();
        fixRotation.setChecked(check);
        editRotation.setEnabled(check);

        check =  _csparameters.isFixScale();
        fixScale.setChecked(check);
    	editScale.setEnabled(check);

        // The inclination checkbox state comes from the vertical-inclinations fix flag, and Apply
        // writes that flag back.
        check =  _csparameters.isFixVerticalInclinations();
        fixNorthInclination.setChecked(check);
        editNorthInclination.setEnabled(check);
        editEastInclination.setEnabled(check);
        
        check =  _csparameters.isFixVerticalOffset();
        fixHeightOffset.setChecked(check);
        editHeightOffset.setEnabled(check);
        
        hideSoftKeyboard();      
        
        Button button = (Button)findViewById(R.id.buttonApply);
        if (button != null)
        {
            button.setOnClickListener(new View.OnClickListener() 
            {
				// Works through the groups in a fixed order. For each group it stores the fix
				// flag, and only for a checked group does it parse and store the field values.
				// Unchecked groups keep their previous values.
				public void onClick(View v) 
				{
					Spinner spinnerOriginPointLatLon = (Spinner)findViewById(R.id.spinnerOriginPointLatLon);
					final EditText editLatitude = (EditText)findViewById(R.id.editLatitude);
					final EditText editLongitude = (EditText)findViewById(R.id.editLongitude);
					final CheckBox fixOriginLatLon = (CheckBox)findViewById(R.id.checkOriginLatLon);
					String latlon;
					
					boolean check =  fixOriginLatLon.isChecked();
					_csparameters.setFixOriginLatLon(check);
					if (check)
					{
						// The spinner position is stored as a double, which is the same index that
						// onResume reads back with getPointGeoOrigin.
						double current_value = (double)spinnerOriginPointLatLon.getSelectedItemPosition(); 
						_csparameters.setPointGeoOrigin(current_value);
						
						latlon = editLatitude.getText().toString();
						_csparameters.setLatitudeOrigin(DEG2RAD.Deg2Rad(_cws.stringToLatitude(latlon)));

						latlon = editLongitude.getText().toString();
						_csparameters.setLongitudeOrigin(DEG2RAD.Deg2Rad(_cws.stringToLongitude(latlon)));
					}

					Spinner spinnerOriginPointNorthEast = (Spinner)findViewById(R.id.spinnerOriginPointNorthEast);
					final EditText editOriginNorth = (EditText)findViewById(R.id.editOriginNorth);
					final EditText editOriginEast = (EditText)findViewById(R.id.editOriginEast);
					final CheckBox fixOriginNorthEast = (CheckBox)findViewById(R.id.checkOriginNorthEast);
					String nrth_east;
					
					check =  fixOriginNorthEast.isChecked();
					_csparameters.setFixOriginNorthEast(check);
					if (check)
					{
						double current_value = (double)spinnerOriginPointNorthEast.getSelectedItemPosition();
						_csparameters.setPointGridOrigin(current_value);

						nrth_east = editOriginNorth.getText().toString();
						// Grid origin coordinates are parsed with the height parser, which treats
						// them as linear values in the display unit.
						_csparameters.setNorthOrigin(_cws.stringToHeight(nrth_east));

						nrth_east = editOriginEast.getText().toString();
						_csparameters.setEastOrigin(_cws.stringToHeight(nrth_east));
					}
					
					final EditText editNorthGround = (EditText)findViewById(R.id.editNorthGround);
					final EditText editEastGround = (EditText)findViewById(R.id.editEastGround);
					final CheckBox fixNorthGround = (CheckBox)findViewById(R.id.checkNorthGround);

					check =  fixNorthGround.isChecked();
					_csparameters.setFixHorizontalOffsets(check);
					if (check)
					{
						nrth_east = editNorthGround.getText().toString();
						_csparameters.setNorthGround(_cws.stringToHeight(nrth_east));

						nrth_east = editEastGround.getText().toString();
						_csparameters.setEastGround(_cws.stringToHeight(nrth_east));
					}

					final EditText editRotation = (EditText)findViewById(R.id.editRotation);
					final CheckBox fixRotation = (CheckBox)findViewById(R.id.checkRotation);
					
					check =  fixRotation.isChecked();
					_csparameters.setFixRotation(check);
					if (check)
					{
						String rotation = editRotation.getText().toString();
						_csparameters.setRotation(DEG2RAD.Deg2Rad(_cws.stringToAngle(rotation)));
					}
					
					final EditText editScale = (EditText)findViewById(R.id.editScale);
					final CheckBox fixScale = (CheckBox)findViewById(R.id.checkScale);
					double scale = 0.0;

					check =  fixScale.isChecked();
					_csparameters.setFixScale(check);
					if (check)
					{
						String _scale = editScale.getText().toString();
						try {
							// A comma is accepted as the decimal separator, so "1,0002" parses as
							// 1.0002. Unparsable text is refused and the screen stays open.
							scale = Double.parseDouble(_scale.trim().replace(',', '.'));
						}
						catch (NumberFormatException e) {
							// The return happens after the lat/lon, north/east, ground offset and
							// rotation groups have already been written, while the height offset
							// and inclinations are left untouched.
							showToastLong(__("Wrong scale difference!"));
							return;
						}
						// The stored value is the difference from unity, so entering 1 stores 0.
						_csparameters.setScaleDifference(scale - 1);
					}

					final EditText editHeightOffset = (EditText)findViewById(R.id.editHeightOffset);
					final CheckBox fixHeightOffset = (CheckBox)findViewById(R.id.checkHeightOffset);
					check =  fixHeightOffset.isChecked();
					_csparameters.setFixVerticalOffset(check);
					if (check)
					{
						final String height = editHeightOffset.getText().toString();
						_csparameters.setVerticalOffset(_cws.stringToHeight(height));
					}
					
					final EditText editNorthInclination = (EditText)findViewById(R.id.editNorthInclination);
					final EditText editEastInclination = (EditText)findViewById(R.id.editEastInclination);
					final CheckBox fixNorthInclination = (CheckBox)findViewById(R.id.checkNorthInclination);
					
					check =  fixNorthInclination.isChecked();
					_csparameters.setFixVerticalInclinations(check);
					if (check)
					{
						nrth_east = editNorthInclination.getText().toString();
						_csparameters.setNorthInclination(DEG2RAD.Deg2Rad(_cws.stringToAngle(nrth_east)));
	
						nrth_east = editEastInclination.getText().toString();
						_csparameters.setEastInclination(DEG2RAD.Deg2Rad(_cws.stringToAngle(nrth_east)));
					}
					
					// The result is set to RESULT_OK only after every checked group has been
					// stored.
					closeActivity();
					
		    		Intent returnIntent = new Intent();
		    		setResult(RESULT_OK, returnIntent);
		       	    finish();
				}
            });
        }
        button = (Button)findViewById(R.id.buttonCancel);
        if (button != null)
        {
            button.setOnClickListener(new View.OnClickListener() 
            {
    			public void onClick(View v) 
    			{
		    		// This only reports RESULT_CANCELED; any fix flags toggled through the
		    		// checkboxes were already written to the parameters.
		    		Intent returnIntent = new Intent();
		    		setResult(RESULT_CANCELED, returnIntent);
		       	    finish();
    			}
            });
        }
	 }

	// Removes every MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION element from the XML
	public String extractLocalization(String xml)
	{
		// Repeatedly finds the first token occurrence and splices it out up to the next "/>".
		// Example: "<A/><MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION x=\"1\"/><B/>" becomes
		// "<A/><B/>". An empty input returns "". The token includes a trailing space, so an
		// element written as "<MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION/>" is not matched.
		String result = "";
		while (xml.length() > 0)
		{
			final String token = "<MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION ";
			final int start = xml.indexOf(token);
			if (start == -1)
			{
				result = xml;
				break;
			}
			
			// The element is assumed to be self-closing; if no "/>" follows the token, the text
			// with earlier removals applied is returned unchanged from that point.
			final int end = xml.indexOf("/>", start);
			if (end == -1)
			{
				result = xml;
				break;
			}
			else
			{
				// Removes everything from the start of the token through the two characters of
				// "/>", then searches again from the start of the shortened text.
				xml = xml.substring(0, start) + xml.substring(end + 2);
			}
		}
		return result;
	}
}
