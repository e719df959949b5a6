package jps.gis.geometry;

/**
 * Two-coordinate point replacing the three-element array InputPoint's constructor sets.
 */
public class IsoPoint extends InputPoint {

	public IsoPoint(double x, double y) {
		super();
		m_coordinates = new double[2];
		m_coordinates[0] = x;
		m_coordinates[1] = y;
	}

}
