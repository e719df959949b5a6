/*
 * A preference screen that shows the total length of a multi-vertex map object held in the static
 * complexObject. Each refresh converts the coordinates of consecutive vertex pairs to grid, sums
 * the distances between them, and writes the total into Complex.Length.
 */
package com.eldenia.map.google;

import android.os.Bundle;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.R;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

public class ObjectInfoPreferenceFragment extends JavadPreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.complex_info);

        setSummaryForPreferences();
    }

    /**
     * Assigned by the caller before the screen is created. When it is null, only the base class
     * summaries are set.
     */
    public static ComplexMapItem complexObject;

    public void setSummaryForPreferences() {
        super.setSummaryForPreferences();

        if (complexObject == null) return;

        ConvertAndFormat caf = ConvertAndFormat.getInstance();

        double totalLength = 0;
        // Walks the n−1 segments between neighbouring vertices, so three vertices give two
        // segments. Zero or one vertex gives a length of 0.
        for (int i = 0; i < complexObject.getVertices().size() - 1; i++) {
            PointMapItem p1 = complexObject.getVertices().get(i);
            PointMapItem p2 = complexObject.getVertices().get(i + 1);

            Coordinate c1 = p1.getCoordinateClone();
            Coordinate c2 = p2.getCoordinateClone();

            caf.toCWSGrid(c1);
            caf.toCWSGrid(c2);

            totalLength += CoGoMath.distanceBetween(c1.lat(),c1.lon(),c2.lat(),c2.lon());
        }

        findPreference("Complex.Length").setSummary(caf.heightToStringWithUnits(totalLength));
    }
}
