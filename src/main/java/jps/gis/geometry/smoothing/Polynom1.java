/*
 * Holds four weights, all zero after construction, and Val returns the weighted sum of four
 * values; weights 1, 0, 0, 0 return v0.
 */
package jps.gis.geometry.smoothing;

public class Polynom1
{
    public double a;
    public double b;
	public double c;
	public double d;
	
	 public Polynom1()
	{
		a = 0;
		b = 0;
		c = 0;
		d = 0;
     } 
	  public double Val( double v0, double v1, double v2, double v3)
	{
		return v0*a + v1*b + v2*c + v3*d;    
	}

	
}
