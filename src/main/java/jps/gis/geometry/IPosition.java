package jps.gis.geometry;

/**
 * A IPosition object represents a point's coordinate in the Cartesian space.
 */

public interface IPosition{

	double[] getCoordinates();

}
