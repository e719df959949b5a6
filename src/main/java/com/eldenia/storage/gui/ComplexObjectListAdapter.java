/*
 * Adapts a list of complex objects to rows that show id, type and measurements chosen by type, and
 * provides static naming and geometry helpers that the edit activities also call. Circles show a
 * radius, polylines, polygons and arcs show vertex count, perimeter and area, and text objects
 * show their name. Deletion and the map item list go straight to the shared JobDB instance.
 * getPerimeter and getArea convert each vertex's coordinate clone to the grid before measuring.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.List;

public class ComplexObjectListAdapter extends ListItemAdapter
{
    /**
     * The constructor's Context cast to JavadActivity, so the adapter must be created from such an
     * activity or the cast throws. It is used for inflating rows and for the __ label call.
     */
    public JavadActivity _context;
    /**
     * Object of the most recently built row, overwritten on every getView call.
     */
    public VSComplexObject _lastObject = null;


    public ComplexObjectListAdapter(Context con, List<ListItem> values, View.OnClickListener click_listener)
    {
        super(con, R.layout.list_complex_objects, values, click_listener);


        _context = (JavadActivity)con;
    }

    @Override
    public IDistanceCalculator getDistanceCalculator()
    {
        return ConvertAndFormat.getInstance();
    }


    /**
     * Maps each of the five types to a display label. An unmatched value gives an empty string,
     * and a null type throws from the switch.
     */
    public static String complexObjectType2String(VSComplexObject.ComplexObjectType type)
    {
        switch (type)
        {
            case CO_POLYLINE : return "Polyline";
            case CO_POLYGON : return "Polygone";
            case CO_CIRCLE : return "Circle";
            case CO_TEXT : return "Text";
            case CO_ARC : return "Arc";
        }

        return "";
    }


    @Override
    public String getSaveRestoreItemName()
    {
        return "RTKBase";
    }

    @Override
    public String getCurItemName()
    {
        return "";
    }


    @Override
    public String getSortTypeKey()
    {
        return "RTKBases";
    }


    @Override
    public boolean doDeleteItem(ListItem item)
    {
        // The item must be a VSComplexObject or the cast throws; the database call decides the
        // result.
        VSComplexObject object = (VSComplexObject)item;

        return JobDB.getInstance().deleteComplexObject(object);
    }

    @Override
    public List<ComplexMapItem> getComplexMapItems()
    {
        return JobDB.getInstance().getComplexItems();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh row is inflated on every call and convertView is not reused, so tags and
        // listeners are always set from scratch.
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.list_complex_objects, parent, false);

        VSComplexObject object = (VSComplexObject)getItem(position);

        _lastObject = object;

        CheckBox checkBox = (CheckBox)rowView.findViewById(R.id.checkbox);

        if (checkBox != null) {

            // The checkbox is shown only in check-mark mode. It carries its object as tag, so this
            // adapter's click handler knows which item was toggled.
            checkBox.setVisibility(isCheckMark() ? View.VISIBLE : View.GONE);

            checkBox.setChecked(object.selected);

            checkBox.setTag(object);
            checkBox.setOnClickListener(this);
        }


        ImageButton buttonAction = (ImageButton)rowView.findViewById(R.id.buttonAction);


        if (buttonAction != null) {

            // The action button also carries its object and forwards clicks to the listener passed
            // to the constructor.
            buttonAction.setTag(object);

            buttonAction.setOnClickListener(_click_listener);
        }


        TextView textId = (TextView) rowView.findViewById(R.id.textId);
        TextView textType = (TextView) rowView.findViewById(R.id.textType);

        TextView textPointCountTitle = (TextView) rowView.findViewById(R.id.textPointCountTitle);
        TextView textPointCount = (TextView) rowView.findViewById(R.id.textPointCount);

        TextView textAreaTitle = (TextView) rowView.findViewById(R.id.textAreaTitle);
        TextView textArea = (TextView) rowView.findViewById(R.id.textArea);

        TextView textPerimeterTitle = (TextView) rowView.findViewById(R.id.textPerimeterTitle);
        TextView textPerimeter = (TextView) rowView.findViewById(R.id.textPerimeter);

        ConvertAndFormat fac = ConvertAndFormat.getInstance();

        textId.setText(""+object.dbid);
        textType.setText(complexObjectType2String(object.type));

        switch (object.type)
        {
            case CO_CIRCLE:

                textPointCountTitle.setText("");
                textPointCount.setText("");

                textAreaTitle.setText(R.string.complex_object_radius);
                // The circle radius comes from getAngle(), the same value the circle editor shows.
                textArea.setText(fac.distanceToStringWithUnits(object.getAngle()));

                textPerimeterTitle.setText("");
                textPerimeter.setText("");
                                  break;

            case CO_POLYLINE :
            case CO_POLYGON  :

                textPointCountTitle.setText(R.string.vertex_count);
                textPointCount.setText(object.vertices.size()+" "+_context.__("vers."));

                textAreaTitle.setText(R.string.complex_object_area);
                textPerimeterTitle.setText(R.string.complex_object_perimeter);

                // Polygons add the closing segment from the last vertex back to the first;
                // polylines do not.
                double perimeter = getPerimeter(object.getVertices(), object.type == VSComplexObject.ComplexObjectType.CO_POLYGON);
                // Area is computed the same way for polylines and polygons, treating the vertex
                // list as a closed ring.
                double area = getArea(object.getVertices());


                textPerimeter.setText(    fac.distanceToStringWithUnits(perimeter));
                textArea.setText(         fac.areaToStringWithUnits(area));

                break;

            case CO_TEXT:

                textPointCountTitle.setText("");
                textPointCount.setText("");

                textAreaTitle.setText(R.string.complex_object_text);
                textArea.setText(object.name);


                textPerimeterTitle.setText("");
                textPerimeter.setText("");

                break;

            case CO_ARC:

                textPointCountTitle.setText(R.string.vertex_count);
                textPointCount.setText(object.vertices.size()+" "+_context.__("vers."));

                textAreaTitle.setText(R.string.complex_object_area);
                textPerimeterTitle.setText(R.string.complex_object_perimeter);

                // For arcs the closed flag is false because the type is CO_ARC, so no closing
                // segment is added.
                perimeter = getPerimeter(object.getVertices(), object.type == VSComplexObject.ComplexObjectType.CO_POLYGON);
                area = getArea(object.getVertices());


                textPerimeter.setText(    fac.distanceToStringWithUnits(perimeter));
                textArea.setText(         fac.areaToStringWithUnits(area));

                break;
        }



        int color = object.getColor();

        // Keep the titles readable when the object color matches the theme background
        if (ThemeUtils.isBlackTheme() && color == Color.BLACK ||
           !ThemeUtils.isBlackTheme() && color == Color.WHITE)
        {
            color = Color.GRAY;
        }

        // Only the three title labels take the object colour; the value labels keep their layout
        // colour.
        textPointCountTitle.setTextColor(color);
        textAreaTitle.setTextColor(color);
        textPerimeterTitle.setTextColor(color);

        return rowView;
    }

    /**
     * Sums 3D straight-line distances between consecutive vertices after converting each
     * coordinate clone to the grid; fewer than two vertices give 0. For (0,0,0), (3,0,0), (3,4,0)
     * the open length is 3 + 4 = 7, and with isClosed the closing 5 makes 12.
     */
    public static double getPerimeter(ArrayList<PointMapItem> coordList, boolean isClosed) {
        double perimeter = 0;
        if (coordList.size () > 1) {
            ConvertAndFormat fac = ConvertAndFormat.getInstance();
            for (int i = 0; i < coordList.size() - 1; i++) {
                PointMapItem point1 = coordList.get(i);
                PointMapItem point2 = coordList.get(i + 1);


                Coordinate coord1 = point1.getCoordinateClone();
                Coordinate coord2 = point2.getCoordinateClone();

                fac.toCWSGrid(coord1);
                fac.toCWSGrid(coord2);
                double dist = InverseTaskDistance3D(coord1, coord2);
                perimeter += dist;
            }
            // Two vertices get no closing segment, since it would only retrace the single edge.
            if (isClosed && coordList.size () > 2) {
                PointMapItem point1 = coordList.get(0);
                PointMapItem point2 = coordList.get(coordList.size() - 1);


                Coordinate coord1 = point1.getCoordinateClone();
                Coordinate coord2 = point2.getCoordinateClone();
                fac.toCWSGrid(coord1);
                fac.toCWSGrid(coord2);
                double dist = InverseTaskDistance3D(coord1, coord2);
                perimeter += dist;
            }
        }
        return perimeter;
    }

    // Shoelace formula on grid coordinates
    public static double getArea(ArrayList<PointMapItem> coordList) {
        double area = 0.0;
        // With fewer than two vertices the area stays 0.
        if (coordList.size () > 1) {
            ConvertAndFormat fac = ConvertAndFormat.getInstance();
            for (int i = 0; i < coordList.size(); i++) {
                PointMapItem point0 = coordList.get(i);
                Coordinate coord0 = point0.getCoordinateClone();
                fac.toCWSGrid(coord0);
                // Indices wrap: the first vertex's predecessor is the last, and the last vertex's
                // successor is the first. Each term is therefore e of this vertex times (n of next
                // minus n of previous).
                int i1 = i == 0 ? coordList.size()-1 : i - 1;
                int i2 = i == coordList.size()-1 ? 0 : i + 1;
                PointMapItem point1 = coordList.get(i1);
                PointMapItem point2 = coordList.get(i2);

                Coordinate coord1 = point1.getCoordinateClone();
                Coordinate coord2 = point2.getCoordinateClone();

                fac.toCWSGrid(coord1);
                fac.toCWSGrid(coord2);

                area += coord0.e() * (coord2.n() - coord1.n());
            }
                // Example in (e, n): (0,0), (0,1), (1,1), (1,0) give terms 0, 0, -1, -1, so the
                // area is |-2| / 2 = 1. The absolute value makes the result the same for either
                // winding direction. Two vertices always give 0.
                area = Math.abs(area) / 2;
        }
        return area;
    }


    /**
     * Plain Euclidean distance over the first three components of c; for example, differences of
     * 3, 4 and 0 give 5. No projection or scale correction is applied here.
     */
    public static double InverseTaskDistance3D(Coordinate pt1, Coordinate pt2)
    {
        double dX = pt2.c[0] - pt1.c[0];
        double dY = pt2.c[1] - pt1.c[1];
        double dZ = pt2.c[2] - pt1.c[2];
        double dist = Math.sqrt(dX * dX + dY * dY + dZ * dZ);

        return dist;
    }

    /**
     * Names eleven Android colour constants by exact int match. Any other value is returned as its
     * decimal int, which is negative for fully opaque colours because the alpha byte sets the sign
     * bit.
     */
    public static String colorToString(int color)
    {
        if (color == Color.WHITE) return "White";
        if (color == Color.BLACK) return "Black";
        if (color == Color.RED) return "Red";
        if (color == Color.BLUE) return "Blue";
        if (color == Color.GREEN) return "Green";
        if (color == Color.GRAY) return "Gray";
        if (color == Color.DKGRAY) return "DkGray";
        if (color == Color.LTGRAY) return "LtGray";
        if (color == Color.CYAN) return "Cyan";
        if (color == Color.MAGENTA) return "Magenta";
        if (color == Color.YELLOW) return "Yellow";

        return ""+color;
    }
}
