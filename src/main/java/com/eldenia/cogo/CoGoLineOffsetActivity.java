/*
 * Lets the user pick two points and stake out offset points along the line between them, across
 * several parallel tracks, saving its inputs in the "LineOffsets" ini group. The one editNumPoints
 * field holds either a point count or a segment length, and the count button switches between the
 * two while keeping each mode's text. computeResultCoordinate checks the inputs and fills the
 * strings that getCoGoTaskParamString and getReportData read, so it must run before them.
 * computePoints calls CoGoMath.StakeoutLineTask, names each result coordinate from its index and
 * adds it to _resultPoints. getMapObjects then draws the endpoints, the line between them and the
 * results.
 */
package com.eldenia.cogo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class CoGoLineOffsetActivity extends CoGoBaseActivity {

	/**
	 * editNumPoints shows only one mode at a time, so these two fields keep each mode's last text
	 * for when the user switches back.
	 */
	public String _stringNPoints = "";
	public String _stringSegmentLength = "";
	public String _stringNTracks = "";
	public String _stringTrackIncremenet = "";

	/**
	 * Assigned only by computeResultCoordinate once its checks pass; until then they are null in
	 * the task string and the report.
	 */
	public String _TracksStr;
	public String _OffsetStr;
	public String _PointsStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_line_offset);
		
		setSelectPoint1Listener();
		setSelectPoint2Listener();
		setSwapPointsListeners();
		setP1P2Table();

		setCountControls();
		setCreateButtonListener();
		
		// Runs after setCountControls, so the button title and the edit text end up matching the
		// count type read from the ini file.
		loadDataFromIni();
		
		setChangeResultDependsOnEdit((EditText)findViewById(R.id.editNumPoints));
		setChangeResultDependsOnEdit((EditText)findViewById(R.id.editNumTracks));
		setChangeResultDependsOnEdit((EditText)findViewById(R.id.editTrackIncremenent));
	}
	
	@Override
    public void onResume() {  
        super.onResume();
        
        checkResultPointName();
    }
		
	/**
	 * Wires the count button to switch between point count and segment length, then sets its first
	 * title.
	 */
	public void setCountControls() {
		Button btn = (Button) findViewById( R.id.buttonNumPoints );
		btn.setOnClickListener( new Button.OnClickListener() {
			public void onClick(View view) {
				EditText edit = (EditText) findViewById( R.id.editNumPoints );
				String str = edit.getText().toString();
				
				// Stores the current text under the mode being left before typeCount flips, so it
				// can be restored later.
				if( typeCount == COUNT_TYPE.NPOINTS ) {
					_stringNPoints = str;
				} else {
					_stringSegmentLength = str;
				}

				if( typeCount == COUNT_TYPE.NPOINTS )
					typeCount = COUNT_TYPE.SEGMENT_LENGTH;
				else
					typeCount = COUNT_TYPE.NPOINTS;

				String title = titleForCount();
				((Button)findViewById( R.id.buttonNumPoints)).setText(title);
				
				// Shows the text last kept for the newly chosen mode.
				if( typeCount == COUNT_TYPE.NPOINTS ) {
					edit.setText(_stringNPoints);
				} else {
					edit.setText(_stringSegmentLength);
				}

				updateResult();
				
				saveDataToIni();
			}
		});

		btn.setText(titleForCount());
	}

	/**
	 * Button label for the current count mode, also used as the %POINTS_TYPE% report value.
	 */
	public String titleForCount() {
		String title = __("Number of points");
		
		if( typeCount == COUNT_TYPE.SEGMENT_LENGTH )
			title = __("Segment length");
		
		return title;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void loadDataFromIni() {
		
		String group = getIniGroup();
		IniFile iniFile = getIniFile();
		
		_sp1 = getPoint1FromIni(iniFile, group);
		_sp2 = getPoint2FromIni(iniFile, group);
		
		// Defaults when a key is missing: 3 points, segment length 1.0, 3 tracks and a track
		// increment of 1.0.
		_stringNPoints = iniFile.extractIniValue(group, "NPoints", "3");
		_stringSegmentLength = iniFile.extractIniValue(group, "SegmentLength", "1.0");

		typeCount = stringToCountType(iniFile.extractIniValue(group, "CountType", ""));
		
		final Button button = (Button) findViewById( R.id.buttonNumPoints );
		button.setText(titleForCount());

		EditText edit = (EditText) findViewById( R.id.editNumPoints );
		edit.setText(typeCount == COUNT_TYPE.NPOINTS ? _stringNPoints : _stringSegmentLength);

		_stringNTracks = iniFile.extractIniValue(group, "NTracks", "3");
		edit = (EditText) findViewById( R.id.editNumTracks );
		edit.setText(_stringNTracks);
		
		_stringTrackIncremenet = iniFile.extractIniValue(group, "TrackIncrement", "1.0");
		edit = (EditText) findViewById( R.id.editTrackIncremenent );
		edit.setText(_stringTrackIncremenet);
		
		selectP1( _sp1 );

		selectP2( _sp2 );
	}
	
	@Override
	public void saveDataToIni() {
		
		String group = getIniGroup();
		IniFile iniFile = getIniFile();
		// The group is cleared before writing, and only the active count mode's value is written.
		// So the other mode's key is gone, and the next load falls back to its default ("3" or
		// "1.0").
		iniFile.removeGroup(group);
		
		savePoint1ToIniFile(iniFile, group, _sp1);
		savePoint2ToIniFile(iniFile, group, _sp2);
		
		EditText edit = (EditText) findViewById( R.id.editNumPoints );
		String valStr= edit.getText().toString();

		if( typeCount == COUNT_TYPE.NPOINTS ) {
			iniFile.setValue(group, "NPoints", valStr);
		} else if( typeCount == COUNT_TYPE.SEGMENT_LENGTH) {
			iniFile.setValue(group, "SegmentLength", valStr);
		}

		iniFile.setValue(group, "CountType",CountTypeToString(typeCount));
				
		edit = (EditText) findViewById( R.id.editNumTracks );
		iniFile.setValue(group, "NTracks", edit.getText().toString());
		
		edit = (EditText) findViewById( R.id.editTrackIncremenent );
		iniFile.setValue(group, "TrackIncrement", edit.getText().toString());
		
		iniFile.saveIniFile(iniFileName(), iniFile.getString());
	}
	
	@Override
	public void setResultCoord() {
		
	}
	
	@Override
	public String computeResultCoordinate() {
		// Returns null on success and a message otherwise. On success _spres gets a fresh, empty
		// Coordinate; any failure leaves it null.
		if( _spres == null )
			_spres = new SelectedPoint();
		
		_spres.cooordinate = null;

		ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
		
		EditText edit = (EditText) findViewById( R.id.editNumPoints );
		// Comma decimals are turned into dots, so "2,5" reads as 2.5.
		String valStr= edit.getText().toString().replace(',', '.').trim();

		int n = 0;
		
		if( typeCount==COUNT_TYPE.NPOINTS ) {
			
			try {
				// Text that does not parse leaves n at 0, which the check below rejects, as it
				// does negative counts.
				n = Integer.parseInt(valStr);
			} catch (NumberFormatException e) {
			}
			
			if( n <= 0 ) {
				return __("Wrong number of points!");
			}
			_PointsStr = ""+ n;
			
		} else if( typeCount==COUNT_TYPE.SEGMENT_LENGTH ) {
			double d = convertAndFormat.stringToHeight(valStr);
			// Lengths below 0.00001, and text that stringToHeight turns into NaN, are rejected.
			// The track increment is checked the same way.
			if( Double.isNaN(d) || d < 0.00001 ) {
				return __("Wrong segment length!");
			}
			_PointsStr = convertAndFormat.heightToStringWithUnits(d);
		}
		
					
		edit = (EditText) findViewById( R.id.editNumTracks );
		valStr = edit.getText().toString();

		n = 0;
		try {
			n = Integer.parseInt(valStr);
		} catch (NumberFormatException e) {
		}
		
		// Only zero and unparsable text are rejected here.
		if( n == 0 ) {
			return __("Wrong number of tracks!");
		}

		_TracksStr = "" + n;

		edit = (EditText) findViewById( R.id.editTrackIncremenent );
		valStr = edit.getText().toString();
		double offset = convertAndFormat.stringToHeight(valStr);
		
		if( Double.isNaN(offset) || offset < 0.00001 ) {
			return __("Wrong track increment!");
		}

		_OffsetStr = convertAndFormat.heightToStringWithUnits(offset);

		_spres.cooordinate = new Coordinate();
		
		return null;
	}
	
	@Override
	public String getCoGoTaskParamString() {
		// Builds, for example, "P1='A';P2='B';NPoints=3;Tracks=3;Offset=<formatted increment>".
		// The count is taken raw from the edit field, while the tracks and offset come from
		// strings computeResultCoordinate has already checked.
		String command = String.format("P1='%1$s';P2='%2$s';", _sp1.name, _sp2.name);
		String countStr = ((EditText) findViewById( R.id.editNumPoints )).getText().toString().replace(',', '.').trim();

		if( typeCount == COUNT_TYPE.NPOINTS ) {
			command += String.format("NPoints=%1$s;", countStr);
		} else {
			command += String.format("SegmentLength=%1$s;", countStr);
		}

		command += String.format("Tracks=%1$s;Offset=%2$s", _TracksStr, _OffsetStr);
		return command;
	}
	
	@Override
	public String computePoints() {	
		ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
		
		EditText edit = (EditText) findViewById( R.id.editNumTracks );
		String valStr = edit.getText().toString();

		int n = 0;
		try {
			n = Integer.parseInt(valStr);
		} catch (NumberFormatException e) {
		}
		
		if( n == 0 ) {
			return __("Wrong number of tracks!");
		}
		int numTracks = n;

		edit = (EditText) findViewById( R.id.editTrackIncremenent );
		String trackIncStr = edit.getText().toString();
		double trackIncrement = convertAndFormat.stringToHeight(trackIncStr);
		
		if( Double.isNaN(trackIncrement) || trackIncrement < 0.00001 ) {
			return __("Wrong track increment!");
		}
		
		String field = ((EditText) findViewById( R.id.editNumPoints )).getText().toString().replace(',', '.').trim();
		
		double distance = CoGoMath.InverseTaskDistance(_sp1.cooordinate, _sp2.cooordinate);

		double stepDistance = 1.0;

		Coordinate[] coords = null;

		int NPointsOnSegment = 1;
		
		if( typeCount==COUNT_TYPE.NPOINTS ) {
			
			int numPoints = 0;
			
			try {
				numPoints = Integer.parseInt(field);
			} catch (NumberFormatException e) {
			}

			if( numPoints <= 0 ) {
				return __("Wrong number of points!");
			}
			
			NPointsOnSegment = numPoints;
			
			coords = CoGoMath.StakeoutLineTask(_sp1.cooordinate, _sp2.cooordinate, numPoints, false, trackIncrement, numTracks);

			// Gives the spacing used for naming. For example, a distance of 100 with 3 points
			// gives 100 / 4 = 25.
			stepDistance = distance / (NPointsOnSegment+1);
			
		} else if( typeCount==COUNT_TYPE.SEGMENT_LENGTH ) {

			stepDistance = convertAndFormat.stringToHeight(field);
			
			if( Double.isNaN(stepDistance) || stepDistance < 0.00001 ) {
				return __("Wrong segment length!");
			}
		
			coords = CoGoMath.StakeoutLineTask(_sp1.cooordinate, _sp2.cooordinate, stepDistance, true, trackIncrement, numTracks);
		
			if( stepDistance > 0.00001 ) {
				// The cast truncates: a distance of 100 with a step of 30 gives 3 points per
				// track.
				NPointsOnSegment = (int) (distance / stepDistance);

			} else {
				NPointsOnSegment = 1;
			}
		}
		
		if( coords == null || coords.length == 0 ) {
			return __("Can't compute coordinates!");
		}

		((EditText) findViewById( R.id.editPResName )).getText().toString().trim();

		for(int i=0; i < coords.length; i++) {
			Coordinate c = coords[i];
			
			// Coordinates that toCWS rejects are skipped, but i still counts them, so later names
			// keep their positions.
			if( !convertAndFormat.toCWS(c) ) {
				continue;
			} 

			// Naming treats coords as groups of NPointsOnSegment per track. With N = 3 and step
			// 25, i = 4 gives track 1 and an along-line distance of (4 % 3 + 1) × 25 = 50.
			int segmentNumber = i / NPointsOnSegment;
			double offsetOnPerp = i % NPointsOnSegment + 1;
			offsetOnPerp *= stepDistance;
			
			double stationOnLine = segmentNumber * trackIncrement ;

			// Splits the distance into whole hundreds and a remainder. For example, 250 on track 1
			// with an increment of 1.0 becomes station 2 and remainder 50, giving
			// "2+50.000R1.000".
			int station = (int) ( offsetOnPerp / 100 );
			offsetOnPerp -= (double)(station * 100);
			
			char side = trackIncrement > 0 ? 'R' : 'L';

			// point name: station+remainder, side letter, track offset
			String name = String.format(Locale.US, "%1$d+%2$.3f%3$c%4$.3f", station, offsetOnPerp, side, stationOnLine);

			SelectedPoint pt = new SelectedPoint();
			// The formatted name is passed through generateNextPointName with the new point, and
			// its return value becomes the name.
			pt.name = generateNextPointName(name, pt);

			pt.cooordinate = c;		

			_resultPoints.add(pt);
		}
		
		return null;
	}

	@Override
	public ArrayList<?>getMapObjects() {
		ArrayList<Object> arr = new ArrayList<Object>();
		
		_sp1.drawableImage = R.drawable.green_circle;
		_sp2.drawableImage = R.drawable.green_circle;
		
		arr.add(_sp1);
		arr.add(_sp2);
		
		// The line's vertices are built from clones converted with toWGS84, while the endpoint
		// objects are added without conversion.
		Coordinate coord1 = _sp1.cooordinate.clone();
		Coordinate coord2 = _sp2.cooordinate.clone();
		
		ConvertAndFormat af = ConvertAndFormat.getInstance();
		
		af.toWGS84(coord1);
		af.toWGS84(coord2);
		
		VSComplexObject perpendicularLine = new VSComplexObject();
		perpendicularLine.addVertex(new VSVertex(coord1));
		perpendicularLine.addVertex(new VSVertex(coord2));

		arr.add(perpendicularLine);

		for(int i=0; i < _resultPoints.size(); i++) {
			Object o = _resultPoints.get(i);
			// Only SelectedPoint entries are drawn. Any other object in _resultPoints is skipped.
			if( o instanceof SelectedPoint ) {
				SelectedPoint p = (SelectedPoint)o; 
				p.drawableImage = R.drawable.red_circle;
				arr.add(p);
			}
		}
		
		return arr;
	}

	@Override
	public Map<String, String> getReportData() {
		// Adds this task's placeholders to the base report table, using the strings set by
		// computeResultCoordinate.
		Map<String, String> table = super.getReportData();
		
		table.put("%TRACKS%", _TracksStr);
		table.put("%OFFSET%", _OffsetStr);
		table.put("%POINTS_TYPE%", titleForCount());
		table.put("%POINTS%", _PointsStr);

		
		return table;
	}
	
	@Override
	public String getIniGroup() {
		return "LineOffsets";
	}

}
