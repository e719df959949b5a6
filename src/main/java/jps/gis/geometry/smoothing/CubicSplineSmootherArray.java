/*
 * Fits an interpolating cubic spline through the input points, separately for x and y, both
 * parameterized by m_t. initialize needs m_t filled for every point once super.initialize()
 * returns. It estimates end slopes from the first and last chords and solves for second
 * derivatives into tx2 and ty2. setNextPointCoordinates then evaluates each coordinate between
 * knots left and left+1 with splint.
 */
package jps.gis.geometry.smoothing;

public class CubicSplineSmootherArray extends SplineSmootherArray {

	/**
	 * Second derivatives of x and y at each knot, filled by initialize and read by splint.
	 */
	public double[] tx2;
	public double[] ty2;

	public CubicSplineSmootherArray() {
		super();
	}
	
	@Override
	public void initialize() {
		super.initialize();
		
		int tmpSize = getInputSize();
		tx2 = new double[tmpSize];
		ty2 = new double[tmpSize];
		
		// End slopes come from the first and last chord differences; a near-zero parameter gap
		// yields 2.0e30, which spline treats as a natural end with zero second derivative.
		double yp1 = getDeriviation(m_t[0],getX(0),m_t[1],getX(1));
		double ypn = getDeriviation(m_t[tmpSize-2],getX(tmpSize-2),m_t[tmpSize-1],getX(tmpSize-1));		
		spline(m_t,0,yp1,ypn,tx2);
		
		yp1 = getDeriviation(m_t[0],getY(0),m_t[1],getY(1));
		ypn = getDeriviation(m_t[tmpSize-2],getY(tmpSize-2),m_t[tmpSize-1],getY(tmpSize-1));		
		spline(m_t,1,yp1,ypn,ty2);
		m_current_index = 0;
	}
	
	@Override
	public boolean setNextPointCoordinates(double[] retVal, int left,
			double t) {
		// t is on the m_t scale, not a 0..1 fraction, and should lie between m_t[left] and
		// m_t[left+1].
		retVal[0] = splint(t,left,left+1,0,tx2);
		retVal[1] = splint(t,left,left+1,1,ty2);
		return true;
	}


	/**
	   * Computes the second derivatives y2 of the cubic spline through the
	   * given coordinate. When yp1 and/or ypn are larger than 9.9e29 a natural
	   * boundary is assumed at that end.
	   */
	  public void spline(double x[],int xy_index,double yp1, double ypn, double y2[]) {
	    int n = x.length;
	    double p, qn, sig, un, u[];
	    // Forward sweep of a tridiagonal solve: y2 temporarily holds the elimination factors and u
	    // the reduced right-hand sides.
	    u = new double[n - 1];
	    
	    // A clamped start sets y2[0]=-0.5 and u[0] from the gap between the first chord slope and
	    // yp1; any value above 0.99e30 gives a natural start instead.
	    if (yp1 > 0.99e30)
	      y2[0] = u[0] = 0.0;
	    else {
	      y2[0] = -0.5;
	      u[0] = (3.0 / (x[1] - x[0])) *
	          ((getCoordinate(1,xy_index) - getCoordinate(0,xy_index)) / 
	           (x[1] - x[0]) - yp1);
	    }
	    for (int i = 2; i <= n-1; i++) {
	      // sig is the relative position of knot i-1 between its neighbours; with even spacing it
	      // is 0.5 and p is 0.5*y2[i-2]+2.
	      sig = (x[i-1] - x[i-2])/(x[i] - x[i - 2]);
	      p = sig*y2[i-2] + 2.0;
	      y2[i - 1] = (sig - 1.0)/p;
	      // u takes the change in chord slope across knot i-1, scaled by 6 over the span and
	      // reduced by the previous row.
	      u[i-1]=(getCoordinate(i,xy_index) - getCoordinate(i-1,xy_index))/(x[i] - x[i-1]) -
	          (getCoordinate(i-1,xy_index) - getCoordinate(i-2,xy_index))/(x[i-1] - x[i-2]);
	      u[i-1] = (6.0*u[i-1]/(x[i]-x[i-2])-sig * u[i-2])/p;    
	    }

	    if (ypn > 0.99e30)
	      qn = un = 0.0;
	    else {
	      qn = 0.5;
	      un = (3.0 / (x[n-1] - x[n - 2]))*(ypn -
	          (getCoordinate(n-1,xy_index) - getCoordinate(n-2,xy_index)) / (x[n-1] - x[n-2]));
	    }
	    // Solves the last row, which ties y2[n-1] to y2[n-2] through the end condition.
	    y2[n-1] = (un - qn*u[n-2])/(qn*y2[n-2] + 1.0);

	    // Back substitution turns the stored factors into second derivatives from the last knot
	    // down to the first.
	    for (int k = n-1; k >= 1; k--)
	      y2[k-1] = y2[k-1]*y2[k + 1-1] + u[k-1];
	  }

	  /**
	   * Evaluates the cubic spline at x between the knots klo and khi, using
	   * the second derivatives computed by spline().
	   */
	  
	  public double splint(double x,int klo, int khi, int xy_index, double y2[]) 
	      {    
	    double h, b, a, y;

	    h = m_t[khi] - m_t[klo]; 
	    if (h==0) System.out.println("Bad input to routine splint");
	    // a and b are the linear weights of the two knots; at x=m_t[klo], a=1 and b=0 and the
	    // curvature term vanishes, so the curve passes through the knot.
	    a = (m_t[khi] - x)/h;
	    b = (x - m_t[klo])/h;
	    y = a*getCoordinate(klo,xy_index) + b*getCoordinate(khi,xy_index) + 
	        ((a*a*a - a)*y2[klo] + (b * b * b - b)*y2[khi]) *(h * h)/6.0;
	    
	    if (Double.isNaN(y)) System.out.println("NaN");
	    
	    return y;
	  }
	  
	  /**
	   * Slope of a coordinate against the parameter; a gap under 1e-12 returns the 2.0e30 flag
	   * instead of dividing.
	   */
	  public double getDeriviation(double t1,double x1,double t2,double x2) {
		  double dx = x2-x1;
		  double dt = t2-t1;
		  if (Math.abs(dt)<1.0e-12) {
			  return 2.0e30;
		  }
		  return dx/dt;
	  }	  
}
