/*
 * Activity that lets the user browse folders and return a file or folder path, or a typed new file
 * name, as the activity result. onCreate reads the extras into fields, wires the buttons and calls
 * fill. fill rebuilds _files and the list rows together, so a row position indexes _files
 * directly. onFileClick opens a folder, copies a file name into the create panel, or sets
 * _selectedFile, which the Select button returns. showCreate swaps the create and select panels,
 * and Back closes the create panel before it moves up folders.
 */
package com.eldenia.utils.filedialogs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * File (or folder) picker screen. Extras: START_PATH, CAN_SELECT_DIR, CAN_SELECT_FILE,
 * FORMAT_FILTER (extensions without the dot), SELECTION_MODE (SelectionMode), IS_FOLDERS_FIRST and
 * "filename.txt" (the proposed name for a new file). The chosen path comes back as RESULT_PATH.
 */
public class FileDialog2 extends JavadActivity
{
	public static final String START_PATH = "START_PATH";
	public static final String CAN_SELECT_DIR = "CAN_SELECT_DIR";
	public static final String CAN_SELECT_FILE = "CAN_SELECT_FILE";
	public static final String FORMAT_FILTER = "FORMAT_FILTER";
	public static final String SELECTION_MODE = "SELECTION_MODE";
	public static final String IS_FOLDERS_FIRST = "IS_FOLDERS_FIRST";
	public static final String FILE_NAME = "filename.txt";
	public static final String RESULT_PATH = "RESULT_PATH";

	public static final String ITEM_KEY = "key";
	public static final String ITEM_IMAGE = "image";

