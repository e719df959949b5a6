/*
 * Builds AlertDialog folder browsers over the file system and hands tapped files to registered
 * listeners. loadFileList fills the shared _currentPath and _fileList, and createFileDialog turns
 * them into list items. A tapped folder reloads both and shows a new dialog, so each folder level
 * is a separate dialog. Each tapped file is given to every listener added with addFileListener.
 */
package com.eldenia.utils.filedialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog listing a folder: a tapped folder opens it, a tapped file is handed to the listeners.
 * With setFileEndsWith only files ending with that text are listed.
 */
public class FileDialog
{
	public static final String PARENT_DIR = "..";

	public interface FileSelectedListener
	{
		void fileSelected(File file);
	}

	public Activity _activity;
	public File _currentPath;
	public String[] _fileList;
	public String _fileEndsWith = null;
	public List<FileSelectedListener> _listeners = new ArrayList<FileSelectedListener>();

	public FileDialog(Activity activity, File path)
	{
		_activity = activity;
		// A missing path falls back to the root; an existing plain file lists nothing, so its list
		// holds only the parent entry.
		if (path == null || !path.exists())
			path = new File("/");
		loadFileList(path);
	}

	public void setFileEndsWith(String fileEndsWith)
	{
		_fileEndsWith = fileEndsWith != null ? fileEndsWith.toLowerCase() : null;
		loadFileList(_currentPath);
	}

	public void addFileListener(FileSelectedListener listener)
	{
		_listeners.add(listener);
	}

	public void removeFileListener(FileSelectedListener listener)
	{
		_listeners.remove(listener);
	}

	public Dialog createFileDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setTitle(_currentPath.getPath());
		builder.setItems(_fileList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String name = _fileList[which];
				File chosen = name.equals(PARENT_DIR) ? _currentPath.getParentFile() : new File(_currentPath, name);
				if (chosen.isDirectory())
				{
					loadFileList(chosen);
					dialog.cancel();
					dialog.dismiss();
					showDialog();
				}
				else
				{
					// A copy is walked so a listener may remove itself during the call.
					for (FileSelectedListener l : new ArrayList<FileSelectedListener>(_listeners))
						l.fileSelected(chosen);
				}
			}
		});
		return builder.create();
	}

	public void showDialog()
	{
		createFileDialog().show();
	}

	public void loadFileList(File path)
	{
		_currentPath = path;
		List<String> r = new ArrayList<String>();
		// The root has no parent, so it gets no ".." entry.
		if (path.getParentFile() != null)
			r.add(PARENT_DIR);
		String[] names = path.list();
		if (names != null)
		{
			// Names sort by plain String order, so uppercase names come before lowercase ones.
			Arrays.sort(names);
			for (String name : names)
			{
				File f = new File(path, name);
				// Unreadable entries are skipped; folders always pass the suffix filter, and files
				// match it ignoring case, e.g. "Data.TXT" passes ".txt".
				if (!f.canRead())
					continue;
				if (f.isDirectory() || _fileEndsWith == null || name.toLowerCase().endsWith(_fileEndsWith))
					r.add(name);
			}
		}
		_fileList = r.toArray(new String[0]);
	}
}
