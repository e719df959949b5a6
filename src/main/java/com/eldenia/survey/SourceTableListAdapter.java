/*
 * Adapter that draws the mount point table with a header row and turns a tap on a mount point into
 * the activity's result. The constructor records the receiver's current position from the latest
 * epoch as a grid coordinate, and distanceForLine measures each row against it. getView puts a
 * header at position 0 and shifts items by one, filling each column from a fixed field index of
 * the STR record. Tapping a name calls mountPointClicked, which derives the correction type and
 * the GGA value, writes them into the shared static _server settings, returns them as intent
 * extras and finishes the activity.
 */
package com.eldenia.survey;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.survey.ntripclient.NtripSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.communication.UtilsEpoch;
import com.eldenia.utils.list.ListItem;

import java.util.List;

public class SourceTableListAdapter extends ListItemAdapter {

	/**
	 * Static and shared by all adapter instances. When it is null, mountPointClicked only returns
	 * the result intent.
	 */
	public static ServerSettings _server;
	public JavadActivity _context;
	/**
	 * Null when there is no epoch or the epoch has neither a geographic nor an NEH position; every
	 * row then shows "---" for distance.
	 */
	public Coordinate _cur_coordinate;

	public SourceTableListAdapter(Context context,
			List<ListItem> source_table_points,
			View.OnClickListener on_click_listener) {
		super(context, R.layout.source_table_row, source_table_points, on_click_listener);

		// The context must be a JavadActivity, because it is cast here and later used for
		// setResult, finish and translation.
		_context = (JavadActivity)context;
		UtilsEpoch epoch = ReceiverModel.getInstance().getCurrentEpoch();
		if (epoch!=null)
		{
			ConvertAndFormat cws = ConvertAndFormat.getInstance();
			if (epoch.hasCoordinate)
			{
				// A latitude/longitude fix becomes a WGS84 coordinate with zero height and is
				// converted to grid, so its n/e can be compared with mount points converted the
				// same way in distanceForLine.
				_cur_coordinate = Coordinate.WGS84Coordinate(epoch.latitude, epoch.longitude, 0);
				cws.toCWSGrid(_cur_coordinate);
			}
			else if (epoch.hasNEH)
				_cur_coordinate = new Coordinate(cws.getCWS().csid, epoch.n, epoch.e, epoch.h);
		}
	}

