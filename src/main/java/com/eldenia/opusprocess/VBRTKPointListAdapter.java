/*
 * Builds one row per survey object for the list_vbrtk_point layout, showing a point's name, its
 * current position and the position it would have after the base shift. The shift is the degree
 * and altitude difference given to the constructor, added to each point's latitude, longitude and
 * altitude; both positions are then converted by ConvertAndFormat and formatted as three strings.
 * Objects that are not points get an empty row.
 */
package com.eldenia.opusprocess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;

import java.util.ArrayList;

public class VBRTKPointListAdapter extends ArrayAdapter<SurveyObject> 
{
	public final Context _context;
	public ArrayList<SurveyObject> _points;
	public ArrayList<SurveyObject> _filtered_points;
	public SurveyObject _lastPoint = null;
	public View.OnClickListener _click_listener;
	/**
	 * Latitude and longitude deltas in degrees plus an altitude delta, taken as target minus base
	 * position; the same three values are applied to every row.
	 */
	public double _dLat;
	public double _dLon;
	public double _dAlt;
	
	public VBRTKPointListAdapter(Context context, ArrayList<SurveyObject> points, 
			double dLat, double dLon, double dAlt, View.OnClickListener on_click_listener) 
	{
		super(context, R.layout.list_vbrtk_point, points);
		
		_context = context;
		_points = points;
		_click_listener = on_click_listener;
		
		_dLat = dLat;
		_dLon = dLon;
		_dAlt = dAlt;
	}
	
	public ArrayList<SurveyObject> getPoints()
	{
		if(_filtered_points != null)
			return _filtered_points;
		
		return _points;		
	}
	
	@Override
	public int getCount() 
	{
		return getPoints().size();
	}

	@Override
	public SurveyObject getItem(int position) 
	{
		return getPoints().get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = 
		                (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 View rowView = inflater.inflate(R.layout.list_vbrtk_point, parent, false);
		 
		 SurveyObject point = getItem(position);
		 
		 // Non-point objects still take a list position but return the inflated layout with no
		 // text or tag, so the cast below happens only for OBJECT_POINT.
		 if(point.objectType != SurveyObject.EObjectType.OBJECT_POINT)
			 return rowView;
		 
		 SurveyPoint sp = (SurveyPoint)point;
		 
		 _lastPoint = sp;
		 		 
		 ImageButton btn = (ImageButton)rowView.findViewById(R.id.buttonAction);

		 if(btn != null)
		 {
			 // The button's tag is this row's SurveyPoint, and every row's button shares the
			 // listener given to the constructor.
			 btn.setTag(sp);
			 btn.setOnClickListener(_click_listener);
		 }

		 TextView pointNameText = (TextView)rowView.findViewById(R.id.textPointName);
		 TextView pointNorthOriginText = (TextView)rowView.findViewById(R.id.textPointNorthOrigin);
		 TextView pointEastOriginText = (TextView)rowView.findViewById(R.id.textPointEastOrigin);
		 TextView pointUpOriginText = (TextView)rowView.findViewById(R.id.textPointUpOrigin);
		 
		 TextView pointNorthResultText = (TextView)rowView.findViewById(R.id.textPointNorthResult);
		 TextView pointEastResultText = (TextView)rowView.findViewById(R.id.textPointEastResult);
		 TextView pointUpResultText = (TextView)rowView.findViewById(R.id.textPointUpResult);
		 
		 ConvertAndFormat cwsFormat = ConvertAndFormat.getInstance();
		 
		 Coordinate originCoord = sp.position.getCoordinateLatLon();
		 // The offset is added in degrees before any grid conversion, e.g. a point at lat 45.0
		 // with _dLat 0.00002 gets a result lat of 45.00002.
		 Coordinate resultCoord = Coordinate.WGS84Coordinate(originCoord.lat() + _dLat, originCoord.lon() + _dLon, originCoord.alt() + _dAlt);
		 
		 // Both coordinates are converted before formatting, and coordinateToStrings then formats
		 // whatever state each conversion left.
		 cwsFormat.toCWS(originCoord);
		 cwsFormat.toCWS(resultCoord);
		 
		 String[] originStr = cwsFormat.coordinateToStrings(originCoord);
		 String[] resultStr = cwsFormat.coordinateToStrings(resultCoord);
		 
		 pointNameText.setText(sp.name);
		 // Strings map by index to north, east and up; a null or short array leaves the missing
		 // fields as empty text.
		 pointNorthOriginText.setText(originStr != null && originStr.length > 0 ? originStr[0] : "");
		 pointEastOriginText.setText(originStr != null && originStr.length > 1 ? originStr[1] : "");
		 pointUpOriginText.setText(originStr != null && originStr.length > 2 ? originStr[2] : "");
		
		 pointNorthResultText.setText(resultStr != null && resultStr.length > 0 ? resultStr[0] : "");
		 pointEastResultText.setText(resultStr != null && resultStr.length > 1 ? resultStr[1] : "");
		 pointUpResultText.setText(resultStr != null && resultStr.length > 2 ? resultStr[2] : "");
		 
		 return rowView;
	}
}
