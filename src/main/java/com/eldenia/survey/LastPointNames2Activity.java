/*
 * Shows the names returned by JobDB.getLastNames in a sortable, searchable list built on
 * ListWithSortAndSearchActivity. updateItemList wraps each name in a LastPointName item.
 * LastPointNameListAdapter renders each item as a clickable row and tags it with the name. A row
 * click comes back to this activity's onClick, which stores the name as the current point name and
 * as the job's last point or trajectory name, then finishes.
 */
package com.eldenia.survey;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class LastPointNames2Activity extends ListWithSortAndSearchActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_last_point_names);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.last_names);
    }

    /**
     * Offers one name-based sort. The trailing 1 here and -1 in the down variant set the ascending
     * or descending direction.
     */
    @Override
    public SortImageButtonItem[] getSortUpImageButtonItems() {
        return new SortImageButtonItem[]{
                new SortImageButtonItem(com.eldenia.csgui.R.string.string_name_sort, com.eldenia.csgui.R.drawable.image_sort_name_up, 1),};
    }

    @Override
    public SortImageButtonItem[] getSortDownImageButtonItems() {
        return new SortImageButtonItem[]{
                new SortImageButtonItem(com.eldenia.csgui.R.string.string_name_sort, com.eldenia.csgui.R.drawable.image_sort_name_down, -1),};
    }

    @Override
    public List<ListItem> updateItemList() {
        JobDB db = JobDB.getInstance();
        String[] last_names = db.getLastNames();
        List<ListItem> list_items = new ArrayList<>();
        for (String name : last_names) {
            list_items.add(new LastPointName(name));
        }
        return list_items;
    }

    @Override
    public String getItemName() {
        return __("Name");
    }

    @Override
    public String getItemsName() {
        return __("Names");
    }

    @Override
    public ListItemAdapter createItemAdapter(List<ListItem> list_items) {
        return new LastPointNameListAdapter(this, list_items, this);
    }

    @Override
    public ListView getListView() {
        return (ListView) findViewById(R.id.listView1);
    }

    @Override
    public View getListViewScroll() {
        return findViewById(R.id.listViewScroll);
    }

    @Override
    public EditText getFilterEditText() {
        return (EditText) findViewById(R.id.inputSearch);
    }

    @Override
    public void closeActivity() {

    }

    @Override
    public void doMenuActionClicked(int id, ListItem item) {

    }

    @Override
    public void createActionNamesAndIds(ListItem item, ArrayList<CharSequence> action_names, ArrayList<Integer> action_ids) {

    }

    @Override
    public void onClick(View v) {
        // The tag is the plain name string that getView set on the row's TextView, so the cast
        // holds only for views bound by LastPointNameListAdapter.
        String tag = (String) v.getTag();
        SurveySettings.getInstance()._pointName = tag;
        JobDB job_db = JobDB.getInstance();
        SurveySettings.SurveyButton surveyButton = SurveySettings.getInstance()._surveyButton;
        // The survey button decides which "last name" slot in the job is updated. TRAJECTORY or
        // FAST_TRAJECTORY update the trajectory name, and every other button updates the point
        // name.
        if (surveyButton == SurveySettings.SurveyButton.TRAJECTORY || surveyButton == SurveySettings.SurveyButton.FAST_TRAJECTORY)
            job_db.setLastTrajectoryName(tag);
        else
            job_db.setLastPointName(tag);

        closeActivity();
        finish();
    }

    /**
     * Minimal list item carrying only a name. Code, comment, status and time are empty strings,
     * the ids and size are 0, and the coordinate is a fixed 0,0,0 WGS84 point. Selection state is
     * kept locally in isSelected.
     */
    public class LastPointName implements ListItem {
        public boolean isSelected = false;
        public String _name;

        public LastPointName(String name) {
            _name = name;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getCode() {
            return "";
        }

        @Override
        public String getComment() {
            return "";
        }

        @Override
        public long getDbId() {
            return 0;
        }

        @Override
        public int getDbType() {
            return 0;
        }

        @Override
        public long getSize() {
            return 0;
        }

        @Override
        public String getStatus() {
            return "";
        }

        @Override
        public String getTime() {
            return "";
        }

        @Override
        public boolean isSelected() {
            return isSelected;
        }

        @Override
        public void setSelected(boolean is_selected) {
            isSelected = is_selected;
        }

        @Override
        public Coordinate getCoordinateClone() {
            return Coordinate.WGS84Coordinate(0, 0, 0);
        }
    }

    /**
     * Adapter that inflates lastnames_row2 rows and routes row clicks to the listener passed in,
     * here the activity itself.
     */
    public class LastPointNameListAdapter extends ListItemAdapter {

        public JavadActivity _activity;

        public LastPointNameListAdapter(JavadActivity context, List<ListItem> list_items, View.OnClickListener on_click_listener) {
            super(context, R.layout.lastnames_row2, list_items, on_click_listener);
            _activity = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is ignored. Positions at or
            // beyond the item count return null.
            if (position < getItems().size()) {
                String name = getItems().get(position).getName();
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.lastnames_row2, parent, false);
                TextView textView = (TextView) rowView.findViewById(R.id.lastName);
                textView.setText(name);
                // The tag carries the name to the click listener, so onClick needs no lookup by
                // position.
                textView.setTag(name);
                textView.setOnClickListener(_click_listener);
                return rowView;
            } else {
                return null;
            }
        }

        @Override
        public String getCurItemName() {
            return null;
        }

        @Override
        public String getSaveRestoreItemName() {
            return "Name";
        }

        @Override
        public String getSortTypeKey() {
            return null;
        }

        @Override
        public IDistanceCalculator getDistanceCalculator() {
            return null;
        }

        @Override
        public boolean doDeleteItem(ListItem item) {
            return false;
        }
    }
}
