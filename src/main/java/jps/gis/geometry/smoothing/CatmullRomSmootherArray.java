/*
 * Evaluates the Catmull-Rom blend of four control values; it passes through p2 at t=0 and p3 at
 * t=1, with p1 and p4 only shaping the tangents.
 */
package jps.gis.geometry.smoothing;

public class CatmullRomSmootherArray extends CurveSmootherArray {

	public CatmullRomSmootherArray() {
		super();
	}

	@Override
	//catmul-rom
	public double calculate_function_3(double p1, double p2, double p3,
			double p4, double t) {
			

		return 0.5 * (-t * (1-t) *(1-t) *p1
		            + (2 - 5 * t * t + 3 * t * t * t) *p2
							+ t * (1+4*t - 3*t*t)*p3
	                        - t*t*(1-t)*p4);
	}

}
