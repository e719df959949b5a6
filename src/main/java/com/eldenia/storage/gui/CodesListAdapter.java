/*
 * Turns each FeatureCode of the list into a row showing its name, number, comment and field
 * string. The action button shows an optional PNG icon, and a selection checkbox is visible in
 * check-mark mode. Deleting a row deletes the code from the JobDB job.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.List;

public class CodesListAdapter extends ListItemAdapter {
	public JavadActivity _context;
	/**
	 * context must be a JavadActivity, or the cast below fails. It is kept for the inflater.
	 */
	public CodesListAdapter(Context context, List<ListItem> cses, View.OnClickListener click_listener) {
		super(context, R.layout.list_codes, cses, click_listener);
		_context = (JavadActivity)context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is not reused.
		View rowView = inflater.inflate(R.layout.list_codes, parent, false);
		FeatureCode it = (FeatureCode)getItem(position);

		ImageButton action_button = (ImageButton)rowView.findViewById(R.id.buttonAction);
		if (action_button != null) {
			// Tagging the button and checkbox with the code tells the shared listeners which code
			// was tapped.
			action_button.setTag(it);
			action_button.setOnClickListener(_click_listener);
		}    

		// An icon named after the code (code "TREE" uses TREE.png in the code images folder)
		// replaces the button image when that file exists.
		File pict_file = new File(FileFunctions.getCodeImagesFolder() , it.name+".png"); 
		if (pict_file.exists()){
			action_button.setImageBitmap(BitmapFactory.decodeFile(pict_file.getPath()));
		}        

		CheckBox checkbox = (CheckBox)rowView.findViewById(R.id.checkbox);
		if (checkbox != null) {
			checkbox.setVisibility(isCheckMark() ? View.VISIBLE : View.GONE);
			checkbox.setChecked(it.isSelected());
			checkbox.setTag(it);
			// Checkbox clicks go to the adapter itself, not to the activity's listener.
			checkbox.setOnClickListener(this);
		} 

		TextView textName = (TextView)rowView.findViewById(R.id.textName);
		TextView textNumber = (TextView)rowView.findViewById(R.id.textNumber);
		TextView textDesc = (TextView)rowView.findViewById(R.id.textDescription);
		TextView textFields = (TextView)rowView.findViewById(R.id.textFields);

		textName.setText(it.getName());
		textNumber.setText(""+it.number);
		textDesc.setText(it.getComment());
		textFields.setText(it.getFieldString());

		return rowView;
	}

	@Override
	public boolean doDeleteItem(ListItem item) {
		FeatureCode pos = (FeatureCode)item;
		JobDB db = JobDB.getInstance();
		// Returns whether JobDB removed the code.
		return db.deleteCode(pos);
	}

	@Override
	public IDistanceCalculator getDistanceCalculator() {
		return ConvertAndFormat.getInstance();
	}

	@Override
	public String getCurItemName() {
		return "";
	}

	@Override
	public String getSaveRestoreItemName() {
		// "Code" serves as both the save/restore key and the sort-type key.
		return "Code";
	}

	@Override
	public String getSortTypeKey() {
		return "Code";
	}
}
