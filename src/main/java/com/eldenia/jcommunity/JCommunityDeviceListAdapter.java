/*
 * Builds one list row per JCommunityDevice from the list_jdevices layout, showing the name and an
 * optional comment, with blank size and date. The action button is tagged with its device so the
 * shared click listener can tell which row was tapped. The device whose hardwareId matches the
 * current JCommunitySettings hardware id gets a star icon, others an info icon. Other overrides
 * give the base adapter its sort key, save/restore name, current item name (the settings user
 * name) and distance calculator; doDeleteItem returns false.
 */
package com.eldenia.jcommunity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.utils.list.ListItem;

import java.util.List;

public class JCommunityDeviceListAdapter extends ListItemAdapter
{
	/**
	 * Device bound by the most recent getView call; overwritten for every row drawn.
	 */
	public JCommunityDevice _lastDevice = null;
	

	public JCommunityDeviceListAdapter(Context context, List<ListItem> items, View.OnClickListener l) 
	{
		super(context,R.layout.list_jdevices,items,l);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A new row is inflated on every call; convertView is not reused.
	    View v = inflater.inflate(R.layout.list_jdevices, parent, false);
	    
	    JCommunityDevice item = (JCommunityDevice)getItem(position);

	    _lastDevice = item;
		ImageButton b = 		(ImageButton)v.findViewById(R.id.buttonAction);
		if (b!=null)
		{
			// The tag carries the device to the click listener, which receives only the button
			// view.
			b.setTag(item);
			b.setOnClickListener(_click_listener);
		}
	    // the own device is marked with a star
	    String cur_hardwareId = JCommunitySettings.getInstance().getHardwareId();
	    // Any null id, on either side, falls through to the info icon.
	    if (cur_hardwareId!=null && item!=null && item.hardwareId != null && item.hardwareId.equals(cur_hardwareId))
	    {
	    	b.setImageResource(android.R.drawable.star_big_on);
	    }
	    else
	    {
	    	b.setImageResource(android.R.drawable.ic_dialog_info);
	    }
	    
	    TextView textFileName  = (TextView) v.findViewById(R.id.textFileName);
	    TextView textCS  = (TextView) v.findViewById(R.id.textCS);
	    TextView textFileSize  = (TextView) v.findViewById(R.id.textFileSize);
	    TextView textFileDate = (TextView) v.findViewById(R.id.textFileDate);
	    
	    textFileName.setText(item.name);
		textFileSize.setText("");
		// Concatenation yields a single space as the date text.
		textFileDate.setText("" + ' ' + "");
		TextView textComment = (TextView) v.findViewById(R.id.textComment);
		String comment = item.comment;
		// The comment line is hidden when the comment is null or empty.
		if (comment != null && comment.length() > 0) {
			textComment.setText(item.comment);
			textComment.setVisibility(TextView.VISIBLE);
		} else {
			textComment.setVisibility(TextView.GONE);
		}

	    return v;	
	}

	@Override
	public String getSortTypeKey() {
		return "Devices";
	}

	@Override
	public boolean doDeleteItem(ListItem li) {
		return false;
	}

	@Override
	public String getSaveRestoreItemName() {
		return "JCommunityDevice";
	}

	@Override
	public String getCurItemName() {
		JCommunitySettings settings = JCommunitySettings.getInstance();

		return settings.getUserName();
	}
	
	@Override
	public IDistanceCalculator getDistanceCalculator() {
		return ConvertAndFormat.getInstance();
	}
}
