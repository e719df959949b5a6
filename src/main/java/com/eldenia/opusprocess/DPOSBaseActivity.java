/*
 * Edits a base setting: an optional .jps log file, a base coordinate that is either set by hand or
 * left null to be computed from CORS, an antenna ID and an antenna height. onResume takes the
 * setting from the "Base" intent extra or creates a new one, then fills the spinners, radio
 * buttons and fields from it. saveData reads the widgets back into _base. It runs on pause, before
 * the point selector opens and before returning through Home, which passes _base back as the
 * "Base" result. A point picked in the selector (request code 25) replaces the coordinate and is
 * also written into the intent.
 */
package com.eldenia.opusprocess;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Locale;

public class DPOSBaseActivity extends JavadActivity {
    public DPOSBaseSetting _base;
    public SelectedPoint _selectedPoint;

    /**
     * Files listed in the file spinner; spinner position p maps to _files[p - 1] because position
     * 0 is "No base file".
     */
    public File[] _files;
    /**
     * User coordinate system IDs in the same order as the coordinate system spinner entries.
     */
    public ArrayList<CSGUID> _cses;

    @Override
    public void onCreate(Bundle savedInstanceState)	{
        super.onCreate(savedInstanceState, R.layout.activity_dpos_rtk_base);

        ((Button)findViewById(R.id.buttonPoint)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                String err;

                // Save options
                err = saveData();
                if (err != null && err.length() > 0) {
                    Toast.makeText(DPOSBaseActivity.this, err, Toast.LENGTH_LONG).show();
                    return;
                }

                // Open the map for selection of the point
                i = new Intent(DPOSBaseActivity.this, SelectPoint2Activity.class);
                i.putExtra("SelectMode", "COGO");
                if (_selectedPoint != null && _selectedPoint.name != null)
                    i.putExtra("SelectedPointName", _selectedPoint.name);
                // Request code 25 is matched in onActivityResult.
                DPOSBaseActivity.this.startActivityForResult(i, 25);
            }
        });
    }

    @Override
    public void onResume()	{
        super.onResume();

        Intent i;
        CSFavorites favs;
        ArrayList<String> cssNames;
        CS cs;

        i = getIntent();
        // _base is loaded from the intent on the first resume and kept from the previous state afterwards.
        if (_base == null && i.hasExtra("Base"))
            _base = (DPOSBaseSetting)i.getSerializableExtra("Base");
        else if (_base == null)
            _base = new DPOSBaseSetting();

        // The WGS84 0,0,0 fallback is only shown in the fields; _base._coordinate stays null, so
        // the CORS radio button is checked.
        Coordinate shownCoordinate = _base._coordinate;
        if (shownCoordinate == null)
            shownCoordinate = Coordinate.WGS84Coordinate(0, 0, 0);
        if (_base.antennaID == null)
            _base.antennaID = "JAV_TRIUMPH-1   NONE";
        if (_base.antennaHeight == null)
            _base.antennaHeight = "";

        // Get the list of files
        _files = enumerateFiles();
        ArrayList<String> list = new ArrayList<String>();
        list.add(__("No base file"));
        int iSel = 0;
        // Example: if _base.file equals _files[2], iSel becomes 3 to allow for the leading "No
        // base file" entry; without a match the selection stays at 0.
        for (int iF = 0; iF < _files.length; iF++) {
            File f = _files[iF];
            list.add(f.getName());
            if (_base != null && _base.file != null && f.equals(_base.file))
                iSel = iF + 1;
        }
        Spinner spinnerFile = (Spinner) findViewById(R.id.spinnerFile);
        setSpinnerAdapter(spinnerFile, list);
        if (iSel >= 0 && iSel < spinnerFile.getCount())
            spinnerFile.setSelection(iSel);

        // Get coordinate systems
        favs = CSFavorites.getInstance();
        // Loaded before setCoordinates, which searches _cses for the coordinate's system.
        _cses = favs.getUserCSIDs();
        cssNames = new ArrayList<String>();
        for (CSGUID csid : _cses) {
            cs = favs.findOrAddCSFavorite(csid);
            if (cs != null)
                cssNames.add(cs.name);
        }
        setSpinnerAdapter((Spinner) findViewById(R.id.spinnerCoordinateSystem), cssNames);

        setCoordinates(shownCoordinate);
        RadioButton radioComputeFromCors = (RadioButton)findViewById(R.id.radioButtonComputeFromCors);
        RadioButton radioSetCoordinate = (RadioButton)findViewById(R.id.radioButtonSetCoordinate);
        // A null _coordinate means the base is computed from CORS.
        radioComputeFromCors.setChecked(_base._coordinate == null ? true : false);
        radioSetCoordinate.setChecked(_base._coordinate != null ? true : false);
        radioComputeFromCors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCoordinateControlDependsOnRadioButton();
            }
        });
        radioSetCoordinate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCoordinateControlDependsOnRadioButton();
            }
        });

        Spinner spinnerAntennas = (Spinner) findViewById(R.id.spinnerAntennaID);
        int antNo = 0;
        // Antenna IDs map to spinner positions 1 to 3 and any other ID selects 0; the strings,
        // including their inner spaces, must match those written in saveData.
        antNo = _base.antennaID.equals("JAVTRIUMPH_2A   NONE") ? 1 : antNo;
        antNo = _base.antennaID.equals("JAVTRIUMPH_3A   NONE") ? 2 : antNo;
        antNo = _base.antennaID.equals("JAVGISMORE      NONE") ? 3 : antNo;
        spinnerAntennas.setSelection(antNo);

        EditText antennaHeight = (EditText) findViewById(R.id.editAntennaHeight);
        antennaHeight.setText(_base.antennaHeight);
    }

    @Override
    public void onPause()	{
        super.onPause();
        // The error message from saveData is ignored here; the widget values are still copied up
        // to the point of any error.
        saveData();
    }

    public void setCoordinates(Coordinate coordinate)    {
        ConvertAndFormat conv = ConvertAndFormat.getInstance();
        // Labels and value strings come from ConvertAndFormat for the coordinate's own system, so
        // the three rows follow its axis names.
        String[] coordinateNames = conv.getLongCoordinateNamesForCS(coordinate.csid);
        String[] strings = conv.coordinateToStrings(coordinate);

        TextView textA = (TextView) findViewById(R.id.textPointNorth);
        TextView textB = (TextView) findViewById(R.id.textPointEast);
        TextView textC = (TextView) findViewById(R.id.textPointHeight);
        EditText editA = (EditText) findViewById(R.id.editPointNorth);
        EditText editB = (EditText) findViewById(R.id.editPointEast);
        EditText editC = (EditText) findViewById(R.id.editPointHeight);
        textA.setText(coordinateNames[0]);
        textB.setText(coordinateNames[1]);
        textC.setText(coordinateNames[2]);
        editA.setText(strings[0]);
        editB.setText(strings[1]);
        editC.setText(strings[2]);

        Spinner spinnerCS = (Spinner) findViewById(R.id.spinnerCoordinateSystem);
        // Stays -1 when the coordinate's system is not among the user systems.
        int index = -1;
        for (int i = 0; i < _cses.size(); i++)
            if (_cses.get(i).equals(coordinate.csid)) {
                index = i;
                break;
            }
        spinnerCS.setSelection(index);
    }

    public void updateCoordinateControlDependsOnRadioButton() {
        boolean isSetCoordinate = ((RadioButton)findViewById(R.id.radioButtonSetCoordinate)).isChecked();
        // These rows are shown only in set-coordinate mode and hidden with GONE for CORS mode.
        int[] ids = new int[] { R.id.tableRowC, R.id.tableRowNorth, R.id.tableRowEast, R.id.tableRowHeight, R.id.tableRowCS};

        View v;
        for (int id : ids) {
            v = findViewById(id);
            if (v != null)
                v.setVisibility(isSetCoordinate ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                Intent i;

                // A failed save keeps the activity open and shows the message instead of
                // returning.
                String err = saveData();
                if (err != null && err.length() > 0) {
                    Toast.makeText(this, err, Toast.LENGTH_LONG).show();
                    return false;
                }

                i = new Intent();
                // The edited setting goes back to the caller as the "Base" result extra.
                i.putExtra("Base", _base);
                setResult(RESULT_OK, i);
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are passed on to the superclass.
        if (requestCode == 25 && resultCode == RESULT_OK) {
            _selectedPoint = SelectPoint2Activity.getSelectedPoint();
            Button b = ((Button) findViewById(R.id.buttonPoint));
            // Without a selected point or coordinate the button goes back to its prompt and _base
            // is left unchanged.
            if (_selectedPoint == null || _selectedPoint.cooordinate == null)
                b.setText(__("Press to select"));
            else	{
                b.setText(_selectedPoint.name + "\n" + SelectPointDataSource.typeToString(_selectedPoint.dataSource.type));
                Coordinate coordinate;
                ConvertAndFormat conv;

                conv = ConvertAndFormat.getInstance();
                coordinate = _selectedPoint.cooordinate;
                // The selected coordinate is passed through toCWS before it is shown and stored.
                conv.toCWS(coordinate);

                setCoordinates(coordinate);

                if (_base != null) {
                    _base._coordinate = coordinate;
                    // Also stored back into the intent.
                    getIntent().putExtra("Base", _base);
                }
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void closeActivity()	{
        super.closeActivity();
    }

    public File[] enumerateFiles() {
        File log = FileFunctions.getLogFilesFolder();
        // Get files:
        File[] files = log.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                String lower = name.toLowerCase(Locale.getDefault());
                // The extension starts at the last dot, but only when that dot is not the first
                // character. Example: "LOG1.JPS" gives ".jps" and is accepted; ".jps" gives "" and
                // is rejected.
                String ext = lower.lastIndexOf('.') > 0 ? lower.substring(lower.lastIndexOf('.')) : "";
                if (ext.equals(".jps"))
                    return true;
                return false;
            }
        });

        return files;
    }

    /**
     * Returns "" on success or a message when the file position is invalid; callers treat any
     * non-empty result as an error.
     */
    public String saveData() {
        Spinner spinnerFile, spinnerCS, spinnerAntennaID;
        EditText editPointNorth, editPointEast, editPointHeight, editAntennaHeight;
        RadioButton radioSetCoordinate;
        CSGUID csid;
        Coordinate coordinate;

        spinnerFile = (Spinner) findViewById(R.id.spinnerFile);
        int iSell = spinnerFile.getSelectedItemPosition();
        // Position 0 clears the file; positions 1 to _files.length pick _files[p - 1]; anything
        // else, such as -1 for no selection, returns an error before other fields are saved.
        if (iSell > 0 && iSell - 1 < _files.length)
            _base.file = _files[iSell - 1];
        else if (iSell == 0)
            _base.file = null;
        else
            return __("Wrong file selected");

        radioSetCoordinate = (RadioButton)findViewById(R.id.radioButtonSetCoordinate);
        // Only set-coordinate mode stores a coordinate; CORS mode stores null, which onResume
        // reads back as the CORS choice.
        if (radioSetCoordinate.isChecked()) {
            editPointNorth = (EditText) findViewById(R.id.editPointNorth);
            editPointEast = (EditText) findViewById(R.id.editPointEast);
            editPointHeight = (EditText) findViewById(R.id.editPointHeight);
            String[] strings = new String[3];
            strings[0] = editPointNorth.getText().toString();
            strings[1] = editPointEast.getText().toString();
            strings[2] = editPointHeight.getText().toString();
            spinnerCS = (Spinner) findViewById(R.id.spinnerCoordinateSystem);
            csid = CSFavorite.WGS84GUID();
            int iCS = spinnerCS.getSelectedItemPosition();
            // Falls back to WGS84 when the spinner has no valid selection, for example position -1
            // with an empty list.
            csid = iCS >= 0 && iCS < _cses.size() ? _cses.get(iCS) : csid;
            ConvertAndFormat conv = ConvertAndFormat.getInstance();
            coordinate = conv.stringsToCoordinate(strings, csid);
            _base._coordinate = coordinate;
        }
        else
            _base._coordinate = null;

        spinnerAntennaID = (Spinner) findViewById(R.id.spinnerAntennaID);
        // Positions 0 to 3 map to the same ID strings that onResume matches; any other position
        // stores an empty ID.
        if (spinnerAntennaID.getSelectedItemPosition() == 0)
            _base.antennaID = "JAV_TRIUMPH-1   NONE";
        else if (spinnerAntennaID.getSelectedItemPosition() == 1)
            _base.antennaID = "JAVTRIUMPH_2A   NONE";
        else if (spinnerAntennaID.getSelectedItemPosition() == 2)
            _base.antennaID = "JAVTRIUMPH_3A   NONE";
        else if (spinnerAntennaID.getSelectedItemPosition() == 3)
            _base.antennaID = "JAVGISMORE      NONE";
        else
            _base.antennaID = "";

        editAntennaHeight = (EditText) findViewById(R.id.editAntennaHeight);
        _base.antennaHeight = editAntennaHeight.getText().toString();

        return "";
    }
}
