/*
 * Builds one row per receiver file, showing the file name, the name of its grandparent folder, a
 * status text, the formatted size, and the date and time without seconds. Each list item's name is
 * treated as a file path. Deleting a row asks the receiver model to delete that path. Flags passed
 * to the constructor choose the info button icon and whether names are drawn red as deleted files.
 */
package com.eldenia.receiverfilemanager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.maplist.list.IsFileProcessed;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.List;

/*
 * Lists files of the Base/Rover with their
 * name, size, and date/time.
 */
public class FileListAdapter extends ListItemAdapter {
	/**
	 * When true, file names are drawn red instead of in the theme's text colour.
	 */
	public boolean _isDeletedFiles;
	/**
	 * Chooses the base-style info icon over the plain one for every row's action button.
	 */
	public boolean _isBase;

	public IsFileProcessed _isFileProcessed;
	public long _timeOffset = 0;

	public FileListAdapter(Context context, List<ListItem> originalValues, IsFileProcessed isFileProcessed,
			View.OnClickListener click_listener, long timeOffset, boolean isBase, boolean isDeletedFiles) {
		super(context, R.layout.list_receiver_files, originalValues, click_listener);
		_isFileProcessed = isFileProcessed;
		_timeOffset = timeOffset;
		_isBase = isBase;
		_isDeletedFiles = isDeletedFiles;
	}

	@Override
	public boolean doDeleteItem(ListItem item) {
		// Deletion goes through the receiver model using the item's full name, and the model's
		// result is returned as is.
		return ReceiverModel.getInstance().deleteReceiverFile(item.getName());
	}

	@Override
	public String getSortTypeKey() {
		return "ReceiverFiles";
	}

	@Override
	public String getCurItemName() {
		return "";
	}

	@Override
	public String getSaveRestoreItemName() {
		return "ReceiverFileInfo";
	}

	@Override
	public IDistanceCalculator getDistanceCalculator() {
		return null;
	}

	/**
	 * Inflates a new row on every call instead of reusing convertView, then fills it from the item
	 * at this position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_receiver_files3, parent, false);

		ListItem file = getItem(position);

		CheckBox checkbox = (CheckBox) rowView.findViewById(R.id.checkbox);
		if (checkbox != null) {
			checkbox.setVisibility(isCheckMark() ? View.VISIBLE : View.GONE);
			checkbox.setChecked(file.isSelected());
			// The tag lets this adapter's own click handler find the item behind the tapped
			// checkbox.
			checkbox.setTag(file);
			checkbox.setOnClickListener(this);
		}

		ImageButton buttonAction = (ImageButton) rowView.findViewById(R.id.buttonAction);
		if (buttonAction != null) {
			// Clicks on the action button go to the listener passed to the constructor, tagged
			// with the same item.
			buttonAction.setTag(file);
			buttonAction.setOnClickListener(_click_listener);
		}
		
		if(_isBase)
			buttonAction.setImageResource(R.drawable.info_base_button);
		else
			buttonAction.setImageResource(R.drawable.info_button);

		TextView textFileName = (TextView) rowView.findViewById(R.id.textFileName);
		TextView textProjName = (TextView) rowView.findViewById(R.id.projName);
		TextView textFileStatus = (TextView) rowView.findViewById(R.id.textIsProcessed);
		TextView textFileSize = (TextView) rowView.findViewById(R.id.textFileSize);
		TextView textFileDate = (TextView) rowView.findViewById(R.id.textFileDate);
		TextView textFileTime = (TextView) rowView.findViewById(R.id.textFileTime);

		File fileName = new File(file.getName());
		textFileName.setText(fileName.getName());
		
		// The project name is the grandparent folder, so "/x/Proj/raw/f.dat" shows "f.dat" and
		// "Proj". Shorter paths leave the project field blank.
		if (fileName.getParent() != null) {
			File parentParentName = fileName.getParentFile().getParentFile();
			if (parentParentName != null) {
				textProjName.setText(parentParentName.getName());
			}
		}

		textFileStatus.setText(file.getStatus());

		long size = file.getSize();
		String sizeString = "";
		String dateString = "";
		String timeString = "";
		// A NumberFormatException while formatting is printed, and any strings set before the
		// failure are kept. The size can therefore show while the date and time stay blank.
		try {
			sizeString = FileTimeAndSizeConversion.formatSizeString(size);
			String timeDate = file.getTime();
			String dateTimeStr = FileTimeAndSizeConversion.formatTimeString(timeDate);
			// The formatted string is split on a space into a date part and a time part. Any part
			// count other than two leaves both empty.
			String timeStr[] = dateTimeStr.split("\\ ");
			dateString = "";
			timeString = "";
			if (timeStr.length == 2)
				dateString = timeStr[0];
			if (timeStr.length == 2)
				timeString = removeSeconds(timeStr[1]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		textFileSize.setText(sizeString);
		textFileDate.setText(dateString);
		textFileTime.setText(timeString);

		boolean isBlackTheme = ThemeUtils.isBlackTheme();
		// Deleted-file lists use red. Otherwise names are white on the black theme and black on
		// the light one.
		textFileName.setTextColor(_isDeletedFiles ? Color.RED : (isBlackTheme ? Color.WHITE : Color.BLACK));
		return rowView;
	}

	/**
	 * Cuts at the last colon, so "12:34:56" becomes "12:34". A string with no colon, or with its
	 * only colon at index 0, comes back unchanged.
	 */
	public String removeSeconds(String time) {
		int pos = time.lastIndexOf(':');
		if (pos > 0)
			time = time.substring(0, pos);
		return time;
	}
}
