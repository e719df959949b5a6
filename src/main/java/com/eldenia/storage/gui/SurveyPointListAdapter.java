/*
 * Builds editable list rows for survey points and trajectories and saves edits made in those rows
 * back to the JobDB singleton. getView inflates a row and fills its coordinate, code, solution,
 * antenna and base-station fields. It tags every editable field with its SurveyObject. The
 * listeners created once in the constructor read that tag when editing ends (IME Done or Next, or
 * focus loss), write the new name, code or description into the object, and persist it through
 * saveUpdatedPoint. Codes are shown with their feature values appended, so the code listeners
 * strip that suffix before saving.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.antenna.AntennaData;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyObject.EObjectType;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;

import java.util.List;

public class SurveyPointListAdapter extends ListItemAdapter {
	
	/**
	 * Set on every getView call, so it holds the object of the row built most recently, which
	 * follows render order rather than selection.
	 */
	public SurveyObject _lastPoint = null;
	
	public JavadActivity _context;
	
	/**
	 * Each of these listener instances is shared by all rows; a listener finds the object to edit
	 * only through the view's tag, which getView must set.
	 */
	public TextView.OnEditorActionListener _editorActionListenerName, _editorActionListenerCode, _editorActionListenerDescription;
	public View.OnFocusChangeListener _focusChangeListenerName, _focusChangeListenerCode, _focusChangeListenerDescription;
	
	public SurveyPointListAdapter(Context context, List<ListItem> values, View.OnClickListener listener) {
		super(context, R.layout.list_points, values, listener);
		// The cast requires a JavadActivity; any other non-null Context throws ClassCastException
		// here.
		_context = (JavadActivity)context;
		
		_editorActionListenerName = new TextView.OnEditorActionListener() {
	        @SuppressWarnings("unchecked")
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
	            	String newValue = v.getText().toString();
	               	// The name is read before it is overwritten, so saveUpdatedPoint receives both
	               	// the old name and the object that already carries the new one.
	               	SurveyObject editedPoint = (SurveyObject)v.getTag();
	            	String oldPointName = editedPoint.name;
	            	editedPoint.name = newValue;
	            	saveUpdatedPoint(oldPointName, editedPoint);
	            }
	            // Returning false leaves the action unconsumed, so the IME's default handling
	            // still runs, such as moving focus for Next.
	            return false;
	        }
	    };    	
		_focusChangeListenerName = 					
			new View.OnFocusChangeListener() {
			    @SuppressWarnings("unchecked")
				@Override
			    public void onFocusChange(View v, boolean hasFocus) {
			        // Saving on focus loss covers edits that are left by tapping elsewhere instead
			        // of pressing Done or Next.
			        if (!hasFocus) {
			        	String newValue = ((TextView)v).getText().toString();
		            	SurveyObject editedPoint = (SurveyObject)v.getTag();
		            	String oldPointName = editedPoint.name;
		            	editedPoint.name = newValue;
		            	saveUpdatedPoint(oldPointName, editedPoint);
			        }
			    }
			};
		_editorActionListenerCode = new TextView.OnEditorActionListener() {
	        @SuppressWarnings("unchecked")
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
	            	String newValue = v.getText().toString();
		            SurveyObject editedPoint = (SurveyObject)v.getTag();
	            	// The field shows the code followed by ",feature=value" pairs; stripping them
	            	// keeps those pairs out of the stored code. The name is unchanged, so the
	            	// current name is passed as the old name.
	            	editedPoint.code = stripFeatureValues(editedPoint, newValue);
	            	saveUpdatedPoint(editedPoint.name, editedPoint);
	            }
	            return false;
	        }
	    };    	
		_focusChangeListenerCode = 					
			new View.OnFocusChangeListener() {
			    @SuppressWarnings("unchecked")
				@Override
			    public void onFocusChange(View v, boolean hasFocus) {
			        if (!hasFocus) {
			        	String newValue = ((TextView)v).getText().toString();
			            SurveyObject editedPoint = (SurveyObject)v.getTag();
		            	editedPoint.code = stripFeatureValues(editedPoint, newValue);
		            	saveUpdatedPoint(editedPoint.name, editedPoint);
			        }
			    }
			};
		_editorActionListenerDescription = new TextView.OnEditorActionListener() {
	        @SuppressWarnings("unchecked")
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
	            	String newValue = v.getText().toString();
		            SurveyObject editedPoint = (SurveyObject)v.getTag();
	            	// The description is stored exactly as typed; nothing is appended to it on
	            	// display, so nothing needs stripping.
	            	editedPoint.description = newValue;
	            	saveUpdatedPoint(editedPoint.name, editedPoint);
	            }
	            return false;
	        }
	    };    	
		_focusChangeListenerDescription = 					
			new View.OnFocusChangeListener() {
			    @SuppressWarnings("unchecked")
				@Override
			    public void onFocusChange(View v, boolean hasFocus) {
			        if (!hasFocus) {
			        	String newValue = ((TextView)v).getText().toString();
			            SurveyObject editedPoint = (SurveyObject)v.getTag();
		            	editedPoint.description = newValue;
		            	saveUpdatedPoint(editedPoint.name, editedPoint);
			        }
			    }
			};
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so no state from an
		// earlier row carries over.
		View rowView = inflater.inflate(R.layout.list_points, parent, false);
		// Items that are not SurveyObjects produce a null row.
		if(!(getItem(position) instanceof SurveyObject)) return null;
		
		final SurveyObject surveyPoint = (SurveyObject)getItem(position);
		_lastPoint = surveyPoint;
		
		CheckBox chkMark = (CheckBox)rowView.findViewById(R.id.checkbox);
		if (chkMark != null) {
			// Clicks on the checkbox go to the adapter itself; the tag tells it which object was
			// clicked.
			chkMark.setVisibility(isCheckMark() ? View.VISIBLE : View.GONE);
			chkMark.setChecked(surveyPoint.isSelected());
			chkMark.setTag(surveyPoint);
			chkMark.setOnClickListener(this);
		}
		
		ImageButton buttonAction = (ImageButton) rowView.findViewById(R.id.buttonAction);
		if(buttonAction != null) {
			buttonAction.setTag(surveyPoint);
			buttonAction.setOnClickListener(_click_listener);
		}
		
		EditText pointName = (EditText)rowView.findViewById(R.id.editPointName);
		TextView pointNorth = (TextView)rowView.findViewById(R.id.textPointNorth);
		TextView pointEast = (TextView)rowView.findViewById(R.id.textPointEast);
		TextView pointUp = (TextView)rowView.findViewById(R.id.textPointUp);
		EditText pointCode = (EditText)rowView.findViewById(R.id.editPointCode);
		EditText pointDescription = (EditText)rowView.findViewById(R.id.editPointDescription);
		TextView pointSolution = (TextView)rowView.findViewById(R.id.textPointSolution);
		TextView pointAntenna = (TextView)rowView.findViewById(R.id.textPointAntenna);
		TextView pointRTKBase = (TextView)rowView.findViewById(R.id.textPointRTKBase);
		TextView pointRTKBaseDistance = (TextView)rowView.findViewById(R.id.textPointRTKBaseDistance);
		TextView pointRTKBaseAntenna = (TextView)rowView.findViewById(R.id.textPointRTKBaseAntenna);
		
		ConvertAndFormat formatter = ConvertAndFormat.getInstance();
		
		pointName.setText(surveyPoint.name);
		// Names of objects without a base are drawn red; the others copy the code field's color
		// list so they match the default text color.
		if (surveyPoint.base == null)
			pointName.setTextColor(Color.RED);
		else
			pointName.setTextColor(pointCode.getTextColors());
		
		if (surveyPoint.objectType == EObjectType.OBJECT_POINT) {
			SurveyPoint sp = (SurveyPoint)surveyPoint;
			Coordinate coord = sp.getCoordinateClone();
			// toCWS changes coord in place before it is split into up to three strings; any
			// missing entry shows as empty text.
			formatter.toCWS(coord);
			String[] coordStr = formatter.coordinateToStrings(coord);
			pointNorth.setText( (coordStr != null && coordStr.length > 0) ? coordStr[0] : "" );
			pointEast.setText( (coordStr != null && coordStr.length > 1) ? coordStr[1] : "" );
			pointUp.setText( (coordStr != null && coordStr.length > 2) ? coordStr[2] : "" );
		} else if (surveyPoint.objectType == EObjectType.OBJECT_TRAJECTORY) {
			SurveyTrajectory st = (SurveyTrajectory)surveyPoint;
			// Untranslated text is used when _context is null.
			pointNorth.setText(_context != null ? _context.__("Trajectory"): "Trajectory");
			if (st.hasVertexes()) {
				Integer nVertexes = st.getVertexCount();
				// For example, 12 vertexes give the localized form of "12 vertices".
				pointEast.setText(_context != null ? String.format(_context.__("%d vertices"), nVertexes) : nVertexes+" vertices");
			} else
				pointEast.setText("");
			pointUp.setText("");
		} else {
			pointNorth.setText("");
			pointEast.setText("");
			pointUp.setText("");
		}
		
		String codeStr;
		// Feature values are appended only when a code exists: code "TREE" with values (H,5) and
		// (S,oak) shows "TREE,H=5,S=oak". stripFeatureValues checks the same condition.
		if(surveyPoint.code != null && surveyPoint.code.length() > 0){
			codeStr = surveyPoint.code;
			if (surveyPoint.featurecodevalues != null) {
				for (FeatureCodeFeatureValue fcdfv : surveyPoint.featurecodevalues) {
					codeStr = codeStr + "," + fcdfv.feature + "=" + fcdfv.value;
				}
			}
		} else
			codeStr = "";
		pointCode.setText(codeStr);
		pointDescription.setText(surveyPoint.description);

		String solutionStr = "";
		if (surveyPoint.objectType == EObjectType.OBJECT_POINT) {
			SurveyPoint sp = (SurveyPoint)surveyPoint;
			if (sp.position != null) {
				// For example, solution_type 4 with 2 RTK engines gives the type name followed by
				// "(2)", then " RTPK" if RTPK text exists, then a second line with HRMS in height
				// units.
				solutionStr = GPSEpoch.solutionTypeToString(sp.position.solution_type);
				if (sp.position.solution_type == 4 && sp.position.numberOfRTKEngines > 0)
					solutionStr = solutionStr + "("+sp.position.numberOfRTKEngines+")";
				if (sp.RTPK != null && sp.RTPK.length() > 0)
					solutionStr = solutionStr + " RTPK";
				solutionStr += "\n" + _context.__("HRMS") + ":" + formatter.heightToStringWithUnits(sp.position.rms_h);
			}
		} else if (surveyPoint.objectType == EObjectType.OBJECT_TRAJECTORY) {
			solutionStr = _context.__("Trajectory");
		}
		pointSolution.setText(solutionStr);
		
		String antStr = formatter.antennaHeightToString(surveyPoint.antenna_id, surveyPoint.antenna_height, 
				surveyPoint.isAntennaHeightSlant, surveyPoint.antenna_vertical_offset);
		// The raw antenna id is printed before the formatted height text.
		pointAntenna.setText(surveyPoint.antenna_id + " "+antStr);
		
		String distanceStr = "";
		String rtkBaseStr = "";
		String rtkBaseAntStr = "";
		if (surveyPoint.base != null) {
			//Setting Base station related values for the item
			rtkBaseStr = surveyPoint.base.name + " " + _context.__("id:") + surveyPoint.base.baseid;
			if (surveyPoint.objectType == EObjectType.OBJECT_POINT) {
				SurveyPoint sp = (SurveyPoint)surveyPoint;
				Coordinate coord0 = sp.getCoordinateClone();
				Coordinate coord1 = surveyPoint.base.getCoordinateClone();
				// A distance is shown only when both coordinates convert to grid. It is horizontal
				// and uses only the N and E differences: dN=3 and dE=4 give 5. Height is not used.
				if (formatter.toCWSGrid(coord0) && formatter.toCWSGrid(coord1)) {
					double dN = coord0.n() - coord1.n();
					double dE = coord0.e() - coord1.e();
					double distance = Math.sqrt(dN*dN + dE*dE);
					distanceStr = formatter.distanceToStringWithUnits(distance);
				}
				// The third argument is true only when antennaHeightType equals 1.
				AntennaData ad = new AntennaData(surveyPoint.base.antennaID, surveyPoint.base.antennaHeight, 
						surveyPoint.base.antennaHeightType == 1, surveyPoint.base.antennaVerticalHeightOffset);
				rtkBaseAntStr = formatter.antennaToString(ad);
			}
		}
		pointRTKBase.setText(rtkBaseStr);
		pointRTKBaseDistance.setText(distanceStr);
		pointRTKBaseAntenna.setText(rtkBaseAntStr);
		
		// The shared edit listeners depend on these tags to find the object being edited.
		pointName.setTag(surveyPoint);
		pointNorth.setTag(surveyPoint);
		pointEast.setTag(surveyPoint);
		pointUp.setTag(surveyPoint);
		pointCode.setTag(surveyPoint);
		pointDescription.setTag(surveyPoint);
		pointAntenna.setTag(surveyPoint);
		pointRTKBase.setTag(surveyPoint);
		pointRTKBaseDistance.setTag(surveyPoint);
		
        pointName.setOnEditorActionListener(_editorActionListenerName);
        pointName.setOnFocusChangeListener(_focusChangeListenerName);
        // Focus cycles name, then code, then description, then back to name, for both Down and
        // Right navigation.
        pointName.setNextFocusDownId(R.id.editPointCode);
        pointName.setNextFocusRightId(R.id.editPointCode);
        pointCode.setOnEditorActionListener(_editorActionListenerCode);
        pointCode.setOnFocusChangeListener(_focusChangeListenerCode);
        pointCode.setNextFocusDownId(R.id.editPointDescription);
        pointCode.setNextFocusRightId(R.id.editPointDescription);
        pointDescription.setOnEditorActionListener(_editorActionListenerDescription);
        pointDescription.setOnFocusChangeListener(_focusChangeListenerDescription);
        pointDescription.setNextFocusDownId(R.id.editPointName);
        pointDescription.setNextFocusRightId(R.id.editPointName);
		return rowView;
	}
	
	/**
	 * Chooses the JobDB update by objectType; any other type writes nothing and returns false. The
	 * edit listeners ignore the result.
	 */
	public boolean saveUpdatedPoint(String oldPointName, SurveyObject so) {
		if (so.objectType == EObjectType.OBJECT_POINT)
			return JobDB.getInstance().updateSurveyPoint(oldPointName, so);
		else if (so.objectType == EObjectType.OBJECT_TRAJECTORY)
			return JobDB.getInstance().updateSurveyTrajectory(oldPointName, (SurveyTrajectory)so);
		else
			return false;
	}

	/**
	 * Removes the feature values that getView appends to the shown code text.
	 */
	private static String stripFeatureValues(SurveyObject so, String text) {
		// This repeats getView's display condition: when there is no code or no feature values,
		// nothing was appended, so the text is returned unchanged.
		if (so.code == null || so.code.length() == 0 || so.featurecodevalues == null)
			return text;
		String suffix = "";
		for (FeatureCodeFeatureValue fcdfv : so.featurecodevalues)
			suffix = suffix + "," + fcdfv.feature + "=" + fcdfv.value;
		// Only an exact trailing match is removed. "TREE,H=5" with suffix ",H=5" gives "TREE", but
		// if the user changed it to "TREE,H=6" the whole text is returned as the code.
		if (suffix.length() > 0 && text.endsWith(suffix))
			return text.substring(0, text.length() - suffix.length());
		return text;
	}

	@Override
	public boolean doDeleteItem(ListItem lItem) {
		JobDB jdb = JobDB.getInstance();
		// The cast assumes every list item is a SurveyObject; types other than point and
		// trajectory are not deleted and return false.
		SurveyObject surveyObj = (SurveyObject)lItem;
		if (surveyObj.objectType == EObjectType.OBJECT_POINT)
			return jdb.deleteSurveyPoint(surveyObj);
		else if (surveyObj.objectType == EObjectType.OBJECT_TRAJECTORY)
			return jdb.deleteSurveyTrajectory((SurveyTrajectory)surveyObj);
		return false;
	}

	@Override
	public List<ComplexMapItem> getComplexMapItems() {
		return JobDB.getInstance().getComplexItems();		
	}

	@Override
	public IDistanceCalculator getDistanceCalculator() {
		// The formatter singleton also serves as the distance calculator.
		return ConvertAndFormat.getInstance();
	}

	@Override
	public String getCurItemName() {
		return "";
	}

	@Override
	public String getSaveRestoreItemName() {
		return "SurveyPoint";
	}

	@Override
	public String getSortTypeKey() {
		return "SurveyPoints";
	}

}