	public File _currentFolder;
	/**
	 * Set only when the tapped item may be selected; Select stays disabled while it is null.
	 */
	public File _selectedFile;
	public List<File> _files = new ArrayList<File>();
	/**
	 * Extensions without the dot; null lets every file pass.
	 */
	public String[] _formatFilter;
	public boolean _canSelectDir;
	public boolean _canSelectFile;
	public boolean _isFoldersFirst;
	public int _selectionMode;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.file_dialog_main);

		Intent intent = getIntent();
		_formatFilter = intent.getStringArrayExtra(FORMAT_FILTER);
		_canSelectDir = intent.getBooleanExtra(CAN_SELECT_DIR, false);
		_canSelectFile = intent.getBooleanExtra(CAN_SELECT_FILE, true);
		_isFoldersFirst = intent.getBooleanExtra(IS_FOLDERS_FIRST, true);
		_selectionMode = intent.getIntExtra(SELECTION_MODE, SelectionMode.MODE_CREATE);

		String startPath = intent.getStringExtra(START_PATH);
		// Without START_PATH the external storage root is used.
		_currentFolder = new File(startPath != null ? startPath : Environment.getExternalStorageDirectory().getAbsolutePath());
		// A start path naming a file opens its folder with that file selected.
		if (_currentFolder.isFile())
			_currentFolder = _currentFolder.getParentFile();
		// Anything that is still not a folder, such as a missing path, falls back to the root.
		if (!_currentFolder.isDirectory())
			_currentFolder = new File("/");

		final Button selectButton = (Button) findViewById(R.id.fdButtonSelect);
		// Select stays disabled until onFileClick records a selectable item.
		selectButton.setEnabled(false);
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_selectedFile != null)
					finishWithPath(_selectedFile.getAbsolutePath());
			}
		});

		final Button newButton = (Button) findViewById(R.id.fdButtonNew);
		newButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCreate(true);
			}
		});
		// Only the create mode offers a new file name.
		if (_selectionMode == SelectionMode.MODE_OPEN)
			newButton.setEnabled(false);

		((Button) findViewById(R.id.fdButtonCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCreate(false);
			}
		});

		((Button) findViewById(R.id.fdButtonCreate)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed name is joined to the current folder as typed, with no format check;
				// an empty name does nothing.
				String name = ((EditText) findViewById(R.id.fdEditTextFile)).getText().toString().trim();
				if (name.length() > 0)
					finishWithPath(new File(_currentFolder, name).getAbsolutePath());
			}
		});

		String fileName = intent.getStringExtra(FILE_NAME);
		if (fileName != null)
			((EditText) findViewById(R.id.fdEditTextFile)).setText(fileName);
		// The create panel starts hidden even when a proposed name was supplied.
		showCreate(false);

		ListView list = (ListView) findViewById(android.R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map straight into _files because fill adds one row per entry in the
				// same order.
				onFileClick(_files.get(position));
			}
		});

		fill(_currentFolder);
	}

	public void showCreate(boolean show)
	{
		((LinearLayout) findViewById(R.id.fdLinearLayoutCreate)).setVisibility(show ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.fdLinearLayoutSelect)).setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * Returns RESULT_OK with the path under RESULT_PATH and closes the screen; both the Select and
	 * Create buttons end here.
	 */
	public void finishWithPath(String path)
	{
		Intent result = new Intent();
		result.putExtra(RESULT_PATH, path);
		setResult(RESULT_OK, result);
		finish();
	}

	public void onFileClick(File file)
	{
		if (file.isDirectory())
		{
			// A folder tap always opens the folder, and the folder also becomes the selection only
			// when CAN_SELECT_DIR was set; fill runs before the path label is rewritten below, so
			// the label then shows the selection.
			_selectedFile = _canSelectDir ? file : null;
			fill(file);
		}
		else if (_selectionMode == SelectionMode.MODE_CREATE)
		{
			// In create mode a tapped file gives its name as the new file's name.
			((EditText) findViewById(R.id.fdEditTextFile)).setText(file.getName());
			showCreate(true);
			// Returning here leaves the Select button and any earlier selection unchanged.
			return;
		}
		else
		{
			_selectedFile = _canSelectFile ? file : null;
		}
		((Button) findViewById(R.id.fdButtonSelect)).setEnabled(_selectedFile != null);
		if (_selectedFile != null)
			((TextView) findViewById(R.id.path)).setText(__("Location") + ": " + _selectedFile.getAbsolutePath());
	}

	public boolean passesFilter(File file)
	{
		// Folders always pass so the user can still browse into them.
		if (file.isDirectory() || _formatFilter == null)
			return true;
		String name = file.getName().toLowerCase();
		for (String ext : _formatFilter)
		{
			// Matching ignores case and needs the dot, e.g. filter "txt" accepts "Notes.TXT" but
			// not "mytxt".
			if (name.endsWith("." + ext.toLowerCase()))
				return true;
		}
		return false;
	}

	public void fill(File folder)
	{
		_currentFolder = folder;
		((TextView) findViewById(R.id.path)).setText(__("Location") + ": " + folder.getAbsolutePath());

		List<File> dirs = new ArrayList<File>();
		List<File> files = new ArrayList<File>();
		File[] listed = folder.listFiles();
		if (listed != null)
		{
			for (File f : listed)
			{
				if (f.isHidden() || !passesFilter(f))
					continue;
				// With IS_FOLDERS_FIRST false, folders go into the files list and sort together
				// with files; both lists sort by File order, which compares path names.
				if (f.isDirectory() && _isFoldersFirst)
					dirs.add(f);
				else
					files.add(f);
			}
		}
		Collections.sort(dirs);
		Collections.sort(files);
		dirs.addAll(files);

		_files = new ArrayList<File>();
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		// The parent folder comes first as "../".
		if (folder.getParentFile() != null)
		{
			// The parent entry takes index 0 in both _files and rows so the two lists stay
			// aligned.
			_files.add(folder.getParentFile());
			rows.add(row("../", R.drawable.folder));
		}
		for (File f : dirs)
		{
			_files.add(f);
			// Folders get a trailing slash and the folder icon; everything else gets the file
			// icon.
			rows.add(row(f.getName() + (f.isDirectory() ? "/" : ""), f.isDirectory() ? R.drawable.folder : R.drawable.file));
		}

		SimpleAdapter adapter = new SimpleAdapter(this, rows, R.layout.file_dialog_row,
				new String[] { ITEM_KEY, ITEM_IMAGE }, new int[] { R.id.fdrowtext, R.id.fdrowimage });
		((ListView) findViewById(android.R.id.list)).setAdapter(adapter);
	}

	/**
	 * Builds one adapter row keyed by ITEM_KEY and ITEM_IMAGE, which the adapter maps onto the
	 * row's text and image views.
	 */
	public HashMap<String, Object> row(String text, int image)
	{
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(ITEM_KEY, text);
		item.put(ITEM_IMAGE, image);
		return item;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes up one folder; at the root it cancels.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (findViewById(R.id.fdLinearLayoutCreate).getVisibility() == View.VISIBLE)
			{
				showCreate(false);
			}
			else if (_currentFolder.getParentFile() != null)
			{
				fill(_currentFolder.getParentFile());
			}
			else
			{
				setResult(RESULT_CANCELED);
				finish();
			}
			// Back is always consumed here, so the default handling never closes the screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
