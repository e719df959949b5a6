/*
 * Binds list items, normally FileMeta entries, to rows that show the file name, project folder,
 * processing status, size, and date and time. Each row has a selection checkbox handled by the
 * adapter itself and an info button whose clicks go to the listener passed to the constructor.
 * Both views carry the item as their tag so the handlers can find it. Deleting an item removes its
 * file from storage.
 */
package com.eldenia.opusprocess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.fileparcer.FileMeta;
import com.eldenia.maplist.list.IsFileProcessed;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.List;

public class FileListAdapter extends ListItemAdapter {

    public long _timeOffset = 0;
    public IsFileProcessed _isFileProcessed;

    public FileListAdapter(Context context, List<ListItem> fileMeta, IsFileProcessed isFileProcessed, View.OnClickListener click_listener, long timeOffset) {
        super(context, R.layout.list_receiver_files, fileMeta, click_listener);
        _isFileProcessed = isFileProcessed;
        _timeOffset = timeOffset;
    }

    @Override
    public boolean doDeleteItem(ListItem item) {

        // Only FileMeta items own a file; the result is File.delete's, so false means the file was
        // not removed, and other item types always return false.
        if (item instanceof FileMeta) {
            return ((FileMeta) item).fullName.delete();
        }

        return false;
    }

    @Override
    public String getSortTypeKey() {
        return "JPSFiles";
    }

    @Override
    public String getSaveRestoreItemName() {
        return "FileMeta";
    }

    @Override
    public String getCurItemName() {
        return "";
    }

    @Override
    public View getView(int position, View _view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; the recycled _view argument is not used.
        View view = inflater.inflate(R.layout.list_receiver_files2, parent, false);

        ListItem fm = getItem(position);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        if (checkBox != null) {
            // The checkbox shows only in check-mark mode; its tag lets this adapter's click
            // handler find the item.
            checkBox.setVisibility((isCheckMark()) ? View.VISIBLE : View.GONE);
            checkBox.setChecked(fm.isSelected());
            checkBox.setTag(fm);
            checkBox.setOnClickListener(this);
        }

        ImageButton buttonAction = (ImageButton) view.findViewById(R.id.buttonAction);
        if (buttonAction != null) {
            buttonAction.setTag(fm);
            buttonAction.setOnClickListener(_click_listener);
        }

        // A comment equal to BASESTATION picks the base-station info icon; a null comment counts
        // as not a base station.
        boolean isBaseStation = fm.getComment() != null && fm.getComment().equals("BASESTATION");

        if (isBaseStation) {
            buttonAction.setImageResource(R.drawable.info_base_button);
        } else {
            buttonAction.setImageResource(R.drawable.info_button);
        }

        TextView textFileName = (TextView) view.findViewById(R.id.textFileName);
        TextView projName = (TextView) view.findViewById(R.id.projName);
        TextView textIsProcessed = (TextView) view.findViewById(R.id.textIsProcessed);
        TextView textFileSize = (TextView) view.findViewById(R.id.textFileSize);
        TextView textFileDate = (TextView) view.findViewById(R.id.textFileDate);
        TextView textFileTime = (TextView) view.findViewById(R.id.textFileTime);

        File fl = new File(fm.getName());

        textFileName.setText(fl.getName());

        // The project name is the grandparent directory, e.g. /data/Site1/files/log1 gives Site1;
        // shorter paths leave the layout's text.
        if (fl.getParentFile() != null && fl.getParentFile().getParentFile() != null)
            projName.setText(fl.getParentFile().getParentFile().getName());

        textIsProcessed.setText(fm.getStatus());

        String strSize = "";
        String strDate = "";
        String strTime = "";

        try {
            strSize = FileTimeAndSizeConversion.formatSizeString(fm.getSize());

            String sTime = FileTimeAndSizeConversion.formatTimeString(fm.getTime());
            // Date and time are filled only when the formatted string splits on single spaces into
            // exactly two parts; otherwise both stay empty.
            String[] date_time = sTime.split("\\ ");
            if (date_time.length == 2) {
                strDate = date_time[0];
            }
            if (date_time.length == 2) {
                strTime = date_time[1];
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        textFileSize.setText(strSize);
        textFileDate.setText(strDate);
        textFileTime.setText(strTime);

        return view;
    }

    @Override
    public IDistanceCalculator getDistanceCalculator() {
        return null;
    }
}
