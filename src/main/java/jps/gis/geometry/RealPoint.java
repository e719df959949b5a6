/*
 * Plane point whose x and y live in a public array, read by getX and getY.
 */
package jps.gis.geometry;

/**
 * Represents a point on the plane
 */
public class RealPoint  implements IPosition {


///member
	public double[] m_coordinates;

	public RealPoint(){
		m_coordinates = new double[2];
		m_coordinates[0] = 0.0;
		m_coordinates[1] = 0.0;
	}
	
	public RealPoint(double x, double y){
		m_coordinates = new double[2];
		m_coordinates[0] = x;
		m_coordinates[1] = y;
	}

	public final double getX(){
		return m_coordinates[0];
	}

	public final double getY(){
		return m_coordinates[1];
	}

	/**
	 * Returns the backing array itself, so writes through it change this point.
	 */
	public double[] getCoordinates(){
		return m_coordinates;
	}

}
