/*
 * Plain holder for one solution: Ratio and Rms, the DX/DY/DZ and SX/SY/SZ values, the CXY/CXZ/CYZ
 * terms, begin and end times, and the epoch, ambiguity, measurement and satellite counts.
 */
package com.eldenia.rtpk;

public class SolutionType 
{
	public	double	Ratio;
	public	double	Rms;
	public	double	DX;
	public	double	DY;
	public	double	DZ;
	public	double	SX;
	public	double	SY;
	public	double	SZ;
	public	double	CXY;
	public	double	CXZ;
	public	double	CYZ;
	public	double	BegTm;
	public	double	EndTm;
	public	int	EpochCount;
	public	int	NumAmbig;
	public	int	NumFixed;
	public	int	NumMeas;
	public	int	NumUsed;
	public	int	SatUsed;
	public	int[]	SatCountBySys;
	public	CoordinatesARPType	CoordinatesARP;
	
	/**
	 * Copies each scalar field into a new object. SatCountBySys and CoordinatesARP are assigned by
	 * reference, so the copy shares that array and that object with the original, and a change
	 * through either one shows in both.
	 */
	@Override
	public SolutionType clone()
	{
		SolutionType sol = new SolutionType();
		sol.Ratio = Ratio;
		sol.Rms = Rms;
		sol.DX = DX;
		sol.DY = DY;
		sol.DZ = DZ;
		sol.SX = SX;
		sol.SY = SY;
		sol.SZ = SZ;
		sol.CXY = CXY;
		sol.CXZ = CXZ;
		sol.CYZ = CYZ;
		sol.BegTm = BegTm;
		sol.EndTm = EndTm;
		sol.EpochCount = EpochCount;
		sol.NumAmbig = NumAmbig;
		sol.NumFixed = NumFixed;
		sol.NumMeas = NumMeas;
		sol.NumUsed = NumUsed;
		sol.SatUsed = SatUsed;
		sol.SatCountBySys = SatCountBySys;
		sol.CoordinatesARP = CoordinatesARP;
		return sol;
	}
}
