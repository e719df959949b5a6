/*
 * Holds one Polynom for x and one for y, both created in the constructor.
 */
package jps.gis.geometry.smoothing;

public class  PairPolynom{
	public Polynom x;
	public Polynom y;
	  public PairPolynom()
{
	x = new Polynom();
	y = new Polynom();
}

}
