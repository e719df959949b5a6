/*
 * Shows favorite geoids as list rows and handles downloading and deleting their data files in the
 * geo data folder. Each row shows the geoid name, the name of the vertical system that
 * CSRepository maps to it, and an action button tagged with the row's item. The button's icon
 * depends on whether the geoid's file already exists there. Download and delete ask for
 * confirmation in a dialog built on the currently active JavadActivity, while the texts go through
 * _context.__.
 */
package com.eldenia.csgui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSID;
import com.eldenia.cs.GeoidInfo;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.csrepository.GeoDataUpdater;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.List;

/**
 * Geoids list adapter for favorite geoids
 */
public class GeoidsListAdapter extends ListItemAdapter {

	// Selected geoid
    public static CSGUID _selectedGeoid;

    // current context
    public JavadActivity _context;

    /**
     * constructor
     * @param context activity context
     * @param items list items
     * @param onClickListener click listener for the item buttons
     */
	public GeoidsListAdapter(Context context, List<ListItem> items, View.OnClickListener onClickListener) {
		// Each row uses the list_geoids layout, and the passed listener is later attached to each
		// row's action button.
		super(context, R.layout.list_geoids, items, onClickListener);

		// The context must be a JavadActivity, or this cast throws ClassCastException.
		_context=(JavadActivity)context;
	}
	
	/************************************************************************
	 * get current item name
	 * @return name of the current item
	 */
	@Override
	public String getCurItemName() {
		// The static _selectedGeoid is filled from the CWS csid only on the first call while it is
		// still null; after that it is left as it is.
		if (_selectedGeoid==null) {
			_selectedGeoid = ConvertAndFormat.getInstance().getCWS().csid;
		}
		// The returned name is the csID of the target's vertical system, not anything read from
		// _selectedGeoid.
		return ConvertAndFormat.getInstance().getCWS().targetcs.vs.csID;
	}

	/************************************************************************
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater;
		inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated for each call, and convertView is not used.
		View rowView= inflater.inflate(R.layout.list_geoids, parent, false);

		// Items must be GeoidMapListItem instances, or this cast fails.
		GeoidMapListItem item = (GeoidMapListItem)getItem(position);

		// Get the vertical system for that geoid
		CSRepository rep = CSRepository.getInstance();
		CSID vs = rep.getVerticalSystemForGeoid(item.geoid.csid);
		// compile view
		ImageButton bv = (ImageButton)rowView.findViewById(R.id.buttonAction);
		if (bv!=null) {
			// Tagging the button with the item lets the shared click listener find which geoid was
			// pressed.
			bv.setTag(item);
			bv.setOnClickListener(_click_listener);
		}
		// A file with the geoid's filename in the geo data folder counts as downloaded and gets
		// the filled star; any other geoid gets the info icon.
		File f = new File(FileFunctions.getGeoDataFolder(),item.geoid.filename);
		if (f.exists()) {
			bv.setImageResource(android.R.drawable.star_big_on);
		} else {
			bv.setImageResource(android.R.drawable.ic_dialog_info);
		}
		TextView textGeoidName = (TextView)rowView.findViewById(R.id.textGeoidName);
		TextView textVerticalDatum = (TextView)rowView.findViewById(R.id.textGeoidType);
		textGeoidName.setText(item.getName());
		textVerticalDatum.setText(rep.getCSName(vs));
		return rowView;
	}
	
	/************************************************************************
	 * do remove the item from the list
	 * @param litem item to be removed
	 */
	@Override
	public boolean doDeleteItem(ListItem litem) {
		GeoidMapListItem item = (GeoidMapListItem)litem;
		GeoidInfo geoid = item.geoid;
    	File file = new File(FileFunctions.getGeoDataFolder(),geoid.filename);
    	// Returns false, leaving the item's file in place, if the file is missing or cannot be
    	// removed.
    	return file.delete();
	}


	/************************************************************************
	 * Download geoid
	 */
	public void downloadGeoid(String geoidname, String geoidfilename) {
		// The size is fetched before the dialog is built, so the message can show it in a readable
		// form.
		long fileSize = GeoDataUpdater.obtainGeoidSize(geoidfilename);
		String strSize = FileTimeAndSizeConversion.formatSizeString(fileSize);
		final JavadActivity con = JavadActivity.getActiveContext();
		// With no active activity, no dialog is shown and nothing is downloaded.
		if (con==null) return;
    	AlertDialog.Builder adb = new AlertDialog.Builder(con);
    	adb.setTitle(_context.__("Warning"));
    	adb.setMessage(String.format(_context.__("Do you want to download %1$s geoid (of size %2$s) to your device?"), geoidname, strSize));
    	adb.setPositiveButton(_context.__("Download"), new AlertDialog.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which)
    		{
	        	GeoDataUpdater geoDataUpdater = new GeoDataUpdater();
	        	// The updater's handler is created before the download of the file is started.
	        	geoDataUpdater.createHandler();
	        	geoDataUpdater.downloadGeoDataBinary(geoidfilename);
    		}
    	});
    	adb.setNegativeButton(_context.__("Cancel"), new AlertDialog.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which)
    		{
 		      dialog.dismiss();
    		}
    	});
    	adb.show();
	}

	/************************************************************************
	 * Delete geoid file function
	 */
	public void deleteGeoid(String geoidname, String geoidfilename) {
		final File geoidfile = new File(FileFunctions.getGeoDataFolder(),geoidfilename);
    	// If the file is not in the geo data folder, no dialog appears.
    	if (!geoidfile.exists()) {
    		return;
    	}
		final JavadActivity con = JavadActivity.getActiveContext();
		if (con==null) return;
    	AlertDialog.Builder adb = new AlertDialog.Builder(con);
    	adb.setTitle(_context.__("Warning"));
    	adb.setMessage(String.format(_context.__("Do you want to remove %s geoid from your device?"), geoidname));
    	adb.setPositiveButton(_context.__("Delete"), new AlertDialog.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which)
    		{
    	      dialog.dismiss();
    	      // If deletion fails, no toast is shown.
    	      if (!geoidfile.delete())
    	    	  return;
    	      // The active activity is looked up again at click time instead of reusing con, and
    	      // the toast is skipped when there is none.
    	      final JavadActivity conin = JavadActivity.getActiveContext();
    			if (conin==null) 
    				return;
    			conin.showToastShort(String.format(_context.__("File %s has been removed"),geoidfile.getAbsoluteFile()));
    		}
    	});
    	adb.setNegativeButton(_context.__("Cancel"), new AlertDialog.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which)
    		{
 		      dialog.dismiss();
    		}
    	});
    	adb.show();
	}
	
	/************************************************************************
	 * get distance calculator
	 */
	@Override
	public IDistanceCalculator getDistanceCalculator() {
		// The shared ConvertAndFormat instance serves as the distance calculator.
		return ConvertAndFormat.getInstance();
	}

	/************************************************************************
	 * get save/restore item name
	 */
	@Override
	public String getSaveRestoreItemName() {
		// A fixed key that differs from the sort key by the final "s".
		return "CSFavorite";
	}
	
	/************************************************************************
	 * get sort type key value
	 */
	@Override
	public String getSortTypeKey() {
		return "CSFavorites";
	}

}
