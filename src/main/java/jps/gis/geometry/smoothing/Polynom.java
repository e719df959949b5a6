/*
 * Val evaluates a3 + a2*t + a1*t^2 + a0*t^3 by Horner's rule, so a0 is the cubic coefficient.
 */
package jps.gis.geometry.smoothing;

public class Polynom {
	public double a0;
	public double a1;
	public double a2;
	public double a3;
	public double Val(double t)
	{
		return ((a0*t+a1)*t+a2)*t+a3;
	}	
}
