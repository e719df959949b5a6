package jps.gis.geometry.smoothing;

/**
 *	Root class of the smoothing methods.
 */
@SuppressWarnings("all")
abstract public class Smooth { 
	
	/** Basic constructor. */
	public Smooth() {   } 
}
