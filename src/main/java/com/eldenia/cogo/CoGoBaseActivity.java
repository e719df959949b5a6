/*
 * Provides the shared machinery for CoGo computation screens: toggle buttons cycle the measurement
 * modes held in the public enum fields, point buttons open selection activities, and
 * onActivityResult routes the chosen points into _sp1.._sp4 or _points. After every input change
 * updateResult calls the subclass's computeResultCoordinate, and the inputs are persisted through
 * saveDataToIni. Creating results runs createResultPoints and computePoints to fill _resultPoints,
 * then opens CoGoResultActivity; when it returns OK, storeResult writes design points and contours
 * to JobDB and can save a report. Reports are built by copying a template from assets and
 * expanding %TAG% fields and table blocks. Rangefinder length readings are posted through a
 * Handler into whichever registered distance field has focus.
 */
package com.eldenia.cogo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.BLH2XYZ;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseMapActivity;
import com.eldenia.selectpoint.CoordinateListItem;
import com.eldenia.selectpoint.SelectMultiplePointsActivity;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPoint2ListAdapter;
import com.eldenia.selectpoint.SelectionListActivity;
import com.eldenia.storage.CoGoData;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.gui.DatabaseMapActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.filters.DegreeInputFilter;
import com.eldenia.utils.filters.NumberInputFilter;
import com.eldenia.utils.list.ListItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import jps.gis.geometry.Contour;

/**
 * Subclasses supply five hooks: the result computation, the ini group name, saving to ini, the
 * objects shown on the map and the parameter string stored with each created point. Everything
 * else in the class is built on these hooks.
 */
public abstract class CoGoBaseActivity extends JavadActivity implements RangefinderListener {
	
	/**
	 * The click handler in setABControls cycles DA, AZIMUTH_GRID, AZIMUTH_MAG and back to DA.
	 * ABTypeToString and stringToABType give the text form used for persistence.
	 */
	public enum AB_TYPE {
		AZIMUTH_GRID,
		AZIMUTH_MAG,
		DA
	}
	public AB_TYPE typeAB = AB_TYPE.DA;
	/**
	 * setABControls and setBControls both attach a listener to buttonB, and setOnClickListener
	 * replaces any earlier listener. Whichever of the two runs last therefore decides how that
	 * button cycles.
	 */
	public enum B_TYPE {
		GRID,
		MAG_GRID
	}
	public B_TYPE typeB = B_TYPE.GRID;
	/**
	 * One enum serves three independent fields, typeD, typeD2 and typeD3. Each field is flipped
	 * between SLANT and HORIZONTAL by its own button.
	 */
	public enum D_TYPE {
		SLANT,
		HORIZONTAL
	}
	public D_TYPE typeD = D_TYPE.HORIZONTAL;
	public D_TYPE typeD2 = D_TYPE.HORIZONTAL;
	public D_TYPE typeD3 = D_TYPE.HORIZONTAL;
	/**
	 * setDHControls cycles DH, SLOPE, ANGLE, H and back to DH on buttonH, rewriting the editH text
	 * in the format of the new mode each time.
	 */
	public enum DH_TYPE {
		DH,
		SLOPE,
		ANGLE,
		H
	}
	public DH_TYPE typeDH = DH_TYPE.DH;
	/**
	 * setHControls uses the same buttonH as setDHControls, so a screen uses one of the two cycles
	 * for that button.
	 */
	public enum H_TYPE {
		H_ABS,
		H_P1,
		H_P2,
		H_AVG
	}
	public H_TYPE typeH = H_TYPE.H_ABS;
	public enum LEFT_RIGHT {
		LEFT_DIRECTION,
		RIGHT_DIRECTION
	}
	public LEFT_RIGHT leftright = LEFT_RIGHT.RIGHT_DIRECTION;
	
	/**
	 * typeCount has no initial value and stays null until a subclass assigns it. CountTypeToString
	 * returns "" for null.
	 */
	public enum COUNT_TYPE {
		NPOINTS,
		SEGMENT_LENGTH
	}
	public COUNT_TYPE typeCount;
	
	/**
	 * The persisted strings from AreaTypeToString ("KEEPM2", "CUTM" and so on) differ from the
	 * constant names, so stringToAreaType must be kept in step with it.
	 */
	public enum AREA_TYPE {
		KEEP_M,
		KEEP_PERCENT,
		CUT_M,
		CUT_PERCENT
	}
	public AREA_TYPE typeArea = AREA_TYPE.KEEP_M;
	
	/**
	 * Edits that can receive rangefinder readings. The list is created lazily by
	 * addEdxitForRangefinder, and only the member that currently has focus gets the text.
	 */
	public ArrayList<EditText> _distanceControls;
	
	/**
	 * Rebuilt by createResultPoints and filled by computePoints or
	 * iterateAllSourcePointsToResultPoints. storeResult acts on SelectedPoint and Contour entries
	 * and passes over other types.
	 */
	public ArrayList<ListItem> _resultPoints;
	/**
	 * Names reserved during the current result build, mapped to the object they were given to.
	 * generateNextPointName checks this map so two new points never get the same name before they
	 * reach the database.
	 */
	public Map<String, Object> _newPointNames;
	/**
	 * These three fields are set by copyTextFile from the output file's extension. html() reads
	 * the two flags to decide how to escape double quotes.
	 */
	public File _destFile;
	public boolean _isHTML;
	public boolean _isJSON;
	
    /**
     * Set by selectPoints from the converted heights. All three are 0 when no point converts.
     */
    public double _Hmin,_Hmax,_Hdh;
	/**
	 * Returns null or an empty string on success and a message otherwise. On success it is
	 * expected to leave the result in _spres, because createResultPoints stops when _spres is
	 * null.
	 */
	public abstract String computeResultCoordinate();
	public abstract String getIniGroup();
	public abstract void saveDataToIni();
	/**
	 * A null return makes onOptionsItemSelected skip opening the map.
	 */
	public abstract ArrayList<?> getMapObjects();
	public abstract String getCoGoTaskParamString();
	/**
	 * Set by setCreateButtonListener. When true, the map also offers a create action that calls
	 * createResults.
	 */
	public boolean _isNeedCreateButton = false;
	/**
	 * Set true by selectPoints and reset by onOptionsItemSelected before the map opens. When it is
	 * still true in closeActivity, the source points are unselected in the database.
	 */
	public boolean _shouldClearSelectedPoints = false;

    /**
     * Created once by setupRangefinder and set to null in closeActivity, after which
     * arrivedNewData no longer posts.
     */
    public Handler _rangefinderHandler;

	public SelectedPoint _sp1;
	public SelectedPoint _sp2;
	public SelectedPoint _sp3;
	public SelectedPoint _sp4;
	/**
	 * Holds the results of converting _points to CWS grid, built by selectPoints. Points that fail
	 * conversion are left out, so it can be shorter than _points.
	 */
	public ArrayList<Coordinate> _coordinates;
	/**
	 * One-shot slot read by the Enumeration built in storeResult. It holds one contour until
	 * nextElement takes it.
	 */
	public Contour _c = null;
	public ArrayList<?> _points; // SelectedPoints, CoordinateListItem, SurveyPoint, TSPoint, DesignPoint, Coordinate
	/**
	 * The computed result point. computePoints gives it a free name and adds it to _resultPoints.
	 */
	public SelectedPoint _spres;

	/* (non-Javadoc)
	 * @see com.eldenia.utils.JavadActivity#onCreate(android.os.Bundle, int)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState, int titleID) {
		super.onCreate(savedInstanceState, titleID);
		
		// get title from intent
		Intent data=getIntent();
    	// A non-empty "Title" extra replaces the title set from titleID.
    	if (data.hasExtra("Title"))	{
    		String title=data.getStringExtra("Title");
    		if (title!=null && title.length()>0) setTitleActionBar(title);
    	}
		_points =null;
		
		// Registers this activity as the rangefinder listener as soon as the screen is created.
		setupRangefinder();
	}
	
	/* (non-Javadoc)
	 * @see com.eldenia.utils.JavadActivity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/** RangefinderListener */
	///////////////////////////////////////////////////
	public void setupRangefinder() {
        // The handler is created only once, but the listener is registered on every call. The
        // Handler constructor with no Looper binds to the calling thread's looper, which here is
        // the thread running onCreate.
        if(_rangefinderHandler == null)
            _rangefinderHandler = new Handler() {
                //handler for the incoming data
                public void handleMessage(Message msg) {
                    // 10 is the message tag that arrivedNewData sends. Other message codes are
                    // ignored.
                    if(msg.what == 10) {
                        String data = (String) msg.obj;
                        if(_distanceControls != null) {
                            for(EditText c : _distanceControls) {
                                // Only the first focused control receives the reading. If no
                                // registered field has focus, the value is dropped, though the
                                // toast still shows it.
                                if(c.hasFocus()) {
                                    c.setText(data);
                                    break;
                                }
                            }
                        }
                    }
                }
            };
        UtilsCommunication.setRangefinderDataListener(this);
    }
	
	/**
	 * Adding the same EditText twice only duplicates the entry. This does no harm because the
	 * handler stops at the first focused control.
	 */
	public void addEdxitForRangefinder(EditText c) {
        if (_distanceControls == null)
            _distanceControls = new ArrayList<EditText>();
        _distanceControls.add(c);
	}

    @Override
    public boolean arrivedNewData(DATATYPE dataType, float data) {
        // Readings of any type other than LENGTH are reported back as not handled by returning
        // false.
        if(dataType != DATATYPE.LENGTH)
            return false;
        // The reading is formatted with units once, and that same string goes to the field and to
        // the toast.
        String text = ConvertAndFormat.getInstance().heightToStringWithUnits(data);
        if(_rangefinderHandler != null)
            Message.obtain(_rangefinderHandler, 10, text).sendToTarget();
        // No toast is shown while the activity is finishing.
        if(!isFinishing())
            Toast.makeText(CoGoBaseActivity.this, text, Toast.LENGTH_SHORT).show();
        return true;
    }
    ////////////////////////////////////////////////////////////////////////////
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result=super.onCreateOptionsMenu(menu);
		
