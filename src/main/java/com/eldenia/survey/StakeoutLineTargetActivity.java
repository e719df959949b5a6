/*
 * Edits the line stakeout target kept in the shared SurveySettings singleton. The line is defined
 * either by two design points or by one point with an azimuth and slope, and the target lies at a
 * chainage along that line and an offset across it. onResume loads every control from the settings
 * and attaches listeners that write edits back at once and recompute the target through
 * setLineTargetBySettings. The point buttons launch a point picker whose results come back in
 * onActivityResult under request codes 425 and 426. Station names such as 12+34.5R2 are parsed
 * into chainage and offset, the Next and Prev buttons step the chainage by the interval, and
 * closeActivity saves all controls and persists the settings.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.survey.SurveySettings.StakeoutLineMethod;
import com.eldenia.utils.CoordinateFormat;
import com.eldenia.utils.JavadActivity;

/**
 * Line state is read from and written to SurveySettings.getInstance() rather than held in fields,
 * so the listeners built on each resume act on whatever values are current.
 */
public class StakeoutLineTargetActivity extends JavadActivity 
{

	public boolean _shouldSave=true;
	/**
	 * Taken on each resume from the launching intent's InitMap extra, defaulting to true, and
	 * passed unchanged to the point picker.
	 */
	public boolean _initMap=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_stakeout_line_target);
	}
	
	@Override
	public void onResume() {
		// Setup runs in onResume rather than onCreate, so controls reload from the settings each
		// time the screen returns. Android calls onActivityResult before onResume, so point names
		// stored there show on the buttons.
		super.onResume();
		Intent intent=getIntent();
		_initMap=intent.getBooleanExtra("InitMap", true);
		final SurveySettings settings=SurveySettings.getInstance();
		// Sets enablement before the spinner is positioned; the spinner listener calls it again on
		// every selection.
		updateControlEnabilityDependsOnLineMethod();
		
		Spinner spinner=(Spinner)findViewById(R.id.spinnerLineMethod);
		// Position 0 stands for TWO_POINTS and 1 for POINT_AND_AZIMUTH; onActivityResult relies on
		// the same mapping.
		spinner.setSelection(settings._stakeoutLineMethod==StakeoutLineMethod.TWO_POINTS?0:1);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int ix,
					long id) {
				SurveySettings settings=SurveySettings.getInstance();
				// The method is stored as soon as it changes, so saveControlsToSettings does not
				// need to read this spinner.
				settings._stakeoutLineMethod=ix==0?StakeoutLineMethod.TWO_POINTS:StakeoutLineMethod.POINT_AND_AZIMUTH;
				updateControlEnabilityDependsOnLineMethod();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		Button button=(Button)findViewById(R.id.buttonSelectPoint1);
		SelectedPoint point; 
		point=settings._target_line1;
		// A missing point is shown as ---.
		String name=point!=null?point.name:"---";
		button.setText(name);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SurveySettings settings=SurveySettings.getInstance();
				SelectPoint2Activity.setProjectAndIP(null, null);
				Intent intent=new Intent(StakeoutLineTargetActivity.this, SelectPointActivityIdenticalPoints.class);
				intent.putExtra("SelectOnly", "yes");
				intent.putExtra("SelectType", "design");
				// With no first point, the picker gets an empty PointName but --- as
				// SelectedPointName.
				String currentName=settings._target_line1!=null?settings._target_line1.name:"";
				intent.putExtra("PointName", currentName);
				String cs;
				cs=ConvertAndFormat.getInstance().getCWS().csid.toString();
				intent.putExtra("SelectedCS",cs);
				SelectedPoint point=settings._target_line1;
				String name=point!=null?point.name:"---";
				intent.putExtra("SelectedPointName", name);
				intent.putExtra("SelectMode", "TARGET");
				intent.putExtra("InitMap", _initMap);
				
				// Request code 425 makes onActivityResult store the chosen point as the first line
				// point.
				startActivityForResult(intent, 425);
			}
		});

		Button button2=(Button)findViewById(R.id.buttonSelectPoint2);
		point=settings._target_line2;
		name=point!=null?point.name:"---";
		button2.setText(name);
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SurveySettings settings=SurveySettings.getInstance();
				SelectPoint2Activity.setProjectAndIP(null, null);
				Intent intent=new Intent(StakeoutLineTargetActivity.this, SelectPointActivityIdenticalPoints.class);
				intent.putExtra("SelectOnly", "yes");
				intent.putExtra("SelectType", "design");
				String currentName=settings._target_line2!=null?settings._target_line2.name:"";
				intent.putExtra("PointName", currentName);
				String cs;
				cs=ConvertAndFormat.getInstance().getCWS().csid.toString();
				intent.putExtra("SelectedCS",cs);
				SelectedPoint point=settings._target_line2;
				String name=point!=null?point.name:"---";
				intent.putExtra("SelectedPointName", name);
				intent.putExtra("SelectMode", "TARGET");
				intent.putExtra("InitMap", _initMap);
				// Request code 426 makes onActivityResult store the chosen point as the second
				// line point.
				startActivityForResult(intent, 426);
			}
		});
		
		Spinner spinnerHeightComputationMethod=(Spinner)findViewById(R.id.spinnerHeightComputationMethod);
		spinnerHeightComputationMethod.setSelection(settings.getStakeoutLineHeightComputationModeIndex());
		spinnerHeightComputationMethod.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SurveySettings settings=SurveySettings.getInstance();
				settings.setStakeoutLineHeightComputationModeIndex(position);
				// The target is recomputed right away with the new height mode.
				settings.setLineTargetBySettings();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		CheckBox checkBox=(CheckBox)findViewById(R.id.checkBoxOffset);
		checkBox.setChecked(settings._hasOffsets);
		checkBox.setOnClickListener(new CheckBox.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click only shows or hides the offset section; _hasOffsets is written back
				// later, in saveControlsToSettings.
				updateOffsetControls();
			}
		});
		
		updateOffsetControls();
		
		// If no named target exists yet, one is computed from the current settings so the station
		// edit below has a name to show.
		if(settings.getTarget()==null || settings.getTarget().name==null || settings.getTarget().name.length()==0)
			settings.setLineTargetBySettings();

		EditText editText=(EditText)findViewById(R.id.editStation);
		
		if(settings.getTarget()!=null && settings.getTarget().name!=null && settings.getTarget().name.length()>0)
			editText.setText(settings.getTarget().name);

		editText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) 
			{
				// Done and Next both commit the name. Returning false leaves the keyboard's
				// default action in place, so Next still moves focus, which fires the focus
				// listener below and parses the same name a second time.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) 
				{
					String string =v.getText().toString(); 
					stationNameChanged(string);
				}
				return false;
			}

		});
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus also commits the name, which covers a user tapping elsewhere
				// without pressing Done.
				if(hasFocus==false)
				{
					String string=((TextView)v).getText().toString();
					stationNameChanged(string);
				}
			}
		});
		
		ConvertAndFormat fmt=ConvertAndFormat.getInstance();
		
		editText=(EditText)findViewById(R.id.editDistance);
		editText.setText(fmt.distanceToStringWithUnits(settings._target_line_distance));

		editText=(EditText)findViewById(R.id.editAzimuth);
		editText.setText(fmt.angleToStringUpToSec(settings._target_line_azimuth));

		editText=(EditText)findViewById(R.id.editSlope);
		editText.setText(fmt.distanceToStringWithUnits(settings._target_line_slope));
		
		editText=(EditText)findViewById(R.id.editAlong);
		editText.setText(CoordinateFormat.lengthToString(settings._target_line_along));
		editText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) 
				{
					String string =((EditText)findViewById(R.id.editAlong)).getText().toString();
					SurveySettings settings=SurveySettings.getInstance();
					// Chainage is parsed with stringToHeight, like every length field here.
					settings._target_line_along=ConvertAndFormat.getInstance().stringToHeight(string);
					settings.setLineTargetBySettings();
					// The activity's own setLineTargetBySettings runs the computation again and
					// copies the new target name into the station edit.
					setLineTargetBySettings();
				}
				return false;
			}
		});
		
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus==false) {
					String string =((EditText)findViewById(R.id.editAlong)).getText().toString();
					SurveySettings settings=SurveySettings.getInstance();
					settings._target_line_along=ConvertAndFormat.getInstance().stringToHeight(string);
					settings.setLineTargetBySettings();
					setLineTargetBySettings();
				}
			}
		});
		
		editText=(EditText)findViewById(R.id.editOffset);
		// The edit shows only the offset's magnitude; its sign is held by spinnerLR.
		editText.setText(CoordinateFormat.lengthToString(Math.abs(settings._target_line_accross)));
		editText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) 
				{
					String string =((EditText)findViewById(R.id.editOffset)).getText().toString();
					SurveySettings settings=SurveySettings.getInstance();
					settings._target_line_accross=ConvertAndFormat.getInstance().stringToHeight(string);
					// Position 1 makes the offset negative, so 2.5 with position 1 is stored as
					// -2.5.
					if(((Spinner)findViewById(R.id.spinnerLR)).getSelectedItemPosition()==1)
						settings._target_line_accross=-settings._target_line_accross;
					settings.setLineTargetBySettings();
					setLineTargetBySettings();
				}
				return false;
			}
		});
		
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus==false) {
					String string =((EditText)findViewById(R.id.editOffset)).getText().toString();
					SurveySettings settings=SurveySettings.getInstance();
					settings._target_line_accross=ConvertAndFormat.getInstance().stringToHeight(string);
					if(((Spinner)findViewById(R.id.spinnerLR)).getSelectedItemPosition()==1)
						settings._target_line_accross=-settings._target_line_accross;
					settings.setLineTargetBySettings();
					setLineTargetBySettings();
				}
			}
		});
		
		Spinner spinner2=(Spinner)findViewById(R.id.spinnerLR);
		// Position 0 is used for a positive offset and 1 for a negative or zero one, so a zero
		// offset shows position 1.
		spinner2.setSelection(settings._target_line_accross>0?0:1);
		
		editText=(EditText)findViewById(R.id.editInterval);
		editText.setText(CoordinateFormat.lengthToString(settings._target_line_step));
		
		View buttonNext=findViewById(R.id.buttonNext);
		// Next and Prev are wired only when the layout contains them.
		if(buttonNext!=null)
		  buttonNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SurveySettings settings=SurveySettings.getInstance();
				// Saving first captures any typed interval or chainage that was not yet committed.
				// With chainage 100 and interval 20, Next gives 120 and Prev gives 80.
				saveControlsToSettings();
				settings._target_line_along+=settings._target_line_step;
				((EditText)findViewById(R.id.editAlong)).setText(CoordinateFormat.lengthToString(settings._target_line_along));
				setLineTargetBySettings();
			}
		});
		
		View buttonPrev=findViewById(R.id.buttonPrev);
		if(buttonPrev!=null)
		  buttonPrev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SurveySettings settings=SurveySettings.getInstance();
				saveControlsToSettings();
				settings._target_line_along-=settings._target_line_step;
				((EditText)findViewById(R.id.editAlong)).setText(CoordinateFormat.lengthToString(settings._target_line_along));
				setLineTargetBySettings();
			}
		});
	}
	
	public void updateOffsetControls()
	{
		CheckBox checkBox=(CheckBox)findViewById(R.id.checkBoxOffset);
		boolean checked=checkBox.isChecked();
		// GONE takes the offset section out of the layout; the stored offset values are not
		// changed.
		findViewById(R.id.layoutOffsets).setVisibility(checked?View.VISIBLE:View.GONE);
	}
	
	public void stationNameChanged(String name)
	{
		// Empty or null names are ignored, leaving the target and the fields as they are.
		if(name==null || name.length()==0)
			return;

		SurveySettings settings=SurveySettings.getInstance();
		
		// A target is created when needed, so the typed name is kept even if it does not parse.
		if(settings.getTarget()==null)
			settings.setTarget(new SelectedPoint());
		
		settings.getTarget().name=name;
		
		int i,j;
		// The do-while(false) acts as a block that break can leave once a pattern parses. If
		// nothing parses, chainage and offset keep their earlier values.
		do
		{
			i=name.indexOf("+");
			// A name with no +, or with + as its first or last character, is not read as a
			// chainage.
			if(i<1 || i>=name.length()-1)
				break;
			
			String sl=name.substring(0, i);
			String sr;
			
			j=name.indexOf("R");
			if(j>0 && j<name.length()-1)
			{
				String sa=name.substring(i+1, j).trim().replace(',', '.');
				sr=name.substring(j+1).trim().replace(',', '.');
			
				try
				{
					// The part before + counts hundreds and must be an integer. For 12+34.5R2, sl
					// is 12, sa is 34.5 and sr is 2, giving chainage 1234.5 and offset +2. Commas
					// are accepted as decimal points.
					double along=Integer.parseInt(sl)*100+Double.parseDouble(sa);
					double offset=Double.parseDouble(sr);
					
					settings._target_line_along=along;
					settings._target_line_accross=offset;
					break;
				}
				catch(NumberFormatException ex)
				{
					;
				}
			}
			
			// A failed R parse falls through to this L form.
			j=name.indexOf("L");
			if(j>0 && j<name.length()-1)
			{
				String sa=name.substring(i+1, j).trim().replace(',', '.');
				sr=name.substring(j+1).trim().replace(',', '.');
			
				try
				{
					double along=Integer.parseInt(sl)*100+Double.parseDouble(sa);
					double offset=Double.parseDouble(sr);
					
					settings._target_line_along=along;
					// An L offset is stored negative, so 12+34.5L2 gives -2.
					settings._target_line_accross=-offset;
					break;
				}
				catch(NumberFormatException ex)
				{
					;
				}
			}
			
			// Reached with j equal to -1 only when the name has no L. Everything after + is then
			// chainage, so 3+20 gives 320 with zero offset.
			if(j==-1) //PK without offsets
			{
				String ss=name.substring(i+1).trim().replace(',', '.');
				
				try
				{
					double along=Integer.parseInt(sl)*100+Double.parseDouble(ss);
					
					settings._target_line_along=along;
					settings._target_line_accross=0.;
					break;
				}
				catch(NumberFormatException ex)
				{
					;
				}
			}
		}
		while(false);

		// The fields are refreshed from the settings whether or not parsing succeeded.
		EditText editTextAlong=(EditText)findViewById(R.id.editAlong);
		editTextAlong.setText(CoordinateFormat.lengthToString(settings._target_line_along));
		
		EditText editTextOffset=(EditText)findViewById(R.id.editOffset);
		editTextOffset.setText(CoordinateFormat.lengthToString(Math.abs(settings._target_line_accross)));
		
		Spinner spinnerRL=(Spinner)findViewById(R.id.spinnerLR);
		spinnerRL.setSelection(settings._target_line_accross>0?0:1);
	}
	
	/*
	 * Enables the second point button or the azimuth and slope edits depending on the line method
	 * */
	public void updateControlEnabilityDependsOnLineMethod()
	{
		SurveySettings settings=SurveySettings.getInstance();
		
		Button button2=(Button)findViewById(R.id.buttonSelectPoint2);
		EditText editAzimuth=(EditText)findViewById(R.id.editAzimuth);
		EditText editSlope=(EditText)findViewById(R.id.editSlope);
		// Only one of the two inputs is editable at a time. In two-point mode, azimuth and slope
		// are filled in by onActivityResult.
		button2.setEnabled(settings._stakeoutLineMethod==StakeoutLineMethod.TWO_POINTS);
		editAzimuth.setEnabled(settings._stakeoutLineMethod==StakeoutLineMethod.POINT_AND_AZIMUTH);
		editSlope.setEnabled(settings._stakeoutLineMethod==StakeoutLineMethod.POINT_AND_AZIMUTH);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only the two point-picker requests are handled; other request codes are ignored.
		if(requestCode==425 || requestCode==426)
		{
			if(resultCode==RESULT_OK)
			{
				// The chosen point is read through SelectPoint2Activity's static accessor, not
				// from the result intent.
				SelectedPoint point=SelectPoint2Activity.getSelectedPoint();
				Coordinate c=point.cooordinate;
				// The point is stored only when its coordinate converts to the CWS grid. Otherwise
				// a toast is shown and the result becomes RESULT_CANCELED.
				if(ConvertAndFormat.getInstance().toCWSGrid(c))
				{
					point.cooordinate=c;

					SurveySettings settings=SurveySettings.getInstance();
					
					if(requestCode==425)
						settings._target_line1=point;
					else
						settings._target_line2=point;

					Spinner spinner=(Spinner)findViewById(R.id.spinnerLineMethod);


					// Distance, angle and slope are derived only in two-point mode, with both
					// points set.
					if(spinner.getSelectedItemPosition()==0 && settings._target_line1!=null && settings._target_line2!=null)
					{
						Coordinate crd1=settings._target_line1.cooordinate;
						Coordinate crd2=settings._target_line2.cooordinate;
						if(crd1!=null && crd2!=null)
						{
							// The differences named dE, dN and dH come from components 0, 1 and 2.
							// For dE 3, dN 4 and dH 0.5, the distance is 5, the angle atan2(4, 3)
							// is about 53.13 degrees, and the slope is 0.5*100/5 = 10.
							double dE=crd2.c[0]-crd1.c[0];
							double dN=crd2.c[1]-crd1.c[1];
							double dH=crd2.c[2]-crd1.c[2];
							double distance=Math.sqrt(dE*dE+dN*dN);
							// The angle is atan2 with the north difference first and the east
							// difference second, converted to degrees.
							double azimuth=DEG2RAD.Rad2Deg(Math.atan2(dN, dE));
							settings._target_line_distance=distance; 
							settings._target_line_azimuth=azimuth;

							EditText editAzimuth=(EditText)findViewById(R.id.editAzimuth);
							editAzimuth.setText(CoordinateFormat.angleToStringUpToSec(settings._target_line_azimuth));
							EditText editDistance=(EditText)findViewById(R.id.editDistance);
							editDistance.setText(ConvertAndFormat.getInstance().distanceToStringWithUnits(settings._target_line_distance));
							
							// Slope is the height change per 100 units of plan distance. If the
							// points coincide in plan, distance is 0 and the slope is set to 0.
							settings._target_line_slope=distance>0?dH*100./distance:0.;
							EditText editSlope=(EditText)findViewById(R.id.editSlope);
							editSlope.setText(CoordinateFormat.lengthToString(settings._target_line_slope));
							
							settings.setLineTargetBySettings();
							// Recomputes the target from the new line, then shows its name in the
							// station edit.
							setLineTargetBySettings();
						}
					}
					// The picker's result is passed on as this activity's own result.
					setResult(resultCode);
				}
				else
				{
					Toast.makeText(this, __("Can't convert coordinate to CWS!"), Toast.LENGTH_LONG).show();
					setResult(RESULT_CANCELED);
				}
			}
			
			// Passes a cancel back unchanged. After a failed conversion, resultCode is still
			// RESULT_OK, so the setResult(RESULT_CANCELED) above stands.
			if(resultCode==RESULT_CANCELED)
			{
				setResult(resultCode);
			}
		}
	}
	
	@Override
	public void closeActivity() {
		
		// The station text is read before the two calls below, because setLineTargetBySettings
		// overwrites the edit with the computed target's name. The typed name is then put back on
		// the target.
		EditText editName=(EditText)findViewById(R.id.editStation);
		String stationName=editName.getText().toString();
		
		saveControlsToSettings();
		setLineTargetBySettings();
		
		SurveySettings settings=SurveySettings.getInstance();
		if(stationName.length()>0 && settings.getTarget()!=null)
			settings.getTarget().name=stationName;
			
		// Persists the settings, with this activity as the context.
		settings.saveSettings(this);
	}

	public void saveControlsToSettings()
	{
		// Reads every edit back into the settings: the lengths through stringToHeight and the
		// azimuth through stringToAngle. The line method and height mode are not read here,
		// because their spinners store them as soon as they change.
		ConvertAndFormat fmt=ConvertAndFormat.getInstance();
		SurveySettings settings=SurveySettings.getInstance();
		EditText editText;
				
		editText=(EditText)findViewById(R.id.editDistance);
		settings._target_line_distance=fmt.stringToHeight(editText.getText().toString());
		
		editText=(EditText)findViewById(R.id.editAzimuth);
		settings._target_line_azimuth=fmt.stringToAngle(editText.getText().toString());

		editText=(EditText)findViewById(R.id.editSlope);
		settings._target_line_slope=fmt.stringToHeight(editText.getText().toString());
		
		CheckBox checkBox=(CheckBox)findViewById(R.id.checkBoxOffset);
		settings._hasOffsets=checkBox.isChecked();
		
		editText=(EditText)findViewById(R.id.editInterval);
		settings._target_line_step=fmt.stringToHeight(editText.getText().toString());
		
		editText=(EditText)findViewById(R.id.editAlong);
		settings._target_line_along=fmt.stringToHeight(editText.getText().toString());
		
		editText=(EditText)findViewById(R.id.editOffset);
		settings._target_line_accross=fmt.stringToHeight(editText.getText().toString());
		
		Spinner spinner=(Spinner)findViewById(R.id.spinnerLR);
		// The offset edit holds only a magnitude, so position 1 restores the negative sign.
		if(spinner.getSelectedItemPosition()==1)
			settings._target_line_accross=-settings._target_line_accross;
		
		// Recomputes the target from the saved values. The station edit is not updated here;
		// callers that need it call the activity's setLineTargetBySettings.
		settings.setLineTargetBySettings();
	}

	public void setLineTargetBySettings()
	{
		// Recomputes the target in the settings and then shows its name in the station edit. A
		// null target or name leaves the edit unchanged.
		SurveySettings settings=SurveySettings.getInstance();
		settings.setLineTargetBySettings();
		
		EditText editText=(EditText)findViewById(R.id.editStation);
		if(settings.getTarget()!=null && settings.getTarget().name!=null)
			editText.setText(settings.getTarget().name);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The surveying_main menu is inflated through the JavadActivity overload that takes a menu
		// id.
		return super.onCreateOptionsMenu(menu, R.menu.surveying_main);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
}
