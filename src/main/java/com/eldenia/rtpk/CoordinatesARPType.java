/*
 * Pairs a source description with a target description of coordinates.
 */
package com.eldenia.rtpk;

public class CoordinatesARPType
{
	public SourceType Source;
	public TargetType Target;
}
