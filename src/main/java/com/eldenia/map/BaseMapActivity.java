package com.eldenia.map;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

import java.util.ArrayList;

public class BaseMapActivity extends JavadActivity implements UpdateMapAfterUserInteraction, MapItemClickListener {
     /**
      * The options-menu id for the Create item. onOptionsItemSelected matches on it.
      */
     public int ACTION_CREATE =123;

    public final int FILE_CHOOSER = 1;
    public int DWG_FILE_CHOOSER = 31;


     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
         super.onCreateOptionsMenu(menu);

         // Create is offered only when a createBlock was registered before this screen was created.
         if (_createBlock!=null) {
             menu.add(0, ACTION_CREATE, 123, __("Create")).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
         }

         return super.onCreateOptionsMenu(menu);
     }
    
     /**
      * Static, so a caller can set it before the activity starts. onDestroy clears it, except
      * when the screen is recreated for a configuration change.
      */
     public static Runnable createBlock;
     /**
      * The block set when this screen was created; another screen's onDestroy leaves it in place.
      */
     public Runnable _createBlock = createBlock;
     /**
      * A mixed list. resetPoints keeps only PointMapItem and ComplexMapItem entries and ignores
      * any other type.
      */
     public static ArrayList<?> additionalGraphics;


     public static void setAdditionalGraphics(ArrayList<?> newlist)
     {
         additionalGraphics = newlist;
     }

     public static void setCreateBlock(Runnable createBlock)
     {
         BaseMapActivity.createBlock = createBlock;
     }

     @Override
     public void closeActivity() {

     }

     @Override
     public void onStartUserMoveAction() {
     }
     
     @Override
     public void onMapItemWindowClick(com.eldenia.utils.map.MapItem mapitem) {
     }

    @Override
    public void onUpdateMapAfterUserInteraction() {
    }

    public void resetPoints()
    {
        // Acts only when the map slot holds a MapComponent. If additionalGraphics is null, the map
        // is left untouched.
        if (getSupportFragmentManager().findFragmentById(R.id.map)instanceof MapComponent)
        {
            MapComponent _mapActivity = (MapComponent)getSupportFragmentManager().findFragmentById(R.id.map);
            ArrayList<MapItem> mPoints = new ArrayList<>();
            ArrayList<ComplexMapItem> complexAll = new ArrayList<>();
            if (additionalGraphics !=null) {
                for (int i = 0; i< additionalGraphics.size(); i++) {
                    Object obj = additionalGraphics.get(i);
                    // The two checks are independent, so an object of both types lands in both
                    // lists.
                    if (obj instanceof PointMapItem)
                        mPoints.add((PointMapItem)obj);
                    if (obj instanceof ComplexMapItem)
                        complexAll .add((ComplexMapItem)obj);
                }

                _mapActivity.setPoints(mPoints, complexAll, null, null);

                MapSettings m = MapSettings.getInstance();
                _mapActivity.setDrawTexts(m.isDrawTextNames(), m.isDrawTextCodes(), m.isDrawTextHeights());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.layout_map_empty);

        // Create the map fragment
        setMapFragment();

    }

    @Override
    public void onDestroy() {
        // Cleared so a later instance shows no Create item unless a new block is set; the screen
        // recreated for a configuration change keeps it.
        if (!isChangingConfigurations())
            createBlock = null;
        super.onDestroy();
    }

    public void setMapFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = MapFragmentCreator.createMapFragment(fragmentManager.findFragmentById(R.id.map));
        if (fragment != null) {
            if (fragment instanceof StakeoutComponent) {
                ((StakeoutComponent) fragment).setStakeTargetType(-1);
            }
            // Replaces whatever sits in R.id.map. commitAllowingStateLoss lets this run after
            // state was saved, but the change is then not restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.map, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final Fragment frContentFragment = getSupportFragmentManager().findFragmentById(R.id.map);
        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
        String cws = convertAndFormat.getCWS().xml;
        int locIndex = cws.indexOf("<LOCALIZATION_PROJECT");

        // Reloads the overlay graphics every time the screen comes back to the front.
        if (frContentFragment instanceof MapComponent) {
            MapComponent _mapActivity = (MapComponent)frContentFragment;
            ArrayList<ComplexMapItem> complexAll = new ArrayList<>();
            resetPoints();

        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == ACTION_CREATE) {
            // The item exists only if _createBlock was non-null when the menu was created. The
            // screen closes right after the block runs.
            _createBlock.run();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


}
