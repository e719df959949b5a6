package jps.gis.geometry.smoothing;

/** A point (x, y) of a curve to smooth. */
public class FPoint {
	public double x;
	public double y;

	public FPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/** Length of the vector (x, y). */
	public double abs2() {
		return Math.sqrt(x * x + y * y);
	}
}
