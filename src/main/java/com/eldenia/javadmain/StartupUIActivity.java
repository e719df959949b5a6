/*
 * Lets the user choose whether the app starts on the menu or on the map, and whether the intro is
 * shown at startup. onResume loads both settings into a radio pair and a checkbox and remembers
 * the starting mode. closeActivity writes them back, and returns RESULT_OK with a "Restart" extra
 * only when the start mode changed.
 */
package com.eldenia.javadmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.eldenia.utils.JavadActivity;

public class StartupUIActivity extends JavadActivity
{
	/**
	 * Mode read in onResume (1 = menu, 0 = map), compared in closeActivity to decide whether a
	 * restart is requested.
	 */
	public int _initialMode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState,R.layout.activity_startup_ui);
	}

	@Override
    public void onResume() 
	{
		super.onResume();
		
		final RadioButton m = (RadioButton)findViewById(R.id.radioButtonMenu);
		final RadioButton p = (RadioButton)findViewById(R.id.radioButtonMap);
		
		int mode = MainActivity.isStartupWithMenu() ? 1 : 0;
		m.setChecked(mode != 0);
		p.setChecked(!(mode != 0));
		
		_initialMode = mode;
		// Each click unchecks the other button, so the pair works as a single either-or choice.
		m.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((RadioButton)findViewById(R.id.radioButtonMap)).setChecked(false);
			}
		});
		
		p.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((RadioButton)findViewById(R.id.radioButtonMenu)).setChecked(false);
			}
		});
		
		final CheckBox checkBoxIntro 			= (CheckBox)findViewById(R.id.checkBoxIntro);
		checkBoxIntro.setChecked(BaseHomeActivity.isShowIntroAtStartup());
	}
	
	@Override
	public void closeActivity()
	{
		final CheckBox checkBoxIntro 			= (CheckBox)findViewById(R.id.checkBoxIntro);
		BaseHomeActivity.setShowIntroAtStartup(checkBoxIntro.isChecked());
		
		final RadioButton m = (RadioButton)findViewById(R.id.radioButtonMenu);

		
		int mode = m.isChecked() ? 1 : 0;
		MainActivity.setShowMenuAtStartup(mode != 0);
		// Example: opened with menu (1), user picked map (0), so the settings are saved and the
		// launching Intent is returned with Restart=true; an unchanged mode leaves no result set.
		if (mode != _initialMode) 
		{
			Intent data = getIntent();
			data.putExtra("Restart", true);
			setResult(Activity.RESULT_OK, data);
		}

	}
}
