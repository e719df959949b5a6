package jps.gis.geometry.smoothing;

/**
 * This abstract class is used to compute the spline.
 */
@SuppressWarnings("all")
abstract public class SmootherArray extends Smooth {   

	/**
	 * Input rows are {x, y}; getX and getY read columns 0 and 1.
	 */
	public double[][] m_xy;
	public int m_DIV;
	
	/**
	 * Basic constructor.
	 */
	public SmootherArray() {
	}
	
	/**
	 * Initialize the smoothing method, called by smooth().
	*/
	abstract public void initialize();

	/** 
	 * Obtain the next output point so that after evaluating the whole spline 
	 * we can have its output locations. The coordinates are stored in xyt;
	 * returns false when no output point is left.
	 */
	 abstract public boolean setNextPointCoordinates(double[] xyt);
		
	/** 
	 *Returns the number of output points that will be computed. This is
	 * the number of reiterations required.
	 */
	abstract public int getNumberOfPoints();
	
	
	public int getInputSize()  { 
		return m_xy.length;   
	}
	
	public double getX(int i) { 
		return m_xy[i][0];   
	}
	
	public double getY(int i) { 
		return m_xy[i][1];   
	}
	
	public double getCoordinate(int i, int j) { 
		return m_xy[i][j];   
	}

	/**
	 *	Main interface method to compute the spline smoothing, initialize()
	 * and evaluate spline, and assign the output points coordinates to returned
	 * set of points.
	 */
	public double[][] smooth(double[][] xy, int DIV) {  		
		
		m_xy = xy;
		m_DIV = DIV;
		
		// The fields are set before this check, so a null call still replaces the stored input,
		// and initialize is never reached.
		if(xy == null) return null;
		
		initialize();
		// The output size is known only after initialize has run; setNextPointCoordinates fills
		// the rows in order.
		int n = getNumberOfPoints();
		double[][] out = new double[n][2];
		for(int i=0; i<n; i++) { 
			setNextPointCoordinates(out[i]);
		}
		
		return out;
	}
}
