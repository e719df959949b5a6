/*
 * Empty class; Contour.draw takes it as a parameter.
 */
package jps.gis.geometry;

public class Graphics {

	public Graphics(){}
}
