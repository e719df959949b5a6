/*
 * Evaluates a cubic beta-spline over a sliding window of four input points, with beta1 and beta2
 * shaping the blend. initialize has to run before evaluation, since d stays zero until it does.
 * findTaus lays evenly spaced samples along the cumulative chord length. Each resulting (segment,
 * t) pair is turned into x and y by setNextPointCoordinates through beta_spline_3.
 */
package jps.gis.geometry.smoothing;

public class BetaSplineSmootherArray extends SplineSmootherArray {

	public double b12;
	public double b13;
	public double b22;
	public double b23;
	public double d;
	public double delta;
	public double beta1;
	public double beta2;
	
	public BetaSplineSmootherArray(double beta1,double beta2) {
		super();
		this.beta1 = beta1;
		this.beta2 = beta2;
	}
	
	@Override
	public void initialize() {
		super.initialize();
		b12 = beta1*beta1;
		b13 = b12*beta1;
		b22 = beta2*beta2;
		b23 = b22*beta2;
		// d is the reciprocal that scales every basis weight in beta_spline_3; with beta1=1 and
		// beta2=0, delta is 2+4+4+0+2=12.
		delta = 2*b13+4*b12+4*beta1+beta2+2;
		d = 1/delta;
	}
	
	@Override
	public boolean setNextPointCoordinates(double[] retVal, int fromSegment, double t) {
		// A negative t returns the input point at fromSegment unchanged instead of blending.
		if (t < 0) {
			retVal[0] = getX(fromSegment);
			retVal[1] = getY(fromSegment);
			return true;
		}
		
		// Blends points fromSegment through fromSegment+3, so fromSegment must be at least three
		// below the input size.
		retVal[0] = beta_spline_3(getX(fromSegment),getX(1+fromSegment),getX(2+fromSegment),
				 getX(3+fromSegment),t);
		retVal[1] = beta_spline_3(getY(fromSegment),getY(1+fromSegment),getY(2+fromSegment),
				 getY(3+fromSegment),t);	
		return true;
	}
	
	@Override
	public void findTaus() {
		int tmpSize = getInputSize()-3;
		int adjHalfDiv = 1*m_DIV;
		m_t = new double[tmpSize+1];
		
		// Sample count is m_DIV per chord plus three; with 7 points and m_DIV 10 that is 4*10+3=43
		// taus, while m_t gets 5 entries.
		tmpSize = tmpSize*adjHalfDiv + 3;
		m_taus = new tau[tmpSize];
		
		m_t[0] = 0;
		
		double length=0;
		double curX = getX(0);
		double curY = getY(0);
		
		// m_t holds the cumulative chord length from point 0 through point n-3.
		for (int i=0;i<getInputSize()-3;i++) {
			double newCurX = getX(i+1);
			double newCurY = getY(i+1);
			double xx = curX - newCurX;
			double yy = curY - newCurY;
			length += Math.sqrt(xx*xx + yy*yy);
			m_t[i+1] = length;
			curX = newCurX;
			curY = newCurY;
		}
		
		int curSegment = 0;
		double curTau = 0;
		// step spreads the samples over the whole length, and t is the fraction of the current
		// chord reached; curTau 15 on a chord from 10 to 30 gives t=0.25.
		double step = length/(double)m_taus.length;
		for (int i=0;i<m_taus.length;i++) {
			
			double t = 1 - ((m_t[curSegment+1] - curTau)/(m_t[curSegment+1]-m_t[curSegment]));
			
			m_taus[i] = new tau(curSegment,t);
			curTau += step;
			// Skips every chord the running length has passed, but never beyond the last segment,
			// so the window indices stay inside m_t.
			while (curTau > m_t[curSegment+1]) {
				if (curSegment < m_t.length-2) {
					curSegment++;
				} else {
					curSegment = m_t.length-2;
					break;
				}
			}					
		}
	}
	
	public double beta_spline_3(double p1,double p2,double p3,double p4, double tau) {
		double tau_2 = tau*tau;
		double tau_3 = tau_2*tau;
		// With beta1=1 and beta2=0 at tau=0 the weights are 2/12, 8/12, 2/12 and 0, matching the
		// uniform B-spline.
		double ret_val = b13*2*d*(1-tau)*(1-tau)*(1-tau)*p1 
				+ (b13*2*tau*(tau_2 - 3*tau + 3)
						+ b12*2*(tau_3 - 3*tau_2 + 2)
						+ beta1*2*(tau_3 - 3*tau + 2)
						+ (2*tau_3 - 3*tau_2 + 1)*beta2)*d*p2
				+ d*(b12*2*tau_2*(3-tau)
						+ beta1*2*tau*(-tau_2 + 3)
						+ beta2*tau_2*(3-2*tau)
						+ (-tau_3+1)*2)*p3
				+ 2*tau_3*d*p4;
				
		return ret_val;
	}

}
