/*
 * Lists the job's last point names in a plain ArrayAdapter list, refreshed each time the activity
 * resumes. Tapping a row records that name as the current point name and as the job's last point
 * or trajectory name, chosen by the active survey button. It then navigates up.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eldenia.storage.JobDB;
import com.eldenia.utils.JavadActivity;

public class LastPointNamesActivity extends JavadActivity {

    /**
     * Holds the array last bound to the list, so a click position indexes the same names the
     * adapter is showing.
     */
    public String[] _lastNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_last_names);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.antenna);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateTable();
    }

    @Override
    public void closeActivity() {
    }

    public void updateTable() {

        JobDB job_db = JobDB.getInstance();
        String[] last_names = job_db.getLastNames();
        // A null result leaves the previous list and _lastNames in place.
        if (last_names == null)
            return;
        _lastNames = last_names;

        ListView listview = (ListView) findViewById(R.id.listview);
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(
                        this,
                        android.R.layout.simple_list_item_1,
                        last_names);
        listview.setAdapter(arrayAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is bounds-checked against _lastNames before indexing. Trajectory
                // and fast-trajectory buttons store the trajectory name; any other button stores
                // the point name.
                if (_lastNames != null) {
                    if (position >= 0 && position < _lastNames.length) {
                        String pt_name = _lastNames[position];
                        SurveySettings.getInstance()._pointName = pt_name;
                        JobDB job_db = JobDB.getInstance();
                        SurveySettings.SurveyButton surveyButton = SurveySettings.getInstance()._surveyButton;
                        if (surveyButton == SurveySettings.SurveyButton.TRAJECTORY || surveyButton == SurveySettings.SurveyButton.FAST_TRAJECTORY)
                            job_db.setLastTrajectoryName(pt_name);
                        else
                            job_db.setLastPointName(pt_name);

                        closeActivity();
                        navigateUpFromSameTask();
                    }
                }
            }
        });
    }
}
