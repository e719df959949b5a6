/*
 * Evaluates the uniform cubic B-spline blend of four control values at t; at t=0 the weights are
 * 1/6, 4/6, 1/6 and 0.
 */
package jps.gis.geometry.smoothing;

public class BSplineSmootherArray extends CurveSmootherArray {

	public BSplineSmootherArray() {
		super();
	}

	
	@Override
	public double calculate_function_3(double p1, double p2, double p3, double p4, double t) {
		double t2 = t*t;
		double t3 = t2*t;
		return ((1-t)*(1-t)*(1-t)*p1 
				+ (4 + 3*t3-6*t2)*p2
				+ (1 + 3*t + 3*t2 - 3* t3)*p3
				+ t3*p4)/6.0;
	}

}
