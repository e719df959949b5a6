/*
 * Edits a single catalog point. onResume reads intent extras and either builds a new point from
 * given coordinates or looks up a stored point by name, then fills the name, description, code and
 * three coordinate fields. It also lists favorite coordinate systems in a spinner. Coordinates are
 * shown in the working coordinate system of the shared catalog ConvertAndFormat; choosing a
 * spinner item or saving switches that working system briefly and then restores it. savePoint
 * checks the name with checkPointName, builds a fresh CatalogPoint from the form, and stores it by
 * deleting the entry under the initial name and adding the new one. The fields carry state from
 * onResume to the listeners and savePoint.
 */
package com.eldenia.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filters.DegreeInputFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to edit point
 */
public class CatalogPointActivity extends JavadActivity {

    /**
     * Array of coordinate systems added to comboBox
     */
    public ArrayList<CSGUID> _cses;

    /**
     * Name of editing point
     */
    public String _initialPointName;

    /**
     * Is this a new point
     */
    public boolean _isNewPoint;

    /**
     * Initial value of point coordinate before edit
     */
    public String[] _initialPointCoordinates;

    /**
     * Point Object
     */
    public CatalogPoint _point;

    /**
     * Set to true just before the spinner listener is attached, so the listener skips its first
     * onItemSelected call and leaves the values that setCoordinates already filled in.
     */
    public boolean _isFirstTime;

    /**
     * On create
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_catalog_point);

        // Apply goes through savePoint, which may keep the activity open by showing a toast. The
        // null checks keep a layout without these buttons from crashing.
        Button button = findViewById(R.id.buttonApply);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    savePoint();
                }
            });
        }

        button = findViewById(R.id.buttonCancel);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * On resume
     */
    @Override
    public void onResume() {
        super.onResume();
        Catalogs catalog = Catalogs.getInstance();
        CatalogPoint point;
        String name;
        double x;
        double y;
        double z;

        // Extras read here are IsNewPoint, PointName, InitX/InitY/InitZ and AllDone; AllDone is
        // also written back to this same intent at the end of the method.
        final Intent intent = getIntent();

        // get input values
        _isNewPoint = true;
        // When the extra is absent, the activity treats the point as new.
        if (intent.hasExtra("IsNewPoint"))
            _isNewPoint = intent.getBooleanExtra("IsNewPoint", false);

        name = "";
        if (intent.hasExtra("PointName")) {
            name = intent.getStringExtra("PointName");
            if (name == null || name.length() <= 0)
                name = "";
        }

        // A missing, null or empty PointName is replaced by a name from
        // catalog.generateNextPointName("1").
        if (name.length() == 0)
            name = catalog.generateNextPointName("1");

        ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
        CSGUID ToCSID = convertAndFormat.getCWS().csid;
        Coordinate coordinate = new Coordinate(ToCSID, 0, 0, 0);
        point = new CatalogPoint();

        // If any of the three extras is present, the point is built from them in the current
        // working system, and each missing axis stays 0. For example, only InitX=5 gives the
        // coordinate (5, 0, 0). The name also goes through generateNextPointName, and
        // _initialPointName is not set in this branch.
        if (intent.hasExtra("InitX") || intent.hasExtra("InitY") || intent.hasExtra("InitZ")) {
            if (intent.hasExtra("InitX")) {
                x = intent.getDoubleExtra("InitX", 0);
                coordinate.c[0] = x;
            }
            if (intent.hasExtra("InitY")) {
                y = intent.getDoubleExtra("InitY", 0);
                coordinate.c[1] = y;
            }
            if (intent.hasExtra("InitZ")) {
                z = intent.getDoubleExtra("InitZ", 0);
                coordinate.c[2] = z;
            }

            point = new CatalogPoint();
            point.name = catalog.generateNextPointName(name);
            point.setCoordinates(coordinate);
        } else {
            // _initialPointName is later used by checkPointName to allow an unchanged name, and by
            // savePoint to delete the old entry. If no stored point has this name, a blank point
            // with zero coordinates in the working system is used.
            _initialPointName = name;
            point = findCatalogPoint(name);
            if (point == null) {
                point = new CatalogPoint();
                point.name = name;
                point.setCoordinates(coordinate);
            }
        }

        _point = point;

        // On the first resume AllDone is absent, so the form is filled from the point. Later
        // resumes find the flag and skip filling, which keeps the text the user has already typed;
        // the point and the spinner are still rebuilt.
        boolean allDone = intent.hasExtra("AllDone");

        if (!allDone) {
            String desc = point.getComment();
            String code = point.getCode();

            EditText editText = (EditText) findViewById(R.id.editPointName);
            editText.setText(point.name);
            editText = (EditText) findViewById(R.id.editPointDescription);
            editText.setText(desc);
            editText = (EditText) findViewById(R.id.editPointCode);
            editText.setText(code);
            setCoordinates(point);
        }

        Spinner spinner = (Spinner) findViewById(R.id.spinnerCoordinateSystem);
        CSFavorites favorites = CSFavorites.getInstance();
        _cses = favorites.getUserCSIDs();
        ArrayList<String> menuArray = new ArrayList<>();
        CS cs;
        // A favorite whose coordinate system cannot be found is removed, and i is decremented so
        // the next entry is not skipped. This keeps _cses index-aligned with menuArray, which the
        // listener and savePoint rely on.
        for (int i = 0; i < _cses.size(); i++) {
            cs = favorites.findOrAddCSFavorite(_cses.get(i));
            if (cs != null)
                menuArray.add(cs.name);
            else {
                _cses.remove(i);
                i--;
            }
        }
        setSpinnerAdapter(spinner, menuArray);

        CSGUID currentCS = Catalogs.getInstance().getCatalogConvertAndFormat().getCWS().csid;

        // search currentCS in cses
        int index = -1;
        // If the working system is not among the favorites, or is null, index stays -1 and is
        // passed to setSelection as is.
        for (int i = 0; i < _cses.size(); i++) {
            CSGUID csid = _cses.get(i);
            if (currentCS != null && csid != null && currentCS.equals(csid)) {
                index = i;
                break;
            }
        }

        _isFirstTime = true;
        spinner.setSelection(index);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (_isFirstTime) {
                    _isFirstTime = false;
                    return;
                }
                // The chosen system becomes the working system only while setCoordinates
                // redisplays the point in it. The old system is then restored, so the catalog's
                // working system is left unchanged. _initialPointCoordinates now holds the
                // redisplayed strings, so savePoint compares the form against them.
                ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
                CSGUID oldCWS = convertAndFormat.getCWS().csid;
                convertAndFormat.setCWS(_cses.get(pos));
                setCoordinates(_point);

                // put cws back to initial cws value
                convertAndFormat.setCWS(oldCWS);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        hideSoftKeyboard();

        if (!allDone)
            intent.putExtra("AllDone", true);
    }

