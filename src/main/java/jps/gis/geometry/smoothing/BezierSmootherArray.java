/*
 * Evaluates a cubic Bezier at t from four control values in nested Bernstein form; t=0 gives p1
 * and t=1 gives p4.
 */
package jps.gis.geometry.smoothing;

public class BezierSmootherArray extends CurveSmootherArray {

	@Override
	public double calculate_function_3(double p1, double p2, double p3,
			double p4, double t) {
		return (((1-t)*p1+3*t*p2)*(1-t) + 3*t*t*p3)*(1-t) + t*t*t*p4;
	}

}
