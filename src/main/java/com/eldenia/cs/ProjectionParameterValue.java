/*
 * Pairs a parameter with its value, numeric (NaN by default) or string.
 */
package com.eldenia.cs;

public class ProjectionParameterValue
{
	public ProjectionParameter parameter = new ProjectionParameter();
	public double numberValue = Double.NaN;
	public String stringValue = "";
}
