/*
 * Binds each point of a selection list to a row with a name button, grid north/east/up text, code,
 * comment and distance to the current position. getView gets a coordinate for the item. It prefers
 * the item's own coordinate clone and falls back to getPointCoordinate, which picks by the type of
 * the active data source. The static _initialSelectedPointName is shared by every adapter
 * instance: the row whose name equals it gets a filled star, and other rows ask the optional
 * IsInUse callback how to mark them and whether to disable their button. setSelected looks a point
 * up by name in the job database or the catalogs and sets its selected flag.
 */
package com.eldenia.selectpoint;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSDesignPoint;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.storage.TSPoint;
import com.eldenia.utils.list.ListItem;

import java.util.List;

public class SelectPoint2ListAdapter extends ListItemAdapter {

    /**
     * Optional callback; when it is null every non-current row is treated as NOTHING, so its
     * button stays enabled and shows no icon.
     */
    public IsInUse _isInUse = null;

    /**
     * Static, so a name set through setSelectedPointName is seen by every adapter instance until
     * it is set again; getCurItemName returns it.
     */
    public static String _initialSelectedPointName;

    public static void setSelectedPointName(String name) {
        _initialSelectedPointName = name;
    }
    /**
     * Decides which concrete point types getPointCoordinate reads; setSelected does not use it and
     * reads the data source of its argument instead.
     */
    public SelectPointDataSource _selectedDataSource;

    public SelectPoint2ListAdapter(Context context,
                                   List<ListItem> list, View.OnClickListener button_click_listener,
                                   IsInUse isInUse,
                                   SelectPointDataSource initialDataSource) {
        super(context, R.layout.list_points_select, list, button_click_listener);
        _isInUse = isInUse;
        _selectedDataSource = initialDataSource;
    }

    @Override
    public String getSortTypeKey() {
        // Same constant as getSaveRestoreItemName returns.
        return "SelectedPoints";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String name = "";
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_points_select, parent, false);
        ListItem item = getItem(position);

        Button b = (Button) rowView.findViewById(R.id.buttonAction);
        if (b != null) {
            // The button carries the item as its tag, so the shared click listener can tell which
            // row was pressed.
            b.setTag(item);
            // Trajectories and empty positions get no action: the button is disabled, hidden and
            // loses its listener.
            if ((item == null) || (item instanceof SurveyTrajectory)) {
                b.setEnabled(false);
                b.setVisibility(View.INVISIBLE);
                b.setOnClickListener(null);
            } else {
                b.setEnabled(true);
                b.setVisibility(View.VISIBLE);
                b.setOnClickListener(_click_listener);
            }

            String curName = getCurItemName();
            if (item != null)
                name = item.getName();

            // Marking runs only when a current name is set; otherwise the enabled state chosen
            // above stays as it is.
            if ((curName != null) && (curName.length() > 0)) {
                if (curName.equals(name)) {
                    // The current point gets a filled star and is not checked against IsInUse, so
                    // its button keeps the enabled state set above.
                    Drawable d = getDrawable(getContext(), android.R.drawable.star_big_on);
                    // setCompoundDrawables draws nothing unless bounds are set, so the icon gets a
                    // fixed square size here.
                    d.setBounds(0, 0, 76, 76);
                    b.setCompoundDrawables(d, null, null, null);
                } else {
                    // MARK and MARK_AND_DISABLE show an empty star, MARK2 a checked box, and
                    // NOTHING and DISABLE show no icon; DISABLE and MARK_AND_DISABLE also disable
                    // the button.
                    IsInUse.IsInUseAction markAction = IsInUse.IsInUseAction.NOTHING;
                    if (_isInUse != null)
                        markAction = _isInUse.isInUse(name);
                    if ((markAction == IsInUse.IsInUseAction.MARK) || (markAction == IsInUse.IsInUseAction.MARK2) ||
                            (markAction == IsInUse.IsInUseAction.MARK_AND_DISABLE)) {
                        int id = android.R.drawable.btn_star_big_off;
                        if (markAction == IsInUse.IsInUseAction.MARK2)
                            id = android.R.drawable.checkbox_on_background;
                        Drawable d = getDrawable(getContext(), id);
                        d.setBounds(0, 0, 76, 76);
                        b.setCompoundDrawables(d, null, null, null);
                    }
                    b.setEnabled((markAction != IsInUse.IsInUseAction.DISABLE) && (markAction != IsInUse.IsInUseAction.MARK_AND_DISABLE));
                }
            }

        }

        TextView tvNorth = (TextView) rowView.findViewById(R.id.textPointNorth);
        TextView tvEast = (TextView) rowView.findViewById(R.id.textPointEast);
        TextView tvUp = (TextView) rowView.findViewById(R.id.textPointUp);
        TextView tvCode = (TextView) rowView
                .findViewById(R.id.textPointCode);
        TextView tvComment = (TextView) rowView
                .findViewById(R.id.textPointDescription);
        TextView tvDistance = (TextView) rowView
                .findViewById(R.id.textPointDistance);
        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();

        // The item's own coordinate clone wins; the data-source-specific coordinate is used only
        // when the item returns none, and it is cloned so the steps below work on a copy.
        Coordinate point_pos = (item != null) ? getPointCoordinate(item) : null;
        Coordinate original_point_pos = (item != null) ? item.getCoordinateClone() : null;
        if (original_point_pos != null) {
            point_pos = original_point_pos.clone();
        } else if (point_pos != null) {
            point_pos = point_pos.clone();
        }

