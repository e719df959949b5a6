/*
 * Adds a switchable map pane to the sortable, searchable list activity: the list view and the
 * R.id.maplayout view are shown alternately, and the menu is rebuilt to match. The map fragment is
 * created lazily by setMapFragment, then initMapComponent pushes all items to it and, once the
 * points are set, applies listener, north direction, zoom, location and rangefinder hookup.
 * Visibility is saved as "ShowMap", read back in onCreate into _showMap and consumed once in
 * onResume. Choosing a map provider starts MapProviderActivity with request code 47, whose OK
 * result replaces the fragment.
 */
package com.eldenia.maplist.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapFragmentCreator;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.maplist.R;
import com.eldenia.maplist.map.MapProviderActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;
import com.opendesign.android.TeighaDWGJni;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ListWithMapSortAndSearchActivity extends ListWithSortAndSearchActivity implements UpdateMapAfterUserInteraction, MapItemClickListener{
	
	/**
	 * Set only from saved state when _initMap holds; onResume resets it before switching, so the
	 * restored map is shown once.
	 */
	public boolean _showMap=false;
	/**
	 * From the "InitMap" intent extra, default true; when false a saved "ShowMap" is ignored.
	 */
	public boolean _initMap = true;
	
	/**
	 * Assigned only in setMapFragment; initMapComponent creates it on first use while it is null.
	 */
	public Fragment _mapFragment = null;
	public void onCreate(Bundle savedInstanceState, int contentviewid)
	{
		super.onCreate(savedInstanceState, contentviewid);
		
		_initMap = getIntent().getBooleanExtra("InitMap", true);
    
		
		if(_initMap && savedInstanceState != null && savedInstanceState.containsKey("ShowMap"))
		{
			_showMap = savedInstanceState.getBoolean("ShowMap", false);
		}
	}

	public void setMapFragment()
	{
		// The creator receives the fragment currently in R.id.map; a null result leaves the
		// container and _mapFragment unchanged.
		Fragment mapFragment = MapFragmentCreator.createMapFragment(getSupportFragmentManager().findFragmentById(R.id.map));
	 	if(mapFragment != null)
	 	{
	 		getSupportFragmentManager().beginTransaction()
	 		  .replace(R.id.map, mapFragment)
	 		  .commitAllowingStateLoss();	 		
	 		_mapFragment = mapFragment;
	 		if(_mapFragment instanceof MapLocationServices)
	 			((MapLocationServices) _mapFragment).setMapItemClickListener(this);
	 		
	 		
	 		boolean DXF = (MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.DXF);
	 		
	 		// Color mode and screen scale are set only for the DXF provider with the Teigha
	 		// library loaded.
	 		if(DXF && TeighaDWGJni.loadedLibrary == TeighaDWGJni.LIBRARY.TEIGHA)
	 		{
        		TeighaDWGJni.setColorMode(MapSettings.getInstance().getDwgColorMode());
        		int px = dpToPx(1);
        		TeighaDWGJni.setScreenScale(px);
	 		}
	 		
	 		
	 		
	 	}	
	}
	
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Uses the physical horizontal density, not the density bucket: with xdpi 320, 1 dp gives
		// round(1 * 320/160) = 2 px.
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
		return px;
	}
	
	public void onResume() {
        super.onResume();			
			View mapLayout = getMapView();
			if(mapLayout == null)
				return;
			
			// The flag is cleared first; switchToMap toggles, so it turns the hidden map on.
			if(_showMap)
			{
				_showMap = false;
				switchToMap();
			}
			// Covers both a map just switched on and one already visible.
			if(mapLayout.getVisibility() == View.VISIBLE)
			{
					initMapComponent();
			}
		
	}
	
	
	
	public void initMapComponent(){
		
		
		 if(_mapFragment == null)
		 {
			 setMapFragment();
		 }
		 
		 if(_mapFragment instanceof MapComponent){
			 final MapComponent mapComponent = (MapComponent) _mapFragment;
			 // Uses getAllItems, while refreshMapPoints later sends getItems.
			 List<MapItem> mapitems = ListConverter.convertToMapItemArrayList(getAllItems());
				
			 
			 
			 
			 MapSettings mapSettings = MapSettings.getInstance();
			 mapComponent.setDrawTexts(mapSettings.isDrawTextNames(), mapSettings.isDrawTextCodes(), mapSettings.isDrawTextHeights());
			 
			 
			 // The runnable runs after the points are set, so zoomAllPoints sees them.
			 mapComponent.setPoints(mapitems, null, null, new Runnable(){

					@Override
					public void run() {
						mapComponent.setMapListener(getMapEventListener());					
						
						double rotation = 0.0;
						String jcsxml = getConvertAndFormatXml();
						// Rotation is read only when a localization project is present; otherwise
						// north stays at 0.
						if(jcsxml.indexOf("<LOCALIZATION_PROJECT")!= -1)
						{
							// Example: VALUE="0,5236" gives 0.5236 rad, about 30 degrees. A
							// missing tag leaves the rotation at 0.
							rotation = extractXMLTag(jcsxml,"NAME=\"ROTATION\" VALUE=\"");
							// extractXMLTag returns NaN when the tag or its closing quote is
							// missing, and 0.0 for non-numeric text.
							if(Double.isNaN(rotation))
								rotation = 0.0;
						}

						// rotation is in radians, north direction is set in degrees
						mapComponent.setNorthDirection((float) (rotation*180/Math.PI));
						mapComponent.zoomAllPoints();
						
						if(mapComponent instanceof MapLocationServices)
							((MapLocationServices) mapComponent).showCurrentLocation(true);
						if(mapComponent instanceof RangefinderListener)
						{
							// onPause clears this registration by passing null.
							UtilsCommunication.setRangefinderDataListener((RangefinderListener) mapComponent);
						}
							
						
					}
					 
				 });		
		 }
	}
	
	
	/**
	 * Must not return null, since initMapComponent calls indexOf on it.
	 */
	abstract public String getConvertAndFormatXml();	

	/**
	 * While the map is hidden the provider and zoom items are removed and the toggle shows the map
	 * icon; while it is visible the toggle shows the list icon and the two items are added.
	 * findItem guards against adding them twice when the menu is rebuilt.
	 */
	public boolean onCreateOptionsMenu(Menu menu, int resource) {
		boolean result = super.onCreateOptionsMenu(menu, resource);
		
		View mapLayout = getMapView();
		boolean mapAvailable = mapLayout != null && mapLayout.getVisibility()==View.VISIBLE;		
		
		if(!mapAvailable)
		{
			menu.removeItem(R.id.action_map_provider);
			menu.removeItem(R.id.action_zoomall);
			MenuItem mapitem = menu.findItem(R.id.action_map);
			if(mapitem != null)
				mapitem.setIcon(R.drawable.button_map);
		}else
		{
			MenuItem mapitem = menu.findItem(R.id.action_map);
			if(mapitem != null)
				mapitem.setIcon(R.drawable.button_list);
			
			
			if(menu.findItem(R.id.action_map_provider) == null)
			{
				MenuItem _mapprovider = menu.add(0,R.id.action_map_provider,123,__("MapProvider"));
				_mapprovider.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
			
			if(menu.findItem(R.id.action_zoomall) == null)
			{
				MenuItem _zoomall = menu.add(0,R.id.action_zoomall,124,__("Zoom All"));
				_zoomall.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
			
		}
		
		return result;
	}
	
	/**
	 * Null means the layout has no map; every caller treats null that way.
	 */
	public View getMapView()
	{
		return findViewById(R.id.maplayout);
	}
	
	public MapEventListener getMapEventListener()
	{
		// Region is recomputed from the items on each call; setMapRegion refuses changes by
		// returning false and both vertex edits do nothing.
		MapEventListener listener = new MapEventListener(){

			@Override
			public MapRegion getMapRegion() {
				ConvertAndFormat cf = ConvertAndFormat.getInstance();
				
				Boundary b = new Boundary();
				List<ListItem> items = getItems();
				if(items!=null)
					for(int i = 0; i<items.size(); i++)
					{
						ListItem item = items.get(i);
						Coordinate c = null;
						if(item != null)
							c = item.getCoordinateClone();
						// Items with no coordinate, or whose coordinate fails WGS84 conversion,
						// add nothing to the boundary.
						if(c != null && cf != null && cf.toWGS84(c))
							b.addPoint(c.lat(), c.lon(), c.alt());
					}
				// Arguments run max lat, min lon, min lat, max lon: the north-west corner, then
				// the south-east corner.
				MapRegion region = new MapRegion(b.getMaxLat(),b.getMinLon(),b.getMinLat(),b.getMaxLon());
				
				
				return region;
			}

			@Override
			public boolean setMapRegion(MapRegion region) {
				return false;
			}

			@Override
			public List<ComplexMapItem> getComplexItems() {
				return getComplexMapItems();
			}

			@Override
			public void modifyComplexObjectVertex(ComplexMapItem obj,
					int vertexIndex, String csid, double lat, double lon,
					double alt) {
				
			}

			@Override
			public void modifyComplexObjectVertex(ComplexMapItem obj,
					int vertexIndex, int pointtype, long pointdbid) {
				
			}
		};
		
		return listener;
	}
	
	/**
	 * No complex items by default.
	 */
	public List<ComplexMapItem> getComplexMapItems() {
		return null;
	}
	
	/**
	 * Reads the text after tagName up to the next double quote and parses it with a comma decimal
	 * turned into a point: for tagName NAME="ROTATION" VALUE=" and text VALUE="1,5" it reads
	 * "1,5", then "1.5", and returns 1.5.
	 */
	public double extractXMLTag(String jcsxml, String tagName )
	{
		String tagvaluedelimitateor = "\"";
		
		int tagindex = jcsxml.indexOf(tagName);
		if( tagindex == -1 )
			return Double.NaN;
		
		// The search starts after the tag, so quotes inside tagName itself are not taken as the
		// end.
		int tagvalueendindex = jcsxml.indexOf(tagvaluedelimitateor.charAt(0),tagindex+tagName.length());
		
		if( tagvalueendindex == -1 )
			return Double.NaN;
		
		String tagvalue = jcsxml.substring(tagindex+tagName.length(), tagvalueendindex);
		tagvalue = tagvalue.replace(",", ".");
		
		try{
			double doublevalue = Double.parseDouble(tagvalue);
			return doublevalue;
		}catch(NumberFormatException nfe)
		{
			return 0.0;
		}
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        if (item.getItemId() == R.id.action_map) {
            switchToMap();
            return true;
        }
        if (item.getItemId() == R.id.action_map_provider) {
            // Request code 47 is matched in onActivityResult.
            startActivityForResult(new Intent(this, MapProviderActivity.class), 47);
            return true;
        }
        // With the map visible, Home returns to the list instead of the default navigation.
        if (item.getItemId() == android.R.id.home) {
            View mapLayout = getMapView();
            boolean mapAvailable = mapLayout != null && mapLayout.getVisibility()==View.VISIBLE;
            if(mapAvailable)
            {
                switchToMap();
                return true;
            }else
            {
                return super.onOptionsItemSelected(item);
            }
        }
        if (item.getItemId() == R.id.action_zoomall) {
            Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);
            if(mapFragment != null && mapFragment instanceof MapComponent)
                ((MapComponent) mapFragment).zoomAllPoints();
            
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }    
    
    
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  
    // Decides finishing from the fragment still in place, then installs the newly chosen
    // provider's fragment.
    if(requestCode == 47 && resultCode == Activity.RESULT_OK)
    {
    	Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.map);
    	if(fragment!=null && MapFragmentCreator.shouldFinish(fragment))
    	{
    		finish();
    	}
    	setMapFragment();

    }
    
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onPause() {
      Log.d("Message","onPause");
      getSupportFragmentManager().findFragmentById(R.id.map);
      
      // Stops rangefinder data reaching the map component while paused.
      UtilsCommunication.setRangefinderDataListener(null);
      
      super.onPause();
  }  

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
  }
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);
	  
	  View mapLayout = getMapView();
      boolean mapAvailable = mapLayout != null && mapLayout.getVisibility()==View.VISIBLE;
      // Read back in onCreate as _showMap.
      savedInstanceState.putBoolean("ShowMap",mapAvailable);
  }
 
  /**
   * Prefers the scroll container so the whole list area is shown or hidden.
   */
  public View getListViewToShowOrHide()
  {
	  View scroll = getListViewScroll();
	  if(scroll == null)
		  return getListView(); 
	  return scroll;
  }
  public void switchToMap()
    {
    
      View mapLayout = getMapView();
      if(mapLayout == null)
    	  return; //maplist has no map
      
      if(mapLayout.getVisibility()==View.VISIBLE)
          {
          	  mapLayout.setVisibility(View.GONE);
              getListViewToShowOrHide().setVisibility(View.VISIBLE);
          }else
          {
              // The component is initialised before the map is shown; the filter field is hidden
              // along with the list.
              initMapComponent();
              getFilterEditText().setVisibility(View.GONE);
              getListViewToShowOrHide().setVisibility(View.GONE);
              mapLayout.setVisibility(View.VISIBLE);
              mapLayout.setFocusable(true);
          }
      
      // Rebuilds the menu so onCreateOptionsMenu swaps icons and items.
      invalidateOptionsMenu();

    }

    public void zoomToPoint(final MapItem item) {
	   Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);
	   if(mapFragment != null && mapFragment instanceof MapComponent)
		 ((MapComponent) mapFragment).zoomTo(item);
    	
	}
    
    
    public void refreshMapPoints(){
		Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);
		 if(mapFragment != null && mapFragment instanceof MapComponent)
		 {
			 ((MapComponent) mapFragment).setPoints(ListConverter.convertToMapItemArrayList(getItems()));
			 MapSettings mapSettings = MapSettings.getInstance();
			 ((MapComponent) mapFragment).setDrawTexts(mapSettings.isDrawTextNames(), mapSettings.isDrawTextCodes(), mapSettings.isDrawTextHeights());
		 }
			 		
	}
    
    public boolean isOnMapNow()
    {
    	View mapLayout = getMapView();
    	if(mapLayout == null)
    		return false;
    	return mapLayout.getVisibility() == View.VISIBLE;
    }
    
    @Override
    public void doDeleteOneItem(ListItem item)
    {
		super.doDeleteOneItem(item);
		
		Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);
	 	// Only MapItem instances are removed from the map.
	 	if(mapFragment != null && mapFragment instanceof MapComponent && item instanceof MapItem)
    	{
	 		((MapComponent) mapFragment).deletePoint((MapItem)item);
		} 
    }

	@Override
	public void onUpdateMapAfterUserInteraction() {
		
	}
	@Override
	public void onStartUserMoveAction() {
		// Hides the drawView overlay while the user moves the map.
		View drawView = findViewById(R.id.drawView);
		if(drawView != null)
			drawView.setVisibility(View.GONE);
    	
		
		
	}

	@Override
	public void onMapItemWindowClick(MapItem item) {
		String name = item.getName();
		
		for(ListItem listitem : getItems())
		{
			// Compares only the final path part, so "dir/a.txt" matches a map item named "a.txt";
			// each match opens the info menu and updates the map item.
			String listitemname = new File(listitem.getName()).getName();
			if(listitemname.equals(name))
			{
				showInfoMenu(listitem);
				updateMapItem(item);
			}
		}
		
	}
	
	public void updateMapItem(MapItem mapitem)
	{
		View mapLayout = getMapView();
		if(mapLayout==null)
			return;
		
		// Nothing is updated while the list is shown.
		if(mapLayout.getVisibility()!=View.VISIBLE)//not on the map now
		{
			
		}else
		{
			Fragment _map = getSupportFragmentManager().findFragmentById(R.id.map);
        	if(_map instanceof MapComponent)
        		((MapComponent) _map).updateItem(mapitem);
		}
	}
	
	public void zoomMapTo(MapItem mapitem)
	{
		// Switching creates the fragment through initMapComponent; the cast expects R.id.map to
		// hold a MapComponent or nothing.
		if(!isOnMapNow())
			switchToMap();
		MapComponent mapComponent = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);
		if(mapComponent!=null)
		{
			mapComponent.zoomTo(mapitem);
		}
	}
	
	/**
	 * No extra item actions by default; doMenuActionClicked likewise ignores clicks.
	 */
	@Override
	public void createActionNamesAndIds(ListItem item, ArrayList<CharSequence> action_names, ArrayList<Integer> action_ids) {
		
	}
	@Override
	public void doMenuActionClicked(int action_id, ListItem item) {
		
	}
}
