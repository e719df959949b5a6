/*
 * Holds a datum shift as translations DX, DY, DZ, rotations RX, RY, RZ and a scale difference,
 * plus the direction they apply in.
 */
package com.eldenia.cs;

public class Datum
{
	public enum DatumDirection
	{
		WGS2USER, USER2WGS
	}

	public CSGUID datumid = new CSGUID("");
	public String name;
	public double DX = 0;
	public double DY = 0;
	public double DZ = 0;
	public double RX = 0;
	public double RY = 0;
	public double RZ = 0;
	public double ScaleDifference = 0;
	public String language = "";
	public DatumDirection direction = DatumDirection.WGS2USER;// by default the direction is WGS84-to-user

}