        // These defaults keep the three coordinate fields blank when no coordinate is found.
        String[] str = {"", "", ""};
        String string_distance = "";
        if (point_pos != null) {
            Coordinate cws_coord = point_pos.clone();
            // Converts the copy to grid values before formatting, so the north/east/up strings and
            // the distance both come from the same converted coordinate.
            convertAndFormat.toCWSGrid(cws_coord);
            str = convertAndFormat.coordinateToStrings(cws_coord);

            double distance = getDistanceToCurrentPosition(cws_coord);
            String distance_str = "";
            // A NaN distance is shown as "---" instead of a number.
            if (!Double.isNaN(distance))
                distance_str = convertAndFormat.heightToStringWithUnits(distance);
            else
                distance_str = "---";

            string_distance = distance_str;
        }

        b.setText(name);
        tvNorth.setText((str != null && str.length > 0) ? str[0] : "");
        tvEast.setText((str != null && str.length >= 1) ? str[1] : "");
        tvUp.setText((str != null && str.length >= 2) ? str[2] : "");
        tvCode.setText((item != null) ? item.getCode() : "");
        tvComment.setText((item != null) ? item.getComment() : "");

        tvDistance.setText(string_distance);

        return rowView;
    }

    /**
     * On Lollipop and later the theme-aware overload is used; older releases fall back to the
     * one-argument call.
     */
    public static Drawable getDrawable(Context context, int id) {
        if (android. os. Build. VERSION. SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            return context.getResources().getDrawable(id, context.getTheme());
        else
            return context.getResources().getDrawable(id);
    }

    @Override
    public String getSaveRestoreItemName() {
        return "SelectedPoints";
    }

    @Override
    public boolean doDeleteItem(ListItem item) {
        // Always returns false and leaves the item as it is.
        return false;
    }

    @Override
    public String getCurItemName() {
        return _initialSelectedPointName;
    }

    @Override
    public IDistanceCalculator getDistanceCalculator() {
        return ConvertAndFormat.getInstance();
    }
    /**
     * Returns an empty new Coordinate when there is no data source or when the item matches no
     * type handled for that source.
     */
    public Coordinate getPointCoordinate(ListItem selectedPoint) {
        Coordinate c = new Coordinate();

        if (_selectedDataSource == null)
            return c;

        switch (_selectedDataSource.type) {
            case SURVEY: {
                if (selectedPoint instanceof SurveyPoint)
                    c = ((SurveyPoint)selectedPoint).position.getCoordinateClone();
                else if (selectedPoint instanceof CSSurveyPoint)
                    c = ((CSSurveyPoint)selectedPoint).c;
                else if (selectedPoint instanceof SurveyTrajectory) {
                    // A trajectory is represented by its first vertex; a trajectory without
                    // vertexes keeps the empty coordinate.
                    SurveyTrajectory tr = (SurveyTrajectory)selectedPoint;
                    if (tr.hasVertexes()) {
                        GPSEpoch ep = tr.getVertex(0);
                        if (ep != null) {
                            c = ep.getCoordinateClone(); // coordinate of first vertex will be used
                        }
                    }
                }
            }
            break;
            case DESIGN: {
                if (selectedPoint instanceof DesignPoint)
                    c = ((DesignPoint)selectedPoint).getCoordinate();
                else if (selectedPoint instanceof CSDesignPoint)
                    c = ((CSDesignPoint)selectedPoint).c;
            }
            break;
            case CATALOG: {
                if (selectedPoint instanceof CatalogPoint)
                    c = ((CatalogPoint)selectedPoint).getCoordinate();
                else if (selectedPoint instanceof Coordinate)
                    c = (Coordinate)selectedPoint;
            }
            break;
            case TS: {
                c = ((TSPoint)selectedPoint).getCoordinate();
            }
            break;
            case RTKBASE: {
                // RTK base parameters hold latitude, longitude and altitude, so the coordinate is
                // built as WGS84 from them.
                RoverRTKBaseParameters rtk = (RoverRTKBaseParameters)selectedPoint;
                c = Coordinate.WGS84Coordinate(rtk.latitude, rtk.longitude, rtk.altitude);
            }
            break;
            default:
                break;
        }
        return c;
    }

    /**
     * Resolves the point by name in the store that matches the point's own data source and sets
     * its selected flag. A null point, a null data source, an unhandled type or a name that is not
     * found changes nothing.
     */
    public void setSelected(SelectedPoint selectedPoint, boolean isSelected) {
        if ((selectedPoint == null) || (selectedPoint.dataSource == null))
            return;

        ListItem item = null;
        switch (selectedPoint.dataSource.type) {
            case SURVEY:
                item = JobDB.getInstance().findSurveyPoint(selectedPoint.name);
                break;
            case DESIGN:
                item = JobDB.getInstance().findDesignPoint(selectedPoint.name);
                break;
            case CATALOG:
                item = Catalogs.getInstance().getPoint(selectedPoint.name);
                break;
            case TS:
                item = JobDB.getInstance().findTSPoint(selectedPoint.name);
                break;
            case RTKBASE:
                item = JobDB.getInstance().findRTKBaseByName(selectedPoint.name);
                break;
            default:
                return;
        }

        if (item != null) {
            item.setSelected(isSelected);
        }
    }
}
