/*
 * Keeps the input points as SPoint entries in v and samples them through a subclass's GetVal.
 * findTaus does nothing here. resetTaus is what fills m_taus, reading each entry's t, so it runs
 * after initialize has built v.
 */
package jps.gis.geometry.smoothing;

public abstract class DimaSplineSmootherArray extends SplineSmootherArray {

	public SPoint [] v;
	
	
	public int Segments()
	{
		// One segment fewer than the stored points.
		return v.length - 1;
	}
	
	public double GetT(int i)
	{
		return v[i].t;
	}
	
	
	public DimaSplineSmootherArray()
	{
	}

	@Override
	public boolean setNextPointCoordinates(double[] xy,int left,double tt)
	{
		GetVal(tt, left, xy);

		
		return true;
	}
	
	@Override
	public void initialize()
	{
		super.initialize();
		int size = getInputSize();
		v = new SPoint[size];
		for (int i=0;i<size;i++) {
			v[i] = new SPoint(getX(i),getY(i));
		}
	}
	
	
	public void resetTaus()
	{
		int segments = Segments();
		// m_DIV samples per segment plus one end sample; 3 segments with m_DIV 10 give 31.
		int parmLen = m_DIV*segments+1;
		m_taus = new tau[parmLen];
		
		double step;
		double curTau = 0;
		double total = 0.0;
		for( int i = 0; i < segments; i++ )
		{            
			total += (GetT( i + 1 ) - GetT( i ) );
		}
		// total telescopes to GetT(last) minus GetT(0); dividing it by parmLen makes the first
		// parmLen-1 samples stop short of the end.
		step = total/(double)(parmLen);
		
		int curSegment = 0;
		for( int i = 0; i < parmLen-1; i++ )
		{
			// Each tau stores the running parameter value itself, not a fraction within the
			// segment.
			m_taus[i] = new tau(curSegment,curTau);
			curTau += step;
			while( curTau > GetT( curSegment + 1 ) )
			{
				if( curSegment + 1 < ( segments ) )
				{
					curSegment++;
				}
				else
				{
					curSegment = (segments)-1;
					break;
				}
			}            
		}
		// The last tau pins the final parameter value to the index one past the last segment.
		m_taus[parmLen-1] = new tau(Segments(),total);
	}

	
	public abstract void GetVal(double t,int i,double[] xxy); 

	@Override
	public void findTaus() {
		
	}	
	
}
