/*
 * Station form of TSPoint, with its own database type 7 and icon, optional resection measurements
 * and an instrument height. It exports the measurement's from-point as BackSite.
 */
package com.eldenia.storage;

import com.eldenia.utils.attributes.AttrExport;
import com.eldenia.utils.map.MapItem;

public class TSStation extends TSPoint {
	private static final long serialVersionUID = 8L;
	public TSMeasurement[] _resections = null;
	/**
	 * Separate from measurement.instrument_height, which is what the inherited getInstrumentHeight
	 * reads.
	 */
	public double instrument_height = 0.0;

	public TSStation() {
		_resections = null;
	}

	@Override
	public MapItem.MapItemType getMapItemType() {
		return MapItem.MapItemType.POINT;
	}

	@Override
	public int getDbType(){
		return 7;
	}
	
	@Override
	public int getDrawableImage() {
		return R.drawable.point_ts_station;
	}

	public static final String string_from_point = __("BackSite");

	@AttrExport(name = "BackSite")
	public String getBackSite() {
		if (measurement != null) {
			if (measurement.fromPoint != null) {
				return measurement.fromPoint;
			}
		}
		return "";
	}

}
