/*
 * Finds a total station's occupation point by resection from three or four known control points,
 * then sets up the instrument and stores the station in the job. Rows in the shared
 * StartStationSettings list, shown and edited through BackSiteAdapter, hold a chosen point, a
 * target height and the horizontal angle, zenith angle and slope distance measured to it. A point
 * pick or a measurement is written to the row at _backsight_index. updateListCheckAndAddEmpty and
 * updateResultValues then rerun computeOC, which solves by distances and by angles and applies the
 * chosen result through setOccupationPosition. The start button recomputes before startStation
 * configures the instrument and saves.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.S910TSModel;
import com.eldenia.communication.TSModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jmate.communication.JMateModel;
import com.eldenia.jmate.gui.JMateSurveyActivity;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPoint2ListAdapter;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.TSMeasurement;
import com.eldenia.storage.TSStation;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Public fields are read by the inner adapter's row views. _isCanceled and _bsadapter are also
 * used by the measuring worker thread.
 */
public class StartStationResectionActivity  extends JavadActivity
{

    /**
     * Set before point selection or the JMate survey screen is launched, so the onResume that
     * follows the return does not reload the station from the instrument. onResume clears it again
     * after that check.
     */
    public boolean isFromSubView = false;
    /**
     * Row that the last select, measure or target-height action belonged to. Results from point
     * selection or from a measurement are written to this row, and setOccupationPosition takes its
     * point as the backsight. It stays -1 until a row is touched, and getItem then yields null.
     */
    public int _backsight_index = -1;
    /**
     * Non-null only while the measuring dialog is on screen; showProgressDialog uses it to avoid
     * opening a second dialog.
     */
    public ProgressDialog _progressDialog = null;
    /**
     * Created on the UI thread by measureBS, so the worker's post runs its UI updates on that
     * thread.
     */
    public Handler _measureHandler = null;
    /**
     * Rebuilt on every onResume over sss._resections itself, so row edits change the shared
     * settings list.
     */
    public BackSiteAdapter _bsadapter;
    /**
     * Set by the dialog's Cancel button and polled by the measuring loop, which then stops before
     * its 10 s limit.
     */
    public boolean _isCanceled = false;
    /**
     * Latest occupation points from the angle and distance solutions, or null when that solution
     * failed. The radio buttons re-apply them without recomputing. Their heights are already
     * lowered by the instrument height.
     */
    public Coordinate _OCbyAngles;
    public Coordinate _OCbyDistances;

