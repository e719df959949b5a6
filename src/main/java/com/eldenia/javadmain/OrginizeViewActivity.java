/*
 * Lets the user arrange the survey and stakeout screens: whether they draw on the map, where and
 * in what colour the survey button sits, which stakeout figures show and how large, which extra
 * panels appear, and which items fill up to fifteen additional view boxes. The shared
 * SurveySettings singleton holds all state. onCreate builds the map radio buttons and the box
 * grid, onResume copies settings into each spinner and checkbox, and closeActivity copies the
 * controls back, rebuilds the box list and saves. The map choice is saved on every click, while
 * the rest persists only through closeActivity, which a box click also runs before opening the
 * item picker.
 */
package com.eldenia.javadmain;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;

import com.eldenia.survey.DrawWhiteBox;
import com.eldenia.survey.LastMode;
import com.eldenia.survey.SelectWhiteBoxActivity;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

/**
 * Spinner positions follow fixed orders: colour 0 to 4, stakeout info 0 to 7, and additional views
 * with 0 meaning off. onResume and closeActivity must change together with the spinners' item
 * arrays.
 */
public class OrginizeViewActivity extends JavadActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_orginize_view);	
		final SurveySettings settings=SurveySettings.getInstance();
		RadioButton radioWithoutMap=(RadioButton)findViewById(R.id.radioWithoutMap);
		RadioButton radioWithMap=(RadioButton)findViewById(R.id.radioWithMap);
		// Exactly one button of the pair is checked, mirroring the stored map flag.
		radioWithoutMap.setChecked(!settings._surveyStakeoutOnMap);
		radioWithMap.setChecked(settings._surveyStakeoutOnMap);		
		// Each radio click writes the flag and saves it straight away, without waiting for
		// closeActivity; closeActivity later reads the same flag to switch the remembered mode
		// between its map and non-map forms.
		radioWithoutMap.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				SurveySettings settings=SurveySettings.getInstance();
				settings._surveyStakeoutOnMap=false;
				settings.saveSettings(OrginizeViewActivity.this);
				updateControlsDependsOnMapRadioButton();
			}
		});
		radioWithMap.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				SurveySettings settings=SurveySettings.getInstance();
				settings._surveyStakeoutOnMap=true;
				settings.saveSettings(OrginizeViewActivity.this);
				updateControlsDependsOnMapRadioButton();
			}
		});
		updateControlsDependsOnMapRadioButton();
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Box side in pixels is a sixth of the screen width less 12, so a 720 px wide screen gives
		// (720-12)/6 = 118 px; integer division drops any remainder.
		int founTableWidth=(dm.widthPixels-12)/6;
		TableRow tableRow1=(TableRow)findViewById(R.id.tableRow21);
		TableRow tableRow2=(TableRow)findViewById(R.id.tableRow22);
		TableRow tableRow3=(TableRow)findViewById(R.id.tableRow23);
		View.OnClickListener mOnClickListener=new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Runs before the picker opens so the current spinner and checkbox choices and
				// every box's content are written to settings and saved; onResume reloads all
				// controls from settings when this screen returns, so anything not saved here
				// would be lost.
				closeActivity();
				// The picker receives the clicked box through this static field, not through the
				// intent.
				SelectWhiteBoxActivity._selectedItem=(DrawWhiteBox)v;
				Intent intent = new Intent(OrginizeViewActivity.this,SelectWhiteBoxActivity.class);
		        startActivityForResult(intent, DrawWhiteBox.WHITE_BOX_SELECT_CODE);		
			}
		};
		ArrayList<String>surveyViewIndexes=settings.getAdditionalViewIndexes();
		_av=new DrawWhiteBox[15];
		// Box i shows the i-th stored index, or an empty string once i passes the end of the list,
		// so with 4 stored entries boxes 4 to 14 start empty. Boxes 0-4, 5-9 and 10-14 fill the
		// first, second and third rows, and _av keeps them in that order for closeActivity.
		for(int i=0;i<_av.length;i++){
			String s="";
			if(i<settings.getAdditionalViewIndexes().size())
				s=settings.getAdditionalViewIndexes().get(i);			
			DrawWhiteBox dwb=new DrawWhiteBox(this, founTableWidth, founTableWidth, s);
			dwb.setShowNameMode(true);
			// The tag records the box's slot number.
			dwb.setTag(Integer.valueOf(i));
			dwb.setOnClickListener(mOnClickListener);
			if(i<5)
				tableRow1.addView(dwb);
			else if(i<10)
				tableRow2.addView(dwb);
			else
				tableRow3.addView(dwb);
			_av[i]=dwb;
		}
	}	
	@Override
	public void onResume() {
		super.onResume();	
		final SurveySettings settings=SurveySettings.getInstance();
		Spinner spinnerSurveyButtonLocation = (Spinner)findViewById(R.id.spinnerSurveyButtonLocation);
		// Location spinner: 0 means bottom and 1 means top; any orientation other than top shows
		// as 0.
		if (settings._surveyControlOrientation == SurveySettings.SurveyControlOrientation.SURVEY_ON_TOP) {
			spinnerSurveyButtonLocation.setSelection(1);
		} else {
			spinnerSurveyButtonLocation.setSelection(0);
		}
		Spinner spinnerSurveyButtonColor = (Spinner)findViewById(R.id.spinnerSurveyButtonColor);
		// Colour spinner: 0 is the default, then green, red, yellow and gray at 1 to 4. Any other
		// stored colour leaves index 0, which closeActivity writes back as colour 0.
		int index = 0;
		switch (settings._surveyButtonColor) {
			case Color.GREEN:
				index = 1;
				break;
			case Color.RED:
				index = 2;
				break;
			case Color.YELLOW:
				index = 3;
				break;	
			case Color.GRAY:
				index = 4;
				break;				
		}
		if (index >= 0 && index < spinnerSurveyButtonColor.getCount()) {
			spinnerSurveyButtonColor.setSelection(index);
		}		
		Spinner spinnerStakeoutInfo = (Spinner)findViewById(R.id.spinnerStakeoutInfo);
		// The stakeout spinner packs three choices into 0 to 7: add 4 for ALONG_ACROSS_ONLY
		// details, 2 for dNdE and 1 for the plus/minus flag. For example, ALONG_ACROSS_ONLY with
		// dNdE and no plus/minus gives 4+2 = 6. A combination that matches none of the eight cases
		// leaves 0.
		int val=0;
		SurveySettings.StakeoutInfoDetails sdet=SurveySettings.StakeoutInfoDetails.ALL;
		SurveySettings.NE_AlongAcross onDnDeOAlongAcross=settings.getDNDEAlongAccross();
		sdet=settings.getStakeoutInfoDetails();
		if(settings.getStakeoutInfoDetails()==SurveySettings.StakeoutInfoDetails.ALL && 
				!settings._stakeoutViewPlusMinus && onDnDeOAlongAcross==SurveySettings.NE_AlongAcross.ALONG_ACROSS)
			val=0;
		if(settings.getStakeoutInfoDetails()==SurveySettings.StakeoutInfoDetails.ALL && 
				settings._stakeoutViewPlusMinus && onDnDeOAlongAcross==SurveySettings.NE_AlongAcross.ALONG_ACROSS)
			val=1;
		if(settings.getStakeoutInfoDetails()==SurveySettings.StakeoutInfoDetails.ALL && 
				!settings._stakeoutViewPlusMinus && onDnDeOAlongAcross==SurveySettings.NE_AlongAcross.dNdE)
			val=2;
		if(settings.getStakeoutInfoDetails()==SurveySettings.StakeoutInfoDetails.ALL && 
				settings._stakeoutViewPlusMinus && onDnDeOAlongAcross==SurveySettings.NE_AlongAcross.dNdE)
			val=3;
		if(settings.getStakeoutInfoDetails()==SurveySettings.StakeoutInfoDetails.ALONG_ACROSS_ONLY && 
				!settings._stakeoutViewPlusMinus && onDnDeOAlongAcross==SurveySettings.NE_AlongAcross.ALONG_ACROSS)
			val=4;
		if(settings.getStakeoutInfoDetails()==SurveySettings.StakeoutInfoDetails.ALONG_ACROSS_ONLY && 
				settings._stakeoutViewPlusMinus && onDnDeOAlongAcross==SurveySettings.NE_AlongAcross.ALONG_ACROSS)
			val=5;
		if(settings.getStakeoutInfoDetails()==SurveySettings.StakeoutInfoDetails.ALONG_ACROSS_ONLY && 
				!settings._stakeoutViewPlusMinus && onDnDeOAlongAcross==SurveySettings.NE_AlongAcross.dNdE)
			val=6;
		if(settings.getStakeoutInfoDetails()==SurveySettings.StakeoutInfoDetails.ALONG_ACROSS_ONLY && 
				settings._stakeoutViewPlusMinus && onDnDeOAlongAcross==SurveySettings.NE_AlongAcross.dNdE)
			val=7;
		if (val >= 0 && val < spinnerStakeoutInfo.getCount()) {
			spinnerStakeoutInfo.setSelection(val);
		}				
		Spinner spinnerStakeoutTextSize = (Spinner)findViewById(R.id.spinnerStakeoutTextSize);
		// The text size and label spinners use the stored value directly as a position; a value
		// outside the spinner's range falls back to 0.
		if (settings.getStakeoutInfoTextSize() >= 0 && settings.getStakeoutInfoTextSize() < spinnerStakeoutTextSize.getCount()) {
			spinnerStakeoutTextSize.setSelection(settings.getStakeoutInfoTextSize());
		} else {
			spinnerStakeoutTextSize.setSelection(0);
		}
		Spinner spinnerStakeoutTextLabels = (Spinner)findViewById(R.id.spinnerStakeoutTextLabels);
		if (settings.getStakeoutInfoTextLabels() >= 0 && settings.getStakeoutInfoTextLabels() < spinnerStakeoutTextLabels.getCount()) {
			spinnerStakeoutTextLabels.setSelection(settings.getStakeoutInfoTextLabels());
		} else {
			spinnerStakeoutTextLabels.setSelection(0);
		}
		CheckBox checkBoxTranslucency = (CheckBox)findViewById(R.id.checkBoxTranslucency);
		checkBoxTranslucency.setChecked(settings._translucentControls);
		CheckBox checkBoxHandleGestures = (CheckBox)findViewById(R.id.checkBoxHandleGestures);
		checkBoxHandleGestures.setChecked(settings.isHandleGestures());		
		CheckBox checkBoxViewMoreSurveyControls = (CheckBox)findViewById(R.id.checkBoxViewMoreSurveyControls);
		checkBoxViewMoreSurveyControls.setChecked(settings._showMoreSurveyControls);
		CheckBox checkBoxViewName = (CheckBox)findViewById(R.id.checkBoxViewName);
		checkBoxViewName.setChecked(settings._showNameView);
		CheckBox checkBoxViewDescription = (CheckBox)findViewById(R.id.checkBoxViewDescription);
		checkBoxViewDescription.setChecked(settings._showDescriptionView);
		// The listener is attached after setChecked, so loading the stored value does not fire it.
		// The expand box's starting enabled state is set instead by the explicit call once that
		// box has been loaded.
		checkBoxViewDescription.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				updateExpandDescriptionDependsOnView();			
			}
		});
		CheckBox checkBoxExpandDescription = (CheckBox)findViewById(R.id.checkBoxExpandDescription);
		checkBoxExpandDescription.setChecked(settings._expandDescriptionView);
		updateExpandDescriptionDependsOnView();
		CheckBox checkBoxViewCode = (CheckBox)findViewById(R.id.checkBoxViewCode);
		checkBoxViewCode.setChecked(settings._showCodeView);
		CheckBox checkBoxViewCompassLevels = (CheckBox)findViewById(R.id.checkBoxViewCompassLevels);
		// Compass and levels can be shown only when the receiver or the controller supplies them.
		// With neither, the stored flag is cleared and the checkbox is locked unchecked, so
		// closeActivity writes false back.
		int compensatorsCount=0;
		if(settings.isUseCompassAndLevelsFromReceiver() || settings.isUseCompassAndLevelsFromController()){
			compensatorsCount=1;
		}
		if(compensatorsCount==0){
			settings.setShowCompassAndLevels(false);
			checkBoxViewCompassLevels.setEnabled(false);
		}
		checkBoxViewCompassLevels.setChecked(settings.isShowCompassAndLevels());
		CheckBox checkBoxViewV6Engines = (CheckBox)findViewById(R.id.checkBoxViewV6Engines);
		checkBoxViewV6Engines.setChecked(settings.isShowV6Engines());
		Spinner spinnerAdditionalViews = (Spinner) findViewById(R.id.spinnerAdditionalViews);
		// Position 0 means no additional views, and position p > 0 means p+1 indexes on screen, so
		// position 2 shows 3. Each selection saves at once and enables or disables the boxes.
		spinnerAdditionalViews.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				settings._showAditionalView=position>0;
				if(position>0)
					settings._additionalIndexesOnScreen=position+1;
				settings.saveSettings(null);
				updateWhiteBoxesDependsOnCheckBox();			
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Raises the count to at least 2 so that a shown setting maps back to position 1 or higher
		// rather than 0, which means off.
		if(settings._additionalIndexesOnScreen<2)
			settings._additionalIndexesOnScreen=2;
		// Reverses the listener's mapping: 3 indexes on screen select position 2, and a hidden
		// setting selects 0.
		spinnerAdditionalViews.setSelection(settings._showAditionalView?settings._additionalIndexesOnScreen-1:0);
		// Sets the boxes' enabled state from the selection just made instead of waiting for the
		// listener.
		updateWhiteBoxesDependsOnCheckBox();
	}
	public void updateExpandDescriptionDependsOnView(){
		CheckBox checkBoxViewDescription = (CheckBox)findViewById(R.id.checkBoxViewDescription);
		CheckBox checkBoxExpandDescription = (CheckBox)findViewById(R.id.checkBoxExpandDescription);
		// Expanding the description is offered only while the description itself is shown.
		checkBoxExpandDescription.setEnabled(checkBoxViewDescription.isChecked());
	}
	public void updateControlsDependsOnMapRadioButton(){
	}
	public void updateWhiteBoxesDependsOnCheckBox(){		
		Spinner spinnerAdditionalViews = (Spinner) findViewById(R.id.spinnerAdditionalViews);		
		// Boxes can be edited only while additional views are turned on.
		boolean enabled=spinnerAdditionalViews.getSelectedItemPosition()>0;
		for(DrawWhiteBox dwb:_av)
			dwb.setEnabled(enabled);
	}
	@Override
	public void closeActivity() {
		SurveySettings settings=SurveySettings.getInstance(); 
		Spinner spinnerSurveyButtonLocation = (Spinner)findViewById(R.id.spinnerSurveyButtonLocation);
		// Reverses the mappings in onResume: each spinner position is written back to the setting
		// it was loaded from.
		if(spinnerSurveyButtonLocation.getSelectedItemPosition()==0)
			settings._surveyControlOrientation = SurveySettings.SurveyControlOrientation.SURVEY_ON_BOTTOM;
		else
			settings._surveyControlOrientation = SurveySettings.SurveyControlOrientation.SURVEY_ON_TOP;
		Spinner spinnerSurveyButtonColor = (Spinner)findViewById(R.id.spinnerSurveyButtonColor);
		switch (spinnerSurveyButtonColor.getSelectedItemPosition()) {
			case 1:
				settings._surveyButtonColor = Color.GREEN;
				break;
			case 2:
				settings._surveyButtonColor = Color.RED;
				break;
			case 3:
				settings._surveyButtonColor = Color.YELLOW;
				break;
			case 4:
				settings._surveyButtonColor = Color.GRAY;
				break;	
			// Position 0, or any position beyond 4, stores colour 0.
			default:
				settings._surveyButtonColor = 0;
		}		
		Spinner spinnerStakeoutInfo = (Spinner)findViewById(R.id.spinnerStakeoutInfo);
		switch(spinnerStakeoutInfo.getSelectedItemPosition()){
		case 0:	// FULL
			settings.setStakeoutInfoDetails(SurveySettings.StakeoutInfoDetails.ALL);
			settings._stakeoutViewPlusMinus=false;
			settings.setDNDEAlongAccross(SurveySettings.NE_AlongAcross.ALONG_ACROSS);
			break;
		case 1:	// FULL +-
			settings.setStakeoutInfoDetails(SurveySettings.StakeoutInfoDetails.ALL);
			settings._stakeoutViewPlusMinus=true;
			settings.setDNDEAlongAccross(SurveySettings.NE_AlongAcross.ALONG_ACROSS);
			break;
		case 2:	// FULL dNdE
			settings.setStakeoutInfoDetails(SurveySettings.StakeoutInfoDetails.ALL);
			settings._stakeoutViewPlusMinus=false;
			settings.setDNDEAlongAccross(SurveySettings.NE_AlongAcross.dNdE);
			break;
		case 3:	// FULL dNdE +-
			settings.setStakeoutInfoDetails(SurveySettings.StakeoutInfoDetails.ALL);
			settings._stakeoutViewPlusMinus=true;
			settings.setDNDEAlongAccross(SurveySettings.NE_AlongAcross.dNdE);
			break;
		case 4:	// Along/Across
			settings.setStakeoutInfoDetails(SurveySettings.StakeoutInfoDetails.ALONG_ACROSS_ONLY);
			settings._stakeoutViewPlusMinus=false;
			settings.setDNDEAlongAccross(SurveySettings.NE_AlongAcross.ALONG_ACROSS);
			break;
		case 5:	// Along/Across +-
			settings.setStakeoutInfoDetails(SurveySettings.StakeoutInfoDetails.ALONG_ACROSS_ONLY);
			settings._stakeoutViewPlusMinus=true;
			settings.setDNDEAlongAccross(SurveySettings.NE_AlongAcross.ALONG_ACROSS);
			break;	
		case 6:	// Along/Across dNdE
			settings.setStakeoutInfoDetails(SurveySettings.StakeoutInfoDetails.ALONG_ACROSS_ONLY);
			settings._stakeoutViewPlusMinus=false;
			settings.setDNDEAlongAccross(SurveySettings.NE_AlongAcross.dNdE);
			break;	
		case 7:	// Along/Across dNdE +-
			settings.setStakeoutInfoDetails(SurveySettings.StakeoutInfoDetails.ALONG_ACROSS_ONLY);
			settings._stakeoutViewPlusMinus=true;
			settings.setDNDEAlongAccross(SurveySettings.NE_AlongAcross.dNdE);
			break;			
		// Positions outside 0-7 fall back to the full view without plus/minus and leave the stored
		// dNdE choice unchanged.
		default:
			settings.setStakeoutInfoDetails(SurveySettings.StakeoutInfoDetails.ALL);
			settings._stakeoutViewPlusMinus=false;
			break;
		}
		Spinner spinnerStakeoutTextSize = (Spinner)findViewById(R.id.spinnerStakeoutTextSize);
		settings.setStakeoutInfoTextSize(spinnerStakeoutTextSize.getSelectedItemPosition());
		Spinner spinnerStakeoutTextLabels = (Spinner)findViewById(R.id.spinnerStakeoutTextLabels);
		settings.setStakeoutInfoTextLabels(spinnerStakeoutTextLabels.getSelectedItemPosition());
		CheckBox checkBoxTranslucency = (CheckBox)findViewById(R.id.checkBoxTranslucency);
		settings._translucentControls=checkBoxTranslucency.isChecked();
		CheckBox checkBoxHandleGestures = (CheckBox)findViewById(R.id.checkBoxHandleGestures);
		settings.setIsHandleGestures(checkBoxHandleGestures.isChecked());		
		CheckBox checkBoxViewName = (CheckBox)findViewById(R.id.checkBoxViewName);
		settings._showNameView=checkBoxViewName.isChecked();
		CheckBox checkBoxViewDescription = (CheckBox)findViewById(R.id.checkBoxViewDescription);
		settings._showDescriptionView=checkBoxViewDescription.isChecked();
		CheckBox checkBoxExpandDescription = (CheckBox)findViewById(R.id.checkBoxExpandDescription);
		settings._expandDescriptionView=checkBoxExpandDescription.isChecked();
		CheckBox checkBoxViewCode = (CheckBox)findViewById(R.id.checkBoxViewCode);
		settings._showCodeView=checkBoxViewCode.isChecked();
		CheckBox checkBoxViewMoreSurveyControls = (CheckBox)findViewById(R.id.checkBoxViewMoreSurveyControls);
		settings._showMoreSurveyControls=checkBoxViewMoreSurveyControls.isChecked();
		CheckBox checkBoxViewCompassLevels = (CheckBox)findViewById(R.id.checkBoxViewCompassLevels);
		settings.setShowCompassAndLevels(checkBoxViewCompassLevels.isChecked());
		CheckBox checkBoxViewV6Engines = (CheckBox)findViewById(R.id.checkBoxViewV6Engines);
		settings.setShowV6Engines(checkBoxViewV6Engines.isChecked());
		Spinner spinnerAdditionalViews = (Spinner) findViewById(R.id.spinnerAdditionalViews);
		settings._showAditionalView=spinnerAdditionalViews.getSelectedItemPosition()>0;
		// Position 0 stores 1 here; onResume raises values below 2 to 2 before using them.
		settings._additionalIndexesOnScreen=spinnerAdditionalViews.getSelectedItemPosition()+1;
		
		// Clears the list returned by getAdditionalViewIndexes and refills it from the boxes in
		// slot order, skipping empty ones, so gaps close up: boxes "A", "", "B" give ["A","B"].
		ArrayList<String>surveyViewIndexes=settings.getAdditionalViewIndexes();
		surveyViewIndexes.clear();
		for(int i=0;i<_av.length;i++){
			String dwb=_av[i].getWhatAsString();
			if(dwb!=null && dwb.length()>0)
				surveyViewIndexes.add(dwb);
		}
		// Pads with empty entries up to the on-screen count, then adds one more empty entry if the
		// last is filled. A count of 3 with boxes A, B, C gives [A,B,C,""], while a count of 4
		// with only box A gives [A,"","",""].
		while(surveyViewIndexes.size()<settings._additionalIndexesOnScreen)
			surveyViewIndexes.add("");
		String lastItem=surveyViewIndexes.get(surveyViewIndexes.size()-1);
		if(lastItem.length()>0)
			surveyViewIndexes.add("");
		settings.saveSettings(this);
		// Moves the remembered mode to the map or non-map form that matches the current map
		// choice; modes that already match, and any other mode, are left unchanged.
		LastMode.Mode lastMode=LastMode.readLastMode();
		if(lastMode==LastMode.Mode.SURVEY && settings._surveyStakeoutOnMap)
			LastMode.saveMode(LastMode.Mode.SURVEYONMAP);
		else if(lastMode==LastMode.Mode.STAKEOUT && settings._surveyStakeoutOnMap)
			LastMode.saveMode(LastMode.Mode.STAKEOUTONMAP);
		else if(lastMode==LastMode.Mode.SURVEYONMAP && !settings._surveyStakeoutOnMap)
			LastMode.saveMode(LastMode.Mode.SURVEY);
		else if(lastMode==LastMode.Mode.STAKEOUTONMAP && !settings._surveyStakeoutOnMap)
			LastMode.saveMode(LastMode.Mode.STAKEOUT);
	}
	/**
	 * Fifteen boxes in slot order; slot i matches entry i of the additional view index list and
	 * the box's tag.
	 */
	public DrawWhiteBox[] _av;
}
