/*
 * Edits a catalog's name, coordinate system, measure units and lat/lon format. onResume fills the
 * fields once, either from the "Catalog" intent extra or from a default name, and keeps the
 * original values so saveCatalog can tell a new catalog from a rename or a settings change. Saving
 * is triggered by the home action and closes the screen only on success. A new catalog takes its
 * coordinate system from the spinner; for an existing one that spinner is disabled. Units and
 * format are written into the Catalogs singleton's _catalog_cws and then saved with the catalog's
 * points.
 */
package com.eldenia.catalog;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.LatLonFormat;

import java.io.File;
import java.util.ArrayList;

public class CatalogInfoActivity extends JavadActivity {

	/**
	 * Kept parallel to the coordinate system spinner: spinner position i maps to _cses.get(i).
	 * saveCatalog relies on this to turn the selected position back into an id.
	 */
	public ArrayList<CSGUID> _cses;
	/**
	 * Stays empty when a new catalog is being created; the spinner's enabled state and the
	 * create-or-update branch in saveCatalog both test its length.
	 */
	public String _original_catalog_name = "";
	public CSGUID _original_catalog_cs = null;
	/**
	 * They stay -1 until onResume reads the current settings, and saveCatalog compares them with
	 * the spinners to detect a change.
	 */
	public int _original_units_index = -1, _original_lat_lon_index = -1;
	/**
	 * onResume runs on every resume, so this flag stops later resumes from overwriting values the
	 * user has already edited.
	 */
	private boolean _fields_initialized = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState,R.layout.activity_catalog_edit);
	}
	
	@Override
    public void onResume() 
    {
    	super.onResume();
    	if (_fields_initialized)
    		return;
    	_fields_initialized = true;
    	
		EditText edit_catalog_name = (EditText) findViewById(R.id.editCatalogName);
		// A new catalog defaults to the working coordinate system.
		CSGUID cs = ConvertAndFormat.getInstance().getCWS().csid;
		
		if (getIntent().hasExtra("Catalog"))
		{
			String catalog_name = getIntent().getStringExtra("Catalog");
			edit_catalog_name.setText(catalog_name);
			
			_original_catalog_name = catalog_name;
			// An existing catalog reads its system from its CS file, or falls back to WGS84 when
			// no such file is returned.
			File f = Catalogs.getInstance().getCatalogCSFileName(catalog_name);
			if (f!=null)
				cs = new CSGUID(f);
			else
				cs = CSFavorite.WGS84GUID();
			_original_catalog_cs  = cs;
		}
		else
			edit_catalog_name.setText(__("New Catalog"));
		
		CSFavorites css = CSFavorites.getInstance();
		_cses = css.getUserCSIDs();
		ArrayList <String> items = new ArrayList <String> ();
		for (int i=0; i<_cses.size(); i++)
		{
			// When an id has no favorite it is removed, and i steps back so the element that
			// shifted into slot i is still checked. For example, removing index 2 of 5 sets i to
			// 1, and the loop then checks the former index 3 at position 2.
			CS acs = css.findOrAddCSFavorite(_cses.get(i));
			if (acs!=null)
				items.add(acs.name);
			else
			{
				_cses.remove(i);
				i--;
			}
		}
		
		Spinner cs_spin = (Spinner) findViewById(R.id.spinnerCoordinateSystem);
		// Stays -1 when the catalog's system is not among the user's ids.
		int pos = -1;
		for (int i=0; i<_cses.size(); i++)
			if (_cses.get(i).equals(cs))
			{
				pos = i;
				break;
			}
		
		setSpinnerAdapter(cs_spin,items);
		cs_spin.setSelection(pos);
		// Only a new catalog, whose original name is empty, may choose its coordinate system.
		cs_spin.setEnabled(_original_catalog_name.length()<=0);

		
		// The catalog's own formatting is preferred; the global instance is used only when none
		// has been loaded.
		ConvertAndFormat caf = Catalogs.getInstance()._catalog_cws;
		if (caf==null) 
			caf = ConvertAndFormat.getInstance();
		
		Spinner units = (Spinner) findViewById(R.id.spinnerMeasureUnits);
		_original_units_index = caf.getMeasureUnitsPosition();
		units.setSelection(_original_units_index);
		
		units = (Spinner) findViewById(R.id.spinnerLatLonFormat);
		// The stored format number is 1-based and the spinner is 0-based, so format 2 selects
		// index 1. A null format selects index 0.
		_original_lat_lon_index = caf.getLatLonFormat()!=null?caf.getLatLonFormat().getFormatAsInt()-1:0;
		units.setSelection(_original_lat_lon_index);
		
		((Button) findViewById(R.id.buttonDeleteCatalog)).setVisibility(View.GONE);
		((Button) findViewById(R.id.buttonOK)).setVisibility(View.GONE);
    }

	@Override
	public void closeActivity()
	{
		super.closeActivity();
	}
	
	/**
	 * Writes straight into catalogs._catalog_cws, which must already be set. Adding 1 to the
	 * position reverses the mapping used in onResume.
	 */
	public void setMeasureUnitsAndLatLonFormat()
	{
		Catalogs catalogs = Catalogs.getInstance();
		Spinner units = (Spinner) findViewById(R.id.spinnerMeasureUnits);
		catalogs._catalog_cws.setMeasureUnitsByPosition(units.getSelectedItemPosition());

		units = (Spinner) findViewById(R.id.spinnerLatLonFormat);
		LatLonFormat llf = new LatLonFormat();
		llf.setFormatFromInt(units.getSelectedItemPosition()+1);
		catalogs._catalog_cws.setLatLonFormat(llf);
	}

	public void saveCatalogSettingsAndPoints()
	{
		Catalogs catalogs = Catalogs.getInstance();
		catalogs.saveCatalogSettings(catalogs._catalog_name, catalogs._catalog_cws);
		catalogs.saveCatalogPoints();
	}

	/**
	 * Returns an empty string when the name is acceptable, or otherwise a message that saveCatalog
	 * shows in a Toast. The name is trimmed before the empty check and the 40-character limit are
	 * applied.
	 */
	public String checkCatalogName()
	{
		EditText edit_catalog_name = (EditText) findViewById(R.id.editCatalogName);
		String s = edit_catalog_name.getText().toString().trim();
		if (s.length()==0)
			return __("Catalog name is empty!");

		if (s.length()>40)
			return __("Catalog name is too long!\nLimit it up to 40 chars, please");
			
		Catalogs catalogs = Catalogs.getInstance();
		ArrayList<String> names  = catalogs.enumerateCatalogNames();
		
		// Keeping the original name is always accepted; without this check, an existing catalog
		// would clash with its own entry in the list of names.
		if (_original_catalog_name.equals(s))
			return "";
		
		for (String n: names)
			if (s.equals(n))
				return String.format(__("Catalog %s already exists!"), s);

		return "";
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        int id = item.getItemId();

        if (id == android.R.id.home) 
        {
        	saveCatalogAndClose();
        	return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void saveCatalogAndClose()
    {
    	if (saveCatalog())
    		onBackPressed();
    }

    /**
     * Returns true when the catalog was saved or needed no change, and false to keep the screen
     * open after showing an error Toast.
     */
    public boolean saveCatalog()
    {
		EditText edit_catalog_name = (EditText) findViewById(R.id.editCatalogName);
		String s = edit_catalog_name.getText().toString().trim();
		
		String error = checkCatalogName();
		if (error!=null && error.length()>0)
		{
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
			return false;
		}
		
    	Catalogs catalogs = Catalogs.getInstance();
    	
		// An empty original name means a new catalog is being created.
		if (_original_catalog_name.length()==0)
		{
			Spinner spCoordinateSystem = (Spinner) findViewById(R.id.spinnerCoordinateSystem);
			int pos = spCoordinateSystem.getSelectedItemPosition();
			CS cws = ConvertAndFormat.getInstance().getCWS();
			CSGUID csid = cws.csid;
			// When no valid spinner position is selected, for example -1, the working coordinate
			// system is used.
			if (pos>=0 && pos<_cses.size())
				csid = _cses.get(pos);
			
			CSFavorites css = CSFavorites.getInstance();
			
        	CSFavorite cs = css.setUserCS(csid);
        	if (cs==null)
        	{
    			Toast.makeText(this, String.format(__("Can't set CS %s"),cws.name), Toast.LENGTH_LONG).show();
    			return false;
        	}

        	// The new catalog becomes current only if adding it succeeded. Its units and format
        	// are then applied before the settings and points are saved.
        	boolean ok = catalogs.addCatalog(s, cs);
        	if (ok)
        		catalogs.setCurrentCatalogName(s);
        	
			if (ok)
			{
    			Toast.makeText(this, String.format(__("Catalog %s has been created"), s), Toast.LENGTH_LONG).show();
				setMeasureUnitsAndLatLonFormat();
				saveCatalogSettingsAndPoints();
				return true;
			}
			else
			{
				Toast.makeText(this, String.format(__("Can't create catalog %s!"), s), Toast.LENGTH_LONG).show();
				return false;
			}
		}
		
		boolean catalogChanged = false;
		boolean catalogSettingsChanged = false;
		// The rename is attempted first, so a failed rename returns before any settings are
		// touched.
		if (!s.equals(_original_catalog_name)) // catalog renamed
		{
			boolean ok = catalogs.renameCatalog(_original_catalog_name,s);
			if (!ok)
			{
    			Toast.makeText(this, String.format(__("Can't rename catalog %1$s to %2$s!"),_original_catalog_name,s), Toast.LENGTH_LONG).show();
    			return false;
			}
			catalogChanged = true;
			Toast.makeText(this, String.format(__("Catalog %1$s has been renamed to %2$s"),_original_catalog_name,s), Toast.LENGTH_LONG).show();
		}

		Spinner units = (Spinner) findViewById(R.id.spinnerMeasureUnits);
		int units_index = units.getSelectedItemPosition();
		
		units = (Spinner) findViewById(R.id.spinnerLatLonFormat);
		int lat_lon_index = units.getSelectedItemPosition();
		
		// A rename alone also forces the units and format to be rewritten and saved, even when
		// neither spinner moved.
		if (catalogChanged || _original_units_index!=units_index || _original_lat_lon_index!=lat_lon_index)
		{	catalogChanged = true; setMeasureUnitsAndLatLonFormat(); }
		
		if (catalogChanged || catalogSettingsChanged)
			saveCatalogSettingsAndPoints();
		
		return true;
    }
}
