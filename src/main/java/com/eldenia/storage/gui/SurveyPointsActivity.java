package com.eldenia.storage.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.eldenia.cs.AddToCatalog;
import com.eldenia.map.BaseMapActivity;
import com.eldenia.storage.R;
import com.eldenia.utils.JavadFragmentActivity;
import com.eldenia.utils.map.MapItem;

import java.util.ArrayList;

/**
 * Job points screen: hosts PointsFragment (survey, design, TS points, RTK bases, drawings).
 * Extras: "ViewList" shows the list, "ViewMap" opens the points on the map, "FromSurvey" is read
 * by the fragment. "View on Map" opens DatabaseMapActivity zoomed to the item.
 */
public class SurveyPointsActivity extends JavadFragmentActivity implements SwitchToMapInterface {

    /** The catalog that "Add to catalog" of the list writes to; shared with PointsFragment. */
    public static void setAddToCatalog(AddToCatalog atc) {
        PointsFragment.setAddToCatalog(atc);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_survey_points);
        PointsFragment.setSwitchToMap(this);

        if (savedInstanceState == null && getIntent().getBooleanExtra("ViewMap", false)) {
            switchToMapSurvey();
        }
    }

    @Override
    public Fragment getFragment() {
        return new PointsFragment(R.layout.content_home_map_points);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.points);
    }

    @Override
    public void onResume() {
        super.onResume();
        PointsFragment.setSwitchToMap(this);
    }

    @Override
    public void switchToMapSurvey() {
        BaseMapActivity.setAdditionalGraphics(null);
        DatabaseMapActivity.showSurveyPoints = PointsFragment._isShowSurvey;
        DatabaseMapActivity.showDesignPoints = PointsFragment._isShowDesign;
        DatabaseMapActivity.showTSPoints = PointsFragment._isShowTS;
        DatabaseMapActivity.showRTKBasesPoints = PointsFragment._isShowBases;
        startActivity(new Intent(this, DatabaseMapActivity.class));
    }

    /** The map started by switchToMapSurvey zooms to its additional graphics. */
    @Override
    public void zoomTo(MapItem e) {
        ArrayList<MapItem> items = new ArrayList<MapItem>();
        items.add(e);
        BaseMapActivity.setAdditionalGraphics(items);
    }
}
