/*
 * Wraps an existing FileMeta as a point for processing: the constructor copies the file, date,
 * receiver, position and satellite-count fields from the given item, names the point and attaches
 * fresh DPOSProcessSettings.
 */
package com.eldenia.opusprocess;

import com.eldenia.cs.Coordinate;
import com.eldenia.fileparcer.FileMeta;

public class HybridRTKItem extends FileMeta
{
    private static final long serialVersionUID = 3L;

    public HybridRTKItem(String point_name, FileMeta item)
    {
        this.point_name = point_name;
        settings = new DPOSProcessSettings();

        // FileMeta fields not copied here keep the defaults from FileMeta's constructor; object
        // fields such as fullName are shared with item.
        fileName = item.fileName;
        fullName = item.fullName;
        time = item.time;
        date_year = item.date_year;
        date_month = item.date_month;
        date_day = item.date_day;
        receiver_id = item.receiver_id;
        latitude = item.latitude;
        longitude = item.longitude;
        altitude = item.altitude;
        number_of_GPS = item.number_of_GPS;
        number_of_GLONASS = item.number_of_GLONASS;
        number_of_GAL = item.number_of_GAL;
        number_of_SBAS = item.number_of_SBAS;
        isBase = item.isBase;
        rfi = item.rfi;

        selected = true;
        hasRMS = false;
        isFixed = false;
    }

    public String point_name;
    public Coordinate coordinate;
    public double rms_h;
    public double rms_n;
    public double rms_e;
    public String report;
    public DPOSProcessSettings settings;
    public boolean hasRMS;
    public boolean isFixed;
}