    /**
     * Find existing point object with pointName
     * @param pointName
     * @return
     */
    public CatalogPoint findCatalogPoint(String pointName)
    {
        // Linear scan that returns the first point whose name matches exactly (case-sensitive), or
        // null when none does.
        CatalogPoint point;
        List<CatalogPoint> points = Catalogs.getInstance().getCatalogPoints();
        for (int i = 0; i < points.size(); i++)
        {
            point = points.get(i);
            if (point.name.equals(pointName))
                return point;
        }
        return null;
    }

    /**
     * Check point name is valid
     * @return error message, or empty string if current name is valid
     */
    public String checkPointName()
    {
        // Checks run in this order: empty, longer than 40 characters, an unchanged name on an
        // existing point, then a duplicate. For example, editing "A1" and keeping "A1" returns ""
        // without a lookup, while renaming it to an existing "B2" returns the already-exists
        // message.
        String pointName = ((EditText)findViewById(R.id.editPointName)).getText().toString().trim();
        if (pointName.length() == 0)
            return __("Point name is empty!");
        if (pointName.length() > 40)
            return __("Point name is too long!\nLimit it up to 40 chars, please");
        if (!_isNewPoint && pointName.equals(_initialPointName))
            return "";
        if (findCatalogPoint(pointName) != null)
            return String.format(__("Point %s already exists!"), pointName);
        return "";
    }

