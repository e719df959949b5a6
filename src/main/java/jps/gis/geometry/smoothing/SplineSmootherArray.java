package jps.gis.geometry.smoothing;

/** 
 * This abstract class extends the smoothing by providing a model to evaluate spline
 * and initialize the required computation. The m_taus array holds, for each output
 * point, a datum index and a parameter; the last entry has the parameter -1.0.
 */
abstract public class SplineSmootherArray extends SmootherArray {   
	 

	public tau[] m_taus;
	public double[] m_t;			// parameter vector, to map t values
	
	public int m_current_index;
	
	public SplineSmootherArray() { 
		super();
	}
	
	/** Initialize the spline object. */
	@Override
	public void initialize() {   		
		findTaus(); 
		// Resets the read position, so each smooth() call starts from the first tau.
		m_current_index = 0;
	}
	

	/** Evaluate the spline giving the input values pi and t, store results in the xyt vector. */
	 abstract public boolean setNextPointCoordinates(double[] xyt, int pi, double t);

	/**
	 * Obtain the next point to be evaluated by looking at the current index for the next
	 * evaluation, and store the evaluated coordinates in the xyt vector.
	 */
	@Override
	public boolean setNextPointCoordinates(double[] xyt) {
		// Returns false once every tau has been read.
		if( m_current_index >= m_taus.length ) {
			return false;
		}	
		
		int i = m_taus[m_current_index].i;
	 	double t = m_taus[m_current_index].t;
		m_current_index++;
		 
		// case in which the current tau is not an interpolated point
		if( t < 0.0 ) {
			// A negative t marks a copied input point, whose index is clamped to the last input
			// point.
			i = ((i<m_xy.length) ? i : m_xy.length-1);
			xyt[0] = getX(i);
			xyt[1] = getY(i);
			return true;
		}
		  
		return setNextPointCoordinates(xyt, i, t);
	}


	@Override
	public int getNumberOfPoints() {
		return m_taus.length;
	}
	
	
	/** 
	 * Find array containing input points, output points and their correspondence.
	 * We initialize m_taus values from evenly spaced arc length parameters.
	 */
	public void findTaus() {

		int m = m_xy.length;
		m_t = new double[m];
		int n = m - 1;
		// There is one output per m_DIV step of each input segment, plus the end point: 4 points
		// and m_DIV 10 give 31 outputs.
		int len = n * m_DIV + 1;
		m_taus = new tau[len];
		double distAcum = 0.0;
		double dx=0, dy=0;
		double[] t = new double[m];
		m_t[0] = 0.0;
		double vx = m_xy[0][0];
		double vy = m_xy[0][1];
		for(int i=0; i<n; i++) {   
			dx = vx - m_xy[i+1][0];
		    dy = vy - m_xy[i+1][1];
		    distAcum += Math.sqrt(dx*dx+dy*dy);	    
		    t[i] = distAcum;
		    m_t[i+1] = distAcum;    
		    vx = m_xy[i+1][0];
		    vy = m_xy[i+1][1];
		}
		
		   
		// Dividing by len-1 spaces the parameters evenly and keeps every evaluated parameter below
		// the total length. A total length of 30 with len 31 gives step 1 and a last evaluated
		// parameter of 29; the final entry copies the end point exactly.
		double step = distAcum / (len-1);
		double squareLeg;
		double accum = 0.0;
		int i0 = 0;
		for(int k=0; k<len-1; k++) { 
			// The entry is stored before advancing, so i0 is the segment whose range
			// m_t[i0]..m_t[i0+1] holds accum.
			m_taus[k] = new tau(i0, accum);
			accum += step;
			squareLeg = accum;
			// Moves i0 to the segment containing the next parameter; the clamp stops it at the
			// last index.
			while( squareLeg > m_t[i0+1] ) { 
				i0++;
				if( i0 >= m_t.length-1 ) {
					i0 = m_t.length - 1;
					break;
				}
			}	
		}
		m_taus[len-1] = new tau(m_xy.length-1, -1.0);
	}
}
