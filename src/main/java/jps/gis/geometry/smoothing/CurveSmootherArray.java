/*
 * Chains four-point cubic segments over the input, each starting three indices after the previous
 * one so neighbours share a point, and leaves the blend to calculate_function_3. findTaus measures
 * chord length between segment end points and spreads even samples over it as (first point index,
 * local t) pairs. It then appends the points beyond the last full segment with t=-1.
 * setNextPointCoordinates turns each pair into x and y.
 */
package jps.gis.geometry.smoothing;

public abstract class CurveSmootherArray extends SplineSmootherArray {

	public CurveSmootherArray() {
		super();
	}
	
	@Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public boolean setNextPointCoordinates(double[] retVal, int fromSegment, double t) {
		if (t < 0) {
			int index = fromSegment;
			// Trailing taus index the leftover points; an index past the input is
			// clamped to the final point.
			if (index >= this.getInputSize()) {
				index = this.getInputSize()-1;
			}
			retVal[0] = getX(index);
			retVal[1] = getY(index);
			return true;
		}
		
		retVal[0] = calculate_function_3(getX(fromSegment),getX(1+fromSegment),getX(2+fromSegment),
				 getX(3+fromSegment),t);
		retVal[1] = calculate_function_3(getY(fromSegment),getY(1+fromSegment),getY(2+fromSegment),
				 getY(3+fromSegment),t);
		return true;
	}

	@Override
	public void findTaus() {
		// With 11 points: (11-4)/3+1=3 segments over points 0..9, tmpSize becomes 10, and point 10
		// is left over with its own tau.
		int tmpSize = (getInputSize()-4)/3 + 1;
		int segments = tmpSize;
		// Four times m_DIV samples per segment.
		int adjHalfDiv = m_DIV*segments*4;
		m_t = new double[segments+1];

		tmpSize = (tmpSize-1)*3 + 4;

		int last_points_size = getInputSize()-tmpSize;

		m_taus = new tau[adjHalfDiv+last_points_size];

		m_t[0] = 0;

		double length=0;
		double curX = getX(0);
		double curY = getY(0);

		int off = 3;

		// m_t[i+1] adds the straight distance from the first to the last point of segment i, three
		// indices apart.
		for (int i=0;i<segments;i++) {

			double newCurX = getX(off);
			double newCurY = getY(off);
			double xx = curX - newCurX;
			double yy = curY - newCurY;

			length += Math.sqrt(xx*xx + yy*yy);
			m_t[i+1] = length;
			System.out.println("m_t["+(i+1)+"]="+m_t[i+1]);

			off+=3;
			curX = newCurX;
			curY = newCurY;
		}

		int curSegment = 0;
		double curTau = 0;
		double step = length/adjHalfDiv;
		int offset = 3;
		for (int i=0;i<adjHalfDiv;i++) {

			// t is the fraction of the current segment's chord reached, and offset-3 is that
			// segment's first point index.
			double t = 1 - ((m_t[curSegment+1] - curTau)/(m_t[curSegment+1]-m_t[curSegment]));

			m_taus[i] = new tau(offset-3,t);
			curTau += step;
			// Crossing a chord end moves to the next segment, whose first point is three indices
			// further on.
			while (curTau > m_t[curSegment+1]) {
				offset += 3;
				if (++curSegment+1 < m_t.length) {
					continue;
				}
				break;
			}   
		}

		// Points after the last full segment are passed through as raw points via t=-1.
		for (int i=0;i<last_points_size;i++) {

			m_taus[i+adjHalfDiv] = new tau(tmpSize+i,-1);
		}
	}

	public abstract double calculate_function_3(double p1, double p2, double p3, double p4, double t);
}
