/*
 * Shows job database points and extra graphics on a map, with a Layers menu item that chooses
 * which point groups appear. Five static flags, shared by every instance, record the chosen
 * groups. The chooser dialog changes one flag per callback and calls resetPoints, which gathers
 * points from JobDB and the catalogs plus items from BaseMapActivity.additionalGraphics and hands
 * them to the map fragment. The map listener built here derives the map region from those extra
 * graphics.
 */
package com.eldenia.storage.gui;

import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseMapActivity;
import com.eldenia.map.MapComponent;
import com.eldenia.maplist.map.BaseProviderMapActivity;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.dialogs.ListMultiChooserDialog;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseMapActivity extends BaseProviderMapActivity {
    /**
     * Static, so the choices persist across instances. All start false, so only the extra graphics
     * show until layers are turned on.
     */
    public static boolean showSurveyPoints, showDesignPoints, showTSPoints, showRTKBasesPoints, showCatalogPoints;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean res = super.onCreateOptionsMenu(menu);

        // Id 48 links this item to the check in onOptionsItemSelected; 123 is its order in the
        // menu.
        MenuItem layers = menu.add(Menu.NONE, 48, 123, __("Layers"));
        layers.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return res;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == 48) { //Layers
            // Positions 0 to 4 follow the label order in the dialog below, and the same numbers
            // pick the flag in the callback.
            ArrayList<Integer> initialSelectedPosition = new ArrayList<>();

            if(showSurveyPoints){
                initialSelectedPosition.add(0);
            }
            if(showDesignPoints){
                initialSelectedPosition.add(1);
            }
            if(showTSPoints){
                initialSelectedPosition.add(2);
            }
            if(showRTKBasesPoints){
                initialSelectedPosition.add(3);
            }
            if(showCatalogPoints){
                initialSelectedPosition.add(4);
            }
            new ListMultiChooserDialog(Arrays.asList(__("Survey Points"),__("Design Points"),__("TS Points"),__("RTK Bases"),__("Catalog Points")),
                                       initialSelectedPosition, new ListMultiChooserDialog.ParamRunnable() {
                @Override
                public void run(int i, boolean b) {
                    if(i == 0){
                        showSurveyPoints = b;
                    } else if(i == 1){
                        showDesignPoints = b;
                    } else if(i == 2){
                        showTSPoints = b;
                    } else if(i == 3){
                        showRTKBasesPoints = b;
                    } else if(i == 4){
                        showCatalogPoints = b;
                    }
                    resetPoints();
                }
            }).show(getSupportFragmentManager(), "");
        }

        // Every item, Layers included, is also passed on to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void resetPoints() {
        Fragment f = null;
        f = getSupportFragmentManager().findFragmentById(R.id.map);
        // If the map fragment is missing or of another type, nothing is redrawn.
        MapComponent m = f instanceof MapComponent ? (MapComponent) f : null;
        if (m != null) {
            ArrayList<MapItem> points = new ArrayList<>();

            if(showSurveyPoints){
                points.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getSurveyPoints()));
            }
            if (showDesignPoints) {
                points.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getDesignPoints()));
            }
            if (showTSPoints) {
                points.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getTSPoints()));
            }
            if(showRTKBasesPoints) {
                points.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getRTKBases()));
            }
            if(showCatalogPoints) {
                List<CatalogPoint> catalogPoints = Catalogs.getInstance().getCatalogPoints();
                // Catalog points may be null, and then that group is skipped.
                if (catalogPoints != null) {
                    points.addAll(ListConverter.convertToMapItemArrayList(catalogPoints));
                }
            }

            ArrayList<ComplexMapItem> complexObjects = new ArrayList<>();
            if (BaseMapActivity.additionalGraphics != null) {
                for (int i = 0; i < BaseMapActivity.additionalGraphics.size(); ++i) {
                    Object o = BaseMapActivity.additionalGraphics.get(i);
                    // The two checks are separate, so an object that is both kinds goes into both
                    // lists.
                    if (o instanceof PointMapItem) {
                        points.add((PointMapItem) o);
                    }
                    if (o instanceof ComplexMapItem) {
                        complexObjects.add((ComplexMapItem) o);
                    }
                }
            }

            // The complex list holds only extra graphics, and the last two arguments are null.
            m.setPoints(points, complexObjects, null, null);

            MapSettings mapSettings = MapSettings.getInstance();
            m.setDrawTexts(mapSettings.isDrawTextNames(), mapSettings.isDrawTextCodes(), mapSettings.isDrawTextHeights());

            m.setMapListener(getMapEventListener());

            // The zoom covers only the extra point graphics, not the database points, and is
            // skipped when there are none.
            if (BaseMapActivity.additionalGraphics != null) {
                ArrayList<PointMapItem> pointMapItems = new ArrayList<>();
                for (int i = 0; i < BaseMapActivity.additionalGraphics.size(); ++i) {
                    Object o = BaseMapActivity.additionalGraphics.get(i);
                    if (o instanceof PointMapItem) {
                        pointMapItems.add((PointMapItem) o);
                    }
                }
                if (pointMapItems.size() > 0) {
                    m.zoomTo(pointMapItems);
                }
            }
        }
    }

    public MapEventListener getMapEventListener(){
        return new MapEventListener() {
            @Override
            public boolean setMapRegion(MapRegion mapRegion) {
                // Returns false, so a region is never accepted from the map.
                return false;
            }

            @Override
            public MapRegion getMapRegion() {
                // The region is the bounding box of every extra graphic that is a ListItem whose
                // coordinate converts to WGS84. It is passed as top latitude, left longitude,
                // bottom latitude, right longitude; with no extra graphics the method returns
                // null.
                if (BaseMapActivity.additionalGraphics != null && BaseMapActivity.additionalGraphics.size() > 0) {
                    ConvertAndFormat cf = ConvertAndFormat.getInstance();
                    Boundary b = new Boundary();
                    for (Object o : BaseMapActivity.additionalGraphics) {
                        if (o instanceof ListItem) {
                            Coordinate c = ((ListItem) o).getCoordinateClone();
                            if (c != null && cf.toWGS84(c)) {
                                b.addPoint(c.lat(), c.lon(), c.alt());
                            }
                        }
                    }
                    return new MapRegion(b.getMaxLat(), b.getMinLon(), b.getMinLat(), b.getMaxLon());
                }
                else{
                    return null;
                }
            }

            @Override
            public List<ComplexMapItem> getComplexItems() {
                return DatabaseMapActivity.this.getComplexMapItems();
            }

            // Vertex edits are ignored on this map.
            @Override
            public void modifyComplexObjectVertex(ComplexMapItem obj, int vertexNum, int vertexType, long vertexDbId) {

            }

            @Override
            public void modifyComplexObjectVertex(ComplexMapItem obj, int vertexNum, String vertexCaption, double lat, double lon, double alt) {

            }
        };
    }

    /**
     * The listener's getComplexItems delegates here, and this class returns null.
     */
    public List<ComplexMapItem> getComplexMapItems(){
         return null;
    }
}
