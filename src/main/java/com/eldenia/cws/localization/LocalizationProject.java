/*
 * Holds a parsed localization project as public state: design, survey and matching-point lists,
 * parameters, and coordinate systems keyed two ways. The parser appends points in document order,
 * and matching pairs pick points by list index, so that order matters.
 */
package com.eldenia.cws.localization;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalizationProject {
	// design points
	public ArrayList<CSDesignPoint> design_points = new ArrayList<CSDesignPoint>();
	// survey points
	public ArrayList<CSSurveyPoint> survey_points = new ArrayList<CSSurveyPoint>();
	// identical points
	public ArrayList<CSIdenticalPoint> identical_points = new ArrayList<CSIdenticalPoint>();
	public CSLocalizationParameters parameters = new CSLocalizationParameters();
	public List<Coordinate> convex_hull;
	
	// coordinate systems of the project, keyed by GUID string and by CSID
	public HashMap<String, CSFavorite> cses_by_guid = new HashMap<String, CSFavorite>();
	/**
	 * The parser fills both maps together; the current system's entry may hold a null value.
	 */
	public HashMap<CSGUID, CSFavorite> cses_by_csid = new HashMap<CSGUID, CSFavorite>();

	
	/**
	 * Nothing here sets the flag on edits; callers must call setChanged themselves.
	 */
	public boolean _isChanged = false;
	
	public boolean isChanged() {return _isChanged;}	
	public void setChanged() {_isChanged = true;}
	public void clearChanged(){_isChanged = false;}
}
