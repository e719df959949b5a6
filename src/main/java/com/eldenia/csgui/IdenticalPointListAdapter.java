/*
 * Shows the matching pairs (design point plus surveyed point) of a localization project stored
 * inside the active working coordinate system's XML, and fits the local transformation behind
 * them. The constructor parses the project, and getView builds one row per pair followed by nine
 * read-only parameter rows. Row buttons start point-selection activities, and the type spinner
 * changes a pair's role and refits. matchAndCalc runs a fixed pipeline that passes data through
 * public fields: prepareDataArrays1 converts and filters the pairs,
 * extractCoordinateSystemParametersAndXML builds a WGS84-to-plane transformer, prepareDataArrays2
 * projects the surveyed points, computeParameters solves natively, and computeResiduals sets the
 * RMSE values. saveLocalization then writes the fitted projection, the plane and vertical
 * localization and a LOCALIZATION_PROJECT block back into the working system and stores it through
 * setNewJCSXML.
 */
package com.eldenia.csgui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import com.eldenia.cs.CS;
import com.eldenia.cs.CS.CSType;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSID;
import com.eldenia.cs.CSVSIDs;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.Ellipsoid;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cs.PrimeMeridian;
import com.eldenia.cslocalization.CSLocalizationJNI;
import com.eldenia.cslocalization.DblVec;
import com.eldenia.cslocalization.LocalizationParametrs;
import com.eldenia.cslocalization.PlaneAndVerticalLocalization;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cstranslib.CSTransBase;
import com.eldenia.cstranslib.DatumInfo;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSDesignPoint;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.CSLocalizationParameters;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.cws.localization.CSTransformTemplate;
import com.eldenia.cws.localization.JCSLocalizationProjectParser;
import com.eldenia.cws.localization.LocalizationParameter;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.CoordinateFormat;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Adapter whose list items are the project's CSIdenticalPoint objects. It keeps the parsed project
 * and the intermediates of the last fit in public fields, and later steps read those fields in the
 * order matchAndCalc fills them.
 */
public class IdenticalPointListAdapter extends ListItemAdapter {
	/**
	 * Result of isIdenticalPointToClose. OK means no other pair coincides; NO_CHECK means the pair
	 * type enables neither test; PLAIN_ERROR and VERT_ERROR mark horizontal and vertical
	 * coincidence; ERROR covers incomplete or eNoControl pairs.
	 */
	public enum CloseResult {OK, NO_CHECK, PLAIN_ERROR, VERT_ERROR, ERROR}

	/**
	 * Parsed in the constructor from the working system's XML. The point lists, coordinate-system
	 * maps and parameters all come from here, and the fit results are written back into it.
	 */
	public LocalizationProject	_project;
	/**
	 * Set by extractCoordinateSystemParametersAndXML to the working system's selected
	 * transformation without its plane localization element. writeLocalizationCSes emits it for
	 * the project's own coordinate system.
	 */
	public String _original_script = "";
	/**
	 * Created lazily by getNewCSFavoriteHeader and reused after that, so every caller sees the
	 * same random guid.
	 */
	public CSFavorite	_csheader;

	/**
	 * Working system captured when the transformation is built. Its target and source ids are
	 * copied into the string fields below.
	 */
	public CSFavorite _SurveyedSystem;
	public String _SurveyedSystemScript;
	/**
	 * Ellipsoid and prime meridian for the oblique stereographic projection; filled by
	 * createSurveyDatum.
	 */
	public DatumInfo _SurveyedSystemDatum;
	/**
	 * WGS84-to-plane transformer built for one matchAndCalc run; matchAndCalc releases it with
	 * deleteTransBase once it exists.
	 */
	public CSTransBase _SurveyedSystemTransformer;

	public String _SurveyedCSID = "";
	public String _SurveyedCSZN = "";
	public String _SurveyedVSID = "";
	public String _SurveyedVSZN = "";

	/**
	 * Only createSurveyDatum fills the Local* ids, from the working system's source side.
	 */
	public String _LocalCSID = "";
	public String _LocalCSZN = "";
	public String _LocalVSID = "";
	public String _LocalVSZN = "";
	/**
	 * Last composed oblique stereographic script; geodetic-based working systems only.
	 */
	public String _oblique_stereographic;
	public String localSystemName = "";
	
	/**
	 * Indexed by the survey point's pointid and sized like the project's survey list. Entries stay
	 * null for points that no usable pair refers to.
	 */
	public	ArrayList<CSSurveyPoint> _survey_points_wgs84;
	public	ArrayList<CSSurveyPoint> _survey_points_cws;
	/**
	 * Indexed by design pointid. Holds the design points converted to the working system for
	 * usable pairs.
	 */
	public	ArrayList<CSDesignPoint> _design_points_cws;
	/**
	 * Number of pairs flagged isProcessedOK in the current run. computeParameters sizes its
	 * vectors from it at five values per pair, so it must match the flags exactly.
	 */
	public int _numberOfCorrectIdenticalPoints = 0;
	public JavadActivity	_context;

	public IdenticalPointListAdapter(JavadActivity context, View.OnClickListener click_listener) {
		super(context, R.layout.list_identical_point, new ArrayList<ListItem>(), click_listener);
		
		_context = context;
		// The localization project is embedded in the working system's XML, so the adapter always
		// starts from the active system.
		String		xml = ConvertAndFormat.getInstance().getCWS().xml;
		JCSLocalizationProjectParser parser = new JCSLocalizationProjectParser();

		_project = parser.parseLocalizationProject(xml);

		// The list items are the project's own pair objects, so a type change made through a row
		// also changes the project.
		_items = ListConverter.convertToListItemArrayList(_project.identical_points);
		addAll(_items);

		// Creating the first pair runs matchAndCalc, so the constructor can already fit and mark
		// the project changed.
		checkEmptyPoints();

		// add the project coordinate systems that are missing in favorites
		CSFavorites favorites = CSFavorites.getInstance();
		// Each project coordinate system is looked up in favorites by csid and by a CSGUID built
		// from its name. If either lookup fails, its XML is registered again as a user system.
		for (CSFavorite csf : _project.cses_by_csid.values()) {

			CSFavorite favorite_local_csid = favorites.findCSFavorite(csf.csid);
			CSFavorite favorite_local_guid = favorites.findCSFavorite(new CSGUID(csf.name));

			// is in favorites?
			if (favorite_local_csid != null && favorite_local_guid != null) {
				continue;
			}
			// no, add it!
			favorites.setUserCSFromXML(csf.xml, csf.csid);
		}
	}

