/*
 * Shows processed HybridRTKItem results as read-only rows where only the use checkbox can be
 * changed. Each row shows the point and file names, the antenna ID and height, and north, east and
 * up values in the converted coordinate system. RMS values are appended when present, and the rows
 * are colored by fix state. Like the item adapter, it binds from _filtered_items when that list is
 * set and from _items otherwise.
 */
package com.eldenia.opusprocess;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SurveyObject;

import java.util.ArrayList;

public class HybridRTKResultListAdapter extends ArrayAdapter<HybridRTKItem> {
	public final Context _context;

	/**
	 * A non-null _filtered_items takes the place of _items for counts, positions and rows.
	 */
	public ArrayList<HybridRTKItem> _items, _filtered_items;
	public SurveyObject _lastPoint = null;

    public View.OnClickListener _onClickListenerUse;
	
	public HybridRTKResultListAdapter(Context parent, ArrayList<HybridRTKItem> items) {
		super(parent, R.layout.list_hybrid_rtk_result, items);

		_context = parent;
		_items = items;

		// A single listener serves every row's checkbox; it finds the item through the checkbox
		// tag set in getView and copies the checked state into it.
		_onClickListenerUse = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view instanceof CheckBox) {
                    final CheckBox checkBox = (CheckBox)view;
                    HybridRTKItem item = (HybridRTKItem)view.getTag();
                    if (item != null)
                        item.setSelected(checkBox.isChecked());
                }
            }
        };
	}

	public ArrayList<HybridRTKItem> getItems() {
		if (_filtered_items != null)
			return _filtered_items;
		return _items;
	}

	@Override
	public int getCount() {	
		return getItems().size();
	}
	
	@Override
	public HybridRTKItem getItem(int position) {
		return getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.list_hybrid_rtk_result, parent, false);
		
		HybridRTKItem item = getItem(position);
		
		ConvertAndFormat cnv = ConvertAndFormat.getInstance();
		
		CheckBox checkBoxUse = (CheckBox)itemView.findViewById(R.id.checkBoxUse);
		checkBoxUse.setTag(item);
		checkBoxUse.setChecked(item.isSelected());
        checkBoxUse.setOnClickListener(_onClickListenerUse);

		TextView tvPointName = (TextView)itemView.findViewById(R.id.textPointName);  
		tvPointName.setTag(item);
		tvPointName.setText(item.point_name);

		TextView tvTextFileName = (TextView)itemView.findViewById(R.id.textFileName);
		tvTextFileName.setText(item.fullName.getName());

		TextView tvTextAntennaId = (TextView)itemView.findViewById(R.id.textAntennaId);
		tvTextAntennaId.setText(item.settings.antennaID);

		TextView tvTextAntennaHeight = (TextView)itemView.findViewById(R.id.textAntennaHeight);
        // The height text comes ready-formatted from settings.getAntennaHeight.
        tvTextAntennaHeight.setText(item.settings.getAntennaHeight());

        TextView tvTextNorth = (TextView)itemView.findViewById(R.id.textPointNorth);
        TextView tvTextEast = (TextView)itemView.findViewById(R.id.textPointEast);
        TextView tvTextUp = (TextView)itemView.findViewById(R.id.textPointUp);
		if (item.coordinate != null) {
		    // toCWS returns nothing that is used, so it acts on the object it is given; passing a
		    // clone keeps item.coordinate out of that conversion.
		    Coordinate coord = item.coordinate.clone();
		    cnv.toCWS(coord);
            String[] strings = cnv.coordinateToStrings(coord);
            // Entries 0, 1 and 2 of names and strings are paired with the north, east and up
            // views.
            String[] names = cnv.getShortCoordinateNamesForCS(coord.csid);

            String rms_n = "", rms_e = "", rms_h = "";
            // The RMS suffixes stay empty unless hasRMS is set, so a row without RMS shows just
            // name, colon and value.
            if (item.hasRMS) {
                rms_n = " ±" + cnv.heightToStringWithUnits(item.rms_n);
                rms_e = " ±" + cnv.heightToStringWithUnits(item.rms_e);
                rms_h = " ±" + cnv.heightToStringWithUnits(item.rms_h);
            }
            // Each line reads name, colon, value, then an optional " ±" and the RMS with units.
            tvTextNorth.setText(names[0] + ":" + strings[0] + rms_n);
            tvTextEast.setText(names[1] + ":" + strings[1] + rms_e);
            tvTextUp.setText(names[2] + ":" + strings[2] + rms_h);

            // Fixed results are drawn in black and all others in red, so an unfixed solution
            // stands out.
            if (item.isFixed) {
                tvTextNorth.setTextColor(Color.BLACK);
                tvTextEast.setTextColor(Color.BLACK);
                tvTextUp.setTextColor(Color.BLACK);
            }
            else {
                tvTextNorth.setTextColor(Color.RED);
                tvTextEast.setTextColor(Color.RED);
                tvTextUp.setTextColor(Color.RED);
            }
		}
		else {
			// Without a coordinate, all three lines show a dashed placeholder in black, and the
			// RMS and fix state are not used.
			tvTextNorth.setText("   ---------   ");
            tvTextEast.setText("   ---------   ");
            tvTextUp.setText("   ---------   ");
            tvTextNorth.setTextColor(Color.BLACK);
            tvTextEast.setTextColor(Color.BLACK);
            tvTextUp.setTextColor(Color.BLACK);
		}

		return itemView;
	}
}
