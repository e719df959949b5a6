/*
 * shows and saves one design point, or applies a shared description and code to several points,
 * using JobDB for lookup and storage. onResume reads the launching intent: a PointNames list
 * selects batch mode; otherwise a single point is loaded by name or built from InitX/InitY/InitZ,
 * and the form is filled only on the first resume. Saving runs through onBackPressed, then
 * onApply, then savePoint or savePoints, so leaving the screen is what stores the edits. The
 * working coordinate system held by ConvertAndFormat is shared state that the spinner listener and
 * savePoint switch temporarily and then put back.
 */
package com.eldenia.storage.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filters.DegreeInputFilter;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.Iterator;

public class DesignPointActivity extends JavadActivity {
    /**
     * set before the spinner listener is attached, so the first onItemSelected callback after each
     * resume is swallowed instead of reconverting the coordinates.
     */
    public boolean _isFirstTime;
    public boolean _isManyPoints;
    /**
     * true unless the intent carries IsNewPoint=false; it decides between storing and updating,
     * whether the name is checked for duplicates, and whether the OK/Cancel row is shown.
     */
    public boolean _isNewPoint;
    public DesignPoint _point;
    public ArrayList<DesignPoint> _points;
    /**
     * name the point was loaded under; checkPointName skips the duplicate check while the edited
     * name still equals it, and savePoint passes it to updateDesignPoint.
     */
    public String _initialPointName;
    /**
     * last strings written to the north, east and height fields by setCoordinates; savePoint
     * compares the fields against them to tell whether the user edited the coordinates.
     */
    public String[] _initialPointCoordinates;
    /**
     * parallel to the spinner entries: spinner position i selects _cses.get(i), because
     * unresolvable entries are removed from this list at the same time their names are left out of
     * the spinner.
     */
    public ArrayList<CSGUID> _cses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_design_point);
    }

    @Override
    public void onResume() {
        super.onResume();
        JobDB jdb = JobDB.getInstance();
        Intent intent = getIntent();
        this._isNewPoint = true;
        String pointCode = "";
        // without the extra the screen treats the point as new; with it, the extra's value wins.
        if (intent.hasExtra("IsNewPoint")) {
            this._isNewPoint = intent.getBooleanExtra("IsNewPoint", false);
        }
        // AllDone is put into this same intent at the end of the first resume, so later resumes
        // skip refilling the fields and keep what the user typed.
        boolean setAllDone = intent.hasExtra("AllDone");
        this._isManyPoints = false;
        // names not found in the job are skipped, so _points can be shorter than the list passed
        // in.
        if (intent.hasExtra("PointNames")) {
            this._points = new ArrayList<>();
            Iterator<String> it = intent.getStringArrayListExtra("PointNames").iterator();
            while (it.hasNext()) {
                String pn = it.next();
                DesignPoint p = jdb.findDesignPoint(pn);
                if (p != null) {
                    this._points.add(p);
                }
            }
            this._isManyPoints = true;
        }
        String stringExtra = "";
        boolean manyPoints = this._isManyPoints;
        int visibility = View.GONE;
        if (!manyPoints) {
            if (intent.hasExtra("PointName")) {
                stringExtra = intent.getStringExtra("PointName");
                if (stringExtra == null || stringExtra.length() <= 0) {
                    stringExtra = "";
                }
            }
            // a missing or empty PointName falls back to a name generated by JobDB.
            if (stringExtra.length() == 0) {
                stringExtra = jdb.generateNextDesignPointNameForAdd("1");
            }
            DesignPoint desPoint = null;
            // any one of the three extras creates a new, unsaved point in the current working
            // system; axes not given stay 0, so InitX=100 alone yields (100, 0, 0).
            if (intent.hasExtra("InitX") || intent.hasExtra("InitY") || intent.hasExtra("InitZ")) {
                ConvertAndFormat cnv = ConvertAndFormat.getInstance();
                Coordinate c = new Coordinate(cnv.getCWS().csid, 0.0d, 0.0d, 0.0d);
                if (intent.hasExtra("InitX")) {
                    c.c[0] = intent.getDoubleExtra("InitX", 0.0d);
                }
                if (intent.hasExtra("InitY")) {
                    c.c[1] = intent.getDoubleExtra("InitY", 0.0d);
                }
                if (intent.hasExtra("InitZ")) {
                    c.c[2] = intent.getDoubleExtra("InitZ", 0.0d);
                }
                desPoint = new DesignPoint();
                // the point object takes its name from generateNextPointName, while the name field
                // below shows stringExtra itself; _initialPointName is not assigned on this path.
                desPoint.name = jdb.generateNextPointName(stringExtra);
                desPoint.setCoordinates(c);
                this._point = desPoint;
            } else {
                this._initialPointName = stringExtra;
                desPoint = jdb.findDesignPoint(stringExtra);
                this._point = desPoint;
            }
            // only the first resume writes the fields; the spinner and its coordinate system list
            // below are rebuilt on every resume.
            if (!setAllDone) {
                String description = desPoint != null ? desPoint.description : "";
                if (desPoint != null) {
                    pointCode = desPoint.code;
                }
                ((EditText) findViewById(R.id.editPointName)).setText(stringExtra);
                ((EditText) findViewById(R.id.editPointDescription)).setText(description);
                ((EditText) findViewById(R.id.editPointCode)).setText(pointCode);
                setCoordinates(desPoint);
            }
            Spinner spinner = (Spinner) findViewById(R.id.spinnerCoordinateSystem);
            CSFavorites csf = CSFavorites.getInstance();
            this._cses = csf.getUserCSIDs();
            ArrayList<String> csNames = new ArrayList<>();
            for (int csIndex = 0; csIndex < this._cses.size(); csIndex++) {
                CSGUID guid = this._cses.get(csIndex);
                CS cs = csf.findOrAddCSFavorite(guid);
                if (cs != null) {
                    csNames.add(cs.name);
                } else {
                    // drop coordinate systems that can't be resolved and recheck the shifted index
                    this._cses.remove(csIndex);
                    csIndex--;
                }
            }
            setSpinnerAdapter(spinner, csNames);
            // finds the spinner position of the current working system; selectedCS stays -1 if
            // that system is not in the user's list.
            int index = 0;
            int selectedCS = -1;
            ConvertAndFormat converter = ConvertAndFormat.getInstance();
            CSGUID cwsCS = converter.getCWS().csid;
            while (true) {
                if (index >= this._cses.size()) {
                    break;
                }
                if (!cwsCS.equals(this._cses.get(index))) {
                    index++;
                } else {
                    selectedCS = index;
                    break;
                }
            }
            this._isFirstTime = true;
            spinner.setSelection(selectedCS);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // ignore the selection event fired by the initial setSelection
                    if (DesignPointActivity.this._isFirstTime) {
                        DesignPointActivity.this._isFirstTime = false;
                        return;
                    }
                    // switches the shared working system only for the redraw, since setCoordinates
                    // converts and formats in whatever system is current, then restores the
                    // previous one.
                    ConvertAndFormat cnv = ConvertAndFormat.getInstance();
                    CSGUID oldCWS = cnv.getCWS().csid;
                    cnv.setCWS(DesignPointActivity.this._cses.get(position));
                    DesignPointActivity.this.setCoordinates(DesignPointActivity.this._point);
                    cnv.setCWS(oldCWS);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } else {
            // batch mode hides the coordinate rows and coordinate-type controls, since savePoints
            // does not touch coordinates.
            View tableRow4 = findViewById(R.id.tableRow4);
            View tableRow5 = findViewById(R.id.tableRow5);
            View tableRow6 = findViewById(R.id.tableRow6);
            View tableRow5A = findViewById(R.id.tableRow5A);
            View layoutCoordinateTypes = findViewById(R.id.layoutCoordinateTypes);
            if (tableRow4 != null) {
                tableRow4.setVisibility(View.GONE);
            }
            if (tableRow5 != null) {
                tableRow5.setVisibility(View.GONE);
            }
            if (tableRow6 != null) {
                tableRow6.setVisibility(View.GONE);
            }
            if (tableRow5A != null) {
                tableRow5A.setVisibility(View.GONE);
            }
            if (layoutCoordinateTypes != null) {
                layoutCoordinateTypes.setVisibility(View.GONE);
            }
            if (!setAllDone) {
                // shows all names as a comma-separated list, e.g. P1, P2, P3, in a disabled field,
                // since batch saving never renames.
                StringBuilder sb = new StringBuilder();
                Iterator<DesignPoint> nameIterator = this._points.iterator();
                while (nameIterator.hasNext()) {
                    ListItem point = nameIterator.next();
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(point.getName());
                }
                EditText editPointName = (EditText) findViewById(R.id.editPointName);
                editPointName.setEnabled(false);
                editPointName.setText(sb.toString());
                ArrayList<DesignPoint> pointsForComment = this._points;
                // index 0 is read directly, so at least one named point must have been found. The
                // field is prefilled only when every point has the same comment; a single mismatch
                // clears it to empty.
                String similarComment = pointsForComment.get(0).getComment();
                Iterator<DesignPoint> commentIterator = this._points.iterator();
                while (true) {
                    if (commentIterator.hasNext()) {
                        ListItem point = commentIterator.next();
                        if (!similarComment.equals(point.getComment())) {
                            similarComment = "";
                            break;
                        }
                    } else {
                        break;
                    }
                }
                ((EditText) findViewById(R.id.editPointDescription)).setText(similarComment);
                // the same rule applies to codes, written through stringExtra, which is still
                // empty in this branch: codes A, A, B leave the field empty, while A, A, A put A
                // in it.
                ArrayList<DesignPoint> pointsForCode = this._points;
                String similarCode = pointsForCode.get(0).getCode();
                Iterator<DesignPoint> codeIterator = this._points.iterator();
                while (true) {
                    if (codeIterator.hasNext()) {
                        ListItem point = codeIterator.next();
                        if (!similarCode.equals(point.getCode())) {
                            break;
                        }
                    } else {
                        stringExtra = similarCode;
                        break;
                    }
                }
                ((EditText) findViewById(R.id.editPointCode)).setText(stringExtra);
                ListView resultsListView = (ListView) findViewById(R.id.listViewCoords);
                // the list shows the selected points' coordinates, and its height is set by
                // setListViewHeightBasedOnChildren.
                DesignPointsCoordinateAdapter adapter = new DesignPointsCoordinateAdapter(this, R.layout.list_survey_point_coordinate_average, this._points);
                resultsListView.setAdapter(adapter);
                setListViewHeightBasedOnChildren(resultsListView);
            }
        }
        View tableLayoutOKCancel = findViewById(R.id.tableLayoutOKCancel);
        if (tableLayoutOKCancel != null) {
            // the OK/Cancel row is visible only for new points; existing points are saved by
            // leaving the screen.
            if (this._isNewPoint) {
                visibility = View.VISIBLE;
            }
            tableLayoutOKCancel.setVisibility(visibility);
        }
        if (this._isNewPoint) {
            Button buttonApply = (Button) findViewById(R.id.buttonApply);
            if (buttonApply != null) {
                buttonApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Apply goes through this class's onBackPressed, which saves first and
                        // closes only if saving succeeds.
                        DesignPointActivity.this.onBackPressed();
                    }
                });
            }
            Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
            if (buttonCancel != null) {
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel calls the superclass directly, bypassing onApply, so nothing is
                        // stored.
                        DesignPointActivity.super.onBackPressed();
                    }
                });
            }
        }
        hideSoftKeyboard();
        if (!setAllDone) {
            intent.putExtra("AllDone", true);
        }
    }

    /**
     * returns an empty string when the trimmed name is acceptable, otherwise a translated error.
     * Names over 40 characters are refused, and the duplicate lookup runs only for new or renamed
     * points, so an existing point P1 saved again as P1 does not collide with itself.
     */
    public String checkPointName() {
        EditText editPointName = (EditText) findViewById(R.id.editPointName);
        String name = editPointName.getText().toString();
        String trimmedName = name.trim();
        if (trimmedName.length() == 0) {
            return __("Point name is empty!");
        }
        if (trimmedName.length() > 40) {
            return __("Point name is too long!\nLimit it up to 40 chars, please");
        }
        if (this._isNewPoint || !trimmedName.equals(this._initialPointName)) {
            JobDB jdb = JobDB.getInstance();
            DesignPoint desPoint = jdb.findDesignPoint(trimmedName);
            if (desPoint != null) {
                return String.format(__("Point %s already exists!"), trimmedName);
            }
            return "";
        }
        return "";
    }

    /**
     * shows desPoint's coordinate, or zeros when it is null, in the current working system, labels
     * the three fields with that system's long coordinate names, and picks input filters and
     * keyboard types for geographic or other systems.
     */
    public void setCoordinates(DesignPoint desPoint) {
        Coordinate c;
        ConvertAndFormat cnv = ConvertAndFormat.getInstance();
        if (desPoint != null) {
            // toCWS is applied to the clone, not to the object returned by the point's
            // getCoordinate.
            c = desPoint.getCoordinate().clone();
            cnv.toCWS(c);
        } else {
            c = new Coordinate(cnv.getCWS().csid, 0.0d, 0.0d, 0.0d);
        }
        String[] coordinateNames = cnv.getLongCoordinateNamesForCS(c.csid);
        String[] formattedCoordinates = cnv.coordinateToStrings(c);
        TextView tvnorth = (TextView) findViewById(R.id.textPointNorth);
        TextView tveast = (TextView) findViewById(R.id.textPointEast);
        TextView tvheight = (TextView) findViewById(R.id.textPointHeight);
        EditText etnorth = (EditText) findViewById(R.id.editPointNorth);
        EditText eteast = (EditText) findViewById(R.id.editPointEast);
        EditText etheight = (EditText) findViewById(R.id.editPointHeight);
        if (coordinateNames != null && coordinateNames.length >= 3) {
            tvnorth.setText(coordinateNames[0]);
            tveast.setText(coordinateNames[1]);
            tvheight.setText(coordinateNames[2]);
        }
        if (formattedCoordinates != null && formattedCoordinates.length >= 3) {
            // filters are cleared before setText, because EditText runs its filters on text set
            // this way, and filters left from the previous system could reject or alter the new
            // values.
            etnorth.setFilters(new InputFilter[0]);
            eteast.setFilters(new InputFilter[0]);
            etheight.setFilters(new InputFilter[0]);
            etnorth.setText(formattedCoordinates[0]);
            eteast.setText(formattedCoordinates[1]);
            etheight.setText(formattedCoordinates[2]);
            // geographic systems get DegreeInputFilter on north and east and a text keyboard with
            // suggestions off; height, and all three fields otherwise, take signed decimal
            // numbers.
            if (cnv.isGeographicalCS(c.csid)) {
                etnorth.setFilters(new InputFilter[]{new DegreeInputFilter()});
                eteast.setFilters(new InputFilter[]{new DegreeInputFilter(180)});
                etheight.setFilters(new InputFilter[0]);
                etnorth.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                eteast.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                etheight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            } else {
                etnorth.setFilters(new InputFilter[0]);
                eteast.setFilters(new InputFilter[0]);
                etheight.setFilters(new InputFilter[0]);
                etnorth.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                eteast.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                etheight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
            // this is updated on every redraw, including spinner changes, so savePoint compares
            // against text in the system the spinner currently shows.
            this._initialPointCoordinates = formattedCoordinates;
        }
    }

    /**
     * sets the list's height to the sum of its measured rows plus the dividers between them; for
     * example, three rows of 40 px with a 2 px divider give 120 + 2 × 2 = 124 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        // each row is built with the previous row view passed as convertView; layout params are
        // set only for the first row, and the height spec 0 measures rows unconstrained.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + ((listAdapter.getCount() - 1) * listView.getDividerHeight());
        listView.setLayoutParams(params);
    }

    /**
     * validates the name, builds a new DesignPoint from the form, and stores it or updates the
     * existing one; it returns false, with a toast, only when the name is refused, which keeps the
     * screen open.
     */
    public boolean savePoint() {
        EditText editPointName = (EditText) findViewById(R.id.editPointName);
        String pointName = editPointName.getText().toString().trim();
        String errorMsg = checkPointName();
        if (errorMsg != null && errorMsg.length() > 0) {
            showToastLong(errorMsg);
            return false;
        }
        JobDB jdb = JobDB.getInstance();
        DesignPoint p = new DesignPoint();
        // an existing point keeps its dbid and selected flag from the loaded point.
        if (!this._isNewPoint) {
            DesignPoint desPoint = this._point;
            if (desPoint != null) {
                p.dbid = desPoint.dbid;
                p.setSelected(desPoint.isSelected());
            }
        }
        p.name = pointName;
        EditText editPointDescription = (EditText) findViewById(R.id.editPointDescription);
        p.description = editPointDescription.getText().toString();
        EditText editPointCode = (EditText) findViewById(R.id.editPointCode);
        p.code = editPointCode.getText().toString();
        ConvertAndFormat cnv = ConvertAndFormat.getInstance();
        EditText editPointNorth = (EditText) findViewById(R.id.editPointNorth);
        EditText editPointEast = (EditText) findViewById(R.id.editPointEast);
        EditText editPointHeight = (EditText) findViewById(R.id.editPointHeight);
        String[] coordinates = {editPointNorth.getText().toString(), editPointEast.getText().toString(), editPointHeight.getText().toString()};
        // true only when initial strings exist and at least one field's text differs from them; an
        // unedited existing point keeps its stored coordinate instead of one parsed back from
        // text.
        boolean isChangedCoordinates = this._initialPointCoordinates != null && this._initialPointCoordinates.length == 3 && (!this._initialPointCoordinates[0].equals(coordinates[0]) || !this._initialPointCoordinates[1].equals(coordinates[1]) || !this._initialPointCoordinates[2].equals(coordinates[2]));
        if (this._isNewPoint || isChangedCoordinates) {
            Spinner spinner = (Spinner) findViewById(R.id.spinnerCoordinateSystem);
            // the text is parsed in the spinner's system by making it the working system for the
            // call and restoring the previous one afterwards; with no valid selection, no
            // coordinates are set.
            int whichCS = spinner.getSelectedItemPosition();
            if (whichCS >= 0 && whichCS < this._cses.size()) {
                CSGUID oldCWS = cnv.getCWS().csid;
                cnv.setCWS(this._cses.get(whichCS));
                Coordinate c = cnv.stringsToCoordinate(coordinates, cnv.getCWS().csid);
                if (c != null) {
                    cnv.toWGS84(c.clone());
                    p.setCoordinates(c);
                }
                cnv.setCWS(oldCWS);
            }
        } else {
            DesignPoint currentPoint = this._point;
            if (currentPoint != null) {
                Coordinate coordinate = currentPoint.getCoordinate();
                p.setCoordinates(coordinate);
            }
        }
        if (this._isNewPoint) {
            jdb.storeDesignPoint(p);
        } else {
            // passes the name the point was loaded under, not the edited one, along with the new
            // data.
            jdb.updateDesignPoint(this._initialPointName, p);
        }
        // returns the saved name to the caller with PointType design.
        Intent intent = new Intent();
        intent.putExtra("PointName", p.name);
        intent.putExtra("PointType", "design");
        setResult(RESULT_OK, intent);
        finishActivity(45);
        return true;
    }

    /**
     * returns true, letting the screen close, when both description and code are empty; otherwise
     * it asks for confirmation and returns false, leaving the dialog's buttons to close or keep
     * the screen.
     */
    public boolean savePoints() {
        EditText editPointDescription = (EditText) findViewById(R.id.editPointDescription);
        final String description = editPointDescription.getText().toString();
        EditText editPointCode = (EditText) findViewById(R.id.editPointCode);
        final String code = editPointCode.getText().toString();
        if (description.length() <= 0 && code.length() <= 0) {
            return true;
        }
        String msg = "";
        // the message names only the fields that are filled; for example, code X for 5 points asks
        // to set code 'X' for all 5 points.
        if (description.length() == 0 && code.length() > 0) {
            msg = String.format(__("Do you want to set code '%1$s' for all %2$d points?"), code, Integer.valueOf(this._points.size()));
        } else if (description.length() > 0 && code.length() == 0) {
            msg = String.format(__("Do you want to set description '%1$s' for all %2$d points?"), description, Integer.valueOf(this._points.size()));
        } else if (description.length() > 0 && code.length() > 0) {
            msg = String.format(__("Do you want to set description '%1$s' and code '%2$s' for all %3$d points?"), description, code, Integer.valueOf(this._points.size()));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(__("Modify many points"));
        builder.setMessage(msg);
        builder.setPositiveButton(__("Modify"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                int countFails = 0;
                int countOK = 0;
                JobDB jdb = JobDB.getInstance();
                Iterator<DesignPoint> it = DesignPointActivity.this._points.iterator();
                while (it.hasNext()) {
                    DesignPoint desPoint = it.next();
                    // only non-empty fields overwrite the points' values; an empty description
                    // leaves each point's own description unchanged.
                    if (code.length() > 0) {
                        desPoint.code = code;
                    }
                    if (description.length() > 0) {
                        desPoint.description = description;
                    }
                    if (desPoint instanceof DesignPoint) {
                        DesignPoint dp = desPoint;
                        if (jdb.updateDesignPoint(dp.name, dp)) {
                            countOK++;
                        } else {
                            countFails++;
                        }
                    }
                }
                // summarises the results; for example, 3 points with 1 failed update toast 2
                // changed ok and 1 can't be changed.
                if (countFails == 0) {
                    DesignPointActivity.this.showToastShort(String.format(DesignPointActivity.this.__("%d design point changed ok"), Integer.valueOf(countOK)));
                } else if (countOK == 0) {
                    DesignPointActivity.this.showToastShort(String.format(DesignPointActivity.this.__("can't change %d design points!"), Integer.valueOf(countFails)));
                } else {
                    DesignPointActivity.this.showToastShort(String.format(DesignPointActivity.this.__("%1$d changed ok\n%2$d can't be changed!"), Integer.valueOf(countOK), Integer.valueOf(countFails)));
                }
                DesignPointActivity.this.closeActivity();
                Intent intent = new Intent();
                DesignPointActivity.this.setResult(RESULT_OK, intent);
                DesignPointActivity.this.finish();
            }
        });
        // closes without storing anything and without setting a result.
        builder.setNeutralButton(__("Don't modify"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                DesignPointActivity.this.closeActivity();
                DesignPointActivity.this.finish();
            }
        });
        // Cancel only dismisses the dialog; the screen stays open with its edits.
        builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
        return false;
    }

    /**
     * dispatches by mode; true means the screen may close.
     */
    public boolean onApply() {
        return this._isManyPoints ? savePoints() : savePoint();
    }

    @Override
    public void onBackPressed() {
        // closing depends on onApply, so a refused name or a pending batch confirmation keeps the
        // activity open.
        if (onApply()) {
            super.onBackPressed();
        }
    }
}
