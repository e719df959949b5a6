/*
 * Plain holder for an ellipsoid's A and F values, name and id.
 */
package com.eldenia.cs;

public class Ellipsoid
{
	public double A = 0;
	public double F = 0;
	public String name = "";
	public CSGUID elid = new CSGUID("");
	public String language = "";
}
