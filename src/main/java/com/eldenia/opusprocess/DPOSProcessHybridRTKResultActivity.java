/*
 * Shows hybrid RTK results passed in through the launching Intent, lets the user pick which items
 * to keep, and writes the picked ones into the job. onResume takes the serialized item list, binds
 * it to the list view, stores the Result string and wires the Save and Cancel buttons. Save calls
 * saveResults, which writes each selected item's report file and updates the survey point matched
 * by file name. When saving succeeds, and also on Cancel and on the home button, the activity
 * finishes with RESULT_OK and ReturnBack set to "yes".
 */
package com.eldenia.opusprocess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.ThemeUtils;

import java.io.File;
import java.util.ArrayList;

public class DPOSProcessHybridRTKResultActivity extends JavadActivity {
	/**
	 * Raw Result string from the launching intent, or "" when none was passed.
	 */
	public String _json;
	/**
	 * Items received in onResume; saveResults walks this list.
	 */
	public ArrayList<HybridRTKItem> _items;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_process_hybrid_rtk_result);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.file_list);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Unlike the buttons, this path returns the launching intent itself as the result, with
		// ReturnBack added to the extras it already holds.
		case android.R.id.home:
		{
			closeActivity();
			Intent intent = getIntent();
			intent.putExtra("ReturnBack", "yes");
			setResult(Activity.RESULT_OK, intent);
			finish();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Intent intent = getIntent();
		
		if(intent.hasExtra("FileNames"))
		{
			try
			{
				_items = (ArrayList<HybridRTKItem>)intent.getSerializableExtra("FileNames");
				// Removing the extra stops a later onResume on the same intent from rebuilding the
				// list. The adapter and _items from the first pass stay in place.
				intent.removeExtra("FileNames");
				
				HybridRTKResultListAdapter adapter = new HybridRTKResultListAdapter(
						this, 
						this._items);
				
				ListView listview = (ListView)findViewById(R.id.listView1);
				listview.setAdapter(adapter);
			}
			catch(Exception ex)
			{
				// A failed cast or lookup is only logged, and the list stays unset.
				ex.printStackTrace();
			}
		}
		
		if(intent.hasExtra("Result"))
		{
			_json = getIntent().getStringExtra("Result");
		}
		else
		{
			_json = "";
		}
		
		Button button;
		button = (Button)findViewById(R.id.buttonSave);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On success the screen closes with ReturnBack; on failure a message is shown and
				// the screen stays open.
				if(saveResults())
				{
					Toast.makeText(DPOSProcessHybridRTKResultActivity.this, __("HybridRTK is over"), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("ReturnBack", "yes");
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				else
					Toast.makeText(DPOSProcessHybridRTKResultActivity.this, __("HybridRTK saved with errors"), Toast.LENGTH_SHORT).show();
			}
    	});
		ThemeUtils.setButtonBackgroundForTheme(this, button);
		
		button = (Button)findViewById(R.id.buttonCancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("ReturnBack", "yes");
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
    	});
		ThemeUtils.setButtonBackgroundForTheme(this, button);
	}

	@Override
	public void closeActivity() {
		super.closeActivity();
	}
	
	/**
	 * Returns false if any selected item with an existing file has no coordinate, but the other
	 * items are still processed. Finding no matching point does not count as a failure.
	 */
	public boolean saveResults()
	{
		boolean toReturn = true;
		JobDB jobdb = JobDB.getInstance();
		
		for(HybridRTKItem item : this._items)
		{
			if(!item.isSelected())
				continue;
			
			if(item.fullName == null || !item.fullName.exists())
				continue;
			
			if(item.report != null && item.report.length() > 0)
			{
				// Any existing report file is deleted first, and the item's report text is written
				// in its place.
				File report_filename = OPUSProcessFile.getResultFile(item.fullName, OPUSProcessFile.ProcessType.DPOS);
				if(report_filename.exists())
					report_filename.delete();
	
				TextFile.saveTextFile(report_filename, item.report);
			}
			
			if(item.coordinate == null)
			{
				toReturn = false;
				continue;
			}
			// The conversion to WGS84 works on a clone, not on item.coordinate.
			Coordinate wgs84 = item.coordinate.clone();
			ConvertAndFormat.getInstance().toWGS84(wgs84);
			
			// Search in the job
			SurveyObject object = jobdb.findSurveyPointByHybridRTKFilename(item.fullName.getName());
			// Points are matched by the bare file name; objects of other types are left unchanged.
			if(object != null && object.objectType == SurveyObject.EObjectType.OBJECT_POINT)
			{
				SurveyPoint point = (SurveyPoint)object;
				point.accepted_epoch_count = 1;
				Coordinate coord = point.position.getCoordinateLatLon();
				// The current position becomes the origin only if none is set yet, so saving again
				// keeps the first origin.
				if(coord != null && !point.position.isHasOriginCoordinate())
				{
					point.position.setOriginLatLonHgt(coord.lat(), coord.lon(), coord.alt());
				}
				
				point.position.setLatLonHgt(wgs84.lat(), wgs84.lon(), wgs84.alt());
				point.position.hasNEH = false;
				point.position.solution_type = (item.isFixed) ? 4 : 3;
				if(item.hasRMS){
					// Horizontal RMS combines north and east: rms_n 0.03 and rms_e 0.04 give
					// sqrt(0.0009+0.0016) = 0.05. The item's rms_h becomes the vertical value.
					point.position.rms_h = Math.sqrt(item.rms_n*item.rms_n+item.rms_e*item.rms_e);
					point.position.rms_v = item.rms_h;
				}

				point.hybridRTKStatus = 1;
				jobdb.updateSurveyPoint(point.getName(), point);
			}
		}
		
		return toReturn;
	}

}
