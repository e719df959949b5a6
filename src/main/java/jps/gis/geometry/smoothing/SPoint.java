package jps.gis.geometry.smoothing;

/** FPoint with a member to store the point's arc length distance from the first point */
@SuppressWarnings("all")
public class SPoint extends FPoint {   
	                        
	/**
	 * t starts at 0.0 until an initializer assigns it.
	 */
	public SPoint(double x, double y) { 
		super(x, y);   
	 } 
	
	public double t;	// arc length distance from the first point
}
