/*
 * Hosts a Yandex MapKit MapView inside a fragment that stands in as a MapComponent. onCreateView
 * sets the API key, initializes MapKit and inflates the view, and onStart and onStop forward
 * lifecycle calls to MapKit and the view. zoomMenu is the only interface method with a body: it
 * offers two choices that call zoomAllPoints or zoomAll. Every other interface method here has an
 * empty body or returns null, zero or false.
 */
package com.eldenia.map.yandexv3;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseAction;
import com.eldenia.map.GripPoint;
import com.eldenia.map.MapComponent;
import com.eldenia.map.R;
import com.eldenia.map.SelectionRunnable;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.mapview.MapView;

import java.util.ArrayList;
import java.util.List;

public class JavadY3MapFragment extends Fragment implements MapComponent {

	public final String MAPKIT_API_KEY="YOUR_MAPKIT_API_KEY";
	public MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// MapKit requires the API key to be set before initialize is called, so these two calls
		// must stay in this order.
		MapKitFactory.setApiKey(MAPKIT_API_KEY);
		MapKitFactory.initialize(getActivity());
		View view= inflater.inflate(R.layout.yandex_layout, container, false);
		// onStart and onStop use this field without a null check, so they rely on the fragment
		// lifecycle running onCreateView before onStart.
		mapView = (MapView) view.findViewById(R.id.mapview);
		return view;
	}

	@Override
	public void setMapListener(MapEventListener listener) {
	}
	
	@Override
	public float getMapScale() { return 0;}
	@Override
	public Coordinate snap(Coordinate mapPoint) { return null;}
	
	@Override
	public Point convertToScreen (Object c) {
		return null;
	}
	
	@Override
	public  Coordinate convertToMap(Point scrPoint) {
		return null;
	}

	@Override
	public void zoomAllPoints() {}

	@Override
	public void zoomAll() {}

	@Override
	public void zoomMenu()
	{
		// The array position of each label is the selection index the click handler below
		// receives, so reordering the labels changes which zoom method runs.
		CharSequence[] items = {"Zoom All Points","Zoom All With Location"};
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select Zoom");
		
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int selection)
			{
					// Tapping the first entry gives 0 and calls zoomAllPoints, and tapping the
					// second gives 1 and calls zoomAll. Any other index does nothing.
					if (selection == 0) 	
						zoomAllPoints();
					else if (selection == 1) 
						zoomAll();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override public void zoomIn() {}
	
	@Override public  void zoomOut() {}
	
	@Override public  void zoomTo(MapItem point) {}
	
    @Override
    public void setPoints(List<MapItem> point) { }

    @Override
    public void setPoints(List<MapItem> point,List<ComplexMapItem>  mapcomplex,TriangleMesh tin, Runnable completion) {}

    @Override
	public void updateItem(MapItem item) {}

	@Override
	public void zoomTo(ArrayList<PointMapItem> itemsToSnapOnly) {}

	@Override
	public void createSnapshot(String filename) {}

	@Override
	public void deletePoint(MapItem point) {}

	@Override
	public void updateComplex(ComplexMapItem object) { }

	@Override
	public BaseAction getActiveAction() { return null; }
	
	@Override
	public void setActiveAction(BaseAction  action)
	{}

	@Override
	public double  getSnapSize() { return 0; }
	
	@Override
	public double  getTextSize() { return 0; }

	@Override
	public List<?>  getSelectedObjects() { return null; }

	@Override
	public void showSnapPoint(float x,float y) { }

	@Override
	public void hideSnapPoint() {}

	public void setPositionTracking(boolean follow) {	}

	@Override
	public ComplexMapItem selectAtPoint(Coordinate position) {	return null;}
	
	@Override
	public void selectAtPoint(Coordinate position, SelectionRunnable completion) {}
	
	@Override
	public void addToSelection(ComplexMapItem complex) {}
	
	@Override
	public void setStakeoutMode(boolean stakein) {}

	@Override
	public void setDrawTexts(boolean _draw_names, boolean _draw_codes, boolean _draw_height) {}
	
	@Override
	public int  getCurrentColor() {return 0; }

	@Override
	public void setCurrentColor(int current_color) {}

	@Override
	public void setNorthDirection(float north) {}

	@Override
	public void moveGripToPosition(GripPoint  grip, Coordinate position) {}

	@Override
	public void setConvertAndFormat(ConvertAndFormat cws) {}

	@Override
	public void removeComplex(ComplexMapItem cObject) {}

	@Override
	public boolean supportsArcAction() { return false;}

	@Override
	public void onStart() {
		super.onStart();
		// MapKit is started before the view. onStop stops them in the reverse order, view first,
		// then MapKit, then the superclass.
		MapKitFactory.getInstance().onStart();
		mapView.onStart();
	}

	@Override
	public void onStop() {
		mapView.onStop();
		MapKitFactory.getInstance().onStop();
		super.onStop();
	}
	
}
