package jps.gis.geometry.smoothing;

/** 
 *	Smoothing spline: the x(s) and y(s) curves are cubic splines in the arc length s,
 *	and the inner points are moved by weighted jumps of the third derivative.
 */
@SuppressWarnings("all")
public class SSplineSmootherArray extends DimaSplineSmootherArray {  
  
	public int m_type;
	// base smoothing weight
	public double r0 = 0.01;
	// two curves, each is made of n-1 cubic segments
	// in the arc length offset from the start of the segment
	public PairPolynom[] s;	
	
	/** Basic constructor. */
	public SSplineSmootherArray(double smoothness) { 
		r0 = smoothness;
		// m_type is fixed to 1, so initialize always uses chord-direction end slopes.
		m_type = 1;
	} 
	
	/** Initialize the spline object. */
	@Override
	public void initialize() {   
		super.initialize(); 
		
		sspline(m_type); 
		resetTaus();
	}
	  
	/* Computes the coefficients of the smoothing spline
	 */
	public void sspline(int type) {   
		int i, n;
	    double  step[], hx[], hy[], a1[], a2[], bb[], z[], w[], d[], cc[];
	    double[] lamda;
	    int n1, n2;

	    n = this.v.length;    
	    s = new PairPolynom[n];
	    for(i=0; i<n; i++) s[i] = new PairPolynom();
	    step = new double[n]; d = new double[n]; cc = new double[n];
	    v[0].t = 0.0; 	    
	    FPoint E1, E2; 
	   	   	    
	    // Two points give zero second-order terms, so the segment is the straight chord. One point
	    // skips both branches and leaves a single constant entry.
	    if( n == 2 ) { // two points : straight line
	    	cc[1] = 0.0; d[1] = 0.0;
	    	cc[0] = 0.0; d[0] = 0.0;
	    	step[0] = DPoint.abs2(v[1].x - v[0].x, v[1].y - v[0].y);
	    	v[1].t = v[0].t + step[0];
	    } else if( n > 2 ) { // more than two points
		    a2 = new double[n]; a1 = new double[n];
			bb = new double[n]; hx = new double[n];
			hy = new double[n]; z  = new double[n];
			w = new double[n];
			lamda = new double[n];
		    n1 = n - 1; n2 = n - 2;
		    
		    // smoothness control matrix parameters l_i==lamda[i]
		    for(i=0; i<n; i++) lamda[i] = this.r0;
		    
		    double diff;
		    // Two passes: each recomputes arc lengths from the points moved by the previous pass
		    // and solves again with the updated weights.
		    for(int k=0; k<2; k++) {  
		    	for(i=1; i<n; i++) {  
		    		step[i-1] = DPoint.abs2(v[i].x - v[i-1].x, v[i].y - v[i-1].y);
		    		v[i].t = v[i-1].t + step[i-1];
		    	}
		    	// The system is symmetric and pentadiagonal: bb is the diagonal, a1 the first and
		    	// a2 the second off-diagonal. Entries past the last row are zeroed here.
		    	a1[n1] = 0.0; a2[n1] = 0.0; a2[n2] = 0.0;
		    	
		    	// Type 1 fixes the end slopes to the first and last chord directions, so hx and hy
		    	// at the ends come out zero; it reads step[1], which exists only for n > 2. The
		    	// other branch makes the end rows identity rows with a zero right side, so the end
		    	// solutions are zero.
		    	if( type == 1 ) {   
			    	E1 = new DPoint((v[1].x - v[0].x)/step[0], (v[1].y - v[0].y)/step[0]);
			    	E2 = new DPoint((v[n1].x - v[n2].x)/step[n2], (v[n1].y - v[n2].y)/step[n2]);
			    	a2[0] = lamda[1] / (step[0]*step[1]);
			    	a1[0] = step[0]/6.0 - lamda[1]*(1/step[0]+1/step[1])/step[0] - lamda[0]/sqr(step[0]);
			    	bb[0] = step[0]/3.0 + (lamda[0]+lamda[1])/sqr(step[0]);
			    	hx[0] = (v[1].x - v[0].x)/step[0] -E1.x;
			    	hy[0] = (v[1].y - v[0].y)/step[0] -E1.y;
			    	a2[n2-1] = lamda[n2] / (step[n2]*step[n2-1]);
			    	a1[n2] = step[n2]/6.0 - lamda[n2]*(1/step[n2]+1/step[n2-1])/step[n2] - lamda[n1]/sqr(step[n2]);
			    	bb[n1] = step[n2]/3.0 + (lamda[n2]+lamda[n1])/sqr(step[n2]);
			    	hx[n1] = E2.x - (v[n1].x - v[n2].x)/step[n2];
			    	hy[n1] = E2.y - (v[n1].y - v[n2].y)/step[n2];
		    	} else {   
		    		hy[0] = 0.0; hx[0] = 0.0; a1[0]=0.0; a2[0]=0.0; bb[0] = 1.0;
			    	hy[n1] = 0.0; hx[n1] = 0.0; a1[n2]=0.0; a2[n2-1]=0.0; bb[n1] = 1.0;
		    	}
		    	
		    	// This loop fills only rows 1 to n-4. a2[n2-1] comes from the end branch, and
		    	// a2[n2] and a2[n1] from the zeroing above.
		    	for(i=1; i<n-3; i++) {  
		    		a2[i] = lamda[i+1] / (step[i]*step[i+1]);
		    	}
		    	// compute the first off-diagonal
		    	for(i=1; i<n2; i++) {   
		    		a1[i] = step[i]/6.0 - (lamda[i]*(1/step[i-1]+1/step[i])
		    								+ lamda[i+1]*(1/step[i]+1/step[i+1]))/step[i];
		    	}
		    	// compute the main diagonal and the right-hand sides
		    	for(i=1; i<n1; i++) {   
		    		bb[i] = (step[i-1]+step[i])/3.0 + lamda[i-1]/sqr(step[i-1])
		    												+ lamda[i]*sqr(1/step[i-1]+1/step[i])
		    												+ lamda[i+1]/sqr(step[i]);
		    		hx[i] =  (v[i+1].x - v[i].x)/step[i] - (v[i].x - v[i-1].x)/step[i-1];
		    		hy[i] =  (v[i+1].y - v[i].y)/step[i] - (v[i].y - v[i-1].y)/step[i-1];
		    	}
		    	
		    	// Solve equation A X = h   by A(LU) = h ==> L(U X) = h
		    	z[0] = -a1[0]/bb[0];  
		    	w[0] = -a2[0]/bb[0];  
		    	d[0] = hx[0]/bb[0]; 
		    	cc[0] = hy[0]/bb[0]; 
		    	double temp = bb[1] + a1[0]*z[0];
		    	z[1] = -(a1[1] + a1[0]*w[0])/temp;  
		    	w[1] = -a2[1]/temp;  
		    	d[1] = (hx[1] - a1[0]*d[0])/temp;
		    	cc[1] = (hy[1] - a1[0]*cc[0])/temp;
		    	for(i=2; i<n; i++) {  
		    		double lower = a2[i-2]*z[i-2] + a1[i-1];
		    		temp = bb[i] + z[i-1]*lower + a2[i-2]*w[i-2];
		    		z[i] = -(a1[i] + w[i-1]*lower)/temp; 
		    		w[i] = -a2[i]/temp; 
		    		d[i] = (hx[i] - d[i-1]*lower - a2[i-2]*d[i-2])/temp;
		    		cc[i] = (hy[i] - lower*cc[i-1] - a2[i-2]*cc[i-2])/temp;
		    	}
		    	// Solve  U X = L^-1 h
		    	d[n2] += z[n2]*d[n1];  
		    	cc[n2] += z[n2]*cc[n1];  
		    	for( i=n-3 ; i>=0; i--) {  
		    		d[i] += z[i]*d[i+1] + w[i]*d[i+2];  
		    		cc[i] += z[i]*cc[i+1] + w[i]*cc[i+2];  
		    	}
		    	
		    	// move the inner points and update their smoothing weights
		    	lamda[n-1] = 0.0; lamda[0] = 0.0;
		    	for( i=1; i< n-1; i++) {  
		    		// (d[i+1]-d[i])/step[i] is six times that segment's a0, so jump is the change
		    		// of the third derivative across knot i.
		    		DPoint jump = new DPoint((d[i+1] - d[i])/step[i] - (d[i] - d[i-1])/step[i-1],
		    				(cc[i+1] - cc[i])/step[i] - (cc[i] - cc[i-1])/step[i-1]);
		    		diff = jump.abs2();
		    		v[i].x += -lamda[i]*jump.x;
		    		v[i].y += -lamda[i]*jump.y;
		    		// The new weight shrinks as the jump grows: r0 0.01 and jump length 0.5 give
		    		// 0.018. Near-zero jumps get weight 0, which also avoids dividing by zero.
		    		if (diff > 0.0000001) lamda[i] = this.r0 * 0.9 / diff;
		    		else lamda[i] = 0.0;
		    	}
		    }

	    }
	    
		// compute the polynomial coefficients of each segment
	    double temp;
	    // Coefficients use the offset from the segment start, with a3 the start point. When d and
	    // cc are zero, a0 and a1 vanish and a2 is the chord slope, which gives a straight segment.
	    for(i=0; i<n-1; i++) {  
	    	temp = (d[i+1] - d[i]) /(6.0*step[i]);
	    	s[i].x.a0 = temp;
	    	s[i].y.a0 = (cc[i+1] - cc[i]) /(6.0*step[i]);
	    	
	    	temp = d[i]/2.0;
	    	s[i].x.a1 = temp;
	    	s[i].y.a1 = cc[i]/2.0;
	    	
	    	temp = (v[i+1].x - v[i].x)/step[i] - step[i]*(2*d[i] + d[i+1])/6.0;
	    	s[i].x.a2 = temp;
	    	s[i].y.a2 = (v[i+1].y - v[i].y)/step[i] - step[i]*(2*cc[i] + cc[i+1])/6.0;
	    	
	    	s[i].x.a3 = v[i].x;
	    	s[i].y.a3 = v[i].y;
    	}
	    
	    // special operations to use End-Slopes
	    s[n-1].x.a0 = 0.0; s[n-1].y.a0 = 0.0;
	    s[n-1].x.a1 = 0.0; s[n-1].y.a1 = 0.0;
	    if( n > 1 ) {   
	    	s[n-1].x.a2 = s[n-2].x.a2 + step[n-2] * (d[n-2] + d[n-1])/2.0;
	    	s[n-1].y.a2 = s[n-2].y.a2 + step[n-2] * (cc[n-2] + cc[n-1])/2.0;
	    } else {   
	    	s[n-1].x.a2 = 0.0;
	    	s[n-1].y.a2 = 0.0;
	    }
	    
	    s[n-1].x.a3 = v[n-1].x;
	    s[n-1].y.a3 = v[n-1].y;
	}

	/* Evaluate curve on arc length parameters t */
	@Override
	public void GetVal(double t, int index, double[] coordinates) {   
		// Segment coefficients use the arc length offset from the segment start, so t is shifted
		// by that point's t.
		t = t - v[index].t;	
	    coordinates[0] = s[index].x.Val(t);	    
	    coordinates[1] = s[index].y.Val(t);
	}
	
	// square of x 
	public double sqr(double x) { return x*x;   
	}
}
