/*
 * Binds result items to list rows, with an extra header row at position 0. getCount adds one, and
 * getItem shifts every position above 0 back by one, so row n shows item n-1. A SelectedPoint row
 * shows its id and its formatted north, east and height. A ComplexMapItem row shows its vertex
 * count and the height of its first vertex, and any other item gets an empty row. Map items come
 * from the JobDB singleton rather than from the list.
 */
package com.eldenia.cogo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.List;

public class CoGoResultPointListAdapter extends ListItemAdapter {

	public SelectedPoint _lastPoint;
	public JavadActivity _context;

	public CoGoResultPointListAdapter(Context context, List<ListItem> objects, View.OnClickListener editPointClickListener) {
		super(context, R.layout.list_points, objects, editPointClickListener);
		_lastPoint = null;
		// The context must be a JavadActivity, as the cast requires; getView uses it for system
		// services and translation.
		_context = (JavadActivity)context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View res;
		LayoutInflater layoutInflater = (LayoutInflater) 
				_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Position 0 always gets the header layout, whatever getItem(0) would return.
		if (position == 0) {
			//header of the list view
			res = layoutInflater.inflate(R.layout.list_selected_points_header, parent, false);
			return res;
		}
		//get the list item
		ListItem listItem = this.getItem(position);

		//inflate list view of points (without controls)
		res = layoutInflater.inflate(R.layout.list_selected_points, parent, false);

		TextView pointNumber = (TextView)res.findViewById(R.id.textPointNumber);
		TextView pointName = (TextView)res.findViewById(R.id.textPointName);
		TextView pointNorth = (TextView)res.findViewById(R.id.textPointNorth);
		TextView pointEast = (TextView)res.findViewById(R.id.textPointEast);
		TextView pointUp = (TextView)res.findViewById(R.id.textPointUp);

		Coordinate coordinate = null;
		String number = "", north = "", east = "", high = "";
		ConvertAndFormat cwsFormat = ConvertAndFormat.getInstance();

		if (listItem instanceof SelectedPoint) {
			SelectedPoint selectedPoint = (SelectedPoint)listItem;
			// A point without a coordinate is shown as the WGS84 origin rather than left blank.
			coordinate = selectedPoint.cooordinate;
			if (coordinate != null)
				coordinate = coordinate.clone();
			else
				coordinate = Coordinate.WGS84Coordinate(0.0, 0.0, 0.0);
			number = "" + selectedPoint.uniqueId;
			String sArray[] = cwsFormat.coordinateToStrings(coordinate);
			// Each field is filled only if coordinateToStrings returned enough entries, so a null
			// or short array leaves the remaining fields empty.
			if (sArray != null && sArray.length > 0)
				north = sArray[0];
			if (sArray != null && sArray.length > 1)
				east = sArray[1];
			if (sArray != null && sArray.length > 2)
				high = sArray[2];
			
			cwsFormat.toCWS(coordinate);
			// Remembers the most recently bound point.
			_lastPoint = selectedPoint;
		}
		else if (listItem instanceof ComplexMapItem) {
			ComplexMapItem com = (ComplexMapItem)listItem;
			ArrayList list = com.getVertices();
			if (list != null && list.size() > 0) {
				PointMapItem p = com.getVertices().get(0);
				// For example, an item with three vertices shows 3 followed by the translated "
				// points"; north and east stay blank.
				number = "" + list.size() + _context.__(" points");
				coordinate = p.getCoordinateClone();
				ConvertAndFormat.getInstance().toCWS(coordinate);
				high = cwsFormat.heightToStringWithUnits(coordinate.alt());
			}
		}
		else {
			// Any other item type gets the inflated row with no text and no tags.
			return res;
		}

		pointNumber.setText(number);
		String pointNameStr = listItem.getName();
		pointName.setText(pointNameStr);
		pointNorth.setText(north);
		pointEast.setText(east);
		pointUp.setText(high);

		// Every text field is tagged with its item, so the view of any column leads back to that
		// item.
		pointNumber.setTag(listItem);
		pointName.setTag(listItem);
		pointNorth.setTag(listItem);
		pointEast.setTag(listItem);
		pointUp.setTag(listItem);

		return res;
	}

	@Override
	public int getCount() {
		int res = super.getCount();
		// The extra row is the header, which is why getItem shifts positions.
		return res + 1; //plus one for header
	}

	@Override
	public ListItem getItem(int position) {
		// Position 0 is not shifted, but getView returns the header before it reads an item there.
		if (position > 0) {
			//offset for header in list view
			position -= 1;
		}
		return super.getItem(position);
	}
	
	@Override
	public List<ComplexMapItem> getComplexMapItems() {
		JobDB jobDB=JobDB.getInstance();
		return jobDB.getComplexItems();		
	}
	
	@Override
	public IDistanceCalculator getDistanceCalculator() {		
		return ConvertAndFormat.getInstance();
	}

	//stubs
	@Override
	public boolean doDeleteItem(ListItem listItem) {
		// Deletion is always declined for result items.
		return false;
	}

	@Override
	public String getCurItemName() {
		return "";
	}

	@Override
	public String getSaveRestoreItemName() {
		// Fixed keys under which this list's saved state and sort type are identified.
		return "SelectPoint";
	}

	@Override
	public String getSortTypeKey() {
		return "SelectPoints";
	}
}
