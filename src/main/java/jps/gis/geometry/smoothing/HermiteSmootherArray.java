/*
 * Interpolates the input with cubic Hermite pieces between consecutive points, using tangents
 * solved once in initialize. find_q fixes the first tangent at 0.1 and the last at -0.1 and solves
 * the interior ones. setNextPointCoordinates maps a parameter on the m_t scale to a 0..1 position
 * inside segment fromSegment. It then blends that segment's two end points and tangents with
 * hermite_3.
 */
package jps.gis.geometry.smoothing;

public class HermiteSmootherArray extends SplineSmootherArray {

	public double m_qx[];
	public double m_qy[];
	
	public HermiteSmootherArray() {
		super();
	}
	
	@Override
	public void initialize() {
		super.initialize();			
		m_qx = new double[this.getInputSize()+2];
		m_qy = new double[this.getInputSize()+2];
		find_q(0.1, -0.1,0,m_qx);
		find_q(0.1, -0.1,1,m_qy);
	}

	@Override
	
	public boolean setNextPointCoordinates(double[] retVal, int fromSegment,
			double t) {
		// new_t equals (t-m_t[s])/(m_t[s+1]-m_t[s]); t=15 on a segment from 10 to 30 gives 0.25.
		double new_t = 1 - ((m_t[fromSegment+1] - t)/(m_t[fromSegment+1]-m_t[fromSegment]));
		
		retVal[0] = hermite_3(getX(fromSegment),m_qx[fromSegment],getX(1+fromSegment),m_qx[1+fromSegment],new_t);		
		retVal[1] = hermite_3(getY(fromSegment),m_qy[fromSegment],getY(1+fromSegment),m_qy[1+fromSegment],new_t);
		
		return true;
	}

	// Computes the spline tangents qs from the boundary values q_start and q_end

	public void find_q(double q_start, double q_end, int xy_index,double qs[])
	{
		int in_size = getInputSize()+2;
		double as[] = new double[in_size];
		double ds[] = new double[in_size];


		// Forward sweep of a tridiagonal solve for q[i-1]+4q[i]+q[i+1]=3(p[i+1]-p[i-1]) at each
		// interior point; as[1]=0 makes back substitution return q_start at index 0.
		as[1] = 0;
		ds[1] = q_start;
		qs[m_t.length-1] = q_end;
		for (int i=1;i<=m_t.length-2;i++) {
			as[i+1] = -1/(as[i]+4);
			ds[i+1] = (ds[i] - 3 * (getCoordinate(i+1,xy_index) - getCoordinate(i-1,xy_index)) ) * as[i+1];
		}

		// Back substitution from the fixed end tangent down to index 0.
		for (int i=m_t.length-2;i>=0;i--) {
			qs[i] = (as[i+1])*qs[i+1]+ds[i+1];
		}
	}

	/**
	 * At tt=0 the weights reduce to p1 alone and at tt=1 to p2 alone, so neighbouring pieces meet
	 * at the shared points.
	 */
	public double hermite_3(double p1,double q1,double p2,double q2, double tt) {

		return (1 - 3 * tt*tt + 2 * tt*tt*tt) * p1 + 
		(3 - 2 * tt) * tt * tt * p2 + 
		(1 - 2 * tt + tt*tt) * tt * q1 - 
		(1-tt) * tt * tt * q2;
	}
}
