/*
 * Map page contract through which the grip code converts between screen pixels and map
 * coordinates, redraws edited items and reads the zoom level. GripManager relies on
 * convertToScreen, convertToMap, updateComplex and getMapScale.
 */
package com.eldenia.map;

import android.graphics.Point;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TriangleMesh;

import java.util.ArrayList;
import java.util.List;

public interface MapComponent {

    BaseAction getActiveAction();
    void setPoints(List<MapItem> showOnMap);
    void setConvertAndFormat(ConvertAndFormat convertAndFormat);
    List<?> getSelectedObjects();
    /**
     * Read by GripManager.showSideGrips as a power-of-two zoom exponent: side handles appear once
     * 2,000,000 / 2^scale drops below 500.
     */
    float getMapScale();
    int getCurrentColor();
    void setCurrentColor(int color);
    void removeComplex(ComplexMapItem complex);
    /**
     * Called once per affected item after each vertex move in setGripPosition.
     */
    void updateComplex(ComplexMapItem intersectionLineComplex);
    double getSnapSize();
    boolean supportsArcAction();

    void setActiveAction(BaseAction ba);

    void updateItem(MapItem pm);
    void deletePoint(MapItem pm);
    void zoomMenu();
    void setPoints(List<MapItem> showOnMap, List<ComplexMapItem> complexItems, TriangleMesh aplus, Runnable runnable);
    void setNorthDirection(float direction);

    void hideSnapPoint();
    void showSnapPoint(float x, float y);

    void zoomTo(final MapItem pm);
    void zoomTo(ArrayList<PointMapItem> pm);


    /**
     * GripManager passes Coordinate objects here, including WGS84 ones built for each handle.
     */
    Point convertToScreen(Object coordiate);
    /**
     * GripManager.setGripPosition converts the result to CWS before vertices are updated.
     */
    Coordinate convertToMap(Point p);

    Coordinate snap(Coordinate cc);

    ComplexMapItem selectAtPoint(Coordinate startPoint);

    void zoomIn();
    void zoomOut();
    void zoomAll();
    void zoomAllPoints();
    void addToSelection(ComplexMapItem complexItem);

    void selectAtPoint(Coordinate coordinate, SelectionRunnable runnable);

    void setDrawTexts(boolean drawPoints, boolean drawTexts, boolean drawDimensions);
    double getTextSize();

    void moveGripToPosition(GripPoint dragGrip, Coordinate coordinate);

    void createSnapshot(String s);
    void setMapListener(MapEventListener mapBridgeListener);

    void setStakeoutMode(boolean enabled);
}