    /**
     * Fill coordinate fields in activity data form
     * @param point
     */
    public void setCoordinates(CatalogPoint point)
    {
        ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();

        // The stored coordinate is cloned so that toCWS converts the copy and does not change the
        // point itself. A null point shows zeros in the working system.
        Coordinate coordinate = null;
        if (point != null) {
            coordinate = point.getCoordinate().clone();
            convertAndFormat.toCWS(coordinate);
        }
        else {
            CSGUID csid = convertAndFormat.getCWS().csid;
            coordinate = new Coordinate(csid, 0, 0, 0);
        }

        String[] coordinateNames = convertAndFormat.getLongCoordinateNamesForCS(coordinate.csid);
        String[] coordinateStrings = convertAndFormat.coordinateToStrings(coordinate);

        TextInputLayout tiLayout = (TextInputLayout) findViewById(R.id.textPointNorth);
        TextInputLayout teLayout = (TextInputLayout) findViewById(R.id.textPointEast);
        TextInputLayout thLayout = (TextInputLayout) findViewById(R.id.textPointHeight);
        EditText editPointNorth = (EditText) findViewById(R.id.editPointNorth);
        EditText editPointEast = (EditText) findViewById(R.id.editPointEast);
        EditText editPointHeight = (EditText) findViewById(R.id.editPointHeight);

        // Hints change only when at least three names come back; otherwise the previous hints
        // stay.
        if (coordinateNames != null && coordinateNames.length >= 3) {
            tiLayout.setHint(coordinateNames[0]);
            teLayout.setHint(coordinateNames[1]);
            thLayout.setHint(coordinateNames[2]);
        }

        if (coordinateStrings != null && coordinateStrings.length >= 3) {
            // Filters are cleared before setText because TextView applies InputFilters to text set
            // in code. A degree filter left from a previous geographic display could otherwise
            // reject or change projected values.
            editPointNorth.setFilters(new InputFilter[]{});
            editPointEast.setFilters(new InputFilter[]{});
            editPointHeight.setFilters(new InputFilter[]{});

            editPointNorth.setText(coordinateStrings[0]);
            editPointEast.setText(coordinateStrings[1]);
            editPointHeight.setText(coordinateStrings[2]);

            // Geographic systems use text input so that degree-formatted strings can be typed,
            // with degree filters on north and on east (the east filter gets 180); height stays a
            // signed decimal number. Other systems use signed decimal number input on all three
            // fields with no filter.
            if (convertAndFormat.isGeographicalCS(coordinate.csid)) {
                editPointNorth.setFilters(new InputFilter[]{new DegreeInputFilter()});
                editPointEast.setFilters(new InputFilter[]{new DegreeInputFilter(180)});
                editPointHeight.setFilters(new InputFilter[]{});

                editPointNorth.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                editPointEast.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                editPointHeight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_NORMAL);
            }
            else {
                editPointNorth.setFilters(new InputFilter[]{});
                editPointEast.setFilters(new InputFilter[]{});
                editPointHeight.setFilters(new InputFilter[]{});

                editPointNorth.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_NORMAL);
                editPointEast.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_NORMAL);
                editPointHeight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_NORMAL);
            }

            // This snapshot of the displayed strings is what savePoint compares against to decide
            // whether the coordinates were edited.
            _initialPointCoordinates = coordinateStrings;
        }
    }

    /**
     * Save current point state into memory
     */
    public void savePoint()
    {
        String pointName = ((EditText)findViewById(R.id.editPointName)).getText().toString().trim();

        String errMsg = checkPointName();
        if (errMsg != null && errMsg.length() > 0) {
            Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
            return;
        }

        Catalogs catalog = Catalogs.getInstance();

        // A fresh point is always built; only the selected flag is carried over from an existing
        // point.
        CatalogPoint point = new CatalogPoint();
        if (!_isNewPoint && _point != null) {
            point.selected = _point.selected;
        }
        point.name = pointName;
        point.setDescription(((EditText)findViewById(R.id.editPointDescription)).getText().toString());
        point.setCode(((EditText)findViewById(R.id.editPointCode)).getText().toString());

        Coordinate coordinate;

        ConvertAndFormat convertAndFormat = Catalogs.getInstance().getCatalogConvertAndFormat();
        EditText editPointNorth = (EditText) findViewById(R.id.editPointNorth);
        EditText editPointEast = (EditText) findViewById(R.id.editPointEast);
        EditText editPointHeight = (EditText) findViewById(R.id.editPointHeight);
        String[] coordinates = new String[]{
                editPointNorth.getText().toString(),
                editPointEast.getText().toString(),
                editPointHeight.getText().toString()
        };

        // anyChangeInCoordinate
        boolean anyChangeInCoordinate = true;
        // The comparison is exact string equality, so any edit, even one to formatting alone,
        // counts as a change. No snapshot, or a snapshot without three strings, counts as no
        // change.
        if (_initialPointCoordinates == null || _initialPointCoordinates.length != 3
            || (_initialPointCoordinates[0].equals(coordinates[0])
            && _initialPointCoordinates[1].equals(coordinates[1])
            && _initialPointCoordinates[2].equals(coordinates[2])))
            anyChangeInCoordinate = false;

        // if this is a new point or any change in coordinate, then needs to be updated
        if (_isNewPoint || anyChangeInCoordinate) {
            Spinner spinner = (Spinner) findViewById(R.id.spinnerCoordinateSystem);
            int index = spinner.getSelectedItemPosition();
            // The text is parsed in the system chosen in the spinner, which is set as the working
            // system for the parse and then restored. If no valid item is selected, or parsing
            // returns null, setCoordinates is not called on the new point.
            if (index >= 0 && index < _cses.size()) {
                CSGUID initialCS = convertAndFormat.getCWS().csid;
                convertAndFormat.setCWS(_cses.get(index));
                coordinate = convertAndFormat.stringsToCoordinate(coordinates, convertAndFormat.getCWS().csid);
                if (coordinate != null) {
                    Coordinate wgs84Coordinate = coordinate.clone();
                    convertAndFormat.toWGS84(wgs84Coordinate);
                    point.setCoordinates(coordinate);
                }

                // put cws back to initial cws value
                convertAndFormat.setCWS(initialCS);
            }
        }
        else {
            // With no edits, the stored coordinate is reused as it is, which avoids a parse and
            // conversion round trip.
            if (!_isNewPoint && _point != null)
                point.setCoordinates(_point.getCoordinate());
        }

        boolean ok;
        // An existing point is replaced by deleting the entry under its initial name and then
        // adding the new point, which also handles renames.
        if (_isNewPoint)
            ok = catalog.addPoint(point);
        else {
            // delete point with initial point name
            catalog.deletePoint(_initialPointName);
            ok = catalog.addPoint(point);
        }
        // On success the activity closes through onBackPressed; otherwise it stays open with a
        // toast.
        if (ok)
            onBackPressed();
        else
            showToastLong(__("Can't add point"));
    }

}
