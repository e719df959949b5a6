/*
 * Plain holder for a prime meridian's longitude, name, id and language.
 */
package com.eldenia.cs;

public class PrimeMeridian
{
	public double longitude0 = 0;
	public String name = "";
	public CSGUID pmid = new CSGUID("");
	public String language = "";
}