	@Override
	public int getCount() {
		// The extra count is the header row that getView draws at position 0.
		return super.getCount()+1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call; the view passed in for reuse is ignored.
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MountPointLine mountpoint = null;
		View rowView=null;
		if (position==0)
		{
			rowView = inflater.inflate(R.layout.source_table_row_header, parent, false);
			return rowView;
		}
		// Shifts past the header, so displayed row 1 shows item 0.
		mountpoint = (MountPointLine)getItem(position-1);
		String[] items = mountpoint._items_rounded;
		String distance = distanceStringForLine(items);

		rowView = inflater.inflate(R.layout.source_table_row, parent, false);

		Button name_btn = (Button)rowView.findViewById(R.id.buttonName);
		if (name_btn!=null) {
			// Field 1 of the record is the mount point name. The button is labelled and wired only
			// when that field exists.
			if ((items!=null) && (items.length>1)) {
				// The tag carries the item to the shared listener, which reads it back in onClick.
				name_btn.setTag(mountpoint);
				name_btn.setText(items[1]);
				name_btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						Button name_btn = (Button)view;
						MountPointLine mountpoint = (MountPointLine)name_btn.getTag();
						if ((mountpoint!=null) && (mountpoint._items!=null)) {
							mountPointClicked(mountpoint);
						}
						else Toast.makeText(_context, _context.__("Can't parse source table info"), Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		// Each remaining column shows field N only when the record has more than N fields;
		// otherwise the view keeps its layout text.
		TextView source = (TextView)rowView.findViewById(R.id.textSource);
		if (source!=null) {
			if ((items!=null) && (items.length>2)) source.setText(items[2]);
		}
		TextView format = (TextView)rowView.findViewById(R.id.textFormat);
		if (format!=null) {
			if ((items!=null) && (items.length>3)) format.setText(items[3]);
		}
		TextView format_messages = (TextView)rowView.findViewById(R.id.textFormatMessages);
		if (format_messages!=null) {
			if ((items!=null) && (items.length>4)) format_messages.setText(items[4]);
		}
		TextView carrier = (TextView)rowView.findViewById(R.id.textCarrier);
		if (carrier!=null) {
			if ((items!=null) && (items.length>5)) carrier.setText(items[5]);
		}
		TextView nav_system = (TextView)rowView.findViewById(R.id.textNavSystem);
		if (nav_system!=null) {
			if ((items!=null) && (items.length>6)) nav_system.setText(items[6]);
		}
		TextView network = (TextView)rowView.findViewById(R.id.textNetwork);
		if (network!=null) {
			if ((items!=null) && (items.length>7)) network.setText(items[7]);
		}
		TextView country = (TextView)rowView.findViewById(R.id.textCountry);
		if (country!=null) {
			if ((items!=null) && (items.length>8)) country.setText(items[8]);
		}
		TextView text_distance = (TextView)rowView.findViewById(R.id.textDistance);
		if (text_distance!=null) {
			text_distance.setText(distance);
		}
		TextView latitude = (TextView)rowView.findViewById(R.id.textLatitude);
		if (latitude!=null) {
			if ((items!=null) && (items.length>9)) latitude.setText(items[9]);
		}
		TextView longitude = (TextView)rowView.findViewById(R.id.textLongitude);
		if (longitude!=null) {
			if ((items!=null) && (items.length>10)) longitude.setText(items[10]);
		}
		TextView gga = (TextView)rowView.findViewById(R.id.textGGA);
		if (gga!=null) {
			if ((items!=null) && (items.length>11)) gga.setText(items[11]);
		}
		TextView vrs = (TextView)rowView.findViewById(R.id.textVRS);
		if (vrs!=null) {
			if ((items!=null) && (items.length>12)) vrs.setText(items[12]);
		}
		TextView generator = (TextView)rowView.findViewById(R.id.textGenerator);
		if (generator!=null) {
			if ((items!=null) && (items.length>13)) generator.setText(items[13]);
		}
		TextView compression = (TextView)rowView.findViewById(R.id.textCompression);
		if (compression!=null) {
			if ((items!=null) && (items.length>14)) compression.setText(items[14]);
		}
		TextView authentication = (TextView)rowView.findViewById(R.id.textAuthentication);
		if (authentication!=null) {
			if ((items!=null) && (items.length>15)) authentication.setText(items[15]);
		}
		TextView fee = (TextView)rowView.findViewById(R.id.textFee);
		if (fee!=null) {
			if ((items!=null) && (items.length>16)) fee.setText(items[16]);
		}

		// Bitrate (field 17) and misc (field 18) are filled only for records with at least 18 and
		// 19 fields respectively.
		if (items.length>17) {
			if ((items!=null) && (items.length>=17))  {

				TextView bitrate = (TextView)rowView.findViewById(R.id.textBitrate);
				if (bitrate!=null) bitrate.setText(items[17]);

			}
		}
		if (items.length>18) {
			if ((items!=null) && (items.length>=18))  {

				TextView misc = (TextView)rowView.findViewById(R.id.textMisc);
				if (misc!=null) misc.setText(items[18]);

			}
		}
		return rowView;
	}

	public void mountPointClicked(MountPointLine mount_point) {
		String[] items = mount_point._items;
		// Records with 16 or fewer fields are ignored: the tap neither changes settings nor closes
		// the screen.
		if (items.length>16) // some correct professional mountpoint line
		{
			String mount_point_name = items[1];
			// parsing of formats
			String format = "";
			// Lowercasing lets detectCorrectionFromSourceTable match only lowercase substrings
			// such as "rtcm3".
			if (items[3]!=null)
				format = items[3].toLowerCase();
			String format_details = "";
			if (items[4]!=null)
				format_details = items[4].toLowerCase();

			String correction_type = detectCorrectionFromSourceTable(format, format_details);

			// GGA comes from field 11 after trimming, so " 1 " gives 1; a non-numeric field leaves
			// 0.
			int gga = 0;
			try {
				gga = Integer.parseInt(items[11].trim());
			}
			catch (NumberFormatException e) {
				// non-numeric GGA field: keep 0
			}

			// A missing NtripSettings is created first. The correction type is overwritten only
			// when one was detected, so an unknown format keeps the previous setting.
			if (_server!=null) {
				if (_server._ntrip==null) _server._ntrip = new NtripSettings();
				_server._ntrip._mount_point = mount_point_name;
				if (correction_type.length()>0) _server._correction_type = correction_type;
				try {
					_server._ntrip._gga = gga;
				}
				catch (NumberFormatException e) {
				}
			}

			// The caller receives the mount point name, the GGA value and the correction type
			// string, which is empty when undetected.
			Intent result = new Intent();
			result.putExtra("MOUNT_POINT", mount_point_name);
			result.putExtra("GGA", gga);
			result.putExtra("CORRECTION_TYPE", correction_type);
			_context.setResult(JavadActivity.RESULT_OK,  result);
			_context.finish();
		}
	}

	/**
	 * Maps a lowercased format and its message list to a correction string. Order matters: "rtcm3"
	 * is tested before plain "rtcm" because it contains it. Example: format "rtcm 3.2" with
	 * details "1004(1),1012(1)" has no 1073 or 1074, so id 4 is chosen. An unknown format returns
	 * "".
	 */
	public static String detectCorrectionFromSourceTable(String format, String format_details) {
		String correction_type="";
		if ((format.indexOf("rtcm3")!=-1) || (format.indexOf("rtcm 3")!=-1))
		{
			int correction_id = 3; // default
			// Within RTCM 3 the first match wins: 1073 gives 0, 1074 with 1104 gives 2, 1074 alone
			// gives 1, 1004 with 1012 gives 4, and anything else stays 3.
			if (format_details.indexOf("1073(")!=-1) correction_id = 0;
			else if ((format_details.indexOf("1074(")!=-1) && (format_details.indexOf("1104(")!=-1)) correction_id = 2;
			else if ((format_details.indexOf("1074(")!=-1)) correction_id = 1;
			else if ((format_details.indexOf("1004(")!=-1) && (format_details.indexOf("1012(")!=-1)) correction_id = 4;
			else if ((format_details.indexOf("1003(")!=-1)) correction_id = 3;

			correction_type = RTKBaseParameters.getCorrectionString(correction_id);
		}
		else if (format.indexOf("cmr")!=-1) {
			int correction_id = 9;
			if ((format_details.indexOf("10(")!=-1) && (format_details.indexOf("0(")!=-1) && (format_details.indexOf("9(")!=-1)) correction_id = 10;
			correction_type = RTKBaseParameters.getCorrectionString(correction_id);
		}
		else if (format.indexOf("rtcm")!=-1) {
			// Any RTCM format other than version 3 defaults to 6 unless one of the message
			// combinations below matches.
			int correction_id = 6; // default
			if ((format_details.indexOf("1(")!=-1) && (format_details.indexOf("31(")!=-1) && (format_details.indexOf("3(")!=-1)) correction_id = 11;
			else if ((format_details.indexOf("9(")!=-1) && (format_details.indexOf("34(")!=-1) && (format_details.indexOf("3(")!=-1)) correction_id = 12;
			else if ((format_details.indexOf("41(")!=-1) && (format_details.indexOf("3(")!=-1)) correction_id = 12;
			else if ((format_details.indexOf("18(")!=-1) && (format_details.indexOf("19(")!=-1)) correction_id = 5;
			else if ((format_details.indexOf("20(")!=-1) && (format_details.indexOf("3(")!=-1)) correction_id = 5;
			correction_type = RTKBaseParameters.getCorrectionString(correction_id);
		}
		else if (format.indexOf("jps")!=-1) {
			// JPS formats always map to id 8; the details are not examined.
			int correction_id = 8; // default
			correction_type = RTKBaseParameters.getCorrectionString(correction_id);
		}
		return correction_type;
	}

	public String distanceStringForLine(String[] items) {
		String distance_str = "";
		double distance = distanceForLine(items);
		ConvertAndFormat cws = ConvertAndFormat.getInstance();
		// NaN means no current position is known, and the row shows "---" in place of a number.
		if (Double.isNaN(distance)) {
			distance_str = "---";
		} else {
			distance_str = cws.distanceToStringWithUnits(distance);
		}
		return distance_str;
	}

	/**
	 * Returns the flat grid distance between the receiver and the record's position in fields 9
	 * and 10. Example: dn 3 and de 4 give 5. It returns NaN without a current position, and 0 when
	 * the latitude or longitude is missing or not numeric, so such rows show zero rather than
	 * "---".
	 */
	public double distanceForLine(String[] items) {
		double distance = Double.NaN;
		try {
			if (_cur_coordinate==null)
				return distance;

			String latitude_text = "", longitude_text = "";
			if (items.length>=10)
				latitude_text = items[9];
			if (items.length>=11)
				longitude_text = items[10];
			try {
				double latitude = Double.parseDouble(latitude_text);
				double longitude = Double.parseDouble(longitude_text);

				Coordinate mountpoint_coordinate = Coordinate.WGS84Coordinate(latitude, longitude, 0);
				ConvertAndFormat cws = ConvertAndFormat.getInstance();
				cws.toCWSGrid(mountpoint_coordinate);
				double dn = mountpoint_coordinate.n()-_cur_coordinate.n();
				double de = mountpoint_coordinate.e()-_cur_coordinate.e();
				distance = Math.sqrt(dn*dn+de*de);
			}
			catch (NumberFormatException e) {
				distance = 0; // bad position
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return distance;
	}

	@Override
	public boolean doDeleteItem(ListItem item) {
		// Returning false refuses deletion of any mount point from the list.
		return false;
	}


	@Override
	public String getSortTypeKey() {
		// The same "MountPointLine" key is used for sort state and, in getSaveRestoreItemName, for
		// save/restore.
		return "MountPointLine";
	}

	@Override
	public String getCurItemName() {
		return "";
	}

	@Override
	public String getSaveRestoreItemName() {
		return "MountPointLine";
	}

	@Override
	public IDistanceCalculator getDistanceCalculator() {
		// Distances for sorting come from the shared ConvertAndFormat instance.
		return ConvertAndFormat.getInstance();
	}
}
