/*
 * Renames a saved connection configuration named by the ConfigurationName extra. The field is
 * filled and both buttons are wired in onResume, so this happens again each time the screen
 * returns to the foreground, and any edit is reset to the original name. The Rename button does
 * nothing when the name is unchanged. It shows a toast when the new name already exists or when
 * ConfigurationManager reports the rename failed.
 */
package com.eldenia.communication.gui;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.R;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

public class ConnectionConfigurationRenameActivity extends JavadActivity
{
	/**
	 * Source name for the rename; null when the extra is absent, which makes any typed name count
	 * as changed.
	 */
	public String _initialConfigurationName;
	
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState,R.layout.activity_rename_connection_configurations);
	}
	
    /** Create the menu and add to actionbar. */
    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
    	return super.onCreateOptionsMenu(menu,R.menu.connection);
    }
	
	@Override public void onResume()
	{
		super.onResume();
		
		if (getIntent().hasExtra("ConfigurationName"))
		{
			_initialConfigurationName = getIntent().getStringExtra("ConfigurationName");
			
			EditText editSettingsName = (EditText) findViewById(R.id.editSettingsName);
			editSettingsName.setText(_initialConfigurationName);
		}
		
		Button btnRename = (Button) findViewById(R.id.buttonRename);
		btnRename.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				EditText editSettingsName = (EditText) findViewById(R.id.editSettingsName);
				String new_config_name = editSettingsName.getText().toString();
				
				// The comparison is case-sensitive, so changing Base to base still goes on to the
				// existence check.
				if (!new_config_name.equals(_initialConfigurationName))
				{
					// Check that the new name is not already existing.
					ConfigurationManager cm = ConfigurationManager.getInstance(ConnectionConfigurationRenameActivity.this);
					if (cm.isConfigurationExist(new_config_name))
					{
						Toast.makeText(ConnectionConfigurationRenameActivity.this,String.format(__("Configuration with name %s already exist!"),new_config_name),Toast.LENGTH_LONG).show();
						return;
					}
					
					if (cm.renameConfiguration(_initialConfigurationName,new_config_name)==false)
					{
						Toast.makeText(ConnectionConfigurationRenameActivity.this,String.format(__("Rename Error!"),new_config_name),Toast.LENGTH_LONG).show();
						return;
					}					
					
					closeActivity();
				}
			}
		});
		
		ThemeUtils.setButtonBackgroundForTheme(this,btnRename);
		
		Button btnCancel = (Button) findViewById(R.id.buttonCancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Cancel behaves like the back key and changes nothing.
				onBackPressed();
			}
		});
		
		ThemeUtils.setButtonBackgroundForTheme(this,btnCancel);
	}
	
	/**
	 * Empty override; it is the only call made after a successful rename.
	 */
	@Override public void closeActivity()
	{
	}
}
