/*
 * Shows the satellites the receiver is tracking, either as a sortable table or as a sky plot with
 * a signal-to-noise chart below it. Each onResume enables satellite output on ReceiverModel, reads
 * the elevation mask and receiver kind, and starts a Timer that posts message 1 every 3000 ms to a
 * main-thread Handler, which calls update() to redraw the current view. The table path keeps the
 * systems switched on in SatsMsgOut, sorts them by the signed key in _sortIndex, and then either
 * rebuilds the rows or refreshes the existing ones. Header cells carry signed sort keys as view
 * tags, and tapping one sets or flips _sortIndex and moves the arrow mark. closeActivity stops the
 * timer, drops the handler and disables satellite output.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.SatsMsgOut;
import com.eldenia.communication.receivermessages.SatelliteInfo;
import com.eldenia.utils.JavadActivity;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class SatellitesActivity extends JavadActivity
{
    public enum Satellite_View {TABLE, SKYPLOT, PDOPS};
    /**
     * Static, so the chosen view outlives this activity instance and is restored by
     * showControlsDependsOnType on the next onResume.
     */
    public static Satellite_View _current_view = Satellite_View.TABLE;
    /**
     * Elevation mask for the sky plot; -1 until onResume reads it from ReceiverModel.
     */
    public int _mask = -1;
    /**
     * Signed sort key: 0 leaves the order unchanged, and the absolute value 1..12 selects the
     * column, matching the tags set in setClickListenersForSort. A positive value sorts ascending
     * and shows an up arrow; a negative value sorts descending and shows a down arrow.
     */
    public int _sortIndex = 0;
    /**
     * Header cell that now shows the sort arrow; its arrow is stripped when a different column is
     * chosen.
     */
    public TextView _prevSortText;
    public DrawSkyplot _drawSkyplot;
    public DrawSnR _drawSnR;
    /**
     * Created in onResume on the main thread, so update() runs where views may be touched;
     * closeActivity sets it to null.
     */
    public Handler _update_table_handler;
    public Timer _timer;
    /**
     * Set by closeActivity so that a timer run already in progress cancels its own task instead of
     * posting.
     */
    public boolean _timer_canceled;
    /**
     * Recreated each onResume; updateTable reads its show* filters and its groupBySystems flag.
     */
    public SatsMsgOut _satsmsgout;

    /**
     * One listener shared by every sortable header cell; the cell's tag tells it which column was
     * tapped.
     */
    public View.OnClickListener _sortSatelliteListener;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // addSkyplotView below finds layoutSkyplot through findViewById, so it must run after this
        // call.
        super.onCreate(savedInstanceState, R.layout.activity_satellites);

        _sortSatelliteListener = new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                TextView tvSortSatellite = (TextView)v;
                // The tag is the signed default key assigned in setClickListenersForSort, for
                // example -3 for elevation.
                int sortIndex = ((Number)v.getTag()).intValue();
                // A different column takes the tag's key with its default sign and loses nothing
                // but the old arrow. Tapping the same column only negates the key to reverse the
                // order, so elevation goes -3 (descending), then 3 (ascending), then back to -3.
                if ((Math.abs(_sortIndex)) != Math.abs(sortIndex))
                {
                    _sortIndex = sortIndex;
                    if (null != _prevSortText)
                    {
                        // Removes both arrow characters, so the old header goes back to its plain
                        // label.
                        String strSatellite = _prevSortText.getText().toString().replace("\u2B06", "").replace("\u2B07", "");
                        _prevSortText.setText(strSatellite);
                    }
                }
                else
                    _sortIndex = -_sortIndex;

                _prevSortText = tvSortSatellite;
                // setSortTitle appends the arrow for the new sign and records this cell as
                // _prevSortText again.
                setSortTitle(_prevSortText);
                // Redraws at once rather than waiting up to 3 seconds for the next timer tick. The
                // row count is unchanged, so existing rows are refreshed and the header keeps the
                // arrow just set.
                updateTable();
            }
        };

        this.addSkyplotView();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu, R.menu.satellites);
    }
    /**
     * Runs again after each invalidateOptionsMenu call and hides the menu item for the view
     * already shown, so only the other view can be chosen.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item_t = menu.findItem(R.id.action_table);
        MenuItem item_s = menu.findItem(R.id.action_skyplot);

        if (null != item_t)
            item_t.setVisible(_current_view != Satellite_View.TABLE);
        if (null != item_s)
            item_s.setVisible(_current_view != Satellite_View.SKYPLOT);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Handle item selection
        if (item.getItemId() == R.id.action_table) 
        {
            // Switches the visible layout now; invalidateOptionsMenu then re-runs
            // onPrepareOptionsMenu so the menu offers the other view.
            _current_view = Satellite_View.TABLE;
            this.showControlsDependsOnType();
            invalidateOptionsMenu();
            return true;
        }
        else
        if (item.getItemId() == R.id.action_skyplot) 
        {
            _current_view = Satellite_View.SKYPLOT;
            this.showControlsDependsOnType();
            invalidateOptionsMenu();
            return true;
        }
        else
        if (item.getItemId() == R.id.action_sat_types) 
        {
            // Opens the screen for choosing satellite types; the new SatsMsgOut built in the next
            // onResume is what updateTable filters with.
            Intent intent = new Intent();
            intent.setClass(this, SatelliteTypesActivity.class);
            startActivity(intent);
            return true;
        }
        else
        if (item.getItemId() == android.R.id.home)
        {
            // Stops the timer and disables satellite output before the activity finishes.
            this.closeActivity();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Compares the default display's pixel width with its height; a square screen counts as
     * portrait.
     */
    public boolean isLandscape()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels > metrics.heightPixels;
    }
    /**
     * Set in onResume from the receiver model; decides whether the antenna column is shown and can
     * be sorted (key 12).
     */
    public boolean _isQuatroOrDuo = false;
    /**
     * Creates the sky plot and the SnR chart once each; the null checks make later calls do
     * nothing for a view that already exists. In portrait both get the full width, with 2/3 of the
     * height for the sky plot and 1/3 for the chart, so 1080x1920 gives 1080x1280 and 1080x640. In
     * landscape each gets half the width and the full height, so 1920x1080 gives 960x1080 for
     * each.
     */
    public void addSkyplotView()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width  = metrics.widthPixels;
        int height = metrics.heightPixels;

        boolean is_landscape = this.isLandscape();

        if (_drawSkyplot == null)
        {
            int w = width;
            int h = height*2/3;

            if (is_landscape)
            {
                w = w/2 - 0;
                h = height;
            }

            _drawSkyplot = new DrawSkyplot(SatellitesActivity.this, w, h, is_landscape);
            // Still -1 here, because onCreate runs before onResume; onResume applies the real
            // mask.
            _drawSkyplot.setElevationMask(_mask);

            LinearLayout layoutSkyplot = (LinearLayout)findViewById(R.id.layoutSkyplot);
            // Without the container the view is dropped, so the null checks in updateSkyplot and
            // onResume skip it.
            if (null != layoutSkyplot)
                layoutSkyplot.addView(_drawSkyplot);
            else
                _drawSkyplot = null;
        }

        if (_drawSnR == null)
        {
            int w = width;
            int h = height*1/3;

            if (is_landscape)
            {
                w = w/2 - 0;
                h = height;
            }

            _drawSnR = new DrawSnR(SatellitesActivity.this, w, h, is_landscape);

            LinearLayout layoutSkyplot = (LinearLayout)findViewById(R.id.layoutSkyplot);
            if (null != layoutSkyplot)
                layoutSkyplot.addView(_drawSnR);
            else
                _drawSnR = null;
        }
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        // Reapplies the static _current_view, since the layout's default visibility may not match
        // it.
        this.showControlsDependsOnType();

        ReceiverModel rm = ReceiverModel.getInstance();
        // Switches the receiver to satellite output for this screen; closeActivity switches it off
        // again.
        rm.disableMessagesForStatusBar();
        rm.enableSatellites();
        _isQuatroOrDuo = rm.isQuattro() || rm.isDuo();
        _mask = rm.getElevationMask();
        // Needed because the sky plot was created in onCreate with the mask still at -1.
        if (_drawSkyplot != null)
            _drawSkyplot.setElevationMask(_mask);

        _satsmsgout = new SatsMsgOut();

        // Only message 1 triggers a redraw. Because this runs on the main thread, the timer thread
        // never touches views directly.
        _update_table_handler = new Handler() 
        {
            public void handleMessage(android.os.Message msg)
            {
                if (msg.what == 1)
                    update();
            }
        };

        // Cleared because an earlier closeActivity may have left it true, which would make the new
        // task cancel itself on its first run.
        _timer_canceled = false;
        TimerTask timertask = new TimerTask() 
        {
            @Override
            public void run()
            {
                // Runs on the Timer's own thread. It copies the handler to a local so that
                // closeActivity setting the field to null between the check and the send cannot
                // cause a null dereference.
                Handler handler = _update_table_handler;
                if (!_timer_canceled && handler != null)
                    Message.obtain(handler, 1).sendToTarget(); 
                else
                    this.cancel();
            }
        };
        _timer = new Timer();
        // The first run has no delay and later runs come every 3000 ms. The direct update() call
        // also fills the screen before the first posted message arrives.
        _timer.schedule(timertask, 0, 3000);
        update();
    }
    /**
     * Both layouts must exist in activity_satellites. Any view other than TABLE or SKYPLOT hides
     * both.
     */
    public void showControlsDependsOnType()
    {
        View layoutTable     = findViewById(R.id.layoutTable);
        View layoutSkyplot   = findViewById(R.id.layoutSkyplot);

        layoutTable.setVisibility((_current_view == Satellite_View.TABLE) ? View.VISIBLE : View.GONE);
        layoutSkyplot.setVisibility((_current_view == Satellite_View.SKYPLOT) ? View.VISIBLE : View.GONE);
    }

    public void update()
    {
        if (_current_view == Satellite_View.TABLE)
            updateTable();
        if (_current_view == Satellite_View.SKYPLOT)
            updateSkyplot();
    }

    /**
     * Sorts the given array in place and returns that same array; with _sortIndex 0 the receiver's
     * order is kept. A negative key swaps the operands, which reverses every case. Numeric cases
     * compare by subtraction, and key 1 orders by system id and then by satellite number.
     */
    public SatelliteInfo[] sortSatellites(SatelliteInfo[] sats)
    {
        if (_sortIndex != 0)
            Arrays.sort(sats, new Comparator<SatelliteInfo>()
            {
                @Override
                public int compare(SatelliteInfo a, SatelliteInfo b) 
                {
                    SatelliteInfo a1 = a;
                    SatelliteInfo b1 = b;
                    if (_sortIndex < 0)
                    {
                        a1 = b;
                        b1 = a;
                    }
 
                    switch (Math.abs(_sortIndex))
                    {
                        case 1:  if (a1.ssid != b1.ssid) return a1.ssid - b1.ssid;
                                 else return a1.svid - b1.svid;
                        // Compares the translated health markers, so whether healthy sorts before
                        // unhealthy depends on the current translation.
                        case 2:  return (a1.isSatStatusOK() ? __("H ") : __("U ")).compareTo((b1.isSatStatusOK() ? __("H ") : __("U ")));
                        case 3:  return a1.elevation - b1.elevation;
                        case 4:  return a1.azimuth - b1.azimuth;
                        case 5:  return a1.sn1 - b1.sn1;
                        case 6:  return a1.sn2 - b1.sn2;
                        case 7:  return a1.sn3 - b1.sn3;
                        case 8:  return a1.sn4 - b1.sn4;
                        case 9:  return a1.sn5 - b1.sn5;
                        case 10: return a1.sn6 - b1.sn6;
                        // Compares status as text, not as a number, so "10 Unhealthy SV" sorts
                        // before "2 P/L2 ..." because '1' is less than '2'.
                        case 11: return (a1.status + " " + statusToString(a1.status)).compareTo((b1.status + " " + statusToString(b1.status)));
                        case 12: return (a1.antenna - b1.antenna);
                    }
                    return 0;
                }
            });

        return sats;
    }

    /**
     * Builds or refreshes the satellite table from ReceiverModel's current array. It returns
     * early, leaving the table unchanged, when there is no array, when no satellite passes the
     * system filters, or when tableSatellites is missing.
     */
    public void updateTable()
    {
        SatelliteInfo[] sats = ReceiverModel.getInstance().getSatellites();
        if (null == sats)
            return;

        // The first pass only counts, so the filtered array below can be created at exactly the
        // right size.
        int cnt = 0;
        for (SatelliteInfo sat : sats)
        {
            if ((sat.ssid == 1   /*GPS*/        && _satsmsgout.showGPS) || 
                (sat.ssid == 2   /*GLONASS*/    && _satsmsgout.showGLNS) ||
                (sat.ssid == 3   /*SBAS*/       && _satsmsgout.showSBAS) ||
                (sat.ssid == 4   /*GALLILEO*/   && _satsmsgout.showGAL) ||
                (sat.ssid == 5   /*QZSS*/       && _satsmsgout.showQZSS) ||
                (sat.ssid == 6   /*BEIDOU*/     && _satsmsgout.showBeiDou) ||
                (sat.ssid == 7   /*IRNSS*/      && _satsmsgout.showIRNSS))
                cnt++;
        }

        if (cnt == 0)
            return;

        SatelliteInfo[] satellites = new SatelliteInfo[cnt];

        // i follows the source index and j the next free slot; sats[i] is the same object as sat.
        int i = 0, j =0;
        for (SatelliteInfo sat : sats)
        {
            if ((sat.ssid == 1 && _satsmsgout.showGPS) ||
                (sat.ssid == 2 && _satsmsgout.showGLNS) ||
                (sat.ssid == 3 && _satsmsgout.showSBAS) ||
                (sat.ssid == 4 && _satsmsgout.showGAL) ||
                (sat.ssid == 5 && _satsmsgout.showQZSS) ||
                (sat.ssid == 6 && _satsmsgout.showBeiDou) ||
                (sat.ssid == 7 && _satsmsgout.showIRNSS))
                satellites[j++] = sats[i];
            i++;
        }
        // Sorting runs after filtering, so hidden systems never reach the table.
        sats = sortSatellites(satellites);

        TableLayout tableSatellites = (TableLayout)findViewById(R.id.tableSatellites);
        if (tableSatellites == null) 
            return;

        // When the satellite count differs from the child count minus one header, all rows are
        // rebuilt; otherwise the existing rows are refreshed in place, and the header views, with
        // their arrow, are kept.
        int childCount = tableSatellites.getChildCount() - 1; // skip header
        if (sats.length != childCount)
        {
            tableSatellites.removeAllViews();
            boolean dark_theme = isBlackTheme();
            LayoutInflater inflater = LayoutInflater.from(this);
            if (_satsmsgout.groupBySystems)
            {
                // Grouped layout: for each system id in the satsys2ssid range it counts that
                // system's satellites (koef), then adds a header showing the name and count,
                // followed by that system's rows in sorted order.
                for (int ssid = SatelliteInfo.satsys2ssid(SatelliteInfo.SatelliteSystem.EST_GPS); ssid <= SatelliteInfo.satsys2ssid(SatelliteInfo.SatelliteSystem.EST_IRNSS); ++ssid)
                {
                    int koef = 0;
                    for (SatelliteInfo sat: sats)
                        if (sat.ssid == ssid) koef++;
                    if (koef > 0)
                    {
                        // Inflated without a parent; addView attaches the row to the table.
                        TableRow row = (TableRow)inflater.inflate(dark_theme ? R.layout.satellite_row_header_dark : R.layout.satellite_row_header, null, false);
                        // The system-specific labels are set before setClickListenersForSort, so
                        // the arrow is added to the right text.
                        this.setRowTextsForSystem(ssid, row, koef);
                        this.setClickListenersForSort(row);
                        tableSatellites.addView(row);
                        for (j = 0; j < sats.length; ++j)
                        {
                            SatelliteInfo sat = sats[j];
                            if (sat.ssid == ssid)
                            {
                                row = (TableRow)inflater.inflate(dark_theme ? R.layout.satellite_row_dark : R.layout.satellite_row, null, false);
                                this.updateRowWithSat(row, sat);
                                tableSatellites.addView(row);
                            }
                        }
                    }
                }
            }
            else
            {
                // Flat layout: one generic header, then one row per satellite in sorted order.
                TableRow row = (TableRow)inflater.inflate(dark_theme ? R.layout.satellite_row_header_dark : R.layout.satellite_row_header, null, false);
                this.setClickListenersForSort(row);
                tableSatellites.addView(row);
                for (i = 0; i < sats.length; ++i)
                {
                    SatelliteInfo sat = sats[i];
                    row = (TableRow)inflater.inflate(dark_theme ? R.layout.satellite_row_dark : R.layout.satellite_row, null, false);
                    this.updateRowWithSat(row, sat);
                    tableSatellites.addView(row);
                }
            }
        }
        else
        {
            // Refresh path: walks the rows in the same order as the build path, stepping over each
            // group header before its rows.
            int row_index = 0;
            if (_satsmsgout.groupBySystems)
            {
                int ssid = SatelliteInfo.satsys2ssid(SatelliteInfo.SatelliteSystem.EST_GPS);
                for (; ssid <= SatelliteInfo.satsys2ssid(SatelliteInfo.SatelliteSystem.EST_IRNSS); ++ssid)
                {
                    int koef = 0;
                    for (SatelliteInfo sat: sats)
                        if (sat.ssid == ssid) koef++;
                    if (koef > 0)
                    {
                        row_index++; // header row
                        for (j = 0; j < sats.length; ++j)
                        {
                            SatelliteInfo sat = sats[j];
                            if (sat.ssid == ssid)
                            {
                                // An index past the end is logged instead of raising an exception.
                                if (row_index >= 0 && row_index < tableSatellites.getChildCount())
                                {
                                    TableRow row = (TableRow)tableSatellites.getChildAt(row_index++);
                                    this.updateRowWithSat(row, sat);
                                }
                                else
                                    Log.e("JMT", "row_index=" + childCount + " table.getChildCount()=" + tableSatellites.getChildCount());
                            }
                        }
                    }
                }
            }
            else
            for (i = 0, row_index = 1; i < sats.length; ++i, ++row_index)
            {
                SatelliteInfo sat = sats[i];
                TableRow row = (TableRow) tableSatellites.getChildAt(row_index);
                this.updateRowWithSat(row, sat);
            }
        }
    }
    /**
     * Fills a grouped header with the system name and satellite count, such as "GAL(5)", and names
     * its six signal columns. An empty label leaves that column's header blank. Systems not in the
     * switch keep the defaults "SatSys", CA, P1, P2, L2C, L5 and L1C.
     */
    public void setRowTextsForSystem(int ssid, TableRow row, int koef)
    {
        String sys = "SatSys";
        String L1CAstr = "CA";
        String L1Pstr  = "P1";
        String L2Pstr  = "P2";
        String L2Cstr  = "L2C";
        String L5str   = "L5";
        String L1Cstr  = "L1C";
                  
        switch (SatelliteInfo.ssid2satsys(ssid))
        {
            case EST_GPS:     sys = "GPS";  L1CAstr = "CA";   L1Pstr = "P1"; L2Pstr  = "P2";   L2Cstr  = "L2C";  L5str   = "L5";  L1Cstr  = "L1C"; break;
            case EST_GLONASS: sys = "GLO";  L1CAstr = "CA";   L1Pstr = "P1"; L2Pstr  = "P2";   L2Cstr  = "L2C";  L5str   = "L3";  L1Cstr  = ""; break;
            case EST_GALLILEO:sys = "GAL";  L1CAstr = "E1";   L1Pstr = "ABOC";   L2Pstr  = "E5B";   L2Cstr  = "E6";  L5str   = "E5A";  L1Cstr  = ""; break;
            case EST_QZSS:    sys = "QZSS"; L1CAstr = "CA";   L1Pstr = "L1S";  L2Pstr  = "L6";   L2Cstr  = "L2C";  L5str   = "L5";  L1Cstr  = "L1C"; break;
            case EST_BEIDOU:  sys = "BDU";  L1CAstr = "B1";   L1Pstr = "";  L2Pstr  = "B2";   L2Cstr  = "B3";   L5str   = "B2A";  L1Cstr  = "B1C"; break;
            case EST_IRNSS:   sys = "IRNSS";L1CAstr = "";   L1Pstr = "";   L2Pstr  = "";     L2Cstr  = "";     L5str   = "L5";  L1Cstr  = ""; break;
        }

        TextView textNumber = (TextView)row.findViewById(R.id.sat_textNumber);
        textNumber.setText(sys + "(" + koef + ")");

        TextView textL1CA = (TextView)row.findViewById(R.id.sat_textL1CA);
        TextView textL1P  = (TextView)row.findViewById(R.id.sat_textL1P);
        TextView textL2P  = (TextView)row.findViewById(R.id.sat_textL2P);
        TextView textL2C  = (TextView)row.findViewById(R.id.sat_textL2C);
        TextView textL5   = (TextView)row.findViewById(R.id.sat_textL5);
        TextView textL1C  = (TextView)row.findViewById(R.id.sat_textL1C);

        textL1CA.setText(L1CAstr);
        textL1P.setText(L1Pstr);
        textL2P.setText(L2Pstr);
        textL2C.setText(L2Cstr);
        textL5. setText(L5str);
        textL1C.setText(L1Cstr);
    }

    /**
     * Tags each header cell with its signed default key: number, health and status (1, 2, 11) and
     * antenna (12) start ascending, while elevation, azimuth and the six signal columns (-3 to
     * -10) start descending.
     */
    public void setClickListenersForSort(TableRow row)
    {
        TextView textAntenna = (TextView)row.findViewById(R.id.sat_textAntenna);
        // The antenna column is shown and sortable only when _isQuatroOrDuo is set; otherwise it
        // is removed from the layout.
        if (_isQuatroOrDuo)
        {
            textAntenna.setVisibility(View.VISIBLE);
            textAntenna.setTag(12);
            textAntenna.setOnClickListener(_sortSatelliteListener);
        }
        else
            textAntenna.setVisibility(View.GONE);

        TextView textNumber = (TextView)row.findViewById(R.id.sat_textNumber);
        textNumber.setTag(1);
        textNumber.setOnClickListener(_sortSatelliteListener);
        TextView textHU = (TextView)row.findViewById(R.id.sat_textHU);
        textHU.setTag(2);
        textHU.setOnClickListener(_sortSatelliteListener);
        TextView textEL = (TextView)row.findViewById(R.id.sat_textEL);
        textEL.setTag(-3);
        textEL.setOnClickListener(_sortSatelliteListener);
        TextView textAZ = (TextView)row.findViewById(R.id.sat_textAZ);
        textAZ.setTag(-4);
        textAZ.setOnClickListener(_sortSatelliteListener);

        TextView textL1CA = (TextView)row.findViewById(R.id.sat_textL1CA);
        textL1CA.setTag(-5);
        textL1CA.setOnClickListener(_sortSatelliteListener);
        TextView textL1P = (TextView)row.findViewById(R.id.sat_textL1P);
        textL1P.setTag(-6);
        textL1P.setOnClickListener(_sortSatelliteListener);
        TextView textL2P = (TextView)row.findViewById(R.id.sat_textL2P);
        textL2P.setTag(-7);
        textL2P.setOnClickListener(_sortSatelliteListener);
        TextView textL2C = (TextView)row.findViewById(R.id.sat_textL2C);
        textL2C.setTag(-8);
        textL2C.setOnClickListener(_sortSatelliteListener);
        TextView textL5 = (TextView)row.findViewById(R.id.sat_textL5);
        textL5.setTag(-9);
        textL5.setOnClickListener(_sortSatelliteListener);
        TextView textL1C = (TextView)row.findViewById(R.id.sat_textL1C);
        textL1C.setTag(-10);
        textL1C.setOnClickListener(_sortSatelliteListener);

        TextView textStatus = (TextView)row.findViewById(R.id.sat_textStatus);
        textStatus.setTag(11);
        textStatus.setOnClickListener(_sortSatelliteListener);

        // A new header has no arrow, so the current sort column is marked again and _prevSortText
        // moves to the new view. In grouped mode this runs for each header, so _prevSortText ends
        // on the last one.
        switch (Math.abs(_sortIndex))
        {
            case 1:  setSortTitle(textNumber);    break;
            case 2:  setSortTitle(textHU);        break;
            case 3:  setSortTitle(textEL);        break;
            case 4:  setSortTitle(textAZ);        break;
            case 5:  setSortTitle(textL1CA);      break;
            case 6:  setSortTitle(textL1P);       break;
            case 7:  setSortTitle(textL2P);       break;
            case 8:  setSortTitle(textL2C);       break;
            case 9:  setSortTitle(textL5);        break;
            case 10: setSortTitle(textL1C);       break;
            case 11: setSortTitle(textStatus);    break;
            case 12: setSortTitle(textAntenna);   break;
        }
    }

    /**
     * Strips any old arrow, then appends an up arrow for a positive key, a down arrow for a
     * negative one, and nothing for 0. It also records the cell as _prevSortText.
     */
    public void setSortTitle(TextView text)
    {
        String strSortTitle = text.getText().toString().replace("\u2B06", "").replace("\u2B07", "");
        if (_sortIndex > 0)
            strSortTitle += "\u2B06";
        else
        if (_sortIndex < 0)
            strSortTitle += "\u2B07";
        text.setText(strSortTitle);
        _prevSortText = text;
    }
    /**
     * Writes one satellite into a row; each view lookup is checked for null, so a row layout may
     * leave out any cell.
     */
    public void updateRowWithSat(TableRow row, final SatelliteInfo sat)
    {                        
        ImageView imageView = (ImageView)row.findViewById(R.id.sat_image);
        if (imageView != null)
            imageView.setImageResource(imageResourceForSatellite(sat));

        TextView textAntenna = (TextView)row.findViewById(R.id.sat_textAntenna);
        if (textAntenna != null) 
            if (_isQuatroOrDuo)
            {
                textAntenna.setVisibility(View.VISIBLE);
                textAntenna.setText((sat.antenna != 0) ? ("" + sat.antenna) : "");
            }
            else
                textAntenna.setVisibility(View.GONE);

        TextView textNumber = (TextView)row.findViewById(R.id.sat_textNumber);
        if (textNumber != null)
        {
            int svid = sat.svid;
            // A negative number is shifted by 256 unless the system id is 2, so -10 is shown as
            // 246, while for system 2 the negative value is kept.
            if (svid < 0)
            if (sat.ssid != 2)
                svid += 256;
            // The number is shown after a system prefix such as "GPS" or "BD", so GPS satellite 12
            // reads "GPS12".
            textNumber.setText(this.getSatSystemString(sat.satsys()) + svid);
        }

        TextView textHU = (TextView)row.findViewById(R.id.sat_textHU);
        if (textHU != null)
            textHU.setText(__(sat.isSatStatusOK() ? "H " : "U "));

        TextView textEL = (TextView)row.findViewById(R.id.sat_textEL);
        if (textEL != null)
            textEL.setText("" + sat.elevation);

        TextView textAZ = (TextView)row.findViewById(R.id.sat_textAZ);
        if (textAZ != null)
            textAZ.setText("" + sat.azimuth);

        TextView textL1CA = (TextView)row.findViewById(R.id.sat_textL1CA);
        // A value of zero or below is shown as an empty cell rather than 0.
        if (textL1CA != null) 
            textL1CA.setText((sat.sn1 > 0) ? ("" + sat.sn1) : "");
        TextView textL1P = (TextView)row.findViewById(R.id.sat_textL1P);
        if (textL1P != null) 
            textL1P.setText((sat.sn2 > 0) ? ("" + sat.sn2) : "");
        TextView textL2P = (TextView)row.findViewById(R.id.sat_textL2P);
        if (textL2P != null) 
            textL2P.setText((sat.sn3 > 0) ? ("" + sat.sn3) : "");
        TextView textL2C = (TextView)row.findViewById(R.id.sat_textL2C);
        if (textL2C != null) 
            textL2C.setText((sat.sn4 > 0) ? ("" + sat.sn4) : "");
        TextView textL5 = (TextView)row.findViewById(R.id.sat_textL5);
        if (textL5 != null) 
            textL5.setText((sat.sn5 > 0) ? ("" + sat.sn5) : "");
        TextView textL1C = (TextView)row.findViewById(R.id.sat_textL1C);
        if (textL1C != null) 
            textL1C.setText((sat.sn6 > 0) ? ("" + sat.sn6) : "");

        TextView textStatus = (TextView)row.findViewById(R.id.sat_textStatus);
        if (textStatus != null) 
            textStatus.setText(sat.status + " " + statusToString(sat.status));
    }

    /**
     * Table prefix for each system; BeiDou is "BD" here but "BDU" in grouped headers, and any
     * system not listed gets no prefix.
     */
    public String getSatSystemString(SatelliteInfo.SatelliteSystem satsys)
    {
        switch (satsys)
        {
            case EST_GPS     : return "GPS";
            case EST_GLONASS : return "GLO";
            case EST_GALLILEO: return "GAL";
            case EST_QZSS    : return "QZSS";
            case EST_SBAS    : return "SBAS";
            case EST_BEIDOU  : return "BD";
            case EST_IRNSS   : return "IRNSS";
        }
        return "";
    }
    /**
     * Chooses the icon family for the satellite's system; a system not listed falls back to the
     * GPS icon.
     */
    public int imageResourceForSatellite(SatelliteInfo sat)
    {
        switch (sat.satsys())
        {
            case EST_GPS     : return imageResourceForSatType(sat, R.drawable.sat_gps, R.drawable.sat_gpsu, R.drawable.sat_gpsi);
            case EST_GLONASS : return imageResourceForSatType(sat, R.drawable.sat_glns, R.drawable.sat_glnsu, R.drawable.sat_glnsi);
            case EST_GALLILEO: return imageResourceForSatType(sat, R.drawable.sat_gal, R.drawable.sat_galu, R.drawable.sat_gali);
            case EST_QZSS    : return imageResourceForSatType(sat, R.drawable.sat_qzss, R.drawable.sat_qzssu, R.drawable.sat_qzssi);                
            case EST_BEIDOU  : return imageResourceForSatType(sat, R.drawable.sat_beidou, R.drawable.sat_beidouu, R.drawable.sat_beidoui);
            case EST_IRNSS   : return imageResourceForSatType(sat, R.drawable.sat_irnss, R.drawable.sat_irnssu, R.drawable.sat_irnssi);
            case EST_SBAS    : return imageResourceForSatType(sat, R.drawable.sat_sbas, R.drawable.sat_sbasu, R.drawable.sat_sbasi);
        }
        return R.drawable.sat_gps;
    }
    /**
     * "Not visible" wins over "unhealthy": an invisible satellite gets res_i even if it is also
     * unhealthy, a visible unhealthy one gets res_u, and any other gets the normal icon.
     */
    public int imageResourceForSatType(SatelliteInfo sat, int res_gps, int res_u, int res_i)
    {
        int res = res_gps;
        if (!sat.visible)
            res = res_i;
        else
        if (!sat.isSatStatusOK())
            res = res_u;
        return res;
    }

    /**
     * Maps a receiver status code to translated text; any code not listed, such as 25, gives
     * "Undefined". It is used both for display and for sort key 11.
     */
    public String statusToString(int status)
    {
        switch (status)
        {
            case 0 : return __("CA/L1 data used for position computation");
            case 1 : return __("P/L1 data used for position computation");
            case 2 : return __("P/L2 data used for position computation");
            case 3 : return __("Ionosphere-free combination used for position computation");
            case 4 : return __("Measurements are not available");
            case 5 : return __("Ephemeris is not available");
            case 6 : return __("Unhealthy SV");
            case 7 : return __("Time-Frequency parameters from the ephemeris data set may be wrong");
            case 8 : return __("Initial conditions (position and velocity vectors)" + " from the ephemeris data set may be wrong");
            case 9 : return __("Almanac SV health indicator is not available for this satellite");
            case 10 : return __("Unhealthy SV");
            case 11 : return __("\"Alert\" flag (from the word \"HOW\") is set");
            case 12 : return __("Navigation accuracy is worse than those specified by" + " /par/pos/SYS/ura/mask parameter");
            case 13 : return __("This SV is excluded from position computation by the user");
            case 14 : return __("SV with this frequency channel number is excluded" + " from position computation by the user");
            case 15 : return __("This SV is excluded from solution since its system number is unknown");
            case 16 : return __("This SV has elevation lower than the specified mask angle");
            case 17 : return __("Reserved");
            case 18 : return __("Ephemeris data is too old");
            case 19 : return __("This SV does not belong to the constellation the user has selected");
            case 20 : return __("No data from reference station are available for given satellite (DGPS mode only)");
            case 21 : return __("Ghost");
            case 22 : return __("Wrong measurements have been detected by RAIM");
            case 23 : return __("SNR below specified minimum level");
            case 24 : return __("Ionospheric and/or tropospheric corrections are not available");
            case 26 : return __("CLL is not settled");
            case 27 : return __("Ionospheric corrections are not received from base");
            case 28 : return __("Coarse code outlier has been detected");
            case 29 : return __("Ephemeris is not available");
            case 30 : return __("No data from reference station are available for given satellite (RTK mode only)");
            case 31 : return __("No data from reference station are available for given satellite (RTK mode only)");
            case 42 : return __("L2C data used for position computation");
            case 45 : return __("L5 data used for position computation");
            case 46 : return __("L1C data used for position computation");
            case 51 : return __("CA/L1 slot is used in RTK processing");
            case 52 : return __("P/L1 slot is used in RTK processing");
            case 53 : return __("P/L2 slot is used in RTK processing");
            case 54 : return __("P/L1 and P/L2 measurements are used in RTK processing");
            case 55 : return __("CA/L1 and P/L2 measurements are used in RTK processing");
            case 56 : return __("L2C slot is used in RTK processing");
            case 57 : return __("P/L1 and L2C measurements are used in RTK processing");
            case 58 : return __("CA/L1 and L2C measurements are used in RTK processing");
            case 63 : return __("Satellite navigation status is undefined");
            case 71 : return __("L5 slot is used in RTK processing");
            case 72 : return __("CA/L1 and L5 slots are used in RTK processing");
            case 73 : return __("P/L1 and L5 slots are used in RTK processing");
            case 74 : return __("P/L2 and L5 slot are used in RTK processing");
            case 75 : return __("P/L1, P/L2, and L5 slots are used in RTK processing");
            case 76 : return __("CA/L1, P/L2, and L5 slots are used in RTK processing");
            case 77 : return __("L2C and L5 slots are in RTK processing");
            case 78 : return __("P/L1, L2C, and L5 slots are used in RTK processing");
            case 79 : return __("C/A L1, L2C, and L5 slots are used in RTK processing");
        }        
        return __("Undefined");
    }
    /**
     * Passes the full, unfiltered and unsorted array to both drawing views, so the system filters
     * apply only to the table.
     */
    public void updateSkyplot()
    {
        SatelliteInfo[] sats = ReceiverModel.getInstance().getSatellites();
        if (null == sats)
            return;

        if (_drawSkyplot != null)
        {
            _drawSkyplot.setSats(sats);
            _drawSkyplot.invalidate();
        }
        
        
        if (_drawSnR != null)
        {
            // The SnR chart takes the array straight into its field; invalidate then schedules a
            // redraw on the main thread.
            _drawSnR._sats = sats;
            _drawSnR.invalidate();
        }
    }
      /**
       * The flag is set before the timer is cancelled, so a run already under way cancels its task
       * instead of posting. The handler is dropped so no later message reaches update().
       */
      @Override
	  public void closeActivity()
      {
        _timer_canceled = true;
        if (_timer != null)
        {
            _timer.cancel();
            _timer = null;
        }
        _update_table_handler = null;

        ReceiverModel rm = ReceiverModel.getInstance();
        // Turns satellite output off again, undoing enableSatellites from onResume.
        if (null != rm) 
            rm.disableSatellites();

      }
};
