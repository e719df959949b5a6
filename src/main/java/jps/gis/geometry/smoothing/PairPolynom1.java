/*
 * Holds one Polynom1 for x and one for y, both created with zero weights.
 */
package jps.gis.geometry.smoothing;

public class  PairPolynom1
{
    public Polynom1 x;
    public Polynom1 y;
    
    public PairPolynom1()
	{
		x = new Polynom1();
		y = new Polynom1();
	}
}
