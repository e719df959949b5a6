package jps.gis.geometry.smoothing;

/** A vector (x, y) between curve points; abs2 gives its length. */
public class DPoint extends FPoint {
	public DPoint(double x, double y) {
		super(x, y);
	}

	public static double abs2(double x, double y) {
		return Math.sqrt(x * x + y * y);
	}
}
