/*
 * Plain holder for a projection's id, name, remarks and language text.
 */
package com.eldenia.cs;

public class Projection
{
	public CSGUID prjid = new CSGUID("");
	public String name = "";
	public String remarks = "";
	public String language = "";
}
