/*
 * Lists saved connection configurations from ConfigurationManager in a multiple-choice list and
 * lets the user rename or delete the checked entries. onResume wires the Edit and Delete buttons,
 * fills the list with a new adapter and hooks item taps to updateButtons. updateButtons enables
 * Edit only for exactly one checked row and Delete for one or more. Every handler rereads the
 * selection by scanning the checked state of listView1, so the ListView's check marks are the only
 * selection state. Edit passes the checked name to ConnectionConfigurationRenameActivity; Delete
 * asks for confirmation, deletes through ConfigurationManager, then rebuilds the adapter and the
 * button state.
 */
package com.eldenia.communication.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.R;
import com.eldenia.utils.JavadActivity;

public class ConnectionConfigurationsActivity extends JavadActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout id goes to JavadActivity's two-argument onCreate, which is left to inflate
        // it.
        super.onCreate(savedInstanceState, R.layout.activity_connection_configurations);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource id goes to JavadActivity's overload, which decides the return value.
        return super.onCreateOptionsMenu(menu, R.menu.connection_configuration);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners and the adapter are set on every resume, not once in onCreate, so the list
        // gets a new adapter each time the screen comes back to the front, for example after the
        // rename screen closes.
        Button buttonEdit = findViewById(R.id.buttonEditConfiguration);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListView listView = findViewById(R.id.listView1);

                // The loop stops at the first checked row. Edit is enabled only with exactly one
                // checked row, so that row is the one to rename. An empty name means nothing was
                // checked, and then no screen is opened.
                String configurationName = "";
                for (int idx = 0 ; idx < listView.getCount() ; idx++)
                {
                    if (listView.isItemChecked(idx))
                    {
                        Object item = listView.getItemAtPosition(idx);
                        configurationName = item.toString();
                        break;
                    }
                }
                if (configurationName.length() == 0)
                    return;

                // Show the dialog for editing
                Intent intent = new Intent(ConnectionConfigurationsActivity.this, ConnectionConfigurationRenameActivity.class);
                intent.putExtra("ConfigurationName", configurationName) ;
                startActivity(intent);
            }
        });

        Button buttonDelete = findViewById(R.id.buttonDeleteConfiguration);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = __("Are you sure you want to delete this entry?");
                // Above four checked rows the message states only the count, so five rows give the
                // %d text with 5. With one to four rows, each name is appended. For a single row
                // named Home the text becomes: Are you sure you want to delete configuration
                // "Home" ? This happens because the counter drops to zero on that row and the
                // closing text is added.
                int selectedItemCount = getSelectedItemCount();
                if (selectedItemCount > 4) {
                    msg = String.format(__("Are you sure you want to delete %d configurations?"), selectedItemCount);
                }
                else {
                    if (selectedItemCount == 1)
                        msg = __("Are you sure you want to delete configuration \"");
                    else
                        msg = __("Are you sure you want to delete configurations:\n");
                    ListView listView = findViewById(R.id.listView1);
                    for (int idx = 0; idx < listView.getCount(); idx++) {
                        if (listView.isItemChecked(idx)) {
                            Object item = listView.getItemAtPosition(idx);
                            msg += item.toString();
                            // The counter drops once per appended name. Every name but the last is
                            // followed by a newline, and the last one gets the closing text.
                            if (--selectedItemCount > 0)
                                msg += "\n";
                            else
                                msg += "\" ?";
                        }
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ConnectionConfigurationsActivity.this);
                builder.setTitle(__("Delete entry"));
                builder.setMessage(msg);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion works by name: each checked row's text is passed to
                        // deleteConfiguration, so the list entries have to be the exact
                        // configuration names.
                        ConfigurationManager configurationManager = ConfigurationManager.getInstance(ConnectionConfigurationsActivity.this);
                        ListView listView = findViewById(R.id.listView1);
                        for (int idx = 0; idx < listView.getCount(); idx++) {
                            if (listView.isItemChecked(idx)) {
                                Object item = listView.getItemAtPosition(idx);
                                String configurationName = item.toString();
                                configurationManager.deleteConfiguration(configurationName);
                            }
                        }
                        // After deleting, the configurations are enumerated again and a new
                        // adapter replaces the old one, so removed entries disappear. Choice mode
                        // is then set again, and updateButtons recomputes which buttons are
                        // enabled from the new checked state.
                        configurationManager.enumerateExistingConfigurations(ConnectionConfigurationsActivity.this);
                        ArrayAdapter<String> adapter = configurationManager.createArrayAdapter(ConnectionConfigurationsActivity.this);
                        listView.setAdapter(adapter);
                        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        listView.invalidate();
                        updateButtons();
                    }
                });

                {
                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing but close the dialog
                        }
                    });
                }

                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            }
        });

        ListView listView = findViewById(R.id.listView1);
        {
            ArrayAdapter<String> adapter = ConfigurationManager.getInstance(this).createArrayAdapter(this);
            listView.setAdapter(adapter);
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View component, int position, long itemId) {
                // In multiple-choice mode each tap toggles a row's check, so the buttons are
                // re-evaluated after every tap.
                updateButtons();
            }
        });

        // Sets the starting button state for the adapter just installed.
        updateButtons();
    }

    public void updateButtons()
    {
        Button buttonEdit = findViewById(R.id.buttonEditConfiguration);
        Button buttonDelete = findViewById(R.id.buttonDeleteConfiguration);
        int selectedItemCount = getSelectedItemCount();
        // Edit needs exactly one checked row and Delete needs at least one; with an empty list
        // both buttons are disabled.
        buttonEdit.setEnabled(selectedItemCount == 1);
        buttonDelete.setEnabled(selectedItemCount > 0);
    }
    public int getSelectedItemCount()
    {
        // Counts by scanning every position, so the cost grows with the list length. It runs on
        // each tap and on each Delete press.
        int selectedItemCount = 0;
        ListView listView = findViewById(R.id.listView1);
        for (int idx = 0 ; idx < listView.getCount() ; idx++)
        {
            if ( listView.isItemChecked(idx) )
            {
                selectedItemCount++;
            }
        }
        return selectedItemCount;
    }

}