    	// The map item uses order 123 and appears in the action bar only when there is room.
    	MenuItem item  = menu.add(0,R.id.action_map,123, __("Map"));
    	item.setIcon(R.drawable.button_map);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	
		return result;
	}
	
    /**
     * Actions on menu item
     */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();
		
		if (id==R.id.action_map) {
			
			// The result points are built first so the map can show them. If computation fails,
			// the map does not open and the method returns false without calling super.
			if (!createResultPoints()) return false;
			
			// Opening the map clears the unselect flag, so closeActivity will not deselect the
			// source points afterwards.
			_shouldClearSelectedPoints=false;
			
			ArrayList<?> a=getMapObjects();
			if (a==null) return false;
			
			// Fix objectID
			for (int i=0; i<a.size(); ++i) {
				Object o=a.get(i);
				if (o instanceof SelectedPoint) {
					SelectedPoint sp=(SelectedPoint)o;
					if (sp.uniqueId==0) sp.uniqueId=i+1;
				}
			}

			Intent intent  = new Intent(this,DatabaseMapActivity.class);
			// The graphics and the optional create action are handed to the map through static
			// setters on BaseMapActivity, not through the intent.
			BaseMapActivity.setAdditionalGraphics(a);
			
			// Add create button action for MapActivity
			if (isNeedCreateButtonOnMap()) BaseMapActivity.setCreateBlock(new Runnable() {
				@Override
				public void run() {
					createResults();
				}
			});

            startActivity(intent);
		}

		// super still runs for the map item after the map activity has been started.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Set AB controls
	 */
	public void setABControls() {

		Button b = (Button) findViewById(R.id.buttonB);
		b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			// Each click moves to the next mode, refreshes the button text, recomputes the result
			// and saves, in that order. Saving after updateResult stores the state that was just
			// computed.
			switch (typeAB) {
			case DA:
				typeAB = AB_TYPE.AZIMUTH_GRID;
				break;

			case AZIMUTH_GRID:
				typeAB = AB_TYPE.AZIMUTH_MAG;
				break;
				
			case AZIMUTH_MAG:
				typeAB = AB_TYPE.DA;
		    	break;
			}
	    	String title = titleForAB();

			Button b = (Button) findViewById(R.id.buttonB);
			b.setText(title);

			// Save data 
			updateResult();
	    	saveDataToIni();
		}});
	
		// Applies the initial button text and the angle filter so the controls match typeAB before
		// any click.
		setABControlTitle();
	}
	
	/**
	 * Set AB Control Title
	 */
	public void setABControlTitle() {
		EditText e=(EditText) findViewById(R.id.editB);
		// Set B range
		e.setFilters(new InputFilter[] { new DegreeInputFilter(360)});

		Button b = (Button) findViewById(R.id.buttonB);
		String title = titleForAB();
		b.setText(title);
	}
	
	/**
	 * Title for AB Type
	 */
	public String titleForAB() {
    	// The "B, grid" starting text is returned only when typeAB is null, since the three
    	// branches cover every enum value.
    	String title = __("B, grid");
    	if (typeAB==AB_TYPE.AZIMUTH_GRID) title = __("Azimuth, grid");
    	else if (typeAB==AB_TYPE.AZIMUTH_MAG) title = __("Azimuth, mag");
    	else if (typeAB==AB_TYPE.DA) title = __("delta angle");
    	return title;
	}
	
	/**
	 * Set B Controls
	 */
	public void setBControls() {

		Button b = (Button) findViewById(R.id.buttonB);
		b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			// Flips between the two B modes, then recomputes and saves as in the other toggles.
			if (typeB==B_TYPE.GRID) typeB = B_TYPE.MAG_GRID;
			else typeB = B_TYPE.GRID;
	    	String title = titleForB();

			Button b = (Button) findViewById(R.id.buttonB);
			b.setText(title);

			// Save data 
			updateResult();
	    	saveDataToIni();
		}});
	
		setBControlTitle();
	}
	
	/**
	 * Set B Control Title
	 */
	public void setBControlTitle() {
		String title = titleForB();

		Button b = (Button) findViewById(R.id.buttonB);
		b.setText(title);
		
		EditText e=(EditText) findViewById(R.id.editB);
		// Set B range
		e.setFilters(new InputFilter[] { new DegreeInputFilter(360)});
	}
	
	/**
	 * Title for B Type
	 */
	public String titleForB() {
    	String title = __("B, grid");
    	// Any value other than MAG_GRID, including null, gives the grid title.
    	if (typeB==B_TYPE.MAG_GRID) title = __("B, mag");
    	return title;
	}
	
	/**
	 * Set D Controls
	 */
	public void setDControls() {

		Button b = (Button) findViewById(R.id.buttonD);
		b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			// Flips typeD, then updates the title, recomputes and saves.
			if (typeD==D_TYPE.SLANT) typeD = D_TYPE.HORIZONTAL;
			else typeD = D_TYPE.SLANT;
	    	String title = titleForD();

			Button b = (Button) findViewById(R.id.buttonD);
			b.setText(title);

			// Save data 
			updateResult();
	    	saveDataToIni();
		}});
	
		setDControlTitle();
		
		// editD and editD2 are optional in a layout. Each one that is present is registered for
		// rangefinder input and restricted to numeric text.
		EditText e=(EditText) findViewById(R.id.editD);
		if (e!=null) {
			addEdxitForRangefinder(e);
			// The key listener accepts only digits, '.' and '#'. NumberInputFilter then applies
			// its own rules on top of that.
			DigitsKeyListener digits = DigitsKeyListener.getInstance("0123456789.#");
			e.setKeyListener(digits);
			e.setFilters(new InputFilter[] { new NumberInputFilter()});
		}
		e=(EditText) findViewById(R.id.editD2);
		if (e!=null) {
			addEdxitForRangefinder(e);
			DigitsKeyListener digits = DigitsKeyListener.getInstance("0123456789.#");
			e.setKeyListener(digits);
			e.setFilters(new InputFilter[] { new NumberInputFilter()});
		}
	}

	/**
	 * Set D Control Title
	 */
	public void setDControlTitle() {
		String title = titleForD();

		Button b = (Button) findViewById(R.id.buttonD);
		b.setText(title);
	}
	
	/**
	 * Title for D Type
	 */
	public String titleForD() {
    	String title = __("D, slant");
    	// Only HORIZONTAL changes the title. SLANT and null both give the slant text.
    	if (typeD==D_TYPE.HORIZONTAL) title = __("D, horizontal");
    	return title;
	}
	
	/**
	 * Set D2 Controls
	 */
	public void setD2Controls() {

		Button b = (Button) findViewById(R.id.buttonD2);
		b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			// typeD2 has its own button and does not depend on typeD.
			if (typeD2 == D_TYPE.SLANT) typeD2 = D_TYPE.HORIZONTAL;
			else typeD2 = D_TYPE.SLANT;
	    	String title = titleForD2();

			Button b = (Button) findViewById(R.id.buttonD2);
			b.setText(title);

			// Save data 
			updateResult();
	    	saveDataToIni();
		}});
	
		setD2ControlTitle();
	}

	/**
	 * Set D2 Control Title
	 */
	public void setD2ControlTitle() {
		String title = titleForD2();

		Button b = (Button) findViewById(R.id.buttonD2);
		b.setText(title);
	}
	
	/**
	 * Title for D2 Type
	 */
	public String titleForD2() {
    	String title = __("D2, slant");
    	if (typeD2 == D_TYPE.HORIZONTAL) title = __("D2, horizontal");
    	return title;
	}
	
	/**
	 * Set D3 Controls
	 */
	public void setD3Controls() {

		Button b = (Button) findViewById(R.id.buttonD3);
		b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			// typeD3 has its own button and does not depend on typeD or typeD2.
			if (typeD3 == D_TYPE.SLANT) typeD3 = D_TYPE.HORIZONTAL;
			else typeD3 = D_TYPE.SLANT;
	    	String title = titleForD3();

			Button b = (Button) findViewById(R.id.buttonD3);
			b.setText(title);

			// Save data 
			updateResult();
	    	saveDataToIni();
		}});
	
		setD3ControlTitle();
	}

	/**
	 * Set D3 Control Title
	 */
	public void setD3ControlTitle() {
		String title = titleForD3();

		Button b = (Button) findViewById(R.id.buttonD3);
		b.setText(title);
	}
	
	/**
	 * Title for D3 Type
	 */
	public String titleForD3() {
    	String title = __("D3, slant");
    	if (typeD3 == D_TYPE.HORIZONTAL) title = __("D3, horizontal");
    	return title;
	}
	
	/**
	 * Set DH control
	 */
	public void setDHControls() {

		Button b = (Button) findViewById(R.id.buttonH);
		b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			// The text is parsed in the old mode, the mode is advanced, and the same number is
			// then written back in the new mode's format. The value is not recalculated between
			// meanings. For example, "12.5%" in SLOPE mode becomes 12.5 and is then shown through
			// angleToString(12.5) in ANGLE mode.
			EditText e=(EditText) findViewById(R.id.editH);
			String s = e.getText().toString().trim();
			ConvertAndFormat cnv = ConvertAndFormat.getInstance();
			double dh=0;
			if (typeDH == DH_TYPE.ANGLE) {
				dh=cnv.stringToAngle(s);
			}
			else if (typeDH == DH_TYPE.SLOPE) {
				// A percent sign is removed before parsing. Text that still does not parse leaves
				// dh at 0.
				try {
					if (s.indexOf("%")!=-1) {
						s = s.replace("%","");
					}
					dh=Double.parseDouble(s);
				}catch (NumberFormatException ex) {}
			} else {
				dh=cnv.stringToHeight(s);
			}
			if (typeDH == DH_TYPE.DH) typeDH = DH_TYPE.SLOPE;
			else if (typeDH == DH_TYPE.SLOPE) typeDH = DH_TYPE.ANGLE;
			else if (typeDH == DH_TYPE.ANGLE) typeDH = DH_TYPE.H;
			else typeDH = DH_TYPE.DH;
	    	String title = titleForDH();

			Button b = (Button) findViewById(R.id.buttonH);
			b.setText(title);
			
			String txt;
			if (typeDH == DH_TYPE.ANGLE) {
				txt=cnv.angleToString(dh);
			}
			else if (typeDH == DH_TYPE.SLOPE) txt=String.format("%.3f", dh);
			else txt=cnv.heightToStringWithUnits(dh);
			
			e.setText(txt);

			// Save data 
			updateResult();
		    saveDataToIni();
		}});
	
		setDHControlTitle();
	}
	
	/**
	 * Set DH Control Title
	 */
	public void setDHControlTitle() {
		String title = titleForDH();

		Button b = (Button) findViewById(R.id.buttonH);
		b.setText(title);
	}
	
	/**
	 * Title for DH Type
	 */
	public String titleForDH() {
    	String title = __("\u0394H");
    	if (typeDH == DH_TYPE.SLOPE) title = __("DH, Slope, %");
    	else if (typeDH == DH_TYPE.ANGLE) title = __("DH, Angle");
    	else if (typeDH == DH_TYPE.H) title = __("H, Abs");
    	return title;
	}
	
	/**
	 * Set H control
	 */
	public void setHControls() {

		Button b = (Button) findViewById(R.id.buttonH);
		b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			// Cycles H_ABS, H_P1, H_P2, H_AVG and back to H_ABS.
			if (typeH == H_TYPE.H_ABS) typeH = H_TYPE.H_P1;
			else if (typeH == H_TYPE.H_P1) typeH = H_TYPE.H_P2;
			else if (typeH == H_TYPE.H_P2) typeH = H_TYPE.H_AVG;
			else typeH = H_TYPE.H_ABS;
	    	String title = titleForH();

			Button b = (Button) findViewById(R.id.buttonH);
			b.setText(title);

			// Save data 
			updateResult();
	    	saveDataToIni();
		}});
	
		setHControlTitle();
	}
	
	/**
	 * Set H Control Title
	 */
	public void setHControlTitle() {
		String title = titleForH();

		Button b = (Button) findViewById(R.id.buttonH);
		b.setText(title);
	}
	
	/**
	 * Title for H Type
	 */
	public String titleForH() {
    	// The first assignment is overwritten for every non-null typeH, so it only applies when
    	// typeH is null.
    	String title = __("\u0394H");
    	if (typeH == H_TYPE.H_ABS) title = __("H, Abs.");
    	else if (typeH == H_TYPE.H_P1) title = __("H, P1");
    	else if (typeH == H_TYPE.H_P2) title = __("H, P2");
    	else if (typeH == H_TYPE.H_AVG) title = __("H, Avg.");
    	return title;
	}
	
	/**
	 * Set Left Right Controls
	 */
	public void setLeftRightControls() {
		RadioButton l = (RadioButton) findViewById(R.id.radioLeft);
		// Each radio button sets leftright directly, then recomputes and saves. The radio group
		// itself handles which button appears checked.
		l.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			leftright = LEFT_RIGHT.LEFT_DIRECTION;
			updateResult();
	    	saveDataToIni();
		}});
		RadioButton r = (RadioButton) findViewById(R.id.radioRight);
		r.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			leftright = LEFT_RIGHT.RIGHT_DIRECTION;
			updateResult();
	    	saveDataToIni();
		}});
	}
	
	/**
	 * Set Area Controls
	 */
	public void setAreaControls() {

		Button b = (Button) findViewById(R.id.buttonArea);
		b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			// Cycles KEEP_M, KEEP_PERCENT, CUT_M, CUT_PERCENT and back to KEEP_M.
			if (typeArea==AREA_TYPE.KEEP_M) typeArea = AREA_TYPE.KEEP_PERCENT;
			else if (typeArea==AREA_TYPE.KEEP_PERCENT) typeArea = AREA_TYPE.CUT_M;
			else if (typeArea==AREA_TYPE.CUT_M) typeArea = AREA_TYPE.CUT_PERCENT;
			else typeArea = AREA_TYPE.KEEP_M;
	    	String title = titleForArea();

			Button b = (Button) findViewById(R.id.buttonArea);
			b.setText(title);

			// Save data 
			updateResult();
	    	saveDataToIni();
		}});
	
		b.setText(titleForArea());
	}
	
	/**
	 * Title for Area Type
	 */
	public String titleForArea() {
		// The titles come from string resources. The keep-area-m2 text also covers a null
		// typeArea.
		String title=getString(R.string.text_keep_area_m2);
		if (typeArea == AREA_TYPE.KEEP_M) title=getString(R.string.text_keep_area_m2);
		else if (typeArea == AREA_TYPE.KEEP_PERCENT) title=getString(R.string.text_keep_area_percent);
		else if (typeArea == AREA_TYPE.CUT_M) title=getString(R.string.text_cut_area_m2);
		else if (typeArea == AREA_TYPE.CUT_PERCENT) title=getString(R.string.text_cut_area_percent);
    	return title;
	}
	
	/**
	 * Set change result when enter text in EditText
	 * @param edit
	 */
	public void setChangeResultDependsOnEdit(EditText edit) {
		// Done and Next recompute and save. Returning false leaves the action to default handling,
		// such as moving focus to the next field.
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (   actionId == EditorInfo.IME_ACTION_DONE 
	            	|| actionId == EditorInfo.IME_ACTION_NEXT) {

	            	// Update results
	            	updateResult();

	            	// Save data to ini
	    	    	saveDataToIni();
	            }
	            return false;
	        }
	    });
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus also recomputes and saves, so edits committed by tapping elsewhere
				// are not lost.
				if (!hasFocus) {
	            	// Update results
	            	updateResult();

	            	// Save data to ini
	    	    	saveDataToIni();
				}
			}
		});
	}
	
	/**
	 * Wires the multi-point picker and immediately loads whatever
	 * SelectionListActivity.resultArray holds, so the screen starts with that selection.
	 */
	public void setSelectPointsListener() {

			Button b=(Button) findViewById(R.id.buttonPoints);
	    	b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
	    		
				Intent intent  = new Intent(CoGoBaseActivity.this, SelectMultiplePointsActivity.class);
	
				intent.putExtra("SelectMode", "COGO");
				
				// The current selection is handed over through a static setter. null clears any
				// selection left by an earlier use.
				if (_points!=null) SelectMultiplePointsActivity.setSelectedPoints(_points);
				else SelectMultiplePointsActivity.setSelectedPoints(null);

				// Request code 1030 is handled in onActivityResult, which calls selectPoints.
				startActivityForResult(intent, 1030);
	    	}});
			selectPoints(SelectionListActivity.resultArray);
			
			updateResult();
	}

	public void setSelectPoint1Listener() {
		Button b=(Button) findViewById(R.id.buttonP1);
    	b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
    		
    		// The current P1 name is passed both to the adapter's static state and as an intent
    		// extra. Request codes 1 to 4 map to selectP1 to selectP4 in onActivityResult.
    		String name="";
    		if (_sp1!=null && _sp1.name!=null) {
    			name = _sp1.name;
    		}
    		SelectPoint2ListAdapter.setSelectedPointName(name);
    		Intent intent  = new Intent(CoGoBaseActivity.this, SelectPoint2Activity.class);
    		intent.putExtra("Title", __("Select P1"));
    		intent.putExtra("SelectMode", "COGO");
    		// The id of the current working coordinate system goes along so the picker can present
    		// points in it.
    		String coordinateSystem= ConvertAndFormat.getInstance().getCWS().csid.toString();
    		intent.putExtra("SelectedCS", coordinateSystem);
    		if (_sp1!=null && _sp1.name!=null) {
    			intent.putExtra("SelectedPointName", _sp1.name);
    		}
    		startActivityForResult(intent, 1);
    	}});
	}
	

	public void setSelectPoint2Listener() {
		// Same flow as P1, using buttonP2 and request code 2.
		Button b=(Button) findViewById(R.id.buttonP2);
    	b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
    		
    		String name="";
    		if (_sp2!=null && _sp2.name!=null) {
    			name = _sp2.name;
    		}
    		SelectPoint2ListAdapter.setSelectedPointName(name);
    		Intent intent  = new Intent(CoGoBaseActivity.this, SelectPoint2Activity.class);
    		intent.putExtra("Title", __("Select P2"));
    		intent.putExtra("SelectMode", "COGO");
    		String coordinateSystem= ConvertAndFormat.getInstance().getCWS().csid.toString();
    		intent.putExtra("SelectedCS", coordinateSystem);
    		if (_sp2!=null && _sp2.name!=null) {
    			intent.putExtra("SelectedPointName", _sp2.name);
    		}
    		startActivityForResult(intent, 2);
    	}});
	}
	
	public void setSelectPoint3Listener() {
		// Same flow as P1, using buttonP3 and request code 3.
		Button b=(Button) findViewById(R.id.buttonP3);
    	b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
    		
    		String name="";
    		if (_sp3!=null && _sp3.name!=null) {
    			name = _sp3.name;
    		}
    		SelectPoint2ListAdapter.setSelectedPointName(name);
    		Intent intent  = new Intent(CoGoBaseActivity.this, SelectPoint2Activity.class);
    		intent.putExtra("Title", __("Select P3"));
    		intent.putExtra("SelectMode", "COGO");
    		String coordinateSystem= ConvertAndFormat.getInstance().getCWS().csid.toString();
    		intent.putExtra("SelectedCS", coordinateSystem);
    		if (_sp3!=null && _sp3.name!=null) {
    			intent.putExtra("SelectedPointName", _sp3.name);
    		}
    		startActivityForResult(intent, 3);
    	}});
	}
	
	public void setSelectPoint4Listener() {
		// Same flow as P1, using buttonP4 and request code 4.
		Button b=(Button) findViewById(R.id.buttonP4);
    	b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
    		
    		String name="";
    		if (_sp4!=null && _sp4.name!=null) {
    			name = _sp4.name;
    		}
    		SelectPoint2ListAdapter.setSelectedPointName(name);
    		Intent intent  = new Intent(CoGoBaseActivity.this, SelectPoint2Activity.class);
    		intent.putExtra("Title", __("Select P4"));
    		intent.putExtra("SelectMode", "COGO");
    		String coordinateSystem= ConvertAndFormat.getInstance().getCWS().csid.toString();
    		intent.putExtra("SelectedCS", coordinateSystem);
    		if (_sp4!=null && _sp4.name!=null) {
    			intent.putExtra("SelectedPointName", _sp4.name);
    		}
    		startActivityForResult(intent, 4);
    	}});
	}
	
	public void selectP1(SelectedPoint sp) {
		Coordinate c=sp.cooordinate;
		ConvertAndFormat cnv=ConvertAndFormat.getInstance();
		// P1 is converted with toCWSGrid, while P2 to P4 use toCWS. If conversion fails, neither
		// _sp1 nor the display changes and only a toast appears.
		if (cnv.toCWSGrid(c)) {
			sp.cooordinate=c;
			String values[]=cnv.coordinateToStrings(c);
			String[] names = cnv.getShortCoordinateNamesForCS(c.csid);
		    // Builds three lines of the form "name:value" from the short axis names of the point's
		    // system.
		    String s=String.format("%1$s:%2$s\n%3$s:%4$s\n%5$s:%6$s", names[0],values[0],names[1],values[1],names[2],values[2]);
			TextView t=(TextView) findViewById(R.id.textP1);
			t.setText(s);
			Button b=(Button) findViewById(R.id.buttonP1);
			// The button shows "P1", then the source type, then the point name, each on its own
			// line.
			String title = 
					String.format("P1\n%1$s\n%2$s"
							, SelectPointDataSource.typeToString(sp.dataSource.type)
							, sp.name);
			b.setText(title);
			_sp1 = sp;
			// Only P1 and P2 refresh the info table, since it is built from those two points.
			setP1P2Table();
			updateResult();
		} else {
			Toast.makeText(CoGoBaseActivity.this, __("Can't convert coordinates!"), Toast.LENGTH_LONG).show();
		}
	}

	public void selectP2(SelectedPoint sp) {
		Coordinate c=sp.cooordinate;
		ConvertAndFormat cnv=ConvertAndFormat.getInstance();
		// Conversion uses toCWS here, not the grid variant used for P1.
		if (cnv.toCWS(c)) {
			sp.cooordinate=c;
			String[] values=cnv.coordinateToStrings(c);
			String[] names = cnv.getShortCoordinateNamesForCS(c.csid);
			String s=String.format("%1$s:%2$s\n%3$s:%4$s\n%5$s:%6$s", names[0],values[0],names[1],values[1],names[2],values[2]);
			TextView t=(TextView) findViewById(R.id.textP2);
			t.setText(s);
			Button b=(Button) findViewById(R.id.buttonP2);
			String title = 
					String.format("P2\n%1$s\n%2$s"
							, SelectPointDataSource.typeToString(sp.dataSource.type)
							, sp.name);
			b.setText(title);
			_sp2 = sp;
			setP1P2Table();
			updateResult();
		} else {
			Toast.makeText(CoGoBaseActivity.this, __("Can't convert coordinates!"), Toast.LENGTH_LONG).show();
		}
	}
	
	public void selectP3(SelectedPoint sp) {
		Coordinate c=sp.cooordinate;
		ConvertAndFormat cnv=ConvertAndFormat.getInstance();
		// Unlike P1 and P2, a change to P3 does not refresh the info table.
		if (cnv.toCWS(c)) {
			sp.cooordinate=c;
			String[] values=cnv.coordinateToStrings(c);
			String[] names = cnv.getShortCoordinateNamesForCS(c.csid);
			String s=String.format("%1$s:%2$s\n%3$s:%4$s\n%5$s:%6$s", names[0],values[0],names[1],values[1],names[2],values[2]);
			TextView t=(TextView) findViewById(R.id.textP3);
			t.setText(s);
			Button b=(Button) findViewById(R.id.buttonP3);
			String title = 
					String.format("P3\n%1$s\n%2$s"
							, SelectPointDataSource.typeToString(sp.dataSource.type)
							, sp.name);
			b.setText(title);
			_sp3 = sp;
			updateResult();
		} else {
			Toast.makeText(CoGoBaseActivity.this, __("Can't convert coordinates!"), Toast.LENGTH_LONG).show();
		}
	}
	
	public void selectP4(SelectedPoint sp) {
		Coordinate c=sp.cooordinate;
		ConvertAndFormat cnv=ConvertAndFormat.getInstance();
		// Same as selectP3, applied to the P4 controls and _sp4.
		if (cnv.toCWS(c)) {
			sp.cooordinate=c;
			String[] values=cnv.coordinateToStrings(c);
			String[] names = cnv.getShortCoordinateNamesForCS(c.csid);
			String s=String.format("%1$s:%2$s\n%3$s:%4$s\n%5$s:%6$s", names[0],values[0],names[1],values[1],names[2],values[2]);
			TextView t=(TextView) findViewById(R.id.textP4);
			t.setText(s);
			Button b=(Button) findViewById(R.id.buttonP4);
			String title = 
					String.format("P4\n%1$s\n%2$s"
							, SelectPointDataSource.typeToString(sp.dataSource.type)
							, sp.name);
			b.setText(title);
			_sp4 = sp;
			updateResult();
		} else {
			Toast.makeText(CoGoBaseActivity.this, __("Can't convert coordinates!"), Toast.LENGTH_LONG).show();
		}
	}

	public void selectPoints(ArrayList<?> points) {
		// Statistics and _coordinates are reset before the empty check. For null or empty input
		// the method returns early and leaves the textPoints label unchanged.
		_points=points;
		_shouldClearSelectedPoints = true;

		_Hmax=0;
		_Hmin=0;
		_Hdh=_Hmax-_Hmin;
		_coordinates = new ArrayList<Coordinate>();
		
		if (points==null || points.size()==0) return;
		
		ConvertAndFormat cnv=ConvertAndFormat.getInstance();
		
		// Generate coordinates, compute Hmax, Hmin for all grid
		for (Object o : points) {
			// Objects of any type other than the five tested here give no coordinate and are
			// skipped.
			Coordinate c=null;
			if (o instanceof Coordinate) {
				c=(Coordinate) o; 
			} else if (o instanceof CoordinateListItem) {
				c=((CoordinateListItem)o).getCoordinate();
			} else if (o instanceof SurveyPoint) {
				c =((SurveyPoint)o).getCoordinate();
			} else if (o instanceof DesignPoint) {
				c =((DesignPoint)o).getCoordinate();
			} else if (o instanceof SelectedPoint) {
				c =((SelectedPoint)o).cooordinate;
			}
			if (c!=null) {
				// The conversion is applied to the object returned by clone(). Only points that
				// convert successfully are added.
				Coordinate cws=c.clone();
				if (cnv.toCWSGrid(cws)) {
					_coordinates.add(cws);
					// The first kept height seeds both limits. For heights 12, 8 and 15, _Hmin
					// becomes 8, _Hmax 15 and _Hdh 7.
					if (_coordinates.size()==1 || cws.h()<_Hmin) _Hmin = cws.h();
					if (_coordinates.size()==1 || cws.h()>_Hmax) _Hmax = cws.h();
				}
			}
		}
		
		_Hdh = _Hmax-_Hmin;
		
		// The label counts converted points, which can be fewer than the points selected.
		int count=_coordinates!=null?_coordinates.size():0;
	    String s=String.format("%d points", count);
		TextView t=(TextView) findViewById(R.id.textPoints);
		t.setText(s);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The single-point requests act only on RESULT_OK and take the chosen point from
		// SelectPoint2Activity's static getter.
		if (requestCode==1 && resultCode == Activity.RESULT_OK) {
			SelectedPoint sp=SelectPoint2Activity.getSelectedPoint();
			selectP1(sp);
			saveDataToIni();
		} else
		if (requestCode==2 && resultCode == Activity.RESULT_OK) {
			SelectedPoint sp=SelectPoint2Activity.getSelectedPoint();
			selectP2(sp);
			saveDataToIni();
		} else
		if (requestCode==3 && resultCode == Activity.RESULT_OK) {
			SelectedPoint sp=SelectPoint2Activity.getSelectedPoint();
			selectP3(sp);
			saveDataToIni();
		} else
		if (requestCode==4 && resultCode == Activity.RESULT_OK) {
			SelectedPoint sp=SelectPoint2Activity.getSelectedPoint();
			selectP4(sp);
			saveDataToIni();
		} else 
		if (requestCode==1030) {
			ArrayList<?> points=SelectMultiplePointsActivity.getSelectedPoints();
			selectPoints(points);
			updateResult();
		} else
		if ( requestCode == 1035 && ( resultCode == Activity.RESULT_OK ) ) {
			storeResult();
			if (data.hasExtra("Report") && data.getBooleanExtra("Report",false) && data.hasExtra("ReportFileName")) {
				String reportName=data.getStringExtra("ReportFileName");
				saveReport(reportName);
			} else {
				finish(); 
			}			
		}
		// super runs for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data); 
	}
	
	public void setP1P2Table() {
		// Layouts without listViewInfo skip the table. Either coordinate may be null when that
		// point is not chosen yet.
		ListView listView = (ListView) findViewById(R.id.listViewInfo);
		if (listView==null) return;
		listView.setAdapter(new Info2PointListAdapter(this,_sp1!=null?_sp1.cooordinate:null,_sp2!=null?_sp2.cooordinate:null));
		setListViewHeightBasedOnChildren(listView);
	}
	/**
	 * Sizes the ListView to show every row without scrolling. Each row is measured against the
	 * list width and the heights are summed, plus one divider between each pair of rows. For
	 * example, three 40-pixel rows with a 1-pixel divider give 120 + 2 = 122.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {    
	    ListAdapter listAdapter = listView.getAdapter();     
	    if (listAdapter == null) {
	        // pre-condition
	        return;
	    } 
	    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
	    int totalHeight = 0; 
	    View view = null;
	    for (int i = 0; i < listAdapter.getCount(); i++) { 
	        // The previous row view is passed back as the recycled view, so the adapter can reuse
	        // one view for all measurements.
	        view = listAdapter.getView(i, view, listView); 
	        if (i == 0) 
	            view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
	        view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED); 
	        totalHeight += view.getMeasuredHeight(); 
	    } 
	    ViewGroup.LayoutParams params = listView.getLayoutParams(); 
	    params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() -1)); 
	    listView.setLayoutParams(params); 
	}
	
	public void setSwapPointsListeners() {
		Button b=(Button) findViewById(R.id.buttonP1);
		// A long press on P1 or P2 opens the swap dialog. Returning false reports the long click
		// as not consumed.
		b.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showSwapMenu();
				return false;
			}});
		b = (Button) findViewById(R.id.buttonP2);
		b.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showSwapMenu();
				return false;
			}});
	}
	
	public void showSwapMenu() {
		  AlertDialog.Builder alert = new AlertDialog.Builder(this);
		  alert.setTitle(__("Actions"));
		  alert.setMessage(__("Choose action"));

		  alert.setPositiveButton(__("Swap Points"),
		     new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton) {
		    	 // Swapping needs both points. selectP1 and selectP2 then run again, so the
		    	 // swapped points are converted, displayed and the result recomputed.
		    	 if (_sp1==null || _sp2==null) return;
		    	 SelectedPoint t=_sp1;
		    	 _sp1=_sp2;
		    	 _sp2=t;
		    	 selectP1(_sp1);
		    	 selectP2(_sp2);
		     }
		  });

		  alert.setNegativeButton(__("Close"),
		     new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton) {
		    	 //Canceled.
		     }
		  });

		  alert.show();		
	}
	
	public void updateResult() {

		// if something wrong setEnabled(false);
		String error = computeResultCoordinate();
		// The create button is enabled only when computation reports no error. The result text is
		// refreshed in either case.
		boolean enableButton = error == null || error.length() == 0;
		Button b = (Button) findViewById(R.id.buttonCreate);
		if (b!=null) b.setEnabled(enableButton);
		
		setResultCoord();
	}
	
	public void setCreateButtonListener() {
		Button b=(Button) findViewById(R.id.buttonCreate);
		b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			createResults();
		}});
		// Marks that this screen has a create action, so the map will offer it too.
		_isNeedCreateButton=true;
	}
	
	public boolean isNeedCreateButtonOnMap() {
		return _isNeedCreateButton;
	}
	
	public void createResults() {

		// Nothing happens if result points cannot be built.
		if (!createResultPoints() || _resultPoints==null) return;

		// Close activity
		closeActivity();

		// Convert results and open report if necessary
		final Intent intent=new Intent(CoGoBaseActivity.this, CoGoResultActivity.class);

		// The results go to CoGoResultActivity through a static setter. Request 1035 brings
		// control back to onActivityResult.
		if (_resultPoints != null) CoGoResultActivity.setResults(_resultPoints);
		intent.putExtra("ReportFileName", getReportFileName());

		startActivityForResult(intent, 1035);
	}
	
	public boolean createResultPoints() {
		// The computation runs again here so that results reflect the current inputs. A non-empty
		// error is shown and stops the build.
		String error = computeResultCoordinate();
		if (error!=null && error.length()>0) {
    		Toast.makeText(CoGoBaseActivity.this, error, Toast.LENGTH_LONG).show();
    		return false;
		}

		// Create points from results
		if (_spres==null) return false;
		
		// Both collections are recreated on each build, so names reserved in an earlier attempt
		// are freed.
		_resultPoints = new ArrayList<ListItem>();
		_newPointNames = new HashMap<String, Object>();
		
		error = computePoints();
		if (error!=null && error.length()>0) {
    		Toast.makeText(CoGoBaseActivity.this, error, Toast.LENGTH_LONG).show();
    		return false;
		}

		// Fix objectID
		for (int i=0; i<_resultPoints.size(); ++i) {
			Object o=_resultPoints.get(i);
			if (o instanceof SelectedPoint) {
				SelectedPoint sp=(SelectedPoint)o;
				if (sp.uniqueId==0) sp.uniqueId=i+1;
			}
		}

		return true;
	}
	
	/** 
	 * Report file name for current CoGo task
	 */
    public String getReportFileName() {
    	String result=null;
    	
    	// For example, an ini group "Inverse" gives "CoGoReport_Inverse.html". The same name
    	// selects the template under cogoreports/ in saveReport.
    	result="CoGoReport_" + getIniGroup() +
    			"." +
    			"html";

    	return result;
    }
    
	/**
	 * Compute coordinates for points
	 * Create result points and add it in _resultPoints
	 * @return null if all Ok error string otherwise
	 */
    public String computePoints() {
		EditText et=(EditText) findViewById(R.id.editPResName);
		// The typed name is trimmed and moved to a free name, and that name is written back so the
		// user sees it.
		String name=et.getText().toString().trim();
		name = generateNextPointName(name, _spres);
		et.setText(name);

		_spres.name = name;
		// The result point gets id 1, matching the id the map uses for it.
		_spres.uniqueId=1; // for Map
		_resultPoints.add(_spres);

		return null;
	}
	
	/**
	 * Save Result to DB
	 */
	public void storeResult() {
		JobDB db = JobDB.getInstance();
		// Each SelectedPoint name is checked once more against the database's design points before
		// being stored.
		if (_resultPoints==null) return;
			String name = "";
			int countPoints = 0;
			for (Object item : _resultPoints) {
				if (item instanceof SelectedPoint) {
					SelectedPoint sp=(SelectedPoint) item;
					sp.name=db.generateNextDesignPointNameForAdd(sp.name);
					DesignPoint p=new DesignPoint();
					p.name=sp.name;
					ConvertAndFormat.getInstance().toWGS84(sp.cooordinate.clone());
					p.setCoordinates(sp.cooordinate);
					// A CoGo record with the task's ini group and parameter string is written only
					// when the design point was stored.
					if (db.storeDesignPoint(p)) {
						String groupName=getCoGoTaskParamString();
						db.storeCoGo(new CoGoData( getIniGroup(), p, groupName));
						name = sp.name;
						countPoints++;
					}
				} else
				if (item instanceof Contour) {
					// The Enumeration reads _c once: hasMoreElements is true until nextElement
					// takes the contour and clears the slot. Each addContours call therefore
					// receives exactly one contour.
					_c = (Contour)item;
					db.getIIsolines().addContours(
							new Enumeration<Contour>() {
								@Override
								public boolean hasMoreElements() {
									return _c!=null;
								}

								@Override
								public Contour nextElement() {
									Contour c=_c;
									_c=null;
									return c;
								}
								
							});
				}
			}
			// Only stored points are counted, not contours. The activity finishes when at least
			// one point was stored and stays open when none were.
			if (countPoints>1) {
				Toast.makeText(CoGoBaseActivity.this, String.format(__("%d points were successfully created"), countPoints), Toast.LENGTH_LONG).show();
				finish();
			} else if (countPoints==1) {
				Toast.makeText(CoGoBaseActivity.this, String.format(__("Point %s successfully created"), name), Toast.LENGTH_LONG).show();
				finish();
			} else if (countPoints==0) {
				Toast.makeText(CoGoBaseActivity.this, String.format(__("Can't create point ")), Toast.LENGTH_LONG).show();
			}
	}
	
	/**
	 * Set result coordinates for GUI
	 */
	public void setResultCoord() {
		TextView t=(TextView) findViewById(R.id.textPRes);
		if (t==null) return;
		ConvertAndFormat cnv=ConvertAndFormat.getInstance();
		// With no result yet, three "---" placeholders are shown under the CWS axis names.
		// Otherwise the names come from the result's own system.
		String values[]={"---", "---", "---"};
		CSGUID csid = cnv.getCWS().csid;

		if (_spres!=null && _spres.cooordinate!=null) {
			values=cnv.coordinateToStrings(_spres.cooordinate);
			csid = _spres.cooordinate.csid;
		}
		String[] names = cnv.getShortCoordinateNamesForCS(csid);
		
	    String txt=String.format("%1$s:%2$s\n%3$s:%4$s\n%5$s:%6$s", names[0],values[0],names[1],values[1],names[2],values[2]);
		t.setText(txt);
	}
	
	/**
	 * Ini file
	 */
    public File iniFileName() {
    	// All CoGo screens share one CoGo.ini in the settings folder. Each screen keeps its values
    	// in its own group from getIniGroup.
    	return new File(FileFunctions.getSettingsFolder(), "CoGo.ini");
    }
    
	/**
	 * Load IniFile
	 */
	public IniFile getIniFile() {
		File f=iniFileName();
		IniFile ini= new IniFile();
		// A missing file gives an empty IniFile, so the extract calls fall back to their defaults.
		if (f.exists()) {
			ini.readIniFile(f);
		}
		return ini;
	}
    /**
	 * Extract P1 info from Ini file
	 * @param ini - IniFile
	 * @param group - IniGroup
	 */
	public SelectedPoint getPoint1FromIni(IniFile ini, String group) {
		SelectedPoint sp=new SelectedPoint();
		// Keys carry the P1 prefix. Missing coordinates default to "0.0". The coordinate is
		// rebuilt from the strings written by savePoint1ToIniFile.
		String name=		ini.extractIniValue(group, "P1Name", "");
		String code=		ini.extractIniValue(group, "P1Code", "");
		String type=		ini.extractIniValue(group, "P1Type", "");
		String typeName= 	ini.extractIniValue(group, "P1TypeName", "");
		String csid=		ini.extractIniValue(group, "P1CSID", "");
		String x=			ini.extractIniValue(group, "P1X", "0.0");
		String y=			ini.extractIniValue(group, "P1Y", "0.0");
		String z=			ini.extractIniValue(group, "P1Z", "0.0");
		sp.name=name;
		sp.code=code;
		sp.cooordinate=ConvertAndFormat.getInstance().stringsToCoordinate(new String[]{x,y,z}, new CSGUID(csid));
	    sp.dataSource=new SelectPointDataSource( typeName, SelectPointDataSource.stringToType(type));
		
		return sp;
	}
	
	/**
	 * Extract P2 info from Ini file
	 * @param ini - IniFile
	 * @param group - IniGroup
	 */
	public SelectedPoint getPoint2FromIni(IniFile ini, String group) {
		SelectedPoint sp=new SelectedPoint();
		// Same layout as P1, with the P2 key prefix.
		String name=		ini.extractIniValue(group, "P2Name", "");
		String code=		ini.extractIniValue(group, "P2Code", "");
		String type=		ini.extractIniValue(group, "P2Type", "");
		String typeName= 	ini.extractIniValue(group, "P2TypeName", "");
		String csid=		ini.extractIniValue(group, "P2CSID", "");
		String x=			ini.extractIniValue(group, "P2X", "0.0");
		String y=			ini.extractIniValue(group, "P2Y", "0.0");
		String z=			ini.extractIniValue(group, "P2Z", "0.0");
		sp.name=name;
		sp.code=code;
		sp.cooordinate=ConvertAndFormat.getInstance().stringsToCoordinate(new String[]{x,y,z}, new CSGUID(csid));
	    sp.dataSource=new SelectPointDataSource( typeName, SelectPointDataSource.stringToType(type));

		return sp;
	}
	
	/**
	 * Extract P3 info from Ini file
	 * @param ini - IniFile
	 * @param group - IniGroup
	 */
	public SelectedPoint getPoint3FromIni(IniFile ini, String group) {
		SelectedPoint sp=new SelectedPoint();
		// Same layout as P1, with the P3 key prefix.
		String name=		ini.extractIniValue(group, "P3Name", "");
		String code=		ini.extractIniValue(group, "P3Code", "");
		String type=		ini.extractIniValue(group, "P3Type", "");
		String typeName= 	ini.extractIniValue(group, "P3TypeName", "");
		String csid=		ini.extractIniValue(group, "P3CSID", "");
		String x=			ini.extractIniValue(group, "P3X", "0.0");
		String y=			ini.extractIniValue(group, "P3Y", "0.0");
		String z=			ini.extractIniValue(group, "P3Z", "0.0");
		sp.name=name;
		sp.code=code;
		sp.cooordinate=ConvertAndFormat.getInstance().stringsToCoordinate(new String[]{x,y,z}, new CSGUID(csid));
	    sp.dataSource=new SelectPointDataSource( typeName, SelectPointDataSource.stringToType(type));
		
		return sp;
	}
	
	/**
	 * Extract P4 info from Ini file
	 * @param ini - IniFile
	 * @param group - IniGroup
	 */
	public SelectedPoint getPoint4FromIni(IniFile ini, String group) {
		SelectedPoint sp=new SelectedPoint();
		// Same layout as P1, with the P4 key prefix.
		String name=		ini.extractIniValue(group, "P4Name", "");
		String code=		ini.extractIniValue(group, "P4Code", "");
		String type=		ini.extractIniValue(group, "P4Type", "");
		String typeName= 	ini.extractIniValue(group, "P4TypeName", "");
		String csid=		ini.extractIniValue(group, "P4CSID", "");
		String x=			ini.extractIniValue(group, "P4X", "0.0");
		String y=			ini.extractIniValue(group, "P4Y", "0.0");
		String z=			ini.extractIniValue(group, "P4Z", "0.0");
		sp.name=name;
		sp.code=code;
		sp.cooordinate=ConvertAndFormat.getInstance().stringsToCoordinate(new String[]{x,y,z}, new CSGUID(csid));
	    sp.dataSource=new SelectPointDataSource( typeName, SelectPointDataSource.stringToType(type));
		
		return sp;
	}
	
	/**
	 * Save P1 point to ini file
	 * @param ini - IniFile
	 * @param group - IniGroup
	 * @param sp1 - point to save
	 */
	public void savePoint1ToIniFile(IniFile ini, String group, SelectedPoint sp1) {
		// Name and code are always written. The source and coordinate keys are written only when
		// those parts exist. Coordinates use coordinateToStringsPrecise, so values reloaded by
		// getPoint1FromIni keep their precision.
		if (sp1==null) return;
		ini.setValue(group, "P1Name", sp1.name);
		ini.setValue(group, "P1Code", sp1.code);
		if ( sp1.dataSource!=null) {
			ini.setValue(group, "P1Type", SelectPointDataSource.typeToString(sp1.dataSource.type));
			ini.setValue(group, "P1TypeName", sp1.dataSource.name);
		}
		if (sp1.cooordinate!=null) {
			ini.setValue(group, "P1CSID", sp1.cooordinate.csid.toString());
			String[] values=ConvertAndFormat.getInstance().coordinateToStringsPrecise(sp1.cooordinate);
			ini.setValue(group, "P1X", values[0]);
			ini.setValue(group, "P1Y", values[1]);
			ini.setValue(group, "P1Z", values[2]);
		}
	}
	
	/**
	 * Save P2 point to ini file
	 * @param ini - IniFile
	 * @param group - IniGroup
	 * @param sp1 - point to save
	 */
	public void savePoint2ToIniFile(IniFile ini, String group, SelectedPoint sp1) {
		if (sp1==null) return;
		// Same keys as savePoint1ToIniFile, with the P2 prefix. The parameter name sp1 refers to
		// the P2 point here.
		ini.setValue(group, "P2Name", sp1.name);
		ini.setValue(group, "P2Code", sp1.code);
		if ( sp1.dataSource!=null) {
			ini.setValue(group, "P2Type", SelectPointDataSource.typeToString(sp1.dataSource.type));
			ini.setValue(group, "P2TypeName", sp1.dataSource.name);
		}
		if (sp1.cooordinate!=null) {
			ini.setValue(group, "P2CSID", sp1.cooordinate.csid.toString());
			String[] values=ConvertAndFormat.getInstance().coordinateToStringsPrecise(sp1.cooordinate);
			ini.setValue(group, "P2X", values[0]);
			ini.setValue(group, "P2Y", values[1]);
			ini.setValue(group, "P2Z", values[2]);
		}
	}

	/**
	 * Save P3 point to ini file
	 * @param ini - IniFile
	 * @param group - IniGroup
	 * @param sp3 - point to save
	 */
	public void savePoint3ToIniFile(IniFile ini, String group, SelectedPoint sp3) {
		if (sp3==null) return;
		// Same keys as savePoint1ToIniFile, with the P3 prefix.
		ini.setValue(group, "P3Name", sp3.name);
		ini.setValue(group, "P3Code", sp3.code);
		if ( sp3.dataSource!=null) {
			ini.setValue(group, "P3Type", SelectPointDataSource.typeToString(sp3.dataSource.type));
			ini.setValue(group, "P3TypeName", sp3.dataSource.name);
		}
		if (sp3.cooordinate!=null) {
			ini.setValue(group, "P3CSID", sp3.cooordinate.csid.toString());
			String[] values=ConvertAndFormat.getInstance().coordinateToStringsPrecise(sp3.cooordinate);
			ini.setValue(group, "P3X", values[0]);
			ini.setValue(group, "P3Y", values[1]);
			ini.setValue(group, "P3Z", values[2]);
		}
	}

	/**
	 * Save P4 point to ini file
	 * @param ini - IniFile
	 * @param group - IniGroup
	 * @param sp4 - point to save
	 */
	public void savePoint4ToIniFile(IniFile ini, String group, SelectedPoint sp4) {
		if (sp4==null) return;
		// Same keys as savePoint1ToIniFile, with the P4 prefix.
		ini.setValue(group, "P4Name", sp4.name);
		ini.setValue(group, "P4Code", sp4.code);
		if ( sp4.dataSource!=null) {
			ini.setValue(group, "P4Type", SelectPointDataSource.typeToString(sp4.dataSource.type));
			ini.setValue(group, "P4TypeName", sp4.dataSource.name);
		}
		if (sp4.cooordinate!=null) {
			ini.setValue(group, "P4CSID", sp4.cooordinate.csid.toString());
			String[] values=ConvertAndFormat.getInstance().coordinateToStringsPrecise(sp4.cooordinate);
			ini.setValue(group, "P4X", values[0]);
			ini.setValue(group, "P4Y", values[1]);
			ini.setValue(group, "P4Z", values[2]);
		}
	}

	/**
	 * Convert AB type to string
	 * @param type
	 */
	public static String ABTypeToString(AB_TYPE type) {
		// These strings are the persisted form read back by stringToABType. A null type gives "".
		if (type==AB_TYPE.AZIMUTH_GRID) return "AZIMUTH_GRID";
		if (type==AB_TYPE.AZIMUTH_MAG ) return "AZIMUTH_MAG";
		if (type==AB_TYPE.DA ) return "DA";
		return "";
	}

	/**
	 * Convert string to AB type
	 * @param stype
	 */
	public static AB_TYPE stringToABType(String stype) {
		// stype must not be null, because equals is called on it. Unknown text falls back to DA.
		if (stype.equals("AZIMUTH_GRID")) return AB_TYPE.AZIMUTH_GRID;
		if (stype.equals("AZIMUTH_MAG" )) return AB_TYPE.AZIMUTH_MAG;
		if (stype.equals("DA" )) return AB_TYPE.DA;
		return AB_TYPE.DA;
	}

	/**
	 * Convert B type to string
	 * @param type
	 */
	public static String BTypeToString(B_TYPE type) {
		if (type==B_TYPE.GRID) return "GRID";
		if (type==B_TYPE.MAG_GRID) return "MAG_GRID";
		return "";
	}

	/**
	 * Convert string to B type
	 * @param stype
	 */
	public static B_TYPE stringToBType(String stype) {
		// Unknown text falls back to GRID. A null argument throws NullPointerException.
		if (stype.equals("GRID")) return B_TYPE.GRID;
		if (stype.equals("MAG_GRID")) return B_TYPE.MAG_GRID;
		return B_TYPE.GRID;
	}

	/**
	 * Convert D type to string
	 * @param type
	 */
	public static String DTypeToString(D_TYPE type) {
		if (type==D_TYPE.SLANT) return "SLANT";
		if (type==D_TYPE.HORIZONTAL) return "HORIZONTAL";
		return "";
	}

	/**
	 * Convert string to D type
	 * @param stype
	 */
	public static D_TYPE stringToDType(String stype) {
		// Unknown text falls back to HORIZONTAL, which matches the field defaults.
		if (stype.equals("SLANT")) return D_TYPE.SLANT;
		if (stype.equals("HORIZONTAL" )) return D_TYPE.HORIZONTAL;
		return D_TYPE.HORIZONTAL;
	}

	/**
	 * Convert DH type to string
	 * @param type
	 */
	public static String DHTypeToString(DH_TYPE type) {
		if (type==DH_TYPE.DH) return "DH";
		if (type==DH_TYPE.SLOPE) return "SLOPE";
		if (type==DH_TYPE.ANGLE) return "ANGLE";
		if (type==DH_TYPE.H) return "H";
		return "";
	}

	/**
	 * Convert string to DH type
	 * @param stype
	 */
	public static DH_TYPE stringToDHType(String stype) {
		// Unknown text falls back to DH.
		if (stype.equals("DH")) return DH_TYPE.DH;
		if (stype.equals("SLOPE" )) return DH_TYPE.SLOPE;
		if (stype.equals("ANGLE" )) return DH_TYPE.ANGLE;
		if (stype.equals("H" )) return DH_TYPE.H;
		return DH_TYPE.DH;
	}

	/**
	 * Convert H type to string
	 * @param type
	 */
	public static String HTypeToString(H_TYPE type) {
		if (type==H_TYPE.H_ABS) return "H_ABS";
		if (type==H_TYPE.H_P1) return "H_P1";
		if (type==H_TYPE.H_P2) return "H_P2";
		if (type==H_TYPE.H_AVG) return "H_AVG";
		return "";
	}

	/**
	 * Convert string to H type
	 * @param stype
	 */
	public static H_TYPE stringToHType(String stype) {
		// Unknown text falls back to H_ABS.
		if (stype.equals("H_ABS"))	return H_TYPE.H_ABS;
		if (stype.equals("H_P1"))	return H_TYPE.H_P1;
		if (stype.equals("H_P2"))	return H_TYPE.H_P2;
		if (stype.equals("H_AVG"))	return H_TYPE.H_AVG;
		return H_TYPE.H_ABS;
	}

	/**
	 * Convert count type to string
	 * @param type
	 */
	public static String CountTypeToString(COUNT_TYPE type) {
		if (type==COUNT_TYPE.NPOINTS) return "NPOINTS";
		if (type==COUNT_TYPE.SEGMENT_LENGTH) return "SEGMENT_LENGTH";
		return "";
	}

	/**
	 * Convert string to count type
	 * @param stype
	 */
	public static COUNT_TYPE stringToCountType(String stype) {
		// Unknown text falls back to NPOINTS.
		if (stype.equals("NPOINTS"))			return COUNT_TYPE.NPOINTS;
		if (stype.equals("SEGMENT_LENGTH"))		return COUNT_TYPE.SEGMENT_LENGTH;
		return COUNT_TYPE.NPOINTS;
	}

	/**
	 * Convert LeftRight type to string
	 * @param type
	 */
	public static String LeftRightToString(LEFT_RIGHT type) {
		// The persisted forms are "LEFT" and "RIGHT", not the constant names.
		if (type==LEFT_RIGHT.LEFT_DIRECTION) return "LEFT";
		if (type==LEFT_RIGHT.RIGHT_DIRECTION) return "RIGHT";
		return "";
	}

	/**
	 * Convert string to LeftRight type
	 * @param stype
	 */
	public static LEFT_RIGHT stringToLeftRight(String stype) {
		// Unknown text falls back to RIGHT_DIRECTION, which matches the field default.
		if (stype.equals("LEFT"))	return LEFT_RIGHT.LEFT_DIRECTION;
		if (stype.equals("RIGHT"))	return LEFT_RIGHT.RIGHT_DIRECTION;
		return LEFT_RIGHT.RIGHT_DIRECTION;
	}

	/**
	 * Convert Area type to string
	 * @param type
	 */
	public static String AreaTypeToString(AREA_TYPE type) {
		if (type==AREA_TYPE.KEEP_M) return "KEEPM2";
		if (type==AREA_TYPE.KEEP_PERCENT) return "KEEPPERCENT";
		if (type==AREA_TYPE.CUT_M) return "CUTM";
		if (type==AREA_TYPE.CUT_PERCENT) return "CUTPERCENT";
		return "";
	}

	/**
	 * Convert string to Area type
	 * @param stype
	 */
	public static AREA_TYPE stringToAreaType(String stype) {
		// Unknown text falls back to KEEP_M.
		if (stype.equals("KEEPM2"))			return AREA_TYPE.KEEP_M;
		if (stype.equals("KEEPPERCENT"))	return AREA_TYPE.KEEP_PERCENT;
		if (stype.equals("CUTM"))			return AREA_TYPE.CUT_M;
		if (stype.equals("CUTPERCENT"))		return AREA_TYPE.CUT_PERCENT;
		return AREA_TYPE.KEEP_M;
	}
	
	public void checkResultPointName() {
		JobDB db = JobDB.getInstance();
		EditText et=(EditText) findViewById(R.id.editPResName);
		if (et==null) return;
		String text = et.getText().toString().trim();
		// An empty result name falls back to P1's name before the database picks the next free
		// design point name.
		if (text.length()==0) {
			if (_sp1!=null && _sp1.name!=null) text=_sp1.name;
		}
		String name=db.generateNextDesignPointNameForAdd(text);
		et.setText(name);
	}
	
	/**
	 * Report Button
	 */
	public void setReportButton() {
		Button button=(Button) findViewById(R.id.buttonReport);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The report is written under the default report name, opened in an external
				// viewer, and then the screen finishes.
				saveReport(getReportFileName());
				File fileoutput = new File(FileFunctions.getCoGoReportTemplateProjectFolder(), getReportFileName());
				openResultFile(fileoutput);
				finish();
			}
		});
	}
	
	
	/**
	 * Save report
	 */
	public boolean saveReport(String reportFileName) {
		File reportsFolder = FileFunctions.getCoGoReportTemplateFolder();
		File infile = new File(reportsFolder, reportFileName);
		// The template is deleted and copied fresh from the assets on every save. The filled
		// report goes to the project folder under the same name.
		if (infile.exists()) infile.delete();
		FileFunctions.copyFileFromAssets(this, "cogoreports/" + infile.getName(), infile);
		File outfile = new File(FileFunctions.getCoGoReportTemplateProjectFolder(), reportFileName);
		Map<String, String> datamap = getReportData();
		boolean result;
		result = copyTextFile(infile, outfile, datamap);
		return result;
	}
		
	/**
	 * Copy text file with substitution
	 * @param infile
	 * @param outfile
	 */
	public boolean copyTextFile(File infile, File outfile, Map<String, String> datamap) {
		BufferedReader in=null; 
		BufferedWriter out=null;
		boolean result=true;
		
		_destFile=outfile;
		// The test is a prefix match on the extension, so "htm" and "html" both enable HTML
		// escaping, and "json" enables JSON escaping.
		_isHTML = getFileExtension(_destFile).indexOf("htm")==0;
		_isJSON = getFileExtension(_destFile).indexOf("json")==0;
		
		if (infile==null || outfile==null) return false;
		
		if (!infile.exists()) return false;
		
		// An existing output file that cannot be deleted aborts with false.
		if (outfile.exists()) if (!outfile.delete()) return false;
		
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(infile), "UTF8")); //codepage
			out = new BufferedWriter(new FileWriter(outfile));
			String s = in.readLine();
			while (s!=null) {
				// Lines of two characters or fewer are copied unchanged.
				if (s.length()>2) {
					// A line containing a table tag starts a block. The lines up to %END_OF_TABLE%
					// form the row format, and rows are written in place of the block. The tag
					// line and the end line themselves are not written.
					if (s.indexOf("%SOURCE_POINT_TABLE%")!=-1) {
						String fmt1=readTableFormat(in);
						// The source table lists _points, the result table lists _resultPoints,
						// and the two side tables pair each point with the next one.
						pointTable(_points, fmt1, out);
						// skip rest table line
						s=null;
					} else 
					if (s.indexOf("%RESULT_POINT_TABLE%")!=-1) {
						String fmt1=readTableFormat(in);
						pointTable(_resultPoints, fmt1, out);
						// skip rest table line
						s=null;
					} else 
					if (s.indexOf("%SIDE_POINT_TABLE%")!=-1) {
						String fmt1=readTableFormat(in);
						sideTable(_points, fmt1, out);
						// skip rest table line
						s=null;
					} else
					if (s.indexOf("%SOURCE_POINT_SIDE_TABLE%")!=-1) {
						String fmt1=readTableFormat(in);
						pointSideTable(_points, fmt1, out);
						// skip rest table line
						s=null;
					} else
						s = processLine(s, datamap);
				}
				if (s!=null) {
					out.write(s);
					// readLine strips line endings, so one is added back after each line.
					if (!s.endsWith("\n")) out.write("\n");
				}
				s=in.readLine();
			}
		} catch (IOException e) {
			result=false;
			e.printStackTrace();
		}
		// Both streams are closed whether or not copying failed.
		if (in!=null) try {in.close();} catch (IOException e) {e.printStackTrace();}
		if (out!=null) try {out.close();} catch (IOException e) {e.printStackTrace();}
		return result;
	}
		
	/**
	 * Read Table format from current position in file in
	 * @param in BufferedReader to read format
	 * @return String - sub file
	 * @throws IOException 
	 */
	public String readTableFormat(BufferedReader in) throws IOException {
		// Reads lines up to the one containing the end tag, which is consumed and dropped, or up
		// to end of file. For example, "<tr>", "<td>%POINT_NAME%</td>" and "</tr>" give
		// "<tr>\n<td>%POINT_NAME%</td>\n</tr>".
		StringBuilder sb=new StringBuilder();
		String s = in.readLine();
		String tag = "%END_OF_TABLE%";
		while (s!=null) {
			if (s.indexOf(tag)!=-1) break;
			//process line;
			sb.append(s);
			if (!s.endsWith("\n")) sb.append("\n");

			s = in.readLine();
		}
		String result = sb.toString();
		// Only the final newline is trimmed, so the last row line gets its terminator from the
		// writer.
		if (result.endsWith("\n")) result = result.substring(0,result.length()-1);
		return result;
	}
		
	/**
	 * Get data map for report substitution
	 */
	public Map<String, String> getReportData() {
		// Keys include their percent signs, so processLine matches template text literally. Any
		// tag missing from this map is left in the output as written.
		Map<String, String> map = new HashMap<String, String>();
		
		ConvertAndFormat cnv = ConvertAndFormat.getInstance();
		
		// The timestamp uses this pattern and the device's default locale.
		String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); 
		map.put("%CURRENT_DATE_TIME%", currentDateTime);
			
		map.put("%COORDINATE_SYSTEM_NAME%", getCoordinateSystemName());
		map.put("%UNITS%", getUnits());
		
		String[] names = cnv.getCWSShortCoordinateNames();
		map.put("%NORTH_NAME%", names[0]);	
		map.put("%EAST_NAME%", names[1]);	
		map.put("%H_NAME%", names[2]);	
		
		// The P1, P2 and result entries exist only when those points have coordinates. Each
		// coordinate is converted to CWS on the object returned by clone().
		if (_sp1!=null && _sp1.cooordinate!=null) {
			map.put("%P1_TYPE%", (_sp1.dataSource != null) ? SelectPointDataSource.typeToString(_sp1.dataSource.type) : "");
			map.put("%P1_NAME%", _sp1.name);	
			
			Coordinate cws=_sp1.cooordinate.clone();
			cnv.toCWS(cws);
			
			String[] values = cnv.coordinateToStrings(cws);
			map.put("%P1_N%", values[0]);	
			map.put("%P1_E%", values[1]);	
			map.put("%P1_H%", values[2]);	
		}
		
		if (_sp2!=null && _sp2.cooordinate!=null) {
			map.put("%P2_TYPE%", (_sp2.dataSource != null) ? SelectPointDataSource.typeToString(_sp2.dataSource.type) : "");
			map.put("%P2_NAME%", _sp2.name);	
			
			Coordinate cws=_sp2.cooordinate.clone();
			cnv.toCWS(cws);
			
			String values[]= cnv.coordinateToStrings(cws);
			map.put("%P2_N%", values[0]);	
			map.put("%P2_E%", values[1]);	
			map.put("%P2_H%", values[2]);	
		}
		
		if (_spres!=null && _spres.cooordinate!=null) {
			map.put("%PRES_TYPE%", (_spres.dataSource!=null)?SelectPointDataSource.typeToString(_spres.dataSource.type):"");
			map.put("%PRES_NAME%", _spres.name);	
			
			Coordinate cws=_spres.cooordinate.clone();
			cnv.toCWS(cws);
			
			String values [] = cnv.coordinateToStrings(cws);
			map.put("%PRES_N%", values[0]);	
			map.put("%PRES_E%", values[1]);	
			map.put("%PRES_H%", values[2]);	
		}
		map.put("%B_TYPE%", titleForB());
		map.put("%D_TYPE%", titleForD());
		map.put("%DH_TYPE%", titleForDH());
		String dir = "LEFT";
		if (leftright == LEFT_RIGHT.RIGHT_DIRECTION) {
			dir = "RIGHT";
		}
		// "LEFT" or "RIGHT" is passed through __ before being placed in the report.
		map.put("%LEFTRIGHT%", __(dir));
		
		map.put("%HMIN%", cnv.heightToStringWithUnits((_Hmin)));
		map.put("%HMAX%", cnv.heightToStringWithUnits((_Hmax)));
		map.put("%DH%", cnv.heightToStringWithUnits(_Hdh));
		
		return map;
	}
		
	/**
	 * Replace all datamap keys found in string with their values
	 * @param s - string
	 * @param datamap - key to value map
	 * @return processed string
	 */
	public String processLine(String s, Map<String, String> datamap) {
		// Passes repeat until one pass finds no key, so a value that itself contains a key is
		// expanded on the next pass. For example, "%P1_NAME% (%UNITS%)" is filled in the first
		// pass, and the second pass finds nothing and stops.
		boolean f;
		do {
			f=false;
			// Find general fields
			// process single item
			for ( Map.Entry<String, String> entry : datamap.entrySet() ) {
				String field = entry.getKey();
				String value = entry.getValue();
				if (s.indexOf(field) != -1) {
					s = replace(s, field, value);
					f=true;
				}
			}
		} while (f);
		return s;
	}
	
	
	/**
	 * Print point table
	 * @param format - table format
	 */
	public void pointTable(ArrayList<?> points, String format, BufferedWriter out) throws IOException {
		// Only SelectedPoint entries produce rows. The NUMBER counter carries on from earlier
		// tables because it is a field that this method does not reset.
		if (points==null)  return;
		String fmts[] =  splitFormat(format);

		for (int i = 0; i<points.size(); ++i) {
			Object object = points.get(i);
			if (object instanceof SelectedPoint) {
				SelectedPoint sp=(SelectedPoint) object;
				// Marks the final row so NOT_LAST_COMMA emits nothing there.
				_isLastObject = (i==points.size()-1);
				String s = stringForPoint(fmts, sp);
				out.append(s);
				if (!s.endsWith("\n")) out.append("\n");
			}
		}
	}


	/**
	 * For fmts generate point line string
	 * @param fmts
	 * @param sp
	 * @return String
	 */
	public String stringForPoint(String[] fmts, SelectedPoint sp) {
		StringBuilder sb = new StringBuilder();
		for (String item : fmts) {
			int nlen = item.length();
			if (nlen>0) {
				// splitFormat leaves a tag with its opening percent sign only. The sign is removed
				// before the tag is resolved, while other items are copied as literal text.
				if (item.charAt(0)=='%')  {
					item = item.replace("%", "");
					item = processTableItem(item, sp);
					sb.append(item);
				} else {
					sb.append(item);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Sides table
	 * @param format
	 */
	public void sideTable(ArrayList<?> points, String format, BufferedWriter out) throws IOException {
		if (points==null)  return;
		String fmts[] = splitFormat(format);
			
		for (int i = 0; i<points.size(); ++i) {
			Object object1 = points.get(i);
			// The last point pairs with the first, closing the ring. Points A, B and C give the
			// sides A-B, B-C and C-A.
			Object object2 =(i+1<points.size()) ? points.get(i+1) : points.get(0);
			if (object1 instanceof SelectedPoint && object2 instanceof SelectedPoint) {
				SelectedPoint sp1=(SelectedPoint) object1;
				SelectedPoint sp2=(SelectedPoint) object2;
				_isLastObject = (i==points.size()-1);
				String s = stringForSide(fmts, sp1, sp2);
				out.append(s);
				if (!s.endsWith("\n")) out.append("\n");
			}
		}
	}
	
	/**
	 * For fmts generate side line string
	 * @param fmts
	 * @param sp1 - side start point
	 * @param sp2 - side end point
	 * @return String
	 */
	public String stringForSide(String[] fmts, SelectedPoint sp1, SelectedPoint sp2) {
		StringBuilder sb = new StringBuilder();
		for (String item : fmts) {
			int nlen = item.length();
			if (nlen>0) {
				// Tags are resolved with both side points. Tags that are not side names come back
				// unchanged, without their percent sign.
				if (item.charAt(0)=='%')  {
					item = item.replace("%", "");
					item = processTableItem(item, sp1, sp2);
					sb.append(item);
				} else {
					sb.append(item);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Point and sides table
	 * @param tableFormat
	 */
	public void pointSideTable(ArrayList<?> points, String tableFormat, BufferedWriter out) throws IOException {
		if (points==null)  return;
		String fmts[] = splitFormat(tableFormat);
			
		for (int i = 0; i<points.size(); ++i) {
			Object object1 = points.get(i);
			// Each row pairs a point with the next one, and the last point wraps to the first.
			Object object2 =(i+1<points.size()) ? points.get(i+1) : points.get(0);
			
			_isLastObject = (i==points.size()-1);
			if (i==points.size()+1) object2 = null;
			
			processTableLine(object1, object2, fmts, out);
		}
		// After the loop, one more row is written for the first point with no next point. number
		// is reset first, so that row's point number is 1 and its side tags resolve to empty text.
		if (points.size()>0) {
			Object object1 = points.get(0);
			// end line
			number=0;
			processTableLine(object1, null, fmts, out);
		}
	}
	
	/**
	 * Process table line
	 * @param currentObject
	 * @param nextObject
	 * @param fmts
	 * @param out
	 * @throws IOException
	 */
	public void processTableLine(Object currentObject, Object nextObject, String[] fmts, BufferedWriter out) throws IOException {
		// Objects that are not SelectedPoint become null. The point handler then returns "" for
		// every tag in that row.
		SelectedPoint sp1 = null;
		if (currentObject instanceof SelectedPoint) {
			sp1 = (SelectedPoint) currentObject;
		}
		SelectedPoint sp2 = null;
		if (nextObject instanceof SelectedPoint) {
			sp2 = (SelectedPoint) nextObject;
		}
		
		String s = stringForPointSide(fmts, sp1, sp2);
		out.append(s);
		if (!s.endsWith("\n")) out.append("\n");
	}
	
	/**
	 * For fmts generate point and side line string
	 * @param fmts
	 * @param sp1 - current point
	 * @param sp2 - next point
	 * @return String
	 */
	public String stringForPointSide(String[] fmts, SelectedPoint sp1, SelectedPoint sp2) {
		StringBuilder sb = new StringBuilder();
		
		for (String item : fmts) {
			int nlen = item.length();
			if (nlen>0) {
				if (item.charAt(0)=='%')  {
					item = item.replace("%", "");
					// A tag goes through the point handler and then the side handler. Unknown
					// names come back unchanged from the point handler, so side tags are resolved
					// by the second call, while text already resolved rarely matches a side name
					// and passes through.
					item = processTableItem(item, sp1);
					item = processTableItem(item, sp1, sp2);
					sb.append(item);
				} else {
					sb.append(item);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Set by the table writers before each row. It makes NOT_LAST_COMMA emit a comma on every row
	 * but the last.
	 */
	public boolean _isLastObject = false;
	/**
	 * Counter for NUMBER and POINT_NUMBER. It is reset only in pointSideTable. side_number, for
	 * SIDE_NUMBER, is only ever incremented.
	 */
	public int number=0;
	public int side_number=0;
	/**
	 * Split format into plain text and %TAG% items, skipping quoted parts
	 * @param s
	 */
	public String[] splitFormat(String s) {
		ArrayList<String> a = new ArrayList<String>();
		if (s==null) return a.toArray(new String[]{});
		
		// % ------ %
		int nBegin = 0;
		// For "<td>%POINT_NAME:10:L%</td>" the result is "<td>", "%POINT_NAME:10:L" and "</td>".
		// The closing percent sign is dropped and the opening one kept as the tag marker.
		int nOfPercent = s.indexOf('%', nBegin);
		while (true) {
			if (nOfPercent == -1) {
				if (s.length()>0) a.add(s);
				s = "";
				break;
			}
			int nOfPercent1 = s.indexOf('%', nOfPercent+1);
			int nOfQuot = s.indexOf('\"', nOfPercent);
			// A double quote between a percent sign and the next one restarts the search after the
			// quote. In <td width="50%">%POINT_NAME%</td>, the percent sign of 50% is skipped, and
			// the tag found is %POINT_NAME.
			if (nOfQuot != -1 && nOfQuot < nOfPercent1) {
				nBegin = nOfQuot+1;
				nOfPercent = s.indexOf('%', nBegin);
			} else
			if (nOfPercent1>0) {
				String start = s.substring(0, nOfPercent);
				String value = s.substring(nOfPercent, nOfPercent1);
				s = s.substring(nOfPercent1+1);
				// add start, value
				if (start.length()>0) a.add(start);
				if (value.length()>0) a.add(value);
				 
				nBegin = 0;
				nOfPercent = s.indexOf('%', nBegin);
			} else {
				if (s.length()>0) a.add(s);
				s = "";
				break;
			}
		}
		//---------------
		return a.toArray(new String[]{});
	}
	
	/**
	 * Process point table item
	 * @param tagFormat
	 * @param sp
	 */
	public String processTableItem(String tagFormat, SelectedPoint sp) {
		// The tag format is NAME, optionally followed by :length and :alignment. A null point
		// gives "" for every tag.
		if (sp == null) return "";
			
		ConvertAndFormat cnv = ConvertAndFormat.getInstance();
		
		String name = extractFieldName(tagFormat);
		int len = extractFieldLength(tagFormat);
		String align = extractFieldAlignment(tagFormat);
	
		String text = null;
		
		// NUMBER and POINT_NUMBER both increment the same counter, so using both in one row counts
		// twice.
		if ( name.equals("NUMBER") ) {
			number++;
			text = "" + number;
			
		} else  	
		if ( name.equals("POINT_NUMBER") ) {
			number++;
			text = "" + number;
			
		} else  	
		if ( name.equals("POINT_NAME") ) {
			text = sp.name;
		} else  
		if ( name.equals("POINT_COMMENT") ) {
			text = sp.description;
		} else  
		if ( name.equals("POINT_CODE") ) {
			text = sp.code;
		} else		
		if ( name.equals("POINT_N") ||
			 name.equals("POINT_E") ||
			 name.equals("POINT_H")
			) {
			// N, E and H come from the CWS conversion of the object returned by clone(), using the
			// first, second and third display string.
			Coordinate cws=sp.cooordinate.clone();
			cnv.toCWS(cws);
			
			String[] values = cnv.coordinateToStrings(cws);
			if (name.equals("POINT_N"))	text = values[0];
			else
			if (name.equals("POINT_E"))	text = values[1];
			else						text = values[2];

			text = html(text);
		} else 
		if ( name.equals("POINT_LATITUDE") || 
			 name.equals("POINT_LONGITUDE") ||
			 name.equals("POINT_ALTITUDE") 
			) {
			text = "";
			Coordinate c = sp.cooordinate.clone();
			// Latitude, longitude and altitude are the WGS84 display strings. The text stays empty
			// unless exactly three values come back.
			cnv.toWGS84(c);
		
			String[] values = cnv.coordinateToStrings(c);
			if (values!=null && values.length==3) {
				if (name.equals("POINT_LATITUDE"))	text = values[0];
				else
				if (name.equals("POINT_LONGITUDE"))	text = values[1];
				else					text = values[2];
			}
			
		} else  	
		if ( name.equals("POINT_X") ||
			 name.equals("POINT_Y") ||
			 name.equals("POINT_Z")
			) {
			text = "";
			Coordinate c = sp.cooordinate.clone();
			cnv.toWGS84(c);
		
			// Geocentric X, Y and Z are computed from the WGS84 latitude and longitude in radians
			// and the altitude. Each is printed with three decimals, or as "NaN".
			double xyz[] = BLH2XYZ.BLH_To_XYZ(DEG2RAD.Deg2Rad(c.lat()), DEG2RAD.Deg2Rad(c.lon()), c.alt());
			if (xyz!=null && xyz.length==3) {
				double x;
				if (name.equals("POINT_X"))			x= xyz[0];
				else
				if (name.equals("POINT_Y"))			x= xyz[1];
				else					x= xyz[2];
				if (Double.isNaN(x)) text = "NaN";
				else text = String.format("%.3f", x);
			}
			
		} else 
		if ( name.equals("POINT_DN") ||
			 name.equals("POINT_DE") || 
			 name.equals("POINT_DH")) {
			// Compute distance between source point and resulted point
			text="---";
			// Gives the absolute difference on one CWS axis between this point and _spres. For N
			// 1000.000 against a result at N 1012.500, the value 12.5 is formatted as a distance.
			// It stays "---" without both coordinates.
			Coordinate c = sp.cooordinate;
			if (c!=null) {
				Coordinate c1=c.clone();
				cnv.toCWS(c1);
				double x = 0;
			
				if (name.equals("POINT_DN")) {
					x = c1.n();
				} else if (name.equals("POINT_DE")) {
					x = c1.e();
				} else {
					x = c1.h();
				}
				SelectedPoint spres = _spres;
				if (spres != null && spres.cooordinate!=null) {
					c1=spres.cooordinate.clone();
					cnv.toCWS(c1);
					double x1 = 0;
					if (name.equals("POINT_DN")) {
						x1 = c1.n();
					} else if (name.equals("POINT_DE")) {
						x1 = c1.e();
					} else {
						x1 = c1.h();
					}
					x = Math.abs(x - x1);
					text = cnv.distanceToStringWithUnits(x);
					text = html(text);
				}
			}
		} else
		if ( name.equals("NOT_LAST_COMMA")) {
			text = "";
			if (!_isLastObject) text = ",";
			
		} else
			text = null;
		
		// Unknown names return the tag text unchanged so a later handler can still resolve it.
		if (text != null) {
			text=field(text, len, align);
		} else {
			// set format tag field
			text = tagFormat;
		}
		return text;
	}

	/**
	 * Process side table item
	 * @param s
	 * @param sp1 - side start point
	 * @param sp2 - side end point
	 */
	public String processTableItem(String s, SelectedPoint sp1, SelectedPoint sp2) {
			
		ConvertAndFormat cnv = ConvertAndFormat.getInstance();
		
		String name = extractFieldName(s);
		int len = extractFieldLength(s);
		String align = extractFieldAlignment(s);
	
		String text = null;
		
		// SIDE_NUMBER increments even when a side point is null. The other side tags return "" in
		// that case.
		if ( name.equals("SIDE_NUMBER") ) {
			side_number++;
			text = "" + side_number;
		} else  	
		if ( name.equals("SIDE_NAME") ) {
			if (sp1==null || sp2==null) return "";
			text = sp1.name+" - "+sp2.name;
		} else 
		if ( name.equals("SIDE_HORZ_LENGTH") ) {
			if (sp1==null || sp2==null) return "";
			Coordinate c1 = sp1.cooordinate.clone();
			Coordinate c2 = sp2.cooordinate.clone();
			// Side values use CWS grid coordinates, unlike the CWS values used for point tags.
			cnv.toCWSGrid(c1);
			cnv.toCWSGrid(c2);
			double dh = c1.n() - c2.n();
			double de = c1.e() - c2.e();
			
			// Horizontal length is the hypotenuse of the N and E differences. Differences of 3 and
			// 4 give 5, printed with heightToString without units.
			double dist = Math.sqrt(dh*dh+de*de);
			text = cnv.heightToString(dist);
			text = html(text);
		} else 
		if ( name.equals("SIDE_DIR_ANGLE") ) {
			if (sp1==null || sp2==null) return "";
			Coordinate c1 = sp1.cooordinate.clone();
			Coordinate c2 = sp2.cooordinate.clone();
			cnv.toCWSGrid(c1);
			cnv.toCWSGrid(c2);
			double dh = c1.n() - c2.n();
			double de = c1.e() - c2.e();
			
			// Differences are start minus end. With the end 10 units north of the start, atan2(0,
			// -10) gives 180 degrees. Negative angles are raised into the range 0 to 360.
			double angle = DEG2RAD.Rad2Deg(Math.atan2(de, dh));
			while (angle<0) angle += 360;
			text = cnv.angleToString(angle);
			text = html(text);
		} else 
		if ( name.equals("SIDE_DN") || 
			 name.equals("SIDE_DE") ||
			 name.equals("SIDE_DH") 
			) {
			if (sp1==null || sp2==null) return "";
			Coordinate c1 = sp1.cooordinate.clone();
			Coordinate c2 = sp2.cooordinate.clone();
			cnv.toCWSGrid(c1);
			cnv.toCWSGrid(c2);
			text = "";
			// Each component is the absolute difference on one axis, printed with heightToString.
			if (name.equals("SIDE_DN")) {
				double dh = c1.n()-c2.n();
				text = cnv.heightToString(Math.abs(dh));
			} else
			if (name.equals("SIDE_DE")) {
				double de = c1.e()-c2.e();
				text = cnv.heightToString(Math.abs(de));
			} else
			if (name.equals("SIDE_DH")) {
				double dh = c1.h()-c2.h();
				text = cnv.heightToString(Math.abs(dh));
			}
			text = html(text);
		} else  	
		if ( name.equals("NOT_LAST_COMMA")) {
			text = "";
			if (!_isLastObject) text = ",";
		} else
			text = null;
		
		if (text != null) {
			text=field(text, len, align);
		} else {
			// set format table field
			text = s;
		}
		return text;
	}
	
	/**
	 * extract format string
	 * @param s
	 */
	public String extractFieldName(String s) {
		// Returns the text before the first colon, so "POINT_N:12:R" gives "POINT_N". Text without
		// a colon is returned whole.
		String result = s;
		// process name
		int nOfColon=0;
		nOfColon = s.indexOf(":");
		if (nOfColon!=-1)	{
			result = s.substring(0, nOfColon);
		}
		return result;
	}

	/**
	 * extract format length
	 * @param s
	 */
	public int extractFieldLength(String s) {
		// Reads the number between the first and second colon: "POINT_N:12:R" gives 12. A missing
		// or non-numeric length gives 0, which means no padding.
		int result=0;
		// process length
		int nlen = 0;
		int nOfColon=0;
		nOfColon = s.indexOf(":");
		if (nOfColon!=-1)	{
			nOfColon++;
			s = s.substring(nOfColon).trim();
			
			nOfColon = s.indexOf(":");
			if (nOfColon!=-1)	{
				s = s.substring(0, nOfColon);
			}
			try {
				nlen = Integer.parseInt(s);
			} catch (NumberFormatException e) {
			}
			result = nlen;
		}
		return result;
	}
	

	/**
	 * extract format align string
	 * @param s
	 */
	public String extractFieldAlignment(String s) {
		// Returns the trimmed text after the second colon: "POINT_N:12:R" gives "R". Without a
		// second colon the result is "", which field() treats as centred.
		String result="";
		// process alignment
		int nOfColon=0;
		nOfColon = s.indexOf(":");
		if (nOfColon!=-1)	{
			nOfColon++;
			s = s.substring(nOfColon).trim();
			
			nOfColon = s.indexOf(":");
			if (nOfColon!=-1)	{
				nOfColon++;
				s = s.substring(nOfColon).trim();
				result = s;
			}
		}
		return result;
	}
	
	/**
	 * Format field string to fit len, using align: L, R, or other is Centered
	 * @param s
	 * @param len
	 * @param align
	 */
	public String field(String s, int len, String align) {
		String result = s;

		// escape for html or json
		result = html(s);

		if (len>0) {
			// Longer text is cut to the length, so "abcdef" with length 4 becomes "abcd".
			if (result.length()>len) { 
				result = result.substring(0, len);
			} else {
				StringBuilder sb=new StringBuilder();
				// For "abc" in 8 columns: L gives "abc" plus five spaces, R gives five spaces plus
				// "abc", and any other alignment gives (8-3)/2 = 2 spaces, "abc", then three
				// spaces.
				if (align.equals("L")) {
					sb.append(result);
					while (sb.length()<len) sb.append(" ");
				} else
				if (align.equals("R")) {
					int lensp=len-result.length();
					for (int i=0; i<lensp; ++i) sb.append(" ");
					sb.append(result);
				} else {
					int lensp=(len-result.length())/2;
					for (int i=0; i<lensp; ++i) sb.append(" ");
					sb.append(result);
					while (sb.length()<len) sb.append(" ");
				}
				result = sb.toString();
			}
		}
		return result;
	}
	
	/**
	 * Replace item with value in string s
	 * @param s String source
	 * @param item String template to find
	 * @param value String to replace
	 * @return new String after replacement
	 */
	public String replace(String s, String item, String value) {
		// A null source gives "", a null value removes the item, and a null item leaves the text
		// unchanged. String.replace replaces every literal occurrence.
		if (s==null) return "";
		if (item!=null) {
			if (value==null) value = "";
			return s.replace(item, value);
		}
		return s;
	}

	/**
	 * Escape double quotes for HTML or JSON output
	 * @param s
	 */
	public String html(String s) {
		// Only double quotes are escaped. HTML takes precedence over JSON, and both flags come
		// from the last copyTextFile call.
		if (_isHTML) {
			s = s.replace("\"", "&quot;");
		} else 
		if (_isJSON) {
			s = s.replace("\"", "\\\"");
		}
		return s;
	}
	
	/**
	 * Get Coordinate System Name
	 */
	public String getCoordinateSystemName() {
		// Uses the name of the current working coordinate system for the report header.
		return ConvertAndFormat.getInstance().getCWS().name;
	}
	
	/**
	 * Get Units name
	 */
	public String getUnits() {
		// Uses the name of the current measure unit for the report header.
		return ConvertAndFormat.getInstance().getMeasureUnit().name;
	}

    public String getFileExtension(File file) {
        String name = file.getName();
        try {
            // Returns the text after the last dot. With no dot, lastIndexOf gives -1, so the whole
            // name is returned, as in "report" giving "report".
            return name.substring(name.lastIndexOf(".") + 1);
        } catch (Exception e) {
            return "";
        }
    }
    
	public void openResultFile( File fileoutput ) {
		// open result file in external viewer
		try {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			
			// The extension is lowercased so ".HTML" also matches. Unlisted extensions are opened
			// as text/plain.
			String ext = "."+getFileExtension(fileoutput).toLowerCase();
			Uri contentUri = Uri.fromFile(fileoutput);
			Intent intent = new Intent(Intent.ACTION_VIEW);

			if 		(ext.equals(".pdf")) intent.setDataAndType(contentUri, "application/pdf");
			else if (ext.equals(".xls") || ext.equals(".xlsx"))	intent.setDataAndType(contentUri, "application/excel");
			else if (ext.equals(".doc") || ext.equals(".docx"))	intent.setDataAndType(contentUri, "application/vnd.msword");
			else if (ext.equals(".rtf"))	intent.setDataAndType(contentUri, "application/rtf");
			else if (ext.equals(".html"))	intent.setDataAndType(contentUri, "text/html");
			else if (ext.equals(".xml")) 	intent.setDataAndType(contentUri, "text/xml");
			else if (ext.equals(".ppt")) 	intent.setDataAndType(contentUri, "application/vnd.ms-powerpoint");
			else	intent.setDataAndType(contentUri, "text/plain");

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// When no app can view the file, a toast tells the user to open it manually.
			Toast.makeText(CoGoBaseActivity.this, ex.getLocalizedMessage()+"\n"+__("Please manually open result file in the job/cogoreport subfolder."), Toast.LENGTH_LONG).show();
		}
	}
	
	public void iterateAllSourcePointsToResultPoints() {
		ConvertAndFormat cnv = ConvertAndFormat.getInstance();
		String nameSuffix = getNameSuffix();
		// _points and _resultPoints must both be non-null before this runs. Plain Coordinate and
		// CoordinateListItem sources carry no name or code, so their result name starts from the
		// suffix alone.
		for (Object obj : _points) {
			Coordinate c=null;
			String name="";
			String code="";
			if (obj instanceof Coordinate) {
				c=(Coordinate) obj; 
			} else if (obj instanceof CoordinateListItem) {
				c=((CoordinateListItem)obj).getCoordinateClone();
			} else if (obj instanceof SurveyPoint) {
				c =((SurveyPoint)obj).getCoordinateClone();
				name = ((SurveyPoint)obj).name;
				code = ((SurveyPoint)obj).code;
			} else if (obj instanceof DesignPoint) {
				c =((DesignPoint)obj).getCoordinateClone();
				name = ((DesignPoint)obj).name;
				code = ((DesignPoint)obj).code;
			} else if (obj instanceof TSPoint) {
				c =((TSPoint)obj).getCoordinateClone();
				name = ((TSPoint)obj).name;
				code = ((TSPoint)obj).code;
			} else if (obj instanceof SelectedPoint) {
				c =((SelectedPoint)obj).getCoordinateClone();
				name = ((SelectedPoint)obj).name;
				code = ((SelectedPoint)obj).code;
			}
			if (c!=null) {
				Coordinate c1=c.clone();
				// Only points that convert to CWS grid are passed to
				// computeResultCoordinateInItteration. A null result from it skips the point.
				if (cnv.toCWSGrid(c1)) {
					Coordinate res = computeResultCoordinateInItteration(c1);
					if (res!=null) {
						SelectedPoint selectedPoint = new SelectedPoint();
						// The name is the source name plus the text in editPResName, then moved to
						// a free name. For example, "P7" with suffix "_off" gives "P7_off" unless
						// that name is taken.
						name += nameSuffix;
						name = generateNextPointName(name, selectedPoint); 
						selectedPoint.name=name;
						selectedPoint.code=code;
						selectedPoint.cooordinate=res;
						_resultPoints.add(selectedPoint);
					}
				}
			}
		}
	}
	
	public String getNameSuffix() {
		EditText et=(EditText) findViewById(R.id.editPResName);
		// Unlike computePoints, the suffix here is not trimmed, so surrounding spaces stay in the
		// name.
		if (et!=null) return et.getText().toString();
		return "";
	}
	
	/**
	 * Compute result coordinates in itteration
	 * @param c
	 */
	public Coordinate computeResultCoordinateInItteration(Coordinate c) {
		// The default passes the point through unchanged. Subclasses override it to compute each
		// result, and may return null to skip a point.
		return c.clone();
	}
	
	public String generateNextPointName( String lastTypedName, Object op ) {
		if ( _newPointNames == null ) _newPointNames = new HashMap<String, Object>();
		JobDB db = JobDB.getInstance();
		String name = lastTypedName;
		// NameGenerator.generateNextName is applied while the name exists as a design point or was
		// already reserved in this build. After 1000 attempts the last candidate is used as it is.
		for (int i = 0; i < 1000; ++i) {
			DesignPoint dp = db.findDesignPoint(name);
			Object o = _newPointNames.get(name);
			if (dp == null && o == null) {
				break;
			}
			name = NameGenerator.generateNextName(name);
		}
		// Reserving the name means later calls in the same build skip it, even before anything is
		// stored.
		_newPointNames.put(name, op);
		return name;
	}	

	@Override
	public void closeActivity() {
		// unselect selected points
		if (_shouldClearSelectedPoints) {
			// SelectedPoint entries are resolved to their database item before being unselected.
			// Other ListItem entries are unselected directly.
			if (_points!=null) {
		    	JobDB db=JobDB.getInstance();
				for (Object object : _points) {
					Object i = object;
					if (object instanceof SelectedPoint) {
						i = db.getItemByTypeId((SelectedPoint) object);
					}
					if (i instanceof ListItem) {
						((ListItem) i).setSelected(false);
					}
				}
			}
			_shouldClearSelectedPoints = false;
		}
		// Detaching the handler and the listener stops any further readings from reaching this
		// screen.
		_rangefinderHandler = null;
		UtilsCommunication.setRangefinderDataListener(null);
		super.closeActivity();
	}
	
	public  double getMagneticDeclinationDeg(Coordinate c) {
		ConvertAndFormat cnv = ConvertAndFormat.getInstance();
		// toWGS84 is called on the argument itself, not on a clone. The declination is for the
		// current time at that position, in degrees. NaN is returned when conversion fails.
		boolean wgs84OK = cnv.toWGS84(c);
		if (wgs84OK) {
			GeomagneticField mf = new GeomagneticField(
					(float)c.lat(), 
					(float)c.lon(), 
					(float)c.alt(),   
					System.currentTimeMillis() );
			return mf.getDeclination();
		} else {
			return Double.NaN;
		}
	}

}
