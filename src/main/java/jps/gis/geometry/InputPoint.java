package jps.gis.geometry;

/**
 * Represents a point on the plane
 */

public class InputPoint extends RealPoint{
	
	public InputPoint(){
		super();
		m_coordinates = new double[3];
		m_coordinates[0] = 0.0;
		m_coordinates[1] = 0.0;
		m_coordinates[2] = 0.0;
	}
}
