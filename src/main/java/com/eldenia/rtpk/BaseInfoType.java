/*
 * Plain holder for base antenna details, station IDs, an ITRF year and ARP X, Y, Z values.
 */
package com.eldenia.rtpk;

public class BaseInfoType
{
	public String AntennaDescriptor;
	public double AntennaHeight;
	public int	AntennaSID;
	public String AntennaSN;
	public int	PhysRefStID;
	public int NonPhysRefStID;
	public double ITRFYear;
	public int RefStID;
	public double ARPX;
	public double ARPY;
	public double ARPZ;
}
