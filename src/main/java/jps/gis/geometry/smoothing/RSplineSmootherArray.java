/*
 * Fits an interpolating spline with tension through the points in v and evaluates it one segment
 * at a time. initialize() gives each point its cumulative chord length t. It then builds a
 * tridiagonal system whose unknowns are the x and y derivatives at the points, solves it by
 * forward elimination and back substitution, and turns the results into coefficients for each
 * segment in s. GetVal maps a global chord-length parameter to a segment's local 0..1 range and
 * blends those coefficients with tension-weighted cubic terms, so initialize() must run first.
 */
package jps.gis.geometry.smoothing;

@SuppressWarnings("all")
public class RSplineSmootherArray extends DimaSplineSmootherArray {   
	
	public int m_type;
	/**
	 * The constructor overwrites this default with its smoothness argument, and initialize()
	 * copies it into every entry of p and q.
	 */
	public double r1 = 4.0;	// tension used for every segment
	public PairPolynom1[] s;	// segments of the spline
	public double[] p;	// tension parameters of the segments
	public double[] q;
	
	
	public RSplineSmootherArray(int type, double smoothness) { 
		m_type = type;
		r1 = smoothness;
	}
	
	// build the spline segments from the points
	@Override
    public void initialize() {   
    	
    	super.initialize();
    	
    	// initialize the interpolant, evaluate its length
    	int n = v.length;
    	
    	s = new PairPolynom1[n];
    	for(int i=0; i<n; i++) s[i] = new PairPolynom1();
    		
    	p = new double[n]; 
    	q = new double[n];
    	    	
    	double[] step = new double[n]; 
    	double[] rr   = new double[n]; 
    	double[] ss   = new double[n];
    	double[] a    = new double[n]; 
    	double[] b    = new double[n]; 
    	double[] c    = new double[n]; 
    	double[] aa   = new double[n]; 
    	double[] bb   = new double[n]; 
    	double[] cc   = new double[n]; 
    	
    	
    	double temp;
    	
    	// At least two points are needed, and consecutive points must differ, because each step is
    	// later used as a divisor.
    	v[0].t = 0.0; 	
    	for(int i=1; i<n; i++) {   
    		step[i-1] = DPoint.abs2(v[i].x - v[i-1].x, v[i].y - v[i-1].y);
    		v[i].t = v[i-1].t + step[i-1];
   	    }
    	    	
    	// initialize the tension parameters and auxiliary variables
    	for(int i=0; i<n; i++) {  
    		p[i] = r1;
    		q[i] = r1;
    	}

    	// End-row weights; with the default tension 4 both equal (12+3+16)/(6*6-1) = 31/35, so
    	// rr[0] is 6*31/35, about 5.31.
    	double bpA = (q[0]*3+3+sqr(q[0]))/((q[0]+2)*(p[0]+2)-1); // BpA
    	double apSL = (p[n-2]*3+3+sqr(p[n-2]))/((q[n-2]+2)*(p[n-2]+2)-1);// ApSL
    	rr[0] = (p[0] + 2) * bpA; 
    	
    	rr[n-1] = (q[n-2] + 2) * apSL; 
    	
    	
  
    	// Type 1 pins the end derivatives to the unit chord directions by keeping only the
    	// diagonal in the first and last rows; type 2 keeps the neighbour coupling and uses zero
    	// vectors E1 and E2.
    	if( m_type == 1 ) {   // end tangents along the first and last chords
    		FPoint E1 = new DPoint((v[1].x - v[0].x)/step[0], (v[1].y - v[0].y)/step[0]);
    		FPoint E2 = new DPoint((v[n-1].x - v[n-2].x)/step[n-2], (v[n-1].y - v[n-2].y)/step[n-2]);
    		a[0] = 0.0; b[0] = 0.0;   
    		ss[0] = rr[0] * E1.x; cc[0] = rr[0] * E1.y; 
    		a[n-1] = 0.0; b[n-1] = 0.0; 
    		ss[n-1] = rr[n-1] * E2.x; cc[n-1] = rr[n-1] * E2.y; 
    	} else if( m_type == 2 ) { 
    		FPoint E1 = new DPoint(0.0, 0.0); FPoint E2 = new DPoint(0.0, 0.0); 
    		b[0] = bpA; a[0] = 0.0; 
    		ss[0] =  bpA * (p[0] + 3) * (v[1].x - v[0].x)/step[0] - step[0]*E1.x/2;  
    		cc[0] =  bpA * (p[0] + 3) * (v[1].y - v[0].y)/step[0] - step[0]*E1.y/2;    
    		b[n-1] = 0.0; a[n-1] = apSL; 
    		ss[n-1] = apSL * (q[n-2] + 3) * (v[n-1].x - v[n-2].x)/step[n-2] + step[n-2]*E2.x/2;  
    		cc[n-1] = apSL * (q[n-2] + 3) * (v[n-1].y - v[n-2].y)/step[n-2] + step[n-2]*E2.y/2;    
    	} else if( m_type == 3 ) {
    		System.out.println( "Not implemented yet !");
    	}
    	
    	// construct the tridiagonal system to solve for derivatives
    	for(int i=1; i<n-1; i++) {  // construct A X = R by A LU -> X
    		// Splits the row by the neighbouring steps: steps 1 and 3 put 3/4 on the left term and
    		// 1/4 on the right.
    		double aaii = step[i]/(step[i-1]+step[i]);
    	    temp = aaii * (p[i-1]*3+3+sqr(p[i-1]))/((p[i-1]+2)*(q[i-1]+2)-1);// ApS
    	    a[i] = temp;
    	    temp = (1-aaii) * (q[i]*3+3+sqr(q[i]))/((p[i]+2)*(q[i]+2)-1);// BpS
    	    b[i] = temp;
    	    rr[i] =  (q[i-1]+2)*a[i] + (p[i] +2)*b[i];
    	    ss[i] = (q[i-1]+3)*a[i] * (v[i].x - v[i-1].x)/(step[i-1]) +  
    	    		(p[i] +3)*b[i] * (v[i+1].x - v[i].x)/step[i];
    	    cc[i] = (q[i-1]+3)*a[i] * (v[i].y - v[i-1].y)/(step[i-1]) +  
    	    		(p[i] +3)*b[i] * (v[i+1].y - v[i].y)/step[i];
    	}
    	// Each row reads a[i]*X[i-1] + rr[i]*X[i] + b[i]*X[i+1] = ss[i] for x, or cc[i] for y. The
    	// forward sweep rewrites it as X[i] = aa[i] + c[i]*X[i+1], and the back pass then turns aa
    	// and bb into the solved derivatives.
    	c[0] = -b[0]/rr[0];  
    	aa[0] = ss[0]/rr[0];  
    	bb[0] = cc[0]/rr[0];
    	for(int i=1; i<n; i++) {  
    		int rind = i - 1;
    		temp = a[i]*c[rind] + rr[i];   
    		c[i] =  -b[i] / temp;
    		aa[i] = (ss[i] - a[i]*aa[rind]) / temp;   
    		bb[i] = (cc[i] - a[i]*bb[rind]) / temp;
    	}   
    	for( int i=n-2 ; i>=0; i--) { 
    		int rind = i + 1;
    		aa[i] = aa[i] + c[i]*aa[rind];  
    		bb[i] = bb[i] + c[i]*bb[rind];
    	}

    	
    	// compute the coefficients for each segment
    	for(int i=0; i<n-1; i++) {  
    		temp = (q[i]+2)*(p[i]+2)-1;
    		s[i].x.c = (-(q[i]+3)*(v[i+1].x - v[i].x) + step[i] * aa[i] + (q[i]+2)*step[i]*aa[i+1])/temp ;
    		s[i].x.d = ((p[i]+3)*(v[i+1].x - v[i].x) - step[i] * aa[i+1] - (p[i]+2)*step[i]*aa[i])/temp;
    		s[i].x.a = v[i+1].x - s[i].x.c; 
    		s[i].x.b = v[i].x - s[i].x.d;
    		s[i].y.c = (-(q[i]+3)*(v[i+1].y - v[i].y) + step[i] * bb[i] + (q[i]+2)*step[i]*bb[i+1])/temp ;
    		s[i].y.d = ((p[i]+3)*(v[i+1].y - v[i].y) - step[i] * bb[i+1] - (p[i]+2)*step[i]*bb[i])/temp;
    		s[i].y.a = v[i+1].y - s[i].y.c; 
    		s[i].y.b = v[i].y - s[i].y.d;
    	}
    	
    	resetTaus();
    }
    
    
    @Override
    public void GetVal(double t, int index, double[] coordinates) {   
    	// An index past the last segment returns the final point.
    	if(index >= Segments()) {   
    		coordinates[0] = v[v.length-1].x; 
    		coordinates[1] = v[v.length-1].y;
    		return;
    	}   
    	// Normalises t to the segment: a segment from 2 to 5 maps t = 3.5 to 0.5.
    	t = (t - v[index].t)/(v[index+1].t - v[index].t);
     	double b1 = 1-t; 
     	
     	// With tension 4 at t = 0.5, both blends equal 0.125/3, about 0.042.
     	double b2 = t*t*t / (p[index]*b1+1);
     	double b3 = b1*b1*b1 / (q[index]*t+1);
     	
     	coordinates[0] = s[index].x.Val(t, b1, b2, b3);   
     	coordinates[1] = s[index].y.Val(t, b1, b2, b3);
     }
    
    
    public double sqr(double x) { return x*x;   
    }
 
   
}
