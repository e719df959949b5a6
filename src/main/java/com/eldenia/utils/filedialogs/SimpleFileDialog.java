/*
 * Builds AlertDialog browsers that walk folders and report a chosen path as a String to one
 * listener. Each navigation dismisses the current dialog and calls chooseFile_or_Dir again, which
 * rereads the folder through getDirectories and builds a fresh dialog. _dir and _subdirs are set
 * again on every rebuild, before the dialog is built from them. Default_File_Name carries a tapped
 * name between rebuilt FileSave dialogs, and Cancel closes without a callback.
 */
package com.eldenia.utils.filedialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder/file chooser dialog. The select type is "FolderChoose", "FileOpen" or "FileSave".
 * A tapped folder opens it; OK hands the chosen folder (FolderChoose), the tapped file (FileOpen)
 * or the folder plus the typed name (FileSave) to the listener.
 */
public class SimpleFileDialog
{
	public static final String FOLDER_CHOOSE = "FolderChoose";
	public static final String FILE_OPEN = "FileOpen";
	public static final String FILE_SAVE = "FileSave";

	public interface SimpleFileDialogListener
	{
		void onChosenDir(String chosenDir);
	}

	public Context _context;
	public String _selectType;
	public String _dir;
	public SimpleFileDialogListener _listener;
	/**
	 * Only its last path component is shown in the FileSave name field.
	 */
	public String Default_File_Name = "default.txt";
	public String Selected_File_Name = null;
	public List<String> _subdirs = new ArrayList<String>();

	public SimpleFileDialog(Context context, String selectType, String defaultDir, SimpleFileDialogListener listener)
	{
		_context = context;
		_selectType = selectType;
		_dir = defaultDir;
		_listener = listener;
	}

	public void chooseFile_or_Dir()
	{
		chooseFile_or_Dir(_dir);
	}

	public void chooseFile_or_Dir(String dir)
	{
		File dirFile = new File(dir);
		// A missing path or a plain file falls back to the root.
		if (!dirFile.exists() || !dirFile.isDirectory())
			dir = "/";
		_dir = new File(dir).getAbsolutePath();
		_subdirs = getDirectories(_dir);

		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle(_dir);
		final EditText input = new EditText(_context);
		if (FILE_SAVE.equals(_selectType))
		{
			input.setText(new File(Default_File_Name).getName());
			builder.setView(input);
		}
		// Item positions index _subdirs, which holds ".." first (except at the root), then
		// folders, then files.
		builder.setItems(_subdirs.toArray(new String[0]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String item = _subdirs.get(which);
				File chosen = item.equals("..") ? new File(_dir).getParentFile() : new File(_dir, item);
				if (chosen.isDirectory())
				{
					dialog.dismiss();
					chooseFile_or_Dir(chosen.getAbsolutePath());
				}
				else if (FILE_SAVE.equals(_selectType))
				{
					// A tapped file in FileSave mode fills in the name; OK still confirms.
					Default_File_Name = item;
					dialog.dismiss();
					// Rebuilding the dialog puts the tapped name in a new input field, dropping
					// anything typed before.
					chooseFile_or_Dir(_dir);
				}
				else
				{
					// A tapped file in FileOpen mode is the choice.
					Selected_File_Name = chosen.getAbsolutePath();
					dialog.dismiss();
					if (_listener != null)
						_listener.onChosenDir(Selected_File_Name);
				}
			}
		});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (_listener == null)
					return;
				// FileSave joins the folder and the typed text with a slash, e.g. "/sdcard" and
				// "a.txt" give "/sdcard/a.txt"; FileOpen reports nothing from OK, since its choice
				// is made by tapping a file.
				if (FILE_SAVE.equals(_selectType))
					_listener.onChosenDir(_dir + "/" + input.getText().toString());
				else if (!FILE_OPEN.equals(_selectType))
					_listener.onChosenDir(_dir);
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.create().show();
	}

	public List<String> getDirectories(String dir)
	{
		List<String> dirs = new ArrayList<String>();
		List<String> files = new ArrayList<String>();
		File dirFile = new File(dir);
		File[] list = dirFile.listFiles();
		if (list != null)
		{
			for (File f : list)
			{
				// Files are left out in FolderChoose mode, so that mode ends only through OK or
				// Cancel.
				if (f.isDirectory())
					dirs.add(f.getName());
				else if (!FOLDER_CHOOSE.equals(_selectType))
					files.add(f.getName());
			}
		}
		Collections.sort(dirs);
		Collections.sort(files);
		dirs.addAll(files);
		// ".." is inserted after sorting so it stays at the top.
		if (dirFile.getParentFile() != null)
			dirs.add(0, "..");
		return dirs;
	}
}
