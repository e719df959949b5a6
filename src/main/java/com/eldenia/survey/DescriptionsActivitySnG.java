/*
 * Lists saved point descriptions from Descriptions.txt in the settings folder and lets the user
 * pick one, which becomes the current point description in SurveySettings before the activity
 * navigates up. The delete menu action toggles an edit mode that rebuilds the list with rows from
 * DescriptionsListViewAdapter, and the edit row's remove handler deletes an entry and rewrites the
 * file. updateTable reloads the list from disk on each resume and each mode switch, so the file,
 * not _descriptions, is the lasting copy.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eldenia.storage.gui.DescriptionsListViewAdapter;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class DescriptionsActivitySnG extends JavadActivity
{
	public ArrayList<String> _descriptions;
	public ArrayAdapter<String> _adapter;

	public boolean _edit_mode = false;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_descriptions_sng);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu, R.menu.descriptions);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.action_delete) {
			_edit_mode = !_edit_mode;		// switch

			updateTable();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override public void closeActivity()
	{

	}

	@Override public void onResume()
	{
		super.onResume();

		updateTable();
	}

	public void updateTable()
	{
		// Reloading replaces the list the old adapter held, so removeDescriptionOnClickHandler has
		// to use the adapter built below.
		_descriptions = readPreviousDescriptions();

		ListView lv = findViewById(R.id.listview);

		if (_edit_mode)
			lv.setAdapter(_adapter = new DescriptionsListViewAdapter(this, R.layout.descriptions_edit_row, _descriptions));
		else
			lv.setAdapter(_adapter =  new ArrayAdapter<>(this, _edit_mode ? R.layout.descriptions_edit_row : R.layout.descriptions_row, _descriptions));

		lv.setOnItemClickListener
		(
			new AdapterView.OnItemClickListener()
			{
				@Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
				{
					// Ignores a position outside the current list, such as a click that arrives
					// after the list was replaced.
					if (_descriptions != null && position >= 0 && position < _descriptions.size()) {
						String text = _descriptions.get(position);

						SurveySettings.getInstance()._pointDescription = text;

						closeActivity();

						navigateUpFromSameTask();
					}
				}
			}
		);
	}

	public ArrayList<String> readPreviousDescriptions()
	{
		File filesDir = FileFunctions.getSettingsFolder();

		ArrayList<String> descriptions = new ArrayList<>();

		final File file = new File(filesDir, "Descriptions.txt");

		// A missing file yields an empty list rather than an error.
		if (file.exists()) {

			String line;
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				while ((line = br.readLine()) != null) {
					// Lines are trimmed and blank ones skipped, so "  Fence \n\n" gives the single
					// entry "Fence".
					line = line.trim();

					if (line.length() > 0)
						descriptions.add(line);
				}
				br.close();
			}
			catch (IOException e) {
				// On a read error the lines read so far are still returned.
				e.printStackTrace();
			}
		}

		return descriptions;
	}

	public boolean savePreviousDescriptions()
	{
		boolean result;

		try {

			File filesDir = FileFunctions.getSettingsFolder();

			File file = new File(filesDir, "Descriptions.txt");

			if (!file.exists())
				file.createNewFile();

			// Opening without append truncates the file, so afterwards it holds exactly the
			// current list, one entry per line.
			FileOutputStream fos = new FileOutputStream(file);

			OutputStreamWriter ow = new OutputStreamWriter(fos);

			for (int i = 0; i < _descriptions.size(); i++)
				ow.append(_descriptions.get(i) + "\n");

			ow.close();

			fos.close();

			result = true;
		}
		catch (IOException e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}

	public void removeDescriptionOnClickHandler(View view)
	{
		// The edit row's tag must hold the description string, and its position is looked up
		// through the adapter.
		String description = (String) view.getTag();

		if (_adapter != null) {
			int i = _adapter.getPosition(description);

			if (i >= 0) {
				_descriptions.remove(i);

				_adapter.remove(description);

				// Saving at once keeps the next reload in updateTable from bringing the entry
				// back.
				savePreviousDescriptions();
			}
		}
	}
}