    /**
     * Rotations are in radians: the mean grid azimuth minus the measured horizontal angle.
     * Residual matrices have one row per control point holding north, east and height differences,
     * and rows for absent points stay null. The Da arrays hold angle residuals in degrees. The
     * unsuffixed fields hold the set currently applied, which BackSiteAdapter shows beside each
     * row.
     */
    public double _rotationByDistance;
    public double _rotationByAngle;
    public double _rotation;
    public double[][] _residualsDxDyDzByDistance;
    public double[][] _residualsDxDyDzByAngles;
    public double[] _residualsDaByAngles;
    public double[] _residualsDaByDistance;
    public double[][] _residualsDxDyDz;
    public double[] _residualsDa;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_start_station_resection);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        SurveySettings ss = SurveySettings.getInstance();

        StartStationSettings sss = StartStationSettings.getInstance();

        // The station is reloaded only on a fresh resume, not on return from point selection or
        // JMate measuring, and only with a total station. The instrument's station string goes to
        // SurveyModel, the instrument height comes from survey settings, and the occupied point is
        // replaced when it is missing or its coordinates differ.
        if(!isFromSubView)
        if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS)
        {
            TSModel ts = (TSModel)ReceiverModel.getInstance();
            String tsstation = ts.getStationCoordinate();
            if(SurveyDebug.shouldWriteSurveyDebug())
            {
                SurveyDebug.writeSurveyDebug("StartStationResectionActivity.onResume ts.getStationCoordinate() s="+tsstation);
            }
            SurveyModel.getInstance().setTSStation(tsstation);

            sss._hi = ss._ts_hi;
            if(ss._ts_station_position_cws != null)
            {
                // An existing occupied point, with its name, is kept when its coordinate already
                // equals the stored instrument position.
                if(sss._oc == null || !ss._ts_station_position_cws.equals(sss._oc.cooordinate))
                {
                    sss._oc = new SelectedPoint();
                    sss._oc.name = "ts position";
                    sss._oc.cooordinate = ss._ts_station_position_cws;
                }
            }
        }

        // Cleared here so that the next ordinary resume reloads from the instrument again.
        isFromSubView = false;

        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        EditText edtHI = (EditText)findViewById(R.id.editHI);
        edtHI.setText(cf.heightToStringWithUnits(sss._hi));

        ((Spinner)findViewById(R.id.spinnerMeasurementType)).setSelection(sss._measurementType);

        // Shows the occupied point as three "short name:value" lines only when the value array and
        // the axis-name array each have at least three entries; otherwise the text is empty.
        // setOccupationPosition may replace this text with the rotation and error summary.
        TextView textStationCoords = (TextView)findViewById(R.id.textStationCoords);
        String[] sv = null;
        String[] ssv = null;
        String sn = "";
        String sne = "";
        String sh = "";
        if(sss._oc != null && sss._oc.cooordinate != null)
        {
            sv = cf.coordinateToStrings(sss._oc.cooordinate);
            ssv = cf.getShortCoordinateNamesForCS(sss._oc.cooordinate.csid);
            if(sv != null && sv.length >= 3 && ssv != null && ssv.length >= 3)
            {
                sn = ssv[0] + ":" + sv[0]+"\n";
                sne = ssv[1] + ":" + sv[1]+"\n";
                sh = ssv[2] + ":" + sv[2]+"\n";
            }
        }
        textStationCoords.setText(sn + sne + sh);

        ArrayList<BackSiteMeasurement> bsList  = sss._resections;
        // A missing list is created empty, and the occupied point is cleared along with it.
        if(bsList == null)
        {
            sss._resections = new ArrayList<BackSiteMeasurement>();
            sss._oc = null;
        }

        ListView bslistView = (ListView)findViewById(R.id.listViewBackPoints);
        _bsadapter =  new BackSiteAdapter(this, R.layout.backsite_row, sss._resections);
        bslistView.setAdapter(_bsadapter);


        // Makes sure a blank row is ready for the next control point and sizes the list to its
        // rows.
        updateListCheckAndAddEmpty();

        final RadioButton radioDistance = (RadioButton)findViewById(R.id.radioByDistances);
        radioDistance.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switching solution only re-applies the stored result and redraws the rows so
                // their residuals change; nothing is recomputed. The null check covers a click
                // before any solution exists.
                if(_OCbyDistances != null)
                {
                    setOccupationPosition(_OCbyDistances,
                            _rotationByDistance, _residualsDxDyDzByDistance, _residualsDaByDistance);
                    _bsadapter.notifyDataSetChanged();
                }
            }
        });

        final RadioButton radioAngle = (RadioButton)findViewById(R.id.radioByAngles);
        radioAngle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(_OCbyAngles != null)
                {
                    setOccupationPosition(_OCbyAngles,
                            _rotationByAngle, _residualsDxDyDzByAngles, _residualsDaByAngles);
                    _bsadapter.notifyDataSetChanged();
                }
            }
        });


        Button btnStartStation = (Button)findViewById(R.id.buttonStartStation);
        btnStartStation.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Inputs are saved first so computeOC sees the current instrument height and
                // measurement type. Both steps return 0 or a string resource id. Any id is shown
                // as a toast and the screen stays open.
                saveSettings();
                int lastError = computeOC();

                if(lastError != 0)
                {
                    showToastLong(lastError);
                    return;
                }

                lastError = startStation();
                if(lastError != 0)
                {
                    showToastLong(lastError);
                    return;
                }

                finish();
            }
        });

        if(SurveyDebug.shouldWriteSurveyDebug())
        {
            SurveyDebug.writeSurveyDebug("StartStationResectionActivity.onResume is over");
        }
        // Enables the start button and shows the coordinates block only when the current rows give
        // a solution.
        updateResultValues();
    }

    /**
     * Counts rows that have a named point with coordinates and a measured horizontal angle; three
     * such rows are required. Distances are not checked here, so in distance mode computeOC can
     * still reject the rows.
     */
    public boolean hasEnoughData()
    {
        int numPoints = 0;
        if (_bsadapter.getItems() != null)
        {
            for (BackSiteMeasurement bsi : _bsadapter.getItems())
            {
                if(bsi != null && bsi.backsite != null && bsi.backsite.cooordinate != null &&
                        bsi.backsite.name != null && bsi.backsite.name.length() > 0 &&
                        !Double.isNaN(bsi.bs_ha_deg))
                {
                    ++numPoints;
                }
            }
        }
        return numPoints >= 3;
    }


    /**
     * Sets the list's height to the sum of its measured rows plus the dividers between them, so
     * every row is visible at once. For example, three rows of 200 px with 2 px dividers give 600
     * + 2 * 2 = 604 px.
     */
    public static void setListViewHeightBasedOnChildren(final ListView listView)
    {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
        {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View view = null;
        // The spec uses UNSPECIFIED mode, so rows are measured without a size limit from the
        // list's width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

        for (int i = 0; i < listAdapter.getCount(); i++)
        {
            view = listAdapter.getView(i, view, listView);
            if (i == 0) view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Opens the point picker for one row. isFromSubView keeps the next onResume from reloading the
     * station. The current name is preselected through the list adapter's static setter and
     * through the extra. The result arrives in onActivityResult under requestCode, which rows pass
     * as 226.
     */
    public void selectPoint(final SelectedPoint selectedPoint, final String title, final int requestCode)
    {
        isFromSubView = true;
        SelectPoint2ListAdapter.setSelectedPointName(selectedPoint == null || selectedPoint.name == null ? "" : selectedPoint.name);
        Intent selectPointintent = new Intent(this, SelectPoint2Activity.class);
        selectPointintent.putExtra("Title", title);
        selectPointintent.putExtra("SelectMode", "COGO");
        selectPointintent.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
        if(selectedPoint != null && selectedPoint.name != null)
        {
            selectPointintent.putExtra("SelectedPointName", selectedPoint.name);
        }
        startActivityForResult(selectPointintent, requestCode);
    }


    /**
     * Measures to the row at _backsight_index. With JMate, JMateSurveyActivity does the
     * measurement in BACKSIGHT mode, and the values are read back in onActivityResult under
     * request 227. Otherwise the instrument is polled on a worker thread behind a modal dialog.
     * The handler then runs hiding the dialog, adding a blank row and recomputing on the UI
     * thread, because Android views may only be changed there.
     */
    public void measureBS()
    {
        if(SurveyDebug.shouldWriteSurveyDebug())
        {
            SurveyDebug.writeSurveyDebug("StartStationResectionActivity.measureBS");
        }
        saveSettings();

        if (ReceiverModel.isJMATE())
        {
            saveSettings();
            JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
            Intent i = new Intent(StartStationResectionActivity.this, JMateSurveyActivity.class);
            isFromSubView = true;
            startActivityForResult(i, 227);
        }
        else
        {
            showProgressDialog();

            if (_measureHandler == null)
            {
                _measureHandler = new Handler();
            }

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    measureBSInBackground();

                    _measureHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideProgressDialog();
                            updateListCheckAndAddEmpty();
                            updateResultValues();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Runs on the worker thread. Measurement type 0 requests coordinates, after one precise
     * measurement; type 1 requests angles only. In coordinate mode, angles stay enabled when the
     * survey measurement type index is 0 or 1. The loop polls once a second until an epoch
     * arrives, ten seconds pass or the user cancels. Only an epoch whose hasHAVAD flag is set
     * changes the row.
     */
    public void measureBSInBackground()
    {
        if(SurveyDebug.shouldWriteSurveyDebug())
        {
            SurveyDebug.writeSurveyDebug("StartStationResectionActivity.measureBSInBackground started");
        }
        TSModel ts = (TSModel)ReceiverModel.getInstance();

        if(ReceiverModel.isS910())
        {
            ((S910TSModel)ReceiverModel.getInstance()).cleanH0Deg();
        }
        int measurementType = StartStationSettings.getInstance()._measurementType;
        boolean measureCoords = measurementType == 0 ? true : false;
        SurveySettings ss = SurveySettings.getInstance();
        ts.setSurveyAngles(!measureCoords || ss.getTSSurveyMeasurementTypeIndex() == 0 || ss.getTSSurveyMeasurementTypeIndex() == 1);
        ts.setSurveyCoordinates(measureCoords);

        boolean isMeasured = false;
        boolean isCoordReq = false;
        boolean isAngleReq = false;
        if(measureCoords)
        {
            isMeasured = ts.measurePrecise();
            if(SurveyDebug.shouldWriteSurveyDebug())
            {
                SurveyDebug.writeSurveyDebug("StartStationResectionActivity.measureBS isMeasured=" + isMeasured);
            }
        }

        ts.clearEpoch();
        long startSystemTime = System.currentTimeMillis();
        // Each pass sends one coordinate or angle request and reads the epoch. The first TSEpoch
        // ends the loop whether or not it has angles, while a null or other epoch waits one second
        // and tries again, so at most about ten passes fit in the time limit.
        for(;;)
        {
            long currSystemTime = System.currentTimeMillis();
            if(currSystemTime - startSystemTime >= 10000 /* 10 sec*/ || _isCanceled)
            {
                break;
            }

            if(SurveyDebug.shouldWriteSurveyDebug())
            {
                SurveyDebug.writeSurveyDebug("StartStationResectionActivity.measureBS measurement. time =" + (currSystemTime - startSystemTime));
            }
            if(measureCoords)
            {
                isCoordReq = ts.requestCoordinate();
                if(SurveyDebug.shouldWriteSurveyDebug())
                {
                    SurveyDebug.writeSurveyDebug("StartStationResectionActivity.measureBS isCoordReq=" + isCoordReq);
                }
            }
            else
            {
                isAngleReq = ts.measureAnglesOnly();
                if(SurveyDebug.shouldWriteSurveyDebug())
                {
                    SurveyDebug.writeSurveyDebug("StartStationResectionActivity.measureBS isAngleReq=" + isAngleReq);
                }
            }

            GPSEpoch epoch = ts.getEpoch();
            if (epoch != null && epoch instanceof TSEpoch)
            {
                TSEpoch eps = (TSEpoch) epoch;

                if(SurveyDebug.shouldWriteSurveyDebug())
                {
                    SurveyDebug.writeSurveyDebug("StartStationResectionActivity.measureBS epochts.hasHAVAD=" + eps.hasHAVAD);
                }

                // The horizontal angle, zenith angle and slope distance are written straight into
                // the row's item from this thread. The UI shows them when the posted runnable
                // redraws the list.
                if (eps.hasHAVAD)
                {
                    ConvertAndFormat.getInstance();
                    BackSiteMeasurement bsm = _bsadapter.getItem(_backsight_index);
                    bsm.bs_ha_deg = eps.ha;
                    bsm.bs_za_deg = eps.getZA();
                    bsm.bs_distance = eps.d;
                }
                break;
            }
            else
            {
                if(SurveyDebug.shouldWriteSurveyDebug())
                {
                    SurveyDebug.writeSurveyDebug("StartStationResectionActivity.measureBS epoch=" + epoch);
                }
            }
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException exc)
            {
            }
        }
        // Called after the loop, whether it ended with a result, at the time limit or by cancel.
        ss.updateTSMeasurementType();
    }

    /**
     * Keeps one empty row at the end of the list. A row is appended only when the last row has a
     * named point and a measured distance and the list holds at most three rows, so the list grows
     * to four rows at most. Three complete rows add the 4th control point row, and a complete 4th
     * adds none. The new row takes the last row's target height, which also becomes the default in
     * settings. An empty list gets one row with the stored default.
     */
    public void updateListCheckAndAddEmpty()
    {
        if(_bsadapter == null || _bsadapter.getItems() == null)
        {
            return;
        }
        if(_bsadapter.getItems().size() > 0)
        {
            BackSiteMeasurement bsi = _bsadapter.getItems().get(_bsadapter.getItems().size() - 1);
            if (bsi != null && bsi.backsite != null && bsi.backsite.name != null && bsi.backsite.name.length() > 0 &&
                    !Double.isNaN(bsi.bs_distance) && _bsadapter.getItems().size() <= 3)
            {
                StartStationSettings sss = StartStationSettings.getInstance();
                bsi = new BackSiteMeasurement();
                if(_bsadapter.getCount() > 0)
                {
                    sss._hr = _bsadapter.getItem(_bsadapter.getCount() - 1).hr;
                }
                bsi.hr = sss._hr;
                _bsadapter.getItems().add(bsi);
            }
        }
        else
        {
            StartStationSettings sss = StartStationSettings.getInstance();
            BackSiteMeasurement nbsi = new BackSiteMeasurement();
            nbsi.hr = sss._hr;
            _bsadapter.getItems().add(nbsi);
        }
        // The list is redrawn and resized even when no row was added.
        _bsadapter.notifyDataSetChanged();

        ListView bslistView = (ListView)findViewById(R.id.listViewBackPoints);
        setListViewHeightBasedOnChildren(bslistView);
    }


    /**
     * computeOC runs only when three usable rows exist. Besides its result, it rewrites the radio
     * texts, the solution fields and the station text. Success shows the coordinates block and
     * enables the start button; any failure hides the block and disables the button.
     */
    public void updateResultValues()
    {
        boolean isOK = hasEnoughData();
        if(isOK)
        {
            isOK = computeOC() == 0;
        }

        if(isOK)
        {
            ((Button)findViewById(R.id.buttonStartStation)).setEnabled(true);
            findViewById(R.id.layoutCoordinates).setVisibility(View.VISIBLE);
        }
        else
        {
            ((Button)findViewById(R.id.buttonStartStation)).setEnabled(false);
            findViewById(R.id.layoutCoordinates).setVisibility(View.GONE);
        }


        ((Button) findViewById(R.id.buttonStartStation)).setEnabled(isOK);
    }

    /**
     * Request 226 carries a point chosen for the row at _backsight_index, and request 227 carries
     * a JMate backsight measurement. The JMate values are read only while JMate is still the
     * active receiver. Both cases then add a blank row when due and recompute.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        if (requestCode == 226 && resultCode == SelectPoint2Activity.RESULT_OK)
        {
            SelectedPoint selPoint = SelectPoint2Activity.getSelectedPoint();
            BackSiteMeasurement bsi = _bsadapter.getItem(_backsight_index);
            bsi.backsite = selPoint;

            updateListCheckAndAddEmpty();

            updateResultValues();
        }
        if(requestCode == 227 && resultCode == JMateSurveyActivity.RESULT_OK)
        {
            BackSiteMeasurement bsi = _bsadapter.getItem(_backsight_index);
            if (ReceiverModel.isJMATE())
            {
                JMateModel jmate = (JMateModel) ReceiverModel.getInstance();

                bsi.bs_ha_deg = jmate.getBSHA();
                bsi.bs_za_deg = jmate.getBSVA();
                bsi.bs_distance = jmate.getBSD() ;
                updateListCheckAndAddEmpty();
                updateResultValues();
            }
        }
    }

    /**
     * Spinner position 1 means angles only. Every other position, including none selected, is
     * stored as 0, the distance mode.
     */
    public void saveSettings()
    {
        StartStationSettings sss = StartStationSettings.getInstance();

        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        sss._hi   = cf.stringToHeight(((EditText)findViewById(R.id.editHI)).getText().toString());
        int measurementTypeIndex = ((Spinner)findViewById(R.id.spinnerMeasurementType)).getSelectedItemPosition();
        if(measurementTypeIndex == 1)
        {
            sss._measurementType = 1;
        }
        else
        {
            sss._measurementType = 0;
        }
    }

    /**
     * Returns 0 after applying a solution, or the string id of the first failed check. The first
     * three rows must hold control points with horizontal and zenith angles, distances are needed
     * only in distance mode, and the instrument height must be a number of magnitude at most 1000.
     * The distance solution is tried only in mode 0, the angle solution always. The checked radio
     * button picks which one setOccupationPosition applies; angles win when neither is checked.
     */
    public int computeOC()
    {
        StartStationSettings sss = StartStationSettings.getInstance();

        double hi = sss._hi;

        Coordinate ListOC = null;

        if (sss._resections == null || (sss._resections != null && sss._resections.size() < 3))
        {
            return R.string.need_3_measured_points;
        }

        for (int i = 0; i < 3; i++)
        {
            if(_bsadapter._items.get(i) == null || _bsadapter._items.get(i).backsite == null || _bsadapter._items.get(i).backsite.cooordinate == null)
            {
                return R.string.need_3_measured_points;
            }
        }

        if (Double.isNaN(hi) || Math.abs(hi) > 1000.0)
        {
            return R.string.wrong_hi;
        }
        // Each control point's height is raised by its row's target height hr, so it describes the
        // target. All points are then converted into the working coordinate system before solving.
        Coordinate A = _bsadapter._items.get(0).backsite.cooordinate.clone();
        Coordinate B = _bsadapter._items.get(1).backsite.cooordinate.clone();
        Coordinate C = _bsadapter._items.get(2).backsite.cooordinate.clone();
        Coordinate D = null;
        if (_bsadapter._items.size() > 3 &&
                _bsadapter._items.get(3) != null &&
                _bsadapter._items.get(3).backsite != null &&
                _bsadapter._items.get(3).backsite.cooordinate != null
                )
        {
            D = _bsadapter._items.get(3).backsite.cooordinate.clone();
        }
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        A.setH(A.h()+_bsadapter._items.get(0).hr);
        B.setH(B.h()+_bsadapter._items.get(1).hr);
        C.setH(C.h()+_bsadapter._items.get(2).hr);
        cf.toCWS(A);
        cf.toCWS(B);
        cf.toCWS(C);
        if(D != null) {
            D.setH(D.h() + _bsadapter._items.get(3).hr);
            cf.toCWS(D);
        }

        boolean distancesSelected = StartStationSettings.getInstance()._measurementType == 0;

        // Slope distances become horizontal ones when multiplied by the sine of the zenith angle.
        // For example, 100.000 at 90° stays 100.000, and at 80° it becomes 98.481.
        double DABC = _bsadapter._items.get(0).bs_distance;
        double DBBC = _bsadapter._items.get(1).bs_distance;
        double DCBC = _bsadapter._items.get(2).bs_distance;

        // horizontal distances from the slope distances
        double HDBC =  DABC*Math.sin(DEG2RAD.Deg2Rad(_bsadapter._items.get(0).bs_za_deg));
        double HDBG =  DBBC*Math.sin(DEG2RAD.Deg2Rad(_bsadapter._items.get(1).bs_za_deg));
        double HDCD =  DCBC*Math.sin(DEG2RAD.Deg2Rad(_bsadapter._items.get(2).bs_za_deg));

        if(distancesSelected && (Double.isNaN(DABC) ||
                Double.isNaN(DBBC) ||
                Double.isNaN(DCBC))
            )
        {
            return R.string.wrong_distance;
        }
        double HAABC =  _bsadapter._items.get(0).bs_ha_deg;
        double HABCC =  _bsadapter._items.get(1).bs_ha_deg;
        double HACDD =  _bsadapter._items.get(2).bs_ha_deg;
        double HCDD = Double.NaN;

        // The 4th row contributes its angles only when it exists; missing values stay NaN and are
        // filtered out later.
        if (_bsadapter._items.size() > 3)
        {
            HCDD =  _bsadapter._items.get(3).bs_ha_deg;
        }

        if((Double.isNaN(HAABC) ||
                Double.isNaN(HABCC) ||
                Double.isNaN(HACDD)))
        {
            return R.string.wrong_angles;
        }

        double ZABC =  _bsadapter._items.get(0).bs_za_deg;
        double ZBBC =  _bsadapter._items.get(1).bs_za_deg;
        double ZCBC =  _bsadapter._items.get(2).bs_za_deg;
        double ZCDD = Double.NaN;
        if (_bsadapter._items.size() > 3)
        {
            ZCDD =  _bsadapter._items.get(3).bs_za_deg;
        }

        if((Double.isNaN(ZABC) ||
                Double.isNaN(ZBBC) ||
                Double.isNaN(ZCBC)))
        {
            return R.string.wrong_angles;
        }

        Coordinate OC3A = null;

        if (distancesSelected)
        {

            // Four residual rows are allocated and left null, so rows for points outside the
            // solution stay null for the display and the error averages.
            _residualsDxDyDzByDistance = new double[4][3];
            _residualsDaByDistance = new double[4];

            for(int i = 0; i < _residualsDxDyDzByDistance.length; ++i)
            {
                _residualsDxDyDzByDistance[i] = null;
            }

            OC3A = ResectionTaskDistance3(A, B, C, HDBC, HDBG, HDCD, DEG2RAD.Deg2Rad(HAABC), DEG2RAD.Deg2Rad(HABCC), DEG2RAD.Deg2Rad(HACDD), DEG2RAD.Deg2Rad(ZABC), DEG2RAD.Deg2Rad(ZBBC),
                    DEG2RAD.Deg2Rad(ZCBC), _residualsDxDyDzByDistance, _residualsDaByDistance);

            // D may be null and the 4th angle NaN; computeRotation skips such entries, so the
            // rotation averages over the points present.
            _rotationByDistance = computeRotation(OC3A, new Coordinate[]{A, B, C, D}, new double[]{DEG2RAD.Deg2Rad(HAABC), DEG2RAD.Deg2Rad(HABCC), DEG2RAD.Deg2Rad(HACDD), DEG2RAD.Deg2Rad(HCDD)});
        }
        // _OCbyDistances shares the object whose height is lowered by the instrument height just
        // below.
        _OCbyDistances = OC3A;

        RadioButton radioDistance = (RadioButton)findViewById(R.id.radioByDistances);
        if (OC3A != null)
        {
            String[] svOC = null;
            String[] ssvOC = null;
            // The solved height is that of the instrument's horizontal axis, so subtracting the
            // instrument height gives the ground mark.
            OC3A.setH(OC3A.h()-sss._hi);
            svOC = cf.coordinateToStrings(OC3A);
            ssvOC = cf.getShortCoordinateNamesForCS(OC3A.csid);
            radioDistance.setText(__("By Distances") + "\n" + ssvOC[0] + ":" + svOC[0] +"\n" + ssvOC[1] + ":" + svOC[1]+"\n" + ssvOC[2] + ":" + svOC[2]);
            radioDistance.setEnabled(true);
        }
        else
        {
            radioDistance.setText(__("By Distances") + "\nno solution");
            radioDistance.setEnabled(false);
            radioDistance.setChecked(false);
            _residualsDxDyDzByDistance = null;
            _rotationByDistance = Double.NaN;
        }


        // computeWith3points is always true here, since NaN angles returned earlier. Four points
        // are used when D exists and its angle was measured.
        boolean computeWith4points = false;
        boolean computeWith3points = false;
        if(!Double.isNaN(HAABC) &&
                !Double.isNaN(HABCC) &&
                !Double.isNaN(HACDD))
        {
            computeWith3points = true;
        }
        if(computeWith3points && D != null && !Double.isNaN(HCDD))
        {
            computeWith4points = true;
        }

        _residualsDxDyDzByAngles = new double[4][3];
        _residualsDaByAngles = new double[4];
        for(int i = 0; i < _residualsDxDyDzByAngles.length; ++i)
        {
            _residualsDxDyDzByAngles[i] = null;
        }
        if(computeWith4points)
        {
            ListOC = ResectionTaskAngles4(A, B, C, D, DEG2RAD.Deg2Rad(HAABC), DEG2RAD.Deg2Rad(HABCC), DEG2RAD.Deg2Rad(HACDD), DEG2RAD.Deg2Rad(HCDD),
                    DEG2RAD.Deg2Rad(ZABC), DEG2RAD.Deg2Rad(ZBBC),
                    DEG2RAD.Deg2Rad(ZCBC), DEG2RAD.Deg2Rad(ZCDD), _residualsDxDyDzByAngles, _residualsDaByAngles);
        }
        else if(computeWith3points)
        {
            ListOC = ResectionTaskAngles3(A, B, C, DEG2RAD.Deg2Rad(HAABC), DEG2RAD.Deg2Rad(HABCC), DEG2RAD.Deg2Rad(HACDD),
                    DEG2RAD.Deg2Rad(ZABC), DEG2RAD.Deg2Rad(ZBBC),
                    DEG2RAD.Deg2Rad(ZCBC), _residualsDxDyDzByAngles, _residualsDaByAngles);
        }

        RadioButton radioAngles = (RadioButton)findViewById(R.id.radioByAngles);
        if (ListOC != null)
        {
            String[] svOC = null;
            String[] ssvOC = null;
            ListOC.setH(ListOC.h() - sss._hi);
            svOC = cf.coordinateToStrings(ListOC);
            ssvOC = cf.getShortCoordinateNamesForCS(ListOC.csid);
            if (ssvOC != null && svOC != null)
            {
                radioAngles.setText(__("By Angles") + "\n" + ssvOC[0] + ":" + svOC[0] + "\n" + ssvOC[1] + ":" + svOC[1] + "\n" + ssvOC[2] + ":" + svOC[2]);
            }
            radioAngles.setEnabled(true);
            // Rotation depends only on north and east, so lowering the height first does not
            // change it.
            _rotationByAngle = computeRotation(ListOC, new Coordinate[]{A, B, C, D}, new double[]{DEG2RAD.Deg2Rad(HAABC), DEG2RAD.Deg2Rad(HABCC), DEG2RAD.Deg2Rad(HACDD), DEG2RAD.Deg2Rad(HCDD)});
        }
        else
        {
            _residualsDxDyDzByAngles = null;
            _rotationByAngle = Double.NaN;

            radioAngles.setText(__("By Angles") + "\nno solution");
            radioAngles.setEnabled(false);
            radioAngles.setChecked(false);

        }
        _OCbyAngles = ListOC;

        if(ListOC == null && OC3A == null)
        {
            return R.string.string_cant_compute_occupation_point;
        }

        // When no radio button is checked, the angle solution is preferred over the distance one.
        if(!radioDistance.isChecked() && !radioAngles.isChecked())
        {
            if(ListOC != null)
            {
                radioAngles.setChecked(true);
            }
            else if(OC3A != null)
            {
                radioDistance.setChecked(true);
            }
        }

        // Together with the next block, this leaves ListOC holding the checked method's point. A
        // checked distance button sets ListOC to OC3A; a checked angle button keeps ListOC and
        // drops OC3A.
        if(radioDistance.isChecked())
        {
            _rotation = _rotationByDistance;
            _residualsDxDyDz = _residualsDxDyDzByDistance;
            _residualsDa = _residualsDaByDistance;
        }
        else
        {
            OC3A = null;
        }
        if(radioAngles.isChecked())
        {
            _rotation = _rotationByAngle;
            _residualsDxDyDz = _residualsDxDyDzByAngles;
            _residualsDa = _residualsDaByAngles;
        }
        else
        {
            ListOC = OC3A;
        }

        if(ListOC == null)
        {
            return R.string.string_cant_compute_occupation_point_by_the_type;
        }

        setOccupationPosition(ListOC, _rotation, _residualsDxDyDz, _residualsDa);

        return 0;
    }

    /**
     * Makes coc the occupied point named RESECTION and stores the given rotation and residuals as
     * the applied set. Plane error is the mean of |dN| and |dE| over rows that have both;
     * residuals (0.01, -0.03) and (0.02, 0.00) give 0.06 / 4 = 0.015. Vertical error is the mean
     * |dH|, and angle error the mean |Da| in degrees. The summary text and the backsight are
     * updated only when _backsight_index names a row.
     */
    public void setOccupationPosition(Coordinate coc, double rotation, double[][] residualsDxDyDz, double[] residualsDa)
    {
        _rotation = rotation;
        _residualsDxDyDz = residualsDxDyDz;
        _residualsDa = residualsDa;

        StartStationSettings sss = StartStationSettings.getInstance();
        SelectedPoint oc = new SelectedPoint();
        oc.name = "RESECTION";
        oc.cooordinate = coc;
        sss._oc = oc;

        double planeError = 0.0;
        double vertError = 0.0;
        if(_residualsDxDyDz != null)
        {
            int planeCount = 0;
            int vertCount = 0;
            for(int i = 0; i < _residualsDxDyDz.length; ++i)
            {
                if(_residualsDxDyDz[i] != null && _residualsDxDyDz[i].length > 2 &&
                        !Double.isNaN(_residualsDxDyDz[i][0]) && !Double.isNaN(_residualsDxDyDz[i][1]))
                {
                    planeError = planeError + Math.abs(_residualsDxDyDz[i][0]) + Math.abs(_residualsDxDyDz[i][1]);
                    planeCount += 2;
                }
                if(_residualsDxDyDz[i] != null && _residualsDxDyDz[i].length >= 3 && !Double.isNaN(_residualsDxDyDz[i][2]))
                {
                    vertError += Math.abs(_residualsDxDyDz[i][2]);
                    ++vertCount;
                }
            }
            if(planeCount > 0)
            {
                planeError /= planeCount;
            }
            if(vertCount > 0)
            {
                vertError /= vertCount;
            }
        }

        double angleError = 0.0;
        if(_residualsDa != null)
        {
            int angleCount = 0;
            for(int i = 0; i < _residualsDa.length; ++i)
            {
                if(!Double.isNaN(_residualsDa[i]))
                {
                    angleError += Math.abs(_residualsDa[i]);
                    angleCount++;
                }
            }
            if(angleCount > 0)
            {
                angleError /= angleCount;
            }
        }

        // The backsight circle reading is that row's measured horizontal angle turned by the
        // rotation and wrapped into 0..360. For example, 350° with a rotation of 20° gives 370°,
        // which is stored as 10°. An exact 360 is left as it is.
        if(_backsight_index >= 0 && _backsight_index < sss._resections.size())
        {
            sss._bs = sss._resections.get(_backsight_index).backsite;
            double bsAngle = sss._resections.get(_backsight_index).bs_ha_deg + DEG2RAD.Rad2Deg(_rotation);
            while(bsAngle > 360.0)
            {
                bsAngle -= 360.0;
            }
            while(bsAngle < 0.0)
            {
                bsAngle += 360.0;
            }
            sss._bs_angle_deg = bsAngle;
            // The S910 receives the backsight angle here, with zero vertical angle and distance.
            if(ReceiverModel.isS910())
            {
                ((S910TSModel)ReceiverModel.getInstance()).setBSHAVAD(bsAngle, 0.0, 0.0);
            }

            ConvertAndFormat cf = ConvertAndFormat.getInstance();
            String rotationStr = cf.angleToStringUpToSec(DEG2RAD.Rad2Deg(_rotation));
            String bsAngleStr = cf.angleToStringUpToSec(sss._bs_angle_deg);
            String angleErrorStr = cf.angleToStringUpToSec(angleError);
            ((TextView)findViewById(R.id.textStationCoords)).setText(String.format(Locale.US,
                    __("Rotation = %1$s\nBS Angle = %2$s\nBS Angle Error = %3$s\nPlain Error = %4$s\nVert Error = %5$s"),
                    rotationStr, bsAngleStr, angleErrorStr,
                    cf.distanceToStringWithUnits(planeError), cf.distanceToStringWithUnits(vertError)));
        }
    }

    /**
     * Solves north and east from the three horizontal distances with CoGoMath.ResectionTask2 and
     * returns null when that finds no point. The height then comes from the zenith angles, and the
     * residual arrays are filled for A, B and C. Angles are in radians, and the result is a new
     * coordinate in A's system.
     */
    public Coordinate ResectionTaskDistance3(Coordinate A, Coordinate B, Coordinate C, double HDA, double HDB, double HDC,
                                             double HAABC, double HABCC, double HACDD,
                                             double ZABC, double ZBBC, double ZCBC,
                                             double[][] _residualsDxDyDz, double[] _residualsDa)
    {
        Coordinate oc = CoGoMath.ResectionTask2(A, B, C, HDA, HDB, HDC, new double[3]);
        if(oc == null)
        {
            return null;
        }
        Coordinate[] mlist = new Coordinate[]{A, B, C};
        double[] has = new double[]{HAABC, HABCC, HACDD};
        double[] zas = new double[]{ZABC, ZBBC, ZCBC};
        double north = oc.n();
        double east = oc.e();
        double height = computeHeight(north, east, mlist, zas);
        oc.setH(height);
        Coordinate result = new Coordinate(A.csid, north, east, height);
        computeResiduals(result, mlist, has, zas, _residualsDxDyDz, _residualsDa);
        return result;
    }

    /**
     * Solves the three-point resection from horizontal directions alone, in radians. The smallest
     * direction picks the base point, and the other two are taken relative to it. A cotangent
     * formula then gives the azimuth from the station to the base. The station is where the base
     * ray meets the ray to the first other point, the ray to the second serves as a check, and
     * null is returned when the check fails.
     */
    public Coordinate ResectionTaskAngles3(Coordinate A, Coordinate B, Coordinate C, double HAABC, double HABCC, double HACDD,
                                    double ZABC, double ZBBC, double ZCBC, double[][] _residualsDxDyDz, double[] _residualsDa)
    {
        Coordinate[] mlist = new Coordinate[]{A, B, C};

        // the point with the smallest horizontal angle is the base of the directions
        double haMin;
        // Ties fall through to C. Example in degrees: directions A 40, B 10, C 95 make B the base.
        if(HAABC < HABCC && HAABC < HACDD)
        {
            haMin = HAABC;
        }
        else if(HABCC < HAABC && HABCC < HACDD)
        {
            haMin = HABCC;
        }
        else
        {
            haMin = HACDD;
        }
        int baseIndex;
        if(HAABC < HABCC && HAABC < HACDD)
        {
            baseIndex = 0;
        }
        else if(HABCC < HAABC && HABCC < HACDD)
        {
            baseIndex = 1;
        }
        else
        {
            baseIndex = 2;
        }

        // Subtracting the smallest direction keeps every relative angle non-negative, so no
        // wrapping is needed. In the example, A gets 30 and C gets 85.
        double angle1 = HAABC - haMin;
        double angle2 = HABCC - haMin;
        double angle3 = HACDD - haMin;
        int index1;
        int index2;
        if(baseIndex == 0)
        {
            angle1 = angle2;
            angle2 = angle3;
            index1 = 1;
            index2 = 2;
        }
        else if(baseIndex == 1)
        {
            angle2 = angle3;
            index1 = 0;
            index2 = 2;
        }
        else
        {
            index1 = 0;
            index2 = 1;
        }
        // afterwards index1 has the smaller angle (angle2) and index2 the larger one (angle1)
        if(angle1 > angle2)
        {
            int tmp = index2;
            index2 = index1;
            index1 = tmp;
        }
        else
        {
            double tmp = angle1;
            angle1 = angle2;
            angle2 = tmp;
        }
        // In the example, angle1 = 85 and angle2 = 30 after the swap, with index1 = 0 (A) and
        // index2 = 2 (C), so alpha = 30 and beta = 85.
        double angleDiff = angle1 - angle2;
        double nBase = mlist[baseIndex].n();
        double eBase = mlist[baseIndex].e();
        double n1 = mlist[index1].n();
        double e1 = mlist[index1].e();
        double n2 = mlist[index2].n();
        double e2 = mlist[index2].e();
        double alpha = angle2;
        double beta = angleDiff + angle2;
        double cotAlpha = 1.0 / Math.tan(alpha);
        double cotBeta = 1.0 / Math.tan(beta);
        double dEBase2 = eBase - e2;
        double numerator = (e1 - eBase) * cotAlpha + dEBase2 * cotBeta + (n2 - n1);
        double dNBase2 = nBase - n2;
        double denominator = (n1 - nBase) * cotAlpha + cotBeta * dNBase2 - (e2 - e1);
        // azimuth of the direction from the occupation point to the base point
        double azimuth = Math.atan2(numerator, denominator);
        double tanAzimuth = numerator / denominator;
        Math.tan(azimuth);
        double tan1 = Math.tan(azimuth + alpha);
        double tan2 = Math.tan(azimuth + beta);
        // Each ray is the line e = eP + (n - nP) * tan(direction). Equating the base ray with the
        // ray to index1 at azimuth + alpha and solving for n gives ocNorth, and ocEast then lies
        // on the base ray.
        double ocNorth = (nBase * tanAzimuth - n1 * tan1 + e1 - eBase) / (tanAzimuth - tan1);
        double ocEast = (ocNorth - nBase) * tanAzimuth + eBase;
        // checkNorth is the same intersection taken with the ray to index2 at azimuth + beta.
        double checkNorth = n2 + (dNBase2 * tanAzimuth - dEBase2) / (tanAzimuth - tan2);
        // The tangent of the direction from the check position to point index1 is compared with
        // tan1. The solution is rejected when tan1 exceeds it by more than 1e-06.
        if(tan1 - (e1 - (e2 + (checkNorth - n2) * tan2)) / (n1 - checkNorth) > 1e-06)
        {
            return null;
        }

        double nA = mlist[0].n();
        double eA = mlist[0].e();
        double nB = mlist[1].n();
        double eB = mlist[1].e();
        double nC = mlist[2].n();
        double eC = mlist[2].e();
        double angleAB = HABCC - HAABC;
        double angleAC = HACDD - HAABC;
        double cotAB = 1.0 / Math.tan(angleAB);
        double cotAC = 1.0 / Math.tan(angleAC);
        double azimuthA = Math.atan2((eB - eA) * cotAB + (eA - eC) * cotAC + (nC - nB),
                (nB - nA) * cotAB + (nA - nC) * cotAC - (eC - eB));
        Math.tan(azimuthA);
        Math.tan(azimuthA + angleAB);
        Math.tan(azimuthA + angleAC);

        Coordinate[] points = new Coordinate[]{A, B, C};
        double[] has = new double[]{HAABC, HABCC, HACDD};
        double[] zas = new double[]{ZABC, ZBBC, ZCBC};
        // Height and residuals use the original A, B, C order with each point's own direction.
        double height = computeHeight(ocNorth, ocEast, points, zas);
        Coordinate coord = new Coordinate(A.csid, ocNorth, ocEast, height);
        computeResiduals(coord, points, has, zas, _residualsDxDyDz, _residualsDa);
        return coord;
    }

    /**
     * Solves the position from A, B and C as in the three-point case, with A as the base. D serves
     * only to accept or reject that position, while the height and residuals then use all four
     * points. Directions are in radians.
     */
    public Coordinate ResectionTaskAngles4(Coordinate A, Coordinate B, Coordinate C, Coordinate D,
                                             double HAABC, double HABCC, double HACDD, double HCDD,
                                             double ZABC, double ZBBC, double ZCBC, double ZCDD,
                                             double[][] _residualsDxDyDz, double[] _residualsDa)
    {
        double nA = A.n();
        double eA = A.e();
        double nB = B.n();
        double eB = B.e();
        double nC = C.n();
        double eC = C.e();
        double nD = D.n();
        double eD = D.e();

        // directions relative to the first point, in 0..2PI
        double angleB = HABCC - HAABC;
        // Example in degrees: A at 350 and B at 20 differ by -330, which becomes 30.
        if(angleB < 0.0)
        {
            angleB += 2.0*Math.PI;
        }
        double angleC = HACDD - HAABC;
        if(angleC < 0.0)
        {
            angleC += 2.0*Math.PI;
        }
        double angleD = HCDD - HAABC;
        angleD = angleD < 0.0 ? angleD + 2.0*Math.PI : angleD;

        // B plays the alpha point and C the beta point in the cotangent formula for the azimuth
        // from the station to A.
        double cotB = 1.0 / Math.tan(angleB);
        double cotC = 1.0 / Math.tan(angleC);
        double dEAC = eA - eC;
        double numerator = (eB - eA) * cotB + dEAC * cotC + (nC - nB);
        double dNAC = nA - nC;
        double denominator = (nB - nA) * cotB + cotC * dNAC - (eC - eB);
        double azimuth = Math.atan2(numerator, denominator);
        double tanAzimuth = numerator / denominator;
        Math.tan(azimuth);
        double tanB = Math.tan(azimuth + angleB);
        double tanC = Math.tan(azimuth + angleC);
        Math.tan(azimuth + angleD);
        // ocNorth is where the ray through A meets the ray through B; checkNorth is where the same
        // ray meets the ray through C.
        double ocNorth = (nA * tanAzimuth - nB * tanB + eB - eA) / (tanAzimuth - tanB);
        double ocEast = eA + (ocNorth - nA) * tanAzimuth;
        double tanDiffC = tanAzimuth - tanC;
        double checkNorth = nC + (dNAC * tanAzimuth - dEAC) / tanDiffC;

        // misclosures of the solution
        double tanMisclosure = Math.abs(tanB - (eB - (eC + (ocNorth - nC) * tanC)) / (nB - checkNorth));
        double northMisclosure1 = Math.abs(ocNorth - (nA + (dNAC * tanC - dEAC) / tanDiffC));
        double eastDiff = ocEast - (eB + (ocNorth - nB) * tanB);
        double eastMisclosure1 = Math.abs(eastDiff);
        // This is the north gap between the B and C intersections along A's ray.
        double northMisclosure2 = Math.abs(ocNorth - checkNorth);
        double eastMisclosure2 = Math.abs(eastDiff);
        double dND = nD - ocNorth;
        double dED = eD - ocEast;
        // This is D's perpendicular offset from its measured ray. A point 100 units away seen 0.5°
        // off gives sin(0.5°) * 100 ≈ 0.87, within the 1.0 limit, while 1° gives about 1.75 and
        // fails.
        double sideMisclosureD = Math.abs(Math.sin(Math.atan2(dED, dND) - (azimuth + angleD))) * Math.sqrt(dND*dND + dED*dED);
        // The solution is accepted only if the tangent misclosure is at most 0.1, the larger of
        // each pair of north and east misclosures is at most 1.0 coordinate unit, and the 4th point
        // lies within 1.0 coordinate unit of its measured direction. The expression
        // "!(a > b) ? b : a" picks the larger of the two values. Otherwise null is returned.
        if(!(tanMisclosure > 0.1) &&
                !((!(northMisclosure1 > northMisclosure2) ? northMisclosure2 : northMisclosure1) > 1.0) &&
                !((!(eastMisclosure1 > eastMisclosure2) ? eastMisclosure2 : eastMisclosure1) > 1.0) &&
                !(sideMisclosureD > 1.0))
        {
            Coordinate[] points = new Coordinate[]{A, B, C, D};
            double[] has = new double[]{HAABC, HABCC, HACDD, HCDD};
            double[] zas = new double[]{ZABC, ZBBC, ZCBC, ZCDD};
            double height = computeHeight(ocNorth, ocEast, points, zas);
            Coordinate coord = new Coordinate(A.csid, ocNorth, ocEast, height);
            computeResiduals(coord, points, has, zas, _residualsDxDyDz, _residualsDa);
            return coord;
        }
        return null;
    }

    /**
     * Averages the instrument axis heights implied by the points: known height minus horizontal
     * distance divided by the tangent of the zenith angle. A target 100 units away at zenith 89°
     * (tangent about 57.29) lies about 1.745 above the axis. Points that are null, lack a zenith
     * angle or whose tangent has a magnitude of at most 1e-06 are skipped. With none left, the
     * first point's height is returned.
     */
    public double computeHeight(double north, double east, Coordinate[] coords, double[] zas)
    {
        int numCoords = coords.length;
        double[] zaheights = new double[numCoords];
        Arrays.fill(zaheights, Double.NaN);
        for(int i = 0; i < numCoords; ++i)
        {
            if(coords[i] != null)
            {
                double dx = north-coords[i].n();
                double dy = east-coords[i].e();
                double d = Math.sqrt(dx*dx+dy*dy);
                double tanza = Math.abs(Math.tan(zas[i])) > 1.0e-6 ? Math.tan(zas[i]) : Double.NaN;

                if(tanza != 0.0 && !Double.isNaN(tanza))
                {
                    zaheights[i] = coords[i].h() - d/tanza;
                }
            }
        }
        double hsumtotal = 0;
        double hsumcount = 0;
        for(int i = 0; i < numCoords; ++i) {
            if (!Double.isNaN(zaheights[i])) {
                hsumtotal += zaheights[i];
                hsumcount ++;
            }
        }
        return hsumcount > 0 ? hsumtotal/hsumcount : coords[0].h();

    }

    /**
     * Returns, in radians, the mean of grid azimuth minus measured horizontal angle over the
     * points that have a coordinate and an angle. Only the overlapping length of both arrays is
     * used. With no usable point, 0 is divided by 0 and the result is NaN.
     */
    public double computeRotation(Coordinate oc, Coordinate[] rcoords, double[] hasLocal)
    {
        if(oc == null || rcoords == null || hasLocal == null)
        {
            return Double.NaN;
        }
        double n = oc.n();
        double e = oc.e();
        oc.h();
        int numPoints = rcoords.length < hasLocal.length ? rcoords.length : hasLocal.length;
        double[] rotations = new double[numPoints];
        double rotationSum = 0;
        int rotationCount = 0;

        for(int i = 0; i < numPoints; ++i)
        {
            rotations[i] = Double.NaN;
            if(rcoords[i] != null && !Double.isNaN(hasLocal[i]))
            {
                double dx = rcoords[i].n()-n;
                double dy = rcoords[i].e()-e;
                // atan2 takes east over north, so azimuths run clockwise from north; a point due
                // east gives PI/2.
                double bs = Math.atan2(dy, dx);

                while(bs < 0.0)
                {
                    bs += 2.0*Math.PI;
                }


                // Rotation is the grid azimuth minus the instrument HA, brought into -PI..PI by
                // 2PI. For example, azimuth 10° with HA 350° gives -340°,
                // which becomes 20°.
                double rotation = bs-hasLocal[i];
                if(rotation < -Math.PI)
                {
                    rotation += 2.0*Math.PI;
                }
                else if(rotation > Math.PI)
                {
                    rotation -= 2.0*Math.PI;
                }


                rotations[i] = rotation;
            }
        }

        for(int i = 0; i < numPoints; ++i)
        {
            if(!Double.isNaN(rotations[i]))
            {
                rotationSum = rotationSum+rotations[i];
                ++rotationCount;
            }
        }

        rotationSum = rotationSum/(double)rotationCount;
        return rotationSum;

    }


    /**
     * Rebuilds each point from the station using its measured direction plus the mean rotation, at
     * the station's horizontal distance to the point, with the height taken from the zenith angle.
     * Because that distance comes from the known point, the plane residual reflects only the
     * direction misfit: 10 arc seconds at 100 units give about 0.0048. Residual rows are rebuilt
     * minus known, and the angle residual is the gap to the grid azimuth in degrees. Every point
     * must be non-null, and residuals needs a row for each.
     */
    public double computeResiduals(Coordinate oc, Coordinate[] rcoords, double[] hasLocal, double[] zas, double[][] residuals, double[] residuals_da)
    {
        double n = oc.n();
        double e = oc.e();
        double h = oc.h();
        int numPoints = rcoords.length;

        double rotation = computeRotation(oc, rcoords, hasLocal);

        double[] nlocal = new double[numPoints];
        double[] elocal = new double[numPoints];
        double[] hlocal = new double[numPoints];
        double[] balocal = new double[numPoints];

        Arrays.fill(nlocal, Double.NaN);
        Arrays.fill(elocal, Double.NaN);
        Arrays.fill(hlocal, Double.NaN);

        for(int i = 0; i < numPoints; ++i)
        {
            if(rcoords[i] != null)
            {
                double dx = rcoords[i].n()-n;
                double dy = rcoords[i].e()-e;
                double d = Math.sqrt(dx*dx+dy*dy);
                double bs = Math.atan2(dy, dx);

                while(bs < 0.0)
                {
                    bs += 2.0*Math.PI;
                }

                balocal[i] = bs;

                bs = hasLocal[i]+rotation;

                nlocal[i] = n + d*Math.cos(bs);
                elocal[i] = e + d*Math.sin(bs);

                // The height residual stays NaN when the zenith angle is missing or its tangent
                // has a magnitude of at most 1e-06.
                double tanza = Math.abs(Math.tan(zas[i])) > 1.0e-6 ? Math.tan(zas[i]) : Double.NaN;

                if(tanza != 0.0 && !Double.isNaN(tanza))
                {
                    hlocal[i] = h + d/tanza;
                }

            }
        }

        for(int i = 0; i < numPoints; ++i)
        {
            residuals[i] = new double[]{nlocal[i]-rcoords[i].n(),
                    elocal[i]-rcoords[i].e(),
                    hlocal[i]-rcoords[i].h()};
            if(residuals_da != null && i < residuals_da.length)
            {
                double bsdeg = computeBSA(rcoords[i], oc);
                double dA = DEG2RAD.Rad2Deg(angleDelta(hasLocal[i]+rotation, bsdeg)) ;
                residuals_da[i] = dA;
            }
        }
        return h;
    }

    /**
     * Returns the shorter way around the circle between two angles in radians. For example, 350°
     * and 10° differ by 340° one way and 20° the other, so 20° is returned. When both inputs lie
     * in 0..2PI, the result is within 0..PI.
     */
    public double angleDelta(double as1, double as2)
    {
        double ra1;
        double ra2;
        double df1;
        double df2;
        if(as1 > as2)
        {
            ra1 = as1;
            ra2 = as2;
        }
        else
        {
            ra1 = as2;
            ra2 = as1;
        }

        df1 = ra1-ra2;
        df2 = ra2-ra1+2.0*Math.PI;

        if(df1 > df2)
        {
            df1 = df2;
        }

        return df1;
    }

    /**
     * Grid azimuth from oc to bs in radians, in 0..2PI clockwise from north; NaN when either point
     * is null.
     */
    public double computeBSA(Coordinate bs, Coordinate oc)
    {
        if(oc == null || bs == null)
        {
            return Double.NaN;
        }
        double e = oc.e();
        double n = oc.n();

        double dx = bs.n()-n;
        double dy = bs.e()-e;
        double da = Math.atan2(dy, dx);

        while(da < 0.0)
        {
            da += 2.0*Math.PI;
        }

        return da;
    }

    /**
     * Returns 0 or a string id. With a total station, the occupied point, the instrument height
     * and the target height plus its constant are sent first, followed by the backsight circle
     * reading. The instrument height is then kept in survey settings. A station record named from
     * "station_" and the occupied point's name, with a measurement from that point to the
     * backsight, is stored in the job database and becomes the current station.
     */
    public int startStation()
    {
        StartStationSettings sss = StartStationSettings.getInstance();
        if(sss._oc == null || sss._oc.cooordinate == null)
        {
            return R.string.station_point_is_not_set;
        }
        Coordinate oc = sss._oc.cooordinate;

        if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS)
        {
            SurveySettings ss = SurveySettings.getInstance();
            TSModel ts = (TSModel)ReceiverModel.getInstance();
            boolean isStationSet = ts.setStation(oc.n(), oc.e(), oc.h(), sss._hi, ss._ts_hr + ss._ts_hr_const);
            if(SurveyDebug.shouldWriteSurveyDebug())
            {
                SurveyDebug.writeSurveyDebug("StartStationResectionActivity.startStation ts.getStationCoordinate() returns" + isStationSet);
            }
            // A station or circle that the instrument refuses returns an error string id; no station is stored.
            if(!isStationSet)
            {
                return R.string.station_point_is_not_set;
            }
            if(SurveyDebug.shouldWriteSurveyDebug())
            {
                SurveyDebug.writeSurveyDebug("StartStationResectionActivity.startStation angledeg=" + sss._bs_angle_deg);
            }
            boolean isAngleSet = ts.setAngle(sss._bs_angle_deg);
            if(SurveyDebug.shouldWriteSurveyDebug())
            {
                SurveyDebug.writeSurveyDebug("StartStationResectionActivity.startStation ts.setAngle() returns" + isAngleSet);
            }
            if(!isAngleSet)
            {
                return R.string.backsight_point_is_not_set;
            }
        }

        SurveySettings ss = SurveySettings.getInstance();
        ss._ts_hi = sss._hi;
        ss.saveSettings(this);

        JobDB db = JobDB.getInstance();
        TSStation station = new TSStation();
        station.name = db.generateNextTSPointNameForAdd("station_" + sss._oc.name);
        station.code = sss._oc.code;
        station.description = sss._oc.description;
        TSMeasurement measurement = new TSMeasurement();
        station.measurement = measurement;
        measurement.fromPoint = sss._oc.name;
        measurement.toPoint = sss._bs.name;
        measurement.mark = ss._ts_prism;
        measurement.mark_height = ss._ts_hr;
        measurement.mark_height_offset = ss._ts_hr_const;
        measurement.instrument_height = sss._hi;
        // Start and end times are both taken at the moment of storing.
        measurement.starttime = JobDB.getJobDateFormater().format(new Date());
        station.measurement.endtime = JobDB.getJobDateFormater().format(new Date());
        station.setCoordinates(sss._oc.cooordinate.clone());
        station.instrument_height = sss._hi;
        if(!db.storeTSStation(station))
        {
            return R.string.cant_save_station_to_controller;
        }
        ss._ts_station = station;
        return 0;
    }

    @Override
    public void closeActivity()
    {
        saveSettings();
    }

    /**
     * Opens a single modal spinner dialog and resets the cancel flag. Back presses and outside
     * touches do not close it; only its Cancel button sets _isCanceled, which the worker loop
     * checks. Nothing is shown while the activity is finishing or, from API 17 on, destroyed.
     */
    public void showProgressDialog()
    {
        if(_progressDialog != null)
        {
            return;
        }
        _isCanceled = false;
        if(isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()))
        {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(__("Please Wait!!"));
        dialog.setMessage(__("Measuring..."));
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, __("Cancel"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                _isCanceled = true;
            }
        });
        _progressDialog = dialog;
        dialog.show();
    }

    /**
     * Clearing the field lets the next measurement open a fresh dialog.
     */
    public void hideProgressDialog()
    {
        if(_progressDialog != null)
        {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    /**
     * Adapter over the control point rows: positions 0 to 2 are backsight points and 3 is the
     * optional 4th control point. The rows' buttons and height field carry their position as a
     * tag, so their listeners know which item they act on.
     */
    public class BackSiteAdapter extends ArrayAdapter<BackSiteMeasurement>
    {

        public ArrayList<BackSiteMeasurement> _items = null;

        /**
         * _items keeps the list passed in, which onResume passes as the shared settings list.
         */
        public BackSiteAdapter(Context context, int layoutid, ArrayList<BackSiteMeasurement> items)
        {
            super(context, layoutid, items);
            _items = items;
        }

        public ArrayList<BackSiteMeasurement> getItems()
        {
            return _items;
        }

        /**
         * A null list counts as empty.
         */
        @Override
        public int getCount()
        {
            ArrayList<BackSiteMeasurement> items = getItems();
            if(items == null)
            {
                return 0;
            }
            return items.size();
        }

        /**
         * Out-of-range positions, such as an unset index of -1, return null instead of throwing.
         */
        @Override
        public BackSiteMeasurement getItem(int position)
        {
            ArrayList<BackSiteMeasurement> items = getItems();
            if (position < 0 || position >= items.size())
            {
                return null;
            }
            return items.get(position);
        }

        /**
         * Inflates a new row on each call without reusing convertView and fills it from the item.
         * The row gets its label, the control point coordinates in the working system, the
         * residuals of the applied solution and the measured values. Coordinates show "---" when
         * conversion fails and blanks when no point is chosen. The measured values are display
         * only.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View v = layoutInflater.inflate(R.layout.backsite_row, parent, false);
            TextView textInfo = (TextView) v.findViewById(R.id.textBSInfoName);
            if(position < 3)
            {
                textInfo.setText(String.format(__("%d BS Point"), position + 1));
            }
            else
            {
                textInfo.setText(__("4th Control Point"));
            }

            Button buttonSite = (Button) v.findViewById(R.id.buttonBackSitePoint);
            buttonSite.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The tag holds the row position, which is recorded as the target row before
                    // the picker opens with request 226.
                    _backsight_index = (Integer)(v.getTag());
                    BackSiteMeasurement bsi = getItem(_backsight_index);
                    saveSettings();
                    selectPoint(bsi.backsite, __("Select BS"), 226);
                }
            });

            BackSiteMeasurement bsi = getItem(position);
            buttonSite.setText(bsi.backsite != null ? bsi.backsite.name : __("Select BS"));
            buttonSite.setTag(position);

            ConvertAndFormat cf = ConvertAndFormat.getInstance();

            String[] sv = null;
            String[] ssv = null;
            String sn = "---";
            String sne = "---";
            String sh = "---";

            if (bsi.backsite != null && bsi.backsite.cooordinate != null)
            {
                cf = ConvertAndFormat.getInstance();
                Coordinate cc = bsi.backsite.cooordinate.clone();
                if (cf.toCWS(cc))
                {
                    sv = cf.coordinateToStrings(cc);
                    ssv = cf.getCWSShortCoordinateNames();
                    sn = ssv[0] + ":" + sv[0];
                    sne = ssv[1] + ":" + sv[1];
                    sh = ssv[2] + ":" + sv[2];
                }
            }
            else
            {
                sn = "";
                sne = "";
                sh = "";
            }

            TextView textX = (TextView) v.findViewById(R.id.textCoordX);
            TextView textY = (TextView) v.findViewById(R.id.textCoordY);
            TextView textH = (TextView) v.findViewById(R.id.textCoordH);

            textX.setText(sn);
            textY.setText(sne);
            textH.setText(sh);


            // Residuals come from the applied solution and are shown as absolute values with four
            // decimals. Positions beyond the arrays, or null rows, show nothing.
            double[] resd = _residualsDxDyDz != null && position < _residualsDxDyDz.length ? _residualsDxDyDz[position] : null;
            double Rx = resd != null ? resd[0] : Double.NaN;
            double Ry = resd != null ? resd[1] : Double.NaN;
            double Rh = resd != null ? resd[2] : Double.NaN;
            double Ra = _residualsDa != null && position < _residualsDa.length ? _residualsDa[position] : Double.NaN;
            TextView textRx = (TextView)v.findViewById(R.id.textRx);
            TextView textRy = (TextView)v.findViewById(R.id.textRy);
            TextView textRh = (TextView)v.findViewById(R.id.textRh);
            TextView textRa = (TextView)v.findViewById(R.id.textRa);
            textRx.setText(!Double.isNaN(Rx) ? String.format(Locale.US, "Rx:%.4f", Math.abs(Rx)) : "");
            textRy.setText(!Double.isNaN(Ry) ? String.format(Locale.US, "Ry:%.4f", Math.abs(Ry)) : "");
            textRh.setText(!Double.isNaN(Rh) ? String.format(Locale.US, "Rh:%.4f", Math.abs(Rh)) : "");
            textRa.setText( (!Double.isNaN(Ra) ? (String.format(Locale.US, "Ra:%s", ConvertAndFormat.getInstance().angleToStringUpToSec(Math.abs(Ra)))) : ""));


            cf = ConvertAndFormat.getInstance();
            EditText edtHR = (EditText)v.findViewById(R.id.editHR);
            edtHR.setText(cf.heightToStringWithUnits(bsi.hr));
            edtHR.setTag(position);
            edtHR.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    // Losing focus writes the typed height into this row and makes it the current
                    // row.
                    if (!hasFocus && v  instanceof  TextView)
                    {
                        _backsight_index = (Integer) v.getTag();
                        BackSiteMeasurement bsi = getItem(_backsight_index);
                        TextView textView = (TextView)v;
                        String t = textView.getText().toString();
                        bsi.hr = ConvertAndFormat.getInstance().stringToHeight(t);
                    }
                }
            });

            EditText editD = (EditText)v.findViewById(R.id.editBackSightD);
            editD.setText(!Double.isNaN(bsi.bs_distance) ?
                    (cf.heightToString(bsi.bs_distance)) : "");
            EditText editHa = (EditText)v.findViewById(R.id.editBackSightHA);
            editHa.setText(!Double.isNaN(bsi.bs_ha_deg) ? cf.angleToStringUpToSec(bsi.bs_ha_deg) : "");
            EditText editZa = (EditText)v.findViewById(R.id.editBackSightVA);
            editZa.setText(!Double.isNaN(bsi.bs_za_deg) ? cf.angleToStringUpToSec(bsi.bs_za_deg) : "");


            Button btnMeasure = (Button)v.findViewById(R.id.buttonMeasureBackSitePoint);
            btnMeasure.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The instrument height field is copied into settings before measuring, and
                    // measureBS then saves all settings again.
                    _backsight_index = (Integer) v.getTag();
                    BackSiteMeasurement bsi = getItem(_backsight_index);
                    ConvertAndFormat cf = ConvertAndFormat.getInstance();
                    EditText editHI = (EditText)findViewById(R.id.editHI);
                    StartStationSettings.getInstance()._hi = cf.stringToHeight(editHI.getText().toString());
                    measureBS();
                }
            });
            btnMeasure.setTag(position);
            return v;
        }
    }
}
