/*
 * Holds rover antenna descriptor, height, height type and DN, DE, DH values.
 */
package com.eldenia.rtpk;

public class RoverInfoType
{
	public String AntennaDescriptor;
	public double  AntennaHeight;
	public int HeightType;
	public double DN;
	public double DE;
	public double DH;
}
