/*
 * Sets up a total-station station from an occupation point (OC) and a backsight point (BS), all
 * held in the shared StartStationSettings singleton. onResume seeds that singleton from the
 * instrument and survey settings unless it is returning from a point picker, then fills the
 * controls and wires the buttons. Point pickers are started with request codes 225 and 226, and
 * onActivityResult writes the chosen point back into the singleton. Start copies the fields back,
 * validates them and computes the OC→BS azimuth. On a TS device it then sends the station and
 * angle to the instrument, and finally stores a TSStation in the job database.
 */
package com.eldenia.survey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.S910TSModel;
import com.eldenia.communication.TSModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jmate.communication.JMateModel;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPoint2ListAdapter;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.TSMeasurement;
import com.eldenia.storage.TSStation;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;

import java.util.Date;

public class StartStationQuickActivity extends JavadActivity {

	/**
	 * Set to true by selectPoint before a picker is launched; while it is true, onResume skips
	 * reloading the station from the instrument, so the point just picked is not overwritten.
	 */
	public boolean isFromSubView = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_start_station_quick);
		
		// On JMATE the backsight angle field starts from the instrument's stored backsight
		// horizontal angle.
		if (ReceiverModel.isJMATE()) {
			StartStationSettings.getInstance()._bs_angle_deg = JMateModel.getInstance().getBSHA();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		SurveySettings settings = SurveySettings.getInstance();
		StartStationSettings startStationSettings = StartStationSettings.getInstance();
		
		// Returning from a picker keeps whatever the user already entered in the singleton.
		if(!isFromSubView)
		{
			if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) {
				TSModel ts = (TSModel)ReceiverModel.getInstance();
				// The station string reported by the instrument is logged and handed to
				// SurveyModel.
				String tsNameSE = ts.getStationCoordinate();
				if(SurveyDebug.shouldWriteSurveyDebug()) 
					SurveyDebug.writeSurveyDebug("StartStationQuickActivity.onResume ts.getStationCoordinate() s=" + tsNameSE);
				
				SurveyModel.getInstance().setTSStation(tsNameSE);
				
				// HI is reset from the TS survey settings on each fresh resume, which startStation
				// updates after a successful setup.
				startStationSettings._hi = settings._ts_hi;
				// The stored TS position fills OC only when no OC exists yet, under the fixed name
				// "ts position".
				if(settings._ts_station_position_cws != null && startStationSettings._oc == null)
				{
					SelectedPoint sp = new SelectedPoint();
					sp.name = "ts position";
					sp.cooordinate = settings._ts_station_position_cws;
					startStationSettings._oc = sp;
				}
			}
		}
		
		ConvertAndFormat cnf = ConvertAndFormat.getInstance();
		TextView coordView = (TextView)findViewById(R.id.textStationCoords);
		String coord = "";
		if(startStationSettings._oc != null && startStationSettings._oc.cooordinate != null)
		{
			String[] cs = cnf.coordinateToStrings(startStationSettings._oc.cooordinate);
			String[] css = cnf.getShortCoordinateNamesForCS(startStationSettings._oc.cooordinate.csid);
			// Text is built only when both the axis names and the values have at least three
			// entries; otherwise the view is cleared.
			if(css != null && css.length >= 3 && cs != null && cs.length >= 3)
			{
				coord = css[0] + ":" + cs[0] + "\n" + css[1] + ":" + cs[1] + "\n" + css[2] + ":" + cs[2] + "\n";
			}
		}
		coordView.setText(coord);
		
		Button occupationPoint = (Button)findViewById(R.id.buttonOccupationPoint);
		occupationPoint.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Saves the typed HI and angle before leaving, because onResume redisplays
		    	// everything from the singleton.
		    	saveSettings();
		    	
		    	StartStationSettings settings = StartStationSettings.getInstance();
		    	// Request code 225 routes the picker's result to OC in onActivityResult.
		    	selectPoint(settings._oc, __("Select OP"), 225);
		    }
		});
		
		String ocName = __("Select OP");
		if(startStationSettings._oc != null && startStationSettings._oc.name != null && startStationSettings._oc.name.length() > 0)
		{
			ocName = startStationSettings._oc.name;
		}
		occupationPoint.setText(ocName);
		
		
		Button bsPoint = (Button)findViewById(R.id.buttonBackSitePoint);
		bsPoint.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	saveSettings();
		    	
		    	StartStationSettings settings = StartStationSettings.getInstance();
		    	// Request code 226 routes the picker's result to BS.
		    	selectPoint(settings._bs, __("Select BS"), 226);
		    }
		});

		String bsName = __("Select BS");
		if(startStationSettings._bs != null && startStationSettings._bs.name != null && startStationSettings._bs.name.length() > 0)
		{
			bsName = startStationSettings._bs.name;
		}
		bsPoint.setText(bsName);

		setP1P2Table();
		
		EditText hi = (EditText)findViewById(R.id.editHI);
		hi.setText(cnf.heightToStringWithUnits(startStationSettings._hi));

		EditText bs_fwd_angle = (EditText)findViewById(R.id.editBackSightAngle);
		bs_fwd_angle.setText(cnf.angleToStringUpToSec(startStationSettings._bs_angle_deg));
		
		Button measureBSPoint = (Button)findViewById(R.id.buttonMeasureBackSitePoint);
		measureBSPoint.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	ConvertAndFormat cnf = ConvertAndFormat.getInstance();
		    	EditText hiCtrl = (EditText)findViewById(R.id.editHI);
		    	
		    	// Only HI is copied here; measureBS replaces the angle field with the measured
		    	// value.
		    	StartStationSettings.getInstance()._hi = cnf.stringToHeight(hiCtrl.getText().toString());
		    	
		    	measureBS();
		    }
		});

		// These controls are shown only for JMATE or S910 instruments; ids missing from the layout
		// are skipped.
		int[] jmate = {R.id.textBackSightAngle, R.id.editBackSightAngle, R.id.buttonMeasureBackSitePoint};
		for(int i=0;i<jmate.length;i++)
		{
			View v = findViewById(jmate[i]);
			if(v == null)continue;
			v.setVisibility(ReceiverModel.isJMATE() || ReceiverModel.isS910() ? View.VISIBLE : View.GONE);
		}

		Button startStation = (Button)findViewById(R.id.buttonStartStation);
		startStation.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// The order is save, validate, then start; each step returns 0 or a string
		    	// resource id to show, and the screen closes only when all succeed.
		    	saveSettings();
		    	
		    	int ret = checkSetting();
		    	if(ret != 0)
		    	{
		    		showToastLong(ret);
		    		return;
		    	}
		    	
		    	ret = startStation();
		    	if(ret != 0)
		    	{
		    		showToastLong(ret);
		    		return;
		    	}
		    	
		    	finish();
		    }
		});
		if(SurveyDebug.shouldWriteSurveyDebug()) 
		SurveyDebug.writeSurveyDebug("StartStationQuickActivity.onResume is over");
	}
	
	/**
	 * A two-row list: row 0 is a header, and row 1 shows bearing, distance and dN/dE/dH from the
	 * first point to the second.
	 */
	public class Info2PointListAdapter extends ArrayAdapter<String> {

		public Coordinate _p1;
		public Coordinate _p2;
		
		public Info2PointListAdapter (Context context, Coordinate p1, Coordinate p2) {
			super(context, 0, new String[] {"header", "items"});
			
			// Clones are converted to the CWS grid, so the singleton's stored coordinates keep
			// their own system.
			_p1 = p1 == null ? null : p1.clone();
			_p2 = p2 == null ? null : p2.clone();

			ConvertAndFormat cnf = ConvertAndFormat.getInstance();
			if(_p1 != null)cnf.toCWSGrid(_p1);
			if(_p2 != null)cnf.toCWSGrid(_p2);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = getItem(position);
		    int resource = position == 0 ? R.layout.info_2point_list_header_survey : R.layout.info_2point_list_items_survey;
		    
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// A new row is inflated on every call, with the header layout for position 0.
			View view = inflater.inflate(resource, parent, false);
			if(position != 0)
			{
				String beardingStr = "---";
				String diststr = "---";
				String dNstr = "---";
				String dEstr = "---";
				String dZstr = "---";
				
				// If either point is missing, every value stays "---".
				if(_p1 != null && _p2 != null)
				{
					ConvertAndFormat cnf = ConvertAndFormat.getInstance();
					// The bearing comes back in radians and is shown in degrees.
					double bearing_deg = DEG2RAD.Rad2Deg(CoGoMath.InverseTaskBearing(_p1, _p2));
					beardingStr = cnf.angleToStringUpToSec(bearing_deg);
					diststr = cnf.heightToStringWithUnits(CoGoMath.InverseTaskDistance(_p1, _p2));
					
					// Differences are second minus first; for example, N 100 → 130 gives dN = 30.
					dNstr = cnf.heightToStringWithUnits(_p2.n() - _p1.n());
					dEstr = cnf.heightToStringWithUnits(_p2.e() - _p1.e());
					dZstr = cnf.heightToStringWithUnits(_p2.h() - _p1.h());
				}
				
				TextView textBearing = (TextView)view.findViewById(R.id.textBearing);
				textBearing.setText(beardingStr);
				
				TextView textDistance = (TextView)view.findViewById(R.id.textDistance);
				textDistance.setText(diststr);
				
				TextView textDN = (TextView)view.findViewById(R.id.textDN);
				textDN.setText(dNstr);

				TextView textDE = (TextView)view.findViewById(R.id.textDE);
				textDE.setText(dEstr);
				
				TextView textDH = (TextView)view.findViewById(R.id.textDH);
				textDH.setText(dZstr);

			}
			
			return view;
		}
	}
	
	/**
	 * Rebuilds the table from the current OC and BS coordinates, then sizes the list to fit its
	 * rows.
	 */
	public void setP1P2Table () {
		ListView listUsed = (ListView) findViewById(R.id.listViewInfo);
		if (listUsed == null)
			return;
		
		StartStationSettings settings = StartStationSettings.getInstance();
		
		Coordinate p1 = settings._oc == null ? null : settings._oc.cooordinate;
		Coordinate p2 = settings._bs == null ? null : settings._bs.cooordinate;
		
		listUsed.setAdapter(new Info2PointListAdapter(this, p1, p2));
		// height based on items in list
		setListViewHeightBasedOnChildren(listUsed);
	}
	
	/**
	 * Measures each row and sets the list's height to the sum plus the dividers between rows; for
	 * example, rows of 40 and 60 with a divider of 1 give 101.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back in as convertView.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                // The first row gets explicit layout params before it is measured.
                view.setLayoutParams(new ViewGroup.LayoutParams
                        (desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

	/**
	 * Preselects the current point's name, passes the title, COGO mode and the CWS csid, and
	 * starts the picker; returnid tells onActivityResult which field the result fills.
	 */
	public void selectPoint(SelectedPoint sp, String title, int returnid) {
		isFromSubView = true;
		String selectName = "";
		if(sp != null && sp.name != null)
		{
			selectName = sp.name;
		}
		
		SelectPoint2ListAdapter.setSelectedPointName(selectName);
		
		Intent intent = new Intent(this, SelectPoint2Activity.class);
		intent.putExtra("Title", title);
		intent.putExtra("SelectMode", "COGO");
		intent.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
		
		if(sp != null && sp.name != null)
		{
			intent.putExtra("SelectedPointName", sp.name);
		}
		
		startActivityForResult(intent, returnid);
	}
	public void measureBS() {
		// On S910 the instrument's H0 is cleared before measuring.
		if (ReceiverModel.isS910())
			((S910TSModel)ReceiverModel.getInstance()).cleanH0Deg();
		TSEpoch epochts = SurveyModel.getInstance().measureTS(true);
		if(SurveyDebug.shouldWriteSurveyDebug()) 
		SurveyDebug.writeSurveyDebug("StartStationQuickActivity.measureBS epochts.hasHAVAD=" + (epochts != null && epochts.hasHAVAD));
		// With no epoch, or no HA/VA/distance, nothing changes.
		if (epochts == null || !epochts.hasHAVAD)
			return;
		if (ReceiverModel.isS910()) {
			S910TSModel ts = (S910TSModel)ReceiverModel.getInstance();
			// On S910 the measured HA, VA and distance are also stored on the instrument as the
			// backsight observation.
			ts.setBSHAVAD(epochts.ha, epochts.getVA(), epochts.d);
		}
		
		ConvertAndFormat cnf = ConvertAndFormat.getInstance();
		double ha_deg = epochts.ha;

		EditText beardingStr = (EditText)findViewById(R.id.editBackSightAngle);
		beardingStr.setText(cnf.angleToString(ha_deg));
		
		// The raw measured HA becomes the backsight angle that saveSettings later parses back from
		// the field.
		StartStationSettings.getInstance()._bs_angle_deg = ha_deg;
	}
	
	/**
	 * A cancelled or failed result leaves the settings unchanged; 227 only re-reads the backsight
	 * angle from a JMATE instrument.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	// Check which request we're responding to 
    	if (requestCode == 225) { 
    		// Make sure the request was successful 
    		if (resultCode == RESULT_OK) {
    			SelectedPoint sp = SelectPoint2Activity.getSelectedPoint();
    			StartStationSettings settings = StartStationSettings.getInstance();
    			settings._oc = sp;
    		} 
    	}
    	
    	if (requestCode == 226) { 
    		// Make sure the request was successful 
    		if (resultCode == RESULT_OK) {
    			SelectedPoint sp = SelectPoint2Activity.getSelectedPoint();
    			StartStationSettings settings = StartStationSettings.getInstance();
    			settings._bs = sp;
    		} 
    	}

    	if (requestCode == 227) { 
    		// Make sure the request was successful 
    		if (resultCode == RESULT_OK) {
    			StartStationSettings settings = StartStationSettings.getInstance();
    			if (ReceiverModel.isJMATE()) {
    				JMateModel ts = (JMateModel)ReceiverModel.getInstance();
    				settings._bs_angle_deg = ts.getBSHA();
    			}
    		} 
    	}
	}
	
	/**
	 * Copies HI and the backsight angle from the fields into the singleton, then writes the
	 * singleton to its INI file.
	 */
	public void saveSettings() {
    	StartStationSettings settings = StartStationSettings.getInstance();
    	ConvertAndFormat cnf = ConvertAndFormat.getInstance();

    	EditText hi = (EditText)findViewById(R.id.editHI);
    	settings._hi = cnf.stringToHeight(hi.getText().toString());

    	EditText bearing = (EditText)findViewById(R.id.editBackSightAngle);
    	settings._bs_angle_deg = cnf.stringToAngle(bearing.getText().toString());

    	settings.saveToFile();
	}
	
	/**
	 * Returns the message id of the first failing check, or 0; HI must be a number within ±1000,
	 * so 1000.5 fails and -2 passes.
	 */
	public int checkSetting() {
    	StartStationSettings settings = StartStationSettings.getInstance();

    	if(settings._oc == null || settings._oc.cooordinate == null)
    	{
    		return R.string.oc_is_not_selected;
    	}
    	if(settings._bs == null || settings._bs.cooordinate == null)
    	{
    		return R.string.bs_is_not_selected;
    	}
    	if(Double.isNaN(settings._hi) || Math.abs(settings._hi) > 1000.)
    	{
    		return R.string.wrong_hi;
    	}
    	return 0;
	}
	
	/**
	 * Returns 0 on success or the string resource id of the first failure; a TS failure returns
	 * before anything is stored in the job.
	 */
	public int startStation() {
    	StartStationSettings settings = StartStationSettings.getInstance();

    	if(settings._oc == null || settings._oc.cooordinate == null)
    	{
    		return R.string.station_point_is_not_set;
    	}
    	if(settings._bs == null || settings._bs.cooordinate == null)
    	{
    		return R.string.backsight_point_is_not_set;
    	}
    	
    	ConvertAndFormat cnf = ConvertAndFormat.getInstance();
    	
    	// Both points are cloned before conversion to CWS, so the stored points keep their
    	// original system.
    	Coordinate ocCWS = settings._oc.cooordinate.clone();
    	if(cnf.toCWS(ocCWS) == false)
    	{
    		return R.string.cant_convert_occupation_point_to_cws;
    	}
    	
    	Coordinate bsCWS = settings._bs.cooordinate.clone();
    	if(cnf.toCWS(bsCWS) == false)
    	{
    		return R.string.cant_convert_backsight_point_to_cws;
    	}
    	
    	double dN = bsCWS.n() - ocCWS.n();
    	double dE = bsCWS.e() - ocCWS.e();
    	// The azimuth is clockwise from north: atan2(dE, dN), moved into 0..2π; for example, dN =
    	// 0 and dE = -10 give -π/2, which becomes 3π/2 (270°).
    	double angle = Math.atan2(dE, dN);
    	if(angle < 0.)angle += Math.PI*2.;
    	
    	if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) {
    		SurveySettings set = SurveySettings.getInstance();
			TSModel ts = (TSModel)ReceiverModel.getInstance();
			// The reflector height sent to the instrument is the sum of the prism height and its
			// constant offset.
			boolean b = ts.setStation(ocCWS.n(), ocCWS.e(), ocCWS.h(), settings._hi, set._ts_hr + set._ts_hr_const);
			if(SurveyDebug.shouldWriteSurveyDebug()) 
			SurveyDebug.writeSurveyDebug("StartStationQuickActivity.startStation ts.getStationCoordinate() returns" + b);
			if(!b)
			{
				return R.string.station_point_is_not_set;
			}
			double angledeg = DEG2RAD.Rad2Deg(angle);
			if(SurveyDebug.shouldWriteSurveyDebug()) 
			SurveyDebug.writeSurveyDebug("StartStationQuickActivity.startStation angledeg=" + angledeg);
			// The OC→BS azimuth, in degrees, is set as the instrument's orientation.
			b = ts.setAngle(angledeg);
			if(SurveyDebug.shouldWriteSurveyDebug()) 
			SurveyDebug.writeSurveyDebug("StartStationQuickActivity.startStation ts.setAngle() returns" + b);
			if(!b)
			{
				return R.string.backsight_point_is_not_set;
			}
		}

		SurveySettings ts_settings = SurveySettings.getInstance();
		// HI is kept as the TS default, which onResume reloads on the next fresh visit.
		ts_settings._ts_hi = settings._hi;
		ts_settings.saveSettings(this);
		
		JobDB job = JobDB.getInstance();
		{
			TSStation st = new TSStation();
			
			// The job generates a name based on "station_" plus the OC name.
			String st_name = job.generateNextTSPointNameForAdd("station_" + settings._oc.name);
			st.name = st_name;
			st.code = settings._oc.code;
			st.description = settings._oc.description;
			st.measurement = new TSMeasurement();
			st.measurement.fromPoint = settings._oc.name;
			st.measurement.toPoint = settings._bs.name;
			st.measurement.mark = ts_settings._ts_prism;
			st.measurement.mark_height = ts_settings._ts_hr;
			st.measurement.mark_height_offset = ts_settings._ts_hr_const;
			st.measurement.instrument_height = settings._hi;
			
			st.measurement.starttime = JobDB.getJobDateFormater().format(new Date());
			st.measurement.endtime = JobDB.getJobDateFormater().format(new Date());
			
			st.measurement.circle = 0;
			st.measurement.condition = 0;

			// The horizontal OC→BS distance in CWS; for example, dN = 3 and dE = 4 give 5.
			st.measurement.distance = Math.sqrt(dN*dN + dE*dE);
			
			st.measurement.distance_type = 1;
			st.measurement.hasHAVAD = false;
			
			st.measurement.temp = 0;
			st.measurement.Krefl = 0;
			
			st.measurement.epoch_accepted = 0;
			st.measurement.epoch_rejected = 0;
			st.measurement.epoch_total = 0;
			
			// The station keeps a clone of OC in its original coordinate system, not the CWS copy.
			st.setCoordinates(settings._oc.cooordinate.clone());
			st.instrument_height = settings._hi;
			st.time = JobDB.getJobDateFormater().format(new Date());
			
			if(job.storeTSStation(st) == false)
			{
				return R.string.cant_save_station_to_controller;
			}

			// Becomes the current station only after a successful store.
			ts_settings._ts_station = st;
		}
		
		return 0;
	}

	@Override
	public void closeActivity() {
		saveSettings();
	}
}
