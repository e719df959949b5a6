/*
 * A preference screen that shows the bearing, distance and height of a line held in the static
 * lineObject. Clicking each of the three entries cycles its display mode, and all summaries are
 * then recomputed. The modes are kept in static fields, so they outlive any single fragment. The
 * summary refresh reads the first two line coordinates and converts them to a geographic or grid
 * system as each mode needs. It then computes the value with CoGoMath and writes the formatted
 * text and title.
 */
package com.eldenia.map.google;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.R;
import com.eldenia.map.ScrLine;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

public class LineInfoPreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.dimline_info);
        // Summaries are computed here only on first creation, not when the fragment is restored
        // from saved state.
        if (savedInstanceState == null)
            setSummaryForPreferences();

        if (findPreference("MapLine.Angle") != null)
            findPreference("MapLine.Angle").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Moves to the next ordinal and wraps past the last one. From bGRID, 1 + 1
                    // equals the length 2, so bGEO follows. Returning false leaves the click
                    // unconsumed.
                    bearingType = Bearing.fromInteger((bearingType.ordinal() + 1 == Bearing.values().length) ? 0 : bearingType.ordinal() + 1);
                    setSummaryForPreferences();
                    return false;
                }
            });

        if (findPreference("MapLine.Distance") != null)
            findPreference("MapLine.Distance").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Cycles through three modes: dSLANT (2) + 1 = 3, which wraps to dGEO.
                    distanceType = Distance.fromInteger((distanceType.ordinal() + 1 == Distance.values().length) ? 0 : distanceType.ordinal() + 1);
                    setSummaryForPreferences();
                    return false;
                }
            });


        if (findPreference("MapLine.Height") != null)
            findPreference("MapLine.Height").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Cycles hDIFF, hSLOPE, hAVG, then back to hDIFF.
                    heightType = Height.fromInteger((heightType.ordinal() + 1 == Height.values().length) ? 0 : heightType.ordinal() + 1);
                    setSummaryForPreferences();
                    return false;
                }
            });
    }

    /**
     * The line to describe, shared statically and assigned by the caller before this screen shows.
     * Null or a non-ScrLine leaves only the base class summaries.
     */
    public static Object lineObject;

    public enum Bearing {bGEO, bGRID;

        /**
         * Returns null for any value outside 0 to 1. The click handler passes only wrapped
         * ordinals, so it never gets null.
         */
        public static Bearing fromInteger(int x) {
            switch (x) {
                case 0:
                    return bGEO;
                case 1:
                    return bGRID;
            }
            return null;
        }
    }

    public static Bearing bearingType = Bearing.bGEO;

    public enum Distance {dGEO, dGRID, dSLANT;

        public static Distance fromInteger(int x) {
            switch (x) {
                case 0:
                    return dGEO;
                case 1:
                    return dGRID;
                case 2:
                    return dSLANT;
            }
            return null;
        }
    }

    public static Distance distanceType = Distance.dGEO;

    public enum Height {hDIFF, hSLOPE, hAVG;
        public static Height fromInteger(int x) {
            switch (x) {
                case 0:
                    return hDIFF;
                case 1:
                    return hSLOPE;
                case 2:
                    return hAVG;
            }
            return null;
        }
    }

    public static Height heightType = Height.hDIFF;

    /**
     * Any shared preference change triggers a full recompute of the line summaries.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        setSummaryForPreferences();
    }

    public void setSummaryForPreferences() {
        super.setSummaryForPreferences();

        if (lineObject == null) return;

        if (lineObject instanceof ScrLine) {
            Coordinate[] linePoints = ((ScrLine) lineObject).getLineCoordinates();

            // With fewer than two coordinates nothing is shown. Points after the second are
            // ignored.
            if (linePoints != null && linePoints.length >= 2) {
                switch (bearingType) {
                    case bGEO: {
                        ConvertAndFormat caf = ConvertAndFormat.getInstance();

                        // Only points that are not already in a geographic system are passed to
                        // toWGS84.
                        if (!caf.isGeographicalCS(linePoints[0].csid))
                            caf.toWGS84(linePoints[0]);

                        if (!caf.isGeographicalCS(linePoints[1].csid))
                            caf.toWGS84(linePoints[1]);

                        // The bearing comes in radians and is turned into degrees before
                        // formatting. For example, π/2 becomes 90.
                        String bearing = caf.angleToString(180 * CoGoMath.InverseTaskBearingGeo(linePoints[0], linePoints[1]) / Math.PI);
                        if (findPreference("MapLine.Angle") != null) {
                            findPreference("MapLine.Angle").setSummary(bearing);
                            findPreference("MapLine.Angle").setTitle(__("Bearing Geo"));
                        }
                    }
                    break;

                    case bGRID: {
                        ConvertAndFormat caf = ConvertAndFormat.getInstance();

                        if (!caf.isGridCS(linePoints[0].csid))
                            caf.toCWSGrid(linePoints[0]);

                        if (!caf.isGridCS(linePoints[1].csid))
                            caf.toCWSGrid(linePoints[1]);

                        // The grid bearing uses the same radian-to-degree conversion, with the
                        // points in grid coordinates.
                        String bearing = caf.angleToString(180 * CoGoMath.InverseTaskBearing(linePoints[0], linePoints[1]) / Math.PI);
                        if (findPreference("MapLine.Angle") != null) {
                            findPreference("MapLine.Angle").setSummary(bearing);
                            findPreference("MapLine.Angle").setTitle(__("Bearing"));
                        }
                    }
                    break;
                }

                switch (distanceType) {

                    case dGEO: {
                        ConvertAndFormat caf = ConvertAndFormat.getInstance();

                        if (!caf.isGeographicalCS(linePoints[0].csid))
                            caf.toWGS84(linePoints[0]);

                        if (!caf.isGeographicalCS(linePoints[1].csid))
                            caf.toWGS84(linePoints[1]);

                        // Distances are formatted with the same unit formatter that is used for
                        // heights.
                        String distance = caf.heightToStringWithUnits(CoGoMath.InverseTaskDistanceGeo(linePoints[0], linePoints[1]));
                        if (findPreference("MapLine.Distance") != null) {
                            findPreference("MapLine.Distance").setSummary(distance);
                            findPreference("MapLine.Distance").setTitle(__("Distance Geo"));
                        }
                    }
                    break;

                    case dGRID:{
                        ConvertAndFormat caf = ConvertAndFormat.getInstance();

                        if (!caf.isGridCS(linePoints[0].csid))
                            caf.toCWSGrid(linePoints[0]);

                        if (!caf.isGridCS(linePoints[1].csid))
                            caf.toCWSGrid(linePoints[1]);

                        String distance = caf.heightToStringWithUnits(CoGoMath.InverseTaskDistance(linePoints[0], linePoints[1]));
                        if (findPreference("MapLine.Distance") != null) {
                            findPreference("MapLine.Distance").setSummary(distance);
                            findPreference("MapLine.Distance").setTitle(__("Distance"));
                        }
                    }
                    break;

                    case dSLANT:{
                        ConvertAndFormat caf = ConvertAndFormat.getInstance();

                        if (!caf.isGridCS(linePoints[0].csid))
                            caf.toCWSGrid(linePoints[0]);

                        if (!caf.isGridCS(linePoints[1].csid))
                            caf.toCWSGrid(linePoints[1]);

                        // The slant mode uses the 3D grid distance, which includes the height
                        // difference.
                        String distance = caf.heightToStringWithUnits(CoGoMath.InverseTaskDistance3D(linePoints[0], linePoints[1]));
                        if (findPreference("MapLine.Distance") != null) {
                            findPreference("MapLine.Distance").setSummary(distance);
                            findPreference("MapLine.Distance").setTitle(__("Distance Slant"));
                        }
                    }
                    break;
                }

                switch (heightType) {
                    case hDIFF: {
                        ConvertAndFormat caf = ConvertAndFormat.getInstance();

                        if (!caf.isGridCS(linePoints[0].csid))
                            caf.toCWSGrid(linePoints[0]);

                        if (!caf.isGridCS(linePoints[1].csid))
                            caf.toCWSGrid(linePoints[1]);

                        String hdiff = caf.heightToStringWithUnits(CoGoMath.InverseTaskDH(linePoints[0], linePoints[1]));
                        if (findPreference("MapLine.Height") != null) {
                            findPreference("MapLine.Height").setSummary(hdiff);
                            findPreference("MapLine.Height").setTitle(__("Height Diff"));
                        }
                    }
                    break;
                    case hSLOPE:{
                        ConvertAndFormat caf = ConvertAndFormat.getInstance();

                        if (!caf.isGridCS(linePoints[0].csid))
                            caf.toCWSGrid(linePoints[0]);

                        if (!caf.isGridCS(linePoints[1].csid))
                            caf.toCWSGrid(linePoints[1]);

                        // The slope is printed as a bare number with three decimals and a dot
                        // separator because of Locale.US. For example, 0.12345 shows as 0.123,
                        // with no unit.
                        String slope = String.format(java.util.Locale.US, "%.3f", CoGoMath.InverseTaskSlope(linePoints[0], linePoints[1]));
                        if (findPreference("MapLine.Height") != null) {
                            findPreference("MapLine.Height").setSummary(slope);
                            findPreference("MapLine.Height").setTitle(__("Height Slope"));
                        }
                    }
                    break;
                    case hAVG:{
                        ConvertAndFormat caf = ConvertAndFormat.getInstance();

                        // The average height is taken without converting either point.
                        String havg = caf.heightToStringWithUnits(CoGoMath.InverseTaskAverageHeight(linePoints[0], linePoints[1]));
                        if (findPreference("MapLine.Height") != null) {
                            findPreference("MapLine.Height").setSummary(havg);
                            findPreference("MapLine.Height").setTitle(__("Height Average"));
                        }
                    }
                    break;
                }
            }
        }
    }
}
