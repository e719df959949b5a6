/*
 * Renders each RTK base record as a list row showing its position in up to three forms: the stored
 * frame when it is not WGS84, WGS84, and the current working coordinate system. The row also shows
 * the antenna, the log file name and which report files exist for that file. getView converts the
 * stored latitude and longitude through the ConvertAndFormat singleton and tags each field view
 * with the record, so shared click listeners can recover it. Deletion and map items are handed to
 * the JobDB singleton, and distance work goes to ConvertAndFormat.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.RTKBase;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;

import java.io.File;
import java.util.List;

public class RTKBaseListAdapter extends ListItemAdapter {
    public JavadActivity _context;
    /**
     * Holds the record of the row most recently built by getView. Rows are built in whatever order
     * the list asks for them, so this is not necessarily the last item in the list.
     */
    public RTKBase _lastRTKBase = null;

	public RTKBaseListAdapter(Context context, List<ListItem> plot,
                              View.OnClickListener listener) {
		super(context, R.layout.list_rtkbases, plot, listener);
        // The cast requires the adapter to be created with a JavadActivity; any other Context
        // throws ClassCastException here.
        _context = (JavadActivity)context;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so row views are not
		// reused.
		View view = layoutInflater.inflate(R.layout.list_rtkbases, parent, false);


		RTKBase rtkbase = (RTKBase)getItem(position);
        _lastRTKBase = rtkbase;

        {
            CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            if (checkbox != null) {
                // The checkbox is shown only in check-mark mode and is handled by the adapter
                // itself (this). The action button below goes to the listener passed to the
                // constructor.
                checkbox.setVisibility(isCheckMark() ? View.VISIBLE : View.GONE);
                checkbox.setChecked(rtkbase.isSelected());
                checkbox.setTag(rtkbase);
                checkbox.setOnClickListener(this);
            }
        }

        {
            ImageButton b = (ImageButton) view.findViewById(R.id.buttonAction);
            if (b != null) {
                b.setTag(rtkbase);
                b.setOnClickListener(_click_listener);
            }
        }

        TextView textName = (TextView) view.findViewById(R.id.textName);
		TextView textId = (TextView) view.findViewById(R.id.textId);

		TextView textCS = (TextView) view.findViewById(R.id.textCS);
		TextView textNorth = (TextView) view.findViewById(R.id.textNorth);
		TextView textEast = (TextView) view.findViewById(R.id.textEast);
		TextView textUp = (TextView) view.findViewById(R.id.textUp);

		TextView textCSNAD = (TextView) view.findViewById(R.id.textCSNad);
		TextView textLat = (TextView) view.findViewById(R.id.textLatitude);
		TextView textLng = (TextView) view.findViewById(R.id.textLongitude);
		TextView textAlt = (TextView) view.findViewById(R.id.textAltitude);

		TextView textCSWGS = (TextView) view.findViewById(R.id.textCSWGS);
		TextView textLatWGS = (TextView) view.findViewById(R.id.textLatitudeWGS);
		TextView textLngWGS = (TextView) view.findViewById(R.id.textLongitudeWGS);
		TextView textAltWGS = (TextView) view.findViewById(R.id.textAltitudeWGS);

		TextView textAntenna = (TextView) view.findViewById(R.id.textAntenna);
		TextView textJPSFile = (TextView) view.findViewById(R.id.textJpsFile);
		TextView textProcess = (TextView) view.findViewById(R.id.textProcess);


		ConvertAndFormat caf = ConvertAndFormat.getInstance();

		textName.setText(rtkbase.name);
		textId.setText(""+rtkbase.baseid);
		{
            boolean isNad = false;
            // A null or empty frame counts as WGS84. Any frame name other than CSG_WGS_84 is
            // treated as NAD, and the row then shows both the NAD and the WGS84 blocks.
            if (rtkbase.referenceFrame != null && rtkbase.referenceFrame.length() > 0) {
                isNad = !rtkbase.referenceFrame.equals("CSG_WGS_84");
            }

            Coordinate coordinate = rtkbase.getCoordinate();
            // Starts as a copy of the stored coordinate, which is used directly as the WGS84
            // position when no NAD conversion takes place.
            Coordinate position_wgs84 = coordinate.clone();

            double lat = rtkbase.latitude, lng = rtkbase.longitude;
            double alt = rtkbase.altitude;

            if (isNad) {
                double lat2[] = new double[1];
                double lng2[] = new double[1];
                double alt2[] = new double[1];
                // NAD2WGS works in radians and returns its results through one-element arrays. If
                // it returns false, lat, lng and alt keep the stored degree values, so the WGS84
                // block shows the unconverted numbers.
                if (caf.NAD2WGS(DEG2RAD.Deg2Rad(lat), DEG2RAD.Deg2Rad(rtkbase.longitude), rtkbase.altitude, lat2, lng2, alt2)) {
                    lat = DEG2RAD.Rad2Deg(lat2[0]);
                    lng = DEG2RAD.Rad2Deg(lng2[0]);
                    alt = alt2[0];
                }

                // The NAD block prints the stored coordinate itself, not the converted values.
                String[] s = caf.coordinateToStrings(coordinate);

                textCSNAD.setVisibility(View.VISIBLE);
                textLat.setVisibility(View.VISIBLE);
                textLng.setVisibility(View.VISIBLE);
                textAlt.setVisibility(View.VISIBLE);

                textCSNAD.setText("NAD83(2011)");
                textLat.setText(s != null && s.length > 0 ? s[0] : "");
                textLng.setText(s != null && s.length >= 1 ? s[1] : "");
                textAlt.setText(s != null && s.length >= 2 ? s[2] : "");

                // Rebuilds the WGS84 position from the converted values and stamps it with the
                // current epoch.
                position_wgs84 = Coordinate.WGS84Coordinate(lat, lng, alt, caf.getCurrentEpoch());
            }
            else {
                textCSNAD.setVisibility(View.GONE);
                textLat.setVisibility(View.GONE);
                textLng.setVisibility(View.GONE);
                textAlt.setVisibility(View.GONE);
            }

            String[] s_wgs84 = caf.coordinateToStrings(position_wgs84);

            textCSWGS.setText("WGS84(IGS08)");
            textLatWGS.setText(s_wgs84 != null && s_wgs84.length > 0 ? s_wgs84[0] : "");
            textLngWGS.setText(s_wgs84 != null && s_wgs84.length >= 1 ? s_wgs84[1] : "");
            textAltWGS.setText(s_wgs84 != null && s_wgs84.length >= 2 ?s_wgs84[2] : "");

            // toCWS is applied to a copy and its result is read back from that copy, which leaves
            // position_wgs84 unchanged.
            Coordinate position_cs = position_wgs84.clone();
            caf.toCWS(position_cs);

            String[] s_cs = caf.coordinateToStrings(position_cs);

            textCS.setText(caf.getCWS().name);
            textNorth.setText(s_cs != null && s_cs.length > 0 ? s_cs[0] : "");
            textEast.setText(s_cs != null && s_cs.length >= 1 ? s_cs[1] : "");
            textUp.setText(s_cs != null && s_cs.length >= 2 ?s_cs[2] : "");
        }

		{
			// An antennaHeightType of 1 is passed as true for the flag; every other value is
			// passed as false.
			String s = caf.antennaToString(rtkbase.antennaID, rtkbase.antennaHeight, rtkbase.antennaHeightType == 1, rtkbase.antennaVerticalHeightOffset);

			textAntenna.setText(s);
		}

		{
			String s = "";

			// Only the name part of the path is shown; for example, a stored path ending in
			// /logs/base1.jps displays base1.jps.
			if (rtkbase.jpsfilename != null)
				s = new File(rtkbase.jpsfilename).getName();

			textJPSFile.setText(s);
		}

		{
			textProcess.setText(isFileProcessed(rtkbase));
		}


		// Tagging every text view with the record lets a click handler on any of them find the
		// row's RTKBase.
		textName.setTag(rtkbase);
		textNorth.setTag(rtkbase);
		textEast.setTag(rtkbase);
		textUp.setTag(rtkbase);
		textLat.setTag(rtkbase);
		textLng.setTag(rtkbase);
		textAlt.setTag(rtkbase);
		textLatWGS.setTag(rtkbase);
		textLngWGS.setTag(rtkbase);
		textAltWGS.setTag(rtkbase);

		textAntenna.setTag(rtkbase);
		textJPSFile.setTag(rtkbase);
		textProcess.setTag(rtkbase);

		return view;
	}	

    /**
     * Builds a label from the report files that exist in the log folder for the base's file name.
     * With jpsfilename "a.jps" it checks a.jps.opus.html and a.jps.dpos.html. Both present gives
     * "OPUS+DPOS", only one gives that one's name, and none or a missing file name gives "".
     * getView calls this for each row, so the disk is checked every time a row is built.
     */
    public String isFileProcessed(RTKBase rtkbase) {
        if (rtkbase.jpsfilename == null || rtkbase.jpsfilename.length() == 0) {
            return "";
        }

        File opus_file = new File(FileFunctions.getLogFilesFolder(), rtkbase.jpsfilename + ".opus.html");
        File dpos_file = new File(FileFunctions.getLogFilesFolder(), rtkbase.jpsfilename + ".dpos.html");

        boolean opus = opus_file.exists();
        boolean dpos = dpos_file.exists();

        if (opus && dpos)
            return "OPUS+DPOS";
        else if (opus)
            return "OPUS";
        else if (dpos)
            return "DPOS";

        return "";
    }

    @Override
    public boolean doDeleteItem(ListItem item) {
        // The cast assumes every item in this adapter is an RTKBase. The database call's boolean
        // result is returned unchanged to the base adapter.
        return JobDB.getInstance().deleteRTKBase((RTKBase)item);
    }

    @Override
    public String getSaveRestoreItemName() {
        // A fixed key string that the base adapter asks for; "RTKBases" below is returned as the
        // sort-type key.
        return "RTKBase";
    }

    @Override
    public String getSortTypeKey() {
        return "RTKBases";
    }

    @Override
    public String getCurItemName() {
        // No item is named as current in this list, so an empty string is returned.
        return "";
    }

    @Override
    public List<ComplexMapItem> getComplexMapItems() {
        // Map items come from the whole job database, not only from the rows held by this adapter.
        return JobDB.getInstance().getComplexItems();
    }

    @Override
    public IDistanceCalculator getDistanceCalculator() {
        // Distances are computed by the ConvertAndFormat singleton.
        return ConvertAndFormat.getInstance();
    }
}
