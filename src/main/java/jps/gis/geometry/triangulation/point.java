package jps.gis.geometry.triangulation;

import jps.gis.geometry.IPosition;

/**
 * Input point of the triangulation: x (north), y (east), z (height) and its index n in the
 * point array that the triangles refer to.
 */
public class point implements IPosition {
	public double x;
	public double y;
	public double z;
	public int n;

	public point(double x, double y, double z, int n) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.n = n;
	}

	public double[] getCoordinates() {
		return new double[] { x, y, z };
	}

	public String toString() {
		return "point:" + n + "(" + x + "," + y + "," + z + ")";
	}
}
