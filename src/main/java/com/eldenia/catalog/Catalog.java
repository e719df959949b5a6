/*
 * Groups a named list of catalog points with a coordinate convert-and-format object and a
 * boundary, all reachable both as public fields and through getters.
 */
package com.eldenia.catalog;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.Boundary;

import java.util.List;

public class Catalog {
	/**
	 * Starts false, and no code in this class changes it.
	 */
	public boolean _isChanged = false;
	public String _catalog_name;
	public List<CatalogPoint> _points;
	public ConvertAndFormat _catalog_cws;
	public Boundary _boundary;
	/**
	 * Stores each argument reference as given, without copying or null checks.
	 */
	public Catalog(String catalog_name, List<CatalogPoint> points, ConvertAndFormat coordinateFormat, Boundary boundary) {
		this._catalog_name = catalog_name;
		this._points = points;
		this._catalog_cws = coordinateFormat;
		this._boundary = boundary;
	}
	
	
	public ConvertAndFormat getCatalogConvertAndFormat(){
		return this._catalog_cws;
	}
	public List<CatalogPoint> getCatalogPoints(){
		return _points;
	}
	
	public Boundary getCatalogBoundary(){
		return this._boundary;
	}

}
