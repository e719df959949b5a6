/*
 * Visibility flags for each kind of map layer. Every flag starts true, both in its declaration and
 * again in the constructor, so a new instance shows all layers.
 */
package com.eldenia.utils.map;

public class MapLayers
{
	public boolean showSurveyPoints = true;
	public boolean showDesignPoints = true;
	public boolean showTSPoints = true;
	public boolean showCatalogPoints = true;
	public boolean showRTKBasesPoints = true;
	public boolean showComplexObjects = true;
	public boolean showSurfaceTriangles = true;
	public boolean showLocalizationPoints = true;

	public MapLayers()
	{
		this.showSurveyPoints = true;
		this.showDesignPoints = true;
		this.showTSPoints = true;
		this.showCatalogPoints = true;
		this.showRTKBasesPoints = true;
		this.showComplexObjects = true;
		this.showSurfaceTriangles = true;
		this.showLocalizationPoints = true;
	}
}
