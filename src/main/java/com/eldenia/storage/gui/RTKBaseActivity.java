/*
 * Lets the user edit a stored RTK base: its name, base id, antenna and position. onResume loads
 * the base once per activity instance, fills the fields and wires the buttons. setCoordinates
 * turns the base position into WGS84 and then into the chosen display system, and shows the mark,
 * ARP and APC heights. Antenna edits come back through onActivityResult, which recomputes
 * _altitude0 so the shown height follows the new antenna. Apply compares the edited position and
 * antenna with the stored ones and either moves the base with its rover points after a
 * confirmation, or only saves the name, id and antenna.
 */
package com.eldenia.storage.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SurveyObject;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

public class RTKBaseActivity extends JavadActivity {
    /**
     * Working altitude of _object. It is read in place of _object.altitude so that an antenna
     * change that has not been saved already shows in the displayed coordinates.
     */
    public double _altitude0;
    public RTKBase _object;
    /**
     * Coordinate system ids in spinner order, so a spinner position indexes straight into this
     * list.
     */
    public ArrayList<CSGUID> _cses;
    public AntennaData _antenna;
    /**
     * Holds the first displayed coordinate and is set only once, on the first setCoordinates call.
     */
    public Coordinate _coordinate0;
    /**
     * Coordinate system of the last displayed coordinates, which getCoordinate uses to parse the
     * edit fields.
     */
    private CSGUID _displayCsid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_rtkbase);
    }

    /**
     * Returns true only for a non-empty reference frame other than "CSG_WGS_84". A null base, or a
     * null or empty frame, counts as WGS84.
     */
    public boolean isNadRefFrame(RTKBase relPosBase) {
        if (relPosBase == null)
            return false;
        if (relPosBase.referenceFrame != null &&
                relPosBase.referenceFrame.length() > 0 &&
                !relPosBase.referenceFrame.equals("CSG_WGS_84"))
            return true;
        return false;
    }

    /**
     * Shifts the stored altitude by the old antenna's full height (h2, from _object) minus the new
     * one's (h1, from _antenna). For example, altitude 100.0, old full height 1.5 and new 2.0 give
     * 99.5. An unknown new antenna counts as height 0, an unknown stored antenna leaves the
     * altitude unchanged, and a NaN height is treated as 0.
     */
    public double newAltitude() {
        double h1 = 0.0;
        double h2 = 0.0;
        double alt = _object.altitude;
        AntennaDB ant = AntennaDB.getInstance();
        AntennaParameters ant10 = ant.getParametersForAntenna(_antenna.antennaID);
        if (ant10 == null) {
            h1 = 0.0;
        } else if (_antenna.isSlant) {
            h1 = ant10.computeFullHeightFromSlant(_antenna.antennaHeight, _antenna.antennaVerticalOffset);
        } else
            h1 = ant10.computeFullHeightFromVertical(_antenna.antennaHeight, _antenna.antennaVerticalOffset);
        if (Double.isNaN(h1))
            h1 = 0.0;

        AntennaParameters ant1 = ant.getParametersForAntenna(_object.antennaID);
        if (ant1 != null) {
            if (_object.antennaHeightType == 1) {
                h2 = ant1.computeFullHeightFromSlant(_object.antennaHeight, _object.antennaVerticalHeightOffset);
            } else {
                h2 = ant1.computeFullHeightFromVertical(_object.antennaHeight, _object.antennaVerticalHeightOffset);
            }
            if (Double.isNaN(h2))
                h2 = 0.0;
            alt += h2 - h1;
        }
        return alt;
    }

    @Override
    public synchronized void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Request code 100 is the one the antenna button starts SurveyPointAntennaActivity with.
        if (resultCode == RESULT_OK && requestCode == 100) {
            _altitude0 = newAltitude();
            setCoordinates(_object);
        }
    }

    /**
     * For _object, uses _altitude0 rather than obj.altitude, so an antenna edit that has not been saved already
     * shows in the displayed height. If NAD2WGS fails, the stored degrees are used as WGS84
     * unchanged.
     */
    public Coordinate getRTKBaseCoordinateWGS84(RTKBase obj) {
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        boolean isNADRefFrame = isNadRefFrame(obj);

        double longitude = obj.longitude;
        double latitude = obj.latitude;
        double altitude = obj == _object ? _altitude0 : obj.altitude;
        if (isNADRefFrame) {
            double lat[] = new double[1];
            double lon[] = new double[1];
            double alt[] = new double[1];
            // NAD2WGS takes radians and returns its results through the single-element arrays.
            // They are read only when it reports success.
            if (cf.NAD2WGS(DEG2RAD.Deg2Rad(latitude), DEG2RAD.Deg2Rad(longitude), altitude, lat, lon, alt)) {
                latitude = DEG2RAD.Rad2Deg(lat[0]);
                longitude = DEG2RAD.Rad2Deg(lon[0]);
                altitude = alt[0];
            }
        }
        // The result is stamped with the current epoch, whatever the source frame.
        return Coordinate.WGS84Coordinate(latitude, longitude, altitude, cf.getCurrentEpoch());
    }

    /**
     * Converts the entered coordinate in place to WGS84 and, for a base in a NAD frame, further
     * into that frame. Returns false if either conversion fails, and then the base must not be
     * moved.
     */
    public boolean coordinateToBase(Coordinate coordinate_wgs84) {
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        if (!cf.toWGS84(coordinate_wgs84))
            return false;
        boolean isNADRefFrame = isNadRefFrame(_object);
        if (isNADRefFrame) {
            double lat[] = new double[1];
            double lon[] = new double[1];
            double alt[] = new double[1];
            if (!cf.WGS2NAD_2010(DEG2RAD.Deg2Rad(coordinate_wgs84.lat()), DEG2RAD.Deg2Rad(coordinate_wgs84.lon()), coordinate_wgs84.alt(), lat, lon, alt))
                return false;
            coordinate_wgs84.setLat(DEG2RAD.Rad2Deg(lat[0]));
            coordinate_wgs84.setLon(DEG2RAD.Rad2Deg(lon[0]));
            coordinate_wgs84.setAlt(alt[0]);
            // The coordinate's time is set to 2010.0, the epoch named by the WGS2NAD_2010
            // conversion it just went through.
            coordinate_wgs84.setTime(2010.0);
        }
        return true;
    }

    /**
     * Draws the position of obj, not only of _object. restoreRTKBase passes the stored base copy,
     * and for that copy the stored altitude is used instead of _altitude0.
     */
    public void setCoordinates(RTKBase obj) {
        if (obj == null)
            return;
        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        Coordinate wgs84 = getRTKBaseCoordinateWGS84(obj);
        Coordinate wgs84Arp, wgs84Apc, arp, apc;

        // Cloned before toCWS so these two keep WGS84 values for the bracketed heights, while arp
        // and apc, cloned afterwards, are in the display system.
        wgs84Arp = wgs84.clone();
        wgs84Apc = wgs84.clone();

        cf.toCWS(wgs84);
        // Records the display system so getCoordinate parses the fields in it, even after the
        // spinner handler has restored the global system.
        _displayCsid = cf.getCWS().csid;

        arp = wgs84.clone();
        apc = wgs84.clone();

        double hslant = 0.0;
        double hvertical = 0.0;
        double hfull = 0.0;

        AntennaDB ant = AntennaDB.getInstance();
        AntennaParameters ant1 = ant.getParametersForAntenna(obj.antennaID);
        // With an unknown antenna, both ARP and APC show the mark height.
        if (ant1 != null) {
            // ARP height: a slant height is turned into a vertical one, and a vertical height gets
            // the vertical offset added. For example, 1.5 vertical plus 0.1 offset gives 1.6. APC
            // height comes from the antenna's full-height calculation.
            if (obj.antennaHeightType == 1) {
                hslant = obj.antennaHeight;
                hvertical = ant1.computeVerticalFromSlant(hslant);
            } else {
                hvertical = obj.antennaHeight + obj.antennaVerticalHeightOffset;
            }
            if (obj.antennaHeightType == 1) {
                hfull = ant1.computeFullHeightFromSlant(obj.antennaHeight, obj.antennaVerticalHeightOffset);
            } else {
                hfull = ant1.computeFullHeightFromVertical(obj.antennaHeight, obj.antennaVerticalHeightOffset);
            }
            arp.setH(arp.h() + hvertical);
            apc.setH(apc.h() + hfull);
            wgs84Arp.setH(wgs84Arp.h() + hvertical);
            wgs84Apc.setH(wgs84Apc.h() + hfull);
        }
        if (_coordinate0 == null) {
            _coordinate0 = wgs84.clone();
        }
        String[] names = cf.getLongCoordinateNamesForCS(wgs84.csid);
        String[] vals = cf.coordinateToStrings(wgs84);
        String[] vals_arp = cf.coordinateToStrings(arp);
        String[] vals_apc = cf.coordinateToStrings(apc);
        String[] vals_arp_wgs84 = cf.coordinateToStrings(wgs84Arp);
        String[] vals_apc_wgs84 = cf.coordinateToStrings(wgs84Apc);


        TextView textNorth = (TextView) findViewById(R.id.textNorth);
        TextView textEast = (TextView) findViewById(R.id.textEast);
        TextView textHeight = (TextView) findViewById(R.id.textHeight);
        TextView textHeightARPTitle = (TextView) findViewById(R.id.textHeightARPTitle);
        TextView textHeightAPCTitle = (TextView) findViewById(R.id.textHeightAPCTitle);
        EditText editNorth = (EditText) findViewById(R.id.editNorth);
        EditText editEast = (EditText) findViewById(R.id.editEast);
        EditText editHeight = (EditText) findViewById(R.id.editHeight);
        TextView textHeightARP = (TextView) findViewById(R.id.textHeightARP);
        TextView textHeightAPC = (TextView) findViewById(R.id.textHeightAPC);

        // Each block is filled only when the formatter gave at least north, east and height. The
        // height name is reused for the ARP and APC titles.
        if (names != null && names.length >= 3) {
            textNorth.setText(names[0]);
            textEast.setText(names[1]);
            textHeight.setText(names[2]);
            textHeightARPTitle.setText(names[2] + " ARP");
            textHeightAPCTitle.setText(names[2] + " APC");
        }
        if (vals != null && vals.length >= 3) {
            setTextForEditText(editNorth, vals[0]);
            setTextForEditText(editEast, vals[1]);
            setTextForEditText(editHeight, vals[2]);
        }
        if (vals_arp != null && vals_arp.length >= 3) {
            textHeightARP.setText(vals_arp[2] + " (WGS84 " + vals_arp_wgs84[2] + ")");
        }
        if (vals_apc != null && vals_apc.length >= 3) {
            textHeightAPC.setText(vals_apc[2] + " (WGS84 " + vals_apc_wgs84[2] + ")");
        }
    }

    /**
     * Parses the three edit fields as a coordinate in the coordinate system they were last shown in.
     */
    public Coordinate getCoordinate() {
        EditText editNorth = (EditText) findViewById(R.id.editNorth);
        EditText editEast = (EditText) findViewById(R.id.editEast);
        EditText editHeight = (EditText) findViewById(R.id.editHeight);
        String[] vals = {editNorth.getText().toString(), editEast.getText().toString(), editHeight.getText().toString()};
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        // Falls back to the current global system when nothing has been displayed yet.
        Coordinate coordinate = cf.stringsToCoordinate(vals, _displayCsid != null ? _displayCsid : cf.getCWS().csid);
        return coordinate;
    }

    /**
     * Both coordinates are compared in the grid of the current system. The old one includes
     * _altitude0, so an antenna edit alone gives dh near 0. A move needs a distance above 0.0001.
     * For example, dn 0.00006 and de 0.00008 give exactly 0.0001, which is no move unless the
     * antenna changed.
     */
    public void saveRTKBase() {
        Coordinate coordinate_new = getCoordinate();
        Coordinate coordinate_old = getRTKBaseCoordinateWGS84(_object);
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        cf.toCWSGrid(coordinate_new);
        cf.toCWSGrid(coordinate_old);
        double dn = coordinate_new.n() - coordinate_old.n();
        double de = coordinate_new.e() - coordinate_old.e();
        double dh = coordinate_new.h() - coordinate_old.h();
        double dxyz = Math.sqrt(dn * dn + de * de + dh * dh);
        boolean isAntennaChanged = false;
        if (_antenna != null) {
            isAntennaChanged =
                    !_antenna.isEqual(_object.antennaID,
                            _object.antennaHeight,
                            _object.antennaHeightType == 1,
                            _object.antennaVerticalHeightOffset);
        }
        if (dxyz > 0.0001 || isAntennaChanged) {
            String dxyz_string = cf.heightToStringWithUnits(dxyz);
            String dn_string = cf.heightToStringWithUnits(dn);
            String de_string = cf.heightToStringWithUnits(de);
            String dh_string = cf.heightToStringWithUnits(dh);
            String msg = String.format(__("Do you want to move the RTK base for %1$s (dn:%2$s de:%3$s dh:%4$s)"), dxyz_string, dn_string, de_string, dh_string);
            // Rover points tied to this base guid are counted only for the message. A null list
            // counts as 0.
            ArrayList<SurveyObject> points = JobDB.getInstance().vbrtkPreparePoints(_object.guid);
            int pointsCount = 0;
            if (points != null)
                pointsCount = points.size();
            msg += "\n" +
                    String.format(__("And move all %d rover points from it"), pointsCount);
            new AlertDialog.Builder(this)
                    .setTitle(__("Modify RTK Base"))
                    .setMessage(msg)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(__("Close"), null)
                    .setPositiveButton(__("Move"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // If the move fails, an error is shown and the screen stays open with
                            // the name, id and antenna unsaved.
                            if (!MoveRTKBase()) {
                                new AlertDialog.Builder(RTKBaseActivity.this)
                                        .setTitle(__("Modify RTK Base"))
                                        .setMessage(__("Unable to move the RTK base"))
                                        .setPositiveButton(__("Close"), null)
                                        .show();
                                return;
                            }
                            updateRTKBase();
                            navigateUpFromSameTask();
                        }
                    }).show();
            // Returns so saving happens only from the dialog. Choosing Close saves nothing.
            return;
        }
        updateRTKBase();
        navigateUpFromSameTask();
    }

    /**
     * Parses the fields and converts them into the base's frame. Returns false only when that
     * conversion fails; otherwise JobDB.vbrtkBase gets _object and the new coordinate.
     */
    public boolean MoveRTKBase() {
        Coordinate new_coordinate_base = getCoordinate();
        if (!coordinateToBase(new_coordinate_base))
            return false;
        JobDB db = JobDB.getInstance();
        db.vbrtkBase(_object, new_coordinate_base);
        return true;
    }

    /**
     * Copies the name, base id and antenna into _object and writes _object to the database only
     * when at least one of them differs. Returns whether a write happened.
     */
    public boolean updateRTKBase() {
        boolean isChanged = false;
        EditText editName = (EditText) findViewById(R.id.editName);
        String name = editName.getText().toString();
        if (!name.equals(_object.name)) {
            isChanged = true;
            _object.name = name;
        }
        EditText editBaseId = (EditText) findViewById(R.id.editId);
        int baseid = 0;
        try {
            // Empty or non-numeric text leaves baseid at 0.
            baseid = Integer.parseInt(editBaseId.getText().toString());
        } catch (NumberFormatException ex) {
        }
        if (_object.baseid != baseid) {
            isChanged = true;
            _object.baseid = baseid;
        }

        if (_antenna != null) {
            boolean isAntennaChanged =
                    !_antenna.isEqual(_object.antennaID,
                            _object.antennaHeight,
                            _object.antennaHeightType == 1,
                            _object.antennaVerticalHeightOffset);
            if (isAntennaChanged) {
                // newAltitude must run before the antenna fields are copied, because it reads
                // _object's old antenna as h2. Copying first would make h2 equal h1 and leave the
                // altitude unchanged.
                _object.altitude = newAltitude();
                _object.antennaID = _antenna.antennaID;
                _object.antennaHeight = _antenna.antennaHeight;
                _object.antennaHeightType = _antenna.isSlant ? 1 : 0;
                _object.antennaVerticalHeightOffset = _antenna.antennaVerticalOffset;
                isChanged = true;
            }
        }
        if (isChanged) {
            JobDB db = JobDB.getInstance();
            db.updateRTKBase(_object.dbid, _object);
        }
        return isChanged;
    }

    /**
     * Shows the stored base copy found by guid and resets _antenna and the antenna button to its
     * values. Nothing is written to the database, and _object and _altitude0 are left as they are.
     */
    public boolean restoreRTKBase() {
        RTKBase rtkbase = JobDB.getInstance().findVBRTKBaseByGUID(_object.guid);
        if (rtkbase == null)
            return false;
        setCoordinates(rtkbase);
        _antenna = new AntennaData(rtkbase.antennaID,
                rtkbase.antennaHeight,
                rtkbase.antennaHeightType == 1,
                rtkbase.antennaVerticalHeightOffset);
        String ht = ConvertAndFormat.getInstance().antennaHeightToLongString(_antenna);
        // The text "NONE" is removed from the antenna label, so a plain NONE id shows as an empty
        // name.
        String antName = _antenna.antennaID.replace("NONE", "").trim();
        Button buttonAntenna = (Button) findViewById(R.id.buttonAntenna);
        buttonAntenna.setText(antName + "\n" + ht);
        return true;
    }

    /**
     * Runs on every resume; _object, _antenna, _altitude0 and the edit fields are loaded from the
     * database only on the first resume. The extra is read as a long and narrowed to int.
     */
    @Override
    public void onResume() {
        super.onResume();

        RTKBase rtkbase = null;
        Button button = null;
        JobDB db = JobDB.getInstance();
        Intent intent = getIntent();
        if (intent.hasExtra("RTKBaseId")) {
            // _object survives later resumes, for example returning from the antenna screen, so
            // edits made in the fields are not overwritten.
            boolean firstLoad = _object == null;
            if (firstLoad)
                _object = db.findRTKBaseByDbId((int) intent.getLongExtra("RTKBaseId", -1));
            if (_object != null) {
                // A non-null result here is what makes the Restore button visible further down.
                rtkbase = db.findVBRTKBaseByGUID(_object.guid);
                if (firstLoad) {
                    _antenna = new AntennaData(_object.antennaID,
                            _object.antennaHeight,
                            _object.antennaHeightType == 1,
                            _object.antennaVerticalHeightOffset);
                    _altitude0 = _object.altitude;


                    EditText editName = (EditText) findViewById(R.id.editName);
                    setTextForEditText(editName, _object.name);

                    EditText editId = (EditText) findViewById(R.id.editId);
                    setTextForEditText(editId, "" + _object.baseid);


                    // Runs after _altitude0 is set, because setCoordinates reads it for _object.
                    setCoordinates(_object);
                }

                //Reference Frame
                TextView textReferenceFrame = (TextView) findViewById(R.id.textReferenceFrameValue);
                boolean isNADRefFrame = isNadRefFrame(_object);
                if (isNADRefFrame) {
                    textReferenceFrame.setText("NAD83(2011)");
                } else {
                    textReferenceFrame.setText(CSGUID.WGS84GUID());
                }

                //Coordinate system
                Spinner spinner = (Spinner) findViewById(R.id.spinnerCoordinateSystem);
                CSFavorites csf = CSFavorites.getInstance();
                _cses = csf.getUserCSIDs();
                {
                    ArrayList<String> cswsnames = new ArrayList<>();
                    // Ids that cannot be resolved to a system are removed so list positions still
                    // match spinner positions. The --i makes the loop recheck the element that
                    // moved into the freed index.
                    for (int i = 0; i < _cses.size(); i++) {
                        CS cs = csf.findOrAddCSFavorite(_cses.get(i));
                        if (cs != null) {
                            cswsnames.add(cs.name);
                        } else {
                            _cses.remove(i);
                            --i;
                        }
                    }
                    setSpinnerAdapter(spinner, cswsnames);

                    ConvertAndFormat cf = ConvertAndFormat.getInstance();
                    CSGUID csid = cf.getCWS().csid;
                    int favCurIdx = -1;
                    int i = 0;
                    for (CSGUID guid : _cses) {
                        if (csid.equals(guid)) {
                            favCurIdx = i;
                            break;
                        }
                        i++;
                    }
                    // Stays -1 when the current global system is not among the favorites.
                    spinner.setSelection(favCurIdx);
                    spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                            ConvertAndFormat cf = ConvertAndFormat.getInstance();
                            CSGUID old_csid = cf.getCWS().csid;
                            cf.setCWS(_cses.get(position));
                            setCoordinates(_object);
                            cf.setCWS(old_csid);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
                //Antenna
                {
                    String ht = ConvertAndFormat.getInstance().antennaHeightToLongString(_antenna);
                    String antName = _antenna.antennaID.replace("NONE", "").trim();
                    button = (Button) findViewById(R.id.buttonAntenna);
                    button.setText(antName + "\n" + ht);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The current antenna is handed over through a static setter. The
                            // result comes back in onActivityResult under request code 100.
                            SurveyPointAntennaActivity.setAntenna(_antenna);
                            Intent intent = new Intent(RTKBaseActivity.this, SurveyPointAntennaActivity.class);
                            startActivityForResult(intent, 100);
                        }
                    });
                }

                //Filename
                {
                    button = (Button) findViewById(R.id.buttonJpsFile);
                    // The file button is shown only for a non-empty file name.
                    if (_object.jpsfilename != null && _object.jpsfilename.length() > 0) {
                        button.setVisibility(View.VISIBLE);
                        button.setText(__("File name:") + _object.jpsfilename);
                    } else
                        button.setVisibility(View.GONE);
                }
                //Points from this base
                {
                    button = (Button) findViewById(R.id.buttonRoverPointsCount);
                    ArrayList<SurveyObject> list = db.vbrtkPreparePoints(_object.guid);
                    button.setText(String.format(__("%d RTK points from this base"), list.size()));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SurveyPointAntennaActivity.setAntenna(_antenna);
                            Intent intent = new Intent(RTKBaseActivity.this, RoverPointsFromBaseActivity.class);
                            intent.putExtra("BaseId", _object.guid);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
        hideSoftKeyboard();
        button = (Button) findViewById(R.id.buttonRestore);
        // Restore is offered only when a stored base copy was found.
        button.setVisibility(rtkbase != null ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(RTKBaseActivity.this)
                        .setTitle(__("Restore RTK Base"))
                        .setMessage(__("Do you want to restore RTK base before modification?"))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton(__("Close"), null)
                        .setPositiveButton(__("Restore"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                restoreRTKBase();
                            }
                        })
                        .show();
            }
        });
        button = (Button) findViewById(R.id.buttonApply);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    saveRTKBase();
                }
            });
        }
        // Apply stays disabled when no base could be loaded.
        button.setEnabled(_object != null);

        button = (Button) findViewById(R.id.buttonCancel);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    navigateUpFromSameTask();
                }
            });
        }
    }
}
