/*
 * Describes one projection parameter by id, name, type and index.
 */
package com.eldenia.cs;

public class ProjectionParameter
{
	public CSGUID parameterid = new CSGUID("");
	public String name = "";
	public String type = "";
	public int index = 0;
	public String language = "";
}
