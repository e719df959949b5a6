/*
 * Builds one editable list row per design point, showing its coordinates converted to the current
 * coordinate system and letting the user change name, code and description in place. Every field
 * in a row carries the point as its view tag. Done/Next editor actions and focus-loss listeners
 * read the point back from that tag, write the new text into it and persist it through
 * saveUpdatedPoint. That call passes JobDB the name the point had before the edit, so a renamed
 * record can still be found. Deletion goes straight to JobDB, and focus cycles name, code,
 * description, then back to name.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.util.List;

public class DesignPointListAdapter extends ListItemAdapter {
    /**
     * Holds the point of whichever row getView bound most recently; rows are built in layout and
     * scroll order, so this is not necessarily the final point in the list.
     */
    public DesignPoint _lastPoint = null;
    public JavadActivity _context;

    public DesignPointListAdapter(Context context,
                                  List<ListItem> points,
                                  View.OnClickListener onClickListener) {
        super(context, R.layout.list_design_points, points, onClickListener);
        // The cast requires the supplied context to be a JavadActivity; any other Context throws
        // ClassCastException here.
        _context = (JavadActivity) context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call and convertView is ignored, so no listener or text
        // from a recycled row can leak into this one.
        View rowView = inflater.inflate(R.layout.list_design_points, parent, false);

        ListItem item = getItem(position);
        // Null or non-DesignPoint items get the bare inflated layout with nothing bound.
        if (item != null && item instanceof DesignPoint) {
            DesignPoint point = (DesignPoint) item;

            _lastPoint = point;

            ImageButton buttonAction = (ImageButton) rowView.findViewById(R.id.buttonAction);
            if (buttonAction != null) {
                // The tag lets the activity's shared click listener tell which point's action
                // button was pressed.
                buttonAction.setTag(point);
                buttonAction.setOnClickListener(_click_listener);
            }

            CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkbox);
            if (checkBox != null) {
                // The checkbox appears only in check-mark mode, mirrors the point's selection, and
                // routes clicks to this adapter.
                int visibility = isCheckMark() ? View.VISIBLE : View.GONE;
                if (checkBox.getVisibility() != visibility)
                    checkBox.setVisibility(visibility);
                checkBox.setChecked(point.isSelected());
                checkBox.setTag(point);
                checkBox.setOnClickListener(this);
            }

            EditText textPointName = (EditText) rowView.findViewById(R.id.editPointName);
            TextView textPointNorth = (TextView) rowView.findViewById(R.id.textPointNorth);
            TextView textPointEast = (TextView) rowView.findViewById(R.id.textPointEast);
            TextView textPointUp = (TextView) rowView.findViewById(R.id.textPointUp);
            TextView textPointDateTime = (TextView) rowView.findViewById(R.id.textPointDateTime);
            EditText editPointCode = (EditText) rowView.findViewById(R.id.editPointCode);
            EditText editPointDescription = (EditText) rowView.findViewById(R.id.editPointDescription);

            ConvertAndFormat conv = ConvertAndFormat.getInstance();
            // converts the point's coordinate to the current coordinate system in place
            Coordinate coord = point.getCoordinate();
            conv.toCWS(coord);
            // A null or short result leaves the missing fields blank; for example two strings fill
            // North and East and leave Up empty.
            String[] vals = conv.coordinateToStrings(coord);
            textPointName.setText(point.name);
            textPointNorth.setText(vals != null && vals.length > 0 ? vals[0] : "");
            textPointEast.setText(vals != null && vals.length > 1 ? vals[1] : "");
            textPointUp.setText(vals != null && vals.length > 2 ? vals[2] : "");
            editPointCode.setText(point.code);
            editPointDescription.setText(point.description);
            textPointDateTime.setText(point.getTime());

            // Tagging every field with the point lets the listeners below look it up from the view
            // that fired rather than from this method's locals.
            textPointName.setTag(point);
            textPointNorth.setTag(point);
            textPointEast.setTag(point);
            textPointUp.setTag(point);
            editPointCode.setTag(point);
            editPointDescription.setTag(point);
            textPointDateTime.setTag(point);

            textPointName.setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Returning false lets the keyboard's default Done/Next handling
                            // continue; the resulting focus loss then runs the focus listener,
                            // which saves the same text a second time.
                            if (actionId == EditorInfo.IME_ACTION_DONE ||  // Got done.
                                    actionId == EditorInfo.IME_ACTION_NEXT
                            ) {  // or next

                                String most_new_text = v.getText().toString();
                                DesignPoint point = (DesignPoint) v.getTag();

                                // The previous name is kept before overwriting because it is the
                                // lookup key in the database; renaming p1 to p2 calls
                                // updateDesignPoint("p1", point).
                                String old_name = point.name;
                                point.name = most_new_text;
                                saveUpdatedPoint(old_name, point);
                            }

                            return false;
                        }
                    });
            textPointName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Committing on focus loss saves edits even when the user taps elsewhere
                    // without pressing Done.
                    if (hasFocus == false) {
                        String most_new_text = ((TextView) v).getText().toString();
                        DesignPoint point = (DesignPoint) v.getTag();

                        String old_name = point.name;
                        point.name = most_new_text;
                        saveUpdatedPoint(old_name, point);
                    }
                }
            });

            // Moving down or right from the name goes to the code field.
            textPointName.setNextFocusDownId(R.id.editPointCode);
            textPointName.setNextFocusRightId(R.id.editPointCode);

            editPointCode.setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE ||  // Got done.
                                    actionId == EditorInfo.IME_ACTION_NEXT
                            ) {  // or next

                                String most_new_text = v.getText().toString();
                                DesignPoint point = (DesignPoint) v.getTag();
                                point.code = most_new_text;
                                // A code change leaves the name as is, so the current name serves
                                // as the lookup key.
                                saveUpdatedPoint(point.name, point);
                            }

                            return false;
                        }
                    });
            editPointCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == false) {
                        String most_new_text = ((TextView) v).getText().toString();
                        DesignPoint point = (DesignPoint) v.getTag();
                        point.code = most_new_text;
                        saveUpdatedPoint(point.name, point);
                    }
                }
            });

            editPointCode.setNextFocusDownId(R.id.editPointDescription);
            editPointCode.setNextFocusRightId(R.id.editPointDescription);

            editPointDescription.setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE ||  // Got done.
                                    actionId == EditorInfo.IME_ACTION_NEXT
                            ) {  // or next

                                String most_new_text = v.getText().toString();
                                DesignPoint point = (DesignPoint) v.getTag();
                                point.description = most_new_text;
                                saveUpdatedPoint(point.name, point);
                            }

                            return false;
                        }
                    });
            editPointDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == false) {
                        String most_new_text = ((TextView) v).getText().toString();
                        DesignPoint point = (DesignPoint) v.getTag();
                        point.description = most_new_text;
                        saveUpdatedPoint(point.name, point);
                    }
                }
            });

            // Description wraps back to the name field, closing the focus cycle.
            editPointDescription.setNextFocusDownId(R.id.editPointName);
            editPointDescription.setNextFocusRightId(R.id.editPointName);
        }

        return rowView;
    }

    /**
     * Returns JobDB's update result; the listeners in getView ignore it.
     */
    public boolean saveUpdatedPoint(String old_name, DesignPoint point) {
        JobDB db = JobDB.getInstance();
        return db.updateDesignPoint(old_name, point);
    }

    @Override
    public boolean doDeleteItem(ListItem item) {
        // The cast assumes every item this adapter holds is a DesignPoint.
        return JobDB.getInstance().deleteDesignPoint((DesignPoint) item);
    }

    /**
     * The ConvertAndFormat singleton doubles as the distance calculator, so distances follow its
     * current coordinate settings.
     */
    public IDistanceCalculator getDistanceCalculator() {
        return ConvertAndFormat.getInstance();
    }

    public String getCurItemName() {
        // No item is reported as current; the result is always empty.
        return "";
    }

    @Override
    public String getSaveRestoreItemName() {
        // Constant key handed to the base adapter; it differs from the sort key "DesignPoints".
        return "DesignPoint";
    }

    @Override
    public String getSortTypeKey() {
        return "DesignPoints";
    }


}
