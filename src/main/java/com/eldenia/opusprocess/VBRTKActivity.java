/*
 * Shows a preview of moving an RTK base to a new position and applies it on request. Each onResume
 * reads the base position and a target position from intent extras, looks the base up in JobDB by
 * a BaseGUID built from the base position, and, when both are known, fills one list with the base
 * name, offset, origin and result, and a second list with the base's points shifted by the same
 * offset. Apply passes the base and target to JobDB.vbrtkBase and leaves the screen; Cancel leaves
 * without changes. _base and _coordinate are shared between onResume and the Apply listener.
 */
package com.eldenia.opusprocess;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.eldenia.communication.BaseGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SurveyObject;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

public class VBRTKActivity extends JavadActivity
{
	/**
	 * Base found from the BaseLatitude, BaseLongitude and BaseAltitude extras; stays null when any
	 * of them is absent or the lookup returns null, which skips both previews and makes Apply do
	 * nothing.
	 */
	public RTKBase _base = null;
	/**
	 * Target WGS84 position from the Latitude, Longitude and Altitude extras; null unless all
	 * three are present.
	 */
	public Coordinate _coordinate = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.activity_vbrtk);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return super.onCreateOptionsMenu(menu, R.menu.file_list);
	}

    @Override
    public void onResume()
	{
        super.onResume();
        
        // Cleared on every resume so a base or target from an earlier intent cannot carry into
        // this preview.
        _base = null;
    	_coordinate = null;
        
    	final JobDB jobDB = JobDB.getInstance();
	    final Intent data = getIntent();
	    
	    if(data.hasExtra("BaseLatitude") && data.hasExtra("BaseLongitude") && data.hasExtra("BaseAltitude"))
    	{
    		double lat = data.getDoubleExtra("BaseLatitude", 0.0);
    		double lon = data.getDoubleExtra("BaseLongitude", 0.0);
    		double alt = data.getDoubleExtra("BaseAltitude", 0.0);
	    	
	    	// The base is located only by its position, because the GUID is built from these three
	    	// values alone.
	    	_base = jobDB.findRTKBaseByGUID(new BaseGUID(lat,lon,alt));
    	}
	    
	    if(data.hasExtra("Latitude") && data.hasExtra("Longitude") && data.hasExtra("Altitude"))
    	{
	    	double lat = data.getDoubleExtra("Latitude", 0.0);
    		double lon = data.getDoubleExtra("Longitude", 0.0);
    		double alt = data.getDoubleExtra("Altitude", 0.0);
    		
	    	_coordinate = Coordinate.WGS84Coordinate(lat, lon, alt);
    	}
	    
	    if(_base != null && _coordinate != null)
		{
	    	// Raw WGS84 differences, in degrees for latitude and longitude, e.g. base lat 10.0 and
	    	// target 10.00001 give dLat 0.00001; these same values are what the point list adds to
	    	// each point.
	    	double dLat = _coordinate.lat() - _base.latitude;
	    	double dLon = _coordinate.lon() - _base.longitude;
	    	double dAlt = _coordinate.h() - _base.altitude;
	    	
	    	// Separate coordinate objects are built so the grid conversion below works on copies
	    	// rather than on _base or _coordinate.
	    	final Coordinate baseCoordinate = Coordinate.WGS84Coordinate(_base.latitude, _base.longitude, _base.altitude);
	    	final Coordinate resultCoordinate = Coordinate.WGS84Coordinate(_coordinate.lat(), _coordinate.lon(), _coordinate.h());
	    	
	    	final ConvertAndFormat cwsFormat = ConvertAndFormat.getInstance();
	    	
	    	// Displayed offset is in grid units when both coordinates convert to the grid
	    	double dN = dLat;
	    	double dE = dLon;
	    	double dH = dAlt;
	    	
	    	// If either conversion fails, the header keeps the degree differences and shows
	    	// dN and dE in degrees.
	    	boolean gridOffset = false;
	    	if(cwsFormat.toCWSGrid(baseCoordinate) == true && cwsFormat.toCWSGrid(resultCoordinate) == true)
	    	{
	    		gridOffset = true;
		    	dN = resultCoordinate.n() - baseCoordinate.n();
		    	dE = resultCoordinate.e() - baseCoordinate.e();
		    	dH = resultCoordinate.h() - baseCoordinate.h();
	    	}
	    	
    		String baseStrings[] = cwsFormat.coordinateToStrings(baseCoordinate);
    		String resultStrings[] = cwsFormat.coordinateToStrings(resultCoordinate);
	    	
            ArrayList<String> baseData = new ArrayList<String>();
                	
        	// Each entry is a label and a value joined by a newline; VBRTKBaseListAdapter splits
        	// on it to fill its two text views.
        	baseData.add("Base\n" + _base.name);
        	// In the degree fallback the number uses Java's default double formatting, so 0.00001
        	// shows as dN:1.0E-5°; dH always goes through heightToStringWithUnits.
        	baseData.add("Offset\n" + 
        				"dN:" + (gridOffset ? cwsFormat.heightToStringWithUnits(dN) : dN + "°") + 
        				" dE:" + (gridOffset ? cwsFormat.heightToStringWithUnits(dE) : dE + "°") + 
        				" dH:" + cwsFormat.heightToStringWithUnits(dH));
        	
        	// Origin and Result rows are added only when the formatter returns at least three
        	// strings, and only the first three are joined with spaces.
        	if(baseStrings.length >= 3)
        		baseData.add("Origin:\n" + 
        				baseStrings[0] + " " + baseStrings[1] + " " + baseStrings[2]);
        	if(resultStrings.length >= 3)
        		baseData.add("Result:\n" + 
        				resultStrings[0] + " " + resultStrings[1] + " " + resultStrings[2]);
        	
        	VBRTKBaseListAdapter baseListAdapter = 
        			new VBRTKBaseListAdapter(this, baseData, null);
        	
            final ListView baseListView = (ListView)findViewById(R.id.listViewBase); 
            baseListView.setAdapter(baseListAdapter);

            // Points tied to this base's guid; each row shows its position before and after adding
            // dLat, dLon and dAlt.
            ArrayList<SurveyObject> vbPoints = jobDB.vbrtkPreparePoints(_base.guid);

            VBRTKPointListAdapter pointListAdapter = 
        			new VBRTKPointListAdapter(this, vbPoints, dLat, dLon, dAlt, null);
        	
        	final ListView pointListView = (ListView)findViewById(R.id.listViewPoints); 
        	pointListView.setAdapter(pointListAdapter);
		}
        
        // Listeners are attached on every resume, outside the preview block, so both buttons are
        // wired even when no base or target was found.
        Button applyButton = (Button)findViewById(R.id.buttonApply);
		applyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without both values Apply does nothing and the screen stays open.
				if(_base != null && _coordinate != null)
				{
					final JobDB jobDB = JobDB.getInstance();
					final int updated = jobDB.vbrtkBase(_base, _coordinate);
					
					// The toast appears only when vbrtkBase reports a positive count; the screen
					// closes either way.
					if(updated > 0)
					{
						String  text = "Base " + _base.name + " and " + updated + " points were corrected";
						Toast.makeText(VBRTKActivity.this, text, Toast.LENGTH_LONG).show();
					}
					
					closeActivity();
					navigateUpFromSameTask();
				}
			}});
		
		Button cancelButton = (Button)findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeActivity();
				navigateUpFromSameTask();
			}});
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);
	}
	
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		closeActivity();
	}
	

	@Override
	public void closeActivity() 
	{
		super.closeActivity();
	}
}