	@Override
	public View getView(int i, View reuse, ViewGroup parent) {
		// Positions below the pair count are pair rows; the nine positions after them are
		// parameter rows. Both kinds are inflated fresh, and the reuse view is ignored.
		if (i >= _items.size()) { // parameter rows after the points
			// With three pairs, positions 3 to 11 become parameter indexes 0 to 8, matching the
			// cases below and the nine extra rows added by getCount.
			int index = i - super.getCount();
			LayoutInflater	inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View item = inflater.inflate(R.layout.list_identical_point_pameters, parent, false);

			TextView textName = (TextView) item.findViewById(R.id.textParameterName);
			TextView textValue = (TextView) item.findViewById(R.id.textParameterValue);
	
			ConvertAndFormat CF = ConvertAndFormat.getInstance();
	
			CSLocalizationParameters parameters = _project.parameters;
	
			String text_name = "";
			String text_value = "";
	
			switch (index) {
			case 0:
				text_name = _context.__("Rotation");
				// Angles are stored in radians and displayed in degrees.
				text_value = CoordinateFormat.angleToString(DEG2RAD.Rad2Deg(parameters.getRotation()));
				break;
			case 1:
				text_name = _context.__("Scale");
				// Scale is stored as a difference from one, so a stored 0.00002 displays as
				// 1.00002.
				text_value = "" + (parameters.getScaleDifference() + 1.0);
				break;
			case 2:
				text_name = _context.__("North Ground");
				text_value = CF.coordinateToString(parameters.getNorthGround());
				break;
			case 3:
				text_name = _context.__("East Ground");
				text_value = CF.coordinateToString(parameters.getEastGround());
				break;
			case 4:
				text_name = _context.__("Height Offset");
				text_value = CF.coordinateToString(parameters.getVerticalOffset());
				break;
			case 5:
				text_name = _context.__("North Inclination");
				text_value = CoordinateFormat.angleToString(DEG2RAD.Rad2Deg(parameters.getNorthInclination()));
				break;
			case 6:
				text_name = _context.__("East Inclination");
				text_value = CoordinateFormat.angleToString(DEG2RAD.Rad2Deg(parameters.getEastInclination()));
				break;
			case 7:
				// A grid working system shows its origin as north and east; any other type shows
				// latitude and longitude converted from radians.
				if (CF.isGridCS()) {
					text_name = _context.__("North Origin");
					text_value = CF.coordinateToString(parameters.getNorthOrigin());
				} else {
					text_name = _context.__("Latitude Origin");
					text_value = CF.latitudeToString(DEG2RAD.Rad2Deg(parameters.getLatitudeOrigin()));
				}
				break;
			case 8:
				if (CF.isGridCS()) {
					text_name = _context.__("East Origin");
					text_value = CF.coordinateToString(parameters.getEastOrigin());
				} else {
					text_name = _context.__("Longitude Origin");
					text_value = CF.longitudeToString(DEG2RAD.Rad2Deg(parameters.getLongitudeOrigin()));
				}
				break;
			default:
				break;
			}

			textName.setText(text_name);
			textValue.setText(text_value);
	
			return item;
		}

		LayoutInflater	inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View item = inflater.inflate(R.layout.list_identical_point, parent, false);
		// The row id holds the list position, and the spinner listener reads it back to find the
		// pair.
		item.setId(i);
	
		CSIdenticalPoint ip = null;
	
		if (i < super.getCount()) {
			ip = (CSIdenticalPoint) getItem(i);
		}
	
	
		ImageButton ib;
		if ((ib = (ImageButton) item.findViewById(R.id.buttonAction)) != null) {
			ib.setTag(ip);
			ib.setOnClickListener(_click_listener);
		}
		// The icon flags pairs whose coordinates coincide with another pair. OK, NO_CHECK and
		// ERROR keep the layout's default image.
		CloseResult closeResult = isIdenticalPointToClose(ip, i);
		if (closeResult == CloseResult.PLAIN_ERROR) { // horizontal error
			ib.setImageResource(R.drawable.ic_dialog_info_error_h);
		} else if (closeResult == CloseResult.VERT_ERROR) { // vertical error
			ib.setImageResource(R.drawable.ic_dialog_info_error_v);
		}
	
		Button designButton = (Button) item.findViewById(R.id.buttonDesignPoint);
		ThemeUtils.setButtonBackgroundForTheme(_context, designButton);
	
	
	
		Button surveyButton = (Button) item.findViewById(R.id.buttonSurveyPoint);
		ThemeUtils.setButtonBackgroundForTheme(_context, surveyButton);
	
		Spinner spinner = (Spinner) item.findViewById(R.id.spinnerType);
		
		// Design Point
		boolean point_found = false;
		// A design point counts as set only when it has a non-empty name; otherwise the button
		// shows "---" and the coordinates are blank.
		if (ip != null && ip.design != null && ip.design.name != null && ip.design.name.length() > 0) {
			point_found = true;
		}
	
		if (point_found) {
			designButton.setText(ip.design.name);
			setDesignPointCoordinateTexts(ip.design, item);
		} else {
			designButton.setText("---");
			setDesignPointCoordinateTexts(null, item);
		}
	
		// The tag carries the pair so the click handler knows which pair to edit; it is null on
		// rows without one.
		designButton.setTag(ip);
	
		designButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CSIdenticalPoint ip = (CSIdenticalPoint) v.getTag();
				// The selection activity gets the project and the pair through static state set
				// before it starts.
				SelectPoint2Activity.setProjectAndIP(_project, ip);

				Intent	intent = new Intent(_context, SelectPointActivityIdenticalPoints.class);

				intent.putExtra("SelectOnly", "yes");
				intent.putExtra("SelectType", "design");
				if (ip != null) {
					intent.putExtra("IdenticalPoint", ip.getName());
					intent.putExtra("PointName", (ip.design != null ? ip.design.name : ""));
					intent.putExtra("SelectedPointName", (ip.design != null ? ip.design.name : ""));
				}
				// A working-system id with a " [" suffix is also passed without it. For example,
				// "Name [x]" gives "Name" as SelectedCS2.
				String selected_cs = ConvertAndFormat.getInstance().getCWS().csid.toString();
				intent.putExtra("SelectedCS", selected_cs);
				// for grids we need the original point
				if (selected_cs.lastIndexOf(" [") != -1) {
					String	original_cs = selected_cs.substring(0, selected_cs.lastIndexOf(" ["));
					intent.putExtra("SelectedCS2", original_cs);
				}
				intent.putExtra("SelectMode", "DESIGN");

				// Request code 225 tells this design-point result apart from the survey-point
				// request, 226.
				_context.startActivityForResult(intent, 225);
			}
		});
		// Survey Point
		point_found = false;
		if (ip != null && ip.survey != null && ip.survey.name != null && ip.survey.name.length() > 0) {
			point_found = true;
		}
	
		if (point_found) {
			surveyButton.setText(ip.survey.name);
			setSurveyPointCoordinateTexts(ip.survey, item);
		} else {
			surveyButton.setText("---");
			setSurveyPointCoordinateTexts(null, item);
		}
	
		surveyButton.setTag(ip);
	
		surveyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CSIdenticalPoint ip = (CSIdenticalPoint) v.getTag();
				SelectPoint2Activity.setProjectAndIP(_project, ip);

				Intent	intent = new Intent(_context, SelectPointActivityIdenticalPoints.class);

				intent.putExtra("SelectOnly", "yes");
				intent.putExtra("SelectType", "survey");
				if (ip != null) {
					intent.putExtra("IdenticalPoint", ip.getName());
					intent.putExtra("PointName", (ip.survey != null ? ip.survey.name : ""));
					// surveyed points always WGS84
					// but for GRID the source (NE) point should be stored as well
					intent.putExtra("SelectedCS", CSFavorite.WGS84GUID().toString());
					if (ConvertAndFormat.getInstance().getCWS().type == CSType.GRID) {
						intent.putExtra("SelectedCS2", ConvertAndFormat.getInstance().getCWS().csid.toString());
					}
					intent.putExtra("SelectedPointName", (ip.survey != null ? ip.survey.name : ""));
				}
				intent.putExtra("SelectMode", "SURVEY");

				_context.startActivityForResult(intent, 226);
			}
		});


		spinner.setTag(item); // row view, used by the listener to find the point
		if (ip != null) {
			setResidualsTexts(ip, item);
			// Spinner positions 0 to 4 mean horizontal and vertical, horizontal, vertical, check
			// and no control. The listener below must use the same mapping.
			switch (ip.type) {
			case eHorizontal:
				spinner.setSelection(1);
				break;
			case eVertical:
				spinner.setSelection(2);
				break;
			case eCheck:
				spinner.setSelection(3);
				break;
			case eNoControl:
				spinner.setSelection(4);
				break;
			default:
				spinner.setSelection(0);
				break;
			}
		}
		// Android also calls this listener for the selection set above when the row is laid out.
		// The type comparison further down turns that call into a no-op.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				View owner = (View) parent.getTag();
	
				int i = owner.getId();
				
				// Ignores parameter rows and ids that no longer match a pair.
				if (i < 0 || i >= _project.identical_points.size()) {
					return;
				}
	
				CSIdenticalPoint ip = _project.identical_points.get(i);
	
				if (ip == null) {
					return;
				}
	
				CSIdenticalPoint.Type type = ip.type;
	
				switch (position) {
				default:
					break;
				case 0:
					type = CSIdenticalPoint.Type.eHorizontalAndVertical;
					break;
				case 1:
					type = CSIdenticalPoint.Type.eHorizontal;
					break;
				case 2:
					type = CSIdenticalPoint.Type.eVertical;
					break;
				case 3:
					type = CSIdenticalPoint.Type.eCheck;
					break;
				case 4:
					type = CSIdenticalPoint.Type.eNoControl;
					break;
				}
				// Only a real change marks the project changed. It then refits without auto-match
				// and refreshes every row, because all residuals depend on the fit.
				if (type != ip.type) {
					ip.type = type;
					setResidualsTexts(ip, owner);
					setProjectChanged();
					matchAndCalc(false, true, true);
					notifyDataSetChanged();
				}
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	
		return item;
	}

	/**
	 * Compares the pair with every other complete pair that is not eNoControl and returns at the
	 * first match. Horizontal tests run before vertical ones, and a match on any single component
	 * counts: equal survey latitudes give PLAIN_ERROR however far apart the longitudes are.
	 */
	public CloseResult isIdenticalPointToClose(CSIdenticalPoint ip, int index) {
		if (ip == null || ip.design == null || ip.survey == null) {
			return CloseResult.ERROR;
		}
		if (ip.type == CSIdenticalPoint.Type.eNoControl) {
			return CloseResult.ERROR;
		}

		ConvertAndFormat CF = ConvertAndFormat.getInstance();
		
		boolean horizontalBeOK = (ip.type == CSIdenticalPoint.Type.eHorizontal) ||
				(ip.type == CSIdenticalPoint.Type.eHorizontalAndVertical)  || (ip.type == CSIdenticalPoint.Type.eCheck);

		boolean verticalBeOK = (ip.type == CSIdenticalPoint.Type.eVertical) ||
				(ip.type == CSIdenticalPoint.Type.eHorizontalAndVertical)  || (ip.type == CSIdenticalPoint.Type.eCheck);

		if (!horizontalBeOK && !verticalBeOK) {
			return CloseResult.NO_CHECK;
		}

		// Clones are needed because toWGS84 and toCWS convert in place and would change the stored
		// points.
		Coordinate	design = ip.design.c.clone();
		Coordinate	survey = ip.survey.c.clone();
		CF.toWGS84(survey);
		CF.toCWS(design);

		List<ListItem> items = getAllItems();

		for (int i = 0; i < items.size(); ++i) {
			if (i == index) {
				continue;
			}
			CSIdenticalPoint other = (CSIdenticalPoint) items.get(i);
			if (other == null || other.type == CSIdenticalPoint.Type.eNoControl || other.design == null
					|| other.survey == null) {
				continue;
			}
			Coordinate	other_design = other.design.c.clone();
			Coordinate	other_survey = other.survey.c.clone();
			CF.toWGS84(other_survey);
			CF.toCWS(other_design);

			if (horizontalBeOK) {
				double Dlat = Math.abs(survey.lat() - other_survey.lat());
				double Dlon = Math.abs(survey.lon() - other_survey.lon());
				double Dnorth = Math.abs(design.n() - other_design.n());
				double Deast = Math.abs(design.e() - other_design.e());

				// The same 1e-6 bound applies to survey latitude and longitude in degrees and to
				// design north and east in working-system units.
				double max_error = 1.e-6;

				if (Dlat < max_error) {
					return CloseResult.PLAIN_ERROR;
				}
				if (Dlon < max_error) {
					return CloseResult.PLAIN_ERROR;
				}
				if (Dnorth < max_error) {
					return CloseResult.PLAIN_ERROR;
				}
				if (Deast < max_error) {
					return CloseResult.PLAIN_ERROR;
				}
			}

			if (verticalBeOK) {
				double Dh1 = Math.abs(survey.h() - other_survey.h());
				double Dh2 = Math.abs(design.h() - other_design.h());
				// Vertical
				double max_error = 1.e-5;
				if (Dh1 < max_error) {
					return CloseResult.VERT_ERROR;
				}
				if (Dh2 < max_error) {
					return CloseResult.VERT_ERROR;
				}
			}
		}
		return CloseResult.OK;
	}

	public void doAutoMatch() {
	}
	@Override
	public String getSaveRestoreItemName() {
		return "IdenticalPoints";
	}

	@Override
	public String getCurItemName() {
		return "";
	}

	@Override
	public boolean doDeleteItem(ListItem item) {
		// first, find in identical points
		for (int jj = 0; jj < _project.identical_points.size(); ++jj) {
			CSIdenticalPoint p = _project.identical_points.get(jj);
			if (p != null && p.getName().equals(item.getName())) {
				CSSurveyPoint s = p.survey;
				CSDesignPoint d = p.design;
				// second, look at the other pairs that have points too
				for (int kk = 0; kk < _project.identical_points.size(); ++kk) {
					if (kk == jj) {
						continue;
					}
					CSIdenticalPoint ss = _project.identical_points.get(kk);
					CSSurveyPoint s2 = ss.survey;
					CSDesignPoint d2 = ss.design;
					boolean used_in_another_identical_pair = false;
					if (d != null && d2 != null && d2.name.equals(d2.name)) {
						used_in_another_identical_pair = true;
					}
					if (s != null && s2 != null && s2.name.equals(s2.name)) {
						used_in_another_identical_pair = true;
					}
				}
			}
		}
		
		// Reports success whether or not a pair with the item's name was found; updateAfterDelete
		// refits afterwards.
		setProjectChanged();
		return true;
	}

	@Override
	public void updateAfterDelete() {
		super.updateAfterDelete();
		// Refits with auto-match after the base class has updated the list.
		matchAndCalc(true, true, true);
	}

	@Override
	public String getSortTypeKey() {
		return "IdenticalPoints";
	}

	@Override
	public IDistanceCalculator getDistanceCalculator() {
		// The ConvertAndFormat singleton serves as the distance calculator for this list.
		return ConvertAndFormat.getInstance();
	}

	/**
	 * Shows the design point in the working system, using a clone so the stored coordinate keeps
	 * its own system. The first three formatted strings go to the north, east and up fields, and
	 * all three fields are cleared when there is no point or coordinate.
	 */
	public void setDesignPointCoordinateTexts(CSDesignPoint design_point, View item) {
		TextView textNorth = (TextView) item.findViewById(R.id.textDesignPointNorth);
		TextView textEast = (TextView) item.findViewById(R.id.textDesignPointEast);
		TextView textUp = (TextView) item.findViewById(R.id.textDesignPointUp);

		String[] parts = null;

		if (design_point != null && design_point.c != null) {
			Coordinate	c = design_point.c.clone();
			
			ConvertAndFormat CF = ConvertAndFormat.getInstance();
			CF.toCWS(c);
			parts = CF.coordinateToStrings(c);
		}
		if (parts != null) {
			textNorth.setText(parts[0]);
			textEast.setText(parts[1]);
			textUp.setText(parts[2]);
		} else {
			textNorth.setText("");
			textEast.setText("");
			textUp.setText("");
		}
	}

	/**
	 * Mirror of the design version, except that surveyed points are shown in WGS84.
	 */
	public void setSurveyPointCoordinateTexts(CSSurveyPoint survey_point, View item) {
		TextView textNorth = (TextView) item.findViewById(R.id.textSurveyPointNorth);
		TextView textEast = (TextView) item.findViewById(R.id.textSurveyPointEast);
		TextView textUp = (TextView) item.findViewById(R.id.textSurveyPointUp);

		String[] parts = null;

		if (survey_point != null && survey_point.c != null) {
			Coordinate	c = survey_point.c.clone();
			
			ConvertAndFormat CF = ConvertAndFormat.getInstance();
			CF.toWGS84(c);
			parts = CF.coordinateToStrings(c);
		}

		if (parts != null) {
			textNorth.setText(parts[0]);
			textEast.setText(parts[1]);
			textUp.setText(parts[2]);
		} else {
			textNorth.setText("");
			textEast.setText("");
			textUp.setText("");
		}
	}

	/**
	 * NaN residuals, which prepareDataArrays1 sets and computeResiduals replaces, show as "--".
	 * Horizontal residuals are blank for vertical-only and no-control pairs, and the height
	 * residual is blank for horizontal-only and no-control pairs.
	 */
	public void setResidualsTexts(CSIdenticalPoint ip, View item) {
		if (ip == null) {
			return;
		}

		ConvertAndFormat CF = ConvertAndFormat.getInstance();

		String	sx = "--";
		String	sy = "--";
		String	sh = "--";
		
		if (!Double.isNaN(ip.rx)) {
			sx = CF.heightToStringWithUnits(ip.rx);
		}
		if (!Double.isNaN(ip.ry)) {
			sy = CF.heightToStringWithUnits(ip.ry);
		}
		if (!Double.isNaN(ip.rh)) {
			sh = CF.heightToStringWithUnits(ip.rh);
		}

		((TextView) item.findViewById(R.id.textRx)).setText(ip.type == CSIdenticalPoint.Type.eNoControl ||
				ip.type == CSIdenticalPoint.Type.eVertical ? "" : sx);
		((TextView) item.findViewById(R.id.textRy)).setText(ip.type == CSIdenticalPoint.Type.eNoControl ||
				ip.type == CSIdenticalPoint.Type.eVertical ? "" : sy);
		((TextView) item.findViewById(R.id.textRh)).setText(ip.type == CSIdenticalPoint.Type.eNoControl ||
				ip.type == CSIdenticalPoint.Type.eHorizontal ? "" : sh);
	}

	/**
	 * Adds the nine parameter rows only when at least one pair exists. For example, two pairs give
	 * eleven rows and no pairs give none.
	 */
	@Override
	public int getCount() {
		int n = super.getCount();
		if (n > 0) {
			n += 9;
		}
		return n;
	}

	/**
	 * Adds a pair, refits with auto-match and redraws the list.
	 */
	public void addIdenticalPoint() {
		addIdenticalPointIntoProject();
		matchAndCalc(true, true, true);	// Compute statistics
		notifyDataSetChanged();
	}
	/**
	 * Keeps at least one pair in the project so the list is never empty after construction.
	 */
	public void checkEmptyPoints() {
		if (_project.identical_points.size() == 0) {
			addIdenticalPointIntoProject();
		}
	}
	public void setProjectChanged() {
		if (_project != null) {
			_project.setChanged();
		}
	}
	/**
	 * The surveyed point is chosen first because the design lookup matches on its name. The new
	 * pair is fitted before the project is marked changed.
	 */
	public void addIdenticalPointIntoProject() {
		CSIdenticalPoint	ip = new CSIdenticalPoint();

		findAndSetSurveyPoint(ip);
		findAndSetDesignPoint(ip);
		addToEnd(ip);
		matchAndCalc(false, true, true);	// Compute statistics
		setProjectChanged();
	}

	/**
	 * Picks the next job survey point after one already in use that no pair references yet. If
	 * none is found, newIP.survey stays unset.
	 */
	public void findAndSetSurveyPoint(CSIdenticalPoint newIP) {
		String	last_used_survey_point = "";
		// Find a survey point already used by the identical points
		for (int jj = _project.identical_points.size() - 1; jj >= 0; --jj) {
			CSIdenticalPoint p = _project.identical_points.get(jj);
			if (p != null && p.survey != null && p.survey.pointid >= 0 && p.survey.pointid < _project.survey_points.size()) {
				last_used_survey_point = _project.survey_points.get(p.survey.pointid).name;
			}
		}
		
		List<SurveyObject> survey_points = JobDB.getInstance().getSurveyPoints();

		int	start = 0;
		// If we find the used point then the next point has the highest priority
		if (last_used_survey_point != null && last_used_survey_point.length() > 0) {
			for (int jj = 0; jj < survey_points.size(); ++jj) {
				SurveyObject	o = survey_points.get(jj);
				if (o.name.equals(last_used_survey_point)) {
					start = jj + 1;
					break;
				}
			}
		}
		// find the first survey point that is not in the project yet
		for (int jj = start; jj < survey_points.size(); ++jj) {
			SurveyObject	o = survey_points.get(jj);
			if (o == null || o.objectType != SurveyObject.EObjectType.OBJECT_POINT) {
				continue;
			}

			SurveyPoint	pp = (SurveyPoint) o;
			if (!isSurveyPointInProject(pp.name, pp.getCoordinate())) {
				// Create local point and add it into project
				CSSurveyPoint p = new CSSurveyPoint();
				p.name = pp.name;
				p.c = pp.getCoordinate();
				// The new pointid equals the index the point is about to take in survey_points.
				// The index lookups in this class rely on pointid matching the list position.
				p.pointid = _project.survey_points.size();
				if (p.c != null) {
					addCSToProject(p.c.csid);
				}
				_project.survey_points.add(p);
				newIP.survey = p;
				break;
			}
		}
	}
	/**
	 * Looks for a design point with the same name as the new pair's surveyed point, first among
	 * job design points and then among catalog points. It needs a surveyed point with a
	 * non-negative pointid.
	 */
	public void findAndSetDesignPoint(CSIdenticalPoint newIP) {
		if (newIP == null || newIP.survey == null || newIP.survey.pointid < 0) {
			return;
		}
		// Try to find same point in Job
		String	surveyed_point_name = newIP.survey.name;
		List<DesignPoint> design_points = JobDB.getInstance().getDesignPoints();

		if (design_points != null) {
			for (int jj = 0; jj < design_points.size(); ++jj) {
				DesignPoint	pp = design_points.get(jj);
				if (pp == null) {
					continue;
				}
				// The first name match ends the job search even when that point is already in the
				// project. In that case the design stays unset and the catalog is searched next.
				if (pp.name != null && pp.name.equals(surveyed_point_name)) {
					if (!isDesignPointInProject(pp.name, pp.getCoordinate())) {
						// Create local point and add it into project
						CSDesignPoint p = new CSDesignPoint();
						p.name = pp.name;
						p.c = pp.getCoordinate();
						p.pointid = (_project.design_points != null ? _project.design_points.size() : 0);
						if (p.c != null) {
							addCSToProject(p.c.csid);
						}
						if (_project.design_points != null) {
							_project.design_points.add(p);
						}
						newIP.design = p;
					}
					break;
				}
			}
		}
		// A design found in the job takes precedence, so the catalog is not searched.
		if (newIP.design != null && newIP.design.pointid >= 0) {
			return;
		}
		// Point not found - try to find in Catalog
		Catalogs	catalogs = Catalogs.getInstance();
		CSGUID	cws_csid = ConvertAndFormat.getInstance().getCWS().csid;
		CSGUID	catalogs_convert_csid = catalogs.getCatalogConvertAndFormat().getCWS().csid;

		// from catalogs can be taken points the same coordinate system
		if (!catalogs_convert_csid.equals(cws_csid)) {
			return;
		}
		// Uses the same name rule and the same first-match stop as the job search.
		List<CatalogPoint> catalog_points = catalogs.getCatalogPoints();

		if (catalog_points != null) {
			for (CatalogPoint pp : catalog_points) {
				if (pp == null) {
					continue;
				}
				if (pp.name != null && pp.name.equals(surveyed_point_name)) {
					if (!isDesignPointInProject(pp.name, pp.getCoordinate())) {
						// Create local point and add it into project
						CSDesignPoint p = new CSDesignPoint();
						p.name = pp.name;
						p.c = pp.getCoordinate();
						p.pointid = (_project.design_points != null ? _project.design_points.size() : 0);
						if (p.c != null && p.c.csid != null) {
							addCSToProject(p.c.csid);
						}
						if (_project != null && _project.design_points != null) {
							_project.design_points.add(p);
						}
						newIP.design = p;
					}
					break;
				}
			}
		}
	}
	public boolean isSurveyPointInProject(String name, Coordinate c) {
		for (CSIdenticalPoint dp : _project.identical_points) {
			if (dp == null || dp.survey == null || dp.survey.pointid < 0 || dp.survey.pointid >= _project.survey_points.size()) {
				continue;
			}

			CSSurveyPoint sp = _project.survey_points.get(dp.survey.pointid);
			// compared by name only
			if (sp.name.equals(name)) {
				return true;
			}
		}
		return false;
	}
	public boolean isDesignPointInProject(String name, Coordinate c) {
		for (CSIdenticalPoint dp : _project.identical_points) {
			if (dp == null || dp.design == null || dp.design.pointid < 0 || dp.design.pointid >= _project.design_points.size()) {
				continue;
			}

			CSDesignPoint sp = _project.design_points.get(dp.design.pointid);
			// compared by name only
			if (sp.name.equals(name)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Registers a favorite in both project maps, keyed by csid and by guid string. A favorite
	 * without a guid is given a random one, which changes the favorite object itself. An id that
	 * favorites does not know is left out.
	 */
	public void addCSToProject(CSGUID csid) {
		CSFavorite	cs = _project.cses_by_csid.get(csid);
		if (cs != null) {
			return;
		}
		CSFavorites favorites =	CSFavorites.getInstance();
		cs = favorites.findCSFavorite(csid);
		if (cs != null) {
			if (cs.guid == null) {
				cs.guid = UUID.randomUUID();
			}
			UUID guid = cs.guid;
			_project.cses_by_csid.put(csid, cs);
			_project.cses_by_guid.put(guid.toString(), cs);
		}
	}
	/**
	 * Runs the fit steps in order; each step reads fields the previous one set. Any failure
	 * returns false and leaves the earlier project parameters. The two native libraries are loaded
	 * on every call, and a link failure ends the run.
	 */
	public boolean matchAndCalc(boolean autoMatch, boolean recalculateCentralPoint, boolean FilterForAveraging) {
		try {
			System.loadLibrary("newmat");
			System.loadLibrary("cslocalization");
		} catch (UnsatisfiedLinkError ule) {
			ule.printStackTrace();
			return false;
		}

		if (autoMatch) {
			doAutoMatch();
		}

		// Fails when no pair is usable, for example when all pairs are no-control or incomplete.
		if(!prepareDataArrays1()) {
			return false;
		}
		if(!extractCoordinateSystemParametersAndXML()) {
			return false;
		}
		if(!prepareDataArrays2()) {
			// From here on the transformer exists, so each exit releases it.
			CSFavorites.getInstance().deleteTransBase(_SurveyedSystemTransformer);
			return false;
		}
		if (!computeParameters()) {
			CSFavorites.getInstance().deleteTransBase(_SurveyedSystemTransformer);
			return false;
		}
		if (!computeResiduals()) {
			CSFavorites.getInstance().deleteTransBase(_SurveyedSystemTransformer);
			return false;
		}

		CSFavorites.getInstance().deleteTransBase(_SurveyedSystemTransformer);

		// A successful fit marks the project changed, so saveLocalization writes it.
		_project.setChanged();

		return true;
	}
	/**
	 * Copies the working system's ids and builds the datum for the projection. It uses the target
	 * system's ellipsoid, then the source's, then fixed fallback constants; a missing prime
	 * meridian gives longitude 0.
	 */
	public boolean createSurveyDatum() {
		_SurveyedSystem = ConvertAndFormat.getInstance().getCWS();
		_SurveyedSystemScript = _SurveyedSystem.xml;

		_SurveyedCSID = _SurveyedSystem.targetcs.cs.csID;
		_SurveyedCSZN = _SurveyedSystem.targetcs.cs.zoneId;
		_SurveyedVSID = _SurveyedSystem.targetcs.vs.csID;
		_SurveyedVSZN = _SurveyedSystem.targetcs.vs.zoneId;
		_LocalCSID = _SurveyedSystem.sourcecs.cs.csID;
		_LocalCSZN = _SurveyedSystem.sourcecs.cs.zoneId;
		_LocalVSID = _SurveyedSystem.sourcecs.vs.csID;
		_LocalVSZN = _SurveyedSystem.sourcecs.vs.zoneId;

		CSGUID targetcs = new CSGUID(_SurveyedSystem.targetcs.cs.toString());
		CSGUID sourcecs = new CSGUID(_SurveyedSystem.sourcecs.cs.toString());

		CSRepository repository =	CSRepository.getInstance();

		Ellipsoid target_e = repository.getEllipsoidForCS(targetcs);
		Ellipsoid source_e = repository.getEllipsoidForCS(sourcecs);
		PrimeMeridian target_pm = repository.getPrimeMeridianForCS(targetcs);
		PrimeMeridian source_pm = repository.getPrimeMeridianForCS(sourcecs);


		_SurveyedSystemDatum = new DatumInfo();
		
		if (target_e != null) {
			_SurveyedSystemDatum.setSemiMajorAxis(target_e.A);
			_SurveyedSystemDatum.setFlattening(target_e.F);
			_SurveyedSystemDatum.setGreenwichLongitude(target_pm != null ? target_pm.longitude0 : 0.0);
		} else if (source_e != null) {
			_SurveyedSystemDatum.setSemiMajorAxis(source_e.A);
			_SurveyedSystemDatum.setFlattening(source_e.F);
			_SurveyedSystemDatum.setGreenwichLongitude(source_pm != null ? source_pm.longitude0 : 0.0);
		} else {
			_SurveyedSystemDatum.setSemiMajorAxis(6378137.0);
			_SurveyedSystemDatum.setFlattening(0.0033528106647474805);
			_SurveyedSystemDatum.setGreenwichLongitude(0.0);
		}
		return true;
	}

	/**
	 * Builds the transformer that maps WGS84 to the plane used by the fit. For grid working
	 * systems the script is the system's own selected transformation without plane localization;
	 * for geodetic, ECEF and local types it is an oblique stereographic projection around the
	 * origin.
	 */
	public boolean extractCoordinateSystemParametersAndXML() {
		_SurveyedSystemTransformer = null;
		CSLocalizationParameters parameters = _project.parameters;

		ConvertAndFormat CF = ConvertAndFormat.getInstance();
	
		_SurveyedSystem = CF.getCWS();
		_SurveyedSystemScript = _SurveyedSystem.xml;
	
		_SurveyedCSID = _SurveyedSystem.targetcs.cs.csID;
		_SurveyedCSZN = _SurveyedSystem.targetcs.cs.zoneId;
		_SurveyedVSID = _SurveyedSystem.targetcs.vs.csID;
		_SurveyedVSZN = _SurveyedSystem.targetcs.vs.zoneId;
	
		// Keeps the TRANSFORM_LIST opening tag, up to its '>', as the header for rebuilding the
		// script.
		int idx = _SurveyedSystemScript.indexOf("<TRANSFORM_LIST");
	
		String transformationXMLHeader = "";
	
		if (idx > 0) {
			int jdx = _SurveyedSystemScript.indexOf(">", idx);
			if (jdx > 0) {
				transformationXMLHeader = _SurveyedSystemScript.substring(idx, jdx + 1);
			}
		} else {
			transformationXMLHeader = "";
		}
		// Find selected <TRANSFORM ... />
	
		String selected = "";
	
		// Scans TRANSFORM opening tags until one has selected="true". If none has it, the scan
		// runs out and selected ends up empty.
		if (transformationXMLHeader.length() > 0) {
			int from = 0;
			while (true) {
				idx = _SurveyedSystemScript.indexOf("<TRANSFORM ", from);
				if (idx > 0) {
					int jdx = _SurveyedSystemScript.indexOf(">", idx);
					if (jdx > 0) {
						selected = _SurveyedSystemScript.substring(idx, jdx + 1);
						from = jdx + 1;
					} else {
						selected = "";
					}
				} else {
					selected = "";
				}
				if (selected.length() == 0) {
					break;
				}
				if (selected.indexOf("selected=\"true\"") != -1) {
					break;
				}
			}
		} else {
			selected = "";
		}

		_original_script = _SurveyedSystemScript;
		// The body starts at the earliest MDL_ or MPR_ element. Without either element the method
		// returns false and builds no transformer.
		int indexMDL = _original_script.indexOf("<MDL_");
		int indexMPR = _original_script.indexOf("<MPR_");

		if (indexMDL == -1) {
			indexMDL = -1;
		}
	
		int best_idx = indexMDL;
		if (indexMPR != -1 && (indexMDL == -1 || indexMPR < indexMDL)) {
			best_idx = indexMPR;
		}
		
		if (best_idx == -1) {
			return false;
		}

		_original_script = _original_script.substring(best_idx);

		// Cuts the body at the end of its transformation so later transforms are dropped.
		int	iii = _original_script.indexOf("</TRANSFORM>");
		
		if (iii != -1) {
			_original_script = _original_script.substring(0, iii);
			_original_script = _original_script.trim();
		}

		// remove plane localization
		idx = _original_script.indexOf("<MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION");

		if (idx != -1) {
			int jdx = _original_script.indexOf(">", idx);
			if (jdx != -1) {
				_original_script = _original_script.substring(0, idx) + _original_script.substring(jdx + 1);
			}
		}
		// restore header and selected transformation
		_original_script = transformationXMLHeader + selected + _original_script;

		if (selected.length() > 0) {
			_original_script += "\n</TRANSFORM>\n";
		}
		if (transformationXMLHeader.length() > 0) {
			_original_script += "\n</TRANSFORM_LIST>\n";
		}

		CSType	type = CF.getCWS().type;
		boolean isGeodeticBased = (type == CSType.GEODETIC) || (type == CSType.ECEF) || (type == CSType.LOCAL);

		boolean isECEF = (type == CSType.ECEF);

		String script;
		if (isGeodeticBased) {
			// With a fixed origin the stored values stay. Otherwise the origin is the mean WGS84
			// latitude and longitude of the usable pairs, converted to radians: latitudes 10 and
			// 12 degrees give 11 degrees, about 0.19199 rad. With no usable pair the origin
			// becomes 0, 0.
			if (parameters.isFixOriginLatLon()) {
				// get predefined values
				parameters.getLatitudeOrigin();
				parameters.getLongitudeOrigin();
			} else {
				double	north = .0;
				double	east = .0;
				int	n = 0;

				for (CSIdenticalPoint ip : _project.identical_points) {
					if (ip == null || !ip.isProcessedOK) {
						continue;
					}
					// Reads _survey_points_wgs84, so prepareDataArrays1 must have run first.
					CSSurveyPoint	p = _survey_points_wgs84.get(ip.survey.pointid);
					north += p.c.lat();
					east += p.c.lon();
					++n;
				}

				if (n > 0) {
					north = DEG2RAD.Deg2Rad(north / (double) n);
					east = DEG2RAD.Deg2Rad(east / (double) n);
				}
				parameters.setLatitudeOrigin(north);
				parameters.setLongitudeOrigin(east);
			}

			createSurveyDatum();

			_oblique_stereographic =
					CSTransformTemplate.ComposeObliqueStereographic(
							parameters.getLatitudeOrigin(),
							parameters.getLongitudeOrigin(),
							.0,	// height
							_SurveyedSystemDatum);
			script = _oblique_stereographic;
			
			// For ECEF a geocentric-to-geodetic step comes before the projection.
			if (isECEF) {
				script = CSTransformTemplate.ComposeGeocentricToGeodetic(
						_SurveyedSystemDatum.getSemiMajorAxis(),
						_SurveyedSystemDatum.getFlattening(),
						_SurveyedSystemDatum.getGreenwichLongitude(),
						true) + _oblique_stereographic;
			}
		} else {
			script = _original_script;
		}
		_SurveyedSystemTransformer = createTransBase(script);
		// A null transformer from createTransBase ends matchAndCalc.
		return _SurveyedSystemTransformer != null;
	}

	/**
	 * Wraps a localization script in a one-transform TRANSFORM_LIST from the WGS84 id to a
	 * placeholder local target, with the current epoch. Callers release the result with
	 * deleteTransBase.
	 */
	public CSTransBase createTransBase(String localizeScript) {
		// The US locale keeps a decimal point in the epoch attribute regardless of the device
		// language.
		String	script =
				"<TRANSFORM_LIST\r\n" +
				"SOURCE_COORDINATE_SYSTEM_NAME=\"WGS84(ITRF2008)\"\r\n" +
				"SOURCE_COORDINATE_SYSTEM_ID=\"CSG_WGS_84\"\r\n" +
				"SOURCE_COORDINATE_SYSTEM_ZN=\"\"\r\n" +
				"SOURCE_VERTICAL_SYSTEM_ID=\"\"\r\n" +
				"SOURCE_VERTICAL_SYSTEM_ZN=\"\"\r\n" +
				"TARGET_COORDINATE_SYSTEM_NAME=\"New Local CS\"\r\n" +
				"TARGET_COORDINATE_SYSTEM_ID=\"CSL_UNKNOWN\"\r\n" +
				"TARGET_COORDINATE_SYSTEM_ZN=\"\"\r\n" +
				"TARGET_VERTICAL_SYSTEM_ID=\"\"\r\n" +
				"TARGET_VERTICAL_SYSTEM_ZN=\"\"\r\n" +
				"SOUTH_BOUND_LAT=\"-1.39626340159546\"\r\n" +
				"NORTH_BOUND_LAT=\"1.46607657167524\"\r\n" +
				"WEST_BOUND_LON=\"-3.14159265358979\"\r\n" +
				"EAST_BOUND_LON=\"3.14159265358979\"\r\n" +
				"EPOCH=\""+String.format(Locale.US, "%.2f", CSRepository.getCurrentEpoch())+"\"\r\n" +
				"LANGUAGE_ID=\"en-US\"\r\n" +
				">\r\n" +
				"<TRANSFORM NAME=\"WGS84(ITRF2008)-to-New Local CS\"\r\n" +
				"SOUTH_BOUND_LAT=\"-1.39626340159546\"\r\n" +
				"NORTH_BOUND_LAT=\"1.46607657167524\"\r\n" +
				"WEST_BOUND_LON=\"-3.14159265358979\"\r\n" +
				"EAST_BOUND_LON=\"3.14159265358979\"\r\n" +
				"selected=\"true\">\r\n" +
				localizeScript + "\r\n" +
				"</TRANSFORM>\r\n" +
				"</TRANSFORM_LIST>";
		CSFavorites favorites = CSFavorites.getInstance();
		return favorites.createTransBase(script);
	}
	/**
	 * Resets every pair's flag and residuals, then marks a pair usable when it is not no-control,
	 * both indexes are in range, both conversions succeed and it does not duplicate an earlier
	 * usable pair. The temporary arrays are filled with nulls so later set(pointid) calls work.
	 */
	public boolean prepareDataArrays1() {
		_numberOfCorrectIdenticalPoints = 0;

		ConvertAndFormat CF = ConvertAndFormat.getInstance();
		// temporary arrays

		_survey_points_wgs84 = new ArrayList<CSSurveyPoint>(_project.survey_points.size());
		for (int j = 0; j < _project.survey_points.size(); ++j) {
			_survey_points_wgs84.add(null);
		}

		_design_points_cws = new ArrayList<CSDesignPoint>(_project.design_points.size());
		for (int j = 0; j < _project.design_points.size(); ++j) {
			_design_points_cws.add(null);
		}

		boolean	correct_points_exist = false;

		for (int j = 0; j < _project.identical_points.size(); ++j) {
			CSIdenticalPoint	ip = _project.identical_points.get(j);
			if (ip == null) {
				continue;
			}

			ip.isProcessedOK = false;
			ip.rx = Double.NaN;
			ip.ry = Double.NaN;
			ip.rh = Double.NaN;
			// Indeterminate
			if (ip.type == CSIdenticalPoint.Type.eNoControl) {
				continue;
			}
			if (ip.survey == null || ip.survey.pointid < 0 || ip.survey.pointid >= _project.survey_points.size()) {
				continue;
			}
			if (ip.design == null || ip.design.pointid < 0 || ip.design.pointid >= _project.design_points.size()) {
				continue;
			}

			CSSurveyPoint	survey_point_wgs84 = _project.survey_points.get(ip.survey.pointid).clone();
			CSDesignPoint	design_point_cws = _project.design_points.get(ip.design.pointid).clone();

			if (!CF.toWGS84(survey_point_wgs84.c)) {
				continue;
			}
			if (!CF.toCWS(design_point_cws.c)) {
				continue;
			}

			boolean	is_double = false;
			
			// An earlier usable pair counts as a duplicate when the squared design north/east
			// distance is below 1e-8, meaning under 1e-4 units, or when the lat/lon distance is
			// below 1e-8 degrees. For example, design points 0.00005 apart give 2.5e-9, so they
			// are duplicates.
			for (int k = 0; k < j; ++k) {
				CSIdenticalPoint ip_prev = _project.identical_points.get(k);
				if (!ip_prev.isProcessedOK) {
					continue;
				}
				CSDesignPoint design_point = _design_points_cws.get(ip_prev.design.pointid);
				double d2 = (design_point.c.n() - design_point_cws.c.n()) * (design_point.c.n() - design_point_cws.c.n()) +
						    (design_point.c.e() - design_point_cws.c.e()) * (design_point.c.e() - design_point_cws.c.e());
				double limit_meters = 1.e-8;
				if (d2 < limit_meters) {
					is_double = true;
					break;
				}
				CSSurveyPoint survey_point = _survey_points_wgs84.get(ip_prev.survey.pointid);
				d2 = (survey_point.c.lat() - survey_point_wgs84.c.lat()) * (survey_point.c.lat() - survey_point_wgs84.c.lat()) +
					 (survey_point.c.lon() - survey_point_wgs84.c.lon()) * (survey_point.c.lon() - survey_point_wgs84.c.lon());
				limit_meters = 1.e-8;
				if (Math.sqrt(d2) < limit_meters) {
					is_double = true;
					break;
				}
			}
			if (is_double) {
				continue;
			}
			// Both arrays are written only when both pointids are in range. Only then are the flag
			// and the count set, which keeps the two in step.
			if (survey_point_wgs84.pointid < _survey_points_wgs84.size()) {
				_survey_points_wgs84.set(survey_point_wgs84.pointid, survey_point_wgs84);
				if (design_point_cws.pointid < _design_points_cws.size()) {
					_design_points_cws.set(design_point_cws.pointid, design_point_cws);
					ip.isProcessedOK = true;
					++_numberOfCorrectIdenticalPoints;
					correct_points_exist = true;
				}
			}
		}
		return correct_points_exist;
	}

	/**
	 * Projects the WGS84 surveyed point of each usable pair, with latitude and longitude converted
	 * to radians, through the transformer. It stores the result under the working system's csid. A
	 * failed projection unflags the pair and lowers the count so computeParameters sizes its
	 * vectors correctly.
	 */
	public boolean prepareDataArrays2() { // survey points to CWS
		CSFavorite	cws = ConvertAndFormat.getInstance().getCWS();

		_survey_points_cws = new ArrayList<CSSurveyPoint>(_project.survey_points.size());
		for (int j = 0; j < _project.survey_points.size(); ++j) {
			_survey_points_cws.add(null);
		}

		double[]	north = new double[1];
		double[]	east = new double[1];
		double[]	height = new double[1];

		boolean	correct_points_exist = false;

		for (int j = 0; j < _project.identical_points.size(); ++j) {
			CSIdenticalPoint	ip = _project.identical_points.get(j);

			if (!ip.isProcessedOK) {
				continue;
			}
			CSSurveyPoint	survey_point_wgs84 = _survey_points_wgs84.get(ip.survey.pointid).clone();
			// to script
			if (!_SurveyedSystemTransformer.forward(
					DEG2RAD.Deg2Rad(survey_point_wgs84.c.lat()),
					DEG2RAD.Deg2Rad(survey_point_wgs84.c.lon()),
					survey_point_wgs84.c.h(),
					north,
					east,
					height)) {
				// Reject reference point
				ip.isProcessedOK = false;
				--_numberOfCorrectIdenticalPoints;
				continue;
			}
			survey_point_wgs84.c = new Coordinate(cws.csid, north[0], east[0], height[0]);
			_survey_points_cws.set(survey_point_wgs84.pointid, survey_point_wgs84);
			correct_points_exist = true;
		}
		return correct_points_exist;
	}
	/**
	 * Fills two vectors with five values per usable pair. cooA holds the projected surveyed N, E,
	 * H and the weights 1, 1; cooB holds the design N, E, H, a horizontal weight and a vertical
	 * weight. With three pairs each vector has fifteen elements and the second pair fills 5 to 9.
	 * The native solver returns the parameters, which are copied into the project.
	 */
	public boolean computeParameters() {
		ConvertAndFormat	CF = ConvertAndFormat.getInstance();
		CSFavorite	cws = CF.getCWS();

		DblVec	cooA = new DblVec(_numberOfCorrectIdenticalPoints*5);
		DblVec	cooB = new DblVec(_numberOfCorrectIdenticalPoints*5);

		CSType type = cws.type;
		boolean isGeodetic = (type == CSType.GEODETIC);
		boolean isGeodeticBased = (type == CSType.GEODETIC) || (type == CSType.ECEF) || (type == CSType.LOCAL);

		CSLocalizationParameters parameters = _project.parameters;

		LocalizationParametrs pparams = new LocalizationParametrs();

		pparams.ClearAll();
		
		// Everything is estimated by default; the fixed flags further down switch single
		// parameters off.
		pparams.SetLocalizationOptions(CSLocalizationJNI.LO_EstimateAll_get());

		if (!isGeodeticBased) {
			double north_origin;
			double east_origin;

			if (parameters.isFixOriginNorthEast()) {
				north_origin = parameters.getNorthOrigin();
				east_origin = parameters.getEastOrigin();

				pparams.setEstimateOrigin(false);
			} else {
				north_origin = 0;
				east_origin = 0;

				int n = 0;

				for (CSIdenticalPoint ip : _project.identical_points) {
					if (!ip.isProcessedOK) {
						continue;
					}

					CSSurveyPoint p = _survey_points_cws.get(ip.survey.pointid);
					north_origin += p.c.n();
					east_origin += p.c.e();
					++n;
				}
			}
		}
		int     point_number = 0;
	
		for (CSIdenticalPoint ip : _project.identical_points) {
			if (!ip.isProcessedOK) {
				continue;
			}
			CSSurveyPoint p = _survey_points_cws.get(ip.survey.pointid);
			CSDesignPoint q = _design_points_cws.get(ip.design.pointid);
			if (p != null) {
				Log.d("cslocalization", "dN=" + p.c.n());
				Log.d("cslocalization", "dE=" + p.c.e());
				cooA.set(point_number * 5 + 0, p.c.n());
				cooA.set(point_number * 5 + 1, p.c.e());
				cooA.set(point_number * 5 + 2, p.c.h());
			} else {
				cooA.set(point_number * 5 + 0, 0.0);
			}
			cooA.set(point_number * 5 + 3, 1.0);
			cooA.set(point_number * 5 + 4, 1.0);
	
			if (q != null) {
				cooB.set(point_number * 5 + 0, q.c.n());
				cooB.set(point_number * 5 + 1, q.c.e());
				cooB.set(point_number * 5 + 2, q.c.h());
			} else {
				cooB.set(point_number * 5 + 0, 0.0);
			}
	
			// Vertical-only pairs get horizontal weight 0 and horizontal-only pairs get vertical
			// weight 0. Check and combined pairs get 1 for both.
			cooB.set(point_number * 5 + 3, ip.type == CSIdenticalPoint.Type.eNoControl ||
					ip.type == CSIdenticalPoint.Type.eVertical ? 0.0 : 1.0);
			cooB.set(point_number * 5 + 4, ip.type == CSIdenticalPoint.Type.eNoControl ||
					ip.type == CSIdenticalPoint.Type.eHorizontal ? 0.0 : 1.0);
	
			++point_number;
		}

		// fix predefined parameters and origin
		if (parameters.isFixOriginNorthEast()) {
			pparams.setEstimateOrigin(false);
			pparams.setNorthOrigin(parameters.getNorthOrigin());
			pparams.setEastOrigin(parameters.getEastOrigin());
		}
		if (parameters.isFixHorizontalOffsets()) {
			pparams.setEstimateHorizontalOffsets(false);
			pparams.setNorthOffset(parameters.getNorthGround());
			pparams.setEastOffset(parameters.getEastGround());
		}
		if (parameters.isFixRotation()) {
			pparams.setEstimateRotation(false);
			pparams.setRotation(parameters.getRotation());
		}
		if (parameters.isFixScale()) {
			pparams.setEstimateScaleDifference(false);
			pparams.setScaleDifference(parameters.getScaleDifference());
		}
		if (parameters.isFixVerticalOffset()) {
			pparams.setEstimateVerticalOffset(false);
			pparams.setVerticalOffset(parameters.getVerticalOffset());
		}
		if (parameters.isFixVerticalInclinations()) {
			pparams.setEstimateVerticalInclinations(false);
			pparams.setNorthInclination(parameters.getNorthInclination());
			pparams.setEastInclination(parameters.getEastInclination());
		}
		// end fixing
		
		pparams.GetLocalizationOptions();

		String	logstr = "CooA=\n";
		for (int i = 0; i < cooA.size(); ++i) {
			logstr += "[" + i + "]    " + cooA.get(i)+"\n";
		}
		logstr += "\n\n" + "CooB=\n";
		for (int i = 0; i < cooB.size(); ++i) {
			logstr += "[" + i + "]    " + cooB.get(i)+"\n";
		}
		Log.d("localization", logstr);

		logstr += "\n\n" + "Parameters=\n";

		logstr += "getEstimateHorizontalOffsets="+pparams.getEstimateHorizontalOffsets()+"\n";
		logstr += "getNorthOffset="+pparams.getNorthOffset()+"\n";
		logstr += "getEastOffset="+pparams.getEastOffset()+"\n";
		logstr += "getEstimateRotation="+pparams.getEstimateRotation()+"\n";
		logstr += "getRotation="+pparams.getRotation()+"\n";
		logstr += "getEstimateScaleDifference="+pparams.getEstimateScaleDifference()+"\n";
		logstr += "getScaleDifference="+pparams.getScaleDifference()+"\n";
		logstr += "getEstimateVerticalOffset="+pparams.getEstimateVerticalOffset()+"\n";
		logstr += "getVerticalOffset="+pparams.getVerticalOffset()+"\n";
		logstr += "getEstimateVerticalInclinations="+pparams.getEstimateVerticalInclinations()+"\n";
		logstr += "getNorthInclination="+pparams.getNorthInclination()+"\n";
		logstr += "getEastInclination="+pparams.getEastInclination()+"\n";
		logstr += "getEstimateOrigin="+pparams.getEstimateOrigin()+"\n";
		logstr += "getNorthOrigin="+pparams.getNorthOrigin()+"\n";
		logstr += "getEastOrigin="+pparams.getEastOrigin()+"\n";

		// The solver writes its results into pparams. A nonzero status shows a message and fails
		// the fit; an unknown code shows an empty message.
		int status = PlaneAndVerticalLocalization.CalcPlaneAndVerticalLocalization(cooA, cooB, pparams);

		if (status != 0) {
			String err = "";

			switch (status) {
			default:
				break;
			case -1:
				err = _context.__("nothing to compute");
				break;
			case -2:
				err = _context.__("something wrong with params");
				break;
			case -3:
				err = _context.__("problem with transformation");
				break;
			case -4:
				err = _context.__("points are to close each other");
			}
			Toast.makeText(_context, err, Toast.LENGTH_SHORT).show();

			return false;
		}

		// Any NaN among the results rejects the fit, so the project keeps its previous parameters.
		boolean correct_params = true;
		if (Double.isNaN(pparams.getRotation())) {
			correct_params = false;
		}
		if (Double.isNaN(pparams.getScaleDifference())) {
			correct_params = false;
		}
		if (Double.isNaN(pparams.getEastOrigin())) {
			correct_params = false;
		}
		if (Double.isNaN(pparams.getNorthOrigin())) {
			correct_params = false;
		}
		if (Double.isNaN(pparams.getNorthInclination())) {
			correct_params = false;
		}
		if (Double.isNaN(pparams.getEastInclination())) {
			correct_params = false;
		}
		if (!correct_params) {
			String err = _context.__("wrong parameters were computed");
			Toast.makeText(_context, err, Toast.LENGTH_SHORT).show();
			return false;
		}

		// With one usable pair, a free scale and a geodetic working system, the scale difference
		// comes from the elevation factor at the origin. A factor of 0.99998 gives a difference of
		// -0.00002.
		if (_numberOfCorrectIdenticalPoints == 1 && !parameters.isFixScale() && isGeodetic) {
			// single point: scale from the elevation factor at the origin
			double	elevationFactor =
					CSTransformTemplate.CalculateElevationFactor(
						_SurveyedSystemDatum, 
						parameters.getLatitudeOrigin(),
						parameters.getHeightOrigin());
			double	delta = elevationFactor - 1.0;
			pparams.setScaleDifference(delta);
		}

		// These project values feed the parameter rows and ComposePlaneAndVerticalLocalization in
		// computeResiduals and saveLocalization.
		parameters.setNorthGround(pparams.getNorthOffset());
		parameters.setEastGround(pparams.getEastOffset());
		parameters.setRotation(pparams.getRotation());
		parameters.setScaleDifference(pparams.getScaleDifference());
		parameters.setVerticalOffset(pparams.getVerticalOffset());
		parameters.setNorthInclination(pparams.getNorthInclination());
		parameters.setEastInclination(pparams.getEastInclination());

		double north_origin = pparams.getNorthOrigin();
		double east_origin = pparams.getEastOrigin();

		parameters.setNorthOrigin(north_origin);
		parameters.setEastOrigin(east_origin);

		return true;
	}

	/**
	 * Applies the plane and vertical localization built from the current parameters to the
	 * projected surveyed points. The residual is the transformed value minus the design value, and
	 * the RMSE counts only the axes each pair controls. Residuals (0.03, 0.04) and (0, 0) give
	 * sqrt(0.0025 / 2), about 0.0354; an axis with no pairs gets RMSE -1.
	 */
	public boolean computeResiduals() {

		CSTransBase transform = createTransBase(CSTransformTemplate.ComposePlaneAndVerticalLocalization(_project.parameters));

		if (transform == null) {
			return false;
		}
		GetDecimalYear();

		double rxy;
		double rh;

		double[] norths = new double[1];
		double[] easts = new double[1];
		double[] heights = new double[1];
		
		rxy = 0.0;
		rh = 0.0;

		int countXY = 0;
		int countH = 0;

		for (CSIdenticalPoint ip : _project.identical_points) {
			if (!ip.isProcessedOK) {
				continue;
			}
			CSSurveyPoint s = null;
			CSDesignPoint d = null;

			// Range checks guard against arrays from an earlier run when the project lists have
			// since grown.
			if (_survey_points_cws != null && ip.survey.pointid < _survey_points_cws.size()) {
				s = _survey_points_cws.get(ip.survey.pointid);
			}
			if (_design_points_cws != null && ip.design.pointid < _design_points_cws.size()) {
				d = _design_points_cws.get(ip.design.pointid);
			}
			if (s == null || d == null) {
				continue;
			}
			if(!transform.forward(
					s.c.n(), s.c.e(), s.c.h(),
					norths, easts, heights)) {
				continue;
			}
			ip.rx = norths[0] - d.c.n();
			ip.ry = easts[0] - d.c.e();
			ip.rh = heights[0] - d.c.h();

			CSIdenticalPoint.Type type = ip.type;

			if (type != CSIdenticalPoint.Type.eNoControl && type != CSIdenticalPoint.Type.eVertical) {
				rxy += ip.rx * ip.rx + ip.ry * ip.ry;
				countXY++;
			}
			if (type != CSIdenticalPoint.Type.eNoControl && type != CSIdenticalPoint.Type.eHorizontal) {
				rh += ip.rh * ip.rh;
				countH++;
			}
		}
		// The transformer is released before the RMSE values are stored.
		CSFavorites.getInstance().deleteTransBase(transform);
		CSLocalizationParameters parameters = _project.parameters;

		if (countXY > 0) {
			parameters.setHorizRMSE(Math.sqrt(rxy / (double) countXY));
		} else{
			parameters.setHorizRMSE(-1.0);
		}
		if (countH > 0) {
			parameters.setVertRMSE(Math.sqrt(rh / (double) countH));
		} else {
			parameters.setVertRMSE(-1.0);
		}
		return countXY >= 0;
	}

	/**
	 * Whole year plus day of year over 365; for example, day 73 adds 0.2 to the year.
	 */
	public static double GetDecimalYear() {
		Calendar cal = Calendar.getInstance();

		return cal.get(Calendar.YEAR) + cal.get(Calendar.DAY_OF_YEAR) / 365.0;
	}

	/**
	 * Reduces a system XML to its selected transformation. It removes the LOCALIZATION_PROJECT
	 * block (23 is the length of its closing tag), keeps the text before the first TRANSFORM as
	 * header, keeps the TRANSFORM that holds selected="true" (12 is the length of the closing
	 * TRANSFORM tag) and keeps the text from the TRANSFORM_LIST close onward as footer. The input
	 * comes back unchanged when no selected transformation is found.
	 */
	public String extractSelectedOnlyXML(String xml) {
		int bidx = xml.indexOf("<LOCALIZATION_PROJECT");
		int eidx = xml.indexOf("</LOCALIZATION_PROJECT>");
	
		if (bidx != -1 && eidx != -1) {
			xml = xml.substring(0, bidx) + "\n" + xml.substring(eidx + 23);
		}
	
		bidx = xml.indexOf("</TRANSFORM_LIST>");
	
		String	header_footer = "";
		if (bidx != -1) {
			header_footer = xml.substring(bidx);
		}
	
		bidx = xml.indexOf("<TRANSFORM ");
		eidx = xml.indexOf("selected=\"true\"");
	
		if (bidx != -1 && eidx != -1) {
			String	header = xml.substring(0, bidx);	// default program header
			String	body;
			String	footer;
	
			// Searching backwards from the selected attribute finds the opening tag of that
			// transformation.
			bidx = xml.substring(0, eidx).lastIndexOf("<TRANSFORM ");
	
			if (bidx != -1) {
				eidx = xml.indexOf("</TRANSFORM>", eidx);
	
				if (eidx != -1) {
					body = xml.substring(bidx, eidx + 12);
					footer = header_footer;
					xml = header + body + "\r\n" + footer;
					// Adds the list's closing tag when the footer did not bring one.
					if (xml.indexOf("<TRANSFORM_LIST ") != -1 &&
					    xml.indexOf("</TRANSFORM_LIST>") == -1) {
						xml += "\r\n</TRANSFORM_LIST>\r\n";
					}
				}
			}
		}
	
		return xml;
	}

	/**
	 * Rewrites the working system with the fitted localization, or without any localization when
	 * add_localization is false. An unchanged project with add_localization set returns true at
	 * once. Otherwise the selected transformation is stripped of old localization elements, new
	 * ones and a LOCALIZATION_PROJECT block are inserted, the result is stored, and the project's
	 * changed flag is cleared.
	 */
	public boolean saveLocalization(boolean add_localization) {
		if (!_project.isChanged() && add_localization) {
			return true;
		}

		CSFavorite	cws = ConvertAndFormat.getInstance().getCWS();
	
		String	xml = cws.xml;
	
		xml = extractSelectedOnlyXML(xml);
		if (xml == null || xml.length() == 0) {
			xml = CSFavorite.WGS84XLM();
		}
	
		String[]	headerFooter = parseXMLToHeaderAndFooterWithoutLocalization(xml);
		String	header = headerFooter[0];
		String	footer = headerFooter[1];
	
		// Removing the localization ends the document with fixed closing tags instead of the
		// stored footer.
		if (!add_localization) {
			footer = "\r\n</TRANSFORM_LIST>\r\n          </datum>\r\n" +
				"\t\t\t</CoordSys>\r\n" +
				"\t</CoordinateSystems>\r\n" +
				"</Document>\r\n";
		}
	
		// Remove all localizations
		xml = removeLocalizationTransformations(header);
	
		StringBuffer	lp = new StringBuffer();
		// Write Local Coordinate System XML
		if (add_localization) {
			// Replaces the CoordSys name (offset 6 is the length of the name tag) and then the
			// TARGET_COORDINATE_SYSTEM_NAME value with the project's csid string. Empty values are
			// left alone.
			int start = xml.indexOf("<CoordSys");
			int current = 0;
			int next = 0;
			if (start > 0) {
				start = xml.indexOf("<name>",start);
				if (start != -1) {
					current = xml.indexOf("</name>",start);
					if (current != -1) {
						next = start + 6;
						if (current > next) {
							String csid_string = _project.parameters.csid.toString();
							xml = xml.substring(0, next) + csid_string + xml.substring(current);
						}
					}
				}
			}
			start = xml.indexOf("TARGET_COORDINATE_SYSTEM_NAME");
			if (start > 0) {
				start = next = xml.indexOf("\"", start);
				if (start != -1) {
					next = start + 1;
					current = xml.indexOf("\"", next);
					if (current != -1) {
						if (current > next) {
							String csid_string = _project.parameters.csid.toString();
							xml = xml.substring(0, next) + csid_string + xml.substring(current);
						}
					}
				}
			}
			// and add localization
			if (_SurveyedSystemDatum == null) {
				createSurveyDatum();
			}
	
			CSLocalizationParameters parameters = _project.parameters;
	
			String plane_and_vertical = CSTransformTemplate.ComposePlaneAndVerticalLocalization(parameters);
	
			CSType	type = cws.type;

			boolean isGeodeticBased = (type == CSType.GEODETIC) || (type == CSType.ECEF) || (type == CSType.LOCAL);

			if (isGeodeticBased) {
				String oblique_stereographic =
					CSTransformTemplate.ComposeObliqueStereographic(
							parameters.getLatitudeOrigin(),
							parameters.getLongitudeOrigin(),
							.0,	// height
							_SurveyedSystemDatum);
	
				// When the type word appears before TRANSFORM_LIST, every ">" followed by that
				// word is rewritten to ">LOCAL".
				String	localCSType = (type == CSType.GEODETIC ? "GEODETIC" : (type == CSType.ECEF ? "ECEF" : "LOCAL"));
				start = xml.indexOf("<TRANSFORM_LIST");
				int	pos = xml.indexOf(localCSType);
				if (pos != -1 && pos < start) {
					xml = xml.replace(">" + localCSType, ">LOCAL");
				}
				// Insert before the end of the transformation
				String	shead = xml;
				// The projection goes before the first closing TRANSFORM, and the plane and
				// vertical localization goes after it. This is the same order that
				// extractCoordinateSystemParametersAndXML and computeResiduals compose.
				int	esidx = xml.indexOf("</TRANSFORM>");
				String	sfooter = "";
	
				if (esidx != -1) {
					shead = xml.substring(0, esidx);
					sfooter = xml.substring(esidx);
				}
				if (!shead.endsWith("\r\n")) {
					shead += "\r\n";
				}
				shead += oblique_stereographic;
				if (!shead.endsWith("\r\n")) {
					shead += "\r\n";
				}
				xml = shead + sfooter;
				if (!xml.endsWith("\r\n")) {
					xml += "\r\n";
				}
			}
			// Insert plane and vertical localization
			int eidx = xml.indexOf("</TRANSFORM>");
	
			if (eidx != -1) {
				String	shead = xml.substring(0, eidx);
				String	sfooter = xml.substring(eidx);
				if (!shead.endsWith("\r\n")) {
					shead += "\r\n";
				}
				shead += plane_and_vertical;
				if (!shead.endsWith("\r\n")) {
					shead += "\r\n";
				}
				xml = shead + sfooter;
			} else {
				xml = xml + plane_and_vertical;
			}
			if (!xml.endsWith("\r\n")) {
				xml += "\r\n";
			}

			// Residuals are cleared and computed again from the current parameters. They use the
			// projected arrays from the last matchAndCalc.
			for (CSIdenticalPoint ip : _project.identical_points) {
				ip.rx = Double.NaN;
				ip.ry = Double.NaN;
				ip.rh = Double.NaN;
			}
			computeResiduals();
	
			// When the project's csid differs from the working system, the project maps and the
			// design points are moved to the new system header before writing.
			if (!ConvertAndFormat.getInstance().getCWS().csid.equals(parameters.csid)) {
				replaceCoordinateSystemInLocalizationProject();
			}

			writeLocalizationHeader(lp);
			if (_project.cses_by_guid.size() > 0) {
				writeLocalizationCSes(lp);
			}
			if (_project.design_points.size() > 0) {
				// Write Points
				writeLocalizationDesignPoints(lp);
			}
			if (_project.survey_points.size() > 0) {
				writeLocalizationSurveyPoints(lp);
			}
			if (_project.identical_points.size() > 0) {
				writeLocalizationIdenticalPoints(lp);
			}
			writeLocalizationParameters(lp);
	
			lp.append("</LOCALIZATION_PROJECT>");
		} else {
			// replace name to original: remove guid "...[guid]"
			String name_tag_begin = "<CoordSys ";
			int coordsys_index = xml.indexOf(name_tag_begin);
			if (coordsys_index > 0) {
				String name_tag_name = "<name>";
				String name_tag_name_end = "</name>";
				String name = "";
				
				int start_index = xml.indexOf(name_tag_name, coordsys_index);

				if (start_index != -1) {
					int index = xml.indexOf(name_tag_name_end, start_index);
					if (index != -1 && (index > start_index + name_tag_name.length())) {
						name = xml.substring(start_index + name_tag_name.length(), index);
						int bracket_index = name.lastIndexOf("[");
						if (bracket_index > 0) {
							name = name.substring(0, bracket_index).trim();
						}
						xml = xml.substring(0, start_index) + name_tag_name + name + xml.substring(index);
						if (name.equals("WGS84(ITRF2008)")) {
							// set GEODETIC into type
							String	name_tag_type = "<type>";
							String	name_tag_type_end = "</type>";
							int type_index = xml.indexOf(name_tag_type, coordsys_index);
							if (type_index != -1) {
								int type_end_index = xml.indexOf(name_tag_type_end, start_index);
								if (type_end_index != -1 && (type_end_index > type_index + name_tag_type.length())) {
									xml = xml.substring(0, type_index) + name_tag_type + "GEODETIC" + xml.substring(type_end_index);
								}
							}
						}
					}
				}
			}
		}
		// The report file is written only when a localization was added. The changed flag is
		// cleared whatever setNewJCSXML returns.
		boolean	isOK = setNewJCSXML(xml, lp.toString(), footer);
	
		if (add_localization) {
			new LocalizationReport(_context, _project).saveReportFile();
		}
		if (_project != null) {
			_project.clearChanged();
		}
	
		return isOK;
	}
	/**
	 * Swaps the working system's entry in the project maps for the new system header and moves
	 * design points in the old system to the new csid. Surveyed points are left as they are. The
	 * maps must contain the working system, because its guid is read.
	 */
	public void	replaceCoordinateSystemInLocalizationProject() {
		CSGUID	prev_cws_csid = ConvertAndFormat.getInstance().getCWS().csid;
		CSGUID	cur_cws_csid = _project.parameters.csid;

		CSFavorite	cur_cs = _project.cses_by_csid.get(prev_cws_csid);

		_project.cses_by_csid.remove(prev_cws_csid);
		_project.cses_by_guid.remove(cur_cs.guid.toString());

		if (!_project.cses_by_csid.containsKey(cur_cws_csid)) {
			cur_cs = getNewCSFavoriteHeader();
			_project.cses_by_csid.put(cur_cs.csid, cur_cs);
			_project.cses_by_guid.put(cur_cs.guid.toString(), cur_cs);
		}

		// replace design points
		for (int i = 0; i < _project.design_points.size(); ++i) {
			CSDesignPoint	dp = _project.design_points.get(i);

			if (dp.c.csid.equals(prev_cws_csid)) {
				dp.c.csid = cur_cws_csid;
			}
		}
	}
	/**
	 * Splits off the localization project block: the header is the text before it and the footer
	 * is the text after its end tag, or "\n" when nothing follows. Without the block it splits
	 * just after the first closing TRANSFORM. If there is no such tag, or nothing follows it, the
	 * whole XML is the header and the footer is empty.
	 */
	public String[] parseXMLToHeaderAndFooterWithoutLocalization(String xml) {
		String		header;
		String		footer;
	
		int	begin_idx = xml.indexOf("<LOCALIZATION_PROJECT");
		if (begin_idx != -1) {
			header = xml.substring(0, begin_idx);
			int	end_idx = xml.indexOf("</LOCALIZATION_PROJECT>");
			if (end_idx == -1) {
				footer = "\n";
			} else {
				end_idx += 23;
				if (end_idx < xml.length()) {
					footer = xml.substring(end_idx);
				} else {
					footer = "\n";
				}
			}
			xml = header;
		} else {
			footer = "";
			int	end_idx = xml.indexOf("</TRANSFORM>");
			if (end_idx != -1) {
				end_idx += 12;
				if (end_idx < xml.length()){
					header = xml.substring(0,end_idx);
					footer = xml.substring(end_idx);
					xml = header;
				}
			}
		}
		return new String[] {xml, footer};
	}

	/**
	 * Repeatedly removes the first oblique stereographic or plane localization opening tag, up to
	 * its next '>'. For example, "<A><MPR_OBLIQUE_STEREOGRAPHIC x=\"1\"/></A>" becomes "<A></A>".
	 * When no tagged form remains, the bare element names are searched as well.
	 */
	public String removeLocalizationTransformations(String xml) {
		while (xml.length() > 0) {
			int	idx = xml.indexOf("<MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION");
			int	midx = xml.indexOf("<MPR_OBLIQUE_STEREOGRAPHIC");
	
			if (midx != -1 && (idx == -1 || midx < idx)) {
				idx = midx;
			}
			if (idx == -1) {
				idx = xml.indexOf("MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION");
				midx = xml.indexOf("MPR_OBLIQUE_STEREOGRAPHIC");
				if (midx != -1 && (idx == -1 || midx < idx)) {
					idx = midx;
				}
			}
			if (idx == -1) {
				break;
			}
			int	end_idx = xml.indexOf(">", idx);
			if (end_idx != -1) {
				xml = xml.substring(0, idx) + xml.substring(end_idx + 1);
			}
		}
		return xml;
	}
	/**
	 * Same removal but only for the plane localization element, so a projection element is kept.
	 */
	public String removeLocalizationOnly(String xml) {
		while (xml.length() > 0) {
			int	idx = xml.indexOf("<MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION");
			if (idx == -1) {
				idx = -1;
			}
			if (idx == -1) {
				idx = xml.indexOf("MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION");
			}
			if (idx == -1) {
				break;
			}
			int	end_idx = xml.indexOf(">", idx);
			if (end_idx != -1) {
				xml = xml.substring(0, idx) + xml.substring(end_idx + 1);
			}
		}
		return xml;
	}

	/**
	 * The working system when it is the project's system; otherwise the shared new header.
	 */
	public CSFavorite getProjectCS() {
		CSFavorite	cws = ConvertAndFormat.getInstance().getCWS();
		CSGUID	csid = _project.parameters.csid;

		if (cws.csid.equals(csid)) {
			return cws;
		}
		return getNewCSFavoriteHeader();
	}
	/**
	 * Built on the first call from the project's csid and a copy of the working system's XML,
	 * transformation and ids. Later calls return the same object even if the working system has
	 * changed since.
	 */
	public CSFavorite getNewCSFavoriteHeader() {
		if (_csheader == null) {
			_csheader = new CSFavorite();
			_csheader.guid = UUID.randomUUID();
			_csheader.csid = _project.parameters.csid;
			_csheader.name = (_csheader.csid != null ? _csheader.csid.guid : "");

			CSFavorite	cws = ConvertAndFormat.getInstance().getCWS();

			_csheader.xml = cws.xml;
			_csheader.transformation = cws.transformation;
			_csheader.sourcecs = cws.sourcecs;
			_csheader.targetcs = cws.targetcs;
		}
		return _csheader;
	}

	/**
	 * Joins header, localization and footer with CRLF separators, normalizes the XML and swaps in
	 * the new guid when the project system differs. It then collapses runs of line breaks and
	 * rebuilds the system's transformation and type. Finally it replaces the favorite in the job
	 * database and on file. All storage steps run, and the result is true only if the
	 * transformation was built and each step succeeded.
	 */
	public boolean setNewJCSXML(String _xml, String _localization_xml, String _footer) {
		CSFavorite	cws = ConvertAndFormat.getInstance().getCWS();
	
		if (!_xml.endsWith("\r\n")) {
			_xml += "\r\n";
		}
	
		_xml += _localization_xml;
	
		if (!_xml.endsWith("\r\n")) {
			_xml += "\r\n";
		}
	
		_xml += _footer;
	
		boolean is_okay = true;
	
		_xml = CSRepository.checkJCSXML(_xml);
	
		CSGUID original_active_csid = cws.csid;
	
		if (!original_active_csid.equals(_project.parameters.csid)) {
			CSFavorite	cs = getNewCSFavoriteHeader();
			_xml = replaceCoordSysGuid(_xml, cs.guid.toString());
			cws.guid = cs.guid;
			cws.csid = cs.csid;
			cws.name = cs.name;
		}
		// clear repetitive <CRLF><CRLF><CRLF> combinations.
		String clear_xml = _xml.replace("\r\n", "\n");
	
		// Repeats until no triple line break is left. For example, "a\n\n\n\nb" becomes "a\n\n\nb"
		// and then "a\n\nb".
		while (clear_xml.indexOf("\n\n\n") > 0) {
			clear_xml = clear_xml.replace("\n\n\n", "\n\n");
		}
	
		_xml = clear_xml.replace("\n", "\r\n");
		cws.xml = _xml;
		CSFavorites favorites = CSFavorites.getInstance();
	
		if (favorites == null) {
			return false;
		}
		cws.transformation = favorites.createTransBase(_xml);
		CSVSIDs vsids = cws.targetcs;
		cws.type = CSFavorites.extractType(_xml, vsids);
	
		JobDB jdb = JobDB.getInstance();
	
		if (jdb == null) {
			return false;
		}
	
		// The old favorite is deleted under its original csid before the possibly renamed system
		// is stored.
		boolean is_deleted = jdb.deleteCoordinateSystemFavorite(original_active_csid);
		// Save CoordinateSystem into favorites
		boolean is_file_saved = favorites.saveCSFileToFavorites(cws.csid.guid, _xml);
		boolean is_saved = jdb.storeCoordinateSystemFavorite(cws);
	
		jdb.updateCoordinateSystem(cws.csid);
	
		is_okay = is_okay && (cws.transformation != null);
	
		is_okay = is_okay && is_deleted;
		is_okay = is_okay && is_saved;
		is_okay = is_okay && is_file_saved;
	
		return is_okay;
	}
	/**
	 * Replaces the text between the CoordSys guid="{ marker and the following }"> with the new
	 * guid. The XML comes back unchanged if either marker is missing.
	 */
	public String replaceCoordSysGuid(String	xml, String	guidstr) {
		String	coordSysTag = "<CoordSys guid=\"{";
	
		int	index = xml.indexOf(coordSysTag);
	
		if (index == -1) {
			return xml;
		}
	
		index += coordSysTag.length();
		// index now point to beginning of guid
	
		int	endCoordSysTagPos = xml.indexOf("}\">", index);
		if (endCoordSysTagPos == -1) {
			return xml;
		}
		// Correct CoordSys guid
		return xml.substring(0, index) + guidstr + xml.substring(endCoordSysTagPos);
	}
	/**
	 * Opens the project block with the guids of the project's system and of WGS84, taken from the
	 * project map. A system missing from the map writes an empty guid.
	 */
	public void writeLocalizationHeader(StringBuffer lp) {
		CSFavorite	cs = getProjectCS();

		String cs_guid = getSystemGuid(cs.csid);
		String wgs84_guid = getSystemGuid(CSFavorite.WGS84().csid);

		lp.append(
				"\r\n" +
				"\r\n" +
				"<LOCALIZATION_PROJECT DESIGN_SYSTEM_GUID=\"{"+cs_guid+"}\" DESIGN_SYSTEM_NAME=\""+cs.name+
						"\" SURVEYED_SYSTEM_GUID=\"{"+wgs84_guid+"}\" VERSION=\"1.0\">\r\n");
	}
	public String getSystemGuid(CSGUID csid) {
		CSFavorite	cs = _project.cses_by_csid.get(csid);

		if (cs != null) {
			return cs.guid.toString();
		}
		return "";
	}
	

	/**
	 * Writes one COORDINATE_SYSTEM per project system, with ids from its target side or a
	 * csid-only fallback, followed by its script without any enclosing COORDINATE_SYSTEM tag. The
	 * project's own system uses _original_script with plane localization removed, and an empty
	 * script is replaced by the identity WGS84 transform.
	 */
	public void writeLocalizationCSes(StringBuffer lp) {
		CSGUID parameterscsid = getProjectCS().csid;
		UUID	projectCSGUID = getProjectCS().guid;
	
		lp.append("    <COORDINATE_SYSTEMS COUNT=\"" + _project.cses_by_csid.size() +"\">\r\n");
	
		for (CSFavorite cs : _project.cses_by_csid.values()) {
			CSVSIDs	cvid = cs.targetcs;
			if (cvid == null) {
				cvid = new CSVSIDs(new CSID(cs.csid.toString(), ""), new CSID());
			}
			lp.append("        " +
					"<COORDINATE_SYSTEM COMPOUND_NAME=\"" + cs.name + "\" COORDINATE_SYSTEM_GUID=\"{" + cs.guid.toString() + "}\" COORDINATE_SYSTEM_TYPE=\"" +
					CS.typeToString(cs.type) + "\" COORDINATE_SYSTEM_ID=\"" + cvid.cs.csID +
					"\" COORDINATE_SYSTEM_ZN=\"" + cvid.cs.zoneId + "\" VERTICAL_SYSTEM_ID=\"" + cvid.vs.csID +
					"\" VERTICAL_SYSTEM_ZN=\"" + cvid.vs.zoneId + "\">\r\n");
	
			String	xml = cs.xml;
	
			if (cs.csid.equals(parameterscsid)) {
				xml = _original_script;	// used original script with plane localization
			}
			if (xml.length() == 0) {
				xml = WGS84TRANSFORM();
			}
	
			int	startTAG = xml.indexOf("<COORDINATE_SYSTEM ");
			if (startTAG != -1) {
				int endTAG = xml.indexOf(">", startTAG);
				xml = xml.substring(0, startTAG) + xml.substring(endTAG + 1);
			}
	
			xml = xml.replace("</COORDINATE_SYSTEM>", "");
			xml = xml.trim();
			if (xml.length() > 0) {
				if (cs.csid.equals(parameterscsid)) {
					xml = removeLocalizationOnly(xml);
				}
				lp.append(xml);
				if (!xml.endsWith("\r\n")) {
					lp.append("\r\n");
				}
			}
			lp.append("        </COORDINATE_SYSTEM>");
			lp.append("\r\n");
		}
		lp.append("    </COORDINATE_SYSTEMS>");
		lp.append("\r\n");
	}
	public void writeLocalizationDesignPoints(StringBuffer lp) {
		lp.append("    <DESIGN_POINTS COUNT=\"" + _project.design_points.size()+"\">");
		lp.append("\r\n");
	
		for (CSDesignPoint p : _project.design_points) {
			if (p == null || p.c == null) {
				continue;
			}
			CSFavorite	cs = _project.cses_by_csid.get(p.c.csid);

			String guid = "";
			String type = "";

			if (cs != null) {
				guid = cs.guid.toString();
			}
			if (cs != null) {
				type = CS.typeToString(cs.type);
			}
			double north = p.c.n();
			double east = p.c.e();
			double height = p.c.h();

			// Geodetic coordinates are written in radians; 45 degrees becomes about 0.785398.
			if (cs != null && cs.type == CSType.GEODETIC) {
				north = DEG2RAD.Deg2Rad(north);
				east = DEG2RAD.Deg2Rad(east);
			}
			lp.append("        <POINT COORDINATE_SYSTEM_GUID=\"{" + guid + "}\" COORDINATE_SYSTEM_TYPE=\"" + type +
					"\" EPOCH=\"2016\" ORDINATE1=\"" + north + "\" ORDINATE2=\"" + east + "\" ORDINATE3=\"" +
					height + "\" POINT_ID=\"" + p.pointid + "\" POINT_NAME=\"" + TextUtils.htmlEncode(String.valueOf(p.name)) + "\" />");
			lp.append("\r\n");
		}
		lp.append("    </DESIGN_POINTS>");
		lp.append("\r\n");
	}
	public void writeLocalizationSurveyPoints(StringBuffer lp) {
		lp.append("    <SURVEYED_POINTS COUNT=\"" + _project.survey_points.size() +"\">");
		lp.append("\r\n");
	
		for(CSSurveyPoint p : _project.survey_points) {
			if (p == null || p.c == null) {
				continue;
		    }
			CSFavorite	cs = _project.cses_by_csid.get(p.c.csid);
			String guid = "";
			String type = "";
	
			if (cs != null) {
				type = CS.typeToString(cs.type);
			}
			if (cs != null) {
				guid = cs.guid.toString();
			}
			double north = p.c.n();
			double east = p.c.e();
			double height = p.c.h();
	
			if (cs != null && cs.type == CSType.GEODETIC) {
				north = DEG2RAD.Deg2Rad(north);
				east = DEG2RAD.Deg2Rad(east);
			}
			lp.append("        <POINT COORDINATE_SYSTEM_GUID=\"{"+guid+"}\" COORDINATE_SYSTEM_TYPE=\""+type+
					"\" EPOCH=\"2016\" ORDINATE1=\""+north+"\" ORDINATE2=\""+east+"\" ORDINATE3=\""+
					height+"\" POINT_ID=\""+p.pointid+"\" POINT_NAME=\""+TextUtils.htmlEncode(String.valueOf(p.name))+"\" />");
			lp.append("\r\n");
		}
		lp.append("    </SURVEYED_POINTS>");
		lp.append("\r\n");
	}
	public void writeLocalizationIdenticalPoints(StringBuffer lp) {
		// COUNT includes only pairs with both points, which are the same pairs the second loop
		// writes.
		int	countPointForMatchingPoint = 0;
		
		for (CSIdenticalPoint d : _project.identical_points) {
			if (d.survey == null || d.design == null) {
				continue;
			}
			++countPointForMatchingPoint;
		}
		lp.append("    <MATCHING_PAIRS COUNT=\"" + countPointForMatchingPoint + "\">");
		lp.append("\r\n");
	
		for (CSIdenticalPoint d : _project.identical_points) {
			if (d.survey == null || d.design == null) {
				continue;
			}
			String	residualParam = "";
	
			// All three residuals are written as 0 if any one is NaN; otherwise each gets seven
			// decimals with a US decimal point.
			if (Double.isNaN(d.rx) || Double.isNaN(d.ry) || Double.isNaN(d.rh)) {
				residualParam = String.format(Locale.US, "RESIDUAL1=\"0\" RESIDUAL2=\"0\" RESIDUAL3=\"0\" ");
			} else {
				residualParam = String.format(Locale.US, "RESIDUAL1=\"%1$.7f\" RESIDUAL2=\"%2$.7f\" RESIDUAL3=\"%3$.7f\" ", d.rx, d.ry, d.rh);
			}
			// CHECK_POINT is 1 only for check pairs. Horizontal control covers horizontal and
			// combined pairs, vertical control covers vertical and combined pairs, so check pairs
			// write 0 for both.
			lp.append("        <MATCHING_PAIR CHECK_POINT=\""+b2s(d.type == CSIdenticalPoint.Type.eCheck)+"\" DESIGN_POINT_ID=\""+
					d.design.pointid+
					"\" SURVEYED_POINT_ID=\""+d.survey.pointid+
					"\" HORIZONTAL_CONTROL=\""+b2s(d.type == CSIdenticalPoint.Type.eHorizontal ||
					d.type == CSIdenticalPoint.Type.eHorizontalAndVertical) +
					"\" VERTICAL_CONTROL=\""+b2s(d.type == CSIdenticalPoint.Type.eVertical ||
					d.type == CSIdenticalPoint.Type.eHorizontalAndVertical) +
					"\" "+residualParam+
					"/>");
			lp.append("\r\n");
		}
		lp.append("    </MATCHING_PAIRS>");
		lp.append("\r\n");
	}
	/**
	 * Writes every stored parameter with its fixed flag and raw value, under a fixed
	 * OBLIQUE_STEREOGRAPHIC projection name.
	 */
	public void writeLocalizationParameters(StringBuffer lp) {
		lp.append("    <LOCALIZATION_PARAMETERS PROJECTION=\"OBLIQUE_STEREOGRAPHIC\">");
		lp.append("\r\n");
	
		for (LocalizationParameter p : _project.parameters.parameters) {
			lp.append("        <PARAMETER FIXED=\""+b2s(p.isFixed)+"\" NAME=\""+p.name+"\" VALUE=\""+p.value+"\" />");
			lp.append("\r\n");
		}
		lp.append("    </LOCALIZATION_PARAMETERS>");
	   	lp.append("\r\n");
	}
	/**
	 * Identity WGS84-to-WGS84 transform list used when a project system has no script of its own.
	 */
	public String WGS84TRANSFORM() {
		String	xml="<TRANSFORM_LIST\n" +
	    "\tSOURCE_COORDINATE_SYSTEM_NAME=\"WGS84(ITRF2008)\"\n" +
	    "\tSOURCE_COORDINATE_SYSTEM_ID=\"CSG_WGS_84\"\n" +
	    "\tSOURCE_COORDINATE_SYSTEM_ZN=\"\"\n" +
	    "\tSOURCE_VERTICAL_SYSTEM_ID=\"\"\n" +
	    "\tSOURCE_VERTICAL_SYSTEM_ZN=\"\"\n" +
	    "\tTARGET_COORDINATE_SYSTEM_NAME=\"WGS84(ITRF2008)\"\n" +
	    "\tTARGET_COORDINATE_SYSTEM_ID=\"CSG_WGS_84\"\n" +
	    "\tTARGET_COORDINATE_SYSTEM_ZN=\"\"\n" +
	    "\tTARGET_VERTICAL_SYSTEM_ID=\"\"\n" +
	    "\tTARGET_VERTICAL_SYSTEM_ZN=\"\"\n" +
	    " SOUTH_BOUND_LAT=\"-1.39626340159546\"\n" +
	    "\tNORTH_BOUND_LAT=\"1.46607657167524\"\n" +
	    "\tWEST_BOUND_LON=\"-3.14159265358979\"\n" +
	    "\tEAST_BOUND_LON=\"3.14159265358979\"\n" +
	    " EPOCH=\"2008\"\n" +
	    "\tLANGUAGE_ID=\"en-US\"\n" +
	    ">\n" +
	    "  <TRANSFORM NAME=\"WGS84-to-WGS84\"\n" +
	    "\tselected=\"true\">\n" +
	    "   \t\t<MDL_IDENTICAL />\n" +
	    "   </TRANSFORM>\n" +
	    "</TRANSFORM_LIST>\n";
		return xml;
	}
	/**
	 * Encodes booleans as "1" or "0" for the project XML attributes.
	 */
	public String b2s(boolean b) {
		return (b ? "1" : "0");
	}	
}
